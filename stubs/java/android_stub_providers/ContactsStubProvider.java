/*
 * Stands in for Android's contacts provider (authority "com.android.contacts", ContactsContract),
 * which is absent under Robolectric. Not registered in the app's manifest: tests and the start
 * register it with Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts").
 * It keeps, in an in-memory SQLite database, only the URIs and columns the app's contacts code uses
 * (hfy.duanxin.guaji.contacts.ContactGroup / ContactUtils):
 *   content://com.android.contacts/raw_contacts  RawContacts: _id, account_name, account_type, deleted
 *   content://com.android.contacts/data          Data: _id, raw_contact_id, mimetype, data1, data2, data3
 *       (StructuredName: data1 = display name; Phone: data1 = number, data2 = type;
 *        GroupMembership: data1 = group row id)
 *   content://com.android.contacts/groups        Groups: _id, title, account_name, account_type, deleted
 */
package android_stub_providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class ContactsStubProvider extends ContentProvider {
    private static final String AUTHORITY = "com.android.contacts";
    private static final int RAW_CONTACTS = 1;
    private static final int DATA = 2;
    private static final int GROUPS = 3;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "groups", GROUPS);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        // name null: an in-memory database, fresh for every provider instance
        helper = new SQLiteOpenHelper(getContext(), null, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
                db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL, data1 TEXT, data2 TEXT, data3 TEXT)");
                db.execSQL("CREATE TABLE contact_groups (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                        + " title TEXT, account_name TEXT, account_type TEXT, deleted INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                // only version 1 exists
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // an empty insert is only meaningful for raw_contacts (a new contact with no account)
        String nullColumnHack = table(uri).equals("raw_contacts") ? "account_name" : null;
        long id = helper.getWritableDatabase().insertOrThrow(table(uri), nullColumnHack, values);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return "vnd.android.cursor.dir/raw_contact";
            case DATA:
                return "vnd.android.cursor.dir/data";
            case GROUPS:
                return "vnd.android.cursor.dir/group";
            default:
                return null;
        }
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return "raw_contacts";
            case DATA:
                return "data";
            case GROUPS:
                return "contact_groups";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }
}
