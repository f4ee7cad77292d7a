package com.Fenvario.prependcountrycodefree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the pending numbers grouped by their first two digits and their length, the most frequent
 * group first. A tap hands the group to the filter screen.
 */
public class PendingContacts extends Activity implements AdapterView.OnItemClickListener {

    List<PendingContactsCategory> lstCategories = new ArrayList<PendingContactsCategory>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending);
        try {
            DatabaseHandler db = new DatabaseHandler(this);
            lstCategories = db.GetPendingContactsByCategory(this, "2");
            List<String> rows = new ArrayList<String>();
            for (PendingContactsCategory category : lstCategories) {
                rows.add(getString(R.string.lblStartsWithRow) + category.StartingWith + "\n"
                        + getString(R.string.lblLengthRow) + category.Length + "\n"
                        + getString(R.string.lblCountRow) + category.Count);
            }
            ListView lv = findViewById(R.id.lvPending);
            lv.setEmptyView(findViewById(R.id.emptyPending));
            lv.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
            lv.setOnItemClickListener(this);
        } catch (Exception ex) {
            LogAppUsage.LogMyAppExceptionSafe(this, ex);
            MyLog.HandleException(getApplicationContext(), ex);
        }
    }

    /**
     * The filter screen asks for a result and gets the group back; from the main screen the
     * filter screen is opened with the group filled in.
     */
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        PendingContactsCategory category = lstCategories.get(position);
        if (getCallingActivity() != null) {
            Intent data = new Intent();
            data.putExtra("StartingWith", category.StartingWith);
            data.putExtra("Length", category.Length);
            setResult(RESULT_OK, data);
            finish();
        } else {
            Intent myIntent = new Intent(PendingContacts.this, FilterActivity.class);
            myIntent.putExtra("isComingFromListPage", true);
            myIntent.putExtra("StartsWith", category.StartingWith);
            myIntent.putExtra("Length", category.Length);
            startActivity(myIntent);
        }
    }
}
