import java.awt.Rectangle;

/**
 * Coin
 * @see Entity
 */
public class Coin extends Entity
{
    private double moveSpeed = 200; // Move speed
    private boolean got = false; // Whether the coin has been picked up
    private Game game; // Reference to the main game class

    /**
     * @param g The main game class
     * @param ref The image filename for the coin
     * @param newX The x position of the coin
     * @param newY The y position of the coin
     */
    public Coin(Game g, String ref, int newX, int newY)
    {
        super(ref, newX, newY); // Call the parent class constructor
        game = g; // Store the reference to the game class

        // This adds to whatever dy the parent set; updateMovement later replaces it with a value
        // tied to the scroll speed.
        dy += moveSpeed; // Set the move speed

        // Set the hitbox offset and size
        hitboxOffsetX = 20;
        hitboxOffsetY = 20;
        // The hitbox is inset 20 pixels on every side, so a 60 pixel sprite gives a 20 pixel box;
        // at 40 pixels or less the size is not positive and Rectangle.intersects reports no
        // overlap.
        hitboxWidth = sprite.getWidth() - 2 * hitboxOffsetX;
        hitboxHeight = sprite.getHeight() - 2 * hitboxOffsetY;
    }

    @Override
    /**
     * Updates the coins position based on the background scroll speed
     */
    public void updateMovement()
    {
        // Get the background scroll speed
        double bg = game.background.getScrollSpeed(); // Get the background scroll speed
        // The coin moves 50 pixels per second slower than the road; at scroll speed 200 it moves
        // at 150, and below 50 it drifts upward.
        dy = bg - 50; // Set the vertical speed
    }

    // Move the coin
    @Override
    public void move(long delta)
    {
        // Call the parent method to move the entity
        super.move(delta);

        // Check if the coin has moved off the screen
        if (y > 900)
        {
            // Request a logic update so the coin gets removed
            game.updateLogic();
        }
    }

    /**
     * Removal happens here, in response to the logic update requested once the coin passes y 900.
     */
    @Override
    public void doLogic()
    {
        // Remove the coin from the game
        game.removeEntity(this);
    }

    @Override
    public void collidedWith(Entity other) {}

    /**
     * @param other The entity to check for collision with
     * @return True if the coin collides with another entity
     */
    @Override
    public boolean collidesWith(Entity other) { // Overriding the collidesWith method
        Rectangle me = new Rectangle((int) x + hitboxOffsetX, (int) y + hitboxOffsetY, hitboxWidth, hitboxHeight); // Create a rectangle for this entity with hitbox offsets
        // The other entity's box uses the hitbox fields as declared on Entity.
        Rectangle him = new Rectangle(other.getX() + other.hitboxOffsetX, other.getY() + other.hitboxOffsetY, other.hitboxWidth, other.hitboxHeight); // Create a rectangle for the other entity with hitbox offsets

        return me.intersects(him); // Check if the two rectangles intersect
    }
}
