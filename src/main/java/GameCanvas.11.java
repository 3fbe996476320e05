import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	public static Enemy[] enemies;
	private int[] towerPositions;
	private int[] towerCodes;
	public static boolean soundOn = true;
	public static int level = 0;
	public static int coins;
	private static Vector buildings;
	private Building menu;
	private byte buildType;
	private byte wave = 1;
	public static int gold = 3500;
	private static int pointerX;
	private static int pointerY;
	private static boolean battleActive;
	public static Image background;
	private static byte screenState;
	private static int frameCounter;
	private static byte cursorMode;
	private Image[] buttonImages;
	private String[] logoFileNames = {"logo_SP.png", "logo_CP.png"};
	private int frameDelay = 10;
	private boolean paused;
	private byte maxLevel = 5;
	private int cursorIndex;
	private static int animFrame = 0;
	private Sprite[] animations = new Sprite[3];
	private Animation[] animationSprites = new Animation[3];
	private Sprite actor;
	private Animation anim;
	private Sprite actorB;
	private Animation animB;
	private static boolean hasSave;
	private int[] gateX = new int[3];
	private int[] gateY = new int[3];
	private Animation animC;
	public static int score;
	static Font font;
	private boolean inputLocked = false;
	public static int chosenIndex = 0;
	public static int[] costs = new int[7];
	public static int spawnOffset = 0;
	public static Graphics screenGraphics;
	public static int offsetX2;
	public static int offsetY;
	private static int playerX;
	private static int playerY;
	public static int blinkTimer = 0;
	public static int baseDelay = 0;
	public static Image[] icons = new Image[3];
	private static boolean buildMenuOpen;
	private static boolean inMenuB;
	private int selectedIndex;
	private static boolean pendingSwitch;
	private static boolean confirmed = true;
	private static boolean debugMode = false;
	public static int enemyCount;
	public static int aliveCount;
	private static boolean dialogOpen = false;
	private int buildX;
	private int buildY;
	private int buildCost;
	private boolean dragLeft;
	private boolean dragRight;
	private boolean dragUp;
	private boolean dragDown;
	static byte[] cellFlags = new byte[35];

	private void buildTower(int row, int col, boolean deductCost, boolean reset, int type, boolean flag) {
		buildMenuOpen = false;
		// The full cost is checked even when the discount applies or deductCost is false.
		// buildType must be 1 or more here, because it indexes buildCosts at buildType - 1.
		if (gold < Config.buildCosts[buildType - 1]) {
			System.out.println("Xây dựng không thành công, lý do là không đủ tiền! ! !");
			return;
		} else {
			// With reset, the type argument is ignored and grade 3 is used.
			if (reset) {
				menu = new Building(buildType, row, col, 3, flag);
			} else {
				menu = new Building(buildType, row, col, type, flag);
			}

			if (deductCost) {
				// When costs[6] is 1, building costs 200 less.
				if(costs[6]==1){
					gold -= (Config.buildCosts[buildType - 1] - 200);
				}
				else{
					gold -= Config.buildCosts[buildType - 1];
				}
			}

			// Tile value 10 marks the cell as occupied. Selling or replacing a tower sets it back
			// to 6.
			TileMap.setTile(row, col, (byte) 10, true);
			buildings.addElement(menu);
			System.out.println("x "+row+",y"+col+"--- Xây dựng thành công");
			// Clearing buildType means a new type must be chosen before the next build.
			buildType = 0;
		}

	}

	/**
	 * Each tower id packs three fields: id/100 is the type, (id/10)%10 the grade, and a last digit
	 * of 0 sets the flag. For example, 231 gives type 2, grade 3, flag false. positions holds
	 * row/col pairs, so it needs 2 * towerIds.length entries.
	 */
	private void createTowers(int[] positions, int[] towerIds) {

		int y = 0;
		int x = y;
		int b = x;
		int g = b;
		boolean t = false;
		for (int i = 0; i < towerIds.length; i++) {
			y = positions[i << 1];
			x = positions[1 + (i << 1)];
			b = towerIds[i] / 100;
			g = (towerIds[i] / 10) % 10;
			t = ((towerIds[i] % 100) % 10) == 0;
			menu = new Building(b, y, x, g, t);

			TileMap.setTile(y, x, (byte) 10, true);
			buildings.addElement(menu);
		}
	}

	/**
	 * Decodes ids and positions the same way as createTowers, then applies extra[i] as each
	 * tower's value, so extra needs one entry per id.
	 */
	private void restoreTowers(int[] positions, int[] towerIds, int[] extra) {

		int y = 0;
		int x = y;
		int b = x;
		int g = b;
		boolean t = false;
		for (int i = 0; i < towerIds.length; i++) {
			y = positions[i << 1];
			x = positions[1 + (i << 1)];
			b = towerIds[i] / 100;
			g = (towerIds[i] / 10) % 10;
			t = ((towerIds[i] % 100) % 10) == 0;
			menu = new Building(b, y, x, g, t);
			menu.value = extra[i];
			System.out.println("x" + y + ",y" + x + "");
			TileMap.setTile(y, x, (byte) 10, true);
			buildings.addElement(menu);
		}
	}

	private void drawTowers(Graphics g) {
		for (int i = 0; i < buildings.size(); i++) {
			if (((Building) buildings.elementAt(i)) != null) {
				Building tower1 = ((Building) buildings.elementAt(i));
				tower1.screenX = offsetX2 + tower1.baseX;
				tower1.screenY = offsetY + tower1.baseY;
				int[] hitBox = new int[4];
				hitBox[0] = tower1.screenX - tower1.px;
				hitBox[1] = tower1.screenX + tower1.px;
				hitBox[2] = tower1.screenY - tower1.px;
				hitBox[3] = tower1.screenY + tower1.px;
				int[] bounds = new int[4];
				bounds[0] = tower1.screenX - tower1.range;
				bounds[1] = tower1.screenX + tower1.range;
				bounds[2] = tower1.screenY - tower1.range;
				bounds[3] = tower1.screenY + tower1.range;
				tower1.bounds = bounds;

				// The base is drawn until it is 100 px off the top-left edge. The upper sprite and
				// effects below need a fully positive position.
				if (tower1.screenX > -100 && tower1.screenX < 240 && tower1.screenY > -100 && tower1.screenY < 272) {
					tower1.sprite.draw(g, tower1.screenX + 16, tower1.screenY + 16, false, false,
							tower1.anim.frames[0]);
				}
				tower1.anim.update(tower1.sprite, 1, false);
				if (tower1.anim.frames[4] == 1) {
					tower1.anim.play(0, tower1.sprite);
				}
				if (tower1.screenX > 0 && tower1.screenX < 240 && tower1.screenY > 0 && tower1.screenY < 272) {
					tower1.upperSprite.draw(g, tower1.screenX + 16, tower1.screenY + 16, false, false,
							tower1.upperAnim.frames[0]);
				}
				if (!tower1.hit)
					tower1.tickCount++;
				tower1.ready = tower1.checkReady();
				if (chosenIndex == 0) {
					if (Config.autoMode == 1) {
						// Auto mode halves the firing period, so a basePeriod of 10 fires every 5
						// ticks. period must never be 0, or the modulo below throws.
						tower1.period = tower1.basePeriod / 2;
					} else {
						tower1.period = tower1.basePeriod;
					}
				}

				// leaving early when all target slots are taken keeps the target count
				targeting: {
					if (tower1.tickCount % tower1.period == 0) {
						for (int j = spawnOffset; j < enemyCount; j++) {
							if (enemies[j] == null)
								continue;
							// An enemy that is dead, out of the range box, or 16 px or less in
							// either size gives up any target slot it held. targetCount never goes
							// below 0.
							if (enemies[j].health <= 0 || enemies[j].posX <= tower1.bounds[0]
									|| enemies[j].posX >= tower1.bounds[1] || enemies[j].posY <= tower1.bounds[2]
									|| enemies[j].posY >= tower1.bounds[3] || enemies[j].dead || enemies[j].width <= 16
									|| enemies[j].height <= 16) {
								for (int o = 0; o < tower1.maxTargets; o++) {
									if (tower1.targets[o] == j) {
										tower1.targetCount = tower1.targetCount - 1 > 0 ? tower1.targetCount - 1 : 0;
										tower1.targets[o] = -1;
									}
								}
							} else {
								Enemy enemy = enemies[j];
								{
									CMidlet.soundPlayer.playMusic("battle", true, 1);
									Building b = tower1;
									b.hit   = true;
									switch (b.type) {
										case 1:
											b.effectName = null;
											break;
										case 2:
											b.effectName = null;
											break;
										case 3:
											b.effectName = "/a/yanwu.dat";
											break;
										case 4:
											b.effectName = null;
											break;
									}
									if (b.effectName != null) {
										b.effectSprite = ImageLoader.loadSprite(b.effectName);
										b.effectAnim = new Animation();
									}
									b.active = true;
									b.bulletAnim = new Animation();
									switch (b.type) {
										case 2:
											b.bulletSprite = ImageLoader.loadSprite("/a/huoyanxiaoguo.dat");
											b.bulletAnim.play(1, b.bulletSprite);
											break;
										case 4:
											b.bulletSprite = ImageLoader.loadSprite("/a/dianqiu.dat");
											b.bulletAnim.play(0, b.bulletSprite);
											break;
									}
									// This shot state is rewritten for every enemy in range,
									// including one found after the slots are full.
									b.bulletX = b.baseX;
									b.bulletY = b.baseY;
									b.cachedPos[0] = b.screenX;
									b.cachedPos[1] = b.screenY;
									b.cachedPos[2] = enemy.facing;
									// Enemy size divided by 16 is stored as a cell index. The
									// bullet code shifts it back by 4, so a width of 80 gives 5
									// and then 80 px.
									b.cachedPos[6] = enemy.width / 16;
									b.cachedPos[7] = enemy.height / 16;
									b.cachedPos[3] = b.offsetX;
									b.cachedPos[4] = 0;
									b.cachedPos[5] = b.offsetY;


									if (tower1.targetCount >= tower1.maxTargets)
										break targeting;
									else
										tower1.targets[tower1.targetCount] = j;
									tower1.targetCount++;

									Enemy target = enemies[j];
									int type = tower1.type;
									int level = tower1.level;
									boolean special =tower1.special;

									target.hitFlag = true;

									switch(type){
									case 1:
										if(level>2){
											if(special){
												target.effectName = "jiqiangguangxiao.dat";
											}
											else{
												target.effectName = "jujihongguang.dat";
											}
										}
										else{
											target.effectName = "jiqiangguangxiao.dat";
										}
										break;
									case 2:
										target.effectName = "huoyanxiaoguo.dat";
										break;
									case 3:
										if(level>2){
											if(special){
												target.effectName = "dabaozha.dat";
											}
											else{
												target.effectName = "yuanzidan.dat";
											}
										}
										else{
											target.effectName = "dabaozha.dat";
										}
										break;
									case 4:
										target.effectName = "diantaxiaoguo.dat";
										break;
									}
									target.effectSprite = ImageLoader.loadSprite("/a/" +target.effectName);
									target.effectAnim = new Animation();
									tower1.attack();
								}
							}
						}
					}
					tower1.targetCount = 0;
				}

				// State 1 is the upgrade animation. When it ends, a pending fireNow clears auto
				// mode and returns to state 0; otherwise animation 2 plays in state 2.
				if (tower1.state != 0 && tower1.state == 1) {
					tower1.upgrading = true;
					tower1.upperAnim.update(tower1.upperSprite, 1, false);
					if (tower1.upperAnim.frames[4] == 1) {
						if (tower1.fireNow) {

							Config.autoMode = 0;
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
				if (tower1.level > 0) {
					// level.png is a strip of 11 px badges, so level 3 reads from x = 22.
					drawClippedRegion(g, ImageLoader.loadImage("/level.png"), (tower1.level - 1)* 11, 0, 11, 13,
							0, tower1.screenX, tower1.screenY + 18, 0);
				}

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
										+ enemies[tower1.targetId].damage);
								ImageLoader.unload(tower1.effectName);
							}
						}
					} else {
						tower1.hit = false;
					}
				}

				if (tower1.active) {
					// Only types 2 and 4 load a bulletSprite, so bullets are moved and drawn only
					// for those types.
					if (tower1.type != 1 && tower1.type != 3) {
						switch (tower1.phase) {
						case 0: {

							// Phase 0 moves the bullet toward the target cell by stepX/stepY each
							// frame until it is within hitRange. Type 2 then plays its impact
							// animation; other types stop.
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
									tower1.active = false;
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
						case 1:
							// Phases 1 and 2 pin the bullet to the cell centre, 8 px in from the
							// cell's corner.
							tower1.bulletX = (tower1.cachedPos[6] << 4) + 8;
							tower1.bulletY = (tower1.cachedPos[7] << 4) + 8;
							if (tower1.type == 2 && tower1.bulletAnim.frames[4] == 1 ) {
								tower1.phase++;
								tower1.bulletAnim.play(3, tower1.bulletSprite);
							}
							break;
						case 2: {
							tower1.bulletX = (tower1.cachedPos[6] << 4) + 8;
							tower1.bulletY = (tower1.cachedPos[7] << 4) + 8;
							if (tower1.type == 2) {
								tower1.holdTicks++;
								// holdSeconds rises once every 1000 / Config.frameRate ticks, so a
								// frameRate of 50 gives one every 20 ticks. The burn ends when
								// holdSeconds reaches holdLimit.
								if (tower1.holdTicks % (1000 / Config.frameRate) == 0) {
									tower1.holdSeconds++;
								}
								boolean end = tower1.holdLimit == tower1.holdSeconds;
								if (end) {
									tower1.holdTicks = 0;
									tower1.holdSeconds = 0;
								}
								if (end) {
									tower1.phase = 0;
									tower1.active = false;
								}
							}
							break;
						}
						}
						if (tower1.screenX > 0 && tower1.screenX < 240 && tower1.screenY > 0 && tower1.screenY < 272) {
							tower1.bulletSprite.draw(g, offsetX2 + tower1.bulletX, offsetY + tower1.bulletY, false,
									false, tower1.bulletAnim.frames[0]);
						}
						tower1.bulletAnim.update(tower1.bulletSprite, -1, false);
					}
				}

				if (tower1.fireNow) {
					tower1.state = 1;
					tower1.upperAnim.play(1, tower1.upperSprite);
				}

			}
			if (Config.autoMode == 1 && chosenIndex==0) {
				((Building) buildings.elementAt(i)).fireNow = true;
			}
			if (playerX == ((Building) buildings.elementAt(i)).baseX
					&& playerY == ((Building) buildings.elementAt(i)).baseY) {

				selectedIndex = i;

				// selling: once the sell animation has finished the tile is freed and gold refunded
				if (pendingSwitch && animC.frames[4] == 1) {
					TileMap.setTile(((Building) buildings.elementAt(i)).baseX / 16,
							((Building) buildings.elementAt(i)).baseY / 16, (byte) 6, false);

					// The refund is the cost less 200 when costs[6] is 1, and half the cost
					// otherwise.
					if(costs[6]==1){
						gold += (Config.buildCosts[((Building) buildings.elementAt(i)).type - 1]-200);
					}
					else{
						gold += Config.buildCosts[((Building) buildings.elementAt(i)).type - 1] / 2;
					}
					buildings.removeElementAt(i);
					pendingSwitch = false;
					debugMode = false;
					return;
				}
				if (dialogOpen) {

					if (!confirmed)
						((Building) buildings.elementAt(i)).special = false;

					if (((Building) buildings.elementAt(i)).checkReady()) {
						// A level 2 tower is rebuilt in place as grade 3 rather than upgraded. It
						// is appended at the end of the list, and its value is the old value less
						// 1500.
						if (((Building) buildings.elementAt(i)).level == 2) {
							buildCost = ((Building) buildings.elementAt(i)).value;
							buildX = ((Building) buildings.elementAt(i)).baseX;
							buildY = ((Building) buildings.elementAt(i)).baseY;
							int temp = ((Building) buildings.elementAt(i)).type;
							TileMap.setTile(((Building) buildings.elementAt(i)).baseX / 16,
									((Building) buildings.elementAt(i)).baseY / 16, (byte) 6, false);

							buildings.removeElementAt(i);
							buildType = (byte) temp;
							buildTower(buildX / 16, buildY / 16, true, false, 3, confirmed);
							((Building) buildings.elementAt(buildings.size() - 1)).value = buildCost - 1500;

						} else {
							Building tower = ((Building) buildings.elementAt(i));

							tower.ready = tower.checkReady();
							if (tower.ready) {
								tower.upgradedLevels[tower.level] = 1;


								System.out.println("Vàng hiện tại:" + gold + "Cần thiết để nâng cấp vàng là:" + tower.upgradeCost);

								// The upgrade is free only for a non-special type 1 tower at level
								// 2 while costs[1] is 0.
								if(!((costs[1]==0)&&(tower.type==1)&&(tower.level == 2)&& !tower.special)){
									gold -= tower.upgradeCost;
								}

								tower.value -= tower.upgradeStep;
								// Level is capped at 6.
								if (tower.level < 6) {
									tower.level++;
								}

								tower.upperAnim.play(0, tower.upperSprite);
								tower.state = 0;
								tower.upgrading = false;
								if (tower.type == 3 && !tower.special) {
									// Non-special type 3 towers at levels 3 to 5 hit 3 targets, or
									// 5 when costs[5] is 1. At level 6 they always hit 5.
									if (tower.level > 2 && tower.level < 6) {
										if (costs[5] == 1) {
											tower.maxTargets = 5;
										} else {
											tower.maxTargets = 3;
										}
									} else if (tower.level == 6) {
										tower.maxTargets = 5;
									}
								}

								// This must run after the level and maxTargets changes so that
								// derived stats such as range follow them.
								tower.refreshStats();

								System.out.println(""+tower.type+"Phạm vi nâng cấp tấn công:"+ tower.range);

								tower.upgradeTimer = 0;
								tower.ready = false;
							}

						}
					}
					dialogOpen = false;

				}

			}
		}
	}

	/**
	 * font is a single-row strip with one equal-width cell per character in chars. Every character
	 * of text must appear in chars.
	 */
	public static void drawImageText(Graphics g, Image font, String chars, String text, int x, int y, int spacing,
			int aligh) {
		// char width
		int width = font.getWidth() / chars.length();
		// char height
		int height = font.getHeight();
		// Alignment 1 ends the text at x and alignment 2 centres it on x. For example, 3 chars of
		// width 8 with spacing 2 span 28 px, so centring shifts x left by 14.
		if (aligh == 1) {
			x -= text.length() * width + spacing * (text.length() - 1);
		} else if (aligh == 2) {
			x -= (text.length() * width + spacing * (text.length() - 1)) / 2;
		}

		for (int i = 0; i < text.length(); i++) {
			GraphicsUtil.drawImageRegion(g, font, chars.indexOf(text.charAt(i)) * width, 0, width, height, 0,
					x + i * width + i * spacing, y, 20);
		}
	}

	private static void drawSoftKeyLabels(Graphics g, String leftKey, String rightKey, int color) {
		g.setColor(255, 255, 255);
		// Labels sit 3 px in from the bottom corners of a 240x320 screen.
		g.drawString(leftKey, 3, 317, Graphics.BOTTOM | Graphics.LEFT);
		g.drawString(rightKey, 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
	}

	public static void fillBackground(int color) {
		screenGraphics.setColor(color);
		screenGraphics.fillRect(0, 0, 240, 320);
	}

	public static void drawClippedRegion(Graphics g, Image img, int srcX, int srcY, int width, int height, int flip,
			int dstX, int dstY, int anchor) {
		// Nothing is drawn when the region lies wholly outside 240x320. The test assumes a
		// top-left anchor.
		if (dstX + width < 0 || dstX > 240) {
			return;
		}
		if (dstY + height < 0 || dstY > 320) {
			return;
		}
		g.drawRegion(img, srcX, srcY, width, height, flip, dstX, dstY, anchor);
	}

	protected final void pointerPressed(int x, int y) {

		System.out.println("px ="+x+",py ="+y );
		pointerX = x;
		pointerY = y;

		if (screenState == 9) {

			// On screen 9 the hit areas depend on maxLevel. All bounds are exclusive, so a touch
			// exactly on an edge is ignored.
			switch (maxLevel) {
				case 1:

					if (buildMenuOpen) {
						if (x > 60 && x < 120 && y > 200 && y < 230) {
							dragLeft = true;
						}
					} else if (inMenuB) {
						if (x > 120 && x < 180 && y > 200 && y < 230) {
							dragRight = true;
						}
						if (x > 60 && x < 120 && y > 200 && y < 230) {
							dragLeft = true;
						}
					}

					if (x > 0 && x < 90 && y > 260 && y < 320) {
						// Touches are turned into key codes -6 and -7, so they follow the same
						// path as key input.
						keyPressed(-6);
					}

					if(x > 0 && x < 36 && y > 0 && y < 36 ){
						dragRight = true;
					}

					if (x > 204 && x < 240 && y > 0 && y < 36) {
						dragDown = true;
					}

					if (x > 150 && x < 195 && y > 270 && y < 315) {
						dragUp = true;
					}

					break;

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
			// On other screens, only the bottom corners act, as -6 on the left and -7 on the
			// right.
			if (pointerX > 0 && pointerX < 60 && pointerY > 260 && pointerY < 320) {
				keyPressed(-6);
			} else if (pointerX > 180 && pointerX < 240 && pointerY > 260 && pointerY < 320) {
				keyPressed(-7);
			}
		}

		// This is set after every press, whether or not it hit an area.
		inputLocked = true;
	}
}
