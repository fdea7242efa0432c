package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The resource helpers at work through their callers. */
public class ResourcesTest {
    @Test
    public void layoutsAndTablesAreReadAsBigEndianInts() throws Exception {
        Emulator.stage(11);
        // readInts: the layout of stage 11, its ground and its first entry
        assertEquals(400, Renderer.layout[0]);
        assertArrayEquals(new int[] {300, 400, 128, 42, 0}, new int[] {Renderer.layout[1],
                Renderer.layout[2], Renderer.layout[3], Renderer.layout[4], Renderer.layout[5]});
        // readTable: Sprite 163 draws with the rows of /Y_HOTAL_Table.bin, negative offsets and all
        Actor hotal = ActorPool.spawn(163);
        assertEquals(5, hotal.frameTable.length);
        assertArrayEquals(new int[] {0, 64, 0, 32, 32, -16, -16}, hotal.frameTable[2]);
    }

    // the screen x of the first and last column drawn on row y
    private static int[] span(Image screen, int y) {
        int[] row = new int[176];
        screen.getRGB(row, 0, 176, 0, y, 176, 1);
        int first = -1;
        int last = -1;
        for (int x = 0; x < 176; x++) {
            if (row[x] == row[0]) {
                continue;
            }
            if (first < 0) {
                first = x;
            }
            last = x;
        }
        return new int[] {first, last};
    }

    @Test
    public void framesAreMirroredByTheirFlagAndLeaveTheClipAtTheFullScreen() throws Exception {
        Game game = Emulator.stage(16);
        Renderer stage = (Renderer) game.current();
        ActorPool.releaseAll();
        // the airplane's body, frame 0 of the final act: 112 x 64 drawn from x - 92
        Actor plane = ActorPool.spawn(178);
        plane.frameIndex = 0;
        plane.posX = ActorPool.cameraX + 100;
        plane.posY = ActorPool.cameraY + 40;
        Image screen = Image.createImage(176, 220);
        Graphics g = screen.getGraphics();
        GameScreen.directGraphics = com.nokia.mid.ui.DirectUtils.getDirectGraphics(g);
        stage.render(g);
        assertArrayEquals(new int[] {100 - 92, 100 - 92 + 111}, span(screen, 40));
        assertArrayEquals(new int[] {0, 0, 176, 220}, new int[] {g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight()});
        plane.collisionFlags |= 1;
        plane.posX = ActorPool.cameraX + 60;
        stage.render(g);
        assertArrayEquals("mirrored, from x + 92 - 112", new int[] {60 - 20, 60 - 20 + 111}, span(screen, 40));
    }
}
