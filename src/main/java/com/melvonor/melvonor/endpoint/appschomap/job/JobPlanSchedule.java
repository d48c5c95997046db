/*
 * Runs a plan sync when the job scheduler starts the job, passing itself and the job parameters so
 * the task can report completion.
 */
package com.melvonor.melvonor.endpoint.appschomap.job;

import android.app.job.JobParameters;
import android.app.job.JobService;

/**
 * JobService to be scheduled by the JobScheduler.
 */

public class JobPlanSchedule extends JobService  {

    public boolean onStartJob(JobParameters param) {
        new PlanSyncTask(getApplicationContext()).execute(this, param);
        return true;
    }

    public boolean onStopJob(JobParameters param) {
        return true;
    }
}
