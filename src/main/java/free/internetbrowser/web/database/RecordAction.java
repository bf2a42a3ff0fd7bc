package free.internetbrowser.web.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The browser's own records: the domain whitelist, bookmarks and history.
 */
public class RecordAction {
    public static final String DATABASE_NAME = "record.db";
    public static final String TABLE_WHITELIST = "whitelist";
    public static final String TABLE_BOOKMARKS = "bookmarks";
    public static final String TABLE_HISTORY = "history";

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public RecordAction(Context context) {
        helper = new SQLiteOpenHelper(context, DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE " + TABLE_WHITELIST + " (domain TEXT NOT NULL)");
                db.execSQL("CREATE TABLE " + TABLE_BOOKMARKS + " (title TEXT, url TEXT NOT NULL, time INTEGER)");
                db.execSQL("CREATE TABLE " + TABLE_HISTORY + " (title TEXT, url TEXT NOT NULL, time INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public void open(boolean writable) {
        database = writable ? helper.getWritableDatabase() : helper.getReadableDatabase();
    }

    public void close() {
        helper.close();
    }

    public void addDomain(String domain) {
        ContentValues values = new ContentValues();
        values.put("domain", domain);
        database.insert(TABLE_WHITELIST, null, values);
    }

    public boolean checkDomain(String domain) {
        Cursor cursor = database.query(TABLE_WHITELIST, new String[]{"domain"}, "domain = ?",
                new String[]{domain}, null, null, null);
        boolean found = cursor.moveToFirst();
        cursor.close();
        return found;
    }

    /**
     * Newest first.
     */
    public List<String> listDomains() {
        List<String> list = new ArrayList<>();
        Cursor cursor = database.query(TABLE_WHITELIST, new String[]{"domain"}, null, null, null, null, "rowid DESC");
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    public void clearDomains() {
        database.delete(TABLE_WHITELIST, null, null);
    }

    public void clearBookmarks() {
        database.delete(TABLE_BOOKMARKS, null, null);
    }

    public void clearHistory() {
        database.delete(TABLE_HISTORY, null, null);
    }
}
