/*
 * Follows the country and phone flow that starts from ConfirmProfile. CountryScreen edits the
 * phone and opens CountryList, whose search narrows the server's countries and whose tapped row
 * returns the country's code, flag, id and name. CountryScreen then sends the country and phone
 * back to a new ConfirmProfile. Other tests check a search when the list never loaded, that a new
 * phone keeps the driver's country on the server, and the phone length rule. One test saves to the
 * server, then posts the old profile back directly so later sign-ins still use the usual phone.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.wm.taxidriver.activities.ConfirmProfile;
import com.wm.taxidriver.activities.CountryList;
import com.wm.taxidriver.activities.CountryScreen;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class CountryTest extends AppTest {

    @Test
    public void chosenCountryAndPhoneGoBackToConfirmProfile() {
        // ConfirmProfile is built from the intent that sign-in starts, so it carries the signed-in
        // driver's profile.
        Intent toProfile = shadowOf(signIn("912345678", "driver123")).getNextStartedActivity();
        ConfirmProfile profile = Robolectric.buildActivity(ConfirmProfile.class, toProfile).setup().get();
        profile.findViewById(R.id.tvFlag).performClick();
        Intent toScreen = shadowOf(profile).getNextStartedActivity();
        assertEquals(CountryScreen.class.getName(), toScreen.getComponent().getClassName());
        CountryScreen screen = Robolectric.buildActivity(CountryScreen.class, toScreen).setup().get();
        EditText phone = screen.findViewById(R.id.etPhone);
        // CountryScreen opens with the profile's phone already filled in.
        assertEquals("912345678", phone.getText().toString());

        screen.findViewById(R.id.tvFlag).performClick();
        ShadowActivity shadow = shadowOf(screen);
        // The flag starts CountryList for a result with request code 44; the same start is then
        // read as a plain started intent to build the list from.
        assertEquals(44, shadow.getNextStartedActivityForResult().requestCode);
        Intent toList = shadow.getNextStartedActivity();
        CountryList list = Robolectric.buildActivity(CountryList.class, toList).setup().get();
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // The adapter is set only once the country list arrives from the server.
        await(() -> rows.getAdapter() != null);
        // The test server lists five countries; searching "spa" leaves one match, Spain.
        assertEquals(5, rows.getAdapter().getItemCount());
        SearchView search = (SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView();
        search.setQuery("spa", false);
        assertEquals(1, rows.getAdapter().getItemCount());
        // The RecyclerView needs a measure and layout before it creates view holders; without them
        // findViewHolderForAdapterPosition finds none.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 800);
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertTrue(list.isFinishing());
        // The tapped row finishes the list with RESULT_OK and returns code, flag path, id and name
        // as string extras.
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        Intent chosen = shadowOf(list).getResultIntent();
        assertEquals("+34", chosen.getStringExtra("CountryCode"));
        assertEquals("flags/es.png", chosen.getStringExtra("CountryFlag"));
        assertEquals("2", chosen.getStringExtra("CountryId"));
        assertEquals("Spain", chosen.getStringExtra("CountryName"));

        // Delivering that result to the screen shows the chosen code on the flag label.
        shadow.receiveResult(toList, Activity.RESULT_OK, chosen);
        assertEquals("+34", ((TextView) screen.findViewById(R.id.tvFlag)).getText().toString());
        phone.setText("612345678");
        screen.findViewById(R.id.save).performClick();
        // Save finishes the screen and starts ConfirmProfile with the code, id, new phone and
        // flag; the flag's relative path now carries a base prefix.
        assertTrue(screen.isFinishing());
        Intent back = shadow.getNextStartedActivity();
        assertEquals(ConfirmProfile.class.getName(), back.getComponent().getClassName());
        assertEquals("+34", back.getStringExtra("CountryCode"));
        assertEquals("2", back.getStringExtra("CountryId"));
        assertEquals("612345678", back.getStringExtra("mobile"));
        assertEquals("https://www.taxiapp.example/flags/es.png", back.getStringExtra("CountryFlag"));

        // A new ConfirmProfile takes the code and phone from those extras.
        profile = Robolectric.buildActivity(ConfirmProfile.class, back).setup().get();
        assertEquals("+34", ((TextView) profile.findViewById(R.id.tvFlag)).getText().toString());
        assertEquals("612345678", ((EditText) profile.findViewById(R.id.etPhone)).getText().toString());

        // A later visit that keeps that country sends it again.
        CountryScreen again = Robolectric.buildActivity(CountryScreen.class).setup().get();
        ((EditText) again.findViewById(R.id.etPhone)).setText("612345678");
        // A CountryScreen opened without extras still sends the country chosen before, so the
        // choice lasts across visits.
        again.findViewById(R.id.save).performClick();
        back = shadowOf(again).getNextStartedActivity();
        assertEquals("+34", back.getStringExtra("CountryCode"));
        assertEquals("https://www.taxiapp.example/flags/es.png", back.getStringExtra("CountryFlag"));
    }

    @Test
    public void searchWhenTheListFailedToCome() throws Exception {
        network(request -> {
            throw new NoConnectionError();
        });
        CountryList list = Robolectric.buildActivity(CountryList.class).setup().get();
        await(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
        ((SearchView) ((Toolbar) list.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).getActionView()).setQuery("spa", false);
        // Searching after the load failed leaves the adapter unset; there is no list to filter.
        assertNull(((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter());
    }

    @Test
    public void newPhoneWithoutPickingACountryKeepsTheDriversCountry() throws Exception {
        ConfirmProfile profile = Robolectric.buildActivity(ConfirmProfile.class, shadowOf(signIn("912345678", "driver123")).getNextStartedActivity()).setup().get();
        profile.findViewById(R.id.tvFlag).performClick();
        CountryScreen screen = Robolectric.buildActivity(CountryScreen.class, shadowOf(profile).getNextStartedActivity()).setup().get();
        ((EditText) screen.findViewById(R.id.etPhone)).setText("912000111");
        // The phone changes without a country being picked, and saving the profile sends it to the
        // server.
        screen.findViewById(R.id.save).performClick();
        ConfirmProfile back = Robolectric.buildActivity(ConfirmProfile.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        back.findViewById(R.id.save).performClick();
        await(back::isFinishing);

        // Signing in with the new phone reads back what the server stored: the country id stays 1,
        // the driver's own.
        JsonObject saved = JsonParser.parseString(post("api_login_driver", "username=912000111&password=driver123"))
                .getAsJsonObject().getAsJsonObject("result");
        assertEquals("1", saved.get("country_id").getAsString());
        // The phone back as it was, for the other tests.
        post("api_update_driver_profile", "driver_id=1&first_name=Jo%C3%A3o&last_name=Silva&email=joao.silva%40ridehub.example"
                + "&mobile=912345678&country_id=1&access_token=" + saved.get("auth_token").getAsString());
    }

    @Test
    public void phoneOfSevenToTwelveCharactersOnly() {
        CountryScreen screen = Robolectric.buildActivity(CountryScreen.class).setup().get();
        EditText phone = screen.findViewById(R.id.etPhone);
        // Six and thirteen characters sit just outside the allowed seven to twelve.
        for (String wrong : new String[]{"123456", "1234567890123"}) {
            phone.setText(wrong);
            screen.findViewById(R.id.save).performClick();
            assertEquals("Invalid Phone Number.", phone.getError().toString());
        }
        // No ConfirmProfile is started while the phone is invalid.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }
}
