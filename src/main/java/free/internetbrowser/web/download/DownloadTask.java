/*
 * Holds one download's target folder, file name, byte progress and current state. The class is
 * Serializable, which lets BrowserUnit pass a whole task to ServiceDownloader as an Intent extra.
 * DownloadHander then changes its sizes and state on the main thread as the transfer goes on.
 */
package free.internetbrowser.web.download;

import java.io.Serializable;

/**
 * One download: the URL saved as filePath/fileName. Tasks are equal when their URLs are, so a
 * task stays the same map key when its path changes.
 */
public class DownloadTask implements Serializable {
    private String url;
    private String filePath;
    private String fileName;
    private long finishedSize;
    /**
     * -1 stands for an unknown length; DownloadHander leaves it at -1 when the server sends no
     * content length.
     */
    private long totalSize = -1;
    /**
     * A new task starts in INITIALIZE; DownloadHander moves it to DOWNLOADING on start and later
     * to PAUSE, FINISHED or FAILED.
     */
    private DownloadState downloadState = DownloadState.INITIALIZE;

    public DownloadTask(String url, String filePath, String fileName) {
        this.url = url;
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getUrl() {
        return url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFinishedSize() {
        return finishedSize;
    }

    public void setFinishedSize(long finishedSize) {
        this.finishedSize = finishedSize;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public DownloadState getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(DownloadState downloadState) {
        this.downloadState = downloadState;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DownloadTask && url.equals(((DownloadTask) o).url);
    }

    @Override
    public int hashCode() {
        // Hashes only the URL so it agrees with equals; two tasks for one URL but different paths
        // count as one key.
        return url.hashCode();
    }
}
