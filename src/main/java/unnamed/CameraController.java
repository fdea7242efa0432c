package unnamed;

/**
 * The stage camera's state, released when a stage ends.
 */
public final class CameraController {
    /** Puts the camera and its scroll limits back to where a new stage starts. */
    public static void release() {
        ActorPool.cameraX = 0;
        ActorPool.cameraY = 0;
        Renderer.scrollMin = 0;
        Renderer.scrollMax = 16384;
        Renderer.scrollDx = 0;
        Renderer.scrollDy = 0;
    }
}
