package com.wm.taxidriver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wm.taxidriver.R;

/**
 * Shows the terms; the layout holds the text (terms_text) in a scroll view.
 */
public class TermsConditionFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_terms_condition, container, false);
    }
}
