/*
 * Inflates the settings view, whose two rows lead either to the ResetPassword screen or to a
 * language picker. A pick saves the chosen code, applies it to the resources and then restarts the
 * main screen with the back stack cleared, so no screen built in the old language remains.
 */
package com.wm.taxidriver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.wm.taxidriver.MainActivity;
import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.Utils.LoginPreferences;
import com.wm.taxidriver.activities.ResetPassword;

/**
 * Settings: change the password, or choose the app's language.
 */
public class SettingFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        // ResetPassword opens on top of the current activity, so back from it returns here.
        view.findViewById(R.id.change_password).setOnClickListener(v -> startActivity(new Intent(getActivity(), ResetPassword.class)));
        view.findViewById(R.id.language).setOnClickListener(v -> showLanguageDialog());
        return view;
    }

    private void showLanguageDialog() {
        // Item positions match the locale codes.
        String[] codes = {"en", "pt"};
        // Adding a language means adding its code and its name at the same index in both arrays,
        // because which indexes both.
        String[] names = {getString(R.string.english), getString(R.string.portuguese)};
        new AlertDialog.Builder(requireActivity())
                .setTitle(getString(R.string.language))
                .setItems(names, (dialog, which) -> {
                    // Stored for SplashActivity on the next start, and applied now.
                    LoginPreferences.getActiveInstance(getActivity()).setLocaleCode(codes[which]);
                    // Applied before the restart so the new MainActivity inflates its views with
                    // the chosen locale's strings.
                    CommonMethod.setLanguage(requireActivity(), codes[which]);
                    // A fresh MainActivity in a new task shows the choice at once.
                    startActivity(new Intent(getActivity(), MainActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                })
                .show();
    }
}
