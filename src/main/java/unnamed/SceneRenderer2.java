/*
 * Shows a scrollable text panel centred on a tiled background, with an optional sprite above the
 * text and two soft-key labels, and turns key presses into numbered actions. show() stores the
 * view, the actions, the soft keys, the return state and the overlay in static fields and clears
 * the keys. paint() reads those fields every frame and lays the view out once, on its first call.
 * update() polls KeyHandler and either scrolls the view or calls runAction(), which dispatches on
 * a small action code. In demo mode the screen is treated as rotated, so width and height swap in
 * layout, tiling and positioning.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * All state is static, so only one panel is active at a time, and each show() call replaces the
 * previous one.
 */
public final class SceneRenderer2 {
	private static TextLabel view = null;
	/**
	 * Action codes passed to runAction() from update(); -1 means no action, which also makes the
	 * fire key fall through to the right action.
	 */
	private static byte leftAction = -1;
	private static byte rightAction = -1;
	private static int leftSoftKey = 0;
	private static int rightSoftKey = 0;
	private static boolean fillBackground = false;
	private static boolean keepScreen = false;
	/**
	 * Target state used by runAction() for actions 0 and 1, and by action 1 only when the intro is
	 * skipped.
	 */
	private static byte returnState = -1;
	private static Sprite overlay = null;
	/**
	 * Sequence index set on the overlay sprite before each paint.
	 */
	private static byte overlayState = -1;
	/**
	 * Cleared by show() and set by the first paint(), so the final layout uses the demo-mode and
	 * overlay dimensions current at that moment.
	 */
	private static boolean layoutDone = false;

	// Layout will be performed on first paint!

	public static void show(TextLabel view, byte leftAction, byte rightAction, int leftSoftKey, int rightSoftKey,
			byte returnState, boolean fillBackground, boolean keepScreen) {
		// Delegates with no overlay and overlay state -1, so paint() gives the text the full
		// height.
		show(view, leftAction, rightAction, leftSoftKey, rightSoftKey, returnState, fillBackground, keepScreen, null,
				(byte) -1);
	}

	public static void show(TextLabel view, byte leftAction, byte rightAction, int leftSoftKey, int rightSoftKey,
			byte returnState, boolean fillBackground, boolean keepScreen, Sprite overlay, byte overlayState) {
		SceneRenderer2.view = view;
		SceneRenderer2.layoutDone = false;

		// Preliminary position; the first paint positions the view again.
		SceneRenderer2.view.layout(Config.screenWidth - 16, Config.screenHeight - 16);

		SceneRenderer2.leftAction = leftAction;
		SceneRenderer2.rightAction = rightAction;
		SceneRenderer2.leftSoftKey = leftSoftKey;
		SceneRenderer2.rightSoftKey = rightSoftKey;
		SceneRenderer2.returnState = returnState;
		SceneRenderer2.fillBackground = fillBackground;
		SceneRenderer2.keepScreen = keepScreen;
		SceneRenderer2.overlay = overlay;
		SceneRenderer2.overlayState = overlayState;
		// Clears any key still held from the previous screen, so the next update() does not act on
		// it at once.
		KeyHandler.resetKeys();
	}

	public static void paint(final Graphics g) {

		// Cleared before drawing; update() and runAction() set it again when another frame is
		// needed.
		Game.needRedraw = false;

		if (!layoutDone) {
			if (GameController.isDemoMode()) {
				// Width and height are swapped because demo mode draws the panel rotated.
				SceneRenderer2.view.layout(Config.screenHeight - 16, Config.screenWidth - 16);
			} else {
				if (SceneRenderer2.overlay == null) {
					SceneRenderer2.view.layout(Config.screenWidth - 16,
							Config.screenHeight - 16);
				} else {
					// Leaves room for the overlay image above the text, so the text gets a smaller
					// height.
					SceneRenderer2.view.layout(Config.screenWidth - 16,
							Config.screenHeight - 16 - SceneRenderer2.overlay.image.getHeight());
				}
			}
			layoutDone = true;
		}

		// Padding is added on both sides, hence the shift by one.
		final int viewWidth = view.contentWidth + (TextLabel.padding << 1);
		int viewHeight = view.lineCount * TextLabel.lineHeight;
		if (SceneRenderer2.overlay != null) {
			viewHeight += SceneRenderer2.overlay.image.getHeight();
		}
		// The height is clamped to the screen minus a 16-pixel margin; in demo mode the rotated
		// height is the screen width.
		if (GameController.isDemoMode()) {
			if (viewHeight > Config.screenWidth - 16) {
				viewHeight = Config.screenWidth - 16;
			}
		} else {
			if (viewHeight > Config.screenHeight - 16) {
				viewHeight = Config.screenHeight - 16;
			}
		}
		int viewColumns = viewWidth / 16;
		int viewRows = viewHeight / 16;

		// Round up to whole background tiles.
		if ((viewColumns * 16) < viewWidth) {
			viewColumns++;
		}
		if ((viewRows * 16) < viewHeight) {
			viewRows++;
		}

		if (GameController.isDemoMode()) {
			// Rotated layout: screen width and height are swapped.
			final int letterboxHeight = Config.screenHeight - (viewColumns * 16);
			final int x1 = letterboxHeight >> 1;

			final int letterboxWidth = Config.screenWidth - (viewRows * 16);
			final int y1 = letterboxWidth >> 1;
			for (int column = 0; column < viewColumns; column++) {
				for (int row = 0; row < viewRows; row++) {
					// Rows advance along x and columns along y, which matches the rotated axes.
					g.drawImage(Game.gridImage, y1 + (row * 16), x1 + (column * 16), 0);
				}
			}
		} else {
			final int letterboxWidth = Config.screenWidth - (viewColumns * 16);
			final int x1 = (letterboxWidth >> 1);

			final int letterboxHeight = Config.screenHeight - (viewRows * 16);
			final int y1 = (letterboxHeight >> 1);
			for (int column = 0; column < viewColumns; column++) {
				for (int row = 0; row < viewRows; row++) {
					g.drawImage(Game.gridImage, x1 + (column * 16), y1 + (row * 16), 0);
				}
			}
		}

		// Used to position overlay (sprite) or view (rendered text).
		int x, y;
		if (GameController.isDemoMode()) {
			// Text starts padding pixels inside the centred panel; y is the top of the panel,
			// whose height already includes any overlay.
			x = ((Config.screenHeight - viewWidth) >> 1) + TextLabel.padding;
			y = (Config.screenWidth - viewHeight) >> 1;
		} else {
			x = ((Config.screenWidth - viewWidth) >> 1) + TextLabel.padding;
			y = (Config.screenHeight - viewHeight) >> 1;
		}

		if (SceneRenderer2.overlay != null) {
			SceneRenderer2.overlay.setSequenceIndex(SceneRenderer2.overlayState);
			SceneRenderer2.overlay.setPosition((Config.screenWidth - SceneRenderer2.overlay.image.getHeight()) >> 1, y);
			SceneRenderer2.overlay.paint(g);
		}

		if (SceneRenderer2.leftSoftKey == 13) {
			Game.drawMenuItems(g, 1, -1);
		} else {
			Game.drawSoftKeys(g, SceneRenderer2.leftSoftKey, -1);
		}
		if (SceneRenderer2.rightSoftKey == 13) {
			if (GameController.isDemoMode()) {
				// Sprite.transform is shared by every sprite paint, so it is reset to 0 right
				// after this one sprite is drawn.
				Sprite.transform = 5;
				Game.guiSprite.setSequenceIndex(0);
				Game.guiSprite.setPosition(0, Config.screenHeight);
				Game.guiSprite.paint(g);
				Sprite.transform = 0;
			} else {
				Game.drawMenuItems(g, -1, 0);
			}
		} else {
			Game.drawSoftKeys(g, -1, SceneRenderer2.rightSoftKey);
		}

		if (overlay == null) {
			// With an overlay, the text is pushed down by the image height so that it sits below
			// the sprite.
			SceneRenderer2.view.paint(g, x, y, SceneRenderer2.fillBackground);
		} else {
			SceneRenderer2.view.paint(g, x, y + SceneRenderer2.overlay.image.getHeight(),
					SceneRenderer2.fillBackground);
		}
	}

	public static void update() {
		if (GameController.isDemoMode()) {
			if (KeyHandler.rightPressed) {
				// scrollLine() returns true only when the view actually moved, so a redraw is
				// requested only then.
				if (SceneRenderer2.view.scrollLine(true)) {
					Game.needRedraw = true;
				}
			} else if (KeyHandler.leftPressed) {
				if (SceneRenderer2.view.scrollLine(false)) {
					Game.needRedraw = true;
				}
			} else if (KeyHandler.okPressed || KeyHandler.fireKeyPressed) {
				// Keys are reset before the action runs, so any state entered by runAction()
				// starts with cleared key flags.
				KeyHandler.resetKeys();
				runAction(SceneRenderer2.rightAction);
			}

		} else {
			// Keystrokes that switch to another action reset the keys first.

			if (KeyHandler.downPressed) {
				if (SceneRenderer2.view.scrollLine(true)) {
					Game.needRedraw = true;
				}
			} else if (KeyHandler.upPressed) {
				if (SceneRenderer2.view.scrollLine(false)) {
					Game.needRedraw = true;
				}
			} else if (KeyHandler.softkey2Pressed || KeyHandler.clearPressed
					|| (KeyHandler.fireKeyPressed && (SceneRenderer2.leftAction == -1))) {
				KeyHandler.resetKeys();
				runAction(SceneRenderer2.rightAction);
			} else if (KeyHandler.softkey1Pressed || KeyHandler.okPressed
					|| (KeyHandler.fireKeyPressed && (SceneRenderer2.leftAction != -1))) {
				KeyHandler.resetKeys();
				runAction(SceneRenderer2.leftAction);
			}

		}
	}

	public static void runAction(final byte action) {
		// Set up front for every handled action; code -1 and unknown codes clear it again, since
		// nothing changed.
		Game.needRedraw = true;

		if (action == -1) {
			Game.needRedraw = false;

		} else if (action == 0) {
			// The target state is the returnState stored by show(), not this parameter.
			GameController.setState(SceneRenderer2.returnState);

		} else if (action == 1) {
			// The trap event is queued before entering the aquarium state, and only for tank
			// variant 0 with the aquarium enabled.
			boolean startIntro = (World.tankVariant == 0) && !Config.disableAquarium;
			if (startIntro) {
				EventPopup.enqueue(new EventPopup(EventPopup.EVENT_TRAP));
				GameController.setState(GameController.STATE_AQUARIUM);
			} else {
				GameController.setState(SceneRenderer2.returnState);
			}

		} else if (action == 2) {
			// Progress is saved before the MIDlet stops, because nothing runs after stop().
			Progress.saveAndDisable(false);
			Midlet.stop();

		} else if (action == 3) {
			// An existing text input is reused and only its text is replaced; a new one is created
			// at screen width minus 32.
			if (GameController.textInput == null) {
				GameController.textInput = new TextInput(GameController.selectedActor.name, Config.screenWidth - 32,
						-1, false);
			} else {
				GameController.textInput.setText(GameController.selectedActor.name);
			}
			// The flag is set before the state change so that the buy state knows it is naming the
			// selected actor.
			GameController.namingNewborn = true;
			GameController.setState(GameController.STATE_BUY);

		} else if (action == 4) {
			// Shared x cursor: seaweeds advance it by 0.3 after each placement, and the later
			// groups by 0.8 before each placement, so items line up left to right.
			float x = ConfigTables.startXs[0];
			int j;

			// Clear aquarium.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_1: clear");
			World.fishList.clear();
			World.decorList.clear();

			// Seaweeds.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_1: seaweeds");
			final MultiTypeMap seaweeds = (MultiTypeMap) ConfigTables.groups.getValueObject(5);
			for (int i = 0; i < seaweeds.size; i++) {
				final Fish templateFish = (Fish) ((Object[]) seaweeds.values)[i];
				World.selectedFish = templateFish.copy();
				World.selectedFish.x = x;
				x += 0.3F;
				World.selectedFish.y = 0.0F;
				// Even indices go 0.5 in front of the origin's z and odd indices 0.5 behind,
				// staggering neighbours in depth.
				World.selectedFish.z = World.origin.z + (((i % 2) == 0) ? 0.5F : -0.5F);
				// Each item's cost is added to the score before it is installed.
				Game.addScore(World.selectedFish.getCost());
				ActionHelper.installSelectedItem();
			}
			// Let a few weeks pass.
			j = 1814400000;
			// Time is advanced and the timeline processed after the seaweeds are placed but before
			// the inventory, so only the seaweeds live through the elapsed time.
			World.advance(j);
			World.processTimeline();

			// Inventory.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_1: inventory");
			final MultiTypeMap inventory = (MultiTypeMap) ConfigTables.groups.getValueObject(4);
			for (int i = 0; i < inventory.size; i++) {
				final Fish templateFish = (Fish) ((Object[]) inventory.values)[i];
				World.selectedFish = templateFish.copy();
				x += 0.8F;
				World.selectedFish.x = x;
				World.selectedFish.y = 0.0F;
				World.selectedFish.z = World.origin.z + (((i % 2) == 0) ? 0.2F : -0.2F);
				Game.addScore(World.selectedFish.getCost());
				ActionHelper.installSelectedItem();
			}

			// Compressors (filters).
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_1: compressors");
			final MultiTypeMap compressors = (MultiTypeMap) ConfigTables.groups.getValueObject(6);
			for (int i = 0; i < compressors.size; i++) {
				final Fish templateFish = (Fish) ((Object[]) compressors.values)[i];
				// Only species 33 and 34 are installed; others are skipped but still count in i,
				// so the z parity follows the group index.
				switch (templateFish.species) {
				case 33:
				case 34:
					World.selectedFish = templateFish.copy();
					x += 0.8F;
					World.selectedFish.x = x;
					World.selectedFish.y = 0.0F;
					World.selectedFish.z = World.origin.z + (((i % 2) == 0) ? 0.2F : -0.2F);
					Game.addScore(World.selectedFish.getCost());
					ActionHelper.installSelectedItem();
				}

			}

			// Sea creatures.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_1: sea creatures");
			final MultiTypeMap seaCreatures = (MultiTypeMap) ConfigTables.groups.getValueObject(3);
			for (int i = 0; i < seaCreatures.size; i++) {
				final Fish templateFish = (Fish) ((Object[]) seaCreatures.values)[i];
				// No position is assigned, so each creature keeps whatever position its template
				// copy carries.
				World.selectedFish = templateFish.copy();
				Game.addScore(World.selectedFish.getCost());
				ActionHelper.installSelectedItem();
			}

			// Fishes.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_1: 20 fishes");
			final MultiTypeMap fishes = (MultiTypeMap) ConfigTables.groups.getValueObject(2);
			int templateIndex = 0;
			j = 0;
			// Places fishCounts[tankVariant] fish, cycling through the fish templates; index 0 is
			// read first, so the group must hold at least one template whenever the count is
			// positive.
			while (j < ConfigTables.fishCounts[World.tankVariant]) {
				final Fish templateFish = (Fish) ((Object[]) fishes.values)[templateIndex];
				final Fish fish = templateFish.copy();
				// Zero-pads to two digits: j = 0 gives "test-fish-01", j = 9 gives "test-fish-10".
				fish.name = "test-fish-" + (((j + 1) < 10) ? "0" : "") + (j + 1);
				ActionHelper.placeFish(fish, false);
				templateIndex++;
				if (templateIndex >= fishes.size)
					templateIndex = 0;
				j++;
			}

		} else if (action == 5) {
			// Runs the same steps as action 4, differing only in its log labels.
			float x = ConfigTables.startXs[0];
			int j;

			// Clear aquarium.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_2: clear");
			World.fishList.clear();
			World.decorList.clear();

			// Seaweeds.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_2: seaweeds");
			final MultiTypeMap seaweeds = (MultiTypeMap) ConfigTables.groups.getValueObject(5);
			for (int i = 0; i < seaweeds.size; i++) {
				final Fish templateFish = (Fish) ((Object[]) seaweeds.values)[i];
				World.selectedFish = templateFish.copy();
				World.selectedFish.x = x;
				x += 0.3F;
				World.selectedFish.y = 0.0F;
				World.selectedFish.z = World.origin.z + (((i % 2) == 0) ? 0.5F : -0.5F);
				Game.addScore(World.selectedFish.getCost());
				ActionHelper.installSelectedItem();
			}
			// Let a few weeks pass.
			j = 1814400000;
			World.advance(j);
			World.processTimeline();

			// Inventory.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_2: inventory");
			final MultiTypeMap inventory = (MultiTypeMap) ConfigTables.groups.getValueObject(4);
			for (int i = 0; i < inventory.size; i++) {
				final Fish templateFish = (Fish) ((Object[]) inventory.values)[i];
				World.selectedFish = templateFish.copy();
				x += 0.8F;
				World.selectedFish.x = x;
				World.selectedFish.y = 0.0F;
				World.selectedFish.z = World.origin.z + (((i % 2) == 0) ? 0.2F : -0.2F);
				Game.addScore(World.selectedFish.getCost());
				ActionHelper.installSelectedItem();
			}

			// Compressors (filters).
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_2: compressors");
			final MultiTypeMap compressors = (MultiTypeMap) ConfigTables.groups.getValueObject(6);
			for (int i = 0; i < compressors.size; i++) {
				final Fish templateFish = (Fish) ((Object[]) compressors.values)[i];
				switch (templateFish.species) {
				case 33:
				case 34:
					World.selectedFish = templateFish.copy();
					x += 0.8F;
					World.selectedFish.x = x;
					World.selectedFish.y = 0.0F;
					World.selectedFish.z = World.origin.z + (((i % 2) == 0) ? 0.2F : -0.2F);
					Game.addScore(World.selectedFish.getCost());
					ActionHelper.installSelectedItem();
				}

			}

			// Sea creatures.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_2: sea creatures");
			MultiTypeMap seaCreatures = (MultiTypeMap) ConfigTables.groups.getValueObject(3);
			for (int i = 0; i < seaCreatures.size; i++) {
				final Fish templateFish = (Fish) ((Object[]) seaCreatures.values)[i];
				World.selectedFish = templateFish.copy();
				Game.addScore(World.selectedFish.getCost());
				ActionHelper.installSelectedItem();
			}

			// Fishes.
			System.out.println("SOFT_KEY_MODE_DO_COMBOTEST_2: 40 fishes");
			final MultiTypeMap fishes = (MultiTypeMap) ConfigTables.groups.getValueObject(2);
			int templateIndex = 0;
			j = 0;
			while (j < ConfigTables.fishCounts[World.tankVariant]) {
				final Fish templateFish = (Fish) ((Object[]) fishes.values)[templateIndex];
				final Fish fish = templateFish.copy();
				fish.name = "test-fish-" + (((j + 1) < 10) ? "0" : "") + (j + 1);
				ActionHelper.placeFish(fish, false);
				templateIndex++;
				if (templateIndex >= fishes.size)
					templateIndex = 0;
				j++;
			}

		} else if (action == 6) {
			// Composite action: fill the tank with test content, then save and quit through action
			// 2.
			runAction((byte) 4);
			runAction((byte) 2);

		} else if (action == 7) {
			runAction((byte) 5);
			runAction((byte) 2);

		} else if (action == 8) {
			// Resets the first start time, disables main-menu entry 0 and selects entry 1 before
			// opening the web page.
			World.firstStartTime = 0;
			Game.mainMenu.setEnabled(0, false);
			Game.mainMenu.setSelectedIndex(1);
			Midlet.openPlatformUrl("http://studio.example/survey/public/survey.php?name=aquasim3d");

		} else if (action == 9) {
			runAction((byte) 8);
			runAction((byte) 2);

		} else {
			// Unknown codes do nothing and request no redraw, just like -1.
			Game.needRedraw = false;
		}
	}

}
