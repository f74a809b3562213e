/**
 * Constant game tables held as static arrays with no logic of their own, which other classes index
 * directly. Most per-tier arrays have six entries, so one index from 0 to 5 fits all of them. The
 * farm tables have three entries and the action lists two to five. The final modifier fixes only
 * the array references, so any caller can still overwrite elements, and the arrays declared
 * without final can also be reassigned inside the package.
 */
public final class Tables {

    /**
     * Fourteen entries, the same count as storyUnlockLevel and campaignUnlockLevel; as bytes, each
     * value must stay within -128 to 127.
     */
    public static final byte[] menuSizes = { 5, 1, 3, 1, 1, 1, 2, 0, 0, 0, 0, 0, 0, 2 };

    public static final int[] restActions = { 0, 1, 3, 4, 5 };

    public static final int[] workerActions = { 9, 10, 0 };
    public static final int[] hunterActions = { 2, 3 };
    public static final int[] builderActions = { 12, 3 };
    public static final int[] builderUpgradedActions = { 13, 3 };
    public static final int[] fighterActions = { 7, 8 };

    public static final int[] boostCost = { 2000, 4000, 7500, 15000, 30000, 60000 };
    public static final int[] upgradeDurations = { 9000, 12000, 12000, 12000, 12000, 12000 };

    /**
     * Six rows of five columns, the same shape as houseIncomes, so one [row][column] pair indexes
     * both; in the first row each column adds 5000, a tenth of the first value.
     */
    public static final int[][] houseValues = {
        { 50000, 55000, 60000, 65000, 70000 },
        { 75000, 82500, 90000, 97500, 105000 },
        { 150000, 165000, 180000, 195000, 211000 },
        { 300000, 330000, 360000, 390000, 420000 },
        { 600000, 660000, 720000, 780000, 840000 },
        { 1200000, 1320000, 1440000, 1560000, 1680000 } };

    public static final int[][] houseIncomes = {
        { 750, 900, 1200, 1650, 2250 },
        { 1500, 1800, 2400, 3300, 4500 },
        { 3000, 3600, 4800, 6600, 9000 },
        { 6000, 7200, 9600, 13200, 18000 },
        { 12000, 14400, 19200, 26400, 36000 },
        { 25000, 30000, 40000, 50000, 60000 } };

    public static final byte[] tradeFood = { 1, 2, 3, 5, 7, 9 };
    public static final int[] tradeMaterials = { 75, 150, 300, 600, 1200, 2500 };

    public static final int[] businessValues = { 1000000, 1000000, 1000000,
            1500000, 1750000, 2500000 };

    public static final byte[] commandFood = { 3, 5, 5, 9, 9, 9 };
    public static final int[] commandMaterials = { 900, 750, 900, 2000, 2000, 2000 };

    public static final byte[] trainCost = { 5, 2, 3, 9, 9, 9 };
    public static final byte[] trainCostTrade = { 2, 2, 3, 5, 7, 9 };

    public static final int[] resetMoney = { 25, 50, 100, 200, 400, 500 };
    public static final int[] otherResetMoney = { 200, 100, 150, 250, 250, 250 };

    /**
     * Same six-by-five shape as stepDurations and upgradeMaterials; in all three tables the fifth
     * column of every row is -1 rather than a value.
     */
    public static final byte[][] upgradeFood = { { 1, 1, 1, 2, -1 },
            { 1, 1, 2, 3, -1 },
            { 2, 2, 2, 3, -1 },
            { 2, 2, 3, 4, -1 },
            { 2, 3, 3, 4, -1 },
            { 3, 3, 4, 5, -1 } };

    public static final int[][] stepDurations = {
        { 3000, 4000, 7000, 9000, -1 },
        { 3000, 4000, 7000, 9000, -1 },
        { 3000, 7000, 9000, 12000, -1 },
        { 4000, 9000, 12000, 15000, -1 },
        { 4000, 9000, 12000, 15000, -1 },
        { 4000, 9000, 12000, 15000, -1 } };

    /**
     * Each row is its first entry times 1, 2, 3 and 4, for example 120, 240, 360, 480 in the
     * fourth row.
     */
    public static final int[][] upgradeMaterials = {
        { 15, 30, 45, 60, -1 },
        { 30, 60, 90, 120, -1 },
        { 60, 120, 180, 240, -1 },
        { 120, 240, 360, 480, -1 },
        { 240, 480, 720, 960, -1 },
        { 500, 1000, 1500, 2000, -1 } };

    public static final int[] incomes = { 1, 2, 3, 5, 6, 8 };
    public static final int[] workDurations = { 7000, 7000, 7000, 9000, 9000, 9000 };
    public static final int[] speeds = { 25, 45, 90, 180, 360, 750 };

    public static final int[] farmCosts = { 50000, 90000, 120000 };

    public static final int[] farmTime = { 5000, 7000, 10000 };

    /**
     * Stored as short, so entries are limited to 32767; the largest, 5000, fits.
     */
    public static final short[] mineYield = { 100, 250, 500, 1000, 2500, 5000 };

    public static final int[] mineCosts = { 10000, 22500, 40000, 75000,
            150000, 250000 };

    public static final int[] farmYield = { 1, 2, 3 };

    public static final int[] mineTime = { 4000, 5000, 6000, 7000, 8000, 9000 };
    public static final byte[] healCost = { 1, 1, 2, 3, 4, 6 };
    public static final int[] completionDurations = { 7000, 9000, 9000, 9000, 9000, 9000 };

    public static final int[] nameIds = { 570360167, 570360166, 570360165,
            570360168, 570360170, 570360169 };

    public static final int[] listIds = { 570360118, 570360128, 570360245,
            570360411, 570360419, 570360421, 570360121 };

    /**
     * Not final and package-private, so code in the same package can replace this array.
     */
    static int[] segmentLengths = { 3, 3, 4, 5, 5, 5, 5, 5 };

    public static final int[] pairIds = { 570360126, 570360127 };

    /**
     * Both have seven entries, matching listIds.
     */
    public static final int[] tradeUnlockLevel = { 0, 3, 6, 10, 16, 25, 0 };
    public static final int[] commandUnlockLevel = { 8, 12, 19, 0, 20, 29, 32 };

    /**
     * Like segmentLengths, neither of these arrays is final.
     */
    static int[] storyUnlockLevel = { 0, 0, 0, 0, 11, 21, 0, 0,
            0, 0, 0, 0, 14, 0 };
    static int[] campaignUnlockLevel = { 0, 0, 0, 0, 2, 4, 0, 0, 0,
            0, 0, 0, 2, 0 };

    public static final int[] firstHint = { 0, 6, 14 };
}
