/*
 * Shows a trackpad settings popup anchored above a given view, with seek bars for sensitivity,
 * acceleration and transparency and a choice of mouse layouts, spread over two pages. The
 * package's listener classes read this object's id arrays and settings handler to store changes
 * and switch pages. The PopupWindow is built on the first show. Each show resets to page one and
 * loads current values from the SettingsHandler. A wrapping frame handles the back key, where page
 * two returns to page one and page one dismisses, and it dismisses on touches outside the content.
 */
package com.galsario.remote.session.trackpad;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TrackpadSettingsPopup {
    /**
     * The popup reads this storage on show and writes to it on every change. Layout values are
     * indexes into layoutButtonIds and layoutImageIds.
     */
    public interface SettingsHandler {
        int getMouseLayout();

        int getSetting(SettingType type);

        void setMouseLayout(int layout);

        void setSetting(SettingType type, int value);

        /**
         * TYPE_COUNT is a count sentinel that loadSettings skips.
         */
        enum SettingType {
            SENSITIVITY,
            ACCELERATION,
            TRANSPARENCY,
            TYPE_COUNT;
        }
    }

    private final Logger logger = LoggerFactory.getLogger("ST-Trackpad");

    private Context context;
    SettingsHandler settings;

    private ViewGroup contentLayout;

    /**
     * Holds 0 for page one and 1 for page two; the back key uses it to choose between going back
     * and dismissing.
     */
    private int currentPage = 0;

    private PopupWindow popupWindow = null;
    /**
     * Set by show; updateOffset repositions the popup relative to it.
     */
    private View anchorView = null;

    /**
     * seekBarIds and seekBarTypes are parallel, so index i of one matches index i of the other.
     */
    int[] seekBarIds = new int[]{R.id.trackpad_settings_sensitivity,
            R.id.trackpad_settings_acceleration,
            R.id.trackpad_settings_transparency};

    SettingsHandler.SettingType[] seekBarTypes = new SettingsHandler.SettingType[]{SettingsHandler.SettingType.SENSITIVITY,
            SettingsHandler.SettingType.ACCELERATION,
            SettingsHandler.SettingType.TRANSPARENCY};

    /**
     * Parallel with layoutButtonIds; index i is the layout value stored in the settings.
     */
    int[] layoutImageIds = new int[]{R.drawable.trackpad_mouse_bottom,
            R.drawable.trackpad_mouse_side_bottom,
            R.drawable.trackpad_mouse_side_center,
            R.drawable.trackpad_mouse_left,
            R.drawable.trackpad_mouse_right};
    int[] layoutButtonIds = new int[]{R.id.trackpad_settings_mouse_layout1,
            R.id.trackpad_settings_mouse_layout2,
            R.id.trackpad_settings_mouse_layout3,
            R.id.trackpad_settings_mouse_layout4,
            R.id.trackpad_settings_mouse_layout5};

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBarListener(this);
    private View.OnClickListener layoutClickListener = new MouseLayoutClickListener(this);

    public TrackpadSettingsPopup(Context context, SettingsHandler settings) {
        this.context = context;
        this.settings = settings;
    }

    /**
     * Needs contentLayout, so it works only after createPopupWindow. Page one's height is read
     * before hiding it and set as page two's minimum height, so page two is at least as tall as
     * page one was.
     */
    final void showSecondPage() {
        View view = contentLayout.findViewById(R.id.trackpad_settings_command_back);
        view.setVisibility(View.VISIBLE);

        view = contentLayout.findViewById(R.id.trackpad_settings_dialog_page_1);
        int y = view.getHeight();
        view.setVisibility(View.GONE);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));

        view = contentLayout.findViewById(R.id.trackpad_settings_dialog_page_2);
        view.setVisibility(View.VISIBLE);
        view.setMinimumHeight(y);
        view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));

        currentPage = 1;
    }

    /**
     * Sets the indicator to the layout's image and highlights only the matching button, clearing
     * the others' backgrounds. An index outside layoutImageIds, or a missing view, throws inside
     * the try and is only logged.
     */
    final void updateLayoutIcon(int i) {
        try {
            ImageView imageView = (ImageView) contentLayout.findViewById(R.id.trackpad_mouse_layout_indicator);
            imageView.setImageResource(this.layoutImageIds[i]);
            int j = 0;
            while (j < layoutButtonIds.length) {
                ImageView view = (ImageView) contentLayout.findViewById(layoutButtonIds[j]);
                if (j == i)
                    view.setBackgroundResource(R.drawable.trackpad_settings_mouse_layout_selected);
                else
                    view.setBackgroundResource(0);

                ++j;
            }
        } catch (Exception e) {
            logger.error("updateLayoutIcon exception:\n", e);
        }
    }


    /**
     * Needs popupWindow to exist. Setting a seek bar's progress can fire SeekBarListener, which
     * writes the same value back to the handler.
     */
    private void loadSettings() {
        View view = this.popupWindow.getContentView();
        if (view == null)
            return;

        for (int i = 0; i < seekBarIds.length; i += 1) {
            SeekBar seekBar = (SeekBar) view.findViewById(seekBarIds[i]);
            if (seekBarTypes[i] != SettingsHandler.SettingType.TYPE_COUNT)
                seekBar.setProgress(this.settings.getSetting(seekBarTypes[i]));
        }

        updateLayoutIcon(settings.getMouseLayout());
    }

    /**
     * Builds the view tree once. It wires each button to its listener, wraps the inflated layout
     * in a PopupContentLayout for key and touch handling, and makes the popup focusable so it can
     * receive the back key.
     */
    private void createPopupWindow() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so the root may have no layout params.
        contentLayout = (ViewGroup) inflater.inflate(R.layout.trackpad_settings, null);

        View view = contentLayout.findViewById(R.id.trackpad_settings_command_back);
        view.setOnClickListener(new BackClickListener(this));

        view = contentLayout.findViewById(R.id.trackpad_settings_mouse_button_position);
        view.setOnClickListener(new ShowSecondPageClickListener(this));

        for (int i = 0; i < seekBarIds.length; i += 1) {
            SeekBar seekBar = (SeekBar) contentLayout.findViewById(seekBarIds[i]);
            seekBar.setOnSeekBarChangeListener(seekBarListener);
        }

        for (int i = 0; i < layoutButtonIds.length; i += 1) {
            view = contentLayout.findViewById(layoutButtonIds[i]);
            view.setOnClickListener(layoutClickListener);
        }

        ViewGroup.LayoutParams layoutParams = contentLayout.getLayoutParams();
        int height;

        // Only an explicit WRAP_CONTENT height is kept; anything else, null params included, fills
        // the frame.
        if (layoutParams == null || layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT)
            height = ViewGroup.LayoutParams.MATCH_PARENT;
        else
            height = ViewGroup.LayoutParams.WRAP_CONTENT;

        FrameLayout popupContentLayout = new PopupContentLayout(context);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);

        popupContentLayout.setBackgroundDrawable(new BitmapDrawable());
        popupContentLayout.addView(contentLayout, frameParams);

        popupWindow = new PopupWindow(popupContentLayout,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true);
    }

    /**
     * show calls this without animation, so every opening starts on page one.
     */
    void showFirstPage(boolean hasAnimation) {
        View view = contentLayout.findViewById(R.id.trackpad_settings_command_back);
        // INVISIBLE, unlike GONE, keeps the back button's space in the layout.
        view.setVisibility(View.INVISIBLE);

        view = contentLayout.findViewById(R.id.trackpad_settings_dialog_page_2);
        view.setVisibility(View.GONE);
        if (hasAnimation)
            view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_out_right));

        view = contentLayout.findViewById(R.id.trackpad_settings_dialog_page_1);
        view.setVisibility(View.VISIBLE);

        if (hasAnimation)
            view.startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left));

        currentPage = 0;
    }

    public boolean isShowing() {
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    /**
     * A null view still creates and resets the popup, but does not display it or change
     * anchorView.
     */
    public void show(View view) {
        if (popupWindow == null) {
            createPopupWindow();
        }
        showFirstPage(false);
        loadSettings();

        if (view != null) {
            int[] pos = new int[2];
            view.getLocationOnScreen(pos);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // BOTTOM gravity measures y up from the screen bottom. With a 1920-pixel display and
            // the anchor's top at 1500, y is 420, which puts the popup's bottom at the anchor's
            // top; a negative result becomes 0.
            pos[1] = Math.max(metrics.heightPixels - pos[1], 0);
            popupWindow.showAtLocation(view, Gravity.BOTTOM | Gravity.LEFT, pos[0], pos[1]);
            anchorView = view;
        }
    }

    /**
     * Recomputes the position from the anchor as show does, then adds offset to the distance from
     * the bottom. popupWindow is not null here, because anchorView is set only after the popup
     * exists.
     */
    public void updateOffset(int offset) {
        if (anchorView == null || (!popupWindow.isShowing()))
            return;

        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int[] pos = new int[2];

        anchorView.getLocationOnScreen(pos);
        pos[1] = Math.max(metrics.heightPixels - pos[1], 0);
        pos[1] += offset;
        // -1 keeps the current width and height
        popupWindow.update(pos[0], pos[1], -1, -1);
    }

    public void dismiss() {
        if (popupWindow != null)
            popupWindow.dismiss();
    }

    /**
     * Root of the popup window, wrapping the inflated settings layout.
     */
    private class PopupContentLayout extends FrameLayout {
        public PopupContentLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent keyEvent) {
            if (keyEvent.getKeyCode() != KeyEvent.KEYCODE_BACK)
                return super.dispatchKeyEvent(keyEvent);

            // Without a dispatcher state, the back key gets default handling.
            KeyEvent.DispatcherState keyDispatcherState = getKeyDispatcherState();
            if (keyDispatcherState == null) {
                return super.dispatchKeyEvent(keyEvent);
            }


            // The first down is only tracked and consumed, and the action happens on the matching
            // up. A canceled or untracked up falls through to default handling.
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyEvent.getRepeatCount() == 0) {
                keyDispatcherState = getKeyDispatcherState();
                if (keyDispatcherState != null)
                    keyDispatcherState.startTracking(keyEvent, this);

                return true;
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {
                keyDispatcherState = getKeyDispatcherState();
                if (keyDispatcherState != null &&
                        keyDispatcherState.isTracking(keyEvent) &&
                        !keyEvent.isCanceled()) {
                    if (TrackpadSettingsPopup.this.currentPage == 1)
                        TrackpadSettingsPopup.this.showFirstPage(true);
                    else
                        TrackpadSettingsPopup.this.dismiss();

                    return true;
                }
            }
            return super.dispatchKeyEvent(keyEvent);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();

            // A down outside this frame's bounds, or an ACTION_OUTSIDE event, dismisses the popup.
            if (event.getAction() == MotionEvent.ACTION_DOWN &&
                    (x < 0 || x >= getWidth() || y < 0 || y >= getHeight())) {
                TrackpadSettingsPopup.this.dismiss();
                return true;
            }

            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                TrackpadSettingsPopup.this.dismiss();
                return true;
            }
            return super.onTouchEvent(event);
        }

        @Override
        public void sendAccessibilityEvent(int eventType) {
            // Accessibility events are raised from the inflated content, when it exists, rather
            // than from the wrapper.
            if (contentLayout != null)
                contentLayout.sendAccessibilityEvent(eventType);
            else
                super.sendAccessibilityEvent(eventType);
        }
    }
}
