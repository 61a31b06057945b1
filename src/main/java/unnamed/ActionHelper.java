package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * Shared game rules: movement and collision in the tank, buying and placing items, food slots,
 * the fish browser and card (STATE_FISH_BROWSER, STATE_FISH_CARD), the inventory screen
 * (STATE_INVENTORY) and the banner and counter drawn on the 3D screens.
 */
public final class ActionHelper {

	/** Game.getText index of the "Health" text. */
	private static final int HEALTH_TEXT = 230;
	/** Game.getText index of the "Cleanliness" text. */
	private static final int CLEAN_TEXT = 231;

	/** Index into World.fishList of the browsed fish; kept inside the list. */
	public static int selectedIndex = 0;
	/** Time of the last left/right scroll of the fish browser. */
	public static long lastScrollTime = 0L;
	/** Item picked on the inventory screen; cleared on every entry. */
	public static Fish pendingFish = null;

	// ---------- Fish browser and fish card

	/**
	 * Moves the browsed fish by one, without wrapping.
	 */
	public static void scrollBy(boolean forward) {
		// Stepping past either end is undone by the clamp, so the browser stops at the first and
		// last fish instead of wrapping.
		selectedIndex += forward ? 1 : -1;
		clampSelectedIndex();
		// The scroll time is the start of the current frame, so every scroll within one frame
		// records the same time.
		lastScrollTime = Midlet.frameStartTime;
		Game.needRedraw = true;
	}

	public static void resetBrowser() {
		selectedIndex = 0;
	}

	/**
	 * Keeps selectedIndex inside fishList, 0 for an empty list.
	 */
	public static void clampSelectedIndex() {
		// The upper bound is checked first so that an empty list, which gives -1 here, is then
		// lifted to 0 below.
		if(selectedIndex >= World.fishList.size) {
			selectedIndex = World.fishList.size - 1;
		}

		if(selectedIndex < 0) {
			selectedIndex = 0;
		}
	}

	/**
	 * Resets all browser and inventory state together.
	 */
	public static void restoreState() {
		selectedIndex = 0;
		lastScrollTime = 0L;
		pendingFish = null;
	}

	/**
	 * Projects a world point to pixels through World.cameraPos, the camera last set (60 degree
	 * field of view). A point behind the camera gets coordinates off the screen on its side.
	 * The flag is not used.
	 */
	public static int[] worldToScreen(float x, float y, float z, boolean flag) {
		Transform2 camera = World.cameraPos;
		float dx = x - camera.x;
		float dy = y - camera.y;
		float dz = z - camera.z;
		// The camera turns in Y, X, Z order, so the point is turned back by Y first.
		double angle = Math.toRadians(-camera.rotY);
		float cos = (float)Math.cos(angle);
		float sin = (float)Math.sin(angle);
		// t keeps the new dx so that the new dz below is still computed from the old dx; the X and
		// Z turns use the same pattern.
		float t = dx * cos + dz * sin;
		dz = -dx * sin + dz * cos;
		dx = t;
		angle = Math.toRadians(-camera.rotX);
		cos = (float)Math.cos(angle);
		sin = (float)Math.sin(angle);
		t = dy * cos - dz * sin;
		dz = dy * sin + dz * cos;
		dy = t;
		angle = Math.toRadians(-camera.rotZ);
		cos = (float)Math.cos(angle);
		sin = (float)Math.sin(angle);
		t = dx * cos - dy * sin;
		dy = dx * sin + dy * cos;
		dx = t;
		// The camera looks towards -Z. A point behind it, level with it or less than 0.01 in front
		// is not divided by its depth; it goes just off the screen on its side at mid height.
		if(dz > -0.01F) {
			return new int[] { dx < 0.0F ? -1 : Config.screenWidth, Config.screenHeight >> 1 };
		}

		// 1.7320508 is 1 / tan(30 degrees), half the vertical field of view.
		float k = 1.7320508F * (Config.screenHeight >> 1) / -dz;
		// Screen y grows downwards, so dy is subtracted. With a screen 320 high, a point at dz =
		// -2 and dy = 1 gives k = 1.732 * 160 / 2 = 138.6 and y = 160 - 138 = 22.
		return new int[] { (int)((Config.screenWidth >> 1) + dx * k), (int)((Config.screenHeight >> 1) - dy * k) };
	}

	/**
	 * Draws the browse arrow at the left or right edge, at height y kept on the screen.
	 */
	public static void drawOffscreenArrow(Graphics g, int y, boolean left) {
		// With a screen 320 high the arrow's y stays within 8 to 280.
		y = Math.max(8, Math.min(y, Config.screenHeight - 40));
		Game.guiSprite.setSequenceIndex(left ? 4 : 5);
		Game.guiSprite.setPosition(left ? 0 : Config.screenWidth, y);
		Game.guiSprite.paint(g);
	}

	/**
	 * Input of the fish card: back returns to the fish browser.
	 */
	public static void updateFishCard() {
		backTo(GameController.STATE_FISH_BROWSER);
	}

	/**
	 * Card of the browsed fish: its model, name, species, age and health.
	 */
	public static void drawFishCard(Graphics g) {
		// selectedIndex must point into a non-empty fishList here; the fish is read before any
		// check.
		Fish fish = (Fish)((Object[])World.fishList.values)[selectedIndex];
		try {
			// Until World is initialised, the card draws nothing at all: returning here also skips
			// the banner and the text.
			if(World.needsInit) {
				return;
			}

			World.renderer.draw(g);
			Transform2 camera = World.cameraPos;
			// The camera is reset to the origin with no rotation, so the model at (0, 0.8,
			// menuModelZ) is seen head-on. worldToScreen uses this same object, so later
			// projections also use this camera.
			camera.x = camera.y = camera.z = 0.0F;
			camera.rotX = camera.rotY = camera.rotZ = 0.0F;
			camera.updateVectors();
			World.renderer.setCamera(camera);
			fish.render(0.0F, 0.8F, KeyLayout.menuModelZ, 0.5F, true, (byte)1, (byte)1, true);
			World.renderer.flush();
		} catch (Exception exception) {
			exception.printStackTrace();
			ImageCache.fail("ActionHelper draw failed: ^" + exception);
		}

		drawBanner(g, fish.getNameLabel());
		// The height is that of the counter's middle piece. Adding half of it puts the middle of
		// the counter on y = 75, where the species text is centred.
		int height = KeyLayout.guiRegions[KeyLayout.guiFrameParts[23][0][0]][3];
		drawCounter(g, 8, 75 + (height >> 1), Config.screenWidth - 16);
		// A fry may have no species text of its own.
		TextLabel species = fish.getSpeciesLabel();
		if(species != null) {
			species.draw(g, (Config.screenWidth - species.width) >> 1, 75 - (TextLabel.lineHeight >> 1));
		}

		TextLabel age = fish.getAgeLabel();
		age.draw(g, (Config.screenWidth - age.width) >> 1, 99);
		// The cast cuts off the fraction, so 99.7 is shown as 99 %.
		drawLine(g, Game.getText(HEALTH_TEXT), ": " + (int)fish.health + " %", 99 + TextLabel.lineHeight);
		Game.drawMenuItems(g, -1, 0);
	}

	// ---------- Inventory screen

	/**
	 * Input of the inventory screen: back returns to the 3D menu.
	 */
	public static void updateInventory() {
		backTo(GameController.STATE_TANK_MENU);
	}

	/**
	 * Back (right softkey or clear) leaves for the state; the screen is redrawn every frame.
	 */
	private static void backTo(byte state) {
		// The keys are reset so the same press does not also act in the state being entered.
		if(KeyHandler.softkey2Pressed || KeyHandler.clearPressed) {
			KeyHandler.resetKeys();
			GameController.setState(state);
		}

		// The redraw request is made every frame, whether or not back was pressed.
		Game.needRedraw = true;
	}

	/**
	 * Stocks of the two foods and the medicine, then the tank's health and cleanliness.
	 */
	public static void drawInventory(Graphics g) {
		Game.drawBackground(g);
		drawBanner(g, (TextLabel)ConfigTables.itemLabels.getValueObject(1));
		int y = 40;
		// The names of species 31, 32 and 63 label the food, medicine and special food stocks, in
		// that order.
		drawLine(g, (TextLabel)ConfigTables.speciesLabels.getValueObject(31), ": " + World.foodCount, y);
		y += TextLabel.lineHeight;
		drawLine(g, (TextLabel)ConfigTables.speciesLabels.getValueObject(32), ": " + World.medicineCount, y);
		y += TextLabel.lineHeight;
		drawLine(g, (TextLabel)ConfigTables.speciesLabels.getValueObject(63), ": " + World.specialFoodCount, y);
		// A doubled line height leaves one empty line between the stocks and the tank values.
		y += TextLabel.lineHeight << 1;
		drawLine(g, Game.getText(HEALTH_TEXT), ": " + (int)World.tankHealth + " %", y);
		y += TextLabel.lineHeight;
		drawLine(g, Game.getText(CLEAN_TEXT), ": " + (int)World.tankCleanliness + " %", y);
		Game.drawMenuItems(g, -1, 0);
	}

	/**
	 * Draws a label followed by a value, centred as one line.
	 */
	private static void drawLine(Graphics g, TextLabel label, String value, int y) {
		TextLabel text = new TextLabel(value);
		// The label is drawn from the start x that centres the label and value together. The value
		// is drawn at the x that label.draw returns. With a screen 240 wide, a label 60 wide and a
		// value 40 wide start at x = 70.
		text.draw(g, label.draw(g, (Config.screenWidth - label.width - text.width) >> 1, y), y);
	}

	// ---------- Banner and counter of the 3D screens

	/**
	 * Title centred on a 16-pixel bar at the top of the screen.
	 */
	public static void drawBanner(Graphics g, TextLabel title) {
		// The bar uses sequences 16 to 18 and leaves an 8-pixel margin at each side.
		drawBar(g, 16, 8, 8, Config.screenWidth - 16);
		title.draw(g, (Config.screenWidth - title.width) >> 1, 16 - (TextLabel.lineHeight >> 1));
	}

	/**
	 * 14-pixel bar from x to x + w whose bottom is at y.
	 */
	public static void drawCounter(Graphics g, int x, int y, int w) {
		drawBar(g, 22, x, y, w);
	}

	/**
	 * Paints the key layout sequences first (left end), first + 1 (tiled middle) and first + 2
	 * (right end) across w pixels.
	 */
	private static void drawBar(Graphics g, int first, int x, int y, int w) {
		Sprite sprite = Game.guiSprite;
		// Widths are taken from column 2 of the region of each piece's first frame. The middle
		// width must be above 0, or the tiling loop never ends.
		int middle = KeyLayout.guiRegions[KeyLayout.guiFrameParts[first + 1][0][0]][2];
		int right = x + w - KeyLayout.guiRegions[KeyLayout.guiFrameParts[first + 2][0][0]][2];
		sprite.setSequenceIndex(first + 1);
		// Tiles run from the end of the left piece up to the start of the right piece; the last
		// tile may reach into the right piece.
		for(int px = x + KeyLayout.guiRegions[KeyLayout.guiFrameParts[first][0][0]][2]; px < right; px += middle) {
			sprite.setPosition(px, y);
			sprite.paint(g);
		}

		// The ends are painted after the tiles, so they lie on top where a tile runs into them.
		sprite.setSequenceIndex(first);
		sprite.setPosition(x, y);
		sprite.paint(g);
		sprite.setSequenceIndex(first + 2);
		sprite.setPosition(right, y);
		sprite.paint(g);
	}

	// ---------- Buying and money

	public static boolean canAfford(Fish fish) {
		// Like canSpend, this opens the cost screen when the score is short.
		return canSpend(fish.getCost());
	}

	/**
	 * True when the score covers the amount; otherwise opens the screen that shows how much is
	 * missing.
	 */
	public static boolean canSpend(int amount) {
		// A score equal to the amount is enough.
		if(Game.getScore() >= amount) {
			return true;
		}

		// This runs on every failed check, so each call that returns false opens the screen again.
		Game.showCostInfo(amount);
		return false;
	}

	/**
	 * Takes the amount from the score; a negative amount gives money back.
	 */
	public static void adjustFunds(int amount) {
		Game.addScore(-amount);
	}

	/**
	 * Number of items a purchase of a consumable adds to its stock.
	 */
	public static int getCost(byte species) {
		return ConfigTables.costs.getValueShort(species);
	}

	/**
	 * Charges the price of a purchase.
	 */
	public static void chargeFor(Fish fish) {
		Game.addScore(-fish.getCost());
	}

	/**
	 * Starts feeding with the bought consumable: the dropper takes its species and waits at the
	 * top of the tank.
	 */
	public static void startFeeding(byte species) {
		// In tank 0 (room 6 x 3 x 3) the dropper starts at (3, 3, -1.5): centred across, at the
		// top of the room and halfway back.
		float[] room = ConfigTables.roomSizes[World.tankVariant];
		Fish dropper = World.dropper;
		dropper.species = species;
		dropper.x = room[0] / 2.0F;
		dropper.y = room[1];
		dropper.z = -room[2] / 2.0F;
		// After reload, clampBounds[3] is the highest camera y, 2.7 in both tanks.
		World.cameraPos.y = ConfigTables.clampBounds[3];
		GameController.setState(GameController.STATE_FEEDING);
	}

	/**
	 * Starts placing GameController.selectedActor. Sea creatures (seaCreature) go into the tank at once
	 * and find their own spot; species 33 and 34 have fixed spots, and buying one already installed
	 * sells it for half its cost. Other items are moved by the player in STATE_PLACING: confirm
	 * commits and returns to the aquarium, cancel returns to the shop.
	 */
	public static void startPlacing(boolean seaCreature) {
		Fish item = GameController.selectedActor;
		float[] room = ConfigTables.roomSizes[World.tankVariant];
		World.selectedFish = item;
		if(seaCreature) {
			installSelectedItem();
			GameController.setState(GameController.STATE_AQUARIUM);
		} else if(item.species == 33 || item.species == 34) {
			// Buying 33 or 34 when one is already installed removes it and refunds half its cost
			// (200 gives 100, 250 gives 125); nothing is charged on that path.
			Fish owned = find(World.decorList, item.species);
			if(owned != null) {
				World.decorList.removeValue(owned);
				Game.addScore(owned.getCost() >> 1);
			} else {
				float[] zone = ConfigTables.groundZones[World.tankVariant][0];
				// 33 is placed at one third of the ground zone's width and 34 at two thirds. In
				// tank 0 that is x = 6 * (0.1 + 0.8 / 3) = 2.2 and x = 3.8, both at z = 3 * (-0.8
				// + 0.3) = -1.5.
				item.x = room[0] * (zone[0] + zone[2] / 3.0F * (item.species - 33 + 1));
				item.z = room[2] * (-zone[1] + zone[3] / 2.0F);
				installSelectedItem();
			}

			GameController.setState(GameController.STATE_AQUARIUM);
		} else {
			// The item starts on the ground in the middle of the tank, halfway between the front
			// and back limits of dragging. If that spot is taken, the first free spot from the
			// left is used.
			item.x = room[0] / 2.0F;
			item.y = 0.0F;
			// In tank 0 this is (2.7 - 3 - 2.7) / 2 = -1.5, halfway between the front limit -0.3
			// and the back wall at -2.7.
			item.z = (ConfigTables.tankDepth - room[2] - room[2] * ConfigTables.wallScale[0]) / 2.0F;
			// The middle spot is tried before x is first changed. If no x up to the room width
			// fits, the item keeps the last x tried, and placing starts there.
			for(float x = 0.0F; !tryMove(item) && x < room[0]; x += 0.1F) {
				item.x = x;
			}

			World.followingFish = false;
			World.cancelState = GameController.STATE_MENU_PAGE;
			World.confirmState = GameController.STATE_AQUARIUM;
			GameController.setState(GameController.STATE_PLACING);
		}
	}

	/** Divisor of the value of young fish in Game.computeBonus. */
	public static int getDivisor() {
		return 1;
	}

	/** Percentage applied to the treasure reward. */
	public static int getBonusMultiplier() {
		return 100;
	}

	// ---------- Catalogue

	/**
	 * True when catalogue group g (1 consumables, 2 fish, 3 sea creatures, 4 decor, 5 plants,
	 * 6 equipment) sells the species.
	 */
	public static boolean inGroup(byte g, byte species) {
		// Species that addGroup left out under the loadable settings are not in any group, so they
		// give false.
		return findFish(g, species) != null;
	}

	/**
	 * The catalogue template of the species in group g, or null.
	 */
	public static Fish findFish(byte g, byte species) {
		return find((MultiTypeMap)ConfigTables.groups.getValueObject(g), species);
	}

	/**
	 * True when an item of the species is installed in the tank.
	 */
	public static boolean hasUpgrade(byte species) {
		return find(World.decorList, species) != null;
	}

	public static int getLevel() {
		return 0;
	}

	/**
	 * First item of the species in a list of Fish, or null; a missing list holds nothing.
	 */
	private static Fish find(MultiTypeMap list, byte species) {
		// A null list ends the loop at once. Only the first match is returned.
		for(int index = 0; list != null && index < list.size; ++index) {
			Fish fish = (Fish)((Object[])list.values)[index];
			if(fish.species == species) {
				return fish;
			}
		}

		return null;
	}

	// ---------- Placing items

	/**
	 * Puts World.selectedFish into the tank from now on and charges its price.
	 */
	public static void installSelectedItem() {
		Fish item = World.selectedFish;
		// The item's age counts from the current frame. It is added to the list before being
		// charged.
		item.birthTime = Midlet.frameStartTime;
		World.decorList.putObjectValue(World.decorList.getFreeKey(), item);
		item.updateSegments();
		Game.addScore(-item.getCost());
	}

	/** Nothing to do after an item has been moved: it keeps its place in the list. */
	public static void fillFromList(MultiTypeMap list) {
	}

	/** Nothing to prepare: tryMove selects the item's part itself. */
	public static void prepareDrag() {
	}

	/**
	 * True when the item's footprint lies inside the room across and clear of every obstacle.
	 * The callers keep the depth inside the tank themselves.
	 */
	public static boolean tryMove(Fish item) {
		// This call leaves the part to measure in World.currentNode, which is read on the next
		// line.
		item.selectAnimation((byte)2, ConfigTables.baseSizes[item.species]);
		Mesh2 part = World.currentNode;
		float[] bounds = part.getBounds();
		// Items are drawn centred across and standing on their y.
		float half = part.scale * (bounds[1] - bounds[0]) / 2.0F;
		if(item.x - half < 0.0F || item.x + half > ConfigTables.roomSizes[World.tankVariant][0]) {
			return false;
		}

		// The box rises from the item's y by the part's height. Its depth runs from bounds[4] to
		// bounds[5] scaled by scaleZ, offset from the item's z.
		return !hitsObstacle(item.x - half, item.x + half, item.y, item.y + part.scaleY * (bounds[3] - bounds[2]), item.z + part.scaleZ * bounds[4], item.z + part.scaleZ * bounds[5]);
	}

	/**
	 * Box 0 is selected when the item faces left.
	 */
	public static boolean isFacingLeft(Fish item) {
		// A dirX of exactly 0 counts as facing right.
		return item.dirX < 0.0F;
	}

	// ---------- Adding fish

	public static boolean placeFish(Fish fish, boolean b) {
		return tryPlace(fish, b, Midlet.frameStartTime);
	}

	/**
	 * Adds a fish born at birthTime unless the tank is full; it finds its own spot. Nothing is
	 * charged. The flag is not used.
	 */
	public static boolean tryPlace(Fish fish, boolean b, long birthTime) {
		// A tank holds at most baseCapacity fish: in tank 0 the 11th fish is refused.
		if(World.fishList.size >= ConfigTables.baseCapacity[World.tankVariant]) {
			return false;
		}

		fish.birthTime = birthTime;
		// Cleared so the fish looks for its own spot once it is in the list.
		fish.placed = false;
		World.fishList.putObjectValue(World.fishList.getFreeKey(), fish);
		return true;
	}

	// ---------- Food and medicine slots

	/**
	 * First unused index, or -1.
	 */
	public static int findFreeSlot(boolean[] used) {
		return findFreeSlot(used, 0, used.length);
	}

	/**
	 * First unused slot among the food slots 0-99, or the medicine slots 100-109; -1 if none.
	 */
	public static int findFreeSlot(boolean[] used, boolean foodRange) {
		// The medicine range needs used to hold at least 110 entries.
		return foodRange ? findFreeSlot(used, 0, 100) : findFreeSlot(used, 100, 110);
	}

	/**
	 * First unused index from start up to end (excluded), or -1.
	 */
	private static int findFreeSlot(boolean[] used, int start, int end) {
		// When start is not below end, no slot is checked and -1 is returned.
		for(int slot = start; slot < end; ++slot) {
			if(!used[slot]) {
				return slot;
			}
		}

		return -1;
	}

	/**
	 * Frees a slot; its species stays readable.
	 */
	public static void consume(int slot) {
		World.slotUsed[slot] = false;
	}

	/**
	 * Biomass one item gives: 10 for species 31, 20 for species 32, nothing otherwise.
	 */
	public static float getSlotValue(byte species) {
		if(species == 31) {
			return 10.0F;
		}

		if(species == 32) {
			return 20.0F;
		}

		return 0.0F;
	}

	/** Every target counts as reachable; pursueTarget gives up on blocked ones. */
	public static boolean isInRange(float x, float y, float z, float targetX, float targetY, float targetZ, float r) {
		return true;
	}

	// ---------- Movement and collision

	/**
	 * True when a ball of radius r at the point is inside the room (box 0 of World.boundsList)
	 * and clear of every obstacle box.
	 */
	public static boolean isFree(float x, float y, float z, float r) {
		Bounds3D room = (Bounds3D)((Object[])World.boundsList.values)[0];
		// The comparisons are strict, so a ball that exactly touches a wall still counts as
		// inside.
		if(x - r < room.minX || x + r > room.maxX || y - r < room.minY || y + r > room.maxY || z - r < room.minZ || z + r > room.maxZ) {
			return false;
		}

		return !hitsObstacle(x - r, x + r, y - r, y + r, z - r, z + r);
	}

	/**
	 * True when the box overlaps an obstacle (kind 0) of World.boundsList. An obstacle given
	 * with a negative size spans from max to min.
	 */
	private static boolean hitsObstacle(float x0, float x1, float y0, float y1, float z0, float z1) {
		for(int index = 0; index < World.boundsList.size; ++index) {
			Bounds3D box = (Bounds3D)((Object[])World.boundsList.values)[index];
			// The overlap tests are strict, so boxes that only share a face do not collide.
			if(box.kind == 0 && x1 > Math.min(box.minX, box.maxX) && x0 < Math.max(box.minX, box.maxX) && y1 > Math.min(box.minY, box.maxY) && y0 < Math.max(box.minY, box.maxY) && z1 > Math.min(box.minZ, box.maxZ) && z0 < Math.max(box.minZ, box.maxZ)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * True when a ground creature stands inside the tank's ground zone.
	 */
	public static boolean isInGroundZone(Fish creature) {
		float[] room = ConfigTables.roomSizes[World.tankVariant];
		float[] zone = ConfigTables.groundZones[World.tankVariant][0];
		// The edges of the zone count as inside. In tank 0 the zone covers x 0.6 to 5.4 and z -2.4
		// to -0.6.
		return creature.x >= room[0] * zone[0] && creature.x <= room[0] * (zone[0] + zone[2]) && creature.z >= -room[2] * zone[1] && creature.z <= -room[2] * (zone[1] - zone[3]);
	}

	/**
	 * True when a ground creature touches an obstacle.
	 */
	public static boolean isBlocked(Fish creature) {
		// Unlike tryMove, the box here is a cube of half-size r around the creature's centre, not
		// one standing on its y.
		float r = ConfigTables.baseSizes[creature.species] * creature.renderScale;
		return hitsObstacle(creature.x - r, creature.x + r, creature.y - r, creature.y + r, creature.z - r, creature.z + r);
	}

	public static float distance3D(float x1, float y1, float z1, float x2, float y2, float z2) {
		return (float)Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1) + (z2 - z1) * (z2 - z1));
	}

	public static float distance2D(float x1, float z1, float x2, float z2) {
		return (float)Math.sqrt((x2 - x1) * (x2 - x1) + (z2 - z1) * (z2 - z1));
	}

	/**
	 * The rotY in degrees, -180 to 180, that heads from the first point to the second:
	 * updateDirection gives the direction (-sin rotY, 0, -cos rotY). Heading towards -Z is 0,
	 * towards -X is 90.
	 */
	public static float bearing(float x1, float z1, float x2, float z2) {
		float across = x1 - x2;
		float along = z1 - z2;
		float a = Math.abs(across);
		float b = Math.abs(along);
		// The same point twice has no direction; 0 is returned instead of dividing 0 by 0.
		if(a + b == 0.0F) {
			return 0.0F;
		}

		// atan of t in 0..1 in degrees, within 0.1 degree.
		float t = a > b ? b / a : a / b;
		// The ends are exact: t = 0 gives 0 and t = 1 gives 45. t = 0.5 gives 26.48, against
		// 26.57.
		float angle = 45.0F * t - t * (t - 1.0F) * (14.02F + 3.8F * t);
		if(a > b) {
			angle = 90.0F - angle;
		}

		if(along < 0.0F) {
			angle = 180.0F - angle;
		}

		// Going from (0, 0) to (-1, -1), across = 1 and along = 1, which gives 45: halfway between
		// -Z and -X.
		return across < 0.0F ? -angle : angle;
	}

	/**
	 * Shortest signed turn from current to target, -180 (excluded) to 180 degrees.
	 */
	public static float turnDelta(float current, float target) {
		// Java's % keeps the sign of the left operand, so delta lies between -360 and 360 before
		// the correction. From 170 to -170 the result is -340, corrected to 20.
		float delta = (target - current) % 360.0F;
		if(delta > 180.0F) {
			delta -= 360.0F;
		} else if(delta <= -180.0F) {
			delta += 360.0F;
		}

		return delta;
	}

	/**
	 * Place in a shoal formed as a wedge behind the leader: row r holds r + 1 fish. Returns
	 * {row, position in the row, row size}; the leader, index 0, is {0, 0, 1}.
	 */
	public static int[] getShoalRange(int shoalIndex) {
		// Rows start at indices 0, 1, 3, 6 and so on: index 4 gives {2, 1, 3}.
		int row = 0;
		int start = 0;
		while(shoalIndex >= start + row + 1) {
			start += row + 1;
			++row;
		}

		return new int[] { row, shoalIndex - start, row + 1 };
	}

	// ---------- Tank

	/** Fish the tank supports beyond its equipment. */
	public static int getBonusCount() {
		return 0;
	}

	/**
	 * Dirt added per five-minute step: each fish takes 5 % of cleanliness a day.
	 */
	public static float getDirtPerStep() {
		// A day has 288 five-minute steps, and 288 * 100 / 5760 = 5 % per fish. Three fish add
		// 0.052 per step, which is 15 % a day.
		return World.fishList.size * 100.0F / 5760.0F;
	}

	/**
	 * True when the item is in the tank, so it animates and pays out; a preview does not.
	 */
	public static boolean isInTank(Fish item) {
		// Items are compared by identity, so a catalogue template of the same species does not
		// count.
		for(int index = 0; index < World.decorList.size; ++index) {
			if((Fish)((Object[])World.decorList.values)[index] == item) {
				return true;
			}
		}

		return false;
	}
}
