/*
 * Extends DesktopInputConnection by mirroring the composition in an optional TextView and by
 * handling key events. Backspace during a composition edits composingText locally instead of
 * reaching the remote side. Its matching key-up is then swallowed through a per-key suppression
 * bit. Each method that changes or ends the composition updates or clears the view before
 * delegating to the parent.
 */
package com.galsario.remote.hotkey;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.BitSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopInputConnectionFull extends DesktopInputConnection {

    private final static Logger LOG = LoggerFactory.getLogger("ST-Main");

    private TextView composingView;
    /**
     * One bit per key code, set when a key-down is consumed locally so that the following key-up
     * can be dropped as well.
     */
    private BitSet suppressedKeys = new BitSet(256);
    
    public DesktopInputConnectionFull(View targetView, boolean fullEditor) {
        super(targetView, fullEditor);
    }
    
    private void suppressKey(int keyCode) {
    	suppressedKeys.set(keyCode);
    }

    public void setComposingView(TextView composingView) {
        this.composingView = composingView;
    }

    @Override
    public boolean commitText(CharSequence text, int newCursorPosition) {
        LOG.trace("DesktopInputConnectionFull::commitText text:<" + text + "> newCursorPosition:" + newCursorPosition);

        if (this.composingView != null) {
            this.composingView.setText("");
        }

        return super.commitText(text, newCursorPosition);
    }

    @Override
    public boolean finishComposingText() {
        LOG.trace("DesktopInputConnectionFull::finishComposingText");

        if (this.composingView != null) {
            this.composingView.setText("");
        }

        return super.finishComposingText();
    }

    @Override
    public boolean sendKeyEvent(KeyEvent keyEvent) {
        final int KEYCODE_COMPOSING_BACK = KeyEvent.KEYCODE_DEL;
        final int code = keyEvent.getKeyCode();
        final int action = keyEvent.getAction();

        switch (code) {
            // Unknown key codes are rejected rather than sent.
            case KeyEvent.KEYCODE_UNKNOWN:
                return false;
            case KEYCODE_COMPOSING_BACK:
                // On key-up, DEL is swallowed only if its key-down trimmed the composition;
                // otherwise it falls through and is sent.
                if (action == KeyEvent.ACTION_UP) {
                	if (consumeSuppressedKey(KeyEvent.KEYCODE_DEL)) {
                		return true;
                	}
                } else if (!TextUtils.isEmpty(composingText)) {
                    composingText = composingText.subSequence(0, composingText.length() - 1);
                    if (this.composingView != null) {
                        this.composingView.setText(composingText);
                    }
                    suppressKey(KeyEvent.KEYCODE_DEL);
                    return true;
                }
                break;
            default:
                break;
        }

        // All other keys go to the native side with isFullEditor true, so the listener also sees
        // them.
        doSendKey(code, action, true);

        return true;
    }

    @Override
    public boolean setComposingRegion(int start, int end) {
        LOG.trace("DesktopInputConnectionFull::setComposingRegion start:" + start + " end:" + end);

        // The view shows the composition as it was before the parent narrows it.
        if (composingText != null && this.composingView != null) {
            this.composingView.setText(composingText);
        }
        return super.setComposingRegion(start, end);
    }

    @Override
    public boolean setComposingText(CharSequence text, int newCursorPosition) {
        LOG.trace("DesktopInputConnectionFull::setComposingText text:<" + text + "> newCursorPosition:" + newCursorPosition);

        if (this.composingView != null) {
            this.composingView.setText(text);
        }
        return super.setComposingText(text, newCursorPosition);
    }
        
    /**
     * Reads and clears the bit, so each suppression absorbs exactly one key-up.
     */
    private boolean consumeSuppressedKey(int key) {
    	final boolean suppressed;
    	
    	suppressed = suppressedKeys.get(key);
    	suppressedKeys.clear(key);

    	return suppressed;
    }

}
