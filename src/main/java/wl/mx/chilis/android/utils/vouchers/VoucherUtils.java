/*
 * Handles vouchers sent by push: reads them from intent extras, persists them per country and
 * posts an EventBus event for new ones, and lists the stored vouchers of the current country after
 * expired ones are updated. Clipboard helpers copy or read a code, choosing the clipboard API by
 * SDK level, and a device check matches the model against a list.
 */
package wl.mx.chilis.android.utils.vouchers;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import wl.mx.chilis.android.FoodpandaApplication;
import wl.mx.chilis.android.callbacks.NewPushVoucherEvent;
import wl.mx.chilis.android.data.models.PushVoucher;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.data.prefs.VoucherSharedPrefsData;

public abstract class VoucherUtils {

    public static void checkIntentForVoucher(Bundle extra) {
        // Both "vc" and "vt" must be present; absent "t" or "pt" give null strings and absent "ed"
        // gives 0.
        if (extra != null
                && extra.containsKey("vc")
                && extra.containsKey("vt")) {
            String code = extra.getString("vc");
            String text = extra.getString("vt");
            String title = extra.getString("t");
            String popup = extra.getString("pt");
            long validUntil = extra.getLong("ed");

            // A present but empty code is ignored.
            if (!TextUtils.isEmpty(code)) {
                PushVoucher voucher = new PushVoucher(SharedPreferencesData.getCountryCode(), code,
                        text, popup, title, validUntil, null);
                // Subscribers are notified only when saveVoucher returns true.
                if (VoucherSharedPrefsData.saveVoucher(voucher)) {
                    EventBus.getDefault().post(new NewPushVoucherEvent(voucher));
                }
            }
        }

    }

    /**
     * Returns false for a null or empty list; matching ignores case, e.g. "nexus 5" matches model
     * "Nexus 5".
     */
    public static boolean isValidDevice(List<String> list) {
        boolean isValid = false;
        if (list != null && list.size() > 0) {
            for (String s : list) {
                if (s.equalsIgnoreCase(Build.MODEL)) {
                    isValid = true;
                    break;
                }
            }
        }
        return isValid;
    }

    @SuppressLint("NewApi")
    public static void saveToClipboard(String code, String description) {
        // Below API 11 the old text clipboard holds plain text only, so description is dropped;
        // otherwise it becomes the clip label.
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) FoodpandaApplication.getAppContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(code);
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) FoodpandaApplication
                    .getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(description, code);
            clipboard.setPrimaryClip(clip);
        }
    }

    @SuppressLint("NewApi")
    public static String getTextInClipboard() {
        String currentCodeInClipboard = null;
        if (Build.VERSION.SDK_INT < 11) {
            ClipboardManager clipboard = (ClipboardManager) FoodpandaApplication.getAppContext()
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            if (clipboard.hasText()) {
                currentCodeInClipboard = clipboard.getText().toString();
            }
        } else {
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) FoodpandaApplication
                    .getAppContext().getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = clipboard.getPrimaryClip();
            // Only a clip with exactly one item is read; empty or multi-item clips give null.
            if (clip != null
                    && clip.getItemCount() == 1) {
                CharSequence text = clip.getItemAt(0).getText();
                // A non-text item, such as a URI or intent, has null text, leaving the result
                // null.
                if (text != null) {
                    currentCodeInClipboard = text.toString();
                }
            }
        }
        return currentCodeInClipboard;
    }

    public static ArrayList<PushVoucher> getVouchers() {
        ArrayList<PushVoucher> vouchers = new ArrayList<PushVoucher>();
        String cc = SharedPreferencesData.getCountryCode();
        // Runs before the codes are read, so its changes for this country show in the list.
        VoucherSharedPrefsData.updateExpiredVouchers(cc);
        String[] codes = VoucherSharedPrefsData.getVoucherCodes(cc);
        if (codes != null) {
            for (String code : codes) {
                PushVoucher voucher = VoucherSharedPrefsData.getVoucher(code, cc);
                // Codes without a stored voucher are skipped; the result is empty, never null,
                // when none remain.
                if (voucher != null) {
                    vouchers.add(voucher);
                }
            }
        }
        return vouchers;
    }
}
