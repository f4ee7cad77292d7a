/*
 * Reads and writes typed values in one private preferences file, which each method opens again by
 * name. Writes go through apply, so a later read sees the new value at once while the file is
 * written in the background. Contains tells a key never written apart from one that holds a
 * default-looking value.
 */
package com.Fenvario.prependcountrycodefree;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, all in one SharedPreferences file. Unset values read as false, 0 and "".
 */
public class MySharedPreference {
    public static final String CountryPosStr = "CountryPosStr";
    public static final String FreeCountFromWeb = "FreeCountFromWeb";
    public static final String InitialDemo = "InitialDemo";
    public static final String IsSyncAlertShown = "IsSyncAlertShown";
    public static final String UpdateCount = "UpdateCount";
    public static final String UserCredit = "UserCredit";
    /**
     * The vendor's server address; when empty, the one in strings.xml is used.
     */
    public static final String ServerUrl = "ServerUrl";

    /**
     * Android caches the preferences object for a file name, so every call here works on the same
     * instance and sees the others' writes.
     */
    private static SharedPreferences GetPreferences(Context context) {
        return context.getSharedPreferences("PrependCountryCodePreferences", Context.MODE_PRIVATE);
    }

    public static boolean GetStatus(Context context, String key) {
        return GetPreferences(context).getBoolean(key, false);
    }

    public static void SetStatus(Context context, String key, boolean value) {
        // apply reports no failure to the caller; the value is readable right away even before it
        // reaches disk.
        GetPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int GetSharedPref(Context context, String key) {
        return GetPreferences(context).getInt(key, 0);
    }

    public static void SetSharedPref(Context context, String key, int value) {
        GetPreferences(context).edit().putInt(key, value).apply();
    }

    public static String GetSharedPrefString(Context context, String key) {
        return GetPreferences(context).getString(key, "");
    }

    public static void SetSharedPrefString(Context context, String key, String value) {
        GetPreferences(context).edit().putString(key, value).apply();
    }

    /**
     * Needed where 0 is a real stored value, for example to tell a credit never set from one used
     * down to 0.
     */
    public static boolean Contains(Context context, String key) {
        return GetPreferences(context).contains(key);
    }
}
