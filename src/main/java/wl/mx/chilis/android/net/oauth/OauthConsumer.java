package wl.mx.chilis.android.net.oauth;

import java.util.Map;
import java.util.TreeMap;

import wl.mx.chilis.android.data.models.OAuthData;
import wl.mx.chilis.android.data.prefs.SharedPreferencesData;
import wl.mx.chilis.android.utils.ConfigurationStore;
import wl.mx.chilis.android.utils.UrlUtils;
import wl.mx.chilis.android.utils.Utils;

/**
 * Consumer to manage autheticated request for customers.
 */
public class OauthConsumer {

    public static final String ENCODING = "utf-8";

    private static final String OAUTH_CONSUMER_KEY = "oauth_consumer_key";
    private static final String OAUTH_SIGNATURE_METHOD_KEY = "oauth_signature_method";
    private static final String OAUTH_TIMESTAMP_KEY = "oauth_timestamp";
    private static final String OAUTH_NONCE_KEY = "oauth_nonce";
    private static final String OAUTH_TOKEN_KEY = "oauth_token";
    private static final String OAUTH_SIGNATURE_KEY = "oauth_signature";

    private static String CONSUMER_KEY_VALUE = "YOUR_CONSUMER_KEY";
    private static String CONSUMER_SECRET_VALUE = "YOUR_CONSUMER_SECRET";

    private OAuthData mOAuthData = new OAuthData();
    private HmacSha1Signer mSigner = new HmacSha1Signer();

    /**
     * The nonce mixes the millisecond timestamp, consumer key and a random number so two calls in
     * the same millisecond still differ.
     */
    private String getNonce(long timestamp) {
        return Utils.encryptMD5(timestamp + CONSUMER_KEY_VALUE + Math.random());
    }

    private String getAsHeaderElement(String key, String value) {
        // A null value yields null so the header builder can skip that parameter.
        return (value == null) ? null : key + "=\"" + value + '\"';
    }

    /**
     * Creates a autorization header for the passed url.
     *
     * @param url    Url to create the oauth header.
     * @param method Request method of the request to sign.
     * @return The new header for the oauth request.
     */
    public String getHeader(String url, int method) {
        // Kept in milliseconds for the nonce; divided by 1000 below because the oauth_timestamp
        // parameter is in seconds, e.g. 1700000000123 ms becomes 1700000000.
        long timestamp = System.currentTimeMillis();
        String randomNonce = getNonce(timestamp);
        String verb = UrlUtils.getRequestMethod(method);

        Map<String, String> data = UrlUtils.getQueryMapEncode(url);
        // The oauth parameters are merged into the query map before signing, so both sets are
        // covered by the signature.
        Map<String, String> oauthParams = getParams(randomNonce, timestamp / 1000, mOAuthData.getToken());
        data.putAll(oauthParams);

        String hashString = mSigner.getSignature(UrlUtils.getQBaseUrl(url), data, verb, CONSUMER_SECRET_VALUE, mOAuthData.getSecret());

        // Added only after signing so the signature never signs itself; a null signature is passed
        // to encodeString as is.
        oauthParams.put(OAUTH_SIGNATURE_KEY, UrlUtils.encodeString(hashString));

        // Get the autorization text header
        StringBuilder temp = new StringBuilder();
        // index counts every entry, skipped ones included, so a comma is written before each later
        // non-null element.
        int index = 0;
        temp.append("OAuth ");
        for (Map.Entry<String, String> param : oauthParams.entrySet()) {
            String value = getAsHeaderElement(param.getKey(), param.getValue());

            if (value != null) {
                if (index != 0) {
                    temp.append(",");
                }
                temp.append(value);
            }
            index++;
        }

        return temp.toString();
    }

    private Map<String, String> getParams(String nonceString, long time, String token) {
        // A TreeMap keeps keys sorted, which the header and the parameter string both rely on.
        Map<String, String> data = new TreeMap<>();
        data.put(OAUTH_CONSUMER_KEY, UrlUtils.encodeString(CONSUMER_KEY_VALUE));
        data.put(OAUTH_SIGNATURE_METHOD_KEY, UrlUtils.encodeString(mSigner.getSignatureMethod()));
        data.put(OAUTH_TIMESTAMP_KEY, UrlUtils.encodeString(time + ""));
        data.put(OAUTH_NONCE_KEY, UrlUtils.encodeString(nonceString));
        // The token is left out entirely when there is none, giving an unauthenticated signature.
        if (token != null) {
            data.put(OAUTH_TOKEN_KEY, UrlUtils.encodeString(token));
        }
        return data;
    }

    /**
     * Sets the passed oauth data for the consumer
     *
     * @param oAuthData OAuth data to set to the consumer.
     */
    public void setOAuthData(OAuthData oAuthData) {
        // Null is replaced by an empty OAuthData so mOAuthData is never null.
        if (oAuthData == null) {
            oAuthData = new OAuthData();
        }

        // Storage is written only when the data actually changes.
        if (!oAuthData.equals(mOAuthData)) {
            mOAuthData = oAuthData;

            // Saves the token on the preferences (to reuse it later)
            ConfigurationStore.saveCustomerAuth(SharedPreferencesData.getCountryCode(), oAuthData);
        }
    }

    /**
     * Return the current oauth data
     *
     * @return The current oauth data
     */
    public OAuthData getOAuthData() {
        return mOAuthData;
    }
}
