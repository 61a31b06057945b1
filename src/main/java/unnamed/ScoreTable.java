package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Text messages: inviting a friend and the paid top-ups. record only stages a message; isReady
 * sends it, blocking, so it runs on the sender thread. names, codes and owner describe the three
 * paid tiers.
 */
public final class ScoreTable {
	/** Price label of each paid tier; "0" disables that tier. */
	public static String[] names = null;
	/** Number each paid tier's message goes to. */
	public static String[] codes = null;
	/** Text of a paid tier's message. */
	public static String owner = null;

	private static String number = null;
	private static String text = null;

	public ScoreTable() {
	}

	/**
	 * Fills the paid tiers; runs at stage 15, before the menus are built.
	 */
	public static void load() {
		// The three arrays are index-aligned: tier i costs names[i] and is sent to codes[i].
		names = new String[]{"1 EUR", "2 EUR", "3 EUR"};
		codes = new String[]{"7001", "7002", "7003"};
		owner = "AQUARIUM";
	}

	/**
	 * Stages a message of the given text to the given number; isReady sends it.
	 */
	public static void record(String to, String message) {
		// Only one message is staged, so a second call before isReady replaces the first.
		number = to;
		text = message;
	}

	/**
	 * Sends the staged message as an SMS and waits for it; true when it was delivered, false on any
	 * error (no network, refused, not permitted).
	 */
	public static boolean isReady() {
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
			try {
				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(text);
				connection.send(message);
			} finally {
				// Closed even when send throws; the exception then reaches the outer catch and the
				// result is false.
				connection.close();
			}
			return true;
		} catch (Exception err) {
			err.printStackTrace();
			return false;
		}
	}
}
