/*
 * Keeps a queue of on-screen notifications: each popup records its event type and the frame time
 * it was created, and looks up its icon and text from ConfigTables by that type on first use.
 * Callers build a popup and pass it to enqueue. drawEvents paints every queued popup as a stacked
 * icon that slides into place over two seconds. fire shows one popup's text as a tank message and
 * switches GameController to STATE_TANK_MESSAGE. The queue and the sprite are static and shared by
 * all popups, and readFlags and writeFlags save and restore the one-shot flags that stop some
 * popups from being queued twice.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

public final class EventPopup {
	/**
	 * Counter used only while the class initialises, so the constants below take 0 through 19 in
	 * the listed order: EVENT_SCORE is 0 and EVENT_END is 19. Each value is also the key that
	 * getIconId and getLabel pass to ConfigTables.
	 */
	private static byte nextSlot=0;
	public static final byte
	EVENT_SCORE=nextSlot++,
	EVENT_DAMAGE=nextSlot++,
	EVENT_HEAL=nextSlot++,
	EVENT_LEVEL_UP=nextSlot++,
	EVENT_ITEM=nextSlot++,
	EVENT_COIN=nextSlot++,
	EVENT_WARNING=nextSlot++,
	EVENT_SPEED=nextSlot++,
	EVENT_SHIELD=nextSlot++,
	EVENT_KILL=nextSlot++,
	EVENT_COMBO=nextSlot++,
	EVENT_RANK=nextSlot++,
	EVENT_TIME=nextSlot++,
	EVENT_BONUS=nextSlot++,
	EVENT_QUEST=nextSlot++,
	EVENT_TRAP=nextSlot++,
	EVENT_REWARD=nextSlot++,
	EVENT_NOTICE=nextSlot++,
	EVENT_ALERT=nextSlot++,
	EVENT_END=nextSlot++;
	private byte type;
	private byte iconId=-1;
	private TextLabel label=null;
	/**
	 * Frame time at construction; drawEvents measures the slide-in from this value.
	 */
	private long createdAt=-1;
	public Fish target=null;
	public EventPopup(byte type) {
		this.type=type;
		this.createdAt=Midlet.frameStartTime;
	}
	public EventPopup(byte type,Fish target) {
		this.type=type;
		this.createdAt=Midlet.frameStartTime;
		this.target=target;
	}
	private byte getIconId() {
		//lazy fetch for id
		if(iconId==-1) {
			iconId=ConfigTables.eventIcons.getValueByte(type);
		}
		return iconId;
	}
	private TextLabel getLabel() {
		//lazy fetch for label
		if(label==null) {
			label=new TextLabel("");
			// The configured label is appended to a new empty label rather than stored directly,
			// and later appendLabel calls extend that new label.
			label.append((TextLabel)ConfigTables.eventLabels.getValueObject(type));
		}
		return label;
	}
	public final TextLabel appendLabel(TextLabel source) {
		//lazy fetch for label
		if(label==null) {
			label=new TextLabel("");
			label.append((TextLabel)ConfigTables.eventLabels.getValueObject(type));
		}
		// Unlike getLabel, this also adds source after the configured text and returns the
		// combined label.
		label.append(source);
		return label;
	}
	public static void enqueue(EventPopup popup) {
		EventPopup.eventQueue.putObjectValue(EventPopup.eventQueue.getFreeKey(), popup);
	}
	public static EventPopup dequeue() {
		EventPopup item;
		// Takes the entry stored under the first key from getByteKeys and removes it by value.
		EventPopup.eventQueue.removeValue((item=(EventPopup)EventPopup.eventQueue.getValueObject(EventPopup.eventQueue.getByteKeys()[0])));
		return item;
	}
	public static void fire(EventPopup popup) {
			if(popup.type == EventPopup.EVENT_NOTICE) {
				//select the fish attached to the event
				GameController.selectedActor=popup.target;
				// Only notice events select their fish and pass action code 3; both branches return to
				// the state that was current before the switch to STATE_TANK_MESSAGE.
				SceneRenderer2.show(popup.getLabel(),(byte)-1,(byte)3,-1,13,GameController.currentState,false,true,eventSprite,popup.getIconId());
				GameController.setState(GameController.STATE_TANK_MESSAGE);
			} else {
				SceneRenderer2.show(popup.getLabel(),(byte)-1,(byte)0,-1,13,GameController.currentState,false,true,eventSprite,popup.getIconId());
				GameController.setState(GameController.STATE_TANK_MESSAGE);
			}
				Game.needRedraw=true;
	}		
	

	private static Sprite eventSprite=null;
	public static void drawEvents(Graphics g) {
		if(eventSprite==null)
			eventSprite=new Sprite(ImageCache.getCachedImage("events"),13,13);
		// Icons stack upward from 2 px above the bottom edge, one 13 px slot per queued popup; on
		// a 320 px screen the first sits at y=305 and the next at y=292.
		int y=Config.screenHeight-2-13;

		for(int i=0;i<EventPopup.eventQueue.size;i++) {
			EventPopup event;
			event=(EventPopup)EventPopup.eventQueue.getValueObject(EventPopup.eventQueue.getByteKeys()[i]);
			// A popup older than 2000 ms, or stamped later than the current frame, is drawn at its
			// resting slot with no animation.
			if((!(event.createdAt >= Midlet.frameStartTime - 2000L))||event.createdAt > Midlet.frameStartTime) {
				// A slot wholly above the top edge is not painted, but y still moves up so later
				// popups keep their places.
				if(y > -13) {
					eventSprite.setSequenceIndex(event.getIconId());
					eventSprite.setPosition(2,y);
					eventSprite.paint(g);
				}
				y-=13;
				continue;
			}
			// Progress runs from 0 at creation to 1 after 2000 ms. At 1000 ms it is 0.5, the sine
			// gives about 0.707, and the icon is drawn about 0.29 of the screen height above its
			// slot.
			float linearProgress=(float)(Midlet.frameStartTime-event.createdAt)/2000;
			//slide in along a quarter sine wave
			float scale=(float)Math.sin(linearProgress*Math.PI/2);

			if(y > -13) {
				eventSprite.setSequenceIndex(event.getIconId());
				// At progress 0 the offset is a full screen height, so the icon starts above the
				// top of the screen and settles down into its slot.
				eventSprite.setPosition(2,y-(int)(Config.screenHeight*(1-scale)));
				eventSprite.paint(g);
			}
				
				y-=13;
		}
	}


	public static boolean introShown=false;
	public static boolean bonusShown=false;
	public static boolean helpShown=false;
	public static boolean tipShown=false;
	public static boolean dirtyWarningShown=false;
	public static boolean bonusAlertShown=false;
	public static boolean hintShown=false;
	/**
	 * The four pending flags start true, while the shown flags start false.
	 */
	public static boolean fishAlertPending=true;
	public static boolean decorAlertPending=true;
	public static boolean creatureAlertPending=true;
	public static boolean plantAlertPending=true;
	/**
	 * Reads the eleven flags in the same order writeFlags writes them; adding or reordering a flag
	 * means changing both methods alike, or every later saved flag lands in the wrong field.
	 */
	public static void readFlags(DataInputStream data) throws IOException {
		introShown=data.readBoolean();
		bonusShown=data.readBoolean();
		helpShown=data.readBoolean();
		tipShown=data.readBoolean();
		dirtyWarningShown=data.readBoolean();
		bonusAlertShown=data.readBoolean();
		hintShown=data.readBoolean();
		fishAlertPending=data.readBoolean();
		decorAlertPending=data.readBoolean();
		creatureAlertPending=data.readBoolean();
		plantAlertPending=data.readBoolean();
	}
	public static void writeFlags(DataOutputStream data) throws IOException {
		data.writeBoolean(introShown);
		data.writeBoolean(bonusShown);
		data.writeBoolean(helpShown);
		data.writeBoolean(tipShown);
		data.writeBoolean(dirtyWarningShown);
		data.writeBoolean(bonusAlertShown);
		data.writeBoolean(hintShown);
		data.writeBoolean(fishAlertPending);
		data.writeBoolean(decorAlertPending);
		data.writeBoolean(creatureAlertPending);
		data.writeBoolean(plantAlertPending);
		
	}


	/**
	 * Shared queue that drawEvents reads in key order; enqueue adds under a free key and dequeue
	 * removes the first entry.
	 */
	public static MultiTypeMap eventQueue=new MultiTypeMap((byte)1,(byte)5,10);

}
