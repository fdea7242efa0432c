package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameObject extends Actor {
   
    static private final int[][] GUARD_FRAMES = {{0, 0, 0, 24, 32, -12, 96}, {0, 24, 0, 8, 32, -4, 0},
            {0, 24, 0, 8, 24, -4, 0}, {0, 24, 0, 8, 16, -4, 0}, {0, 24, 0, 8, 8, -4, 0}, {0, 0, 0, 4, 4, 0, 0}};
    static private final int[][] WATCH_FRAMES = {{0, 0, 0, 144, 16, -72, -8}, {0, 0, 16, 144, 16, -72, -8},
            {0, 0, 32, 144, 16, -72, -8}};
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
     * One row of four per variant: x offset, y offset, vx and vy. fireShot shifts the velocities
     * left by 8, so row 1 gives x - 17, y + 16, vx -256, vy 256.
     */
    static private final int[] SHOT_OFFSETS = {0, 24, 0, 1, -17, 16, -1, 1, 17, 16, 1, 1};
    static private final int[] SHOOT_PARAMS = {4, 4, 16, 0};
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
    static private final int[] GROUP_DELAYS = {0, 4, 24, 32};
    /**
     * x, y pairs, one per ship: (-16, -16), (-16, 16), (-48, -16), (-48, 16). GROUP_DELAYS gives
     * their start delays of 0, 4, 24 and 32 frames.
     */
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
    static private final int[] SPEEDS;
    static private final int[][] SLIDE_FRAMES;
    static private final int[][] WALK_FRAMES;
    static private int[] WALKER_PARAMS;
    static private final int[] SLIDE_PARAMS;
    static private final int[] WALK_PARAMS;
    static private final int[][] WALK_OPEN_ANIM;
    static private final int[][] WALK_IDLE_ANIM;
    static private final int[][] WALK_FIRE_ANIM;
    static private final int[][] WALKER_ANIM;
    static private final int[][] FALL_FRAMES;
    static private final int[] FALL_PARAMS;

    public GameObject(int id, int par) {
        super.width = 14;
        init(id, par);
    }

    public static void registerCodes() {
        // Loads the same nineteen ids that registerExceptions releases, so keep the two lists in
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

    public static void registerExceptions() {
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
public final void update(SceneManager pool) {
        // Kinds with no case here do nothing per frame.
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

    public final void paint(Graphics g) {
    }

    public final void init(int kind, int param) {
        super.kind = kind;
        // Loader names do not match the update names. For example, kind 174 loads WALK_FRAMES
        // through loadSlide and runs updateWalk. Kinds 173, 185 and 186 set no data array, and 139
        // and 217 set data but no anim or table. For kinds that set data, param is an index into
        // SceneManager.objectData.
        switch (super.kind) {
            case 128: loadSheet(param); break;
            case 139: loadSwap(param); break;
            case 173: initSlide(); break;
            case 174: loadSlide(param); break;
            case 196: loadWalk(param); break;
            case 217: loadLift(param); break;
            case 194: loadFly(param); break;
            case 193: loadDrop(param); break;
            case 192: loadFrames(param); break;
            case 190: loadTurret(param); break;
            case 189: loadChase(param); break;
            case 184: loadSpawn(param); break;
            case 182: loadShoot(param); break;
            case 188: loadBomb(param); break;
            case 186: initFloat(); break;
            case 185: initTable(); break;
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

    private void loadSheet(int p) {
        super.anim = Animations.get(225);
        super.table = GUARD_FRAMES;
        // data layout used below: [0] travel limit, [1] and [2] grab flags for player one and two,
        // [3] and [4] their re-grab cooldowns, [5] nonzero to mirror a grab into switchFlags, [6]
        // reversed direction, [7] current offset, [8] step per frame, [9] base y.
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 10);
        super.slots = new int[8][4];
    }

    private void updateGuard( SceneManager pool) {
        switch (this.phase) {
            case 0: {
                int mask;
                // Phases 2 and 4 run identical code. Stage 6 goes to phase 4 with tint 0, and its
                // limit drops to 96 when any of the low four param bits is set.
                this.phase = this.phase + 2;
                super.flags = 20;
                super.spread = 16;
                super.depth = 4;
                super.bound = 128;
                super.data[9] = super.y;
                if (BaseCanvas.stage == 6) {
                    this.phase = this.phase + 2;
                    super.tint = 0;
                    super.data[0] = 160;
                    mask = super.param & 0xff;
                    if ((mask & 0xf) != 0) {
                        super.data[0] = 96;
                    }
                    super.data[8] = 2;
                    // With any of bits 0x70, the object starts at full offset with y already
                    // shifted by it. data[6] then makes it stay there only while player one is not
                    // held.
                    if ((mask & 0x70) != 0) {
                        super.data[7] = super.data[0];
                        super.data[6] = 1;
                        super.y += super.data[0];
                    }
                } else {
                    super.tint = 25630;
                    super.data[0] = 176;
                    mask = super.param & 0xff;
                    // Only outside stage 6 can param bit 0x80 enable the switchFlags link in
                    // data[5].
                    if ((mask & 0x80) != 0) {
                        super.data[5] = 1;
                    }
                    super.data[8] = 2;
                    if ((mask & 0x70) != 0) {
                        super.data[7] = super.data[0];
                        super.data[6] = 1;
                        super.y += super.data[0];
                    }
                }
                break;
            }
            case 2: {
                boolean dir;
                if (super.data[6] != 0) {
                    // data[1] is both player one's grab flag from probe and the travel direction.
                    // The offset grows while player one is held and shrinks while not, and a
                    // nonzero data[6] swaps the two. Player two's flag in data[2] never moves it.
                    dir = (super.data[1] == 0);
                } else {
                    dir = (super.data[1] != 0);
                }
                boolean allow;
                int speed;
                if (dir) {
                    // The offset moves by data[8] and stops only when it exactly equals data[0],
                    // so the limit must be a multiple of the step. With step 2, the limits 160, 96
                    // and 176 take 80, 48 and 88 frames to cover.
                    if (super.data[0] == super.data[7]) {
                        allow = false;
                        speed = 0;
                    } else {
                        allow = true;
                        speed = (super.data[7] + super.data[8]);
                    }
                } else {
                    if (super.data[7] == 0) {
                        allow = false;
                        speed = 0;
                    } else {
                        allow = true;
                        speed = (super.data[7] - super.data[8]);
                    }
                }
                if (allow) {
                    super.data[7] = speed;
                    super.y = super.data[9] + speed;
                }
                probe(SceneManager.player(), 1, KeyInput.pressedKeys());
                probe(SceneManager.secondPlayer(), 2, 0);
                finishFrame(pool);
                break;
            }
            case 4: {
                boolean dir;
                if (super.data[6] != 0) {
                    dir = (super.data[1] == 0);
                } else {
                    dir = (super.data[1] != 0);
                }
                boolean allow;
                int speed;
                if (dir) {
                    if (super.data[0] == super.data[7]) {
                        allow = false;
                        speed = 0;
                    } else {
                        allow = true;
                        speed = (super.data[7] + super.data[8]);
                    }
                } else {
                    if (super.data[7] == 0) {
                        allow = false;
                        speed = 0;
                    } else {
                        allow = true;
                        speed = (super.data[7] - super.data[8]);
                    }
                }
                if (allow) {
                    super.data[7] = speed;
                    super.y = super.data[9] + speed;
                }
                probe(SceneManager.player(), 1, KeyInput.pressedKeys());
                probe(SceneManager.secondPlayer(), 2, 0);
                finishFrame(pool);
                break;
            }
        }
        updateSlots();
    }

    private void updateSlots() {
        int h = super.data[7];
        if (h > 192) {
            h = 192;
        }
        // The offset is capped at 192, so there are at most seven slots, within the eight made in
        // loadSheet. For example, offset 160 gives (160 >> 5) + 1 = 6 slots, 32 apart, starting at
        // y + 64.
        int count = (h >> 5) + 1;
        super.slotCount = count;
        for (int i = 0; i < count; i++) {
            super.slots[i][0] = super.x;
            super.slots[i][1] = super.y + 80 - 16 - (i << 5);
            super.slots[i][3] = 1;
        }
    }

    // grabs a nearby player and lets it go again on a jump press
    private void probe(Actor other, int stateIdx, int btn) {
        if (other == null) {
            return;
        }
        // stateIdx is 1 or 2. data[stateIdx] is the grab flag and data[stateIdx + 2] the cooldown
        // that blocks a re-grab after release.
        if (super.data[stateIdx] != 0) {
            // A held player that loses flag 0x80 or reaches phase 4 is dropped with the long
            // 60-frame cooldown.
            if ((other.flags & 0x80) == 0 || 4 <= other.phase) {
                other.claimed = 0;
                super.data[stateIdx + 0] = 0;
                super.data[stateIdx + 2] = 60;
                return;
            }
            int dpad = btn & 0x7000;
            // With no bit of 0x7000 in btn, the player is pinned 148 below y each frame. The
            // second player is always passed 0, so only the test above ever frees it.
            if (dpad == 0) {
                other.y = super.y + 148;
                return;
            }
            other.claimed = 0;
            super.data[stateIdx + 0] = 0;
            super.data[stateIdx + 2] = 20;
            if ((dpad & 0xf00) != 0) {
                super.data[stateIdx + 2] = 60;
            }
            int k = KeyInput.pressedKeys();
            if ((k & 4) != 0) {
                other.vx = -640;
            }
            if ((k & 8) != 0) {
                other.vx = 640;
            }
            other.vy = -896;
            other.bits |= 2;
            if (super.data[5] != 0) {
                // switchFlags bit 0 for the low param nibble is set while a player is held and
                // cleared on jump-off, but only when data[5] is set.
                BaseCanvas.switchFlags[super.param & 0xf] &= ~1;
            }
            return;
        }
        // The cooldown drops by one per frame, and the range tests run again on the frame it
        // reaches zero.
        if (super.data[stateIdx + 2] != 0) {
            super.data[stateIdx + 2]--;
            if (super.data[stateIdx + 2] != 0) {
                return;
            }
        }
        // Masking to 16 bits turns the signed difference into one unsigned range test: other.x
        // must lie in [x - 16, x + 16). The next test needs other.y in [y + 136, y + 160).
        if (0x20 <= (other.x - super.x + 16 & 0xffff)) {
            return;
        }
        if (0x18 <= (other.y - super.y - 136 & 0xffff)) {
            return;
        }
        if ((other.claimed & 0x80) != 0) {
            return;
        }
        if (4 <= other.phase) {
            return;
        }
        other.vx = 0;
        other.vy = 0;
        other.accel = 0;
        other.x = super.x;
        other.y = super.y + 148;
        other.mode = 20;
        other.claimed = 1;
        super.data[stateIdx] = 1;
        if (super.data[5] != 0) {
            BaseCanvas.switchFlags[super.param & 0xf] |= 1;
        }
    }

    private void initTable() {
        super.anim = Animations.get(185);
        super.table = WATCH_FRAMES;
    }

    private void updateWatch( SceneManager pool) {
        Actor p = SceneManager.player();
        // Once the first player passes x 2048, this object ends whatever its phase. Phase 6 has no
        // case, so it stays idle.
        if (p.x > 2048) {
            super.active = false;
            super.phase = 6;
            return;
        }
        switch (this.phase) {
            case 0: {
                loadSheetTable(WATCH_PARAMS);
                this.phase = this.phase + 2;
                break;
            }
            case 2: {
                if ((super.flags & 0x80) != 0) {
                    this.phase = this.phase + 2;
                    super.vx = -4096;
                }
                checkRange();
                break;
            }
            case 4: {
                advance();
                checkRange();
                break;
            }
        }
    }

    // deactivates once the object has fallen behind the left edge of the view
    private void checkRange() {
        int limit = SceneManager.cameraX;
        limit -= 64;
        int px = (super.x);
        if (limit > px) {
            super.active = false;
            super.phase = 6;
            return;
        }
        runTable(WATCH_ANIM);
    }

    private void loadFrames(int p) {
        super.anim = Animations.get(192);
        super.table = SWING_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 3);
    }

    private void updateSwing( SceneManager pool) {
        switch (this.phase) {
            case 0: {
                int width;
                loadSheetTable(SWING_PARAMS);
                this.phase = this.phase + 2;
                // Travel is the low param byte times 16, negated when bit 0 of bits is clear. For
                // example, param 5 gives 80. data[2] keeps the start x and data[1] the end x.
                width = ((super.param & 0xff) << 4);
                if ((this.bits & 1) == 0) {
                    width = -width;
                }
                super.data[2] = (super.x);
                super.data[1] = super.data[2] + width;
            }
            // Phase 0 has no break, so the first frame also runs step 0.
            case 2: {
                switch (super.step) {
                    case 0: {
                        int dir;
                        if (((this.bits) & 0x18) != 0) {
                            super.step = super.step + 2;
                            super.vx = 3072;
                            // Speed starts at 3072 and gains 128 each frame in the travel
                            // direction. data[0] keeps that signed gain so step 4 knows which way
                            // to return.
                            super.data[0] = 128;
                            if ((this.bits & 1) == 0) {
                                super.vx = -super.vx;
                                super.data[0] = -super.data[0];
                            }
                            advance();
                            dir = (this.bits);
                            if ((dir & 8) != 0) {
                                attachTo(SceneManager.player());
                            }
                            if ((dir & 16) != 0) {
                                attachTo(SceneManager.secondPlayer());
                            }
                        }
                        break;
                    }
                    case 2: {
                        super.vx += super.data[0];
                        advance();
                        int limit = super.data[1];
                        limit -= (super.x);
                        if ((this.bits & 1) != 0) {
                            limit = -limit;
                        }
                        // limit turns non-negative once x reaches or passes data[1] in the travel
                        // direction. startChase then snaps x to data[1] and launches any riders.
                        if (limit >= 0) {
                            startChase(pool);
                        } else {
                            int dir = this.bits;
                            if ((dir & 8) != 0) {
                                attachTo(SceneManager.player());
                            }
                            if ((dir & 16) != 0) {
                                attachTo(SceneManager.secondPlayer());
                            }
                        }
                        break;
                    }
                    case 4: {
                        int dst = (super.x);
                        int delta = 4;
                        int w = 0;
                        if (super.data[0] >= 0) {
                            w = -1;
                        }
                        if (w != 0) {
                            delta = -delta;
                        }
                        dst += delta;
                        // The return runs at 4 per frame. When the next step meets or crosses the
                        // start, x snaps to data[2] and step goes back to 0. dst is compared as an
                        // unsigned 16-bit value, so x has to stay within 0 to 65535.
                        if (super.data[2] > (dst & 0xffff)) {
                            w = ~w;
                        }
                        if (w == 0) {
                            super.step = 0;
                            dst = super.data[2];
                        }
                        super.x = dst;
                        break;
                    }
                }
                ((BaseCanvas) pool).checkSolid(super.x, super.y, 16, 0, 0, 17, this);
                finishFrame(pool);
                break;
            }
        }
    }

    private void attachTo(Actor other) {
        if (other == null) {
            return;
        }
        other.accel = 0;
        other.vx = 0;
        other.x = (super.x);
        other.bits = other.bits & ~1;
        // The rider's bit 0 is cleared and then set to the opposite of this object's bit 0.
        if ((this.bits & 1) == 0) {
            other.bits |= 1;
        }
    }

    private void startChase(SceneManager pool) {
        super.step = super.step + 2;
        super.x = super.data[1];
        int bits = this.bits;
        if ((bits & 0x18) != 0) {
            Actor pl;
            if ((bits & 8) != 0) {
                // player() is used without a null check while secondPlayer() is checked. The first
                // player must exist whenever bit 8 is set.
                pl = SceneManager.player();
                pl.vx = super.vx;
                pl.vy = -1024;
                pl.bits |= 2;
            }
            if ((bits & 16) != 0) {
                pl = SceneManager.secondPlayer();
                if (pl != null) {
                    pl.vx = super.vx;
                    pl.vy = -1024;
                    pl.bits |= 2;
                }
            }
        }
    }

    private void loadChase(int p) {
        super.anim = Animations.get(189);
        super.table = SPAWN_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 2);
    }

    private void updateSpawn( SceneManager pool) {
        switch (this.phase) {
            case 0:
                this.phase = this.phase + 2;
                // Starting the countdown at 1 spawns the first child on the first phase-2 frame.
                // Later children follow every 64 frames.
                super.data[0] = 1;
                return;
            case 2: {
                super.data[0]--;
                if (super.data[0] == 0) {
                    super.data[0] = 64;
                    spawnChild(pool);
                }
                break;
            }
            case 4: {
                switch (super.step) {
                    case 0: {
                        loadSheetTable(SPAWN_PARAMS);
                        super.variant = 2;
                        super.step = super.step + 2;
                        // Lifetime for step 4: 199 gives 200 frames, or 455 gives 456 when flags
                        // bit 0 is set.
                        super.data[0] = 199;
                        if ((super.flags & 1) != 0) {
                            super.data[0] = 455;
                        }
                        // param is overwritten here, so this step must run only once per child. vy
                        // is -256 only when the low param byte was exactly 126, and 256 otherwise.
                        super.param = ((super.param & 0xff) + -126);
                        int step = 256;
                        if (super.param == 0) {
                            step = -step;
                        }
                        super.vy = step;
                        break;
                    }
                    case 2: {
                        // Steps 2 and 6 only run SPAWN_ANIM. Nothing in this method moves step on
                        // from them.
                        runTable(SPAWN_ANIM);
                        break;
                    }
                    case 4: {
                        super.data[0]--;
                        if (super.data[0] < 0) {
                            super.step = super.step + 2;
                            super.mode = 1;
                        } else {
                            fireAt(pool);
                        }
                        break;
                    }
                    case 6: {
                        runTable(SPAWN_ANIM);
                        break;
                    }
                    case 8: {
                        clearFlags(pool);
                        finishState(pool);
                        return;
                    }
                }
                finishFrame(pool);
                break;
            }
        }
    }

    private void fireAt( SceneManager pool) {
        int oldX = (super.x);
        // Moves first, then tests solids from the x held before the move.
        advance();
        ((BaseCanvas) pool).checkSolid(oldX, super.y, 35, 4, 0, 5, this);
    }

    private void spawnChild( SceneManager pool) {
        Actor child = SceneManager.spawnLinked(this, 189);
        if (child == null) {
            return;
        }
        child.kind = 189;
        child.x = (super.x);
        child.y = (super.y);
        // Children skip phases 0 and 2, starting in phase 4 with the spawner's param and flags.
        child.phase = 4;
        child.param = (super.param);
        child.flags = (super.flags);
    }

    private void loadSpawn(int p) {
        super.anim = Animations.get(184);
        super.table = SHOOT_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 1);
    }

    private void updateShoot( SceneManager pool) {
        switch (this.phase) {
            case 0: {
                // 142 is the param fireShot gives its shots. A shot skips the aiming phases and
                // goes to phase 6, moving until flag 0x80 clears.
                if (super.param == 142) {
                    loadSheetTable(SHOT_PARAMS);
                    this.phase = 6;
                } else {
                    loadSheetTable(SHOOT_PARAMS);
                    this.phase = this.phase + 2;
                }
                break;
            }
            case 2: {
                if ((super.flags & 0x80) != 0) {
                    refreshLinks(pool);
                    if (super.count != 0) {
                        int px = (super.playerDx + 96);
                        // The unsigned compare accepts playerDx in [-96, 96). The first shot then
                        // comes 2 frames later, and later ones every 96.
                        if (192 > (px & 0xffff)) {
                            this.phase = this.phase + 2;
                            super.data[0] = 2;
                        }
                    }
                }
                break;
            }
            case 4: {
                refreshLinks(pool);
                int f = super.side;
                int px = (super.playerDx + 32);
                // variant is 0 while playerDx is in [-32, 32), else (side >> 1) + 1. It picks a
                // row of four in SHOT_OFFSETS, so it must stay 0 to 2, which means side below 4.
                f = (64 <= (px & 0xffff)) ? (f >> 1) + 1 : 0;
                super.variant = f;
                super.data[0]--;
                if (super.data[0] == 0) {
                    super.data[0] = 96;
                    fireShot(pool);
                }
                break;
            }
            case 6: {
                if ((super.flags & 0x80) != 0) {
                    advance();
                    runTable(SHOT_ANIM);
                } else {
                    finishState(pool);
                    return;
                }
                break;
            }
        }
        finishFrame(pool);
    }

    private void fireShot(SceneManager pool) {
        Actor shot = SceneManager.spawnLinked(this, 184);
        if (shot != null) {
            shot.kind = 184;
            shot.variant = 3;
            shot.param = 142;
            shot.x = super.x;
            shot.y = super.y;
            int idx = super.variant << 2;
            shot.x += SHOT_OFFSETS[idx++];
            shot.y += SHOT_OFFSETS[idx++];
            shot.vx = SHOT_OFFSETS[idx++] << 8;
            shot.vy = SHOT_OFFSETS[idx] << 8;
            shot.mode = 0;
            shot.depth = 1;
            shot.tint = 32768;
        }
    }

    private void loadShoot(int p) {
        super.anim = Animations.get(182);
        super.table = TURRET_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 2);
    }

    private void updateTurret(SceneManager pool) {
        switch (this.phase) {
            case 0: {
                loadSheetTable(TURRET_PARAMS);
                // The start phase comes from param bits 1 and 2, giving phase 2, 4, 6 or 8. This
                // must be read before resetAngle masks param to 0xf0, which clears those bits.
                int delay = (super.param & 0xff) & 6;
                this.phase = 2 + delay;
                break;
            }
            case 2: {
                switch (super.step) {
                    case 0:
                        super.step = super.step + 2;
                        resetAngle();
                        break;
                    case 2: {
                        aimAt(pool);
                        int diff = BaseCanvas.globalTimer & 0xf0;
                        if (diff == super.param) {
                            super.step = super.step + 2;
                            super.mode = 0;
                            clearFlags(pool);
                        }
                        break;
                    }
                    case 4:
                        runTable(TURRET_ANIM);
                        break;
                    case 6: {
                        super.step = 2;
                        super.data[0] = 192;
                        break;
                    }
                }
                finishFrame(pool);
                return;
            }
            case 4: {
                switch (super.step) {
                    case 0:
                        super.step = super.step + 2;
                        resetAngle();
                        break;
                    case 2: {
                        aimAt(pool);
                        // data[0] counts down from the masked param, so param 0x40 fires after 65
                        // frames. After that comes 33 frames of step 4, then a 192 reload before
                        // the next countdown.
                        super.data[0]--;
                        if (super.data[0] < 0) {
                            super.step = super.step + 2;
                            super.data[0] = 32;
                            super.mode = 3;
                            super.counter1 = 0;
                            super.counter2 = 0;
                            clearFlags(pool);
                            spawnBullet(pool);
                        }
                        break;
                    }
                    case 4: {
                        super.data[0]--;
                        if (super.data[0] < 0) {
                            super.step = 2;
                            super.variant = 0;
                            super.data[0] = 192;
                        } else {
                            runTable(TURRET_ANIM);
                        }
                        break;
                    }
                }
                finishFrame(pool);
                return;
            }
            case 6: {
                switch (super.step) {
                    case 0: {
                        aimAt(pool);
                        // Waits until a player is riding (bit 8 or 16), then gives it 17 frames
                        // before clearFlags lets it go.
                        if ((this.bits & 0x18) != 0) {
                            super.step = super.step + 2;
                            super.data[0] = 16;
                        }
                        break;
                    }
                    case 2: {
                        aimAt(pool);
                        super.data[0]--;
                        if (super.data[0] < 0) {
                            super.step = super.step + 2;
                            super.mode = 0;
                            refreshLinks(pool);
                            int span = super.side;
                            // Bit 0 ends up set exactly when refreshLinks reports side 0.
                            this.bits &= ~1;
                            if (span == 0) {
                                this.bits |= 1;
                            }
                            clearFlags(pool);
                        }
                        break;
                    }
                    case 4: {
                        runTable(TURRET_ANIM);
                        break;
                    }
                    case 6:
                        super.step = 0;
                        break;
                }
                finishFrame(pool);
                return;
            }
            case 8: {
                switch (super.step) {
                    case 0:
                        super.step = super.step + 2;
                        super.variant = 2;
                        resetAngle();
                        return;
                    case 2: {
                        scanTarget(pool);
                        super.data[0]--;
                        if (super.data[0] >= 0) {
                            super.step = super.step + 2;
                            super.mode = 4;
                            clearFlags(pool);
                            return;
                        }
                        runTable(TURRET_ANIM);
                        break;
                    }
                    case 4:
                        runTable(TURRET_ANIM);
                        break;
                    case 6: {
                        super.step = 2;
                        super.data[0] = 192;
                        break;
                    }
                }
                return;
            }
        }
    }

    private void resetAngle() {
        // Keeps only bits 4 to 7 of param, so data[0] becomes a multiple of 16 from 0 to 240.
        // Phase 2 waits for globalTimer & 0xf0 to equal this value.
        super.param &= 240;
        super.data[0] = super.param;
    }

    private void aimAt(SceneManager pool) {
        ((BaseCanvas) pool).checkTouch(super.x, super.y, 40, 4, 4, 8, this);
    }

    private void scanTarget(SceneManager pool) {
        ((BaseCanvas) pool).checkTouch(super.x, super.y, 19, 24, 24, 8, this);
    }

    // lets go of any player standing on this object
    private void clearFlags(SceneManager pool) {
        if ((this.bits & 0x18) == 0) {
            return;
        }
        Actor p;
        if ((this.bits & 8) != 0) {
            this.bits = this.bits & ~8;
            p = SceneManager.player();
            p.bits = p.bits & ~8;
            p.bits |= 2;
        }
        if ((this.bits & 16) != 0) {
            this.bits = this.bits & ~16;
            p = SceneManager.secondPlayer();
            if (p != null) {
                p.bits = p.bits & ~8;
                p.bits |= 2;
            }
        }
    }

    private void spawnBullet(SceneManager pool) {
        Actor b = SceneManager.spawnLinked(this, 183);
        if (b != null) {
            b.kind = 183;
            b.param = 114;
            b.x = super.x;
            b.y = super.y;
        }
    }

    private void loadTurret(int p) {
        super.anim = Animations.get(190);
        super.table = DROP_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 2);
    }

    private void updateDrop(SceneManager pool) {
        switch (this.phase) {
            case 0: {
                loadSheetTable(DROP_PARAMS);
                this.phase = this.phase + 2;
                resetAngle();
                return;
            }
            case 2: {
                Actor p = SceneManager.player();
                // Triggers while player x lies in (x - 136, x + 32). Phase 6 stops dropping once
                // the player is beyond x + 32.
                if (((super.x)) - 136 < p.x && ((super.x)) + 32 > p.x) {
                    this.phase = this.phase + 2;
                    super.mode = 0;
                    super.data[0] = 160;
                }
                finishFrame(pool);
                return;
            }
            case 4:
            case 8: {
                runTable(DROP_ANIM);
                finishFrame(pool);
                return;
            }
            case 6: {
                Actor p = SceneManager.player();
                if (((super.x)) + 32 < p.x) {
                    this.phase = this.phase + 2;
                    super.mode = 1;
                    clearFlags(pool);
                } else {
                    dropBomb(pool);
                }
                finishFrame(pool);
                return;
            }
            case 10: {
                this.phase = 2;
                super.data[0] = 64;
                finishFrame(pool);
                break;
            }
        }
    }

    private void dropBomb(SceneManager pool) {
        // Solids are tested only on variants 3 and 4. Other frames release riders instead.
        if (super.variant == 3 || super.variant == 4) {
            ((BaseCanvas) pool).checkSolid(super.x, super.y, 43, 24, 0, 25, this);
        } else {
            clearFlags(pool);
        }
    }

    private void loadDrop(int p) {
        super.anim = Animations.get(193);
        super.table = SEEK_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 3);
    }

    private void updateSeek(SceneManager pool) {
        switch (this.phase) {
            case 0: {
                loadSheetTable(SEEK_PARAMS);
                this.phase = this.phase + 2;
                int mul = super.param & 0xff;
                // The hold limit is the low param byte times 60 frames, so 3 gives 180. A limit of
                // 0 is never counted down, so the player stays held until key bit 0x10.
                super.data[0] = mul * 60;
                super.tint = 32767;
            }
            // Phase 0 falls through, so the first frame also runs the capture test.
            case 2: {
                Actor p = SceneManager.player();
                if (super.data[1] == 0) {
                    if (super.armed != 0) {
                        int limit = (super.x) - 20;
                        if (p.x > limit) {
                            super.armed = 0;
                            // armed is cleared before this test, so a player in phase 4 or above
                            // when crossing ends all later capture attempts.
                            if (4 <= p.phase) {
                                finishFrame(pool);
                                return;
                            }
                            p.vx = 0;
                            p.vy = 0;
                            // The player is held 20 left of x with bit 0 cleared, and playerLocked
                            // stays set until the release below.
                            p.x = (super.x) - 20;
                            p.bits = p.bits & ~1;
                            p.mode = 17;
                            p.claimed = 1;
                            BaseCanvas.playerLocked = 1;
                            super.data[1] = 1;
                        }
                    }
                    finishFrame(pool);
                    return;
                }
                boolean process = false;
                if (super.data[0] == 0) {
                    process = true;
                } else {
                    super.data[0]--;
                    // When the limit runs out, the key handling is skipped and the release runs in
                    // that same frame.
                    if (super.data[0] == 0) {
                        process = false;
                    } else {
                        process = true;
                    }
                }
                if (process) {
                    int limit = (super.y) - 24;
                    int b = KeyInput.heldKeys();
                    if ((b & 1) != 0) {
                        p.y--;
                        // Up and down move the player 1 per held frame, clamped to 24 either side
                        // of y.
                        if (p.y <= limit) {
                            p.y = limit;
                        }
                    }
                    limit = (super.y) + 24;
                    if ((b & 2) != 0) {
                        p.y++;
                        if (p.y > limit) {
                            p.y = limit;
                        }
                    }
                    b = KeyInput.heldKeys();
                    if ((b & 0x10) == 0) {
                        finishFrame(pool);
                        return;
                    }
                }
                // release the player and split into a group of four
                super.sub = 0;
                p.claimed = 0;
                BaseCanvas.playerLocked = 0;
                super.data[1] = 0;
                layoutGroup(pool, GROUP_DELAYS, GROUP_OFFSETS);
            }
            // No break: after the split, this instance runs phase 4 in the same frame. layoutGroup
            // has already set its phase to 4.
            case 4: {
                // data[2] is the ship's start delay. Once it reaches zero, each frame moves the
                // ship and adds 8 to vy.
                if (super.data[2] == 0) {
                    advance();
                    super.vy += 8;
                    runTable(SEEK_ANIM);
                    super.tint |= 32768;
                    super.depth = 0;
                } else {
                    super.data[2]--;
                }
                if ((super.flags & 0x80) == 0) {
                    finishState(pool);
                    return;
                }
                break;
            }
        }
    }

    private void layoutGroup(SceneManager pool, int[] delta, int[] pos) {
        int d = 0;
        int ipos = 0;
        int x = (super.x);
        int y = (super.y);
        int depth = (super.depth);
        for (int i = 0; i < 4; i++) {
            // Ship 0 is this object and the other three are spawned. A failed spawn uses no table
            // entries, so the next ship takes its offsets and delay.
            Actor ship = (i == 0) ? this : SceneManager.spawnLinked(this, super.kind);
            if (ship != null) {
                ship.phase = 4;
                ship.kind = super.kind;
                ship.tint = super.tint;
                ship.flags = 132;
                ship.x = x + pos[ipos++];
                ship.y = y + pos[ipos++];
                ship.depth = depth;
                ship.spread = 16;
                ship.variant = 1;
                ship.vx = -1024;
                ship.vy = 0;
                ship.data[2] = delta[d++];
            }
        }
    }

    private void initFloat() {
        super.anim = Animations.get(186);
        super.table = LIFT_FRAMES;
    }

    private void updateLift(SceneManager pool) {
        switch (this.phase) {
            case 0: {
                loadSheetTable(LIFT_PARAMS);
                this.phase = this.phase + 2;
                super.mode = 2;
                return;
            }
            case 2: {
                runTable(LIFT_ANIM);
                finishFrame(pool);
                break;
            }
        }
    }

    private void loadLift(int p) {
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 4);
    }

    private void updateFly( SceneManager pool) {
        switch (this.phase) {
            case 0:
                this.phase += 2;
                super.flags = 4;
                super.spread = 24;
                super.depth = 4;
            case 2: {
                checkTrigger(SceneManager.player(), 0, KeyInput.pressedKeys());
                checkTrigger(SceneManager.secondPlayer(), 1, 0);
                stepFly(pool);
                break;
            }
        }
    }

    /**
     * Holds a player at this object's y until a jump press. stateIdx 0 or 1 picks the grab flag,
     * and the entry two further on is its cooldown.
     */
    private void checkTrigger(Actor other, int stateIdx, int btn) {
        if (other == null) {
            return;
        }
        if (super.data[stateIdx] != 0) {
            // Only a press in 0x7000 frees a held player here. The 18-frame cooldown stops an
            // immediate re-grab.
            if ((btn & 0x7000) != 0) {
                other.claimed = 0;
                super.data[stateIdx] = 0;
                super.data[stateIdx + 2] = 18;
                other.vy = -1024;
            }
            return;
        }
        if (super.data[stateIdx + 2] != 0) {
            super.data[stateIdx + 2]--;
            if (super.data[stateIdx + 2] != 0) {
                return;
            }
        }
        // Same unsigned test as probe: other.x in [x - 24, x + 24) and other.y in [y - 16, y). The
        // phase limit here is 6 rather than 4.
        if (0x30 <= (other.x - super.x + 24 & 0xffff)) {
            return;
        }
        if (0x10 <= (other.y - super.y + 16 & 0xffff)) {
            return;
        }
        if ((other.claimed & 0x80) != 0) {
            return;
        }
        if (6 <= other.phase) {
            return;
        }
        other.vx = 0;
        other.vy = 0;
        other.accel = 0;
        other.y = super.y;
        other.mode = 20;
        other.claimed = 1;
        super.data[stateIdx] = 1;
    }

    private void loadFly(int p) {
        super.anim = Animations.get(194);
        super.table = BOMB_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 1);
    }

    private void updateBomb( SceneManager pool) {
        switch (this.phase) {
            case 0: {
                loadSheetTable(BOMB_PARAMS);
                this.phase = this.phase + 2;
                return;
            }
            case 2: {
                Actor p = SceneManager.player();
                // The player's mode is sampled before checkTouch, so the test below sees the mode
                // from before any contact this frame.
                super.data[0] = p.mode;
                int oldX = (super.x);
                ((BaseCanvas) pool).checkTouch(oldX, super.y, 27, 8, 9, 8, this);
                // Acts only when the touch set bit 8 and the sampled mode was 2. It then clears
                // the rider bit on both objects, spawns kind 39 here and ends this object.
                if ((super.bits & 8) != 0 && super.data[0] == 2) {
                    BaseCanvas.eventTimer = 10368;
                    super.bits &= ~8;
                    Actor fx = SceneManager.spawn(39);
                    if (fx != null) {
                        fx.kind = 39;
                        fx.phase = fx.phase + 2;
                        fx.x = (super.x);
                        fx.y = (super.y);
                    }
                    p.bits |= 2;
                    p.bits &= ~8;
                    BaseCanvas.eventFlag = 1;
                    finishState(pool);
                    return;
                }
                finishFrame(pool);
                break;
            }
        }
    }

    private void loadBomb(int p) {
        super.anim = Animations.get(188);
        super.table = SWAP_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 2);
    }

    private void updateSwap(SceneManager pool) {
        switch (super.phase) {
            case 0: {
                loadSheetTable(SWAP_PARAMS);
                super.phase = super.phase + 2;
                super.data[1] = (super.x);
                return;
            }
            case 2: {
                // Pins x to the spawn x kept in data[1] every frame.
                super.x = super.data[1] + 0;
                runTable(SWAP_ANIM);
                break;
            }
        }
    }

    private void loadSwap(int p) {
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 3);
    }

    private void updateCatch(SceneManager pool) {
        switch (super.phase) {
            case 0: {
                super.phase = super.phase + 2;
                super.tint = 1724;
                super.flags |= 4;
                super.spread = 16;
                super.depth = 5;
                int s = super.param & 3;
                super.variant = s;
                // data[2] is the half-height of the vertical window, taken from SPEEDS by param &
                // 3: 32, 64, 128 or 256.
                super.data[2] = SPEEDS[s];
                Actor p = SceneManager.player();
                // data[0] and data[1] start at 1 when that player begins right of x.
                if (p.x > ((super.x))) {
                    super.data[0] = 1;
                }
                p = SceneManager.secondPlayer();
                if (p != null && p.x > ((super.x))) {
                    super.data[1] = 1;
                }
            }
            // Phase 0 falls through, so both players are checked on the first frame.
            case 2: {
                checkCatch(SceneManager.player(), 0);
                checkCatch(SceneManager.secondPlayer(), 1);
                break;
            }
        }
    }

    // reacts when a player crosses the object's x position within its vertical range
    private void checkCatch(Actor player, int stateIdx) {
        if (player == null) {
            return;
        }
        if (super.data[stateIdx] == 0) {
            if (player.x < ((super.x))) {
                return;
            }
            super.data[stateIdx] = 1;
            if ((((super.y) - super.data[2]) <= player.y) && (((super.y) + super.data[2]) > player.y)) {
                // data[0] is also player one's side flag, so a crossing by either player inside [y
                // - data[2], y + data[2]) rewrites it.
                super.data[0] = 0;
                if ((super.flags & 1) == 0) {
                    super.data[0] = 1;
                }
            }
        } else {
            if (player.x >= ((super.x))) {
                return;
            }
            super.data[stateIdx] = 1;
            if ((((super.y) - super.data[2]) <= player.y) && (((super.y) + super.data[2]) > player.y)) {
                super.data[0] = 0;
                if ((super.flags & 1) != 0) {
                    super.data[0] = 1;
                }
            }
        }
    }

    private void initSlide() {
        super.anim = Animations.get(173);
        super.table = SLIDE_FRAMES;
    }

    private void updateSlide(SceneManager pool) {
        switch (this.phase) {
            case 0: {
                loadSheetTable(SLIDE_PARAMS);
                this.phase = this.phase + 2;
                super.variant = 0;
                return;
            }
            case 2: {
                int oldX = (super.x);
                ((BaseCanvas) pool).checkTouch(oldX, super.y, 27, 8, 8, 8, this);
                finishFrame(pool);
                break;
            }
        }
    }

    private void loadSlide(int p) {
        super.anim = Animations.get(174);
        super.table = WALK_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 1);
    }

    private void updateWalk( SceneManager pool) {
        switch (this.phase) {
            case 0:
                loadSheetTable(WALK_PARAMS);
                this.phase += 2;
                super.variant = 21;
                if ((super.flags & 1) != 0) {
                    super.bits |= 1;
                }
                break;
            case 2: {
                if ((super.flags & 0x80) != 0) {
                    refreshLinks(pool);
                    int px = super.playerDx + 96;
                    // px is compared without the 16-bit mask used in updateShoot, so any playerDx
                    // below 96 triggers, however far negative.
                    if (192 > px) {
                        this.phase += 2;
                    }
                }
                break;
            }
            case 4: {
                int oldPhase = this.phase;
                runTable(WALK_OPEN_ANIM);
                // The open animation finishes by changing phase, and only then are the idle fields
                // set.
                if (this.phase != oldPhase) {
                    super.variant = 8;
                    super.counter1 = 0;
                    super.mode = 0;
                    super.counter2 = 0;
                    super.sub = 6;
                }
                break;
            }
            case 6:
                // The single slot is made once, on the first idle frame, at the position held
                // then.
                if (super.slots == null) {
                    super.slots = new int[1][4];
                    super.slots[0][0] = super.x;
                    super.slots[0][1] = super.y;
                    super.slots[0][3] = 7;
                    super.slotCount = 1;
                }
                runTable(WALK_IDLE_ANIM);
                break;
            case 8: {
                if ((super.flags & 0x80) != 0) {
                    // data[0] counts frames between shots. Phase 12 reloads it with 64 after each
                    // firing animation.
                    if (super.data[0] == 0) {
                        this.phase += 2;
                        super.variant = 11;
                        super.counter1 = 0;
                        super.mode = 0;
                        super.counter2 = 0;
                        spawnWalker(pool);
                        break;
                    }
                    super.data[0]--;
                }
                break;
            }
            case 10:
                runTable(WALK_FIRE_ANIM);
                break;
            case 12:
                this.phase = 8;
                super.data[0] = 64;
                break;
            case 14:
                if ((super.flags & 0x80) != 0) {
                    advance();
                    runTable(WALKER_ANIM);
                    break;
                }
                finishState(pool);
                return;
        }
        finishFrame(pool);
    }

    private void spawnWalker(SceneManager pool) {
        Actor c = SceneManager.spawnLinked(this, 174);
        if (c != null) {
            c.kind = 174;
            c.variant = 13;
            c.param = 70;
            c.x = (super.x);
            c.y = (super.y) + 11;
            int s = -512;
            int px = -8;
            // Flags bit 0 picks the side, as it does for bits bit 0 in phase 0. By default the
            // walker starts 8 left at vx -512; with the bit set it starts 8 right at 512.
            if ((super.flags & 1) != 0) {
                s = 512;
                px = 8;
            }
            c.vx = s;
            c.x += px;
            c.loadSheetTable(WALKER_PARAMS);
            // The child starts in phase 14, which moves and animates it until flag 0x80 clears.
            c.phase = 14;
        }
    }

    private void loadWalk(int p) {
        super.anim = Animations.get(196);
        super.table = FALL_FRAMES;
        super.data = SceneManager.objectData[p];
        ArrayReader.fill(super.data, 0, 1);
    }

    private void updateFall(SceneManager pool) {
        switch (super.phase) {
            case 0: {
                loadSheetTable(FALL_PARAMS);
                super.phase = super.phase + 2;
                super.counter2 = 7;
                int r = ArrayReader.random();
                // r is 0 to 28 in steps of 4, shifting the start left of the spawn point.
                r &= 0x1c;
                super.x -= r;
                super.y += 16;
                super.vy = (-256);
                super.vx = (-256);
                return;
            }
            case 2: {
                advance();
                // The frame advances every 8 frames. With variants 0 to 4, the object ends after
                // 40 frames.
                super.counter2--;
                if (super.counter2 < 0) {
                    super.counter2 = 7;
                    super.variant++;
                    if (super.variant == 5) {
                        finishState(pool);
                        return;
                    }
                }
                break;
            }
        }
    }

    
}
