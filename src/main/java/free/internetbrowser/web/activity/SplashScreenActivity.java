/*
 * Holds the splash screen until three signals have arrived, then starts BrowserActivity once. The
 * signals are a 3000 ms splash timer, a 3100 ms ad timer, and the home list file being present or
 * downloaded. Each signal sets its flag and calls proceedToMain, which launches only when all
 * three flags are true. The AdActivity base can also raise the same signals through the overridden
 * Base callbacks. A one-shot flag keeps any later signal from launching again.
 */
package free.internetbrowser.web.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;

import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import free.internetbrowser.web.R;
import free.internetbrowser.web.ad.AdActivity;
import free.internetbrowser.web.ad.AdPreference;
import free.internetbrowser.web.utils.MyLg;
import free.internetbrowser.web.utils.RedirectUtils;

import java.io.File;

public class SplashScreenActivity extends AdActivity {
    private static final String TAG = SplashScreenActivity.class.getSimpleName();

    private Context context = this;
    String SHARED_PREFERENCE = "pref";
    /**
     * Set just before launching, so a second call that finds all three flags true does nothing.
     */
    private boolean progressedToMain = false;
    private boolean splashDone = false;
    private boolean isAdLoaded = false;
    private boolean isHomeListLoaded = false;

    @Override
    public void onBackPressed() {
        // Back is ignored, so the splash cannot be dismissed while it waits.
        return;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);


        AdPreference.setAdSeen(context, false);
        loadIntertialFb(context, AdPreference.AD_FROM_SPLASH);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The ad flag is set by this timer whether or not an ad has loaded, so the ad wait
                // lasts at most 3100 ms.
                proceedToMainFromAd();
            }
        }, 3100);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                proceedToMainFromSplash();
            }
        }, 3000);

        // Example with the file present: home list at about 1000 ms, splash at 3000 ms, ad flag at
        // 3100 ms, so BrowserActivity starts at about 3100 ms.
        initHomeList();
        RedirectUtils.setRedirectInfo();

    }

    /**
     * Checks if homepage.txt exists in file dir.. If not.. downloads that file from S3 bucket
     */
    private void initHomeList() {
        String homePagePath = getFilesDir() + "/homepage.txt";
        File homePage = new File(homePagePath);
        if(homePage.exists()) {
            MyLg.e(TAG, "initHomeList FILE EXISTS: " + homePage.getAbsolutePath());
            (new Handler()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    proceedToMainFomHomeListLoad();
                }
            }, 1000);
        } else {
            MyLg.e(TAG, "initHomeList DOWNLOAD HOMELIST: " + homePage);
            // Without the file, the home list flag is set only when the download completes.
            downloadHome(homePagePath);
        }
    }

    private void downloadHome(String destinationPath) {

        Uri downloadUri = Uri.parse("https://s3-us-west-2.amazonaws.com/webicons/home_page_new.txt");

        ThinDownloadManager downloadManager = new ThinDownloadManager();

        // The request runs at immediate priority with the library's default retry policy and saves
        // to the files-dir path.
        DownloadRequest homeListRequest = new DownloadRequest(downloadUri)
                .setDestinationURI(Uri.parse(destinationPath)).setPriority(DownloadRequest.Priority.IMMEDIATE)
                .setRetryPolicy(new DefaultRetryPolicy())
                .setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        proceedToMainFomHomeListLoad();
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                    }

                });
        downloadManager.add(homeListRequest);
    }

    private void proceedToMain() {
        // All three flags are needed, and the last flag to arrive triggers the launch.
        if (splashDone && isAdLoaded && isHomeListLoaded && !progressedToMain) {
            progressedToMain = true;
            Intent intent = new Intent(SplashScreenActivity.this, BrowserActivity.class);
            startActivity(intent);
            finish();
        }
    }

    private void proceedToMainFomHomeListLoad() {
        isHomeListLoaded = true;
        proceedToMain();
    }

    private void proceedToMainFromAd() {
        isAdLoaded = true;
        proceedToMain();
    }

    private void proceedToMainFromSplash() {
        splashDone = true;
        proceedToMain();
    }

    @Override
    public void proceedToMainFromSplashBase() {
        // Each Base override runs the superclass behaviour first, then sets the matching local
        // flag.
        super.proceedToMainFromSplashBase();
        proceedToMainFromSplash();
    }

    @Override
    public void proceedToMainFromAdBase() {
        super.proceedToMainFromAdBase();
        proceedToMainFromAd();
    }

    @Override
    public void proceedToMainFomHomeListLoadBase() {
        super.proceedToMainFomHomeListLoadBase();
        proceedToMainFomHomeListLoad();
    }
}
