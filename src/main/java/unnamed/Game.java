package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The canvas and its loop: each tick takes the keys, updates the current scene, carries out a
 * scene request the update made, and draws.
 */
public final class Game extends GameScreen {
    public static Game controller;
    // [0] the language of Scene.softKeyTexts
    public static int[] language = new int[1];
    // a scene request from Dispatcher.post, carried out right after the update that set it
    public static Object nextAction;
    public static String leftLabel;
    public static String rightLabel;
    // keys pressed since the last tick, and the snapshot poll gives for this tick
    private static int latched;
    private static int pressed;

    private Scene scene;
    private int mode;

    public Game() {
        controller = this;
        frameTime = 50;
    }

    public void attach(Scene s) {
        this.scene = s;
    }

    public Scene current() {
        return this.scene;
    }

    public void clear() {
        this.flush();
        leftLabel = null;
        rightLabel = null;
    }

    /** Drops the key presses latched so far. */
    public void flush() {
        latched = 0;
        pressed = 0;
        keyState = 0;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public static void setAction(int softKey, Object label) {
        if (softKey == 0x100) {
            leftLabel = (String) label;
        } else if (softKey == 0x200) {
            rightLabel = (String) label;
        }
    }

    /** The keys pressed since the last tick, in GameScreen.keyToMask's bits. */
    public static int poll() {
        return pressed;
    }

    public void keyPressed(int key) {
        synchronized (Game.class) {
            int before = keyState;
            super.keyPressed(key);
            latched |= keyState & ~before;
        }
    }

    public void render(Graphics g) {
        if (this.scene != null) {
            this.scene.render(g);
        }
    }

    /** One tick: keys, update, then the scene switch the update asked for. */
    public void tick() {
        synchronized (Game.class) {
            pressed = latched;
            latched = 0;
        }
        if (this.scene != null) {
            this.scene.update();
        }
        Object request = nextAction;
        if (request != null) {
            nextAction = null;
            this.start(request);
        }
    }

    /** Carries out a scene request from Dispatcher.post: 4 starts a stage, 0x20 the ending. */
    public void start(Object request) {
        Object[] r = (Object[]) request;
        int id = ((Integer) r[0]).intValue();
        if (this.scene instanceof Renderer) {
            ((Renderer) this.scene).end();
        }
        if (id == 4) {
            new Renderer(((Integer) r[1]).intValue());
        } else if (id == 0x20) {
            new StoryScene(0x20);
        }
    }

    public void run() {
        while (this.thread == Thread.currentThread()) {
            lastTime = System.currentTimeMillis();
            this.tick();
            if (!hidden) {
                this.renderFrame();
            }
            long wait = frameTime - (System.currentTimeMillis() - lastTime);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public void onStart() {
        if (this.thread == null || !this.thread.isAlive()) {
            this.startThread();
        }
    }

    /** Hiding pauses the scene and stops the loop; showing starts it again. */
    public void onPause() {
        SoundPlayer.stop();
        MusicPlayer.stop();
        if (this.scene != null && this.scene.state != 1 && this.scene.state != 6) {
            this.scene.handlePause();
        }
        this.thread = null;
    }

    /** Stops the loop for good, waiting up to a second for its last tick, then ends the stage. */
    public void stop() {
        Thread loop = this.thread;
        this.thread = null;
        for (int i = 0; i < 50 && loop != null && loop != Thread.currentThread() && loop.isAlive(); i++) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        if (this.scene instanceof Renderer) {
            ((Renderer) this.scene).end();
        }
        this.scene = null;
    }
}
