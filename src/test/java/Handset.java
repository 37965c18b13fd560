import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The phone for the tests: starts the MIDlet Mi in MicroEmulator without a window (org.microemu.app.Headless),
 * presses its keys through the emulator's display as the keypad does, and reads the game's fields. The game's
 * classes live in the emulator's MIDlet class loader, so they are reached by name.
 */
final class Handset {
    /**
     * The emulator's key codes for the arrows, fire and the two soft keys. Digit keys are passed
     * as their characters, e.g. '5'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /**
     * Headless is started once; later calls only wait for the canvas.
     */
    private static boolean started;

    static synchronized void start() {
        if (!started) {
            // the tests' own data files (under res/) join the MIDlet's class path
            Headless.main(new String[] { "--appclasspath", Handset.class.getResource("/").getFile(), "Mi" });
            started = true;
        }
        waitFor("the game canvas", () -> MIDletBridge.getCurrentMIDlet() != null && display().getCurrent() != null);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then lets the game paint a few frames. */
    static void press(int key) {
        hold(key, 3);
    }

    /** Holds a key down for the given number of frames (50 ms each). */
    static void hold(int key, int frames) {
        display().keyPressed(key);
        frames(frames);
        display().keyReleased(key);
        // Two frames after the release let the game see it before the next key.
        frames(2);
    }

    static void frames(int n) {
        try {
            Thread.sleep(50L * n);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }

    static Class type(String name) {
        try {
            // The game's classes are visible only through the MIDlet's class loader. Passing true
            // runs their static initialisers.
            return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class c, String name) {
        // getDeclaredField sees only one class's own fields, so the superclasses are searched as
        // well.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** A static field of a game class, e.g. get("GameCanvas", "currentScreen"). */
    static Object get(String className, String name) {
        try {
            // A null receiver reads a static field.
            return field(type(className), name).get(null);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void set(String className, String name, Object value) {
        try {
            field(type(className), name).set(null, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** A field of an object of the game, e.g. of(game(), "hero"). */
    static Object of(Object target, String name) {
        try {
            return field(target.getClass(), name).get(target);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static void put(Object target, String name, Object value) {
        try {
            field(target.getClass(), name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    static Object call(Object target, String name, Object... args) {
        // A Class target means a static method of that class.
        Class c = target instanceof Class ? (Class) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                // Matched by name and argument count only; the first such method found wins, and
                // invoke unboxes the arguments.
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(target instanceof Class ? null : target, args);
                    } catch (Exception e) {
                        // Any failure, including an exception thrown by the game method, surfaces
                        // as a RuntimeException.
                        throw new RuntimeException(e);
                    }
                }
            }
        }
        throw new IllegalArgumentException(name);
    }

    static Object game() {
        return of(MIDletBridge.getCurrentMIDlet(), "game");
    }

    static int screen() {
        return ((Integer) get("GameCanvas", "currentScreen")).intValue();
    }

    interface Condition {
        boolean holds();
    }

    static void waitFor(String what, Condition condition) {
        // Twenty seconds, polled every 10 ms.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                // safeScreen keeps a failing screen lookup from replacing this message.
                throw new AssertionError("timed out waiting for " + what + " (screen " + safeScreen() + ")");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** From the start through the sound prompt (confirmed) and the title to the main menu. */
    static void toMainMenu() {
        start();
        waitForScreen(1);
        press(FIRE);
        throughTitle();
    }

    /** As toMainMenu, with the cheat code typed at the sound prompt: the hero cannot be hurt. */
    static void toMainMenuCheating() {
        start();
        waitForScreen(1);
        // The cheat code: up, up, down, down, left, right, left, right, then fire.
        for (int key : new int[] { UP, UP, DOWN, DOWN, LEFT, RIGHT, LEFT, RIGHT }) {
            press(key);
        }
        press(FIRE);
        throughTitle();
    }

    /** In play: the pause menu's third row, "back to the main menu", then the title. */
    static void pauseToMainMenu() {
        press(RIGHT_SOFT);
        waitForScreen(10);
        // Starting from 'continue', two rows down reaches the third row.
        press(DOWN);
        press(DOWN);
        press(FIRE);
        throughTitle();
    }

    /** Plays the title (screen 2) to its 'press 5' line and opens the main menu. */
    static void throughTitle() {
        waitForScreen(2);
        final Object game = game();
        waitFor("the title's 'press 5' phase", () -> (Integer) of(game, "animPhase") == 3);
        // A few frames' wait after the phase is reached, before the press that opens the menu.
        frames(10);
        press(FIRE);
        waitFor("the main menu", () -> (Integer) of(game, "animPhase") == 4);
    }

    /** Moves the main menu's cursor to the item and selects it. */
    static void choose(int item) {
        while ((Integer) get("GameCanvas", "menuIndex") != item) {
            press(DOWN);
        }
        press(FIRE);
    }

    static Object hero() {
        return of(game(), "hero");
    }

    static int num(Object target, String name) {
        return ((Number) of(target, name)).intValue();
    }

    /** The living enemies (types 1-19) in the actor list. */
    static java.util.List<Object> enemies() {
        Object list = of(game(), "actors");
        java.util.List<Object> found = new java.util.ArrayList<Object>();
        // Slot 0 is not scanned.
        for (int i = 1; i < num(list, "size"); i++) {
            // ObjectList lives in the MIDlet's loader, so get is called by reflection.
            Object actor = call(list, "get", i);
            int type = num(actor, "type");
            // Dead actors can stay in the list, so hp > 0 leaves them out.
            if (type >= 1 && type <= 19 && num(actor, "hp") > 0) {
                found.add(actor);
            }
        }
        return found;
    }

    /** Plays: walks up to the nearest enemy and attacks with 5, until the condition holds. */
    static void fightUntil(String what, Condition done) {
        playUntil(what, done, true);
    }

    /** Closes dialogs, walks up to the nearest enemy and, if asked, attacks it, until the condition holds. */
    static void playUntil(String what, Condition done, boolean attack) {
        long end = System.currentTimeMillis() + 90000;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out fighting for " + what + " (screen " + safeScreen() + ")");
            }
            // The play screens are 3 (a level) and 22 (the trial); any other screen is waited
            // through.
            if (screen() != 3 && screen() != 22) {
                frames(1);
                continue;
            }
            Object hero = hero();
            // An open dialog is closed with fire before any move.
            if ((Boolean) of(game(), "dialogShown")) {
                press(FIRE);
                continue;
            }
            Object target = null;
            for (Object enemy : enemies()) {
                // Nearest by horizontal distance only.
                if (target == null || Math.abs(num(enemy, "x") - num(hero, "x")) < Math.abs(num(target, "x") - num(hero, "x"))) {
                    target = enemy;
                }
            }
            if (target == null) {
                frames(2);
                continue;
            }
            int dx = num(target, "x") - num(hero, "x");
            int dz = num(target, "z") - num(hero, "z");
            boolean facingLeft = (num(hero, "facing") & 1) != 0;
            // The hero first lines up in depth to within 4, then closes to within 28 on x, then
            // turns to face the target, and only then attacks.
            if (Math.abs(dz) > 4) {
                hold(dz < 0 ? UP : DOWN, 1);
            } else if (Math.abs(dx) > 28) {
                hold(dx > 0 ? RIGHT : LEFT, 2);
            } else if (facingLeft != dx < 0) {
                hold(dx < 0 ? LEFT : RIGHT, 1);
            } else if (attack) {
                press('5');
            } else {
                frames(2);
            }
        }
    }

    /** Into the trial level from the main menu, its opening dialog closed. */
    static void toTrial() {
        toMainMenu();
        choose(7);
        waitForScreen(22);
        waitFor("the opening dialog", () -> (Boolean) of(game(), "dialogShown"));
        press(FIRE);
    }

    /** Buys the full game from the main menu (item 0: two SMS messages) and returns to it. */
    static void buyGame() {
        choose(0);
        // Buying takes two messages, each confirmed.
        confirmSms();
        confirmSms();
        waitForScreen(24);
        // The right soft key leaves the result screen (24) for the title.
        press(RIGHT_SOFT);
        waitForScreen(2);
    }

    /** Starts a new (bought) game: the three story pages, then level 1 with its opening dialog closed. */
    static void newGame() {
        choose(0);
        waitForScreen(11);
        for (int page = 0; page < 3; page++) {
            // Each story page gets a few frames before the '5' that turns it.
            frames(4);
            press('5');
        }
        waitFor("level 1", () -> screen() == 3 && !enemies().isEmpty() && (Boolean) of(game(), "dialogShown"));
        press(FIRE);
    }

    /** Waits for the SMS screen's prompt page and confirms it with the left soft key. */
    static void confirmSms() {
        waitForScreen(23);
        final Object sms = of(game(), "smsScreen");
        // State 1 of the SMS screen is its prompt page.
        waitFor("the SMS prompt", () -> num(sms, "state") == 1);
        press(LEFT_SOFT);
    }

    static void waitForScreen(final int id) {
        waitFor("screen " + id, () -> screen() == id);
    }

    private static String safeScreen() {
        try {
            return String.valueOf(screen());
        } catch (RuntimeException e) {
            return "?";
        }
    }
}
