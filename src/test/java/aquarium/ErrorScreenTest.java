package aquarium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

/**
 * Jobs 2 and 23 and the settings files: config.ini keys, and a broken localized.ini or a missing
 * texts file or font ending on the error screen (Game state 13), from which 0 leaves the game.
 */
public class ErrorScreenTest {
	/** A key given in config.ini takes its value, a missing one its default. */
	@Test
	public void configKeysGiveTheirValueOrDefault() throws Exception {
		// The file mixes a # line with the keys; the assertions show both keys still read.
		File over = Phone.resources("config.ini", "# key 1 is the left soft key\nsoftkey1=49\nno_softkeys=1\n");
		try (Phone p = Phone.start(null, over).toMainMenu()) {
			assertEquals("49", p.get("unnamed.Config.softkey1Code"));
			assertEquals("true", p.get("unnamed.Config.noSoftkeys"));
			// softkey2 is not in the file, so it keeps its default of -7.
			assertEquals("-7", p.get("unnamed.Config.softkey2Code"));
			// a missing loadable_fishes means all parts (-1), not the field's 0
			assertEquals("-1", p.get("unnamed.Config.loadableFishes"));
			// key 1 now selects (Settings), the left soft key no longer does, the right one goes back
			p.press(Phone.DOWN, Phone.DOWN, Phone.DOWN, 49);
			assertEquals("18", p.get("unnamed.Game.gameState"));
			p.press(Phone.RIGHT_SOFT);
			assertEquals("8", p.get("unnamed.Game.gameState"));
			p.press(Phone.LEFT_SOFT);
			// The left soft key no longer selects, so the state stays 8.
			assertEquals("8", p.get("unnamed.Game.gameState"));
		}
	}

	/** Texts of the only locale missing: its message stays on the error screen and 0 quits. */
	@Test
	public void missingTextsShowTheirMessageAndZeroQuits() throws Exception {
		try (Phone p = Phone.start(null, Phone.resources("localized.ini", "localized=xx\n"))) {
			// The long wait covers the whole start-up before the error is shown.
			p.await("unnamed.Game.gameState", 13, 60000);
			assertEquals("no lang: xx", p.get("unnamed.ImageCache.errorView.text"));
			// Fire, arrows and soft keys leave the error screen in place; only 0 quits.
			p.press(Phone.FIRE, Phone.DOWN, Phone.RIGHT_SOFT);
			assertEquals("13", p.get("unnamed.Game.gameState"));
			// 48 is the key code of 0.
			p.press(48);
			assertTrue(p.printed("notifyDestroyed", 5000));
		}
	}

	/** An empty locale list fails while the settings are read, before anything else has loaded. */
	@Test
	public void emptyLocaleListShowsTheErrorAndZeroQuits() throws Exception {
		try (Phone p = Phone.start(null, Phone.resources("localized.ini", "localized=\n"))) {
			p.await("unnamed.Game.gameState", 13, 60000);
			assertEquals("no localizations!", p.get("unnamed.ImageCache.errorView.text"));
			p.press(48);
			assertTrue(p.printed("notifyDestroyed", 5000));
		}
	}

	/** Picking a language without a font ends on the error screen; the picker comes back next start. */
	@Test
	public void missingFontShowsTheErrorAndThePickerReturns() throws Exception {
		File over = Phone.resources("localized.ini", "localized=en,xx\n");
		File home;
		try (Phone p = Phone.start(null, over)) {
			home = p.home;
			// State 4 is the language picker, shown because the list has two locales.
			p.await("unnamed.Game.gameState", 4, 60000);
			p.press(Phone.DOWN, Phone.FIRE);
			p.await("unnamed.Game.gameState", 13, 5000);
			assertEquals("font xx.fnt not inited!", p.get("unnamed.ImageCache.errorView.text"));
			p.press(48);
			assertTrue(p.printed("notifyDestroyed", 5000));
		}
		try (Phone p = Phone.start(home, over)) {
			p.await("unnamed.Game.gameState", 4, 60000);
			// -1 means no language was kept, so the picker opens again.
			assertEquals("-1", p.get("unnamed.Config.localeIndex"));
		}
	}
}
