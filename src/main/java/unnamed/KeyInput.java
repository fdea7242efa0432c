package unnamed;

/**
 * The stage's key word: the low byte holds the keys held (GameScreen.keyState's bits), the next
 * byte those pressed since the last tick. While Renderer.forcedKeys is not 0 it is the word
 * instead.
 */
public final class KeyInput {
    private static int word;

    /** Takes this tick's keys; the stage calls it once a tick. */
    public static void update() {
        word = (GameScreen.keyState & 0xFF) | (Game.poll() & 0xFF) << 8;
    }

    public static int heldKeys() {
        return Renderer.forcedKeys != 0 ? Renderer.forcedKeys : word;
    }

    public static int pressedKeys() {
        return heldKeys();
    }
}
