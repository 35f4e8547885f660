/*
 * Holds the string names the app uses to build request parameters and to read JSON answers from
 * its own server API and from Google web services, along with navigation action values and a
 * Bundle key. No logic runs here; other classes read these values when they put or get fields.
 * Each value is a compile-time constant expression, so Java copies it into every class that uses
 * it, and changing a value means recompiling those classes. Many constants in different groups
 * hold the same string, but each is a separate declaration, so editing one leaves the others
 * unchanged.
 */
package wl.mx.chilis.android.utils.serverUtils;

/**
 * Declared abstract and holding only static members, so it cannot be created with new and works
 * purely as a namespace: callers write ApiKeys.NAME.
 */
public abstract class ApiKeys {

	/* NAVIGATION ACTIONS */

	public static final String ACTION_AREA = "area";
	public static final String ACTION_CATEGORY = "category";
	public static final String ACTION_DEALS = "deals";
	public static final String ACTION_GEOLOCATION = "geolocation";
	public static final String ACTION_MENU = "menu";
	/**
	 * The action values are plain strings. A value read from JSON or a Bundle is a different
	 * String object from these literals, so it has to be compared with equals rather than ==, and
	 * any value outside this set matches none of them.
	 */
	public static final String ACTION_NONE = "none";
	/**
	 * The constant name says past orders but the value is orders, which is also the value of
	 * JSON_VENDOR_ORDERS_KEY. Matching is by value, so only orders ever appears on the wire.
	 */
	public static final String ACTION_PAST_ORDERS = "orders";
	public static final String ACTION_VENDOR = "vendor";
	/**
	 * A key rather than an action value. Whatever writes the extra and whatever reads it must both
	 * use this constant, because a Bundle lookup under any other key returns null.
	 */
	public static final String BUNDLE_NAVIGATION_ACTION_CONTEXT = "navigation_action_context";


	/* API ANSWER */

	public static final String JSON_ANSWER_STATUS_KEY = "status";
	/**
	 * These two and JSON_ANSWER_STATUS_KEY name the top-level fields of a server answer, so the
	 * payload and any errors sit beside status in the same object.
	 */
	public static final String JSON_ANSWER_DATA_KEY = "data";
	public static final String JSON_ANSWER_ERRORS_KEY = "errors";

	public static final String JSON_ERROR_CODE_KEY = "code";
	/**
	 * The message field is spelled msg. Looking up message instead would miss it, while code is
	 * the same string that several other groups use.
	 */
	public static final String JSON_ERROR_MESSAGE_KEY = "msg";


	/* SESSION API */

	public static final String PARAM_VENDOR_ID_KEY = "vendor_id";
	public static final String PARAM_SESSION_TOKEN_KEY = "session_token";
	public static final String PARAM_AREA_ID_KEY = "area_id";
	/**
	 * The session parameters spell the coordinates out as latitude and longitude, while the HTTP
	 * params below use lat and lng. The two sets cannot be swapped, because a field sent as
	 * latitude is not found under lat.
	 */
	public static final String PARAM_LATITUDE_KEY = "latitude";
	public static final String PARAM_LONGITUDE_KEY = "longitude";

	public static final String PARAM_LANGUAGE_KEY = "lang";
	public static final String PARAM_PLATFORM_KEY = "platform";
	public static final String PARAM_VERSION_KEY = "version";

	public static final String PARAM_CITY_ID_KEY = "city_id";
	public static final String PARAM_CITY_KEY = "city";



	public static final String PARAM_BRAND_KEY = "brand";


	// HTTP params
	public static final String PARAM_LAT_KEY = "lat";
	/**
	 * Holds the same string as GOOGLE_LNG_KEY. PARAM_LAT_KEY is also the source of
	 * JSON_CITY_LAT_KEY, so editing it changes the city parser's key too.
	 */
	public static final String PARAM_LNG_KEY = "lng";
	public static final String PARAM_SORT_KEY = "sort";


	/* AREAS API */

	public static final String PARAM_AREAS_KEY = "areas";
	/**
	 * Shares the value areas with PARAM_AREAS_KEY but is declared separately, so the request name
	 * and the answer name can be edited independently.
	 */
	public static final String JSON_ADDRESS3_AREA_KEY = "areas";


	public static final String JSON_ADDRESS3_ID_KEY = "id";
	/**
	 * Address lines run from address_line1 to address_line5 with no line zero. The vendor group
	 * below reuses the first two names as its own literals.
	 */
	public static final String JSON_ADDRESS3_ADDRESS_LINE_1_KEY = "address_line1";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_2_KEY = "address_line2";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_3_KEY = "address_line3";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_4_KEY = "address_line4";
	public static final String JSON_ADDRESS3_ADDRESS_LINE_5_KEY = "address_line5";
	public static final String JSON_ADDRESS3_ADDRESS_OTHER_KEY = "address_other";
	public static final String JSON_ADDRESS3_CITY_KEY = "city";
	public static final String JSON_ADDRESS3_DISTRICT_KEY = "district";
	public static final String JSON_ADDRESS3_POSTCODE_KEY = "postcode";
	public static final String JSON_ADDRESS3_BUILDING_KEY = "building";
	public static final String JSON_ADDRESS3_ENTRANCE_KEY = "entrance";
	public static final String JSON_ADDRESS3_FLOOR_KEY = "floor";
	public static final String JSON_ADDRESS3_ROOM_KEY = "room";
	public static final String JSON_ADDRESS3_STRUCTURE_KEY = "structure";
	public static final String JSON_ADDRESS3_INTERCOM_KEY = "intercom";
	public static final String JSON_ADDRESS3_COMPANY_KEY = "company";
	public static final String JSON_ADDRESS3_AREA_ID_KEY = "area_id";
	public static final String JSON_ADDRESS3_CITY_ID_KEY = "city_id";
	public static final String JSON_ADDRESS3_FLAT_NUMBER_KEY = "flat_number";


	/* CMS API */

	public static final String JSON_CMS_ID = "id";
	/**
	 * code is also the value of JSON_ERROR_CODE_KEY, CUSTOMER3_CODE_KEY and
	 * JSON_ORDER_ORDER_CODE_KEY. The key alone does not say what the field means; that depends on
	 * which object is being parsed.
	 */
	public static final String JSON_CMS_CODE_KEY = "code";
	public static final String JSON_CMS_NAME_KEY = "name";
	public static final String JSON_CMS_CONTENT_KEY = "content";

	/* CUSTOMER API */

	public static final String PARAM_CUSTOMER_ADDRESS_ID_KEY = "customer_address_id";
	public static final String PARAM_CUSTOMER_TOKEN_KEY = "customer_token";
	/**
	 * For this group the customer's code is read from id, while the customer 3 group reads it from
	 * code. Given an answer with both id 5 and code C1, this constant yields 5 and
	 * CUSTOMER3_CODE_KEY yields C1.
	 */
	public static final String CUSTOMER_CODE_KEY = "id";

	/*Customer 2 - create account */
	public static final String PARAM_EMAIL_KEY = "email";
	public static final String PARAM_FIRSTNAME_KEY = "first_name";
	public static final String PARAM_LASTNAME_KEY = "last_name";
	public static final String PARAM_PASSWORD_KEY = "password";
	public static final String PARAM_CURRENT_PASSWORD_KEY = "current_password";
	public static final String PARAM_MOBILE_KEY = "mobile_number";
	public static final String PARAM_MOBILE_COUNTRY_CODE_KEY = "mobile_country_code";
	public static final String PARAM_POSTCODE_KEY = "postcode";
	/**
	 * Despite the word NAME, the value is city. It is the same string as PARAM_CITY_KEY and
	 * JSON_ADDRESS3_CITY_KEY.
	 */
	public static final String PARAM_CITY_NAME_KEY = "city";

	/*Customer 3 - create account */
	public static final String CUSTOMER3_EMAIL_KEY = "email";
	/**
	 * The customer 3 field names repeat the customer 2 values exactly: email, first_name,
	 * last_name, mobile_number and mobile_country_code. A request built with either set sends the
	 * same keys.
	 */
	public static final String CUSTOMER3_FIRSTNAME_KEY = "first_name";
	public static final String CUSTOMER3_LASTNAME_KEY = "last_name";
	public static final String CUSTOMER3_MOBILE_NUMBER_KEY = "mobile_number";
	public static final String CUSTOMER3_MOBILE_COUNTRY_CODE_KEY = "mobile_country_code";

	public static final String CUSTOMER3_CODE_KEY = "code";
	/**
	 * Plural customer_addresses is a different key from the singular customer_address in the guest
	 * group, so one cannot be read with the other.
	 */
	public static final String CUSTOMER3_CUSTOMER_ADDRESSES_KEY = "customer_addresses";

	/* user account */
	public static final String PARAM_USERNAME_KEY = "username";

	/* GUEST USER */
	public static final String GUEST_USER_ADDRESS_KEY = "customer_address";
	public static final String GUEST_USER_CUSTOMER_KEY = "customer";


	/* GOOGLE API */

	public static final String GOOGLE_ADDRESS_COMPONENTS_KEY = "address_components";
	/**
	 * components and address_components are separate names, and neither one finds the other's
	 * field.
	 */
	public static final String GOOGLE_COMPONENTS_KEY = "components";
	public static final String GOOGLE_COUNTRY_KEY = "country";
	public static final String GOOGLE_DESCRIPTION_KEY = "description";
	public static final String GOOGLE_FORMATTED_ADDRESS_KEY = "formatted_address";
	public static final String GOOGLE_GEOMETRY_KEY = "geometry";
	public static final String GOOGLE_ID_KEY = "id";
	public static final String GOOGLE_INPUT_KEY = "input";
	public static final String GOOGLE_KEY_KEY = "key";
	public static final String GOOGLE_LANGUAGE_KEY = "language";
	public static final String GOOGLE_LATLNG_KEY = "latlng";
	public static final String GOOGLE_LAT_KEY = "lat";
	public static final String GOOGLE_LNG_KEY = "lng";
	public static final String GOOGLE_LOCALITY_KEY = "locality";
	public static final String GOOGLE_LOCATION_KEY = "location";
	public static final String GOOGLE_LONG_NAME_KEY = "long_name";
	public static final String GOOGLE_NAME_KEY = "name";
	public static final String GOOGLE_POSTAL_CODE_KEY = "postal_code";
	public static final String GOOGLE_PREDICTIONS_KEY = "predictions";
	public static final String GOOGLE_REFERENCE_KEY = "reference";
	/**
	 * results and result differ only by the final s and name two distinct fields. Using the wrong
	 * one finds nothing.
	 */
	public static final String GOOGLE_RESULTS_KEY = "results";
	public static final String GOOGLE_RESULT_KEY = "result";
	public static final String GOOGLE_ROUTE_KEY = "route";
	public static final String GOOGLE_SENSOR_KEY = "sensor";
	public static final String GOOGLE_SHORT_NAME_KEY = "short_name";
	/**
	 * The value matches JSON_ANSWER_STATUS_KEY, but the two are read from different services'
	 * answers.
	 */
	public static final String GOOGLE_STATUS_KEY = "status";
	public static final String GOOGLE_STREET_ADDRESS_KEY = "street_address";
	public static final String GOOGLE_TYPES_KEY = "types";


	/* MENU API, MENUCATEGORIES API, AND PRODUCTS API */

	public static final String JSON_MENU_CATEGORY_TITLE_KEY = "title";
	public static final String JSON_MENU_CATEGORY_DESCRIPTION_KEY = "description";
	public static final String JSON_MENU_CATEGORY_ID_KEY = "id";
	public static final String JSON_MENU_CATEGORY_FILEPATH_KEY = "filepath";

	public static final String PARAM_MENU_TYPE_KEY = "menu_type";
	public static final String PARAM_MENU_ID_KEY = "menu_id";
	/**
	 * menucategory_id has no underscore between menu and category, unlike menu_id and menu_type,
	 * so it cannot be formed by joining those two words.
	 */
	public static final String PARAM_MENU_CATEGORY_ID_KEY = "menucategory_id";

	public static final String JSON_MENU_TITLE_KEY = "title";
	public static final String JSON_MENU_DESCRIPTION_KEY = "description";
	public static final String JSON_MENU_ID_KEY = "id";
	public static final String JSON_MENU_START_HOUR_KEY = "start_hour";
	public static final String JSON_MENU_END_HOUR_KEY = "end_hour";
	public static final String JSON_MENU_MENU_TYPE_KEY = "menu_type";


	/* OPTIONALS API */

	public static final String JSON_MENU_OPTIONAL_TITLE_KEY = "title";
	public static final String JSON_MENU_OPTIONAL_TYPE_KEY = "type";
	/**
	 * The values use full words, quantity_maximum and quantity_minimum, while the constant names
	 * shorten them to MAX and MIN.
	 */
	public static final String JSON_MENU_OPTIONAL_QUANTITY_MAX_KEY = "quantity_maximum";
	public static final String JSON_MENU_OPTIONAL_QUANTITY_MIN_KEY = "quantity_minimum";
	public static final String JSON_MENU_OPTIONAL_ID_KEY = "id";
	public static final String JSON_MENU_OPTIONAL_PRODUCTS_KEY = "products";

	public static final String JSON_MENU_OPTIONAL_PRODUCT_TITLE_KEY = "title";
	public static final String JSON_MENU_OPTIONAL_PRODUCT_DESCRIPTION_KEY = "description";
	public static final String JSON_MENU_OPTIONAL_PRODUCT_PRICE_KEY = "price";
	public static final String JSON_MENU_OPTIONAL_PRODUCT_ID_KEY = "id";


	/* PRODUCT API */
	public static final String JSON_PRODUCT_TITLE_KEY = "title";
	public static final String JSON_PRODUCT_DESCRIPTION_KEY = "description";
	public static final String JSON_PRODUCT_ID_KEY = "id";
	public static final String JSON_PRODUCT_FILEPATH_KEY = "filepath";
	public static final String JSON_PRODUCT_FILEFOLDER_KEY = "filefolder";
	public static final String JSON_PRODUCT_PRODUCT_VARIATIONS_KEY = "product_variations";
	public static final String JSON_PRODUCT_HALF_TYPE_KEY = "half_type";


	/* PRODUCT VARIATION API */
	public static final String JSON_PRODUCT_VARIATION_TITLE_KEY = "title";
	public static final String JSON_PRODUCT_VARIATION_ID_KEY = "id";
	public static final String JSON_PRODUCT_VARIATION_PRICE_KEY = "price";
	public static final String JSON_PRODUCT_VARIATION_DISCOUNT_PRICE_KEY = "discount_price";
	public static final String JSON_PRODUCT_VARIATION_HAS_DISCOUNT_KEY = "has_discount";
	public static final String JSON_PRODUCT_VARIATION_OPTIONALS_KEY = "optionals";

	/* CITY API */

	public static final String JSON_CITY_TITLE_KEY = "title";
	public static final String JSON_CITY_ID_KEY = "id";
	/**
	 * Unlike the other keys, this one is derived from PARAM_LAT_KEY rather than written as a
	 * literal, so both are lat. If PARAM_LAT_KEY became latitude, city parsing would read latitude
	 * as well. JSON_CITY_LON_KEY would stay lon, which also differs from the lng spelling used
	 * elsewhere.
	 */
	public static final String JSON_CITY_LAT_KEY = PARAM_LAT_KEY;
	public static final String JSON_CITY_LON_KEY = "lon";
	public static final String JSON_CITY_SERVICE_TAX_KEY = "service_tax";
	public static final String JSON_CITY_VAT_KEY = "vat";

	/* LANGUAGES API */

	public static final String JSON_LANGUAGE_CODE_KEY = "language_code";
	/**
	 * The language title is read from name, not title.
	 */
	public static final String JSON_LANGUAGE_TITLE_KEY = "name";

	/* SHOPPING CART API */

	public static final String PARAM_PRODUCTS_KEY = "products";
	public static final String PARAM_TIME_KEY = "time";
	/**
	 * The voucher code goes out under the plural vouchers, which is the same string as
	 * JSON_SHOPPING_CART_VOUCHERS.
	 */
	public static final String PARAM_VOUCHER_CODE_KEY = "vouchers";


	public static final String JSON_SHOPPING_CART_MINIMUM_DELIVERY_VALUE_KEY = "minimum_delivery_value";
	public static final String JSON_SHOPPING_CART_DELIVERY_TIME_KEY = "expected_delivery_duration";
	public static final String JSON_SHOPPING_CART_SUBTOTAL_KEY = "subtotal";
	/**
	 * subtotal, subtotal_before_discount, subtotal_after_discount and subtotal_after_voucher are
	 * four separate fields. Choosing a constant decides which of the four amounts is read.
	 */
	public static final String JSON_SHOPPING_CART_SUBTOTAL_BEFORE_DISCOUNT_KEY = "subtotal_before_discount";
	public static final String JSON_SHOPPING_CART_OPTIONAL_POSITION_KEY = "position";
	public static final String JSON_SHOPPING_CART_OPTIONAL_CONFIGURATION_KEY = "configuration";
	public static final String JSON_CART_OPTION_ID_KEY = "id";
	public static final String JSON_CART_OPTION_TYPE_KEY = "type";
	/**
	 * Holds the same container_price string as JSON_SHOPPING_CART_CONTAINER_PRICE_KEY. Which
	 * amount it yields depends only on whether it is applied to a product object or to the cart
	 * object.
	 */
	public static final String JSON_SHOPPING_CART_PRODUCT_CONTAINER_PRICE_KEY = "container_price";
	public static final String JSON_SHOPPING_CART_SUBTOTAL_AFTER_DISCOUNT_KEY = "subtotal_after_discount";
	public static final String JSON_SHOPPING_CART_SUBTOTAL_AFTER_VOUCHER_KEY = "subtotal_after_voucher";
	public static final String JSON_SHOPPING_CART_DELIVERY_FEE_TOTAL_KEY = "delivery_fee_total";
	public static final String JSON_SHOPPING_CART_DELIVERY_FEE_DISCOUNT_KEY = "delivery_fee_discount";
	public static final String JSON_SHOPPING_CART_DELIVERY_FEE_AFTER_DISCOUNT_KEY = "delivery_fee_after_discount";
	public static final String JSON_SHOPPING_CART_VAT_KEY = "vat";
	public static final String JSON_SHOPPING_CART_VAT_TOTAL_KEY = "vat_total";
	public static final String JSON_SHOPPING_CART_SERVICE_TAX_KEY = "service_tax";
	/**
	 * servicetax_total has no underscore inside servicetax, unlike service_tax, vat_total and
	 * service_fee_total. Building it by appending _total to JSON_SHOPPING_CART_SERVICE_TAX_KEY
	 * would produce service_tax_total, which misses this field.
	 */
	public static final String JSON_SHOPPING_CART_SERVICE_TAX_TOTAL_KEY = "servicetax_total";
	public static final String JSON_SHOPPING_CART_TOTAL_VALUE_KEY = "total_value";
	public static final String JSON_SHOPPING_CART_CONTAINER_PRICE_KEY = "container_price";
	public static final String JSON_SHOPPING_CART_COMMISSION_KEY = "commission";
	public static final String JSON_SHOPPING_CART_SERVICE_FEE_KEY = "service_fee";
	public static final String JSON_SHOPPING_CART_SERVICE_FEE_TOTAL_KEY = "service_fee_total";
	public static final String JSON_SHOPPING_CART_VOUCHER_DISCOUNT_KEY = "voucher_discount";
	public static final String JSON_SHOPPING_CART_ORDER_PRODUCTS_KEY = "order_products";
	public static final String JSON_SHOPPING_CART_PRODUCT_QUANTITY_KEY = "quantity";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRICE_KEY = "price";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRICE_AFTER_DISCOUNT_KEY = "price_after_discount";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRODUCT_VARIATION_ID_KEY = "product_variation_id";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRODUCT_VARIATION_TITLE_KEY = "product_variation_title";
	public static final String JSON_SHOPPING_CART_PRODUCT_MENU_CATEGORY_TITLE_KEY = "menu_category_title";
	public static final String JSON_SHOPPING_CART_PRODUCT_OPTIONALS_KEY = "optionals";
	public static final String JSON_SHOPPING_CART_PRODUCT_PRODUCT_TITLE_KEY = "product_title";
	public static final String JSON_SHOPPING_CART_HAS_VOUCHER_KEY = "has_voucher";
	public static final String JSON_SHOPPING_CART_HAS_DISCOUNT_KEY = "has_discount";


	public static final String JSON_SHOPPING_CART_VOUCHERS = "vouchers";


	/* VENDOR API */

	public static final String JSON_VENDOR_TITLE_KEY = "title";
	public static final String JSON_VENDOR_DESCRIPTION_KEY = "description";
	public static final String JSON_VENDOR_ADDRESS_OTHER_KEY = "address_other";
	public static final String JSON_VENDOR_ACTIVE_KEY = "active";
	public static final String JSON_VENDOR_DELETED_KEY = "deleted";
	public static final String JSON_VENDOR_DELIVERING_KEY = "delivering";
	public static final String JSON_VENDOR_HAS_DISCOUNT_KEY = "has_discount";
	public static final String JSON_VENDOR_HAS_VOUCHER_KEY = "has_voucher";
	public static final String JSON_VENDOR_VENDOR_LOGO_FILEPATH_KEY = "vendor_logo_filepath";
	public static final String JSON_VENDOR_FILEPATH_KEY = "filepath";
	public static final String JSON_VENDOR_CUISINE_KEY = "cuisine";
	public static final String JSON_VENDOR_FOOD_CHARACTERISTIC_KEY = "food_characteristic";
	public static final String JSON_VENDOR_MENU_KEY = "menu";
	public static final String JSON_VENDOR_MIN_DELIVERY_VALUE_KEY = "minimum_delivery_value";
	public static final String JSON_VENDOR_MIN_DELIVERY_FEE_KEY = "minimum_delivery_fee";
	public static final String JSON_VENDOR_MIN_DELIVERY_TIME_KEY = "minimum_delivery_time";
	public static final String JSON_VENDOR_MENU_OPTIONALS_KEY = "menu_optionals";
	public static final String JSON_VENDOR_OPEN_KEY = "open";
	public static final String JSON_VENDOR_SCHEDULE_KEY = "schedule";
	public static final String JSON_VENDOR_VENDOR_CODE_KEY = "vendor_code";
	public static final String JSON_VENDOR_IS_MAIN_VENDOR_KEY = "is_main_vendor";
	public static final String JSON_VENDOR_AVG_RATINGS_KEY = "avg_ratings";
	public static final String JSON_VENDOR_NUM_RATINGS_KEY = "num_ratings";
	public static final String JSON_VENDOR_HAS_DELIVERY_MENU_ACTIVE_KEY = "has_delivery_menu_active";
	public static final String JSON_VENDOR_PAYMENT_TYPES_KEY = "payment_types";
	/**
	 * service_fee and service_charge are distinct fields of a vendor.
	 */
	public static final String JSON_VENDOR_SERVICE_FEE_KEY = "service_fee";
	public static final String JSON_VENDOR_SERVICE_CHARGE_KEY = "service_charge";
	public static final String JSON_VENDOR_MENU_STYLE_KEY = "menu_style";
	public static final String JSON_VENDOR_VAT_VISIBLE_KEY = "vat_visible";
	public static final String JSON_VENDOR_SERVICE_TAX_VISIBLE_KEY = "service_tax_visible";
	public static final String JSON_VENDOR_SERVICE_TAX_ENABLED_KEY = "service_tax_enabled";
	public static final String JSON_VENDOR_ADDRESS_LINE1_KEY = "address_line1";
	public static final String JSON_VENDOR_ADDRESS_LINE2_KEY = "address_line2";
	public static final String JSON_VENDOR_AREA_ID_KEY = "area_id";
	public static final String JSON_VENDOR_CITY_ID_KEY = "city_id";
	public static final String JSON_VENDOR_POSTCODE_KEY = "postcode";
	/**
	 * The same orders string as ACTION_PAST_ORDERS, used here as a field name rather than as an
	 * action value.
	 */
	public static final String JSON_VENDOR_ORDERS_KEY = "orders";


	/* CHECK CREDIT CARD FEE API*/

	public static final String PARAM_EXPECTED_TOTAL_AMOUNT_KEY = "expected_total_amount";
	public static final String PARAM_PAYMENT_TYPE_ID_KEY = "payment_type_id";
	public static final String PARAM_EXPEDITION_TYPE_KEY = "expedition_type";

	/* CREDIT CARD STORE API*/

	public static final String PARAM_CREDIT_CARD_ID = "credit_card_id";
	public static final String PARAM_IS_CREDIT_CARD_STORE_ACTIVE = "is_credit_card_store_active";
	public static final String PARAM_ENVIRONMENT_KEY = "environment";

	/* CHECK OUT CREDIT CARD TRANSACTION API*/

	public static final String PARAM_ENCRYPTED_PAYMENT_DATA = "encrypted_payment_data";
	public static final String PARAM_COMPLEATE_AUTOMATICALLY = "authorization_3d_secure_complete_automatically";
	public static final String PARAM_OUTDATED_ORDER_CODE = "outdated_order_code";

	/*PAYMENT*/

	public static final String PARAM_CHANGE_FOR = "change_for";
	/**
	 * PARAM_CHANGE_FOR and PARAM_CHANGE_FOR_KEY both hold change_for, so either one sends the same
	 * parameter.
	 */
	public static final String PARAM_CHANGE_FOR_KEY = "change_for";
	public static final String PARAM_AMOUNT = "amount";
	public static final String PARAM_HAS_CASH_ON_DELIVERY_KEY = "has_cash_on_delivery";

	public static final String JSON_PAYMENT_ID_KEY = "id";
	public static final String JSON_PAYMENT_NAME_KEY = "name";
	public static final String JSON_PAYMENT_DESCRIPTION_KEY = "description";
	public static final String JSON_PAYMENT_FILENAME_KEY = "file_name";
	public static final String JSON_PAYMENT_TYPE_CODE_KEY = "payment_type_code";
	public static final String JSON_PAYMENT_CHECKOUT_TEXT = "checkout_text";

	/* ORDER API */


	public static final String PARAM_CUSTOMER_ADDRESS_ID = "customer_address_id";
	public static final String PARAM_CUSTOMER_PASSWORD = "password";
	/**
	 * payment_type_id is also the value of PARAM_PAYMENT_TYPE_ID_KEY and
	 * JSON_ORDER_PAYMENT_TYPE_ID_KEY.
	 */
	public static final String PARAM_PAYMENT_TYPE_ID = "payment_type_id";
	public static final String PARAM_CUSTOMER_EMAIL = "email";
	public static final String PARAM_CUSTOMER_COMMENT_KEY = "customer_comment";


	public static final String JSON_ORDER_CUSTOMER_EMAIL_KEY = "customer_email";
	/**
	 * customer_email and customer_mail differ by a single letter and are separate keys. Reading an
	 * order with one does not return a value stored under the other.
	 */
	public static final String JSON_ORDER_CUSTOMER_MAIL_KEY = "customer_mail";
	public static final String JSON_ORDER_TIMESTAMP_KEY = "timestamp";
	public static final String JSON_ORDER_ORDER_CODE_KEY = "code";
	public static final String JSON_ORDER_CUSTOMER_COMMENT_KEY = "customer_comment";
	public static final String JSON_ORDER_PRODUCTS_KEY = "products";
	public static final String JSON_ORDER_VENDOR_KEY = "vendor";
	public static final String JSON_ORDER_CUSTOMER_ID_KEY = "customer_id";
	public static final String JSON_ORDER_ADDRESS_ID_KEY = "customer_address_id";
	public static final String JSON_ORDER_TOTAL_VALUE_KEY = "total_value";
	public static final String JSON_ORDER_PAYMENT_TYPE_ID_KEY = "payment_type_id";
	/**
	 * The order carries its area as delivery_area_id, while address and vendor objects use
	 * area_id.
	 */
	public static final String JSON_ORDER_DELIVERY_AREA_ID_KEY = "delivery_area_id";
	public static final String JSON_ORDER_INTEGRATION_INFO = "integration_info";
	public static final String JSON_ORDER_SOURCE_KEY = "source";

	public static final String JSON_SESSION_TOKEN_KEY = "session_token";


	/* CUSTOMER REVIEW API */

	public static final String PARAM_RATING_KEY = "rating";
	public static final String PARAM_RATING_TITLE_KEY = "title";
	/**
	 * A review refers to its order through order_code, whereas an order object holds its own code
	 * under code.
	 */
	public static final String PARAM_ORDER_CODE_KEY = "order_code";
	public static final String PARAM_COMMENT_KEY = "comment";

	public static final String JSON_REVIEW_DATE = "date";
	public static final String JSON_REVIEW_COMMENT = "comment";
	public static final String JSON_REVIEW_RATING = "rating";
	public static final String JSON_REVIEW_CUSTOMER_NAME = "customer_name";
	public static final String JSON_REVIEW_CUSTOMER_ID = "customer_id";


	/* TICKET API */

	public static final String JSON_CHECKOUT_DELIVERY_FEE = "delivery_fee";
	public static final String JSON_CHECKOUT_GROSS_PROFIT = "gross_profit";

	/* CART CLASS KEYS */

	public static final String JSON_CART_LOCATION_POLYGON_KEY = "polygon";
	public static final String JSON_CART_LOCATION_TYPE_KEY = "location_type";
	public static final String JSON_CART_LOCATION_KEY = "location";
	/**
	 * The cart stores its vendor under vendor_id, the same string as PARAM_VENDOR_ID_KEY.
	 */
	public static final String JSON_CART_VENDOR_KEY = "vendor_id";
	public static final String JSON_CART_PRODUCTS_KEY = "products";
	public static final String JSON_CART_TOPPINGS_KEY = "toppings";
	public static final String JSON_CART_CHOICES_KEY = "choices";
	/**
	 * The cart class uses variation_id, while shopping cart answers use product_variation_id, so
	 * the same variation is found under different keys depending on the source.
	 */
	public static final String JSON_CART_VARIATION_KEY = "variation_id";
	public static final String JSON_CART_QUANTITY_KEY = "quantity";
	/**
	 * area is also the value of ACTION_AREA.
	 */
	public static final String JSON_CART_LOCATION_AREA_KEY = "area";

}
