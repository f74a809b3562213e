/**
 * Holds constant lookup tables that are read by index. The three campaign tables have six entries
 * each. The story and goal tables all have 35 entries, so one index can address matching
 * entries across them. campaignGoal has eight entries. The arrays are final, so they cannot be
 * reassigned, but their elements can still be changed.
 */
public final class LevelTables {
   /**
    * Values repeat in pairs, so indices 0 and 1, 2 and 3, and 4 and 5 give the same result; 5 is
    * the last valid index.
    */
   public static final int[] campaignGold = new int[]{100000, 100000, 150000, 150000, 250000, 250000};
   /**
    * This is a short array; every value here fits comfortably within the short range.
    */
   public static final short[] campaignMaterials = new short[]{500, 500, 750, 750, 1000, 1000};
   public static final byte[] campaignFood = new byte[]{4, 4, 6, 6, 8, 8};
   /**
    * This is the first of the 35-entry story tables; the same index refers to the same entry in
    * every story and goal array below.
    */
   public static final int[] storyTime = new int[]{450, 450, 450, 450, 480, 600, 492, 643, 622, 874, 703, 791, 793, 915, 989, 901, 1041, 1069, 994, 803, 1058, 900, 753, 1011, 1000, 1000, 1000, 769, 1300, 908, 950, 1200, 980, 975, 1400};
   public static final int[] storyGold = new int[]{250000, 250000, 50000, 50000, 50000, 75000, 75000, 25000, 100000, 75000, 150000, 75000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 200000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000, 100000};
   public static final short[] storyMaterials = new short[]{250, 1500, 40, 500, 600, 750, 750, 1000, 2000, 750, 1000, 750, 1000, 1000, 750, 750, 1000, 1000, 1000, 1800, 1000, 1000, 1000, 1000, 1000, 2000, 2000, 2000, 2000, 2500, 2500, 2500, 2000, 2000, 2000};
   public static final byte[] storyFood = new byte[]{3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5, 5};
   public static final byte[] goal1Type = new byte[]{2, 1, 2, 21, 9, 21, 4, 9, 21, 21, 9, 26, 26, 24, 26, 15, 9, 13, 9, 26, 26, 26, 13, 11, 11, 9, 13, 9, 26, 14, 11, 13, 14, 11, 0};
   /**
    * These must be ints because some entries reach 10000000, far beyond the short range.
    */
   public static final int[] goal1Value = new int[]{2, 2, 2, 2, 2, 10, 1, 3, 8, 11, 4, 1, 2, 5, 2, 2, 5, 5, 5, 3, 4, 3, 3, 2000000, 2500000, 6, 6, 6, 2, 5, 7000000, 6, 6, 10000000, 0};
   public static final int[] goal1Extra = new int[]{0, 0, 0, 1, 3, 0, 0, 4, 0, 0, 2, 1, 1, 4, 1, 0, 1, 3, 7, 1, 1, 1, 1, 0, 1, 1, 3, 5, 1, 1, 1, 3, 1, 0, 1};
   /**
    * These byte values all fall between 0 and 26, well within the signed byte range.
    */
   public static final byte[] goal2Type = new byte[]{0, 16, 18, 9, 17, 9, 21, 11, 26, 0, 8, 10, 24, 8, 5, 8, 11, 23, 10, 24, 13, 12, 13, 9, 0, 25, 7, 26, 11, 24, 25, 25, 10, 25, 13};
   /**
    * The goal tables share the 35-entry indexing and mix small values with entries in the
    * millions.
    */
   public static final int[] goal2Value = new int[]{0, 4000, 2, 2, 2, 2, 3, 150000, 1, 0, 0, 1, 2, 0, 1, 0, 1000000, 2, 5, 1, 4, 3, 4, 2, 0, 3, 3, 3, 5000000, 4, 6, 4, 10, 5, 6};
   public static final int[] goal2Extra = new int[]{0, 0, 0, 1, 0, 5, 3, 0, 1, 1, 0, 0, 3, 0, 0, 0, 0, 4, 0, 3, 2, 0, 1, 5, 0, 3, 0, 1, 0, 4, 1, 5, 0, 5, 3};
   public static final byte[] goal3Type = new byte[]{0, 0, 11, 9, 16, 16, 9, 24, 20, 24, 16, 9, 16, 11, 16, 24, 16, 8, 11, 16, 11, 25, 13, 25, 0, 25, 8, 25, 6, 16, 13, 25, 3, 0, 11};
   /**
    * The largest entry, 17000000, needs an int; index 34 holds it.
    */
   public static final int[] goal3Value = new int[]{0, 0, 115000, 1, 10000, 12000, 3, 1, 6, 2, 35000, 4, 40000, 500000, 80000, 3, 100000, 0, 1000000, 180000, 4000000, 3, 5, 1, 0, 4, 0, 3, 18, 400000, 2, 5, 8, 0, 17000000};
   public static final int[] goal3Extra = new int[]{0, 0, 0, 2, 0, 0, 3, 2, 0, 1, 0, 4, 0, 0, 0, 3, 0, 0, 0, 0, 0, 5, 1, 4, 0, 4, 0, 5, 0, 0, 1, 4, 0, 0, 0};
   /**
    * The only values in this table are 0, 11, 16, 20 and 24.
    */
   public static final byte[] goal4Type = new byte[]{0, 0, 0, 16, 0, 0, 24, 16, 24, 16, 0, 11, 0, 16, 0, 16, 0, 16, 0, 0, 0, 24, 16, 0, 16, 16, 16, 16, 0, 0, 20, 16, 11, 0, 16};
   public static final int[] goal4Value = new int[]{0, 0, 0, 6000, 0, 0, 1, 25000, 5, 30000, 0, 250000, 0, 75000, 0, 85000, 0, 150000, 0, 0, 0, 5, 200000, 0, 250000, 275000, 350000, 400000, 0, 0, 12, 500000, 10000000, 0, 500000};
   public static final int[] goal4Extra = new int[]{0, 0, 0, 0, 0, 0, 1, 0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
   /**
    * The first six entries increase strictly, from 1000000 up to 50000000, and the last two are
    * zero.
    */
   public static final int[] campaignGoal = new int[]{1000000, 2500000, 5000000, 10000000, 25000000, 50000000, 0, 0};
}
