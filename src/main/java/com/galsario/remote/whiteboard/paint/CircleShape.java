/*
 * Shape whose icon is an opaque circle: the width value maps to value * 2 + 30 pixels, and half of
 * that, capped at half the icon's shorter side, is the radius.
 */
package com.galsario.remote.whiteboard.paint;

import android.graphics.Canvas;
import android.graphics.Paint;

public class CircleShape extends Shape {

	@Override
	public int toFillColor(int color) {
		return color | 0xff000000;
	}

	@Override
	public int toStrokeWidth(int value) {
		return (value * 2 + 30);
	}

	@Override
	public void drawIcon(Canvas canvas, Paint paint, int width, int height) {
		int strokeWidth = toStrokeWidth(this.strokeWidth);
		paint.setColor(toFillColor(color));
		int x = width / 2;
		int y = height / 2;
		// Integer division applies here: width value 1 maps to 32 pixels, which gives radius 16.
		float radius = Math.min(Math.min(x, y), strokeWidth / 2);

		canvas.drawCircle(x, y, radius, paint);

	}
}
