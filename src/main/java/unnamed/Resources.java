package unnamed;

/**
 * Stage load hook of an actor family that has no class in this program: there is
 * nothing to load.
 */
public final class Resources {
    public static void runCommand() {
    }
}
