/*
 * Creates the Game canvas and its thread on the first start, shows the canvas, and sets Game's
 * static pause and HUD flags as the platform starts, pauses or ends the app.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet: shows the Game canvas full screen and runs its loop.
 */
public final class Main extends MIDlet {
    private Game game;

    protected void startApp() {
        // The platform calls startApp again after each pause, so the canvas and its thread are
        // made only once and later calls just show it again.
        if (this.game == null) {
            this.game = new Game();
            new Thread(this.game).start();
        }
        Display.getDisplay(this).setCurrent(this.game);
        Game.isPaused = false;
        Game.hudVisible = true;
    }

    protected void pauseApp() {
        Game.isPaused = true;
        Game.hudVisible = false;
    }

    protected void destroyApp(boolean unconditional) {
        Game.running = false;
        Unit.releaseSprites();
    }
}
