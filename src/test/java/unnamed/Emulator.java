package unnamed;

import java.lang.reflect.Field;
import java.util.Map;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs the game in MicroEmulator's headless mode inside the test JVM and presses its keys.
 */
final class Emulator {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Starts the game afresh; a game still running in this JVM is stopped first. */
    static void start(String... extra) throws Exception {
        if (GameScreen.instance != null) {
            stopLoop();
            set(null, "scene", null);
            GameScreen.instance = null;
        }
        String[] base = {"--appclassloader", "system", "--resizableDevice", "240", "320", "game.GameMIDlet",
            "--propertiesjad", "game.jad"};
        String[] args = new String[extra.length + base.length];
        System.arraycopy(extra, 0, args, 0, extra.length);
        System.arraycopy(base, 0, args, extra.length, base.length);
        Headless.main(args);
        waitFor(() -> GameScreen.instance != null && scene() != null, 10000);
    }

    /** Stops the game loop and waits until its thread has ended. */
    static void stopLoop() throws Exception {
        set(GameScreen.instance, "stopped", Boolean.TRUE);
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet())
            for (StackTraceElement frame : thread.getValue())
                if (frame.getClassName().equals(GameScreen.class.getName()) && frame.getMethodName().equals("run"))
                    thread.getKey().join(10000);
    }

    /** Lets the game loop build the scene with this id next, as it does when a scene ends. */
    static void goTo(int sceneId) throws Exception {
        stopLoop();
        GameScreen.instance.sceneId = (byte) sceneId;
        set(null, "scene", null);
        resume();
        waitFor(() -> scene() != null, 10000);
        // the loop hands a story its script just after building it
        Thread.sleep(100);
    }

    /** Starts the game loop again after stopLoop. */
    static void resume() throws Exception {
        set(GameScreen.instance, "stopped", Boolean.FALSE);
        new Thread(GameScreen.instance).start();
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /**
     * A short press: the game reads keys every second frame and most scenes act on every second
     * read, so a press this short is acted on at most once.
     */
    static void press(int key) throws Exception {
        display().keyPressed(key);
        Thread.sleep(40);
        display().keyReleased(key);
        Thread.sleep(300);
    }

    /** Presses the key until the condition holds; a scene may miss a press that lands on a skipped poll. */
    static void pressUntil(int key, Condition condition) throws Exception {
        for (int i = 0; i < 10 && !condition.holds(); i++) {
            press(key);
            for (int k = 0; k < 10 && !condition.holds(); k++)
                Thread.sleep(50);
        }
        if (!condition.holds())
            throw new AssertionError("pressing " + key + " had no effect");
    }

    static void waitFor(Condition condition, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    static Screen scene() throws Exception {
        return (Screen) get(null, "scene");
    }

    static GameState state() throws Exception {
        return (GameState) get(GameScreen.instance, "data");
    }

    static Object get(Object owner, String name) throws Exception {
        return field(owner, name).get(owner);
    }

    static void set(Object owner, String name, Object value) throws Exception {
        field(owner, name).set(owner, value);
    }

    private static Field field(Object owner, String name) throws NoSuchFieldException {
        for (Class<?> c = owner == null ? GameScreen.class : owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }
}
