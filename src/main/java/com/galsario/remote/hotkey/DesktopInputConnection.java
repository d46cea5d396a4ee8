/*
 * Input connection that forwards soft-keyboard input to a remote desktop through JNILib instead of
 * editing a local buffer. Committed text is sent one character at a time, and deletions become
 * repeated delete key presses. The only local state is composingText, which is held back until it
 * is committed, finished or narrowed by setComposingRegion. The text queries answer from
 * composingText alone, so the input method sees only the pending composition.
 */
package com.galsario.remote.hotkey;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

import com.galsario.remote.JNILib;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopInputConnection extends BaseInputConnection {

	private final static Logger LOG = LoggerFactory.getLogger("ST-Main");

	/**
	 * Hook that lets a caller take over input: interceptChar returning true stops a single
	 * committed character from being sent; the result of interceptKey is ignored.
	 */
	public interface KeyInterceptor {
		boolean interceptChar(char c);

		boolean interceptKey(int code, int action);
	}

	private KeyInterceptor listener;
	/**
	 * Pending composition not yet sent to the native side; null when nothing is being composed.
	 */
	protected CharSequence composingText = null;

	public DesktopInputConnection(View targetView, boolean fullEditor) {
		super(targetView, fullEditor);
	}

	public void setListener(KeyInterceptor listener) {
		this.listener = listener;
	}

	@Override
	public boolean commitText(CharSequence text, int newCursorPosition) {
		final boolean handled;

		LOG.trace("DesktopInputConnection::commitText text:<" + text + "> newCursorPosition:" + newCursorPosition);

		// A commit replaces any composition, so the pending text is dropped rather than sent.
		composingText = null;

		// Only one-character commits are offered to the listener. Longer text, or a character the
		// listener declines, goes out through doSendString, and the call reports handled either
		// way.
		if (text != null && text.length() == 1 && this.listener != null && this.listener.interceptChar(text.charAt(0))) {
			handled = true;
		} else {
			doSendString(text);
			handled = true;
		}

		return handled;
	}

	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		final boolean handled;

		LOG.trace("DesktopInputConnection::deleteSurroundingText left:" + leftLength + " right:" + rightLength);

		// Example: (2, 1) sends DEL down/up twice, then FORWARD_DEL down/up once; passing false
		// keeps these presses from reaching interceptKey.
		for (int i = 0; i < leftLength; ++i) {
			doSendKey(KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_DOWN, false);
			doSendKey(KeyEvent.KEYCODE_DEL, KeyEvent.ACTION_UP, false);
		}

		for (int i = 0; i < rightLength; ++i) {
			doSendKey(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.ACTION_DOWN, false);
			doSendKey(KeyEvent.KEYCODE_FORWARD_DEL, KeyEvent.ACTION_UP, false);
		}

		handled = true;

		return handled;
	}

	@Override
	public boolean finishComposingText() {
		final boolean handled;

		LOG.trace("DesktopInputConnection::finishComposingText");

		if (composingText != null) {
			doSendString(composingText);
			composingText = null;
		}

		handled = true;

		return handled;
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request, int flags) {
		final ExtractedText extractedText;
		final CharSequence text;

		// The selection is placed at the end of the composing text, e.g. composingText 'abc' gives
		// selectionStart = selectionEnd = 3.
		text = TextUtils.isEmpty(composingText) ? "" : composingText;
		extractedText = new ExtractedText();
		extractedText.text = text;
		extractedText.selectionStart = extractedText.text.length();
		extractedText.selectionEnd = extractedText.text.length();

		return extractedText;
	}

	@Override
	public CharSequence getTextBeforeCursor(int n, int flags) {
		final CharSequence text;

		if (composingText != null) {
			final int len = composingText.length();
			// Returns the last n composing characters, e.g. 'hello' with n 2 gives 'lo'.
			if (n >= len) {
				text = composingText;
			} else {
				text = composingText.subSequence(len - n, len);
			}
		} else {
			text = null;
		}

		// When there is nothing to return, a single space is reported instead of empty text.
		return TextUtils.isEmpty(text) ? " " : text;
	}

	@Override
	public CharSequence getTextAfterCursor(int n, int flags) {
		return " ";
	}

	@Override
	public boolean setComposingRegion(int start, int end) {
		final boolean handled;

		LOG.trace("DesktopInputConnection::setComposingRegion start:" + start + " end:" + end);

		// Without a composition the region request is ignored.
		if (composingText != null) {
			final int tmp;

			// The bounds are ordered and clamped to the composing length. Example: 'hello' with
			// (4, 9) becomes region 4..5, so 'o' stays composing and 'hell' is sent.
			if (start > end) {
				tmp = start;
				start = end;
				end = tmp;
			}

			final int len = composingText.length();
			if (start > len) {
				start = len;
			}
			if (end > len) {
				end = len;
			}

			final CharSequence sequence = composingText.subSequence(start, end);
			final CharSequence sequence1 = composingText.subSequence(0, start);
			final CharSequence sequence2 = composingText.subSequence(end, composingText.length());

			// text outside the region is sent, the region becomes the new composing text
			doSendString(TextUtils.concat(sequence1, sequence2));
			composingText = sequence;
		}

		handled = true;

		return handled;
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		final boolean handled;

		LOG.trace("DesktopInputConnection::setComposingText text:<" + text + "> newCursorPosition:" + newCursorPosition);

		composingText = text;
		handled = true;

		return handled;
	}

	protected void doSendString(CharSequence text) {
		LOG.trace("DesktopInputConnection::doSendString text:<" + text + ">");

		if (!TextUtils.isEmpty(text)) {
            // each character is sent as its own keyboard event
            for (int i = 0; i < text.length(); ++i) {
                JNILib.nativeSendKeyboardEvent(64, text.charAt(i), -1);
            }
		}
	}

	protected void doSendKey(int keyCode, int action, boolean isFullEditor) {
		LOG.trace("DesktopInputConnection::doSendKey code:" + keyCode + " action:" + action);

		// ACTION_DOWN (0) and ACTION_UP (1) reach the native side as 1 and 2.
		JNILib.nativeSendKeyboardEvent(action + 1, keyCode, -1);

		if (this.listener != null && isFullEditor) {
			this.listener.interceptKey(keyCode, action);
		}
	}
}
