/*
 * Checks stage 6's GameObject actors one test at a time: a guard, a crossing trigger, blocks and
 * ride turrets, a walker gate, turrets that wait and turn, a shooter, a watch, a lift and a swap,
 * a spawner, a trapdoor, a swing, a bomb, debris, a fly and a seek. Each test places the player
 * near an actor through AnimationFamilyTest.near, finds the actor by kind and routine, then drives
 * it with ticks, key presses or drop. Asserts read positions in pixels and velocities in 256ths of
 * a pixel per tick, as the shot test shows: velY 256 moves the shot one pixel in one tick.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 6's layout: each GameObject type does what its code sets out. */
public class GameObjectFamilyTest {
    /**
     * Delegates so lookups follow one rule: first match in pool order, and a negative phase
     * matches any routine.
     */
    private static Actor find(int kind, int phase) {
        return AnimationFamilyTest.find(kind, phase);
    }

    // drops the player from above onto x, y
    static void drop(int x, int y) {
        Actor player = ActorPool.getPlayer();
        player.posX = x;
        player.posY = y;
        // Zeroing velY and setting status bit 2 start the player from rest with the bit the tests
        // check again after a launch or a release.
        player.velY = 0;
        player.status |= 2;
    }

    @Test
    public void theGuardHoldsThePlayerAndRetractsThenLetsGoOnAJump() throws Exception {
        Game game = AnimationFamilyTest.near(6, 250);
        Actor guard = find(128, -1);
        Actor player = ActorPool.getPlayer();
        // The guard starts 160 px below y 76, the height it reaches once retracted.
        assertEquals("it starts extended", 76 + 160, guard.posY);
        // Holding right (-4) for 25 ticks brings the player to the guard, which holds it:
        // rideState 1 and seq 20.
        game.keyPressed(-4);
        Emulator.ticks(game, 25);
        game.keyReleased(-4);
        assertEquals(1, player.rideState);
        assertEquals(20, player.currentSeq);
        // 90 ticks later the guard is back at 76 and the player hangs 148 px below it, at 224.
        Emulator.ticks(game, 90);
        assertEquals("held, it retracts", 76, guard.posY);
        assertEquals(76 + 148, player.posY);
        // A 5-key press lets go: rideState 0 and velY -896, 3.5 px a tick upward.
        Emulator.press(game, 53);
        assertEquals(0, player.rideState);
        assertEquals(-896, player.velY);
    }

    @Test
    public void theCatchNotesEachCrossing() throws Exception {
        Game game = AnimationFamilyTest.near(6, 400);
        Actor trigger = find(139, -1);
        Actor player = ActorPool.getPlayer();
        // A one-tick move from 460 to 500 crosses the trigger; params[0] goes to 1 on a rightward
        // crossing, back to 0 on the leftward one 100 px higher, and to 1 again on the next.
        player.posX = 500;
        game.tick();
        assertEquals("crossed rightwards within its height", 1, trigger.params[0]);
        player.posX = 460;
        player.posY = 384 - 100;
        game.tick();
        assertEquals("crossed back above its height", 0, trigger.params[0]);
        player.posX = 500;
        player.posY = 384;
        game.tick();
        assertEquals("and the next crossing is seen", 1, trigger.params[0]);
    }

    @Test
    public void blocksAndTheRideTurretCarryThePlayer() throws Exception {
        Game game = AnimationFamilyTest.near(6, 600);
        // Dropped onto x 620 from y 300, the player lands on the block with its feet at 352, 8
        // above the block's 360.
        drop(620, 300);
        Emulator.ticks(game, 20);
        Actor player = ActorPool.getPlayer();
        assertEquals("the player stands on the block", 8, find(173, -1).status & 8);
        assertEquals(360 - 8, player.posY + player.feetOffset);
        // The second drop is onto the routine-6 turret near x 980; the loop waits up to 40 ticks
        // for the turret's status bit 8.
        drop(980, 330);
        Actor turret = find(182, 6);
        for (int i = 0; i < 40 && (turret.status & 8) == 0; i++) {
            game.tick();
        }
        assertEquals(8, turret.status & 8);
        // After 18 more ticks the turret's bit 8 must be clear again and the player's status bit 2
        // set.
        Emulator.ticks(game, 18);
        assertEquals("after 17 ticks it lets the rider go", 0, turret.status & 8);
        assertEquals(2, player.status & 2);
    }

    @Test
    public void theWalkerGateOpensAndSendsWalkers() throws Exception {
        Game game = AnimationFamilyTest.near(6, 760);
        Actor gate = find(174, -1);
        // Within 150 ticks the gate reaches routine 8; 80 more ticks bring a routine-14 walker
        // moving at 512, 2 px a tick.
        Emulator.ticks(game, 150);
        assertEquals("open and idle", 8, gate.routine);
        Emulator.ticks(game, 80);
        Actor walker = find(174, 14);
        assertNotNull(walker);
        assertEquals("the flipped gate sends them right", 512, walker.velX);
    }

    @Test
    public void thePhaseEightTurretWaitsAnimatesAndReloads() throws Exception {
        Game game = AnimationFamilyTest.near(6, 1100);
        Actor turret = find(182, 8);
        int waits = 0;
        int turns = 0;
        // Over 600 ticks, more than 400 must be spent in subRoutine 2 and more than 60 in
        // subRoutine 4.
        for (int i = 0; i < 600; i++) {
            game.tick();
            waits += turret.subRoutine == 2 ? 1 : 0;
            turns += turret.subRoutine == 4 ? 1 : 0;
        }
        assertTrue("it waits out its countdowns", waits > 400);
        assertTrue("and turns between them", turns > 60);
    }

    @Test
    public void theShooterFiresDownAtAPlayerBelow() throws Exception {
        Game game = AnimationFamilyTest.near(6, 1240);
        Emulator.ticks(game, 10);
        // The shot is the routine-6 actor of kind 184, which must exist within 10 ticks; at velY
        // 256 it moves exactly 1 px down in one tick.
        Actor shot = find(184, 6);
        assertNotNull(shot);
        assertEquals(256, shot.velY);
        int y = shot.posY;
        game.tick();
        assertEquals(y + 1, shot.posY);
    }

    @Test
    public void theWatchRunsOffLeftAndHides() throws Exception {
        Game game = AnimationFamilyTest.near(6, 1300);
        Actor watch = find(185, -1);
        // After 30 ticks the watch is in routine 6, more than 64 px left of cameraX, and not
        // drawable.
        Emulator.ticks(game, 30);
        assertEquals(6, watch.routine);
        assertTrue(watch.posX < ActorPool.cameraX - 64);
        assertTrue(!watch.drawable);
    }

    @Test
    public void theLiftAndTheSwapAnimateInPlace() throws Exception {
        Game game = AnimationFamilyTest.near(6, 1560);
        Actor lift = find(186, -1);
        Actor swap = find(188, -1);
        // The array sizes bound the frame indexes: the lift's must stay within 0 to 10 and the
        // swap's within 0 to 3, or marking them throws. The swap's x must stay 1660 on every tick.
        boolean[] liftFrames = new boolean[11];
        boolean[] swapFrames = new boolean[4];
        for (int i = 0; i < 30; i++) {
            game.tick();
            liftFrames[lift.frameIndex] = true;
            swapFrames[swap.frameIndex] = true;
            assertEquals(1660, swap.posX);
        }
        assertTrue(liftFrames[8] && liftFrames[9] && liftFrames[10]);
        assertTrue(swapFrames[0] && swapFrames[1] && swapFrames[2] && swapFrames[3]);
    }

    @Test
    public void theSpawnerSendsUpRisingPlatforms() throws Exception {
        Game game = AnimationFamilyTest.near(6, 1750);
        // After 70 ticks a routine-4 kind-189 actor rises at -256, 1 px a tick; the player dropped
        // 60 px above it is carried, so 10 ticks later posY is exactly 10 less.
        Emulator.ticks(game, 70);
        Actor rising = find(189, 4);
        assertEquals(-256, rising.velY);
        drop(1800, rising.posY - 60);
        Emulator.ticks(game, 30);
        assertEquals("a player rides it", 8, rising.status & 8);
        Actor player = ActorPool.getPlayer();
        int y = player.posY;
        Emulator.ticks(game, 10);
        assertEquals(y - 10, player.posY);
    }

    @Test
    public void theTrapdoorOpensWhenThePlayerComesAndHoldsItAsAPlatform() throws Exception {
        Game game = AnimationFamilyTest.near(6, 1900);
        Actor trap = find(190, -1);
        // Within 60 ticks the trapdoor is in routine 6 at frame 3; a drop onto x 1960 makes it
        // hold the player, and moving the player to 2000 clears its bit 8 within 2 ticks.
        Emulator.ticks(game, 60);
        assertEquals(6, trap.routine);
        assertEquals(3, trap.frameIndex);
        drop(1960, 200);
        Emulator.ticks(game, 30);
        assertEquals(8, trap.status & 8);
        ActorPool.getPlayer().posX = 2000;
        Emulator.ticks(game, 2);
        assertEquals("past it, it closes and drops the player", 0, trap.status & 8);
    }

    @Test
    public void theSwingFlingsItsRider() throws Exception {
        Game game = AnimationFamilyTest.near(6, 2060);
        drop(2100, 300);
        Emulator.ticks(game, 40);
        Actor player = ActorPool.getPlayer();
        assertTrue("launched along its travel", player.posX > 2180);
        // velX above 3072 is more than 12 px a tick.
        assertTrue(player.velX > 3072);
        assertEquals(2, player.status & 2);
    }

    @Test
    public void theBombBreaksUnderAJumpingLanding() throws Exception {
        Game game = AnimationFamilyTest.near(6, 2250);
        Actor bomb = find(194, -1);
        // Landing from y 280 onto x 2280 breaks the bomb: its kind becomes 0 and the Renderer's
        // event timer and flag are set.
        drop(2280, 280);
        Emulator.ticks(game, 40);
        assertEquals(0, bomb.kind);
        assertEquals(10368, Renderer.eventTimer);
        assertEquals(1, Renderer.eventFlag);
    }

    @Test
    public void theDebrisDriftsAndEnds() throws Exception {
        Game game = AnimationFamilyTest.near(6, 2420);
        Actor debris = find(196, -1);
        int x = debris.posX;
        Emulator.ticks(game, 20);
        // After 20 ticks the debris has moved left and sits above y 316; after 30 more its kind is
        // 0.
        assertTrue(debris.posX < x && debris.posY < 316);
        Emulator.ticks(game, 30);
        assertEquals(0, debris.kind);
    }

    @Test
    public void theFlyHoldsThePlayerUntilAJump() throws Exception {
        Game game = AnimationFamilyTest.near(6, 2590);
        Actor player = ActorPool.getPlayer();
        assertEquals("on the ground it is out of reach", 0, player.rideState);
        // One 5-key press, ticked once, makes the jump that the fly catches and holds at y 384
        // through 30 more ticks; the next press sets rideState back to 0.
        Emulator.press(game, 53);
        assertEquals("a jump into it", 1, player.rideState);
        assertEquals("is held at the ground's level", 384, player.posY);
        Emulator.ticks(game, 30);
        assertEquals(1, player.rideState);
        Emulator.press(game, 53);
        assertEquals(0, player.rideState);
    }

    @Test
    public void theSeekHoldsThePlayerUntilFireThenSplitsIntoFourShips() throws Exception {
        Game game = AnimationFamilyTest.near(6, 2770);
        Actor player = ActorPool.getPlayer();
        // At 2770 the seek has already caught the player: rideState 1, x pinned at 2760 and the
        // player locked.
        assertEquals(1, player.rideState);
        assertEquals(2760, player.posX);
        assertEquals(1, Renderer.playerLocked);
        game.keyPressed(-1);
        Emulator.ticks(game, 40);
        game.keyReleased(-1);
        assertEquals("up moves the player up to 24 px", 380 - 24, player.posY);
        // Fire (53), pressed and ticked once, frees the player and clears the lock; the seek then
        // leaves exactly four kind-193 actors moving at -1024, 4 px a tick to the left.
        game.keyPressed(53);
        game.tick();
        game.keyReleased(53);
        assertEquals(0, player.rideState);
        assertEquals(0, Renderer.playerLocked);
        int ships = 0;
        for (int i = 0; i < ActorPool.actors.size(); i++) {
            Actor actor = (Actor) ActorPool.actors.elementAt(i);
            ships += actor.kind == 193 && actor.velX == -1024 ? 1 : 0;
        }
        assertEquals(4, ships);
    }
}
