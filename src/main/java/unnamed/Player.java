package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The player: runs left and right, jumps from the jump keys, falls through fall and
 * stands on the ground or on what the collision code gives it (status bit 8). status bit 0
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
        this.posX = x;
        this.posY = groundY - this.feetOffset;
    }

    public void init(int type, int index) {
        this.images = Animations.get(0);
        this.frameTable = FRAMES;
        this.feetOffset = 16;
        this.halfWidth = 12;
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
            this.currentSeq = (this.status & 2) != 0 ? 2 : this.speedX != 0 ? 1 : 0;
        }
        this.stepFrames(SEQUENCES);
    }

    private void run(int keys) {
        // On the ground speedX is the x speed; in the air the keys steer the x speed the player
        // has, which objects may have set.
        if ((this.status & 2) != 0) {
            this.speedX = this.velX;
        }
        if ((keys & 4) != 0) {
            this.speedX = Math.max(this.speedX - ACCEL, Math.min(this.speedX, -TOP_SPEED));
            this.status |= 1;
        } else if ((keys & 8) != 0) {
            this.speedX = Math.min(this.speedX + ACCEL, Math.max(this.speedX, TOP_SPEED));
            this.status &= ~1;
        } else if ((this.status & 2) == 0) {
            this.speedX = this.speedX > 0 ? Math.max(this.speedX - ACCEL, 0) : Math.min(this.speedX + ACCEL, 0);
        }
        this.velX = this.speedX;
        if ((this.status & 2) == 0 && (keys & 0x7000) != 0) {
            this.velY = JUMP;
            this.status = (this.status | 2) & ~8;
        }
        if ((this.status & 8) != 0) {
            this.velY = 0;
            this.updatePosition();
        } else {
            this.fall();
            this.status |= 2;
            if (this.posY + this.feetOffset >= this.groundY && this.velY >= 0) {
                this.posY = this.groundY - this.feetOffset;
                this.velY = 0;
                this.status &= ~2;
            }
        }
        if (this.posX < 8 || this.posX > 0xF000) {
            this.posX = 8;
            this.speedX = 0;
        }
    }

    public void paint(Graphics g) {
    }
}
