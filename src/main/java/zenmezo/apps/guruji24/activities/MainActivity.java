/*
 * Login screen where the user types an email or a 10-digit mobile number, and a valid entry starts
 * a two-step chain. First the app authenticates with fixed API credentials and saves the returned
 * token in preferences. Then it registers the entered identifier with headers from
 * RetrofitClient.makeHeaderValue. One progress dialog spans both calls and is dismissed wherever
 * the chain ends. On success the login flag and identifier are saved, so SplashActivity later
 * opens HomeActivity directly, and HomeActivity replaces this screen.
 */
package zenmezo.apps.guruji24.activities;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.models.AuthenticateReq;
import zenmezo.apps.guruji24.models.RegisterReq;
import zenmezo.apps.guruji24.utilities.Constants;
import zenmezo.apps.guruji24.utilities.Functions;
import zenmezo.apps.guruji24.utilities.MySharedPreference;
import zenmezo.apps.guruji24.webApi.ApiCalling;
import zenmezo.apps.guruji24.webApi.RetrofitClient;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.guruji.Authenticate.AuthenticateRes;

import java.util.HashMap;

public class MainActivity extends AppCompatActivity {

    /**
     * Single field for either an email or a mobile number; its text is trimmed wherever it is
     * read.
     */
    private EditText etEmail;

    /**
     * Progress dialog shown in apiCallAuth and kept open through apiCallRegister until a final
     * callback dismisses it.
     */
    private Dialog dialog;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initBasic();
    }

    // Basic allocations...
    private void initBasic() {
        context = MainActivity.this;

        etEmail = findViewById(R.id.etEmail);

        findViewById(R.id.tvLogin).setOnClickListener(view -> loginProcess());

    }

    // Login process data validation...
    private void loginProcess() {
        if(!isValidEmail(etEmail.getText().toString().trim()) && !isValidMobile(etEmail.getText().toString().trim())){
            Functions.showSnackBar(context,getString(R.string.invalid));
        }
        else{
            apiCallAuth();
        }
    }

    // Email validator process...
    private boolean isValidEmail(CharSequence target) {
        if (target.equals("")) {
            Functions.showSnackBar(context, getString(R.string.please_enter_email));

            etEmail.requestFocus();

            return false;
        }
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    // Mobile validator process...
    private boolean isValidMobile(String mobile) {
        if (mobile.length() != 10) {
            return false;
        }
        return android.util.Patterns.PHONE.matcher(mobile).matches();
    }

    // API call for 1st authentication, to get auth token
    private void apiCallAuth() {
        // The dialog is left open here; the callbacks below dismiss it.
        dialog = ProgressDialog.show(context, "", getString(R.string.please_wait));
        dialog.show();

        AuthenticateReq mApiReq = new AuthenticateReq();
        // These fixed credentials are not the user's input; the entered identifier is sent only in
        // apiCallRegister.
        mApiReq.setUsername("admin");
        mApiReq.setPassword("YOUR_API_PASSWORD");

        ApiCalling.makeApiCall(context, "Authenticate/authenticate", "POST",
                new HashMap<>(), mApiReq, false, new ApiCalling.ApiSuccessInterface() {
                    @Override
                    public void onSuccess(int status_code, String message, String response) {
                        // Both 200 and 201 count as success, and the dialog stays up because
                        // apiCallRegister continues the chain.
                        if (status_code == 200 || status_code == 201) {
                            AuthenticateRes res = new Gson().fromJson(response, AuthenticateRes.class);

                            // Stored with the prefix, so a returned token abc123 is saved as
                            // "Bearer abc123".
                            MySharedPreference.setPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_TOKEN, "Bearer " + res.getToken());

                            apiCallRegister(); // Next api registers the entered email or mobile number...
                        }
                        else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }

                            Functions.showSnackBar(context, message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Hide Progress dialog
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Functions.showSnackBar(context, error.getMessage() == null || error.getMessage().isEmpty() ? getString(R.string.msg_unexpected_error) : error.getMessage());
                    }
                });
    }

    // API call to register the entered email or mobile number...
    private void apiCallRegister() {
        // The identifier is classified by the presence of "@". With one, it is sent as the email
        // and the mobile field is "NA"; without one, e.g. "9876543210", the email is "NA".
        RegisterReq mApiReq = new RegisterReq();
        if(etEmail.getText().toString().trim().contains("@")) {
            mApiReq.setEmail(etEmail.getText().toString().trim());
            mApiReq.setMobileNumber("NA");
        }
        else {
            mApiReq.setEmail("NA");
            mApiReq.setMobileNumber(etEmail.getText().toString().trim());
        }

        ApiCalling.makeApiCall(context, "GPlus/Register", "POST",
                RetrofitClient.makeHeaderValue(context), mApiReq, false, new ApiCalling.ApiSuccessInterface() {
                    @Override
                    public void onSuccess(int status_code, String message, String response) {
                        // Hide Progress dialog
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }

                        Functions.log(context, "fragment");

                        if (status_code == 200 || status_code == 201) {
                            // SplashActivity reads this flag on later launches to skip straight to
                            // HomeActivity.
                            MySharedPreference.setPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_LOGIN, true);
                            MySharedPreference.setPreference(context, Constants.PREF_NAME_AUTHENTICATE, Constants.PREF_KEY_EMAIL_MOBILE, etEmail.getText().toString().trim());

                            startActivity(new Intent(MainActivity.this, HomeActivity.class));
                            Functions.nextAnim(context);
                            // Finishing removes the login screen, so back from HomeActivity does
                            // not return here.
                            MainActivity.this.finish();

                            Functions.showSnackBar(context, message);
                        } else {
                            Functions.showSnackBar(context, message);
                        }
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        // Hide Progress dialog
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        Functions.showSnackBar(context, error.getMessage() == null || error.getMessage().isEmpty() ? getString(R.string.msg_unexpected_error) : error.getMessage());
                    }
                });
    }

}
