/*
 * Streams one task's URL over HTTP into a file, starting a new thread for each start or continue
 * call; a resume appends from the bytes already on disk. The worker thread owns the connection and
 * the file. It reaches the rest of the code only through two volatile flags, which it reads
 * between buffer reads, and through report(), which posts each change to the main looper. There
 * the task's state and sizes are set, the task goes to ServiceDownloader, and each listener gets
 * the one callback that matches the state. Pause and stop take effect only when the next read
 * returns.
 */
package free.internetbrowser.web.download_new;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import free.internetbrowser.web.download.DownloadListener;
import free.internetbrowser.web.download.DownloadState;
import free.internetbrowser.web.download.DownloadTask;
import free.internetbrowser.web.service.ServiceDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads one task into filePath/fileName on a background thread. The task's state and sizes
 * change on the main thread, where they are stored and the task's listeners are told.
 */
public class DownloadHander {
    /**
     * Minimum gap between DOWNLOADING reports, so listeners get about two progress updates a
     * second at most.
     */
    private static final long PROGRESS_INTERVAL_MS = 500;

    private DownloadTask downloadTask;
    private ServiceDownloader serviceDownloader;
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * volatile so the download thread sees a flag set by another thread when it next checks in its
     * loop.
     */
    private volatile boolean paused;
    private volatile boolean stopped;

    public DownloadHander(DownloadTask downloadTask, ServiceDownloader serviceDownloader) {
        this.downloadTask = downloadTask;
        this.serviceDownloader = serviceDownloader;
    }

    public void startDownload() {
        download(0);
    }

    /**
     * Goes on from the bytes already on disk.
     */
    public void continueDownload() {
        // The file's length is the resume offset; a missing file has length 0, so runDownload
        // sends no Range header and starts over.
        download(new File(downloadTask.getFilePath(), downloadTask.getFileName()).length());
    }

    /**
     * The thread keeps what it has written and reports the pause.
     */
    public void pauseDownload() {
        paused = true;
    }

    /**
     * The thread ends without reporting anything more.
     */
    public void stopDownload() {
        stopped = true;
    }

    private void download(final long from) {
        // Each call runs the whole transfer on a thread of its own.
        new Thread(new Runnable() {
            @Override
            public void run() {
                runDownload(from);
            }
        }).start();
    }

    private void runDownload(long from) {
        // Announces the start right away, with the resume offset and the last known total, before
        // any network work.
        report(null, from, downloadTask.getTotalSize());
        long finished = from;
        long total = -1;
        HttpURLConnection connection = null;
        try {
            File file = new File(downloadTask.getFilePath(), downloadTask.getFileName());
            file.getParentFile().mkdirs();
            connection = (HttpURLConnection) new URL(downloadTask.getUrl()).openConnection();
            if (from > 0) {
                // Asks for the bytes from the offset to the end; an offset of 1000 sends
                // "bytes=1000-".
                connection.setRequestProperty("Range", "bytes=" + from + "-");
            }
            int code = connection.getResponseCode();
            // Error statuses go to the catch below and end as FAILED.
            if (code >= 400) {
                throw new IOException("HTTP " + code);
            }
            // A server that ignores the range sends the whole file again.
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                // Resetting to 0 also makes the stream below overwrite the file instead of
                // appending, because a full body begins at byte 0.
                finished = 0;
            }
            long length = connection.getContentLength();
            // The total is the offset plus the remaining length: resuming at 1000 with a
            // Content-Length of 4000 gives 5000, and no length gives -1.
            total = length < 0 ? -1 : finished + length;
            boolean interrupted = false;
            // Opens the file in append mode when finished is above 0, and truncates it otherwise.
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file, finished > 0)) {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    // The flags are checked after a read returns and before the write, so the
                    // chunk just read is dropped and the file holds only whole chunks that were
                    // written.
                    if (paused || stopped) {
                        interrupted = true;
                        break;
                    }
                    out.write(buffer, 0, read);
                    finished += read;
                    // lastReport starts at 0, so the first chunk is always reported; after that,
                    // reports wait at least 500 ms.
                    if (SystemClock.uptimeMillis() - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = SystemClock.uptimeMillis();
                        report(DownloadState.DOWNLOADING, finished, total);
                    }
                }
            }
            // A stopped download ends without a report; a paused one reports PAUSE with the bytes
            // written so far, and a loop that ran out of data reports FINISHED.
            if (!stopped) {
                report(interrupted ? DownloadState.PAUSE : DownloadState.FINISHED, finished, total);
            }
        } catch (IOException e) {
            // Connection, read and write errors land here too; the partial file is left on disk.
            if (!stopped) {
                report(DownloadState.FAILED, finished, total);
            }
        } finally {
            if (connection != null) {
                // Runs on every path, including an early HTTP error.
                connection.disconnect();
            }
        }
    }

    /**
     * A null state is the start: the task is DOWNLOADING and listeners hear onDownloadStart.
     */
    private void report(final DownloadState state, final long finishedSize, final long totalSize) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // This runs on the main thread, so the task's fields are changed only there.
                downloadTask.setDownloadState(state == null ? DownloadState.DOWNLOADING : state);
                downloadTask.setFinishedSize(finishedSize);
                downloadTask.setTotalSize(totalSize);
                // The service gets the updated task before any listener is called.
                serviceDownloader.updateDownloadTask(downloadTask);
                // A null state gives onDownloadStart; any state not matched below falls to
                // onDownloadFail.
                for (DownloadListener listener : serviceDownloader.getListeners(downloadTask)) {
                    if (state == null) {
                        listener.onDownloadStart();
                    } else if (state == DownloadState.DOWNLOADING) {
                        listener.onDownloadProgress(finishedSize, totalSize);
                    } else if (state == DownloadState.PAUSE) {
                        listener.onDownloadPause();
                    } else if (state == DownloadState.FINISHED) {
                        listener.onDownloadFinish();
                    } else {
                        listener.onDownloadFail();
                    }
                }
            }
        });
    }
}
