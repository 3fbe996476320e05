import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One animation file (/a/*.dat), in text: "image frameWidth frameHeight" on the first line, then
 * one line of frame numbers for each action. Frames number the image's cells left to right, then
 * top to bottom.
 */
public class Sprite {
    private Image image;
    private int frameWidth;
    private int frameHeight;
    int[][] actions;

    Sprite(String path) throws IOException {
        // A missing file gives a null stream and fails on read; ImageLoader then prints it and
        // caches nothing.
        InputStream in = Sprite.class.getResourceAsStream(path);
        StringBuffer text = new StringBuffer();
        // Each byte becomes one char, so only single-byte text reads as written.
        for (int c = in.read(); c != -1; c = in.read()) {
            text.append((char) c);
        }
        in.close();
        // Trimming first drops a trailing newline, so no empty last action; split also trims each
        // line, which removes a \r.
        String[] lines = split(text.toString().trim(), '\n');
        String[] head = split(lines[0], ' ');
        // The sheet is loaded through the shared image cache, so sprites on one image share it.
        image = ImageLoader.loadImage(head[0]);
        frameWidth = Integer.parseInt(head[1]);
        frameHeight = Integer.parseInt(head[2]);
        // One action per line after the header. A blank line fails parseInt and the whole sprite
        // is not cached.
        actions = new int[lines.length - 1][];
        for (int i = 0; i < actions.length; i++) {
            String[] frames = split(lines[i + 1], ' ');
            actions[i] = new int[frames.length];
            for (int j = 0; j < frames.length; j++) {
                actions[i][j] = Integer.parseInt(frames[j]);
            }
        }
    }

    private static String[] split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // Separators next to each other give an empty part, so two spaces in a frame line fail
        // parseInt.
        for (int end = text.indexOf(separator); end >= 0; end = text.indexOf(separator, start)) {
            parts.addElement(text.substring(start, end).trim());
            start = end + 1;
        }
        parts.addElement(text.substring(start).trim());
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    // draws the frame centred on (x, y)
    public void draw(Graphics g, int x, int y, boolean flipX, boolean flipY, int frame) {
        // A 128-pixel-wide image of 32-pixel frames has 4 columns, so frame 6 is cut from (64,
        // 32).
        int columns = image.getWidth() / frameWidth;
        // TRANS_MIRROR for x, TRANS_MIRROR_ROT180 for y, TRANS_ROT180 for both
        int transform = (flipX ? 2 : 0) ^ (flipY ? 1 : 0);
        g.drawRegion(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight,
                transform, x, y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
