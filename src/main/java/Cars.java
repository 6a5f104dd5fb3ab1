/**
 * Cars
 */
public class Cars {
    // Attributes
    private double maxSpeed = 600; // Maximum speed
    private double acceleration = 300; // Acceleration
    private double turnSpeed = 500; // Turn speed
    private double friction = 50; // Friction
    private double braking = 500; // Braking when pushing down arrow key
    /**
     * Durability and sprite are public and can be changed directly as well as read through the
     * getters.
     */
    public int durability; // Durability of the car aka health
    public String sprite; // The image filename for the car

    // Constructor
    /**
     * @param maxSpeed The max speed
     * @param acceleration The acceleration
     * @param turnSpeed The turn speed
     * @param friction The friction
     * @param braking The braking
     * @param durability The durability
     * @param sprite The image filename for the car
     */
    public Cars(double maxSpeed, double acceleration, double turnSpeed, double friction, double braking, int durability, String sprite) {
        // This is the only constructor and it sets every field, so the defaults above are always
        // replaced.
        this.maxSpeed = maxSpeed;
        this.acceleration = acceleration;
        this.turnSpeed = turnSpeed;
        this.friction = friction;
        this.durability = durability;
        this.braking = braking;
        this.sprite = sprite;
    }

    // Getters
    public double getMaxSpeed() {
        return maxSpeed;
    }

    public double getAcceleration() {
        return acceleration;
    }

    public double getTurnSpeed() {
        return turnSpeed;
    }

    public double getFriction() {
        return friction;
    }

    public int getDurability() {
        return durability;
    }

    public String getSprite() {
        return sprite;
    }

    public double getBraking() {
        return braking;
    }
}
