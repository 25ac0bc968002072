/*
 * One study-material entry: its text and date, shown in a list row, and the link its button opens.
 */
package com.guruji.ExamMaterial;

public class Materialist {

    private String materialText;
    private String materialDate;
    private String url;

    public String getMaterialText() {
        return materialText;
    }

    public String getMaterialDate() {
        return materialDate;
    }

    public String getUrl() {
        return url;
    }
}
