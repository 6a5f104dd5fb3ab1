/*
 * Checks the rules behind the jobs by calling game methods and entities directly on one host game
 * shared by every test. launchHost starts the host once and keeps its player car. resetHost runs
 * after each test: it strips all other entities, clears pending removals and zeroes coins, level,
 * offer and displayed speed, so each test starts from the same state. Tests add their own traffic
 * and coins, move them by explicit time steps in milliseconds, then read the removal list,
 * counters, positions and speeds.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The rules the jobs rest on. The host game stays on its first intro screen, which leaves its
 * entities alone, so the tests can build and move entities of their own in it.
 */
class RulesTest extends Harness {
    private static Game host;
    private static CarEntity car;

    @BeforeAll
    static void launchHost() throws Exception {
        host = launch();
        car = get(host, "car");
    }

    @AfterAll
    static void closeHost() throws Exception {
        close(host);
    }

    @AfterEach
    void resetHost() {
        // Entities are compared by reference, so only the host's background and its player car
        // survive.
        host.getEntities().removeIf(entity -> entity != host.background && entity != car);
        ((List<?>) get(host, "removeEntities")).clear();
        set(host, "coins", 0);
        set(host, "currentCarLevel", 0);
        set(host, "upgradeAvailable", false);
        set(host, "displayedSpeed", 0);
        // Reloads the level-0 car so that an upgrade made in one test does not carry into the
        // next.
        host.updateCar(0);
        // 370 is the column the tests measure from, e.g. 370 plus 100 px/s for 1 s gives 470.
        car.x = 370;
    }

    private static List<?> removed() {
        return get(host, "removeEntities");
    }

    /**
     * Added to the host's entity list so that getCarInFront and the spawn checks can see it.
     */
    private static TrafficCars traffic(int x, int y, int ownSpeed) {
        TrafficCars traffic = new TrafficCars(host, "sprites/car4.png", x, y, ownSpeed);
        host.getEntities().add(traffic);
        return traffic;
    }

    @Test
    void carIsHeldBetween190And900AndPushingAnEdgeCostsDurability() {
        car.setHorizontalMovement(100);
        car.move(1000);
        assertEquals(470, car.getX());
        assertEquals(100, (int) get(car, "currentDurability"));

        // At -1000 px/s the car would reach -530, so it is held at 190 and loses 20 durability; at
        // 2000 px/s it would pass 900 and loses 20 more.
        car.setHorizontalMovement(-1000);
        car.move(1000);
        assertEquals(190, car.getX());
        assertEquals(80, (int) get(car, "currentDurability"));

        car.setHorizontalMovement(2000);
        car.move(1000);
        assertEquals(900, car.getX());
        assertEquals(60, (int) get(car, "currentDurability"));
    }

    @Test
    void speedStaysBetweenZeroAndTopSpeedAndFrictionSlows() {
        // Arguments go left, right, up, down, then delta: 10 s of Up at 100 px/s per second would
        // reach 1000 but stops at the top speed of 600.
        car.updateMovement(false, false, true, false, 10000);
        assertEquals(600, host.background.getScrollSpeed());
        car.updateMovement(false, false, false, true, 10000);
        assertEquals(0, host.background.getScrollSpeed());

        car.updateMovement(false, false, true, true, 1000);
        // With both Up and Down held, one second adds the acceleration of 100 from 0.
        assertEquals(100, host.background.getScrollSpeed(), "Up wins over Down");
        car.updateMovement(true, true, false, false, 1000);
        // Neither pedal for one second takes off friction of 50, while Left and Right together
        // steer left at the turn speed of 500.
        assertEquals(50, host.background.getScrollSpeed(), "friction");
        assertEquals(-500, car.dx, "Left wins over Right");
        // Braking at 1000 per second brings the 50 back to 0, so the shared background is left at
        // rest.
        car.updateMovement(false, false, false, true, 1000);
    }

    @Test
    void touchingTrafficCarsAreBothRemovedAndCarTakesCoins() {
        TrafficCars first = traffic(450, 100, 200);
        TrafficCars second = traffic(450, 150, 300);
        TrafficCars elsewhere = traffic(640, 100, 200);
        // Cars in different lanes never touch; 50 px apart in one lane they do, and each side's
        // collidedWith queues it for removal.
        assertFalse(first.collidesWith(elsewhere));
        assertTrue(first.collidesWith(second));
        first.collidedWith(second);
        second.collidedWith(first);
        assertTrue(removed().containsAll(List.of(first, second)));

        Coin aside = new Coin(host, "sprites/Coin.gif", 640, 550);
        // The coin at 640 misses the car in column 370, while the one at 450, 520 overlaps it;
        // taking it both queues the coin and counts it.
        assertFalse(car.collidesWith(aside));
        Coin ahead = new Coin(host, "sprites/Coin.gif", 450, 520);
        assertTrue(car.collidesWith(ahead));
        car.collidedWith(ahead);
        ahead.collidedWith(car);
        assertTrue(removed().contains(ahead));
        assertEquals(1, (int) get(host, "coins"));
    }

    @Test
    void trafficSlowsToCrawlOnlyCloseBehindAnotherInItsLane() {
        host.background.setScrollSpeed(300);
        TrafficCars far = traffic(450, 100, 200);
        TrafficCars ahead = traffic(450, 300, 200);
        TrafficCars behind = traffic(450, 500, 500);
        traffic(640, 480, 200);
        // The car with no other car ahead of it in its lane has none in front; the nearest one
        // above in the lane is found, and the car at 640 is ignored.
        assertNull(far.getCarInFront());
        assertSame(ahead, behind.getCarInFront());

        behind.updateMovement();
        // 200 px back, dy is scroll 300 minus its own 500; 10 px back it crawls at 2.
        assertEquals(-200, behind.dy, "200 px behind keeps its own speed");
        ahead.y = 490;
        behind.updateMovement();
        assertEquals(2, behind.dy, "10 px behind crawls");
        // Sets the shared background back to rest.
        host.background.setScrollSpeed(0);
    }

    @Test
    void coinsAndTrafficPastTheBottomAreRemoved() {
        Coin coin = new Coin(host, "sprites/Coin.gif", 450, 850);
        // The short step leaves logicRequiredThisLoop unset; the longer one carries the coin past
        // the bottom and sets it, and doLogic then queues the coin.
        coin.move(100);
        assertFalse((boolean) get(host, "logicRequiredThisLoop"));
        coin.move(200);
        assertTrue((boolean) get(host, "logicRequiredThisLoop"));
        coin.doLogic();
        assertTrue(removed().contains(coin));
        set(host, "logicRequiredThisLoop", false);

        TrafficCars onScreen = traffic(450, 800, 100);
        TrafficCars below = traffic(640, 900, 100);
        // Traffic is queued for removal by move itself once it lies below, with no doLogic call.
        onScreen.move(1000);
        below.move(1000);
        assertFalse(removed().contains(onScreen));
        assertTrue(removed().contains(below));
    }

    @Test
    void trafficAndCoinsComeFromTheirSpeedAtMostEveryThreeSeconds() {
        set(host, "displayedSpeed", 19);
        // At displayed speed 19 no traffic may come.
        host.addTrafficCar();
        assertTrue(all(host, TrafficCars.class).isEmpty());
        set(host, "displayedSpeed", 20);
        // Spawning at 20 is random, so the loop tries up to 20 times, zeroing lastSpawn each time
        // to get past the three-second wait.
        for (int i = 0; i < 20 && all(host, TrafficCars.class).isEmpty(); i++) {
            set(host, "lastSpawn", 0L);
            host.addTrafficCar();
        }
        List<TrafficCars> wave = all(host, TrafficCars.class);
        assertFalse(wave.isEmpty());
        for (TrafficCars traffic : wave) {
            assertTrue(Set.of(450, 640, 825).contains(traffic.getX()));
            // Each car starts above the screen, between y -399 and -200.
            assertTrue(traffic.getY() >= -399 && traffic.getY() <= -200);
        }
        host.addTrafficCar();
        // A call straight after the wave adds nothing, since three seconds have not passed.
        assertEquals(wave, all(host, TrafficCars.class));

        set(host, "displayedSpeed", 29);
        host.addCoin();
        assertTrue(all(host, Coin.class).isEmpty());
        set(host, "displayedSpeed", 30);
        host.addCoin();
        // The second call adds no coin; the one coin starts at y -100 in a coin lane.
        host.addCoin();
        List<Coin> coins = all(host, Coin.class);
        assertEquals(1, coins.size());
        assertTrue(Set.of(270, 450, 640, 825).contains(coins.get(0).getX()));
        assertEquals(-100, coins.get(0).getY());
    }

    @Test
    void coinUpOffersUpgradeOnlyAboveCurrentCarAndBelowTheLast() {
        // From the reset state of level 0 and 0 coins, one coinUp makes an offer.
        host.coinUp();
        assertTrue((boolean) get(host, "upgradeAvailable"));

        set(host, "upgradeAvailable", false);
        set(host, "currentCarLevel", 5);
        set(host, "coins", 3);
        host.coinUp();
        // At level 5 with 3 coins no offer comes, nor at level 13, the last of the 14 cars.
        assertFalse((boolean) get(host, "upgradeAvailable"));

        set(host, "currentCarLevel", 13);
        set(host, "coins", 13);
        host.coinUp();
        assertFalse((boolean) get(host, "upgradeAvailable"));
    }

    @Test
    void initCarsBuildsFourteenCarsWithRisingStats() {
        List<Cars> cars = get(host, "carsList");
        // The first car carries the stats the driving tests rely on, and top speed rises to 1860
        // at index 4, 3390 at 9 and 4500 at 13.
        assertEquals(14, cars.size());
        Cars first = cars.get(0);
        assertEquals(List.of(600.0, 100.0, 500.0, 50.0, 1000.0),
                List.of(first.getMaxSpeed(), first.getAcceleration(), first.getTurnSpeed(), first.getFriction(), first.getBraking()));
        assertEquals(100, first.getDurability());
        assertEquals("sprites/car0.png", first.getSprite());
        assertEquals(1860, cars.get(4).getMaxSpeed(), 1e-9);
        assertEquals(3390, cars.get(9).getMaxSpeed(), 1e-9);
        Cars last = cars.get(13);
        assertEquals(4500, last.getMaxSpeed(), 1e-9);
        assertEquals(825, last.getTurnSpeed(), 1e-9);
        assertEquals(1520, last.getBraking(), 1e-9);
        assertEquals(103, last.getDurability());
        assertEquals("sprites/car13.png", last.getSprite());
    }

    @Test
    void timerCountsWholeSecondsFreezesOnPauseAndStopsAtZero() throws Exception {
        Timer timer = new Timer();
        assertEquals(0, timer.getTime());
        timer.start();
        Thread.sleep(1100);
        timer.pause();
        // 1.1 s counts as 1 whole second; after pause a further second adds nothing, and stop
        // brings the time back to 00:00.
        assertEquals(1, timer.getTime());
        Thread.sleep(1000);
        assertEquals("00:01", timer.toString());
        timer.stop();
        assertEquals("00:00", timer.toString());
    }
}
