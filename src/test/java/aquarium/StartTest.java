package aquarium;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 1: the MIDlet starts, shows the logos and the loading bar, and a key reaches the main menu. */
public class StartTest {
	@Test
	public void startsToMainMenu() throws Exception {
		try (Phone p = Phone.start(null)) {
			// State 2 follows the logos and loading bar; starting may take 30 seconds.
			p.await("unnamed.Game.gameState", 2, 30000);
			p.toMainMenu();
			assertEquals("8", p.get("unnamed.Game.gameState"));
		}
	}
}
