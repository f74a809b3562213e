/**
 * Holds the goals of the level being played, each made of three ints in goals (type, value and
 * extra) plus a done flag and a text line. init must run before setGoal because it allocates the
 * arrays.
 */
public final class LevelGoals {
   public static int count;
   static GameState state;
   public static boolean nearlyDone;
   public static boolean waitingOnActors;
   public static int[] goals;
   public static boolean[] done;
   public static int[] lines;

   public static void init(int size, GameState state) {
      count = size;
      LevelGoals.state = state;
      nearlyDone = false;
      waitingOnActors = false;
      goals = null;
      done = null;
      lines = null;
      // Goals are laid out flat, with goal i at goals[3i] to goals[3i+2]; for example, size 4
      // gives 12 ints.
      goals = new int[size * 3];
      done = new boolean[size];
      lines = new int[size];
   }

   /**
    * index must be below count, or the array write throws.
    */
   public static void setGoal(int index, int type, int value, int extra) {
      goals[index * 3] = type;
      goals[index * 3 + 1] = value;
      goals[index * 3 + 2] = extra;
   }
}
