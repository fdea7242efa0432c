package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player: runs left and right, jumps from the jump keys, falls through advanceAnimation and
 * stands on the ground or on what the collision code gives it (lastState bit 8). lastState bit 0
 * is its facing, bit 1 set while it is airborne. While an object holds it (rideState 1) the
 * object moves it.
 */
public final class Player extends Actor {
    private static final int TOP_SPEED = 1536;
    private static final int ACCEL = 48;
    private static final int JUMP = -1728;
    private static final int[][] FRAMES = {{0, 0, 0, 24, 32, -12, -16}, {0, 0, 0, 24, 32, -12, -16}};
    // one row for every sequence the actors set: 0 stand, 1 run, 2 jump, 5, 15, 17, 20 ...
    private static final int[][] SEQUENCES = new int[21][];

    static {
        for (int i = 0; i < SEQUENCES.length; i++) {
            SEQUENCES[i] = new int[] {8, 0, 1};
        }
    }

    private final int groundY;

    public Player(int x, int groundY) {
        this.groundY = groundY;
        this.init(0, 0);
        this.worldX = x;
        this.pixelX = groundY - this.boundWidth;
    }

    public void init(int type, int index) {
        this.images = Animations.get(0);
        this.frameTable = FRAMES;
        this.boundWidth = 16;
        this.boundTop = 12;
    }

    public void update(ActorPool pool) {
        boolean held = this.rideState == 1;
        // While a scene drives the player (playerLocked, or active set by the final act), the
        // keys do nothing but what forcedKeys presses.
        boolean driven = Renderer.playerLocked != 0 || this.active != 0;
        if (!held) {
            this.run(driven && Renderer.forcedKeys == 0 ? 0 : KeyInput.heldKeys());
        }
        if (!held && Renderer.playerLocked == 0) {
            this.currentSeq = (this.lastState & 2) != 0 ? 2 : this.speedX != 0 ? 1 : 0;
        }
        this.stepFrames(SEQUENCES);
    }

    private void run(int keys) {
        // On the ground speedX is the x speed; in the air the keys steer the x speed the player
        // has, which objects may have set.
        if ((this.lastState & 2) != 0) {
            this.speedX = this.jumpHeight;
        }
        if ((keys & 4) != 0) {
            this.speedX = Math.max(this.speedX - ACCEL, Math.min(this.speedX, -TOP_SPEED));
            this.lastState |= 1;
        } else if ((keys & 8) != 0) {
            this.speedX = Math.min(this.speedX + ACCEL, Math.max(this.speedX, TOP_SPEED));
            this.lastState &= ~1;
        } else if ((this.lastState & 2) == 0) {
            this.speedX = this.speedX > 0 ? Math.max(this.speedX - ACCEL, 0) : Math.min(this.speedX + ACCEL, 0);
        }
        this.jumpHeight = this.speedX;
        if ((this.lastState & 2) == 0 && (keys & 0x7000) != 0) {
            this.yOffset = JUMP;
            this.lastState = (this.lastState | 2) & ~8;
        }
        if ((this.lastState & 8) != 0) {
            this.yOffset = 0;
            this.updatePosition();
        } else {
            this.advanceAnimation();
            this.lastState |= 2;
            if (this.pixelX + this.boundWidth >= this.groundY && this.yOffset >= 0) {
                this.pixelX = this.groundY - this.boundWidth;
                this.yOffset = 0;
                this.lastState &= ~2;
            }
        }
        if (this.worldX < 8 || this.worldX > 0xF000) {
            this.worldX = 8;
            this.speedX = 0;
        }
    }

    public void paint(Graphics g) {
    }
}
