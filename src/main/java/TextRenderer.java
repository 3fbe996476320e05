import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Text in the game font (wrapping, drawing, paging, the dialog box), a random number and a live
 * enemy.
 */
public class TextRenderer {
    private static Random random = new Random();

    // splits text into lines of at most width pixels, word by word; a longer word by character
    public static String[] wrapText(String text, int width, int flags) {
        // GameCanvas.font must be set before any text is wrapped.
        Font font = GameCanvas.font;
        Vector lines = new Vector();
        String line = "";
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end < 0) {
                end = text.length();
            }
            String word = text.substring(start, end);
            start = end + 1;
            // The first word of a line gets no leading space.
            String joined = line.length() == 0 ? word : line + " " + word;
            if (font.stringWidth(joined) <= width) {
                line = joined;
                continue;
            }
            // A word that does not fit closes the open line and is then broken by character. Its
            // tail stays open, so later words can join it.
            if (line.length() > 0) {
                lines.addElement(line);
            }
            line = "";
            for (int i = 0; i < word.length(); i++) {
                // A line always takes at least one character, even one wider than width, so the
                // loop always ends.
                if (line.length() > 0 && font.stringWidth(line + word.charAt(i)) > width) {
                    lines.addElement(line);
                    line = "";
                }
                line += word.charAt(i);
            }
        }
        // Empty text gives an empty array.
        if (line.length() > 0) {
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public static void drawText(Graphics g, String text, int x, int y, int style, int color, int anchor) {
        g.setColor(color);
        g.drawString(text, x, y, anchor);
    }

    // the next page, or 0 past the last
    public static int nextPage(int page, int last) {
        // With last 2, page 2 goes to 0.
        return page + 1 <= last ? page + 1 : 0;
    }

    public static void drawTextBox(Graphics g, int x, int y, int w, int h) {
        g.setColor(0x102040);
        g.fillRect(x, y, w, h);
        g.setColor(0xa0a0a0);
        g.drawRect(x, y, w - 1, h - 1);
    }

    // min to max, both included
    public static int randomInt(int min, int max) {
        // Needs max >= min, as nextInt takes only a positive bound. randomInt(20, 30) draws from
        // 11 values.
        return min + random.nextInt(max - min + 1);
    }

    // the index of a live enemy in enemies[from..to), else of the next one due to enter, or from
    // when there is none
    public static int findTarget(int from, int to) {
        for (int i = from; i < to; i++) {
            if (GameCanvas.enemies[i] != null && GameCanvas.enemies[i].hp > 0) {
                return i;
            }
        }
        // The next slot is returned if it is filled, live or not. from is returned even when empty
        // or dead, so callers must check what they get.
        return to < GameCanvas.enemies.length && GameCanvas.enemies[to] != null ? to : from;
    }
}
