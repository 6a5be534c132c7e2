/*
 * Shows two help rows that each open ContainerActivity; the only difference is the "Type" extra,
 * "Report Bug" or "Feedback", which the started activity receives.
 */
package com.wm.taxidriver.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.wm.taxidriver.R;
import com.wm.taxidriver.activities.ContainerActivity;

public class HelpFrag extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help,container,false);
         LinearLayout reportBug = view.findViewById(R.id.reportBug);
         LinearLayout sendFeedback= view.findViewById(R.id.sendFeedback);

         // Both listeners start a new activity on each tap; no state is kept in this fragment.
         reportBug.setOnClickListener(v-> { startActivity(new Intent(getActivity(), ContainerActivity.class)
                    .putExtra("Type","Report Bug"));});
        sendFeedback.setOnClickListener(v-> { startActivity(new Intent(getActivity(), ContainerActivity.class)
                .putExtra("Type","Feedback"));});
        return view;
    }
}
