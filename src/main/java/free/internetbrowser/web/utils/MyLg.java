/*
 * Sends error-level messages to Android's Log under the given tag.
 */
package free.internetbrowser.web.utils;

import android.util.Log;

public class MyLg {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
