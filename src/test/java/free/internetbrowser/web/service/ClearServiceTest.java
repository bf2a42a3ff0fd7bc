/*
 * Checks which stored browsing data ClearService wipes when started, depending on the default
 * shared preferences. Before each test a cached page file, a cookie, form data, an HTTP-auth
 * password, one bookmarks row and one history row are put in place. start creates the service and
 * sends it one start command, and rows counts a table through a fresh connection. With no
 * preferences set, only the cache file and history go. With the four clear switches on, bookmarks,
 * cookies, form data and passwords go as well.
 */
package free.internetbrowser.web.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.webkit.CookieManager;
import android.webkit.WebViewDatabase;

import free.internetbrowser.web.R;
import free.internetbrowser.web.database.RecordAction;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ClearServiceTest.SavedWebViewDatabase.class)
public class ClearServiceTest {
    /** A WebViewDatabase that really keeps form data and HTTP-auth passwords. */
    @Implements(WebViewDatabase.class)
    public static class SavedWebViewDatabase {
        static final Set<String> saved = new HashSet<>();
        /**
         * WebViewDatabase is abstract, so this one instance implements its methods over the static
         * saved set. "form" and "auth" mark stored form data and HTTP-auth passwords, and each
         * clear method removes its entry. Plain username passwords are always reported absent.
         */
        static final WebViewDatabase DATABASE = new WebViewDatabase() {
            public boolean hasUsernamePassword() { return false; }
            public void clearUsernamePassword() {}
            public boolean hasHttpAuthUsernamePassword() { return saved.contains("auth"); }
            public void clearHttpAuthUsernamePassword() { saved.remove("auth"); }
            public void setHttpAuthUsernamePassword(String host, String realm, String user, String password) { saved.add("auth"); }
            public String[] getHttpAuthUsernamePassword(String host, String realm) { return null; }
            public boolean hasFormData() { return saved.contains("form"); }
            public void clearFormData() { saved.remove("form"); }
        };

        /**
         * Through the shadows entry in the class's Config, Robolectric routes every
         * WebViewDatabase.getInstance call, from the service or the test, to this single instance.
         * That is why the service's clearing shows up in the assertions.
         */
        @Implementation
        protected static WebViewDatabase getInstance(Context context) {
            return DATABASE;
        }
    }

    private Context context;
    private File cached;

    @Before
    public void putDataInPlace() throws Exception {
        context = RuntimeEnvironment.getApplication();
        cached = new File(context.getCacheDir(), "pages/cached.html");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        CookieManager.getInstance().setCookie("https://example.com", "id=1");
        // Form data is marked saved directly, while the auth password goes through the shadowed
        // getInstance, the same path the service reads.
        SavedWebViewDatabase.saved.add("form");
        WebViewDatabase.getInstance(context).setHttpAuthUsernamePassword("example.com", "realm", "user", "secret");
        RecordAction action = new RecordAction(context);
        // Opening and closing RecordAction first makes the database file and its tables exist. The
        // direct open below uses flags 0, meaning read-write without create, and the inserts need
        // the bookmarks and history tables.
        action.open(true);
        action.close();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(RecordAction.DATABASE_NAME).getPath(), null, 0);
        db.execSQL("INSERT INTO bookmarks (title, url) VALUES ('a', 'https://a.com')");
        db.execSQL("INSERT INTO history (title, url) VALUES ('b', 'https://b.com')");
        db.close();
    }

    private long rows(String table) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(RecordAction.DATABASE_NAME).getPath(), null, 0);
        long count = DatabaseUtils.queryNumEntries(db, table);
        db.close();
        return count;
    }

    private void start() {
        // Creates the service and delivers one start command with flags 0 and start id 1. The
        // assertions follow with no looper idle, so the clearing has to be done by the time this
        // returns.
        Robolectric.buildService(ClearService.class).create().startCommand(0, 1);
    }

    @Test
    public void byDefaultOnlyCacheAndHistoryAreCleared() {
        start();
        assertEquals(false, cached.exists());
        assertEquals(0, rows("history"));
        assertEquals(1, rows("bookmarks"));
        assertNotNull(CookieManager.getInstance().getCookie("https://example.com"));
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        assertEquals(true, database.hasFormData());
        assertEquals(true, database.hasHttpAuthUsernamePassword());
    }

    @Test
    public void everyKindChosenIsCleared() {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(context.getString(R.string.sp_clear_bookmarks), true)
                .putBoolean(context.getString(R.string.sp_clear_cookie), true)
                .putBoolean(context.getString(R.string.sp_clear_form_data), true)
                .putBoolean(context.getString(R.string.sp_clear_passwords), true).commit();
        start();
        assertEquals(false, cached.exists());
        assertEquals(0, rows("history"));
        assertEquals(0, rows("bookmarks"));
        assertNull(CookieManager.getInstance().getCookie("https://example.com"));
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        assertEquals(false, database.hasFormData());
        assertEquals(false, database.hasHttpAuthUsernamePassword());
    }
}
