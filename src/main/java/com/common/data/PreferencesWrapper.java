/*
 * Thin string and boolean accessors over the default SharedPreferences, which is fetched once in
 * the constructor. Reads fall back to the given default when the key is absent.
 */
package com.common.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Every instance reads and writes the app's one default preferences file.
 */
public class PreferencesWrapper {
    private SharedPreferences mPrefs;

    public PreferencesWrapper(Context context) {
        mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getStringValue(String key, String defValue) {
        return mPrefs.getString(key, defValue);
    }

    public void setStringValueAndCommit(String key, String value) {
        // commit() writes to disk synchronously and blocks the calling thread until it is done;
        // its boolean result is discarded.
        mPrefs.edit().putString(key, value).commit();
    }

    public boolean getBooleanValue(String key, boolean defValue) {
        return mPrefs.getBoolean(key, defValue);
    }

    public void setBooleanValueAndCommit(String key, boolean value) {
        mPrefs.edit().putBoolean(key, value).commit();
    }
}
