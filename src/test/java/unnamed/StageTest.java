/*
 * Plays stage 0 (and stages 6, 11 and 16 once each) through Emulator, with the real Renderer and
 * its layout array. Key codes drive the player, whose position is checked against the camera.
 * Layout entries are checked as they spawn and release actors around the camera. Ending a stage is
 * checked to leave no animation set loaded. entry maps a layout index back to its live actor.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Playing a stage through the real Renderer and its layout. */
public class StageTest {
    /**
     * Scans ActorPool.actors linearly and returns the first actor whose layoutIndex matches. It
     * returns null when no live actor holds that entry, for example when the entry is released or
     * lies beyond the window.
     */
    static Actor entry(int index) {
        for (int i = 0; i < ActorPool.actors.size(); i++) {
            Actor actor = (Actor) ActorPool.actors.elementAt(i);
            if (actor.layoutIndex == index) {
                return actor;
            }
        }
        return null;
    }

    @Test
    public void theKeysRunAndJumpThePlayerAndTheCameraFollows() throws Exception {
        Game game = Emulator.stage(0);
        Actor player = ActorPool.getPlayer();
        // The player starts at x 240, standing with its feet at y 400.
        assertEquals("the player starts 160 px left of the first entry", 240, player.posX);
        assertEquals("on the ground", 400 - player.feetOffset, player.posY);
        game.keyPressed(-4);
        Emulator.ticks(game, 60);
        assertTrue(player.posX > 240 + 200);
        // After 60 ticks of key -4, the camera trails the player's x by exactly 88.
        assertEquals(player.posX - 88, ActorPool.cameraX);
        game.keyReleased(-4);
        Emulator.ticks(game, 40);
        int stopped = player.posX;
        game.tick();
        assertEquals("the player slows to a stop", stopped, player.posX);
        game.keyPressed(-3);
        Emulator.ticks(game, 30);
        game.keyReleased(-3);
        assertTrue("left runs back", player.posX < stopped);
        assertEquals("facing left", 1, player.status & 1);
        int ground = player.posY;
        // A press and release of key 53 in the same tick is enough to jump. Within 20 ticks the
        // player rises over 60 px, and 60 ticks later it has landed on the same y with bit 2
        // clear.
        game.keyPressed(53);
        game.keyReleased(53);
        Emulator.ticks(game, 20);
        assertTrue("the jump rises", player.posY < ground - 60);
        assertEquals("airborne", 2, player.status & 2);
        Emulator.ticks(game, 60);
        assertEquals("and lands", ground, player.posY);
        assertEquals(0, player.status & 2);
    }

    @Test
    public void objectsComeToLifeNearTheCameraAndAgainWhenItReturns() throws Exception {
        Game game = Emulator.stage(0);
        // entries start at 1, 6, 11 ...: {x, y, attr, type, param}; type 73 at entry 6
        Actor idle = entry(6);
        assertEquals(73, idle.kind);
        assertEquals(640, idle.posX);
        assertEquals(336, idle.posY);
        // Entry 6's spawned mark is bit 128 of layout[8], its attr slot two past the index.
        assertEquals(128, Renderer.layout[8] & 128);
        assertEquals("the third entry is beyond the window", null, entry(11));
        Actor player = ActorPool.getPlayer();
        // Moving the player to x 3000 makes entry 6 fall out of the window within 2 ticks, so the
        // actor is released and the bit cleared.
        player.posX = 3000;
        Emulator.ticks(game, 2);
        assertEquals("left far behind, it is released", null, entry(6));
        assertEquals(0, idle.kind);
        assertEquals(0, Renderer.layout[8] & 128);
        player.posX = 300;
        Emulator.ticks(game, 2);
        Actor again = entry(6);
        assertEquals(73, again.kind);
        // Returning to x 300 spawns entry 6 again into the same Actor object.
        assertEquals("the pool reuses the released actor", idle, again);
        assertEquals(128, Renderer.layout[8] & 128);
    }

    @Test
    public void endingAStageReleasesItsFamilysImages() throws Exception {
        int[] stages = {0, 6, 11, 16};
        for (int i = 0; i < stages.length; i++) {
            Game game = Emulator.stage(stages[i]);
            // entered again, then ended by the ending's request for stage 3
            game.start(Dispatcher.post(4, new Integer(stages[i])));
            // Posting request 4 with stage 3 ends the current stage; all animation ids 1 to 255
            // must then be unloaded.
            game.start(Dispatcher.post(4, new Integer(3)));
            for (int id = 1; id < 256; id++) {
                assertNull("stage " + stages[i] + " left set " + id, Animations.get(id));
            }
        }
    }
}
