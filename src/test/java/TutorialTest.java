/*
 * Plays the tutorial through by finding the current step and sending the input that step expects,
 * until the screen leaves 14 or four minutes pass. step() returns the index of the first zero in
 * tutorialStepDone, or its length once all are done. The level select must then open with the
 * tutorial no longer pending, achievement 0 at 1 and health at 15. After a return to the menu, 5
 * must lead straight to level select.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TutorialTest extends Phone {
    static int step() {
        int i = 0;
        while (i < GameCanvas.tutorialStepDone.length && GameCanvas.tutorialStepDone[i] != 0) {
            i++;
        }
        return i;
    }

    @Test
    public void tutorialRunsItsStepsToItsEndThenLevelSelect() throws Exception {
        toMenu();
        assertTrue(GameCanvas.tutorialPending);
        key('5', 1);
        waitForScreen(14, 5000);
        assertEquals(0, GameCanvas.level);
        long end = System.currentTimeMillis() + 240000;
        while (screen() == 14 && System.currentTimeMillis() < end) {
            // No input is sent while the opening wipe runs.
            if (!Boolean.TRUE.equals(get("wipeDone"))) {
                frames(2);
                continue;
            }
            // Steps not listed are advanced with 5. The listed ones need their own input: waiting,
            // building, * for the skill, 0 for a wave, or # for speed.
            switch (step()) {
            case 8: // waits for 5, 10, 15, 20 and 23 kills
            case 10:
            case 12:
            case 14:
            case 18:
                frames(10);
                break;
            case 16: // two towers of the player's own
                key('6', 7);
                key('8', 8);
                build('1');
                key('8', 3);
                build('1');
                break;
            case 25:
                key('*', 1);
                break;
            case 28:
                key('0', 1);
                break;
            case 31:
                key('#', 1);
                break;
            default:
                key('5', 1);
            }
        }
        waitForScreen(15, 5000);
        assertTrue(!GameCanvas.tutorialPending);
        assertEquals(1, ((int[]) get("achievements"))[0]);
        assertEquals(15, getInt("health"));
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
        key('5', 1);
        waitForScreen(15, 5000);
    }
}
