/*
 * Wipes the browser data chosen in the default shared preferences each time the service is
 * started, then stops itself, and destroying the service ends the whole process.
 */
package free.internetbrowser.web.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.preference.PreferenceManager;

import free.internetbrowser.web.R;
import free.internetbrowser.web.unit.BrowserUnit;

public class ClearService extends Service {

    /**
     * Returns null, so the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Clearing runs synchronously inside onStartCommand, on the main thread, before stopSelf
        // is requested.
        clear();
        stopSelf();
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        System.exit(0);
    }

    private void clear() {
        SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing key falls back to its default: cache and history are cleared unless turned
        // off, while bookmarks, cookies, form data and passwords are kept unless turned on.
        boolean cBookmark = pre.getBoolean(getString(R.string.sp_clear_bookmarks), false);
        boolean cCache = pre.getBoolean(getString(R.string.sp_clear_cache), true);
        boolean cCookie = pre.getBoolean(getString(R.string.sp_clear_cookie), false);
        boolean cKeyForm = pre.getBoolean(getString(R.string.sp_clear_form_data), false);
        boolean cHistory = pre.getBoolean(getString(R.string.sp_clear_history), true);
        boolean cPassword = pre.getBoolean(getString(R.string.sp_clear_passwords), false);
        if (cBookmark) {
            BrowserUnit.clearBookmarks(this);
        }
        if (cCache) {
            BrowserUnit.clearCache(this);
        }
        if (cCookie) {
            BrowserUnit.clearCookie(this);
        }
        if (cKeyForm) {
            BrowserUnit.clearFormData(this);
        }
        if (cHistory) {
            BrowserUnit.clearHistory(this);
        }
        if (cPassword) {
            BrowserUnit.clearPasswords(this);
        }
    }
}
