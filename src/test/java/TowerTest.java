/*
 * Four tower tests on a shared main-menu session, each in level one of the campaign and each
 * leaving through the pause menu. They cover the build price and a build refused when gold is
 * short, and a tower killing an enemy held in range while one held outside keeps full health. They
 * also cover an upgrade that waits for energy earned by hits before charging its cost, and the
 * slow of the tower on key 9.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TowerTest extends Phone {
    @BeforeClass
    public static void menu() throws Exception {
        toMenu();
    }

    @Test
    public void buildTakesThePriceAndIsRefusedWhenGoldIsShort() throws Exception {
        toPlay(0, 0);
        int gold = GameCanvas.gold;
        // Key 7 builds a type 3 tower, priced at towerPrice[2].
        build('7');
        assertEquals(1, towers().size());
        assertEquals(3, ((Building) towers().elementAt(0)).type);
        assertEquals(gold - Config.towerPrice[2], GameCanvas.gold);
        // Two steps right reach fresh ground. Gold one short of the price must leave both the
        // tower count and the gold unchanged.
        key('6', 2);
        GameCanvas.gold = Config.towerPrice[2] - 1;
        build('7');
        assertEquals(1, towers().size());
        assertEquals(Config.towerPrice[2] - 1, GameCanvas.gold);
        quitToMenu();
    }

    @Test
    public void towerKillsAnEnemyStandingInItsRangeAndLeavesOneOutside() throws Exception {
        toPlay(0, 0);
        // Four steps right and two down put the tower beside the path; the wait below treats an
        // enemy at mapY 40 as inside its range.
        key('6', 4);
        key('8', 2);
        build('1');
        key('0', 1);
        waitFor("two enemies out, the first in range", new Condition() {
            public boolean holds() {
                return GameCanvas.releasedCount >= 2 && GameCanvas.enemies[0].mapY >= 40;
            }
        }, 20000);
        Enemy inside = GameCanvas.enemies[0];
        Enemy outside = GameCanvas.enemies[1];
        // Both the current and the base speeds are zeroed, so neither enemy moves.
        inside.speedX = inside.speedY = inside.baseSpeedX = inside.baseSpeedY = 0;
        outside.speedX = outside.speedY = outside.baseSpeedX = outside.baseSpeedY = 0;
        // The second enemy is placed at the centre of tile (13, 10), pixel (216, 168), out of the
        // tower's reach.
        outside.mapX = 13 * 16 + 8;
        outside.mapY = 10 * 16 + 8;
        waitFor("the first enemy's death", new Condition() {
            public boolean holds() {
                return GameCanvas.enemies[0] == null;
            }
        }, 20000);
        // Health still at 15 shows that no enemy has escaped.
        assertEquals(15, getInt("health"));
        assertEquals(outside.maxHp, outside.hp);
        assertTrue(inside.hp <= 0);
        quitToMenu();
    }

    @Test
    public void upgradeWaitsForTheEnergyThatHitsEarnThenTakesTheCost() throws Exception {
        toPlay(0, 0);
        key('6', 4);
        key('8', 2);
        build('1');
        final Building tower = (Building) towers().elementAt(0);
        int gold = GameCanvas.gold;
        // The two presses open the tower's menu and ask for an upgrade, which is refused at zero
        // energy, so level and gold stay the same.
        key('5', 1);
        key('5', 1);
        frames(2);
        assertEquals(0, tower.level);
        assertEquals(gold, GameCanvas.gold);
        // one enemy held in range takes every hit, in fast mode
        Enemy enemy = release();
        enemy.speedX = enemy.speedY = enemy.baseSpeedX = enemy.baseSpeedY = 0;
        enemy.hp = 100000;
        // # turns on fast mode so the energy builds sooner; the wait still allows a minute.
        key('#', 1);
        waitFor("the upgrade's energy", new Condition() {
            public boolean holds() {
                return tower.energy >= tower.upgradeStep;
            }
        }, 60000);
        // The cost is read before upgrading so the charge can be checked against it.
        int cost = tower.upgradeCost;
        key('5', 1);
        key('5', 1);
        frames(2);
        assertEquals(1, tower.level);
        assertEquals(gold - cost, GameCanvas.gold);
        // tier 2's rebuild is refused below the kind's build price, and the tower stays
        key('8', 2);
        build('7');
        Building rocket = (Building) towers().elementAt(1);
        // A rocket tower forced to level 2 with full energy makes the next upgrade the tier-3
        // rebuild. Gold is cut to one below towerPrice[2] after the menu opens and before the
        // confirming 5.
        rocket.level = 2;
        rocket.energy = rocket.upgradeStep;
        key('5', 1);
        GameCanvas.gold = Config.towerPrice[2] - 1;
        key('5', 1);
        frames(2);
        assertEquals(2, towers().size());
        // The same object is still at index 1, still at level 2.
        assertEquals(rocket, towers().elementAt(1));
        assertEquals(2, rocket.level);
        quitToMenu();
    }

    @Test
    public void techTowerMakesATypeThreeEnemyWalkSlowerThanAnUnslowedOne() throws Exception {
        // level 1's fifth wave: three type 3
        toLevel(0, 0, 0, 5);
        play();
        // Four steps right and four down place the tower on key 9, and release hands back the
        // first enemy of the wave.
        key('6', 4);
        key('8', 4);
        build('9');
        final Enemy slowed = release();
        assertEquals(3, slowed.type);
        // the second walks on below the tower's range
        Enemy free = GameCanvas.enemies[1];
        // Tile row 12's centre is pixel y 200.
        free.mapY = 12 * 16 + 8;
        waitFor("the slow", new Condition() {
            public boolean holds() {
                return slowed.slowed;
            }
        }, 10000);
        int slowedFrom = slowed.mapX + slowed.mapY;
        int freeFrom = free.mapX + free.mapY;
        frames(20);
        // Progress is taken as the growth of mapX + mapY over 20 frames. The slowed enemy must
        // cover less than two thirds of the free one's distance, for example under 20 when the
        // free one covers 30.
        assertTrue((slowed.mapX + slowed.mapY - slowedFrom) * 3 < (free.mapX + free.mapY - freeFrom) * 2);
        quitToMenu();
    }
}
