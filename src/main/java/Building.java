/**
 * One tower on a 2x2 footprint. Kinds 1 machine gun, 2 flame, 3 rocket, 4 tech (it slows); tiers
 * 0 to 6. At tier 2 the player picks a branch (special is the first) and the tower is rebuilt at
 * tier 3.
 */
public class Building {
    public int type;
    public int level;
    public boolean special;
    // top left of the footprint on the map and on the screen, in pixels
    public int baseX, baseY;
    public int screenX, screenY;
    // half the hit box and half the range box, and the range box on the screen
    public int hitHalfSize = 16;
    public int range;
    public int[] bounds = new int[4];
    public Sprite sprite, upperSprite, effectSprite, bulletSprite;
    public Animation anim = new Animation();
    public Animation upperAnim = new Animation();
    public Animation effectAnim, bulletAnim;
    public String effectName;
    // the flame and tech shots: map position, step, arrival distance, phase and the burn's time
    public int bulletX, bulletY;
    public int stepX = 8, stepY = 8, hitRange = 16;
    public int phase;
    public int holdTicks, holdSeconds, holdLimit = 2;
    public int[] cachedPos = new int[8];
    public int offsetX = 16, offsetY = 16;
    public boolean shotInFlight, hit;
    public int tickCount, period, basePeriod, damage;
    public int[] targets = {-1, -1, -1, -1, -1};
    public int targetCount, maxTargets, targetId;
    public int state;
    public boolean upgrading, fireNow, ready, released;
    // upgrade energy, gained by hits and spent by upgradeStep on each upgrade
    public int energy;
    public int upgradeCost, upgradeStep = 1500, upgradeTimer;
    public int[] upgradedLevels = new int[7];
    public int energyBarWidth;

    public Building(int type, int tileX, int tileY, int level, boolean special) {
        this.type = type;
        this.level = level;
        this.special = special;
        // Tiles are 16 pixels, so tile (6, 2) starts at pixel (96, 32).
        baseX = tileX * 16;
        baseY = tileY * 16;
        // Only a rocket tower on the first branch from tier 3 hits several enemies: 3, or 5 at
        // tier 6 or when heroesUsed[5] is 1. Every other tower hits one.
        maxTargets = type == 3 && !special && level > 2 ? (level == 6 || GameCanvas.heroesUsed[5] == 1 ? 5 : 3) : 1;
        sprite = ImageLoader.loadSprite("/a/ta" + type + ".dat");
        upperSprite = ImageLoader.loadSprite("/a/pao" + type + ".dat");
        refreshStats();
        // towers built since the tutorial last cleared the count
        GameCanvas.towersBuilt++;
    }

    // range, fire period, damage and upgrade price for the kind, tier and branch
    public void refreshStats() {
        int kind = type - 1;
        // Index into the 5-wide tables. It is 0 below tier 5. Tiers 5 and 6 map to 1 and 2 on the
        // first branch and to 3 and 4 on the second. Second branch tier 6 gives 3 + 1 = 4.
        int stage = level < 5 ? 0 : (special ? 1 : 3) + level - 5;
        // Index into the 11-wide attackTable. A rocket tower at tier 4 on the second branch gets
        // grade 4 + 3 = 7, so index 22 + 7 = 29, damage 200.
        int grade = level < 3 ? level : level < 6 ? level + (special ? 0 : 3) : special ? 9 : 10;
        damage = Config.attackTable[kind * 11 + grade];
        range = Config.attackRangeTable[kind * 5 + stage];
        basePeriod = period = Config.shotPeriods[kind * 5 + stage];
        // Machine gun at tier 2: 9 + 0 + 2 = 11, price 400. The branch is not part of the index.
        upgradeCost = Config.upgradeCost[9 + kind * 18 + level];
    }

    // the next upgrade has its energy and can be paid for now; tier 2's rebuild also needs the
    // kind's build price, below which buildTower refuses it
    public boolean canUpgrade() {
        return level < 6 && energy >= upgradeStep && GameCanvas.gold >= upgradeCost
                && (level != 2 || GameCanvas.gold >= Config.towerPrice[type - 1]);
    }

    // hurts the enemy just taken as a target; a type 2 turns special when hit, and is missed
    // while it stays so
    public void attack() {
        // Needs targetCount of at least 1; the enemy used is the last one taken.
        targetId = targets[targetCount - 1];
        Enemy enemy = GameCanvas.enemies[targetId];
        enemy.lastDamage = enemy.specialActive ? 0 : damage;
        enemy.hp -= enemy.lastDamage;
        enemy.damageChanged = true;
        // Written after the damage, so any hit clears the state on types other than 2. A type 2's
        // first hit lands in full.
        enemy.specialActive = enemy.type == 2;
        if (type == 4) {
            enemy.slowed = true;
        }
        // Grows by the damage dealt, so a hit on a special type 2 adds no energy.
        energy += enemy.lastDamage;
    }
}
