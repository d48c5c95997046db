/*
 * Runs only briefly in the foreground. On Android O and later it creates a notification channel
 * named after the app and posts a foreground notification. It then passes itself to
 * DefaultEndpointProvider.stopService and leaves the foreground state, and onDestroy cancels the
 * notification by the same id.
 */
package com.melvonor.melvonor.service

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import com.melvonor.melvonor.utils.helpers.DefaultEndpointProvider
import com.melvonor.melvonor.utils.notification.NotificationHelper
import com.melvonor.appschov2.escrennes.R

class MelvonorService : Service() {

    private var notificationHelper: NotificationHelper? = null

    companion object {
        /**
         * Computed once per process, when the companion is first loaded. The remainder keeps it
         * between 0 and 9999, so a clock reading ending in 12345 gives 2345.
         */
        private val notificationId = (System.currentTimeMillis() % 10000).toInt()
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()

        // Below O the helper stays null, so no notification is posted and the cancel in onDestroy
        // does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationHelper = NotificationHelper(baseContext).apply {
                createChannel(getString(R.string.app_name), getString(R.string.app_name))
                startForeground(notificationId, notificationBuilder.build())
            }
        }

        DefaultEndpointProvider().stopService(this)
        stopForeground(true)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return Service.START_NOT_STICKY
    }

    override fun onDestroy() {
        notificationHelper?.cancelNotification(notificationId)
        super.onDestroy()
    }
}
