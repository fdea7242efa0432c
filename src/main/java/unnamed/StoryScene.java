/*
 * Runs a timed cutscene. One instance built with kind 0x20 loads shared sprite tables and images.
 * It then steps through numbered phases: four still images that fade in and out, a scrolling stage
 * with helper instances, scripted sprite moves, and a closing text screen that waits for a key.
 * Helper instances are built with kind -1 and kept in actors; during most intro phases the main
 * instance calls their update each tick and draws them by layer. Each phase counts down timers[4]
 * and either matches per-tick cue tables or steps through sequence rows with startSequence and
 * advanceSequence. render dispatches on the same phase numbers as update, and phase 999 frees the
 * actors and the loaded static tables and images before posting the next action, so a later
 * instance reloads them.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class StoryScene extends Scene {
    // {timer, frame, x, y} cues for the main sprite in phase 12
    private int[][] curveTable = {{174, 4, 87, 86}, {162, 5, 98, 94}, {156, 5, 104, 96}, {150, 5, 110, 98}, {144, 6, 114, 105},
            {138, 6, 121, 111}, {132, 7, 130, 116}, {126, 8, 133, 128}, {120, 8, 140, 143}, {114, 8, 150, 162},
            {108, 8, 154, 175}, {102, 8, 162, 189}, {96, 8, 170, 203}, {90, 8, 300, 300}};
    /**
     * {timer, frame, x, y} cues applied to actor 0 in phase 22 whenever timers[4] equals the first
     * column; frames index the ending table that actor 0 is given when phase 21 ends.
     */
    private static int[][] cueTableWide = {{174, 13, 87, 86}, {162, 14, 98, 94}, {156, 14, 104, 96}, {150, 14, 110, 98},
            {144, 15, 114, 105}, {138, 16, 121, 111}, {126, 16, 130, 116}, {120, 17, 133, 128}, {114, 17, 140, 143},
            {108, 17, 150, 162}, {102, 17, 154, 175}, {96, 17, 170, 203}, {90, 17, 300, 300}};
    /**
     * {timer, frame, x, y} cues for the main sprite in phase 22. Before the 78 row, frames index
     * play00Table; the 78 row also switches this instance to the ending table, so later frames
     * index that table.
     */
    private static int[][] mainCueTable = {{90, 180, 140, 160}, {84, 181, 132, 160}, {78, 19, 120, 160}, {72, 20, 126, 160},
            {66, 20, 132, 168}, {54, 20, 149, 166}, {48, 21, 162, 170}, {42, 21, 174, 174}, {36, 22, 185, 184},
            {30, 22, 194, 191}, {24, 22, 203, 199}, {18, 23, 211, 207}, {12, 23, 215, 218}, {6, 23, 210, 227},
            {0, 23, 199, 234}};
    /**
     * Static tables and images are shared by every instance, filled lazily by the kind 0x20
     * constructor and set to null again by releaseResources.
     */
    private static int[][] play00Table;
    private static String[] play00Files = {"/play00_1.png", "/play00_2.png", "/play00_3.png", "/play00_4.png"};
    private static Image[] play00Images;
    /**
     * Sequence rows in the advanceSequence format; row 0 is used on the phase 10 path and row 1 on
     * the phase 20 path, chosen through seqIndex when the fade ends.
     */
    private static int[][] sceneSeqA = {{8, 84, 85, 86, 87, 88, -1}, {6, 181, 185, -1}};
    private static int[][] usagiTable;
    private static String[] usagiFiles = {"/usagi.png"};
    private static Image[] usagiImages;
    /**
     * Walk cycle rows for the walker instances, picked by each walker's seqIndex.
     */
    private static int[][] walkSeq = {{6, 21, 22, -1}, {6, 29, 30, -1}};
    /**
     * Each row is {image, four values passed to ArrayReader.drawFrame, x offset, y offset}.
     */
    private static final int[][] airplaneFrames = {{0, 0, 0, 112, 64, -88, -16}, {0, 112, 0, 8, 24, 23, 8},
            {0, 120, 0, 8, 24, 23, 8}, {0, 112, 24, 8, 24, 23, 8}, {0, 120, 24, 8, 24, 23, 8},
            {1, 0, 0, 24, 24, -38, -9}, {1, 24, 0, 24, 24, -38, -9}, {1, 48, 0, 24, 24, -38, -9},
            {1, 72, 0, 24, 24, -38, -9}, {1, 96, 0, 24, 24, -38, -8}, {1, 0, 24, 24, 24, -38, -9},
            {1, 24, 24, 24, 24, -38, -9}, {1, 48, 24, 24, 24, -38, -9}, {1, 72, 24, 24, 24, -38, -9},
            {1, 96, 24, 24, 24, -38, -8}};
    /**
     * The credits' sequence row: 6 ticks per frame, then frame ids into
     * airplaneFrames.
     */
    private static final int[][] creditsSeq = {{6, 5, 5, 5, 5, 6, 7, 8, 7, 6, 6, 5, 5, 5, 5, 6, 7, 8, 7, 6, 6, 9, 9, 6, 6, -1}};
    /**
     * Cycle for actor 2 in phases 71 and 72, drawn from airplaneFrames.
     */
    private static final int[][] blinkSeq = {{6, 1, 2, 3, 4, -1}};
    private static String[] airplaneFiles = {"/airplan.png", "/airplan2.png"};
    private static Image[] airplaneImages;
    private static int[][] endingTable;
    private static String[] endingFiles = {"/sonic2_ending_01.png", "/sonic2_ending_02.png", "/sonic2_ending_03.png",
            "/sonic2_title02.png"};
    private static Image[] endingImages;
    /**
     * Cycle for actor 2 in phase 73, drawn from the ending table.
     */
    private static int[][] fadeSeq = {{6, 25, 26, -1}};
    private static String[] titleFiles;
    private static Image[] titleImages;
    /**
     * Selects the update and render branch. The main instance uses 0 to 23, 800 and 999; helper
     * instances use 50 to 102.
     */
    private int phase;
    // positions are 8.8 fixed point: High is the pixel, Low the fraction
    private int posXHigh;
    /**
     * Fraction byte (0 to 255) of the x position; the y fields follow the same split.
     */
    private int posXLow;
    private int posYHigh;
    private int posYLow;
    /**
     * Horizontal scroll passed to drawBackground. It starts at 10624 when the stage begins and
     * grows by 2 each tick in phases 11 to 13 and 21 to 23.
     */
    private int scrollX;
    /**
     * timers[0] holds the fade hold count or the walk bob angle, timers[1] the fade step count,
     * timers[2] the fade stage, timers[3] a value passed to drawFrame, timers[4] the main
     * countdown, timers[5] a walker's target x and timers[6] a walker's baseline y.
     */
    private int[] timers = new int[10];
    /**
     * Draw order for helper instances: layers 1 to 9 are drawn lowest first, and layer 0 is never
     * drawn.
     */
    private int layer;
    /**
     * Row of currentTable to draw; a negative value hides the sprite, because renderSprite returns
     * early.
     */
    private int frameIndex;
    /**
     * Row of the sequence table being played.
     */
    private int seqIndex;
    /**
     * Ticks left before advanceSequence moves to the next frame.
     */
    private int frameTimer;
    /**
     * Position within the sequence row, counted from the first frame id (column 1).
     */
    private int seqStep;
    /**
     * Passed to drawBackground as its second argument; it only advances in phases 10 and 20.
     */
    private int tickCount;
    /**
     * Rows are {image, source values, x offset, y offset}, as read by renderSprite.
     */
    private int[][] currentTable;
    private Image[] currentImages;
    /**
     * Thirty slots for helper instances: slots 0 to 2 are created in phases 10 and 20, and slots 9
     * to 28 are treated as walkers.
     */
    private Object[] actors;

    static {
        titleFiles = new String[]{"/sonic2_s01.png"};
    }

    /**
     * Any kind other than 0x20 builds a bare helper that only gets its actors array and kind; the
     * owning instance sets its phase and drives it.
     */
    public StoryScene(int kind) {
        this.actors = new Object[30];
        this.kind = kind;
        // Helpers skip controller setup and asset loading, which belong to the main instance.
        if (kind != 0x20) return;
        Game.controller.attach(this);
        Game.controller.clear();
        Game.setAction(0x100, null);
        Dispatcher.post(0x200, Scene.softKeyTexts[Game.language[0]][0]);
        // Each group loads only while its static field is null, that is on first entry or after
        // releaseResources, so repeated scenes reuse the loaded data.
        if (StoryScene.play00Table == null) {
            // The frame limit and initScene call are tied to the first-load check, so they are not
            // repeated while play00Table stays loaded.
            Scene.frameLimit = 6;
            this.initScene(true, true);
            StoryScene.play00Table = ArrayReader.readTable("/PLAY00_table.bin");
            StoryScene.play00Images = new Image[StoryScene.play00Files.length];
            ArrayReader.loadImages(StoryScene.play00Files, StoryScene.play00Images);
        }
        if (StoryScene.usagiTable == null) {
            StoryScene.usagiTable = ArrayReader.readTable("/USAGI_table.bin");
            StoryScene.usagiImages = new Image[StoryScene.usagiFiles.length];
            ArrayReader.loadImages(StoryScene.usagiFiles, StoryScene.usagiImages);
        }
        if (StoryScene.airplaneImages == null) {
            StoryScene.airplaneImages = new Image[StoryScene.airplaneFiles.length];
            ArrayReader.loadImages(StoryScene.airplaneFiles, StoryScene.airplaneImages);
        }
        if (StoryScene.endingTable == null) {
            StoryScene.endingTable = ArrayReader.readTable("/ENDING_table.bin");
            StoryScene.endingImages = new Image[StoryScene.endingFiles.length];
            ArrayReader.loadImages(StoryScene.endingFiles, StoryScene.endingImages);
        }
        if (StoryScene.titleImages == null) {
            StoryScene.titleImages = new Image[StoryScene.titleFiles.length];
            ArrayReader.loadImages(StoryScene.titleFiles, StoryScene.titleImages);
        }
        // Runs only after every shared table and image array is in place, since the phases read
        // them directly.
        this.enterScene();
    }

    @Override
    public final void restart() {
        // Only acts during the entry transition: it moves to the stored next state, resets the
        // shared elapsed counter and posts the soft key text again.
        if (this.state == 1) {
            this.state = this.nextState;
            Scene.elapsed = 0;
            Game.setAction(0x100, null);
            Dispatcher.post(0x200, Scene.softKeyTexts[Game.language[0]][0]);
            // 0x320 is 800, so the controller is flushed only before the closing text phases.
            if (this.phase < 0x320) {
                Game.controller.flush();
            }
        }
    }

    @Override
    public final void update() {
        // Transition states take over the whole tick; phase logic and pause input are not
        // processed until the state changes.
        if (this.state == 1) {
            this.updateTransitionIn();
            return;
        }
        if (this.state == 6) {
            this.updateTransitionOut();
            return;
        }
        // When bit 0x200 is set, the pause handler runs instead of the phase, so the cutscene does
        // not advance on that tick.
        if ((Game.poll() & 0x200) != 0) {
            this.handlePause();
            return;
        }
        switch (this.phase) {
            case 0: {
                this.beginTitle();
                break;
            }
            case 1: {
                this.updateFade();
                break;
            }
            case 10: {
                this.updateIntroA();
                break;
            }
            case 11: {
                this.updateIntroB();
                break;
            }
            case 12: {
                this.updateIntroC();
                break;
            }
            case 13: {
                this.updateIntroD();
                break;
            }
            case 20: {
                this.updateIntroE();
                break;
            }
            case 21: {
                this.updateIntroF();
                break;
            }
            case 22: {
                this.updateIntroG();
                break;
            }
            case 23: {
                this.updateIntroH();
                break;
            }
            case 50: {
                this.beginCredits();
                break;
            }
            case 51: {
                this.updateCreditsMove();
                break;
            }
            case 52: {
                this.updateCreditsHold();
                break;
            }
            case 60: {
                this.beginSlide();
                break;
            }
            case 70: {
                this.beginSlideTwo();
                break;
            }
            // Both waiting phases play the same blink cycle.
            case 71: 
            case 72: {
                this.updateWait();
                break;
            }
            case 73: {
                this.updateWaitTwo();
                break;
            }
            case 100: {
                this.updateWalkRight();
                break;
            }
            case 101: {
                this.stepRight();
                break;
            }
            case 102: {
                this.updateWalkLeft();
                break;
            }
            case 800: {
                this.updatePressStart();
                break;
            }
            case 999: {
                // timers[4] starts at 30 when phase 999 is entered, so 31 ticks pass, matching the
                // renderCreditsFade fade to black, before resources are freed and action 4 is
                // posted with 3.
                if (--this.timers[4] < 0) {
                    this.timers[4] = 0;
                    this.releaseResources();
                    Game.nextAction = Dispatcher.post(4, new Integer(3));
                }
            }
        }
    }

    /**
     * Detaches every helper from its table and images, empties the slots, then clears the static
     * assets so the next kind 0x20 constructor reloads them.
     */
    private void releaseResources() {
        for (int i = 0; i < this.actors.length; ++i) {
            if (this.actors[i] == null) continue;
            // The slots are typed Object; anything thrown by the cast or the call is swallowed, so
            // the slot is still set to null below.
            try {
                StoryScene me = (StoryScene)this.actors[i];
                me.clearCurrent();
            }
            catch (Throwable t) {}
            this.actors[i] = null;
        }
        Animations.release(179);
        Animations.release(178);
        // titleFiles and the final frame tables stay set; only loaded data is dropped.
        StoryScene.titleImages = null;
        StoryScene.endingImages = null;
        StoryScene.airplaneImages = null;
        StoryScene.usagiImages = null;
        StoryScene.play00Images = null;
        StoryScene.endingTable = null;
        StoryScene.usagiTable = null;
        StoryScene.play00Table = null;
    }

    private void clearCurrent() {
        this.currentTable = null;
        this.currentImages = null;
    }

    /**
     * Starts the still-image sequence at image 0 of the ending table, in fade stage 1 with 60
     * steps.
     */
    private void beginTitle() {
        this.phase = 1;
        this.timers[2] = 1;
        this.timers[1] = 60;
        this.frameIndex = 0;
        this.currentTable = StoryScene.endingTable;
        this.currentImages = StoryScene.endingImages;
        this.posXHigh = 72;
        this.posYHigh = 84;
        Game.controller.setMode(0);
    }

    /**
     * Stage cycle per image: 1 (60 ticks of fade-in), 0 (300 ticks of hold), 2 (60 ticks of
     * fade-out), 3 (60 ticks fully white), then back to 1 with the next image, which is 480 ticks
     * per image.
     */
    private void updateFade() {
        switch (this.timers[2]) {
            case 0: {
                if (--this.timers[0] != 0) break;
                this.timers[2] = 2;
                this.timers[1] = 60;
                break;
            }
            case 1: {
                if (--this.timers[1] != 0) break;
                this.timers[2] = 0;
                this.timers[0] = 300;
                break;
            }
            case 2: {
                if (--this.timers[1] != 0) break;
                this.timers[2] = 3;
                this.timers[1] = 60;
                break;
            }
            case 3: {
                if (--this.timers[1] != 0) break;
                this.timers[2] = 1;
                this.timers[1] = 60;
                // frameIndex is tested before the increment, so all four images (frames 0 to 3)
                // get a full cycle before play00 takes over.
                if (this.frameIndex++ != 3) break;
                this.layer = 9;
                this.currentTable = StoryScene.play00Table;
                this.currentImages = StoryScene.play00Images;
                // Scene id 7 selects the phase 20 path with sequence row 1 and timers[3] 0; any
                // other id selects phase 10 with row 0 and timers[3] 1.
                if (Scene.sceneId == 7) {
                    this.phase = 20;
                    this.seqIndex = 1;
                    this.timers[3] = 0;
                } else {
                    this.phase = 10;
                    this.seqIndex = 0;
                    this.timers[3] = 1;
                }
                // The stage opens with timers[4] at 90, which renderStage uses to fade from white.
                this.posXHigh = 120;
                this.posYHigh = 90;
                this.scrollX = 10624;
                this.tickCount = 0;
                this.timers[4] = 90;
                this.startSequence(sceneSeqA);
            }
        }
    }

    /**
     * timers[4] runs from 90 down to -600, which is 690 ticks. Helpers appear 510 ticks in, at
     * -420, and the phase ends 180 ticks later.
     */
    private void updateIntroA() {
        this.timers[4]--;
        if (this.timers[4] > -600) {
            if (this.timers[4] == -420) {
                // Helper 0 flies in with the credits motion, helper 1 sits still on airplaneFrames
                // frame 0 and helper 2 plays the blink cycle.
                Object p0 = this.actors[0] = new StoryScene(-1);
                ((StoryScene)p0).phase = 50;
                Object p1 = this.actors[1] = new StoryScene(-1);
                ((StoryScene)p1).phase = 60;
                Object p2 = this.actors[2] = new StoryScene(-1);
                ((StoryScene)p2).phase = 70;
            }
            ++this.tickCount;
            this.advanceSequence(sceneSeqA);
            for (int i = 0; i < 30; ++i) {
                if (this.actors[i] == null) continue;
                ((StoryScene)this.actors[i]).update();
            }
            // Helpers 1 and 2 copy helper 0's whole-pixel position after all updates, so the three
            // are drawn as one moving group.
            StoryScene p0 = (StoryScene)this.actors[0];
            if (p0 != null) {
                StoryScene p1 = (StoryScene)this.actors[1];
                p1.posXHigh = p0.posXHigh;
                p1.posYHigh = p0.posYHigh;
                StoryScene p2 = (StoryScene)this.actors[2];
                p2.posXHigh = p0.posXHigh;
                p2.posYHigh = p0.posYHigh;
            }
        } else {
            // Snaps the helpers to a fixed spot and moves them to phases 52, 62 and 72: helper 0
            // keeps cycling without moving, helper 1 matches no update case, and helper 2 keeps
            // blinking.
            this.frameIndex = 1;
            this.timers[3] = 0;
            this.phase = 11;
            this.timers[4] = 1140;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.posXHigh = 112;
            p0.posYHigh = 116;
            p0.phase = 52;
            StoryScene p1 = (StoryScene)this.actors[1];
            p1.posXHigh = 112;
            p1.posYHigh = 116;
            p1.phase = 62;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.posXHigh = 112;
            p2.posYHigh = 116;
            p2.phase = 72;
        }
    }

    /**
     * Scrolls for 1140 ticks, then switches the main sprite to the ending table and hides all
     * three helpers by setting their layer to 0.
     */
    private void updateIntroB() {
        this.scrollX += 2;
        this.timers[4]--;
        if (this.timers[4] <= 0) {
            this.phase = 12;
            this.timers[4] = 180;
            this.currentTable = StoryScene.endingTable;
            this.currentImages = StoryScene.endingImages;
            this.frameIndex = 4;
            this.posXHigh = 80;
            this.posYHigh = 86;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.layer = 0;
            StoryScene p1 = (StoryScene)this.actors[1];
            p1.layer = 0;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.layer = 0;
        }
        for (int i = 0; i < 30; ++i) {
            if (this.actors[i] == null) continue;
            ((StoryScene)this.actors[i]).update();
        }
    }

    /**
     * Runs 180 ticks. The curve table moves the main sprite at set ticks, and its last row, at 90,
     * puts it at (300,300), outside the 176x220 screen.
     */
    private void updateIntroC() {
        this.scrollX += 2;
        this.timers[4]--;
        if (this.timers[4] <= 0) {
            this.phase = 13;
            this.timers[4] = 60;
            // A frame index of -1 hides the main sprite until a later cue sets a frame.
            this.frameIndex = -1;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.currentImages = StoryScene.endingImages;
            p0.currentTable = StoryScene.endingTable;
            p0.phase = 53;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.seqIndex = 0;
            p2.currentImages = StoryScene.endingImages;
            p2.currentTable = StoryScene.endingTable;
            // Starts helper 2's phase 73 cycle by hand, because it does not go through
            // startSequence.
            p2.frameTimer = StoryScene.fadeSeq[0][0];
            p2.seqStep = 0;
            p2.frameIndex = StoryScene.fadeSeq[0][1];
            p2.phase = 73;
        }
        // Every row whose timer equals the countdown is applied. For example, at timers[4] 150 the
        // sprite shows frame 5 at (110,98).
        for (int i = 0; i < this.curveTable.length; ++i) {
            if (this.curveTable[i][0] != this.timers[4]) continue;
            this.frameIndex = this.curveTable[i][1];
            this.posXHigh = this.curveTable[i][2];
            this.posYHigh = this.curveTable[i][3];
        }
        for (int i = 0; i < 30; ++i) {
            if (this.actors[i] == null) continue;
            ((StoryScene)this.actors[i]).update();
        }
    }

    /**
     * Entered with timers[4] at 60. Cues fire at 42, 36, 30, 24 and 18, and the phase ends once
     * the count drops below -360, 421 ticks after entry.
     */
    private void updateIntroD() {
        this.scrollX += 2;
        this.timers[4]--;
        if (this.timers[4] == 42) {
            this.frameIndex = 10;
            this.posXHigh = 123;
            this.posYHigh = 173;
            StoryScene p0 = (StoryScene)this.actors[0];
            // Giving helpers layers 1 and 2 makes them visible again after phase 11 hid them.
            p0.layer = 1;
            p0.frameIndex = 9;
            p0.posXHigh = 68;
            p0.posYHigh = 168;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.layer = 2;
            p2.posXHigh = 147;
            p2.posYHigh = 228;
        }
        if (this.timers[4] == 36) {
            this.posXHigh = 99;
            this.posYHigh = 117;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.posXHigh = 44;
            p0.posYHigh = 112;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.posXHigh = 123;
            p2.posYHigh = 172;
        }
        if (this.timers[4] == 30) {
            this.posXHigh = 87;
            this.posYHigh = 90;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.posXHigh = 33;
            p0.posYHigh = 87;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.posXHigh = 112;
            p2.posYHigh = 147;
        }
        if (this.timers[4] == 24) {
            this.frameIndex = 11;
            this.posXHigh = 80;
            this.posYHigh = 100;
        }
        if (this.timers[4] == 18) {
            this.frameIndex = 12;
            this.posXHigh = 16;
            this.posYHigh = 35;
        }
        // Sets up the closing text screen; frame 27 is drawn from whichever table the instance
        // holds at this point.
        if (this.timers[4] < -360) {
            this.phase = 800;
            this.timers[4] = 180;
            this.posXHigh = 182;
            this.posYHigh = 253;
            this.frameIndex = 27;
        }
        for (int i = 0; i < 30; ++i) {
            if (this.actors[i] == null) continue;
            ((StoryScene)this.actors[i]).update();
        }
    }

    /**
     * Same timing as phase 10, but the helpers settle at y 119 and the main sprite keeps its
     * current frame and timers[3].
     */
    private void updateIntroE() {
        this.timers[4]--;
        if (this.timers[4] > -600) {
            if (this.timers[4] == -420) {
                Object p0 = this.actors[0] = new StoryScene(-1);
                ((StoryScene)p0).phase = 50;
                Object p1 = this.actors[1] = new StoryScene(-1);
                ((StoryScene)p1).phase = 60;
                Object p2 = this.actors[2] = new StoryScene(-1);
                ((StoryScene)p2).phase = 70;
            }
            ++this.tickCount;
            this.advanceSequence(sceneSeqA);
            for (int i = 0; i < 30; ++i) {
                if (this.actors[i] == null) continue;
                ((StoryScene)this.actors[i]).update();
            }
            StoryScene p0 = (StoryScene)this.actors[0];
            if (p0 != null) {
                StoryScene p1 = (StoryScene)this.actors[1];
                p1.posXHigh = p0.posXHigh;
                p1.posYHigh = p0.posYHigh;
                StoryScene p2 = (StoryScene)this.actors[2];
                p2.posXHigh = p0.posXHigh;
                p2.posYHigh = p0.posYHigh;
            }
        } else {
            this.phase = 21;
            this.timers[4] = 1140;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.posXHigh = 112;
            p0.posYHigh = 119;
            p0.phase = 52;
            StoryScene p1 = (StoryScene)this.actors[1];
            p1.posXHigh = 112;
            p1.posYHigh = 119;
            p1.phase = 62;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.posXHigh = 112;
            p2.posYHigh = 119;
            p2.phase = 72;
        }
    }

    /**
     * Entered with timers[4] at 1140. For the first 59 ticks the sprite drifts in 8.8 fixed point,
     * then snaps into place at 1080.
     */
    private void updateIntroF() {
        this.scrollX += 2;
        this.timers[4]--;
        if (this.timers[4] > 1080) {
            // Example: from (120,90), 59 steps of 136/256 x and 298/256 y reach about (151,158)
            // before the snap to (152,160).
            int fixed = this.posXHigh << 8 | this.posXLow;
            fixed += 0x88;
            this.posXHigh = fixed >> 8;
            this.posXLow = fixed & 0xFF;
            fixed = this.posYHigh << 8 | this.posYLow;
            fixed += 0x12A;
            this.posYHigh = fixed >> 8;
            this.posYLow = fixed & 0xFF;
        }
        if (this.timers[4] == 1080) {
            this.posXHigh = 152;
            this.posYHigh = 160;
        }
        // Hands actor 0 the ending table at frame 13 and parks it in phase 54, which matches no
        // update case, then hides helpers 1 and 2.
        if (this.timers[4] <= 0) {
            this.phase = 22;
            this.timers[4] = 180;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.currentTable = StoryScene.endingTable;
            p0.currentImages = StoryScene.endingImages;
            p0.frameIndex = 13;
            p0.posXHigh = 80;
            p0.posYHigh = 86;
            p0.phase = 54;
            StoryScene p1 = (StoryScene)this.actors[1];
            p1.layer = 0;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.layer = 0;
        }
        // Halfway through the count, every walker is switched to walking left.
        if (this.timers[4] == 580) {
            for (int i = 0; i < 20; ++i) {
                // Slots 9 to 28 hold the walkers; an empty slot is passed over, as the update loop
                // below does.
                if (this.actors[i + 9] == null) continue;
                StoryScene p3 = (StoryScene)this.actors[i + 9];
                p3.phase = 102;
                // % keeps the sign of ArrayReader.random(), so each walker waits fewer than 90 ticks
                // before moving.
                p3.timers[4] = ArrayReader.random() % 90;
            }
        }
        for (int i = 0; i < 30; ++i) {
            if (this.actors[i] == null) continue;
            ((StoryScene)this.actors[i]).update();
        }
        // The main sprite keeps cycling its own row after the helpers update.
        this.advanceSequence(sceneSeqA);
    }

    /**
     * Entered with timers[4] at 180. Helpers are not updated in this phase; actor 0 and the main
     * sprite follow their cue tables instead.
     */
    private void updateIntroG() {
        this.scrollX += 2;
        // Checked before the cue loops, so the count becomes 60 on the last tick and no 0 row is
        // applied in this phase.
        if (--this.timers[4] <= 0) {
            this.phase = 23;
            this.timers[4] = 60;
            this.frameIndex = -1;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.currentImages = StoryScene.endingImages;
            p0.currentTable = StoryScene.endingTable;
            p0.phase = 53;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.seqIndex = 0;
            p2.currentImages = StoryScene.endingImages;
            p2.currentTable = StoryScene.endingTable;
            p2.frameTimer = StoryScene.fadeSeq[0][0];
            p2.seqStep = 0;
            p2.frameIndex = StoryScene.fadeSeq[0][1];
            p2.phase = 73;
        }
        // The sequence stops at 78, the tick when the cue table switches the main sprite to the
        // ending table, so play00 frame ids are never read from the ending table.
        if (this.timers[4] > 78) {
            this.advanceSequence(sceneSeqA);
        }
        StoryScene p0 = (StoryScene)this.actors[0];
        for (int i = 0; i < StoryScene.cueTableWide.length; ++i) {
            if (StoryScene.cueTableWide[i][0] != this.timers[4]) continue;
            p0.frameIndex = StoryScene.cueTableWide[i][1];
            p0.posXHigh = StoryScene.cueTableWide[i][2];
            p0.posYHigh = StoryScene.cueTableWide[i][3];
        }
        for (int i = 0; i < StoryScene.mainCueTable.length; ++i) {
            if (StoryScene.mainCueTable[i][0] != this.timers[4]) continue;
            this.frameIndex = StoryScene.mainCueTable[i][1];
            this.posXHigh = StoryScene.mainCueTable[i][2];
            this.posYHigh = StoryScene.mainCueTable[i][3];
            if (this.timers[4] != 78) continue;
            this.currentTable = StoryScene.endingTable;
            this.currentImages = StoryScene.endingImages;
        }
    }

    /**
     * Entered with timers[4] at 60. At 42 the main sprite gets layer 0 and is moved to
     * (1000,1000), off-screen. The later cues move it while it keeps frame 24 until phase 800 sets
     * a new frame.
     */
    private void updateIntroH() {
        this.scrollX += 2;
        this.timers[4]--;
        if (this.timers[4] == 42) {
            this.frameIndex = 24;
            this.posXHigh = 1000;
            this.posYHigh = 1000;
            this.layer = 0;
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.layer = 1;
            p0.frameIndex = 18;
            p0.posXHigh = 68;
            p0.posYHigh = 168;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.layer = 2;
            p2.posXHigh = 147;
            p2.posYHigh = 228;
        }
        if (this.timers[4] == 36) {
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.posXHigh = 44;
            p0.posYHigh = 112;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.posXHigh = 123;
            p2.posYHigh = 172;
        }
        if (this.timers[4] == 30) {
            StoryScene p0 = (StoryScene)this.actors[0];
            p0.posXHigh = 33;
            p0.posYHigh = 87;
            StoryScene p2 = (StoryScene)this.actors[2];
            p2.posXHigh = 112;
            p2.posYHigh = 147;
        }
        if (this.timers[4] == 24) {
            this.posXHigh = 80;
            this.posYHigh = 163;
        }
        if (this.timers[4] == 18) {
            this.posXHigh = 60;
            this.posYHigh = 123;
        }
        if (this.timers[4] == 12) {
            this.posXHigh = 28;
            this.posYHigh = 59;
        }
        if (this.timers[4] == 6) {
            this.posXHigh = 20;
            this.posYHigh = 43;
        }
        if (this.timers[4] == 0) {
            this.posXHigh = 16;
            this.posYHigh = 35;
        }
        // Same exit as phase 13: after 421 ticks the closing text screen starts with a fresh
        // 180-tick count.
        if (this.timers[4] < -360) {
            this.phase = 800;
            this.timers[4] = 180;
            this.posXHigh = 182;
            this.posYHigh = 253;
            this.frameIndex = 27;
        }
        for (int i = 0; i < 30; ++i) {
            if (this.actors[i] == null) continue;
            ((StoryScene)this.actors[i]).update();
        }
    }

    /**
     * Helper setup for the fly-in; startSequence reads its first frame from creditsSeq, so
     * frameIndex ends up as that row's first id.
     */
    private void beginCredits() {
        this.phase = 51;
        this.frameIndex = 5;
        this.frameTimer = 0;
        this.seqStep = 0;
        this.currentTable = StoryScene.airplaneFrames;
        this.currentImages = StoryScene.airplaneImages;
        this.seqIndex = 0;
        this.startSequence(StoryScene.creditsSeq);
        // Starts low, at y 269, which is below the 220-pixel screen.
        this.posXHigh = 8;
        this.posXLow = 0;
        this.posYHigh = 269;
        this.posYLow = 0;
        this.layer = 1;
        this.timers[3] = 0;
    }

    /**
     * Each tick adds 150/256 pixel to x and subtracts 212/256 from y. Over its 180 ticks in phase
     * 10 or 20, the helper moves from (8,269) to about (113,120).
     */
    private void updateCreditsMove() {
        int fixed = this.posXHigh << 8 | this.posXLow;
        fixed += 0x96;
        this.posXHigh = fixed >> 8;
        this.posXLow = fixed & 0xFF;
        fixed = this.posYHigh << 8 | this.posYLow;
        fixed -= 212;
        this.posYHigh = fixed >> 8;
        this.posYLow = fixed & 0xFF;
        this.advanceSequence(StoryScene.creditsSeq);
    }

    /**
     * Keeps the animation running without moving.
     */
    private void updateCreditsHold() {
        this.advanceSequence(StoryScene.creditsSeq);
    }

    /**
     * Phase 61 matches no update case, so this helper keeps frame 0 and moves only when another
     * instance sets its position.
     */
    private void beginSlide() {
        this.phase = 61;
        this.frameIndex = 0;
        this.currentTable = StoryScene.airplaneFrames;
        this.currentImages = StoryScene.airplaneImages;
        this.layer = 2;
        this.timers[3] = 0;
    }

    /**
     * frameTimer is left at 0, so the first advanceSequence call switches at once. For a new
     * helper it shows frame 2 first, then cycles through 3, 4, 1 and 2 every 6 ticks.
     */
    private void beginSlideTwo() {
        this.phase = 71;
        this.seqIndex = 0;
        this.currentTable = StoryScene.airplaneFrames;
        this.currentImages = StoryScene.airplaneImages;
        this.layer = 3;
        this.timers[3] = 0;
    }

    private void updateWait() {
        this.advanceSequence(StoryScene.blinkSeq);
    }

    private void updateWaitTwo() {
        this.advanceSequence(StoryScene.fadeSeq);
    }

    /**
     * Waits out timers[4] (a negative start moves at once), then walks right by 160/256 pixel per
     * tick until x reaches timers[5], and then switches to bobbing in place.
     */
    private void updateWalkRight() {
        if (this.timers[4] >= 0) {
            this.timers[4]--;
        }
        if (this.timers[4] <= 0) {
            if (this.posXHigh < this.timers[5]) {
                int fixed = this.posXHigh << 8 | this.posXLow;
                fixed += 160;
                this.posXHigh = fixed >> 8;
                this.posXLow = fixed & 0xFF;
                int wave = ArrayReader.sin(this.timers[0]);
                // The product is never positive for either sign of wave, so the walker only bobs
                // upward from its baseline timers[6].
                this.posYHigh = (wave >> 5) * (wave >= 0 ? -1 : 1) + this.timers[6];
                // + binds tighter than &, so the angle advances by 2 and wraps within 0 to 255.
                this.timers[0] = this.timers[0] + 2 & 0xFF;
                this.advanceSequence(StoryScene.walkSeq);
                return;
            }
            this.phase = 101;
        }
    }

    /**
     * The same bob and walk cycle as walking right, without moving horizontally.
     */
    private void stepRight() {
        int wave = ArrayReader.sin(this.timers[0]);
        this.posYHigh = (wave >> 5) * (wave >= 0 ? -1 : 1) + this.timers[6];
        this.timers[0] = this.timers[0] + 2 & 0xFF;
        this.advanceSequence(StoryScene.walkSeq);
    }

    /**
     * Once timers[4] has run out, moves left until x is -20 or less, then sets layer 0 so the
     * walker is no longer drawn.
     */
    private void updateWalkLeft() {
        if (this.timers[4] >= 0) {
            this.timers[4]--;
        }
        if (this.timers[4] <= 0) {
            if (this.posXHigh > -20) {
                // Combining and splitting also works for negative x: -256 has a zero low byte, and
                // >> 8 keeps the sign.
                int fixed = this.posXHigh << 8 | this.posXLow;
                fixed -= 160;
                this.posXHigh = fixed >> 8;
                this.posXLow = fixed & 0xFF;
                int wave = ArrayReader.sin(this.timers[0]);
                this.posYHigh = (wave >> 5) * (wave >= 0 ? -1 : 1) + this.timers[6];
                this.timers[0] = this.timers[0] + 2 & 0xFF;
                this.advanceSequence(StoryScene.walkSeq);
                return;
            }
            this.layer = 0;
        }
    }

    /**
     * Entered with 180 on the count. Input is only accepted after 211 ticks, once the text and
     * sprite fades in renderCredits have finished.
     */
    private void updatePressStart() {
        int pressed = Game.poll();
        this.timers[4]--;
        if (this.timers[4] < -30) {
            // The soft key text is posted on every tick once the wait is over.
            Dispatcher.post(0x100, Scene.softKeyTexts[Game.language[0]][7]);
            // Either key bit starts the 30-tick fade out of phase 999.
            if ((pressed & 0x10) != 0 || (pressed & 0x100) != 0) {
                this.phase = 999;
                this.timers[4] = 30;
            }
        }
    }

    /**
     * Resets playback to the first frame id of row seqIndex and loads its duration.
     */
    private void startSequence(int[][] seq) {
        this.frameTimer = seq[this.seqIndex][0];
        this.frameIndex = seq[this.seqIndex][1];
        this.seqStep = 0;
    }

    // each row: {frame duration, frame ids..., terminator <= 0}
    private void advanceSequence(int[][] seq) {
        // Example with walkSeq row 0 {6, 21, 22, -1}: frame 21 shows for 6 ticks, then 22 for 6
        // ticks, then the -1 wraps playback back to 21.
        if (--this.frameTimer <= 0) {
            this.seqStep++;
            this.frameTimer = seq[this.seqIndex][0];
            // Any entry of 0 or less ends the row, so frame ids in sequence rows must be positive.
            if (seq[this.seqIndex][this.seqStep + 1] <= 0) {
                this.seqStep = 0;
            }
            this.frameIndex = seq[this.seqIndex][this.seqStep + 1];
        }
    }

    public final void render(Graphics g) {
        if (this.state == 1) {
            Scene.drawTransitionIn(g);
            return;
        }
        if (this.state == 6) {
            Scene.drawTransitionOut(g);
            return;
        }
        // Dark blue fill under every phase; phases without a render case show only this fill and
        // the overlay.
        g.setColor(0, 0, 128);
        g.fillRect(0, 0, 176, 220);
        switch (this.phase) {
            case 1: {
                this.renderFade(g);
                break;
            }
            case 10: 
            case 20: {
                this.renderStage(g);
                break;
            }
            case 11: 
            case 21: {
                this.renderSceneB(g);
                break;
            }
            case 12: 
            case 22: {
                this.renderSceneC(g);
                break;
            }
            case 13: 
            case 23: {
                this.renderSceneD(g);
                break;
            }
            case 800: {
                this.renderCredits(g);
                break;
            }
            case 999: {
                this.renderCreditsFade(g);
                break;
            }
        }
        // Restores the full-screen clip before the overlay, because sprite drawing may narrow it.
        g.setClip(0, 0, 176, 220);
        Scene.drawOverlay(g);
    }

    /**
     * Draws the still image on white. Stage 0 has no overlay; stages 1 and 2 blend a white layer;
     * stage 3 covers the screen.
     */
    private void renderFade(Graphics g) {
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, 176, 220);
        this.renderSprite(g);
        // Stage 0 is the 300-tick hold, when the image shows without any white.
        if (this.timers[2] == 0) return;
        int argb = -1;
        if (this.timers[2] < 3) {
            int alpha = 0xFF * (this.timers[2] == 1 ? this.timers[1] : 61 - this.timers[1]) / 60;
            // The << 24 keeps only the low 8 bits as the alpha, so the level has to stay within
            // 0..255. OR-ing in 0xFFFFFF makes the overlay white. Example: stage 1 with timers[1]
            // at 30 gives 255*30/60 = 127; stage 2 uses 61 - timers[1], so the alpha rises as that
            // timer falls.
            argb = alpha << 24;
            argb |= 0xFFFFFF;
        } else {
            // Stage 3 fills the screen and then lays opaque white (argb -1) over it.
            g.fillRect(0, 0, 176, 220);
        }
        // The two triangles together cover the 176x220 screen with one ARGB colour.
        GameScreen.directGraphics.fillTriangle(0, 0, 176, 0, 0, 220, argb);
        GameScreen.directGraphics.fillTriangle(176, 0, 176, 220, 0, 220, argb);
    }

    /**
     * Trace from timers[4] 90: from 90 to 61 the sprites fade in over white (alpha from 255 down
     * to 8). From 60 to 31 they sit on opaque white. From 30 to 0 the background shows through a
     * white layer fading to 0. Below 0 it is drawn plainly.
     */
    private void renderStage(Graphics g) {
        int argb;
        if (this.timers[4] >= 0) {
            argb = -1;
            if (this.timers[4] <= 30) {
                this.drawBackground(g, this.scrollX, this.tickCount, 1);
                argb = 0xFF * this.timers[4] / 30 << 24;
                argb |= 0xFFFFFF;
            }
            GameScreen.directGraphics.fillTriangle(0, 0, 176, 0, 0, 220, argb);
            GameScreen.directGraphics.fillTriangle(176, 0, 176, 220, 0, 220, argb);
        } else {
            this.drawBackground(g, this.scrollX, this.tickCount, 1);
        }
        // Helpers are drawn layer by layer before the main sprite, so the main sprite is always on
        // top.
        for (int i = 1; i < 10; ++i) {
            for (int j = 0; j < 30; ++j) {
                if (this.actors[j] == null || ((StoryScene)this.actors[j]).layer != i) continue;
                ((StoryScene)this.actors[j]).renderSprite(g);
            }
        }
        this.renderSprite(g);
        if (this.timers[4] > 60) {
            argb = 0xFF * (this.timers[4] - 60) / 30 << 24;
            argb |= 0xFFFFFF;
            GameScreen.directGraphics.fillTriangle(0, 0, 176, 0, 0, 220, argb);
            GameScreen.directGraphics.fillTriangle(176, 0, 176, 220, 0, 220, argb);
        }
    }

    /**
     * Plain stage drawing: background, helpers by layer, then the main sprite.
     */
    private void renderSceneB(Graphics g) {
        this.drawBackground(g, this.scrollX, this.tickCount, 1);
        for (int i = 1; i < 10; ++i) {
            for (int j = 0; j < 30; ++j) {
                if (this.actors[j] == null || ((StoryScene)this.actors[j]).layer != i) continue;
                ((StoryScene)this.actors[j]).renderSprite(g);
            }
        }
        this.renderSprite(g);
    }

    /**
     * Same drawing as renderSceneB, used for phases 12 and 22.
     */
    private void renderSceneC(Graphics g) {
        this.drawBackground(g, this.scrollX, this.tickCount, 1);
        for (int i = 1; i < 10; ++i) {
            for (int j = 0; j < 30; ++j) {
                if (this.actors[j] == null || ((StoryScene)this.actors[j]).layer != i) continue;
                ((StoryScene)this.actors[j]).renderSprite(g);
            }
        }
        this.renderSprite(g);
    }

    /**
     * Below -270 the screen is only black. From -241 to -269 a white layer grows from alpha 0 to
     * 238, as 30 - (271 + t) runs from 0 to 28.
     */
    private void renderSceneD(Graphics g) {
        if (this.timers[4] < -270) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 176, 220);
            return;
        }
        this.drawBackground(g, this.scrollX, this.tickCount, 1);
        for (int i = 1; i < 10; ++i) {
            for (int j = 0; j < 30; ++j) {
                if (this.actors[j] == null || ((StoryScene)this.actors[j]).layer != i) continue;
                ((StoryScene)this.actors[j]).renderSprite(g);
            }
        }
        this.renderSprite(g);
        if (this.timers[4] < -240 && this.timers[4] > -270) {
            int argb = 0xFF * (30 - (271 + this.timers[4])) / 30 << 24;
            argb |= 0xFFFFFF;
            GameScreen.directGraphics.fillTriangle(0, 0, 176, 0, 0, 220, argb);
            GameScreen.directGraphics.fillTriangle(176, 0, 176, 220, 0, 220, argb);
        }
    }

    private void renderCredits(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);
        // The sprite appears only after the first 180 ticks. The black layer alpha (t + 30) * 255
        // / 30 falls from 255 at 0 to 0 at -30.
        if (this.timers[4] <= 0) {
            this.posYHigh = 253;
            this.renderSprite(g);
            if (this.timers[4] >= -30) {
                int argb = 0xFF * (this.timers[4] + 30) / 30 << 24;
                GameScreen.directGraphics.fillTriangle(0, 0, 176, 0, 0, 220, argb);
                GameScreen.directGraphics.fillTriangle(176, 0, 176, 220, 0, 220, argb);
            }
        }
        // In MIDP these values are a proportional face, plain style and small size.
        Font f = Font.getFont(64, 0, 8);
        g.setFont(f);
        g.setColor(0xFFFFFF);
        String s = "MUSIC COMPOSED BY";
        int x = (176 - f.stringWidth(s)) / 2;
        int y = ArrayReader.lineY(126);
        // Eight dark copies offset by one pixel, drawn before the white copy, give the text an
        // outline.
        g.setColor(0x146601);
        g.drawString(s, x, y + 1, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y + 1, 0);
        g.drawString(s, x + 1, y - 1, 0);
        g.drawString(s, x - 1, y + 1, 0);
        g.drawString(s, x - 1, y - 1, 0);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, 0);
        s = "TARO SUZUKI";
        x = (176 - f.stringWidth(s)) / 2;
        y = ArrayReader.lineY(154);
        g.setColor(0x146601);
        g.drawString(s, x, y + 1, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y + 1, 0);
        g.drawString(s, x + 1, y - 1, 0);
        g.drawString(s, x - 1, y + 1, 0);
        g.drawString(s, x - 1, y - 1, 0);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, 0);
        // The text fades in: at 180 the black layer is opaque, and it reaches alpha 0 at 60 (255 *
        // (t - 60) / 120).
        if (this.timers[4] >= 60) {
            int argb = 0xFF * (this.timers[4] - 60) / 120 << 24;
            GameScreen.directGraphics.fillTriangle(0, 0, 176, 0, 0, 220, argb);
            GameScreen.directGraphics.fillTriangle(176, 0, 176, 220, 0, 220, argb);
        }
    }

    /**
     * Redraws the closing screen and darkens it as timers[4] falls from 30: alpha 255 * (30 - t) /
     * 30 goes from 0 to 255.
     */
    private void renderCreditsFade(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 176, 220);
        Font f = Font.getFont(64, 0, 8);
        g.setFont(f);
        g.setColor(0xFFFFFF);
        String s = "MUSIC COMPOSED BY";
        int x = (176 - f.stringWidth(s)) / 2;
        int y = ArrayReader.lineY(126);
        g.setColor(0x146601);
        g.drawString(s, x, y + 1, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y + 1, 0);
        g.drawString(s, x + 1, y - 1, 0);
        g.drawString(s, x - 1, y + 1, 0);
        g.drawString(s, x - 1, y - 1, 0);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, 0);
        s = "TARO SUZUKI";
        x = (176 - f.stringWidth(s)) / 2;
        y = ArrayReader.lineY(154);
        g.setColor(0x146601);
        g.drawString(s, x, y + 1, 0);
        g.drawString(s, x, y - 1, 0);
        g.drawString(s, x + 1, y, 0);
        g.drawString(s, x - 1, y, 0);
        g.drawString(s, x + 1, y + 1, 0);
        g.drawString(s, x + 1, y - 1, 0);
        g.drawString(s, x - 1, y + 1, 0);
        g.drawString(s, x - 1, y - 1, 0);
        g.setColor(0xFFFFFF);
        g.drawString(s, x, y, 0);
        this.posYHigh = 253;
        this.renderSprite(g);
        int argb = 0xFF * (30 - this.timers[4]) / 30 << 24;
        GameScreen.directGraphics.fillTriangle(0, 0, 176, 0, 0, 220, argb);
        GameScreen.directGraphics.fillTriangle(176, 0, 176, 220, 0, 220, argb);
    }

    /**
     * Draws frameIndex from currentTable at the whole-pixel position plus the row's offsets.
     */
    private void renderSprite(Graphics g) {
        int dy = 0;
        // Scene phases (below 800) draw 24 pixels lower than the closing text screen.
        if (this.phase < 800) {
            dy = 24;
        }
        if (this.frameIndex < 0) return;
        int sx = this.currentTable[this.frameIndex][1];
        int sy = this.currentTable[this.frameIndex][2];
        int w = this.currentTable[this.frameIndex][3];
        int h = this.currentTable[this.frameIndex][4];
        int ox = this.currentTable[this.frameIndex][5];
        int oy = this.currentTable[this.frameIndex][6];
        // Column 0 selects the image, columns 1 to 4 go to ArrayReader.drawFrame, and columns 5 and 6
        // offset the draw position. timers[3] is passed through as an argument.
        ArrayReader.drawFrame(g, this.currentImages[this.currentTable[this.frameIndex][0]], this.posXHigh + ox, this.posYHigh + oy + dy, sx, sy, w, h, this.timers[3], 0);
    }
}
