/*
 * Lets the driver rate the rider after a trip. On create it fetches booking details for the
 * booking id saved in LoginPreferences. It then shows the first payment amount, the stored
 * distance and the rider's image taken from the notification data held in AppData. The rating bar
 * is kept at one star or more, and Done posts the rating and comment. A successful review, like
 * the back key, clears trip state, opens MainActivity and closes every activity in the task. The
 * field initializers read AppData when the instance is constructed, so notification data must be
 * set before this screen starts.
 */
package com.wm.taxidriver.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.wm.taxidriver.MainActivity;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.response.BookingDetailResponse;
import com.wm.taxidriver.response.CommonResponse;
import com.wm.taxidriver.response.EndTripResponse;
import com.wm.taxidriver.response.NotificationResponse;

import java.util.HashMap;
import java.util.Map;

public class RatingActivity extends AppCompatActivity {
    RatingActivity context;
    ImageView image;
    TextView fare, distance, tvFare;
    RatingBar rating;
    EditText comment;
    String TAG = "RatingActivity";
    /**
     * Captured once at construction, before onCreate; it supplies the rider image and the receiver
     * and booking ids of the review.
     */
    NotificationResponse.Result notificationData = AppData.getInstance().getNotificationData();
    EndTripResponse.Result endtripResult = AppData.getInstance().getEndTripResponse();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rating);
        context = RatingActivity.this;
        setHeader(getString(R.string.rating));
        comment = findViewById(R.id.comment);
        rating = findViewById(R.id.rating);
        fare = findViewById(R.id.fare);
        distance = findViewById(R.id.distance);
        image = findViewById(R.id.image);
        tvFare = findViewById(R.id.tvFare);

        getBookingData();

        // Any value dragged below one star is pushed back to 1.0, e.g. a drag to 0 ends at 1.0.
        rating.setOnRatingBarChangeListener((ratingBar, v, b) -> {
            if (v < 1.0f) {
                rating.setRating(1.0f);
            }
        });

        findViewById(R.id.done).setOnClickListener(view -> {
            // Repeats the one-star minimum before sending; a lower value only shows an alert.
            if (rating.getRating() < 1.0f) {
                CommonMethod.showAlert((getString(R.string.rating_validation)), context);
            } else {
                setRating();
            }
        });
    }


    /**
     * Shows the distance fare only when the time fare is strictly lower, e.g. (8.0, 12.5) sets "€
     * 12.5"; equal or higher values leave the text unchanged.
     */
    private void setAmount(double fare_time, double fare_distance) {
        if (Double.compare(fare_time, fare_distance) < 0) {
            fare.setText(String.format("€ %s", String.valueOf(fare_distance)));
            Log.e("Status :", "fare_time is Less than fare_distance");
        }
    }


    public void setHeader(String title) {
        ((TextView) findViewById(R.id.title)).setText(title);
        // The back arrow is hidden, so the system back key and Done are the only ways out.
        findViewById(R.id.back).setVisibility(View.GONE);
    }


    @Override
    public void onBackPressed() {
        // Clears the FROM marker and resets the stored kilometres to 0 so the next trip counts
        // from zero. finishAffinity then closes this and every activity below it in the task
        // before MainActivity is shown.
        AppData.getInstance().setFROM("");
        LoginPreferences.getActiveInstance(this).setCurrentKm(0);
        startActivity(new Intent(context, MainActivity.class));
        finishAffinity();
        super.onBackPressed();
    }


    @SuppressLint("DefaultLocale")
    private void getBookingData() {
        ProgressD progressD = ProgressD.show(context, getString(R.string.connecting), true);
        String url = "https://www.ridebooking.example/api/api_booking_details";
        StringRequest request = new StringRequest(Request.Method.POST, url, s -> {
            progressD.dismiss();
            Log.e("Response---", s);
            BookingDetailResponse detailResponse = new Gson().fromJson(s, BookingDetailResponse.class);

            if (!detailResponse.error) {
                if (detailResponse.result != null) {
                    tvFare.setVisibility(View.VISIBLE);
                    fare.setVisibility(View.VISIBLE);
                    // Only the first payment's amount is shown; with no payments the fare view is
                    // made visible but keeps its layout text.
                    if (detailResponse.result.payments.size() != 0)
                        fare.setText(" € "+detailResponse.result.payments.get(0).amount);

                    // The stored kilometre count is rounded to two decimals and suffixed with the
                    // km string, e.g. 7.456 shows as 7.46 followed by that suffix.
                    String finalDistance = String.valueOf(CommonMethod.roundTwoDecimals(Double.parseDouble(String.valueOf(LoginPreferences.getActiveInstance(context).getCurrentKm()))));
                    distance.setText(finalDistance.concat(getString(R.string.km)));
                    // A path without "https:" is treated as relative and prefixed with the site
                    // base; a full URL is used as is.
                    String img = notificationData.users.userImage.trim();
                    CommonMethod.loadImageResized((!img.contains("https:")) ? ("https://www.ridebooking.example/" + notificationData.users.userImage.trim()) : img, image);
                }
            } else {
                Toast.makeText(context, "Something Went Wrong...", Toast.LENGTH_SHORT).show();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                progressD.dismiss();
                Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Driver id, booking id and token all come from LoginPreferences, not from the
                // notification data.
                params.put("user_id", LoginPreferences.getActiveInstance(context).getId());
                params.put("booking_id", LoginPreferences.getActiveInstance(context).getBookingId());
                params.put("access_token", LoginPreferences.getActiveInstance(context).getAccessToken());
                return params;
            }
        };
        VolleySingleton.getInstance(RatingActivity.this).addToRequestQueue(request);
    }


    // set Rating
    private void setRating() {
        ProgressD progressD = ProgressD.show(context, getString(R.string.connecting), true);
        String url = "https://www.ridebooking.example/api/api_send_review";
        StringRequest request = new StringRequest(Request.Method.POST, url, s -> {
            progressD.dismiss();
            Log.e("Response---", s);
            CommonResponse commonResponse = new Gson().fromJson(s, CommonResponse.class);
            // On success the cached distance and time are cleared, the message is shown, and
            // onBackPressed performs the same reset and return to MainActivity.
            if (!commonResponse.error) {
                AppData.getInstance().setDistance(null);
                AppData.getInstance().setTime(null);
                CommonMethod.showMessage(context, commonResponse.message);
                onBackPressed();
            } else
                Toast.makeText(context, commonResponse.message, Toast.LENGTH_SHORT).show();
        }, error -> {
            progressD.dismiss();
            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Role is fixed at "2". The sender is the stored driver id, while the receiver and
                // booking come from notificationData rather than the booking id used for the
                // details request.
                params.put("role", "2");
                params.put("sender_id", LoginPreferences.getActiveInstance(context).getId());
                params.put("receiver_id", String.valueOf(notificationData.users.id));
                // Sent as the float text, e.g. four stars becomes "4.0".
                params.put("rating", String.valueOf(rating.getRating()));
                params.put("review_message", comment.getText().toString().trim());
                params.put("booking_id", String.valueOf(notificationData.id));
                return params;
            }
        };
        VolleySingleton.getInstance(context).addToRequestQueue(request);
    }


}
