/*
 * Counts the frames drawn in one wall-clock second to check that # in play switches
 * Config.frameDelay to the shorter fastDelay, and that a second # restores normalDelay.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SpeedTest extends Phone {
    static int framesInASecond() throws Exception {
        int start = getInt("frameCounter");
        Thread.sleep(1000);
        return getInt("frameCounter") - start;
    }

    @Test
    public void hashShortensTheFramePeriodAndAgainRestoresIt() throws Exception {
        toMenu();
        toPlay(0, 0);
        int normal = framesInASecond();
        key('#', 1);
        assertTrue(Config.fastMode);
        assertEquals(Config.fastDelay, Config.frameDelay);
        assertTrue(Config.fastDelay < Config.normalDelay);
        int fast = framesInASecond();
        // The bounds leave room for timing noise. For example, 10 normal frames need more than 15
        // fast ones, and after the restore the count must fall below three quarters of the fast
        // count.
        assertTrue(normal + " then " + fast + " frames a second", fast > normal * 3 / 2);
        key('#', 1);
        assertEquals(Config.normalDelay, Config.frameDelay);
        assertTrue(framesInASecond() < fast * 3 / 4);
    }
}
