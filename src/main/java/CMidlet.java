import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts: it shows the game canvas.
 */
public class CMidlet extends MIDlet {
    // the running MIDlet; its stop() ends the game
    static CMidlet audio;
    // the canvas, whose playMusic plays the game's songs
    static GameCanvas soundPlayer;
    boolean enabled = true;

    public CMidlet() {
        audio = this;
    }

    protected void startApp() {
        if (soundPlayer == null) {
            soundPlayer = new GameCanvas(this);
        }
        Display.getDisplay(this).setCurrent(soundPlayer);
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }

    void stop() {
        notifyDestroyed();
    }
}
