/*
 * One mock test from the exams reply: its id, name and question count, and the page URL that
 * starting the test opens in the web view.
 */
package com.guruji.Exams;

public class ExamList {

    private Integer examId;
    private String examName;
    private Integer numberOfQuestions;
    private String examURL;

    public Integer getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public Integer getNumberOfQuestions() {
        return numberOfQuestions;
    }

    public String getExamURL() {
        return examURL;
    }
}
