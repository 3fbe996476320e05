import javax.microedition.lcdui.Graphics;

/**
 * One enemy of a wave, walking the map's path. Types 1 to 7: 5 leads three type 1 escorts, 6 and 7
 * are bosses. direction is 0 up, 1 down, 2 left, 3 right or 4 dying, and is also the walking
 * action; action 5 is type 2's special state.
 */
public class Enemy {
    // hit points at wave level 0 and speed, by type - 1
    private static final int[] HIT_POINTS = {100, 150, 220, 300, 400, 2000, 3000};
    private static final int[] SPEEDS = {2, 2, 2, 2, 2, 2, 2};
    // seconds that the special state (1) and a stun or slow (2) last
    private static final int[] EFFECT_SECONDS = {0, 3, 2};

    public int type;
    public int level;
    public int direction;
    // position on the map and on the screen, in pixels
    public int mapX, mapY;
    public int screenX, screenY;
    public int hp, maxHp, hpBarWidth;
    // 1 once it has reached an exit gate
    public int escaped;
    // false for escorts until their leader dies
    public boolean active = true;
    public boolean dying, dead;
    public int deathTicks, deathAction;
    public Sprite deathSprite;
    public Animation deathAnimation;
    public Sprite sprite;
    public Animation animation;
    public int speedX, speedY, baseSpeedX, baseSpeedY;
    // half its size: the step ahead that it tests for path, and the hit box
    public int halfSize = 8;
    public int hitRadius;
    public int waitState;
    public boolean stunned, slowed, specialActive;
    public int normalTicks;
    public boolean hitEffectActive;
    public String hitEffectName;
    public Sprite hitEffectSprite;
    public Animation hitEffectAnimation;
    public int lastDamage;
    public String damageText;
    public boolean damageChanged;
    public int damageRise;
    public int bonusGold;
    private int[] effectTicks = new int[3];
    private Animation effectAnimation = new Animation();

    // a wave's spawn at the level's entrance, facing along the path
    public Enemy(int type, int level) {
        // The entrance comes from the current map's gate row, eight values per level, not from the
        // wave level passed in. Direction 1 is only a start.
        this(type, level, 1, Config.gateTable[GameCanvas.level << 3], Config.gateTable[(GameCanvas.level << 3) + 1]);
        int x = mapX / 16;
        int y = mapY / 16;
        // Down, then right, then left are tried on the entrance tile, and up is the fallback; the
        // first path tile found wins.
        direction = isWalkable(x, y + 1) ? 1 : isWalkable(x + 1, y) ? 3 : isWalkable(x - 1, y) ? 2 : 0;
        // Played again because the direction changed after the delegated constructor started
        // action 1.
        animation.play(direction, sprite);
    }

    // one restored from a save, at the middle of its tile
    public Enemy(int type, int level, int direction, int tileX, int tileY) {
        this.type = type;
        this.level = level;
        this.direction = direction;
        // The middle of a 16-pixel tile: tile (6, 0) becomes (104, 8).
        mapX = tileX * 16 + 8;
        mapY = tileY * 16 + 8;
        // Multiplied before dividing, so odd products keep their half. Type 2 at level 1 gets 150
        // * 3 / 2 = 225; level 0 keeps the table value.
        hp = maxHp = HIT_POINTS[type - 1] * (level + 2) / 2;
        speedX = speedY = baseSpeedX = baseSpeedY = SPEEDS[type - 1];
        // Types 6 and 7 get the larger hit box.
        hitRadius = type < 6 ? 8 : 12;
        bonusGold = level * 5;
        sprite = ImageLoader.loadSprite("/a/guai" + type + ".dat");
        animation = new Animation();
        animation.play(direction, sprite);
    }

    public static boolean isWalkable(int x, int y) {
        // Only code 1 is walkable, and off the map reads 0, so the map edge is never walkable.
        return TileMap.getTile(x, y) == 1;
    }

    // keeps the screen position with the map position after a move
    public void updateScreenPosition() {
        // Screen position is map position plus the view offset, shifted 4 pixels right.
        screenX = GameCanvas.offsetDx + mapX + 4;
        screenY = GameCanvas.offsetDy + mapY;
    }

    // draws a timed state's animation, "/a/" + dat, over the enemy
    public void drawEffect(Graphics g, String dat, int action) {
        Sprite effect = ImageLoader.loadSprite("/a/" + dat);
        // Restarted only when the action changes. The one effect animation is shared by all
        // states, so switching state starts it over.
        if (effectAnimation.frames[1] != action) {
            effectAnimation.play(action, effect);
        }
        effect.draw(g, screenX, screenY, false, false, effectAnimation.frames[0]);
        // Loops while the state lasts.
        effectAnimation.update(effect, -1, false);
    }

    // counts a tick of a timed state, 1 special or 2 stun or slow; true once its time is over
    public boolean effectDone(int which) {
        // At 50 ms a stun or slow lasts 2 * 1000 / 50 = 40 ticks. Index 0 has 0 seconds, so it
        // ends on its first tick.
        if (++effectTicks[which] < EFFECT_SECONDS[which] * 1000 / Config.frameDelay) {
            return false;
        }
        // Reset when done, so the next run of the same state counts from 0.
        effectTicks[which] = 0;
        return true;
    }
}
