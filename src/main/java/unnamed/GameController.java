/*
 * Runs the game's screen state machine. update and render are called each frame and branch on
 * currentState, handing most states to World, SceneRenderer2, the menu classes or ActionHelper,
 * and handling the buy, sell and tank-variant screens directly. setState stores the new state,
 * calls World.onStart, does entry work for some states and refreshes the status hints of tracked
 * items. Static fields carry data between screens: selectedActor and textInput feed the buy
 * screen, namingNewborn turns it into a naming step, and render computes bonusTotal and bonusLabel
 * on the variant screen before update accepts input there.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameController {
	/**
	 * Counter consumed by the constant declarations below; after initialisation it holds 17, one
	 * past the last of the 16 states.
	 */
	public static byte nextState=1;
	/**
	 * Each constant takes the next value of nextState while the class initialises, so STATE_AQUARIUM
	 * is 1 and the rest follow in the listed order; inserting a name here renumbers every state
	 * after it.
	 */
	public static final byte STATE_AQUARIUM=nextState++,STATE_FEEDING=nextState++,STATE_PLACING=nextState++,STATE_PICK_ITEM=nextState++,STATE_FISH_BROWSER=nextState++,STATE_CLEANING=nextState++
	 ,STATE_TANK_MESSAGE=nextState++,STATE_MESSAGE=nextState++,STATE_TANK_MENU=nextState++,STATE_MENU_PAGE=nextState++,STATE_INVENTORY=nextState++,STATE_FISH_CARD=nextState++,STATE_BUY=nextState++,STATE_MONEY_DIALOG=nextState++,STATE_SELL=nextState++,STATE_TANK_SWITCH=nextState++;
	/**
	 * Both start at the aquarium state; setState writes the same value into both fields.
	 */
	public static byte currentState = STATE_AQUARIUM, previousState=STATE_AQUARIUM;
	/**
	 * The buy screen's update and render read this without a null check, so it must be set before
	 * STATE_BUY is entered; EventPopup.fire also sets it for notice popups.
	 */
	public static Fish selectedActor = null;
	public static TextInput textInput = null;
	/**
	 * When true, the buy screen only names selectedActor: there is no cost check, no placement and
	 * no price label, and update clears the flag once the name is stored.
	 */
	public static boolean namingNewborn=false;
	public static void update() {
		if(GameController.isDemoMode())
			TextLabel.inFrame=true;
		// The six tank states share World's input handling; every other state is dispatched to the
		// screen that owns it.
		if(currentState == STATE_AQUARIUM||currentState == STATE_FEEDING||currentState == STATE_PLACING||currentState == STATE_PICK_ITEM||currentState == STATE_FISH_BROWSER||currentState == STATE_CLEANING) {
			World.processInput();
		} else if(currentState == STATE_MESSAGE||currentState == STATE_TANK_MESSAGE) {
			SceneRenderer2.update();
		} else if(currentState == STATE_TANK_MENU) {
			MenuAction3D.update();
		} else if(currentState == STATE_MENU_PAGE) {
			MenuScene3D.update();
		}else if(currentState == STATE_INVENTORY) {
			ActionHelper.updateInventory();
		}else if(currentState == STATE_FISH_CARD) {
			ActionHelper.updateFishCard();
		} else if(currentState == STATE_BUY) {
			// Species 0 to 20 are the ones given a typed name, so only they forward keys to
			// textInput.
			if(selectedActor.species >= 0 && selectedActor.species <= 20 )
				GameController.textInput.handleInput();
			// Either key confirms; resetKeys clears them so the same press is not handled again on
			// the next frame.
			if(KeyHandler.softkey1Pressed||KeyHandler.fireKeyPressed) {
				KeyHandler.resetKeys();
				if(selectedActor.species >= 0 && selectedActor.species <= 20) {
					// With namingNewborn set, the cost check is skipped and no placement is attempted
					// below.
					if(!namingNewborn&&!ActionHelper.canAfford(GameController.selectedActor)) {
						Game.needRedraw=true;
						return;
					}
					
					//store inputted text as name
					selectedActor.name=GameController.textInput.text;
					// Money is charged only when placeFish reports success, but the save and the
					// return to the aquarium below run either way.
					if(!namingNewborn&&ActionHelper.placeFish(selectedActor, true)) {
						ActionHelper.chargeFor(selectedActor);
						if(!EventPopup.bonusShown) {
							EventPopup.bonusShown=true;
							//queue bonus popups
							EventPopup.enqueue(new EventPopup(EventPopup.EVENT_DAMAGE));
							EventPopup.enqueue(new EventPopup(EventPopup.EVENT_HEAL));
						}
					}
					System.gc();
					Progress.saveNow(false);
					namingNewborn=false;

					setState(STATE_AQUARIUM);
				} else if(ActionHelper.inGroup((byte)1,selectedActor.species)) {
					if(!ActionHelper.canAfford(GameController.selectedActor)) {
						Game.needRedraw=true;
						return;
					}
					// The amount added to the counter is getCost for the species, so a value of 50
					// for species 31 raises World.foodCount by 50.
					int value=ActionHelper.getCost(selectedActor.species);
					// Only species 31, 32 and 63 add their cost to a stock counter; other members
					// of group 1 still run chargeFor and startFeeding.
					if(selectedActor.species == 31) {
						World.foodCount+=value;						
					} else if(selectedActor.species == 32) {
						World.medicineCount+=value;						
					} else if(selectedActor.species == 63) {
						World.specialFoodCount+=value;						
					}
					ActionHelper.chargeFor(selectedActor);
					System.gc();
					Progress.saveNow(false);

					// Group 1 items go straight into feeding mode instead of returning to the
					// aquarium state here.
					ActionHelper.startFeeding(selectedActor.species);
				} else if(ActionHelper.inGroup((byte)3,selectedActor.species)) {
					if(!ActionHelper.canAfford(GameController.selectedActor)) {
						Game.needRedraw=true;
						return;
					}
					// Group 3 passes true to startPlacing and groups 4 and 5 pass false; these
					// branches only check affordability and do not charge here.
					ActionHelper.startPlacing(true);
				} else if(ActionHelper.inGroup((byte)4,selectedActor.species)) {
					if(!ActionHelper.canAfford(GameController.selectedActor)) {
						Game.needRedraw=true;
						return;
					}
					ActionHelper.startPlacing(false);
				} else if(ActionHelper.inGroup((byte)5,selectedActor.species)) {
					if(!ActionHelper.canAfford(GameController.selectedActor)) {
						Game.needRedraw=true;
						return;
					}
					ActionHelper.startPlacing(false);
				}else if(ActionHelper.inGroup((byte)6,selectedActor.species)) {
					// Inside group 6, species 33 and 34 only check cost and start placing, which
					// installs them or sells the one already installed.
					if(selectedActor.species==33||selectedActor.species==34) {
						if(!ActionHelper.canAfford(GameController.selectedActor)) {
							Game.needRedraw=true;
							return;
						}
						ActionHelper.startPlacing(false);
					} else if(selectedActor.species>=52&&selectedActor.species<=54) {
						if(!ActionHelper.canAfford(GameController.selectedActor)) {
							Game.needRedraw=true;
							return;
						}
						// Species 52, 53 and 54 map to tankDecor 0, 1 and 2.
						World.tankDecor=(byte)(selectedActor.species-52);
						ActionHelper.chargeFor(selectedActor);
						System.gc();
						Progress.saveNow(false);
						
						setState(STATE_AQUARIUM);
					} else if(selectedActor.species == 56) {
						// Species 56 toggles World.tankVariant between 0 and 1; bonusTotal is the
						// sum computed in the HUD render and lowers the charge.
						if(World.tankVariant == 0) {
							// The spend check is skipped when the bonus covers the whole cost.
							// Example: cost 1000 with bonusTotal 300 needs canSpend(700) and then
							// passes 700 to adjustFunds; switching back from variant 1 passes
							// -(1000>>1)-300, which is -800.
							if(bonusTotal<selectedActor.getCost()&&!ActionHelper.canSpend(selectedActor.getCost()-bonusTotal)) {
								Game.needRedraw=true;
								return;
							}
							World.tankVariant=1;
							ActionHelper.adjustFunds(selectedActor.getCost()-bonusTotal);
						} else if(World.tankVariant == 1) {
							World.tankVariant=0;
							ActionHelper.adjustFunds(-(selectedActor.getCost()>>1)-bonusTotal);
						}
						// A variant change in either direction resets cleanliness to 100 and
						// removes every dirt bubble.
						World.tankCleanliness=100;
						//clear the dirt bubbles
						for(int i=0;i<World.bubbleAlive.length;i++)
							World.bubbleAlive[i]=false;
						for(int i=0;i<World.decorList.size;i++) {
							Fish f=(Fish)((Object[])World.decorList.values)[i];
							// Species 33 and 34 sit at one and two thirds of the curve width from
							// its start, so their x depends on the tank variant just set.
							if(f.species == 33 || f.species == 34) {
								//reposition for the current tank variant
								f.x=ConfigTables.roomSizes[World.tankVariant][0]*(ConfigTables.groundZones[World.tankVariant][0][0]+ConfigTables.groundZones[World.tankVariant][0][2]/3*((f.species-33)+1));
								// Depth is the negated zone start plus half the zone depth, scaled
								// by the room depth of the new variant.
								f.z=ConfigTables.roomSizes[World.tankVariant][2]*(-ConfigTables.groundZones[World.tankVariant][0][1]+ConfigTables.groundZones[World.tankVariant][0][3]/2);
							}
						}
						
						// Removes every group 4 and group 5 item, the same items whose costs make
						// up bonusTotal; i advances only when the item at i is kept, so after a
						// removal slot i is read again.
						for(int i=0;i<World.decorList.size;) {
							Fish f=(Fish)((Object[])World.decorList.values)[i];
							if(ActionHelper.inGroup((byte)4, f.species)) {
								World.decorList.removeValue(f);
							} else if(ActionHelper.inGroup((byte)5, f.species)) {
								World.decorList.removeValue(f);
							} else{
								i++;
							}
						}
						

						System.gc();
						Progress.saveNow(false);
						// The message returns to STATE_MENU_PAGE when it is dismissed.
						SceneRenderer2.show(Game.getText(202), (byte)-1,(byte)2,-1,13,STATE_MENU_PAGE,true,true);
						setState(STATE_MESSAGE);
					}
				} else {
					ImageCache.fail("Not implemented yet.");
				}
			} else if(KeyHandler.clearPressed) {
				KeyHandler.resetKeys();
				// On cancel, species 0 returns to the aquarium and all other species return to the
				// menu page.
				if(selectedActor.species == 0) {
					setState(GameController.STATE_AQUARIUM);
				} else {
					setState(GameController.STATE_MENU_PAGE);
				}
			}
			Game.needRedraw=true;
		} else if(currentState == STATE_MONEY_DIALOG) {
			Game.updateMoneyDialog();
		} else if(currentState==STATE_SELL) {
			if(KeyHandler.softkey1Pressed||KeyHandler.fireKeyPressed) {
				KeyHandler.resetKeys();
				// Group 2 and species 0 live in World.fishList and every other item lives in
				// World.decorList, so the removal must match the list that holds it.
				if(ActionHelper.inGroup((byte)2,World.selectedFish.species) || World.selectedFish.species == 0) {
					World.fishList.removeValue(World.selectedFish);
				} else {
					World.decorList.removeValue(World.selectedFish);
				}
				// The score gains half the item's cost, rounded down by the shift, so a cost of 75
				// gives 37.
				Game.addScore(World.selectedFish.getCost()>>1);
				
				System.gc();
				Progress.saveNow(false);
				setState(STATE_AQUARIUM);
			} else if(KeyHandler.clearPressed) {
				KeyHandler.resetKeys();
				setState(GameController.pendingState);
			}
			Game.needRedraw=true;
		} else if(currentState==GameController.STATE_TANK_SWITCH) {
			// Input is ignored until render has built bonusLabel, since setState clears it when
			// entering the HUD.
			if(bonusLabel == null) return;
			if(KeyHandler.softkey1Pressed||KeyHandler.fireKeyPressed) {
				KeyHandler.resetKeys();
				// bonusTotal keeps the value render computed, and the species 56 branch of the buy
				// screen reads it.
				selectedActor = MenuScene3D.createActor();
				setState(GameController.STATE_BUY);
			} else if(KeyHandler.clearPressed) {
				KeyHandler.resetKeys();
				setState(GameController.STATE_MENU_PAGE);
			} else if(KeyHandler.downPressed) {
				// Up and down scroll text 227, which setState laid out when this screen was
				// entered.
				Game.getText(227).scrollLine(true);
			} else if(KeyHandler.upPressed) {
				Game.getText(227).scrollLine(false);
			}
			Game.needRedraw=true;
		}
		TextLabel.inFrame=false;
	}
	/**
	 * Always returns false, so the inFrame assignments guarded by it in update and render never
	 * run.
	 */
	public static boolean isDemoMode() {
		return false;
	}
	/**
	 * Entering STATE_AQUARIUM through setState also queues the intro popup if it has not been
	 * shown yet.
	 */
	public static void restart() {
		KeyHandler.resetKeys();
		Game.needRedraw=true;
		setState(STATE_AQUARIUM);
	}
	
	public static void render(Graphics g){
		// Set before any branch, so the needRedraw checks below always pass within this call.
		Game.needRedraw=true;
		if(GameController.isDemoMode())
			TextLabel.inFrame=true;
		if(GameController.currentState == STATE_AQUARIUM||currentState == STATE_FEEDING||currentState == STATE_PLACING||currentState == STATE_PICK_ITEM||currentState == STATE_FISH_BROWSER||currentState == STATE_CLEANING) {
			World.draw(g);
		} else if(currentState == STATE_MESSAGE||currentState == STATE_TANK_MESSAGE) {
			if(Game.needRedraw) {
				if(currentState == STATE_MESSAGE) {
					Game.drawBackground(g);
					SceneRenderer2.paint(g);
				} else if(currentState == STATE_TANK_MESSAGE) {
					World.draw(g);
					SceneRenderer2.paint(g);
					Game.needRedraw=true;
				}
			}
		} else if(currentState==STATE_TANK_MENU) {
			MenuAction3D.draw(g);
		} else if(currentState == STATE_MENU_PAGE) {
			MenuScene3D.draw(g);
		}else if(currentState == STATE_INVENTORY) {
			ActionHelper.drawInventory(g);
		}else if(currentState == STATE_FISH_CARD) {
			ActionHelper.drawFishCard(g);
		} else if(currentState == STATE_BUY) {
			try {
				// Nothing is drawn while World still needs initialising, and the return also skips
				// the rest of render for this frame.
				if(World.needsInit) return;
				World.renderer.draw(g);
				// The shared camera is reset to the origin with no rotation before the model is
				// rendered, so where the model appears does not depend on earlier camera moves.
				World.cameraPos.x=0;
				World.cameraPos.y=0;
				World.cameraPos.z=0;
				World.cameraPos.rotX=0;
				World.cameraPos.rotY=0;
				World.cameraPos.rotZ=0;
				World.cameraPos.updateVectors();
				World.renderer.setCamera(World.cameraPos);
				selectedActor.render(0,.8f,KeyLayout.menuModelZ,0.5f,true,(byte)1,(byte)1,true);

				// The menu scene node is drawn only when buying, not when naming a newborn.
				if(!namingNewborn) {
					World.menuScene.startIndex=10;
					World.menuScene.endIndex=-1;
					World.currentNode=World.menuScene.getStart();
					
					World.currentNode.x=-.3f;
					World.currentNode.y=-.5f;
					World.currentNode.z=KeyLayout.menuModelZ;
					World.currentNode.rotX=World.currentNode.rotY=World.currentNode.rotZ=0;
					World.currentNode.scale=.35f;
					World.currentNode.scaleY=.35f;
					World.currentNode.scaleZ=.0f;
					World.currentNode.textureIndex=3;
					World.renderer.renderFrame(World.menuScene);
				}

				World.renderer.flush();
			} catch (Exception e) {
				e.printStackTrace();
				ImageCache.fail("MenuAction3D draw failed: ^"+e);
			}
			if(namingNewborn) {
				ActionHelper.drawBanner(g,Game.getText(9));
			} else {
				// Text 223 is used for group 1 items and for actors without a status hint, and
				// text 221 for all others.
				if(ActionHelper.inGroup((byte)1,selectedActor.species) || selectedActor.getStatusHint() == null) {
					ActionHelper.drawBanner(g,Game.getText(223));
				} else {
					ActionHelper.drawBanner(g,Game.getText(221));
				}
			}

			// Group 1 items and actors without a status hint show the loss label, and the rest
			// show the gain label.
			if(!namingNewborn) {
				if(ActionHelper.inGroup((byte)1,selectedActor.species)) {
					selectedActor.getLossLabel().draw(g,73,99);
				} else if(selectedActor.getStatusHint() != null) {
					selectedActor.getGainLabel().draw(g,73,99);
				} else {
					selectedActor.getLossLabel().draw(g,73,99);
				}
			}

			int y=75;
			if(selectedActor.species >= 0 && selectedActor.species <= 20) {
				if(textInput != null)
					textInput.paint(g, 16, y, true);

				if(TextInput.isShiftOn())
					textInput.paintKeyboard(g, y);
			} else {
				// The counter is centred vertically on y=75 using the height of GUI frame 23.
				int height=KeyLayout.guiRegions[KeyLayout.guiFrameParts[23][0][0]][3];
				ActionHelper.drawCounter(g,8,y+(height>>1),Config.screenWidth-16);
				// Centred horizontally: with a 240 px screen and a 100 px label, x is
				// (240-100)>>1, which is 70; y is raised by half a line so the text centres on 75.
				selectedActor.getSpeciesLabel().draw(g, (Config.screenWidth-selectedActor.getSpeciesLabel().width)>>1, y-(TextLabel.lineHeight>>1));
			}

			// A status hint adds GUI frame 11, centred horizontally and placed at y equal to 43
			// plus half its height.
			if(selectedActor.getStatusHint()!=null) {
				int w=KeyLayout.guiRegions[KeyLayout.guiFrameParts[11][0][0]][2],h=KeyLayout.guiRegions[KeyLayout.guiFrameParts[11][0][0]][3];
				Game.guiSprite.setSequenceIndex(11);
				Game.guiSprite.setPosition(((Config.screenWidth>>1)-(w>>1)),43+(h>>1));
				Game.guiSprite.paint(g);
			}

			Game.drawMenuItems(g,1,0);
		} else if(currentState == STATE_MONEY_DIALOG) {
			if(Game.needRedraw) Game.render(g);
		} else if(currentState == STATE_SELL) {
			try {
				if(World.needsInit) return;
				World.renderer.draw(g);
				World.cameraPos.x=0;
				World.cameraPos.y=0;
				World.cameraPos.z=0;
				World.cameraPos.rotX=0;
				World.cameraPos.rotY=0;
				World.cameraPos.rotZ=0;
				World.cameraPos.updateVectors();
				World.renderer.setCamera(World.cameraPos);
				World.selectedFish.render(0,0.8f,KeyLayout.menuModelZ,0.5f,true,(byte)1,(byte)1,true);

				World.menuScene.startIndex=10;
				World.menuScene.endIndex=-1;
				World.currentNode=World.menuScene.getStart();
				
				World.currentNode.x=-.3f;
				World.currentNode.y=-.5f;
				World.currentNode.z=KeyLayout.menuModelZ;
				World.currentNode.rotX=World.currentNode.rotY=World.currentNode.rotZ=0;
				World.currentNode.scale=.35f;
				World.currentNode.scaleY=.35f;
				World.currentNode.scaleZ=.0f;
				World.currentNode.textureIndex=3;
				World.renderer.renderFrame(World.menuScene);

				World.renderer.flush();
			} catch (Exception e) {
				e.printStackTrace();
				ImageCache.fail("MenuAction3D draw failed: ^"+e);
			}
			ActionHelper.drawBanner(g,Game.getText(221));

			int height=KeyLayout.guiRegions[KeyLayout.guiFrameParts[23][0][0]][3];
			ActionHelper.drawCounter(g,8,75+(height>>1),Config.screenWidth-16);
			// Species 0 to 20 show their given name, and all others show their species label.
			if(World.selectedFish.species >= 0 && World.selectedFish.species <= 20) {
				World.selectedFish.getNameLabel().draw(g, (Config.screenWidth-World.selectedFish.getNameLabel().width)>>1, 75-(TextLabel.lineHeight>>1));
			} else 
				World.selectedFish.getSpeciesLabel().draw(g, (Config.screenWidth-World.selectedFish.getSpeciesLabel().width)>>1, 75-(TextLabel.lineHeight>>1));

			World.selectedFish.getGainLabel().draw(g,73,99);

			Game.drawMenuItems(g,1,0);
		} else if(currentState == STATE_TANK_SWITCH) {
			// The bonus total is computed once after each entry to the HUD and kept in bonusLabel
			// until setState clears it again.
			if(bonusLabel == null) {
				// Sums getCost over the group 4 and group 5 items in decorList; for example, two
				// items costing 120 and 80 give bonusTotal 200 and a label of "+ " followed by
				// formatScore(200).
				bonusTotal=0;
				for(int i=0;i<World.decorList.size;i++) {
					Fish f=(Fish)((Object[])World.decorList.values)[i];
					if(ActionHelper.inGroup((byte)4,f.species)) {
						bonusTotal+=f.getCost();
					} else if(ActionHelper.inGroup((byte)5,f.species)) {
						bonusTotal+=f.getCost();
					}
				}
				bonusLabel=new TextLabel("+ "+Game.formatScore(bonusTotal));
			}
			try {
				if(World.needsInit) return;
				World.renderer.draw(g);
				World.cameraPos.x=0;
				World.cameraPos.y=0;
				World.cameraPos.z=0;
				World.cameraPos.rotX=0;
				World.cameraPos.rotY=0;
				World.cameraPos.rotZ=0;
				World.cameraPos.updateVectors();
				World.renderer.setCamera(World.cameraPos);

				World.menuScene.startIndex=10;
				World.menuScene.endIndex=-1;
				World.currentNode=World.menuScene.getStart();
				
				World.currentNode.x=-.3f;
				World.currentNode.y=-.7f;
				World.currentNode.z=KeyLayout.menuModelZ;
				World.currentNode.rotX=World.currentNode.rotY=World.currentNode.rotZ=0;
				World.currentNode.scale=.35f;
				World.currentNode.scaleY=.35f;
				World.currentNode.scaleZ=.0f;
				World.currentNode.textureIndex=3;
				World.renderer.renderFrame(World.menuScene);

				World.renderer.flush();
			} catch (Exception e) {
				e.printStackTrace();
				ImageCache.fail("MenuAction3D draw failed: ^"+e);
			}
			ActionHelper.drawBanner(g,Game.getText(226));

			Game.getText(227).paint(g,8,30,false);
			bonusLabel.draw(g, 73,107);

			Game.drawMenuItems(g,1,0);
		}
		TextLabel.inFrame=false;
		// The debug score line is drawn only when logging is enabled, at the top right with an 8
		// px margin.
		if(!Config.logEnabled) return;
		TextLabel label=new TextLabel("score: "+Game.computeBonus());
		label.draw(g, (Config.screenWidth - 8 - label.width), 0);
	}
	public static void setState(byte state) {
		previousState = state;
		currentState = state;
		// World.onStart runs on every transition, including a switch to the state that is already
		// current.
		World.onStart();
		if(state == GameController.STATE_AQUARIUM) {
			if(!EventPopup.introShown) {
				EventPopup.introShown=true;
				EventPopup.enqueue(new EventPopup(EventPopup.EVENT_SCORE));
			}
		} else if(state == GameController.STATE_INVENTORY) {
			ActionHelper.pendingFish=null;
		} else if(state == GameController.STATE_TANK_MENU) {
			MenuAction3D.enterMenu((byte)101);
		} else if(state == GameController.STATE_TANK_SWITCH) {
			bonusLabel=null;
			// Text 227 is laid out to the screen width less 16 px and a height of 60 each time
			// this screen is entered.
			Game.getText(227).layout(Config.screenWidth-16,60);
		}

		//update status hints of tracked items
		Fish item=ActionHelper.findFish((byte)2, (byte)4);
		if(item != null) {
			item.getStatusHint();
		}
		item=ActionHelper.findFish((byte)4, (byte)46);
		if(item != null) {
			item.getStatusHint();
		}
		item=ActionHelper.findFish((byte)3, (byte)59);
		if(item != null) {
			item.getStatusHint();
		}
		item=ActionHelper.findFish((byte)5, (byte)38);
		if(item != null) {
			item.getStatusHint();
		}
		// Runs last, so the selection index is clamped after any state entry work above.
		ActionHelper.clampSelectedIndex();
	}

	/**
	 * setState does not reset this, so it keeps the last value render computed even after the
	 * variant screen is left.
	 */
	public static int bonusTotal=0;
	public static TextLabel bonusLabel=null;
	/**
	 * Starts at -1, which matches no state constant; cancelling on STATE_SELL switches to it.
	 */
	public static byte pendingState=-1;
}
