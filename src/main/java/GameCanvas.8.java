import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏主画布。
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * enemies, enemyHealth and enemyCooldown are parallel arrays sized together in startLevel.
     */
    public static Enemy[] enemies;
    private int[] enemyHealth;
    private int[] enemyCooldown;
    public static boolean soundOn = true;
    /** 当前关卡号 */
    public static int level = 0;
    public static int coins;
    private static Vector buildings;
    /** 建造菜单中选中的塔（从 1 开始） */
    private byte selectedSlot = (byte) 1;
    /** 金币 */
    public static int gold = 3500;
    public static Image background;
    private boolean paused;
    private byte maxLevel = (byte) 5;
    /** 暂停菜单当前选中项 */
    private int cursorIndex;
    /**
     * There is one flag per achievement, and 1 means earned.
     */
    private static int[] achievements = new int[13];
    public static int score;
    public static int chosenIndex = 0;
    public static int[] costs = new int[7];

    private static int health = 15;

    private static boolean gameOver;

    private static boolean sfxPlaying;

    private static int waveIndex = 1;

    private int batchSize = 0;
    private static TileMap menuController;
    public static int offsetX2;
    public static int offsetY;
    private static int camX;
    private static int camY;

    private int checkpointX;
    private int checkpointY;

    public static int blinkTimer = 0;
    public static int baseDelay = 0;

    private int animTick2;
    private boolean autoReplay = true;

    private boolean creditsShown;
    private int creditsScroll;

    private static boolean buildMenuOpen;
    private static boolean inMenuB;
    private static boolean waveActive = false;

    private int displayX = 30;
    private int boardHeight;
    private int panelX = 136;
    private int[] panelCosts = new int[3];
    private int sellValue;

    private int cellSize = 33;
    private int hudPadding = 5;
    private int panelY = 75;
    private int minimapX = 61;
    private int minimapY = 35;
    private int minimapSize = 12;
    private int goldIconSize = 24;
    private int rangeIconSize = 12;
    private int rangeIconPadding = 12;

    private int spriteTileWidth = 154;
    private int spriteTileHeight = 13;
    private int spriteTileSize = 191;
    private int spriteTileMargin = 17;
    private int uiIconGap = 24;
    private int statBarOffset = 32;
    private int panelPadX = 30;
    private int standardTileSize = 19;
    /** 进度条状态：0 滑入，1 显示，2 滑出 */
    private byte rangeIconHalf = 0;
    /** 进度条纵向位置 */
    private int tileAlignY;
    private int rangeCircleX3;
    private int rangeCircleY3;
    private boolean tileDrawResetFlag = true;
    private static boolean debugMode = false;

    public static int enemyCount;
    public static int aliveCount;

    private boolean isPaused;
    private String[] hints;
    private int[] levelData;
    private int currentLevel;

    /**
     * 绘制暂停菜单。
     */
    private void drawPauseMenu(Graphics g) {
        // autoReplay is cleared on every frame the pause menu is drawn.
        autoReplay = false;
        g.drawImage(ImageLoader.get("/pause_0.png"), 120, 136,
                Graphics.HCENTER | Graphics.VCENTER);
        int w1 = ImageLoader.get("/pause_01.png").getWidth();
        int h1 = ImageLoader.get("/pause_01.png").getHeight() / 2;
        int w2 = ImageLoader.get("/pause_02.png").getWidth();
        int h2 = ImageLoader.get("/pause_02.png").getHeight() / 6;
        int w3 = ImageLoader.get("/pause_03.png").getWidth() / 2;
        int h3 = ImageLoader.get("/pause_03.png").getHeight() / 7;
        // hudPadding is the item count. Item 1 is skipped here because it is the toggle row drawn
        // after the loop.
        for (int i = 0; i < hudPadding; i++) {
            int selected = 0;
            if (cursorIndex == i) {
                selected = 1;
            }
            if (i != 1) {
                // When creditsScroll is 1, items 2 and 3 take their label from row i+1, and the
                // last item is not drawn at all.
                if (creditsScroll == 1) {
                    if (i > 1) {
                        if (i < hudPadding - 1) {
                            int dst_y_b = i + 1;
                            drawRegion(g, ImageLoader.get("/pause_01.png"), 0,
                                    selected == 1 ? 0 : h1, w1, h1, 0,
                                    120, panelY + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                            drawRegion(g, ImageLoader.get("/pause_02.png"), 0,
                                    selected == 1 ? 0 : h2 * 3, w2, h2, 0,
                                    120, panelY + 1 + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                            drawRegion(g, ImageLoader.get("/pause_03.png"),
                                    selected == 1 ? 0 : w3, dst_y_b * h3, w3, h3, 0,
                                    120, panelY + 1 + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else {
                        drawRegion(g, ImageLoader.get("/pause_01.png"), 0,
                                selected == 1 ? 0 : h1, w1, h1, 0,
                                120, panelY + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                        drawRegion(g, ImageLoader.get("/pause_02.png"), 0,
                                selected == 1 ? 0 : h2 * 3, w2, h2, 0,
                                120, panelY + 1 + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                        drawRegion(g, ImageLoader.get("/pause_03.png"),
                                selected == 1 ? 0 : w3, i * h3, w3, h3, 0,
                                120, panelY + 1 + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    drawRegion(g, ImageLoader.get("/pause_01.png"), 0,
                            selected == 1 ? 0 : h1, w1, h1, 0,
                            120, panelY + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                    drawRegion(g, ImageLoader.get("/pause_02.png"), 0,
                            selected == 1 ? 0 : h2 * 3, w2, h2, 0,
                            120, panelY + 1 + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                    drawRegion(g, ImageLoader.get("/pause_03.png"),
                            selected == 1 ? 0 : w3, i * h3, w3, h3, 0,
                            120, panelY + 1 + cellSize * i, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
        // 第 2 项（开关项）单独绘制
        drawRegion(g, ImageLoader.get("/pause_01.png"), 0,
                cursorIndex == 1 ? 0 : h1, w1, h1, 0,
                120, panelY + cellSize, Graphics.HCENTER | Graphics.VCENTER);
        drawRegion(g, ImageLoader.get("/pause_02.png"), 0,
                cursorIndex == 1 ? h2 : h2 << 2, w2, h2, 0,
                120, panelY + 1 + cellSize, Graphics.HCENTER | Graphics.VCENTER);
        drawRegion(g, ImageLoader.get("/pause_03.png"),
                cursorIndex == 1 ? 0 : w3, h3, w3, h3, 0,
                93, panelY + 1 + cellSize, Graphics.HCENTER | Graphics.VCENTER);
        // The two option labels of the toggle swap highlight with creditsShown, but only while the
        // cursor is on item 1. Otherwise both use row 5.
        drawRegion(g, ImageLoader.get("/pause_02.png"), 0,
                cursorIndex == 1 ? creditsShown ? h2 << 1 : h2 * 5 : h2 * 5,
                w2, h2, 0, 120 + 54, panelY + 1 + cellSize, Graphics.HCENTER | Graphics.VCENTER);
        drawRegion(g, ImageLoader.get("/pause_02.png"), 0,
                cursorIndex == 1 ? !creditsShown ? h2 << 1 : h2 * 5 : h2 * 5,
                w2, h2, 0, 120 + 80, panelY + 1 + cellSize, Graphics.HCENTER | Graphics.VCENTER);
        drawRegion(g, ImageLoader.get("/pause_03.png"),
                cursorIndex == 1 ? creditsShown ? 0 : w3 : w3, h3 * 5,
                w3, h3, 0, 120 + 13, panelY + 1 + cellSize, Graphics.HCENTER | Graphics.VCENTER);
        drawRegion(g, ImageLoader.get("/pause_03.png"),
                cursorIndex == 1 ? !creditsShown ? 0 : w3 : w3, h3 * 6,
                w3, h3, 0, 120 + 39, panelY + 1 + cellSize, Graphics.HCENTER | Graphics.VCENTER);

    }

    /**
     * 初始化关卡。
     */
    private void startLevel() {
        // waveTable[level] gives the buildings capacity in column 0 and the size of the three
        // enemy arrays in column 1. The enemy arrays are kept the same length.
        buildings = new Vector(waveTable[level][0]);
        enemies = new Enemy[waveTable[level][1]];
        enemyHealth = new int[waveTable[level][1]];
        enemyCooldown = new int[waveTable[level][1]];
        menuController.dirty = true;
        rangeCircleY3 = 0;
        rangeCircleX3 = 0;
        tileDrawResetFlag = true;
        gameOver = false;
        sfxPlaying = false;
        boardHeight = 0;

        // With soundOn, the character is forced to index 0, maxLevel is 1 and map1 is always
        // loaded, whatever level is.
        if (soundOn) {
            chosenIndex = 0;
            maxLevel = (byte) 1;
        } else if (creditsScroll == 0) {
            maxLevel = (byte) 5;
            int levelNo = levelData[level];
            GameCanvas canvas = this;
            canvas.currentLevel = levelNo;
        } else {
            maxLevel = (byte) 0;
        }

        // The chosen character is flagged in costs. The starting health checks costs[4] before
        // costs[5], so 20 wins over 18 and 15 is the fallback.
        costs[chosenIndex] = 1;
        if (costs[4] == 1) {
            health = 20;
        } else if (costs[5] == 1) {
            health = 18;
        } else {
            health = 15;
        }
        gold = 3500;
        // Gold starts at 3500 plus the bonus of every achievement flagged 1.
        // Config.achievementBonus needs at least as many entries as achievements has.
        for (int i = 0; i < achievements.length; i++) {
            if (achievements[i] == 1) {
                gold += Config.achievementBonus[i];
            }
        }
        // 重置地图偏移
        offsetY = 0;
        offsetX2 = 0;
        checkpointY = 0;
        checkpointX = 0;
        camY = 0;
        camX = 0;

        loadWaveConfig(level);
        // 加载背景图片
        background = ImageLoader.get("/n1.png");
        // 加载地图数据
        if (soundOn) {
            menuController.load("/map1.bin");
        } else {
            menuController.load(new StringBuffer("/map").append(level).append(".bin")
                    .toString());
        }

        // A shift by 4 multiplies by 16, so 15 columns give 240.
        blinkTimer = TileMap.cols[0] << 4;
        baseDelay = TileMap.rows[0] << 4;
        initGates();
        System.out.println(new StringBuffer("*********************************************************************")
                .append("CConstants.PASS_WIDTH ").append(blinkTimer)
                .append("CConstants.PASS_HEITHG ").append(baseDelay).toString());

    }

    /**
     * 重置游戏状态变量并释放图片。
     */
    private void resetState() {
        Config.speedUp = false;
        waveIndex = 1;
        hints = null;
        waveActive = false;
        paused = false;
        for (int i = 0; i < panelCosts.length; i++) {
            panelCosts[i] = 0;
        }
        boardHeight = 0;
        aliveCount = 0;
        batchSize = 0;
        animTick2 = 0;
        enemyCount = 0;
        buildings = null;
        enemies = null;
        enemyHealth = null;
        enemyCooldown = null;
        // After this every image is released, so later draws have to get their images again
        // through ImageLoader.
        ImageLoader.reset();
        ImageLoader.releaseAll();
    }

    /**
     * 清空本波状态。
     */
    private void resetWave() {
        // Unlike resetState, this keeps enemyHealth, enemyCooldown, waveIndex and the loaded
        // images.
        aliveCount = 0;
        batchSize = 0;
        animTick2 = 0;
        enemyCount = 0;
        buildings = null;
        enemies = null;
        for (int i = 0; i < panelCosts.length; i++) {
            panelCosts[i] = 0;
        }
    }

    /**
     * 按当前偏移量滚动地图。
     */
    private static void scrollMapToCamera() {
        // The map scrolls opposite to the offsets: a positive offset moves the tiles toward
        // negative coordinates.
        menuController.scrollTo(-offsetX2, -offsetY);
    }

    /**
     * 绘制波次进度条、底部界面和建造菜单。
     */
    private void drawProgress(Graphics g) {
        // The bar is handled only while paused and when the current batch is fully out or there
        // are no enemies.
        if ((aliveCount == batchSize || enemyCount == 0) && isPaused) {

            Graphics g2 = g;
            GameCanvas canvas = this;
            int imgW = ImageLoader.get("/jindu.png").getWidth();
            // The bar runs through three states: 0 slides it down 2 px per frame until it reaches
            // 10 (5 frames from 0), 1 holds it with the marker, and 2 slides it back up 1 px per
            // frame.
            switch (canvas.rangeIconHalf) {
                case 0:
                    if (aliveCount != canvas.batchSize && enemyCount != 0) {
                        break;
                    }
                    if (canvas.isPaused) {
                        canvas.tileAlignY += 2;
                        g2.drawImage(ImageLoader.get("/jindu.png"), 120 - imgW / 2,
                                canvas.tileAlignY, 0);
                        if (canvas.tileAlignY >= 10) {
                            canvas.rangeIconHalf = (byte) 1;
                        }
                    }
                    break;
                case 1:
                    if (aliveCount != canvas.batchSize && enemyCount != 0) {
                        canvas.rangeIconHalf = (byte) 2;
                        break;
                    }
                    g2.drawImage(ImageLoader.get("/jindu.png"), 120 - imgW / 2,
                            canvas.tileAlignY, 0);

                    // The monster marker moves along the bar by boardHeight*136/30. A boardHeight
                    // of 15 places it 68 px past the bar's left edge plus 2.
                    g2.drawImage(ImageLoader.get("/guai.png"), 120 - imgW / 2 + 2
                                    + canvas.boardHeight * canvas.panelX
                                    / canvas.displayX, canvas.tileAlignY + 4,
                            0);
                    // The flag sheet holds three 20 px frames, and each frame lasts for two
                    // consecutive sellValue steps.
                    drawRegion(g2, ImageLoader.get("/jindu_2.png"),
                            canvas.sellValue / 2 % 3 * 20, 0, 20, 18, 0,
                            120 + imgW / 2 + 5, canvas.tileAlignY,
                            0);
                    break;
                case 2:
                    canvas.tileAlignY--;
                    g2.drawImage(ImageLoader.get("/jindu.png"), 120 - imgW / 2,
                            canvas.tileAlignY, 0);
                    // At -10 the bar stays parked until the batch is over or no enemies remain.
                    // Then it returns to state 0 at position 0.
                    if (canvas.tileAlignY <= -10) {
                        canvas.tileAlignY = -10;
                        if (aliveCount != canvas.batchSize && enemyCount != 0) {
                            break;
                        }
                        canvas.tileAlignY = 0;
                        canvas.rangeIconHalf = (byte) 0;
                    }
                    break;
            }

        }

        {
            int hm_jiasu = ImageLoader.get("/jiasu.png").getHeight() / 2;
            // jiasu.png stacks two square frames, each one half the image height. The top frame
            // shows speed-up on and the bottom frame shows it off.
            drawRegion(g, ImageLoader.get("/jiasu.png"), 0, Config.speedUp ? 0
                            : hm_jiasu, hm_jiasu,
                    hm_jiasu, 0, 0, 0, 0);
        }

        // Each clip limits drawing to the bottom HUD strip: y 272 to 320 on a 240-wide screen.
        g.setClip(
                0,
                320 - ImageLoader.get("/ui_kuang.png").getHeight(),
                240, ImageLoader.get("/ui_kuang.png").getHeight());
        g.drawImage(ImageLoader.get("/ui_kuang.png"), 0, 320,
                Graphics.BOTTOM | Graphics.LEFT);
        // 血条按生命值裁剪
        g.setClip(minimapX + 4, 320 - minimapY - ImageLoader.get("/ui_xue.png").getHeight(), health << 2,
                ImageLoader.get("/ui_xue.png").getHeight());
        g.drawImage(ImageLoader.get("/ui_xue.png"), minimapX + 4, 320 - minimapY,
                Graphics.BOTTOM | Graphics.LEFT);

        // The clip is restored to the full HUD strip so the health-bar clip does not cut off the
        // portrait.
        g.setClip(
                0,
                272,
                240, 48);

        drawRegion(g, ImageLoader.get("/ui_tou.png"), chosenIndex * statBarOffset,
                costs[chosenIndex] == 1 ? 0 : statBarOffset, statBarOffset, statBarOffset,
                0, rangeIconSize, 320 - rangeIconPadding,
                Graphics.BOTTOM | Graphics.LEFT);
        // While the skill is recharging, the dimmed row is drawn first, and the clipped second
        // draw covers it.
        if (!tileDrawResetFlag) {
            drawRegion(g, ImageLoader.get("/ui_ji1.png"), chosenIndex * panelPadX,
                    panelPadX, panelPadX, panelPadX, 0,
                    spriteTileWidth, 320 - spriteTileHeight, Graphics.BOTTOM | Graphics.LEFT);
            int clipX = spriteTileWidth;
            int clipY = 320 - spriteTileHeight - panelPadX;
            int clipW = panelPadX;
            int clipH = panelPadX;
            int cooldown = Config.skillCooldown[chosenIndex];
            GameCanvas canvas = this;
            // 技能冷却计时
            if (!tileDrawResetFlag) {
                canvas.rangeCircleX3++;
                // rangeCircleX3 counts frames and rangeCircleY3 counts whole seconds, at
                // 1000/frameDelay frames per second. A 50 ms delay ticks one second every 20
                // frames.
                if (canvas.rangeCircleX3 % (1000 / Config.frameDelay) == 0) {
                    canvas.rangeCircleY3++;
                }
            }
            // Once the elapsed seconds equal the cooldown, the skill is ready again and both
            // counters restart from zero.
            if (canvas.rangeCircleY3 == cooldown) {
                canvas.tileDrawResetFlag = true;
                canvas.rangeCircleX3 = 0;
                canvas.rangeCircleY3 = 0;
            }
            System.out.println(new StringBuffer("tick_b =").append(canvas.rangeCircleX3).append(",tick_a").append(canvas.rangeCircleY3).toString());
            // The clip height grows with the elapsed seconds, so the second icon is revealed from
            // the top down. For example, 3 of 10 seconds with a 30 px icon gives 30*3/10 = 9 px.
            // Config.skillCooldown entries must be nonzero for this division.
            g.setClip(clipX, clipY, clipW, clipH * canvas.rangeCircleY3
                    / Config.skillCooldown[chosenIndex]);
        }
        drawRegion(g, ImageLoader.get("/ui_ji1.png"), chosenIndex * panelPadX,
                costs[chosenIndex] == 1 ? 0 : panelPadX, panelPadX,
                panelPadX, 0, spriteTileWidth,
                320 - spriteTileHeight, Graphics.BOTTOM | Graphics.LEFT);
        g.setClip(0, 272, 240,
                48);
        // Multiplication binds before the shift, so the source x is chosenIndex*38. Each character
        // owns two 19 px icons side by side, and the second one is drawn at +19.
        drawRegion(g, ImageLoader.get("/ui_ji2.png"), chosenIndex * standardTileSize << 1,
                0, standardTileSize, standardTileSize, 0, spriteTileSize,
                320 - spriteTileMargin, Graphics.BOTTOM | Graphics.LEFT);

        drawRegion(g, ImageLoader.get("/ui_ji2.png"), standardTileSize
                        + (chosenIndex * standardTileSize << 1), 0,
                standardTileSize, standardTileSize, 0, spriteTileSize + uiIconGap,
                320 - spriteTileMargin, Graphics.BOTTOM | Graphics.LEFT);

        // Gold is drawn only when it is not negative.
        if (gold >= 0) {
            String s = new StringBuffer().append(gold).toString();
            drawNumber(g,
                    ImageLoader.get("/ui_num_jinbi.png"),
                    "0123456789", s, minimapX + minimapSize,
                    320 - goldIconSize, 0, 0);
        }
        // The build menu is clipped to the play area above the HUD.
        g.setClip(0, 0, 240, 272);
        if (buildMenuOpen && !debugMode) {

            int cellW = ImageLoader.get("/build_ta.png").getWidth() / 3;
            int cellH = ImageLoader.get("/build_ta.png").getHeight() / 4;
            // Anchor 3 is HCENTER|VCENTER.
            g.drawImage(ImageLoader.get("/build_beijing.png"), 120, 136,
                    3);
            for (int i = 0; i < 4; i++) {
                // A tower the player cannot afford is drawn with the greyed sheet and the greyed
                // digits.
                int has_unlock = gold >= Config.towerPrice[i] ? 0 : 1;
                drawRegion(g, ImageLoader.get(new StringBuffer("/build_kuang.png").toString()),
                        0, 0, ImageLoader.get("/build_kuang.png").getWidth(),
                        ImageLoader.get("/build_kuang.png").getHeight(), 0, 26 + i % 2 * 62
                                , 60 + i / 2 * 65, 20);
                drawRegion(g, ImageLoader.get(new StringBuffer("/").append(has_unlock == 0 ? "build_ta.png" : "build_h_ta.png").toString()),
                        0, i * cellH, cellW, cellH, 0, 29 + i % 2 * 62, 64 + i / 2 * 65, 20);
                drawNumber(g, ImageLoader.get(new StringBuffer("/").append(has_unlock == 0 ? "ui_num_jinbi.png" : "ui_num_3.png").toString()), "0123456789", new StringBuffer().append(Config.towerPrice[i]).toString(), 35 + i % 2 * 61, 110 + i / 2 * 65, 2, 0);
                // The shortcut sheet uses 15 px frames, and slot i takes frame i+1, so frame 0 is
                // never shown.
                drawRegion(g, ImageLoader.get(new StringBuffer("/kuaijie.png").toString()),
                        (i + 1) * 15, 0, 15, 15, 0, 26 + i % 2 * 62, 60 + i / 2 * 65, 0);
            }
            // selectedSlot starts at 1, so it is shifted to 0 before the grid math. The frame sits
            // 3 px up and left so it surrounds the slot.
            drawRegion(g, ImageLoader.get(new StringBuffer("/build_5.png").toString()),
                    0, 0, ImageLoader.get("/build_5.png").getWidth(), ImageLoader.get("/build_5.png").getHeight(), 0, 26 + (selectedSlot - 1) % 2 * 62
                            - 3, 60 + (selectedSlot - 1) / 2 * 65 - 3, 20);
            drawRegion(g, ImageLoader.get(new StringBuffer("/build_").append(selectedSlot).append(".png").toString()),
                    0, 0, ImageLoader.get(new StringBuffer("/build_").append(selectedSlot).append(".png").toString()).getWidth(), ImageLoader.get(new StringBuffer("/build_").append(selectedSlot).append(".png").toString()).getHeight(), 0, 150, 70, 0);
        }
        if (inMenuB) {
            drawBuildInfo(g);
        }
    }

    /**
     * 释放建造菜单用到的图片。
     */
    private void releaseBuildImages() {
        ImageLoader.release("/build_ta.png");
        ImageLoader.release("/build_beijing.png");
        ImageLoader.release("/build_kuang.png");
        ImageLoader.release("/build_h_ta.png");
        ImageLoader.release("/ui_num_jinbi.png");
        ImageLoader.release("/ui_num_3.png");
        ImageLoader.release("/kuaijie.png");
        ImageLoader.release("/build_5.png");
        // Only the image of the currently selected slot is released.
        ImageLoader.release(new StringBuffer("/build_").append(selectedSlot).append(".png").toString());
    }

}
