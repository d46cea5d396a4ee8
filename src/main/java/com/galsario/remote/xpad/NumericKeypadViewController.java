/*
 * Inflates a numeric keypad layout and makes this controller the click listener of every text view
 * in it. Each click becomes a series of native keyboard calls through JNILib, or toggles which key
 * set is shown. createView sets the layout fields, so it must run before any click or toggle.
 */
package com.galsario.remote.xpad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsario.remote.JNILib;
import com.galsario.remote.xpad.profile.dao.NumericKeypadInfo;

import jp.co.soliton.securedesktop.client.R;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NumericKeypadViewController extends BaseWidget<View, NumericKeypadInfo> implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger("ST-Xpad");

    /**
     * Two alternative key sets under the root; the view switch button flips their visibility.
     */
    private LinearLayout numberLockLayout;
    private LinearLayout noNumberLockLayout;
    private LinearLayout rootLayout;

    @Override
    protected void onDetached() {

    }

    @Override
    protected void onAttached() {
    }

    /**
     * Each layout is flipped independently of the other. They alternate only if exactly one of
     * them starts visible.
     */
    private void toggleNumberLocks() {
        if (numberLockLayout.getVisibility() == View.VISIBLE) {
            numberLockLayout.setVisibility(View.GONE);
        } else {
            numberLockLayout.setVisibility(View.VISIBLE);
        }

        if (noNumberLockLayout.getVisibility() == View.VISIBLE) {
            noNumberLockLayout.setVisibility(View.GONE);
        } else {
            noNumberLockLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // scanCode holds an Android KeyEvent key code. 0 (KEYCODE_UNKNOWN) means nothing is sent,
        // as for the switch button or any unlisted id.
        int scanCode = 0;
        int presses = 1;
        switch (v.getId()) {
            case R.id.button_0: scanCode = KeyEvent.KEYCODE_NUMPAD_0; break;
            case R.id.button_1: scanCode = KeyEvent.KEYCODE_NUMPAD_1; break;
            case R.id.button_2: scanCode = KeyEvent.KEYCODE_NUMPAD_2; break;
            case R.id.button_3: scanCode = KeyEvent.KEYCODE_NUMPAD_3; break;
            case R.id.button_4: scanCode = KeyEvent.KEYCODE_NUMPAD_4; break;
            case R.id.button_5: scanCode = KeyEvent.KEYCODE_NUMPAD_5; break;
            case R.id.button_6: scanCode = KeyEvent.KEYCODE_NUMPAD_6; break;
            case R.id.button_7: scanCode = KeyEvent.KEYCODE_NUMPAD_7; break;
            case R.id.button_8: scanCode = KeyEvent.KEYCODE_NUMPAD_8; break;
            case R.id.button_9: scanCode = KeyEvent.KEYCODE_NUMPAD_9; break;
            case R.id.button_pan_left: scanCode = KeyEvent.KEYCODE_DPAD_LEFT; break;
            case R.id.button_pan_down: scanCode = KeyEvent.KEYCODE_DPAD_DOWN; break;
            case R.id.button_pan_right: scanCode = KeyEvent.KEYCODE_DPAD_RIGHT; break;
            case R.id.button_pan_up: scanCode = KeyEvent.KEYCODE_DPAD_UP; break;

            // Only toggles the layouts; scanCode stays 0, so no key is sent.
            case R.id.view_switch_btn: toggleNumberLocks(); break;

            case R.id.button_home: scanCode = KeyEvent.KEYCODE_MOVE_HOME; break;
            case R.id.button_end: scanCode = KeyEvent.KEYCODE_MOVE_END; break;
            case R.id.button_page_up: scanCode = KeyEvent.KEYCODE_PAGE_UP; break;
            case R.id.button_page_down: scanCode = KeyEvent.KEYCODE_PAGE_DOWN; break;
            case R.id.button_insert: scanCode = KeyEvent.KEYCODE_INSERT; break;
            case R.id.button_delete: scanCode = KeyEvent.KEYCODE_FORWARD_DEL; break;
            case R.id.button_backspace: scanCode = KeyEvent.KEYCODE_DEL; break;
            case R.id.button_add: scanCode = KeyEvent.KEYCODE_NUMPAD_ADD; break;
            case R.id.button_reduce: scanCode = KeyEvent.KEYCODE_NUMPAD_SUBTRACT; break;
            case R.id.button_multipli: scanCode = KeyEvent.KEYCODE_NUMPAD_MULTIPLY; break;
            case R.id.button_slash: scanCode = KeyEvent.KEYCODE_NUMPAD_DIVIDE; break;
            case R.id.button_point: scanCode = KeyEvent.KEYCODE_NUMPAD_DOT; break;
            case R.id.button_enter: scanCode = KeyEvent.KEYCODE_NUMPAD_ENTER; break;
            // The "000" key sends numpad 0 three times.
            case R.id.button_000:
                scanCode = KeyEvent.KEYCODE_NUMPAD_0;
                presses = 3;
                break;
            case R.id.button_tab:
                scanCode = KeyEvent.KEYCODE_TAB;
                break;
        }
        if (scanCode != 0) {
            sendKeyPresses(scanCode, presses);
        }
    }

    /**
     * Walks the tree recursively. Any TextView, which includes Button, gets this listener, and
     * other ViewGroups are descended. Views that are neither are skipped.
     */
    private void bindClickListeners(ViewGroup parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (child instanceof TextView) {
                child.setOnClickListener(this);
            } else if (child instanceof  ViewGroup) {
                bindClickListeners((ViewGroup) child);
            }
        }
    }

    @Override
    public View createView(final NumericKeypadInfo info) {
        Context context = getHost().getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent; the caller attaches the returned view.
        View numericView = inflater.inflate(R.layout.xpad_numeric_keypad_layout, null);

        rootLayout = (LinearLayout) numericView.findViewById(R.id.numeric_keypad_root);
        Drawable backgroundUp = loadDrawable(info.getBackgroundUp());
        rootLayout.setBackgroundDrawable(backgroundUp);

        numberLockLayout = (LinearLayout) numericView.findViewById(R.id.number_lock);
        noNumberLockLayout = (LinearLayout) numericView.findViewById(R.id.no_number_lock);

        // Binding starts at numeric_keypad_root, so only views under that root respond to clicks.
        bindClickListeners(rootLayout);

        return numericView;
    }

    /**
     * Each press makes two native calls, with first argument 1 and then 2. A presses value of 3
     * makes six calls.
     */
    private void sendKeyPresses(int scanCode, int presses) {
        for (int i = 0; i < presses; i++) {
            JNILib.nativeSendKeyboardEvent(1, scanCode, -1);
            JNILib.nativeSendKeyboardEvent(2, scanCode, -1);
        }
    }

    @Override
    protected void onDestroy() {

    }

}
