/*
 * Loads and shows at most one interstitial ad, trying the Facebook Audience Network ad first and
 * falling back to an AdMob interstitial. loadIntertialFb is the entry point. It saves the flow
 * (splash or main) in AdPreference, and every listener callback reads that flow back to decide
 * whether to show the ad, notify the ActivityAdListener or call proceedToMainFromAdBase. Both ad
 * objects and the listener are static, so they outlive the activity and later calls reuse them.
 * The context field is set only by loadIntertialFb, so that call must come before initAds or cls.
 * Once a main-flow ad is shown, closed or fails, the seen flag is set and later calls load
 * nothing.
 */
package free.internetbrowser.web.ad;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.analytics.FirebaseAnalytics;

import free.internetbrowser.web.R;
import free.internetbrowser.web.utils.MyLg;

/**
 * Subclasses override the empty proceed hooks, chiefly proceedToMainFromAdBase, which the splash
 * flow calls once an ad has loaded or both networks have failed.
 */
public class AdActivity extends AppCompatActivity {

    /**
     * Static, so the listener from the latest three-argument loadIntertialFb call is the one
     * notified, even by ads started from another instance. It is called after a main-flow ad
     * closes or AdMob fails to load.
     */
    private static ActivityAdListener adListener;

    private static final String TAG = "AdActivity";
    /**
     * Application context stored by loadIntertialFb; it stays null until then, and cls and initAds
     * read it.
     */
    Context context;
    /**
     * Created once, lazily, and reused across calls and activities; isAdLoaded is checked before a
     * new load is started.
     */
    public static com.facebook.ads.InterstitialAd interstitialAd;
    /**
     * Created lazily either by initAds or by the main flow in loadIntertialFb; creation alone does
     * not load it.
     */
    public static InterstitialAd admobInterstitialAds;
    /**
     * Optional; while it is null, every analytics event is skipped.
     */
    public FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Keeps an already loaded Facebook ad from being shown twice by this instance in the main
     * flow; it is also set when AdMob is shown as the fallback in onError.
     */
    public boolean isShowAdsStartApp = false;
    protected String tag = "ADFLOW ";

    // Log prefix built from the stored context's class name and the current ad source
    private String cls(Context context) {
        // The argument is ignored and the stored field is read. Example: an application class
        // named BrowserApplication with flow main_ad gives "BrowserApp main_ad ".
        return this.context.getClass().getSimpleName().substring(0, 10) +
                " "+AdPreference.getAdFrom(this.context)+" ";
    }

    /**
     * Lets the caller continue once a main-flow ad is gone, whether it was dismissed or failed to
     * load.
     */
    public interface ActivityAdListener {
        void onAdClosed();
    }

    /**
     * Marks the ad as seen, so any later loadIntertialFb call returns at its gate, then sends an
     * implicit broadcast with action "rate" to any receiver registered for it.
     */
    private void showRateBroadCast(Context context) {
        AdPreference.setAdSeen(this.context, true);
        MyLg.e(TAG, tag + cls(this.context) + "showRateBroadCast called");
        Intent intent = new Intent();
        intent.setAction("rate");
        this.context.sendBroadcast(intent);
    }

    public void proceedToMainFromSplashBase() {

    }

    public void proceedToMainFomHomeListLoadBase() {

    }

    /**
     * Reached only in the splash flow: when an ad loads, or when Facebook errors and an AdMob ad
     * is already loaded, or when AdMob fails.
     */
    public void proceedToMainFromAdBase() {

    }

    /**
     * Creates the AdMob interstitial if needed, replaces its listener and starts a new request.
     * The listener mirrors the Facebook one: the main flow shows the ad on load, and the splash
     * flow only proceeds.
     */
    void initAds(final Context context) {
        MyLg.e(TAG, tag + cls(this.context) + "LATER adload admobad initAds");
        if (admobInterstitialAds == null) {
            admobInterstitialAds = new InterstitialAd(this.context);
            admobInterstitialAds.setAdUnitId(this.context.getResources().getString(R.string.admob_interstitial_id));
            MyLg.e(TAG, tag + cls(this.context) + "LATER adload ADMOB NULL so reinitiate");
        }

        AdListener admobListener = new AdListener() {
            @Override
            public void onAdClosed() {
                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "LATER adload admobad onAdClosed");
                // The flow is read again on each callback rather than captured, so a later
                // loadIntertialFb call that changes the flow also changes how this pending ad is
                // handled.
                if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_MAIN)) {
                    showRateBroadCast(AdActivity.this.context);
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                } else if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_SPLASH)) {

                }
            }

            @Override
            public void onAdFailedToLoad(int i) {
                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "LATER admobad Interstitial: onAdFailedToLoad - " + i);
                // In the main flow a failure is handled like a close, so the rate broadcast is
                // sent and the caller moves on without an ad.
                if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_MAIN)) {
                    showRateBroadCast(AdActivity.this.context);
                    if (adListener != null) {
                        adListener.onAdClosed();
                    }
                } else if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_SPLASH)) {
                    // Splash moves on without an ad once AdMob has also failed.
                    proceedToMainFromAdBase();
                }
            }

            @Override
            public void onAdLeftApplication() {
                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "LATER admobad Interstitial: onAdLeftApplication ");
                if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_MAIN)) {
                    if (mFirebaseAnalytics != null)
                        mFirebaseAnalytics.logEvent("admob_ads_clicked", null);

                } else if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_SPLASH)) {
                }
            }

            @Override
            public void onAdLoaded() {
                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "LATER admobad: onAdLoaded --- isShowAdsOnStart = " + isShowAdsStartApp);
                if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_MAIN)) {
                    if (mFirebaseAnalytics != null)
                        mFirebaseAnalytics.logEvent("admob_ads_show", null);
                    // In the main flow the ad is shown as soon as it loads; no seen flag is set
                    // until it closes.
                    admobInterstitialAds.show();
                } else if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_SPLASH)) {
                    // In splash the loaded ad is not shown here; the proceed hook decides what
                    // comes next.
                    proceedToMainFromAdBase();
                }
            }
        };
        admobInterstitialAds.setAdListener(admobListener);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("")
                .build();
        // Each call sends a fresh request, even if an ad is already loaded.
        admobInterstitialAds.loadAd(adRequest);
    }

    /**
     * Stores the listener in the static field before loading, so callbacks from this load reach
     * it.
     */
    public void loadIntertialFb(final Context context, String adFrom, ActivityAdListener adListener) {
        this.adListener = adListener;
        // An ad already seen loads nothing more, so the main flow's listener is told at once.
        boolean seen = AdPreference.isAdSeen(context);
        // The seen flag is read before loading because the load can show a ready ad and set the
        // flag straight away. Reading it after would close the flow at once on the very call that
        // showed the ad.
        loadIntertialFb(context, adFrom);
        if (seen && adFrom.equals(AdPreference.AD_FROM_MAIN) && adListener != null) {
            adListener.onAdClosed();
        }
    }

    public void loadIntertialFb(final Context context, final String adFrom) {
        // The application context is stored, so ad objects created below do not hold the calling
        // activity.
        this.context = context.getApplicationContext();
        // Saved before any check, so every callback, including those of ads loaded earlier,
        // follows this flow.
        AdPreference.setAdFrom(context, adFrom);
        // Once the seen flag is set, nothing is loaded until AdPreference is cleared.
        if (!AdPreference.isAdSeen(context)) {
            MyLg.e(TAG, tag + cls(this.context) + "=======================");
            MyLg.e(TAG, tag + cls(this.context) + "adload loadIntertialFb start");
            if (interstitialAd == null) {
                MyLg.e(TAG, tag + cls(this.context) + "adload loadIntertialFb NULL so reinitiate");
                interstitialAd = new com.facebook.ads.InterstitialAd(this.context,
                        this.context.getResources().getString(R.string.fb_interstitial_id));
            }

            // Stays true only when no ad is ready; only then is a new Facebook load started.
            boolean proceedAllowed = true;
            if (AdPreference.getAdFrom(this.context).equals(AdPreference.AD_FROM_MAIN)) {
                if ((interstitialAd != null) && (interstitialAd.isAdLoaded())) {
                    MyLg.e(TAG, tag + cls(this.context) + "adload fbAdLoaded loaded : isShowAdsStartApp: " + isShowAdsStartApp);
                    if (!isShowAdsStartApp) {
                        interstitialAd.show();
                        isShowAdsStartApp = true;
                        if (mFirebaseAnalytics != null)
                            mFirebaseAnalytics.logEvent("facebook_ads_show", null);
                        showRateBroadCast(this.context);
                        MyLg.e(TAG, tag + cls(this.context) + "adload fbAdLoaded show ");
                    }
                    // An already loaded ad always ends the call, even when isShowAdsStartApp
                    // stopped it from being shown.
                    proceedAllowed = false;

                } else {
                    // A newly created AdMob ad is not loaded yet, so in that case the check below
                    // falls through to a fresh Facebook load.
                    if (admobInterstitialAds == null) {
                        admobInterstitialAds = new InterstitialAd(this.context);
                        admobInterstitialAds.setAdUnitId(this.context.getResources().getString(R.string.admob_interstitial_id));
                        MyLg.e(TAG, tag + cls(this.context) + "adload ADMOB NULL so reinitiate");
                    }
                    if ((admobInterstitialAds != null) && (admobInterstitialAds.isLoaded())) {
                        MyLg.e(TAG, tag + cls(this.context) + "adload admobAdLoaded loaded : isShowAdsStartApp : " + isShowAdsStartApp);
                        if (mFirebaseAnalytics != null)
                            mFirebaseAnalytics.logEvent("admob_ads_show", null);
                        admobInterstitialAds.show();
                        showRateBroadCast(this.context);
                        MyLg.e(TAG, tag + cls(this.context) + "adload admobAdLoaded show ");
                        proceedAllowed = false;
                    } else {
                        // proceedAllowed stays true, so a new Facebook load starts below.
                        MyLg.e(TAG, tag + cls(this.context) + "adload : Both facebook and admob ads not loaded. So try again ");
                    }
                }
            } else {
                // In splash a ready ad is neither shown nor reloaded, and the proceed hook is not
                // called from here.
                if ((interstitialAd != null) && (interstitialAd.isAdLoaded())) {
                    MyLg.e(TAG, tag + cls(this.context) + "adload : Splash FB AD ALREADY LOADED.");
                    proceedAllowed = false;
                } else if ((admobInterstitialAds != null) && (admobInterstitialAds.isLoaded())) {
                    MyLg.e(TAG, tag + cls(this.context) + "adload : Splash ADMOB AD ALREADY LOADED.");
                    proceedAllowed = false;
                } else {
                    MyLg.e(TAG, tag + cls(this.context) + "adload : Splash. Both not loaded, so proceed.");
                }
            }
            MyLg.e(TAG, tag + cls(this.context) + "adload proceedAllowed: " + proceedAllowed);
            if (proceedAllowed) {
                // Replaces any listener set by an earlier call, so only the latest flow's handling
                // applies.
                interstitialAd.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onInterstitialDisplayed(Ad ad) {

                    }

                    @Override
                    public void onInterstitialDismissed(Ad ad) {
                        MyLg.e(TAG, tag + cls(AdActivity.this.context) + "adload fbAd dismissed : " + ad + " , firbs anylytc :" + mFirebaseAnalytics);
                        // Dismissal in the main flow marks the ad seen and returns control; splash
                        // dismissals do nothing here.
                        if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_MAIN)) {
                            showRateBroadCast(AdActivity.this.context);
                            if (adListener != null) {
                                adListener.onAdClosed();
                            }
                        } else if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_SPLASH)) {

                        }
                    }


                    @Override
                    public void onAdClicked(Ad ad) {
                        if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_MAIN)) {
                            if (mFirebaseAnalytics != null)
                                mFirebaseAnalytics.logEvent("facebook_ads_clicked", null);

                        } else if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_SPLASH)) {

                        }
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        MyLg.e(TAG, tag + cls(AdActivity.this.context) + "adload fbAd onAdLoaded: " + ad);
                        if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_MAIN)) {

                            // Shown without checking isShowAdsStartApp, so this path does not
                            // consult that guard.
                            if (interstitialAd != null) {
                                if (mFirebaseAnalytics != null)
                                    mFirebaseAnalytics.logEvent("facebook_ads_show", null);
                                interstitialAd.show();
                                showRateBroadCast(AdActivity.this.context);
                                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "adload fbAd onAdLoaded show: " + ad);
                            }
                        } else if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_SPLASH)) {
                            // Splash only proceeds; the loaded Facebook ad stays unshown.
                            if (ad != null) {
                                proceedToMainFromAdBase();
                            }
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        MyLg.e(TAG, tag + cls(AdActivity.this.context) + "adload fbAd error:  , " + adError.getErrorMessage());
                        if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_MAIN)) {

                            // Falls back to AdMob only if it already holds a loaded ad; otherwise
                            // it starts an AdMob load.
                            if ((admobInterstitialAds != null) && (admobInterstitialAds.isLoaded())) {
                                // This show does not call showRateBroadCast, so the seen flag
                                // stays unset until the ad closes.
                                isShowAdsStartApp = true;
                                admobInterstitialAds.show();
                                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "adload admobInterstitialAds show, fbad error");
                            } else {
                                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "adload admob initAds ");
                                // initAds' listener shows the AdMob ad once it loads, or notifies
                                // the listener if it fails.
                                initAds(AdActivity.this.context);
                            }
                        } else if (AdPreference.getAdFrom(AdActivity.this.context).equals(AdPreference.AD_FROM_SPLASH)) {
                            if ((admobInterstitialAds != null) && (admobInterstitialAds.isLoaded())) {
                                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "adload admobInterstitialAds proceedToMainFromAdBase");
                                proceedToMainFromAdBase();
                            } else {
                                MyLg.e(TAG, tag + cls(AdActivity.this.context) + "adload admob initAds ");
                                // In splash, the AdMob result then decides when
                                // proceedToMainFromAdBase runs.
                                initAds(AdActivity.this.context);
                            }
                        }
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                });
                // The outcome arrives only through the listener callbacks above.
                interstitialAd.loadAd();
                // In the main flow AdMob loads only after a Facebook error, so one ad at most is
                // shown. In splash, AdMob loads here only if an earlier call created it; otherwise
                // it loads only after a Facebook error.
                if (admobInterstitialAds != null && !AdPreference.getAdFrom(this.context).equals(AdPreference.AD_FROM_MAIN)) {
                    initAds(this.context);
                }
            }
        } else {
            // Nothing is loaded and no callback fires here; in the main flow the three-argument
            // overload notifies its listener instead.
            MyLg.e(TAG, tag + cls(this.context) + "Ad was already shown");
        }
    }

}
