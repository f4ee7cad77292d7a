/*
 * The main screen of a contacts tool: its buttons open the pending, filter and chart screens, take
 * a backup of the phone's contacts into a local database, revert updated contacts, and start
 * rating, sharing and purchase flows. A backup runs from a button click or from onCreate when the
 * database is empty. It goes through TakeBackup, which asks for the contacts permissions, and
 * continues in onRequestPermissionsResult or straight into TakeBackupFinal, an AsyncTask that
 * saves the contacts and reports how long it took. A restore reverts the updated contacts on a
 * background task and then asks the system to sync. The fields context, pd, startBackup, endBackup
 * and doubleBackToExitPressedOnce hold state that these flows share across clicks, lifecycle
 * callbacks and background tasks.
 */
package com.Fenvario.prependcountrycodefree;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.Html;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.crashlytics.buildtools.reloc.com.google.common.collect.ImmutableList;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MainActivity extends Activity {

	/**
	 * Set to this activity in onCreate, onStart, onResume, TakeBackupFinal and the restore
	 * confirmation. It is the Context handed to dialogs, toasts, preferences and database calls,
	 * so onCreate assigns it before anything else uses it.
	 */
	private Context context;
	/**
	 * One progress dialog shared by the backup and restore tasks. Each onPreExecute replaces it,
	 * and each onPostExecute dismisses it only if it is still showing, because its Cancel button
	 * may already have closed it.
	 */
	private ProgressDialog pd;
	/**
	 * The READ_CONTACTS request uses this code, and onRequestPermissionsResult continues into the
	 * backup when the permission is granted.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	/**
	 * The WRITE_CONTACTS request uses this code, and its result branch only logs or shows a toast;
	 * it does not start the backup.
	 */
	private final int REQUEST_CODE_WRITE_PERMISSIONS = 124;
	/**
	 * Both timestamps get values at construction so they are never null. startBackup is reset in
	 * onPreExecute and endBackup on the background thread once the save finishes. If the task
	 * throws before endBackup is assigned, it keeps its earlier value, and the elapsed time is
	 * computed from that older timestamp.
	 */
	Calendar startBackup = Calendar.getInstance();
	Calendar endBackup = Calendar.getInstance();

	/**
	 * Builds a centered alert that always has an OK button. A second, rate button is added only
	 * when IsResultSuccess is true and the message text contains "0.". The backup success path
	 * passes true; every other caller passes false.
	 */
	public void ShowMessage(String Title, String Message, Boolean IsResultSuccess)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		alertDialog.setTitle(Title);
		alertDialog.setMessage(Message);

		alertDialog.setButton(getString(R.string.lblOk4), (dialog, which) -> {
        });
		if(IsResultSuccess && Message.contains("0.")){
			alertDialog.setButton2(getString(R.string.lblRateMyApp), (dialog, which) -> RateThisApp());
		}
		// The dialog is shown only while the activity is alive, which avoids showing a window for
		// a finishing activity. The message TextView exists only after show(), so its gravity is
		// set afterwards.
		if (!isFinishing()) {
			alertDialog.show();
			TextView messageText = alertDialog.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
		}
	}
	/**
	 * Result code for the app settings screen. onActivityResult only calls super, so nothing
	 * happens when the user returns.
	 */
	private static final int REQUEST_APP_SETTINGS = 168;
	
	@Override
	protected void onStart() {
		super.onStart();

		// Resets the shared context each time the activity becomes visible again.
		context = this;
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Two-press exit flag used by onBackPressed. The first press sets it and posts a reset 2000 ms
	 * later; a second press inside that window lets the activity close.
	 */
	boolean doubleBackToExitPressedOnce;
	/**
	 * Behaves in two ways depending on MyLog.IsProdVersion. In production it opens the store page.
	 * Otherwise it clears the local purchase flag, refreshes the buy button and, when a purchase
	 * is held, consumes it so the item can be bought again.
	 */
	public void ButtonRateClicked(View v){
		if(!MyLog.IsProdVersion ){
			G.SetIsPurchasedBasicHard(context, false);
			updateInventoryUI();
			MyToast.ShowCenteredBottomLong(context,"Consumed...");
			if(G.itemPurchased!=null){
				ConsumeParams consumeParams =
						ConsumeParams.newBuilder()
								.setPurchaseToken(G.itemPurchased.getPurchaseToken())
								.build();

				// The listener clears the purchase flag and refreshes the UI whatever
				// billingResult reports.
				ConsumeResponseListener listener = (billingResult, outToken) -> {
                    G.SetIsPurchasedBasicHard(context,false);
					updateInventoryUI();
				};
				G.billingClient.consumeAsync(consumeParams, listener);
			}
		}else{
			try {
				RateThisApp();
			}catch (Exception ex){
				LogAppUsage.LogMyAppExceptionSafe(context,ex);
				MyLog.HandleException(getApplicationContext(), ex);
			}
		}
	}

	/**
	 * Opens the store listing through the market: scheme with this package name. If no app can
	 * handle it, the exception is logged and the user sees nothing.
	 */
	public void RateThisApp(){
		try {
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setData(Uri.parse("market://details?id=" + this.getPackageName()));
			startActivity(i);
		}catch (Exception ex){
			LogAppUsage.LogMyAppExceptionSafe(context,ex);
		}
	}

	/**
	 * Opens ChartActivity; any failure to start it is ignored.
	 */
	public void ButtonContactDirectoryClicked(View view){
		try {
			Intent myIntent = new Intent(MainActivity.this, ChartActivity.class);
			MainActivity.this.startActivity(myIntent);
		}catch(Exception ex){

		}
	}

	/**
	 * Sends the share text as text/plain through a chooser, so the user picks the target app every
	 * time.
	 */
	public void ButtonShareClicked(View v){
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT,  getString(R.string.lblsharmsg));
			sendIntent.setType("text/plain");
			startActivity(Intent.createChooser(sendIntent, getString(R.string.lblChooseAnAction)));
		}catch (Exception ex){
			MyLog.HandleException(getApplicationContext(), ex);
		}
	}

	/**
	 * Shows the step-by-step help dialog from ShowInitialNavigation.
	 */
	public void ButtonInviteClicked(View v){
		ShowInitialNavigation();
	}
	
	/**
	 * Opens PendingContacts directly only when a backup exists and the backup prompt has been seen
	 * before. Otherwise it records the prompt as seen and asks first. Yes runs a backup with
	 * dialogs and does not open the pending screen afterwards; No opens it without a backup.
	 * Because the flag is set before the dialog, the next click goes straight through once the
	 * database has contacts.
	 */
	public void ButtonPendingClicked(View view){
        try {
            DatabaseHandler db = new DatabaseHandler(MainActivity.this);

            if(db.GetContactsCount()!=0 && MySharedPreference.GetStatus(MainActivity.this, "IsAlertToTakeBackUpShown")){
                Intent myIntent = new Intent(MainActivity.this, PendingContacts.class);
                MainActivity.this.startActivity(myIntent);
            }else{
                MySharedPreference.SetStatus(context, "IsAlertToTakeBackUpShown", true);

                new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.lblAlerts))
                        .setMessage(getString(R.string.lblBackupadfda))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                TakeBackup(true);
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Intent myIntent = new Intent(MainActivity.this, PendingContacts.class);
                                    MainActivity.this.startActivity(myIntent);
                                }catch (Exception ex){

                                }
                            }

                        }).show();
            }
        }catch (Exception ex){
            MyLog.HandleException(getApplicationContext(), ex);
        }
	}
	
	/**
	 * The same gate as ButtonPendingClicked, leading to FilterActivity: a first visit, or an empty
	 * backup database, offers a backup before continuing.
	 */
	public void ButtonPrependClicked(View view){
        try {
            DatabaseHandler db = new DatabaseHandler(MainActivity.this);

            if(db.GetContactsCount()!=0 && MySharedPreference.GetStatus(MainActivity.this, "IsAlertToTakeBackUpShown")){
                Intent myIntent = new Intent(MainActivity.this, FilterActivity.class);
                MainActivity.this.startActivity(myIntent);
            }
            else{
                MySharedPreference.SetStatus(context, "IsAlertToTakeBackUpShown", true);

               new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.lblAertss))
                        .setMessage(getString(R.string.lblBackupadda))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
                                TakeBackup(true);
                            }

                        })
                        .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    Intent myIntent = new Intent(MainActivity.this, FilterActivity.class);
                                    MainActivity.this.startActivity(myIntent);
                                }catch (Exception ex){

                                }
                            }

                        }).show();
            }
        }catch (Exception ex){
            MyLog.HandleException(getApplicationContext(), ex);
        }
	}
	/**
	 * Returns true even when inflation throws, so the menu is still displayed, possibly empty.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
		// Reference to the main menu
		try {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.main, menu);
		}catch (Exception ex){
            MyLog.HandleException(getApplicationContext(), ex);
        }
		return true;
	}
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {

			// Shows the device id through ShowMessage with success false, so no rate button is
			// added.
			case R.id.menuCustomerKey:
				try {
					ShowMessage("Customer Key", LogAppUsage.GetDeviceId(context), false);
				}catch (Exception ex){

				}
				return true;
			// Opens a store search for the publisher's apps; a missing handler is ignored.
			case R.id.menuOtherApps:
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("market://search?q=pub:ExampleDeveloper"));
					startActivity(i);
				}catch (Exception ex){

				}
				return true;
			// After opening the app settings, this case returns the superclass result instead of
			// true.
			case R.id.menuPermission:
                try {
                    goToSettings();
                }catch (Exception ex){
                    LogAppUsage.LogMyAppExceptionSafe(context,ex);
                }
                return super.onOptionsItemSelected(item);
			// Opens the privacy policy page in a browser; failures are ignored.
			case R.id.menuPrivacy:
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse("https://api.app-vendor.example/api/PrivacyPolicy"));
					startActivity(i);
				}catch (Exception ex){

				}
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	/**
	 * With an existing backup and the prompt already seen, asks for confirmation before a new
	 * backup replaces it. On a first run, or with an empty database, it marks the prompt seen and
	 * backs up at once. Both paths call TakeBackup(true), so progress and result dialogs appear.
	 */
	public void ButtonBackupClicked(View v){
		try {
			DatabaseHandler db = new DatabaseHandler(MainActivity.this);

			if(db.GetContactsCount()>0 && MySharedPreference.GetStatus(MainActivity.this, "IsAlertToTakeBackUpShown")){
				new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.lblConfirm))
                        .setMessage(getString(R.string.lblWllDelete))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog, int whichButton) {
								TakeBackup(true);
                            }

                        })
                        .setNegativeButton(android.R.string.no, null).show();
			}
			else{
				MySharedPreference.SetStatus(MainActivity.this, "IsAlertToTakeBackUpShown", true);
				TakeBackup(true);
			}
		}catch (Exception ex){
            MyLog.HandleException(getApplicationContext(), ex);
        }
	}

    /**
     * Opens this app's system details page, where permissions can be changed. The request code
     * comes back to onActivityResult, which ignores it.
     */
    private void goToSettings() {
        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
        myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
    }

	/**
	 * Checks WRITE_CONTACTS first and READ_CONTACTS second, and runs TakeBackupFinal only when
	 * both are granted. A newly granted write permission does not continue the backup; the user
	 * has to trigger it again, which then asks for read. If read is granted from the dialog,
	 * onRequestPermissionsResult runs TakeBackupFinal(true), so a silent backup started with
	 * ShowAlert false shows its dialogs in that case.
	 */
	private void TakeBackup(boolean ShowAlert) {
        int ReadPermission = ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_CONTACTS);
        int WritePermission = ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.WRITE_CONTACTS);

        if (WritePermission != PackageManager.PERMISSION_GRANTED) {
            // When Android says a rationale should be shown, the explanation dialog comes first,
            // and the permission is requested only if the user taps OK. Cancel leaves the backup
            // not started.
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.WRITE_CONTACTS)) {

                showMessageOKCancel(getString(R.string.lblAllowWrite1),
                        (dialog, which) -> {
                            LogAppUsage.LogMyAppUsageSafe(context, "Asking Write Permission Rationale", "Nothing");
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS},
                                    REQUEST_CODE_WRITE_PERMISSIONS);
                        });
            } else {
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.WRITE_CONTACTS},
                        REQUEST_CODE_WRITE_PERMISSIONS);
            }
        }
        else if(ReadPermission != PackageManager.PERMISSION_GRANTED){
            if (ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.this,
                    Manifest.permission.READ_CONTACTS)) {

				showMessageOKCancel(getString(R.string.lblAllowRead1),
						(dialog, which) -> {
                            LogAppUsage.LogMyAppUsageSafe(context, "Asking Read Permission Rationale", "Nothing");
                            ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                                    REQUEST_CODE_ASK_PERMISSIONS);
                        });
            } else {
                LogAppUsage.LogMyAppUsageSafe(context, "Asking Read Permission", "Nothing");
                ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.READ_CONTACTS},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }
        else {
            TakeBackupFinal(ShowAlert);
        }
    }

    /**
     * Each request asks for a single permission, so only grantResults[0] is checked. An empty
     * array means the request was interrupted and is treated as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE_ASK_PERMISSIONS:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission Granted
                    LogAppUsage.LogMyAppUsageSafe(context, "ReadPermissionGranted", "Nothing");
                    TakeBackupFinal(true);
                } else {
                    MyToast.ShowCenteredMiddleLong(context, getString(R.string.lblAllowReadAccess2));
                    // Permission Denied
                }
                break;
			case REQUEST_CODE_WRITE_PERMISSIONS:
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					LogAppUsage.LogMyAppUsageSafe(context, "WritePermissionGranted", "Nothing");
				} else {
					MyToast.ShowCenteredMiddleLong(context, getString(R.string.lblAllowWrite3));
				}
				break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	
	/**
	 * Cancel has a null listener, so it only closes the dialog and no permission request follows.
	 */
	private void showMessageOKCancel( String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(MainActivity.this)
        .setMessage(message)
        .setPositiveButton("OK", okListener)
        .setNegativeButton("Cancel", null)
        .create()
        .show();
    }
    /**
     * Runs the backup on an AsyncTask. onPreExecute prepares the progress dialog and records the
     * start time. doInBackground reads every phone contact, stores them through SaveContactsInDB,
     * and returns that call's count, or -1 if anything throws. onPostExecute closes the dialog,
     * refreshes the pending count and reports the result. ShowToast decides whether the progress
     * dialog and the final result dialog appear.
     */
    public void TakeBackupFinal(boolean ShowToast){
        context = this;
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected void onPreExecute() {
                
                pd = new ProgressDialog(context);
                pd.setTitle(getString(R.string.lblProccessing));
                pd.setMessage(getString(R.string.lblBackupss));
                pd.setCancelable(false);
                pd.setIndeterminate(false);
                // Cancel only closes the dialog and shows a toast. The AsyncTask is not cancelled,
                // so the save keeps running and onPostExecute still reports its result.
                pd.setButton(DialogInterface.BUTTON_NEGATIVE,getString(R.string.lblCncelll),new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyToast.ShowCenteredMiddleShort(context, getString(R.string.lblCancelByUser));
                        dialog.dismiss();
                    }
                });
                
                if(ShowToast){
                	pd.show();
                }
                
                startBackup = Calendar.getInstance();
            }

            @Override
            protected Integer doInBackground(Void... arg0) {
                // -1 marks a failure before the save returned. onPostExecute treats any value of
                // zero or less as an error.
                int x = -1;
                try {

                    DatabaseHandler db = new DatabaseHandler(MainActivity.this);
                    List<MyContact> contactList = db.GetEveryContactFromPhone(MainActivity.this);
                    x = db.SaveContactsInDB(context, contactList);
                    
                    endBackup = Calendar.getInstance();
                    
                    long diffInMiliSeconds = endBackup.getTimeInMillis() - startBackup.getTimeInMillis();
                    long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMiliSeconds);
                    String additionalMessage = "";
                    
                    // TimeUnit truncates to whole seconds. For example, 750 ms gives 0 seconds, so
                    // the text shows 0.75 formatted with at most one fraction digit. 1500 ms gives
                    // 1 and the singular "second", and 4200 ms gives 4 and "seconds".
                    if(diffInSeconds < 1){
                    	additionalMessage = "( in "+ new DecimalFormat("#.#").format( diffInMiliSeconds*1.0/1000)+" seconds)";
                     }
                    else if(diffInSeconds == 1){
                    	additionalMessage = "( in "+diffInSeconds+" second )";
                     }
                    else{
                    	additionalMessage = "( in "+diffInSeconds+" seconds )";
                    }
                    
                    // Logs how many contacts were read together with the timing text.
                    LogAppUsage.LogMyAppUsageSafe(context, "BackingUpContacts", contactList.size()+" "+additionalMessage);
                    
                } catch (Exception ex) {
                    MyLog.e("DebuggingIssue", ex.getMessage());
                    LogAppUsage.LogMyAppExceptionSafe(context, ex);
                }
                return x;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // The timing text is built again here because the string from doInBackground is a
                // local variable and is not returned; only the count crosses threads.
                long diffInMiliSeconds = endBackup.getTimeInMillis() - startBackup.getTimeInMillis();
                long diffInSeconds = TimeUnit.MILLISECONDS.toSeconds(diffInMiliSeconds);
                String additionalMessage = "";
                
                if(diffInSeconds < 1){
                	additionalMessage = "( in "+ new DecimalFormat("#.#").format( diffInMiliSeconds*1.0/1000)+" seconds)";
                 }
                else if(diffInSeconds == 1){
                	additionalMessage = "( in "+diffInSeconds+" second )";
                 }
                else{
                	additionalMessage = "( in "+diffInSeconds+" seconds )";
                }
               
                if(pd!=null && pd.isShowing()){
                	pd.dismiss();
                }

                UpdatePendingCount();
                // A result of zero or less covers both the -1 failure and a save of nothing. The
                // settings alert appears even for the silent backup from onCreate. When ShowToast
                // is true the error dialog below is shown as well, so two dialogs can appear.
                if(result <= 0 && !isFinishing()){
					MyAlertBoxShowSettings.Show(context, getString(R.string.lblMessage124), getString(R.string.lblMessage123));
                    LogAppUsage.LogMyAppUsageSafe(context,"ErrorBackingUp"," "+additionalMessage);
                }
                if(ShowToast){
                	
                    // The success text is the saved count, a label, a blank line and the timing.
                    // It passes true, so ShowMessage may add the rate button.
                    if(result > 0){
                        ShowMessage(getString(R.string.lblSuccess11),
								result+getString(R.string.lblCalakdjf)+"\n\n"+additionalMessage,true);
                    }
                    else{
                        ShowMessage(getString(R.string.lblError11),getString(R.string.lbleerroro),false);
                    }
                }
            }
        }.execute((Void) null);
    }

	/**
	 * Calls GetEveryContactsFromDB and discards what it returns, using the shared context.
	 */
	public void ButtonCheckClicked(View v){
		DatabaseHandler db = new DatabaseHandler(MainActivity.this);
		db.GetEveryContactsFromDB(context);
	}
	
	/**
	 * Called after a restore. If master auto-sync is off, it first prompts the user, at most once,
	 * to turn it on. It then requests a manual contacts sync for each account whose contacts
	 * authority is syncable, where getIsSyncable is greater than 0. Any exception, including one
	 * from the account lookup, is ignored.
	 */
	private void requestSync(){
		   try{    
		    	if(!ContentResolver.getMasterSyncAutomatically()){
		    		promptUserToEnableAutoSync();
		    	}
		    	
			  AccountManager am = AccountManager.get(context);
			           Account[] accList = am.getAccounts();

			            for(Account account : accList) {
			            	if(ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY)>0){
			            		Bundle extras = new Bundle();
				                extras.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, true);
				                ContentResolver.requestSync(account, ContactsContract.AUTHORITY, extras);
			            	}			            	
			            }
		   }catch(Exception ex){
			   
		   }
	}
	/**
	 * The flag is stored before the dialog is shown, so the prompt appears only once per stored
	 * preference, even if the user cancels it.
	 */
	private void promptUserToEnableAutoSync() {

	    if(!MySharedPreference.GetStatus(context, MySharedPreference.IsSyncAlertShown)){
	    	MySharedPreference.SetStatus(context, MySharedPreference.IsSyncAlertShown, true);
	    	
	    	 LogAppUsage.LogMyAppUsageSafe(context, "sync_AlertUserToEnableAutoSync",  "sync_AlertUserToEnableAutoSync");
			    new AlertDialog.Builder(MainActivity.this).setTitle("Enable Auto-Sync")
				 .setMessage("Auto-sync is currently disabled. Please enable it to allow synchronization. Otherwise your contacts might get reverted back to initial state.")
				        .setPositiveButton("Open Settings", new DialogInterface.OnClickListener() {
				
				            public void onClick(DialogInterface dialog, int whichButton) {
				                Intent intent = new Intent(Settings.ACTION_SYNC_SETTINGS);
				                startActivity(intent);
				            }
				        })
				 .setNegativeButton("Cancel", null).show();    
	    }    
    }
	
	/**
	 * Offers a revert only when at least one contact has been updated; otherwise it shows an
	 * information message. On confirmation, a background task loads the updated contacts, reverts
	 * them, logs the count and resets the stored credit. The result is then reported and a sync is
	 * requested.
	 */
	public void ButtonRestoreClicked(View v){
        try {
            DatabaseHandler db = new DatabaseHandler(MainActivity.this);
            int UpdatedContactsCount = db.GetUpdatedContactsCount(context);

            if (UpdatedContactsCount > 0) {
                new AlertDialog.Builder(MainActivity.this).setTitle(getString(R.string.lblConvirmm))
                        .setMessage(getString(R.string.lblRevert))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                                context = MainActivity.this;
                                new AsyncTask<Void, Void, Integer>() {

                                    @Override
                                    protected void onPreExecute() {

                                        // This restore dialog is always shown. Its Cancel button
                                        // closes only the dialog, not the revert.
                                        pd = new ProgressDialog(context);
                                        pd.setTitle(getString(R.string.lblProcesssss));
                                        pd.setMessage(getString(R.string.lblAdfasfs));
                                        pd.setCancelable(false);
                                        pd.setIndeterminate(false);
                                        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.lblCancellee), new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                MyToast.ShowCenteredMiddleShort(context, getString(R.string.lblCancelByUserss));
                                                dialog.dismiss();
                                            }
                                        });
                                        pd.show();
                                    }

                                    @Override
                                    protected Integer doInBackground(Void... arg0) {
                                        // Stays -1 only if an exception happens before the list
                                        // size is read. A failure in the later logging or
                                        // preference step still returns the size.
                                        int x = -1;
                                        try {
                                            DatabaseHandler db = new DatabaseHandler(MainActivity.this);
                                            List<MyContact> contactList = db.GetAllUpdatedContactsFromDB(context);
                                            if(contactList.size()>0){
                                                db.RevertContacts(MainActivity.this, contactList);
                                            }
                                            x = contactList.size();

                                            LogAppUsage.LogMyAppUsageSafe(context, "RestoredContacts", String.valueOf(x));
                                            // Copies the value stored under FreeCountFromWeb into
                                            // UserCredit. This runs after every restore that gets
                                            // this far, even when the list was empty.
                                            MySharedPreference.SetSharedPref(context,MySharedPreference.UserCredit,MySharedPreference.GetSharedPref(context, MySharedPreference.FreeCountFromWeb));
                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                        return x;
                                    }

                                    @Override
                                    protected void onPostExecute(Integer result) {
                                        if (pd != null && pd.isShowing()) {
                                            pd.dismiss();
                                        }

                                        UpdatePendingCount();

                                        // A result of 0 means nothing was reverted; it shows a
                                        // message and returns before requestSync. A positive count
                                        // shows success, and -1 shows an error toast. Both of
                                        // these continue to requestSync.
                                        if (result == 0) {
                                            ShowMessage("Msg", getString(R.string.lblErroroeoe), false);
                                            return;
                                        } else if (result > -1) {
                                            ShowMessage(getString(R.string.lblSuccess12), result + getString(R.string.lbt444), false);
                                        } else {
                                            LogAppUsage.LogMyAppUsageSafe(context, "Error Restoring", "Error Restoring");
                                            MyToast.ShowCenteredMiddleLong(MainActivity.this,getString(R.string.lkkhhj));
                                        }
                                        requestSync();
                                    }
                                }.execute((Void) null);

                            }

                        })
                        .setNegativeButton(android.R.string.no, null).show();
            } else {
                ShowMessage("Msg", getString(R.string.hjghjgjhg), false);
            }
        } catch (Exception ex) {
            MyLog.HandleException(getApplicationContext(), ex);
        }
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
    }

	/**
	 * First writes the price label with G.ItemPrice. Then, only when G.GetIsPurchased returns
	 * false and the price is empty, it falls back to a label without a price. When it returns
	 * true, the price label from the first write stays.
	 */
	private void updateInventoryUI() {
		TextView ButtonBuy = findViewById(R.id.btnBuy);
		ButtonBuy.setText(Html.fromHtml(getString(R.string.lblBuywithbraces) +"<small>"+G.ItemPrice+"</small>)"));

		if(!G.GetIsPurchased(context)){
			if(!G.ItemPrice.isEmpty()){
				ButtonBuy.setText(Html.fromHtml(getString(R.string.lblBuywithbraces) +"<small>"+G.ItemPrice+"</small>)"));
			}
			else{
				ButtonBuy.setText(R.string.lblBuyyy);
			}
		}
	}

	/**
	 * Sets up the screen, initializes ads, resets two status flags, starts billing and draws the
	 * buy button. It then fetches the free count on a background thread, logs the app version and,
	 * when the backup database is empty, starts a silent backup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		context = this;
		G.context = this;

		MobileAds.initialize(this, initializationStatus -> {
		});

        // These two status flags are overwritten on every activity creation, whatever was stored
        // before.
        MySharedPreference.SetStatus(context, "IsInterstitialAdSown", false);
        MySharedPreference.SetStatus(context, "IsGroupChecked", true);

		G.StartBilling();
		updateInventoryUI();

		try {
			// A task that is started and left to run: its result and callbacks are empty, so
			// nothing waits for GetFreeCountFromWeb to finish.
			new AsyncTask<Void, Void, String>() {
				@Override
				protected String doInBackground(Void... arg0) {
					Utility.GetFreeCountFromWeb(context);
					return "";
				}
				
				@Override
				protected void onPostExecute(String result) {
				}

				@Override
				protected void onPreExecute() {
				}
			}.execute((Void) null);

			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			String versionName = pinfo.versionName;
			LogAppUsage.LogMyAppUsageSafe(context, "LaunchPrependCode", "Version"+versionName);
			
			DatabaseHandler db = new DatabaseHandler(MainActivity.this);
			// A first-run backup with ShowAlert false: no progress or result dialog is shown.
			// Permission prompts, and the settings alert when the save returns zero or less, can
			// still appear.
			if(db.GetContactsCount() == 0){
				TakeBackup(false);
			}
		} catch (Exception ex) {
			MyLog.HandleException(getApplicationContext(), ex);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/**
	 * Refreshes the pending count and buy button each time the screen returns. It also applies
	 * system bar and display cutout insets as padding on relMain, so the content is not drawn
	 * under them. Setting the listener replaces the one from the previous resume.
	 */
	@Override
	public void onResume(){
		super.onResume();
		context = this;
		
		try {
			UpdatePendingCount();
            updateInventoryUI();
		}catch (Exception ex){
			MyLog.HandleException(getApplicationContext(), ex);
		}

		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.relMain), (v, insets) -> {
			Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars()
					| WindowInsetsCompat.Type.displayCutout());
			v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
			return insets;
		});
	}

	// show initial navigation dialog...
	public void ShowInitialNavigation(){
		// This dialog is shown every time it is called. Its button records InitialDemo as true but
		// nothing here reads that flag.
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		String Title = getString(R.string.steps);
		String Message = getString(R.string.lbhhhjhgb);

		alertDialog.setTitle(Title);
		alertDialog.setMessage(Message);

		alertDialog.setButton(getString(R.string.kjghkjhg), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				MySharedPreference.SetStatus(context, MySharedPreference.InitialDemo, true);
			}
		});
		alertDialog.show();
	}
	
	/**
	 * A purchase can start only after G.productDetails has been loaded. That single product is
	 * wrapped in a one-item list for the billing flow; otherwise the user gets a toast.
	 */
	public void ButtonBuyClicked(View v){
		if(G.productDetails!=null){
			ImmutableList productDetailsParamsList =
					ImmutableList.of(
							BillingFlowParams.ProductDetailsParams.newBuilder()
									.setProductDetails(G.productDetails)
									.build()
					);
			BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
					.setProductDetailsParamsList(productDetailsParamsList)
					.build();
			G.billingClient.launchBillingFlow(this, billingFlowParams);
		}else{
			MyToast.ShowCenteredBottomLong(context, "Billing is not supported");
		}
	}

	/**
	 * Only delegates to the superclass, so no request code, including REQUEST_APP_SETTINGS, is
	 * acted on.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
	}

    /**
     * Reads the pending count and writes it into the pending button as HTML: the label on one line
     * and the count in small text in parentheses on the next. For example, 7 pending contacts
     * appear after the count label inside parentheses.
     */
    public void UpdatePendingCount(){
		DatabaseHandler db = new DatabaseHandler(context);
		int PendingContacts = db.GetPendingContactsCount(context);
		TextView ButtonPendingCount = findViewById(R.id.btnPending);
		ButtonPendingCount.setText(Html.fromHtml(getString(R.string.lblPendingContactssss)+"<br/><small>( "+getString(R.string.lblCountttt123)+PendingContacts+" )</small>"));
	}

	/**
	 * With more than 10 updated contacts, no rate request yet and the app not already rated, back
	 * shows a rate dialog instead of exiting. Either answer stores RequestForRate, so the dialog
	 * appears once; No exits and Yes opens the store. Every other case uses the two-press exit.
	 * For example, 11 updated contacts on a first press open the dialog, while 10 show the
	 * press-again toast.
	 */
	@Override
    public void onBackPressed() {
		DatabaseHandler db = new DatabaseHandler(MainActivity.this);
		int UpdatedContactCount = db.GetUpdatedContactsCount(context);
		
		if(UpdatedContactCount>10){
			if(MySharedPreference.GetStatus(context, "RequestForRate")){
				if (doubleBackToExitPressedOnce) {
					super.onBackPressed();
					return;
				}

				doubleBackToExitPressedOnce = true;

				Toast.makeText(this, R.string.lblBackAgainToExit, Toast.LENGTH_SHORT).show();

				// The Handler is created on the UI thread and clears the flag after 2000 ms, so
				// only a second press inside that window reaches super.onBackPressed.
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						doubleBackToExitPressedOnce = false;
					}
				}, 2000);
			}
			else {
				if(Utility.GetIsNotAlreadyRated(context)){
					new AlertDialog.Builder(MainActivity.this).setTitle(R.string.lblRateMyApp)
							.setMessage(getString(R.string.lblYouAlreadyUpdated,UpdatedContactCount))
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									MySharedPreference.SetStatus(context, "RequestForRate", true);
									RateThisApp();
								}
							})
							.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									MySharedPreference.SetStatus(context, "RequestForRate", true);
									MainActivity.super.onBackPressed();
								}
							}).show();
				}
				else{
					if (doubleBackToExitPressedOnce) {
						super.onBackPressed();
						return;
					}

					doubleBackToExitPressedOnce = true;

					Toast.makeText(this, R.string.lblBackAgainToExit, Toast.LENGTH_SHORT).show();

					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							doubleBackToExitPressedOnce = false;
						}
					}, 2000);
				}
			}
		}
		else{
			if (doubleBackToExitPressedOnce) {
				super.onBackPressed();
				return;
			}

			doubleBackToExitPressedOnce = true;

			Toast.makeText(this, getString(R.string.lblClickBackAgain111), Toast.LENGTH_SHORT).show();

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					doubleBackToExitPressedOnce = false;
				}
			}, 2000);
		}
	}
}
