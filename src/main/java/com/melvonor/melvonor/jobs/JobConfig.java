/*
 * Holds the id, the JobService class and the repeat interval in milliseconds that
 * JobSchedule.scheduleJobs turns into one persisted periodic job.
 */
package com.melvonor.melvonor.jobs;

public class JobConfig {
  private int id;
  private Class jobClass;
  private Long periodMillis;

  public JobConfig(
      final String jobKey, final int id, final Class jobClass, final Long periodMillis) {
    this.id = id;
    this.jobClass = jobClass;
    this.periodMillis = periodMillis;
  }

  public int getId() {
    return this.id;
  }

  public Long getPeriodMillis() {
    return this.periodMillis;
  }

  public Class getJobClass() {
    return this.jobClass;
  }
}
