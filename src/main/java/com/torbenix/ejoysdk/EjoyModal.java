/*
 * Keeps at most one modal in a static field: open closes any earlier one, then builds an
 * AlertDialog whose buttons map to list positions 0, 1 and 2. A click clears the field and answers
 * the cbid; close hands the dismissal to the UI thread. Since the dialog cannot be cancelled, a
 * modal with no buttons goes away only through close or a later open.
 */
package com.torbenix.ejoysdk;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.torbenix.ejoysdk.utils.JsonUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * MODAL_OPEN shows a dialog with params "title", "text" and up to three "buttons"; pressing one
 * answers the cbid with {"index": its place in "buttons"}. MODAL_CLOSE dismisses it unanswered.
 */
public class EjoyModal {
    /**
     * Only the length is used, to cap the buttons at three; positions 0, 1 and 2 become the
     * positive, negative and neutral buttons in the branches below.
     */
    private static final int[] WHICH = {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE,
            DialogInterface.BUTTON_NEUTRAL};
    private static AlertDialog sDialog;

    public static void open(final int cbid, JSONObject params, byte[] chunk) {
        close();
        AlertDialog.Builder builder = new AlertDialog.Builder(EjoySDK.getInstance().getCtx())
                .setTitle(params.optString("title"))
                .setMessage(params.optString("text"))
                .setCancelable(false);
        JSONArray buttons = params.optJSONArray("buttons");
        // A missing "buttons" array gives a dialog with no buttons, and entries past the third are
        // ignored.
        for (int i = 0; buttons != null && i < buttons.length() && i < WHICH.length; i++) {
            // A per-iteration final copy, so each listener answers its own position rather than
            // the last value of i.
            final int index = i;
            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // AlertDialog buttons dismiss the dialog on their own; clearing the field
                    // keeps a later close from dismissing it again.
                    sDialog = null;
                    JSONObject result = new JSONObject();
                    JsonUtil.pubObject(result, "index", index);
                    LuaCall.onAsyncCallResponse(cbid, result, null);
                }
            };
            if (i == 0) {
                builder.setPositiveButton(buttons.optString(i), listener);
            } else if (i == 1) {
                builder.setNegativeButton(buttons.optString(i), listener);
            } else {
                builder.setNeutralButton(buttons.optString(i), listener);
            }
        }
        // show() creates and displays the dialog and returns it, so close() can reach it later.
        sDialog = builder.show();
    }

    public static void close() {
        // Copied and cleared before posting, so the runnable dismisses exactly this dialog even if
        // an open runs before it.
        final AlertDialog dialog = sDialog;
        sDialog = null;
        if (dialog != null) {
            // MODAL_CLOSE is a sync_call, so it may come on Lua's thread.
            EjoySDK.getInstance().getCtx().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
        }
    }
}
