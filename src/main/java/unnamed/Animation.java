/*
 * Runs several stage actors picked by a type code: a row of segments that sag under riders, an
 * actor that bounces on gravity, one that moves up and down and throws a falling piece, one that
 * walks, turns and fires a shot at a nearby player, and a still one. The constructor and init
 * store the code in kind, attach images, a frame table and a params row, and update then runs a
 * per-tick state machine in routine for that code. Each routine's state 0 does setup, so init must
 * come before the first update. The two lookup tables are static, shared by every segment row,
 * read lazily and dropped by releaseAll.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation extends Actor
{
  /**
   * One 16 by 16 frame centred on the actor, drawn once per segment.
   */
  private static final int[][] bridgeFrames = { { 0, 0, 0, 16, 16, -8, -8 } };
  /**
   * Scale factors, indexed in computeRows by the far end of the row minus 128. Loaded once and
   * shared by all instances.
   */
  private static byte[] hashBytes;
  /**
   * Per-segment weights that computeRows reads forward before the bend point and backward after
   * it.
   */
  private static int[] hashInts;
  private static final int[] bouncerParams = { 132, 4, 16, 9 };
  private static final int[][] bouncerFrames = { { 0, 0, 0, 32, 32, -16, -16 }, { 0, 0, 32, 32, 32, -16, -16 } };
  /**
   * Three sequences picked through currentSeq in updateBouncer: 0 near the start height while
   * rising, 1 high up, 2 near the start while falling.
   */
  private static final int[][] bouncerSeq = { { 8, 0, 1, -1 }, { 4, 0, 1, -1 }, { 8, 0, -1 } };
  private static final int[][] stepperFrames = { { 0, 0, 0, 32, 48, -16, -24 }, { 0, 32, 0, 32, 48, -16, -24 },
      { 0, 64, 0, 32, 48, -16, -24 }, { 0, 96, 32, 16, 16, -8, -8 } };
  private static final int[][] stepperSeq = { { 6, 0, 1 }, { 20, 2 } };
  private static final int[] stepperParams = { 132, 5, 12, 9 };
  /**
   * Pairs of velY and tick count, used in order by pickStep. Each step moves for count minus 1
   * ticks, so the six steps give -31 + 23 - 15 + 39 - 31 + 15 = 0 ticks of net 256-unit travel,
   * and a full cycle ends where it began.
   */
  private static final int[][] stepperSteps = { { -256, 32 }, { 256, 24 }, { -256, 16 }, { 256, 40 }, { -256, 32 }, { 256, 16 } };
  /**
   * Applied to the thrown piece, not to the actor that throws it.
   */
  private static int[] partnerParams = { 132, 5, 8, 139 };
  private static final int[][] throwerFrames = { { 0, 0, 0, 48, 16, -24, -8 }, { 0, 0, 0, 48, 16, -24, -8 },
      { 0, 48, 0, 48, 16, -24, -8 }, { 0, 0, 16, 48, 32, -24, -8 }, { 0, 0, 16, 48, 32, -24, -8 },
      { 0, 48, 16, 48, 32, -24, -8 }, { 0, 96, 16, 16, 16, -8, -8 }, { 0, 96, 32, 16, 16, -8, -8 } };
  /**
   * Entry 2 loops frames 6 and 7 for a fired shot, and entry 3 plays while a shot is being thrown.
   */
  private static final int[][] throwerSeq = { { 4, 0, 1, -1 }, { 4, 2, 2, -1 }, { 4, 6, 7, -1 },
      { 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, -3, 0 } };
  private static final int[] throwerParams = { 132, 4, 16, 9 };
  private static final int[][] idleFrames = { { 0, 0, 0, 64, 128, -32, -64 } };

  public Animation(int type, int row)
  {
    // The category is fixed at 4 for every animation type, and kind carries the type code
    // instead.
    this.category = 4;
    init(type, row);
  }

  /**
   * The value in kind picks both the init here and the per-tick routine in update. A code not
   * listed gets no init and never updates.
   */
  public final void init(int type, int row)
  {
    // Stored before the switch because update dispatches on the same field every tick.
    this.kind = type;
    switch (this.kind)
    {
    case 17:
      loadBridge(row);
      break;
    case 73:
      loadIdle();
      break;
    case 75:
      loadThrower(row);
      break;
    case 92:
      loadBouncer(row);
      break;
    case 157:
      loadStepper(row);
      break;
    }
  }

  public final void update(ActorPool pool)
  {
    switch (this.kind)
    {
    case 17:
      updateBridge(pool);
      break;
    case 73:
      updateIdle(pool);
      break;
    case 75:
      updateThrower(pool);
      break;
    case 92:
      updateBouncer();
      break;
    case 157:
      updateStepper(pool);
      break;
    }
  }

  public final void paint(Graphics g)
  {
  }

  /**
   * Only the bridge needs the two lookup tables, so only it loads them.
   */
  private void loadBridge(int row)
  {
    if (hashBytes == null)
      hashBytes = ArrayReader.readBytes("/hashitbl.bin");
    if (hashInts == null)
      hashInts = ArrayReader.readInts("/hashitbl2.bin");
    this.images = Animations.get(17);
    this.frameTable = bridgeFrames;
    // params shares the spawn data row, so the state below lives in ActorPool.spawnData and is
    // reset here before reuse.
    this.params = ActorPool.spawnData[row];
    ArrayReader.clear(this.params, 0, 5);
    this.routine = 0;
  }

  /**
   * Builds one entry per segment, all at height y, with x rising by 16 from the left edge.
   * params[4] must already hold the segment count, as set at the start of state 0.
   */
  private void initFrames(int y, int x)
  {
    this.collisionFlags |= 64;
    this.childCount = this.params[4];
    this.frameIndex = -1;
    this.childFrames = new int[this.params[4]][4];
    int i = 0;
    while (i < this.params[4])
    {
      this.childFrames[i][0] = x;
      this.childFrames[i][1] = y;
      this.childFrames[i][2] = 0;
      this.childFrames[i][3] = 0;
      i++;
      x += 16;
    }
  }

  /**
   * params holds [0] base height, [1] sag angle, [2] and [3] the segments under the first and
   * second player, and [4] the segment count. On stage 8, routine ends at 6, which matches no
   * case, so the row stays inert like state 4.
   */
  private void updateBridge(ActorPool pool)
  {
    switch (this.routine)
    {
    case 4:
      return;
    case 0:
      this.routine += 2;
      // The low byte of param is the segment count.
      this.params[4] = (this.param & 0xFF);
      this.layer = 17334;
      this.priority = 3;
      if (Renderer.stage == 8)
      {
        this.routine += 4;
        this.layer = 25344;
      }
      this.collisionFlags = 4;
      this.halfWidth = 128;
      this.params[0] = this.posY;
      // The segments are centred on posX: 6 segments give halfSpan = 3 << 4 = 48, so rows start
      // 48 px left and span 96 px. An odd count of 5 still gives halfSpan = 32.
      int halfSpan = (this.param & 0xFF) >> 1 << 4;
      initFrames(this.posY, this.posX - halfSpan);
      break;
    case 2:
      // Bits 8 and 16 of status are the two players' rider bits. While either is set, the angle
      // climbs by 4 to 64, 16 ticks from flat, and it sinks back by 4 once both leave.
      if ((this.status & 0x18) != 0)
      {
        // With the second player aboard, the bend point creeps one segment per tick toward that
        // player's segment.
        if ((this.status & 0x10) != 0)
          if (this.params[2] != this.params[3])
            if (this.params[3] <= this.params[2])
              this.params[2] -= 1;
            else
              this.params[2] += 1;
        if (this.params[1] != 64)
          this.params[1] += 4;
        computeRows();
      }
      else if (this.params[1] != 0)
      {
        this.params[1] -= 4;
        computeRows();
      }
      // offset is half the span plus 8, so with 6 segments it is 56 and the width is 96. A player
      // standing at posX gives dx = 56, which is segment 3.
      collide(pool, (this.params[4] << 3) + 8, this.params[4] << 4, 8, this.posX);
    }
  }

  // Offsets the rows on both sides of the bend point, scaled from the hash tables
  private void computeRows()
  {
    // The scale and both read positions depend on end, which is the bend point plus the span in
    // pixels.
    int sine = ArrayReader.sin(this.params[1]);
    int span = this.params[4] << 4;
    int bend = this.params[2];
    int end = this.params[2] + span;
    // The index end - 128 must be inside hashBytes, so the bend point plus 16 per segment must
    // reach at least 128. With 8 segments and bend 3, end is 131, the scale is hashBytes[3] and
    // forward reads start at hashInts[48].
    int scale = hashBytes[(end - 128)];
    int hashIndex = (end & 0xF) << 4;
    int row = 0;
    // Rows 0..params[2] read hashInts forward from (end & 15) * 16. Each row's offset is (hashInts
    // + 1) * hashBytes * sin >> 16, added to the base height in params[0].
    for (int n = 0; n < bend + 1; n++)
    {
      int weight = hashInts[(hashIndex++)] + 1;
      this.childFrames[(row++)][1] = ((weight * scale * sine) >> 16) + this.params[0];
    }
    // rowsLeft = params[4] - params[2] - 1 rows remain after the bend. With params[4] = 8 and
    // params[2] = 3, rows 0..3 come first, then backIndex 68 counts down for rows 4..7, 8 rows in
    // all.
    int rowsLeft = -(this.params[2] + 1 - this.params[4]);
    if (rowsLeft >= 0)
    {
      int backIndex = (rowsLeft << 4) + rowsLeft;
      // When the bend point is the last segment, rowsLeft is 0 here and no row follows it.
      if (--rowsLeft < 0)
        return;
      for (int n = 0; n < rowsLeft + 1; n++)
      {
        int weight = hashInts[(--backIndex)] + 1;
        this.childFrames[(row++)][1] = ((weight * scale * sine) >> 16) + this.params[0];
      }
    }
  }

  /**
   * Checks the second player before the first, so each rider's segment is written to its own
   * params slot.
   */
  private void collide(ActorPool pool, int offset, int width, int half, int x)
  {
    collidePlayer(pool, 1, offset, width, half, x);
    collidePlayer(pool, 0, offset, width, half, x);
  }

  private int collidePlayer(ActorPool pool, int which, int offset, int width, int half, int x)
  {
    Actor player;
    int slot;
    int riderBit;
    if (which == 0)
    {
      player = ActorPool.getPlayer();
      slot = 2;
      riderBit = 8;
    }
    else
    {
      player = ActorPool.getSecondPlayer();
      if (player == null)
        return 0;
      slot = 3;
      riderBit = 16;
    }
    // A rider already aboard is pinned each tick to its segment's height minus 8 and its feet
    // offset.
    if ((this.status & riderBit) != 0)
    {
      int dx = player.posX - this.posX + offset;
      // dx lies in [0, n * 16), so dx >> 4 is a segment index below params[4]. Jumping (bit 2)
      // releases the player instead.
      if (((player.status & 2) == 0) && (dx >= 0) && (width > dx))
      {
        this.params[slot] = (dx >> 4);
        player.posY = (this.childFrames[this.params[slot]][1] - 8 - player.feetOffset);
        return 0;
      }
      // Clearing bit 8 of the player and this row's rider bit detaches the player when it jumps or
      // walks off either end.
      player.status &= -9;
      this.status &= ~riderBit;
      return 0;
    }
    ((Renderer) pool).resolveContact(this.posX, this.posY, offset, width, half, riderBit, this, player);
    if ((this.status & riderBit) != 0)
    {
      int dx = player.posX - this.posX + offset;
      this.params[slot] = (dx >> 4);
    }
    return x;
  }

  private void loadBouncer(int row)
  {
    this.images = Animations.get(92);
    this.frameTable = bouncerFrames;
    this.params = ActorPool.spawnData[row];
    ArrayReader.clear(this.params, 0, 1);
  }

  /**
   * State 0 falls through, so the first tick already moves. params[0] keeps the start height as
   * the floor.
   */
  private void updateBouncer()
  {
    switch (this.routine)
    {
    case 0:
      applyParams(bouncerParams);
      this.routine = 2;
      this.collisionFlags = 4;
      this.priority = 4;
      this.touchType = 9;
      this.halfWidth = 16;
      this.velY = -1024;
      this.params[0] = this.posY;
      // fall through
    case 2:
      stepFrames(bouncerSeq);
      updatePosition();
      // velY grows by 24 each tick. Once below the start height, the actor is clamped and
      // relaunched at -1280.
      this.velY += 24;
      if (this.posY > this.params[0])
      {
        this.posY = this.params[0];
        this.velY = -1280;
      }
      this.currentSeq = 1;
      if (this.posY > this.params[0] - 192)
      {
        this.currentSeq = 0;
        if (this.velY >= 0)
          this.currentSeq = 2;
      }
    }
  }

  private void loadStepper(int row)
  {
    this.params = ActorPool.spawnData[row];
    ArrayReader.clear(this.params, 0, 3);
    this.images = Animations.get(157);
    this.frameTable = stepperFrames;
    this.halfHeight = 8;
    this.halfWidth = 8;
  }

  /**
   * State 2 waits between steps, state 4 moves for one step, state 6 throws, and state 8 is used
   * only by the thrown piece, which falls until bit 0x80 of collisionFlags clears and then is
   * deactivated.
   */
  private void updateStepper(ActorPool pool)
  {
    switch (this.routine)
    {
    case 0:
      applyParams(stepperParams);
      this.priority = 4;
      this.touchType = 9;
      this.params[0] = 18;
      this.routine = 2;
      break;
    case 2:
      stepFrames(stepperSeq);
      // A zero low byte from probeGround sets status bit 0, and any other value clears it.
      if ((((Renderer) pool).probeGround(this) & 0xFF) == 0)
        this.status |= 1;
      else
        this.status &= -2;
      Actor player = ActorPool.getPlayer();
      int dx;
      // params[2] starts at 0 after the clear, so the first tick the player is within 96 px starts
      // a throw. After that, 32 ticks near the player must pass before the next one.
      if (((dx = this.posX - player.posX) > -96) && (dx < 96))
      {
        if (this.params[2] <= 0)
        {
          this.routine = 6;
          this.subRoutine = 0;
          this.frameIndex = 1;
          this.params[0] = 8;
          this.params[2] = 32;
          isOffscreen(pool);
          return;
        }
        this.params[2] -= 1;
      }
      if (--this.params[0] < 0)
      {
        this.routine = 4;
        pickStep();
      }
      isOffscreen(pool);
      break;
    case 4:
      if (--this.params[0] > 0)
      {
        updatePosition();
        stepFrames(stepperSeq);
      }
      else
      {
        this.routine = 2;
        this.params[0] = 18;
      }
      isOffscreen(pool);
      break;
    case 6:
      switch (this.subRoutine)
      {
      case 0:
        // The counter starts at 8 and the test is below zero, so each half of the throw lasts 9
        // ticks.
        if (--this.params[0] < 0)
        {
          this.subRoutine = 2;
          this.params[0] = 8;
          this.frameIndex = 0;
          spawnPartner(pool);
        }
        break;
      case 2:
        if (--this.params[0] < 0)
        {
          this.subRoutine = 0;
          this.routine = 4;
          this.params[0] = 8;
          // pickStep overwrites the 8 just stored in params[0] with the step's own tick count.
          pickStep();
        }
        break;
      }
      break;
    case 8:
      if ((this.collisionFlags & 0x80) == 0)
        deactivate(pool);
      else
      {
        this.velY += 32;
        updatePosition();
      }
    }
  }

  private void pickStep()
  {
    // The wrap check runs before the read, so the index stays in 0..5. Index 0 gives velY -256
    // for 32 ticks.
    if (this.params[1] >= 6)
      this.params[1] = 0;
    this.velY = stepperSteps[this.params[1]][0];
    this.params[0] = stepperSteps[this.params[1]][1];
    this.params[1] += 1;
  }

  /**
   * Nothing happens when spawn returns null. Setting routine 8 directly skips the state 0 setup
   * for the new piece.
   */
  private void spawnPartner(ActorPool pool)
  {
    Actor partner = ActorPool.spawn(157);
    if (partner == null)
      return;
    // right is 1 when bit 0 of collisionFlags is clear. The partner starts 11 px to that side and
    // 13 px up, and state 8 makes it fall with +32 per tick.
    int right = (0x1 & this.collisionFlags) == 0 ? 1 : 0;
    partner.param = 32;
    partner.posX = (this.posX + (right != 0 ? 11 : -11));
    partner.posY = (this.posY - 13);
    partner.velX = (right != 0 ? 256 : -256);
    partner.velY = -256;
    partner.applyParams(partnerParams);
    partner.routine = 8;
    partner.frameIndex = 3;
  }

  private void loadThrower(int row)
  {
    this.images = Animations.get(75);
    this.frameTable = throwerFrames;
    this.params = ActorPool.spawnData[row];
    ArrayReader.clear(this.params, 0, 5);
  }

  /**
   * params[1] counts walking ticks, params[2] the pause, params[3] blocks a second throw on the
   * same leg, and params[4] times the throw.
   */
  private void updateThrower(ActorPool pool)
  {
    switch (this.routine)
    {
    case 4:
      return;
    case 0:
      applyParams(throwerParams);
      this.collisionFlags = 4 | (this.collisionFlags & 3);
      this.touchType = 10;
      this.priority = 4;
      this.routine = 2;
      this.params[1] = 256;
      this.params[3] = 0;
      // Bit 0 of collisionFlags picks the direction: clear walks at +256 and clears status bit 0,
      // set walks at -256 and sets it.
      this.velX = ((this.collisionFlags & 0x1) == 0 ? 256 : -256);
      this.velY = 0;
      if ((this.collisionFlags & 0x1) == 0)
        this.status &= -2;
      else
        this.status |= 1;
      break;
    case 6:
      updatePosition();
      stepFrames(throwerSeq);
      isOffscreen(pool);
      break;
    case 2:
      switch (this.subRoutine)
      {
      case 0:
        checkNear(pool);
        // params[2] is -1 while walking. When params[1] runs out after 255 moving ticks, it is set
        // to 30, and 15 ticks later the actor turns around. The walk resumes 16 ticks after the
        // turn.
        this.params[2] -= 1;
        if (this.params[2] == 15)
        {
          this.params[3] = 0;
          this.velX = (-this.velX);
          this.status ^= 1;
          this.params[1] = 256;
        }
        else if (this.params[2] < 0)
        {
          if (--this.params[1] > 0)
          {
            updatePosition();
          }
          else
          {
            this.params[2] = 30;
          }
        }
        break;
      case 2:
        // Starting from 50, the shot leaves 30 ticks into the throw, and walking resumes after 51
        // ticks.
        this.params[4] -= 1;
        if (this.params[4] == 20)
        {
          Actor shot = ActorPool.spawn(75);
          if (shot != null)
          {
            // State 6 sends the spawned actor through the moving branch of updateThrower, not the init.
            shot.kind = 75;
            shot.routine = 6;
            shot.priority = 4;
            shot.touchType = 152;
            shot.halfWidth = 16;
            shot.status = this.status;
            shot.collisionFlags = this.collisionFlags;
            shot.frameIndex = 6;
            shot.currentSeq = 2;
            int right = (0x1 & this.collisionFlags) == 0 ? 1 : 0;
            shot.posX = (this.posX + (right != 0 ? -13 : 13));
            shot.posY = (this.posY + 24);
            // The shot moves horizontally the same way as the walking thrower, at 384 instead of
            // 256, and also falls at 384.
            shot.velX = (right != 0 ? 384 : -384);
            shot.velY = 384;
          }
        }
        if (this.params[4] < 0)
          this.subRoutine = 0;
      }
      stepFrames(throwerSeq);
    }
  }

  private void checkNear(ActorPool pool)
  {
    if (this.params[3] != 0)
      return;
    Actor player;
    // With option bit 0 set, the first player is always the target. Otherwise the second player is
    // the target when present.
    if ((GameScreen.optionFlags & 0x1) != 0L)
    {
      player = ActorPool.getPlayer();
    }
    else
    {
      player = ActorPool.getSecondPlayer();
      if (player == null)
        player = ActorPool.getPlayer();
    }
    int distance = Math.abs(this.posX - player.posX);
    // Only a player 40 to 48 px away, inclusive, can set off a throw.
    if ((distance < 40) || (distance > 48))
      return;
    int facing = 0;
    // The thrower faces the player when the player is to its right and bit 0 is clear, or level
    // with it or to its left and bit 0 is set.
    if (this.posX < player.posX)
    {
      if ((this.collisionFlags & 0x1) == 0)
        facing = 1;
    }
    else if ((this.collisionFlags & 0x1) != 0)
      facing = 1;
    if (facing != 0)
    {
      this.params[3] = 1;
      this.subRoutine = 2;
      this.currentSeq = 3;
      this.params[4] = 50;
    }
  }

  private void loadIdle()
  {
    this.images = Animations.get(73);
    this.frameTable = idleFrames;
    this.params = new int[1];
  }

  /**
   * State 0 falls through, so the first tick also runs the off-screen check.
   */
  private void updateIdle(ActorPool pool)
  {
    switch (this.routine)
    {
    case 0:
      this.collisionFlags |= 20;
      this.halfWidth = 32;
      this.halfHeight = 64;
      this.routine = 2;
      // fall through
    case 2:
      isOffscreen(pool);
    }
  }

  /**
   * Loads every image set the routines here use, plus set 24, which releaseAll also frees.
   */
  public static void preloadAll()
  {
    Animations.load(75);
    Animations.load(157);
    Animations.load(92);
    Animations.load(17);
    Animations.load(73);
    Animations.load(24);
  }

  public static void releaseAll()
  {
    Animations.release(17);
    Animations.release(92);
    Animations.release(157);
    Animations.release(75);
    Animations.release(73);
    Animations.release(24);
    // Clearing the tables makes the next loadBridge read them again.
    hashInts = null;
    hashBytes = null;
  }
}
