import java.lang.reflect.Field;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts CMidlet in MicroEmulator's headless phone at 240x320 and drives it by the keys and taps
 * that the window sends, through the phone's own event queue.
 */
public class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static GameCanvas canvas;

    interface Condition {
        boolean holds() throws Exception;
    }

    static void start() throws Exception {
        Thread host = new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240",
                        "320", "CMidlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        waitFor("the canvas", new Condition() {
            public boolean holds() {
                return CMidlet.soundPlayer != null && MIDletBridge.getMIDletAccess() != null;
            }
        }, 10000);
        canvas = CMidlet.soundPlayer;
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    // presses and releases each key, a few frames apart
    static void key(int... codes) throws Exception {
        for (int i = 0; i < codes.length; i++) {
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

    static void tap(int x, int y) throws Exception {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        frames(3);
    }

    static void frames(int n) throws InterruptedException {
        Thread.sleep(n * Config.frameDelay);
    }

    static Object get(String name) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static int getInt(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    static void set(String name, Object value) throws Exception {
        Field field = GameCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(canvas, value);
    }

    static int screen() throws Exception {
        return getInt("screenState");
    }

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
                boolean wiped = screen != 9 && (screen < 14 || screen > 16) || Boolean.TRUE.equals(get("paused2"));
                return screen() == screen && wiped;
            }
        }, millis);
    }

    // from the start to the main menu, answering no to music
    static void toMenu() throws Exception {
        start();
        waitFor("the sound question", new Condition() {
            public boolean holds() throws Exception {
                return screen() == 21 && !Boolean.TRUE.equals(get("showingLogo"));
            }
        }, 10000);
        key(SOFT_RIGHT);
        waitForScreen(3, 10000);
    }
}
