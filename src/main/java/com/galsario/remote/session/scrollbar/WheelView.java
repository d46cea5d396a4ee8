/*
 * Shows a thin touch strip that turns drags and flings into pixel deltas, draws a repeating glyph
 * pattern shifted by the accumulated offset, and sends each delta to the changing listener.
 * Touches go through a GestureDetector to WheelGestureListener. In NORMAL mode it calls doScroll
 * directly. In ACCELERATE mode a Timer posts steps to scrollHandler. For flings the Scroller is
 * driven through flingHandler. stopScrolling ends a session and drops the text layout, which the
 * next onDraw rebuilds. setWidthAndHeight must run before touches do anything, since until then
 * there are no items.
 */
package com.galsario.remote.session.scrollbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.Timer;
import java.util.TimerTask;

import jp.co.soliton.securedesktop.client.R;

public class WheelView extends View {
    private static final int[] SHADOW_COLORS = new int[]{-2147436033, 1073789439, 47615};

    /**
     * This is true between startScrolling and stopScrolling, and onDown uses it to decide whether
     * a touch interrupts a fling.
     */
    boolean scrolling;
    /**
     * accelerateTask being non-null means the repeating step is already scheduled for this
     * gesture.
     */
    Timer accelerateTimer;
    TimerTask accelerateTask;
    /**
     * lastScrollY is the scroller position from the last fling frame. scrollStep is the pixels
     * moved per ACCELERATE tick, and it is signed.
     */
    int lastScrollY, scrollStep;
    /**
     * This is the pixel shift applied to the layout when drawing; doScroll keeps it within one
     * item space.
     */
    private int offset;
    private StaticLayout layout;
    private GradientDrawable startShadow;
    private GradientDrawable endShadow;
    private int textColor = 0x99000000;
    private float textSize = 15;
    private float density = 1.0f;
    /**
     * This background is shown while the wheel is not touched.
     */
    private int wheelBgRes;
    ScrollMode scrollMode = ScrollMode.NORMAL;
    int orientation = LinearLayout.VERTICAL;
    private String[] items = null;
    /**
     * This is the layout width in pixels; it is 0 until setWidthAndHeight runs, and while it is 0
     * onDraw skips the items.
     */
    private int viewLength = 0;
    private int itemCount = 0;
    boolean enabled = true;

    /**
     * Switches drawing between the dim idle look and the touched look with shadows.
     */
    boolean touching = false;
    private TextPaint textPaint;
    private OnChangingListener changingListener;
    private OnScrollingListener scrollingListener;
    private GestureDetector gestureDetector;
    /**
     * setInterpolator replaces this scroller. Helpers read it through the field each time, so they
     * see the new one.
     */
    Scroller scroller;

    Handler scrollHandler = new WheelScrollHandler(this);

    private GestureDetector.SimpleOnGestureListener gestureListener = new WheelGestureListener(this);

    public WheelView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;

        gestureDetector = new GestureDetector(context, gestureListener);
        gestureDetector.setIsLongpressEnabled(false);

        scroller = new Scroller(context);
        wheelBgRes = R.drawable.csg_scrollwheel_gray;
    }

    private final int initialOffset = 0;

    /**
     * Gives the pixels per item along the scroll axis, for example a 300 px layout with 20 items
     * gives 15. A null layout is caught and gives 0; a zero item count throws ArithmeticException,
     * which doScroll catches.
     */
    private int getItemSpace() {
        try {
            if (orientation == LinearLayout.VERTICAL) {
                return layout.getHeight() / itemCount;
            } else if (orientation == LinearLayout.HORIZONTAL) {
                return layout.getWidth() / itemCount;
            }
        } catch (NullPointerException e) {
        }
        return 0;
    }

    /**
     * Clears any pending message 0 before posting, so only one fling chain runs at a time.
     */
    final void setNextMessage(int message) {
        cancelFling();
        flingHandler.sendEmptyMessage(message);
    }

    Handler flingHandler = new FlingHandler(this);

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The layout is null before the first draw and after each resetLayout; initDrawables goes
        // first because ensureLayout needs textPaint.
        if (layout == null) {
            initDrawables();
            ensureLayout(viewLength);
        }

        // The background resource is set again on every draw, to match the touch state.
        if (!touching) {
            textColor = 0x50000000;
            startShadow.setAlpha(0);
            endShadow.setAlpha(0);
            setBackgroundResource(wheelBgRes);
        } else {
            textColor = 0x99000000;
            startShadow.setAlpha(255);
            endShadow.setAlpha(255);
            setBackgroundResource(R.drawable.wheel_bg);
        }

        if (viewLength > 0) {
            canvas.save();
            if (orientation == LinearLayout.VERTICAL) {
                // Insets the pattern from the background edges; the amounts differ by orientation.
                canvas.translate(dp(8), dp(6));
            } else if (orientation == LinearLayout.HORIZONTAL) {
                canvas.translate(dp(11), dp(9));
            }

            drawItems(canvas);
            canvas.restore();
        }
        if (touching)
            drawShadows(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without items every touch is swallowed, so the detector never starts a scroll.
        if (items == null) {
            return true;
        }
        // An ACTION_UP or ACTION_CANCEL the detector did not handle ends the touch look and, in
        // ACCELERATE mode, stops the repeating timer.
        if (!gestureDetector.onTouchEvent(event) && (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL)) {
            touching = false;
            invalidate();
            if (scrollMode == ScrollMode.ACCELERATE) {
                stopAccelerating();
            }
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer thread when the view leaves the window, even if no ACCELERATE gesture is
        // running.
        stopAccelerating();
    }

    /**
     * Skips whatever is already null. Clearing accelerateTask lets the next gesture schedule a
     * fresh task.
     */
    private void stopAccelerating() {
        if (accelerateTask != null) {
            accelerateTask.cancel();
            accelerateTask = null;
        }

        if (accelerateTimer != null) {
            accelerateTimer.cancel();
            accelerateTimer = null;
        }
    }

    enum ScrollMode {
        NORMAL,
        ACCELERATE
    }

    public void setChangingListener(OnChangingListener listener) {
        changingListener = listener;
    }

    /**
     * Stops the old scroller before replacing it, so a running fling stops at once instead of
     * continuing on discarded state.
     */
    public void setInterpolator(Interpolator interpolator) {
        scroller.forceFinished(true);
        scroller = new Scroller(getContext(), interpolator);
    }

    /**
     * This only takes effect if it is called before setWidthAndHeight and the first draw, since
     * sizing and shadows read orientation at those points.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setScrollingListener(OnScrollingListener listener) {
        scrollingListener = listener;
    }

    public void setWheelBg(int res) {
        if (res > 0) wheelBgRes = res;
    }

    /**
     * width and height are in dp. At density 2, a vertical width of 30 gives viewLength round(16 *
     * 2) = 32 px. itemCount packs text lines at 0.38 of their height, matching the line spacing
     * used in ensureLayout. textPaint keeps the text size it had at the first draw.
     */
    public void setWidthAndHeight(int width, int height) {
        if (orientation == LinearLayout.VERTICAL) {
            textSize = dp(14);
            viewLength = Math.round(dp(width - 14));
            itemCount = (int) (dp(height - 16) / (measureTextHeight(textSize) * 0.38f));
        } else if (orientation == LinearLayout.HORIZONTAL) {
            textSize = dp(10);
            viewLength = Math.round(dp(width - 16));
            itemCount = (int) (viewLength / (measureTextHeight(dp(14)) * 0.38f));
        }

        items = new String[itemCount];

        for (int i = 0; i < itemCount; i++) {
            if (orientation == LinearLayout.VERTICAL) {
                items[i] = "\u4e00";
            } else if (orientation == LinearLayout.HORIZONTAL) {
                items[i] = "\u2502";
            }
        }

        resetLayout();
        invalidate();
    }

    /**
     * Removes only message 0, the code that both fling paths use.
     */
    final void cancelFling() {
        flingHandler.removeMessages(0);
    }


    /**
     * Each object is created at most once, so the shadow direction is fixed by the orientation at
     * the first draw.
     */
    private void initDrawables() {
        if (textPaint == null) {
            textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setTextSize(textSize);
        }

        if (startShadow == null) {
            if (orientation == LinearLayout.VERTICAL) {
                startShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
            } else if (orientation == LinearLayout.HORIZONTAL) {
                startShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, SHADOW_COLORS);
            }
            startShadow.setCornerRadius(15);
        }
        if (endShadow == null) {
            if (orientation == LinearLayout.VERTICAL) {
                endShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);
            } else if (orientation == LinearLayout.HORIZONTAL) {
                endShadow = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, SHADOW_COLORS);
            }
            endShadow.setCornerRadius(15);
        }

        setBackgroundResource(R.drawable.wheel_bg);
    }

    /**
     * Setting the offset back to 0 snaps the pattern back to its start on the next draw.
     */
    private void resetLayout() {
        layout = null;
        offset = initialOffset;
    }

    /**
     * Notifies the listener only on the change from idle to scrolling, not on every scroll event.
     */
    final void startScrolling() {
        if (!scrolling) {
            scrolling = true;
            notifyScrollStart();
        }
    }

    /**
     * Rebuilds the layout when it is missing or wider than requested. The 0.38 spacing multiplier
     * makes the glyph lines overlap tightly.
     */
    private void ensureLayout(int layoutWidth) {
        if (layout == null || layout.getWidth() > layoutWidth) {
            layout = new StaticLayout(buildText(), textPaint, layoutWidth, Layout.Alignment.ALIGN_NORMAL, 0.38f, 0, false);
        }
    }

    /**
     * Wraps the offset to one item space. With a space of 15, an offset of 10 and a delta of 8,
     * the result is 18 % 15 = 3. A negative sum keeps its sign in Java: 3 - 8 gives -5. The
     * listener gets the raw delta, not the wrapped offset.
     */
    final void doScroll(int delta) {
        try {
            offset = (offset + delta) % getItemSpace();
            notifyChanged(delta);

            invalidate();
            // This is the track length along the scroll axis, less a 6 dp inset at each end.
            int height = 0;
            if (orientation == LinearLayout.VERTICAL) {
                height = getHeight() - Math.round(dp(6)) * 2;
            } else if (orientation == LinearLayout.HORIZONTAL) {
                height = getWidth() - Math.round(dp(6)) * 2;
            }
            if (offset > height) {
                offset = offset % height + height;
            }
        } catch (ArithmeticException e) {
            // a zero item space or track length leaves the offset as it is
        }
    }

    /**
     * Joins all items into one string, which the StaticLayout wraps into lines of the pattern.
     */
    private String buildText() {
        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < itemCount; i++) {
            builder.append(items[i]);
        }

        return builder.toString();
    }

    /**
     * The shadows fade over the first and last third of the track, inset from the edges; they are
     * drawn only while touched.
     */
    private void drawShadows(Canvas canvas) {
        int startMark = 0, midMark = 0;
        if (orientation == LinearLayout.VERTICAL) {
            startMark = Math.round(dp(7));
            midMark = Math.round(dp(6));
            startShadow.setBounds(startMark, midMark, getWidth() - startMark, getHeight() / 3);
            endShadow.setBounds(startMark, getHeight() / 3 * 2, getWidth() - startMark, getHeight() - midMark);
        } else if (orientation == LinearLayout.HORIZONTAL) {
            startMark = Math.round(dp(6));
            midMark = Math.round(dp(7));
            startShadow.setBounds(startMark, midMark, getWidth() / 3, getHeight() - midMark);
            endShadow.setBounds(getWidth() / 3 * 2, midMark, getWidth() - startMark, getHeight() - midMark);
        }
        startShadow.draw(canvas);
        endShadow.draw(canvas);
    }

    /**
     * ascent is negative, so descent - ascent is the full line height, rounded up to whole pixels.
     */
    private int measureTextHeight(float textSize) {
        Paint textPaint = new Paint();
        textPaint.setTextSize(textSize);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        return (int) Math.ceil(fontMetrics.descent - fontMetrics.ascent);
    }

    private float dp(int dp) {
        return (dp * density);
    }

    /**
     * Moving the canvas by offset before drawing makes the fixed pattern appear to scroll.
     */
    private void drawItems(Canvas canvas) {
        canvas.save();
        if (orientation == LinearLayout.VERTICAL) {
            canvas.translate(0, offset);
        } else if (orientation == LinearLayout.HORIZONTAL) {
            canvas.translate(offset, 0);
        }
        textPaint.setColor(textColor);
        textPaint.drawableState = getDrawableState();
        layout.draw(canvas);
        canvas.restore();
    }

    protected void notifyScrollStart() {
        if (scrollingListener != null) {
            scrollingListener.onScrollStart(this);
        }
    }

    protected void notifyScrollEnd() {
        if (scrollingListener != null) {
            scrollingListener.onScrollEnd(this);
        }
    }

    /**
     * FlingHandler calls this when a fling ends. It resets the layout and offset even when no
     * scroll session was active.
     */
    void stopScrolling() {
        if (scrolling) {
            scrolling = false;
            notifyScrollEnd();
        }
        resetLayout();

        invalidate();
    }

    /**
     * Called by doScroll on each movement, including each fling frame and each timer step.
     */
    protected void notifyChanged(int delta) {
        if (changingListener != null) {
            changingListener.onChanged(this, delta);
        }
    }
}
