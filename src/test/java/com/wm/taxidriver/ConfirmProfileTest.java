/*
 * Drives ConfirmProfile, the screen that sign-in opens next, against the test server. It checks
 * the profile fields, the form checks, and the save that closes the screen and opens MainActivity.
 * It also checks licence pictures taken by camera or picked from the gallery: each is uploaded,
 * reloaded and shown enlarged. Every test starts with open(), which signs driver 1 in and waits
 * for the loading dialog to close, so later steps see the licences already loaded. Saving changes
 * the server's stored profile, so the first test saves the old names again before it ends.
 */
package com.wm.taxidriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.NoConnectionError;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.ConfirmProfile;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.Random;

public class ConfirmProfileTest extends AppTest {

    /** ConfirmProfile as the sign-in opens it, once its licences have loaded. */
    private ConfirmProfile open() {
        // Sign-in starts ConfirmProfile itself; reusing that started intent keeps whatever extras
        // it passes, so the screen is built just as the app opens it.
        Intent intent = shadowOf(signIn("912345678", "driver123")).getNextStartedActivity();
        ConfirmProfile profile = Robolectric.buildActivity(ConfirmProfile.class, intent).setup().get();
        // The latest dialog is the one the screen shows while it loads; once it is no longer
        // showing, the load answer has been handled.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        return profile;
    }

    private static EditText field(Activity a, int id) {
        return a.findViewById(id);
    }

    /** Saves the names and waits for the screen to close on the server's answer. */
    private static void saveNames(ConfirmProfile profile, String first, String last) {
        field(profile, R.id.first_name).setText(first);
        field(profile, R.id.last_name).setText(last);
        // The screen finishes only on the server's answer, so isFinishing signals the update went
        // through; if it never does, await fails after 20 s.
        profile.findViewById(R.id.save).performClick();
        await(profile::isFinishing);
    }

    @Test
    public void showsProfileSavesEditsAndOpensHome() {
        ConfirmProfile profile = open();
        // These values come from driver 1's profile as the test server stores it, loaded during
        // sign-in.
        assertEquals("João", field(profile, R.id.first_name).getText().toString());
        assertEquals("Silva", field(profile, R.id.last_name).getText().toString());
        assertEquals("joao.silva@ridehub.example", field(profile, R.id.email).getText().toString());
        assertEquals("912345678", field(profile, R.id.etPhone).getText().toString());

        // The spaces around the last name must not reach the stored full name, which is expected
        // below as the two names joined by one space.
        saveNames(profile, "Joana", " Sousa ");
        LoginPreferences prefs = LoginPreferences.getActiveInstance(app);
        assertEquals("Joana Sousa", prefs.getFullname());
        // Saving also marks the driver as past ConfirmProfile, the same flag signedIn() in the
        // base sets by hand.
        assertTrue(prefs.getIsLoggedIn());
        assertEquals(MainActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        // The server's profile back as it was, for the other tests.
        saveNames(open(), "João", "Silva");
        // prefs was fetched before this second save and already reads the restored name, so both
        // saves update the same stored profile.
        assertEquals("João Silva", prefs.getFullname());
    }

    @Test
    public void formChecksStopTheUpdate() {
        ConfirmProfile profile = open();
        // Counted before the clicks, so the last assertion shows that no progress dialog opened
        // and none of the invalid forms reached the server.
        int dialogs = ShadowDialog.getShownDialogs().size();
        EditText first = field(profile, R.id.first_name), email = field(profile, R.id.email), phone = field(profile, R.id.etPhone);
        // A single space counts as empty, so the value is trimmed before the required check.
        first.setText(" ");
        profile.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.field_required), first.getError().toString());
        // Each earlier field is made valid again before the next case, so only the field under
        // test can fail.
        first.setText("João");
        email.setText("joao@");
        profile.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.invalid_email), email.getError().toString());
        email.setText("joao.silva@ridehub.example");
        // Five digits is too short to pass as a phone number.
        phone.setText("12345");
        profile.findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.invalid_phone), phone.getError().toString());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    /** Taps the image, picks an item of the dialog and returns the picker asked for. */
    private static ShadowActivity.IntentForResult pick(ConfirmProfile profile, int image, int item) {
        profile.findViewById(image).performClick();
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // Item 0 is the camera and item 1 the gallery, which is why the tests pass 0 or 1 as item.
        assertEquals("Take Photo", shadowOf(choice).getItems()[0]);
        assertEquals("Select From Gallery", shadowOf(choice).getItems()[1]);
        shadowOf(choice).clickOnItem(item);
        // The returned request holds the intent and request code the screen asked for;
        // receiveResult later uses it to hand the picture back.
        return shadowOf(profile).getNextStartedActivityForResult();
    }

    /** A picture of a width of its own, to know it again when it comes back from the server. */
    private static Bitmap picture() {
        // Width is 100 to 199 pixels at random and height is fixed at 30, so a reloaded image of
        // the same width is most likely this upload and not an earlier one.
        return Bitmap.createBitmap(100 + new Random().nextInt(100), 30, Bitmap.Config.ARGB_8888);
    }

    /** After the upload's message, the reloaded licence shown enlarged is as wide as the picture. */
    private static void awaitReloadedAndZoomed(ConfirmProfile profile, String message, int view, int width) {
        await(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // Taken right after the toast, the latest dialog is the reload's progress dialog; once it
        // closes, the new licence has arrived.
        Dialog reload = ShadowDialog.getLatestDialog();
        await(() -> !reload.isShowing());
        profile.findViewById(view).performClick();
        // The enlarged view is a dialog whose content view holds one ImageView at index 0.
        ImageView shown = (ImageView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        await(() -> {
            // Picasso delivers a little later on the main looper's clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            // Until Picasso sets the new image, the view holds some other drawable or a bitmap of
            // another width, so the loop keeps idling.
            return shown.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == width;
        });
    }

    @Test
    public void cameraDrivingLicenceIsUploadedReloadedAndZoomed() {
        ConfirmProfile profile = open();
        // Item 0 on the driving-licence image starts the camera.
        ShadowActivity.IntentForResult camera = pick(profile, R.id.img_dl, 0);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Request code 0 marks the camera; the gallery uses 1, as the gallery test checks.
        assertEquals(0, camera.requestCode);
        Bitmap photo = picture();
        // The camera's answer carries the picture as a Bitmap in the "data" extra, and the screen
        // uploads it from there.
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        awaitReloadedAndZoomed(profile, "Driving licence uploaded", R.id.view_dl, photo.getWidth());
    }

    @Test
    public void licenceUploadThatFailsSaysSo() throws Exception {
        ConfirmProfile profile = open();
        // From here on, every request fails at once with no connection, so the upload reaches its
        // error path instead of the success one.
        network(request -> {
            throw new NoConnectionError();
        });
        ShadowActivity.IntentForResult camera = pick(profile, R.id.img_dl, 0);
        shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture()));
        // The failed upload is reported with the network-error text as a toast.
        await(() -> app.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void galleryTaxiLicenceIsUploadedReloadedAndZoomed() throws Exception {
        ConfirmProfile profile = open();
        ShadowActivity.IntentForResult gallery = pick(profile, R.id.img_dtl, 1);
        // The gallery choice is wrapped in a chooser intent, and its request code is 1.
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        assertEquals(1, gallery.requestCode);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture().compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/7");
        // Robolectric's content resolver serves this URI from the PNG bytes, so the screen can
        // open the picked image as it would from the media store.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        // The gallery answer carries only the URI as data; the screen reads the image through the
        // content resolver.
        shadowOf(profile).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(uri));
        // As wide as the gallery's image decodes (Robolectric's legacy graphics decode it at a size
        // of their own).
        awaitReloadedAndZoomed(profile, "Taxi licence uploaded", R.id.view_dtl,
                MediaStore.Images.Media.getBitmap(app.getContentResolver(), uri).getWidth());
    }
}
