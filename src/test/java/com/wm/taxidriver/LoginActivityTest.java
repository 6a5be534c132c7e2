/*
 * Tests sign-in and password recovery against the stub backend. Sign-in accepts a mobile number or
 * an email as the username, stores the returned profile in LoginPreferences and AppData, and moves
 * on to ConfirmProfile. Bad input is caught locally with field errors, while a wrong password
 * shows the server's message as a toast. ForgotPassword checks the email's form first and finishes
 * only when the server reports a known address.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.ConfirmProfile;
import com.wm.taxidriver.activities.ForgotPassword;
import com.wm.taxidriver.activities.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * Sets the text, then clicks the button found from the field's root view, so one call stands
     * for typing and submitting on whichever screen owns the field.
     */
    private static void type(EditText field, String text, int button) {
        field.setText(text);
        field.getRootView().findViewById(button).performClick();
    }

    /**
     * Toasts come from asynchronous server replies, so the latest toast's text is waited on
     * instead of read once.
     */
    private static void awaitToast(String text) {
        await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signInWithMobileKeepsProfileAndOpensConfirmProfile() {
        // signIn is inherited and returns the LoginActivity it used; the activity that one started
        // is checked at the end.
        LoginActivity login = signIn("912345678", "driver123");
        LoginPreferences prefs = LoginPreferences.getActiveInstance(app);
        assertEquals("1", prefs.getId());
        assertEquals("João Silva", prefs.getFullname());
        assertEquals("joao.silva@ridehub.example", prefs.getUser_email());
        assertEquals("1", prefs.getDriver_type());
        // The stored id is the string "1" and the parsed response holds the int 1; both must
        // agree.
        assertEquals(1, AppData.getInstance().getLoginResonse().id);
        assertEquals(ConfirmProfile.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsServerMessage() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.email)).setText("912345678");
        type(login.findViewById(R.id.password), "wrong", R.id.login);
        awaitToast("Invalid username or password");
        // An empty access token shows that nothing from the failed login was stored.
        assertTrue(LoginPreferences.getActiveInstance(app).getAccessToken().isEmpty());
        // getNextStartedActivity returns null when nothing was started, so the driver stays on the
        // login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void usernameMustBeMobileOrEmailAndPasswordGiven() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.email), pass = login.findViewById(R.id.password);
        pass.setText("driver123");
        // A single space counts as empty, so the required check sees the input trimmed.
        type(user, " ", R.id.login);
        assertEquals(app.getString(R.string.field_required), user.getError().toString());
        // Five digits are neither a valid mobile number nor an email, so a different error
        // replaces the required one.
        type(user, "12345", R.id.login);
        assertEquals(app.getString(R.string.invalid_email_phone), user.getError().toString());
        user.setText("joao.silva@ridehub.example");
        type(pass, "  ", R.id.login);
        assertEquals(app.getString(R.string.field_required), pass.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        // The email is a username too.
        type(pass, "driver123", R.id.login);
        // A successful login is observed through the id it stores, which arrives only after the
        // server replies.
        await(() -> "1".equals(LoginPreferences.getActiveInstance(app).getId()));
        assertEquals(ConfirmProfile.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void forgotPasswordSendsKnownEmailOnly() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.forgotPassword).performClick();
        Intent opened = shadowOf(login).getNextStartedActivity();
        assertEquals(ForgotPassword.class.getName(), opened.getComponent().getClassName());
        // The intent the click produced is passed on, so ForgotPassword starts exactly as the
        // login screen launched it.
        ForgotPassword forgot = Robolectric.buildActivity(ForgotPassword.class, opened).setup().get();
        EditText email = forgot.findViewById(R.id.email);
        // A string with no @ or domain fails the local email format check and is reported as a
        // field error.
        type(email, "joao.silva", R.id.submit);
        assertEquals(app.getString(R.string.invalid_email), email.getError().toString());
        assertNull(ShadowDialog.getLatestDialog());

        type(email, "nobody@ridehub.example", R.id.submit);
        awaitToast("No driver is registered with this email");
        // An unknown address keeps the screen open for another try; only a known one finishes it.
        assertFalse(forgot.isFinishing());
        type(email, "joao.silva@ridehub.example", R.id.submit);
        awaitToast("A password reset link was sent to joao.silva@ridehub.example");
        assertTrue(forgot.isFinishing());
    }
}
