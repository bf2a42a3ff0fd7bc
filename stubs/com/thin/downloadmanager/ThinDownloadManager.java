// Stand-in for the thin download manager library (no registry serves it): a small downloader
// that fetches each added request over HTTP on a background thread into its destination path and
// tells the request's listener about progress, completion or failure on the main thread.
package com.thin.downloadmanager;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ThinDownloadManager {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Each request gets a new thread here and add returns nothing, whereas the library's add
     * queues the request to its dispatcher threads and returns a download id.
     */
    public void add(final DownloadRequest request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(request);
            }
        }).start();
    }

    private void download(final DownloadRequest request) {
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        File file = new File(request.getDestinationURI().getPath());
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUri().toString()).openConnection();
            connection.setConnectTimeout(request.getRetryPolicy().getCurrentTimeout());
            connection.setReadTimeout(request.getRetryPolicy().getCurrentTimeout());
            final int code = connection.getResponseCode();
            if (code >= 400) {
                // The listener gets the raw HTTP status here, or 0 after an I/O error, instead of
                // the library's own error-code constants.
                fail(request, code, "HTTP " + code, file);
                return;
            }
            final long total = connection.getContentLength();
            long done = 0;
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    done += read;
                    final long downloaded = done;
                    if (listener != null) {
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(request, total, downloaded,
                                        total > 0 ? (int) (downloaded * 100 / total) : 0);
                            }
                        });
                    }
                }
            }
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onDownloadComplete(request);
                    }
                });
            }
        } catch (IOException e) {
            fail(request, 0, String.valueOf(e.getMessage()), file);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A failed download leaves no partial file at the destination.
     */
    private void fail(final DownloadRequest request, final int errorCode, final String errorMessage, File file) {
        file.delete();
        final DownloadStatusListenerV1 listener = request.getStatusListener();
        if (listener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDownloadFailed(request, errorCode, errorMessage);
                }
            });
        }
    }
}
