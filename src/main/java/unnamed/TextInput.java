package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class TextInput
{
    public static TextLabel activeInstance = null;
    public String text = null;
    private char[][] keyTable = {
        {' ', '0'},
        {'.', ',', '-', '?', '@', '1'},
        {'a', 'b', 'c', '2'},
        {'d', 'e', 'f', '3'},
        {'g', 'h', 'i', '4'},
        {'j', 'k', 'l', '5'},
        {'m', 'n', 'o', '6'},
        {'p', 'q', 'r', 's', '7'},
        {'t', 'u', 'v', '8'},
        {'w', 'x', 'y', 'z', '9'}
    };
    private boolean readOnly = false;
    public int width = 64;
    public int maxChars = 10;
    private long lastKeyTime;
    private long lastBlinkTime;
    private int lastKey;
    private int cycleIndex;
    private boolean changed;
    private boolean newChar;
    private int lastCharWidth = 0;
    private TextLabel textImage = null;
    private int cursorX = 0;
    private short[] widthBuf = new short[1];
    private boolean cursorVisible = true;
    private static boolean shiftOn = false;
    private static short maxCharWidth = -1;
    private static char[][] alphaKeys = {{'1', '2', '3', '4', '5', '6', '7', '8', '9', 
        '0'}, 
                                         {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 
                                          'p'}, 
                                         {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 
                                          ' '}, 
                                         {'z', 'x', 'c', 'v', 'b', 'n', 'm', ' ', '\\', 
                                          '\\'}}; 
    private static TextLabel[][] alphaLabels = null;
    private static char[][] symbolKeys = {{'1', '2', '3', '\\'}, 
                                          {'4', '5', '6', '\\'}, 
                                          {'7', '8', '9', ' '}, 
                                          {'0', ' ', '\\', '\\'}}; 
    private static TextLabel[][] symbolLabels = null;
    
    public TextInput(final String text, final int width, final int maxChars, final boolean readOnly)
    {
        this.text = text;
        this.width = width;
        this.maxChars = maxChars;
        this.readOnly = readOnly;
        lastKey = -1;
        resetCycle();
        changed = false;
        lastKeyTime = 0L;
        lastBlinkTime = 0L;
        newChar = true;
        refreshText();
    }
    
    public final void setText(final String text) {
        this.text = text;
        refreshText();
    }
    
    public static boolean isShiftOn() { 
        return shiftOn;
    }
    
    public final void handleInput() {
        // A key press more than 1500 ms after the previous one starts a new character instead of
        // cycling the last one.
        newChar = Midlet.frameStartTime - lastKeyTime > 1500L;
        // The cursor toggles every 500 ms, giving a 1 s blink period.
        if (Midlet.frameStartTime - lastBlinkTime > 500L) {
            cursorVisible = !cursorVisible;
            lastBlinkTime = Midlet.frameStartTime;
        }
        if (KeyHandler.anyKeyPressed) {
            if (KeyHandler.lastKeyCode >= 48 && KeyHandler.lastKeyCode <= 57) {
                KeyHandler.releaseLastKey();
                // A fresh character is refused once the rendered text fills the field or the
                // length limit is reached, though an open cycle may still replace its last
                // character.
                if (newChar && (textImage.width >= width || (maxChars != -1 && text.length() >= maxChars))) { 
                    return;
                }
                final char ch = nextChar(KeyHandler.lastKeyCode - 48);
                // takeChanged is true when this press started a new character, so it appends;
                // otherwise the press cycles and the last character is overwritten in place.
                if (!takeChanged() && !readOnly) {
                    int last;
                    // An empty text has nothing to overwrite, so the cycled character becomes the
                    // whole text.
                    if ((last = text.length() - 1) < 0) {
                        text = new StringBuffer().append("").append(ch).toString();
                    }
                    else {
                        text = new StringBuffer().append(text.substring(0, last)).append(ch).toString();
                    }
                }
                else if (width != -1 && textImage.width + TextLabel.charSpacing < width && ((maxChars != -1 && text.length() < maxChars) || maxChars == -1)) { 
                    text = new StringBuffer().append(text).append(ch).toString();
                }
                else {
                    // A refused character opens no cycle, so the next press cannot overwrite the
                    // last character.
                    resetCycle();
                }
                newChar = false;
                refreshText();
                if (!readOnly) {
                    // Remembers the width of the last glyph so paintField can highlight the
                    // character still open for cycling.
                    widthBuf[0] = textImage.charWidths[textImage.charWidths.length - 1];
                    lastCharWidth = TextLabel.measureWidth(widthBuf);
                }
                else {
                    // In readOnly mode every press yields a fixed character, so the cycle timer is
                    // cleared and the next press starts a new character.
                    lastKeyTime = 0L;
                }
            }
            else if ((KeyHandler.deleteHeld || KeyHandler.leftPressed) && text.length() > 0) {
                KeyHandler.deleteHeld = false;
                KeyHandler.releaseLastKey();
                deleteChar();
            }
        }
    }
    
    /**
     * Touch-keyboard input: appends directly, with the same full-field check as keypad input, and
     * clears the cycle timer so the next keypad press starts a new character.
     */
    private void appendChar(final char ch) {
        if (textImage.width >= width || (maxChars != -1 && text.length() >= maxChars)) { 
            return;
        }
        text = new StringBuffer().append(text).append(ch).toString();
        refreshText();
        lastKeyTime = 0L;
    }
    
    /**
     * Removing a character also ends any open cycle so the next key press appends.
     */
    private void deleteChar() {
        if (text.length() > 0) {
            text = text.substring(0, text.length() - 1);
            resetCycle();
            newChar = true;
            refreshText();
        }
    }
    
    public final void paint(final Graphics graphics, final int x, final int y, final boolean withKeyboard) {
        paintField(graphics, true, x, y, withKeyboard);
    }
    
    /**
     * With border false nothing is drawn; only the touch toggle under the keyboard flag is still
     * checked.
     */
    public final void paintField(final Graphics graphics, final boolean border, final int x, final int y, final boolean withKeyboard) {
        if (border) {
            graphics.setColor(16777215);
            graphics.drawRect(x - 2, y - 2, width + 3, TextLabel.textHeight + 3);
        }
        if (withKeyboard) {
            if (border) {
                graphics.setColor(16711680);
                graphics.drawRect(x - 3, y - 3, width + 5, TextLabel.textHeight + 5);
                graphics.setColor(13158600);
                // While a character is still cycling, its cell left of the cursor is filled;
                // otherwise a blinking line cursor is drawn.
                if (!newChar) {
                    graphics.fillRect(x + cursorX - lastCharWidth, y, lastCharWidth, TextLabel.textHeight);
                }
                else if (cursorVisible) {
                    graphics.drawLine(x + cursorX, y, x + cursorX, y + TextLabel.textHeight - 1);
                }
            }
            if (Config.touchEnabled && border) {
                if (TextInput.activeInstance == null) {
                    TextInput.activeInstance = new TextLabel("vk");
                }
                TextInput.activeInstance.draw(graphics, x + width + 5, y);
            }
            if (Config.touchEnabled) {
                switch (KeyHandler.actionType) {
                    case 2: {
                        // A release inside the "vk" label beside the field toggles shiftOn and
                        // consumes the action so no other handler sees it.
                        if (KeyHandler.actionX > x + width + 5 && KeyHandler.actionX < x + width + 5 + TextInput.activeInstance.width && KeyHandler.actionY > y && KeyHandler.actionY < y + TextLabel.textHeight) {
                            KeyHandler.actionType = 0;
                            TextInput.shiftOn = !TextInput.shiftOn;
                            break;
                        }
                        break;
                    }
                    default:
                        break;
                }
            }
        }
        if (border) {
            this.textImage.draw(graphics, x, y);
        }
    }
    
    /**
     * Picks the character for a keypad digit 0 to 9 used as a keyTable row, cycling through the
     * row on repeated presses of the same key within the timeout.
     */
    private char nextChar(final int keyIndex) {
        if (lastKey != keyIndex) {
            resetCycle();
            lastKey = keyIndex;
            changed = true;
        }
        else if (newChar) {
            resetCycle();
            lastKey = keyIndex;
            changed = true;
        }
        else {
            ++cycleIndex;
            // Wraps after the last entry, e.g. key 7 cycles p, q, r, s, 7, p.
            if (cycleIndex >= keyTable[keyIndex].length) {
                cycleIndex = 0;
            }
        }
        lastKeyTime = Midlet.frameStartTime;
        if (readOnly) {
            // readOnly always takes the last entry of the row, which is the digit itself.
            return keyTable[keyIndex][keyTable[keyIndex].length - 1];
        }
        return keyTable[keyIndex][cycleIndex];
    }
    
    private void resetCycle() {
        cycleIndex = 0;
        lastKeyTime = 0L;
    }
    
    /**
     * Reports and clears whether the last press began a new character; false until a key has been
     * pressed.
     */
    private boolean takeChanged() {
        if (lastKey >= 0) {
            final boolean wasChanged = changed;
            changed = false;
            return wasChanged;
        }
        return false;
    }
    
    /**
     * Must run after every text change, because input checks and the cursor use textImage.width.
     */
    private void refreshText() {
        textImage = new TextLabel(text);
        cursorX = textImage.width;
    }
    
    /**
     * Draws the on-screen keyboard, the symbol grid in readOnly mode and the letter grid
     * otherwise, and handles touches on its keys.
     */
    public final void paintKeyboard(final Graphics graphics, final int y) {
        // Every key is sized to the widest alphaKeys label, measured once and shared by all
        // instances.
        if (TextInput.maxCharWidth == -1) {
            for (int i = 0; i < TextInput.alphaKeys.length; ++i) {
                for (int j = 0; j < TextInput.alphaKeys[0].length; ++j) {
                    final TextLabel lbl = new TextLabel(new StringBuffer().append("").append(TextInput.alphaKeys[i][j]).toString());
                    if (TextInput.maxCharWidth < lbl.width) {
                        TextInput.maxCharWidth = (short)lbl.width;
                    }
                }
            }
        }
        final short key_width = (short)(TextInput.maxCharWidth + 2);
        final short key_height = TextLabel.textHeight;
        short kb_width;
        short kb_height;
        if (readOnly) {
            // Each key is key_width plus 2 wide with a 2 px gap on both sides, plus a 2 px margin;
            // e.g. key_width 8 and 4 columns give 2 + 40 + 10 = 52.
            kb_width = (short)(2 + (key_width + 2) * TextInput.symbolKeys[0].length + 2 * (TextInput.symbolKeys[0].length + 1));
            kb_height = (short)(2 + (key_height + 2) * TextInput.symbolKeys.length + 2 * (TextInput.symbolKeys.length + 1));
        }
        else {
            kb_width = (short)(2 + (key_width + 2) * TextInput.alphaKeys[0].length + 2 * (TextInput.alphaKeys[0].length + 1));
            kb_height = (short)(2 + (key_height + 2) * TextInput.alphaKeys.length + 2 * (TextInput.alphaKeys.length + 1));
        }
        final short kb_start_x = (short)(Config.screenWidth - kb_width >> 1);
        short kb_start_y;
        // The keyboard goes below y, or above it when it would pass the bottom of the screen.
        if ((kb_start_y = (short)(y + TextLabel.charSpacing + 2)) + kb_height > Config.screenHeight) {
            kb_start_y = (short)(y - kb_height - 2);
        }
        graphics.setColor(11184810);
        graphics.fillRect(kb_start_x, kb_start_y, kb_width, kb_height);
        graphics.setColor(16777215);
        graphics.drawRect(kb_start_x, kb_start_y, kb_width - 1, kb_height - 1);
        if (TextInput.alphaLabels == null) {
            TextInput.alphaLabels = new TextLabel[TextInput.alphaKeys.length][TextInput.alphaKeys[0].length];
            for (int i = 0; i < TextInput.alphaKeys.length; ++i) {
                for (int j = 0; j < TextInput.alphaKeys[0].length; ++j) {
                    TextInput.alphaLabels[i][j] = new TextLabel(new StringBuffer().append("").append(TextInput.alphaKeys[i][j]).toString());
                }
            }
        }
        if (TextInput.symbolLabels == null) {
            TextInput.symbolLabels = new TextLabel[TextInput.symbolKeys.length][TextInput.symbolKeys[0].length];
            for (int i = 0; i < TextInput.symbolKeys.length; ++i) {
                for (int j = 0; j < TextInput.symbolKeys[0].length; ++j) {
                    TextInput.symbolLabels[i][j] = new TextLabel(new StringBuffer().append("").append(TextInput.symbolKeys[i][j]).toString());
                }
            }
        }
        final char[][] keys = readOnly ? TextInput.symbolKeys : TextInput.alphaKeys;
        final TextLabel[][] labels = readOnly ? TextInput.symbolLabels : TextInput.alphaLabels;
        short key_start_y = (short)(kb_start_y + 1 + 2);
        for (int i = 0; i < keys.length; ++i) {
            short key_start_x = (short)(kb_start_x + 1 + 2);
            int j = 0;
            while (j < keys[0].length) {
                int pressed = 0;
                // A backslash marks a cell with no plain key: the backspace slot or the space
                // taken by the wide key.
                if (keys[i][j] != '\\') {
                    if (Config.touchEnabled) {
                        switch (KeyHandler.actionType) {
                            case 1:
                            case 3: {
                                if (KeyHandler.actionX > key_start_x && KeyHandler.actionX < key_start_x + key_width + 2 && KeyHandler.actionY > key_start_y && KeyHandler.actionY < key_start_y + key_height + 2) {
                                    pressed = 1;
                                }
                                break;
                            }
                            case 2: {
                                if (KeyHandler.actionX > key_start_x && KeyHandler.actionX < key_start_x + key_width + 2 && KeyHandler.actionY > key_start_y && KeyHandler.actionY < key_start_y + key_height + 2) {
                                    // A release consumes the action so one tap is handled only
                                    // once.
                                    KeyHandler.actionType = 0;
                                    int insert = 1;
                                    // last key of the second-to-last row is backspace
                                    if (i == keys.length - 2 && j == keys[0].length - 1) {
                                        insert = 0;
                                        deleteChar();
                                    }
                                    // The last two cells of the last row belong to the wide key,
                                    // which inserts no character.
                                    if (i == keys.length - 1 && (j == keys[0].length - 1 || j == keys[0].length - 2)) {
                                        insert = 0;
                                    }
                                    if (insert != 0) {
                                        appendChar(keys[i][j]);
                                    }
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    if (pressed != 0) {
                        graphics.setColor(16777215);
                    }
                    else {
                        graphics.setColor(11184810);
                    }
                    graphics.fillRect(key_start_x, key_start_y, key_width + 2, key_height + 2);
                    graphics.setColor(16777215);
                    graphics.drawRect(key_start_x, key_start_y, key_width + 2 - 1, key_height + 2 - 1);
                    short label_x;
                    if ((label_x = (short)(key_width - labels[i][j].width >> 1)) < 0) {
                        label_x = 0;
                    }
                    labels[i][j].draw(graphics, key_start_x + 1 + label_x, key_start_y + 1);
                }
                // The backspace arrow is drawn for this cell even though its label is skipped.
                if (i == keys.length - 2 && j == keys[0].length - 1) {
                    // backspace arrow
                    final short arrow_x = (short)(key_start_x + 2);
                    final short arrow_y = (short)(key_start_y + 1 + (key_height >> 1));
                    final short arrow_len = (short)(key_width - 4);
                    graphics.setColor(16777215);
                    graphics.drawLine(arrow_x + 1, arrow_y, arrow_x + arrow_len - 1, arrow_y);
                    graphics.drawLine(arrow_x + 2, arrow_y - 1, arrow_x + 2, arrow_y + 1);
                    graphics.setColor(0);
                    graphics.drawLine(arrow_x, arrow_y, arrow_x + 3, arrow_y - 3);
                    graphics.drawLine(arrow_x, arrow_y, arrow_x + 3, arrow_y + 3);
                    graphics.drawLine(arrow_x + 3, arrow_y - 3, arrow_x + 3, arrow_y - 1);
                    graphics.drawLine(arrow_x + 3, arrow_y + 3, arrow_x + 3, arrow_y + 1);
                    graphics.drawLine(arrow_x + 3, arrow_y - 1, arrow_x + arrow_len, arrow_y - 1);
                    graphics.drawLine(arrow_x + 3, arrow_y + 1, arrow_x + arrow_len, arrow_y + 1);
                    graphics.drawLine(arrow_x + arrow_len, arrow_y - 1, arrow_x + arrow_len, arrow_y + 1);
                }
                // Only the next-to-last cell of the last row becomes the wide key; it ends the
                // row, so the last cell is never reached.
                if (i != keys.length - 1 || j != keys[0].length - 2) {
                    key_start_x += key_width + 2 + 2;
                    j++;
                    continue;
                }
                // double-width key closing the keyboard
                int wide_pressed = 0;
                if (Config.touchEnabled) {
                    switch (KeyHandler.actionType) {
                        case 1:
                        case 3: {
                            // The wide key spans two keys plus the gap between them.
                            if (KeyHandler.actionX > key_start_x && KeyHandler.actionX < key_start_x + (key_width << 1) + 2 + 4 && KeyHandler.actionY > key_start_y && KeyHandler.actionY < key_start_y + key_height + 2) {
                                wide_pressed = 1;
                            }
                            break;
                        }
                        case 2: {
                            if (KeyHandler.actionX > key_start_x && KeyHandler.actionX < key_start_x + (key_width << 1) + 2 + 4 && KeyHandler.actionY > key_start_y && KeyHandler.actionY < key_start_y + key_height + 2) {
                                KeyHandler.actionType = 0;
                                // Closing the keyboard always turns shift off.
                                TextInput.shiftOn = false;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (wide_pressed != 0) {
                    graphics.setColor(16777215);
                }
                else {
                    graphics.setColor(11184810);
                }
                graphics.fillRect(key_start_x, key_start_y, (key_width << 1) + 2 + 4, key_height + 2);
                graphics.setColor(16777215);
                graphics.drawRect(key_start_x, key_start_y, (key_width << 1) + 2 + 4 - 1, key_height + 2 - 1);
                // enter arrow
                final short arrow_x = (short)(key_start_x + 2);
                final short arrow_y = (short)(key_start_y + 1 + (key_height >> 1));
                final short arrow_len = (short)((key_width << 1) + 2 + 4 - 4);
                graphics.setColor(16777215);
                graphics.drawLine(arrow_x + 1, arrow_y, arrow_x + arrow_len - 1, arrow_y);
                graphics.drawLine(arrow_x + 2, arrow_y - 1, arrow_x + 2, arrow_y + 1);
                graphics.drawLine(arrow_x + arrow_len - 2, arrow_y, arrow_x + arrow_len - 2, arrow_y - 3);
                graphics.setColor(0);
                graphics.drawLine(arrow_x, arrow_y, arrow_x + 3, arrow_y - 3);
                graphics.drawLine(arrow_x, arrow_y, arrow_x + 3, arrow_y + 3);
                graphics.drawLine(arrow_x + 3, arrow_y - 3, arrow_x + 3, arrow_y - 1);
                graphics.drawLine(arrow_x + 3, arrow_y + 3, arrow_x + 3, arrow_y + 1);
                graphics.drawLine(arrow_x + 3, arrow_y - 1, arrow_x + arrow_len - 3, arrow_y - 1);
                graphics.drawLine(arrow_x + 3, arrow_y + 1, arrow_x + arrow_len - 1, arrow_y + 1);
                graphics.drawLine(arrow_x + arrow_len - 1, arrow_y - 4, arrow_x + arrow_len - 1, arrow_y + 1);
                graphics.drawLine(arrow_x + arrow_len - 3, arrow_y - 1, arrow_x + arrow_len - 3, arrow_y - 4);
                graphics.drawLine(arrow_x + arrow_len - 1, arrow_y - 4, arrow_x + arrow_len - 3, arrow_y - 4);
                break;
            }
            key_start_y += key_height + 2 + 2;
        }
    }
}
