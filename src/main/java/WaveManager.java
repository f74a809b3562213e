/**
 * Holds a static, fixed-size table of entries, each made of three ints in data plus an active flag
 * and an id. init must run before setEntry because it allocates the arrays.
 */
public final class WaveManager {
   public static int count;
   static GameState state;
   public static boolean nearlyDone;
   public static boolean waitingOnActors;
   public static int[] goals;
   public static boolean[] done;
   public static int[] lines;

   public static void init(int size, GameState state) {
      count = size;
      WaveManager.state = state;
      nearlyDone = false;
      waitingOnActors = false;
      goals = null;
      done = null;
      lines = null;
      // Entries are laid out flat, with entry i at data[3i] to data[3i+2]; for example, size 4
      // gives 12 ints.
      goals = new int[size * 3];
      done = new boolean[size];
      lines = new int[size];
   }

   /**
    * index must be below capacity, or the array write throws.
    */
   public static void setGoal(int index, int first, int second, int third) {
      goals[index * 3] = first;
      goals[index * 3 + 1] = second;
      goals[index * 3 + 2] = third;
   }
}
