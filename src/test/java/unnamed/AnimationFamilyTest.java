/*
 * Drives stage 0 through the emulator and checks a bending bridge, a thrower, a bouncer and a
 * stepper. Each test builds a fresh stage with near, which moves the player to an x and ticks
 * twice, then moves the player or presses keys and ticks again. Actors are looked up in
 * ActorPool's shared list by kind and routine, so each test relies on stage 0's layout placing
 * those kinds near the chosen x.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 0's layout: each Animation type does what its code sets out. */
public class AnimationFamilyTest {
    /**
     * Returns the first actor in pool order with this kind; any negative phase matches every
     * routine, otherwise routine must equal phase. Returns null when nothing matches.
     */
    static Actor find(int kind, int phase) {
        for (int i = 0; i < ActorPool.actors.size(); i++) {
            Actor actor = (Actor) ActorPool.actors.elementAt(i);
            if (actor.kind == kind && (phase < 0 || actor.routine == phase)) {
                return actor;
            }
        }
        return null;
    }

    /**
     * Emulator.stage already ticks past the entry transition; the player is then moved to x and
     * two more ticks let the stage react before the test starts. The other family tests share this
     * helper.
     */
    static Game near(int stage, int x) throws Exception {
        Game game = Emulator.stage(stage);
        ActorPool.getPlayer().posX = x;
        Emulator.ticks(game, 2);
        return game;
    }

    @Test
    public void theBridgeBendsUnderThePlayer() throws Exception {
        Game game = near(0, 400);
        Actor bridge = find(17, -1);
        Actor player = ActorPool.getPlayer();
        // Places the player at y 300 with status bit 2 set; after 60 ticks, bit 8 set on both the
        // player and the bridge is what the test reads as standing on it.
        player.posY = 300;
        player.status |= 2;
        Emulator.ticks(game, 60);
        assertEquals("the player stands on the bridge", 8, player.status & 8);
        assertEquals(8, bridge.status & 8);
        // The fifth segment must sink more than 4 below the rest height of 352, and the player's
        // feet sit exactly 8 above that segment.
        assertTrue("the segment under the player sinks", bridge.childFrames[4][1] > 352 + 4);
        assertEquals(352, bridge.params[0]);
        assertEquals(bridge.childFrames[4][1] - 8, player.posY + player.feetOffset);
        // 53 is the 5 key; a press and release makes the player jump.
        game.keyPressed(53);
        game.keyReleased(53);
        Emulator.ticks(game, 30);
        assertEquals("a jump leaves it", 0, bridge.status & 8);
        // Once the player is off, the segment is back at 352.
        assertEquals(352, bridge.childFrames[4][1]);
    }

    @Test
    public void theThrowerThrowsAtAPlayerAtItsDistance() throws Exception {
        Game game = near(0, 700);
        Actor thrower = find(75, 2);
        // 44 px to the thrower's right is the distance the test uses; within 40 ticks a routine-6
        // actor of the same kind must exist, moving at 384, that is 1.5 px a tick.
        ActorPool.getPlayer().posX = thrower.posX + 44;
        Emulator.ticks(game, 40);
        Actor thrown = find(75, 6);
        assertNotNull(thrown);
        assertEquals(384, thrown.velX);
        int x = thrown.posX;
        int y = thrown.posY;
        Emulator.ticks(game, 4);
        assertTrue("it flies forward and down", thrown.posX > x && thrown.posY > y);
    }

    @Test
    public void aFlippedThrowerSetsOutLeftFacingLeft() throws Exception {
        Game game = Emulator.stage(0);
        // The flag is set before any tick, so the thrower spawns mirrored: velX -256 and status
        // bit 0 set.
        Renderer.layout[13] |= 1; // the thrower's entry, the third, flipped
        ActorPool.getPlayer().posX = 700;
        Emulator.ticks(game, 2);
        Actor thrower = find(75, 2);
        assertEquals(-256, thrower.velX);
        assertEquals(1, thrower.status & 1);
    }

    @Test
    public void theBouncerBounces() throws Exception {
        Game game = near(0, 1000);
        Actor bouncer = find(92, -1);
        int top = bouncer.posY;
        int landings = 0;
        // Tracks the smallest posY as the peak and counts the ticks spent at 384, a level it must
        // never pass below.
        for (int i = 0; i < 200; i++) {
            game.tick();
            top = Math.min(top, bouncer.posY);
            landings += bouncer.posY == 384 ? 1 : 0;
            assertTrue(bouncer.posY <= 384);
        }
        assertTrue("it rises", top < 384 - 80);
        assertTrue("and comes back down, again and again", landings >= 2);
    }

    @Test
    public void theStepperWakesAPartnerForANearPlayer() throws Exception {
        Game game = near(0, 1200);
        Actor stepper = find(157, -1);
        // 60 px to the stepper's left counts as near; within 12 ticks a routine-8 actor of kind
        // 157 must appear at frame 3.
        ActorPool.getPlayer().posX = stepper.posX - 60;
        Emulator.ticks(game, 12);
        Actor partner = find(157, 8);
        assertNotNull("the partner falls from it", partner);
        assertEquals(3, partner.frameIndex);
        int y = partner.posY;
        Emulator.ticks(game, 20);
        assertTrue("and drops", partner.posY > y + 10);
    }
}
