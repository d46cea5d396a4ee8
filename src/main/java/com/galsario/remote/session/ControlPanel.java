/*
 * Builds the session's bottom control panel and the floating icons shown in its place while it is
 * hidden, and turns panel button taps into handler messages, native option calls and toast
 * feedback. Each button's view id maps to a ButtonAction whose perform does its own work and then
 * calls the base perform, which minimizes the panel; toggle buttons keep their state in the view's
 * selected flag. Minimizing shows the icons, maximizing hides them, and the listener hears of
 * visibility changes. setSession must run before refreshState or resetScrollbar, since both call
 * into the TrackpadManager. saveInstanceState and restoreInstanceState carry the toggle states
 * across recreation under matching keys.
 */
package com.galsario.remote.session;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.galsario.remote.JNILib;
import com.galsario.remote.player.SessionEventHandler;
import com.galsario.remote.player.SessionEventHandler.TouchMode;
import com.galsario.remote.preference.AppPreferences;
import com.galsario.remote.session.input.ForwardingKeyListener;
import com.galsario.remote.session.scrollbar.WheelScrollBar;
import com.galsario.remote.session.trackpad.TrackpadManager;
import com.galsario.remote.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the click listener of every panel button and as the touch listener of the panel view
 * itself.
 */
public class ControlPanel implements View.OnClickListener, View.OnTouchListener {
   /**
    * Receives the panel's visibility changes; minimize reports false to it directly.
    */
   public interface ControlPanelListener {
       void onPanelVisibilityChanged(ControlPanel cp, boolean visible);
   }
    /**
     * Also used by GestureModeChoiceListener for its own log line.
     */
    static final Logger log = LoggerFactory.getLogger("ST-View");

    private Context context;
    private LinearLayout panelView;
    /**
     * Button actions keyed by view id, filled once by createButtons; getButton returns null for an
     * id that was never registered.
     */
    private HashMap<Integer, ButtonAction> buttons;
    /**
     * When true, the trackpad button opens the touch-mode popup instead of alternating two modes,
     * and its image becomes the switch-gesture one.
     */
    private boolean win8Streamer;

    ControlPanelListener listener;
    TrackpadManager session;
    ControlPanelIcon controlIcons;

    private RelativeLayout parentLayout;
    /**
     * Receives the message codes sent by the buttons; GestureModeChoiceListener reads it too.
     */
    Handler handler;
    private AppPreferences preferences;

    /**
     * Current touch mode; starts in gesture mode and is changed by the trackpad button, the popup
     * choice and setTouchMode.
     */
    SessionEventHandler.TouchMode touchMode = SessionEventHandler.TouchMode.GESTURE_MODE;
    /**
     * Created on the thread that builds the panel, so the feedback toasts run on that thread's
     * looper.
     */
    private ToastHandler toastHandler = new ToastHandler();

    public ControlPanel(Context context, RelativeLayout parentView, Handler handler) {
        this.context = context;
        this.parentLayout = parentView;
        this.handler = handler;

        // Must exist before createButtons, because the ScrollButton constructor reads the saved
        // scrollbar preference.
        preferences = new AppPreferences(context);

        // Full width, content height, pinned to the bottom of the parent; updateBottomMargin later
        // lifts it off the bottom.
        RelativeLayout.LayoutParams panelViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                                            ViewGroup.LayoutParams.WRAP_CONTENT);
        panelViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and kept GONE until maximize; its own touch listener swallows
        // touches so they don't fall through to views beneath it.
        panelView = (LinearLayout) inflater.inflate(R.layout.session_controlpanel, null);
        panelView.setVisibility(View.GONE);
        panelView.setOnTouchListener(this);
        parentView.addView(panelView, panelViewLayoutParams);

        // Created before any button, so minimize and maximize can show and hide the icons from the
        // start.
        controlIcons = new ControlPanelIcon(context, parentView, handler);
        createButtons((ViewGroup) panelView);
        bottomMargins.clear();
    }

    /**
     * Dismisses the trackpad popup only if it was ever built and is showing.
     */
    private void hideGestureMenu() {
        TrackpadButton button = (TrackpadButton) getButton(R.id.controlpanel_trackpad);
        if (button != null) {
            button.dismissPopup();
        }
    }

    /**
     * Picks the trackpad button image: the switch-gesture image whenever win8Streamer is set,
     * otherwise the trackpad image in trackpad mode and the gesture image in any other mode.
     */
    final void updateTrackpadIcon() {
        ImageView gesturebutton = (ImageView) panelView.findViewById(R.id.controlpanel_trackpad);
        int resid = R.drawable.controlpanel_gesture;
        if (!win8Streamer) {
            switch (touchMode) {
                case TRACKPAD_MODE :
                    resid = R.drawable.controlpanel_trackpad;
                    break;
                case GESTURE_MODE :
                case WIN8_MODE:
                default:
                    break;
            }
        } else {
            resid = R.drawable.controlpanel_switch_gesture;
        }
        gesturebutton.setImageResource(resid);
    }

    /**
     * Dispatches a tap to the ButtonAction registered for the tapped view's id; views not in the
     * map are ignored.
     */
    public void onClick(View view) {
        ButtonAction button = getButton(view.getId());
        if (button != null) {
            button.perform(view, handler, toastHandler);
        }
    }

    /**
     * Reports the laid-out height, which is zero before the first layout pass.
     */
    public int getPanelHeight() {
        return panelView.getHeight();
    }

    /**
     * Reads the mute button's selected flag; false if no mute button is registered.
     */
    public boolean isMuted() {
        boolean isMuted = false;
        ButtonAction button = getButton(R.id.controlpanel_mute);
        if (button != null) {
            isMuted = ((Boolean)button.getState()).booleanValue();
        }
        return isMuted;
    }

    public void showControlIcons() {
        this.controlIcons.show();
    }

    /**
     * Slides the panel in, raises it and its parent above sibling views and hides the floating
     * icons. The listener is not called inline; a DeferredRefresh is posted to the handler, so it
     * runs only after this call returns.
     */
    public void maximize() {
        log.trace("ControlPanel::maximize");

        panelView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));
        panelView.setVisibility(View.VISIBLE);
        panelView.bringToFront();
        parentLayout.bringToFront();
        this.controlIcons.hide();
        if (this.listener != null) {
          this.handler.post(new DeferredRefresh(this));
        }
   }

    /**
     * Does nothing and returns false when the panel is not on screen (isShown also needs every
     * ancestor visible); otherwise slides it out, shows the icons, tells the listener and returns
     * true, so a caller can tell whether the event was used.
     */
    public boolean minimize() {
        boolean handled = false;
        log.trace("ControlPanel::minimize isShown:" + panelView.isShown());
        if (panelView.isShown()) {
            panelView.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_out));
            panelView.setVisibility(View.GONE);
            controlIcons.show();
            if (this.listener != null)
              this.listener.onPanelVisibilityChanged(this, false);
            handled = true;
        }
        return handled;
    }

    public void dismissGestureMenu() {
        hideGestureMenu();
    }
    /**
     * refresh panel view state
     * 1. scrollbar show/hide state
     * 2. session state
     */
    public void refreshState() {
        ScrollButton button = (ScrollButton) getButton(R.id.controlpanel_scroll);
        if (button != null) {
            // Re-applies the stored preference without writing it back; apply returns early when
            // the button already matches.
            boolean isShown = preferences.getShowScrollbar().booleanValue();
            button.apply(isShown, false);
        }
        // Relies on setSession having stored the session first.
        session.restoreState();
    }

    public void hideControlIcons() {
        this.controlIcons.hide();
    }

    public void toggle() {
        if (panelView.isShown()) {
            minimize();
        } else {
            maximize();
        }
    }

    /**
     * Each toggle button's selected flag is stored as a Boolean; restoreInstanceState reads the
     * very same keys, so renaming one side breaks restoring.
     */
    public void saveInstanceState(Bundle outState) {
        log.trace("ControlPanel::onSaveInstanceState");
        outState.putBoolean("mScaleMode", (Boolean) getButton(R.id.controlpanel_scale).getState());
        outState.putBoolean("mMuteStatus", (Boolean)getButton(R.id.controlpanel_mute).getState());
        outState.putBoolean("mLockOrientation", (Boolean)getButton(R.id.controlpanel_lock_orientation).getState());
        outState.putBoolean("mScrollbarPanelShown", (Boolean)getButton(R.id.controlpanel_scroll).getState());
        outState.putBoolean("mIsWin8Streamer", win8Streamer);
    }


    public void setWin8Streamer(boolean win8Streamer) {
        this.win8Streamer = win8Streamer;
    }

    ButtonAction getButton(int id) {
        return buttons.get(id);
    }

    /**
     * Registers the eleven panel buttons: each view found by id gets this panel as click listener
     * and its ButtonAction stored under that same id. The layout must contain every one of these
     * ids, as each found view is used at once.
     */
    private void createButtons(ViewGroup parent) {
        buttons = new HashMap<Integer, ButtonAction>();

        View button = parent.findViewById(R.id.controlpanel_disconnect);
        ButtonAction buttonAction = new DisconnectButton(button);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_hints);
        buttonAction = new HintsButton(button);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_lock_orientation);
        buttonAction = new LockOrientationButton(button, context);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_monitor);
        buttonAction = new MonitorButton(button);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_scroll);
        // Its constructor creates the wheel scrollbar on the parent layout and shows it at once if
        // the stored preference says so.
        buttonAction = new ScrollButton(button, context, parentLayout);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_trackpad);
        buttonAction = new TrackpadButton(button);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_scale);
        buttonAction = new ScaleButton(button);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_mute);
        buttonAction = new MuteButton(button);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_xpad);
        buttonAction = new MessageButton(button, 109);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_whiteboard);
        buttonAction = new MessageButton(button, 110);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);

        button = parent.findViewById(R.id.controlpanel_close);
        buttonAction = new CloseButton(button);
        button.setOnClickListener(this);
        buttons.put(button.getId(), buttonAction);
    }

    /**
     * Base of every panel button: perform closes the panel and subclasses do their own work before
     * calling it. getState returns the toggle value, or null for plain command buttons.
     */
    abstract class ButtonAction {
        protected View view;
        public ButtonAction(View view) {
            this.view = view;
        }

        /**
         * Minimizes the outer panel, so every button that reaches here closes the panel after
         * acting.
         */
        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            minimize();
        }
        public abstract Object getState();
    }

    private class HintsButton extends ButtonAction {

        public HintsButton(View view) {
            super(view);
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            // A null handler only skips the message; the panel still closes.
            if (handler != null) {
                handler.sendEmptyMessage(100);
            }
            super.perform(view, handler, toastHandler);
        }

        @Override
        public Object getState() {
            return null;
        }
    }

    private class DisconnectButton extends ButtonAction {

        public DisconnectButton(View view) {
            super(view);
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            if (handler != null) {
                handler.sendEmptyMessage(105);
            }
            super.perform(view, handler, toastHandler);
        }
        @Override
        public Object getState() {
            return null;
        }
    }

    /**
     * Sends its message to the session handler: 109 toggles the game-pad overlay, 110 the
     * whiteboard.
     */
    private class MessageButton extends ButtonAction {
        private final int message;

        public MessageButton(View view, int message) {
            super(view);
            this.message = message;
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            if (handler != null) {
                handler.sendEmptyMessage(message);
            }
            super.perform(view, handler, toastHandler);
        }
        @Override
        public Object getState() {
            return null;
        }
    }

    private class MonitorButton extends ButtonAction {

        public MonitorButton(View view) {
            super(view);
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            // The native option change happens at once, while message 104 is only queued for the
            // handler.
            JNILib.nativeSetOption(2, 2);
            if (handler != null) {
                handler.sendEmptyMessage(104);
            }
            super.perform(view, handler, toastHandler);
        }
        @Override
        public Object getState() {
            return null;
        }
    }

    /**
     * Toggles orientation locking of the hosting activity; the view's selected flag is the lock
     * state.
     */
    private class LockOrientationButton extends ButtonAction {
        private OrientationHelper orientationHelper;
        private Boolean selected;


        public LockOrientationButton(View view) {
            super(view);
            // Seeds the state from the layout's initial selected flag.
            selected = view.isSelected();
        }

        /**
         * Flips the current lock state, then closes the panel.
         */
        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            apply(!((Boolean)getState()).booleanValue(), toastHandler);
            super.perform(view, handler, toastHandler);
        }

        /**
         * creates the button with an orientation helper
         *
         * @param context
         *            activity that the orientation lock applies to
         */
        public LockOrientationButton(View view, Context context) {
            // The context must be an Activity, since the helper is built from a cast;
            // createButtons always uses this two-argument form.
            this(view);
            orientationHelper = new OrientationHelper((Activity) context);
        }

        /**
         * toggle lock orientation state
         *
         * @param islocked
         *            true,locked curren orientation<br>
         *            false,release orientation lock.
         */
        private void apply(boolean islocked, ToastHandler toastHandler) {
            // No-op when the requested state already holds, so restoring an unchanged state shows
            // no toast and leaves the helper alone.
            if (islocked == ((Boolean)getState()).booleanValue())
                return;
            // Selection is set first, so the state already reads as the new value while the toast
            // and lock run.
            view.setSelected(islocked);
            toastHandler.sendEmptyMessage(islocked ? ToastHandler.APP_SESSION_SWITCH_LCOK_ORIENTATION
                    : ToastHandler.APP_SESSION_SWITCH_UNLCOK_ORIENTATION);
            if (islocked) {
                orientationHelper.lock();
            } else {
                orientationHelper.unlock();
            }
        }
        @Override
        public Object getState() {
            selected = view.isSelected();
            return selected;
        }
    }

    /**
     * Shows or hides the wheel scrollbar; its selected flag is the visibility, and a tap also
     * saves the new value as the scrollbar preference.
     */
    class ScrollButton extends ButtonAction {
        private WheelScrollBar wheelScrollBar;
        private Boolean selected;

        /**
         * Passes the margin straight to the wheel scrollbar, which only the three-argument
         * constructor builds.
         */
        public void setMarginRight(int value) {
            log.trace("ControlPanel::ToolBarScrollbar::setMarginRight value:" + value);
            wheelScrollBar.setRightMargin(value);
        }
        /**
         * constuctor for scrollbar panel
         *
         * @param view
         * @param context
         *            context the UI attaches to
         * @param mainLayout
         *            attach view to main layout
         */
        public ScrollButton(View view, Context context, RelativeLayout mainLayout) {
            this(view);
            wheelScrollBar = new WheelScrollBar(context, mainLayout);
            // Brings the scrollbar in line with the stored preference without writing it back; if
            // that value equals the layout's initial selected flag, nothing happens.
            apply(preferences.getShowScrollbar().booleanValue(), false);
        }

        public ScrollButton(View view) {
            super(view);
            selected = view.isSelected();
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            // A tap flips visibility and persists it, unlike refreshState, resetScrollbar and
            // restoreInstanceState, which all pass false.
            apply(!((Boolean)getState()).booleanValue(), true);
            super.perform(view, handler, toastHandler);
        }

        /**
         * toggle scrollbar panel
         *
         * @param versible
         */
        private void apply(boolean versible, boolean persist) {
            if (versible == ((Boolean)getState()).booleanValue()) {
                return;
            }
            view.setSelected(versible);
            if (versible) {
                wheelScrollBar.show();
            } else {
                wheelScrollBar.hide();
            }
            if (persist)
                preferences.setShowScrollbar(versible);
        }
        @Override
        public Object getState() {
            selected = view.isSelected();
            return selected;
        }
    }

    /**
     * Switches touch mode: for ordinary streamers a tap alternates gesture and trackpad modes and
     * closes the panel; with win8Streamer it opens a radio popup of modes, whose pick
     * GestureModeChoiceListener handles.
     */
    class TrackpadButton extends ButtonAction {
        /**
         * Built lazily on the first popup tap and then reused; dismissPopup tolerates the null
         * case.
         */
        PopupWindow popup = null;
        /**
         * Pairs each radio button id in the popup with its touch mode; null until createPopup
         * fills it.
         */
        private List<GestureModeItem> items = null;
        /**
         * 220dp in pixels, also used to centre the popup over the button.
         */
        private final int popupWidth = DisplayUtils.dpToPx(context, 220);

        public TrackpadButton(View view) {
            super(view);
        }

        private void createPopup() {
            updateTrackpadIcon();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View content = inflater.inflate(R.layout.session_gesturemode_choice_list, null);

            final RadioGroup choices = (RadioGroup) content.findViewById(R.id.session_gesturemode_choices);
            items = new ArrayList<GestureModeItem>();
            final int childCount = choices.getChildCount();
            for (int i = 0; i < childCount; i++) {
                final View child = choices.getChildAt(i);
                if (child instanceof RadioButton) {
                    final int id = child.getId();
                    // A radio button whose id is not listed below keeps the current touch mode as
                    // its mode.
                    TouchMode mode = touchMode;
                    switch(id) {
                        case R.id.choices_gesturemode :
                            mode = TouchMode.GESTURE_MODE;
                            break;
                        case R.id.choices_trackpadmode :
                            mode = TouchMode.TRACKPAD_MODE;
                            break;
                        case R.id.choices_win8 :
                            mode = TouchMode.WIN8_MODE;
                            break;
                    }

                    applyRadioDrawable((RadioButton)child);
                    GestureModeItem item = new GestureModeItem(mode, child.getId());

                    items.add(item);
                }
            }

            // Focusable popup of fixed width and content height.
            popup = new PopupWindow(content, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new BitmapDrawable());
        }

        private void dismissPopup() {
            if (popup == null) return;
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            // On this path the panel stays open; the choice listener minimizes it after a pick.
            if (win8Streamer) {
                togglePopup(view);
            } else {
                // Example: GESTURE goes to TRACKPAD, TRACKPAD to GESTURE, and WIN8 also to
                // GESTURE, since only GESTURE maps to TRACKPAD. The mode goes out through the
                // outer handler, not the parameter.
                touchMode = touchMode == TouchMode.GESTURE_MODE ? TouchMode.TRACKPAD_MODE : TouchMode.GESTURE_MODE;
                ControlPanel.this.handler.obtainMessage(101, 1, 0, touchMode).sendToTarget();
                super.perform(view, handler, toastHandler);
            }
        }

        class GestureModeItem {
            public TouchMode mode;
            public int viewId;
            public GestureModeItem(TouchMode mode, int id) {
                this.mode = mode;
                this.viewId = id;
            }
        }

        /**
         * Looks the drawable up by name and sets it only for a positive id, so the radio keeps its
         * default look otherwise.
         */
        private void applyRadioDrawable(RadioButton radio) {
            if (radio == null) return;
            int drawableRes = DisplayUtils.getDrawableId("btn_radio_holo_dark");
            if (drawableRes > 0)
                ((RadioButton) radio).setButtonDrawable(drawableRes);
        }

        /**
         * The first call builds the popup; later calls show it if hidden or dismiss it if shown.
         */
        private void togglePopup(View anchor) {
            if (popup == null) {
                createPopup();
            }
            if (!popup.isShowing()) {
                updatePopupSelection();
                int[] anchorLocation = new int[2];
                anchor.getLocationOnScreen(anchorLocation);
                int anchorWidth = anchor.getWidth();

                // Centres the popup over the anchor, then shifts it 5dp left. Example at 1px per
                // dp: width 220, anchor 60 wide at x 300 gives offset 80 + 5 = 85, so the popup's
                // left edge lands at 215.
                int popupOffset = (popupWidth - anchorWidth) / 2 + DisplayUtils.dpToPx(context, 5);
                // With BOTTOM gravity the y value counts up from the bottom, so the popup's bottom
                // is raised by the panel's height.
                popup.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, anchorLocation[0] - popupOffset,
                                     ControlPanel.this.panelView.getHeight());
            } else {
                popup.dismiss();
            }
        }

        private void updatePopupSelection() {
            View content = popup.getContentView();
            if (content != null) {
                final RadioGroup choices = (RadioGroup) content.findViewById(R.id.session_gesturemode_choices);
                if (choices != null) {
                    // The listener is detached while the current mode is checked, so this
                    // programmatic check neither sends a mode message nor closes the popup; a
                    // fresh listener is attached afterwards.
                    choices.setOnCheckedChangeListener(null);
                    choices.check(findItem(touchMode).viewId);
                    choices.setOnCheckedChangeListener(new GestureModeChoiceListener(this, ControlPanel.this));
                }
            }
        }

        /**
         * Returns the first item with the given mode, or null before the popup exists or when no
         * item has that mode.
         */
        private GestureModeItem findItem(TouchMode mode) {
            if (items == null) return null;
            GestureModeItem result = null;
            for (GestureModeItem ite : items) {
                if (ite.mode == mode) {
                    result = ite;
                    break;
                }
            }
            return result;
        }

        /**
         * Same search keyed by radio id, used by GestureModeChoiceListener.
         */
        GestureModeItem findItemById(int id) {
            if (items == null) return null;
            GestureModeItem result = null;
            for (GestureModeItem ite : items) {
                if (ite.viewId == id) {
                    result = ite;
                    break;
                }
            }
            return result;
        }

        @Override
        public Object getState() {
            // State is the shared touch mode, not a Boolean, so it can't be cast like the toggle
            // buttons' states.
            return touchMode;
        }
    }

    /**
     * Toggles remote audio: the selected flag means muted, and a change stops or starts native
     * audio and shows a toast.
     */
    private class MuteButton extends ButtonAction{
        private Boolean selected;

        public MuteButton(View view) {
            super(view);
            selected = view.isSelected();
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            apply(!((Boolean)getState()).booleanValue(), toastHandler);
            super.perform(view, handler, toastHandler);
        }

        private void apply(boolean mute, ToastHandler toastHandler) {
            // Early return keeps a repeated or restored unchanged value from restarting audio or
            // toasting.
            if (mute == ((Boolean)getState()).booleanValue())
                return;
            view.setSelected(mute);
            toastHandler.sendEmptyMessage(mute ? ToastHandler.APP_SESSION_SWITCH_MUTE : ToastHandler.APP_SESSION_SWITCH_UNMUTE);
            if (mute) {
                JNILib.nativeAudioStop();
            } else {
                JNILib.nativeAudioStart();
            }
        }
        @Override
        public Object getState() {
            selected = view.isSelected();
            return selected;
        }
    }

    /**
     * Toggles scaling to fit the frame; the selected flag is the scaled state, and scaleEnabled
     * can force it off and grey the button out.
     */
    private class ScaleButton extends ButtonAction{
        
        private boolean scaleEnabled = true;
        private Boolean selected;

        public ScaleButton(View view) {
            super(view);
            selected = view.isSelected();
        }

        /**
         * Re-applies the current state under the new permission without a toast: disabling turns
         * scaling off if it was on, enabling leaves it as it was.
         */
        public void setScaleEnabled(boolean enabled) {
            scaleEnabled = enabled;
            apply(((Boolean)getState()).booleanValue(), null);
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            apply(!((Boolean)getState()).booleanValue(), toastHandler);
            super.perform(view, handler, toastHandler);
        }
        private void apply(boolean scaleToFitFrame, ToastHandler toastHandler) {
            log.trace("ControlPanel::onScaleModeChanged isScaled:" + scaleToFitFrame);
            // The enabled flag is set before the no-change check, so it is refreshed even when the
            // selection stays the same.
            if (!scaleEnabled) {
                scaleToFitFrame = false;
                view.setEnabled(false);
            } else {
                view.setEnabled(true);
            }
    
            if (scaleToFitFrame == ((Boolean)getState()).booleanValue())
                return;
    
            view.setSelected(scaleToFitFrame);
            // A null toast handler, as from setScaleEnabled, only skips the toast; the native
            // option and message still go out.
            if(toastHandler != null)
                toastHandler.sendEmptyMessage(scaleToFitFrame ? ToastHandler.APP_SESSION_SWITCH_FAST
                    : ToastHandler.APP_SESSION_SWITCH_BEAUTIFUL);
            JNILib.nativeSetOption(1, scaleToFitFrame ? 2 : 1);
            // handler here is the panel's own field, since apply takes no handler parameter.
            handler.obtainMessage(117, scaleToFitFrame ? 1 : 0, 0, null)
                .sendToTarget();
        }

        @Override
        public Object getState() {
            selected = view.isSelected();
            return selected;
        }
    }

    /**
     * Only closes the panel through the base perform.
     */
    private class CloseButton extends ButtonAction{

        public CloseButton(View view) {
            super(view);
        }

        public void perform(View view, Handler handler, ToastHandler toastHandler) {
            super.perform(view, handler, toastHandler);
        }
        @Override
        public Object getState() {
            return null;
        }
    }

    /**
     * False disables the scale button and turns scaling off; true enables it again without
     * changing the scaled state.
     */
    public void setScaleModeChecked(boolean isChecked){
        ButtonAction buttonAction = getButton(R.id.controlpanel_scale);
        if (buttonAction != null) {
            ((ScaleButton)buttonAction).setScaleEnabled(isChecked);
        }
    }

    /**
     * Must run before refreshState or resetScrollbar, which both call the stored session.
     */
    public void setSession(TrackpadManager session) {
        this.session = session;
        this.session.setLayout(sessionEventListener);
        updateTrackpadIcon();
    }

    /**
     * Set up with the field declarations, so it already exists when setSession passes it on.
     */
    private TrackpadManager.TrackpadStateListener sessionEventListener = new TrackpadStateChangeListener(this);

    /**
     * Bottom-margin contribution per caller id.
     */
    private final SparseIntArray bottomMargins = new SparseIntArray();
    /**
     * Replaces the entry for id and applies the sum of all entries to the panel and the icons.
     * Example: entries 40 and 20 give 60; updating the first to 0 gives 20.
     */
    public void updateBottomMargin(int id, int margin) {
        bottomMargins.put(id, margin);
        int newMargin = 0;
        for (int i = 0; i < bottomMargins.size(); ++i) {
            newMargin += bottomMargins.get(bottomMargins.keyAt(i));
        }
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) panelView.getLayoutParams();
        lp.bottomMargin = newMargin;
        panelView.setLayoutParams(lp);
        controlIcons.setBottomMargin(1, newMargin);
    }

    /**
     * Hides the scrollbar without touching the preference, then calls disable(false) on the
     * session, which must already be set.
     */
    public void resetScrollbar(boolean isVisible) {
        ScrollButton scrollButton = (ScrollButton) getButton(R.id.controlpanel_scroll);
        if (scrollButton != null) {
            scrollButton.apply(false, false);
        }
        session.disable(false);

    }

    /**
     * True only from setWhiteboardMode(true) until the next exitWhiteboardMode.
     */
    private boolean whiteboardMode = false;

    /**
     * The whiteboard takes the screen: the panel closes, scrollbar and trackpad go away without
     * saving (refreshState brings them back) and the icons hide until exitWhiteboardMode.
     */
    public void setWhiteboardMode(boolean enabled) {
        if (!enabled) {
            exitWhiteboardMode();
            return;
        }
        whiteboardMode = true;
        minimize();
        resetScrollbar(false);
        hideControlIcons();
    }

    /**
     * Shows the icons only when whiteboard mode was on, so repeated exits do nothing.
     */
    public void exitWhiteboardMode() {
        if (whiteboardMode) {
            whiteboardMode = false;
            showControlIcons();
        }
    }

    /** Pauses the remote video (native option 11). */
    public void stopStream() {
        JNILib.nativeSetOption(11, 1);
    }

    /**
     * Resumes the video paused by stopStream.
     */
    public void startStream() {
        JNILib.nativeSetOption(11, 0);
    }

    /**
     * Each apply skips a value that already matches, so only changed states show toasts; the
     * scrollbar is restored without saving the preference.
     */
    public void restoreInstanceState(Bundle saveInstanceState) {
        log.trace("ControlPanel::onRestoreInstanceState");
        ((ScaleButton) getButton(R.id.controlpanel_scale)).apply(saveInstanceState.getBoolean("mScaleMode"),
                toastHandler);
        ((MuteButton) getButton(R.id.controlpanel_mute)).apply(saveInstanceState.getBoolean("mMuteStatus"),
                toastHandler);
        ((LockOrientationButton) getButton(R.id.controlpanel_lock_orientation)).apply(
                saveInstanceState.getBoolean("mLockOrientation"), toastHandler);
        ((ScrollButton) getButton(R.id.controlpanel_scroll)).apply(saveInstanceState.getBoolean("mScrollbarPanelShown"),
                false);
        setWin8Streamer(saveInstanceState.getBoolean("mIsWin8Streamer"));
    }

    private class ControlPanelKeyListener extends ForwardingKeyListener {
        public ControlPanelKeyListener(View.OnKeyListener listener) {
            super(listener);
        }
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // The menu key is consumed on both down and up, but the panel toggles only on up, so
            // one press toggles once; other keys go to the wrapped listener.
            if (keyCode == KeyEvent.KEYCODE_MENU) {
                if (event.getAction() == KeyEvent.ACTION_UP) {
                  toggle();
                }
                return true;
            } else {
                return super.onKey(v, keyCode, event);
            }
        }
    }

    public void setListener(ControlPanelListener panelListener) {
        this.listener = panelListener;
    }

    /**
     * Wraps a key listener so the menu key toggles the panel before anything else sees it.
     */
    public View.OnKeyListener wrapKeyListener(View.OnKeyListener listener) {
        return new ControlPanelKeyListener(listener);
    }

    /**
     * Shows image-only toasts for the switch feedback codes; the two scale codes animate in two
     * frames.
     */
    private class ToastHandler extends Handler {
        public final static int APP_SESSION_SWITCH_FAST = 100;
        public final static int APP_SESSION_SWITCH_FAST_LATER = 101;
        public final static int APP_SESSION_SWITCH_BEAUTIFUL = 102;
        public final static int APP_SESSION_SWITCH_BEAUTIFUL_LATER = 103;
        public final static int APP_SESSION_SWITCH_LCOK_ORIENTATION = 104;
        public final static int APP_SESSION_SWITCH_UNLCOK_ORIENTATION = 105;
        public final static int APP_SESSION_SWITCH_MUTE = 106;
        public final static int APP_SESSION_SWITCH_UNMUTE = 107;

        /**
         * The latest toast and its image; each showToast replaces both.
         */
        private Toast toast = null;
        private ImageView icon;

        private void showToast(int id) {
            icon = new ImageView(context);
            icon.setImageResource(id);
            toast = new Toast(context);
            toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.setView(icon);
            toast.show();
        }

        /**
         * Changes the image of the most recent toast, which the delayed second-frame messages rely
         * on.
         */
        private void updateIcon(int newId) {
            icon.setImageResource(newId);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case APP_SESSION_SWITCH_FAST:
                showToast(R.drawable.toast_sharp_to_smooth_01);
                // 500 ms later the toast's image switches to the second frame; if another toast
                // was shown meanwhile, that newer one's image changes instead.
                this.sendEmptyMessageDelayed(APP_SESSION_SWITCH_FAST_LATER, 500);
                break;
            case APP_SESSION_SWITCH_FAST_LATER:
                updateIcon(R.drawable.toast_sharp_to_smooth_02);
                break;
            case APP_SESSION_SWITCH_BEAUTIFUL:
                showToast(R.drawable.toast_smooth_to_sharp_01);
                this.sendEmptyMessageDelayed(APP_SESSION_SWITCH_BEAUTIFUL_LATER, 500);
                break;
            case APP_SESSION_SWITCH_BEAUTIFUL_LATER:
                updateIcon(R.drawable.toast_smooth_to_sharp_02);
                break;
            case APP_SESSION_SWITCH_LCOK_ORIENTATION:
                showToast(R.drawable.toast_switchto_lock_orientation);
                break;
            case APP_SESSION_SWITCH_UNLCOK_ORIENTATION:
                showToast(R.drawable.toast_switchto_unlock_orientation);
                break;
            case APP_SESSION_SWITCH_MUTE:
                showToast(R.drawable.toast_mute);
                break;
            case APP_SESSION_SWITCH_UNMUTE:
                showToast(R.drawable.toast_unmute);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Only stores the mode; the trackpad image changes when updateTrackpadIcon next runs.
     */
    public void setTouchMode(TouchMode touchMode) {
        this.touchMode = touchMode;
    }

    /**
     * Consumes every touch on the panel so none reach the views beneath it.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
