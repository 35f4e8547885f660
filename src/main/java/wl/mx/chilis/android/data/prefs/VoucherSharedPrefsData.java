package wl.mx.chilis.android.data.prefs;

import de.greenrobot.event.EventBus;

import java.util.Calendar;
import java.util.Date;

import wl.mx.chilis.android.callbacks.PushVoucherDeletedEvent;
import wl.mx.chilis.android.data.models.PushVoucher;

/**
 * Voucher Shared Preferences Data
 * Store the vouchers received to later apply them to an order
 */
public class VoucherSharedPrefsData {
    /**
     * Format is code then country. For code "ABC" and country "mx" the key is
     * "saved_voucher_ABC_mx"; a null country yields "saved_voucher_ABC_null".
     */
    private static final String SHARED_PREFERENCE_VOUCHER = "saved_voucher_%1$s_%2$s";
    private static final String SHARED_PREFERENCE_VOUCHERS_LIST = "saved_vouchers_%s";
    private static final String SHARED_PREFERENCE_USED_VOUCHERS_LIST = "used_vouchers_%s";

    /**
     * Returns voucher code to be saved in the vouchers list
     * @param voucherCode voucher code to use in the list
     * @return voucher code in list format
     */
    private static String getVoucherCodeForList(final String voucherCode) {
        // Each code is wrapped in underscores so the list is one string such as "_A__B_". Matching
        // is by substring, so a code that itself contains "_" could match across the boundary
        // between two neighbours.
        return "_" + voucherCode + "_";
    }

    /**
     * Tries to save a voucher
     * @return true if the voucher has been correctly saved
     *         or false if it was not possible to saved it
     */
    public static boolean saveVoucher(final PushVoucher voucher) {
        boolean voucherSaved = false;
        // If there is no code, the voucher can not be saved
        if (voucher != null && voucher.code != null && !isVoucherExpired(voucher)) {
            voucherSaved = true;
            //Get the country
            String countryCode = voucher.countryCode;
            // A voucher with no country is stored under the currently selected country.
            if (countryCode == null) {
                countryCode = SharedPreferencesData.getCountryCode();
            }
            // Save the full voucher
            final String keyVoucher = String.format(SHARED_PREFERENCE_VOUCHER, voucher.code, countryCode);
            final String voucherStr = voucher.getAsString();
            SharedPreferencesData.saveString(keyVoucher, voucherStr);
            // Add to the list of vouchers
            final String keyVouchersList = String.format(SHARED_PREFERENCE_VOUCHERS_LIST, countryCode);
            String vouchersList = SharedPreferencesData.getString(keyVouchersList, "");
            final String keyVoucherForList = getVoucherCodeForList(voucher.code);
            // Prevents the same code appearing twice in the list; the full voucher entry is still
            // overwritten with the new data.
            if (!vouchersList.contains(keyVoucherForList)) {
                vouchersList += keyVoucherForList;
                SharedPreferencesData.saveString(keyVouchersList, vouchersList);
            }
        }
        return voucherSaved;
    }

    /**
     * Delete a voucher from the shared preferences
     * @param voucher voucher to delete
     */
    public static void deleteVoucher(final PushVoucher voucher) {
        // If there is no code, the voucher can not exists
        if (voucher != null && voucher.code != null) {
            //Get the country
            String countryCode = voucher.countryCode;
            if (countryCode == null) {
                countryCode = SharedPreferencesData.getCountryCode();
            }
            // Remove the full voucher
            final String keyVoucher = String.format(SHARED_PREFERENCE_VOUCHER, voucher.code, countryCode);
            // Storing null through SharedPreferences.Editor.putString removes the key.
            SharedPreferencesData.saveString(keyVoucher, null);
            // Remove from the list of vouchers
            removeVoucherFromlist(voucher.code, countryCode);
        }
    }

    /**
     * Only the first occurrence is cut out, which is enough because saveVoucher never appends a
     * duplicate.
     */
    private static void removeVoucherFromlist(final String voucherCode, final String countryCode) {
        //Get the voucher code in the needed format
        final String keyVoucherForList = getVoucherCodeForList(voucherCode);
        // Get the vouchers list
        final String keyVouchersList = String.format(SHARED_PREFERENCE_VOUCHERS_LIST, countryCode);
        String vouchersList = SharedPreferencesData.getString(keyVouchersList, "");
        // If the vouchers list contains the voucher, remove it
        int startPosition = vouchersList.indexOf(keyVoucherForList);
        if (startPosition >= 0) {
            // Example: list "_A__B__C_" minus "_B_" gives "_A__C_", which keeps the
            // double-underscore separator intact.
            vouchersList = vouchersList.substring(0, startPosition) + vouchersList.substring(
                    startPosition + keyVoucherForList.length(), vouchersList.length());
            SharedPreferencesData.saveString(keyVouchersList, vouchersList);
        }
    }

    /**
     * Add a voucher code to the list of used ones.
     * It will remove it from the list of saved vouchers
     * as a used voucher cannot be applied again.
     * @param voucherCode voucher code to mark as used
     */
    public static void setVoucherUsed(final String voucherCode) {

        // Always uses the current country, unlike the other methods that accept one. The voucher
        // entry itself is kept; only its code moves from the available list to the used list.
        if (voucherCode != null) {
            final String countryCode = SharedPreferencesData.getCountryCode();
            // Add to the list of used vouchers
            final String keyVouchersList = String.format(SHARED_PREFERENCE_USED_VOUCHERS_LIST, countryCode);
            String vouchersList = SharedPreferencesData.getString(keyVouchersList, "");
            final String keyVoucherForList = getVoucherCodeForList(voucherCode);
            if (!vouchersList.contains(keyVoucherForList)) {
                vouchersList += keyVoucherForList;
                SharedPreferencesData.saveString(keyVouchersList, vouchersList);
            }
            // Remove the used voucher from the list of available vouchers
            removeVoucherFromlist(voucherCode, countryCode);
        }
    }

    /**
     * @param voucherCode voucher code that will be searched
     * @param countryCode country code in which will be
     *                    done the search (null for current)
     * @return True if the voucher code was added
     */
    public static boolean isVoucherAdded(final String voucherCode, String countryCode) {
        boolean voucherAdded = false;
        if (voucherCode != null) {
            if (countryCode == null) {
                countryCode = SharedPreferencesData.getCountryCode();
            }
            // Get the vouchers list
            final String keyVouchersList = String.format(SHARED_PREFERENCE_VOUCHERS_LIST, countryCode);
            final String vouchersList = SharedPreferencesData.getString(keyVouchersList, "");
            // Check whether the vouchers list contains the voucher
            voucherAdded = vouchersList.indexOf(getVoucherCodeForList(voucherCode)) >= 0;
        }
        return voucherAdded;
    }

    /**
     * @param voucherCode voucher code that will be searched
     * @param countryCode country code in which will be
     *                    done the search (null for current)
     * @return True if the voucher code was used previously
     */
    public static boolean isVoucherUsed(final String voucherCode, String countryCode) {
        boolean voucherUsed = false;
        if (voucherCode != null) {
            if (countryCode == null) {
                countryCode = SharedPreferencesData.getCountryCode();
            }
            // Get the used vouchers list
            final String keyVouchersList = String.format(SHARED_PREFERENCE_USED_VOUCHERS_LIST, countryCode);
            final String vouchersList = SharedPreferencesData.getString(keyVouchersList, "");
            // Check whether the used vouchers list contains the voucher
            voucherUsed = vouchersList.indexOf(getVoucherCodeForList(voucherCode)) >= 0;
        }
        return voucherUsed;
    }

    /**
     * Return an array with the codes of the vouchers received and not yet used
     * @param countryCode country code for which will be raised the request (null if current)
     * @return array with the vouchers codes or null if there are none
     */
    public static String[] getVoucherCodes(String countryCode) {
        if (countryCode == null) {
            countryCode = SharedPreferencesData.getCountryCode();
        }
        // Get the vouchers list
        final String keyVouchersList = String.format(SHARED_PREFERENCE_VOUCHERS_LIST, countryCode);
        final String vouchersListStr = SharedPreferencesData.getString(keyVouchersList, "");
        return separateVouchers(vouchersListStr);
    }

    /**
     * Returns null for an empty list, never an empty array.
     */
    private static String[] separateVouchers(final String vouchersListStr) {
        String[] vouchers = null;
        if (vouchersListStr.length() > 0) {
            // Example: "_A__B_" splits into ["_A", "B_"], and the trimming below turns it into
            // ["A", "B"]. With a single code, "_A_" gives ["_A_"], and both trims apply to that
            // same element.
            vouchers = vouchersListStr.split("__");
        }
        // The first and last codes have a extra "_", remove it from them
        if (vouchers != null && vouchers.length > 0 && vouchers[0].length() > 0) {
            vouchers[0] = vouchers[0].substring(1);
            vouchers[vouchers.length - 1] = vouchers[vouchers.length - 1].substring(0, vouchers[vouchers.length - 1]
                    .length() - 1);
        }
        return vouchers;
    }

    private static boolean isVoucherExpired(final PushVoucher voucher) {
        boolean expired = false;
        if (voucher != null) {
            // An expiration date is needed
            Date expiration = voucher.getExpirationAsDate();
            if (expiration != null) {
                // The comparison uses the device clock, so a wrong clock changes which vouchers
                // count as expired.
                expired = expiration.before(Calendar.getInstance().getTime());
            }
        }
        return expired;
    }

    /**
     * Updates the list of saved vouchers and removes expired ones
     * @param countryCode country code for which will be reviewed the expired vouchers
     */
    public static void updateExpiredVouchers(final String countryCode) {
        // Get the saved voucher codes
        final String[] vouchers = getVoucherCodes(countryCode);

        // Read all saved vouchers one at a time and delete the expired ones
        boolean vouchersDeleted = false;
        if (vouchers != null) {
            for (final String voucherCode : vouchers) {
                final PushVoucher voucher = getVoucher(voucherCode, countryCode);
                // A missing voucher entry makes getVoucher return whatever createFromString gives
                // for null; isVoucherExpired treats a null voucher as not expired, so that code
                // stays in the list.
                if (isVoucherExpired(voucher)) {
                    // deleteVoucher uses the voucher's own stored country rather than the
                    // countryCode argument, falling back to the current country when the voucher
                    // has none.
                    deleteVoucher(voucher);
                    vouchersDeleted = true;
                }
            }
        }

        // If something was deleted, notify it
        if (vouchersDeleted) {
            // Posted once per pass, not once per deleted voucher.
            EventBus.getDefault().post(new PushVoucherDeletedEvent());
        }
    }

    /**
     * Get array with the vouchers codes
     * @return array with used vouchers codes
     */
    public static String[] getUsedVoucherCodes(String countryCode) {
        if (countryCode == null) {
            countryCode = SharedPreferencesData.getCountryCode();
        }
        // Get the vouchers list
        final String keyVouchersList = String.format(SHARED_PREFERENCE_USED_VOUCHERS_LIST, countryCode);
        final String vouchersListStr = SharedPreferencesData.getString(keyVouchersList, "");
        return separateVouchers(vouchersListStr);
    }

    /**
     * Returns the saved voucher
     * @param voucherCode voucher code for which the voucher is going to be returned
     * @param countryCode country code in which will be done the request (null if current)
     * @return voucher data requested or null if it does not exists
     */
    public static PushVoucher getVoucher(final String voucherCode, String countryCode) {
        if (countryCode == null) {
            countryCode = SharedPreferencesData.getCountryCode();
        }
        final String key = String.format(SHARED_PREFERENCE_VOUCHER, voucherCode, countryCode);
        // A missing entry passes null on to createFromString.
        final String voucherStr = SharedPreferencesData.getString(key, null);
        return PushVoucher.createFromString(voucherStr);
    }
}
