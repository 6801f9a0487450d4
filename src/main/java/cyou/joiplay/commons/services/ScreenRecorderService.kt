/*
 * Runs a foreground service that turns a screen-capture permission result into a MediaProjection
 * and hands it to bound clients. A start intent carrying "code" and "data" extras posts an ongoing
 * notification, enters the foreground and obtains the projection. Clients then bind, take the
 * service from ScreenRecorderServiceBinder and call getMediaProjection. A start intent with action
 * "STOP" removes the notification and stops the service.
 */
package cyou.joiplay.commons.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionManager
import android.os.Binder
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import cyou.joiplay.commons.R

class ScreenRecorderService : Service() {
    private val CHANNEL_ID = "AlriRa"
    /**
     * Used by both startForeground and the STOP branch's cancel, so the two address the same
     * notification.
     */
    private val NOTIFICATION_ID = 5869744

    private val mBinder: IBinder = ScreenRecorderServiceBinder()
    private var resultCode = -1
    private var resultData: Intent? = null
    private var mediaProjection: MediaProjection? = null;

    /**
     * Gives bound clients the service object itself so they can call its methods directly, which
     * only works for clients in the same process.
     */
    inner class ScreenRecorderServiceBinder : Binder() {
        val instance: ScreenRecorderService
            get() = this@ScreenRecorderService
    }

    override fun onBind(intent: Intent?): IBinder {
        return mBinder
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        if (intent.action == "STOP") {
            NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
            stopSelf()
        } else {
            createNotificationChannel()

            val builder: NotificationCompat.Builder =
                NotificationCompat.Builder(
                    this,
                    CHANNEL_ID
                )
                    .setSmallIcon(R.drawable.screen_recorder_notification)
                    .setContentTitle(resources.getString(R.string.screen_recorder))
                    .setContentText(resources.getString(R.string.screen_recorder_notification_content))
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setNotificationSilent()
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setAutoCancel(false)

            val notification: Notification = builder.build()

            // The service enters the foreground before getMediaProjection is called, because
            // recent Android versions reject media projection unless a foreground service is
            // running.
            startForeground(NOTIFICATION_ID, notification)

            resultCode = intent.getIntExtra("code", -1)
            resultData = intent.getParcelableExtra("data")

            val projectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
            // requireNotNull throws IllegalArgumentException when the start intent lacks the
            // "data" extra.
            mediaProjection = projectionManager.getMediaProjection(resultCode, requireNotNull(resultData))
        }

        // If the process is killed, the system does not restart the service by itself, so a new
        // start intent with fresh extras is needed.
        return START_NOT_STICKY
    }

    /**
     * Returns null until a start command without the STOP action has run.
     */
    public fun getMediaProjection(): MediaProjection? {
        return mediaProjection
    }

    private fun createNotificationChannel() {
        // Notification channels exist only from Android O; on older versions the builder's
        // priority is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: CharSequence = getString(R.string.screen_recorder)
            val description = getString(R.string.screen_recorder_notification_content)

            val channel = NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT)

            channel.description = description

            val notificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager

            notificationManager.createNotificationChannel(channel)
        }
    }
}
