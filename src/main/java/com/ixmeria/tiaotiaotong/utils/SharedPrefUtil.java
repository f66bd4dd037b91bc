package com.ixmeria.tiaotiaotong.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's remembered settings (phone number, password, remember flag), kept in one
 * preferences file.
 */
public class SharedPrefUtil {

    private static final String PREF_NAME = "tiaotiaotong";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String szKey, String szDefault) {
        return getPrefs(context).getString(szKey, szDefault);
    }

    public static boolean getBoolean(Context context, String szKey, boolean bDefault) {
        return getPrefs(context).getBoolean(szKey, bDefault);
    }

    public static void putString(Context context, String szKey, String szValue) {
        getPrefs(context).edit().putString(szKey, szValue).apply();
    }

    public static void putBoolean(Context context, String szKey, boolean bValue) {
        getPrefs(context).edit().putBoolean(szKey, bValue).apply();
    }

    public static void remove(Context context, String szKey) {
        getPrefs(context).edit().remove(szKey).apply();
    }
}
