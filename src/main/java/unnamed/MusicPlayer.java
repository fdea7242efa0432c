package unnamed;

/**
 * This program plays no sound, so there is never anything to stop.
 */
public final class MusicPlayer {
    public static void stop() {
    }
}
