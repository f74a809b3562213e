/**
 * Holds constant lookup tables as public static arrays, with no methods and no state. The three
 * upgrade arrays have six entries each, and the build and unit arrays have 35 entries each, so one
 * index picks matching entries across every array of a group and the arrays in a group must keep
 * the same length. tierThresholds has eight entries, rising through the first six, with the last
 * two zero. The element types differ between byte, short and int, so a value must fit the type of
 * its array.
 */
public final class Labels {
    public static final int[] upgradeCosts = new int[]{100000, 100000, 150000, 150000, 250000, 250000};
    public static final short[] upgradeDurations = new short[]{500, 500, 750, 750, 1000, 1000};
    public static final byte[] upgradeSlots = new byte[]{4, 4, 6, 6, 8, 8};
    public static final int[] unitSpeeds = new int[]{450, 450, 450, 450, 480, 600, 492, 643, 622, 874, 703, 791, 793, 915, 989, 901, 1041, 1069, 994, 803, 1058, 900, 753, 1011, 1000, 1000, 1000, 769, 1300, 908, 950, 1200, 980, 975, 1400};
    public static final int[] buildCosts = new int[]{250000, 250000, 50000, 50000, 50000, 75000, 75000, 25000, 100000, 75000, 150000, 75000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 200000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000};
    public static final short[] buildTimes = new short[]{250, 1500, 40, 500, 600, 750, 750, 1000, 2000, 750, 1000, 750, 1000, 1000, 750, 750, 1000, 1000, 1000, 1800, 1000, 1000, 1000, 1000, 1000, 2000, 2000, 2000, 2000, 2500, 2500, 2500, 2000, 2000, 2000};
    public static final byte[] buildWidths = new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
    public static final byte[] unitTypes = new byte[]{2, 1, 2, 21, 9, 21, 4, 9, 21, 21, 9, 26, 26, 24, 26, 15, 9, 13, 9, 26, 26, 26, 13, 11, 11, 9, 13, 9, 26, 14, 11, 13, 14, 11, 0};
    public static final int[] unitCaps = new int[]{2, 2, 2, 2, 2, 10, 1, 3, 8, 11, 4, 1, 2, 5, 2, 2, 5, 5, 5, 3, 4, 3, 3, 2000000, 2500000, 6, 6, 6, 2, 5, 7000000, 6, 6, 10000000, 0};
    public static final int[] unitLevels = new int[]{0, 0, 0, 1, 3, 0, 0, 4, 0, 0, 2, 1, 1, 4, 1, 0, 1, 3, 7, 1, 1, 1, 1, 0, 1, 1, 3, 5, 1, 1, 1, 3, 1, 0, 1};
    public static final byte[] unitGroups = new byte[]{0, 16, 18, 9, 17, 9, 21, 11, 26, 0, 8, 10, 24, 8, 5, 8, 11, 23, 10, 24, 13, 12, 13, 9, 0, 25, 7, 26, 11, 24, 25, 25, 10, 25, 13};
    public static final int[] unitRewards = new int[]{0, 4000, 2, 2, 2, 2, 3, 150000, 1, 0, 0, 1, 2, 0, 1, 0, 1000000, 2, 5, 1, 4, 3, 4, 2, 0, 3, 3, 3, 5000000, 4, 6, 4, 10, 5, 6};
    public static final int[] unitBonuses = new int[]{0, 0, 0, 1, 0, 5, 3, 0, 1, 1, 0, 0, 3, 0, 0, 0, 0, 4, 0, 3, 2, 0, 1, 5, 0, 3, 0, 1, 0, 4, 1, 5, 0, 5, 3};
    public static final byte[] unitSkills = new byte[]{0, 0, 11, 9, 16, 16, 9, 24, 20, 24, 16, 9, 16, 11, 16, 24, 16, 8, 11, 16, 11, 25, 13, 25, 0, 25, 8, 25, 6, 16, 13, 25, 3, 0, 11};
    public static final int[] unitHealths = new int[]{0, 0, 115000, 1, 10000, 12000, 3, 1, 6, 2, 35000, 4, 40000, 500000, 80000, 3, 100000, 0, 1000000, 180000, 4000000, 3, 5, 1, 0, 4, 0, 3, 18, 400000, 2, 5, 8, 0, 17000000};
    public static final int[] unitArmors = new int[]{0, 0, 0, 2, 0, 0, 3, 2, 0, 1, 0, 4, 0, 0, 0, 3, 0, 0, 0, 0, 0, 5, 1, 4, 0, 4, 0, 5, 0, 0, 1, 4, 0, 0, 0};
    public static final byte[] unitRanges = new byte[]{0, 0, 0, 16, 0, 0, 24, 16, 24, 16, 0, 11, 0, 16, 0, 16, 0, 16, 0, 0, 0, 24, 16, 0, 16, 16, 16, 16, 0, 0, 20, 16, 11, 0, 16};
    public static final int[] unitDamages = new int[]{0, 0, 0, 6000, 0, 0, 1, 25000, 5, 30000, 0, 250000, 0, 75000, 0, 85000, 0, 150000, 0, 0, 0, 5, 200000, 0, 250000, 275000, 350000, 400000, 0, 0, 12, 500000, 10000000, 0, 500000};
    public static final int[] unitHeals = new int[]{0, 0, 0, 0, 0, 0, 1, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    public static final int[] tierThresholds = new int[]{1000000, 2500000, 5000000, 10000000, 25000000, 50000000, 0, 0};
}
