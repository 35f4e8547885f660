// Stand-in for the app's servers (the delivery API, the countries list, static vouchers, the force-update
// file, Google's geocoding API and the push SDK's web services): a small local HTTP server over seed.json.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StubServer {

    private static final String CONSUMER_KEY = "YOUR_CONSUMER_KEY";
    private static final String CONSUMER_SECRET = "YOUR_CONSUMER_SECRET";
    /** A point farther than this from every area centre is in no area. */
    private static final double AREA_RADIUS_KM = 10;
    /** A point farther than this from every area is outside the country. */
    private static final double COUNTRY_RADIUS_KM = 300;
    private static final String[] CART_SUMS = {"subtotal", "subtotal_before_discount", "subtotal_after_discount",
            "subtotal_after_discount_and_delivery_fee", "subtotal_after_discount_and_service_fee",
            "subtotal_after_discount_and_delivery_fee_and_service_fee", "total_value", "container_charge",
            "delivery_fee", "vat_total", "voucher_total", "delivery_fee_discount", "discount_total",
            "service_tax_total", "service_fee_total"};

    private final HttpServer mServer;
    private final JsonObject mSeed;
    private final Map<String, Session> mSessions = new HashMap<>();
    private final JsonArray mCustomers, mAddresses, mOrders, mReviews;
    private final JsonArray mCards = new JsonArray();
    private final List<JsonObject> mSdkPosts = new ArrayList<>();
    private final List<String> mPasswordResets = new ArrayList<>();
    /** The card-encryption key pair; its public half is the configuration's adyen_encryption_public_key. */
    private final KeyPair mCardKeys;
    private int mNextId = 1000;
    private boolean mCardPaymentsSucceed;

    private static class Session {
        final String mSecret;
        int mCustomerId;

        Session(String secret, int customerId) {
            mSecret = secret;
            mCustomerId = customerId;
        }
    }

    /** An answer other than success: its HTTP code and body. */
    private static class Fail extends RuntimeException {
        final int mCode;
        final JsonObject mBody;

        Fail(int code, JsonObject body) {
            mCode = code;
            mBody = body;
        }
    }

    private StubServer(int port) throws IOException {
        mSeed = JsonParser.parseReader(new InputStreamReader(
                StubServer.class.getResourceAsStream("/stubserver/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        mCustomers = mSeed.getAsJsonArray("customers").deepCopy();
        mAddresses = mSeed.getAsJsonArray("addresses").deepCopy();
        mOrders = mSeed.getAsJsonArray("orders").deepCopy();
        mReviews = mSeed.getAsJsonArray("reviews").deepCopy();
        for (JsonElement e : mSeed.getAsJsonArray("areas")) {
            JsonObject area = e.getAsJsonObject();
            JsonObject city = byId(mSeed.getAsJsonArray("cities"), num(area, "city_id"));
            area.addProperty("area_id", num(area, "id"));
            area.addProperty("city", str(city, "name"));
            area.addProperty("formatted_address", str(area, "name") + ", " + str(city, "name"));
            area.addProperty("extended_details_id", "area-" + num(area, "id"));
        }
        try {
            mCardKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        RSAPublicKey publicKey = (RSAPublicKey) mCardKeys.getPublic();
        mSeed.getAsJsonObject("configuration").addProperty("adyen_encryption_public_key",
                publicKey.getPublicExponent().toString(16) + "|" + publicKey.getModulus().toString(16).toUpperCase());
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Card payments answer "refused" unless a test sets this; nothing the app sends can. */
    public synchronized void setCardPaymentsSucceed(boolean succeed) {
        mCardPaymentsSucceed = succeed;
    }

    /** Sets a force-update value ("And_<versionName>[_suffix]" → "force_update" or "should_update"). */
    public synchronized void putForceUpdate(String key, String value) {
        mSeed.getAsJsonObject("force_update").getAsJsonObject("update").addProperty(key, value);
    }

    /** Orders as kept (seed and placed ones), SDK posts ({id, method, query, body text}) and forgot-password e-mails. */
    /** The live seed data, for a test to change what the server answers. */
    public synchronized JsonObject seed() {
        return mSeed;
    }

    public synchronized List<JsonObject> getOrders() {
        return list(mOrders);
    }

    public synchronized List<JsonObject> getSdkPosts() {
        return new ArrayList<>(mSdkPosts);
    }

    public synchronized List<String> getPasswordResets() {
        return new ArrayList<>(mPasswordResets);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on " + server.baseUrl() + " (run the app with -Dchilis.server=" + server.baseUrl() + ")");
    }

    // ---------------------------------------------------------------- HTTP

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        String body;
        String type = "application/json";
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> q = new HashMap<>();
            for (String[] pair : pairs(query)) {
                q.put(pair[0], pair[1]);
            }
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (path.startsWith("/sdk/")) {
                body = sdk(ex.getRequestMethod(), path, query, text);
                type = body.startsWith("<") ? "text/xml" : type;
            } else {
                JsonObject in = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                body = route(ex, ex.getRequestMethod(), path, query, q, in).toString();
            }
        } catch (Fail f) {
            code = f.mCode;
            body = f.mBody.toString();
        } catch (RuntimeException e) {
            code = 500;
            body = error(500, "ApiServerException", String.valueOf(e)).toString();
        }
        if (Boolean.getBoolean("stubserver.log")) {
            System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code + " " + body);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** The SDK's web services: each post is kept; a SOAP (XML) post gets an XML answer without a Fault. */
    private String sdk(String method, String path, String query, String text) {
        // Each post under /sdk/ is only recorded and answered with a fixed success, whatever its
        // id, method or body. Nothing in it is checked or acted on, so a test reads getSdkPosts to
        // see what the app sent.
        mSdkPosts.add(obj("id", dec(path.substring(5)), "method", method, "query", query, "body", text));
        return text.startsWith("<") ? "<?xml version=\"1.0\" encoding=\"utf-8\"?><Envelope><Body><response>ok</response></Body></Envelope>"
                : ok(null).toString();
    }

    private JsonElement route(HttpExchange ex, String method, String path, String query, Map<String, String> q,
                              JsonObject in) {
        String host = "http://" + ex.getRequestHeaders().getFirst("Host");
        // Fixed addresses: no OAuth.
        switch (method + " " + path) {
            case "GET /configuration/getmobilecountries":
                JsonArray countries = new JsonArray();
                for (JsonObject c : list(mSeed.getAsJsonArray("countries"))) {
                    if (q.get("brand") == null || q.get("brand").equals(str(c, "brand"))) {
                        c.addProperty("url", host + "/api/" + str(c, "code").toLowerCase());
                        countries.add(c);
                    }
                }
                return ok(countries);
            case "GET /uploads/voucher.json":
                JsonArray vouchers = new JsonArray();
                for (JsonObject v : list(mSeed.getAsJsonArray("static_vouchers"))) {
                    v.addProperty("expirationDate", System.currentTimeMillis() + 86400000L * num(v, "expires_in_days"));
                    v.remove("expires_in_days");
                    vouchers.add(v);
                }
                return ok(vouchers);
            case "GET /uploads/whitelabel_update.json":
                return mSeed.get("force_update");
            case "GET /maps/api/geocode/json":
                // Only the latlng parameter is read here, and a missing one counts as 0,0.
                // Address, key and language are ignored, whereas Google's Geocoding API answers
                // REQUEST_DENIED without a valid key and INVALID_REQUEST with neither latlng nor
                // address.
                String[] latLng = q.getOrDefault("latlng", "0,0").split(",");
                return geocode(Double.parseDouble(latLng[0]), Double.parseDouble(latLng[1]));
        }
        // The API, under /api/<country> (or at the root before a country is chosen): OAuth signed.
        if (path.matches("/api/[a-z]{2}(/.*)?")) {
            path = path.substring(7);
        }
        Session session = authorize(ex, method, query, "POST /oauth/token".equals(method + " " + path));
        List<Integer> ids = new ArrayList<>();
        List<String> params = new ArrayList<>();
        StringBuilder key = new StringBuilder(method).append(' ');
        for (String part : path.substring(1).split("/")) {
            if (part.matches(".*\\d.*")) {
                params.add(dec(part));
                ids.add(part.matches("\\d+") ? Integer.parseInt(part) : 0);
                part = "*";
            }
            key.append('/').append(part);
        }
        Integer id = ids.isEmpty() ? null : ids.get(0);
        JsonObject area = area(q);
        switch (key.toString()) {
            case "POST /oauth/token":
                return ok(newToken(0));
            case "POST /oauth/customer_token":
                JsonObject customer = customerByEmail(str(in, "email"));
                if (customer == null || !has(customer, "password") || !str(customer, "password").equals(str(in, "password"))) {
                    throw new Fail(400, error(400, "ApiInvalidCredentialsException", "Invalid e-mail or password"));
                }
                return ok(newToken(num(customer, "id")));
            case "GET /configuration":
                return ok(mSeed.get("configuration"));
            case "GET /translations":
                JsonObject translations = mSeed.getAsJsonObject("translations");
                String language = q.getOrDefault("language_id",
                        mSeed.getAsJsonObject("configuration").get("default_language_id").getAsString());
                return items(list(translations.has(language) ? translations.getAsJsonArray(language) : new JsonArray()));
            case "GET /cities":
                return items(list(mSeed.getAsJsonArray("cities")));
            case "GET /areas":
            case "GET /areas/search":
                List<JsonObject> areas = new ArrayList<>();
                String text = q.getOrDefault("q", "").toLowerCase();
                for (JsonObject a : list(mSeed.getAsJsonArray("areas"))) {
                    if ((q.get("city_id") == null || q.get("city_id").equals(str(a, "city_id")))
                            && (q.get("postcode") == null || str(a, "post_code").startsWith(q.get("postcode").trim()))
                            && (q.get("area_id") == null || q.get("area_id").equals(str(a, "id")))
                            && (str(a, "name") + " " + str(a, "post_code") + " " + str(a, "city")).toLowerCase().contains(text)) {
                        areas.add(a);
                    }
                }
                return items(areas);
            case "GET /areas/details/*":
                return ok(found(byId(mSeed.getAsJsonArray("areas"), Integer.parseInt(params.get(0).replaceAll("\\D", ""))), "Area"));
            case "GET /areas/geocode":
                return reverseGeocode(area, "areas".equals(q.get("type")));
            case "GET /vendors":
            case "GET /vendors/metadata":
                List<JsonObject> vendors = new ArrayList<>();
                for (JsonObject v : list(mSeed.getAsJsonArray("vendors"))) {
                    if ((q.get("chain_id") == null || q.get("chain_id").equals(str(v, "chain_id")))
                            && (area == null || delivers(v, area))) {
                        vendors.add(path.endsWith("metadata") ? metadata(v, area) : vendorOut(v));
                    }
                }
                return items(vendors);
            case "GET /vendors/*":
                return ok(vendorOut(vendor(id)));
            case "GET /vendors/*/metadata":
                return ok(metadata(vendor(id), area));
            case "GET /vendors/*/delivers":
                return ok(new JsonPrimitive(area != null && delivers(vendor(id), area)));
            case "GET /vendors/*/reviews":
                vendor(id);
                List<JsonObject> reviews = new ArrayList<>();
                for (JsonObject r : list(mReviews)) {
                    if (num(r, "vendor_id") == id) {
                        r.remove("vendor_id");
                        reviews.add(0, r);
                    }
                }
                int offset = Integer.parseInt(q.getOrDefault("offset", "0"));
                int limit = Integer.parseInt(q.getOrDefault("limit", "10"));
                JsonObject page = items(reviews.subList(Math.min(offset, reviews.size()), Math.min(offset + limit, reviews.size())));
                page.getAsJsonObject("data").addProperty("available_count", reviews.size());
                return page;
            case "POST /reviews":
                customer = customer(session);
                vendor(num(in, "vendor_id"));
                int rating = num(in, "rating");
                if (rating < 1 || rating > 5) {
                    throw fieldError("rating", "The rating goes from 1 to 5");
                }
                mReviews.add(obj("vendor_id", num(in, "vendor_id"), "date", today(), "title", str(in, "title"),
                        "comment", str(in, "comment"), "rating", rating, "customer_id", num(customer, "id"),
                        "customer_name", has(in, "customer_name") ? str(in, "customer_name") : str(customer, "first_name")));
                return ok(null);
            case "GET /deals":
                JsonArray deals = new JsonArray();
                for (JsonObject d : list(mSeed.getAsJsonArray("deals"))) {
                    JsonObject v = num(d, "vendor_id") > 0 ? vendor(num(d, "vendor_id")) : null;
                    if (v == null || ((q.get("chain_id") == null || q.get("chain_id").equals(str(v, "chain_id")))
                            && (area == null || delivers(v, area)))) {
                        deals.add(d);
                    }
                }
                return items(list(deals));
            case "POST /cart/calculate":
                return ok(cart(in));
            case "POST /orders":
                return ok(order(in, customer(session)));
            case "POST /orders/guest":
                customer = byId(mCustomers, num(in, "customer_id"));
                if (customer == null || !str(customer, "email").equalsIgnoreCase(str(in, "customer_mail"))) {
                    throw new Fail(404, error(404, "ApiCustomerNotFoundException", "Unknown guest customer"));
                }
                return ok(order(in, customer));
            case "GET /orders":
                return reorders(customer(session), area, Integer.parseInt(q.getOrDefault("offset", "0")),
                        Integer.parseInt(q.getOrDefault("limit", "30")));
            case "POST /customers/guest":
                return ok(guest(in));
            case "GET /customers":
                chain(q);
                return ok(customerOut(customer(session)));
            case "POST /customers":
                chain(q);
                return ok(customerOut(register(in)));
            case "PUT /customers":
                chain(q);
                customer = customer(session);
                validate(in, "customer_configuration", true);
                if (has(in, "email") && customerByEmail(str(in, "email")) != null && customerByEmail(str(in, "email")) != customer) {
                    throw fieldError("email", "This e-mail is already registered");
                }
                copyFields(in, customer);
                return ok(customerOut(customer));
            case "PUT /customers/password":
                customer = customer(session);
                if (!str(customer, "password").equals(str(in, "old_password"))) {
                    throw new Fail(422, error(422, "ApiInvalidPasswordException", "The current password is wrong"));
                }
                if (str(in, "new_password").length() < 4) {
                    throw fieldError("new_password", "The password needs at least 4 characters");
                }
                customer.addProperty("password", str(in, "new_password"));
                return ok(customerOut(customer));
            case "GET /customers/forgot_password":
                customer = customerByEmail(q.get("email"));
                if (customer == null || !has(customer, "password")) {
                    throw new Fail(404, error(404, "ApiCustomerNotFoundException", "No account with this e-mail"));
                }
                // No e-mail is sent: the customer's address is only appended to the list that
                // getPasswordResets returns.
                mPasswordResets.add(str(customer, "email"));
                return ok(new JsonPrimitive(true));
            case "GET /customers/addresses":
                customer = customer(session);
                JsonObject forVendor = q.containsKey("vendor_id") ? vendor(Integer.parseInt(q.get("vendor_id"))) : null;
                List<JsonObject> addresses = new ArrayList<>();
                for (JsonObject a : list(mAddresses)) {
                    if (num(a, "customer_id") == num(customer, "id")) {
                        a.addProperty("is_delivery_available", forVendor == null
                                || delivers(forVendor, byId(mSeed.getAsJsonArray("areas"), num(a, "area_id"))));
                        a.remove("customer_id");
                        addresses.add(a);
                    }
                }
                return items(addresses);
            case "POST /customers/addresses":
                return ok(addressOut(newAddress(in, num(customer(session), "id"))));
            case "PUT /customers/addresses/*":
                JsonObject address = ownAddress(session, id);
                JsonObject edited = address.deepCopy();
                for (String derived : new String[]{"area_id", "latitude", "longitude", "postcode"}) {
                    edited.remove(in.has("area_id") || in.has("latitude") ? derived : "");
                }
                copyFields(in, edited);
                fillAddress(edited);
                copyFields(edited, address);
                return ok(addressOut(address));
            case "DELETE /customers/addresses/*":
                mAddresses.remove(ownAddress(session, id));
                return ok(null);
            case "GET /customers/cards":
                List<JsonObject> cards = new ArrayList<>();
                for (JsonObject c : list(mCards)) {
                    if (num(c, "customer_id") == num(customer(session), "id")) {
                        c.remove("customer_id");
                        cards.add(c);
                    }
                }
                return items(cards);
            case "DELETE /customers/cards/*":
                mCards.remove(ownCard(session, id));
                return ok(null);
            case "POST /payments/adyen":
                return ok(pay(in, customer(session)));
            case "POST /payments/adyen/guest":
                return ok(pay(in, byId(mCustomers, num(in, "customer_id"))));
            case "GET /payments/adyen/verify/*":
                JsonObject order = order(params.get(0));
                return ok(obj("id", num(order, "id"), "status", order.get("paid").getAsBoolean() ? "successful" : "error"));
            case "GET /cms":
                return items(list(mSeed.getAsJsonArray("help_pages")));
        }
        throw new Fail(404, error(404, "NotFoundHttpException", "No route " + method + " " + path));
    }

    // ---------------------------------------------------------------- OAuth

    /**
     * Checks the HMAC-SHA1 signature the app's OauthConsumer makes: the query parameters (decoded,
     * then re-encoded, last value wins) and the oauth_* header values, sorted; the base string is
     * METHOD&enc(url before ?)&enc(params); the key enc(consumer secret)&enc(token secret).
     */
    private Session authorize(HttpExchange ex, String method, String query, boolean tokenRequest) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        if (header == null || !header.startsWith("OAuth ")) {
            throw new Fail(401, error(401, "ApiOAuthFailedException", "The request is not signed"));
        }
        TreeMap<String, String> params = new TreeMap<>();
        for (String[] pair : pairs(query)) {
            params.put(pair[0], enc(pair[1]));
        }
        String signature = null;
        for (String part : header.substring(6).split(",")) {
            int eq = part.indexOf('=');
            String name = part.substring(0, eq).trim();
            String value = part.substring(eq + 1).trim().replaceAll("^\"|\"$", "");
            if (name.equals("oauth_signature")) {
                signature = dec(value);
            } else {
                params.put(name, value);
            }
        }
        Session session = params.containsKey("oauth_token") ? mSessions.get(dec(params.get("oauth_token"))) : null;
        // Only the consumer key, the token and the signature are checked, and oauth_timestamp and
        // oauth_nonce are never looked at. An identical signed request is therefore accepted
        // again, unlike an OAuth 1.0 server, which refuses a nonce, timestamp and token
        // combination it has already seen.
        if (!CONSUMER_KEY.equals(dec(params.get("oauth_consumer_key"))) || (session == null && !tokenRequest)) {
            throw new Fail(401, error(401, "ApiOAuthFailedException", "Unknown consumer or token"));
        }
        StringBuilder joined = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            joined.append(joined.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        String base = method + "&" + enc("http://" + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getRawPath())
                + "&" + enc(joined.toString());
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec((enc(CONSUMER_SECRET) + "&" + enc(session == null ? "" : session.mSecret))
                    .getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            String expected = Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes(StandardCharsets.UTF_8)));
            if (!expected.equals(signature)) {
                throw new Fail(401, error(401, "ApiOAuthFailedException", "Invalid signature"));
            }
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        return session;
    }

    private JsonObject newToken(int customerId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        mSessions.put(token, new Session(secret, customerId));
        return obj("o_auth_token", token, "o_auth_token_secret", secret);
    }

    /** The customer behind a customer token; an anonymous token gets 403. */
    private JsonObject customer(Session session) {
        JsonObject customer = session.mCustomerId > 0 ? byId(mCustomers, session.mCustomerId) : null;
        if (customer == null) {
            throw new Fail(403, error(403, "AccessDeniedHttpException", "Log in first"));
        }
        return customer;
    }

    private void chain(Map<String, String> q) {
        if (q.get("chain_id") != null && !q.get("chain_id").equals(mSeed.get("chain_id").getAsString())) {
            throw new Fail(404, error(404, "ApiChainNotFoundException", "Unknown chain"));
        }
    }

    // ---------------------------------------------------------------- geo

    private static double km(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    /** The nearest area to a point and its distance in km. */
    private Object[] nearest(double lat, double lng) {
        JsonObject best = null;
        double bestKm = Double.MAX_VALUE;
        for (JsonObject a : list(mSeed.getAsJsonArray("areas"))) {
            double d = km(lat, lng, a.get("latitude").getAsDouble(), a.get("longitude").getAsDouble());
            if (d < bestKm) {
                best = a;
                bestKm = d;
            }
        }
        return new Object[]{best, bestKm};
    }

    /** The area a query names: area_id, or the area around latitude/longitude; null for none. */
    private JsonObject area(Map<String, String> q) {
        if (q.get("area_id") != null) {
            return found(byId(mSeed.getAsJsonArray("areas"), Integer.parseInt(q.get("area_id"))), "Area");
        }
        if (q.get("latitude") != null && q.get("longitude") != null) {
            Object[] n = nearest(Double.parseDouble(q.get("latitude")), Double.parseDouble(q.get("longitude")));
            return (Double) n[1] <= AREA_RADIUS_KM ? (JsonObject) n[0] : obj("id", 0);
        }
        return null;
    }

    private JsonElement reverseGeocode(JsonObject area, boolean areas) {
        List<JsonObject> found = new ArrayList<>();
        if (area != null && num(area, "id") > 0) {
            found.add(!areas ? area : obj("id", num(area, "city_id"), "name", str(area, "city"), "area_id", num(area, "id"),
                    "main_area", obj("id", num(area, "id"), "name", str(area, "name"))));
        }
        return items(found);
    }

    /** Google's geocoding answer for a point: the nearest area's address, or another country far away. */
    private JsonObject geocode(double lat, double lng) {
        Object[] n = nearest(lat, lng);
        JsonObject area = (JsonObject) n[0];
        boolean inside = (Double) n[1] <= COUNTRY_RADIUS_KM;
        JsonObject country = mSeed.getAsJsonObject("countries_geo").getAsJsonObject(inside ? "inside" : "outside");
        JsonArray components = inside ? arr(component(str(area, "street"), "route"), component(str(area, "name"), "sublocality"),
                component(str(area, "city"), "locality"), component(str(area, "post_code"), "postal_code")) : new JsonArray();
        JsonObject countryComponent = component(str(country, "long_name"), "country");
        countryComponent.addProperty("short_name", str(country, "short_name"));
        components.add(countryComponent);
        JsonObject result = obj("address_components", components,
                "formatted_address", inside ? str(area, "street") + ", " + str(area, "formatted_address") : null,
                "geometry", obj("location", obj("lat", lat, "lng", lng)), "types", arr(inside ? "street_address" : "country"));
        // The status is OK with exactly one result for every point, where Google's service can
        // answer ZERO_RESULTS.
        return obj("status", "OK", "results", arr(result));
    }

    private static JsonObject component(String name, String type) {
        return obj("long_name", name, "short_name", name, "types", arr(type, "political"));
    }

    // ---------------------------------------------------------------- vendors

    private JsonObject vendor(Integer id) {
        return found(id == null ? null : byId(mSeed.getAsJsonArray("vendors"), id), "Vendor");
    }

    private static boolean delivers(JsonObject vendor, JsonObject area) {
        return area != null && vendor.getAsJsonArray("delivery_areas").contains(area.get("id"));
    }

    /** A vendor as the app reads it: city, payment types, deals and rating filled in, server fields left out. */
    private JsonObject vendorOut(JsonObject seed) {
        JsonObject v = seed.deepCopy();
        v.add("city", byId(mSeed.getAsJsonArray("cities"), num(v, "city_id")));
        JsonArray payments = new JsonArray();
        for (JsonElement id : v.getAsJsonArray("payment_type_ids")) {
            payments.add(byId(mSeed.getAsJsonArray("payment_types"), id.getAsInt()));
        }
        v.add("payment_types", payments);
        JsonArray deals = new JsonArray();
        for (JsonObject d : list(mSeed.getAsJsonArray("deals"))) {
            if (num(d, "vendor_id") == num(v, "id")) {
                deals.add(d);
            }
        }
        v.add("discounts", deals);
        double sum = 0;
        int count = 0;
        for (JsonObject r : list(mReviews)) {
            if (num(r, "vendor_id") == num(v, "id")) {
                sum += num(r, "rating");
                count++;
            }
        }
        v.addProperty("rating", count == 0 ? 0 : Math.round(sum / count * 10) / 10.0);
        v.addProperty("review_number", count);
        for (String key : new String[]{"payment_type_ids", "delivery_areas", "chain_id", "city_id", "is_open", "opening_times", "timezone"}) {
            v.remove(key);
        }
        return v;
    }

    private JsonObject metadata(JsonObject vendor, JsonObject area) {
        boolean open = vendor.get("is_open").getAsBoolean();
        boolean hasDeal = false;
        for (JsonObject d : list(mSeed.getAsJsonArray("deals"))) {
            hasDeal |= num(d, "vendor_id") == num(vendor, "id");
        }
        return obj("id", num(vendor, "id"), "metadata", obj("has_discount", hasDeal,
                "is_delivery_available", open && (area == null || delivers(vendor, area)), "is_pickup_available", open,
                "opening_times", str(vendor, "opening_times"), "timezone", str(vendor, "timezone")));
    }

    /** Finds a variation in the vendor's menus: {product, variation}, or null. */
    private static JsonObject[] variation(JsonObject vendor, int variationId) {
        for (JsonObject menu : list(vendor.getAsJsonArray("menus"))) {
            for (JsonObject category : list(menu.getAsJsonArray("menu_categories"))) {
                for (JsonObject product : list(category.getAsJsonArray("products"))) {
                    JsonObject v = byId(product.getAsJsonArray("product_variations"), variationId);
                    if (v != null) {
                        return new JsonObject[]{product, v};
                    }
                }
            }
        }
        return null;
    }

    /** An option of one of the variation's choices (or toppings), or null. */
    private static JsonObject option(JsonObject variation, String group, int optionId) {
        if (variation.has(group)) {
            for (JsonObject choice : list(variation.getAsJsonArray(group))) {
                JsonObject o = byId(choice.getAsJsonArray("options"), optionId);
                if (o != null) {
                    return o;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- cart and orders

    /** The cart totals of ShoppingCart.toJson's body, per vendor (vendorCart) and summed. */
    private JsonObject cart(JsonObject in) {
        JsonObject rule = null;
        if (in.has("vouchers") && in.getAsJsonArray("vouchers").size() > 0) {
            rule = voucherRule(in.getAsJsonArray("vouchers").get(0).getAsString());
        }
        Map<Integer, List<JsonObject>> byVendor = new LinkedHashMap<>();
        for (JsonObject p : list(in.has("products") ? in.getAsJsonArray("products") : new JsonArray())) {
            byVendor.computeIfAbsent(num(p, "vendor_id"), k -> new ArrayList<>()).add(p);
        }
        JsonObject total = new JsonObject();
        for (String key : CART_SUMS) {
            total.addProperty(key, 0);
        }
        JsonArray vendorCarts = new JsonArray();
        for (Map.Entry<Integer, List<JsonObject>> entry : byVendor.entrySet()) {
            JsonObject vendor = vendor(entry.getKey());
            JsonArray lines = new JsonArray();
            double subtotal = 0, before = 0;
            for (JsonObject p : entry.getValue()) {
                JsonObject[] found = variation(vendor, num(p, "variation_id"));
                if (found == null) {
                    throw new Fail(422, error(422, "ApiProductNotFoundException", "A product is no longer on the menu"));
                }
                double unit = found[1].get("price").getAsDouble();
                double unitBefore = Math.max(unit, has(found[1], "price_before_discount") ? found[1].get("price_before_discount").getAsDouble() : 0);
                JsonObject line = new JsonObject();
                for (String group : new String[]{"choices", "toppings"}) {
                    JsonArray options = new JsonArray();
                    for (JsonObject o : list(p.has(group) ? p.getAsJsonArray(group) : new JsonArray())) {
                        JsonObject option = option(found[1], group, num(o, "id"));
                        if (option == null) {
                            throw new Fail(422, error(422, "ApiProductNotFoundException", "An option is no longer on the menu"));
                        }
                        // a half topping costs half
                        double price = option.get("price").getAsDouble() * ("full".equals(str(o, "type")) || !has(o, "type") ? 1 : 0.5);
                        unit += price;
                        unitBefore += price;
                        options.add(obj("id", num(option, "id"), "name", str(option, "name")));
                    }
                    line.add(group, options);
                }
                int quantity = num(p, "quantity");
                lines.add(obj("product_variation_id", num(found[1], "id"), "total_price", round(unit * quantity),
                        "total_price_before_discount", round(unitBefore * quantity), "quantity", quantity,
                        "name", str(found[0], "name"), "variation_name", str(found[1], "name"),
                        "choices", line.get("choices"), "toppings", line.get("toppings")));
                subtotal += unit * quantity;
                before += unitBefore * quantity;
            }
            double fee = "pickup".equals(str(in, "expedition_type")) ? 0 : vendor.get("minimum_delivery_fee").getAsDouble();
            double voucher = 0, feeDiscount = 0;
            if (rule != null && vendorCarts.size() == 0) {
                if (!vendor.get("is_voucher_enabled").getAsBoolean()) {
                    throw new Fail(422, error(422, "ApiVoucherNotAllowedException", "This restaurant takes no vouchers"));
                }
                if (subtotal < rule.get("minimum_order_value").getAsDouble()) {
                    throw new Fail(422, error(422, "ApiVoucherMinimumOrderValueException",
                            "This voucher needs an order of at least " + rule.get("minimum_order_value").getAsString()));
                }
                double value = rule.get("value").getAsDouble();
                if ("amount".equals(str(rule, "type"))) {
                    voucher = Math.min(value, subtotal);
                } else if ("percentage".equals(str(rule, "type"))) {
                    voucher = subtotal * value / 100;
                } else if ("delivery_fee".equals(str(rule, "type"))) {
                    feeDiscount = fee;
                }
            }
            double after = subtotal - voucher;
            double fees = fee - feeDiscount;
            double serviceFee = flag(vendor, "is_service_fee_enabled") ? after * vendor.get("service_fee_percentage_amount").getAsDouble() / 100 : 0;
            double serviceTax = flag(vendor, "is_service_tax_enabled") ? after * vendor.get("service_tax_percentage_amount").getAsDouble() / 100 : 0;
            // prices include VAT
            double vatPercent = vendor.get("vat_percentage_amount").getAsDouble();
            double vat = flag(vendor, "is_vat_disabled") ? 0 : after * vatPercent / (100 + vatPercent);
            double minimum = vendor.get("minimum_order_amount").getAsDouble();
            JsonObject vc = obj("vendor_id", num(vendor, "id"), "minimum_order_amount", minimum,
                    "minimum_order_amount_difference", round(Math.max(0, minimum - subtotal)),
                    "subtotal", round(subtotal), "subtotal_before_discount", round(before), "subtotal_after_discount", round(after),
                    "subtotal_after_discount_and_delivery_fee", round(after + fees),
                    "subtotal_after_discount_and_service_fee", round(after + serviceFee),
                    "subtotal_after_discount_and_delivery_fee_and_service_fee", round(after + fees + serviceFee),
                    "total_value", round(after + fees + serviceFee + serviceTax), "container_charge", 0,
                    "delivery_fee", round(fee), "delivery_fee_discount", round(feeDiscount), "vat_total", round(vat),
                    "voucher_total", round(voucher + feeDiscount), "discount_total", round(before - subtotal + voucher),
                    "discount_text", "", "service_tax_total", round(serviceTax), "service_fee_total", round(serviceFee),
                    "products", lines);
            vendorCarts.add(vc);
            for (String key : CART_SUMS) {
                total.addProperty(key, round(total.get(key).getAsDouble() + vc.get(key).getAsDouble()));
            }
        }
        JsonArray vouchers = new JsonArray();
        if (rule != null) {
            JsonObject v = rule.deepCopy();
            v.addProperty("value", rule.get("value").getAsString());
            vouchers.add(v);
        }
        total.add("voucher", vouchers);
        total.add("vendorCart", vendorCarts);
        return total;
    }

    private JsonObject voucherRule(String code) {
        for (JsonObject rule : list(mSeed.getAsJsonArray("voucher_rules"))) {
            if (str(rule, "code").equalsIgnoreCase(code.trim())) {
                if (today().compareTo(str(rule, "end_date")) > 0 || today().compareTo(str(rule, "start_date")) < 0) {
                    throw new Fail(422, error(422, "ApiVoucherExpiredException", "This voucher has expired"));
                }
                return rule;
            }
        }
        throw new Fail(422, error(422, "ApiVoucherNotFoundException", "This voucher doesn't exist"));
    }

    private JsonObject order(JsonObject in, JsonObject customer) {
        JsonObject calc = cart(in);
        if (calc.getAsJsonArray("vendorCart").size() == 0) {
            throw new Fail(422, error(422, "ApiEmptyCartException", "The basket is empty"));
        }
        JsonObject vc = calc.getAsJsonArray("vendorCart").get(0).getAsJsonObject();
        JsonObject vendor = vendor(num(vc, "vendor_id"));
        boolean delivery = !"pickup".equals(str(in, "expedition_type"));
        if (!vendor.get("is_open").getAsBoolean()) {
            throw new Fail(422, error(422, "ApiVendorClosedException", "The restaurant is closed"));
        }
        JsonObject address = null;
        if (delivery) {
            address = byId(mAddresses, num(in, "customer_address_id"));
            if (address == null || num(address, "customer_id") != num(customer, "id")) {
                throw new Fail(404, error(404, "ApiAddressNotFoundException", "Unknown address"));
            }
            if (!delivers(vendor, byId(mSeed.getAsJsonArray("areas"), num(address, "area_id")))) {
                throw new Fail(422, error(422, "ApiVendorNotDeliveringException", "The restaurant doesn't deliver to this address"));
            }
        }
        if ("deny_bellow_minimum".equals(str(mSeed.getAsJsonObject("configuration"), "minimum_order_value"))
                && vc.get("minimum_order_amount_difference").getAsDouble() > 0) {
            throw new Fail(422, error(422, "ApiMinimumOrderValueException", "The order is under the minimum"));
        }
        JsonObject payment = vendor.getAsJsonArray("payment_type_ids").contains(new JsonPrimitive(num(in, "payment_type_id")))
                ? byId(mSeed.getAsJsonArray("payment_types"), num(in, "payment_type_id")) : null;
        if (payment == null) {
            throw new Fail(422, error(422, "ApiPaymentTypeNotFoundException", "Choose a payment type"));
        }
        if (has(in, "outdated_order_code")) {
            JsonObject old = orderOrNull(str(in, "outdated_order_code"));
            if (old != null && num(old, "customer_id") == num(customer, "id") && !old.get("paid").getAsBoolean()) {
                mOrders.remove(old);
            }
        }
        boolean online = str(payment, "payment_type_code").startsWith("adyen");
        ++mNextId;
        JsonObject order = obj("id", mNextId, "code", "mx" + mNextId + "-" + Integer.toHexString(mNextId * 7919),
                "customer_id", num(customer, "id"), "vendor_id", num(vendor, "id"), "date", today(),
                "expedition_type", delivery ? "delivery" : "pickup", "customer_address_id", address == null ? null : num(address, "id"),
                "payment_type_id", num(payment, "id"), "paid", !online, "status", online ? "pending_payment" : "accepted",
                "total_value", calc.get("total_value").getAsDouble());
        for (String key : new String[]{"customer_comment", "change_for", "mobile_number", "mobile_country_code"}) {
            if (has(in, key)) {
                order.addProperty(key, str(in, key));
            }
        }
        order.add("vouchers", in.has("vouchers") ? in.get("vouchers") : new JsonArray());
        order.add("products", in.getAsJsonArray("products"));
        mOrders.add(order);
        int count = 0;
        for (JsonObject o : list(mOrders)) {
            count += num(o, "customer_id") == num(customer, "id") ? 1 : 0;
        }
        return obj("code", str(order, "code"), "total_value", calc.get("total_value").getAsDouble(),
                "delivery_fee", calc.get("delivery_fee").getAsDouble() - calc.get("delivery_fee_discount").getAsDouble(),
                "gross_profit", calc.get("subtotal_after_discount").getAsDouble(),
                "expected_delivery_duration", num(vendor, "minimum_delivery_time"), "number_of_orders", count,
                "customer", customerOut(customer));
    }

    private JsonObject orderOrNull(String code) {
        for (JsonElement o : mOrders) {
            if (str(o.getAsJsonObject(), "code").equals(code)) {
                return o.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject order(String code) {
        return found(orderOrNull(code), "Order");
    }

    /** The customer's past orders, newest first, each with its vendor's and products' availability for the area. */
    private JsonObject reorders(JsonObject customer, JsonObject area, int offset, int limit) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject order : list(mOrders)) {
            if (num(order, "customer_id") != num(customer, "id")) {
                continue;
            }
            JsonObject vendor = vendor(num(order, "vendor_id"));
            boolean open = vendor.get("is_open").getAsBoolean();
            JsonObject vr = obj("id", num(vendor, "id"), "name", str(vendor, "name"),
                    "is_delivery_available", open && (area == null || delivers(vendor, area)), "is_pickup_available", open,
                    "is_available", open, "available_in", open ? 0 : 60, "error_message", open ? null : "The restaurant is closed");
            JsonArray products = new JsonArray();
            for (JsonObject p : list(order.getAsJsonArray("products"))) {
                JsonObject[] found = variation(vendor, num(p, "variation_id"));
                JsonObject product = found == null ? new JsonObject() : found[0].deepCopy();
                product.remove("product_variations");
                product.addProperty("is_available", found != null && found[0].get("is_available").getAsBoolean());
                String missing = found == null ? "This product is no longer on the menu" : null;
                JsonObject pv = obj("id", num(p, "variation_id"), "quantity", num(p, "quantity"), "is_available", found != null,
                        "name", found == null ? null : str(found[1], "name"), "error_message", missing);
                if (missing != null) {
                    product.addProperty("error_message", missing);
                }
                for (String group : new String[]{"choices", "toppings"}) {
                    JsonArray options = new JsonArray();
                    int position = 0;
                    for (JsonObject o : list(p.has(group) ? p.getAsJsonArray(group) : new JsonArray())) {
                        JsonObject option = found == null ? null : option(found[1], group, num(o, "id"));
                        JsonObject co = option == null ? new JsonObject() : option.deepCopy();
                        co.addProperty("id", num(o, "id"));
                        co.addProperty("is_available", option != null);
                        co.addProperty("position", position++);
                        options.add(co);
                    }
                    pv.add(group, options);
                }
                product.add("product_variation", pv);
                products.add(product);
            }
            vr.add("products", products);
            all.add(0, obj("id", num(order, "id"), "date", str(order, "date"), "vendors", arr(vr)));
        }
        JsonObject page = items(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
        page.getAsJsonObject("data").addProperty("available_count", all.size());
        return page;
    }

    private JsonObject pay(JsonObject in, JsonObject customer) {
        JsonObject order = order(str(in, "order_code"));
        if (customer == null || num(order, "customer_id") != num(customer, "id")) {
            throw new Fail(404, error(404, "ApiOrderNotFoundException", "Unknown order"));
        }
        if (order.get("paid").getAsBoolean()) {
            throw new Fail(409, error(409, "ApiOrderAlreadyPaidException", "This order is already paid"));
        }
        JsonObject cardData = null;
        if (has(in, "credit_card_id")) {
            ownCard(customer, Long.parseLong(str(in, "credit_card_id")));
        } else {
            cardData = decryptCard(str(in, "encrypted_payment_data"));
        }
        JsonObject result = obj("id", ++mNextId);
        // The card details are only decrypted, never validated, so any readable number, expiry or
        // holder passes. The outcome depends on mCardPaymentsSucceed alone, whereas a payment
        // provider would check the card and charge it.
        if (mCardPaymentsSucceed) {
            order.addProperty("paid", true);
            order.addProperty("status", "accepted");
            result.addProperty("status", "successful");
            if (cardData != null && in.has("is_credit_card_store_active")
                    && in.get("is_credit_card_store_active").getAsBoolean() && has(customer, "password")) {
                String number = str(cardData, "number").replaceAll("\\D", "");
                mCards.add(obj("id", ++mNextId, "customer_id", num(customer, "id"),
                        "brand", number.startsWith("4") ? "visa" : number.startsWith("5") ? "mastercard" : "card",
                        "number", number.substring(Math.max(0, number.length() - 4)), "holder_name", str(cardData, "holderName"),
                        "expiry_month", num(cardData, "expiryMonth"), "expiry_year", num(cardData, "expiryYear")));
            }
        } else {
            order.addProperty("status", "payment_refused");
            result.addProperty("status", "refused");
        }
        return result;
    }

    /** Opens AdyenPaymentEncrypter's "cse_rsa_aesgcm_1$<RSA-wrapped AES key>$<nonce + AES/GCM text>". */
    private JsonObject decryptCard(String data) {
        try {
            String[] parts = data.split("\\$");
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.DECRYPT_MODE, mCardKeys.getPrivate());
            byte[] key = rsa.doFinal(Base64.getDecoder().decode(parts[1]));
            byte[] payload = Base64.getDecoder().decode(parts[2]);
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, payload, 0, 12));
            return JsonParser.parseString(new String(aes.doFinal(payload, 12, payload.length - 12), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (Exception e) {
            throw new Fail(422, error(422, "ApiPaymentDataInvalidException", "The card data can't be read"));
        }
    }

    private JsonObject ownCard(Object owner, long id) {
        JsonObject customer = owner instanceof Session ? customer((Session) owner) : (JsonObject) owner;
        for (JsonObject card : list(mCards)) {
            if (card.get("id").getAsLong() == id && num(card, "customer_id") == num(customer, "id")) {
                return card;
            }
        }
        throw new Fail(404, error(404, "ApiCardNotFoundException", "Unknown card"));
    }

    // ---------------------------------------------------------------- customers and addresses

    private JsonObject customerByEmail(String email) {
        for (JsonElement c : mCustomers) {
            if (email != null && str(c.getAsJsonObject(), "email").equalsIgnoreCase(email.trim())) {
                return c.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject customerOut(JsonObject customer) {
        JsonObject out = customer.deepCopy();
        out.remove("password");
        return out;
    }

    /** Field errors for the configured form's required fields that are empty and values that fail its validation. */
    private void validate(JsonObject in, String form, boolean onlyGiven) {
        JsonObject errors = new JsonObject();
        for (JsonObject element : list(mSeed.getAsJsonObject("configuration").getAsJsonObject(form).getAsJsonArray("form_elements"))) {
            String name = str(element, "field_name");
            String value = str(in, name).trim();
            if (onlyGiven && !in.has(name)) {
                continue;
            }
            if (element.get("is_required").getAsBoolean() && value.isEmpty()) {
                errors.addProperty(name, str(element, "label") + " is required");
            } else if (!value.isEmpty() && has(element, "validation") && !value.matches(str(element, "validation"))) {
                errors.addProperty(name, str(element, "label") + " is not valid");
            }
        }
        if (errors.size() > 0) {
            throw fieldErrors(errors);
        }
    }

    /** Registers a customer, or turns the guest with that e-mail into one. */
    private JsonObject register(JsonObject in) {
        validate(in, "customer_configuration", false);
        if (str(in, "password").length() < 4) {
            throw fieldError("password", "The password needs at least 4 characters");
        }
        JsonObject customer = customerByEmail(str(in, "email"));
        if (customer != null && has(customer, "password")) {
            throw fieldError("email", "This e-mail is already registered");
        }
        if (customer == null) {
            customer = new JsonObject();
            customer.addProperty("id", ++mNextId);
            mCustomers.add(customer);
        }
        copyFields(in, customer);
        return customer;
    }

    /** CreateGuestAccount: a guest customer (no password) and its address. */
    private JsonObject guest(JsonObject in) {
        JsonObject user = in.has("customer") ? in.getAsJsonObject("customer") : new JsonObject();
        validate(user, "customer_configuration", false);
        JsonObject customer = customerByEmail(str(user, "email"));
        if (customer != null && has(customer, "password")) {
            throw new Fail(409, error(409, "ApiCustomerAlreadyExistsException", "This e-mail is registered: please log in"));
        }
        if (customer == null) {
            customer = new JsonObject();
            customer.addProperty("id", ++mNextId);
            mCustomers.add(customer);
        }
        copyFields(user, customer);
        JsonObject out = new JsonObject();
        out.add("customer_address", addressOut(newAddress(in.has("customer_address")
                ? in.getAsJsonObject("customer_address") : new JsonObject(), num(customer, "id"))));
        out.add("customer", customerOut(customer));
        return out;
    }

    private JsonObject newAddress(JsonObject in, int customerId) {
        validate(in, "customer_address_configuration", false);
        JsonObject address = new JsonObject();
        copyFields(in, address);
        fillAddress(address);
        address.addProperty("id", ++mNextId);
        address.addProperty("customer_id", customerId);
        mAddresses.add(address);
        return address;
    }

    /** Derives the area (by id or point), city, coordinates, postcode and formatted address. */
    private void fillAddress(JsonObject address) {
        Map<String, String> q = new HashMap<>();
        for (String key : new String[]{"area_id", "latitude", "longitude"}) {
            if (has(address, key)) {
                q.put(key, str(address, key));
            }
        }
        JsonObject area;
        try {
            area = area(q);
        } catch (Fail f) {
            area = null;
        }
        if (area == null || num(area, "id") == 0) {
            throw fieldError("area_id", "Choose an area we deliver to");
        }
        address.addProperty("area_id", num(area, "id"));
        address.addProperty("areas", str(area, "name"));
        address.addProperty("city_id", num(area, "city_id"));
        address.addProperty("city", str(area, "city"));
        if (!has(address, "latitude")) {
            address.addProperty("latitude", area.get("latitude").getAsDouble());
            address.addProperty("longitude", area.get("longitude").getAsDouble());
        }
        if (!has(address, "postcode")) {
            address.addProperty("postcode", str(area, "post_code"));
        }
        address.addProperty("post_code", str(address, "postcode"));
        address.addProperty("formatted_customer_address", (has(address, "address_line1") ? str(address, "address_line1") + ", " : "")
                + str(area, "name") + ", " + str(area, "city"));
    }

    private JsonObject ownAddress(Session session, int id) {
        JsonObject address = byId(mAddresses, id);
        if (address == null || num(address, "customer_id") != num(customer(session), "id")) {
            throw new Fail(404, error(404, "ApiAddressNotFoundException", "Unknown address"));
        }
        return address;
    }

    private static JsonObject addressOut(JsonObject address) {
        JsonObject out = address.deepCopy();
        out.remove("customer_id");
        return out;
    }

    /** Copies the flat (primitive) fields, leaving ids alone. */
    private static void copyFields(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (e.getValue().isJsonPrimitive() && !e.getKey().equals("id") && !e.getKey().equals("customer_id")) {
                to.add(e.getKey(), e.getValue());
            }
        }
    }

    // ---------------------------------------------------------------- JSON helpers

    /** An object of key, value pairs; a null value is left out. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v != null) {
                o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                        : v instanceof Number ? new JsonPrimitive((Number) v)
                        : v instanceof Boolean ? new JsonPrimitive((Boolean) v) : new JsonPrimitive(v.toString()));
            }
        }
        return o;
    }

    private static JsonArray arr(Object... values) {
        JsonArray a = new JsonArray();
        for (Object v : values) {
            a.add(v instanceof JsonElement ? (JsonElement) v : new JsonPrimitive(v.toString()));
        }
        return a;
    }

    private static JsonObject ok(JsonElement data) {
        return obj("status_code", 200, "status", true, "data", data);
    }

    private static JsonObject items(List<JsonObject> list) {
        JsonArray items = new JsonArray();
        list.forEach(items::add);
        return ok(obj("available_count", list.size(), "items", items));
    }

    private static JsonObject error(int code, String type, String message) {
        return obj("status_code", code, "status", false,
                "data", obj("message", message, "developer_message", message, "exception_type", type));
    }

    private static Fail fieldError(String field, String message) {
        return fieldErrors(obj(field, message));
    }

    private static Fail fieldErrors(JsonObject errors) {
        JsonArray items = new JsonArray();
        for (Map.Entry<String, JsonElement> e : errors.entrySet()) {
            items.add(obj("field_name", e.getKey(), "violation_messages", arr(e.getValue())));
        }
        return new Fail(422, obj("status_code", 422, "status", false, "data", obj("items", items)));
    }

    private static JsonObject found(JsonObject o, String what) {
        if (o == null) {
            throw new Fail(404, error(404, "Api" + what + "NotFoundException", what + " not found"));
        }
        return o;
    }

    /** Copies of the array's objects. */
    private static List<JsonObject> list(JsonArray array) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : array) {
            out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }

    /** The array's object with that id itself (not a copy), or null. */
    private static JsonObject byId(JsonArray array, int id) {
        for (JsonElement e : array) {
            if (e.getAsJsonObject().has("id") && e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean has(JsonObject o, String key) {
        return o.has(key) && o.get(key).isJsonPrimitive() && !o.get(key).getAsString().isEmpty();
    }

    private static String str(JsonObject o, String key) {
        return has(o, key) ? o.get(key).getAsString() : "";
    }

    private static int num(JsonObject o, String key) {
        return has(o, key) ? (int) Double.parseDouble(o.get(key).getAsString().trim()) : 0;
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && o.get(key).getAsBoolean();
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    /** Query pairs as URLEncodedUtils reads them: split on & and ;, decoded, a name alone has "". */
    private static List<String[]> pairs(String query) {
        List<String[]> out = new ArrayList<>();
        if (query != null) {
            for (String pair : query.split("[&;]")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    out.add(new String[]{dec(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : dec(pair.substring(eq + 1))});
                }
            }
        }
        return out;
    }

    private static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String dec(String s) {
        return s == null ? null : URLDecoder.decode(s, StandardCharsets.UTF_8);
    }
}
