// Stand-in for Android's contacts provider (a host of the app, not had here): phone rows in an
// in-memory SQLite table, registered for ContactsContract.AUTHORITY by the launcher and the tests.
package standin;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

public class ContactsProviderStandIn extends ContentProvider {
    private static final String TABLE = "phones";
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE " + TABLE + " (" + Phone._ID + " INTEGER PRIMARY KEY, "
                + Phone.DISPLAY_NAME + " TEXT, " + Phone.NUMBER + " TEXT, " + Phone.NORMALIZED_NUMBER + " TEXT, "
                + Phone.PHOTO_ID + " TEXT, " + Phone.PHOTO_THUMBNAIL_URI + " TEXT, "
                + Phone.PHOTO_URI + " TEXT, " + Phone.PHOTO_FILE_ID + " TEXT)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!Phone.CONTENT_URI.equals(uri))
            return null;
        return db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    /** Adds a phone row: how the launcher and the tests fill the phone book. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(Phone.CONTENT_URI, db.insert(TABLE, null, values));
    }

    /** The app changes a phone row through Data.CONTENT_URI with the selection "_id = ?". */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if (!Data.CONTENT_URI.equals(uri))
            return 0;
        return db.update(TABLE, values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
