import java.awt.Rectangle;

/**
 * The main car
 * @see Entity
 */
public class CarEntity extends Entity { // Extend the Entity class
    private Game game; // Reference to the main game class

    private double velX = 0; // Horizontal velocity
    private double velY = 0; // Vertical velocity
    private double maxSpeed; // Maximum speed
    private double acceleration; // Acceleration
    private double turnSpeed; // Turn speed
    private double friction = 50; // Friction
    private double braking; // Braking
    private int hitboxOffsetX = 5; // Offset for the hitbox in x direction used for collision detection
    private int hitboxOffsetY = 5; // Offset for the hitbox in y direction
    private int hitboxWidth; // Width of the hitbox
    private int hitboxHeight; // Height of the hitbox
    private int durability; // Durability of the car
    private int currentDurability; // Current durability of the car
    private int health; // Current health of the car

    // Health bar settings
    private int healthBarWidth = 60; // Width of the health bar
    private int healthBarHeight = 8; // Height of the health bar
    private int healthBarOffsetY = -15; // Offset y position for the health bar relative to the car

    /**
     * @param g The main game class
     * @param ref The image filename for the car
     * @param newX Initial x position
     * @param newY Initial y position
     */
    public CarEntity(Game g, String ref, int newX, int newY) { // Constructor
        super(ref, newX, newY); // Call the parent class constructor
        game = g; // Store the reference to the game class

        // The hitbox is the sprite shrunk by the offset on every side, so a 50 by 100 sprite gives
        // a 40 by 90 box.
        hitboxWidth = sprite.getWidth() - hitboxOffsetX * 2; // Calculate the hitbox width
        hitboxHeight = sprite.getHeight() - hitboxOffsetY * 2; // Calculate the hitbox height
    }

    @Override
    public void move(long delta) { // Overriding the move method
        // Call the parent method to move the entity
        super.move(delta);

        // Prevent car from exiting left side
        if (x < 190) { // Check if the car is off the screen
            // The car is held between x 190 and 900; every frame spent pushing past either edge
            // costs 20 durability.
            x = 190; // Set the car's position to the left edge
            currentDurability -= 20; // Reduce the current durability
            health = currentDurability / durability; // Health follows the durability left
        }

        // Prevent car from exiting right side
        if (x > 900) { // Check if the car is off the screen
            x = 900; // Set the car's position to the right edge
            currentDurability -= 20; // Reduce the current durability
            health = currentDurability / durability; // Health follows the durability left
        }
    }

    @Override
    public void collidedWith(Entity other) { // Overriding the collidedWith method. Handle collisions
        // Hitting traffic ends the run at once, whatever durability remains.
        if (other instanceof TrafficCars) { // Check if the car has collided with a traffic car
            health = 0; // Set the health to 0 if there is a collision
            game.notifyDeath();
        }
        if (other instanceof Coin) { // Check if the car has collided with a coin
            game.removeEntity(other);
            game.coinUp(); // Add one to coin count
        }
    }

    /**
     * Updates the car with attributes from the Cars class
     * @param maxSpeed The new max speed
     * @param acceleration The new acceleration
     * @param turnSpeed The new turn speed
     * @param friction The new friction
     * @param braking The new braking
     * @param durability The new durability
     * @param sprite The image filename for the car
     */
    public void updateCar(double maxSpeed, double acceleration, double turnSpeed, double friction, double braking, int durability, String sprite)
    {
        this.maxSpeed = maxSpeed;
        this.acceleration = acceleration;
        this.turnSpeed = turnSpeed;
        this.friction = friction;
        this.braking = braking;
        this.durability = durability;
        this.sprite = SpriteStore.get().getSprite(sprite);
        hitboxWidth = this.sprite.getWidth() - hitboxOffsetX * 2; // Hitbox follows the new sprite
        hitboxHeight = this.sprite.getHeight() - hitboxOffsetY * 2;

        // Durability is refilled on every car change. Durability must not be zero, since the
        // integer division below would throw; at full durability health comes out as 1.
        currentDurability = durability;
        health = currentDurability / durability;
    }

    @Override
    public boolean collidesWith(Entity other) { // Overriding the collidesWith method
        Rectangle me = new Rectangle((int) x + hitboxOffsetX, (int) y + hitboxOffsetY, hitboxWidth, hitboxHeight); // Get the car's hitbox with offsets
        // Only this car's box is shrunk; the other entity is measured by its full sprite.
        Rectangle him = new Rectangle(other.getX(), other.getY(), other.sprite.getWidth(), other.sprite.getHeight()); // Get the other entity's sprite bounds

        return me.intersects(him); // Return true if the hitboxes intersect
    }

    /**
     * Updates the car's horizontal movement from the input
     * Also updates bg scroll speed
     * @param leftPressed Whether the left arrow key is pressed
     * @param rightPressed Whether the right arrow key is pressed
     * @param upPressed Whether the up arrow key is pressed
     * @param downPressed Whether the down arrow key is pressed
     * @param delta The time taken since the last frame
     */
    public void updateMovement(boolean leftPressed, boolean rightPressed, boolean upPressed, boolean downPressed, long delta) // Method to update the dx and the bg speed based on input
    {
        // Horizontal movement
        if (leftPressed)
        {
            // Left wins when both left and right are held, and releasing both stops sideways
            // motion at once.
            velX = -turnSpeed; // Move left
        }
        else if (rightPressed)
        {
            velX = turnSpeed; // Move right
        }
        else
        {
            velX = 0; // Stop moving horizontally
        }

        // Apply acceleration to speed upwards
        if (upPressed)
        {
            // Up takes priority over down. Rates are per second and delta is in milliseconds, so
            // acceleration 300 over a 20 ms frame adds 6.
            velY += acceleration * delta / 1000; // Accelerate upwards
        }
        // Apply braking
        else if (downPressed)
        {
            velY -= braking * delta / 1000; // Apply braking
        }
        else
        {
            velY -= friction * delta / 1000; // Apply friction when neither up nor down is pressed
        }

        // Cap the vertical speed
        if (velY < 0 ) // Cap at 0
        {
            // Speed is held between 0 and maxSpeed, so braking or friction never makes it
            // negative. The result drives the background scroll, which shows forward motion
            // instead of moving the car vertically.
            velY = 0;
        }
        if (velY > maxSpeed) // Cap at max speed
        {
            velY = maxSpeed;
        }

        // Set the game background scrolling speed, move the bg
        game.background.setScrollSpeed(velY);

        // Set the car's horizontal movement
        setHorizontalMovement(velX);
    }

    /**
     * Gets the current health
     * @return The current health
     */
    public int getHealth()
    {
        return health;
    }
}
