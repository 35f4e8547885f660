package wl.mx.chilis.android.utils.serverUtils;

import android.text.TextUtils;

import wl.mx.chilis.android.data.models.Area;
import wl.mx.chilis.android.data.models.City;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.Constants;
import wl.mx.chilis.android.utils.UrlUtils;
import wl.mx.chilis.android.utils.WhitelabelConstants;

/**
 * Builds the API's URLs on the selected country's url (else Constants.BASE_URL). Every value is
 * URL-encoded here, except the ones the callers already encode (postcode, polygon search text,
 * forgot-password e-mail), so the OAuth signature covers the whole query.
 */
public class APIUrls {

	/**
	 * The system property "chilis.server" (e.g. http://127.0.0.1:8080) points every address the
	 * code names at that server: the scheme and host of a fixed URL are swapped for its value.
	 */
	public static final String SERVER_PROPERTY = "chilis.server";

	public static String onServer(String url) {
		String server = System.getProperty(SERVER_PROPERTY);
		if (TextUtils.isEmpty(server) || url == null || !url.contains("://")) {
			return url;
		}
		int pathStart = url.indexOf('/', url.indexOf("://") + 3);
		// The trailing "/" is dropped so the path's own "/" is not doubled.
		if (server.endsWith("/")) {
			server = server.substring(0, server.length() - 1);
		}
		return server + (pathStart < 0 ? "" : url.substring(pathStart));
	}

	private static String base() {
		String url = SharedPreferencesData.getCountryUrl();
		// Only Constants.BASE_URL goes through onServer; a stored country url is used as it is.
		return TextUtils.isEmpty(url) ? onServer(Constants.BASE_URL) : url;
	}

	private static String enc(Object value) {
		// A null value becomes "null" and is sent encoded.
		return UrlUtils.encodeString(String.valueOf(value));
	}

	/**
	 * The area as Area.toJson sends it: coordinates for polygon configurations or unsaved areas
	 * (id <= 0), else the area id. Empty for no area.
	 */
	private static String areaQuery(Area area) {
		if (area == null) {
			return "";
		}
		boolean isLocationPolygon = ConfigurationStore.getConfiguration() != null
				&& ConfigurationStore.getConfiguration().getApiConfiguration() != null
				&& ConfigurationStore.getConfiguration().getApiConfiguration().isLocationPolygons();
		// An id <= 0 covers unsaved areas. A missing latitude or longitude is left out, so an area
		// with neither adds nothing to the query.
		if (isLocationPolygon || area.getId() <= 0) {
			String query = "";
			if (area.getLatitude() != null) {
				query += "&latitude=" + enc(area.getLatitude());
			}
			if (area.getLongitude() != null) {
				query += "&longitude=" + enc(area.getLongitude());
			}
			return query;
		}
		return "&area_id=" + enc(area.getId());
	}

	private static String chain() {
		// Empty when no chain id is required. areaQuery parts start with "&", and url() drops that
		// "&" when the chain part is empty.
		return WhitelabelConstants.IS_CHAIN_ID_REQUIRED ? "chain_id=" + enc(WhitelabelConstants.CHAIN_ID) : "";
	}

	/**
	 * Joins the path and the query parts, dropping a leading "&" and leaving out an empty query.
	 */
	private static String url(String path, String query) {
		// Only one leading "&" is removed. For example, an empty chain and area 7 give
		// "/vendors?area_id=7".
		if (query.startsWith("&")) {
			query = query.substring(1);
		}
		return base() + path + (query.length() > 0 ? "?" + query : "");
	}

	public static String getTokenUrl() {
		return base() + "/oauth/token";
	}

	public static String getUserTokenUrl() {
		return base() + "/oauth/customer_token";
	}

	public static String getCountryConfigurationUrl() {
		return base() + "/configuration";
	}

	public static String getTranslationsUrl() {
		return base() + "/translations";
	}

	public static String getCityListUrl() {
		return base() + "/cities";
	}

	public static String getAreaByCityUrl(City city) {
		return url("/areas", city != null ? "city_id=" + enc(city.getId()) : "");
	}

	public static String getAreaByPostCodeUrl(City city, String postCode) {
		// postCode is inserted as given, since callers pass it already encoded.
		return url("/areas", "postcode=" + postCode + (city != null ? "&city_id=" + enc(city.getId()) : ""));
	}

	public static String getAreaByPolygon(String address, City city, int areaId) {
		// The address is inserted as given, since callers pass it already encoded.
		return url("/areas/search", "q=" + address + (city != null ? "&city_id=" + enc(city.getId()) : "")
				+ (areaId > 0 ? "&area_id=" + enc(areaId) : ""));
	}

	public static String getAreaByPolygonDetails(String extendedDetailsId) {
		return base() + "/areas/details/" + enc(extendedDetailsId);
	}

	public static String getReverseGeocodingUrl(double latitude, double longitude, boolean areas) {
		return url("/areas/geocode", "latitude=" + enc(latitude) + "&longitude=" + enc(longitude)
				+ "&type=" + (areas ? "areas" : "polygon"));
	}

	public static String getVendorsList(Area area) {
		return url("/vendors", chain() + areaQuery(area));
	}

	public static String getVendorsListMetaUrl(Area area) {
		return url("/vendors/metadata", chain() + areaQuery(area));
	}

	public static String getVendorUrl(int vendorId, Area area) {
		return url("/vendors/" + vendorId, areaQuery(area));
	}

	public static String getVendorMetaUrl(int vendorId) {
		return base() + "/vendors/" + vendorId + "/metadata";
	}

	public static String getValidateVendorArea(int vendorId, Area area) {
		return url("/vendors/" + vendorId + "/delivers", areaQuery(area));
	}

	public static String getVendorReviewsUrl(int vendorId, int limit, int offset) {
		return url("/vendors/" + vendorId + "/reviews", "limit=" + limit + "&offset=" + offset);
	}

	public static String getReviewsUrl() {
		return base() + "/reviews";
	}

	public static String getDealsListUrl(Area area) {
		return url("/deals", chain() + areaQuery(area));
	}

	public static String getCalculateCartUrl() {
		return base() + "/cart/calculate";
	}

	public static String getOrderUrl() {
		return base() + "/orders";
	}

	public static String getPostGuestOrderUtl() {
		return base() + "/orders/guest";
	}

	public static String getReorderUrl(Area area, int offset, int limit) {
		return url("/orders", "offset=" + offset + "&limit=" + limit + areaQuery(area));
	}

	public static String getCreateGuestUrl() {
		return base() + "/customers/guest";
	}

	/**
	 * Already holds a query ("?"), as GetCustomerInfoRequest appends "&customer_option=…".
	 */
	public static String getCustomerUrl() {
		// When no chain id is required this ends in a bare "?", and the appended
		// "&customer_option=…" follows it directly.
		return base() + "/customers?" + chain();
	}

	public static String getChangePasswordUrl() {
		return base() + "/customers/password";
	}

	public static String getForgotPasswordUrl(String email) {
		// The e-mail is inserted as given, since callers pass it already encoded.
		return base() + "/customers/forgot_password?email=" + email;
	}

	/**
	 * Vendor id 0 is the address collection (as CreateUserAddress posts to it); a vendor id asks
	 * which addresses that vendor delivers to.
	 */
	public static String getCustomerAddressesUrl3(int vendorId) {
		// The vendor id is an int, so it needs no encoding.
		return url("/customers/addresses", vendorId > 0 ? "vendor_id=" + vendorId : "");
	}

	public static String getCustomerAddressUrlWithId(int addressId) {
		return base() + "/customers/addresses/" + addressId;
	}

	public static String getCustomerGetCreditCardsUrl() {
		return base() + "/customers/cards";
	}

	public static String getAdyenDeleteUrl(long cardId) {
		return base() + "/customers/cards/" + cardId;
	}

	public static String getAdyenPayUrl() {
		return base() + "/payments/adyen";
	}

	public static String getAdyenGuestPayUrl() {
		return base() + "/payments/adyen/guest";
	}

	public static String get3DSecureUrl(String orderCode) {
		return base() + "/payments/adyen/verify/" + enc(orderCode);
	}

	public static String getHelpPagesUrl() {
		return base() + "/cms";
	}
}
