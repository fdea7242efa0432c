package STH2P2;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Actor;
import unnamed.Dispatcher;
import unnamed.Game;
import unnamed.GameScreen;

/**
 * The MIDlet: creates the canvas, shows it and asks for the stage named by the JAD attribute
 * Stage (0 when there is none).
 */
public class STH2P2_2 extends MIDlet {
    private static boolean current;
    private Game game;

    /** True while the application is started and its canvas is meant to be shown. */
    public static boolean isCurrent() {
        return current;
    }

    protected void startApp() {
        boolean first = this.game == null;
        if (first) {
            this.game = new Game();
            this.game.init(this);
        }
        current = true;
        Display.getDisplay(this).setCurrent(this.game);
        if (first) {
            String stage = this.getAppProperty("Stage");
            Game.nextAction = Dispatcher.post(4, new Integer(stage == null ? 0 : Integer.parseInt(stage.trim())));
        }
    }

    protected void pauseApp() {
        current = false;
    }

    protected void destroyApp(boolean unconditional) {
        current = false;
        if (this.game != null) {
            this.game.stop();
        }
        GameScreen.shutdown();
        Actor.stopAll();
    }
}
