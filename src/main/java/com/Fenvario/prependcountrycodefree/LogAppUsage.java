package com.Fenvario.prependcountrycodefree;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

/**
 * Records what the user does, and the exceptions met on the way, to the app's log. Recording
 * never throws, so a caller's flow is not broken by it.
 */
public class LogAppUsage {
    private static final String TAG = "AppUsage";

    public static void LogMyAppUsageSafe(Context context, String event, String detail) {
        try {
            Log.i(TAG, event + ": " + detail);
        } catch (Exception ignored) {
        }
    }

    public static void LogMyAppExceptionSafe(Context context, Exception ex) {
        try {
            Log.e(TAG, "Exception", ex);
        } catch (Exception ignored) {
        }
    }

    public static String GetDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
