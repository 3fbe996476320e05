/*
 * Walks the campaign flow through the canvas's screen and game-state numbers: level and hero
 * selection, the briefing pages, a cleared level's rating and a lost level. The one-time setup
 * steps through screens 14 and 15 and back to screen 3, and each test ends with quitToMenu or at
 * screen 3, because the next test starts from whatever state the previous one left.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class CampaignTest extends Phone {
    @BeforeClass
    public static void menu() throws Exception {
        toMenu();
        key('5', 1);
        waitForScreen(14, 5000);
        key(SOFT_RIGHT);
        waitForScreen(15, 5000);
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
    }

    @Test
    public void levelSelectLeadsToHeroSelectAndALevel() throws Exception {
        key('5', 1);
        waitForScreen(15, 5000);
        key('8', 1);
        key('6', 2);
        key('4', 1);
        assertEquals(6, getInt("menuCursor"));
        key('5', 1);
        waitForScreen(16, 5000);
        key(SOFT_RIGHT);
        waitForScreen(15, 5000);
        key('2', 1);
        key('5', 1);
        waitForScreen(16, 5000);
        key('4', 2);
        assertEquals(5, getInt("heroChoice"));
        key('5', 1);
        waitForScreen(12, 5000);
        waitForScreen(9, 10000);
        assertEquals(1, GameCanvas.level);
        assertEquals(5, GameCanvas.activeHero);
        assertEquals(5, gameState());
        quitToMenu();
    }

    @Test
    public void briefingPagesThroughTheLevelsTextsThenTheStartBannerLeadsToPlay() throws Exception {
        toLevel(0, 2, 0, 0);
        assertEquals(3, GameCanvas.level);
        assertEquals(8, getInt("briefingIndex"));
        int pages = 0;
        // Counts the presses needed to leave game state 5; the level's briefing must take at least
        // two.
        while (gameState() == 5) {
            key('5', 1);
            pages++;
        }
        assertTrue(pages >= 2);
        assertEquals(5, getInt("briefingIndex"));
        assertEquals(0, gameState());
        waitForGameState(1, 10000);
        quitToMenu();
    }

    @Test
    public void clearedLevelLeadsThroughItsRatingToTheNextLevel() throws Exception {
        // level 1's last wave: a type 5 and its escorts
        toLevel(0, 0, 0, 11);
        play();
        key('0', 1);
        waitFor("the wave out", new Condition() {
            public boolean holds() {
                // Waits until all four enemies of this wave are out, so that kill(4) meets every
                // one of them.
                return GameCanvas.releasedCount == 4;
            }
        }, 20000);
        kill(4);
        waitForGameState(3, 20000);
        assertEquals(2, GameCanvas.level);
        // full health, 15, rates 2
        assertEquals(2, getInt("levelRating"));
        assertEquals(2, ((int[]) get("levelRatings"))[0]);
        key('5', 1);
        waitForScreen(12, 5000);
        waitForScreen(9, 10000);
        assertEquals(2, GameCanvas.level);
        assertEquals(5, gameState());
        assertEquals(5, getInt("briefingIndex"));
        quitToMenu();
    }

    @Test
    public void lostLevelReturnsToTheMenuByBackOrConfirm() throws Exception {
        int[] keys = {SOFT_RIGHT, FIRE};
        // Each run plays a fresh level with health already at 0 and presses the same '0' key that
        // the other tests press before waiting on releases. It then checks that this one key takes
        // game state 4 to screen 3.
        for (int i = 0; i < keys.length; i++) {
            toPlay(0, 0);
            set("health", 0);
            key('0', 1);
            waitForGameState(4, 30000);
            key(keys[i]);
            waitForScreen(3, 5000);
        }
    }
}
