/*
 * Covers MainActivity's drawer, start-up routing, back handling and logout, using real activities
 * built by Robolectric over the stub backend. The drawer header is filled from LoginPreferences,
 * and each drawer item starts ContainerActivity with a Type extra. Start-up opens the trip screen
 * or home depending on the stored booking type. Back first closes an open drawer and only then
 * asks before leaving. Logout clears the stored profile and returns to LoginActivity, after which
 * the server refuses the old token.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.ContainerActivity;
import com.wm.taxidriver.activities.LoginActivity;
import com.wm.taxidriver.fragments.HomeFragment;
import com.wm.taxidriver.fragments.UserLocationFragment;
import com.wm.taxidriver.services.MyFirebaseMessagingService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** MainActivity: home and drawer, signing out, and back handling. */
public class MainActivityTest extends AppTest {

    /**
     * Returns whatever fragment sits in the container view, or null if none has been added;
     * LocationTest and PushTest use it too.
     */
    static Fragment shown(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * The drawer's menu; tests trigger its items with performIdentifierAction instead of tapping
     * item views.
     */
    private static Menu menu(MainActivity a) {
        return ((NavigationView) a.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void drawerHeaderAndItems() {
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        // As ConfirmProfile keeps them.
        p.setRating("4.5");
        p.setStatus("1");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View header = ((NavigationView) a.findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("João Silva", ((TextView) header.findViewById(R.id.name)).getText().toString());
        // The stored 4.5 is shown as 4, so the bar does not keep the half star.
        assertEquals(4f, ((RatingBar) header.findViewById(R.id.rating)).getRating(), 0);
        assertEquals("Status: Approved", ((TextView) header.findViewById(R.id.tv_status)).getText().toString());
        assertTrue(shown(a) instanceof HomeFragment);

        // ids and types are parallel arrays: item i must start an activity whose Type extra is
        // types[i].
        int[] ids = {R.id.nav_history, R.id.nav_settings, R.id.nav_help, R.id.nav_terms_condition};
        String[] types = {"History", "Settings", "Support", "Terms & Conditions"};
        // Clearing first makes getNextStartedActivity return the intent from the menu action, not
        // one queued at start-up.
        shadowOf(app).clearNextStartedActivities();
        for (int i = 0; i < ids.length; i++) {
            menu(a).performIdentifierAction(ids[i], 0);
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(types[i], started.getStringExtra("Type"));
            // ContainerActivity knows each type.
            ContainerActivity c = Robolectric.buildActivity(ContainerActivity.class, started).setup().get();
            assertNotNull(c.getSupportFragmentManager().findFragmentById(R.id.container));
        }

        // No rating and no approval yet: five stars, unapproved.
        p.setRating("0");
        p.setStatus("0");
        // A new MainActivity is built so the header is read again from the values changed above.
        header = ((NavigationView) Robolectric.buildActivity(MainActivity.class).setup().get()
                .findViewById(R.id.nav_view)).getHeaderView(0);
        // A rating of "0" is displayed as five stars, not as an empty bar.
        assertEquals(5f, ((RatingBar) header.findViewById(R.id.rating)).getRating(), 0);
        assertEquals("Status: Un Approved", ((TextView) header.findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void bookingInProgressReopensTrip() {
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        p.setType("START_TRIP");
        p.setBookingId("103");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // shown(a) is awaited because the switch to the trip screen happens after setup() returns.
        await(() -> shown(a) instanceof UserLocationFragment);
        assertEquals("Sofia Almeida", ((TextView) shown(a).getView().findViewById(R.id.name)).getText().toString());
        // No back stack entry is added, so back does not return to home from the trip screen.
        assertEquals(0, a.getSupportFragmentManager().getBackStackEntryCount());

        // Any other stored type loads the booking, then opens home.
        p.setType("BOOKING_FINISH");
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> shown(b) instanceof HomeFragment);
    }

    @Test
    public void backClosesDrawerThenAsksToLeave() {
        signedIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        menu(a).performIdentifierAction(R.id.nav_home, 0);
        shadowOf(Looper.getMainLooper()).idle();
        DrawerLayout drawer = a.findViewById(R.id.drawer_layout);
        a.findViewById(R.id.nav_button).performClick();
        // settle ends the drawer's slide so isDrawerOpen reports the final state.
        settle(drawer);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        a.onBackPressed();
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        // The first back only closes the drawer and shows no exit dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Home is the only screen: back asks before leaving; Yes leaves.
        a.onBackPressed();
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Exit the application?", shadowOf(exit).getTitle().toString());
        // The positive button is the Yes answer; idling lets its handler run before isFinishing is
        // checked.
        exit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void logoutEndsTheSession() {
        // Firebase hands over the push token first, as at a fresh start: the preferences then
        // hold the application context.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token-1");
        signedIn();
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        String token = p.getAccessToken();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clears the activities queued at start-up, so the next one read is the LoginActivity that
        // logout starts.
        shadowOf(app).clearNextStartedActivities();
        menu(a).performIdentifierAction(R.id.nav_logout, 0);
        // The confirmation is an AndroidX AlertDialog, which ShadowAlertDialog does not track, so
        // it is fetched as the latest Dialog and cast.
        Dialog ask = ShadowDialog.getLatestDialog();
        ((androidx.appcompat.app.AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> !p.getIsLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // After logout, each profile field reads back as an empty string, not null.
        assertEquals("", p.getId());
        assertEquals("", p.getUser_email());
        assertEquals("", p.getFullname());

        // The old session's id and token, sent again, are refused.
        p.setId("1");
        p.setAccessToken(token);
        MainActivity b = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The online switch makes an authenticated request, so toggling it sends the old id and
        // token again.
        HomeFragmentTest.toggle(b.findViewById(R.id.online_switch));
        await(() -> "Your session has expired, please sign in again".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Ends the drawer's slide: Robolectric draws no frames, which would call computeScroll. */
    private static void settle(DrawerLayout d) {
        // Advancing one second lets the slide's timing run out; computeScroll then finishes the
        // scroller, and idle runs the callbacks that follow.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        d.computeScroll();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
