package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;

/** Sets up MicroEmulator's device for the tests, and starts the MIDlet the way the emulator does. */
final class Emulator {
    private static Common common;

    private static Common common(List<String> args) throws Exception {
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        Common c = (Common) field.get(headless);
        c.initParams(new ArrayList<String>(args), new DeviceEntry("Default device", null,
                "org/microemu/device/default/device.xml", true, false), Class.forName("org.microemu.device.j2se.J2SEDevice"));
        return c;
    }

    /** A canvas with no loop of its own: the test ticks it. The previous one is shut down. */
    static Game game() throws Exception {
        if (common == null) {
            common = common(Arrays.asList("--rms", "memory"));
        }
        if (Game.controller != null) {
            Game.controller.stop();
        }
        GameLoader.reset();
        Game game = new Game();
        GameScreen.screenWidthValue = 176;
        GameScreen.rowBuffer = new int[176];
        return game;
    }

    /** A canvas showing stage n, one tick past its entry transition. */
    static Game stage(int n) throws Exception {
        Game game = game();
        game.start(Dispatcher.post(4, new Integer(n)));
        ticks(game, 17);
        return game;
    }

    /** Presses and releases key, then ticks once. */
    static void press(Game game, int key) {
        game.keyPressed(key);
        game.keyReleased(key);
        game.tick();
    }

    static void ticks(Game game, int n) {
        for (int i = 0; i < n; i++) {
            game.tick();
        }
    }

    /** Starts the MIDlet with a descriptor whose Stage attribute is stage. */
    static MIDlet startMidlet(int stage) throws Exception {
        File jad = File.createTempFile("game", ".jad");
        jad.deleteOnExit();
        FileWriter out = new FileWriter(jad);
        out.write("MIDlet-1: Game, , STH2P2.STH2P2_2\nMIDlet-Name: Game\nMIDlet-Vendor: unnamed\n"
                + "MIDlet-Version: 1.0\nStage: " + stage + "\n");
        out.close();
        common = common(Arrays.asList("--rms", "memory", "--appclassloader", "system", "--propertiesjad",
                jad.getPath(), "STH2P2.STH2P2_2"));
        common.initMIDlet(true);
        waitFor(new Condition() {
            public boolean holds() {
                return Game.controller != null && Game.controller.current() instanceof Renderer;
            }
        });
        return MIDletBridge.getCurrentMIDlet();
    }

    static void destroy(MIDlet midlet) throws Exception {
        MIDletBridge.getMIDletAccess(midlet).destroyApp(true);
    }

    interface Condition {
        boolean holds();
    }

    /** Waits up to 10 s for the running loop to bring about condition. */
    static void waitFor(Condition condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.holds(); i++) {
            Thread.sleep(20);
        }
        if (!condition.holds()) {
            throw new AssertionError("timed out");
        }
    }
}
