import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Most game state here is static, so it outlives any one GameCanvas instance. Creating a new
 * canvas does not reset gold, level, health, score or the wave flags; only explicit assignments
 * do.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static Enemy[] enemies;
    private int[] pathX;
    private int[] pathY;
    public static boolean soundOn = true;
    /**
     * This is public and static, so any class can change the current level directly.
     */
    public static int level = 0;
    public static int level2;
    private static Vector vTurrets;
    private Turret turret;
    /**
     * This is a byte, like tempstate, screenState and cursorMode, so these state codes must stay
     * within -128 to 127.
     */
    private byte state;
    /**
     * This starts at 1 while state starts at 0, so the two differ before the first assignment.
     */
    private byte tempstate = 1;
    public static int enemyCount;
    /**
     * This starts at 3500 once per class load. Since it is static, a new game keeps whatever value
     * the last game left unless code assigns it again.
     */
    public static int gold = 3500;
    private static int worldTime;
    private static int xMax;
    private static boolean flagpause;
    public static Image background;
    private static byte screenState;
    private static int frameCounter;
    private static byte cursorMode;
    private Image[] buttonImages;
    /**
     * These are two image resource names, loaded by name from the application's resources.
     */
    private String[] logoFiles = {"logo_SP.png", "logo_CP.png"};
    private int freezeFrame = 10;
    private static String[] menuTexts = {"Chi\u1ebfn d\u1ecbch ch\u1ebf \u0111\u1ed9",
            "\u0110\u1ec3 ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "S\u1ef1 t\u1ed3n t\u1ea1i ch\u1ebf \u0111\u1ed9",
            "gengduoyouxi ", "Tr\u00f2 ch\u01a1i c\u00e0i \u0111\u1eb7t", "Th\u00e0nh t\u1ef1u", "Tr\u1ee3 gi\u00fap",
            "Tr\u00ean", "Thoa\u0301t"};
    private boolean paused;
    /**
     * This is a byte, so it can only hold values from -128 to 127.
     */
    private byte levelsUnlocked = 5;
    private int cursorIndex;
    private static int animFrame = 0;
    /**
     * This array and animationSprites both have length 3, as do slotIndex, slotOffsets, panelCosts
     * and icons. Any loop that uses one index across several of them depends on these lengths
     * staying equal.
     */
    private Sprite[] animations = new Sprite[3];
    private Animation[] animationSprites = new Animation[3];
    private Sprite sprite;
    private Animation anim;
    private Sprite secondSprite;
    private Animation animB;
    private static boolean flagSet;
    private int[] slotIndex = new int[3];
    private int[] slotOffsets = new int[3];
    /**
     * This starts at 20, while boardWidth is 30 and cellWidth is 32. The three sizes are
     * independent fields and are not derived from one another.
     */
    private int cellSize = 20;
    private Sprite actorC;
    private Animation animC;
    private boolean hasEffect;
    /**
     * This holds a fixed 13 entries; an index of 13 or more throws ArrayIndexOutOfBoundsException.
     */
    private static int[] achievements = new int[13];
    public static int score;
    private int comboCount;
    private int bossKills;
    private int attempts;
    /**
     * This and hudCosts both have 21 entries.
     */
    private int[] clearedFlags = new int[21];
    /**
     * This and costs both have 7 entries.
     */
    private int[] enemySpeed = new int[7];
    /**
     * This has no initializer of its own. It is set as a side effect of the cjkCharWidth
     * initializer, to Font.getFont(64, 0, 8): proportional face, plain style, small size.
     */
    static Font font;
    // width of a wide (CJK) glyph in the game font
    private static int cjkCharWidth = (font = Font.getFont(64, 0, 8)).charWidth('\u56fd');
    /**
     * This reads font, which is only assigned inside the cjkCharWidth initializer above. Static
     * initializers run in textual order, so moving this line above that one would dereference a
     * null font.
     */
    private static int lineHeight = font.getHeight();
    private int heldKeys;
    private int keysPressed;
    private int cursorX;
    private boolean inputLocked = false;
    public static int gameMode = 0;
    public static int[] costs = new int[7];
    /**
     * This is static and starts at 15 only when the class loads, so it carries over between games
     * the same way gold does.
     */
    private static int health = 15;
    private static boolean gameOver;
    private static boolean sfxPlaying;
    /**
     * This starts at 1, not 0, unlike most other counters here.
     */
    private static int waveIndex = 1;
    private int nextRow = 0;
    private byte menuPhase = 0;
    // one row per level: two header values followed by the wave entries
    private int[][] waveTable = {
        {12, 30, 550000, 450000, 550000, 550000, 130000, 102000, 102000},
        {12, 1000, 150000, 180000, 103000, 150000, 100300, 190000, 100030, 155020, 155000, 155500, 100001},
        {12, 300, 166000, 180000, 153000, 163000, 155300, 190050, 108030, 105520, 155000, 155600, 109050, 165300,
        109250, 100900, 150090, 155450, 189252},
        {12, 500, 161000, 182000, 153000, 173000, 155500, 290250, 258030, 155640, 255001, 255600, 209080, 265500,
        209250, 200900, 250090, 255550, 289250, 209250, 200990, 250090, 255450, 289253},
        {12, 1000, 250020, 280030, 252050, 283050, 255530, 266250, 258050, 255660, 255051, 255050, 209080, 255500,
        209250, 202660, 250090, 255552, 289250, 209250, 200990, 250090, 255450, 285450, 255250, 255050, 255050,
        255090, 355091},
        {12, 1000, 270000, 280000, 205000, 255000, 255000, 200500, 255000, 255000, 250500, 265200, 268000, 299000,
        285500, 285500, 285500, 258800, 200050, 255550, 255550, 255550, 255550, 285050, 281550, 255550, 255550,
        255770, 266660, 266660, 266660, 255880, 266661},
        {12, 1000, 252000, 283000, 255000, 255000, 255500, 290500, 290500, 255000, 250500, 265200, 268000, 299000,
        285500, 285500, 285500, 258800, 205550, 200580, 250080, 255550, 200051, 285050, 282550, 280580, 285180,
        285180, 285180, 255550, 266660, 255880, 266662},
        {12, 1000, 290000, 295000, 295000, 255500, 255050, 285500, 180550, 155000, 250500, 265200, 268000, 299000,
        285500, 285500, 285500, 258800, 355050, 355550, 355550, 355550, 355550, 385050, 381550, 355550, 355550,
        355770, 366050, 350901, 300990, 355780, 355553},
        {12, 1000, 250000, 255000, 290050, 255500, 255050, 285500, 155550, 255080, 200900, 265200, 265080, 295500,
        285550, 385500, 385501, 358800, 368050, 354550, 356550, 353250, 355250, 385050, 380850, 355550, 355550,
        355770, 366050, 305050, 302990, 305880, 309802},
        {12, 1000, 250000, 255000, 250050, 255500, 255050, 285500, 155550, 255080, 200900, 265200, 265080, 295500,
        285550, 385500, 385501, 358800, 305450, 355250, 355450, 355350, 355350, 385050, 380850, 355550, 355550,
        385770, 366050, 305050, 302990, 305880, 309802},
        {12, 1000, 204000, 255000, 290050, 255500, 255050, 285030, 156050, 255080, 200900, 265200, 365080, 395500,
        385500, 385500, 385502, 358800, 300880, 375250, 355250, 355350, 355250, 385050, 380850, 355550, 455550,
        452770, 466050, 404050, 402880, 405550, 409551},
        {12, 1000, 380000, 352010, 382020, 355200, 355050, 385030, 356050, 355050, 350800, 365200, 365080, 395500,
        385500, 385500, 385503, 356650, 300880, 355250, 455250, 455250, 455250, 485050, 480850, 455250, 455250,
        455370, 466050, 405040, 402880, 407750, 409053},
        {12, 1000, 352000, 344040, 394000, 350430, 350250, 385030, 356050, 355050, 350800, 365200, 465080, 495500,
        455500, 485500, 485502, 455550, 400870, 455250, 465550, 455250, 455250, 485050, 480850, 455250, 455250,
        454570, 466050, 405250, 402880, 405260, 409352},
        {12, 1000, 480000, 440040, 454000, 450230, 450050, 485030, 457050, 455050, 450800, 465250, 462080, 495500,
        458500, 485500, 485501, 456550, 400870, 485750, 455550, 475250, 455250, 485050, 480850, 555250, 555250,
        555570, 566050, 503050, 502880, 507250, 580521},
        {12, 1000, 453000, 426020, 444040, 450230, 450050, 482030, 456050, 455050, 450800, 465250, 462080, 495500,
        557500, 585300, 585203, 556450, 500870, 555750, 555550, 555250, 555250, 585050, 580850, 555250, 555250,
        553570, 566050, 505050, 502450, 505350, 580522},
        {12, 1000, 551020, 521040, 524040, 550230, 541050, 562030, 546050, 555050, 550800, 555050, 562060, 555500,
        557500, 585300, 585202, 556450, 500870, 554750, 555550, 555250, 555250, 585050, 580850, 555250, 555250,
        553570, 566050, 505050, 602451, 605353, 699992},
        {12, 1000, 551020, 521040, 524040, 550230, 541050, 562030, 546050, 555050, 550800, 555050, 562060, 555500,
        557500, 585300, 585202, 556450, 500870, 554750, 555550, 555250, 555250, 585050, 580850, 555250, 555250,
        553570, 566050, 505050, 602451, 605353, 699992},
        {12, 1000, 551020, 521040, 524040, 550230, 541050, 562030, 546050, 555050, 550800, 555050, 562060, 555500,
        557500, 585300, 585202, 556450, 500870, 554750, 555550, 555250, 555250, 585050, 580850, 555250, 555250,
        553570, 566050, 505050, 602451, 605353, 699992},
        {12, 1000, 551020, 521040, 524040, 550230, 541050, 562030, 546050, 555050, 550800, 555050, 562060, 555500,
        557500, 585300, 585202, 556450, 500870, 554750, 555550, 555250, 555250, 585050, 580850, 555250, 555250,
        553570, 566050, 505050, 602451, 605353, 699992}};
    private int[] waveCounts = new int[6];
    private int spawnCount = 0;
    public static int coins = 0;
    /**
     * This is a public static, so any class can draw through it. It refers to whatever Graphics
     * was last stored here.
     */
    public static Graphics screenGraphics;
    private static TileMap controller;
    public static int offsetDx;
    public static int offsetDy;
    private static int camX;
    private static int camY;
    private int checkpointX;
    private int checkpointY;
    public static int scrollX = 0;
    public static int scrollY = 0;
    public static Image[] icons = new Image[3];
    private int actionPhase;
    private int achievementTick;
    private int achievementPhase;
    private boolean achievementDirty;
    private int helpPage;
    private int helpScroll;
    private int achievementFrames = 3;
    /**
     * This is one string with no newline characters.
     */
    private String helpText = "H\u00e0nh \u0111\u1ed9ng: 2/4/6/8: \u0110i\u1ec1u khi\u1ec3n di chuy\u1ec3n con tr\u1ecf; 5: x\u00e1c nh\u1eadn; 1/3/7/9: Ch\u1ecdn \u0111\u1ec3 x\u00e2y d\u1ef1ng c\u00e1c th\u00e1p ph\u00e1o; 0: l\u00e0n s\u00f3ng ti\u1ebfp theo c\u1ee7a k\u1ebb th\u00f9; #: Ch\u01a1i Game t\u1ed1c \u0111\u1ed9; B\u00ean tr\u00e1i softkey: Menu; Pin: S\u00fang m\u00e1y nhi\u00ean li\u1ec7u: C\u00e1c \u0111\u01a1n v\u1ecb chi\u1ebfn \u0111\u1ea5u c\u01a1 b\u1ea3n. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p l\u00ean m\u1ed9t th\u00e1p b\u1eafn t\u1ec9a v\u00e0 s\u00fang m\u00e1y n\u1eb7ng th\u00e1p. Ng\u1ecdn l\u1eeda h\u1ea7m: B\u1ea1n c\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng m\u1ed9t \u0111\u01a1n v\u1ecb k\u1ebb th\u00f9 c\u1ee7a m\u1ed9t khu v\u1ef1c r\u1ed9ng l\u1edbn. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p l\u00ean th\u00e1p tinh ch\u1ebf nhi\u00ean li\u1ec7u v\u00e0 nhi\u1ec7t \u0111\u1ed9 c\u1ef1c cao r\u1ef1c. Th\u00e1p ph\u00f3ng t\u00ean l\u1eeda: Tr\u00ean monomer k\u1ebb th\u00f9 g\u00e2y ra t\u00e1c h\u1ea1i l\u1edbn cho \u0111\u01a1n v\u1ecb. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p l\u00ean th\u00e1p kh\u1edfi \u0111\u1ed9ng v\u0169 kh\u00ed h\u1ea1t nh\u00e2n v\u00e0 c\u00e1c trung t\u00e2m \u0111\u00e1nh ch\u1eb7n. Trung t\u00e2m C\u00f4ng ngh\u1ec7: \u0110\u01a1n v\u1ecb l\u00e0m ch\u1eadm k\u1ebb th\u00f9. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p \u0111\u1ec3 can thi\u1ec7p v\u1edbi c\u00e1c thi\u1ebft b\u1ecb \u0111\u1ea7u cu\u1ed1i v\u00e0 c\u00e1c trung t\u00e2m th\u1eddi ti\u1ebft. L\u01b0u c\u00e1c tr\u00f2 ch\u01a1i: M\u1ed7i l\u1ea7n ch\u1ec9 \u0111\u1ec3 l\u01b0u c\u00e1c tr\u00f2 ch\u01a1i bao g\u1ed3m c\u00e1c kho l\u01b0u tr\u1eef.";
    private int helpLines = 8;
    private boolean autoReplay = true;
    private String creditsText = "Game Title: Game \u0111\u01b0\u1ee3c upload b\u1edfi gameportal.example. M\u1eddi c\u00e1c b\u1ea1n \u0111\u1ebfn v\u1edbi gameportal.example";
    private boolean creditsShown;
    private int creditsScroll;
    private int gameSpeed = 1;
    private int menuBaseY = 272;
    private byte confirmChoice;
    private int bonusCount = 0;
    private int bonusTimer;
    /**
     * This starts at 9, which equals the number of entries in menuTexts.
     */
    private int topMenuIndex = 9;
    private boolean aboutShown;
    private static boolean buildMenuOpen;
    private static boolean inMenuB;
    private int selectedIndex;
    private static boolean dialogOpen;
    private static boolean effectsOn = true;
    private int pulseSpeed = 1;
    private static boolean debugMode = false;
    private int boardWidth = 30;
    private int boardHeight;
    private int panelX = 136;
    private int[] panelCosts = new int[3];
    private int panelIndex;
    private int towerMaxLevel = 9;
    private int upgradeCost;
    private int sellValue;
    private int repairCost;
    private boolean repairing;
    private int castleHealth = 3;
    private int castleMax;
    private boolean bonus;
    private int deathTimer;
    private int holdTimer;
    private int hudX = 89;
    private int hudY = 62;
    private int[] hudCosts = new int[21];
    private int hudWidth = 33;
    private int hudPadding = 5;
    private int hudGap = 75;
    private boolean bombActive;
    private int minimapX = 61;
    private int minimapY = 35;
    private int minimapSize = 12;
    private int iconSize = 24;
    private int iconPadX = 12;
    private int iconPadY = 12;
    private int buttonX = 154;
    private int buttonY = 13;
    private int buttonWidth = 191;
    private int buttonHeight = 17;
    private int textOffsetX = 24;
    private int cellWidth = 32;
    private int textWidth = 30;
    private int smallTileSize = 19;
    private byte alignMode = 0;
    private int alignOffset;
    /**
     * This and slotNames both have length 6, and so does waveCounts. Keep them equal if they are
     * walked with a shared index.
     */
    private int[] slotValues = new int[6];
    private String[] slotNames = new String[6];
    private int fadeX;
    private int fadeY;
    private boolean firstFrame = true;
    private int slotSelected;
    private int[] cellBlocked = new int[4];
    private static boolean pendingSwitch = false;
    private int frameTick = 0;
    private int animFrame2;
    private String animPath;
    private int messageTimer = 0;
    private boolean batchDone;
    public static int aliveCount;
    public static int killCount;
    private static boolean waveActive = false;
    private int buildX;
    private int buildY;
    private int buildCost;
    private int activeLevel;
    private int holdCount;
    private int progressY;
    private boolean dragLeft;
    private boolean dragRight;
    private boolean dragUp;
    private boolean dragDown;
    private int cooldown;
    private int menuCursor;
    private int keyRepeat;
    /**
     * This is static, so one Player is shared by every instance. A Player holds device audio
     * resources until it is closed, so close the old one before assigning a new one.
     */
    private static Player musicPlayer;
    /**
     * These are the standard MMAPI content types for tone sequences, MIDI and WAV.
     */
    private static String[] midiMimeTypes = {"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
    private static String currentMime = "";
    private int mapWidth;
    private boolean paused2;
    private int[] baseLayer;
    private int[][] layers;
    /**
     * This has a fixed length of 35 and package-level static access, so any class in the package
     * can write to it.
     */
    static byte[] flagBytes = new byte[35];
    private String[] menuLabels;
    private String[] hints;
    private int pageIndex;
    private int lineCount;
    private int linesPerPage;
    private boolean menuWrap;
    private int textScroll;
    private int textOffset;
    private int offsetX;
    private int boxHeight;
    private int bottomY;
    private int boxWidth;
    private byte rankFlag;
    private int bestScore;
    private int bestLevel;
    private String recordName;
    private int[] recordScores;
    private int[] recordLevels;
    private int[] recordTimes;
    private int[] recordKills;
    private int[] recordLosses;
    private int[] recordCoins;
    /**
     * Each RecordStore.openRecordStore must be matched by closeRecordStore. The store stays open
     * until the open count drops to zero.
     */
    private RecordStore recordStore;
    private boolean animating;
    private byte pendingScreen;
    private boolean pendingMusic;
}
