import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * Static like enemyCount, so its value is kept when a new canvas is created and is seen by
     * every instance.
     */
    static public int score;

    /**
     * Static, so each new canvas replaces the TileMap that any earlier instance created.
     */
    private static TileMap menuController;

    /**
     * Shared by all instances. Each constructor call overwrites slots 0 to 2, and the fixed length
     * of 3 matches the three images loaded there.
     */
    public static Image[] icons = new Image[3];

    public static int enemyCount;

    private boolean playing = false;
    private boolean paused = false;
    private boolean gameOver = false;
    private boolean levelCleared = false;

    private int progressY = 0;

    private int mapWidth = 240; // Chiều rộng màn hình
    private int[] baseLayer = { 2, 3, 2, 5, 2, 7, 2, 9, 2, 11, 2, 13, 9, 3, 9, 5, 9, 7, 9, 9, 9, 11, 9, 13 };
    /**
     * Four rows of twelve values each. In every row the first six values repeat as the last six.
     */
    private int[][] layers = {
        { 100, 100, 150, 151, 160, 161, 100, 100, 150, 151, 160, 161 },
        { 200, 200, 250, 251, 260, 261, 200, 200, 250, 251, 260, 261 },
        { 300, 300, 350, 351, 360, 361, 300, 300, 350, 351, 360, 361 },
        { 400, 400, 450, 451, 460, 461, 400, 400, 450, 451, 460, 461 }
    };

    private String[] menuLabels = { "Ch\u00e0o m\u1eebng \u0111\u1ec3 b\u1ea3o v\u1ec7 cu\u1ed9c chi\u1ebfn cu\u1ed1i c\u00f9ng c\u1ee7a tr\u00e1i \u0111\u1ea5t!",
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
     * Stays null until it is assigned, so reads must check for null first.
     */
    private String[] hints = null;
  private int pageIndex = 0, lineCount = 0;
    private int linesPerPage = 2;
    private int textOffset = 50;
    /**
     * Java initializes these fields left to right, so boxHeight is already 70 when bottomY is
     * computed: 272 - 70 = 202. boxWidth matches mapWidth at 240.
     */
    private int offsetX = 0, boxHeight = 70, bottomY = 272 - boxHeight, boxWidth = 240;

    private String recordName = "TD";

    /**
     * The block below runs after this array is created and before the constructor body. Index 0 is
     * never set and stays 0; indices 1 to 15 hold ascending values.
     */
    private int[] levelData = new int[16];
    {
        levelData[1] = 1;
        levelData[2] = 5;
        levelData[3] = 8;
        levelData[4] = 11;
        levelData[5] = 14;
        levelData[6] = 17;
        levelData[7] = 20;
        levelData[8] = 23;
        levelData[9] = 26;
        levelData[10] = 29;
        levelData[11] = 31;
        levelData[12] = 34;
        levelData[13] = 37;
        levelData[14] = 39;
        levelData[15] = 41;
    }
    /**
     * Starts at 1, the first index the block above fills.
     */
    private int currentLevel = 1;

    private boolean playingSequence = true;

    private boolean showingLogo = true;
    private boolean askingSound = true;

    private Image bg1 = null, bg2 = null, bg3 = null;

    private int[] columnX = { 48, 120, 190 };
    /**
     * Must stay at least seven long, because mapGrid reads index 6.
     */
    private int[] speedTable = { 16, 14, 5, 1, -3, -2, 2 };
    /**
     * Must stay at least four long, because mapGrid reads indices 0 to 3.
     */
    private int[] columnKeys = { 18, 15, -2, 0 };
    private int logoY = 72;

    /**
     * Static and read only while mapGrid is built, so its value at that moment (40 unless changed
     * earlier) is the one stored in the rows.
     */
    private static int spawnInterval = 40;

    /**
     * Java runs instance field initializers in source order, so speedTable and columnKeys must
     * stay declared above this table; moved below it, they would still be null here and
     * construction would throw a NullPointerException. Their values and spawnInterval are copied
     * into each row as ints when the canvas is built, so later changes to those arrays or to
     * spawnInterval do not reach rows already built. Most rows have seven entries, but the fourth
     * row and the eleventh row carry an eighth, so any reader of index 7 must check the row length
     * first.
     */
    private int[][] mapGrid = new int[][] {
         { 2, speedTable[6], 0, speedTable[6], 1, speedTable[6], 500 },
        { 2, speedTable[2], 0, speedTable[2], 1, speedTable[2], spawnInterval },
        { 2, speedTable[1], 0, speedTable[1], 1, speedTable[1], spawnInterval },
         { 2, speedTable[0], 0, speedTable[0], 1, speedTable[0], spawnInterval, 2 },

        { -1, columnKeys[0], -1, columnKeys[0], -1, columnKeys[0], spawnInterval },
        { -1, columnKeys[0], 5, columnKeys[0], -1, columnKeys[0], spawnInterval },
        { -1, columnKeys[0], 5, columnKeys[1], -1, columnKeys[0], spawnInterval },
        { -1, columnKeys[0], 5, columnKeys[2], -1, columnKeys[0], spawnInterval },
        { -1, columnKeys[0], 5, columnKeys[3], -1, columnKeys[0], spawnInterval },
        { -1, columnKeys[0], 5, columnKeys[0], -1, columnKeys[0], spawnInterval },

        { -1, columnKeys[0], 5, columnKeys[1], 5, columnKeys[0], spawnInterval, 1 },
        { -1, columnKeys[0], 5, columnKeys[2], 5, columnKeys[1], spawnInterval },
        { 5, columnKeys[0], 5, columnKeys[3], 5, columnKeys[2], spawnInterval },
        { 5, columnKeys[1], 5, columnKeys[0], 5, columnKeys[3], spawnInterval },
        { 5, columnKeys[2], 5, columnKeys[1], 5, columnKeys[0], spawnInterval },
        { 5, columnKeys[3], 5, columnKeys[2], 5, columnKeys[1], spawnInterval },
        { 5, columnKeys[0], 5, columnKeys[3], 5, columnKeys[2], spawnInterval },
        { 5, columnKeys[1], 5, columnKeys[0], 5, columnKeys[3], spawnInterval },

        { 5, columnKeys[2], 2, speedTable[0], 5, columnKeys[0], spawnInterval },
        { 5, columnKeys[3], 2, speedTable[1], 5, columnKeys[1], spawnInterval },
        { 5, columnKeys[0], 2, speedTable[2], 5, columnKeys[2], spawnInterval },
        { 5, columnKeys[1], 2, speedTable[3], 5, columnKeys[3], spawnInterval },
        { 5, columnKeys[2], 2, speedTable[4], 5, columnKeys[0], spawnInterval },
        { 5, columnKeys[3], 2, speedTable[5], 5, columnKeys[1], spawnInterval },
        { 3, speedTable[0], 2, speedTable[6], 5, columnKeys[2], spawnInterval },
        { 3, speedTable[1], 2, speedTable[6], 5, columnKeys[3], spawnInterval },
        { 3, speedTable[2], 2, speedTable[6], 5, columnKeys[0], spawnInterval },
        { 3, speedTable[3], 2, speedTable[6], 5, columnKeys[1], spawnInterval },
        { 3, speedTable[4], 2, speedTable[6], 5, columnKeys[2], spawnInterval },
        { 3, speedTable[5], 2, speedTable[6], 5, columnKeys[3], spawnInterval },

        { 4, speedTable[0], 2, speedTable[6], 3, speedTable[6], spawnInterval },
        { 4, speedTable[1], 2, speedTable[6], 3, speedTable[6], spawnInterval },
        { 4, speedTable[2], 2, speedTable[6], 3, speedTable[6], spawnInterval },
        { 4, speedTable[6], 2, speedTable[6], 3, speedTable[6], 1000 } };

    /**
     * The game thread starts before the record store, the TileMap and the icons are set up, so
     * run() can begin while menuController and icons entries are still null or hold values from an
     * earlier canvas.
     */
    public GameCanvas(CMidlet cMidlet) {
        super();
        int[] unusedTable = { 5, 18, 45, 65 };
        int[] unusedSpeeds = { 16, 12, 2, -8, -12 };
        new Thread(this).start();
        openRecordStore();

        menuController = new TileMap();
        this.setFullScreenMode(true);

        icons[0] = ImageLoader.loadImage("/p0.png");
        icons[1] = ImageLoader.loadImage("/p1.png");
        icons[2] = ImageLoader.loadImage("/p2.png");

        // This runs last, after icons 0 to 2 have been loaded.
        setScene((byte) 21);
    }

}
