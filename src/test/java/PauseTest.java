/*
 * Goes through the pause menu of a campaign level after main menu item four has turned the music
 * on. The cursor wraps between items 0 and 4, and item 0 resumes play (state 1). Item 1 turns the
 * music off and on, item 2 shows the save tip, and item 4 opens help. Item 3 opens the
 * confirmation screen 20 before any return to the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PauseTest extends Phone {
    @Test
    public void pauseMenuResumesTogglesMusicSavesOpensHelpAndAsksBeforeTheMenu() throws Exception {
        toMenu();
        key('6', 4);
        key('5', 1);
        assertTrue((Boolean) get("musicOn"));
        toPlay(0, 0);
        key(SOFT_LEFT);
        assertEquals(2, gameState());
        key('2', 1);
        assertEquals(4, getInt("cursorIndex"));
        key('8', 1);
        assertEquals(0, getInt("cursorIndex"));
        key('5', 1);
        assertEquals(1, gameState());
        key(SOFT_LEFT);
        pauseItem(1);
        assertTrue(!(Boolean) get("musicOn"));
        assertNull(get("musicPlayer"));
        key('5', 1);
        assertTrue((Boolean) get("musicOn"));
        assertNotNull(get("musicPlayer"));
        pauseItem(2);
        assertTrue((Boolean) get("saveTipShown"));
        pauseItem(4);
        waitForScreen(7, 5000);
        // The right soft key leaves help for the level screen 9 and leaves the confirmation the
        // same way, with the game still paused in state 2.
        key(SOFT_RIGHT);
        waitForScreen(9, 5000);
        pauseItem(3);
        waitForScreen(20, 5000);
        key(SOFT_RIGHT);
        waitForScreen(9, 5000);
        assertEquals(2, gameState());
        // From the pause menu, the right soft key resumes play.
        key(SOFT_RIGHT);
        assertEquals(1, gameState());
    }
}
