package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A text of 16-bit character codes drawn with the phone's font, either on one line or laid out
 * into a wrapped box that can scroll. '^' breaks a line. Font slots: 0 is en.fnt, 1 num.fnt, 2 the
 * locale's font; labels draw with slot 2 once it is loaded and with slot 0 before, drawText draws
 * with slot 1.
 */
public final class TextLabel {
	/**
	 * Slot 2 stays null until the locale's font loads; font() falls back to slot 0 until then.
	 */
	private static Font[] fonts = {Font.getDefaultFont(), Font.getDefaultFont(), null};

	/**
	 * Height of one line: the tallest loaded font.
	 */
	public static int lineHeight;
	/**
	 * Height of the label font, used for the input field, its keys and its cursor.
	 */
	public static short textHeight;
	/**
	 * Room kept for one more character: the label font's line advance.
	 */
	public static int charSpacing;
	/**
	 * Vertical margin; the soft key row stands one margin above the bottom.
	 */
	public static int margin;
	public static int sideMargin = 4;
	/**
	 * Space kept on each side of a popup text box.
	 */
	public static int padding = 4;
	/**
	 * Set while the rotated (demo) layout is on; demo mode is never on, so drawing ignores it.
	 */
	public static boolean inFrame = false;
	/**
	 * A picture, such as the medal, for the next text laid out: layout takes it and paint draws
	 * it left of the text.
	 */
	public static Sprite pendingImage = null;
	/**
	 * Colour of the text drawn next; Menu changes it for selected and disabled items.
	 */
	static int color = 16777215;

	/**
	 * The character codes.
	 */
	public short[] charCodes;
	/**
	 * Width of the text on one line.
	 */
	public short width;
	/**
	 * Width of the laid-out box; 0 until layout has run since the last change.
	 */
	public int contentWidth = 0;
	public int lineCount = 0;
	private int[] lineStarts = null;
	private int[] lineEnds = null;
	private int visibleLines = 0;
	private int scroll = 0;
	private Sprite image = null;

	static {
		// Runs at class load so the metrics hold values before any font file is read.
		setMetrics();
	}

	public TextLabel(String text) {
		charCodes = new short[text.length()];
		for (int i = 0; i < charCodes.length; ++i) {
			// Each UTF-16 code is kept as a short; codes above 0x7FFF turn negative but the char
			// cast in toText restores them.
			charCodes[i] = (short) text.charAt(i);
		}
		width = (short) measureWidth(charCodes);
	}

	public TextLabel(short[] codes) {
		charCodes = codes;
		width = (short) measureWidth(codes);
	}

	/**
	 * Appends the other label's text; the layout must be made again.
	 */
	public void append(TextLabel other) {
		short[] codes = new short[charCodes.length + other.charCodes.length];
		System.arraycopy(charCodes, 0, codes, 0, charCodes.length);
		System.arraycopy(other.charCodes, 0, codes, charCodes.length, other.charCodes.length);
		charCodes = codes;
		width = (short) measureWidth(codes);
		// A contentWidth of 0 makes drawWrapped lay the text out again.
		contentWidth = 0;
		lineCount = 0;
	}

	/**
	 * Draws the text on one line with its top-left corner at (x, y), or centred on the screen when
	 * x is -199, and returns the x just after it.
	 */
	public int draw(Graphics g, int x, int y) {
		if (x == -199) {
			// The shift binds looser than the minus: a 176-wide screen and 60-wide text give x 58.
			x = Config.screenWidth - width >> 1;
		}
		g.setFont(font());
		g.setColor(color);
		g.drawString(toText(charCodes, 0, charCodes.length), x, y, Graphics.TOP | Graphics.LEFT);
		return x + width;
	}

	/**
	 * Wraps the text into a box w wide and h high (h 0: no limit) and scrolls back to the top.
	 * Returns the number of lines.
	 */
	public int layout(int w, int h) {
		if (pendingImage != null) {
			image = pendingImage;
			pendingImage = null;
		}
		// The picture takes its width plus padding from every line's room.
		int indent = image == null ? 0 : image.frameWidth + padding;
		Font font = font();
		// Sized length + 1: n codes never make more than n lines, and empty text still makes one.
		lineStarts = new int[charCodes.length + 1];
		lineEnds = new int[charCodes.length + 1];
		lineCount = wrap(font, charCodes, w - indent, lineStarts, lineEnds);
		contentWidth = 0;
		for (int i = 0; i < lineCount; ++i) {
			int lineWidth = font.stringWidth(toText(charCodes, lineStarts[i], lineEnds[i]));
			if (contentWidth < lineWidth + indent) {
				contentWidth = lineWidth + indent;
			}
		}
		// For example h 50 with lineHeight 16 shows 3 lines; a box lower than one line still shows
		// 1.
		visibleLines = h > 0 ? Math.max(1, h / lineHeight) : lineCount;
		scroll = 0;
		return lineCount;
	}

	/**
	 * Scrolls the box one line down (true) or up (false); returns whether it moved.
	 */
	public boolean scrollLine(boolean down) {
		// Stops once the last line is at the bottom of the box.
		if (down && scroll + visibleLines < lineCount) {
			++scroll;
			return true;
		}
		if (!down && scroll > 0) {
			--scroll;
			return true;
		}
		return false;
	}

	/**
	 * Draws every line of the box, laying it out maxWidth wide first when that has not been done.
	 */
	public void drawWrapped(Graphics g, int x, int y, int maxWidth) {
		if (contentWidth == 0) {
			layout(maxWidth, 0);
		}
		drawLines(g, x, y, 0, lineCount);
	}

	/**
	 * Draws the visible lines of the laid-out box, the picture first when there is one. With
	 * fillBackground the box is filled dark blue behind the text.
	 */
	public void paint(Graphics g, int x, int y, boolean fillBackground) {
		// Fewer rows than the box holds once scrolled near the end.
		int rows = Math.min(visibleLines, lineCount - scroll);
		if (fillBackground) {
			g.setColor(993093);
			// The fill reaches one padding past the text on each side.
			g.fillRect(x - padding, y, contentWidth + (padding << 1), rows * lineHeight);
		}
		if (image != null) {
			image.setPosition(x, y);
			image.paint(g);
			x += image.frameWidth + padding;
		}
		drawLines(g, x, y, scroll, rows);
	}

	/**
	 * Draws the box as paint does, inside a white frame.
	 */
	public void drawOutlined(Graphics g, int x, int y) {
		paint(g, x, y, false);
		g.setColor(16777215);
		g.drawRect(x - 4, y - 2, contentWidth + 7, Math.min(visibleLines, lineCount - scroll) * lineHeight + 3);
	}

	private void drawLines(Graphics g, int x, int y, int first, int count) {
		g.setFont(font());
		g.setColor(color);
		for (int i = 0; i < count; ++i) {
			g.drawString(toText(charCodes, lineStarts[first + i], lineEnds[first + i]), x, y + i * lineHeight, Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Breaks codes into lines no wider than w in font: at '^', or at the last space before the
	 * text gets wider than w. Line i runs from starts[i] to ends[i]; returns the number of lines.
	 * MessageView wraps its text here too, with its own font.
	 */
	static int wrap(Font font, short[] codes, int w, int[] starts, int[] ends) {
		int n = codes.length;
		int count = 0;
		int start = 0;
		// A do-while, so empty text still yields one empty line.
		do {
			int end = start;
			int lineWidth = 0;
			int space = -1;
			while (end < n && codes[end] != '^') {
				int cw = font.charWidth((char) codes[end]);
				// end > start keeps at least one character per line, even one wider than w, so the
				// loop always advances.
				if (lineWidth + cw > w && end > start) {
					break;
				}
				if (codes[end] == ' ') {
					space = end;
				}
				lineWidth += cw;
				++end;
			}
			int next = end;
			// The '^' ends the line and is skipped, not drawn.
			if (end < n && codes[end] == '^') {
				next = end + 1;
			} else if (end < n && space > start) {
				// too long: break at the last space, which is dropped
				end = space;
				// A space at the line's first position is not used, so a word longer than w is cut
				// where it reaches w.
				next = space + 1;
			}
			starts[count] = start;
			ends[count] = end;
			++count;
			start = next;
		} while (start < n);
		return count;
	}

	/**
	 * Draws a plain string with the number font and returns the x just after it.
	 */
	public static int drawText(Graphics g, String text, int x, int y) {
		g.setFont(fonts[1]);
		g.setColor(color);
		g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
		return x + fonts[1].stringWidth(text);
	}

	/**
	 * Width of the codes in the label font.
	 */
	public static int measureWidth(short[] codes) {
		return font().stringWidth(toText(codes, 0, codes.length));
	}

	/**
	 * Loads names[i] into slot i; a missing file leaves the phone's default font in its slot.
	 */
	public static void loadFonts(String[] names, int slots) {
		// Slots past names.length stay null; setMetrics skips them.
		fonts = new Font[slots];
		for (int i = 0; i < names.length; ++i) {
			fonts[i] = readFont(names[i]);
			if (fonts[i] == null) {
				fonts[i] = Font.getDefaultFont();
			}
		}
		setMetrics();
	}

	/**
	 * Loads the locale's font into slot 2; false when the file is missing.
	 */
	public static boolean loadFont(String name) {
		Font font = readFont(name);
		if (font == null) {
			return false;
		}
		fonts[2] = font;
		setMetrics();
		return true;
	}

	/**
	 * A .fnt file names the font by face, style and size, e.g. face=0, style=0, size=8; null when
	 * it is missing.
	 */
	private static Font readFont(String name) {
		ConfigReader reader = new ConfigReader(name);
		// Only the face key decides whether the file counts as present.
		if (reader.getString("face") == null) {
			return null;
		}
		return Font.getFont(reader.getInt("face", 0), reader.getInt("style", 0), reader.getInt("size", 0));
	}

	private static Font font() {
		return fonts[2] != null ? fonts[2] : fonts[0];
	}

	private static void setMetrics() {
		lineHeight = 0;
		for (int i = 0; i < fonts.length; ++i) {
			if (fonts[i] != null && fonts[i].getHeight() > lineHeight) {
				lineHeight = fonts[i].getHeight();
			}
		}
		textHeight = (short) font().getHeight();
		charSpacing = textHeight;
		// margin is always two pixels more than the tallest font.
		margin = lineHeight + 2;
	}

	/**
	 * The codes from..to as a String, leaving out '^'.
	 */
	static String toText(short[] codes, int from, int to) {
		StringBuffer text = new StringBuffer();
		for (int i = from; i < to; ++i) {
			// Break marks are dropped here, so drawString and stringWidth never see '^'.
			if (codes[i] != '^') {
				text.append((char) codes[i]);
			}
		}
		return text.toString();
	}
}
