/*
 * Builds the ForegroundInfo that a WorkManager worker needs in order to run a chapter download in
 * the foreground. On first use it creates the low-importance notification channel, then builds an
 * ongoing progress notification. The notification id comes from the task id, so repeated calls for
 * one task update the same notification.
 */
package app.core

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.work.ForegroundInfo

/** The chapter download's progress notification, shown while its worker runs in the foreground. */
class DownloadNotifier(private val context: Context) {
    /**
     * Intended to be called again as completed grows. setOnlyAlertOnce keeps each update after the
     * first one silent.
     */
    fun foregroundInfo(taskId: String, completed: Int, total: Int, title: String, indeterminate: Boolean, content: String): ForegroundInfo {
        val manager = context.getSystemService(NotificationManager::class.java)!!
        // The channel is created only when it is absent, so later calls reuse the one already
        // registered.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "离线下载", NotificationManager.IMPORTANCE_LOW))
        }
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.stat_sys_download)
            .setContentTitle(title)
            .setContentText(content)
            .setOnlyAlertOnce(true)
            .setOngoing(true)
            .setProgress(total, completed, indeterminate)
            .build()
        // Equal task ids give equal hashes, so every update for a task replaces its earlier
        // notification.
        val id = taskId.hashCode()
        // Android Q added the constructor that takes a foreground service type, and this call uses
        // the data-sync type there.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ForegroundInfo(id, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(id, notification)
        }
    }

    private companion object {
        const val CHANNEL_ID = "chapter_download"
    }
}
