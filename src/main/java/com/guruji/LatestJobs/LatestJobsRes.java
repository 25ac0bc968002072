/*
 * Wraps the jobList array returned for one job category.
 */
package com.guruji.LatestJobs;

import java.util.List;

public class LatestJobsRes {

    private List<JobList> jobList;

    public List<JobList> getJobList() {
        return jobList;
    }
}
