import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends Phone {
    @Test
    public void exitItemAndBothYesScreensEndTheMidlet() throws Exception {
        toMenu();
        key('4', 1);
        key('5', 1);
        waitForScreen(8, 5000);
        key(SOFT_LEFT);
        waitForScreen(51, 5000);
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
