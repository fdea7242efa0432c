package unnamed;

/**
 * Resets the loaded resources when the canvas starts and when the program shuts down.
 */
public final class GameLoader {
    public static void reset() {
        Animations.stop();
        Game.nextAction = null;
    }
}
