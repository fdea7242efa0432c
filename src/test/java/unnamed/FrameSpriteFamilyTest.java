/*
 * Checks stage 16's actors: a dropper, a thrower and its ball, a loose ball, a dasher, a slider, a
 * pillar with a lifting platform, and the final act that ends the stage. Each test starts from
 * AnimationFamilyTest.near at an x in the layout, looks actors up with the shared find and ticks
 * the canvas directly. The last test runs until the canvas's current scene stops being a Renderer,
 * so it also checks the hand-over to the StoryScene and that the act's animation sets are
 * released.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Stage 16's layout: each FrameSprite type does what its code sets out. */
public class FrameSpriteFamilyTest {
    /**
     * Delegates so lookups follow one rule: first match in pool order, and a negative phase
     * matches any routine.
     */
    private static Actor find(int kind, int phase) {
        return AnimationFamilyTest.find(kind, phase);
    }

    @Test
    public void theDropperJumpsAtAPlayerAheadAndDropsACopy() throws Exception {
        Game game = AnimationFamilyTest.near(16, 10800);
        Actor dropper = find(153, 2);
        // Positions are in pixels and velocities in 256ths of a pixel per tick, so -192 is 0.75 px
        // a tick to the left.
        assertEquals(-192, dropper.velX);
        // 20 px to the left is ahead of this left-moving dropper; within 40 ticks it reaches
        // routine 4 and a routine-6 copy exists.
        ActorPool.getPlayer().posX = dropper.posX - 20;
        Emulator.ticks(game, 40);
        assertEquals(4, dropper.routine);
        Actor copy = find(153, 6);
        assertNotNull(copy);
        int y = copy.posY;
        Emulator.ticks(game, 5);
        assertTrue("the copy falls", copy.posY > y);
    }

    @Test
    public void theThrowerCarriesItsBallAndThrowsOnlyAtAPlayerAhead() throws Exception {
        Game game = AnimationFamilyTest.near(16, 11000);
        Actor thrower = find(154, -1);
        // The carried ball is reached through the thrower's attachment and sits 4 px right of the
        // thrower.
        Actor ball = (Actor) thrower.attachment;
        assertEquals(155, ball.kind);
        assertEquals(thrower.posX + 4, ball.posX);
        // The throw goes left, so a player on the right is behind the thrower and its subRoutine
        // stays 0; moving the player 80 px left brings a routine-4 kind-155 actor with velX -256.
        ActorPool.getPlayer().posX = thrower.posX + 50;
        Emulator.ticks(game, 10);
        assertEquals("a player behind it is left alone", 0, thrower.subRoutine);
        ActorPool.getPlayer().posX = thrower.posX - 80;
        Emulator.ticks(game, 10);
        Actor dust = find(155, 4);
        assertNotNull("a player ahead gets thrown at", dust);
        assertEquals(-256, dust.velX);
    }

    @Test
    public void theLooseBallFallsTheDasherDashesAndTheSliderDrifts() throws Exception {
        Game game = AnimationFamilyTest.near(16, 11200);
        // Takes the last kind-155 actor whose attachment is null as the loose ball.
        Actor ball = null;
        for (int i = 0; i < ActorPool.actors.size(); i++) {
            Actor actor = (Actor) ActorPool.actors.elementAt(i);
            if (actor.kind == 155 && actor.attachment == null) {
                ball = actor;
            }
        }
        Actor dasher = find(172, -1);
        Actor slider = find(179, -1);
        // Subtraction binds tighter than the shift, so this is (98 - 94) >> 1, which is 2.
        assertEquals(98 - 94 >> 1, slider.frameIndex);
        int[] at = {ball.posY, dasher.posX, slider.posX};
        boolean[] trail = new boolean[3];
        for (int i = 0; i < 16; i++) {
            game.tick();
            // The dasher's childFrames[0][3] indexes a three-slot array, so it must stay within 0
            // to 2; over 16 ticks both 1 and 2 must be seen.
            trail[dasher.childFrames[0][3]] = true;
        }
        assertTrue(ball.posY > at[0] + 20);
        // The dasher moves exactly 3 px left each tick: 16 ticks give 48.
        assertEquals(at[1] - 3 * 16, dasher.posX);
        assertTrue(slider.posX < at[2]);
        assertTrue("the dasher's trail frame toggles", trail[1] && trail[2]);
    }

    @Test
    public void thePillarAnimatesAndThePlatformLiftsThePlayer() throws Exception {
        Game game = AnimationFamilyTest.near(16, 11500);
        Actor pillar = find(180, -1);
        boolean[] frames = new boolean[3];
        Actor player = ActorPool.getPlayer();
        // With the player at 11560, over 20 ticks each pillar frame 0, 1 and 2 must be seen, and
        // the player must rise more than 20 px and end with spawned at 1.
        player.posX = 11560;
        int y = player.posY;
        for (int i = 0; i < 20; i++) {
            game.tick();
            frames[pillar.frameIndex] = true;
        }
        assertTrue(frames[0] && frames[1] && frames[2]);
        assertTrue("the updraft lifts the player", player.posY < y - 20);
        assertEquals(1, player.spawned);
    }

    @Test
    public void theFinalActTakesThePlayerOnTheAirplaneAndEndsTheStage() throws Exception {
        Game game = AnimationFamilyTest.near(16, 11300);
        Actor player = ActorPool.getPlayer();
        // -4 is the right key; held, it walks the player until the act sets Renderer.forcedKeys,
        // which must happen within 200 ticks.
        game.keyPressed(-4);
        int ticks = 0;
        while (Renderer.forcedKeys == 0) {
            game.tick();
            assertTrue(++ticks < 200);
        }
        // right stays held: the act drives the player all the same
        Actor plane = find(178, 6);
        // Runs until the canvas's current scene is no longer a Renderer, which must happen within
        // 4000 ticks.
        boolean boarded = false;
        boolean flashed = false;
        int caughtAt = 0;
        while (game.current() instanceof Renderer) {
            game.tick();
            // Boarding is seen as the plane's status bit 8 while its subRoutine is 10.
            boarded |= (plane.status & 8) != 0 && plane.subRoutine == 10;
            // only the pillar on the flight path raises flashActive once subRoutine 12 is over
            flashed |= plane.subRoutine > 12 && plane.childFrames[0][3] == 14;
            // caughtAt keeps the player's x from the first tick on which rideState is 1; every
            // later tick still on the stage must keep that x, seq 17, rideState 1 and the player
            // lock.
            if (caughtAt == 0 && player.rideState == 1) {
                caughtAt = player.posX;
                assertEquals("the catch lets go of the keys", 0, Renderer.forcedKeys);
            }
            if (caughtAt != 0 && game.current() instanceof Renderer) {
                assertEquals("held at the catch point", caughtAt, player.posX);
                assertEquals(17, player.currentSeq);
                assertEquals(1, player.rideState);
                assertEquals(1, Renderer.playerLocked);
            }
            assertTrue(++ticks < 4000);
        }
        assertTrue("the player boarded the airplane", boarded);
        assertTrue("the act caught the player", caughtAt != 0);
        assertTrue("the pillar flashed the airplane", flashed);
        // After the hand-over the scene is a StoryScene and Animations has no set for kind 153.
        assertTrue(game.current() instanceof StoryScene);
        assertNull("the act's sets are released", Animations.get(153));
    }
}
