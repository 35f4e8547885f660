/*
 * Fixed settings for this white-label build: a required chain id, label and name strings, and the
 * single allowed country code.
 */
package wl.mx.chilis.android.utils;

public class WhitelabelConstants {

	public final static boolean IS_CHAIN_ID_REQUIRED = true;
	public final static int CHAIN_ID = 22;
	public final static String LABLE_STRING_NAME = "WL4";
	public final static String[] ALLOWED_COUNTRIES = {"MX"};
    public final static String WHITELABLE_NAME = "chilis";


}
