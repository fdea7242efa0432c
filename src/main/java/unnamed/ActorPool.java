package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The stage's actors. Instances are pooled: release returns an actor to its family's free list
 * and zeroes its kind, and a factory reuses a free one (resetState, then init) before it
 * constructs a new one. Each live actor holds one spawnData row, marked in spawnActive.
 */
public abstract class ActorPool extends Scene {
    public static final int ROWS = 64;
    public static int[][] spawnData = new int[ROWS][16];
    public static boolean[] spawnActive = new boolean[ROWS];
    public static int cameraX;
    public static int cameraY;
    protected static Actor player;
    // the live actors in spawn order
    protected static final Vector actors = new Vector();
    // free actors of each family, by category
    private static final Vector[] free = new Vector[16];
    // where drawFrame draws during render
    protected static Graphics graphics;

    public static Actor getPlayer() {
        return player;
    }

    /** There is one player in this program. */
    public static Actor getSecondPlayer() {
        return null;
    }

    /** A new actor of type with its own spawnData row, or null when none is free. */
    public static Actor spawn(int type) {
        int row = 0;
        while (row < ROWS && spawnActive[row]) {
            row++;
        }
        if (row == ROWS) {
            return null;
        }
        Actor actor = Actor.create(type, row);
        if (actor != null) {
            spawnActive[row] = true;
            actor.spawnRow = row;
            actors.addElement(actor);
        }
        return actor;
    }

    /** A new actor of type for parent: it gets a row of its own, so parent's row stays. */
    public static Actor spawnChild(Actor parent, int type) {
        return spawn(type);
    }

    /** Returns actor to its family's free list. */
    public static void release(Actor actor) {
        if (actors.removeElement(actor)) {
            actor.kind = 0;
            if (free[actor.category] == null) {
                free[actor.category] = new Vector();
            }
            free[actor.category].addElement(actor);
        }
    }

    /** Releases every actor and frees every row. */
    public static void releaseAll() {
        while (!actors.isEmpty()) {
            release((Actor) actors.lastElement());
        }
        for (int row = 0; row < ROWS; row++) {
            spawnActive[row] = false;
        }
    }

    // A free actor of the family, set up for type and row, or null.
    private static Actor reuse(int category, int type, int row) {
        Vector list = free[category];
        if (list == null || list.isEmpty()) {
            return null;
        }
        Actor actor = (Actor) list.lastElement();
        list.removeElementAt(list.size() - 1);
        actor.resetState();
        actor.init(type, row);
        return actor;
    }

    public static Actor createType17(int type, int row) {
        Actor actor = reuse(4, type, row);
        return actor != null ? actor : new Animation(type, row);
    }

    public static Actor createType42(int type, int row) {
        Actor actor = reuse(10, type, row);
        return actor != null ? actor : new Sprite(type, row);
    }

    public static Actor createType153(int type, int row) {
        Actor actor = reuse(13, type, row);
        return actor != null ? actor : new FrameSprite(type, row);
    }

    public static Actor createType139(int type, int row) {
        Actor actor = reuse(14, type, row);
        return actor != null ? actor : new GameObject(type, row);
    }

    // The other families have no class in this program, so their factories build nothing.

    public static Actor createType1(int type, int row) {
        return null;
    }

    public static Actor createType3(int type, int row) {
        return null;
    }

    public static Actor createType7(int type, int row) {
        return null;
    }

    public static Actor createType8(int type, int row) {
        return null;
    }

    public static Actor createType11(int type, int row) {
        return null;
    }

    public static Actor createType20(int type, int row) {
        return null;
    }

    public static Actor createType32(int type, int row) {
        return null;
    }

    public static Actor createType34(int type, int row) {
        return null;
    }

    public static Actor createType66(int type, int row) {
        return null;
    }

    public static Actor createType68(int type, int row) {
        return null;
    }

    public static Actor createType198(int type, int row) {
        return null;
    }

    /**
     * Draws frame row {image, sx, sy, w, h, ox, oy} of frameTable at (x + ox, y + oy) in the
     * world, mirrored when bit 0 of flags is set. A frame outside the table draws nothing.
     */
    public void drawFrame(Image[] images, int[][] frameTable, int frame, int flags, int x, int y,
            int priority, int palette, int layer) {
        if (frame < 0 || frame >= frameTable.length || frameTable[frame][0] >= images.length) {
            return;
        }
        int[] r = frameTable[frame];
        int left = (flags & 1) != 0 ? x - r[5] - r[3] : x + r[5];
        ArrayReader.drawFrame(graphics, images[r[0]], left - cameraX, y + r[6] - cameraY, r[1], r[2], r[3], r[4], flags & 1, 0);
    }
}
