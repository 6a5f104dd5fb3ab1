/*
 * Models an oncoming traffic car that moves down the screen at the road scroll speed minus its own
 * speed and queues its own removal once below y 950. Each frame Game calls move and then
 * updateMovement, which scans Game's live entity list for the nearest traffic car above in the
 * same lane and slows to a crawl when it is close.
 */
import java.awt.Rectangle;

public class TrafficCars extends Entity {
    /**
     * Own speed, 100 to 500, handed in by Game.addTrafficCar.
     */
    private double moveSpeed;
    private Game game;

    public TrafficCars(Game game, String spritePath, int newX, int newY, int moveSpeed) {
        // pass the actual parameters through to the super class constructor
        super(spritePath, newX, newY);
        this.game = game;
        dy += moveSpeed;  // vertical movement speed
        // Shrinks the hitbox by 13 px on each side and 5 px top and bottom; a 60 px wide sprite
        // gives a 34 px wide box.
        this.hitboxOffsetX = 13;
        this.hitboxOffsetY = 5;
        this.hitboxWidth = sprite.getWidth() - 2 * hitboxOffsetX;
        this.hitboxHeight = sprite.getHeight() - 2 * hitboxOffsetY;


        this.moveSpeed = moveSpeed;
        // dy starts equal to moveSpeed, and updateMovement replaces it each frame.
        dy = moveSpeed;
    }

    @Override
    public void move(long delta) {
        super.move(delta);
        // 950 is below the 900 px canvas, so the car is fully off screen when removed.
        if (y > 950) {
            game.removeEntity(this);
        }
    }

    /**
     * Finds the nearest traffic car above this one whose x differs by at most 5 px, which covers
     * cars in the same lane centre.
     */
    public TrafficCars getCarInFront() {
        TrafficCars closest = null;
        double closestDistance = Double.MAX_VALUE;

        for (Entity e : game.getEntities()) {
            if (e instanceof TrafficCars other) {
                if (other == this) continue;
                if (Math.abs(other.x - this.x) > 5) continue;
                if (other.y < this.y) {
                    double distance = this.y - other.y;
                    if (distance < closestDistance) {
                        closestDistance = distance;
                        closest = other;
                    }
                }
            }
        }
        return closest;
    }

    @Override
    public void updateMovement() {
        TrafficCars front = getCarInFront();
        double bg = game.background.getScrollSpeed();

        if (front != null) {
            double distance = this.getY() - front.getY();
            if (distance < 20) {
                double crawlSpeed = 2;
                // When the gap is under 20 px, dy is kept at 2 or more; with a scroll speed of 50
                // and an own speed of 300, 50 - 300 = -250 becomes 2.
                dy = Math.max(crawlSpeed, bg - this.moveSpeed);
                return;
            }
        }
        dy = bg - this.moveSpeed;
    }

    @Override
    public void doLogic() {
        // no internal logic needed for traffic cars
    }

    @Override
    public void collidedWith(Entity other) {
        // Game notifies both cars of a hit, so a traffic-on-traffic collision queues both for
        // removal.
        if (other instanceof TrafficCars) {
            game.removeEntity(other);
        }
    }

    @Override
    public boolean collidesWith(Entity other) {
        // Hitbox x and y are truncated to int before the rectangles are built.
        Rectangle me = new Rectangle(
                (int) this.x + this.hitboxOffsetX,
                (int) this.y + this.hitboxOffsetY,
                this.hitboxWidth,
                this.hitboxHeight
        );
        Rectangle him = new Rectangle(
                other.getX() + other.hitboxOffsetX,
                other.getY() + other.hitboxOffsetY,
                other.hitboxWidth,
                other.hitboxHeight
        );
        return me.intersects(him);
    }
}
