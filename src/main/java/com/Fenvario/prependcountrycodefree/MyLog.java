package com.Fenvario.prependcountrycodefree;

import android.content.Context;
import android.util.Log;

/**
 * Writes to Android's log under the app's tag.
 */
public class MyLog {
    /**
     * True in the build that is published: the Rate button then opens the store page.
     */
    public static final boolean IsProdVersion = true;
    private static final String TAG = "PrependCountryCode";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void HandleException(Context context, Exception ex) {
        Log.e(TAG, "Exception in " + context.getPackageName(), ex);
    }
}
