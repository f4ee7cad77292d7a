/*
 * Exercises MainActivity under Robolectric; each test first fills the phone book through Host,
 * then launches the screen. The tests cover the silent backup at start and the pending count, the
 * manual backup and its prompt before replacing, and the order of permission requests. They also
 * cover the failure alert that leads to app settings, the pending, restore and buy buttons, the
 * menu, share and rate links, back presses and the counts on the contact directory screen.
 * Host.finishWork settles background work before each assertion that depends on it, and dialogs
 * are read and clicked through Host.
 */
package com.Fenvario.prependcountrycodefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startBacksUpSilentlyAndShowsPendingCount() {
        // Ben's spaced number still counts as a ten-digit 06 number, Carl is international and
        // Dora's 112 is short: all four are backed up, but only two are pending.
        Host.phoneBook("Anna", "0612345678", "Ben", "06 2345 6789", "Carl", "+31612345678", "Dora", "112");
        Host.grant();
        MainActivity activity = Host.launchMain();

        assertEquals(4, new DatabaseHandler(activity).GetContactsCount());
        assertTrue(((TextView) activity.findViewById(R.id.btnPending)).getText().toString().contains("Count: 2"));
        // The start-up backup shows no message of its own.
        assertNull(Host.shownMessage("backed up"));
    }

    @Test
    public void backupReportsCountThenAsksBeforeReplacing() {
        // The nameless row is still backed up, so the message counts three.
        Host.phoneBook("Anna", "0612345678", "Ben", "0623456789", null, "0634567890");
        Host.grant();
        MainActivity activity = Host.launchMain();

        activity.ButtonBackupClicked(null);
        Host.finishWork();
        // startsWith also checks that the count leads the message, not just appears in it.
        assertTrue(Host.shownMessage("3 contacts backed up.").startsWith("3 contacts backed up."));

        // A second backup finds the first and asks with lblWllDelete; after confirming, the count
        // stays three, so the old rows are replaced, not added to.
        activity.ButtonBackupClicked(null);
        AlertDialog confirm = Host.latestDialog();
        assertEquals(activity.getString(R.string.lblWllDelete), shadowOf(confirm).getMessage().toString());
        Host.click(confirm, DialogInterface.BUTTON_POSITIVE);
        assertEquals(3, new DatabaseHandler(activity).GetContactsCount());
    }

    @Test
    public void backupAsksForWriteThenReadPermissionAndRunsOnceGranted() {
        Host.phoneBook("Anna", "0612345678");
        // No permissions are granted here, so the backup must ask for them.
        MainActivity activity = Host.launchMain();

        activity.ButtonBackupClicked(null);
        // The first press asks for WRITE_CONTACTS alone; READ_CONTACTS is asked for only once
        // write is granted.
        assertEquals(Manifest.permission.WRITE_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        activity.ButtonBackupClicked(null);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Host.grant();
        // Grants read first, then delivers the result a user's Allow would, with request code 123;
        // the backup then runs and reports one contact.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        Host.finishWork();
        assertNotNull(Host.shownMessage("1 contacts backed up."));
    }

    @Test
    public void failedBackupOffersTheAppSettings() {
        Host.phoneBook();
        Host.grant();
        MainActivity activity = Host.launchMain();

        // With an empty phone book, the alert shown at start-up carries lblMessage123, and its
        // positive button opens this app's details settings.
        AlertDialog alert = Host.latestDialog();
        assertEquals(activity.getString(R.string.lblMessage123), shadowOf(alert).getMessage().toString());
        Host.click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void pendingWithNothingPendingSaysSo() {
        // A single international number leaves nothing pending, so the list is hidden and
        // emptyPending shown.
        Host.phoneBook("Carl", "+31612345678");
        Host.grant();
        MainActivity activity = Host.launchMain();

        activity.ButtonPendingClicked(null);
        Host.click(Host.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        PendingContacts pending = Robolectric.buildActivity(PendingContacts.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, pending.findViewById(R.id.emptyPending).getVisibility());
        assertEquals(View.GONE, pending.findViewById(R.id.lvPending).getVisibility());
    }

    @Test
    public void restoreWithNothingUpdatedSaysSo() {
        // Nothing has changed since the backup, so restore answers with hjghjgjhg.
        Host.phoneBook("Anna", "0612345678");
        Host.grant();
        MainActivity activity = Host.launchMain();

        activity.ButtonRestoreClicked(null);
        assertEquals(activity.getString(R.string.hjghjgjhg), shadowOf(Host.latestDialog()).getMessage().toString());
    }

    @Test
    public void buyWithoutBillingSaysNotSupported() {
        Host.phoneBook();
        MainActivity activity = Host.launchMain();

        // Billing is reported as not supported in a toast, and the button keeps its lblBuyyy
        // label.
        activity.ButtonBuyClicked(null);
        Host.finishWork();
        assertEquals("Billing is not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.lblBuyyy), ((TextView) activity.findViewById(R.id.btnBuy)).getText().toString());
    }

    @Test
    public void menuShareRateStepsAndBack() {
        Host.phoneBook();
        MainActivity activity = Host.launchMain();

        // clickMenuItem returns whether the activity handled the item.
        assertTrue(shadowOf(activity).clickMenuItem(R.id.menuCustomerKey));
        assertEquals("Customer Key", shadowOf(Host.latestDialog()).getTitle().toString());
        shadowOf(activity).clickMenuItem(R.id.menuOtherApps);
        assertEquals("market://search?q=pub:ExampleDeveloper", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.menuPermission);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity).clickMenuItem(R.id.menuPrivacy);
        // Only the ending of the privacy link is checked.
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/api/PrivacyPolicy"));

        activity.ButtonShareClicked(null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Share goes through a chooser; the share intent itself is the chooser's EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.lblsharmsg), share.getStringExtra(Intent.EXTRA_TEXT));

        activity.ButtonRateClicked(null);
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());

        activity.ButtonInviteClicked(null);
        // Confirming the invite dialog sets the InitialDemo status.
        Host.click(Host.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(MySharedPreference.GetStatus(activity, MySharedPreference.InitialDemo));

        // The first back press does not finish the activity; the second one does.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void contactDirectoryShowsTheThreeCounts() {
        // A and B are international, C, D and E are pending 06 numbers, and F is short: two, three
        // and one.
        Host.phoneBook("A", "+31612345678", "B", "+441234567890", "C", "0612345678", "D", "0623456789",
                "E", "0634567890", "F", "1234");
        Host.grant();
        MainActivity activity = Host.launchMain();

        activity.ButtonContactDirectoryClicked(null);
        ChartActivity chart = Robolectric.buildActivity(ChartActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("International format: 2", ((TextView) chart.findViewById(R.id.txtInternational)).getText().toString());
        assertEquals("Pending local numbers: 3", ((TextView) chart.findViewById(R.id.txtPendingLocal)).getText().toString());
        assertEquals("Other short numbers: 1", ((TextView) chart.findViewById(R.id.txtOtherShort)).getText().toString());
    }
}
