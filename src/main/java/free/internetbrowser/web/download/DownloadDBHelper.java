package free.internetbrowser.web.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores download tasks, one row per URL.
 */
public class DownloadDBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "download_task";

    public DownloadDBHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (url TEXT PRIMARY KEY, file_path TEXT, file_name TEXT,"
                + " finished_size INTEGER, total_size INTEGER, state TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(DownloadTask task) {
        getWritableDatabase().insertWithOnConflict(TABLE, null, values(task), SQLiteDatabase.CONFLICT_REPLACE);
    }

    public void delete(DownloadTask task) {
        getWritableDatabase().delete(TABLE, "url = ?", new String[]{task.getUrl()});
    }

    public void update(DownloadTask task) {
        getWritableDatabase().update(TABLE, values(task), "url = ?", new String[]{task.getUrl()});
    }

    public DownloadTask query(String url) {
        List<DownloadTask> tasks = query("url = ?", url);
        return tasks.isEmpty() ? null : tasks.get(0);
    }

    public List<DownloadTask> queryDownloaded() {
        return query("state = ?", DownloadState.FINISHED.name());
    }

    public List<DownloadTask> queryUnDownloaded() {
        return query("state <> ?", DownloadState.FINISHED.name());
    }

    private List<DownloadTask> query(String selection, String arg) {
        List<DownloadTask> tasks = new ArrayList<>();
        Cursor cursor = getReadableDatabase().query(TABLE, null, selection, new String[]{arg}, null, null, null);
        while (cursor.moveToNext()) {
            DownloadTask task = new DownloadTask(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            task.setFinishedSize(cursor.getLong(3));
            task.setTotalSize(cursor.getLong(4));
            task.setDownloadState(DownloadState.valueOf(cursor.getString(5)));
            tasks.add(task);
        }
        cursor.close();
        return tasks;
    }

    private ContentValues values(DownloadTask task) {
        ContentValues values = new ContentValues();
        values.put("url", task.getUrl());
        values.put("file_path", task.getFilePath());
        values.put("file_name", task.getFileName());
        values.put("finished_size", task.getFinishedSize());
        values.put("total_size", task.getTotalSize());
        values.put("state", task.getDownloadState().name());
        return values;
    }
}
