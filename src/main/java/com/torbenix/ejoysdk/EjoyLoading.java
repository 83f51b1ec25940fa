/*
 * Keeps at most one loading dialog in a static field: show dismisses any earlier one, then builds
 * a padded row holding a spinner and an optional text view on the SDK's Activity. dismiss is the
 * only way the dialog goes away.
 */
package com.torbenix.ejoysdk;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.json.JSONObject;

/**
 * LOADING_SHOW / LOADING_DISMISS: one loading dialog (a spinner and params "text") over the game.
 */
public class EjoyLoading {
    private static Dialog sDialog;

    public static void show(JSONObject params) {
        // Dismissing first keeps a single tracked dialog; otherwise an older one would stay on
        // screen with nothing left to close it.
        dismiss();
        Activity activity = EjoySDK.getInstance().getCtx();
        LinearLayout layout = new LinearLayout(activity);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(activity));
        String text = params.optString("text");
        // optString gives an empty string for a missing "text", so the row then holds only the
        // spinner.
        if (!text.isEmpty()) {
            TextView textView = new TextView(activity);
            textView.setText(text);
            textView.setPadding(30, 0, 0, 0);
            layout.addView(textView);
        }
        sDialog = new Dialog(activity);
        sDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sDialog.setContentView(layout);
        // Back presses and outside taps don't close it; only dismiss() does.
        sDialog.setCancelable(false);
        sDialog.show();
    }

    public static void dismiss() {
        if (sDialog != null) {
            sDialog.dismiss();
            sDialog = null;
        }
    }
}
