package unnamed;

/**
 * Stage load and release hooks of an actor family that has no class in this program: there is
 * nothing to load or release.
 */
public final class SceneManager {
    public static void runCommand() {
    }

    public static void runEffect() {
    }
}
