/*
 * Four public variants pick a duration and a gravity and pass them to one private method, which
 * posts the toast to the main looper so any thread may call them. The gravity is applied with zero
 * offsets, so the toast sits at the exact centre or at the bottom centre.
 */
package com.Fenvario.prependcountrycodefree;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Centred toasts, at the bottom or in the middle of the screen. Callers on background threads are
 * served on the main thread.
 */
public class MyToast {

    public static void ShowCenteredBottomLong(Context context, String message) {
        Show(context, message, Toast.LENGTH_LONG, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public static void ShowCenteredBottomShort(Context context, String message) {
        Show(context, message, Toast.LENGTH_SHORT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
    }

    public static void ShowCenteredMiddleLong(Context context, String message) {
        Show(context, message, Toast.LENGTH_LONG, Gravity.CENTER);
    }

    public static void ShowCenteredMiddleShort(Context context, String message) {
        Show(context, message, Toast.LENGTH_SHORT, Gravity.CENTER);
    }

    private static void Show(Context context, String message, int duration, int gravity) {
        // Posting even from the main thread defers the toast until the current message finishes,
        // so it appears after the caller returns.
        new Handler(Looper.getMainLooper()).post(() -> {
            Toast toast = Toast.makeText(context, message, duration);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        });
    }
}
