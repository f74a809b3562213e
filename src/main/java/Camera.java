/**
 * Holds the shared view position as static state. moveTo stores a new position, and clamps it into
 * the min/max box only while clampEnabled is set.
 */
public final class Camera {

    public static int x;
    public static int y;

    public static int pointerX;
    public static int pointerY;

    public static boolean clampEnabled;
    public static int maxX;
    public static int maxY;
    public static int minX;
    public static int minY;

    public static void moveTo(int newX, int newY) {
        if (clampEnabled) {
            // Each axis is clamped on its own. For example, with minX 0 and maxX 100, moveTo(150,
            // y) stores x = 100.
            if (newX < minX) {
                newX = minX;
            } else if (newX > maxX) {
                newX = maxX;
            }
            if (newY < minY) {
                newY = minY;
            } else if (newY > maxY) {
                newY = maxY;
            }
        }
        x = newX;
        y = newY;
    }
}
