/*
 * Runs download tasks requested through intents: onStartCommand maps each action string to start,
 * resume, pause, delete or shutdown handling, and sends an update broadcast after each delete.
 * Each task started or resumed gets a DownloadHander kept in mDownloadMap. Task rows live in a
 * database opened through DownloadDBHelper, and the listeners for each task sit in a static map.
 * The static fields are only created in onCreate, so the static helpers throw a
 * NullPointerException until an instance exists. Start and resume both set a default folder,
 * ensure a listener set exists, store the task if needed and then hand it to a new handler.
 */
package free.internetbrowser.web.service;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.Nullable;

import free.internetbrowser.web.download.DownloadDBHelper;
import free.internetbrowser.web.download.DownloadListener;
import free.internetbrowser.web.download.DownloadNotificationListener;
import free.internetbrowser.web.download.DownloadState;
import free.internetbrowser.web.download.DownloadTask;
import free.internetbrowser.web.download_new.DownloadHander;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

public class ServiceDownloader extends Service {
    /**
     * The public storage Download folder, used as the fallback target whenever a task's path is
     * null or blank.
     */
    private static final String DEFAULT_FILE_PATH = Environment.getExternalStorageDirectory()
            .getPath() + "/Download/";
    /**
     * Static, and replaced by a new empty map in each onCreate, so listeners registered earlier
     * are dropped when the service is recreated.
     */
    public static HashMap<DownloadTask, CopyOnWriteArraySet<DownloadListener>>
            mDownloadListenerMap;
    /**
     * Static so that the static query methods can reach the database; it is null until onCreate
     * runs.
     */
    public static DownloadDBHelper mDownloadDBHelper;
    /**
     * Handlers of the tasks this instance started or resumed. An entry is replaced on each new
     * start and removed on delete, and pause or stop does nothing for a task that is missing here.
     */
    HashMap<DownloadTask, DownloadHander> mDownloadMap;

    /**
     * Reads the rows the helper reports as not yet downloaded, straight from the database rather
     * than from mDownloadMap.
     */
    public static List<DownloadTask> getDownloadingTask() {
        return mDownloadDBHelper.queryUnDownloaded();
    }

    public static List<DownloadTask> getFinishedDownloadTask() {
        return mDownloadDBHelper.queryDownloaded();
    }

    /**
     * Adds the listener to the task's set, creating the set on first registration; the set ignores
     * a listener that is already present.
     */
    public static void registerListener(DownloadTask task, DownloadListener listener) {
        if (mDownloadListenerMap.get(task) != null) {
            mDownloadListenerMap.get(task).add(listener);
        } else {
            mDownloadListenerMap.put(task, new CopyOnWriteArraySet<DownloadListener>());
            mDownloadListenerMap.get(task).add(listener);
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mDownloadMap = new HashMap<>();
        mDownloadListenerMap = new HashMap<>();
        mDownloadDBHelper = new DownloadDBHelper(this, "download_yo.db");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            try {
                // A null action fails this test and then reaches the else-if chain, where the
                // thrown exception lands in the empty catch, so nothing is done for it.
                if (intent.getAction() != null && intent.getAction().equals("com.yo.browser.DOWNLOAD_START")) {
                    DownloadTask downloadTask = (DownloadTask) intent.getSerializableExtra("download_task");
                    // Type 1 stops a running download of the task, drops the stored row and stops
                    // and removes the task's listeners, so the download restarts from a fresh
                    // record.
                    if (intent.getIntExtra("type", 0) == 1) {
                        stopDownload(downloadTask);
                        deleteDownloadTask(downloadTask);
                    }
                    // The notification listener is registered before startDownload, so it is
                    // already in the task's set when the handler starts.
                    registerListener(downloadTask, new DownloadNotificationListener(ServiceDownloader.this, downloadTask, this));
                    startDownload(downloadTask);
                } else if (intent.getAction().equals("com.yo.browser.DOWNLOAD_RESUME")) {
                    continueDownload((DownloadTask) intent.getSerializableExtra("download_task"));
                } else if (intent.getAction().equals("com.yo.browser.DOWNLOAD_PAUSE")) {
                    pauseDownload((DownloadTask) intent.getSerializableExtra("download_task"));
                } else if (intent.getAction().equals("com.yo.browser.DOWNLOAD_DELETE_TASK")) {
                    DownloadTask downloadTask = (DownloadTask) intent.getSerializableExtra("download_task");
                    // The running handler is paused before its map entry, row and listeners are
                    // dropped.
                    pauseDownload(downloadTask);
                    deleteDownloadTask(downloadTask);
                    sendBroadcast(new Intent("com.yo.browser.UPDATE_LIST_DOWNLOAD_TASK"));
                } else if (intent.getAction().equals("com.yo.browser.DOWNLOAD_DELETE_TASK_FILE")) {
                    DownloadTask downloadTask = (DownloadTask) intent.getSerializableExtra("download_task");
                    pauseDownload(downloadTask);
                    deleteDownloadTask(downloadTask);
                    // The file is removed after the row, using the path and name carried by the
                    // task in the intent.
                    deleteDownloadTaskFile(downloadTask);
                    sendBroadcast(new Intent("com.yo.browser.UPDATE_LIST_DOWNLOAD_TASK"));
                } else if (intent.getAction().equals("com.yo.browser.DOWNLOAD_DELETE_ALL_TASK")) {
                    // Only finished tasks are removed here; unfinished ones stay.
                    deleteAllDownloadTask();
                    sendBroadcast(new Intent("com.yo.browser.UPDATE_LIST_DOWNLOAD_TASK"));
                } else if (intent.getAction().equals("com.yo.browser.DOWNLOAD_STOP_SERVICE")) {
                    // Every unfinished task is paused and deleted before the service leaves the
                    // foreground and stops.
                    if (mDownloadDBHelper != null) {
                        List<DownloadTask> tasks = getDownloadingTask();
                        for (int i = 0; i < tasks.size(); i++) {
                            pauseDownload(tasks.get(i));
                            deleteDownloadTask(tasks.get(i));
                        }
                    }
                    stopForeground(true);
                    stopSelf();
                } else if (intent.getAction().equals("com.yo.browser.SAVE_FILE_DOWNLOAED")) {
                    // Stores the task row as given, without creating a handler or a listener set.
                    if (mDownloadDBHelper != null)
                        mDownloadDBHelper.insert((DownloadTask) intent.getSerializableExtra("download_task"));
                }
            } catch (Exception e) {

            }
        }
        // Returned for every intent, including a null one and any whose handling threw an
        // exception that the empty catch swallowed.
        return Service.START_STICKY;
    }

    /**
     * Same steps as startDownload except the final call, which resumes through the handler; a
     * fresh DownloadHander replaces any earlier one for the task.
     */
    public void continueDownload(DownloadTask downloadTask) {
        if (downloadTask.getFilePath() == null || downloadTask.getFilePath().trim().length() == 0) {
            downloadTask.setFilePath(DEFAULT_FILE_PATH);
        }
        if (mDownloadListenerMap.get(downloadTask) == null) {
            mDownloadListenerMap.put(downloadTask, new CopyOnWriteArraySet<DownloadListener>());
        }
        downloadTask.setDownloadState(DownloadState.INITIALIZE);
        DownloadTask storeDownloadTask = queryDownloadTask(downloadTask.getUrl());
        // Inserts only when the row stored under the task's URL differs from the task or is
        // absent.
        if (!downloadTask.equals(storeDownloadTask)) {
            insertDownloadTask(downloadTask);
        }
        DownloadHander downloadHander = new DownloadHander(downloadTask, this);
        mDownloadMap.put(downloadTask, downloadHander);
        downloadHander.continueDownload();
    }

    /**
     * Drops the map entries and rows of finished tasks without pausing their handlers, and leaves
     * their listener sets untouched.
     */
    public void deleteAllDownloadTask() {
        List<DownloadTask> finishedTask = getFinishedDownloadTask();
        for (int i = 0; i < finishedTask.size(); i++) {
            mDownloadMap.remove(finishedTask.get(i));
            mDownloadDBHelper.delete(finishedTask.get(i));
        }

    }

    /**
     * Removes the handler entry and the row, tells each listener the download stopped, then
     * empties and unregisters its set. A task with no listeners gets an empty throwaway set, so
     * the loop does nothing.
     */
    public void deleteDownloadTask(DownloadTask downloadTask) {
        mDownloadMap.remove(downloadTask);
        mDownloadDBHelper.delete(downloadTask);
        for (DownloadListener listener : getListeners(downloadTask)) {
            listener.onDownloadStop();
        }
        getListeners(downloadTask).clear();
        removeListener(downloadTask);
    }

    public void deleteDownloadTaskFile(DownloadTask downloadTask) {
        // With the default folder, which already ends in a slash, a file a.zip gives
        // .../Download//a.zip; java.io.File collapses the doubled separator.
        String path = downloadTask.getFilePath() + "/" + downloadTask.getFileName();
        deleteFile(path);
    }

    @Override
    public boolean deleteFile(String name) {
        File file = new File(name);
        if (file.exists()) {
            return file.delete();
        }
        return false;
    }


    /**
     * When the task has no set, a new unregistered set is returned, so any listener added to it is
     * not kept.
     */
    public CopyOnWriteArraySet<DownloadListener> getListeners(DownloadTask downloadTask) {
        if (mDownloadListenerMap.get(downloadTask) != null) {
            return mDownloadListenerMap.get(downloadTask);
        } else {
            return new CopyOnWriteArraySet<>();
        }
    }

    public void insertDownloadTask(DownloadTask downloadTask) {
        mDownloadDBHelper.insert(downloadTask);
    }

    public void pauseDownload(DownloadTask downloadTask) {
        // Does nothing for a task with no handler in this instance, such as one started before the
        // service was recreated.
        if (mDownloadMap.containsKey(downloadTask)) {
            mDownloadMap.get(downloadTask).pauseDownload();
        }
    }

    public DownloadTask queryDownloadTask(String url) {
        return mDownloadDBHelper.query(url);
    }

    public void removeListener(DownloadTask downloadTask) {
        mDownloadListenerMap.remove(downloadTask);
    }

    public void startDownload(DownloadTask downloadTask) {
        // Because of trim, a blank path such as three spaces counts as missing.
        if (downloadTask.getFilePath() == null || downloadTask.getFilePath().trim().length() == 0) {
            downloadTask.setFilePath(DEFAULT_FILE_PATH);
        }
        if (mDownloadListenerMap.get(downloadTask) == null) {
            mDownloadListenerMap.put(downloadTask, new CopyOnWriteArraySet<DownloadListener>());
        }
        // The state is set before the insert, so a newly stored row holds INITIALIZE.
        downloadTask.setDownloadState(DownloadState.INITIALIZE);
        DownloadTask storeDownloadTask = queryDownloadTask(downloadTask.getUrl());
        if (!downloadTask.equals(storeDownloadTask)) {
            insertDownloadTask(downloadTask);
        }
        DownloadHander downloadHander = new DownloadHander(downloadTask, this);
        mDownloadMap.put(downloadTask, downloadHander);
        downloadHander.startDownload();
    }

    public void stopDownload(DownloadTask downloadTask) {
        // Like pauseDownload, this does nothing for a task without a handler.
        if (mDownloadMap.containsKey(downloadTask)) {
            mDownloadMap.get(downloadTask).stopDownload();
        }

    }

    /**
     * Writes the task's current fields to its stored row through the helper.
     */
    public void updateDownloadTask(DownloadTask downloadTask) {
        mDownloadDBHelper.update(downloadTask);
    }
}
