import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows the game canvas.
 */
public class CMidlet extends MIDlet {
    // the running MIDlet; its stop() ends the game
    static CMidlet instance;
    // the canvas, whose playMusic plays the game's songs
    static GameCanvas canvas;
    boolean enabled = true;

    public CMidlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after a pause, so only the first start makes the canvas and later
        // starts keep the game as it was.
        if (canvas == null) {
            canvas = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    void stop() {
        // Ends the MIDlet without calling destroyApp.
        notifyDestroyed();
    }
}
