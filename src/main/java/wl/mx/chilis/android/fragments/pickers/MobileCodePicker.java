/*
 * Builds a cancelable single-choice dialog over the shared MobileCodeUtils.sCodeList. Tapping an
 * entry hands that element to the callback and dismisses the dialog. When the list is null or
 * empty, the dialog has no items.
 */
package wl.mx.chilis.android.fragments.pickers;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import wl.mx.chilis.android.adapters.MobileCodeAdapter;
import wl.mx.chilis.android.callbacks.MobileCodeCallback;
import wl.mx.chilis.android.utils.MobileCodeUtils;

public class MobileCodePicker {

    /**
     * Get code selection dialog.
     *
     * @param context for creating the dialog
     * @param callback for receiving chosen item
     * @return the item selection dialog
     */
    public static Dialog getDialog(final Context context, final MobileCodeCallback callback) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if ((MobileCodeUtils.sCodeList != null) && (!MobileCodeUtils.sCodeList.isEmpty())) {
            MobileCodeAdapter adapter = new MobileCodeAdapter(MobileCodeUtils.sCodeList);
            // A checked index of -1 preselects nothing.
            builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The index is looked up in the shared list as it stands at click time, not as
                    // it stood when the dialog was built.
                    callback.onCodeSelected(MobileCodeUtils.sCodeList.get(which));
                    dialog.dismiss();
                }
            });
        }

        builder.setCancelable(true);

        return builder.create();
    }

}
