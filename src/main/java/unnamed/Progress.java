package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

/**
 * Keeps the game across starts in one record of a MIDP record store, holds the medal steps and
 * coins, and is the progress screen (Game state 17). The record holds Progress's own data followed
 * by the Game.saveState stream:
 *   s32 coins ; s32 done steps (bit s = step s) ; counters.length x s32 counters ; Game.saveState
 */
public final class Progress {
	private static final String STORE_NAME = "aquarium";
	private static final String coinsText = "Coins: ";

	/** From series_id and avatars_id in config.ini. */
	public static int seriesId = 0;
	public static int avatarsId = 100;

	/** Paid top-ups made so far. */
	public static int coins = 0;
	public static int[] counters = new int[1];

	/** Bit s is set once step s is done: 1 a fish evolved, 7 the treasure was found. */
	private static int doneSteps = 0;
	/** Cleared before the midlet stops; later saves are then skipped. */
	private static boolean enabled = true;
	private static TextLabel coinsLabel = null;

	/**
	 * Reads the saved record back: Progress's own data first, then Game.loadState, which restores
	 * the settings, the trial fields and the world. Runs in state 3 before the trial check. A
	 * record saved before the world was first built ends inside the world part; loading it stops
	 * there with the settings restored. No record: a new game.
	 */
	public static void load() {
		try {
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			byte[] data = null;
			// Only record 1 is used. The first addRecord in a new MIDP store gets id 1.
			if (store.getNumRecords() > 0) {
				data = store.getRecord(1);
			}
			// Closed before parsing, so a bad record does not leave the store open.
			store.closeRecordStore();
			if (data == null) {
				return;
			}
			DataInputStream dis = new DataInputStream(new ByteArrayInputStream(data));
			// The read order must match save exactly.
			coins = dis.readInt();
			doneSteps = dis.readInt();
			// Changing counters.length moves every later field, so records written with the old
			// length then read wrongly.
			for (int i = 0; i < counters.length; ++i) {
				counters[i] = dis.readInt();
			}
			try {
				Game.loadState(dis);
			} catch (EOFException eof) {
				// saved before the world was built: nothing more to read
			}
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	/**
	 * Builds the screen's labels; runs once the texts and fonts are loaded (stage 15).
	 */
	public static void init() {
		coinsLabel = new TextLabel(coinsText);
	}

	/**
	 * Writes the record. The argument is not used (every caller passes false). Before the world
	 * is built on a first start (stage 40 not reached) it has no slots yet: World's part then
	 * stops with a NullPointerException and the record keeps what was written up to there.
	 */
	public static void save(boolean unused) {
		// False after saveAndDisable, so nothing is written after the final save.
		if (!enabled) {
			return;
		}
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			dos.writeInt(coins);
			dos.writeInt(doneSteps);
			for (int i = 0; i < counters.length; ++i) {
				dos.writeInt(counters[i]);
			}
			try {
				Game.saveState(dos);
			} catch (NullPointerException npe) {
				// Tolerated only before the world has slots. Otherwise it is rethrown, reaches the
				// outer catch, and no record is written.
				if (World.slotSpecies != null) {
					throw npe;
				}
			}
			dos.flush();
			byte[] data = bos.toByteArray();
			RecordStore store = RecordStore.openRecordStore(STORE_NAME, true);
			// The first save adds record 1; later saves overwrite it.
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception err) {
			err.printStackTrace();
		}
	}

	public static boolean isDone(int step) {
		// Java uses only the low 5 bits of the shift count, so steps run 0 to 31 and step 33 would
		// read step 1.
		return (doneSteps & (1 << step)) != 0;
	}

	/**
	 * Marks step as done; every caller passes true.
	 */
	public static void setDone(int step, boolean done) {
		// Bits are only ever set here, never cleared.
		doneSteps |= 1 << step;
	}

	/**
	 * Called with false after saved data changed: it is saved at once.
	 */
	public static void saveNow(boolean busy) {
		save(false);
	}

	/**
	 * Called with false before the midlet stops: saves one last time, so a change made just before
	 * (tank switch, exit promo, survey) is kept; the save on the way out is then skipped.
	 */
	public static void saveAndDisable(boolean enable) {
		// Saves before disabling; in the other order the final save would be skipped.
		save(false);
		enabled = false;
	}

	/**
	 * Input of the progress screen: back returns to the main menu.
	 */
	public static void update() {
		if (KeyHandler.clearPressed) {
			KeyHandler.clearPressed = false;
			Game.setState((byte)8, Game.mainMenu);
			if (!Config.musicOn) {
				Game.audioPlayer.play(2, 1);
			}
		}
	}

	/**
	 * Title, a row of the medals won (frame s-1 of the medals image is the medal of step s), the
	 * coins and the back soft key. Game has drawn the background.
	 */
	public static void paint(Graphics g) {
		Game.texts[2].draw(g, -199, TextLabel.margin >> 1);
		Sprite medals = Game.medalSprite;
		int x = TextLabel.sideMargin;
		int y = (TextLabel.margin >> 1) + (TextLabel.lineHeight << 1);
		for (int i = 0; i < medals.sequence.length; ++i) {
			// Medal i belongs to step i + 1, so step 0 never shows a medal.
			if (isDone(i + 1)) {
				// wraps onto a new row when the medal would pass the right margin
				if (x + medals.frameWidth > Config.screenWidth - TextLabel.sideMargin) {
					x = TextLabel.sideMargin;
					y += medals.frameHeight + 2;
				}
				medals.setSequenceIndex(i);
				medals.setPosition(x, y);
				medals.paint(g);
				x += medals.frameWidth + 2;
			}
		}
		medals.setSequenceIndex(0);
		y += medals.frameHeight + TextLabel.lineHeight;
		// draw returns the x after the label, so the count follows straight on.
		x = coinsLabel.draw(g, TextLabel.sideMargin, y);
		TextLabel.drawText(g, "" + coins, x, y);
		Game.drawSoftKeys(g, -1, 8);
	}
}
