/*
 * Wave tests on a shared main-menu session, each in level one of the campaign. With no towers, all
 * five enemies of the first wave reach the exit, each costing one of the 15 health and paying no
 * gold. An enemy set to 0 hp pays gold within the goldRanges bounds plus its own bonusGold. In the
 * last wave, the type 5 leader's three type 1 escorts wait inactive until it dies and then start
 * where it fell.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class WaveTest extends Phone {
    @BeforeClass
    public static void menu() throws Exception {
        toMenu();
    }

    @Test
    public void waveOnAMapWithNoTowersReachesTheExitAndCostsOneHealthEach() throws Exception {
        toPlay(0, 0);
        int gold = GameCanvas.gold;
        key('0', 1);
        // waitForGone needs all five slots cleared and killCount at five or more, so enemies that
        // escape are counted there too.
        waitForGone(5, 60000);
        assertEquals(5, GameCanvas.releasedCount);
        assertEquals(15 - 5, getInt("health"));
        assertEquals(gold, GameCanvas.gold);
        quitToMenu();
    }

    @Test
    public void killedEnemyPaysGoldInItsTypesRange() throws Exception {
        toPlay(0, 0);
        Enemy enemy = release();
        int gold = GameCanvas.gold;
        // Setting hp to 0 leaves the death and the payment to the game; the slot clears once the
        // death is settled.
        enemy.hp = 0;
        waitFor("its gold", new Condition() {
            public boolean holds() {
                return GameCanvas.enemies[0] == null;
            }
        }, 10000);
        int paid = GameCanvas.gold - gold;
        // With example bounds of 5 and 10 and a bonus of 2, the payment must lie between 7 and 12.
        assertTrue("paid " + paid, paid >= Config.goldRanges[0] + enemy.bonusGold);
        assertTrue("paid " + paid, paid <= Config.goldRanges[1] + enemy.bonusGold);
        quitToMenu();
    }

    @Test
    public void typeFiveReleasesItsThreeEscortsWhereItDies() throws Exception {
        // level 1's last wave: a type 5 and its escorts
        toLevel(0, 0, 0, 11);
        play();
        key('0', 1);
        final Enemy leader = GameCanvas.enemies[0];
        assertEquals(5, leader.type);
        waitFor("the leader on its way", new Condition() {
            public boolean holds() {
                // Four released means the leader and its three escorts, which travel inactive
                // while the leader walks.
                return leader.mapY > 64 && GameCanvas.releasedCount == 4;
            }
        }, 20000);
        for (int i = 1; i < 4; i++) {
            assertEquals(1, GameCanvas.enemies[i].type);
            assertTrue(!GameCanvas.enemies[i].active);
        }
        leader.hp = 0;
        waitFor("its death", new Condition() {
            public boolean holds() {
                return GameCanvas.enemies[0] == null;
            }
        }, 10000);
        for (int i = 1; i < 4; i++) {
            assertTrue(GameCanvas.enemies[i].active);
            // Each escort starts within 4 pixels of the leader's last position on both axes.
            assertTrue(Math.abs(GameCanvas.enemies[i].mapY - leader.mapY) <= 4);
            assertEquals(leader.mapX, GameCanvas.enemies[i].mapX, 4);
        }
        quitToMenu();
    }
}
