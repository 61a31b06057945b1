/*
 * Implements a text field edited either by multi-tap phone keys or by a drawn on-screen keyboard
 * driven by touch. Each frame, handleInput reads digit and delete keys from KeyHandler, and
 * nextChar picks a character by cycling through keyTable. The text then either gets that character
 * appended or has its last character replaced. Every change to text goes through refreshText, so
 * the label, the width checks and the cursor stay in step. paintField and paintKeyboard both draw
 * and consume touch actions by setting KeyHandler.actionType to 0; shiftOn and the keyboard label
 * caches are static and shared by every instance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class TextInput
{
    /**
     * Created on the first paint that shows the touch keyboard, and shared by all fields; its
     * width also bounds the toggle's hit area.
     */
    public static TextLabel vkLabel = null;
    public String text = null;
    /**
     * Row n lists what digit key n cycles through, ending with the digit itself, which is what
     * readOnly mode always takes.
     */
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
    /**
     * When set, each digit press appends its digit without cycling, and paintKeyboard shows the
     * smaller symbolKeys grid instead of alphaKeys.
     */
    private boolean readOnly = false;
    public int width = 64;
    public int maxChars = 10;
    /**
     * Time of the last multi-tap press; setting it to 0 makes the next press begin a new
     * character.
     */
    private long lastKeyTime;
    private long lastBlinkTime;
    private int lastKey;
    private int cycleIndex;
    /**
     * Set when a press starts a new cycle and consumed by takeChanged, which makes that press
     * append instead of replacing the last character.
     */
    private boolean changed;
    /**
     * True once 1500 ms pass without a press; while it is false, paintField highlights the last
     * character instead of drawing the blinking cursor.
     */
    private boolean newChar;
    /**
     * Width of the last character, which sets the size of that highlight.
     */
    private int lastCharWidth = 0;
    private TextLabel textLabel = null;
    private int cursorX = 0;
    /**
     * One-element buffer reused so measureWidth can size just the last character code.
     */
    private short[] lastCharBuf = new short[1];
    private boolean cursorVisible = true;
    private static boolean shiftOn = false;
    /**
     * Stays -1 until paintKeyboard measures the widest alphaKeys label once; the symbolKeys grid
     * reuses the same width.
     */
    private static short maxCharWidth = -1;
    /**
     * A backslash marks a cell drawn as no key. The two backslash cells of the last row are
     * covered by the double-width closing key, and the last cell of the second-to-last row carries
     * the backspace arrow.
     */
    private static char[][] alphaKeys = {{'1', '2', '3', '4', '5', '6', '7', '8', '9', 
        '0'}, 
                                         {'q', 'w', 'e', 'r', 't', 'y', 'u', 'i', 'o', 
                                          'p'}, 
                                         {'a', 's', 'd', 'f', 'g', 'h', 'j', 'k', 'l', 
                                          ' '}, 
                                         {'z', 'x', 'c', 'v', 'b', 'n', 'm', ' ', '\\', 
                                          '\\'}}; 
    private static TextLabel[][] alphaLabels = null;
    /**
     * Uses the same markers as alphaKeys on a four-column grid; the backslash cells ending the
     * first two rows stay empty.
     */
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
        // Starting at -1 makes the first digit press always start a new cycle.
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
        // A press more than 1500 ms after the previous one starts a new character, and the cursor
        // blink toggles every 500 ms.
        newChar = Midlet.frameStartTime - lastKeyTime > 1500L;
        if (Midlet.frameStartTime - lastBlinkTime > 500L) {
            cursorVisible = !cursorVisible;
            lastBlinkTime = Midlet.frameStartTime;
        }
        if (KeyHandler.anyKeyPressed) {
            // Key codes 48 to 57 are the digits 0 to 9, used directly as the keyTable row.
            if (KeyHandler.lastKeyCode >= 48 && KeyHandler.lastKeyCode <= 57) {
                KeyHandler.releaseLastKey();
                // A full field refuses a new character but still lets a running cycle replace the
                // last one; returning here leaves the cycle state untouched.
                if (newChar && (textLabel.width >= width || (maxChars != -1 && text.length() >= maxChars))) { 
                    return;
                }
                final char ch = nextChar(KeyHandler.lastKeyCode - 48);
                // takeChanged is true on the first press of a cycle, which appends. Later presses
                // of the same key in time replace the last character, so key 2 pressed twice
                // quickly gives a and then b in one position. In readOnly mode every press takes
                // the append branch.
                if (!takeChanged() && !readOnly) {
                    int last;
                    // An empty text simply becomes the character.
                    if ((last = text.length() - 1) < 0) {
                        text = new StringBuffer().append("").append(ch).toString();
                    }
                    else {
                        text = new StringBuffer().append(text.substring(0, last)).append(ch).toString();
                    }
                }
                else if (width != -1 && textLabel.width + TextLabel.charSpacing < width && ((maxChars != -1 && text.length() < maxChars) || maxChars == -1)) { 
                    text = new StringBuffer().append(text).append(ch).toString();
                }
                else {
                    // A refused character opens no cycle, so the next press cannot overwrite the
                    // last character.
                    resetCycle();
                }
                // Cleared so paintField highlights the new or replaced last character.
                newChar = false;
                refreshText();
                if (!readOnly) {
                    // Measures only the last character, so the highlight covers exactly it.
                    lastCharBuf[0] = textLabel.charCodes[textLabel.charCodes.length - 1];
                    lastCharWidth = TextLabel.measureWidth(lastCharBuf);
                }
                else {
                    // readOnly presses never cycle, so the timer is cleared and the next press
                    // counts as a new character.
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
     * Called by the touch keyboard. It appends only while the label is narrower than width and the
     * text is below maxChars, and clearing lastKeyTime ends any multi-tap cycle.
     */
    private void appendChar(final char ch) {
        if (textLabel.width >= width || (maxChars != -1 && text.length() >= maxChars)) { 
            return;
        }
        text = new StringBuffer().append(text).append(ch).toString();
        refreshText();
        lastKeyTime = 0L;
    }
    
    /**
     * Also restarts the multi-tap state, so the next digit press appends rather than replacing the
     * character before the deleted one.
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
     * Nothing is drawn unless border is set; without it, only the touch toggle check can run.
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
                // During a cycle, the last character gets a filled box ending at cursorX, drawn
                // before the text so the text shows on top. Otherwise a blinking one-pixel line
                // marks the end of the text.
                if (!newChar) {
                    graphics.fillRect(x + cursorX - lastCharWidth, y, lastCharWidth, TextLabel.textHeight);
                }
                else if (cursorVisible) {
                    graphics.drawLine(x + cursorX, y, x + cursorX, y + TextLabel.textHeight - 1);
                }
            }
            if (Config.touchEnabled && border) {
                if (TextInput.vkLabel == null) {
                    TextInput.vkLabel = new TextLabel("vk");
                }
                TextInput.vkLabel.draw(graphics, x + width + 5, y);
            }
            if (Config.touchEnabled) {
                // A type 2 action inside the toggle label flips shiftOn and is consumed, so later
                // handlers ignore it.
                switch (KeyHandler.actionType) {
                    case 2: {
                        if (KeyHandler.actionX > x + width + 5 && KeyHandler.actionX < x + width + 5 + TextInput.vkLabel.width && KeyHandler.actionY > y && KeyHandler.actionY < y + TextLabel.textHeight) {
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
            this.textLabel.draw(graphics, x, y);
        }
    }
    
    /**
     * A different key, or a press after the timeout, restarts at index 0 and flags a new cycle.
     * The same key pressed in time advances and wraps, so key 2 gives a, b, c, 2 and then a again.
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
            if (cycleIndex >= keyTable[keyIndex].length) {
                cycleIndex = 0;
            }
        }
        // Every press restarts the 1500 ms window.
        lastKeyTime = Midlet.frameStartTime;
        if (readOnly) {
            // readOnly mode skips the letters and returns the last entry of the row, the digit.
            return keyTable[keyIndex][keyTable[keyIndex].length - 1];
        }
        return keyTable[keyIndex][cycleIndex];
    }
    
    private void resetCycle() {
        cycleIndex = 0;
        lastKeyTime = 0L;
    }
    
    /**
     * Returns and clears the cycle flag; it is always false before the first key, while lastKey is
     * -1.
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
     * Must run after every text change, because input checks and the cursor use textLabel.width.
     */
    private void refreshText() {
        textLabel = new TextLabel(text);
        // The cursor and the highlight sit right after the last character.
        cursorX = textLabel.width;
    }
    
    /**
     * Draws the keyboard next to the field at y and, when touch is enabled, handles taps in the
     * same pass, so hit tests use the exact rectangles just laid out.
     */
    public final void paintKeyboard(final Graphics graphics, final int y) {
        if (TextInput.maxCharWidth == -1) {
            for (int i = 0; i < TextInput.alphaKeys.length; ++i) {
                for (int j = 0; j < TextInput.alphaKeys[0].length; ++j) {
                    final TextLabel lbl = new TextLabel(new StringBuffer().append("").append(TextInput.alphaKeys[i][j]).toString());
                    if (TextInput.maxCharWidth < lbl.width) {
                        TextInput.maxCharWidth = lbl.width;
                    }
                }
            }
        }
        final short keyWidth = (short)(TextInput.maxCharWidth + 2);
        final short keyHeight = TextLabel.textHeight;
        short keyboardWidth;
        short keyboardHeight;
        if (readOnly) {
            // Each key is keyWidth plus 2 wide with a 2 px gap on both sides, plus a 2 px margin;
            // e.g. keyWidth 8 and 4 columns give 2 + 40 + 10 = 52.
            keyboardWidth = (short)(2 + (keyWidth + 2) * TextInput.symbolKeys[0].length + 2 * (TextInput.symbolKeys[0].length + 1));
            // The height follows the same rule for each row.
            keyboardHeight = (short)(2 + (keyHeight + 2) * TextInput.symbolKeys.length + 2 * (TextInput.symbolKeys.length + 1));
        }
        else {
            keyboardWidth = (short)(2 + (keyWidth + 2) * TextInput.alphaKeys[0].length + 2 * (TextInput.alphaKeys[0].length + 1));
            keyboardHeight = (short)(2 + (keyHeight + 2) * TextInput.alphaKeys.length + 2 * (TextInput.alphaKeys.length + 1));
        }
        // The keyboard is centred horizontally; for example, a 52 px keyboard on a 128 px screen
        // starts at 38.
        final short keyboardX = (short)(Config.screenWidth - keyboardWidth >> 1);
        short keyboardY;
        // Placed charSpacing plus 2 below y, or moved above y when that would run past the bottom
        // of the screen.
        if ((keyboardY = (short)(y + TextLabel.charSpacing + 2)) + keyboardHeight > Config.screenHeight) {
            keyboardY = (short)(y - keyboardHeight - 2);
        }
        graphics.setColor(11184810);
        graphics.fillRect(keyboardX, keyboardY, keyboardWidth, keyboardHeight);
        graphics.setColor(16777215);
        graphics.drawRect(keyboardX, keyboardY, keyboardWidth - 1, keyboardHeight - 1);
        // Key labels are built once and cached for all instances.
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
        // Keys start inside the 1 px frame plus a 2 px gap.
        short keyY = (short)(keyboardY + 1 + 2);
        for (int i = 0; i < keys.length; ++i) {
            short keyX = (short)(keyboardX + 1 + 2);
            int j = 0;
            while (j < keys[0].length) {
                int pressed = 0;
                // Backslash cells get neither a key box nor a touch area, but the column still
                // advances.
                if (keys[i][j] != '\\') {
                    if (Config.touchEnabled) {
                        // Action types 1 and 3 only highlight the key under the point, while type
                        // 2 activates it and is consumed. The bounds are strict, so a touch on a
                        // key's outer edge pixels misses it.
                        switch (KeyHandler.actionType) {
                            case 1:
                            case 3: {
                                if (KeyHandler.actionX > keyX && KeyHandler.actionX < keyX + keyWidth + 2 && KeyHandler.actionY > keyY && KeyHandler.actionY < keyY + keyHeight + 2) {
                                    pressed = 1;
                                }
                                break;
                            }
                            case 2: {
                                if (KeyHandler.actionX > keyX && KeyHandler.actionX < keyX + keyWidth + 2 && KeyHandler.actionY > keyY && KeyHandler.actionY < keyY + keyHeight + 2) {
                                    KeyHandler.actionType = 0;
                                    int insert = 1;
                                    // last key of the second-to-last row is backspace
                                    if (i == keys.length - 2 && j == keys[0].length - 1) {
                                        insert = 0;
                                        deleteChar();
                                    }
                                    if (i == keys.length - 1 && (j == keys[0].length - 1 || j == keys[0].length - 2)) {
                                        insert = 0;
                                    }
                                    if (insert != 0) {
                                        // appendChar applies the same width and maxChars limits as
                                        // keypad input.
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
                    graphics.fillRect(keyX, keyY, keyWidth + 2, keyHeight + 2);
                    graphics.setColor(16777215);
                    graphics.drawRect(keyX, keyY, keyWidth + 2 - 1, keyHeight + 2 - 1);
                    short labelX;
                    // Centres the label in the key, clamped to the left edge when the label is
                    // wider than keyWidth.
                    if ((labelX = (short)(keyWidth - labels[i][j].width >> 1)) < 0) {
                        labelX = 0;
                    }
                    labels[i][j].draw(graphics, keyX + 1 + labelX, keyY + 1);
                }
                if (i == keys.length - 2 && j == keys[0].length - 1) {
                    // backspace arrow
                    final short arrowX = (short)(keyX + 2);
                    final short arrowY = (short)(keyY + 1 + (keyHeight >> 1));
                    final short arrowLength = (short)(keyWidth - 4);
                    graphics.setColor(16777215);
                    graphics.drawLine(arrowX + 1, arrowY, arrowX + arrowLength - 1, arrowY);
                    graphics.drawLine(arrowX + 2, arrowY - 1, arrowX + 2, arrowY + 1);
                    graphics.setColor(0);
                    graphics.drawLine(arrowX, arrowY, arrowX + 3, arrowY - 3);
                    graphics.drawLine(arrowX, arrowY, arrowX + 3, arrowY + 3);
                    graphics.drawLine(arrowX + 3, arrowY - 3, arrowX + 3, arrowY - 1);
                    graphics.drawLine(arrowX + 3, arrowY + 3, arrowX + 3, arrowY + 1);
                    graphics.drawLine(arrowX + 3, arrowY - 1, arrowX + arrowLength, arrowY - 1);
                    graphics.drawLine(arrowX + 3, arrowY + 1, arrowX + arrowLength, arrowY + 1);
                    graphics.drawLine(arrowX + arrowLength, arrowY - 1, arrowX + arrowLength, arrowY + 1);
                }
                // Each step moves one key width, its 2 px border and a 2 px gap. Only the
                // second-to-last cell of the last row falls through to the wide key.
                if (i != keys.length - 1 || j != keys[0].length - 2) {
                    keyX += keyWidth + 2 + 2;
                    j++;
                    continue;
                }
                // double-width key closing the keyboard
                int widePressed = 0;
                // The wide key spans two cells plus the gap between them, 2 * keyWidth + 6 px, and
                // a type 2 tap on it clears shiftOn instead of inserting anything.
                if (Config.touchEnabled) {
                    switch (KeyHandler.actionType) {
                        case 1:
                        case 3: {
                            if (KeyHandler.actionX > keyX && KeyHandler.actionX < keyX + (keyWidth << 1) + 2 + 4 && KeyHandler.actionY > keyY && KeyHandler.actionY < keyY + keyHeight + 2) {
                                widePressed = 1;
                            }
                            break;
                        }
                        case 2: {
                            if (KeyHandler.actionX > keyX && KeyHandler.actionX < keyX + (keyWidth << 1) + 2 + 4 && KeyHandler.actionY > keyY && KeyHandler.actionY < keyY + keyHeight + 2) {
                                KeyHandler.actionType = 0;
                                TextInput.shiftOn = false;
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
                if (widePressed != 0) {
                    graphics.setColor(16777215);
                }
                else {
                    graphics.setColor(11184810);
                }
                graphics.fillRect(keyX, keyY, (keyWidth << 1) + 2 + 4, keyHeight + 2);
                graphics.setColor(16777215);
                graphics.drawRect(keyX, keyY, (keyWidth << 1) + 2 + 4 - 1, keyHeight + 2 - 1);
                // enter arrow
                final short arrowX = (short)(keyX + 2);
                final short arrowY = (short)(keyY + 1 + (keyHeight >> 1));
                final short arrowLength = (short)((keyWidth << 1) + 2 + 4 - 4);
                graphics.setColor(16777215);
                graphics.drawLine(arrowX + 1, arrowY, arrowX + arrowLength - 1, arrowY);
                graphics.drawLine(arrowX + 2, arrowY - 1, arrowX + 2, arrowY + 1);
                graphics.drawLine(arrowX + arrowLength - 2, arrowY, arrowX + arrowLength - 2, arrowY - 3);
                graphics.setColor(0);
                graphics.drawLine(arrowX, arrowY, arrowX + 3, arrowY - 3);
                graphics.drawLine(arrowX, arrowY, arrowX + 3, arrowY + 3);
                graphics.drawLine(arrowX + 3, arrowY - 3, arrowX + 3, arrowY - 1);
                graphics.drawLine(arrowX + 3, arrowY + 3, arrowX + 3, arrowY + 1);
                graphics.drawLine(arrowX + 3, arrowY - 1, arrowX + arrowLength - 3, arrowY - 1);
                graphics.drawLine(arrowX + 3, arrowY + 1, arrowX + arrowLength - 1, arrowY + 1);
                graphics.drawLine(arrowX + arrowLength - 1, arrowY - 4, arrowX + arrowLength - 1, arrowY + 1);
                graphics.drawLine(arrowX + arrowLength - 3, arrowY - 1, arrowX + arrowLength - 3, arrowY - 4);
                graphics.drawLine(arrowX + arrowLength - 1, arrowY - 4, arrowX + arrowLength - 3, arrowY - 4);
                // Ends the row, skipping the final backslash cell that the wide key already
                // covers.
                break;
            }
            // Rows step by key height, border and gap, the same way columns do.
            keyY += keyHeight + 2 + 2;
        }
    }
}
