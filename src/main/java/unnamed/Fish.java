/*
 * Models one tank object, chosen by a species byte, and drives its growth, motion, drawing, hints
 * and saving. Age from getAgeMillis feeds updateScale, updateSegments and isMature.
 * selectAnimation picks a scene, a frame range and a blend, and sets up the shared
 * World.currentNode, which render then positions and draws. place runs until placed is set; after
 * that, move, scanTargets, scanForLure, pursueTarget, resetTarget and avoidOthers coordinate
 * through targetCode, turnRate, wanderDistance, velocityY and the scan indices. writeState and
 * readState must keep one field order, and static fields are shared by every instance, so they
 * only hold the values of the call that last wrote them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import phone.Midlet;

/**
 * Builds on Transform2, whose position (x, y, z), angles (rotX, rotY, rotZ), direction vectors,
 * scale fields, updateVectors, moveForward and stream methods serve both the movement code and the
 * copy and save code below.
 */
public final class Fish extends Transform2 {
    /**
     * Species can change during the fish's life: updateScale and selectAnimation both overwrite it
     * with evolveSpecies when an evolution completes. Every species test in this class reads the
     * current value, so the switch changes the model, growth curve and behaviour on the same call.
     */
    public byte species = -1;               // Fish species type
    public long birthTime = -1;             // Birth time for growth calculation (-1 = not set)
    public float baseScale = 1.0f;          // Base scale (randomized range)
    public float maxScale = 1.0f;           // Maximum scale (randomized range)
    /**
     * Only species 0-20 get a value in the constructor. isMature compares the age against this
     * many whole days of 86,400,000 ms each, and isNearlyMature against two thirds of that.
     */
    public short maturityDays = 0;          // Days required to mature (randomized range)
    public boolean resting = false;         // Whether the fish is resting
    public String name = "fish_01";         // Fish name: "fish_XX" until the player names it
    public float energy = 100.0f;
    /**
     * Grows by the slot value each time this fish reaches and eats a target in slots 0-99 in
     * pursueTarget. It is saved and loaded with the fish.
     */
    public float biomass = 100.0f;
    /**
     * isInjured tests below 99.9 and isBadlyInjured below 30. Reaching a target in slots 100 and
     * up in pursueTarget sets it back to exactly 100.
     */
    public float health = 100.0f;
    /**
     * While set, updateScale runs renderScale through a 7-day juvenile curve and then copies this
     * into species and clears it. selectAnimation makes the same switch for species 0 after 3
     * days.
     */
    public byte evolveSpecies = -1;         // Target species to evolve into (-1 = no evolution)
    public float renderScale = 1.0f;        // Current render scale based on age
    /**
     * Added, times 123 or 12, to the frame time in phase calculations so that fish of one species
     * do not animate in step. Shoal formation also derives a small per-fish angle and distance
     * offset from it.
     */
    public int seed = -1;                   // Random seed for animations
    /**
     * resetTarget refreshes it with a jittered copy of World.spookTarget on each call while a
     * 0x40000 target is held. pursueTarget then swims towards it.
     */
    public float[] targetPoint = { 0.0f, 0.0f, 0.0f };  // Target point for target type 0x40000
    /**
     * Each selectAnimation branch that matches the species reassigns this to one of the World
     * scenes. render, place and move all read it right after calling selectAnimation.
     */
    public ModelLoader animation = null;    // Current animation loader

    // Cached UI labels
    private TextLabel speciesLabel;        // Species description label
    /**
     * Like the other label caches, these are filled lazily by their getters and never cleared, so
     * each keeps the text built for the species that was current at its first request.
     */
    private TextLabel iconLabel;          // Icon label
    private TextLabel gainLabel;          // "+ cost/2" label
    private TextLabel lossLabel;          // "- cost" label
    private TextLabel nameLabel;          // Name label

    // Cached age label with day tracking for invalidation
    public TextLabel ageLabel = null;    // Current age label
    /**
     * getAgeLabel rebuilds the label only when the whole-day age differs from this value. The
     * initial -1 forces a build on the first call, because getAgeMillis never returns a negative
     * age.
     */
    public int ageLabelDay = -1;         // Day value for age label caching

    // Static labels and state shared across all instances
    public static final TextLabel emptyLabel = new TextLabel("");  // Empty label placeholder
    /**
     * Every getStatusHint call on any fish overwrites this, so it only reflects the most recent
     * call.
     */
    public static TextLabel statusHint = null;  // Current hint message

    // Shared per-axis scale multipliers
    public static final float[] scaleMultipliers = { 1.0f, 1.0f, 1.0f };

    // Shared segment offset storage for segmented bodies
    public static float[] segmentOffsets;

    // Swimming state
    public boolean placed = true;           // Whether fish has been placed in 3D space
    /**
     * For swimmers this is the distance left on the current heading, and each step uses some of it
     * up. For species 62 its sign gives the walking direction along X. pursueTarget refills it to
     * wanderRange on every chase step.
     */
    public float wanderDistance = 0.0f;     // Distance remaining to wander before changing direction
    public float speed = 0.0f;             // Movement speed
    /**
     * move and pursueTarget use up at most 0.4 of a full step length of it per call, so a large
     * height change is spread over several calls.
     */
    public float velocityY = 0.0f;         // Remaining vertical movement
    /**
     * move and pursueTarget turn by at most 18 × speed degrees per call (plus the startle boost in
     * move), and whatever is left of the turn carries over to later calls.
     */
    public float turnRate = 0.0f;          // Remaining turn in degrees
    /**
     * Assigned from nextInt() % 2, which in Java can be -1, 0 or 1. Only 1 selects positive turns;
     * 0 and -1 both turn the negative way.
     */
    public int turnSide = 0;               // Preferred turn direction
    /**
     * Stays -1 until the first pass-2 selectAnimation call for species 45 or 47. That call
     * backdates it by up to 10 s, so separate pieces start out of phase.
     */
    public long swingStart = -1;            // Swing animation: start timestamp
    public boolean swingingRight = false;  // Swing animation: direction

    // Body segments
    public int segmentCount = 0;                  // Number of active body segments
    /**
     * Allocated on the first updateSegments call and then reused. Only the first segmentCount
     * entries are meaningful; render reads exactly that many.
     */
    public float[] segmentLengths = null;         // Length of each body segment
    public float[] segmentPositions = null;       // Position offset of each body segment

    // Timing state for animations and events
    public long placedTime = 0;            // Timestamp when fish was placed in scene
    /**
     * avoidOthers and the bite check of species 62 in move both use this index. Each advances it
     * by one per call and wraps it to 0 when it reaches the fish list size.
     */
    public byte fishScanIndex = 0;         // Current scan index in the fish list
    /**
     * Walks slots 0-99, one per call, in scanTargets and in the feeding check of species 62.
     */
    public byte scanIndex = 0;             // Current scan index for targets 0-99
    /**
     * scanForLure walks slots 100-109 with this index, wrapping from 110 back to 100.
     */
    public byte lureIndex = 100;           // Current scan index for targets 100-109
    /**
     * Species 62 uses this as a pause clock: move lets it walk only when the value is -1 or more
     * than 30 s old. place sets it to 0.
     */
    public long lastCatchTime = -1;
    /**
     * Set when species 62 finds a non-resting fish within 2 units. selectAnimation plays the bite
     * for 5 s and then resets this to -1, and only then does move scan for a new bite.
     */
    public long lastBiteTime = -1;
    /**
     * scanTargets sets 0 when it locks a target, pursueTarget sets the current time on a meal, and
     * resetTarget backdates it by 1 s when it drops a target below slot 100. Species 62 waits 17 s
     * after it before feeding again.
     */
    public long lastEatTime = -1;
    public byte eatenKind = -1;          // Species id of last eaten target
    /**
     * Set to 0 by scanForLure when it locks a slot of 100 or more, to the current time when
     * pursueTarget reaches such a slot, and backdated 1 s by resetTarget.
     */
    public long lastEscapeTime = -1;
    public int targetCode = -1;            // Current target: high word = type (0x10000, 0x20000, 0x40000), low word = index (-1 = none)
    /**
     * resetTarget keeps a 0x40000 target only while less than 10 s have passed since this time.
     */
    public long lastSpookTime = -1;
    public long matureTime = -1;           // Timestamp when the fish was found mature
    public long lastStartleTime = -1;      // Timestamp of last startle (temporary speed boost)
    public boolean fullyGrown = false;     // Forces the fish to count as mature

    /**
     * Decides whether this fish's UI shows a hint and returns it: null for no hint, emptyLabel for
     * a hint with no text, or a specific label. The checks run in order and later ones override
     * earlier ones: the table flag, the predator rule, per-species conditions, then group rules.
     * The group rules can switch the hint off again and, as a side effect, fire one-off medal
     * popups and save progress.
     */
    public final TextLabel getStatusHint() {
        statusHint = null;
        boolean showHint = false;

        // Check if hint is flagged for this species
        if (ConfigTables.hintFlags.getValueByte(species) == 1) {
            // A hintFlags value of 1 switches the hint on, with the species' own entry in
            // hintLabels as its text.
            showHint = true;
            statusHint = (TextLabel) ConfigTables.hintLabels.getValueObject(species);
        }

        // Hint for predators in level 0
        if (ActionHelper.inGroup((byte) 2, species) && isPredator() && World.tankVariant == 0) {
            // A predator in group 2 in tank variant 0 gets text 229 instead, replacing any table
            // label chosen above.
            showHint = true;
            statusHint = Game.getText(229);
        }

        // Special species hints
        if (species == 33 && ActionHelper.hasUpgrade((byte) 33)) {
            // Most cases in this chain only switch the hint on and keep whatever text was chosen
            // above; when none was chosen, emptyLabel is used at the end. Species 31, 32 and 63
            // show the hint when the matching World counter is 0.
            showHint = true;
        } else if (species == 34 && ActionHelper.hasUpgrade((byte) 34)) {
            showHint = true;
        } else if (species == 56 && World.tankVariant == 1) {
            showHint = true;
        } else if (species >= 52 && species <= 54 && World.tankDecor == species - 52) {
            // Species 52-54 map to decor values 0-2: species 53, for example, gets the hint and
            // text 228 when World.tankDecor is 1.
            showHint = true;
            statusHint = Game.getText(228);
        } else if (species == 31 && World.foodCount == 0) {
            showHint = true;
        } else if (species == 32 && World.medicineCount == 0) {
            showHint = true;
        } else if (species == 63 && World.specialFoodCount == 0) {
            showHint = true;
        }

        // Action-based special cases
        if (ActionHelper.inGroup((byte) 2, species)) {
            // Only the first matching group of 2, 5, 4 and 3 is handled. For species 4, the hint
            // stays on only while the alert is pending and its condition is unmet. Once the alert
            // fires, or when it was already cleared, the hint is off.
            if (species == 4) {
                if (EventPopup.fishAlertPending) {
                    boolean alertDue = false;
                    boolean needsGoodMedalAlert = false;

                    // One alert is raised only when progress step 7 is done and step 2 is not;
                    // fishAlertPending is cleared so it is raised once.
                    if (Progress.isDone(7) && !Progress.isDone(2)) {
                        alertDue = true;
                        needsGoodMedalAlert = true;
                    }

                    if (alertDue) {
                        EventPopup.fishAlertPending = false;
                        showHint = false;
                        // The progress save happens right after the pending flag is cleared and
                        // before the popup is queued; the other three alerts below do the same.
                        Progress.saveNow(false);
                        if (needsGoodMedalAlert) {
                            EventPopup popup = new EventPopup(EventPopup.EVENT_ALERT);
                            popup.appendLabel((TextLabel) ConfigTables.popupLabels.getValueObject(species));
                            EventPopup.enqueue(popup);
                            // Every alert in this method also hands Game.medalSprite to
                            // TextLabel.pendingImage after queuing its popup.
                            TextLabel.pendingImage = Game.medalSprite;
                        }
                    }
                } else {
                    showHint = false;
                }
            }
            // Other action hints are hidden in level 1
            else if (World.tankVariant == 1) {
                showHint = false;
            }
        }
        else if (ActionHelper.inGroup((byte) 5, species)) {
            // In group 5, only species 38 has a rule here, and it runs only while
            // plantAlertPending is set.
            if (species == 38) {
                // The plantAlertPending, decorAlertPending and creatureAlertPending flags are each
                // cleared when their alert fires, so every alert is enqueued at most once; once cleared, the matching
                // species never shows a hint.
                if (EventPopup.plantAlertPending) {
                    // Species 38's alert needs level 3 or higher from ActionHelper and progress
                    // step 2 still open.
                    if (ActionHelper.getLevel() >= 3 && !Progress.isDone(2)) {
                        EventPopup.plantAlertPending = false;
                        showHint = false;
                        Progress.saveNow(false);
                        EventPopup popup = new EventPopup(EventPopup.EVENT_ALERT);
                        popup.appendLabel((TextLabel) ConfigTables.popupLabels.getValueObject(species));
                        EventPopup.enqueue(popup);
                        TextLabel.pendingImage = Game.medalSprite;
                    }
                } else {
                    showHint = false;
                }
            }
        }
        else if (ActionHelper.inGroup((byte) 4, species)) {
            if (species == 46) {
                if (EventPopup.decorAlertPending) {
                    // Species 46's alert needs step 1 done and step 2 open. Step 1 is the one
                    // updateScale marks when a fish finishes evolving.
                    if (Progress.isDone(1) && !Progress.isDone(2)) {
                        EventPopup.decorAlertPending = false;
                        showHint = false;
                        Progress.saveNow(false);
                        EventPopup popup = new EventPopup(EventPopup.EVENT_ALERT);
                        popup.appendLabel((TextLabel) ConfigTables.popupLabels.getValueObject(species));
                        EventPopup.enqueue(popup);
                        TextLabel.pendingImage = Game.medalSprite;
                    }
                } else {
                    showHint = false;
                }
            }
        }
        else if (ActionHelper.inGroup((byte) 3, species)) {
            if (species == 59) {
                if (EventPopup.creatureAlertPending) {
                    // Species 59's alert needs at least 10 entries in World.fishList and step 2
                    // still open.
                    if (World.fishList.size >= 10 && !Progress.isDone(2)) {
                        EventPopup.creatureAlertPending = false;
                        showHint = false;
                        Progress.saveNow(false);
                        EventPopup popup = new EventPopup(EventPopup.EVENT_ALERT);
                        popup.appendLabel((TextLabel) ConfigTables.popupLabels.getValueObject(species));
                        EventPopup.enqueue(popup);
                        TextLabel.pendingImage = Game.medalSprite;
                    }
                } else {
                    showHint = false;
                }
            }
        }

        // Set final hint state
        if (showHint) {
            // In the final step, a shown hint is never null, because emptyLabel is used when no
            // text was picked. A hidden hint is always null, whatever text was chosen along the
            // way.
            if (statusHint == null) {
                statusHint = emptyLabel;
            }
        } else {
            statusHint = null;
        }

        return statusHint;
    }

    /**
     * Clock for particle spawning and motion of species 33-34. render compares lastSpawnTime and
     * lastStepTime with its getElapsed() value rather than with the frame time, and calls stop()
     * on it only when animatePos is set.
     */
    public Stopwatch timer = new Stopwatch(Midlet.frameStartTime, true);

    // Particle timing
    public long lastStepTime = 0;          // Timestamp of last particle motion step
    /**
     * Both are advanced in fixed increments rather than set to the current time, so render catches
     * up on missed time over several loop passes, within the limits it sets.
     */
    public long lastSpawnTime = 0;         // Timestamp of last particle spawn

    // Particle spawn intervals for species 33 and 34
    public static final long[] spawnIntervals = {
    		400,200
			};

    // Particle arrays for species 33-34 - 30 slots each
    public float[] wanderDistances = null;        // Distance left before each particle changes direction
    /**
     * These ten arrays are only allocated for species 33 and 34, with 30 slots each. Index i
     * across all of them describes one particle, and active[i] decides whether the other values
     * for that index mean anything.
     */
    public float[] speeds = null;                 // Speed of each particle
    public boolean[] active = null;               // Whether each particle slot is active
    public float[] offsetX = null;                // X offset of each particle from origin
    public float[] offsetY = null;                // Y offset of each particle from origin
    public float[] offsetZ = null;                // Z offset of each particle from origin
    public float[] tilts = null;                  // X rotation of each particle
    public float[] headings = null;               // Y rotation of each particle
    public float[] rolls = null;                  // Z rotation of each particle
    public float[] sizes = null;                  // Size of each particle

    /**
     * Sets species-dependent defaults in order: default name, random maturity for species 0-20,
     * the placed flag, random traits, then particle arrays for species 33-34. randomizeTraits
     * reads World.random and World.fishList, so World must be ready before any Fish is built.
     */
    public Fish(byte species) {
        this.species = species;

        // Build the default name: "fish_XX" format (zero-padded)
        name = "fish_" + (this.species < 10 ? "0" : "") + this.species;

        // Randomize maturity days for common fish (species 0-20)
        if (this.species >= 0 && this.species <= 20) {
            // maturityRanges holds a [min, max] pair of days, and the draw is truncated to a
            // short. With [3, 5] and a draw of 0.9 the fish needs 4 days (3 + 2 × 0.9 = 4.8,
            // truncated to 4).
            short[] maturityRange = (short[]) ConfigTables.maturityRanges.getValueObject(this.species);
            maturityDays = (short)(maturityRange[0] + (maturityRange[1] - maturityRange[0]) * World.random.nextFloat());
        }

        // These species must be placed before use
        if (this.species >= 0 && this.species <= 20 || this.species == 57 || this.species == 58 || this.species == 59 || this.species == 61 || this.species == 62) {
            // Unplaced fish get a random position the first time place() runs; all other species
            // keep placed = true and their current coordinates.
            placed = false;
        }

        // Runs after the name and maturity are set, and draws from the same World.random sequence.
        randomizeTraits();

        // Particle arrays for species 33-34
        if (this.species == 33 || this.species == 34) {
            wanderDistances = new float[30];
            speeds = new float[30];
            active = new boolean[30];
            offsetX = new float[30];
            offsetY = new float[30];
            offsetZ = new float[30];
            tilts = new float[30];
            headings = new float[30];
            rolls = new float[30];
            sizes = new float[30];
        }
    }

    /**
     * Runs the one-argument constructor for the target species, so maturity days, the placed flag,
     * scale ranges and particle arrays all come from evolveSpecies before species is switched to
     * the current value.
     */
    public Fish(byte species, byte evolveSpecies) {
        this(evolveSpecies);
        // Overwriting species here leaves name built from evolveSpecies, so the default name
        // shows the target species rather than the current one.
        this.species = species;

        // Set the target species to evolve into
        this.evolveSpecies = evolveSpecies;
    }

    // Randomize instance-specific variables
    public final void randomizeTraits() {
        // Species without a table entry keep the field defaults of 1.0, and updateScale then keeps
        // their render scale at baseScale.
        if (ConfigTables.scaleRanges.containsKey(species)) {
            // scaleRanges holds four floats per species, and the two scales use independent draws.
            // With [0.8, 1.0, 1.2, 1.6] and 0.5 for both draws, baseScale is 0.9 and maxScale 1.4,
            // and rendering starts at baseScale.
            float[] scaleRange = (float[]) ConfigTables.scaleRanges.getValueObject(species);
            // [0]-[1]: base scale range, [2]-[3]: maximum scale range
            baseScale = scaleRange[0] + (scaleRange[1] - scaleRange[0]) * World.random.nextFloat();
            maxScale = scaleRange[2] + (scaleRange[3] - scaleRange[2]) * World.random.nextFloat();
            renderScale = baseScale;
        }

        // Randomize scan starting points
        fishScanIndex = (byte)(World.random.nextFloat() * World.fishList.size);
        // Random starting slots spread the one-slot-per-call scans of different fish across the
        // list and the 100 target slots, so not every fish checks the same slot on the same call.
        scanIndex = (byte)(World.random.nextFloat() * 100);

        // Generate random seed for animations
        seed = World.random.nextInt();
    }

    // Check if a segmented fish has reached its full age
    public final boolean hasLivedLongEnough() {
        // Returns true once species 35-38 are older than 30 days (2,592,000,000 ms) or species
        // 39-40 older than 7 days (604,800,000 ms). Every other species, and any fish without a
        // birthTime, returns false.
        boolean result = false;
        long ageMs = getAgeMillis();

        // Species 35-38: 30 days
        if (species >= 35 && species <= 38) {
            if (ageMs > 2592000000L) {
                result = true;
            }
        }
        // Species 39-40: 7 days
        else if (species >= 39 && species <= 40) {
            if (ageMs > 604800000L) {
                result = true;
            }
        }

        return result;
    }

    // Update body segment lengths based on fish age and type
    public final void updateSegments() {
        // Turns the age into segments. Species 35-38 add a segment every maxAge / maxSegments and
        // grow each one over 9 days. Species 39-40 add one segment for each weekOffsets entry
        // whose week has passed. The results go to segmentCount, segmentLengths and
        // segmentPositions for render; other species return without changes.
        long ageMs = getAgeMillis();
        long maxAgeMs;
        long segmentInterval;
        long growDuration;
        int i;
        float taper;
        float segmentAge;
        float previousSegmentPos;

        // Species 35-38
        if (species >= 35 && species <= 38) {
            maxAgeMs = 2592000000L;  // 30 days in milliseconds
            if (ageMs > maxAgeMs) {
                ageMs = maxAgeMs;
            }

            growDuration = 777600000L;  // 9 days for segment growth
            // Example with maxSegments of 10: a segment starts every 3 days, so at 7 days
            // segmentCount is 1 + (int)(7 / 3) = 3. The age is capped at 30 days first, so the
            // count never passes maxSegments.
            segmentInterval = maxAgeMs / ConfigTables.maxSegments;

            // Segment count based on age
            segmentCount = 1 + (int)((float)ageMs / segmentInterval);
            if (segmentCount > ConfigTables.maxSegments) {
                segmentCount = ConfigTables.maxSegments;
            }

            if (segmentLengths == null) {
                segmentLengths = new float[ConfigTables.maxSegments];
            }
            if (segmentPositions == null) {
                segmentPositions = new float[ConfigTables.maxSegments];
            }

            // Calculate each segment's length and position
            for (i = 0; i < segmentCount; i++) {
                // Taper uses the previous segment's position (1.0 for the first), so growing
                // segments further along are shorter. At a previous position equal to
                // segmentShrinkHeight, the growing length is scaled by 0.7.
                previousSegmentPos = i == 0 ? 1.0f : segmentPositions[i - 1];
                taper = 1.0f + -0.3f * (previousSegmentPos / ConfigTables.segmentShrinkHeight);

                // Segment i starts at i × segmentInterval and is full size 9 days later; fully
                // grown segments skip the taper. Example with a 3-day interval: segment 1 at 7.5
                // days has grown 4.5 of 9 days, giving 0.3 + 0.7 × 0.5 = 0.65 before taper and
                // base size.
                if (ageMs > i * segmentInterval + growDuration) {
                    // Segment is fully grown
                    segmentLengths[i] = ConfigTables.baseSizes[species];
                } else {
                    // Segment is still growing
                    segmentAge = ageMs - i * segmentInterval;
                    float growth = segmentAge / growDuration;
                    // A growing segment goes from 30% to 100% of its length, further reduced by
                    // taper for segments further back.
                    segmentLengths[i] = 0.3f + 0.7f * growth;
                    segmentLengths[i] *= taper * ConfigTables.baseSizes[species];
                }

                // maxScale applies to grown and growing segments alike, so all segments share the
                // fish's random size.
                segmentLengths[i] *= maxScale;

                // Calculate segment position
                if (i == 0) {
                    segmentPositions[i] = 0.0f;
                } else {
                    // Species 35-36 start each segment at 80% of the previous one's length, so
                    // neighbours overlap; species 37-38 stack them end to end.
                    if (species >= 35 && species <= 36) {
                        segmentPositions[i] = segmentPositions[i - 1] + segmentLengths[i - 1] * 0.8f;
                    } else {
                        segmentPositions[i] = segmentPositions[i - 1] + segmentLengths[i - 1];
                    }
                }
            }
        }
        // Species 39-40
        else if (species >= 39 && species <= 40) {
            segmentCount = 0;

            // Count segments whose start week has passed (6.048E8 ms = one week)
            for (i = 0; i < ConfigTables.weekOffsets.length; i++) {
                // A segment counts once the age passes its start week. For example, offsets [0, 1,
                // 3] at an age of 2 weeks give 2 segments, and an age of 0 gives none.
                if (ageMs > ConfigTables.weekOffsets[i] * 6.048E8f) {
                    segmentCount++;
                }
            }

            if (segmentLengths == null) {
                segmentLengths = new float[ConfigTables.weekOffsets.length];
            }
            if (segmentPositions == null) {
                segmentPositions = new float[ConfigTables.weekOffsets.length];
            }

            for (i = 0; i < segmentCount; i++) {
                segmentPositions[i] = 0.0f;
                // Each segment's fraction is the weeks since its start, capped at 1, then mapped
                // into that segment's lengthRanges pair. Half a week in, with range [0.2, 0.6],
                // gives 0.4 before baseSizes.
                segmentLengths[i] = (ageMs - ConfigTables.weekOffsets[i] * 6.048E8f) / 6.048E8f;

                if (segmentLengths[i] > 1.0f) {
                    segmentLengths[i] = 1.0f;
                }

                // Scale based on weight range for this segment
                segmentLengths[i] = ConfigTables.lengthRanges[i][0] + (ConfigTables.lengthRanges[i][1] - ConfigTables.lengthRanges[i][0]) * segmentLengths[i];
                segmentLengths[i] *= ConfigTables.baseSizes[species];
            }
        }
        else {
            return;
        }

        // Default single segment if birth time is not set
        if (birthTime == -1) {
            // Without a birthTime the age reads as 0, so species 39-40 would get no segments. This
            // forces one segment at position 0: base size for 39-40, and 30% of base size without
            // maxScale for 35-38.
            segmentCount = 1;
            segmentPositions[0] = 0.0f;

            if (species >= 35 && species <= 38) {
                segmentLengths[0] = ConfigTables.baseSizes[species];
                segmentLengths[0] *= 0.3f;
            } else if (species >= 39 && species <= 40) {
                segmentLengths[0] = ConfigTables.baseSizes[species];
            }
        }
    }

    // Get fish age in milliseconds since birth
    public final long getAgeMillis() {
        // World.worldTime is seeded from the frame clock on first use, so common-fish ages are
        // never computed against -1.
        if (World.worldTime == -1) {
            World.worldTime = Midlet.frameStartTime;
        }

        // Birth time not set
        if (birthTime == -1) {
            return 0;
        }

        long ageMs;

        // Common fish use world time
        if (species >= 0 && species <= 20) {
            // Species 0-20 age on World.worldTime and all others on Midlet.frameStartTime, so the
            // two groups age differently whenever those clocks drift apart. A birthTime in the
            // future reads as age 0.
            ageMs = World.worldTime - birthTime;
            if (ageMs < 0) {
                ageMs = 0;
            }
        }
        // Other species use frame time
        else {
            ageMs = Midlet.frameStartTime - birthTime;
            if (ageMs < 0) {
                ageMs = 0;
            }
        }

        return ageMs;
    }

    // Get formatted age label
    public final TextLabel getAgeLabel() {
        // The age is shown in whole days, truncated, so 47 hours reads as 1. The label is text
        // 135, ": ", the number and text 136.
        long ageMs = getAgeMillis();

        // Calculate age in days
        int ageDays = (int)(ageMs / (24L * 60 * 60 * 1000));

        // Rebuild only when the day changes
        if (ageLabel == null || ageLabelDay != ageDays) {
            // A new label object is built on each day change rather than edited, so a caller
            // holding the old one keeps the previous day's text.
            ageLabel = new TextLabel("");
            ageLabel.append(Game.getText(135));
            ageLabel.append(new TextLabel(": "));
            ageLabel.append(new TextLabel(ageDays + " "));
            ageLabel.append(Game.getText(136));
            ageLabelDay = ageDays;
        }

        return ageLabel;
    }

    // Update fish render scale based on age and evolution state
    public final void updateScale() {
        // Computes maturityFactor and maps it to renderScale. An evolving juvenile runs 0.4 to 1.0
        // over 7 days; species 1-20 run from about 0.77 at birth to 2 at 37 days; species 57 runs
        // 1 to 2 over 30 days; species with no scaleRanges entry use 1. Ages are float
        // milliseconds.
        float ageMs = getAgeMillis();
        float maturityFactor = 0;

        if (evolveSpecies != -1) {
            // Example: at 1.5 days (1.296E8 ms) the factor is 0.4 + 0.2 × 0.5 = 0.5.
            if (ageMs < 2.592E8f) {
                // First 3 days: from 0.4 to 0.6
                maturityFactor = 0.4f + 0.20000002f * ageMs / 2.592E8f;
            }
            // Next 4 days: from 0.6 to 1.0
            else if (ageMs - 2.592E8f < 3.456E8f) {
                maturityFactor = 0.6f + 0.39999998f * (ageMs - 2.592E8f) / 3.456E8f;
            }
            // Afterwards: evolve into the target species
            else {
                // Evolution completes on the first call past 7 days. Clearing evolveSpecies means
                // this branch runs only once, and the rest of this call already uses the new
                // species.
                species = evolveSpecies;
                evolveSpecies = -1;

                // Reward
                if (!Progress.isDone(1) && !isMature()) {
                    // The first completed evolution of a fish that is not mature marks progress
                    // step 1, saves, and queues a medal popup; isMature here already sees the new
                    // species.
                    Progress.setDone(1, true);
                    Progress.saveNow(false);
                    EventPopup popup = new EventPopup(EventPopup.EVENT_KILL);
                    popup.appendLabel((TextLabel) ConfigTables.rewardLabels.getValueObject(1));
                    EventPopup.enqueue(popup);
                    TextLabel.pendingImage = Game.medalSprite;
                }
            }
        }

        // Common fish keep growing for 30 days after the first 7 days
        if (species >= 1 && species <= 20) {
            // Runs after the evolution block and replaces its factor whenever the current species
            // is 1-20. Example: at 22 days (1.9008E9 ms) the factor is 1 + (1.9008E9 − 6.048E8) /
            // 2.592E9 = 1.5, and at birth it is 1 − 6.048E8 / 2.592E9 ≈ 0.77.
            maturityFactor = 1.0f + (ageMs - 2.592E8f - 3.456E8f) / 2.592E9f;
            if (maturityFactor > 2.0f) {
                maturityFactor = 2.0f;
            }
        }

        // Species 57 grows towards maxScale over 30 days
        if (species == 57) {
            // Species 57 goes straight from baseScale to maxScale over 30 days: the factor rises from
            // 1 to 2 and is clamped to that range; at 15 days it is halfway.
            maturityFactor = 1.0f + ageMs / 2.592E9f;
            if (maturityFactor < 1.0f) {
                maturityFactor = 1.0f;
            }
            if (maturityFactor > 2.0f) {
                maturityFactor = 2.0f;
            }
        }

        // Species without scale ranges keep a neutral factor
        if (!ConfigTables.scaleRanges.containsKey(species)) {
            // Checked last, so a missing table entry overrides every curve above, and renderScale
            // then equals baseScale.
            maturityFactor = 1.0f;
        }

        // Below 1 the factor shrinks baseScale; from 1 to 2 it blends from baseScale to maxScale. With
        // baseScale 1.0, maxScale 1.5 and factor 1.5 the render scale is 1.25.
        if (maturityFactor < 1.0f) {
            renderScale = baseScale * maturityFactor;
        } else {
            renderScale = baseScale + (maxScale - baseScale) * (maturityFactor - 1.0f);
        }
    }

    /**
     * Chooses the scene for the species, sets its frame pair (startIndex, endIndex) and blend
     * progress, and sets up the node from getStart as World.currentNode with rotation, texture and
     * scale. Pass 2 is the room view (place and move call it with 2); pass 1 uses fixed poses. It
     * can also change species and matureTime, and it returns the loader, also kept in animation.
     */
    public final ModelLoader selectAnimation(byte renderPass, float modelScale) {
        boolean skipGlobalTransform = false;

        // Common fish (species 0-20)
        if (species >= 0 && species <= 20) {
            byte speciesIndex = (byte) (species - 0);

            // Species 0 turns into its evolved form after 3 days
            if (species == 0) {
                float ageMs = getAgeMillis();
                // Species 0 switches only when an evolution target is set; updateScale performs
                // the same switch later, at 7 days, for the other species.
                if (ageMs > 2.592E8f && evolveSpecies != -1) {
                    species = evolveSpecies;
                    speciesIndex = (byte) (species - 0);
                }
            }

            // Find model group and part within group based on species
            byte modelGroup = 0;
            byte modelPart = 0;
            byte startIndex = 0;

            // modelGroupSizes lists how many species each model group covers, in order. Sizes {3,
            // 2, 4} put speciesIndex 4 in group 1 as part 1. An index beyond all groups ends the
            // loop with modelGroup equal to the table length and part 0.
            for (modelGroup = 0; modelGroup < ConfigTables.modelGroupSizes.length; modelGroup++) {
                if (speciesIndex < startIndex + ConfigTables.modelGroupSizes[modelGroup]) {
                    modelPart = (byte) (speciesIndex - startIndex);
                    break;
                }
                startIndex += ConfigTables.modelGroupSizes[modelGroup];
            }

            animation = World.fishScene;

            // Group 9 uses a slower animation cycle
            long animationPeriodMs = modelGroup == 9 ? 4000L : 2000L;
            // Each group owns six frames, at 6 × group + 0 to 5. Phase runs from 0 to 1 over the
            // period: with a 2000 ms period, a sum of 10,500 ms gives 500 ms, so phase 0.25.
            long animationPhaseMs = (Midlet.frameStartTime + seed * 123) % animationPeriodMs;
            float animationPhase = (float) animationPhaseMs / animationPeriodMs;

            if (renderPass == 2) {
                boolean isMatureFish = false;
                // A mature fish gets a fixed half-way blend of frames 0 and 1 and a fixed pose
                // below, and the first such frame sets matureTime for render's rise.
                if (isMature()) {
                    // The first frame a fish is seen as mature is stored in matureTime; render
                    // uses it to move the fish over 30 s.
                    if (matureTime == -1) {
                        matureTime = Midlet.frameStartTime;
                    }
                    isMatureFish = true;
                    animation.startIndex = (byte) (6 * modelGroup + 0);
                    animation.endIndex = (byte) (6 * modelGroup + 1);
                    animation.progress = 0.5f;
                }
                else if (resting) {
                    animation.startIndex = (byte) (6 * modelGroup + 0);
                    animation.endIndex = (byte) (6 * modelGroup + 1);
                    animation.progress = 0.5f;

                    // Randomly turn to the side (90° or 270°)
                    if (Math.abs(90f - rotY) > 0.1f && Math.abs(270f - rotY) > 0.1f) {
                        // A resting fish faces sideways: if rotY is not already within 0.1° of 90
                        // or 270, one of the two is chosen at random. The >>> 1 keeps the random
                        // value non-negative before % 2.
                        rotY = 90.0f + (World.random.nextInt() >>> 1) % 2 * 180.0f;
                    }
                }
                else {
                    // The fish swims with a tail beat unless the pending turn exceeds one call's
                    // turning allowance (18 × speed degrees). In that case it holds a fully bent
                    // frame towards the side of the turn.
                    if (Math.abs(turnRate) < 18f * speed) {
                        // Normal swimming - oscillate tail
                        if (animationPhase < 0.5f) {
                            // The first half of the cycle blends frames 0→1 and the second half
                            // 5→3. Progress |sin(360° × phase)| rises and falls once in each half,
                            // so the tail swings out and back each way.
                            animation.startIndex = (byte) (6 * modelGroup + 0);
                            animation.endIndex = (byte) (6 * modelGroup + 1);
                        } else {
                            animation.startIndex = (byte) (6 * modelGroup + 5);
                            animation.endIndex = (byte) (6 * modelGroup + 3);
                        }
                        animation.progress = (float)Math.abs(Math.sin(Math.toRadians(360f * animationPhase)));
                    } else {
                        // Turning - hold bent frame
                        if (turnRate < 0) {
                            animation.startIndex = (byte) (6 * modelGroup + 5);
                            animation.endIndex = (byte) (6 * modelGroup + 4);
                        } else {
                            animation.startIndex = (byte) (6 * modelGroup + 0);
                            animation.endIndex = (byte) (6 * modelGroup + 2);
                        }
                        animation.progress = 1.0f;
                    }
                }

                World.currentNode = animation.getStart();

                // Mature fish use a fixed orientation of (180, −90, 0) whatever their heading; all
                // others copy this fish's own pitch and heading.
                if (isMatureFish) {
                    World.currentNode.rotX = 180.0f;
                    World.currentNode.rotY = -90.0f;
                    World.currentNode.rotZ = 0.0f;
                } else {
                    World.currentNode.rotX = super.rotX;
                    World.currentNode.rotY = super.rotY;
                    World.currentNode.rotZ = 0.0f;
                }
                World.currentNode.textureIndex = modelPart;
            }
            else if (renderPass == 1) {
                // Simple tail oscillation
                if (animationPhase < 0.5f) {
                    animation.startIndex = (byte) (6 * modelGroup + 0);
                    animation.endIndex = (byte) (6 * modelGroup + 1);
                } else {
                    animation.startIndex = (byte) (6 * modelGroup + 5);
                    animation.endIndex = (byte) (6 * modelGroup + 3);
                }
                animation.progress = (float)Math.abs(Math.sin(Math.toRadians(360f * animationPhase)));

                // Fixed-point sine over a 1440 ms cycle
                int sinValue = Trig.sinFixed((int) (25736.0f * ((Midlet.frameStartTime + seed * 12) % 1440L / 1440.0f)));

                World.currentNode = animation.getStart();
                // Pass 1 gives a rocking pose: pitch from the fixed-point sine divided by 2048,
                // and a heading swinging ±5° around −90° over a 720 ms cycle of the frame clock.
                World.currentNode.rotX = sinValue / 2048.0f;
                World.currentNode.rotY = -90.0f + 5.0f * (float) Math.sin(Math.toRadians(Midlet.frameStartTime % 720L / 2.0f));
                World.currentNode.rotZ = 0.0f;
                World.currentNode.textureIndex = modelPart;
            }
        }
        // Species 31, 32 and 63
        else if (species == 31 || species == 32 || species == 63) {
            // Species 31, 32 and 63 share one menu-scene model. Only the texture index from
            // frameIndices and the pass-dependent roll differ between them.
            animation = World.menuScene;
            animation.startIndex = 1;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 0.0f;
                World.currentNode.rotY = 0.0f;
                World.currentNode.rotZ = 90.0f;
            }
            else if (renderPass == 2) {
                World.currentNode.rotX = 0.0f;
                World.currentNode.rotY = 0.0f;
                World.currentNode.rotZ = -30.0f;
            }

            World.currentNode.textureIndex = ConfigTables.frameIndices.getValueByte(species);
        }
        // Species 33-34
        else if (species == 33 || species == 34) {
            animation = World.menuScene;
            animation.startIndex = 2;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 30.0f;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -10.0f;
            }
            else if (renderPass == 2) {
                // Pass 2 leaves rotation to the zeroing step at the end of this method.
                skipGlobalTransform = true;
            }

            World.currentNode.textureIndex = (byte) (species - 33);
        }
        // Segmented species 35-40
        else if (species >= 35 && species <= 40) {
            animation = World.menuScene;
            animation.startIndex = 3;
            animation.endIndex = 4;

            long animationPeriodMs = 3000;
            long animationPhaseMs = (Midlet.frameStartTime + seed * 123) % animationPeriodMs;
            // Progress is a triangle wave over 3000 ms: phase / 1500 rises from 0 to 2, and values
            // above 1 are folded back, so 2250 ms gives 1.5 and then 0.5.
            float animationPhase = (float)animationPhaseMs / (animationPeriodMs >> 1);
            animation.progress = animationPhase;
            if (animation.progress > 1.0f) {
                animation.progress = 2.0f - animation.progress;
            }

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;
            World.currentNode.textureIndex = (byte) (species - 35);
        }
        // Species 41
        else if (species == 41) {
            animation = World.inventoryScene;
            animation.startIndex = 8;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 0.0f;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -10.0f;
            }
            else if (renderPass == 2) {
                skipGlobalTransform = true;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 42
        else if (species == 42) {
            animation = World.inventoryScene;
            animation.startIndex = 2;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;

            World.currentNode.textureIndex = 0;
        }
        // Species 43
        else if (species == 43) {
            animation = World.inventoryScene;
            animation.startIndex = 3;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;

            World.currentNode.textureIndex = 0;
        }
        // Species 44
        else if (species == 44) {
            animation = World.inventoryScene;
            animation.startIndex = 4;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;

            World.currentNode.textureIndex = 0;
        }
        // Species 45
        else if (species == 45) {
            animation = World.inventoryScene;

            if (renderPass == 1) {
                animation.progress = 0.0f;
            }
            else if (renderPass == 2) {
                // The swing alternates. First comes a 3 s eased move towards the current side.
                // Then a hold follows: at 1 until 5 s after the start when swinging right, at 0
                // until 10 s when swinging left. After the hold the side flips and swingStart
                // restarts. Outside the tank (isInTank false) progress stays 0.
                if (swingStart == -1) {
                    swingingRight = false;
                    swingStart = Midlet.frameStartTime - (long)(10000f * World.random.nextFloat());
                }

                if (ActionHelper.isInTank(this)) {
                    if (Midlet.frameStartTime - swingStart < 3000) {
                        float swingProgress = (Midlet.frameStartTime - swingStart) / 3000.0f;
                        // |sin(90° × p)| eases from 0 to 1 over the 3 s, and a left swing inverts
                        // it to go from 1 to 0.
                        animation.progress = (float)Math.abs(Math.sin(Math.toRadians(90f * swingProgress)));
                        if (!swingingRight) {
                            animation.progress = 1.0f - animation.progress;
                        }
                    } else {
                        boolean shouldSwitch = false;
                        if (swingingRight) {
                            animation.progress = 1.0f;
                            if (Midlet.frameStartTime - swingStart > 5000L) {
                                shouldSwitch = true;
                            }
                        } else {
                            animation.progress = 0.0f;
                            if (Midlet.frameStartTime - swingStart > 10000L) {
                                shouldSwitch = true;
                            }
                        }
                        if (shouldSwitch) {
                            swingingRight = !swingingRight;
                            swingStart = Midlet.frameStartTime;
                        }
                    }
                } else {
                    animation.progress = 0.0f;
                }
            }

            animation.startIndex = 5;
            animation.endIndex = 6;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 30.0f;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -10.0f;
            }
            else if (renderPass == 2) {
                World.currentNode.rotX = 0.0f;
                World.currentNode.rotY = -20.0f;
                World.currentNode.rotZ = 0.0f;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 46
        else if (species == 46) {
            animation = World.inventoryScene;
            animation.startIndex = 7;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;

            World.currentNode.textureIndex = 0;
        }
        // Species 47
        else if (species == 47) {
            animation = World.inventoryScene;

            if (renderPass == 1) {
                animation.progress = 0.0f;
            }
            else if (renderPass == 2) {
                // Until progress step 7 is done, World.luckyRoll decides the outcome. If it is
                // set, the step is marked, a score is added, progress is saved and a popup is
                // queued. Once step 7 is done, the same swing cycle as species 45 runs.
                if (ActionHelper.isInTank(this)) {
                    if (!Progress.isDone(7)) {
                        if (World.luckyRoll) {
                            Progress.setDone(7, true);
                            // The score uses integer math: a roll of 10-49 times the cost times
                            // the bonus, divided by 100. A roll of 25, cost 200 and bonus 100 add
                            // 25 × 200 × 100 / 100 = 5000.
                            int treasureScore = 10 + (World.random.nextInt() >>> 1) % 40;
                            Game.addScore(treasureScore * ConfigTables.costs.getValueShort(47) * ActionHelper.getBonusMultiplier() / 100);
                            Progress.saveNow(false);
                            EventPopup popup = new EventPopup(EventPopup.EVENT_KILL);
                            popup.appendLabel((TextLabel) ConfigTables.rewardLabels.getValueObject(7));
                            EventPopup.enqueue(popup);
                            TextLabel.pendingImage = Game.medalSprite;
                        }
                        // Progress is set straight to 1 or 0 here. When step 7 was just marked,
                        // the swing block below overwrites it on the same call.
                        animation.progress = World.luckyRoll ? 1.0f : 0.0f;
                    }

                    if (Progress.isDone(7)) {
                        if (swingStart == -1) {
                            swingingRight = false;
                            swingStart = Midlet.frameStartTime - (long)(10000f * World.random.nextFloat());
                        }

                        // Unlike species 45, easing also requires a non-negative elapsed time; a
                        // negative one falls through to the hold branch.
                        if (Midlet.frameStartTime - swingStart >= 0L &&
                            Midlet.frameStartTime - swingStart <= 3000) {
                            float swingProgress = (Midlet.frameStartTime - swingStart) / 3000.0f;
                            animation.progress = (float)Math.abs(Math.sin(Math.toRadians(90f * swingProgress)));
                            if (!swingingRight) {
                                animation.progress = 1.0f - animation.progress;
                            }
                        } else {
                            boolean shouldSwitch = false;
                            if (swingingRight) {
                                animation.progress = 1.0f;
                                if (Midlet.frameStartTime - swingStart > 5000L) {
                                    shouldSwitch = true;
                                }
                            } else {
                                animation.progress = 0.0f;
                                if (Midlet.frameStartTime - swingStart > 10000L) {
                                    shouldSwitch = true;
                                }
                            }
                            if (shouldSwitch) {
                                swingingRight = !swingingRight;
                                swingStart = Midlet.frameStartTime;
                            }
                        }
                    }
                } else {
                    animation.progress = 0.0f;
                }
            }

            animation.startIndex = 0;
            animation.endIndex = 1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 30.0f;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -10.0f;
            }
            else if (renderPass == 2) {
                World.currentNode.rotX = 0.0f;
                World.currentNode.rotY = -20.0f;
                World.currentNode.rotZ = 0.0f;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 48
        else if (species == 48) {
            animation = World.menuScene;
            animation.startIndex = 5;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;

            World.currentNode.textureIndex = 0;
        }
        // Species 49
        else if (species == 49) {
            animation = World.inventoryScene;
            animation.startIndex = 9;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;

            World.currentNode.textureIndex = 0;
        }
        // Species 50
        else if (species == 50) {
            animation = World.inventoryScene;
            animation.startIndex = 10;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;

            World.currentNode.textureIndex = 0;
        }
        // Species 51
        else if (species == 51) {
            animation = World.inventoryScene;
            animation.startIndex = 11;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            skipGlobalTransform = true;

            World.currentNode.textureIndex = 0;
        }
        // Species 52-54
        else if (species >= 52 && species <= 54) {
            animation = World.menuScene;
            animation.startIndex = 6;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 30.0f;
                World.currentNode.rotY = 0.0f;
                World.currentNode.rotZ = 0.0f;
            }
            else if (renderPass == 2) {
                skipGlobalTransform = true;
            }

            World.currentNode.textureIndex = (byte) (species - 52);
        }
        // Species 56
        else if (species == 56) {
            animation = World.menuScene;
            animation.startIndex = 9;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 20.0f;
                World.currentNode.rotY = 0.0f;
                World.currentNode.rotZ = 0.0f;
            }
            else if (renderPass == 2) {
                skipGlobalTransform = true;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 57
        else if (species == 57) {
            animation = World.creatureScene;

            // A resting species 57 shows frame 0 alone. A walking one blends 0→1 with |sin(180° ×
            // phase)|, one rise and fall every 3 s.
            if (resting) {
                animation.startIndex = 0;
                animation.endIndex = -1;
            } else {
                animation.startIndex = 0;
                animation.endIndex = 1;
                long animationPeriodMs = 3000;
                long animationPhaseMs = (Midlet.frameStartTime + seed * 123) % animationPeriodMs;
                float animationPhase = animationPhaseMs / 3000.0f;
                animation.progress = (float)Math.abs(Math.sin(Math.toRadians(180f * animationPhase)));
            }

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = -20.0f;
                World.currentNode.rotY = -230.0f;
                World.currentNode.rotZ = 10.0f;
            }
            else if (renderPass == 2) {
                skipGlobalTransform = true;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 58
        else if (species == 58) {
            animation = World.creatureScene;
            animation.startIndex = 2;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 45.0f;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -10.0f;
            }
            else if (renderPass == 2) {
                World.currentNode.rotX = 0.0f;
                // In pass 2 the heading comes from this fish's rotY, while pass 1 uses a fixed
                // pose.
                World.currentNode.rotY = rotY;
                World.currentNode.rotZ = 0.0f;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 59
        else if (species == 59) {
            animation = World.creatureScene;
            animation.startIndex = 3;
            animation.endIndex = 4;
            long animationPeriodMs = 1500;
            long animationPhaseMs = (Midlet.frameStartTime + seed * 123) % animationPeriodMs;
            float animationPhase = animationPhaseMs / 1500.0f;
            animation.progress = (float)Math.abs(Math.sin(Math.toRadians(180f * animationPhase)));

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 50.0f;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -10.0f;
            }
            else if (renderPass == 2) {
                World.currentNode.rotX = -20.0f;
                World.currentNode.rotY = rotY;
                World.currentNode.rotZ = 0.0f;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 61
        else if (species == 61) {
            animation = World.creatureScene;
            animation.startIndex = 5;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 10.0f;
                World.currentNode.rotY = 0.0f;
                World.currentNode.rotZ = 0.0f;
            }
            else if (renderPass == 2) {
                skipGlobalTransform = true;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 62
        else if (species == 62) {
            animation = World.creatureScene;

            // Order of priority: resting, then a running bite, then a 2 s eat, then the idle loop
            // when walking is allowed, else frame 6 held. The bite lasts 5 s in three parts: blend
            // 6→9 up, blend 9→10 out and back twice, then 6→9 back down.
            if (!resting) {
                // Bite animation for 5 seconds after a bite
                if (lastBiteTime != -1) {
                    // Example: 2.5 s after a bite, p = 0.5 falls in the middle part, and |sin(360°
                    // × (0.5 − 0.33) / 0.33)| ≈ 0.1.
                    if (Midlet.frameStartTime - lastBiteTime < 5000) {
                        float animProgress = (Midlet.frameStartTime - lastBiteTime) / 5000.0f;

                        if (animProgress >= 0.0f && animProgress < 0.33f) {
                            animation.startIndex = 6;
                            animation.endIndex = 9;
                            animation.progress = animProgress / 0.33f;
                        } else if (animProgress >= 0.33f && animProgress < 0.66f) {
                            animation.startIndex = 9;
                            animation.endIndex = 10;
                            animation.progress = (float)Math.abs(Math.sin(Math.toRadians(360.0f * (animProgress - 0.33f) / 0.33f)));
                        } else if (animProgress >= 0.66f && animProgress <= 1.0f) {
                            animation.startIndex = 6;
                            animation.endIndex = 9;
                            animation.progress = 1.0f - (animProgress - 0.66f) / 0.34f;
                        }
                    } else {
                        animation.startIndex = 6;
                        animation.endIndex = -1;
                        // Clearing lastBiteTime here is what lets move() scan for the next bite.
                        lastBiteTime = -1;
                    }
                }
                // Eat animation for 2 seconds after eating
                else if (lastEatTime > 0 && Midlet.frameStartTime - lastEatTime < 2000) {
                    // lastEatTime > 0 excludes both -1 and the 0 that scanTargets writes when it
                    // locks a target, so only an actual meal starts this animation.
                    float eatProgress = (Midlet.frameStartTime - lastEatTime) / 2000.0f;
                    animation.startIndex = 6;
                    animation.endIndex = 11;
                    animation.progress = (float)Math.abs(Math.sin(Math.toRadians(180f * eatProgress)));
                }
                // Idle loop while no catch is pending
                else if (lastCatchTime == -1 || Midlet.frameStartTime - lastCatchTime > 30000) {
                    // This is the same 30 s rule move() uses to allow walking; during the pause
                    // after a leg or a bite, frame 6 is held still.
                    animation.startIndex = 7;
                    animation.endIndex = 8;
                    long animationPeriodMs = 1500;
                    long animationPhaseMs = (Midlet.frameStartTime + seed * 123) % animationPeriodMs;
                    float animationPhase = animationPhaseMs / 1500.0f;
                    animation.progress = (float)Math.abs(Math.sin(Math.toRadians(180f * animationPhase)));
                } else {
                    animation.startIndex = 6;
                    animation.endIndex = -1;
                }
            } else {
                animation.startIndex = 6;
                animation.endIndex = -1;
            }

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 30.0f;
                World.currentNode.rotY = 0.0f;
                World.currentNode.rotZ = 0.0f;
            }
            else if (renderPass == 2) {
                skipGlobalTransform = true;
            }

            World.currentNode.textureIndex = 0;
        }
        // Species 60
        else if (species == 60) {
            animation = World.menuScene;
            // Both indices are -1, so render skips its generic centring and draws the two parts of
            // this species itself.
            animation.startIndex = -1;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
        }
        // Species 66
        else if (species == 66) {
            animation = World.menuScene;
            animation.startIndex = 13;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (renderPass == 1) {
                World.currentNode.rotX = 35.0f;
                World.currentNode.rotY = 35.0f;
                World.currentNode.rotZ = 15.0f;
            }
            else if (renderPass == 2) {
                skipGlobalTransform = true;
            }
        }

        // Zeroes rotation for the branches flagged above, so those models are drawn unrotated
        // unless render changes it afterwards; species 57 in pass 2 gets its rotY back there.
        if (skipGlobalTransform) {
            World.currentNode.rotX = 0.0f;
            World.currentNode.rotY = 0.0f;
            World.currentNode.rotZ = 0.0f;
        }

        // Apply scale to the current node
        if (World.currentNode != null) {
            // modelScale sets all three scale fields first, then each is multiplied by its
            // multiplier for the pass. modelScale 2 in pass 1 with visualScales 0.5 gives 1 on
            // every axis.
            World.currentNode.setScale(modelScale);
            // setScaleMultipliers writes the shared static multipliers, so it must run right before
            // they are read below.
            setScaleMultipliers(renderPass);
            World.currentNode.scale *= scaleMultipliers[0];
            World.currentNode.scaleY *= scaleMultipliers[1];
            World.currentNode.scaleZ *= scaleMultipliers[2];
        }

        return animation;
    }

    /**
     * Writes the static per-axis multipliers: 1 in pass 2 and ConfigTables.visualScales[species]
     * in pass 1; other pass values keep the previous contents. Species 31-32 then set X to
     * trailScale × Y, and species 35-38 are cut to 30% in pass 2. Species 31 in pass 1 with visual
     * scale 2 and trailScale 0.5 gives (1, 2, 2).
     */
    private void setScaleMultipliers(byte renderPass) {
        // Set base multipliers
        if (renderPass == 2) {
            scaleMultipliers[0] = 1.0f;
            scaleMultipliers[1] = 1.0f;
            scaleMultipliers[2] = 1.0f;
        }
        else if (renderPass == 1) {
            float visualScale = ConfigTables.visualScales[species];
            scaleMultipliers[0] = visualScale;
            scaleMultipliers[1] = visualScale;
            scaleMultipliers[2] = visualScale;
        }

        // Species 31-32 use a separate X multiplier
        if (species == 31 || species == 32) {
            // For 31 and 32 the first multiplier is derived from the second, so it already
            // includes the per-pass scale.
            scaleMultipliers[0] = ConfigTables.trailScale * scaleMultipliers[1];
        }
        else if (species >= 35 && species <= 38 && renderPass == 2) {
            // Species 35-38 are shrunk in pass 2
            scaleMultipliers[0] *= 0.3f;
            scaleMultipliers[1] *= 0.3f;
            scaleMultipliers[2] *= 0.3f;
        }
    }

    /**
     * Renders the fish at the given position.
     *
     * @param x              World X position
     * @param y              World Y position
     * @param z              World Z position
     * @param modelScale     Scale factor for rendering
     * @param animatePos     Advance the particle timer and spawn particles
     * @param renderPass     Rendering pass (1 or 2)
     * @param offsetMode     Vertical offset mode (0=none, 1=center, 2=bottom)
     * @param centerHorizontally Center fish horizontally
     */
    public final void render(float x, float y, float z, float modelScale, boolean animatePos, byte renderPass, byte offsetMode, boolean centerHorizontally) throws Exception {
        // Rotation, frame choice and scale all come from selectAnimation; render then adds the
        // position, per-species offsets and the draw calls. Some branches below replace the scene
        // or frames entirely and return early.
        selectAnimation(renderPass, modelScale);

        World.currentNode = animation.getStart();

        // Apply world position
        if (World.currentNode != null) {
            World.currentNode.x = x;
            World.currentNode.y = y;
            World.currentNode.z = z;
        }

        int rotationAngle = 0;                  // Orientation used for centering

        // Species 59 is always drawn with no vertical offset, whatever offsetMode the caller
        // passed.
        if (species == 59) {
            offsetMode = 0;
        } else if (species == 31 || species == 32 || species == 63) {
            // Pass 1 is rotated by 90°
            if (renderPass == 1) {
                rotationAngle = 90;
            }
        }

        // Common fish (species 0-20)
        if (species >= 0 && species <= 20) {
            if (renderPass == 2) {
                if (isMature()) {
                    // Mature fish rise over 30 seconds
                    if (matureTime != -1) {
                        // matureTime is set by selectAnimation on the first pass-2 frame of
                        // maturity, so the rise starts then. y is replaced by a value going from 0
                        // to the room height over 30 s, ignoring the y passed in.
                        float riseProgress = (Midlet.frameStartTime - matureTime) / 30000.0f;
                        World.currentNode.y = riseProgress * ConfigTables.roomSizes[World.tankVariant][1];
                    }
                } else if (resting) {
                    // Resting fish bob over a 7200 ms cycle
                    int floatIntensity = Trig.sinFixed((int) (25736.0f * ((Midlet.frameStartTime + seed * 12) % 7200L / 7200.0f)));
                    // The sine offset is multiplied by renderScale, so larger fish bob further;
                    // pass 1 uses a faster 3600 ms cycle.
                    World.currentNode.y += renderScale * floatIntensity / 81920.0f;
                }
            } else if (renderPass == 1) {
                // Bobbing over a 3600 ms cycle
                int floatIntensity = Trig.sinFixed((int) (25736.0f * ((Midlet.frameStartTime + seed * 12) % 3600L / 3600.0f)));
                World.currentNode.y += renderScale * floatIntensity / 81920.0f;
            }
        }
        // Segmented species 35-40
        else if ((species >= 35 && species <= 38) || (species >= 39 && species <= 40)) {
            if (species >= 35 && species <= 38) {
                // This static scratch array only grows and is reused across fish and frames; its
                // contents are only meaningful during this call.
                if (segmentOffsets == null || segmentOffsets.length < segmentCount) {
                    segmentOffsets = new float[segmentCount];
                }

                float maxOffset = 0.0f;
                float minOffset = 0.0f;

                for (int segment = 0; segment < segmentCount; segment++) {
                    // Wave over a 5400 ms cycle, shifted per segment
                    int sineValue = Trig.sinFixed((int) (25736.0f * ((Midlet.frameStartTime + seed * 12 + 500 * segment) % 5400L / 5400.0f)));

                    // Segments near the base sway less: the wave is scaled by the segment's
                    // position, up to 1, so a segment at position 0 does not move sideways.
                    float depthFactor = segmentPositions[segment] < 1.0f ? segmentPositions[segment] / 1.0f : 1.0f;
                    segmentOffsets[segment] = sineValue / 163840.0f * depthFactor;

                    // Track the range of offset differences between neighbours
                    float compression = segmentOffsets[segment] - (segment + 1 < segmentCount ? segmentOffsets[segment + 1] : 0.0f);
                    // minOffset and maxOffset both start at 0, so the tracked range always
                    // includes 0.
                    if (compression < minOffset) {
                        minOffset = compression;
                    }
                    if (compression > maxOffset) {
                        maxOffset = compression;
                    }

                    // Accumulate offsets along the body
                    if (segment > 0) {
                        // After this step each offset is the running sum of the waves up to it, so
                        // sideways sway builds up towards the tip.
                        segmentOffsets[segment] = segmentOffsets[segment] + segmentOffsets[segment - 1];
                    }
                }

                // Render segments from last to first
                for (int segment = segmentCount - 1; segment >= 0; segment--) {
                    // With a single segment, the blend from selectAnimation's triangle wave is
                    // kept. Otherwise each segment's blend is derived from the difference to the
                    // next offset, normalised by the tracked range and clamped to 0-1.
                    if (segmentCount > 1) {
                        float currentOffset = segmentOffsets[segment];
                        float nextOffset = segment + 1 < segmentCount
                            ? segmentOffsets[segment + 1]
                            : (maxOffset - minOffset) / 2.0f;

                        animation.progress = 1.0f - (currentOffset - nextOffset - minOffset) / (maxOffset - minOffset);

                        if (animation.progress < 0.0f) {
                            animation.progress = 0.0f;
                        }
                        if (animation.progress > 1.0f) {
                            animation.progress = 1.0f;
                        }
                    }

                    World.currentNode = animation.getStart();
                    World.currentNode.x = x + segmentOffsets[segment];

                    // Pass 2 uses segment positions directly as heights and lengths as scale. Pass
                    // 1 scales both by visualScales and shifts down by half the body length (last
                    // position plus last length), which centres the body on y.
                    if (renderPass == 2) {
                        World.currentNode.y = segmentPositions[segment];
                        World.currentNode.setScale(segmentLengths[segment]);
                    } else if (renderPass == 1) {
                        World.currentNode.y = segmentPositions[segment] * ConfigTables.visualScales[species] + y
                                - (segmentPositions[segmentCount - 1] + segmentLengths[segmentCount - 1]) / 2f
                                * ConfigTables.visualScales[species];
                        World.currentNode.setScale(segmentLengths[segment] * ConfigTables.visualScales[species]);
                    }

                    // One draw per segment, from the last segment to the first.
                    World.renderer.renderFrame(animation);
                }

                return;

            } else if (species >= 39 && species <= 40) {
                // Each segment gets a fixed X and Z offset from segmentOffsetsXY. In pass 1 the
                // vertical centring uses only segment 0's extent, not the whole body.
                for (int segment = 0; segment < segmentCount; segment++) {
                    World.currentNode = animation.getStart();

                    if (renderPass == 2) {
                        World.currentNode.x = x + ConfigTables.segmentOffsetsXY[segment][0];
                        World.currentNode.y = segmentPositions[segment];
                        World.currentNode.setScale(segmentLengths[segment]);
                    } else if (renderPass == 1) {
                        World.currentNode.x = x + ConfigTables.segmentOffsetsXY[segment][0] * ConfigTables.visualScales[species];
                        World.currentNode.y = segmentPositions[segment] * ConfigTables.visualScales[species] + y
                                - (segmentPositions[0] + segmentLengths[0]) / 2f * ConfigTables.visualScales[species];
                        World.currentNode.setScale(segmentLengths[segment] * ConfigTables.visualScales[species]);
                    }

                    World.currentNode.z = z + ConfigTables.segmentOffsetsXY[segment][1];

                    World.renderer.renderFrame(animation);
                }

            }
            return;
        }
        // Species 57 in pass 2: own heading and render scale
        else if (species == 57 && renderPass == 2) {
            World.currentNode = animation.getStart();
            World.currentNode.rotY = super.rotY;

            if (renderPass == 2) {
                // renderScale from updateScale is multiplied onto the scale that selectAnimation
                // set, so species 57 grows visibly over its 30 days.
                World.currentNode.scale *= renderScale;
                World.currentNode.scaleY *= renderScale;
                World.currentNode.scaleZ *= renderScale;
            }

            World.renderer.renderFrame(animation);
            return;
        }
        // Species 48 is rendered in two parts
        else if (species == 48) {
            // First part
            animation = World.inventoryScene;
            // Species 48 is drawn as two models. The first is inventory-scene frame 0, scaled by
            // modelScale × visualScales and centred vertically. The second is menu-scene frame 5,
            // the one selectAnimation also chose, scaled with the usual multipliers.
            animation.startIndex = 0;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (World.currentNode != null) {
                World.currentNode.x = x;
                World.currentNode.y = y;
                World.currentNode.z = z;
            }
            World.currentNode.rotX = 0.0f;
            World.currentNode.rotY = 0.0f;
            World.currentNode.rotZ = 0.0f;

            if (World.currentNode != null) {
                float visualScale = modelScale * ConfigTables.visualScales[species];
                World.currentNode.scale = visualScale;
                World.currentNode.scaleY = visualScale;
                World.currentNode.scaleZ = visualScale;
            }

            World.currentNode.textureIndex = 0;

            // Center vertically
            float[] bounds = World.currentNode.getBounds();
            // The code treats bounds[2] and bounds[3] as the model's vertical extent, as the
            // generic centring below does; subtracting their scaled midpoint puts the model's
            // centre at y.
            World.currentNode.y = World.currentNode.y - World.currentNode.scaleY * (bounds[2] + bounds[3]) / 2.0f;

            World.renderer.renderFrame(animation);

            // Second part
            animation = World.menuScene;
            animation.startIndex = 5;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();

            if (World.currentNode != null) {
                World.currentNode.x = x;
                World.currentNode.y = y;
                World.currentNode.z = z;
            }
            World.currentNode.rotX = 0.0f;
            World.currentNode.rotY = 0.0f;
            World.currentNode.rotZ = 0.0f;

            if (World.currentNode != null) {
                World.currentNode.setScale(modelScale);
                setScaleMultipliers(renderPass);
                World.currentNode.scale = World.currentNode.scale * scaleMultipliers[0];
                World.currentNode.scaleY = World.currentNode.scaleY * scaleMultipliers[1];
                World.currentNode.scaleZ = World.currentNode.scaleZ * scaleMultipliers[2];
            }

            World.currentNode.textureIndex = 0;

            World.renderer.renderFrame(animation);

            return;
        }

        // Centering and offsets
        if (animation.startIndex != -1) {
            // Bounds are in model units and multiplied by the node's scale for the axis. With
            // bounds[2] = −1, bounds[3] = 3 and scaleY 0.5, mode 1 lowers y by 0.5 and mode 2
            // raises it by 0.5.
            float[] bounds = World.currentNode.getBounds();

            if (rotationAngle == 0) {
                if (centerHorizontally) {
                    World.currentNode.x = World.currentNode.x - World.currentNode.scale * (bounds[0] + bounds[1]) / 2.0f;
                }

                if (offsetMode == 1) {
                    // Mode 1: Center on Y axis
                    World.currentNode.y = World.currentNode.y - World.currentNode.scaleY * (bounds[2] + bounds[3]) / 2.0f;
                } else if (offsetMode == 2) {
                    // Mode 2: Bottom-align on Y axis
                    World.currentNode.y = World.currentNode.y - World.currentNode.scaleY * bounds[2];
                }
            } else if (rotationAngle == 90) {
                // Rotated 90°: swap axes for centering
                if (centerHorizontally) {
                    // With the model rolled 90°, centring uses the Y extent and scaleY for X, and
                    // the X extent for Y.
                    World.currentNode.x = World.currentNode.x + World.currentNode.scaleY * (bounds[2] + bounds[3]) / 2.0f;
                }

                if (offsetMode == 1) {
                    World.currentNode.y = World.currentNode.y - World.currentNode.scale * (bounds[0] + bounds[1]) / 2.0f;
                } else if (offsetMode == 2) {
                    World.currentNode.y = World.currentNode.y - World.currentNode.scaleY * bounds[0];
                }
            }

            // Every species that reaches this point with a start frame is drawn once here. Species
            // 33-34 then add particles below; species 60 has startIndex -1, so it skips this and
            // draws its own parts.
            World.renderer.renderFrame(animation);
        }

        // Particles for species 33-34
        if (species == 33 || species == 34) {
            // Only a call with animatePos stops the stopwatch and spawns new particles; any call
            // still steps and draws the existing ones.
            if (animatePos) {
                timer.stop();
            }

            float riseLimit = 0.0f;           // Rise at which particles disappear
            int intervalIndex = 0;             // Spawn interval index

            // Particles are removed above riseLimit: 1 unit in pass 1, the room height in pass 2.
            // The same limit sets how much they grow when drawn.
            if (renderPass == 1) {
                riseLimit = 1.0f;
            } else {
                riseLimit = ConfigTables.roomSizes[World.tankVariant][1];
            }
            // intervalIndex picks 400 ms between spawns for species 33 and 200 ms for 34. A spawn
            // backlog of more than ten intervals (4 s or 2 s) is dropped rather than replayed.
            intervalIndex = species - 33;

            // Spawn new particles at fixed intervals
            if (animatePos) {
                // Reset spawn timer if too far behind
                if (timer.getElapsed() - lastSpawnTime > spawnIntervals[intervalIndex] * 10) {
                    lastSpawnTime = timer.getElapsed();
                }

                // The spawn loop catches up one interval at a time. Being 900 ms behind at 400 ms
                // intervals spawns two particles and leaves 100 ms pending.
                while (timer.getElapsed() - lastSpawnTime > spawnIntervals[intervalIndex]) {
                    lastSpawnTime += spawnIntervals[intervalIndex];

                    // When all 30 slots are active, findFreeSlot gives -1 and this spawn is
                    // skipped, but the interval is still counted.
                    int freeSlot = ActionHelper.findFreeSlot(active);

                    if (freeSlot != -1) {
                        active[freeSlot] = true;
                        offsetX[freeSlot] = 0.0f;
                        offsetY[freeSlot] = 0.0f;
                        offsetZ[freeSlot] = 0.0f;
                        // New particles start at the origin, tilted 80-100° and heading anywhere
                        // within ±180°, and change course after 1 to 2 units.
                        speeds[freeSlot] = World.randomParticleSpeed() * 2;
                        sizes[freeSlot] = 0.5f + 0.5f * World.random.nextFloat();
                        tilts[freeSlot] = 90.0f + 20.0f * (World.random.nextFloat() - 0.5f);
                        headings[freeSlot] = 360.0f * (World.random.nextFloat() - 0.5f);
                        wanderDistances[freeSlot] = 1.0f + World.random.nextFloat();
                    }
                }
            }

            // Reset step timer if too far behind
            if (timer.getElapsed() - lastStepTime > 5000L) {
                // More than 5 s of motion backlog snaps the step clock forward instead of
                // replaying every tick.
                lastStepTime = timer.getElapsed();
            }

            // Update particle motion in 100 ms steps
            while (timer.getElapsed() - lastStepTime > 100L) {
                // Each pass of this loop is one fixed 100 ms tick for all active particles.
                lastStepTime += 100L;

                for (int particleIndex = 0; particleIndex < 30; particleIndex++) {
                    if (active[particleIndex]) {
                        // One 100 ms tick moves a particle speed / 10 units, so speed is in units
                        // per second.
                        float frameTravel = speeds[particleIndex] / 10.0f;

                        World.particlePos.x = offsetX[particleIndex];
                        World.particlePos.y = offsetY[particleIndex];
                        World.particlePos.z = offsetZ[particleIndex];
                        World.particlePos.rotX = tilts[particleIndex];
                        World.particlePos.rotY = headings[particleIndex];
                        World.particlePos.rotZ = rolls[particleIndex];

                        // The direction must be rebuilt from the restored angles before moving,
                        // because World.particlePos is shared by all particles.
                        World.particlePos.updateDirection();

                        World.particlePos.moveForward(frameTravel);

                        offsetX[particleIndex] = World.particlePos.x;
                        offsetY[particleIndex] = World.particlePos.y;
                        offsetZ[particleIndex] = World.particlePos.z;
                        tilts[particleIndex] = World.particlePos.rotX;
                        headings[particleIndex] = World.particlePos.rotY;
                        rolls[particleIndex] = World.particlePos.rotZ;

                        // Pick a new direction after the wander distance is used up
                        wanderDistances[particleIndex] = wanderDistances[particleIndex] - frameTravel;
                        if (wanderDistances[particleIndex] < 0.0f) {
                            tilts[particleIndex] = 90.0f + 20.0f * (World.random.nextFloat() - 0.5f);
                            headings[particleIndex] = 360.0f * (World.random.nextFloat() - 0.5f);
                            wanderDistances[particleIndex] = 1.0f + World.random.nextFloat();
                        }

                        // Deactivate particles above the limit
                        if (offsetY[particleIndex] > riseLimit) {
                            active[particleIndex] = false;
                        }
                    }
                }
            }

            // Render all active particles
            for (int particleIndex = 0; particleIndex < 30; particleIndex++) {
                if (active[particleIndex]) {
                    // Particles grow as they rise
                    float particleScale = offsetY[particleIndex] / riseLimit * 3.0f + 1.0f;

                    // Particles grow as they rise: halfway up the limit the scale is (0.5 × 3 + 1)
                    // × 0.05 × size = 0.125 × size.
                    World.menuScene.startIndex = 0;
                    World.menuScene.endIndex = -1;
                    World.currentNode = World.menuScene.getStart();

                    World.currentNode.x = x + offsetX[particleIndex];
                    World.currentNode.y = y + offsetY[particleIndex];
                    World.currentNode.z = z + offsetZ[particleIndex];
                    World.currentNode.rotX = 0.0f;
                    World.currentNode.rotY = 0.0f;
                    World.currentNode.rotZ = 0.0f;
                    World.currentNode.setScale(particleScale * 0.05f * sizes[particleIndex]);
                    World.currentNode.textureIndex = 3;

                    // Pulse over a 1000 ms cycle
                    long pulsePeriodMs = 1000;
                    long pulsePhaseMs = (Midlet.frameStartTime + particleIndex * 123) % pulsePeriodMs;
                    float pulseProgress = pulsePhaseMs / 1000.0f;
                    // X and Y scales pulse in opposite directions by up to 10% each second, and
                    // each particle's cycle is shifted 123 ms per index so they do not pulse
                    // together.
                    float pulseAmount = (float) (Math.sin(2 * Math.PI * pulseProgress) * 0.1f);
                    float scaleX = 1.0f + pulseAmount;
                    float scaleY = 1.0f - pulseAmount;

                    World.currentNode.scale = World.currentNode.scale * scaleX;
                    World.currentNode.scaleY = World.currentNode.scaleY * scaleY;

                    World.renderer.renderFrame(World.menuScene);
                }
            }

            return;
        }
        // Species 60: two extra parts, the first reacting to World.sweepStartTime
        else if (species == 60) {
            // Draws frames 7 and 8 of the scene selectAnimation chose, with angles and stretches
            // set per pass. In pass 2, frame 7's pitch swings from 60° up to 90° and back over the
            // 3 s after World.sweepStartTime.
            float swingAmount = 0.0f;

            // Swing for 3 seconds after a hit
            if (World.sweepStartTime != -1 && Midlet.frameStartTime - World.sweepStartTime < 3000) {
                // swingAmount = sin(π × elapsed / 3 s) peaks at 1 after 1.5 s and returns to 0 at
                // 3 s. A negative value, from a sweep time later than the frame time, is set to 0.
                float swingAngle = (float)(Math.PI * (Midlet.frameStartTime - World.sweepStartTime) / 3000.0);
                swingAmount = (float)Math.sin(swingAngle);

                if (swingAmount < 0.0f || swingAmount > 1.0f) {
                    swingAmount = 0.0f;
                }
            }

            // Frame 7
            animation.startIndex = 7;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            World.currentNode.x = x;
            World.currentNode.y = y;
            World.currentNode.z = z;

            if (renderPass == 1) {
                World.currentNode.rotX = 70.0f;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -15.0f;
            } else if (renderPass == 2) {
                World.currentNode.rotX = 60.0f + 30.0f * swingAmount;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -15.0f;
            }

            World.currentNode.textureIndex = 0;

            World.currentNode.setScale(modelScale);
            setScaleMultipliers(renderPass);
            // In pass 2, frame 7 is widened on X by 1.3 and then by 1.5 again together with Y
            // (1.95 on X in all), and stretched 30 times on Z.
            World.currentNode.scale = World.currentNode.scale * scaleMultipliers[0] * (renderPass == 2 ? 1.3f : 1.0f);
            World.currentNode.scaleY = World.currentNode.scaleY * scaleMultipliers[1];
            World.currentNode.scaleZ = World.currentNode.scaleZ * scaleMultipliers[2];

            if (renderPass == 2) {
                World.currentNode.scale = World.currentNode.scale * 1.5f;
                World.currentNode.scaleY = World.currentNode.scaleY * 1.5f;
                World.currentNode.scaleZ = World.currentNode.scaleZ * 30.0f;
            }

            World.renderer.renderFrame(animation);

            // Frame 8
            animation.startIndex = 8;
            animation.endIndex = -1;

            World.currentNode = animation.getStart();
            World.currentNode.x = x;
            World.currentNode.y = y;
            World.currentNode.z = z;

            if (renderPass == 1) {
                World.currentNode.rotX = 70.0f;
                World.currentNode.rotY = -30.0f;
                World.currentNode.rotZ = -15.0f;
            } else if (renderPass == 2) {
                World.currentNode.rotX = 70.0f;
                World.currentNode.rotY = 0.0f;
                World.currentNode.rotZ = 0.0f;
            }

            World.currentNode.textureIndex = 0;

            World.currentNode.setScale(modelScale);
            setScaleMultipliers(renderPass);
            // In pass 2, frame 8 is only widened on X by 1.5.
            World.currentNode.scale = World.currentNode.scale * scaleMultipliers[0] * (renderPass == 2 ? 1.5f : 1.0f);
            World.currentNode.scaleY = World.currentNode.scaleY * scaleMultipliers[1];
            World.currentNode.scaleZ = World.currentNode.scaleZ * scaleMultipliers[2];

            World.renderer.renderFrame(animation);
        }
    }

    // Get species label for UI display
    public final TextLabel getSpeciesLabel() {
        // Returns the label object held in the table itself, cached on the first call.
        if (speciesLabel == null)
            speciesLabel = (TextLabel) ConfigTables.speciesLabels.getValueObject(species);

        return speciesLabel;
    }

    // Get name label for UI display
    public final TextLabel getNameLabel() {
        if (nameLabel == null) {
            nameLabel = new TextLabel(name);
        }
        return nameLabel;
    }

    // Get icon label positioned near the bottom right of the screen
    public final TextLabel getIconLabel() {
        // layout is called on the label object from descriptionLabels, placing it 16 in from the
        // right edge and 85 plus two line heights up from the bottom of the screen.
        if (iconLabel == null) {
            iconLabel = (TextLabel) ConfigTables.descriptionLabels.getValueObject(species);
            iconLabel.layout(Config.screenWidth - 16, Config.screenHeight - 85 - (TextLabel.lineHeight << 1));
        }

        return iconLabel;
    }

    // Get cost of this fish species
    public final int getCost() {
        return ConfigTables.costs.getValueShort(species);
    }

    // Get formatted "+ cost/2" label
    public final TextLabel getGainLabel() {
        if (gainLabel == null) {
            // Shows half the cost, rounded down by the shift: a cost of 150 shows "+ " followed by
            // formatScore(75).
            gainLabel = new TextLabel("+ " + Game.formatScore(ConfigTables.costs.getValueShort(species) >> 1));
        }
        return gainLabel;
    }

    // Get formatted "- cost" label
    public final TextLabel getLossLabel() {
        if (lossLabel == null) {
            lossLabel = new TextLabel("- " + Game.formatScore(ConfigTables.costs.getValueShort(species)));
        }
        return lossLabel;
    }

    // Create a copy of this fish with the same properties
    public final Fish copy() {
        // new Fish(species) rolls fresh scales, maturity, seed and scan indices, and only the
        // fields below are carried over. Name, health, biomass, energy, evolveSpecies, targets and
        // timers keep the new fish's defaults. After the copy is built, randomizeTraits runs on
        // this source fish, which gets a new seed, new scan starts and, where scaleRanges has an
        // entry, new scales.
        Fish copy = new Fish(species);

        // Copy position
        copy.x = super.x;
        copy.y = y;
        copy.z = z;

        // Copy direction vectors
        copy.dirX = dirX;
        copy.dirY = dirY;
        copy.dirZ = dirZ;
        copy.upX = upX;
        copy.upY = upY;
        copy.upZ = upZ;

        // Copy rotation angles
        copy.rotX = super.rotX;
        copy.rotY = rotY;
        copy.rotZ = rotZ;

        // Copy scale factors
        copy.scale = scale;
        copy.scaleY = scaleY;
        copy.scaleZ = scaleZ;

        copy.birthTime = birthTime;

        // The loader reference is shared; selectAnimation reassigns it on the copy's next call.
        copy.animation = animation;

        // Copy cached UI labels
        copy.speciesLabel = speciesLabel;
        copy.iconLabel = iconLabel;

        // Copy placement state
        copy.placed = placed;
        copy.wanderDistance = wanderDistance;
        copy.speed = speed;
        copy.placedTime = placedTime;

        // Re-randomize this fish's traits
        randomizeTraits();

        return copy;
    }

    // Save fish state to data stream
    private void writeState(DataOutputStream stream) throws IOException {
        // Record layout: species byte, Transform2 state, birthTime, baseScale, maxScale,
        // maturityDays, resting, name, energy, biomass, health, evolveSpecies. The name is a short
        // length (-1 for null) followed by one writeChar per character. readFish reads the species
        // byte and readState the rest in the same order, so any change must be made to both.
        stream.writeByte(species);                    // Species identifier

        super.writeTo(stream);                       // Parent class state

        stream.writeLong(birthTime);
        stream.writeFloat(baseScale);
        stream.writeFloat(maxScale);
        stream.writeShort(maturityDays);
        stream.writeBoolean(resting);

        // Save the name (-1 length for null)
        if (name == null) {
            stream.writeShort(-1);
        } else {
            stream.writeShort(name.length());
            for (int i = 0; i < name.length(); i++) {
                stream.writeChar(name.charAt(i));
            }
        }

        stream.writeFloat(energy);
        stream.writeFloat(biomass);
        stream.writeFloat(health);
        stream.writeByte(evolveSpecies);                // Evolution target
    }

    // Load fish state from data stream
    private void readState(DataInputStream stream) throws IOException {
        super.readFrom(stream);                       // Parent class state

        birthTime = stream.readLong();
        baseScale = stream.readFloat();
        maxScale = stream.readFloat();
        maturityDays = stream.readShort();
        resting = stream.readBoolean();

        // Load the name (-1 length for null)
        short nameLength = stream.readShort();
        if (nameLength == -1) {
            name = null;
        } else {
            // Characters are appended one at a time; a length of 0 gives an empty name, not null.
            name = "";
            for (int i = 0; i < nameLength; i++) {
                name += stream.readChar();
            }
        }

        energy = stream.readFloat();
        biomass = stream.readFloat();
        health = stream.readFloat();
        evolveSpecies = stream.readByte();               // Evolution target
    }

    // Load a fish from data stream; a read error goes on to the caller, so no fish is added
    private static Fish readFish(DataInputStream stream) throws IOException {
        Fish fish = null;

        try {
            // Read species identifier first
            byte species = stream.readByte();

            // Constructing with the saved species re-runs the random traits and maturity days, but
            // readState then overwrites baseScale, maxScale and maturityDays with the saved values.
            fish = new Fish(species);

            fish.readState(stream);
        } catch (IOException e) {
            // The error is logged and rethrown, so readList stops at the first bad record and the
            // list keeps the fish read before it.
            e.printStackTrace();
            throw e;
        }

        return fish;
    }

    // Save fish list to data stream
    public static void writeList(DataOutputStream stream, MultiTypeMap list) throws IOException {
        // Saving changes the caller's list: mature species 0-20 are removed from it before the
        // count is written, so they are neither saved nor kept in memory.
        int i = 0;

        // Mature common fish (species 0-20) are removed before saving
        while (i < list.size) {
            Fish fish = (Fish) ((Object[]) list.values)[i];

            if (fish.species >= 0 && fish.species <= 20 && fish.isMature()) {
                list.removeKey(list.getByteKeys()[i]);
                // i is only advanced when nothing was removed, so the entry now at position i is
                // examined next.
                continue;
            }
            i++;
        }

        stream.writeInt(list.size);

        for (i = 0; i < list.size; i++) {
            Fish fish = (Fish) ((Object[]) list.values)[i];
            fish.writeState(stream);
        }
    }

    // Load fish list from data stream
    public static void readList(DataInputStream stream, MultiTypeMap list) throws IOException {
        // The count is read before the list is cleared, so a stream that fails at once leaves the
        // list as it was. Each fish gets a fresh key from getFreeKey, because keys are not stored
        // in the stream.
        int fishCount = stream.readInt();
        list.clear();

        for (int i = 0; i < fishCount; i++) {
            Fish fish = readFish(stream);
            list.putObjectValue(list.getFreeKey(), fish);
        }
    }

    // Initial placement of a new fish
    public final void place() {
        // The pass-2 selectAnimation call sets the animation loader that move later reads. The
        // loop then runs until placed: species 0-20 and 59 retry random free positions with no
        // attempt limit; species 57, 58, 61 and 62 retry ground-zone positions and take any
        // position after 20 attempts. Other species leave at once.
        selectAnimation((byte) 2, ConfigTables.baseSizes[species]);

        int attempts = 0;

        while(!placed) {
            attempts++;

            // Common fish (species 0-20) and species 59: random free position in the volume
            if ((species >= 0 && species <= 20) || species == 59) {
                if (species >= 0 && species <= 20) {
                    randomizeSpeed();
                } else if (species == 59) {
                    speed = (1.0f + World.random.nextFloat()) / 10.0f;
                }

                super.x = ConfigTables.roomSizes[World.tankVariant][0] * World.random.nextFloat();
                y = ConfigTables.roomSizes[World.tankVariant][1] * World.random.nextFloat();
                // z is negative: positions range from 0 down to minus the room depth.
                z = -ConfigTables.roomSizes[World.tankVariant][2] * World.random.nextFloat();

                super.rotX = 0.0f;
                super.rotY = 360.0f * (World.random.nextFloat() - 0.5f);
                super.rotZ = 0.0f;

                // The first wander leg is 0.1 to 1.1 times wanderRange.
                wanderDistance = ConfigTables.wanderRange * (World.random.nextFloat() + 0.1f);

                // The initial vertical drift is up to ±1/40 of the room height (height / 20 ×
                // ±0.5).
                velocityY = ConfigTables.roomSizes[World.tankVariant][1] / 20 * (World.random.nextFloat() - 0.5f);

                if (ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
                    placed = true;
                    placedTime = Midlet.frameStartTime;
                } else {
                    continue;
                }

                // In a dead tank the fish is pushed straight up one unit at a time while the space
                // stays free, then back down one unit, leaving it at the highest free whole-unit
                // step above the chosen point.
                if (World.isTankDead()) {
                    // Move up to the highest free position
                    while(ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
                        y = y + 1.0f;
                    }
                    y = y - 1.0f;
                    break;
                }

                break;
            }

            // Species 57, 58, 61, 62: position on the ground in the level's spawn zone
            if (species == 57 || species == 58 || species == 61 || species == 62) {
                if (species == 57) {
                    speed = (1.0f + World.random.nextFloat()) / 20.0f;
                } else if (species == 62) {
                    speed = (1.0f + World.random.nextFloat()) / 5.0f;
                    // lastCatchTime 0 makes move() see the species 62 walking pause as long over,
                    // so it starts walking at once.
                    lastCatchTime = 0;
                }
                float[] spawnZones = ConfigTables.groundZones[World.tankVariant][0];

                // groundZones gives fractions of the room: x uses [0] + [2] × draw, and z uses
                // −([1] − [3] × draw). With [0.2, 0.5, 0.6, 0.3], x falls between 0.2 and 0.8 of
                // the width, and z between −0.5 and −0.2 of the depth.
                super.x = ConfigTables.roomSizes[World.tankVariant][0] * (spawnZones[0] + spawnZones[2] * World.random.nextFloat());
                y = 0.0f;
                z = -ConfigTables.roomSizes[World.tankVariant][2] * (spawnZones[1] - spawnZones[3] * World.random.nextFloat());

                super.rotX = 0.0f;
                super.rotY = 360.0f * (World.random.nextFloat() - 0.5f);
                super.rotZ = 0.0f;

                wanderDistance = 0.0f;

                if (ActionHelper.isInGroundZone(this) && !ActionHelper.isBlocked(this)) {
                    placed = true;
                    placedTime = Midlet.frameStartTime;
                    break;
                } else {
                    // Accept the position after 20 attempts
                    if (attempts > 20) {
                        // After more than 20 failed tries the last random position is kept even if
                        // it is outside the zone or blocked.
                        placed = true;
                        placedTime = Midlet.frameStartTime;
                        break;
                    }
                }

                continue;
            }

            // Species not handled above stay as they are and leave the loop on the first pass.
            break;
        }
    }

    // Randomize fish speed by ±0.1 around the species base speed
    public final void randomizeSpeed() {
        // (nextFloat() − 0.5) / 5 adds ±0.1, so a base of 0.5 with a draw of 0.9 gives 0.58.
        speed = ConfigTables.baseSpeeds.getValueFloat(species) + (World.random.nextFloat() - 0.5f) / 5;
    }

    public final void move() {
        // Swimmers (species 0-20 and 59), species 57 and species 62 take one step per call; other
        // species only get the selectAnimation call. A step is baseSizes × speed / 10 long, the
        // heading changes by at most 18 × speed degrees per call, and collisions undo part or all
        // of the step.
        selectAnimation((byte) 2, ConfigTables.baseSizes[species]);

        // Species 0-20 and 59: wandering behavior
        if ((species >= 0 && species <= 20) || species == 59) {
            float speedBoost = 0.0f;

            // Speed boost for 3 seconds after a startle
            if (lastStartleTime != -1 && Midlet.frameStartTime - lastStartleTime < 3000) {
                // The 3 s boost after a startle from avoidOthers raises both step length and turn
                // allowance: speed 0.5 turns up to 18 × 1.0 = 18° per call during the boost.
                speedBoost = 0.5f;
            }

            super.rotX = 0.0f;
            super.rotZ = 0.0f;

            // Turn gradually towards the target heading
            if (Math.abs(turnRate) > 18.0f * (speed + speedBoost)) {
                // Example: speed 0.5 and no boost allow 9° per call, so a pending turn of 30°
                // turns 9° now and leaves 21°.
                float turnIncrement = (turnRate > 0 ? 1.0f : -1.0f) * (18.0f * (speed + speedBoost));
                turnRate = turnRate - turnIncrement;
                super.rotY += turnIncrement;
            } else {
                super.rotY += turnRate;
                turnRate = 0.0f;
            }

            // Save position for rollback
            float x = super.x;
            float y = this.y;
            float z = this.z;

            float stepLength;

            stepLength = ConfigTables.baseSizes[species] * (speed + speedBoost) / 10.0f;
            float maxVerticalStep = stepLength * 0.4f;  // Maximum vertical step

            // updateVectors runs after rotY changes and before moveForward; particles and the
            // shoal leader use the same order.
            updateVectors();

            super.moveForward(stepLength);

            wanderDistance -= stepLength;

            // Collision: try keeping one axis, else roll back both
            if (!ActionHelper.isFree(super.x, this.y, this.z, ConfigTables.baseSizes[species] * renderScale)) {
                // A blocked step first keeps the new X (undoing Z), then keeps the new Z (undoing
                // X), and only undoes both when neither works, so the fish slides along obstacles.
                if (ActionHelper.isFree(super.x, this.y, z, ConfigTables.baseSizes[species] * renderScale)) {
                    this.z = z;
                } else if (ActionHelper.isFree(x, this.y, this.z, ConfigTables.baseSizes[species] * renderScale)) {
                    super.x = x;
                } else {
                    super.x = x;
                    this.z = z;
                }

                // After a blocked step, and with no large turn pending, a nearly used-up leg picks
                // a fresh random course. Otherwise the fish turns up to 45° towards its preferred
                // side.
                if (Math.abs(turnRate) < 18.0f * (speed + speedBoost)) {
                    if (wanderDistance < stepLength) {
                        turnRate = 360.0f * (World.random.nextFloat() - 0.5f);
                        turnSide = World.random.nextInt() % 2;
                        wanderDistance = ConfigTables.wanderRange * (World.random.nextFloat() + 0.1f);
                        velocityY = ConfigTables.baseSizes[species] * ConfigTables.roomSizes[World.tankVariant][1] * World.jitter.nextFloat() - animation.getStart().y;
                    } else {
                        turnRate = 45.0f * World.random.nextFloat() * (turnSide == 1 ? 1 : -1);
                    }
                }
            }

            // Pick a new direction when the wander distance is used up
            if (wanderDistance < stepLength) {
                // A new leg gets a turn within ±180°, a new preferred side, a new length, and a
                // vertical target from World.jitter scaled by size and room height, measured from
                // the current model node's y.
                turnRate = 360.0f * (World.random.nextFloat() - 0.5f);
                turnSide = World.random.nextInt() % 2;
                wanderDistance = ConfigTables.wanderRange * (World.random.nextFloat() + 0.1f);
                velocityY = ConfigTables.baseSizes[species] * ConfigTables.roomSizes[World.tankVariant][1] * World.jitter.nextFloat() - animation.getStart().y;
            }

            // Vertical movement limited to maxVerticalStep per step
            if (Math.abs(velocityY) > maxVerticalStep) {
                // velocityY is consumed by maxVerticalStep per call, in its own direction, until
                // the remainder fits in one step, which is then applied and cleared.
                float verticalStep = (velocityY > 0 ? 1.0f : -1.0f) * maxVerticalStep;
                this.y += verticalStep;
                velocityY -= verticalStep;
            } else {
                this.y += velocityY;
                velocityY = 0.0f;
            }

            // Vertical collision: roll back and invert
            if (!ActionHelper.isFree(super.x, this.y, this.z, ConfigTables.baseSizes[species] * renderScale)) {
                // A vertical collision undoes the height change and reverses the remaining drift,
                // so the fish bounces off the floor, ceiling or obstacles.
                this.y = y;
                velocityY = -velocityY;
            }

            if (World.isTankDead() && velocityY < 0) {
                // In a dead tank any downward drift is flipped, so fish only move up.
                velocityY = -velocityY;
            }
        }
        // Species 57: walks on the ground
        else if (species == 57) {
            // Outside its ground zone, or when blocked, species 57 only marks itself resting and
            // skips the step; selectAnimation then shows its still frame.
            if (ActionHelper.isInGroundZone(this) && !ActionHelper.isBlocked(this)) {
                resting = false;
            } else {
                resting = true;
                return;
            }

            // Turn gradually towards the target heading
            if (Math.abs(turnRate) > 18.0f * speed) {
                float turnIncrement = (turnRate > 0 ? 1.0f : -1.0f) * (18.0f * speed);
                turnRate = turnRate - turnIncrement;
                super.rotY += turnIncrement;
            } else {
                super.rotY += turnRate;
                turnRate = 0.0f;
            }

            // Save position for rollback
            float x = super.x;
            float y = this.y;
            float z = this.z;
            float distance = ConfigTables.baseSizes[species] * speed / 10.0f;

            updateVectors();

            super.moveForward(distance);

            wanderDistance -= distance;

            // Roll back if the new position is invalid
            if (!ActionHelper.isInGroundZone(this) || ActionHelper.isBlocked(this)) {
                // Undoing the step also restores the wander distance, so a blocked step does not
                // use up the leg.
                super.x = x;
                this.y = y;
                this.z = z;
                wanderDistance += distance;

                // When blocked with no large turn pending, the walker turns up to 30° towards
                // turnSide, so the next attempt tries another heading.
                if (Math.abs(turnRate) < 18.0f * speed) {
                    if (wanderDistance >= distance) {
                        turnRate = 30.0f * World.random.nextFloat() * (turnSide == 1 ? 1 : -1);
                    }
                }
            }

            // Pick a new direction when the wander distance is used up
            if (wanderDistance < distance) {
                // Ground walkers pick gentler new headings, within ±22.5°.
                turnRate = 45.0f * (World.random.nextFloat() - 0.5f);
                turnSide = World.random.nextInt() % 2;
                wanderDistance = ConfigTables.wanderRange * (World.random.nextFloat() + 0.1f);
            }
        }
        // Species 62: walks back and forth and catches nearby fish and targets
        else if (species == 62) {

            if (ActionHelper.isInGroundZone(this) && !ActionHelper.isBlocked(this)) {
            	resting = false;
            } else {
                resting = true;
                return;
            }

            // Walk along X when no catch happened within 30 seconds
            if (lastCatchTime == -1 || Midlet.frameStartTime - lastCatchTime > 30000) {
                // Species 62 walks only along X: the sign of wanderDistance gives the direction
                // and its size the distance left.
                lastCatchTime = -1;

                float x = super.x;           // Save position for rollback
                float distance = ConfigTables.baseSizes[species] * speed / 10.0f;

                float direction = wanderDistance > 0 ? 1.0f : -1.0f;
                super.x += direction * distance;
                wanderDistance = wanderDistance - direction * distance;

                // Roll back and reverse if the new position is invalid
                if (!ActionHelper.isInGroundZone(this) || ActionHelper.isBlocked(this)) {
                    super.x = x;
                	// Example: wanderDistance 3 with a 0.2 step becomes 2.8; if the step is
                	// blocked it goes back to 3 and then to −3, so the next call walks the other
                	// way.
                	wanderDistance = wanderDistance + direction * distance;
                    wanderDistance = -wanderDistance;
                }

                // Pick a new distance and pause
                if (Math.abs(wanderDistance) < distance) {
                    // When a leg is finished, a new signed leg is drawn and lastCatchTime is set,
                    // which pauses walking for 30 s while frame 6 is held.
                    wanderDistance = ConfigTables.wanderRange * (World.random.nextFloat() + 0.1f) * (World.random.nextFloat() > 0.5f ? 1.0f : -1.0f);
                    lastCatchTime = Midlet.frameStartTime;
                }
            }

            // Check one fish per call for a bite
            if (lastBiteTime == -1) {
                // The bite scan runs only while no bite is playing and looks at one fish per call,
                // so a full sweep takes as many calls as there are fish. A non-resting fish within
                // 2 units starts the 5 s bite and the 30 s walking pause.
                if (fishScanIndex >= World.fishList.size) {
                    fishScanIndex = 0;
                }

                if (fishScanIndex < World.fishList.size) {
                    Fish otherFish = (Fish) ((Object[]) World.fishList.values)[fishScanIndex];

                    if (!otherFish.resting) {
                        float distance = ActionHelper.distance3D(super.x, y, z, otherFish.x, otherFish.y, otherFish.z);

                        if (distance < 2.0f) {
                            lastBiteTime = Midlet.frameStartTime;
                            lastCatchTime = Midlet.frameStartTime;
                        }
                    }
                }

                fishScanIndex++;
            }

            // Check one target per call, at most once every 17 seconds
            if (lastEatTime == -1 || Midlet.frameStartTime - lastEatTime > 17000) {
                // Feeding checks one slot per call and only more than 17 s after the last meal. A
                // slot holding species 31-32 within 0.7 units is consumed.
                if (scanIndex >= 100) {
                    scanIndex = 0;
                }

                if (World.slotUsed[scanIndex]) {
                    if (World.slotSpecies[scanIndex] >= 31 && World.slotSpecies[scanIndex] <= 32) {
                        float distance = ActionHelper.distance3D(super.x, y, z, World.slotX[scanIndex], World.slotY[scanIndex], World.slotZ[scanIndex]);

                        if (distance < 0.7f) {
                            ActionHelper.consume(scanIndex);

                            lastEatTime = Midlet.frameStartTime;
                            // If the walking pause is over or almost over (more than 28 s old), it
                            // is reset so walking resumes 2 s after the meal: now − 28 s crosses
                            // the 30 s limit 2 s later, matching the 2 s eat animation.
                            if (lastCatchTime == -1 || Midlet.frameStartTime - lastCatchTime > 28000) {
                                lastCatchTime = Midlet.frameStartTime - 30000 + 2000;
                            }
                        }
                    }
                }

                scanIndex++;
            }

        }
    }

    // Whether two thirds of the maturity time have passed
    public final boolean isNearlyMature() {
        // Example: 6 maturity days is 518,400,000 ms, and any age above 345,600,000 ms (4 days)
        // counts as nearly mature. With 0 maturity days any positive age counts.
        if (getAgeMillis() > 0.6666667f * (86400000L * maturityDays)) {
            return true;
        }
        return false;
    }

    // Whether a common fish (species 0-20) has reached maturity
    public final boolean isMature() {
        // Only species 0-20 can be mature, and fullyGrown forces it at any age; with maturityDays
        // 0, any age above 0 counts.
        if (species >= 0 && species <= 20 && (getAgeMillis() > 86400000L * maturityDays || fullyGrown)) {
            return true;
        }
        return false;
    }

    private boolean isPredator() {
        // A predatorFlags value of 1 marks a predator; any other value means it is not one.
        if (ConfigTables.predatorFlags.getValueByte(species) == 1) {
            return true;
        }
        return false;
    }

    public final boolean isInjured() {
        if (health < 99.9f) {
            return true;
        }
        return false;
    }

    public final boolean isBadlyInjured() {
        if (health < 30.0f) {
            return true;
        }
        return false;
    }

    // Scan one of the targets 0-99 per call
    public final void scanTargets() {
        // Looks at one slot per call (scanLimit 1) and, on a hit, locks it as a 0x10000 target for
        // pursueTarget to chase. Does nothing in a dead tank.
        if (World.isTankDead()) {
            return;
        }

        int scanLimit = 1;

        for (int i = 0; i < scanLimit; i++) {
            if (scanIndex >= 100) {
                scanIndex = 0;
            }

            if (World.slotUsed[scanIndex]) {
                // Slot heights below renderScale are raised to renderScale for the range test, so
                // low slots are compared at that height.
                boolean isTarget = ActionHelper.isInRange(super.x, y, z, World.slotX[scanIndex], World.slotY[scanIndex] > renderScale ? World.slotY[scanIndex] : renderScale, World.slotZ[scanIndex], renderScale);

                if (isTarget) {
                    // Lock onto this target
                    targetCode = (1 << 16) | scanIndex;
                    // lastEatTime 0 marks a chase in progress. selectAnimation's eat check needs a
                    // value above 0, so this does not start the eat animation.
                    lastEatTime = 0;
                    return;
                }
            }

            // Only a miss advances the index; after a hit the same slot is checked again next
            // time.
            scanIndex++;
        }
    }

    // Scan one of the targets 100-109 per call
    public final void scanForLure() {
        // Works like scanTargets over slots 100-109. The locked target is still of type 0x10000;
        // pursueTarget treats indices of 100 and up differently once they are reached.
        if (World.isTankDead()) {
            return;
        }

        int scanLimit = 1;

        for (int i = 0; i < scanLimit; i++) {

            if (lureIndex >= 110) {
                lureIndex = 100;
            }

            if (World.slotUsed[lureIndex]) {
                boolean isTarget = ActionHelper.isInRange(super.x, y, z, World.slotX[lureIndex], World.slotY[lureIndex] > renderScale ? World.slotY[lureIndex] : renderScale, World.slotZ[lureIndex], renderScale);

                if (isTarget) {
                    // Lock onto this target
                    targetCode = (1 << 16) | lureIndex;
                    // lastEscapeTime 0 plays the same role for these slots that lastEatTime 0
                    // plays in scanTargets.
                    lastEscapeTime = 0;
                    return;
                }
            }

            lureIndex++;
        }
    }

    // Drop the current target
    public final void resetTarget() {
		// targetCode splits into a type in the high bits and a slot index in the low 16 bits, so
		// 0x10005 is type 0x10000 with index 5.
		int targetType = targetCode & ~(0xFFFF);
		int targetIndex = targetCode & 0xFFFF;

        boolean shouldRemoveTarget = false;

        // Target type 0x40000 is kept for 10 seconds with a jittered target point
        if (targetType == (4 << 16)) {
            // A 0x40000 target is never dropped within 10 s of lastSpookTime. Each call only picks
            // a new point within ±1 unit in X and Y and ±0.25 in Z around World.spookTarget.
            if (Midlet.frameStartTime - lastSpookTime < 10000) {
                targetPoint[0] = World.spookTarget[0] + (World.random.nextFloat() - 0.5f) * 2.0f;
                targetPoint[1] = World.spookTarget[1] + (World.random.nextFloat() - 0.5f) * 2.0f;
                targetPoint[2] = World.spookTarget[2] + (World.random.nextFloat() - 0.5f) * 0.5f;
            } else {
                shouldRemoveTarget = true;
            }
        } else {
            shouldRemoveTarget = true;
        }

        // Dropping clears the target and wanderDistance, so move picks a new course on its next
        // call, and backdates the matching timer by 1 s.
        if (shouldRemoveTarget) {
        	targetCode = -1;
            wanderDistance = 0.0f;

            if (targetIndex < 100) {
                lastEatTime = Midlet.frameStartTime - 1000;
            }
            else {
            	lastEscapeTime = Midlet.frameStartTime - 1000;
            }
        }
    }

    // Move towards the current target
    public final void pursueTarget() {

    	// Steers one step towards the current target: a slot (type 0x10000), a spot behind the
    	// shoal leader (0x20000) or targetPoint (0x40000). Each branch turns by at most 18 × speed
    	// degrees, moves flat with sliding, then rises or sinks at most 0.4 of a full-speed step.
    	// With targetCode −1 no type matches and nothing happens.
    	int targetIndex = targetCode & 0xFFFF;

        // Target type 0x10000: chase an active target
        if ((targetCode & ~(0xFFFF)) == (1 << 16)) {

	        // A slot that has been freed since it was locked ends the chase at once.
	        if (!World.slotUsed[targetIndex]) {
	            targetCode = -1;
	            return;
	        }

	        // Align heading with target (horizontal plane only)
	        float targetHeading = ActionHelper.bearing(super.x, z, World.slotX[targetIndex], World.slotZ[targetIndex]);
	        turnRate = ActionHelper.turnDelta(rotY, targetHeading);
	        // Refilled on every chase step, so the leg length only matters again after the target
	        // is dropped.
	        wanderDistance = ConfigTables.wanderRange;

	        // Turn gradually
	        if (Math.abs(turnRate) > 18.0f * speed) {
	            float maxTurn = (turnRate > 0 ? 1.0f : -1.0f) * (18.0f * speed);
	            turnRate -= maxTurn;
	            rotY += maxTurn;
	        } else {
	            rotY += turnRate;
	            turnRate = 0;
	        }

	        // Save position for rollback
	        float px = super.x, py = y, pz = z;

	        // Move horizontally only
	        float originalRotX = super.rotX;
	        super.rotX = 0;

	        float horizontalDistance = ActionHelper.distance2D(super.x, z, World.slotX[targetIndex], World.slotZ[targetIndex]);
	        float distance3D = ActionHelper.distance3D(super.x, y, z, World.slotX[targetIndex], World.slotY[targetIndex], World.slotZ[targetIndex]);

	        // Slow down when close to the target
	        float stepSpeed = Math.min(speed, horizontalDistance + 0.3f);

	        // The step shrinks near the target: at 0.1 units away, speed is capped at 0.4. The
	        // vertical limit below still uses full speed.
	        float stepLength = ConfigTables.baseSizes[species] * stepSpeed / 10.0f;
	        float maxVerticalStep = ConfigTables.baseSizes[species] * speed / 10.0f * 0.4f;  // Maximum vertical step

	        // Move forward
	        updateVectors();

	        super.moveForward(stepLength);

	        // Collision handling
	        if (!ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
	            if (ActionHelper.isFree(super.x, y, pz, ConfigTables.baseSizes[species] * renderScale)) {
	                z = pz;
	            }
	            else if (ActionHelper.isFree(px, y, z, ConfigTables.baseSizes[species] * renderScale)) {
	                super.x = px;
	            }
	            else {
	                super.x = px;
	                z = pz;

	                // Fully blocked while not turning much: the target is dropped.
	                if (Math.abs(turnRate) < 18.0f * speed) {
	                    resetTarget();
	                }
	            }
	        }

	        // Consume the target when within reach
	        if (distance3D < ConfigTables.baseSizes[species] * renderScale) {
	            // distance3D was measured before this step, and within one body length (baseSizes
	            // × renderScale) the target counts as reached. Slots below 100 add biomass and
	            // record the eaten species; slots of 100 and up restore full health. resetTarget
	            // runs first, so the timer it backdates is then set to the current time.
	            resetTarget();

	            if (targetIndex < 100) {
	                ActionHelper.consume(targetIndex);
	                // slotSpecies is read after consume, so the score depends on whatever consume
	                // leaves in that slot.
	                biomass += ActionHelper.getSlotValue(World.slotSpecies[targetIndex]);
	                lastEatTime = Midlet.frameStartTime;
	                eatenKind = World.slotSpecies[targetIndex];
	            }
	            else {
	                ActionHelper.consume(targetIndex);
	                health = 100.0f;
	                lastEscapeTime = Midlet.frameStartTime;
	            }
	        }

	        // Move towards the target height
	        velocityY = World.slotY[targetIndex] - y;

	        // The full height difference is recomputed as velocityY on each call and used up at
	        // most maxVerticalStep at a time.
	        if (Math.abs(velocityY) > maxVerticalStep) {
	            y += (velocityY > 0 ? 1.0f : -1.0f) * maxVerticalStep;
	            velocityY -= (velocityY > 0 ? 1.0f : -1.0f) * maxVerticalStep;
	        } else {
	            y += velocityY;
	            velocityY = 0.0f;
	        }

	        // Vertical collision handling
	        if (!ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
	            // A vertical collision drops the target unless both the slot and the fish are
	            // within one body length above y = 0; either way the height change is undone.
	            if (!(World.slotY[targetIndex] < ConfigTables.baseSizes[species] * renderScale) || !(y < ConfigTables.baseSizes[species] * renderScale)) {
	                resetTarget();
	            }
	            y = py;
	        }

	        // Probe 10 steps ahead
	        float px2 = super.x;
	        float pz2 = z;

	        updateVectors();

	        // The probe moves ten steps ahead on the current heading, tests that spot, and then X
	        // and Z are restored, so only the test result remains.
	        super.moveForward(stepLength * 10);

	        // Give up and turn away if the probe hits an obstacle
	        if (!ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
	            resetTarget();

	            // An obstacle ahead drops the target and turns up to 45° towards turnSide.
	            turnRate = 45.0f * World.random.nextFloat() * (turnSide == 1 ? 1 : -1);
	        }

	        // Restore position after the probe
	        super.x = px2;
	        z = pz2;

	        // Restore original pitch
	        super.rotX = originalRotX;

	        // Tilt up to -45 degrees when close to a low target
	        if (World.slotY[targetIndex] < renderScale && distance3D < renderScale * 2.0f) {
	            // Near a low slot the pitch tilts in proportion to closeness: halfway inside 2 ×
	            // renderScale, rotX becomes −22.5°.
	            float tiltRatio = (renderScale * 2.0f - distance3D) / (renderScale * 2.0f);
	            super.rotX = -tiltRatio * 45.0f;
	        }

	        // Give up when above/below a close target by too much
	        if (horizontalDistance < ConfigTables.baseSizes[species] * renderScale &&
	            Math.abs(y - World.slotY[targetIndex]) > ConfigTables.baseSizes[species] * renderScale * 4.0f) {
	            // A target more than four body lengths above or below, while horizontally within
	            // one, is dropped.
	            resetTarget();
	        }
        }
		// Target type 0x20000: follow the shoal leader in formation
        else if ((targetCode & ~(0xFFFF)) == (2 << 16)) {
			// World.shoalMembers[0] is the leader. The formation spot is found by borrowing the
			// leader's transform: its angles are offset, it is moved backwards, the point is read,
			// and its position and angles are put back.
			Transform2 leader = (Fish) ((Object[]) World.shoalMembers.values)[0];

			// Find this fish's index in the shoal
			int shoalIndex = -1;
			// A linear search finds this fish's position in the shoal, and that position drives
			// its place in the formation.
			for (int i = 0; i < World.shoalMembers.size; i++) {
				if ((Fish) ((Object[]) World.shoalMembers.values)[i] == this) {
					shoalIndex = i;
					break;
				}
			}

			// A fish holding a 0x20000 target must be a member of World.shoalMembers; otherwise the
			// formation point cannot be derived.
			if (shoalIndex == -1) {
				ImageCache.fail("Shoal fish index error.");
				return;
			}

			int[] shoalInfo = ActionHelper.getShoalRange(shoalIndex);
			// getShoalRange's values are used as [0] the follow distance, [1] this fish's place
			// within its group and [2] the group size for spreading angles.
			float followDistance = 1.0f * shoalInfo[0];

			// Fewer slots in the last, incomplete group
			int trimmed = 0;
			// Example: with 12 members, group size 5 and this fish at index 10 with [1] = 0,
			// remaining = 12 − 10 = 2 and trimmed = 3. The two members then spread over one gap,
			// at −25° and +25°.
			if ((shoalIndex + shoalInfo[2]) >= World.shoalMembers.size) {
				int remaining = World.shoalMembers.size - (shoalIndex - shoalInfo[1]);
				trimmed = shoalInfo[2] - remaining;
			}

			// Spread the group's angle offsets from -25 to +25
			float angleOffset;
			if (shoalInfo[2] - 1 - trimmed == 0) {
				angleOffset = 0.0f;
			} else {
				float totalSpread = 50.0f;
				// A full group of 5 spreads [1] = 0 to 4 over −25, −12.5, 0, 12.5 and 25 degrees,
				// and a group of one sits at 0.
				angleOffset = totalSpread / (shoalInfo[2] - 1 - trimmed) * shoalInfo[1] - 25.0f;
			}

			// Per-fish variation from the seed
			float seedOffset = seed % 100 / 100.0f - 0.5f;
			// seed % 100 keeps the sign of seed in Java, so seedOffset lies between −1.49 and
			// 0.49. That gives −14.9° to 4.9° of angle and −0.745 to 0.245 units of distance
			// variation.
			float pitchOffset = 10.0f * seedOffset;
			float yawOffset = 10.0f * seedOffset;
			float forwardOffset = 0.5f * seedOffset;

			// Save leader state
			float savedX = leader.x, savedY = leader.y, savedZ = leader.z;
			float savedRotX = leader.rotX;
			float savedRotY = leader.rotY;

			// The same angle offset is added to both pitch and heading, so formation spots fan out
			// above or below as well as sideways.
			leader.rotX += angleOffset + pitchOffset;
			leader.rotY += angleOffset + yawOffset;

			leader.updateVectors();

			// Move backwards from the leader to the formation position
			leader.moveForward(-followDistance - forwardOffset);

			// moveForward with a negative distance stepped the leader backwards along the offset
			// heading; its new position is the formation spot.
			float formationX = leader.x;
			float formationY = leader.y;
			float formationZ = leader.z;

			// Restore leader state
			leader.x = savedX;
			leader.y = savedY;
			leader.z = savedZ;
			leader.rotX = savedRotX;
			leader.rotY = savedRotY;

			// Align heading with the formation position
			float targetHeading = ActionHelper.bearing(super.x, z, formationX, formationZ);
			// From here on the steering matches the slot chase: a limited turn, a flat step with
			// sliding, then a limited vertical move.
			turnRate = ActionHelper.turnDelta(rotY, targetHeading);
			wanderDistance = ConfigTables.wanderRange;

			// Turn gradually
			if (Math.abs(turnRate) > 18.0f * speed) {
				float maxTurn = (turnRate > 0 ? 1.0f : -1.0f) * (18.0f * speed);
				turnRate -= maxTurn;
				rotY += maxTurn;
			} else {
				rotY += turnRate;
				turnRate = 0;
			}

			// Save position for rollback
			float px = super.x, py = y, pz = z;

			// Move horizontally only
			float originalRotX = super.rotX;
			super.rotX = 0;

			float horizontalDistance = ActionHelper.distance2D(super.x, z, formationX, formationZ);

			// Slow down when close to the formation position
			float stepSpeed = Math.min(speed, horizontalDistance + 0.3f);

			float stepLength = ConfigTables.baseSizes[species] * stepSpeed / 10.0f;
			float maxVerticalStep = ConfigTables.baseSizes[species] * speed / 10.0f * 0.4f;  // Maximum vertical step

			// Move forward
			updateVectors();

			super.moveForward(stepLength);

			// Collision handling
			if (!ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
				if (ActionHelper.isFree(super.x, y, pz, ConfigTables.baseSizes[species] * renderScale)) {
					z = pz;
				}
				else if (ActionHelper.isFree(px, y, z, ConfigTables.baseSizes[species] * renderScale)) {
					super.x = px;
				}
				else {
					super.x = px;
					z = pz;

					// Fully blocked: the formation is dropped, speed is re-rolled, and turn and
					// leg are cleared so move picks a new course.
					resetTarget();

					randomizeSpeed();
					turnRate = 0.0f;
					wanderDistance = 0.0f;
				}
			}

			// Move towards the formation height
			velocityY = formationY - y;

			if (Math.abs(velocityY) > maxVerticalStep) {
				y += (velocityY > 0 ? 1.0f : -1.0f) * maxVerticalStep;
				velocityY -= (velocityY > 0 ? 1.0f : -1.0f) * maxVerticalStep;
			} else {
				y += velocityY;
				velocityY = 0.0f;
			}

			// Vertical collision handling
			if (!ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
				y = py;
			}

			super.rotX = originalRotX;
		}
		// Target type 0x40000: move towards the point in targetPoint
        else if ((targetCode & ~(0xFFFF)) == (4 << 16)) {
			// targetPoint is filled in by resetTarget while the 0x40000
			// target is held.
			float pointX = targetPoint[0];
			// The three coordinates are read once, so a resetTarget call later in this step does
			// not change the point being steered to.
			float pointY = targetPoint[1];
			float pointZ = targetPoint[2];

			float targetHeading = ActionHelper.bearing(super.x, z, pointX, pointZ);
			turnRate = ActionHelper.turnDelta(rotY, targetHeading);
			wanderDistance = ConfigTables.wanderRange;

			if (Math.abs(turnRate) > 18.0f * speed) {
				float maxTurn = (turnRate > 0 ? 1.0f : -1.0f) * (18.0f * speed);
				turnRate -= maxTurn;
				rotY += maxTurn;
			} else {
				rotY += turnRate;
				turnRate = 0;
			}

			float px = super.x, py = y, pz = z;

			float originalRotX = super.rotX;
			super.rotX = 0;

			float horizontalDistance = ActionHelper.distance2D(super.x, z, pointX, pointZ);

			float stepSpeed = Math.min(speed, horizontalDistance + 0.3f);

			float stepLength = ConfigTables.baseSizes[species] * stepSpeed / 10.0f;
			float maxVerticalStep = ConfigTables.baseSizes[species] * speed / 10.0f * 0.4f;

			updateVectors();

			super.moveForward(stepLength);

			// Collision handling; slide only along an axis that actually moved
			if (!ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
				// An axis is kept only if the step moved noticeably (more than 0.01) along it;
				// otherwise keeping it would not change the position.
				if (Math.abs(super.x - px) > 0.01f && ActionHelper.isFree(super.x, y, pz, ConfigTables.baseSizes[species] * renderScale)) {
					z = pz;
				}
				else if (Math.abs(z - pz) > 0.01f && ActionHelper.isFree(px, y, z, ConfigTables.baseSizes[species] * renderScale)) {
					super.x = px;
				}
				else {
					super.x = px;
					z = pz;

					resetTarget();

					randomizeSpeed();
					turnRate = 0.0f;
					wanderDistance = 0.0f;
				}
			}

			velocityY = pointY - y;

			if (Math.abs(velocityY) > maxVerticalStep) {
				y += (velocityY > 0 ? 1.0f : -1.0f) * maxVerticalStep;
				velocityY -= (velocityY > 0 ? 1.0f : -1.0f) * maxVerticalStep;
			} else {
				y += velocityY;
				velocityY = 0.0f;
			}

			if (!ActionHelper.isFree(super.x, y, z, ConfigTables.baseSizes[species] * renderScale)) {
				y = py;
			}

			// Point reached
			if (horizontalDistance < ConfigTables.baseSizes[species] * renderScale) {
				// Reaching the point calls resetTarget, which within the 10 s window only picks a
				// new jittered point, so the fish keeps moving around World.spookTarget until the
				// window ends.
				resetTarget();
			}

			super.rotX = originalRotX;
		}
    }

    // Check one other fish per call and flee if it can eat this one
    public final void avoidOthers() {
		// No check within 3 seconds of the last startle
		if (lastStartleTime != -1 && Midlet.frameStartTime - lastStartleTime < 3000) {
			// A startled fish skips checks for 3 s, the same window in which move gives it the
			// speed boost.
			return;
		}

		// fishScanIndex may exceed the list size after fish were removed, so it wraps here before
		// indexing.
		if (fishScanIndex >= World.fishList.size) {
			fishScanIndex = 0;
		}

		if (fishScanIndex < World.fishList.size) {
            // One fish is checked per call, and the index advances on every path through this
            // method.
            Fish otherFish = (Fish) ((Object[]) World.fishList.values)[fishScanIndex];

            // Skip self
            if (this == otherFish) {
                // Skipping itself still moves the index on, so the next call checks the next fish.
                fishScanIndex++;
                return;
            }

            // Only fish within 1 unit are tested. The other fish's preyLists entry says whether it
            // can eat this species, and a fish of the same species is a threat only if it is
            // older.
            float distance = ActionHelper.distance3D(super.x, y, z, otherFish.x, otherFish.y, otherFish.z);

            if (distance < 1.0f) {
                // Species the other fish can eat
                byte[] preyList = (byte[]) ConfigTables.preyLists.getValueObject(otherFish.species);
                boolean isThreat = false;

                for (int i = 0; i < preyList.length; i++) {
                    if (preyList[i] == this.species) {
                        if (this.species != otherFish.species) {
                            isThreat = true;
                            break;
                        }

                        // Same species: only an older fish is a threat
                        if (otherFish.getAgeMillis() > getAgeMillis()) {
                            isThreat = true;
                            break;
                        }
                    }
                }

                // Turn away from the threat
                if (isThreat) {
                    // lastStartleTime starts the 3 s boost in move and the 3 s pause in this
                    // method.
                    lastStartleTime = Midlet.frameStartTime;

                    // The escape heading is the bearing from the threat to this fish, so the turn
                    // points directly away. resetTarget drops any chase, and the device vibrates
                    // for 100 ms.
                    float escapeYaw = ActionHelper.bearing(otherFish.x, otherFish.z, super.x, z);
                    turnRate = ActionHelper.turnDelta(rotY, escapeYaw);
                    resetTarget();

                    Midlet.vibrate(100);
                }
            }
        }

        // Reached when the list is empty, the other fish is not close, or the check is done; the
        // next call looks at the next fish.
        fishScanIndex++;
    }

}
