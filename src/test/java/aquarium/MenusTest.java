package aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipFile;

import org.junit.Test;

/**
 * Jobs 2, 4-7 and 21: the 2D menu screens reached from the main menu (Game states 4, 8, 9, 10, 15,
 * 18, 109) with the phone's keys. Main menu items: 0 survey, 1 aquarium, 2 tank menu, 3 progress,
 * 4 settings, 5 help, 6 more games, 7 extras, 8 exit; the selection starts on 1.
 */
public class MenusTest {
	/**
	 * Every path is read in the game's process and answered as text, so states are compared as
	 * strings.
	 */
	static final String STATE = "unnamed.Game.gameState";

	/** The items show their texts; the survey disables its item, which up and down then pass by. */
	@Test
	public void mainMenuShowsItsItemsAndSkipsADisabledOne() throws Exception {
		// Each start is a new JVM with a new home folder, so settings and saves begin at their
		// defaults.
		try (Phone p = Phone.start(null).toMainMenu()) {
			String[] words = {"Survey", "Aquarium", "Tank menu", "Progress", "Settings", "Help", "More games",
					"Extras", "Exit"};
			for (int i = 0; i < words.length; i++)
				assertEquals(words[i], p.text("unnamed.Game.mainMenu.items." + i + ".charCodes"));
			assertEquals("1", p.get("unnamed.Game.mainMenu.selectedIndex"));
			// more games: the phone is asked for the address; it declines, so the game goes on
			p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
			// The declined request leaves the game on the main menu, state 8.
			assertEquals("8", p.get(STATE));
			// The game's output is read by another thread, so the line is polled for up to 2 s.
			assertTrue(p.printed(p.get("unnamed.ConfigTables.gamesUrl"), 2000));
			assertEquals("true", p.get("unnamed.Game.mainMenu.enabled.0"));
			// This opens item 0 only if the selection is back on 1 after More games.
			p.press(Phone.UP, Phone.FIRE);
			assertTrue(p.printed("survey.php", 2000));
			// The used survey is disabled and the selection moves off it to item 1.
			assertEquals("false", p.get("unnamed.Game.mainMenu.enabled.0"));
			assertEquals("1", p.get("unnamed.Game.mainMenu.selectedIndex"));
			p.press(Phone.UP);
			// Up from 1 passes the disabled item 0 and wraps to 8.
			assertEquals("8", p.get("unnamed.Game.mainMenu.selectedIndex"));
			p.press(Phone.DOWN);
			// Down from 8 wraps past item 0 to 1.
			assertEquals("1", p.get("unnamed.Game.mainMenu.selectedIndex"));
			// back goes to the aquarium
			p.press(Phone.RIGHT_SOFT);
			assertEquals("12", p.get(STATE));
		}
	}

	/** Vibration off and the aquarium as start screen, saved on leaving settings, hold after a restart. */
	@Test
	public void settingsSurviveARestart() throws Exception {
		// The home folder is kept so the second start reads the same record stores.
		File home;
		try (Phone p = Phone.start(null).toMainMenu()) {
			home = p.home;
			// Three downs from item 1 reach Settings, item 4 (state 18).
			p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
			assertEquals("18", p.get(STATE));
			assertEquals("true", p.get("unnamed.Config.vibrationEnabled"));
			p.press(Phone.FIRE);
			assertEquals("1", p.call("unnamed.Game.settingsMenu.getValue", 0));
			assertEquals("false", p.get("unnamed.Config.vibrationEnabled"));
			// Once vibration is switched off, vibrate reports false.
			assertEquals("false", p.call("phone.Midlet.vibrate", 500));
			// right steps the value as OK does
			p.press(Phone.DOWN, Phone.DOWN, Phone.RIGHT);
			assertEquals("1", p.call("unnamed.Game.settingsMenu.getValue", 2));
			assertEquals("true", p.get("unnamed.Config.skipIntro"));
			// Leaving settings is what stores them.
			p.press(Phone.RIGHT_SOFT);
			assertEquals("8", p.get(STATE));
		}
		try (Phone p = Phone.start(home)) {
			// toMainMenu is not used, because the saved start screen makes the key lead to state
			// 12 instead of 8.
			p.await(STATE, 7, 60000);
			p.await("unnamed.Game.loadProgress", 100, 60000);
			assertEquals("1", p.call("unnamed.Game.settingsMenu.getValue", 0));
			assertEquals("false", p.get("unnamed.Config.vibrationEnabled"));
			assertEquals("1", p.call("unnamed.Game.settingsMenu.getValue", 2));
			p.press(Phone.FIRE);
			p.await(STATE, 12, 5000);
		}
	}

	/** A help topic opens as title and text; a text longer than the box wraps and scrolls. */
	@Test
	public void helpTopicOpensAndScrolls() throws Exception {
		File over = Phone.resources();
		// Entry 250 is written eight times over into an overlay texts_en.bin, which the game reads
		// before the jar's copy.
		longerText(new File(over, "res/texts_en.bin"), 250, 8);
		try (Phone p = Phone.start(null, over).toMainMenu()) {
			// Four downs from item 1 reach Help, item 5 (state 10).
			p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
			assertEquals("10", p.get(STATE));
			assertEquals("Basics", p.text("unnamed.Game.helpMenu.items.0.charCodes"));
			assertEquals("Medals", p.text("unnamed.Game.helpMenu.items.6.charCodes"));
			p.press(Phone.FIRE);
			assertEquals("15", p.get(STATE));
			assertEquals("Basics", p.text("unnamed.Game.questionText.charCodes"));
			assertTrue(p.text("unnamed.Game.answerText.charCodes").startsWith("Your fish live in the tank"));
			int lines = Integer.parseInt(p.get("unnamed.Game.answerText.lineCount"));
			int shown = Integer.parseInt(p.get("unnamed.Game.answerText.visibleLines"));
			assertTrue(lines > shown);
			// The wrapped text must fit the 176-pixel screen width less 16.
			assertTrue(Integer.parseInt(p.get("unnamed.Game.answerText.contentWidth")) <= 176 - 16);
			p.press(Phone.DOWN);
			assertNotEquals("0", p.get("unnamed.Game.answerText.scroll"));
			// a held key scrolls on every frame, down to the last line and no further
			p.hold(Phone.DOWN, 3000);
			// Scrolling stops at lineCount - visibleLines: 20 lines with 8 shown stop at 12.
			assertEquals("" + (lines - shown), p.get("unnamed.Game.answerText.scroll"));
			p.hold(Phone.UP, 3000);
			assertEquals("0", p.get("unnamed.Game.answerText.scroll"));
			p.press(Phone.RIGHT_SOFT);
			assertEquals("10", p.get(STATE));
			// Back steps out one level at a time: topic to help menu, then to the main menu.
			p.press(Phone.RIGHT_SOFT);
			assertEquals("8", p.get(STATE));
		}
	}

	/** Extras: about shows the descriptor's MIDlet-Version; the bonus page is asked of the phone. */
	@Test
	public void aboutShowsTheDescriptorsVersion() throws Exception {
		// The version comes from the same descriptor the emulator is started with, so the test
		// follows it.
		Matcher m = Pattern.compile("MIDlet-Version: *(\\S+)")
				.matcher(new String(Files.readAllBytes(Paths.get(System.getProperty("game.jad"))), "UTF-8"));
		assertTrue(m.find());
		try (Phone p = Phone.start(null).toMainMenu()) {
			// Six downs from item 1 reach Extras, item 7 (state 109).
			p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.DOWN, Phone.FIRE);
			assertEquals("109", p.get(STATE));
			p.press(Phone.UP, Phone.FIRE);
			assertEquals("15", p.get(STATE));
			assertEquals("About", p.text("unnamed.Game.questionText.charCodes"));
			assertTrue(p.text("unnamed.Game.answerText.charCodes").contains("Version " + m.group(1) + " ^"));
			p.press(Phone.RIGHT_SOFT);
			assertEquals("109", p.get(STATE));
			p.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
			assertEquals("Bonuses", p.text("unnamed.Game.questionText.charCodes"));
			// The bonus page is requested from the phone; the game stays in Extras and keeps
			// running.
			p.press(Phone.LEFT_SOFT);
			assertTrue(p.printed("http://wap.games.example/bonuses/", 2000));
			assertEquals("109", p.get(STATE));
			assertEquals("true", p.get("phone.Midlet.running"));
			p.press(Phone.RIGHT_SOFT);
			assertEquals("8", p.get(STATE));
		}
	}

	/** Exit asks first: back keeps the game, yes stops the MIDlet. */
	@Test
	public void exitAfterConfirmingStopsTheMidlet() throws Exception {
		try (Phone p = Phone.start(null).toMainMenu()) {
			// Up from 1 goes to item 0, and up again wraps to 8, Exit; state 9 asks first.
			p.press(Phone.UP, Phone.UP, Phone.FIRE);
			assertEquals("9", p.get(STATE));
			p.press(Phone.RIGHT_SOFT);
			assertEquals("8", p.get(STATE));
			p.press(Phone.UP, Phone.UP, Phone.FIRE);
			// The confirmation starts on item 0, yes.
			assertEquals("0", p.get("unnamed.Game.secondaryMenu.selectedIndex"));
			p.press(Phone.FIRE);
			p.await("phone.Midlet.running", false, 5000);
			assertTrue(p.printed("notifyDestroyed", 5000));
		}
	}

	/** Three days after the first start, exit shows a promo first, the next time the second, then no more. */
	@Test
	public void exitPromoShowsAtMostTwice() throws Exception {
		// One home folder serves all three starts, so the first start time and the count of promos
		// shown are kept.
		File home = null;
		for (int start = 0; start < 3; start++) {
			try (Phone p = Phone.start(home).toMainMenu()) {
				home = p.home;
				// three days cannot pass in a test: the first start is moved back four days
				if (start == 0) p.set("unnamed.World.firstStartTime", System.currentTimeMillis() - 4 * 86400000L);
				// Exit, then yes.
				p.press(Phone.UP, Phone.UP, Phone.FIRE, Phone.FIRE);
				if (start < 2) {
					assertEquals("12", p.get(STATE));
					// The promo is text 108 on the first exit and 109 on the second.
					assertEquals(p.text("unnamed.Game.texts." + (108 + start) + ".charCodes"),
							AquariumTest.popupText(p));
					assertEquals("true", p.get("phone.Midlet.running"));
					p.press(Phone.RIGHT_SOFT);
				}
				// On the third start yes stops the MIDlet with no promo.
				p.await("phone.Midlet.running", false, 5000);
				assertTrue(p.printed("notifyDestroyed", 5000));
			}
		}
	}

	/** With two locales the first start asks for one; the choice is kept and not asked again. */
	@Test
	public void languageIsAskedOnlyUntilChosen() throws Exception {
		// Two locales in localized.ini make the first start show the locale menu, state 4.
		File over = Phone.resources("localized.ini", "localized=en,xx\n");
		File home;
		try (Phone p = Phone.start(null, over)) {
			home = p.home;
			p.await(STATE, 4, 60000);
			assertEquals("en", p.text("unnamed.Game.localeMenu.items.0.charCodes"));
			assertEquals("xx", p.text("unnamed.Game.localeMenu.items.1.charCodes"));
			// Down and back up ends on item 0, "en".
			p.press(Phone.DOWN, Phone.UP, Phone.FIRE);
			p.await("unnamed.Game.loadProgress", 100, 60000);
			// the key that chose the language does not also leave "Press any key"
			Thread.sleep(500);
			assertEquals("7", p.get(STATE));
			p.press(Phone.FIRE);
			p.await(STATE, 8, 5000);
			assertEquals("0", p.call("unnamed.Game.settingsMenu.getValue", 1));
		}
		// The same home starts straight at state 7: no locale menu, and the stored choice 0.
		try (Phone p = Phone.start(home, over)) {
			p.await(STATE, 7, 60000);
			assertEquals("0", p.get("unnamed.Config.localeIndex"));
		}
	}

	/** Writes the game's texts_en.bin with entry index repeated times times. */
	static void longerText(File to, int index, int times) throws Exception {
		// The source is always the jar's copy, so the overlay is written from the original each
		// time.
		try (ZipFile jar = new ZipFile(System.getProperty("game.jar"));
				DataInputStream in = new DataInputStream(jar.getInputStream(jar.getEntry("res/texts_en.bin")))) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			// Layout: a short count, then for each entry a short length followed by that many
			// short codes.
			int n = in.readShort();
			out.writeShort(n);
			for (int i = 0; i < n; i++) {
				short[] codes = new short[in.readShort()];
				for (int j = 0; j < codes.length; j++) codes[j] = in.readShort();
				int copies = i == index ? times : 1;
				// Copies are joined by single spaces: 10 codes × 8 copies + 7 spaces = 87.
				out.writeShort(codes.length * copies + copies - 1);
				for (int c = 0; c < copies; c++) {
					if (c > 0) out.writeShort(' ');
					for (short code : codes) out.writeShort(code);
				}
			}
			try (FileOutputStream f = new FileOutputStream(to)) {
				f.write(bytes.toByteArray());
			}
		}
	}
}
