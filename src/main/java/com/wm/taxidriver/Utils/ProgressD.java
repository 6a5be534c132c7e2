/*
 * Builds a dialog that lays a spinner beside the message text, shows it at once and returns it so
 * the caller can dismiss it once its request ends.
 */
package com.wm.taxidriver.Utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A spinner with a message, shown while a request runs; callers dismiss() it.
 */
public class ProgressD extends Dialog {

    /**
     * The constructor is private, so show() is the only way to get one, and every instance comes
     * back already showing.
     */
    private ProgressD(Context context) {
        super(context);
    }

    public static ProgressD show(Context context, String message, boolean cancelable) {
        ProgressD dialog = new ProgressD(context);
        // The feature must be requested before setContentView, since the framework refuses window
        // features once content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setPadding(40, 0, 0, 0);
        text.setText(message);
        layout.addView(text);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        dialog.show();
        return dialog;
    }
}
