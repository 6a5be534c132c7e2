/*
 * Hosts one fragment chosen by the "Type" intent extra and uses that same text as the header
 * title. Feedback and bug reports share one fragment class and differ only in the endpoint passed
 * to it.
 */
package com.wm.taxidriver.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.wm.taxidriver.R;
import com.wm.taxidriver.Utils.CommonMethod;
import com.wm.taxidriver.fragments.FeedabackFrag;
import com.wm.taxidriver.fragments.HelpFrag;
import com.wm.taxidriver.fragments.SettingFragment;
import com.wm.taxidriver.fragments.TermsConditionFragment;
import com.wm.taxidriver.fragments.TripHistoryFragment;

public class ContainerActivity extends AppCompatActivity {
    String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Must be read before setHeader and setFragments, which both use it. Callers must supply
        // the extra, because switching on a null String throws a NullPointerException.
        type = getIntent().getStringExtra("Type");
        setHeader();
        setFragments();
    }

    private void setFragments() {
        // Matching uses the exact display text. A value with no matching case leaves the container
        // empty while the header still shows that text.
        switch (type) {
            case "History":
                CommonMethod.setFragment(new TripHistoryFragment(), true, this, R.id.container);
                break;
            case "Settings":
                CommonMethod.setFragment(new SettingFragment(), true, this, R.id.container);
                break;
            case "Support":
                CommonMethod.setFragment(new HelpFrag(), true, this, R.id.container);
                break;
            case "Terms & Conditions":
                CommonMethod.setFragment(new TermsConditionFragment(), true, this, R.id.container);
                break;
            // The same feedback fragment serves both cases. Only the endpoint passed to its
            // constructor decides where the text is sent.
            case "Feedback":
                CommonMethod.setFragment(new FeedabackFrag("https://www.ridehub.example/api/api_feedback"), true, this, R.id.container);
                break;
            case "Report Bug":
                CommonMethod.setFragment(new FeedabackFrag("https://www.ridehub.example/api/api_bug_feedback"), true, this, R.id.container);
                break;
        }

    }

    public void setHeader() {
        TextView title = findViewById(R.id.title);
        title.setText(type);
        // The back arrow triggers the same path as the system back action.
        findViewById(R.id.back).setOnClickListener(view -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
