/*
 * Drives MainActivity's login screen under Robolectric. Each test queues mock HTTP answers for the
 * authenticate and register paths, types into the email field and clicks the login view. The
 * result arrives asynchronously, so the tests wait for a started activity or a snackbar. On
 * success, the token from the authenticate answer must come back on the register call, and the
 * token, the login flag and the trimmed input must be saved. Bad input must fail before any
 * request is sent.
 */
package zenmezo.apps.guruji24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import zenmezo.apps.guruji24.activities.HomeActivity;
import zenmezo.apps.guruji24.activities.MainActivity;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.MySharedPreference;

public class LoginTest extends AppTest {

    /**
     * setup() takes a new activity through create, start and resume, so every call gives a fresh
     * screen. The click runs the activity's own check of the text and, if the text passes, its
     * network calls.
     */
    private MainActivity login(String text) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((EditText) main.findViewById(R.id.etEmail)).setText(text);
        main.findViewById(R.id.tvLogin).performClick();
        return main;
    }

    /**
     * Reads from the authenticate preference file. The default has to have the same type as the
     * stored value, as the round-trip test pairs them.
     */
    private Object saved(String key, Object defaultValue) {
        return MySharedPreference.getPreference(context, Constants.PREF_NAME_AUTHENTICATE, key, defaultValue);
    }

    @Test
    public void emptyOrInvalidInputShowsSnackbarAndCallsNothing() {
        // Empty text gives the please-enter-email message. Five digits give the invalid message,
        // while the ten-digit number in mobileNumberIsRegisteredAsMobile is accepted.
        assertTrue(snackbars(login("")).contains(context.getString(R.string.please_enter_email)));
        assertEquals(context.getString(R.string.invalid), snackbars(login("12345")).get(0));
        // No requests over both attempts shows that the checks run before any network call.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void emailSignsInRegistersAndOpensHome() {
        reply("Authenticate/authenticate", 200, "{\"token\":\"abc\"}");
        reply("GPlus/Register", 200, "{}");
        MainActivity main = login(" student@example.com ");
        // peekNextStartedActivity leaves the intent in place, so getNextStartedActivity below can
        // still take it.
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);

        // The authenticate call sends fixed API credentials, not the text typed in.
        assertEquals("{\"username\":\"admin\",\"password\":\"YOUR_API_PASSWORD\"}", request("Authenticate/authenticate").getBody().readUtf8());
        RecordedRequest register = request("GPlus/Register");
        assertEquals("Bearer abc", register.getHeader("Authorization"));
        assertEquals("{\"email\":\"student@example.com\",\"mobileNumber\":\"NA\"}", register.getBody().readUtf8());
        assertEquals(HomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The token is saved with its Bearer prefix, as it was sent in the header. The email is
        // saved without the spaces around it.
        assertEquals("Bearer abc", saved(Constants.PREF_KEY_TOKEN, ""));
        assertEquals(true, saved(Constants.PREF_KEY_LOGIN, false));
        assertEquals("student@example.com", saved(Constants.PREF_KEY_EMAIL_MOBILE, ""));
    }

    @Test
    public void mobileNumberIsRegisteredAsMobile() {
        reply("Authenticate/authenticate", 200, "{\"token\":\"abc\"}");
        reply("GPlus/Register", 200, "{}");
        MainActivity main = login("9876543210");
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        // Ten digits go in mobileNumber, with "NA" in the email field, the reverse of the email
        // case.
        assertEquals("{\"email\":\"NA\",\"mobileNumber\":\"9876543210\"}", request("GPlus/Register").getBody().readUtf8());
    }

    @Test
    public void errorReplyShowsItsStatusTextAndStays() {
        // A bare status line with no body; the snackbar is expected to show its reason phrase,
        // "Unauthorized".
        replies.put("Authenticate/authenticate", new MockResponse().setStatus("HTTP/1.1 401 Unauthorized"));
        MainActivity main = login("student@example.com");
        waitFor(() -> snackbars(main).contains("Unauthorized"));
        assertNull(find("GPlus/Register"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(false, saved(Constants.PREF_KEY_LOGIN, false));
    }

    @Test
    public void registerFailureShowsTheErrorAndStays() {
        reply("Authenticate/authenticate", 200, "{\"token\":\"abc\"}");
        // The server reads the register request and then closes the connection without answering.
        // OkHttp reports this as an IOException saying "unexpected end of stream", and that
        // message is what the snackbar must contain.
        replies.put("GPlus/Register", new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AFTER_REQUEST));
        MainActivity main = login("student@example.com");
        waitFor(() -> !snackbars(main).isEmpty());
        assertTrue(snackbars(main).get(0), snackbars(main).get(0).contains("unexpected end of stream"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(main.isFinishing());
    }
}
