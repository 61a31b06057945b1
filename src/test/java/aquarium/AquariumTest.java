package aquarium;

import static aquarium.ShopTest.num;
import static aquarium.ShopTest.openMenu;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Jobs 9-18 and the 3D parts: the aquarium with its models, the 3D menu and its shop pages, event
 * popups, a day played back on start, cleaning, moving and selling decor, and the tank switch.
 */
public class AquariumTest {
	/**
	 * Prefixes of the dotted paths that p.get and p.call resolve in the running game.
	 */
	static final String W = "unnamed.World.", GC = "unnamed.GameController.", QUEUE = "unnamed.EventPopup.eventQueue.size",
			MENU3D = "unnamed.MenuAction3D.", PAGE = "unnamed.MenuScene3D.", SCORE = "unnamed.Game.getScore()";
	/** GameController states. */
	static final int INTRO = 1, OPTIONS = 3, HELP = 4, CREDITS = 6, PLAY = 7, LOADING = 8, DIALOG = 9, MENU = 10,
			ACTION = 13, PAUSE = 15, HUD = 16;
	/**
	 * Milliseconds: a day and five minutes; DAY / STEP is 288.
	 */
	static final long DAY = 86400000L, STEP = 300000L;

	/**
	 * The models load, also a version 1 file with a record other than a part, the 3D menu opens,
	 * every shop page lists its group and an item reaches buying.
	 */
	@Test
	public void modelsLoadAndShopPagesListTheirItems() throws Exception {
		File over = Phone.resources();
		ByteArrayOutputStream file = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(file);
		// 'z', version 1, two records: param 2 with a body of 4 bytes, then part 0 (a triangle)
		out.write(new byte[] { 'z', 1, 0, 2, 2, 0, 0, 0, 0, 4, 1, 1, 0, 0, 1, 1 });
		out.writeInt(64);
		out.write(new byte[] { 0, 0, 1, 'a', 1, 0, 0, 0, 3 });
		for (int i = 0; i < 9; i++) out.writeShort(i * 256);
		out.write(new byte[] { 0, 1, 0, 0, 0, 3 });
		for (int i = 0; i < 6; i++) out.writeFloat(i % 2);
		out.write(new byte[] { 1, 5, 'b', 'l', 'a', 'n', 'k' });
		// Written into the resource overlay so ModelLoader.load("v1") reads it.
		Files.write(new File(over, "res/v1.z").toPath(), file.toByteArray());
		try (Phone p = Phone.start(null, over)) {
			p.toMainMenu();
			assertTrue(p.call("unnamed.ModelLoader.load", "v1", -1).startsWith("unnamed.ModelLoader"));
			assertEquals("1", p.get("aquarium.PhoneDriver.last.parts.size"));
			String part = "aquarium.PhoneDriver.last.parts.values.0.";
			assertEquals("a", p.get(part + "label"));
			assertEquals("3", p.get(part + "uvCount"));
			assertEquals("blank", p.get(part + "textureNames.values.0"));
			// every model file with all its parts; each group of three fish parts gets three copies
			assertEquals("3", p.get(W + "aquariumScene.parts.size"));
			assertEquals("60", p.get(W + "fishScene.parts.size"));
			assertEquals("12", p.get(W + "inventoryScene.parts.size"));
			assertEquals("15", p.get(W + "menuScene.parts.size"));
			assertEquals("12", p.get(W + "creatureScene.parts.size"));

			enterAquarium(p);
			// the welcome popup waits in the queue: OK opens it over the tank, fire closes it
			assertEquals("1", p.get(QUEUE));
			keys(p, PLAY, Phone.LEFT_SOFT);
			assertEquals("0", p.get(QUEUE));
			assertEquals(eventText(p, 0), popupText(p));
			assertDrawnOverBackground(p);
			keys(p, INTRO, Phone.FIRE);
			keys(p, DIALOG, Phone.LEFT_SOFT);
			assertEquals("101", p.get(MENU3D + "currentMenu"));
			assertDrawnOverBackground(p);

			// item 0 lists food and medicine, item 5 (left of 0) the tool, moving and selling
			keys(p, MENU, Phone.FIRE);
			assertEquals("1", p.get(PAGE + "page"));
			assertEquals("3", p.get(PAGE + "items.size"));
			keys(p, DIALOG, Phone.RIGHT_SOFT);
			p.press(Phone.LEFT);
			keys(p, MENU, Phone.FIRE);
			assertEquals("7", p.get(PAGE + "page"));
			assertEquals("3", p.get(PAGE + "items.size"));
			keys(p, DIALOG, Phone.RIGHT_SOFT);

			// item 4 opens the shop; its items 6-10 list fish, sea life, decorations, plants, equipment
			p.press(Phone.LEFT);
			p.press(Phone.FIRE);
			assertEquals("102", p.get(MENU3D + "currentMenu"));
			// Item counts of shop pages 2 to 6, in order.
			String[] sizes = { "20", "5", "11", "6", "6" };
			for (int i = 0; i < sizes.length; i++) {
				keys(p, MENU, Phone.FIRE);
				assertEquals(String.valueOf(i + 2), p.get(PAGE + "page"));
				assertEquals(sizes[i], p.get(PAGE + "items.size"));
				// back leads to the top menu, where OK reopens the shop on the page last chosen
				keys(p, DIALOG, Phone.RIGHT_SOFT);
				assertEquals("101", p.get(MENU3D + "currentMenu"));
				// OK reopens the shop, right moves to the next page for the next round.
				p.press(Phone.FIRE, Phone.RIGHT);
			}

			// the fish page browses within its list; OK takes the item shown to buying and naming
			keys(p, MENU, Phone.FIRE);
			p.press(Phone.LEFT);
			assertEquals("0", p.get(PAGE + "index"));
			p.press(Phone.RIGHT);
			assertEquals("1", p.get(PAGE + "index"));
			assertDrawnOverBackground(p);
			keys(p, ACTION, Phone.FIRE);
			assertEquals("2", p.get(GC + "selectedActor.species"));
			assertEquals("fish_02", p.get(GC + "textInput.text"));
			keys(p, MENU, Phone.RIGHT_SOFT);
			// The score is the money shown; 98 is left after paying for this fish.
			assertEquals("98", p.get(SCORE));
		}
	}

	/**
	 * Job 9, 10 and 15: a shoal swims behind its leader; queued tips open one by one; the day missed
	 * while the game was closed is played back on start in 5-minute steps (fish age and get hungry,
	 * the glass gets dirty); arrows tilt and pan, 0 zooms, a double tap scares the fish; the glass
	 * cleaner wipes the dirt it passes, one per cent of cleanliness a spot.
	 */
	@Test
	public void dayPlayedBackOnStartAgesFishAndCleaningWipesDirt() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		long worldTime, born;
		try (Phone p = Phone.start(home)) {
			p.toMainMenu();
			enterAquarium(p);
			keys(p, PLAY, Phone.LEFT_SOFT);
			keys(p, INTRO, Phone.FIRE);
			keys(p, DIALOG, Phone.LEFT_SOFT);
			// a neon tetra (25), the second fish of the shop, first in the tank
			p.press(Phone.LEFT, Phone.LEFT, Phone.FIRE);
			keys(p, MENU, Phone.FIRE);
			p.press(Phone.RIGHT);
			keys(p, ACTION, Phone.FIRE);
			keys(p, INTRO, Phone.LEFT_SOFT);
			// the first purchase queues two tips; OK opens the next one each time, then the menu
			assertEquals("2", p.get(QUEUE));
			keys(p, PLAY, Phone.LEFT_SOFT);
			assertEquals("1", p.get(QUEUE));
			assertEquals(eventText(p, 1), popupText(p));
			keys(p, INTRO, Phone.FIRE);
			keys(p, PLAY, Phone.LEFT_SOFT);
			assertEquals(eventText(p, 2), popupText(p));
			keys(p, INTRO, Phone.FIRE);
			for (int i = 0; i < 3; i++) {
				keys(p, DIALOG, Phone.LEFT_SOFT);
				p.press(Phone.FIRE);
				buyFirstFish(p);
			}
			assertEquals("4", p.get(W + "fishList.size"));
			assertEquals("13", p.get(SCORE));
			// three guppies form a shoal: the first one leads, the others follow it
			p.await(W + "shoalMembers.size", 3, 5000);
			assertEquals("1", p.get(W + "shoalMembers.values.0.species"));
			assertEquals("-1", p.get(W + "shoalMembers.values.0.targetCode"));
			// The leader has -1; both followers carry the same target code.
			assertEquals("131072", p.get(W + "shoalMembers.values.1.targetCode"));
			assertEquals("131072", p.get(W + "shoalMembers.values.2.targetCode"));

			keys(p, INTRO, Phone.RIGHT_SOFT);
			p.await("unnamed.Game.gameState", 8, 5000);
			worldTime = Long.parseLong(p.get(W + "worldTime"));
			born = Long.parseLong(p.get(W + "fishList.values.0.birthTime"));
			// A real day cannot pass in a test: the game's times are moved a day back the way its
			// "time forward" debug codes do (World.advance); Exit in the main menu saves them.
			p.call(W + "advance", DAY);
			SaveTest.exitByMenu(p);
		}
		try (Phone p = Phone.start(home)) {
			p.toMainMenu();
			// the start played back the missed day: 288 steps of 5 minutes on the world clock
			long now = Long.parseLong(p.get(W + "worldTime"));
			// 288 steps of 300000 ms make 86400000, one DAY, so the clock ends where it stood at
			// exit.
			assertEquals(worldTime - DAY + 288 * STEP, now);
			// The birth time moved back with the clock, so the age grows by a day.
			assertEquals(String.valueOf(born - DAY), p.get(W + "fishList.values.0.birthTime"));
			// every fish is a day older on the world clock than when the game was closed
			assertEquals(String.valueOf(worldTime - born + DAY), p.get(W + "fishList.values.0.getAgeMillis()"));
			// a full fish empties in a day; four fish take 5 % cleanliness each a day
			assertTrue(num(p, W + "fishList.values.0.biomass") < 0.01F);
			float dirty = num(p, W + "tankCleanliness");
			// 100 less 4 fish times 5 per cent.
			assertEquals(80F, dirty, 0.01F);
			int spots = aliveSpots(p);
			// Worked: 80 per cent clean leaves 99 - 80 = 19 spots.
			assertEquals(99 - (int) Math.floor(dirty), spots);

			enterAquarium(p);
			// arrows tilt the view 5 degrees, then pan it; 0 zooms in over a second
			float x = num(p, W + "cameraPos.x");
			p.hold(Phone.RIGHT, 1000);
			assertTrue(num(p, W + "cameraPos.rotY") < 0F);
			assertTrue(num(p, W + "cameraPos.x") > x + 0.3F);
			p.await(W + "cameraPos.rotY", 0.0, 3000);
			p.press(48);
			Thread.sleep(1100);
			assertEquals("true", p.get(W + "cameraFlipped"));
			assertEquals(2F, num(p, W + "cameraPos.z"), 0.001F);
			// two taps within half a second on one spot send every fish off
			tap(p);
			// touchStartX still -1 means the first tap was not taken, so one more is sent.
			if (p.get(W + "touchStartX").equals("-1")) tap(p);
			tap(p);
			// All four fish, not only the tapped one, get the same scared target code.
			for (int i = 0; i < 4; i++) assertEquals("262144", p.get(W + "fishList.values." + i + ".targetCode"));

			// tank care item 0: the glass cleaner at the top of the tank
			openMenu(p);
			p.press(Phone.LEFT);
			keys(p, MENU, Phone.FIRE);
			keys(p, CREDITS, Phone.FIRE);
			int target = 99;
			moveTool(p, num(p, W + "bubbleX." + target));
			// a sweep of 3 s takes every spot within the tool's width
			p.press(Phone.STAR);
			// 3.3 s leaves room past the 3 s sweep.
			Thread.sleep(3300);
			assertEquals("false", p.get(W + "bubbleAlive." + target));
			int wiped = spots - aliveSpots(p);
			assertTrue(wiped >= 1);
			// One per cent a spot: cleanliness rises by exactly the number wiped.
			assertEquals(dirty + wiped, num(p, W + "tankCleanliness"), 0.01F);
		}
	}

	/**
	 * Job 17: a decoration is placed, moved and sold for half its price. Job 18: the tank switch pays
	 * its cost less the decorations and plants it takes back, clears them, quits, loads the other
	 * tank at the next start, and switching back refunds half the cost.
	 */
	@Test
	public void decorMovedAndSoldAndTankSwitched() throws Exception {
		File home = Files.createTempDirectory("phone").toFile();
		try (Phone p = Phone.start(home)) {
			p.toMainMenu();
			enterAquarium(p);
			keys(p, PLAY, Phone.LEFT_SOFT);
			keys(p, INTRO, Phone.FIRE);
			keys(p, DIALOG, Phone.LEFT_SOFT);
			p.press(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.RIGHT, Phone.RIGHT);
			buyRock(p);
			assertEquals("1", p.get(W + "decorList.size"));
			// 98 less the rock's 30.
			assertEquals("68", p.get(SCORE));

			// tank care item 1 lists the decorations to move; left moves the one chosen
			keys(p, DIALOG, Phone.LEFT_SOFT);
			p.press(Phone.RIGHT);
			keys(p, MENU, Phone.FIRE);
			p.press(Phone.RIGHT);
			keys(p, HELP, Phone.FIRE);
			assertEquals("1", p.get(W + "gameMode"));
			keys(p, OPTIONS, Phone.STAR);
			float x = num(p, W + "decorList.values.0.x");
			p.hold(Phone.LEFT, 600);
			keys(p, HELP, Phone.STAR);
			float moved = num(p, W + "decorList.values.0.x");
			assertTrue(moved < x - 0.1F);

			// item 2 sells it: half of 30 comes back
			keys(p, MENU, Phone.RIGHT_SOFT);
			p.press(Phone.RIGHT);
			keys(p, HELP, Phone.FIRE);
			assertEquals("2", p.get(W + "gameMode"));
			keys(p, PAUSE, Phone.STAR);
			keys(p, INTRO, Phone.FIRE);
			assertEquals("0", p.get(W + "decorList.size"));
			// 68 plus half of 30.
			assertEquals("83", p.get(SCORE));

			// Money for the tank (1000) comes only from paid top-ups, which the stand-in network
			// refuses; it is added directly.
			p.call("unnamed.Game.addScore", 1000);
			keys(p, DIALOG, Phone.LEFT_SOFT);
			p.press(Phone.LEFT, Phone.FIRE);
			buyRock(p);
			// 83 + 1000 - 30.
			assertEquals("1053", p.get(SCORE));
			keys(p, DIALOG, Phone.LEFT_SOFT);
			p.press(Phone.FIRE, Phone.RIGHT, Phone.RIGHT);
			switchTank(p);
			assertEquals("1", p.get(W + "tankVariant"));
			// 1053 - 1000 + 30 = 83: the tank costs 1000 and the rock's 30 comes back.
			assertEquals("83", p.get(SCORE));
			assertEquals("0", p.get(W + "decorList.size"));
			// the popup's OK closes the game
			p.press(Phone.FIRE);
			p.await("phone.Midlet.running", false, 5000);
		}
		// the big tank's model, here one of four parts, is the one loaded at the next start
		File over = Phone.resources();
		// Four parts mark this file apart from the shipped model, so the count proves it was the
		// one loaded.
		Files.write(new File(over, "res/aquarium_2.z").toPath(), tankModel(4));
		try (Phone p = Phone.start(home, over)) {
			p.toMainMenu();
			assertEquals("1", p.get(W + "tankVariant"));
			assertEquals("4", p.get(W + "aquariumScene.parts.size"));
			assertEquals("83", p.get(SCORE));
			enterAquarium(p);
			openMenu(p);
			p.press(Phone.LEFT, Phone.LEFT, Phone.FIRE, Phone.LEFT);
			switchTank(p);
			assertEquals("0", p.get(W + "tankVariant"));
			// 83 plus half of 1000.
			assertEquals("583", p.get(SCORE));
		}
	}

	/** Main menu item 1 "Aquarium", selected when the menu opens. */
	static void enterAquarium(Phone p) throws InterruptedException {
		p.press(Phone.FIRE);
		// Game state 12 is the aquarium.
		p.await("unnamed.Game.gameState", 12, 5000);
		p.await(GC + "currentState", INTRO, 5000);
		// the first frames in the tank build its meshes and may outlast a key press
		Thread.sleep(1000);
	}

	/** Presses the keys, then waits for the state they lead to. */
	static void keys(Phone p, int state, int... codes) {
		p.press(codes);
		p.await(GC + "currentState", state, 5000);
	}

	/** From the shop menu on the fish item: the first fish, named as offered, bought. */
	static void buyFirstFish(Phone p) {
		keys(p, MENU, Phone.FIRE);
		keys(p, ACTION, Phone.FIRE);
		keys(p, INTRO, Phone.LEFT_SOFT);
	}

	/** From the shop menu on the decorations item: a rock (30) placed where it starts. */
	static void buyRock(Phone p) {
		keys(p, MENU, Phone.FIRE);
		keys(p, ACTION, Phone.FIRE);
		assertEquals("41", p.get(GC + "selectedActor.species"));
		keys(p, OPTIONS, Phone.LEFT_SOFT);
		keys(p, INTRO, Phone.STAR);
	}

	/** From the shop menu on the equipment item: the tank swap (last item) explained, then bought. */
	static void switchTank(Phone p) {
		keys(p, MENU, Phone.FIRE);
		// Five steps right reach the last item, the tank swap.
		p.press(Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT, Phone.RIGHT);
		keys(p, HUD, Phone.FIRE);
		keys(p, ACTION, Phone.FIRE);
		assertEquals("56", p.get(GC + "selectedActor.species"));
		keys(p, LOADING, Phone.FIRE);
		// The switch leaves the new tank fully clean.
		assertEquals(100F, num(p, W + "tankCleanliness"), 0F);
	}

	/**
	 * A tap in the middle of the screen, through the canvas's pointer handlers as a touch screen
	 * calls them (the driver has keys only).
	 */
	static void tap(Phone p) throws InterruptedException {
		// 88 is half of the 176-pixel screen width.
		p.call("phone.Midlet.canvas.pointerPressed", 88, 100);
		Thread.sleep(60);
		p.call("phone.Midlet.canvas.pointerReleased", 88, 100);
		// The 60 ms pauses keep two taps well inside the half second.
		Thread.sleep(60);
	}

	/** Holds left or right until the cleaning tool stands within a quarter unit of x. */
	static void moveTool(Phone p, float x) {
		// Up to five holds, since the hold time only estimates the distance.
		for (int i = 0; i < 5; i++) {
			float d = x - num(p, W + "cleaningTool.x");
			if (Math.abs(d) < 0.25F) return;
			// held, the tool speeds up by 0.0008 each 20-ms step up to 0.04 a step after a second
			double a = Math.abs(d), steps = a <= 1.02 ? Math.sqrt(2 * a / 0.0008) : 50 + (a - 1.02) / 0.04;
			p.hold(d < 0 ? Phone.LEFT : Phone.RIGHT, (int) (steps * 20));
		}
	}

	/** Text of the popup shown. */
	static String popupText(Phone p) {
		return p.text("unnamed.SceneRenderer2.view.charCodes");
	}

	/** Text of an event type (ConfigTables.eventLabels: text table entry 216 + type). */
	static String eventText(Phone p, int type) {
		return p.text("unnamed.Game.texts." + (216 + type) + ".charCodes");
	}

	/** Dirt spots on the glass. */
	static int aliveSpots(Phone p) {
		int n = 0;
		// The glass has 100 dirt spots, 0 to 99.
		for (int i = 0; i < 100; i++) if (p.get(W + "bubbleAlive." + i).equals("true")) n++;
		return n;
	}

	/**
	 * The 3D stand-in's background fills the screen and light text is drawn over it. The driver
	 * paints the screen while the game paints it too, and both share the one Graphics3D, so a
	 * shot may lose its background: up to three are taken.
	 */
	static void assertDrawnOverBackground(Phone p) throws IOException {
		int background = 0, light = 0;
		// More than half of the 176 x 208 pixels must be background, else another shot is taken.
		for (int shots = 0; shots < 3 && (background <= 176 * 208 / 2 || light <= 20); shots++) {
			BufferedImage shot = p.shot();
			background = light = 0;
			for (int y = 0; y < shot.getHeight(); y++)
				for (int x = 0; x < shot.getWidth(); x++) {
					int rgb = shot.getRGB(x, y) & 0xffffff;
					if (rgb == 0x0f2745) background++;
					else if ((rgb >> 16 & 0xff) > 0xc0 && (rgb >> 8 & 0xff) > 0xc0 && (rgb & 0xff) > 0xc0) light++;
				}
		}
		assertTrue("background " + background, background > 176 * 208 / 2);
		assertTrue("text " + light, light > 20);
	}

	/** A tank model of n parts, each one triangle with three "blank" textures (version 2). */
	static byte[] tankModel(int n) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(bytes);
		d.writeByte('z');
		d.writeByte(2);
		d.writeShort(n);
		for (int k = 0; k < n; k++) {
			d.write(new byte[] { 1, 2 });
			d.writeShort(k);
			d.writeByte(0);
			d.writeInt(3);
			d.write(new byte[] { 1, 0, 0, 0, 127, 0, 0, 0, 127, 0 });
			d.writeInt(0);
			d.writeInt(3);
			d.write(new byte[] { 101, 0, 0, (byte) 255, 0, 0, (byte) 255 });
			d.writeByte(3);
			for (int t = 0; t < 3; t++) {
				d.writeByte(5);
				d.writeBytes("blank");
			}
		}
		return bytes.toByteArray();
	}
}
