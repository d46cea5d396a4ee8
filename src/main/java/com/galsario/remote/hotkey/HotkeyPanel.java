/*
 * Shows the hotkey bar as a full-width popup at the top of the anchor view and keeps its buttons
 * in step with the dispatcher. The constructor inflates a layout chosen by platform, fills the
 * shared `KeyState` while attaching the touch listener to each `HotkeyImage`, and registers as the
 * dispatcher's observer. `update` turns each `HotkeyEvent` into a button highlight or a bar
 * container's visibility, and also handles release of the keyboard and settings buttons. The inner
 * `KeyboardSettings` owns a second popup with two preference switches, built on first use.
 */
package com.galsario.remote.hotkey;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galsario.remote.bean.SettingItem;
import com.galsario.remote.preference.PreferenceListView;
import com.galsario.remote.utils.AppConfig;
import com.galsario.remote.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HotkeyPanel implements Observer {
    final static Logger logger = LoggerFactory.getLogger("ST-Main");

    /**
     * These fields are package-private because `HotkeyTouchListener` and
     * `PreferenceChangeListener` read them directly.
     */
    Context context;
    View anchorView;
    Handler handler;
    HotkeyDispatcher dispatcher;
    KeyState keyState;
    
    private PopupWindow popupWindow;
    private View panelView;
    /**
     * Built during field initialisation, before the constructor body runs; it only stores the
     * panel reference.
     */
    private View.OnTouchListener touchListener = new HotkeyTouchListener(this);
    private KeyboardSettings settings;
    
    /**
     * Created once in the panel constructor; its popup is built on the first `toggle` and then
     * reused.
     */
    class KeyboardSettings {
        // Enclosing panel, reachable from the preference listener
        final HotkeyPanel outer = HotkeyPanel.this;

        private PreferenceListView prefList;

        /**
         * Evaluated when `KeyboardSettings` is constructed, which the panel constructor does after
         * `context` is assigned.
         */
        private final int popupWidth = DisplayUtils.dpToPx(context, 320);
        
        private PopupWindow popup = null;
        
        public KeyboardSettings() {
            migratePreferences();
        }

        private void showPopup() {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.session_kbd_settings, null);

            // Focusable popup; a background drawable is set because `PopupWindow` on older
            // platform versions only reacts to outside touches and back when it has one.
            popup = new PopupWindow(layout, popupWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popup.setBackgroundDrawable(new BitmapDrawable());
            // Keeps this popup from requiring the input method, so it can sit above a visible soft
            // keyboard.
            popup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
            loadPreferenceList();
        }
        
        /**
         * No-op until the first `toggle` has built the popup.
         */
        private void dismissPopup() {
            if (popup == null)
                return;
            if (popup.isShowing()) {
                popup.dismiss();
            }
        }
        
        /**
         * One-time conversion of the old negative flag to the positive key. Example: old value
         * true and no new key stores `SP_KEY_IME_PREDICTION` = false; an existing new value is
         * kept. The old key is removed, so later runs return early.
         */
        private void migratePreferences() {
            SharedPreferences preferences = AppConfig.getPreferences(context);
            if (! preferences.contains("SP_KEY_DISABLE_IME_PREDICTION"))
                return;
            boolean orgFlag = preferences.getBoolean("SP_KEY_DISABLE_IME_PREDICTION", false);
            logger.debug("KbdSettings::updatePreferencesKey: orgFlag=" + orgFlag);
            boolean withPrediction = preferences.getBoolean("SP_KEY_IME_PREDICTION", !orgFlag);
            preferences.edit().putBoolean("SP_KEY_IME_PREDICTION", withPrediction).commit();
            preferences.edit().remove("SP_KEY_DISABLE_IME_PREDICTION").commit();
        }

        /**
         * Rebuilt on every show so the switches reflect stored values; the defaults, false for
         * auto popup and true for prediction, match the default `SoftKeyboard` uses.
         */
        private void loadPreferenceList() {
            SharedPreferences prefs = AppConfig.getPreferences(context);
            prefList = (PreferenceListView) popup.getContentView().findViewById(R.id.pref_list);
            PreferenceChangeListener listener = new PreferenceChangeListener(this);

            List<SettingItem> items = new ArrayList<SettingItem>();
            items.add(new SettingItem("SP_KEY_AUTO_POPUP_KEYBOARD",
                    R.string.settings_auto_popup_keyboard, 0, prefs.getBoolean("SP_KEY_AUTO_POPUP_KEYBOARD",
                            false)));
            items.add(new SettingItem("SP_KEY_IME_PREDICTION",
                    R.string.settings_ime_prediction, 0, prefs.getBoolean(
                            "SP_KEY_IME_PREDICTION", true)));
            prefList.setListItemRes(R.layout.settings_general_list_nosummary_item);
            prefList.setItems(items, listener);
        }
        
        /**
         * Builds the popup on first call, then alternates show and dismiss. The x offset centres
         * it under the button: popup 640 px and button 80 px give 280, so the popup starts 280 px
         * left of the button. The y position is the button height plus 5 px.
         */
        public void toggle(View button) {
            if (popup == null)
                showPopup();
            
            if (!popup.isShowing()) {
                loadPreferenceList();
                int location[] = new int[2];
                button.getLocationOnScreen(location);
                int xoffset = (popupWidth - button.getWidth()) / 2;
                popup.showAtLocation(anchorView, Gravity.LEFT|Gravity.TOP, location[0]-xoffset, button.getHeight() + 5);
            } else {
                popup.dismiss();
            }
        }
    }
    
    public HotkeyPanel(Context context, View anchor, int servicePlatform, Handler handler) {
        this.context = context;
        this.handler = handler;

        int layoutResId;
        // 3: Mac server
        if (servicePlatform == 3) {
            layoutResId = R.layout.hotkey_panel_mac;
        } else {
            layoutResId = R.layout.hotkey_panel;            
        }
        // The cast needs `context` to be an `Activity`.
        this.panelView = ((Activity)context).getLayoutInflater().inflate(layoutResId, null);
        
        // Must exist before `initViews`, which fills it with key codes and unpressed states.
        keyState = new KeyState(servicePlatform);
        dispatcher = new HotkeyDispatcher();
        // From here on, every dispatcher notification arrives in `update`.
        dispatcher.registerObserver(this);
        this.anchorView = anchor;
        settings = new KeyboardSettings();
        initViews();
    }

    private void initViews() {
        attachTouchListeners(panelView);
    }

    public void releaseModifiers() {
        dispatcher.releaseModifiers(keyState);
    }
    
    /**
     * Each show resets to the common bar with the others hidden; the direction bar is null-checked
     * because one of the two layouts may not contain it.
     */
    public void show() {
        // Set the initial visibility
        panelView.findViewById(R.id.hotkeybar_common).setVisibility(View.VISIBLE);
        panelView.findViewById(R.id.hotkeybar_combo).setVisibility(View.GONE);
        panelView.findViewById(R.id.hotkeybar_function).setVisibility(View.GONE);
        View directionView = panelView.findViewById(R.id.hotkeybar_direction);
        if (directionView != null) {
            directionView.setVisibility(View.GONE);
        }
        
        // A new window is made on every show; `isShowing` relies on this field being non-null only
        // between `show` and `dismiss`.
        popupWindow = new PopupWindow(panelView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.showAtLocation(anchorView, Gravity.LEFT|Gravity.TOP, 0, 0);
    }
    
    @Override
    public void update(Observable observable, Object data) {
        // Null data is ignored; the dispatcher always passes a `HotkeyEvent`.
        if (data == null)
            return;
        
        HotkeyDispatcher.HotkeyEvent ev = (HotkeyDispatcher.HotkeyEvent) data;
        int viewId = ev.keyCode;
        boolean pressed = ev.pressed;
        View view = (View) panelView.findViewById(viewId);
        // Hotkey buttons get their pressed look; any other id, such as a bar container, is shown
        // for true and hidden for false.
        if (view instanceof HotkeyImage) {
            // Hotkey bar buttons
            view.setPressed(pressed);
        } else {
            // Other UI buttons
            view.setVisibility(pressed? View.VISIBLE : View.GONE);
        }
        
        // Process unique functionalities of upper views
        if (viewId == R.id.key_keyboard && ! ev.pressed) {
            // Releasing the keyboard button hides the input method and closes the panel. The
            // dispatcher has already released modifiers, so the release inside `dismiss` finds
            // nothing latched.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(anchorView.getWindowToken(), 0);
            dismiss();
       } else if (R.id.key_settings == viewId && ! ev.pressed) {
           settings.toggle(view);
        }
    }
    
    /**
     * Releases latched modifiers before closing so no key stays down on the remote side, then also
     * closes the settings popup.
     */
    public void dismiss() {
        if (popupWindow != null) {
            this.releaseModifiers();
            popupWindow.dismiss();
            popupWindow = null;
        }
        
        settings.dismissPopup();
    }
    
    public boolean isCmdPressed() {
        return keyState.isPressed(R.id.key_cmd);
    }
    
    /**
     * True if any of the four latching modifiers is currently latched.
     */
    public boolean isModifierPressed() {
        return keyState.isPressed(R.id.key_shift)
                || keyState.isPressed(R.id.key_ctrl)
                || keyState.isPressed(R.id.key_cmd)
                || keyState.isPressed(R.id.key_alt_or_opt);
    }
    
    public boolean isShowing() {
        return popupWindow != null;
    }

    /**
     * Recursive walk over the panel views. Each `HotkeyImage` gets its key codes and an unpressed
     * entry in `KeyState`, plus the listener. Other `ImageView`s get the listener only, which
     * passes their touches through. An exception is caught inside the call for that view, so
     * sibling views are still processed.
     */
    private void attachTouchListeners(View v) {
        try {
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    attachTouchListeners(((ViewGroup) v).getChildAt(i));
                }
            } else if (v instanceof HotkeyImage) {
                int id = v.getId();
                keyState.setKeyCodes(id, ((HotkeyImage)v).getKeyCode());
                keyState.setPressed(id, false);
                v.setOnTouchListener(touchListener);
            } else if (v instanceof ImageView) {
                // Connection bar
                v.setOnTouchListener(touchListener);
            }
        } catch (Exception ignore) {
        }
    }
}
