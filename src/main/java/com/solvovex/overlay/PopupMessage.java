package com.solvovex.overlay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.widget.TextView;

import com.solvovex.R;
import com.solvovex.utils.LogService;

/**
 * The scanner's hint bubble (layout popup_message, inside the overlay) and the app-update prompt.
 * One hint shows at a time; MSG_TYPE_NONE hides it.
 */
public class PopupMessage {

    public static final int MSG_TYPE_NONE = 0;
    public static final int MSG_TYPE_NO_CONN = 1;
    public static final int MSG_TYPE_7SEC = 2;
    public static final int MSG_TYPE_FLASHLIGHT = 3;
    public static final int MSG_TYPE_SLOW_CONN = 4;
    public static final int MSG_TYPE_ICON_INFO = 5;
    public static final int MSG_TYPE_HEADPHONES = 6;

    // Hint texts by message type.
    private static final int[] TEXTS = {0, R.string.popup_no_conn, R.string.popup_7sec,
            R.string.popup_flashlight, R.string.popup_slow_conn, R.string.popup_icon_info, R.string.popup_headphones};
    private static final int[] TEXTS_CN = {0, R.string.popup_no_conn_cn, R.string.popup_7sec_cn,
            R.string.popup_flashlight_cn, R.string.popup_slow_conn_cn, R.string.popup_icon_info_cn, R.string.popup_headphones_cn};

    private final TextView mText;
    private volatile int mMessageType = MSG_TYPE_NONE;

    public PopupMessage(Activity activity, ConstraintLayout overlay) {
        mText = (TextView) overlay.findViewById(R.id.popup_message_text);
    }

    public int getMessageType() {
        return mMessageType;
    }

    /** The type changes at once (callers on other threads read it); the view on the UI thread. */
    public void showMessage(Activity activity, int type, final boolean chinese) {
        mMessageType = type;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int current = mMessageType;
                if (current == MSG_TYPE_NONE) {
                    mText.setVisibility(View.GONE);
                } else {
                    mText.setText((chinese ? TEXTS_CN : TEXTS)[current]);
                    mText.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Asks the user to update the app (Chinese for "cn"); returns the dialog, or the current one
     * while it is still showing. Call on the UI thread.
     */
    public static AlertDialog showAppUpdateMessage(final Activity activity, ConstraintLayout overlay,
                                                   String countryCode, AlertDialog current) {
        if (current != null && current.isShowing()) {
            return current;
        }
        boolean cn = "cn".equalsIgnoreCase(countryCode);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(cn ? R.string.popup_update_title_cn : R.string.popup_update_title)
                .setMessage(cn ? R.string.popup_update_text_cn : R.string.popup_update_text)
                .setPositiveButton(cn ? R.string.popup_update_button_cn : R.string.popup_update_button, (d, which) -> {
                    try {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + activity.getPackageName())));
                    } catch (ActivityNotFoundException e) {
                        LogService.log("PopupMessage", "no app store: " + e);
                    }
                })
                .create();
        dialog.show();
        return dialog;
    }
}
