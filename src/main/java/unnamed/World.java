/*
 * Holds the static state of a simulated aquarium and drives it. loadNextScene loads the 3D scenes
 * one step per call and builds collision boxes and item arrays. It then prunes entities and calls
 * processTimeline, which replays missed five-minute steps of health, hunger, energy, breeding and
 * dirt. Each frame, processInput turns keys and touches into camera, tool and item moves and
 * advances fish, shoals, decor and sinking items in 100 ms steps. draw renders the scene through
 * the shared renderer and currentNode, then adds the 2D overlay, and save and load persist the
 * state in one fixed field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class World {

	/**
	 * The screens GameController enters when the placing screen is cancelled or confirmed. The
	 * pick screen sets both to STATE_PICK_ITEM before it opens placing.
	 */
	public static byte cancelState = -1;
	public static byte confirmState = -1;

	/**
	 * The item moved in the placing screen or sold from the pick screen. followingFish is true
	 * when it came from the pick list. In that case cancel restores savedFishX and savedFishZ, and
	 * confirm calls fillFromList instead of installSelectedItem.
	 */
	public static Fish selectedFish;
	public static boolean followingFish;
	public static float savedFishX;
	public static float savedFishZ;

	/**
	 * Chooses what confirming in the pick screen does: 1 opens the placing screen and 2 opens the
	 * sell screen. menuIndex indexes shopList there, and the arrow keys hold it within 0..size-1.
	 */
	public static byte gameMode = 1;
	public static int menuIndex = -1;

	public static SceneRenderer renderer = new SceneRenderer();
	/**
	 * renderer.setCamera reads cameraPos on each draw. clampCamera keeps its x and y inside
	 * clampBounds, z is recomputed from the zoom, and rotX and rotY carry the arrow-key tilt.
	 * particlePos is scratch for stepping one sinking item.
	 */
	public static Transform2 cameraPos = new Transform2();
	public static Transform2 particlePos = new Transform2();
	/**
	 * A point at the middle depth of the room, set while loading. The debug combo test places
	 * items in front of and behind its z.
	 */
	public static Transform2 origin = new Transform2();

	/**
	 * needsInit stays true until loadNextScene first initialises the renderer, and draw returns
	 * early while it is set. initialized becomes true only once every scene, image, bounds box and
	 * slot array exists. From then on loadNextScene returns true at once.
	 */
	public static boolean needsInit = true;
	public static boolean initialized;

	public static Random random = new Random();
	public static Random jitter = new Random();

	/**
	 * A scratch node that draw and its helpers point at one scene part and configure before each
	 * renderFrame.
	 */
	public static Mesh2 currentNode;

	public static Hashtable appearances = new Hashtable();
	/**
	 * Each scene stays null until loadNextScene loads it, and a null field is what makes a later
	 * call load it.
	 */
	public static ModelLoader menuScene = null;
	public static ModelLoader inventoryScene = null;
	public static ModelLoader creatureScene = null;
	public static ModelLoader aquariumScene = null;
	public static ModelLoader fishScene = null;

	/**
	 * The first tap of a possible double tap in the aquarium screen, or -1 when none is pending.
	 */
	public static int touchStartX = -1;
	public static int touchStartY = -1;
	public static long touchStartTime = -1L;

	/**
	 * tankVariant indexes roomSizes, obstacles, baseFood and the wall tables. Variant 0 draws one
	 * background and variant 1 draws it in three tiles. tankDecor is the texture index of the
	 * floor part.
	 */
	public static byte tankVariant;
	public static byte tankDecor;
	/**
	 * Fish and decor live in these maps and are walked by index over values. Loops that remove an
	 * entry do not advance the index, because the next entry is read at the same position.
	 */
	public static MultiTypeMap fishList = new MultiTypeMap((byte) 1, (byte) 5, ConfigTables.baseCapacity[1]);
	public static MultiTypeMap decorList = new MultiTypeMap((byte) 1, (byte) 5, 10);
	/**
	 * Both range over 0..100. processTimeline lowers them once per five-minute step, and each
	 * bubble removed by a cleaning sweep raises cleanliness by one.
	 */
	public static float tankHealth = 100.0F;
	public static float tankCleanliness = 100.0F;
	/**
	 * worldTime is the last five-minute boundary that processTimeline simulated, with -1 meaning
	 * not yet started. nextBirthTime is when breeding is next tried, and aquariumBirthTime is the
	 * tank's start, used by the three-day hint. firstStartTime is a wall-clock time set on the
	 * first save, or by a load that found it unset.
	 */
	public static long worldTime = -1L;
	public static long nextBirthTime = -1L;
	public static long aquariumBirthTime = -1L;
	public static long firstStartTime = -1L;
	public static byte exitPromoCount;
	/**
	 * Sinking items, one per slot across parallel arrays, with slotUsed marking the live ones.
	 * loadNextScene or load sizes the arrays, 110 entries when fresh. processTimeline feeds fish
	 * only from slots 0..99 holding 31 or 32 and heals only from slots 100..109 holding 63.
	 */
	public static byte[] slotSpecies;
	public static byte[] slotAge;
	public static float[] slotTurnDistance;
	public static float[] slotSpeed;
	public static boolean[] slotUsed;
	public static float[] slotX;
	public static float[] slotY;
	public static float[] slotZ;
	public static float[] slotPitch;
	public static float[] slotYaw;
	public static float[] slotRoll;
	/**
	 * The stock the feeding screen spends. Each dropped item takes one from the count that matches
	 * dropper.species: 31, 32 or 63.
	 */
	public static int foodCount = 50;
	public static int medicineCount = 50;
	public static int specialFoodCount = 0;
	/**
	 * The 0 key flips this. draw then eases camera z between cameraBaseZ and cameraBaseZ minus
	 * cameraZoomRange over one second.
	 */
	public static boolean cameraFlipped;

	/**
	 * The items listed by the pick screen. processTimeline also clears this list and refills it
	 * with ripe plants when a fish is starving.
	 */
	public static MultiTypeMap shopList = new MultiTypeMap((byte) 1, (byte) 5, 30);
	/**
	 * True with a chance of one in 100, rolled once when loading finishes.
	 */
	public static boolean luckyRoll;
	/**
	 * Percent that Game.computeBonus applies to its sum; 100 leaves it unchanged.
	 */
	public static int bonusRate = 100;

	/**
	 * boundsList gets the room box first, then one box per obstacle row, when loading finishes.
	 * speciesCounts is scratch that maps a species to a count. The shoal pick and the breeding
	 * pick each clear it before use.
	 */
	public static MultiTypeMap boundsList = new MultiTypeMap((byte) 1, (byte) 5, 40);
	public static MultiTypeMap speciesCounts = new MultiTypeMap((byte) 1, (byte) 1, 20);

	/**
	 * zoomToggleTime is when the 0 key last flipped the camera, or -1 before any flip.
	 * lastSinkTime paces the 100 ms sinking steps, and dropPressTime starts the 333 ms drop.
	 * lastSweepTime and lastSweep hold the previous frame of a cleaning sweep, with lastSweepTime
	 * -1 between sweeps.
	 */
	public static long zoomToggleTime = -1L;
	public static long lastSinkTime = 0L;
	public static long dropPressTime = -1L;
	public static long lastSweepTime = -1L;
	public static float lastSweep;
	/**
	 * One entry per dirt bubble, 100 in all. processTimeline regenerates them, and cleaning sweeps
	 * clear bubbleAlive.
	 */
	public static byte[] bubbleType;
	public static boolean[] bubbleAlive;
	public static float[] bubbleX;
	public static float[] bubbleY;
	public static float[] bubbleAngle;

	/**
	 * The start of the current 20 ms step for each held direction, shared by the aquarium,
	 * feeding, placing and cleaning screens. Each is -1 while its key is not held.
	 */
	public static long holdLeftStart = -1L;
	public static long holdRightStart = -1L;
	public static long holdDownStart = -1L;
	public static long holdUpStart = -1L;

	/**
	 * Per-direction timers that ramp scrollSpeedX and scrollSpeedY. Each is -1 while its key is
	 * up.
	 */
	public static long scrollLeftTime = -1L;
	public static long scrollRightTime = -1L;
	public static long scrollDownTime = -1L;
	public static long scrollUpTime = -1L;

	/**
	 * The feeding dropper and the cleaning tool are entities that input moves directly. The
	 * dropper's species decides which stock a drop spends.
	 */
	public static Fish dropper = new Fish((byte) 31);
	public static Fish cleaningTool = new Fish((byte) 60);

	/**
	 * The centre point a double tap writes before each fish gets its own target around it.
	 */
	public static float[] spookTarget = new float[] { 0.0F, 0.0F, 0.0F };
	/**
	 * The start of the current three-second cleaning sweep, or -1 when no sweep runs.
	 */
	public static long sweepStartTime = -1L;
	/**
	 * shoalActive is true while a shoal swims. shoalTimer holds the shoal's start, or the end of
	 * the last attempt during the one-second wait, or -1 when a pick is due. shoalMembers lists
	 * the shoal, leader first.
	 */
	public static boolean shoalActive;
	public static long shoalTimer = -1L;
	public static MultiTypeMap shoalMembers = new MultiTypeMap((byte) 1, (byte) 5, 10);

	/**
	 * The current pan speed from held arrows, in units per 20 ms step. Each ranges over
	 * -scrollStep..scrollStep and drops to 0 when its key is released.
	 */
	public static float scrollSpeedX = 0.0F;
	public static float scrollSpeedY = 0.0F;

	/**
	 * Sums health over the fishList values and divides by the count. With no fish this is 0/0,
	 * which gives NaN.
	 */
	public static float averageFishHealth() {
		float total = 0.0F;

		for(int index = 0; index < fishList.size; ++index) {
			total += ((Fish)((Object[])fishList.values)[index]).health;
		}

		return total / fishList.size;
	}

	/**
	 * Returns a speed from 0.025 to 0.05. Each 100 ms sinking step moves a tenth of it.
	 */
	private static float randomSinkSpeed() {
		return 0.025F + random.nextFloat() / 40.0F;
	}

	/**
	 * Returns a value from 0.2 up to 0.7.
	 */
	public static float randomParticleSpeed() {
		return 0.2F + random.nextFloat() / 2.0F;
	}

	/**
	 * Loads the named model file with the given part limit, then prepares every part for the
	 * renderer and computes its bounds. For misc, inventory and sea_creatures it also prepares
	 * fixed part ranges with endIndex set, giving each range a morphCount. endIndex goes back to
	 * -1 afterwards, so later getStart calls name a single part. These range passes run again on
	 * every iteration of the part loop.
	 */
	private static ModelLoader loadScene(String name, int limit) throws Exception {
		ModelLoader scene = ModelLoader.load(name, limit);

		for(byte part = 0; part < scene.parts.size; ++part) {
			scene.startIndex = part;
			renderer.prepare(scene);
			// Game state 13 stops loading part-way and returns null. The caller's scene field
			// stays null, so the next loadNextScene call loads this scene again from the start.
			if(Game.gameState == 13) {
				return null;
			}

			if(!name.equals("aquarium")) {
				name.equals("aquarium_2");
			}

			// Only part 0 of misc gets useOverlay, while the 3..4 range is prepared on every pass.
			if(name.equals("misc")) {
				if(scene.startIndex == 0) {
					scene.getStart().useOverlay = true;
				}

				scene.startIndex = 3;
				scene.endIndex = 4;
				scene.getStart().morphCount = 3;
				renderer.prepare(scene);
				scene.endIndex = -1;
			}

			if(name.equals("inventory")) {
				// A range is prepared only when both of its ends are below parts.size, so a scene
				// with fewer parts skips it.
				if(5 < scene.parts.size && 6 < scene.parts.size) {
					scene.startIndex = 5;
					scene.endIndex = 6;
					scene.getStart().morphCount = 3;
					renderer.prepare(scene);
					scene.endIndex = -1;
				}

				if(0 < scene.parts.size && 1 < scene.parts.size) {
					scene.startIndex = 0;
					scene.endIndex = 1;
					scene.getStart().morphCount = 3;
					renderer.prepare(scene);
					scene.endIndex = -1;
				}
			}

			if(name.equals("sea_creatures")) {
				if(0 < scene.parts.size && 1 < scene.parts.size) {
					scene.startIndex = 0;
					scene.endIndex = 1;
					scene.getStart().morphCount = 3;
					renderer.prepare(scene);
					scene.endIndex = -1;
				}

				if(3 < scene.parts.size && 4 < scene.parts.size) {
					scene.startIndex = 3;
					scene.endIndex = 4;
					scene.getStart().morphCount = 3;
					renderer.prepare(scene);
					scene.endIndex = -1;
				}

				if(7 < scene.parts.size && 8 < scene.parts.size) {
					scene.startIndex = 7;
					scene.endIndex = 8;
					scene.getStart().morphCount = 3;
					renderer.prepare(scene);
					scene.endIndex = -1;
				}

				if(6 < scene.parts.size && 9 < scene.parts.size) {
					scene.startIndex = 6;
					scene.endIndex = 9;
					scene.getStart().morphCount = 10;
					renderer.prepare(scene);
					scene.endIndex = -1;
				}

				if(9 < scene.parts.size && 10 < scene.parts.size) {
					scene.startIndex = 9;
					scene.endIndex = 10;
					scene.getStart().morphCount = 2;
					renderer.prepare(scene);
					scene.endIndex = -1;
				}

				if(6 < scene.parts.size && 11 < scene.parts.size) {
					scene.startIndex = 6;
					scene.endIndex = 11;
					scene.getStart().morphCount = 10;
					renderer.prepare(scene);
					scene.endIndex = -1;
				}
			}

			// The range passes above overwrite startIndex, so it is reset to the loop's part
			// before computeBounds.
			scene.startIndex = part;
			scene.getStart().computeBounds();
		}

		return scene;
	}

	/**
	 * Advances loading by one step per call and returns false until done. Scenes load in the order
	 * aquarium, fishes, inventory, misc, sea_creatures, each on its own call, except that aquarium
	 * and fishes share the first call. After the last scene, the same call caches images, builds
	 * bounds, allocates arrays, prunes, runs processTimeline and returns true. An exception is
	 * reported through ImageCache.fail and returns false, leaving the failed scene null.
	 */
	public static boolean loadNextScene(Graphics graphics) {
		if(initialized) {
			return true;
		}

		// This preamble runs on every call until loading ends. The tables reload, origin.z is set
		// to half the room depth, and each fish and each species-57 decor is rescaled. A
		// species-57 decor whose maxScale and baseScale agree within 1e-6 gets randomizeTraits
		// first.
		ConfigTables.reload();
		origin.z = -ConfigTables.roomSizes[tankVariant][2] / 2.0F;

		for(int index = 0; index < fishList.size; ++index) {
			byte key = fishList.getByteKeys()[index];
			Fish fish = (Fish)fishList.getValueObject(key);
			fish.updateScale();
		}

		for(int index = 0; index < decorList.size; ++index) {
			byte key = decorList.getByteKeys()[index];
			Fish decor = (Fish)decorList.getValueObject(key);
			if(decor.species == 57) {
				if(decor.maxScale - decor.baseScale < 1.0E-6F) {
					decor.randomizeTraits();
				}

				decor.updateScale();
			}
		}

		// scenes are loaded one per call; false means loading is still in progress
		try {
			if(needsInit) {
				needsInit = false;
				renderer.initialize();
			}

			if(aquariumScene == null) {
				// Config.disableAquarium forces variant 0, the single-background tank, before the
				// scene name is chosen.
				if(Config.disableAquarium) {
					tankVariant = 0;
				}

				aquariumScene = loadScene(tankVariant == 0 ? "aquarium" : "aquarium_2", -1);
			}

			if(fishScene == null) {
				fishScene = ModelLoader.load("fishes", fishPartLimit(Config.loadableFishes));
				// groups is a third of the loaded parts, rounded down, so 7 parts give 2 groups.
				int groups = (int)Math.floor(fishScene.parts.size / 3.0F);

				// each fish group gets three extra copies of its meshes
				for(int group = 0; (Config.loadableFishes == -1 || group < Config.loadableFishes) && group < groups; ++group) {
					fishScene.startIndex = (byte)(6 * group + 1);
					fishScene.parts.putToIndex(fishScene.parts.getFreeKey(), fishScene.getStart().copy(), 6 * group + 3);
					fishScene.startIndex = (byte)(6 * group + 2);
					fishScene.parts.putToIndex(fishScene.parts.getFreeKey(), fishScene.getStart().copy(), 6 * group + 4);
					fishScene.startIndex = (byte)(6 * group + 0);
					fishScene.parts.putToIndex(fishScene.parts.getFreeKey(), fishScene.getStart().copy(), 6 * group + 5);
				}

				// Every part, copies included, is prepared and then bounded.
				for(byte part = 0; part < fishScene.parts.size; ++part) {
					fishScene.startIndex = part;
					renderer.prepare(fishScene);
					if(Game.gameState == 13) {
						return false;
					}

					fishScene.getStart().computeBounds();
				}

				return false;
			}

			if(inventoryScene == null) {
				inventoryScene = loadScene("inventory", inventoryPartLimit(Config.loadableInventory));
				return false;
			}

			if(menuScene == null) {
				menuScene = loadScene("misc", -1);
				return false;
			}

			if(creatureScene == null) {
				creatureScene = loadScene("sea_creatures", creaturePartLimit(Config.loadableSeaCreatures));
				return false;
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			ImageCache.fail("Engine3D init failed: ^" + exception);
			return false;
		}

		// The loop depends on cacheImages advancing ImageCache.loadIndex until it passes the last
		// image name.
		ImageCache.loadIndex = 0;
		while(ImageCache.loadIndex < ConfigTables.imageNames.length) {
			ImageCache.cacheImages(ConfigTables.imageNames, false);
		}

		// The room box is the first entry of boundsList. Each obstacle scales the room's width,
		// height and depth by its obstacles row.
		Bounds3D room = new Bounds3D(0.0F, 0.0F, -ConfigTables.roomSizes[tankVariant][2], ConfigTables.roomSizes[tankVariant][0], ConfigTables.roomSizes[tankVariant][1], ConfigTables.roomSizes[tankVariant][2]);
		boundsList.putObjectValue(boundsList.getFreeKey(), room);

		// Each obstacle row holds six fractions in the same argument order as the room box, each
		// multiplied by the matching room size, with z negated like the room's. Example: room
		// width 4 with fractions 0.25 and 0.5 gives x 1 and width 2.
		for(int index = 0; index < ConfigTables.obstacles[tankVariant].length; ++index) {
			Bounds3D obstacle = new Bounds3D(ConfigTables.roomSizes[tankVariant][0] * ConfigTables.obstacles[tankVariant][index][0], ConfigTables.roomSizes[tankVariant][1] * ConfigTables.obstacles[tankVariant][index][1], -ConfigTables.roomSizes[tankVariant][2] * ConfigTables.obstacles[tankVariant][index][2], ConfigTables.roomSizes[tankVariant][0] * ConfigTables.obstacles[tankVariant][index][3], ConfigTables.roomSizes[tankVariant][1] * ConfigTables.obstacles[tankVariant][index][4], ConfigTables.roomSizes[tankVariant][2] * ConfigTables.obstacles[tankVariant][index][5]);
			obstacle.kind = 0;
			boundsList.putObjectValue(boundsList.getFreeKey(), obstacle);
		}

		// Arrays that load already created are kept. Only a fresh game gets 110 empty slots, each
		// marked species 31.
		if(slotSpecies == null) {
			slotSpecies = new byte[110];
			slotAge = new byte[110];
			slotTurnDistance = new float[110];
			slotSpeed = new float[110];
			slotUsed = new boolean[110];
			slotX = new float[110];
			slotY = new float[110];
			slotZ = new float[110];
			slotPitch = new float[110];
			slotYaw = new float[110];
			slotRoll = new float[110];

			for(int slot = 0; slot < 110; ++slot) {
				slotSpecies[slot] = 31;
				slotAge[slot] = 0;
				slotTurnDistance[slot] = 0.0F;
				slotSpeed[slot] = 0.0F;
				slotUsed[slot] = false;
				slotX[slot] = 0.0F;
				slotY[slot] = 0.0F;
				slotZ[slot] = 0.0F;
				slotPitch[slot] = 0.0F;
				slotYaw[slot] = 0.0F;
				slotRoll[slot] = 0.0F;
			}
		}

		// The 100 bubble entries are allocated here and filled by processTimeline at the end of
		// this call.
		if(bubbleType == null) {
			bubbleType = new byte[100];
			bubbleAlive = new boolean[100];
			bubbleX = new float[100];
			bubbleY = new float[100];
			bubbleAngle = new float[100];
		}

		// The >>> 1 clears the sign bit, so the remainder is 0..99. Only 13 sets luckyRoll, a
		// chance of one in 100.
		int roll = (random.nextInt() >>> 1) % 100;
		luckyRoll = roll == 13;
		// Verbose mode empties both lists and latches the add-all-fish debug action.
		if(Config.verbose) {
			fishList.clear();
			decorList.clear();
			KeyHandler.latchedActions[KeyHandler.addAllFishLineId] = true;
		}

		// initialized is set before processTimeline, so any repeat call returns true at once.
		// pruneEntities runs before the timeline, so the items it removes are never simulated.
		initialized = true;
		System.gc();
		pruneEntities();
		ActionHelper.clampSelectedIndex();
		processTimeline();
		return true;
	}

	/**
	 * Counts how many whole modelGroupSizes entries fit below level - 1 and returns 3 * span + 6.
	 * Example: modelGroupSizes {2, 3} and level 3 give a target of 2, which covers only the first span.
	 * span is then 1 and the result is 9. Levels past every span stop at modelGroupSizes.length, and -1
	 * is returned unchanged.
	 */
	private static int fishPartLimit(byte level) {
		if(level == -1) {
			return -1;
		}

		byte target = (byte)(level - 1);
		byte span = 0;

		for(byte covered = 0; span < ConfigTables.modelGroupSizes.length && target >= covered + ConfigTables.modelGroupSizes[span]; covered += ConfigTables.modelGroupSizes[span], span++) {
		}

		return (span + 1) * 3 + 3;
	}

	/**
	 * Adds the part count each level unlocks: 2 at level 1, one each at levels 2 to 4, 2 at level
	 * 5, and one each at levels 6 to 10. Level 5 gives 7, level 10 or more gives 12, level 0 gives
	 * 0, and -1 means no limit.
	 */
	private static int inventoryPartLimit(byte level) {
		if(level == -1) {
			return -1;
		} else {
			int count = 0;
			if(level > 0) {
				count += 2;
			}

			if(level > 1) {
				++count;
			}

			if(level > 2) {
				++count;
			}

			if(level > 3) {
				++count;
			}

			if(level > 4) {
				count += 2;
			}

			if(level > 5) {
				++count;
			}

			if(level > 6) {
				++count;
			}

			if(level > 7) {
				++count;
			}

			if(level > 8) {
				++count;
			}

			if(level > 9) {
				++count;
			}

			return count;
		}
	}

	/**
	 * Uses the same scheme: level 1 gives 2, level 2 gives 3, level 3 gives 5, level 4 gives 6,
	 * and level 5 or more gives 12. -1 means no limit.
	 */
	private static int creaturePartLimit(byte level) {
		if(level == -1) {
			return -1;
		} else {
			int count = 0;
			if(level > 0) {
				count += 2;
			}

			if(level > 1) {
				++count;
			}

			if(level > 2) {
				count += 2;
			}

			if(level > 3) {
				++count;
			}

			if(level > 4) {
				count += 6;
			}

			return count;
		}
	}

	public static void onStart() {
	}

	/**
	 * clampBounds holds min x, max x, min y and max y in that order, and only x and y are clamped.
	 */
	public static void clampCamera() {
		if(cameraPos.x < ConfigTables.clampBounds[0]) {
			cameraPos.x = ConfigTables.clampBounds[0];
		}

		if(cameraPos.x > ConfigTables.clampBounds[1]) {
			cameraPos.x = ConfigTables.clampBounds[1];
		}

		if(cameraPos.y < ConfigTables.clampBounds[2]) {
			cameraPos.y = ConfigTables.clampBounds[2];
		}

		if(cameraPos.y > ConfigTables.clampBounds[3]) {
			cameraPos.y = ConfigTables.clampBounds[3];
		}

	}

	/**
	 * Runs once per frame against Midlet.frameStartTime. It handles the zoom key, ramps the scroll
	 * speed, applies touch drags and dispatches the current screen's keys. It then advances fish,
	 * the shoal, decor and sinking items in fixed steps that catch up on elapsed time. Any
	 * exception is reported through ImageCache.fail and ends that frame's processing.
	 */
	public static void processInput() {
		try {
			// The one-second gap on the 0 key also paces render: zoomToggleTime marks the start of
			// the one-second zoom between the two camera depths.
			if((GameController.currentState == GameController.STATE_AQUARIUM || GameController.currentState == GameController.STATE_CLEANING || GameController.currentState == GameController.STATE_FISH_BROWSER || GameController.currentState == GameController.STATE_PICK_ITEM || GameController.currentState == GameController.STATE_PLACING || GameController.currentState == GameController.STATE_FEEDING) && KeyHandler.zeroPressed && (zoomToggleTime == -1L || Midlet.frameStartTime - zoomToggleTime > 1000L)) {
				KeyHandler.zeroPressed = false;
				zoomToggleTime = Midlet.frameStartTime;
				cameraFlipped = !cameraFlipped;
			}

			// Only one direction counts per frame, checked in the order left, right, down, up.
			boolean scrollLeft = false;
			boolean scrollRight = false;
			boolean scrollDown = false;
			boolean scrollUp = false;
			if(KeyHandler.leftPressed) {
				scrollLeft = true;
			} else if(KeyHandler.rightPressed) {
				scrollRight = true;
			} else if(KeyHandler.downPressed) {
				scrollDown = true;
			} else if(KeyHandler.upPressed) {
				scrollUp = true;
			}

			// held keys accelerate the scroll step every 20 ms
			if(scrollLeft) {
				if(scrollLeftTime == -1L) {
					scrollLeftTime = Midlet.frameStartTime;
				}

				// Example: scrollStep 0.1 adds 0.002 per 20 ms step and reaches -0.1 after 50
				// steps, one second. Releasing the key resets the speed to 0, so each new press
				// starts slow.
				while(Midlet.frameStartTime - scrollLeftTime > 20L) {
					scrollLeftTime += 20L;
					scrollSpeedX -= ConfigTables.scrollStep / 50.0F;
					if(scrollSpeedX < -ConfigTables.scrollStep) {
						scrollSpeedX = -ConfigTables.scrollStep;
					}
				}
			} else if(scrollLeftTime != -1L) {
				scrollLeftTime = -1L;
				scrollSpeedX = 0.0F;
			}

			// The scroll...Time timers are separate from the hold...Start timers used by each screen
			// below.
			if(scrollRight) {
				if(scrollRightTime == -1L) {
					scrollRightTime = Midlet.frameStartTime;
				}

				while(Midlet.frameStartTime - scrollRightTime > 20L) {
					scrollRightTime += 20L;
					scrollSpeedX += ConfigTables.scrollStep / 50.0F;
					if(scrollSpeedX > ConfigTables.scrollStep) {
						scrollSpeedX = ConfigTables.scrollStep;
					}
				}
			} else if(scrollRightTime != -1L) {
				scrollRightTime = -1L;
				scrollSpeedX = 0.0F;
			}

			if(scrollDown) {
				if(scrollDownTime == -1L) {
					scrollDownTime = Midlet.frameStartTime;
				}

				while(Midlet.frameStartTime - scrollDownTime > 20L) {
					scrollDownTime += 20L;
					scrollSpeedY -= ConfigTables.scrollStep / 50.0F;
					if(scrollSpeedY < -ConfigTables.scrollStep) {
						scrollSpeedY = -ConfigTables.scrollStep;
					}
				}
			} else if(scrollDownTime != -1L) {
				scrollDownTime = -1L;
				scrollSpeedY = 0.0F;
			}

			if(scrollUp) {
				if(scrollUpTime == -1L) {
					scrollUpTime = Midlet.frameStartTime;
				}

				while(Midlet.frameStartTime - scrollUpTime > 20L) {
					scrollUpTime += 20L;
					scrollSpeedY += ConfigTables.scrollStep / 50.0F;
					if(scrollSpeedY > ConfigTables.scrollStep) {
						scrollSpeedY = ConfigTables.scrollStep;
					}
				}
			} else if(scrollUpTime != -1L) {
				scrollUpTime = -1L;
				scrollSpeedY = 0.0F;
			}

			// For touch, actionType 1 records the press position and 0 or 2 forget it. Type 3
			// drags by the change since the last saved position, so the first drag frame after a
			// reset moves by 0.
			if(Config.touchEnabled) {
				if(KeyHandler.actionType == 1) {
					KeyHandler.saveActionPosition();
				}

				if(KeyHandler.actionType == 2 || KeyHandler.actionType == 0) {
					KeyHandler.prevActionX = -1;
					KeyHandler.prevActionY = -1;
				}

				if(KeyHandler.actionType == 3) {
					if(GameController.currentState == GameController.STATE_AQUARIUM) {
						int deltaX = KeyHandler.prevActionX == -1 ? 0 : KeyHandler.actionX - KeyHandler.prevActionX;
						int deltaY = KeyHandler.prevActionY == -1 ? 0 : KeyHandler.actionY - KeyHandler.prevActionY;
						KeyHandler.saveActionPosition();
						// A 50-pixel horizontal drag moves one unit. Vertical drags need 100
						// pixels per unit, and dragging down lowers y.
						cameraPos.x += deltaX / 50.0F;
						cameraPos.y -= deltaY / 100.0F;
						clampCamera();
					}

					if(GameController.currentState == GameController.STATE_FEEDING) {
						int deltaX = KeyHandler.prevActionX == -1 ? 0 : KeyHandler.actionX - KeyHandler.prevActionX;
						int deltaY = KeyHandler.prevActionY == -1 ? 0 : KeyHandler.actionY - KeyHandler.prevActionY;
						KeyHandler.saveActionPosition();
						dropper.x += deltaX / 50.0F;
						cameraPos.y -= deltaY / 100.0F;
						clampCamera();
						if(dropper.x < ConfigTables.clampBounds[0]) {
							dropper.x = ConfigTables.clampBounds[0];
						}

						if(dropper.x > ConfigTables.clampBounds[1]) {
							dropper.x = ConfigTables.clampBounds[1];
						}
					}

					if(GameController.currentState == GameController.STATE_CLEANING) {
						int deltaX = KeyHandler.prevActionX == -1 ? 0 : KeyHandler.actionX - KeyHandler.prevActionX;
						int deltaY = KeyHandler.prevActionY == -1 ? 0 : KeyHandler.actionY - KeyHandler.prevActionY;
						KeyHandler.saveActionPosition();
						cleaningTool.x += deltaX / 50.0F;
						cameraPos.y -= deltaY / 100.0F;
						clampCamera();
						if(cleaningTool.x < ConfigTables.clampBounds[0]) {
							cleaningTool.x = ConfigTables.clampBounds[0];
						}

						if(cleaningTool.x > ConfigTables.clampBounds[1]) {
							cleaningTool.x = ConfigTables.clampBounds[1];
						}
					}

					// In the placing screen a drag moves the item in x and z, and the move is
					// undone if tryMove rejects the new spot.
					if(GameController.currentState == GameController.STATE_PLACING) {
						ActionHelper.prepareDrag();
						int deltaX = KeyHandler.prevActionX == -1 ? 0 : KeyHandler.actionX - KeyHandler.prevActionX;
						int deltaY = KeyHandler.prevActionY == -1 ? 0 : KeyHandler.actionY - KeyHandler.prevActionY;
						KeyHandler.saveActionPosition();
						float oldX = selectedFish.x;
						float oldZ = selectedFish.z;
						selectedFish.x += deltaX / 50.0F;
						selectedFish.z += deltaY / 100.0F;
						if(!ActionHelper.tryMove(selectedFish)) {
							selectedFish.x = oldX;
							selectedFish.z = oldZ;
						}
					}
				}
			}

			if(GameController.currentState == GameController.STATE_AQUARIUM) {
				boolean left = false;
				boolean right = false;
				boolean down = false;
				boolean up = false;
				if(KeyHandler.leftPressed) {
					left = true;
				} else if(KeyHandler.rightPressed) {
					right = true;
				} else if(KeyHandler.downPressed) {
					down = true;
				} else if(KeyHandler.upPressed) {
					up = true;
				} else if(KeyHandler.okPressed || KeyHandler.starPressed || KeyHandler.softkey1Pressed) {
					// OK, star or soft key 1 first shows a queued event popup. Only when none is
					// queued does it open the tank menu.
					KeyHandler.resetKeys();
					if(EventPopup.eventQueue.size > 0) {
						EventPopup.fire(EventPopup.dequeue());
					} else {
						GameController.setState(GameController.STATE_TANK_MENU);
						MenuAction3D.useAltScreen = false;
					}
				} else if(KeyHandler.clearPressed || KeyHandler.softkey2Pressed) {
					KeyHandler.resetKeys();
					Game.setState((byte)8, Game.mainMenu);
				}

				if(left) {
					if(holdLeftStart == -1L) {
						holdLeftStart = Midlet.frameStartTime;
					}

					// Holding left first tilts yaw by 0.5 per 20 ms step up to 5, which takes ten
					// steps (200 ms). Only once fully tilted does each further step pan by
					// scrollSpeedX. That value is zero or negative while left is active, so only
					// the lower bound is checked.
					while(Midlet.frameStartTime - holdLeftStart > 20L) {
						holdLeftStart += 20L;
						cameraPos.rotY += 0.5F;
						if(cameraPos.rotY > 5.0F) {
							cameraPos.rotY = 5.0F;
							cameraPos.x += scrollSpeedX;
							if(cameraPos.x < ConfigTables.clampBounds[0]) {
								cameraPos.x = ConfigTables.clampBounds[0];
							}
						}
					}
				} else if(holdLeftStart != -1L) {
					holdLeftStart = -1L;
				}

				// This mirrors left: rotY falls by 0.5 per step to -5, then each step adds
				// scrollSpeedX. That value is zero or positive here, so only clampBounds[1] is
				// checked.
				if(right) {
					if(holdRightStart == -1L) {
						holdRightStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdRightStart > 20L) {
						holdRightStart += 20L;
						cameraPos.rotY -= 0.5F;
						if(cameraPos.rotY < -5.0F) {
							cameraPos.rotY = -5.0F;
							cameraPos.x += scrollSpeedX;
							if(cameraPos.x > ConfigTables.clampBounds[1]) {
								cameraPos.x = ConfigTables.clampBounds[1];
							}
						}
					}
				} else if(holdRightStart != -1L) {
					holdRightStart = -1L;
				}

				// Down and up tilt rotX the same way, then pan y by scrollSpeedY, clamped to
				// clampBounds[2] and clampBounds[3].
				if(down) {
					if(holdDownStart == -1L) {
						holdDownStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdDownStart > 20L) {
						holdDownStart += 20L;
						cameraPos.rotX -= 0.5F;
						if(cameraPos.rotX < -5.0F) {
							cameraPos.rotX = -5.0F;
							cameraPos.y += scrollSpeedY;
							if(cameraPos.y < ConfigTables.clampBounds[2]) {
								cameraPos.y = ConfigTables.clampBounds[2];
							}
						}
					}
				} else if(holdDownStart != -1L) {
					holdDownStart = -1L;
				}

				if(up) {
					if(holdUpStart == -1L) {
						holdUpStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdUpStart > 20L) {
						holdUpStart += 20L;
						cameraPos.rotX += 0.5F;
						if(cameraPos.rotX > 5.0F) {
							cameraPos.rotX = 5.0F;
							cameraPos.y += scrollSpeedY;
							if(cameraPos.y > ConfigTables.clampBounds[3]) {
								cameraPos.y = ConfigTables.clampBounds[3];
							}
						}
					}
				} else if(holdUpStart != -1L) {
					holdUpStart = -1L;
				}

				// With no arrow held, the tilt eases back by 0.5 per frame, not per 20 ms, and
				// snaps to 0 once within 0.5.
				if(!left && !right && !down && !up) {
					if(Math.abs(cameraPos.rotY) > 0.5F) {
						cameraPos.rotY += 0.5F * (cameraPos.rotY > 0.0F ? -1 : 1);
					} else {
						cameraPos.rotY = 0.0F;
					}

					if(Math.abs(cameraPos.rotX) > 0.5F) {
						cameraPos.rotX += 0.5F * (cameraPos.rotX > 0.0F ? -1 : 1);
					} else {
						cameraPos.rotX = 0.0F;
					}
				}
			} else if(GameController.currentState == GameController.STATE_FEEDING) {
				// In feeding, arrows move the dropper in x and the camera in y, and the camera's x
				// then follows the dropper.
				boolean left = false;
				boolean right = false;
				boolean down = false;
				boolean up = false;
				boolean drop = false;
				if(KeyHandler.leftPressed) {
					left = true;
				} else if(KeyHandler.rightPressed) {
					right = true;
				} else if(KeyHandler.downPressed) {
					down = true;
				} else if(KeyHandler.upPressed) {
					up = true;
				} else if((KeyHandler.starPressed || KeyHandler.softkey1Pressed) && KeyHandler.anyKeyPressed) {
					drop = true;
				} else if(KeyHandler.softkey2Pressed) {
					KeyHandler.resetKeys();
					GameController.setState(GameController.STATE_MENU_PAGE);
				}

				if(left) {
					if(holdLeftStart == -1L) {
						holdLeftStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdLeftStart > 20L) {
						holdLeftStart += 20L;
						dropper.x += scrollSpeedX;
						if(dropper.x < ConfigTables.clampBounds[0]) {
							dropper.x = ConfigTables.clampBounds[0];
						}
					}
				} else if(holdLeftStart != -1L) {
					holdLeftStart = -1L;
				}

				if(right) {
					if(holdRightStart == -1L) {
						holdRightStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdRightStart > 20L) {
						holdRightStart += 20L;
						dropper.x += scrollSpeedX;
						if(dropper.x > ConfigTables.clampBounds[1]) {
							dropper.x = ConfigTables.clampBounds[1];
						}
					}
				} else if(holdRightStart != -1L) {
					holdRightStart = -1L;
				}

				if(down) {
					if(holdDownStart == -1L) {
						holdDownStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdDownStart > 20L) {
						holdDownStart += 20L;
						cameraPos.y += scrollSpeedY;
						if(cameraPos.y < ConfigTables.clampBounds[2]) {
							cameraPos.y = ConfigTables.clampBounds[2];
						}
					}
				} else if(holdDownStart != -1L) {
					holdDownStart = -1L;
				}

				if(up) {
					if(holdUpStart == -1L) {
						holdUpStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdUpStart > 20L) {
						holdUpStart += 20L;
						cameraPos.y += scrollSpeedY;
						if(cameraPos.y > ConfigTables.clampBounds[3]) {
							cameraPos.y = ConfigTables.clampBounds[3];
						}
					}
				} else if(holdUpStart != -1L) {
					holdUpStart = -1L;
				}

				cameraPos.x = dropper.x;
				// A press arms dropPressTime, and the drop fires 333 ms later while draw bobs the
				// dropper over the same span. Presses inside that window do nothing.
				if(drop && dropPressTime == -1L) {
					dropPressTime = Midlet.frameStartTime;
				}

				if(dropPressTime != -1L && Midlet.frameStartTime - dropPressTime > 333L) {
					dropPressTime = -1L;
					boolean outOfStock = false;
					boolean noSpace = false;
					boolean dropped = false;
					int slot;
					// The outer test checks that some slot is free. Each of up to five attempts
					// looks for a slot again. Running out of stock skips an attempt without
					// marking the slot, and a missing slot ends the loop because slot becomes -1.
					if((slot = ActionHelper.findFreeSlot(slotUsed, dropper.species != 63)) != -1) {
						// drops up to five items at once
						for(int attempt = 0; attempt < 5 && slot != -1; ++attempt) {
							if((slot = ActionHelper.findFreeSlot(slotUsed, dropper.species != 63)) == -1) {
								noSpace = true;
							} else {
								if(dropper.species == 31) {
									if(foodCount <= 0) {
										outOfStock = true;
										continue;
									}

									dropped = true;
									--foodCount;
								} else if(dropper.species == 32) {
									if(medicineCount <= 0) {
										outOfStock = true;
										continue;
									}

									dropped = true;
									--medicineCount;
								} else if(dropper.species == 63) {
									if(specialFoodCount <= 0) {
										outOfStock = true;
										continue;
									}

									dropped = true;
									--specialFoodCount;
								}

								slotUsed[slot] = true;
								slotSpecies[slot] = dropper.species;
								slotAge[slot] = 3;
								// Items land within ±0.1 of the dropper in x and z, at a pitch of
								// -90 ± 7.5 with random yaw and roll. They travel 1-2 units before
								// turning. slotSpeed is the speed: each 100 ms step moves
								// slotSpeed/10, which is 0.0025 to 0.005 units.
								slotX[slot] = dropper.x + (random.nextFloat() - 0.5F) * 0.1F * 2.0F;
								slotY[slot] = dropper.y;
								slotZ[slot] = dropper.z + (random.nextFloat() - 0.5F) * 0.1F * 2.0F;
								slotPitch[slot] = -90.0F + 15.0F * (random.nextFloat() - 0.5F);
								slotYaw[slot] = 360.0F * (random.nextFloat() - 0.5F);
								slotRoll[slot] = 360.0F * (random.nextFloat() - 0.5F);
								slotTurnDistance[slot] = 1.0F + random.nextFloat();
								slotSpeed[slot] = randomSinkSpeed();
							}
						}
					} else {
						noSpace = true;
						if(dropper.species == 31) {
							if(foodCount == 0) {
								outOfStock = true;
							}
						} else if(dropper.species == 32) {
							if(medicineCount == 0) {
								outOfStock = true;
							}
						} else if(dropper.species == 63 && specialFoodCount == 0) {
							outOfStock = true;
						}
					}

					// If nothing dropped because stock ran out, the menu page opens. If nothing
					// dropped for lack of space, the end popup is queued and the aquarium screen
					// opens. Any successful drop keeps the feeding screen.
					if(!dropped && outOfStock) {
						KeyHandler.resetKeys();
						GameController.setState(GameController.STATE_MENU_PAGE);
					} else if(!dropped && noSpace) {
						KeyHandler.resetKeys();
						EventPopup.enqueue(new EventPopup(EventPopup.EVENT_END));
						GameController.setState(GameController.STATE_AQUARIUM);
					}
				}
			} else if(GameController.currentState == GameController.STATE_PLACING) {
				// In placing, arrows move the selected item, and tryMove undoes rejected steps.
				// Confirm and cancel leave to confirmState and cancelState.
				boolean left = false;
				boolean right = false;
				boolean down = false;
				boolean up = false;
				boolean confirm = false;
				boolean cancel = false;
				if(KeyHandler.leftPressed) {
					left = true;
				} else if(KeyHandler.rightPressed) {
					right = true;
				} else if(KeyHandler.downPressed) {
					down = true;
				} else if(KeyHandler.upPressed) {
					up = true;
				} else if((KeyHandler.starPressed || KeyHandler.softkey1Pressed) && KeyHandler.anyKeyPressed) {
					confirm = true;
				} else if(KeyHandler.softkey2Pressed) {
					cancel = true;
				}

				if(left || right || down || up) {
					ActionHelper.prepareDrag();
				}

				if(left) {
					if(holdLeftStart == -1L) {
						holdLeftStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdLeftStart > 20L) {
						holdLeftStart += 20L;
						float oldX = selectedFish.x;
						// scrollSpeedX already carries the sign, so left and right both add it. x
						// gets no clamp here beyond what tryMove rejects.
						selectedFish.x += scrollSpeedX;
						if(!ActionHelper.tryMove(selectedFish)) {
							selectedFish.x = oldX;
						}
					}
				} else if(holdLeftStart != -1L) {
					holdLeftStart = -1L;
				}

				if(right) {
					if(holdRightStart == -1L) {
						holdRightStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdRightStart > 20L) {
						holdRightStart += 20L;
						float oldX = selectedFish.x;
						selectedFish.x += scrollSpeedX;
						if(!ActionHelper.tryMove(selectedFish)) {
							selectedFish.x = oldX;
						}
					}
				} else if(holdRightStart != -1L) {
					holdRightStart = -1L;
				}

				if(down) {
					if(holdDownStart == -1L) {
						holdDownStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdDownStart > 20L) {
						holdDownStart += 20L;
						float oldZ = selectedFish.z;
						// z moves against scrollSpeedY. Down raises z, capped at tankDepth
						// minus the room depth; up lowers it, capped at -depth * wallScale[0].
						selectedFish.z -= scrollSpeedY;
						if(selectedFish.z > ConfigTables.tankDepth - ConfigTables.roomSizes[tankVariant][2]) {
							selectedFish.z = ConfigTables.tankDepth - ConfigTables.roomSizes[tankVariant][2];
						}

						if(!ActionHelper.tryMove(selectedFish)) {
							selectedFish.z = oldZ;
						}
					}
				} else if(holdDownStart != -1L) {
					holdDownStart = -1L;
				}

				if(up) {
					if(holdUpStart == -1L) {
						holdUpStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdUpStart > 20L) {
						holdUpStart += 20L;
						float oldZ = selectedFish.z;
						selectedFish.z -= scrollSpeedY;
						if(selectedFish.z < -ConfigTables.roomSizes[tankVariant][2] * ConfigTables.wallScale[0]) {
							selectedFish.z = -ConfigTables.roomSizes[tankVariant][2] * ConfigTables.wallScale[0];
						}

						if(!ActionHelper.tryMove(selectedFish)) {
							selectedFish.z = oldZ;
						}
					}
				} else if(holdUpStart != -1L) {
					holdUpStart = -1L;
				}

				// The camera centres on the middle of the item's first two bounds entries, scaled
				// by the frame's scale.
				Mesh2 frame = selectedFish.animation.getStart();
				float[] bounds = frame.getBounds();
				cameraPos.x = selectedFish.x + frame.scale * ((bounds[1] + bounds[0]) / 2.0F);
				clampCamera();
				if(confirm) {
					KeyHandler.resetKeys();
					if(followingFish) {
						ActionHelper.fillFromList(shopList);
					} else {
						ActionHelper.installSelectedItem();
					}

					GameController.setState(confirmState);
				}

				if(cancel) {
					KeyHandler.resetKeys();
					if(followingFish) {
						selectedFish.x = savedFishX;
						selectedFish.z = savedFishZ;
					}

					GameController.setState(cancelState);
				}
			} else if(GameController.currentState == GameController.STATE_PICK_ITEM) {
				// Left and right move menuIndex by one and stop at the ends. With an empty
				// shopList, right sets it to -1.
				if(KeyHandler.leftPressed) {
					KeyHandler.resetKeys();
					--menuIndex;
					if(menuIndex < 0) {
						menuIndex = 0;
					}
				} else if(KeyHandler.rightPressed) {
					KeyHandler.resetKeys();
					++menuIndex;
					if(menuIndex >= shopList.size) {
						menuIndex = shopList.size - 1;
					}
				} else if((KeyHandler.starPressed || KeyHandler.softkey1Pressed) && KeyHandler.anyKeyPressed) {
					KeyHandler.resetKeys();
					if(menuIndex >= 0 && menuIndex < shopList.size) {
						if(gameMode == 1) {
							selectedFish = (Fish)((Object[])shopList.values)[menuIndex];
							followingFish = true;
							savedFishX = selectedFish.x;
							savedFishZ = selectedFish.z;
							cancelState = GameController.STATE_PICK_ITEM;
							confirmState = GameController.STATE_PICK_ITEM;
							GameController.setState(GameController.STATE_PLACING);
						} else if(gameMode == 2) {
							selectedFish = (Fish)((Object[])shopList.values)[menuIndex];
							GameController.pendingState = GameController.STATE_PICK_ITEM;
							GameController.setState(GameController.STATE_SELL);
						}
					}
				} else if(KeyHandler.softkey2Pressed) {
					KeyHandler.resetKeys();
					GameController.setState(GameController.STATE_MENU_PAGE);
				}

				// Items below y 1 get a low view at lowY, tilted down by 5. Higher items are
				// viewed level at their own height.
				if(menuIndex >= 0 && menuIndex < shopList.size) {
					Fish item = (Fish)((Object[])shopList.values)[menuIndex];
					if(item.y < 1.0F) {
						cameraPos.y = ConfigTables.lowY;
						cameraPos.rotX = -5.0F;
						cameraPos.x = item.x;
					} else {
						cameraPos.rotX = 0.0F;
						cameraPos.x = item.x;
						cameraPos.y = item.y;
					}

					clampCamera();
				}
			} else if(GameController.currentState == GameController.STATE_FISH_BROWSER) {
				// Scrolling happens at most once per 333 ms, measured from
				// ActionHelper.lastScrollTime.
				if(Midlet.frameStartTime - ActionHelper.lastScrollTime > 333L) {
					if(KeyHandler.leftPressed) {
						ActionHelper.scrollBy(false);
					} else if(KeyHandler.rightPressed) {
						ActionHelper.scrollBy(true);
					}
				}

				if((KeyHandler.starPressed || KeyHandler.softkey1Pressed) && KeyHandler.anyKeyPressed) {
					KeyHandler.resetKeys();
					if(fishList.size > 0) {
						GameController.setState(GameController.STATE_FISH_CARD);
					}
				} else if(KeyHandler.softkey2Pressed) {
					KeyHandler.resetKeys();
					GameController.setState(GameController.STATE_TANK_MENU);
					MenuAction3D.useAltScreen = false;
				}
			} else if(GameController.currentState == GameController.STATE_CLEANING) {
				// In cleaning, arrows move the tool in x and the camera in y, as in feeding, and
				// star or soft key 1 requests a sweep.
				boolean left = false;
				boolean right = false;
				boolean down = false;
				boolean up = false;
				boolean clean = false;
				if(KeyHandler.leftPressed) {
					left = true;
				} else if(KeyHandler.rightPressed) {
					right = true;
				} else if(KeyHandler.downPressed) {
					down = true;
				} else if(KeyHandler.upPressed) {
					up = true;
				} else if((KeyHandler.starPressed || KeyHandler.softkey1Pressed) && KeyHandler.anyKeyPressed) {
					clean = true;
				} else if(KeyHandler.softkey2Pressed) {
					KeyHandler.resetKeys();
					GameController.setState(GameController.STATE_MENU_PAGE);
				}

				if(left) {
					if(holdLeftStart == -1L) {
						holdLeftStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdLeftStart > 20L) {
						holdLeftStart += 20L;
						cleaningTool.x += scrollSpeedX;
						if(cleaningTool.x < ConfigTables.clampBounds[0]) {
							cleaningTool.x = ConfigTables.clampBounds[0];
						}
					}
				} else if(holdLeftStart != -1L) {
					holdLeftStart = -1L;
				}

				if(right) {
					if(holdRightStart == -1L) {
						holdRightStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdRightStart > 20L) {
						holdRightStart += 20L;
						cleaningTool.x += scrollSpeedX;
						if(cleaningTool.x > ConfigTables.clampBounds[1]) {
							cleaningTool.x = ConfigTables.clampBounds[1];
						}
					}
				} else if(holdRightStart != -1L) {
					holdRightStart = -1L;
				}

				if(down) {
					if(holdDownStart == -1L) {
						holdDownStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdDownStart > 20L) {
						holdDownStart += 20L;
						cameraPos.y += scrollSpeedY;
						if(cameraPos.y < ConfigTables.clampBounds[2]) {
							cameraPos.y = ConfigTables.clampBounds[2];
						}
					}
				} else if(holdDownStart != -1L) {
					holdDownStart = -1L;
				}

				if(up) {
					if(holdUpStart == -1L) {
						holdUpStart = Midlet.frameStartTime;
					}

					while(Midlet.frameStartTime - holdUpStart > 20L) {
						holdUpStart += 20L;
						cameraPos.y += scrollSpeedY;
						if(cameraPos.y > ConfigTables.clampBounds[3]) {
							cameraPos.y = ConfigTables.clampBounds[3];
						}
					}
				} else if(holdUpStart != -1L) {
					holdUpStart = -1L;
				}

				cameraPos.x = cleaningTool.x;
				// A press while a sweep is under 3 s old has no effect. A press after 3 s only
				// clears sweepStartTime, and the next press starts a new sweep.
				if(clean) {
					if(sweepStartTime == -1L) {
						sweepStartTime = Midlet.frameStartTime;
					} else if(Midlet.frameStartTime - sweepStartTime > 3000L) {
						sweepStartTime = -1L;
					}
				}

				// the cleaning tool sweeps down and back within 3 seconds, removing the bubbles it passes
				if(sweepStartTime != -1L && Midlet.frameStartTime - sweepStartTime < 3000L) {
					menuScene.startIndex = 8;
					menuScene.endIndex = -1;
					float[] bounds = menuScene.getStart().getBounds();
					Mesh2 frame = cleaningTool.animation.getStart();
					// reach is the tool's height less menu part 8's bounds entry 5 scaled by the
					// tool frame's scaleY. sweep = sin(pi * t / 3000) * reach rises from 0 to
					// reach at 1500 ms and falls back to 0 at 3000 ms. Example: reach 2 at 750 ms
					// gives about 1.41.
					float reach = cleaningTool.y - bounds[5] * frame.scaleY;
					float phase = (float)(3.141592653589793 * (Midlet.frameStartTime - sweepStartTime) / 3000.0);
					float sweep = (float)(Math.sin(phase) * reach);
					// The first frame of a sweep tests only the tool's current band. Later frames
					// test the band between the previous and the current sweep, so fast movement
					// does not skip bubbles. The frame that passes the 1500 ms turn clears every
					// bubble under y minus the smaller of the two sweeps.
					if(lastSweepTime != -1L) {
						if(Midlet.frameStartTime - sweepStartTime > 1500L && lastSweepTime - sweepStartTime < 1500L) {
							for(int bubble = 0; bubble < 100; ++bubble) {
								if(bubbleAlive[bubble] && bubbleX[bubble] > cleaningTool.x + bounds[0] * frame.scale && bubbleX[bubble] < cleaningTool.x + bounds[1] * frame.scale && bubbleY[bubble] < cleaningTool.y - Math.min(sweep, lastSweep)) {
									bubbleAlive[bubble] = false;
									// Each cleared bubble adds one cleanliness point, capped at
									// 100.
									tankCleanliness = tankCleanliness < 99.0F ? tankCleanliness + 1.0F : 100.0F;
								}
							}
						} else {
							float low = Math.min(sweep, lastSweep);
							float high = Math.max(sweep, lastSweep);

							for(int bubble = 0; bubble < 100; ++bubble) {
								if(bubbleAlive[bubble] && bubbleX[bubble] > cleaningTool.x + bounds[0] * frame.scale && bubbleX[bubble] < cleaningTool.x + bounds[1] * frame.scale && bubbleY[bubble] > cleaningTool.y - high - bounds[5] * frame.scaleY && bubbleY[bubble] < cleaningTool.y - low - bounds[4] * frame.scaleY) {
									bubbleAlive[bubble] = false;
									tankCleanliness = tankCleanliness < 99.0F ? tankCleanliness + 1.0F : 100.0F;
								}
							}
						}
					} else {
						for(int bubble = 0; bubble < 100; ++bubble) {
							if(bubbleAlive[bubble] && bubbleX[bubble] > cleaningTool.x + bounds[0] * frame.scale && bubbleX[bubble] < cleaningTool.x + bounds[1] * frame.scale && bubbleY[bubble] > cleaningTool.y - sweep - bounds[5] * frame.scaleY && bubbleY[bubble] < cleaningTool.y - sweep - bounds[4] * frame.scaleY) {
								bubbleAlive[bubble] = false;
								tankCleanliness = tankCleanliness < 99.0F ? tankCleanliness + 1.0F : 100.0F;
							}
						}
					}

					lastSweepTime = Midlet.frameStartTime;
					lastSweep = sweep;
				} else {
					lastSweepTime = -1L;
				}
			}

			int fishIndex = 0;
			while(fishIndex < fishList.size) {
				Fish fish = (Fish)((Object[])fishList.values)[fishIndex];
				// A mature fish with matureTime set leaves the list 30 s later; render raises it
				// to the full room height over the same 30 s. The index is not advanced after a
				// removal, because the loop expects the next fish to take this position.
				if(fish.isMature() && fish.matureTime != -1L && Midlet.frameStartTime - fish.matureTime > 30000L) {
					fishList.removeKey(fishList.getByteKeys()[fishIndex]);
					continue;
				}

				// A fish more than a second behind jumps to now and replays no steps this frame.
				// Otherwise at most nine 100 ms steps run, so a long pause is skipped rather than
				// replayed.
				if(Midlet.frameStartTime - fish.placedTime > 1000L) {
					fish.placedTime = Midlet.frameStartTime;
				}

				while(Midlet.frameStartTime - fish.placedTime > 100L) {
					fish.placedTime += 100L;
					if(!fish.placed) {
						fish.place();
					}

					// Mature or resting fish stop stepping for this frame once they have been
					// placed.
					if(fish.isMature() || fish.resting) {
						break;
					}

					if(fish.targetCode != 65536) {
						// The margin is 30, so a fish starts looking for food below 70 biomass,
						// with chance 1 - biomass / 100 per step. At biomass 40 that is 60% per
						// step. lastEatTime -1 means the fish is free to eat, and a positive value
						// is cleared 1.5 s later. targetCode 65536 skips both this and the lure
						// check.
						float margin = Math.max(20.0F, 30.0F);
						if(fish.lastEatTime == -1L) {
							if(fish.biomass + margin < 100.0F) {
								if(!EventPopup.tipShown) {
									EventPopup.tipShown = true;
									EventPopup.enqueue(new EventPopup(EventPopup.EVENT_ITEM));
								}

								if(random.nextFloat() > fish.biomass / 100.0F) {
									fish.scanTargets();
								}
							}
						} else if(fish.lastEatTime > 0L && Midlet.frameStartTime - fish.lastEatTime > 1500L) {
							fish.lastEatTime = -1L;
						}
					}

					if(fish.targetCode != 65536) {
						// Fish under 99 health look for a lure. lastEscapeTime follows the same -1
						// and 1.5 s rule as lastEatTime.
						if(fish.lastEscapeTime == -1L) {
							if(fish.health < 99.0F) {
								fish.scanForLure();
							}
						} else if(fish.lastEscapeTime > 0L && Midlet.frameStartTime - fish.lastEscapeTime > 1500L) {
							fish.lastEscapeTime = -1L;
						}
					}

					// A fish with no target (-1) wanders and avoids others, while any other target
					// is pursued. An exception there is printed, so the remaining fish still
					// update.
					if(fish.placed) {
						if(fish.targetCode == -1) {
							fish.move();
							fish.avoidOthers();
						} else {
							try {
								fish.pursueTarget();
							} catch (Exception exception) {
								exception.printStackTrace();
							}
						}
					}
				}

				++fishIndex;
			}

			// a shoal of one species swims together for 15 seconds, then a new one is picked
			if(shoalActive) {
				if(shoalTimer == -1L) {
					shoalTimer = Midlet.frameStartTime;
				} else if(Midlet.frameStartTime - shoalTimer > 15000L) {
					shoalTimer = Midlet.frameStartTime;
					shoalActive = false;

					// Ending a shoal resets each member's target and speed, and the timer becomes
					// the start of the one-second wait.
					for(int index = 0; index < shoalMembers.size; ++index) {
						Fish member = (Fish)((Object[])shoalMembers.values)[index];
						member.resetTarget();
						member.randomizeSpeed();
					}
				}
			} else if(shoalTimer == -1L) {
				speciesCounts.clear();

				for(int index = 0; index < fishList.size; ++index) {
					Fish fish = (Fish)((Object[])fishList.values)[index];
					if(!fish.placed) {
						fish.place();
					}

					// Only species whose speciesSlotCounts value exceeds 1 are counted, and the
					// loop below drops counts of 2 or less. So a shoal needs at least three fish
					// of one species.
					if(ConfigTables.speciesSlotCounts.getValueByte(fish.species) > 1) {
						if(speciesCounts.containsKey(fish.species)) {
							int keyIndex = speciesCounts.indexOfKey(fish.species);
							speciesCounts.getByteValues()[keyIndex]++;
						} else {
							speciesCounts.put(fish.species, 1);
						}
					}
				}

				int countIndex = 0;
				while(countIndex < speciesCounts.size) {
					if(speciesCounts.getByteValues()[countIndex] <= 2) {
						speciesCounts.removeKey(speciesCounts.getByteKeys()[countIndex]);
						continue;
					}

					++countIndex;
				}

				// With no qualifying species nothing changes, shoalTimer stays -1, and the pick is
				// tried again next frame.
				if(speciesCounts.size > 0) {
					// Every qualifying species has the same chance whatever its count. Up to
					// groupSize of its fish join, in fishList order.
					int pick = (random.nextInt() >>> 1) % speciesCounts.size;
					byte species = speciesCounts.getByteKeys()[pick];
					byte groupSize = ConfigTables.speciesSlotCounts.getValueByte(species);
					shoalMembers.clear();
					int members = 0;

					for(int index = 0; index < fishList.size; ++index) {
						Fish fish = (Fish)((Object[])fishList.values)[index];
						if(fish.species != species) {
							continue;
						}

						shoalMembers.putObjectValue(shoalMembers.getFreeKey(), fish);
						++members;
						// The first member, entry 0 of shoalMembers, leads; the others follow it.
						if(members == 1) {
							fish.speed = 0.5F;
							fish.targetCode = -1;
						} else {
							fish.speed = 0.7F;
							fish.targetCode = 131072;
						}

						if(members >= groupSize) {
							break;
						}
					}

					if(members > 1) {
						shoalActive = true;
					} else {
						shoalActive = false;
						shoalTimer = Midlet.frameStartTime;
					}
				}
			} else if(Midlet.frameStartTime - shoalTimer > 1000L) {
				// After a shoal ends or fails, shoalTimer holds the time, and the next pick waits
				// one second.
				shoalTimer = -1L;
			}

			for(int index = 0; index < decorList.size; ++index) {
				Fish decor = (Fish)((Object[])decorList.values)[index];
				// Decor catch-up works like the fish loop but with a three-second window, so at
				// most 29 steps run per frame.
				if(Midlet.frameStartTime - decor.placedTime > 3000L) {
					decor.placedTime = Midlet.frameStartTime;
				}

				while(Midlet.frameStartTime - decor.placedTime > 100L) {
					decor.placedTime += 100L;
					if(!decor.placed) {
						decor.place();
					}

					if(decor.placed) {
						decor.move();
					}
				}
			}

			// Sinking uses a five-second window, so at most 49 steps are replayed per frame.
			if(Midlet.frameStartTime - lastSinkTime > 5000L) {
				lastSinkTime = Midlet.frameStartTime;
			}

			// sinking food items drift down in 100 ms steps until they rest on the bottom
			while(Midlet.frameStartTime - lastSinkTime > 100L) {
				lastSinkTime += 100L;

				for(int slot = 0; slot < 110; ++slot) {
					if(slotUsed[slot]) {
						if(slotY[slot] > 0.1F) {
							// Example: slotSpeed 0.04 moves 0.004 per step, so a turn distance of 1.5
							// lasts 375 steps (37.5 s) before the heading is re-aimed.
							float step = slotSpeed[slot] / 10.0F;
							particlePos.x = slotX[slot];
							particlePos.y = slotY[slot];
							particlePos.z = slotZ[slot];
							particlePos.rotX = slotPitch[slot];
							particlePos.rotY = slotYaw[slot];
							particlePos.rotZ = slotRoll[slot];
							// particlePos carries each item's position and angles through
							// updateDirection and moveForward, and the results are written back to
							// the slot.
							particlePos.updateDirection();
							particlePos.moveForward(step);
							slotX[slot] = particlePos.x;
							slotY[slot] = particlePos.y;
							slotZ[slot] = particlePos.z;
							slotPitch[slot] = particlePos.rotX;
							slotYaw[slot] = particlePos.rotY;
							slotRoll[slot] = particlePos.rotZ;
							slotTurnDistance[slot] -= step;
							// Roll spins by up to 18 * speed / 10 per step. When the turn distance
							// runs out, pitch, yaw and the distance are redrawn, and roll is kept.
							slotRoll[slot] += 18.0F * slotSpeed[slot] * random.nextFloat() / 10.0F;
							if(slotTurnDistance[slot] < 0.0F) {
								slotPitch[slot] = -90.0F + 15.0F * (random.nextFloat() - 0.5F);
								slotYaw[slot] = 360.0F * (random.nextFloat() - 0.5F);
								slotTurnDistance[slot] = 1.0F + random.nextFloat();
							}
						}

						// Items rest at y 0.1, and the movement branch skips them from then on.
						if(slotY[slot] < 0.1F) {
							slotY[slot] = 0.1F;
						}
					}
				}
			}

			return;
		} catch (Exception exception) {
			exception.printStackTrace();
			ImageCache.fail("Engine3D process error: " + exception);
			return;
		}
	}

	/**
	 * Moves every stored timestamp back by offset, so the next processTimeline run treats that
	 * much more time as passed. -1 means unset and is left alone. The two fail calls report an
	 * aquariumBirthTime or worldTime that was never set.
	 */
	public static void advance(long offset) {
		if(aquariumBirthTime != -1L) {
			aquariumBirthTime -= offset;
		} else {
			ImageCache.fail("timeForward failed: timeAquariumBirth == -1");
		}

		if(worldTime != -1L) {
			worldTime -= offset;
		} else {
			ImageCache.fail("timeForward failed: timeProcessTimelineLast == -1");
		}

		if(nextBirthTime != -1L) {
			nextBirthTime -= offset;
		}

		// Fish birth and maturity times shift too, so ages and the 30 s rise after maturing
		// include the offset. Decor shifts only birthTime.
		for(int index = 0; index < fishList.size; ++index) {
			Fish fish = (Fish)((Object[])fishList.values)[index];
			if(fish.birthTime != -1L) {
				fish.birthTime -= offset;
			}

			if(fish.matureTime != -1L) {
				fish.matureTime -= offset;
			}
		}

		for(int index = 0; index < decorList.size; ++index) {
			Fish decor = (Fish)((Object[])decorList.values)[index];
			if(decor.birthTime != -1L) {
				decor.birthTime -= offset;
			}
		}

		System.gc();
	}

	/**
	 * Replays every five-minute step missed since worldTime, then queues event popups. One
	 * day since the last run replays 288 steps. Unset start times are set to now, so the first
	 * call only places and updates entities.
	 */
	public static void processTimeline() {
		if(aquariumBirthTime == -1L) {
			aquariumBirthTime = Midlet.frameStartTime;
		}

		// Every fish is rescaled and placed again, because placed is cleared just before the
		// check.
		for(int index = 0; index < fishList.size; ++index) {
			Fish fish = (Fish)((Object[])fishList.values)[index];
			fish.updateScale();
			fish.placed = false;
			if(!fish.placed) {
				fish.place();
			}
		}

		for(int index = 0; index < decorList.size; ++index) {
			Fish decor = (Fish)((Object[])decorList.values)[index];
			// Decor in group 5 gets updateSegments, which the ripe-plant feeding below also calls
			// after changing birthTime.
			if(ActionHelper.inGroup((byte)5, decor.species)) {
				decor.updateSegments();
			}
		}

		if(worldTime == -1L) {
			worldTime = Midlet.frameStartTime;
		}

		float healthChange = 0.0F;
		boolean fedFromDecor = false;

		// the aquarium is simulated in steps of five minutes
		while(Midlet.frameStartTime - worldTime > 300000L) {
			worldTime += 300000L;
			// capacity is the tank's base food plus each owned upgrade, 33 and 34, and the bonus
			// count is added after.
			int capacity = 0 + ConfigTables.baseFood[tankVariant];
			if(ActionHelper.hasUpgrade((byte)33)) {
				capacity += ConfigTables.upgradeFood[0];
			}

			if(ActionHelper.hasUpgrade((byte)34)) {
				capacity += ConfigTables.upgradeFood[1];
			}

			int totalCapacity = capacity + ActionHelper.getBonusCount();
			float range = ConfigTables.baseFood[1] - ConfigTables.baseCapacity[1] + 0.5F;
			// healthChange is (totalCapacity - fish count + 0.5) * (-100 / 864) / range. Example:
			// totalCapacity 10, 12 fish and range 2.5 give about +0.069 per step, while 8 fish
			// give about -0.116. Only the last step's value survives for the popup check below.
			healthChange = (totalCapacity - fishList.size + 0.5F) * (-100.0F / 864) / range;
			tankHealth += healthChange;
			if(tankHealth < 0.0F) {
				tankHealth = 0.0F;
			}

			if(tankHealth > 100.0F) {
				tankHealth = 100.0F;
			}

			// Dirt comes from getDirtPerStep. Cleanliness is floored at 0 and never raised here.
			float dirt = ActionHelper.getDirtPerStep();
			tankCleanliness -= dirt;
			if(tankCleanliness < 0.0F) {
				tankCleanliness = 0.0F;
			}

			// The first step schedules breeding 14 days ahead. After that, each step past
			// nextBirthTime pushes it one hour on and tries once when cleanliness is above 75. A
			// birth pushes it another 14 days.
			if(nextBirthTime == -1L) {
				nextBirthTime = worldTime + 1209600000L;
			} else if(worldTime - nextBirthTime > 0L) {
				nextBirthTime += 3600000L;
				if(tankCleanliness > 75.0F) {
					// adult, healthy and fed fish of one species may breed
					speciesCounts.clear();

					for(int index = 0; index < fishList.size; ++index) {
						Fish fish = (Fish)((Object[])fishList.values)[index];
						// Breeders are fish older than 30 days with health and biomass above 50.
						// Species with fewer than two breeders are dropped below.
						if(fish.getAgeMillis() > 2592000000L && fish.health > 50.0F && fish.biomass > 50.0F) {
							if(speciesCounts.containsKey(fish.species)) {
								int keyIndex = speciesCounts.indexOfKey(fish.species);
								speciesCounts.getByteValues()[keyIndex]++;
							} else {
								speciesCounts.put(fish.species, 1);
							}
						}
					}

					int total = 0;
					int countIndex = 0;
					while(countIndex < speciesCounts.size) {
						if(speciesCounts.getByteValues()[countIndex] < 2) {
							speciesCounts.removeKey(speciesCounts.getByteKeys()[countIndex]);
							continue;
						}

						total += speciesCounts.getByteValues()[countIndex];
						++countIndex;
					}

					// The pick weights species by breeder count: with counts 3 and 2, total 5,
					// picks 0..2 choose the first species and 3..4 the second. If tryPlace fails,
					// later species also satisfy pick < cumulative and are tried in turn. With no
					// breeders the map is empty and nothing is born.
					int pick = total == 0 ? total + 1 : (random.nextInt() >>> 1) % total;
					int cumulative = 0;

					for(int entry = 0; entry < speciesCounts.size; ++entry) {
						byte species = speciesCounts.getByteKeys()[entry];
						cumulative += speciesCounts.getByteValues()[entry];
						if(pick < cumulative) {
							Fish baby = new Fish((byte)0, species);
							if(ActionHelper.tryPlace(baby, true, nextBirthTime)) {
								EventPopup.enqueue(new EventPopup(EventPopup.EVENT_NOTICE, baby));
								nextBirthTime += 1209600000L;
								break;
							}
						}
					}
				}
			}

			for(int index = 0; index < fishList.size; ++index) {
				Fish fish = (Fish)((Object[])fishList.values)[index];
				// Biomass falls by 100/288 per step, so a full fish empties in 288 steps, one day.
				fish.biomass -= 100.0F / 288.0F;
				if(fish.biomass < 0.0F) {
					fish.biomass = 0.0F;
				}

				boolean fed = false;
				float margin = Math.max(20.0F, 30.0F);
				// Below 70 biomass, the fish gains the value of each used slot among 0..99 that
				// holds 31 or 32, and consume is called on each.
				if(fish.biomass < 100.0F - margin) {
					for(int slot = 0; slot < 100; ++slot) {
						if(slotUsed[slot] && (slotSpecies[slot] == 31 || slotSpecies[slot] == 32)) {
							ActionHelper.consume(slot);
							fish.biomass += ActionHelper.getSlotValue(slotSpecies[slot]);
							fed = true;
						}
					}
				}

				// a starving fish may take food from a ripe decor plant
				if(!fed && fish.biomass < 0.1F) {
					shopList.clear();

					for(int decorIndex = 0; decorIndex < decorList.size; ++decorIndex) {
						Fish decor = (Fish)((Object[])decorList.values)[decorIndex];
						if(decor.species >= 35 && decor.species <= 38) {
							// A plant of species 35..38 ripens over 30 days and one of 39..40 over
							// 7, with ripeness capped at 1. It counts as ripe when ripeness * rate
							// exceeds 2. Example: rate 5 means ripe at ripeness 0.4, which is 12
							// days for the slower kind.
							float rate = ConfigTables.bonusRate[0] * 5;
							float ripeness = decor.getAgeMillis() / 2.592E09F;
							if(ripeness > 1.0F) {
								ripeness = 1.0F;
							}

							if(ripeness * rate > 2.0F) {
								shopList.putObjectValue(shopList.getFreeKey(), decor);
							}
						} else if(decor.species >= 39 && decor.species <= 40) {
							float rate = ConfigTables.bonusRate[1] * 5;
							float ripeness = decor.getAgeMillis() / 6.048E08F;
							if(ripeness > 1.0F) {
								ripeness = 1.0F;
							}

							if(ripeness * rate > 2.0F) {
								shopList.putObjectValue(shopList.getFreeKey(), decor);
							}
						}
					}

					if(shopList.size > 0) {
						// One ripe plant is picked at random and checked again. Feeding moves its
						// birthTime forward by its period / rate, six days at rate 5 for the
						// slower kind, which makes it younger. The fish gains the value of 31 or
						// 32.
						int pick = (int)(random.nextFloat() * shopList.size);
						Fish decor = (Fish)((Object[])shopList.values)[pick];
						if(decor.species >= 35 && decor.species <= 38) {
							float rate = ConfigTables.bonusRate[0] * 5;
							float ripeness = decor.getAgeMillis() / 2.592E09F;
							if(ripeness > 1.0F) {
								ripeness = 1.0F;
							}

							if(ripeness * rate > 2.0F) {
								decor.birthTime = (long)(decor.birthTime + 2.592E09F / rate);
								decor.updateSegments();
								fish.biomass += ActionHelper.getSlotValue((byte)31);
								fed = true;
							}
						} else if(decor.species >= 39 && decor.species <= 40) {
							float rate = ConfigTables.bonusRate[1] * 5;
							float ripeness = decor.getAgeMillis() / 6.048E08F;
							if(ripeness > 1.0F) {
								ripeness = 1.0F;
							}

							if(ripeness * rate > 2.0F) {
								decor.birthTime = (long)(decor.birthTime + 6.048E08F / rate);
								decor.updateSegments();
								fish.biomass += ActionHelper.getSlotValue((byte)32);
								fed = true;
							}
						}

						if(fed) {
							fedFromDecor = true;
						}
					}
				}

				// An awake fish loses 100/240 energy per step, up to twice that in a fully dirty
				// tank, and doubled again when nearly mature. At full cleanliness, 240 steps (20
				// hours) empty the bar. A resting fish regains 100/48 per step, a full bar in 48
				// steps (4 hours), and wakes above 99.9.
				if(!fish.resting) {
					float drain = 100.0F / 240.0F * (1.0F + (100.0F - tankCleanliness) / 100.0F);
					float factor = fish.isNearlyMature() ? 2.0F : 1.0F;
					fish.energy -= drain * factor;
					if(fish.energy < 0.0F) {
						fish.energy = 0.0F;
					}

					if(fish.energy < 0.1F) {
						fish.resting = true;
					}
				} else {
					fish.energy += 100.0F / 48.0F;
					if(fish.energy > 100.0F) {
						fish.energy = 100.0F;
					}

					if(fish.energy > 99.9F) {
						fish.resting = false;
					}
				}

				// Losses per step: 100/4032 when injured, 14 days for a full bar. Up to 100/2016
				// each when starving or when cleanliness is under 50, scaled by how far biomass or
				// cleanliness falls short of 100. Another 100/864 applies while tank health is
				// under 0.1, and a mature fish loses 100 at once.
				float hurtLoss = 100.0F / 4032.0F;
				float hungerLoss = 100.0F / 2016.0F * ((100.0F - fish.biomass) / 100.0F);
				float dirtLoss = 100.0F / 2016.0F * ((100.0F - tankCleanliness) / 100.0F);
				float loss = (fish.isInjured() ? hurtLoss : 0.0F) + (fish.biomass < 0.1F ? hungerLoss : 0.0F) + (tankCleanliness < 50.0F ? dirtLoss : 0.0F) + (tankHealth < 0.1F ? 100.0F / 864.0F : 0.0F);
				float matureLoss = fish.isMature() ? 100.0F : 0.0F;
				fish.health -= loss + matureLoss;
				// Health floors at 0.1. The damage popup is queued only the first time, because
				// fullyGrown is set after it.
				if(fish.health < 0.1F) {
					fish.health = 0.1F;
					if(!fish.fullyGrown) {
						EventPopup popup = new EventPopup(EventPopup.EVENT_DAMAGE);
						popup.appendLabel(new TextLabel(" "));
						popup.appendLabel(fish.getNameLabel());
						EventPopup.enqueue(popup);
					}

					fish.fullyGrown = true;
				}

				// A badly injured fish uses the first species-63 item in slots 100..109 and
				// returns to full health.
				if(fish.isBadlyInjured()) {
					for(int slot = 100; slot < 110; ++slot) {
						if(slotUsed[slot] && slotSpecies[slot] == 63) {
							ActionHelper.consume(slot);
							fish.health = 100.0F;
							break;
						}
					}
				}
			}
		}

		// the number of dirt bubbles grows as cleanliness falls
		for(int bubble = 0; bubble < 100; ++bubble) {
			bubbleType[bubble] = (byte)((random.nextInt() >>> 1) % 3);
			// Bubble i is alive when i exceeds cleanliness: at 70 that is bubbles 71..99, 29 in
			// all, and at 100 none. Every call redraws all bubbles at random spots inside
			// clampBounds.
			bubbleAlive[bubble] = bubble > tankCleanliness;
			bubbleX[bubble] = ConfigTables.clampBounds[0] + (ConfigTables.clampBounds[1] - ConfigTables.clampBounds[0]) * random.nextFloat();
			bubbleY[bubble] = ConfigTables.clampBounds[2] + (ConfigTables.clampBounds[3] - ConfigTables.clampBounds[2]) * random.nextFloat();
			bubbleAngle[bubble] = 360.0F * random.nextFloat();
		}

		if(tankCleanliness < 80.0F) {
			// dirtyWarningShown marks that the first warning was shown. The first time below 80 queues
			// two popups; every later call queues EVENT_QUEST.
			if(!EventPopup.dirtyWarningShown) {
				EventPopup.dirtyWarningShown = true;
				EventPopup.enqueue(new EventPopup(EventPopup.EVENT_WARNING));
				EventPopup.enqueue(new EventPopup(EventPopup.EVENT_SPEED));
			} else {
				EventPopup.enqueue(new EventPopup(EventPopup.EVENT_QUEST));
			}
		}

		// Queued once, when computeBonus passes 5000 while the first progress counter is still 0.
		if(!EventPopup.bonusAlertShown && Game.computeBonus() > 5000 && Progress.counters[0] == 0) {
			EventPopup.bonusAlertShown = true;
			EventPopup.enqueue(new EventPopup(EventPopup.EVENT_KILL));
		}

		// Queued once, three days after the tank started.
		if(!EventPopup.hintShown && Midlet.frameStartTime - aquariumBirthTime > 259200000L) {
			EventPopup.hintShown = true;
			EventPopup.enqueue(new EventPopup(EventPopup.EVENT_SHIELD));
		}

		// Queued on every call where health is under 80 and the last step lowered it. Which popup
		// appears depends on owning both upgrades 33 and 34.
		if(tankHealth < 80.0F && healthChange < 0.0F) {
			if(ActionHelper.hasUpgrade((byte)33) && ActionHelper.hasUpgrade((byte)34)) {
				EventPopup.enqueue(new EventPopup(EventPopup.EVENT_TIME));
			} else {
				EventPopup.enqueue(new EventPopup(EventPopup.EVENT_RANK));
			}
		}

		if(fedFromDecor) {
			EventPopup.enqueue(new EventPopup(EventPopup.EVENT_BONUS));
		}

		// Each non-mature fish at 50 health or less gets its own popup with its name.
		for(int index = 0; index < fishList.size; ++index) {
			Fish fish = (Fish)((Object[])fishList.values)[index];
			if(!fish.isMature() && fish.health <= 50.0F) {
				EventPopup popup = new EventPopup(EventPopup.EVENT_REWARD);
				popup.appendLabel(new TextLabel(" "));
				popup.appendLabel(fish.getNameLabel());
				popup.appendLabel(new TextLabel(" "));
				popup.appendLabel(Game.getText(246));
				EventPopup.enqueue(popup);
			}
		}
	}

	/**
	 * Removes fish that inGroup rejects under 2, keeping species 0, and decor that inGroup
	 * accepts under none of 3 to 6. Each removed item's cost is scored. The index does not advance
	 * after a removal.
	 */
	private static void pruneEntities() {
		int index = 0;
		while(index < fishList.size) {
			Fish fish = (Fish)((Object[])fishList.values)[index];
			if(!ActionHelper.inGroup((byte)2, fish.species) && fish.species != 0) {
				Game.addScore(fish.getCost());
				fishList.removeValue(fish);
				continue;
			}

			++index;
		}

		int decorIndex = 0;
		while(decorIndex < decorList.size) {
			Fish decor = (Fish)((Object[])decorList.values)[decorIndex];
			if(!ActionHelper.inGroup((byte)4, decor.species) && !ActionHelper.inGroup((byte)3, decor.species) && !ActionHelper.inGroup((byte)5, decor.species) && !ActionHelper.inGroup((byte)6, decor.species)) {
				Game.addScore(decor.getCost());
				decorList.removeValue(decor);
				continue;
			}

			++decorIndex;
		}

		System.gc();
	}

	/**
	 * currentNode is shared by every draw below. Each block sets the fields it needs before
	 * renderFrame; fields it leaves unset keep the previous block's values.
	 */
	public static void draw(Graphics graphics) {
		try {
			if(needsInit) {
				return;
			}

			renderer.draw(graphics);
			// Time since the last toggle in seconds, held to 0..1 and inverted while unflipped.
			// 250 ms after flipping on it is 0.25; after flipping off it is 0.75, falling to 0
			// after a second. At start zoomToggleTime is -1, so zoom is held to 1, becomes 0 while
			// unflipped, and the camera sits at cameraBaseZ.
			float zoom = (Midlet.frameStartTime - zoomToggleTime) / 1000.0F;
			if(zoom > 1.0F) {
				zoom = 1.0F;
			}

			if(zoom < 0.0F) {
				zoom = 0.0F;
			}

			if(!cameraFlipped) {
				zoom = 1.0F - zoom;
			}

			cameraPos.z = ConfigTables.cameraBaseZ - zoom * ConfigTables.cameraZoomRange;
			// In the fish browser the camera follows the selected fish, overriding the x and y
			// that processInput set.
			if(GameController.currentState == GameController.STATE_FISH_BROWSER && fishList.size > 0) {
				Fish target = (Fish)((Object[])fishList.values)[ActionHelper.selectedIndex];
				cameraPos.x = target.x;
				cameraPos.y = target.y;
				clampCamera();
			}

			renderer.setCamera(cameraPos);

			// Part 0 is the background, one copy scaled to the whole room for variant 0.
			if(tankVariant == 0) {
				aquariumScene.startIndex = 0;
				aquariumScene.endIndex = -1;
				currentNode = aquariumScene.getStart();
				currentNode.x = 0.0F;
				currentNode.y = -0.005F;
				currentNode.z = -ConfigTables.roomSizes[tankVariant][2];
				currentNode.scale = ConfigTables.roomSizes[tankVariant][0];
				currentNode.scaleY = 1.005F * ConfigTables.roomSizes[tankVariant][1];
				currentNode.scaleZ = ConfigTables.roomSizes[tankVariant][2];
				currentNode.textureIndex = 0;
				renderer.renderFrame(aquariumScene);
			} else if(tankVariant == 1) {
				// the wider tank draws its background in several tiles
				int tiles = 2 + tankVariant;
				aquariumScene.startIndex = 0;
				aquariumScene.endIndex = -1;
				currentNode = aquariumScene.getStart();
				currentNode.y = -0.005F;
				currentNode.z = -ConfigTables.roomSizes[tankVariant][2];
				// Example: room width 6 gives three tiles, each 2 wide, at x 0, 2 and 4. Each is
				// drawn 0.2% wider, 2.004, with textureIndex equal to its tile number.
				currentNode.scale = 1.002F * ConfigTables.roomSizes[tankVariant][0] / tiles;
				currentNode.scaleY = 1.005F * ConfigTables.roomSizes[tankVariant][1];
				currentNode.scaleZ = ConfigTables.roomSizes[tankVariant][2];
				float tileWidth = ConfigTables.roomSizes[tankVariant][0] / tiles;

				for(byte tile = 0; tile < tiles; ++tile) {
					currentNode.textureIndex = tile;
					currentNode.x = tile * tileWidth;
					renderer.renderFrame(aquariumScene);
				}
			}

			// Part 2 spans the whole room at the origin with the tankDecor texture.
			aquariumScene.startIndex = 2;
			aquariumScene.endIndex = -1;
			currentNode = aquariumScene.getStart();
			currentNode.x = 0.0F;
			currentNode.y = 0.0F;
			currentNode.z = 0.0F;
			currentNode.scale = ConfigTables.roomSizes[tankVariant][0];
			currentNode.scaleY = ConfigTables.roomSizes[tankVariant][1];
			currentNode.scaleZ = ConfigTables.roomSizes[tankVariant][2];
			currentNode.textureIndex = tankDecor;
			renderer.renderFrame(aquariumScene);

			for(int index = 0; index < fishList.size; ++index) {
				Fish fish = (Fish)((Object[])fishList.values)[index];
				// A mature fish with matureTime set rises linearly, so 15 s after maturing it sits
				// at half the room height.
				if(fish.isMature() && fish.matureTime != -1L) {
					fish.y = (Midlet.frameStartTime - fish.matureTime) / 30000.0F * ConfigTables.roomSizes[tankVariant][1];
				}

				if(fish.placed) {
					fish.render(fish.x, fish.y, fish.z, ConfigTables.baseSizes[fish.species] * fish.renderScale, false, (byte)2, (byte)0, true);
				}

				// For one second after eating or escaping, menu part 0 is drawn at the fish's
				// mouth. The node takes the fish's position and yaw, pitches by mouth[0] and moves
				// forward mouth[1] times the fish's size. It then drops the yaw and is drawn at
				// scale 0.1.
				if(fish.lastEatTime > 0L && Midlet.frameStartTime - fish.lastEatTime < 1000L) {
					float[] mouth = (float[])ConfigTables.mouthOffsets.getValueObject(fish.species);
					menuScene.startIndex = 0;
					menuScene.endIndex = -1;
					currentNode = menuScene.getStart();
					currentNode.textureIndex = ConfigTables.partTypes.getValueByte(fish.eatenKind);
					currentNode.x = fish.x;
					currentNode.y = fish.y;
					currentNode.z = fish.z;
					currentNode.rotX = mouth[0];
					currentNode.rotY = fish.rotY;
					currentNode.rotZ = 0.0F;
					currentNode.updateDirection();
					currentNode.moveForward(mouth[1] * ConfigTables.baseSizes[fish.species] * fish.renderScale);
					currentNode.rotY = 0.0F;
					currentNode.setScale(0.1F);
					renderer.renderFrame(menuScene);
				}

				if(fish.lastEscapeTime > 0L && Midlet.frameStartTime - fish.lastEscapeTime < 1000L) {
					float[] mouth = (float[])ConfigTables.mouthOffsets.getValueObject(fish.species);
					menuScene.startIndex = 0;
					menuScene.endIndex = -1;
					currentNode = menuScene.getStart();
					currentNode.textureIndex = ConfigTables.partTypes.getValueByte((byte)63);
					currentNode.x = fish.x;
					currentNode.y = fish.y;
					currentNode.z = fish.z;
					currentNode.rotX = mouth[0];
					currentNode.rotY = fish.rotY;
					currentNode.rotZ = 0.0F;
					currentNode.updateDirection();
					currentNode.moveForward(mouth[1] * ConfigTables.baseSizes[fish.species] * fish.renderScale);
					currentNode.rotY = 0.0F;
					currentNode.setScale(0.1F);
					renderer.renderFrame(menuScene);
				}

				if(GameController.currentState == GameController.STATE_FISH_BROWSER && index == ActionHelper.selectedIndex) {
					drawFishBubble(fish);
				}
			}

			// Part 1 is drawn after the fish and placed from wallScale, jointScale and jointOffset
			// for the variant. Variant 0 doubles its height and variant 1 triples it.
			if(tankVariant == 0) {
				aquariumScene.startIndex = 1;
				aquariumScene.endIndex = -1;
				currentNode = aquariumScene.getStart();
				currentNode.y = 0.0F;
				currentNode.z = -ConfigTables.roomSizes[tankVariant][2] * ConfigTables.wallScale[0];
				currentNode.scale = ConfigTables.roomSizes[tankVariant][0] * ConfigTables.jointScale[0];
				currentNode.scaleY = ConfigTables.roomSizes[tankVariant][1] * ConfigTables.jointScale[0] * 2.0F;
				currentNode.scaleZ = ConfigTables.roomSizes[tankVariant][2];
				currentNode.textureIndex = 0;
				currentNode.x = ConfigTables.roomSizes[tankVariant][0] * ConfigTables.jointOffset[0];
				renderer.renderFrame(aquariumScene);
			} else if(tankVariant == 1) {
				aquariumScene.startIndex = 1;
				aquariumScene.endIndex = -1;
				currentNode = aquariumScene.getStart();
				currentNode.y = 0.0F;
				currentNode.z = -ConfigTables.roomSizes[tankVariant][2] * ConfigTables.wallScale[1];
				currentNode.scale = ConfigTables.roomSizes[tankVariant][0] * ConfigTables.jointScale[1];
				currentNode.scaleY = ConfigTables.roomSizes[tankVariant][1] * ConfigTables.jointScale[1] * 3.0F;
				currentNode.scaleZ = ConfigTables.roomSizes[tankVariant][2];
				currentNode.textureIndex = 0;
				currentNode.x = ConfigTables.roomSizes[tankVariant][0] * ConfigTables.jointOffset[1];
				renderer.renderFrame(aquariumScene);
			}

			if(GameController.currentState == GameController.STATE_FEEDING) {
				float bob = 0.0F;
				// While a drop is pending, the dropper bobs by sin(pi * t / 333) * 0.1, peaking at
				// 0.1 after about 167 ms.
				if(dropPressTime != -1L && Midlet.frameStartTime - dropPressTime < 333L) {
					float phase = (float)(3.141592653589793 * (Midlet.frameStartTime - dropPressTime) / 333.0);
					bob = (float)(Math.sin(phase) * 0.1F);
				}

				dropper.render(dropper.x, dropper.y + bob, dropper.z, ConfigTables.baseSizes[dropper.species], false, (byte)2, (byte)2, false);
			}

			// The selection box is drawn before the item itself.
			if(GameController.currentState == GameController.STATE_PLACING) {
				selectedFish.selectAnimation((byte)2, ConfigTables.baseSizes[selectedFish.species]);
				drawSelectedFish(selectedFish);
				selectedFish.render(selectedFish.x, selectedFish.y, selectedFish.z, ConfigTables.baseSizes[selectedFish.species], false, (byte)2, (byte)2, true);
			}

			if(GameController.currentState == GameController.STATE_CLEANING) {
				menuScene.startIndex = 8;
				menuScene.endIndex = -1;
				float[] bounds = menuScene.getStart().getBounds();
				float lift = 0.0F;
				// The tool is lowered by the same sin curve and reach formula that processInput
				// uses to clear bubbles.
				if(sweepStartTime != -1L && Midlet.frameStartTime - sweepStartTime < 3000L) {
					float reach = cleaningTool.y - bounds[5] * cleaningTool.animation.getStart().scaleY;
					float phase = (float)(3.141592653589793 * (Midlet.frameStartTime - sweepStartTime) / 3000.0);
					lift = (float)(Math.sin(phase) * reach);
				}

				cleaningTool.render(cleaningTool.x, cleaningTool.y - lift, cleaningTool.z, ConfigTables.baseSizes[cleaningTool.species], false, (byte)2, (byte)2, false);
			}

			for(int index = 0; index < decorList.size; ++index) {
				Fish decor = (Fish)((Object[])decorList.values)[index];
				// The decor picked in the pick screen gets a box when it is low (y under 1) and a
				// marker above it otherwise.
				if(GameController.currentState == GameController.STATE_PICK_ITEM && menuIndex >= 0 && menuIndex < shopList.size && decor == (Fish)((Object[])shopList.values)[menuIndex]) {
					if(decor.y < 1.0F) {
						drawSelectedFish(decor);
					} else {
						drawFishBubble(decor);
					}
				}

				if(decor.placed) {
					decor.render(decor.x, decor.y, decor.z, ConfigTables.baseSizes[decor.species], true, (byte)2, (byte)2, true);
				}
			}

			// One menu part 0 node serves every sinking item at scale 0.1 and, below, every live
			// bubble at scale 0.3. Only position, roll and texture change per item, and a bubble's
			// texture is 4 plus its type.
			menuScene.startIndex = 0;
			menuScene.endIndex = -1;
			currentNode = menuScene.getStart();
			currentNode.rotX = 0.0F;
			currentNode.rotY = 0.0F;
			currentNode.setScale(0.1F);

			for(int slot = 0; slot < 110; ++slot) {
				if(slotUsed[slot]) {
					currentNode.x = slotX[slot];
					currentNode.y = slotY[slot];
					currentNode.z = slotZ[slot];
					currentNode.rotZ = slotRoll[slot];
					currentNode.textureIndex = ConfigTables.partTypes.getValueByte(slotSpecies[slot]);
					renderer.renderFrame(menuScene);
				}
			}

			menuScene.startIndex = 0;
			menuScene.endIndex = -1;
			currentNode = menuScene.getStart();
			currentNode.rotX = 0.0F;
			currentNode.rotY = 0.0F;
			currentNode.setScale(0.3F);

			for(int bubble = 0; bubble < 100; ++bubble) {
				if(bubbleAlive[bubble]) {
					currentNode.x = bubbleX[bubble];
					currentNode.y = bubbleY[bubble];
					currentNode.z = ConfigTables.bubbleZ;
					currentNode.rotZ = bubbleAngle[bubble];
					currentNode.textureIndex = (byte)(4 + bubbleType[bubble]);
					renderer.renderFrame(menuScene);
				}
			}

			renderer.flush();
		} catch (Exception exception) {
			exception.printStackTrace();
			ImageCache.fail("Engine3D draw failed: ^" + exception);
		}

		// The debug panel shows camera position, rotation and renderer format in a 40 px strip. It
		// sits outside the try, so it still draws after a render failure.
		if(KeyHandler.latchedActions[KeyHandler.renderPanelId]) {
			graphics.setColor(0);
			graphics.fillRect(0, 0, Config.screenWidth - 1, 40);
			graphics.setColor(16777215);
			graphics.drawRect(0, 0, Config.screenWidth - 1, 40);
			graphics.setFont(Font.getFont(32, 0, 8));
			graphics.drawString(cameraPos.describePosition(), 5, 5, 0);
			graphics.drawString(cameraPos.describeRotation(), 5, 20, 0);
			graphics.drawString(renderer.getFormatName(), Config.screenWidth - 50, 5, 0);
		}

		if(GameController.currentState == GameController.STATE_FISH_BROWSER) {
			if(fishList.size > 0) {
				Fish fish = (Fish)((Object[])fishList.values)[ActionHelper.selectedIndex];
				fish.selectAnimation((byte)2, fish.renderScale);
				// The name label sits above the fish's top bound plus 0.3. When the fish's base
				// projects off screen, an arrow points left or right instead.
				int[] base = ActionHelper.worldToScreen(fish.x, fish.y, fish.z, true);
				int[] top = ActionHelper.worldToScreen(fish.x, fish.y + fish.animation.getStart().getBounds()[3] * ConfigTables.baseSizes[fish.species] * fish.renderScale + 0.3F, fish.z, true);
				if(base[0] >= 0 && base[0] < Config.screenWidth && base[1] >= 0 && base[1] < Config.screenHeight) {
					fish.getNameLabel().draw(graphics, top[0] - (fish.getNameLabel().width >> 1), top[1] - (TextLabel.lineHeight >> 0));
				} else {
					ActionHelper.drawOffscreenArrow(graphics, base[1], base[0] < 0);
				}
			} else {
				// With an empty tank, text 213 is centred on screen.
				Game.getText(213).draw(graphics, Config.screenWidth - Game.getText(213).width >> 1, Config.screenHeight - TextLabel.lineHeight >> 1);
			}
		}

		if(GameController.currentState == GameController.STATE_AQUARIUM) {
			Game.drawMenuItems(graphics, 20, 19);
			EventPopup.drawEvents(graphics);
			// a quick double tap scares the fish towards the tapped point
			if(Config.touchEnabled && KeyHandler.actionType == 1) {
				KeyHandler.actionType = 0;
				if(touchStartX == -1 && touchStartY == -1) {
					touchStartX = KeyHandler.actionX;
					touchStartY = KeyHandler.actionY;
					touchStartTime = Midlet.frameStartTime;
					return;
				}

				// The second tap counts only within 500 ms and 8 pixels of the first. Any second
				// tap clears the stored first tap, hit or miss.
				if(Midlet.frameStartTime - touchStartTime < 500L && Math.abs(KeyHandler.actionX - touchStartX) < 8 && Math.abs(KeyHandler.actionY - touchStartY) < 8) {
					Midlet.vibrate(150);
					// The target is the camera's x and y, not the tap coordinates, at a depth of
					// spookDepth times the room depth. Each fish gets its own point within ±1 in x
					// and y and ±0.25 in z, stored in targetPoint.
					spookTarget[0] = cameraPos.x;
					spookTarget[1] = cameraPos.y;
					spookTarget[2] = -ConfigTables.spookDepth * ConfigTables.roomSizes[tankVariant][2];

					for(int index = 0; index < fishList.size; ++index) {
						Fish fish = (Fish)((Object[])fishList.values)[index];
						fish.targetCode = 262144;
						fish.lastSpookTime = Midlet.frameStartTime;
						fish.targetPoint[0] = spookTarget[0] + (random.nextFloat() - 0.5F) * 2.0F;
						fish.targetPoint[1] = spookTarget[1] + (random.nextFloat() - 0.5F) * 2.0F;
						fish.targetPoint[2] = spookTarget[2] + (random.nextFloat() - 0.5F) * 0.5F;
					}
				}

				touchStartX = -1;
				touchStartY = -1;
				return;
			}
		} else {
			if(GameController.currentState == GameController.STATE_FEEDING || GameController.currentState == GameController.STATE_PLACING || GameController.currentState == GameController.STATE_CLEANING) {
				Game.drawMenuItems(graphics, 1, 0);
				return;
			}

			if(GameController.currentState == GameController.STATE_PICK_ITEM) {
				if(gameMode == 1) {
					Game.drawMenuItems(graphics, 1, 0);
				} else if(gameMode == 2) {
					Game.drawMenuItems(graphics, 28, 0);
				}

				// The first two item arguments change at the list ends: 2 or 4 on the left, 3 or 5
				// on the right. The items sit either side of the centre, each offset by 8 pixels,
				// the arrow width and the gap from guiFrameParts[4][0].
				short gap = KeyLayout.guiFrameParts[4][0][1];
				short arrowWidth = KeyLayout.guiRegions[KeyLayout.guiFrameParts[4][0][0]][2];
				short arrowHeight = KeyLayout.guiRegions[KeyLayout.guiFrameParts[4][0][0]][3];
				int arrowY = Config.screenHeight - (arrowHeight >> 1) - 2;
				Game.drawTouchableItems(graphics, menuIndex == 0 ? 2 : 4, menuIndex == shopList.size - 1 ? 3 : 5, (Config.screenWidth - 16 >> 1) - arrowWidth - gap, arrowY - 2, (Config.screenWidth + 16 >> 1) + arrowWidth + gap, arrowY - 2, 52, 54);
				return;
			}

			if(GameController.currentState == GameController.STATE_FISH_BROWSER) {
				Game.drawMenuItems(graphics, -1, 0);
				if(fishList.size > 0) {
					Game.drawMenuItems(graphics, 1, -1);
					short gap = KeyLayout.guiFrameParts[4][0][1];
					short arrowWidth = KeyLayout.guiRegions[KeyLayout.guiFrameParts[4][0][0]][2];
					short arrowHeight = KeyLayout.guiRegions[KeyLayout.guiFrameParts[4][0][0]][3];
					int arrowY = Config.screenHeight - (arrowHeight >> 1) - 2;
					Game.drawTouchableItems(graphics, ActionHelper.selectedIndex == 0 ? 2 : 4, ActionHelper.selectedIndex == fishList.size - 1 ? 3 : 5, (Config.screenWidth - 16 >> 1) - arrowWidth - gap, arrowY - 2, (Config.screenWidth + 16 >> 1) + arrowWidth + gap, arrowY - 2, 52, 54);
				}
			}
		}

	}

	/**
	 * Draws menu part 12 as a box around the item, with texture 0 when isFacingLeft and 1
	 * otherwise. Width and depth come from the frame's bounds, widened around the same centre to
	 * the minSizeRange minimums. They are then grown by a factor that pulses between pulseRange[0]
	 * and pulseRange[1]. The height is fixed at minSizeRange[1] and the box sits at y 0.
	 */
	private static void drawSelectedFish(Fish fish) throws Exception {
		int boxMesh;
		if(ActionHelper.isFacingLeft(fish)) {
			boxMesh = 0;
		} else {
			boxMesh = 1;
		}

		fish.selectAnimation((byte)2, ConfigTables.baseSizes[fish.species]);
		Mesh2 frame = fish.animation.getStart();
		float[] bounds = frame.getBounds();
		// the selection box pulses once per second
		float pulse = Midlet.frameStartTime % 1000L / 500.0F;
		// pulse rises from 0 to 1 over 500 ms and falls back over the next 500, so at 750 ms it is
		// 0.5.
		if(pulse > 1.0F) {
			pulse = 2.0F - pulse;
		}

		float grow = ConfigTables.pulseRange[0] + (ConfigTables.pulseRange[1] - ConfigTables.pulseRange[0]) * pulse;
		float width = frame.scale * (bounds[1] - bounds[0]);
		float left = fish.x + bounds[0] * frame.scale;
		if(width < ConfigTables.minSizeRange[0]) {
			left += (width - ConfigTables.minSizeRange[0]) / 2.0F;
			width = ConfigTables.minSizeRange[0];
		}

		// Growing by grow - 1 on each side keeps the box centred. Width 2 and grow 1.1 give a box
		// 2.4 wide that starts 0.2 left of the edge.
		float boxX = left + -(grow - 1.0F) * width;
		float boxWidth = width * (1.0F + (grow - 1.0F) * 2.0F);
		float boxHeight = ConfigTables.minSizeRange[1];
		float depth = frame.scaleZ * (bounds[5] - bounds[4]);
		float front = fish.z + bounds[4] * frame.scaleZ;
		if(depth < ConfigTables.minSizeRange[2]) {
			front += (depth - ConfigTables.minSizeRange[2]) / 2.0F;
			depth = ConfigTables.minSizeRange[2];
		}

		float boxZ = front - (grow - 1.0F) * depth;
		float boxDepth = depth * (1.0F + (grow - 1.0F) * 2.0F);
		menuScene.startIndex = 12;
		menuScene.endIndex = -1;
		currentNode = menuScene.getStart();
		currentNode.textureIndex = (byte)boxMesh;
		currentNode.x = boxX;
		currentNode.y = 0.0F;
		currentNode.z = boxZ;
		currentNode.scale = boxWidth;
		currentNode.scaleY = boxHeight;
		currentNode.scaleZ = boxDepth;
		renderer.renderFrame(menuScene);
	}

	/**
	 * Draws menu part 14 at scale 0.2, 0.1 above the fish's top bound, or at the rising height for
	 * a mature fish.
	 */
	private static void drawFishBubble(Fish fish) throws Exception {
		fish.selectAnimation((byte)2, 0.0F);
		float[] bounds = fish.animation.getStart().getBounds();
		menuScene.startIndex = 14;
		menuScene.endIndex = -1;
		currentNode = menuScene.getStart();
		currentNode.setScale(0.2F);
		currentNode.textureIndex = 0;
		currentNode.x = fish.x;
		currentNode.y = fish.y + bounds[3] * ConfigTables.baseSizes[fish.species] * fish.renderScale + 0.1F;
		currentNode.z = fish.z;
		if(fish.isMature() && fish.matureTime != -1L) {
			float progress = (Midlet.frameStartTime - fish.matureTime) / 30000.0F;
			currentNode.y = progress * ConfigTables.roomSizes[tankVariant][1];
		}

		currentNode.rotX = 0.0F;
		currentNode.rotY = 0.0F;
		currentNode.rotZ = 0.0F;
		renderer.renderFrame(menuScene);
	}

	/**
	 * Writes the state in a fixed order that load reads back. The slot count comes before the
	 * slots so load can size its arrays, and cameraFlipped goes last for loadWithFlag to read.
	 */
	public static void save(DataOutputStream stream) throws IOException {
		stream.writeByte(tankVariant);
		stream.writeByte(tankDecor);
		stream.writeFloat(tankHealth);
		stream.writeFloat(tankCleanliness);
		Fish.writeList(stream, fishList);
		Fish.writeList(stream, decorList);
		stream.writeLong(worldTime);
		stream.writeLong(nextBirthTime);
		stream.writeLong(aquariumBirthTime);
		// firstStartTime takes the wall-clock time here on the first save.
		if(firstStartTime == -1L) {
			firstStartTime = System.currentTimeMillis();
		}

		stream.writeLong(firstStartTime);
		stream.writeByte(exitPromoCount);
		int length = slotSpecies.length;
		stream.writeInt(length);

		for(int slot = 0; slot < length; ++slot) {
			stream.writeByte(slotSpecies[slot]);
			stream.writeByte(slotAge[slot]);
			stream.writeFloat(slotTurnDistance[slot]);
			stream.writeFloat(slotSpeed[slot]);
			stream.writeBoolean(slotUsed[slot]);
			stream.writeFloat(slotX[slot]);
			stream.writeFloat(slotY[slot]);
			stream.writeFloat(slotZ[slot]);
			stream.writeFloat(slotPitch[slot]);
			stream.writeFloat(slotYaw[slot]);
			stream.writeFloat(slotRoll[slot]);
		}

		stream.writeInt(foodCount);
		stream.writeInt(medicineCount);
		stream.writeInt(specialFoodCount);
		EventPopup.writeFlags(stream);
		stream.writeBoolean(cameraFlipped);
	}

	/**
	 * Reads fields in save's order and replaces the slot arrays with new ones sized to the stored
	 * count. It then restores ActionHelper state.
	 */
	public static void load(DataInputStream stream) throws IOException {
		tankVariant = stream.readByte();
		tankDecor = stream.readByte();
		tankHealth = stream.readFloat();
		tankCleanliness = stream.readFloat();
		Fish.readList(stream, fishList);
		Fish.readList(stream, decorList);
		worldTime = stream.readLong();
		nextBirthTime = stream.readLong();
		aquariumBirthTime = stream.readLong();
		firstStartTime = stream.readLong();
		if(firstStartTime == -1L) {
			firstStartTime = System.currentTimeMillis();
		}

		exitPromoCount = stream.readByte();
		int length = stream.readInt();
		slotSpecies = new byte[length];
		slotAge = new byte[length];
		slotTurnDistance = new float[length];
		slotSpeed = new float[length];
		slotUsed = new boolean[length];
		slotX = new float[length];
		slotY = new float[length];
		slotZ = new float[length];
		slotPitch = new float[length];
		slotYaw = new float[length];
		slotRoll = new float[length];

		for(int slot = 0; slot < length; ++slot) {
			slotSpecies[slot] = stream.readByte();
			slotAge[slot] = stream.readByte();
			slotTurnDistance[slot] = stream.readFloat();
			slotSpeed[slot] = stream.readFloat();
			slotUsed[slot] = stream.readBoolean();
			slotX[slot] = stream.readFloat();
			slotY[slot] = stream.readFloat();
			slotZ[slot] = stream.readFloat();
			slotPitch[slot] = stream.readFloat();
			slotYaw[slot] = stream.readFloat();
			slotRoll[slot] = stream.readFloat();
		}

		foodCount = stream.readInt();
		medicineCount = stream.readInt();
		specialFoodCount = stream.readInt();
		EventPopup.readFlags(stream);
		ActionHelper.restoreState();
		// older saves stored decor positions at half scale
		if(Game.savedVersion == 1) {
			for(int index = 0; index < decorList.size; ++index) {
				Transform2 decor = (Fish)((Object[])decorList.values)[index];
				decor.x *= 2.0F;
				decor.z *= 2.0F;
			}
		}

	}

	/**
	 * save writes cameraFlipped after everything load reads, so this method reads a stream from
	 * save in full.
	 */
	public static void loadWithFlag(DataInputStream stream) throws IOException {
		load(stream);
		cameraFlipped = stream.readBoolean();
	}

	/**
	 * True once tank health is under 0.1, which includes the floor of 0 that processTimeline
	 * clamps to.
	 */
	public static boolean isTankDead() {
		if(tankHealth < 0.1F) {
			return true;
		} else {
			return false;
		}
	}
}
