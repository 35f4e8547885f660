package wl.mx.chilis.android.utils;

import java.util.ArrayList;
import java.util.List;

import wl.mx.chilis.android.data.models.MobileCountryCode;

/**
 * Dialling codes for the mobile number field: Mexico first, then its neighbours and the other
 * countries of Central America. The country names come from the device locale.
 */
public class MobileCodeUtils {

    /**
     * Each pair is an ISO country code and a dialling code without "+". US and CA share "1", so
     * lookups go by country, not by code.
     */
    private static final String[][] CODES = {
            {"MX", "52"}, {"US", "1"}, {"GT", "502"}, {"BZ", "501"}, {"SV", "503"}, {"HN", "504"},
            {"NI", "505"}, {"CR", "506"}, {"PA", "507"}, {"CA", "1"}, {"CO", "57"}, {"ES", "34"}
    };

    public static List<MobileCountryCode> sCodeList = new ArrayList<>();

    static {
        for (String[] code : CODES) {
            sCodeList.add(new MobileCountryCode(code[0], code[1], null));
        }
    }

    /**
     * Returns the dialling code without "+", or "" for a country not in the table.
     */
    public static String getMobileCodeForCountry(String isoCountryCode) {
        for (MobileCountryCode code : sCodeList) {
            // Case is ignored, so "mx" matches "MX", and the first match wins. A null country
            // matches nothing and gives "".
            if (code.getCode().equalsIgnoreCase(isoCountryCode)) {
                return code.getMobileCode();
            }
        }
        return "";
    }
}
