/*
 * Changes the signed-in driver's password. The three fields are validated in order, and the
 * trimmed values are kept in instance fields. They are then posted together with the stored id and
 * access token. On success the server message is toasted and LoginPreferences.logOut is called; on
 * a server error the message appears in an alert. The background touch handler clears focus and
 * errors and hides the keyboard.
 */
package com.wm.taxidriver.activities;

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
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.response.CommonResponse;

import java.util.HashMap;
import java.util.Map;

public class ResetPassword extends AppCompatActivity {
    ResetPassword context;
    EditText old_password, new_password, confirm_password;
    /**
     * Trimmed copies written by checkValidation and read later by getParams, so validation must
     * run before callApi.
     */
    private String m_old_password, m_new_password, m_confirm_password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        // Runs before initViews assigns context; setHeader does not use it.
        setHeader(getString(R.string.reset_password));
        initViews();

        findViewById(R.id.reset_password).setOnClickListener(view -> {
            if (checkValidation()) {
                callApi();
            }
        });
    }


    private void initViews() {
        // Assigned before any listener is attached, so handlers that use context can rely on it.
        context = this;
        old_password = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        confirm_password = findViewById(R.id.confirm_password);

        // On ACTION_DOWN, each focused field drops focus and its error, then the keyboard is
        // hidden; returning false lets normal touch handling continue.
        findViewById(R.id.root_layout).setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                if (old_password.isFocused()) {
                    old_password.clearFocus();
                    old_password.setError(null);
                }

                if (new_password.isFocused()) {
                    new_password.clearFocus();
                    new_password.setError(null);
                }

                if (confirm_password.isFocused()) {
                    confirm_password.clearFocus();
                    confirm_password.setError(null);
                }

                CommonMethod.hideKeyboard(context);

            }
            return false;
        });
    }


    public void setHeader(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
    }

    private boolean checkValidation() {
        m_old_password = old_password.getText().toString().trim();
        m_new_password = new_password.getText().toString().trim();
        m_confirm_password = confirm_password.getText().toString().trim();
        // Checks stop at the first failure in this order: empty current, empty new, empty confirm,
        // then mismatch. For example, new "abc" with confirm "abd" puts password_not_match on the
        // confirm field.
        if (TextUtils.isEmpty(m_old_password)) {
            old_password.requestFocus();
            old_password.setError(getString(R.string.enter_current_password));
            return false;
        } else if (TextUtils.isEmpty(m_new_password)) {
            new_password.requestFocus();
            new_password.setError(getString(R.string.enter_new_password));
            return false;
        } else if (TextUtils.isEmpty(m_confirm_password)) {
            confirm_password.requestFocus();
            confirm_password.setError(getString(R.string.please_confirm_password));
            return false;
        } else if (!m_new_password.equals(m_confirm_password)) {
            confirm_password.requestFocus();
            confirm_password.setError(getString(R.string.password_not_match));
            return false;
        }
        return true;
    }

    private void callApi() {
        final ProgressD progressD = ProgressD.show(context, getString(R.string.connecting), true);
        String url = "https://www.ridebooking.example/api/api_reset_password";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                progressD.dismiss();
                CommonResponse response = new Gson().fromJson(s, CommonResponse.class);
                if (!response.error) {
                    Toast.makeText(context, response.message, Toast.LENGTH_SHORT).show();
                    // The server message is shown first, then the stored login is passed to
                    // logOut.
                    LoginPreferences.getActiveInstance(context).logOut();
                } else {
                    // Server-side rejections, such as a wrong current password reported by the
                    // API, appear in an alert rather than a toast.
                    CommonMethod.showAlert(response.message, context);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressD.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }) {

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();

                // The stored id and access token identify the driver, alongside the three password
                // values.
                params.put("id", LoginPreferences.getActiveInstance(context).getId());
                params.put("old_password", m_old_password);
                params.put("new_password", m_new_password);
                params.put("confirm_password", m_confirm_password);
                params.put("access_token", LoginPreferences.getActiveInstance(ResetPassword.this).getAccessToken());
                return params;
            }
        };
        VolleySingleton.getInstance(ResetPassword.this).addToRequestQueue(stringRequest);
    }
}
