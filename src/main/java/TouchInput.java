/*
 * Collects pointer callbacks into pending fields and queued flags, and update publishes them once
 * per frame. It then hit-tests registered button groups, mirrors held state into SoftKeys and
 * dispatches press and release events. Button arrays are registered by id and become live only
 * once activated. When cheats are enabled, a tap in the corner can switch touches over to an
 * on-screen keypad that sends key presses through the canvas.
 */
import java.util.Hashtable;
import java.util.Vector;

public final class TouchInput {

    public static int touchX;
    public static int touchY;

    /**
     * Callbacks write only these pending fields and the queued flags. The public fields change
     * only inside update.
     */
    private static int pendingX;
    private static int pendingY;

    public static boolean pressed;
    public static boolean released;

    public static boolean touchDown;

    private static boolean pressQueued;
    private static boolean releaseQueued;
    private static boolean downQueued;

    private static Hashtable registry = new Hashtable();
    private static Vector activeGroups = new Vector(0, 1);

    /**
     * Holds the last five keypad codes sent through pushKey, with the oldest at index 0.
     */
    public static char[] keyHistory;

    /**
     * Sends a full press and release through the canvas key callbacks, so keypad taps follow the
     * same path as hardware keys.
     */
    private static void pushKey(int keyCode) {
        Screen.canvas.keyPressed(keyCode);
        Screen.canvas.keyReleased(keyCode);
        keyHistory[0] = keyHistory[1];
        keyHistory[1] = keyHistory[2];
        keyHistory[2] = keyHistory[3];
        keyHistory[3] = keyHistory[4];
        keyHistory[4] = (char) keyCode;
    }

    static {
        keyHistory = new char[]{'0', '0', '0', '0', '0'};
    }

    public static final void onPress(int x, int y) {
        if (!Screen.isInputEnabled()) return;

        // A tap in the top-left corner toggles cheatKeypadShown. Turning it on consumes the tap; turning
        // it off lets the tap continue as a normal press. While it is on, taps only feed a grid of
        // three 30-pixel columns and four rows from y 40 to 160, and taps outside the grid are
        // dropped.
        if (Screen.cheatsEnabled) {
            // Top-left corner toggles the on-screen keypad
            if (x <= 25 && y <= 25) {
                GameEngine.cheatKeypadShown = !GameEngine.cheatKeypadShown;
                if (GameEngine.cheatKeypadShown) return;
            } else if (GameEngine.cheatKeypadShown) {
                if (x < 30) {
                    if (y >= 40 && y < 70) { pushKey('1'); return; }
                    if (y >= 70 && y < 100) { pushKey('4'); return; }
                    if (y >= 100 && y < 130) { pushKey('7'); return; }
                    if (y >= 130 && y < 160) { pushKey('*'); return; }
                } else if (x < 60) {
                    if (y >= 40 && y < 70) { pushKey('2'); return; }
                    if (y >= 70 && y < 100) { pushKey('5'); return; }
                    if (y >= 100 && y < 130) { pushKey('8'); return; }
                    if (y >= 130 && y < 160) { pushKey('0'); return; }
                } else if (x < 90) {
                    if (y >= 40 && y < 70) { pushKey('3'); return; }
                    if (y >= 70 && y < 100) { pushKey('6'); return; }
                    if (y >= 100 && y < 130) { pushKey('9'); return; }
                    if (y >= 130 && y < 160) { pushKey('#'); return; }
                }
                return;
            }
        }

        pendingX = x;
        pendingY = y;
        pressQueued = true;
        downQueued = true;
    }

    /**
     * While the keypad is shown, releases and drags are dropped, as presses are.
     */
    public static final void onRelease(int x, int y) {
        if (!Screen.isInputEnabled()) return;
        if (GameEngine.cheatKeypadShown) return;

        pendingX = x;
        pendingY = y;
        releaseQueued = true;
        downQueued = false;
    }

    public static final void onDrag(int x, int y) {
        if (!Screen.isInputEnabled()) return;
        if (GameEngine.cheatKeypadShown) return;

        pendingX = x;
        pendingY = y;
    }

    /**
     * The first registration for an id wins. A later call with the same id returns false and keeps
     * the earlier array.
     */
    public static final boolean register(Object id, Object[] buttonGroup) {
        boolean isNew = !registry.containsKey(id);
        if (isNew) {
            registry.put(id, buttonGroup);
        }
        return isNew;
    }

    /**
     * Unknown ids are ignored, and the same array is added only once.
     */
    public static final void activate(Object id) {
        Object group = registry.get(id);
        if (group != null && !activeGroups.contains(group)) {
            activeGroups.addElement(group);
        }
    }

    public static final boolean isRegistered(Object id) {
        return registry.containsKey(id);
    }

    /**
     * pressed and released take the queued values before the early return, so each stays true for
     * only one update. When nothing is queued and the point has not moved, buttons are left as
     * they are.
     */
    public static final void update() {
        pressed = pressQueued;
        released = releaseQueued;
        if (!pressed && !released
                && touchX == pendingX && touchY == pendingY) {
            return;
        }
        pressQueued = false;
        releaseQueued = false;
        touchX = pendingX;
        touchY = pendingY;
        touchDown = downQueued;

        boolean consumed = false;

        // Later groups and later buttons are tested first, so the entry added last wins an
        // overlap. After one hit, the remaining buttons are treated as not touched.
        for (int groupIndex = activeGroups.size() - 1; groupIndex >= 0; groupIndex--) {
            Object[] buttons = (Object[]) activeGroups.elementAt(groupIndex);
            for (int buttonIndex = buttons.length - 1; buttonIndex >= 0; buttonIndex--) {
                Button btn = (Button) buttons[buttonIndex];
                boolean insideX = touchX >= btn.x && touchX < btn.x + btn.width;
                boolean insideY = touchY >= btn.y && touchY < btn.y + btn.height;

                boolean overButton = false;
                if (!consumed) {
                    overButton = insideX && insideY;
                }

                if (overButton) {
                    consumed = true;
                }

                boolean isPressed = false;
                if (overButton) {
                    isPressed = touchDown;
                }

                // Type 0 buttons keep their key mask held in SoftKeys while the finger is down
                // over them, and release it otherwise.
                if (btn.type == 0) {
                    int mask = btn.keyMask;
                    if (isPressed) {
                        SoftKeys.markHeld(mask);
                    } else if (SoftKeys.isHeld(mask)) {
                        // Only this button's mask is dropped, so a newer button's held bits stay.
                        SoftKeys.keys &= ~mask;
                    }
                }

                // Only the button that took the hit gets events: 0 for a press and 1 for a
                // release.
                if (pressed && overButton) {
                    Button.dispatchEvent(btn, 0);
                }
                if (released && overButton) {
                    Button.dispatchEvent(btn, 1);
                }
            }
        }
    }
}
