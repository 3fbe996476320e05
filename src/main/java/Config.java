/**
 * The game's numbers: prices, bonuses, cooldowns, the tower tables, the gates and the frame timing.
 */
public class Config {
    /**
     * At 50 ms the game runs 20 frames a second, so a 3-second state lasts 60 ticks.
     */
    public static int normalDelay = 50;
    /**
     * At 25 ms it runs 40 frames a second, so the same 3 seconds take 120 ticks, while per-tick
     * movement comes twice as often.
     */
    public static int fastDelay = 25;
    // frame period in ms; 1000 / frameDelay frames make one second of game time
    public static int frameDelay = normalDelay;
    public static boolean fastMode;
    // 1 while the hero's skill runs
    public static int skillFlag;
    // build price by tower kind - 1: machine gun, flame, rocket, tech
    public static int[] towerPrice = {500, 700, 900, 800};
    // starting gold added for each achievement earned
    public static int[] achievementBonus = {100, 100, 200, 300, 500, 300, 300, 100, 200, 300, 500, 500, 500};
    // seconds before each hero's skill is ready again
    public static int[] skillCooldown = {30, 25, 45, 35, 30, 20, 30};
    // gold paid for a kill, a (min, max) pair for each enemy type from 1
    public static int[] goldRanges = {20, 30, 30, 45, 40, 60, 50, 80, 80, 120, 300, 400, 500, 700};
    // upgrade price at 9 + (kind - 1) * 18 + tier; tier 2's second branch at + 3
    public static int[] upgradeCost = {0, 0, 0, 0, 0, 0, 0, 0, 0,
        200, 300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900,
        250, 350, 450, 550, 650, 750, 850, 950, 1050, 1150, 1250, 1350, 1450, 1550, 1650, 1750, 1850, 1950,
        300, 400, 500, 600, 700, 800, 900, 1000, 1100, 1200, 1300, 1400, 1500, 1600, 1700, 1800, 1900, 2000,
        250, 350, 450, 550, 650, 750, 850, 950, 1050, 1150, 1250, 1350, 1450, 1550, 1650, 1750, 1850, 1950};
    // damage, 11 for each kind: tiers 0 to 2, tiers 3 to 5 of the first branch, of the second,
    // tier 6 of the first and of the second
    public static int[] attackTable = {
        20, 30, 40, 60, 80, 100, 50, 70, 90, 130, 120,
        15, 22, 30, 45, 60, 75, 40, 55, 70, 95, 90,
        60, 90, 120, 180, 240, 300, 150, 200, 250, 380, 320,
        10, 15, 20, 30, 40, 50, 25, 35, 45, 65, 60};
    // range (half-width in pixels), 5 for each kind: below tier 5, tiers 5 and 6 of the first
    // branch, tiers 5 and 6 of the second
    public static int[] attackRangeTable = {
        80, 90, 100, 88, 96,
        64, 72, 80, 70, 76,
        96, 108, 120, 104, 112,
        72, 80, 88, 78, 84};
    // ticks between shots, laid out as attackRangeTable; the tower info shows 100 - value
    public static int[] shotPeriods = {
        10, 8, 6, 9, 7,
        16, 14, 12, 15, 13,
        30, 26, 22, 28, 24,
        20, 18, 16, 19, 17};
    // rows of info.png strips for the tower info, towerInfoStride rows for each kind
    public static int towerInfoStride = 5;
    /**
     * Twenty entries, towerInfoStride of them for each of the four kinds; here each holds one
     * strip row equal to its own index.
     */
    public static int[][] towerInfoRows = {{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9},
        {10}, {11}, {12}, {13}, {14}, {15}, {16}, {17}, {18}, {19}};
    // 8 for each level from 0: the entrance tile (x, y), then three exit gate tiles; x 0 is no gate
    public static int[] gateTable = {
        6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,
        6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,
        6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,
        6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,
        6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,
        6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,  6, 0, 13, 15, 0, 0, 0, 0,
        6, 0, 13, 15, 0, 0, 0, 0};
}
