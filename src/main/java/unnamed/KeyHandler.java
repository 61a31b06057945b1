/*
 * Turns raw key codes and pointer events into public static flags and coordinates that game states
 * poll each frame and clear with resetKeys once they have acted. setKeyState first matches keypad
 * codes and the softkey codes loaded by Config, and only passes unmatched codes to the canvas's
 * game-action mapping, so setCanvas must run before such a code arrives. The pointer setters store
 * one pending action with its position and request a redraw. The static block also derives two
 * debug action ids and sizes one latch flag per digit sequence.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyHandler {
    // pointer to game view
    public static GameView canvas = null;
    
    // flags for standard keys state
    // (key pressed/released)
    public static boolean fireKeyPressed = false,
                    upPressed = false,
                    downPressed = false,
                    leftPressed = false,
                    rightPressed = false;
    
    // flags for extra keys
    public static boolean starPressed = false,
                    zeroPressed = false;
    
    // soft keys and OK/clear states
    public static boolean softkey1Pressed = false,
                    softkey2Pressed = false,
                    okPressed = false,
                    clearPressed = false,
                    deleteHeld = false;
    
    // flag for any key pressed/released
    public static boolean anyKeyPressed = false;
    
    // latest key code
    public static int lastKeyCode = 0;
    
    // last pointer action: 0 none, 1 fire, 2 tap, 3 drag
    public static byte actionType = 0;
    
    // coordinates for pointer events
    public static int actionX = -1;
    public static int actionY = -1;
    
    // previous coordinates for pointer events
    public static int prevActionX = -1;
    public static int prevActionY = -1;
    
    // key digit sequences, one per debug action
    private static final short[][] sequenceDigits = {
        {'9', '1', '1'}, {'1', '9', '9'}, {'0', '0', '1'}, {'0', '9', '1'}, {'0', '7', '1'},
        {'7', '9', '6', '4'}, {'0', '0', '3'}, {'0', '6', '4', '0', '0'}, {'0', '7', '9', '1'}, {'0', '7', '9', '0'},
        {'0', '3', '1'}, {'0', '6', '1'}, {'0', '4', '1'}, {'0', '4', '4', '1'},{'0', '6', '4', '1'},
        {'0', '6', '4', '2'}, {'9', '3', '0'}, {'9', '3', '4'}, {'9', '3', '6'}, {'9', '3', '1'},
        {'7', '3', '0'}, {'7', '3', '1'}, {'7', '3', '4'}, {'7', '3', '6'},
        {'9', '7', '0', '1'}, {'9', '7', '0', '3'}, {'9', '7', '1', '2'}, {'9', '7', '2', '4'},
        {'9', '7', '1', '6', '8'},
    };
    /**
     * Used while the static block runs and advanced once per debugItems entry, so each derived id
     * equals that entry's position in the list.
     */
    public static byte menuCounter;
    public static final byte renderPanelId;
    public static final byte addAllFishLineId;
    public static final boolean[] latchedActions;
    
    static {
        // names of the debug actions (not used further)
        String[] debugItems = new String[]  {
            "fps", "mem", "win",
            "render panel",
            "next aquarium test",
            "abstract info",
            "clear all alerts",
            "clear all aquarium items",
            "show current score on",
            "show current score off",
            "add all fish one by one in random positions",
            "add all fish one by one in line from left to right",
            "add 10 fishes of one type in random positions",
            "add 10 young fishes of one type in random positions",
            "combotest 1, aq1 + 20 fishes + all by one",
            "combotest 2, aq2 + 40 fishes + all by one",
            "make aquarium full clean",
            "make aquarium -25% dirty",
            "make aquarium +25% dirty",
            "make aquarium full dirty",
            "satiation 0%",
            "satiation 100%",
            "health 1%",
            "health 100%",
            "time forward 1 hour",
            "time forward 3 hours",
            "time forward 12 hours",
            "time forward 24 hours (1 day)",
            "time forward 168 hours (1 week)",
        };
        // Trace: three increments give renderPanelId 3, and seven more advances give
        // addAllFishLineId 11. These match the positions of "render panel" and "add all fish one
        // by one in line from left to right" in debugItems, and the counter ends at 29.
        menuCounter = 0;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        renderPanelId = menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        addAllFishLineId = menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        menuCounter++;
        // One flag per digit sequence: sequenceDigits has 29 rows, the same number the counter
        // reaches.
        latchedActions = new boolean[KeyHandler.sequenceDigits.length];
    }

    // reset all key pressed flags to false
    public static void resetKeys() {
        // Pointer fields (actionType and coordinates) are not touched here. Callers use this to
        // consume a press so the next frame does not handle it again.
        fireKeyPressed = false;
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        starPressed = false;
        zeroPressed = false;
        
        softkey1Pressed = false;
        softkey2Pressed = false;
        okPressed = false;
        clearPressed = false;
        deleteHeld = false;
        
        anyKeyPressed = false;
        lastKeyCode = 0;
    }
    
    // set key state (pressed/released) based on code and game action
    public static void setKeyState(int code, boolean state) {
        if (state) {
            // Only presses update lastKeyCode, so after a release it still holds the last pressed
            // key, which releaseLastKey depends on.
            lastKeyCode = code;
            anyKeyPressed = true;
        }
        
        // 53 is Canvas.KEY_NUM5 and acts as both OK and fire. It is tested before the configured
        // softkeys, so a softkey configured as 53 still behaves as the 5 key.
        if (code == 53) {
            // ok
            okPressed = state;
            fireKeyPressed = state;
            return;
        }

        // When configured codes are equal, the earlier branch wins. With the defaults of 0 for
        // softkey11, softkey22 and softkey3, code 0 counts as softkey 1, never as softkey 2.
        if (code == Config.softkey1Code || code == Config.softkey11Code || code == Config.softkey3Code) {
            // ok
            okPressed = state;
            softkey1Pressed = state;
            return;
        }
        
        if (code == Config.softkey2Code || code == Config.softkey22Code) {
            clearPressed = state;
            softkey2Pressed = state;
            return;
        }
        
        if (code == Config.deleteKeyCode) {
            clearPressed = state;
            deleteHeld = state;
            return;
        }
        
        // KEY_NUM2, 4, 6 and 8 act as arrows before game-action mapping, so they steer even on
        // devices that map them differently.
        if (code == 50) {
            upPressed = state;
            return;
        }
        else if (code == 52) {
            leftPressed = state;
            return;
        }
        else if (code == 54) {
            rightPressed = state;
            return;
        }
        else if (code == 56) {
            downPressed = state;
            return;
        }
        else if (code == 49) { // left up, ignoring
            return;
        }
        else if (code == 51) { // right up, ignoring
            return;
        }
        else if (code == 55) { // left down, ignoring
            return;
        }
        else if (code == 57) { // right down, ignoring
            return;
        }
        else if (code == 48) {
            zeroPressed = state;
            return;
        }
        else if (code == 42) {
            starPressed = state;
            okPressed = state;
            return;
        }
        else if (code == 35) {
            clearPressed = state;
            return;
        }
        
        // Only codes not matched above reach getGameAction, and canvas must have been set with
        // setCanvas for that call.
        switch (canvas.getGameAction(code)) {
            case Canvas.UP:
                upPressed = state;
                break;
            case Canvas.DOWN:
                downPressed = state;
                break;
            case Canvas.LEFT:
                leftPressed = state;
                break;
            case Canvas.RIGHT:
                rightPressed = state;
                break;
            case Canvas.FIRE:
                fireKeyPressed = state;
                okPressed = state;
                break;
            default:
                // ignore
        }
    }

    // store pointer to game view instance
    public static void setCanvas(GameView canvas) {
        KeyHandler.canvas = canvas;
    }
    
    // release the latest pressed key
    public static void releaseLastKey() {
        // Replays lastKeyCode as a release, clearing whichever flags that key set. After resetKeys
        // the code is 0, which with default config clears the softkey 1 and OK flags.
        anyKeyPressed = false;
        setKeyState(lastKeyCode, false);
    }
    
    public static void setPressAction(int x, int y) {
        // All three setters overwrite one pending action, so a press followed by a drag before
        // consumption keeps only the drag. needRedraw is set because hit-testing happens while
        // drawing, as in MenuAction3D.draw.
        actionType = 1;
        actionX = x;
        actionY = y;
        Game.needRedraw = true;
    }

    public static void setDragAction(int x, int y) {
        actionType = 3;
        actionX = x;
        actionY = y;
        Game.needRedraw = true;
    }
    
    public static void setReleaseAction(int x, int y) {
        actionType = 2;
        actionX = x;
        actionY = y;
        Game.needRedraw = true;
    }
    
    public static void saveActionPosition() {
        // Only the position is copied; actionType and the pending action stay as they are.
        prevActionX = actionX;
        prevActionY = actionY;
    }
}
