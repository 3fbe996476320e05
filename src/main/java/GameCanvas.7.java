import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Canvas for one level of play: it reads keys and touch flags, moves the map cursor, runs the
 * build and tower menus, the pause menu with saving, the dialog pages, and paints each game state.
 * Most state is static, so it is shared by everything that uses this class.
 */
public final class GameCanvas extends Canvas implements Runnable {
    //怪物
    public static Enemy[] enemies;
    private int[] pathX;
    private int[] pathY;
    public static boolean soundOn = true;
    public static int level = 0;
    public static int coins;
    private static Vector towers;
    private byte selectedBuildType;
    private byte buildType = 1;
    public static int gold = 3500;
    private static boolean buildAllowed;
    //地图
    public static Image background;
    private static int frameCount;
    private boolean paused;
    //游戏的状态 0 游戏开始 1 游戏进行中 2 游戏暂停 3 游戏结束 4 游戏死亡 5 对话
    private byte gameState = 5;
    private int pauseIndex;
    private Animation cursorAnim;
    private AnimationState cursorAnimState;
    private Animation snipeAnim;
    private AnimationState snipeAnimState;
    private static boolean snipeActive;
    private Animation effectAnim;
    private AnimationState effectAnimState;
    private boolean effectPlaying;
    private static int[] achieved = new int[13];
    public static int score;
    private int perfectClears;
    private int[] clearedFlags = new int[21];
    private int[] skillUsedFlags = new int[7];
    static Font font;
    private static int lineHeight = font.getHeight();
    private boolean keyHeld = false;
    public static int chosenIndex = 0;
    public static int[] costs = new int[7];
    private static int health = 15;
    private static boolean levelCleared;
    private static int waveIndex = 1;
    private byte beginFrame = 0;
    private int enemyEnd = 0;
    public static int enemyStart = 0;
    public static Graphics screenGraphics;
    /**
     * Map scroll offsets are 0 or negative, and they are added to map coordinates when drawing.
     */
    public static int mapOffsetX;
    public static int mapOffsetY;
    /**
     * Cursor position on the map in pixels, always a multiple of 16; dividing by 16 gives the
     * tile.
     */
    private static int cursorMapX;
    private static int cursorMapY;
    /**
     * Cursor position on screen in pixels. It is kept between 0 and 208 across and between 0 and
     * 240 down.
     */
    private int cursorX;
    private int cursorY;
    public static int mapWidth = 0;
    public static int mapHeight = 0;
    public static Image[] icons = new Image[3];//游戏菜单背景
    private int playTicks;
    private int timeCounter;
    private boolean musicOn;
    private int gameMode;
    private static boolean buildMenuOpen;
    private static boolean towerMenuOpen;
    private static boolean sellRequested;
    private static boolean firstOption = true;
    private int sideOption = 1;
    private static boolean waveStarted = false;
    private int waveTimer;
    private int[] clearTime = new int[3];
    private int bannerX;
    private int saveTipTimer;
    private boolean saveTipVisible;
    private boolean skillTriggered;
    private int rating;
    private int ratingTicks;
    private int ratingX = 89;
    private int ratingY = 62;
    private int[] levelRatings = new int[21];
    private int pauseItemCount = 5;
    private boolean cursorAnimPlaying;
    private int markerX;
    private int markerY;
    private boolean skillReady = true;
    private static boolean onTower = false;
    private String effectPath;
    public static int enemyCount;
    public static int spawnTimer;
    private static boolean towerConfirmed = false;
    private int snipeTarget;
    private boolean fireTouched;
    private boolean speedTouched;
    private boolean skillTouched;
    private boolean waveTouched;
    private int holdTicks;
    static byte[] cellFlags = new byte[35];
    private String[] dialogLines;
    private int dialogPage;
    private int dialogLineCount;
    private int linesPerPage;
    private boolean dialogVisible;
    private int textScroll;
    private int textMargin;
    private int boxHeight;
    private int boxY;
    private int boxWidth;
    private String recordName;
    private RecordStore recordStore;
    private int dialogIndex;

    /**
     * Reads fresh and held keys for the current gameState. In state 1 the cursor moves only while
     * no menu is open and no cursor animation is playing.
     */
    private void handleInput(int pressedKeys, int heldKeys) {
        // While the effect animation plays, all input is dropped, in every state.
        if (!effectPlaying) {
            switch (gameState) {
                case 0:
                    return;
                case 1:
                    {
                        if (keyHeld) {
                            holdTicks++;
                        } else {
                            holdTicks = 0;
                        }
                        // after a short hold the repeating key state moves the cursor
                        int keys;
                        // For the first 6 frames of a hold only fresh presses count. After that
                        // the held state repeats the move on every frame.
                        if (holdTicks < 6) {
                            keys = pressedKeys;
                        } else {
                            keys = heldKeys;
                        }
                        if (!buildMenuOpen && !towerMenuOpen && !cursorAnimPlaying) {
                            // the map scrolls once the cursor reaches the screen edge
                            if ((mapKey(keys) & 4) != 0) {
                                if (cursorY > 0) {
                                    cursorY -= 16;
                                } else {
                                    cursorY = 0;
                                    if (mapOffsetY < 0) {
                                        mapOffsetY += 16;
                                    } else {
                                        mapOffsetY = 0;
                                    }
                                }
                                if (cursorMapY > 0) {
                                    cursorMapY -= 16;
                                }
                            } else if ((mapKey(keys) & 8) != 0) {
                                if (cursorY < 240) {
                                    cursorY += 16;
                                } else {
                                    cursorY = 240;
                                    // Once the cursor sits at the bottom row the map scrolls
                                    // instead, but no further than 272 - mapHeight. For a
                                    // 400-pixel map that limit is -128.
                                    if (mapOffsetY > 272 - mapHeight) {
                                        mapOffsetY -= 16;
                                    } else {
                                        mapOffsetY = 272 - mapHeight;
                                    }
                                }
                                // The map cursor stops two tiles short of the map edge, for
                                // example at 368 on a 400-pixel map.
                                if (cursorMapY < mapHeight - 32) {
                                    cursorMapY += 16;
                                }
                            } else if ((mapKey(keys) & 1) != 0) {
                                if (cursorX > 0) {
                                    cursorX -= 16;
                                } else {
                                    cursorX = 0;
                                    if (mapOffsetX < 0) {
                                        mapOffsetX += 16;
                                    } else {
                                        mapOffsetX = 0;
                                    }
                                }
                                if (cursorMapX > 0) {
                                    cursorMapX -= 16;
                                }
                            } else if ((mapKey(keys) & 2) != 0) {
                                if (cursorX < 208) {
                                    cursorX += 16;
                                } else {
                                    cursorX = 208;
                                    // Same edge scroll for the right side. A 320-pixel-wide map
                                    // stops at 240 - 320 = -80.
                                    if (mapOffsetX > 240 - mapWidth) {
                                        mapOffsetX -= 16;
                                    } else {
                                        mapOffsetX = 240 - mapWidth;
                                    }
                                }
                                if (cursorMapX < mapWidth - 32) {
                                    cursorMapX += 16;
                                }
                            }
                        }
                        if (buildMenuOpen) {
                            if ((pressedKeys & 2) != 0) {
                                buildType = 1;
                            } else if ((pressedKeys & 8) != 0) {
                                buildType = 2;
                            } else if ((pressedKeys & 0x80) != 0) {
                                buildType = 3;
                            } else if ((pressedKeys & 0x200) != 0) {
                                buildType = 4;
                            }
                            if ((mapKey(pressedKeys) & 0x10) == 0 && !fireTouched) {
                                if ((mapKey(pressedKeys) & 0x40) != 0) {
                                    buildMenuOpen = false;
                                    closeBuildMenu();
                                }
                            } else {
                                selectedBuildType = buildType;
                                // The tower is built only if there is enough gold for it. The cost
                                // array index is the type minus 1.
                                if (gold >= GameData.towerCosts[selectedBuildType - 1]) {
                                    towerAction(0);
                                }
                                // With or without gold, a confirm always resets the choice to type
                                // 1 and closes the menu.
                                buildType = 1;
                                buildMenuOpen = false;
                                closeBuildMenu();
                            }
                        } else if (towerMenuOpen) {
                            // The same key and touch flag also toggle fast mode further down in
                            // this frame.
                            if ((pressedKeys & 0x800) != 0 || speedTouched) {
                                sellRequested = true;
                                towerMenuOpen = false;
                                towerAction(1);
                            }
                            if ((pressedKeys & 2) != 0) {
                                firstOption = true;
                            } else if ((pressedKeys & 8) != 0) {
                                firstOption = false;
                            } else if ((pressedKeys & 4) != 0) {
                                sideOption = 1;
                            } else if ((pressedKeys & 0x100) != 0) {
                                sideOption = 2;
                            }
                            if ((mapKey(pressedKeys) & 0x10) == 0 && !fireTouched) {
                                if ((mapKey(pressedKeys) & 0x40) != 0) {
                                    towerMenuOpen = !towerMenuOpen;
                                    closeTowerMenu();
                                }
                            } else {
                                towerMenuOpen = !towerMenuOpen;
                                onTower = false;
                                towerConfirmed = true;
                                closeTowerMenu();
                            }
                        } else if ((mapKey(pressedKeys) & 0x10) != 0) {
                            selectedBuildType = 0;
                            // Tile code 4 marks a tower cell. Fire opens or closes the tower menu
                            // there; elsewhere the build menu opens only while buildAllowed is
                            // set.
                            if (GameMap.tileAt(cursorMapX / 16, cursorMapY / 16) == 4) {
                                onTower = true;
                            } else {
                                onTower = false;
                            }
                            if (onTower) {
                                towerMenuOpen = !towerMenuOpen;
                            } else if (buildAllowed) {
                                buildMenuOpen = true;
                            } else {
                                buildMenuOpen = false;
                            }
                        }
                        if ((pressedKeys & 1) != 0 || waveTouched) {
                            waveStarted = true;
                            startWave();
                        }
                        // The skill fires once, because skillReady is cleared below, and never
                        // when skill 6 is chosen.
                        if (((pressedKeys & 0x400) != 0 || skillTouched) && skillReady && chosenIndex != 6) {
                            if (skillReady) {
                                GameData.skillFlag = 1;
                            }
                            if (chosenIndex == 1) {
                                if (!snipeActive) {
                                    snipeActive = true;
                                    snipeAnim = ImageLoader.loadAnimation("/a/juji.dat");
                                    snipeAnimState = new AnimationState();
                                    snipeTarget = TextRenderer.findTarget(enemyStart, enemyCount);
                                    if (enemies[snipeTarget].hp < 0) {
                                        snipeActive = false;
                                    }
                                }
                            } else if (chosenIndex == 3 || chosenIndex == 4) {
                                skillTriggered = true;
                            }
                            skillReady = false;
                        }
                        if ((pressedKeys & 0x800) != 0 || speedTouched) {
                            if (GameData.fastMode) {
                                GameData.fastMode = false;
                                GameData.frameDelay = GameData.normalDelay;
                            } else {
                                GameData.fastMode = true;
                                GameData.frameDelay = GameData.fastDelay;
                            }
                        }
                        if ((mapKey(pressedKeys) & 0x20) != 0) {
                            paused = true;
                            gameState = 2;
                            return;
                        }
                        break;
                    }
                case 2:
                    {
                        int itemCount;
                        // In mode 1 the pause menu has one item fewer, and items 2 and 3 lead to
                        // other screens instead of saving.
                        if (gameMode == 1) {
                            itemCount = pauseItemCount - 1;
                        } else {
                            itemCount = pauseItemCount;
                        }
                        // The index wraps at both ends, so up from 0 goes to the last item.
                        if ((mapKey(pressedKeys) & 4) != 0) {
                            if (pauseIndex <= 0) {
                                pauseIndex = itemCount - 1;
                            } else {
                                pauseIndex--;
                            }
                            saveTipVisible = false;
                        } else if ((mapKey(pressedKeys) & 8) != 0) {
                            if (pauseIndex >= itemCount - 1) {
                                pauseIndex = 0;
                            } else {
                                pauseIndex++;
                            }
                            saveTipVisible = false;
                        } else if ((mapKey(pressedKeys) & 0x10) == 0 && (mapKey(pressedKeys) & 0x20) == 0) {
                            if ((mapKey(pressedKeys) & 0x40) != 0) {
                                paused = false;
                                gameState = 1;
                                saveTipVisible = false;
                            }
                        } else {
                            // Both the 0x10 and 0x20 keys confirm the highlighted item.
                            switch (pauseIndex) {
                                case 0:
                                    paused = false;
                                    gameState = 1;
                                    ImageLoader.releaseImage("/pause_01.png");
                                    ImageLoader.releaseImage("/pause_02.png");
                                    ImageLoader.releaseImage("/pause_03.png");
                                    ImageLoader.releaseImage("/pause_0.png");
                                    break;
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
                                        if (gameMode == 1) {
                                            setScreen((byte) 20);
                                            break;
                                        }
                                        try {
                                            int size = towers.size();
                                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                            DataOutputStream out = new DataOutputStream(stream);
                                            // The write order here is the record layout. Any
                                            // reader has to read the same fields in this exact
                                            // order, and adding or moving a field changes every
                                            // save.
                                            out.writeInt(gameMode);
                                            out.writeInt(size);
                                            out.writeInt(level);
                                            out.writeInt(gold);
                                            out.writeInt(chosenIndex);
                                            out.writeInt(health);
                                            out.writeByte(gameState);
                                            out.writeBoolean(soundOn);
                                            out.writeInt(waveTimer);
                                            out.writeInt(enemyCount);
                                            out.writeInt(enemyStart);
                                            out.writeInt(enemyEnd);
                                            out.writeInt(waveIndex);
                                            out.writeInt(spawnTimer);
                                            out.writeBoolean(waveStarted);
                                            out.writeInt(playTicks);
                                            out.writeInt(timeCounter);
                                            out.writeBoolean(skillReady);
                                            out.writeInt(markerX);
                                            out.writeInt(markerY);
                                            out.writeInt(cursorX);
                                            out.writeInt(cursorY);
                                            out.writeInt(cursorMapX);
                                            out.writeInt(cursorMapY);
                                            out.writeInt(mapOffsetX);
                                            out.writeInt(mapOffsetY);
                                            for (int i = 0; i < size; i++) {
                                                // Positions are stored in whole tiles, so x 37 is
                                                // saved as 2 and anything inside a tile is lost.
                                                out.writeInt(((Tower) towers.elementAt(i)).x / 16);
                                                out.writeInt(((Tower) towers.elementAt(i)).y / 16);
                                                // Kind, grade and an inverted enabled flag are
                                                // packed into one int. Kind 2, grade 3, disabled
                                                // gives 231. Grade must stay below 10 or it runs
                                                // into the kind digit.
                                                out.writeInt(((Tower) towers.elementAt(i)).kind * 100
                                                        + ((Tower) towers.elementAt(i)).grade * 10
                                                        + (((Tower) towers.elementAt(i)).enabled ? 0 : 1));
                                                out.writeInt(((Tower) towers.elementAt(i)).timer);
                                            }
                                            for (int index = enemyStart; index < enemyEnd; index++) {
                                                // Empty slots are still written as four zeros. That
                                                // keeps exactly enemyEnd - enemyStart four-int
                                                // entries, so a reader can walk the record by count.
                                                if (enemies[index] == null) {
                                                    out.writeInt(0);
                                                    out.writeInt(0);
                                                    out.writeInt(0);
                                                    out.writeInt(0);
                                                } else {
                                                    out.writeInt(enemies[index].x / 16);
                                                    out.writeInt(enemies[index].y / 16);
                                                    // Kind, path step and state are packed the same way.
                                                    // Kind 1, step 4, state 2 gives 142. Both step and
                                                    // state must stay below 10 to unpack.
                                                    out.writeInt(enemies[index].kind * 100 + enemies[index].pathStep * 10
                                                            + enemies[index].state);
                                                    out.writeInt(enemies[index].hp);
                                                }
                                            }
                                            for (int i = 0; i < achieved.length; i++) {
                                                out.writeInt(achieved[i]);
                                            }
                                            for (int i = 0; i < levelRatings.length; i++) {
                                                out.writeInt(levelRatings[i]);
                                            }
                                            byte[] data = stream.toByteArray();
                                            stream.close();
                                            out.close();
                                            recordStore = RecordStore.openRecordStore(recordName, true);
                                            // The store only ever holds one save: record 1 is
                                            // overwritten if it exists, and otherwise it is
                                            // created.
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
                                        saveTipTimer = 0;
                                        saveTipVisible = true;
                                        break;
                                    }
                                case 3:
                                    if (gameMode == 1) {
                                        setScreen((byte) 7);
                                        break;
                                    }
                                    setScreen((byte) 20);
                                    break;
                                case 4:
                                    setScreen((byte) 7);
                                    break;
                                default:
                                    break;
                            }
                        }
                        System.out.println("pauseIndex = " + pauseIndex);
                        break;
                    }
                case 3:
                    // Confirm leads to screen 13. Back resets the level and returns to screen 3.
                    // Both leave gameState at 0.
                    if ((mapKey(pressedKeys) & 0x20) == 0 && (mapKey(pressedKeys) & 0x10) == 0) {
                        if ((mapKey(pressedKeys) & 0x40) != 0) {
                            resetLevel();
                            setScreen((byte) 3);
                            gameState = 0;
                            return;
                        }
                        break;
                    }
                    setScreen((byte) 13);
                    gameState = 0;
                    return;
                case 4:
                    if ((mapKey(pressedKeys) & 0x20) == 0 && (mapKey(pressedKeys) & 0x10) == 0) {
                        if ((mapKey(pressedKeys) & 0x40) != 0) {
                            resetLevel();
                            setScreen((byte) 3);
                            gameState = 0;
                            return;
                        }
                        break;
                    }
                    setScreen((byte) 13);
                    gameState = 0;
                    return;
                case 5:
                    {
                        // Text is wrapped again on every input frame. Its line count comes from
                        // dialogLineCount, which only the paint pass updates.
                        dialogLines = TextRenderer.wrapText(dialogTexts[dialogIndex], boxWidth - textMargin, 0);
                        if ((mapKey(pressedKeys) & 0x10) != 0) {
                            dialogPage = TextRenderer.nextPage(dialogPage, dialogLineCount - 1);
                            // The dialog closes when the page runs past the last line, or when
                            // nextPage has wrapped back to page 0.
                            if (dialogPage * linesPerPage >= dialogLineCount || dialogPage == 0) {
                                dialogVisible = false;
                                dialogPage = 0;
                                switch (dialogIndex) {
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
                                        // Every listed dialog jumps back to 3. The increment below
                                        // then makes 4 the next dialog, and dialog 4 ends the talk
                                        // and moves to state 0 to start the round.
                                        dialogIndex = 3;
                                        break;
                                    case 4:
                                        dialogLines = null;
                                        ImageLoader.releaseImage("/meinv.png");
                                        gameState = 0;
                                        break;
                                    default:
                                        break;
                                }
                                dialogIndex++;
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
     * Paints the current gameState. Frame counters and some state changes, such as death, pause,
     * clear and the rating, are updated here and not in handleInput.
     */
    private void paintScene(Graphics graphics) {
        switch (gameState) {
            case 0:
                advanceFrame();
                graphics.setClip(0, 0, 240, 320);
                drawTowers(graphics);
                drawGates(graphics);
                drawHud(graphics);
                // 绘制开始图标
                drawClippedRegion(graphics, ImageLoader.loadImage("/begin.png"), 0, 0,
                        ImageLoader.loadImage("/begin.png").getWidth(), ImageLoader.loadImage("/begin.png").getHeight(),
                        0, bannerX, 136, 3);
                drawClippedRegion(graphics, ImageLoader.loadImage("/begin_1.png"), 0,
                        beginFrame == 0 ? 0 : ImageLoader.loadImage("/begin_1.png").getHeight() / 2,
                        ImageLoader.loadImage("/begin_1.png").getWidth(), ImageLoader.loadImage("/begin_1.png").getHeight() / 2,
                        0, bannerX + 1, 136, 3);
                if (beginFrame == 0) {
                    // The wave number is padded to two digits, so wave 7 shows "07" and wave 12
                    // shows "12".
                    drawImageText(graphics, ImageLoader.loadImage("/ui_num_2.png"), "0123456789",
                            waveIndex < 10 ? "0" + waveIndex : "" + waveIndex,
                            bannerX - 20, 136, 0, 0);
                    return;
                }
                break;
            case 1:
                playTicks++;
                spawnWave();
                advanceFrame();
                graphics.setClip(0, 0, 240, 320);
                // 绘制地图信息
                drawMap(graphics);
                // 绘制塔信息
                drawTowers(graphics);
                paintSprites(graphics);
                drawGates(graphics);
                if (cursorAnimPlaying) {
                    cursorAnim.draw(graphics, cursorX, cursorY, false, false, cursorAnimState.frameData[0]);
                    cursorAnimState.advance(cursorAnim, 1, false);
                    if (cursorAnimState.frameData[4] == 1) {
                        cursorAnim = null;
                        cursorAnimState = null;
                        cursorAnimPlaying = false;
                    }
                }
                //绘制hud信息
                drawHud(graphics);
                // These checks run in order, so a later one overrides an earlier one. A cleared
                // level beats pause, and pause beats death. Health 0 still counts as alive; only a
                // negative value ends the game.
                if (health < 0) {
                    gameState = 4;
                }
                if (paused) {
                    gameState = 2;
                }
                if (levelCleared) {
                    gameState = 3;
                }
                if (effectPlaying) {
                    effectAnim.draw(graphics, cursorX + 16, cursorY + 16, false, false, effectAnimState.frameData[0]);
                    effectAnimState.advance(effectAnim, -1, false);
                    if (effectAnimState.frameData[4] == 1) {
                        ImageLoader.releaseData(effectPath);
                        effectPlaying = false;
                    }
                }
                if (towerMenuOpen) {
                    drawTowerMenu(graphics);
                }
                if (snipeActive) {
                    snipeAnim.draw(graphics, enemies[snipeTarget].drawX, enemies[snipeTarget].drawY, false, false,
                            snipeAnimState.frameData[0]);
                    snipeAnimState.advance(snipeAnim, 1, false);
                    if (snipeAnimState.frameData[4] != 1) {
                        return;
                    }
                    // The 500 damage is dealt only when the snipe animation reports its last
                    // frame, not when it starts.
                    enemies[snipeTarget].hp -= 500;
                    ImageLoader.releaseData("/a/juji.dat");
                    snipeAnim = null;
                    snipeAnimState = null;
                    snipeActive = false;
                    snipeTarget = 0;
                    return;
                }
                break;
            case 2:
                advanceFrame();
                drawMap(graphics);
                drawHud(graphics);
                drawPauseMenu(graphics);
                if (saveTipVisible) {
                    TextRenderer.drawTextBox(graphics, 50, 126, 140, 50);
                    graphics.setClip(0, 0, 240, 272);
                    graphics.setColor(-1);
                    graphics.drawString("L\u01b0u th\u00e0nh c\u00f4ng", 120, 136, Graphics.HCENTER | Graphics.TOP);
                    saveTipTimer++;
                    // The save tip stays up for 21 paint frames after a save.
                    if (saveTipTimer > 20) {
                        saveTipVisible = false;
                    }
                }
                break;
            case 3:
                {
                    advanceFrame();
                    drawHud(graphics);
                    clearedFlags[level - 1] = 1;
                    skillUsedFlags[chosenIndex] = 1;
                    ratingTicks++;
                    // Rating by health left: above 16 gives 1, above 14 gives 2, above 12 gives 3,
                    // above 8 gives 4, anything else gives 5.
                    if (health > 18) {
                        // ratingTicks counts frames in this state, so a perfect clear is counted
                        // and reported only on the first frame.
                        if (ratingTicks == 1) {
                            rating = 1;
                            perfectClears++;
                            onPerfectClear();
                        }
                    } else if (health > 16) {
                        rating = 1;
                    } else if (health > 14) {
                        rating = 2;
                    } else if (health > 12) {
                        rating = 3;
                    } else if (health > 8) {
                        rating = 4;
                    } else {
                        rating = 5;
                    }
                    levelRatings[level - 2] = rating;
                    graphics.drawImage(ImageLoader.loadImage("/pause_0.png"), 120, 136, 3);
                    // The rating sheet holds 64-pixel-wide frames and cycles through four of them.
                    // Tick 6 shows the frame at x 128.
                    drawClippedRegion(graphics, ImageLoader.loadImage("/pingjia_" + rating + ".png"),
                            (ratingTicks % 4) << 6, 0, 64, 62, 0, ratingX, ratingY, 0);
                    drawClippedRegion(graphics, ImageLoader.loadImage("/guoguanpingjia.png"), 0, 39, 60, 13, 0,
                            ratingX + 8, ratingY + 7, 24);
                    drawClippedRegion(graphics, ImageLoader.loadImage("/guoguanpingjia.png"), 0, 52, 60, 13, 0,
                            ratingX + 8, ratingY + 67, 24);
                    // Each time field is padded to two digits, so 7 is drawn as "07".
                    drawImageText(graphics, ImageLoader.loadImage("/ui_num_fen.png"), "0123456789",
                            clearTime[0] < 10 ? "0" + clearTime[0] : "" + clearTime[0],
                            ratingX - 5, ratingY + 87, 0, 0);
                    drawClippedRegion(graphics, ImageLoader.loadImage("/maohao.png"), 0, 0,
                            ImageLoader.loadImage("/maohao.png").getWidth(), ImageLoader.loadImage("/maohao.png").getHeight(),
                            0, ratingX + 12, ratingY + 89, 24);
                    drawImageText(graphics, ImageLoader.loadImage("/ui_num_fen.png"), "0123456789",
                            clearTime[1] < 10 ? "0" + clearTime[1] : "" + clearTime[1],
                            ratingX + 15, ratingY + 87, 0, 0);
                    drawClippedRegion(graphics, ImageLoader.loadImage("/maohao.png"), 0, 0,
                            ImageLoader.loadImage("/maohao.png").getWidth(), ImageLoader.loadImage("/maohao.png").getHeight(),
                            0, ratingX + 32, ratingY + 89, 24);
                    drawImageText(graphics, ImageLoader.loadImage("/ui_num_fen.png"), "0123456789",
                            clearTime[2] < 10 ? "0" + clearTime[2] : "" + clearTime[2],
                            ratingX + 35, ratingY + 87, 0, 0);
                    return;
                }
            case 4:
                advanceFrame();
                drawHud(graphics);
                drawClippedRegion(graphics, ImageLoader.loadImage("/begin.png"), 0, 0,
                        ImageLoader.loadImage("/begin.png").getWidth() / 2, ImageLoader.loadImage("/begin.png").getHeight(),
                        0, bannerX, 136, 10);
                // The two halves of the banner come in from opposite sides. The left half is drawn
                // at bannerX and the right half at 240 - bannerX, so they meet when bannerX is
                // 120.
                drawClippedRegion(graphics, ImageLoader.loadImage("/begin.png"),
                        ImageLoader.loadImage("/begin.png").getWidth() / 2, 0,
                        ImageLoader.loadImage("/begin.png").getWidth() / 2, ImageLoader.loadImage("/begin.png").getHeight(),
                        0, 240 - bannerX, 136, 6);
                if (bannerX == 120) {
                    // The sheet holds four strips stacked one above the other, and the strip
                    // changes every 3 frames. frameCount 7 gives strip 2 at two quarters of the
                    // height.
                    drawClippedRegion(graphics, ImageLoader.loadImage("/begin_2.png"), 0,
                            frameCount / 3 % 4 * ImageLoader.loadImage("/begin_2.png").getHeight() / 4,
                            ImageLoader.loadImage("/begin_2.png").getWidth(), ImageLoader.loadImage("/begin_2.png").getHeight() / 4,
                            0, 120, 136, 3);
                    return;
                }
                break;
            case 5://对话
                advanceFrame();
                drawHud(graphics);
                //绘制框
                TextRenderer.drawTextBox(graphics, 0, boxY, boxWidth, boxHeight);
                //绘制对话
                if (dialogLines != null) {
                    // The portrait is anchored at its bottom-left to boxY, so it sits on top of
                    // the box.
                    graphics.drawImage(ImageLoader.loadImage("/meinv.png"), 0, boxY, Graphics.BOTTOM | Graphics.LEFT);
                    // Stored here for the input pass, which needs it to decide when the dialog
                    // ends.
                    dialogLineCount = dialogLines.length;
                    // The page starts at dialogPage * linesPerPage. With 3 lines per page, page 2
                    // draws lines 6 to 8.
                    int line = dialogPage * linesPerPage;
                    int row = 0;
                    for (; line < dialogLines.length && row < linesPerPage; line++, row++) {
                        TextRenderer.drawText(graphics, dialogLines[line], 20, boxY + 13 + row * lineHeight + 2, 0, -1, 20);
                    }
                    textScroll = 0;
                    return;
                }
                break;
            default:
                break;
        }
    }
}
