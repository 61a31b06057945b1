package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The STATE_MENU_PAGE screen: one page of items opened from the 3D menu, shown one at a time as a
 * model with its name and price. Codes 1 to 6 list catalogue group 1 to 6 (consumables, fish, sea
 * creatures, decorations, plants, equipment); code 7 is the tank care page with the cleaning tool,
 * moving an item and selling an item. Left and right browse, OK takes the item, back returns to
 * the 3D menu.
 */
public final class MenuScene3D {
	/** Code of the page shown. */
	private static byte page = 1;
	/** Items of the page: Fish templates, or on the care page the tool and two captions. */
	private static MultiTypeMap items = null;
	/** Index of the item shown. */
	private static int index = 0;
	/** Page title: the caption of the 3D menu item that opened it. */
	private static TextLabel title = null;
	/** Price of the item shown, null on the care page. */
	private static TextLabel priceLabel = null;

	/**
	 * Chooses the page; the caller then enters STATE_MENU_PAGE. Codes 1-6 are the catalogue groups,
	 * 7 the care page.
	 */
	public static void openPage(byte code) {
		page = code;
		index = 0;
		if(code == 7) {
			// The care page holds three entries: the tool, which is a Fish, and two captions. draw
			// tells them apart with instanceof.
			items = new MultiTypeMap((byte)1, (byte)5, 3);
			items.putObjectValue(0, World.cleaningTool);
			items.putObjectValue(1, Game.texts[59]);
			items.putObjectValue(2, Game.texts[60]);
			title = (TextLabel)ConfigTables.itemLabels.getValueObject(5);
		} else {
			items = (MultiTypeMap)ConfigTables.groups.getValueObject(code);
			// Code 1 comes from main item 0, codes 2-6 from shop items 6-10.
			title = (TextLabel)ConfigTables.itemLabels.getValueObject(code == 1 ? 0 : code + 4);
		}
		// Runs after page and index are set, because the price depends on both.
		showItem();
	}

	/**
	 * Rebuilds the price of the item shown.
	 */
	private static void showItem() {
		priceLabel = null;
		// An empty group leaves no price and nothing to show.
		if(page != 7 && index < items.size) {
			priceLabel = new TextLabel(Game.formatScore(((Fish)((Object[])items.values)[index]).getCost()));
		}
	}

	/**
	 * Input of STATE_MENU_PAGE.
	 */
	public static void update() {
		if(KeyHandler.leftPressed) {
			KeyHandler.resetKeys();
			// Browsing stops at both ends rather than wrapping; the arrows drawn in draw follow
			// the same limits.
			if(index > 0) {
				index--;
				showItem();
			}
		} else if(KeyHandler.rightPressed) {
			KeyHandler.resetKeys();
			if(index < items.size - 1) {
				index++;
				showItem();
			}
		} else if(KeyHandler.softkey1Pressed || KeyHandler.okPressed || KeyHandler.fireKeyPressed) {
			KeyHandler.resetKeys();
			// Keeps an empty group from taking an item.
			if(index < items.size) {
				if(page == 7) {
					useCareItem();
				} else {
					useCatalogueItem();
				}
			}
		} else if(KeyHandler.softkey2Pressed || KeyHandler.clearPressed) {
			KeyHandler.resetKeys();
			GameController.setState(GameController.STATE_TANK_MENU);
		}
		Game.needRedraw = true;
	}

	/**
	 * Food and medicine in stock go straight to feeding; anything else is bought in STATE_BUY,
	 * and the tank switch is first explained in STATE_TANK_SWITCH, which calls createActor itself.
	 */
	private static void useCatalogueItem() {
		Fish template = (Fish)((Object[])items.values)[index];
		byte species = template.species;
		// && binds tighter than ||, so each species is tested against its own stock. When that
		// stock is empty, the item is bought instead.
		if(species == 31 && World.foodCount > 0 || species == 32 && World.medicineCount > 0 || species == 63 && World.specialFoodCount > 0) {
			ActionHelper.startFeeding(species);
		} else if(species == 56) {
			GameController.setState(GameController.STATE_TANK_SWITCH);
		} else {
			GameController.selectedActor = createActor();
			GameController.namingNewborn = false;
			// Only species 0 to 20 get a name field.
			if(species >= 0 && species <= 20) {
				// The name field starts with the fish's sprite name.
				if(GameController.textInput == null) {
					// A single TextInput is kept and its text replaced, rather than building a new
					// one each time.
					GameController.textInput = new TextInput(GameController.selectedActor.name, Config.screenWidth - 32, -1, false);
				} else {
					GameController.textInput.setText(GameController.selectedActor.name);
				}
			}
			GameController.setState(GameController.STATE_BUY);
		}
	}

	/**
	 * Care page: 0 cleans with the tool at the top of the front glass, 1 and 2 pick an item of the
	 * tank to move (decorations and plants) or to sell (any item).
	 */
	private static void useCareItem() {
		if(index == 0) {
			float[] room = ConfigTables.roomSizes[World.tankVariant];
			Fish tool = World.cleaningTool;
			tool.x = room[0] / 2.0F;
			tool.y = room[1];
			tool.z = ConfigTables.bubbleZ;
			World.sweepStartTime = -1L;
			World.cameraPos.y = (ConfigTables.clampBounds[2] + ConfigTables.clampBounds[3]) / 2.0F;
			GameController.setState(GameController.STATE_CLEANING);
			return;
		}

		// The list runs from left to right, like the items in the tank.
		World.shopList.clear();
		for(int i = 0; i < World.decorList.size; i++) {
			Fish item = (Fish)((Object[])World.decorList.values)[i];
			// Selling (2) lists every item; moving (1) lists only groups 4 and 5.
			if(index == 2 || ActionHelper.inGroup((byte)4, item.species) || ActionHelper.inGroup((byte)5, item.species)) {
				int at = 0;
				// Each item goes after every listed item with an equal or smaller x, so items with
				// the same x keep tank order. With xs 1 and 3 listed, an item at 2 goes to
				// position 1.
				while(at < World.shopList.size && ((Fish)((Object[])World.shopList.values)[at]).x <= item.x) {
					at++;
				}
				World.shopList.putToIndex(World.shopList.getFreeKey(), item, at);
			}
		}
		World.gameMode = (byte)index;
		// -1 marks that there is nothing to pick.
		World.menuIndex = World.shopList.size > 0 ? 0 : -1;
		GameController.setState(GameController.STATE_PICK_ITEM);
	}

	/**
	 * A new Fish like the item shown, to buy or to place.
	 */
	public static Fish createActor() {
		// The template is copied, so buying never changes the catalogue entry.
		Fish actor = ((Fish)((Object[])items.values)[index]).copy();
		// A plant starts with one segment, as its template.
		actor.updateSegments();
		return actor;
	}

	/**
	 * Draws the item shown in the pose of STATE_BUY with the page title, its name and price,
	 * its status hint, the browse arrows and the soft keys.
	 */
	public static void draw(Graphics g) {
		Object item = index < items.size ? ((Object[])items.values)[index] : null;
		Fish fish = item instanceof Fish ? (Fish)item : null;
		try {
			// This return leaves the whole method, so neither the overlay nor the soft keys are
			// drawn until the world is ready.
			if(World.needsInit) return;
			World.renderer.draw(g);
			// The shared world camera is reset to the origin for the menu model, so any state that
			// uses it afterwards must set it again.
			World.cameraPos.x = 0;
			World.cameraPos.y = 0;
			World.cameraPos.z = 0;
			World.cameraPos.rotX = 0;
			World.cameraPos.rotY = 0;
			World.cameraPos.rotZ = 0;
			World.cameraPos.updateVectors();
			World.renderer.setCamera(World.cameraPos);
			if(fish != null) {
				fish.render(0, .8f, KeyLayout.menuModelZ, 0.5f, true, (byte)1, (byte)1, true);
			} else if(item != null) {
				// Moving and selling show the care page's own menu icon.
				drawMenuPart(0, .8f, .5f, .5f, (byte)5);
			}

			if(priceLabel != null) {
				drawMenuPart(-.3f, -.5f, .35f, 0, (byte)3);
			}

			World.renderer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			ImageCache.fail("MenuScene3D draw failed: ^" + e);
		}
		ActionHelper.drawBanner(g, title);

		int height = KeyLayout.guiRegions[KeyLayout.guiFrameParts[23][0][0]][3];
		ActionHelper.drawCounter(g, 8, 75 + (height >> 1), Config.screenWidth - 16);
		if(item != null) {
			TextLabel name = fish != null ? fish.getSpeciesLabel() : (TextLabel)item;
			name.draw(g, (Config.screenWidth - name.width) >> 1, 75 - (TextLabel.lineHeight >> 1));
		}
		if(priceLabel != null) {
			priceLabel.draw(g, 73, 99);
		}

		if(fish != null && page != 7 && fish.getStatusHint() != null) {
			int w = KeyLayout.guiRegions[KeyLayout.guiFrameParts[11][0][0]][2], h = KeyLayout.guiRegions[KeyLayout.guiFrameParts[11][0][0]][3];
			Game.guiSprite.setSequenceIndex(11);
			Game.guiSprite.setPosition((Config.screenWidth >> 1) - (w >> 1), 43 + (h >> 1));
			Game.guiSprite.paint(g);
		}

		short gap = KeyLayout.guiFrameParts[4][0][1];
		short arrowWidth = KeyLayout.guiRegions[KeyLayout.guiFrameParts[4][0][0]][2];
		short arrowHeight = KeyLayout.guiRegions[KeyLayout.guiFrameParts[4][0][0]][3];
		int arrowY = Config.screenHeight - (arrowHeight >> 1) - 2;
		// The left arrow changes its frame on the first item and the right arrow on the last. Both
		// sit 8 px either side of the centre, with the arrow width and gap beyond that.
		Game.drawTouchableItems(g, index == 0 ? 2 : 4, index >= items.size - 1 ? 3 : 5, (Config.screenWidth - 16 >> 1) - arrowWidth - gap, arrowY - 2, (Config.screenWidth + 16 >> 1) + arrowWidth + gap, arrowY - 2, 52, 54);
		Game.drawMenuItems(g, 1, 0);
	}

	/**
	 * Renders texture textureIndex of menu part 10 at x, y in front of the reset camera, scaled by
	 * scale across and by depthScale in depth.
	 */
	private static void drawMenuPart(float x, float y, float scale, float depthScale, byte textureIndex) throws Exception {
		World.menuScene.startIndex = 10;
		World.menuScene.endIndex = -1;
		World.currentNode = World.menuScene.getStart();
		World.currentNode.x = x;
		World.currentNode.y = y;
		World.currentNode.z = KeyLayout.menuModelZ;
		// The start node is shared, so every pose field is set each time and none is left over
		// from a previous draw.
		World.currentNode.rotX = World.currentNode.rotY = World.currentNode.rotZ = 0;
		World.currentNode.scale = World.currentNode.scaleY = scale;
		World.currentNode.scaleZ = depthScale;
		World.currentNode.textureIndex = textureIndex;
		World.renderer.renderFrame(World.menuScene);
	}
}
