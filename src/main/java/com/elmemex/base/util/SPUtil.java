/*
 * Singleton for boolean and string settings kept in the private "config" SharedPreferences file.
 */
package com.elmemex.base.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.elmemex.base.BaseConstant;

public class SPUtil {
    private static final SPUtil instance = new SPUtil();

    public static SPUtil getInstance() {
        return instance;
    }

    /**
     * Fetched on each call from BaseConstant.application, so BaseApplication.onCreate must have
     * run first.
     */
    private SharedPreferences sp() {
        return BaseConstant.application.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A missing key reads as false.
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp().getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a read straight
        // after sees the new value.
        sp().edit().putBoolean(key, value).apply();
    }

    public String getString(String key) {
        // A missing key reads as null.
        return getString(key, null);
    }

    public String getString(String key, String defValue) {
        return sp().getString(key, defValue);
    }

    public void putString(String key, String value) {
        sp().edit().putString(key, value).apply();
    }
}
