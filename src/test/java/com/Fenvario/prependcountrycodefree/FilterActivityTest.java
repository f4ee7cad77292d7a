/*
 * Drives FilterActivity under Robolectric against a four-number phone book that Host fills and
 * backs up before each test. The tests reach the screen from the main screen's prepend and pending
 * buttons, and check that bad field combinations are rejected with a toast and that valid fields
 * go on to Display as extras. They also pick a country in the picker's dialog and check that it is
 * kept for the next launch, and check the before-and-after preview. Each screen is built from the
 * intent the previous one started, and Host.finishWork runs after any step whose background work
 * an assertion reads.
 */
package com.Fenvario.prependcountrycodefree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.hbb20.CountryCodePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FilterActivityTest {
    private MainActivity main;

    @Before
    public void backedUp() {
        // Anna and Ben share the prefix 06 and ten digits, Carl starts with 02 and Dora is already
        // international; the pending tests rely on the 06 pair being the first group and the 02
        // number the second.
        Host.phoneBook("Anna", "0612345678", "Ben", "0623456789", "Carl", "0201234567", "Dora", "+31612345678");
        Host.grant();
        main = Host.launchMain();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** Picks a country in the picker's dialog, as a user does: search, then tap the first row. */
    private static void pick(FilterActivity filter, String country) {
        ((CountryCodePicker) filter.findViewById(R.id.ccp)).launchCountrySelectionDialog();
        // The newest dialog is the picker's, opened on the line above.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.hbb20.R.id.editText_search)).setText(country);
        // Lets the search settle so the filtered rows are laid out before row 0 is read; the
        // search text must put the wanted country first.
        Host.finishWork();
        RecyclerView rows = dialog.findViewById(com.hbb20.R.id.recycler_countryDialog);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Lets the work that follows the selection finish before the caller reads the fields.
        Host.finishWork();
    }

    private FilterActivity filter(Intent intent) {
        // setup runs create, start and resume, so views exist and the intent's extras are applied
        // before the test reads them.
        return Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
    }

    @Test
    public void prependOpensPrefilledFilterAndNextChecksTheFields() {
        main.ButtonPrependClicked(null);
        // The negative button of the dialog that follows leads on to FilterActivity, whose intent
        // is then taken from the queue.
        Host.click(Host.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        FilterActivity filter = filter(shadowOf(main).getNextStartedActivity());
        // The prefill is the first pending group: prefix 06, length 10, from Anna and Ben.
        assertEquals("06", text(filter, R.id.txtStartingWith));
        assertEquals("10", text(filter, R.id.txtLength));

        // Each row holds prefix, length and country code, then the name of the string resource the
        // toast must show: a missing prefix, a code without a plus, a second plus, an empty code
        // and a bare plus.
        String[][] rejected = {{"", "10", "+31", "lblerror1"}, {"06", "10", "31", "lblError4"},
                {"06", "10", "+3+1", "lblOnelyOnee"}, {"06", "10", "", "lblCountryReq"}, {"06", "10", "+", "lblCountryReq"}};
        for (String[] fields : rejected) {
            type(filter, R.id.txtStartingWith, fields[0]);
            type(filter, R.id.txtLength, fields[1]);
            type(filter, R.id.txtCountryCode, fields[2]);
            filter.ButtonNextClicked(null);
            Host.finishWork();
            // getIdentifier resolves the name at run time, so the table can hold names instead of
            // ids.
            int message = filter.getResources().getIdentifier(fields[3], "string", filter.getPackageName());
            assertEquals(filter.getString(message), ShadowToast.getTextOfLatestToast());
            // getNextStartedActivity takes the intent off the queue, so each rejected row is
            // checked on its own.
            assertNull(shadowOf(filter).getNextStartedActivity());
        }

        // Length still holds 10 from the last row, so only these two fields need resetting.
        type(filter, R.id.txtStartingWith, "06");
        type(filter, R.id.txtCountryCode, "+31");
        filter.ButtonNextClicked(null);
        Intent next = shadowOf(filter).getNextStartedActivity();
        assertEquals(Display.class.getName(), next.getComponent().getClassName());
        assertEquals("06", next.getStringExtra("StartsWith"));
        assertEquals("10", next.getStringExtra("Length"));
        assertEquals("+31", next.getStringExtra("CountryCode"));
        // With false as the default, a missing extra fails the assertion.
        assertTrue(next.getBooleanExtra("IsStartingWith", false));
    }

    @Test
    public void jamaicaWithLengthSevenGetsItsAreaCodeAndIsRemembered() {
        FilterActivity filter = filter(new Intent());
        // Length is typed before the pick because the code shown depends on it: Jamaica with 7
        // gives +1876 rather than the bare country code.
        type(filter, R.id.txtLength, "7");
        pick(filter, "Jamaica");
        assertEquals("+1876", text(filter, R.id.txtCountryCode));
        // The pick is saved as an ISO code under CountryPosStr.
        assertEquals("JM", MySharedPreference.GetSharedPrefString(filter, MySharedPreference.CountryPosStr));

        pick(filter, "Netherlands");
        assertEquals("+31", text(filter, R.id.txtCountryCode));
        // A fresh activity reads the saved choice back; the later Netherlands pick has replaced
        // Jamaica in the picker, the field and CountryISO.
        FilterActivity again = filter(new Intent());
        assertEquals("NL", ((CountryCodePicker) again.findViewById(R.id.ccp)).getSelectedCountryNameCode());
        assertEquals("+31", text(again, R.id.txtCountryCode));
        assertEquals("NL", again.CountryISO);
    }

    @Test
    public void previewShowsBeforeAndAfterAndHidesWithoutLength() {
        FilterActivity filter = filter(new Intent());
        type(filter, R.id.txtCountryCode, "+7");
        type(filter, R.id.txtTrunk, "8");
        type(filter, R.id.txtStartingWith, "89");
        type(filter, R.id.txtLength, "10");
        // Trunk 8 and prefix 89 with length 10: the before line is 89 then eight X for the other
        // digits, and the after line drops the trunk 8, leaving 9, behind +7.
        assertEquals("89 XXXXXXXX", text(filter, R.id.lblInitialNumberFormat));
        assertEquals("+7 9 XXXXXXXX", text(filter, R.id.lblFinalNumberFormat));

        // A length that is not a number hides the preview panel and clears the after line.
        type(filter, R.id.txtLength, "x");
        assertEquals(View.GONE, filter.findViewById(R.id.relshowDiff).getVisibility());
        assertEquals("", text(filter, R.id.lblFinalNumberFormat));
    }

    @Test
    public void pendingGroupFromMainScreenOpensFilledFilter() {
        main.ButtonPendingClicked(null);
        Host.click(Host.latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Takes the first intent off the queue, so the one read next comes from the second press.
        shadowOf(main).getNextStartedActivity();
        main.ButtonPendingClicked(null);
        PendingContacts pending = Robolectric.buildActivity(PendingContacts.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = pending.findViewById(R.id.lvPending);
        // Two groups, 06 and 02, both of length 10; the +31 number is in neither.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Starting with: 06\nLength: 10\nCount: 2", list.getAdapter().getItem(0));

        shadowOf(list).performItemClick(0);
        FilterActivity filter = filter(shadowOf(pending).getNextStartedActivity());
        assertEquals("06", text(filter, R.id.txtStartingWith));
        assertEquals("10", text(filter, R.id.txtLength));
    }

    @Test
    public void showPendingReturnsTheTappedGroupToTheFields() {
        FilterActivity filter = filter(new Intent());
        filter.ButtonShowPendingClicked(null);
        // Opened for a result, so this request is the one whose answer is fed back below.
        Intent request = shadowOf(filter).getNextStartedActivityForResult().intent;
        PendingContacts pending = Robolectric.buildActivity(PendingContacts.class, request).setup().get();
        // With a caller set, tapping a row finishes PendingContacts with a result, as asserted
        // below.
        shadowOf(pending).setCallingActivity(filter.getComponentName());
        shadowOf((ListView) pending.findViewById(R.id.lvPending)).performItemClick(1);

        assertTrue(pending.isFinishing());
        // Row 1 is the 02 group; receiveResult hands the result back to the filter, which fills
        // its fields.
        shadowOf(filter).receiveResult(request, Activity.RESULT_OK, shadowOf(pending).getResultIntent());
        assertEquals("02", text(filter, R.id.txtStartingWith));
        assertEquals("10", text(filter, R.id.txtLength));
    }
}
