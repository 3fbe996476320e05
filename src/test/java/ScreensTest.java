/*
 * Runs on one session opened at the main menu and ends each test back on screen 3 for the next.
 * The tests cover hiding the canvas behind another displayable, leaving the more-games screen, and
 * taps during play.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.BeforeClass;
import org.junit.Test;

public class ScreensTest extends Phone {
    @BeforeClass
    public static void menu() throws Exception {
        toMenu();
    }

    @Test
    public void hiddenGameStopsItsMusicAndOffersToReturnToTheScreenItLeft() throws Exception {
        // Item 4 turns the music on so that hiding the game can be seen to stop it; the final
        // menuItem(4) turns it off again.
        menuItem(4);
        Display display = Display.getDisplay(CMidlet.instance);
        // Showing an empty Form hides the canvas, and the game answers by moving to screen 19.
        display.setCurrent(new Form(""));
        waitForScreen(19, 5000);
        assertNull(get("musicPlayer"));
        display.setCurrent(canvas);
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
        assertTrue(get("musicPlayer") != null);
        menuItem(4);
    }

    @Test
    public void moreGamesReturnsToTheMenuByBackOrABottomRightTap() throws Exception {
        menuItem(3);
        waitForScreen(50, 5000);
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
        menuItem(3);
        waitForScreen(50, 5000);
        // A tap near the bottom-right corner of the 240x320 screen acts as the back key.
        tap(230, 310);
        waitForScreen(3, 5000);
    }

    @Test
    public void tapsInPlayActAsTheirKeys() throws Exception {
        toPlay(0, 0);
        // A tap at the bottom left pauses (state 2), one in the middle resumes (state 1), and one
        // at the top right starts a wave.
        tap(20, 300);
        assertEquals(2, gameState());
        tap(150, 250);
        assertEquals(1, gameState());
        tap(220, 20);
        assertTrue((Boolean) get("waveRunning"));
        quitToMenu();
    }
}
