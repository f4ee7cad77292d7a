/*
 * Keeps a local SQLite backup of the phone's contact numbers and uses it to drive bulk edits of
 * the system contacts. Contacts are read from the contacts provider and saved into the backup
 * table. They are then written back to the provider in batches of 300, with each applied batch
 * marked as updated in the backup and added to a single running counter. Reverting writes the
 * saved original numbers back and undoes both marks. Query methods sort the saved numbers by
 * prefix and length into pending, international and short groups, and two small tables hold
 * invitation ids.
 */
package com.Fenvario.prependcountrycodefree;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Fresh installs get their schema from onCreate and existing databases from the onUpgrade steps.
 * Both must leave the columns in the same order, because the readers below fetch columns by
 * position rather than by name.
 */
public class DatabaseHandler extends SQLiteOpenHelper
{
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored and new versions on the
     * next open, so each new version needs a matching case in that switch.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "PrependCountryCodeManager";
    private static final String TABLE_CONTACTS = "contacts_backup";

    /**
     * Declared INTEGER PRIMARY KEY, so it aliases SQLite's rowid and is filled in automatically on
     * insert; the readers parse it back from its text form with Integer.parseInt.
     */
    private static final String KEY_ID = "id";
    /**
     * Holds the phone data row id (Phone._ID) read from the provider, not the aggregate contact
     * id; the update and revert batches select provider rows by this same id.
     */
    private static final String KEY_CONTACT_ID = "ContactId";
    private static final String KEY_NAME = "Name";
    private static final String KEY_OLD_PH_NO = "old_phone_number";
    private static final String KEY_NEW_PH_NO = "new_phone_number";
    /**
     * Declared TEXT, so the 0 and 1 written here are stored as the text '0' and '1'. Comparisons
     * against numeric literals in the queries still match, because SQLite applies the column's
     * TEXT affinity to the literal.
     */
    private static final String IS_UPDATED = "isUpdated";
    /**
     * The number with its separators removed, tested by every classifying query; the queries also
     * strip spaces with Replace before testing it.
     */
    private static final String KEY_STRIPPED = "stripped_number";
    /**
     * Only these three columns are requested, and the cursor indexes for them are looked up by
     * name rather than assumed.
     */
    private static final String[] PROJECTION = new String[] { ContactsContract.CommonDataKinds.Phone._ID, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, };

    /**
     * Holds one row with a running total, seeded with 0 in onCreate; updates add to it and reverts
     * subtract from it.
     */
    private static final String TABLE_UPDATE_COUNT = "ContactsUpdateCnt";
    private static final String KEY_COUNT = "Countt";

    private static final String TABLE_INVITATIONS = "tblInvitations";
    private static final String KEY_INV_IDS = "InvitationIds";

    private static final String TABLE_MY_INVITATION = "tblMyInvitationId";
    private static final String KEY_MY_INV_ID = "MyInvitationId";

    /**
     * The version passed here is checked against the stored one on the first getWritableDatabase
     * or getReadableDatabase call, which is when onCreate or onUpgrade actually run.
     */
    public DatabaseHandler(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(final SQLiteDatabase db)
    {
        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS +
                "(" + KEY_ID + " INTEGER PRIMARY KEY," +
                KEY_CONTACT_ID + " TEXT," +
                KEY_NAME + " TEXT," +
                KEY_OLD_PH_NO + " TEXT," +
                KEY_NEW_PH_NO + " TEXT," +
                IS_UPDATED + " TEXT," +
                KEY_STRIPPED + " TEXT" +
                ");";
        db.execSQL(CREATE_CONTACTS_TABLE);

        String CREATE_UPDATE_COUNT_TABLE = "CREATE TABLE " + TABLE_UPDATE_COUNT +
                "(" + KEY_COUNT + " INTEGER " +
                ");";
        db.execSQL(CREATE_UPDATE_COUNT_TABLE);

        // Seeds the single counter row. UpdateCountInDB only changes existing rows and
        // GetUpdatedContactsCount reads the first row, so without this seed the counter would stay
        // empty and read as -1.
        String ContactsUpdateCnt = "Insert into ContactsUpdateCnt values (0) ";
        db.execSQL(ContactsUpdateCnt);

        String CREATE_TBL_INVITATIONS = "CREATE TABLE " + TABLE_INVITATIONS +
                "(" + KEY_INV_IDS + " TEXT " +
                ");";
        db.execSQL(CREATE_TBL_INVITATIONS);

        String CREATE_TBL_MY_INVITATION = "CREATE TABLE " + TABLE_MY_INVITATION +
                "(" + KEY_MY_INV_ID + " TEXT " +
                ");";
        db.execSQL(CREATE_TBL_MY_INVITATION);
    }

    // Upgrading database
    @Override
    public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // Run updates between existing version to valid latest version
        for (int targetVersion= oldVersion + 1; targetVersion <= newVersion; targetVersion++)
        {
            // Steps run in order for each version above the stored one, so a database at version 2
            // opened as version 4 gets case 3 and then case 4; the step to version 2 changes
            // nothing.
            switch (targetVersion)
            {
                case 2:
                    break;
                case 3:
                    // add new column
                    db.execSQL("ALTER TABLE " + TABLE_CONTACTS + " ADD COLUMN " + KEY_STRIPPED + " TEXT;");

                    // update the column with proper values instead of old values
                    String updateQuery = "Update " + TABLE_CONTACTS + " set " + KEY_STRIPPED + " = " + KEY_OLD_PH_NO;
                    // Fills the new column for existing rows with the unstripped old number, so
                    // those rows keep any dashes or parentheses the number had.
                    db.execSQL(updateQuery);
                    break;
                case 4:
                    String CREATE_TBL_INVITATIONS = "CREATE TABLE " + TABLE_INVITATIONS +
                            "(" + KEY_INV_IDS + " TEXT " +
                            ");";
                    // Creates the same two tables onCreate makes; a fresh install at version 4
                    // never reaches this step.
                    db.execSQL(CREATE_TBL_INVITATIONS);

                    String CREATE_TBL_MY_INVITATION = "CREATE TABLE " + TABLE_MY_INVITATION +
                            "(" + KEY_MY_INV_ID + " TEXT " +
                            ");";
                    db.execSQL(CREATE_TBL_MY_INVITATION);
                    break;
            }
        }

    }

    /**
     * Stores an id at most once: the update matches only a row already holding this id, and the
     * insert runs only when nothing matched. On any exception the transaction is not marked
     * successful, so endTransaction rolls it back and the error is only logged.
     */
    public void SaveMyInvitationId(final Context ul_ctx, final String invitationId)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();

            String where = KEY_MY_INV_ID+ "=?";
            String[] whereArgs = new String[] {invitationId};

            ContentValues cv = new ContentValues();
            cv.put(KEY_MY_INV_ID, invitationId);

            // For an id already stored, updating it to the same value reports 1 row and no insert
            // follows; for a new id it reports 0.
            int RowCount = db.update(TABLE_MY_INVITATION, cv, where, whereArgs);
            if (RowCount == 0)
                db.insert(TABLE_MY_INVITATION, null, cv);

            db.setTransactionSuccessful();
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
        }
        finally
        {
            // endTransaction commits only if setTransactionSuccessful was reached; otherwise it
            // rolls back every write made since beginTransaction.
            db.endTransaction();
            db.close(); // Closing database connection
        }
    }

    /**
     * Returns every stored own invitation id from the table's only column, in SQLite's scan order.
     * An empty table gives an empty list, and a read error gives the ids read before it.
     */
    public List<String> GetMyInvitationId(final Context ul_ctx)
    {
        List<String> MyInvitationList = new ArrayList<String>();
        // The writable handle is taken even for this read; the first such call is also what runs
        // onCreate or onUpgrade.
        SQLiteDatabase db = this.getWritableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_MY_INVITATION;

        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    String invitationId = cursor.getString(0);
                    MyInvitationList.add(invitationId);
                } while (cursor.moveToNext());
            }
        }
        catch (Exception ec) {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
            ec.printStackTrace();
        }
        finally
        {
            cursor.close();
            // Each call closes the database, so the next call reopens it through the helper and no
            // connection is held between calls.
            db.close(); // Closing database connection
        }
        return MyInvitationList;
    }

    /**
     * Upserts each id inside one transaction and returns how many ids were processed, including
     * ids that were already stored. An SQLException rolls everything back and returns -1. Any
     * other exception also rolls back but returns the number of ids reached so far, or 0 when
     * invitationIds is null.
     */
    public int SaveInvitationsInDB(final Context ul_ctx, String[] invitationIds)
    {
        int insertCount = 0;
        SQLiteDatabase db = this.getWritableDatabase();
        try
        {
            db.beginTransaction();
            for (int i = 0; i < invitationIds.length; i++)
            {
                // Counted before the write, so when a later write throws a non-SQL exception, the
                // id that failed is still part of the returned count.
                insertCount++;

                String where = KEY_INV_IDS + "=?";
                String[] whereArgs = new String[] {invitationIds[i]};

                ContentValues cv = new ContentValues();
                cv.put(KEY_INV_IDS, invitationIds[i]);
                int RowCount = db.update(TABLE_INVITATIONS, cv, where, whereArgs);
                if (RowCount == 0)
                {
                    db.insert(TABLE_INVITATIONS, null, cv);
                }
            }
            db.setTransactionSuccessful();
        }
        catch (SQLException e)
        {
            insertCount = -1;
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,e);
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e("Exception saving", ec.getMessage());
        } // end of catch
        finally
        {
            db.endTransaction();
            db.close(); // Closing database connection
        } // end of finally
        return insertCount;
    }

    /**
     * Same read pattern as GetMyInvitationId, but over tblInvitations; an empty table gives an
     * empty list.
     */
    public List<String> GetInvitationIdsFromDB(final Context ul_ctx)
    {
        List<String> invitationIdList = new ArrayList<String>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_INVITATIONS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    String invId = cursor.getString(0);
                    invitationIdList.add(invId);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
            ec.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        }
        return invitationIdList;
    }

    /**
     * Reads every phone number row from the system contacts provider, not from the backup table. A
     * missing contacts permission raises SecurityException, which shows an alert and returns an
     * empty list. A null cursor fails at getColumnIndex and also ends with an empty list.
     */
    public List<MyContact> GetEveryContactFromPhone(final Context ul_ctx)
    {
        List<MyContact> contactList = new ArrayList<MyContact>();

        Cursor phones = null;
        try
        {
            // No selection or sort order is given, so every phone row of every contact comes back
            // in the provider's order; a contact with two numbers gives two entries.
            phones = ul_ctx.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PROJECTION, null, null, null);
            final int contactIdIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
            final int nameIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            final int phoneIdx = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);

            while (phones.moveToNext())
            {
                final String contactId = phones.getString(contactIdIdx);
                final String name = phones.getString(nameIdx);
                final String phone = phones.getString(phoneIdx);
                // stripSeparators drops formatting such as spaces, dashes and parentheses, e.g.
                // "(012) 345-678" becomes "012345678"; this is the form the classifying queries
                // test.
                final String strippedPhone = PhoneNumberUtils.stripSeparators(phone);

                MyContact currentContact = new MyContact(contactId, name, phone, phone, (short) 0, strippedPhone, false);
                contactList.add(currentContact);
            }
        }
        catch (SecurityException se)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,se);
            se.printStackTrace();
            MyLog.e("DebuggingIssue", se.getMessage());
            MyAlertBox.Show(ul_ctx,"Error reading contacts", "The app is not able to read contacts. Please allow this app to read your contacts. We do not copy your contacts." );
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx, ec);
            ec.printStackTrace();
            MyLog.e(ec.getMessage());
        }
        finally
        {
            if (phones != null)
            {
                phones.close();
            }
        } // end finally
        return contactList;
    }

    /**
     * Replaces the whole backup with the given list in one transaction and returns the list size,
     * or -1 on an SQLException. A null list throws NullPointerException at size(), which only the
     * finally block sees before it reaches the caller.
     */
    public int SaveContactsInDB(final Context ul_ctx, List<MyContact> receivedPhoneNumbers)
    {
        int recordsUpdated = -1;

        SQLiteDatabase db = this.getWritableDatabase();

        try
        {
            // Set before the transaction starts; the SQLException handler resets it to -1, so the
            // size is returned only when the commit is reached.
            recordsUpdated = receivedPhoneNumbers.size();

            db.beginTransaction();
            // The old backup is deleted inside the transaction, so a failed save keeps it.
            db.execSQL("Delete from " + TABLE_CONTACTS);

            String keys =
                    KEY_CONTACT_ID + "," +
                            KEY_NAME + "," +
                            KEY_OLD_PH_NO + "," +
                            KEY_NEW_PH_NO + "," +
                            IS_UPDATED + "," +
                            KEY_STRIPPED;

            String bindings = "?,?,?,?,?,?";
            String sql = "INSERT INTO " + TABLE_CONTACTS + "(" + keys + ") VALUES (" + bindings + ");";

            // Compiled once and reused for every row; clearBindings drops the previous row's
            // values before the new ones are bound.
            SQLiteStatement statement = db.compileStatement(sql);

            for (int i = 0; i < receivedPhoneNumbers.size(); i++)
            {
                statement.clearBindings();
                // bindString throws IllegalArgumentException on a null value. The SQLException
                // handler does not catch it, so one contact with a null id or number rolls back
                // every insert. A contact without a display name is saved with a null name.
                statement.bindString(1, receivedPhoneNumbers.get(i).getContactId());
                DatabaseUtils.bindObjectToProgram(statement, 2, receivedPhoneNumbers.get(i).getName());
                statement.bindString(3, receivedPhoneNumbers.get(i).getInitialPhoneNumber());
                statement.bindString(4, receivedPhoneNumbers.get(i).getModifiedPhoneNumber());
                statement.bindLong(5, receivedPhoneNumbers.get(i).getIsUpdated());
                statement.bindString(6, receivedPhoneNumbers.get(i).getStrippedNumber());
                statement.executeInsert();
            } // end of foreach
            // Committing here applies the delete of the old backup and all the new inserts
            // together.
            db.setTransactionSuccessful();
        } // end try
        catch (SQLException sq)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,sq);
            recordsUpdated = -1;
            MyLog.e(sq.getMessage());
            sq.printStackTrace();
        } // end catch
        finally
        {
            db.endTransaction();
            db.close(); // Closing database connection
        } // end finally
        return recordsUpdated;
    }

    /**
     * Writes each contact's modified number and its normalized form into the provider row with the
     * matching data id, sending operations in batches of 300. After each batch, its contacts are
     * marked as updated in the backup, which also adds the batch size to the counter. 650 contacts
     * give batches of 300, 300 and 50 and a result of 650. A failing batch returns -1, leaving
     * earlier batches applied and marked. An interrupt drops the queued operations not yet sent,
     * and their contacts stay unmarked.
     */
    public long UpdateContacts(final Context ul_ctx, List<MyContact> Contacts)
    {
        Integer successfullyUpdated = 0;
        try
        {
            ContentResolver resolver = ul_ctx.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            final int batchSize = 300; // Process 300 records at a time
            int updatedCount = 0;

            List<MyContact> ContactsCopy = new ArrayList<MyContact>();

            for (int i = 0; i < Contacts.size(); i++)
            {
                // Cancelling the update interrupts this thread. The batches already sent stay.
                if (Thread.currentThread().isInterrupted())
                    return successfullyUpdated;
                final String contactLookupId = Contacts.get(i).getContactId();
                String[] selectionArgs = new String[]{contactLookupId};
                final String ModifiedPhoneNumber = Contacts.get(i).getModifiedPhoneNumber();
                // normalizeNumber keeps the dialable digits and a leading plus, e.g. "+44 (12)
                // 345" becomes "+4412345". Setting the provider's normalized column alongside the
                // displayed number keeps the two in agreement.
                final String NormalizedPhoneNumber = PhoneNumberUtils.normalizeNumber(ModifiedPhoneNumber);

                // Selects by Phone._ID on the generic Data URI; that id is what was stored as
                // ContactId, so each operation targets exactly one phone row.
                operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.CommonDataKinds.Phone._ID + " = ?", selectionArgs)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, ModifiedPhoneNumber)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NORMALIZED_NUMBER, NormalizedPhoneNumber)
                        .build());
                updatedCount++;
                ContactsCopy.add(Contacts.get(i));

                // Because updatedCount is reset to 0 after each batch, this test is true exactly
                // when 300 operations are queued.
                if (updatedCount % batchSize == 0)
                {
                    updatedCount = 0;
                    final ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operations);

                    if (results != null)
                    {
                        // applyBatch returns one result per operation, so this adds the batch
                        // size, not the number of rows each update actually matched.
                        successfullyUpdated += results.length;
                    }
                    else
                    {
                        LogAppUsage.LogMyAppUsageSafe(ul_ctx, "HighAlert", "SubmittingBatchFailed");
                        MyLog.e("Update Problem", "batch update failed");
                    }
                    // A new list is needed so the operations just applied are not sent again with
                    // the next batch.
                    operations = new ArrayList<ContentProviderOperation>();

                    // Runs whether or not results came back. UpdateStatusInDB opens and closes its
                    // own connection and raises the counter by the batch size.
                    UpdateStatusInDB(ul_ctx,ContactsCopy);
                    ContactsCopy.clear();
                }
            }

            // Sends the final partial batch; an empty input list skips this and returns 0.
            if (updatedCount != 0)
            {
                final ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                if (results != null)
                {
                    successfullyUpdated += results.length;
                }
                else
                {
                    LogAppUsage.LogMyAppUsageSafe(ul_ctx, "HighAlert", "SubmittingBatchFailed");
                    MyLog.e("Update Problem", "batch update failed");
                }
                UpdateStatusInDB(ul_ctx,ContactsCopy);
            }
            // successfullyUpdated is an Integer, so it is unboxed and widened to long here.
            return successfullyUpdated;
        }
        catch (OperationApplicationException e)
        {
            // Both checked batch failures show a toast and fall through to return -1. The batch
            // that failed is not marked in the backup.
            LogAppUsage.LogMyAppUsageSafe(ul_ctx, "UpdateContacts", "OperationApplicationException");
            MyLog.e("UpdateContacts", "Batch operation failed", e);
            MyToast.ShowCenteredBottomLong(ul_ctx, "Failed to update contacts. Please try again.");
        }
        catch (RemoteException e)
        {
            LogAppUsage.LogMyAppUsageSafe(ul_ctx, "UpdateContacts", "RemoteException");
            MyLog.e("UpdateContacts", "Remote exception during update", e);
            MyToast.ShowCenteredBottomLong(ul_ctx, "Failed to update contacts. Please try again.");
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            ec.printStackTrace();
        }
        return -1;
    }

    /**
     * Marks the given contacts as updated with a single UPDATE whose IN list has one placeholder
     * per contact, e.g. three contacts give "ContactId IN (?,?,?)" bound to their three ids.
     * Returns the number of rows changed, or -1 when the update fails and rolls back.
     */
    public Integer UpdateStatusInDB(final Context ul_ctx, List<MyContact> allUpdatedContacts)
    {
        Integer recordUpdated = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try
        {
            db.beginTransaction();
            StringBuilder fmt = new StringBuilder();

            // Ids are bound as strings to match the TEXT ContactId column, which stores the
            // provider's data id as text.
            String[] contactIds = new String[allUpdatedContacts.size()];

            for (int i = 0; i < allUpdatedContacts.size(); i++)
            {
                if (i > 0)
                {
                    fmt.append(",");
                }

                fmt.append("?");
                contactIds[i] = allUpdatedContacts.get(i).getContactId();
            }

            // Each id is one bound parameter, so a list larger than the SQLite build allows raises
            // an SQLException, which is logged and gives -1. Batches of 300 stay within SQLite's
            // long-standing default of 999.
            String where = KEY_CONTACT_ID + " IN (" + fmt.toString() + ")";

            ContentValues args = new ContentValues();
            args.put(IS_UPDATED, 1);
            // Ids that are missing from the backup simply match no row and are not counted.
            recordUpdated = db.update(TABLE_CONTACTS, args, where, contactIds);

            db.setTransactionSuccessful();
        }
        catch (SQLException ex)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ex);
            MyLog.e(ex.getMessage());
            ex.printStackTrace();
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
        }
        finally
        {
            db.endTransaction();
            db.close(); // Closing database connection
        }
        // Runs after the database was closed and even when the update failed. It adds the list
        // size, not the rows actually changed, and UpdateCountInDB reopens the database itself.
        UpdateCountInDB(ul_ctx,allUpdatedContacts.size());
        return recordUpdated;
    } // end of Update Status In DB


    /**
     * Counterpart of UpdateContacts: writes each contact's initial number back to its provider row
     * in batches of 300, then clears the mark and lowers the counter for each batch. Only the
     * NUMBER column is written, so the provider's normalized value is left as it was before this
     * call. There is no interrupt check, and any exception, including a failed batch, returns -1
     * after earlier batches were already reverted.
     */
    public long RevertContacts(final Context ul_ctx, List<MyContact> Contacts)
    {
        try
        {
            Integer successfullyUpdated = 0;
            ContentResolver resolver = ul_ctx.getContentResolver();
            ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
            final int batchSize = 300; // Process 300 records at a time
            int updatedCount = 0;

            List<MyContact> ContactsCopy = new ArrayList<MyContact>();

            for (int i = 0; i < Contacts.size(); i++)
            {
                final String contactLookupId = Contacts.get(i).getContactId();
                String[] selectionArgs = new String[]{contactLookupId};
                final String InitialPhoneNumber = Contacts.get(i).getInitialPhoneNumber();

                operations.add(ContentProviderOperation.newUpdate(ContactsContract.Data.CONTENT_URI)
                        .withSelection(ContactsContract.CommonDataKinds.Phone._ID + " = ?", selectionArgs)
                        .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, InitialPhoneNumber)
                        .build());
                updatedCount++;
                ContactsCopy.add(Contacts.get(i));

                if (updatedCount % batchSize == 0)
                {
                    updatedCount = 0;
                    // As in UpdateContacts, a null result is only logged, and the batch's status
                    // is still reverted below.
                    final ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operations);

                    if (results != null)
                    {
                        successfullyUpdated += results.length;
                    }
                    else
                    {
                        MyLog.e("Update Problem", "batch update failed");
                    }

                    operations = new ArrayList<ContentProviderOperation>();

                    if (ContactsCopy.size() > 0)
                    {
                        RevertStatusInDB(ul_ctx, ContactsCopy);
                    }

                    ContactsCopy.clear();
                }
            }

            if (updatedCount != 0)
            {
                final ContentProviderResult[] results = resolver.applyBatch(ContactsContract.AUTHORITY, operations);
                if (results != null)
                {
                    successfullyUpdated += results.length;
                }
                else
                {
                    MyLog.e("Update Problem", "batch update failed");
                }

                if (ContactsCopy.size() > 0)
                {
                    RevertStatusInDB(ul_ctx, ContactsCopy);
                }
            }

            return successfullyUpdated;
        } // end of try
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
            ec.printStackTrace();
        } // end of catch
        return -1;
    } // end of revert contacts


    /**
     * Same IN-list update as UpdateStatusInDB, but it sets the mark back to 0 and then subtracts
     * the list size from the counter. For example, 300 reverted contacts run "Countt = Countt +
     * -300".
     */
    public Integer RevertStatusInDB(final Context ul_ctx, List<MyContact> allUpdatedContacts)
    {
        Integer recordUpdated = -1;
        SQLiteDatabase db = this.getWritableDatabase();

        try
        {
            db.beginTransaction();
            StringBuilder fmt = new StringBuilder();

            String[] contactIds = new String[allUpdatedContacts.size()];

            for (int i = 0; i < allUpdatedContacts.size(); i++)
            {
                if (i > 0)
                {
                    fmt.append(",");
                }

                fmt.append("?");
                contactIds[i] = allUpdatedContacts.get(i).getContactId();
            }

            String where = KEY_CONTACT_ID + " IN (" + fmt.toString() + ")";

            ContentValues args = new ContentValues();
            args.put(IS_UPDATED, 0);
            recordUpdated = db.update(TABLE_CONTACTS, args, where, contactIds);
            db.setTransactionSuccessful();
        } // End of Try
        catch (SQLException ex)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ex);
            MyLog.e(ex.getMessage());
            ex.printStackTrace();
        } // End of Catch
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
        }
        finally
        {
            db.endTransaction();
            db.close(); // Closing database connection
        } // end of finally
        // Negating the size lowers the counter by one per contact in the list, the amount
        // UpdateStatusInDB added when those contacts were marked.
        UpdateCountInDB(ul_ctx, allUpdatedContacts.size() * -1);
        return recordUpdated;
    } // end of Revert Status In DB

    /**
     * Reads every backup row by position: id, ContactId, Name, old number, new number, status;
     * stripped_number at position 6 is not read. The positions hold on upgraded databases too,
     * because the upgrade appended stripped_number last.
     */
    public List<MyContact> GetEveryContactsFromDB(final Context ul_ctx)
    {
        List<MyContact> contactList = new ArrayList<MyContact>();

        SQLiteDatabase db = this.getWritableDatabase();

        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    MyContact contact = new MyContact();
                    // A parse failure here is caught below, and the list holds only the rows read
                    // before it.
                    contact.setID(Integer.parseInt(cursor.getString(0)));
                    contact.setContactId(cursor.getString(1));
                    contact.setName(cursor.getString(2));
                    contact.setInitialPhoneNumber(cursor.getString(3));
                    contact.setModifiedPhoneNumber(cursor.getString(4));
                    // getShort converts the stored text '0' or '1' to a number.
                    contact.setIsUpdated(cursor.getShort(5));
                    contactList.add(contact);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
            ec.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        }
        return contactList;
    }

    // get contacts initials categories
    public List<PendingContactsCategory> GetPendingContactsByCategory(final Context ul_ctx, String InitialsLength)
    {
        // Groups pending numbers by their first InitialsLength characters and their length,
        // largest group first. A pending number is not yet updated, has no plus sign, does not
        // start with 00 and is longer than five characters once spaces are removed. For example,
        // "0712 345678" with InitialsLength "2" falls in group "07" of length 10.
        List<PendingContactsCategory> lstPendingCategories = new ArrayList<PendingContactsCategory>();

        // InitialsLength is pasted into the SQL text, so it must be a plain number string such as
        // "3"; any other value changes the query or makes it fail.
        String selectQuery = "SELECT  substr(Replace(" + KEY_STRIPPED + ",' ',''),1,"+InitialsLength+"),length(Replace("+KEY_STRIPPED+",' ','')),count(1) FROM " +
                TABLE_CONTACTS + " where Replace("+KEY_STRIPPED+",' ','') not like '%+%' and substr(Replace("+KEY_STRIPPED+",' ',''),1,2)<>'00' " +
                "and " + IS_UPDATED + "=0 and length(Replace("+KEY_STRIPPED+",' ','')) > 5 " +
                " group by substr(Replace("+KEY_STRIPPED+",' ',''),1,"+InitialsLength+"),length(Replace("+KEY_STRIPPED+",' ','')) order by 3 desc";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    PendingContactsCategory pcc = new PendingContactsCategory();
                    pcc.StartingWith = cursor.getString(0);
                    // Read as text from the SQL length() result, e.g. "10".
                    pcc.Length = cursor.getString(1);
                    pcc.Count = cursor.getInt(2);
                    lstPendingCategories.add(pcc);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
            ec.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        } // end finally
        return lstPendingCategories;
    } // end of get pending contacts by category

    // get pending contacts count
    public int GetPendingContactsCount(final Context ul_ctx)
    {
        int count = 0;
        // Uses the same pending filter as GetPendingContacts and the category queries, so the
        // totals agree; getCount steps the cursor through every matching row to count them.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS +
                " where " + IS_UPDATED + " = 0 and " +
                "Replace("+KEY_STRIPPED+",' ','') not like '%+%' " +
                "and length(Replace("+KEY_STRIPPED+",' ','')) > 5 " +
                " and substr(Replace("+KEY_STRIPPED+",' ',''),1,2)<>'00'";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            count = cursor.getCount();
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
        } // end catch
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        }
        return count;
    } // end of get pending contacts count


    // get other phone numbers count
    public int GetOtherCount(final Context ul_ctx)
    {
        int count = 0;
        // Counts short numbers, five characters or fewer once spaces are removed, whatever their
        // status. The pending and international counts both require more than five characters, so
        // these rows appear in neither.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where length(Replace("+KEY_STRIPPED+",' ','')) <= 5 ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            count = cursor.getCount();
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
        }
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        } // end of finally
        return count;
    } // end of get other count


    public int GetInternationalFormatContactsCount(final Context ul_ctx)
    {
        int count = 0;
        // Counts longer numbers already in international form, meaning a plus sign anywhere or a
        // leading 00 such as "0044...", whatever their status. The parentheses keep the OR inside
        // the length test; without them, a short number containing a plus would also be counted.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS +
                " where (Replace("+KEY_STRIPPED+",' ','') like '%+%'" +
                " or substr(Replace("+KEY_STRIPPED+",' ',''),1,2) = '00')" +
                " and length(Replace("+KEY_STRIPPED+",' ','')) > 5 ";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            count = cursor.getCount();
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
        }
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        } // end of finally
        return count;
    }
    public List<MyContact> GetPendingContacts(final Context ul_ctx)
    {
        List<MyContact> contactList = new ArrayList<MyContact>();

        SQLiteDatabase db = this.getWritableDatabase();

        // Same pending filter as GetPendingContactsCount, sorted by stripped_number as text so
        // that numbers sharing a prefix come out next to each other.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS +
                " where " + IS_UPDATED + " = 0 and " +
                "Replace("+KEY_STRIPPED+",' ','') not like '%+%' " +
                "and length(Replace("+KEY_STRIPPED+",' ','')) > 5 " +
                " and substr(Replace("+KEY_STRIPPED+",' ',''),1,2)<>'00'" +
                " order by " + KEY_STRIPPED;

        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    MyContact contact = new MyContact();
                    contact.setID(Integer.parseInt(cursor.getString(0)));
                    contact.setContactId(cursor.getString(1));
                    contact.setName(cursor.getString(2));
                    contact.setInitialPhoneNumber(cursor.getString(3));
                    contact.setModifiedPhoneNumber(cursor.getString(4));
                    contact.setIsUpdated(cursor.getShort(5));
                    contactList.add(contact);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
        }
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        }
        // return contact list
        return contactList;
    }

    public List<MyContact> GetAllUpdatedContactsFromDB(final Context ul_ctx)
    {
        List<MyContact> updatedContacts = new ArrayList<MyContact>();

        SQLiteDatabase db = this.getWritableDatabase();
        // Selects the rows UpdateStatusInDB marked; against the TEXT column the literal becomes
        // '0', and '1' > '0' holds as a text comparison.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS + " where " + IS_UPDATED + " > 0";

        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if (cursor.moveToFirst())
            {
                do
                {
                    MyContact contact = new MyContact();
                    contact.setID(Integer.parseInt(cursor.getString(0)));
                    contact.setContactId(cursor.getString(1));
                    contact.setName(cursor.getString(2));
                    contact.setInitialPhoneNumber(cursor.getString(3));
                    contact.setModifiedPhoneNumber(cursor.getString(4));
                    contact.setIsUpdated(cursor.getShort(5));
                    updatedContacts.add(contact);
                }
                while (cursor.moveToNext());
            }
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
            ec.printStackTrace();
        }
        finally
        {

            cursor.close();
            db.close(); // Closing database connection
        }
        // return contact list
        return updatedContacts;
    } // end of GetAllUpdatedContactsFromDB

    // get contacts Count
    public int GetContactsCount()
    {
        // Counts every backup row regardless of status. With no try block here, an exception from
        // rawQuery or getCount goes straight to the caller.
        String selectQuery = "SELECT  * FROM " + TABLE_CONTACTS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        int count = cursor.getCount();
        cursor.close();
        db.close();
        return count;
    } // end of get contacts count


    // For debugging purpose
    public void ShowDB(final Context ul_ctx)
    {
        String sqlInsertCommands = "";
        List<MyContact> everyContact = GetEveryContactsFromDB(ul_ctx);
        for (int i = 0; i < everyContact.size(); i++)
        {
            sqlInsertCommands = sqlInsertCommands + "Insert into tblPhones1 values ('" + everyContact.get(i).getID() + "','" + everyContact.get(i).getContactId() +
                    "','" + everyContact.get(i).getName() + "','" + everyContact.get(i).getInitialPhoneNumber() + "','" + everyContact.get(i).getModifiedPhoneNumber() +
                    "','" + everyContact.get(i).getIsUpdated() + "');\n";
            if(sqlInsertCommands.length() > 3000)
                sqlInsertCommands = "";
        }
    } // end of Show DB

    /**
     * Same grouping as GetPendingContactsByCategory with a fixed two-character prefix, keeping
     * only the largest group and logging its prefix and length. Returns null when no pending
     * number qualifies. Groups with equal counts have no defined order in the SQL, so a tie may
     * resolve either way.
     */
    public PendingContactsCategory GetMostCommonInitials(final Context ul_ctx)
    {
        PendingContactsCategory pcc = null;
        String selectQuery = "SELECT  substr(Replace(" + KEY_STRIPPED + ",' ',''),1,2),length(Replace("+KEY_STRIPPED+",' ','')),count(1) FROM " +
                TABLE_CONTACTS + " where Replace("+KEY_STRIPPED+",' ','') not like '%+%' " +
                "and substr(Replace("+KEY_STRIPPED+",' ',''),1,2)<>'00' " +
                "and " + IS_UPDATED + "=0 and length(Replace("+KEY_STRIPPED+",' ','')) > 5  " +
                "group by substr(Replace("+KEY_STRIPPED+",' ',''),1,2),length(Replace("+KEY_STRIPPED+",' ','')) order by 3 desc";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if (cursor.moveToFirst())
            {
                // only hand out the category once all of its fields were read
                PendingContactsCategory found = new PendingContactsCategory();
                found.StartingWith = cursor.getString(0);
                found.Length = cursor.getString(1);
                found.Count = cursor.getInt(2);
                pcc = found;
                LogAppUsage.LogMyAppUsageSafe(ul_ctx, "IdentifiedMostCommonPrefix:Length", pcc.StartingWith + ":" + pcc.Length);
            }
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
            ec.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        }
        return pcc;
    }

    /**
     * Reads the counter row seeded in onCreate; returns -1 when the table is empty or the read
     * fails.
     */
    public int GetUpdatedContactsCount(final Context ul_ctx)
    {
        SQLiteDatabase db = this.getReadableDatabase();
        String selectQuery = "SELECT  * FROM " + TABLE_UPDATE_COUNT;
        int updateCount = -1;
        Cursor cursor = db.rawQuery(selectQuery, null);
        try
        {
            if (cursor.moveToFirst())
                updateCount = cursor.getInt(0);
        }
        catch (Exception ec)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,ec);
            MyLog.e(ec.getMessage());
            ec.printStackTrace();
        }
        finally
        {
            cursor.close();
            db.close(); // Closing database connection
        }

        return updateCount;
    }

    /**
     * Adds a signed delta to the counter in every row of the count table, which onCreate leaves at
     * one row; a negative delta yields SQL such as "Countt + -5". Returns false only on an
     * SQLException, after the finally block has rolled back and closed the database.
     */
    public boolean UpdateCountInDB(final Context ul_ctx, int CountToBeUpdated)
    {
        SQLiteDatabase db = this.getWritableDatabase();
        String q = "Update " + TABLE_UPDATE_COUNT + " "+
                "set " + KEY_COUNT + " = "+
                KEY_COUNT+" + " + CountToBeUpdated;

        try
        {
            db.beginTransaction();
            db.execSQL(q);
            db.setTransactionSuccessful();
        }
        catch (SQLException sq)
        {
            LogAppUsage.LogMyAppExceptionSafe(ul_ctx,sq);
            MyLog.e(sq.getMessage());
            sq.printStackTrace();
            MyLog.e("Wow there is an exception");
            return false;
        }
        finally
        {
            db.endTransaction();
            db.close(); // Closing database connection
        }
        return  true;
    }
}
