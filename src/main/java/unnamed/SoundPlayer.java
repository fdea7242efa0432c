package unnamed;

/**
 * This program plays no sound, so there is never anything to stop.
 */
public final class SoundPlayer {
    public static void stop() {
    }
}
