import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The level map, in 16-pixel tiles. A /mapN.bin file holds a byte for the columns, one for the
 * rows, then one code per tile, row by row: 1 path, 2 buildable ground. A tower's tile reads 4 and
 * the rest of its 2x2 footprint 5. The tile drawn, from /tile.png, is kept apart from the code.
 */
public class TileMap {
    public static int[] cols = new int[1];
    public static int[] rows = new int[1];
    // set when the map changes, so that drawView draws it again
    public static boolean dirty;
    private static byte[][] codes;
    private static byte[][] tiles;
    private static Image picture;

    public void load(String path) {
        try {
            DataInputStream in = new DataInputStream(TileMap.class.getResourceAsStream(path));
            // Unsigned bytes, so a map has at most 255 columns and 255 rows.
            cols[0] = in.readUnsignedByte();
            rows[0] = in.readUnsignedByte();
            codes = new byte[rows[0]][cols[0]];
            tiles = new byte[rows[0]][cols[0]];
            for (int y = 0; y < rows[0]; y++) {
                in.readFully(codes[y]);
                // tiles starts as a copy of codes, so each tile is drawn from its code's cell
                // until setFootprint changes it.
                System.arraycopy(codes[y], 0, tiles[y], 0, cols[0]);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set even when reading failed; the error is only printed.
        dirty = true;
    }

    // the code of tile (x, y), 0 off the map
    public static int getTile(int x, int y) {
        // Off the map reads 0, which no code uses for path or ground.
        if (x < 0 || y < 0 || x >= cols[0] || y >= rows[0]) {
            return 0;
        }
        // Indexed row first.
        return codes[y][x];
    }

    // draws value over the 2x2 footprint at (x, y), and marks it a tower's or free ground
    public static void setFootprint(int x, int y, byte value, boolean occupied) {
        for (int i = 0; i < 4; i++) {
            // i % 2 picks the row and i / 2 the column: (x, y), (x, y+1), (x+1, y), (x+1, y+1). So
            // i 0 is the top left tile, and the whole footprint must lie on the map.
            tiles[y + i % 2][x + i / 2] = value;
            codes[y + i % 2][x + i / 2] = (byte) (!occupied ? 2 : i == 0 ? 4 : 5);
        }
        dirty = true;
    }

    // draws the map's visible part, 240x272 above the HUD, from map pixel (x, y)
    public void drawView(int x, int y) {
        if (dirty) {
            // The whole map is drawn again only after a change; a 15 by 17 map makes a 240 by 272
            // image.
            picture = Image.createImage(cols[0] << 4, rows[0] << 4);
            Graphics g = picture.getGraphics();
            Image sheet = ImageLoader.loadImage("/tile.png");
            g.setColor(0);
            g.fillRect(0, 0, cols[0] << 4, rows[0] << 4);
            for (int ty = 0; ty < rows[0]; ty++) {
                for (int tx = 0; tx < cols[0]; tx++) {
                    // Value v picks the 16-pixel cell at x = v * 16 on the sheet's top row.
                    g.drawRegion(sheet, tiles[ty][tx] << 4, 0, 16, 16, 0, tx << 4, ty << 4, Graphics.TOP | Graphics.LEFT);
                }
            }
            dirty = false;
        }
        Graphics g = GameCanvas.screenGraphics;
        // The clip stays set after this returns.
        g.setClip(0, 0, 240, 272);
        // Drawn at (-x, -y), so map pixel (x, y) lands at the screen's top left.
        g.drawImage(picture, -x, -y, Graphics.TOP | Graphics.LEFT);
    }
}
