import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.junit.Assert;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: starts KingoffMidlet in MicroEmulator's headless runtime, presses keys the way the
 * phone delivers them, waits for conditions with a time limit and reads private fields.
 */
public class Phone {
    public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** Starts the MIDlet and waits until the splash has handed over to the menu. */
    public static void startToMenu() {
        Thread runtime = new Thread(() -> Headless.main(
                new String[] {"--rms", "memory", "--appclassloader", "system", "KingoffMidlet"}));
        runtime.setDaemon(true);
        runtime.start();
        waitFor("the menu after the splash", 30000, () -> current() instanceof MenuCanvas);
    }

    /** Starts the MIDlet and goes from the menu into play. */
    public static GameCanvas startToPlay() {
        startToMenu();
        return playFromMenu();
    }

    /** Opens the selected menu item (0) and goes through loading, intro and title to play. */
    public static GameCanvas playFromMenu() {
        press(FIRE);
        waitFor("the game screen", () -> current() instanceof GameCanvas);
        GameCanvas game = (GameCanvas) current();
        waitFor("the intro after loading", () -> state(game) == 11);
        press(LEFT_SOFT);
        waitFor("the stage title", () -> state(game) == 0);
        press(LEFT_SOFT);
        waitFor("play", () -> state(game) == 1);
        return game;
    }

    /** Leaves play for the menu, moves onto the resume row (item 6) and selects it. */
    public static void leaveAndResumeFromTheResumeRow(GameCanvas game) {
        press(LEFT_SOFT);
        waitFor("the menu", () -> current() instanceof MenuCanvas);
        press(LEFT);
        Assert.assertEquals(6, MenuCanvas.selectedIndex);
        press(FIRE);
        waitFor("the game", () -> current() == game);
    }

    public static Enemy enemy(GameCanvas game, int slot) {
        return ((Enemy[]) get(game, "enemies"))[slot];
    }

    /**
     * Makes slot 0 a live enemy of the given type standing just right of the player, within reach
     * of a right-facing player's blows, idle (state 0) for far longer than a test, so it neither
     * walks nor attacks until a test changes it.
     */
    public static Enemy enemyInFront(GameCanvas game, int type, int health) {
        Enemy e = enemy(game, 0);
        e.posX = GameState.posX + 10;
        e.posY = GameState.bottomY;
        e.width = 50;
        e.height = 10;
        e.damage = 10;
        e.health = health;
        e.facing = 0;
        e.animState = 0;
        e.animTimer = 100000;
        e.type = type;
        return e;
    }

    /** Waits until two more updates have run, so the one in progress has finished. */
    public static void settle(GameCanvas game) {
        int frame = (Integer) get(game, "frameCounter");
        waitFor("two updates", () -> (Integer) get(game, "frameCounter") > frame + 1);
    }

    public static Displayable current() {
        return KingoffMidlet.display == null ? null : display().getCurrent();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(KingoffMidlet.midlet).getDisplayAccess();
    }

    public static void press(int key) {
        display().keyPressed(key);
        pause(60);
        display().keyReleased(key);
        pause(20);
    }

    public static void hold(int key) {
        display().keyPressed(key);
    }

    public static void release(int key) {
        display().keyReleased(key);
    }

    public static int state(GameCanvas game) {
        return (Integer) get(game, "screenState");
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        waitFor(what, 20000, condition);
    }

    public static void waitFor(String what, long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                Assert.fail("timed out waiting for " + what);
            pause(10);
        }
    }

    public static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    public static Object get(Object target, String name) {
        try {
            return field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Object target, String name) {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        }
    }
}
