/*
 * Places a panel with left and right mouse buttons inside a parent RelativeLayout and turns
 * touches on those buttons into mouse events. onTouch updates each button's selected look and
 * passes the event to that button's gesture detector. The listeners registered in the constructor
 * then call back into the do*Click methods. A long press latches a button down, and a later tap or
 * double tap releases it. inflate must run before the buttons are touched, shown, hidden or reset.
 * setLayout rebuilds the panel for another layout variant.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.gesture.ContextHost;
import com.galsario.remote.utils.DisplayUtils;
import com.galsario.remote.utils.InputHelper;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MousePanel implements View.OnTouchListener {
    static final Logger logger = LoggerFactory.getLogger("ST-Trackpad");
    private final RelativeLayout parentLayout;
    /**
     * Source of the two values sent with every mouse event; it also receives a dispatchTap after
     * each plain left click.
     */
    TrackpadManager cursor;
    private Context context;
    private ViewGroup panelLayout;
    /**
     * Last alpha set; it is reapplied on each inflate so that a rebuilt panel keeps it.
     */
    private float alpha = 1.0f;
    /**
     * Kept so that setLayout can restore the margin on the rebuilt panel.
     */
    private int bottomMargin;
    // Left/Right Buttons
    ImageView leftButton;
    /**
     * True while a long press has latched the left button, meaning a press (code 5) was sent
     * without its release.
     */
    boolean leftPressed = false;
    ImageView rightButton;
    boolean rightPressed = false;
    /**
     * Chooses the layout resource in inflate and the side reported by getLeftOffset and
     * getRightOffset.
     */
    private MousePanelLayout accelerator;
    // Panel Gesture Detector
    private ContextHost leftGestureDetector;
    private ContextHost rightGestureDetector;
    // Event Dispatch to TouchHandler
    MousePanelEventListener eventListener;

    public MousePanel(RelativeLayout layout, TrackpadManager cur, MousePanelLayout acc) {
        logger.trace("MousePanel::constructor");

        context = layout.getContext();
        parentLayout = layout;
        cursor = cur;
        this.accelerator = acc;

        leftGestureDetector = new ContextHost(context);
        leftGestureDetector.addListener(new LeftButtonGestureListener(this));
        leftGestureDetector.addListener(new LeftButtonDoubleTapListener(this));

        rightGestureDetector = new ContextHost(context);
        rightGestureDetector.addListener(new RightButtonGestureListener(this));
        rightGestureDetector.addListener(new RightButtonDoubleTapListener(this));
    }

    // Mouse event codes: 5/6 press/release left, 8/9 press/release right
    final void doLeftClick() {
        // If the left button is latched, a tap only sends the release (code 6) and clears the
        // selection. Otherwise it sends a full press and release and reports the tap to the cursor
        // with the same two values.
        logger.trace("MousePanel::doLeftClick");
        final float x = cursor.getPointerSensitivity();
        final float y = cursor.getPointerAcceleration();
        if (leftPressed) {
            leftPressed = false;
            leftButton.setSelected(false);
            InputHelper.sendMouseEvent(6, (int) x, (int) y, 0);
        } else {
            InputHelper.sendMouseEvent(5, (int) x, (int) y, 0);
            InputHelper.sendMouseEvent(6, (int) x, (int) y, 0);
            cursor.dispatchTap((int) x, (int) y);
        }
    }

    /**
     * Sends only the press and sets leftPressed, so the ACTION_UP that ends this long press leaves
     * the button selected until a tap, double tap or reset releases it.
     */
    final void doLeftLongClick() {
        logger.trace("MousePanel::doLeftLongClick");
        leftPressed = true;
        InputHelper.sendMouseEvent(5, (int) cursor.getPointerSensitivity(),
                (int) cursor.getPointerAcceleration(), 0);
    }

    /**
     * Works like doLeftClick for the right button (codes 8 and 9), but sends no tap to the cursor.
     */
    final void doRightClick() {
        logger.trace("MousePanel::doRightClick");
        final float x = cursor.getPointerSensitivity();
        final float y = cursor.getPointerAcceleration();
        if (rightPressed) {
            rightPressed = false;
            rightButton.setSelected(false);
            InputHelper.sendMouseEvent(9, (int) x, (int) y, 0);
        } else {
            InputHelper.sendMouseEvent(8, (int) x, (int) y, 0);
            InputHelper.sendMouseEvent(9, (int) x, (int) y, 0);
        }
    }

    final void doRightLongClick() {
        logger.trace("MousePanel::doRightLongClick");
        rightPressed = true;
        InputHelper.sendMouseEvent(8, (int) cursor.getPointerSensitivity(),
                (int) cursor.getPointerAcceleration(), 0);
    }

    /**
     * Detaches the panel view from the parent while keeping the button references and pressed
     * flags; inflate rebuilds the view from them.
     */
    public void destroy() {
        logger.trace("MousePanel::onDestroy");
        parentLayout.removeView(panelLayout);
        panelLayout = null;
    }

    /**
     * Decides by button selection, not by the pressed flags, and sends a release for each selected
     * button. Requires inflate to have run.
     */
    public void resetPressedState() {
        logger.trace("MousePanel::reset");
        final float x = cursor.getPointerSensitivity();
        final float y = cursor.getPointerAcceleration();
        if (leftButton.isSelected()) {
            leftPressed = false;
            InputHelper.sendMouseEvent(6, (int) x, (int) y, 0);
            leftButton.setSelected(false);
        }
        if (rightButton.isSelected()) {
            rightPressed = false;
            InputHelper.sendMouseEvent(9, (int) x, (int) y, 0);
            rightButton.setSelected(false);
        }
    }

    // Visibility Handlers
    public void show() {
        logger.trace("MousePanel::show");
        resetPressedState();
        if (panelLayout != null) {
            panelLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // Selection is set on ACTION_DOWN before the detector sees the event. On ACTION_UP it is
        // cleared only if no long press latched the button, so a latched button stays highlighted.
        // Returning true consumes every event on both buttons.
        switch (v.getId()) {
            case R.id.imageLButton:
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    v.setSelected(true);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (!leftPressed)
                        v.setSelected(false);
                }
                leftGestureDetector.onTouch(v, event);
                break;
            case R.id.imageRButton:
                if (MotionEvent.ACTION_DOWN == event.getAction()) {
                    v.setSelected(true);
                } else if (MotionEvent.ACTION_UP == event.getAction()) {
                    if (!rightPressed)
                        v.setSelected(false);
                }
                rightGestureDetector.onTouch(v, event);
                break;
        }
        return true;
    }

    public MousePanelLayout getAccelerator() {
        return accelerator;
    }

    /**
     * Returns the panel width in pixels (50 dp) when a left-side layout (LAYOUT1 or LAYOUT2) is
     * showing, and 0 otherwise.
     */
    public int getLeftOffset() {
        if (isPanelShown()) {
            switch (accelerator) {
                case LAYOUT1:
                case LAYOUT2:
                    return getDefaultWidth();
                default:
                    return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns the width of a right-side layout (LAYOUT3 or LAYOUT5) when it is showing. LAYOUT4
     * gives 0 on both sides.
     */
    public int getRightOffset() {
        if (isPanelShown()) {
            switch (accelerator) {
                case LAYOUT3:
                case LAYOUT5:
                    return getRightButtonWidth();
                default:
                    return 0;
            }
        } else {
            return 0;
        }

    }

    // Getters
    public int getRightButtonWidth() {
        // Measured from the left button's view. Before layout the width is 0, so 50 dp converted
        // to pixels is returned instead.
        int width = leftButton.getWidth();
        if (0 == width) {
            width = DisplayUtils.dpToPx(context, 50);
            logger.warn("MousePanel::getWidth getWidth from View failed");
        }
        return width;
    }

    public void hide() {
        logger.trace("MousePanel::hide");
        resetPressedState();
        if (panelLayout != null) {
            panelLayout.setVisibility(View.GONE);
        }
    }

    public boolean isLeftPressed() {
        return leftPressed;
    }

    public boolean isPanelShown() {
        if (panelLayout != null) {
            return panelLayout.isShown();
        } else {
            return false;
        }
    }

    public void inflate() {
        logger.trace("MousePanel::onCreate mLayout:" + accelerator);

        int id = R.layout.trackpad_mousepanel_1;
        switch (accelerator) {
            case LAYOUT1:
                id = R.layout.trackpad_mousepanel_1;
                break;
            case LAYOUT2:
                id = R.layout.trackpad_mousepanel_2;
                break;
            case LAYOUT3:
                id = R.layout.trackpad_mousepanel_3;
                break;
            case LAYOUT4:
                id = R.layout.trackpad_mousepanel_4;
                break;
            case LAYOUT5:
                id = R.layout.trackpad_mousepanel_5;
                break;
        }
        final LayoutInflater inflator = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot false gives the view the parent's layout params without
        // attaching it, so it can be configured before addView.
        panelLayout = (ViewGroup) inflator.inflate(id, parentLayout, false);

        // Button Setting
        leftButton = (ImageView) panelLayout.findViewById(R.id.imageLButton);
        // Restoring the selection from the flags keeps a latched press visible after the panel is
        // rebuilt.
        leftButton.setSelected(leftPressed);
        leftButton.setOnTouchListener(this);

        rightButton = (ImageView) panelLayout.findViewById(R.id.imageRButton);
        rightButton.setSelected(rightPressed);
        rightButton.setOnTouchListener(this);

        // Panel Configuration
        panelLayout.setVisibility(View.GONE);
        // New panels start hidden (show or setLayout makes them visible) and get the stored alpha
        // before they are attached.
        setAlpha(alpha);
        parentLayout.addView(panelLayout);
    }

    public int getDefaultWidth() {
        return DisplayUtils.dpToPx(context, 50);
    }

    /**
     * The value is kept even with no view, and applied on the next inflate. View.setAlpha exists
     * only from API 11.
     */
    public void setAlpha(float value) {
        alpha = value;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (panelLayout != null) {
                panelLayout.setAlpha(value);
            }
        }
    }

    public void setBottomMargin(int margin) {
        logger.trace("MousePanel::setBottomMargin value:" + margin + " isShown:" + isPanelShown());
        // Before inflate or after destroy the margin is not stored either, so a later setLayout
        // restores the earlier value.
        if (panelLayout == null)
            return;

        bottomMargin = margin;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) panelLayout
                .getLayoutParams();
        params.bottomMargin = margin;
        panelLayout.setLayoutParams(params);
    }

    public void setLayout(MousePanelLayout value) {
        // Rebuilds the panel for the new variant. Unlike inflate alone, it makes the panel visible
        // and reapplies the bottom margin. The pressed flags carry over.
        accelerator = value;
        destroy();
        inflate();
        panelLayout.setVisibility(View.VISIBLE);
        setBottomMargin(bottomMargin);
    }

    public void setEventListener(final MousePanelEventListener value) {
        eventListener = value;
    }

    public interface MousePanelEventListener {
        void onTrackpadEvent(MotionEvent e);
    }

    public enum MousePanelLayout {
        LAYOUT1, LAYOUT2, LAYOUT3, LAYOUT4, LAYOUT5,
    }
}
