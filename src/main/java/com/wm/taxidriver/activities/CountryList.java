/*
 * Shows a searchable list of countries fetched from the server and hands the tapped one back to
 * the caller as an activity result. Each resume checks connectivity and calls getCountrylistApi.
 * Its Volley success handler parses the JSON into countryModelArrayList, and setupAdapter then
 * builds a CountriesAdapter over that same list. The adapter reports taps through GetClickedItem,
 * which packs code, flag, id and name into the result intent and finishes. The search view in the
 * options menu passes each query to the adapter's filter once an adapter exists.
 */
package com.wm.taxidriver.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.adapters.CountriesAdapter;
import com.wm.taxidriver.interfaces.GetMyItem;
import com.wm.taxidriver.response.CountryModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements GetMyItem so the adapter, which is given this activity, can call GetClickedItem with
 * the tapped position.
 */
public class CountryList extends AppCompatActivity implements GetMyItem {

    String TAG = getClass().getSimpleName();
    Context context;
    ProgressD progressD;
    RecyclerView recycler_view;
    /**
     * Shared state: the response handler clears and refills it, the adapter is built over this
     * same list, and GetClickedItem reads from it by position.
     */
    ArrayList<CountryModel> countryModelArrayList = new ArrayList<>();
    CountriesAdapter adapter;
    Toolbar toolbar;
    AppCompatTextView mTitle;
    String spId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout._country_list);

        context = this;
        recycler_view = findViewById(R.id.recycler_view);

        // setHeader looks up the toolbar itself, so it has to run after setContentView.
        setHeader("Select a country");
    }

    public void setHeader(String header) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTitle = toolbar.findViewById(R.id.title);
        mTitle.setText(header);
        AppCompatImageView back = toolbar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onResume() {
        // The list is requested on every resume, not only on creation, so returning to this screen
        // fetches again and rebuilds the adapter. Without a connection only a toast is shown and
        // any earlier list stays on screen.
        super.onResume();
        if (CommonMethod.isNetworkAvailable(CountryList.this)) {
            getCountrylistApi();
        } else {
            Toast.makeText(CountryList.this, "Check the internet connection.", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void GetClickedItem(int position) {

        // An empty list ignores taps. Otherwise position is used directly as an index into
        // countryModelArrayList.
        if (countryModelArrayList.size() > 0) {
            CountryModel country = countryModelArrayList.get(position);
            Log.e(TAG, "GetClickedItem position : " + position);
            Log.e(TAG, "getName " + country.getName());

            // A leading plus is added to the code, so a country_code of "44" comes back as "+44".
            // The flag is the raw flag_image value, which CountryScreen prefixes with its base
            // URL.
            Intent intent = new Intent();
            intent.putExtra("CountryCode", "+" + country.getCountry_code());
            intent.putExtra("CountryFlag", country.getFlag_image());
            intent.putExtra("CountryId", country.getId());
            intent.putExtra("CountryName", country.getName());
            // setResult must come before finish so the caller's onActivityResult gets RESULT_OK
            // with these extras. Leaving by the back button returns none of them.
            setResult(RESULT_OK, intent);
            finish();

        }
    }

    private void getCountrylistApi() {
        // The progress dialog is dismissed by both listeners. On success it is dismissed after the
        // try block, so a JSON parse failure still closes it. Parse exceptions are only printed,
        // not shown to the user.
        progressD = ProgressD.show(context, getString(R.string.connecting), true);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, "https://www.taxiapp.example/api/api_country",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.e(TAG, "getCountrylistApi response is : -- " + response);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Failure is reported inside the body. When "error" is true, "message"
                            // is shown as a toast and the list is left as it was. A missing
                            // "error" or "message" key throws JSONException and skips straight to
                            // dismissal.
                            boolean error = jsonObject.getBoolean("error");
                            String message = jsonObject.getString("message");
                            if (!error) {
                                try {
                                    // Fetch result Array
                                    JSONArray jsonArray = jsonObject.getJSONArray("result");

                                    // Fill list from array elements
                                    if (null != jsonArray) {
                                        // Clearing first keeps a later resume's fetch from
                                        // duplicating entries. If any element lacks one of these
                                        // keys, getString throws mid-loop, the list is left partly
                                        // filled, and setupAdapter is skipped by the inner catch.
                                        countryModelArrayList.clear();

                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = jsonArray.getJSONObject(i);
                                            CountryModel countryModel = new CountryModel();
                                            countryModel.setId(obj.getString("id"));
                                            countryModel.setName(obj.getString("name"));
                                            countryModel.setCountry_code(obj.getString("country_code"));
                                            countryModel.setFlag_image(obj.getString("flag_image"));
                                            countryModel.setStatus(obj.getString("status"));
                                            countryModel.setCreated_at(obj.getString("created_at"));
                                            countryModel.setUpdated_at(obj.getString("updated_at"));

                                            countryModelArrayList.add(countryModel);
                                        }
                                    }
                                    // A new adapter is built on each successful response instead
                                    // of updating an existing one.
                                    setupAdapter();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        progressD.dismiss();
                        Log.e(TAG, "getCountrylistApi Response---" + response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressD.dismiss();
                Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                Log.e(TAG, "id is : " + LoginPreferences.getActiveInstance(context).getId());

                return params;
            }
        };
        // The request runs asynchronously. Volley delivers the listeners on the main thread, so
        // they may touch views directly.
        VolleySingleton.getInstance(context).addToRequestQueue(stringRequest);
    }

    private void setupAdapter() {
        adapter = new CountriesAdapter(CountryList.this, countryModelArrayList, CountryList.this);
        LinearLayoutManager li = new LinearLayoutManager(getApplicationContext());
        // Vertical linear layout; notifyDataSetChanged right after setAdapter redraws with the
        // current list contents.
        li.setOrientation(RecyclerView.VERTICAL);
        recycler_view.setLayoutManager(li);
        recycler_view.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search, menu);
        // Visibility is decided once, when the menu is created. The search view below is still
        // configured when the item is hidden.
        if (CommonMethod.isNetworkAvailable(CountryList.this)) {
            menu.findItem(R.id.action_search).setVisible(true);
        } else {
            menu.findItem(R.id.action_search).setVisible(false);

        }

        // Getting the instance of SearchManager
        SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
            final androidx.appcompat.widget.SearchView searchView = (androidx.appcompat.widget.SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));

            // Configure the search info and add any event listeners...
            searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
            // Keeps the search field expanded instead of collapsed to an icon, and adds a submit
            // button.
            searchView.setIconifiedByDefault(false);
            searchView.setSubmitButtonEnabled(true);

            searchView.setOnQueryTextListener(new androidx.appcompat.widget.SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String newText) {
                    // Filtering happens on every keystroke, and submit repeats the same filter.
                    // Both handlers return true to mark the event as consumed. Until the list has
                    // come there is no adapter and nothing to filter.
                    if (adapter != null) adapter.filter(newText);
                    return true;
                }

                @Override
                public boolean onQueryTextSubmit(String query) {
                    if (adapter != null) adapter.filter(query);
                    Log.e(TAG, "on query submit: " + query);
                    return true;
                }
            });


        // Returning true makes the inflated menu show.
        return true;
    }

}
