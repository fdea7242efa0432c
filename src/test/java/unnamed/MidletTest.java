/*
 * Runs the real MIDlet under MicroEmulator with its own loop thread and checks how it starts,
 * pauses, resumes and shuts down. Emulator.startMidlet writes a descriptor naming the stage and
 * waits until the canvas shows a Renderer. Because the loop runs on another thread, tests poll the
 * current scene's state through Emulator.waitFor, treating state 0 as the running stage and state
 * 1 as the pause. Each test's MIDlet is destroyed afterwards unless the test has already done so.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;

/** The MIDlet, the canvas and the scenes as the program joins them. */
public class MidletTest {
    private MIDlet midlet;

    /**
     * Destroys the MIDlet after each test so its loop does not carry over into the next; a test
     * that destroys it itself sets the field to null first.
     */
    @After
    public void leave() throws Exception {
        if (this.midlet != null) {
            Emulator.destroy(this.midlet);
        }
    }

    private static Scene scene() {
        return Game.controller.current();
    }

    /**
     * Waits, up to Emulator.waitFor's limit, until the canvas's current scene reaches state.
     */
    private static void waitForState(final int state) throws InterruptedException {
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return scene().state == state;
            }
        });
    }

    @Test
    public void startsOnTheStageTheDescriptorNames() throws Exception {
        // The descriptor's Stage attribute of 11 must become Renderer.stageId, and once the stage
        // runs the right label reads Pause.
        this.midlet = Emulator.startMidlet(11);
        assertEquals(11, Renderer.stageId);
        assertEquals("Game", GameScreen.appName);
        waitForState(0);
        assertEquals("Pause", Game.rightLabel);
    }

    @Test
    public void rightSoftKeyPausesAndResumes() throws Exception {
        this.midlet = Emulator.startMidlet(0);
        waitForState(0);
        // -7 is the right soft key; a press and release pauses, and frameCount must stay put over
        // 200 ms, then rise after a second press resumes.
        Game.controller.keyPressed(-7);
        Game.controller.keyReleased(-7);
        waitForState(1);
        int frame = Renderer.frameCount;
        Thread.sleep(200);
        assertEquals("the stage stands still while paused", frame, Renderer.frameCount);
        assertEquals("Resume", Game.rightLabel);
        Game.controller.keyPressed(-7);
        Game.controller.keyReleased(-7);
        waitForState(0);
        Thread.sleep(200);
        assertTrue(Renderer.frameCount > frame);
    }

    @Test
    public void hidingPausesAndShowingResumes() throws Exception {
        this.midlet = Emulator.startMidlet(0);
        waitForState(0);
        // hideNotify, called directly, pauses within 100 ms and leaves the thread field null;
        // showNotify starts a live thread again, and the 5 key then resumes.
        Game.controller.hideNotify();
        Thread.sleep(100);
        assertEquals(1, scene().state);
        Thread thread = Game.controller.thread;
        assertNull("the loop stops while hidden", thread);
        Game.controller.showNotify();
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Game.controller.thread != null && Game.controller.thread.isAlive();
            }
        });
        Game.controller.keyPressed(53);
        Game.controller.keyReleased(53);
        waitForState(0);
    }

    @Test
    public void leavingShutsTheGameDown() throws Exception {
        this.midlet = Emulator.startMidlet(6);
        waitForState(0);
        // Stage 6 has kind 185's set loaded; after destroyApp the loop thread must end within 2 s,
        // gameState must be null and the set must be gone.
        assertTrue(Animations.get(185) != null);
        final Thread loop = Game.controller.thread;
        Emulator.destroy(this.midlet);
        this.midlet = null;
        loop.join(2000);
        assertTrue(!loop.isAlive());
        assertNull(GameScreen.gameState);
        assertNull("stopAll dropped the images", Animations.get(185));
    }
}
