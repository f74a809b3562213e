/**
 * Holds a static, fixed-size table of entries, each made of three ints in data plus an active flag
 * and an id. init must run before setEntry because it allocates the arrays.
 */
public final class WaveManager {
   public static int capacity;
   static GameState owner;
   public static boolean initialized;
   public static boolean busy;
   public static int[] data;
   public static boolean[] active;
   public static int[] ids;

   public static void init(int size, GameState state) {
      capacity = size;
      owner = state;
      initialized = false;
      busy = false;
      data = null;
      active = null;
      ids = null;
      // Entries are laid out flat, with entry i at data[3i] to data[3i+2]; for example, size 4
      // gives 12 ints.
      data = new int[size * 3];
      active = new boolean[size];
      ids = new int[size];
   }

   /**
    * index must be below capacity, or the array write throws.
    */
   public static void setEntry(int index, int first, int second, int third) {
      data[index * 3] = first;
      data[index * 3 + 1] = second;
      data[index * 3 + 2] = third;
   }
}
