/*
 * Handles driver sign-in with a phone number or email plus a password. Input is checked locally
 * first, then posted with the device type and the stored device token to the driver login endpoint
 * through the shared Volley queue. On success the returned profile fields and token are copied
 * into LoginPreferences, the whole result is handed to AppData, and ConfirmProfile is opened. On a
 * server-reported error its message is toasted. Touching the background clears focus and errors
 * from both fields and hides the keyboard.
 */
package com.wm.taxidriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.Constants;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.response.LoginResponse;

import java.util.HashMap;
import java.util.Map;

public class LoginActivity extends AppCompatActivity {
    /**
     * Points at this activity once onCreate has run; used for dialogs, preferences and toasts.
     */
    LoginActivity context;
    EditText email, password;
    /**
     * Set on each login attempt and dismissed by whichever Volley listener fires.
     */
    private ProgressD progressD;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        context = LoginActivity.this;
        setHeader(getString(R.string.login));
        email = findViewById(R.id.email);
        password = findViewById(R.id.password);

        // Opens ForgotPassword without finishing this screen, so pressing back returns here.
        findViewById(R.id.forgotPassword).setOnClickListener(view -> startActivity(new Intent(LoginActivity.this, ForgotPassword.class)));

        findViewById(R.id.login).setOnClickListener(view -> {
            // The request is only queued when validation passes; a failed check leaves its error
            // on the offending field instead.
            if (isValidated())
                callLoginApi();
        });

        // On ACTION_DOWN anywhere on the root layout, each focused field drops focus and its
        // error, then the keyboard is hidden.
        findViewById(R.id.root_layout).setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (email.isFocused()) {
                    email.clearFocus();
                    email.setError(null);
                }

                if (password.isFocused()) {
                    password.clearFocus();
                    password.setError(null);
                }

                CommonMethod.hideKeyboard(context);
            }
            // Returning false leaves the event unconsumed, so the view's normal touch handling
            // still runs.
            return false;
        });
    }

    // Validation
    private boolean isValidated() {
        // Trimmed text is tested, so a whitespace-only entry counts as empty.
        if (TextUtils.isEmpty(email.getText().toString().trim())) {
            email.setError(getString(R.string.field_required));
            email.requestFocus();
            return false;
        } else {
            // The identifier is tried as a mobile number first, then as an email; both branches
            // need a non-empty password. Input such as "abc" matches neither and gets
            // invalid_email_phone on the email field.
            if (CommonMethod.isValidMobile(email.getText().toString().trim())) {
                if (TextUtils.isEmpty(password.getText().toString().trim())) {
                    password.setError(getString(R.string.field_required));
                    password.requestFocus();
                    return false;
                }
            } else if (CommonMethod.isValidEmaillId(email.getText().toString().trim())) {
                if (TextUtils.isEmpty(password.getText().toString().trim())) {
                    password.setError(getString(R.string.field_required));
                    password.requestFocus();
                    return false;
                }
            } else {
                email.setError(getString(R.string.invalid_email_phone));
                email.requestFocus();
                return false;
            }
        }
        return true;
    }


    // Api call
    private void callLoginApi() {
        // Shown before the request is queued; both the success and error listeners dismiss it.
        progressD = ProgressD.show(context, getString(R.string.connecting), true);
        String url = "https://www.ridebooking.example/api/api_login_driver";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressD.dismiss();
                // The error flag decides the branch: false means result holds the driver profile.
                LoginResponse loginResponse = new Gson().fromJson(s, LoginResponse.class);

                if (!loginResponse.error) {
                    LoginPreferences.getActiveInstance(context).setId(String.valueOf(loginResponse.result.id));
                    // Full name is first and last name joined by one space, e.g. "Ana" and "Lee"
                    // become "Ana Lee".
                    LoginPreferences.getActiveInstance(context).setFullname(loginResponse.result.firstName + " " + loginResponse.result.lastName);
                    LoginPreferences.getActiveInstance(context).setFirstName(loginResponse.result.firstName);
                    LoginPreferences.getActiveInstance(context).setLastName(loginResponse.result.lastName);
                    LoginPreferences.getActiveInstance(context).setUser_email(loginResponse.result.email);
                    // The server returns a relative image path, so the site base is prefixed
                    // before storing.
                    LoginPreferences.getActiveInstance(context).setUserImage("https://www.ridebooking.example/" + loginResponse.result.userImage);
                    LoginPreferences.getActiveInstance(context).setMobile(loginResponse.result.mobile);
                    LoginPreferences.getActiveInstance(context).setOnlineStatus(loginResponse.result.live);
                    // This token is what other screens send as access_token, such as the rating
                    // and reset-password requests.
                    LoginPreferences.getActiveInstance(context).setAccessToken(loginResponse.result.auth_token);
                    LoginPreferences.getActiveInstance(context).setDriver_type(loginResponse.result.taxi.subcategoryId);

                    AppData.getInstance().setLoginResonse(loginResponse.result);

                    // ConfirmProfile is started without finishing the login screen.
                    startActivity(new Intent(context, ConfirmProfile.class));
                } else {
                    Toast.makeText(context, loginResponse.message, Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressD.dismiss();
                // Any Volley failure (no connection, timeout, HTTP error) ends here with a generic
                // toast.
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                // The username is the trimmed identifier, whether phone or email; the password
                // below is sent untrimmed.
                params.put("username", email.getText().toString().trim());
                params.put("password", password.getText().toString());
                params.put("device_type", Constants.DEVICE_TYPE);
                params.put("device_token", LoginPreferences.getActiveInstance(context).getDeviceToken());
                return params;
            }
        };
        // Added to the app-wide queue held by VolleySingleton.
        VolleySingleton.getInstance(LoginActivity.this).addToRequestQueue(stringRequest);
    }


    // Set header
    public void setHeader(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        // The header back arrow simply delegates to onBackPressed.
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
    }


}
