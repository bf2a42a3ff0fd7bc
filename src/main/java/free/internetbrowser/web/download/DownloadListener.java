package free.internetbrowser.web.download;

/**
 * Told about one task's download on the main thread.
 */
public interface DownloadListener {
    void onDownloadStart();

    void onDownloadProgress(long finishedSize, long totalSize);

    void onDownloadPause();

    void onDownloadFinish();

    void onDownloadFail();

    void onDownloadStop();
}
