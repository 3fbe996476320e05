import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;

public final class GameCanvas extends Canvas implements Runnable {

    public static boolean active = true;
    private static byte screenState;
    private static int frameCounter;
    public static int globalState;
    // width of one CJK glyph ('\u56fd') in the small font
    private static int cjkCharWidth = (gameFont = Font.getFont(64, 0, 8)).charWidth('\u56fd');
    private static int lineHeight = gameFont.getHeight();

    private int heldKeys;
    private int latchedKeys;
    private int releasedKeys;
    private boolean anyKeyDown = false;

    public static Graphics screenGraphics;
    public static int posX;
    public static int posY;
    public static int startX = 0;
    public static int startY = 0;
    public static Image[] sharedImages = new Image[3];

    private int actionPhase;
    private boolean musicEnabled;
    private int levelPage;
    private int[] levelGrades = new int[21];
    private int cellWidth = 32;
    private int talentIconSize = 30;
    private int smallTileSize = 19;
    public static int sharedCount;

    private boolean dragLeft;
    private boolean dragRight;
    private boolean dragUp;
    private boolean dragDown;

    private int selectedHero;
    private int menuCursor;

    private static Player musicPlayer;
    private static String[] midiMimeTypes = {"audio/x-tone-seq", "audio/midi", "audio/x-wav"};
    private static String currentSong = "";

    private int wipeX;
    private boolean wipeDone;

    static byte[] storyFlags = new byte[35];
    private String[] storyTexts;
    private String[] hints;
    private int pageIndex;
    private int lineCount;
    private int linesPerPage;
    private boolean showDialogBox;
    private int textScroll;
    private int textOffset;
    private int boxHeight;
    private int bottomY;
    private int boxWidth;
    private byte showPortrait;

    private String recordName;
    private RecordStore recordStore;
    private boolean suspended;
    private byte pendingScreen;
    private boolean pendingMusic;

    private Image backdrop;
    private Image[] logoFrames;
    private int backdropWidth;
    private static int sceneIndex = 0;
    private Image bulletImage;
    private Image buttonImage;
    private int backdropHeight;
    private int[] columnX;
    private int[] columnKeys;
    private int logoY;
    private int[][] mapGrid;

    protected final void pointerReleased(int x, int y) {
        this.anyKeyDown = false;
        this.dragLeft = false;
        this.dragRight = false;
        this.dragUp = false;
        this.dragDown = false;
    }

    protected final void pointerDragged(int x, int y) {
    }

    protected final void keyPressed(int keyCode) {
        this.anyKeyDown = true;
        int action;
        if ((action = keyToAction(keyCode)) != 0) {
            // A press sets the held and latched bits and clears any release recorded earlier for
            // the same key, so a quick press-release-press still reads as held.
            this.heldKeys |= action;
            this.releasedKeys &= ~action;
            this.latchedKeys |= action;
        }
    }

    protected final void keyReleased(int keyCode) {
        this.anyKeyDown = false;
        int action;
        if ((action = keyToAction(keyCode)) != 0) {
            // A release is only recorded here. The held and latched bits stay set until something
            // else clears them.
            this.releasedKeys |= action;
        }
    }

    // maps a key code to the game's own action bit
    private int keyToAction(int keyCode) {
      // Soft keys -6, -7, -10 and -11 map to bits 0x20000 to 0x100000. The digits '0' to '9'
      // (codes 48 to 57) map to bits 1<<0 to 1<<9, '*' to 1024 and '#' to 2048. Digits are tested
      // before getGameAction, so on a handset where '2' is also UP, only the digit bit is set. A
      // key with no mapping returns 0, and the callers then ignore it.
      return -6 == keyCode? 0x20000: -7 == keyCode? 0x40000: -10 == keyCode? 0x80000: -11 == keyCode? 0x100000: 48 == keyCode? 1: 49 == keyCode? 2: 50 == keyCode? 4: 51 == keyCode? 8: 52 == keyCode? 16: 53 == keyCode? 32: 54 == keyCode? 64: 55 == keyCode? 128: 56 == keyCode? 256: 57 == keyCode? 512: 35 == keyCode? 2048: 42 == keyCode? 1024: 2 == this.getGameAction(keyCode)? 4096: 5 == this.getGameAction(keyCode)? 8192: 1 == this.getGameAction(keyCode)? 16384: 6 == this.getGameAction(keyCode)? 32768: 8 == this.getGameAction(keyCode)? 65536: 0;
    }

  // folds game-action and number-key bits into one direction/command mask
  private static int directionBits(int actions) {
    // Each direction accepts either the game action or the matching number key. LEFT or '4' gives
    // 1, RIGHT or '6' gives 2, UP or '2' gives 4, DOWN or '8' gives 8, and FIRE or '5' gives 16.
    // For example, '4' held with FIRE gives 17. Only the first two soft keys come through (32 and
    // 64); the -10 and -11 bits are dropped.
    int count = 0;
    if ((actions & 0x1000) != 0 || (actions & 0x10) != 0) count += 1;
    if ((actions & 0x2000) != 0 || (actions & 0x40) != 0) count += 2;
    if ((actions & 0x4000) != 0 || (actions & 4) != 0) count += 4;
    if ((actions & 0x8000) != 0 || (actions & 0x100) != 0) count += 8;
    if ((actions & 0x10000) != 0 || (actions & 0x20) != 0) count += 16;
    if ((actions & 0x20000) != 0) count += 32;
    if ((actions & 0x40000) != 0) count += 64;
    return count;
  }

    private void drawPauseMenu(Graphics graphics) {
        graphics.drawImage(ImageCache.get("/pause.png"), 0, 0, 0);
        drawClippedRegion(graphics, ImageCache.get("/guanqia_2.png"), 0, 17, ImageCache.get("/guanqia_2.png").getWidth(), 17, 0, 120, 30, 3);
        for (int i = 0; i < 7; i++) {
            // The seven heroes sit in a 4-column grid, 45 px apart horizontally and 43 px
            // vertically. For example, hero 5 is at column 1, row 1, which is (75, 89). Each hero
            // uses the left half of hero_1.png.
            drawClippedRegion(graphics, ImageCache.get("/hero_1.png"), 0, 0, ImageCache.get("/hero_1.png").getWidth() / 2, ImageCache.get("/hero_1.png").getHeight(), 0, 30 + i % 4 * 45, 46 + i / 4 * 43, 0);
            drawClippedRegion(graphics, ImageCache.get("/ui_tou.png"), i * this.cellWidth, 0, this.cellWidth, this.cellWidth, 0, 35 + i % 4 * 45, 51 + i / 4 * 43, 0);
        }
        // The right half of hero_1.png is drawn over the selected hero's cell only.
        drawClippedRegion(graphics, ImageCache.get("/hero_1.png"), ImageCache.get("/hero_1.png").getWidth() / 2, 0, ImageCache.get("/hero_1.png").getWidth() / 2, ImageCache.get("/hero_1.png").getHeight(), 0, 30 + this.selectedHero % 4 * 45, 46 + this.selectedHero / 4 * 43, 0);
        graphics.setColor(12682501);
        graphics.drawRect(20, 130, 200, 145);
        graphics.setColor(4073222);
        graphics.drawLine(20, 191, 220, 191);
        drawClippedRegion(graphics, ImageCache.get("/guoguanpingjia.png"), 0, 26, ImageCache.get("/guoguanpingjia.png").getWidth(), 13, 0, 12, 135, 0);
        drawClippedRegion(graphics, ImageCache.get("/kuang_1.png"), 0, 0, ImageCache.get("/kuang_1.png").getWidth(), ImageCache.get("/kuang_1.png").getHeight(), 0, 25, 150, 0);
        drawClippedRegion(graphics, ImageCache.get("/guoguanpingjia.png"), 0, 13, ImageCache.get("/guoguanpingjia.png").getWidth(), 13, 0, 12, 195, 0);
        drawClippedRegion(graphics, ImageCache.get("/kuang_2.png"), 0, 0, ImageCache.get("/kuang_2.png").getWidth(), ImageCache.get("/kuang_2.png").getHeight(), 0, 25, 212, 0);
        drawClippedRegion(graphics, ImageCache.get("/kuang_2.png"), 0, 0, ImageCache.get("/kuang_2.png").getWidth(), ImageCache.get("/kuang_2.png").getHeight(), 0, 25, 247, 0);
        drawClippedRegion(graphics, ImageCache.get("/ui_ji1.png"), this.selectedHero * this.talentIconSize, 0, this.talentIconSize, this.talentIconSize, 0, 29, 153, 20);
        drawClippedRegion(graphics, ImageCache.get("/tianfu_1.png"), 0, 13 * this.selectedHero, ImageCache.get("/tianfu_1.png").getWidth(), 13, 0, 72, 135, 0);
        drawClippedRegion(graphics, ImageCache.get("/tianfu_2.png"), 0, 27 * this.selectedHero, ImageCache.get("/tianfu_2.png").getWidth(), 27, 0, 66, 155, 0);
        // Each hero has two icons side by side, so hero h starts at 2 * h * smallTileSize. For
        // example, hero 2 uses x 76 and 95.
        drawClippedRegion(graphics, ImageCache.get("/ui_ji2.png"), this.selectedHero * this.smallTileSize << 1, 0, this.smallTileSize, this.smallTileSize, 0, 29, 215, 20);
        drawClippedRegion(graphics, ImageCache.get("/ui_ji2.png"), this.smallTileSize + (this.selectedHero * this.smallTileSize << 1), 0, this.smallTileSize, this.smallTileSize, 0, 29, 250, 20);
        drawClippedRegion(graphics, ImageCache.get("/ji_1.png"), 0, 26 * this.selectedHero, ImageCache.get("/ji_1.png").getWidth(), 13, 0, 72, 195, 0);
        // ji_1.png gives each hero 26 px: two 13 px strips.
        drawClippedRegion(graphics, ImageCache.get("/ji_1.png"), 0, 26 * this.selectedHero + 13, ImageCache.get("/ji_1.png").getWidth(), 13, 0, 132, 195, 0);
        drawClippedRegion(graphics, ImageCache.get("/ji_2.png"), 0, 54 * this.selectedHero, ImageCache.get("/ji_2.png").getWidth(), 27, 0, 66, 212, 0);
        // ji_2.png gives each hero 54 px: two 27 px strips.
        drawClippedRegion(graphics, ImageCache.get("/ji_2.png"), 0, 54 * this.selectedHero + 27, ImageCache.get("/ji_2.png").getWidth(), 27, 0, 66, 247, 0);
    }

    /**
     * This list should match the images drawPauseMenu fetches.
     */
    private static void releasePauseImages() {
        ImageCache.release("/ji_1.png");
        ImageCache.release("/ji_2.png");
        ImageCache.release("/ui_ji1.png");
        ImageCache.release("/ui_ji2.png");
        ImageCache.release("/tianfu_2.png");
        ImageCache.release("/tianfu_1.png");
        ImageCache.release("/tianfu_1.png");
        ImageCache.release("/kuang_1.png");
        ImageCache.release("/kuang_2.png");
        ImageCache.release("/guoguanpingjia.png");
        ImageCache.release("/hero_1.png");
        ImageCache.release("/ui_tou.png");
        ImageCache.release("/guanqia_2.png");
        ImageCache.release("/pause.png");
    }

    private void drawLevelSelect(Graphics graphics) {
        graphics.drawImage(ImageCache.get("/pause.png"), 0, 0, 0);
        // guanqia_1.png holds 6 equal cells. Cell 5 is the empty slot, and a grade g from 1 to 5
        // overlays cell g - 1.
        int cellW = ImageCache.get("/guanqia_1.png").getWidth() / 6;
        int height = ImageCache.get("/guanqia_1.png").getHeight();
        drawClippedRegion(graphics, ImageCache.get("/guanqia_2.png"), 0, 0, ImageCache.get("/guanqia_2.png").getWidth(), 17, 0, 120, 30, 3);
        graphics.setColor(12682501);
        graphics.drawRect(21, 188, 200, 85);
        // Page 1 offsets the cursor by 15, so description and star lookups cover levels 0 to 17.
        // Anchor 17 (TOP|HCENTER) centres the text at x 120.
        graphics.drawString(LevelData.levelDescriptions[menuCursor + (levelPage == 0 ? 0 : 15)], 120, 238, 17);
        drawClippedRegion(graphics, ImageCache.get("/guoguanpingjia.png"), 0, 0, ImageCache.get("/guoguanpingjia.png").getWidth(), 13, 0, 22, 195, 0);
        // Stars 0 to 3 use the first icon, stars 4 to 6 the second, and any further stars the
        // third. The stars are spaced 15 px apart.
        for (int i = 0; i < LevelData.levelStars[menuCursor + (levelPage == 0 ? 0 : 15)]; i++) {
            if (i < 4) {
                drawClippedRegion(graphics, ImageCache.get("/guanqia_4.png"), 0, 0, 13, 13, 0, 66 + i * 15, 195, 0);
            }
            if (i >= 4 && i < 7) {
                drawClippedRegion(graphics, ImageCache.get("/guanqia_4.png"), 13, 0, 13, 13, 0, 66 + i * 15, 195, 0);
            }
            if (i > 6) {
                drawClippedRegion(graphics, ImageCache.get("/guanqia_4.png"), 26, 0, 13, 13, 0, 66 + i * 15, 195, 0);
            }
        }
        // Page 0 shows levels 0 to 14; page 1 shows only 15 to 17. The grid has 5 columns 38 px
        // apart and rows 47 px apart.
        for (int i = 0; i < 15; i++) {
            if (levelPage == 0) {
                drawClippedRegion(graphics, ImageCache.get("/guanqia_1.png"), cellW * 5, 0, cellW, height, 0, 22 + i % 5 * 38, 52 + i / 5 * 47, 0);
                if (this.levelGrades[i] != 0) {
                    drawClippedRegion(graphics, ImageCache.get("/guanqia_1.png"), (this.levelGrades[i] - 1) * cellW, 0, cellW, height, 0, 22 + i % 5 * 38, 52 + i / 5 * 47, 0);
                }
            } else if (i < 3) {
                drawClippedRegion(graphics, ImageCache.get("/guanqia_1.png"), cellW * 5, 0, cellW, height, 0, 22 + i % 5 * 38, 52 + i / 5 * 47, 0);
                if (this.levelGrades[i + 15] != 0) {
                    drawClippedRegion(graphics, ImageCache.get("/guanqia_1.png"), (this.levelGrades[i + 15] - 1) * cellW, 0, cellW, height, 0, 22 + i % 5 * 38, 52 + i / 5 * 47, 0);
                }
            }
        }
        // The cursor cycles through 4 frames, 38 px apart. Cursor 7 sits at (97, 99).
        drawClippedRegion(graphics, ImageCache.get("/guanqia_3.png"), (frameCounter % 4) * 38, 0, ImageCache.get("/guanqia_3.png").getWidth() / 4, 37, 0, 21 + menuCursor % 5 * 38, 52 + menuCursor / 5 * 47, 0);
    }

    private static void releaseLevelSelectImages() {
        ImageCache.release("/guanqia_1.png");
        ImageCache.release("/guanqia_2.png");
        ImageCache.release("/guanqia_3.png");
        ImageCache.release("/guoguanpingjia.png");
        ImageCache.release("/guanqia_4.png");
        ImageCache.release("/pause.png");
    }

    public final void playMusic(String name, boolean loop, int index) {
        // State 400 is Player.STARTED. While a song is playing, no other song can be started
        // through this method.
        if (!this.musicEnabled || (musicPlayer != null && musicPlayer.getState() == 400)) return;
        // the index argument is ignored: music is always loaded as MIDI
        int mimeIndex = 1;
        boolean loopFlag = loop;
        String songName = name;
        GameCanvas canvas = this;
        if (!currentSong.equals(songName)) {
            stopMusic();
            canvas.loadMusic(songName, loopFlag, mimeIndex);
            // Failures are only printed, so a missing or unplayable song never stops the game.
            try {
                if (musicPlayer != null) {
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    musicPlayer.start();
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer("\u00c2m nh\u1ea1c l\u00e0 m\u1ed9t sai l\u1ea7m").append(songName).toString());
                e.printStackTrace();
            }
        }
    }

    private void loadMusic(String name, boolean loop, int index) {
        try {
            InputStream inputStream;
            // The resource is looked up as "/" + name + ".mid". If it is absent, musicPlayer stays
            // null and playMusic skips starting it.
            if ((inputStream = this.getClass().getResourceAsStream(new StringBuffer("/").append(name).append(".mid").toString())) != null) {
                musicPlayer = Manager.createPlayer(inputStream, midiMimeTypes[index]);
                musicPlayer.realize();
                if (loop) {
                    // The loop count is set before the player starts, because a started player
                    // rejects setLoopCount. A value of -1 repeats the song indefinitely.
                    musicPlayer.setLoopCount(-1);
                }
            }
            System.gc();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void stopMusic() {
        try {
            if (musicPlayer != null) {
                // Order matters: stop, then deallocate, then close. If any of these throws,
                // musicPlayer is not nulled and currentSong is not cleared.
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

    private void updateWipe() {
        if (!this.wipeDone) {
            // The wipe ends only when wipeX hits exactly 0, so its start value must be a multiple
            // of 8. 240 is 30 steps.
            this.wipeX -= 8;
            screenGraphics.setColor(0);
            screenGraphics.setClip(0, 0, 240, 320);
            screenGraphics.fillRect(this.wipeX, 0, 4, 320);
            screenGraphics.fillRect(this.wipeX - 13, 0, 8, 320);
            screenGraphics.fillRect(this.wipeX - 26, 0, 10, 320);
            // The solid area ends 28 px left of the lead bar. When wipeX is below 28 the width is
            // negative, and fillRect draws nothing.
            screenGraphics.fillRect(0, 0, this.wipeX - 28, 320);
            if (this.wipeX == 0) {
                this.wipeDone = true;
                // Resetting to 240 here readies the next wipe; wipeDone still has to be cleared
                // before it runs.
                this.wipeX = 240;
            }
        }
    }

    private void drawStoryDialogue(Graphics graphics) {
        Object placeholder = null;
        this.showPortrait = 1;
        // The first storyFlags entry still at 0 picks the step shown. A step stays on screen until
        // that flag becomes nonzero. After flag 7, the flag index and the storyTexts index drift
        // apart: flag 9 uses text 8, flag 11 uses text 9, and so on. If every flag is set, no
        // branch runs and hints keeps its last value.
        if (storyFlags[0] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[0], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[1] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[1], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[2] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[2], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[3] == 0) {
            this.showDialogBox = false;
            hints = null;
            drawScrollingText(storyTexts[3], 40);
        } else if (storyFlags[4] == 0) {
            this.showPortrait = 0;
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[4], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[5] == 0) {
            this.showDialogBox = false;
            hints = null;
            drawScrollingText(storyTexts[5], 40);
        } else if (storyFlags[6] == 0) {
            this.showPortrait = 0;
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[6], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[7] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[7], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[8] == 0) {
            // Steps 8, 10, 12, 14 and 18 show neither a box nor text.
            this.showDialogBox = false;
            hints = null;
        } else if (storyFlags[9] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[8], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[10] == 0) {
            this.showDialogBox = false;
            hints = null;
        } else if (storyFlags[11] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[9], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[12] == 0) {
            this.showDialogBox = false;
            hints = null;
        } else if (storyFlags[13] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[10], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[14] == 0) {
            this.showDialogBox = false;
            hints = null;
        } else if (storyFlags[15] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[11], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[16] == 0) {
            this.showDialogBox = false;
            hints = null;
            drawScrollingText(storyTexts[12], 40);
        } else if (storyFlags[17] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[13], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[18] == 0) {
            this.showDialogBox = false;
            hints = null;
        } else if (storyFlags[19] == 0) {
            this.showDialogBox = true;
            this.showPortrait = 0;
            hints = TextUtil.wrapText(storyTexts[14], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[20] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[15], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[21] == 0) {
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[16], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[22] == 0) {
            this.showDialogBox = false;
            hints = null;
            drawScrollingText(storyTexts[17], 40);
        } else if (storyFlags[23] == 0) {
            this.showDialogBox = false;
            hints = null;
            drawScrollingText(storyTexts[18], 40);
        } else if (storyFlags[24] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[19], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[25] == 0) {
            this.showDialogBox = false;
            hints = null;
            drawScrollingText(storyTexts[20], 40);
        } else if (storyFlags[26] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            this.showPortrait = 0;
            hints = TextUtil.wrapText(storyTexts[21], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[27] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[22], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[28] == 0) {
            this.showDialogBox = false;
            hints = null;
            drawScrollingText(storyTexts[23], 40);
        } else if (storyFlags[29] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[24], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[30] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[25], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[31] == 0) {
            this.showDialogBox = false;
            hints = null;
            drawScrollingText(storyTexts[26], 40);
        } else if (storyFlags[32] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[27], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[33] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[28], this.boxWidth - this.textOffset, 0);
        } else if (storyFlags[34] == 0) {
            this.textScroll = 0;
            this.showDialogBox = true;
            hints = TextUtil.wrapText(storyTexts[29], this.boxWidth - this.textOffset, 0);
        }
        // The clip keeps story drawing to the top 272 rows.
        graphics.setClip(0, 0, 240, 272);
        if (this.showDialogBox) {
            TextUtil.fillPanel(graphics, 0, this.bottomY, this.boxWidth, this.boxHeight);
            drawTextBoxFrame(graphics, 240, this.bottomY);
        }
        if (hints != null) {
            if (this.showPortrait == 1) {
                // Anchor 36 (BOTTOM|LEFT) at bottomY puts the portrait directly above the top of
                // the box.
                graphics.drawImage(ImageCache.get("/meinv.png"), 0, this.bottomY, 36);
            }
            this.lineCount = hints.length;
            // Paging starts at pageIndex * linesPerPage. For example, with 3 lines per page, page
            // 1 shows wrapped lines 3 to 5.
            int first = pageIndex * this.linesPerPage;
            int row1 = 0;
            for (; first < hints.length && row1 < this.linesPerPage; first++, row1++) {
                TextUtil.drawText(graphics, hints[first], 20, this.bottomY + 13 + row1 * lineHeight + 2, 0, -1, 20);
            }
            // Resetting here makes the next scrolling step start again from the right edge.
            this.textScroll = 0;
        }
    }

    private static void drawTextBoxFrame(Graphics graphics, int x, int y) {
        // tiao.png stacks 4 frames vertically. The frame advances every 3 ticks; for example,
        // frameCounter 7 shows frame 2.
        int frameHeight = ImageCache.get("/tiao.png").getHeight() / 4;
        drawClippedRegion(graphics, ImageCache.get("/tiao.png"), 0, frameCounter / 3 % 4 * frameHeight, ImageCache.get("/tiao.png").getWidth(), frameHeight, 0, 240, y, 40);
    }

    private void drawScrollingText(String text, int MAX_NUM) {
        TextUtil.fillPanel(screenGraphics, 0, 232, 240, 40);
        drawTextBoxFrame(screenGraphics, 240, 232);
        this.textScroll += 3;
        screenGraphics.setClip(10, 232, 220, 40);
        // Anchor 36 is BOTTOM|LEFT, so the text's left edge starts at x 240 and moves left by
        // textScroll.
        TextUtil.drawText(screenGraphics, text, 240 - this.textScroll, 262, 0, -1, 36);
        // The ticker wraps only after it has moved its full text width past the right edge. For
        // example, 10 glyphs at 12 px each wrap after 240 + 120 = 360 px, which is 120 calls at 3
        // px each.
        if (this.textScroll >= 240 + text.length() * cjkCharWidth) {
            this.textScroll = 0;
        }
        screenGraphics.setClip(0, 0, 236, 272);
    }

    private void openRecordStore() {
        try {
            // Passing true creates the store if it does not exist. On failure, recordStore keeps
            // its previous value.
            recordStore = RecordStore.openRecordStore(recordName, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected final void hideNotify() {
        // If the canvas is hidden while already on screen 19, nothing is saved, so the screen
        // remembered from before survives a second hide.
        if (screenState != 19) {
            this.suspended = true;
            this.pendingMusic = this.musicEnabled;
            this.pendingScreen = screenState;
            // Only screen 14 resets actionPhase to 1.
            if (screenState != 9 && screenState == 14) {
                this.actionPhase = 1;
            }
        }
        stopMusic();
        this.setScene((byte)19);
    }

    protected final void showNotify() {
        // This only clears the flag. The saved screen and music are not restored here.
        this.suspended = false;
    }

    private void drawScene(Graphics graphics) {
        graphics.setClip(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        graphics.setColor(0);
        graphics.fillRect(0, 0, graphics.getClipWidth(), graphics.getClipHeight());
        // Anchor 3 is HCENTER|VCENTER, so centring at half the backdrop size places its top-left
        // corner at (0, 0).
        graphics.drawImage(backdrop, this.backdropWidth / 2, this.backdropHeight / 2, 3);
        for (int i = 0; i < 3; i++) {
            // Each mapGrid row holds three (type, value) pairs, one per column, at indices 2i and
            // 2i+1. A type of -1 leaves that column empty.
            if (this.mapGrid[sceneIndex][i << 1] == -1) continue;
            int x = this.columnX[i];
            // Type 3 forces the left column position and type 4 the right one, whichever column
            // the pair sits in.
            if (this.mapGrid[sceneIndex][i << 1] == 3) {
                x = this.columnX[0];
            } else if (this.mapGrid[sceneIndex][i << 1] == 4) {
                x = this.columnX[2];
            }
            // Type 5 picks its image by matching the value against columnKeys. Every other type
            // draws logoFrames[type], shifted down by the value.
            if (this.mapGrid[sceneIndex][i << 1] == 5) {
                // The bullet and button images are moved 1 px left in columns 1 and 2 only.
                int[] offsets = new int[3];
                offsets[1] = -1;
                offsets[2] = -1;
                int[] shifts = offsets;
                if (this.mapGrid[sceneIndex][(i << 1) + 1] == this.columnKeys[0]) {
                    graphics.drawImage(bulletImage, x + shifts[i], this.logoY + 55, 17);
                } else if (this.mapGrid[sceneIndex][(i << 1) + 1] == this.columnKeys[1]) {
                    graphics.drawImage(logoFrames[this.mapGrid[sceneIndex][i << 1]], x, this.logoY + 28 + 55, 3);
                } else if (this.mapGrid[sceneIndex][(i << 1) + 1] == this.columnKeys[2]) {
                    graphics.drawImage(buttonImage, x + shifts[i], this.logoY + 55, 17);
                }
            } else {
                graphics.drawImage(logoFrames[this.mapGrid[sceneIndex][i << 1]], x, this.mapGrid[sceneIndex][(i << 1) + 1] + this.logoY + 28 + 55, 3);
            }
        }
    }
}
