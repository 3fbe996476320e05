/*
 * Checks, through the state of the canvas's musicPlayer, that answering yes to the sound question
 * starts music that is still playing on the main menu. It also checks that menu item four drops
 * the player and then starts it again; song() gives 0 when there is no player.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class MusicTest extends Phone {
    static int song() throws Exception {
        Player player = (Player) get("musicPlayer");
        return player == null ? 0 : player.getState();
    }

    @Test
    public void yesPlaysTheSplashSongThenTheMenuSongWhichItemFourStopsAndStarts() throws Exception {
        toSoundQuestion();
        key(SOFT_LEFT);
        assertEquals(Player.STARTED, song());
        waitForScreen(3, 15000);
        assertEquals(Player.STARTED, song());
        // Four presses of 6 reach item four.
        key('6', 4);
        key('5', 1);
        assertNull(get("musicPlayer"));
        key('5', 1);
        assertEquals(Player.STARTED, song());
    }
}
