/*
 * Verification screen whose one click handler serves its two text buttons. Tapping verify opens
 * HomeActivity with the forward animation and calls finishAffinity, which finishes every activity
 * in this task, so back from home cannot return here or to earlier screens.
 */
package zenmezo.apps.guruji24.activities;

import zenmezo.apps.guruji24.R;
import zenmezo.apps.guruji24.utilities.Functions;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class OtpActivity extends AppCompatActivity implements View.OnClickListener {

    private Context context;
    private TextView tvVerify, tvResend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);

        // Views are looked up before listeners are attached. initBasic then sets context, which
        // onClick and onBackPressed use once onCreate has returned.
        initCasting();

        initManagement();

        initBasic();
    }

    // Views ids connecting with class to be here...
    private void initCasting() {
        tvResend = findViewById(R.id.tvResend);
        tvVerify = findViewById(R.id.tvVerify);

    }

    // Use Case management...
    private void initManagement() {
        tvVerify.setOnClickListener(this);
        tvResend.setOnClickListener(this);

    }

    // Basic allocations...
    private void initBasic() {
        context = OtpActivity.this;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvResend:

                break;

            case R.id.tvVerify:
                startActivity(new Intent(context, HomeActivity.class));
                Functions.nextAnim(context);
                finishAffinity();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Functions.backAnim(context);
    }
}
