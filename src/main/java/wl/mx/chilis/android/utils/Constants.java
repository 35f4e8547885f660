/*
 * Holds app-wide constant values for formats, platform and brand names, endpoint, encoding, font
 * path and switches.
 */
package wl.mx.chilis.android.utils;

public class Constants {

    public static final String DATE_REVIEW_FORMAT = "yyyy-MM-dd";

    public static final String TIME_FORMAT = "HH:mm";

    public static final String SERVER_VERSION = "3.0";

    public static final String APP_PLATFORM = "android";

    /**
     * DeviceUtils.getShouldForceUpdate appends this brand after an underscore to build one of its
     * lookup keys.
     */
    public static final String APP_BRAND = "hellofood";

    public static final String APP_BRAND_FOODPANDA = "foodpanda";

    public static final String BASE_URL = "https://api.delivery.example";

    public static final String ENVIRONMENT = "live";

    public static final String ENCODING = "utf-8";

    public static final String BUG_SENSE = "YOUR_BUGSENSE_API_KEY";

    public static final String DEFAULT_FONT = "fonts/Roboto-Regular.ttf";

    public static final boolean ENABLE_LOGS = false;

    public static final String GTM_ID = "GTM-XXXXXX";
}
