/*
 * Drives the contact-rewriting flow end to end under Robolectric. Each test starts from four
 * phone-book entries, launches MainActivity, fills the filter screen and opens Display from the
 * intent that screen starts. The Host helpers run queued work, so the assertions see the phone
 * book, database rows, toasts, dialogs and action-bar subtitle as they end up. The tests cover
 * listing and ticking rows, duplicate rows, restore, the credit limit and the rating bonus, the
 * one-time offer, the ad reward and the allowance fetched from the server.
 */
package com.Fenvario.prependcountrycodefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

import standin.FreeCountServer;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
    private MainActivity main;

    @Before
    public void backedUp() {
        // With the filter 06 and length 10 only Anna and Ben match: Anna's spaced number is
        // accepted, as the asserted "2 Contacts" shows, Carl starts with 02 and Dora's number
        // starts with +.
        Host.phoneBook("Ben", "0623456789", "Anna", "06 1234 5678", "Carl", "0201234567", "Dora", "+31612345678");
        Host.grant();
        main = Host.launchMain();
    }

    /** The filter screen as a user fills it: 06, length 10, trunk code 0 removed, +31. */
    private Display display() {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        FilterActivity filter = Robolectric.buildActivity(FilterActivity.class).setup().get();
        ((EditText) filter.findViewById(R.id.txtStartingWith)).setText("06");
        ((EditText) filter.findViewById(R.id.txtLength)).setText("10");
        // Ticks removal of the trunk code, so Anna's 06 1234 5678 loses its leading 0 and is shown
        // as +31 6 12345678.
        filter.findViewById(R.id.chkRemove).performClick();
        ((EditText) filter.findViewById(R.id.txtTrunk)).setText("0");
        ((EditText) filter.findViewById(R.id.txtCountryCode)).setText("+31");
        filter.ButtonNextClicked(null);
        // Display is built from the intent the filter screen started, so it gets the same extras a
        // real tap would pass.
        Display display = Robolectric.buildActivity(Display.class, shadowOf(filter).getNextStartedActivity()).setup().get();
        // Runs the work queued by opening Display before it is returned, so callers read a filled
        // list.
        Host.finishWork();
        return display;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Ticks every listed row, presses Update and runs the queued work, so the result can be
     * checked at once.
     */
    private static void selectAllAndUpdate(Display display) {
        display.findViewById(R.id.chkSelectAll).performClick();
        display.btnUpdateClicked(display.findViewById(R.id.btnUpdate));
        Host.finishWork();
    }

    private static String subtitle(Display display) {
        return display.getActionBar().getSubtitle().toString();
    }

    @Test
    public void listsMatchesTicksRowsAndUpdatesThem() {
        // Forty credits cover both matching rows; each updated contact costs one, so the subtitle
        // later reads 40 - 2 = 38.
        MySharedPreference.SetSharedPref(main, MySharedPreference.UserCredit, 40);
        Display display = display();
        ListView list = display.findViewById(R.id.lv);
        assertEquals("2 Contacts", text(display.findViewById(android.R.id.content), R.id.txtNumberOfContacts));
        View anna = display.ma.getView(0, null, list);
        assertEquals("Name: Anna", text(anna, R.id.contact_name));
        assertEquals("Before: 06 1234 5678", text(anna, R.id.phone_number));
        assertEquals("After: +31 6 12345678", text(anna, R.id.phone_number_new));

        // Pressing Update with no row ticked only shows the please-select toast.
        display.btnUpdateClicked(display.findViewById(R.id.btnUpdate));
        Host.finishWork();
        assertEquals(display.getString(R.string.lblPleaseSelectMsg), ShadowToast.getTextOfLatestToast());

        // Ticking one row of two gives "1/2 Contact" in the singular; Select all then gives "2/2
        // Contacts".
        display.onItemClick(list, anna, 0, 0);
        assertEquals("1/2 Contact", text(display.findViewById(android.R.id.content), R.id.txtNumberOfContacts));
        display.findViewById(R.id.chkSelectAll).performClick();
        assertEquals("2/2 Contacts", text(display.findViewById(android.R.id.content), R.id.txtNumberOfContacts));

        // Background work is held back so the confirmation dialog can be answered No before any
        // update runs; after release Anna's number is unchanged and Update is enabled again.
        CountDownLatch queued = Host.holdBackground();
        display.btnUpdateClicked(display.findViewById(R.id.btnUpdate));
        Host.latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        queued.countDown();
        Host.finishWork();
        assertEquals("06 1234 5678", Host.numberOf("Anna"));
        assertTrue(display.findViewById(R.id.btnUpdate).isEnabled());

        // The second press goes ahead; resizing the list by one pixel makes it lay out again
        // before its rows are counted.
        display.btnUpdateClicked(display.findViewById(R.id.btnUpdate));
        Host.finishBackground();
        list.layout(0, 0, list.getWidth() + 1, list.getHeight());
        Host.finishWork();
        assertEquals("+31 6 12345678", Host.numberOf("Anna"));
        assertEquals("+31 6 23456789", Host.numberOf("Ben"));
        // Carl was never listed, so his number stays; the two updated contacts are saved in the
        // database and leave the list.
        assertEquals("0201234567", Host.numberOf("Carl"));
        assertEquals(2, new DatabaseHandler(display).GetAllUpdatedContactsFromDB(display).size());
        assertNotNull(Host.shownMessage("2 contacts updated."));
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("38 credits remaining", subtitle(display));
    }

    @Test
    public void sameNameAndNumberMakeOneRowSortedByNameThenNumber() {
        // Inserts Ben's existing number again and then a second number for Ben: the repeat merges
        // with the existing row, giving three rows, and Ben's two numbers sort by number.
        ContentValues again = new ContentValues();
        again.put(Phone.DISPLAY_NAME, "Ben");
        again.put(Phone.NUMBER, "0623456789");
        main.getContentResolver().insert(Phone.CONTENT_URI, again);
        // Reuses the same values with only the number changed, so the second insert is Ben with
        // 0600000000.
        again.put(Phone.NUMBER, "0600000000");
        main.getContentResolver().insert(Phone.CONTENT_URI, again);
        Display display = display();
        ListView list = display.findViewById(R.id.lv);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Name: Anna", text(display.ma.getView(0, null, list), R.id.contact_name));
        assertEquals("Before: 0600000000", text(display.ma.getView(1, null, list), R.id.phone_number));
        assertEquals("Before: 0623456789", text(display.ma.getView(2, null, list), R.id.phone_number));
    }

    @Test
    public void backupUpdateAndRestoreRoundTrip() {
        MySharedPreference.SetSharedPref(main, MySharedPreference.UserCredit, 40);
        selectAllAndUpdate(display());
        assertEquals("+31 6 12345678", Host.numberOf("Anna"));

        // Restore asks for confirmation; its positive button puts back both original numbers and
        // removes the updated rows from the database.
        main.ButtonRestoreClicked(null);
        Host.click(Host.latestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals("06 1234 5678", Host.numberOf("Anna"));
        assertEquals("0623456789", Host.numberOf("Ben"));
        assertNotNull(Host.shownMessage("2 contacts restored."));
        assertEquals(0, new DatabaseHandler(main).GetUpdatedContactsCount(main));
        // The pending count on the main screen is back to 3 after the restore.
        assertTrue(((TextView) main.findViewById(R.id.btnPending)).getText().toString().contains("Count: 3"));
    }

    @Test
    public void creditLimitsTheUpdateThenRatingAddsHundred() {
        // With one credit only one of the two ticked rows is updated, leaving 0.
        MySharedPreference.SetSharedPref(main, MySharedPreference.UserCredit, 1);
        Display display = display();
        assertEquals("1 credits remaining", subtitle(display));
        selectAllAndUpdate(display);
        assertEquals(1, new DatabaseHandler(display).GetAllUpdatedContactsFromDB(display).size());
        assertEquals("0 credits remaining", subtitle(display));

        // Updating again with no credit left opens the rate dialog; agreeing adds credit and opens
        // the store page through a market link.
        selectAllAndUpdate(display);
        AlertDialog rate = Host.latestDialog();
        assertTrue(shadowOf(rate).getMessage().toString().startsWith("You have used your 1 credits."));
        Host.click(rate, DialogInterface.BUTTON_POSITIVE);
        assertEquals(101, Utility.GetAllowedCount(display));
        assertEquals("100 credits remaining", subtitle(display));
        assertEquals("market://details?id=" + display.getPackageName(), shadowOf(display).getNextStartedActivity().getDataString());
    }

    @Test
    public void usedUpAndRatedOffersPurchaseOrAdOnceThenAsksToBuy() {
        // Marking the app as already rated makes the used-up alert the purchase-or-ad offer; no
        // credit is set, so it reads 0 and the first update already hits the limit.
        Utility.SetIsAlreadyRated(main);
        Display display = display();
        selectAllAndUpdate(display);
        AlertDialog offer = Host.latestDialog();
        assertEquals(display.getString(R.string.lblYouAlreadyDid, 0), shadowOf(offer).getMessage().toString());
        assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        offer.dismiss();

        // The offer is shown only once, so the next press asks to buy unlimited updates instead.
        display.btnUpdateClicked(display.findViewById(R.id.btnUpdate));
        AlertDialog buy = Host.latestDialog();
        assertEquals("You have used your 0 credits. Do you want to buy unlimited updates?", shadowOf(buy).getMessage().toString());
        // Accepting the purchase shows the billing-not-supported toast, and no number changes.
        Host.click(buy, DialogInterface.BUTTON_POSITIVE);
        assertEquals(display.getString(R.string.lblBillingNotSupported), ShadowToast.getTextOfLatestToast());
        assertEquals("06 1234 5678", Host.numberOf("Anna"));
    }

    @Test
    public void adRewardAddsItsCreditsAndTheNextAdLoads() throws Exception {
        Utility.SetIsAlreadyRated(main);
        Display display = display();
        selectAllAndUpdate(display);
        // The offer's neutral button gives the ad reward: 200 credits, confirmed by a toast.
        Host.click(Host.latestDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(200, Utility.GetAllowedCount(display));
        assertEquals("Reward Received: 200 Credits", ShadowToast.getTextOfLatestToast());
        // Reflection reads the private rewardedAd field to check that an ad is loaded again after
        // the reward.
        java.lang.reflect.Field ad = Display.class.getDeclaredField("rewardedAd");
        ad.setAccessible(true);
        assertNotNull(ad.get(display));

        // With the rewarded credit the next Update goes through and rewrites Anna's number.
        display.btnUpdateClicked(display.findViewById(R.id.btnUpdate));
        Host.finishWork();
        assertEquals("+31 6 12345678", Host.numberOf("Anna"));
    }

    @Test
    public void startFetchesFreeAllowanceFromServer() throws Exception {
        FreeCountServer server = new FreeCountServer(40);
        try {
            // The address is stored before relaunching, so the start-up fetch goes to this server;
            // with no credit set yet, the fetched 40 also becomes the credit.
            MySharedPreference.SetSharedPrefString(main, MySharedPreference.ServerUrl, server.getUrl());
            Host.launchMain();
            assertEquals(40, MySharedPreference.GetSharedPref(main, MySharedPreference.FreeCountFromWeb));
            assertEquals(40, Utility.GetAllowedCount(main));
            assertEquals("40 credits remaining", subtitle(display()));

            // Once a credit exists, a later fetch leaves it alone, so 40 + 5 stays 45.
            Utility.IncreaseUserCredit(main, 5);
            Host.launchMain();
            assertEquals(45, Utility.GetAllowedCount(main));
        } finally {
            server.stop();
        }
        // With the server stopped the fetch fails, so the 7 written here survives a relaunch and
        // the credit stays 45.
        MySharedPreference.SetSharedPref(main, MySharedPreference.FreeCountFromWeb, 7);
        Host.launchMain();
        assertEquals(7, MySharedPreference.GetSharedPref(main, MySharedPreference.FreeCountFromWeb));
        assertEquals(45, Utility.GetAllowedCount(main));
    }
}
