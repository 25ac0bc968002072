package zenmezo.apps.guruji24.models;

/**
 * Body of GPlus/Register: the student's email or mobile number, the other one "NA".
 */
public class RegisterReq {

    private String email;
    /**
     * Gson leaves out a null field, so "NA" keeps the unused key in the JSON.
     */
    private String mobileNumber;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }
}
