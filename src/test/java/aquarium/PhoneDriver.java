package aquarium;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Runs the real MIDlet in MicroEmulator without a window, in its own JVM, and takes one command a
 * line on standard input; each answer is one line starting with "@@ " on standard output:
 * press CODE..., hold CODE MS, get PATH, text PATH (a short[] of character codes as text), set PATH
 * VALUE, call PATH ARG..., wait PATH VALUE MS, shot FILE. A PATH is a class name followed by static
 * fields, then fields, array indices or no-argument methods ("unnamed.World.fishList.size",
 * "unnamed.Game.texts.4.charCodes", "unnamed.Game.getScore()"), read in the running game.
 * hostset CLASS.FIELD VALUE sets a static field of a class the emulator loads (a stand-in).
 * The result of the last call is read through the path "aquarium.PhoneDriver.last".
 */
public class PhoneDriver {
	static Object last;
	static MIDlet midlet;
	static DisplayAccess display;

	public static void main(String[] args) throws Exception {
		org.microemu.app.Headless.main(args);
		// Waits up to 300 × 50 ms = 15 s for the MIDlet's first screen; until then display is null
		// and key commands answer "error".
		for (int i = 0; i < 300 && display == null; i++) {
			midlet = MIDletBridge.getCurrentMIDlet();
			if (midlet != null) {
				DisplayAccess da = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
				if (da != null && da.getCurrent() != null) display = da;
			}
			Thread.sleep(50);
		}
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; (line = in.readLine()) != null;) {
			String answer;
			try {
				// Words are split on runs of spaces, so no value can contain a space.
				answer = run(line.trim().split(" +"));
			} catch (Throwable e) {
				// Every failure, reflection included, still gives one answer line, so the answers
				// stay in step with the commands.
				answer = "error " + e;
			}
			System.out.println("@@ " + answer);
			// Flushed so the answer reaches the test at once.
			System.out.flush();
		}
		System.exit(0);
	}

	static String run(String[] c) throws Exception {
		switch (c[0]) {
		case "press":
			// Each key takes 150 ms down plus 150 ms released.
			for (int i = 1; i < c.length; i++) hold(Integer.parseInt(c[i]), 150);
			return "ok";
		case "hold":
			hold(Integer.parseInt(c[1]), Integer.parseInt(c[2]));
			return "ok";
		case "get":
			return String.valueOf(resolve(c[1], null, null));
		case "text":
			// The path must end at a short[]; each code is cast to one char.
			short[] codes = (short[]) resolve(c[1], null, null);
			StringBuilder t = new StringBuilder();
			for (short code : codes) t.append((char) code);
			return t.toString();
		case "set":
			return String.valueOf(resolve(c[1], c[2], null));
		case "hostset":
			// a static field of a class the emulator itself loads (the stand-ins), not the MIDlet's copy
			int dot = c[1].lastIndexOf('.');
			Field hf = field(Class.forName(c[1].substring(0, dot)), c[1].substring(dot + 1));
			hf.set(null, convert(c[2], hf.getType()));
			return "ok";
		case "call":
			String[] a = new String[c.length - 2];
			System.arraycopy(c, 2, a, 0, a.length);
			return String.valueOf(last = resolve(c[1], null, a));
		case "wait":
			long end = System.currentTimeMillis() + Long.parseLong(c[3]);
			String v;
			// Matching is on the value's string form, polled every 30 ms; a timeout answers with
			// the last value read.
			while (!(v = String.valueOf(resolve(c[1], null, null))).equals(c[2])) {
				if (System.currentTimeMillis() > end) return "timeout " + v;
				Thread.sleep(30);
			}
			return "ok";
		case "shot":
			Image img = Image.createImage(176, 208);
			display.paint(img.getGraphics());
			// The device screen is 176×208; type 1 is TYPE_INT_RGB.
			java.awt.image.BufferedImage out = new java.awt.image.BufferedImage(176, 208, 1);
			int[] rgb = new int[176 * 208];
			img.getRGB(rgb, 0, 176, 0, 0, 176, 208);
			out.setRGB(0, 0, 176, 208, rgb, 0, 176);
			ImageIO.write(out, "png", new File(c[1]));
			return "ok";
		}
		return "unknown " + c[0];
	}

	static void hold(int code, int ms) throws InterruptedException {
		display.keyPressed(code);
		Thread.sleep(ms);
		display.keyReleased(code);
		// Each key ends with 150 ms released before the next command runs.
		Thread.sleep(150);
	}

	/** Reads a path; with a value, sets its last field; with arguments, calls its last method. */
	static Object resolve(String path, String value, String[] args) throws Exception {
		String[] p = path.split("\\.");
		int i = p.length - 1;
		Class<?> cls = null;
		// Takes the longest prefix that loads as a class: in "unnamed.Game.gameState" that is
		// unnamed.Game, and i ends on gameState.
		for (; i > 0 && cls == null; i--) cls = load(join(p, i));
		Object o = null;
		for (i += 1; i < p.length; i++) {
			String name = p[i];
			boolean last = i == p.length - 1;
			// Arguments apply only to the last part, which is then a method.
			if (last && args != null) return invoke(cls, o, name, args);
			// A numeric part on an array is an index.
			if (o != null && o.getClass().isArray() && name.matches("\\d+")) {
				o = java.lang.reflect.Array.get(o, Integer.parseInt(name));
			} else if (name.endsWith("()")) {
				Method m = find(cls, name.substring(0, name.length() - 2), 0);
				o = m.invoke(o);
			} else {
				Field f = field(cls, name);
				if (last && value != null) {
					f.set(o, convert(value, f.getType()));
					return "ok";
				}
				// A static field is read with no receiver.
				o = f.get(Modifier.isStatic(f.getModifiers()) ? null : o);
			}
			// A null anywhere along the path ends it, and the answer is "null".
			if (o == null) return null;
			// Later parts are looked up on the value's runtime class, not the field's declared
			// type.
			cls = o.getClass();
		}
		return o;
	}

	static Class<?> load(String name) {
		// the MIDlet's class loader would give this class again, with its own fields
		if (name.equals(PhoneDriver.class.getName())) return PhoneDriver.class;
		try {
			// The MIDlet's loader comes first, for the game's classes; the driver's loader is the
			// fallback for the emulator's.
			return Class.forName(name, true, midlet.getClass().getClassLoader());
		} catch (Throwable e) {
			try {
				return Class.forName(name);
			} catch (Throwable e2) {
				return null;
			}
		}
	}

	static String join(String[] p, int n) {
		StringBuilder b = new StringBuilder(p[0]);
		for (int i = 1; i < n; i++) b.append('.').append(p[i]);
		return b.toString();
	}

	static Field field(Class<?> cls, String name) throws NoSuchFieldException {
		// Superclasses are searched too, so inherited private fields are found.
		for (Class<?> k = cls; k != null; k = k.getSuperclass()) {
			try {
				Field f = k.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
			}
		}
		throw new NoSuchFieldException(name);
	}

	static Method find(Class<?> cls, String name, int n) throws NoSuchMethodException {
		for (Class<?> k = cls; k != null; k = k.getSuperclass())
			for (Method m : k.getDeclaredMethods())
				if (m.getName().equals(name) && m.getParameterTypes().length == n) {
					m.setAccessible(true);
					return m;
				}
		throw new NoSuchMethodException(name);
	}

	static Object invoke(Class<?> cls, Object o, String name, String[] args) throws Exception {
		Method m = find(cls, name, args.length);
		Object[] v = new Object[args.length];
		for (int i = 0; i < v.length; i++) v[i] = convert(args[i], m.getParameterTypes()[i]);
		return m.invoke(o, v);
	}

	static Object convert(String s, Class<?> t) {
		if (t == int.class) return Integer.valueOf(s);
		if (t == long.class) return Long.valueOf(s);
		if (t == byte.class) return Byte.valueOf(s);
		if (t == short.class) return Short.valueOf(s);
		if (t == float.class) return Float.valueOf(s);
		if (t == boolean.class) return Boolean.valueOf(s);
		// Any other type receives the string itself; "null" gives null.
		return "null".equals(s) ? null : s;
	}
}
