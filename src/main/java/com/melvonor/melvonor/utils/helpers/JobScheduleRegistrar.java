/*
 * Registers the app's three periodic background jobs in one batch.
 */
package com.melvonor.melvonor.utils.helpers;

import android.content.Context;

import com.melvonor.melvonor.jobs.JobConfig;
import com.melvonor.melvonor.jobs.JobSchedule;
import com.melvonor.melvonor.jobs.resend.JobFcmSchedule;
import com.melvonor.melvonor.login.jobs.JobScheduleWhoami;
import com.melvonor.melvonor.utils.TrackingMarker;
import com.melvonor.melvonor.utils.config.Config;
import com.melvonor.melvonor.utils.config.ExpirationConfig;

import java.util.ArrayList;
import java.util.List;

public class JobScheduleRegistrar implements TrackingMarker {

    public void scheduleJobs(final Config appConfig, final Context context) {
        final List<JobConfig> jobConfigs = new ArrayList<>();
        // Each JobConfig pairs a flag name, a distinct id (1, 2, 3), a job class and an interval:
        // the refresh interval from config, the expiration interval from ExpirationConfig, and the
        // sync interval from config.
        jobConfigs.add(new JobConfig("alarm_set_flag", 1, JobSchedule.class, appConfig.getRefreshInterval()));
        jobConfigs.add(new JobConfig("alarm_set_flag_whoami", 2, JobScheduleWhoami.class, ExpirationConfig.getExpirationInterval()));
        jobConfigs.add(new JobConfig("alarm_set_flag_fcm", 3, JobFcmSchedule.class, appConfig.getSyncInterval()));

        // All three are handed over together, using the application context from appConfig rather
        // than the context argument.
        JobSchedule.scheduleJobs(appConfig.getApplicationContext(), jobConfigs);
    }

    public void unscheduleJobs(final Config appConfig, final Context context) {
    }
}
