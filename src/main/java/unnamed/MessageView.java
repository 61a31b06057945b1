package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The error text of state 13. It draws with the phone's own font, so it works before any .fnt has
 * loaded; '^' breaks a line and long lines wrap to the width given by setSize.
 */
public final class MessageView {
	/**
	 * Height left free at the bottom of the screen for the "[0] - exit" hint drawn at height - 20.
	 */
	public static int barHeight = 24;
	private static final Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	private String text;
	private Vector lines = new Vector();
	private int visibleLines = 0;
	private int scroll = 0;

	public MessageView(String text) {
		this.text = text;
	}

	/**
	 * Wraps the text into a box of w by h pixels, with a 4 px border, and scrolls back to the top.
	 */
	public void setSize(int w, int h) {
		lines.removeAllElements();
		scroll = 0;
		visibleLines = (h - 8) / font.getHeight();
		int n = text.length();
		int start = 0;
		do {
			int end = start;
			int lineWidth = 0;
			int space = -1;
			while (end < n && text.charAt(end) != '^') {
				int cw = font.charWidth(text.charAt(end));
				if (lineWidth + cw > w - 8 && end > start) {
					break;
				}
				if (text.charAt(end) == ' ') {
					space = end;
				}
				lineWidth += cw;
				++end;
			}
			int next = end;
			if (end < n && text.charAt(end) == '^') {
				next = end + 1;
			} else if (end < n && space > start) {
				// too long: break at the last space, which is dropped
				end = space;
				next = space + 1;
			}
			lines.addElement(text.substring(start, end));
			start = next;
		} while (start < n);
	}

	/**
	 * Scrolls one line down (true) or up (false) while there is more text that way.
	 */
	public void setEnabled(boolean down) {
		if (down) {
			if (scroll + visibleLines < lines.size()) {
				++scroll;
			}
		} else if (scroll > 0) {
			--scroll;
		}
	}

	/**
	 * Draws the visible lines in white with the box's top-left corner at (x, y).
	 */
	public void cancelAction(Graphics g, int x, int y) {
		g.setFont(font);
		g.setColor(16777215);
		for (int i = 0; i < visibleLines && scroll + i < lines.size(); ++i) {
			g.drawString((String) lines.elementAt(scroll + i), x + 4, y + 4 + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}
}
