import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen and loop. Much of its state is public static and is read and written outside the
 * instance.
 */
public final class GameCanvas extends Canvas implements Runnable {
	public static Enemy[] enemies;
	private int[] pathX;
	public static boolean soundOn = true;
	public static int level = 0;
	public static int coins;

	private static Vector buildings;
	private byte fireMode;
	public static int gold = 3500;
	private static boolean battleActive;
	public static Image background;
	private boolean paused;
	private byte maxLevel = 5;
	private int cursorIndex;

	private Sprite[] animations = new Sprite[3];
	private Animation[] animationSprites = new Animation[3];

	private Animation anim;

	private int[] gateX = new int[3];
	private int[] gateY = new int[3];
	private int cellSize = 20;

	private Sprite actorC;
	private Animation animC;
	private boolean hasEffect;

	public static int score;
	static Font font;
	public static int[] costs = new int[7];
	private static boolean gameOver;

	private static int waveIndex = 1;
	private int nextRow = 0;
	private int[] unitStats = new int[6];
	private int batchSize = 0;
	public static int currentLevel2 = 0;

	public static Graphics screenGraphics;
	public static int offsetX2;
	public static int offsetY;
	private static int camX;
	private static int camY;
	private int checkpointX, checkpointY;

	public static int blinkTimer = 0;
	public static int baseDelay = 0;
	public static Image[] icons = new Image[3];
	private int animTick2;

	private static boolean buildMenuOpen;
	private static boolean inMenuB;

	private int selectedIndex;
	private static boolean confirmed = true;
	private int menuStep = 1;
	private static boolean waveActive = false;
	private int boardHeight;

	private int[] slotValues = new int[6];
	private String[] slotNames = new String[6];
	/**
	 * 1 marks a buildable footprint cell (tile 2), and 0 marks any other.
	 */
	private int[] cellBlocked = new int[4];
	private static boolean debugMode = false;

	private int frameTick = 0;
	private int animFrame2;
	private String animPath;
	private int messageTimer = 0;
	private boolean batchDone;
	public static int aliveCount;
	static byte[] cellFlags = new byte[35];

	private void drawBuildInfo(Graphics g) {

		// Building levels start at 1. This zero-based value selects sheet rows and table blocks.
		int level = ((Building) buildings.elementAt(selectedIndex)).level - 1;
		g.drawImage(ImageLoader.loadImage("/build_beijing2.png"),
				120, 136,
				Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(ImageLoader.loadImage("/build_jieshao.png"),
				120, 146, Graphics.HCENTER
				| Graphics.VCENTER);
		// build_ta.png is a sheet of 3 columns by 4 rows. The row is the zero-based level, and
		// columns 1 and 2 hold the two choices offered for type 2.
		int buildW = ImageLoader.loadImage("/build_ta.png").getWidth()
				/ 3;
		int buildH = ImageLoader.loadImage("/build_ta.png").getHeight()
				/ 4;
		// Type 6 shows no upgrade frame. Type 2 shows two choices at x 90 and 150, and other types
		// show one at x 120.
		if (((Building) buildings.elementAt(selectedIndex)).type != 6) {
			if (((Building) buildings.elementAt(selectedIndex)).type < 2
					|| ((Building) buildings.elementAt(selectedIndex)).type > 2) {
				drawClippedRegion(g, ImageLoader.loadImage("/build_kuang.png"),
						0,
						0,
						ImageLoader.loadImage("/build_kuang.png").getWidth(),
						ImageLoader.loadImage("/build_kuang.png").getHeight(), 0,
						120,
						81, Graphics.HCENTER
						| Graphics.VCENTER);
				drawClippedRegion(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) buildings.elementAt(selectedIndex)).isNormal ? "ui_level.png"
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
								+ (((Building) buildings.elementAt(selectedIndex)).goldCost ? "ui_num_jinbi.png"
								: "ui_num_3.png")), "0123456789",
										String.valueOf(((Building) buildings
										.elementAt(selectedIndex)).cost),
										120,
										103,
										0,
										2);
			} else if (((Building) buildings.elementAt(selectedIndex)).type >= 0
					&& ((Building) buildings.elementAt(selectedIndex)).type == 2) {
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
								+ (((Building) buildings.elementAt(selectedIndex)).isNormal ? "build_ta.png"
								: "build_h_ta.png")),
										buildW,
										level * buildH,
										buildW,
										buildH,
										0,
										90,
										74,
										Graphics.HCENTER | Graphics.VCENTER);
				((Building) buildings.elementAt(selectedIndex)).cost = c_value.upgradeCost[9
						+ level * 9 * 2
						+ ((Building) buildings.elementAt(selectedIndex)).type];
				// cost was just set from upgradeCost at 9 + level*18 + type. For building level 2
				// and type 2 this reads entry 29, and the right-hand choice reads 32.
				drawImageText(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) buildings.elementAt(selectedIndex)).goldCost ? "ui_num_jinbi.png"
								: "ui_num_3.png")), "0123456789",
										String.valueOf(((Building) buildings
										.elementAt(selectedIndex)).cost),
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
								+ (((Building) buildings.elementAt(selectedIndex)).isNormal ? "build_ta.png"
								: "build_h_ta.png")),
										buildW * 2,
										level * buildH,
										buildW,
										buildH,
										0,
										150,
										74,
										Graphics.HCENTER | Graphics.VCENTER);
				((Building) buildings.elementAt(selectedIndex)).cost = c_value.upgradeCost[9
						+ level * 9 * 2
						+ ((Building) buildings.elementAt(selectedIndex)).type
						+ 3];
				// This second write means cost holds the right-hand choice's price after each
				// paint.
				drawImageText(
						g,
						ImageLoader.loadImage("/"
								+ (((Building) buildings.elementAt(selectedIndex)).goldCost ? "ui_num_jinbi.png"
								: "ui_num_3.png")), "0123456789",
										String.valueOf(((Building) buildings
										.elementAt(selectedIndex)).cost),
										150,
										103,
										0,
										2);
			}
		}

		switch (menuStep) {
		case 1:

			// Each stat is a (current, next) pair. Slots 0-1 come from attackTable, which has 11
			// entries per level. Slots 2-3 come from attackRangeTable, and slots 4-5 are 100 minus
			// costTable; both have 5 entries per level. confirmed picks which upgrade choice
			// supplies the next value.
			if (((Building) buildings.elementAt(selectedIndex)).type < 2) {
				slotValues[0] = c_value.attackTable[((Building) buildings
						.elementAt(selectedIndex)).type + level * 11];
				slotValues[1] = c_value.attackTable[((Building) buildings
						.elementAt(selectedIndex)).type + 1 + level * 11];
				slotValues[2] = slotValues[3] = c_value.attackRangeTable[level * 5];
				slotValues[4] = slotValues[5] = 100
						- c_value.costTable[level * 5];
			} else if (((Building) buildings.elementAt(selectedIndex)).type == 2) {
				slotValues[0] = c_value.attackTable[((Building) buildings
						.elementAt(selectedIndex)).type + level * 11];
				slotValues[1] = c_value.attackTable[((Building) buildings
						.elementAt(selectedIndex)).type + level * 11
						+ (confirmed ? 1 : 4)];
				slotValues[2] = c_value.attackRangeTable[level * 5];
				slotValues[3] = c_value.attackRangeTable[level * 5
						+ (confirmed ? 1 : 3)];
				slotValues[4] = 100 - c_value.costTable[level * 5];
				slotValues[5] = 100 - c_value.costTable[level * 5
						+ (confirmed ? 1 : 3)];
			} else if (((Building) buildings.elementAt(selectedIndex)).type < 5) {
				slotValues[0] = c_value.attackTable[((Building) buildings
						.elementAt(selectedIndex)).type + level * 11
						+ (confirmed ? 0 : 3)];
				slotValues[1] = c_value.attackTable[((Building) buildings
						.elementAt(selectedIndex)).type + level * 11
						+ (confirmed ? 1 : 4)];
				slotValues[2] = slotValues[3] = c_value.attackRangeTable[level * 5];
				slotValues[4] = slotValues[5] = 100
						- c_value.costTable[level * 5];
			} else if (((Building) buildings.elementAt(selectedIndex)).type == 5) {
				slotValues[0] = c_value.attackTable[((Building) buildings
						.elementAt(selectedIndex)).type + level * 11
						+ (confirmed ? 0 : 3)];
				slotValues[1] = c_value.attackTable[((Building) buildings
						.elementAt(selectedIndex)).type + level * 11
						+ (confirmed ? 4 : 5)];
				slotValues[2] = c_value.attackRangeTable[level * 5
						+ (confirmed ? 1 : 3)];
				slotValues[3] = c_value.attackRangeTable[level * 5
						+ (confirmed ? 2 : 4)];
				slotValues[4] = 100 - c_value.costTable[level * 5
						+ (confirmed ? 1 : 3)];
				slotValues[5] = 100 - c_value.costTable[level * 5
						+ (confirmed ? 2 : 4)];
			} else if (((Building) buildings.elementAt(selectedIndex)).type == 6) {
				// Type 6 has no next values. The zeroed odd slots suppress the arrows below.
				slotValues[0] = c_value.attackTable[confirmed ? level * 11 + 9
						: level * 11 + 10];
				slotValues[1] = 0;
				slotValues[2] = c_value.attackRangeTable[level * 5
						+ (confirmed ? 2 : 4)];
				slotValues[3] = 0;
				slotValues[4] = 100 - c_value.costTable[level * 5
						+ (confirmed ? 2 : 4)];
				slotValues[5] = 0;
			}
			for (int i = 0; i < 3; i++) {
				slotNames[i * 2] = String.valueOf(slotValues[i * 2]);
				slotNames[i * 2 + 1] = String.valueOf(Math
						.abs(slotValues[i * 2 + 1] - slotValues[i * 2]));
				drawImageText(g, ImageLoader.loadImage("/ui_num_1.png"),
						"0123456789",
						slotNames[i * 2], 100, 138 + (i * 13), 0, 0);

				// An arrow and a difference are drawn only when the next value is non-zero and
				// differs from the current one. The difference is shown unsigned, so the arrow
				// frames (0/7 for a rise, 14/21 for a fall) and the digit sheet carry the sign.
				if (slotValues[i * 2 + 1] != 0
						&& slotValues[i * 2 + 1] - slotValues[i * 2] != 0) {
					if (slotValues[i * 2 + 1] - slotValues[i * 2] >= 0) {
						// Digits are taken as wide as the font's '9'. The first arrow sits right
						// after the current value, and the second sits after both numbers plus two
						// digit widths.
						drawClippedRegion(g,
								ImageLoader.loadImage("/ui_jiantou.png"), 0, 0,
								7, 7, 0, 100 + slotNames[i * 2].length()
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
								+ (slotNames[i * 2].length()
										+ slotNames[i * 2 + 1].length() + 2)
										* font.charWidth('9'), 138 + (i * 13), 0);

						drawImageText(
								g,
								ImageLoader.loadImage("/ui_num_2.png"),
								"0123456789",
								slotNames[i * 2 + 1],
								100 + slotNames[i * 2].length()
								* font.charWidth('9') + 10, 138 + (i * 13), 0, 0);

					} else {
						drawClippedRegion(g,
								ImageLoader.loadImage("/ui_jiantou.png"), 14,
								0, 7, 7, 0, 100 + slotNames[i * 2].length()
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
								+ (slotNames[i * 2 + 1].length() + slotNames[i * 2]
										.length() + 2)
										* font.charWidth('9'), 138 + (i * 13), 0);

						drawImageText(
								g,
								ImageLoader.loadImage("/ui_num_3.png"),
								"0123456789",
								slotNames[i * 2 + 1],
								100 + slotNames[i * 2].length()
								* font.charWidth('9') + 10, 138 + (i * 13), 0, 0);

					}
				}
			}

			break;
		case 2:
			g.setColor(0);
			g.fillRect(68, 134, 90, 43);
			int n = 0, l = 0;
			// Picks a row of batteryIndices: level*batteryStride, plus 1 or 3 for type 2 and 2 or
			// 4 for types above 2, depending on isUpgraded.
			if ((l = ((Building) buildings.elementAt(selectedIndex)).type) < 2) {
				l = level * c_value.batteryStride;
			} else if (l == 2) {
				l = level * c_value.batteryStride
						+ (((Building) buildings.elementAt(selectedIndex)).isUpgraded ? 1
								: 3);
			} else {
				l = level * c_value.batteryStride
						+ (((Building) buildings.elementAt(selectedIndex)).isUpgraded ? 2
								: 4);
			}
			for (n = 0; n < c_value.batteryIndices[l].length; n++) {
				System.out.println("battery_index =" + l + ", " + n + " n "
						+ c_value.batteryIndices[l][n]);
				// info.png holds 99x11 text strips. Each index selects a strip, and the strips are
				// stacked 13 px apart.
				drawClippedRegion(g, ImageLoader.loadImage("/info.png"), 0,
						c_value.batteryIndices[l][n] * 11, 99, 11, 0, 68,
						138 + 13 * n, 0);
			}
			System.out.println("-----------------------------------");
			break;
		}
		int a_totalHealth = ((Building) buildings.elementAt(selectedIndex)).maxHp;
		// The bar is 56 px scaled by hp/maxHp, so 30 of 60 hp gives 28. When hp exceeds maxHp, the
		// previous width is kept.
		if (((Building) buildings.elementAt(selectedIndex)).hp <= a_totalHealth) {
			((Building) buildings.elementAt(selectedIndex)).hpBarWidth = ((Building) buildings
					.elementAt(selectedIndex)).hp
					* 56 / a_totalHealth;
		}
		int level2 = ((Building) buildings.elementAt(selectedIndex)).type;
		// Shown one-based, so type 0 displays as 1.
		level2 += 1;
		drawImageText(g, ImageLoader.loadImage("/ui_num_3.png"), "0123456789",
				String.valueOf(level2), 92, 122, 0, 0);
		g.setColor(0x1fdfc);
		g.fillRect(100,
				120,
				56, 7);
		g.setColor(0x7777);
		g.fillRect(100,
				120,
				((Building) buildings.elementAt(selectedIndex)).hpBarWidth,
				7);
	}

	private void releaseImages() {
		// Also resets the menu state, so the next build menu opens on step 1.
		buildMenuOpen = false;
		inMenuB = false;
		menuStep = 1;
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
		int checkpointX = this.checkpointX;
		int checkpointY = this.checkpointY;
		g.setClip(0, 0, 240, 320);
		int tileX = camX / 16;
		int tileY = camY / 16;
		// 2x2 tile footprint: green where the tile is buildable, red otherwise
		for (int i = 0; i < 4; i++) {
			// i/2 and i%2 walk the 2x2 footprint as (0,0), (0,1), (1,0), (1,1). debugMode forces
			// every cell to count as unbuildable.
			if (TileMap.getTile(tileX + i / 2, tileY + i % 2) == 2 && !debugMode) {
				g.setColor(0x67f60e);
				cellBlocked[i] = 1;
			} else {
				g.setColor(0xff0000);
				cellBlocked[i] = 0;
			}
			// Cells are clamped to columns 13-14 and rows 15-16, keeping the footprint inside 240
			// px across and 272 px down. Each of the two fills clamps one axis.
			if (checkpointX < 208)
				g.fillRect((checkpointX / 16 + i / 2) * 16,
						(checkpointY / 16 + i % 2) * 16,
						16, 16);
			else
				g.fillRect((13 + i / 2) * 16,
						(checkpointY / 16 + i % 2) * 16,
						16, 16);
			if (checkpointY < 240)
				g.fillRect((checkpointX / 16 + i / 2) * 16,
						(checkpointY / 16 + i % 2) * 16,
						16, 16);
			else
				g.fillRect(
						(checkpointX / 16 + i / 2) * 16,
						(15 + i % 2) * 16,
						16, 16);
		}
		if (TileMap.getTile(tileX, tileY) == 4)
			g
			.drawImage(ImageLoader.loadImage("/have.png"),
					((checkpointX / 16 + 1)) * 16,
					((checkpointY / 16 + 1)) * 16,
					Graphics.HCENTER | Graphics.VCENTER);
		else if (cellBlocked[0] == 1 && cellBlocked[1] == 1
				&& cellBlocked[2] == 1 && cellBlocked[3] == 1) {
			// battleActive is true only while all four cells are buildable and the tile is not 4.
			// It gates placement below.
			battleActive = true;
			g.drawImage(
					ImageLoader.loadImage("/yes.png"),
					((checkpointX / 16 + 1)) * 16,
					((checkpointY / 16 + 1)) * 16,
					Graphics.HCENTER | Graphics.VCENTER);
		} else {
			battleActive = false;
			g.drawImage(
					ImageLoader.loadImage("/no.png"),
					((checkpointX / 16 + 1)) * 16,
					((checkpointY / 16 + 1)) * 16,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		// fireMode is a 1-based index into towerCost, and 0 means nothing is selected. Placing
		// also reads animC, so loadEffect must have run before fireMode is set. If gold falls
		// short, the selection is dropped.
		if (fireMode != 0 && battleActive) {
			if (gold >= c_value.towerCost[fireMode - 1]) {
				if (animC.values[4] == 1) {
					buildTower(tileX, tileY, true, false, 0, true);
					battleActive = false;
				}
			} else {
				fireMode = 0;
				battleActive = false;
			}
		}
		int frameW = 30;
		int frameH = 30;
		// the cursor animation advances one frame every 6 ticks
		frameTick++;
		// With five 30-px frames, the cycle repeats every 30 ticks.
		if (frameTick % 6 == 0) {
			animFrame2++;
		}
		drawClippedRegion(g, ImageLoader.loadImage("/cursor.png"),
				animFrame2 % 5 * frameW,
				0,
				frameW,
				frameH,
				0,
				this.checkpointX + 1,
				this.checkpointY + 1, 0);

	}

	private void initGates() {
		for (int i = 0; i < 3; i++) {
			// gateTable holds 8 entries per level. Entries 2..7 are three gate x,y pairs in tiles,
			// converted here to pixels; level 2 reads gate 0 from entries 18 and 19. An x of 0
			// means no gate, so no gate can sit in column 0.
			gateX[i] = c_value.gateTable[(level << 3) + 2 + i * 2]
					* 16;
			gateY[i] = c_value.gateTable[(level << 3) + 3 + i * 2]
					* 16;
			if (gateX[i] != 0) {
				animations[i] = ImageLoader.loadSprite("/a/chukou.dat");
				animationSprites[i] = new Animation();
			}
		}
	}

	private void checkGateCollision(Enemy enemy) {
		for (int i = 0; i < 3; i++) {
			// The gate centre is at gate+8. An enemy strictly within cellSize (20 px) of it on
			// both axes is stopped and given status 1.
			if (gateX[i] != 0
					&& enemy.posX > gateX[i] + 8 - cellSize
					&& enemy.posX < gateX[i] + 8 + cellSize
					&& enemy.posY < gateY[i] + 8 + cellSize
					&& enemy.posY > gateY[i] + 8 - cellSize) {
				enemy.speed = 0;
				enemy.status = 1;
			}
		}
	}

	private void drawGates(Graphics g) {
		for (int i = 0; i < 3; i++) {
			if (gateX[i] != 0 && animations[i] != null) {
				int drawX = gateX[i] + 8 + offsetX2;
				int drawY = gateY[i] + 8 + offsetY;
				// The gate is drawn only when its centre lies inside the 240x272 view. Its
				// animation still advances when off-screen so it stays in step.
				if (drawX > 0 && drawX < 240 && drawY > 0
						&& drawY < 272)
					animations[i].paint(g, drawX, drawY, false, false,
							animationSprites[i].values[0]);

				animationSprites[i].advance(animations[i], -1, false);
			}
		}
	}

	private void loadEffect(int effectType) {
		hasEffect = true;
		// Any other type keeps the path from the previous call.
		switch (effectType) {
		case 0:
			animPath = "/a/jianzaotexiao.dat";
			break;
		case 1:
			animPath = "/a/jinbi.dat";
			break;
		}
		actorC = ImageLoader.loadSprite(animPath);
		animC = new Animation();
	}

	private void spawnWave() {
		// animTick2 is the next free index in enemies. Spawning runs only while it is below
		// batchSize. Once the batch is full, batchDone is cleared so the next batch can spawn.
		if (animTick2 < batchSize) {
			while (!batchDone) {
				int j = 1;
				while (j < unitStats.length) {
					// The last field is not a count. It picks the extra group, and reaching it
					// ends the batch by setting batchDone.
					if (j == unitStats.length - 1) {
						if (unitStats[unitStats.length - 1] != 0) {
							switch (unitStats[unitStats.length - 1]) {
							case 1:
								enemies[animTick2] = new Enemy(5,
										unitStats[0]);
								animTick2++;
								enemies[animTick2] = new Enemy(1,
										unitStats[0]);
								enemies[animTick2].pinned = false;
								animTick2++;
								enemies[animTick2] = new Enemy(1, unitStats[0]);
								enemies[animTick2].pinned = false;
								animTick2++;
								enemies[animTick2] = new Enemy(1, unitStats[0]);
								enemies[animTick2].pinned = false;
								animTick2++;
								break;
							case 2:
								enemies[animTick2] = new Enemy(6,
										unitStats[0]);
								animTick2++;
								break;
							case 3:
								enemies[animTick2] = new Enemy(7,
										unitStats[0]);
								animTick2++;
								break;
							}
							j++;
							messageTimer = 0;
							batchDone = true;
							continue;
						} else {
							j++;
							messageTimer = 0;
							batchDone = true;
							continue;
						}
					}
					// messageTimer counts the enemies of type j spawned so far. When it reaches
					// unitStats[j], the loop moves to the next type and restarts the count.
					if (messageTimer != unitStats[j]) {
						if (unitStats[0] != 0) {
							enemies[animTick2] = new Enemy(j,
									unitStats[0]);
							animTick2++;
							messageTimer++;
						}
					} else {
						j++;
						messageTimer = 0;
					}
				}
			}
		} else {
			batchDone = false;
		}
	}

	private void spawnBatch(int[] positions, int[] pathTypes, int[] levels) {
		int lastMonsterNum = currentLevel2;
		// The loop covers only the slots of the current batch, from currentLevel2 up to batchSize.
		for (int i = 0; i < batchSize - currentLevel2; i++) {
			// Each entry is three decimal digits: 523 gives type 5, minLevel 2 and maxLevel 3.
			// positions holds x,y pairs, so entry i uses positions[2i] and positions[2i+1].
			int monsterType = pathTypes[i] / 100;
			int minLevel = pathTypes[i] / 10 % 10;
			int maxLevel = (pathTypes[i] % 10) % 10;
			System.out.println("T\u1ea1o, x" + positions[i * 2] + ",y"
					+ positions[i * 2 + 1] + ",type" + monsterType + ",level"
					+ minLevel + "," + "direction" + maxLevel + ",hp"
					+ levels[i] + ",save_oneBatchNum" + currentLevel2
					+ ",b_oneBatchNum" + batchSize);
			// A non-positive levels entry leaves its slot empty and steps past it.
			if (levels[i] > 0) {
				switch (monsterType) {
				// Type 5 fills four consecutive slots, the same group spawnWave builds for a last
				// digit of 1.
				case 5: {
					enemies[lastMonsterNum] = new Enemy(monsterType, minLevel,
							maxLevel, positions[i * 2], positions[i * 2 + 1]);
					lastMonsterNum++;
					enemies[lastMonsterNum] = new Enemy(1, unitStats[0]);
					enemies[lastMonsterNum].pinned = false;
					lastMonsterNum++;
					enemies[lastMonsterNum] = new Enemy(1, unitStats[0]);
					enemies[lastMonsterNum].pinned = false;
					lastMonsterNum++;
					enemies[lastMonsterNum] = new Enemy(1, unitStats[0]);
					enemies[lastMonsterNum].pinned = false;
					break;
				}
				default: {
					enemies[currentLevel2 + i] = new Enemy(monsterType, minLevel,
							maxLevel, positions[i * 2], positions[i * 2 + 1]);
					break;
				}
				}
			} else {
				lastMonsterNum++;
			}
			if (lastMonsterNum == batchSize)
				break;
		}
		updateQueue();
		batchDone = true;
	}

	private void loadWaveConfig(int level) {
		// currentLevel2 records where the previous batch ended. batchSize is never reset here, so
		// it grows across waves and marks the end of the current batch in enemies.
		currentLevel2 = batchSize;
		int waveConfig = waveTable[level][waveIndex + 1];
		// The wave entry packs six decimal digits: 312340 gives unitStats 3,1,2,3,4,0. Each field
		// holds 0..9. unitStats[0] is passed to every Enemy built from this wave, and the last
		// digit selects an extra group.
		unitStats[0] = waveConfig / 100000;
		unitStats[1] = waveConfig % 100000 / 10000;
		unitStats[2] = waveConfig % 10000 / 1000;
		unitStats[3] = waveConfig % 1000 / 100;
		unitStats[4] = waveConfig % 100 / 10;
		unitStats[5] = waveConfig % 10;

		// Only digits 1..4 are counts. For 312340 this adds 10 slots.
		for (int i = 1; i < unitStats.length - 1; i++) {
			batchSize += unitStats[i];
			System.out.println("b_gameNpcInfo[" + i + "] " + unitStats[i]);
		}
		// A last digit of 1 adds four slots, matching the type-5 enemy plus three type-1 enemies
		// that spawnWave creates for it. Any other non-zero digit adds one.
		if (unitStats[5] != 0) {
			nextRow = waveIndex + 1;
			if (unitStats[5] == 1) {
				batchSize += 4;
			} else
				batchSize += 1;
		}
		System.out.println("b_oneBatchNum" + batchSize);
	}

	private void advanceWave() {
		boardHeight = 0;
		if (soundOn) {
			if (waveActive) {
				if (aliveCount == batchSize) {
					waveIndex++;
					// Config rows are read at waveIndex + 1, so the last row is loaded when
					// waveIndex equals length - 2.
					if (waveIndex < waveTable[level].length - 1) {
						loadWaveConfig(level);
					}
				} else {
					waveActive = false;
				}
			}
		} else {
			if (aliveCount == batchSize && waveActive) {
				// The reward uses the finished wave's index: after wave 3 it is 800 + 300 = 1100
				// gold.
				gold += 800 + waveIndex * 100;
				waveIndex++;
				maxLevel = 0;
				if (waveIndex < waveTable[level].length - 1) {
					loadWaveConfig(level);
				}
			}
			// Reaching the last index completes the level. The next level starts at wave 1, and
			// gameOver is raised.
			if (waveIndex == waveTable[level].length - 1) {
				waveIndex = 1;
				level++;
				gameOver = true;
				waveActive = false;
			}
		}
	}

}
