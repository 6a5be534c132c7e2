/*
 * Collects a phone number and a dialing code before moving on to ConfirmProfile. On start, the
 * number comes from the "mobileNo" extra, and the code and flag come from LoginPreferences,
 * falling back to +351 and a bundled image. Tapping the code, its row or the arrow opens
 * CountryList for a result. onActivityResult stores the picked code, full flag URL and current
 * number in preferences and redraws the views. Save validates the number, stores it, forwards
 * code, name, id, number and flag to ConfirmProfile, and finishes.
 */
package com.wm.taxidriver.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import com.squareup.picasso.Picasso;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.AppData;
import com.wm.taxidriver.Utils.LoginPreferences;

public class CountryScreen extends AppCompatActivity {

    AppCompatEditText etPhone;
    AppCompatButton save;
    AppCompatImageView ivDown, ivFlag;
    TextView tvFlag;
    /**
     * mobileNo, countryCode and countryFlag are filled from intent extras. The views show the code
     * and flag from LoginPreferences, not these two fields.
     */
    String mobileNo, countryCode, countryFlag;
    LinearLayout llFlag;

    /**
     * Request code used by all three click listeners and checked in onActivityResult.
     */
    public final int GET_COUNTRY_DATA = 44;
    String TAG = getClass().getSimpleName();

    Toolbar toolbar;
    AppCompatTextView mTitle;

    /**
     * These fields are set only by onActivityResult, so they stay null until a country is picked
     * during this visit. Save treats a null CountryFlag as a signal to use the stored flag.
     */
    String CountryCode;
    String CountryFlag;
    String CountryId;
    String CountryName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout._country_screen);
        initViews();
        setHeader("Select a country");
        tvFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CountryScreen.this, CountryList.class);
                startActivityForResult(intent, GET_COUNTRY_DATA);
            }
        });

        llFlag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CountryScreen.this, CountryList.class);
                startActivityForResult(intent, GET_COUNTRY_DATA);
            }
        });

        ivDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CountryScreen.this, CountryList.class);
                startActivityForResult(intent, GET_COUNTRY_DATA);
            }
        });

        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validation()) {
                    AppData.getInstance().setFromOutSide(true);
                    // The number is stored exactly as typed, while the "mobile" extra below is
                    // trimmed.
                    LoginPreferences.getActiveInstance(CountryScreen.this).setMobile(etPhone.getText().toString());
                    Intent intent = new Intent(CountryScreen.this, ConfirmProfile.class);
                    // Without a pick on this visit, the code and flag shown (the stored choice) go on.
                    intent.putExtra("CountryCode", tvFlag.getText().toString());
                    intent.putExtra("CountryName", CountryName);
                    intent.putExtra("CountryId", CountryId);
                    intent.putExtra("mobile", etPhone.getText().toString().trim());
                    // A picked flag is a relative path, so the base URL is added here. The stored
                    // flag already holds a full URL, because onActivityResult saves it prefixed.
                    intent.putExtra("CountryFlag", CountryFlag != null ? "https://www.taxiapp.example/" + CountryFlag
                            : LoginPreferences.getActiveInstance(CountryScreen.this).getCountryFlag());
                    startActivity(intent);
                    // Finishing removes this screen, so back from ConfirmProfile does not return
                    // here.
                    CountryScreen.this.finish();
                }
            }
        });
    }

    /**
     * Accepts a trimmed length from 7 to 12 characters inclusive: "12345" fails and "1234567"
     * passes. It counts characters, not digits, so spaces or symbols inside the text count too. On
     * failure the error shows on the field, focus moves there and save does nothing.
     */
    private boolean validation() {
        if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
            etPhone.setError("This Field is required");
            etPhone.requestFocus();
            return false;
        } else if (etPhone.getText().toString().trim().length() > 12) {
            etPhone.setError("Invalid Phone Number.");
            etPhone.requestFocus();
            return false;
        } else if (etPhone.getText().toString().trim().length() < 7) {
            etPhone.setError("Invalid Phone Number.");
            etPhone.requestFocus();
            return false;
        }
        return true;
    }

    private void initViews() {
        etPhone = findViewById(R.id.etPhone);
        save = findViewById(R.id.save);
        ivFlag = findViewById(R.id.ivFlag);
        ivDown = findViewById(R.id.ivDown);
        tvFlag = findViewById(R.id.tvFlag);
        llFlag = findViewById(R.id.llFlag);
        // getDataFromIntent writes into the views, so it has to run after the lookups above.
        getDataFromIntent();
    }

    public void setHeader(String header) {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        mTitle = toolbar.findViewById(R.id.title);
        mTitle.setText(header);
        // The title text is set but the view is hidden.
        mTitle.setVisibility(View.GONE);
        AppCompatImageView back = toolbar.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void settingData() {
        etPhone.setText(mobileNo);
        // A stored code wins; a null or empty one falls back to +351.
        if (LoginPreferences.getActiveInstance(CountryScreen.this).getCountryCode() != null && !LoginPreferences.getActiveInstance(CountryScreen.this).getCountryCode().isEmpty()) {
            tvFlag.setText(LoginPreferences.getActiveInstance(CountryScreen.this).getCountryCode());
        } else {
            tvFlag.setText("+351");
        }
        if (LoginPreferences.getActiveInstance(CountryScreen.this).getCountryFlag() != null && !LoginPreferences.getActiveInstance(CountryScreen.this).getCountryFlag().equalsIgnoreCase("")) {
            // The stored flag is a full URL. The bundled image shows while loading and if the load
            // fails.
            Picasso.get()
                    .load(LoginPreferences.getActiveInstance(CountryScreen.this).getCountryFlag())
                    .placeholder(R.drawable.portuguese_map)
                    .error(R.drawable.portuguese_map)
                    .into(ivFlag);

        } else {
            Picasso.get()
                    .load(R.drawable.portuguese_map)
                    .placeholder(R.drawable.portuguese_map)
                    .error(R.drawable.portuguese_map)
                    .into(ivFlag);
        }
    }

    private void getDataFromIntent() {
        mobileNo = getIntent().getStringExtra("mobileNo");
        countryCode = getIntent().getStringExtra("countryCode");
        countryFlag = getIntent().getStringExtra("countryFlag");
        Log.e(TAG, "getting mobileNo is : " + mobileNo);
        Log.e(TAG, "getting countryCode is : " + countryCode);
        Log.e(TAG, "getting countryFlag is : " + countryFlag);

        settingData();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // A back press in CountryList yields RESULT_CANCELED, so the fields, preferences and views
        // stay unchanged.
        if (requestCode == GET_COUNTRY_DATA && resultCode == RESULT_OK) {
            CountryCode = data.getStringExtra("CountryCode");
            CountryFlag = data.getStringExtra("CountryFlag");
            CountryId = data.getStringExtra("CountryId");
            CountryName = data.getStringExtra("CountryName");
            Log.e(TAG, "onActivityResult CountryCode is :" + CountryCode);
            Log.e(TAG, "onActivityResult CountryFlag is :" + CountryFlag);
            Log.e(TAG, "onActivityResult CountryId is :" + CountryId);
            Log.e(TAG, "onActivityResult CountryName is :" + CountryName);
            LoginPreferences.getActiveInstance(CountryScreen.this).setCountryCode(CountryCode);
            // Stored with the base URL in front, so settingData can load it directly next time.
            // For example, "flags/a.png" is saved as the base URL followed by "flags/a.png".
            LoginPreferences.getActiveInstance(CountryScreen.this).setCountryFlag("https://www.taxiapp.example/" + CountryFlag);
            LoginPreferences.getActiveInstance(CountryScreen.this).setMobile(etPhone.getText().toString());
            resettingDataToViews();
        }
    }

    /**
     * A non-null but empty flag leaves the current image as it is; a null flag resets it to the
     * bundled image. The code text is set only when it is non-empty, and a null flag resets it to
     * +351.
     */
    private void resettingDataToViews() {
        if (CountryFlag != null) {
            if (!CountryFlag.isEmpty()) {
                Picasso.get()
                        .load("https://www.taxiapp.example/" + CountryFlag)
                        .placeholder(R.drawable.portuguese_map)
                        .error(R.drawable.portuguese_map)
                        .into(ivFlag);
            }
        } else {
            Picasso.get()
                    .load(R.drawable.portuguese_map)
                    .placeholder(R.drawable.portuguese_map)
                    .error(R.drawable.portuguese_map)
                    .into(ivFlag);
        }
        if (CountryFlag != null) {
            if (!CountryCode.isEmpty())
                tvFlag.setText(CountryCode);
        } else {
            tvFlag.setText("+351");
        }
    }
}
