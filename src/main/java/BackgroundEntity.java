import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * A bg scroller
 * @see Entity
 */
public class BackgroundEntity extends Entity {

    private double scrollSpeed = 200; // Scroll speed

    private BufferedImage backgroundImage; // Bg image
    /**
     * Two copies of the image are stacked vertically and scroll together, so one always covers the
     * gap the other leaves.
     */
    private double y1 = 0; // Y position of the first bg
    private double y2; // Y position of the second bg
    private int windowHeight; // Height of the game window

    /**
     * @param ref The image filename for the bg
     * @param windowHeight The height of the game window
     */
    public BackgroundEntity(String ref, int windowHeight)
    {
        super(ref, 0, 0);
        this.windowHeight = windowHeight;

        try {
            backgroundImage = ImageIO.read(this.getClass().getResourceAsStream("/" + ref));
            // The second copy starts one image height above the first, touching its top edge.
            y2 = -backgroundImage.getHeight();
        } 
        catch (IOException e)
        {
            System.out.println("Error loading the image: " + e.getMessage());
        }
    }

    /**
     * @param delta The time taken since the last frame
     */
    @Override
    public void move(long delta)
    {
        // Speed is in pixels per second and delta in milliseconds; at 200 and a 16 ms frame this
        // moves 3.2 pixels.
        double move = scrollSpeed * delta / 1000;
        y1 += move;
        y2 += move;

        // A copy that has scrolled past the bottom is moved directly above the other; the second
        // check uses the already updated first position.
        if (y1 >= windowHeight)
        {
            y1 = y2 - backgroundImage.getHeight();
        }
        if (y2 >= windowHeight)
        {
            y2 = y1 - backgroundImage.getHeight();
        }
    }

    /** The bg does nothing here
     *  @param other The entity that the bg has collided with
     */
    @Override
    public void collidedWith(Entity other) {}

    /**
     * The background never takes part in collisions.
     */
    @Override
    public boolean collidesWith(Entity e) {
        return false;
    }

    /**
     * @param g The graphics context
     */
    @Override
    public void draw(Graphics g)
    {
        g.drawImage(backgroundImage, (int) x, (int) y1, null);
        g.drawImage(backgroundImage, (int) x, (int) y2, null);
    }

    /**
     * Sets the bg scroll speed
     * @param speed
     */
    public void setScrollSpeed(double speed) {

        scrollSpeed = speed;
    }

    /**
     * Gets the bg scroll speed
     * @return The bg scroll speed
     */
    public double getScrollSpeed() {
        return scrollSpeed;
    }

}
