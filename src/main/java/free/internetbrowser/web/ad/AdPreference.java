/*
 * Static helpers over a private SharedPreferences file that holds two values: whether an ad has
 * been seen and which flow (splash or main) requested it. Each write commits synchronously and
 * returns whether it was stored.
 */
package free.internetbrowser.web.ad;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreference {
    private static final String KEY = "AdPreference";

    public static final String AD_FROM_SPLASH = "splash_ad";
    public static final String AD_FROM_MAIN = "main_ad";

    private static final String AD_SEEN = "ad_seen";
    private static final String AD_FROM = "ad_from";

    private static SharedPreferences getSharedPreference(Context context) {
        return context.getSharedPreferences(KEY, Context.MODE_PRIVATE);
    }

    /**
     * Removes both values, so isAdSeen returns false again and getAdFrom returns its default,
     * which matches neither flow constant.
     */
    public static boolean clear(Context context){
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.clear();
        return editor.commit();
    }

    /**
     * Defaults to false, so a fresh install loads an ad.
     */
    public static boolean isAdSeen(Context context) {
        return getSharedPreference(context).getBoolean(AD_SEEN, false);
    }

    /**
     * commit writes on the calling thread and returns false if the write failed.
     */
    public static boolean setAdSeen(Context context, boolean seen) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putBoolean(AD_SEEN, seen);
        return editor.commit();
    }

    /**
     * AdActivity compares this value with the two flow constants on every ad callback.
     */
    public static String getAdFrom(Context context) {
        return getSharedPreference(context).getString(AD_FROM, "");
    }

    public static boolean setAdFrom(Context context, String from) {
        SharedPreferences.Editor editor = getSharedPreference(context).edit();
        editor.putString(AD_FROM, from);
        return editor.commit();
    }
}
