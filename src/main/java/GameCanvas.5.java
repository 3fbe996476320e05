import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

// Main game canvas: scene switching, scene painting, the logo and achievement overlays,
// and the paged text screen.
public final class GameCanvas extends Canvas implements Runnable {
    public static boolean soundOn = true;
    public static int level = 0;
    public static int coins;
    /**
     * Current scene id. setScene changes it and paintScene switches on it.
     */
    private static byte state;
    private static int frameCounter;
    private static byte cursorMode;
    private Image[] buttonImages;

    private String[] logoFileNames = {"logo_SP.png", "logo_CP.png"};
    private int frameDelay = 10;
    private static int animFrame = 0;

    public static int score;
    static Font font;
    private static int lineHeight = font.getHeight();

    private int heldKeys;
    private int keysPressed;
    private int cursorX;

    private boolean inputLocked = false;
    private static boolean gameOver;
    private static boolean sfxPlaying;
    public static Graphics screenGraphics;
    public static int screenWidth;
    public static int screenHeight;
    public static int paintCount = 0;

    public static Image[] icons = new Image[3];
    private int actionPhase;
    private boolean achievementDirty;
    private int achievementTick;
    private int achievementPhase;
    private int achievementFrames = 3;
    private int helpLines = 8;
    private boolean autoReplay = true;
    private boolean creditsShown;

    private int gameSpeed = 1;
    private int menuBaseY = 272;
    private byte confirmChoice;
    private static boolean buildMenuOpen;
    private static boolean inMenuB;

    private int menuStep = 1;
    private int castleHealth = 3;
    private boolean bonus;
    private int holdTimer;

    private int menuCursor;
    private static Player musicPlayer;
    private boolean paused2;

    static byte[] cellFlags = new byte[35];
    private String[] hints;

    private int pageIndex;
    private int lineCount;
    private int textOffset;
    private int boxWidth;
    private boolean animating;
    private boolean paused3;
    private boolean dialogShown;
    private boolean playingSequence;

    private boolean showingLogo;
    private boolean askingSound;

    private int sceneFrame;
    private Image backgroundImage;
    private Image soundAskImage;
    private Image backdrop;
    private Image[] logoFrames;

    private int backdropWidth;

    private static int frameCount = 0;
    private Image bulletImage;
    private Image buttonImage;

    private int backdropHeight;
    private int[] columnX;
    private int logoY;
    private int[][] mapGrid;

    private static Image backgroundImage2;
    private static Image iconImage;
    /**
     * Fixed 240x320 layout used by scenes 8, 50 and 51.
     */
    private static int canvasWidth = 240;
    private static int canvasHeight = 320;

    /**
     * Repaint loop. It runs for the life of the thread and never returns.
     */
    public final void run() {
        Thread.yield();

        while (true) {
            Thread.yield();
            long startTime = System.currentTimeMillis();
            // serviceRepaints flushes any pending paint before a new one is queued, so frames do
            // not pile up.
            serviceRepaints();
            repaint();

            long elapsed;
            // Frame pacing applies only while animating. Otherwise the loop repaints as fast as
            // the yields allow.
            if (animating) {
                // Busy-wait until the frame time has passed
                do {
                    Thread.yield();
                    // A zero or negative elapsed time ends the wait at once, so a clock that steps
                    // backwards cannot stall the loop.
                    long currentTime = System.currentTimeMillis();
                    elapsed = currentTime - startTime;
                } while (elapsed < GameSettings.frameTime && elapsed > 0);
            }
        }

    }

    /**
     * Switches to another scene. Cursor, hold, menu and key state are reset on every switch so
     * nothing carries over, then scene-specific assets are loaded. Any exception is printed and
     * the new state value stays set.
     */
    private void setScene(byte scene) {
        try {
            menuCursor = 0;
            holdTimer = 0;
            animFrame = 0;
            buildMenuOpen = false;
            inMenuB = false;
            menuStep = 1;
            inputLocked = false;
            paused2 = false;
            frameCounter = 0;
            // Must run before state is overwritten, because cursorMode keeps the scene being left.
            cursorMode = state;
            state = scene;
            keysPressed = heldKeys = cursorX = 0;

            switch (state) {
                case 0:
                    // The array is made once and refilled on later visits to scene 0.
                    if (buttonImages == null) {
                        buttonImages = new Image[logoFileNames.length];
                    }
                    for (int i = 0; i < logoFileNames.length; i++) {
                        // The path built here, "/" plus the file name, must match the one passed
                        // to releaseImage in paintScene scene 0.
                        buttonImages[i] = ImageLoader.loadImage(new StringBuffer("/").append(logoFileNames[i]).toString());
                    }
                    break;

                case 1:
                    break;

                case 2:
                    break;

                case 3:
                    gameOver = false;
                    sfxPlaying = false;
                    if (creditsShown) {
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

                case 12:
                    drawHelpScreen_setupHelp();
                    break;

                case 13:
                    updateWipe_setupWipe();
                    break;

                case 14:
                    // Progress is cleared only when actionPhase is 0. Other phases keep cellFlags
                    // and level.
                    if (actionPhase == 0) {
                        for (int i = 0; i < cellFlags.length; ++i) {
                            cellFlags[i] = 0;
                        }

                        level = 0;
                        drawHelpScreen_setupHelp();
                    }
                    break;

                case 15:
                    break;

                case 16:
                    break;

                case 21:
                    backdropWidth = getWidth();
                    backdropHeight = getHeight();
                    // Screens 128 pixels wide get a reduced logo set. Only logoFrames[2] and [4]
                    // are loaded, the other slots stay null, and paused3 routes scene 21 painting
                    // to the short sequence.
                    if (backdropWidth == 128) {
                        paused3 = true;

                        try {
                            logoFrames = new Image[6];
                            backgroundImage = Image.createImage("/gamevn24h/logo/gamevn24h.png");
                            logoFrames[2] = Image.createImage("/logo/logo2.png");
                            logoFrames[4] = Image.createImage("/logo/logo4.png");
                            break;
                        } catch (Exception e) {
                            break;
                        }
                    } else {
                        try {
                            backgroundImage = Image.createImage("/logo/gameLogo.png");
                            // Exactly 240 wide uses the d_ assets. Every other width except 128
                            // uses the z_ assets.
                            if (backdropWidth == 240) {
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

                            bulletImage = Image.createImage("/logo/logo51.png");
                            buttonImage = Image.createImage("/logo/logo52.png");
                        } catch (Exception e) {
                            System.out.println("there is a error when init");
                        }

                        // Three column positions around the centre. For width 240, spacing 70
                        // gives 48, 120 and 190. For width 176, spacing 53 gives 33, 88 and 141.
                        // With height 320, logoY is 80.
                        int spacing = backdropWidth == 240 ? 70 : 53;
                        columnX[0] = backdropWidth / 2 - (spacing + 2);
                        columnX[1] = backdropWidth / 2;
                        columnX[2] = backdropWidth / 2 + spacing;
                        logoY = backdropHeight / 2 - 80;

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
     * Paints the current scene, then the achievement overlay on top. A scene exception is printed
     * and does not stop the overlay.
     */
    private void paintScene(Graphics graphics) {
        try {
            fillBackground(0);
            switch (state) {
                case 0:
                    fillBackground(-1);
                    // Logo timing: frameCounter 0..30 shows the first logo and 31..60 the second.
                    // After that both are released and scene 1 follows.
                    if (frameCounter <= 30) {
                        // Anchor 3 is HCENTER|VCENTER, so (120,160) centres the image on a 240x320
                        // screen.
                        graphics.drawImage(buttonImages[0], 120, 160, 3);
                    } else if (frameCounter <= 60) {
                        graphics.drawImage(buttonImages[1], 120, 160, 3);
                    } else {
                        ImageLoader.releaseImage(new StringBuffer("/").append(logoFileNames[0]).toString());
                        ImageLoader.releaseImage(new StringBuffer("/").append(logoFileNames[1]).toString());
                        buttonImages = null;
                        setScene((byte) 1);
                    }
                    break;

                case 1:
                    // -1 is 0xFFFFFFFF and is drawn as white.
                    graphics.setColor(-1);
                    graphics.drawString("Mở âm nhạc?", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    drawSoftKeyLabels(graphics, "Hãy", "Không", -1);
                    break;

                case 2:
                    graphics.setColor(-1);
                    graphics.drawString("Phím bất kỳ để tiếp tục", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    System.out.println("****************************************************");
                    break;

                case 3:
                    Graphics g = graphics;
                    autoReplay = true;
                    g.setColor(16711680);
                    // Anchor 17 is HCENTER|TOP. The label sits four line heights above the bottom
                    // edge, and animFrame indexes menuLabels, so it must stay inside that array.
                    g.drawString(menuLabels[animFrame], 120, 320 - (font.getHeight() << 2), 17);
                    drawClippedRegion(g, ImageLoader.loadImage("/menu_1.png"), 0, 0, 240, 320, 0, 0, 0, 0);
                    switch (gameSpeed) {
                        case 0: {
                            // The prompt blinks: it is hidden on every frame where frameCounter is
                            // a multiple of 10.
                            if (frameCounter % 10 != 0) {
                                g.drawImage(ImageLoader.loadImage("/menu_4.png"), 120, 230, Graphics.HCENTER | Graphics.VCENTER);
                            }

                            // menu_2 holds 3 stacked frames. frameCounter / 5 % 3 picks the row,
                            // so each frame shows for 5 counts. At frameCounter 17 the row is 0
                            // (17 / 5 = 3, 3 % 3 = 0).
                            drawClippedRegion(g, ImageLoader.loadImage("/menu_2.png"), 0, frameCounter / 5 % 3 * ImageLoader.loadImage("/menu_2.png").getHeight() / 3, ImageLoader.loadImage("/menu_2.png").getWidth(), ImageLoader.loadImage("/menu_2.png").getHeight() / 3, 0, 36, 250, 0);
                            break;
                        }
                        case 1: {
                            if (animFrame == 4 && !creditsShown) {
                                // menu_6 holds frameDelay stacked rows. When animFrame is 4 and
                                // credits are not yet shown, the last row (frameDelay - 1, which
                                // is 9 by default) is drawn instead.
                                drawClippedRegion(g, ImageLoader.loadImage("/menu_6.png"), 0, (frameDelay - 1) * ImageLoader.loadImage("/menu_6.png").getHeight() / frameDelay, ImageLoader.loadImage("/menu_6.png").getWidth(), ImageLoader.loadImage("/menu_6.png").getHeight() / frameDelay, 0, 240 / 2, menuBaseY, 3);
                            } else {
                                drawClippedRegion(g, ImageLoader.loadImage("/menu_6.png"), 0, animFrame * ImageLoader.loadImage("/menu_6.png").getHeight() / frameDelay, ImageLoader.loadImage("/menu_6.png").getWidth(), ImageLoader.loadImage("/menu_6.png").getHeight() / frameDelay, 0, 240 / 2, menuBaseY, 3);
                            }

                            // menu_5 is split into left and right halves drawn at x 55 and 185.
                            // They shake by 2 pixels in opposite directions, switching every 3
                            // frames.
                            drawClippedRegion(g, ImageLoader.loadImage("/menu_5.png"), 0, 0, ImageLoader.loadImage("/menu_5.png").getWidth() / 2, ImageLoader.loadImage("/menu_5.png").getHeight(), 0, 110 / 2 + (frameCounter / 3 % 2 == 0 ? -2 : 2), menuBaseY, 3);
                            drawClippedRegion(g, ImageLoader.loadImage("/menu_5.png"), ImageLoader.loadImage("/menu_5.png").getWidth() / 2, 0, ImageLoader.loadImage("/menu_5.png").getWidth() / 2, ImageLoader.loadImage("/menu_5.png").getHeight(), 0, 370 / 2 + (frameCounter / 3 % 2 == 0 ? 2 : -2), menuBaseY, 3);
                        }
                        // Case 1 has no break; it falls into default, which does nothing.
                        default:
                            break;
                    }
                    break;

                case 6:
                    paintMenu(graphics);
                    break;

                case 7:
                    paintPageList(graphics);
                    break;

                case 8:
                    try {
                        // Loaded lazily once and kept in static fields. A failed load is ignored
                        // and leaves the field null.
                        if (backgroundImage2 == null) {
                            backgroundImage2 = Image.createImage("/last.png");
                        }
                        if (iconImage == null) {
                            iconImage = Image.createImage("/more.png");
                        }
                    } catch (Exception ex) {
                    }
                    g = graphics;
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                    g.drawImage(backgroundImage2, 0, 0, 0);
                    // Each setClip/drawImage pair shows one tile of more.png, with the image
                    // offset so the wanted region lands inside the clip. Here the clip at (80,160)
                    // with the image at (26,142) shows the 80x12 region starting at x 54, y 18.
                    g.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 12);
                    g.drawImage(iconImage, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 18, 0);
                    g.setClip(0, canvasHeight - 14, 12, 12);
                    // Clip (0,306) with the image at (-72,216) shows the 12x12 region at x 72, y
                    // 90.
                    g.drawImage(iconImage, -72, canvasHeight - 14 - 90, 0);
                    g.setClip(canvasWidth - 12, canvasHeight - 14, 12, 12);
                    g.drawImage(iconImage, canvasWidth - 12 - 84, canvasHeight - 14 - 90, 0);
                    break;

                case 9:
                    // Screen shake. The content is translated by castleHealth, the sign is
                    // flipped, and after drawing it is translated by the flipped value, which
                    // undoes the offset. With 3, the content moves +3 on one frame and -3 on the
                    // next. This relies on screenGraphics being the Graphics passed in.
                    if (bonus) {
                        screenGraphics.translate(castleHealth, 0);
                        castleHealth = -castleHealth;
                    }

                    paintScene2(graphics);

                    updateWipe();

                    if (bonus) {
                        screenGraphics.translate(castleHealth, 0);
                    }
                    break;

                case 12:
                    // The loading bar width grows in 8-pixel steps and repeats: 107, 115, 123,
                    // 131. At frameCounter 5: 5 / 2 = 2, 2 % 4 = 2, 2 << 3 = 16, giving a width of
                    // 123.
                    drawClippedRegion(graphics, ImageLoader.loadImage("/loading.png"), 0, 0, 107 + (frameCounter / 2 % 4 << 3), ImageLoader.loadImage("/loading.png").getHeight(), 0, 45, 160, 0);
                    break;

                case 13:
                    graphics.setColor(-1);
                    graphics.drawString("Haha Chúc mừng bạn nâng cấp ...", 120, 160, Graphics.HCENTER | Graphics.TOP);
                    break;

                case 14:
                    if (actionPhase == 0) {
                        paintScene2(graphics);
                        drawStoryDialogue(graphics);
                        updateWipe();
                    }
                    break;

                case 15:
                    drawLevelSelect(graphics);
                    updateWipe();
                    break;

                case 16:
                    drawPauseMenu(graphics);
                    updateWipe();
                    break;

                case 17:
                    drawHelpScreen(graphics);
                    break;

                case 18:
                    g = graphics;
                    g.setColor(0);
                    g.fillRect(0, 0, 240, 320);
                    g.setColor(-1);
                    g.setClip(0, 0, 240, 320);

                    switch (confirmChoice) {
                        case 0:
                            g.drawString("Cho dù để đọc lưu trữ!", 120, 160, 17);
                            // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, which place the
                            // soft-key labels in the bottom corners.
                            g.drawString("Hãy", 2, 318, 36);
                            g.drawString("Không", 238, 318, 40);
                            break;
                        case 1:
                            g.drawString("Các trò chơi không có kho lưu trữ!", 120, 160, 17);
                            g.drawString("Quay trở lại", 238, 318, 40);
                            break;
                    }
                    break;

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
                    Graphics screen = graphics;
                    // Short sequence for 128-wide screens. sceneFrame 1..20 shows backgroundImage
                    // on black, 21..40 shows logoFrames[2] on white, and 41..70 shows
                    // logoFrames[4]. After 70 the images are dropped and scene 3 follows.
                    if (paused3) {
                        sceneFrame++;
                        screen.setClip(0, 0, backdropWidth, backdropHeight);
                        System.out.println(new StringBuffer("sound_index= ").append(sceneFrame).toString());
                        if (sceneFrame > 70) {
                            backgroundImage = null;
                            logoFrames[4] = null;
                            logoFrames[2] = null;

                            setScene((byte) 3);
                            frameCount = 0;
                            break;
                        } else if (sceneFrame > 40) {
                            screen.setColor(16777215);
                            screen.fillRect(0, 0, backdropWidth, backdropHeight);
                            screen.drawImage(logoFrames[4], backdropWidth / 2, backdropHeight / 2 - 10, 3);
                            break;
                        } else if (sceneFrame > 20) {
                            screen.setColor(16777215);
                            screen.fillRect(0, 0, backdropWidth, backdropHeight);
                            screen.drawImage(logoFrames[2], backdropWidth / 2, backdropHeight / 2 - 10, 3);
                            break;
                        } else {
                            if (sceneFrame > 0) {
                                screen.setColor(0);
                                screen.fillRect(0, 0, backdropWidth, backdropHeight);
                                screen.drawImage(backgroundImage, backdropWidth / 2, backdropHeight / 2 - 20, 3);
                            }
                            break;
                        }
                    } else {
                        screen.setClip(0, 0, backdropWidth, backdropHeight);
                        // The logo shows for 21 paints, then sceneFrame restarts for the next
                        // step.
                        if (showingLogo) {
                            screen.setColor(0);
                            screen.fillRect(0, 0, backdropWidth, backdropHeight);
                            screen.drawImage(backgroundImage, backdropWidth / 2, backdropHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                            if (showingLogo) {
                                sceneFrame++;
                                if (sceneFrame > 20) {
                                    showingLogo = false;
                                    sceneFrame = 0;
                                }
                            }
                            break;
                        } else if (askingSound) {
                            screen.setColor(0);
                            screen.fillRect(0, 0, backdropWidth, backdropHeight);
                            screen.drawImage(backgroundImage, backdropWidth / 2, backdropHeight / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
                            sceneFrame++;
                            screen.setColor(16711680);
                            screen.drawImage(soundAskImage, 0, backdropHeight, Graphics.BOTTOM | Graphics.LEFT);
                            break;
                        } else if (playingSequence) {
                            // Advances one map step per paint and stops after mapGrid.length - 1
                            // steps.
                            ++frameCount;
                            if (frameCount >= mapGrid.length - 1) {
                                playingSequence = false;
                                sceneFrame = 0;
                            }

                            drawScene(screen);
                            break;
                        } else {
                            screen.setColor(0);
                            screen.fillRect(0, 0, screen.getClipWidth(), screen.getClipHeight());
                            drawScene(screen);
                            sceneFrame++;
                            // Leaves for scene 3 after 30 paints, once no dialog was shown or the
                            // player is in state 300 (Player.PREFETCHED, not started). All scene
                            // 21 images are then released.
                            if (sceneFrame > 30 && (!dialogShown || musicPlayer.getState() == 300)) {
                                setScene((byte) 3);
                                backgroundImage = null;
                                soundAskImage = null;
                                backdrop = null;
                                logoFrames = null;
                                bulletImage = null;
                                buttonImage = null;
                                frameCount = 0;
                            }
                            break;
                        }
                    }

                // Every branch of scene 21 ends in break, so control never falls into this case.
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
                    g = graphics;
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                    g.drawImage(backgroundImage2, 0, 0, 0);
                    // Same clip-and-offset tiling as scene 8, with wider windows.
                    g.setClip(canvasWidth / 2 - 60, canvasHeight / 2, 120, 12);
                    g.drawImage(iconImage, canvasWidth / 2 - 60, canvasHeight / 2, 0);
                    g.setClip(canvasWidth / 2 - 40, canvasHeight / 2 + 20, 120, 12);
                    g.drawImage(iconImage, canvasWidth / 2 - 40 - 60 - 60, canvasHeight / 2 + 20, 0);
                    g.setClip(0, canvasHeight - 14, 24, 12);
                    g.drawImage(iconImage, 0, canvasHeight - 14 - 90, 0);
                    // Cạnh phải

                    g.setClip(canvasWidth - 24, canvasHeight - 14, 24, 12);
                    g.drawImage(iconImage, canvasWidth - 24 - 24, canvasHeight - 14 - 90, 0);
                    break;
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
                    g = graphics;

                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    g.setColor(0);
                    g.fillRect(0, 0, canvasWidth, canvasHeight);
                    g.drawImage(backgroundImage2, 0, 0, 0);
                    g.setClip(canvasWidth / 2 - 40, canvasHeight / 2, 80, 48);
                    g.drawImage(iconImage, canvasWidth / 2 - 40 - 54, canvasHeight / 2 - 36, 0);
                    g.setClip(0, canvasHeight - 14, 24, 12);
                    g.drawImage(iconImage, 0, canvasHeight - 14 - 90, 0);
                    g.setClip(canvasWidth - 24, canvasHeight - 14, 24, 12);
                    g.drawImage(iconImage, canvasWidth - 24 - 48, canvasHeight - 14 - 90, 0);
                    break;
                }
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Achievement banner in the bottom 48-pixel band (y 272 to 320), drawn over any scene.
        // chengjiu.png holds achievementFrames stacked rows. The tick is bumped before the checks,
        // so phases 0, 2 and 3 last 2 paints and phase 1 lasts 40.
        if (achievementDirty) {
            Graphics screen = graphics;
            screen.setClip(0, 272, 240, 48);
            ++achievementTick;
            System.out.println(new StringBuffer("drawWancheng_h = ").append(achievementTick).toString());
            switch (achievementPhase) {
                case 0:
                    if (achievementTick == 2) {
                        ++achievementPhase;
                        achievementTick = 0;
                    }
                    drawClippedRegion(screen, ImageLoader.loadImage("/chengjiu.png"), 0, 0 * (ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames), ImageLoader.loadImage("/chengjiu.png").getWidth(), ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames, 0, 120 - ImageLoader.loadImage("/chengjiu.png").getWidth() / 2, 272, 0);
                    break;

                case 1:
                    if (achievementTick == 40) {
                        ++achievementPhase;
                        achievementTick = 0;
                    }
                    drawClippedRegion(screen, ImageLoader.loadImage("/chengjiu.png"), 0, 1 * (ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames), ImageLoader.loadImage("/chengjiu.png").getWidth(), ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames, 0, 120 - ImageLoader.loadImage("/chengjiu.png").getWidth() / 2, 272, 0);
                    break;

                case 2:
                    if (achievementTick == 2) {
                        ++achievementPhase;
                        achievementTick = 0;
                    }
                    drawClippedRegion(screen, ImageLoader.loadImage("/chengjiu.png"), 0, 2 * (ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames), ImageLoader.loadImage("/chengjiu.png").getWidth(), ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames, 0, 120 - ImageLoader.loadImage("/chengjiu.png").getWidth() / 2, 272, 0);
                    break;

                // Phase 3 repeats row 2, then clears achievementDirty to end the overlay and
                // resets the phase for the next one.
                case 3:
                    if (achievementTick == 2) {
                        achievementPhase = 0;
                        achievementTick = 0;
                        achievementDirty = false;
                    }
                    drawClippedRegion(screen, ImageLoader.loadImage("/chengjiu.png"), 0, 2 * (ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames), ImageLoader.loadImage("/chengjiu.png").getWidth(), ImageLoader.loadImage("/chengjiu.png").getHeight() / achievementFrames, 0, 120 - ImageLoader.loadImage("/chengjiu.png").getWidth() / 2, 272, 0);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Draws one page of wrapped helpText. The text is re-wrapped on every paint. If wrapping
     * returns null, only the black background is drawn.
     */
    private void paintPageList(Graphics screen) {
        screen.setClip(0, 0, 240, 320);
        screen.setColor(0);
        screen.fillRect(0, 0, 240, 320);
        hints = TextRenderer.wrapText(helpText, boxWidth - textOffset, 0);
        if (hints != null) {
            lineCount = hints.length;
            // A page holds helpLines lines starting at pageIndex * helpLines. A page past the end
            // draws no lines.
            int startLine = pageIndex * helpLines;
            int lineIndex = 0;

            while (startLine < hints.length && lineIndex < helpLines) {
                // Line y is 53 + lineIndex * (lineHeight + 2), so with 8 lines per page the last
                // starts 7 * (lineHeight + 2) below 53.
                TextRenderer.drawTextLine(screen, hints[startLine], 20, 53 + lineIndex * (lineHeight + 2), 0, -1, 20);
                ++startLine;
                ++lineIndex;
            }

            System.out.println(new StringBuffer("startLine =").append(startLine).append(",allPages ").append(lineCount).toString());
            screen.setColor(-1);
            screen.drawString("Chơi lô tô", 120, 5, 17);
            // Page total: 20 lines at 8 per page gives 20 / 8 = 2, which is below 8, so the total
            // shown is 3.
            screen.drawString(new StringBuffer("<<  ").append(pageIndex + 1).append(" / ").append(lineCount / helpLines < helpLines ? lineCount / helpLines + 1 : lineCount / helpLines).append("  >>").toString(), 120, 300, 17);
            screen.drawString("Quay trở lại", 238, 318, 40);
        }


    }

}
