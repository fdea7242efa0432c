/*
 * Drives several map objects through one Actor subclass. init binds images, a frame table and the
 * spawn slot's params row, and each update tick runs a per-kind state machine that moves the
 * actor, tests touches through Renderer and ends with an offscreen check. Several kinds spawn a
 * second actor holding a list of child points and rewrite those points each tick from this actor's
 * angle or movement. Kinds share state through Renderer.switches, which some set or clear and
 * others read. They also write player actors' position, velocity and rideState directly while
 * those players ride.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * One actor class whose behaviour is chosen by kind. init and update switch on the same kind codes,
 * and a kind not listed does nothing in either.
 */
public final class Sprite extends Actor {

   /**
    * Frame table assigned by loadIdle. Like the other static frame tables it is shared by every
    * instance of its kind and is not written here.
    */
   private static final int[][] idleFrames = {
      { 0, 0, 0, 32, 152, -16, -76 }
   };
   /**
    * Frame table set by loadWalk. stepWalk sets frameIndex 2 on the count-15 variant and on the
    * chain actor.
    */
   private static final int[][] walkFrames = {
      { 0, 0, 0, 32, 32, -16, -16 }, { 0, 32, 0, 16, 16, -8, -8 }, { 1, 0, 0, 32, 32, -16, -16 }
   };
   private static final int[][] turnFrames = {
      { 0, 0, 0, 128, 32, -64, -16 }
   };
   /**
    * stepTurn reads columns 0 to 2 as halfWidth, halfHeight and frameIndex, picking the row with
    * (param >> 4) & 7. Only one row is defined, so those bits must be 0.
    */
   private static final int[][] turnParams = {
      { 64, 16, 0, 0 }
   };
   private static final int[][] blinkFrames = {
      { 0, 0, 0, 16, 16, -8, -8 }
   }; 
   /**
    * Sequence rows handed to stepFrames by stepBlink on every tick after setup.
    */
   private static final int[][] blinkSeq = {
      { 4, 4, 3, 2, 1, 0, -2, 1 }, { 4, 0, 1, 2, 3, 4, -2, 1 }
   };
   /**
    * Loaded once by the first loadBlink and shared by all later blink actors. applyPosePoints
    * reads rows 0 to 4, each as 8 pairs of signed bytes.
    */
   private static int [][] posiTable;
   /**
    * stepHop and updateSlot pick row 0, or row 1 when params[0] marks a rider.
    */
   private static final int[][] hopFrames = {
      { 0, 0, 0, 16, 96, -8, -48 }, { 0, 0, 0, 16, 96, -8, -48 }
   };
   private static final int[][] fallFrames = {
      { 0, 0, 0, 1, 1, 0, 0 }, { 0, 0, 0, 16, 16, -8, -8 }, { 0, 0, 0, 16, 16, -8, -8 }
   };
   private static final int[][] jumpFrames = {
      { 0, 0, 0, 24, 48, -12, 80 }, { 0, 8, 0, 8, 32, -4, -16 }, { 0, 0, 0, 8, 8, -4, -4 }
   };
   private static final int[][] spinFrames = {
      { 0, 0, 0, 24, 16, -12, -8 }, { 0, 24, 0, 16, 16, -8, -8 }
   };
   /**
    * Passed to applyParams once, in spin phase 0.
    */
   private static final int[]  spinParams = {
      4, 4, 128, 11
   };
   /**
    * Loaded lazily by the first loadSway and then used directly as the frame table of every sway
    * actor.
    */
   private static int[][] hotalTable;
   /**
    * stepSway compares its tick counter params[0] with swayThresholds[limit >> 1], where limit
    * rises by 2 at each crossing. Example: at tick 256 limit goes from 0 to 2. flipPattern[0] is
    * 1, so the acceleration flips, and flipPattern[1] is 1, so velY flips too.
    */
   private static final int[] swayThresholds = { 256, 416, 520, 645, 768, 832, 912, 1088, 61440 };
   /**
    * Read in pairs at each threshold crossing. The first entry of a pair negates the acceleration
    * params[2] and the second negates velY.
    */
   private static final byte[] flipPattern = { 1, 1, 0, 1, 1, 1, 0, 1, 0, 1, 1, 0, 0, 1, 0, 1, 1, 1, 0, 1 };
   /**
    * Passed to applyParams once, in sway setup.
    */
   private static final int[] swayParams = {
      4, 4, 16, 6
   };

   /**
    * Handed to stepFrames while stepSway is in routine 6.
    */
   private static final int[][] swayDeltas = {
      { 
         1, 1, 1, 1, 1, 0, 0, 0, 0,
         1, 1, 1, 1, 0, 0, 0, 0,
         1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3,
         4, 4, 4, 4, -4 
      }
   };
   /**
    * Handed to stepFrames while stepSway is in routine 8.
    */
   private static final int[][] swayStep = {
      { 1, 2, 2, 0, 0, 0, 4, 4, 0, -1 }
   };
   /**
    * Handed to stepFrames while stepSway is in routine 10.
    */
   private static final int[][] swayPattern = {
      { 4, 4, 3, 2, 1, 0, -4 }
   };

    public Sprite(int type, int index) {
        // category is set before init so the kind-specific setup runs on a fully constructed
        // actor.
        super.category = 10;
        init(type, index);
    }

   @Override
    public final void init(int type, int index) {
        // kind is stored before the switch because update dispatches on the same field. Calling
        // init again with another type changes behaviour from the next tick.
        kind = type;
        switch (kind) {
            // Each load method stores ActorPool.spawnData[index] itself, not a copy, so this
            // actor's params writes land in the pool's spawn slot.
            case 163:
                loadSway(index);
                break;
            case 129:
                loadFall(index);
                break;
            case 128:
                loadJump(index);
                break;
            case 127:
                loadHop(index);
                break;
            case 118:
                loadTurn(index);
                break;
            case 119:
                loadBlink(index);
                break;
            case 158:
                loadSpin(index);
                break;
            case 42:
                loadIdle(index);
                break;
            case 117:
                loadWalk(index);
                break;
        }
    }

   @Override
    public final void update(ActorPool pool) {
        // Each step method keeps its own phase: most use routine, while stepSpin uses params[2].
        switch (kind) {
            case 163:
                stepSway(pool);
                break;
            case 129:
                stepFall(pool);
                break;
            case 128:
                stepJump(pool);
                break;
            case 127:
                stepHop(pool);
                break;
            case 118:
                stepTurn(pool);
                break;
            case 119:
                stepBlink(pool);
                break;
            case 158:
                stepSpin(pool);
                break;
            case 42:
                stepIdle(pool);
                break;
            case 117:
                stepWalk(pool);
                break;
        }
    }

   @Override
    public final void paint(Graphics gfx) {
    }

   /**
    * Every kind handled by init is loaded here. Keep this list identical to
    * releaseAll.
    */
   public static void preloadAll() {
      Animations.load(42);
      Animations.load(129);
      Animations.load(119);
      Animations.load(127);
      Animations.load(118);
      // Id 106 has no case in init or update but is loaded here and released in releaseAll as
      // well.
      Animations.load(106);
      Animations.load(117);
      Animations.load(128);
      Animations.load(163);
      Animations.load(158);
   }

   /**
    * Releases the same ten ids that preloadAll loads, in the same order.
    */
   public static void releaseAll() {
      Animations.release(42);
      Animations.release(129);
      Animations.release(119);
      Animations.release(127);
      Animations.release(118);
      Animations.release(106);
      Animations.release(117);
      Animations.release(128);
      Animations.release(163);
      Animations.release(158);
   }

   private void loadIdle(int index) {
        super.images          = Animations.get(42);
      frameTable       = idleFrames;
      params  = ActorPool.spawnData[index];
      // Clearing goes into the shared spawn slot, so a reused slot starts this actor's rise from
      // height 0.
      ArrayReader.clear(params, 0, 5);
    }

   private void stepIdle(ActorPool pool) {
      // Case 0 has no break, so the setup tick also runs the first movement step of case 2.
      switch (routine) {
            case 0:
            routine += 2;
                collisionFlags |= 4;
            halfWidth = 16;
            priority     = 4;

         // The home Y is saved once. Every later posY is derived from it, so the actor does not
         // drift over repeated cycles.
         params[1] = posY;

         halfHeight       = 80;
                collisionFlags |= 16;
            case 2:
            {
            // rise slowly to the top, then drop back quickly
            if (subRoutine == 0) {
                    params[0]++;
               
               // params[0] starts at 0 and rises by 1, so it hits 96 exactly. The drop at 8 per tick
               // then takes 12 ticks.
               if (params[0] == 96) {
                          subRoutine += 2;
               }
            } else {
                    params[0] -= 8;
               if (params[0] <= 0) {
                        params[0]  = 0;

                        // Resetting subRoutine starts the next rise, so the up and down motion
                        // repeats for as long as the actor exists.
                        subRoutine           = 0;
               }
            }
            // params[1] is the home Y, and the actor is drawn params[0] pixels above it.
            posY = params[1] - params[0];

            ((Renderer) pool).checkTouch(posX, posY, halfWidth + 11, 64, 65, 8, this); 
            // Runs every tick after the touch test, the setup tick included.
            isOffscreen(pool);
            break;
         }
      }
    }

    private void loadWalk(int index) {
        super.images                      = Animations.get(117);

      frameTable                   = walkFrames;

                // Only this load method touches releasable. The other kinds leave it as it was.
                releasable         = false;

      params              = ActorPool.spawnData[index];

      ArrayReader.clear(params, 0, 3);
    }

   private void stepWalk(ActorPool pool) {
      // The chain actor made in case 0 gets collisionFlags 68, which includes bit 64, so if it
      // runs this method it returns at once.
      if ((collisionFlags & 64) != 0) {
            return;
      }
      switch (routine) {
         case 0:
         {
            routine += 2;

            collisionFlags                                       = 4;
            priority                           = 5;

            halfWidth                     = 16;

            // params[0] and params[1] hold the pivot. The points and this actor's own position are
            // recomputed from it each tick.
            params[0]                             = posX;

            params[1]                             = posY;

            // low nibble: segment count, high nibble: turn speed
            int flags                       = super.param & 0xff;
            int count                               = flags & 0xf;
            // Example: param 0x35 gives count 5 and a turn speed of 0x30 << 3 = 384. That is added
            // to rotation each tick, so the angle byte advances 1.5 per tick.
            params[2]                             = (flags & 0xf0) << 3;
            // The start angle is one of 0, 64, 128 or 192 (8.8), taken from two bits of status.
            rotation                         = (status >>> 2 & 192) << 8;
            
            // A count of 15 makes a static variant. routine jumps to 4, which only tests touches,
            // and no chain is spawned.
            if (count == 15) {

               routine += 2;
               priority = 4;
               frameIndex = 2;
               return;
            }
                    super.touchType = 154;
            // The chain actor carries count points, all starting on the pivot. If spawnChild
            // returns null, attachment is left as it was.
            Actor child = ActorPool.spawnChild(this, kind);
                    
            if (child != null) {
               child.kind              = kind;
               child.layer              = layer;
               // Bit 16 is added only after the points are filled in.
               child.collisionFlags                       = 68;
               child.halfWidth             = 64;
               int startX                 = this.posX;
               int startY                 = this.posY;
               child.childCount         = count;
               child.childFrames   = new int[count][4];
               child.frameIndex              = 2;

               for (int i = 0; i < count; i++) {
                  child.childFrames[i][0]            = startX;
                  child.childFrames[i][1]            = startY;
                  child.childFrames[i][3]            = 1;
               }
               child.posX                  = this.posX;
               child.posY                  = this.posY;
               child.animTimer                = 0;
               attachment                  = child;
               child.collisionFlags                |= 16;
            }
            break;
         }
         case 2:
            break;
         case 4:
         {
           ((Renderer) pool).checkTouch(posX, posY, halfWidth + 11, 16, 17, 8, this);
                  isOffscreen(pool);
            return;
         }
         default:
            return;
      }
      // Reached from case 0 and case 2 through their breaks, while case 4 and unknown routines
      // return earlier. The angle advances before the layout, so the setup tick already includes
      // one step.
      rotation += params[2];

      // Only rotation >> 8 reaches sin and cos, so the low byte only accumulates the fractional
      // part of the turn speed.
      int sine         = ArrayReader.sin(rotation >> 8);
      int cosine         = ArrayReader.cos(rotation >> 8);
      int base          = params[1];

      int offset        = params[0];

      Actor chain                = (Actor) attachment;

      if (chain != null) {
         // lay the segments out along the current angle in 16.16 fixed point
         int sineStep          = sine << 12;
         int cosineStep          = cosine << 12;          
         int cosineSum       = 0;
         int sineSum       = 0;
         
         // Point i gets i steps from the pivot, so point 0 sits on the pivot itself. One step is
         // the sine or cosine value times 4096 in 16.16, which puts point i about i * cosine / 16
         // pixels out.
         for (int i = 0; i < chain.childCount; i++) {
                    chain.childFrames[i][0]   = offset + (cosineSum >> 16);
                    chain.childFrames[i][1]   = base   + (sineSum >> 16);

                    sineSum            += sineStep;
                    cosineSum            += cosineStep;
                }
         // The sums now hold childCount steps, so this actor sits one step beyond the last point.
         // With a count of 0 it stays on the pivot.
         posX   = offset + (cosineSum >> 16);
         posY   = base   + (sineSum >> 16);

        } else {
            // With no chain actor the layout is skipped and only the offscreen check runs.
            isOffscreen(pool);
        }
    }

   private void loadTurn(int index) {
        super.images        = Animations.get(118);

        frameTable     = turnFrames;

        // The spawn slot row holds this kind's saved Y in params[0], home X in params[2] and drift
        // countdown in params[3].
        params  = ActorPool.spawnData[index];

        ArrayReader.clear(params, 0, 7);
    }

   private void stepTurn(ActorPool pool) {
      switch (routine) {
            // Case 0 has no break, so setup falls into the contact handling on the same tick.
            case 0:
            routine += 2;
            layer                               = 0;
                collisionFlags               |= 4;
            priority             = 4;
            int p            = (super.param >> 4) & 7;

            halfWidth   = turnParams[p][0];
            halfHeight   = turnParams[p][1];
            frameIndex   = turnParams[p][2];

            params[2]          = posX;

            params[0]          = posY;

            // Only the low nibble survives. adjustHeading therefore sees a mode from 0 to 15 until
            // checkNearby sets it to 2.
            super.param        &= 0xf;
            case 2:
            {
               // X is read before adjustHeading may shift it, so this tick's touch test uses the
               // position from before the drift.
               int position = posX;

               adjustHeading(pool);

               // Contacts are handled only while collisionFlags bit 128 is set, and nothing in
               // this class sets that bit.
               if ((collisionFlags & 128) != 0) {
                  ((Renderer) pool).checkTouch(position, posY, halfWidth + 11, halfHeight, halfHeight + 1, 8, this); 

                  // After checkTouch, bit 0 of the upper half of contactBits goes with the first
                  // player and bit 1 with the second. Each one found is pushed and has its status
                  // bit cleared.
                  int lights = Renderer.contactBits >> 16;
                  
                  if ((lights & 3) != 0) {
                     if ((lights & 1) != 0) {
                        pushContact(pool, ActorPool.getPlayer());

                        status            &= ~0x20;
                     }
                     if ((lights & 2) != 0) {
                        pushContact(pool, ActorPool.getSecondPlayer());

                        status            &= ~0x40;
                     }
                  }
               }
               // The offscreen test uses the home X saved in params[2], not the drifted posX.
               checkOffscreenAt(pool, params[2]);
            }
        }
    }

    private void pushContact(ActorPool pool, Actor actor) {
       // Skips a missing player, one with stateFlags bit 2, one with a running lockTimer, and one
       // whose routine is 4 or more.
       if (actor == null) {
          return;
       }
        if ((actor.stateFlags & 2) != 0) {
          return;
        }
        if (actor.lockTimer != 0) {
          return;
        }
        if (4 <= actor.routine) {
            return;
        }
        // Subtracts velY shifted left by 8 from the packed Y and writes the result back before
        // Renderer.carry receives the player and this actor.
        int vy = actor.packY() - (actor.velY << 8);

                actor.unpackY(vy);

        ((Renderer) pool).carry(actor, this);
    }

   private void adjustHeading(ActorPool pool) {
        // Mode 0 waits for a player to come near. Mode 2, set by checkNearby, drifts one pixel per
        // tick while params[3] counts down from 128, then stops. Since param stays 2, the check
        // never runs again. Other modes do nothing.
        switch (super.param & 0xff) {
            case 2:
            if (params[3] != 0) {
                    params[3]--;

               int dx = -1;

               // Status bit 0 sets the drift direction. It is the same bit that moves
               // checkNearby's window to the right side.
               if ((status & 1) != 0) {
                  dx = +1;
               }
               posX += dx;
            }
               break;

            case 0:
            checkNearby(ActorPool.getPlayer());

                checkNearby(ActorPool.getSecondPlayer());
               break;
        }
    }

    private void checkNearby(Actor actor) {
       if (actor == null) {
          return;
       }
        // Players with status bit 1 set are ignored.
        if ((actor.status & 2) != 0) {
         return;
        }
        // Unsigned 16-bit window test. With status bit 0 clear, (0xc0 + dx) & 0xffff < 0x80 holds
        // for dx from -192 to -65. Example: dx = -100 gives 92, which is inside.
        int dx          = (0xc0 + (actor.posX - posX)) & 0xffff;

        if ((status & 1) != 0) {
                // Subtracting 0x100 moves the window to dx from 64 to 191, on the side the +1
                // drift in adjustHeading heads toward.
                dx = (dx - 0x100) & 0xffff;
        }
        // The vertical test passes for dy from -16 to 15.
        int dy               = (0x10 + (actor.posY - posY)) & 0xffff;

        dx                   = dx & 0xffff;

        if (0x80 > dx) {
          if (0x20 > dy) {
                    // Setting param to 2 starts the drift, and params[3] = 128 is its length in
                    // ticks.
                    super.param    = 2;

                    params[3]     = 128;
            }
        }
    }

   private void applyPosePoints() {
      // Clamping frameIndex to 0..4 keeps the lookup within the first five posiTable rows.
      // childFrames must have 8 rows, as loadBlink allocates.
      int pose = this.frameIndex;
        
        if (pose < 0) {
          pose = 0;
      } else if (pose > 4) {
          pose = 4;
        }
        for (int i = 0; i < 8; i++) {
            // table entries are signed bytes
            int dx = (posiTable[pose][(i << 1) + 0]  << 24) >> 24;
            int dy = (posiTable[pose][(i << 1) + 1]  << 24) >> 24;

            // Example: a stored byte 0xF0 sign-extends to -16, placing that point 16 pixels before
            // posX.
            childFrames[i][0]  = posX + dx;
            childFrames[i][1]  = posY + dy;
        }
    }

    private void loadBlink(int index) {
        if (posiTable == null) {
            posiTable = ArrayReader.readTable("/pata_posi_tbl.bin");
        }
        super.images                      = Animations.get(119);
        frameTable                   = blinkFrames;
        params              = ActorPool.spawnData[index];

      ArrayReader.clear(params, 0, 4);

        // Eight rows, matching the childCount of 8 set in stepBlink and the loop in
        // applyPosePoints.
        childFrames         = new int[8][4];
    }

   private void stepBlink(ActorPool pool) {
        // The low byte of param picks the Renderer.switches entry this actor watches.
        int group  = super.param & 0xff;

      switch (routine) {
         case 0:
            {
            routine += 2;
            layer                       = 25660;
                    collisionFlags           |= 4;
            halfWidth                 = 128;
            childCount               = 8;
                    collisionFlags         |= 64;
      
            drawable               = false;
            frameIndex                 = 0;
            // Points are placed at setup so they are valid before the first stepFrames, and case 0
            // then falls into case 2 on the same tick.
            applyPosePoints();
         }
         case 2:
            {
            // params[2] latches the first switch-on, so currentSeq toggles only once.
            if (params[2]            != 0) {
             
            } else if ((Renderer.switches[group] & 1) != 0) {
               params[2]   = 1;

               currentSeq = currentSeq ^ 1;
                }
            // Points are placed again after stepFrames so they match whatever frameIndex it
            // leaves.
            stepFrames(blinkSeq);

            applyPosePoints();

            // In pose 0 only the wide touch test runs before returning, so the player status
            // clearing below happens only in other poses.
            if (frameIndex == 0) {
               ((Renderer) pool).checkTouch(posX, posY, 150, 8, 9, 8, this);

               isOffscreen(pool);
                        return;
             }
            // Status bits 8 and 16 mark the first and second player. Each marked player loses its
            // status bit 8, and then this actor's marks are cleared.
            int mask = status & 24;
            if (mask != 0) {
               if ((status & 8) != 0) {
                  Actor actor  = ActorPool.getPlayer();

                        actor.status   &= ~8;
               }
               if ((status & 16) != 0) {
                  Actor actor  = ActorPool.getSecondPlayer();

                  if (actor != null) { 
                        actor.status   &= ~8;
                  }
               }
               // 0xe7 clears bits 3 and 4, and also any bit above 7.
               status               &= 0xe7;
               }
                isOffscreen(pool);
            }
      }
    }

    private void loadHop(int index) {
        super.images        = Animations.get(127);

        frameTable     = hopFrames;

        params  = ActorPool.spawnData[index];

        ArrayReader.clear(params, 0, 4);
    }

   private void stepHop(ActorPool pool) {
      switch (routine) {
         case 0:
         routine += 2;
                // Setup clears the low-nibble switch bit that updateSlot sets while the player
                // rides, then falls into case 2.
                layer       = 25614;
                collisionFlags       = 4;
            halfWidth     = 8;

            priority = 4;

            Renderer.switches[super.param & 0xf] &= ~1;
         case 2:
         {
            // Only the first player is handled, with the current keys, and only while
            // collisionFlags bit 128 is set.
            if ((collisionFlags & 128) != 0) {
               Actor partner        = ActorPool.getPlayer();

               updateSlot(partner, 0, KeyInput.pressedKeys());
            }
            // The offscreen test uses the current posX, since this kind does not move itself.
            checkOffscreenAt(pool, posX);
            break;
         }
      }
    }

   private void updateSlot(Actor actor, int group, int owner) {
        // owner carries the pressed key bits. With group 0, params[0] marks a rider and params[2]
        // is the cooldown before the next capture.
        int f   = owner;
       if (actor == null) {
          return;
       }
        if (params[group] != 0) {
            // Any key in 0x7000 releases the rider. Keys in 0xF00 lengthen the cooldown from 18 to
            // 60 ticks.
            int pressed = f & 28672;
            if (pressed == 0) {
               return;
            }
            actor.rideState = 0;
            params[group]      = 0;
            params[group + 2]     = 18;
            if ((f & 3840) != 0) {
                        params[group + 2] = 60;
            }
         // The released player gets velY -768, and the switch bit is cleared for other actors that
         // read it.
         actor.velY   = -768;
         int index                  = super.param & 0xf;
                Renderer.switches[index] &= ~1;
                frameIndex                     = 0;

            // params[0] was just zeroed, so frameIndex stays 0 on release.
            if (params[0]  != 0) {
                    frameIndex = 1;
        }
        } else {
            // The cooldown counts down first. A capture can start on the tick it reaches 0, or at
            // once if it was already 0.
            if (params[group + 2]    != 0) {
                    params[group + 2]--;
               
               if (params[group + 2] != 0) {
                  return;
               }
                }
         // Horizontal window: (0xc + dx) & 0xffff < 24 holds for dx from -12 to 11.
         if (24 <= ((0xc   + (actor.posX - posX)) & 0xffff)) {
            return;
         }
         // Vertical window: (0xffd8 + dy) & 0xffff < 16 holds for actor.posY - posY from 40 to 55.
         // A captured rider is then set to posY + 48.
         if (16 <= ((0xffd8 + (actor.posY - posY)) & 0xffff)) {
            return;
         }
            // Riders with rideState bit 128, or with a routine of 4 or more, are not captured.
            if ((actor.rideState & 128)  != 0) {
                    return;
                }

         if (4 <= actor.routine) {
            return;
         }
            // Capture stops the player, aligns its X, and sets sequence 20 and rideState 1. It
            // also sets the switch bit, so actors reading Renderer.switches see the ride.
            actor.velX       = 0;
            actor.velY       = 0;
            actor.speedX          = 0;
            actor.posX         = posX;
            actor.posY        = 0x30 + posY;
            actor.currentSeq          = 20;
            actor.rideState            = 1;

            params[group]  = 1;

            int index              = super.param & 0xf;

            Renderer.switches[index] |= 1;

            frameIndex                     = 0;

            if (params[0]  != 0) {
               frameIndex  = 1;
            }
        }
    }

    private void loadFall(int index) {
        super.images                      = Animations.get(129);

        frameTable                   = fallFrames;
        params              = ActorPool.spawnData[index];
        ArrayReader.clear(params, 0, 5);
    }

   private void stepFall(ActorPool pool) {
      // The chain actor gets collisionFlags 68, including bit 64, so it returns here if it runs
      // this method.
      if ((collisionFlags & 64) != 0) {
            return;
      }
      switch (routine) {
         case 0:
         {
            routine += 2;
                    collisionFlags                               = 4;
            priority                           = 5;
            halfWidth                     = 8;
            status                     |= 128;
            // params[0] and params[1] hold the pivot. posY, the points and the swing are all
            // computed from it.
            params[0]                             = posX;
            params[1]                             = posY;
            // By default posY goes 72 less than the pivot, at angle byte 192 (0xc000), with points
            // stepping -16 in Y. Status bit 1 flips this: posY ends 72 more (-72 + 144), angle
            // byte 64 and step +16.
            posY                        -= 72;
            rotation       = 0xc000;
            int vertical                = -16;

            if ((status & 2) != 0) {
               vertical     = 16;
               posY   += 0x90;

               rotation                 = 0x4000;
            }
                    int side    = 256;

            if ((status & 1) != 0) {
               side = -256;
            }
            // params[2] is the swing step added to rotation, where 256 is one angle unit per tick.
            // Status bit 0 reverses it.
            params[2]                             = side;

            Actor actor = ActorPool.spawnChild(this, kind);

                    
            if (actor != null) {
               actor.kind              = kind;
               actor.layer              = layer;
               actor.collisionFlags                 = 68;
               actor.halfWidth             = 64;
               int baseX                 = params[0];
               int base          = params[1];
               actor.childCount         = 8;
               actor.childFrames   = new int[8][4];

               // Point i sits at pivot Y + (i + 1) * vertical, the same one-step offset that
               // movePoints uses.
               for (int i = 0; i < 8; i++) {
                        base  += vertical;

                  actor.childFrames[i][0]              = baseX;
                  actor.childFrames[i][1]              = base;
                  actor.childFrames[i][3]              = 1;
               }
                        // The chain actor sits on point 4, five steps or 80 pixels from the pivot.
                        actor.posX = actor.childFrames[4][0];
                        actor.posY = actor.childFrames[4][1];
               // The two actors reference each other, and case 4 uses this link to deactivate the
               // chain.
               attachment = actor;
               actor.attachment = this;
               actor.collisionFlags |= 16;
            }
            // If the switch is already on at setup, the angle starts at 128.
            if ((Renderer.switches[super.param & 0xff] & 1) != 0) {
               rotation = 0x8000;
            }
         }
         // Case 0 has no break, so setup falls into the swing check on the same tick.
         case 2:
            {
            int arg         = super.param & 0xff;
            int group      = Renderer.switches[arg] & 1;
            
            if (group != 0) {
               // params[3] latches the switch, so a swing starts only once per switch-on.
               if(params[3] == 0) {
                       params[3] = 1;
                  // status == 129 holds only when bit 7, set at setup, and bit 0 are the only bits
                  // set. posX then moves to pivot X - 72.
                  if(status == 129){
                        posX = params[0] - 72;
            }
         }
            }
            if (params[3] != 0) {
               // keep swinging until the angle reaches 0 or 128, then settle there
               boolean arrived = true;
               int edge = 72;
                    // The arrival test comes before the step. Example: from angle 192 with step
                    // +256 the angle reaches 0 after 64 steps, and the next check places the actor
                    // at pivot X + 72. With step -256 it reaches 128 and lands at -72.
                    int pos     = (rotation >> 8) & 0xff;
               if (pos != 0) {
                  if (pos != 128) {
                     arrived = false;
                  } else {
                     edge = -72;
                  }
               }
               if (arrived) {
                  posY = params[1];
                  posX = params[0] + edge;
                  halfWidth = 64;
                  if (attachment != null) {
                     ((Actor) attachment).halfWidth = 64;
                  }
                  // With params[3] cleared, movePoints below does nothing this tick. The routine
                  // is set to 4, and control still falls into case 4 now.
                  params[3] = 0;
                  routine += 2;
               } else {
                  rotation += params[2];
               }
            }

            // The chain is laid out again only while a swing is running.
            movePoints();
            }
         case 4:
            {
            // Angle byte 64, or 192 and above, selects the set (19, 64, 65). Byte 0 and every
            // other angle select (75, 8, 9).
            int edge    = (rotation >> 8) & 0xff;
            int group            = 0;
            if (edge == 0) {
               group        = 0;
            } else if ((edge == 64) || (192 <= edge)) {
               group = 1;
            }
                    int f;
                    int front;

            int back;
            if (group != 0) {
               f                   = 19;
               front              = 64;
               back            = 65;
            } else {
               f                   = 75;
               front              = 8;
               back            = 9;
            }
                    
            ((Renderer) pool).checkTouch(posX, posY, f, front, back, 8, this);

            // The offscreen test uses the pivot X.
            checkOffscreenAt(pool, params[0]);

            // Once kind reads 0 after checkOffscreen, the linked chain actor, if one was spawned, is
            // removed and the link dropped.
            if (kind == 0) {
               if (attachment != null) {
                  ((Actor) attachment).deactivate(pool);
               }
               attachment  = null;
            }
         }
      }
    }

    private void movePoints() {
        // The layout matches stepWalk's loop, except the sums start at one step. Point i therefore
        // lies (i + 1) steps from the pivot, and the chain actor takes point 4.
        if (params[3] != 0) {
            int sine  = ArrayReader.sin(rotation >> 8);
            int cosine  = ArrayReader.cos(rotation >> 8);
            int base   = params[1];

            int offset = params[0];
            Actor actor    = (Actor) attachment;
         if (actor == null) {
            return;
         }
            int sineStep       = sine << 12;
            int cosineStep       = cosine << 12;
            int sineSum       = sineStep;
            int cosineSum       = cosineStep;

            for (int i = 0; i < actor.childCount; i++) {
                actor.childFrames[i][0]            = offset + (cosineSum >> 16);

                actor.childFrames[i][1]            = base  + (sineSum >> 16);

                sineSum    += sineStep;
                cosineSum    += cosineStep;
            }
                actor.posX = actor.childFrames[4][0];
                actor.posY = actor.childFrames[4][1];
        }
    }

    private void loadJump(int index) {
        super.images       = Animations.get(128);
        frameTable    = jumpFrames;
        params = ActorPool.spawnData[index];
        ArrayReader.clear(params, 0, 10); 

        // Eight rows, of which updateJumpFrames uses at most 7.
        childFrames  = new int[8][4];
    }

   private void updateJumpFrames() {
      int active;

        // Example: params[7] = 176 gives 192, and 192 >> 5 + 1 = 7 points. params[7] = 0 gives 16
        // >> 5 + 1 = 1 point. The clamp to 0xc0 keeps the count at 7 or less.
        if ((active = params[7] + 16) > 0) {
            if (active > 0xc0) {
                active = 0xc0;
            }
            // one segment per 32 pixels of extension
            active = (active >> 5) + 1;

            childCount   = active;
            for (int i = 0; i < active; i++) {
                childFrames[i][0]       = posX;
                // Points stack from posY + 64 in 32-pixel steps toward smaller Y.
                childFrames[i][1]       = 64 + posY - (i << 5);
                childFrames[i][3]       = 1;
            }
        }
    }

   private void stepJump(ActorPool pool) {
      switch (routine) {
         case 0:
         {
            routine += 2;
            collisionFlags           = 4 | 16;

            halfWidth = 16;

            priority = 4;

            halfHeight    = 128;
            // params[9] keeps the home Y, and every later posY is home Y plus the extension in
            // params[7].
            params[9]             = posY;

            // Stage 6 advances twice to routine 4, which also carries the second player. Other
            // stages use routine 2, which carries the first player only.
            if (Renderer.stageId == 6) {
                    routine += 2;
                layer                       = 0;
                    // Target extension is 160, or 96 when param's low nibble is nonzero.
                    params[0]             = 160;
                    int p   = super.param & 0xff;
                    
               if ((p & 15) != 0) {
                        params[0] = 96;
               }
               int input   = 0;
                    params[8]             = 2;
               // Any of bits 4 to 6 starts fully extended and sets params[6], which inverts when
               // the top extends.
               if ((p & 112) != 0) {
                  params[7]  = params[0];

                  params[6]  = 1;
                        posY                 = posY + params[0];
               }
            } else {
                    params[0]             = 176;

               int p   = super.param & 0xff;

               // Bit 7 sets params[5], which lets riders set and clear the switch in param's low
               // nibble.
               if ((p & 128) != 0) {
                        params[5] = 1;
               }
                    
               params[8]             = 2;
               if ((p & 112) != 0) {
                  params[7]  = params[0];

                  params[6]  = 1;
                        posY                 = posY + params[0];
               }
            }
            // Case 0 breaks out of the switch, so updateJumpFrames still runs on the setup tick.
            break;
         }
         case 2:
         {
                // The top extends while the first player rides (params[1]) and retracts otherwise. A
                // nonzero params[6] inverts this. Only params[1] is consulted, even when the second
                // player rides.
                boolean extend = true;

                if (params[6] != 0) {
                    if (params[1] != 0) {
                  extend = false;
               }
            } else if (params[1] == 0) {
               extend = false;
            }
            int extension;
            boolean moving = true;

            if (extend) {
               extension = params[7];

               // The targets 176, 160 and 96 are even and the step in params[8] is 2, so the
               // equality test is always hit. For example, a full extension of 176 takes 88 ticks.
               if (params[0] == extension) {
                        moving = false;
               } else {
                        extension += params[8];
               }
            } else {
               extension = params[7];

               if (extension == 0) {
                        moving = false;
               } else {
                        extension -= params[8];
               }
            }
                // posY is recomputed from home Y, so it stays tied to params[7].
                if (moving) {
               params[7] = extension;
               posY       = params[9] + extension;
                }

            // Only the first player is handled here, with the current keys.
            alignFoot(ActorPool.getPlayer(), 1, KeyInput.pressedKeys());

            isOffscreen(pool);
            break;
         }
         case 4:
            // Same extension logic as case 2. Only the rider handling below differs.
            boolean extend = true;

            if (params[6] != 0) {
               if (params[1] != 0) {
                  extend = false;
               }
            } else if (params[1] == 0) {
               extend = false;
            }
            int extension;
            boolean moving = true;

            if (extend) {
               extension   = params[7];

               if (params[0] == extension) {
                        moving = false;
               } else {
                        extension += params[8];
               }
            } else {
               extension   = params[7];

               if (extension == 0) {
                        moving = false;
               } else {
                        extension -= params[8];
               }
            }

            if (moving) {
                    params[7] = extension;
                    posY          = extension + params[9];
            }
            alignFoot(ActorPool.getPlayer(), 1, KeyInput.pressedKeys());

            // Passing 0 as owner means the key branch in alignFoot never fires for the second
            // player. It leaves only through the collision or routine checks.
            alignFoot(ActorPool.getSecondPlayer(), 2, 0);

                isOffscreen(pool);
            break;
    }
      updateJumpFrames();
    }

    private void alignFoot(Actor actor, int group, int owner) {
        // Group 1 uses params[1] as ride flag and params[3] as cooldown. Group 2 uses params[2]
        // and params[4]. owner carries the key bits.
        int input     = owner;
       if (actor == null) {
          return;
       }
        if (params[group] != 0) {
            // A rider leaves with a 60-tick cooldown when its collisionFlags bit 128 clears or its
            // routine reaches 4.
            if ((actor.collisionFlags & 128) == 0) {
            actor.rideState = 0;

                params[group + 0]    = 0;
                params[group + 2]       = 60;

                return;
        }
            if (4 <= actor.routine) {
            actor.rideState  = 0;

                params[group + 0]    = 0;
                params[group + 2]       = 60;

                return;
            }

         // Keys in 0x7000 make the rider jump off with cooldown 20, or 60 with keys in 0xF00. Key
         // 1024 sets velX -768 and 2048 sets +768, and 2048 wins if both are held. Then velY
         // becomes -1280 and status bit 1 is set.
         int pressed = input & 28672;
         if (pressed != 0) {
            actor.rideState      = 0;
            params[group + 0]     = 0;
            params[group + 2]        = 20;

            if ((input & 3840) != 0) {
               params[group + 2] = 60;
            }
            if ((input & 1024) != 0) {
                    actor.velX = -768;
            }
            if ((input & 2048) != 0) {
                    actor.velX = 768;
            }
            actor.velY = -1280;
            actor.status |= 2;
            if (params[5] != 0) {
               Renderer.switches[super.param & 0xf] &= ~1;
            }
            return;
         }
               // Otherwise the rider is held at posY + 148 each tick, and its X is not adjusted.
               actor.posY = posY + 148;
            return;
        }
        // The cooldown counts down before any capture test, as in updateSlot.
        if (params[group + 2] != 0) {
                params[group + 2]--;
         if (params[group + 2] != 0) {
            return;
         }
        }
        // Horizontal window: dx from -16 to 15.
        if (0x20 <= ((0x10 + (actor.posX - posX)) & 0xffff)) {
            return;
        }
        // (0xff78 + dy) & 0xffff < 24 holds for dy from 136 to 159, and capture sets it to 148.
        if (24 <= ((0xff78 + (actor.posY - posY)) & 0xffff)) {
            return;
        }
        if ((actor.rideState & 128) != 0) {
         return;
        }
        if (4 <= actor.routine) {
            return;
        }
            actor.velX     = 0;
            actor.velY     = 0;

            actor.speedX        = 0;

            actor.posX = posX;
            actor.posY  = posY + 148;
            actor.currentSeq    = 20;
            actor.rideState      = 1;

            params[group]   = 1;

         // Only actors with param bit 7 set, recorded in params[5], drive the switch.
         if (params[5] != 0) {
            Renderer.switches[super.param & 0xf] |= 1;
         }
    }

    private void loadSpin(int index) {
        super.images        = Animations.get(158);
        frameTable     = spinFrames;
        params  = ActorPool.spawnData[index];
        ArrayReader.clear(params, 0, 3);

        // State starts at 1, but stepSpin dispatches on params[2], not on state.
        routine     = 1;
    }

   /**
    * The phase lives in params[2], not in state: 0 sets up, 2 aims, 4 waits, 6 moves and 8 waits
    * then reverses, while 10 marks the trailing actor made by spawnTrail. Each phase value is even,
    * and the phase after 6 is whatever params[0] holds.
    */
   private void stepSpin(ActorPool pool) {
        switch (params[2]) {
            case 10: {
               // trailing part: follow the leading actor
               Actor partner    = (Actor) attachment;

               // A missing leader, or one whose kind is no longer 158, ends the trail.
               if (partner == null) {
                  deactivate(pool);
                  return;
               }
               if (partner.kind != 158) {
                  deactivate(pool);
                  return;
               }
               // The trail copies the leader's facing bit 0 each tick.
               if ((partner.collisionFlags & 1) == 0) {
                  collisionFlags &= ~1;
               } else { 
                        collisionFlags |=  1;
               }
               posX  = partner.posX;

               posY  = partner.posY;
               
               // Only while the leader is in phase 6, points move by the leader's velocity in
               // whole pixels (velX >> 8). Point i starts once the leader's countdown falls below
               // 24 - 4i, so point 0 moves from countdown 23 and each later point 4 ticks after
               // it. The countdown starts at 27 in the move phase.
               if (partner.params[2] == 6) {
                  int g = partner.velX >> 8;
                  int h = partner.velY >> 8;
                  int index = partner.params[1];
                  int max = 24;

                  for (int i = 0; i < 7; i++) {
                        int x = childFrames[i][0];
                        int y = childFrames[i][1];

                     if (max > index) {
                        x += g;
                        y += h;
                     }
                      childFrames[i][0]  = x;
                      childFrames[i][1]  = y;
                      max -= 4;
               
                      if (max < 0) {
                        break;
                        }
                    }
                }
                break;
            }
            case 0: {
                    // routine also advances, but dispatch stays on params[2].
                    applyParams(spinParams);
                routine          += 2;
                halfHeight        = 128;
                params[2] += 2;
                // The trail actor is made only here, once per leader setup.
                spawnTrail(pool);
                break;
            }
            case 2: {
                // playerSideX, deltaX and deltaY are read right after findNearest.
                findNearest(pool);


                int side = playerSideX;

                int windowX  = deltaX;
                int windowY  = deltaY;

                int dx = windowX;
                int dy = windowY;

                windowX += 128;
                // This is an unsigned 16-bit window test, so deltaX and deltaY must both lie in
                // -128..127 before the charge starts.
                if (0x100 > (windowX & 0xffff)) {
                    windowY += 128;
                    if (0x100 > (windowY & 0xffff)) {
                        params[2] += 2;
                        params[1]   = 16;

                        collisionFlags                  &= ~1;

                       // collisionFlags bit 0 follows playerSideX.
                       if (side != 0) {
                          collisionFlags |= 1;
                       }
                       // The charge velocity is the reversed offset times 8 with the low byte
                       // cleared. Example: deltaX = -40 gives 320, masked to 256, so velX >> 8
                       // moves the trail 1 pixel per tick.
                       velX      = (-dx << 3) & 0xffffff00;
                       velY      = (-dy << 3) & 0xffffff00;
                    }
                }
                // The offscreen test runs on every aim tick, whether or not the window test
                // passes.
                isOffscreen(pool);
               }
               break; 
            case 4: {
                    // params[1] starts at 16, and the wait ends once it drops below 0, on the 17th
                    // tick. params[0] = 8 makes the move phase hand over to phase 8.
                    params[1]--;
               if (params[1] < 0) {
                  params[2] += 2;
                  params[0]       = 8;

                  params[1]       = 28;
               }
                isOffscreen(pool);
                    break;
               }
            case 6: {
                params[1]--;
               // This runs 27 move ticks and then hands over to params[0]. The first time that is
               // phase 8, a 32-tick wait. After that wait the velocity is reversed and phase 6
               // runs again, this time handing back to phase 2 to aim again.
               if (params[1] == 0) {
                        params[2] = params[0];

                  params[1]   = 32;
               } else {
                        updatePosition();
               }
                isOffscreen(pool);
                break;
            }
            case 8: {
                params[1]--;
               if (params[1] == 0) {
                        params[2]       = 6;
                  params[0]                = 2;

                  params[1]             = 28;
                        // The return move runs with the velocity negated for the same 27 ticks.
                        // params[0] = 2 then sends the actor back to aiming.
                        velX = -velX;
                        velY = -velY;
               }
                isOffscreen(pool);
                    break;
               }
        }
        // When a leader's kind is no longer 158, it clears the trail's back link, and the trail
        // deactivates on its next tick. Trails themselves, in phase 10, skip this.
        if (kind != 158 && params[2] < 10) {
            if (attachment  != null) {
              ((Actor) attachment).attachment = null;
            }
        attachment = null; 
      }
    }

   private void spawnTrail(ActorPool pool) {
      Actor actor;

        // The trail copies the leader's collisionFlags plus bits 64 and 16, starts in phase 10,
        // and begins with all 7 points on the leader. If spawn returns null, no trail exists.
        if ((actor = ActorPool.spawn(158)) != null) {
            actor.kind                     = 158;
            actor.collisionFlags                      = collisionFlags;
            actor.collisionFlags                |= 64;
            actor.layer                     = layer;
            actor.params[2]                 = 10;
         actor.animTimer                    = 0;
            actor.halfWidth              = 128;
            actor.childCount               = 7;
            actor.childFrames           = new int[7][4];
            actor.attachment                  = this;
            attachment = actor;
            int px         = actor.posX    = posX;

            int py         = actor.posY    = posY;
            actor.collisionFlags       |= 16;

            for (int i = 0; i < 7; i++) {
                actor.childFrames[i][0]    = px;
                actor.childFrames[i][1]    = py;
                actor.childFrames[i][3]    = 1;
            }
        }
    }

   private void loadSway(int index) {
      if (hotalTable == null) {
            hotalTable = ArrayReader.readTable("/Y_HOTAL_Table.bin");
      }
        super.images        = Animations.get(163);
        frameTable     = hotalTable;
        params  = ActorPool.spawnData[index];
        ArrayReader.clear(params, 0, 4);
    }

   private void stepSway(ActorPool pool) {
      switch (routine) {
            case 0:
                applyParams(swayParams);
            routine     += 2;
                // Setup starts a wait of 64 in params[0], counted in case 2.
                params[0]   = 64;
                break;

            case 2:
            // The pre-decrement with < 0 gives 64 waiting ticks, and movement starts on the 65th.
            if (--params[0] < 0) {
                routine += 2;

                // Movement starts with velX -256 and acceleration +2. Unless a threshold flips the
                // acceleration, velX reaches 0 after 128 ticks.
                velX = -256;

                velY = 64;

                params[2] = 2;

                params[0] = 0;

                // params[3] = 128 gives case 4 128 movement ticks, and the next tick moves on.
                params[3] = 128;
                    }
                isOffscreenNow(pool);

                    break;

            case 4: {
                params[3]--;
                if (params[3] >= 0) {
                    // params[0] counts movement ticks across every visit to case 4, and a negative
                    // value ends the actor.
                    int mode    = params[0];

                    if (mode < 0) {
                  deactivate(pool);
                        return;
                    }

                    collisionFlags            &= ~1;

                    status           &= ~1;

                    // Facing follows the sign of velX every tick, in both collisionFlags and status.
                    if (velX >= 0) {
                        collisionFlags |= 1;

                        status      |= 1;
                    }
                    params[0]++;
                    mode           = params[0];
                    int index       = params[1];
                    // Only the low 5 bits of params[1] count as the threshold position.
                    int limit       = index & 0x1f;

                    // past the next threshold: advance and maybe flip direction
                    int bound    = swayThresholds[limit >> 1];
                    if (bound <= mode) {
                        limit       += 2;
                        params[1]        = limit;
                        // After the increment, limit - 2 and limit - 1 are the flipPattern pair
                        // for the threshold just passed.
                        if (flipPattern[limit - 2] != 0) {
                            params[2] = -params[2];
                        }
                        if (flipPattern[limit - 1] != 0) {
                            velY = -velY;
                        }
                    }

                    // Acceleration is applied before updatePosition, so the new velX moves the
                    // actor this tick.
                    velX += params[2];
                    updatePosition();
                } else {
                    // With the budget spent, routine goes to 6 and touchType bit 128 is set. Case
                    // 12 clears that bit again.
                    routine += 2;
                    params[3]    = 128;
               super.touchType |= 128;
            }
                isOffscreenNow(pool);
                    break;
          }

            case 6: {
                int phase   = routine;
                stepFrames(swayDeltas);
                // stepFrames may advance state. When it does not, the actor just ticks.
                if (routine == phase) {
                    isOffscreenNow(pool);
                    break;
                }
                // When stepFrames moved on, the frame state is reset and frameIndex ends at 3.
                // This path uses isOffscreen instead of isOffscreenNow.
                frameIndex       = 0;
                frameTimer          = 0;
                subFrame          = 0;
                frameIndex       = 3;
                isOffscreen(pool);
                    break;
               }

            case 8: {
                // Counts down the 128 set on leaving case 4. stepFrames(swayStep) runs for 128
                // ticks, and on the 129th tick the frame state is reset for case 10.
                params[3]--;
                if (params[3] < 0) {
                    routine += 2;
                    frameIndex = 0;
                    frameTimer    = 0;
                    subFrame    = 0;
                } else {
                    stepFrames(swayStep);
                }
                isOffscreenNow(pool);
                break;
            }

            case 10:
                // Case 10 does not change routine itself, so it stays here until stepFrames moves
                // it on.
                stepFrames(swayPattern);
                isOffscreenNow(pool);

                break;

            case 12: {
                // This loops back to the movement phase with a fresh 128-tick budget. The params[0]
                // tick counter and the params[1] threshold index carry over.
                routine = 4;
                params[3] = 128;
               super.touchType              &= ~128;
                frameIndex   = 0;
                frameTimer          = 0;
                subFrame          = 0;
                isOffscreenNow(pool);
                break;
            }

      }
   }
}
