/*
 * Lists the device's phone numbers that match the filter passed in the launching intent (a prefix,
 * an exact length, or both), works out for each a new number with a country code put in front and
 * an optional leading trunk code removed, and lets the user tick rows and write the changes
 * through DatabaseHandler. onCreate reads the contacts on a background task and then builds
 * MyAdapter over lstContact, whose positions key the adapter's mCheckStates that getSelectedCount
 * and UpdateContacts read. Unless G.GetIsPurchased is true, updates are limited by
 * Utility.GetAllowedCount and the stored credit, and an exhausted allowance turns the update
 * button into rate, purchase or rewarded-ad dialogs. After an update the list is rebuilt, counts
 * are refreshed, a summary dialog is shown and a manual contacts sync is requested for each
 * syncable account.
 */
package com.Fenvario.prependcountrycodefree;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.util.SparseBooleanArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingFlowParams;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

/**
 * The activity is also the ListView's item click listener, so a tap anywhere on a row toggles that
 * row's tick through the adapter.
 */
public class Display extends Activity implements AdapterView.OnItemClickListener {


    /**
     * Null until the loading task's onPostExecute creates it; the select-all handler checks for
     * null, and the update button stays disabled until then because getSelectedCount dereferences
     * it.
     */
    MyAdapter ma;
    private static final int REQUEST_INVITE = 0;
    private static final String PRODUCT_ID = G.SKU_PRO;
    /**
     * Read once when the class loads and read again in onCreate.
     */
    private static String LICENSE_KEY = G.getApplicationKey();
    /**
     * Shared by the loading task and the update task; each onPreExecute replaces it with a new
     * dialog, and each onPostExecute dismisses whichever one is current.
     */
    private ProgressDialog pd;
    /**
     * Holds at most one loaded ad: set in onAdLoaded, cleared when the ad is dismissed or fails to
     * load, and tested for null by showRewardedAd.
     */
    private RewardedAd rewardedAd;
    public String MyAdmobRewardAdUnit = "ca-app-pub-0000000000000000/0000000000";

    /**
     * Filled by getAllContacts and sorted afterwards; its indexes are the keys of the adapter's
     * mCheckStates, so the list and the tick states must change together.
     */
    List<MyContact> lstContact = new ArrayList<MyContact>();
    boolean CheckAllItems = false;
    /**
     * Number of contacts already updated, as returned by DatabaseHandler.GetUpdatedContactsCount;
     * it is subtracted from the user's credit for display and from the allowed count when capping
     * an update.
     */
    int UpdateCountFromDB = 0;
    /**
     * Region used by PhoneNumberUtils.formatNumber; the default is replaced by the intent's
     * CountryISO extra in getAllContacts.
     */
    String CountryISO = "US";
    /**
     * Together with endDate, times the update and recount done by the update task; the difference
     * is shown in the success dialog.
     */
    Calendar startDate = Calendar.getInstance();
    Calendar endDate = Calendar.getInstance();
    /**
     * These three copies of intent extras let the adapter highlight the removed trunk code and the
     * added country code on each row.
     */
    String globalTrunkCode = "";
    String globalCountryCode = "";
    Boolean globalIsRemovingTrunkCode = false;
    /**
     * Only read in the empty-list branch after an update, where it decides whether the purchase
     * wording replaces the default text.
     */
    private boolean readyToPurchase = false;


    /**
     * Returns the default contact image when hasPhoto is false; otherwise finds a contact id by
     * phone-lookup on the number, opens that contact's photo stream, and decodes it. When no
     * contact matches, the stream is null or reading fails, the default image is returned instead.
     */
    public static Bitmap retrieveContactPhoto(Context context, String number, Boolean hasPhoto) {
        if (!hasPhoto) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.default_contact_image);
        }
        ContentResolver contentResolver = context.getContentResolver();
        String contactId = null;
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(number));

        String[] projection = new String[]{
                ContactsContract.PhoneLookup.DISPLAY_NAME,
                ContactsContract.PhoneLookup._ID};

        Cursor cursor =
                contentResolver.query(
                        uri,
                        projection,
                        null,
                        null,
                        null);

        // If several contacts match the number, the loop keeps the id of the last row the cursor
        // returns.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.PhoneLookup._ID));
            }
            cursor.close();
        }

        // Decoded up front so the default is what comes back whenever no photo is found below.
        Bitmap photo = BitmapFactory.decodeResource(context.getResources(), R.drawable.default_contact_image);
        if (contactId != null) {

            try {
                // openContactPhotoInputStream returns null for a contact without a photo, which
                // the two null checks below cover.
                InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(),
                        ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, Long.valueOf(contactId)));

                if (inputStream != null) {
                    photo = BitmapFactory.decodeStream(inputStream);
                }

                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return photo;
    }

    /**
     * Opens the app's store page through the market URI scheme; any exception from startActivity,
     * such as no app handling that scheme, is logged instead of thrown.
     */
    public void ShowRate(View v) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            LogAppUsage.LogMyAppExceptionSafe(context, ex);
        }
    }

    /**
     * Loads a rewarded ad asynchronously; on success the ad is stored and a callback is attached
     * so that dismissing it clears the field and starts the next load, keeping one ad ready. A
     * failed load only clears the field, and nothing retries it.
     */
    private void loadRewardedAd() {
        RewardedAd.load(this, MyAdmobRewardAdUnit,
                new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
                    @Override
                    public void onAdLoaded(@NonNull RewardedAd ad) {
                        rewardedAd = ad;
                        // Set a full screen content callback to handle ad events.
                        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdDismissedFullScreenContent() {
                                rewardedAd = null;
                                loadRewardedAd(); // Preload next ad
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError adError) {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        rewardedAd = null;
                    }
                });
    }

    /**
     * Shows the loaded ad if there is one; the reward callback adds the reward amount to the
     * user's credit through Utility.IncreaseUserCredit and reports amount and type in a toast.
     * When no ad is loaded the user is told so and nothing else happens.
     */
    private void showRewardedAd() {
        if (rewardedAd != null) {
            rewardedAd.show(this, rewardItem -> {
                // Handle the reward
                int rewardAmount = rewardItem.getAmount();
                String rewardType = rewardItem.getType();
                Utility.IncreaseUserCredit(context, rewardAmount);
                MyToast.ShowCenteredBottomLong(context, "Reward Received: " + rewardAmount + " " + rewardType);
            });
        } else {
            MyToast.ShowCenteredBottomLong(this, "Ad not ready");
        }
    }

    /**
     * Set to this activity in onCreate and again in btnUpdateClicked; the background tasks,
     * dialogs and static helpers all use it, so it is null before onCreate runs.
     */
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display);
        context = this;
        LICENSE_KEY = G.getApplicationKey();

        // Loaded at start so an ad can already be ready when the allowance runs out and the ads
        // option is offered.
        loadRewardedAd();

        try {

            Button btnUpdate = this.findViewById(R.id.btnUpdate);
            // Stays disabled until the loading task has created the adapter, since
            // btnUpdateClicked reads its tick states.
            btnUpdate.setEnabled(false);

            // Reading contacts and the database runs in doInBackground; all view changes wait for
            // onPostExecute on the UI thread.
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected void onPreExecute() {
                    pd = new ProgressDialog(context);
                    pd.setTitle(getString(R.string.WaitProcessing));
                    pd.setMessage(getString(R.string.DisplayWaitReadingContacts));
                    pd.setCancelable(false);
                    pd.setIndeterminate(false);
                    // The Cancel button only dismisses the dialog and shows a toast; the task
                    // itself is not cancelled, so its onPostExecute still runs.
                    pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.Cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            MyToast.ShowCenteredMiddleShort(context, getString(R.string.CancelledByUser));
                            dialog.dismiss();
                        }
                    });
                    pd.show();

                }

                @Override
                protected Integer doInBackground(Void... voids) {

                    try {
                        DatabaseHandler db = new DatabaseHandler(Display.this);
                        // The count is read before the contacts so that UpdateAvailableCredit in
                        // onPostExecute uses the current value; it is also saved under
                        // UpdateCount, which IsAllConsumed checks as a second source.
                        UpdateCountFromDB = db.GetUpdatedContactsCount(context);
                       MySharedPreference.SetSharedPref(context, MySharedPreference.UpdateCount, UpdateCountFromDB);
                        // Fills lstContact on this background thread; nothing reads the list yet
                        // because the adapter is created only after this returns.
                        getAllContacts(getContentResolver());
                    } catch (Exception ex) {
                        LogAppUsage.LogMyAppExceptionSafe(context, ex);
                    }

                    // The result is not used by onPostExecute.
                    return -1;
                }

                @Override
                protected void onPostExecute(Integer integer) {

                    if (pd != null && pd.isShowing())
                        pd.dismiss();

                    UpdateAvailableCredit();
                    Button btnUpdate = findViewById(R.id.btnUpdate);
                    btnUpdate.setEnabled(true);

                    ListView lv1 = findViewById(R.id.lv);
                    // Built only now so the state array's capacity hint matches the number of
                    // contacts just read.
                    ma = new MyAdapter();
                    lv1.setAdapter(ma);

                    lv1.setOnItemClickListener(Display.this);
                    lv1.setItemsCanFocus(false);
                    lv1.setTextFilterEnabled(true);

                    CheckBox ch1 = findViewById(R.id.chkSelectAll);
                    TextView txtNumberOfContacts = findViewById(R.id.txtNumberOfContacts);
                    // With results, the select-all box, update button and count label are shown;
                    // the label string differs between one contact and any other number.
                    if (lstContact.size() > 0) {
                        ch1.setVisibility(View.VISIBLE);
                        btnUpdate.setVisibility(View.VISIBLE);
                        txtNumberOfContacts.setVisibility(View.VISIBLE);
                        if (lstContact.size() != 1) {
                            txtNumberOfContacts.setText(lstContact.size() + getString(R.string.lblContacts1));
                        } else {
                            txtNumberOfContacts.setText(lstContact.size() + getString(R.string.lblContactss));
                        }
                    } else {
                        ch1.setVisibility(View.GONE);
                        btnUpdate.setVisibility(View.GONE);
                        txtNumberOfContacts.setVisibility(View.GONE);
                        // No matching contacts and no allowance left: the rate button is
                        // relabelled as a purchase button and launches the billing flow.
                        if (lstContact.size() == 0 && IsAllConsumed()) {
                            Button rateAndGetButton = findViewById(R.id.btnRate);
                            rateAndGetButton.setText(getString(R.string.lblBuy3));
                            rateAndGetButton.setVisibility(View.VISIBLE);
                            rateAndGetButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    try {
                                        TryToPurchase();
                                    } catch (Exception ex) {
                                        LogAppUsage.LogMyAppExceptionSafe(context, ex);
                                    }
                                }
                            });
                        }
                    }
                }

            }.execute((Void) null);

            CheckBox ch = findViewById(R.id.chkSelectAll);
            ch.setChecked(false);
            ch.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Kept in a field so the chosen state is also available outside this click.
                    CheckAllItems = ((CheckBox) v).isChecked();

                    // the adapter exists only once the contacts have been loaded
                    if (ma != null && ma.mCheckStates != null) {
                        // ensure the state array covers every row before applying the select-all state
                        ma.mCheckStates.put(lstContact.size() - 1, true);
                        for (int i = 0; i < ma.mCheckStates.size(); i++) {
                            ma.mCheckStates.put(i, CheckAllItems);
                        }
                        // Redraws the rows with the new ticks; CheckFinalStatus then recounts them
                        // and updates the label and the select-all box.
                        ma.notifyDataSetChanged();
                        ma.CheckFinalStatus();
                    }
                }
            });
        } catch (Exception ex) {
            // Any exception while wiring the views is passed to MyLog.HandleException instead of
            // ending onCreate.
            MyLog.HandleException(getApplicationContext(), ex);
        }
    }

    /**
     * Shows the remaining credit in the action bar subtitle for users who have not purchased:
     * stored UserCredit minus UpdateCountFromDB, clamped at zero. For example credit 100 with 30
     * updated shows 70 remaining; credit 20 with 30 updated gives -10, shown as 0 in red.
     * Purchased users get an empty subtitle.
     */
    public void UpdateAvailableCredit() {
        try {
            ActionBar myActionBar = getActionBar();
            if (!G.GetIsPurchased(context)) {
                int Available = MySharedPreference.GetSharedPref(context, MySharedPreference.UserCredit) - UpdateCountFromDB;
                if (Available < 0)
                    Available = 0;
                if (Available > 0)
                    myActionBar.setSubtitle(Available + " " + getString(R.string.lblCreditsRemaining));
                else
                    myActionBar.setSubtitle(Html.fromHtml("<font color='#e60000'>" + Available + " " + getString(R.string.lblCreditsRemaining) + "</font>"));
            } else
                myActionBar.setSubtitle("");
        } catch (Exception ex) {
            LogAppUsage.LogMyAppExceptionSafe(context, ex);
        }
    }

    @Override
    protected void onResume() {
        // Refreshed on every resume so the subtitle reflects credit changed while the activity was
        // in the background, for example after a reward or a rating.
        UpdateAvailableCredit();
        super.onResume();
        // Pads the root layout by the system bar and display cutout insets so content is not drawn
        // under them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.relDisplayActivity), (v, windowInsets) -> {
            Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            // Apply the system bar and cutout insets as padding to the view.
            v.setPadding(insets.left, insets.top, insets.right, insets.bottom);

            // Returning the insets unconsumed lets child views still receive them.
            return windowInsets;

        });
    }

    /**
     * Asks for a manual sync of the contacts authority on every account whose syncable state is
     * greater than zero (zero means not syncable, negative means unknown). If master auto-sync is
     * off the user is prompted first, but the requests are still made; any exception is swallowed.
     */
    private void requestSync() {
        try {
            if (!ContentResolver.getMasterSyncAutomatically()) {
                promptUserToEnableAutoSync();
            }

            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY) > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
                    ContentResolver.requestSync(account, ContactsContract.AUTHORITY, bundle);
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the enable-auto-sync dialog at most once, because the stored flag is set before the
     * dialog appears; its positive button opens the system sync settings.
     */
    private void promptUserToEnableAutoSync() {
        if (!MySharedPreference.GetStatus(context, MySharedPreference.IsSyncAlertShown)) {
            MySharedPreference.SetStatus(context, MySharedPreference.IsSyncAlertShown, true);
            LogAppUsage.LogMyAppUsageSafe(context, "sync_AlertUserToEnableAutoSync", "sync_AlertUserToEnableAutoSync");
            new AlertDialog.Builder(this)
                    .setTitle("Enable Auto-Sync")
                    .setMessage("Auto-sync is currently disabled. Please enable it to allow synchronization. Otherwise your contacts might get reverted back to initial state.")
                    .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
                            startActivity(intent);

                        }
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Reports whether a user who has not purchased has used the allowance: true if either the
     * in-memory count or the stored UpdateCount reaches Utility.GetAllowedCount. With an allowed
     * count of 100, either count at 100 or more returns true. Purchased users always get false.
     */
    public Boolean IsAllConsumed() {
        if (!G.GetIsPurchased(context)) {
            if (UpdateCountFromDB >= Utility.GetAllowedCount(context))
                return true;
           else if (MySharedPreference.GetSharedPref(context, MySharedPreference.UpdateCount) >= Utility.GetAllowedCount(context)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Chooses the action from the button's label: text starting with "Support" launches the
     * purchase flow, anything else goes to onInviteClicked, which only shows a toast.
     */
    public void btnInviteCicked(View v) {
        try {
            Button btn = (Button) v;
            String str = btn.getText().toString();
            if (str.startsWith("Support"))
                TryToPurchase();
            else
                onInviteClicked();
        } catch (Exception ex) {
            MyLog.HandleException(getApplicationContext(), ex);
        }
    }

    private void onInviteClicked() {
        MyToast.ShowCenteredBottomShort(context, getString(R.string.lblNoLongerSupported));
    }

    /**
     * Launches the billing flow for the single product in G.productDetails; when that is null the
     * user is told billing is not supported. G.context is set to this activity before the flow
     * starts.
     */
    public void TryToPurchase() {
        if (G.productDetails != null) {
            G.context = this;
            ImmutableList productList = ImmutableList.of(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(G.productDetails)
                            .build());


            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productList)
                    .build();

            // Launch the billing flow
            G.billingClient.launchBillingFlow(this, billingFlowParams);
        } else
            MyToast.ShowCenteredBottomLong(context, getString(R.string.lblBillingNotSupported));
    }

    /**
     * Reads the filter options from the launching intent, queries every phone number row, and
     * passes each row to ExtractData, which adds matches to lstContact; the list is sorted
     * afterwards. Missing extras cause exceptions that are caught and logged here, leaving the
     * list as far as it got.
     */
    public void getAllContacts(ContentResolver cr) {
        try {
            Intent myIntent = getIntent(); // gets the previously created intent
            Boolean IsStartingWith = myIntent.getExtras().getBoolean("IsStartingWith");
            String startsWith = myIntent.getExtras().get("StartsWith").toString();

            Boolean IsLength = myIntent.getExtras().getBoolean("IsLength");
            String Length = myIntent.getExtras().getString("Length");

            Boolean IsRemoveTrunkCode = myIntent.getExtras().getBoolean("IsRemoveTrunk");
            String TrunkCode = myIntent.getExtras().getString("TrunkCode");

            String CountryCode = myIntent.getExtras().getString("CountryCode");
            // Copied into fields because the adapter needs them later to highlight what changed on
            // each row.
            globalCountryCode = CountryCode;

            globalTrunkCode = TrunkCode;
            globalIsRemovingTrunkCode = IsRemoveTrunkCode;


            CountryISO = myIntent.getExtras().getString("CountryISO");

            String[] projections = new String[]{
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,

                    // Photo fields
                    ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
                    ContactsContract.CommonDataKinds.Phone.PHOTO_FILE_ID,
            };

            // Get all phone numbers.
            Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, projections, null, null, null);
            if (cursor == null) {
                MyToast.ShowCenteredMiddleLong(context, getString(R.string.lblCannotReadContactss));
                return;
            }

            try {
                // On an empty cursor moveToFirst returns false; the first ExtractData call then
                // fails to read its columns, and its own catch logs that and returns.
                cursor.moveToFirst();
                ExtractData(cursor, IsStartingWith, IsLength, startsWith, IsRemoveTrunkCode, TrunkCode, CountryCode, Length);

                while (cursor.moveToNext()) {
                    ExtractData(cursor, IsStartingWith, IsLength, startsWith, IsRemoveTrunkCode, TrunkCode, CountryCode, Length);
                }
            } finally {
                cursor.close();
            }

            LogAppUsage.LogMyAppUsageSafe(context, "SearchingWithParameters", "startsWith" + startsWith + "length" + Length + "CountryCode" + CountryCode + "trunk" + TrunkCode + "found" + lstContact.size());
            // Uses MyContact's natural ordering, so MyContact must be Comparable.
            Collections.sort(lstContact);

        } catch (Exception ex) {
            LogAppUsage.LogMyAppExceptionSafe(context, ex);
        }
    }

    /**
     * Reads one cursor row and adds it through AddNumberToList when its number passes the filter.
     * Rows with a null number or one containing "+" are skipped. The four branches cover each
     * combination of the prefix and length options; with neither option set, every remaining
     * number is added.
     */
    public void ExtractData(Cursor cursor, Boolean IsStartingWith, Boolean IsLength, String startsWith, Boolean IsRemoveTrunkCode, String TrunkCode, String CountryCode, String Length) {
        String phoneNumber;
        String contactId;
        String name;
        Boolean hasPhoto = false;
        try {
            contactId = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID));
            name = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            phoneNumber = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String photoIdOrNull = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_ID));
            String thumbOrNull = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI));
            String uriOrNull = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            String fileIdOrNull = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_FILE_ID));
            // A contact counts as having a photo when any of the four photo columns is non-null;
            // retrieveContactPhoto uses this to skip the lookup.
            hasPhoto = photoIdOrNull != null || thumbOrNull != null || uriOrNull != null || fileIdOrNull != null;
        } catch (Exception ex) {
            LogAppUsage.LogMyAppExceptionSafe(context, ex);
            return;
        }
        if (phoneNumber == null)
            return;
        // A "+" means the number is already written in international form, so it is left out of
        // the list.
        if (phoneNumber.contains("+")) {
            return;
        }


        // Matching is done on the number without separators such as spaces, dashes and brackets,
        // while the original text is kept for display.
        String myStripedNumber = PhoneNumberUtils.stripSeparators(phoneNumber);

        // Example: prefix "0", length "10", number "(012) 345-6789" strips to "0123456789", which
        // starts with "0" and has 10 characters, so it is added. Length is only parsed when
        // IsLength is set, because the && checks short-circuit.
        if ((IsStartingWith && IsLength) && myStripedNumber.startsWith(startsWith) && myStripedNumber.length() == Integer.parseInt(Length))
            AddNumberToList(contactId, name, phoneNumber, myStripedNumber, IsRemoveTrunkCode, TrunkCode, CountryCode, hasPhoto);
        else if ((IsStartingWith) && !(IsLength) && myStripedNumber.startsWith(startsWith))
            AddNumberToList(contactId, name, phoneNumber, myStripedNumber, IsRemoveTrunkCode, TrunkCode, CountryCode, hasPhoto);
        else if (!(IsStartingWith) && (IsLength) && myStripedNumber.length() == Integer.parseInt(Length))
            AddNumberToList(contactId, name, phoneNumber, myStripedNumber, IsRemoveTrunkCode, TrunkCode, CountryCode, hasPhoto);
        else if (!(IsStartingWith) && !(IsLength))
            AddNumberToList(contactId, name, phoneNumber, myStripedNumber, IsRemoveTrunkCode, TrunkCode, CountryCode, hasPhoto);
    }

    /**
     * Builds a MyContact for one matching number and computes its new number: CountryCode followed
     * by the stripped digits, with a leading TrunkCode removed when requested. The new number is
     * formatted for CountryISO; if formatting gives nothing, the unformatted number is used.
     * Contacts already in the list are not added again.
     */
    public void AddNumberToList(String contactId, String name, String phoneNumber, String TrimmedNumber, boolean IsRemoveTrunkCode, String TrunkCode, String CountryCode, Boolean hasPhoto) {
        MyContact c = new MyContact();
        c.setContactId(contactId);
        c.setInitialPhoneNumber(phoneNumber);
        // Marked as not updated; DatabaseHandler works on this object when the update runs.
        c.setIsUpdated((short) 0);
        c.setName(name);
        c.setHasPhoto(hasPhoto);
        String NewNumber = "";

        if (IsRemoveTrunkCode) {
            // TrunkCode is used inside a regular expression anchored at the start, so only a
            // leading occurrence is removed. Example: country code "+44", trunk "0", digits
            // "07700900123" gives "+447700900123".
            NewNumber = CountryCode + TrimmedNumber.replaceFirst("^(" + TrunkCode + ")", "");
        } else
            NewNumber = CountryCode + TrimmedNumber;

        String formattedPhoneNumber = null;

        try {
            // A formatting exception is logged and leaves formattedPhoneNumber null, which the
            // fallback below handles.
            formattedPhoneNumber = PhoneNumberUtils.formatNumber(NewNumber, CountryISO);
        } catch (Exception ex) {
            LogAppUsage.LogMyAppUsageSafe(context, "ErrorInFormatting", "ErrorFormatingNumber:" + NewNumber);
            MyLog.e(ex.getMessage());
        }

        // String concatenation never yields null, so NewNumber is never null here; it is empty
        // only when both the country code and the remaining digits are empty, in which case
        // nothing is added and the case is logged.
        if (formattedPhoneNumber == null || formattedPhoneNumber.isEmpty()) {
            if (NewNumber != null && !NewNumber.isEmpty()) {
                c.setModifiedPhoneNumber(NewNumber);
                // contains relies on MyContact.equals to decide what counts as a duplicate.
                if (!lstContact.contains(c))
                    lstContact.add(c);
            } else {
                if (NewNumber != null)
                    LogAppUsage.LogMyAppUsageSafe(context, "Error:NewNumberIsNullOrEmpty", "OriginalNumber:" + phoneNumber + ";TrimmedNumber:" + TrimmedNumber + ";NewNumber:IsNull" + (NewNumber == null) + ";NewNumber:" + NewNumber);
                else
                    LogAppUsage.LogMyAppUsageSafe(context, "Error:NewNumberIsNullOrEmpty", "OriginalNumber:" + phoneNumber + ";TrimmedNumber:" + TrimmedNumber + ";NewNumber:Null");
            }
        } else {
            c.setModifiedPhoneNumber(formattedPhoneNumber);
            if (!lstContact.contains(c))
                lstContact.add(c);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Handler for the update button. A selection of at least one row is required. When the
     * allowance is used up, the user gets the rate dialog if they have not rated, the purchase/ads
     * dialog if that alert has not been shown, or else a plain buy prompt. Otherwise the selected
     * contacts are written on a background task and the screen is rebuilt from the result.
     */
    public void btnUpdateClicked(View v) {
        context = this;
        if (getSelectedCount() == 0) {
            MyToast.ShowCenteredMiddleShort(context, getString(R.string.lblPleaseSelectMsg));
            return;
        }
        try {
            if (IsAllConsumed()) {
                if (Utility.GetIsNotAlreadyRated(context)) {
                    ShowAlertToRate();
                } else {
                    if (!Utility.GetIsAlertShown(context))
                        ShowAlertToPurchaseOrAdsOrInvite();
                    else {
                        new AlertDialog.Builder(this)
                                .setTitle(getString(R.string.Alert))
                                .setMessage(getString(R.string.lblDoyou) + Utility.GetAllowedCount(context) + getString(R.string.lblDoYouwantToBuy))
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        try {
                                            TryToPurchase();
                                        } catch (Exception ex) {
                                            MyLog.HandleException(getApplicationContext(), ex);
                                        }
                                    }
                                })
                                .setNegativeButton(android.R.string.no, null)
                                .show();
                    }
                }
            } else {
                if (getSelectedCount() == 0) {
                    MyToast.ShowCenteredMiddleShort(context, getString(R.string.lblPleaseSelectMsg));
                    return;
                }
                // Disabled so a second update cannot start while this one runs; onPostExecute and
                // onCancelled both enable it again.
                v.setEnabled(false);

                context = this;

                new AsyncTask<Void, Void, Long>() {

                    @Override
                    protected void onPreExecute() {
                        pd = new ProgressDialog(context);
                        pd.setTitle(getString(R.string.WaitProcessing));
                        pd.setMessage(getString(R.string.lblPleaseWait) + getString(R.string.lblIttakestimes));
                        pd.setCancelable(false);
                        pd.setIndeterminate(false);
                        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.lblCancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MyToast.ShowCenteredMiddleShort(context, getString(R.string.lblCancelbyuser));
                                dialog.dismiss();
                                // cancel(true) interrupts the background work and makes the task
                                // call onCancelled instead of onPostExecute.
                                cancel(true);
                            }
                        });
                        pd.show();

                        // The duration covers the update and the recount. endDate is set only
                        // when both finish without an exception.
                        startDate = Calendar.getInstance();
                    }

                    @Override
                    protected Long doInBackground(Void... voids) {
                        // Stays -1 when the update throws, and that value then reaches the summary
                        // messages.
                        long UpdatedCount = -1;
                        try {
                            UpdatedCount = UpdateContacts();

                            // reload the updated count after updating
                            DatabaseHandler db = new DatabaseHandler(Display.this);
                            // Counted again after the write so UpdateAvailableCredit and
                            // IsAllConsumed in onPostExecute see the new total.
                            UpdateCountFromDB = db.GetUpdatedContactsCount(context);
                           MySharedPreference.SetSharedPref(context, MySharedPreference.UpdateCount, UpdateCountFromDB);

                            endDate = Calendar.getInstance();
                        } catch (Exception ex) {
                            LogAppUsage.LogMyAppExceptionSafe(context, ex);
                        }

                        return UpdatedCount;

                    }


                    // When doInBackground did return, the full completion path runs so the list
                    // and counts reflect any writes made before the cancel.
                    @Override
                    protected void onCancelled(Long Updated) {
                        // A task cancelled before it ran has no result and changed nothing.
                        if (Updated != null)
                            onPostExecute(Updated);
                        else
                            findViewById(R.id.btnUpdate).setEnabled(true);
                    }

                    @Override
                    protected void onPostExecute(Long Updated) {
                        // The list is rebuilt here on the UI thread, so the adapter never reads
                        // it while it changes.
                        lstContact.clear();
                        // Cleared together with the list so no tick stays attached to a position
                        // that now holds another contact.
                        ma.mCheckStates.clear();
                        // Runs the same query and filter as at start; contacts that now contain
                        // "+" drop out because ExtractData skips such numbers.
                        getAllContacts(getContentResolver());

                        String stringDuration = "";
                        // Shown to one decimal place, for example 2300 ms becomes "2.3"; the two
                        // branches differ only by a space before the closing bracket.
                        long durationInMillis = endDate.getTimeInMillis() - startDate.getTimeInMillis();
                        if (TimeUnit.MILLISECONDS.toSeconds(durationInMillis) < 1)
                            stringDuration = "( in " + new DecimalFormat("#.#").format((durationInMillis * 1.0) / (1000 * 1.0)) + " seconds)";
                        else
                            stringDuration = "( in " + new DecimalFormat("#.#").format((durationInMillis * 1.0) / (1000 * 1.0)) + " seconds )";

                        LogAppUsage.LogMyAppUsageSafe(context, Updated + " updated In ", stringDuration);
                        if (pd != null && pd.isShowing())
                            pd.dismiss();
                        UpdateAvailableCredit();
                        Button btnUpdate = findViewById(R.id.btnUpdate);
                        btnUpdate.setEnabled(true);
                        CheckBox ch1 = findViewById(R.id.chkSelectAll);
                        ch1.setChecked(false);
                        // No matching contacts left and allowance remaining: the list controls are
                        // hidden and a message with the updated count and duration is shown,
                        // together with the rate and invite buttons.
                        if (lstContact.size() == 0 && !IsAllConsumed()) {
                            TextView tv = findViewById(R.id.txtNumberOfContacts);
                            TextView empty_text = findViewById(R.id.emptyText);
                            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(10, 10, 10, 10);
                            empty_text.setLayoutParams(lp);
                            Button btnUpdate1 = findViewById(R.id.btnUpdate);
                            CheckBox ch2 = findViewById(R.id.chkSelectAll);
                            Button btnRateAndGet = findViewById(R.id.btnRate);
                            TextView txtInv = findViewById(R.id.txtInvite);
                            Button btnInv = findViewById(R.id.btnInviteDisplay);
                            btnUpdate1.setVisibility(View.GONE);
                            ch2.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            empty_text.setText(getString(R.string.lblAllThe) + Updated + getString(R.string.lblmsg1) + "\n" + stringDuration + "\n" + getString(R.string.lblMsg2));
                            btnRateAndGet.setVisibility(View.VISIBLE);
                            txtInv.setVisibility(View.VISIBLE);
                            btnInv.setVisibility(View.VISIBLE);
                            if (!G.GetIsPurchased(context) && readyToPurchase) {
                                txtInv.setText(R.string.lblPurchaseWouldYou);
                                btnInv.setText(Html.fromHtml(getString(R.string.lblBuy1432) + " (<small>" + G.ItemPrice + "</small>)"));
                            }
                        }
                        // No matching contacts left and no allowance: the rate button becomes a
                        // buy button showing the price and launches the billing flow.
                        if (lstContact.size() == 0 && IsAllConsumed()) {
                            TextView tv = findViewById(R.id.txtNumberOfContacts);
                            Button btnUpdate1 = findViewById(R.id.btnUpdate);
                            CheckBox ch2 = findViewById(R.id.chkSelectAll);
                            btnUpdate1.setVisibility(View.GONE);
                            ch2.setVisibility(View.GONE);
                            tv.setVisibility(View.GONE);
                            TextView empty_text = findViewById(R.id.emptyText);
                            Button btnRateAndGet = findViewById(R.id.btnRate);
                            btnRateAndGet.setText(Html.fromHtml(getString(R.string.lblBuy1432) + " (<small>" + G.ItemPrice + "</small>)"));
                            btnRateAndGet.setVisibility(View.VISIBLE);
                            btnRateAndGet.setOnClickListener(new View.OnClickListener() {
                                public void onClick(View view) {
                                    try {
                                        TryToPurchase();
                                    } catch (Exception ex) {
                                        MyLog.HandleException(getApplicationContext(), ex);
                                    }
                                }
                            });

                        }

                        TextView txtNumberOfContacts = findViewById(R.id.txtNumberOfContacts);
                        // The label string differs between exactly one remaining contact and any
                        // other number.
                        if (lstContact.size() != 1) {
                            txtNumberOfContacts.setText(lstContact.size() + getString(R.string.lblContacts));
                        } else {
                            txtNumberOfContacts.setText(lstContact.size() + getString(R.string.lblContct1));
                        }
                        ma.notifyDataSetChanged();
                        // The singular message is used only when exactly one contact was updated.
                        if (Updated == 1)
                            ShowSuccessMesssage(Updated, Updated + getString(R.string.lblSuccessMsg) + "\n\n" + stringDuration + "\n");
                        else
                            ShowSuccessMesssage(Updated, Updated + getString(R.string.lblSa) + "\n\n" + stringDuration + "\n");
                        // Pushes the changed contacts to the syncing accounts right after the
                        // write.
                        requestSync();


                    }

                }.execute((Void) null);

                // Runs right after the update task starts, not after it finishes.
                ReviewHelper.requestReview(this);

            }
        } catch (Exception ex) {
            // Any exception while handling the click is passed to MyLog.HandleException.
            MyLog.HandleException(getApplicationContext(), ex);
        }
    }

    /**
     * Shown when the allowance is used up and the user has not rated. Yes adds 100 credits before
     * the store is opened, marks the app as rated and opens the store page; the confirming toast
     * is shown only to users who have not purchased. No closes the dialog, and the neutral button
     * starts the purchase.
     */
    public void ShowAlertToRate() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(getString(R.string.Alert));
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(getString(R.string.lblYouhaveAlready) + Utility.GetAllowedCount(context) + getString(R.string.lblCanyouprovidefeedback));


        adb.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Utility.IncreaseUserCredit(context, 100);
                if (!G.GetIsPurchased(context))
                    MyToast.ShowCenteredBottomLong(context, "100 credits added.");
                UpdateAvailableCredit();


                Utility.SetIsAlreadyRated(context);

                try {
                    RateThisApp();
                } catch (Exception ex) {
                    LogAppUsage.LogMyAppExceptionSafe(context, ex);
                    MyLog.HandleException(getApplicationContext(), ex);
                }

            }
        });

        adb.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        adb.setNeutralButton(getString(R.string.lblBuy), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    TryToPurchase();
                } catch (Exception ex) {
                    MyLog.HandleException(getApplicationContext(), ex);
                }
            }
        });


        adb.show();


    }

    /**
     * Shown when the allowance is used up and the user has already rated. The positive button buys
     * with the price in its label. The neutral button is rate-this-app while the user has not
     * rated, otherwise it shows a rewarded ad, whose reward callback adds the actual reward amount
     * to the credit. A Cancel button appears only when the allowed count is above zero.
     */
    public void ShowAlertToPurchaseOrAdsOrInvite() {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        adb.setTitle(getString(R.string.Alert));
        adb.setIcon(android.R.drawable.ic_dialog_alert);
        adb.setMessage(getString(R.string.lblYouAlreadyDid, Utility.GetAllowedCount(context)));


        adb.setPositiveButton(Html.fromHtml(getString(R.string.lblBuy1432) + " (<small>" + G.ItemPrice + "</small>)"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    TryToPurchase();
                } catch (Exception ex) {
                    MyLog.HandleException(getApplicationContext(), ex);
                }
            }
        });

        if (Utility.GetIsNotAlreadyRated(context)) {
            adb.setNeutralButton(R.string.lblRateHundredCredit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Marks the app as rated before opening the store, so this offer is not shown
                    // again even if the store cannot open.
                    Utility.SetIsAlreadyRated(context);
                    try {
                        RateThisApp();
                    } catch (Exception ex) {
                        LogAppUsage.LogMyAppExceptionSafe(context, ex);
                        MyLog.HandleException(getApplicationContext(), ex);
                    }
                    dialog.cancel();
                }
            });
        } else {
            adb.setNeutralButton("Ads (200 Credits)", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showRewardedAd();
                    dialog.cancel();
                }
            });
        }

        if (Utility.GetAllowedCount(context) > 0) {
            adb.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
        }

        adb.show();
    }

    /**
     * Marks the app as rated before launching the store page, so a failed launch still counts as
     * rated; the failure is only logged.
     */
    public void RateThisApp() {

        LogAppUsage.LogMyAppUsageSafe(context, "TryingToRate", "Nothing");
        Utility.SetIsAlreadyRated(context);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + getPackageName()));
            startActivity(intent);
        } catch (Exception ex) {
            LogAppUsage.LogMyAppUsageSafe(context, "ExceptionToLaunchGooglePlayRate", "Nothing");
        }
    }

    /**
     * Builds the post-update summary dialog. The OK button only closes it. For more than 50
     * updates, users who have not purchased get a buy button; for 50 or fewer, a rate button
     * appears if the user has not rated, else a buy button if not purchased.
     */
    public void ShowSuccessMesssage(Long Updated, String Msg) {
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        AlertDialog alert = adb.create();

        alert.setTitle(getString(R.string.lblSuccesss));
        alert.setMessage(Msg);

        alert.setButton2(getString(R.string.lblOk), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        if (Updated > 50) {
            if (!G.GetIsPurchased(context)) {
                alert.setButton(Html.fromHtml(getString(R.string.lblBuy1432) + " (<small>" + G.ItemPrice + "</small>)"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            TryToPurchase();
                        } catch (Exception ex) {
                            MyLog.HandleException(getApplicationContext(), ex);
                        }
                    }
                });
            }
        } else {
            if (Utility.GetIsNotAlreadyRated(context)) {
                alert.setButton(getString(R.string.lblRateThisApp123), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        RateThisApp();

                    }
                });

            } else if (!G.GetIsPurchased(context)) {
                alert.setButton(Html.fromHtml(getString(R.string.lblBuy1432) + " (<small>" + G.ItemPrice + "</small>)"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            TryToPurchase();
                        } catch (Exception ex) {
                            MyLog.HandleException(getApplicationContext(), ex);
                        }
                    }
                });
            }
        }

        // Skipped while the activity is finishing, since the dialog would need a live window.
        if (!isFinishing()) {
            alert.show();
            // The message view exists only after show(), so centring has to come afterwards.
            TextView messageText = alert.findViewById(android.R.id.message);
            messageText.setGravity(Gravity.CENTER);
        }


    }

    /**
     * Counts ticked rows as distinct MyContact objects, so rows that MyContact.equals considers
     * the same count once. A position with no stored state reads as false. The adapter must
     * already exist.
     */
    public long getSelectedCount() {

        Set selectedContacts = new HashSet<MyContact>();
        boolean result;
        for (int i = 0; i < lstContact.size(); i++) {
            result = ma.mCheckStates.get(i);
            if (result) {
                selectedContacts.add(lstContact.get(i));
            }
        }
        return selectedContacts.size();
    }

    /**
     * Collects the distinct ticked contacts, caps them for users who have not purchased, and
     * writes them through DatabaseHandler.UpdateContacts, returning its count. HashSet order is
     * not list order, so which contacts fall inside the cap does not follow the screen order.
     */
    public long UpdateContacts() {
        Set selectedContacts = new HashSet<MyContact>();
        boolean result;
        for (int i = 0; i < lstContact.size(); i++) {
            result = ma.mCheckStates.get(i);
            if (result) {
                selectedContacts.add(lstContact.get(i));
            }
        }
        List<MyContact> DedupedList = new ArrayList<MyContact>(selectedContacts);
        DatabaseHandler db = new DatabaseHandler(Display.this);
        if (!G.GetIsPurchased(context)) {
            // free users can only update up to their remaining allowance
            if (DedupedList.size() > Utility.GetAllowedCount(context) - UpdateCountFromDB) {
                // Only reached when IsAllConsumed was false, so the remaining allowance is
                // positive. Example: allowed 100, already updated 90, 25 ticked gives subList(0,
                // 10).
                DedupedList = DedupedList.subList(0, Utility.GetAllowedCount(context) - UpdateCountFromDB);
            }
            LogAppUsage.LogMyAppUsageSafe(context, "FreeUpdatedCountryCode", "Count : " + DedupedList.size());
        } else
            LogAppUsage.LogMyAppUsageSafe(context, "PaidUpdatedCountryCode", "Count : " + DedupedList.size());

        return db.UpdateContacts(this, DedupedList);

    }


    /**
     * Runs after setContentView, so the empty view is attached to the list before any adapter is
     * set.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View empty = findViewById(R.id.empty);
        ListView list = findViewById(R.id.lv);
        list.setEmptyView(empty);
    }

    /**
     * Flips the tapped row's tick (setChecked redraws the rows) and then updates the count label
     * and the select-all box.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        ma.toggle(position);
        ma.CheckFinalStatus();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item is reported as handled without any further action; every other item goes
        // to the default handling.
        switch (item.getItemId()) {
            case android.R.id.home:
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }


    /**
     * Adapter over lstContact that keeps each row's tick in mCheckStates, keyed by list position,
     * and redraws both the old and new number for each row.
     */
    class MyAdapter extends BaseAdapter implements CompoundButton.OnCheckedChangeListener {
        TextView tv1, tv;
        CheckBox cb;
        /**
         * Final, so after an update it is cleared rather than replaced and the activity's
         * references to it stay valid.
         */
        private final SparseBooleanArray mCheckStates;
        LayoutInflater mInflater;

        MyAdapter() {
            // The size is only a capacity hint; the array starts with no entries.
            mCheckStates = new SparseBooleanArray(lstContact.size());
            mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public int getCount() {

            return lstContact.size();
        }

        /**
         * Returns the position itself and a constant id, so rows have no stable ids.
         */
        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return 0;
        }

        public boolean isChecked(int position) {
            // Positions never stored read as unticked.
            return mCheckStates.get(position, false);
        }

        public void setChecked(int position, boolean isChecked) {
            mCheckStates.put(position, isChecked);
            notifyDataSetChanged();
        }

        public void toggle(int position) {
            setChecked(position, !isChecked(position));
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The position comes from the tag set in getView, so the view must have been bound
            // before this fires.
            mCheckStates.put((Integer) buttonView.getTag(), isChecked);
        }

        /**
         * Reuses the recycled row view when there is one and fills it from lstContact at this
         * position. The contact photo is looked up and decoded on every bind.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = mInflater.inflate(R.layout.row, null);

            ImageView ivBasicImage = convertView.findViewById(R.id.contactPhoto);
            Bitmap contactPhoto = retrieveContactPhoto(context, lstContact.get(position).getInitialPhoneNumber(), lstContact.get(position).getHasPhoto());
            if (contactPhoto != null) {
                ivBasicImage.setImageBitmap(contactPhoto);
            }
            TextView name = convertView.findViewById(R.id.contact_name);
            TextView phone = convertView.findViewById(R.id.phone_number);
            TextView phone_new = convertView.findViewById(R.id.phone_number_new);
            CheckBox chk = convertView.findViewById(R.id.checkBox_id);
            name.setText(getString(R.string.lblnamee) + lstContact.get(position).getName());

            // When trunk removal is on and the old number starts with the trunk code, that prefix
            // is shown in red in front of the rest of the number.
            if (globalIsRemovingTrunkCode && lstContact.get(position).getInitialPhoneNumber().startsWith(globalTrunkCode)) {
                phone.setText(Html.fromHtml(getString(R.string.lblBefore) + "<font color='#e60000'>" + globalTrunkCode + "</font>" + lstContact.get(position).getInitialPhoneNumber().replaceFirst("^(" + globalTrunkCode + ")", "")));
            } else
                phone.setText(getString(R.string.lblBefore) + lstContact.get(position).getInitialPhoneNumber());

            // The added country code is shown in green; replace removes every occurrence of it
            // from the new number, not only the leading one.
            phone_new.setText(Html.fromHtml(getString(R.string.lblAfter) + "<font color='#008000'>" + globalCountryCode + "</font>" + lstContact.get(position).getModifiedPhoneNumber().replace(globalCountryCode, "")));


            // Set before the click listener is attached; a click listener does not fire on
            // programmatic setChecked, so restoring the state here does not write back into
            // mCheckStates.
            chk.setChecked(mCheckStates.get(position));
            chk.setTag(position);

            // Attached again on every bind so a recycled view writes to the position it currently
            // shows, not the one it was first created for.
            chk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    CheckBox cb = (CheckBox) v;
                    mCheckStates.put(position, cb.isChecked());
                    CheckFinalStatus();
                    ma.notifyDataSetChanged();
                }
            });
            return convertView;
        }

        /**
         * Counts ticked rows over the whole list and shows them as "ticked/total", with the plural
         * label only above one. The select-all box is ticked only when every row is ticked, which
         * also holds for an empty list.
         */
        public void CheckFinalStatus() {
            int ContactsChecked = 0;
            Boolean Allchecked = true;
            for (int i = 0; i < lstContact.size(); i++) {
                Boolean result = mCheckStates.get(i);
                if (!result) {
                    Allchecked = false;
                } else {
                    ContactsChecked++;
                }
            }
            TextView ta = findViewById(R.id.txtNumberOfContacts);
            if (ContactsChecked > 1)
                ta.setText(ContactsChecked + "/" + lstContact.size() + " Contacts");
            else
                ta.setText(ContactsChecked + "/" + lstContact.size() + " Contact");

            CheckBox ch = findViewById(R.id.chkSelectAll);
            ch.setChecked(Allchecked);

        }


    }
}
