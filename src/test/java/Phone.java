/*
 * Runs the game inside a headless MicroEmulator so tests can drive it. start launches the emulator
 * once, on its own thread, and polls until the midlet, its canvas and the menu state appear. On
 * the way it records what the logo phase and the menu music did. It then hides the canvas and
 * creates a 176x220 offscreen image. The reflection helpers field, get, set and call reach private
 * and static members of the game's classes through the midlet's class loader, while tap, press and
 * frames stand in for the user and the game loop. All state is static and one game is shared
 * across tests, so menu and newGame overwrite the fields each test relies on.
 */
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The game as MicroEmulator runs it: the headless phone starts pMidlet, whose classes come from the
 * emulator's class loader, so fields and methods are reached by reflection. After the start the
 * canvas is taken off the display, which stops the game loop's painting, and tests paint frames
 * themselves on an offscreen image.
 */
class Phone {
    /**
     * Negative key codes go straight to the canvas's key handlers; digit and star keys are passed
     * as their characters, such as '5' or '*'.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    /**
     * Values of GameCanvas.state as read by state(). They are bytes so they can be compared with
     * the unboxed Byte; values 4 and 5 have no name here.
     */
    static final byte LOGO = 0, MENU = 1, PLAYING = 2, LEVEL_START = 3, STORY_TEXT = 6, ABOUT_TEXT = 7,
            SETTINGS = 8, GAME_OVER = 9, NEXT_LEVEL = 10, PAUSE = 11, LEVEL_CLEAR = 12, NO_SAVE = 13;

    /**
     * Non-null once start has finished, and start returns at once while it is set, so every test
     * uses the same running midlet; a test that ends the midlet sets it back to null.
     */
    static MIDlet midlet;
    static Canvas canvas;
    /**
     * Offscreen target for every painted frame, read back by pixel; null until start finishes.
     */
    static Image screen;
    /** What the phone showed on its own before the menu came up. */
    static boolean logosLoaded;
    /**
     * Milliseconds from finding the canvas until the state first read MENU.
     */
    static long millisToMenu;
    /**
     * Player state of track 5, read after up to about one second of polling for STARTED.
     */
    static int menuTrackState;

    /**
     * Synchronized so that only one caller launches the emulator.
     */
    static synchronized void start() throws Exception {
        if (midlet != null) {
            return;
        }
        // Runs on a separate thread so this method can keep polling while the emulator starts the
        // midlet named pMidlet.
        new Thread(new Runnable() {
            public void run() {
                Headless.main(new String[]{"--rms", "memory", "pMidlet"});
            }
        }).start();
        MIDlet m;
        // get throws if the field does not exist yet, so the loop also waits for the class to be
        // loaded; it ends only when the current midlet is pMidlet and its canvas field is set.
        while ((m = MIDletBridge.getCurrentMIDlet()) == null || !m.getClass().getName().equals("pMidlet")
                || get(m, "canvas") == null) {
            Thread.sleep(5);
        }
        midlet = m;
        canvas = (Canvas) get(m, "canvas");
        long begin = System.currentTimeMillis();
        while (state() != MENU) {
            // The |= latches the flag, so it stays true after the state has moved past LOGO.
            logosLoaded |= state() == LOGO && get("GameCanvas", "logoImage3") != null;
            Thread.sleep(5);
        }
        millisToMenu = System.currentTimeMillis() - begin;
        // Up to 100 polls of 10 ms, leaving early once track 5 reports STARTED.
        for (int i = 0; i < 100 && player(5).getState() != Player.STARTED; i++) {
            Thread.sleep(10);
        }
        menuTrackState = player(5).getState();
        // Hiding before painting starts means the game loop no longer paints, so every frame a
        // test sees comes from frames.
        hide();
        screen = Image.createImage(176, 220);
    }

    /**
     * An empty Form replaces the canvas, and the method returns only once isShown is false, so the
     * game has reacted to being hidden before the caller checks its state.
     */
    static void hide() throws Exception {
        Display.getDisplay(midlet).setCurrent(new Form(""));
        while (canvas.isShown()) {
            Thread.sleep(5);
        }
    }

    /**
     * Returns only once the canvas reports isShown, so the game has already handled being shown
     * again.
     */
    static void show() throws Exception {
        Display.getDisplay(midlet).setCurrent(canvas);
        while (!canvas.isShown()) {
            Thread.sleep(5);
        }
    }

    /**
     * Initialises the class if needed, so static fields read through it hold their game values.
     */
    static Class<?> type(String name) throws Exception {
        return Class.forName(name, true, midlet.getClass().getClassLoader());
    }

    /**
     * Walks from the class up through its superclasses and returns the first declared field of
     * that name, of any access; a String target is taken as a class name, which is how static
     * fields are reached. Once the class without a superclass has been searched,
     * NoSuchFieldException is rethrown.
     */
    private static Field field(Object target, String name) throws Exception {
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                if (c.getSuperclass() == null) {
                    throw e;
                }
            }
        }
    }

    /** A field of target, or a static field when target is a class name. */
    static Object get(Object target, String name) throws Exception {
        // Static fields are read with a null receiver, since a String target only names the class.
        return field(target, name).get(target instanceof String ? null : target);
    }

    /**
     * Accepts any Number field, so byte, short, int and long fields all come back as int.
     */
    static int num(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    static void set(Object target, String name, Object value) throws Exception {
        Field f = field(target, name);
        // Tests pass int values, and Field.set does not narrow an Integer into a byte field, so
        // the value is converted first; set(enemy, "actorState", 3) becomes the byte 3.
        if (f.getType() == byte.class) {
            value = (byte) ((Number) value).intValue();
        }
        f.set(target instanceof String ? null : target, value);
    }

    /**
     * Picks the first method whose name and parameter count match, searching the most derived
     * class first, so overloads with the same count are not told apart; int arguments arrive boxed
     * and invoke unboxes them.
     */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Class<?> c = target instanceof String ? type((String) target) : target.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    m.setAccessible(true);
                    try {
                        return m.invoke(target instanceof String ? null : target, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // Rethrows the exception the game method threw, not the reflection
                        // wrapper, so tests see the game's own failure.
                        throw (Exception) e.getCause();
                    }
                }
            }
        }
        // Reached only when no class in the chain declares a matching method.
        throw new NoSuchMethodException(name);
    }

    static int[][] grid(Object target, String name) throws Exception {
        return (int[][]) get(target, name);
    }

    static byte state() throws Exception {
        // The cast requires GameCanvas.state to be a byte field.
        return (Byte) get("GameCanvas", "state");
    }

    static void press(int key) throws Exception {
        call(canvas, "keyPressed", key);
    }

    static void release(int key) throws Exception {
        call(canvas, "keyReleased", key);
    }

    /**
     * No frame is painted between press and release, so only the key handlers see the key.
     */
    static void tap(int key) throws Exception {
        press(key);
        release(key);
    }

    static Graphics graphics() {
        return screen.getGraphics();
    }

    /** Paints n frames, as the game loop would, about 12 a second. */
    static void frames(int n) throws Exception {
        // Each frame is painted on the calling thread; the 20 ms pause lets the clock move between
        // frames for game logic that goes by time.
        for (int i = 0; i < n; i++) {
            call(canvas, "paint", graphics());
            Thread.sleep(20);
        }
    }

    static void framesUntil(byte wanted, int most) throws Exception {
        // Stops early once the state is wanted; it does not fail when most frames pass without it,
        // so callers assert the state themselves.
        for (int i = 0; i < most && state() != wanted; i++) {
            frames(1);
        }
    }

    static int pixel(int x, int y) {
        int[] rgb = new int[1];
        // Copies the single ARGB pixel at (x, y); the mask drops alpha so results compare with
        // 0xRRGGBB colours.
        screen.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xffffff;
    }

    static Player player(int i) throws Exception {
        // The index is the track number used throughout the tests, for example 5 for the menu
        // music.
        return (Player) Array.get(get("MusicPlayer", "players"), i);
    }

    static Object wave(int i) throws Exception {
        // The canvas's enemies array holds the waves, and each wave's actors array holds its
        // enemies.
        return Array.get(get(canvas, "enemies"), i);
    }

    static Object actor(Object wave, int i) throws Exception {
        return Array.get(get(wave, "actors"), i);
    }

    static void place(Object actor, int x, int y) throws Exception {
        set(actor, "x", x);
        set(actor, "y", y);
    }

    /** Back to the main menu with the default settings, as after a fresh start. */
    static void menu() throws Exception {
        // After the first call start does nothing, so this resets the shared game in place instead
        // of launching it again.
        start();
        set(canvas, "soundCursor", 0);
        set(canvas, "autoFireCursor", 0);
        set(canvas, "settingsRow", 1);
        set(canvas, "soundOn", true);
        set(canvas, "autoFireOption", true);
        set("GameCanvas", "autoFire", true);
        set("GameCanvas", "respawnBlink", false);
        set(canvas, "animFrame", 0);
        set(canvas, "menuCursors", new int[]{0, 0, 0, 0});
        set("GameCanvas", "state", MENU);
        set("GameCanvas", "needsReload", true);
        // One frame paints the menu with the reset values before any key is sent.
        frames(1);
    }

    /** Starts a new game from the main menu and runs the stage intro and the first frame of play. */
    static void newGame() throws Exception {
        menu();
        // The menu cursor was reset to 0, so FIRE opens the first item, a new game.
        tap(FIRE);
        // Allows up to 40 frames for the stage intro to reach PLAYING.
        framesUntil(PLAYING, 40);
        frames(1);
    }
}
