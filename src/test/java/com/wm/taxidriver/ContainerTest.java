/*
 * Opens ContainerActivity with a screen name in its "Type" extra and checks each hosted screen
 * against the test server. The history test checks trip rows, the help mail and an expired
 * session. The settings tests check the password change and the language switch. Further tests
 * cover the feedback and bug-report forms, a send answer that arrives after its form is gone, and
 * the terms text. Tests that need the server sign in first. Several flows end by finishing
 * MainActivity and starting it again, which is checked through the activity started next.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.NoConnectionError;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.ContainerActivity;
import com.wm.taxidriver.activities.LoginActivity;
import com.wm.taxidriver.activities.ResetPassword;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

/** The screens ContainerActivity hosts (history, settings, help, terms). */
public class ContainerTest extends AppTest {

    private ContainerActivity open(Intent intent) {
        return Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
    }

    private ContainerActivity open(String type) {
        // The "Type" string also becomes the screen's title, as the history and terms tests check.
        return open(new Intent(app, ContainerActivity.class).putExtra("Type", type));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    // The history row of the trip to that destination.
    private static View row(RecyclerView list, String destination) {
        // Only rows laid out as children are searched, so a row scrolled off screen is not found
        // and null comes back; hence the tall-screen qualifier on tripHistory.
        for (int i = 0; i < list.getChildCount(); i++)
            if (text(list.getChildAt(i), R.id.address).equals(destination)) return list.getChildAt(i);
        return null;
    }

    @Test
    @Config(qualifiers = "h1000dp") // room for every row
    public void tripHistory() {
        signedIn();
        ContainerActivity history = open("History");
        assertEquals("History", text(history.getWindow().getDecorView(), R.id.title));
        RecyclerView list = history.findViewById(R.id.recycler_view);
        // Waiting on the cancelled row means the history answer has arrived and its rows are
        // bound.
        await(() -> row(list, "Parque das Nações, Lisboa") != null);
        View done = row(list, "Mosteiro dos Jerónimos, Lisboa"), cancelled = row(list, "Parque das Nações, Lisboa");
        // A finished trip shows Success and its payment with the euro sign; the cancelled trip
        // shows Cancelled and hides the amount.
        assertEquals("Success", text(done, R.id.status));
        assertEquals("€9.54", text(done, R.id.amount));
        // Taxi name and number are joined with one space; date and time read as day, month
        // abbreviation and year, a comma, then hour and minute.
        assertEquals("Toyota Prius AA-12-BB", text(done, R.id.vichle_name));
        assertEquals("10 Jun 2024,18:05", text(done, R.id.time));
        assertEquals("Sofia", text(done, R.id.name));
        assertEquals("Cancelled", text(cancelled, R.id.status));
        assertEquals(View.GONE, cancelled.findViewById(R.id.amount_layout).getVisibility());

        // Need help opens a chooser that wraps an ACTION_SEND mail whose text ends with the trip's
        // booking id, 103 here.
        done.findViewById(R.id.btn_need_help).performClick();
        Intent chooser = shadowOf(history).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("BookingId: 103"));

        // With an access token the server rejects, opening history again reports an expired
        // session as a toast.
        LoginPreferences.getActiveInstance(app).setAccessToken("expired");
        open("History");
        await(() -> "Your session has expired, please sign in again".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static void submit(ResetPassword reset, EditText[] fields, String... values) {
        for (int f = 0; f < 3; f++) {
            fields[f].setText(values[f]);
            // Errors left from the previous attempt are cleared, so each assertion sees only what
            // the latest click set.
            fields[f].setError(null);
        }
        reset.findViewById(R.id.reset_password).performClick();
    }

    @Test
    public void changePassword() {
        // Driver 2 is kept for this test: it changes the password.
        signIn("maria.costa@ridehub.example", "maria2024");
        LoginPreferences p = LoginPreferences.getActiveInstance(app);
        p.setIsLoggedIn(true);
        // MainActivity is started so the test can check at the end that a successful change
        // finishes it.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContainerActivity settings = open("Settings");
        settings.findViewById(R.id.change_password).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ResetPassword.class.getName(), next.getComponent().getClassName());
        ResetPassword reset = Robolectric.buildActivity(ResetPassword.class, next).setup().get();
        EditText[] fields = {reset.findViewById(R.id.old_password), reset.findViewById(R.id.new_password), reset.findViewById(R.id.confirm_password)};

        // Each form rule, in order, marks its field and stops the request (no progress dialog).
        String[][] wrong = {{"", "maria2025", "maria2025"}, {"maria2024", " ", "maria2025"},
                {"maria2024", "maria2025", ""}, {"maria2024", "maria2025", "maria2026"}};
        // field[i] is the index of the input that case i marks and error[i] its message: old, new,
        // confirm, then confirm again for the mismatch.
        int[] field = {0, 1, 2, 2};
        int[] error = {R.string.enter_current_password, R.string.enter_new_password, R.string.please_confirm_password, R.string.password_not_match};
        // Cleared so the empty-list check below sees only dialogs from the four invalid submits.
        ShadowDialog.reset();
        for (int i = 0; i < wrong.length; i++) {
            // A new password of one space is rejected as empty, like an empty old or confirm
            // field.
            submit(reset, fields, wrong[i]);
            assertEquals(reset.getString(error[i]), String.valueOf(fields[field[i]].getError()));
        }
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());

        // A wrong old password passes the form checks and reaches the server, whose error is shown
        // in an alert dialog.
        submit(reset, fields, "maria2023", "maria2025", "maria2025");
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("The old password is wrong", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The right old password changes it: the driver is signed out, told by toast and sent to
        // LoginActivity, and MainActivity is finished.
        submit(reset, fields, "maria2024", "maria2025", "maria2025");
        await(() -> !p.getIsLoggedIn());
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void language() {
        ContainerActivity settings = open("Settings");
        settings.findViewById(R.id.language).performClick();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Item 1 of the language list is Portuguese, stored as locale code pt.
        items.performItemClick(null, 1, 1);
        assertEquals("pt", LoginPreferences.getActiveInstance(app).getLocaleCode());
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The new-task and clear-task flags make the restarted MainActivity the only screen, so
        // nothing built in the old language stays behind it.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // A string read from the restarted activity comes from the Portuguese resources.
        assertEquals("Cancelada", main.getString(R.string.cancelled));
    }

    @Test
    public void helpFeedbackAndBugReport() {
        signedIn();
        // A running MainActivity is needed so a successful send below has one to finish.
        Robolectric.buildActivity(MainActivity.class).setup();
        ContainerActivity help = open("Support");
        int[] entries = {R.id.sendFeedback, R.id.reportBug};
        String[] types = {"Feedback", "Report Bug"};
        for (int i = 0; i < 2; i++) {
            help.findViewById(entries[i]).performClick();
            // Turned, as a phone is, before the message is typed.
            ContainerActivity form = Robolectric.buildActivity(ContainerActivity.class, shadowOf(help).getNextStartedActivity()).setup().recreate().get();
            // After the recreate, the title still matches the entry tapped: Feedback, then Report
            // Bug.
            assertEquals(types[i], text(form.getWindow().getDecorView(), R.id.title));
            EditText message = form.findViewById(R.id.message);
            // An empty message is stopped by the form with the required-field error.
            form.findViewById(R.id.submit).performClick();
            assertEquals(form.getString(R.string.field_required), String.valueOf(message.getError()));

            // Read before the send, because a successful send finishes this MainActivity and the
            // restart makes a new one.
            MainActivity main = MainActivity.activity;
            message.setText("The map is slow to load");
            form.findViewById(R.id.submit).performClick();
            await(() -> "Thank you, your message was sent".equals(ShadowToast.getTextOfLatestToast()));
            assertTrue(main.isFinishing());
            Intent restart = shadowOf(form).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
            // The restarted MainActivity is started so the next round again has one to finish.
            Robolectric.buildActivity(MainActivity.class, restart).setup();
            // Reset so the next round's wait needs a new toast and does not match this one.
            ShadowToast.reset();
        }
    }

    @Test
    public void feedbackAnswerAfterLeavingTheScreen() throws Exception {
        CountDownLatch left = new CountDownLatch(1);
        // The request blocks on the latch in Volley's network thread until the form is destroyed,
        // then fails, so the error answer arrives after the screen is gone.
        network(request -> {
            try {
                left.await();
            } catch (InterruptedException ignored) {
            }
            throw new NoConnectionError();
        });
        ActivityController<ContainerActivity> form = Robolectric.buildActivity(ContainerActivity.class,
                new Intent(app, ContainerActivity.class).putExtra("Type", "Feedback")).setup();
        ((EditText) form.get().findViewById(R.id.message)).setText("The map is slow to load");
        form.get().findViewById(R.id.submit).performClick();
        // The progress dialog shown while the message is sent.
        Dialog sending = ShadowDialog.getLatestDialog();
        form.pause().stop().destroy();
        left.countDown();
        // The late error answer must still close that dialog without the main looper throwing.
        await(() -> !sending.isShowing());
    }

    @Test
    public void termsAndConditions() {
        ContainerActivity terms = open("Terms & Conditions");
        assertEquals("Terms & Conditions", text(terms.getWindow().getDecorView(), R.id.title));
        TextView text = terms.findViewById(R.id.terms);
        assertEquals(terms.getString(R.string.terms_text), text.getText().toString());
        // The terms text sits directly inside a ScrollView, so long text can scroll.
        assertTrue(text.getParent() instanceof ScrollView);
    }
}
