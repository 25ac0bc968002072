package zenmezo.apps.guruji24.models;

/**
 * Body of Authenticate/authenticate: the API user and password, sent as JSON by Gson.
 */
public class AuthenticateReq {

    /**
     * Gson writes these names as JSON keys and leaves out null fields.
     */
    private String username;
    private String password;

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
