/*
 * Runs a real game window through each job it is asked to do, pressing keys, reading private
 * fields and sampling screen pixels through Harness. Each test gets a fresh game from launchGame
 * and closes it in closeGame, so no state carries from one test to the next. Checks whose timing
 * depends on the game loop poll with waitFor until a deadline. Where a test must move entities or
 * read values that change each frame, it halts the loop, makes its edits or readings, then resumes
 * the loop so that the next frame acts on them.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.security.Permission;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * One test for each job in the game's list, each on a game started as main starts it
 */
class JobsTest extends Harness {
    /**
     * Left edges that spawned traffic may take, compared with getX, so they are whole pixels.
     */
    private static final Set<Integer> TRAFFIC_LANES = Set.of(450, 640, 825);
    /**
     * Coins may also use the lane at 270, which traffic never takes.
     */
    private static final Set<Integer> COIN_LANES = Set.of(270, 450, 640, 825);

    private Game game;

    @BeforeEach
    void launchGame() throws Exception {
        game = launch();
    }

    @AfterEach
    void closeGame() throws Exception {
        close(game);
    }

    @Test
    void startShowsFirstIntroWithBlinkingPrompt() throws Exception {
        assertEquals(0, (int) get(game, "screen"));
        // The intro colour must appear first; the yellow prompt must then both show and vanish in
        // the same area, which detects the blink without knowing its period.
        waitFor(() -> pixel(game, 100, 100).equals(INTRO), 3000);
        waitFor(() -> shows(game, Color.YELLOW, 250, 415, 700, 40), 3000);
        waitFor(() -> !shows(game, Color.YELLOW, 250, 415, 700, 40), 3000);
    }

    @Test
    void anyKeyStepsThroughIntrosIntoRun() throws Exception {
        // Key A rather than Enter shows that any key advances; each press moves one screen, told
        // apart by the colour at 100, 100.
        press(game, KeyEvent.VK_A);
        waitFor(() -> pixel(game, 100, 100).equals(INTRO1), 3000);
        release(game, KeyEvent.VK_A);
        press(game, KeyEvent.VK_B);
        waitFor(() -> pixel(game, 100, 100).equals(INTRO2), 3000);
        // On the last intro the game still waits for a key; only the third press starts the run.
        assertTrue((boolean) get(game, "waitingForKeyPress"));
        press(game, KeyEvent.VK_C);
        waitFor(() -> pixel(game, 100, 300).equals(ROAD), 3000);
        assertFalse((boolean) get(game, "waitingForKeyPress"), "the run has started");
    }

    @Test
    void driveAcceleratesBrakesSteersAndShowsSpeed() throws Exception {
        startRun(game);
        CarEntity car = all(game, CarEntity.class).get(0);
        press(game, KeyEvent.VK_UP);
        // The background's scroll speed stands for the car's speed, so holding Up must raise it.
        waitFor(() -> game.background.getScrollSpeed() > 150, 3000);
        release(game, KeyEvent.VK_UP);
        // After release, friction alone must lower the speed within 300 ms while y1 keeps moving.
        double rolling = game.background.getScrollSpeed();
        double roadY = get(game.background, "y1");
        Thread.sleep(300);
        assertTrue(game.background.getScrollSpeed() < rolling, "friction slows the car");
        assertNotEquals(roadY, (double) get(game.background, "y1"), "the road scrolls");

        // Paused, the speed and the HUD stand still and can be compared.
        press(game, KeyEvent.VK_P);
        // The test takes displayedSpeed as scroll speed divided by 14 and truncated, e.g. 710 px/s
        // shows 50; paused, both stand still, so they can become equal.
        waitFor(() -> (int) (game.background.getScrollSpeed() / 14) == (int) get(game, "displayedSpeed"), 2000);
        press(game, KeyEvent.VK_P);

        press(game, KeyEvent.VK_DOWN);
        // Down must bring the speed to exactly 0 within a second, not below it.
        waitFor(() -> game.background.getScrollSpeed() == 0, 1000);
        release(game, KeyEvent.VK_DOWN);

        press(game, KeyEvent.VK_LEFT);
        // Holding Left must pin the car at x 190 and scraping that edge must drop
        // currentDurability below 100.
        waitFor(() -> car.getX() == 190 && (int) get(car, "currentDurability") < 100, 3000);
        release(game, KeyEvent.VK_LEFT);
        press(game, KeyEvent.VK_RIGHT);
        waitFor(() -> car.getX() == 900, 3000);
        release(game, KeyEvent.VK_RIGHT);
    }

    @Test
    void trafficComesFromTwentyKmhInLanesOneToThree() throws Exception {
        startRun(game);
        // Steering left first takes the player's car out of the traffic lanes, so no crash ends
        // the run before traffic appears.
        press(game, KeyEvent.VK_LEFT); // out of the traffic's lanes
        press(game, KeyEvent.VK_UP);
        waitFor(() -> !all(game, TrafficCars.class).isEmpty(), 10000);
        // Traffic may come only from 20 km/h on, which by the factor of 14 is a scroll speed of
        // 280 px/s.
        assertTrue(game.background.getScrollSpeed() >= 20 * 14);
        for (TrafficCars traffic : all(game, TrafficCars.class)) {
            assertTrue(TRAFFIC_LANES.contains(traffic.getX()));
            // assertSame holds because SpriteStore hands out one cached image per file name.
            assertSame(SpriteStore.get().getSprite("sprites/car4.png"), traffic.sprite);
        }
        // Halted, dy cannot change under the test: it must be the road's scroll speed minus the
        // car's own moveSpeed, e.g. 400 and 150 give 250.
        halt(game);
        TrafficCars traffic = all(game, TrafficCars.class).get(0);
        double ownSpeed = get(traffic, "moveSpeed");
        assertEquals(game.background.getScrollSpeed() - ownSpeed, traffic.dy, 1e-9);
        resume(game);
    }

    @Test
    void coinComesFromThirtyKmhAndDrivingIntoItCounts() throws Exception {
        startRun(game);
        press(game, KeyEvent.VK_LEFT);
        press(game, KeyEvent.VK_UP);
        waitFor(() -> !all(game, Coin.class).isEmpty(), 10000);
        // Coins may come only from 30 km/h on, a scroll speed of 420 px/s.
        assertTrue(game.background.getScrollSpeed() >= 30 * 14);
        halt(game);
        Coin coin = all(game, Coin.class).get(0);
        assertTrue(COIN_LANES.contains(coin.getX()));
        assertEquals(0, (int) get(game, "coins"));
        // Moving the coin to x 200 puts it in the column of the car, which has been held against
        // the left edge at 190.
        coin.x = 200; // into the car's path
        resume(game);
        // The coin must count exactly once and also leave the entity list.
        waitFor(() -> (int) get(game, "coins") == 1 && !all(game, Coin.class).contains(coin), 5000);
    }

    @Test
    void coinAboveCurrentCarOffersUpgradeAndSpaceTakesIt() throws Exception {
        startRun(game);
        CarEntity car = all(game, CarEntity.class).get(0);
        press(game, KeyEvent.VK_SPACE);
        // Space without an offer must leave the car at level 0.
        assertEquals(0, (int) get(game, "currentCarLevel"), "no upgrade without an offer");
        // coinUp makes an offer without collecting a coin; the yellow text in the band near y 132
        // shows it.
        game.coinUp();
        waitFor(() -> shows(game, Color.YELLOW, 300, 132, 600, 22), 3000);
        press(game, KeyEvent.VK_SPACE);
        assertEquals(1, (int) get(game, "currentCarLevel"));
        assertSame(SpriteStore.get().getSprite("sprites/car1.png"), car.sprite);
        // Level 1 must bring both the car1 sprite and a top speed of 900.
        assertEquals(900.0, (double) get(car, "maxSpeed"));
        press(game, KeyEvent.VK_SPACE);
        // A second Space with no new offer must not upgrade again.
        assertEquals(1, (int) get(game, "currentCarLevel"), "one offer, one upgrade");
    }

    @Test
    void pFreezesRunAndResumesWithPlayIcon() throws Exception {
        startRun(game);
        press(game, KeyEvent.VK_UP);
        waitFor(() -> game.background.getScrollSpeed() > 100, 3000);
        press(game, KeyEvent.VK_P);
        // The pause icon is sampled at 600, 450; from then on road offset and distance must not
        // move.
        waitFor(() -> pixel(game, 600, 450).equals(PAUSE), 3000);
        double roadY = get(game.background, "y1");
        double distance = get(game, "distance");
        Thread.sleep(300);
        assertEquals(roadY, (double) get(game.background, "y1"));
        assertEquals(distance, (double) get(game, "distance"), "no distance while paused");
        assertTrue(pixel(game, 600, 450).equals(PAUSE));

        // Halting the loop before pressing P and drawing a single frame by hand keeps the play
        // icon on screen long enough to be sampled.
        halt(game);
        press(game, KeyEvent.VK_P);
        frame(game);
        waitFor(() -> pixel(game, 600, 450).equals(PLAY), 3000);
        resume(game);
        // Once the loop runs again, the icon gives way to the road and the road moves on.
        waitFor(() -> pixel(game, 600, 450).equals(ROAD), 3000);
        assertNotEquals(roadY, (double) get(game.background, "y1"));
    }

    @Test
    void touchingTrafficShowsGameOverWithFigures() throws Exception {
        startRun(game);
        CarEntity car = all(game, CarEntity.class).get(0);
        press(game, KeyEvent.VK_LEFT);
        press(game, KeyEvent.VK_UP);
        waitFor(() -> !all(game, TrafficCars.class).isEmpty(), 10000);
        halt(game);
        TrafficCars traffic = all(game, TrafficCars.class).get(0);
        // The traffic car is put 100 px above the player's car in its column, where the game must
        // detect the crash.
        traffic.x = car.x;
        traffic.y = car.y - 100;
        resume(game);
        waitFor(() -> pixel(game, 100, 300).equals(GAME_OVER), 3000);

        Timer timer = get(game, "timer");
        double distance = get(game, "distance");
        assertTrue(timer.getTime() >= 2 && distance > 0);
        // The high score is distance squared over whole seconds, e.g. 30 px over 3 s gives 300;
        // exact equality needs the timer frozen at game over.
        assertEquals(Math.pow(distance, 2) / timer.getTime(), (double) get(game, "highScore"));
        // Four yellow figures must appear in rows starting at these y values.
        for (int y : new int[] {445, 495, 545, 595}) {
            assertTrue(shows(game, Color.YELLOW, 700, y, 230, 30), "figure at " + y);
        }
    }

    @Test
    void keyAfterOneSecondOfGameOverStartsFreshRun() throws Exception {
        startRun(game);
        press(game, KeyEvent.VK_UP);
        // 2.5 s of Up builds distance, and the bought upgrade lets the test check that the car
        // level is reset; notifyDeath ends the run without a crash.
        Thread.sleep(2500);
        game.coinUp();
        press(game, KeyEvent.VK_SPACE);
        game.notifyDeath();
        double lastRun = get(game, "distance");
        assertTrue(lastRun > 0.5);
        // A key within the first second of game over must leave the game on screen 4.
        press(game, KeyEvent.VK_ENTER);
        Thread.sleep(200);
        assertEquals(4, (int) get(game, "screen"), "keys are ignored for 1 s");

        Thread.sleep(1000);
        press(game, KeyEvent.VK_ENTER);
        waitFor(() -> pixel(game, 100, 300).equals(ROAD), 3000);
        assertEquals(0, (int) get(game, "currentCarLevel"));
        assertEquals(0, (int) get(game, "coins"));
        // Halving lastRun leaves room for the little driving done before the check, while proving
        // distance counts from zero.
        assertTrue((double) get(game, "distance") < lastRun / 2, "distance from zero");
        assertEquals("00:00", get(game, "timer").toString());
        assertSame(SpriteStore.get().getSprite("sprites/car0.png"), all(game, CarEntity.class).get(0).sprite);
    }

    @Test
    void escapeOrClosingWindowEndsProgram() throws Exception {
        // checkExit throws, so System.exit surfaces as a SecurityException the test can catch and
        // the JVM keeps running; checkPermission lets everything else through.
        SecurityManager refusesExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(refusesExit);
        try {
            // Character 27 is the ASCII escape; it must end the program both on the intro and
            // during a run.
            assertThrows(SecurityException.class, () -> type(game, (char) 27));
            startRun(game);
            assertThrows(SecurityException.class, () -> type(game, (char) 27));
            Window frame = SwingUtilities.getWindowAncestor(game);
            WindowEvent closing = new WindowEvent(frame, WindowEvent.WINDOW_CLOSING);
            // The window's own listeners are called directly with a closing event, which must also
            // end the program.
            assertThrows(SecurityException.class, () -> {
                for (WindowListener listener : frame.getWindowListeners()) listener.windowClosing(closing);
            });
        } finally {
            // The manager is removed in finally so that the tests that follow are not affected by
            // it.
            System.setSecurityManager(null);
        }
    }
}
