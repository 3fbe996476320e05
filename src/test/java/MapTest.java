/*
 * Plays level one of the campaign from the keypad to check two map rules. Building a tower
 * rewrites the tiles under it, and selling it restores them. The cursor scrolls the view at the
 * screen edge but never past the map's edge. Both tests share the session started in levelOne, and
 * 25 presses each way is enough to reach either edge from any cursor position.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

public class MapTest extends Phone {
    @BeforeClass
    public static void levelOne() throws Exception {
        toMenu();
        toPlay(0, 0);
    }

    @Test
    public void towerMarksItsTileAndItsSaleFreesTheGround() throws Exception {
        key('8', 2);
        int x = getInt("cursorMapX") / 16;
        int y = getInt("cursorMapY") / 16;
        // Two steps down leave the cursor on ground tile 2. The build writes 4 at the tower's
        // anchor tile and 5 at the tile diagonally below right.
        assertEquals(2, TileMap.getTile(x, y));
        build('1');
        assertEquals(4, TileMap.getTile(x, y));
        assertEquals(5, TileMap.getTile(x + 1, y + 1));
        // 5 opens the tower's menu and # sells the tower; the ten frames let the sale settle
        // before the tiles are read.
        key('5', 1);
        key('#', 1);
        frames(10);
        assertEquals(2, TileMap.getTile(x, y));
        assertEquals(2, TileMap.getTile(x + 1, y + 1));
        key('#', 1);
    }

    @Test
    public void cursorScrollsTheMapAtTheScreenEdgeAndStopsAtTheMapEdge() throws Exception {
        int width = TileMap.cols[0] * 16;
        int height = TileMap.rows[0] * 16;
        key('6', 25);
        key('2', 25);
        // With 16-pixel tiles, the cursor stops two tiles short of the right edge, at width - 32,
        // which is screen x 208 on the 240-wide screen. For a 40-column map that is 608, with the
        // offset at 240 - 640 = -400.
        assertEquals(width - 32, getInt("cursorMapX"));
        assertEquals(208, getInt("cursorScreenX"));
        assertEquals(240 - width, GameCanvas.offsetDx);
        key('8', 25);
        assertEquals(height - 32, getInt("cursorMapY"));
        assertEquals(240, getInt("cursorScreenY"));
        assertEquals(272 - height, GameCanvas.offsetDy);
        key('4', 25);
        key('2', 25);
        assertEquals(0, getInt("cursorMapX"));
        assertEquals(0, GameCanvas.offsetDx);
        assertEquals(0, getInt("cursorMapY"));
        assertEquals(0, GameCanvas.offsetDy);
    }
}
