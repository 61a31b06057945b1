package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

import phone.Midlet;

/**
 * Plays the game's sounds through MMAPI: id 0 is the music, 1 the scroll tick, 2 the click, each
 * from /res/sound<id>.wav. Nothing plays until the sound set-up has switched sound on. Every
 * error MMAPI throws is caught, so a phone without audio just stays silent.
 */
public final class SoundPlayer {
	/** On once the five-argument play has set the players up. */
	public static boolean soundEnabled = false;

	private final Player[] players = new Player[3];
	private final long[] startTimes = new long[3];
	private boolean manyPlayers = false;
	private int threads = -1;
	private boolean resetPos = true;
	private boolean enableStop = false;
	/** Sound threads still running. */
	private int running = 0;

	public SoundPlayer() {
	}

	/**
	 * Set-up with the config options, then plays sound id once. manyPlayers keeps one player per
	 * sound, else only the last one stays open; threads above 0 starts sounds on up to that many
	 * threads of their own; resetPos rewinds before each start; enableStop lets a new request stop a
	 * sound that has played for at least Config.stopWaitMs (else it is left playing).
	 */
	public void play(int id, boolean manyPlayers, int threads, boolean resetPos, boolean enableStop) {
		this.manyPlayers = manyPlayers;
		this.threads = threads;
		this.resetPos = resetPos;
		this.enableStop = enableStop;
		soundEnabled = true;
		play(id, 1);
	}

	/**
	 * Plays sound id, loops times (-1 endlessly).
	 */
	public void play(final int id, final int loops) {
		if (!soundEnabled) {
			return;
		}
		// With threads above 0 the request returns here even when every thread is busy, so it is
		// dropped, not queued and not played on the caller's thread.
		if (threads > 0) {
			if (running < threads) {
				++running;
				new Thread(new Runnable() {
					public void run() {
						start(id, loops);
						--running;
					}
				}).start();
			}
			return;
		}
		start(id, loops);
	}

	/**
	 * Synchronized so sound threads, release and stopAll never work on the players array at the
	 * same time.
	 */
	private synchronized void start(int id, int loops) {
		try {
			Player player = players[id];
			if (player == null) {
				// With one player kept, every other player is closed before a new one is made, so
				// at most one stays open.
				if (!manyPlayers) {
					release();
				}
				// An id outside 0..2 throws on the array, which the catch below turns into
				// silence.
				player = Manager.createPlayer(Midlet.getResourceStream("/res/sound" + id + ".wav"), "audio/x-wav");
				player.realize();
				player.prefetch();
				players[id] = player;
			}
			if (player.getState() == Player.STARTED) {
				// A sound already playing is left alone unless stopping is on and it started at
				// least Config.stopWaitMs ago.
				if (!enableStop || System.currentTimeMillis() - startTimes[id] < Config.stopWaitMs) {
					return;
				}
				player.stop();
			}
			if (resetPos) {
				player.setMediaTime(0L);
			}
			player.setLoopCount(loops);
			player.start();
			// Recorded after start, for the check above on the next request.
			startTimes[id] = System.currentTimeMillis();
		} catch (Throwable err) {
			err.printStackTrace();
		}
	}

	/**
	 * Closes every player; they are made again when next played.
	 */
	public synchronized void release() {
		for (int i = 0; i < players.length; ++i) {
			if (players[i] != null) {
				players[i].close();
				// Nulled so the next start makes the player again.
				players[i] = null;
			}
		}
	}

	public synchronized void stopAll() {
		for (int i = 0; i < players.length; ++i) {
			if (players[i] != null) {
				// Each stop has its own try, so one failing player does not keep the rest playing.
				try {
					players[i].stop();
				} catch (Throwable err) {
					err.printStackTrace();
				}
			}
		}
	}
}
