/*
 * Tests OAuth 1.0 HMAC-SHA1 signing in two ways. HmacSha1Signer must reproduce the specification's
 * example signature. For OauthConsumer's header, the test parses the key="value" pairs, takes out
 * the signature and adds the query parameters. It then rebuilds the signature base string and
 * signs it with HmacSHA1 under the consumer secret and the token secret joined by &.
 */
package wl.mx.chilis.android.net.oauth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLEncoder;
import java.util.Base64;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import wl.mx.chilis.android.data.models.OAuthData;

@RunWith(RobolectricTestRunner.class)
public class OauthConsumerTest {

	/** The HMAC-SHA1 example of the OAuth 1.0 specification: known request, keys, token, time and nonce. */
	@Test
	public void signerMatchesTheSpecificationExample() {
		// A TreeMap keeps the keys sorted, which is the order the signature base string needs.
		Map<String, String> params = new TreeMap<>();
		params.put("file", "vacation.jpg");
		params.put("size", "original");
		params.put("oauth_consumer_key", "dpf43f3p2l4k3l03");
		params.put("oauth_token", "nnpp935s01sl7vtp");
		params.put("oauth_signature_method", "HMAC-SHA1");
		params.put("oauth_timestamp", "1191242096");
		params.put("oauth_nonce", "kllo9940pd9333jh");
		params.put("oauth_version", "1.0");
		assertEquals("tR3+Ty81lMeYAr/Fid0kMTYa/WM=", new HmacSha1Signer().getSignature(
				"http://photos.example.net/photos", params, "GET", "kd94hf93k423kf44", "pfkkdhi9sl3r4s00"));
	}

	/** The header signs the query and the oauth fields with the consumer and token secrets. */
	@Test
	public void headerCarriesAVerifiableSignature() throws Exception {
		OauthConsumer consumer = new OauthConsumer();
		OAuthData token = new OAuthData();
		// The space in the token tests encoding: it must appear as %20 in the header.
		token.setToken("tok en");
		token.setSecret("sec");
		consumer.setOAuthData(token);
		String header = consumer.getHeader("http://h.example/v1/vendors?area_id=7&q=a%20b", 0);

		// Searching from index 6 finds no further space, so the fields are joined without spaces
		// and the encoded token adds none.
		assertTrue(header, header.startsWith("OAuth ") && header.indexOf(" ", 6) < 0);
		Map<String, String> fields = new TreeMap<>();
		Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
		while (m.find()) {
			fields.put(m.group(1), m.group(2));
		}
		assertEquals("YOUR_CONSUMER_KEY", fields.get("oauth_consumer_key"));
		assertEquals("tok%20en", fields.get("oauth_token"));
		// The signature is percent-encoded in the header; decoding it gives the Base64 text to
		// compare.
		String signature = java.net.URLDecoder.decode(fields.remove("oauth_signature"), "utf-8");
		// The query values go in as they appear in the URL, already encoded, like the header
		// values. The TreeMap then sorts them in among the oauth fields.
		fields.put("area_id", "7");
		fields.put("q", "a%20b");
		StringBuilder params = new StringBuilder();
		for (Map.Entry<String, String> e : fields.entrySet()) {
			params.append(params.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
		}
		// The base string is the method, the encoded URL without its query, and the encoded sorted
		// parameters, joined by &.
		String base = "GET&" + enc("http://h.example/v1/vendors") + "&" + enc(params.toString());
		Mac mac = Mac.getInstance("HmacSHA1");
		mac.init(new SecretKeySpec("YOUR_CONSUMER_SECRET&sec".getBytes("utf-8"), "HmacSHA1"));
		assertEquals(Base64.getEncoder().encodeToString(mac.doFinal(base.getBytes("utf-8"))), signature);
	}

	/**
	 * URLEncoder writes a space as "+", which OAuth needs as "%20". For example, "a b" gives
	 * "a%20b".
	 */
	private static String enc(String s) throws Exception {
		return URLEncoder.encode(s, "utf-8").replace("+", "%20");
	}
}
