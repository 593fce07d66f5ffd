/*
 * Stands in for Android's contacts provider (authority "com.android.contacts", ContactsContract),
 * which is absent under Robolectric. Not registered in the app's manifest: tests and the start
 * register it with Robolectric.setupContentProvider(ContactsStubProvider.class, "com.android.contacts").
 * It keeps, in an in-memory SQLite database, only the URIs and columns the app's contacts code uses
 * (hfy.duanxin.guaji.contacts.ContactGroup / ContactUtils):
 *   content://com.android.contacts/raw_contacts[/#]  RawContacts: _id, account_name, account_type, deleted
 *   content://com.android.contacts/data[/#]          Data: _id, raw_contact_id, mimetype, data1, data2, data3
 *       (StructuredName: data1 = display name; Phone: data1 = number, data2 = type;
 *        GroupMembership: data1 = group row id)
 *   content://com.android.contacts/groups[/#]        Groups: _id, title, account_name, account_type, deleted
 * Deleting raw contacts also deletes their data rows, as the real provider does.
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
import android.text.TextUtils;

public class ContactsStubProvider extends ContentProvider {
    private static final String AUTHORITY = "com.android.contacts";
    private static final int RAW_CONTACTS = 1;
    private static final int RAW_CONTACTS_ID = 2;
    private static final int DATA = 3;
    private static final int DATA_ID = 4;
    private static final int GROUPS = 5;
    private static final int GROUPS_ID = 6;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts/#", RAW_CONTACTS_ID);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/#", DATA_ID);
        MATCHER.addURI(AUTHORITY, "groups", GROUPS);
        MATCHER.addURI(AUTHORITY, "groups/#", GROUPS_ID);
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
        return helper.getReadableDatabase().query(table(uri), projection,
                selection(uri, selection), selectionArgs(uri, selectionArgs), null, null, sortOrder);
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
        return helper.getWritableDatabase().update(table(uri), values,
                selection(uri, selection), selectionArgs(uri, selectionArgs));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        int count = db.delete(table(uri), selection(uri, selection), selectionArgs(uri, selectionArgs));
        if (table(uri).equals("raw_contacts")) {
            db.delete("data", "raw_contact_id NOT IN (SELECT _id FROM raw_contacts)", null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
                return "vnd.android.cursor.dir/raw_contact";
            case RAW_CONTACTS_ID:
                return "vnd.android.cursor.item/raw_contact";
            case DATA:
                return "vnd.android.cursor.dir/data";
            case GROUPS:
                return "vnd.android.cursor.dir/group";
            case GROUPS_ID:
                return "vnd.android.cursor.item/group";
            default:
                // a data row's type is its own mimetype column
                return null;
        }
    }

    private static String table(Uri uri) {
        switch (MATCHER.match(uri)) {
            case RAW_CONTACTS:
            case RAW_CONTACTS_ID:
                return "raw_contacts";
            case DATA:
            case DATA_ID:
                return "data";
            case GROUPS:
            case GROUPS_ID:
                return "contact_groups";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    private static boolean hasId(Uri uri) {
        int match = MATCHER.match(uri);
        return match == RAW_CONTACTS_ID || match == DATA_ID || match == GROUPS_ID;
    }

    /** For ".../#" URIs the row id is added to the caller's selection. */
    private static String selection(Uri uri, String selection) {
        if (!hasId(uri)) {
            return selection;
        }
        return TextUtils.isEmpty(selection) ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    private static String[] selectionArgs(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        int length = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[length + 1];
        args[0] = String.valueOf(ContentUris.parseId(uri));
        if (length > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, length);
        }
        return args;
    }
}
