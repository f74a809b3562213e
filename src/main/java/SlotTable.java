/**
 * Static fixed-capacity table. init stores capacity and owner, clears both flags, and allocates
 * three ints per entry in vertexData plus one visible flag and one id per entry.
 */
public final class SlotTable {
    public static int capacity;
    static GameState owner;
    public static boolean dirty;
    public static boolean full;
    public static int[] vertexData;
    public static boolean[] visible;
    public static int[] ids;

    public static void init(int newCapacity, GameState newOwner) {
        capacity = newCapacity;
        owner = newOwner;
        dirty = false;
        full = false;
        vertexData = null;
        visible = null;
        ids = null;
        vertexData = new int[newCapacity * 3];
        visible = new boolean[newCapacity];
        ids = new int[newCapacity];
    }

    /**
     * Entry index fills vertexData[index*3] to [index*3+2]; index 2 writes 6, 7 and 8.
     */
    public static void setEntry(int index, int valueA, int valueB, int valueC) {
        vertexData[index * 3] = valueA;
        vertexData[index * 3 + 1] = valueB;
        vertexData[index * 3 + 2] = valueC;
    }
}
