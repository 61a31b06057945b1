package unnamed;

/**
 * Static game data. The three link strings keep their defaults unless the application
 * properties override them in Game.init. loadTables fills everything that is not text, once, in
 * Game state 3 before World is first touched; initTables fills the text tables and the catalogue
 * once the text table is loaded; reload runs on every loading step of World.loadNextScene.
 * Tables by species are keyed by the species byte: 0 is the fry, 1-20 fish, 31, 32 and 63
 * consumables, 33 and 34 air pump and filter, 35-40 plants, 41-51 decorations, 52-54 grounds, 56
 * the tank switch, 57-62 sea creatures and 60 the cleaning tool. Tables by tank have one row per
 * World.tankVariant.
 */
public final class ConfigTables {

	public static String linkUrl = "http://wap.games.example/aquarium/";
	public static String numberValue = "+10000000000";
	public static String gamesUrl = "http://wap.games.example/games/";

	/** Images cached from /res/<name>.png. */
	public static String[] imageNames;
	/** Money credited by each of the three paid tiers. */
	public static short[] providerCodes;
	/** Sound played when sound is switched on. */
	public static int soundId;

	/** Largest camera pan per 20 ms, reached after holding a key for a second. */
	public static float scrollStep;
	/** Camera height for items standing lower than 1. */
	public static float lowY;
	/** Items are dragged no nearer the front than tankDepth minus the room depth. */
	public static float tankDepth;
	/** Camera z without zoom, and how much nearer full zoom brings it. */
	public static float cameraBaseZ, cameraZoomRange;
	/** z of the dirt on the front glass. */
	public static float bubbleZ;
	/** A scare sends the fish to this fraction of the room depth. */
	public static float spookDepth;
	/** Distance a fish swims before it picks a new heading, scaled by 0.1 to 1.1. */
	public static float wanderRange;
	/** Extra width of food items 31 and 32. */
	public static float trailScale;
	/** Height over which the plant segments shrink by 30 %. */
	public static float segmentShrinkHeight;
	/** Most segments of plants 35-38; one more grows every 30 / maxSegments days. */
	public static int maxSegments;

	/** Min x, max x, min y, max y of the camera, the dropper, the cleaning tool and the dirt. */
	public static float[] clampBounds;
	/** Range the selection box grows through once a second. */
	public static float[] pulseRange;
	/** Least width, height and least depth of the selection box. */
	public static float[] minSizeRange;
	/** By tank: back wall z as a fraction of the depth, scale and x offset of tank part 1. */
	public static float[] wallScale, jointScale, jointOffset;
	/** By tank: fish the water supports; each of the air pump and the filter adds upgradeFood. */
	public static int[] baseFood, upgradeFood;
	/** By tank: most fish it holds. Above baseFood, so an overcrowded tank loses health. */
	public static int[] baseCapacity;
	/** Harvest rate of plants 35-38 and 39-40, times 5. */
	public static float[] bonusRate;
	/** By tank: fish added by the debug combo tests. */
	public static int[] fishCounts;
	/** x of the first item placed by the debug combo tests. */
	public static float[] startXs;
	/** Number of fish species in each model group of fishes.z, species 0 first. */
	public static byte[] modelGroupSizes;
	/** Week in which each segment of plants 39 and 40 starts to grow. */
	public static byte[] weekOffsets;
	/** By species: size in the tank. */
	public static float[] baseSizes;
	/** By species: model scale on the menu screens. */
	public static float[] visualScales;
	/** By tank: room width, height and depth. */
	public static float[][] roomSizes;
	/** By tank: ground zones as fractions of the room: x, z, width, depth. */
	public static float[][][] groundZones;
	/** By tank: fixed obstacles as fractions of the room: x, y, -z, width, height, depth. */
	public static float[][][] obstacles;
	/** By segment of plants 39 and 40: least and largest length factor. */
	public static float[][] lengthRanges;
	/** By segment of plants 39 and 40: x and z offset. */
	public static float[][] segmentOffsetsXY;

	/** Price in sim; for 31, 32 and 63 also the number of items a purchase adds. */
	public static MultiTypeMap costs;
	/** Swimming speed of the fish. */
	public static MultiTypeMap baseSpeeds;
	/** short[2]: least and most days a fish lives. */
	public static MultiTypeMap maturityRanges;
	/** float[4]: base scale range and full-grown scale range. */
	public static MultiTypeMap scaleRanges;
	/** Largest shoal of a species; 1 for fish that swim alone. */
	public static MultiTypeMap speciesSlotCounts;
	/** 1 for predators. */
	public static MultiTypeMap predatorFlags;
	/** byte[]: species a fish threatens. */
	public static MultiTypeMap preyLists;
	/** 1 when a species always shows hintLabels as its status hint. */
	public static MultiTypeMap hintFlags, hintLabels;
	/** Medal alerts that announce species 4, 38, 46 and 59. */
	public static MultiTypeMap popupLabels;
	/** Medal texts of progress steps 1 and 7. */
	public static MultiTypeMap rewardLabels;
	/** Names and descriptions by species. */
	public static MultiTypeMap speciesLabels, descriptionLabels;
	/** Texture of 31, 32 and 63 in misc part 1 (packs) and part 0 (items in the water). */
	public static MultiTypeMap frameIndices, partTypes;
	/** float[2]: pitch and forward distance of a fish's mouth. */
	public static MultiTypeMap mouthOffsets;
	/** Catalogue group 1-6 to a MultiTypeMap of Fish templates keyed by species. */
	public static MultiTypeMap groups;
	/** Titles of 3D menus 101 and 102, and captions of their items 0-10. */
	public static MultiTypeMap labelsByMenu, itemLabels;
	/** Frame in events.png and text of each event type. */
	public static MultiTypeMap eventIcons, eventLabels;

	/** Level of loadable_inventory from which decorations 41-51 are loaded. */
	private static final byte[] inventoryLevels = {7, 2, 3, 4, 5, 6, 1, 1, 8, 9, 10};
	/** Level of loadable_sea_creatures from which species 57-62 are loaded (60 is no creature). */
	private static final byte[] creatureLevels = {1, 2, 3, 0, 4, 5};

	/**
	 * Fills every table that holds no text.
	 */
	public static void loadTables() {
		int s;
		imageNames = new String[] {"gui", "medals", "grid", "events"};
		providerCodes = new short[] {100, 250, 500};
		soundId = 2;

		scrollStep = 0.04F;
		lowY = 1.0F;
		tankDepth = 2.7F;
		cameraBaseZ = 4.0F;
		cameraZoomRange = 2.0F;
		bubbleZ = -0.05F;
		spookDepth = 0.5F;
		wanderRange = 2.0F;
		trailScale = 1.0F;
		segmentShrinkHeight = 3.0F;
		maxSegments = 10;

		// There are two tanks, 6 and 9 wide; every table by tank needs two rows.
		roomSizes = new float[][] {{6.0F, 3.0F, 3.0F}, {9.0F, 3.0F, 3.0F}};
		// reload sets these again for the tank that is loaded.
		clampBounds = new float[] {0.3F, 5.7F, 0.3F, 2.7F};
		pulseRange = new float[] {1.0F, 1.1F};
		minSizeRange = new float[] {0.5F, 0.05F, 0.5F};
		wallScale = new float[] {0.9F, 0.9F};
		jointScale = new float[] {0.5F, 0.5F};
		jointOffset = new float[] {0.5F, 0.5F};
		baseFood = new int[] {5, 10};
		upgradeFood = new int[] {3, 3};
		baseCapacity = new int[] {10, 20};
		bonusRate = new float[] {1.0F, 1.0F};
		fishCounts = new int[] {20, 40};
		startXs = new float[] {0.5F};
		modelGroupSizes = new byte[] {3, 2, 2, 2, 2, 2, 2, 2, 2, 2};
		weekOffsets = new byte[] {0, 1, 2, 3};
		lengthRanges = new float[][] {{0.5F, 1.0F}, {0.4F, 0.9F}, {0.4F, 0.8F}, {0.3F, 0.7F}};
		segmentOffsetsXY = new float[][] {{0.0F, 0.0F}, {0.15F, 0.1F}, {-0.15F, 0.1F}, {0.0F, -0.15F}};
		groundZones = new float[][][] {{{0.1F, 0.8F, 0.8F, 0.6F}}, {{0.1F, 0.8F, 0.8F, 0.6F}}};
		obstacles = new float[][][] {{}, {}};

		// The size tables cover species 0 to 66. The first range also gives the fry, species 0, a
		// size of 0.25.
		baseSizes = new float[67];
		visualScales = new float[67];
		for(s = 0; s < 67; s++) {
			visualScales[s] = 1.0F;
			if(s <= 10) {
				baseSizes[s] = 0.25F;
			} else if(s <= 17) {
				baseSizes[s] = 0.3F;
			} else if(s <= 20) {
				baseSizes[s] = 0.4F;
			} else if(s == 31 || s == 32 || s == 63) {
				baseSizes[s] = 0.15F;
			} else if(s >= 35 && s <= 38) {
				baseSizes[s] = 0.3F;
			} else if(s == 58 || s == 61) {
				baseSizes[s] = 0.25F;
			} else if(s == 57 || s == 33 || s == 34) {
				baseSizes[s] = 0.4F;
			} else if(s == 59 || s == 62) {
				baseSizes[s] = 0.3F;
			} else {
				baseSizes[s] = 0.5F;
			}
		}

		costs = new MultiTypeMap((byte)1, (byte)2, 56);
		costs.put(0, 10);
		short[] fishPrices = {20, 25, 30, 40, 50, 60, 70, 80, 90, 100, 120, 140, 160, 180, 200, 250, 300, 350, 400, 500};
		for(s = 1; s <= 20; s++) {
			costs.put(s, fishPrices[s - 1]);
		}
		costs.put(31, 10);
		costs.put(32, 20);
		costs.put(63, 30);
		costs.put(33, 200);
		costs.put(34, 250);
		for(s = 35; s <= 40; s++) {
			// Plants 35 to 40 cost 15, 25, 35, 45, 55 and 65.
			costs.put(s, 15 + 10 * (s - 35));
		}
		for(s = 41; s <= 51; s++) {
			// Decorations 41 to 51 cost 30 to 130 in steps of 10.
			costs.put(s, 30 + 10 * (s - 41));
		}
		// The treasure chest pays 10 to 49 times its price once.
		costs.put(47, 20);
		costs.put(52, 50);
		costs.put(53, 60);
		costs.put(54, 70);
		costs.put(56, 1000);
		costs.put(57, 150);
		costs.put(58, 120);
		costs.put(59, 200);
		costs.put(60, 0);
		costs.put(61, 180);
		costs.put(62, 300);
		costs.put(66, 0);

		baseSpeeds = new MultiTypeMap((byte)1, (byte)4, 21);
		maturityRanges = new MultiTypeMap((byte)1, (byte)5, 21);
		scaleRanges = new MultiTypeMap((byte)1, (byte)5, 22);
		speciesSlotCounts = new MultiTypeMap((byte)1, (byte)1, 21);
		predatorFlags = new MultiTypeMap((byte)1, (byte)1, 21);
		preyLists = new MultiTypeMap((byte)1, (byte)5, 21);
		mouthOffsets = new MultiTypeMap((byte)1, (byte)5, 21);
		for(s = 0; s <= 20; s++) {
			// Species 19 and 20 are the fast predators: 19 threatens 0 to 2, and 20 threatens 0 to
			// 3.
			baseSpeeds.putFloatValue(s, s >= 19 ? 1.2F : 1.0F);
			maturityRanges.putObjectValue(s, new short[] {60, 90});
			scaleRanges.putObjectValue(s, new float[] {0.8F, 1.0F, 1.3F, 1.6F});
			// Only species 1 to 3 form shoals, of up to 6 fish.
			speciesSlotCounts.put(s, s >= 1 && s <= 3 ? 6 : 1);
			predatorFlags.put(s, s >= 19 ? 1 : 0);
			preyLists.putObjectValue(s, s == 19 ? new byte[] {0, 1, 2} : s == 20 ? new byte[] {0, 1, 2, 3} : new byte[0]);
			mouthOffsets.putObjectValue(s, new float[] {0.0F, 1.0F});
		}
		scaleRanges.putObjectValue(57, new float[] {0.6F, 0.8F, 1.2F, 1.5F});

		hintFlags = new MultiTypeMap((byte)1, (byte)1, 1);
		// Packs and items in the water use the same texture numbers.
		frameIndices = new MultiTypeMap((byte)1, (byte)1, 3);
		frameIndices.put(31, 0);
		frameIndices.put(32, 1);
		frameIndices.put(63, 2);
		// Both names refer to the same map, so a change made through one is seen through the
		// other.
		partTypes = frameIndices;

		eventIcons = new MultiTypeMap((byte)1, (byte)1, 20);
		for(s = 0; s < 20; s++) {
			eventIcons.put(s, s);
		}

		// The groups stay empty until initTables adds them.
		groups = new MultiTypeMap((byte)1, (byte)5, 6);
	}

	/**
	 * Fills the text tables from the loaded text table (Game.texts) and the catalogue groups,
	 * leaving out the items whose models the loadable_* settings keep from loading.
	 */
	public static void initTables() {
		int s;
		speciesLabels = new MultiTypeMap((byte)1, (byte)5, 56);
		descriptionLabels = new MultiTypeMap((byte)1, (byte)5, 56);
		// Ids for which kindOf gives -1 (21 to 30, 55, 64, 65) get no name or description.
		for(s = 0; s <= 66; s++) {
			int kind = kindOf(s);
			if(kind >= 0) {
				// Names are entries 133-199 (133 + species), descriptions 200-206 (200 + kind).
				speciesLabels.putObjectValue(s, Game.texts[133 + s]);
				descriptionLabels.putObjectValue(s, Game.texts[200 + kind]);
			}
		}

		hintLabels = new MultiTypeMap((byte)1, (byte)5, 1);
		popupLabels = new MultiTypeMap((byte)1, (byte)5, 4);
		popupLabels.putObjectValue(4, Game.texts[133 + 4]);
		popupLabels.putObjectValue(38, Game.texts[133 + 38]);
		popupLabels.putObjectValue(46, Game.texts[133 + 46]);
		popupLabels.putObjectValue(59, Game.texts[133 + 59]);
		rewardLabels = new MultiTypeMap((byte)1, (byte)5, 2);
		rewardLabels.putObjectValue(1, Game.texts[61]);
		rewardLabels.putObjectValue(7, Game.texts[62]);

		labelsByMenu = new MultiTypeMap((byte)1, (byte)5, 2);
		labelsByMenu.putObjectValue(101, Game.texts[57]);
		labelsByMenu.putObjectValue(102, Game.texts[58]);
		itemLabels = new MultiTypeMap((byte)1, (byte)5, 11);
		for(s = 0; s <= 10; s++) {
			// Game.texts must hold at least 236 entries, since the event texts below run up to
			// index 235.
			itemLabels.putObjectValue(s, Game.texts[46 + s]);
		}

		eventLabels = new MultiTypeMap((byte)1, (byte)5, 20);
		for(s = 0; s < 20; s++) {
			eventLabels.putObjectValue(s, Game.texts[216 + s]);
		}

		addGroup(1, new byte[] {31, 32, 63});
		addGroup(2, new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20});
		addGroup(3, new byte[] {57, 58, 59, 61, 62});
		addGroup(4, new byte[] {41, 42, 43, 44, 45, 46, 47, 48, 49, 50, 51});
		addGroup(5, new byte[] {35, 36, 37, 38, 39, 40});
		addGroup(6, new byte[] {33, 34, 52, 53, 54, 56});
	}

	/**
	 * Sets the bounds of the camera, the tools and the dirt to the room of the tank being loaded.
	 */
	public static void reload() {
		float[] room = roomSizes[World.tankVariant];
		// For tank 1 the bounds become x 0.3 to 8.7 and y 0.3 to 2.7.
		clampBounds[0] = 0.3F;
		clampBounds[1] = room[0] - 0.3F;
		clampBounds[2] = 0.3F;
		clampBounds[3] = room[1] - 0.3F;
	}

	/**
	 * Description index of a species: 0 consumables, 1 fish, 2 sea creatures, 3 decorations, 4
	 * plants, 5 equipment, 6 the cleaning tool; -1 for ids no item uses.
	 */
	private static int kindOf(int s) {
		if(s <= 20) {
			return 1;
		} else if(s == 31 || s == 32 || s == 63) {
			return 0;
		} else if(s >= 35 && s <= 40) {
			return 4;
		} else if(s >= 41 && s <= 51) {
			return 3;
		} else if(s == 60) {
			return 6;
		} else if(s >= 57 && s <= 62) {
			return 2;
		} else if(s == 33 || s == 34 || s >= 52 && s <= 54 || s == 56 || s == 66) {
			return 5;
		}
		return -1;
	}

	/**
	 * Puts a template of each loadable species into catalogue group g, in the order given.
	 */
	private static void addGroup(int g, byte[] species) {
		MultiTypeMap group = new MultiTypeMap((byte)1, (byte)5, species.length);
		for(int i = 0; i < species.length; i++) {
			byte s = species[i];
			// A setting of -1 removes nothing. Fish are kept below loadableFishes, and decorations
			// and sea creatures up to their setting's level. For example, loadableInventory = 2
			// keeps only 42, 47 and 48, and loadableSeaCreatures = 2 keeps 57 and 58.
			if(s <= 20 && Config.loadableFishes != -1 && s >= Config.loadableFishes
					|| s >= 41 && s <= 51 && Config.loadableInventory != -1 && inventoryLevels[s - 41] > Config.loadableInventory
					|| s >= 57 && s <= 62 && Config.loadableSeaCreatures != -1 && creatureLevels[s - 57] > Config.loadableSeaCreatures
					|| s == 56 && Config.disableAquarium) {
				continue;
			}
			// Each group gets its own new template for each species.
			Fish template = new Fish(s);
			// Plants get their first segment, so the menu screens have something to show.
			template.updateSegments();
			group.putObjectValue(s, template);
		}
		groups.putObjectValue(g, group);
	}
}
