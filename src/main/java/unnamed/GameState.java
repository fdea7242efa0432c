package unnamed;

/**
 * The game's state that lives as long as the canvas. This program keeps none beyond the statics
 * of its scenes, so there is nothing to hold and nothing to free.
 */
public final class GameState {
    public void dispose() {
    }
}
