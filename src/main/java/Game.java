/*
 * Runs a top-down lane driving game on one AWT canvas in a fixed 1200x900 window, with a busy loop
 * that draws one of five screens chosen by the screen field. Key events arrive on the AWT event
 * thread and only set flags or advance screen. The loop thread reads those flags each frame to
 * move the player car, spawn traffic and coins, test collisions and draw the HUD. Entities call
 * back through removeEntity, updateLogic, coinUp and notifyDeath, and removals are queued until
 * the frame's collision pass is done. startGame must run before screen 3 is shown so the entity
 * list holds a background and a player car.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferStrategy;
import java.awt.image.BufferedImage;
import java.io.InputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Extending Canvas lets the game own a BufferStrategy; AWT repaints are switched off and every
 * frame is pushed by the game loop instead.
 */
public class Game extends Canvas {

    // Flags for input states
    private boolean waitingForKeyPress = true;
    /**
     * Held-key flags are set in keyPressed on screen 3 and cleared in keyReleased on screen 3 or
     * later; updateGame passes the four direction flags to the player car each frame.
     */
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean upPressed = false;
    private boolean downPressed = false;
    /**
     * While true, updateGame skips movement, spawning, collisions and doLogic but still draws the
     * frame, so the scene freezes in place.
     */
    private boolean pausePressed = false;

    // background entity
    public BackgroundEntity background;

    // Main game variables
    private boolean gameRunning = true;
    /**
     * Live entities in draw order; the background is added first, so it is painted under
     * everything else.
     */
    private ArrayList<Entity> entities = new ArrayList<Entity>();
    /**
     * Entities queued by removeEntity and taken out of entities only after drawing, so the
     * for-each loop over entities is never changed while it runs.
     */
    private ArrayList<Entity> removeEntities = new ArrayList<Entity>();
    /**
     * One stat set per car level, indexed by level and built by initCars.
     */
    private ArrayList<Cars> carsList = new ArrayList<>();

    // Car entity and driving parameter
    private CarEntity car;
    private double moveSpeed = 600;

    // Current message to display (empty if none)
    private String message = "";

    // Car upgrade related
    private int currentCarLevel = 0;          // index of the current car
    /**
     * Set by coinUp when the coin count passes the current level and a higher car exists; one
     * SPACE press consumes it.
     */
    private boolean upgradeAvailable = false; // flag for SPACE logic
    /**
     * Holds the time of the last flash toggle, first set by coinUp so the message starts visible.
     */
    private long upgradeFlashTimer = 0;       // to add time gap for the flashing text
    private boolean upgradeFlashVisible = true;

    /**
     * Set through updateLogic; in the next unpaused frame every entity's doLogic runs once and the
     * flag is cleared.
     */
    private boolean logicRequiredThisLoop = false;
    private BufferStrategy strategy;
    /**
     * Any key moves 0 to 1 to 2 to 3; notifyDeath sets 4, and a key after restartDelay returns to
     * 3.
     */
    private int screen = 0; // 0 = intro1, 1 = intro2, 2 = intro3, 3 = game, 4 = end

    // Blinking text variables
    private boolean blinking = true;
    /**
     * Time of the last blink toggle on the first intro screen; together with blinkInterval this
     * makes the prompt show for 500 ms and hide for 500 ms.
     */
    private long lastBlinkTime = 0;
    private long blinkInterval = 500; // milliseconds
    private Font startingFont = new Font("Monospaced", Font.BOLD, 48);

    // Intro images
    private BufferedImage[] introImages = new BufferedImage[3];
    private BufferedImage endImage;
    private BufferedImage speedIcon;

    // for collecting coins
    private Coin coin;
    private int coins = 0;

    // for calculating distance
    private double distance = 0;

    // pause and play image
    private Image pauseImage;
    private Image playImage;
    private boolean showingUnpause = false;
    private long unpauseStartTime = 0;

    private boolean gameOver = false;

    /**
     * Paused in notifyDeath and stopped then started in startGame; its time is the divisor of
     * highScore and its text is shown on the end screen.
     */
    private Timer timer = new Timer();
    /**
     * Starting at 0 lets the first traffic car and first coin spawn as soon as the speed
     * thresholds are met.
     */
    private long lastSpawn = 0;
    private long lastSpawnCoin = 0;

    // Game over timer variables
    private long gameOverElapsed = 0;
    /**
     * gameOverElapsed adds up loop deltas while screen 4 is drawn, so keys are ignored for the
     * first 1000 ms after death.
     */
    private final long restartDelay = 1000;

    // speed Display variables
    private int displayedSpeed;
    /**
     * Score is distance squared over elapsed time; with distance 10 and a time of 50 it is 100 /
     * 50 = 2.0. notifyDeath recomputes it.
     */
    private double highScore = Math.pow(distance, 2) / timer.getTime();

    // font
    private Font crang;

    /**
     * Builds the window, loads assets and enters gameLoop on the calling thread, so the
     * constructor does not return while gameRunning stays true.
     */
    public Game() {
        // create a frame
        JFrame container = new JFrame("Daytona Dash");

        JPanel panel = (JPanel) container.getContentPane();
        panel.setPreferredSize(new Dimension(1200, 900));
        // A null layout keeps the canvas at the absolute bounds set below.
        panel.setLayout(null);

        // setup canvas
        setBounds(0, 0, 1200, 900);
        panel.add(this);
        setIgnoreRepaint(true);

        // show frame
        container.pack();
        container.setResizable(false);
        container.setVisible(true);
        container.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) { System.exit(0); }
        });

        // input listener
        addKeyListener(new KeyInputHandler());
        // Focus is requested so key events go to this canvas.
        requestFocus();

        // double buffering to avoid screen tearing
        createBufferStrategy(2);

        // Load images using ImageIO
        try {
            // If any resource is missing or unreadable, the exception is caught and that asset and
            // each later one in this block stay null.
            pauseImage = ImageIO.read(getClass().getResource("/sprites/pause.png"));
            playImage = ImageIO.read(getClass().getResource("/sprites/play.png"));
            introImages[0] = ImageIO.read(getClass().getResource("/sprites/intro.png"));
            introImages[1] = ImageIO.read(getClass().getResource("/sprites/intro1.png"));
            introImages[2] = ImageIO.read(getClass().getResource("/sprites/intro2.png"));
            endImage = ImageIO.read(getClass().getResource("/sprites/gameover.png"));
            speedIcon = ImageIO.read(getClass().getResource("/sprites/speedIcon.png"));
            InputStream crangStream = getClass().getResourceAsStream("/font/Crang.ttf");
            Font crangBase = Font.createFont(Font.TRUETYPE_FONT, crangStream);
            crangStream.close();
            // The derived 30 pt font is used only for the end-screen figures.
            crang = crangBase.deriveFont(30f); // set desired size here
        } catch (Exception e) {
            e.printStackTrace();
        }

        strategy = getBufferStrategy();

        // Initialize car list
        initCars();

        // Initialize background/objects (car etc.)
        initEntities();

        // Start game loop
        gameLoop();
    }

    /**
     * Tries up to three random lane picks; lane 0 and lanes already chosen are skipped, so a call
     * adds between 0 and 3 cars. Spawning happens at most once per 3000 ms and only at 20 km/h or
     * more.
     */
    public void addTrafficCar() {
        long spawnCoolDown = 3000; // 3 seconds cool down

        if (System.currentTimeMillis() - lastSpawn < spawnCoolDown || displayedSpeed < 20) return;

        // The cooldown restarts even when every pick is skipped and no car is added.
        lastSpawn = System.currentTimeMillis();

        int[] laneCenters = {270, 450, 640, 825};
        boolean[] usedLane = new boolean[laneCenters.length];

        for (int i = 0; i < 3; i++) {
            int laneIndex = (int)(Math.random() * laneCenters.length);
            // The leftmost lane centre, x 270, never gets traffic.
            if (laneIndex == 0) continue;
            if (usedLane[laneIndex]) continue;
            usedLane[laneIndex] = true;

            int x = laneCenters[laneIndex];
            // Spawns above the visible area, at y from -200 down to -399.
            int randomHeight = -200 - (int)(Math.random() * 200);
            // Own speed is between 100 and 500 inclusive; TrafficCars subtracts it from the road
            // scroll speed.
            int randomSpeed = 100 + (int)(Math.random() * 401);

            TrafficCars car = new TrafficCars(this, "sprites/car4.png", x, randomHeight, randomSpeed);
            entities.add(car);
        }
    }

    /**
     * Adds one coin every 3000 ms at 30 km/h or more, in any of the four lanes including x 270,
     * starting at y -100. The coin field keeps only the newest coin.
     */
    public void addCoin() {
        long spawnCoolDown = 3000; // 3 seconds cool down
        int[] positions = {270, 450, 640, 825}; // x positions for lanes

        if (System.currentTimeMillis() - lastSpawnCoin < spawnCoolDown || displayedSpeed < 30) return;

        lastSpawnCoin = System.currentTimeMillis();

        int laneIndex = (int) (Math.random() * positions.length);
        int x = positions[laneIndex];
        this.coin = new Coin(this, "sprites/Coin.gif", x, -100);
        entities.add(this.coin);
    }

    public void coinUp() {
        coins++;
        int newLevel = coins;

        // The coin count doubles as the unlock level: at level 0 the first coin makes level 1
        // available, and from 14 coins on nothing more unlocks because carsList has 14 entries.
        if (newLevel > currentCarLevel && newLevel < carsList.size()) {
            upgradeAvailable = true;
            upgradeFlashTimer = System.currentTimeMillis();
        }
    }

    /**
     * Builds 14 levels, 0 to 13, each scaled from one base. For i = 4 the multiplier is 3.1,
     * giving max speed 1860, acceleration 310, turn speed 605, friction 54, braking 1160, and
     * durability 101 because the compound assignment truncates 101.2 to int.
     */
    public void initCars() {
        carsList.clear();
        for (int i = 0; i <= 13; i++) {
            double maxSpeed = 600;
            double acceleration = 100;
            double turnSpeed = 500;
            double friction = 50;
            double braking = 1000;
            int durability = 100;

            double multiplier = 1 + (i * 0.5);
            if (i == 4) {
                multiplier += 0.1;
            } else if (i == 9) {
                multiplier += 0.15;
            }
            maxSpeed *= multiplier;
            acceleration *= multiplier;
            turnSpeed *= 0.9 + (multiplier * 0.1);
            friction *= 1.0 + (i * 0.02);
            braking *= 1.0 + (i * 0.04);
            durability += i * 0.3;

            // Expects sprites car0.png through car13.png, one per level.
            String sprite = "sprites/car" + i + ".png";
            carsList.add(new Cars(maxSpeed, acceleration, turnSpeed, friction, braking, durability, sprite));
        }
    }

    private void initEntities() {
        background = new BackgroundEntity("sprites/road.png", 900);
        entities.add(background);

        // Places the player at x 370, y 550 with the sprite of the current level, then copies that
        // level's stats onto it.
        car = new CarEntity(this, "sprites/car" + currentCarLevel + ".png", 370, 550);
        updateCar(currentCarLevel);
        entities.add(car);
    }

    /**
     * The parameter shadows the field. An index of 14 or more throws; the SPACE path stays in
     * range through coinUp's size check.
     */
    public void updateCar(int currentCarLevel) {
        Cars nextCar = carsList.get(currentCarLevel);
        car.updateCar(
                nextCar.getMaxSpeed(),
                nextCar.getAcceleration(),
                nextCar.getTurnSpeed(),
                nextCar.getFriction(),
                nextCar.getBraking(),
                nextCar.getDurability(),
                nextCar.getSprite()
        );
    }

    public void updateLogic() {
        logicRequiredThisLoop = true;
    }

    public void removeEntity(Entity entity) {
        removeEntities.add(entity);
    }

    /**
     * Freezes the run on the end screen; the timer is paused before highScore divides by its time.
     */
    public void notifyDeath() {
        timer.pause();
        waitingForKeyPress = true;
        gameOver = true;
        screen = 4;
        gameOverElapsed = 0;
        highScore = Math.pow(distance, 2) / timer.getTime();
    }

    /**
     * Delta is in milliseconds and there is no sleep, so frames run as fast as drawing allows.
     */
    public void gameLoop() {
        long lastLoopTime = System.currentTimeMillis();

        while (gameRunning) {
            long delta = System.currentTimeMillis() - lastLoopTime;
            lastLoopTime = System.currentTimeMillis();

            switch (screen) {
                case 0:
                    showIntro1();
                    break;
                case 1:
                    showIntro2();
                    break;
                case 2:
                    showIntro3();
                    break;
                case 3:
                    updateGame(delta);
                    break;
                case 4:
                    updateEndScreen();
                    // Only the end screen counts time, for the restart delay.
                    gameOverElapsed += delta;
                default:
                    break;
            }
        }
    }

    /**
     * Right-aligns four figures to x 930 by subtracting each text width, on rows 50 px apart from
     * y 470 to 620.
     */
    private void updateEndScreen() {
        Graphics2D g = (Graphics2D)strategy.getDrawGraphics();

        g.setColor(Color.yellow);
        g.fillRect(0, 0, 1200, 900);

        // Draw the end image
        if (endImage != null) {
            g.drawImage(endImage, 0, 0, null);
            g.setFont(crang); // use the custom font
            int rightX = 930; // x coordinate for right side

            // highScore
            String scoreText = String.format("%2.2f", highScore);
            int scoreWidth = g.getFontMetrics().stringWidth(scoreText);
            g.drawString(scoreText, rightX - scoreWidth, 470);

            // timer
            String timeText = timer.toString();
            int timeWidth = g.getFontMetrics().stringWidth(timeText);
            g.drawString(timeText, rightX - timeWidth, 520);

            // distance
            String distanceText = String.format("%d km", (int)distance);
            int distWidth = g.getFontMetrics().stringWidth(distanceText);
            g.drawString(distanceText, rightX - distWidth, 570);

            // coins
            String coinText = String.valueOf(coins);
            int coinWidth = g.getFontMetrics().stringWidth(coinText);
            g.drawString(coinText, rightX - coinWidth, 620);
        }

        g.dispose();
        strategy.show();
    }

    private void showIntro1() {
        Graphics2D g = (Graphics2D)strategy.getDrawGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw intro1
        if (introImages[0] != null) {
            g.drawImage(introImages[0], 0, 0, null);
        }

        // Draw blinking text
        if (System.currentTimeMillis() - lastBlinkTime > blinkInterval) {
            blinking = !blinking;
            lastBlinkTime = System.currentTimeMillis();
        }

        if (blinking) {
            String text = "PRESS ANY KEY TO CONTINUE!";
            g.setFont(new Font("Monospaced", Font.BOLD, 40));
            // Centres the text on the 1200 px width.
            int x = (1200 - g.getFontMetrics().stringWidth(text)) / 2;
            int y = 450;

            // Draw black outline
            g.setColor(Color.BLACK);
            int outlineThickness = 3;
            // Draws the text at the 48 offsets of a 7x7 square around it, skipping the centre, in
            // black, then draws it in yellow on top to form a 3 px outline.
            for (int dx = -outlineThickness; dx <= outlineThickness; dx++) {
                for (int dy = -outlineThickness; dy <= outlineThickness; dy++) {
                    if (dx != 0 || dy != 0) {
                        g.drawString(text, x + dx, y + dy);
                    }
                }
            }

            // Draw yellow text
            g.setColor(Color.YELLOW);
            g.drawString(text, x, y);
        }

        g.dispose();
        strategy.show();
    }

    private void showIntro2() {
        Graphics2D g = (Graphics2D)strategy.getDrawGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw intro2
        if (introImages[1] != null) {
            g.drawImage(introImages[1], 0, 0, null);
        }

        g.dispose();
        strategy.show();
    }

    private void showIntro3() {
        Graphics2D g = (Graphics2D)strategy.getDrawGraphics();
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, getWidth(), getHeight());

        // Draw intro3
        if (introImages[2] != null) {
            g.drawImage(introImages[2], 0, 0, null);
        }

        g.dispose();
        strategy.show();
    }

    /**
     * Indexed by currentCarLevel, with 14 entries, one per carsList level.
     */
    private final String[] carNames = {
            "Toyota Supra",
            "Lotus Elise",
            "Porsche 911 Carrera",
            "Chevrolet Corvette",
            "Dodge Viper GTS",
            "Audi R8 GT",
            "Mercedes SLS AMG",
            "Ferrari 458 Italia",
            "Lamborghini Murci\u00e9lago",
            "Aston Martin DB9",
            "Pagani Zonda F",
            "Bugatti Veyron",
            "Koenigsegg CCX",
            "McLaren F1"
    };

    /**
     * Right-aligns the current car's name to x 1180, with a black copy 2 px down-right as a
     * shadow; an out-of-range level draws nothing.
     */
    private void drawCarName(Graphics2D g) {
        // Check if the level is invalid
        if (currentCarLevel < 0 || currentCarLevel >= carNames.length) return;

        // Get the car name
        String carName = carNames[currentCarLevel];

        // Set font size
        g.setFont(new Font("Arial", Font.BOLD, 24));

        // Calculate text width
        int textWidth = g.getFontMetrics().stringWidth(carName);

        // Position for the right side
        int x = 1180 - textWidth;
        int y = 50; // near top

        // Draw black shadow
        g.setColor(Color.BLACK);
        // Draw text shifted by 2px to create a shadow
        g.drawString(carName, x + 2, y + 2);

        // Draw white text
        g.setColor(Color.WHITE);
        g.drawString(carName, x, y);
    }

    /**
     * Starts the coin counter at a fixed x of 1050 rather than right-aligning it.
     */
    private void drawCoinsCollected(Graphics2D g) {
        // Set font size
        g.setFont(new Font("Arial", Font.BOLD, 24));

        // Create text
        String coinText = "Coins: " + coins;

        // Position on right side
        int x = 1050;
        int y = 80;   // slightly below car name

        // Draw black shadow
        g.setColor(Color.BLACK);
        g.drawString(coinText, x + 2, y + 2);

        // Draw white text
        g.setColor(Color.WHITE);
        g.drawString(coinText, x, y);
    }


    /**
     * One gameplay frame: update, move, collide and run doLogic if unpaused, then always draw the
     * entities, HUD and overlays, and apply queued removals.
     */
    private void updateGame(long delta) {
        Graphics2D g = (Graphics2D)strategy.getDrawGraphics();

        // Only update game logic if not paused and not waiting for input
        if (!pausePressed && !waitingForKeyPress) {
            // update distance;
            distance += (background.getScrollSpeed() * delta) / 216000.0;
            addCoin();
            addTrafficCar();
            // The player car is moved from the held keys before the entity loop moves everything,
            // including the player.
            car.updateMovement(leftPressed, rightPressed, upPressed, downPressed, delta);
            for (Entity entity : entities) {
                entity.move(delta);
                // Traffic and coins move first, then recompute their dy from the current scroll
                // speed.
                if ((entity instanceof TrafficCars) || (entity instanceof Coin)) {
                    entity.updateMovement();
                }
            }

            // Each unordered pair is tested once and both entities are told about a hit; indices
            // stay valid because removals are only queued.
            for (int i = 0; i < entities.size(); i++) {
                for (int j = i + 1; j < entities.size(); j++) {
                    Entity me = entities.get(i);
                    Entity him = entities.get(j);
                    if (me.collidesWith(him)) {
                        me.collidedWith(him);
                        him.collidedWith(me);
                    }
                }
            }

            if (logicRequiredThisLoop) {
                for (int i = 0; i < entities.size(); i++) {
                    Entity entity = entities.get(i);
                    entity.doLogic();
                }
                logicRequiredThisLoop = false;
            }
        }

        for (Entity entity : entities) {
            entity.draw(g);
        }

        drawCarName(g); // current car model name
        drawCoinsCollected(g);  // number of coins collected

        // Centres the pause icon over the frozen scene.
        if (pausePressed) {
            g.drawImage(pauseImage,
                    (getWidth() / 2) - (pauseImage.getWidth(null) / 2),
                    (getHeight() / 2) - (pauseImage.getHeight(null) / 2),
                    null);
        }

        // Draw the unpause image immediately after pressing unpause for 200ms
        if (showingUnpause) {
            // Shows the play icon for 200 ms after unpausing, then clears the flag.
            double timeElapsed = System.currentTimeMillis() - unpauseStartTime;
            if (timeElapsed < 200) {
                g.drawImage(playImage,
                        (getWidth() / 2) - (playImage.getWidth(null) / 2),
                        (getHeight() / 2) - (playImage.getHeight(null) / 2),
                        null);
            } else {
                showingUnpause = false;
            }
        }

        // Remove entities after all collisions processed
        entities.removeAll(removeEntities);

        // Places the speed icon 30 px from the bottom-right corner.
        int x = getWidth() - speedIcon.getWidth() - 30;
        int y = getHeight() - speedIcon.getHeight() - 30;

        // Draw the icon
        g.drawImage(speedIcon, x, y, null);
        double rawSpeed = background.getScrollSpeed();

        // Convert raw units to km/h (divide by 14)
        displayedSpeed = (int) (rawSpeed / 14.0);


        // Pads to at least two digits, so 5 shows as 05.
        String speedText = String.format("%02d km/h", displayedSpeed);
        g.setFont(new Font("Arial", Font.BOLD, 30));
        int textX = x + speedIcon.getWidth() / 2 - 55; // center text horizontally
        int textY = y + speedIcon.getHeight() / 2 - 55; // center text vertically

        // Draw black shadow
        g.setColor(Color.BLACK);
        g.drawString(speedText, textX + 2, textY + 2); // shift slightly for shadow

        // Draw white text on top
        g.setColor(Color.WHITE);
        g.drawString(speedText, textX, textY);

        // Draw upgrade flashing message when available
        if (upgradeAvailable) {
            // Toggles the upgrade message every 500 ms while an upgrade is pending.
            if (System.currentTimeMillis() - upgradeFlashTimer > 500) {
                upgradeFlashVisible = !upgradeFlashVisible;
                upgradeFlashTimer = System.currentTimeMillis();
            }
            if (upgradeFlashVisible) {
                g.setColor(Color.YELLOW);
                g.setFont(new Font("Arial", Font.BOLD, 20));
                String msg = "UPGRADE AVAILABLE! Press 'space' to upgrade";
                int cx = (1200 - g.getFontMetrics().stringWidth(msg)) / 2;
                g.drawString(msg, cx, 150);
            }
        }

        g.dispose();
        strategy.show();
    }

    /**
     * Resets per-run state and rebuilds the background and player car for a new run.
     */
    private void startGame() {
        entities.clear();
        removeEntities.clear();

        leftPressed = false;
        rightPressed = false;
        upPressed = false;
        downPressed = false;
        pausePressed = false;
        coins = 0;
        distance = 0;
        lastSpawn = 0;
        lastSpawnCoin = 0;

        upgradeAvailable = false;
        upgradeFlashVisible = true;

        // initEntities builds the car with whatever level was left over, so the level is reset to
        // 0 and applied again just after.
        initEntities();

        currentCarLevel = 0;
        updateCar(currentCarLevel);

        gameOver = false;

        // timer
        timer.stop();
        timer.start();

        // Lets updateGame run movement and collisions again.
        waitingForKeyPress = false;
    }

    private class KeyInputHandler extends KeyAdapter {
        @Override
        public void keyPressed(KeyEvent e) {

            // On the end screen any key restarts, once restartDelay has passed.
            if (Game.this.gameOver && screen == 4) {
                // only accept input after restartDelay ms
                if (gameOverElapsed >= restartDelay) {
                    startGame();
                    gameOver = false;
                    screen = 3;
                }
                return; // ignore keys during delay
            }

            // On the intro screens any key advances; leaving screen 2 first calls startGame so
            // screen 3 has entities to draw.
            if (screen >= 0 && screen <= 2) {
                // The run is set up before screen 3 hands its entities to the game loop.
                if (screen == 2) {
                    startGame();
                }

                screen++;
                return;
            }

            if (screen == 3) {
                // Movement input (only allow during gameplay)
                if (e.getKeyCode() == KeyEvent.VK_LEFT) leftPressed = true;
                if (e.getKeyCode() == KeyEvent.VK_RIGHT) rightPressed = true;
                if (e.getKeyCode() == KeyEvent.VK_UP) upPressed = true;
                if (e.getKeyCode() == KeyEvent.VK_DOWN) downPressed = true;

                // Pause toggle
                if (e.getKeyCode() == KeyEvent.VK_P) {
                    // P toggles pause; unpausing also starts the 200 ms play icon.
                    if (!pausePressed) {
                        pausePressed = true;
                    } else {
                        pausePressed = false;
                        showingUnpause = true;
                        unpauseStartTime = System.currentTimeMillis();
                    }
                }

                // Upgrade your car using SPACE
                if (e.getKeyCode() == KeyEvent.VK_SPACE) {
                    // Each press raises the car by exactly one level, however many coins were
                    // collected since the last upgrade.
                    if (upgradeAvailable) {
                        currentCarLevel++;
                        updateCar(currentCarLevel);
                        upgradeAvailable = false;
                    }
                }
            }
        }


        @Override
        public void keyReleased(KeyEvent e) {
            // Releases before gameplay are ignored, matching keyPressed, which sets movement flags
            // only on screen 3.
            if (screen < 3) return;
            if (e.getKeyCode() == KeyEvent.VK_LEFT) leftPressed = false;
            if (e.getKeyCode() == KeyEvent.VK_RIGHT) rightPressed = false;
            if (e.getKeyCode() == KeyEvent.VK_UP) upPressed = false;
            if (e.getKeyCode() == KeyEvent.VK_DOWN) downPressed = false;
        }

        @Override
        public void keyTyped(KeyEvent e) {
            // Character 27 is Escape, which ends the program.
            if (e.getKeyChar() == 27) System.exit(0);
        }
    }

    public static void main(String[] args) {
        new Game();
    }

    /**
     * Returns the live list itself, which TrafficCars scans to find the car ahead.
     */
    public ArrayList<Entity> getEntities() {
        return entities;
    }
}
