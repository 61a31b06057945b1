/*
 * Runs a two-level menu drawn as a three-column grid of spinning 3D items: menu 101 holds item ids
 * 0 to 5 and menu 102 holds ids 6 to 10. Per-menu arrays of ids, angles, speeds and acceleration
 * signs live in MultiTypeMaps keyed by menu id, so initMenus must run before enterMenu, update or
 * draw. update reads KeyHandler flags to move the selection, act on OK or go back, then advances
 * the spin in fixed 50 ms steps. draw places and scales one node per item, prints captions, and
 * turns pointer hits into selections or OK presses.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

// menu action 3D
public final class MenuAction3D {
    // selects where the back key leads from the top-level menu
    public static boolean useAltScreen = true;
    
    // item ids of each menu (byte arrays)
    public static MultiTypeMap itemIds;
    // current angles for menu items (for animation)
    public static MultiTypeMap angles;
    // speeds for menu item rotation
    public static MultiTypeMap speeds;
    // accelerations for menu item rotation
    public static MultiTypeMap accelerations;
    
    // timer for menu item rotation
    public static long lastUpdateMs = 0L;
    // current menu and selected item
    public static byte currentMenu = -1, selectedIndex = -1, previousIndex = -1;
    // time when selection changed
    public static long selectionChangeMs = 0;
    
    // map with recent menu visits (key is menu id)
    public static MultiTypeMap recentMenus;
    /**
     * recordMenuVisit trims while size is at least this value, so with 5 at most four menus stay
     * remembered. Static initializers run in textual order, so this is already 5 when the map
     * below is created.
     */
    public static int maxRecentMenus = 5;
    
    // initialize the recent menus map
    static {
        recentMenus = new MultiTypeMap((byte) 1, (byte) 1, maxRecentMenus);
    }
    
    /**
     * Item ids serve as texture indices in draw, as keys into ConfigTables.itemLabels, and as
     * cases in update's OK handling. Calling this again replaces all four arrays for both menus,
     * which restarts the spin state.
     */
    public static void initMenus() {
        itemIds = new MultiTypeMap((byte) 1, (byte) 5, 2);
        angles = new MultiTypeMap((byte) 1, (byte) 5, 20);
        speeds = new MultiTypeMap((byte) 1, (byte) 5, 2);
        accelerations = new MultiTypeMap((byte) 1, (byte) 5, 2);
                
        // top-level menu
        byte[] mainMenu = new byte[] {0, 1, 2, 3, 4, 5};
        itemIds.putObjectValue(101, mainMenu);
        resetAngles((byte) 101, mainMenu);
        resetSpeeds((byte) 101, mainMenu);
        resetAccelerations((byte) 101, mainMenu);
        
        // submenu
        byte[] inventoryMenu = new byte[] {6, 7, 8, 9, 10};
        itemIds.putObjectValue(102, inventoryMenu);
        resetAngles((byte) 102, inventoryMenu);
        resetSpeeds((byte) 102, inventoryMenu);
        resetAccelerations((byte) 102, inventoryMenu);
    }

    /**
     * Each reset helper stores a fresh array with one zeroed entry per item, so angles, speeds and
     * accelerations line up with the item ids by index.
     */
    private static void resetAngles(byte id, byte[] menuItems) {
        float[] menuAngles = new float[menuItems.length];
        for (int i = 0; i < menuItems.length; i++) {
            menuAngles[i] = 0.0f;
        }
        angles.putObjectValue(id, menuAngles);
    }
    
    private static void resetSpeeds(byte id, byte[] menuItems) {
        float[] menuSpeeds = new float[menuItems.length];
        for (int i = 0; i < menuItems.length; i++) {
            menuSpeeds[i] = 0.0f;
        }
        speeds.putObjectValue(id, menuSpeeds);
    }
    
    /**
     * Bytes are enough because update only stores -1 (spin down) or 1 (spin up) here and
     * multiplies that sign into the speed change.
     */
    private static void resetAccelerations(byte id, byte[] menuItems) {
        byte[] menuAccelerations = new byte[menuItems.length];

        for (int i = 0; i < menuItems.length; i++) {
            menuAccelerations[i] = 0;
        }
        accelerations.putObjectValue(id, menuAccelerations);
    }
    
    // get array of item ids for current menu
    private static byte[] getItemIds(byte id) {
        return (byte[])itemIds.getValueObject(id);
    }
    
    // start new menu, set selected index to 0
    public static void enterMenu(byte id) {
        // This runs before currentMenu changes, so it saves the menu being left together with its
        // selection; on the first call that is menu -1 with index -1. The new menu then starts at
        // 0 unless restoreSelection finds a remembered index.
        recordMenuVisit();
        
        currentMenu = id;
        selectedIndex = 0;
        restoreSelection();
        
        // Setting the clock 5000 ms back makes the next update run about 99 spin steps at once,
        // settling leftover spins. 5000 is below update's 10000 ms reset, so those steps are not
        // skipped.
        lastUpdateMs = Midlet.frameStartTime - 5000L;
    }
    
    // open new menu and select specified index
    public static void openMenu(byte id, byte index) {
        enterMenu(id);
        currentMenu = id;
        // Set after enterMenu, so the given index overrides any selection that restoreSelection
        // brought back.
        selectedIndex = index;
    }
    
    // save current menu id and selected index to recent menus map
    // (fewer than maxRecentMenus menus are kept, first keys removed first)
    private static void recordMenuVisit() {
        // if we re-visited one of last recent menus, remove it
        // and place on the top of list
        if (recentMenus.containsKey(currentMenu)) {
            recentMenus.removeKey(currentMenu);
        }
        
        // Removing first stores a revisited menu once, with its latest index.
        recentMenus.put(currentMenu, selectedIndex);
        
        // remove first values in map
        while (recentMenus.size >= maxRecentMenus) {
            // Example: with four menus stored, putting a fifth makes size 5, so one key is removed
            // and four remain.
            recentMenus.removeKey(recentMenus.getByteKeys()[0]);
        }
    }
    
    // look up for selected index in recent menus
    // (if current menu is found in recently visited)
    private static void restoreSelection() {
        if (recentMenus.containsKey(currentMenu)) {
            // The remembered index is used without a range check against the menu's length.
            selectedIndex = recentMenus.getValueByte(currentMenu);
        }
    }
    
    public static void draw(Graphics g) {
        try {
            if (World.needsInit) return;
            
            World.renderer.draw(g);
            
            byte[] menuItems = getItemIds(currentMenu);
            
            // rows is items/3 rounded up: 6 items and 5 items both give 2.
            int rows = menuItems.length / 3;
            if (menuItems.length % 3 > 0) {
                rows++;
            }
            
            // Columns sit at x 0.5, 1.5 and 2.5 and rows at y -0.5, -1.5 and so on, so x 1.5 and y
            // -rows/2 aim at the grid center; with 2 rows, y is -1.0.
            World.cameraPos.x = 1.5f;
            World.cameraPos.y = -1.0f * rows * 0.5f;
            World.cameraPos.z = 0.0f;
            World.cameraPos.rotX = 0.0f;
            World.cameraPos.rotY = 0.0f;
            World.cameraPos.rotZ = 0.0f;
            World.cameraPos.updateVectors();
            
            World.renderer.setCamera(World.cameraPos);
            
            int row = 0;
            int col = 0;
            // index starts at -1 and steps on each row's first item, so in this loop it equals the
            // row.
            int index = -1;
            
            float[] currentAngles = (float[])angles.getValueObject(currentMenu);

            for (int i = 0; i < menuItems.length; i++) {
                if (i % 3 == 0) {
                    index++;
                }
                
                boolean selected = (i == selectedIndex);
                boolean wasSelected = (i == previousIndex);

                float x = 1.0f * (0.5f + col);
                float y = -1.0f * (0.5f + row);
                float z = KeyLayout.menuGridZ;
                
                World.menuScene.startIndex = 10;
                World.menuScene.endIndex = -1;
                World.currentNode = World.menuScene.getStart();
                
                World.currentNode.x = x;
                World.currentNode.y = y;
                World.currentNode.z = z;
                World.currentNode.rotX = 0.0f;
                World.currentNode.rotY = currentAngles[i];
                World.currentNode.rotZ = 0.0f;
                
                // The change animates over 200 ms. Example: 100 ms after a change, percent is 0.5,
                // so both the new item and the old item are at scale 0.40.
                long elapsed = phone.Midlet.frameStartTime - selectionChangeMs;
                if (elapsed > 200L) {
                    elapsed = 200L;
                }
                float percent = (float)elapsed / 200.0f;
                
                // center the items of an incomplete last row
                if (index == rows - 1) {
                    // With 5 items the last row holds 2, so both shift right by 0.5 to x 1.0 and
                    // 2.0, centered on the camera's 1.5.
                    int lastRowCount = menuItems.length - (rows - 1) * 3;
                    if (lastRowCount < 3) {
                        World.currentNode.x += 0.5f * (3 - lastRowCount);
                    }
                }
                
                // selected is tested first, so when previousIndex equals selectedIndex the item
                // takes the growing scale.
                if (selected) {
                    // Grows from 0.35 to about 0.45 while the item grows in, and the branch below
                    // shrinks the previous item back the same way, so the two meet the resting
                    // sizes exactly.
                    World.currentNode.setScale(0.35f + 0.099999994f * percent);
                }
                else if (wasSelected) {
                    World.currentNode.setScale(0.45f + -0.099999994f * percent);
                }
                else {
                    World.currentNode.setScale(0.35f);
                }
                
                World.currentNode.textureIndex = menuItems[i];
                World.renderer.renderFrame(World.menuScene);
                
                col++;
                if (col >= 3) {
                    col = 0;
                    row += 1;
                }
            }
            
            World.renderer.flush();
            
            // text
            ActionHelper.drawBanner(g, (TextLabel)ConfigTables.labelsByMenu.getValueObject(currentMenu));
            
            // captions
            short h = KeyLayout.guiRegions[(KeyLayout.guiFrameParts[23])[0][0]][3];
            // This vertical reference is read from KeyLayout.captionY and is used as the center
            // line for both the caption and the selected item's name.
            int keyCenterY = KeyLayout.captionY;

            // The counter is inset 8 pixels on each side and sits half of h below the caption
            // line.
            ActionHelper.drawCounter(g, 8, keyCenterY + (h >> 1), Config.screenWidth - 16);

            // The label is centered horizontally: with screenWidth 176 and a 60-pixel label, x is
            // 58.
            TextLabel menuItem = (TextLabel)ConfigTables.itemLabels.getValueObject(menuItems[selectedIndex]);
            menuItem.draw(g, (Config.screenWidth - menuItem.width) >> 1, keyCenterY - (TextLabel.lineHeight >> 1));
            
            // Hit-testing repeats the render loop's grid layout, including the last-row shift, so
            // each projected center matches its drawn item. Here index steps on every item, so it
            // equals i.
            if (Config.touchEnabled) {
                index = -1;
                col = 0;
                row = 0;
                
                for (int i = 0; i < menuItems.length; i++) {
                    index++;
                    
                    float x = 1.0f * (0.5f + col);
                    float y = -1.0f * (0.5f + row);
                    float z = KeyLayout.menuGridZ;
                    
                    if (row == rows - 1) {
                        int lastRowCount = menuItems.length - (rows - 1) * 3;
                        if (lastRowCount < 3) {
                            x += 0.5f * (3 - lastRowCount);
                        }
                    }

                    int[] pos = ActionHelper.worldToScreen(x, y, z, false);
                    // Hit box is a square of itemHitHalf on each side around the projected item
                    // center, with bounds excluded.
                    if (KeyHandler.actionX > pos[0] - KeyLayout.itemHitHalf && KeyHandler.actionX < pos[0] + KeyLayout.itemHitHalf && KeyHandler.actionY > pos[1] - KeyLayout.itemHitHalf && KeyHandler.actionY < pos[1] + KeyLayout.itemHitHalf) {
                        // fire and drag actions select the item, tap presses the OK key
                        if (KeyHandler.actionType == 1 || KeyHandler.actionType == 3) {
                            // Zeroing actionType consumes the event so no other item or frame
                            // handles it. resetKeys stops a key held during the touch from also
                            // moving the selection.
                            KeyHandler.actionType = 0;
                            KeyHandler.resetKeys();
                            selectIndex(index);
                        }
                        else if (KeyHandler.actionType == 2) {
                            KeyHandler.actionType = 0;
                            // Simulates KEY_NUM5, which setKeyState turns into okPressed and
                            // fireKeyPressed, so the next update activates the selected item.
                            KeyHandler.setKeyState(53, true);
                        }
                    }

                    col++;
                    if (col >= 3) {
                        col = 0;
                        row += 1;
                    }
                }
            }
            
            Game.drawMenuItems(g, 1, 0);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // Any exception during drawing is printed and passed to ImageCache.fail with its text.
            ImageCache.fail("MenuAction3D draw failed: ^" + ex);
        }
    }
    
    public static void update() {
        // navigation
        if (Midlet.frameStartTime - selectionChangeMs > 200L) {
            // Navigation waits 200 ms after the last change, matching draw's scale animation, so a
            // held key repeats every 200 ms. Only one direction applies per step, tried in the
            // order left, right, down, up.
            if (KeyHandler.leftPressed) {
                moveSelection(false);
            }
            else if (KeyHandler.rightPressed) {
                moveSelection(true);
            }
            else if (KeyHandler.downPressed) {
                moveRow(true);
            }
            else if (KeyHandler.upPressed) {
                moveRow(false);
            }
            
            // The signs are rewritten on every step past the delay: the old item gets -1 and the
            // selected one gets +1. The range checks skip previousIndex while it is still -1.
            byte[] menuAcceleration = (byte[])accelerations.getValueObject(currentMenu);
            
            if (previousIndex >= 0 && previousIndex < menuAcceleration.length) {
                menuAcceleration[previousIndex] = -1;
            }
            
            if (selectedIndex >= 0 && selectedIndex < menuAcceleration.length) {
                menuAcceleration[selectedIndex] = 1;
            }
        }

        // OK key
        if (KeyHandler.softkey1Pressed || KeyHandler.okPressed || KeyHandler.fireKeyPressed) {
            // Keys are cleared before acting so the next state or frame does not see the same
            // press again.
            KeyHandler.resetKeys();
            
            byte[] menuItems;
            menuItems = getItemIds(currentMenu);
            
            // Items 0, 5 and 6 to 10 open MenuScene3D pages 1, 7 and 2 to 6 respectively. Item 4
            // enters submenu 102, and items 1 to 3 switch GameController state.
            if (menuItems[selectedIndex] == 0) {
                MenuScene3D.openPage((byte)1);
                GameController.setState(GameController.STATE_MENU_PAGE);
            }
            else if (menuItems[selectedIndex] == 1) {
                GameController.setState(GameController.STATE_INVENTORY);
            }
            else if (menuItems[selectedIndex] == 2) {
                ActionHelper.resetBrowser();
                GameController.setState(GameController.STATE_FISH_BROWSER);
            }
            else if (menuItems[selectedIndex] == 3) {
                Game.buildDialogMenu();
                Game.menuState = Game.MODE_MENU;
                Game.menuReturnState = GameController.STATE_TANK_MENU;
                GameController.setState(GameController.STATE_MONEY_DIALOG);
            }
            else if (menuItems[selectedIndex] == 4) {
                enterMenu((byte)102);
            }
            else if (menuItems[selectedIndex] == 5) {
                MenuScene3D.openPage((byte)7);
                GameController.setState(GameController.STATE_MENU_PAGE);
            }
            // submenu
            else if (menuItems[selectedIndex] == 6) {
                MenuScene3D.openPage((byte)2);
                GameController.setState(GameController.STATE_MENU_PAGE);
            }
            else if (menuItems[selectedIndex] == 7) {
                MenuScene3D.openPage((byte)3);
                GameController.setState(GameController.STATE_MENU_PAGE);
            }
            else if (menuItems[selectedIndex] == 8) {
                MenuScene3D.openPage((byte)4);
                GameController.setState(GameController.STATE_MENU_PAGE);
            }
            else if (menuItems[selectedIndex] == 9) {
                MenuScene3D.openPage((byte)5);
                GameController.setState(GameController.STATE_MENU_PAGE);
            }
            else if (menuItems[selectedIndex] == 10) {
                MenuScene3D.openPage((byte)6);
                GameController.setState(GameController.STATE_MENU_PAGE);
            }
        }
        // cancel key
        else if (KeyHandler.softkey2Pressed || KeyHandler.clearPressed) {
            KeyHandler.resetKeys();
            // Back from 102 returns to 101 with its remembered index. From 101, useAltScreen
            // chooses between Game state 8 and the aquarium state. For any other menu id, keys are
            // only cleared.
            if (currentMenu == 102) {
                enterMenu((byte)101);
            }
            else if (currentMenu == 101) {
                if (useAltScreen) {
                    Game.setState((byte)8, Game.mainMenu);
                }
                else {
                    GameController.setState(GameController.STATE_AQUARIUM);
                }
            }
        }
        
        // After a gap of more than 10 s the clock jumps to now instead of replaying hundreds of
        // steps.
        if (Midlet.frameStartTime - lastUpdateMs > 10000L) {
            lastUpdateMs = Midlet.frameStartTime;
        }
        
        // 20 steps per second matches the 50 ms step, so speeds are turns per second: at the 0.5
        // maximum an item turns 9 degrees per step.
        float fps = 20.0f;
        
        // Fixed steps keep the spin independent of frame rate; any remainder of 50 ms or less
        // carries over to the next call.
        while (Midlet.frameStartTime - lastUpdateMs > 50L) {
            lastUpdateMs += 50L;
            
            byte[] menuItems;
                float[] currentAngles;
            float[] currentSpeeds;
            byte[] currentAccelerations;
            
            currentAngles = (float[])angles.getValueObject(currentMenu);
            currentSpeeds = (float[])speeds.getValueObject(currentMenu);
            currentAccelerations = (byte[])accelerations.getValueObject(currentMenu);
            menuItems = (byte[])itemIds.getValueObject(currentMenu);
            
            float maxSpeed = 0.50f;
            float acceleration = 0.50f;
            float minSpeed = 0.10f;
            
            for (int i = 0; i < menuItems.length; i++) {
                currentAngles[i] += 360.0f * currentSpeeds[i] / fps;
                
                while (currentAngles[i] > 360.0f) {
                    currentAngles[i] -= 360.0f;
                }
                
                // Each step changes speed by sign × 0.5 / 20 = 0.025, so rising from rest to 0.5
                // takes 20 steps, or one second.
                currentSpeeds[i] += (float)currentAccelerations[i] * acceleration / fps;
                
                if (currentSpeeds[i] < 0.0f) {
                    currentSpeeds[i] = 0.0f;
                }
                
                if (currentSpeeds[i] > maxSpeed) {
                    currentSpeeds[i] = maxSpeed;
                }
                
                // when slow, snap the angle towards the next multiple of 90 degrees
                if (currentSpeeds[i] < minSpeed) {
                    float tolerance = 0.001f;
                    // Snapping only moves forward. At 100 degrees the remainder is 10, so 1.8 is
                    // added per step; at 179 the remainder is 89, so the final 1 degree lands
                    // exactly on 180.
                    float degrees = currentAngles[i] % 90.0f;
                    float snapStep = 1.8f;
                    if (degrees > tolerance) {
                        if ((90.0f - degrees) > snapStep) {
                            currentAngles[i] += snapStep;
                        }
                        else {
                            currentAngles[i] += 90.0f - degrees;
                        }
                    }
                }
            }
        }
    }
    
    private static void selectIndex(int index) {
        // This returns early on the current index, so touching the selected item again does not
        // restart its scale animation. Unlike moveSelection, it also sets the acceleration signs
        // immediately.
        if (selectedIndex == index) return;
                
        previousIndex = selectedIndex;
        selectionChangeMs = Midlet.frameStartTime;
        
        selectedIndex = (byte)index;
        
        byte[] menuAcceleration = (byte[])accelerations.getValueObject(currentMenu);
        
        if (previousIndex >= 0 && previousIndex < menuAcceleration.length) {
            menuAcceleration[previousIndex] = -1;
        }
        
        if (selectedIndex >= 0 && selectedIndex < menuAcceleration.length) {
            menuAcceleration[selectedIndex] = 1;
        }
    }

    private static void moveSelection(boolean forward) {
        // The selection wraps both ways: with 6 items, left from 0 gives 5 and right from 5 gives
        // 0. The acceleration signs are set afterwards by update.
        previousIndex = selectedIndex;
        selectionChangeMs = Midlet.frameStartTime;
        
        selectedIndex += forward ? 1 : -1;
        
        if (selectedIndex < 0) {
            selectedIndex = (byte)(getItemIds(currentMenu).length - 1);
        }
        
        if (selectedIndex >= getItemIds(currentMenu).length) {
            selectedIndex = 0;
        }
    }
    
    private static void moveRow(boolean down) {
        byte[] menuItems = (byte[])itemIds.getValueObject(currentMenu);
        int rows = menuItems.length / 3;
        if (menuItems.length % 3 > 0) {
            rows++;
        }
        
        // Moves by one row of 3 on a grid padded to rows×3 cells, wraps, then clamps to the last
        // real item. In menu 102 (5 items, 6 cells): down from 2 gives 5, clamped to 4; down from
        // 4 gives 7, wrapped to 1; up from 0 gives 3.
        int total = rows * 3;
        
        previousIndex = selectedIndex;
        selectionChangeMs = Midlet.frameStartTime;
        
        selectedIndex += 3 * (down ? 1 : -1);
        
        if (selectedIndex >= total) {
            selectedIndex -= total;
        }
        else if (selectedIndex < 0) {
            selectedIndex += total;
        }
        
        // verify
        if (selectedIndex >= getItemIds(currentMenu).length) {
            while (selectedIndex >= getItemIds(currentMenu).length) {
                selectedIndex--;
            }
        }
    }
}
