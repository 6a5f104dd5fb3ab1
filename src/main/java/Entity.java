import java.awt.Graphics;
import java.awt.image.BufferedImage;

/**
 * Anything that moves on the road: the bg, the car, the traffic and the coins
 */
public abstract class Entity {
    protected double x; // Left edge of the sprite
    protected double y; // Top edge of the sprite
    protected double dx; // Horizontal speed in pixels per second
    protected double dy; // Vertical speed in pixels per second
    protected BufferedImage sprite; // The image drawn for this entity

    // Hitbox used by the subclasses for collision detection
    protected int hitboxOffsetX;
    protected int hitboxOffsetY;
    protected int hitboxWidth;
    protected int hitboxHeight;

    /**
     * @param ref The image filename for the sprite
     * @param x Initial x position
     * @param y Initial y position
     */
    public Entity(String ref, int x, int y) {
        this.sprite = SpriteStore.get().getSprite(ref);
        this.x = x;
        this.y = y;
    }

    /**
     * @param delta The time taken since the last frame in milliseconds
     */
    public void move(long delta) {
        x += (delta * dx) / 1000;
        y += (delta * dy) / 1000;
    }

    /**
     * @param dx The horizontal speed in pixels per second
     */
    public void setHorizontalMovement(double dx) {
        this.dx = dx;
    }

    /**
     * @param g The graphics context
     */
    public void draw(Graphics g) {
        g.drawImage(sprite, (int) x, (int) y, null);
    }

    public int getX() {
        return (int) x;
    }

    public int getY() {
        return (int) y;
    }

    /**
     * Sets the speed from the game state, each frame
     */
    public void updateMovement() {}

    /**
     * Logic run on every entity after the game asked for it with updateLogic
     */
    public void doLogic() {}

    /**
     * @param other The entity to check for collision with
     * @return True if this entity touches the other one
     */
    public abstract boolean collidesWith(Entity other);

    /**
     * @param other The entity that this entity has collided with
     */
    public abstract void collidedWith(Entity other);
}
