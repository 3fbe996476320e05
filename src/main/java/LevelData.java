/**
 * Each level's description and star count for level select, at index level - 1.
 */
public class LevelData {
    /**
     * Eighteen entries; levelStars must stay the same length and order.
     */
    public static String[] levelNames = {"M\u00e0n 1", "M\u00e0n 2", "M\u00e0n 3", "M\u00e0n 4",
        "M\u00e0n 5", "M\u00e0n 6", "M\u00e0n 7", "M\u00e0n 8", "M\u00e0n 9", "M\u00e0n 10", "M\u00e0n 11",
        "M\u00e0n 12", "M\u00e0n 13", "M\u00e0n 14", "M\u00e0n 15", "S\u1ef1 t\u1ed3n t\u1ea1i 1",
        "S\u1ef1 t\u1ed3n t\u1ea1i 2", "S\u1ef1 t\u1ed3n t\u1ea1i 3"};
    /**
     * Read at the same index as levelNames.
     */
    public static int[] levelStars = {1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 8, 9, 8, 9, 10};
}
