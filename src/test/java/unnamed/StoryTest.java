package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The ending, driven through Game and Scene from its constructor to the request it posts. */
public class StoryTest {
    @Test
    public void playsToTheCreditsAndLeavesForStageThree() throws Exception {
        Game game = Emulator.game();
        game.start(Dispatcher.post(0x20, null));
        Scene story = game.current();
        assertTrue(story instanceof StoryScene);
        assertEquals(1, story.state);
        Emulator.ticks(game, 16);
        assertEquals("the entry ends on tick 16", 0, story.state);
        assertEquals(-17, GameScreen.fadeStep);
        int ticks = 0;
        while (Game.leftLabel == null) {
            game.tick();
            if (ticks++ % 8 == 0) {
                game.renderFrame();
            }
            assertTrue("the credits come", ticks < 5000);
        }
        // the title tick, the slides (4 x 480), the story (690 + 1140 + 180 + 421) and the
        // credits' wait (211)
        assertEquals(1 + 1920 + 2431 + 211, ticks);
        assertEquals("Exit", Game.leftLabel);
        Emulator.press(game, 53);
        Emulator.ticks(game, 31);
        assertEquals(3, Renderer.stageId);
        assertTrue(game.current() instanceof Renderer);
        assertNull("the ending released its images", Animations.get(178));
    }
}
