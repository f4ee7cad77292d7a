package com.Fenvario.prependcountrycodefree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import standin.ContactsProviderStandIn;

/**
 * The host's part, shared by the launcher and the tests: the contacts provider and the waiting
 * for the app's background work.
 */
final class Host {
    private static final AtomicInteger pending = new AtomicInteger();
    private static final ExecutorService background = Executors.newSingleThreadExecutor();

    /**
     * The app's AsyncTasks run one after another on a background thread, as on a device, counted
     * so that finishWork knows when they are done.
     */
    private static final Executor tasks = task -> {
        pending.incrementAndGet();
        background.execute(() -> {
            try {
                task.run();
            } finally {
                pending.decrementAndGet();
            }
        });
    };

    /**
     * Registers the contacts-provider stand-in and fills it with the given name,number pairs. The
     * app's server setting points at a closed loopback port until a test starts a server.
     */
    static void phoneBook(String... namesAndNumbers) {
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        MySharedPreference.SetSharedPrefString(context(), MySharedPreference.ServerUrl, "http://127.0.0.1:1");
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        for (int i = 0; i + 1 < namesAndNumbers.length; i += 2) {
            ContentValues values = new ContentValues();
            values.put(Phone.DISPLAY_NAME, namesAndNumbers[i]);
            values.put(Phone.NUMBER, namesAndNumbers[i + 1]);
            context().getContentResolver().insert(Phone.CONTENT_URI, values);
        }
    }

    /** Launches the main screen as the host does and lets its start-up work finish. */
    static MainActivity launchMain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        finishWork();
        return activity;
    }

    /** What a user who taps Allow grants. */
    static void grant() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
    }

    /** The number the stand-in holds for a name. */
    static String numberOf(String name) {
        try (Cursor c = context().getContentResolver().query(Phone.CONTENT_URI, new String[]{Phone.NUMBER},
                Phone.DISPLAY_NAME + " = ?", new String[]{name}, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The message of a dialog that was shown, the newest first, or null. */
    static String shownMessage(String part) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                CharSequence message = shadowOf((AlertDialog) dialogs.get(i)).getMessage();
                if (message != null && message.toString().contains(part))
                    return message.toString();
            }
        }
        return null;
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        finishWork();
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Keeps the background thread busy, so that tasks wait, until the latch is counted down. */
    static CountDownLatch holdBackground() {
        CountDownLatch release = new CountDownLatch(1);
        tasks.execute(() -> {
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        return release;
    }

    /** Waits for the background tasks alone; what they post to the main looper stays queued. */
    static void finishBackground() {
        for (int round = 0; round < 3000 && pending.get() > 0; round++) {
            if (!pause())
                return;
        }
    }

    /** Runs the main looper until the AsyncTasks and what they post have all finished. */
    static void finishWork() {
        for (int round = 0; round < 3000; round++) {
            if (pending.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (pending.get() == 0)
                    return;
            }
            if (!pause())
                return;
        }
    }

    /** Sleeps one round of the waits above; false once the test thread is interrupted. */
    private static boolean pause() {
        try {
            Thread.sleep(10);
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }
}
