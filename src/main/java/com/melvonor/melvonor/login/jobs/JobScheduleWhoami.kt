/*
 * Runs as a scheduled job that first compares the terms version bundled in resources with the
 * version stored in SessionPrefs. On a mismatch it posts a notification that opens MainActivity in
 * a fresh task with the terms text as an extra, then ends the job at once. When the versions
 * match, it passes itself and the job parameters to WhoamiSyncTask. In both cases onStartJob
 * reports that work may still be running.
 */
package com.melvonor.melvonor.login.jobs

import android.app.PendingIntent
import android.app.job.JobParameters
import android.app.job.JobService
import android.content.Intent
import com.melvonor.melvonor.MainActivity
import com.melvonor.melvonor.login.utils.SessionPrefs
import com.melvonor.melvonor.utils.notification.NotificationHelper
import com.melvonor.melvonor.utils.notification.NotificationModel
import com.melvonor.appschov2.escrennes.R

class JobScheduleWhoami : JobService() {
    companion object {}

    override fun onStartJob(params: JobParameters): Boolean {
        // Integer.valueOf throws if the version string is not numeric.
        if (Integer.valueOf(getString(R.string.cgu_version)) != SessionPrefs.getVersionCode(this)) {
            // CLEAR_TASK together with NEW_TASK discards the existing task, so MainActivity opens
            // fresh from the notification.
            val resultIntent = Intent(this, MainActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("cgu", resources.getString(R.string.cgu))

            // With FLAG_UPDATE_CURRENT, a later call using request code 99 for this intent
            // replaces the extras of the existing PendingIntent instead of creating another one.
            val resultPendingIntent = PendingIntent.getActivity(
                this, 99, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT
            )

            // The fixed notification id means that each repeated mismatch replaces the earlier
            // notification rather than stacking a new one.
            NotificationHelper(baseContext).showNotification(
                NotificationModel()
                    .setPendingIntent(resultPendingIntent)
                    .setChannelId("cgu")
                    .setChannelName("CGU")
                    .setId(14)
                    .setDrawable(R.drawable.ic_flag_white_24dp)
                    .setTitle(getString(R.string.cgu_info))
                    .setContent(getString(R.string.cgu_info_message))
                    .setObject(resources.getString(R.string.cgu))
                    .setType(""))
            // Nothing runs after the notification, so the job is finished here.
            jobFinished(params, false)
        } else {
            WhoamiSyncTask(applicationContext).execute(this, params)
        }
        // Returning true tells the scheduler that the work may still run after this method
        // returns, until jobFinished is called.
        return true
    }

    /**
     * Returning true asks the scheduler to reschedule the job if it is stopped before it finishes.
     */
    override fun onStopJob(params: JobParameters): Boolean {
        return true
    }
}
