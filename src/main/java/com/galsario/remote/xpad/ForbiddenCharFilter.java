/*
 * Rejects a whole edit when the inserted text contains any entry of GamepadUtil.FORBIDDEN_CHARS.
 */
package com.galsario.remote.xpad;

import android.text.InputFilter;
import android.text.Spanned;

final class ForbiddenCharFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart,
            int dend) {
        for (int i = 0, sz = GamepadUtil.FORBIDDEN_CHARS.length; i < sz; i++) {
            // The whole source is checked, not just start to end; returning null keeps the edit as
            // typed.
            if (source.toString().indexOf(GamepadUtil.FORBIDDEN_CHARS[i]) >= 0) {
                return "";
            }
        }
        return null;
    }
}
