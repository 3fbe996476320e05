import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

/**
 * Most game state here is static, so it outlives any one GameCanvas instance. Creating a new
 * canvas does not reset gold, level, health, score or the wave flags; only explicit assignments
 * do.
 *
 * Implementing Runnable lets the canvas serve as a thread's body. Being final, it cannot be
 * subclassed.
 *
 * Main game canvas: scene switching, scene painting, the logo and achievement overlays,
 * and the paged text screen.
 *
 * Canvas for one level of play: it reads keys and touch flags, moves the map cursor, runs the
 * build and tower menus, the pause menu with saving, the dialog pages, and paints each game state.
 * Most state is static, so it is shared by everything that uses this class.
 *
 * 游戏主画布。
 *
 * Game screen and loop. Much of its state is public static and is read and written outside the
 * instance.
 *
 * Game screen that runs the wave loop: it releases enemies over time, moves them tile by tile,
 * draws them back to front, and settles deaths into gold, health, score and achievements.
 */
public final class GameCanvas extends Canvas implements Runnable {
    //怪物
    /**
     * enemies, drawSortKeys and drawOrder are parallel arrays sized together in startLevel.
     */
    public static Enemy[] enemies;
    /**
     * drawSortKeys is not read or written in paint.
     */
    /**
     * Sort key for each queue slot, parallel to drawOrder. It holds mapY for walking enemies, 999999
     * for dying ones and -1 for empty slots.
     */
    private int[] drawSortKeys;
    /**
     * Enemy index for each queue slot, parallel to drawSortKeys. After updateQueue sorts, slot i points at
     * the enemy to draw i-th. A value of -1 means skip the slot.
     */
    private int[] drawOrder;
    /**
     * Starts true and is cleared only when the tutorial on screen 14 is finished or skipped. While
     * it is set, startLevel forces hero 0 and loads /map1.bin, advanceWave gives no gold and shows
     * no banner, and the play clock waits for tutorial flag 27. The flag is also saved and
     * restored, so a game saved during the tutorial resumes on map1.
     */
    public static boolean tutorialPending = true;
    /** 当前关卡号 */
    public static int level = 0;
    /**
     * Reset to 0 each time the tutorial clears its demo towers; tutorial step 16 waits for it to
     * reach 3 before moving on.
     */
    public static int towersBuilt;
    /**
     * Holds the Building objects of the level in build order. startLevel and the load path create
     * it with waveTable[level][0] as its initial capacity, and resetState and clearLevelProgress
     * set it to null, so tower drawing must only run after a level has been started.
     */
    private static Vector vTurrets;
    /**
     * Scratch reference to the Building most recently created by buildTower, createTowers,
     * restoreTowers or tutorial step 14; each of them adds it to vTurrets right after creating it.
     */
    private Building turret;
    /**
     * This is a byte, like buildMenuChoice, screenState and previousScene, so these state codes must stay
     * within -128 to 127.
     */
    private byte buildType;
    /** 建造菜单中选中的塔（从 1 开始） */
    private byte buildMenuChoice = 1;
    public static int enemyCount;
    /** 金币 */
    public static int gold = 3500;
    /**
     * Last pointer-press position. Only the hit test for screens other than 9 reads these copies;
     * the game screen tests the x and y arguments directly.
     */
    private static int touchX;
    private static int touchY;
    /**
     * Recomputed by drawCursor on every paint from the 2x2 footprint under the cursor. Input
     * handling, the hero 2 skill and tutorial step 3 all run before paintScene within the same
     * paint, so they read the value left by the previous frame.
     */
    private static boolean canBuildHere;
    //地图
    public static Image damageDigitsImage;
    /**
     * Current screen code. paint switches on it twice, once for input and once for per-frame
     * logic, and paintScene switches on it to draw. Only setScene assigns it, so previousScene
     * stays accurate.
     */
    private static byte screenState;
    /**
     * Counts paints since the last setScene and stops while paused is set. Timed screens compare
     * against it: screen 0 shows each logo for 30 frames and screen 12 opens the game on frame 30.
     * The banner hold, the defeat screen and several sheet animations also read it.
     */
    private static int frameCounter;
    /**
     * Screen that was active before the last setScene. The help screen, the quit screen and the
     * return prompt check it for 9, so that going back puts the game into playState 2 (pause).
     */
    private static byte previousScene;
    /**
     * Logo images for screen 0, loaded by setScene(0) from logoFiles and dropped again when screen
     * 0 moves on to screen 1.
     */
    private Image[] logoImages;
    private String[] logoFiles = {"logo_SP.png", "logo_CP.png"};
    /**
     * menu_6.png is split into this many equal rows of label art. Rows 0 to 8 match mainMenuIndex,
     * and row menuStripRows - 1 is drawn instead when entry 4 is highlighted while musicOn is
     * false.
     */
    private int menuStripRows = 10;
    /**
     * Text for the highlighted main-menu entry, drawn above the label art. Its length, 9, is where
     * left and right wrap on screen 3, and its order must match the cases of the mainMenuIndex
     * switch in paint.
     */
    private static String[] menuTexts = {"Chi\u1ebfn d\u1ecbch ch\u1ebf \u0111\u1ed9",
            "\u0110\u1ec3 ti\u1ebfp t\u1ee5c tr\u00f2 ch\u01a1i", "S\u1ef1 t\u1ed3n t\u1ea1i ch\u1ebf \u0111\u1ed9",
            "gengduoyouxi ", "Tr\u00f2 ch\u01a1i c\u00e0i \u0111\u1eb7t", "Th\u00e0nh t\u1ef1u", "Tr\u1ee3 gi\u00fap",
            "Tr\u00ean", "Thoa\u0301t"};
    /**
     * True while the game screen is in its pause menu. paintPlayState forces playState 2 while it
     * is set, and paint stops frameCounter, which freezes timers that count frames, such as the
     * banner hold.
     */
    private boolean paused;
    /**
     * This is a byte, so it can only hold values from -128 to 127.
     */
    //游戏的状态 0 游戏开始 1 游戏进行中 2 游戏暂停 3 游戏结束 4 游戏死亡 5 对话
    private byte playState = 5;
    /** 暂停菜单当前选中项 */
    private int cursorIndex;
    /**
     * Highlighted main-menu entry. It is static, but setScene sets it back to 0 on every screen
     * change, so the menu always opens on entry 0.
     */
    private static int mainMenuIndex = 0;
    /**
     * This array and gateAnims both have length 3, as do gateX, gateY, playTime
     * and icons. Any loop that uses one index across several of them depends on these lengths
     * staying equal.
     */
    private Sprite[] gateSprites = new Sprite[3];
    /**
     * One Animation per gate. initGates creates it together with the sprite only for gates whose x
     * is nonzero, so drawGates checks gateSprites[i] before using either array.
     */
    private Animation[] gateAnims = new Animation[3];
    /**
     * The bomb sprite and animation exist only while bombActive is set: the hero 3 skill creates
     * them in updateGameTick, and paintPlayState draws them at the cursor and nulls both once the
     * animation reports its end in frames[4].
     */
    private Sprite bombSprite;
    private Animation bombAnim;
    /**
     * Created when hero 1 uses the skill and drawn over enemies[skillTargetIndex]; once the
     * animation reports its end, that enemy loses 500 hp and both references are dropped.
     */
    private Sprite snipeSprite;
    private Animation snipeAnim;
    /**
     * True from the hero 1 skill press until the snipe animation ends; a second press while it is
     * set does not pick a new target.
     */
    private static boolean snipeActive;
    /**
     * Gate positions in map pixels, 16 times the cell values read from Config.gateTable. A gate x
     * of 0 means the slot is not used on this level, and both initGates and checkGateCollision
     * skip it.
     */
    private int[] gateX = new int[3];
    private int[] gateY = new int[3];
    /**
     * This starts at 20, while waveCountdownLength is 30 and portraitSize is 32. The three sizes are
     * independent fields and are not derived from one another.
     */
    private int gateRadius = 20;
    /**
     * Build or coin effect drawn at the cursor while hasEffect is set; loadEffect creates both
     * objects. drawCursor and drawTowers also read cursorEffectAnim.frames[4] to see whether the
     * effect has ended, even after hasEffect is cleared.
     */
    private Sprite cursorEffectSprite;
    private Animation cursorEffectAnim;
    /**
     * While true, handleInput returns without reading any key, so no command can be given until
     * the cursor effect has finished.
     */
    private boolean hasEffect;
    /**
     * One 0 or 1 flag per achievement, 13 entries. startLevel adds Config.achievementBonus[i] to
     * the starting gold for every flag that is set, the list screen draws them, and the save
     * stores all 13.
     */
    private static int[] achievements = new int[13];
    /**
     * Static like releasedCount, so its value is kept when a new canvas is created and is seen by
     * every instance.
     */
    public static int score;
    /**
     * Counted in updateQueue when an enemy of type 2 or higher is removed after its death
     * animation, escaped enemies included. Achievement 5 is granted on the removal that makes it
     * exactly 500.
     */
    private int eliteKills;
    /**
     * Counted in updateQueue when an enemy of type 5 or higher is removed after its death
     * animation. Achievement 6 is granted on the removal that makes it exactly 50.
     */
    private int bossKills;
    /**
     * Raised once per result screen when health is above 18; checkAchievements compares it with 1,
     * 5, 10 and 15.
     */
    private int perfectClears;
    /**
     * This and levelRatings both have 21 entries.
     */
    private int[] clearedFlags = new int[21];
    /**
     * This and heroesUsed both have 7 entries.
     */
    private int[] heroClears = new int[7];
    /**
     * Assigned as a side effect of the cjkCharWidth initializer just below. Static initializers
     * run in source order, so font is set before lineHeight reads it.
     */
    static Font font;
    // width of a wide (CJK) glyph in the game font
    // width of one CJK glyph ('\u56fd') in the small font
    private static int cjkCharWidth = (font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL)).charWidth('\u56fd');
    /**
     * Row height for wrapped text in the help, about, briefing and tutorial boxes; help rows add 2
     * pixels of spacing to it.
     */
    private static int lineHeight = font.getHeight();
    //正在按住的按钮
    private int heldKeys;
    //上一次按下的按钮，
    private int keysPressed;
    /**
     * Bits of keys released since the last paint. keyPressed clears a key's bit again, so a
     * release followed by a new press in the same frame leaves the key held.
     */
    private int releasedKeys;
    /**
     * True while any key or the pointer is down, and cleared by setScene. Screen 2 and menu stage
     * 0 wait for it, and handleInput uses it to start key repeat.
     */
    private boolean keyHeld = false;
    /**
     * Hero picked on screen 16, 0 to 6. It chooses the skill branch in handleInput,
     * updateGameTick, paintSprites and drawTowers, the portrait and icon columns in drawHud, and
     * the Config.skillCooldown entry. Hero 6 has no active skill, because the star handler
     * excludes it.
     */
    public static int activeHero = 0;
    /**
     * Set to 1 for each hero that starts a level and never cleared in this class. The checks on
     * entries 1, 4, 5 and 6 in startLevel, buildTower and drawTowers therefore reflect every hero
     * used so far, not only activeHero.
     */
    public static int[] heroesUsed = new int[7];
    /**
     * Base health. It drops by one when an enemy that reached a gate is removed after its death
     * animation, and the HUD draws it as 4 pixels per point. The level is lost only when it goes
     * below 0, so at 0 play goes on.
     */
    private static int health = 15;
    /**
     * Raised by advanceWave or updateQueue when the final wave ends, after level has already been
     * incremented. paintPlayState turns it into playState 3, and screen 13 reads it to choose the
     * next screen.
     */
    private static boolean levelComplete;
    private static boolean sfxPlaying;
    /**
     * 1-based wave number within the level. loadWaveConfig reads waveTable[level][waveIndex + 1],
     * skipping the two header values, so wave 1 is entry 2.
     */
    private static int waveIndex = 1;
    /**
     * Set by loadWaveConfig to the next wave number when the wave has a nonzero extra-group digit.
     * The banner in updateGameTick then replays once with bannerVariant 1 and clears it.
     */
    private int bossBannerWave = 0;
    /**
     * 0 draws the top half of begin_1.png together with the wave number; 1 draws the bottom half
     * and no number.
     */
    private byte bannerVariant = 0;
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
    /**
     * Digits of the current wave entry, filled by loadWaveConfig. [0] is passed to every Enemy of
     * the wave, [1] to [4] are the counts of types 1 to 4, and [5] selects the extra group: 1 is
     * type 5 with three escorts, 2 is type 6, 3 is type 7.
     */
    private int[] waveCounts = new int[6];
    /**
     * End of the used part of enemies. loadWaveConfig adds each wave's size to it and nothing
     * lowers it until the level is reset, so it is the total over all loaded waves and killCount
     * == spawnCount means every enemy so far has started dying.
     */
    private int spawnCount = 0;
    /**
     * First enemies slot of the current wave. Release, sorting, drawing, targeting and saving all
     * walk from here up to releasedCount or spawnCount, so earlier waves' slots are ignored.
     */
    public static int batchStart = 0;
    /**
     * Graphics of the paint in progress, stored so static helpers such as fillBackground,
     * drawScrollingText and updateWipe can draw without a parameter; it is only valid during
     * paint.
     */
    public static Graphics screenGraphics;
    /**
     * Map of the level, loaded in startLevel or in the load path and drawn by drawMap; tile
     * queries go through static TileMap methods.
     */
    private static TileMap tileMap;
    /**
     * Map scroll in pixels, 0 or negative, so a map point appears at map x + offsetDx. handleInput
     * moves it in 16-pixel steps and keeps it between 240 - mapPixelWidth and 0.
     */
    public static int offsetDx;
    /**
     * Vertical scroll, handled like offsetDx and kept between 272 - mapPixelHeight and 0.
     */
    public static int offsetDy;
    /**
     * Cursor position in map pixels, a multiple of 16 and the top-left of a 2x2 tile footprint.
     * Dividing by 16 gives the tile used for building and for matching a tower's base.
     */
    private static int cursorMapX;
    private static int cursorMapY;
    /**
     * Cursor position on screen, x 0 to 208 and y 0 to 240. It moves with cursorMapX/Y except when
     * the cursor is at an edge and the map scrolls instead.
     */
    private int cursorScreenX;
    private int cursorScreenY;
    /**
     * Map size in pixels, 16 per tile from TileMap.cols[0] and rows[0]. Tutorial step 3 overrides
     * it with the 240 by 272 play area.
     */
    public static int mapPixelWidth = 0;
    public static int mapPixelHeight = 0;
    /**
     * Three images loaded in the constructor and kept in a static array; nothing in this class
     * releases them.
     */
    public static Image[] icons = new Image[3];//游戏菜单背景
    /**
     * Set to 1 by hideNotify when the canvas is hidden on screen 14. While it is 1, setScene(14)
     * keeps tutorial progress, screen 14 draws nothing, and screen 9 skips updateGameTick. Screen
     * 19 sets it back to 0, but only after setScene has already restored the screen.
     */
    private int tutorialInterrupted;
    /**
     * Incremented once per play frame in paintPlayState; paintSprites releases one more enemy each
     * time it is a multiple of 20.
     */
    private int enemyReleaseTick;
    /**
     * Next free enemies index for spawnWave. It is saved and restored with the game, so a loaded
     * wave continues where spawning left off.
     */
    private int nextEnemySlot;
    /**
     * Set whenever an achievement is earned. paintScene then plays the chengjiu.png banner over
     * the bottom strip of whatever screen is showing and clears the flag when the banner ends.
     */
    private boolean achievementDirty;
    /**
     * Paints spent in the current banner phase; each phase resets it to 0 when it moves on.
     */
    private int achievementBannerTicks;
    private int achievementBannerPhase;
    /**
     * Number of equal rows stacked in chengjiu.png; each row is the image height divided by this
     * value.
     */
    private int achievementFrames = 3;
    /**
     * Help page text, wrapped on every paint by drawHelpScreen to boxWidth - textOffset pixels and
     * shown helpLines lines at a time.
     */
    private String helpText = "H\u00e0nh \u0111\u1ed9ng: 2/4/6/8: \u0110i\u1ec1u khi\u1ec3n di chuy\u1ec3n con tr\u1ecf; 5: x\u00e1c nh\u1eadn; 1/3/7/9: Ch\u1ecdn \u0111\u1ec3 x\u00e2y d\u1ef1ng c\u00e1c th\u00e1p ph\u00e1o; 0: l\u00e0n s\u00f3ng ti\u1ebfp theo c\u1ee7a k\u1ebb th\u00f9; #: Ch\u01a1i Game t\u1ed1c \u0111\u1ed9; B\u00ean tr\u00e1i softkey: Menu; Pin: S\u00fang m\u00e1y nhi\u00ean li\u1ec7u: C\u00e1c \u0111\u01a1n v\u1ecb chi\u1ebfn \u0111\u1ea5u c\u01a1 b\u1ea3n. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p l\u00ean m\u1ed9t th\u00e1p b\u1eafn t\u1ec9a v\u00e0 s\u00fang m\u00e1y n\u1eb7ng th\u00e1p. Ng\u1ecdn l\u1eeda h\u1ea7m: B\u1ea1n c\u00f3 th\u1ec3 t\u1ea5n c\u00f4ng m\u1ed9t \u0111\u01a1n v\u1ecb k\u1ebb th\u00f9 c\u1ee7a m\u1ed9t khu v\u1ef1c r\u1ed9ng l\u1edbn. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p l\u00ean th\u00e1p tinh ch\u1ebf nhi\u00ean li\u1ec7u v\u00e0 nhi\u1ec7t \u0111\u1ed9 c\u1ef1c cao r\u1ef1c. Th\u00e1p ph\u00f3ng t\u00ean l\u1eeda: Tr\u00ean monomer k\u1ebb th\u00f9 g\u00e2y ra t\u00e1c h\u1ea1i l\u1edbn cho \u0111\u01a1n v\u1ecb. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p l\u00ean th\u00e1p kh\u1edfi \u0111\u1ed9ng v\u0169 kh\u00ed h\u1ea1t nh\u00e2n v\u00e0 c\u00e1c trung t\u00e2m \u0111\u00e1nh ch\u1eb7n. Trung t\u00e2m C\u00f4ng ngh\u1ec7: \u0110\u01a1n v\u1ecb l\u00e0m ch\u1eadm k\u1ebb th\u00f9. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p \u0111\u1ec3 can thi\u1ec7p v\u1edbi c\u00e1c thi\u1ebft b\u1ecb \u0111\u1ea7u cu\u1ed1i v\u00e0 c\u00e1c trung t\u00e2m th\u1eddi ti\u1ebft. L\u01b0u c\u00e1c tr\u00f2 ch\u01a1i: M\u1ed7i l\u1ea7n ch\u1ec9 \u0111\u1ec3 l\u01b0u c\u00e1c tr\u00f2 ch\u01a1i bao g\u1ed3m c\u00e1c kho l\u01b0u tr\u1eef.";
    //帮助屏幕可以显示8行
    private int helpLines = 8;
    /**
     * Set by every main-menu paint and cleared by every pause-menu paint, so the back key of help
     * screen 7 returns to whichever of the two opened it.
     */
    private boolean cameFromMainMenu = true;
    private String creditsText = "Game Title: Game \u0111\u01b0\u1ee3c upload b\u1edfi gameportal.example. M\u1eddi c\u00e1c b\u1ea1n \u0111\u1ebfn v\u1edbi gameportal.example";
    /**
     * Player's music choice; playMusic does nothing while it is false. Screen 19 restores it from
     * pendingMusic after the canvas comes back from being hidden.
     */
    private boolean musicOn;
    /**
     * 0 for the 15 campaign stages with briefings, 1 for the three extra stages 16 to 18. It
     * changes level numbering on screen 15, the starting playState in startLevel, and the pause
     * menu, which has no save entry in mode 1.
     */
    private int playMode;
    /**
     * Main-menu phase: in stage 0 input is ignored until keyHeld is seen, and the art draws the
     * blinking prompt; stage 1 is the working menu.
     */
    private int menuStage = 1;
    /**
     * Vertical centre of the main-menu label art and of the two arrows beside it.
     */
    private int menuBaseY = 272;
    /**
     * Page of load screen 18: 0 asks whether to load the save, 1 reports that no save exists and
     * waits for the back key.
     */
    private byte continuePage;
    /**
     * Highlighted row inside the visible window of the achievement list; the entry it shows is
     * achievementScroll + achievementRow.
     */
    private int achievementRow = 0;
    private int achievementScroll;
    /**
     * Rows of the achievement list shown at once.
     */
    private int achievementRowsVisible = 9;
    /**
     * While true, the achievement list ignores up and down and draws the detail panel for the
     * highlighted entry.
     */
    private boolean achievementDetailShown;
    /**
     * True while the build menu (one of four tower types) is open. Fire on a buildable footprint
     * opens it; confirm, the back key or any setScene closes it.
     */
    private static boolean buildMenuOpen;
    /**
     * True while the upgrade and sell panel for the tower under the cursor is open; drawBuildInfo
     * draws it for vTurrets[selectedIndex].
     */
    private static boolean towerMenuOpen;
    /**
     * Index in vTurrets of the tower whose base matches the cursor, set by drawTowers on every
     * frame; the panel and the upgrade use it.
     */
    private int selectedIndex;
    /**
     * Set by the sell key in the tower menu. drawTowers sells the tower under the cursor once the
     * coin effect has ended, then clears it.
     */
    private static boolean sellPending;
    /**
     * Upgrade branch picked in the tower menu: key 1 sets it, key 3 clears it. It chooses which
     * stats and costs the panel shows and whether an upgraded tower is special.
     */
    private static boolean specialBranchChosen = true;
    /**
     * 1 shows the stat comparison and 2 the description rows from info.png; keys 2 and 8 switch
     * tabs, and setScene and closeTowerMenu reset it to 1.
     */
    private int towerInfoTab = 1;
    /**
     * True while a wave is in play. paintSprites only releases enemies while it is set, and
     * advanceWave only pays the clear reward when it is set.
     */
    private static boolean waveRunning = false;
    /**
     * One-second ticks that pass between waves before the next wave starts by itself. The progress
     * bar maps waveCountdown 0..30 onto waveBarLength pixels.
     */
    private int waveCountdownLength = 30;
    private int waveCountdown;
    private int waveBarLength = 136;
    // play time: hours, minutes, seconds
    private int[] playTime = new int[3];
    /**
     * Horizontal centre of the wave or defeat banner. It moves right by bannerStep per frame from
     * 0, holds at 120, and the wave banner leaves once it passes 300.
     */
    private int bannerX;
    /**
     * Pixels the banner moves per frame; from 0 it needs 14 steps to pass 120.
     */
    private int bannerStep = 9;
    /**
     * frameCounter value when the banner reached 120; the hold time is measured from it.
     */
    private int bannerHoldStart;
    /**
     * Frames of active play (playState 1). It is the time base for the play clock, the wave
     * countdown and timed skills, each of which counts a second whenever playTicks % (1000 /
     * Config.frameDelay) is 1.
     */
    private int playTicks;
    /**
     * Paints the save confirmation has been shown; it is hidden after 20, or at once when the
     * pause cursor moves or play resumes.
     */
    private int saveTipFrames;
    private boolean saveTipShown;
    /**
     * Horizontal shake applied by paintScene. Its sign flips on each shaken frame, so with 3 the
     * picture alternates between +3 and -3 pixels.
     */
    private int shakeOffset = 3;
    /**
     * Steps of the current shake, raised every third frame; the shake ends when it passes 5.
     */
    private int shakeStep;
    /**
     * True while the hero 3 or hero 4 skill shakes the screen.
     */
    private boolean screenShaking;
    /**
     * Rating 1 (best) to 5 from remaining health on the result screen. It chooses pingjia_N.png
     * and is stored in levelRatings.
     */
    private int levelRating;
    /**
     * Paints spent on the result screen, used to count a perfect clear only once and to animate
     * the rating image; setScene resets it.
     */
    private int resultFrames;
    /**
     * Top-left of the rating panel on the result screen; the labels and the play time are placed
     * relative to it.
     */
    private int resultPanelX = 89;
    private int resultPanelY = 62;
    /**
     * Last rating per level-select cell: 0 to 14 for campaign stages, 15 to 17 for the extra
     * stages, 0 meaning no rating yet. All 21 entries are saved with the game.
     */
    private int[] levelRatings = new int[21];
    /**
     * Pause rows are pauseRowHeight apart from pauseMenuTop, so row i is centred at 75 + 33 * i;
     * row 4 sits at 207.
     */
    private int pauseRowHeight = 33;
    private int pauseItemCount = 5;
    private int pauseMenuTop = 75;
    /**
     * True while the hero 3 bomb animation plays. updateQueue damages one enemy near the cursor
     * per frame while it is set, and cursor movement is blocked.
     */
    private boolean bombActive;
    /**
     * Bottom bar layout: x positions and distances from the screen bottom (320) for the health
     * bar, gold text, portrait, skill icon and the two small icons, plus their sizes.
     */
    private int healthBarX = 61;
    private int healthBarBottom = 35;
    private int goldTextDx = 12;
    private int goldTextBottom = 24;
    private int portraitX = 12;
    private int portraitBottom = 12;
    private int skillIconX = 154;
    private int skillIconBottom = 13;
    private int smallSkillIconsX = 191;
    private int smallSkillIconsBottom = 17;
    private int smallSkillIconGap = 24;
    private int portraitSize = 32;
    private int skillIconSize = 30;
    private int smallSkillIconSize = 19;
    /** 进度条状态：0 滑入，1 显示，2 滑出 */
    private byte progressBarState = 0;
    /** 进度条纵向位置 */
    private int progressBarY;
    /**
     * This and towerStatTexts both have length 6, and so does waveCounts. Keep them equal if they are
     * walked with a shared index.
     */
    private int[] towerStats = new int[6];
    /**
     * Strings for the three stat pairs on the tower panel; odd entries hold the size of the
     * change, not the next value.
     */
    private String[] towerStatTexts = new String[6];
    /**
     * Skill cooldown counters: frames since the skill was used and whole seconds derived from
     * them. skillReady returns when the seconds equal Config.skillCooldown[activeHero]. Both
     * counters and skillReady are saved.
     */
    private int cooldownFrames;
    private int cooldownElapsed;
    private boolean skillReady = true;
    /**
     * Seconds the current hero 0 or hero 4 skill has lasted; updateGameTick ends the skill at 8
     * and 2.
     */
    private int skillSeconds;
    /**
     * Per-cell result of the last drawCursor, in footprint order (0,0), (0,1), (1,0), (1,1): 1
     * when that tile is code 2 and the cursor is not on a tower.
     */
    private int[] cellBuildable = new int[4];
    /**
     * Set by a fire press when the tile under the cursor has code 4. While true, the footprint is
     * drawn red, the build menu stays hidden, and fire toggles the tower menu.
     */
    private static boolean onTowerCell = false;
    /**
     * frameTick counts every drawCursor call and cursorAnimFrame advances once per 6 of them; the
     * cursor sheet then cycles through 5 frames.
     */
    private int frameTick = 0;
    private int cursorAnimFrame;
    /**
     * Resource path of the current cursor effect, kept so its sprite can be released when the
     * effect ends.
     */
    private String animPath;
    /**
     * Enemies of the current type that spawnWave has created so far in this batch.
     */
    private int typeSpawnCount = 0;
    /**
     * Latch that keeps spawnWave from filling a batch twice: it is set after the extra-group digit
     * is handled and cleared on the first later call where nextEnemySlot has reached spawnCount.
     */
    private boolean batchDone;
    /**
     * End of the enemies that are in play: slots batchStart to releasedCount - 1 are moved, drawn
     * and targeted. It only grows during a wave, by one every 20 enemyReleaseTick, up to
     * spawnCount.
     */
    public static int releasedCount;
    /**
     * Enemies whose death has started, escaped ones included; updateQueue counts each enemy once.
     * killCount == spawnCount means the wave is over.
     */
    public static int killCount;
    /**
     * Set by confirm in the tower menu; drawTowers applies the upgrade to the tower under the
     * cursor and clears it.
     */
    private static boolean upgradeRequested = false;
    /**
     * Base position and energy of a level 2 tower, saved while it is removed and rebuilt as its
     * branch tower.
     */
    private int buildX;
    private int buildY;
    private int rebuildEnergy;
    /**
     * Offsets used while placing the three escorts of a type 5 enemy when it is removed.
     */
    private int splitOffsetX;
    private int splitOffsetY;
    /**
     * enemies index hit by the hero 1 snipe, chosen by TextRenderer.findTarget over the released
     * slots.
     */
    private int skillTargetIndex;
    /**
     * Touch equivalents of fire, pound, star and key 0. pointerPressed sets them on the game
     * screen and pointerReleased clears them, so handleInput sees them on every frame while the
     * finger stays down.
     */
    private boolean confirmTouched;
    private boolean poundTouched;
    private boolean starTouched;
    private boolean zeroTouched;
    /**
     * Hero highlighted on screen 16, kept between visits and copied to activeHero on confirm.
     */
    private int heroChoice;
    /**
     * Cursor of the level-select grid; setScene resets it to 0.
     */
    private int menuCursor;
    /**
     * Number of handleInput calls in play while a key has stayed down, or 0 once nothing is held.
     */
    private int keyRepeat;
    /**
     * The single shared media player. stopMusic closes and nulls it, and the last intro phase
     * waits for it to return to PREFETCHED.
     */
    private static Player musicPlayer;
    /**
     * Content types indexed by loadMusic's index; playMusic always passes 1, which is
     * "audio/midi".
     */
    private static String[] midiMimeTypes = {"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
    private static String currentSong = "";
    private int wipeX = 240; // Chiều rộng màn hình
    /**
     * False from setScene until updateWipe finishes its 30-frame sweep. Screens 9, 14, 15 and 16
     * ignore input until it is true, and the game logic on 9 and 14 waits for it too.
     */
    private boolean wipeDone;
    /**
     * Twelve x,y tile pairs for the tutorial's demo towers: two columns at x 2 and 9, rows 3 to 13
     * in steps of 2.
     */
    private int[] tutorialTowerPositions = { 2, 3, 2, 5, 2, 7, 2, 9, 2, 11, 2, 13, 9, 3, 9, 5, 9, 7, 9, 9, 9, 11, 9, 13 };
    /**
     * One row of twelve tower ids for each tower type 1 to 4, decoded by createTowers. For example
     * 151 is type 1, grade 5, not special, and 150 is the same grade, special.
     */
    private int[][] tutorialTowerCodes = {
        { 100, 100, 150, 151, 160, 161, 100, 100, 150, 151, 160, 161 },
        { 200, 200, 250, 251, 260, 261, 200, 200, 250, 251, 260, 261 },
        { 300, 300, 350, 351, 360, 361, 300, 300, 350, 351, 360, 361 },
        { 400, 400, 450, 451, 460, 461, 400, 400, 450, 451, 460, 461 }
    };
    /**
     * One done flag per tutorial step, 35 in all. Screen 14 handles the first step whose flag is
     * 0, and drawTutorialDialogue picks its text the same way; setScene(14) clears all flags
     * unless the tutorial was interrupted.
     */
    static byte[] tutorialStepDone = new byte[35];
    /**
     * Tutorial messages, indexed by drawTutorialDialogue and not by step number.
     */
    private String[] tutorialTexts = { "Ch\u00e0o m\u1eebng \u0111\u1ec3 b\u1ea3o v\u1ec7 cu\u1ed9c chi\u1ebfn cu\u1ed1i c\u00f9ng c\u1ee7a tr\u00e1i \u0111\u1ea5t!",
            "2/4/6/8 \u0111i\u1ec1u khi\u1ec3n con tr\u1ecf di chuy\u1ec3n, ph\u00edm 5 \u0111\u1ec3 x\u00e1c nh\u1eadn.",
            "Cu\u1ed9c b\u1ea7u c\u1eed v\u00f2ng tr\u00f2n m\u00e0u xanh l\u00e1 c\u00e2y ch\u1ec9 ra r\u1eb1ng \u0111\u1ecba h\u00ecnh c\u00f3 th\u1ec3 x\u00e2y d\u1ef1ng th\u00e1p, cu\u1ed9c b\u1ea7u c\u1eed v\u00f2ng tr\u00f2n m\u00e0u \u0111\u1ecf \u0111\u00f3 kh\u00f4ng ph\u1ea3i l\u00e0 x\u00e2y d\u1ef1ng.",
            "Di chuy\u1ec3n con tr\u1ecf \u0111\u1ebfn c\u00e1c kh\u00f4ng gian m\u1edf, v\u00e0 nh\u1ea5n n\u00fat \u0111\u1ec3 b\u1eaft \u0111\u1ea7u x\u00e2y d\u1ef1ng th\u00e1p ph\u00e1o.",
            "Ti\u1ebfp theo, ch\u1ecdn th\u00e1p ph\u00e1o m\u00e0 b\u1ea1n mu\u1ed1n x\u00e2y d\u1ef1ng. 1,3,7,9 ch\u1ecdn th\u00e1p ph\u00e1o n\u0103m tr\u1ecdng \u0111i\u1ec3m x\u00e2y d\u1ef1ng.",
            "B\u00e2y gi\u1edd, n\u00fat 1 ch\u1ecdn h\u1ea7m s\u00fang m\u00e1y, v\u00e0 x\u00e2y d\u1ef1ng.",
            "H\u00e3y \u0111\u1ec3 t\u00f4i ch\u1ee9ng minh vi\u1ec7c s\u1eed d\u1ee5ng m\u1ed9t lo\u1ea1t c\u00e1c th\u00e1p ph\u00e1o.",
            "S\u00fang m\u00e1y nhi\u00ean li\u1ec7u (key) \u1edf xa xa, v\u0169 kh\u00ed th\u00f4ng th\u01b0\u1eddng, g\u00e2y ch\u1ebft trung b\u00ecnh, hi\u1ec7u su\u1ea5t \u1ed5n \u0111\u1ecbnh, l\u00e0 c\u01a1 s\u1edf thi\u1ebft y\u1ebfu c\u1ee7a v\u0169 kh\u00ed. C\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p cho c\u00e1c th\u00e1p s\u00fang m\u00e1y h\u1ea1ng n\u1eb7ng v\u00e0 th\u00e1p b\u1eafn t\u1ec9a.",
            "Ng\u1ecdn l\u1eeda h\u1ea7m (3 kh\u00f3a) l\u00e0 m\u1ed9t v\u0169 kh\u00ed c\u1eadn ph\u1ea1m vi, \u1ea3nh h\u01b0\u1edfng c\u1ee7a ch\u1ea5n th\u01b0\u01a1ng ti\u1ebfp t\u1ee5c, m\u1ed9t khu v\u1ef1c r\u1ed9ng l\u1edbn \u0111\u1ec3 ti\u00eau di\u1ec7t c\u00e1c k\u1ebb th\u00f9. N\u00e2ng c\u1ea5p l\u00ean Blazing th\u00e1p tinh ch\u1ebf nhi\u00ean li\u1ec7u v\u00e0 nhi\u1ec7t \u0111\u1ed9 c\u1ef1c cao.",
            "C\u00e1c th\u00e1p ph\u00f3ng t\u00ean l\u1eeda (7 key) l\u00e0 m\u1ed9t v\u0169 kh\u00ed v\u1ee5 n\u1ed5 xa v\u1edbi s\u00e1t th\u01b0\u01a1ng cao, l\u00e0 m\u1ed9t ph\u01b0\u01a1ng ti\u1ec7n quan tr\u1ecdng \u0111\u1ec3 gi\u1ebft qu\u00e1i v\u1eadt l\u1edbn. N\u00e2ng c\u1ea5p c\u00e1c trung t\u00e2m \u0111\u00e1nh ch\u1eb7n v\u00e0 v\u0169 kh\u00ed h\u1ea1t nh\u00e2n th\u00e1p.",
            "Trung t\u00e2m C\u00f4ng ngh\u1ec7 (key) l\u00e0 kho\u1ea3ng c\u00e1ch \u0111\u1ec3 ch\u1ee9a v\u0169 kh\u00ed, t\u1ea5n c\u00f4ng \u0111i k\u00e8m v\u1edbi m\u1ed9t hi\u1ec7u \u1ee9ng l\u00e0m ch\u1eadm, \u0111\u1ec3 cung c\u1ea5p h\u1ed7 tr\u1ee3 cho c\u00e1c th\u00e1p ph\u00e1o kh\u00e1c. N\u00e2ng c\u1ea5p \u0111\u1ec3 can thi\u1ec7p v\u1edbi c\u00e1c thi\u1ebft b\u1ecb \u0111\u1ea7u cu\u1ed1i v\u00e0 c\u00e1c trung t\u00e2m th\u1eddi ti\u1ebft.",
            "B\u1ea1n \u0111\u00e3 bi\u1ebft th\u1ef1c hi\u1ec7n t\u1ea5t c\u1ea3 c\u00e1c th\u00e1p ph\u00e1o, b\u00e2y gi\u1edd c\u1ed1 g\u1eafng \u0111\u1ec3 x\u00e2y d\u1ef1ng hai th\u00e1p ph\u00e1o.",
            "B\u1ea5t k\u1ef3 x\u00e2y d\u1ef1ng c\u1ee7a hai ph\u00e1o \u0111\u00e0i.",
            "T\u1ea5n c\u00f4ng k\u1ebb th\u00f9, nh\u01b0ng ch\u00fang t\u00f4i \u0111\u00e3 th\u1ef1c hi\u1ec7n \u0111\u1ee7 \u0111\u1ec3 chu\u1ea9n b\u1ecb, do \u0111\u00f3, kh\u00f4ng lo l\u1eafng.",
            "Xin ch\u00fac m\u1eebng, n\u00e2ng c\u1ea5p s\u00fang m\u00e1y c\u1ee7a b\u1ea1n th\u00e1p.",
            "N\u0103m ph\u00edm \u0111\u1ec3 ch\u1ecdn th\u00e1p ph\u00e1o n\u00e2ng c\u1ea5p c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c t\u0103ng c\u01b0\u1eddng, v\u00e0 s\u1ef1 c\u1ea7n thi\u1ebft ph\u1ea3i chi m\u1ed9t s\u1ed1 ti\u1ec1n.",
            "M\u1ed1ng m\u1eaft m\u00e0u xanh th\u00e1p ph\u00e1o c\u00f3 th\u1ec3 \u0111\u01b0\u1ee3c n\u00e2ng c\u1ea5p.",
            "Xin vui l\u00f2ng n\u0103m ph\u00edm \u0111\u1ec3 ch\u1ecdn n\u00e2ng c\u1ea5p th\u00e1p ph\u00e1o.",
            "B\u1ea5m 5 \u0111\u1ec3 x\u00e1c nh\u1eadn c\u00e1c n\u00e2ng c\u1ea5p.",
            "B\u1eb1ng c\u00e1ch n\u00e2ng c\u1ea5p, b\u1ea1n c\u00f3 th\u1ec3 n\u00e2ng c\u1ea5p ph\u1ea1m vi t\u1ea5n c\u00f4ng c\u1ee7a th\u00e1p ph\u00e1o l\u1eeda, v\u00e0 t\u1ea7n su\u1ea5t c\u00e1c cu\u1ed9c t\u1ea5n c\u00f4ng. N\u00e2ng c\u1ea5p th\u00e1p ph\u00e1o c\u0169ng c\u1ea7n m\u1ed9t s\u1ed1 ti\u1ec1n nh\u1ea5t \u0111\u1ecbnh. X\u00e2y d\u1ef1ng t\u00f2a th\u00e1p ho\u1eb7c n\u00e2ng c\u1ea5p? \u0110i\u1ec1u n\u00e0y s\u1ebd c\u1ea7n ph\u1ea3i c\u00e2n nh\u1eafc c\u1ee7a ri\u00eang b\u1ea1n. D\u01b0\u1edbi \u0111\u00e2y l\u00e0 nh\u1eefng k\u1ef9 n\u0103ng anh h\u00f9ng. Anh h\u00f9ng \u0111\u1ec1u c\u00f3 m\u1ed9t k\u1ef9 n\u0103ng \u0111\u1ed9c \u0111\u00e1o v\u00e0 m\u1ea1nh m\u1ebd. Ch\u1ee7 v\u0169 kh\u00ed, c\u00e1c k\u1ef9 n\u0103ng c\u1ee7a t\u1ea5t c\u1ea3 c\u00e1c ph\u00e1o \u0111\u00e0i b\u1eafn t\u1ed1c \u0111\u1ed9 t\u0103ng 50%.",
            "* \u0110\u1ec3 s\u1eed d\u1ee5ng c\u00e1c k\u1ef9 n\u0103ng anh h\u00f9ng.",
            "K\u1ef9 n\u0103ng h\u00f9ng m\u1ea1nh, nh\u01b0ng c\u00f3 m\u1ed9t s\u1ed1 ti\u1ec1n nh\u1ea5t \u0111\u1ecbnh c\u1ee7a th\u1eddi gian l\u00e0m m\u00e1t, v\u00ec v\u1eady h\u00e3y ch\u1eafc ch\u1eafn \u0111\u1ec3 s\u1eed d\u1ee5ng h\u1ee3p l\u00fd. V\u00e2ng, ch\u00fang t\u00f4i d\u01b0\u1eddng nh\u01b0 kh\u00f4ng c\u00f3 g\u00ec kh\u00e1c \u0111\u1ec3 l\u00e0m, nh\u01b0ng k\u1ebb th\u00f9 \u0111\u00e3 kh\u00f4ng \u0111\u1ebfn, v\u00e0 l\u00e0m th\u1ebf n\u00e0o \u0111\u1ec3 l\u00e0m g\u00ec?",
            "Th\u00f4ng qua m\u00e0n h\u00ecnh \u1edf tr\u00ean b\u1ea3n \u0111\u1ed3, ch\u00fang ta c\u00f3 th\u1ec3 th\u1ea5y r\u1eb1ng th\u1eddi gian xu\u1ea5t hi\u1ec7n c\u1ee7a l\u00e0n s\u00f3ng ti\u1ebfp theo c\u1ee7a qu\u00e1i v\u1eadt. N\u1ebfu b\u1ea1n \u0111\u00e3 l\u00e0m t\u1ea5t c\u1ea3 \u0111\u00e3 s\u1eb5n s\u00e0ng, vui l\u00f2ng b\u1ea5m ph\u00edm 0 \u0111\u1ec3 tri\u1ec7u t\u1eadp c\u00e1c l\u00e0n s\u00f3ng ti\u1ebfp theo c\u1ee7a qu\u00e1i v\u1eadt.",
            "Nh\u1ea5n ph\u00edm 0, b\u1ecf qua th\u1eddi gian ch\u1edd \u0111\u1ee3i \u0111\u1ec3 v\u00e0o v\u00f2ng ti\u1ebfp theo c\u1ee7a chi\u1ebfn \u0111\u1ea5u.",
            "Ch\u00fa \u00fd! M\u1ed9t s\u1ed1 k\u1ebb th\u00f9 s\u1ebd b\u1ecb t\u1ea5n c\u00f4ng, t\u1ea1m th\u1eddi v\u00f4 h\u00ecnh, nh\u01b0ng h\u1ecd c\u0169ng ch\u1ec9 v\u00f4 h\u00ecnh, \u0111\u1ec3 \u0111\u1ed1i ph\u00f3 v\u1edbi h\u1ecd c\u00e1ch t\u1ed1t nh\u1ea5t \u0111\u1ec3 x\u00e2y d\u1ef1ng ph\u00e2n c\u1ea5p c\u1ee7a th\u00e1p ph\u00e1o.",
            "N\u01a1i \u0111o\u0301 ha\u0303y",
            "Ph\u00edm # c\u00f3 th\u1ec3 \u0111\u1ea9y nhanh \u0111\u00e1ng k\u1ec3 t\u1ed1c \u0111\u1ed9 c\u1ee7a tr\u00f2 ch\u01a1i.",
            "\u1ede d\u01b0\u1edbi c\u00f9ng c\u1ee7a m\u00e0n h\u00ecnh, b\u1ea1n c\u00f3 th\u1ec3 xem c\u00e1c c\u01a1 s\u1edf c\u1ee7a m\u00e1u c\u00f2n l\u1ea1i v\u00e0 ti\u1ec1n b\u1ea1c, v\u00e0 v\u1eabn c\u00f2n \u0111\u1ea7y \u0111\u1ee7 c\u1ee7a gi\u1ea3i ph\u00f3ng m\u1eb7t b\u1eb1ng m\u00e1u s\u1ebd \u0111\u01b0\u1ee3c \u0111\u00e1nh gi\u00e1 cao nh\u1ea5t.",
            "Haha \u0111a\u0303 tha\u0300nh c\u00f4ng", "\u0110a\u0303 co\u0301 th\u00ea\u0309 r\u00f4\u0300i " };
    /**
     * Lines of the text box on screen, produced by TextRenderer.wrapText; null means there is no
     * box text to draw.
     */
    private String[] wrappedLines = null;
    /**
     * Current page of the shown text. Help and about pages hold helpLines lines, and the tutorial
     * and briefing box holds linesPerPage.
     */
    private int pageIndex = 0;
    /**
     * Number of wrapped lines in the text last drawn. The paint methods write it and the input
     * side reads it on the next frame to decide when the text has ended.
     */
    private int lineCount = 0;
    /**
     * Lines per page in the bottom dialog box, so a 5-line message spans pages 0, 1 and 2.
     */
    private int linesPerPage = 2;
    /**
     * Whether the tutorial's dialog box with its animated frame is drawn this frame.
     */
    private boolean textBoxVisible;
    /**
     * Pixels the ticker text has moved left; drawScrollingText adds 3 per frame, and the dialog
     * box paths reset it.
     */
    private int textScroll;
    /**
     * Width taken from boxWidth before wrapping, so box text wraps at 190 pixels.
     */
    private int textOffset = 50;
    private int offsetX = 0;
    /**
     * Java initializes these fields left to right, so boxHeight is already 70 when bottomY is
     * computed: 272 - 70 = 202. boxWidth matches wipeX at 240.
     */
    private int boxHeight = 70;
    private int bottomY = 272 - boxHeight;
    private int boxWidth = 240;
    /**
     * 1 when the tutorial box shows the portrait next to the text, 0 for steps that hide it.
     */
    private byte portraitShown;
    /**
     * Cursor map position stored when tutorial step 3 is confirmed; step 14 turns it into the cell
     * for the lesson tower.
     */
    private int tutorialTowerX;
    private int tutorialTowerY;
    /**
     * Name of the record store that holds the single save, always in record 1.
     */
    private String recordName = "TD";
    /**
     * Save contents decoded by handleLoadGameKeys and then handed to restoreTowers and
     * restoreEnemies: cell pairs, packed ids, and energy or hp per entry.
     */
    private int[] savedTowerCells;
    private int[] savedTowerCodes;
    private int[] savedTowerEnergy;
    private int[] savedEnemyCells;
    private int[] savedEnemyCodes;
    private int[] savedEnemyHp;
    /**
     * Handle opened in the constructor and again for each load and save.
     */
    private RecordStore recordStore;
    /**
     * Set by hideNotify with the screen and music choice to restore when the player leaves screen
     * 19.
     */
    private boolean canvasHidden;
    private byte pendingScreen;
    private boolean pendingMusic;
    /**
     * Briefing lines in level order, indexed by briefingIndex from 1.
     */
    private static String[] messages = {""
    ,"Đây có phải là thực sự đầu tiên của bạn, rất lo lắng, phải không?"
    ,"May mắn thay, nơi, địa hình phức tạp và chỉ là một hình chữ U-đơn giản ngã tư."
    ,"Sử dụng hợp lý tiền của bạn, tập trung vào việc bảo vệ lối vào và gần các cơ sở"
    ,"Chúc các bạn may mắn."
    ,"Đủ điều kiện như là một chỉ huy mới, trước khi chỉ cần làm ấm nó, đây là trận chiến thực sự đầu tiên của bạn."
    ,"Theo địa hình, kẻ thù xâm nhập vị trí của chúng tôi từ phía trên, ở vùng cao nguyên rộng lớn của tập trung rất nhiều quốc phòng, cần phải có kết quả tốt."
    ,"Lưu ý để bổ sung và tăng cường các tháp pháo, chiến thắng phải là không có vấn đề."
    ,"Dưới đây là những kẻ thù phải phân chia lực lượng của chúng tôi để thúc đẩy các thung lũng hẹp."
    ,"May mắn thay, tuy nhiên, các vùng cao nguyên phân phối quốc phòng sẽ không được quá hạn chế."
    ,"Giữa các vùng cao nguyên nên là một ưu tiên xây dựng của khu vực."
    ,"Cũng là một nhu cầu chiến trường của các hoạt động hai làn xe."
    ,"Chiến trường rộng lớn, Tây Nguyên tương đối rộng."
    ,"Kẻ thù cuối cùng tập trung ở dưới cùng của vượt qua, không thể đủ khả năng để được cẩu thả."
    ,"Có, bạn có thể thấy, đây là một sự phân kỳ điển hình."
    ,"Có muốn giữ ở đây, chúng ta phải chú ý đến việc xuất khẩu, nhập khẩu triển khai."
    ,"Việc sử dụng thận trọng các khoản tiền của bạn được nhắm mục tiêu."
    ,", Hẻm núi hẹp, quanh co, đây là nơi hoàn hảo cho một cuộc phục kích."
    ,"Gần cơ sở của ngã ba có thể phân tâm một phần của đám cháy."
    ,"Tuy nhiên, miễn là việc triển khai chặt chẽ, kẻ thù không."
    ,"Điều này thách thức của bạn trong hai cơ sở tại cùng một thời gian bị đe dọa bởi con quái vật."
    ,"Không có vấn đề gì một mùa thu thành phố, chúng tôi sẽ có được đốt cháy."
    ,"Để đưa ra một cái bánh và ăn nó."
    ,"Cuộc chiến tranh này, tôi sợ hơn trước rất khó khăn."
    ,"Mặc dù bạn có cùng một lúc giữ hai cơ sở, nhưng chắc chắn không bị mất người trong hẻm núi này."
    ,"Lối vào là chắc chắn vị trí quan trọng nhất, nhưng làm đối phương không nhìn thấy nhẹ."
    ,"Một thung lũng xoắn ốc, các bề mặt có vẻ rất dễ dàng."
    ,"Nhưng không dùng nó nhẹ, dám Kenyinggutou thường con chó điên rồ nhất."
    ,"Nghi ngờ đồ nội thất nơi tháp pháo không, sử dụng hợp lý của nó."
    ,"Sự kết thúc của các thung lũng quanh co là cơ sở của chúng tôi."
    ,"Địa hình không phải là khó khăn để nắm bắt, bố trí phân đoạn của đám cháy, làm suy yếu dần của đối phương."
    ,"Một chiến trường đầy đủ của các biến, các ngã ba trên đường đi rất nhiều."
    ,"Tổng cộng có hai bảo vệ cơ sở, bất kể bên nào có thể không được đưa nhẹ."
    ,"Thu giữ các lối vào Tây Nguyên, tập trung hỏa lực của họ chống lại kẻ thù."
    ,"Cuộc chiến lần lượt để kiểm tra khả năng ra quyết định của bạn."
    ,"Con đường quanh co và ngã ba để tạo thành một khó khăn để tập trung so với diện tích của đối phương."
    ,"Đừng bỏ qua bất kỳ khu vực nào, triển khai, để được chu đáo."
    ,"Một hẻm núi, dài lạnh, kẻ thù sẽ tấn công ở trên và dưới hai cơ sở."
    ,"Nhiều hơn và mạnh hơn kẻ thù, nâng cấp tháp pháo tiên tiến cùng một lúc, chú ý đến một trận đấu hợp lý."
    ,"Để thực hiện các quyết định về."
    ,"Tập trung vào triển khai có căn cứ? Có lẽ chỉ có Thiên Chúa biết."
    ,"Đây là trận chiến cuối cùng, kẻ thù đã được ra trong lực lượng."
    ,"Đánh bại họ, hoặc họ tiêu diệt."
    ,"Số phận của nhân loại nằm trong tay của bạn."
    };
    private int[] briefingStarts = new int[16];
    {
        // Instance initializer: it runs before the constructor body, so startLevel can read these
        // values for any level.
        briefingStarts[1] = 1;
        briefingStarts[2] = 5;
        briefingStarts[3] = 8;
        briefingStarts[4] = 11;
        briefingStarts[5] = 14;
        briefingStarts[6] = 17;
        briefingStarts[7] = 20;
        briefingStarts[8] = 23;
        briefingStarts[9] = 26;
        briefingStarts[10] = 29;
        briefingStarts[11] = 31;
        briefingStarts[12] = 34;
        briefingStarts[13] = 37;
        briefingStarts[14] = 39;
        briefingStarts[15] = 41;
    }
    /**
     * Line of the briefing shown in playState 5; startLevel sets it from briefingStarts and each
     * completed page advances it.
     */
    private int briefingIndex = 1;
    /**
     * True on 128-pixel-wide displays, where screen 21 runs the short three-image intro instead of
     * the full sequence.
     */
    private boolean smallScreenIntro;
    /**
     * Whether the intro song was started; the last intro phase waits for the player to finish only
     * while it is set.
     */
    private boolean introMusicOn;
    /**
     * True while screen 21 steps through introKeyframes; it ends after the last row.
     */
    private boolean playingSequence = true;

    /**
     * Intro phases in order: showingLogo shows the splash for 20 frames, askingSound waits for a
     * key, then the keyframe sequence and the final hold follow.
     */
    private boolean showingLogo = true;
    private boolean askingSound = true;
    /**
     * Paints spent in the current intro phase.
     */
    private int sceneFrame;
    private Image splashImage;
    private Image soundAskImage;
    private Image backdrop;
    private Image[] logoFrames;
    private int displayWidth;
    /**
     * Current introKeyframes row. It is static and set back to 0 when the intro ends.
     */
    private static int introStep = 0;
    private Image logo51Image;
    private Image logo52Image;
    private int displayHeight;
    /**
     * X centres of the three intro logo columns. setScene(21) recomputes them from the display
     * width; a 240-wide display gives these same values, 120 - 72, 120 and 120 + 70.
     */
    private int[] columnX = { 48, 120, 190 };
    /**
     * Must stay at least seven long, because introKeyframes reads index 6.
     */
    private int[] logoBounceOffsets = { 16, 14, 5, 1, -3, -2, 2 };
    /**
     * Must stay at least four long, because introKeyframes reads indices 0 to 3.
     */
    private int[] logoPieceCodes = { 18, 15, -2, 0 };
    /**
     * Top of the intro logo area, recomputed as displayHeight / 2 - 80; a 320-high display gives
     * 80.
     */
    private int logoY = 72;
    /**
     * Static and read only while introKeyframes is built, so its value at that moment (40 unless changed
     * earlier) is the one stored in the rows.
     */
    private static int introStepDelay = 40;

    /**
     * Java runs instance field initializers in source order, so logoBounceOffsets and logoPieceCodes must
     * stay declared above this table; moved below it, they would still be null here and
     * construction would throw a NullPointerException. Their values and introStepDelay are copied
     * into each row as ints when the canvas is built, so later changes to those arrays or to
     * introStepDelay do not reach rows already built. Most rows have seven entries, but the fourth
     * row and the eleventh row carry an eighth, so any reader of index 7 must check the row length
     * first.
     */
    private int[][] introKeyframes = new int[][] {
         { 2, logoBounceOffsets[6], 0, logoBounceOffsets[6], 1, logoBounceOffsets[6], 500 },
        { 2, logoBounceOffsets[2], 0, logoBounceOffsets[2], 1, logoBounceOffsets[2], introStepDelay },
        { 2, logoBounceOffsets[1], 0, logoBounceOffsets[1], 1, logoBounceOffsets[1], introStepDelay },
         { 2, logoBounceOffsets[0], 0, logoBounceOffsets[0], 1, logoBounceOffsets[0], introStepDelay, 2 },

        { -1, logoPieceCodes[0], -1, logoPieceCodes[0], -1, logoPieceCodes[0], introStepDelay },
        { -1, logoPieceCodes[0], 5, logoPieceCodes[0], -1, logoPieceCodes[0], introStepDelay },
        { -1, logoPieceCodes[0], 5, logoPieceCodes[1], -1, logoPieceCodes[0], introStepDelay },
        { -1, logoPieceCodes[0], 5, logoPieceCodes[2], -1, logoPieceCodes[0], introStepDelay },
        { -1, logoPieceCodes[0], 5, logoPieceCodes[3], -1, logoPieceCodes[0], introStepDelay },
        { -1, logoPieceCodes[0], 5, logoPieceCodes[0], -1, logoPieceCodes[0], introStepDelay },

        { -1, logoPieceCodes[0], 5, logoPieceCodes[1], 5, logoPieceCodes[0], introStepDelay, 1 },
        { -1, logoPieceCodes[0], 5, logoPieceCodes[2], 5, logoPieceCodes[1], introStepDelay },
        { 5, logoPieceCodes[0], 5, logoPieceCodes[3], 5, logoPieceCodes[2], introStepDelay },
        { 5, logoPieceCodes[1], 5, logoPieceCodes[0], 5, logoPieceCodes[3], introStepDelay },
        { 5, logoPieceCodes[2], 5, logoPieceCodes[1], 5, logoPieceCodes[0], introStepDelay },
        { 5, logoPieceCodes[3], 5, logoPieceCodes[2], 5, logoPieceCodes[1], introStepDelay },
        { 5, logoPieceCodes[0], 5, logoPieceCodes[3], 5, logoPieceCodes[2], introStepDelay },
        { 5, logoPieceCodes[1], 5, logoPieceCodes[0], 5, logoPieceCodes[3], introStepDelay },

        { 5, logoPieceCodes[2], 2, logoBounceOffsets[0], 5, logoPieceCodes[0], introStepDelay },
        { 5, logoPieceCodes[3], 2, logoBounceOffsets[1], 5, logoPieceCodes[1], introStepDelay },
        { 5, logoPieceCodes[0], 2, logoBounceOffsets[2], 5, logoPieceCodes[2], introStepDelay },
        { 5, logoPieceCodes[1], 2, logoBounceOffsets[3], 5, logoPieceCodes[3], introStepDelay },
        { 5, logoPieceCodes[2], 2, logoBounceOffsets[4], 5, logoPieceCodes[0], introStepDelay },
        { 5, logoPieceCodes[3], 2, logoBounceOffsets[5], 5, logoPieceCodes[1], introStepDelay },
        { 3, logoBounceOffsets[0], 2, logoBounceOffsets[6], 5, logoPieceCodes[2], introStepDelay },
        { 3, logoBounceOffsets[1], 2, logoBounceOffsets[6], 5, logoPieceCodes[3], introStepDelay },
        { 3, logoBounceOffsets[2], 2, logoBounceOffsets[6], 5, logoPieceCodes[0], introStepDelay },
        { 3, logoBounceOffsets[3], 2, logoBounceOffsets[6], 5, logoPieceCodes[1], introStepDelay },
        { 3, logoBounceOffsets[4], 2, logoBounceOffsets[6], 5, logoPieceCodes[2], introStepDelay },
        { 3, logoBounceOffsets[5], 2, logoBounceOffsets[6], 5, logoPieceCodes[3], introStepDelay },

        { 4, logoBounceOffsets[0], 2, logoBounceOffsets[6], 3, logoBounceOffsets[6], introStepDelay },
        { 4, logoBounceOffsets[1], 2, logoBounceOffsets[6], 3, logoBounceOffsets[6], introStepDelay },
        { 4, logoBounceOffsets[2], 2, logoBounceOffsets[6], 3, logoBounceOffsets[6], introStepDelay },
        { 4, logoBounceOffsets[6], 2, logoBounceOffsets[6], 3, logoBounceOffsets[6], 1000 } };
    /**
     * Images for screens 8, 50 and 51, loaded on first use in paintScene and nulled when those
     * screens return to the menu.
     */
    private static Image backgroundImage2;
    private static Image iconImage;
    /**
     * Fixed screen size used by screens 8, 50 and 51 for clipping and positions.
     */
    private static int canvasWidth = 240;
    private static int canvasHeight = 320;

    /**
     * The game thread starts before the record store, the TileMap and the icons are set up, so
     * run() can begin while tileMap and icons entries are still null or hold values from an
     * earlier canvas.
     */
    public GameCanvas(CMidlet cMidlet) {
        super();
        int[] unusedTable = { 5, 18, 45, 65 };
        int[] unusedSpeeds = { 16, 12, 2, -8, -12 };
        // The game thread starts here and loops for the life of the MIDlet, requesting one repaint
        // per frame.
        new Thread(this).start();
        // Opens, or creates, the save store; a failure is only printed.
        openRecordStore();

        tileMap = new TileMap();
        // Full-screen mode gives the canvas the whole display, which the fixed 240 by 320 layout
        // assumes.
        this.setFullScreenMode(true);

        icons[0] = ImageLoader.loadImage("/p0.png");
        icons[1] = ImageLoader.loadImage("/p1.png");
        icons[2] = ImageLoader.loadImage("/p2.png");

        // Starting on screen 21 runs the splash, the sound question and the logo animation before
        // the main menu.
        setScene((byte) 21);
    }


    /**
     * Called for every repaint that run() requests. Work happens in three passes over screenState:
     * key handling with this frame's fresh presses, then per-frame logic such as updateGameTick,
     * then paintScene, so each frame draws the state left by input and logic.
     */
    protected final void paint(Graphics g)
    {
        // Stored for the static draw helpers, which must only be used inside this call.
        screenGraphics = g;
        g.setFont(font);
        // input holds only keys pressed since the last frame, so each press is acted on once;
        // keysPressed is cleared right after being read.
        int input = keysPressed;
        this.keysPressed = 0;

        int held = heldKeys;
        // Keys whose bits were gathered in releasedKeys are toggled out of heldKeys once, and releasedKeys
        // is cleared so the toggle is not repeated next frame. The local held keeps the mask from
        // before this toggle, so handlers this frame still see those keys as held.
        this.heldKeys ^= releasedKeys;
        this.releasedKeys = 0;

        try
        {
            switch(screenState)
            {
                // Music question: fire or the left soft key turns music on and starts the menu
                // song, the right soft key leaves it off, and both go on to screen 2.
                case 1:
                    if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                    {
                        System.out.println("M\u1edf \u00e2m nh\u1ea1c");
                        musicOn = true;
                        playMusic("menu", true, 1);
                        setScene((byte)2);

                    }
                    else
                    {
                        if((directionBits(input) & 0x40) != 0)
                        {
                            System.out.println("T\u1eaft \u00e2m nh\u1ea1c");
                            musicOn = false;
                            setScene((byte)2);
                        }

                    }
                    break;

                // Waits for any key before opening the main menu.
                case 2:
                    continueToMenu();
                    break;

                case 3:

                    // While menuStage is 0 the menu ignores input. It becomes 1 once keyHeld
                    // is set.
                    if(menuStage == 0)
                    {
                        if(keyHeld)
                            menuStage = 1;
                        break;
                    }

                    // Left and right step through the entries; fire or the left soft key runs the
                    // highlighted one.
                    if((directionBits(input) & 1) != 0)
                    {
                        // Selection wraps at both ends of menuTexts.
                        if(mainMenuIndex <= 0)
                            mainMenuIndex = menuTexts.length - 1;
                        else
                            mainMenuIndex--;
                    }
                    else
                    {
                        if((directionBits(input) & 2) != 0)
                        {
                            if(mainMenuIndex >= menuTexts.length - 1)
                                mainMenuIndex = 0;
                            else
                                mainMenuIndex++;
                        }
                        else
                        {
                            if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                            {
                                switch(mainMenuIndex)
                                {
                                    case 0:
                                        releaseMenuImages();
                                        playMode = 0;
                                        // tutorialPending decides whether the step-by-step sequence (14)
                                        // or level select (15) opens next. Entries 0 and 2 differ
                                        // only in playMode, which chooses which list screen
                                        // 15 shows.
                                        if(tutorialPending)
                                            setScene((byte)14);
                                        else
                                            setScene((byte)15);
                                        break;


                                    // Screen 18 asks whether to load the saved game.
                                    case 1:
                                        setScene((byte)18);
                                        break;

                                    case 2:
                                        releaseMenuImages();
                                        playMode = 1;
                                        if(tutorialPending)
                                            setScene((byte)14);
                                        else
                                            setScene((byte)15);
                                        break;

                                    // Quit prompt; the music stops while it is shown.
                                    case 3:
                                        setScene((byte)50);
                                        stopMusic();
                                        break;

                                    case 4:
                                        // Toggles menu music. musicOn holds whether music is
                                        // on, and other screens read it to restart the music.
                                        if(musicOn)
                                        {
                                            musicOn = false;
                                            stopMusic();
                                        }
                                        else {
                                            musicOn = true;
                                            playMusic("menu", true, 1);
                                        }
                                        break;

                                    // Achievement list.
                                    case 5:
                                        setScene((byte)17);
                                        break;

                                    // Help pages; the menu art is released because screen 7 does
                                    // not use it.
                                    case 6:
                                        releaseMenuImages();
                                        setScene((byte)7);
                                        break;

                                    // Screen 6 pages through the about text.
                                    case 7:

                                        releaseMenuImages();
                                        setScene((byte)6);
                                        break;

                                    // Screen 8 leads to the closing screen 51 on confirm.
                                    case 8:

                                        setScene((byte)8);
                                        stopMusic();
                                        break;
                                }
                            }
                        }
                    }
                    break;

                // About pages: left goes back a page and stops at 0, right advances through
                // TextRenderer.nextPage, and the right soft key returns to the menu.
                case 6:

                    // Runs before the keys, so a page index left past the end by a longer text is
                    // pulled back to 0 before it is used.
                    if(pageIndex * helpLines >= lineCount)
                    {
                        textBoxVisible = false;
                        pageIndex = 0;
                    }

                    if((directionBits(input) & 1) != 0) {
                        if (pageIndex - 1 < 0)
                            pageIndex = 0;
                        else
                            pageIndex--;
                    }

                    else if((directionBits(input) & 2) != 0)
                    {
                        pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                        if(pageIndex * helpLines >= lineCount)
                        {
                            textBoxVisible = false;
                            pageIndex = 0;
                        }
                    }
                    if((directionBits(input) & 0x40) != 0)
                    {
                        pageIndex = 0;
                        textBoxVisible = false;
                        setScene((byte)3);
                    }

                    break;

                // Help pages use the same paging as screen 6, but the back key returns to the game
                // when the pause menu opened them.
                case 7:

                    if(pageIndex * helpLines >= lineCount) {
                        textBoxVisible = false;
                        pageIndex = 0;
                    }

                    if((directionBits(input) & 1) != 0) {
                        if (pageIndex - 1 < 0)
                            pageIndex = 0;
                        else
                            pageIndex--;
                    }

                    else if((directionBits(input) & 2) != 0)
                    {
                        pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                        if(pageIndex * helpLines >= lineCount)
                        {
                            textBoxVisible = false;
                            pageIndex = 0;
                        }
                    }
                    if((directionBits(input) & 0x40) != 0)
                    {
                        pageIndex = 0;
                        textBoxVisible = false;
                        // cameFromMainMenu decides whether back goes to the main menu or returns to the
                        // running game on screen 9.
                        if(cameFromMainMenu)
                        {
                            setScene((byte)3);
                        }
                        else
                        {
                            setScene((byte)9);
                            wipeDone = true;
                            // Returning to the game screen sets playState to 2 here, the same as in
                            // screens 8, 19 and 20.
                            if(previousScene == 9)
                                playState = 2;
                        }
                    }
                    break;


                case 8:

                    // Confirm goes on to screen 51; the right soft key goes back.
                    if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                    {
                        setScene((byte)51);
                    }
                    else
                    {
                        if((directionBits(input) & 0x40) != 0)
                        {
                            // Back drops the two image references before leaving for the menu,
                            // the only screen that opens this one, and menu music restarts if it
                            // was on.
                            backgroundImage2 = null;
                            iconImage = null;
                            setScene((byte)3);
                            if(previousScene == 9)
                                playState = 2;
                            if(musicOn)
                                playMusic("menu", true, 1);
                        }
                    }
                    break;

                // All game-screen input goes through handleInput with the fresh and held masks.
                case 9:

                    // Input on the game screen is ignored until wipeDone is set.
                    if(!wipeDone) break;
                    handleInput(input, held);
                    break;

                case 14:

                    if(!wipeDone) break;

                    // The right soft key skips the tutorial and opens level select.
                    if((directionBits(input) & 0x40) != 0)
                    {
                        // Back also clears tutorialPending, so skipping the sequence has the same effect
                        // as finishing it on later visits from the main menu.
                        tutorialPending = false;
                        resetState();
                        setScene((byte)15);
                    }

                    // each step waits for its own trigger, then marks itself done
                    if(tutorialStepDone[0] == 0)
                    {
                        // Text steps advance one page per fire press and finish when the page
                        // start passes the last line; a one-line message finishes on the first
                        // press.
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[0] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[1] == 0)
                    {

                        if((directionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[1] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[2] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[2]= 1;
                            }

                        }
                    }
                    else if(tutorialStepDone[3] == 0)
                    {
                        // Step 3 sets the map size to the 240 by 272 play area, so the cursor is
                        // held to map x 0..208 and y 0..240 while the player practises moving.
                        mapPixelHeight = 272;
                        mapPixelWidth = 240;
                        if((directionBits(input) & 1) != 0 || (directionBits(input) & 2) != 0 || (directionBits(input) & 4) != 0 || (directionBits(input) & 8) != 0)
                            handleInput(input, held);

                        // Confirm finishes this step only while canBuildHere is set. Otherwise the
                        // press is ignored here and the step keeps waiting.
                        if((directionBits(input) & 0x10) != 0 && canBuildHere)
                        {
                            handleInput(input, held);
                            tutorialStepDone[3] = 1;
                            // The cursor position at the moment this step completes is stored
                            // here. Step 14 later divides it by 16 to get the cell where the
                            // building is placed, e.g. cursorMapX 40 gives cell 2.
                            tutorialTowerX = cursorMapX;
                            tutorialTowerY = cursorMapY;
                        }
                    }
                    else if(tutorialStepDone[4] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[4] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[5] == 0)
                    {
                        // The fire press goes to handleInput; with the build menu opened in step
                        // 3, it confirms the highlighted tower.
                        if((directionBits(input) & 0x10) != 0)
                        {
                            handleInput(input, held);
                            textBoxVisible = false;
                            pageIndex = 0;
                            tutorialStepDone[5] = 1;
                        }
                    }
                    else if(tutorialStepDone[6] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            // Every existing tower's footprint goes back to tile 6 before the list
                            // is cleared, and the twelve demo towers of type 1 are placed;
                            // wipeDone false replays the wipe and holds input meanwhile.
                            for(int i = 0; i < vTurrets.size(); i++) {
                                TileMap.setFootprint(((Building)vTurrets.elementAt(i)).baseX / 16, ((Building)vTurrets.elementAt(i)).baseY / 16, (byte)6, false);
                            }
                            vTurrets.removeAllElements();
                            towersBuilt = 0;
                            wipeDone = false;
                            createTowers(tutorialTowerPositions, tutorialTowerCodes[0]);
                            textBoxVisible = false;
                            pageIndex = 0;
                            tutorialStepDone[6] = 1;
                        }

                    }
                    else if(tutorialStepDone[7] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                textBoxVisible = false;
                                pageIndex = 0;
                                // waveRunning lets paintSprites release the first wave, which
                                // startLevel already loaded. On level 0 that entry, 550000, gives
                                // five enemies of type 1, which is the count the next step waits
                                // for.
                                waveRunning = true;
                                tutorialStepDone[7] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[8] == 0)
                    {
                        // The totals 5, 10, 15, 20 and 23 checked by these steps are the running
                        // sums of level 0's first five waves, which hold 5, 5, 5, 5 and 3 enemies.
                        if(killCount == 5)
                        {
                            // The demo towers of the next type take the same cells, so the
                            // footprints are set again without being cleared first.
                            vTurrets.removeAllElements();
                            towersBuilt = 0;
                            wipeDone = false;
                            createTowers(tutorialTowerPositions, tutorialTowerCodes[1]);
                            tutorialStepDone[8] = 1;
                        }
                    }
                    else if(tutorialStepDone[9] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[9] = 1;
                                waveRunning = true;
                                // In tutorial mode advanceWave loads the next wave only when every
                                // enemy so far has started dying, and it gives no gold and shows
                                // no banner.
                                advanceWave();
                            }
                        }
                    }
                    else if(tutorialStepDone[10] == 0)
                    {
                        if(killCount == 10)
                        {
                            vTurrets.removeAllElements();
                            towersBuilt = 0;
                            wipeDone = false;
                            createTowers(tutorialTowerPositions, tutorialTowerCodes[2]);
                            tutorialStepDone[10] = 1;
                        }
                    }
                    else if(tutorialStepDone[11] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[11] = 1;
                                waveRunning = true;
                                advanceWave();
                            }
                        }
                    }
                    else if(tutorialStepDone[12] == 0)
                    {
                        if(killCount == 15)
                        {
                            vTurrets.removeAllElements();
                            towersBuilt = 0;
                            wipeDone = false;
                            createTowers(tutorialTowerPositions, tutorialTowerCodes[3]);
                            tutorialStepDone[12] = 1;
                        }
                    }
                    else if(tutorialStepDone[13] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            textBoxVisible = false;
                            pageIndex = 0;
                            tutorialStepDone[13] = 1;
                            waveRunning = true;
                            advanceWave();
                        }
                    }
                    else if(tutorialStepDone[14] == 0)
                    {
                        if(killCount == 20)
                        {
                            for(int i = 0; i < vTurrets.size(); i++) {
                                TileMap.setFootprint(((Building)vTurrets.elementAt(i)).baseX / 16, ((Building)vTurrets.elementAt(i)).baseY / 16, (byte)6, false);
                            }
                            vTurrets.removeAllElements();
                            towersBuilt = 0;
                            wipeDone = false;
                            // The positions saved in step 3 are pixel values, and dividing by 16
                            // turns them into tile cells. For example, tutorialTowerX 72 and tutorialTowerY
                            // 40 give cell (4, 2).
                            int cellX = tutorialTowerX / 16;
                            int cellY = tutorialTowerY / 16;
                            // One plain type 1 tower at grade 0 is placed for the upgrade lesson
                            // that follows.
                            turret = new Building(1, cellX, cellY, 0, false);
                            TileMap.setFootprint(cellX, cellY, (byte)10, true);
                            vTurrets.addElement(turret);
                            tutorialStepDone[14] = 1;
                        }
                    }
                    else if(tutorialStepDone[15] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[15] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[16] == 0)
                    {
                        // This step forwards both action bits and raw key bits to the game
                        // handler. It completes only when towersBuilt reaches 3, whatever key was
                        // pressed.
                        if((directionBits(input) & 0x10) != 0 || (directionBits(input) & 1) != 0 || (directionBits(input) & 2) != 0 || (directionBits(input) & 4) != 0 || (directionBits(input) & 8) != 0 || (input & 2) != 0 || (input & 8) != 0 || (input & 0x80) != 0 || (input & 0x200) != 0)
                        {
                            // Every forwarded key reaches handleInput, so building works as in
                            // play; step 16 ends only on the towersBuilt count.
                            handleInput(input, held);
                        }
                        if(towersBuilt == 3)
                            tutorialStepDone[16] = 1;
                    }
                    else if(tutorialStepDone[17] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[17] = 1;
                                waveRunning = true;
                                advanceWave();
                            }
                        }
                    }
                    else if(tutorialStepDone[18] == 0)
                    {
                        // After the 23rd kill the lesson tower gets 1900 energy and released is
                        // set, ahead of the upgrade steps that follow.
                        if(killCount == 23)
                        {
                            ((Building)vTurrets.elementAt(0)).energy = 1900;
                            ((Building)vTurrets.elementAt(0)).released = true;
                            tutorialStepDone[18] = 1;
                        }
                    }
                    else if(tutorialStepDone[19] == 0)
                    {
                        // These are copied on every frame while this step waits, so the map cursor and
                        // screen cursor stay on the building's cell until the player confirms.
                        cursorScreenX = cursorMapX = ((Building)vTurrets.elementAt(0)).baseX;
                        cursorScreenY = cursorMapY = ((Building)vTurrets.elementAt(0)).baseY;
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[19] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[20] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0) {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if (pageIndex * linesPerPage >= lineCount || lineCount == 1) {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[20] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[21] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[21] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[22] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            // Fire goes to handleInput exactly as in play, where on a tower cell
                            // it opens or confirms the tower menu.
                            handleInput(input, held);
                            tutorialStepDone[22] = 1;
                        }
                    }
                    else if(tutorialStepDone[23] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            handleInput(input, held);
                            tutorialStepDone[23] = 1;
                        }
                    }
                    else if(tutorialStepDone[24] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0){
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[24] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[25] == 0)
                    {
                        // Step 25 waits for the star key (raw bit 0x400), the skill key in play.
                        if((input & 0x400) != 0)
                        {
                            // Config.skillFlag is set before the input is handled, so the handler
                            // already sees the new value for this press.
                            Config.skillFlag = 1;
                            handleInput(input, held);
                            tutorialStepDone[25] = 1;
                        }
                    }
                    else if(tutorialStepDone[26] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0){
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[26] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[27] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0){
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[27] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[28] == 0)
                    {
                        // Step 28 waits for key 0 (raw bit 1), which calls the next wave in play.
                        if((input & 1) != 0)
                        {
                            handleInput(input, held);
                            tutorialStepDone[28] = 1;
                        }
                    }
                    else if(tutorialStepDone[29] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[29] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[30] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0){
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[30] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[31] == 0)
                    {
                        // Step 31 waits for the pound key (raw bit 0x800), which switches game
                        // speed in play.
                        if((input & 0x800) != 0)
                        {
                            handleInput(input, held);
                            tutorialStepDone[31] = 1;
                        }
                    }
                    else if(tutorialStepDone[32] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[32] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[33] == 0)
                    {
                        if((directionBits(input) & 0x10) != 0)
                        {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                            {
                                textBoxVisible = false;
                                pageIndex = 0;
                                tutorialStepDone[33] = 1;
                            }
                        }
                    }
                    else if(tutorialStepDone[34] == 0 && (directionBits(input) & 0x10) != 0)
                    {
                        pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                        if(pageIndex * linesPerPage >= lineCount || lineCount == 1)
                        {
                            textBoxVisible = false;
                            pageIndex = 0;
                            // Finishing the last step clears tutorialPending, so the main menu then opens
                            // level select (15) instead of this sequence.
                            tutorialPending = false;
                            achievements[0] = 1;
                            achievementDirty = true;

                            // The tutorial towers are removed and their footprints reset before
                            // level select, so the tutorial map is left as it started.
                            for(int i = 0; i < vTurrets.size(); i++)
                                TileMap.setFootprint(((Building)vTurrets.elementAt(i)).baseX / 16, ((Building)vTurrets.elementAt(i)).baseY / 16, (byte)6, false);
                            vTurrets.removeAllElements();
                            towersBuilt = 0;
                            resetState();
                            setScene((byte)15);
                        }
                    }

                    break;

                // Level select: a 15-cell grid in campaign mode, three cells in extra mode.
                case 15:

                    if(!wipeDone) break;
                    // playMode 0 is a 15-cell grid of 5 per row. Up and down move a whole row
                    // and stop at the edge, e.g. cell 12 up goes to 7. Left and right wrap around
                    // 0..14.
                    if(playMode == 0)
                    {
                        if((directionBits(input) & 4) != 0)
                        {
                            if(menuCursor - 5 >= 0)
                                menuCursor -= 5;
                        }
                        else if((directionBits(input) & 8) != 0)
                        {
                            if(menuCursor +5 < 15)
                                menuCursor += 5;
                        }
                        else if((directionBits(input) & 2) != 0)
                        {
                            if(menuCursor + 1 < 15)
                                menuCursor += 1;
                            else
                                menuCursor = 0;
                        }
                        else if((directionBits(input) & 1) != 0)
                        {
                            if(menuCursor - 1 > -1)
                                menuCursor -= 1;
                            else
                                menuCursor = 14;
                        }
                    }
                    else
                    {
                        // In playMode 1 left and right wrap over cells 0 to 2.
                        if((directionBits(input) & 2) != 0)
                        {
                            if(menuCursor + 1 < 3)
                                menuCursor += 1;
                            else
                                menuCursor = 0;
                        }
                        else if((directionBits(input) & 1) != 0)
                        {
                            if(menuCursor - 1 > -1)
                                menuCursor -= 1;
                            else
                                menuCursor = 2;
                        }
                    }

                    if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                    {
                        if(playMode == 1) {

                            // In playMode 1 cells 0 to 2 map to levels 16 to 18; campaign cells 0
                            // to 14 map to levels 1 to 15.
                            if(menuCursor >= 3) break;
                            level = 16 + menuCursor;
                        } else {
                            level = menuCursor + 1;
                        }
                        // The select images are released before the hero screen, which loads its
                        // own.
                        releaseLevelSelectImages();
                        setScene((byte)16);
                    }
                    else
                    {
                        if((directionBits(input) & 0x40) != 0)
                        {
                            releaseLevelSelectImages();
                            setScene((byte)3);
                        }
                    }
                    break;

                // Hero select: left and right wrap over the 7 heroes, confirm opens the loading
                // screen for the chosen level, back returns to level select.
                case 16:

                    if(!wipeDone) break;

                    // The selection cycles through 7 entries, 0..6. The confirmed entry is stored
                    // in activeHero before moving to screen 12.
                    if((directionBits(input) & 2) != 0)
                    {
                        if(heroChoice + 1 < 7)
                        {
                            heroChoice++;
                        }
                        else
                        {
                            heroChoice = 0;
                        }
                    }
                    else if((directionBits(input) & 1) != 0)
                    {
                        if(heroChoice - 1 > -1)
                        {
                            heroChoice--;
                        }
                        else
                        {
                            heroChoice = 6;
                        }
                    }
                    else if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                    {
                        activeHero = heroChoice;
                        releaseHeroSelectImages();
                        setScene((byte)12);
                    }
                    else
                    {
                        if((directionBits(input) & 0x40) != 0)
                        {
                            releaseHeroSelectImages();
                            setScene((byte)15);
                        }
                    }
                    break;

                // Achievement list: up and down move the highlight and scroll, fire toggles the
                // detail panel, the right soft key returns to the menu.
                case 17:

                    if(!achievementDetailShown)
                    {
                        // achievementRow is the highlighted row inside a window of achievementRowsVisible rows,
                        // and achievementScroll is how far the window is scrolled. Up at row 0 scrolls
                        // the window back instead of moving the row.
                        if((directionBits(input) & 4) != 0)
                        {
                            if(achievementRow > 0) {
                                achievementRow--;
                            }
                            else
                            {
                                if(achievementScroll > 0) {
                                    achievementScroll--;
                                }
                                achievementRow = 0;
                            }
                        }

                        else if((directionBits(input) & 8) != 0)
                        {
                            if(achievementRow < achievementRowsVisible - 1)
                                achievementRow++;
                            else
                            {
                                // The scroll offset stops at achievements.length - achievementRowsVisible,
                                // which is 13 - 9 = 4. The highlight stays on the last visible
                                // row.
                                if(achievementScroll < achievements.length - achievementRowsVisible)
                                    achievementScroll++;
                                achievementRow = achievementRowsVisible - 1;
                            }
                        }
                    }

                    // Fire or the left soft key toggles the detail panel; opening it breaks out
                    // before the back check, so the same frame cannot also leave the screen.
                    if((directionBits(input) & 0x10) != 0 || (directionBits(input) & 0x20) != 0)
                    {
                        if(achievementDetailShown)
                        {
                            achievementDetailShown = false;
                        }
                        else
                        {
                            achievementDetailShown = true;
                            break;
                        }
                    }
                    else if((directionBits(input) & 0x40) != 0)
                    {
                        achievementDetailShown = false;
                        ImageLoader.releaseImage("/pause.png");
                        ImageLoader.releaseImage("/chengjiu_1.png");
                        ImageLoader.releaseImage("/chengjiu_2.png");
                        ImageLoader.releaseImage("/chengjiu_3.png");
                        ImageLoader.releaseImage("/chengjiu_4.png");
                        achievementScroll = 0;
                        achievementRow =0;
                        achievementDetailShown = false;
                        setScene((byte)3);
                    }
                    break;

                // The load prompt has its own handler because it reads the record store.
                case 18:

                    handleLoadGameKeys(input);
                    break;

                // Return screen after the canvas was hidden: the right soft key restores the saved
                // screen and music choice. The game comes back paused, the intro comes back
                // without waiting for music, and wipeDone true skips the wipe.
                case 19:
                    if((directionBits(input) & 0x40) != 0)
                    {
                        setScene(pendingScreen);
                        tutorialInterrupted = 0;
                        musicOn = pendingMusic;
                        canvasHidden = false;
                        if(pendingScreen != 21)
                        {
                            if(pendingScreen == 9)
                                playState = 2;
                            if(pendingMusic)
                                playMusic("menu", true, 1);
                        }
                        else
                        {
                            introMusicOn = false;
                        }
                        wipeDone = true;
                    }
                    break;

                // Return prompt from the pause menu: confirm resets the game and opens the main
                // menu, the right soft key resumes the paused game.
                case 20:

                    if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                    {
                        paused = false;
                        playState = 1;
                        cursorIndex =0;
                        resetState();
                        setScene((byte)3);
                    }
                    else
                    {
                        if((directionBits(input) & 0x40) != 0)
                        {
                            setScene((byte)9);
                            wipeDone = true;
                            if(previousScene == 9)
                                playState = 2;
                        }
                    }
                    break;

                // Sound question of the intro: either answer ends it and lets the keyframe
                // sequence play; confirm also starts the non-looping intro song.
                case 21:

                    if(askingSound)
                    {
                        if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                        {
                            musicOn = true;
                            introMusicOn = true;
                            playingSequence = true;
                            askingSound = false;
                            playMusic("sound1", false, 1);
                        }
                        else
                        {
                            if((directionBits(input) & 0x40) != 0)
                            {
                                musicOn = false;
                                introMusicOn = false;
                                playingSequence = true;
                                askingSound = false;
                            }
                        }
                    }
                    break;

                // Quit prompt: confirm stops the MIDlet, the right soft key returns to the menu
                // and drops the screen's images.
                case 50:

                    if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                    {
                        // Confirm turns audio off and ends the MIDlet.
                        CMidlet.instance.enabled = false;
                        CMidlet.instance.stop();
                    }
                    else
                    {
                        if((directionBits(input) & 0x40) != 0)
                        {
                            setScene((byte)3);
                            backgroundImage2 = null;
                            iconImage = null;
                        }
                    }
                    break;

                // Closing screen reached from screen 8; every answer stops the MIDlet.
                case 51:

                    // Back ends the MIDlet, and confirm turns audio off and ends it too.
                    if((directionBits(input) & 0x20) != 0 || (directionBits(input) & 0x10) != 0)
                    {
                        CMidlet.instance.enabled = false;
                        CMidlet.instance.stop();
                    }
                    else
                    {
                        if((directionBits(input) & 0x40) != 0)
                        {
                            CMidlet.instance.stop();
                        }
                    }
                    break;

                default:
                    break;
            }

            // frameCounter stops while paused, which freezes timers that count frames, such as the
            // banner hold.
            if(!paused)
                frameCounter++;
            // Per-frame logic runs after input, so a screen switched by input already runs its
            // logic on this same frame.
            switch(screenState)
            {
                case 9:
                    // Game logic runs only while wipeDone is set and no action phase is open.
                    if(wipeDone && tutorialInterrupted == 0)
                        updateGameTick();
                    break;


                // The loading screen stays for 30 frames after startLevel ran in setScene, then
                // opens the game.
                case 12:

                    if(frameCounter == 30)
                        setScene((byte)9);
                    break;

                // levelComplete survives clearLevelProgress, so this runs on the first frame.
                // level has already moved past the cleared stage: 16 means campaign stage 15 was
                // cleared and 19 means extra stage 18 was, so those go to the menu and any other
                // value loads the next stage.
                case 13:

                    if(levelComplete)
                    {
                        if(level == 16 || level == 19)
                            setScene((byte)3);
                        else
                            setScene((byte)12);
                    }
                    break;

                // The tutorial uses the same game tick as play once the wipe has finished.
                case 14:

                    if(wipeDone)
                        updateGameTick();
                    break;

                default:
                    break;
            }
            // Drawing comes last, so each frame shows the state after input and logic.
            paintScene(g);
        }
        catch (Exception e)
        {
            // An exception ends this frame's work only; the next repaint starts again from the
            // top.
            e.printStackTrace();
        }
    }

    /**
     * Runs on the thread started by the constructor and never returns. serviceRepaints waits for
     * any pending paint before the next repaint is requested, so at most one paint is queued at a
     * time.
     */
    public final void run() {
        Thread.yield();

        while (true) {
            Thread.yield();
            // Frame start; the wait below measures the whole frame from here, including the time
            // serviceRepaints spent.
            long startTime = System.currentTimeMillis();
            serviceRepaints();
            repaint();

            // Config.frameDelay switches between its normal and fast values when the speed is
            // toggled, so fast mode only shortens this wait.
            long elapsed;
            // Every frame lasts the frame period, whether or not the game is shown.
            // Busy-wait until the frame time has passed
            do {
                Thread.yield();
                // A negative elapsed time ends the wait at once, so a clock that steps
                // backwards cannot stall the loop.
                long currentTime = System.currentTimeMillis();
                elapsed = currentTime - startTime;
            } while (elapsed < Config.frameDelay && elapsed >= 0);
        }

    }

    /**
     * Changes the screen. It resets per-screen input and menu state before switching, so no key
     * pressed on the old screen reaches the new one, then runs the new screen's setup.
     */
    private void setScene(byte scene) {
        try {
            // Cursors and menu flags are reset on every switch, so menus always open on their
            // first entry and no build or tower menu survives a screen change.
            menuCursor = 0;
            resultFrames = 0;
            mainMenuIndex = 0;
            buildMenuOpen = false;
            towerMenuOpen = false;
            towerInfoTab = 1;
            keyHeld = false;
            // wipeDone false makes screens that call updateWipe sweep in and ignore input for 30
            // frames.
            wipeDone = false;
            frameCounter = 0;
            // Must run before state is overwritten, because previousScene keeps the scene being left.
            previousScene = screenState;
            screenState = scene;
            // All three key masks are cleared, so a key still held from the old screen must be
            // pressed again.
            keysPressed = heldKeys = releasedKeys = 0;

            switch (screenState) {
                // Screen 0 loads both logo images; paintScene releases them after 60 frames.
                case 0:
                    if (logoImages == null) {
                        logoImages = new Image[logoFiles.length];
                    }
                    for (int i = 0; i < logoFiles.length; i++) {
                        logoImages[i] = ImageLoader.loadImage(new StringBuffer("/").append(logoFiles[i]).toString());
                    }
                    break;

                case 1:
                    break;

                case 2:
                    break;

                // Entering the menu clears levelComplete and asks for the menu song when music is
                // on; playMusic ignores the request while a song is already playing.
                case 3:
                    levelComplete = false;
                    sfxPlaying = false;
                    if (musicOn) {
                        playMusic("menu", true, 1);
                    }
                    break;

                case 5:
                    break;

                case 6:
                    break;

                case 7:
                    break;

                case 9:
                    break;

                // The loading screen builds the level from the current level and playMode before
                // its 30 frames are shown.
                case 12:
                    startLevel();
                    break;

                // The result screen drops the level's enemies and towers but keeps level and
                // levelComplete for its own logic.
                case 13:
                    clearLevelProgress();
                    break;

                case 14:
                    // Progress is cleared only when tutorialInterrupted is 0. Other phases keep tutorialStepDone
                    // and level.
                    if (tutorialInterrupted == 0) {
                        for (int i = 0; i < tutorialStepDone.length; ++i) {
                            tutorialStepDone[i] = 0;
                        }

                        // The tutorial plays level 0's wave row; with tutorialPending set,
                        // startLevel loads /map1.bin.
                        level = 0;
                        startLevel();
                    }
                    break;

                case 15:
                    break;

                case 16:
                    break;

                // Intro setup: the display size chooses the image set and the column layout used
                // by drawLogoSequence.
                case 21:
                    displayWidth = getWidth();
                    displayHeight = getHeight();
                    // Screens 128 pixels wide get a reduced logo set. Only logoFrames[2] and [4]
                    // are loaded, the other slots stay null, and smallScreenIntro routes scene 21 painting
                    // to the short sequence.
                    if (displayWidth == 128) {
                        smallScreenIntro = true;

                        try {
                            logoFrames = new Image[6];
                            // The break inside the try leaves the switch; if an image fails, the
                            // catch leaves it the same way, with the other slots still null.
                            splashImage = Image.createImage("/gamevn24h/logo/gamevn24h.png");
                            logoFrames[2] = Image.createImage("/logo/logo2.png");
                            logoFrames[4] = Image.createImage("/logo/logo4.png");
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        try {
                            // A failure in this block is only printed; splashImage, backdrop or
                            // frames that failed stay null.
                            splashImage = Image.createImage("/logo/gameLogo.png");
                            if (displayWidth == 240) {
                                backdrop = Image.createImage("/logo/d_bg.png");
                                soundAskImage = Image.createImage("/logo/d_soundAsk.png");
                            } else {
                                backdrop = Image.createImage("/logo/z_bg.png");
                                soundAskImage = Image.createImage("/logo/z_soundAsk.png");
                            }

                            logoFrames = new Image[6];

                            for (int i = 0; i < 6; i++) {
                                logoFrames[i] = Image.createImage(new StringBuffer("/logo/logo").append(i).append(".png").toString());
                            }

                            logo51Image = Image.createImage("/logo/logo51.png");
                            logo52Image = Image.createImage("/logo/logo52.png");
                        } catch (Exception e) {
                            System.out.println("there is a error when init");
                        }

                        // Spacing is 70 on 240-wide displays and 53 otherwise; column 0 sits 2
                        // pixels further left than the spacing.
                        int spacing = displayWidth == 240 ? 70 : 53;
                        columnX[0] = displayWidth / 2 - (spacing + 2);
                        columnX[1] = displayWidth / 2;
                        columnX[2] = displayWidth / 2 + spacing;
                        logoY = displayHeight / 2 - 80;

                    }
                    break;

                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Draws the current screen, then the achievement banner over any screen. Some screens also
     * advance their own timers and switch screens from here, such as the logo, intro and wipe.
     */
    private void paintScene(Graphics graphics) {
        try {
            // Each screen starts from a black fill; screen 0 paints white over it.
            fillBackground(0);
            switch (screenState) {
                case 0:
                    fillBackground(-1);
                    if (frameCounter <= 30) {
                        graphics.drawImage(logoImages[0], 120, 160, 3);
                    } else if (frameCounter <= 60) {
                        graphics.drawImage(logoImages[1], 120, 160, 3);
                    } else {
                        ImageLoader.releaseImage(new StringBuffer("/").append(logoFiles[0]).toString());
                        ImageLoader.releaseImage(new StringBuffer("/").append(logoFiles[1]).toString());
                        logoImages = null;
                        setScene((byte) 1);
                    }
                    break;

                // Music question, with the two answers as soft-key labels.
                case 1:
                    graphics.setColor(-1);
                    graphics.drawString("Mở âm nhạc?", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    drawSoftKeyLabels(graphics, "Hãy", "Không", -1);
                    break;

                case 2:
                    graphics.setColor(-1);
                    graphics.drawString("Phím bất kỳ để tiếp tục", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    System.out.println("****************************************************");
                    break;

                // Setting cameFromMainMenu here sends help's back key to the menu until the pause
                // menu is drawn again.
                case 3:
                    cameFromMainMenu = true;
                    drawClippedRegion(graphics, ImageLoader.loadImage("/menu_1.png"), 0, 0, 240, 320, 0, 0, 0, 0);
                    graphics.setColor(16711680);
                    // Anchor 17 is HCENTER|TOP. The label sits four line heights above the bottom
                    // edge, and mainMenuIndex indexes menuTexts, so it must stay inside that array.
                    graphics.drawString(menuTexts[mainMenuIndex], 120, 320 - (font.getHeight() << 2), 17);
                    // Stage 0 draws the blinking prompt and animated art; stage 1 draws the label
                    // strip for mainMenuIndex and the two arrows.
                    switch (menuStage) {
                        case 0: {
                            // The prompt image disappears on every tenth frame, and menu_2's three
                            // stacked frames advance every 5 frames.
                            if (frameCounter % 10 != 0) {
                                graphics.drawImage(ImageLoader.loadImage("/menu_4.png"), 120, 230, Graphics.HCENTER | Graphics.VCENTER);
                            }

                            drawClippedRegion(graphics, ImageLoader.loadImage("/menu_2.png"), 0, frameCounter / 5 % 3 * ImageLoader.loadImage("/menu_2.png").getHeight() / 3, ImageLoader.loadImage("/menu_2.png").getWidth(), ImageLoader.loadImage("/menu_2.png").getHeight() / 3, 0, 36, 250, 0);
                            break;
                        }
                        case 1: {
                            if (mainMenuIndex == 4 && !musicOn) {
                                // menu_6 holds menuStripRows stacked rows. When mainMenuIndex is 4 and
                                // credits are not yet shown, the last row (menuStripRows - 1, which
                                // is 9 by default) is drawn instead.
                                drawClippedRegion(graphics, ImageLoader.loadImage("/menu_6.png"), 0, (menuStripRows - 1) * ImageLoader.loadImage("/menu_6.png").getHeight() / menuStripRows, ImageLoader.loadImage("/menu_6.png").getWidth(), ImageLoader.loadImage("/menu_6.png").getHeight() / menuStripRows, 0, 240 / 2, menuBaseY, 3);
                            } else {
                                drawClippedRegion(graphics, ImageLoader.loadImage("/menu_6.png"), 0, mainMenuIndex * ImageLoader.loadImage("/menu_6.png").getHeight() / menuStripRows, ImageLoader.loadImage("/menu_6.png").getWidth(), ImageLoader.loadImage("/menu_6.png").getHeight() / menuStripRows, 0, 240 / 2, menuBaseY, 3);
                            }

                            // The two halves of menu_5 are drawn left and right of the label, each
                            // moving 2 pixels in opposite directions every 3 frames.
                            drawClippedRegion(graphics, ImageLoader.loadImage("/menu_5.png"), 0, 0, ImageLoader.loadImage("/menu_5.png").getWidth() / 2, ImageLoader.loadImage("/menu_5.png").getHeight(), 0, 110 / 2 + (frameCounter / 3 % 2 == 0 ? -2 : 2), menuBaseY, 3);
                            drawClippedRegion(graphics, ImageLoader.loadImage("/menu_5.png"), ImageLoader.loadImage("/menu_5.png").getWidth() / 2, 0, ImageLoader.loadImage("/menu_5.png").getWidth() / 2, ImageLoader.loadImage("/menu_5.png").getHeight(), 0, 370 / 2 + (frameCounter / 3 % 2 == 0 ? 2 : -2), menuBaseY, 3);
                        }
                        default:
                            break;
                    }
                    break;

                case 6:
                    drawAboutScreen(graphics);
                    break;

                case 7:
                    drawHelpScreen(graphics);
                    break;

                case 8:
                    try {
                        if (backgroundImage2 == null) {
                            backgroundImage2 = Image.createImage("/last.png");
                        }
                        if (iconImage == null) {
                            iconImage = Image.createImage("/more.png");
                        }
                    } catch (Exception ex) {
                    }
                    graphics = graphics;
                    // Parts of more.png are shown through small clip windows: the message and the
                    // two corner labels.
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(backgroundImage2, 0, 0, 0);
                    graphics.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 12);
                    graphics.drawImage(iconImage, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 18, 0);
                    graphics.setClip(0, canvasHeight - 14, 12, 12);
                    graphics.drawImage(iconImage, -72, canvasHeight - 14 - 90, 0);
                    graphics.setClip(canvasWidth - 12, canvasHeight - 14, 12, 12);
                    graphics.drawImage(iconImage, canvasWidth - 12 - 84, canvasHeight - 14 - 90, 0);
                    break;

                case 9:
                    // Screen shake. The content is translated by shakeOffset, the sign is
                    // flipped, and after drawing it is translated by the flipped value, which
                    // undoes the offset. With 3, the content moves +3 on one frame and -3 on the
                    // next. This relies on screenGraphics being the Graphics passed in.
                    if (screenShaking) {
                        screenGraphics.translate(shakeOffset, 0);
                        shakeOffset = -shakeOffset;
                    }

                    paintPlayState(graphics);

                    updateWipe();

                    if (screenShaking) {
                        screenGraphics.translate(shakeOffset, 0);
                    }
                    break;

                // The visible width of loading.png grows 8 pixels every 2 frames over four steps,
                // 107 to 131, then starts again.
                case 12:
                    drawClippedRegion(graphics, ImageLoader.loadImage("/loading.png"), 0, 0, 107 + (frameCounter / 2 % 4 << 3), ImageLoader.loadImage("/loading.png").getHeight(), 0, 45, 160, 0);
                    break;

                // Shown for one frame at most, since screen 13's logic switches on its first
                // frame.
                case 13:
                    graphics.setColor(-1);
                    graphics.drawString("Haha Chúc mừng bạn nâng cấp ...", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    break;

                // Nothing of the tutorial is drawn while it is marked interrupted.
                case 14:
                    if (tutorialInterrupted == 0) {
                        paintPlayState(graphics);
                        drawTutorialDialogue(graphics);
                        updateWipe();
                    }
                    break;

                case 15:
                    drawLevelSelect(graphics);
                    updateWipe();
                    break;

                case 16:
                    drawHeroSelect(graphics);
                    updateWipe();
                    break;

                case 17:
                    drawAchievementList(graphics);
                    break;

                // Load prompt: page 0 asks with soft-key labels, page 1 reports an empty store.
                case 18:
                    graphics = graphics;
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, 240, 320);
                    graphics.setColor(-1);
                    graphics.setClip(0, 0, 240, 320);

                    switch (continuePage) {
                        case 0:
                            graphics.drawString("Cho dù để đọc lưu trữ!", 120, 160, 17);
                            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, so the labels sit
                            // in the bottom corners.
                            graphics.drawString("Hãy", 2, 318, 36);
                            graphics.drawString("Không", 238, 318, 40);
                            break;
                        case 1:
                            graphics.drawString("Các trò chơi không có kho lưu trữ!", 120, 160, 17);
                            graphics.drawString("Quay trở lại", 238, 318, 40);
                            break;
                    }
                    break;

                // Return screen after hiding; only the right soft key is labelled.
                case 19:
                    graphics.setColor(-1);
                    graphics.drawString("Trở về Game", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    drawSoftKeyLabels(graphics, "", "Quay trở lại", -1);
                    break;

                case 20:
                    graphics.setColor(-1);

                    graphics.drawString("Quay trở lại menu chính?", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    drawSoftKeyLabels(graphics, "Hãy", "Không", -1);
                    break;

                case 21:
                    // Short sequence for 128-wide screens. sceneFrame 1..20 shows splashImage
                    // on black, 21..40 shows logoFrames[2] on white, and 41..70 shows
                    // logoFrames[4]. After 70 the images are dropped and scene 3 follows.
                    if (smallScreenIntro) {
                        sceneFrame++;
                        graphics.setClip(0, 0, displayWidth, displayHeight);
                        System.out.println(new StringBuffer("sound_index= ").append(sceneFrame).toString());
                        if (sceneFrame > 70) {
                            splashImage = null;
                            logoFrames[4] = null;
                            logoFrames[2] = null;

                            setScene((byte) 3);
                            introStep = 0;
                            break;
                        } else if (sceneFrame > 40) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, displayWidth, displayHeight);
                            graphics.drawImage(logoFrames[4], displayWidth / 2, displayHeight / 2 - 10, 3);
                            break;
                        } else if (sceneFrame > 20) {
                            graphics.setColor(16777215);
                            graphics.fillRect(0, 0, displayWidth, displayHeight);
                            graphics.drawImage(logoFrames[2], displayWidth / 2, displayHeight / 2 - 10, 3);
                            break;
                        } else {
                            if (sceneFrame > 0) {
                                graphics.setColor(0);
                                graphics.fillRect(0, 0, displayWidth, displayHeight);
                                graphics.drawImage(splashImage, displayWidth / 2, displayHeight / 2 - 20, 3);
                            }
                            break;
                        }
                    } else {
                        graphics.setClip(0, 0, displayWidth, displayHeight);
                        // The splash stays for 20 frames on black, then the sound question
                        // follows.
                        if (showingLogo) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, displayWidth, displayHeight);
                            graphics.drawImage(splashImage, displayWidth / 2, displayHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                            if (showingLogo) {
                                sceneFrame++;
                                if (sceneFrame > 20) {
                                    showingLogo = false;
                                    sceneFrame = 0;
                                }
                            }
                            break;
                        } else if (askingSound) {
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, displayWidth, displayHeight);
                            graphics.drawImage(splashImage, displayWidth / 2, displayHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                            sceneFrame++;
                            graphics.setColor(16711680);
                            graphics.drawImage(soundAskImage, 0, displayHeight, Graphics.BOTTOM | Graphics.LEFT);
                            break;
                        } else if (playingSequence) {
                            // Advances one intro step per paint and stops after introKeyframes.length - 1
                            // steps.
                            ++introStep;
                            if (introStep >= introKeyframes.length - 1) {
                                playingSequence = false;
                                sceneFrame = 0;
                            }

                            drawLogoSequence(graphics);
                            break;
                        } else {
                            // The last keyframe is held on screen, with the backdrop, after the
                            // sequence ends.
                            graphics.setColor(0);
                            graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
                            drawLogoSequence(graphics);
                            sceneFrame++;
                            // Leaves for scene 3 after 30 paints, once the music is off or the
                            // player is PREFETCHED (not started). All scene 21 images are then
                            // released.
                            if (sceneFrame > 30 && (!introMusicOn || musicPlayer.getState() == Player.PREFETCHED)) {
                                setScene((byte) 3);
                                splashImage = null;
                                soundAskImage = null;
                                backdrop = null;
                                logoFrames = null;
                                logo51Image = null;
                                logo52Image = null;
                                introStep = 0;
                            }
                            break;
                        }
                    }

                // Quit prompt art: two lines of more.png in the middle and the two corner labels.
                case 50:
                    try {
                        if (backgroundImage2 == null) {
                            backgroundImage2 = Image.createImage("/last.png");
                        }
                        if (iconImage == null) {
                            iconImage = Image.createImage("/more.png");
                        }
                    } catch (Exception ex) {
                    }
                    graphics = graphics;
                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(backgroundImage2, 0, 0, 0);
                    graphics.setClip(canvasWidth / 2 - 60, canvasHeight / 2, 120, 12);
                    graphics.drawImage(iconImage, canvasWidth / 2 - 60, canvasHeight / 2, 0);
                    graphics.setClip(canvasWidth / 2 - 40, canvasHeight / 2 + 20, 120, 12);
                    graphics.drawImage(iconImage, canvasWidth / 2 - 40 - 60 - 60, canvasHeight / 2 + 20, 0);
                    graphics.setClip(0, canvasHeight - 14, 24, 12);
                    graphics.drawImage(iconImage, 0, canvasHeight - 14 - 90, 0);
                    // Cạnh phải

                    graphics.setClip(canvasWidth - 24, canvasHeight - 14, 24, 12);
                    graphics.drawImage(iconImage, canvasWidth - 24 - 24, canvasHeight - 14 - 90, 0);
                    break;
                // Closing screen art, using larger clip windows from the same images.
                case 51: {
                    try {
                        if (backgroundImage2 == null) {
                            backgroundImage2 = Image.createImage("/last.png");
                        }
                        if (iconImage == null) {
                            iconImage = Image.createImage("/more.png");
                        }
                    } catch (Exception ex) {
                    }
                    graphics = graphics;

                    graphics.setClip(0, 0, canvasWidth, canvasHeight);
                    graphics.setColor(0);
                    graphics.fillRect(0, 0, canvasWidth, canvasHeight);
                    graphics.drawImage(backgroundImage2, 0, 0, 0);
                    graphics.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 48);
                    graphics.drawImage(iconImage, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 36, 0);
                    graphics.setClip(0, canvasHeight - 14, 24, 12);
                    graphics.drawImage(iconImage, 0, canvasHeight - 14 - 90, 0);
                    graphics.setClip(canvasWidth - 24, canvasHeight - 14, 24, 12);
                    graphics.drawImage(iconImage, canvasWidth - 24 - 48, canvasHeight - 14 - 90, 0);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Drawn after every screen into the bottom 48-pixel strip, so an achievement earned
        // anywhere shows over the current screen. The phases last 2, 40, 2 and 2 paints, 46 in
        // all.
        if (achievementDirty) {
            graphics.setClip(0, 272, 240, 48);
            ++achievementBannerTicks;
            System.out.println(new StringBuffer("drawWancheng_h = ").append(achievementBannerTicks).toString());
            // Phase picks the banner row: 0, then 1 for the long hold, then 2 twice.
            switch (achievementBannerPhase) {
                case 0:
                    if (achievementBannerTicks == 2) {
                        ++achievementBannerPhase;
                        achievementBannerTicks = 0;
                    }
                    drawClippedRegion(graphics, ImageLoader.loadImage("/chengjiu.png"), 0, 0 * (ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames), ImageLoader.loadImage("/chengjiu.png").getWidth(), ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames, 0, 120 - ImageLoader.loadImage("/chengjiu.png").getWidth() / 2, 272, 0);
                    break;

                case 1:
                    if (achievementBannerTicks == 40) {
                        ++achievementBannerPhase;
                        achievementBannerTicks = 0;
                    }
                    drawClippedRegion(graphics, ImageLoader.loadImage("/chengjiu.png"), 0, 1 * (ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames), ImageLoader.loadImage("/chengjiu.png").getWidth(), ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames, 0, 120 - ImageLoader.loadImage("/chengjiu.png").getWidth() / 2, 272, 0);
                    break;

                case 2:
                    if (achievementBannerTicks == 2) {
                        ++achievementBannerPhase;
                        achievementBannerTicks = 0;
                    }
                    drawClippedRegion(graphics, ImageLoader.loadImage("/chengjiu.png"), 0, 2 * (ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames), ImageLoader.loadImage("/chengjiu.png").getWidth(), ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames, 0, 120 - ImageLoader.loadImage("/chengjiu.png").getWidth() / 2, 272, 0);
                    break;

                case 3:
                    if (achievementBannerTicks == 2) {
                        achievementBannerPhase = 0;
                        achievementBannerTicks = 0;
                        achievementDirty = false;
                    }
                    drawClippedRegion(graphics, ImageLoader.loadImage("/chengjiu.png"), 0, 2 * (ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames), ImageLoader.loadImage("/chengjiu.png").getWidth(), ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames, 0, 120 - ImageLoader.loadImage("/chengjiu.png").getWidth() / 2, 272, 0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Wraps the whole help text on every paint and shows helpLines lines starting at pageIndex *
     * helpLines, from y 53 with lineHeight + 2 between rows. It also sets lineCount, which screen
     * 7's input reads on the next frame.
     */
    private void drawHelpScreen(Graphics screen) {
        screen.setClip(0, 0, 240, 320);
        screen.setColor(0);
        screen.fillRect(0, 0, 240, 320);
        // If wrapping returns null, nothing but the black fill is drawn and lineCount keeps its
        // previous value.
        wrappedLines = TextRenderer.wrapText(helpText, boxWidth - textOffset, 0);
        if (wrappedLines != null) {
            lineCount = wrappedLines.length;
            int startLine = pageIndex * helpLines;
            int lineIndex = 0;

            // Stops at whichever comes first, the end of the text or helpLines rows.
            while (startLine < wrappedLines.length && lineIndex < helpLines) {
                TextRenderer.drawText(screen, wrappedLines[startLine], 20, 53 + lineIndex * (lineHeight + 2), 0, -1, 20);
                ++startLine;
                ++lineIndex;
            }

            System.out.println(new StringBuffer("startLine =").append(startLine).append(",allPages ").append(lineCount).toString());
            // Title, page counter and back label are drawn in white over the text.
            screen.setColor(-1);
            screen.drawString("Chơi lô tô", 120, 5, 17);
            // Page total: 20 lines at 8 per page round up to 3 pages, and 16 lines make 2.
            screen.drawString(new StringBuffer("<<  ").append(pageIndex + 1).append(" / ").append((lineCount + helpLines - 1) / helpLines).append("  >>").toString(), 120, 300, 17);
            screen.drawString("Quay trở lại", 238, 318, 40);
        }


    }

  /**
   * About pages, drawn the same way as the help pages from creditsText.
   */
  private void drawAboutScreen(Graphics g)
  {
    g.setClip(0, 0, 240, 320);
    g.setColor(0x00000000);
    g.fillRect(0, 0, 240, 320);
    // Wrapped on every paint; lineCount is refreshed for screen 6's input.
    wrappedLines = TextRenderer.wrapText(creditsText, boxWidth - textOffset, 0);
    if (wrappedLines != null)
    {
      lineCount = wrappedLines.length;
      // Page p shows lines p * helpLines onward; with 8 lines per page, page 1 shows lines 8 to
      // 15, or fewer at the end of the text.
      int startLine = pageIndex * helpLines;
      int i = 0;
      for (; ((startLine < wrappedLines.length) && (i < helpLines)); startLine++, i++)
      {
        TextRenderer.drawText(g, wrappedLines[ startLine ], 20, 53 + i * (lineHeight + 2), 0, -1, 20);
      }
      System.out.println(new StringBuffer("startLine =").append(startLine).append(",allPages ").append(lineCount).toString());
      g.setColor(-1);
      g.drawString("Trò chơi trên", 120, 5, 17);
      // Page count: 20 lines at 8 per page round up to 3 pages, and 16 lines make 2.
      g.drawString(new StringBuffer("<<  ").append(pageIndex + 1).append(" / ").append((lineCount + helpLines - 1) / helpLines).append("  >>").toString(), 120, 300, 17);
      g.drawString("Quay trở lại", 238, 318, 40);
    }
  }

  /**
   * Called each frame on screen 2 and opens the menu once any key or touch is down.
   */
  private void continueToMenu()
  {
    // Only switches to menu 3 when keyHeld is set; a failure is printed and the current
    // screen stays.
    if (keyHeld)
    {
      try
      {
        setScene(( byte ) 3);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Drops the main-menu art before screens that do not use it; the menu paint reloads it through
   * ImageLoader when it runs again.
   */
  private static void releaseMenuImages()
  {
    ImageLoader.releaseImage("/menu_1.png");
    ImageLoader.releaseImage("/menu_2.png");
    ImageLoader.releaseImage("/menu_6.png");
    ImageLoader.releaseImage("/menu_4.png");
    ImageLoader.releaseImage("/menu_5.png");
  }

  /**
   * Load prompt on screen 18. Confirm reads record 1 and rebuilds the level around it; the reads
   * must follow the writes of the save in handleInput one for one, since the stream has no field
   * markers.
   */
  private void handleLoadGameKeys(int key)
  {
    switch (continuePage)
    {
      case 0:
        if (((directionBits(key) & 0x20) != 0) || ((directionBits(key) & 0x10) != 0))
        {
          try
          {
            // The store is opened first only to see whether it holds any record.
            openRecordStore();
            if (recordStore.getNumRecords() > 0)
            {
              // The store is closed before it is reopened under recordName.
              recordStore.closeRecordStore();
              // restore the saved game
              try
              {
                // Reopened under the same name for the actual read; it is closed again as soon as
                // the record bytes are copied out.
                recordStore = RecordStore.openRecordStore(recordName, true);
                if (recordStore.getNumRecords() > 0)
                {
                  // Record 1 holds the only save.
                  byte[] data = recordStore.getRecord(1);
                  System.out.println("Ghi");
                  recordStore.closeRecordStore();
                  ByteArrayInputStream bais = new ByteArrayInputStream(data);
                  DataInputStream dis = new DataInputStream(bais);
                  // Fields are read in write order: mode, tower count, level, gold, hero, health,
                  // state, tutorial flag, wave counters, skill cooldown, cursor and scroll.
                  playMode = dis.readInt();
                  // The tower count is the second field written, so it is read here, before the
                  // scalars that follow.
                  int savedTowerCount = dis.readInt();
                  level = dis.readInt();
                  gold = dis.readInt();
                  activeHero = dis.readInt();
                  health = dis.readInt();
                  // The saved playState byte is read to keep the stream aligned and then replaced
                  // by 1, so a loaded game always resumes in play.
                  playState = dis.readByte();
                  playState = 1;
                  // Restoring tutorialPending also chooses between /map1.bin and the level's own
                  // map below.
                  tutorialPending = dis.readBoolean();
                  waveCountdown = dis.readInt();
                  releasedCount = dis.readInt();
                  batchStart = dis.readInt();
                  spawnCount = dis.readInt();
                  waveIndex = dis.readInt();
                  killCount = dis.readInt();
                  waveRunning = dis.readBoolean();
                  enemyReleaseTick = dis.readInt();
                  nextEnemySlot = dis.readInt();
                  skillReady = dis.readBoolean();
                  cooldownFrames = dis.readInt();
                  cooldownElapsed = dis.readInt();
                  cursorScreenX = dis.readInt();
                  cursorScreenY = dis.readInt();
                  cursorMapX = dis.readInt();
                  cursorMapY = dis.readInt();
                  offsetDx = dis.readInt();
                  offsetDy = dis.readInt();
                  // Two cell ints per tower, hence savedTowerCount << 1: 3 towers give 6.
                  savedTowerCells = new int[ savedTowerCount << 1 ];
                  savedTowerCodes = new int[ savedTowerCount ];
                  savedTowerEnergy = new int[ savedTowerCount ];
                  for (int i = 0; i < savedTowerCount; i++)
                  {
                    // Each tower entry is x cell, y cell, packed id and energy.
                    savedTowerCells[ i << 1 ] = dis.readInt();
                    savedTowerCells[( i << 1 ) + 1] = dis.readInt();
                    savedTowerCodes[ i ] = dis.readInt();
                    savedTowerEnergy[ i ] = dis.readInt();
                  }
                  // Subtraction binds tighter than the shift, so this is (spawnCount -
                  // batchStart) * 2: with 10 and 4 the array holds 12 ints, one x,y pair per
                  // pending monster.
                  savedEnemyCells = new int[ spawnCount - batchStart << 1 ];
                  savedEnemyCodes = new int[ spawnCount - batchStart ];
                  savedEnemyHp = new int[ spawnCount - batchStart ];
                  for (int i = 0; i < spawnCount - batchStart; i++)
                  {
                    savedEnemyCells[ i << 1 ] = dis.readInt();
                    savedEnemyCells[( i << 1 ) + 1] = dis.readInt();
                    savedEnemyCodes[ i ] = dis.readInt();
                    savedEnemyHp[ i ] = dis.readInt();
                    System.out.println(new StringBuffer("T\u1ea3i, x").append(savedEnemyCells[ i << 1 ]).append(",y").append(savedEnemyCells[( i << 1 ) + 1]).append(",type").append(savedEnemyCodes[ i ]).append(",level").append(0).append(",direction").append(0).append(",hp").append(savedEnemyHp[ i ]).append("ib").append(nextEnemySlot).toString());
                  }
                  // These loops read exactly 13 and 21 ints, so resizing achievements or
                  // levelRatings changes the save layout.
                  for (int i = 0; i < achievements.length; i++) {
                    achievements[ i ] = dis.readInt();
                  }
                  for (int i = 0; i < levelRatings.length; i++) {
                    levelRatings[ i ] = dis.readInt();
                  }

                  // Both streams wrap the same byte array, so closing them releases no outside
                  // resource; the store was closed right after reading.
                  bais.close();
                  dis.close();
                  recordStore.closeRecordStore();
                }
                else
                {
                  System.out.println("Không có hồ sơ");
                }
              }
              catch (Exception err)
              {
                err.printStackTrace();
              }

              // These sizes come from waveTable at the restored level, so this block has to
              // run after the record has been read.
              vTurrets = new Vector(waveTable[ level ][ 0 ]);
              enemies = new Enemy[ waveTable[ level ][ 1 ] ];
              drawSortKeys = new int[ waveTable[ level ][ 1 ] ];
              drawOrder = new int[ waveTable[ level ][ 1 ] ];
              // Marks the map for a full redraw after the new map data is loaded.
              tileMap.dirty = true;
              // activeHero from the save indexes heroesUsed, so it must be below 7.
              heroesUsed[ activeHero ] = 1;
              // Digit strip for the damage numbers drawn over enemies.
              damageDigitsImage = ImageLoader.loadImage("/n1.png");

              // A save from the tutorial reloads the tutorial map, as startLevel would.
              if (tutorialPending)
              {
                tileMap.load("/map1.bin");
              }
              else
              {
                tileMap.load(
                        new StringBuffer("/map")
                                .append(level)
                                .append(".bin")
                                .toString());

              }
              // 16 pixels per tile: a map of 30 by 17 tiles gives 480 by 272 pixels.
              mapPixelWidth = ( TileMap.cols[ 0 ] << 4 );
              mapPixelHeight = ( TileMap.rows[ 0 ] << 4 );
              // Gates are set up from Config.gateTable for the restored level before the objects
              // that use them are rebuilt.
              initGates();
              // Towers are placed before enemies; restoreEnemies also sorts the draw queue and
              // latches batchDone so spawnWave does not refill the restored slots.
              restoreTowers(savedTowerCells, savedTowerCodes, savedTowerEnergy);
              restoreEnemies(savedEnemyCells, savedEnemyCodes, savedEnemyHp);
              System.out.println(
                      new StringBuffer("CConstants.PASS_WIDTH ")
                              .append(mapPixelWidth)
                              .append("CConstants.PASS_HEITHG ")
                              .append(mapPixelHeight)
                              .toString());
              // The game opens with the wipe, like any other entry to screen 9.
              setScene(( byte ) 9);
            }
            else
            {
              // No saved record: continuePage 1 waits for bit 0x40 before returning to state 0.
              continuePage = 1;
            }
          }
          catch (Exception e)
          {
            e.printStackTrace();
          }
        }
        else if ((directionBits(key) & 0x40) != 0) {
          // The right soft key leaves the prompt for the menu.
          setScene(( byte ) 3);
        }
        break;
      // The empty-store message returns to the question page on the right soft key.
      case 1:
        if ((directionBits(key) & 0x40) != 0) {
          continuePage = 0;
        }
        break;
    }
  }

  /**
   * Draws the achievement list: nine rows 25 pixels apart from y 63, each with its name from
   * chengjiu_1.png and its state from chengjiu_2.png, plus the highlight and the optional detail
   * panel.
   */
  private void drawAchievementList(Graphics g)
  {
    // The background fills the screen before the list is clipped below.
    drawClippedRegion(g, ImageLoader.loadImage("/pause.png"), 0, 0, ImageLoader.loadImage("/pause.png").getWidth(), ImageLoader.loadImage("/pause.png").getHeight(), 0, 0, 0, 0);
    // The strip stacks 13 equal rows, one per achievements entry, so i + achievementScroll must stay
    // below 13.
    int achHei = ImageLoader.loadImage("/chengjiu_1.png").getHeight() / 13;
    // Clips the rows to y 40..277, so rows pushed by scrolling are cut at the panel edge.
    g.setClip(0, 40, 240, 237);
    for (int i = 0; i < achievementRowsVisible; i++)
    {
      // The name strip's row is the absolute entry number, i + achievementScroll.
      drawClippedRegion(g, ImageLoader.loadImage("/chengjiu_1.png"), 0, (i + achievementScroll) * achHei, ImageLoader.loadImage("/chengjiu_1.png").getWidth(), achHei, 0, 55, 63 + i * 25, 3);
      // chengjiu_2.png holds two states stacked: the top half when the achievement is earned, the
      // bottom half when not.
      drawClippedRegion(g, ImageLoader.loadImage("/chengjiu_2.png"), 0, (achievements[ i + achievementScroll ] == 1) ? 0 : (ImageLoader.loadImage("/chengjiu_2.png").getHeight() / 2), ImageLoader.loadImage("/chengjiu_2.png").getWidth(), ImageLoader.loadImage("/chengjiu_2.png").getHeight() / 2, 0, 185, 63 + i * 25, 3);
    }

    // The highlight frame follows achievementRow within the visible window.
    drawClippedRegion(g, ImageLoader.loadImage("/chengjiu_5.png"), 0, 0, ImageLoader.loadImage("/chengjiu_5.png").getWidth(), ImageLoader.loadImage("/chengjiu_5.png").getHeight(), 0, 55, 63 + achievementRow * 25, 3);
    int index = achievementScroll + achievementRow;
    if (achievementDetailShown)
    {
      drawClippedRegion(g, ImageLoader.loadImage("/chengjiu_4.png"), 0, 0, ImageLoader.loadImage("/chengjiu_4.png").getWidth(), ImageLoader.loadImage("/chengjiu_4.png").getHeight(), 0, 120, 136, 3);
      drawClippedRegion(g, ImageLoader.loadImage("/chengjiu_1.png"), 0, index * achHei, ImageLoader.loadImage("/chengjiu_1.png").getWidth(), achHei, 0, 120, 98, 3);
      // The shift binds after the multiply, so the source y is index * achHei * 2: each detail row
      // is twice a name row, and an earned entry shows the full double height, an unearned one
      // only the top half.
      drawClippedRegion(g, ImageLoader.loadImage("/chengjiu_3.png"), 0, index * achHei << 1, ImageLoader.loadImage("/chengjiu_3.png").getWidth(), (achievements[ index ] == 1) ? achHei << 1 : achHei, 0, 120, 136, 3);
    }
  }

  /**
   * Per-frame game logic for screens 9 and 14: the play clock, then the current playState's work,
   * which covers the banner, the wave countdown, hero skill timers, the screen shake and the
   * defeat banner.
   */
  private void updateGameTick()
  {
    // This fires once every 1000 / Config.frameDelay increments of playTicks; with
    // Config.frameDelay 50 that is every 20th increment. playTicks only advances in state 1, so
    // the play clock and the tick-based timers stop in every other state.
    if (playTicks % (1000 / Config.frameDelay) == 1)
    {
      // Seconds roll over at 60: 59 becomes 60, so minutes go up and seconds restart at 0; minutes
      // roll into hours the same way.
      playTime[ 2 ] += 1;
      if (playTime[ 2 ] / 60 == 1)
      {
        playTime[ 1 ] += 1;
        playTime[ 2 ] = 0;
      }
      if (playTime[ 1 ] / 60 == 1)
      {
        playTime[ 1 ] = 0;
        playTime[ 0 ] += 1;
      }
    }
    switch (playState)
    {
      default:
        break;
      // Wave banner: slides in, holds for 20 frames, slides out, possibly replays once, then
      // starts play.
      case 0:
        // The banner slides in by bannerStep (9) per frame. From 0 it reaches 126 on the 14th
        // step and is clamped to 120, and that frame is recorded.
        if (bannerX < 120)
        {
          bannerX += bannerStep;
          if (bannerX > 120)
          {
            bannerX = 120;
            bannerHoldStart = frameCounter;
          }
        }
        else
        {
          // The banner holds for 20 frames, then slides on past 300. It replays with bannerVariant = 1
          // if bossBannerWave is set; otherwise its images are freed and play starts.
          if (frameCounter - bannerHoldStart >= 20)
          {
            if (bannerX <= 300)
            {
              bannerX += bannerStep;
            }
            else if (bossBannerWave != 0)
            {
              bossBannerWave = 0;
              bannerVariant = 1;
              bannerX = 0;
            }
            else
            {
              ImageLoader.releaseImage("/begin.png");
              ImageLoader.releaseImage("/begin_1.png");
              ImageLoader.releaseImage("/ui_num_2.png");
              bannerVariant = 0;
              bannerX = 0;
              waveCountdown = 0;
              playState = 1;
            }
          }
          else
          {
            bannerX = 120;
          }
        }
        break;
      // Active play: time, wave countdown, skill timers and shake.
      case 1:
        // When tutorialPending is set, playTicks stands still until flag byte 27 is 1.
        if ((!tutorialPending) || (tutorialStepDone[ 27 ] == 1)) {
          playTicks += 1;
        }

        // The wave countdown only runs when killCount equals spawnCount or releasedCount is 0.
        if (((killCount == spawnCount) || (releasedCount == 0)) && (playTicks % (1000 / Config.frameDelay) == 1))
        {
          // A new wave starts once waveCountdown reaches waveCountdownLength (30 ticks). Under
          // tutorialPending, flag byte 28 holds the timer at 0.
          if (waveCountdown == waveCountdownLength)
          {
            waveRunning = true;
            advanceWave();
          }
          else if (tutorialPending)
          {
            if (tutorialStepDone[ 28 ] == 1)
            {
              waveCountdown = 0;
            }
            else
            {
              waveCountdown += 1;
            }
          }
          else
          {
            waveCountdown += 1;
          }
        }
        // Timed hero skills: hero 0's lasts 8 seconds and hero 4's 2 seconds, counted in
        // skillSeconds; hero 2's waits for a buildable cursor spot, and hero 3's starts the bomb
        // at once. Other heroes' skills are not handled here.
        if (Config.skillFlag == 1)
        {
          switch (activeHero)
          {
            case 0:
              if (playTicks % (1000 / Config.frameDelay) == 1)
              {
                skillSeconds += 1;
              }
              if (skillSeconds == 8)
              {
                skillSeconds = 0;
                Config.skillFlag = 0;
              }
              break;
            case 2:
              // The card 2 skill stays armed until canBuildHere is set, then builds once at the
              // clicked tile.
              if (canBuildHere)
              {
                buildType = 2;
                // Hero 2's skill passes deductCost false and atTier3 true, so a grade 3 special
                // tower of type 2 is placed free of charge, though buildTower still requires gold
                // at least the type 2 price.
                buildTower(cursorMapX / 16, cursorMapY / 16, false, true, 0, true);
                Config.skillFlag = 0;
              }
              else
              {
                buildType = 0;
              }
              break;
            // The bomb starts at the cursor; updateQueue deals its damage and paintPlayState ends
            // it with the animation.
            case 3:
              bombActive = true;
              bombSprite = ImageLoader.loadSprite("/a/dabaozha.dat");
              bombAnim = new Animation();
              bombAnim.play(2, bombSprite);
              Config.skillFlag = 0;
              break;
            case 4:
              if (playTicks % (1000 / Config.frameDelay) == 1)
              {
                skillSeconds += 1;
              }
              if (skillSeconds == 2)
              {
                skillSeconds = 0;
                Config.skillFlag = 0;
              }
              break;
          }
        }

        // Shake for the hero 3 and hero 4 skills; paintScene applies the offset while
        // screenShaking is set.
        if (screenShaking)
        {
          // shakeStep steps every third frameCounter and resets after passing 5, so the effect lasts
          // about 18 frames.
          if (frameCounter % 3 == 0)
          {
            shakeStep += 1;
          }
          if (shakeStep > 5)
          {
            shakeStep = 0;
            screenShaking = false;
          }
          System.out.println(new StringBuffer("==").append(screenShaking).append("---").append(shakeStep).toString());
        }
        break;

      case 3:
        break;

      // Defeat banner: both halves slide in, then after 60 more frames the level is reset and the
      // menu opens.
      case 4:
        if (bannerX < 120)
        {
          bannerX += bannerStep;
          if (bannerX > 120)
          {
            bannerX = 120;
            bannerHoldStart = frameCounter;
          }
        }
        else if (frameCounter - bannerHoldStart > 60)
        {
          ImageLoader.releaseImage("/begin.png");
          ImageLoader.releaseImage("/begin_2.png");
          bannerX = 0;
          resetState();
          playState = 0;
          setScene(( byte ) 3);
        }
        break;
    }
  }

    /**
     * Reads fresh and held keys for the current playState. In state 1 the cursor moves only while
     * no menu is open and no cursor animation is playing.
     */
    private void handleInput(int pressedKeys, int heldKeys) {
        // A running cursor effect blocks every key, in every playState.
        if (!hasEffect) {
            switch (playState) {
                case 0:
                    return;
                // Play: cursor movement, build and tower menus, next wave, skill, speed and pause.
                case 1:
                    {
                        // keyRepeat counts calls while a key stays down. The first 5 calls use
                        // only fresh presses, so a tap moves one cell; from the 6th call the held
                        // mask is used and the cursor moves every frame.
                        if (keyHeld) {
                            keyRepeat++;
                        } else {
                            keyRepeat = 0;
                        }
                        // after a short hold the repeating key state moves the cursor
                        int keys;
                        if (keyRepeat < 6) {
                            keys = pressedKeys;
                        } else {
                            keys = heldKeys;
                        }
                        // The cursor stays put while a menu is open or the bomb plays, so keys
                        // shared with menus do not also move it.
                        if (!buildMenuOpen && !towerMenuOpen && !bombActive) {
                            // the map scrolls once the cursor reaches the screen edge
                            if ((directionBits(keys) & 4) != 0) {
                                // At the top edge the screen cursor stays at 0 and the map scrolls
                                // back toward offset 0 instead.
                                if (cursorScreenY > 0) {
                                    cursorScreenY -= 16;
                                } else {
                                    cursorScreenY = 0;
                                    if (offsetDy < 0) {
                                        offsetDy += 16;
                                    } else {
                                        offsetDy = 0;
                                    }
                                }
                                if (cursorMapY > 0) {
                                    cursorMapY -= 16;
                                }
                            } else if ((directionBits(keys) & 8) != 0) {
                                if (cursorScreenY < 240) {
                                    cursorScreenY += 16;
                                } else {
                                    cursorScreenY = 240;
                                    // Once the cursor sits at the bottom row the map scrolls
                                    // instead, but no further than 272 - mapPixelHeight. For a
                                    // 400-pixel map that limit is -128.
                                    if (offsetDy > 272 - mapPixelHeight) {
                                        offsetDy -= 16;
                                    } else {
                                        offsetDy = 272 - mapPixelHeight;
                                    }
                                }
                                // cursorMapY stops at mapPixelHeight - 32 so the 2x2 footprint
                                // stays on the map; a 272-high map stops it at 240.
                                if (cursorMapY < mapPixelHeight - 32) {
                                    cursorMapY += 16;
                                }
                            } else if ((directionBits(keys) & 1) != 0) {
                                if (cursorScreenX > 0) {
                                    cursorScreenX -= 16;
                                } else {
                                    cursorScreenX = 0;
                                    if (offsetDx < 0) {
                                        offsetDx += 16;
                                    } else {
                                        offsetDx = 0;
                                    }
                                }
                                if (cursorMapX > 0) {
                                    cursorMapX -= 16;
                                }
                            } else if ((directionBits(keys) & 2) != 0) {
                                if (cursorScreenX < 208) {
                                    cursorScreenX += 16;
                                } else {
                                    cursorScreenX = 208;
                                    // The right edge works like the bottom: for a 480-wide map
                                    // offsetDx stops at -240 and cursorMapX at 448.
                                    if (offsetDx > 240 - mapPixelWidth) {
                                        offsetDx -= 16;
                                    } else {
                                        offsetDx = 240 - mapPixelWidth;
                                    }
                                }
                                if (cursorMapX < mapPixelWidth - 32) {
                                    cursorMapX += 16;
                                }
                            }
                        }
                        // Build menu: keys 1, 3, 7 and 9 pick towers 1 to 4, fire or a confirm
                        // touch buys the highlighted one, and the right soft key closes the menu.
                        if (buildMenuOpen) {
                            if ((pressedKeys & 2) != 0) {
                                buildMenuChoice = 1;
                            } else if ((pressedKeys & 8) != 0) {
                                buildMenuChoice = 2;
                            } else if ((pressedKeys & 0x80) != 0) {
                                buildMenuChoice = 3;
                            } else if ((pressedKeys & 0x200) != 0) {
                                buildMenuChoice = 4;
                            }
                            // Anything but fire or a confirm touch only checks for the back key.
                            if ((directionBits(pressedKeys) & 0x10) == 0 && !confirmTouched) {
                                if ((directionBits(pressedKeys) & 0x40) != 0) {
                                    buildMenuOpen = false;
                                    releaseBuildImages();
                                }
                            } else {
                                buildType = buildMenuChoice;
                                // The build effect starts only when gold covers the price.
                                // drawCursor places the tower when that effect ends, and drops
                                // buildType if gold runs short first.
                                if (gold >= Config.towerPrice[buildType - 1]) {
                                    loadEffect(0);
                                }
                                // The highlight goes back to tower 1 for the next time the menu
                                // opens.
                                buildMenuChoice = 1;
                                buildMenuOpen = false;
                                releaseBuildImages();
                            }
                        } else if (towerMenuOpen) {
                            // Pound or its touch starts a sale: sellPending and the coin effect
                            // are set, and drawTowers completes the sale when the effect ends.
                            if ((pressedKeys & 0x800) != 0 || poundTouched) {
                                sellPending = true;
                                towerMenuOpen = false;
                                loadEffect(1);
                            }
                            // Keys 1 and 3 pick the upgrade branch; keys 2 and 8 switch the panel
                            // tab.
                            if ((pressedKeys & 2) != 0) {
                                specialBranchChosen = true;
                            } else if ((pressedKeys & 8) != 0) {
                                specialBranchChosen = false;
                            } else if ((pressedKeys & 4) != 0) {
                                towerInfoTab = 1;
                            } else if ((pressedKeys & 0x100) != 0) {
                                towerInfoTab = 2;
                            }
                            if ((directionBits(pressedKeys) & 0x10) == 0 && !confirmTouched) {
                                if ((directionBits(pressedKeys) & 0x40) != 0) {
                                    // Toggling and then closing always leaves towerMenuOpen false.
                                    towerMenuOpen = !towerMenuOpen;
                                    closeTowerMenu();
                                }
                            } else {
                                // Confirm closes the panel and requests the upgrade, which
                                // drawTowers applies on its next pass.
                                towerMenuOpen = !towerMenuOpen;
                                onTowerCell = false;
                                upgradeRequested = true;
                                closeTowerMenu();
                            }
                        } else if ((directionBits(pressedKeys) & 0x10) != 0) {
                            buildType = 0;
                            // Tile code 4 marks a tower cell. Fire opens or closes the tower menu
                            // there; elsewhere the build menu opens only while canBuildHere is
                            // set.
                            if (TileMap.getTile(cursorMapX / 16, cursorMapY / 16) == 4) {
                                onTowerCell = true;
                            } else {
                                onTowerCell = false;
                            }
                            if (onTowerCell) {
                                towerMenuOpen = !towerMenuOpen;
                            } else if (canBuildHere) {
                                buildMenuOpen = true;
                            } else {
                                buildMenuOpen = false;
                            }
                        }
                        // Key 0 or its touch calls the next wave early; advanceWave only moves on
                        // when every enemy so far has started dying.
                        if ((pressedKeys & 1) != 0 || zeroTouched) {
                            waveRunning = true;
                            advanceWave();
                        }
                        // The star key or its touch uses the skill only when it is ready and the
                        // hero has one; hero 6 has none.
                        if (((pressedKeys & 0x400) != 0 || starTouched) && skillReady && activeHero != 6) {
                            if (skillReady) {
                                Config.skillFlag = 1;
                            }
                            if (activeHero == 1) {
                                if (!snipeActive) {
                                    snipeActive = true;
                                    snipeSprite = ImageLoader.loadSprite("/a/juji.dat");
                                    snipeAnim = new Animation();
                                    // If the chosen slot is empty or its hp is already below 0,
                                    // the snipe is cancelled, though the skill still goes on
                                    // cooldown.
                                    skillTargetIndex = TextRenderer.findTarget(batchStart, releasedCount);
                                    if (enemies[skillTargetIndex] == null || enemies[skillTargetIndex].hp < 0) {
                                        snipeActive = false;
                                    }
                                }
                            } else if (activeHero == 3 || activeHero == 4) {
                                screenShaking = true;
                            }
                            skillReady = false;
                        }
                        // Pound or its touch switches Config.frameDelay between its normal and
                        // fast values, which sets how long run() waits per frame.
                        if ((pressedKeys & 0x800) != 0 || poundTouched) {
                            if (Config.fastMode) {
                                Config.fastMode = false;
                                Config.frameDelay = Config.normalDelay;
                            } else {
                                Config.fastMode = true;
                                Config.frameDelay = Config.fastDelay;
                            }
                        }
                        // The left soft key, or the bottom-left touch area, opens the pause menu.
                        if ((directionBits(pressedKeys) & 0x20) != 0) {
                            paused = true;
                            playState = 2;
                            return;
                        }
                        break;
                    }
                // Pause menu: up and down wrap over itemCount entries, the right soft key resumes,
                // and fire or the left soft key runs the entry. In playMode 1 the save entry is
                // dropped, so entries 2 and 3 lead to the return prompt (20) and help (7).
                case 2:
                    {
                        int itemCount;
                        if (playMode == 1) {
                            itemCount = pauseItemCount - 1;
                        } else {
                            itemCount = pauseItemCount;
                        }
                        if ((directionBits(pressedKeys) & 4) != 0) {
                            if (cursorIndex <= 0) {
                                cursorIndex = itemCount - 1;
                            } else {
                                cursorIndex--;
                            }
                            saveTipShown = false;
                        } else if ((directionBits(pressedKeys) & 8) != 0) {
                            if (cursorIndex >= itemCount - 1) {
                                cursorIndex = 0;
                            } else {
                                cursorIndex++;
                            }
                            saveTipShown = false;
                        } else if ((directionBits(pressedKeys) & 0x10) == 0 && (directionBits(pressedKeys) & 0x20) == 0) {
                            if ((directionBits(pressedKeys) & 0x40) != 0) {
                                paused = false;
                                playState = 1;
                                saveTipShown = false;
                            }
                        } else {
                            switch (cursorIndex) {
                                // Resume also releases the pause art, which drawPauseMenu reloads
                                // next time.
                                case 0:
                                    paused = false;
                                    playState = 1;
                                    ImageLoader.releaseImage("/pause_01.png");
                                    ImageLoader.releaseImage("/pause_02.png");
                                    ImageLoader.releaseImage("/pause_03.png");
                                    ImageLoader.releaseImage("/pause_0.png");
                                    break;
                                // Music toggle; playMusic ignores the call when a song is already
                                // playing.
                                case 1:
                                    musicOn = !musicOn;
                                    if (musicOn) {
                                        playMusic("menu", true, 1);
                                        break;
                                    }
                                    stopMusic();
                                    break;
                                case 2:
                                    {
                                        // In playMode 1 this entry is the return prompt, since
                                        // extra stages have no save.
                                        if (playMode == 1) {
                                            setScene((byte) 20);
                                            break;
                                        }
                                        try {
                                            int size = vTurrets.size();
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            DataOutputStream out = new DataOutputStream(stream);
                                            // The write order defines the save format and must
                                            // match handleLoadGameKeys read for read.
                                            out.writeInt(playMode);
                                            out.writeInt(size);
                                            out.writeInt(level);
                                            out.writeInt(gold);
                                            out.writeInt(activeHero);
                                            out.writeInt(health);
                                            // playState is saved as a byte but the loader always
                                            // replaces it with 1.
                                            out.writeByte(playState);
                                            out.writeBoolean(tutorialPending);
                                            out.writeInt(waveCountdown);
                                            out.writeInt(releasedCount);
                                            out.writeInt(batchStart);
                                            out.writeInt(spawnCount);
                                            out.writeInt(waveIndex);
                                            out.writeInt(killCount);
                                            out.writeBoolean(waveRunning);
                                            out.writeInt(enemyReleaseTick);
                                            out.writeInt(nextEnemySlot);
                                            out.writeBoolean(skillReady);
                                            out.writeInt(cooldownFrames);
                                            out.writeInt(cooldownElapsed);
                                            out.writeInt(cursorScreenX);
                                            out.writeInt(cursorScreenY);
                                            out.writeInt(cursorMapX);
                                            out.writeInt(cursorMapY);
                                            out.writeInt(offsetDx);
                                            out.writeInt(offsetDy);
                                            // Each tower is written as x cell, y cell, packed id
                                            // and energy.
                                            for (int i = 0; i < size; i++) {
                                                out.writeInt(((Building) vTurrets.elementAt(i)).baseX / 16);
                                                out.writeInt(((Building) vTurrets.elementAt(i)).baseY / 16);
                                                // The id packs type, level and branch: type 2, level
                                                // 3, not special writes 231.
                                                out.writeInt(((Building) vTurrets.elementAt(i)).type * 100
                                                        + ((Building) vTurrets.elementAt(i)).level * 10
                                                        + (((Building) vTurrets.elementAt(i)).special ? 0 : 1));
                                                out.writeInt(((Building) vTurrets.elementAt(i)).energy);
                                            }
                                            for (int index = batchStart; index < spawnCount; index++) {
                                                // Empty slots are still written as four zeros. That
                                                // keeps exactly spawnCount - batchStart four-int
                                                // entries, so a reader can walk the record by count.
                                                if (enemies[index] == null) {
                                                    out.writeInt(0);
                                                    out.writeInt(0);
                                                    out.writeInt(0);
                                                    out.writeInt(0);
                                                } else {
                                                    out.writeInt(enemies[index].mapX / 16);
                                                    out.writeInt(enemies[index].mapY / 16);
                                                    out.writeInt(enemies[index].type * 100 + enemies[index].level * 10
                                                            + enemies[index].direction);
                                                    out.writeInt(enemies[index].hp);
                                                }
                                            }
                                            for (int i = 0; i < achievements.length; i++) {
                                                out.writeInt(achievements[i]);
                                            }
                                            for (int i = 0; i < levelRatings.length; i++) {
                                                out.writeInt(levelRatings[i]);
                                            }
                                            // The bytes are taken before the streams are closed,
                                            // so the closes do not affect data.
                                            byte[] data = stream.toByteArray();
                                            stream.close();
                                            out.close();
                                            // Record 1 is overwritten when it exists, otherwise
                                            // added; the store holds one save only.
                                            recordStore = RecordStore.openRecordStore(recordName, true);
                                            if (recordStore.getNumRecords() > 0) {
                                                recordStore.setRecord(1, data, 0, data.length);
                                            } else {
                                                recordStore.addRecord(data, 0, data.length);
                                            }
                                            recordStore.closeRecordStore();
                                            recordStore = null;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        // The confirmation shows whether or not the save
                                        // succeeded, since failures are only printed.
                                        saveTipFrames = 0;
                                        saveTipShown = true;
                                        break;
                                    }
                                case 3:
                                    if (playMode == 1) {
                                        setScene((byte) 7);
                                        break;
                                    }
                                    setScene((byte) 20);
                                    break;
                                // Help; back returns to the paused game because cameFromMainMenu
                                // is false.
                                case 4:
                                    setScene((byte) 7);
                                    break;
                                default:
                                    break;
                            }
                        }
                        System.out.println("pauseIndex = " + cursorIndex);
                        break;
                    }
                case 3:
                    // Confirm leads to screen 13. Back resets the level and returns to screen 3.
                    // Both leave playState at 0.
                    if ((directionBits(pressedKeys) & 0x20) == 0 && (directionBits(pressedKeys) & 0x10) == 0) {
                        if ((directionBits(pressedKeys) & 0x40) != 0) {
                            resetState();
                            setScene((byte) 3);
                            playState = 0;
                            return;
                        }
                        break;
                    }
                    setScene((byte) 13);
                    playState = 0;
                    return;
                // Defeat screen.
                case 4:
                    if ((directionBits(pressedKeys) & 0x20) == 0 && (directionBits(pressedKeys) & 0x10) == 0) {
                        if ((directionBits(pressedKeys) & 0x40) != 0) {
                            resetState();
                            setScene((byte) 3);
                            playState = 0;
                            return;
                        }
                        break;
                    }
                    // A lost level has no next level for screen 13 to lead to, so confirm returns to
                    // the main menu as back does.
                    resetState();
                    setScene((byte) 3);
                    playState = 0;
                    return;
                // Briefing dialog for campaign levels.
                case 5:
                    {
                        // Text is wrapped again on every input frame. Its line count comes from
                        // lineCount, which only the paint pass updates.
                        wrappedLines = TextRenderer.wrapText(messages[briefingIndex], boxWidth - textOffset, 0);
                        if ((directionBits(pressedKeys) & 0x10) != 0) {
                            pageIndex = TextRenderer.nextPage(pageIndex, lineCount - 1);
                            // The dialog closes when the page runs past the last line, or when
                            // TextRenderer.nextPage has wrapped back to page 0.
                            if (pageIndex * linesPerPage >= lineCount || pageIndex == 0) {
                                textBoxVisible = false;
                                pageIndex = 0;
                                // Listed indices are the last line of a level's briefing. Reaching
                                // one sets briefingIndex to 3, the increment makes it 4, and the
                                // next confirm on messages[4] ends the briefing, so every campaign
                                // briefing closes on that line before the banner starts.
                                switch (briefingIndex) {
                                    case 3:
                                    case 7:
                                    case 10:
                                    case 13:
                                    case 16:
                                    case 19:
                                    case 22:
                                    case 25:
                                    case 28:
                                    case 30:
                                    case 33:
                                    case 36:
                                    case 38:
                                    case 40:
                                    case 43:
                                        briefingIndex = 3;
                                        break;
                                    case 4:
                                        wrappedLines = null;
                                        ImageLoader.releaseImage("/meinv.png");
                                        playState = 0;
                                        break;
                                    default:
                                        break;
                                }
                                briefingIndex++;
                            }
                        }
                        return;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Paints the current playState. Frame counters and some state changes, such as death, pause,
     * clear and the rating, are updated here and not in handleInput.
     */
    private void paintPlayState(Graphics graphics) {
        switch (playState) {
            // Banner phase: map, towers, gates and HUD are drawn under the sliding banner; enemies
            // are not drawn.
            case 0:
                drawMap();
                graphics.setClip(0, 0, 240, 320);
                drawTowers(graphics);
                drawGates(graphics);
                drawHud(graphics);
                // 绘制开始图标
                drawClippedRegion(graphics, ImageLoader.loadImage("/begin.png"), 0, 0,
                        ImageLoader.loadImage("/begin.png").getWidth(), ImageLoader.loadImage("/begin.png").getHeight(),
                        0, bannerX, 136, 3);
                drawClippedRegion(graphics, ImageLoader.loadImage("/begin_1.png"), 0,
                        bannerVariant == 0 ? 0 : ImageLoader.loadImage("/begin_1.png").getHeight() / 2,
                        ImageLoader.loadImage("/begin_1.png").getWidth(), ImageLoader.loadImage("/begin_1.png").getHeight() / 2,
                        0, bannerX + 1, 136, 3);
                // The wave number is drawn on the first pass only, zero-padded to two digits: wave
                // 7 shows as 07.
                if (bannerVariant == 0) {
                    drawImageText(graphics, ImageLoader.loadImage("/ui_num_2.png"), "0123456789",
                            waveIndex < 10 ? "0" + waveIndex : "" + waveIndex,
                            bannerX - 20, 136, 0, 0);
                    return;
                }
                break;
            // Active play: enemies are released, moved and drawn, and state changes found while
            // drawing take effect for the next frame.
            case 1:
                // enemyReleaseTick and spawnWave run before drawing, so a new batch exists before
                // paintSprites releases from it.
                enemyReleaseTick++;
                spawnWave();
                drawMap();
                graphics.setClip(0, 0, 240, 320);
                // 绘制地图信息
                drawCursor(graphics);
                // 绘制塔信息
                drawTowers(graphics);
                paintSprites(graphics);
                drawGates(graphics);
                // The bomb follows the screen cursor and ends when its animation reports the end
                // in frames[4].
                if (bombActive) {
                    bombSprite.draw(graphics, cursorScreenX, cursorScreenY, false, false, bombAnim.frames[0]);
                    bombAnim.update(bombSprite, 1, false);
                    if (bombAnim.frames[4] == 1) {
                        bombSprite = null;
                        bombAnim = null;
                        bombActive = false;
                    }
                }
                //绘制hud信息
                drawHud(graphics);
                // Health must drop below 0, not just reach 0, to lose.
                if (health < 0) {
                    playState = 4;
                }
                if (paused) {
                    playState = 2;
                }
                if (levelComplete) {
                    playState = 3;
                }
                // The build or coin effect plays at the cursor centre, 16 pixels in from its
                // corner; once it ends, hasEffect clears and input resumes.
                if (hasEffect) {
                    cursorEffectSprite.draw(graphics, cursorScreenX + 16, cursorScreenY + 16, false, false, cursorEffectAnim.frames[0]);
                    cursorEffectAnim.update(cursorEffectSprite, -1, false);
                    if (cursorEffectAnim.frames[4] == 1) {
                        ImageLoader.releaseSprite(animPath);
                        hasEffect = false;
                    }
                }
                // The tower panel is drawn again here, on top of the effects.
                if (towerMenuOpen) {
                    drawBuildInfo(graphics);
                }
                // The snipe follows its target's screen position; once the animation ends, the
                // target loses 500 hp and the snipe ends.
                if (snipeActive) {
                    snipeSprite.draw(graphics, enemies[skillTargetIndex].screenX, enemies[skillTargetIndex].screenY, false, false,
                            snipeAnim.frames[0]);
                    snipeAnim.update(snipeSprite, 1, false);
                    if (snipeAnim.frames[4] != 1) {
                        return;
                    }
                    enemies[skillTargetIndex].hp -= 500;
                    ImageLoader.releaseSprite("/a/juji.dat");
                    snipeSprite = null;
                    snipeAnim = null;
                    snipeActive = false;
                    skillTargetIndex = 0;
                    return;
                }
                break;
            // Pause: the map, cursor and HUD are drawn under the menu without moving anything.
            case 2:
                drawMap();
                drawCursor(graphics);
                drawHud(graphics);
                drawPauseMenu(graphics);
                // The save confirmation sits centred on the map area.
                if (saveTipShown) {
                    TextRenderer.drawTextBox(graphics, 50, 126, 140, 50);
                    graphics.setClip(0, 0, 240, 272);
                    graphics.setColor(-1);
                    graphics.drawString("L\u01b0u th\u00e0nh c\u00f4ng", 120, 136, Graphics.HCENTER | Graphics.TOP);
                    saveTipFrames++;
                    if (saveTipFrames > 20) {
                        saveTipShown = false;
                    }
                }
                break;
            // Result screen: marks the stage and the hero as cleared, rates remaining health, and
            // draws the rating with the play time.
            case 3:
                {
                    drawMap();
                    drawHud(graphics);
                    // level has already moved past the cleared stage, so clearing stage 4 leaves
                    // level at 5, writes clearedFlags[4] and levelRatings[3], and level select
                    // draws cell 3, stage 4, from levelRatings[3].
                    clearedFlags[level - 1] = 1;
                    heroClears[activeHero] = 1;
                    resultFrames++;
                    if (health > 18) {
                        // resultFrames counts frames in this state, so a perfect clear is counted
                        // and reported only on the first frame.
                        if (resultFrames == 1) {
                            levelRating = 1;
                            perfectClears++;
                            checkAchievements();
                        }
                    } else if (health > 16) {
                        levelRating = 1;
                    } else if (health > 14) {
                        levelRating = 2;
                    } else if (health > 12) {
                        levelRating = 3;
                    } else if (health > 8) {
                        levelRating = 4;
                    } else {
                        levelRating = 5;
                    }
                    // This runs on every result frame, so the stored rating always matches the
                    // current health.
                    levelRatings[level - 2] = levelRating;
                    graphics.drawImage(ImageLoader.loadImage("/pause_0.png"), 120, 136, 3);
                    // pingjia sheets hold four 64-pixel frames side by side, cycling every paint.
                    drawClippedRegion(graphics, ImageLoader.loadImage("/pingjia_" + levelRating + ".png"),
                            (resultFrames % 4) << 6, 0, 64, 62, 0, resultPanelX, resultPanelY, 0);
                    drawClippedRegion(graphics, ImageLoader.loadImage("/guoguanpingjia.png"), 0, 39, 60, 13, 0,
                            resultPanelX + 8, resultPanelY + 7, 24);
                    drawClippedRegion(graphics, ImageLoader.loadImage("/guoguanpingjia.png"), 0, 52, 60, 13, 0,
                            resultPanelX + 8, resultPanelY + 67, 24);
                    // Play time is shown as hh:mm:ss, each field zero-padded to two digits, with
                    // colon images between.
                    drawImageText(graphics, ImageLoader.loadImage("/ui_num_fen.png"), "0123456789",
                            playTime[0] < 10 ? "0" + playTime[0] : "" + playTime[0],
                            resultPanelX - 5, resultPanelY + 87, 0, 0);
                    drawClippedRegion(graphics, ImageLoader.loadImage("/maohao.png"), 0, 0,
                            ImageLoader.loadImage("/maohao.png").getWidth(), ImageLoader.loadImage("/maohao.png").getHeight(),
                            0, resultPanelX + 12, resultPanelY + 89, 24);
                    drawImageText(graphics, ImageLoader.loadImage("/ui_num_fen.png"), "0123456789",
                            playTime[1] < 10 ? "0" + playTime[1] : "" + playTime[1],
                            resultPanelX + 15, resultPanelY + 87, 0, 0);
                    drawClippedRegion(graphics, ImageLoader.loadImage("/maohao.png"), 0, 0,
                            ImageLoader.loadImage("/maohao.png").getWidth(), ImageLoader.loadImage("/maohao.png").getHeight(),
                            0, resultPanelX + 32, resultPanelY + 89, 24);
                    drawImageText(graphics, ImageLoader.loadImage("/ui_num_fen.png"), "0123456789",
                            playTime[2] < 10 ? "0" + playTime[2] : "" + playTime[2],
                            resultPanelX + 35, resultPanelY + 87, 0, 0);
                    return;
                }
            // Defeat: the two halves of begin.png slide in from both sides and meet at 120.
            case 4:
                drawMap();
                drawHud(graphics);
                // Anchor 10 is VCENTER|RIGHT and 6 is VCENTER|LEFT, so the halves meet edge to
                // edge at bannerX and 240 - bannerX.
                drawClippedRegion(graphics, ImageLoader.loadImage("/begin.png"), 0, 0,
                        ImageLoader.loadImage("/begin.png").getWidth() / 2, ImageLoader.loadImage("/begin.png").getHeight(),
                        0, bannerX, 136, 10);
                drawClippedRegion(graphics, ImageLoader.loadImage("/begin.png"),
                        ImageLoader.loadImage("/begin.png").getWidth() / 2, 0,
                        ImageLoader.loadImage("/begin.png").getWidth() / 2, ImageLoader.loadImage("/begin.png").getHeight(),
                        0, 240 - bannerX, 136, 6);
                if (bannerX == 120) {
                    // The sheet holds four strips stacked one above the other, and the strip
                    // changes every 3 frames. frameCounter 7 gives strip 2 at two quarters of the
                    // height.
                    drawClippedRegion(graphics, ImageLoader.loadImage("/begin_2.png"), 0,
                            frameCounter / 3 % 4 * ImageLoader.loadImage("/begin_2.png").getHeight() / 4,
                            ImageLoader.loadImage("/begin_2.png").getWidth(), ImageLoader.loadImage("/begin_2.png").getHeight() / 4,
                            0, 120, 136, 3);
                    return;
                }
                break;
            // Briefing: the map and HUD under the dialog box with the portrait, two lines per
            // page.
            case 5://对话
                drawMap();
                drawHud(graphics);
                //绘制框
                TextRenderer.drawTextBox(graphics, 0, bottomY, boxWidth, boxHeight);
                //绘制对话
                if (wrappedLines != null) {
                    // The portrait is anchored at its bottom-left to bottomY, so it sits on top of
                    // the box.
                    graphics.drawImage(ImageLoader.loadImage("/meinv.png"), 0, bottomY, Graphics.BOTTOM | Graphics.LEFT);
                    lineCount = wrappedLines.length;
                    // The page starts at pageIndex * linesPerPage. With 3 lines per page, page 2
                    // draws lines 6 to 8.
                    int line = pageIndex * linesPerPage;
                    int row = 0;
                    for (; line < wrappedLines.length && row < linesPerPage; line++, row++) {
                        TextRenderer.drawText(graphics, wrappedLines[line], 20, bottomY + 13 + row * lineHeight + 2, 0, -1, 20);
                    }
                    textScroll = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /**
     * 绘制暂停菜单。
     */
    private void drawPauseMenu(Graphics g) {
        // cameFromMainMenu is cleared on every frame the pause menu is drawn.
        cameFromMainMenu = false;
        // The panel is centred on the play area at (120, 136).
        g.drawImage(ImageLoader.loadImage("/pause_0.png"), 120, 136,
                Graphics.HCENTER | Graphics.VCENTER);
        // Sheet cells: pause_01.png has 2 rows (selected, normal), pause_02.png has 6 rows, and
        // pause_03.png is 2 columns by 7 rows.
        int w1 = ImageLoader.loadImage("/pause_01.png").getWidth();
        int h1 = ImageLoader.loadImage("/pause_01.png").getHeight() / 2;
        int w2 = ImageLoader.loadImage("/pause_02.png").getWidth();
        int h2 = ImageLoader.loadImage("/pause_02.png").getHeight() / 6;
        int w3 = ImageLoader.loadImage("/pause_03.png").getWidth() / 2;
        int h3 = ImageLoader.loadImage("/pause_03.png").getHeight() / 7;
        // pauseItemCount is the item count. Item 1 is skipped here because it is the toggle row drawn
        // after the loop.
        for (int i = 0; i < pauseItemCount; i++) {
            // selected chooses the highlighted row or column of each sheet for the entry under the
            // cursor.
            int selected = 0;
            if (cursorIndex == i) {
                selected = 1;
            }
            if (i != 1) {
                // When playMode is 1, items 2 and 3 take their label from row i+1, and the
                // last item is not drawn at all.
                if (playMode == 1) {
                    if (i > 1) {
                        if (i < pauseItemCount - 1) {
                            int dst_y_b = i + 1;
                            drawClippedRegion(g, ImageLoader.loadImage("/pause_01.png"), 0,
                                    selected == 1 ? 0 : h1, w1, h1, 0,
                                    120, pauseMenuTop + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                            drawClippedRegion(g, ImageLoader.loadImage("/pause_02.png"), 0,
                                    selected == 1 ? 0 : h2 * 3, w2, h2, 0,
                                    120, pauseMenuTop + 1 + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                            drawClippedRegion(g, ImageLoader.loadImage("/pause_03.png"),
                                    selected == 1 ? 0 : w3, dst_y_b * h3, w3, h3, 0,
                                    120, pauseMenuTop + 1 + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else {
                        drawClippedRegion(g, ImageLoader.loadImage("/pause_01.png"), 0,
                                selected == 1 ? 0 : h1, w1, h1, 0,
                                120, pauseMenuTop + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                        drawClippedRegion(g, ImageLoader.loadImage("/pause_02.png"), 0,
                                selected == 1 ? 0 : h2 * 3, w2, h2, 0,
                                120, pauseMenuTop + 1 + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                        drawClippedRegion(g, ImageLoader.loadImage("/pause_03.png"),
                                selected == 1 ? 0 : w3, i * h3, w3, h3, 0,
                                120, pauseMenuTop + 1 + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    drawClippedRegion(g, ImageLoader.loadImage("/pause_01.png"), 0,
                            selected == 1 ? 0 : h1, w1, h1, 0,
                            120, pauseMenuTop + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                    drawClippedRegion(g, ImageLoader.loadImage("/pause_02.png"), 0,
                            selected == 1 ? 0 : h2 * 3, w2, h2, 0,
                            120, pauseMenuTop + 1 + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                    drawClippedRegion(g, ImageLoader.loadImage("/pause_03.png"),
                            selected == 1 ? 0 : w3, i * h3, w3, h3, 0,
                            120, pauseMenuTop + 1 + pauseRowHeight * i, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // 第 2 项（开关项）单独绘制
        drawClippedRegion(g, ImageLoader.loadImage("/pause_01.png"), 0,
                cursorIndex == 1 ? 0 : h1, w1, h1, 0,
                120, pauseMenuTop + pauseRowHeight, Graphics.HCENTER | Graphics.VCENTER);
        // Entry 1 is drawn on its own because it carries the two music option labels besides its
        // title.
        drawClippedRegion(g, ImageLoader.loadImage("/pause_02.png"), 0,
                cursorIndex == 1 ? h2 : h2 << 2, w2, h2, 0,
                120, pauseMenuTop + 1 + pauseRowHeight, Graphics.HCENTER | Graphics.VCENTER);
        // The title of entry 1 sits at x 93 to leave room for the options on its right.
        drawClippedRegion(g, ImageLoader.loadImage("/pause_03.png"),
                cursorIndex == 1 ? 0 : w3, h3, w3, h3, 0,
                93, pauseMenuTop + 1 + pauseRowHeight, Graphics.HCENTER | Graphics.VCENTER);
        // The two option labels of the toggle swap highlight with musicOn, but only while the
        // cursor is on item 1. Otherwise both use row 5.
        drawClippedRegion(g, ImageLoader.loadImage("/pause_02.png"), 0,
                cursorIndex == 1 ? musicOn ? h2 << 1 : h2 * 5 : h2 * 5,
                w2, h2, 0, 120 + 54, pauseMenuTop + 1 + pauseRowHeight, Graphics.HCENTER | Graphics.VCENTER);
        drawClippedRegion(g, ImageLoader.loadImage("/pause_02.png"), 0,
                cursorIndex == 1 ? !musicOn ? h2 << 1 : h2 * 5 : h2 * 5,
                w2, h2, 0, 120 + 80, pauseMenuTop + 1 + pauseRowHeight, Graphics.HCENTER | Graphics.VCENTER);
        drawClippedRegion(g, ImageLoader.loadImage("/pause_03.png"),
                cursorIndex == 1 ? musicOn ? 0 : w3 : w3, h3 * 5,
                w3, h3, 0, 120 + 13, pauseMenuTop + 1 + pauseRowHeight, Graphics.HCENTER | Graphics.VCENTER);
        drawClippedRegion(g, ImageLoader.loadImage("/pause_03.png"),
                cursorIndex == 1 ? !musicOn ? 0 : w3 : w3, h3 * 6,
                w3, h3, 0, 120 + 39, pauseMenuTop + 1 + pauseRowHeight, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * 初始化关卡。
     */
    private void startLevel() {
        // The enemy arrays are sized from waveTable[level][1], which must cover the total of every
        // wave in the row, because spawnCount only grows during a level; level 0's 27 enemies fit
        // in 30 slots.
        vTurrets = new Vector(waveTable[level][0]);
        enemies = new Enemy[waveTable[level][1]];
        drawSortKeys = new int[waveTable[level][1]];
        drawOrder = new int[waveTable[level][1]];
        // The map is marked for a full redraw because a new map is loaded below.
        tileMap.dirty = true;
        // The skill starts ready at the beginning of every level.
        cooldownElapsed = 0;
        cooldownFrames = 0;
        skillReady = true;
        levelComplete = false;
        sfxPlaying = false;
        waveCountdown = 0;

        // With tutorialPending, the character is forced to index 0, playState is 1 and map1 is always
        // loaded, whatever level is.
        if (tutorialPending) {
            activeHero = 0;
            playState = 1;
        } else if (playMode == 0) {
            playState = 5;
            briefingIndex = briefingStarts[level];
        } else {
            // Extra stages start straight on the wave banner.
            playState = 0;
        }

        // The chosen character is flagged in heroesUsed. The starting health checks heroesUsed[4] before
        // heroesUsed[5], so 20 wins over 18 and 15 is the fallback.
        heroesUsed[activeHero] = 1;
        if (heroesUsed[4] == 1) {
            health = 20;
        } else if (heroesUsed[5] == 1) {
            health = 18;
        } else {
            health = 15;
        }
        // Starting gold is 3500 plus one bonus for each earned achievement.
        gold = 3500;
        for (int i = 0; i < achievements.length; i++) {
            if (achievements[i] == 1) {
                gold += Config.achievementBonus[i];
            }
        }
        // 重置地图偏移
        offsetDy = 0;
        offsetDx = 0;
        cursorScreenY = 0;
        cursorScreenX = 0;
        cursorMapY = 0;
        cursorMapX = 0;

        // Loads wave 1's entry, relying on waveIndex being 1 after resetState or a completed
        // level.
        loadWaveConfig(level);
        // 加载背景图片
        damageDigitsImage = ImageLoader.loadImage("/n1.png");
        // 加载地图数据
        if (tutorialPending) {
            tileMap.load("/map1.bin");
        } else {
            tileMap.load(new StringBuffer("/map").append(level).append(".bin")
                    .toString());
        }

        // Map size in pixels from the loaded tile counts, 16 per tile.
        mapPixelWidth = TileMap.cols[0] << 4;
        mapPixelHeight = TileMap.rows[0] << 4;
        // Gates are read from Config.gateTable for this level.
        initGates();
        System.out.println(new StringBuffer("*********************************************************************")
                .append("CConstants.PASS_WIDTH ").append(mapPixelWidth)
                .append("CConstants.PASS_HEITHG ").append(mapPixelHeight).toString());

    }

    /**
     * 重置游戏状态变量并释放图片。
     */
    private void resetState() {
        // Returns speed to normal, so a new game never starts in fast mode.
        Config.fastMode = false;
        Config.frameDelay = Config.normalDelay;
        waveIndex = 1;
        wrappedLines = null;
        waveRunning = false;
        paused = false;
        for (int i = 0; i < playTime.length; i++) {
            playTime[i] = 0;
        }
        waveCountdown = 0;
        killCount = 0;
        spawnCount = 0;
        nextEnemySlot = 0;
        releasedCount = 0;
        // The level's objects are dropped, so no tower or enemy code may run until startLevel or a
        // load builds them again.
        vTurrets = null;
        enemies = null;
        drawSortKeys = null;
        drawOrder = null;
        // Releasing every cached sprite and image means the next screen reloads what it draws on
        // first use.
        ImageLoader.releaseAllSprites();
        ImageLoader.releaseAllImages();
    }

    /**
     * 清空本波状态。
     */
    private void clearLevelProgress() {
        // Unlike resetState, this keeps drawSortKeys, drawOrder, waveIndex and the loaded
        // images.
        killCount = 0;
        spawnCount = 0;
        nextEnemySlot = 0;
        releasedCount = 0;
        // The arrays are dropped; startLevel creates new ones for the next stage.
        vTurrets = null;
        enemies = null;
        for (int i = 0; i < playTime.length; i++) {
            playTime[i] = 0;
        }
    }

    /**
     * 按当前偏移量滚动地图。
     */
    private static void drawMap() {
        // The view is drawn from the negated offsets, which are 0 or positive, so the map's
        // visible corner moves right and down as the map scrolls.
        tileMap.drawView(-offsetDx, -offsetDy);
    }

    /**
     * 绘制波次进度条、底部界面和建造菜单。
     */
    private void drawHud(Graphics g) {
        // The wave progress bar is shown only between waves, when every enemy so far has started
        // dying or none has been released.
        if ((killCount == spawnCount || releasedCount == 0) && wipeDone) {

            // Width of the bar image, used to centre it and to place the flag at its right end.
            int imgW = ImageLoader.loadImage("/jindu.png").getWidth();
            switch (progressBarState) {
                // State 0 slides the bar down 2 pixels a frame and switches to state 1 once it
                // reaches 10.
                case 0:
                    if (killCount != spawnCount && releasedCount != 0) {
                        break;
                    }
                    if (wipeDone) {
                        progressBarY += 2;
                        g.drawImage(ImageLoader.loadImage("/jindu.png"), 120 - imgW / 2,
                                progressBarY, 0);
                        if (progressBarY >= 10) {
                            progressBarState = 1;
                        }
                    }
                    break;
                // State 1 draws the bar, the marker that crosses it as the countdown runs, and the
                // animated flag.
                case 1:
                    if (killCount != spawnCount && releasedCount != 0) {
                        progressBarState = 2;
                        break;
                    }
                    g.drawImage(ImageLoader.loadImage("/jindu.png"), 120 - imgW / 2,
                            progressBarY, 0);

                    // The monster marker moves along the bar by waveCountdown*136/30. A waveCountdown
                    // of 15 places it 68 px past the bar's left edge plus 2.
                    g.drawImage(ImageLoader.loadImage("/guai.png"), 120 - imgW / 2 + 2
                                    + waveCountdown * waveBarLength
                                    / waveCountdownLength, progressBarY + 4,
                            0);
                    // The flag sheet holds three 20 px frames, and each frame lasts for two
                    // consecutive playTicks steps.
                    drawClippedRegion(g, ImageLoader.loadImage("/jindu_2.png"),
                            playTicks / 2 % 3 * 20, 0, 20, 18, 0,
                            120 + imgW / 2 + 5, progressBarY,
                            0);
                    break;
                // State 2 slides the bar up by a pixel a frame to -10, then returns to state 0
                // when no wave is running.
                case 2:
                    progressBarY--;
                    g.drawImage(ImageLoader.loadImage("/jindu.png"), 120 - imgW / 2,
                            progressBarY, 0);
                    if (progressBarY <= -10) {
                        progressBarY = -10;
                        if (killCount != spawnCount && releasedCount != 0) {
                            break;
                        }
                        progressBarY = 0;
                        progressBarState = 0;
                    }
                    break;
            }

        }

        {
            // jiasu.png holds two states stacked: the top half in fast mode, the bottom half at
            // normal speed.
            int hm_jiasu = ImageLoader.loadImage("/jiasu.png").getHeight() / 2;
            drawClippedRegion(g, ImageLoader.loadImage("/jiasu.png"), 0, Config.fastMode ? 0
                            : hm_jiasu, hm_jiasu,
                    hm_jiasu, 0, 0, 0, 0);
        }

        // The bottom 48-ish rows hold the frame image; the clip keeps it to its own height.
        g.setClip(
                0,
                320 - ImageLoader.loadImage("/ui_kuang.png").getHeight(),
                240, ImageLoader.loadImage("/ui_kuang.png").getHeight());
        g.drawImage(ImageLoader.loadImage("/ui_kuang.png"), 0, 320,
                Graphics.BOTTOM | Graphics.LEFT);
        // 血条按生命值裁剪
        g.setClip(healthBarX + 4, 320 - healthBarBottom - ImageLoader.loadImage("/ui_xue.png").getHeight(), health << 2,
                ImageLoader.loadImage("/ui_xue.png").getHeight());
        // The clip set above is 4 pixels wide per health point, so 15 health shows 60 pixels of
        // the bar and 20 shows 80.
        g.drawImage(ImageLoader.loadImage("/ui_xue.png"), healthBarX + 4, 320 - healthBarBottom,
                Graphics.BOTTOM | Graphics.LEFT);

        g.setClip(
                0,
                272,
                240, 48);

        // The portrait sheet has one 32-pixel column per hero; the second row is used when the
        // hero is not marked as used.
        drawClippedRegion(g, ImageLoader.loadImage("/ui_tou.png"), activeHero * portraitSize,
                heroesUsed[activeHero] == 1 ? 0 : portraitSize, portraitSize, portraitSize,
                0, portraitX, 320 - portraitBottom,
                Graphics.BOTTOM | Graphics.LEFT);
        // While on cooldown, the grey icon row is drawn first and the coloured icon is revealed
        // over it below.
        if (!skillReady) {
            drawClippedRegion(g, ImageLoader.loadImage("/ui_ji1.png"), activeHero * skillIconSize,
                    skillIconSize, skillIconSize, skillIconSize, 0,
                    skillIconX, 320 - skillIconBottom, Graphics.BOTTOM | Graphics.LEFT);
            int clipX = skillIconX;
            int clipY = 320 - skillIconBottom - skillIconSize;
            int clipW = skillIconSize;
            int clipH = skillIconSize;
            // Cooldown length in seconds for the current hero.
            int cooldownLength = Config.skillCooldown[activeHero];
            // 技能冷却计时
            if (!skillReady) {
                cooldownFrames++;
                // cooldownFrames counts frames and cooldownElapsed counts whole seconds, at
                // 1000/frameDelay frames per second. A 50 ms delay ticks one second every 20
                // frames.
                if (cooldownFrames % (1000 / Config.frameDelay) == 0) {
                    cooldownElapsed++;
                }
            }
            // The skill becomes ready when the elapsed seconds reach the hero's cooldown.
            if (cooldownElapsed == cooldownLength) {
                skillReady = true;
                cooldownFrames = 0;
                cooldownElapsed = 0;
            }
            System.out.println(new StringBuffer("tick_b =").append(cooldownFrames).append(",tick_a").append(cooldownElapsed).toString());
            // Reveals the coloured icon from the top in proportion to elapsed seconds: with a
            // 10-second cooldown and 5 elapsed, 15 of 30 rows show.
            g.setClip(clipX, clipY, clipW, clipH * cooldownElapsed
                    / Config.skillCooldown[activeHero]);
        }
        // When the skill is ready, this full-colour icon is drawn under the bottom-strip clip and
        // shows whole.
        drawClippedRegion(g, ImageLoader.loadImage("/ui_ji1.png"), activeHero * skillIconSize,
                heroesUsed[activeHero] == 1 ? 0 : skillIconSize, skillIconSize,
                skillIconSize, 0, skillIconX,
                320 - skillIconBottom, Graphics.BOTTOM | Graphics.LEFT);
        // The clip is reset so the small icons are not cut by the cooldown clip.
        g.setClip(0, 272, 240,
                48);
        // Multiplication binds before the shift, so the source x is activeHero*38. Each character
        // owns two 19 px icons side by side, and the second one is drawn at +19.
        drawClippedRegion(g, ImageLoader.loadImage("/ui_ji2.png"), activeHero * smallSkillIconSize << 1,
                0, smallSkillIconSize, smallSkillIconSize, 0, smallSkillIconsX,
                320 - smallSkillIconsBottom, Graphics.BOTTOM | Graphics.LEFT);

        drawClippedRegion(g, ImageLoader.loadImage("/ui_ji2.png"), smallSkillIconSize
                        + (activeHero * smallSkillIconSize << 1), 0,
                smallSkillIconSize, smallSkillIconSize, 0, smallSkillIconsX + smallSkillIconGap,
                320 - smallSkillIconsBottom, Graphics.BOTTOM | Graphics.LEFT);

        // Gold is drawn only when it is not negative.
        if (gold >= 0) {
            String s = new StringBuffer().append(gold).toString();
            drawImageText(g,
                    ImageLoader.loadImage("/ui_num_jinbi.png"),
                    "0123456789", s, healthBarX + goldTextDx,
                    320 - goldTextBottom, 0, 0);
        }
        g.setClip(0, 0, 240, 272);
        // Build menu, drawn only when the cursor is not on a tower cell.
        if (buildMenuOpen && !onTowerCell) {

            // build_ta.png is 3 columns by 4 rows; column 0 holds the plain tower of each type.
            int cellW = ImageLoader.loadImage("/build_ta.png").getWidth() / 3;
            int cellH = ImageLoader.loadImage("/build_ta.png").getHeight() / 4;
            g.drawImage(ImageLoader.loadImage("/build_beijing.png"), 120, 136,
                    3);
            // Slot i sits in column i % 2 and row i / 2, 62 pixels across and 65 down from (26,
            // 60), so slot 3 is at (88, 125). Towers the player cannot afford use build_h_ta.png
            // and ui_num_3.png for the price.
            for (int i = 0; i < 4; i++) {
                int has_unlock = gold >= Config.towerPrice[i] ? 0 : 1;
                drawClippedRegion(g, ImageLoader.loadImage(new StringBuffer("/build_kuang.png").toString()),
                        0, 0, ImageLoader.loadImage("/build_kuang.png").getWidth(),
                        ImageLoader.loadImage("/build_kuang.png").getHeight(), 0, 26 + i % 2 * 62
                                , 60 + i / 2 * 65, 20);
                drawClippedRegion(g, ImageLoader.loadImage(new StringBuffer("/").append(has_unlock == 0 ? "build_ta.png" : "build_h_ta.png").toString()),
                        0, i * cellH, cellW, cellH, 0, 29 + i % 2 * 62, 64 + i / 2 * 65, 20);
                // Prices are centred under each slot with 2 pixels between digits.
                drawImageText(g, ImageLoader.loadImage(new StringBuffer("/").append(has_unlock == 0 ? "ui_num_jinbi.png" : "ui_num_3.png").toString()), "0123456789", new StringBuffer().append(Config.towerPrice[i]).toString(), 35 + i % 2 * 61, 110 + i / 2 * 65, 2, 0);
                drawClippedRegion(g, ImageLoader.loadImage(new StringBuffer("/kuaijie.png").toString()),
                        (i + 1) * 15, 0, 15, 15, 0, 26 + i % 2 * 62, 60 + i / 2 * 65, 0);
            }
            // buildMenuChoice starts at 1, so it is shifted to 0 before the grid math. The frame sits
            // 3 px up and left so it surrounds the slot.
            drawClippedRegion(g, ImageLoader.loadImage(new StringBuffer("/build_5.png").toString()),
                    0, 0, ImageLoader.loadImage("/build_5.png").getWidth(), ImageLoader.loadImage("/build_5.png").getHeight(), 0, 26 + (buildMenuChoice - 1) % 2 * 62
                            - 3, 60 + (buildMenuChoice - 1) / 2 * 65 - 3, 20);
            // The large preview of the highlighted tower sits to the right of the grid.
            drawClippedRegion(g, ImageLoader.loadImage(new StringBuffer("/build_").append(buildMenuChoice).append(".png").toString()),
                    0, 0, ImageLoader.loadImage(new StringBuffer("/build_").append(buildMenuChoice).append(".png").toString()).getWidth(), ImageLoader.loadImage(new StringBuffer("/build_").append(buildMenuChoice).append(".png").toString()).getHeight(), 0, 150, 70, 0);
        }
        // The tower panel is drawn from the HUD too, so it stays above the bottom bar.
        if (towerMenuOpen) {
            drawBuildInfo(g);
        }
    }

    /**
     * 释放建造菜单用到的图片。
     */
    private void releaseBuildImages() {
        // Releases every image the build menu may have loaded, including the preview of the
        // current choice.
        ImageLoader.releaseImage("/build_ta.png");
        ImageLoader.releaseImage("/build_beijing.png");
        ImageLoader.releaseImage("/build_kuang.png");
        ImageLoader.releaseImage("/build_h_ta.png");
        ImageLoader.releaseImage("/ui_num_jinbi.png");
        ImageLoader.releaseImage("/ui_num_3.png");
        ImageLoader.releaseImage("/kuaijie.png");
        ImageLoader.releaseImage("/build_5.png");
        // Only the preview of the current choice is released; previews of other choices stay
        // cached until released elsewhere.
        ImageLoader.releaseImage(new StringBuffer("/build_").append(buildMenuChoice).append(".png").toString());
    }

	/**
	 * Panel for vTurrets[selectedIndex]: the upgrade choices with costs, then the stat comparison
	 * or description rows, then the grade and energy bar. It also writes upgradeCost and
	 * energyBarWidth on that tower, and drawTowers uses the stored cost when an upgrade is
	 * confirmed.
	 */
	private void drawBuildInfo(Graphics g) {

		// Zero-based tower type, used as the row in sprite sheets and as the block index in the
		// Config tables.
		int kindIndex = ((Building) vTurrets.elementAt(selectedIndex)).type - 1;
		g.drawImage(ImageLoader.loadImage("/build_beijing2.png"),
				120, 136,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(ImageLoader.loadImage("/build_jieshao.png"),
				120, 146, Graphics.HCENTER
				| Graphics.VCENTER);
		// build_ta.png is a sheet of 3 columns by 4 rows. The row is the zero-based type, and
		// columns 1 and 2 hold the two choices offered for type 2.
		int buildW = ImageLoader.loadImage("/build_ta.png").getWidth()
				/ 3;
		int buildH = ImageLoader.loadImage("/build_ta.png").getHeight()
				/ 4;
		// Level 6 has no further upgrade, so no upgrade slot is drawn for it.
		if (((Building) vTurrets.elementAt(selectedIndex)).level != 6) {
			// Outside level 2 a single slot shows the next grade, priced at the tower's stored
			// upgradeCost.
			if (((Building) vTurrets.elementAt(selectedIndex)).level < 2
					|| ((Building) vTurrets.elementAt(selectedIndex)).level > 2) {
				drawClippedRegion(g, ImageLoader.loadImage("/build_kuang.png"),
						0,
						0,
						ImageLoader.loadImage("/build_kuang.png").getWidth(),
						ImageLoader.loadImage("/build_kuang.png").getHeight(), 0,
						120,
						81, Graphics.HCENTER
						| Graphics.VCENTER);
				// ready picks the normal or greyed level image, so an upgrade that cannot be
				// afforded yet looks disabled.
				drawClippedRegion(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) vTurrets.elementAt(selectedIndex)).ready ? "ui_level.png"
								: "ui_h_level.png")),
										0,
										0, buildW,
										buildH,
										0,
										120,
										74,
										Graphics.HCENTER | Graphics.VCENTER);

				drawImageText(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) vTurrets.elementAt(selectedIndex)).ready ? "ui_num_jinbi.png"
								: "ui_num_3.png")), "0123456789",
										String.valueOf(((Building) vTurrets
										.elementAt(selectedIndex)).upgradeCost),
										120,
										103,
										0,
										2);
			} else if (((Building) vTurrets.elementAt(selectedIndex)).level >= 0
					&& ((Building) vTurrets.elementAt(selectedIndex)).level == 2) {
				// At level 2 the two branches are shown side by side at x 90 and 150, each with
				// its own cost.
				drawClippedRegion(g, ImageLoader.loadImage("/build_kuang.png"),
						0,
						0,
						ImageLoader.loadImage("/build_kuang.png").getWidth(),
						ImageLoader.loadImage("/build_kuang.png").getHeight(),
						0,
						90, 81, Graphics.HCENTER
						| Graphics.VCENTER);

				drawClippedRegion(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) vTurrets.elementAt(selectedIndex)).ready ? "build_ta.png"
								: "build_h_ta.png")),
										buildW,
										kindIndex * buildH,
										buildW,
										buildH,
										0,
										90,
										74,
										Graphics.HCENTER | Graphics.VCENTER);
				((Building) vTurrets.elementAt(selectedIndex)).upgradeCost = Config.upgradeCost[9
						+ kindIndex * 9 * 2
						+ ((Building) vTurrets.elementAt(selectedIndex)).level];
				// cost was just set from upgradeCost at 9 + kindIndex*18 + level. For building level 2
				// and type 2 this reads entry 29, and the right-hand choice reads 32.
				drawImageText(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) vTurrets.elementAt(selectedIndex)).ready ? "ui_num_jinbi.png"
								: "ui_num_3.png")), "0123456789",
										String.valueOf(((Building) vTurrets
										.elementAt(selectedIndex)).upgradeCost),
										90,
										103,
										0,
										2);
				drawClippedRegion(g, ImageLoader.loadImage("/build_kuang.png"),
						0,
						0,
						ImageLoader.loadImage("/build_kuang.png").getWidth(),
						ImageLoader.loadImage("/build_kuang.png").getHeight(),
						0,
						150, 81,
						Graphics.HCENTER | Graphics.VCENTER);

				drawClippedRegion(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) vTurrets.elementAt(selectedIndex)).ready ? "build_ta.png"
								: "build_h_ta.png")),
										buildW * 2,
										kindIndex * buildH,
										buildW,
										buildH,
										0,
										150,
										74,
										Graphics.HCENTER | Graphics.VCENTER);
				((Building) vTurrets.elementAt(selectedIndex)).upgradeCost = Config.upgradeCost[9
						+ kindIndex * 9 * 2
						+ ((Building) vTurrets.elementAt(selectedIndex)).level
						+ 3];
				drawImageText(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) vTurrets.elementAt(selectedIndex)).ready ? "ui_num_jinbi.png"
								: "ui_num_3.png")), "0123456789",
										String.valueOf(((Building) vTurrets
										.elementAt(selectedIndex)).upgradeCost),
										150,
										103,
										0,
										2);
			}
		}

		// Tab 1 compares current and next stats; tab 2 lists description rows.
		switch (towerInfoTab) {
		case 1:

			// Each stat is a (current, next) pair. Slots 0-1 come from attackTable, which has 11
			// entries per level. Slots 2-3 come from attackRangeTable, and slots 4-5 are 100 minus
			// shotPeriods; both have 5 entries per level. confirmed picks which upgrade choice
			// supplies the next value.
			if (((Building) vTurrets.elementAt(selectedIndex)).level < 2) {
				towerStats[0] = Config.attackTable[((Building) vTurrets
						.elementAt(selectedIndex)).level + kindIndex * 11];
				towerStats[1] = Config.attackTable[((Building) vTurrets
						.elementAt(selectedIndex)).level + 1 + kindIndex * 11];
				towerStats[2] = towerStats[3] = Config.attackRangeTable[kindIndex * 5];
				towerStats[4] = towerStats[5] = 100
						- Config.shotPeriods[kindIndex * 5];
			} else if (((Building) vTurrets.elementAt(selectedIndex)).level == 2) {
				towerStats[0] = Config.attackTable[((Building) vTurrets
						.elementAt(selectedIndex)).level + kindIndex * 11];
				towerStats[1] = Config.attackTable[((Building) vTurrets
						.elementAt(selectedIndex)).level + kindIndex * 11
						+ (specialBranchChosen ? 1 : 4)];
				towerStats[2] = Config.attackRangeTable[kindIndex * 5];
				towerStats[3] = Config.attackRangeTable[kindIndex * 5
						+ (specialBranchChosen ? 1 : 3)];
				towerStats[4] = 100 - Config.shotPeriods[kindIndex * 5];
				towerStats[5] = 100 - Config.shotPeriods[kindIndex * 5
						+ (specialBranchChosen ? 1 : 3)];
			} else if (((Building) vTurrets.elementAt(selectedIndex)).level < 5) {
				towerStats[0] = Config.attackTable[((Building) vTurrets
						.elementAt(selectedIndex)).level + kindIndex * 11
						+ (specialBranchChosen ? 0 : 3)];
				towerStats[1] = Config.attackTable[((Building) vTurrets
						.elementAt(selectedIndex)).level + kindIndex * 11
						+ (specialBranchChosen ? 1 : 4)];
				towerStats[2] = towerStats[3] = Config.attackRangeTable[kindIndex * 5];
				towerStats[4] = towerStats[5] = 100
						- Config.shotPeriods[kindIndex * 5];
			} else if (((Building) vTurrets.elementAt(selectedIndex)).level == 5) {
				towerStats[0] = Config.attackTable[((Building) vTurrets
						.elementAt(selectedIndex)).level + kindIndex * 11
						+ (specialBranchChosen ? 0 : 3)];
				towerStats[1] = Config.attackTable[((Building) vTurrets
						.elementAt(selectedIndex)).level + kindIndex * 11
						+ (specialBranchChosen ? 4 : 5)];
				towerStats[2] = Config.attackRangeTable[kindIndex * 5
						+ (specialBranchChosen ? 1 : 3)];
				towerStats[3] = Config.attackRangeTable[kindIndex * 5
						+ (specialBranchChosen ? 2 : 4)];
				towerStats[4] = 100 - Config.shotPeriods[kindIndex * 5
						+ (specialBranchChosen ? 1 : 3)];
				towerStats[5] = 100 - Config.shotPeriods[kindIndex * 5
						+ (specialBranchChosen ? 2 : 4)];
			} else if (((Building) vTurrets.elementAt(selectedIndex)).level == 6) {
				towerStats[0] = Config.attackTable[specialBranchChosen ? kindIndex * 11 + 9
						: kindIndex * 11 + 10];
				towerStats[1] = 0;
				towerStats[2] = Config.attackRangeTable[kindIndex * 5
						+ (specialBranchChosen ? 2 : 4)];
				towerStats[3] = 0;
				towerStats[4] = 100 - Config.shotPeriods[kindIndex * 5
						+ (specialBranchChosen ? 2 : 4)];
				towerStats[5] = 0;
			}
			// For each pair, the current value is drawn, and when the next value differs, an arrow
			// and the size of the change follow, in ui_num_2 for a rise and ui_num_3 for a drop.
			for (int i = 0; i < 3; i++) {
				towerStatTexts[i * 2] = String.valueOf(towerStats[i * 2]);
				towerStatTexts[i * 2 + 1] = String.valueOf(Math
						.abs(towerStats[i * 2 + 1] - towerStats[i * 2]));
				drawImageText(g, ImageLoader.loadImage("/ui_num_1.png"),
						"0123456789",
						towerStatTexts[i * 2], 100, 138 + (i * 13), 0, 0);

				// A next value of 0 (level 6) or an unchanged value shows no arrow.
				if (towerStats[i * 2 + 1] != 0
						&& towerStats[i * 2 + 1] - towerStats[i * 2] != 0) {
					if (towerStats[i * 2 + 1] - towerStats[i * 2] >= 0) {
						drawClippedRegion(g,
								ImageLoader.loadImage("/ui_jiantou.png"), 0, 0,
								7, 7, 0, 100 + towerStatTexts[i * 2].length()
								* font.charWidth('9'),
								138 + (i * 13), 0);

						drawClippedRegion(
								g,
								ImageLoader.loadImage("/ui_jiantou.png"),
								7,
								0,
								7,
								7,
								0,
								100
								+ (towerStatTexts[i * 2].length()
										+ towerStatTexts[i * 2 + 1].length() + 2)
										* font.charWidth('9'), 138 + (i * 13), 0);

						drawImageText(
								g,
								ImageLoader.loadImage("/ui_num_2.png"),
								"0123456789",
								towerStatTexts[i * 2 + 1],
								100 + towerStatTexts[i * 2].length()
								* font.charWidth('9') + 10, 138 + (i * 13), 0, 0);

					} else {
						drawClippedRegion(g,
								ImageLoader.loadImage("/ui_jiantou.png"), 14,
								0, 7, 7, 0, 100 + towerStatTexts[i * 2].length()
								* font.charWidth('9'),
								138 + (i * 13), 0);

						drawClippedRegion(
								g,
								ImageLoader.loadImage("/ui_jiantou.png"),
								14 + 7,
								0,
								7,
								7,
								0,
								100
								+ (towerStatTexts[i * 2 + 1].length() + towerStatTexts[i * 2]
										.length() + 2)
										* font.charWidth('9'), 138 + (i * 13), 0);

						drawImageText(
								g,
								ImageLoader.loadImage("/ui_num_3.png"),
								"0123456789",
								towerStatTexts[i * 2 + 1],
								100 + towerStatTexts[i * 2].length()
								* font.charWidth('9') + 10, 138 + (i * 13), 0, 0);

					}
				}
			}

			break;
		// Tab 2: a black area with one info.png row of 11 pixels per entry of the chosen
		// Config.towerInfoRows row.
		case 2:
			g.setColor(0);
			g.fillRect(68, 134, 90, 43);
			int n = 0, l = 0;
			// Picks a row of towerInfoRows: level*towerInfoStride, plus 1 or 3 for type 2 and 2 or
			// 4 for types above 2, depending on special.
			if ((l = ((Building) vTurrets.elementAt(selectedIndex)).level) < 2) {
				l = kindIndex * Config.towerInfoStride;
			} else if (l == 2) {
				l = kindIndex * Config.towerInfoStride
						+ (((Building) vTurrets.elementAt(selectedIndex)).special ? 1
								: 3);
			} else {
				l = kindIndex * Config.towerInfoStride
						+ (((Building) vTurrets.elementAt(selectedIndex)).special ? 2
								: 4);
			}
			for (n = 0; n < Config.towerInfoRows[l].length; n++) {
				System.out.println("battery_index =" + l + ", " + n + " n "
						+ Config.towerInfoRows[l][n]);
				drawClippedRegion(g, ImageLoader.loadImage("/info.png"), 0,
						Config.towerInfoRows[l][n] * 11, 99, 11, 0, 68,
						138 + 13 * n, 0);
			}
			System.out.println("-----------------------------------");
			break;
		}
		// energyBarWidth is only updated while energy is at most upgradeStep, so the 56-pixel bar
		// stops at full: 750 of 1500 energy gives 28 pixels.
		int energyNeeded = ((Building) vTurrets.elementAt(selectedIndex)).upgradeStep;
		if (((Building) vTurrets.elementAt(selectedIndex)).energy <= energyNeeded) {
			((Building) vTurrets.elementAt(selectedIndex)).energyBarWidth = ((Building) vTurrets
					.elementAt(selectedIndex)).energy
					* 56 / energyNeeded;
		}
		// Grades are shown 1-based: level 0 appears as 1.
		int shownTier = ((Building) vTurrets.elementAt(selectedIndex)).level;
		shownTier += 1;
		drawImageText(g, ImageLoader.loadImage("/ui_num_3.png"), "0123456789",
				String.valueOf(shownTier), 92, 122, 0, 0);
		// The empty bar is drawn first, then the filled part on top.
		g.setColor(0x1fdfc);
		g.fillRect(100,
				120,
				56, 7);
		g.setColor(0x7777);
		g.fillRect(100,
				120,
				((Building) vTurrets.elementAt(selectedIndex)).energyBarWidth,
				7);
	}

	/**
	 * Closes both menus and releases the panel's images; the keys that lead here have already
	 * flipped towerMenuOpen, so it ends false either way.
	 */
	private void closeTowerMenu() {
		buildMenuOpen = false;
		towerMenuOpen = false;
		towerInfoTab = 1;
		ImageLoader.releaseImage("/build_beijing2.png");
		ImageLoader.releaseImage("/build_jieshao.png");
		ImageLoader.releaseImage("/build_ta.png");
		ImageLoader.releaseImage("/build_h_ta.png");
		ImageLoader.releaseImage("/build_kuang.png");
		ImageLoader.releaseImage("/ui_num_jinbi.png");
		ImageLoader.releaseImage("/ui_num_3.png");
		ImageLoader.releaseImage("/ui_level.png");
		ImageLoader.releaseImage("/ui_h_level.png");
		ImageLoader.releaseImage("/ui_jiantou.png");
		ImageLoader.releaseImage("/info.png");
	}

	private void drawCursor(Graphics g) {
		// The locals are fixed for this frame, while the cursor animation at the end reads the
		// fields directly.
		int cursorScreenX = this.cursorScreenX;
		int cursorScreenY = this.cursorScreenY;
		g.setClip(0, 0, 240, 320);
		// Tile under the cursor's top-left; the footprint covers this tile and the ones right and
		// below it.
		int tileX = cursorMapX / 16;
		int tileY = cursorMapY / 16;
		// 2x2 tile footprint: green where the tile is buildable, red otherwise
		for (int i = 0; i < 4; i++) {
			// i/2 and i%2 walk the 2x2 footprint as (0,0), (0,1), (1,0), (1,1). onTowerCell forces
			// every cell to count as unbuildable.
			if (TileMap.getTile(tileX + i / 2, tileY + i % 2) == 2 && !onTowerCell) {
				g.setColor(0x67f60e);
				cellBuildable[i] = 1;
			} else {
				g.setColor(0xff0000);
				cellBuildable[i] = 0;
			}
			// Each cell is filled twice, once per axis test; near the right or bottom edge the
			// fill uses fixed columns 13-14 or rows 15-16.
			if (cursorScreenX < 208)
				g.fillRect((cursorScreenX / 16 + i / 2) * 16,
						(cursorScreenY / 16 + i % 2) * 16,
						16, 16);
			else
				g.fillRect((13 + i / 2) * 16,
						(cursorScreenY / 16 + i % 2) * 16,
						16, 16);
			if (cursorScreenY < 240)
				g.fillRect((cursorScreenX / 16 + i / 2) * 16,
						(cursorScreenY / 16 + i % 2) * 16,
						16, 16);
			else
				g.fillRect(
						(cursorScreenX / 16 + i / 2) * 16,
						(15 + i % 2) * 16,
						16, 16);
		}
		// A tile with code 4 shows have.png and leaves canBuildHere unchanged from the previous
		// frame.
		if (TileMap.getTile(tileX, tileY) == 4)
			g
			.drawImage(ImageLoader.loadImage("/have.png"),
					((cursorScreenX / 16 + 1)) * 16,
					((cursorScreenY / 16 + 1)) * 16,
					Graphics.HCENTER | Graphics.VCENTER);
		else if (cellBuildable[0] == 1 && cellBuildable[1] == 1
				&& cellBuildable[2] == 1 && cellBuildable[3] == 1) {
			// canBuildHere is true only while all four cells are buildable and the tile is not 4.
			// It gates placement below.
			canBuildHere = true;
			g.drawImage(
					ImageLoader.loadImage("/yes.png"),
					((cursorScreenX / 16 + 1)) * 16,
					((cursorScreenY / 16 + 1)) * 16,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			canBuildHere = false;
			g.drawImage(
					ImageLoader.loadImage("/no.png"),
					((cursorScreenX / 16 + 1)) * 16,
					((cursorScreenY / 16 + 1)) * 16,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		// buildType is a 1-based index into Config.towerPrice, and 0 means nothing is selected. Placing
		// also reads cursorEffectAnim, so loadEffect must have run before buildType is set. If gold falls
		// short, the selection is dropped.
		if (buildType != 0 && canBuildHere) {
			if (gold >= Config.towerPrice[buildType - 1]) {
				if (cursorEffectAnim.frames[4] == 1) {
					buildTower(tileX, tileY, true, false, 0, true);
					canBuildHere = false;
				}
			} else {
				buildType = 0;
				canBuildHere = false;
			}
		}
		// The cursor sheet holds five 30 by 30 frames side by side.
		int frameW = 30;
		int frameH = 30;
		// the cursor animation advances one frame every 6 ticks
		frameTick++;
		if (frameTick % 6 == 0) {
			cursorAnimFrame++;
		}
		drawClippedRegion(g, ImageLoader.loadImage("/cursor.png"),
				cursorAnimFrame % 5 * frameW,
				0,
				frameW,
				frameH,
				0,
				this.cursorScreenX + 1,
				this.cursorScreenY + 1, 0);

	}

	/**
	 * Reads the three gates of this level. Config.gateTable has 8 ints per level, with the gate
	 * cell pairs at offsets 2 to 7, so level 3 reads gate 0 from entries 26 and 27.
	 */
	private void initGates() {
		for (int i = 0; i < 3; i++) {
			gateX[i] = Config.gateTable[(level << 3) + 2 + i * 2]
					* 16;
			gateY[i] = Config.gateTable[(level << 3) + 3 + i * 2]
					* 16;
			// Only gates with a nonzero x get a sprite and animation; a gate left from an earlier
			// level keeps its old objects.
			if (gateX[i] != 0) {
				gateSprites[i] = ImageLoader.loadSprite("/a/chukou.dat");
				gateAnims[i] = new Animation();
			}
		}
	}

	/**
	 * Marks an enemy as escaped when it comes near any gate; updateQueue later removes it and
	 * takes one health point.
	 */
	private void checkGateCollision(Enemy enemy) {
		for (int i = 0; i < 3; i++) {
			// The gate centre is at gate+8. An enemy strictly within gateRadius (20 px) of it on
			// both axes is stopped and given status 1.
			if (gateX[i] != 0
					&& enemy.mapX > gateX[i] + 8 - gateRadius
					&& enemy.mapX < gateX[i] + 8 + gateRadius
					&& enemy.mapY < gateY[i] + 8 + gateRadius
					&& enemy.mapY > gateY[i] + 8 - gateRadius) {
				enemy.hp = 0;
				enemy.escaped = 1;
			}
		}
	}

	/**
	 * Gates are drawn at their cell centre plus scroll, only when that point is strictly inside
	 * the 240 by 272 play area, but their animation advances every frame either way.
	 */
	private void drawGates(Graphics g) {
		for (int i = 0; i < 3; i++) {
			if (gateX[i] != 0 && gateSprites[i] != null) {
				int drawX = gateX[i] + 8 + offsetDx;
				int drawY = gateY[i] + 8 + offsetDy;
				if (drawX > 0 && drawX < 240 && drawY > 0
						&& drawY < 272)
					gateSprites[i].draw(g, drawX, drawY, false, false,
							gateAnims[i].frames[0]);

				// The animation is updated even off screen, so it stays in step while scrolling.
				gateAnims[i].update(gateSprites[i], -1, false);
			}
		}
	}

	/**
	 * Starts a cursor effect: 0 is the build effect, 1 the coin effect of a sale. While it plays,
	 * handleInput ignores keys.
	 */
	private void loadEffect(int effectType) {
		hasEffect = true;
		switch (effectType) {
		case 0:
			animPath = "/a/jianzaotexiao.dat";
			break;
		case 1:
			animPath = "/a/jinbi.dat";
			break;
		}
		// The sprite is loaded from animPath; any other effectType would leave animPath at its
		// previous value.
		cursorEffectSprite = ImageLoader.loadSprite(animPath);
		cursorEffectAnim = new Animation();
	}

	/**
	 * Fills the enemies slots of the current wave from waveCounts, in type order 1 to 4 and then
	 * the extra group, advancing nextEnemySlot. It runs once per play frame, but the batchDone
	 * latch means each batch is filled once.
	 */
	private void spawnWave() {
		// nextEnemySlot is the next free index in enemies. Spawning runs only while it is below
		// spawnCount. Once the batch is full, batchDone is cleared so the next batch can spawn.
		if (nextEnemySlot < spawnCount) {
			// The inner loop walks j from 1 to the last digit; handling the last digit sets
			// batchDone and ends the outer loop.
			while (!batchDone) {
				int j = 1;
				while (j < waveCounts.length) {
					// The last waveCounts slot is the extra-group digit rather than a count;
					// handling it finishes the batch.
					if (j == waveCounts.length - 1) {
						if (waveCounts[waveCounts.length - 1] != 0) {
							switch (waveCounts[waveCounts.length - 1]) {
							// Digit 1 adds a type 5 enemy and three inactive type 1 escorts in the
							// next slots; updateQueue activates the escorts when the type 5 enemy
							// is removed.
							case 1:
								enemies[nextEnemySlot] = new Enemy(5,
										waveCounts[0]);
								nextEnemySlot++;
								enemies[nextEnemySlot] = new Enemy(1,
										waveCounts[0]);
								enemies[nextEnemySlot].active = false;
								nextEnemySlot++;
								enemies[nextEnemySlot] = new Enemy(1, waveCounts[0]);
								enemies[nextEnemySlot].active = false;
								nextEnemySlot++;
								enemies[nextEnemySlot] = new Enemy(1, waveCounts[0]);
								enemies[nextEnemySlot].active = false;
								nextEnemySlot++;
								break;
							// Digits 2 and 3 add a single enemy of type 6 or 7.
							case 2:
								enemies[nextEnemySlot] = new Enemy(6,
										waveCounts[0]);
								nextEnemySlot++;
								break;
							case 3:
								enemies[nextEnemySlot] = new Enemy(7,
										waveCounts[0]);
								nextEnemySlot++;
								break;
							}
							j++;
							typeSpawnCount = 0;
							batchDone = true;
							continue;
						} else {
							j++;
							typeSpawnCount = 0;
							batchDone = true;
							continue;
						}
					}
					// typeSpawnCount counts the enemies of type j spawned so far. When it reaches
					// waveCounts[j], the loop moves to the next type and restarts the count.
					if (typeSpawnCount != waveCounts[j]) {
						// Every enemy of the wave gets waveCounts[0] as its second constructor
						// value.
						if (waveCounts[0] != 0) {
							enemies[nextEnemySlot] = new Enemy(j,
									waveCounts[0]);
							nextEnemySlot++;
							typeSpawnCount++;
						}
					} else {
						j++;
						typeSpawnCount = 0;
					}
				}
			}
		} else {
			batchDone = false;
		}
	}

	/**
	 * Rebuilds the saved enemies of the current batch into their slots from batchStart, then sorts
	 * the draw queue and latches batchDone so spawnWave leaves these slots alone.
	 */
	private void restoreEnemies(int[] positions, int[] pathTypes, int[] levels) {
		// Tracks the slot reached through type 5 groups and empty entries; the loop stops when it
		// reaches spawnCount.
		int lastMonsterNum = batchStart;
		// The loop covers only the slots of the current batch, from batchStart up to spawnCount.
		for (int i = 0; i < spawnCount - batchStart; i++) {
			// Each saved id packs type * 100 + level * 10 + direction, so 312 decodes to type 3,
			// then 1 and 2 for the next two constructor values.
			int monsterType = pathTypes[i] / 100;
			int minLevel = pathTypes[i] / 10 % 10;
			int maxLevel = (pathTypes[i] % 10) % 10;
			System.out.println("T\u1ea1o, x" + positions[i * 2] + ",y"
					+ positions[i * 2 + 1] + ",type" + monsterType + ",level"
					+ minLevel + "," + "direction" + maxLevel + ",hp"
					+ levels[i] + ",save_oneBatchNum" + batchStart
					+ ",b_oneBatchNum" + spawnCount);
			if (levels[i] > 0) {
				switch (monsterType) {
				// Type 5 fills its own slot and the next three, the same group spawnWave builds for
				// a last digit of 1, so the saved entries of its three escorts are skipped.
				case 5: {
					lastMonsterNum = batchStart + i;
					enemies[lastMonsterNum] = new Enemy(monsterType, minLevel,
							maxLevel, positions[i * 2], positions[i * 2 + 1]);
					enemies[lastMonsterNum].hp = levels[i];
					lastMonsterNum++;
					enemies[lastMonsterNum] = new Enemy(1, waveCounts[0]);
					enemies[lastMonsterNum].active = false;
					lastMonsterNum++;
					enemies[lastMonsterNum] = new Enemy(1, waveCounts[0]);
					enemies[lastMonsterNum].active = false;
					lastMonsterNum++;
					enemies[lastMonsterNum] = new Enemy(1, waveCounts[0]);
					enemies[lastMonsterNum].active = false;
					i += 3;
					break;
				}
				default: {
					enemies[batchStart + i] = new Enemy(monsterType, minLevel,
							maxLevel, positions[i * 2], positions[i * 2 + 1]);
					enemies[batchStart + i].hp = levels[i];
					break;
				}
				}
			} else {
				lastMonsterNum++;
			}
			// Only type 5 groups and empty entries move lastMonsterNum, so those are the only
			// cases that can end the loop early.
			if (lastMonsterNum == spawnCount)
				break;
		}
		// The draw queue must be rebuilt before the first paint reads drawOrder.
		updateQueue();
		batchDone = true;
	}

	/**
	 * Reads the next wave entry for this level and extends spawnCount to cover it; the new batch
	 * starts where the previous one ended.
	 */
	private void loadWaveConfig(int level) {
		// batchStart records where the previous batch ended. spawnCount is never reset here, so
		// it grows across waves and marks the end of the current batch in enemies.
		batchStart = spawnCount;
		int waveConfig = waveTable[level][waveIndex + 1];
		// The wave entry packs six decimal digits: 312340 gives waveCounts 3,1,2,3,4,0. Each field
		// holds 0..9. waveCounts[0] is passed to every Enemy built from this wave, and the last
		// digit selects an extra group.
		waveCounts[0] = waveConfig / 100000;
		waveCounts[1] = waveConfig % 100000 / 10000;
		waveCounts[2] = waveConfig % 10000 / 1000;
		waveCounts[3] = waveConfig % 1000 / 100;
		waveCounts[4] = waveConfig % 100 / 10;
		waveCounts[5] = waveConfig % 10;

		// Counts of types 1 to 4 are summed: 155020 adds 5 + 5 + 0 + 2 = 12.
		for (int i = 1; i < waveCounts.length - 1; i++) {
			spawnCount += waveCounts[i];
			System.out.println("b_gameNpcInfo[" + i + "] " + waveCounts[i]);
		}
		// A nonzero last digit adds the extra group's slots, 4 for digit 1 (type 5 and three
		// escorts) and 1 otherwise, matching what spawnWave creates.
		if (waveCounts[5] != 0) {
			bossBannerWave = waveIndex + 1;
			if (waveCounts[5] == 1) {
				spawnCount += 4;
			} else
				spawnCount += 1;
		}
		System.out.println("b_oneBatchNum" + spawnCount);
	}

	/**
	 * Moves to the next wave when every enemy so far has started dying and a wave was running, and
	 * completes the level after its last wave. Calls from the countdown, key 0 and the tutorial
	 * all come through here.
	 */
	private void advanceWave() {
		// The countdown restarts whether or not the wave moves on.
		waveCountdown = 0;
		// Tutorial mode: no reward or banner; a call while enemies remain stops the running wave
		// instead.
		if (tutorialPending) {
			if (waveRunning) {
				if (killCount == spawnCount) {
					waveIndex++;
					if (waveIndex < waveTable[level].length - 1) {
						loadWaveConfig(level);
					}
				} else {
					waveRunning = false;
				}
			}
		} else {
			// Clearing wave n pays 800 + 100 * n gold, so wave 3 pays 1100, and shows the banner
			// for the next wave.
			if (killCount == spawnCount && waveRunning) {
				gold += 800 + waveIndex * 100;
				waveIndex++;
				// playState 0 starts the banner, which then sets playState 1 and a zero countdown.
				playState = 0;
				if (waveIndex < waveTable[level].length - 1) {
					loadWaveConfig(level);
				}
			}
			// Reaching the last index completes the level. The next level starts at wave 1, and
			// levelComplete is raised.
			if (waveIndex == waveTable[level].length - 1) {
				waveIndex = 1;
				level++;
				levelComplete = true;
				waveRunning = false;
			}
		}
	}

    /**
     * Releases, moves and draws the released enemies of the current batch in the order updateQueue
     * sorted them, then applies status effects, health bars, damage numbers and the gate check to
     * each.
     */
    private void paintSprites(Graphics g)
    {
        // Releases one more enemy every 20 enemyReleaseTick while a wave is running, up to
        // spawnCount.
        if(waveRunning)
            if(tutorialPending)
            {
                // One more enemy is let in every 20 ticks, never beyond spawnCount. With enemyReleaseTick at
                // 0, 20 and 40, three enemies enter.
                if(enemyReleaseTick % 20 == 0 && releasedCount < spawnCount)
                    releasedCount++;
            } else
            if(enemyReleaseTick % 20 == 0 && releasedCount < spawnCount)
                releasedCount++;
        // Must run before the loop: it frees dead slots and sorts, and the loop reads only drawOrder
        // and drawSortKeys.
        updateQueue();
        for(int i = batchStart; i < releasedCount; i++)
        {
            if(drawOrder[i] == -1 || drawSortKeys[i] == -1)
                continue;
            // Hero 5's skill clears specialActive on every released enemy in one pass, resets its
            // walking animation, and ends on the last slot.
            if(activeHero == 5 && Config.skillFlag == 1)
            {
                if(enemies[drawOrder[i]].specialActive)
                {
                    enemies[drawOrder[i]].specialActive = false;
                    enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                }
                if(i == releasedCount - 1)
                    Config.skillFlag = 0;
            }
            // Inactive enemies, such as escorts waiting for their type 5 leader, are not moved,
            // but are still animated and gate-checked below.
            if(enemies[drawOrder[i]].active)
            {
                // Screen position is map position plus scroll, with 4 pixels added on x.
                enemies[drawOrder[i]].screenX = offsetDx + enemies[drawOrder[i]].mapX + 4;
                enemies[drawOrder[i]].screenY = offsetDy + enemies[drawOrder[i]].mapY;
                g.setColor(0xff0000);
                // Hero 4's skill stuns every active released enemy while it lasts; the stun ends
                // with the skill.
                if(activeHero == 4)
                    if(Config.skillFlag == 1)
                        enemies[drawOrder[i]].stunned = true;
                    else
                        enemies[drawOrder[i]].stunned = false;
                // Direction 4 is the dying pose set by updateQueue; dying and stunned enemies do
                // not move.
                if(enemies[drawOrder[i]].direction != 4 && !enemies[drawOrder[i]].stunned)
                {
                    // The probe point is the enemy's position pushed one step plus halfSize ahead
                    // in its direction (0 up, 1 down, 2 left, 3 right); the tile under it decides
                    // whether the enemy moves.
                    int probeX = enemies[drawOrder[i]].mapX;
                    int probeY = enemies[drawOrder[i]].mapY;
                    boolean canMove = true;
                    int nudgedY = 0;
                    int nudgedX = 0;
                    switch(enemies[drawOrder[i]].direction)
                    {
                    case 0: // '\0'
                        probeY -= enemies[drawOrder[i]].speedY + enemies[drawOrder[i]].halfSize;
                        break;

                    case 1: // '\001'
                        probeY += enemies[drawOrder[i]].speedY + enemies[drawOrder[i]].halfSize;
                        break;

                    case 2: // '\002'
                        probeX -= enemies[drawOrder[i]].speedX + enemies[drawOrder[i]].halfSize;
                        break;

                    case 3: // '\003'
                        probeX += enemies[drawOrder[i]].speedX + enemies[drawOrder[i]].halfSize;
                        break;
                    }
                    // The probe may pass the right or bottom edge by up to halfSize, but never the
                    // left or top edge. With mapPixelWidth 240 and halfSize 8, x up to 248 still
                    // counts as inside.
                    if(probeX - enemies[drawOrder[i]].halfSize < 0 || probeX + enemies[drawOrder[i]].halfSize > mapPixelWidth + (enemies[drawOrder[i]].halfSize << 1) || probeY - enemies[drawOrder[i]].halfSize < 0 || probeY + enemies[drawOrder[i]].halfSize > mapPixelHeight + (enemies[drawOrder[i]].halfSize << 1))
                        canMove = false;
                    else
                    if(Enemy.isWalkable(probeX / 16, probeY / 16))
                    {
                        // A walkable tile ahead clears waitState, so a later blocked tile is
                        // judged afresh.
                        enemies[drawOrder[i]].waitState = 0;
                    } else
                    {
                        // Any blocked tile stops the enemy this frame unless a branch below sets
                        // canMove back to true.
                        canMove = false;
                        // The blocked tile's code picks how the enemy turns.
                        switch(TileMap.getTile(probeX / 16, probeY / 16))
                        {
                        // Tile 6: vertical movers turn left or right at random; horizontal movers
                        // look one more tile ahead.
                        case 6: // '\006'
                            switch(enemies[drawOrder[i]].direction)
                            {
                            default:
                                break;

                            // The turn takes effect on the next frame's probe; this frame the
                            // enemy stays put.
                            case 0: // '\0'
                            case 1: // '\001'
                                if(TextRenderer.randomInt(0, 100) % 2 == 1)
                                    enemies[drawOrder[i]].direction = 2;
                                else
                                    enemies[drawOrder[i]].direction = 3;
                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                break;

                            case 2: // '\002'
                            case 3: // '\003'
                                // An enemy already waiting with waitState 1 moves on through the
                                // tile.
                                if(enemies[drawOrder[i]].waitState == 1)
                                {
                                    canMove = true;
                                    break;
                                }
                                // If the tile beyond is code 1, the enemy picks at random between
                                // turning down, turning up, or pressing on with waitState 1.
                                if(TileMap.getTile(probeX / 16 + (enemies[drawOrder[i]].direction != 3 ? -1 : 1), probeY / 16) == 1)
                                {
                                    int choice = TextRenderer.randomInt(0, 100) % 3;
                                    System.out.println((new StringBuffer("/////////////////////////////////")).append(choice).toString());
                                    switch(choice)
                                    {
                                    case 0: // '\0'
                                        enemies[drawOrder[i]].direction = 1;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                        break;

                                    case 1: // '\001'
                                        enemies[drawOrder[i]].direction = 0;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                        break;

                                    case 2: // '\002'
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                        enemies[drawOrder[i]].waitState = 1;
                                        canMove = true;
                                        break;
                                    }
                                    break;
                                }
                                // Otherwise it turns down or up at random.
                                if(TextRenderer.randomInt(0, 100) % 2 == 1)
                                    enemies[drawOrder[i]].direction = 1;
                                else
                                    enemies[drawOrder[i]].direction = 0;
                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                break;
                            }
                            break;

                        default:
                            // Tiles 7 and above are junctions; the direction and a coin flip
                            // decide whether the enemy passes straight or turns.
                            if(TileMap.getTile(probeX / 16, probeY / 16) >= 7)
                            {
                                int coin = TextRenderer.randomInt(0, 100) % 2;
                                switch(enemies[drawOrder[i]].direction)
                                {
                                // Moving up: it goes on when the tiles above are code 1 and the
                                // coin allows, otherwise turns left on tile 9 and right on other
                                // codes.
                                case 0: // '\0'
                                    if(enemies[drawOrder[i]].waitState == 1)
                                    {
                                        canMove = true;
                                        break;
                                    }
                                    if(TileMap.getTile(probeX / 16, probeY / 16 - 1) != 1)
                                    {
                                        if(TileMap.getTile(probeX / 16, probeY / 16) == 9)
                                        {
                                            enemies[drawOrder[i]].direction = 2;
                                            enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                        } else
                                        {
                                            enemies[drawOrder[i]].direction = 3;
                                            enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                        }
                                        break;
                                    }
                                    if(TileMap.getTile(probeX / 16, probeY / 16 - 2) == 1 && coin == 1)
                                    {
                                        canMove = true;
                                        if(enemies[drawOrder[i]].waitState == 0)
                                            enemies[drawOrder[i]].waitState = 1;
                                        break;
                                    }
                                    enemies[drawOrder[i]].waitState = 0;
                                    System.out.println((new StringBuffer()).append("Về chọn =").append(TileMap.getTile(probeX / 16, probeY / 16)).toString());
                                    if(TileMap.getTile(probeX / 16, probeY / 16) == 9)
                                    {
                                        enemies[drawOrder[i]].direction = 2;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                    } else
                                    {
                                        enemies[drawOrder[i]].direction = 3;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                    }
                                    break;

                                // Moving down follows the same pattern, turning right on tile 9
                                // and left otherwise.
                                case 1: // '\001'
                                    if(enemies[drawOrder[i]].waitState == 1)
                                    {
                                        canMove = true;
                                        break;
                                    }
                                    if(TileMap.getTile(probeX / 16, probeY / 16 + 1) == 1)
                                        if(TileMap.getTile(probeX / 16, probeY / 16 + 2) == 1 && coin == 1)
                                        {
                                            canMove = true;
                                            if(enemies[drawOrder[i]].waitState == 0)
                                                enemies[drawOrder[i]].waitState = 1;
                                        } else
                                        {
                                            enemies[drawOrder[i]].waitState = 0;
                                            if(TileMap.getTile(probeX / 16, probeY / 16) == 9)
                                            {
                                                enemies[drawOrder[i]].direction = 3;
                                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                            } else
                                            {
                                                enemies[drawOrder[i]].direction = 2;
                                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                            }
                                        }
                                    else
                                    if(TileMap.getTile(probeX / 16, probeY / 16) == 9)
                                    {
                                        enemies[drawOrder[i]].direction = 2;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                    } else
                                    {
                                        enemies[drawOrder[i]].direction = 3;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                    }
                                    break;

                                // Moving left: it goes on when the path ahead allows and the coin
                                // agrees, otherwise turns up on tile 7 and down on other codes.
                                case 2: // '\002'
                                    if(enemies[drawOrder[i]].waitState == 1)
                                    {
                                        canMove = true;
                                        break;
                                    }
                                    if(TileMap.getTile(probeX / 16 - 1, probeY / 16) == 1)
                                    {
                                        if(TileMap.getTile(probeX / 16 - 2, probeY / 16) == 1 && coin == 1)
                                        {
                                            canMove = true;
                                            if(enemies[drawOrder[i]].waitState == 0)
                                                enemies[drawOrder[i]].waitState = 1;
                                        } else
                                        {
                                            enemies[drawOrder[i]].waitState = 0;
                                            if(TileMap.getTile(probeX / 16, probeY / 16) == 7)
                                            {
                                                // On level 4 the enemy is also snapped to its tile's
                                                // left edge before turning.
                                                if(level == 4)
                                                    enemies[drawOrder[i]].mapX = (probeX / 16) * 16;
                                                enemies[drawOrder[i]].direction = 0;
                                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                            } else
                                            {
                                                enemies[drawOrder[i]].direction = 1;
                                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                            }
                                        }
                                    } else
                                    if(TileMap.getTile(probeX / 16, probeY / 16) == 7)
                                    {
                                        enemies[drawOrder[i]].direction = 0;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                    } else
                                    {
                                        enemies[drawOrder[i]].direction = 1;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                    }
                                    break;

                                case 3: // '\003'
                                    if(enemies[drawOrder[i]].waitState == 1)
                                    {
                                        canMove = true;
                                        break;
                                    }
                                    if(TileMap.getTile(probeX / 16 + 1, probeY / 16) == 1)
                                    {
                                        if(TileMap.getTile(probeX / 16 + 2, probeY / 16) == 1 && coin == 1)
                                        {
                                            System.out.println("Bạn có thể đi ngay");
                                            canMove = true;
                                            if(enemies[drawOrder[i]].waitState == 0)
                                                enemies[drawOrder[i]].waitState = 1;
                                        } else
                                        {
                                            enemies[drawOrder[i]].waitState = 0;
                                            if(TileMap.getTile(probeX / 16, probeY / 16) == 7)
                                            {
                                                if(level == 4)
                                                    enemies[drawOrder[i]].mapX = (probeX / 16) * 16;
                                                enemies[drawOrder[i]].direction = 0;
                                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                            } else
                                            {
                                                enemies[drawOrder[i]].direction = 1;
                                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                            }
                                        }
                                    } else
                                    if(TileMap.getTile(probeX / 16, probeY / 16) == 7)
                                    {
                                        enemies[drawOrder[i]].direction = 0;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                    } else
                                    {
                                        enemies[drawOrder[i]].direction = 1;
                                        enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                                    }
                                    break;
                                }
                            } else
                            {
                                // Other blocked tiles: the probe is nudged 4 pixels and the enemy
                                // turns toward a walkable neighbour.
                                int newDir = enemies[drawOrder[i]].direction;
                                nudgedY = probeY;
                                nudgedX = probeX;
                                if(newDir != 3 && newDir != 1)
                                {
                                    nudgedX += 4;
                                    nudgedY += 4;
                                } else
                                {
                                    nudgedX -= 4;
                                    nudgedY -= 4;
                                }
                                // Vertical movers try right, then left, and keep their direction
                                // if neither is walkable; horizontal movers turn down when the
                                // tile below is walkable and up otherwise.
                                switch(newDir)
                                {
                                case 0: // '\0'
                                case 1: // '\001'
                                    if(Enemy.isWalkable(nudgedX / 16 + 1, nudgedY / 16))
                                        newDir = 3;
                                    else
                                    if(Enemy.isWalkable(nudgedX / 16 - 1, nudgedY / 16))
                                        newDir = 2;
                                    break;

                                case 2: // '\002'
                                case 3: // '\003'
                                    if(Enemy.isWalkable(nudgedX / 16, nudgedY / 16 + 1))
                                    {
                                        newDir = 1;
                                        break;
                                    }
                                    Enemy.isWalkable(nudgedX / 16, nudgedY / 16 - 1);
                                    // fall through

                                default:
                                    newDir = 0;
                                    break;
                                }
                                // The new direction takes effect from the next frame, since
                                // canMove is false here.
                                enemies[drawOrder[i]].direction = newDir;
                                enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                            }
                            break;
                        }
                    }
                    // The position changes only when canMove allows it. A blocked enemy may have
                    // turned but stays put this frame.
                    if(canMove)
                        switch(enemies[drawOrder[i]].direction)
                        {
                        case 0: // '\0'
                            enemies[drawOrder[i]].mapY -= enemies[drawOrder[i]].speedY;
                            break;

                        case 1: // '\001'
                            enemies[drawOrder[i]].mapY += enemies[drawOrder[i]].speedY;
                            break;

                        case 2: // '\002'
                            enemies[drawOrder[i]].mapX -= enemies[drawOrder[i]].speedX;
                            break;

                        case 3: // '\003'
                            enemies[drawOrder[i]].mapX += enemies[drawOrder[i]].speedX;
                            break;
                        }
                    // Screen coordinates are refreshed after the move so drawing and targeting use
                    // the new position.
                    enemies[drawOrder[i]].updateScreenPosition();
                    int bounds[] = new int[4];
                    bounds[0] = enemies[drawOrder[i]].screenX - enemies[drawOrder[i]].hitRadius;
                    bounds[1] = enemies[drawOrder[i]].screenX + enemies[drawOrder[i]].hitRadius;
                    bounds[2] = enemies[drawOrder[i]].screenY - enemies[drawOrder[i]].hitRadius;
                    bounds[3] = enemies[drawOrder[i]].screenY + enemies[drawOrder[i]].hitRadius;
                    // The shadow sits 20 pixels above the position, centred with anchor 17
                    // (HCENTER|TOP).
                    g.drawImage(ImageLoader.loadImage("/yingzi_1.png"), enemies[drawOrder[i]].screenX, enemies[drawOrder[i]].screenY - 20, 17);
                } else
                if(enemies[drawOrder[i]].dying)
                {
                    // Death animation: each time it ends, it replays as action deathAction + 3 and
                    // deathTicks grows; after 30 endings the enemy is marked dead, and updateQueue
                    // removes it.
                    enemies[drawOrder[i]].deathSprite.draw(g, enemies[drawOrder[i]].screenX, enemies[drawOrder[i]].screenY, false, false, enemies[drawOrder[i]].deathAnimation.frames[0]);
                    enemies[drawOrder[i]].deathAnimation.update(enemies[drawOrder[i]].deathSprite, -1, false);
                    // Each time frames[4] reads 1 the death animation moves to action
                    // deathAction + 3 and one more tick is counted.
                    if(enemies[drawOrder[i]].deathAnimation.frames[4] == 1)
                    {
                        enemies[drawOrder[i]].deathAnimation.play(enemies[drawOrder[i]].deathAction + 3, enemies[drawOrder[i]].deathSprite);
                        enemies[drawOrder[i]].deathTicks++;
                    }
                    if(enemies[drawOrder[i]].deathTicks == 30)
                    {
                        enemies[drawOrder[i]].dying = false;
                        enemies[drawOrder[i]].deathTicks = 0;
                        enemies[drawOrder[i]].dead = true;
                    }
                }
                // Type 2 enemies play action 5 while specialActive is set and return to walking
                // when that effect ends.
                switch(enemies[drawOrder[i]].type)
                {
                case 2: // '\002'
                    if(!enemies[drawOrder[i]].specialActive)
                    {
                        enemies[drawOrder[i]].normalTicks++;
                        if(enemies[drawOrder[i]].normalTicks == 1)
                            enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                    } else
                    {
                        enemies[drawOrder[i]].normalTicks = 0;
                        enemies[drawOrder[i]].animation.play(5, enemies[drawOrder[i]].sprite);
                        if(enemies[drawOrder[i]].effectDone(1))
                        {
                            enemies[drawOrder[i]].animation.play(enemies[drawOrder[i]].direction, enemies[drawOrder[i]].sprite);
                            enemies[drawOrder[i]].specialActive = false;
                        }
                    }
                    break;
                }
                // The body is drawn only when strictly inside the 240 by 272 play area, but the
                // animation advances either way.
                if(enemies[drawOrder[i]].screenX > 0 && enemies[drawOrder[i]].screenX < 240 && enemies[drawOrder[i]].screenY > 0 && enemies[drawOrder[i]].screenY < 272)
                    enemies[drawOrder[i]].sprite.draw(g, enemies[drawOrder[i]].screenX, enemies[drawOrder[i]].screenY, false, false, enemies[drawOrder[i]].animation.frames[0]);
                enemies[drawOrder[i]].animation.update(enemies[drawOrder[i]].sprite, -1, false);
                // Hit effect from a tower shot; when it ends, the damage number is refreshed and
                // its sprite is released by name.
                if(enemies[drawOrder[i]].hitEffectActive)
                {
                    if(enemies[drawOrder[i]].hp > 0 && enemies[drawOrder[i]].screenX > 0 && enemies[drawOrder[i]].screenX < 240 && enemies[drawOrder[i]].screenY > 0 && enemies[drawOrder[i]].screenY < 272)
                        enemies[drawOrder[i]].hitEffectSprite.draw(g, enemies[drawOrder[i]].screenX, enemies[drawOrder[i]].screenY, false, false, enemies[drawOrder[i]].hitEffectAnimation.frames[0]);
                    enemies[drawOrder[i]].hitEffectAnimation.update(enemies[drawOrder[i]].hitEffectSprite, 1, false);
                    if(enemies[drawOrder[i]].hitEffectAnimation.frames[4] == 1)
                    {
                        enemies[drawOrder[i]].damageChanged = true;
                        enemies[drawOrder[i]].hitEffectActive = false;
                        ImageLoader.releaseSprite((new StringBuffer("/a/")).append(enemies[drawOrder[i]].hitEffectName).toString());
                        enemies[drawOrder[i]].hitEffectSprite = null;
                        enemies[drawOrder[i]].hitEffectAnimation = null;
                    }
                }
                // The stun effect plays until its effect check reports done, then the stun ends.
                if(enemies[drawOrder[i]].stunned)
                {
                    enemies[drawOrder[i]].drawEffect(g, "yunxuan.dat", 0);
                    if(enemies[drawOrder[i]].effectDone(2))
                        enemies[drawOrder[i]].stunned = false;
                }
                if(enemies[drawOrder[i]].specialActive)
                {
                    enemies[drawOrder[i]].speedX = enemies[drawOrder[i]].baseSpeedX;
                    enemies[drawOrder[i]].speedY = enemies[drawOrder[i]].baseSpeedY;
                }
                // Slowed enemies move 1 pixel per step on both axes until the slow effect ends,
                // then get their base speeds back.
                if(enemies[drawOrder[i]].slowed)
                {
                    enemies[drawOrder[i]].speedX = 1;
                    enemies[drawOrder[i]].speedY = 1;
                    enemies[drawOrder[i]].drawEffect(g, "jiansuxiaoguo.dat", TextRenderer.randomInt(0, 1));
                    
                    if(enemies[drawOrder[i]].effectDone(2))
                    {
                        enemies[drawOrder[i]].speedX = enemies[drawOrder[i]].baseSpeedX;
                        enemies[drawOrder[i]].speedY = enemies[drawOrder[i]].baseSpeedY;
                        enemies[drawOrder[i]].slowed = false;
                    }
                }
                // Living enemies get a health bar and a rising damage number.
                if(!enemies[drawOrder[i]].dying && enemies[drawOrder[i]].hp > 0)
                {
                    if(enemies[drawOrder[i]].damageChanged)
                    {
                        enemies[drawOrder[i]].damageText = (new StringBuffer()).append(enemies[drawOrder[i]].lastDamage).toString();
                        enemies[drawOrder[i]].damageChanged = false;
                    }
                    // The bar is 30 pixels for full health: 50 of 200 hp gives 7 pixels.
                    enemies[drawOrder[i]].hpBarWidth = (enemies[drawOrder[i]].hp * 30) / enemies[drawOrder[i]].maxHp;
                    g.setColor(0xffffff);
                    g.drawRect(enemies[drawOrder[i]].screenX - 15, (enemies[drawOrder[i]].screenY - enemies[drawOrder[i]].halfSize) - 5, 30, 3);
                    g.setColor(0xff0000);
                    g.fillRect((enemies[drawOrder[i]].screenX + 1) - 15, ((enemies[drawOrder[i]].screenY + 1) - enemies[drawOrder[i]].halfSize) - 5, enemies[drawOrder[i]].hpBarWidth - 1, 2);
                    if(enemies[drawOrder[i]].damageText != null)
                    {
                        // The number rises 4 pixels per frame and is cleared once the rise passes
                        // 26, after 7 frames.
                        enemies[drawOrder[i]].damageRise += 4;
                        
                        // A hit of 0 damage shows miss.png instead of digits.
                        if (enemies[drawOrder[i]].lastDamage == 0) { //Neu dat truong hop Miss
                			// Clip ra vung hien thi 
                        	
                			Image img = ImageLoader.loadImage("/miss.png");
                			drawClippedRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 0, (enemies[drawOrder[i]].screenX - 15) , (enemies[drawOrder[i]].screenY - 15) - enemies[drawOrder[i]].damageRise, enemies[drawOrder[i]].lastDamage);	
                        } else {                           
                			drawImageText(g, damageDigitsImage, "0123456789", enemies[drawOrder[i]].damageText, (enemies[drawOrder[i]].screenX - 15), (enemies[drawOrder[i]].screenY - 15) - enemies[drawOrder[i]].damageRise, 0, 0);

                        }
                    }
                    if(enemies[drawOrder[i]].damageRise > 26)
                    {
                        enemies[drawOrder[i]].damageText = null;
                        enemies[drawOrder[i]].damageRise = 0;
                    }
                }
            }
            // The gate check runs for every enemy in the queue, including inactive and dying ones.
            checkGateCollision(enemies[drawOrder[i]]);
        }

    }

    private void updateQueue()
    {
        // Rebuilds the draw queue for the released slots: frees removed enemies, starts deaths,
        // settles finished deaths into gold, health and achievements, and assigns each slot a sort
        // key.
        for(int i = batchStart; i < releasedCount; i++)
            if(enemies[i] == null)
            {
                drawSortKeys[i] = -1;
                drawOrder[i] = -1;
            } else
            {
                // The bomb area spans x cursorScreenX-16..cursorScreenX+48 and y cursorScreenY-32..
                // cursorScreenY+64 on the screen, where the bomb is drawn. It takes 300 hp and the
                // break ends the whole scan, so one enemy is hit per frame and later slots keep
                // last frame's keys.
                if(bombActive && enemies[i].screenX > cursorScreenX - 16 && enemies[i].screenX < cursorScreenX + 48 && enemies[i].screenY > cursorScreenY - 32 && enemies[i].screenY < cursorScreenY + 64)
                {
                    enemies[i].hp -= 300;
                    break;
                }
                // hp 0 or below covers both kills and escapes, which checkGateCollision marks with
                // hp 0.
                if(enemies[i].hp <= 0)
                {
                    // Dead means the death animation has finished; the enemy is settled and
                    // removed this frame.
                    if(enemies[i].dead)
                    {
                        // A killed enemy pays gold; an escaped one costs one health point instead.
                        if(enemies[i].escaped == 0)
                        {
                            
                            int reward = 0;
                            // The reward is a random value in the range for its type plus
                            // bonusGold; type 3 uses Config.goldRanges[4] and [5].
                            if(enemies[i].type != 55)
                            {
                                int idx = enemies[i].type - 1 << 1;
                                int extraGold = enemies[i].bonusGold;
                                reward = TextRenderer.randomInt(Config.goldRanges[idx], Config.goldRanges[idx + 1]) + extraGold;
                            }
                            gold += reward;

                        } else
                        {
                            health--;
                        }
                        // During the upgrade lesson (step 11 done, step 12 not), each removed
                        // enemy adds 600 energy to the first tower.
                        if(tutorialPending && tutorialStepDone[12] == 0 && tutorialStepDone[11] == 1)
                            ((Building)vTurrets.elementAt(0)).energy += 600;
                        // A type 5 enemy activates its three escorts in the following slots and
                        // moves them to its own position plus the split offsets.
                        if(enemies[i].type == 5)
                        {
                            if(enemies[i].direction < 2)
                            {
                                splitOffsetX = 0;
                                splitOffsetY = 20;
                            } else
                            {
                                splitOffsetX = 20;
                                splitOffsetY = 0;
                            }
                            // Escort 1 gets offset 0; escorts 2 and 3 get the base offset times 2
                            // and then times 3 again.
                            for(int k = 1; k < 4; k++)
                            {
                                enemies[i + k].active = true;
                                if(k == 1)
                                {
                                    splitOffsetX = 0;
                                    splitOffsetY = 0;
                                } else
                                {
                                    splitOffsetX *= k;
                                    splitOffsetY *= k;
                                }
                                enemies[i + k].mapX = enemies[i].mapX + splitOffsetX;
                                enemies[i + k].mapY = enemies[i].mapY + splitOffsetX;
                            }

                        }
                        // Type 5 and up count as boss kills, type 2 and up as elite kills.
                        if(enemies[i].type >= 5)
                            bossKills++;
                        if(enemies[i].type >= 2)
                            eliteKills++;
                        // Score achievements fire only on removals where score is exactly 100,
                        // 1000, 5000 or 10000.
                        if(score == 100)
                        {
                            achievements[1] = 1;
                            achievementDirty = true;
                        } else
                        if(score == 1000)
                        {
                            achievements[2] = 1;
                            achievementDirty = true;
                        } else
                        if(score == 5000)
                        {
                            achievements[3] = 1;
                            achievementDirty = true;
                        } else
                        if(score == 10000)
                        {
                            achievements[4] = 1;
                            achievementDirty = true;
                        }

                        if(eliteKills == 500)
                        {
                            achievements[5] = 1;
                            achievementDirty = true;
                        }

                        if(bossKills == 50)
                        {
                            achievements[6] = 1;
                            achievementDirty = true;
                        }
                        // The slot is freed; the check below then marks it empty in the queue.
                        enemies[i] = null;
                        // waveIndex length - 2 reads the final entry, so the level completes as
                        // soon as its last enemy is removed, without waiting for advanceWave.
                        if(waveIndex == waveTable[level].length - 2 && killCount == spawnCount)
                        {
                            waveIndex = 1;
                            level++;
                            levelComplete = true;
                            waveRunning = false;
                        }
                    }
                    if(enemies[i] == null)
                    {
                        drawSortKeys[i] = -1;
                        drawOrder[i] = -1;
                        continue;
                    }
                    // Runs once per enemy, on the first frame at hp 0 or below. It starts the
                    // death animation and counts killCount and score exactly once.
                    if(!enemies[i].dying)
                    {
                        enemies[i].direction = 4;
                        enemies[i].animation.play(enemies[i].direction, enemies[i].sprite);
                        enemies[i].dying = true;
                        enemies[i].deathSprite = ImageLoader.loadSprite("/a/siwang.dat");
                        enemies[i].deathAnimation = new Animation();
                        // Types 1 to 3 get death action 0 or 1 at random, larger types always 2.
                        if(enemies[i].type <= 3)
                            enemies[i].deathAction = TextRenderer.randomInt(0, 1);
                        else
                            enemies[i].deathAction = 2;
                        killCount++;
                        score++;
                        enemies[i].deathAnimation.play(enemies[i].deathAction, enemies[i].deathSprite);
                        drawSortKeys[i] = 0;
                        drawOrder[i] = i;
                    }
                }
                // Dying enemies sort first with key 999999; others sort by mapY, larger first.
                if(enemies[i].dying)
                {
                    drawSortKeys[i] = 999999;
                    drawOrder[i] = i;
                } else
                {
                    drawSortKeys[i] = enemies[i].mapY;
                    drawOrder[i] = i;
                }
            }

        int count = 0;
        // Exchange sort in descending key order, O(n²) over the live range
        // batchStart..releasedCount. drawOrder is swapped with drawSortKeys so the pairs stay together.
        for(int i = batchStart; i < releasedCount - 1; i++)
        {
            for(int j = i + 1; j < releasedCount; j++)
            {
                if(drawSortKeys[i] < drawSortKeys[j])
                {
                    int tmphp = drawSortKeys[i];
                    drawSortKeys[i] = drawSortKeys[j];
                    drawSortKeys[j] = tmphp;
                    int tmpids = drawOrder[i];
                    drawOrder[i] = drawOrder[j];
                    drawOrder[j] = tmpids;
                }
            }

        }
    }

    /**
     * Grants achievements 7 to 12 from perfectClears and stage progress and marks them dirty.
     */
    private void checkAchievements()
    {
        // Only one of the four thresholds can match per call, and each matches exactly once as
        // perfectClears grows.
        if(perfectClears == 1)
        {
            achievements[7] = 1;
            achievementDirty = true;
        } else
        if(perfectClears == 5)
        {
            achievements[8] = 1;
            achievementDirty = true;
        } else
        if(perfectClears == 10)
        {
            achievements[9] = 1;
            achievementDirty = true;
        } else
        if(perfectClears == 15)
        {
            achievements[10] = 1;
            achievementDirty = true;
        }
        int count = 0;
        
        // Stage clears are counted from clearedFlags, and 18 grants achievement 11. Hero clears
        // are then added to the same count, so achievement 12 compares stage clears plus hero
        // clears with 15.
        for(int i = 0; i < clearedFlags.length; i++)
            count += clearedFlags[i];

        if(count == 18)
        {
            achievements[11] = 1;
            achievementDirty = true;
        }
        for(int i = 0; i < heroClears.length; i++)
            count += heroClears[i];

        if(count == 15)
        {
            achievements[12] = 1;
            achievementDirty = true;
        }
    }

	/**
	 * Places a tower of buildType on a tile, marks its 2x2 footprint on the map, charges the price
	 * when deductCost is set, and clears buildType. Callers must set buildType to 1 or more first.
	 */
	private void buildTower(int tileX, int tileY, boolean deductCost, boolean atTier3, int tier, boolean special) {
		buildMenuOpen = false;
		// The full cost is checked even when the discount applies or deductCost is false.
		// buildType must be 1 or more here, because it indexes Config.towerPrice at buildType - 1.
		if (gold < Config.towerPrice[buildType - 1]) {
			System.out.println("Xây dựng không thành công, lý do là không đủ tiền! ! !");
			return;
		} else {
			// With atTier3, the tier argument is ignored and grade 3 is used.
			if (atTier3) {
				turret = new Building(buildType, tileX, tileY, 3, special);
			} else {
				turret = new Building(buildType, tileX, tileY, tier, special);
			}

			// With heroesUsed[6] set, a tower costs its price less 200, so a price of 1000 takes
			// 800.
			if (deductCost) {
				// When heroesUsed[6] is 1, building costs 200 less.
				if(heroesUsed[6]==1){
					gold -= (Config.towerPrice[buildType - 1] - 200);
				}
				else{
					gold -= Config.towerPrice[buildType - 1];
				}
			}

			// The footprint marking keeps the cells from passing the buildable check in
			// drawCursor.
			TileMap.setFootprint(tileX, tileY, (byte) 10, true);
			vTurrets.addElement(turret);
			System.out.println("x "+tileX+",y"+tileY+"--- Xây dựng thành công");
			buildType = 0;
		}

	}

	/**
	 * Each tower id packs three fields: id/100 is the type, (id/10)%10 the grade, and a last digit
	 * of 0 sets the flag. For example, 231 gives type 2, grade 3, flag false. positions holds
	 * x/y tile pairs, so it needs 2 * towerIds.length entries.
	 */
	private void createTowers(int[] positions, int[] towerIds) {

		int tileX = 0;
		int tileY = tileX;
		int kind = tileY;
		int tier = kind;
		boolean special = false;
		// One tower per id, with its tile pair taken from positions at 2i and 2i + 1.
		for (int i = 0; i < towerIds.length; i++) {
			tileX = positions[i << 1];
			tileY = positions[1 + (i << 1)];
			kind = towerIds[i] / 100;
			tier = (towerIds[i] / 10) % 10;
			// A last digit of 0 means special; 151 gives false and 150 true.
			special = ((towerIds[i] % 100) % 10) == 0;
			turret = new Building(kind, tileX, tileY, tier, special);

			TileMap.setFootprint(tileX, tileY, (byte) 10, true);
			vTurrets.addElement(turret);
		}
	}

	/**
	 * Decodes ids and positions the same way as createTowers, then applies extra[i] as each
	 * tower's energy, so extra needs one entry per id.
	 */
	private void restoreTowers(int[] positions, int[] towerIds, int[] extra) {

		int tileX = 0;
		int tileY = tileX;
		int kind = tileY;
		int tier = kind;
		boolean special = false;
		for (int i = 0; i < towerIds.length; i++) {
			tileX = positions[i << 1];
			tileY = positions[1 + (i << 1)];
			kind = towerIds[i] / 100;
			tier = (towerIds[i] / 10) % 10;
			special = ((towerIds[i] % 100) % 10) == 0;
			turret = new Building(kind, tileX, tileY, tier, special);
			// Energy is restored after construction, so it overrides whatever the Building
			// constructor set.
			turret.energy = extra[i];
			System.out.println("x" + tileX + ",y" + tileY + "");
			TileMap.setFootprint(tileX, tileY, (byte) 10, true);
			vTurrets.addElement(turret);
		}
	}

	/**
	 * Per-frame tower update: screen positions and range boxes from the scroll, drawing, target
	 * scanning on each firing period, upgrade animation, shot and burn effects, then the sale and
	 * upgrade requests for the tower under the cursor.
	 */
	private void drawTowers(Graphics g) {
		for (int i = 0; i < vTurrets.size(); i++) {
			// Null entries are skipped for drawing, but the hero 0 and cursor checks below still
			// read element i.
			if (vTurrets.elementAt(i) != null) {
				Building tower1 = ((Building) vTurrets.elementAt(i));
				// Screen position is base position plus scroll, like enemies.
				tower1.screenX = offsetDx + tower1.baseX;
				tower1.screenY = offsetDy + tower1.baseY;
				int[] hitBox = new int[4];
				hitBox[0] = tower1.screenX - tower1.hitHalfSize;
				hitBox[1] = tower1.screenX + tower1.hitHalfSize;
				hitBox[2] = tower1.screenY - tower1.hitHalfSize;
				hitBox[3] = tower1.screenY + tower1.hitHalfSize;
				int[] bounds = new int[4];
				// Range box in screen pixels; an enemy must be strictly inside it to be targeted.
				bounds[0] = tower1.screenX - tower1.range;
				bounds[1] = tower1.screenX + tower1.range;
				bounds[2] = tower1.screenY - tower1.range;
				bounds[3] = tower1.screenY + tower1.range;
				tower1.bounds = bounds;

				// The base is drawn with a 100-pixel margin to the left and top, since it is
				// offset 16 pixels from the tower corner.
				if (tower1.screenX > -100 && tower1.screenX < 240 && tower1.screenY > -100 && tower1.screenY < 272) {
					tower1.sprite.draw(g, tower1.screenX + 16, tower1.screenY + 16, false, false,
							tower1.anim.frames[0]);
				}
				// The base animation replays action 0 whenever it ends.
				tower1.anim.update(tower1.sprite, 1, false);
				if (tower1.anim.frames[4] == 1) {
					tower1.anim.play(0, tower1.sprite);
				}
				if (tower1.screenX > 0 && tower1.screenX < 240 && tower1.screenY > 0 && tower1.screenY < 272) {
					tower1.upperSprite.draw(g, tower1.screenX + 16, tower1.screenY + 16, false, false,
							tower1.upperAnim.frames[0]);
				}
				// tickCount does not advance while a hit effect plays, which delays the next shot.
				if (!tower1.hit)
					tower1.tickCount++;
				tower1.ready = tower1.canUpgrade();
				// Hero 0's skill halves every tower's firing period: a basePeriod of 20 becomes
				// 10.
				if (activeHero == 0) {
					if (Config.skillFlag == 1) {
						tower1.period = tower1.basePeriod / 2;
					} else {
						tower1.period = tower1.basePeriod;
					}
				}

				// leaving early when all target slots are taken keeps the target count
				targeting: {
					// A scan happens only on ticks that are a multiple of the firing period.
					if (tower1.tickCount % tower1.period == 0) {
						for (int j = batchStart; j < releasedCount; j++) {
							if (enemies[j] == null)
								continue;
							// An enemy that is dead, out of the range box, or 16 px or less from
							// the map's top or left edge gives up any target slot it held.
							// targetCount never goes below 0.
							if (enemies[j].hp <= 0 || enemies[j].screenX <= tower1.bounds[0]
									|| enemies[j].screenX >= tower1.bounds[1] || enemies[j].screenY <= tower1.bounds[2]
									|| enemies[j].screenY >= tower1.bounds[3] || enemies[j].dead || enemies[j].mapX <= 16
									|| enemies[j].mapY <= 16) {
								// An enemy that left range or died frees any target slot it held.
								for (int o = 0; o < tower1.maxTargets; o++) {
									if (tower1.targets[o] == j) {
										tower1.targetCount = tower1.targetCount - 1 > 0 ? tower1.targetCount - 1 : 0;
										tower1.targets[o] = -1;
									}
								}
							} else {
								Enemy enemy = enemies[j];
								{
									// Any target in range requests the battle song; playMusic
									// ignores the request while a song is playing or music is off.
									CMidlet.canvas.playMusic("battle", true, 1);
									tower1.hit   = true;
									// Only type 3 towers have a muzzle effect, loaded by name.
									switch (tower1.type) {
										case 1:
											tower1.effectName = null;
											break;
										case 2:
											tower1.effectName = null;
											break;
										case 3:
											tower1.effectName = "/a/yanwu.dat";
											break;
										case 4:
											tower1.effectName = null;
											break;
									}
									if (tower1.effectName != null) {
										tower1.effectSprite = ImageLoader.loadSprite(tower1.effectName);
										tower1.effectAnim = new Animation();
									}
									// Types 2 and 4 fire a visible bullet that travels to the
									// target cell; other types hit at once.
									tower1.shotInFlight = true;
									tower1.bulletAnim = new Animation();
									switch (tower1.type) {
										case 2:
											tower1.bulletSprite = ImageLoader.loadSprite("/a/huoyanxiaoguo.dat");
											tower1.bulletAnim.play(1, tower1.bulletSprite);
											break;
										case 4:
											tower1.bulletSprite = ImageLoader.loadSprite("/a/dianqiu.dat");
											tower1.bulletAnim.play(0, tower1.bulletSprite);
											break;
									}
									// The bullet starts at the tower's map position; the target
									// cell and scroll values are cached for the flight.
									tower1.bulletX = tower1.baseX;
									tower1.bulletY = tower1.baseY;
									tower1.cachedPos[0] = tower1.screenX;
									tower1.cachedPos[1] = tower1.screenY;
									tower1.cachedPos[2] = enemy.direction;
									// The enemy's map position divided by 16 is stored as a cell
									// index. The bullet code shifts it back by 4, so x 88 gives 5
									// and then 80 px, and adds 8 for the cell's centre.
									tower1.cachedPos[6] = enemy.mapX / 16;
									tower1.cachedPos[7] = enemy.mapY / 16;
									tower1.cachedPos[3] = tower1.offsetX;
									tower1.cachedPos[4] = 0;
									tower1.cachedPos[5] = tower1.offsetY;


									if (tower1.targetCount >= tower1.maxTargets)
										break targeting;
									else
										tower1.targets[tower1.targetCount] = j;
									tower1.targetCount++;

									// Each targeted enemy gets a hit effect chosen by tower type,
									// level and branch.
									Enemy target = enemies[j];
									int type = tower1.type;
									int level = tower1.level;
									boolean special =tower1.special;

									target.hitEffectActive = true;

									switch(type){
									case 1:
										if(level>2){
											if(special){
												target.hitEffectName = "jiqiangguangxiao.dat";
											}
											else{
												target.hitEffectName = "jujihongguang.dat";
											}
										}
										else{
											target.hitEffectName = "jiqiangguangxiao.dat";
										}
										break;
									case 2:
										target.hitEffectName = "huoyanxiaoguo.dat";
										break;
									case 3:
										if(level>2){
											if(special){
												target.hitEffectName = "dabaozha.dat";
											}
											else{
												target.hitEffectName = "yuanzidan.dat";
											}
										}
										else{
											target.hitEffectName = "dabaozha.dat";
										}
										break;
									case 4:
										target.hitEffectName = "diantaxiaoguo.dat";
										break;
									}
									target.hitEffectSprite = ImageLoader.loadSprite("/a/" +target.hitEffectName);
									target.hitEffectAnimation = new Animation();
									// attack applies the tower's damage to its targets.
									tower1.attack();
								}
							}
						}
					}
					// The target count is reset after a full scan, so targets are picked again
					// next period.
					tower1.targetCount = 0;
				}

				// State 1 plays the upper part's fire animation. Hero 0's skill then returns it to
				// idle and clears the skill; otherwise it moves to state 2.
				if (tower1.state != 0 && tower1.state == 1) {
					tower1.upgrading = true;
					tower1.upperAnim.update(tower1.upperSprite, 1, false);
					if (tower1.upperAnim.frames[4] == 1) {
						if (tower1.fireNow) {

							Config.skillFlag = 0;
							tower1.fireNow = false;
							tower1.upperAnim.play(0, tower1.upperSprite);
							tower1.state = 0;
						} else {
							tower1.upperAnim.play(2, tower1.upperSprite);
							tower1.state = 2;
						}
					}
				} else {
					tower1.upperAnim.update(tower1.upperSprite, -1, false);
				}
				// Levels 1 and up show a grade badge, 11 pixels per level in level.png.
				if (tower1.level > 0) {
					drawClippedRegion(g, ImageLoader.loadImage("/level.png"), (tower1.level - 1)* 11, 0, 11, 13,
							0, tower1.screenX, tower1.screenY + 18, 0);
				}

				// The type 3 muzzle effect plays once per shot, then the hit flag clears and
				// tickCount resumes.
				if (tower1.hit) {
					if (tower1.effectSprite != null) {
						if (tower1.screenX > 0 && tower1.screenX < 240 && tower1.screenY > 0 && tower1.screenY < 272) {
							tower1.effectSprite.draw(g, tower1.screenX + 16, tower1.screenY + 16, false, false,
									tower1.effectAnim.frames[0]);
						}
						tower1.effectAnim.update(tower1.effectSprite, 1, false);
						if (tower1.effectAnim.frames[4] == 1) {
							tower1.hit = false;
							System.out.println("Hiệu ứng hoạt hình ánh sáng cuối");
							if (enemies[tower1.targetId] != null) {
								System.out.println("ID thiệt hại là:" + tower1.targetId + "Thiệt hại"
										+ enemies[tower1.targetId].lastDamage);
								ImageLoader.releaseSprite(tower1.effectName);
							}
						}
					} else {
						tower1.hit = false;
					}
				}

				// Bullet flight for types 2 and 4: phase 0 moves the bullet stepX and stepY per
				// frame toward the cached cell until within hitRange on both axes; type 2 then
				// burns (phases 1 and 2), type 4 ends the shot.
				if (tower1.shotInFlight) {
					if (tower1.type != 1 && tower1.type != 3) {
						switch (tower1.phase) {
						case 0: {

							if (tower1.bulletX > (tower1.cachedPos[6] << 4) - tower1.hitRange
									&& tower1.bulletX < (tower1.cachedPos[6] << 4) + tower1.hitRange
									&& tower1.bulletY < (tower1.cachedPos[7] << 4) + tower1.hitRange
									&& tower1.bulletY > (tower1.cachedPos[7] << 4) - tower1.hitRange) {
								System.out.println("Lượt! ! ! ! ! ! ! ! ! ! ! ! ! ! ! ! !");
								if (tower1.type == 2) {
									tower1.phase++;
									System.out.println("Bullet loại:" + tower1.type);
									tower1.bulletAnim.play(2, tower1.bulletSprite);
								} else {
									tower1.shotInFlight = false;
								}
							} else {
								System.out.println("Di chuyển ------------------");
								tower1.bulletX += (tower1.bulletX < (tower1.cachedPos[6] << 4))
										? (tower1.stepX)
										: -tower1.stepX;
								tower1.bulletY += (tower1.bulletY < (tower1.cachedPos[7] << 4)
										? (tower1.stepY)
										: -tower1.stepY);
							}
						}
							break;
						// Phase 1 pins the bullet at the cell centre until the type 2 start
						// animation ends.
						case 1:
							tower1.bulletX = (tower1.cachedPos[6] << 4) + 8;
							tower1.bulletY = (tower1.cachedPos[7] << 4) + 8;
							if (tower1.type == 2 && tower1.bulletAnim.frames[4] == 1 ) {
								tower1.phase++;
								tower1.bulletAnim.play(3, tower1.bulletSprite);
							}
							break;
						// Phase 2 holds the burn for holdLimit seconds, then ends the shot.
						case 2: {
							tower1.bulletX = (tower1.cachedPos[6] << 4) + 8;
							tower1.bulletY = (tower1.cachedPos[7] << 4) + 8;
							if (tower1.type == 2) {
								tower1.holdTicks++;
								// holdSeconds rises once every 1000 / Config.frameDelay ticks, so a
								// Config.frameDelay of 50 gives one every 20 ticks. The burn ends
								// when holdSeconds reaches holdLimit.
								if (tower1.holdTicks % (1000 / Config.frameDelay) == 0) {
									tower1.holdSeconds++;
								}
								boolean end = tower1.holdLimit == tower1.holdSeconds;
								if (end) {
									tower1.holdTicks = 0;
									tower1.holdSeconds = 0;
								}
								if (end) {
									tower1.phase = 0;
									tower1.shotInFlight = false;
								}
							}
							break;
						}
						}
						// The bullet is drawn only while its tower is on screen.
						if (tower1.screenX > 0 && tower1.screenX < 240 && tower1.screenY > 0 && tower1.screenY < 272) {
							tower1.bulletSprite.draw(g, offsetDx + tower1.bulletX, offsetDy + tower1.bulletY, false,
									false, tower1.bulletAnim.frames[0]);
						}
						tower1.bulletAnim.update(tower1.bulletSprite, -1, false);
					}
				}

				// fireNow keeps restarting the fire animation while set.
				if (tower1.fireNow) {
					tower1.state = 1;
					tower1.upperAnim.play(1, tower1.upperSprite);
				}

			}
			// During hero 0's skill every tower is told to fire.
			if (Config.skillFlag == 1 && activeHero==0) {
				((Building) vTurrets.elementAt(i)).fireNow = true;
			}
			// The tower whose base matches the cursor becomes the panel's tower and receives sale
			// and upgrade requests.
			if (cursorMapX == ((Building) vTurrets.elementAt(i)).baseX
					&& cursorMapY == ((Building) vTurrets.elementAt(i)).baseY) {

				selectedIndex = i;

				// selling: once the sell animation has finished the tile is freed and gold refunded
				if (sellPending && cursorEffectAnim.frames[4] == 1) {
					// A sale frees the footprint, refunds gold, removes the tower and ends this
					// pass, so later towers are not updated this frame.
					TileMap.setFootprint(((Building) vTurrets.elementAt(i)).baseX / 16,
							((Building) vTurrets.elementAt(i)).baseY / 16, (byte) 6, false);

					// The refund is the cost less 200 when heroesUsed[6] is 1, and half the cost
					// otherwise.
					if(heroesUsed[6]==1){
						gold += (Config.towerPrice[((Building) vTurrets.elementAt(i)).type - 1]-200);
					}
					else{
						gold += Config.towerPrice[((Building) vTurrets.elementAt(i)).type - 1] / 2;
					}
					// Removing element i shifts later towers down; the return above keeps the loop
					// from using a shifted index.
					vTurrets.removeElementAt(i);
					sellPending = false;
					onTowerCell = false;
					return;
				}
				// Upgrade request for this tower; it is cleared whether or not the upgrade
				// happened.
				if (upgradeRequested) {

					// The branch choice is written to the tower before upgrading, so a right-hand
					// choice makes it not special.
					if (!specialBranchChosen)
						((Building) vTurrets.elementAt(i)).special = false;

					if (((Building) vTurrets.elementAt(i)).canUpgrade()) {
						// At level 2 the tower is replaced by a grade 3 tower of the chosen
						// branch.
						if (((Building) vTurrets.elementAt(i)).level == 2) {
							rebuildEnergy = ((Building) vTurrets.elementAt(i)).energy;
							buildX = ((Building) vTurrets.elementAt(i)).baseX;
							buildY = ((Building) vTurrets.elementAt(i)).baseY;
							int oldType = ((Building) vTurrets.elementAt(i)).type;
							TileMap.setFootprint(((Building) vTurrets.elementAt(i)).baseX / 16,
									((Building) vTurrets.elementAt(i)).baseY / 16, (byte) 6, false);

							vTurrets.removeElementAt(i);
							buildType = (byte) oldType;
							// The rebuild goes through buildTower with tier 3, so it is charged
							// the base tower price and appended to vTurrets; it then keeps the old
							// energy less 1500.
							buildTower(buildX / 16, buildY / 16, true, false, 3, specialBranchChosen);
							((Building) vTurrets.elementAt(vTurrets.size() - 1)).energy = rebuildEnergy - 1500;

						} else {
							// Other levels upgrade in place.
							Building tower = ((Building) vTurrets.elementAt(i));

							tower.ready = tower.canUpgrade();
							if (tower.ready) {
								// Marks this level as upgraded on the tower.
								tower.upgradedLevels[tower.level] = 1;


								System.out.println("Vàng hiện tại:" + gold + "Cần thiết để nâng cấp vàng là:" + tower.upgradeCost);

								// The upgrade is free only for a non-special type 1 tower at level
								// 2 while heroesUsed[1] is 0.
								if(!((heroesUsed[1]==0)&&(tower.type==1)&&(tower.level == 2)&& !tower.special)){
									gold -= tower.upgradeCost;
								}

								// Each upgrade spends upgradeStep energy.
								tower.energy -= tower.upgradeStep;
								// The level is capped at 6.
								if (tower.level < 6) {
									tower.level++;
								}

								tower.upperAnim.play(0, tower.upperSprite);
								tower.state = 0;
								tower.upgrading = false;
								if (tower.type == 3 && !tower.special) {
									// Non-special type 3 towers at levels 3 to 5 hit 3 targets, or
									// 5 when heroesUsed[5] is 1. At level 6 they always hit 5.
									if (tower.level > 2 && tower.level < 6) {
										if (heroesUsed[5] == 1) {
											tower.maxTargets = 5;
										} else {
											tower.maxTargets = 3;
										}
									} else if (tower.level == 6) {
										tower.maxTargets = 5;
									}
								}

								// Range, damage and period are recomputed for the new level.
								tower.refreshStats();

								System.out.println(""+tower.type+"Phạm vi nâng cấp tấn công:"+ tower.range);

								tower.upgradeTimer = 0;
								tower.ready = false;
							}

						}
					}
					upgradeRequested = false;

				}

			}
		}
	}

	/**
	 * Draws text from a strip of equal glyphs whose order is given by chars; spacing adds pixels
	 * between glyphs. align 1 ends the text at x, 2 centres it on x, and anything else starts it
	 * at x.
	 */
	public static void drawImageText(Graphics g, Image font, String chars, String text, int x, int y, int spacing,
			int align) {
		// char width
		int width = font.getWidth() / chars.length();
		// char height
		int height = font.getHeight();
		// With glyph width 10 and spacing 2, "350" is 34 pixels wide, so align 2 moves x left by
		// 17.
		if (align == 1) {
			x -= text.length() * width + spacing * (text.length() - 1);
		} else if (align == 2) {
			x -= (text.length() * width + spacing * (text.length() - 1)) / 2;
		}

		// Each glyph is cut from the strip at its position in chars and drawn with anchor 20
		// (TOP|LEFT).
		for (int i = 0; i < text.length(); i++) {
			drawClippedRegion(g, font, chars.indexOf(text.charAt(i)) * width, 0, width, height, 0,
					x + i * width + i * spacing, y, 20);
		}
	}

	/**
	 * Labels are drawn white at the bottom corners, 3 pixels in from each side.
	 */
	private static void drawSoftKeyLabels(Graphics g, String leftKey, String rightKey, int color) {
		g.setColor(255, 255, 255);
		g.drawString(leftKey, 3, 317, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(rightKey, 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
	}

	/**
	 * Fills the whole 240 by 320 screen through screenGraphics; -1 gives white and 0 black.
	 */
	public static void fillBackground(int color) {
		screenGraphics.setColor(color);
		screenGraphics.fillRect(0, 0, 240, 320);
	}

	/**
	 * Draws part of an image, skipping it when it is clearly off the 240 by 320 screen. The test
	 * treats dstX and dstY as the top-left corner whatever the anchor, so images anchored
	 * elsewhere are only roughly tested.
	 */
	public static void drawClippedRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int flip,
			int dstX, int dstY, int anchor) {
		// The bounds are inclusive: a region touching the edge is still drawn.
		if (dstX + width < 0 || dstX > 240) {
			return;
		}
		if (dstY + height < 0 || dstY > 320) {
			return;
		}
		g.drawRegion(img, srcX, srcY, width, height, flip, dstX, dstY, anchor);
	}

	/**
	 * Turns touches into key codes or touch flags. On the game screen the hit areas depend on
	 * playState; elsewhere the bottom corners act as the two soft keys.
	 */
	protected final void pointerPressed(int x, int y) {

		System.out.println("px ="+x+",py ="+y );
		touchX = x;
		touchY = y;

		// Game screen: areas for the menus, the soft keys and the corner shortcuts.
		if (screenState == 9) {

			// On screen 9 the hit areas depend on playState. All bounds are exclusive, so a touch
			// exactly on an edge is ignored.
			switch (playState) {
				case 1:

					// In the build menu a touch on the area left of centre confirms; in the tower
					// menu the right area sells and the left confirms.
					if (buildMenuOpen) {
						if (x > 60 && x < 120 && y > 200 && y < 230) {
							confirmTouched = true;
						}
					} else if (towerMenuOpen) {
						if (x > 120 && x < 180 && y > 200 && y < 230) {
							poundTouched = true;
						}
						if (x > 60 && x < 120 && y > 200 && y < 230) {
							confirmTouched = true;
						}
					}

					// The bottom-left area sends key code -6, the same as the left soft key, which
					// pauses the game.
					if (x > 0 && x < 90 && y > 260 && y < 320) {
						keyPressed(-6);
					}

					// The top-left corner acts as pound (speed toggle, or sell in the tower menu).
					if(x > 0 && x < 36 && y > 0 && y < 36 ){
						poundTouched = true;
					}

					if (x > 204 && x < 240 && y > 0 && y < 36) {
						zeroTouched = true;
					}

					if (x > 150 && x < 195 && y > 270 && y < 315) {
						starTouched = true;
					}

					break;

				// Pause and result: the right half of the bottom row sends -7 (back), the left
				// half -6 (confirm).
				case 2:
				case 3:
					if(x > 120 && x < 210 && y > 232 && y < 272){
						keyPressed(-7);
					}
					if(x > 30 && x < 120 && y > 232 && y < 272){
						keyPressed(-6);
					}
					break;
				default:
					break;
			}
		}


		else{
			// Other screens: the bottom-left 60 by 60 corner sends -6 and the bottom-right sends
			// -7.
			if (touchX > 0 && touchX < 60 && touchY > 260 && touchY < 320) {
				keyPressed(-6);
			} else if (touchX > 180 && touchX < 240 && touchY > 260 && touchY < 320) {
				keyPressed(-7);
			}
		}

		// keyHeld is set after the hit tests; keyPressed, when called above, has already set it
		// too.
		keyHeld = true;
	}

    /**
     * Clears every touch flag and keyHeld, so touch shortcuts stop as soon as the finger lifts.
     */
    protected final void pointerReleased(int x, int y) {
        this.keyHeld = false;
        this.confirmTouched = false;
        this.poundTouched = false;
        this.starTouched = false;
        this.zeroTouched = false;
    }

    /**
     * Dragging has no effect.
     */
    protected final void pointerDragged(int x, int y) {
    }

    /**
     * Adds the key's bit to the held and fresh masks, and removes it from the release mask, so a
     * release and new press within one frame leaves the key held.
     */
    protected final void keyPressed(int keyCode) {
        this.keyHeld = true;
        int action;
        // Keys that map to 0 are ignored, apart from setting keyHeld.
        if ((action = keyToAction(keyCode)) != 0) {
            this.heldKeys |= action;
            this.releasedKeys &= ~action;
            this.keysPressed |= action;
        }
    }

    /**
     * The release is only recorded here; paint removes the bit from heldKeys at the start of the
     * next frame.
     */
    protected final void keyReleased(int keyCode) {
        this.keyHeld = false;
        int action;
        if ((action = keyToAction(keyCode)) != 0) {
            this.releasedKeys |= action;
        }
    }

    // maps a key code to the game's own action bit
    private int keyToAction(int keyCode) {
      // Each key gets one bit: keys 0 to 9 take bits 1 to 512, star 1024, pound 2048, the five
      // game actions 4096 to 65536, and codes -6, -7, -10 and -11 the bits from 0x20000 up.
      // directionBits ignores the bits for -10 and -11.
      return -6 == keyCode? 0x20000: -7 == keyCode? 0x40000: -10 == keyCode? 0x80000: -11 == keyCode? 0x100000: KEY_NUM0 == keyCode? 1: KEY_NUM1 == keyCode? 2: KEY_NUM2 == keyCode? 4: KEY_NUM3 == keyCode? 8: KEY_NUM4 == keyCode? 16: KEY_NUM5 == keyCode? 32: KEY_NUM6 == keyCode? 64: KEY_NUM7 == keyCode? 128: KEY_NUM8 == keyCode? 256: KEY_NUM9 == keyCode? 512: KEY_POUND == keyCode? 2048: KEY_STAR == keyCode? 1024: LEFT == this.getGameAction(keyCode)? 4096: RIGHT == this.getGameAction(keyCode)? 8192: UP == this.getGameAction(keyCode)? 16384: DOWN == this.getGameAction(keyCode)? 32768: FIRE == this.getGameAction(keyCode)? 65536: 0;
    }

  // folds game-action and number-key bits into one direction/command mask
  private static int directionBits(int actions) {
    // Result bits: 1 left or key 4, 2 right or key 6, 4 up or key 2, 8 down or key 8, 0x10 fire or
    // key 5, 0x20 code -6, 0x40 code -7. Pressing key 6 (raw 64) therefore gives 2, the same as
    // the right direction.
    int count = 0;
    if ((actions & 0x1000) != 0 || (actions & 0x10) != 0) count += 1;
    if ((actions & 0x2000) != 0 || (actions & 0x40) != 0) count += 2;
    if ((actions & 0x4000) != 0 || (actions & 4) != 0) count += 4;
    if ((actions & 0x8000) != 0 || (actions & 0x100) != 0) count += 8;
    if ((actions & 0x10000) != 0 || (actions & 0x20) != 0) count += 16;
    // Only the two soft-key codes map to 0x20 and 0x40; no number key does.
    if ((actions & 0x20000) != 0) count += 32;
    if ((actions & 0x40000) != 0) count += 64;
    return count;
  }

    /**
     * Hero select: the 7 portraits in a grid of 4 per row, the frame on heroChoice, and the
     * details of heroChoice below.
     */
    private void drawHeroSelect(Graphics graphics) {
        graphics.drawImage(ImageLoader.loadImage("/pause.png"), 0, 0, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_2.png"), 0, 17, ImageLoader.loadImage("/guanqia_2.png").getWidth(), 17, 0, 120, 30, 3);
        // Portrait i sits in column i % 4 and row i / 4, 45 by 43 pixels apart from (30, 46); hero
        // 5 is at (75, 89).
        for (int i = 0; i < 7; i++) {
            drawClippedRegion(graphics, ImageLoader.loadImage("/hero_1.png"), 0, 0, ImageLoader.loadImage("/hero_1.png").getWidth() / 2, ImageLoader.loadImage("/hero_1.png").getHeight(), 0, 30 + i % 4 * 45, 46 + i / 4 * 43, 0);
            drawClippedRegion(graphics, ImageLoader.loadImage("/ui_tou.png"), i * this.portraitSize, 0, this.portraitSize, this.portraitSize, 0, 35 + i % 4 * 45, 51 + i / 4 * 43, 0);
        }
        // The right half of hero_1.png is the highlight frame, drawn over the chosen cell.
        drawClippedRegion(graphics, ImageLoader.loadImage("/hero_1.png"), ImageLoader.loadImage("/hero_1.png").getWidth() / 2, 0, ImageLoader.loadImage("/hero_1.png").getWidth() / 2, ImageLoader.loadImage("/hero_1.png").getHeight(), 0, 30 + this.heroChoice % 4 * 45, 46 + this.heroChoice / 4 * 43, 0);
        graphics.setColor(12682501);
        graphics.drawRect(20, 130, 200, 145);
        graphics.setColor(4073222);
        graphics.drawLine(20, 191, 220, 191);
        drawClippedRegion(graphics, ImageLoader.loadImage("/guoguanpingjia.png"), 0, 26, ImageLoader.loadImage("/guoguanpingjia.png").getWidth(), 13, 0, 12, 135, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/kuang_1.png"), 0, 0, ImageLoader.loadImage("/kuang_1.png").getWidth(), ImageLoader.loadImage("/kuang_1.png").getHeight(), 0, 25, 150, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/guoguanpingjia.png"), 0, 13, ImageLoader.loadImage("/guoguanpingjia.png").getWidth(), 13, 0, 12, 195, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/kuang_2.png"), 0, 0, ImageLoader.loadImage("/kuang_2.png").getWidth(), ImageLoader.loadImage("/kuang_2.png").getHeight(), 0, 25, 212, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/kuang_2.png"), 0, 0, ImageLoader.loadImage("/kuang_2.png").getWidth(), ImageLoader.loadImage("/kuang_2.png").getHeight(), 0, 25, 247, 0);
        // Skill icon and descriptions come from rows of heroChoice in each sheet; ji_1 and ji_2
        // hold two rows per hero.
        drawClippedRegion(graphics, ImageLoader.loadImage("/ui_ji1.png"), this.heroChoice * this.skillIconSize, 0, this.skillIconSize, this.skillIconSize, 0, 29, 153, 20);
        drawClippedRegion(graphics, ImageLoader.loadImage("/tianfu_1.png"), 0, 13 * this.heroChoice, ImageLoader.loadImage("/tianfu_1.png").getWidth(), 13, 0, 72, 135, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/tianfu_2.png"), 0, 27 * this.heroChoice, ImageLoader.loadImage("/tianfu_2.png").getWidth(), 27, 0, 66, 155, 0);
        // Each hero has two icons side by side, so hero h starts at 2 * h * smallSkillIconSize. For
        // example, hero 2 uses x 76 and 95.
        drawClippedRegion(graphics, ImageLoader.loadImage("/ui_ji2.png"), this.heroChoice * this.smallSkillIconSize << 1, 0, this.smallSkillIconSize, this.smallSkillIconSize, 0, 29, 215, 20);
        drawClippedRegion(graphics, ImageLoader.loadImage("/ui_ji2.png"), this.smallSkillIconSize + (this.heroChoice * this.smallSkillIconSize << 1), 0, this.smallSkillIconSize, this.smallSkillIconSize, 0, 29, 250, 20);
        drawClippedRegion(graphics, ImageLoader.loadImage("/ji_1.png"), 0, 26 * this.heroChoice, ImageLoader.loadImage("/ji_1.png").getWidth(), 13, 0, 72, 195, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/ji_1.png"), 0, 26 * this.heroChoice + 13, ImageLoader.loadImage("/ji_1.png").getWidth(), 13, 0, 132, 195, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/ji_2.png"), 0, 54 * this.heroChoice, ImageLoader.loadImage("/ji_2.png").getWidth(), 27, 0, 66, 212, 0);
        drawClippedRegion(graphics, ImageLoader.loadImage("/ji_2.png"), 0, 54 * this.heroChoice + 27, ImageLoader.loadImage("/ji_2.png").getWidth(), 27, 0, 66, 247, 0);
    }

    /**
     * This list should match the images drawHeroSelect fetches.
     */
    private static void releaseHeroSelectImages() {
        // Releases every image drawHeroSelect fetches, so the loading screen starts with them
        // freed.
        ImageLoader.releaseImage("/ji_1.png");
        ImageLoader.releaseImage("/ji_2.png");
        ImageLoader.releaseImage("/ui_ji1.png");
        ImageLoader.releaseImage("/ui_ji2.png");
        ImageLoader.releaseImage("/tianfu_2.png");
        ImageLoader.releaseImage("/tianfu_1.png");
        ImageLoader.releaseImage("/tianfu_1.png");
        ImageLoader.releaseImage("/kuang_1.png");
        ImageLoader.releaseImage("/kuang_2.png");
        ImageLoader.releaseImage("/guoguanpingjia.png");
        ImageLoader.releaseImage("/hero_1.png");
        ImageLoader.releaseImage("/ui_tou.png");
        ImageLoader.releaseImage("/guanqia_2.png");
        ImageLoader.releaseImage("/pause.png");
    }

    /**
     * Level select: the list of cells with ratings, the name and stars of the cell under
     * menuCursor, and the animated cursor frame.
     */
    private void drawLevelSelect(Graphics graphics) {
        graphics.drawImage(ImageLoader.loadImage("/pause.png"), 0, 0, 0);
        int cellW = ImageLoader.loadImage("/guanqia_1.png").getWidth() / 6;
        int height = ImageLoader.loadImage("/guanqia_1.png").getHeight();
        drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_2.png"), 0, 0, ImageLoader.loadImage("/guanqia_2.png").getWidth(), 17, 0, 120, 30, 3);
        graphics.setColor(12682501);
        graphics.drawRect(21, 188, 200, 85);
        // Extra stages use names and stars from index 15 on, matching their ratings.
        graphics.drawString(LevelData.levelNames[menuCursor + (playMode == 0 ? 0 : 15)], 120, 238, 17);
        drawClippedRegion(graphics, ImageLoader.loadImage("/guoguanpingjia.png"), 0, 0, ImageLoader.loadImage("/guoguanpingjia.png").getWidth(), 13, 0, 22, 195, 0);
        // Stars use frame 0 for the first four, frame 1 for the fifth to seventh and frame 2
        // beyond, 15 pixels apart.
        for (int i = 0; i < LevelData.levelStars[menuCursor + (playMode == 0 ? 0 : 15)]; i++) {
            if (i < 4) {
                drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_4.png"), 0, 0, 13, 13, 0, 66 + i * 15, 195, 0);
            }
            if (i >= 4 && i < 7) {
                drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_4.png"), 13, 0, 13, 13, 0, 66 + i * 15, 195, 0);
            }
            if (i > 6) {
                drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_4.png"), 26, 0, 13, 13, 0, 66 + i * 15, 195, 0);
            }
        }
        // Campaign shows 15 cells in rows of 5, 38 by 47 pixels apart from (22, 52); extra mode
        // shows only the first three.
        for (int i = 0; i < 15; i++) {
            if (playMode == 0) {
                drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_1.png"), cellW * 5, 0, cellW, height, 0, 22 + i % 5 * 38, 52 + i / 5 * 47, 0);
                if (this.levelRatings[i] != 0) {
                    drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_1.png"), (this.levelRatings[i] - 1) * cellW, 0, cellW, height, 0, 22 + i % 5 * 38, 52 + i / 5 * 47, 0);
                }
            } else if (i < 3) {
                drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_1.png"), cellW * 5, 0, cellW, height, 0, 22 + i % 5 * 38, 52 + i / 5 * 47, 0);
                if (this.levelRatings[i + 15] != 0) {
                    drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_1.png"), (this.levelRatings[i + 15] - 1) * cellW, 0, cellW, height, 0, 22 + i % 5 * 38, 52 + i / 5 * 47, 0);
                }
            }
        }
        // The cursor frame cycles through four 38-pixel frames, one per paint.
        drawClippedRegion(graphics, ImageLoader.loadImage("/guanqia_3.png"), (frameCounter % 4) * 38, 0, ImageLoader.loadImage("/guanqia_3.png").getWidth() / 4, 37, 0, 21 + menuCursor % 5 * 38, 52 + menuCursor / 5 * 47, 0);
    }

    /**
     * Releases the level-select art before the next screen.
     */
    private static void releaseLevelSelectImages() {
        ImageLoader.releaseImage("/guanqia_1.png");
        ImageLoader.releaseImage("/guanqia_2.png");
        ImageLoader.releaseImage("/guanqia_3.png");
        ImageLoader.releaseImage("/guoguanpingjia.png");
        ImageLoader.releaseImage("/guanqia_4.png");
        ImageLoader.releaseImage("/pause.png");
    }

    public final void playMusic(String name, boolean loop, int index) {
        // While a song is playing, no other song can be started through this method.
        if (!this.musicOn || (musicPlayer != null && musicPlayer.getState() == Player.STARTED)) return;
        // the index argument is ignored: music is always loaded as MIDI
        int mimeIndex = 1;
        // A new song stops the old one, loads the MIDI resource and starts it; a failure to start
        // is printed and the song stays silent.
        if (!currentSong.equals(name)) {
            stopMusic();
            loadMusic(name, loop, mimeIndex);
            try {
                if (musicPlayer != null) {
                    // realize and prefetch are called again before start; on a player that already
                    // has those states they return at once.
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    musicPlayer.start();
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer("\u00c2m nh\u1ea1c l\u00e0 m\u1ed9t sai l\u1ea7m").append(name).toString());
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads /name.mid into a new player for midiMimeTypes[index]; if the resource is missing,
     * musicPlayer keeps its previous value.
     */
    private void loadMusic(String name, boolean loop, int index) {
        try {
            InputStream inputStream;
            if ((inputStream = this.getClass().getResourceAsStream(new StringBuffer("/").append(name).append(".mid").toString())) != null) {
                musicPlayer = Manager.createPlayer(inputStream, midiMimeTypes[index]);
                musicPlayer.realize();
                if (loop) {
                    // A loop count of -1 repeats the song without end.
                    musicPlayer.setLoopCount(-1);
                }
            }
            // Asks the VM to collect garbage after creating the player.
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops and frees the player; nothing happens when no player exists.
     */
    private static void stopMusic() {
        try {
            if (musicPlayer != null) {
                musicPlayer.stop();
                musicPlayer.deallocate();
                musicPlayer.close();
                musicPlayer = null;
                currentSong = "";
                System.gc();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Black bands sweep leftward, 8 pixels per frame, uncovering the screen from the right: wipeX
     * starts at 240 and reaches 0 after 30 frames, when wipeDone is set and wipeX goes back to
     * 240.
     */
    private void updateWipe() {
        if (!this.wipeDone) {
            this.wipeX -= 8;
            screenGraphics.setColor(0);
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.fillRect(this.wipeX, 0, 4, 320);
            screenGraphics.fillRect(this.wipeX - 13, 0, 8, 320);
            screenGraphics.fillRect(this.wipeX - 26, 0, 10, 320);
            screenGraphics.fillRect(0, 0, this.wipeX - 28, 320);
            // wipeX must hit 0 exactly, so its start value must stay a multiple of 8.
            if (this.wipeX == 0) {
                this.wipeDone = true;
                this.wipeX = 240;
            }
        }
    }

    private void drawTutorialDialogue(Graphics graphics) {
        // The portrait is on by default; steps that hide it set it to 0 below.
        this.portraitShown = 1;
        // The first tutorialStepDone entry still at 0 picks the step shown. A step stays on screen until
        // that flag becomes nonzero. After flag 7, the flag index and the tutorialTexts index drift
        // apart: flag 9 uses text 8, flag 11 uses text 9, and so on. If every flag is set, no
        // branch runs and wrappedLines keeps its last value.
        if (tutorialStepDone[0] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[0], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[1] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[1], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[2] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[2], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[3] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
            drawScrollingText(tutorialTexts[3], 40);
        } else if (tutorialStepDone[4] == 0) {
            this.portraitShown = 0;
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[4], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[5] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
            drawScrollingText(tutorialTexts[5], 40);
        } else if (tutorialStepDone[6] == 0) {
            this.portraitShown = 0;
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[6], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[7] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[7], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[8] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
        } else if (tutorialStepDone[9] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[8], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[10] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
        } else if (tutorialStepDone[11] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[9], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[12] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
        } else if (tutorialStepDone[13] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[10], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[14] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
        } else if (tutorialStepDone[15] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[11], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[16] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
            drawScrollingText(tutorialTexts[12], 40);
        } else if (tutorialStepDone[17] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[13], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[18] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
        } else if (tutorialStepDone[19] == 0) {
            this.textBoxVisible = true;
            this.portraitShown = 0;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[14], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[20] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[15], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[21] == 0) {
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[16], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[22] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
            drawScrollingText(tutorialTexts[17], 40);
        } else if (tutorialStepDone[23] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
            drawScrollingText(tutorialTexts[18], 40);
        } else if (tutorialStepDone[24] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[19], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[25] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
            drawScrollingText(tutorialTexts[20], 40);
        } else if (tutorialStepDone[26] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            this.portraitShown = 0;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[21], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[27] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[22], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[28] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
            drawScrollingText(tutorialTexts[23], 40);
        } else if (tutorialStepDone[29] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[24], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[30] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[25], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[31] == 0) {
            this.textBoxVisible = false;
            wrappedLines = null;
            drawScrollingText(tutorialTexts[26], 40);
        } else if (tutorialStepDone[32] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[27], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[33] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[28], this.boxWidth - this.textOffset, 0);
        } else if (tutorialStepDone[34] == 0) {
            this.textScroll = 0;
            this.textBoxVisible = true;
            wrappedLines = TextRenderer.wrapText(tutorialTexts[29], this.boxWidth - this.textOffset, 0);
        }
        // The dialog is clipped to the play area above the bottom bar.
        graphics.setClip(0, 0, 240, 272);
        if (this.textBoxVisible) {
            TextRenderer.drawTextBox(graphics, 0, this.bottomY, this.boxWidth, this.boxHeight);
            drawTextBoxFrame(graphics, 240, this.bottomY);
        }
        if (wrappedLines != null) {
            // The portrait sits on top of the box, anchored BOTTOM|LEFT at bottomY.
            if (this.portraitShown == 1) {
                graphics.drawImage(ImageLoader.loadImage("/meinv.png"), 0, this.bottomY, 36);
            }
            this.lineCount = wrappedLines.length;
            int first = pageIndex * this.linesPerPage;
            int row1 = 0;
            for (; first < wrappedLines.length && row1 < this.linesPerPage; first++, row1++) {
                TextRenderer.drawText(graphics, wrappedLines[first], 20, this.bottomY + 13 + row1 * lineHeight + 2, 0, -1, 20);
            }
            this.textScroll = 0;
        }
    }

    /**
     * Draws the animated frame of the dialog box, anchored TOP|RIGHT at the screen's right edge;
     * tiao.png holds four frames that change every 3 frames.
     */
    private static void drawTextBoxFrame(Graphics graphics, int x, int y) {
        int frameHeight = ImageLoader.loadImage("/tiao.png").getHeight() / 4;
        drawClippedRegion(graphics, ImageLoader.loadImage("/tiao.png"), 0, frameCounter / 3 % 4 * frameHeight, ImageLoader.loadImage("/tiao.png").getWidth(), frameHeight, 0, 240, y, 40);
    }

    /**
     * Draws a one-line ticker in the box above the bottom bar; the text enters from the right at 3
     * pixels per frame.
     */
    private void drawScrollingText(String text, int maxNum) {
        TextRenderer.drawTextBox(screenGraphics, 0, 232, 240, 40);
        drawTextBoxFrame(screenGraphics, 240, 232);
        this.textScroll += 3;
        screenGraphics.setClip(10, 232, 220, 40);
        // Text starts at x 240 - textScroll, anchored BOTTOM|LEFT at y 262.
        TextRenderer.drawText(screenGraphics, text, 240 - this.textScroll, 262, 0, -1, 36);
        // The scroll restarts once the whole text has passed: 40 glyphs of 12 pixels give 720
        // pixels, 240 frames.
        if (this.textScroll >= 240 + text.length() * cjkCharWidth) {
            this.textScroll = 0;
        }
        screenGraphics.setClip(0, 0, 236, 272);
    }

    /**
     * Opens, or creates, the record store under recordName; a failure is only printed and
     * recordStore keeps its previous value.
     */
    private void openRecordStore() {
        try {
            recordStore = RecordStore.openRecordStore(recordName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When the canvas is hidden, stores the screen and music choice, stops the music and switches
     * to return screen 19.
     */
    protected final void hideNotify() {
        if (screenState != 19) {
            this.canvasHidden = true;
            this.pendingMusic = this.musicOn;
            this.pendingScreen = screenState;
            // Only screen 14 resets tutorialInterrupted to 1.
            if (screenState != 9 && screenState == 14) {
                this.tutorialInterrupted = 1;
            }
        }
        // Music stops whenever the canvas is hidden, even if screen 19 is already showing.
        stopMusic();
        // Screen 19 takes over until the player presses the right soft key.
        this.setScene((byte)19);
    }

    /**
     * Only clears the hidden flag; the player leaves screen 19 by key.
     */
    protected final void showNotify() {
        this.canvasHidden = false;
    }

    /**
     * Draws one intro frame: the backdrop, then the images of the current introKeyframes row for
     * each of the three columns.
     */
    private void drawLogoSequence(Graphics graphics) {
        graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        // The backdrop is centred on the display.
        graphics.drawImage(backdrop, this.displayWidth / 2, this.displayHeight / 2, 3);
        for (int i = 0; i < 3; i++) {
            // Each introKeyframes row holds three (type, value) pairs, one per column, at indices 2i and
            // 2i+1. A type of -1 leaves that column empty.
            if (this.introKeyframes[introStep][i << 1] == -1) continue;
            int x = this.columnX[i];
            if (this.introKeyframes[introStep][i << 1] == 3) {
                x = this.columnX[0];
            } else if (this.introKeyframes[introStep][i << 1] == 4) {
                x = this.columnX[2];
            }
            // Type 5 picks its image by matching the value against logoPieceCodes. Every other type
            // draws logoFrames[type], shifted down by the value.
            if (this.introKeyframes[introStep][i << 1] == 5) {
                // Type 5 pieces shift 1 pixel left in columns 1 and 2 and not in column 0.
                int[] offsets = new int[3];
                offsets[1] = -1;
                offsets[2] = -1;
                int[] shifts = offsets;
                if (this.introKeyframes[introStep][(i << 1) + 1] == this.logoPieceCodes[0]) {
                    graphics.drawImage(logo51Image, x + shifts[i], this.logoY + 55, 17);
                } else if (this.introKeyframes[introStep][(i << 1) + 1] == this.logoPieceCodes[1]) {
                    graphics.drawImage(logoFrames[this.introKeyframes[introStep][i << 1]], x, this.logoY + 28 + 55, 3);
                } else if (this.introKeyframes[introStep][(i << 1) + 1] == this.logoPieceCodes[2]) {
                    graphics.drawImage(logo52Image, x + shifts[i], this.logoY + 55, 17);
                }
            } else {
                graphics.drawImage(logoFrames[this.introKeyframes[introStep][i << 1]], x, this.introKeyframes[introStep][(i << 1) + 1] + this.logoY + 28 + 55, 3);
            }
        }
    }

}
