/*
 * Drives BrowserActivity under Robolectric after launching it with a view intent. It then checks
 * the tabs, address bar, web and chrome client callbacks, dialogs, menus and back handling, and
 * how songs, videos and downloads are routed. Tabs live in BrowserContainer, which is reached
 * through static calls, so it is cleared before each test and tab() finds the current tab by
 * scanning it for the active one. The other helpers reach that tab's address field, clients and
 * last loaded URL through Robolectric shadows. started() pops one queued activity start per call,
 * so the asserts must follow the order of the starts.
 */
package free.internetbrowser.web.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import free.internetbrowser.web.R;
import free.internetbrowser.web.browser.BrowserContainer;
import free.internetbrowser.web.browser.NinjaGestureListener;
import free.internetbrowser.web.browser.NinjaWebViewClient;
import free.internetbrowser.web.download.DownloadTask;
import free.internetbrowser.web.service.ClearService;
import free.internetbrowser.web.service.ServiceDownloader;
import free.internetbrowser.web.unit.IntentUnit;
import free.internetbrowser.web.view.NinjaWebView;

import java.io.File;
import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {
    private Application app;
    private ActivityController<BrowserActivity> controller;
    private BrowserActivity activity;

    @Before
    public void openTheBrowser() {
        // BrowserContainer keeps its tabs in static state, so without this clear, tabs opened by
        // an earlier test would change the counts asserted here.
        BrowserContainer.clear();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so the first tab has
        // already been asked to load the intent's URL when each test begins.
        controller = Robolectric.buildActivity(BrowserActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/start"))).setup();
        activity = controller.get();
    }

    /**
     * Returns the first tab whose isActive() is true, or null if none is, in which case the
     * helpers built on it throw a NullPointerException. Every element is cast to NinjaWebView, so
     * anything else in the container throws.
     */
    private NinjaWebView tab() {
        for (Object album : BrowserContainer.list())
            if (((NinjaWebView) album).isActive()) return (NinjaWebView) album;
        return null;
    }

    private String urlField() {
        return urlFieldView().getText().toString();
    }

    /**
     * Relies on the layout: the address field must be child 0 of the view two levels above the
     * active tab, so moving either view breaks every test that reads or types an address.
     */
    private EditText urlFieldView() {
        return (EditText) ((android.view.ViewGroup) tab().getParent().getParent()).getChildAt(0);
    }

    /**
     * Reads the URL last passed to loadUrl on the shadow; nothing is fetched, so this shows what
     * the activity asked for, not what a page did.
     */
    private String loaded(WebView view) {
        return shadowOf(view).getLastLoadedUrl();
    }

    private WebChromeClient chrome() {
        return shadowOf(tab()).getWebChromeClient();
    }

    /**
     * The cast holds only while each tab's client is a NinjaWebViewClient, whose own
     * isCertificate() is used below.
     */
    private NinjaWebViewClient client() {
        return (NinjaWebViewClient) shadowOf(tab()).getWebViewClient();
    }

    /**
     * Each call removes the oldest queued start and returns null once the queue is empty, so no
     * intent is seen twice.
     */
    private Intent started() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void browsesTheIntentUrlAndTypedAddresses() {
        assertEquals("https://example.com/start", loaded(tab()));
        EditText urlField = urlFieldView();
        urlField.setText("example.org");
        // A bare host typed without a scheme is loaded with an http scheme put in front of it.
        urlField.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals("http://example.org", loaded(tab()));
        // Text with a space is refused: a toast is shown and the tab keeps its last address.
        urlField.setText("two words");
        urlField.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertEquals(activity.getString(R.string.toast_invalid_url), ShadowToast.getTextOfLatestToast());
        assertEquals("http://example.org", loaded(tab()));

        chrome().onReceivedTitle(tab(), "A page");
        assertEquals("A page", tab().getAlbumTitle());
        // A fresh WebView is passed, yet the active tab's title and address field change, so the
        // client updates its own tab whatever view it is handed. A page start resets the title to
        // the untitled string until a new title arrives.
        client().onPageStarted(new WebView(activity), "https://a.com/", null);
        assertEquals(activity.getString(R.string.album_untitled), tab().getAlbumTitle());
        assertEquals("https://a.com/", urlField());
    }

    @Test
    public void fastModeTurnsJavaScriptOffOnGoogleOnly() {
        // commit() writes synchronously, so the very next page start already reads fast_mode as
        // true.
        activity.getSharedPreferences("setting", 0).edit().putBoolean("fast_mode", true).commit();
        // JavaScript is decided again on every page start, off for a Google search and back on for
        // another host, so one page's setting never sticks to the next.
        client().onPageStarted(tab(), "https://www.google.com/search", null);
        assertFalse(tab().getSettings().getJavaScriptEnabled());
        client().onPageStarted(tab(), "https://example.com/", null);
        assertTrue(tab().getSettings().getJavaScriptEnabled());
    }

    @Test
    public void schemesOpenTheirApps() {
        NinjaWebView tab = tab();
        NinjaWebViewClient client = client();
        // The mailto query is split into extras: each address comes back as a one-element array,
        // and subject and body as plain strings.
        assertTrue(client.shouldOverrideUrlLoading(tab, "mailto:a@b.com?subject=Hi&body=Text&cc=c@d.com"));
        Intent mail = started();
        assertArrayEquals(new String[]{"c@d.com"}, mail.getStringArrayExtra(Intent.EXTRA_CC));
        assertArrayEquals(new String[]{"a@b.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Text", mail.getStringExtra(Intent.EXTRA_TEXT));

        // The intent: URI names a component, but the started intent has none and carries the
        // browsable category, so the page cannot choose the app that handles it.
        assertTrue(client.shouldOverrideUrlLoading(tab, "intent://scan/#Intent;scheme=zxing;component=x.y/.Z;end"));
        Intent intent = started();
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertNull(intent.getComponent());

        // market: links start a view of the matching store web page, keeping the details or search
        // path and its query.
        client.onPageStarted(tab, "market://details?id=com.app", null);
        assertEquals("https://play.google.com/store/apps/details?id=com.app", started().getDataString());
        client.onPageStarted(tab, "market://search?q=maps", null);
        assertEquals("https://play.google.com/store/search?q=maps", started().getDataString());

        // With no such package installed, this scheme starts nothing. Once the package and its
        // launcher activity are registered, the same URL starts that package's launch intent and
        // the tab stops being active.
        client.onPageStarted(tab, "whatsapp://send?text=hi", null);
        assertNull(started());
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        shadowOf(app.getPackageManager()).installPackage(whatsapp);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.whatsapp");
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(launch, resolve("com.whatsapp"));
        client.onPageStarted(tab, "whatsapp://send?text=hi", null);
        assertEquals("com.whatsapp", started().getPackage());
        assertFalse(tab.isActive());
    }

    /**
     * Builds the smallest ResolveInfo that lets the shadow package manager answer the launcher
     * query for one package, with its activity named after the package.
     */
    private static android.content.pm.ResolveInfo resolve(String packageName) {
        android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        return info;
    }

    @Test
    public void authSslAndResubmissionDialogsAnswerTheirHandlers() {
        // A one-element array is used as a holder the anonymous handlers can write to, since the
        // locals they capture must be effectively final.
        final String[] answer = {null};
        client().onReceivedHttpAuthRequest(tab(), new HttpAuthHandler() {
            public void proceed(String user, String password) { answer[0] = user + ":" + password; }
            public void cancel() { answer[0] = "cancel"; }
        }, "example.com", "realm");
        // Both fields are typed with spaces around them; the expected answer shows the dialog
        // trims them before calling proceed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dialog_sign_in_username)).setText(" user ");
        ((EditText) dialog.findViewById(R.id.dialog_sign_in_password)).setText(" secret ");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Dialog button clicks reach the handler through the main looper, so it must idle before
        // the answer is set.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("user:secret", answer[0]);

        client().onReceivedSslError(tab(), new SslErrorHandler() {
            public void proceed() { answer[0] = "proceed"; }
            public void cancel() { answer[0] = "cancel"; }
        }, new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", "c", "d")));
        // After an untrusted-certificate error, and before any answer, the client reports no
        // accepted certificate.
        assertFalse(client().isCertificate());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("cancel", answer[0]);

        Handler handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) { answer[0] = "what" + msg.what; }
        };
        // The first message is the do-not-resend one and the second the resend one; the positive
        // button must send what=2, the resend.
        client().onFormResubmission(tab(), handler.obtainMessage(1), handler.obtainMessage(2));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("what2", answer[0]);
    }

    @Test
    public void tabsOpenSwitchAndClose() {
        NinjaWebView first = tab();
        // The hit test reports a link under the finger, which the gesture listener reads on long
        // press.
        shadowOf(first).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://link.com/"));
        NinjaGestureListener gestures = new NinjaGestureListener(first, activity);
        // A long press after a double tap opens nothing; only one after a show-press opens the
        // link in a second tab.
        gestures.onDoubleTapEvent(null);
        gestures.onLongPress(null);
        assertEquals(1, BrowserContainer.size());
        gestures.onShowPress(null);
        gestures.onLongPress(null);
        assertEquals(2, BrowserContainer.size());
        // The new tab opens in the background: the first tab stays active and keeps the address
        // field, even when the background tab starts a page.
        assertSame(first, tab());
        assertEquals("https://link.com/", loaded((WebView) BrowserContainer.get(1)));
        WebView background = (WebView) BrowserContainer.get(1);
        shadowOf(background).getWebViewClient().onPageStarted(background, "https://b.com/", null);
        assertEquals("https://example.com/start", urlField());

        WebView.WebViewTransport transport = first.new WebViewTransport();
        // The arguments mean not a dialog and opened by a user gesture. The callback must return
        // true, add a third tab, make it active and hand its WebView back through the transport in
        // the message.
        assertTrue(chrome().onCreateWindow(first, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        assertEquals(3, BrowserContainer.size());
        assertSame(tab(), transport.getWebView());

        // The tabs dialog lists tabs in container order, and row 2, the active window tab, draws
        // its title in blue_500.
        shadowOf(activity).clickMenuItem(R.string.menu_tabs);
        ListView list = (ListView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        View row = list.getAdapter().getView(2, null, list);
        assertEquals(activity.getResources().getColor(R.color.blue_500), ((TextView) row.findViewById(R.id.album_title)).getCurrentTextColor());
        list.performItemClick(null, 0, 0);
        assertSame(first, tab());
        // Each pass builds a fresh row 0 from the adapter and taps its delete button, three in all
        // for three tabs. Afterwards one tab on HOME_URL remains.
        for (int i = 3; i > 0; i--) {
            list.getAdapter().getView(0, null, list).findViewById(R.id.delete_tab).performClick();
        }
        assertEquals(1, BrowserContainer.size());
        assertEquals(BrowserActivity.HOME_URL, loaded(tab()));
    }

    @Test
    public void openingTheBrowserAgainAddsAPrivateTabToTheSameScreen() throws Exception {
        // singleTask in the manifest makes a second launch reach this activity's onNewIntent
        // rather than a new instance.
        assertEquals(ActivityInfo.LAUNCH_SINGLE_TASK, app.getPackageManager().getActivityInfo(
                new android.content.ComponentName(app, BrowserActivity.class), 0).launchMode);
        // checkincognito is static, so it is set only around the new intent and reset at once so
        // it cannot leak into other tests. While it is set, the launch adds a second tab on
        // HOME_URL and stores HOME_URL in urlincognito.
        BrowserActivity.checkincognito = true;
        controller.newIntent(new Intent(app, BrowserActivity.class));
        BrowserActivity.checkincognito = false;
        assertEquals(2, BrowserContainer.size());
        assertEquals(BrowserActivity.HOME_URL, loaded(tab()));
        assertEquals(BrowserActivity.HOME_URL, BrowserActivity.urlincognito);
    }

    @Test
    public void customViewAndFileChooser() {
        View video = new View(activity);
        final boolean[] hidden = {false};
        // The custom view is attached straight to the window's decor view; back removes it and
        // calls the hide callback instead of going back in the page.
        chrome().onShowCustomView(video, () -> hidden[0] = true);
        assertSame(activity.getWindow().getDecorView(), video.getParent());
        activity.onBackPressed();
        assertNull(video.getParent());
        assertTrue(hidden[0]);

        final Uri[][] chosen = {null};
        // The chooser starts an ACTION_GET_CONTENT pick for a result, and RESULT_OK with a data
        // URI reaches the callback as a one-element array.
        chrome().onShowFileChooser(tab(), value -> chosen[0] = value, null);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        Uri file = Uri.parse("content://files/1");
        shadowOf(activity).receiveResult(picker, BrowserActivity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, chosen[0]);

        // The holder is preset to the file, so the null asserted below proves the older single-URI
        // callback was called on cancel.
        final Uri[] old = {file};
        ((free.internetbrowser.web.browser.NinjaWebChromeClient) chrome()).openFileChooser((ValueCallback<Uri>) value -> old[0] = value);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, BrowserActivity.RESULT_CANCELED, null);
        assertNull(old[0]);
    }

    @Test
    public void menuOpensTheScreensAndBackGoesBackFirst() {
        shadowOf(activity).clickMenuItem(R.string.menu_whitelist);
        assertEquals(WhitelistActivity.class.getName(), started().getComponent().getClassName());
        // The news item passes country english and category sports as extras.
        shadowOf(activity).clickMenuItem(R.string.menu_google_news);
        Intent news = started();
        assertEquals(RssGoogleNewsActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("english", news.getStringExtra("country"));
        assertEquals("sports", news.getStringExtra("category"));
        shadowOf(activity).clickMenuItem(R.string.menu_wittyfeed);
        assertEquals(RssWettyFeedActivity.class.getName(), started().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.string.menu_private_site);
        assertEquals(PrivateSiteActivity.class.getName(), started().getComponent().getClassName());

        // Back goes back in page history once when the tab can go back, and finishes the activity
        // only when it cannot.
        shadowOf(tab()).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(tab()).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(tab()).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the activity empties BrowserContainer and starts ClearService.
        controller.pause().stop().destroy();
        assertEquals(0, BrowserContainer.size());
        assertEquals(ClearService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void mediaAndFilesFromPagesAreRouted() throws Exception {
        // Port 0 lets the system pick a free port; every path answers 200 with an audio/mpeg type
        // and, because of the -1, no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            // Async tasks run inline on the calling thread, so the type check started by
            // onPageFinished is done before the looper idles and delivers its result.
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
            String song = "http://127.0.0.1:" + server.getAddress().getPort() + "/music/song.mp3";
            // A finished page whose type is audio opens the song player with the URL and its last
            // path segment, here song.mp3, as the file name.
            client().onPageFinished(tab(), song);
            shadowOf(Looper.getMainLooper()).idle();
            Intent play = started();
            assertEquals(PlaySongOnlineActivity.class.getName(), play.getComponent().getClassName());
            assertEquals(song, play.getStringExtra("url"));
            assertEquals("song.mp3", play.getStringExtra("name_file"));
        } finally {
            // The server is stopped in finally so that a failed assert does not leave it holding
            // its port.
            server.stop(0);
        }

        // Called directly with a video type, the same router opens the video player instead.
        BrowserActivity.playOrDownload("https://a.com/clip.mp4", 0, null, "video/mp4");
        Intent video = started();
        assertEquals(PlayVideoOnlineActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("clip.mp4", video.getStringExtra("name_file"));

        // A download with a filename in its Content-Disposition goes to the download service with
        // the download-start action and a DownloadTask holding the URL and that name.
        shadowOf(tab()).getDownloadListener().onDownloadStart("https://a.com/doc.pdf", "", "attachment; filename=doc.pdf", "application/pdf", 10);
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals("com.yo.browser.DOWNLOAD_START", download.getAction());
        DownloadTask task = (DownloadTask) download.getSerializableExtra("download_task");
        assertEquals("https://a.com/doc.pdf", task.getUrl());
        assertEquals("doc.pdf", task.getFileName());

        // With an empty type, no disposition and zero length, the URL is loaded in the tab as a
        // page and the cached page.html is deleted; the file is created first so its absence shows
        // the delete.
        File cached = new File(activity.getCacheDir(), "page.html");
        cached.createNewFile();
        shadowOf(tab()).getDownloadListener().onDownloadStart("https://a.com/page", "", null, "", 0);
        assertEquals("https://a.com/page", loaded(tab()));
        assertFalse(cached.exists());

        // IntentUnit is given the application context before the zip case, which starts
        // ServiceDownloader directly with the name taken from the URL's last segment.
        IntentUnit.setContext(app);
        shadowOf(tab()).getDownloadListener().onDownloadStart("https://a.com/b.zip", "", null, "application/zip", 0);
        Intent direct = shadowOf(app).getNextStartedService();
        assertEquals(ServiceDownloader.class.getName(), direct.getComponent().getClassName());
        assertEquals("b.zip", ((DownloadTask) direct.getSerializableExtra("download_task")).getFileName());
    }
}
