/*
 * Shows a preview icon for a whiteboard Shape, sized to the view. Setting a new shape invalidates
 * the view so onDraw repaints it through the shape's drawIcon, and a null shape leaves the view
 * blank.
 */
package com.galsario.remote.whiteboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galsario.remote.whiteboard.paint.Shape;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class WBMenuPreview extends View {

    private static final Logger logger = LoggerFactory.getLogger("ST-WB");

    private Paint paint = new Paint();
    private Shape paintState;

    public WBMenuPreview(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Anti-aliasing is set once here and applies to every icon drawn with this paint.
        paint.setAntiAlias(true);
    }

    public void setPaintState(Shape shape) {
        this.paintState = shape;
        
        this.invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (paintState != null)
        {
            paintState.drawIcon(canvas, paint, this.getWidth(), this.getHeight());
        }
        
    }
}
