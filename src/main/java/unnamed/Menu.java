package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list of text items, each centred on its own row, under an optional title. Items can be
 * disabled (drawn grey and skipped by scrolling) and can carry option values drawn after the item
 * text. Game draws the background; the menu draws the title, the items and the selection bar.
 */
public final class Menu {
	public int selectedIndex = 0;
	/**
	 * Top of the menu (of the title when there is one).
	 */
	public int y = 0;
	public boolean[] enabled;
	private TextLabel[] items;
	private TextLabel title = null;
	private TextLabel[][] options;
	private int[] values;
	private int width = 0;
	private boolean changed = false;

	public Menu(TextLabel[] items) {
		this.items = items;
		enabled = new boolean[items.length];
		for (int i = 0; i < items.length; ++i) {
			enabled[i] = true;
		}
		options = new TextLabel[items.length][];
		values = new int[items.length];
	}

	/**
	 * Lays the menu out at the width of the widest item (callers always pass a width of -1); a top
	 * of -2 centres the menu on the screen.
	 */
	public void setSize(int w, int top) {
		// Reset first so that a later call can also shrink the bar.
		width = 0;
		for (int i = 0; i < items.length; ++i) {
			int itemWidth = items[i].width;
			if (options[i] != null) {
				int widest = 0;
				for (int j = 0; j < options[i].length; ++j) {
					widest = Math.max(widest, options[i][j].width);
				}
				// The widest option is counted, not the current one, so the bar keeps its width as
				// the value changes. For example, an item 60 wide with options 20 and 30 and a
				// side margin of 4 needs 60 + 4 + 30 = 94, and the bar is 94 + 8 = 102.
				itemWidth += TextLabel.sideMargin + widest;
			}
			width = Math.max(width, itemWidth + (TextLabel.sideMargin << 1));
		}
		// The shift binds after the subtraction, so this is half the space left: a 320 px screen
		// with 5 rows of 16 px gives (320 - 80) / 2 = 120.
		y = top >= 0 ? top : Config.screenHeight - getHeight() >> 1;
	}

	public void setTitle(TextLabel title) {
		this.title = title;
	}

	/**
	 * Height of the drawn menu: one row for the title and one for each item.
	 */
	public int getHeight() {
		// Must match rowHeight in draw, or the centring in setSize and the tap rows go out of
		// step.
		return (items.length + (title != null ? 1 : 0)) * (TextLabel.lineHeight + 2);
	}

	/**
	 * Draws the title and the items; the selected item sits on a blue bar in yellow, disabled items
	 * are grey. A tap on an enabled item selects it and presses OK.
	 */
	public void draw(Graphics g) {
		int rowHeight = TextLabel.lineHeight + 2;
		int rowY = y;
		if (title != null) {
			title.draw(g, -199, rowY + 1);
			rowY += rowHeight;
		}
		for (int i = 0; i < items.length; ++i) {
			TextLabel value = options[i] != null ? options[i][values[i]] : null;
			// Centres the item and its value as one block. The shift applies to the whole
			// difference, as in setSize.
			int x = Config.screenWidth - items[i].width - (value != null ? TextLabel.sideMargin + value.width : 0) >> 1;
			if (i == selectedIndex) {
				g.setColor(4223136);
				g.fillRect(Config.screenWidth - width >> 1, rowY, width, rowHeight);
				TextLabel.color = 16776960;
			}
			if (!enabled[i]) {
				// Set after the selection colour, so a disabled item that is selected is still
				// drawn grey.
				TextLabel.color = 8421504;
			}
			x = items[i].draw(g, x, rowY + 1);
			if (value != null) {
				value.draw(g, x + TextLabel.sideMargin, rowY + 1);
			}
			// TextLabel.color is shared by every label, so it is restored after each row.
			TextLabel.color = 16777215;
			// Only the vertical position is tested, so a tap anywhere across a row hits it. The
			// selection happens while drawing and is acted on as an OK press.
			if (Config.touchEnabled && KeyHandler.actionType == 1 && enabled[i]
					&& KeyHandler.actionY >= rowY && KeyHandler.actionY < rowY + rowHeight) {
				// Consumed here, so one tap can hit only one row.
				KeyHandler.actionType = 0;
				selectedIndex = i;
				KeyHandler.okPressed = true;
			}
			rowY += rowHeight;
		}
	}

	public void setEnabled(int index, boolean on) {
		enabled[index] = on;
	}

	public boolean isEnabled(int index) {
		return enabled[index];
	}

	public void setSelectedIndex(int index) {
		selectedIndex = index;
	}

	/**
	 * Moves the selection up to the previous enabled item, wrapping round at the top.
	 */
	public void scrollUp() {
		// Bounded by the item count, so a menu with every item disabled ends on the item it
		// started from instead of looping forever.
		for (int i = 0; i < items.length; ++i) {
			// Adding items.length keeps the left side non-negative, because Java's % keeps the
			// sign of the dividend.
			selectedIndex = (selectedIndex + items.length - 1) % items.length;
			if (enabled[selectedIndex]) {
				return;
			}
		}
	}

	/**
	 * Moves the selection down to the next enabled item, wrapping round at the bottom.
	 */
	public void scrollDown() {
		for (int i = 0; i < items.length; ++i) {
			selectedIndex = (selectedIndex + 1) % items.length;
			if (enabled[selectedIndex]) {
				return;
			}
		}
	}

	/**
	 * Gives item index a value chosen from options, shown after the item text.
	 */
	public void setOptions(int index, TextLabel[] options) {
		this.options[index] = options;
	}

	public void setValue(int index, int value) {
		values[index] = value;
	}

	public int getValue(int index) {
		return values[index];
	}

	/**
	 * Called every frame before Game takes OK. On an item with options, OK and right step to the
	 * next value and left to the previous one; left and right then press OK, so Game applies the
	 * new value in the same frame. Returns whether the menu changed since the last call.
	 */
	public boolean needsRedraw() {
		if (options[selectedIndex] != null) {
			int step = 0;
			if (KeyHandler.okPressed || KeyHandler.rightPressed) {
				step = 1;
			} else if (KeyHandler.leftPressed) {
				step = -1;
			}
			if (step != 0) {
				KeyHandler.leftPressed = false;
				KeyHandler.rightPressed = false;
				// Set again after stepping, so a left or right press also reaches Game as OK in
				// this frame.
				KeyHandler.okPressed = true;
				int count = options[selectedIndex].length;
				// With + count, stepping back from 0 wraps round: 0 - 1 + 3 = 2 when there are 3
				// options. Values must already lie in 0..count-1.
				values[selectedIndex] = (values[selectedIndex] + step + count) % count;
				changed = true;
			}
		}
		boolean result = changed;
		// Cleared on read, so each change is reported once.
		changed = false;
		return result;
	}

	/**
	 * One frame of the money dialog, which no other code scrolls: up and down move the selection
	 * once per press.
	 */
	public void tick() {
		if (KeyHandler.downPressed) {
			KeyHandler.downPressed = false;
			scrollDown();
			changed = true;
		} else if (KeyHandler.upPressed) {
			KeyHandler.upPressed = false;
			scrollUp();
			changed = true;
		}
	}
}
