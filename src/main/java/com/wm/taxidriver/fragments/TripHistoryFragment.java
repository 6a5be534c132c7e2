/*
 * Each time the view is created it posts the saved driver id and access token to the trip-history
 * endpoint while a spinner shows. On success the parsed result list goes to a new
 * TripHistoryAdapter in a vertical list. When error is set the server's message is toasted
 * instead, and a network failure shows a generic error toast.
 */
package com.wm.taxidriver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.adapters.TripHistoryAdapter;
import com.wm.taxidriver.response.TripHistoryResponse;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the driver's trips from the server and lists them with TripHistoryAdapter.
 */
public class TripHistoryFragment extends Fragment {
    /**
     * A field so that the response callback, which runs after onCreateView returns, can reach the
     * list.
     */
    private RecyclerView recycler_view;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trip_history, container, false);
        recycler_view = view.findViewById(R.id.recycler_view);
        // The request starts before the view is returned; recycler_view is already assigned by
        // then, so the callback finds it.
        callHistoryApi();
        return view;
    }

    private void callHistoryApi() {
        ProgressD progressD = ProgressD.show(getActivity(), getString(R.string.connecting), true);
        StringRequest request = new StringRequest(Request.Method.POST, "https://www.ridehub.example/api/api_trip_history", result -> {
            progressD.dismiss();
            TripHistoryResponse response = new Gson().fromJson(result, TripHistoryResponse.class);
            if (!response.error) {
                // The layout manager is set only on success, so after an error the list has none
                // and shows nothing.
                recycler_view.setLayoutManager(new LinearLayoutManager(getActivity()));
                recycler_view.setAdapter(new TripHistoryAdapter(response.result));
            } else {
                Toast.makeText(getActivity(), response.message, Toast.LENGTH_SHORT).show();
            }
        }, error -> {
            progressD.dismiss();
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Read from LoginPreferences when Volley builds the body, not when the request was
                // created.
                params.put("driver_id", LoginPreferences.getActiveInstance(getActivity()).getId());
                params.put("access_token", LoginPreferences.getActiveInstance(getActivity()).getAccessToken());
                return params;
            }
        };
        VolleySingleton.getInstance(getActivity()).addToRequestQueue(request);
    }
}
