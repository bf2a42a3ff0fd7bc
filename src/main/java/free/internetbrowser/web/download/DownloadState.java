/*
 * The stages a download task moves through, from creation to its end.
 */
package free.internetbrowser.web.download;

public enum DownloadState {
    INITIALIZE, DOWNLOADING, PAUSE, FINISHED, FAILED
}
