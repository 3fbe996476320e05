/*
 * Keeps two path-keyed caches, one of images and one of Sprite animation files, filled by a single
 * load routine on first request. A Sprite's constructor fetches its sheet through loadImage, so
 * that picture stays in the image cache after releaseSprite; releasing only drops entries, and the
 * next load reads the resource again.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Static cache of images and animation files, each loaded once by its path.
 */
public class ImageLoader {
    private static Hashtable images = new Hashtable();
    private static Hashtable sprites = new Hashtable();

    public static Image loadImage(String path) {
        return (Image) load(images, path);
    }

    public static void releaseImage(String path) {
        images.remove(path);
    }

    // an /a/*.dat animation file
    public static Sprite loadSprite(String path) {
        return (Sprite) load(sprites, path);
    }

    public static void releaseSprite(String path) {
        sprites.remove(path);
    }

    // every animation file
    public static void releaseAllSprites() {
        sprites.clear();
    }

    // every image
    public static void releaseAllImages() {
        images.clear();
    }

    private static Object load(Hashtable cache, String path) {
        Object item = cache.get(path);
        if (item == null) {
            try {
                // Which table was passed, compared by identity, decides whether an Image or a
                // Sprite is built.
                item = cache == images ? (Object) Image.createImage(path) : new Sprite(path);
                cache.put(path, item);
            } catch (Exception e) {
                // Nothing is stored on failure, so this call returns null and the next one for the
                // same path tries again.
                System.out.println(path + ": " + e);
            }
        }
        return item;
    }
}
