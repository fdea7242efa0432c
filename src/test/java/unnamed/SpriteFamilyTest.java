/*
 * Plays stage 11 from several starting x positions via AnimationFamilyTest.near, then ticks the
 * game and checks how each placed kind behaves. The kinds are the post (42), the chain end (117)
 * and its chain, the drifting block (118), the handle (127) with bridge (119) and arm (129), the
 * pole (128), the head and trail (158), and the flyer (163). The tests look actors up by kind in
 * ActorPool.actors and steer the player with key codes. They read the player's status and
 * rideState, Renderer.switches and actor params to confirm each behaviour.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 11's layout: each Sprite type does what its code sets out. */
public class SpriteFamilyTest {
    /**
     * Used for kinds that have a single actor near the start point; kind 158 has two, so that test
     * scans the pool itself.
     */
    private static Actor find(int kind) {
        return AnimationFamilyTest.find(kind, -1);
    }

    @Test
    public void thePostCarriesThePlayerUpAndDown() throws Exception {
        Game game = AnimationFamilyTest.near(11, 300);
        Actor post = find(42);
        Actor player = ActorPool.getPlayer();
        // The player is dropped from y 200 with the airborne bit set, so it lands on the post and
        // is carried for 120 ticks. The test tracks the lowest and highest y seen along the way.
        player.posY = 200;
        player.status |= 2;
        int low = 1000;
        int high = 0;
        for (int i = 0; i < 120; i++) {
            game.tick();
            low = Math.min(low, player.posY);
            high = Math.max(high, player.posY);
        }
        assertEquals("the player stands on the post", 8, player.status & 8);
        // A rider's feet rest 64 px above the post's y.
        assertEquals(post.posY - 64, player.posY + player.feetOffset);
        assertTrue("rising 96 and dropping again", high - low >= 90);
    }

    @Test
    public void theChainTurnsAroundItsPivot() throws Exception {
        Game game = AnimationFamilyTest.near(11, 400);
        Actor end = find(117);
        Actor chain = (Actor) end.attachment;
        // The end's attachment is the chain actor, which carries 5 links; childFrames holds an x
        // and y pair for each link.
        assertEquals(5, chain.childCount);
        for (int i = 0; i < 40; i++) {
            game.tick();
            int dx = end.posX - 520;
            int dy = end.posY - 300;
            // The squared distance from the pivot (520, 300) must stay within 500 of 6400, which
            // keeps the end between about 76.8 and 83.1 px away.
            assertTrue("the end stays a step past the fifth link", Math.abs(dx * dx + dy * dy - 80 * 80) < 500);
        }
        int dx = chain.childFrames[4][0] - 520;
        int dy = chain.childFrames[4][1] - 300;
        // The fifth link (index 4) sits about 64 px from the pivot, within 4096 ± 400, that is
        // about 60.8 to 67.1 px.
        assertTrue(Math.abs(dx * dx + dy * dy - 64 * 64) < 400);
    }

    @Test
    public void theBlockDriftsTowardThePlayerAndPushesIt() throws Exception {
        Game game = AnimationFamilyTest.near(11, 640);
        Actor block = find(118);
        Emulator.ticks(game, 40);
        // 40 ticks after the start, the block's x has moved below 730.
        assertTrue("it drifts toward the player", block.posX < 760 - 30);
        Actor player = ActorPool.getPlayer();
        game.keyPressed(-4);
        Emulator.ticks(game, 40);
        // Holding key -4 for 40 ticks walks the player into the block. The player ends exactly 75
        // px (64 + 11) left of the block's x.
        assertEquals("the player is pushed off its side", block.posX - 64 - 11, player.posX);
    }

    @Test
    public void theHandleHoldsThePlayerAndItsSwitchOpensTheBridgeAndSwingsTheArm() throws Exception {
        Game game = AnimationFamilyTest.near(11, 880);
        Actor handle = find(127);
        Actor bridge = find(119);
        Actor arm = find(129);
        // Before the player grabs the handle, the bridge shows frame 0.
        Emulator.ticks(game, 30);
        assertEquals("closed", 0, bridge.frameIndex);
        ActorPool.getPlayer().posX = 880;
        // Starting from x 880, 12 ticks of key -4 are enough to catch the handle.
        game.keyPressed(-4);
        Emulator.ticks(game, 12);
        game.keyReleased(-4);
        Actor player = ActorPool.getPlayer();
        assertEquals("held 48 below", 1, player.rideState);
        assertEquals(handle.posX, player.posX);
        assertEquals(handle.posY + 48, player.posY);
        assertEquals(20, player.currentSeq);
        // Holding the handle sets bit 0 of switch 1, which the bridge and arm react to over the
        // next 80 ticks.
        assertEquals(1, Renderer.switches[1] & 1);
        Emulator.ticks(game, 80);
        assertEquals("the bridge has opened", 4, bridge.frameIndex);
        assertEquals("the arm has swung out level", arm.params[0] + 72, arm.posX);
        assertEquals(arm.params[1], arm.posY);
        // Key 53 lets go: rideState returns to 0 and the switch bit clears.
        game.keyPressed(53);
        game.tick();
        assertEquals("fire lets go", 0, player.rideState);
        assertEquals(0, Renderer.switches[1] & 1);
    }

    @Test
    public void anArmWithNoRowLeftForItsChainStillSwingsOut() throws Exception {
        Game game = AnimationFamilyTest.near(11, 700);
        Emulator.ticks(game, 30);
        // every row taken: the arm gets the post's once the post goes, and its chain gets none
        for (int row = 0; row < ActorPool.ROWS; row++) {
            // Marking every spawn row as taken leaves no row for the arm's chain.
            ActorPool.spawnActive[row] = true;
        }
        ActorPool.getPlayer().posX = 880;
        game.keyPressed(-4);
        Emulator.ticks(game, 12);
        game.keyReleased(-4);
        Actor arm = find(129);
        // With no row free, the arm has no attachment, but the next assert shows it still reaches
        // params[0] + 72.
        assertEquals(null, arm.attachment);
        Emulator.ticks(game, 80);
        assertEquals("the arm has swung out level", arm.params[0] + 72, arm.posX);
    }

    @Test
    public void thePoleLiftsThePlayerAndAJumpWithASideKeyLeavesSideways() throws Exception {
        Game game = AnimationFamilyTest.near(11, 1420);
        Actor pole = find(128);
        Actor player = ActorPool.getPlayer();
        // Ten ticks of key -4 are enough to bring the player onto the pole, which sets rideState
        // to 1.
        game.keyPressed(-4);
        Emulator.ticks(game, 10);
        game.keyReleased(-4);
        assertEquals(1, player.rideState);
        Emulator.ticks(game, 100);
        // Once the pole has retracted, its y stays at 60 and the rider hangs 148 below it, at y
        // 208.
        assertEquals("retracted while ridden", 60, pole.posY);
        assertEquals(60 + 148, player.posY);
        // Key -3 and key 53 are pressed within the same tick, so the jump leaves with velX below
        // -600.
        game.keyPressed(-3);
        game.keyPressed(53);
        game.tick();
        assertEquals(0, player.rideState);
        assertTrue("a side key pressed with the jump leaves that way", player.velX < -600);
    }

    @Test
    public void theHeadLungesAtTheNearPlayerWithItsTrailBehind() throws Exception {
        Game game = AnimationFamilyTest.near(11, 1600);
        Actor head = null;
        Actor trail = null;
        for (int i = 0; i < ActorPool.actors.size(); i++) {
            Actor actor = (Actor) ActorPool.actors.elementAt(i);
            if (actor.kind == 158) {
                // Both actors are kind 158; the trail is the one whose params[2] is 10, and it
                // keeps 7 child frames.
                if (actor.params[2] == 10) {
                    trail = actor;
                } else {
                    head = actor;
                }
            }
        }
        assertNotNull(trail);
        assertEquals(7, trail.childFrames.length);
        Emulator.ticks(game, 20);
        assertTrue("it charges toward the player", head.velX < 0 && head.posX < 1640);
        // The trail's x copies the head's x.
        assertEquals(head.posX, trail.posX);
    }

    @Test
    public void theFlyerFlipsAtItsThresholdsAndStopsFlippingAfterTheLast() throws Exception {
        Game game = AnimationFamilyTest.near(11, 1800);
        Actor flyer = find(163);
        int flips = 0;
        int last = 0;
        // The loop runs for at most 3600 ticks and stops early if the flyer's kind changes. It
        // ends by return once the last threshold is reached, or by throwing.
        for (int i = 0; i < 3600 && flyer.kind == 163; i++) {
            game.tick();
            // Moving the player under the flyer each tick keeps it in range. Every change of
            // params[2] is counted as one flip, and params[1] must never pass 16.
            ActorPool.getPlayer().posX = flyer.posX;
            assertTrue(flyer.params[1] <= 16);
            if (flyer.params[2] != last) {
                flips++;
                last = flyer.params[2];
            }
            // When params[1] reaches 16 in routine 4, 20 more ticks must leave params[2]
            // unchanged. At least 4 flips must have been counted by then.
            if (flyer.params[1] == 16 && flyer.routine == 4) {
                int turn = flyer.params[2];
                Emulator.ticks(game, 20);
                assertEquals("no more flips past the last threshold", turn, flyer.params[2]);
                assertTrue("it turned on the way", flips >= 4);
                return;
            }
        }
        throw new AssertionError("the flyer never reached its last threshold");
    }
}
