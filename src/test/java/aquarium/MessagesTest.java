package aquarium;

import static aquarium.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 8 and 19: inviting a friend by text message, and the paid money top-ups. */
public class MessagesTest {
	static final String STATE = "unnamed.Game.gameState";

	/** The text state 14 shows, compared with a text of the table by getText index. */
	static void assertShows(Phone p, int text) {
		// getText's result is compared as text with what state 14 shows.
		assertEquals(p.call("unnamed.Game.getText", text), p.get("unnamed.Game.currentText"));
	}

	/** From the main menu: Extras (item 7), Invite (item 2), the digits after the '+', OK. */
	static void invite(Phone p, String digits) {
		// Six downs from item 1 reach Extras, item 7.
		for (int i = 0; i < 6; i++) p.press(DOWN);
		p.press(FIRE);
		p.await(STATE, 109, 5000);
		// At most four downs, stopping as soon as item 2 is selected.
		for (int i = 0; i < 4 && !"2".equals(p.get("unnamed.Game.shopMenu.selectedIndex")); i++) p.press(DOWN);
		p.press(FIRE);
		p.await(STATE, 110, 5000);
		// Each digit is pressed as its character code: '3' is key 51.
		for (char c : digits.toCharArray()) p.press(c);
		assertEquals("+" + digits, p.get("unnamed.Game.inputField.text"));
		p.press(LEFT_SOFT);
		p.await(STATE, 14, 10000);
	}

	@Test
	public void inviteAddsEachNewNumberOnce() throws Exception {
		try (Phone p = Phone.start(null).toMainMenu()) {
			// the untouched field, "+" alone, is no number: refused, nothing added
			invite(p, "");
			assertShows(p, 28 - 79);
			assertEquals("98", p.get("unnamed.Game.getScore()"));
			assertEquals("0", p.get("unnamed.Game.invitedCount"));
			p.press(RIGHT_SOFT);
			p.await(STATE, 8, 5000);
			invite(p, "37060000001");
			assertShows(p, 224);
			assertTrue(p.printed("SMS to +37060000001"));
			// A new number adds 10: 98 becomes 108.
			assertEquals("108", p.get("unnamed.Game.getScore()"));
			assertEquals("1", p.get("unnamed.Game.invitedCount"));
			p.press(RIGHT_SOFT);
			p.await(STATE, 8, 5000);
			// the same number again: text 29, nothing added
			invite(p, "37060000001");
			assertShows(p, 29 - 79);
			assertEquals("108", p.get("unnamed.Game.getScore()"));
			assertEquals("1", p.get("unnamed.Game.invitedCount"));
			p.press(RIGHT_SOFT);
			// two more fill the list of three; a fourth new number adds nothing
			invite(p, "2");
			p.press(RIGHT_SOFT);
			invite(p, "3");
			// Two more new numbers add 10 each: 108 becomes 128.
			assertEquals("128", p.get("unnamed.Game.getScore()"));
			p.press(RIGHT_SOFT);
			invite(p, "4");
			assertShows(p, 29 - 79);
			assertEquals("128", p.get("unnamed.Game.getScore()"));
			assertEquals("3", p.get("unnamed.Game.invitedCount"));
		}
	}

	@Test
	public void topUpIsRefusedUnpaidAndAPaidOneCompletesThePurchase() throws Exception {
		try (Phone p = Phone.start(null).toMainMenu()) {
			// tank menu, 3D item 3: the money dialog; OK on the first tier
			p.press(DOWN, FIRE, DOWN, FIRE);
			p.await("unnamed.GameController.currentState", 14, 5000);
			// a held right soft key goes back to the tank menu, and no further
			p.hold(RIGHT_SOFT, 300);
			p.await("unnamed.GameController.currentState", 9, 5000);
			assertEquals("12", p.get(STATE));
			p.press(FIRE);
			p.await("unnamed.GameController.currentState", 14, 5000);
			p.press(FIRE);
			p.await(STATE, 14, 10000);
			assertShows(p, 28 - 79);
			assertEquals("98", p.get("unnamed.Game.getScore()"));
			// A refused message adds neither score nor coins.
			assertEquals("0", p.get("unnamed.Progress.coins"));
			p.press(RIGHT_SOFT);
			p.await("unnamed.GameController.currentState", 9, 5000);
			// Only a test may make the network deliver to a premium number: it stands for a
			// message that is paid for.
			p.hostSet("org.microemu.cldc.sms.Connection.acceptAll", true);
			// 3D item 4, fish page, the tenth fish (100 sim, 2 more than there is): money dialog
			p.press(RIGHT, FIRE, FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE, LEFT_SOFT);
			p.await("unnamed.GameController.currentState", 14, 5000);
			p.press(FIRE, FIRE);
			p.await(STATE, 14, 10000);
			assertShows(p, 224);
			assertTrue(p.printed("SMS to 7001"));
			// A paid message adds 100 (98 becomes 198) and one coin.
			assertEquals("198", p.get("unnamed.Game.getScore()"));
			assertEquals("1", p.get("unnamed.Progress.coins"));
			// back: the purchase that was short of money goes through
			p.press(RIGHT_SOFT);
			p.await("unnamed.World.fishList.size", 1, 5000);
			// The fish's 100 is taken: 198 becomes 98.
			assertEquals("98", p.get("unnamed.Game.getScore()"));
		}
	}
}
