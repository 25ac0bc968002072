/*
 * One news item: its text and date shown in a list row, and the link its button opens.
 */
package com.guruji.LatestNews;

public class NewsList {

    private String newsText;
    private String newsDate;
    private String url;

    public String getNewsText() {
        return newsText;
    }

    public String getNewsDate() {
        return newsDate;
    }

    public String getUrl() {
        return url;
    }
}
