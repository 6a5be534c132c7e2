/*
 * Shows the logged-in driver's profile for confirmation and lets them edit name, email and phone,
 * choose a country, and replace the profile photo and two licence images. onCreate fills the form
 * from the login result cached in AppData and, when online, fetches the driver's stored document
 * images. Tapping an image sets the static TYPE, opens a camera or gallery chooser, and
 * onActivityResult hands the bitmap to setImageData, which uses TYPE to pick the target view and
 * upload request. Country choice goes through CountryScreen, and onResume applies the country and
 * mobile extras only when AppData's from-outside flag is set. Save runs validate, then
 * updateProfile, which stores the returned profile in LoginPreferences and restarts at
 * MainActivity.
 */
package com.wm.taxidriver.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.wm.taxidriver.MainActivity;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.Constants;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.Utils.ProgressD;
import com.wm.taxidriver.Utils.VolleySingleton;
import com.wm.taxidriver.response.CommonResponse;
import com.wm.taxidriver.response.DocumentResponse;
import com.wm.taxidriver.response.GetDocumentResponse;
import com.wm.taxidriver.response.LoginResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ConfirmProfile extends AppCompatActivity {

    ImageView image, img_dl, img_dtl;
    Button save;
    ConfirmProfile activity;
    EditText first_name, last_name, email, etPhone;
    /**
     * Read once when the activity object is constructed. setData copies its fields into the form
     * and its country_id into CountryId.
     */
    private LoginResponse.Result response = AppData.getInstance().getLoginResonse();
    AppCompatImageView ivflag;
    TextView tvFlag;
    LinearLayout llFlag;

    TextView view_dl, view_dtl;
    /**
     * Filled from intent extras by settingdata. CountryFlag is also passed on to CountryScreen by
     * callNewScreen.
     */
    String CountryCode = "";
    String CountryName = "";
    String CountryFlag = "";
    public static final String TYPE_PROFILE_IMAGE = "TYPE_PROFILE_IMAGE";
    public static final String TYPE_DRIVER_LICENCE = "TYPE_DRIVER_LICENCE";
    public static final String TYPE_DRIVER_TAXI_LICENCE = "TYPE_DRIVER_TAXI_LICENCE";
    /**
     * Static, so one value is shared by every instance of this class. A click listener sets it to
     * one of the three constants above just before selectImage, and setImageData reads it when the
     * picked bitmap arrives. While it still holds its initial "TYPE", setImageData matches no
     * branch and uploads nothing.
     */
    public static String TYPE = "TYPE";
    /**
     * CountryId starts empty, is set from the login result in setData, may be replaced in
     * settingdata, and is sent as country_id by updateProfile.
     */
    String type, CountryId="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_profile);
        // initViews must run first: setData, onClicks and the online check below all use the view
        // fields and the activity reference it assigns.
        initViews();
        setHeader();
        setData();
        onClicks();
        if (CommonMethod.isOnline(activity)) {
            getDriverDocs();
        } else {
            CommonMethod.showMessage(getApplicationContext(), getString(R.string.no_internet_connection));
        }
    } @Override
    protected void onResume() {
        // onResume also runs straight after onCreate, so on a launch carrying the flag the intent
        // extras overwrite the values setData just loaded. Any exception while applying them is
        // logged and the screen still resumes.
        if (AppData.getInstance().getFromOutSide()) {
            try {
                settingdata();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onResume();
    }
    private void settingdata() {
        // Cleared first so that later resumes, for example after the image picker returns, do not
        // apply the same extras again.
        AppData.getInstance().setFromOutSide(false);
        CountryCode = getIntent().getStringExtra("CountryCode");
        CountryName = getIntent().getStringExtra("CountryName");
        CountryFlag = getIntent().getStringExtra("CountryFlag");
        // The extra replaces the country_id from the login response only when a country was picked.
        if (getIntent().getStringExtra("CountryId") != null)
            CountryId = getIntent().getStringExtra("CountryId");
        // Three cases: a null flag loads the bundled default image, an empty string leaves the
        // current image as it is, and any other value is loaded with the default as placeholder
        // and error image.
        if (CountryFlag != null) {
            if (!CountryFlag.isEmpty()) {
                Picasso.get().load(CountryFlag).placeholder(R.drawable.portuguese_map).error(R.drawable.portuguese_map).into(ivflag);
            }
        } else {
            Picasso.get().load(R.drawable.portuguese_map).placeholder(R.drawable.portuguese_map).error(R.drawable.portuguese_map).into(ivflag);

        }
        // A null code sets the default dial-code label. An empty code leaves the label and phone
        // unchanged. A non-empty code sets the label and copies the mobile extra into the phone
        // field.
        if (CountryCode != null) {
            if (!CountryCode.isEmpty()) {
              tvFlag.setText(CountryCode);
              etPhone.setText(getIntent().getStringExtra("mobile"));
            }
        } else {
            tvFlag.setText("+351");
        }
        // Runs regardless of the country-code branches, so a mobile extra still refills the phone
        // field when the code extra is null or empty.
        if(getIntent().getStringExtra("mobile")!=null)
            etPhone.setText(getIntent().getStringExtra("mobile"));

    }
    /**
     * Runs on every create, before onResume, so the login values are the baseline that settingdata
     * may override.
     */
    private void setData() {
        CountryId= response.country_id;
        // The stored image path is relative and is appended to the server's base address before
        // loading.
        CommonMethod.loadImageResized("https://www.ridehub.example/" + response.userImage, image);
        first_name.setText(response.firstName);
        last_name.setText(response.lastName);
        email.setText(response.email);
        etPhone.setText(response.mobile);


    }

    private void initViews() {
        type = getIntent().getStringExtra("Type");
        activity = this;
        image = findViewById(R.id.image);
        first_name = findViewById(R.id.first_name);
        last_name = findViewById(R.id.last_name);
        email = findViewById(R.id.email);
        etPhone = findViewById(R.id.etPhone);
        save = findViewById(R.id.save);
        img_dl = findViewById(R.id.img_dl);
        img_dtl = findViewById(R.id.img_dtl);
        view_dl = findViewById(R.id.view_dl);
        view_dtl = findViewById(R.id.view_dtl);
        ivflag = findViewById(R.id.ivflag);
        tvFlag = findViewById(R.id.tvFlag);
        llFlag = findViewById(R.id.llFlag);


    }

    /**
     * CAMERA_REQUEST is the camera and PICK_IMAGE the gallery. onActivityResult relies on these codes.
     * "Cancel" matches neither branch, so it only closes the dialog.
     */
    private void selectImage() {

        // The dialog handler compares the chosen item by its text, so a label changed here must
        // also be changed in onClick.
        final CharSequence[] items = {"Take Photo", "Select From Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    // Without an output location, the camera app returns only a small bitmap in
                    // the result's "data" extra, which onActivityResult reads.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(intent, Constants.CAMERA_REQUEST);
                } else if (items[item].equals("Select From Gallery")) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    // The chooser lets the user pick any app that answers ACTION_GET_CONTENT for
                    // images. The chosen content Uri comes back in the result's data.
                    startActivityForResult(Intent.createChooser(intent, "Select Picture"), Constants.PICK_IMAGE);
                }
            }
        });
        builder.show();
    }

    /**
     * The three image views share selectImage and differ only in the TYPE value set first. The
     * flag row and the dial-code label both open the country screen.
     */
    private void onClicks() {
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validate();
            }
        });

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Must be assigned before selectImage, because the result arrives later in
                // onActivityResult and setImageData reads TYPE only then.
                TYPE = TYPE_PROFILE_IMAGE;
                selectImage();
            }
        });

        img_dl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TYPE = TYPE_DRIVER_LICENCE;
                selectImage();
            }
        });

        img_dtl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TYPE = TYPE_DRIVER_TAXI_LICENCE;
                selectImage();
            }
        });
        llFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              callNewScreen();
            }
        });
        tvFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callNewScreen();
            }
        });
    }

    /**
     * Hands the current phone text, dial-code label and flag address to CountryScreen. This
     * activity is not finished here.
     */
    private void callNewScreen() {
        Intent intent = new Intent(ConfirmProfile.this, CountryScreen.class);
        intent.putExtra("mobileNo",etPhone.getText().toString());
        intent.putExtra("countryCode",tvFlag.getText().toString());
        intent.putExtra("countryFlag",CountryFlag);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Checks run in order and stop at the first failing field, which gets an error message and
     * focus. updateProfile runs only when every text check passes and isvalidMobile returns true.
     * All values are trimmed before checking.
     */
    private void validate() {
        if (TextUtils.isEmpty(first_name.getText().toString().trim())) {
            first_name.setError(getString(R.string.field_required));
            first_name.requestFocus();
        } else if (TextUtils.isEmpty(last_name.getText().toString().trim())) {
            last_name.setError(getString(R.string.field_required));
            last_name.requestFocus();
        } else if (TextUtils.isEmpty(email.getText().toString().trim())) {
            email.setError(getString(R.string.field_required));
            email.requestFocus();
        } else if (!CommonMethod.isValidEmaillId(email.getText().toString().trim())) {
            email.setError(getString(R.string.invalid_email));
            email.requestFocus();
        } else if (isvalidMobile()) {
            try {
                updateProfile();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Accepts a trimmed length from 7 to 12 characters inclusive. For example "12345678" (8)
     * passes, while "123456" (6) and a 13-character entry fail. Every character counts, so a
     * leading '+' or inner spaces add to the length.
     */
    private boolean isvalidMobile() {
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            etPhone.setError(getString(R.string.field_required));
            etPhone.requestFocus();
            return false;
        } else if (etPhone.getText().toString().trim().length() > 12) {
            etPhone.setError(getString(R.string.invalid_phone));
            etPhone.requestFocus();
            return false;
        } else if (etPhone.getText().toString().trim().length() < 7) {
            etPhone.setError(getString(R.string.invalid_phone));
            etPhone.requestFocus();
            return false;
        }
        return true;

    }

    /**
     * Sets the title and makes the back control behave like the system back action.
     */
    public void setHeader() {
        TextView title = findViewById(R.id.title);
        title.setText(getString(R.string.confirm_varification));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        Log.e("onActivityResult", "ConfirmProfile");
        // Only RESULT_OK is handled. A cancelled camera or gallery result falls through and
        // nothing is uploaded.
        switch (resultCode) {
            case Activity.RESULT_OK:
                if (requestCode == Constants.CAMERA_REQUEST) {
                    // Reads the thumbnail bitmap that the camera returns in its "data" extra. A
                    // null bitmap is skipped.
                    Bitmap cameraImage = (Bitmap) imageReturnedIntent.getExtras().get("data");
                    if (cameraImage != null)
                        setImageData(cameraImage);
                }
                if (requestCode == Constants.PICK_IMAGE) {
                    if (imageReturnedIntent != null && imageReturnedIntent.getData() != null) {
                        Uri selectedImageUri = imageReturnedIntent.getData();
                        try {
                            // Decodes the full image behind the Uri through the content resolver.
                            // An IOException is logged and nothing is shown or uploaded.
                            Bitmap selectedImage = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImageUri);
                            if (selectedImage != null)
                                setImageData(selectedImage);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    /**
     * Compresses the bitmap once to JPEG at quality 80, converts the bytes to a string, shows it
     * in the view chosen by TYPE, and sends it to the matching upload. The three checks are
     * separate ifs, but TYPE equals at most one constant, so at most one branch runs.
     */
    private void setImageData(Bitmap image_bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Must come before the checks, because every branch reads the same stream bytes.
        image_bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
        if (TYPE.equals(TYPE_PROFILE_IMAGE)) {
            CommonMethod.setBase64Image(image, CommonMethod.convertByteToString(stream.toByteArray()));
            // The profile photo goes through uploadImage. The two licences go through uploadDocs
            // with their own endpoint and field name.
            uploadImage(CommonMethod.convertByteToString(stream.toByteArray()));

        }
        if (TYPE.equals(TYPE_DRIVER_LICENCE)) {
            CommonMethod.setBase64Image(img_dl, CommonMethod.convertByteToString(stream.toByteArray()));
            uploadDocs("https://www.ridehub.example/api/api_upload_dl", "dl_image", CommonMethod.convertByteToString(stream.toByteArray()));
        }
        if (TYPE.equals(TYPE_DRIVER_TAXI_LICENCE)) {
            CommonMethod.setBase64Image(img_dtl, CommonMethod.convertByteToString(stream.toByteArray()));
            uploadDocs("https://www.ridehub.example/api/api_upload_tl", "tl_image", CommonMethod.convertByteToString(stream.toByteArray()));
        }
    }

    /**
     * Posts one document image as a form field named by key ("dl_image" or "tl_image") along with
     * the driver id and access token. Both listeners dismiss the progress dialog. A successful
     * upload triggers getDriverDocs. Exceptions thrown while building or queueing the request are
     * logged and no request is sent.
     */
    private void uploadDocs(final String url, final String key, final String value) {
        try {
            final ProgressD progressD = ProgressD.show(activity, getString(R.string.connecting), true);
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressD.dismiss();
                    Log.e("Response---", response);
                    // The body is parsed as DocumentResponse. Its error flag picks the branch, and
                    // its message is shown either way.
                    DocumentResponse documentResponse = new Gson().fromJson(response, DocumentResponse.class);

                    if (!documentResponse.error) {
                        Toast.makeText(activity, documentResponse.message, Toast.LENGTH_SHORT).show();
                        // Reloads the documents so both thumbnails and the zoom targets point at
                        // the files the server now holds.
                        getDriverDocs();

                    } else {
                        Toast.makeText(activity, documentResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressD.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("driver_id", LoginPreferences.getActiveInstance(activity).getId());
                    params.put(key, value);
                    params.put("access_token", LoginPreferences.getActiveInstance(activity).getAccessToken());
                    return params;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the profile photo string under "profile_image", identifying the user by "user_id"
     * rather than "driver_id". Unlike uploadDocs, a success does not reload anything, and the view
     * already shows the local image.
     */
    private void uploadImage(final String image) {
        try {
            final ProgressD progressD = ProgressD.show(activity, getString(R.string.connecting), true);
            StringRequest sr = new StringRequest(Request.Method.POST, "https://www.ridehub.example/api/api_update_profile_image", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressD.dismiss();
                    Log.e("Response---", response);
                    CommonResponse commonResponse = new Gson().fromJson(response, CommonResponse.class);

                    // The error flag decides nothing visible here: both branches show the server's
                    // message.
                    if (!commonResponse.error) {
                        Toast.makeText(activity, commonResponse.message, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(activity, commonResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressD.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("user_id", LoginPreferences.getActiveInstance(activity).getId());
                    params.put("profile_image", image);
                    params.put("access_token", LoginPreferences.getActiveInstance(activity).getAccessToken());
                    return params;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onCreate when online and after every successful document upload. On success it
     * loads both licence images and wires the two view labels to open them zoomed. A null result
     * leaves the views as they are. A network error only dismisses the progress dialog, with no
     * message.
     */
    private void getDriverDocs() {
        try {
            final ProgressD progressD = ProgressD.show(activity, getString(R.string.connecting), true);
            StringRequest sr = new StringRequest(Request.Method.POST, "https://www.ridehub.example/api/api_driver_docs", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressD.dismiss();
                    Log.e("Response---", response);
                    final GetDocumentResponse driverDocsResponse = new Gson().fromJson(response, GetDocumentResponse.class);

                    if (!driverDocsResponse.error) {
                        if (driverDocsResponse.result != null) {
                            // Both image paths are relative to the server's base address, as with
                            // the profile image.
                            CommonMethod.loadImageResized("https://www.ridehub.example/" + driverDocsResponse.result.dlImage, img_dl);
                            CommonMethod.loadImageResized("https://www.ridehub.example/" + driverDocsResponse.result.taxiLicence, img_dtl);
                            // These listeners are attached only here, so until a successful fetch,
                            // tapping the view labels does nothing. Each later fetch replaces them
                            // with ones bound to the latest response.
                            view_dl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonMethod.zoomImage(activity, "https://www.ridehub.example/" + driverDocsResponse.result.dlImage);
                                }
                            });
                            view_dtl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    CommonMethod.zoomImage(activity, "https://www.ridehub.example/" + driverDocsResponse.result.taxiLicence);
                                }
                            });
                        }
                    } else {
                        Toast.makeText(activity, driverDocsResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressD.dismiss();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("driver_id", LoginPreferences.getActiveInstance(activity).getId());
                    params.put("access_token", LoginPreferences.getActiveInstance(activity).getAccessToken());
                    return params;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the trimmed form fields plus CountryId, the driver id and the access token. On success
     * it writes the returned profile into LoginPreferences, opens MainActivity and closes this
     * task's activities. On a server error it shows the message and stays on this screen.
     */
    private void updateProfile() {
        try {
            final ProgressD progressD = ProgressD.show(activity, getString(R.string.connecting), true);
            StringRequest sr = new StringRequest(Request.Method.POST, "https://www.ridehub.example/api/api_update_driver_profile", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    progressD.dismiss();
                    Log.e("Response---", response);
                    LoginResponse loginResponse = new Gson().fromJson(response, LoginResponse.class);

                    if (!loginResponse.error) {
                        // Each call fetches the LoginPreferences instance again. The id is stored
                        // as text, and the full name is first and last name joined by one space.
                        LoginPreferences.getActiveInstance(activity).setIsLoggedIn(true);
                        LoginPreferences.getActiveInstance(activity).setId(String.valueOf(loginResponse.result.id));
                        LoginPreferences.getActiveInstance(activity).setFullname(loginResponse.result.firstName + " " + loginResponse.result.lastName);
                        LoginPreferences.getActiveInstance(activity).setFirstName(loginResponse.result.firstName);
                        LoginPreferences.getActiveInstance(activity).setLastName(loginResponse.result.lastName);
                        LoginPreferences.getActiveInstance(activity).setUser_email(loginResponse.result.email);
                        // Unlike the other fields, the image is stored as a full address by
                        // prefixing the relative path.
                        LoginPreferences.getActiveInstance(activity).setUserImage("https://www.ridehub.example/" + loginResponse.result.userImage);
                        LoginPreferences.getActiveInstance(activity).setMobile(loginResponse.result.mobile);
                        LoginPreferences.getActiveInstance(activity).setOnlineStatus(loginResponse.result.live);
                        LoginPreferences.getActiveInstance(activity).setRating(loginResponse.result.rating);
                        // The numeric verify value is stored as a string status.
                        LoginPreferences.getActiveInstance(activity).setStatus(String.valueOf(loginResponse.result.verify));
                        startActivity(new Intent(activity, MainActivity.class));
                        // finishAffinity closes this activity and the ones below it in the task,
                        // so back from MainActivity does not return to the profile form.
                        finishAffinity();
                    } else {
                        Toast.makeText(activity, loginResponse.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    progressD.dismiss();
                    Toast.makeText(getApplicationContext(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("driver_id", LoginPreferences.getActiveInstance(activity).getId());
                    params.put("first_name", first_name.getText().toString().trim());
                    params.put("last_name", last_name.getText().toString().trim());
                    params.put("email", email.getText().toString().trim());
                    params.put("mobile", etPhone.getText().toString().trim());
                    params.put("country_id", CountryId);
                    params.put("access_token", LoginPreferences.getActiveInstance(activity).getAccessToken());
                    return params;
                }
            };
            VolleySingleton.getInstance(this).addToRequestQueue(sr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
