/*
 * Guesses a card brand key from the leading digits of a card number. It tests each brand's
 * prefixes in a fixed order and returns the first brand whose prefix matches.
 */
package wl.mx.chilis.android.utils.payment;

import java.util.LinkedHashMap;
import java.util.Map;

public class CardUtils {

	public static final String CREDIT_CARD_VISA = "visa";
	public static final String CREDIT_CARD_MASTER_CARD = "mastercard";
	public static final String CREDIT_CARD_JCB = "jcb";
	public static final String CREDIT_CARD_DISCOVER = "disc";
	public static final String CREDIT_CARD_DINERS_CLUB = "dc";
	public static final String CREDIT_CARD_AMERICAN_EXPRESS = "ae";
	public static final String CREDIT_CARD_EN_ROUTE = "er";
	public static final String CREDIT_CARD_CARTE_BLANCHE = "cb";

	private static final String[] AMERICAN_EXPRESS_START = { "34", "37" };
	private static final String[] DINERS_CLUB_START = { "300", "301", "302",
			"303", "304", "305", "36" };
	private static final String[] CARTE_BLANCHE_START = { "38" };
	private static final String[] DISCOVER_START = { "6011" };
	private static final String[] EN_ROUTE_START = { "2014", "2149" };
	private static final String[] JCB_START = { "3" };
	private static final String[] MASTER_CARD_START = { "51", "52", "53", "54",
			"55" };
	private static final String[] VISA_START = { "4" };
	private static final String[] JCB_2_START = { "2131", "1800" };

	/**
	 * Iteration follows insertion order, which decides the winner when prefixes overlap; American
	 * Express is tried first, so "34" and "37" match it before any later key starting with "3".
	 */
	private static final LinkedHashMap<String, String[]> ACCEPTED_CARDS = new LinkedHashMap<String, String[]>();

	static {
		ACCEPTED_CARDS.put(CREDIT_CARD_AMERICAN_EXPRESS,
				AMERICAN_EXPRESS_START);
		ACCEPTED_CARDS.put(CREDIT_CARD_DINERS_CLUB, DINERS_CLUB_START);
		ACCEPTED_CARDS.put(CREDIT_CARD_CARTE_BLANCHE, CARTE_BLANCHE_START);
		ACCEPTED_CARDS.put(CREDIT_CARD_MASTER_CARD, MASTER_CARD_START);
		ACCEPTED_CARDS.put(CREDIT_CARD_EN_ROUTE, EN_ROUTE_START);
		ACCEPTED_CARDS.put(CREDIT_CARD_JCB, JCB_2_START);
		ACCEPTED_CARDS.put(CREDIT_CARD_DISCOVER, DISCOVER_START);
		ACCEPTED_CARDS.put(CREDIT_CARD_JCB, JCB_START);
		ACCEPTED_CARDS.put(CREDIT_CARD_VISA, VISA_START);
	}

	/**
	 * Check which cardType this number belongs to
	 * 
	 * @param number
	 *            - a number to check
	 * @return a matching card type
	 */
	public static String getCreditCardType(String number) {
		// A null number or one shorter than four characters returns null without checking
		// prefixes. For example, "3056..." matches Diners Club via "305", "5512..." matches
		// Mastercard via "55", "6011..." matches Discover, and no match returns null.
		if (number != null && number.length() >= 4) {
			for (Map.Entry<String, String[]> entry : ACCEPTED_CARDS.entrySet()) {
				for (String startingNumber : entry.getValue()) {
					if (number.startsWith(startingNumber)) {
						return entry.getKey();
					}
				}
			}
		}
		return null;
	}
}
