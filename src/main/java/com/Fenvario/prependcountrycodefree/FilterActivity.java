/*
 * Collects the rules for choosing phone numbers to rewrite: a starting prefix, a total length, a
 * trunk prefix to strip and a country code to put in front. It hands them as Intent extras to the
 * Display activity. onCreate fills the fields from the list page's extras, from the
 * DatabaseHandler's most common prefix, or from the SIM country. onResume wires text watchers and
 * the country picker so that setLabels redraws a before/after preview on each change.
 * ButtonNextClicked first obtains write and then read contacts permission, re-entering itself from
 * onRequestPermissionsResult after each grant, and then validates the fields before starting
 * Display.
 */
package com.Fenvario.prependcountrycodefree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.hbb20.CountryCodePicker;

public class FilterActivity extends Activity {
	Context context;
	/**
	 * Request codes passed to requestPermissions; onRequestPermissionsResult switches on them to
	 * tell a read grant from a write grant and to pick the matching denial message.
	 */
	private final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	private final int REQUEST_CODE_WRITE_PERMISSIONS = 124;
	CountryCodePicker ccp;
	EditText txtLength;
	EditText txtCountryCode;
	EditText txtStartingWith;
	EditText txtTrunkCode;
	/**
	 * Sent to Display as CountryISO: the picker's country, which the picker keeps from the user's
	 * last pick. It stays "US" only if onCreate fails before reading it.
	 */
	public String CountryISO="US";
	/**
	 * Guards against stacking a second set of TextWatchers on the same views when onResume runs
	 * again.
	 */
	private boolean watchersAdded=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filter);
	
		context=this;
		ccp = findViewById(R.id.ccp);
	    txtLength = findViewById(R.id.txtLength);
	    txtCountryCode= findViewById(R.id.txtCountryCode);
	    txtStartingWith=findViewById(R.id.txtStartingWith);
		txtTrunkCode =findViewById(R.id.txtTrunk);
		// Everything below sits in one try, so any exception is logged and the remaining setup
		// steps are skipped, which can leave some fields unfilled.
		try{
	    txtLength.setRawInputType(Configuration.KEYBOARD_12KEY);
	    EditText txtStartingWith=findViewById(R.id.txtStartingWith);
	    txtStartingWith.setRawInputType(Configuration.KEYBOARD_12KEY);
	    EditText txtTrunk =findViewById(R.id.txtTrunk);
	    txtTrunk.setRawInputType(Configuration.KEYBOARD_12KEY);
	    
	    try{
		    // The SIM lookup has its own try, so a failure leaves the ISO empty and only the trunk
		    // preset is skipped. A null ISO throws in equalsIgnoreCase and is swallowed by the
		    // catch around it.
		    TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
			String CountyISO="";
			try{
			 CountyISO = tm.getSimCountryIso();
			}catch(Exception ex)
			{
			}
			// For SIM countries lt, tj, ru, tm and kz, the trunk field starts as "8". Every other
			// country leaves it empty.
			if(CountyISO.equalsIgnoreCase("lt") || CountyISO.equalsIgnoreCase("tj") || CountyISO.equalsIgnoreCase("ru") 
					|| CountyISO.equalsIgnoreCase("tm") || CountyISO.equalsIgnoreCase("kz"))
			{
				txtTrunk.setText("8");
			}
	    }catch(Exception ex)
	    {
	    	
	    }
	    Intent in=getIntent();
		
	    CheckBox chkStartingWith = findViewById(R.id.chkStartingWith);
	    CheckBox chkHavingLength = findViewById(R.id.chkLength);
	    
	    // Both boxes start ticked, so Next demands a prefix and a length unless the user unticks
	    // them.
	    chkStartingWith.setChecked(true);
	    chkHavingLength.setChecked(true);
	    
	    context=this;
	    
	    // When opened from the list page, the prefix and length come from the Intent. Otherwise
	    // they are prefilled from the database and the SIM.
	    boolean isComingFromListPage=in.getBooleanExtra("isComingFromListPage",false);
	    
	    if(isComingFromListPage)
	    {
	    	
	    	// A missing StartsWith extra throws here and sends control to the outer catch, which
	    	// skips the country-code setup below.
	    	txtStartingWith.setText(in.getExtras().get("StartsWith").toString());
	    	String length=in.getExtras().getString("Length");
	    	txtLength.setText(length);
	    	
	    	
	    }
	    else
	    {
	    	DatabaseHandler db=new DatabaseHandler(this);
	    	// A null result means no stored prefix, and both fields are left empty.
	    	PendingContactsCategory ls=db.GetMostCommonInitials(context);
	    	if(ls!=null)
	    	{
	    		txtStartingWith.setText(ls.StartingWith);
	    		txtLength.setText(ls.Length);
	    	}
		    
		    
		    
		    try
		    {
		    	// The SIM country is preselected only while no country is stored under
		    	// CountryPosStr. The picker listener in onResume writes that key, so after the
		    	// user's first pick this block is skipped.
		    	if(MySharedPreference.GetSharedPrefString(context,MySharedPreference.CountryPosStr).equals(""))
		    	{
		    	TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		    	String countryCode = manager.getSimCountryIso();
		    	
		    	// Preselect the SIM's country in the picker
		    	ccp.setCountryForNameCode(countryCode);
		    	// Jamaica shares country code 1, so a 7-digit length adds the area code. "+1" plus
		    	// "876" gives "+1876". Any other length gives plain "+1".
		    	if(ccp.getSelectedCountryEnglishName().equalsIgnoreCase("jamaica") && txtLength.getText().toString().equals("7"))
		    	{
		    		txtCountryCode.setText(ccp.getSelectedCountryCodeWithPlus() + "876");
		    	}
		    	else
		    	{
		    		txtCountryCode.setText(ccp.getSelectedCountryCodeWithPlus());
		    	}
		    	}
		    }
		    catch(Exception ex)
		    {
		    	
		    }
		    
	    }
	    
	    // Re-applied after both branches so the list-page path also gets a country code and its
	    // ISO. The length set above decides whether Jamaica's "876" is added.
	    CountryISO=ccp.getSelectedCountryNameCode();
	    if(ccp.getSelectedCountryEnglishName().equalsIgnoreCase("jamaica") && txtLength.getText().toString().equals("7"))
    	{
    		txtCountryCode.setText(ccp.getSelectedCountryCodeWithPlus() + "876");
    	}
    	else
    	{
    		txtCountryCode.setText(ccp.getSelectedCountryCodeWithPlus());
    	}
		}
		catch(Exception ex)
		{
			// The error is written to the log and also handed to the app's exception handler.
			MyLog.e("Error Reported : " + ex.getMessage());
			MyLog.HandleException(getApplicationContext(), ex);
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Views are looked up again on every resume before listeners are attached to them.
		ccp = findViewById(R.id.ccp);
	    txtLength = findViewById(R.id.txtLength);
	    txtCountryCode= findViewById(R.id.txtCountryCode);
	    txtStartingWith=findViewById(R.id.txtStartingWith);
		 txtTrunkCode = findViewById(R.id.txtTrunk);
		
		// Every edit to the four fields redraws both preview labels. The watchers are added on
		// the first resume only, as the views keep them.
		if(!watchersAdded)
		{
		watchersAdded=true;
		txtStartingWith.addTextChangedListener(
				new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Only afterTextChanged does any work, so the preview is built from the
						// field's final text. The other two callbacks are empty, and the same
						// holds for all four watchers.
						setLabels();
					}
				});
		
		txtTrunkCode.addTextChangedListener(
				new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						setLabels();
						
					}
				});
		
		txtLength.addTextChangedListener(
				new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						setLabels();
						
					}
				});
		txtCountryCode.addTextChangedListener(
				new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						setLabels();
						
					}
				});
		}

		// Unlike the watchers, the country listener is set again on each resume, replacing the
		// previous one rather than adding to it.
		ccp.setOnCountryChangeListener(new CountryCodePicker.OnCountryChangeListener() {
			@Override
			public void onCountrySelected() {
				// Uses the same Jamaica rule as onCreate, so the field's value matches whichever
				// way the country was chosen.
				if(ccp.getSelectedCountryEnglishName().equalsIgnoreCase("jamaica") && txtLength.getText().toString().equals("7"))
		    	{
		    		txtCountryCode.setText(ccp.getSelectedCountryCodeWithPlus() + "876");
		    	}
		    	else
		    	{
		    		txtCountryCode.setText(ccp.getSelectedCountryCodeWithPlus());
		    	}
		    	CountryISO=ccp.getSelectedCountryNameCode();
		    	
		    	// Storing the ISO makes later onCreate calls skip the SIM preselection.
		    	MySharedPreference.SetSharedPrefString(context, MySharedPreference.CountryPosStr, CountryISO);
		    	setLabels();
			}
		});
		// Draws the preview once, so prefilled values show before any edit fires a watcher.
		setLabels();
		
	 // Apply window insets 
	    View rootView = findViewById(R.id.relFilterActivity);
	    // Pads the root view by the system-bar and cutout insets so the content is not drawn under
	    // them.
	    ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
	        Insets systemBars = insets.getInsets(
	            WindowInsetsCompat.Type.systemBars() | 
	            WindowInsetsCompat.Type.displayCutout());
	        v.setPadding(
	            systemBars.left, 
	            systemBars.top, 
	            systemBars.right, 
	            systemBars.bottom);
	        return insets;
	    });
		
		
	}
	
	
	/**
	 * Builds two previews: the number as matched, and the number after the rewrite. Unknown digits
	 * are shown as X.
	 */
	public void setLabels()
	{
		View vw = findViewById(R.id.relshowDiff);
		vw.setVisibility(View.VISIBLE);
		txtStartingWith=findViewById(R.id.txtStartingWith);
		txtTrunkCode =findViewById(R.id.txtTrunk);
		txtLength=findViewById(R.id.txtLength);
		
		TextView lbl1 = findViewById(R.id.lblInitialNumberFormat);
		TextView lbl2 = findViewById(R.id.lblFinalNumberFormat);
		try
		{
		String OriginalSting=txtStartingWith.getText().toString() + " ";
		// The trunk text is removed only from the start of the prefix. An empty trunk gives the
		// pattern "^()", which removes nothing.
		String ModifiedString=txtCountryCode.getText().toString() + " " + txtStartingWith.getText().toString().replaceFirst("^(" + txtTrunkCode.getText().toString() + ")", "") + " ";
		
		// An empty or non-numeric length throws NumberFormatException, and the catch below then
		// hides the preview.
		Integer nl = Integer.parseInt(txtLength.getText().toString());
		
		// Length is capped at 12, so at most 12 minus the prefix length X's are added.
		nl = nl > 12 ? 12 : nl;
		
		
		// Example: prefix "8912", trunk "8", code "+7", length "11". The loop runs i from 4 to 10,
		// adding 7 X's, which gives "8912 XXXXXXX" and "+7 912 XXXXXXX". A prefix as long as the
		// length adds none.
		for(int i=txtStartingWith.getText().toString().length(); i<nl; i++)
		{
			OriginalSting += "X";
			ModifiedString += "X";
		}
		lbl1.setText(OriginalSting);
		lbl2.setText(ModifiedString);
		}
		catch(Exception ex)
		{
			// On any failure the preview area is hidden and both labels are cleared.
			vw.setVisibility(View.GONE);
			lbl1.setText("");
			lbl2.setText("");
		}
	}

	@Override 
    public boolean onCreateOptionsMenu(Menu menu) { 
        // Returns true without adding items, so the options menu is empty.
        return true; 
    }
	
	@Override public boolean onOptionsItemSelected(MenuItem item) { 
        int id = item.getItemId();
        // The home item is consumed with no action.
        if (id == android.R.id.home) { 
            return true; 
        } 
        return super.onOptionsItemSelected(item); 
    }
	
	/**
	 * Each request asks for a single permission, so only grantResults[0] is checked. An empty
	 * array counts as denied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults) {

		  switch (requestCode) {
		  case REQUEST_CODE_ASK_PERMISSIONS:
		  if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			  
			  LogAppUsage.LogMyAppUsageSafe(context, "ReadPermissionGranted", "Nothing");
			  
			  Button btnNext =findViewById(R.id.button);
			 
			  // Calling ButtonNextClicked again continues the flow: after a write grant it checks
			  // read, and after a read grant it validates and starts Display.
			  ButtonNextClicked(btnNext);
		  } else {
		   
		  //Show Information about why you need the permission
				MyToast.ShowCenteredMiddleLong(context, getString(R.string.lblAllowApp));     

		  }
		  break;
		  case REQUEST_CODE_WRITE_PERMISSIONS:
		  if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			  
			  LogAppUsage.LogMyAppUsageSafe(context, "WritePermissionGranted", "Nothing");
			  
			  Button btnNext =findViewById(R.id.button);
			  ButtonNextClicked(btnNext);
		  } else {
		   
		  //Show Information about why you need the permission
				MyToast.ShowCenteredMiddleLong(context, getString(R.string.lblAllowWrite));     

		  }
		  break;
		  default:
		  super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		  break;
		  }
		  }
	
	
	/**
	 * OK runs okListener, which issues the permission request. Cancel dismisses the dialog with no
	 * request made, so the user must press Next again.
	 */
	private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
			new AlertDialog.Builder(FilterActivity.this)
			.setMessage(message)
			.setPositiveButton(R.string.lblOk, okListener)
			.setNegativeButton(R.string.lblCancel, null)
			.create().show();
			}
	
	/**
	 * The write permission is checked before read. Each missing one triggers a request and a
	 * return, and the flow resumes from onRequestPermissionsResult.
	 */
	public void  ButtonNextClicked(View V)
		  {
		  try
		  {
			CheckBox chkStartingWith = findViewById(R.id.chkStartingWith);
		  		int hasReadContactPermission = ContextCompat.checkSelfPermission(FilterActivity.this, android.Manifest.permission.READ_CONTACTS);
			  	int hasWriteContactPermission = ContextCompat.checkSelfPermission(FilterActivity.this, android.Manifest.permission.WRITE_CONTACTS);
				  if (hasWriteContactPermission != PackageManager.PERMISSION_GRANTED) {
						  // When a rationale is due, the request is made only after the user
						  // presses OK in the dialog.
						  if (ActivityCompat.shouldShowRequestPermissionRationale(FilterActivity.this,android.Manifest.permission.WRITE_CONTACTS)) {           
							  showMessageOKCancel(getString(R.string.lblAllowPermi),
									  new DialogInterface.OnClickListener() {
								  @Override
								  public void onClick(DialogInterface dialog, int which) {
									  LogAppUsage.LogMyAppUsageSafe(context, "Asking Write Permission Rationale", "Nothing");
									  ActivityCompat.requestPermissions(FilterActivity.this,new String[] {android.Manifest.permission.WRITE_CONTACTS},REQUEST_CODE_WRITE_PERMISSIONS);
								  	}
									});
									return;
									
							  }
						LogAppUsage.LogMyAppUsageSafe(context, "Asking Write Permission", "Nothing");
						ActivityCompat.requestPermissions(FilterActivity.this,new String[] {android.Manifest.permission.WRITE_CONTACTS},REQUEST_CODE_WRITE_PERMISSIONS);
					  		return;
				  }
		  			else
		  			{
		  			if (hasReadContactPermission != PackageManager.PERMISSION_GRANTED) {
				  			if (ActivityCompat.shouldShowRequestPermissionRationale(FilterActivity.this,android.Manifest.permission.READ_CONTACTS))  {   
				  				showMessageOKCancel(getString(R.string.lblAllowRead),
				  						new DialogInterface.OnClickListener() {

				  					@Override
				  					public void onClick(DialogInterface dialog, int which) {
				  					LogAppUsage.LogMyAppUsageSafe(context, "Asking Read Permission Rationale", "Nothing");
				  					ActivityCompat.requestPermissions(FilterActivity.this,new String[] {android.Manifest.permission.READ_CONTACTS},REQUEST_CODE_ASK_PERMISSIONS);	
				  					}
				  					});
				  			return;
				  			}

		  					LogAppUsage.LogMyAppUsageSafe(context, "Asking Read Permission", "Nothing");
		  					ActivityCompat.requestPermissions(FilterActivity.this,new String[] {android.Manifest.permission.READ_CONTACTS},REQUEST_CODE_ASK_PERMISSIONS);		
		  					return;
		  			}
		  			}
		  			
		  			Intent NextAct=new Intent(FilterActivity.this,Display.class);

		  			EditText txtStartingWith=findViewById(R.id.txtStartingWith);
		  			CheckBox chkHavingLength = findViewById(R.id.chkLength);
		  			CheckBox chkRemove = findViewById(R.id.chkRemove);
		  			EditText txtTrunkCode = findViewById(R.id.txtTrunk);
		  			
		  			// Checks run in order, and only the first failing one shows a toast. An
		  			// unticked box waives its field.
		  			if(txtStartingWith.getText().toString().trim().equals("") && chkStartingWith.isChecked())
		  			{
		  				MyToast.ShowCenteredMiddleShort(FilterActivity.this, getString(R.string.lblerror1));
		  				return;
		  			}
		  			else if(txtLength.getText().toString().trim().equals("") && chkHavingLength.isChecked())
		  			{
		  				MyToast.ShowCenteredMiddleShort(FilterActivity.this, getString(R.string.lblError2));
		  				return;
		  			}
		  			else if(txtTrunkCode.getText().toString().trim().equals("") && chkRemove.isChecked())
		  			{
		  				MyToast.ShowCenteredMiddleShort(FilterActivity.this, getString(R.string.lblError3));
		  				return;
		  			}
		  			
		  			// A non-empty country code must start with "+" and contain exactly one.
		  			// "+1+876" counts 6 minus 4, which is 2 pluses, and is rejected.
		  			if(!txtCountryCode.getText().toString().trim().equals(""))
		  			{
		  				if(!txtCountryCode.getText().toString().startsWith("+"))
		  				{
		  					MyToast.ShowCenteredMiddleShort(FilterActivity.this, getString(R.string.lblError4));
		  					return;
		  				}
		  				
		  				int plusesCount = (txtCountryCode.getText().toString().length() - txtCountryCode.getText().toString().replace("+", "").length());

		  				if(plusesCount!= 1)
		  				{
		  					MyToast.ShowCenteredMiddleShort(FilterActivity.this, getString(R.string.lblOnelyOnee));
		  					return;
		  				}
		  			}
		  			
		  			
		  			
		  			// A lone "+" passes the checks above but is rejected here with the
		  			// country-required message.
		  			if(!txtCountryCode.getText().toString().trim().equals("") && !txtCountryCode.getText().toString().trim().equals("+") )
		  			{
		  			boolean isStartingWith = chkStartingWith.isChecked();
		  			// Values are trimmed before being sent, so Display receives them without
		  			// surrounding spaces.
		  			String StartsWith = txtStartingWith.getText().toString().trim();
		  			boolean isLength = chkHavingLength.isChecked();
		  			String Length = txtLength.getText().toString().trim();
		  			boolean IsRemoveTrunk = chkRemove.isChecked();
		  			String TrunkCode = txtTrunkCode.getText().toString().trim();
		  			String CountryCode = txtCountryCode.getText().toString().trim();

		  			NextAct.putExtra("IsStartingWith", isStartingWith);
		  			NextAct.putExtra("StartsWith", StartsWith);
		  			NextAct.putExtra("IsLength", isLength);
		  			NextAct.putExtra("Length",Length);
		  			NextAct.putExtra("IsRemoveTrunk", IsRemoveTrunk);
		  			NextAct.putExtra("TrunkCode", TrunkCode);
		  			NextAct.putExtra("CountryCode", CountryCode);
		  			// Sends the picker's country as tracked in CountryISO, not anything parsed
		  			// from the typed country code.
		  			NextAct.putExtra("CountryISO", CountryISO);
		  			startActivity(NextAct);
		  			}
		  			else
		  			{
		  				MyToast.ShowCenteredMiddleShort(FilterActivity.this, getString(R.string.lblCountryReq));
		  			}
	  		}
	  		catch(Exception ex)
	  		{
		  		MyLog.HandleException(getApplicationContext(), ex);
	  		}
		  }
	
	  /**
	   * Clears the prefix, length and country code, but the trunk field keeps its text. The
	   * watchers then run setLabels, and the empty length hides the preview.
	   */
	  public void ButtonClearClicked(View v)
	  {
		  txtLength.setRawInputType(Configuration.KEYBOARD_12KEY);
		  EditText txtStartingWith=findViewById(R.id.txtStartingWith);
		  txtStartingWith.setRawInputType(Configuration.KEYBOARD_12KEY);
		  EditText txtTrunk =findViewById(R.id.txtTrunk);
		  txtTrunk.setRawInputType(Configuration.KEYBOARD_12KEY);
		  
		  txtLength.setText("");
		  txtStartingWith.setText("");
		  txtCountryCode.setText("");
		  ccp.setSelected(false);
	  }

	  public void onStartingWithChecked(View v)
	  { 
		  // INVISIBLE keeps the field's layout space. Validation in ButtonNextClicked reads the
		  // checkbox, not the field's visibility.
		  boolean checked = ((CheckBox) v).isChecked();
		  if(checked)
		  {
		  EditText txtStartingWith =findViewById(R.id.txtStartingWith);
		  txtStartingWith.setVisibility(View.VISIBLE);
		  }
		  else
		  {
		  EditText txtStartingWith =findViewById(R.id.txtStartingWith);
		  txtStartingWith.setVisibility(View.INVISIBLE);
		  }
	  }

	  public void onTrunkCodeChecked(View v)
	  {
		  boolean checked = ((CheckBox) v).isChecked();
		   if(checked)
		   {
			   EditText txtTrunk =findViewById(R.id.txtTrunk);
			   txtTrunk.setVisibility(View.VISIBLE);
		   }
		   else
		   {
			   EditText txtTrunk =findViewById(R.id.txtTrunk);
			   txtTrunk.setVisibility(View.INVISIBLE);
		   }
	  }
	  
	  

	  public void onHavingLengthChecked(View v)
	  {
		  boolean checked = ((CheckBox) v).isChecked();
		    if(checked)
		    {
			   txtLength.setVisibility(View.VISIBLE);
		    }
		    else
		    {
			   
			   txtLength.setVisibility(View.INVISIBLE);
		    }
	  } 
	  
	  public void onWhatisTrunkCodeClicked(View v)
	  {
		  // The help handlers differ only in which string resource they pass to showAlertHelp.
		  showAlertHelp(getString(R.string.lblTrunkh));
	  }
	  
	  public void hlpStartingWithClicked(View v)
	  {
		  showAlertHelp(getString(R.string.lblStartHelp));
	  }
	  public void hlpLengthClicked(View v)
	  {
		  showAlertHelp(getString(R.string.lblLengthHelp));
	  }
	  
	  public void showAlertHelp(String HelpText)
	  {
		  try{
			new AlertDialog.Builder(FilterActivity.this)
				    .setTitle(getString(R.string.lblHelpp))
				    .setMessage(HelpText)
				    .setIcon(android.R.drawable.ic_menu_help)
				    .setPositiveButton(android.R.string.yes, 
				    		new DialogInterface.OnClickListener() {
				            // The handler is empty. The dialog closes on its own when the button
				            // is pressed.
				            public void onClick(DialogInterface dialog, int which) { 
				            }
				     })
				     .show();
		  }catch(Exception ex)
		  {
			  MyLog.HandleException(getApplicationContext(), ex);
		  }
	  }
	  
	  @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		  super.onActivityResult(requestCode, resultCode, data);
			// Result from the pending contacts screen
			if(requestCode == 102 && resultCode == RESULT_OK) {
				try{
				if(data.hasExtra("StartingWith"))
			  {
			  EditText txtStartingWith=findViewById(R.id.txtStartingWith);
			  txtStartingWith.setText(data.getExtras().getString("StartingWith"));
			  }
			  if(data.hasExtra("Length"))
			  {
			  txtLength.setText(data.getExtras().getString("Length")); 
			  }
				}catch(Exception ex)
				{
					MyLog.HandleException(getApplicationContext(), ex);
				}
			 
			}
			
		  }
	  
	  
	  public void ButtonShowPendingClicked(View V)
	  {
	  	try{
		  	Intent NextAct=new Intent(FilterActivity.this,PendingContacts.class);
		  	// Opens the pending list for a result. A chosen prefix and length come back through
		  	// onActivityResult.
		  	startActivityForResult(NextAct,102);
	  	}catch(Exception ex)
		  {
			  MyLog.HandleException(getApplicationContext(), ex);
		  }
	  }
	  

}
