/*
 * Wraps the exams reply's examList array, one entry per mock test.
 */
package com.guruji.Exams;

import java.util.List;

public class ExamsRes {

    private List<ExamList> examList;

    public List<ExamList> getExamList() {
        return examList;
    }
}
