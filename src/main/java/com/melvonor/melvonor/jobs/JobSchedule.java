/*
 * Schedules the app's periodic background jobs and, when it is the class a job points at, decides
 * what each run does. scheduleJobs registers each JobConfig whose id is not already pending, and
 * cancelJobs removes all pending jobs. On each run, onStartJob either posts a notification that
 * opens DialogActivity and finishes the job at once, or hands the job to PlanningUpdateTask.
 * PlanningUpdateTask syncs the planning in the background and calls jobFinished when it is done.
 */
package com.melvonor.melvonor.jobs;

import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.utils.helpers.DefaultDialogCallbacks;
import com.melvonor.melvonor.utils.notification.NotificationHelper;
import com.melvonor.melvonor.utils.notification.NotificationModel;
import com.melvonor.appschov2.escrennes.R;

import java.util.ArrayList;
import java.util.List;

public class JobSchedule extends JobService {
  private static final String JOB_CGU_CHANNEL_ID = "cgu";
  private static final String JOB_CGU_CHANNEL_NAME = "CGU";
  private static final String JOB_CGU_EXTRA = "cgu";

  public static void cancelJobs(final Context context) {
    JobScheduler jobScheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    jobScheduler.cancelAll();
    jobScheduler.getAllPendingJobs();
  }

  public static void scheduleJobs(final Context context, final List<JobConfig> jobConfigs) {
    final JobScheduler jobScheduler =
        (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);

    // Ids that are already pending are skipped, so calling this again does not reset jobs that are
    // already scheduled. With pending ids {1} and configs 1 and 2, only job 2 is scheduled.
    final List<Integer> scheduledJobIds = new ArrayList<>();
    for (JobInfo jobInfo : jobScheduler.getAllPendingJobs()) {
      scheduledJobIds.add(jobInfo.getId());
    }

    for (JobConfig jobConfig : jobConfigs) {
      if (!scheduledJobIds.contains(jobConfig.getId())) {
        // setPeriodic takes a long, so getPeriodMillis must not return null. setPersisted keeps
        // the job across device reboots.
        jobScheduler.schedule(
            new JobInfo.Builder(
                    jobConfig.getId(), new ComponentName(context, jobConfig.getJobClass()))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(jobConfig.getPeriodMillis())
                .setPersisted(true)
                .build());
      }
    }
  }

  @Override
  public boolean onStartJob(final JobParameters jobParameters) {

    DefaultDialogCallbacks dialogCallbacks = new DefaultDialogCallbacks();

    if (dialogCallbacks.canShow(getApplicationContext())) {
      Intent intent = new Intent(this, DialogActivity.class);
      intent.putExtra(JOB_CGU_EXTRA, getString(R.string.cgu));
      // The fixed request code and FLAG_UPDATE_CURRENT make repeated runs reuse one PendingIntent,
      // with its extras refreshed.
      PendingIntent pendingIntent =
          PendingIntent.getActivity(this, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
      NotificationHelper notificationHelper = new NotificationHelper(getBaseContext());

      notificationHelper.showNotification(
          new NotificationModel()
              .setPendingIntent(pendingIntent)
              .setChannelId(JOB_CGU_CHANNEL_ID)
              .setChannelName(JOB_CGU_CHANNEL_NAME)
              .setId(14)
              .setDrawable(R.drawable.ic_flag_white_24dp)
              .setTitle(getString(R.string.cgu_info))
              .setContent(getString(R.string.cgu_info_message))
              .setObject(getString(R.string.cgu))
              .setType(""));
      jobFinished(jobParameters, false);
    } else {
      // The task receives this service and the parameters so that it can call jobFinished itself
      // after the sync.
      new PlanningUpdateTask(this).execute(this, jobParameters);
    }

    // Returning true keeps the job open until jobFinished is called. On the notification path,
    // this method calls jobFinished itself.
    return true;
  }

  @Override
  public boolean onStopJob(final JobParameters jobParameters) {
    // Returning true asks the system to reschedule the job if it is stopped before it finishes.
    return true;
  }
}
