/*
 * One job of a category: its title, the vacancy count shown as "Total Vacancy N", and its link.
 */
package com.guruji.LatestJobs;

public class JobList {

    private String title;
    private Integer Total_Vacancy;
    private String url;

    public String getTitle() {
        return title;
    }

    public Integer getTotal_Vacancy() {
        return Total_Vacancy;
    }

    public String getUrl() {
        return url;
    }
}
