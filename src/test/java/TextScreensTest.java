/*
 * Checks two text screens from a shared main-menu session. In help, the loop adds each page's line
 * count until 6 wraps pageIndex back to 0, so every wrapped line is counted once, and each line
 * must fit the box width less the text offset. On the achievements list, 20 steps down stop at
 * entry 12, the thirteenth.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class TextScreensTest extends Phone {
    @BeforeClass
    public static void menu() throws Exception {
        toMenu();
    }

    @Test
    public void helpPagesShowEachWrappedLineOnceThenWrapToTheFirstPage() throws Exception {
        key('4', 3);
        key('5', 1);
        waitForScreen(7, 5000);
        String[] lines = (String[]) get("wrappedLines");
        int perPage = getInt("helpLines");
        assertTrue(lines.length > perPage);
        int shown = 0;
        do {
            // The last page holds only the remainder; with 23 lines at 10 per page, the pages add
            // 10, 10 and 3.
            shown += Math.min(perPage, lines.length - getInt("pageIndex") * perPage);
            key('6', 1);
        } while (getInt("pageIndex") != 0);
        assertEquals(lines.length, shown);
        for (int i = 0; i < lines.length; i++) {
            assertTrue(GameCanvas.font.stringWidth(lines[i]) <= getInt("boxWidth") - getInt("textOffset"));
        }
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
    }

    @Test
    public void achievementsListScrollsToItsThirteenthEntryAndNoFurther() throws Exception {
        key('6', 5);
        key('5', 1);
        waitForScreen(17, 5000);
        key('8', 20);
        assertEquals(12, getInt("achievementScroll") + getInt("achievementRow"));
        key('5', 1);
        assertTrue((Boolean) get("achievementDetailShown"));
        key('5', 1);
        key(SOFT_RIGHT);
        waitForScreen(3, 5000);
    }
}
