/*
 * Wraps the newsList array of the latest-news reply, one entry per item.
 */
package com.guruji.LatestNews;

import java.util.List;

public class LatestNewsRes {

    private List<NewsList> newsList;

    public List<NewsList> getNewsList() {
        return newsList;
    }
}
