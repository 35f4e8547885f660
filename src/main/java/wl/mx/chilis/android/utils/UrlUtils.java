package wl.mx.chilis.android.utils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * The UrlUtils class.
 */

public class UrlUtils {

    /**
     * Converts the query parameters to a TreeMap with URL-encoded values.
     *
     * @param query
     *            the query
     * @return the query map encode
     */
    public static TreeMap<String, String> getQueryMapEncode(final String query) {
        final TreeMap<String, String> queryPairMap = new TreeMap<String, String>();
        try {
            // URI parsing needs a full URI or a string starting with "?"; any parse failure is
            // swallowed and an empty map is returned.
            final URI uri = new URI(query);
            final List<NameValuePair> pairs = URLEncodedUtils.parse(uri, "utf-8");
            for (final NameValuePair pair : pairs) {
                String value = pair.getValue();
                // Values are decoded by the parse and then re-encoded, so "a b" is stored as
                // "a%20b"; a repeated name keeps only its last value.
                queryPairMap.put(pair.getName(), UrlUtils.encodeString(value));
            }

        } catch (final Exception e) {
        }

        return queryPairMap;
    }

    /**
     * Converts the query parameters to a HashMap.
     *
     * @param query
     *            the query
     * @return the query map
     */
    public static HashMap<String, String> getQueryMap(final String query) {
        final HashMap<String, String> queryPairMap = new HashMap<String, String>();
        try {
            final URI uri = new URI(query);
            final List<NameValuePair> pairs = URLEncodedUtils.parse(uri, "utf-8");
            for (final NameValuePair pair : pairs) {
                String value = pair.getValue();
                // Values are stored decoded, as the parser returns them; a repeated name keeps the
                // last value and any failure yields an empty map.
                queryPairMap.put(pair.getName(), value);
            }

        } catch (final Exception e) {
        }

        return queryPairMap;
    }

    /**
     * Gets the q base url.
     *
     * @param url
     *            the url
     * @return the q base url
     */
    public static String getQBaseUrl(final String url) {
        // Everything from the first "?" is cut off, so "x/y?a=1" gives "x/y"; a URL with no "?" is
        // returned unchanged.
        return url.contains("?") ? url.substring(0, url.indexOf("?")) : url;
    }

    /**
     * Maps 0 to 4 onto GET, POST, PUT, DELETE and HEAD; any other value returns an empty string.
     */
    public static String getRequestMethod(int method) {
        String requestMethodName = "";
        switch (method) {
            case 0: requestMethodName = "GET";
                break;
            case 1: requestMethodName = "POST";
                break;
            case 2: requestMethodName = "PUT";
                break;
            case 3: requestMethodName = "DELETE";
                break;
            case 4: requestMethodName = "HEAD";
                break;
        }
        return requestMethodName;
    }
    /**
     * Builds a URL-encoded key=value query string from the params.
     *
     * @param params the params
     * @return the string
     */
    public static String encodeParameters(final Map<String, String> params) {
        final StringBuilder encodedParams = new StringBuilder();
        int count = 0;
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            // A '&' goes before every pair except the first, so {a=1, b=2} in iteration order
            // gives "a=1&b=2".
            if (count != 0) {
                encodedParams.append('&');
            }
            encodedParams.append(UrlUtils.encodeString(entry.getKey()));
            encodedParams.append('=');
            // A null value is written as an empty string, giving "key=".
            encodedParams.append(UrlUtils.encodeString(entry.getValue()));
            count++;
        }
        return encodedParams.toString();
    }

    /**
     * Returns a copy of the treemap with URL-encoded values.
     *
     * @param params
     *            the params
     * @return the tree map
     */
    public static TreeMap<String, String> encodeMap(final TreeMap<String, String> params) {
        final TreeMap<String, String> encodedMap = new TreeMap<String, String>();
        for (final Map.Entry<String, String> entry : params.entrySet()) {
            encodedMap.put(entry.getKey(), UrlUtils.encodeString(entry.getValue()));
        }
        return encodedMap;
    }

    /**
     * Encode string.
     *
     * @param string
     *            the string
     * @return the string
     */
    public static String encodeString(final String string) {
        String result = null;
        try {
            if (string == null) {
                result = "";
            } else {
                // URLEncoder writes spaces as "+", so they are rewritten to "%20"; "a b" becomes
                // "a%20b". A literal plus is already "%2B" and is unaffected.
                result = URLEncoder.encode(string, "utf-8").replaceAll("\\+", "%20");
            }
        } catch (final UnsupportedEncodingException uee) {
        }
        return result;
    }

    /**
     * Decode string.
     *
     * @param string
     *            the string
     * @return the string
     */
    public static String decodeString(String string) {
        String value = string;
        try {
            if (value != null) {
                // URLDecoder also turns "+" into a space; a null input is returned as null.
                value = URLDecoder.decode(value, "utf-8");
            }
        } catch (final UnsupportedEncodingException uee) {
        }

        return value;
    }
}
