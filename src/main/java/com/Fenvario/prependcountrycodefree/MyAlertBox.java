package com.Fenvario.prependcountrycodefree;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * An alert with an OK button. It may be called from a background task, so it shows on the main
 * thread.
 */
public class MyAlertBox {

    public static void Show(Context context, String title, String message) {
        new Handler(Looper.getMainLooper()).post(() -> new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show());
    }
}
