package aquarium;

import static aquarium.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Jobs 20 and 22: the game is kept across starts; the progress screen; sound off or missing. */
public class SaveTest {
	static final String STATE = "unnamed.Game.gameState";

	/** Main menu item 8, Exit, then Yes: the MIDlet stops through destroyApp, which saves. */
	static void exitByMenu(Phone p) {
		// Seven downs from item 1 reach Exit, item 8.
		for (int i = 0; i < 7; i++) p.press(DOWN);
		p.press(FIRE);
		p.await(STATE, 9, 5000);
		p.press(FIRE);
		p.await("phone.Midlet.running", false, 5000);
		// Also waits for the game's thread to end, so the save is finished before close() kills
		// the process.
		p.await("phone.Midlet.thread.isAlive()", false, 10000);
	}

	@Test
	public void aquariumMoneySettingsAndMedalComeBack() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		try (Phone p = Phone.start(home).toMainMenu()) {
			// buy the first fish: item 2 (tank menu), 3D item 4, its first page (fish), buy
			p.press(DOWN, FIRE, DOWN, RIGHT, FIRE, FIRE, FIRE, LEFT_SOFT);
			assertEquals("1", p.get("unnamed.World.fishList.size"));
			// The first fish costs 20: 98 becomes 78.
			assertEquals("78", p.get("unnamed.Game.getScore()"));
			p.press(RIGHT_SOFT);
			p.await(STATE, 8, 5000);
			// settings: vibration off, start screen aquarium; back saves
			p.press(DOWN, DOWN, DOWN, FIRE, FIRE, DOWN, DOWN, FIRE, RIGHT_SOFT);
			p.await(STATE, 8, 5000);
			// The first-evolution medal needs a fry to grow for 7 days of game time, which no key
			// reaches in a test's time, so the step is set the way Fish sets it.
			p.call("unnamed.Progress.setDone", 1, true);
			// The code never sets a trial deadline, so no key expires the trial: the flag stands
			// for an expired one, which must come back and stay.
			p.set("unnamed.Game.timeExpired", true);
			exitByMenu(p);
		}
		try (Phone p = Phone.start(home)) {
			// toMainMenu is not used: with the aquarium as start screen the key leads to state 12.
			p.await("unnamed.Game.loadProgress", 100, 60000);
			assertEquals("1", p.get("unnamed.World.fishList.size"));
			assertEquals("78", p.get("unnamed.Game.getScore()"));
			assertEquals("false", p.get("unnamed.Config.vibrationEnabled"));
			assertEquals("true", p.get("unnamed.Game.timeExpired"));
			// start screen "Aquarium": any key leads into the tank
			p.press(FIRE);
			p.await(STATE, 12, 5000);
			p.press(RIGHT_SOFT);
			p.await(STATE, 8, 5000);
			// main item 3: progress screen with the medal; back returns to the main menu
			p.press(DOWN, DOWN, FIRE);
			p.await(STATE, 17, 5000);
			assertEquals("true", p.call("unnamed.Progress.isDone", 1));
			assertEquals("0", p.get("unnamed.Progress.coins"));
			p.press(RIGHT_SOFT);
			p.await(STATE, 8, 5000);
		}
		// the record cut short after the fish's name: loading stops there and adds no fish
		// (the store file: name, version, time, next id, then the record's id, length and data)
		File store = new File(home, ".microemulator/suite-null/aquarium.rs");
		byte[] data = Files.readAllBytes(store.toPath()), name = "fish_01".getBytes("UTF-16BE");
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		in.readUTF();
		// The name and these 24 bytes end where the record's data starts; its int length is in the
		// 4 bytes before that.
		in.skip(24);
		int start = data.length - in.available(), cut = start;
		while (!Arrays.equals(Arrays.copyOfRange(data, cut, cut + name.length), name)) cut++;
		cut += name.length;
		// The length is rewritten so it matches the shortened file.
		ByteBuffer.wrap(data).putInt(start - 4, cut - start);
		Files.write(store.toPath(), Arrays.copyOf(data, cut));
		try (Phone p = Phone.start(home)) {
			p.await("unnamed.Game.loadProgress", 100, 60000);
			assertEquals("0", p.get("unnamed.World.fishList.size"));
			p.press(FIRE);
			p.await(STATE, 12, 5000);
			// Two seconds later the game is still in the tank and has not stopped.
			Thread.sleep(2000);
			assertEquals("12", p.get(STATE));
		}
	}

	@Test
	public void earlySaveGivesANewGameAndMissingAudioDoesNotStopIt() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		// killed while loading: the record from state 3 has no world in it yet
		try (Phone p = Phone.start(home)) {
			// Closing here kills the process while it is still loading.
			p.await(STATE, 7, 60000);
		}
		try (Phone p = Phone.start(home).toMainMenu()) {
			// A new game: score 98 and no fish.
			assertEquals("98", p.get("unnamed.Game.getScore()"));
			assertEquals("0", p.get("unnamed.World.fishList.size"));
			// sound is off: moving in the menu tries no player (on this host each try prints
			// MMAPI's failure from SoundPlayer.start)
			p.press(DOWN, UP);
			// All output printed since the start is checked.
			assertFalse(p.printed("SoundPlayer.start"));
			// State 5, the only place that turns sound on, is never entered, so it is switched on
			// here; the host has no audio line, and ticks, clicks and music must not stop the game.
			p.set("unnamed.SoundPlayer.soundEnabled", true);
			p.press(DOWN, FIRE);
			p.await("unnamed.GameController.currentState", 9, 5000);
			assertEquals("12", p.get(STATE));
		}
	}
}
