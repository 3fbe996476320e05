/*
 * Checks that the exit item's screen 8 can be left both ways. In the first case the display is
 * handed to a blank Form and then given back, the game shows screen 19 meanwhile, and two
 * soft-right presses lead to screen 8 and then screen 3. In the second case two soft-left presses
 * pass through screen 51 and end the MIDlet.
 */
import static org.junit.Assert.assertNotSame;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {
    @Test
    public void exitItemAndBothYesScreensEndTheMidlet() throws Exception {
        toMenu();
        key('4', 1);
        key('5', 1);
        waitForScreen(8, 5000);
        // hidden and shown again, its no still returns to the menu
        Display display = Display.getDisplay(CMidlet.instance);
        display.setCurrent(new Form(""));
        waitForScreen(19, 5000);
        display.setCurrent(canvas);
        key(SOFT_RIGHT);
        waitForScreen(8, 5000);
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
        key('4', 1);
        key('5', 1);
        waitForScreen(8, 5000);
        key(SOFT_LEFT);
        waitForScreen(51, 5000);
        // Taken before the last key, so that the wait can notice when a different MIDlet is
        // current.
        final Object game = MIDletBridge.getCurrentMIDlet();
        key(SOFT_LEFT);
        waitFor("the MIDlet to end", new Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != game;
            }
        }, 5000);
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
