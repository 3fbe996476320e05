import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Each case fires its hero's skill with '*'. Config.skillFlag is back at 0 once a timed skill has
 * ended, and the canvas's skillReady is false during the cooldown.
 */
public class HeroTest extends Phone {
    // a survival level with a hero
    static void startWith(int hero) throws Exception {
        // Item 2 of the main menu is survival: level select cell 0, starting at wave 0.
        toLevel(2, 0, hero, 0);
        play();
    }

    @Test
    public void eachHerosSkillDoesItsWorkAndComesBackAfterItsCooldown() throws Exception {
        toMenu();

        // 3: a bomb at the cursor, on a map scrolled to its right edge, and the screen shakes
        startWith(3);
        // 18 presses right and then 12 left leave the cursor on a map scrolled to its right edge.
        key('6', 18);
        key('4', 12);
        Enemy enemy = release();
        int hp = enemy.hp;
        key('*', 1);
        // At least 300 damage, so more is allowed.
        assertTrue(enemy.hp <= hp - 300);
        assertEquals(0, Config.skillFlag);
        assertTrue(!(Boolean) get("skillReady"));
        quitToMenu();

        // 4: the enemies stand stunned for a while
        startWith(4);
        enemy = release();
        key('*', 1);
        assertTrue(enemy.stunned);
        int mapY = enemy.mapY;
        // Over 10 frames a stunned enemy keeps its mapY.
        frames(10);
        assertEquals(mapY, enemy.mapY);
        waitFor("the stun's end", new Condition() {
            public boolean holds() {
                return Config.skillFlag == 0;
            }
        }, 5000);
        // A few frames for the game to clear the stun after skillFlag drops.
        frames(3);
        assertTrue(!enemy.stunned);
        quitToMenu();

        // 5: the enemies' special state ends, and a rocket tower rebuilt at tier 3 in the second
        // branch has five targets
        startWith(5);
        enemy = release();
        // Set by hand so that the skill has a special state to end.
        enemy.specialActive = true;
        key('*', 1);
        assertTrue(!enemy.specialActive);
        assertEquals(0, Config.skillFlag);
        GameCanvas.gold = 5000;
        build('7');
        Building rocket = (Building) towers().elementAt(0);
        // Tier 2 with full energy, so keys 5, 3 and 5 pick the second branch and rebuild the tower
        // at tier 3.
        rocket.level = 2;
        rocket.energy = rocket.upgradeStep;
        key('5', 1);
        key('3', 1);
        key('5', 1);
        frames(2);
        // Fetched again because the rebuild may put a new Building in the list.
        rocket = (Building) towers().elementAt(0);
        assertEquals(3, rocket.level);
        assertEquals(5, rocket.maxTargets);
        quitToMenu();

        // 6: no skill
        startWith(6);
        release();
        key('*', 1);
        assertEquals(0, Config.skillFlag);
        assertTrue((Boolean) get("skillReady"));
        quitToMenu();

        // 2: a free flame tower at the cursor
        startWith(2);
        int gold = GameCanvas.gold;
        key('*', 1);
        assertEquals(1, towers().size());
        assertEquals(2, ((Building) towers().elementAt(0)).type);
        assertEquals(0, ((Building) towers().elementAt(0)).baseX);
        // The flame tower takes no gold.
        assertEquals(gold, GameCanvas.gold);
        quitToMenu();

        // 0: the towers fire twice as fast, and the skill is ready again after its cooldown
        startWith(0);
        build('1');
        Building tower = (Building) towers().elementAt(0);
        // A cooldown of 1 keeps the wait for readiness short.
        Config.skillCooldown[0] = 1;
        key('*', 1);
        assertEquals(tower.basePeriod / 2, tower.period);
        assertTrue(!(Boolean) get("skillReady"));
        waitFor("the skill again", new Condition() {
            public boolean holds() throws Exception {
                return (Boolean) get("skillReady");
            }
        }, 5000);
        quitToMenu();

        // 1: a sniper's shot of 500 at one enemy, at the next due to enter when none in is alive
        startWith(1);
        Config.skillCooldown[1] = 1;
        enemy = release();
        hp = enemy.hp;
        // Holds when the shot is over and the skill is ready again. Both shots wait on it.
        Condition shot = new Condition() {
            public boolean holds() throws Exception {
                return !(Boolean) get("snipeActive") && (Boolean) get("skillReady");
            }
        };
        key('*', 1);
        waitFor("the shot and the skill again", shot, 5000);
        assertEquals(hp - 500, enemy.hp);
        // releasedCount is the slot of the next enemy due to enter. Killing every enemy already in
        // sends the shot to that one.
        int in = GameCanvas.releasedCount;
        Enemy next = GameCanvas.enemies[in];
        kill(in);
        key('*', 1);
        waitFor("the second shot", shot, 5000);
        assertEquals(next.maxHp - 500, next.hp);
        // with the wave gone and the next not called, the shot is spent with no target
        int wave = getInt("spawnCount");
        // Clears every slot of the wave and then waits until the game has settled them.
        kill(wave);
        waitForGone(wave, 20000);
        key('*', 1);
        // The skill is spent even though nothing was hit.
        assertTrue(!(Boolean) get("snipeActive"));
        assertTrue(!(Boolean) get("skillReady"));
    }
}
