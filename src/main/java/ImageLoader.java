import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Static cache of images and animation files, each loaded once by its path.
 */
public class ImageLoader {
    private static Hashtable images = new Hashtable();
    private static Hashtable sprites = new Hashtable();

    public static Image loadImage(String path) {
        Image image = (Image) images.get(path);
        if (image == null) {
            try {
                image = Image.createImage(path);
                images.put(path, image);
            } catch (Exception e) {
                System.out.println("Image " + path + ": " + e);
            }
        }
        return image;
    }

    public static void releaseImage(String path) {
        images.remove(path);
    }

    // an /a/*.dat animation file
    public static Sprite loadSprite(String path) {
        Sprite sprite = (Sprite) sprites.get(path);
        if (sprite == null) {
            try {
                sprite = new Sprite(path);
                sprites.put(path, sprite);
            } catch (Exception e) {
                System.out.println("Animation " + path + ": " + e);
            }
        }
        return sprite;
    }

    public static void releaseData(String path) {
        sprites.remove(path);
    }

    // every animation file
    public static void reset() {
        sprites.clear();
    }

    // every image
    public static void releaseAll() {
        images.clear();
    }
}
