package zenmezo.apps.guruji24.models;

/**
 * Body of GPlus/ExamCount: the exam started and the student's email or mobile number.
 */
public class ExamCountReq {

    /**
     * A String, so Gson sends it quoted: "3", not 3.
     */
    private String examId;
    private String email;

    public void setExamId(String examId) {
        this.examId = examId;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
