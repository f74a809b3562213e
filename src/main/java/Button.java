/**
 * A touch button with a square hit box, registered in groups with TouchInput. A button of
 * type 0 stands for a key: releasing a touch on it sends keyMask (a SoftKeys mask) as a key
 * event.
 */
public final class Button {
    public int x;
    public int y;
    public int width;
    public int height;
    public int type;
    public int keyMask;

    public static Button create(int x, int y, int size) {
        Button button = new Button();
        button.x = x;
        button.y = y;
        button.width = size;
        button.height = size;
        return button;
    }

    /**
     * event 0 is a press and 1 a release on the button.
     */
    public static void dispatchEvent(Button button, int event) {
        if (button.type == 0 && event == 1) {
            SoftKeys.addPending(button.keyMask);
        }
    }
}
