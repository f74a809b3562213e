// Viewport position with optional clamping
public final class ViewportClamp
{
    public static int posX;
    public static int posY;

    public static int lastX;
    public static int lastY;

    public static int dragX;
    public static int dragY;

    public static boolean clampEnabled;
    public static int maxX, maxY, minX, minY;
    
    /**
     * When clampEnabled, each axis is clamped on its own: values below the minimum become the
     * minimum, values above the maximum become the maximum. The last and drag fields are left
     * untouched.
     */
    public static void setPosition(int x_, int y_)
    {
        if (clampEnabled)
        {
            if (x_ < minX)
                x_ = minX;
            else if (x_ > maxX)
                x_ = maxX;
            if (y_ < minY)
                y_ = minY;
            else if (y_ > maxY)
                y_ = maxY;
        }
        posX = x_;
        posY = y_;
    }
}
