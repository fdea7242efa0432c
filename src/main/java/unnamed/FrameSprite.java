package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FrameSprite extends Actor
{
    // ####################################################################
    // 1. STATIC DATA — frame tables, animation definitions, offsets, timing
    // ####################################################################

    // Frame tables: int[][] with seven ints per frame
    private static final int[][] tileData = {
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
    private static final int[][] hitBoxes = {
        {2,32,0,56,16,-24,-8},
        {2,0,0,88,16,-56,-8},
        {2,0,16,88,16,-56,-8}
    };
    private static final int[][] projectileData = {
        {3,0,0,32,32,-16,-16},
        {3,32,0,32,32,-16,-16},
        {3,64,0,32,32,-16,-16},
        {3,0,0,1,1,0,0}
    };
    private static final int[] pauseTiming = {4,4,96,0};
    private static final int[][] stateFrames = {{6,0,1,2,3,-1},{6,4,5,6,7,-1}};
    private static final int[][] tailPoses = {{6,1,2,-1}};
    private static final int[] spawnData = {3,178,88};
    private static final int[] shieldSpawn = {2,178,86};
    private static final int[] eyeOffsets = {1,178,92};
    /**
     * These are thresholds on timers[0] for tickDelay, one for each speedTable pair. The last
     * entry, 65535, is above the 2496 stop in tickDelay, so after the tenth pair speedTable is
     * never read again.
     */
    private static final int[] frameDelays = {480,608,672,704,768,928,1008,1120,1184,1408,65535};
    private static final int[][] stepPoses = {{6,0,1,2,-1}};
    private static final int[] speedTable = {1,0,0,1,1,-1,1,1,1,-1,-1,1,-1,-1,-1,1,-2,0,0,0};
    public static boolean sparkActive = false;
    public static boolean flashActive = false;
    private static final int[][] jumpPoses = {{0,0,0,72,40,-36,-20},{1,0,0,16,8,30,-2},{1,0,8,16,8,30,-2}};
    private static final int[] crouchOffsets = {4,4,32,8};
    private static final int[][] runPoses = {{0,0,0,56,32,-28,-16},{0,0,32,56,32,-28,-16},{1,0,0,16,8,28,6},{1,0,8,16,8,28,6}};
    private static final int[] climbOffsets = {4,5,24,0};
    private static final int[][] idlePoses = {{0,0,0,24,24,-12,-12},{0,0,24,8,8,-4,-4},{0,8,24,8,8,-4,-4}};
    private static final int[] hurtOffsets = {4,4,12,26};
    private static final int[][] landPoses = {{6,1,2,-1}};
    private static final int[] fallOffsets = {132,4,4,152};
    private static final int[][] deathPoses = {{0,0,0,32,40,-16,-20},{0,32,0,32,40,-16,-20},{0,64,0,32,40,-16,-20},{0,96,0,48,40,-24,-20},{1,0,0,16,16,-8,-8},{1,16,0,16,16,-8,-8}};
    private static final int[] blockOffsets = {4,4,16,6};
    private static final int[] victoryOffsets = {132,4,0,139};
    private static final int[][] shakePoses = {{8,0,1,2,3,-1}};
    private static final int[] animCycle = {0,0,0,0,1,2,3,2,1,1,0,0,0,0,1,2,3,2,1,1,4,4,1,1};
    private static final int[][] spinPoses = {{0,0,0,16,8,-8,-4},{0,16,0,48,8,-24,-4},{0,0,8,80,8,-40,-4}};
    private static final int[] gravityTable = {-128,-64,-32,-16,-8,-4};
    private static final int[] dashOffsets = {4,6,48,0};
    private static final int[][] pushPoses = {{0,0,0,8,64,-4,-64},{0,0,0,8,64,-4,-32},{0,0,0,8,64,-4,0}};
    private static final int[] ladderOffsets = {4,4,4,168};
    private static final int[][] swimPoses = {{6,0,1,2}};
    private static final int[][] attackPoses = {{0,0,0,128,16,-64,0},{0,0,16,80,16,-40,0},{0,86,16,52,16,-26,0},{0,136,0,24,16,-12,0},{0,86,16,52,16,-26,0},{0,0,16,80,16,-40,0}};
    private static final int[][] guardPoses = {{0,0,0,128,16,-64,8},{0,0,16,80,16,-40,8},{0,86,16,52,16,-26,8},{0,136,0,24,16,-12,8},{0,86,16,52,16,-26,8},{0,0,16,80,16,-40,8}};
    private static final int[] throwOffsets = {4,4,64,0};
    private static final int[][] frameSequences = {{8,0,1,2,3,4,5,-3,1},{5,0,1,2,3,4,-3,2},{4,5,0,1,2,-3,3},{3,3,4,5,-3,4},{6,0,1,2,3,4,5,-1},{3,5,4,3,-3,6},{4,2,1,0,5,-3,7},{5,4,3,2,1,0,-3,8},{8,5,4,3,2,1,0,-3,9},{127,0,-1}};

    // ####################################################################
    // 2. LIFECYCLE — lifecycle dispatchers and setup
    // ####################################################################

    public FrameSprite(int type, int slot)
    {
        super.kind = 13;
        init(type, slot);
    }

    public final void init(int type, int slot)
    {
        super.opcode = type;
        switch(super.opcode)
        {
        case 153:
            loadTile(slot);
            return;
        case 154:
            loadIdle(slot);
            return;
        case 155:
            loadMissile();
            return;
        case 172:
            loadTileHelper(slot);
            return;
        case 178:
            loadSprite(slot);
            return;
        case 179:
            loadHurt();
            return;
        case 180:
            loadDeath();
            return;
        case 181:
            loadSwim(slot);
            return;
        }
    }

    public final void update(ActorPool pool)
    {
        switch(super.opcode)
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
     * Keep this list in step with unregisterAll. 196 is the opcode spawnTrail gives its actors.
     */
    public static void registerAll()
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

    public static void unregisterAll()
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

    // ####################################################################
    // 3. SPRITE_SPECIFIC — per-type loaders and update routines
    // ####################################################################

    private void loadSprite(int idx)
    {
        super.frames = Animations.getFrames(178);
        poseTable = tileData;
        timers = ActorPool.spawnParams[idx];
        // Each loader's clear count covers the highest timers index that type uses: 12 here for
        // timers[0..11].
        ResourceLoader.clear(timers, 0, 12);
        parts = new Actor[4];
    }

    private void updateScripted(ActorPool pool)
    {
        int delta = 0;
        switch(phase)
        {
        case 0:
            initAnim(pauseTiming);
            // Phase is the low flag byte minus 78. Up to 6 this actor leads the script: it hides
            // itself and resets both static flags. Phase 6 also starts at a fixed position.
            phase = (super.flags & 0xff) - 78;
            if (phase <= 6)
            {
                visible = false;
                FrameSprite.sparkActive = false;
                FrameSprite.flashActive = false;
            }
            if (phase == 6)
            {
                this.x = 11832;
                y = 1692;
                return;
            }
            break;

        case 2:
        {
            stepAnimation();
            Actor player = ActorPool.getPlayer();
            // This takes only bit 15 from the player and keeps this actor's low 15 bits.
            tag = player.tag & 0x8000 | tag & 0x7fff;
            if ((player.state & 8) != 0 && this.x + 20 < player.x)
                this.x = player.x - 20;
            int ox = this.x;
            adjustOffset(pool);
            // Until the XOR below, timers[1] holds a copy of state, and adjustTilt reads it in
            // that form. After the XOR it holds only whether the 8 bit changed during drawPart and
            // adjustTilt. adjustOffset and countDown see that result on the next frame.
            timers[1] = state;
            ((Renderer) pool).drawPart(ox, y, 27, 8, 9, 8, this);
            adjustTilt(pool);
            int oldFlag = timers[1] & 8;
            int newFlag = state & 8;
            timers[1] = newFlag ^ oldFlag;
            int playerX = player.x;
            int scroll = Renderer.scrollMin = ActorPool.scrollX;
            int tmp = scroll;
            tmp += 17;
            // While the player is within 17 units of the scroll edge, this pushes the player one
            // unit right.
            if (tmp >= playerX)
            {
                playerX++;
                player.x = playerX;
            }
            // Past scroll 5120 the scroll limit stops trailing, and forced input moves the player.
            // The player reaching x 5480 ends the scene, and flush returns before scrollMax is
            // written.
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
                scroll -= 64;
            }
            Renderer.scrollMax = scroll;
            playSequence(stateFrames);
            refreshPart();
            return;
        }

        case 4:
        {
            Actor player = ActorPool.getPlayer();
            stepAnimation();
            switch(subPhase)
            {
            case 0:
                subPhase += 2;
                timers[11] = 160;
                // timers[5] = 192 + 160 - 30 = 322, so subPhase 2 lasts 323 calls. velX switches
                // to 256 once the 160-call countdown in timers[11] runs out.
                timers[5] = 192 + timers[11] - 30;
                break;

            case 2:
                if (timers[11] > 0)
                    timers[11]--;
                if (timers[11] == 0)
                    super.velX = 256;
                if (--timers[5] < 0)
                {
                    subPhase += 2;
                    timers[0] = 96;
                    timers[5] = 1;
                    super.velX = 256;
                    velY = 256;
                    return;
                }
                adjustTilt2();
                offsetByRoot();
                ((Renderer) pool).drawPart(this.x, y, 43, 8, 9, 8, this);
                syncAttach(pool);
                break;

            case 4:
                if (--timers[0] < 0)
                {
                    subPhase += 2;
                    clearFlags(pool);
                } else
                {
                    pulseBlink(pool);
                }
                break;

            case 6:
                adjustTilt2();
                pulseBlink(pool);
                break;
            }
            playSequence(stateFrames);
            refreshPart();
            if (this.x > 768)
                this.x = 768;
            if (y > 2048)
                y = 2048;
            if (player.x > 2176)
            {
                despawn(pool);
                return;
            }
            break;
        }

        case 6:
        {
            stepAnimation();
            Actor player = ActorPool.getPlayer();
            switch(subPhase)
            {
            case 0:
                if (1516 > player.y)
                    break;
                Renderer.forcedKeys = 0;
                // timers[10] starts at 0 from the clear in loadSprite, so once the player is low
                // enough this waits 64 frames.
                if (64 > ++timers[10])
                    break;
                subPhase += 2;
                this.x = 11864;
                y = 1644;
                resetMotion(pool);
                Actor p2;
                (p2 = pool_spawn(pool, shieldSpawn)).facing = -1;
                p2.visible = false;
                p2.x = 12568;
                p2.y = 1008;
                Actor p3;
                (p3 = pool_spawn(pool, spawnData)).poseTable = projectileData;
                p3.x = 12400;
                p3.y = 944;
                Actor p4;
                (p4 = pool_spawn(pool, spawnData)).poseTable = projectileData;
                p4.x = 12400;
                p4.y = 1072;
                Actor p5;
                (p5 = pool_spawn(pool, eyeOffsets)).poseTable = hitBoxes;
                p5.x = 0;
                p5.y = 0;
                break;

            case 2:
                if (11824 <= player.x)
                {
                    subPhase += 2;
                    Renderer.forcedKeys = 0;
                    player.velX = 0;
                    player.velY = 0;
                    player.spinSpeed = 0;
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
                if (896 <= Renderer.effectProgress)
                {
                    subPhase += 2;
                    super.velX = 256;
                    velY = -256;
                    timers[0] = 0;
                    resetMotion(pool);
                } else
                {
                    Renderer.forcedKeys = 0;
                    resetMotion(pool);
                }
                break;

            case 6:
                resetMotion(pool);
                // timers[0] was zeroed when subPhase 4 ended, so this waits 48 calls.
                if (++timers[0] == 48)
                {
                    subPhase += 2;
                    Renderer.forcedKeys = 16448;
                    timers[10] = 56;
                    if (Renderer.playerType != 0)
                        timers[10] = 40;
                }
                advanceFrame(pool);
                break;

            case 8:
                Renderer.forcedKeys = 0;
                timers[0]++;
                // Forced input lasts 56 frames, or 40 when playerType is nonzero.
                if (--timers[10] >= 0)
                    Renderer.forcedKeys = 18504;
                advanceFrame(pool);
                if ((state & 8) != 0)
                {
                    subPhase += 2;
                    timers[10] = 32;
                    FrameSprite.sparkActive = true;
                }
                break;

            case 10:
                if (256 <= ++timers[0])
                {
                    subPhase += 2;
                    // parts[1] is the actor spawned from eyeOffsets. Moving its subPhase from 0 to
                    // 2 makes checkSwitch start playing tailPoses.
                    Actor a2 = ((Actor[]) parts)[1];
                    a2.subPhase += 2;
                }
                Renderer.forcedKeys = 0;
                player.x = this.x;
                player.velX = 0;
                player.velY = 0;
                player.spinSpeed = 0;
                player.facing = Renderer.playerType != 0 ? 114 : 1;
                player.hits = 0;
                player.animKind = 5;
                player.animDelay = 5;
                player.state &= -3;
                player.state &= -5;
                player.active = 1;
                player.timer = 19;
                advanceFrame(pool);
                break;

            case 12:
                FrameSprite.flashActive = true;
                Renderer.forcedKeys = 0;
                resetMotion(pool);
                if (1079 > timers[0])
                {
                    shiftPose(pool);
                    tickDelay(pool);
                    break;
                }
                subPhase += 2;
                if (1095 > timers[0])
                    Renderer.forcedKeys = 16448;
                shiftPose(pool);
                tickDelay(pool);
                break;

            case 14:
                if (1095 > timers[0])
                    Renderer.forcedKeys = 16448;
                shiftPose(pool);
                tickDelay(pool);
                break;

            case 16:
                tickDelay(pool);
                break;
            }
            playSequence(stateFrames);
            refreshPart();
            return;
        }

        case 8:
            flashEffect(pool);
            return;

        case 10:
            applyFacing();
            return;

        case 12:
            spawnChild(pool);
            return;

        case 14:
            checkSwitch();
            return;
        }
    }

    private void adjustOffset(ActorPool pool)
    {
        Actor playerRef = ActorPool.getPlayer();
        if ((playerRef.state & 8) != 0)
        {
            countDown();
            clampGravity();
            adjustTilt2();
            offsetByRoot();
            return;
        } else
        {
            if ((timers[1] & 8) != 0)
            {
                locatePlayer(pool);
                timers[9] = dy;
            }
            int ddelta = 1;
            // timers[9] eases the horizontal offset from the player back to zero by one unit per
            // frame, from either side.
            int delta = timers[9];
            if (delta != 0)
            {
                if (delta > 0)
                    ddelta = -1;
                delta += ddelta;
                timers[9] = delta;
            }
            x = playerRef.x + delta;
            offsetByRoot();
            return;
        }
    }

    private void adjustTilt(ActorPool pool)
    {
        Actor bRef = ActorPool.getPlayer();
        if ((bRef.state & 8) != 0)
        {
            if (timers[2] == 0)
            {
                velY = 0;
                if ((KeyInput.getHeld() & 0x202) != 0)
                {
                    velY += 128;
                    clampGravity();
                    adjustTilt2();
                } else
                if ((KeyInput.getPressed() & 0x10) != 0)
                {
                    velY -= 128;
                    clampGravity();
                    adjustTilt2();
                }
            }
            locatePlayer(pool);
            int dxFlag = backward;
            int dyFlag = dy;
            int k = 16;
            // There is no 16-bit mask here, so any dy below 16, negative values included, leaves x
            // unchanged.
            if (32 > dyFlag + 16)
                return;
            int j = bRef.spinSpeed;
            if (j < 0)
                j = -j;
            if (2304 <= j)
                return;
            if (dxFlag != 0)
                k = -16;
            x = bRef.x + k;
            return;
        }
        if (timers[3] == 0)
        {
            if (timers[1] == 0)
                return;
            timers[3] = 1;
            timers[2] = 0;
            velY = 512;
            timers[4] = 43;
        }
        if (--timers[4] < 0)
        {
            timers[3] = 0;
            velY = 0;
            return;
        }
        int vy;
        if (-256 < (vy = velY))
            vy -= 32;
        velY = vy;
        clampGravity();
        adjustTilt2();
    }

    private void refreshPart()
    {
        if (trail == null)
            return;
        if (phase > 6)
            return;
        int tmpX = this.x;
        int tmpY = y;
        // animCycle holds 0 to 4, so this layer takes 5 to 9. The third layer takes 1 to 4 from
        // the low two facing bits.
        trail[0][3] = 5 + animCycle[timers[7]];
        trail[0][0] = tmpX;
        trail[0][1] = tmpY;
        trail[1][3] = 0;
        trail[1][0] = tmpX;
        trail[1][1] = tmpY;
        trail[2][3] = 1 + (facing & 3);
        trail[2][0] = tmpX;
        trail[2][1] = tmpY;
        // flashActive lasts one refresh, because it is cleared here after use, so setters must
        // raise it every frame. The swap to 14 happens only while bit 7 of frameCount is clear.
        if (FrameSprite.flashActive)
        {
            if ((Renderer.frameCount & 0x80) == 0)
                trail[0][3] = 14;
            FrameSprite.flashActive = false;
        }
    }

    private void countDown()
    {
        // timers[2] and timers[3] flag the two pulses. Starting either one clears the other, so
        // only one drives velY at a time.
        if (timers[2] == 0)
        {
            if (timers[1] == 0)
                return;
            timers[2] = 1;
            timers[3] = 0;
            velY = 512;
            timers[4] = 20;
        }
        if (--timers[4] < 0)
        {
            timers[2] = 0;
            velY = 0;
            return;
        }
        int vy;
        // A pulse starts at 512 and drops by 32 per call down to a floor of -256, which it reaches
        // after 24 calls. countDown's pulse runs about 21 calls, and adjustTilt's about 44.
        if (-256 < (vy = velY))
            vy -= 32;
        velY = vy;
    }

    private void pulseBlink(ActorPool pool)
    {
        advanceFrame(pool);
        // timers[5] is 1 when this subPhase begins, so the first trail spawns on the first call
        // and then every 14 calls.
        if (--timers[5] != 0)
            return;
        timers[5] = 14;
        spawnTrail(pool);
    }

    private void advanceFrame(ActorPool actorpool)
    {
        int renderX = x;
        adjustTilt2();
        offsetByRoot();
        int tile = phase == 6 ? 75 : 27;
        ((Renderer) actorpool).drawPart(renderX, y, tile, 8, 9, 8, this);
    }

    private void syncAttach(ActorPool pool)
    {
        Actor playerRef = locatePlayer(pool);
        int drFlag = backward;
        int drDy = dy;
        int step = 16;
        // By precedence this is (drDy + 16) & 0xffff. A dy from -16 to 15 returns. A more negative
        // dy wraps to a large value and falls through to the attach.
        if (32 > (drDy + 16 & 0xffff))
            return;
        if (drFlag != 0)
            step = -16;
        playerRef.x = x - step;
    }

    private void clearFlags(ActorPool pool)
    {
        // -9, -17, -3 and -5 are ~8, ~16, ~2 and ~4, so each clears one bit.
        if ((state & 0x18) != 0)
        {
            if ((state & 8) != 0)
            {
                state &= -9;
                Actor player = ActorPool.getPlayer();
                player.state &= -9;
                player.state |= 2;
            }
            if ((state & 0x10) != 0)
            {
                state &= -17;
                Actor boss;
                if ((boss = ActorPool.getSecondPlayer()) != null)
                {
                    boss.state &= -9;
                    boss.state |= 2;
                }
            }
        }
    }

    private static void resetMotion(ActorPool pool)
    {
        Actor player = ActorPool.getPlayer();
        if (Renderer.playerType == 0)
            player.facing = 1;
        else
            player.facing = 114;
        player.animKind = 5;
        player.animDelay = 5;
        player.hits = 0;
        player.active = 1;
    }

    private void shiftPose(ActorPool pool)
    {
        // This moves subPhase 14 to 16 and spawns three more spawnData children. shiftPose also
        // runs in subPhase 12, but there timers[0] is below 1079 and nothing happens.
        if (1120 <= timers[0])
        {
            Renderer.stage = 6;
            subPhase += 2;
            Actor p1;
            (p1 = pool_spawn(pool, spawnData)).poseTable = projectileData;
            p1.x = 12432;
            p1.y = 976;
            Actor p2;
            (p2 = pool_spawn(pool, spawnData)).poseTable = projectileData;
            p2.x = 12480;
            p2.y = 1008;
            Actor p3;
            (p3 = pool_spawn(pool, spawnData)).poseTable = projectileData;
            p3.x = 12432;
            p3.y = 1040;
        }
    }

    private void tickDelay(ActorPool pool)
    {
        // timers[0] is the script clock shared by subPhases 6 to 16. 48 ends subPhase 6, 256 ends
        // 10, 1079 and 1095 gate 12 and 14, 1120 fires shiftPose, and 2496 ends the scene here
        // before any further increment.
        if (2496 <= timers[0])
        {
            Renderer.sceneStep = 0;
            ((Renderer) pool).flush();
            return;
        }
        int f1 = timers[0];
        f1++;
        timers[0] = f1;
        int step = timers[6];
        // timers[6] is an even index into speedTable, and step >> 1 picks the matching threshold
        // in frameDelays. For example, at step 0 the counter reaches 480, then velX = 1 << 8 = 256
        // and velY = 0. Step becomes 2, and the next threshold is 608.
        if (frameDelays[step >> 1] <= f1)
        {
            super.velX = speedTable[step + 0] << 8;
            velY = speedTable[step + 1] << 8;
            step += 2;
            timers[6] = step;
        }
        advanceFrame(pool);
    }

    private void flashEffect(ActorPool actorpool)
    {
        switch(subPhase)
        {
        case 0:
            super.renderMode = 199;
            break;

        case 2:
            break;

        case 4:
        {
            Actor second2 = ActorPool.getPlayer();
            second2.velX = 0;
            second2.velY = 0;
            second2.x = x - 16;
            return;
        }

        default:
            return;
        }
        if (signal == 0)
            return;
        subPhase += 2;
        super.renderMode = 0;
        Renderer.pauseTimer = 120;
        Actor part = ((Actor[]) parts)[0];
        part.state |= 0x40;
        Actor second = ActorPool.getPlayer();
        second.velX = 0;
        second.velY = 0;
        second.x = x - 16;
        second.state &= -2;
        second.state &= -3;
        second.state &= -5;
        second.animKind = 17;
        second.cooldown = 1;
        Renderer.cutscene = 1;
        Renderer.forcedKeys = 0;
    }

    private void applyFacing()
    {
        if (FrameSprite.sparkActive)
        {
            super.flagBits |= 4;
            super.flagBits &= -9;
        } else
        {
            super.flagBits &= -5;
            super.flagBits |= 8;
        }
        playSequence(stepPoses);
    }

    private void spawnChild(ActorPool actorpool)
    {
        adjustTilt2();
        finishUpdate(actorpool);
    }

    private void checkSwitch()
    {
        switch(subPhase)
        {
        case 0:
            super.flagBits |= 4;
            dropping = 1;
            anchorCenter();
            return;

        case 2:
            anchorCenter();
            playSequence(tailPoses);
            return;
        }
    }

    private void anchorCenter()
    {
        Actor firstPart = ((Actor[]) parts)[0];
        x = firstPart.x - 12;
        y = firstPart.y + 40;
    }

    private void clampGravity()
    {
        int ofs = ActorPool.scrollY + 58;
        int curY = y;
        int vy;
        if ((vy = velY) < 0)
        {
            ofs += 52;
            // Upward motion stops above scrollY + 110, and downward motion stops at or below
            // scrollY + 226.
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

    private void spawnTrail(ActorPool pool)
    {
        Actor newActor;
        if ((newActor = ActorPool.spawn(this, 196)) != null)
        {
            newActor.opcode = 196;
            newActor.flags = 144;
            newActor.x = x;
            newActor.y = y;
        }
    }

    private void loadTileHelper(int idx)
    {
        super.frames = Animations.getFrames(172);
        poseTable = jumpPoses;
        timers = ActorPool.spawnParams[idx];
        // Only timers[0] is used, by markTrailAt.
        ResourceLoader.clear(timers, 0, 1);
        trail = new int[1][4];
    }

    private void updateDasher(ActorPool pool)
    {
        switch(phase)
        {
        case 0:
            initAnim(crouchOffsets);
            phase += 2;
            facing = 0;
            super.velX = -768;
            if ((super.flagBits & 2) != 0)
            {
                super.flagBits &= -3;
                state &= -3;
                super.velX = -1280;
                return;
            }
            break;

        case 2:
            adjustTilt2();
            offsetByRoot();
            markTrailAt(0, 1);
            moveActor(pool);
            return;
        }
    }

    private void markTrailAt(int idx, int baseOnset)
    {
        trailCount = 1;
        trail[0][0] = x;
        trail[0][1] = y;
        if (--timers[idx] < 0)
        {
            timers[idx] = 6;
            // timers[idx] reloads to 6, so the frame toggles between baseOnset and baseOnset + 1
            // every seven calls. Any other value snaps to baseOnset.
            if (trail[0][3] == baseOnset)
            {
                trail[0][3] = baseOnset + 1;
                return;
            }
            trail[0][3] = baseOnset;
        }
    }

    private void loadIdle(int idx)
    {
        super.frames = Animations.getFrames(154);
        poseTable = runPoses;
        sticky = false;
        timers = ActorPool.spawnParams[idx];
        // timers[0] serves aimThrow's waits and timers[2] serves markTrailAt.
        ResourceLoader.clear(timers, 0, 3);
        trail = new int[1][4];
    }

    private void updateThrower(ActorPool pool)
    {
        switch(phase)
        {
        case 0:
            initAnim(climbOffsets);
            phase += 2;
            super.velX = -128;
            handleJumpDone(pool);
            return;

        case 2:
            aimThrow(pool);
            int hx = x;
            adjustTilt2();
            offsetByRoot();
            ((Renderer) pool).drawSprite(hx, y, 24, 8, 0, 14, this);
            markTrailAt(2, 2);
            moveActor(pool);
            return;
        }
    }

    private void aimThrow(ActorPool pool)
    {
        switch(subPhase)
        {
        case 0:
            locatePlayer(pool);
            int dxFlag = backward;
            int dyFlag = dy;
            if (dxFlag >= 0 && 112 > dyFlag)
            {
                subPhase += 2;
                super.velX = 0;
                timers[0] = 4;
                facing = 1;
            }
            return;

        case 2:
            // The wait is five calls here, then nine more after the dust spawns.
            if (--timers[0] >= 0)
                return;
            subPhase += 2;
            timers[0] = 8;
            spawnDust(pool);
            return;

        case 4:
            if (--timers[0] < 0)
            {
                subPhase += 2;
                super.velX = -128;
                facing = 0;
            }
            return;

        case 6:
            return;
        }
    }

    private void spawnDust(ActorPool pool)
    {
        Actor dust = ActorPool.allocate(155);
        dust.opcode = 155;
        dust.facing = 1;
        dust.flags = 156;
        dust.x = x - 20;
        dust.y = y + 10;
        dust.velX = -256;
    }

    private void handleJumpDone(ActorPool pool)
    {
        Actor shadow;
        if ((shadow = ActorPool.spawn(this, 155)) != null)
        {
            shadow.opcode = 155;
            shadow.facing = 0;
            shadow.flags = 24;
            shadow.parts = this;
            // This is a two-way link: the missile finds its holder through parts, and the thrower
            // keeps the missile in its own parts.
            parts = shadow;
            shadow.x = x + 4;
            shadow.y = y - 24;
        }
    }

    private void loadMissile()
    {
        super.frames = Animations.getFrames(155);
        poseTable = idlePoses;
        sticky = false;
    }

    private void updateMissile(ActorPool actorpool)
    {
        switch(phase)
        {
        case 0:
            if ((super.flags & 0x80) != 0)
            {
                initAnim(fallOffsets);
                phase = 4;
                super.flags &= ~0x80;
                return;
            } else
            {
                initAnim(hurtOffsets);
                phase += 2;
                return;
            }

        case 2:
            Actor holder;
            // This rides on the thrower that spawned it. The +4 and -24 match the offset
            // handleJumpDone used at spawn.
            if ((holder = (Actor) parts) != null && holder.opcode == 154)
            {
                setX(holder.getX());
                x += 4;
                setY(holder.getY());
                y -= 24;
            } else
            {
                adjustOffset2();
            }
            moveActor(actorpool);
            return;

        case 4:
            if ((super.flagBits & 0x80) == 0)
            {
                despawn(actorpool);
                return;
            } else
            {
                adjustTilt2();
                playSequence(landPoses);
                return;
            }
        }
    }

    private void loadTile(int idx)
    {
        super.frames = Animations.getFrames(153);
        poseTable = deathPoses;
        timers = ActorPool.spawnParams[idx];
        ResourceLoader.clear(timers, 0, 2);
    }

    private void updateDropper(ActorPool pool)
    {
        switch(phase)
        {
        case 0:
            if ((super.flags & 0x80) != 0)
            {
                initAnim(victoryOffsets);
                super.flags &= 0x7f;
                phase = 6;
                return;
            } else
            {
                initAnim(blockOffsets);
                phase += 2;
                super.velX = -192;
                return;
            }

        case 2:
            locatePlayer(pool);
            int dxFlag = backward;
            int dyFlag = dy;
            if (dxFlag == 0 && 128 > dyFlag)
            {
                phase += 2;
                velY = -160;
            }
            adjustTilt2();
            offsetByRoot();
            playSequence(shakePoses);
            moveActor(pool);
            return;

        case 4:
            if (timers[0] == 0)
            {
                locatePlayer(pool);
                if (16 > dy)
                    spawnShield(pool);
            }
            // velY rises by 1 each frame from the -160 set at the jump.
            velY++;
            adjustTilt2();
            offsetByRoot();
            playSequence(shakePoses);
            moveActor(pool);
            return;

        case 6:
            if ((super.flagBits & 0x80) == 0)
            {
                despawn(pool);
                return;
            } else
            {
                if (--timers[1] < 0)
                {
                    timers[1] = 6;
                    // Facing alternates between 4 and 5 every seven calls.
                    facing = facing != 4 ? 4 : 5;
                }
                adjustOffset2();
                return;
            }
        }
    }

    private void spawnShield(ActorPool pool)
    {
        // timers[0] is never cleared, so each dropper tries one copy only, even when spawn returns
        // null.
        timers[0] = 1;
        Actor copy;
        if ((copy = ActorPool.spawn(this, 153)) != null)
        {
            copy.opcode = 153;
            copy.facing = 4;
            copy.flags = 128;
            copy.x = x;
            copy.y = y + 24;
            copy.timers[1] = 6;
        }
    }

    private void stepAnimation()
    {
        if (trail == null)
            initLayers();
        // timers[8] reloads to 8, so the cycle index advances once every nine calls and wraps
        // after 24 entries. The first call advances at once, because the timers start cleared.
        if (--timers[8] < 0)
        {
            timers[8] = 8;
            int idx = timers[7];
            if (animCycle.length <= ++idx)
                idx = 0;
            timers[7] = idx;
        }
    }

    private void initLayers()
    {
        visible = false;
        trailCount = 3;
        super.flagBits = super.flagBits | 0x40;
        trail = new int[3][4];
        trail[0][3] = 5;
        trail[1][3] = 0;
        trail[2][3] = 1;
    }

    private void offsetByRoot()
    {
        x += Renderer.scrollDx;
        y += Renderer.scrollDy;
    }

    private void moveActor(ActorPool actorpool)
    {
        finishUpdate(actorpool);
    }

    /**
     * recipe is {slot in parts, opcode, flags}. Slots 1 to 3 fit the four-slot array that
     * loadSprite allocates. The child's phase 0 turns flags into a phase: 86 - 78 = 8 runs
     * flashEffect, 88 gives 10 (applyFacing) and 92 gives 14 (checkSwitch). The child's parts[0]
     * points back here.
     */
    private Actor pool_spawn(ActorPool pool, int[] recipe)
    {
        Actor newActor;
        if ((newActor = ActorPool.spawn(this, recipe[1])) != null)
        {
            ((Actor[]) parts)[recipe[0]] = newActor;
            newActor.opcode = recipe[1];
            newActor.flags = recipe[2];
            ((Actor[]) newActor.parts)[0] = this;
            newActor.x = x;
            newActor.y = y;
            newActor.flagBits = super.flagBits;
            newActor.facing = 0;
            newActor.trail = null;
            newActor.tag = tag;
        }
        return newActor;
    }

    private void loadHurt()
    {
        super.frames = Animations.getFrames(179);
        poseTable = spinPoses;
    }

    private void updateSlider(ActorPool pool)
    {
        switch(phase)
        {
        case 0:
            initAnim(dashOffsets);
            phase += 2;
            int h1 = (super.flags & 0xff) - 94;
            // Flags 94 to 105 give indexes 0 to 5. For example, flags 98 gives h1 4, index 2, velX
            // -32 and facing 2.
            super.velX = gravityTable[h1 >> 1];
            facing = h1 >> 1;
            return;

        case 2:
            adjustTilt2();
            x += Renderer.scrollDx;
            moveActor(pool);
            return;
        }
    }

    private void loadDeath()
    {
        super.frames = Animations.getFrames(180);
        poseTable = pushPoses;
    }

    private void updatePillar(ActorPool pool)
    {
        switch(phase)
        {
        case 0:
            initAnim(ladderOffsets);
            phase += 2;
            if ((super.flagBits & 2) != 0)
            {
                super.flagBits &= -3;
                super.renderMode = 0;
                return;
            }
            break;

        case 2:
            playSequence(swimPoses);
            if (Renderer.level == 6)
            {
                if ((super.flagBits & 0x80) != 0) {}
            } else
            if (Renderer.level == 16 && ActorPool.scrollY > 0 && ActorPool.scrollY < 1280)
                FrameSprite.flashActive = true;
            finishUpdate(pool);
            return;
        }
    }

    private void loadSwim(int idx)
    {
        super.frames = Animations.getFrames(181);
        if (Renderer.level == 16)
            poseTable = guardPoses;
        else
            poseTable = attackPoses;
        timers = ActorPool.spawnParams[idx];
        ResourceLoader.clear(timers, 0, 1);
    }

    private void updatePlatform(ActorPool pool)
    {
        switch(phase)
        {
        case 0:
            initAnim(throwOffsets);
            phase += 2;
            animKind = 4;
            // This overrides the increment above. Flags 102 resumes at phase 2, which pushes
            // players, and flags 104 resumes at phase 4, which only animates.
            phase = (super.flags & 0xff) - 100;
            tag |= 0x8000;
            return;

        case 2:
            pushActor(ActorPool.getPlayer());
            pushActor(ActorPool.getSecondPlayer());
            playSequence(frameSequences);
            finishUpdate(pool);
            return;

        case 4:
            playSequence(frameSequences);
            finishUpdate(pool);
            return;
        }
    }

    private void pushActor(Actor target)
    {
        if (target == null)
            return;
        // Only a platform whose phase 0 set animKind to 4 pushes.
        if (animKind != 4)
            return;
        int sd = target.x - x + 64;
        if (128 <= sd)
            return;
        // Only targets with 0 <= sd < 128 get here, that is, from 64 units left of x to 63 units
        // right. ey is the target's height relative to this actor plus 96, offset by the signed
        // top byte of Renderer.phaseTable[5]. Its low 16 bits must be under 144, so small negative
        // ey values also exit.
        int ey = (Renderer.phaseTable[5] >> 24) + (target.y + 96 - y);
        if (sd < 0)
            return;
        if (144 <= (ey & 0xffff))
            return;
        // This folds the band around 96. Below 96, ey is kept. At or above 96 it becomes 94 -
        // 2*(ey - 96). With a zero phase byte and target.y == y, ey goes 96 → 94, so diff is -6. A
        // target 48 above gives ey 48 and diff -3. A target 16 below gives ey 112 → 62 and diff
        // -4. The ends of the band, ey 0 and ey 143, both give a diff of 0.
        ey -= 96;
        if (ey >= 0)
        {
            int negShift = ~ey;
            ey = negShift + negShift;
        }
        ey += 96;
        // A right shift of a negative value rounds down, so -94 gives -6, not -5.
        int diff = -ey >> 4;
        target.y += diff;
        target.state |= 2;
        target.velY = 0;
        target.spinSpeed = 1;
        if (target.spawned == 0)
        {
            target.spawned = 1;
            target.animKind = 15;
            target.lifeMax = 127;
            target.recoil = 8;
        }
    }

}
