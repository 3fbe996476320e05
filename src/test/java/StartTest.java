/*
 * Checks that the main menu opens on item 0, that 6 moves forward, and that 4 moves back, wrapping
 * from 1 past 0 to item 8.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StartTest extends Phone {
    @Test
    public void startReachesMainMenuWhereFourAndSixMove() throws Exception {
        toMenu();
        assertEquals(0, getInt("mainMenuIndex"));
        key('6', 1);
        assertEquals(1, getInt("mainMenuIndex"));
        key('4', 2);
        assertEquals(8, getInt("mainMenuIndex"));
    }
}
