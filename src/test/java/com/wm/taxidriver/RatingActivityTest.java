/*
 * Checks the rating screen shown after a trip. It is primed the way the trip screen leaves the
 * app: the booking details are in AppData, and the booking id and trip distance are in
 * LoginPreferences. The fare comes from the server and appears once loaded, and the distance comes
 * from the stored kilometres. Submitting requires a star rating; the review is then sent and the
 * app returns to MainActivity.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.RatingActivity;
import com.wm.taxidriver.response.BookingDetailResponse;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Rating the rider of finished booking 103. */
public class RatingActivityTest extends AppTest {

    @Test
    public void fareKmAndReview() throws Exception {
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        // As the trip screen leaves it after End trip.
        String booking = post("api_booking_details", "user_id=1&booking_id=103&access_token=" + p.getAccessToken());
        // The backend's JSON is parsed into BookingDetailResponse, so AppData holds the booking's
        // result just as it would at the end of the trip.
        AppData.getInstance().setNotificationData(new Gson().fromJson(booking, BookingDetailResponse.class).result);
        p.setBookingId("103");
        // The float 7.4 is shown back with one decimal and a km suffix.
        p.setCurrentKm(7.4f);

        RatingActivity rating = Robolectric.buildActivity(RatingActivity.class).setup().get();
        TextView fare = rating.findViewById(R.id.fare);
        // The fare view stays hidden until the server's fare arrives, so its visibility is the
        // signal to wait for.
        await(() -> fare.getVisibility() == View.VISIBLE);
        // trim() drops the padding around the fare text; only the currency sign, a space and the
        // amount are compared.
        assertEquals("€ 9.54", fare.getText().toString().trim());
        assertEquals("7.4 km", ((TextView) rating.findViewById(R.id.distance)).getText().toString());

        rating.findViewById(R.id.done).performClick();
        // Pressing Done with no stars set shows the validation dialog instead of submitting.
        assertEquals(rating.getString(R.string.rating_validation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        ((RatingBar) rating.findViewById(R.id.rating)).setRating(4);
        ((EditText) rating.findViewById(R.id.comment)).setText("Pleasant rider");
        rating.findViewById(R.id.done).performClick();
        await(() -> "Thank you for your review".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(MainActivity.class.getName(), shadowOf(rating).getNextStartedActivity().getComponent().getClassName());
        // After the review is submitted, the stored trip distance is reset to 0.
        assertEquals(0f, p.getCurrentKm(), 0);
    }
}
