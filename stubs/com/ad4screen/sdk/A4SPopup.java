// Stand-in for the SDK's A4SPopup: an activity that shows a push message in a dialog; OK opens the notification's intent.
package com.ad4screen.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

public class A4SPopup extends Activity {
    private static final String EXTRA_TYPE = "com.ad4screen.sdk.extra.POPUP_TYPE";
    private static final String EXTRA_CONTENT = "com.ad4screen.sdk.extra.POPUP_CONTENT";
    private static final String EXTRA_ID = "com.ad4screen.sdk.extra.POPUP_ID";

    /** The intent that opens the popup for a content of NotificationDisplayer.getPopupContent. */
    public static Intent build(Context context, int type, Bundle content, int id) {
        return new Intent(context, A4SPopup.class).putExtra(EXTRA_TYPE, type).putExtra(EXTRA_CONTENT, content)
                .putExtra(EXTRA_ID, id);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle content = getIntent().getBundleExtra(EXTRA_CONTENT);
        if (content == null) {
            finish();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(content.getString("title"))
                .setMessage(content.getString("text"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent open = content.getParcelable("intent");
                        if (open != null) {
                            startActivity(open);
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }
}
