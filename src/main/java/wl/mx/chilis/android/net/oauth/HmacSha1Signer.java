/*
 * Computes an OAuth-style HMAC-SHA1 signature and returns it Base64-encoded. getSignature builds
 * the MAC key from the consumer and token secrets, then joins the verb, the encoded base URL and
 * the encoded parameter string with '&' and signs that text. Parameters enter the signed text in
 * the map's own iteration order, so the caller's choice of map fixes their order.
 */
package wl.mx.chilis.android.net.oauth;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import wl.mx.chilis.android.utils.UrlUtils;

/**
 * Signer to sign the oauth requests and abide oauth standarized for communications.
 */
public class HmacSha1Signer {

    private static final String MAC_NAME = "HmacSHA1";

    /**
     * Value for the oauth_signature_method parameter; it names the same algorithm that MAC_NAME
     * requests from the JCA.
     */
    public String getSignatureMethod() {
        return "HMAC-SHA1";
    }

    /**
     * Writes each entry as key=value and puts '&' between entries, with no encoding at this step:
     * {a=1, b=2} gives "a=1&b=2", and an empty map gives "".
     */
    private String getParamsAsString(Map<String, String> data) {
        StringBuilder dataBuf = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (!first) {
                dataBuf.append("&");
            }
            first = false;
            dataBuf.append(entry.getKey()).append("=").append(entry.getValue());
        }
        return dataBuf.toString();
    }

    public String getSignature(String baseString, Map<String, String> requestParams, String verb, String consumerSecret, String oauthSecret) {
        String signature = null;
        try {
            byte[] byteHMAC;
            // The key is the two encoded secrets joined by '&'; the '&' is there even when a
            // secret encodes to nothing.
            String key = UrlUtils.encodeString(consumerSecret) + '&' + UrlUtils.encodeString(oauthSecret);

            SecretKey spec = new SecretKeySpec(key.getBytes(OauthConsumer.ENCODING), MAC_NAME);
            Mac mac = Mac.getInstance(MAC_NAME);
            mac.init(spec);

            // For verb GET, base URL B and params {a=1}, the signed text is "GET&" + encode(B) +
            // "&" + encode("a=1").
            String baseStringUrl = verb + '&' + UrlUtils.encodeString(baseString) + '&' + UrlUtils.encodeString(getParamsAsString(requestParams));

            byteHMAC = mac.doFinal(baseStringUrl.getBytes(OauthConsumer.ENCODING));
            // DEFAULT mode ends the output with a line break, and the trim below strips it before
            // the value goes into a header.
            signature = Base64.encodeToString(byteHMAC, Base64.DEFAULT);
            // the base64 adds special characters
            signature = signature.trim();
        } catch (GeneralSecurityException e) {
            // Ignore
        } catch (UnsupportedEncodingException e) {
            // Ignore
        }
        // Stays null when key setup, MAC creation or UTF-8 encoding throws, because both catch
        // blocks return nothing else.
        return signature;
    }

}
