/*
 * Runs several actor kinds through one Actor subclass. The constructor and init pick a loader by
 * kind, and update sends each frame to that kind's state machine, which steps through even routine
 * and subRoutine values. Routine 0 usually calls applyParams once, and later routines move,
 * animate and call isOffscreen. Dropper, thrower, dasher, scripted and platform kinds keep their
 * counters in a params row taken from ActorPool.spawnData by slot. The scripted kind 178 runs long
 * scenes that drive the player through Renderer fields and spawn same-kind children through
 * spawnPart. It shares the static sparkActive and flashActive flags with those children and with
 * pillars.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The constructor sets category 13 for every kind. After that, kind alone selects which loader and
 * update method run.
 */
public final class FrameSprite extends Actor
{
    // Frame tables: int[][] with seven ints per frame
    private static final int[][] scriptedFrames = {
        {0,0,0,112,64,-92,-16},
        {0,112,0,8,24,20,8},
        {0,120,0,8,24,20,8},
        {0,112,24,8,24,20,8},
        {0,120,24,8,24,20,8},
        {1,0,0,24,24,-42,-9},
        {1,24,0,24,24,-42,-9},
        {1,48,0,24,24,-42,-9},
        {1,72,0,24,24,-42,-9},
        {1,96,0,24,24,-42,-8},
        {1,0,24,24,24,-42,-9},
        {1,24,24,24,24,-42,-9},
        {1,48,24,24,24,-42,-9},
        {1,72,24,24,24,-42,-9},
        {1,96,24,24,24,-42,-8}
    };
    private static final int[][] followerFrames = {
        {2,32,0,56,16,-24,-8},
        {2,0,0,88,16,-56,-8},
        {2,0,16,88,16,-56,-8}
    };
    private static final int[][] sparkFrames = {
        {3,0,0,32,32,-16,-16},
        {3,32,0,32,32,-16,-16},
        {3,64,0,32,32,-16,-16},
        {3,0,0,1,1,0,0}
    };
    private static final int[] scriptedParams = {4,4,96,0};
    private static final int[][] scriptedSeq = {{6,0,1,2,3,-1},{6,4,5,6,7,-1}};
    private static final int[][] followerSeq = {{6,1,2,-1}};
    /**
     * Both sparkRecipe spawns in routine 6 subRoutine 0 and the three in spawnSparks write
     * attachment slot 3, so attachment[3] ends up holding the last spark spawned.
     */
    private static final int[] sparkRecipe = {3,178,88};
    private static final int[] catchRecipe = {2,178,86};
    private static final int[] followerRecipe = {1,178,92};
    /**
     * These are thresholds on params[0] for runClock, one for each speedTable pair. The last
     * entry, 65535, is above the 2496 stop in runClock, so after the tenth pair speedTable is
     * never read again.
     */
    private static final int[] clockThresholds = {480,608,672,704,768,928,1008,1120,1184,1408,65535};
    private static final int[][] sparkSeq = {{6,0,1,2,-1}};
    /**
     * Ten (velX, velY) pairs that runClock reads at even index params[6], each shifted left by 8.
     * For example, the pair at index 16 is {-2, 0}, giving velX -512 and velY 0 once the clock
     * reaches 1184. The last pair {0, 0} at 1408 stops the motion.
     */
    private static final int[] speedTable = {1,0,0,1,1,-1,1,1,1,-1,-1,1,-1,-1,-1,1,-2,0,0,0};
    /**
     * Set in routine 6 subRoutine 8 and read by showSpark in the spark children. A scripted sprite
     * whose routine 0 resolves to 6 or below clears it.
     */
    public static boolean sparkActive = false;
    /**
     * refreshPart clears this each time it reads it. A setter must therefore raise it on every
     * frame it wants the flash: routine 6 subRoutine 12 does, and so do pillars on stage 16.
     */
    public static boolean flashActive = false;
    private static final int[][] dasherFrames = {{0,0,0,72,40,-36,-20},{1,0,0,16,8,30,-2},{1,0,8,16,8,30,-2}};
    private static final int[] dasherParams = {4,4,32,8};
    private static final int[][] throwerFrames = {{0,0,0,56,32,-28,-16},{0,0,32,56,32,-28,-16},{1,0,0,16,8,28,6},{1,0,8,16,8,28,6}};
    private static final int[] throwerParams = {4,5,24,0};
    private static final int[][] missileFrames = {{0,0,0,24,24,-12,-12},{0,0,24,8,8,-4,-4},{0,8,24,8,8,-4,-4}};
    private static final int[] heldMissileParams = {4,4,12,26};
    private static final int[][] missileSeq = {{6,1,2,-1}};
    private static final int[] thrownMissileParams = {132,4,4,152};
    private static final int[][] dropperFrames = {{0,0,0,32,40,-16,-20},{0,32,0,32,40,-16,-20},{0,64,0,32,40,-16,-20},{0,96,0,48,40,-24,-20},{1,0,0,16,16,-8,-8},{1,16,0,16,16,-8,-8}};
    private static final int[] dropperParams = {4,4,16,6};
    private static final int[] dropperCopyParams = {132,4,0,139};
    private static final int[][] dropperSeq = {{8,0,1,2,3,-1}};
    /**
     * refreshPart adds 5 to the entry at params[7], so these values 0 to 4 give layer-0 values 5
     * to 9. stepAnimation walks all 24 entries.
     */
    private static final int[] animCycle = {0,0,0,0,1,2,3,2,1,1,0,0,0,0,1,2,3,2,1,1,4,4,1,1};
    private static final int[][] sliderFrames = {{0,0,0,16,8,-8,-4},{0,16,0,48,8,-24,-4},{0,0,8,80,8,-40,-4}};
    /**
     * Indexed by (param - 94) >> 1 in updateSlider. Each step halves the speed, from -128 down to
     * -4.
     */
    private static final int[] sliderSpeeds = {-128,-64,-32,-16,-8,-4};
    private static final int[] sliderParams = {4,6,48,0};
    private static final int[][] pillarFrames = {{0,0,0,8,64,-4,-64},{0,0,0,8,64,-4,-32},{0,0,0,8,64,-4,0}};
    private static final int[] pillarParams = {4,4,4,168};
    private static final int[][] pillarSeq = {{6,0,1,2}};
    private static final int[][] platformFrames = {{0,0,0,128,16,-64,0},{0,0,16,80,16,-40,0},{0,86,16,52,16,-26,0},{0,136,0,24,16,-12,0},{0,86,16,52,16,-26,0},{0,0,16,80,16,-40,0}};
    /**
     * Same as platformFrames except the last column is 8 instead of 0. loadPlatform picks this
     * table when stageId is 16.
     */
    private static final int[][] platformFramesLow = {{0,0,0,128,16,-64,8},{0,0,16,80,16,-40,8},{0,86,16,52,16,-26,8},{0,136,0,24,16,-12,8},{0,86,16,52,16,-26,8},{0,0,16,80,16,-40,8}};
    private static final int[] platformParams = {4,4,64,0};
    private static final int[][] platformSeq = {{8,0,1,2,3,4,5,-3,1},{5,0,1,2,3,4,-3,2},{4,5,0,1,2,-3,3},{3,3,4,5,-3,4},{6,0,1,2,3,4,5,-1},{3,5,4,3,-3,6},{4,2,1,0,5,-3,7},{5,4,3,2,1,0,-3,8},{8,5,4,3,2,1,0,-3,9},{127,0,-1}};

    /**
     * category must be set before init, because init only fills in kind-specific fields.
     */
    public FrameSprite(int type, int slot)
    {
        super.category = 13;
        init(type, slot);
    }

    /**
     * Stores kind before dispatching, since every later update switches on it. A kind with no case
     * here gets only its kind set, and update then does nothing for it.
     */
    public final void init(int type, int slot)
    {
        super.kind = type;
        switch(super.kind)
        {
        case 153:
            loadDropper(slot);
            return;
        case 154:
            loadThrower(slot);
            return;
        case 155:
            loadMissile();
            return;
        case 172:
            loadDasher(slot);
            return;
        case 178:
            loadScripted(slot);
            return;
        case 179:
            loadSlider();
            return;
        case 180:
            loadPillar();
            return;
        case 181:
            loadPlatform(slot);
            return;
        }
    }

    /**
     * Each per-kind method carries its own routine and subRoutine progress between calls, so
     * update only has to choose by kind.
     */
    public final void update(ActorPool pool)
    {
        switch(super.kind)
        {
        case 153:
            updateDropper(pool);
            return;
        case 154:
            updateThrower(pool);
            return;
        case 155:
            updateMissile(pool);
            return;
        case 172:
            updateDasher(pool);
            return;
        case 178:
            updateScripted(pool);
            return;
        case 179:
            updateSlider(pool);
            return;
        case 180:
            updatePillar(pool);
            return;
        case 181:
            updatePlatform(pool);
            return;
        }
    }

    public final void paint(Graphics g)
    {
    }

    /**
     * Keep this list in step with releaseAll. 196 is the kind spawnTrail gives its actors.
     */
    public static void preloadAll()
    {
        Animations.load(178);
        Animations.load(196);
        Animations.load(179);
        Animations.load(154);
        Animations.load(155);
        Animations.load(156);
        Animations.load(172);
        Animations.load(153);
        Animations.load(181);
        Animations.load(180);
    }

    public static void releaseAll()
    {
        Animations.release(178);
        Animations.release(196);
        Animations.release(179);
        Animations.release(154);
        Animations.release(155);
        Animations.release(156);
        Animations.release(172);
        Animations.release(153);
        Animations.release(181);
        Animations.release(180);
    }

    /**
     * The four attachment slots are written by spawnPart's recipe[0]: slot 1 follower, slot 2
     * catcher, slot 3 sparks. Children also use slot 0, which holds their parent.
     */
    private void loadScripted(int idx)
    {
        super.images = Animations.get(178);
        frameTable = scriptedFrames;
        // params refers to the pool's row rather than a new array, so counters written here stay
        // in ActorPool.spawnData under this slot.
        params = ActorPool.spawnData[idx];
        // Each loader's clear count covers the highest params index that type uses: 12 here for
        // params[0..11].
        ArrayReader.clear(params, 0, 12);
        attachment = new Actor[4];
    }

    /**
     * Routines 2, 4 and 6 are scenes run by a parent sprite. Routines 8 to 14 are the child
     * behaviors that spawnPart's param values lead to.
     */
    private void updateScripted(ActorPool pool)
    {
        int delta = 0;
        switch(routine)
        {
        case 0:
            applyParams(scriptedParams);
            // Param 78 + 2k gives routine 2k. For example, 84 gives routine 6, and a catcher child
            // with param 86 gives routine 8. Only the parent routines 2 to 6 hide the base sprite
            // and reset both static flags.
            routine = (super.param & 0xff) - 78;
            if (routine <= 6)
            {
                drawable = false;
                FrameSprite.sparkActive = false;
                FrameSprite.flashActive = false;
            }
            // Routine 6 starts at a fixed spot, and its own subRoutine 0 moves it again once the
            // wait ends.
            if (routine == 6)
            {
                this.posX = 11832;
                posY = 1692;
                return;
            }
            break;

        case 2:
        {
            stepAnimation();
            Actor player = ActorPool.getPlayer();
            // Only the player's 0x8000 layer bit is copied. The lower 15 bits of this sprite's own
            // layer stay as they were.
            layer = player.layer & 0x8000 | layer & 0x7fff;
            // While the player has status bit 8 set and is more than 20 units ahead, this sprite
            // is pulled up to player.posX - 20.
            if ((player.status & 8) != 0 && this.posX + 20 < player.posX)
                this.posX = player.posX - 20;
            int oldX = this.posX;
            adjustOffset(pool);
            // Until the XOR below, params[1] holds a copy of status, and adjustTilt reads it in
            // that form. After the XOR it holds only whether the 8 bit changed during checkTouch and
            // adjustTilt. adjustOffset and countDown see that result on the next frame.
            params[1] = status;
            ((Renderer) pool).checkTouch(oldX, posY, 27, 8, 9, 8, this);
            adjustTilt(pool);
            int oldFlag = params[1] & 8;
            int newFlag = status & 8;
            params[1] = newFlag ^ oldFlag;
            int playerX = player.posX;
            // scrollMin follows cameraX. When the player is within 17 units of cameraX, the player
            // is pushed right by one unit each frame.
            int scroll = Renderer.scrollMin = ActorPool.cameraX;
            if (scroll + 17 >= playerX)
            {
                playerX++;
                player.posX = playerX;
            }
            // From cameraX 5120 on, scrollMax equals cameraX and input is forced. At player.posX
            // 5480 the scene flushes and returns before any animation step.
            if (5120 <= scroll)
            {
                if (5480 <= playerX)
                {
                    ((Renderer) pool).flush();
                    return;
                }
                Renderer.forcedKeys = 2056;
                Renderer.forcedState = 2;
            } else
            {
                // Below 5120, scrollMax is set 64 units behind cameraX.
                scroll -= 64;
            }
            Renderer.scrollMax = scroll;
            stepFrames(scriptedSeq);
            refreshPart();
            return;
        }

        // Moves on a timer, carrying the player through syncAttach. It then lets riders go, leaves
        // a trail every 14 calls, and removes itself once the player passes x 2176.
        case 4:
        {
            Actor player = ActorPool.getPlayer();
            stepAnimation();
            switch(subRoutine)
            {
            case 0:
                subRoutine += 2;
                params[11] = 160;
                // params[5] = 192 + 160 - 30 = 322, so subRoutine 2 lasts 323 calls. velX switches
                // to 256 once the 160-call countdown in params[11] runs out.
                params[5] = 192 + params[11] - 30;
                break;

            case 2:
                if (params[11] > 0)
                    params[11]--;
                if (params[11] == 0)
                    super.velX = 256;
                // When this ends, the function returns before stepFrames, refreshPart and the
                // position clamps for that call.
                if (--params[5] < 0)
                {
                    subRoutine += 2;
                    params[0] = 96;
                    params[5] = 1;
                    super.velX = 256;
                    velY = 256;
                    return;
                }
                updatePosition();
                offsetByRoot();
                ((Renderer) pool).checkTouch(this.posX, posY, 43, 8, 9, 8, this);
                syncAttach(pool);
                break;

            // params[0] = 96 gives 96 pulseBlink calls. The 97th call drops the riders and moves
            // on to subRoutine 6.
            case 4:
                if (--params[0] < 0)
                {
                    subRoutine += 2;
                    dropRiders(pool);
                } else
                {
                    pulseBlink(pool);
                }
                break;

            case 6:
                updatePosition();
                pulseBlink(pool);
                break;
            }
            stepFrames(scriptedSeq);
            refreshPart();
            // posX is capped at 768 and posY at 2048 after every subRoutine, whatever the
            // velocity.
            if (this.posX > 768)
                this.posX = 768;
            if (posY > 2048)
                posY = 2048;
            if (player.posX > 2176)
            {
                deactivate(pool);
                return;
            }
            break;
        }

        // A cutscene controlled by forced keys and the shared params[0] clock. It waits for the
        // player, moves them to 11824, runs a screen effect, carries them, then runs runClock
        // until flush.
        case 6:
        {
            stepAnimation();
            Actor player = ActorPool.getPlayer();
            switch(subRoutine)
            {
            case 0:
                // Nothing happens until player.posY reaches 1516.
                if (1516 > player.posY)
                    break;
                Renderer.forcedKeys = 0;
                // params[10] starts at 0 from the clear in loadScripted, so once the player is low
                // enough this waits 64 frames.
                if (64 > ++params[10])
                    break;
                subRoutine += 2;
                this.posX = 11864;
                posY = 1644;
                resetMotion(pool);
                Actor catcher;
                (catcher = spawnPart(pool, catchRecipe)).frameIndex = -1;
                catcher.drawable = false;
                catcher.posX = 12568;
                catcher.posY = 1008;
                Actor upperSpark;
                (upperSpark = spawnPart(pool, sparkRecipe)).frameTable = sparkFrames;
                upperSpark.posX = 12400;
                upperSpark.posY = 944;
                Actor lowerSpark;
                (lowerSpark = spawnPart(pool, sparkRecipe)).frameTable = sparkFrames;
                lowerSpark.posX = 12400;
                lowerSpark.posY = 1072;
                Actor follower;
                (follower = spawnPart(pool, followerRecipe)).frameTable = followerFrames;
                follower.posX = 0;
                follower.posY = 0;
                break;

            case 2:
                // Until the player reaches x 11824, forcedKeys is 2056 on each call. Reaching it
                // stops the player and starts the Renderer effect.
                if (11824 <= player.posX)
                {
                    subRoutine += 2;
                    Renderer.forcedKeys = 0;
                    player.velX = 0;
                    player.velY = 0;
                    player.speedX = 0;
                    Renderer.effectTime = 1536;
                    Renderer.effectRate = 12;
                    Renderer.effectLevel = 128;
                    resetMotion(pool);
                } else
                {
                    Renderer.forcedKeys = 2056;
                }
                break;

            case 4:
                // Waits for Renderer.effectProgress to reach 896 while holding the player's
                // animation through resetMotion.
                if (896 <= Renderer.effectProgress)
                {
                    subRoutine += 2;
                    super.velX = 256;
                    velY = -256;
                    params[0] = 0;
                    resetMotion(pool);
                } else
                {
                    Renderer.forcedKeys = 0;
                    resetMotion(pool);
                }
                break;

            case 6:
                resetMotion(pool);
                // params[0] was zeroed when subRoutine 4 ended, so this waits 48 calls.
                if (++params[0] == 48)
                {
                    subRoutine += 2;
                    Renderer.forcedKeys = 16448;
                    params[10] = 56;
                    // The length of the forced-key burst in subRoutine 8 depends on playerType: 56
                    // calls, or 40 when playerType is not 0.
                    if (Renderer.playerType != 0)
                        params[10] = 40;
                }
                advanceFrame(pool);
                break;

            case 8:
                Renderer.forcedKeys = 0;
                params[0]++;
                // --params[10] stays at 0 or above for as many calls as the value set before. With
                // 56, that is 56 calls of 18504, then 0.
                if (--params[10] >= 0)
                    Renderer.forcedKeys = 18504;
                advanceFrame(pool);
                // Status bit 8 on this sprite, set through checkTouch in advanceFrame, ends the
                // key burst phase and switches the sparks on.
                if ((status & 8) != 0)
                {
                    subRoutine += 2;
                    params[10] = 32;
                    FrameSprite.sparkActive = true;
                }
                break;

            case 10:
                if (256 <= ++params[0])
                {
                    subRoutine += 2;
                    // attachment[1] is the actor spawned from followerRecipe. Moving its subRoutine from 0 to
                    // 2 makes followLeader start playing followerSeq.
                    ((Actor[]) attachment)[1].subRoutine += 2;
                }
                Renderer.forcedKeys = 0;
                // While params[0] counts up to 256, the player is pinned to this sprite's x with
                // motion zeroed and a fixed animation.
                player.posX = this.posX;
                player.velX = 0;
                player.velY = 0;
                player.speedX = 0;
                player.frameIndex = Renderer.playerType != 0 ? 114 : 1;
                player.hits = 0;
                player.currentSeq = 5;
                player.animDelay = 5;
                player.status &= -3;
                player.status &= -5;
                player.active = 1;
                player.timer = 19;
                advanceFrame(pool);
                break;

            case 12:
                FrameSprite.flashActive = true;
                Renderer.forcedKeys = 0;
                resetMotion(pool);
                // subRoutine 12 ends on the call that finds params[0] at 1079 or more. The forced
                // keys only apply while params[0] is below 1095.
                if (1079 > params[0])
                {
                    spawnSparks(pool);
                    runClock(pool);
                    break;
                }
                subRoutine += 2;
                if (1095 > params[0])
                    Renderer.forcedKeys = 16448;
                spawnSparks(pool);
                runClock(pool);
                break;

            case 14:
                if (1095 > params[0])
                    Renderer.forcedKeys = 16448;
                spawnSparks(pool);
                runClock(pool);
                break;

            case 16:
                runClock(pool);
                break;
            }
            stepFrames(scriptedSeq);
            refreshPart();
            return;
        }

        // Routines 8 to 14 are only reached by children, whose param spawnPart sets from a recipe.
        case 8:
            catchPlayer(pool);
            return;

        case 10:
            showSpark();
            return;

        case 12:
            drift(pool);
            return;

        case 14:
            followLeader();
            return;
        }
    }

    /**
     * When the player's bit 8 is clear, this sprite tracks player.posX plus an easing offset. When
     * it is set, the sprite moves on its own velocity.
     */
    private void adjustOffset(ActorPool pool)
    {
        Actor player = ActorPool.getPlayer();
        if ((player.status & 8) != 0)
        {
            countDown();
            clampGravity();
            updatePosition();
            offsetByRoot();
            return;
        } else
        {
            // params[1] bit 8 here is last frame's change flag. A change reloads the offset from
            // the current deltaX, so the sprite eases in from where it was.
            if ((params[1] & 8) != 0)
            {
                findNearest(pool);
                params[9] = deltaX;
            }
            int step = 1;
            // params[9] eases the horizontal offset from the player back to zero by one unit per
            // frame, from either side.
            int delta = params[9];
            if (delta != 0)
            {
                if (delta > 0)
                    step = -1;
                delta += step;
                params[9] = delta;
            }
            posX = player.posX + delta;
            offsetByRoot();
            return;
        }
    }

    /**
     * With the player's bit 8 set, vertical input nudges the sprite and it snaps beside the
     * player. With it clear, a 43-call velocity pulse runs, started by any nonzero status copy in
     * params[1].
     */
    private void adjustTilt(ActorPool pool)
    {
        Actor player = ActorPool.getPlayer();
        if ((player.status & 8) != 0)
        {
            if (params[2] == 0)
            {
                velY = 0;
                // velY is reset to 0 first, so a held 0x202 key gives one step of +128 per call. A
                // pressed 0x10 key gives -128. Both only apply while countDown's pulse flag
                // params[2] is clear.
                if ((KeyInput.heldKeys() & 0x202) != 0)
                {
                    velY += 128;
                    clampGravity();
                    updatePosition();
                } else
                if ((KeyInput.pressedKeys() & 0x10) != 0)
                {
                    velY -= 128;
                    clampGravity();
                    updatePosition();
                }
            }
            findNearest(pool);
            int side = playerSideX;
            int dx = deltaX;
            int offset = 16;
            // There is no 16-bit mask here, so any deltaX below 16, negative values included, leaves x
            // unchanged.
            if (32 > dx + 16)
                return;
            // At a player speed magnitude of 2304 or more, the snap to ±16 is skipped.
            int speed = player.speedX;
            if (speed < 0)
                speed = -speed;
            if (2304 <= speed)
                return;
            if (side != 0)
                offset = -16;
            posX = player.posX + offset;
            return;
        }
        if (params[3] == 0)
        {
            if (params[1] == 0)
                return;
            params[3] = 1;
            params[2] = 0;
            velY = 512;
            params[4] = 43;
        }
        if (--params[4] < 0)
        {
            params[3] = 0;
            velY = 0;
            return;
        }
        int vy;
        // velY starts at 512 and drops by 32 per call. It reaches -256 after 24 calls and stays
        // there until params[4] runs out.
        if (-256 < (vy = velY))
            vy -= 32;
        velY = vy;
        clampGravity();
        updatePosition();
    }

    /**
     * Writes x, y and a value in slot 3 of each of the three layer records made by initLayers. It
     * stops once routine is above 6, so child routines never touch their layers here.
     */
    private void refreshPart()
    {
        if (childFrames == null)
            return;
        if (routine > 6)
            return;
        int x = this.posX;
        int y = posY;
        // params[7] comes from stepAnimation. At index 5, animCycle gives 2, so layer 0 gets 7.
        childFrames[0][3] = 5 + animCycle[params[7]];
        childFrames[0][0] = x;
        childFrames[0][1] = y;
        childFrames[1][3] = 0;
        childFrames[1][0] = x;
        childFrames[1][1] = y;
        // frameIndex & 3 keeps this layer between 1 and 4.
        childFrames[2][3] = 1 + (frameIndex & 3);
        childFrames[2][0] = x;
        childFrames[2][1] = y;
        // During the half of each 256-frame span in which frameCount bit 0x80 is clear, layer 0
        // shows 14 instead.
        if (FrameSprite.flashActive)
        {
            if ((Renderer.frameCount & 0x80) == 0)
                childFrames[0][3] = 14;
            FrameSprite.flashActive = false;
        }
    }

    /**
     * The same pulse shape as adjustTilt's, but 20 calls long. It starts when last frame's bit-8
     * change flag in params[1] is set. It only sets velY, and adjustOffset moves the sprite
     * afterwards.
     */
    private void countDown()
    {
        // params[2] and params[3] flag the two pulses. Starting either one clears the other, so
        // only one drives velY at a time.
        if (params[2] == 0)
        {
            if (params[1] == 0)
                return;
            params[2] = 1;
            params[3] = 0;
            velY = 512;
            params[4] = 20;
        }
        if (--params[4] < 0)
        {
            params[2] = 0;
            velY = 0;
            return;
        }
        int vy;
        if (-256 < (vy = velY))
            vy -= 32;
        velY = vy;
    }

    /**
     * Each call moves the sprite through advanceFrame before the trail countdown.
     */
    private void pulseBlink(ActorPool pool)
    {
        advanceFrame(pool);
        // params[5] is 1 when this subRoutine begins, so the first trail spawns on the first call
        // and then every 14 calls.
        if (--params[5] != 0)
            return;
        params[5] = 14;
        spawnTrail(pool);
    }

    /**
     * checkTouch gets the x from before the move and the y from after it. Routine 6 uses a width
     * of 75, and every other routine 27.
     */
    private void advanceFrame(ActorPool pool)
    {
        int oldX = posX;
        updatePosition();
        offsetByRoot();
        int width = routine == 6 ? 75 : 27;
        ((Renderer) pool).checkTouch(oldX, posY, width, 8, 9, 8, this);
    }

    /**
     * Places the nearest player 16 units behind this sprite when playerSideX is 0, and 16 ahead
     * otherwise.
     */
    private void syncAttach(ActorPool pool)
    {
        Actor player = findNearest(pool);
        int side = playerSideX;
        int dx = deltaX;
        int step = 16;
        // By precedence this is (dx + 16) & 0xffff. A deltaX from -16 to 15 returns. A more negative
        // deltaX wraps to a large value and falls through to the attach.
        if (32 > (dx + 16 & 0xffff))
            return;
        if (side != 0)
            step = -16;
        player.posX = posX - step;
    }

    /**
     * Bit 8 in this sprite's status stands for the first player and bit 0x10 for the second. Each
     * one found is cleared here, and that player gets bit 8 cleared and bit 2 set.
     */
    private void dropRiders(ActorPool pool)
    {
        if ((status & 0x18) != 0)
        {
            if ((status & 8) != 0)
            {
                status &= -9;
                Actor player = ActorPool.getPlayer();
                player.status &= -9;
                player.status |= 2;
            }
            if ((status & 0x10) != 0)
            {
                status &= -17;
                Actor second;
                if ((second = ActorPool.getSecondPlayer()) != null)
                {
                    second.status &= -9;
                    second.status |= 2;
                }
            }
        }
    }

    /**
     * The frame is 1 or 114 depending on Renderer.playerType. The same pair is used in routine 6
     * subRoutine 10.
     */
    private static void resetMotion(ActorPool pool)
    {
        Actor player = ActorPool.getPlayer();
        if (Renderer.playerType == 0)
            player.frameIndex = 1;
        else
            player.frameIndex = 114;
        player.currentSeq = 5;
        player.animDelay = 5;
        player.hits = 0;
        player.active = 1;
    }

    private void spawnSparks(ActorPool pool)
    {
        // This moves subRoutine 14 to 16 and spawns three more sparkRecipe children. spawnSparks also
        // runs in subRoutine 12, but there params[0] is below 1079 and nothing happens.
        if (1120 <= params[0])
        {
            Renderer.stage = 6;
            subRoutine += 2;
            Actor upperSpark;
            (upperSpark = spawnPart(pool, sparkRecipe)).frameTable = sparkFrames;
            upperSpark.posX = 12432;
            upperSpark.posY = 976;
            Actor frontSpark;
            (frontSpark = spawnPart(pool, sparkRecipe)).frameTable = sparkFrames;
            frontSpark.posX = 12480;
            frontSpark.posY = 1008;
            Actor lowerSpark;
            (lowerSpark = spawnPart(pool, sparkRecipe)).frameTable = sparkFrames;
            lowerSpark.posX = 12432;
            lowerSpark.posY = 1040;
        }
    }

    private void runClock(ActorPool pool)
    {
        // params[0] is the script clock shared by subPhases 6 to 16. 48 ends subRoutine 6, 256 ends
        // 10, 1079 and 1095 gate 12 and 14, 1120 fires spawnSparks, and 2496 ends the scene here
        // before any further increment.
        if (2496 <= params[0])
        {
            Renderer.sceneStep = 0;
            ((Renderer) pool).flush();
            return;
        }
        int clock = ++params[0];
        int step = params[6];
        // params[6] is an even index into speedTable, and step >> 1 picks the matching threshold
        // in clockThresholds. For example, at step 0 the counter reaches 480, then velX = 1 << 8 = 256
        // and velY = 0. Step becomes 2, and the next threshold is 608.
        if (clockThresholds[step >> 1] <= clock)
        {
            super.velX = speedTable[step + 0] << 8;
            velY = speedTable[step + 1] << 8;
            step += 2;
            params[6] = step;
        }
        advanceFrame(pool);
    }

    /**
     * Child routine 8. Each call in subRoutine 0 or 2 with a nonzero signal advances by 2 and runs
     * the capture block, so two such calls are needed to reach the holding state 4.
     */
    private void catchPlayer(ActorPool pool)
    {
        switch(subRoutine)
        {
        case 0:
            super.touchType = 199;
            break;

        case 2:
            break;

        case 4:
        {
            Actor player = ActorPool.getPlayer();
            player.velX = 0;
            player.velY = 0;
            player.posX = posX - 16;
            return;
        }

        default:
            return;
        }
        // signal is not cleared here, so a signal that is still set on the next call advances
        // again.
        if (signal == 0)
            return;
        subRoutine += 2;
        super.touchType = 0;
        Renderer.pauseTimer = 120;
        // attachment[0] is the parent set by spawnPart. Its 0x40 status bit is set when the player
        // is caught.
        Actor part = ((Actor[]) attachment)[0];
        part.status |= 0x40;
        Actor player = ActorPool.getPlayer();
        player.velX = 0;
        player.velY = 0;
        player.posX = posX - 16;
        player.status &= -2;
        player.status &= -3;
        player.status &= -5;
        player.currentSeq = 17;
        player.rideState = 1;
        Renderer.playerLocked = 1;
        Renderer.forcedKeys = 0;
    }

    /**
     * Child routine 10. While sparkActive is set, collision bit 4 is on and bit 8 off, and the
     * other way round when it is clear. The check runs on every call.
     */
    private void showSpark()
    {
        if (FrameSprite.sparkActive)
        {
            super.collisionFlags |= 4;
            super.collisionFlags &= -9;
        } else
        {
            super.collisionFlags &= -5;
            super.collisionFlags |= 8;
        }
        stepFrames(sparkSeq);
    }

    /**
     * Child routine 12 moves on its own velocity with no scroll offset or touch check.
     */
    private void drift(ActorPool pool)
    {
        updatePosition();
        isOffscreen(pool);
    }

    /**
     * Child routine 14 stays fixed at 12 units left of and 40 below its parent. It only animates
     * once the parent moves it to subRoutine 2.
     */
    private void followLeader()
    {
        switch(subRoutine)
        {
        case 0:
            super.collisionFlags |= 4;
            dropping = 1;
            anchorCenter();
            return;

        case 2:
            anchorCenter();
            stepFrames(followerSeq);
            return;
        }
    }

    private void anchorCenter()
    {
        Actor firstPart = ((Actor[]) attachment)[0];
        posX = firstPart.posX - 12;
        posY = firstPart.posY + 40;
    }

    /**
     * Only zeroes velY. Callers run updatePosition next, so a blocked direction does not move on
     * that call.
     */
    private void clampGravity()
    {
        int ofs = ActorPool.cameraY + 58;
        int curY = posY;
        int vy;
        if ((vy = velY) < 0)
        {
            ofs += 52;
            // Upward motion stops above cameraY + 110, and downward motion stops at or below
            // cameraY + 226.
            if (ofs > curY)
            {
                velY = 0;
                return;
            }
        } else
        if (vy > 0)
        {
            ofs += 168;
            if (ofs <= curY)
                velY = 0;
        }
    }

    /**
     * If spawnChild returns null, no trail is made and pulseBlink's countdown still reloads.
     */
    private void spawnTrail(ActorPool pool)
    {
        Actor newActor;
        if ((newActor = ActorPool.spawnChild(this, 196)) != null)
        {
            newActor.kind = 196;
            newActor.param = 144;
            newActor.posX = posX;
            newActor.posY = posY;
        }
    }

    /**
     * Dashers use a single trailing layer, which markTrailAt keeps on the sprite.
     */
    private void loadDasher(int idx)
    {
        super.images = Animations.get(172);
        frameTable = dasherFrames;
        params = ActorPool.spawnData[idx];
        // Only params[0] is used, by markTrailAt.
        ArrayReader.clear(params, 0, 1);
        childFrames = new int[1][4];
    }

    private void updateDasher(ActorPool pool)
    {
        switch(routine)
        {
        case 0:
            applyParams(dasherParams);
            routine += 2;
            frameIndex = 0;
            super.velX = -768;
            // Collision bit 2 set at spawn picks a faster dash, -1280 instead of -768. The bit is
            // cleared so the choice is made once.
            if ((super.collisionFlags & 2) != 0)
            {
                super.collisionFlags &= -3;
                status &= -3;
                super.velX = -1280;
                return;
            }
            break;

        case 2:
            updatePosition();
            offsetByRoot();
            markTrailAt(0, 1);
            moveActor(pool);
            return;
        }
    }

    /**
     * The layer record follows posX and posY each call. params[idx] starts at 0 from the loader's
     * clear, so the first call already reloads it and sets the frame.
     */
    private void markTrailAt(int idx, int baseOnset)
    {
        childCount = 1;
        childFrames[0][0] = posX;
        childFrames[0][1] = posY;
        if (--params[idx] < 0)
        {
            params[idx] = 6;
            // params[idx] reloads to 6, so the frame toggles between baseOnset and baseOnset + 1
            // every seven calls. Any other value snaps to baseOnset.
            if (childFrames[0][3] == baseOnset)
            {
                childFrames[0][3] = baseOnset + 1;
                return;
            }
            childFrames[0][3] = baseOnset;
        }
    }

    private void loadThrower(int idx)
    {
        super.images = Animations.get(154);
        frameTable = throwerFrames;
        releasable = false;
        params = ActorPool.spawnData[idx];
        // params[0] serves aimThrow's waits and params[2] serves markTrailAt.
        ArrayReader.clear(params, 0, 3);
        childFrames = new int[1][4];
    }

    /**
     * The held missile is spawned once, in routine 0, before any movement.
     */
    private void updateThrower(ActorPool pool)
    {
        switch(routine)
        {
        case 0:
            applyParams(throwerParams);
            routine += 2;
            super.velX = -128;
            handleJumpDone(pool);
            return;

        case 2:
            aimThrow(pool);
            int oldX = posX;
            updatePosition();
            offsetByRoot();
            ((Renderer) pool).checkSolid(oldX, posY, 24, 8, 0, 14, this);
            markTrailAt(2, 2);
            moveActor(pool);
            return;
        }
    }

    /**
     * A single throw. The thrower stops when a player on side 0 is under 112 units away, waits 5
     * calls, throws, waits 9 more, then walks on. subRoutine 6 then idles for good.
     */
    private void aimThrow(ActorPool pool)
    {
        switch(subRoutine)
        {
        case 0:
            findNearest(pool);
            int side = playerSideX;
            int dx = deltaX;
            if (side == 0 && 112 > dx)
            {
                subRoutine += 2;
                super.velX = 0;
                params[0] = 4;
                frameIndex = 1;
            }
            return;

        case 2:
            if (--params[0] >= 0)
                return;
            subRoutine += 2;
            params[0] = 8;
            spawnDust(pool);
            return;

        case 4:
            if (--params[0] < 0)
            {
                subRoutine += 2;
                super.velX = -128;
                frameIndex = 0;
            }
            return;

        case 6:
            return;
        }
    }

    /**
     * param 156 has bit 0x80 set (128 + 28), so updateMissile's routine 0 takes the thrown path.
     * The dust starts 20 units left of and 10 below the thrower, moving at velX -256.
     */
    private void spawnDust(ActorPool pool)
    {
        Actor dust = ActorPool.spawn(155);
        dust.kind = 155;
        dust.frameIndex = 1;
        dust.param = 156;
        dust.posX = posX - 20;
        dust.posY = posY + 10;
        dust.velX = -256;
    }

    /**
     * param 24 lacks bit 0x80, so this missile takes the held path. The +4 and -24 spawn offset
     * matches what updateMissile's routine 2 applies each frame.
     */
    private void handleJumpDone(ActorPool pool)
    {
        Actor shadow;
        if ((shadow = ActorPool.spawnChild(this, 155)) != null)
        {
            shadow.kind = 155;
            shadow.frameIndex = 0;
            shadow.param = 24;
            shadow.attachment = this;
            // This is a two-way link: the missile finds its holder through attachment, and the thrower
            // keeps the missile in its own attachment.
            attachment = shadow;
            shadow.posX = posX + 4;
            shadow.posY = posY - 24;
        }
    }

    private void loadMissile()
    {
        super.images = Animations.get(155);
        frameTable = missileFrames;
        releasable = false;
    }

    /**
     * Held missiles follow their thrower until the link is gone or the holder is no longer kind
     * 154, then fall. Thrown missiles fly until collision bit 0x80 clears.
     */
    private void updateMissile(ActorPool pool)
    {
        switch(routine)
        {
        case 0:
            if ((super.param & 0x80) != 0)
            {
                applyParams(thrownMissileParams);
                routine = 4;
                super.param &= ~0x80;
                return;
            } else
            {
                applyParams(heldMissileParams);
                routine += 2;
                return;
            }

        case 2:
            Actor holder;
            // The packed position round trip copies the holder's position before the same +4, -24
            // offset as at spawn.
            if ((holder = (Actor) attachment) != null && holder.kind == 154)
            {
                unpackX(holder.packX());
                posX += 4;
                unpackY(holder.packY());
                posY -= 24;
            } else
            {
                fall();
            }
            moveActor(pool);
            return;

        case 4:
            if ((super.collisionFlags & 0x80) == 0)
            {
                deactivate(pool);
                return;
            } else
            {
                updatePosition();
                stepFrames(missileSeq);
                return;
            }
        }
    }

    /**
     * params[0] is the one-copy flag set by spawnShield, and params[1] the frame-toggle countdown
     * for copies.
     */
    private void loadDropper(int idx)
    {
        super.images = Animations.get(153);
        frameTable = dropperFrames;
        params = ActorPool.spawnData[idx];
        ArrayReader.clear(params, 0, 2);
    }

    /**
     * An original walks left until a player on side 0 is under 128 units away, then arcs. Once
     * under 16 it spawns one falling copy, marked by param bit 0x80.
     */
    private void updateDropper(ActorPool pool)
    {
        switch(routine)
        {
        case 0:
            if ((super.param & 0x80) != 0)
            {
                applyParams(dropperCopyParams);
                super.param &= 0x7f;
                routine = 6;
                return;
            } else
            {
                applyParams(dropperParams);
                routine += 2;
                super.velX = -192;
                return;
            }

        case 2:
            findNearest(pool);
            int side = playerSideX;
            int dx = deltaX;
            // velY -160 plus routine 4's velY++ each call: the upward speed reaches 0 after 160
            // calls, then the dropper falls faster and faster.
            if (side == 0 && 128 > dx)
            {
                routine += 2;
                velY = -160;
            }
            updatePosition();
            offsetByRoot();
            stepFrames(dropperSeq);
            moveActor(pool);
            return;

        case 4:
            // findNearest only runs before the copy is spawned, since spawnShield sets params[0].
            if (params[0] == 0)
            {
                findNearest(pool);
                if (16 > deltaX)
                    spawnShield(pool);
            }
            velY++;
            updatePosition();
            offsetByRoot();
            stepFrames(dropperSeq);
            moveActor(pool);
            return;

        case 6:
            // Copies toggle between frames 4 and 5 every seven calls while falling, and are
            // removed once collision bit 0x80 clears.
            if ((super.collisionFlags & 0x80) == 0)
            {
                deactivate(pool);
                return;
            } else
            {
                if (--params[1] < 0)
                {
                    params[1] = 6;
                    frameIndex = frameIndex != 4 ? 4 : 5;
                }
                fall();
                return;
            }
        }
    }

    private void spawnShield(ActorPool pool)
    {
        // params[0] is never cleared, so each dropper tries one copy only, even when spawn returns
        // null.
        params[0] = 1;
        Actor copy;
        if ((copy = ActorPool.spawnChild(this, 153)) != null)
        {
            copy.kind = 153;
            copy.frameIndex = 4;
            copy.param = 128;
            copy.posX = posX;
            copy.posY = posY + 24;
            // Presets the copy's toggle countdown, which routine 6 of updateDropper counts down.
            copy.params[1] = 6;
        }
    }

    private void stepAnimation()
    {
        if (childFrames == null)
            initLayers();
        // params[8] reloads to 8, so the cycle index advances once every nine calls and wraps
        // after 24 entries. The first call advances at once, because the params start cleared.
        if (--params[8] < 0)
        {
            params[8] = 8;
            int idx = params[7];
            if (animCycle.length <= ++idx)
                idx = 0;
            params[7] = idx;
        }
    }

    /**
     * The three records start at 5, 0 and 1, the values refreshPart writes for animCycle index 0
     * and a frameIndex whose low two bits are 0. Setting drawable false leaves the visible output
     * to the layers.
     */
    private void initLayers()
    {
        drawable = false;
        childCount = 3;
        super.collisionFlags = super.collisionFlags | 0x40;
        childFrames = new int[3][4];
        childFrames[0][3] = 5;
        childFrames[1][3] = 0;
        childFrames[2][3] = 1;
    }

    /**
     * Adds this frame's Renderer scroll delta to the position. Callers run it after
     * updatePosition.
     */
    private void offsetByRoot()
    {
        posX += Renderer.scrollDx;
        posY += Renderer.scrollDy;
    }

    private void moveActor(ActorPool pool)
    {
        isOffscreen(pool);
    }

    /**
     * recipe is {slot in attachment, kind, param}. Slots 1 to 3 fit the four-slot array that
     * loadScripted allocates. The child's phase 0 turns param into a phase: 86 - 78 = 8 runs
     * catchPlayer, 88 gives 10 (showSpark) and 92 gives 14 (followLeader). The child's attachment[0]
     * points back here.
     */
    private Actor spawnPart(ActorPool pool, int[] recipe)
    {
        Actor newActor;
        // Returns null, with no slot written, when spawnChild fails. Callers that chain a field
        // write onto the result rely on it being non-null.
        if ((newActor = ActorPool.spawnChild(this, recipe[1])) != null)
        {
            ((Actor[]) attachment)[recipe[0]] = newActor;
            newActor.kind = recipe[1];
            newActor.param = recipe[2];
            ((Actor[]) newActor.attachment)[0] = this;
            newActor.posX = posX;
            newActor.posY = posY;
            // The child copies the parent's collision flags and layer, and its frameIndex is reset
            // to 0.
            newActor.collisionFlags = super.collisionFlags;
            newActor.frameIndex = 0;
            newActor.childFrames = null;
            newActor.layer = layer;
        }
        return newActor;
    }

    private void loadSlider()
    {
        super.images = Animations.get(179);
        frameTable = sliderFrames;
    }

    /**
     * Sliders only move on x. The vertical scroll delta is not applied.
     */
    private void updateSlider(ActorPool pool)
    {
        switch(routine)
        {
        case 0:
            applyParams(sliderParams);
            routine += 2;
            int offset = (super.param & 0xff) - 94;
            // Param 94 to 105 give indexes 0 to 5. For example, param 98 gives offset 4, index 2, velX
            // -32 and frameIndex 2.
            super.velX = sliderSpeeds[offset >> 1];
            frameIndex = offset >> 1;
            return;

        case 2:
            updatePosition();
            posX += Renderer.scrollDx;
            moveActor(pool);
            return;
        }
    }

    private void loadPillar()
    {
        super.images = Animations.get(180);
        frameTable = pillarFrames;
    }

    private void updatePillar(ActorPool pool)
    {
        switch(routine)
        {
        case 0:
            applyParams(pillarParams);
            routine += 2;
            // Collision bit 2 at spawn makes the pillar have touchType 0. The bit is cleared so
            // this runs once.
            if ((super.collisionFlags & 2) != 0)
            {
                super.collisionFlags &= -3;
                super.touchType = 0;
                return;
            }
            break;

        case 2:
            // Each call on stage 16 with cameraY strictly between 0 and 1280 raises flashActive,
            // which the next scripted refreshPart consumes.
            stepFrames(pillarSeq);
            if (Renderer.stageId == 6)
            {
                if ((super.collisionFlags & 0x80) != 0) {}
            } else
            if (Renderer.stageId == 16 && ActorPool.cameraY > 0 && ActorPool.cameraY < 1280)
                FrameSprite.flashActive = true;
            isOffscreen(pool);
            return;
        }
    }

    private void loadPlatform(int idx)
    {
        super.images = Animations.get(181);
        // On stage 16 every platform frame draws 8 units lower.
        if (Renderer.stageId == 16)
            frameTable = platformFramesLow;
        else
            frameTable = platformFrames;
        params = ActorPool.spawnData[idx];
        ArrayReader.clear(params, 0, 1);
    }

    private void updatePlatform(ActorPool pool)
    {
        switch(routine)
        {
        case 0:
            applyParams(platformParams);
            routine += 2;
            currentSeq = 4;
            // This overrides the increment above. Param 102 resumes at phase 2, which pushes
            // players, and param 104 resumes at phase 4, which only animates.
            routine = (super.param & 0xff) - 100;
            layer |= 0x8000;
            return;

        // Both players go through pushActor, which returns at once on a null second player.
        case 2:
            pushActor(ActorPool.getPlayer());
            pushActor(ActorPool.getSecondPlayer());
            stepFrames(platformSeq);
            isOffscreen(pool);
            return;

        case 4:
            stepFrames(platformSeq);
            isOffscreen(pool);
            return;
        }
    }

    /**
     * Holds a player riding on top by pulling them toward a fixed height inside a 128 by 144
     * window. The first contact also sets up their spawned state.
     */
    private void pushActor(Actor target)
    {
        if (target == null)
            return;
        // Only a platform whose phase 0 set currentSeq to 4 pushes.
        if (currentSeq != 4)
            return;
        // sd is in the range 0 to 127 only for target.posX from posX - 64 to posX + 63.
        int sd = target.posX - posX + 64;
        if (128 <= sd)
            return;
        // The top byte of phaseTable[5], shifted arithmetically, adds a signed vertical bias to
        // the band.
        int ey = (Renderer.phaseTable[5] >> 24) + (target.posY + 96 - posY);
        if (sd < 0)
            return;
        // Masking to 16 bits makes any negative ey large, so only ey from 0 to 143 gets through.
        if (144 <= (ey & 0xffff))
            return;
        // This folds the band around 96. Below 96, ey is kept. At or above 96 it becomes 94 -
        // 2*(ey - 96). With a zero phase byte and target.posY == posY, ey goes 96 → 94, so diff is -6. A
        // target 48 above gives ey 48 and diff -3. A target 16 below gives ey 112 → 62 and diff
        // -4. The ends of the band, ey 0 and ey 143, both give a diff of 0.
        ey -= 96;
        if (ey >= 0)
        {
            int negShift = ~ey;
            ey = negShift + negShift;
        }
        ey += 96;
        int diff = -ey >> 4;
        target.posY += diff;
        target.status |= 2;
        target.velY = 0;
        target.speedX = 1;
        // spawned acts as a one-time latch. The sequence, lifeMax and recoil are set only on the
        // first push, and later pushes just adjust posY, status, velY and speedX.
        if (target.spawned == 0)
        {
            target.spawned = 1;
            target.currentSeq = 15;
            target.lifeMax = 127;
            target.recoil = 8;
        }
    }

}
