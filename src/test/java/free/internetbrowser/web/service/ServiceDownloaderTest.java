/*
 * Drives ServiceDownloader end to end against a local HTTP server on a free port of 127.0.0.1.
 * download turns BrowserUnit's start intent into a service start, and command sends pause, resume
 * or delete actions with a DownloadTask extra. awaitState polls the service's static download
 * table while idling the main looper, so callbacks posted there can run. The tests cover a full
 * download and its deletion, pause and resume through a Range request, and failure on a 404 or an
 * unreachable port.
 */
package free.internetbrowser.web.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import free.internetbrowser.web.R;
import free.internetbrowser.web.download.DownloadState;
import free.internetbrowser.web.download.DownloadTask;
import free.internetbrowser.web.unit.BrowserUnit;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ServiceDownloaderTest {
    private static final byte[] BODY = new byte[200_000];
    private static final int HALF = BODY.length / 2;
    private final Application app = RuntimeEnvironment.getApplication();
    private final File file = new File(app.getCacheDir(), "dl/f.bin");
    private HttpServer server;
    /**
     * A count of 0 lets serve send the whole body at once; the pause test sets 1 to stall the
     * response after its first half. It is volatile because the test thread replaces it and the
     * server thread awaits it.
     */
    private volatile CountDownLatch gate = new CountDownLatch(0);
    /**
     * The last Range header seen; it is written on the server thread and read by the test.
     */
    private volatile String range;
    private ServiceController<ServiceDownloader> service;

    @Before
    public void setUp() throws IOException {
        new Random(7).nextBytes(BODY);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file", this::serve);
        server.createContext("/missing", ex -> { ex.sendResponseHeaders(404, -1); ex.close(); });
        server.start();
    }

    @After
    public void tearDown() {
        // Opens the gate so a handler still stalled in serve can finish before the server stops.
        gate.countDown();
        server.stop(0);
    }

    /** The first half, then (unless a Range asks for a tail) the rest once the gate opens. */
    private void serve(HttpExchange ex) throws IOException {
        range = ex.getRequestHeaders().getFirst("Range");
        // Only the digits of the header are kept, so "bytes=100000-" gives from = 100000 and a 206
        // carrying the last 100000 bytes.
        int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        ex.sendResponseHeaders(range == null ? 200 : 206, BODY.length - from);
        OutputStream out = ex.getResponseBody();
        if (range == null) {
            out.write(BODY, 0, HALF);
            out.flush();
            // Waits at most 10 s; with a gate of 0 this returns at once. The second half is then
            // sent starting at HALF.
            try { gate.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { throw new IOException(e); }
            from = HALF;
        }
        out.write(BODY, from, BODY.length - from);
        out.close();
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Sends the intent BrowserUnit makes, creating the service on the first one. */
    private void download(String url) {
        BrowserUnit.downloadHungdh(app, url, file.getParent(), file.getName());
        Intent intent = shadowOf(app).getNextStartedService();
        // The first call builds and creates the service, and later calls reuse its controller with
        // the new intent. So one service instance handles every download in a test.
        service = service == null ? Robolectric.buildService(ServiceDownloader.class, intent).create()
                : service.withIntent(intent);
        service.startCommand(0, 1);
    }

    private void command(String action, String url) {
        service.withIntent(new Intent(app, ServiceDownloader.class).setAction(action)
                .putExtra("download_task", new DownloadTask(url, file.getParent(), file.getName()))).startCommand(0, 2);
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 1000 rounds of idling the main looper and sleeping 10 ms, about 10 s in all,
        // before the final assertion decides.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private DownloadTask awaitState(String url, DownloadState state) throws InterruptedException {
        await(() -> ServiceDownloader.mDownloadDBHelper.query(url) != null
                && ServiceDownloader.mDownloadDBHelper.query(url).getDownloadState() == state);
        return ServiceDownloader.mDownloadDBHelper.query(url);
    }

    private String notice(String url) {
        // Looks up the service's notification for the URL, using the URL's hashCode as the id.
        // Returns its text, or null when there is none.
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(url.hashCode());
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    @Test
    public void downloadsCompleteFileThenDeletesTaskAndFile() throws Exception {
        download(url("/file"));
        DownloadTask task = awaitState(url("/file"), DownloadState.FINISHED);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        assertEquals(BODY.length, task.getFinishedSize());
        assertEquals(app.getString(R.string.download_complete), notice(url("/file")));

        command("com.yo.browser.DOWNLOAD_DELETE_TASK_FILE", url("/file"));
        assertFalse(file.exists());
        assertNull(ServiceDownloader.mDownloadDBHelper.query(url("/file")));
        assertNull(notice(url("/file")));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals("com.yo.browser.UPDATE_LIST_DOWNLOAD_TASK", sent.get(sent.size() - 1).getAction());
    }

    @Test
    public void pauseKeepsBytesAndResumeCompletesSameFile() throws Exception {
        gate = new CountDownLatch(1);
        download(url("/file"));
        // With the gate closed, the server has sent exactly HALF = 100000 bytes, so the file stops
        // at that length.
        await(() -> file.length() == HALF);
        command("com.yo.browser.DOWNLOAD_PAUSE", url("/file"));
        // Opening the gate after the pause lets the server send the rest. The assertions below
        // check that none of it reaches the file.
        gate.countDown();
        assertEquals(HALF, awaitState(url("/file"), DownloadState.PAUSE).getFinishedSize());
        assertEquals(HALF, file.length());

        command("com.yo.browser.DOWNLOAD_RESUME", url("/file"));
        awaitState(url("/file"), DownloadState.FINISHED);
        // The resume asked only for the tail from HALF onward, and the file still ends up equal to
        // the whole body.
        assertEquals("bytes=" + HALF + "-", range);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void httpErrorAndNoServerEndInFailed() throws Exception {
        download(url("/missing"));
        awaitState(url("/missing"), DownloadState.FAILED);
        assertEquals(app.getString(R.string.download_failed), notice(url("/missing")));

        // Nothing listens on port 1 here, so the connection itself fails.
        download("http://127.0.0.1:1/none");
        awaitState("http://127.0.0.1:1/none", DownloadState.FAILED);
    }
}
