/*
 * Shows three counts of backed-up numbers, each read from the database and written into its own
 * text view as a label followed by the number. A failure stops the counts still to come and is
 * logged, so those views keep whatever the layout set.
 */
package com.Fenvario.prependcountrycodefree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Shows how the backed-up numbers split: international, pending local and other short numbers.
 */
public class ChartActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chart);
        try {
            DatabaseHandler db = new DatabaseHandler(this);
            ShowCount(R.id.txtInternational, R.string.lblInternational, db.GetInternationalFormatContactsCount(this));
            ShowCount(R.id.txtPendingLocal, R.string.lblPendingLocal, db.GetPendingContactsCount(this));
            ShowCount(R.id.txtOtherShort, R.string.lblOtherShort, db.GetOtherCount(this));
        } catch (Exception ex) {
            LogAppUsage.LogMyAppExceptionSafe(this, ex);
            MyLog.HandleException(getApplicationContext(), ex);
        }
    }

    /**
     * Joins the label string, a colon and a space, and the count, so a label X with a count of 7
     * reads "X: 7".
     */
    private void ShowCount(int viewId, int labelId, int count) {
        TextView view = findViewById(viewId);
        view.setText(getString(labelId) + ": " + count);
    }
}
