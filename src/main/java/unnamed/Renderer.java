package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The stage of number stageId. Its layout is the resource /stage<N>.bin, big-endian ints: [0]
 * the ground's y, then one entry {x, y, attr, type, param} per object. Attr bits 0-1 flip the
 * object; bit 7 is set while the entry's actor lives. Entries come to life as the camera nears
 * them. The player starts 160 px left of the first entry.
 */
public final class Renderer extends ActorPool {
    public static int stageId;
    public static int stage;
    public static int[] layout;
    // the key word KeyInput gives instead of the keys while it is not 0
    public static int forcedKeys;
    public static int forcedState;
    // a timed white flash: effectTime runs down by effectRate a tick while effectProgress runs up
    public static int effectTime;
    public static int effectRate;
    public static int effectLevel;
    public static int effectProgress;
    public static int scrollMin;
    public static int scrollMax = 16384;
    public static int scrollDx;
    public static int scrollDy;
    public static int playerType;
    public static int playerLocked;
    public static int pauseTimer;
    public static int sceneStep;
    public static int eventTimer;
    public static int eventFlag;
    public static int[] phaseTable = new int[8];
    public static int[] switches = new int[256];
    public static int frameCount;
    public static int bottomLimit;
    // bits 16 and 17: the first and second player touch the side of the latest checkTouch box
    public static int contactBits;
    private static int effectTotal;
    // by stage: the Actor.dispatchEffect id that releases what dispatchCommand(stage) loaded
    private static final int[] EFFECTS = {13, 0, 0, 0, 16, 16, 14, 11, 0, 0, 0, 4, 7, 15, 0, 12, 6};

    public Renderer(int stageId) {
        Renderer.stageId = stageId;
        stage = stageId;
        layout = ArrayReader.readInts("/stage" + stageId + ".bin");
        if (layout == null) {
            layout = new int[] {200};
        }
        forcedKeys = forcedState = playerLocked = pauseTimer = frameCount = 0;
        effectTime = effectProgress = effectTotal = eventTimer = eventFlag = 0;
        ArrayReader.clear(switches, 0, switches.length);
        Animations.load(0);
        Actor.dispatchCommand(stageId);
        player = new Player(layout.length > 5 ? Math.max(layout[1] - 160, 16) : 16, layout[0]);
        this.follow();
        Game.controller.attach(this);
        Game.controller.clear();
        Dispatcher.post(0x200, softKeyTexts[Game.language[0]][0]);
        this.enterScene();
    }

    /** Ends the stage; the game goes on to the ending. */
    public void flush() {
        this.leave(Dispatcher.post(0x20, null));
    }

    /** Releases what the stage holds. */
    public void end() {
        Actor.dispatchEffect(stageId < EFFECTS.length ? EFFECTS[stageId] : 0);
        ActorPool.releaseAll();
        Animations.release(0);
        Actor.releaseResources();
        forcedKeys = 0;
        playerLocked = 0;
    }

    public void update() {
        if (this.state == 1) {
            this.updateTransitionIn();
            return;
        }
        if (this.state == 6) {
            this.updateTransitionOut();
            return;
        }
        if ((Game.poll() & 0x200) != 0) {
            this.handlePause();
            return;
        }
        KeyInput.update();
        player.update(this);
        player.updateVisibility();
        this.spawnEntries();
        Actor[] live = new Actor[actors.size()];
        actors.copyInto(live);
        for (int i = 0; i < live.length; i++) {
            if (live[i].kind != 0) {
                // touch type 199: the player's box meets the actor's
                live[i].signal = live[i].touchType == 199 && Math.abs(live[i].posX - player.posX) < live[i].halfWidth + player.halfWidth
                        && Math.abs(live[i].posY - player.posY) < live[i].halfHeight + player.feetOffset ? 1 : 0;
                live[i].update(this);
                live[i].updateVisibility();
            }
        }
        this.follow();
        frameCount++;
        if (effectTime > 0) {
            if (effectTotal == 0) {
                effectTotal = effectTime;
                effectProgress = 0;
            }
            effectProgress += effectRate;
            effectTime -= effectRate;
            if (effectTime <= 0) {
                effectTime = effectTotal = 0;
            }
        }
    }

    // Brings to life the entries whose x is in the window Actor.checkOffscreen keeps.
    private void spawnEntries() {
        int camTile = cameraX & 65408;
        for (int i = 1; i + 5 <= layout.length; i += 5) {
            int tile = layout[i] & 65408;
            if ((layout[i + 2] & 128) != 0 || tile < camTile - 256 || tile >= camTile + 256 + 384) {
                continue;
            }
            Actor actor = spawn(layout[i + 3]);
            if (actor == null) {
                continue;
            }
            layout[i + 2] |= 128;
            actor.layoutIndex = i;
            actor.posX = layout[i];
            actor.posY = layout[i + 1];
            actor.status = layout[i + 2] & 3;
            actor.collisionFlags |= layout[i + 2] & 3;
            actor.param = layout[i + 4];
        }
    }

    // The camera follows the player within the scroll limits.
    private void follow() {
        int x = Math.min(player.posX - 88, scrollMax);
        cameraX = Math.max(x, Math.max(scrollMin, 0));
        cameraY = Math.max(player.posY - 150, 0);
    }

    public void render(Graphics g) {
        if (this.state == 1) {
            drawTransitionIn(g);
            return;
        }
        if (this.state == 6) {
            drawTransitionOut(g);
            return;
        }
        graphics = g;
        g.setClip(0, 0, 176, 220);
        g.setColor(0x5080E0);
        g.fillRect(0, 0, 176, 220);
        g.setColor(0x408020);
        g.fillRect(0, layout[0] - cameraY, 176, 220);
        for (int priority = 0; priority < 8; priority++) {
            for (int i = 0; i < actors.size(); i++) {
                Actor actor = (Actor) actors.elementAt(i);
                if ((actor.priority & 7) == priority) {
                    actor.drawSprite(this);
                }
            }
        }
        player.drawSprite(this);
        if (effectTotal > 0) {
            int argb = (effectLevel * effectTime / effectTotal) << 24 | 0xFFFFFF;
            GameScreen.directGraphics.fillTriangle(0, 0, 176, 0, 0, 220, argb);
            GameScreen.directGraphics.fillTriangle(176, 0, 176, 220, 0, 220, argb);
        }
        drawOverlay(g);
    }

    /** A solid box the players stand on; touching its side sets contactBits and status 0x20. */
    public void checkTouch(int x, int y, int halfW, int above, int below, int band, Actor self) {
        contactBits = 0;
        this.touch(x, y, halfW, above, below, band, self, true);
    }

    /** A platform the players stand on. */
    public void checkSolid(int x, int y, int halfW, int above, int below, int band, Actor self) {
        this.touch(x, y, halfW, above, below, band, self, false);
    }

    // The player stands on the box's top (y - above) when it comes down on it within band, and
    // moves with the box by its move since x. self's status bit 8 marks the player on it.
    private void touch(int x, int y, int halfW, int above, int below, int band, Actor self, boolean side) {
        Actor p = player;
        boolean was = (self.status & 8) != 0;
        self.status &= ~0x28;
        int dx = p.posX - x;
        int top = y - above;
        int feet = p.posY + p.feetOffset;
        boolean over = dx > -halfW && dx < halfW;
        if (over && p.velY >= 0 && p.rideState != 1 && feet >= top - (was ? band : 0)
                && feet <= top + band + (p.velY >> 8)) {
            this.stand(p, top, self, 8);
            if (was) {
                p.posX += self.posX - x;
            }
            return;
        }
        if (was) {
            p.status &= ~8;
        }
        if (side && over && feet > top && p.posY - p.feetOffset < y + below) {
            self.status |= 0x20;
            contactBits |= 1 << 16;
        }
    }

    private void stand(Actor p, int top, Actor self, int bit) {
        p.posY = top - p.feetOffset;
        p.velY = 0;
        p.status = (p.status | 8) & ~2;
        self.status |= bit;
    }

    /**
     * The player p lands on a row of segments: from x - offset, width wide, with its top half
     * above y. self's status gets bit when p stands on it.
     */
    public void resolveContact(int x, int y, int offset, int width, int half, int bit, Actor self, Actor p) {
        int k = p.posX - x + offset;
        int feet = p.posY + p.feetOffset;
        if (k >= 0 && k < width && p.velY >= 0 && feet >= y - half && feet <= y + (p.velY >> 8)) {
            this.stand(p, y - half, self, bit);
        }
    }

    /** Pushes the player out of the side of platform. */
    public void carry(Actor p, Actor platform) {
        int edge = platform.halfWidth + 11;
        p.posX = p.posX < platform.posX ? platform.posX - edge : platform.posX + edge;
    }

    /** The height of actor above the ground. */
    public int probeGround(Actor actor) {
        return Math.max(layout[0] - actor.posY, 0);
    }
}
