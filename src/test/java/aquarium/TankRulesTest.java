package aquarium;

import static aquarium.Phone.*;
import static aquarium.ShopTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 9: the rules of the tank, with fish bought through the shop. */
public class TankRulesTest {

	/** The inventory screen (3D item 1) shows the tank's health; back returns to the 3D menu. */
	static float healthAfterADay(Phone p) {
		openMenu(p);
		take(p, 1);
		p.await(STATE, INVENTORY, 5000);
		// Tank health changes in five-minute steps over days, which no test waits for: a day
		// passes while this screen is shown, where nothing moves the fish.
		passHours(p, 24);
		float health = num(p, "unnamed.World.tankHealth");
		p.press(RIGHT_SOFT);
		p.await(STATE, DIALOG, 5000);
		p.press(RIGHT_SOFT);
		p.await(STATE, INTRO, 5000);
		return health;
	}

	/**
	 * The small tank supports baseFood[0] (5) fish: with 5 its health stays full, a sixth lowers
	 * it, and the air pump, which supports upgradeFood[0] (3) more, brings it back.
	 */
	@Test
	public void overcrowdingLowersTheTankHealthAndWithinCapacityItStays() throws Exception {
		try (Phone p = Phone.start(null).toMainMenu()) {
			toAquarium(p);
			// Money only grows through paid messages and three invites of 10, less than six fish
			// and a pump cost, so the test starts rich.
			p.set("unnamed.Game.score", 2000);
			assertEquals("5", p.get("unnamed.ConfigTables.baseFood.0"));
			for (int i = 0; i < 5; i++) buy(p, 0, 0);
			assertEquals("5", p.get("unnamed.World.fishList.size"));
			// Within capacity the health stays exactly full.
			assertEquals(100, healthAfterADay(p), 0);
			buy(p, 0, 0);
			assertEquals("6", p.get("unnamed.World.fishList.size"));
			// (5 - 6 + 0.5) * (-100 / 864) / (baseFood[1] - baseCapacity[1] + 0.5) a step, 288 steps
			float range = num(p, "unnamed.ConfigTables.baseFood.1") - num(p, "unnamed.ConfigTables.baseCapacity.1") + 0.5f;
			// 288 / 864 is a third, so lost equals -50 / (3 * range).
			float lost = -288 * 0.5f * 100 / 864 / range;
			// The 0.05 allows for float rounding over 288 steps.
			assertEquals(100 - lost, healthAfterADay(p), 0.05f);
			buy(p, 4, 0);
			assertEquals("33", p.get("unnamed.World.decorList.values.0.species"));
			// The pump raises the capacity to 5 + 3, so six fish fit again.
			assertEquals(100, healthAfterADay(p), 0);
		}
	}

	/**
	 * Fish of three sizes keep their radius (baseSizes times their scale) inside the room while
	 * they swim; three of a kind swim as a shoal behind the first of them.
	 */
	@Test
	public void fishStayInTheRoomAndAShoalFollowsItsLeader() throws Exception {
		try (Phone p = Phone.start(null).toMainMenu()) {
			toAquarium(p);
			// Money only grows through paid messages and three invites of 10, so the test starts rich.
			p.set("unnamed.Game.score", 2000);
			// 18 (size 0.4), 11 (0.3), then three of 1 (0.25, shoals of up to 6)
			int[] index = { 17, 10, 0, 0, 0 };
			for (int i : index) buy(p, 0, i);
			// the shoal forms at once: its first member, not the first fish of the tank, leads
			p.await("unnamed.World.shoalActive", true, 3000);
			// Only the three fish of species 1 form the shoal.
			assertEquals("3", p.get("unnamed.World.shoalMembers.size"));
			String leader = "unnamed.World.shoalMembers.values.0";
			assertEquals("1", p.get(leader + ".species"));
			assertEquals("-1", p.get(leader + ".targetCode"));
			assertEquals("0.5", p.get(leader + ".speed"));
			for (int i = 1; i < 3; i++) {
				assertEquals("131072", p.get("unnamed.World.shoalMembers.values." + i + ".targetCode"));
				assertEquals("0.7", p.get("unnamed.World.shoalMembers.values." + i + ".speed"));
			}
			float w = num(p, "unnamed.ConfigTables.roomSizes.0.0"), h = num(p, "unnamed.ConfigTables.roomSizes.0.1"),
					d = num(p, "unnamed.ConfigTables.roomSizes.0.2");
			// Sizes do not change while they swim, so the radii are read once.
			float[] r = new float[index.length];
			for (int f = 0; f < r.length; f++) {
				String fish = "unnamed.World.fishList.values." + f;
				r[f] = num(p, "unnamed.ConfigTables.baseSizes." + p.get(fish + ".species")) * num(p, fish + ".renderScale");
			}
			float[] min = { 99, 99, 99 }, max = { -99, -99, -99 };
			// About 200 samples over 20 seconds, one every 100 ms.
			for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end;) {
				for (int f = 0; f < r.length; f++) {
					String fish = "unnamed.World.fishList.values." + f;
					float x = num(p, fish + ".x"), y = num(p, fish + ".y"), z = num(p, fish + ".z");
					assertTrue(fish + " x " + x, x >= r[f] && x <= w - r[f]);
					assertTrue(fish + " y " + y, y >= r[f] && y <= h - r[f]);
					assertTrue(fish + " z " + z, z <= -r[f] && z >= r[f] - d);
					min[0] = Math.min(min[0], x);
					max[0] = Math.max(max[0], x);
					min[2] = Math.min(min[2], z);
					max[2] = Math.max(max[2], z);
				}
				Thread.sleep(100);
			}
			// they did swim
			assertTrue(max[0] - min[0] > 1 && max[2] - min[2] > 0.5f);
			// sent down a unit, a fish sinks a step at a time, each step less to go, and stops
			String fish = "unnamed.World.fishList.values.0";
			p.set(fish + ".wanderDistance", 100);
			p.set(fish + ".y", 2);
			p.set(fish + ".velocityY", -1);
			// Half a second is taken as long enough for the descent to end.
			Thread.sleep(500);
			assertTrue(num(p, fish + ".velocityY") >= -1);
			assertTrue(num(p, fish + ".y") >= 0.99f);
		}
	}
}
