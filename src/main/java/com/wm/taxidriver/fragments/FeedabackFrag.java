/*
 * Shows a feedback form whose text is posted with Volley, after checking that the device is online
 * and the message is not empty. The request sends the stored user id and access token with the
 * message, and a progress dialog is shown until either response listener runs. A reply is read as
 * JSON with "error" and "message"; on success the current main screen is finished and a new one
 * started, otherwise the message is only shown.
 */
package com.wm.taxidriver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.taxidriver.MainActivity;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends the typed message as a POST to the URL passed to the constructor, which keeps it in the
 * arguments so that a re-created fragment has it too.
 */
public class FeedabackFrag extends Fragment {
    private View view;
    private EditText message;
    private String url;
    ProgressD progressD;

    /**
     * Needed so the framework can re-create the fragment; the URL then comes back from the saved
     * arguments.
     */
    public FeedabackFrag() {
    }

    public FeedabackFrag(String url) {
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments() throws if the fragment was built without arguments.
        url = requireArguments().getString("url");
        view=inflater.inflate(R.layout._feedaback,container,false);
        message=view.findViewById(R.id.message);
        Button submit = view.findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Order is network check, then form check, then the request; an offline tap only
                // shows a toast.
                if(CommonMethod.isOnline(Objects.requireNonNull(getActivity())))
                {
                    if(validation())
                    {
                        callHelpApi();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
        return view;
    }

    private void callHelpApi() {
        // Kept in a field so both listeners can dismiss the same dialog.
        progressD = ProgressD.show(getActivity(), getString(R.string.connecting), true);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        progressD.dismiss();
                        Log.e("Response---", response);
                        // Left before the answer came: no screen to show it on.
                        if (getActivity() == null) return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // getBoolean and getString throw if a key is missing; the catch below
                            // only prints, and the dialog is already gone.
                            boolean error = jsonObject.getBoolean("error");
                            String msg = jsonObject.getString("message");
                            if (error == false) {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                                // Finishes the activity held in MainActivity's static field, then
                                // starts a fresh MainActivity from this fragment's activity.
                                MainActivity.activity.finish();
                                getActivity().startActivity(new Intent(getActivity(), MainActivity.class));

                            } else {
                                Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressD.dismiss();
                if (getActivity() == null) return;
                Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("user_id", LoginPreferences.getActiveInstance(getActivity()).getId());
                params.put("message", message.getText().toString());
                params.put("app_type", "2");
                params.put("access_token", LoginPreferences.getActiveInstance(getActivity()).getAccessToken());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest);
    }

    private boolean validation() {
        boolean valid = true;
        // Only an empty string fails; whitespace-only text passes. On failure the field gets focus
        // and an error mark.
        if( message.getText().toString().isEmpty())
        {
            valid = false;
            message.requestFocus();
            message.setError(getString(R.string.field_required));
        }
        return valid;
    }
}
