package aquarium;

import static aquarium.Phone.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Test;

/**
 * Jobs 11-14, 16 and the inventory screen: the shop, feeding and the screens of the 3D menu, as
 * the user reaches them from the main menu (right softkey: the aquarium; OK: the 3D menu).
 * 3D menu 101: 0 feed page, 1 inventory, 2 fish browser, 3 money dialog, 4 shop menu 102, 5 care;
 * menu 102: 0 fish, 1 sea creatures, 2 decorations, 3 plants, 4 equipment.
 */
public class ShopTest {
	/**
	 * Phone.get returns every field as text, so states are compared as strings such as "" +
	 * DIALOG.
	 */
	static final String STATE = "unnamed.GameController.currentState";
	static final int INTRO = 1, TITLE = 2, OPTIONS = 3, LEVEL_SELECT = 5, PLAY = 7, DIALOG = 9, MENU = 10,
			INVENTORY = 11, MAP = 12, ACTION = 13, RESULT = 14;

	/** Main menu to the aquarium; OK shows the welcome popup, which OK closes. */
	static void toAquarium(Phone p) {
		p.press(RIGHT_SOFT);
		p.await(STATE, INTRO, 5000);
		// The welcome popup is the only event waiting when the aquarium first opens.
		assertEquals("1", p.get("unnamed.EventPopup.eventQueue.size"));
		p.press(LEFT_SOFT);
		p.await(STATE, PLAY, 5000);
		// In PLAY a popup is shown; fire closes it and the aquarium (INTRO) is back.
		p.press(FIRE);
		p.await(STATE, INTRO, 5000);
	}

	/** From the aquarium, OK shows each waiting popup (closed with fire), then the 3D menu. */
	static void openMenu(Phone p) {
		// Each press closes one popup or moves on with OK, so twenty presses bound the loop before
		// it fails.
		for (int i = 0; i < 20; i++) {
			String s = p.get(STATE);
			if (s.equals("" + DIALOG)) return;
			// PLAY means a popup is shown and fire closes it; anywhere else the left softkey (OK)
			// moves on.
			p.press(s.equals("" + PLAY) ? FIRE : LEFT_SOFT);
		}
		fail("no 3D menu, state " + p.get(STATE));
	}

	/** Moves to item i of the 3D menu shown (it remembers the last one) and takes it. */
	static void take(Phone p, int i) {
		// The menu keeps its last index, so the number of presses varies; the assert reports an
		// index never reached within 12 presses.
		for (int n = 0; n < 12 && !p.get("unnamed.MenuAction3D.selectedIndex").equals("" + i); n++) p.press(RIGHT);
		assertEquals("" + i, p.get("unnamed.MenuAction3D.selectedIndex"));
		p.press(FIRE);
	}

	/** From the aquarium: item index of shop page (menu 102 item) page, taken with OK. */
	static void shopItem(Phone p, int page, int index) {
		openMenu(p);
		take(p, 4);
		take(p, page);
		// The shop page's cursor is taken to start on item 0, so index presses right reach item
		// index.
		p.await(STATE, MENU, 5000);
		for (int i = 0; i < index; i++) p.press(RIGHT);
		p.press(FIRE);
	}

	/** Buys item index of page: OK in the shop, then OK (left softkey) to pay; placing confirmed. */
	static void buy(Phone p, int page, int index) {
		shopItem(p, page, index);
		p.await(STATE, ACTION, 5000);
		p.press(LEFT_SOFT);
		// Some items ask to confirm placing (state OPTIONS), which takes a second OK.
		if (p.get(STATE).equals("" + OPTIONS)) p.press(LEFT_SOFT);
		p.await(STATE, INTRO, 5000);
	}

	/**
	 * The money the shop takes and shows is the game's score.
	 */
	static int score(Phone p) {
		return Integer.parseInt(p.get("unnamed.Game.getScore()"));
	}

	static int cost(Phone p, int species) {
		// The cost table is keyed by species number, 1 for the first fish.
		return Integer.parseInt(p.call("unnamed.ConfigTables.costs.getValueShort", species));
	}

	static float num(Phone p, String path) {
		return Float.parseFloat(p.get(path));
	}

	/** Simulates hours of game time the way the debug time codes do, on a screen that leaves the tank alone. */
	static void passHours(Phone p, int hours) {
		// 12 hours advance the clock by 43,200,000 ms; the long literal keeps hours * 3600000 from
		// overflowing int past 596 hours.
		p.call("unnamed.World.advance", hours * 3600000L);
		p.call("unnamed.World.processTimeline");
	}

	@Test
	public void fishIsBoughtWithEnoughMoneyAndOtherwiseTheMoneyDialogOpens() throws Exception {
		// event icons two frames and a part wide, each frame in its own colour, the part red
		BufferedImage icons = new BufferedImage(32, 130, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 130; y++) icons.setRGB(x, y, x < 26 ? 40 * (y / 13 * 2 + x / 13) : 0xff0000);
		File over = Phone.resources();
		// This image replaces the game's events.png in the resources the phone starts with.
		ImageIO.write(icons, "png", new File(over, "res/events.png"));
		try (Phone p = Phone.start(null, over).toMainMenu()) {
			toAquarium(p);
			// A new game starts with 98.
			assertEquals(98, score(p));
			// the first fish (1), named: key 8 adds a "t"
			shopItem(p, 0, 0);
			p.await(STATE, ACTION, 5000);
			assertEquals("1", p.get("unnamed.GameController.selectedActor.species"));
			assertEquals("fish_01", p.get("unnamed.GameController.textInput.text"));
			// 56 is the key code of '8'.
			p.press(56);
			p.press(LEFT_SOFT);
			p.await(STATE, INTRO, 5000);
			assertEquals(98 - cost(p, 1), score(p));
			assertEquals("1", p.get("unnamed.World.fishList.size"));
			assertEquals("fish_01t", p.get("unnamed.World.fishList.values.0.name"));
			// Placing takes a while after the purchase, so it is awaited.
			p.await("unnamed.World.fishList.values.0.placed", true, 5000);
			// the first purchase queues two tips; the second one's icon is frame 2, from the second row
			assertEquals("2", p.get("unnamed.EventPopup.eventQueue.size"));
			Thread.sleep(2000);
			// After two seconds the tip is drawn; (8, 186) lies inside its icon.
			assertEquals(80, p.shot().getRGB(8, 186) & 0xffffff);

			// the last fish (20) costs more than is left: the money dialog tells what is missing
			int left = score(p);
			shopItem(p, 0, 19);
			p.await(STATE, ACTION, 5000);
			assertEquals("20", p.get("unnamed.GameController.selectedActor.species"));
			// keys 7 and 9 fill the name field; then a key pressed twice quickly changes nothing
			String name = "";
			while (!name.equals(name = p.get("unnamed.GameController.textInput.text"))) p.press(55, 57);
			p.press(57, 57);
			assertEquals(name, p.get("unnamed.GameController.textInput.text"));
			p.press(LEFT_SOFT);
			p.await(STATE, RESULT, 5000);
			assertEquals(p.get("unnamed.Game.MODE_COST_INFO"), p.get("unnamed.Game.menuState"));
			// With, say, a price of 150 and 90 left, the text ends " 60 sim".
			assertTrue(p.text("unnamed.Game.costText.charCodes").endsWith(" " + (cost(p, 20) - left) + " sim"));
			// OK shows the top-up list; back returns to the purchase, which is not made
			p.press(FIRE);
			assertEquals(p.get("unnamed.Game.MODE_MENU"), p.get("unnamed.Game.menuState"));
			p.press(RIGHT_SOFT);
			p.await(STATE, ACTION, 5000);
			assertEquals("false", p.get("unnamed.Game.purchasePending"));
			p.press(RIGHT_SOFT);
			p.await(STATE, MENU, 5000);
			assertEquals(left, score(p));
			assertEquals("1", p.get("unnamed.World.fishList.size"));
		}
	}

	/**
	 * One item of each catalogue group, bought with keys, takes its price from the cost table; the
	 * fish their speed and size (base scale, collision radius) from the species tables. The tank
	 * with all of them, food in the water, runs and loads again at the next start.
	 */
	@Test
	public void itemsOfEachGroupTakeTheirSpeciesValuesAndTheTankLoadsAgain() throws Exception {
		// Both starts below use this folder, so the second finds what the first saved.
		File home = Files.createTempDirectory("phone").toFile();
		try (Phone p = Phone.start(home).toMainMenu()) {
			toAquarium(p);
			// Money only grows through paid messages and three invites of 10, far from the price
			// of one of each group, so the test starts rich.
			p.set("unnamed.Game.score", 5000);
			// Pairs of shop index and species: fish shop item i is species i + 1.
			int[][] fish = { { 0, 1 }, { 10, 11 }, { 18, 19 } };
			for (int[] f : fish) {
				int before = score(p);
				buy(p, 0, f[0]);
				int s = f[1];
				assertEquals(s + "", p.get("unnamed.GameController.selectedActor.species"));
				assertEquals(cost(p, s), before - score(p));
				p.await("unnamed.GameController.selectedActor.placed", true, 5000);
				float speed = num(p, "unnamed.GameController.selectedActor.speed");
				float base = Float.parseFloat(p.call("unnamed.ConfigTables.baseSpeeds.getValueFloat", s));
				// The speed may lie 0.1 off the base; the extra 0.0001 absorbs float rounding.
				assertEquals(base, speed, 0.1001f);
				// scaleRanges is keyed by species; the entry at that position holds the lowest
				// (.0) and highest (.1) scale.
				String range = "unnamed.ConfigTables.scaleRanges.values." + p.call("unnamed.ConfigTables.scaleRanges.indexOfKey", s);
				float scale = num(p, "unnamed.GameController.selectedActor.renderScale");
				assertTrue(scale >= num(p, range + ".0") && scale <= num(p, range + ".1"));
				// its radius keeps it off the walls of the room (x 0..W, y 0..H, z -D..0)
				float r = num(p, "unnamed.ConfigTables.baseSizes." + s) * scale;
				float x = num(p, "unnamed.GameController.selectedActor.x");
				float y = num(p, "unnamed.GameController.selectedActor.y");
				float z = num(p, "unnamed.GameController.selectedActor.z");
				assertTrue(x >= r && x <= num(p, "unnamed.ConfigTables.roomSizes.0.0") - r);
				assertTrue(y >= r && y <= num(p, "unnamed.ConfigTables.roomSizes.0.1") - r);
				// z runs from 0 back to -D, so the bounds are negative.
				assertTrue(z <= -r && z >= r - num(p, "unnamed.ConfigTables.roomSizes.0.2"));
			}
			assertEquals("3", p.get("unnamed.World.fishList.size"));
			// sea creature 57, decoration 41, plant 35, air pump 33: paid and in the tank
			int[][] items = { { 1, 0, 57 }, { 2, 0, 41 }, { 3, 0, 35 }, { 4, 0, 33 } };
			for (int i = 0; i < items.length; i++) {
				int before = score(p);
				buy(p, items[i][0], items[i][1]);
				// decorList keeps the items in the order they were bought.
				assertEquals(items[i][2] + "", p.get("unnamed.World.decorList.values." + i + ".species"));
				assertEquals(cost(p, items[i][2]), before - score(p));
			}
			// the medicine (feed page item 2, none in stock) is bought as a pack of its cost in
			// items, then dropped from the dropper
			int before = score(p);
			openMenu(p);
			take(p, 0);
			p.await(STATE, MENU, 5000);
			// Right twice reaches feed page item 2, the medicine.
			p.press(RIGHT, RIGHT, FIRE);
			p.await(STATE, ACTION, 5000);
			assertEquals("63", p.get("unnamed.GameController.selectedActor.species"));
			p.press(LEFT_SOFT);
			p.await(STATE, TITLE, 5000);
			assertEquals(cost(p, 63), before - score(p));
			// A pack holds as many items as its cost.
			assertEquals(cost(p, 63) + "", p.get("unnamed.World.specialFoodCount"));
			assertEquals("63", p.get("unnamed.World.dropper.species"));
			p.press(LEFT_SOFT);
			p.await("unnamed.World.slotUsed.100", true, 3000);
			// the tank runs with all of it for a while
			p.press(RIGHT_SOFT, RIGHT_SOFT, RIGHT_SOFT);
			p.await(STATE, INTRO, 5000);
			Thread.sleep(3000);
			assertEquals("12", p.get("unnamed.Game.gameState"));
			p.press(RIGHT_SOFT);
			// 8 is the main menu, as StartTest asserts.
			p.await("unnamed.Game.gameState", 8, 5000);
			SaveTest.exitByMenu(p);
		}
		try (Phone p = Phone.start(home).toMainMenu()) {
			assertEquals("3", p.get("unnamed.World.fishList.size"));
			assertEquals("4", p.get("unnamed.World.decorList.size"));
			p.press(RIGHT_SOFT);
			p.await(STATE, INTRO, 5000);
			Thread.sleep(2000);
			assertEquals("12", p.get("unnamed.Game.gameState"));
		}
	}

	/** Flakes dropped in the feeding mode sink and a hungry fish eats one: +10 biomass. */
	@Test
	public void hungryFishEatsFoodDroppedInTheFeedingMode() throws Exception {
		try (Phone p = Phone.start(null).toMainMenu()) {
			toAquarium(p);
			buy(p, 0, 0);
			// Hunger grows in five-minute steps over half a day, which no test waits for: the time
			// passes while the inventory screen is shown, where nothing moves the fish.
			openMenu(p);
			take(p, 1);
			p.await(STATE, INVENTORY, 5000);
			passHours(p, 12);
			float hungry = num(p, "unnamed.World.fishList.values.0.biomass");
			assertEquals(50, hungry, 0.5f);
			p.press(RIGHT_SOFT);
			p.await(STATE, DIALOG, 5000);
			// feed page, flakes in stock (50): straight to the dropper
			take(p, 0);
			p.await(STATE, MENU, 5000);
			p.press(FIRE);
			p.await(STATE, TITLE, 5000);
			assertEquals("31", p.get("unnamed.World.dropper.species"));
			assertEquals("50", p.get("unnamed.World.foodCount"));
			p.press(LEFT_SOFT);
			// One drop uses five flakes, 50 to 45, and fills slots 0 to 4.
			p.await("unnamed.World.foodCount", 45, 3000);
			for (int i = 0; i < 5; i++) assertEquals("true", p.get("unnamed.World.slotUsed." + i));
			// the flakes sink from the surface until the fish reaches one
			p.await("unnamed.World.fishList.values.0.biomass", hungry + 10, 240000);
			int used = 0;
			for (int i = 0; i < 5; i++) if (p.get("unnamed.World.slotUsed." + i).equals("true")) used++;
			// One flake eaten leaves four of the five.
			assertEquals(4, used);
			// back: the shop page
			p.press(RIGHT_SOFT);
			p.await(STATE, MENU, 5000);
		}
	}

	/** The inventory screen and the fish browser with its card open from the 3D menu and close. */
	@Test
	public void inventoryAndFishCardOpenAndClose() throws Exception {
		try (Phone p = Phone.start(null).toMainMenu()) {
			toAquarium(p);
			openMenu(p);
			take(p, 1);
			p.await(STATE, INVENTORY, 5000);
			p.press(RIGHT_SOFT);
			p.await(STATE, DIALOG, 5000);
			// no fish yet: the browser opens no card
			take(p, 2);
			p.await(STATE, LEVEL_SELECT, 5000);
			p.press(LEFT_SOFT);
			// With no fish the left softkey leaves the browser where it is.
			assertEquals(LEVEL_SELECT + "", p.get(STATE));
			p.press(RIGHT_SOFT);
			p.await(STATE, DIALOG, 5000);
			p.press(RIGHT_SOFT);
			p.await(STATE, INTRO, 5000);
			buy(p, 0, 0);
			buy(p, 0, 1);
			openMenu(p);
			take(p, 2);
			p.await(STATE, LEVEL_SELECT, 5000);
			assertEquals("0", p.get("unnamed.ActionHelper.selectedIndex"));
			// right twice: the second fish, the last one
			p.press(RIGHT, RIGHT);
			assertEquals("1", p.get("unnamed.ActionHelper.selectedIndex"));
			p.press(LEFT_SOFT);
			p.await(STATE, MAP, 5000);
			Thread.sleep(500);
			assertEquals("12", p.get("unnamed.Game.gameState"));
			p.press(RIGHT_SOFT);
			p.await(STATE, LEVEL_SELECT, 5000);
			p.press(LEFT);
			assertEquals("0", p.get("unnamed.ActionHelper.selectedIndex"));
			p.press(RIGHT_SOFT);
			p.await(STATE, DIALOG, 5000);
		}
	}
}
