package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.Config;
import unnamed.Game;
import unnamed.GameView;
import unnamed.KeyHandler;

/**
 * Owns the single game thread and the platform hooks. Shared state is static so other classes can
 * reach it without holding a reference.
 */
public class Midlet extends MIDlet implements Runnable {
	public static boolean running = true;
	public static boolean paused = false;
	private static Game game = null;
	private static Thread thread = null;
	public static GameView canvas = null;
	public static Display display = null;
	public static long frameStartTime;
	public static Midlet instance = null;
	
	
	public Midlet() {
		instance = this;
		game = new Game();
		canvas = new GameView(game);
		KeyHandler.setCanvas(canvas);
		// The loop thread starts in the constructor, before startApp has run, so loadConfig and
		// Game.init run while the display may still be unset.
		thread = new Thread(this);
		thread.start();

	}



	public void startApp() throws MIDletStateChangeException {	
		display = Display.getDisplay(this);
		display.setCurrent(canvas);
		display.numAlphaLevels();//check if midp2
		Midlet.resume();
	}

	public void pauseApp() {
		pause();
		notifyPaused();
	}

	public static void resume() {
		// Both pause and resume return early on a repeated call, so the key release and game
		// callbacks fire once per state change.
		if (paused == false) {
			return;
		}
		KeyHandler.releaseLastKey();
		paused = false;
		Game.onFocus();
	}

	public static void pause() {
		if (paused == true) {
			return;
		}
		// The key is released before the state flips, so a key held when focus is lost does not
		// stay pressed after resume.
		KeyHandler.releaseLastKey();
		paused = true;
		Game.releaseAudio();
	}

	public void destroyApp(boolean unconditional) {
		running = false;
		display.setCurrent(null);
		Game.onExit();
		notifyDestroyed();
	}


	public void run() {
		Config.loadConfig();
		Game.init();
		long deltaT;
		// The loop runs until stop() clears running, and then tears the app down through
		// destroyApp.
		while(running){
			if(paused) {
			       // While paused, the loop only polls twice a second and does no update or paint
			       // work.
			       try {Thread.sleep(500);} catch (Exception e) {}
			}else{
				frameStartTime=System.currentTimeMillis();
				Game.update();
				Midlet.repaintCanvas();
				
				deltaT = System.currentTimeMillis() - frameStartTime;

				// A frame that takes over three seconds triggers a full pause and resume cycle.
				// That releases the held key and calls Game.releaseAudio and then Game.onFocus, as a real
				// focus loss would.
				if(Config.testJvmFreeze) {
					if(deltaT>3000) {
						Midlet.pause();Midlet.resume();
					}
				}

				// Pads each frame to at least 30 ms. For example, 12 ms of work gives an 18 ms
				// sleep. A slow frame still sleeps 10 ms so other threads get time.
				if(deltaT < 30) { 
	    			try {
	    				Thread.sleep(30-deltaT);//fill up the frame to 30 ms
	    			} catch (Exception e) {}
				} else {
	    			try {
	    				Thread.sleep(10);
	    			} catch (Exception e) {}
					Thread.yield();//give priority to other threads
				}
			}
		}
		destroyApp(false);
	}

	public static void stop() {
		running = false;
	}

	public static void repaintCanvas() {
       	// The flag is set before repaint() so the wait loop below cannot see a stale false and
       	// return before the paint even starts.
       	GameView.isPainting = true;

		canvas.repaint();

		// In manual mode this spins until isPainting is cleared. If nothing clears it, the game
		// thread never leaves this loop.
		if (Config.manualRepaintWait) while(GameView.isPainting) Thread.yield();//wait until painting is finished
       	else canvas.serviceRepaints();//explicitly triggers immediate painting
	}
	
	public static final InputStream getResourceStream(String path) {
		return instance.getClass().getResourceAsStream(path);
	}

	public static boolean openPlatformUrl(String url) {
		try {
			// Any exception is reported as false, the same result as a request the platform
			// declined.
			return instance.platformRequest(url);
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean vibrate(int duration) {
		// Vibration runs only when vibrationEnabled is set; otherwise the call always returns false.
		if (Config.vibrationEnabled) {
			try {
				return display.vibrate(duration);
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
