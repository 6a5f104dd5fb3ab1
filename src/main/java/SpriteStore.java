import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;

import javax.imageio.ImageIO;

/**
 * Loads each sprite once from the classpath and serves it again from then on
 */
public class SpriteStore {
    private static final SpriteStore single = new SpriteStore();

    private HashMap<String, BufferedImage> sprites = new HashMap<>();

    /**
     * @return The one sprite store
     */
    public static SpriteStore get() {
        return single;
    }

    /**
     * @param ref The image filename, relative to the classpath root
     * @return The image
     */
    public synchronized BufferedImage getSprite(String ref) {
        BufferedImage sprite = sprites.get(ref);
        if (sprite == null) {
            try {
                sprite = ImageIO.read(getClass().getResource("/" + ref));
            } catch (IOException e) {
                throw new UncheckedIOException("Can't load " + ref, e);
            }
            sprites.put(ref, sprite);
        }
        return sprite;
    }
}
