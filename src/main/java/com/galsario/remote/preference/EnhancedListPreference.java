/*
 * A list preference that keeps its value in the store from AppConfig.getPreferences rather than
 * the default one. The store is fetched on attach; until then getters return the caller's default
 * and persist calls return false. Writes are skipped when the stored value already matches. They
 * otherwise go out with apply, or with commit where apply does not exist.
 */
package com.galsario.remote.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import com.galsario.remote.utils.AppConfig;

import java.util.Set;

public class EnhancedListPreference extends ListPreference {
    /**
     * Stays null until onAttachedToHierarchy, and every read and write checks it through
     * shouldPersist.
     */
    private SharedPreferences sharedPreferences;

    public EnhancedListPreference(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * If apply is missing (AbstractMethodError from the editor, NoSuchMethodError from the
     * interface), commit saves the change synchronously instead.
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
        // No editor exists before the preference is attached.
        if (sharedPreferences == null) {
            return null;
        }

        return sharedPreferences.edit();
    }

    @Override
    protected boolean getPersistedBoolean(boolean defaultValue) {
        // Each typed getter below falls back to the given default when persisting is off, and also
        // when the key is absent.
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
        // Fetched before super runs, so values read during attachment come from this store.
        sharedPreferences = AppConfig.getPreferences(getContext());
        super.onAttachedToHierarchy(preferenceManager);
    }

    @Override
    protected boolean persistBoolean(boolean value) {
        String key = getKey();
        if (!shouldPersist()) {
            return false;
        }
        // Reading with the opposite default means a missing key never matches: value false with no
        // key reads true, so false is written.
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

        // Because NaN equals nothing, a missing key or a stored NaN always triggers the write.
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

        // ~value is never equal to value, for example 0 and -1, so an absent key is always
        // written.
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

        // Reference comparison: only the identical string object, or null with the key absent or
        // null, skips the write. An equal but distinct string is written again.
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

        // A null set would fail here; a missing key reads as null and never equals set, so it is
        // stored.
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
        // Becomes true only once the store has been fetched.
        return sharedPreferences != null;
    }

    @Override
    protected boolean shouldPersist() {
        // True only with an attached store, persistence on, and a non-empty key.
        return (sharedPreferences == null
                || !isPersistent()
                || !hasKey()
                )? false : true;
    }


    public EnhancedListPreference(Context context) {
        super(context);
    }



}
