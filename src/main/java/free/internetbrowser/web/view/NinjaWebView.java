/*
 * Ties a WebView to the activity, which serves as its BrowserController. It turns on JavaScript,
 * DOM storage and multiple windows, and installs the app's web, chrome, download and gesture
 * handlers. update(title, url) and update(progress) keep the tab's title and cover current, and a
 * new URL goes to the controller only while the tab is in front. activate and deactivate set the
 * foreground flag and move focus.
 */
package free.internetbrowser.web.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

import free.internetbrowser.web.R;
import free.internetbrowser.web.activity.BrowserActivity;
import free.internetbrowser.web.browser.AdBlock;
import free.internetbrowser.web.browser.AlbumController;
import free.internetbrowser.web.browser.BrowserController;
import free.internetbrowser.web.browser.NinjaDownloadListener;
import free.internetbrowser.web.browser.NinjaGestureListener;
import free.internetbrowser.web.browser.NinjaWebChromeClient;
import free.internetbrowser.web.browser.NinjaWebViewClient;

/**
 * One tab: a WebView with the browser's clients, which the tab switcher shows by its title and
 * cover.
 */
public class NinjaWebView extends WebView implements AlbumController {
    private final BrowserController browserController;
    private final AdBlock adBlock;
    private final GestureDetector gestureDetector;
    private String albumTitle;
    private Bitmap albumCover;
    /**
     * False until activate is called; it decides whether URLs reach the controller and is also
     * what isActive answers.
     */
    private boolean foreground = false;

    public NinjaWebView(BrowserActivity browserActivity) {
        super(browserActivity);
        // The activity serves as both the host context and the controller, so it must implement
        // BrowserController.
        this.browserController = browserActivity;
        this.adBlock = new AdBlock(browserActivity);
        this.albumTitle = browserActivity.getString(R.string.album_untitled);
        // onTouchEvent feeds touches to this detector before the WebView handles them.
        this.gestureDetector = new GestureDetector(browserActivity, new NinjaGestureListener(this, browserActivity));
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        getSettings().setSupportMultipleWindows(true);
        setWebViewClient(new NinjaWebViewClient(this));
        setWebChromeClient(new NinjaWebChromeClient(this));
        setDownloadListener(new NinjaDownloadListener(browserActivity, browserActivity));
    }

    public BrowserController getBrowserController() {
        return browserController;
    }

    public AdBlock getAdBlock() {
        return adBlock;
    }

    public void update(String title, String url) {
        // Every tab keeps its title, but only the tab in front updates the URL the controller
        // shows.
        albumTitle = title;
        if (foreground) {
            browserController.updateUrl(url);
        }
    }

    /**
     * A page that has finished loading gets a fresh cover.
     */
    public void update(int progress) {
        if (progress == 100) {
            // A cover is taken only at progress 100, and it can be null when the view has no size
            // yet.
            albumCover = capture();
        }
    }

    private Bitmap capture() {
        // Quarter size: a 1080x1920 view gives a 270x480 bitmap, and a side under 4 pixels becomes
        // 0, which means no cover.
        int width = getWidth() / 4, height = getHeight() / 4;
        if (width == 0 || height == 0) {
            return null;
        }
        // RGB_565 keeps no alpha and uses 2 bytes a pixel, half of what ARGB_8888 needs.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(0.25f, 0.25f);
        // Shifts by the scroll offset so the part of the page on screen is drawn, not its top.
        canvas.translate(-getScrollX(), -getScrollY());
        draw(canvas);
        return bitmap;
    }

    @Override
    public String getAlbumTitle() {
        return albumTitle;
    }

    @Override
    public Bitmap getAlbumCover() {
        return albumCover;
    }

    @Override
    public boolean isActive() {
        return foreground;
    }

    public boolean isForeground() {
        return foreground;
    }

    public void activate() {
        foreground = true;
        requestFocus();
    }

    public void deactivate() {
        foreground = false;
        clearFocus();
    }

    /**
     * A link under the finger opens in a new background tab.
     */
    public void onLongPress() {
        HitTestResult result = getHitTestResult();
        // Only plain link hits that carry a URL open a tab; image links and other hits are
        // ignored.
        if (result != null && result.getType() == HitTestResult.SRC_ANCHOR_TYPE && result.getExtra() != null) {
            browserController.addAlbum(result.getExtra());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's result is ignored and super still gets every event, so scrolling and taps
        // work as usual.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
}
