import java.awt.AWTException;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Starts the real game in its window, presses keys through its own key handler and reads what it
 * shows: its fields and the pixels of its canvas.
 */
class Harness {
    // Colours of the placeholder art
    static final Color INTRO = new Color(30, 60, 140);
    static final Color INTRO1 = new Color(30, 120, 60);
    static final Color INTRO2 = new Color(110, 40, 120);
    static final Color ROAD = new Color(90, 90, 90);
    static final Color GAME_OVER = new Color(50, 10, 10);
    static final Color PAUSE = new Color(230, 230, 230);
    static final Color PLAY = new Color(0, 200, 80);

    private static final Map<Game, Thread> loops = new HashMap<>();
    private static Robot robot;

    /** Starts the game as main does, on a thread of its own, and waits for its window. */
    static Game launch() throws Exception {
        List<Frame> before = List.of(Frame.getFrames());
        Thread thread = new Thread(Game::new);
        thread.setDaemon(true);
        thread.start();
        waitFor(() -> newGame(before) != null, 10000);
        Game game = newGame(before);
        loops.put(game, thread);
        return game;
    }

    private static Game newGame(List<Frame> before) {
        for (Frame frame : Frame.getFrames()) {
            if (before.contains(frame) || !frame.isShowing()) continue;
            if (!(frame instanceof JFrame window) || window.getRootPane() == null) continue;
            Game game = (Game) window.getContentPane().getComponent(0);
            // The first intro frame sets the blink time: the constructor is done, the loop runs.
            if ((long) get(game, "lastBlinkTime") != 0) return game;
        }
        return null;
    }

    /** Ends the game loop and closes the window. */
    static void close(Game game) throws Exception {
        halt(game);
        SwingUtilities.getWindowAncestor(game).dispose();
    }

    /** Stops the game loop, so that the test can change the game between two frames. */
    static void halt(Game game) throws Exception {
        set(game, "gameRunning", false);
        loops.get(game).join(5000);
    }

    /** Runs the game's own loop again after halt. */
    static void resume(Game game) {
        set(game, "gameRunning", true);
        Thread thread = new Thread(game::gameLoop);
        thread.setDaemon(true);
        loops.put(game, thread);
        thread.start();
    }

    /** Draws one frame of the run while the loop is halted, so that it stays on the screen. */
    static void frame(Game game) throws Exception {
        Method updateGame = Game.class.getDeclaredMethod("updateGame", long.class);
        updateGame.setAccessible(true);
        updateGame.invoke(game, 0L);
    }

    /** Steps through the three intro screens into a run. */
    static void startRun(Game game) throws Exception {
        for (int i = 0; i < 3; i++) {
            press(game, KeyEvent.VK_ENTER);
        }
        waitFor(() -> get(game, "screen").equals(3) && pixel(game, 100, 300).equals(ROAD), 5000);
    }

    static void press(Game game, int code) throws Exception {
        key(game, new KeyEvent(game, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    static void release(Game game, int code) throws Exception {
        key(game, new KeyEvent(game, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    static void type(Game game, char c) throws Exception {
        key(game, new KeyEvent(game, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, c));
    }

    /** Hands the event to the game's key listeners on the event thread, as AWT does. */
    private static void key(Game game, KeyEvent e) throws Exception {
        try {
            EventQueue.invokeAndWait(() -> {
                for (KeyListener listener : game.getKeyListeners()) {
                    switch (e.getID()) {
                        case KeyEvent.KEY_PRESSED -> listener.keyPressed(e);
                        case KeyEvent.KEY_RELEASED -> listener.keyReleased(e);
                        default -> listener.keyTyped(e);
                    }
                }
            });
        } catch (InvocationTargetException ex) {
            throw (RuntimeException) ex.getCause();
        }
    }

    /** The game's entities of one type, copied so that the running loop is not disturbed. */
    static <T> List<T> all(Game game, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Object entity : new ArrayList<>(game.getEntities())) {
            if (type.isInstance(entity)) found.add(type.cast(entity));
        }
        return found;
    }

    /** The colour shown at x, y of the canvas. */
    static Color pixel(Game game, int x, int y) {
        Point at = game.getLocationOnScreen();
        return robot().getPixelColor(at.x + x, at.y + y);
    }

    /** Whether the canvas shows the colour anywhere in the area. */
    static boolean shows(Game game, Color color, int x, int y, int width, int height) {
        Point at = game.getLocationOnScreen();
        BufferedImage shot = robot().createScreenCapture(new Rectangle(at.x + x, at.y + y, width, height));
        for (int i = 0; i < width; i++) {
            for (int j = 0; j < height; j++) {
                if (shot.getRGB(i, j) == color.getRGB()) return true;
            }
        }
        return false;
    }

    private static Robot robot() {
        try {
            if (robot == null) robot = new Robot();
            return robot;
        } catch (AWTException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Polls until the condition holds, failing after the given milliseconds. */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("not reached in " + millis + " ms");
            Thread.sleep(10);
        }
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object target, String name) {
        try {
            return (T) field(target, name).get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException(name);
    }
}
