/*
 * Runs the per-frame behaviour of many kinds of stage object on one actor class. The constructor
 * and init store the kind and bind images, a frame table and a reused ActorPool.spawnData row as
 * params. update then dispatches to a state machine for that kind, driven by routine and often
 * subRoutine, which step in twos from 0. The static tables supply frame rectangles, four-int
 * blocks for applyParams and scripts for stepFrames. Several kinds grab, carry or launch the
 * player actors from ActorPool and keep a flag and a cooldown per player in params. Children made
 * by ActorPool.spawnChild reuse this class and kind but start at a later routine.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameObject extends Actor {
   
    /**
     * Frame rows of seven ints each. In many rows across this class the last two values are minus
     * half of the fourth and fifth, as with 48, 8 and -24, -4.
     */
    static private final int[][] GUARD_FRAMES = {{0, 0, 0, 24, 32, -12, 96}, {0, 24, 0, 8, 32, -4, 0},
            {0, 24, 0, 8, 24, -4, 0}, {0, 24, 0, 8, 16, -4, 0}, {0, 24, 0, 8, 8, -4, 0}, {0, 0, 0, 4, 4, 0, 0}};
    static private final int[][] WATCH_FRAMES = {{0, 0, 0, 144, 16, -72, -8}, {0, 0, 16, 144, 16, -72, -8},
            {0, 0, 32, 144, 16, -72, -8}};
    /**
     * Four-int block that updateWatch hands to applyParams on its first frame. The other *_PARAMS
     * arrays do the same for their kinds, while SHOT_PARAMS and WALKER_PARAMS go to spawned shots
     * and walkers.
     */
    static private final int[] WATCH_PARAMS = {4, 1, 96, 0};
    static private final int[][] WATCH_ANIM = {{4, 0, 1, 2, -1}};
    static private final int[][] SWING_FRAMES = {{0, 0, 0, 32, 16, -16, -32}, {0, 0, 0, 32, 16, -16, -32}};
    static private final int[] SWING_PARAMS = {4, 4, 16, 0};
    static private final int[][] SPAWN_FRAMES = {{0, 0, 0, 48, 8, -24, -4}, {0, 48, 0, 48, 8, -24, -4},
            {0, 96, 0, 48, 8, -24, -4}};
    static private final int[] SPAWN_PARAMS = {4, 4, 24, 0};
    static private final int[][] SPAWN_ANIM = {{4, 2, 1, 0, -6}, {4, 0, 1, 2, -6}};
    static private final int[][] SHOOT_FRAMES = {{0, 0, 0, 32, 40, -16, -20}, {0, 32, 0, 32, 40, -16, -20},
            {0, 64, 0, 32, 40, -16, -20}, {0, 96, 0, 8, 8, -4, -4}, {0, 96, 8, 8, 8, -4, -4}};
    /**
     * One row of four per variant: x offset, y offset, velX and velY. fireShot shifts the velocities
     * left by 8, so row 1 gives x - 17, y + 16, velX -256, velY 256.
     */
    static private final int[] SHOT_OFFSETS = {0, 24, 0, 1, -17, 16, -1, 1, 17, 16, 1, 1};
    static private final int[] SHOOT_PARAMS = {4, 4, 16, 0};
    /**
     * Applied instead of SHOOT_PARAMS when updateShoot sees param 142, which is the value fireShot
     * gives each shot.
     */
    static private int[] SHOT_PARAMS = {4, 5, 12, 137};
    static private final int[][] SHOT_ANIM = {{4, 3, 4, -1}};
    static private final int[][] TURRET_FRAMES = {{0, 8, 0, 48, 8, -24, -4}, {0, 8, 8, 32, 32, -16, -16},
            {0, 0, 0, 8, 48, -4, -24}};
    static private final int[] TURRET_PARAMS = {4, 4, 16, 0};
    static private final int[][] TURRET_ANIM = {{4, 1, 2, -3, 1}, {40, 2, -3, 2}, {4, 2, 1, 0, -6},
            {4, 0, 1, 2, 3, -1}, {4, 1, 0, -3, 5}, {40, 0, -3, 6}, {4, 0, 1, 2, -6}};
    static private final int[][] DROP_FRAMES = {{0, 0, 0, 32, 16, -16, -24}, {0, 48, 0, 48, 16, -24, -24},
            {0, 96, 0, 48, 16, -24, -24}, {0, 144, 0, 56, 24, -28, -24}};
    static private final int[] DROP_PARAMS = {4, 4, 24, 0};
    static private final int[][] DROP_ANIM = {{6, 0, 0, 0, 0, 0, 0, 0, 1, 2, 3, -4}, {6, 3, 2, 1, 0, -4}};
    static private final int[][] SEEK_FRAMES = {{0, 0, 0, 64, 64, -64, -32}, {0, 0, 0, 32, 32, -48, -16},
            {1, 0, 0, 16, 32, -40, -16}, {1, 16, 0, 8, 32, -36, -16}, {1, 24, 0, 8, 32, -36, -16},
            {1, 32, 0, 16, 32, -40, -16}};
    static private final int[][] SEEK_ANIM = {{6, 1, 2, 3, 4, 5, -1}};
    /**
     * Start delays for the four ships of layoutGroup, stored in each ship's params[2].
     * GROUP_OFFSETS holds their x, y offsets from this object in pairs, so ship 2 starts at x -
     * 48, y - 16 and waits 24 frames.
     */
    static private final int[] GROUP_DELAYS = {0, 4, 24, 32};
    static private final int[] GROUP_OFFSETS = {-16, -16, -16, 16, -48, -16, -48, 16};
    static private final int[] SEEK_PARAMS = {4, 5, 72, 225};
    static private final int[][] LIFT_FRAMES = {{1, 0, 0, 32, 40, -16, -20}, {1, 32, 0, 32, 40, -16, -20},
            {1, 64, 0, 32, 40, -16, -20}, {1, 96, 0, 32, 40, -16, -20}, {1, 0, 40, 32, 40, -16, -20},
            {1, 32, 40, 32, 40, -16, -20}, {1, 64, 40, 32, 40, -16, -20}, {1, 96, 40, 32, 40, -16, -20},
            {0, 0, 0, 32, 32, -16, -16}, {0, 32, 0, 32, 32, -16, -16}, {0, 64, 0, 32, 32, -16, -16}};
    static private final int[][] LIFT_ANIM = {{6, 0, 1, 2, 3, -1}, {6, 4, 5, 6, 7, -1}, {6, 8, 9, 10, -1}};
    static private final int[] LIFT_PARAMS = {4, 4, 16, 0};
    static private final int[][] BOMB_FRAMES;
    static private final int[] BOMB_PARAMS;
    static private final int[][] SWAP_FRAMES;
    static private final int[] SWAP_PARAMS;
    static private final int[][] SWAP_ANIM;
    /**
     * Not speeds here: updateCatch reads one entry, chosen by param & 3, as the half-height of its
     * vertical window.
     */
    static private final int[] SPEEDS;
    static private final int[][] SLIDE_FRAMES;
    static private final int[][] WALK_FRAMES;
    /**
     * Given to each walker child by spawnWalker through applyParams.
     */
    static private int[] WALKER_PARAMS;
    static private final int[] SLIDE_PARAMS;
    static private final int[] WALK_PARAMS;
    static private final int[][] WALK_OPEN_ANIM;
    static private final int[][] WALK_IDLE_ANIM;
    static private final int[][] WALK_FIRE_ANIM;
    static private final int[][] WALKER_ANIM;
    static private final int[][] FALL_FRAMES;
    static private final int[] FALL_PARAMS;

    /**
     * Every kind gets category 14, and init then binds the kind-specific data.
     */
    public GameObject(int id, int par) {
        super.category = 14;
        init(id, par);
    }

    public static void preloadAll() {
        // Loads the same nineteen ids that releaseAll releases, so keep the two lists in
        // step. Every id passed to Animations.get in this class is among them.
        Animations.load(178);
        Animations.load(225);
        Animations.load(185);
        Animations.load(192);
        Animations.load(189);
        Animations.load(184);
        Animations.load(182);
        Animations.load(190);
        Animations.load(193);
        Animations.load(186);
        Animations.load(217);
        Animations.load(194);
        Animations.load(188);
        Animations.load(139);
        Animations.load(173);
        Animations.load(174);
        Animations.load(196);
        Animations.load(181);
        Animations.load(180);
    }

    public static void releaseAll() {
        Animations.release(178);
        Animations.release(225);
        Animations.release(185);
        Animations.release(192);
        Animations.release(189);
        Animations.release(184);
        Animations.release(182);
        Animations.release(190);
        Animations.release(193);
        Animations.release(186);
        Animations.release(217);
        Animations.release(194);
        Animations.release(188);
        Animations.release(139);
        Animations.release(173);
        Animations.release(174);
        Animations.release(196);
        Animations.release(181);
        Animations.release(180);
    }

    // dispatches to the behaviour of this object's kind
public final void update(ActorPool pool) {
        // Kinds with no case do nothing in this method, including 183 from spawnBullet and 39 from
        // updateBomb. Each handler reads and advances routine itself.
        switch (super.kind) {
            case 128: updateGuard(pool); break;
            case 139: updateCatch(pool); break;
            case 173: updateSlide(pool); break;
            case 174: updateWalk(pool); break;
            case 196: updateFall(pool); break;
            case 217: updateFly(pool); break;
            case 194: updateBomb(pool); break;
            case 193: updateSeek(pool); break;
            case 192: updateSwing(pool); break;
            case 190: updateDrop(pool); break;
            case 182: updateTurret(pool); break;
            case 184: updateShoot(pool); break;
            case 189: updateSpawn(pool); break;
            case 188: updateSwap(pool); break;
            case 186: updateLift(pool); break;
            case 185: updateWatch(pool); break;
        }
    }

    /**
     * Empty, so this class draws nothing itself.
     */
    public final void paint(Graphics g) {
    }

    public final void init(int type, int index) {
        // kind is stored first because update switches on it every frame.
        super.kind = type;
        // Kinds 173, 185 and 186 set no data array, and 139 and 217 set params but no images or
        // frameTable. For kinds that set params, index is the row of ActorPool.spawnData.
        switch (super.kind) {
            case 128: loadGuard(index); break;
            case 139: loadCatch(index); break;
            case 173: initSlide(); break;
            case 174: loadWalk(index); break;
            case 196: loadFall(index); break;
            case 217: loadFly(index); break;
            case 194: loadBomb(index); break;
            case 193: loadSeek(index); break;
            case 192: loadSwing(index); break;
            case 190: loadDrop(index); break;
            case 189: loadSpawn(index); break;
            case 184: loadShoot(index); break;
            case 182: loadTurret(index); break;
            case 188: loadSwap(index); break;
            case 186: initLift(); break;
            case 185: initWatch(); break;
        }
    }


    static {
        String[] ts = new String[1];
        ts[0] = "sonic2_w12.gif";
        BOMB_FRAMES = (new int[][] {
            new int[] {0, 0, 0, 32, 16, -16, -8},
            new int[] {0, 0, 0, 4, 4, -2, -2}
        });
        BOMB_PARAMS = (new int[] {
            4, 4, 16, 0
        });
        SWAP_FRAMES = (new int[][] {
            new int[] {0, 0, 0, 32, 32, -16, -8},
            new int[] {0, 32, 0, 32, 32, -16, -8},
            new int[] {0, 64, 0, 32, 32, -16, -8},
            new int[] {0, 0, 0, 4, 4, -2, -2}
        });
        SWAP_PARAMS = (new int[] {
            4, 4, 16, 0
        });
        SWAP_ANIM = (new int[][] {
            new int[] {4, 0, 1, 2, 3, -1}
        });
        SPEEDS = (new int[] {
            32, 64, 128, 256
        });
        SLIDE_FRAMES = (new int[][] {
            new int[] {0, 0, 0, 48, 16, -24, -8}
        });
        WALK_FRAMES = (new int[][] {
            new int[] {0, 0, 0, 32, 32, -16, 12},
            new int[] {0, 0, 0, 32, 32, -16, 8},
            new int[] {0, 0, 0, 32, 32, -16, 4},
            new int[] {0, 0, 0, 32, 32, -16, 0},
            new int[] {0, 0, 0, 32, 32, -16, -4},
            new int[] {0, 0, 0, 32, 32, -16, -8},
            new int[] {0, 0, 0, 32, 32, -16, -12},
            new int[] {0, 8, 0, 32, 32, -16, -16},
            new int[] {0, 0, 0, 40, 32, -24, -16},
            new int[] {0, 0, 32, 40, 32, -24, -16},
            new int[] {0, 0, 64, 40, 32, -24, -16},
            new int[] {0, 0, 96, 40, 32, -24, -16},
            new int[] {0, 0, 128, 8, 8, -16, -8},
            new int[] {0, 0, 128, 8, 8, -4, -4},
            new int[] {0, 8, 128, 8, 8, -4, -4},
            new int[] {0, 16, 128, 8, 8, -4, -4},
            new int[] {0, 24, 128, 8, 8, -4, -4},
            new int[] {0, 0, 128, 8, 8, -4, -4},
            new int[] {0, 8, 128, 8, 8, -4, -4},
            new int[] {0, 16, 128, 8, 8, -4, -4},
            new int[] {0, 24, 128, 8, 8, -4, -4},
            new int[] {0, 0, 0, 1, 1, 0, 0}
        });
        WALKER_PARAMS = (new int[] {
            132, 5, 12, 139
        });
        SLIDE_PARAMS = (new int[] {
            4, 4, 24, 0
        });
        WALK_PARAMS = (new int[] {
            4, 5, 16, 0
        });
        WALK_OPEN_ANIM = (new int[][] {
            new int[] {3, 0, 1, 2, 3, 4, 5, 6, 7, -4}
        });
        WALK_IDLE_ANIM = (new int[][] {
            new int[] {2, 8, 9, 10, 11, 11, 11, 11, -4}
        });
        WALK_FIRE_ANIM = (new int[][] {
            new int[] {6, 10, 11, -4}
        });
        WALKER_ANIM = (new int[][] {
            new int[] {6, 13, 14, 15, 16, 17, 18, 19, 20, -1}
        });
        FALL_FRAMES = (new int[][] {
            new int[] {0, 0, 0, 16, 16, -8, -8},
            new int[] {0, 16, 0, 32, 32, -16, -16},
            new int[] {0, 48, 0, 32, 32, -16, -16},
            new int[] {0, 80, 0, 32, 32, -16, -16},
            new int[] {0, 112, 0, 32, 32, -16, -16}
        });
        FALL_PARAMS = (new int[] {
            4, 5, 12, 0
        });
    }

    private void loadGuard(int index) {
        super.images = Animations.get(225);
        super.frameTable = GUARD_FRAMES;
        // params layout used below: [0] travel limit, [1] and [2] grab flags for player one and two,
        // [3] and [4] their re-grab cooldowns, [5] nonzero to mirror a grab into switches, [6]
        // reversed direction, [7] current offset, [8] step per frame, [9] base y.
        super.params = ActorPool.spawnData[index];
        // Clears the ten slots of the spawnData row it now holds, so a reused row carries no grab
        // flags, cooldowns or offset into this object.
        ArrayReader.clear(super.params, 0, 10);
        super.childFrames = new int[8][4];
    }

    private void updateGuard( ActorPool pool) {
        switch (this.routine) {
            case 0: {
                int mask;
                // Phases 2 and 4 run identical code. Stage 6 goes to phase 4 with layer 0, and its
                // limit drops to 96 when any of the low four param bits is set.
                this.routine = this.routine + 2;
                // These collision and size fields are set once here. probe does its own position
                // test on the players rather than reading them.
                super.collisionFlags = 20;
                super.halfWidth = 16;
                super.priority = 4;
                super.halfHeight = 128;
                // params[9] is the y from before any shift below. posY = params[9] + params[7]
                // therefore holds from the first frame, even when params[7] starts at the limit.
                super.params[9] = super.posY;
                if (Renderer.stageId == 6) {
                    this.routine = this.routine + 2;
                    super.layer = 0;
                    super.params[0] = 160;
                    // Only the low param byte is used. Bits 0 to 3 shorten the limit here, and
                    // elsewhere they pick the switches entry.
                    mask = super.param & 0xff;
                    if ((mask & 0xf) != 0) {
                        super.params[0] = 96;
                    }
                    super.params[8] = 2;
                    // With any of bits 0x70, the object starts at full offset with y already
                    // shifted by it. params[6] then makes it stay there only while player one is not
                    // held.
                    if ((mask & 0x70) != 0) {
                        super.params[7] = super.params[0];
                        super.params[6] = 1;
                        super.posY += super.params[0];
                    }
                } else {
                    super.layer = 25630;
                    super.params[0] = 176;
                    mask = super.param & 0xff;
                    // Only outside stage 6 can param bit 0x80 enable the switches link in
                    // params[5].
                    if ((mask & 0x80) != 0) {
                        super.params[5] = 1;
                    }
                    super.params[8] = 2;
                    if ((mask & 0x70) != 0) {
                        super.params[7] = super.params[0];
                        super.params[6] = 1;
                        super.posY += super.params[0];
                    }
                }
                break;
            }
            case 2: {
                boolean dir;
                if (super.params[6] != 0) {
                    // params[1] is both player one's grab flag from probe and the travel direction.
                    // The offset grows while player one is held and shrinks while not, and a
                    // nonzero params[6] swaps the two. Player two's flag in params[2] never moves it.
                    dir = (super.params[1] == 0);
                } else {
                    dir = (super.params[1] != 0);
                }
                boolean allow;
                int speed;
                if (dir) {
                    // The offset moves by params[8] and stops only when it exactly equals params[0],
                    // so the limit must be a multiple of the step. With step 2, the limits 160, 96
                    // and 176 take 80, 48 and 88 frames to cover.
                    if (super.params[0] == super.params[7]) {
                        allow = false;
                        speed = 0;
                    } else {
                        allow = true;
                        speed = (super.params[7] + super.params[8]);
                    }
                } else {
                    if (super.params[7] == 0) {
                        allow = false;
                        speed = 0;
                    } else {
                        allow = true;
                        speed = (super.params[7] - super.params[8]);
                    }
                }
                // posY is rebuilt from the base every frame instead of being nudged, so it cannot
                // drift away from params[7].
                if (allow) {
                    super.params[7] = speed;
                    super.posY = super.params[9] + speed;
                }
                // Player one is probed with this frame's pressed keys and player two with 0.
                // Player two is never let go by input in probe, only when its flag 0x80 clears or
                // its routine reaches 4.
                probe(ActorPool.getPlayer(), 1, KeyInput.pressedKeys());
                probe(ActorPool.getSecondPlayer(), 2, 0);
                isOffscreen(pool);
                break;
            }
            case 4: {
                boolean dir;
                if (super.params[6] != 0) {
                    dir = (super.params[1] == 0);
                } else {
                    dir = (super.params[1] != 0);
                }
                boolean allow;
                int speed;
                if (dir) {
                    if (super.params[0] == super.params[7]) {
                        allow = false;
                        speed = 0;
                    } else {
                        allow = true;
                        speed = (super.params[7] + super.params[8]);
                    }
                } else {
                    if (super.params[7] == 0) {
                        allow = false;
                        speed = 0;
                    } else {
                        allow = true;
                        speed = (super.params[7] - super.params[8]);
                    }
                }
                if (allow) {
                    super.params[7] = speed;
                    super.posY = super.params[9] + speed;
                }
                probe(ActorPool.getPlayer(), 1, KeyInput.pressedKeys());
                probe(ActorPool.getSecondPlayer(), 2, 0);
                isOffscreen(pool);
                break;
            }
        }
        // Runs after the phase switch in every phase, phase 0 included, so the slots follow
        // whatever offset was set above.
        updateSlots();
    }

    private void updateSlots() {
        int h = super.params[7];
        if (h > 192) {
            h = 192;
        }
        // The offset is capped at 192, so there are at most seven slots, within the eight made in
        // loadGuard. For example, offset 160 gives (160 >> 5) + 1 = 6 slots, 32 apart, starting at
        // y + 64.
        int count = (h >> 5) + 1;
        super.childCount = count;
        for (int i = 0; i < count; i++) {
            super.childFrames[i][0] = super.posX;
            // Slot i sits at y + 64 - 32i, so slot 0 has the largest y and each later slot is 32
            // less.
            super.childFrames[i][1] = super.posY + 80 - 16 - (i << 5);
            // Only columns 0, 1 and 3 are written. Column 2 keeps whatever it already held.
            super.childFrames[i][3] = 1;
        }
    }

    // grabs a nearby player and lets it go again on a jump press
    private void probe(Actor other, int stateIdx, int btn) {
        if (other == null) {
            return;
        }
        // stateIdx is 1 or 2. params[stateIdx] is the grab flag and params[stateIdx + 2] the cooldown
        // that blocks a re-grab after release.
        if (super.params[stateIdx] != 0) {
            // A held player is dropped with a 60-frame cooldown once its collisionFlags lose bit
            // 0x80 or its routine reaches 4, whatever the keys.
            if ((other.collisionFlags & 0x80) == 0 || 4 <= other.routine) {
                other.rideState = 0;
                super.params[stateIdx + 0] = 0;
                super.params[stateIdx + 2] = 60;
                return;
            }
            // With none of bits 0x7000 in btn the player stays held and is re-pinned 148 below y
            // every frame.
            int dpad = btn & 0x7000;
            if (dpad == 0) {
                other.posY = super.posY + 148;
                return;
            }
            other.rideState = 0;
            super.params[stateIdx + 0] = 0;
            // A release by key gives cooldown 20, raised to 60 if btn also has any of bits 0xf00.
            super.params[stateIdx + 2] = 20;
            if ((btn & 0xf00) != 0) {
                super.params[stateIdx + 2] = 60;
            }
            // The direction comes from a fresh read of the keys, not from btn. With both bits 4
            // and 8 held the later test wins and velX is 640. Only player one reaches this point,
            // since player two's btn is 0.
            int k = KeyInput.pressedKeys();
            if ((k & 4) != 0) {
                other.velX = -640;
            }
            if ((k & 8) != 0) {
                other.velX = 640;
            }
            other.velY = -896;
            other.status |= 2;
            if (super.params[5] != 0) {
                // switches bit 0 for the low param nibble is set while a player is held and
                // cleared on jump-off, but only when params[5] is set.
                Renderer.switches[super.param & 0xf] &= ~1;
            }
            return;
        }
        // The cooldown drops by one per frame, and the grab test runs on the frame it hits zero. A
        // cooldown of 20 blocks 19 frames and allows a grab on the 20th.
        if (super.params[stateIdx + 2] != 0) {
            super.params[stateIdx + 2]--;
            if (super.params[stateIdx + 2] != 0) {
                return;
            }
        }
        // Masking to 16 bits turns the signed difference into one unsigned range test: other.posX
        // must lie in [x - 16, x + 16). The next test needs other.posY in [y + 136, y + 160).
        if (0x20 <= (other.posX - super.posX + 16 & 0xffff)) {
            return;
        }
        if (0x18 <= (other.posY - super.posY - 136 & 0xffff)) {
            return;
        }
        // A player already riding something, shown by rideState bit 0x80, or in routine 4 or above
        // is not grabbed.
        if ((other.rideState & 0x80) != 0) {
            return;
        }
        if (4 <= other.routine) {
            return;
        }
        // Grabbing stops all motion and puts the player on this x, 148 below y, the same spot
        // where the hold branch keeps it.
        other.velX = 0;
        other.velY = 0;
        other.speedX = 0;
        other.posX = super.posX;
        other.posY = super.posY + 148;
        other.currentSeq = 20;
        other.rideState = 1;
        super.params[stateIdx] = 1;
        if (super.params[5] != 0) {
            Renderer.switches[super.param & 0xf] |= 1;
        }
    }

    private void initWatch() {
        super.images = Animations.get(185);
        super.frameTable = WATCH_FRAMES;
    }

    private void updateWatch( ActorPool pool) {
        Actor p = ActorPool.getPlayer();
        // Checked before the phase switch on every frame, so a player beyond x 2048 hides the
        // object even in phase 0. Routine 6 has no case, which leaves the object idle.
        if (p.posX > 2048) {
            super.drawable = false;
            super.routine = 6;
            return;
        }
        switch (this.routine) {
            case 0: {
                applyParams(WATCH_PARAMS);
                this.routine = this.routine + 2;
                break;
            }
            case 2: {
                // Waits for collisionFlags bit 0x80, then moves at velX -4096 from the next phase
                // on. checkRange runs in both phases.
                if ((super.collisionFlags & 0x80) != 0) {
                    this.routine = this.routine + 2;
                    super.velX = -4096;
                }
                checkRange();
                break;
            }
            case 4: {
                updatePosition();
                checkRange();
                break;
            }
        }
    }

    // deactivates once the object has fallen behind the left edge of the view
    private void checkRange() {
        // The limit is 64 left of cameraX, and the object ends only when it is strictly left of
        // it. x equal to cameraX - 64 still animates.
        int limit = ActorPool.cameraX;
        limit -= 64;
        int px = (super.posX);
        if (limit > px) {
            super.drawable = false;
            super.routine = 6;
            return;
        }
        stepFrames(WATCH_ANIM);
    }

    private void loadSwing(int index) {
        super.images = Animations.get(192);
        super.frameTable = SWING_FRAMES;
        super.params = ActorPool.spawnData[index];
        // Slots 0 to 2 hold the signed speed gain, end x and start x that updateSwing sets.
        ArrayReader.clear(super.params, 0, 3);
    }

    private void updateSwing( ActorPool pool) {
        switch (this.routine) {
            // Phase 0 has no break, so on the first frame it also runs step 0 of phase 2.
            case 0: {
                int width;
                applyParams(SWING_PARAMS);
                this.routine = this.routine + 2;
                // Travel is the low param byte times 16, negated when bit 0 of status is clear. For
                // example, param 5 gives 80. params[2] keeps the start x and params[1] the end x.
                width = ((super.param & 0xff) << 4);
                if ((this.status & 1) == 0) {
                    width = -width;
                }
                super.params[2] = (super.posX);
                super.params[1] = super.params[2] + width;
            }
            case 2: {
                // After whichever step runs, the solid check and isOffscreen below run on every
                // frame of phase 2.
                switch (super.subRoutine) {
                    case 0: {
                        int dir;
                        // Status bits 0x18 mark a rider, 8 for player one and 16 for player two,
                        // the same way clearFlags reads them. The swing starts only once someone
                        // is on it.
                        if (((this.status) & 0x18) != 0) {
                            super.subRoutine = super.subRoutine + 2;
                            super.velX = 3072;
                            // Speed starts at 3072 and gains 128 each frame in the travel
                            // direction. params[0] keeps that signed gain so step 4 knows which way
                            // to return.
                            super.params[0] = 128;
                            if ((this.status & 1) == 0) {
                                super.velX = -super.velX;
                                super.params[0] = -super.params[0];
                            }
                            // The start frame already moves once, and then attachTo drags each
                            // rider to the new x.
                            updatePosition();
                            dir = (this.status);
                            if ((dir & 8) != 0) {
                                attachTo(ActorPool.getPlayer());
                            }
                            if ((dir & 16) != 0) {
                                attachTo(ActorPool.getSecondPlayer());
                            }
                        }
                        break;
                    }
                    case 2: {
                        // The gain is added before the move. The second frame moves at 3200, and
                        // each later frame 128 more in the travel direction.
                        super.velX += super.params[0];
                        updatePosition();
                        int limit = super.params[1];
                        limit -= (super.posX);
                        if ((this.status & 1) != 0) {
                            limit = -limit;
                        }
                        // limit turns non-negative once x reaches or passes params[1] in the travel
                        // direction. startChase then snaps x to params[1] and launches any riders.
                        if (limit >= 0) {
                            startChase(pool);
                        } else {
                            int dir = this.status;
                            if ((dir & 8) != 0) {
                                attachTo(ActorPool.getPlayer());
                            }
                            if ((dir & 16) != 0) {
                                attachTo(ActorPool.getSecondPlayer());
                            }
                        }
                        break;
                    }
                    case 4: {
                        int dst = (super.posX);
                        int delta = 4;
                        int w = 0;
                        // w is -1 after a swing toward larger x, so the return step is -4. After a
                        // swing toward smaller x, w is 0 and the step is +4. The ~ in the test
                        // flips w so that 0 means done in both cases.
                        if (super.params[0] >= 0) {
                            w = -1;
                        }
                        if (w != 0) {
                            delta = -delta;
                        }
                        dst += delta;
                        // The return runs at 4 per frame. When the next step meets or crosses the
                        // start, x snaps to params[2] and step goes back to 0. dst is compared as an
                        // unsigned 16-bit value, so x has to stay within 0 to 65535.
                        if (super.params[2] > (dst & 0xffff)) {
                            w = ~w;
                        }
                        if (w == 0) {
                            super.subRoutine = 0;
                            dst = super.params[2];
                        }
                        super.posX = dst;
                        break;
                    }
                }
                ((Renderer) pool).checkSolid(super.posX, super.posY, 16, 0, 0, 17, this);
                isOffscreen(pool);
                break;
            }
        }
    }

    private void attachTo(Actor other) {
        if (other == null) {
            return;
        }
        // The rider loses its speed and takes this x. Its status bit 0 ends up set exactly when
        // this object's bit 0 is clear.
        other.speedX = 0;
        other.velX = 0;
        other.posX = (super.posX);
        other.status = other.status & ~1;
        if ((this.status & 1) == 0) {
            other.status |= 1;
        }
    }

    private void startChase(ActorPool pool) {
        // Moves to step 4, the return run, on the frame the end is met. Riders are flung with the
        // swing's current velX and velY -1024 and get status bit 2. The rider bits on this object
        // are left as they are.
        super.subRoutine = super.subRoutine + 2;
        super.posX = super.params[1];
        int bits = this.status;
        if ((bits & 0x18) != 0) {
            Actor pl;
            if ((bits & 8) != 0) {
                // getPlayer() is used without a null check while getSecondPlayer() is checked. The first
                // player must exist whenever bit 8 is set.
                pl = ActorPool.getPlayer();
                pl.velX = super.velX;
                pl.velY = -1024;
                pl.status |= 2;
            }
            if ((bits & 16) != 0) {
                pl = ActorPool.getSecondPlayer();
                if (pl != null) {
                    pl.velX = super.velX;
                    pl.velY = -1024;
                    pl.status |= 2;
                }
            }
        }
    }

    private void loadSpawn(int index) {
        super.images = Animations.get(189);
        super.frameTable = SPAWN_FRAMES;
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 2);
    }

    private void updateSpawn( ActorPool pool) {
        switch (this.routine) {
            case 0:
                // params[0] starts at 1, so the first child appears on the next frame. Each spawn
                // then reloads 64, giving one child every 64 frames.
                this.routine = this.routine + 2;
                super.params[0] = 1;
                return;
            case 2: {
                super.params[0]--;
                if (super.params[0] == 0) {
                    super.params[0] = 64;
                    spawnChild(pool);
                }
                break;
            }
            case 4: {
                switch (super.subRoutine) {
                    case 0: {
                        applyParams(SPAWN_PARAMS);
                        super.frameIndex = 2;
                        super.subRoutine = super.subRoutine + 2;
                        // Lifetime of the moving step. Counting 199 down past zero gives 199
                        // frames of fireAt, or 455 frames with collisionFlags bit 0.
                        super.params[0] = 199;
                        if ((super.collisionFlags & 1) != 0) {
                            super.params[0] = 455;
                        }
                        // param is overwritten here, so this step must run only once per child. velY
                        // is -256 only when the low param byte was exactly 126, and 256 otherwise.
                        super.param = ((super.param & 0xff) + -126);
                        int step = 256;
                        if (super.param == 0) {
                            step = -step;
                        }
                        super.velY = step;
                        break;
                    }
                    case 2: {
                        // Steps 2 and 6 only play SPAWN_ANIM, with sequence 1 set before step 6.
                        // This method itself never moves the step on from them.
                        stepFrames(SPAWN_ANIM);
                        break;
                    }
                    case 4: {
                        super.params[0]--;
                        if (super.params[0] < 0) {
                            super.subRoutine = super.subRoutine + 2;
                            super.currentSeq = 1;
                        } else {
                            fireAt(pool);
                        }
                        break;
                    }
                    case 6: {
                        stepFrames(SPAWN_ANIM);
                        break;
                    }
                    case 8: {
                        // The last step lets go of any rider before the child is removed.
                        clearFlags(pool);
                        deactivate(pool);
                        return;
                    }
                }
                isOffscreen(pool);
                break;
            }
        }
    }

    private void fireAt( ActorPool pool) {
        // The solid check gets x from before the move but y from after it.
        int oldX = (super.posX);
        updatePosition();
        ((Renderer) pool).checkSolid(oldX, super.posY, 35, 4, 0, 5, this);
    }

    private void spawnChild( ActorPool pool) {
        // The child copies position, param and collisionFlags and starts at phase 4, which skips
        // the emitter's own phases. Its step 0 then rewrites the copied param.
        Actor child = ActorPool.spawnChild(this, 189);
        if (child == null) {
            return;
        }
        child.kind = 189;
        child.posX = (super.posX);
        child.posY = (super.posY);
        child.routine = 4;
        child.param = (super.param);
        child.collisionFlags = (super.collisionFlags);
    }

    private void loadShoot(int index) {
        super.images = Animations.get(184);
        super.frameTable = SHOOT_FRAMES;
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 1);
    }

    private void updateShoot( ActorPool pool) {
        switch (this.routine) {
            case 0: {
                // param 142 marks a shot made by fireShot, which goes straight to phase 6. Every
                // other object becomes a shooter waiting in phase 2.
                if (super.param == 142) {
                    applyParams(SHOT_PARAMS);
                    this.routine = 6;
                } else {
                    applyParams(SHOOT_PARAMS);
                    this.routine = this.routine + 2;
                }
                break;
            }
            case 2: {
                if ((super.collisionFlags & 0x80) != 0) {
                    findNearest(pool);
                    if (super.playerSideY != 0) {
                        int px = (super.deltaX + 96);
                        // The unsigned compare accepts deltaX in [-96, 96). The first shot then
                        // comes 2 frames later, and later ones every 96.
                        if (192 > (px & 0xffff)) {
                            this.routine = this.routine + 2;
                            super.params[0] = 2;
                        }
                    }
                }
                break;
            }
            case 4: {
                // findNearest runs on every frame of phase 4, so the aim follows the player while
                // params[0] counts down to the next shot.
                findNearest(pool);
                int frame = super.playerSideX;
                int dx = (super.deltaX + 32);
                // frameIndex is 0 while deltaX is in [-32, 32), else (playerSideX >> 1) + 1. It picks a
                // row of four in SHOT_OFFSETS, so it must stay 0 to 2, which means playerSideX below 4.
                frame = (64 <= (dx & 0xffff)) ? (frame >> 1) + 1 : 0;
                super.frameIndex = frame;
                super.params[0]--;
                if (super.params[0] == 0) {
                    super.params[0] = 96;
                    fireShot(pool);
                }
                break;
            }
            case 6: {
                // A shot lives only while collisionFlags bit 0x80 stays set, and is removed once
                // it clears.
                if ((super.collisionFlags & 0x80) != 0) {
                    updatePosition();
                    stepFrames(SHOT_ANIM);
                } else {
                    deactivate(pool);
                    return;
                }
                break;
            }
        }
        isOffscreen(pool);
    }

    private void fireShot(ActorPool pool) {
        Actor shot = ActorPool.spawnChild(this, 184);
        if (shot != null) {
            shot.kind = 184;
            // Frame 3 is the first shot frame, and SHOT_ANIM then cycles between 3 and 4.
            shot.frameIndex = 3;
            shot.param = 142;
            shot.posX = super.posX;
            shot.posY = super.posY;
            // frameIndex 0 to 2 picks a row of four in SHOT_OFFSETS. Row 0 gives y + 24, velX 0
            // and velY 256. Row 2 gives x + 17, y + 16, velX 256 and velY 256.
            int idx = super.frameIndex << 2;
            shot.posX += SHOT_OFFSETS[idx++];
            shot.posY += SHOT_OFFSETS[idx++];
            shot.velX = SHOT_OFFSETS[idx++] << 8;
            shot.velY = SHOT_OFFSETS[idx] << 8;
            shot.currentSeq = 0;
            shot.priority = 1;
            shot.layer = 32768;
        }
    }

    private void loadTurret(int index) {
        super.images = Animations.get(182);
        super.frameTable = TURRET_FRAMES;
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 2);
    }

    private void updateTurret(ActorPool pool) {
        switch (this.routine) {
            case 0: {
                applyParams(TURRET_PARAMS);
                // Bits 1 and 2 of the low param byte pick one of four behaviours: 0 goes to phase
                // 2, 2 to phase 4, 4 to phase 6 and 6 to phase 8. For example, param 0x44 gives
                // 0x44 & 6 = 4, so phase 6.
                int delay = (super.param & 0xff) & 6;
                this.routine = 2 + delay;
                break;
            }
            case 2: {
                switch (super.subRoutine) {
                    case 0:
                        super.subRoutine = super.subRoutine + 2;
                        // resetAngle then clears those low bits from param, keeping only the
                        // timing held in bits 4 to 7.
                        resetAngle();
                        break;
                    case 2: {
                        aimAt(pool);
                        // frameCount & 0xf0 takes the same bits, so the turret waits until the
                        // frame counter's bits 4 to 7 match param.
                        int diff = Renderer.frameCount & 0xf0;
                        if (diff == super.param) {
                            super.subRoutine = super.subRoutine + 2;
                            super.currentSeq = 0;
                            clearFlags(pool);
                        }
                        break;
                    }
                    case 4:
                        stepFrames(TURRET_ANIM);
                        break;
                    case 6: {
                        super.subRoutine = 2;
                        super.params[0] = 192;
                        break;
                    }
                }
                isOffscreen(pool);
                return;
            }
            case 4: {
                switch (super.subRoutine) {
                    case 0:
                        super.subRoutine = super.subRoutine + 2;
                        resetAngle();
                        break;
                    case 2: {
                        aimAt(pool);
                        // params[0] counts down from the masked param, so param 0x40 fires after 65
                        // frames. After that comes 33 frames of step 4, then a 192 reload before
                        // the next countdown.
                        super.params[0]--;
                        if (super.params[0] < 0) {
                            super.subRoutine = super.subRoutine + 2;
                            super.params[0] = 32;
                            super.currentSeq = 3;
                            super.subFrame = 0;
                            super.frameTimer = 0;
                            clearFlags(pool);
                            spawnBullet(pool);
                        }
                        break;
                    }
                    case 4: {
                        super.params[0]--;
                        if (super.params[0] < 0) {
                            super.subRoutine = 2;
                            super.frameIndex = 0;
                            super.params[0] = 192;
                        } else {
                            stepFrames(TURRET_ANIM);
                        }
                        break;
                    }
                }
                isOffscreen(pool);
                return;
            }
            case 6: {
                switch (super.subRoutine) {
                    case 0: {
                        aimAt(pool);
                        // Phase 6 waits for a rider on status bits 0x18. It then counts 16 down
                        // past zero over 17 frames and plays sequence 0, facing the side
                        // findNearest reports.
                        if ((this.status & 0x18) != 0) {
                            super.subRoutine = super.subRoutine + 2;
                            super.params[0] = 16;
                        }
                        break;
                    }
                    case 2: {
                        aimAt(pool);
                        super.params[0]--;
                        if (super.params[0] < 0) {
                            super.subRoutine = super.subRoutine + 2;
                            super.currentSeq = 0;
                            findNearest(pool);
                            int side = super.playerSideX;
                            // Bit 0 ends up set exactly when findNearest reports playerSideX 0.
                            this.status &= ~1;
                            if (side == 0) {
                                this.status |= 1;
                            }
                            clearFlags(pool);
                        }
                        break;
                    }
                    case 4: {
                        stepFrames(TURRET_ANIM);
                        break;
                    }
                    case 6:
                        super.subRoutine = 0;
                        break;
                }
                isOffscreen(pool);
                return;
            }
            case 8: {
                switch (super.subRoutine) {
                    // Phase 8 uses frame 2 and scanTarget in place of aimAt.
                    case 0:
                        super.subRoutine = super.subRoutine + 2;
                        super.frameIndex = 2;
                        resetAngle();
                        return;
                    case 2: {
                        scanTarget(pool);
                        super.params[0]--;
                        if (super.params[0] < 0) {
                            super.subRoutine = super.subRoutine + 2;
                            // Sequence 4 starts once the countdown from the param timing passes
                            // zero, and step 6 reloads 192 for the next countdown.
                            super.currentSeq = 4;
                            clearFlags(pool);
                            return;
                        }
                        break;
                    }
                    case 4:
                        stepFrames(TURRET_ANIM);
                        break;
                    case 6: {
                        super.subRoutine = 2;
                        super.params[0] = 192;
                        break;
                    }
                }
                return;
            }
        }
    }

    private void resetAngle() {
        // Keeps only bits 4 to 7 of param, so params[0] becomes a multiple of 16 from 0 to 240.
        // Phase 2 waits for frameCount & 0xf0 to equal this value.
        super.param &= 240;
        super.params[0] = super.param;
    }

    /**
     * Phase 6 of updateTurret reads status bits 0x18 right after this call.
     */
    private void aimAt(ActorPool pool) {
        ((Renderer) pool).checkTouch(super.posX, super.posY, 40, 4, 4, 8, this);
    }

    private void scanTarget(ActorPool pool) {
        ((Renderer) pool).checkTouch(super.posX, super.posY, 19, 24, 24, 8, this);
    }

    // lets go of any player standing on this object
    private void clearFlags(ActorPool pool) {
        // Status bit 8 belongs to player one and bit 16 to player two. For each set bit, the
        // method clears it here, clears the player's bit 8 and sets the player's bit 2. Player two
        // is skipped when absent.
        if ((this.status & 0x18) == 0) {
            return;
        }
        Actor p;
        if ((this.status & 8) != 0) {
            this.status = this.status & ~8;
            p = ActorPool.getPlayer();
            p.status = p.status & ~8;
            p.status |= 2;
        }
        if ((this.status & 16) != 0) {
            this.status = this.status & ~16;
            p = ActorPool.getSecondPlayer();
            if (p != null) {
                p.status = p.status & ~8;
                p.status |= 2;
            }
        }
    }

    private void spawnBullet(ActorPool pool) {
        // The bullet starts at this position with param 114, and nothing else is set on it here.
        Actor b = ActorPool.spawnChild(this, 183);
        if (b != null) {
            b.kind = 183;
            b.param = 114;
            b.posX = super.posX;
            b.posY = super.posY;
        }
    }

    private void loadDrop(int index) {
        super.images = Animations.get(190);
        super.frameTable = DROP_FRAMES;
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 2);
    }

    private void updateDrop(ActorPool pool) {
        switch (this.routine) {
            case 0: {
                applyParams(DROP_PARAMS);
                this.routine = this.routine + 2;
                resetAngle();
                return;
            }
            case 2: {
                Actor p = ActorPool.getPlayer();
                // Triggers while the player's x is strictly between x - 136 and x + 32. With x
                // 1000 that is 865 to 1031.
                if (((super.posX)) - 136 < p.posX && ((super.posX)) + 32 > p.posX) {
                    this.routine = this.routine + 2;
                    super.currentSeq = 0;
                    super.params[0] = 160;
                }
                isOffscreen(pool);
                return;
            }
            // Phases 4 and 8 only play DROP_ANIM, and this method never moves routine on from them
            // itself.
            case 4:
            case 8: {
                stepFrames(DROP_ANIM);
                isOffscreen(pool);
                return;
            }
            case 6: {
                Actor p = ActorPool.getPlayer();
                // Phase 6 ends once the player is more than 32 right of x. Until then dropBomb
                // runs every frame.
                if (((super.posX)) + 32 < p.posX) {
                    this.routine = this.routine + 2;
                    super.currentSeq = 1;
                    clearFlags(pool);
                } else {
                    dropBomb(pool);
                }
                isOffscreen(pool);
                return;
            }
            case 10: {
                // Phase 10 re-arms the object and goes back to the trigger test in phase 2.
                this.routine = 2;
                super.params[0] = 64;
                isOffscreen(pool);
                break;
            }
        }
    }

    private void dropBomb(ActorPool pool) {
        // The solid check runs only on frames 3 or 4. On any other frame, riders are let go
        // instead.
        if (super.frameIndex == 3 || super.frameIndex == 4) {
            ((Renderer) pool).checkSolid(super.posX, super.posY, 43, 24, 0, 25, this);
        } else {
            clearFlags(pool);
        }
    }

    private void loadSeek(int index) {
        super.images = Animations.get(193);
        super.frameTable = SEEK_FRAMES;
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 3);
    }

    private void updateSeek(ActorPool pool) {
        switch (this.routine) {
            case 0: {
                applyParams(SEEK_PARAMS);
                this.routine = this.routine + 2;
                int mul = super.param & 0xff;
                // The hold limit is 60 frames per unit of the low param byte, so param 5 gives
                // 300. A value of 0 means no limit, as the countdown below shows.
                super.params[0] = mul * 60;
                super.layer = 32767;
            }
            // Reached from phase 0 by fall-through on the first frame. With params[1] clear the
            // ship waits for the player, and with it set it holds the player.
            case 2: {
                Actor p = ActorPool.getPlayer();
                if (super.params[1] == 0) {
                    // layoutIndex must be nonzero to arm the capture, which fires when the
                    // player's x passes x - 20.
                    if (super.layoutIndex != 0) {
                        int limit = (super.posX) - 20;
                        if (p.posX > limit) {
                            super.layoutIndex = 0;
                            // layoutIndex is cleared before this test, so a player in phase 4 or above
                            // when crossing ends all later capture attempts.
                            if (4 <= p.routine) {
                                isOffscreen(pool);
                                return;
                            }
                            p.velX = 0;
                            p.velY = 0;
                            p.posX = (super.posX) - 20;
                            p.status = p.status & ~1;
                            p.currentSeq = 17;
                            p.rideState = 1;
                            Renderer.playerLocked = 1;
                            super.params[1] = 1;
                        }
                    }
                    isOffscreen(pool);
                    return;
                }
                boolean process = false;
                // With params[0] at 0 the hold has no time limit. Otherwise it counts down and
                // releases on the frame it reaches 0, so 300 releases on the 300th held frame.
                if (super.params[0] == 0) {
                    process = true;
                } else {
                    super.params[0]--;
                    if (super.params[0] == 0) {
                        process = false;
                    } else {
                        process = true;
                    }
                }
                if (process) {
                    int limit = (super.posY) - 24;
                    int b = KeyInput.heldKeys();
                    // Held key bits 1 and 2 move the player's y by one per frame, clamped to
                    // within 24 of this y.
                    if ((b & 1) != 0) {
                        p.posY--;
                        if (p.posY <= limit) {
                            p.posY = limit;
                        }
                    }
                    limit = (super.posY) + 24;
                    if ((b & 2) != 0) {
                        p.posY++;
                        if (p.posY > limit) {
                            p.posY = limit;
                        }
                    }
                    // Without key bit 0x10 the hold goes on. With it, or when time runs out, the
                    // release below runs.
                    b = KeyInput.heldKeys();
                    if ((b & 0x10) == 0) {
                        isOffscreen(pool);
                        return;
                    }
                }
                // release the player and split into a group of four
                super.lastSeq = 0;
                // Release clears rideState, Renderer.playerLocked and params[1] together, undoing
                // the three values set at capture.
                p.rideState = 0;
                Renderer.playerLocked = 0;
                super.params[1] = 0;
                // layoutGroup sends this object and three spawned ships to phase 4. The missing
                // break lets this object run phase 4 at once with its delay of 0.
                layoutGroup(pool, GROUP_DELAYS, GROUP_OFFSETS);
            }
            case 4: {
                // params[2] is the ship's start delay. Once it reaches zero, each frame moves the
                // ship and adds 8 to velY.
                if (super.params[2] == 0) {
                    updatePosition();
                    super.velY += 8;
                    stepFrames(SEEK_ANIM);
                    super.layer |= 32768;
                    super.priority = 0;
                } else {
                    super.params[2]--;
                }
                // Checked even during the delay, so a ship whose collisionFlags lose bit 0x80 is
                // removed before it ever moves.
                if ((super.collisionFlags & 0x80) == 0) {
                    deactivate(pool);
                    return;
                }
                break;
            }
        }
    }

    private void layoutGroup(ActorPool pool, int[] delta, int[] pos) {
        int d = 0;
        int ipos = 0;
        // x, y and priority are read before ship 0, which is this object, is moved, so all four
        // offsets are taken from the original spot.
        int x = (super.posX);
        int y = (super.posY);
        int depth = (super.priority);
        // Ship 0 is this object and ships 1 to 3 are spawned children. Each takes the next delay
        // and offset pair, with velX -1024 and velY 0, so ship 1 starts at x - 16, y + 16 after 4
        // frames.
        for (int i = 0; i < 4; i++) {
            Actor ship = (i == 0) ? this : ActorPool.spawnChild(this, super.kind);
            // d and ipos advance only for ships that exist, so after a failed spawn the next ship
            // takes that delay and pair.
            if (ship != null) {
                ship.routine = 4;
                ship.kind = super.kind;
                ship.layer = super.layer;
                ship.collisionFlags = 132;
                ship.posX = x + pos[ipos++];
                ship.posY = y + pos[ipos++];
                ship.priority = depth;
                ship.halfWidth = 16;
                ship.frameIndex = 1;
                ship.velX = -1024;
                ship.velY = 0;
                ship.params[2] = delta[d++];
            }
        }
    }

    private void initLift() {
        super.images = Animations.get(186);
        super.frameTable = LIFT_FRAMES;
    }

    private void updateLift(ActorPool pool) {
        switch (this.routine) {
            case 0: {
                applyParams(LIFT_PARAMS);
                this.routine = this.routine + 2;
                // Starts on sequence 2 and from then on only animates.
                super.currentSeq = 2;
                return;
            }
            case 2: {
                stepFrames(LIFT_ANIM);
                isOffscreen(pool);
                break;
            }
        }
    }

    private void loadFly(int index) {
        super.params = ActorPool.spawnData[index];
        // Slots 0 and 1 are the grab flags for player one and two, and slots 2 and 3 their
        // cooldowns, as checkTrigger uses them.
        ArrayReader.clear(super.params, 0, 4);
    }

    private void updateFly( ActorPool pool) {
        switch (this.routine) {
            case 0:
                // Phase 0 falls through, so the trigger test also runs on the first frame.
                this.routine += 2;
                super.collisionFlags = 4;
                super.halfWidth = 24;
                super.priority = 4;
            case 2: {
                checkTrigger(ActorPool.getPlayer(), 0, KeyInput.pressedKeys());
                checkTrigger(ActorPool.getSecondPlayer(), 1, 0);
                isOffscreenNow(pool);
                break;
            }
        }
    }

    private void checkTrigger(Actor other, int stateIdx, int btn) {
        if (other == null) {
            return;
        }
        if (super.params[stateIdx] != 0) {
            // A held player is let go only by a key in 0x7000, with an 18-frame cooldown and velY
            // -1024. Player two is checked with btn 0 and so is never let go here. Unlike in
            // probe, the held player is not re-pinned each frame.
            if ((btn & 0x7000) != 0) {
                other.rideState = 0;
                super.params[stateIdx] = 0;
                super.params[stateIdx + 2] = 18;
                other.velY = -1024;
            }
            return;
        }
        if (super.params[stateIdx + 2] != 0) {
            super.params[stateIdx + 2]--;
            if (super.params[stateIdx + 2] != 0) {
                return;
            }
        }
        // Same unsigned test as probe: other.posX in [x - 24, x + 24) and other.posY in [y - 16, y). The
        // phase limit here is 6 rather than 4.
        if (0x30 <= (other.posX - super.posX + 24 & 0xffff)) {
            return;
        }
        if (0x10 <= (other.posY - super.posY + 16 & 0xffff)) {
            return;
        }
        if ((other.rideState & 0x80) != 0) {
            return;
        }
        if (6 <= other.routine) {
            return;
        }
        // Only y snaps to this object. x stays where the player was.
        other.velX = 0;
        other.velY = 0;
        other.speedX = 0;
        other.posY = super.posY;
        other.currentSeq = 20;
        other.rideState = 1;
        super.params[stateIdx] = 1;
    }

    private void loadBomb(int index) {
        super.images = Animations.get(194);
        super.frameTable = BOMB_FRAMES;
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 1);
    }

    private void updateBomb( ActorPool pool) {
        switch (this.routine) {
            case 0: {
                applyParams(BOMB_PARAMS);
                this.routine = this.routine + 2;
                return;
            }
            case 2: {
                Actor p = ActorPool.getPlayer();
                // The player's currentSeq is sampled before checkTouch, so the test below sees the currentSeq
                // from before any contact this frame.
                super.params[0] = p.currentSeq;
                int oldX = (super.posX);
                ((Renderer) pool).checkTouch(oldX, super.posY, 27, 8, 9, 8, this);
                // Acts only when the touch set bit 8 and the sampled currentSeq was 2. It then clears
                // the rider bit on both objects, spawns kind 39 here and ends this object.
                if ((super.status & 8) != 0 && super.params[0] == 2) {
                    // eventTimer and eventFlag are static Renderer fields, set on the frame this
                    // object ends.
                    Renderer.eventTimer = 10368;
                    super.status &= ~8;
                    // The effect is made with ActorPool.spawn rather than spawnChild and starts
                    // one phase on.
                    Actor fx = ActorPool.spawn(39);
                    if (fx != null) {
                        fx.kind = 39;
                        fx.routine = fx.routine + 2;
                        fx.posX = (super.posX);
                        fx.posY = (super.posY);
                    }
                    // The player gets status bit 2 and loses bit 8 before this object is removed.
                    p.status |= 2;
                    p.status &= ~8;
                    Renderer.eventFlag = 1;
                    deactivate(pool);
                    return;
                }
                isOffscreen(pool);
                break;
            }
        }
    }

    private void loadSwap(int index) {
        super.images = Animations.get(188);
        super.frameTable = SWAP_FRAMES;
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 2);
    }

    private void updateSwap(ActorPool pool) {
        switch (super.routine) {
            case 0: {
                applyParams(SWAP_PARAMS);
                super.routine = super.routine + 2;
                super.params[1] = (super.posX);
                return;
            }
            case 2: {
                // Pins x to the spawn x kept in params[1] every frame.
                super.posX = super.params[1] + 0;
                stepFrames(SWAP_ANIM);
                break;
            }
        }
    }

    private void loadCatch(int index) {
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 3);
    }

    private void updateCatch(ActorPool pool) {
        switch (super.routine) {
            case 0: {
                super.routine = super.routine + 2;
                super.layer = 1724;
                super.collisionFlags |= 4;
                super.halfWidth = 16;
                super.priority = 5;
                // The same two param bits set both the frame and the window size. Param 2 gives
                // frame 2 and a window half-height of 128.
                int s = super.param & 3;
                super.frameIndex = s;
                // params[2] is the half-height of the vertical window, taken from SPEEDS by param &
                // 3: 32, 64, 128 or 256.
                super.params[2] = SPEEDS[s];
                Actor p = ActorPool.getPlayer();
                // params[0] and params[1] start at 1 when that player begins right of x.
                if (p.posX > ((super.posX))) {
                    super.params[0] = 1;
                }
                p = ActorPool.getSecondPlayer();
                if (p != null && p.posX > ((super.posX))) {
                    super.params[1] = 1;
                }
            }
            // Phase 0 falls through, so the first check runs on the spawn frame with the side
            // flags just set.
            case 2: {
                checkCatch(ActorPool.getPlayer(), 0);
                checkCatch(ActorPool.getSecondPlayer(), 1);
                break;
            }
        }
    }

    // reacts when a player crosses the object's x position within its vertical range
    private void checkCatch(Actor player, int stateIdx) {
        if (player == null) {
            return;
        }
        // A flag of 0 means the player was left of x. A left-to-right crossing inside the window
        // sets params[0] to 1 when collisionFlags bit 0 is clear, else 0, and a right-to-left
        // crossing gives the opposite. An x equal to this x counts as the right side.
        if (super.params[stateIdx] == 0) {
            if (player.posX < ((super.posX))) {
                return;
            }
            super.params[stateIdx] = 1;
            // With param 1 and y 400 the window runs from y 336 to 463.
            if ((((super.posY) - super.params[2]) <= player.posY) && (((super.posY) + super.params[2]) > player.posY)) {
                // params[0] is also player one's side flag, so a crossing by either player inside [y
                // - params[2], y + params[2]) rewrites it.
                super.params[0] = 0;
                if ((super.collisionFlags & 1) == 0) {
                    super.params[0] = 1;
                }
            }
        } else {
            if (player.posX >= ((super.posX))) {
                return;
            }
            super.params[stateIdx] = 0;
            if ((((super.posY) - super.params[2]) <= player.posY) && (((super.posY) + super.params[2]) > player.posY)) {
                super.params[0] = 0;
                if ((super.collisionFlags & 1) != 0) {
                    super.params[0] = 1;
                }
            }
        }
    }

    private void initSlide() {
        super.images = Animations.get(173);
        super.frameTable = SLIDE_FRAMES;
    }

    private void updateSlide(ActorPool pool) {
        switch (this.routine) {
            case 0: {
                applyParams(SLIDE_PARAMS);
                this.routine = this.routine + 2;
                super.frameIndex = 0;
                return;
            }
            case 2: {
                // The touch test runs every frame at the current spot, and the object never moves
                // itself.
                int oldX = (super.posX);
                ((Renderer) pool).checkTouch(oldX, super.posY, 27, 8, 8, 8, this);
                isOffscreen(pool);
                break;
            }
        }
    }

    private void loadWalk(int index) {
        super.images = Animations.get(174);
        super.frameTable = WALK_FRAMES;
        super.params = ActorPool.spawnData[index];
        // params[0] starts at 0, so the first shot in phase 8 comes with no wait.
        ArrayReader.clear(super.params, 0, 1);
    }

    private void updateWalk( ActorPool pool) {
        switch (this.routine) {
            case 0:
                applyParams(WALK_PARAMS);
                this.routine += 2;
                // Starts on frame 21, the last WALK_FRAMES row. Status bit 0 copies collisionFlags
                // bit 0.
                super.frameIndex = 21;
                if ((super.collisionFlags & 1) != 0) {
                    super.status |= 1;
                }
                break;
            case 2: {
                if ((super.collisionFlags & 0x80) != 0) {
                    findNearest(pool);
                    int px = super.deltaX + 96;
                    // px is compared without the 16-bit mask used in updateShoot, so any deltaX
                    // below 96 triggers, however far negative.
                    if (192 > px) {
                        this.routine += 2;
                    }
                }
                break;
            }
            case 4: {
                int oldPhase = this.routine;
                stepFrames(WALK_OPEN_ANIM);
                // stepFrames may change routine at the end of WALK_OPEN_ANIM. When it has, this
                // frame sets up the pose at frame 8 with the animation counters reset.
                if (this.routine != oldPhase) {
                    super.frameIndex = 8;
                    super.subFrame = 0;
                    super.currentSeq = 0;
                    super.frameTimer = 0;
                    super.lastSeq = 6;
                }
                break;
            }
            case 6:
                // childFrames is built only once, on the first frame of phase 6, holding the
                // position at that moment with column 3 set to 7.
                if (super.childFrames == null) {
                    super.childFrames = new int[1][4];
                    super.childFrames[0][0] = super.posX;
                    super.childFrames[0][1] = super.posY;
                    super.childFrames[0][3] = 7;
                    super.childCount = 1;
                }
                stepFrames(WALK_IDLE_ANIM);
                break;
            case 8: {
                if ((super.collisionFlags & 0x80) != 0) {
                    // params[0] counts frames between shots. Phase 12 reloads it with 64 after each
                    // firing animation.
                    if (super.params[0] == 0) {
                        this.routine += 2;
                        super.frameIndex = 11;
                        super.subFrame = 0;
                        super.currentSeq = 0;
                        super.frameTimer = 0;
                        // spawnWalker runs on the same frame the firing pose at frame 11 starts.
                        spawnWalker(pool);
                        break;
                    }
                    super.params[0]--;
                }
                break;
            }
            case 10:
                stepFrames(WALK_FIRE_ANIM);
                break;
            case 12:
                // Reloads the gap with 64. Phase 8 then spends 64 frames counting down and fires
                // on the 65th, as long as collisionFlags bit 0x80 stays set.
                this.routine = 8;
                super.params[0] = 64;
                break;
            // Phase 14 is used only by walkers from spawnWalker, which move and animate while
            // collisionFlags bit 0x80 stays set.
            case 14:
                if ((super.collisionFlags & 0x80) != 0) {
                    updatePosition();
                    stepFrames(WALKER_ANIM);
                    break;
                }
                deactivate(pool);
                return;
        }
        isOffscreen(pool);
    }

    private void spawnWalker(ActorPool pool) {
        Actor c = ActorPool.spawnChild(this, 174);
        if (c != null) {
            c.kind = 174;
            c.frameIndex = 13;
            c.param = 70;
            c.posX = (super.posX);
            // The walker starts at y + 11 on frame 13, the first frame of WALKER_ANIM.
            c.posY = (super.posY) + 11;
            int s = -512;
            int px = -8;
            // collisionFlags bit 0 picks the side, as it does for status bit 0 in phase 0. By default the
            // walker starts 8 left at velX -512; with the bit set it starts 8 right at 512.
            if ((super.collisionFlags & 1) != 0) {
                s = 512;
                px = 8;
            }
            c.velX = s;
            c.posX += px;
            c.applyParams(WALKER_PARAMS);
            c.routine = 14;
        }
    }

    private void loadFall(int index) {
        super.images = Animations.get(196);
        super.frameTable = FALL_FRAMES;
        super.params = ActorPool.spawnData[index];
        ArrayReader.clear(super.params, 0, 1);
    }

    private void updateFall(ActorPool pool) {
        switch (super.routine) {
            case 0: {
                applyParams(FALL_PARAMS);
                super.routine = super.routine + 2;
                // frameTimer counts 7 down past zero, so frameIndex advances every 8 frames.
                // Starting from frame 0, the object lasts 40 frames before reaching frame 5
                // removes it.
                super.frameTimer = 7;
                int r = ArrayReader.random();
                // Masking with 0x1c gives a multiple of 4 from 0 to 28, so each object starts up
                // to 28 left of its spawn x.
                r &= 0x1c;
                super.posX -= r;
                // It also starts 16 further along y and drifts with velX and velY both -256
                // through updatePosition.
                super.posY += 16;
                super.velY = (-256);
                super.velX = (-256);
                return;
            }
            case 2: {
                updatePosition();
                super.frameTimer--;
                if (super.frameTimer < 0) {
                    super.frameTimer = 7;
                    super.frameIndex++;
                    if (super.frameIndex == 5) {
                        deactivate(pool);
                        return;
                    }
                }
                break;
            }
        }
    }

    
}
