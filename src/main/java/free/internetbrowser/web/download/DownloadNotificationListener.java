package free.internetbrowser.web.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import free.internetbrowser.web.R;
import free.internetbrowser.web.service.ServiceDownloader;
import free.internetbrowser.web.utils.UtilsHelper;

/**
 * Keeps one notification for a task: its progress, then completion or failure.
 */
public class DownloadNotificationListener implements DownloadListener {
    private static final String CHANNEL_ID = "download";

    private Context context;
    private DownloadTask task;
    private NotificationManager notificationManager;

    public DownloadNotificationListener(Context context, DownloadTask task, ServiceDownloader service) {
        this.context = context;
        this.task = task;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= 26) {
            notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.download_channel), NotificationManager.IMPORTANCE_LOW));
        }
    }

    @Override
    public void onDownloadStart() {
        notify(R.string.download_running, 0, 0, true);
    }

    @Override
    public void onDownloadProgress(long finishedSize, long totalSize) {
        notify(R.string.download_running, 100, UtilsHelper.getProgressPercentage(finishedSize, totalSize), totalSize <= 0);
    }

    @Override
    public void onDownloadPause() {
        notify(R.string.download_paused, 0, 0, false);
    }

    @Override
    public void onDownloadFinish() {
        notify(R.string.download_complete, 0, 0, false);
    }

    @Override
    public void onDownloadFail() {
        notify(R.string.download_failed, 0, 0, false);
    }

    @Override
    public void onDownloadStop() {
        notificationManager.cancel(task.getUrl().hashCode());
    }

    private void notify(int text, int max, int progress, boolean indeterminate) {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, CHANNEL_ID) : new Notification.Builder(context);
        builder.setSmallIcon(R.drawable.ic_download)
                .setContentTitle(task.getFileName())
                .setContentText(context.getString(text))
                .setProgress(max, progress, indeterminate);
        notificationManager.notify(task.getUrl().hashCode(), builder.build());
    }
}
