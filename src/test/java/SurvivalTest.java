/*
 * Enters survival from main menu item 2, past the tutorial screen 14, and checks its level list
 * and pause menu. In the list, three presses of 6 wrap the cursor back to 0, and 4 goes back to 2,
 * which opens level 18. Play skips briefing state 5. The pause menu ends at item 3, and its item 2
 * goes to the confirmation without the save tip.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SurvivalTest extends Phone {
    @Test
    public void survivalListsLevelsSixteenToEighteenAndItsPauseMenuHasNoSave() throws Exception {
        toMenu();
        key('6', 2);
        key('5', 1);
        waitForScreen(14, 5000);
        key(SOFT_RIGHT);
        waitForScreen(15, 5000);
        assertEquals(1, getInt("playMode"));
        key('6', 3);
        assertEquals(0, getInt("menuCursor"));
        key('4', 1);
        assertEquals(2, getInt("menuCursor"));
        key('5', 1);
        waitForScreen(16, 5000);
        assertEquals(18, GameCanvas.level);
        key('5', 1);
        waitForScreen(9, 10000);
        assertTrue(gameState() != 5);
        waitForGameState(1, 10000);
        key(SOFT_LEFT);
        key('2', 1);
        assertEquals(3, getInt("cursorIndex"));
        pauseItem(2);
        waitForScreen(20, 5000);
        assertTrue(!(Boolean) get("saveTipShown"));
        key(SOFT_LEFT);
        waitForScreen(3, 5000);
    }
}
