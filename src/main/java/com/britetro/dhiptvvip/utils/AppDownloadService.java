/*
 * Runs ExoPlayer downloads in a foreground service, getting its DownloadManager from the
 * application object and a platform scheduler on API 21 and above. While downloads run, the
 * foreground notification with id 1 shows their progress. When a download completes or fails,
 * onDownloadChanged posts a separate notification with a new id. Both kinds use the
 * "download_channel" channel, which the superclass constructor names and the helper built in
 * onCreate also targets.
 */
package com.britetro.dhiptvvip.utils;

import android.app.Notification;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.offline.Download;
import com.google.android.exoplayer2.offline.DownloadManager;
import com.google.android.exoplayer2.offline.DownloadService;
import com.google.android.exoplayer2.scheduler.PlatformScheduler;
import com.google.android.exoplayer2.ui.DownloadNotificationHelper;
import com.google.android.exoplayer2.ui.R;
import com.google.android.exoplayer2.util.NotificationUtil;
import com.google.android.exoplayer2.util.Util;
import com.britetro.dhiptvvip.QuickPlayerApp;

import java.util.List;

public class AppDownloadService extends DownloadService {

    /**
     * Shared by all instances; ids start at 2, above the foreground notification id 1, and each
     * post increments it so earlier notifications stay rather than being replaced.
     */
    private static int notificationId = 2;
    private DownloadNotificationHelper notificationHelper;

    public AppDownloadService() {
        super(
                1,
                DEFAULT_FOREGROUND_NOTIFICATION_UPDATE_INTERVAL,
                "download_channel",
                R.string.exo_download_notification_channel_name);
        // Each new service instance resets the shared counter to 2.
        notificationId = 2;
    }
    @Override
    protected DownloadManager getDownloadManager() {
        return ((QuickPlayerApp) getApplication()).getDownloadManager();
    }

    @Nullable
    @Override
    protected PlatformScheduler getScheduler() {
        // Below API 21 this returns null, so no scheduler is used; 1 is the job id given to
        // PlatformScheduler.
        return Util.SDK_INT >= 21 ? new PlatformScheduler(this, 1) : null;
    }

    @Override
    protected Notification getForegroundNotification(List<Download> downloads) {
        // Depends on notificationHelper from onCreate; it shows only the progress of the given
        // downloads, with no content intent and no message.
        return notificationHelper.buildProgressNotification(this, com.quanotec.intro.independent.R.drawable.ic_download_done, null, null, downloads);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        notificationHelper = new DownloadNotificationHelper(this, "download_channel");
    }

    @Override
    protected void onDownloadChanged(Download download) {
        Notification notification;
        // Only completed and failed downloads post a notification.
        // The request's data bytes, read as UTF-8, become the message.
        if (download.state == Download.STATE_COMPLETED) {
            notification = notificationHelper.buildDownloadCompletedNotification(this, com.quanotec.intro.independent.R.drawable.ic_download_done, null,Util.fromUtf8Bytes(download.request.data));
        } else if (download.state == Download.STATE_FAILED) {
            notification = notificationHelper.buildDownloadFailedNotification(this, com.quanotec.intro.independent.R.drawable.ic_download_done, null,Util.fromUtf8Bytes(download.request.data));
        } else {
            return;
        }
        // Post-increment: the first notification posted uses id 2, the next uses 3, and so on.
        NotificationUtil.setNotification(this, notificationId++, notification);
    }

}
