package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Animation extends Actor
{
  private static final int[][] boxTable = { { 0, 0, 0, 16, 16, -8, -8 } };
  private static byte[] hashBytes;
  private static int[] hashInts;
  private static final int[] phaseInit = { 132, 4, 16, 9 };
  private static final int[][] sheetFrames = { { 0, 0, 0, 32, 32, -16, -16 }, { 0, 0, 32, 32, 32, -16, -16 } };
  private static final int[][] phaseTicks = { { 8, 0, 1, -1 }, { 4, 0, 1, -1 }, { 8, 0, -1 } };
  private static final int[][] stackFrames = { { 0, 0, 0, 32, 48, -16, -24 }, { 0, 32, 0, 32, 48, -16, -24 },
      { 0, 64, 0, 32, 48, -16, -24 }, { 0, 96, 32, 16, 16, -8, -8 } };
  private static final int[][] waitTable = { { 6, 0, 1 }, { 20, 2 } };
  private static final int[] stackInit = { 132, 5, 12, 9 };
  private static final int[][] phaseTable = { { -256, 32 }, { 256, 24 }, { -256, 16 }, { 256, 40 }, { -256, 32 }, { 256, 16 } };
  private static int[] typeCodes = { 132, 5, 8, 139 };
  private static final int[][] pulseTable = { { 0, 0, 0, 48, 16, -24, -8 }, { 0, 0, 0, 48, 16, -24, -8 },
      { 0, 48, 0, 48, 16, -24, -8 }, { 0, 0, 16, 48, 32, -24, -8 }, { 0, 0, 16, 48, 32, -24, -8 },
      { 0, 48, 16, 48, 32, -24, -8 }, { 0, 96, 16, 16, 16, -8, -8 }, { 0, 96, 32, 16, 16, -8, -8 } };
  private static final int[][] swayTable = { { 4, 0, 1, -1 }, { 4, 2, 2, -1 }, { 4, 6, 7, -1 },
      { 4, 3, 4, 3, 4, 3, 4, 3, 4, 3, 4, -3, 0 } };
  private static final int[] initTableC = { 132, 4, 16, 9 };
  private static final int[][] zeroTable = { { 0, 0, 0, 64, 128, -32, -64 } };

  public Animation(int param1, int param2)
  {
    // The category is fixed at 4 for every animation type, and kind carries the type code
    // instead.
    this.category = 4;
    init(param1, param2);
  }

  /**
   * The value in kind picks both the init here and the per-tick routine in update. A code not
   * listed gets no init and never updates.
   */
  public final void init(int param1, int param2)
  {
    this.kind = param1;
    int i = this.kind;
    int j = i;
    switch (j)
    {
    case 17:
      loadData(param2);
      break;
    case 73:
      initEmpty();
      break;
    case 75:
      initPhase(param2);
      break;
    case 92:
      loadSheet(param2);
      break;
    case 157:
      initSequence(param2);
      break;
    }
  }

  public final void update(ActorPool param1)
  {
    int i = this.kind;
    int j = i;
    switch (j)
    {
    case 17:
      advanceSheet(param1);
      break;
    case 73:
      runIdle(param1);
      break;
    case 75:
      tick(param1);
      break;
    case 92:
      advance();
      break;
    case 157:
      updateStack(param1);
      break;
    }
  }

  public final void paint(Graphics paramGraphics)
  {
  }

  private void loadData(int param)
  {
    // The tables are static and read only once, shared by all instances until releaseAll clears
    // them.
    if (hashBytes == null)
      hashBytes = ArrayReader.readBytes("/hashitbl.bin");
    if (hashInts == null)
      hashInts = ArrayReader.readInts("/hashitbl2.bin");
    this.images = Animations.get(17);
    this.frameTable = boxTable;
    // Java assigns the array by reference, so params is the spawnData row itself. Every write to
    // params below persists in ActorPool.spawnData.
    this.params = ActorPool.spawnData[param];
    ArrayReader.clear(this.params, 0, 5);
    this.routine = 0;
  }

  private void initFrames(int paramInt1, int paramInt2)
  {
    this.collisionFlags |= 64;
    this.childCount = this.params[4];
    this.frameIndex = -1;
    int[][] arrayOfInt = new int[this.params[4]][4];
    this.childFrames = arrayOfInt;
    int i = 0;
    int j = paramInt1;
    while (i < this.params[4])
    {
      this.childFrames[i][0] = paramInt2;
      this.childFrames[i][1] = j;
      this.childFrames[i][2] = 0;
      this.childFrames[i][3] = 0;
      i++;
      paramInt2 += 16;
    }
  }

  private void advanceSheet(ActorPool param)
  {
    int k = 0;
    switch (this.routine)
    {
    case 4:
      return;
    case 0:
      this.routine += 2;
      this.params[4] = (this.param & 0xFF);
      this.layer = 17334;
      this.priority = 3;
      if (Renderer.stage == 8)
      {
        // On stage 8 the state becomes 6, which no case handles, so the segments stay fixed from
        // then on.
        this.routine += 4;
        this.layer = 25344;
      }
      this.collisionFlags = 4;
      this.halfWidth = 128;
      this.params[0] = this.posY;
      int i1 = this.param & 0xFF;
      // The segments are centred on posX: 6 segments give k = 3 << 4 = 48, so rows start 48 px
      // left and span 96 px. An odd count of 5 still gives k = 32.
      k = i1 >> 1 << 4;
      initFrames(this.posY, this.posX - k);
      break;
    case 2:
      // Bits 8 and 16 mark the first and second player standing on the segments. params[1] is a
      // sine angle that ramps by 4 toward 64 while anyone stands and back to 0 otherwise.
      if ((this.status & 0x18) != 0)
      {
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
      collide(param, (this.params[4] << 3) + 8, this.params[4] << 4, 8, this.posX);
    }
  }

  // Offsets the rows on both sides of the bend point, scaled from the hash tables
  private void computeRows()
  {
    int i = ArrayReader.sin(this.params[1]);
    int j = this.params[4] << 4;
    int k1 = this.params[2];
    int k = this.params[2] + j;
    // This index needs params[2] + params[4] * 16 >= 128. For example, params[4] = 8 and params[2]
    // = 0 gives index 0.
    int k2 = hashBytes[(k - 128)];
    int k4 = (k & 0xF) << 4;
    int i1 = 0;
    // Rows 0..params[2] read hashInts forward from (k & 15) * 16. Each row's offset is (hashInts +
    // 1) * hashBytes * sin >> 16, added to the base height in params[0].
    for (int i5 = 0; i5 < k1 + 1; i5++)
    {
      int i3 = hashInts[(k4++)] + 1;
      this.childFrames[(i1++)][1] = ((i3 * k2 * i) >> 16) + this.params[0];
    }
    // k5 = params[4] - params[2] - 1 rows remain after the bend. With params[4] = 8 and params[2]
    // = 3, rows 0..3 come first, then k3 = 68 counts down for rows 4..7, 8 rows in all.
    int k5 = -(this.params[2] + 1 - this.params[4]);
    if (k5 >= 0)
    {
      int k3 = (k5 << 4) + k5;
      if (--k5 < 0)
        return;
      for (int i5 = 0; i5 < k5 + 1; i5++)
      {
        int i3 = hashInts[(--k3)] + 1;
        this.childFrames[(i1++)][1] = ((i3 * k2 * i) >> 16) + this.params[0];
      }
    }
  }

  /**
   * The second player is handled before the first. The offset (n * 8 + 8) and the width n * 16
   * match the 16 px segment spacing.
   */
  private void collide(ActorPool param, int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    collidePlayer(param, 1, paramInt1, paramInt2, paramInt3, paramInt4);
    collidePlayer(param, 0, paramInt1, paramInt2, paramInt3, paramInt4);
  }

  private int collidePlayer(ActorPool param, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    Actor localActor1;
    int i;
    int j;
    if (paramInt1 == 0)
    {
      localActor1 = ActorPool.getPlayer();
      i = 2;
      j = 8;
    }
    else
    {
      localActor1 = ActorPool.getSecondPlayer();
      if (localActor1 == null)
        return 0;
      i = 3;
      j = 16;
    }
    if ((this.status & j) != 0)
    {
      int k5 = localActor1.posX - this.posX + paramInt2;
      // k5 lies in [0, n * 16), so k5 >> 4 is a segment index below params[4]. Jumping (bit 2)
      // releases the player instead.
      if (((localActor1.status & 2) == 0) && (k5 >= 0) && (paramInt3 > k5))
      {
        this.params[i] = (k5 >> 4);
        // The standing player is pinned to the bent height of the segment under them.
        localActor1.posY = (this.childFrames[this.params[i]][1] - 8 - localActor1.boundWidth);
        return 0;
      }
      localActor1.status &= -9;
      this.status &= (j ^ 0xFFFFFFFF);
      return 0;
    }
    ((Renderer)param).resolveContact(this.posX, this.posY, paramInt2, paramInt3, paramInt4, j, this, localActor1);
    if ((this.status & j) != 0)
    {
      int k = localActor1.posX - this.posX + paramInt2;
      this.params[i] = (k >> 4);
    }
    return paramInt5;
  }

  private void loadSheet(int param)
  {
    this.images = Animations.get(92);
    this.frameTable = sheetFrames;
    this.params = ActorPool.spawnData[param];
    ArrayReader.clear(this.params, 0, 1);
  }

  private void advance()
  {
    switch (this.routine)
    {
    case 0:
      // This falls through so the first tick already moves.
      applyParams(phaseInit);
      this.routine = 2;
      this.collisionFlags = 4;
      this.priority = 4;
      this.touchType = 9;
      this.halfWidth = 16;
      this.velY = -1024;
      this.params[0] = this.posY;
      // fall through
    case 2:
      stepFrames(phaseTicks);
      updatePosition();
      // velY grows by 24 each tick. Once below the start height, the actor is clamped and
      // relaunched at -1280.
      this.velY += 24;
      if (this.posY > this.params[0])
      {
        this.posY = this.params[0];
        this.velY = -1280;
      }
      // Sequence 1 plays more than 192 px above the start, 0 while rising near it, and 2 while
      // falling near it.
      this.currentSeq = 1;
      if (this.posY > this.params[0] - 192)
      {
        this.currentSeq = 0;
        if (this.velY >= 0)
          this.currentSeq = 2;
      }
    }
  }

  private void initSequence(int param)
  {
    this.params = ActorPool.spawnData[param];
    ArrayReader.clear(this.params, 0, 3);
    this.images = Animations.get(157);
    this.frameTable = stackFrames;
    this.halfHeight = 8;
    this.halfWidth = 8;
  }

  private void updateStack(ActorPool param)
  {
    int i = 0;
    switch (this.routine)
    {
    case 0:
      applyParams(stackInit);
      this.priority = 4;
      this.touchType = 9;
      // params[0] is a countdown and params[2] a delay before reacting to a player within 96 px.
      // The wait lasts 19 ticks, because the counter must go below 0.
      this.params[0] = 18;
      this.routine = 2;
      break;
    case 2:
      stepFrames(waitTable);
      i = ((Renderer)param).probeGround(this);
      if ((i & 0xFF) == 0)
        this.status |= 1;
      else
        this.status &= -2;
      Actor localActor = ActorPool.getPlayer();
      int m = 0;
      // The range check is exclusive at both ends, -96 < dx < 96.
      if (((m = this.posX - localActor.posX) > -96) && (m < 96))
      {
        if (this.params[2] <= 0)
        {
          // Sub-state 0 counts 9 ticks and then spawns the partner. Sub-state 2 counts 9 more and
          // then resumes stepping.
          this.routine = 6;
          this.subRoutine = 0;
          this.frameIndex = 1;
          this.params[0] = 8;
          this.params[2] = 32;
          isOffscreen(param);
          return;
        }
        this.params[2] -= 1;
      }
      int k = 0;
      k = this.params[0] -= 1;
      if (k < 0)
      {
        this.routine = 4;
        pickStep();
      }
      isOffscreen(param);
      break;
    case 4:
      int k1 = 0;
      k1 = this.params[0] -= 1;
      if (k1 > 0)
      {
        updatePosition();
        stepFrames(waitTable);
      }
      else
      {
        this.routine = 2;
        this.params[0] = 18;
      }
      isOffscreen(param);
      break;
    case 6:
      switch (this.subRoutine)
      {
      case 0:
        int j = 0;
        j = this.params[0] -= 1;
        if (j < 0)
        {
          this.subRoutine = 2;
          this.params[0] = 8;
          this.frameIndex = 0;
          spawnPartner(param);
        }
        break;
      case 2:
        int j1 = 0;
        if ((j1 = this.params[0] -= 1) < 0)
        {
          this.subRoutine = 0;
          this.routine = 4;
          this.params[0] = 8;
          pickStep();
        }
        break;
      }
      break;
    case 8:
      if ((this.collisionFlags & 0x80) == 0)
        deactivate(param);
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
    this.velY = phaseTable[this.params[1]][0];
    this.params[0] = phaseTable[this.params[1]][1];
    this.params[1] += 1;
  }

  private void spawnPartner(ActorPool param)
  {
    Actor localActor = ActorPool.spawn(157);
    if (localActor == null)
      return;
    // m is 1 when bit 0 of collisionFlags is clear. The partner starts 11 px to that side and 13
    // px up, and state 8 makes it fall with +32 per tick.
    int m = (0x1 & this.collisionFlags) == 0 ? 1 : 0;
    localActor.param = 32;
    localActor.posX = (this.posX + (m != 0 ? 11 : -11));
    localActor.posY = (this.posY - 13);
    localActor.velX = (m != 0 ? 256 : -256);
    localActor.velY = -256;
    localActor.applyParams(typeCodes);
    localActor.routine = 8;
    localActor.frameIndex = 3;
  }

  private void initPhase(int param)
  {
    this.images = Animations.get(75);
    this.frameTable = pulseTable;
    this.params = ActorPool.spawnData[param];
    ArrayReader.clear(this.params, 0, 5);
  }

  private void tick(ActorPool param)
  {
    switch (this.routine)
    {
    case 4:
      return;
    case 0:
      applyParams(initTableC);
      this.collisionFlags = 4 | (this.collisionFlags & 3);
      this.touchType = 10;
      this.priority = 4;
      this.routine = 2;
      this.params[1] = 256;
      this.params[3] = 0;
      this.velX = ((this.collisionFlags & 0x1) == 0 ? 256 : -256);
      this.velY = 0;
      if ((this.collisionFlags & 0x1) == 0)
        this.status &= -2;
      else
        this.status |= 1;
      break;
    case 6:
      updatePosition();
      stepFrames(swayTable);
      isOffscreen(param);
      break;
    case 2:
      switch (this.subRoutine)
      {
      case 0:
        checkNear(param);
        // params[2] counts down. At 15 the actor turns and re-arms checkNear. Below 0 it moves for
        // up to 255 ticks, then waits from 30 again.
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
          int k = 0;
          k = this.params[1] -= 1;
          if (k > 0)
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
        // checkNear sets this to 50, so the spawn comes 30 ticks later and the sub-state ends
        // after 21 more.
        this.params[4] -= 1;
        if (this.params[4] == 20)
        {
          Actor localObject = ActorPool.spawn(75);
          if (localObject != null)
          {
            // State 6 sends the spawned actor through the moving branch of tick, not the init.
            localObject.kind = 75;
            localObject.routine = 6;
            localObject.priority = 4;
            localObject.touchType = 152;
            localObject.halfWidth = 16;
            localObject.status = this.status;
            localObject.collisionFlags = this.collisionFlags;
            localObject.frameIndex = 6;
            localObject.currentSeq = 2;
            int m = 0;
            m = (0x1 & this.collisionFlags) == 0 ? 1 : 0;
            localObject.posX = (this.posX + (m != 0 ? -13 : 13));
            localObject.posY = (this.posY + 24);
            localObject.velX = (m != 0 ? 384 : -384);
            localObject.velY = 384;
          }
        }
        if (this.params[4] < 0)
          this.subRoutine = 0;
      }
      stepFrames(swayTable);
    }
  }

  private void checkNear(ActorPool param)
  {
    // params[3] limits the trigger to once per turn.
    if (this.params[3] != 0)
      return;
    Actor localActor;
    if ((GameScreen.optionFlags & 0x1) != 0L)
    {
      localActor = ActorPool.getPlayer();
    }
    else
    {
      localActor = ActorPool.getSecondPlayer();
      if (localActor == null)
        localActor = ActorPool.getPlayer();
    }
    int k1 = Math.abs(this.posX - localActor.posX);
    // The trigger fires only at a distance of 40..48 px inclusive, and only on the side chosen by
    // bit 0.
    if ((k1 < 40) || (k1 > 48))
      return;
    int k2 = 0;
    if (this.posX < localActor.posX)
    {
      if ((this.collisionFlags & 0x1) == 0)
        k2 = 1;
    }
    else if ((this.collisionFlags & 0x1) != 0)
      k2 = 1;
    if (k2 != 0)
    {
      this.params[3] = 1;
      this.subRoutine = 2;
      this.currentSeq = 3;
      this.params[4] = 50;
    }
  }

  private void initEmpty()
  {
    this.images = Animations.get(73);
    this.frameTable = zeroTable;
    this.params = new int[1];
  }

  private void runIdle(ActorPool param)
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
      isOffscreen(param);
    }
  }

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
    // Clearing the tables makes the next loadData read them again.
    hashInts = null;
    hashBytes = null;
  }
}
