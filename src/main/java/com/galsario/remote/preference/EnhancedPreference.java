/*
 * Makes a preference read and write its value in the SharedPreferences returned by
 * AppConfig.getPreferences rather than in the PreferenceManager's own store. That store is bound
 * in onAttachedToHierarchy. Until then shouldPersist and shouldCommit report false, so every
 * getPersisted* returns the caller's default, every persist* returns false and getEditor returns
 * null. Each persist* first reads the stored value with a default that cannot equal the new value.
 * It returns without writing when the two match, and otherwise puts the value and saves it through
 * commitEditor.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.galsario.remote.utils.AppConfig;

import java.util.Set;

public class EnhancedPreference extends Preference {
	/**
	 * Bound in onAttachedToHierarchy and null before that, which turns every read into the
	 * caller's default and every write into a no-op.
	 */
	private SharedPreferences preferences;

	public EnhancedPreference(Context context) {
		super(context);
	}

	public EnhancedPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EnhancedPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Both AbstractMethodError and NoSuchMethodError lead to the synchronous commit(), so the
	 * value is saved either way.
	 */
	private void commitEditor(SharedPreferences.Editor editor) {
		// Fall back to commit() where the editor has no apply() method.
		try {
			editor.apply();
		} catch (AbstractMethodError unused) {
			editor.commit();
		} catch (NoSuchMethodError unused) {
			editor.commit();
		}
	}

	@Override
	public SharedPreferences.Editor getEditor() {
		// Callers get null, not an editor, while the preference is not yet attached.
		if (this.preferences == null) {
			return null;
		}

		return this.preferences.edit();
	}

	@Override
	protected boolean getPersistedBoolean(boolean defaultReturnValue) {
		if (!shouldPersist()) {
			return defaultReturnValue;
		}

		return this.preferences.getBoolean(this.getKey(), defaultReturnValue);
	}

	@Override
	protected float getPersistedFloat(float defaultReturnValue) {
		if (!shouldPersist()) {
			return defaultReturnValue;
		}

		return this.preferences.getFloat(this.getKey(), defaultReturnValue);
	}

	@Override
	protected int getPersistedInt(int defaultReturnValue) {
		if (!shouldPersist()) {
			return defaultReturnValue;
		}

		return this.preferences.getInt(this.getKey(), defaultReturnValue);
	}

	@Override
	protected long getPersistedLong(long defaultReturnValue) {
		if (!shouldPersist()) {
			return defaultReturnValue;
		}

		return this.preferences.getLong(this.getKey(), defaultReturnValue);
	}

	@Override
	protected String getPersistedString(String defaultReturnValue) {
		if (!shouldPersist()) {
			return defaultReturnValue;
		}

		return this.preferences.getString(this.getKey(), defaultReturnValue);
	}

	@Override
	public Set<String> getPersistedStringSet(Set<String> defaultReturnValue) {
		if (!shouldPersist()) {
			return defaultReturnValue;
		}

		return this.preferences.getStringSet(this.getKey(), defaultReturnValue);
	}

	@Override
	public SharedPreferences getSharedPreferences() {
		return this.preferences;
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
		// Assigned before the super call, so any persisted-value lookup made during attachment
		// already uses this store.
		this.preferences = AppConfig.getPreferences(getContext());

		super.onAttachedToHierarchy(preferenceManager);
	}

	@Override
	protected boolean persistBoolean(boolean value) {
		if (!shouldPersist()) {
			return false;
		}

		// The opposite of the new value is used as the default, so a missing key never looks
		// unchanged: with value true and no stored key, the read returns false and the write goes
		// ahead.
		if (value == getPersistedBoolean(!value)) {
			return true;
		}

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putBoolean(this.getKey(), value);
		commitEditor(editor);

		return true;
	}

	@Override
	protected boolean persistFloat(float value) {
		if (!shouldPersist()) {
			return false;
		}

		// NaN compares unequal to every float, so a missing key always leads to a write.
		if (value == getPersistedFloat(Float.NaN)) {
			return true;
		}

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putFloat(this.getKey(), value);
		commitEditor(editor);

		return true;
	}

	@Override
	protected boolean persistInt(int value) {
		if (!shouldPersist()) {
			return false;
		}

		// ~value differs from value for every int (for example ~5 is -6), so a missing key never
		// counts as unchanged.
		if (value == getPersistedInt(~value)) {
			return true;
		}

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putInt(this.getKey(), value);
		commitEditor(editor);

		return true;
	}

	@Override
	protected boolean persistLong(long value) {
		if (!shouldPersist()) {
			return false;
		}

		// Same bitwise-complement default as persistInt, here for long values.
		if (value == getPersistedLong(~value)) {
			return true;
		}

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putLong(this.getKey(), value);
		commitEditor(editor);

		return true;
	}

	@Override
	protected boolean persistString(String value) {
		if (!shouldPersist()) {
			return false;
		}

		// This compares references with ==, so the write is skipped only when the stored string is
		// the same object as value, or both are null.
		if (value == getPersistedString(null)) {
			return true;
		}

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putString(this.getKey(), value);
		commitEditor(editor);

		return true;
	}

	@Override
	public boolean persistStringSet(Set<String> values) {
		if (!shouldPersist()) {
			return false;
		}

		// equals is called on values, so values must not be null; a missing key reads as null and
		// never matches a non-null set.
		if (values.equals(getPersistedStringSet(null))) {
			return true;
		}

		SharedPreferences.Editor editor = this.preferences.edit();
		editor.putStringSet(this.getKey(), values);
		commitEditor(editor);

		return true;
	}

	@Override
	public boolean shouldCommit() {
		// Commits are allowed as soon as the store is bound, whatever the key or the persistent
		// flag.
		return this.preferences != null;
	}

	@Override
	protected boolean shouldPersist() {
		// All three must hold: the store is bound, persistence is enabled and a key is set; if any
		// one fails, reads fall back to defaults and writes are skipped.
		return this.preferences != null && this.isPersistent() && this.hasKey();
	}
}
