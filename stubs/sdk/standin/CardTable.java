/*
 * Stand-in for the card networks behind the payment terminal and the gateways (none can be had here);
 * see README. Every card stand-in decides from the table in stubs/data/cards.csv (card number, available
 * amount), read on each request from the file the system property "standin.cards" names.
 */
package standin;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

/**
 * The one rule every card stand-in follows: approve up to the card's available amount, approve the
 * available amount only ("partial") above it, decline at zero available or for a card not in the table.
 */
public class CardTable {
	public static final String PROPERTY = "standin.cards";
	public static final String DEFAULT_PATH = "stubs/data/cards.csv";
	public static final int APPROVED = 0, PARTIAL = 1, DECLINED = 2;

	private static final SecureRandom random = new SecureRandom();

	/** What the card network answers to one request. */
	public static class Decision {
		public final int result;
		/** The approved amount, the requested one itself on a full approval; zero on a decline. */
		public final BigDecimal amount;
		/** The decline reason, null when approved. */
		public final String message;
		public final String lastFour;
		public final String authCode;

		Decision(int result, BigDecimal amount, String message, String card) {
			this.result = result;
			this.amount = amount;
			this.message = message;
			this.lastFour = card.length() >= 4 ? card.substring(card.length() - 4) : card;
			this.authCode = result == DECLINED ? "" : String.format("%06d", random.nextInt(1000000));
		}
	}

	public static Decision decide(String card, BigDecimal amount) throws IOException {
		BigDecimal available = available(card);
		if (available == null) {
			return new Decision(DECLINED, BigDecimal.ZERO, "Declined: card not on file", card);
		}
		if (available.signum() <= 0) {
			return new Decision(DECLINED, BigDecimal.ZERO, "Declined: insufficient funds", card);
		}
		if (amount.compareTo(available) <= 0) {
			return new Decision(APPROVED, amount, null, card);
		}
		return new Decision(PARTIAL, available, null, card);
	}

	/** The card's available amount, or null for a card not in the table. */
	static BigDecimal available(String card) throws IOException {
		String path = System.getProperty(PROPERTY, DEFAULT_PATH);
		try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path),
				StandardCharsets.UTF_8))) {
			String line;
			while ((line = in.readLine()) != null) {
				String[] cells = line.split(",");
				if (cells.length == 2 && cells[0].trim().equals(card)) {
					return new BigDecimal(cells[1].trim());
				}
			}
		}
		return null;
	}

	/**
	 * The card number in swiped data: track 2 (";4111...=2512...?") or track 1 ("%B4111...^NAME^...").
	 */
	public static String cardNumber(String swipe) {
		int start = swipe.indexOf(';');
		if (start >= 0) {
			int end = swipe.indexOf('=', start);
			return swipe.substring(start + 1, end < 0 ? swipe.length() : end).replace("?", "");
		}
		start = swipe.indexOf("%B");
		if (start >= 0) {
			int end = swipe.indexOf('^', start);
			return swipe.substring(start + 2, end < 0 ? swipe.length() : end);
		}
		return swipe.trim();
	}
}
