/*
 * Base for pooled game objects. The static create picks one of ActorPool's factory methods by type
 * number, resetState wipes fields for reuse, and subclasses supply init, update and paint.
 * Position is an integer posX/posY plus a 16-bit fraction each, moved by velocities in 1/256 units
 * through the pack and unpack pairs. stepFrames drives animation from a sequence table whose
 * negative entries step routine, subRoutine or damageTaken, and drawSprite hands the chosen frame
 * to ActorPool. The offscreen checks return the actor to ActorPool and clear its markers in
 * Renderer, while the static dispatch methods route numbered stage hooks to other classes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class Actor {
    public int state = 0;
    public int tileX;
    public int pathIndex;
    public int collisionFlags;
    public int scrollX;
    public int animTimer;
    public Image[] images;
    public int[][] frameTable;
    public int clipWidth;
    public int clipHeight;
    public boolean visible = false;
    public int hitPoints;
    public int attackPower;
    public int maxSpeed = 30;
    public int gravity = 0;
    public int priority;
    public int touchType;
    public int frameIndex;
    public int velX;
    public int velY;
    public int feetOffset;
    public int boundLeft;
    public int halfWidth;
    public int halfHeight;
    public int health;
    public int energy;
    public int[] params;
    public int status;
    public boolean drawable = true;
    public int posX;
    public int posY;
    public int fracX;
    public int fracY;
    public int layer;
    public int[][] childFrames;
    public int subFrame;
    public int frameTimer;
    public int soundId;
    public int targetX;
    public int targetY;
    public int routine;
    public int subRoutine;
    public int damageTaken;
    public int currentSeq;
    public int lastSeq;
    public int rotation;
    public int mirror;
    public int childCount;
    public int ammo;
    public int wait;
    public int lives;
    public int paletteIndex;
    public boolean dead;
    public int speedX;
    public int speedY;
    public Actor target;
    public int chainCount;
    public int stepSize;
    public int layoutIndex;
    public int spawnRow;
    public int startX;
    public int startY;
    public int bounceCount;
    public boolean releasable;
    public Object attachment;
    public int playerSideX;
    public int playerSideY;
    public int deltaX;
    public int deltaY;
    public int kind;
    public int category;
    public int param;
    public int rideState;
    public int hits;
    public int active;
    public int timer;
    public int animDelay;
    public int spawned;
    public int lifeMax;
    public int recoil;
    public int stateFlags;
    public int lockTimer;
    public int signal;
    public int dropping;

    {
        // -1 means no spawn row; every release path clears Renderer.spawnActive only when spawnRow
        // is 0 or more.
        this.spawnRow = -1;
        // Starts true so the offscreen checks may release the actor while it is inside world
        // bounds.
        this.releasable = true;
    }

    /**
     * With either reference null, drawSprite draws nothing, child frames included.
     */
    public final void clearFrames() {
        this.images = null;
        this.frameTable = null;
    }

    /**
     * Restores defaults for reuse from the pool. It leaves state, tileX, maxSpeed, gravity,
     * params, ammo, mirror, target, playerSideX, playerSideY, deltaX and deltaY untouched, so a reused
     * actor keeps their old values.
     */
    public final void resetState() {
        this.pathIndex = 0;
        this.collisionFlags = 0;
        this.scrollX = 0;
        this.animTimer = 0;
        this.images = null;
        this.frameTable = null;
        this.clipWidth = 0;
        this.clipHeight = 0;
        this.visible = false;
        this.hitPoints = 0;
        this.attackPower = 0;
        this.priority = 0;
        this.touchType = 0;
        this.frameIndex = 0;
        this.velX = 0;
        this.velY = 0;
        this.feetOffset = 0;
        this.boundLeft = 0;
        this.halfWidth = 0;
        this.halfHeight = 0;
        this.health = 0;
        this.energy = 0;
        this.status = 0;
        this.drawable = true;
        this.posX = 0;
        this.fracX = 0;
        this.posY = 0;
        this.fracY = 0;
        this.layer = 0;
        this.childFrames = null;
        this.subFrame = 0;
        this.frameTimer = 0;
        this.soundId = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.routine = 0;
        this.subRoutine = 0;
        this.damageTaken = 0;
        this.currentSeq = 0;
        this.lastSeq = 0;
        this.wait = 0;
        this.lives = 0;
        this.paletteIndex = 0;
        this.dead = false;
        this.speedX = 0;
        this.speedY = 0;
        this.chainCount = 0;
        this.stepSize = 0;
        this.layoutIndex = 0;
        this.spawnRow = -1;
        this.childCount = 0;
        this.startX = 0;
        this.startY = 0;
        this.bounceCount = 0;
        this.rotation = 0;
        this.releasable = true;
        this.attachment = null;
    }

    /**
     * Returns null for any type number not listed, since the switch has no default. Several
     * numbers share one factory, which is passed the type number as well.
     */
    public static Actor create(int actorType, int spawnParams) {
        Actor actor = null;
        switch (actorType) {
            case 1:
            case 2:
            case 5:
                actor = ActorPool.createType1(actorType, spawnParams);
                break;
            case 3:
            case 6:
            case 13:
            case 21:
            case 24:
            case 25:
            case 28:
            case 31:
            case 38:
            case 45:
            case 46:
            case 49:
            case 50:
            case 54:
            case 62:
            case 64:
            case 65:
            case 88:
            case 106:
            case 107:
            case 114:
            case 116:
            case 121:
            case 122:
            case 132:
                actor = ActorPool.createType3(actorType, spawnParams);
                break;
            case 7:
            case 51:
            case 61:
            case 63:
            case 67:
            case 69:
            case 72:
            case 74:
            case 80:
                actor = ActorPool.createType7(actorType, spawnParams);
                break;
            case 8:
            case 10:
            case 37:
            case 39:
            case 40:
            case 41:
            case 52:
            case 53:
            case 55:
            case 56:
            case 57:
            case 58:
            case 126:
            case 221:
            case 223:
            case 224:
                actor = ActorPool.createType8(actorType, spawnParams);
                break;
            case 11:
            case 27:
            case 29:
            case 30:
            case 120:
            case 123:
            case 165:
            case 166:
            case 167:
            case 168:
            case 169:
            case 170:
            case 171:
                actor = ActorPool.createType11(actorType, spawnParams);
                break;
            case 17:
            case 73:
            case 75:
            case 92:
            case 157:
                actor = ActorPool.createType17(actorType, spawnParams);
                break;
            case 20:
            case 22:
            case 47:
            case 48:
            case 146:
            case 147:
            case 149:
            case 150:
            case 151:
                actor = ActorPool.createType20(actorType, spawnParams);
                break;
            case 32:
            case 81:
            case 82:
            case 83:
            case 84:
            case 85:
            case 86:
            case 87:
            case 93:
            case 137:
            case 175:
            case 197:
            case 199:
            case 222:
                actor = ActorPool.createType32(actorType, spawnParams);
                break;
            case 34:
            case 35:
            case 36:
            case 43:
            case 130:
            case 131:
            case 140:
            case 141:
            case 142:
            case 143:
            case 145:
                actor = ActorPool.createType34(actorType, spawnParams);
                break;
            case 42:
            case 117:
            case 118:
            case 119:
            case 127:
            case 129:
            case 158:
            case 163:
                actor = ActorPool.createType42(actorType, spawnParams);
                break;
            case 66:
            case 71:
            case 100:
            case 101:
            case 102:
            case 103:
            case 104:
            case 105:
            case 108:
            case 109:
            case 110:
            case 112:
            case 113:
            case 159:
            case 160:
            case 161:
            case 162:
            case 164:
                actor = ActorPool.createType66(actorType, spawnParams);
                break;
            case 68:
            case 133:
            case 134:
            case 200:
            case 210:
            case 211:
            case 212:
            case 213:
            case 214:
            case 215:
            case 216:
            case 220:
                actor = ActorPool.createType68(actorType, spawnParams);
                break;
            case 128:
                // Type 128 is the only stage-dependent case: stage 6 builds it through
                // createType139, every other stage through createType42.
                if (Renderer.stageId == 6) {
                    actor = ActorPool.createType139(actorType, spawnParams);
                } else {
                    actor = ActorPool.createType42(actorType, spawnParams);
                }
                break;
            case 139:
            case 173:
            case 174:
            case 182:
            case 184:
            case 185:
            case 186:
            case 188:
            case 189:
            case 190:
            case 192:
            case 193:
            case 194:
            case 196:
            case 217:
                actor = ActorPool.createType139(actorType, spawnParams);
                break;
            case 153:
            case 154:
            case 155:
            case 172:
            case 178:
            case 179:
            case 180:
            case 181:
                actor = ActorPool.createType153(actorType, spawnParams);
                break;
            case 198:
                actor = ActorPool.createType198(actorType, spawnParams);
                break;
        }
        return actor;
    }

    public abstract void update(ActorPool pool);

    public abstract void paint(Graphics g);

    /**
     * Draws nothing unless both images and frameTable are set. The main frame is skipped when
     * frameIndex is out of range or drawable is false, but child frames are drawn either way,
     * sharing the actor's flags, priority, palette and layer.
     */
    public final void drawSprite(ActorPool pool) {
        if (this.images != null && this.frameTable != null) {
            if (this.frameIndex >= 0 && this.frameIndex < this.frameTable.length && this.drawable) {
                pool.drawFrame(this.images, this.frameTable, this.frameIndex, this.collisionFlags, 
                    this.posX, this.posY, this.priority, this.paletteIndex, this.layer);
            }
            // Each child row gives x in [0], y in [1] and the frame index in [3], and [2] is not
            // read here. The child index gets no range test, so it must be valid for frameTable.
            if (this.childFrames != null) {
                int idx = this.childFrames.length;
                // Walks rows from last to first, so with rows A then B, B is drawn before A.
                while (--idx >= 0) {
                    pool.drawFrame(this.images, this.frameTable, this.childFrames[idx][3], 
                        this.collisionFlags, this.childFrames[idx][0], 
                        this.childFrames[idx][1], this.priority, this.paletteIndex, this.layer);
                }
            }
        }
    }

    public abstract void init(int type, int index);

    /**
     * Grows velY by 54 on every call before moving, so the vertical step increases each tick.
     */
    public final void fall() {
        // Example from rest: velY goes 54, 108, 162, so the drop per tick is 54/256, 108/256 and
        // 162/256 of a pixel, and after five calls velY is 270, a little over one pixel per tick.
        this.velY += 54;
        this.updatePosition();
    }

    public final void updatePosition() {
        // velX and velY are steps in 1/256 units. Shifted left by 8, they land in the low
        // half and carry into the high half. Example: posX 10, fracX 0xFF00 and velX 1
        // give posX 11, fracX 0.
        this.unpackX(this.packX() + (this.velX << 8));
        this.unpackY(this.packY() + (this.velY << 8));
    }

    // position as 16.16 fixed point: integer part in the high half, fraction in the low half
    public final int packX() {
        return this.posX << 16 | (this.fracX & 0xFFFF);
    }

    public final void unpackX(int value) {
        // Masking keeps the result in 0..65535, so moving below 0 wraps to a large value.
        // checkOffscreen treats such a value as outside the world and releases the actor. Example:
        // posX 0, fracX 0, velX -1 give posX 65535.
        this.posX = (value >> 16) & 0xFFFF;
        this.fracX = value & 0xFFFF;
    }

    public final int packY() {
        return this.posY << 16 | (this.fracY & 0xFFFF);
    }

    public final void unpackY(int value) {
        this.posY = (value >> 16) & 0xFFFF;
        this.fracY = value & 0xFFFF;
    }

    /**
     * Halts sound effects, music and animations together through their static stop calls.
     */
    public static final void stopAll() {
        SoundPlayer.stop();
        MusicPlayer.stop();
        Animations.stop();
    }

    /**
     * Routes a stage command to one class's load hook. Numbers 1 to 3, 8, 9, any above 16 and any
     * negative do nothing.
     */
    public static final void dispatchCommand(int command) {
        switch (command) {
            case 0:
                Animation.preloadAll();
                break;
            case 4:
            case 5:
                EnemySprite.runCommand();
                break;
            case 6:
                GameObject.preloadAll();
                break;
            case 7:
                ByteUtils.runCommand();
                break;
            case 10:
                Resources.runCommand();
                break;
            case 11:
                Sprite.preloadAll();
                break;
            case 15:
                // No break, so command 15 runs ScoreTracker.runCommand and then falls into
                // HudRenderer.runCommand.
                ScoreTracker.runCommand();
            case 12:
                HudRenderer.runCommand();
                break;
            case 13:
                SceneManager.runCommand();
                break;
            case 14:
                ByteReader.runCommand();
                break;
            case 16:
                FrameSprite.preloadAll();
                break;
        }
    }

    /**
     * Release counterpart of dispatchCommand, but the numbers map to other classes: 4 and 5
     * release Sprite here while dispatchCommand sends them to EnemySprite. Numbers 0 to 3 and 8 to
     * 10 do nothing.
     */
    public static final void dispatchEffect(int effect) {
        switch (effect) {
            case 0:
                break;
            case 4:
            case 5:
                Sprite.releaseAll();
                break;
            case 6:
                FrameSprite.releaseAll();
                break;
            case 7:
                HudRenderer.runEffect();
                break;
            case 11:
                ByteUtils.runEffect();
                break;
            case 12:
                ScoreTracker.runEffect();
                break;
            case 13:
                Animation.releaseAll();
                break;
            case 14:
                GameObject.releaseAll();
                break;
            case 15:
                SceneManager.runEffect();
                break;
            case 16:
                EnemySprite.runEffect();
                break;
        }
    }

    public static final void releaseResources() {
        CameraController.release();
    }

    /**
     * Each seqTable row holds the ticks per frame in [0] and its entries from [1], and subFrame s
     * selects entry [s + 1]. Call once per tick with currentSeq set to a valid row.
     */
    public final void stepFrames(int[][] seqTable) {
        // Setting currentSeq to a new row restarts it at its first entry with a full timer.
        if (this.currentSeq != this.lastSeq) {
            this.lastSeq = this.currentSeq;
            this.subFrame = 0;
            this.frameTimer = seqTable[this.currentSeq][0];
            this.frameIndex = seqTable[this.currentSeq][1];
        }
        this.frameTimer--;
        if (this.frameTimer <= 0) {
            this.frameTimer = seqTable[this.currentSeq][0];
            // The modulo wraps after the last entry. Example: row {4, 10, 11, 12} shows 10, then
            // every 4 ticks 11, 12 and 10 again, since subFrame runs 0, 1, 2, 0.
            this.subFrame = (this.subFrame + 1) % (seqTable[this.currentSeq].length - 1);
            int entry = seqTable[this.currentSeq][this.subFrame + 1];
            // negative entries are control codes, others are frame indices
            switch (entry) {
                // Codes -7, -6 and -5 leave currentSeq at -1, which the next call would use as a
                // row index, so the caller must choose a new sequence first. frameIndex keeps its
                // old value.
                case -7:
                    this.damageTaken += 2;
                    this.currentSeq = -1;
                    break;
                case -6:
                    this.subRoutine += 2;
                    this.currentSeq = -1;
                    break;
                case -5:
                    this.subRoutine = 0;
                    this.currentSeq = -1;
                    break;
                // Steps past the -4 entry so the following tick's read lands on the entry after
                // it. frameIndex is not changed on this tick.
                case -4:
                    this.routine += 2;
                    this.subFrame = (this.subFrame + 1) % (seqTable[this.currentSeq].length - 1);
                    break;
                // The entry after -3 names the row to switch to. The new row starts at once with
                // its first frame and a full timer.
                case -3:
                    this.currentSeq = seqTable[this.currentSeq][this.subFrame + 2];
                    this.lastSeq = this.currentSeq;
                    this.subFrame = 0;
                    this.frameTimer = seqTable[this.currentSeq][0];
                    this.frameIndex = seqTable[this.currentSeq][1];
                    break;
                // The entry after -2 is how far back to step. Example: row {3, 5, 6, 7, -2, 3}
                // reaches -2 at subFrame 3, steps back 3 to subFrame 0 and shows frame 5, so 5, 6,
                // 7 loop without reaching the wrap.
                case -2:
                    this.subFrame -= seqTable[this.currentSeq][this.subFrame + 2];
                    this.frameIndex = seqTable[this.currentSeq][this.subFrame + 1];
                    break;
                // Restarts the row at its first entry.
                case -1:
                    this.subFrame = 0;
                    this.frameIndex = seqTable[this.currentSeq][this.subFrame + 1];
                    break;
                default:
                    this.frameIndex = entry;
                    break;
            }
            // The low two bits of collisionFlags always mirror status. The 252 mask also clears
            // every bit above bit 7.
            this.collisionFlags = (this.collisionFlags & 252) | (this.status & 3);
        } else {
            // On ticks that don't advance, frameIndex is reread from the current entry, so a frame
            // set elsewhere is overwritten each call.
            this.collisionFlags = (this.collisionFlags & 252) | (this.status & 3);
            this.frameIndex = seqTable[this.currentSeq][this.subFrame + 1];
        }
    }

    /**
     * p needs at least four entries. Bits 2 to 7 of p[0] replace those bits of collisionFlags,
     * while the low two bits, which follow status, are kept.
     */
    public void applyParams(int[] p) {
        this.collisionFlags = (p[0] & 252) | (this.collisionFlags & 3);
        this.priority = p[1];
        this.halfWidth = p[2];
        this.touchType = p[3];
    }

    /**
     * Frees the spawn row and returns the actor to the pool; unlike the offscreen checks it never
     * touches Renderer.layout.
     */
    public final void deactivate(ActorPool pool) {
        if (this.spawnRow >= 0) {
            Renderer.spawnActive[this.spawnRow] = false;
        }
        ActorPool.release(this);
    }

    /**
     * Has the same side effect as checkOffscreen: a true result means the actor is already back in
     * the pool.
     */
    public final boolean isOffscreen(ActorPool pool) {
        return this.checkOffscreen(pool);
    }

    /**
     * Returns true after releasing the actor, so the caller must stop using it. An actor outside
     * posX 0..16384 or posY 0..2048 is always released.
     */
    public final boolean checkOffscreen(ActorPool pool) {
        if (this.posX >= 0 && this.posX <= 16384 && this.posY >= 0 && this.posY <= 2048) {
            // The 65408 mask clears the low seven bits, rounding x down to a multiple of 128. For
            // example, posX 1000 becomes 896.
            int objTile = this.posX & 65408;
            int camTile = ActorPool.cameraX & 65408;
            // The window runs from 256 below the camera's block to 640 above it. Example: cameraX
            // 1000 gives camTile 896 and keeps blocks from 640 up to 1535, so posX 1600, block
            // 1536, is out.
            boolean inRange = objTile >= camTile - 256 && objTile < camTile + 256 + 384;
            // Inside world bounds, actors with releasable false are never released here.
            if (!inRange && this.releasable && this.layoutIndex > 0) {
                // Clears bit 7 of this actor's spawn entry, found at layoutIndex + 2.
                Renderer.layout[this.layoutIndex + 2] &= 127;
                if (this.spawnRow >= 0) {
                    Renderer.spawnActive[this.spawnRow] = false;
                }
                ActorPool.release(this);
                return true;
            } else if (!inRange && this.releasable && this.layoutIndex == 0) {
                if (this.spawnRow >= 0) {
                    Renderer.spawnActive[this.spawnRow] = false;
                }
                ActorPool.release(this);
                return true;
            } else {
                return false;
            }
        } else {
            // Out of world bounds the actor is released regardless of releasable or layoutIndex.
            // Unlike checkOffscreenAt, this path does not clear bit 7 of the layout entry.
            if (this.spawnRow >= 0) {
                Renderer.spawnActive[this.spawnRow] = false;
            }
            ActorPool.release(this);
            return true;
        }
    }

    /**
     * Sets bit 7 of collisionFlags when the actor's box overlaps a 320 by 320 view from the camera
     * and clears it otherwise. With bits 2 and 3 both zero the bit is set without a test. The box
     * uses the larger of boundLeft and halfWidth sideways and the larger of feetOffset and
     * halfHeight vertically.
     */
    public final void updateVisibility() {
        if ((this.collisionFlags & 12) == 0) {
            this.collisionFlags |= 128;
        } else {
            int hRange = Math.max(this.boundLeft, this.halfWidth);
            int vRange = Math.max(this.feetOffset, this.halfHeight);
            // Any other bottomLimit uses a plain box test; only the value 65280 selects the
            // wrapped vertical test below.
            if (Renderer.bottomLimit != 65280) {
                boolean inScreen = this.posX + hRange >= ActorPool.cameraX 
                    && this.posX - hRange <= ActorPool.cameraX + 320 
                    && this.posY + vRange >= ActorPool.cameraY 
                    && this.posY - vRange <= ActorPool.cameraY + 320;
                    
                if (inScreen) {
                    this.collisionFlags |= 128;
                } else {
                    // -129 is every bit except bit 7, so only the on-screen bit is cleared.
                    this.collisionFlags &= -129;
                }
            } else {
                boolean hInRange = this.posX + hRange >= ActorPool.cameraX 
                    && this.posX - hRange <= ActorPool.cameraX + 320;
                boolean vInRange = false;
                
                // vertically wrapping level: also test one level height above and below
                int vMin = ActorPool.cameraY & 2047;
                int vMax = vMin + 320;
                int objVMax = this.posY + vRange;
                int objVMin = this.posY - vRange;
                
                if (objVMax >= vMin && objVMin <= vMax
                        || objVMax >= vMin - 2048 && objVMin <= vMax - 2048
                        || objVMax >= vMin + 2048 && objVMin <= vMax + 2048) {
                    vInRange = true;
                }
                
                if (hInRange && vInRange) {
                    this.collisionFlags |= 128;
                } else {
                    this.collisionFlags &= -129;
                }
            }
        }
    }

    /**
     * Same as checkOffscreenAt at the actor's own x, with the same release on true.
     */
    public final boolean isOffscreenNow(ActorPool pool) {
        return this.checkOffscreenAt(pool, this.posX);
    }

    /**
     * Runs the same test as checkOffscreen, but at a given x. Inside world bounds, only actors
     * with layoutIndex 0 are released. Out of bounds, every actor is released.
     */
    public final boolean checkOffscreenAt(ActorPool pool, int atX) {
        // Unlike checkOffscreen, the x bound tests the rounded block, so posX up to 16511 still
        // counts as inside. A small negative atX, such as -1, masks to 65408 and fails the bound.
        int objTile = atX & 65408;
        if (objTile >= 0 && objTile <= 16384 && this.posY >= 0 && this.posY <= 2048) {
            int camTile = ActorPool.cameraX & 65408;
            boolean inRange = objTile >= camTile - 256 && objTile < camTile + 256 + 384;
            
            if (!inRange && this.releasable && this.layoutIndex == 0) {
                if (this.spawnRow >= 0) {
                    Renderer.spawnActive[this.spawnRow] = false;
                }
                ActorPool.release(this);
                return true;
            }
            return false;
        } else {
            // Out of bounds, this path also clears bit 7 of the layout entry before releasing.
            if (this.layoutIndex > 0) {
                Renderer.layout[this.layoutIndex + 2] &= 127;
            }
            if (this.spawnRow >= 0) {
                Renderer.spawnActive[this.spawnRow] = false;
            }
            ActorPool.release(this);
            return true;
        }
    }

    /**
     * Picks the player nearer by x distance alone. On a tie, or with no second player, the first
     * player is kept, and getPlayer must not return null. Afterwards deltaX and deltaY hold this
     * actor's position minus the target's.
     */
    public Actor findNearest(ActorPool pool) {
        this.playerSideX = 0;
        this.playerSideY = 0;
        
        Actor closest = ActorPool.getPlayer();
        this.deltaX = this.posX - closest.posX;
        int absX = this.deltaX;
        if (absX < 0) {
            absX = -absX;
        }
        
        Actor secondary = ActorPool.getSecondPlayer();
        if (secondary != null) {
            // deltaY briefly holds the second player's x difference here; it gets the real
            // vertical difference below.
            this.deltaY = this.posX - secondary.posX;
            int absY = this.deltaY;
            if (absY < 0) {
                absY = -absY;
            }
            // Only the low 16 bits of each distance are compared, matching the 16-bit range of
            // posX.
            if ((absY & 65535) < (absX & 65535)) {
                closest = secondary;
                // The chosen target's signed x difference replaces the first player's.
                this.deltaX = this.deltaY;
            }
        }
        
        // playerSideX gains 2 when the target's posX is greater than this actor's. playerSideY gains 2
        // when the target's posY is greater.
        if (this.deltaX < 0) {
            this.playerSideX += 2;
        }
        this.deltaY = this.posY - closest.posY;
        if (this.deltaY < 0) {
            this.playerSideY += 2;
        }
        return closest;
    }
}
