/*
 * The submit button checks the email field and, only if it passes, posts the trimmed address as
 * the "email" form field while a spinner shows. The reply is parsed as CommonResponse and its
 * message is toasted whether or not error is set, so the driver sees the server's reason on a
 * refusal. A network failure dismisses the spinner and toasts a generic error, leaving the screen
 * open for another try.
 */
package com.wm.taxidriver.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends the typed email to the server, which mails the driver a new password. When the server
 * accepts it, the screen closes back to sign-in.
 */
public class ForgotPassword extends AppCompatActivity {
    /**
     * The activity itself, used for the spinner, the toasts and the queue lookup.
     */
    ForgotPassword context;
    EditText email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        context = this;
        setHeader(getString(R.string.forgot_password));
        email = findViewById(R.id.email);

        findViewById(R.id.submit).setOnClickListener(view -> {
            if (isValidated()) {
                callApi();
            }
        });
    }

    public void setHeader(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
    }

    private boolean isValidated() {
        // Empty first, then the email format, as the sign-in screen checks its username.
        if (TextUtils.isEmpty(email.getText().toString().trim())) {
            email.setError(getString(R.string.field_required));
            email.requestFocus();
            return false;
        } else if (!CommonMethod.isValidEmaillId(email.getText().toString().trim())) {
            email.setError(getString(R.string.invalid_email));
            email.requestFocus();
            return false;
        }
        return true;
    }

    private void callApi() {
        // Cancelable: back closes the spinner, but the request is not cancelled with it, so its
        // callbacks still run and may toast or finish later.
        final ProgressD progressD = ProgressD.show(context, getString(R.string.connecting), true);
        String url = "https://www.ridebooking.example/api/api_forgot_password";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, s -> {
            progressD.dismiss();
            CommonResponse response = new Gson().fromJson(s, CommonResponse.class);
            Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
            if (!response.error) {
                finish();
            }
        }, volleyError -> {
            progressD.dismiss();
            Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("email", email.getText().toString().trim());
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }
}
