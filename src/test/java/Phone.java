import java.lang.reflect.Field;
import java.util.Vector;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CMidlet in MicroEmulator's headless phone at 240x320 and drives it by the keys and taps
 * that the window sends, through the phone's own event queue.
 */
public class Phone {
    static final int FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start() throws Exception {
        // The emulator gets its own daemon thread, so the test goes on and that thread can't keep
        // the JVM alive.
        Thread host = new Thread(new Runnable() {
            public void run() {
                // Record stores kept in memory, so each run starts with no saved data.
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240",
                        "320", "CMidlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        // Keys can only be sent once the canvas, the MIDlet access and its display all exist.
        waitFor("the canvas", new Condition() {
            public boolean holds() {
                return CMidlet.canvas != null && MIDletBridge.getMIDletAccess() != null && display() != null;
            }
        }, 10000);
        canvas = CMidlet.canvas;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // presses and releases each key, a few frames apart
    static void key(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
            // Press and release go straight to the display. The wait that follows lets the game
            // loop see the key.
            display().keyPressed(codes[i]);
            display().keyReleased(codes[i]);
            frames(3);
        }
    }

    // a digit, '*' or '#' key, as many times as given
    static void key(char c, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            key((int) c);
        }
    }

    // a tap held for a few frames, as a finger does
    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        frames(3);
        display().pointerReleased(x, y);
        frames(2);
    }

    // picks an item of the main menu
    static void menuItem(int item) throws Exception {
        // The item must exist, or this loop never ends. The same holds for pauseItem and the hero
        // loop.
        while (getInt("mainMenuIndex") != item) {
            key('6', 1);
        }
        key('5', 1);
    }

    static void frames(int n) throws InterruptedException {
        // A sleep timed from Config.frameDelay, read on each call, so fast mode shortens these
        // waits too.
        Thread.sleep(n * Config.frameDelay);
    }

    static Object get(String name) throws Exception {
        // Reads a private field of the one canvas by name. A renamed field throws
        // NoSuchFieldException.
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    // the towers built in the level
    static Vector towers() throws Exception {
        return (Vector) get("vTurrets");
    }

    static void set(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    static int screen() throws Exception {
        return getInt("screenState");
    }

    /**
     * Checks the condition at least once, then every 20 ms, and fails with an AssertionError once
     * millis have passed.
     */
    static void waitFor(String what, Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    // waits for a screen, and for its opening wipe where it has one
    static void waitForScreen(final int screen, long millis) throws Exception {
        waitFor("screen " + screen, new Condition() {
            public boolean holds() throws Exception {
                // Only screens 9 and 14 to 16 open with a wipe. Every other screen counts as wiped
                // at once.
                boolean wiped = screen != 9 && (screen < 14 || screen > 16) || Boolean.TRUE.equals(get("wipeDone"));
                return screen() == screen && wiped;
            }
        }, millis);
        frames(2);
    }

    // from the start to the sound question, after the logo
    static void toSoundQuestion() throws Exception {
        start();
        waitFor("the sound question", new Condition() {
            public boolean holds() throws Exception {
                return screen() == 21 && !Boolean.TRUE.equals(get("showingLogo"));
            }
        }, 10000);
    }

    // from the start to the main menu, answering no to music
    static void toMenu() throws Exception {
        toSoundQuestion();
        key(SOFT_RIGHT);
        waitForScreen(3, 10000);
    }

    static int gameState() throws Exception {
        return getInt("playState");
    }

    // from the main menu (0 campaign, 2 survival) to a level's screen, past the tutorial where it
    // would open, with a cell of level select, a hero, and the wave to start from when not 0
    static void toLevel(int item, int cell, int hero, int wave) throws Exception {
        // Read before the menu item is picked, since entering the level may change it.
        boolean tutorial = GameCanvas.tutorialPending;
        menuItem(item);
        if (tutorial) {
            waitForScreen(14, 5000);
            key(SOFT_RIGHT);
        }
        waitForScreen(15, 5000);
        key('6', cell);
        key('5', 1);
        waitForScreen(16, 5000);
        while (getInt("heroChoice") != hero) {
            key('6', 1);
        }
        if (wave > 0) {
            set("waveIndex", wave);
        }
        key('5', 1);
        waitForScreen(9, 10000);
    }

    // past the level's briefing and start banner into play
    static void play() throws Exception {
        // State 5 is the briefing and start banner. Each '5' moves on until play begins.
        while (gameState() == 5) {
            key('5', 1);
        }
        waitForGameState(1, 10000);
    }

    // from the main menu into play in a campaign level with a hero
    static void toPlay(int cell, int hero) throws Exception {
        toLevel(0, cell, hero, 0);
        play();
    }

    // the first wave on its way
    static Enemy release() throws Exception {
        key('0', 1);
        waitFor("an enemy on its way", new Condition() {
            public boolean holds() {
                // Two enemies released and the first past y 24 means the wave is on its way.
                return GameCanvas.releasedCount >= 2 && GameCanvas.enemies[0].mapY > 24;
            }
        }, 20000);
        return GameCanvas.enemies[0];
    }

    // the first count enemies, those still in their slots, die
    static void kill(int count) {
        for (int i = 0; i < count; i++) {
            // Slots already emptied are null and skipped.
            if (GameCanvas.enemies[i] != null) {
                GameCanvas.enemies[i].hp = 0;
            }
        }
    }

    // builds a tower of a kind (key 1, 3, 7 or 9) at the cursor
    static void build(char kind) throws Exception {
        key('5', 1);
        key(kind, 1);
        key('5', 1);
        frames(10);
    }

    // from play back to the main menu, through the pause menu's menu item and its confirmation
    static void quitToMenu() throws Exception {
        // From play it pauses first. In the pause menu (state 2) it goes straight on.
        if (gameState() != 2) {
            play();
            key(SOFT_LEFT);
        }
        // In survival (playMode 1) the pause menu has no save, so the menu item moves up from 3 to
        // 2.
        pauseItem(getInt("playMode") == 1 ? 2 : 3);
        waitForScreen(20, 5000);
        key(SOFT_LEFT);
        waitForScreen(3, 5000);
    }

    // waits until the first count enemies have died or escaped and been settled
    static void waitForGone(final int count, long millis) throws Exception {
        waitFor(count + " enemies gone", new Condition() {
            public boolean holds() {
                for (int i = 0; i < count; i++) {
                    if (GameCanvas.enemies[i] != null) {
                        return false;
                    }
                }
                // Empty slots are not enough. killCount must also reach count, so the game has
                // settled each one.
                return GameCanvas.killCount >= count;
            }
        }, millis);
    }

    static void waitForGameState(final int state, long millis) throws Exception {
        waitFor("game state " + state, new Condition() {
            public boolean holds() throws Exception {
                return gameState() == state;
            }
        }, millis);
        frames(2);
    }

    // picks an item of the pause menu
    static void pauseItem(int item) throws Exception {
        while (getInt("cursorIndex") != item) {
            key('8', 1);
        }
        key('5', 1);
    }
}
