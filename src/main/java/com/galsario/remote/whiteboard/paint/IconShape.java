/*
 * Shape that hands icon drawing to its ShapeType tool and picks its width and color mapping by
 * that tool. The ICON tool gets its own size formula and a fixed near-black color, while any other
 * tool falls back to value + 1 and the opaque user color.
 */
package com.galsario.remote.whiteboard.paint;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.galsario.remote.whiteboard.toolmenu.ShapeType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IconShape extends Shape {
    private static final Logger logger = LoggerFactory.getLogger("ST-WB");
    private ShapeType tool;

    public IconShape(ShapeType tool){
        this.tool = tool;
    }

    @Override
    public void drawIcon(Canvas canvas, Paint paint, int width, int height) {
        tool.drawIcon(canvas, paint, this, width, height);
    }

    @Override
    public int toStrokeWidth(int value) {

        switch (this.tool) {
            case ICON:
                // For example, value 2 gives (3 * 2 + 18) = 24.
                return (int) ((value + 1) * 2f + 18);
        }
        return value + 1;
    }

    public ShapeType getTool() {
        return tool;
    }

    @Override
    public int toFillColor(int color) {

        switch (this.tool) {
            case ICON:
                // The user's color is ignored for the ICON tool.
                return  0xff010101;
        }
        return color | 0xff000000;
    }


}
