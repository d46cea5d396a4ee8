/*
 * After every edit of the watched EditText, runs isValid on the text. onValidChanged is called
 * only when the result differs from the previous one.
 */
package com.galsario.remote.state;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Watches an EditText and reports when its text turns valid or invalid. The first change always
 * reports.
 */
public abstract class TextValidator<T> implements TextWatcher {

    /**
     * Stays null until the first edit, so that edit reports its result whether it is valid or not.
     */
    private Boolean valid = null;

    public TextValidator(EditText editText) {
        editText.addTextChangedListener(this);
    }

    protected abstract boolean isValid(T value);

    protected abstract void onValidChanged(boolean valid);

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void afterTextChanged(Editable s) {
        boolean nowValid = isValid((T) s.toString());
        if (valid == null || valid != nowValid) {
            valid = nowValid;
            onValidChanged(nowValid);
        }
    }
}
