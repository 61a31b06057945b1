package aquarium;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import static org.junit.Assert.assertEquals;

/** The game started in its own JVM through PhoneDriver, with a phone's keys and a look inside. */
public class Phone implements AutoCloseable {
	/**
	 * MIDP gives the soft keys and arrows negative codes; STAR and HASH are the codes of '*' and
	 * '#'.
	 */
	public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3,
			RIGHT = -4, STAR = 42, HASH = 35;
	final Process process;
	final PrintWriter in;
	/**
	 * One answer per command, taken in the order the commands were sent.
	 */
	final LinkedBlockingQueue<String> answers = new LinkedBlockingQueue<>();
	/** Everything else the game printed. */
	public final List<String> output = new ArrayList<>();
	public final File home;

	/** Starts the game with file record stores under home (a new folder when null). */
	public static Phone start(File home) throws IOException {
		return start(home, null);
	}

	/** The same, with the resources in the folder over (before) those of the game jar. */
	public static Phone start(File home, File over) throws IOException {
		return new Phone(home != null ? home : Files.createTempDirectory("phone").toFile(), over);
	}

	Phone(File home, File over) throws IOException {
		this.home = home;
		// Reflection keeps its first way of calling a method: the faster one the JVM builds after
		// 15 calls of the same game method is loaded by the MIDlet's class loader and fails.
		ProcessBuilder b = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-Dsun.reflect.inflationThreshold=2147483647", "-Duser.home=" + home, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
				PhoneDriver.class.getName(), "--device", "org/microemu/device/default/dev176x208.xml",
				"--rms", "file", "--appclasspath",
				(over != null ? over + File.pathSeparator : "") + System.getProperty("game.jar"), "phone.Midlet",
				"--propertiesjad", System.getProperty("game.jad"));
		// The emulator's errors join its output, so printed() sees them too.
		b.redirectErrorStream(true);
		process = b.start();
		in = new PrintWriter(process.getOutputStream(), true);
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					// Lines starting with "@@ " are answers to commands; all other lines are game
					// output.
					if (line.startsWith("@@ ")) answers.add(line.substring(3));
					else synchronized (output) {
						output.add(line);
					}
				}
			} catch (IOException e) {
			}
			// At the end of the stream a waiting cmd gets "closed" instead of waiting 300 s.
			answers.add("closed");
		});
		reader.setDaemon(true);
		reader.start();
	}

	/**
	 * After 300 s with no answer the result is "no answer", which fails every check that expects
	 * "ok".
	 */
	public String cmd(String line) {
		in.println(line);
		try {
			String a = answers.poll(300, TimeUnit.SECONDS);
			return a == null ? "no answer" : a;
		} catch (InterruptedException e) {
			return "interrupted";
		}
	}

	public void press(int... codes) {
		StringBuilder b = new StringBuilder("press");
		for (int c : codes) b.append(' ').append(c);
		assertEquals("ok", cmd(b.toString()));
	}

	/** Holds the key down for ms. */
	public void hold(int code, int ms) {
		assertEquals("ok", cmd("hold " + code + " " + ms));
	}

	public String get(String path) {
		return cmd("get " + path);
	}

	/** The character codes (short[]) at path as text, e.g. a label's "….charCodes". */
	public String text(String path) {
		return cmd("text " + path);
	}

	public void set(String path, Object value) {
		assertEquals("ok", cmd("set " + path + " " + value));
	}

	/** Sets a static field of a stand-in as the emulator loads it (the game's own copy is another). */
	public void hostSet(String path, Object value) {
		assertEquals("ok", cmd("hostset " + path + " " + value));
	}

	public String call(String path, Object... args) {
		StringBuilder b = new StringBuilder("call " + path);
		for (Object a : args) b.append(' ').append(a);
		return cmd(b.toString());
	}

	/** Fails unless the path reads value within ms. */
	public void await(String path, Object value, int ms) {
		assertEquals(path, "ok", cmd("wait " + path + " " + value + " " + ms));
	}

	public boolean printed(String text) {
		// Locked against the reader thread, which adds to the list.
		synchronized (output) {
			for (String l : output) if (l.contains(text)) return true;
		}
		return false;
	}

	/** Whether the game printed text within ms. */
	public boolean printed(String text, int ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !printed(text) && System.currentTimeMillis() < end;)
			Thread.sleep(50);
		// Checked once more after the deadline.
		return printed(text);
	}

	/**
	 * A new folder for start(home, over) holding the given res/ files: name, text, name, text...
	 * With none, its res/ is empty for files the caller writes.
	 */
	public static File resources(String... nameAndText) throws IOException {
		File over = Files.createTempDirectory("over").toFile();
		new File(over, "res").mkdir();
		// Names and texts come in pairs; an odd count throws on the last name.
		for (int i = 0; i < nameAndText.length; i += 2)
			Files.write(new File(over, "res/" + nameAndText[i]).toPath(), nameAndText[i + 1].getBytes("UTF-8"));
		return over;
	}

	/** Runs the start to the main menu: logos skipped, loading to 100 %, any key. */
	public Phone toMainMenu() {
		// Loading can take up to a minute on the host.
		await("unnamed.Game.gameState", 7, 60000);
		await("unnamed.Game.loadProgress", 100, 60000);
		press(FIRE);
		await("unnamed.Game.gameState", 8, 10000);
		return this;
	}

	/** The screen as the phone shows it now. */
	public BufferedImage shot() throws IOException {
		File f = File.createTempFile("shot", ".png");
		assertEquals("ok", cmd("shot " + f));
		BufferedImage image = ImageIO.read(f);
		f.delete();
		return image;
	}

	public void close() {
		// Closing stdin ends the driver's loop and System.exit; destroy and a 10 s wait cover a
		// process that hangs.
		in.close();
		process.destroy();
		try {
			process.waitFor(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
		}
	}
}
