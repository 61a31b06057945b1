package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The error text of state 13. It draws with the phone's own font, so it works before any .fnt has
 * loaded; it wraps like TextLabel: '^' breaks a line and long lines wrap to the width given by
 * setSize.
 */
public final class MessageView {
	/**
	 * Height left free at the bottom of the screen for the "[0] - exit" hint drawn at height - 20.
	 */
	public static int barHeight = 24;
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private String text;
	private short[] codes;
	private int[] lineStarts;
	private int[] lineEnds;
	private int lineCount = 0;
	private int visibleLines = 0;
	private int scroll = 0;

	public MessageView(String text) {
		this.text = text;
		// Held as char codes because TextLabel.wrap and toText work on codes.
		codes = new short[text.length()];
		for (int i = 0; i < codes.length; ++i) {
			codes[i] = (short) text.charAt(i);
		}
	}

	/**
	 * Wraps the text into a box of w by h pixels, with a 4 px border, and scrolls back to the top.
	 */
	public void setSize(int w, int h) {
		// Sized for the worst case of one line per character, plus one.
		lineStarts = new int[codes.length + 1];
		lineEnds = new int[codes.length + 1];
		// Takes off 4 px of border on each side.
		lineCount = TextLabel.wrap(font, codes, w - 8, lineStarts, lineEnds);
		// A box 200 high with a 16 px font shows (200 - 8) / 16 = 12 lines; a box under 8 px plus
		// one font height shows none.
		visibleLines = (h - 8) / font.getHeight();
		scroll = 0;
	}

	/**
	 * Scrolls one line down (true) or up (false) while there is more text that way.
	 */
	public void scrollLine(boolean down) {
		if (down) {
			// Stops once the last line is in view: with 20 lines and 12 visible, scroll goes no
			// higher than 8.
			if (scroll + visibleLines < lineCount) {
				++scroll;
			}
		} else if (scroll > 0) {
			--scroll;
		}
	}

	/**
	 * Draws the visible lines in white with the box's top-left corner at (x, y).
	 */
	public void draw(Graphics g, int x, int y) {
		g.setFont(font);
		g.setColor(16777215);
		for (int i = 0; i < visibleLines && scroll + i < lineCount; ++i) {
			g.drawString(TextLabel.toText(codes, lineStarts[scroll + i], lineEnds[scroll + i]), x + 4, y + 4 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
