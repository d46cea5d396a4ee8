/*
 * A check-box preference that reads and writes its value in the store from
 * AppConfig.getPreferences rather than the PreferenceManager's default store. The store is fetched
 * on attach; before that every read returns the caller's default and every write returns false.
 * Each persist method skips the write when the stored value already matches. It then writes with
 * apply, falling back to a synchronous commit where apply is missing.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.galsario.remote.utils.AppConfig;

import java.util.Set;

public class EnhancedCheckBoxPreference extends CheckBoxPreference {
    /**
     * Null until the preference is attached to a hierarchy; shouldPersist and shouldCommit depend
     * on it being set.
     */
    private SharedPreferences sharedPreferences;

    public EnhancedCheckBoxPreference(Context context) {
        super(context);
    }

    /**
     * apply may be missing on older platforms: AbstractMethodError means the editor lacks it, and
     * NoSuchMethodError means the interface lacks it. In both cases commit writes instead.
     */
    private void applyOrCommit(SharedPreferences.Editor editor) {
        try {
            editor.apply();
        } catch (AbstractMethodError e) {
            editor.commit();
        } catch (NoSuchMethodError e) {
            editor.commit();
        }
    }

    @Override
    public SharedPreferences.Editor getEditor() {
        // Returns null before attachment, when there is no store to edit.
        if (sharedPreferences == null) {
            return null;
        }

        return sharedPreferences.edit();
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultValue) {
        // The typed getters below share this guard and hand back the caller's default when
        // persisting is off.
        if (!shouldPersist()) {
            return defaultValue;
        }
        return sharedPreferences.getBoolean(getKey(), defaultValue);
    }

    @Override
    protected float getPersistedFloat(float defaultValue) {
        if (!shouldPersist()) {
            return defaultValue;
        }
        return sharedPreferences.getFloat(getKey(), defaultValue);
    }

    @Override
    protected int getPersistedInt(int defaultValue) {
        if (!shouldPersist()) {
            return defaultValue;
        }
        return sharedPreferences.getInt(getKey(), defaultValue);
    }

    @Override
    protected long getPersistedLong(long defaultValue) {
        if (!shouldPersist()) {
            return defaultValue;
        }
        return sharedPreferences.getLong(getKey(), defaultValue);
    }

    @Override
    protected String getPersistedString(String defaultValue) {
        if (!shouldPersist()) {
            return defaultValue;
        }
        return sharedPreferences.getString(getKey(), defaultValue);
    }

    @Override
    public Set<String> getPersistedStringSet(Set<String> set) {
        if (!shouldPersist()) {
            return set;
        }
        return sharedPreferences.getStringSet(getKey(), set);
    }

    @Override
    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        // Set before calling super, so any persisted-value read made while attaching already uses
        // this store.
        sharedPreferences = AppConfig.getPreferences(getContext());
        super.onAttachedToHierarchy(preferenceManager);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        String key = getKey();
        if (!shouldPersist()) {
            return false;
        }
        // The read uses the opposite of value as its default, so a missing key never looks equal.
        // For example, value true with no key reads false, and the write happens.
        if (value == getPersistedBoolean(!value)) {
            return true;
        }
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(getKey(), value);
        applyOrCommit(edit);
        return true;
    }

    @Override
    protected boolean persistFloat(float value) {
        if (!shouldPersist()) {
            return false;
        }

        // NaN equals nothing, so a missing key, or a stored NaN, always leads to a write.
        if (value == getPersistedFloat(Float.NaN)) {
            return true;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(getKey(), value);
        applyOrCommit(edit);
        return true;
    }

    @Override
    protected boolean persistInt(int value) {
        if (!shouldPersist()) {
            return false;
        }

        // ~value always differs from value; for example, 5 reads with default -6, so a missing key
        // cannot match.
        if (value == getPersistedInt(~value)) {
            return true;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(getKey(), value);
        applyOrCommit(edit);
        return true;
    }

    @Override
    protected boolean persistLong(long value) {
        if (!shouldPersist()) {
            return false;
        }

        if (value == getPersistedLong(~value)) {
            return true;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(getKey(), value);
        applyOrCommit(edit);
        return true;
    }

    @Override
    protected boolean persistString(String value) {
        if (!shouldPersist()) {
            return false;
        }

        // == compares references, so the write is skipped only when the stored string is the very
        // same object, or when value is null and the key is absent or null.
        if (value == getPersistedString(null)) {
            return true;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(getKey(), value);
        applyOrCommit(edit);
        return true;
    }

    @Override
    public boolean persistStringSet(Set<String> set) {
        if (!shouldPersist()) {
            return false;
        }

        // set must not be null; a missing key reads as null, which never equals the set, so it is
        // written.
        if (set.equals(getPersistedStringSet(null))) {
            return true;
        }

        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putStringSet(getKey(), set);
        applyOrCommit(edit);
        return true;
    }

    @Override
    public boolean shouldCommit() {
        // Reports true once the store exists, as the writes above need it.
        return sharedPreferences != null;
    }

    @Override
    protected boolean shouldPersist() {
        // Persisting needs all three: an attached store, the persistent flag, and a key.
        return (sharedPreferences == null
                || !isPersistent()
                || !hasKey()) ? false : true;
    }

    public EnhancedCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnhancedCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
