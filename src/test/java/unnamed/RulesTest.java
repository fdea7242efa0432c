/*
 * Checks the rules that Actor code keeps, on a kind-73 actor spawned from the real pool after
 * stage 0 is staged. Each test sets actor fields and statics directly, then calls one method and
 * reads the fields back: stepFrames for animation rows, checkOffscreen for release, and the
 * Renderer's checkTouch and checkSolid for contact. The tests share static state
 * (ActorPool.cameraX, Renderer.layout, Renderer.contactBits), so each one sets the values it
 * reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules the actor types rest on, on actors of the real pool. */
public class RulesTest {
    /**
     * Stages level 0 before spawning, so the Renderer that checkTouch is called on is the
     * controller's current scene.
     */
    private static Actor actor() throws Exception {
        Emulator.stage(0);
        return ActorPool.spawn(73);
    }

    @Test
    public void stepFramesPlaysRowsAndObeysItsControlCodes() throws Exception {
        Actor a = actor();
        // Each row starts with the ticks a frame is held, then frame numbers and negative control
        // codes with their operands: -1 restarts the row, -2 n steps back n entries, -3 r jumps to
        // row r, -4 advances routine, -6 advances subRoutine and ends the row, -5 resets
        // subRoutine, -7 sets damageTaken.
        int[][] rows = {{2, 10, 11, -1}, {1, 20, -2, 1}, {1, 30, -3, 0}, {1, 40, -4, 41, 42}, {1, 50, -6, 0}, {1, 60, -5},
            {1, 70, -7}};
        int[] shown = new int[6];
        for (int i = 0; i < 6; i++) {
            a.stepFrames(rows);
            shown[i] = a.frameIndex;
        }
        // Row 0 holds each frame for 2 calls, and after 11 the -1 wraps back to 10, giving 11, 11,
        // 10, 10, 11, 11.
        assertEquals("2 ticks a frame, -1 restarts", "[11, 11, 10, 10, 11, 11]", java.util.Arrays.toString(shown));
        a.currentSeq = 1;
        a.stepFrames(rows);
        a.stepFrames(rows);
        assertEquals("-2 steps back", 20, a.frameIndex);
        a.currentSeq = 2;
        a.stepFrames(rows);
        a.stepFrames(rows);
        assertEquals("-3 jumps to a row", 0, a.currentSeq);
        assertEquals(10, a.frameIndex);
        // After -4 the frame stays 40; the next call shows 42, so the 41 after the code is
        // consumed rather than shown.
        a.currentSeq = 3;
        a.stepFrames(rows);
        assertEquals("-4 advances the routine", 2, a.routine);
        assertEquals("and keeps the frame", 40, a.frameIndex);
        a.stepFrames(rows);
        assertEquals("skipping the entry after it", 42, a.frameIndex);
        a.currentSeq = 4;
        a.stepFrames(rows);
        assertEquals("-6 advances the sub-routine", 2, a.subRoutine);
        assertEquals("and ends the row", -1, a.currentSeq);
        a.currentSeq = 5;
        a.stepFrames(rows);
        assertEquals("-5 resets it", 0, a.subRoutine);
        a.currentSeq = 6;
        a.stepFrames(rows);
        assertEquals(2, a.damageTaken);
        // With status 3, one more step copies those low two bits into collisionFlags.
        a.status = 3;
        a.currentSeq = 0;
        a.stepFrames(rows);
        assertEquals("the low bits follow lastState", 3, a.collisionFlags & 3);
    }

    @Test
    public void checkOffscreenKeepsTheWindowAroundTheCamera() throws Exception {
        Actor a = actor();
        // With cameraX 1000 the kept window runs from 640 to 1535, that is 896 - 256 up to 896 +
        // 640.
        ActorPool.cameraX = 1000;
        a.posY = 300;
        a.posX = 640;
        assertFalse("896 - 256 is kept", a.checkOffscreen(null));
        a.posX = 1535;
        assertFalse("up to 896 + 640", a.checkOffscreen(null));
        a.releasable = false;
        a.posX = 100;
        assertFalse("canMove false stays", a.checkOffscreen(null));
        // Layout entry 1 keeps its spawned mark (bit 128) in layout[3], two past the index.
        // Releasing clears that bit so the entry can spawn again, and sets kind to 0.
        a.releasable = true;
        a.layoutIndex = 1;
        Renderer.layout[3] |= 128;
        assertTrue(a.checkOffscreen(null));
        assertEquals("its entry may come again", 0, Renderer.layout[3] & 128);
        assertEquals(0, a.kind);
        // A y of 3000 is released even when releasable is false, and the spawn row is freed as
        // well.
        Actor b = ActorPool.spawn(73);
        b.releasable = false;
        b.posY = 3000;
        assertTrue("out of the world it always goes", b.checkOffscreen(null));
        assertFalse(ActorPool.spawnActive[b.spawnRow]);
    }

    @Test
    public void touchingABoxSetsTheRiderAndContactBits() throws Exception {
        Actor box = actor();
        Renderer stage = (Renderer) Game.controller.current();
        Actor player = ActorPool.getPlayer();
        player.posX = 500;
        // The player's feet start 2 px inside the top at 300 - 8 while falling (velY 256, airborne
        // bit 2). Landing snaps the feet to 292 and replaces status with 8.
        player.posY = 300 - 8 - player.feetOffset + 2;
        player.velY = 256;
        player.status = 2;
        box.posX = 500;
        stage.checkTouch(500, 300, 27, 8, 9, 8, box);
        assertEquals("standing on it", 8, box.status & 8);
        assertEquals(8, player.status);
        assertEquals(300 - 8, player.posY + player.feetOffset);
        // Passing the old x of 500 while the box sits at 503 moves the rider by the same 3 px.
        box.posX = 503;
        stage.checkTouch(500, 300, 27, 8, 9, 8, box);
        assertEquals("carried by its move", 503, player.posX);
        player.posX = 600;
        stage.checkTouch(503, 300, 27, 8, 9, 8, box);
        assertEquals("off it", 0, box.status & 8);
        assertEquals(0, player.status & 8);
        // At x 520 and the box's height, the player meets the side. That sets bit 0x20 rather than
        // rider bit 8, and sets contact bit 16.
        player.posX = 520;
        player.posY = 300;
        stage.checkTouch(503, 300, 27, 8, 9, 8, box);
        assertEquals("against its side", 0x20, box.status & 0x28);
        assertEquals(1 << 16, Renderer.contactBits);
        // checkSolid takes 0 where checkTouch took 9, and with it side contact is not reported.
        stage.checkSolid(503, 300, 27, 8, 0, 8, box);
        assertEquals("a platform has no sides", 0, box.status & 0x28);
    }
}
