package com.melvonor.melvonor.jobs.resend;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.os.AsyncTask;

import com.melvonor.melvonor.endpoint.fcm.FcmPendingSender;

/**
 * JobService (id 3) that resends the queued message receipts and answers.
 */
public class JobFcmSchedule extends JobService {

    /**
     * sendPending blocks, so it runs off the main thread; returning true keeps the job open until
     * jobFinished is called.
     */
    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        // AsyncTask.execute queues on the serial executor shared with other AsyncTasks.
        AsyncTask.execute(() -> {
            FcmPendingSender.sendPending(getApplicationContext());
            // false asks for no retry, whatever sendPending did.
            jobFinished(jobParameters, false);
        });
        return true;
    }

    /**
     * Returning true asks the scheduler to reschedule the job when it is stopped early.
     */
    @Override
    public boolean onStopJob(final JobParameters jobParameters) {
        return true;
    }
}
