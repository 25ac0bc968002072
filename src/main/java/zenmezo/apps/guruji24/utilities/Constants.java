package zenmezo.apps.guruji24.utilities;

public class Constants {

    // prefName
    public static String PREF_NAME_AUTHENTICATE = "authenticate";
    public static String PREF_NAME_FCM = "fcmPref";

    // prefKeys authenticate
    public static String PREF_KEY_EMAIL_MOBILE = "username";
    public static String PREF_KEY_TOKEN = "token";
    public static String PREF_KEY_FCM_TOKEN = "fcmToken";
    public static String PREF_KEY_LOGIN = "isLogin";

    /**
     * Base URL of the app's HTTP API; every request path is resolved against it.
     */
    public static String BASE_URL = "https://api.learning-portal.example/";

    /**
     * Page opened by the web view screen; reassigned before each detail screen is launched.
     */
    public static String LOAD_URL = "https://www.learning-portal.example/";
}
