/*
 * Static helpers that start downloads through ServiceDownloader and wipe stored browsing data.
 * Bookmarks and history are cleared through RecordAction, which each method opens, clears and
 * closes within one call. Cache files are deleted from disk, and cookies, form data and HTTP auth
 * passwords are cleared in the WebView stores. No method depends on another having been called
 * first.
 */
package free.internetbrowser.web.unit;

import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.URLUtil;
import android.webkit.WebViewDatabase;

import free.internetbrowser.web.database.RecordAction;
import free.internetbrowser.web.download.DownloadTask;
import free.internetbrowser.web.service.ServiceDownloader;

import java.io.File;
import java.util.regex.Pattern;

public class BrowserUnit {
    /**
     * The URL that a page last offered as a download; onPageFinished skips its content-type check.
     */
    public static String URL_DOWNLOAD_CURRENT = "";

    private static final Pattern URL_PATTERN =
            Pattern.compile("^([a-zA-Z][a-zA-Z0-9+.-]*://)?[^\\s/?#]+\\.[^\\s/?#]+([/?#]\\S*)?$");

    /**
     * A URL with a scheme, or a bare domain such as example.com; text with spaces or no dot is not.
     */
    public static boolean isURL(String url) {
        // Trims first, so spaces around the text don't block a match; null is never a URL.
        return url != null && URL_PATTERN.matcher(url.trim()).matches();
    }

    public static void download(Context context, String url, String contentDisposition, String mimeType) {
        // Passes a null location and a file name guessed from the URL, the Content-Disposition
        // header and the MIME type.
        downloadHungdh(context, url, null, URLUtil.guessFileName(url, contentDisposition, mimeType));
    }

    /**
     * Hands the URL to ServiceDownloader, which saves it as location/name (its own folder when
     * location is blank).
     */
    public static void downloadHungdh(Context context, String url, String location, String name) {
        Intent intent = new Intent(context, ServiceDownloader.class);
        // The service is started with this action and the task as the "download_task" extra; a
        // Serializable DownloadTask can be carried in the Intent.
        intent.setAction("com.yo.browser.DOWNLOAD_START");
        intent.putExtra("download_task", new DownloadTask(url, location, name));
        context.startService(intent);
    }

    public static void clearBookmarks(Context context) {
        RecordAction action = new RecordAction(context);
        action.open(true);
        action.clearBookmarks();
        action.close();
    }

    public static void clearCache(Context context) {
        deleteContents(context.getCacheDir());
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null for a missing or unreadable folder, which ends that branch of the
        // recursion quietly.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Empties a subfolder before deleting it, because File.delete fails on a folder
                // that still has files; the top cache folder itself is kept.
                deleteContents(file);
            }
            file.delete();
        }
    }

    public static void clearCookie(Context context) {
        CookieManager cookieManager = CookieManager.getInstance();
        // A null callback removes the cookies without waiting for a result; flush then writes the
        // change to storage.
        cookieManager.removeAllCookies(null);
        cookieManager.flush();
    }

    public static void clearFormData(Context context) {
        WebViewDatabase.getInstance(context).clearFormData();
    }

    public static void clearHistory(Context context) {
        RecordAction action = new RecordAction(context);
        action.open(true);
        action.clearHistory();
        action.close();
    }

    public static void clearPasswords(Context context) {
        WebViewDatabase database = WebViewDatabase.getInstance(context);
        database.clearHttpAuthUsernamePassword();
    }
}
