import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable
{

    /**
     * valueTable is not read or written in paint.
     */
    private int[] valueTable;

    public static boolean soundOn=true;
    /**
     * Holds 1..15 when chosen from the grid and 16..18 when chosen from the second list.
     */
    public static int level = 0;
    private static Vector buildings;
    private Building menu;
    public static int level2;
    private boolean creditsShown;

    private int creditsScroll;

    private static byte screenState;
    public static Image background;
    private static int frameCounter;
    private static boolean gameOver;
    private static boolean battleActive;
    //帮助屏幕可以显示8行
    private int helpLines = 8;
    private boolean autoReplay = true;
    private static byte returnScreen;

    public static int chosenIndex=0;
    public static int sharedCount;
    public static int stepCounter = 0;
    public static int globalIndex;
    /**
     * One entry per achievement, 13 in all. The achievement list screen scrolls over this length.
     */
    private static int[] achievements = new int[13];

    private static int playerX;
    private static int playerY;
    private int checkpointX;
    private int checkpointY;
    public static int blinkTimer = 0;
    public static int baseDelay = 0;
    public static int progress;

    private int gameSpeed = 1;
    private int[] baseLayer;
    private int[][] layers;
    public static Image[] icons = new Image[3];

    private int bonusCount = 0;
    private int bonusTimer;

    private int topMenuIndex = 9;
    private int actionPhase;
    private boolean aboutShown;
    private boolean achievementDirty;
    private static boolean waveActive = false;

    /**
     * One completion flag per step of the step-by-step sequence (12 + 23 = 35), and 0 means not
     * done yet.
     */
    static byte[] flagBytes = new byte[12 + 23];

    public static int gold = 3500;
    private boolean paused;
    private boolean paused2;
    private int progressY;
    private int menuCursor;
    private int pageIndex;
    private int lineCount;
    private int linesPerPage;
    private boolean menuWrap;
    private int bestScore;
    private int bestLevel;
    private byte state;
    private byte maxLevel = 5;
    private int cursorIndex;

    private boolean animating;

    private byte pendingScreen;
    private boolean pendingMusic;
    private boolean dialogShown;
    private boolean playingSequence;
    private boolean askingSound;

    public static Graphics screenGraphics;

    private static Image backgroundImage2;
    private static Image iconImage;


    private static int animFrame = 0;
    static Font font;
    //上一次按下的按钮，
    private int keysPressed;
    //正在按住的按钮
    private int heldKeys;
    private int cursorX;
    private boolean inputLocked = false;


    protected final void paint(Graphics g)
    {
        screenGraphics = g;
        g.setFont(font);
        int input = keysPressed;
        // The press mask is copied and then cleared, so each press is handled in exactly one
        // frame. A press that arrives during this paint is kept for the next one.
        this.keysPressed = 0;

        int held = heldKeys;
        // Keys whose bits were gathered in cursorX are toggled out of heldKeys once, and cursorX
        // is cleared so the toggle is not repeated next frame. The local held keeps the mask from
        // before this toggle, so handlers this frame still see those keys as held.
        this.heldKeys ^= cursorX;
        this.cursorX = 0;

        try
        {
            switch(screenState)
            {
                case 1:
                    // Either 0x20 or 0x10 counts as confirm here, the same as on the other yes/no
                    // screens, and 0x40 is back. Both answers lead to the main menu.
                    if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                    {
                        System.out.println("M\u1edf \u00e2m nh\u1ea1c");
                        creditsShown = true;
                        playMusic("menu", true, 1);
                        setScene((byte)2);

                    }
                    else
                    {
                        if((countActionBits(input) & 0x40) != 0)
                        {
                            System.out.println("T\u1eaft \u00e2m nh\u1ea1c");
                            creditsShown = false;
                            setScene((byte)2);
                        }

                    }
                    break;

                case 2:
                    updateScreen();
                    break;

                case 3:

                    // While gameSpeed is 0 the menu ignores input. It becomes 1 once inputLocked
                    // is set.
                    if(gameSpeed == 0)
                    {
                        if(inputLocked)
                            gameSpeed = 1;
                        break;
                    }

                    if((countActionBits(input) & 1) != 0)
                    {
                        // Selection wraps at both ends of menuItems.
                        if(animFrame <= 0)
                            animFrame = menuItems.length - 1;
                        else
                            animFrame--;
                    }
                    else
                    {
                        if((countActionBits(input) & 2) != 0)
                        {
                            if(animFrame >= menuItems.length - 1)
                                animFrame = 0;
                            else
                                animFrame++;
                        }
                        else
                        {
                            if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                            {
                                switch(animFrame)
                                {
                                    case 0:
                                        resetSelection();
                                        creditsScroll = 0;
                                        // soundOn decides whether the step-by-step sequence (14)
                                        // or level select (15) opens next. Entries 0 and 2 differ
                                        // only in creditsScroll, which chooses which list screen
                                        // 15 shows.
                                        if(soundOn)
                                            setScene((byte)14);
                                        else
                                            setScene((byte)15);
                                        break;


                                    case 1:
                                        setScene((byte)18);
                                        break;

                                    case 2:
                                        resetSelection();
                                        creditsScroll = 1;
                                        if(soundOn)
                                            setScene((byte)14);
                                        else
                                            setScene((byte)15);
                                        break;

                                    case 3:
                                        setScene((byte)50);
                                        stopMusic();
                                        break;

                                    case 4:
                                        // Toggles menu music. creditsShown holds whether music is
                                        // on, and other screens read it to restart the music.
                                        if(creditsShown)
                                        {
                                            creditsShown = false;
                                            stopMusic();
                                        }
                                        else {
                                            creditsShown = true;
                                            playMusic("menu", true, 1);
                                        }
                                        break;

                                    case 5:
                                        setScene((byte)17);
                                        break;

                                    case 6:
                                        resetSelection();
                                        setScene((byte)7);
                                        break;

                                    case 7:

                                        resetSelection();
                                        setScene((byte)6);
                                        break;

                                    case 8:

                                        setScene((byte)8);
                                        stopMusic();
                                        break;
                                }
                            }
                        }
                    }
                    break;

                case 6:

                    // A page index left over from a longer text is reset before use. With
                    // helpLines 8 and lineCount 20, pages 0..2 are valid, and page 3 (24 >= 20)
                    // wraps back to 0.
                    if(pageIndex * helpLines >= lineCount)
                    {
                        menuWrap = false;
                        pageIndex = 0;
                    }

                    if((countActionBits(input) & 1) != 0) {
                        if (pageIndex - 1 < 0)
                            pageIndex = 0;
                        else
                            pageIndex--;
                    }

                    else if((countActionBits(input) & 2) != 0)
                    {
                        // After advancing, reaching past the last line wraps the text back to its
                        // first page.
                        pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                        if(pageIndex * helpLines >= lineCount)
                        {
                            menuWrap = false;
                            pageIndex = 0;
                        }
                    }
                    if((countActionBits(input) & 0x40) != 0)
                    {
                        pageIndex = 0;
                        menuWrap = false;
                        setScene((byte)3);
                    }

                    break;

                case 7:

                    if(pageIndex * helpLines >= lineCount) {
                        menuWrap = false;
                        pageIndex = 0;
                    }

                    if((countActionBits(input) & 1) != 0) {
                        if (pageIndex - 1 < 0)
                            pageIndex = 0;
                        else
                            pageIndex--;
                    }

                    else if((countActionBits(input) & 2) != 0)
                    {
                        pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                        if(pageIndex * helpLines >= lineCount)
                        {
                            menuWrap = false;
                            pageIndex = 0;
                        }
                    }
                    if((countActionBits(input) & 0x40) != 0)
                    {
                        pageIndex = 0;
                        menuWrap = false;
                        // autoReplay decides whether back goes to the main menu or returns to the
                        // running game on screen 9.
                        if(autoReplay)
                        {
                            setScene((byte)3);
                        }
                        else
                        {
                            setScene((byte)9);
                            paused2 = true;
                            // Returning to the game screen sets maxLevel to 2 here, the same as in
                            // screens 8, 19 and 20.
                            if(returnScreen == 9)
                                maxLevel = 2;
                        }
                    }
                    break;


                case 8:

                    if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                    {
                        setScene((byte)51);
                    }
                    else
                    {
                        if((countActionBits(input) & 0x40) != 0)
                        {
                            // Back drops the two image references before leaving, and menu music
                            // restarts if it was on.
                            backgroundImage2 = null;
                            iconImage = null;
                            setScene(returnScreen);
                            if(returnScreen == 9)
                                maxLevel = 2;
                            if(creditsShown)
                                playMusic("menu", true, 1);
                        }
                    }
                    break;

                case 9:

                    // Input on the game screen is ignored until paused2 is set.
                    if(!paused2) break;
                    handleInput(input, held);
                    break;

                case 14:

                    if(!paused2) break;

                    if((countActionBits(input) & 0x40) != 0)
                    {
                        // Back also clears soundOn, so skipping the sequence has the same effect
                        // as finishing it on later visits from the main menu.
                        soundOn = false;
                        resetLevel();
                        setScene((byte)15);
                    }

                    // each step waits for its own trigger, then marks itself done
                    if(flagBytes[0] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            // The text closes once the current page starts at or past the last
                            // line. For example, with linesPerPage 4 and lineCount 10, pageIndex 3
                            // gives 12 >= 10, so the step completes. A single-line text (lineCount
                            // 1) completes on the first press.
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[0] = 1;
                            }
                        }
                    }
                    else if(flagBytes[1] == 0)
                    {

                        if((countActionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[1] = 1;
                            }
                        }
                    }
                    else if(flagBytes[2] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[2]= 1;
                            }

                        }
                    }
                    else if(flagBytes[3] == 0)
                    {
                        // These values are assigned on every frame while this step waits, so
                        // anything that changes them in the meantime is overwritten.
                        baseDelay = 272;
                        blinkTimer = 240;
                        if((countActionBits(input) & 1) != 0 || (countActionBits(input) & 2) != 0 || (countActionBits(input) & 4) != 0 || (countActionBits(input) & 8) != 0)
                            handleInput(input, held);

                        // Confirm finishes this step only while battleActive is set. Otherwise the
                        // press is ignored here and the step keeps waiting.
                        if((countActionBits(input) & 0x10) != 0 && battleActive)
                        {
                            handleInput(input, held);
                            flagBytes[3] = 1;
                            // The cursor position at the moment this step completes is stored
                            // here. Step 14 later divides it by 16 to get the cell where the
                            // building is placed, e.g. playerX 40 gives cell 2.
                            bestScore = playerX;
                            bestLevel = playerY;
                        }
                    }
                    else if(flagBytes[4] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[4] = 1;
                            }
                        }
                    }
                    else if(flagBytes[5] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            handleInput(input, held);
                            menuWrap = false;
                            pageIndex = 0;
                            flagBytes[5] = 1;
                        }
                    }
                    else if(flagBytes[6] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            // Before the list is emptied, each building's tile is set back to type
                            // 6 from its pixel position divided by 16. Otherwise the map would
                            // keep tiles for buildings that are no longer in the list.
                            for(int i = 0; i < buildings.size(); i++) {
                                TileMap.setTile(((Building)buildings.elementAt(i)).x / 16, ((Building)buildings.elementAt(i)).y / 16, (byte)6, false);
                            }
                            buildings.removeAllElements();
                            level2 = 0;
                            paused2 = false;
                            createTowers(baseLayer, layers[0]);
                            menuWrap = false;
                            pageIndex = 0;
                            flagBytes[6] = 1;
                        }

                    }
                    else if(flagBytes[7] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                menuWrap = false;
                                pageIndex = 0;
                                waveActive = true;
                                flagBytes[7] = 1;
                            }
                        }
                    }
                    else if(flagBytes[8] == 0)
                    {
                        // This step and the ones at progress 10, 15, 20 and 23 wait for game
                        // progress, not for a key. The test is exact equality, so the step
                        // completes only on a frame where progress equals that value.
                        if(progress == 5)
                        {
                            buildings.removeAllElements();
                            level2 = 0;
                            paused2 = false;
                            createTowers(baseLayer, layers[1]);
                            flagBytes[8] = 1;
                        }
                    }
                    else if(flagBytes[9] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[9] = 1;
                                waveActive = true;
                                advanceWave();
                            }
                        }
                    }
                    else if(flagBytes[10] == 0)
                    {
                        if(progress == 10)
                        {
                            buildings.removeAllElements();
                            level2 = 0;
                            paused2 = false;
                            createTowers(baseLayer, layers[2]);
                            flagBytes[10] = 1;
                        }
                    }
                    else if(flagBytes[11] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[11] = 1;
                                waveActive = true;
                                advanceWave();
                            }
                        }
                    }
                    else if(flagBytes[12] == 0)
                    {
                        if(progress == 15)
                        {
                            buildings.removeAllElements();
                            level2 = 0;
                            paused2 = false;
                            createTowers(baseLayer, layers[3]);
                            flagBytes[12] = 1;
                        }
                    }
                    else if(flagBytes[13] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            menuWrap = false;
                            pageIndex = 0;
                            flagBytes[13] = 1;
                            waveActive = true;
                            advanceWave();
                        }
                    }
                    else if(flagBytes[14] == 0)
                    {
                        if(progress == 20)
                        {
                            for(int i = 0; i < buildings.size(); i++) {
                                TileMap.setTile(((Building)buildings.elementAt(i)).x / 16, ((Building)buildings.elementAt(i)).y / 16, (byte)6, false);
                            }
                            buildings.removeAllElements();
                            level2 = 0;
                            paused2 = false;
                            // The positions saved in step 3 are pixel values, and dividing by 16
                            // turns them into tile cells. For example, bestScore 72 and bestLevel
                            // 40 give cell (4, 2).
                            int cellX = bestScore / 16;
                            int cellY = bestLevel / 16;
                            menu = new Building(1, cellX, cellY, 0, false);
                            TileMap.setTile(cellX, cellY, (byte)10, true);
                            // The vector was emptied just above, so this building sits at index 0.
                            // Steps 18 and 19 read element 0 and depend on that.
                            buildings.addElement(menu);
                            flagBytes[14] = 1;
                        }
                    }
                    else if(flagBytes[15] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[15] = 1;
                            }
                        }
                    }
                    else if(flagBytes[16] == 0)
                    {
                        // This step forwards both action bits and raw key bits to the game
                        // handler. It completes only when level2 reaches 3, whatever key was
                        // pressed.
                        if((countActionBits(input) & 0x10) != 0 || (countActionBits(input) & 1) != 0 || (countActionBits(input) & 2) != 0 || (countActionBits(input) & 4) != 0 || (countActionBits(input) & 8) != 0 || (input & 2) != 0 || (input & 8) != 0 || (input & 0x80) != 0 || (input & 0x200) != 0)
                        {
                            handleInput(input, held);
                        }
                        if(level2 == 3)
                            flagBytes[16] = 1;
                    }
                    else if(flagBytes[17] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[17] = 1;
                                waveActive = true;
                                advanceWave();
                            }
                        }
                    }
                    else if(flagBytes[18] == 0)
                    {
                        if(progress == 23)
                        {
                            ((Building)buildings.elementAt(0)).timer = 1900;
                            ((Building)buildings.elementAt(0)).released = true;
                            flagBytes[18] = 1;
                        }
                    }
                    else if(flagBytes[19] == 0)
                    {
                        // These are copied on every frame while this step waits, so the cursor and
                        // checkpoint stay on the building's cell until the player confirms.
                        checkpointX = playerX = ((Building)buildings.elementAt(0)).cellX;
                        checkpointY = playerY = ((Building)buildings.elementAt(0)).cellY;
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[19] = 1;
                            }
                        }
                    }
                    else if(flagBytes[20] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[20] = 1;
                            }
                        }
                    }
                    else if(flagBytes[21] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[21] = 1;
                            }
                        }
                    }
                    else if(flagBytes[22] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            handleInput(input, held);
                            flagBytes[22] = 1;
                        }
                    }
                    else if(flagBytes[23] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            handleInput(input, held);
                            flagBytes[23] = 1;
                        }
                    }
                    else if(flagBytes[24] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0){
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[24] = 1;
                            }
                        }
                    }
                    else if(flagBytes[25] == 0)
                    {
                        // This step reacts only to raw bit 0x400 and not to the confirm action.
                        // Steps 28 and 31 likewise wait on raw bits 1 and 0x800.
                        if((input & 0x400) != 0)
                        {
                            // unlockLevel is set before the input is handled, so the handler
                            // already sees the new value for this press.
                            Config.unlockLevel = 1;
                            handleInput(input, held);
                            flagBytes[25] = 1;
                        }
                    }
                    else if(flagBytes[26] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0){
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[26] = 1;
                            }
                        }
                    }
                    else if(flagBytes[27] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0){
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[27] = 1;
                            }
                        }
                    }
                    else if(flagBytes[28] == 0)
                    {
                        if((input & 1) != 0)
                        {
                            handleInput(input, held);
                            flagBytes[28] = 1;
                        }
                    }
                    else if(flagBytes[29] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[29] = 1;
                            }
                        }
                    }
                    else if(flagBytes[30] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0){
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[30] = 1;
                            }
                        }
                    }
                    else if(flagBytes[31] == 0)
                    {
                        if((input & 0x800) != 0)
                        {
                            handleInput(input, held);
                            flagBytes[31] = 1;
                        }
                    }
                    else if(flagBytes[32] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[32] = 1;
                            }
                        }
                    }
                    else if(flagBytes[33] == 0)
                    {
                        if((countActionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                menuWrap = false;
                                pageIndex = 0;
                                flagBytes[33] = 1;
                            }
                        }
                    }
                    else if(flagBytes[34] == 0 && (countActionBits(input) & 0x10) != 0)
                    {
                        pageIndex = TextRenderer.clamp(pageIndex, lineCount - 1);
                        if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                        {
                            menuWrap = false;
                            pageIndex = 0;
                            // Finishing the last step clears soundOn, so the main menu then opens
                            // level select (15) instead of this sequence.
                            soundOn = false;
                            achievements[0] = 1;
                            achievementDirty = true;

                            for(int i = 0; i < buildings.size(); i++)
                                TileMap.setTile(((Building)buildings.elementAt(i)).x / 16, ((Building)buildings.elementAt(i)).y / 16, (byte)6, false);
                            buildings.removeAllElements();
                            level2 = 0;
                            resetLevel();
                            setScene((byte)15);
                        }
                    }

                    break;

                case 15:

                    if(!paused2) break;
                    // creditsScroll 0 is a 15-cell grid of 5 per row. Up and down move a whole row
                    // and stop at the edge, e.g. cell 12 up goes to 7. Left and right wrap around
                    // 0..14.
                    if(creditsScroll == 0)
                    {
                        if((countActionBits(input) & 4) != 0)
                        {
                            if(menuCursor - 5 >= 0)
                                menuCursor -= 5;
                        }
                        else if((countActionBits(input) & 8) != 0)
                        {
                            if(menuCursor +5 < 15)
                                menuCursor += 5;
                        }
                        else if((countActionBits(input) & 2) != 0)
                        {
                            if(menuCursor + 1 < 15)
                                menuCursor += 1;
                            else
                                menuCursor = 0;
                        }
                        else if((countActionBits(input) & 1) != 0)
                        {
                            if(menuCursor - 1 > -1)
                                menuCursor -= 1;
                            else
                                menuCursor = 14;
                        }
                    }
                    else
                    {
                        if((countActionBits(input) & 2) != 0)
                        {
                            if(menuCursor + 1 < 3)
                                menuCursor += 1;
                            else
                                menuCursor = 0;
                        }
                        else if((countActionBits(input) & 1) != 0)
                        {
                            if(menuCursor - 1 > -1)
                                menuCursor -= 1;
                            else
                                menuCursor = 2;
                        }
                    }

                    if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                    {
                        if(creditsScroll == 1) {

                            // The cursor can still hold a value up to 14 from the 15-cell grid. A
                            // value of 3 or more does not match an entry here, so confirm is
                            // ignored.
                            if(menuCursor >= 3) break;
                            // The second list maps to levels 16..18, while the grid maps to levels
                            // 1..15 (cursor + 1).
                            level = 16 + menuCursor;
                        } else {
                            level = menuCursor + 1;
                        }
                        releaseLevelSelectImages();
                        setScene((byte)16);
                    }
                    else
                    {
                        if((countActionBits(input) & 0x40) != 0)
                        {
                            releaseLevelSelectImages();
                            setScene((byte)3);
                        }
                    }
                    break;

                case 16:

                    if(!paused2) break;

                    // The selection cycles through 7 entries, 0..6. The confirmed entry is stored
                    // in chosenIndex before moving to screen 12.
                    if((countActionBits(input) & 2) != 0)
                    {
                        if(progressY + 1 < 7)
                        {
                            progressY++;
                        }
                        else
                        {
                            progressY = 0;
                        }
                    }
                    else if((countActionBits(input) & 1) != 0)
                    {
                        if(progressY - 1 > -1)
                        {
                            progressY--;
                        }
                        else
                        {
                            progressY = 6;
                        }
                    }
                    else if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                    {
                        chosenIndex = progressY;
                        releasePauseImages();
                        setScene((byte)12);
                    }
                    else
                    {
                        if((countActionBits(input) & 0x40) != 0)
                        {
                            releasePauseImages();
                            setScene((byte)15);
                        }
                    }
                    break;

                case 17:

                    if(!aboutShown)
                    {
                        // bonusCount is the highlighted row inside a window of topMenuIndex rows,
                        // and bonusTimer is how far the window is scrolled. Up at row 0 scrolls
                        // the window back instead of moving the row.
                        if((countActionBits(input) & 4) != 0)
                        {
                            if(bonusCount > 0) {
                                bonusCount--;
                            }
                            else
                            {
                                if(bonusTimer > 0) {
                                    bonusTimer--;
                                }
                                bonusCount = 0;
                            }
                        }

                        else if((countActionBits(input) & 8) != 0)
                        {
                            if(bonusCount < topMenuIndex - 1)
                                bonusCount++;
                            else
                            {
                                // The scroll offset stops at achievements.length - topMenuIndex,
                                // which is 13 - 9 = 4. The highlight stays on the last visible
                                // row.
                                if(bonusTimer < achievements.length - topMenuIndex)
                                    bonusTimer++;
                                bonusCount = topMenuIndex - 1;
                            }
                        }
                    }

                    if((countActionBits(input) & 0x10) != 0 || (countActionBits(input) & 0x20) != 0)
                    {
                        // Confirm toggles the detail view. While it is open, up and down do not
                        // move the list.
                        if(aboutShown)
                        {
                            aboutShown = false;
                        }
                        else
                        {
                            aboutShown = true;
                            break;
                        }
                    }
                    else if((countActionBits(input) & 0x40) != 0)
                    {
                        aboutShown = false;
                        ImageLoader.load("/pause.png");
                        ImageLoader.load("/chengjiu_1.png");
                        ImageLoader.load("/chengjiu_2.png");
                        ImageLoader.load("/chengjiu_3.png");
                        ImageLoader.load("/chengjiu_4.png");
                        // Scroll position and detail view are reset, so the list opens at the top
                        // next time.
                        bonusTimer = 0;
                        bonusCount =0;
                        aboutShown = false;
                        setScene((byte)3);
                    }
                    break;

                case 18:

                    handleActions(input);
                    break;

                case 19:
                    if((countActionBits(input) & 0x40) != 0)
                    {
                        setScene(pendingScreen);
                        actionPhase = 0;
                        // Leaving this screen restores the saved target screen and music state.
                        // Music is restarted unless the target is screen 21, where the sound
                        // prompt is shown again.
                        creditsShown = pendingMusic;
                        animating = false;
                        if(pendingScreen != 21)
                        {
                            if(pendingScreen == 9)
                                maxLevel = 2;
                            if(pendingMusic)
                                playMusic("menu", true, 1);
                        }
                        else
                        {
                            dialogShown = false;
                        }
                        paused2 = true;
                    }
                    break;

                case 20:

                    if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                    {
                        // Confirm here unpauses, resets the level and cursor, and returns to the
                        // main menu. Back resumes the game on screen 9.
                        paused = false;
                        maxLevel = 1;
                        cursorIndex =0;
                        resetLevel();
                        setScene((byte)3);
                    }
                    else
                    {
                        if((countActionBits(input) & 0x40) != 0)
                        {
                            setScene((byte)9);
                            paused2 = true;
                            if(returnScreen == 9)
                                maxLevel = 2;
                        }
                    }
                    break;

                case 21:

                    // Input is taken only while the sound question is open. Either answer ends the
                    // question and starts the sequence, and music plays only after a yes.
                    if(askingSound)
                    {
                        if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                        {
                            creditsShown = true;
                            dialogShown = true;
                            playingSequence = true;
                            askingSound = false;
                            playMusic("sound1", false, 1);
                        }
                        else
                        {
                            if((countActionBits(input) & 0x40) != 0)
                            {
                                creditsShown = false;
                                dialogShown = false;
                                playingSequence = true;
                                askingSound = false;
                            }
                        }
                    }
                    break;

                case 50:

                    if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                    {
                        // Confirm turns audio off in the shared player and stops anything playing.
                        CMidlet.audio.enabled = false;
                        CMidlet.audio.stop();
                    }
                    else
                    {
                        if((countActionBits(input) & 0x40) != 0)
                        {
                            setScene((byte)3);
                            backgroundImage2 = null;
                            iconImage = null;
                        }
                    }
                    break;

                case 51:

                    // Back here only stops playback, while confirm also disables audio. Neither
                    // leaves this screen.
                    if((countActionBits(input) & 0x20) != 0 || (countActionBits(input) & 0x10) != 0)
                    {
                        CMidlet.audio.enabled = false;
                        CMidlet.audio.stop();
                    }
                    else
                    {
                        if((countActionBits(input) & 0x40) != 0)
                        {
                            CMidlet.audio.stop();
                        }
                    }
                    break;

                default:
                    break;
            }

            // frameCounter counts painted frames and stops while paused.
            if(!paused)
                frameCounter++;
            switch(screenState)
            {
                case 9:
                    // Game logic runs only while paused2 is set and no action phase is open.
                    if(paused2 && actionPhase == 0)
                        tickLogic();
                    break;


                case 12:

                    // This fires only on the frame where the counter equals 30 exactly.
                    // frameCounter does not advance while paused.
                    if(frameCounter == 30)
                        setScene((byte)9);
                    break;

                case 13:

                    if(gameOver)
                    {
                        // Levels 16 and 19 return to the main menu. All other levels go to screen
                        // 12.
                        if(level == 16 || level == 19)
                            setScene((byte)3);
                        else
                            setScene((byte)12);
                    }
                    break;

                case 14:

                    if(paused2)
                        tickLogic();
                    break;

                default:
                    break;
            }
            // The scene is drawn after the logic, so the picture reflects this frame's input and
            // state changes.
            paintScene(g);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }


}
