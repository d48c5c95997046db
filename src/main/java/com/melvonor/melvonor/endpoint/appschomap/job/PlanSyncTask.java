/*
 * Background task that loads plans off the main thread. When it is launched from JobPlanSchedule
 * with that job's parameters, it also tells the job service the work is finished.
 */
package com.melvonor.melvonor.endpoint.appschomap.job;

import android.app.job.JobParameters;
import android.content.Context;
import android.os.AsyncTask;

public class PlanSyncTask extends AsyncTask {
    private Context context;

    PlanSyncTask(Context context) {
        // Holds the application context passed in by the alarm service or the job.
        this.context = context;
    }

    private void syncPlans(Context context) {
        PlanLoader loader = new PlanLoader(context);
        loader.loadPlans();
    }

    protected Object doInBackground(Object[] params) {
        syncPlans(context);

        // Started without parameters outside a job, only a job passes its service and parameters
        if (params.length > 1 && params[0] instanceof JobPlanSchedule) {
            if (params[1] instanceof JobParameters) {
                JobParameters jobParameters = (JobParameters) params[1];
                JobPlanSchedule jobService = (JobPlanSchedule) params[0];
                // Passing false tells the scheduler not to reschedule this run.
                jobService.jobFinished(jobParameters, false);
            }
        }
        return null;
    }
}
