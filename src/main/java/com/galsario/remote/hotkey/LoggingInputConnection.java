/*
 * Debug wrapper around another InputConnection. Each overridden call is forwarded unchanged to the
 * wrapped connection, and its arguments, and for many calls its result, are written to the trace
 * log. Where a result is logged, the call is made first, so the logged value is the real one.
 * setComposingRegion also logs the wrapped connection's editable content before and after the
 * call. Methods not overridden pass through InputConnectionWrapper without logging.
 */
package com.galsario.remote.hotkey;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.CorrectionInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

import com.galsario.remote.utils.InputHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggingInputConnection extends InputConnectionWrapper {
	private static final Logger LOG = LoggerFactory.getLogger("ST-View");

	/**
	 * Typed reference to the wrapped target, used only to read its Editable for logging; the
	 * constructor cast throws ClassCastException for any other InputConnection type.
	 */
	private BaseInputConnection baseConnection;

    public LoggingInputConnection(InputConnection target, boolean mutable) {
		super(target, mutable);
		baseConnection = (BaseInputConnection) target;
	}

	@Override
	public boolean beginBatchEdit() {
		boolean result;
		
		// Logging after the call records whether the wrapped connection accepted the start of the
		// batch.
		result = super.beginBatchEdit();
		LOG.trace("result:{}", result);
		
		return result;
	}

	@Override
	public boolean clearMetaKeyStates(int states) {
		LOG.trace("states:{}", states);
		return super.clearMetaKeyStates(states);
	}

	@Override
	public boolean commitCompletion(CompletionInfo text) {
		LOG.trace("text:{}", text);
		return super.commitCompletion(text);
	}

	@Override
	public boolean commitCorrection(CorrectionInfo correctionInfo) {
		LOG.trace("correctionInfo:{}", correctionInfo);
		return super.commitCorrection(correctionInfo);
	}

	@Override
	public boolean commitText(CharSequence cs, int newCursorPosition) {
		boolean result;
		
		result = super.commitText(cs, newCursorPosition);
		// Text, cursor position and result are logged together once the commit has run.
		LOG.trace("text:{}, position:{}, return:{}", cs, newCursorPosition, result);
		
		return result;
	}

	@Override
	public boolean deleteSurroundingText(int leftLength, int rightLength) {
		LOG.trace("leftLength:{}, rightLength:{}", leftLength, rightLength);
		return super.deleteSurroundingText(leftLength, rightLength);
	}

	@Override
	public boolean endBatchEdit() {
		boolean result;
		
		result = super.endBatchEdit();
		LOG.trace("result:{}", result);
		
		return result;
	}

	@Override
	public boolean finishComposingText() {
		boolean result;
		
		result = super.finishComposingText();
		LOG.trace("result:{}", result);
		
		return result;
	}

	@Override
	public int getCursorCapsMode(int reqModes) {
		// The requested and returned caps modes are logged side by side.
		int mode = super.getCursorCapsMode(reqModes);
		
		LOG.trace("reqmodes:{}, mode:{}", reqModes, mode);
		
		return mode;
	}

	@Override
	public ExtractedText getExtractedText(ExtractedTextRequest request,
			int flags) {
		LOG.trace("flags:{}", flags);
		
		ExtractedText text = super.getExtractedText(request, flags);
		// The wrapped connection may return null, in which case only the flags are logged.
		if (text != null)
			LOG.trace("text:{}, start:{}, end:{}", text.text, text.selectionStart, text.selectionEnd);
		
		return text;
	}

	@Override
	public CharSequence getSelectedText(int flags) {
		CharSequence cs = super.getSelectedText(flags);		
		LOG.trace("flags:{}, cs:{}", flags, cs);
		return cs;
	}

	@Override
	public CharSequence getTextAfterCursor(int n, int flags) {
		CharSequence cs = super.getTextAfterCursor(n, flags);
		LOG.trace("n:{}, flags:{}, cs:{}", n, flags, cs);
		
		return cs;
	}

	@Override
	public CharSequence getTextBeforeCursor(int n, int flags) {
		CharSequence cs = super.getTextBeforeCursor(n, flags);
		
		LOG.trace("n:{}, flags:{}, cs:{}", n, flags, cs);
		
		return cs;
	}

	@Override
	public boolean performContextMenuAction(int id) {
		LOG.trace("id:{}", id);
		return super.performContextMenuAction(id);
	}

	@Override
	public boolean performEditorAction(int editorAction) {
		LOG.trace("editorAction:{}", editorAction);
		return super.performEditorAction(editorAction);
	}

	@Override
	public boolean performPrivateCommand(String action, Bundle data) {
		LOG.trace("action:{}, data:{}", action, data);
		return super.performPrivateCommand(action, data);
	}

	@Override
	public boolean reportFullscreenMode(boolean enabled) {
		LOG.trace("enabled:{}", enabled);
		return super.reportFullscreenMode(enabled);
	}

	@Override
	public boolean requestCursorUpdates(int cursorUpdateMode) {
		// Logs an empty message; the mode value itself is not recorded.
		LOG.trace("");
		return super.requestCursorUpdates(cursorUpdateMode);
	}

	@Override
	public boolean sendKeyEvent(KeyEvent event) {
		// Key code and action are logged both as raw numbers and as names from InputHelper, along
		// with the Unicode character and the characters string.
		LOG.trace("keycode:" + event.getKeyCode() + " (" + InputHelper.keyCodeToString(event.getKeyCode()) + ") action:" + event.getAction() + " (" + InputHelper.keyActionToString(event)
						+ ") unicodeChar:" + event.getUnicodeChar() + " characters:<" + event.getCharacters() + ">");
		return super.sendKeyEvent(event);
	}

	@Override
	public boolean setComposingRegion(int start, int end) {
		boolean result;
		
		LOG.trace("start:{}, end:{}", start, end);
		// Snapshots of the Editable taken around the call show how the region change affected the
		// buffer.
		LOG.trace("before content:{}", baseConnection.getEditable());
		
		result = super.setComposingRegion(start, end);
		
		LOG.trace("after content:{}", baseConnection.getEditable());
		
		return result;
	}

	@Override
	public boolean setComposingText(CharSequence text, int newCursorPosition) {
		LOG.trace("text:{}, newCursorPosition:{}", text, newCursorPosition);
		return super.setComposingText(text, newCursorPosition);
	}

	@Override
	public boolean setSelection(int start, int end) {
		LOG.trace("start:{}, end:{}", start, end);
		return super.setSelection(start, end);
	}
}
