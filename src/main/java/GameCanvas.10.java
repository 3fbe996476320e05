import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen that runs the wave loop: it releases enemies over time, moves them tile by tile,
 * draws them back to front, and settles deaths into gold, health, score and achievements.
 */
public final class GameCanvas extends Canvas implements Runnable
{

    public static Enemy as[];
    /**
     * Sort key for each queue slot, parallel to aids. It holds mapY for walking enemies, 999999
     * for dying ones and -1 for empty slots.
     */
    private int ahp[];
    /**
     * Enemy index for each queue slot, parallel to ahp. After updateQueue sorts, slot i points at
     * the enemy to draw i-th. A value of -1 means skip the slot.
     */
    private int aids[];
    public static boolean soundOn = true;
    public static int level = 0;
    private static Vector buildings;
    private byte mode;
    public static int gold = 3500;
    public static Image background;
    private static int menuLeft;
    private static byte cursorMode;
    private Image buttonImages[];
    private int maxEntryLength = 10;
    private static int achievements[] = new int[13];
    public static int score;
    private int comboCount;
    private int bossKills;
    private int attempts;
    private int clearedFlags[] = new int[21];
    private int enemySpeed[] = new int[7];
    static Font font;
    public static int chosenIndex = 0;
    public static int costs[] = new int[7];
    private static int health = 15;
    private static boolean gameOver;
    private static int waveIndex = 1;
    private int as_root = 0;
    public static int spawnOffset = 0;
    public static Graphics screenGraphics;
    public static int offsetX2;
    public static int offsetY;
    private static int camX;
    private static int camY;
    public static int canvasWidth = 0;
    public static int canvasHeight = 0;
    public static Image icons[] = new Image[3];
    private int animTick;
    private boolean achievementDirty;
    private static boolean waveActive = false;
    private boolean bombActive;
    public static int enemyCount;
    public static int aliveCount;
    private int offsetDx;
    private int offsetDy;
    static byte flagBytes[] = new byte[35];
    

    /**
     * Per-frame step for the enemy layer. It releases enemies, rebuilds and sorts the draw queue,
     * then moves, draws and ages every enemy in sorted order.
     */
    private void paintSprites(Graphics g)
    {
        if(waveActive)
            if(soundOn)
            {
                // One more enemy is let in every 20 ticks, never beyond as_root. With animTick at
                // 0, 20 and 40, three enemies enter.
                if(animTick % 20 == 0 && enemyCount < as_root)
                    enemyCount++;
            } else
            if(animTick % 20 == 0 && enemyCount < as_root)
                enemyCount++;
        // Must run before the loop: it frees dead slots and sorts, and the loop reads only aids
        // and ahp.
        updateQueue();
        for(int i = spawnOffset; i < enemyCount; i++)
        {
            if(aids[i] == -1 || ahp[i] == -1)
                continue;
            // Skill 5 ends the special state of every enemy this frame. The flag is cleared only
            // at the last slot, so every slot before it still sees the flag.
            if(chosenIndex == 5 && GameData.skillFlag == 1)
            {
                if(as[aids[i]].specialActive)
                {
                    as[aids[i]].specialActive = false;
                    as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                }
                if(i == enemyCount - 1)
                    GameData.skillFlag = 0;
            }
            if(as[aids[i]].active)
            {
                as[aids[i]].screenX = offsetX2 + as[aids[i]].mapX + 4;
                as[aids[i]].screenY = offsetY + as[aids[i]].mapY;
                g.setColor(0xff0000);
                // While skill 4 is chosen, the flag alone sets stunned each frame. When the flag
                // is 0, any stun is cleared.
                if(chosenIndex == 4)
                    if(GameData.skillFlag == 1)
                        as[aids[i]].stunned = true;
                    else
                        as[aids[i]].stunned = false;
                // Direction 4 is the death pose set in updateQueue, so dying and stunned enemies
                // skip movement and steering.
                if(as[aids[i]].direction != 4 && !as[aids[i]].stunned)
                {
                    int l = as[aids[i]].mapX;
                    int i1 = as[aids[i]].mapY;
                    boolean flag2 = true;
                    int i2 = 0;
                    int j2 = 0;
                    switch(as[aids[i]].direction)
                    {
                    case 0: // '\0'
                        // The probe is one step plus half the size ahead, so the tile test hits
                        // the leading edge. Example: mapX 40 moving right with speedX 2 and
                        // halfSize 8 probes x 50, tile column 3.
                        i1 -= as[aids[i]].speedY + as[aids[i]].halfSize;
                        break;

                    case 1: // '\001'
                        i1 += as[aids[i]].speedY + as[aids[i]].halfSize;
                        break;

                    case 2: // '\002'
                        l -= as[aids[i]].speedX + as[aids[i]].halfSize;
                        break;

                    case 3: // '\003'
                        l += as[aids[i]].speedX + as[aids[i]].halfSize;
                        break;
                    }
                    // The probe may pass the right or bottom edge by up to halfSize, but never the
                    // left or top edge. With canvasWidth 240 and halfSize 8, x up to 248 still
                    // counts as inside.
                    if(l - as[aids[i]].halfSize < 0 || l + as[aids[i]].halfSize > canvasWidth + (as[aids[i]].halfSize << 1) || i1 - as[aids[i]].halfSize < 0 || i1 + as[aids[i]].halfSize > canvasHeight + (as[aids[i]].halfSize << 1))
                        flag2 = false;
                    else
                    if(Enemy.isWalkable(l / 16, i1 / 16))
                    {
                        // A walkable tile ends any wait, so a later block gets a fresh choice.
                        as[aids[i]].waitState = 0;
                    } else
                    {
                        // Any blocked tile stops the enemy this frame unless a branch below sets
                        // flag2 back to true.
                        flag2 = false;
                        switch(TileMap.getTile(l / 16, i1 / 16))
                        {
                        // Tile 6: a vertical mover turns left or right at random. A horizontal
                        // mover facing a tile 1 beyond picks down, up or wait.
                        case 6: // '\006'
                            switch(as[aids[i]].direction)
                            {
                            default:
                                break;

                            case 0: // '\0'
                            case 1: // '\001'
                                if(TextRenderer.randomInt(0, 100) % 2 == 1)
                                    as[aids[i]].direction = 2;
                                else
                                    as[aids[i]].direction = 3;
                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                break;

                            case 2: // '\002'
                            case 3: // '\003'
                                // waitState 1 lets the enemy keep going into a blocked tile until
                                // a walkable tile resets it.
                                if(as[aids[i]].waitState == 1)
                                {
                                    flag2 = true;
                                    break;
                                }
                                if(TileMap.getTile(l / 16 + (as[aids[i]].direction != 3 ? -1 : 1), i1 / 16) == 1)
                                {
                                    int choice = TextRenderer.randomInt(0, 100) % 3;
                                    System.out.println((new StringBuffer("/////////////////////////////////")).append(choice).toString());
                                    switch(choice)
                                    {
                                    case 0: // '\0'
                                        as[aids[i]].direction = 1;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                        break;

                                    case 1: // '\001'
                                        as[aids[i]].direction = 0;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                        break;

                                    // Keeps the current direction and starts a wait, so the next
                                    // blocked frames keep moving.
                                    case 2: // '\002'
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                        as[aids[i]].waitState = 1;
                                        flag2 = true;
                                        break;
                                    }
                                    break;
                                }
                                if(TextRenderer.randomInt(0, 100) % 2 == 1)
                                    as[aids[i]].direction = 1;
                                else
                                    as[aids[i]].direction = 0;
                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                break;
                            }
                            break;

                        default:
                            // Tiles 7 and up use tile 1 one and two steps ahead to choose between
                            // pushing on and turning. Tiles 9 and 7 decide which way to turn.
                            if(TileMap.getTile(l / 16, i1 / 16) >= 7)
                            {
                                // One coin flip per frame decides whether the enemy may push
                                // through when two tiles ahead are 1.
                                int coin = TextRenderer.randomInt(0, 100) % 2;
                                switch(as[aids[i]].direction)
                                {
                                case 0: // '\0'
                                    if(as[aids[i]].waitState == 1)
                                    {
                                        flag2 = true;
                                        break;
                                    }
                                    if(TileMap.getTile(l / 16, i1 / 16 - 1) != 1)
                                    {
                                        if(TileMap.getTile(l / 16, i1 / 16) == 9)
                                        {
                                            as[aids[i]].direction = 2;
                                            as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                        } else
                                        {
                                            as[aids[i]].direction = 3;
                                            as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                        }
                                        break;
                                    }
                                    // Both tiles above are 1 and the coin came up 1: keep moving
                                    // up and start waiting.
                                    if(TileMap.getTile(l / 16, i1 / 16 - 2) == 1 && coin == 1)
                                    {
                                        flag2 = true;
                                        if(as[aids[i]].waitState == 0)
                                            as[aids[i]].waitState = 1;
                                        break;
                                    }
                                    as[aids[i]].waitState = 0;
                                    System.out.println((new StringBuffer()).append("Về chọn =").append(TileMap.getTile(l / 16, i1 / 16)).toString());
                                    if(TileMap.getTile(l / 16, i1 / 16) == 9)
                                    {
                                        as[aids[i]].direction = 2;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                    } else
                                    {
                                        as[aids[i]].direction = 3;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                    }
                                    break;

                                case 1: // '\001'
                                    if(as[aids[i]].waitState == 1)
                                    {
                                        flag2 = true;
                                        break;
                                    }
                                    if(TileMap.getTile(l / 16, i1 / 16 + 1) == 1)
                                        if(TileMap.getTile(l / 16, i1 / 16 + 2) == 1 && coin == 1)
                                        {
                                            flag2 = true;
                                            if(as[aids[i]].waitState == 0)
                                                as[aids[i]].waitState = 1;
                                        } else
                                        {
                                            as[aids[i]].waitState = 0;
                                            if(TileMap.getTile(l / 16, i1 / 16) == 9)
                                            {
                                                as[aids[i]].direction = 3;
                                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                            } else
                                            {
                                                as[aids[i]].direction = 2;
                                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                            }
                                        }
                                    else
                                    if(TileMap.getTile(l / 16, i1 / 16) == 9)
                                    {
                                        as[aids[i]].direction = 2;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                    } else
                                    {
                                        as[aids[i]].direction = 3;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                    }
                                    break;

                                case 2: // '\002'
                                    if(as[aids[i]].waitState == 1)
                                    {
                                        flag2 = true;
                                        break;
                                    }
                                    if(TileMap.getTile(l / 16 - 1, i1 / 16) == 1)
                                    {
                                        if(TileMap.getTile(l / 16 - 2, i1 / 16) == 1 && coin == 1)
                                        {
                                            flag2 = true;
                                            if(as[aids[i]].waitState == 0)
                                                as[aids[i]].waitState = 1;
                                        } else
                                        {
                                            as[aids[i]].waitState = 0;
                                            // Tile 7 turns a horizontal mover up and any other
                                            // tile turns it down.
                                            if(TileMap.getTile(l / 16, i1 / 16) == 7)
                                            {
                                                if(level == 4)
                                                    as[aids[i]].mapX = (l / 16) * 16;
                                                as[aids[i]].direction = 0;
                                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                            } else
                                            {
                                                as[aids[i]].direction = 1;
                                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                            }
                                        }
                                    } else
                                    if(TileMap.getTile(l / 16, i1 / 16) == 7)
                                    {
                                        as[aids[i]].direction = 0;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                    } else
                                    {
                                        as[aids[i]].direction = 1;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                    }
                                    break;

                                case 3: // '\003'
                                    if(as[aids[i]].waitState == 1)
                                    {
                                        flag2 = true;
                                        break;
                                    }
                                    if(TileMap.getTile(l / 16 + 1, i1 / 16) == 1)
                                    {
                                        if(TileMap.getTile(l / 16 + 2, i1 / 16) == 1 && coin == 1)
                                        {
                                            System.out.println("Bạn có thể đi ngay");
                                            flag2 = true;
                                            if(as[aids[i]].waitState == 0)
                                                as[aids[i]].waitState = 1;
                                        } else
                                        {
                                            as[aids[i]].waitState = 0;
                                            if(TileMap.getTile(l / 16, i1 / 16) == 7)
                                            {
                                                if(level == 4)
                                                    as[aids[i]].mapX = (l / 16) * 16;
                                                as[aids[i]].direction = 0;
                                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                            } else
                                            {
                                                as[aids[i]].direction = 1;
                                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                            }
                                        }
                                    } else
                                    if(TileMap.getTile(l / 16, i1 / 16) == 7)
                                    {
                                        as[aids[i]].direction = 0;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                    } else
                                    {
                                        as[aids[i]].direction = 1;
                                        as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                                    }
                                    break;
                                }
                            } else
                            {
                                // Other blocked tiles: the probe is pulled 4 px back toward the
                                // enemy, then the side tiles decide the new direction.
                                int newDir = as[aids[i]].direction;
                                i2 = i1;
                                j2 = l;
                                if(newDir != 3 && newDir != 1)
                                {
                                    j2 += 4;
                                    i2 += 4;
                                } else
                                {
                                    j2 -= 4;
                                    i2 -= 4;
                                }
                                switch(newDir)
                                {
                                case 0: // '\0'
                                case 1: // '\001'
                                    // Vertical movers try right first, then left. If neither side
                                    // is walkable the direction stays as it was.
                                    if(Enemy.isWalkable(j2 / 16 + 1, i2 / 16))
                                        newDir = 3;
                                    else
                                    if(Enemy.isWalkable(j2 / 16 - 1, i2 / 16))
                                        newDir = 2;
                                    break;

                                case 2: // '\002'
                                case 3: // '\003'
                                    // Horizontal movers turn down when the tile below is walkable,
                                    // otherwise they turn up.
                                    if(Enemy.isWalkable(j2 / 16, i2 / 16 + 1))
                                    {
                                        newDir = 1;
                                        break;
                                    }
                                    Enemy.isWalkable(j2 / 16, i2 / 16 - 1);
                                    // fall through

                                default:
                                    newDir = 0;
                                    break;
                                }
                                as[aids[i]].direction = newDir;
                                as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                            }
                            break;
                        }
                    }
                    // The position changes only when flag2 allows it. A blocked enemy may have
                    // turned but stays put this frame.
                    if(flag2)
                        switch(as[aids[i]].direction)
                        {
                        case 0: // '\0'
                            as[aids[i]].mapY -= as[aids[i]].speedY;
                            break;

                        case 1: // '\001'
                            as[aids[i]].mapY += as[aids[i]].speedY;
                            break;

                        case 2: // '\002'
                            as[aids[i]].mapX -= as[aids[i]].speedX;
                            break;

                        case 3: // '\003'
                            as[aids[i]].mapX += as[aids[i]].speedX;
                            break;
                        }
                    as[aids[i]].updateFrame();
                    int bounds[] = new int[4];
                    bounds[0] = as[aids[i]].screenX - as[aids[i]].hitRadius;
                    bounds[1] = as[aids[i]].screenX + as[aids[i]].hitRadius;
                    bounds[2] = as[aids[i]].screenY - as[aids[i]].hitRadius;
                    bounds[3] = as[aids[i]].screenY + as[aids[i]].hitRadius;
                    // Anchor 17 is HCENTER | TOP, so the shadow is centred on screenX and starts
                    // 20 px above screenY.
                    g.drawImage(ImageLoader.loadImage("/yingzi_1.png"), as[aids[i]].screenX, as[aids[i]].screenY - 20, 17);
                } else
                if(as[aids[i]].dying)
                {
                    as[aids[i]].deathSprite.draw(g, as[aids[i]].screenX, as[aids[i]].screenY, false, false, as[aids[i]].deathAnimation.frameState[0]);
                    as[aids[i]].deathAnimation.update(as[aids[i]].deathSprite, -1, false);
                    // Each time frameState[4] reads 1 the death animation moves to action
                    // deathAction + 3 and one more tick is counted.
                    if(as[aids[i]].deathAnimation.frameState[4] == 1)
                    {
                        as[aids[i]].deathAnimation.setAction(as[aids[i]].deathAction + 3, as[aids[i]].deathSprite);
                        as[aids[i]].deathTicks++;
                    }
                    // After 30 such ticks the enemy is marked dead, and the next updateQueue pays
                    // out and frees its slot.
                    if(as[aids[i]].deathTicks == 30)
                    {
                        as[aids[i]].dying = false;
                        as[aids[i]].deathTicks = 0;
                        as[aids[i]].dead = true;
                    }
                }
                switch(as[aids[i]].type)
                {
                // Type 2 plays action 5 while special until effect 1 is done. normalTicks makes
                // the walk action reset only on the first normal frame after that.
                case 2: // '\002'
                    if(!as[aids[i]].specialActive)
                    {
                        as[aids[i]].normalTicks++;
                        if(as[aids[i]].normalTicks == 1)
                            as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                    } else
                    {
                        as[aids[i]].normalTicks = 0;
                        as[aids[i]].animation.setAction(5, as[aids[i]].sprite);
                        if(as[aids[i]].effectDone(1))
                        {
                            as[aids[i]].animation.setAction(as[aids[i]].direction, as[aids[i]].sprite);
                            as[aids[i]].specialActive = false;
                        }
                    }
                    break;
                }
                // Only drawn inside 1..239 by 1..271, but the animation below still advances off
                // screen so frames stay in step.
                if(as[aids[i]].screenX > 0 && as[aids[i]].screenX < 240 && as[aids[i]].screenY > 0 && as[aids[i]].screenY < 272)
                    as[aids[i]].sprite.draw(g, as[aids[i]].screenX, as[aids[i]].screenY, false, false, as[aids[i]].animation.frameState[0]);
                as[aids[i]].animation.update(as[aids[i]].sprite, -1, false);
                if(as[aids[i]].hitEffectActive)
                {
                    if(as[aids[i]].hp > 0 && as[aids[i]].screenX > 0 && as[aids[i]].screenX < 240 && as[aids[i]].screenY > 0 && as[aids[i]].screenY < 272)
                        as[aids[i]].hitEffectSprite.draw(g, as[aids[i]].screenX, as[aids[i]].screenY, false, false, as[aids[i]].hitEffectAnimation.frameState[0]);
                    as[aids[i]].hitEffectAnimation.update(as[aids[i]].hitEffectSprite, 1, false);
                    // When the hit effect ends its data is released and both references are
                    // dropped. damageChanged makes the next frame rebuild damageText.
                    if(as[aids[i]].hitEffectAnimation.frameState[4] == 1)
                    {
                        as[aids[i]].damageChanged = true;
                        as[aids[i]].hitEffectActive = false;
                        ImageLoader.releaseData((new StringBuffer("/a/")).append(as[aids[i]].hitEffectName).toString());
                        as[aids[i]].hitEffectSprite = null;
                        as[aids[i]].hitEffectAnimation = null;
                    }
                }
                if(as[aids[i]].stunned)
                {
                    as[aids[i]].drawEffect(g, "yunxuan.dat", 0);
                    if(as[aids[i]].effectDone(2))
                        as[aids[i]].stunned = false;
                }
                // Special state restores base speed. The slow check runs after it, so a slow wins
                // when both apply.
                if(as[aids[i]].specialActive)
                {
                    as[aids[i]].speedX = as[aids[i]].baseSpeedX;
                    as[aids[i]].speedY = as[aids[i]].baseSpeedY;
                }
                if(as[aids[i]].slowed)
                {
                    // A slow pins speed to 1 every frame until effect 2 is done, then base speed
                    // returns.
                    as[aids[i]].speedX = 1;
                    as[aids[i]].speedY = 1;
                    as[aids[i]].drawEffect(g, "jiansuxiaoguo.dat", TextRenderer.randomInt(0, 1));
                    
                    if(as[aids[i]].effectDone(2))
                    {
                        as[aids[i]].speedX = as[aids[i]].baseSpeedX;
                        as[aids[i]].speedY = as[aids[i]].baseSpeedY;
                        as[aids[i]].slowed = false;
                    }
                }
                if(!as[aids[i]].dying && as[aids[i]].hp > 0)
                {
                    if(as[aids[i]].damageChanged)
                    {
                        as[aids[i]].damageText = (new StringBuffer()).append(as[aids[i]].lastDamage).toString();
                        as[aids[i]].damageChanged = false;
                    }
                    as[aids[i]].hpBarWidth = (as[aids[i]].hp * 30) / as[aids[i]].maxHp;
                    g.setColor(0xffffff);
                    g.drawRect(as[aids[i]].screenX - 15, (as[aids[i]].screenY - as[aids[i]].halfSize) - 5, 30, 3);
                    g.setColor(0xff0000);
                    g.fillRect((as[aids[i]].screenX + 1) - 15, ((as[aids[i]].screenY + 1) - as[aids[i]].halfSize) - 5, as[aids[i]].hpBarWidth - 1, 2);
                    if(as[aids[i]].damageText != null)
                    {
                        // The damage text rises 4 px per frame. It is drawn at 4, 8 and so on up
                        // to 28, then cleared on the seventh frame.
                        as[aids[i]].damageRise += 4;
                        
                        // A lastDamage of 0 shows the miss image instead of digits.
                        if (as[aids[i]].lastDamage == 0) { //Neu dat truong hop Miss
                			// Clip ra vung hien thi 
                        	
                			Image img = ImageLoader.loadImage("/miss.png");
                			drawClippedRegion(g, img, 0, 0, img.getWidth(), img.getHeight(), 0, (as[aids[i]].screenX - 15) , (as[aids[i]].screenY - 15) - as[aids[i]].damageRise, as[aids[i]].lastDamage);	
                        } else {                           
                			drawImageText(g, background, "0123456789", as[aids[i]].damageText, (as[aids[i]].screenX - 15), (as[aids[i]].screenY - 15) - as[aids[i]].damageRise, 0, 0);

                        }
                    }
                    if(as[aids[i]].damageRise > 26)
                    {
                        as[aids[i]].damageText = null;
                        as[aids[i]].damageRise = 0;
                    }
                }
            }
            // Runs for every non-empty slot, active or not.
            checkGateCollision(as[aids[i]]);
        }

    }

    /**
     * Rebuilds the draw queue from as, handles hp at or below 0 (death start, payout, freeing),
     * checks level end, then sorts slots by key, largest first.
     */
    private void updateQueue()
    {
        for(int i = spawnOffset; i < enemyCount; i++)
            if(as[i] == null)
            {
                ahp[i] = -1;
                aids[i] = -1;
            } else
            {
                // The bomb area spans x camX-16..camX+48 and y camY-32..camY+64. It takes 300 hp
                // and the break ends the whole scan, so one enemy is hit per frame and later slots
                // keep last frame's keys.
                if(bombActive && as[i].screenX > camX - 16 && as[i].screenX < camX + 48 && as[i].screenY > camY - 32 && as[i].screenY < camY + 64)
                {
                    as[i].hp -= 300;
                    break;
                }
                if(as[i].hp <= 0)
                {
                    if(as[i].dead)
                    {
                        // An enemy killed in place pays gold. One that escaped costs one health
                        // point instead.
                        if(as[i].escaped == 0)
                        {
                            
                            int reward = 0;
                            if(as[i].type != 55)
                            {
                                // Subtraction binds tighter than the shift, so idx = (type - 1) *
                                // 2. Example: type 3 reads goldRanges[4] to goldRanges[5].
                                int idx = as[i].type - 1 << 1;
                                int bonus = as[i].bonusGold;
                                reward = TextRenderer.randomInt(GameData.goldRanges[idx], GameData.goldRanges[idx + 1]) + bonus;
                            }
                            gold += reward;

                        } else
                        {
                            health--;
                        }
                        if(soundOn && flagBytes[12] == 0 && flagBytes[11] == 1)
                            ((Building)buildings.elementAt(0)).energy += 600;
                        // Type 5 activates the next three slots at its position, so slots i+1 to
                        // i+3 must exist and be non-null.
                        if(as[i].type == 5)
                        {
                            if(as[i].direction < 2)
                            {
                                offsetDx = 0;
                                offsetDy = 20;
                            } else
                            {
                                offsetDx = 20;
                                offsetDy = 0;
                            }
                            for(int k = 1; k < 4; k++)
                            {
                                as[i + k].active = true;
                                if(k == 1)
                                {
                                    offsetDx = 0;
                                    offsetDy = 0;
                                } else
                                {
                                    offsetDx *= k;
                                    offsetDy *= k;
                                }
                                as[i + k].mapX = as[i].mapX + offsetDx;
                                as[i + k].mapY = as[i].mapY + offsetDx;
                            }

                        }
                        if(as[i].type >= 5)
                            bossKills++;
                        if(as[i].type >= 2)
                            comboCount++;
                        // Exact matches only. A threshold counts only if score equals it when a
                        // kill completes.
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

                        if(comboCount == 500)
                        {
                            achievements[5] = 1;
                            achievementDirty = true;
                        }

                        if(bossKills == 50)
                        {
                            achievements[6] = 1;
                            achievementDirty = true;
                        }
                        as[i] = null;
                        // The level ends when the wave index is two before the end of the level's
                        // wave table and every released enemy has died.
                        if(waveIndex == waveTable[level].length - 2 && aliveCount == as_root)
                        {
                            waveIndex = 1;
                            level++;
                            gameOver = true;
                            waveActive = false;
                        }
                    }
                    // Freed slots get -1 so the sort moves them to the tail and the draw loop
                    // skips them.
                    if(as[i] == null)
                    {
                        ahp[i] = -1;
                        aids[i] = -1;
                        continue;
                    }
                    // Runs once per enemy, on the first frame at hp 0 or below. It starts the
                    // death animation and counts aliveCount and score exactly once.
                    if(!as[i].dying)
                    {
                        as[i].direction = 4;
                        as[i].animation.setAction(as[i].direction, as[i].sprite);
                        as[i].dying = true;
                        as[i].deathSprite = ImageLoader.loadSprite("/a/siwang.dat");
                        as[i].deathAnimation = new Animation();
                        // Types up to 3 pick death action 0 or 1 at random. Higher types always
                        // use action 2.
                        if(as[i].type <= 3)
                            as[i].deathAction = TextRenderer.randomInt(0, 1);
                        else
                            as[i].deathAction = 2;
                        aliveCount++;
                        score++;
                        as[i].deathAnimation.setAction(as[i].deathAction, as[i].deathSprite);
                        ahp[i] = 0;
                        aids[i] = i;
                    }
                }
                if(as[i].dying)
                {
                    // 999999 puts dying enemies at the front of the sort, so they are drawn first,
                    // beneath the walkers.
                    ahp[i] = 999999;
                    aids[i] = i;
                } else
                {
                    // Walkers are keyed by mapY, so after the descending sort higher mapY is drawn
                    // earlier.
                    ahp[i] = as[i].mapY;
                    aids[i] = i;
                }
            }

        int count = 0;
        // Exchange sort in descending key order, O(n²) over the live range
        // spawnOffset..enemyCount. aids is swapped with ahp so the pairs stay together.
        for(int i = spawnOffset; i < enemyCount - 1; i++)
        {
            for(int j = i + 1; j < enemyCount; j++)
            {
                if(ahp[i] < ahp[j])
                {
                    int tmphp = ahp[i];
                    ahp[i] = ahp[j];
                    ahp[j] = tmphp;
                    int tmpids = aids[i];
                    aids[i] = aids[j];
                    aids[j] = tmpids;
                }
            }

        }
    }

    /**
     * Grants achievements 7 to 12 from attempts and stage progress and marks them dirty.
     */
    private void checkAchievements()
    {
        // Exact attempt counts. Only the matching tier is granted on a given call.
        if(attempts == 1)
        {
            achievements[7] = 1;
            achievementDirty = true;
        } else
        if(attempts == 5)
        {
            achievements[8] = 1;
            achievementDirty = true;
        } else
        if(attempts == 10)
        {
            achievements[9] = 1;
            achievementDirty = true;
        } else
        if(attempts == 15)
        {
            achievements[10] = 1;
            achievementDirty = true;
        }
        int count = 0;
        
        for(int i = 0; i < clearedFlags.length; i++)
            count += clearedFlags[i];

        // Achievement 11 needs the cleared flags to sum to exactly 18.
        if(count == 18)
        {
            achievements[11] = 1;
            achievementDirty = true;
        }
        for(int i = 0; i < enemySpeed.length; i++)
            count += enemySpeed[i];

        if(count == 15)
        {
            achievements[12] = 1;
            achievementDirty = true;
        }
    }
}
