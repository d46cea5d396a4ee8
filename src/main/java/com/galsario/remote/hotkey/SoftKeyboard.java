/*
 * Connects the Android soft keyboard and the hotkey panel to the remote side. `onKey` forwards key
 * events as native keyboard events, and `interceptChar` turns committed letters, spaces and Enter
 * into key events through a virtual key map. `interceptKey` releases latched panel modifiers after
 * a key up, so a latched modifier applies to one key. `createInputConnection` sets the input type
 * from the current `keyboardType` and the prediction preference, and returns a connection that
 * reports back to this object and draws composing text in an overlay.
 */
package com.galsario.remote.hotkey;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;

import com.galsario.remote.JNILib;
import com.galsario.remote.utils.AppConfig;

import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.zoom.ZoomController;

public class SoftKeyboard implements View.OnKeyListener, DesktopInputConnection.KeyInterceptor {

    private static final Logger logger = LoggerFactory.getLogger("ST-View");
    /**
     * Static and shared by every instance; consulted only through `containsKey`.
     */
    private static HashMap<Integer, Integer> ignoredKeys = new IgnoredKeyMap();

    private Context context;
    private View rootView;
    private HotkeyPanel panel;
    private DesktopInputComposingTextView composingView;

    /**
     * Virtual-keyboard map that turns single characters into down and up `KeyEvent`s for
     * `interceptChar`.
     */
    private KeyCharacterMap charMap = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);

    private boolean macLayout = false;
    /**
     * A change here is followed by `restartInput`, so `createInputConnection` sees the new type.
     */
    private KeyboardType keyboardType = KeyboardType.KEYBOARD_TYPE_NORMAL;
    
    public enum InputMode {
        MODE_BOTH,
        MODE_KEYBOARD,
        MODE_HOTKEY;
    }
    
    public enum KeyboardType {
        KEYBOARD_TYPE_NORMAL,
        KEYBOARD_TYPE_URL,
        KEYBOARD_TYPE_PASSWORD,
        KEYBOARD_TYPE_NUMBER;
    }

    private class ImeHint {
        public String keyword;
        public int inputTypeFlag;
        public ImeHint(String keyword, int inputTypeFlag) {
            this.keyword = keyword;
            this.inputTypeFlag = inputTypeFlag;
        }
    }
    
    // Input type flags that turn off prediction, by default IME id
    ImeHint[] imeHints = {
            new ImeHint("nuance", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
            new ImeHint("axt9", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
            new ImeHint(".SamsungKeypad", InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD),
            new ImeHint("TouchPalIME", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
            new ImeHint("asus", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
            new ImeHint("swiftkey", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
            new ImeHint(".", InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS)
    };

    public SoftKeyboard(Context context, View rootView, int servicePlatform, Handler handler) {
        this.context = context;
        this.rootView = rootView;
        // The panel anchors its popups on the same root view; that view must be a `RelativeLayout`
        // for the overlay added below.
        this.panel = new HotkeyPanel(this.context, this.rootView, servicePlatform, handler);
        // 3: Mac server
        this.macLayout = (servicePlatform == 3);

        // Overlay view for composing text
        composingView = new DesktopInputComposingTextView(context);
        ((RelativeLayout) this.rootView).addView(composingView, DesktopInputComposingTextView.getDefaultLayoutParams());
    }
    
    /**
     * Defaults to prediction on, matching the default shown in the settings list.
     */
    private boolean isPredictionDisabled() {
        return ! AppConfig.getPreferences(context).getBoolean("SP_KEY_IME_PREDICTION", true);
    }

    /**
     * Registers the overlay with the pointer state singleton; `detach` must undo this.
     */
    public void attachZoomControl(ZoomController zoomCtrl) {
        PointerState.getInstance().addObserver(composingView);
        composingView.setZoomControl(zoomCtrl);
    }
    
    /**
     * True only while the panel is up and at least one modifier is latched.
     */
    public boolean isHotkeyActive() {
        return panel.isShowing() && panel.isModifierPressed();
    }

    public void detach() {
        PointerState.getInstance().deleteObserver(composingView);
    }
    
    /**
     * If the panel is showing, hides both it and the input method. Otherwise resets to the normal
     * type, restarting input only if the type changed, and shows both.
     */
    public void toggleKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (panel.isShowing()) {
            imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            panel.dismiss();
            return;
        }
        if (keyboardType != KeyboardType.KEYBOARD_TYPE_NORMAL) {
            keyboardType = KeyboardType.KEYBOARD_TYPE_NORMAL;
            imm.restartInput(rootView);
        }
        imm.showSoftInput(rootView, 0);
        panel.show();
    }
    
    /**
     * OnKeyListener implementation
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        boolean consumed = false;

        // Codes above the platform maximum are swallowed and reported as consumed without being
        // sent.
        if (keyCode > KeyEvent.getMaxKeyCode()) {
            return true;        // not interested in too large key codes
        }
        
        String chars = event.getCharacters();
        // An unknown key code with characters carries a whole string. Each char is sent with
        // action 64; "ab" gives two calls, and an empty string sends nothing and leaves `consumed`
        // false.
        if (keyCode == KeyEvent.KEYCODE_UNKNOWN && chars != null) {
            // Process Unicode characters (action 64)
            if (!TextUtils.isEmpty(chars)) {
                for (int i=0; i<chars.length(); i++) {
                    JNILib.nativeSendKeyboardEvent(64, chars.charAt(i), -1);
                    consumed = true;
                }
            }
        } else if (ignoredKeys.containsKey(keyCode)) {
            // Ignored keys are not sent
        } else {
            // ASCII patterns
            int scancode = event.getScanCode();
            // `getAction()+1` maps down (0) to 1 and up (1) to 2, the same codes the dispatcher
            // uses; a missing scan code is sent as -1.
            JNILib.nativeSendKeyboardEvent(event.getAction()+1, keyCode, (scancode > 0)? scancode : -1);
            consumed = true;
        }
        
        // Runs for every event, ignored keys included, so any key up can release latched
        // modifiers.
        interceptKey(event.getKeyCode(), event.getAction());
        
        return consumed;
    }
    
    public void onViewSizeChanged(int w, int h) {
        composingView.setViewSize(w, h);
        // To notify the latest pointer info at the very beginning
        PointerState.getInstance().notifyPosition();
    }
    
    /**
     * Returns true only when the panel was showing and has now been dismissed.
     */
    public boolean dismissKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
        
        // Make sure we clear modifiers if they are pressed
        if (panel.isShowing()) {
            panel.dismiss();
            return true;
        }
        return false;
    }
    
    /**
     * The keyboard modes show the input method, restarting it only if the type changed; the hotkey
     * modes show the panel unless it is already up.
     */
    public void showKeyboard(KeyboardType kbdType, InputMode inputMode) {
        if (InputMode.MODE_BOTH == inputMode || InputMode.MODE_KEYBOARD == inputMode) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (keyboardType != kbdType) {
                keyboardType = kbdType;
                imm.restartInput(rootView);            
            }
            imm.showSoftInput(rootView, 0);
        }
        if ((InputMode.MODE_BOTH == inputMode || InputMode.MODE_HOTKEY == inputMode) && !panel.isShowing()) {
            panel.show();
        }
    }

    @Override
    public boolean interceptKey(int keyCode, int action) {
        // Returns true when modifiers were released, false otherwise, and a key down never
        // releases. Example: Ctrl latched, then a hardware C press; its up event clears Ctrl.
        if (isHotkeyActive() && action == KeyEvent.ACTION_UP) {
            // Only ACTION_UP releases the modifiers
            
            // Keep CMD held on space key up when using Mac client layout
            if (keyCode == KeyEvent.KEYCODE_SPACE && macLayout && panel.isCmdPressed()) {
                return false;
            }
            
            panel.releaseModifiers();
            return true;
        }
        
        return false;
    }

    @Override
    public boolean interceptChar(char character) {
        // Lowercased first so 'C' matches the letter range as 'c'.
        character = Character.toLowerCase(character);
        // Handle hotkey modifiers
        if (isHotkeyActive() && (('a' <= character && character <= 'z') || character == ' ')) {
            char[] chars = {character};
            KeyEvent[] events = charMap.getEvents(chars);
            if (events == null)
                return true;

            for (int i=0; i<events.length; i++) {
                JNILib.nativeSendKeyboardEvent(events[i].getAction()+1, events[i].getKeyCode(), -1);
                interceptKey(events[i].getKeyCode(), events[i].getAction());
            }            
            return true;
        }
        
        // Send ENTER up/down as normal soft-keyboard.
        if (character == '\n') {
            char[] chars = {character};
            KeyEvent[] events = charMap.getEvents(chars);
            if (events == null)
                return true;

            for (int i=0; i<events.length; i++) {
                JNILib.nativeSendKeyboardEvent(events[i].getAction()+1, events[i].getKeyCode(), -1);
                interceptKey(events[i].getKeyCode(), events[i].getAction());
            }
            
            return true;
        }
        return false;
    }
    
    /**
     * Only when prediction is disabled. The default input method id is matched against `imeHints`
     * in order and the first keyword found wins, so the "." entry catches any id not matched
     * earlier. Its flag is ORed into the text input type.
     */
    private void applyImeFlags(EditorInfo attr) {
        if (! isPredictionDisabled())
            return;
        String currentId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        for (int i=0; i<imeHints.length; i++) {
            if (currentId.indexOf(imeHints[i].keyword) != -1) {
                attr.inputType |= imeHints[i].inputTypeFlag;
                break;
            }
        }
    }
    
    /**
     * Input type comes from `keyboardType`; prediction flags are only added for the normal type.
     */
    public InputConnection createInputConnection(View view, EditorInfo outAttr) {
        switch (keyboardType) {
            case KEYBOARD_TYPE_URL:
                outAttr.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
                break;
                
            case KEYBOARD_TYPE_PASSWORD:
                outAttr.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
                break;
    
            case KEYBOARD_TYPE_NUMBER:
                outAttr.inputType = InputType.TYPE_CLASS_NUMBER;
                break;
    
            default:
                outAttr.inputType = InputType.TYPE_CLASS_TEXT;
                applyImeFlags(outAttr);
                
                break;
        }
    
        // Plain assignment clears any incoming `imeOptions` before the flags below are ORed in; on
        // older versions the incoming options are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            outAttr.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN;
        }
    
        outAttr.imeOptions |= EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        outAttr.imeOptions |= EditorInfo.IME_ACTION_DONE;
    
        // The connection reports characters and keys back through `setListener(this)` and renders
        // composing text in the overlay view.
        DesktopInputConnectionFull fc = new DesktopInputConnectionFull(view, false);
        fc.setListener(this);
        fc.setComposingView(composingView);
        return fc;
    }
}
