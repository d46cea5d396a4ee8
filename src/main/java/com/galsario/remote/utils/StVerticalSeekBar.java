/*
 * A seek bar laid out and drawn upright: the horizontal AbsSeekBar gets swapped dimensions and a
 * rotated canvas, touches map from the vertical position, and D-pad keys are turned a quarter
 * turn. It springs back to progress 50 when a touch ends or is cancelled, and it reports to its
 * own OnSeekBarChangeListener rather than the platform one. Measurement uses only the sizes from
 * setWidthAndHeight, so that call must come before layout.
 */
package com.galsario.remote.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StVerticalSeekBar extends AbsSeekBar {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    private int width;
    private int height;
    private Drawable thumbDrawable;
    private OnSeekBarChangeListener onSeekBarChangeListener;

    /**
     * Only this constructor sets the rest value of 50 and the scrollbar drawables; views built
     * through the other two constructors start with the AbsSeekBar defaults.
     */
    public StVerticalSeekBar(Context context)
    {
        this(context, null);
        setLongClickable(true);
        setProgress(50);
        setProgressDrawable(context.getResources().getDrawable(R.drawable.xpad_scrollbar_bg_default));
        setThumb(context.getResources().getDrawable(R.drawable.xpad_scrollbar_nub));
    }

    public StVerticalSeekBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, android.R.attr.seekBarStyle);
    }

    public StVerticalSeekBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    /**
     * Called on each move, so a scrolling parent cannot take over the drag once it has begun.
     */
    private void disallowParentIntercept()
    {
        if (getParent() != null)
            getParent().requestDisallowInterceptTouchEvent(true);
    }

    void onStartTracking()
    {
        if (onSeekBarChangeListener != null)
            onSeekBarChangeListener.onStartTrackingTouch(this);
    }

    void onStopTracking()
    {
        if (onSeekBarChangeListener != null)
            onSeekBarChangeListener.onStopTrackingTouch(this);
    }

    // Rotates the D-pad keys to match the vertical orientation
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Only key-down events are remapped and handled, and all others return false. The new
        // event's action 0 is ACTION_DOWN. Up maps to right because right raises progress in the
        // unrotated bar, and that shows as upward after the rotation.
        if (event.getAction() == KeyEvent.ACTION_DOWN)
        {
            KeyEvent remap = null;
            switch (event.getKeyCode())
            {
                case KeyEvent.KEYCODE_DPAD_UP:
                    remap = new KeyEvent(0, KeyEvent.KEYCODE_DPAD_RIGHT);
                    break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                    remap = new KeyEvent(0, KeyEvent.KEYCODE_DPAD_LEFT);
                    break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                    remap = new KeyEvent(0, KeyEvent.KEYCODE_DPAD_DOWN);
                    break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    remap = new KeyEvent(0, KeyEvent.KEYCODE_DPAD_UP);
                    break;

                default:
                    remap = new KeyEvent(0, event.getKeyCode());
                    break;
            }
            return remap.dispatch(this);
        } else
        {
            return false;
        }
    }

    protected void onDraw(Canvas c)
    {
        // After the rotation and then the translation, a point the bar draws at x lands at screen
        // y = height - x, so x 0 sits on the bottom edge. This uses the height field, not
        // getHeight().
        c.rotate(-90F);
        c.translate(-height, 0.0F);
        super.onDraw(c);
    }

    /**
     * Ignores the parent's measure specs, so the size stays 0 by 0 until setWidthAndHeight is
     * called.
     */
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        setMeasuredDimension(width, height);
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // Passes w and h swapped so AbsSeekBar sizes its track along the vertical length; a view
        // 40 wide and 300 high is seen by super as 300 wide and 40 high.
        super.onSizeChanged(h, w, oldw, oldh);
    }

    /**
     * Every event on an enabled bar is consumed. On ACTION_UP the final touch is reported before
     * onStopTracking, and then progress resets to 50 without any further onProgressChanged call.
     */
    public boolean onTouchEvent(MotionEvent event)
    {
        if (!isEnabled())
            return false;
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                setPressed(true);
                onStartTracking();
                updateProgressFromTouch(event);
                break;

            case MotionEvent.ACTION_MOVE:
                updateProgressFromTouch(event);
                disallowParentIntercept();
                break;

            case MotionEvent.ACTION_CANCEL:
                onStopTracking();
                setPressed(false);
                setProgress(50);
                break;

            case MotionEvent.ACTION_UP:
                updateProgressFromTouch(event);
                onStopTracking();
                setPressed(false);
                setProgress(50);
                break;
        }
        return true;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener l)
    {
        onSeekBarChangeListener = l;
    }

    public void setThumb(Drawable thumb)
    {
        thumbDrawable = thumb;
        super.setThumb(thumb);
    }

    public void setWidthAndHeight(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /**
     * Maps the touch y to progress, with the top padding edge giving max and the bottom padding
     * edge giving 0. For example, with getHeight() 300, padding 10 on each side and y 150, scale
     * is (300 - 10 - 150) / 280 = 0.5, which gives progress 50 when max is 100.
     */
    private void updateProgressFromTouch(MotionEvent event)
    {
        int height = getHeight();
        int available = height - getPaddingBottom() - getPaddingTop();
        int y = (int) event.getY();
        float scale;
        if (y > height - getPaddingBottom())
            scale = 0.0F;
        else
        if (y < getPaddingTop())
            scale = 1.0F;
        else
            scale = (float)(height - getPaddingBottom() - y) / (float)available;
        int progress = (int)(scale * (float)getMax());
        setProgress(progress);
        if (onSeekBarChangeListener != null)
            onSeekBarChangeListener.onProgressChanged(this, getProgress());
    }

    /**
     * Mirrors the platform seek bar callbacks but passes this class, so the drag and spring-back
     * calls above reach the listener directly.
     */
    public interface OnSeekBarChangeListener {

         void onProgressChanged(StVerticalSeekBar seekbar, int i);

         void onStartTrackingTouch(StVerticalSeekBar seekbar);

         void onStopTrackingTouch(StVerticalSeekBar seekbar);
    }

}
