package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the scenes the canvas runs: the ending (StoryScene) and the stage (ActorPool). State 1
 * is the entry transition and the pause, state 6 the way out; both are drawn by the statics here
 * and both drive the GameScreen fade.
 */
public abstract class Scene {
    // soft-key texts by language: 0 pause, 1 resume, 7 leave
    public static String[][] softKeyTexts = {{"Pause", "Resume", null, null, null, null, null, "Exit"}};
    public static int frameLimit;
    public static int elapsed;
    public static int sceneId;
    // true while state 1 is the pause rather than the entry transition
    private static boolean paused;

    public int kind;
    public int state;
    public int nextState;
    // the scene request carried out when the way out (state 6) ends
    private Object exit;

    public abstract void update();

    public abstract void render(Graphics g);

    /** Called when state 1 ends: the scene goes back to nextState. */
    public void restart() {
        if (this.state == 1) {
            this.state = this.nextState;
            Dispatcher.post(0x200, softKeyTexts[Game.language[0]][0]);
        }
    }

    /** Makes room before a scene loads its resources. */
    public void initScene(boolean collect, boolean clearKeys) {
        if (collect) {
            ByteUtils.collectGarbage();
        }
        if (clearKeys) {
            GameScreen.keyState = 0;
        }
    }

    public void enterScene() {
        this.nextState = this.state;
        this.state = 1;
        elapsed = 0;
        paused = false;
    }

    public void handlePause() {
        this.nextState = this.state;
        this.state = 1;
        elapsed = 0;
        paused = true;
        Dispatcher.post(0x200, softKeyTexts[Game.language[0]][1]);
    }

    /** Starts the way out; when it ends, the game carries out request. */
    public void leave(Object request) {
        this.exit = request;
        this.state = 6;
        elapsed = 0;
        GameScreen.fadeColor = 0;
        GameScreen.fadeStep = 17;
    }

    public void updateTransitionIn() {
        // The entry waits 16 ticks, the pause until the right soft key or fire is pressed again.
        if (paused ? (Game.poll() & 0x210) == 0 : ++elapsed <= 15) {
            return;
        }
        paused = false;
        GameScreen.fadeColor = 0;
        GameScreen.fadeLevel = 255;
        GameScreen.fadeStep = -17;
        this.restart();
    }

    public void updateTransitionOut() {
        if (++elapsed > 15 && this.exit != null) {
            Game.nextAction = this.exit;
            this.exit = null;
        }
    }

    public static void drawTransitionIn(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 220);
        drawOverlay(g);
    }

    /** Draws nothing: the last frame stays and the fade darkens it. */
    public static void drawTransitionOut(Graphics g) {
    }

    /** The soft-key labels, white on a black shadow so that they show on any background. */
    public static void drawOverlay(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        for (int shadow = 1; shadow >= 0; shadow--) {
            g.setColor(shadow == 1 ? 0 : 0xFFFFFF);
            if (Game.leftLabel != null) {
                g.drawString(Game.leftLabel, 2 + shadow, 218 + shadow, Graphics.BOTTOM | Graphics.LEFT);
            }
            if (Game.rightLabel != null) {
                g.drawString(Game.rightLabel, 174 + shadow, 218 + shadow, Graphics.BOTTOM | Graphics.RIGHT);
            }
        }
    }

    /** Sky and scrolling cloud bands behind the story; leaves the clip at the full screen. */
    public void drawBackground(Graphics g, int scrollX, int tick, int mode) {
        g.setClip(0, 0, 176, 220);
        g.setColor(0x3060C0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0xE0E8FF);
        for (int band = 0; band < 4; band++) {
            int x = -((scrollX >> (3 - band)) + tick * mode) & 127;
            for (int cloud = x - 128; cloud < 176; cloud += 128) {
                g.fillRect(cloud, 20 + band * 48, 48 + band * 8, 6);
            }
        }
    }
}
