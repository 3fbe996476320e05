/*
 * Checks the continue item twice. With no save, it opens the notice page and backs out. With a
 * save, it builds and upgrades a tower, releases three enemies, changes some state and saves from
 * the pause menu. After reloading it compares each piece of that state. A second run saves a wave
 * that holds a leader, then checks that its escorts come back inactive.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

public class ContinueTest extends Phone {
    @Test
    public void continueWithNoSaveSaysSoThenLoadsTheSavedGameAsItWas() throws Exception {
        toMenu();
        key('6', 1);
        key('5', 1);
        waitForScreen(18, 5000);
        key('5', 1);
        // With no save the item opens page 1 of continuePage instead of loading a game, and the
        // soft key closes it again.
        assertEquals(1, getInt("continuePage"));
        key(SOFT_RIGHT);
        assertEquals(0, getInt("continuePage"));
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);

        toPlay(1, 3);
        key('8', 2);
        build('1');
        Building tower = (Building) towers().elementAt(0);
        // This meets canUpgrade's energy test, so the two presses below can raise the tower from
        // level 0 to 1 at upgradeCost[9], which is 200 gold; the level is checked after the
        // reload.
        tower.energy = tower.upgradeStep;
        key('5', 1);
        key('5', 1);
        key('6', 15);
        key('8', 15);
        key('0', 1);
        waitFor("three enemies out", new Condition() {
            public boolean holds() {
                return GameCanvas.releasedCount >= 3;
            }
        }, 20000);
        key(SOFT_LEFT);
        // The slot 1 value is checked after the load with at most, because the game runs between
        // the load and the check.
        GameCanvas.enemies[1].hp = 37;
        ((int[]) get("achievements"))[5] = 1;
        pauseItem(2);
        int gold = GameCanvas.gold;
        int health = getInt("health");
        int countdown = getInt("waveCountdown");
        // Camera offsets and the cursor's map position, all of which the reload must bring back
        // exactly.
        int[] offset = {GameCanvas.offsetDx, GameCanvas.offsetDy, getInt("cursorMapX"), getInt("cursorMapY")};
        Enemy[] enemies = new Enemy[3];
        System.arraycopy(GameCanvas.enemies, 0, enemies, 0, 3);
        quitToMenu();
        ((int[]) get("achievements"))[5] = 0;

        // achievements[5] was put back to 0 after quitting, so the 1 expected after loading can
        // come only from the save.
        key('6', 1);
        key('5', 1);
        waitForScreen(18, 5000);
        key('5', 1);
        Condition loaded = new Condition() {
            public boolean holds() throws Exception {
                return screen() == 9;
            }
        };
        // Reused for the second run below.
        waitFor("the saved game", loaded, 10000);
        for (int i = 0; i < 3; i++) {
            assertEquals(enemies[i].type, GameCanvas.enemies[i].type);
            // Enemies come back at the centre of a tile (tile * 16 + 8), so a position may shift
            // by up to one tile, 16 pixels.
            assertTrue(Math.abs(enemies[i].mapY - GameCanvas.enemies[i].mapY) <= 16);
        }
        assertTrue(GameCanvas.enemies[1].hp <= 37);
        assertEquals(2, GameCanvas.level);
        assertEquals(3, GameCanvas.activeHero);
        assertEquals(gold, GameCanvas.gold);
        assertEquals(health, getInt("health"));
        assertEquals(countdown, getInt("waveCountdown"));
        assertEquals(1, getInt("waveIndex"));
        assertEquals(1, gameState());
        assertEquals(offset[0], GameCanvas.offsetDx);
        assertEquals(offset[1], GameCanvas.offsetDy);
        assertEquals(offset[2], getInt("cursorMapX"));
        assertEquals(offset[3], getInt("cursorMapY"));
        assertEquals(1, ((int[]) get("achievements"))[5]);
        Vector towers = towers();
        assertEquals(1, towers.size());
        assertEquals(1, ((Building) towers.elementAt(0)).type);
        assertEquals(1, ((Building) towers.elementAt(0)).level);
        assertTrue(GameCanvas.releasedCount >= 3);
        waitForScreen(9, 5000);
        quitToMenu();

        // level 3's wave 9: ten enemies, then a type 5 and its three escorts in slots 10 to 13
        toLevel(0, 2, 0, 9);
        play();
        release();
        key(SOFT_LEFT);
        pauseItem(2);
        quitToMenu();
        key('6', 1);
        key('5', 1);
        waitForScreen(18, 5000);
        key('5', 1);
        waitFor("the saved wave", loaded, 10000);
        assertEquals(1, GameCanvas.enemies[0].type);
        assertEquals(5, GameCanvas.enemies[10].type);
        // Escorts stay inactive until their leader dies, and the save must keep that.
        for (int i = 11; i < 14; i++) {
            assertTrue(!GameCanvas.enemies[i].active);
        }
    }
}
