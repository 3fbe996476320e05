/*
 * Drives the game to the score-of-a-hundred achievement: it sets the score one short, kills a
 * released enemy, waits for achievementDirty to rise and then fall around the banner, checks the
 * entry in the achievements list and in its detail view, and starts a new level to find the bonus
 * in the starting gold.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AchievementTest extends Phone {
    @Test
    public void scoreOfAHundredShowsItsBannerMarksItsEntryAndAddsItsGoldNextLevel() throws Exception {
        toMenu();
        toPlay(0, 0);
        Enemy enemy = release();
        GameCanvas.score = 99;
        enemy.hp = 0;
        waitFor("the banner", new Condition() {
            public boolean holds() throws Exception {
                return (Boolean) get("achievementDirty");
            }
        }, 10000);
        assertEquals(1, ((int[]) get("achievements"))[1]);
        waitFor("the banner's end", new Condition() {
            public boolean holds() throws Exception {
                return !(Boolean) get("achievementDirty");
            }
        }, 10000);
        quitToMenu();
        key('6', 5);
        key('5', 1);
        waitForScreen(17, 5000);
        key('8', 1);
        key('5', 1);
        assertTrue((Boolean) get("achievementDetailShown"));
        assertEquals(1, getInt("achievementScroll") + getInt("achievementRow"));
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
        toPlay(0, 0);
        // 3500 plus achievementBonus[1], which is 100, gives 3600.
        assertEquals(3500 + Config.achievementBonus[1], GameCanvas.gold);
    }
}
