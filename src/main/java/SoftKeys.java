/*
 * Turns device keys and taps on the two bottom-corner buttons into bit masks that the rest of the
 * game polls. setLeftHanded loads the button sheet and commands, and setMode then chooses which
 * buttons show and with which cell. handleKey and updateTouchKeys queue masks, and drawSoftKeys
 * paints the visible buttons. Left-handed mode mirrors the buttons: both the key path and the
 * touch path map the physical left corner to 10485760 instead of 20971520.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Static soft-key and keypad state. keys holds masks that are currently held. pendingKeys collects
 * masks between calls to updateTouchKeys, which publishes them as pressedKeys, so isDown reports
 * the events of one update.
 */
public final class SoftKeys {

    public static int keys;
    public static int pressedKeys;

    private static int pendingKeys;

    public static int leftSoftKey;
    public static int rightSoftKey;
    public static int clearKey;

    public static boolean leftHanded;
    private static Command leftCommand;
    private static Command rightCommand;

    /**
     * Compared by reference with noLabel, so the noLabel array itself marks a hidden button, not
     * an empty label.
     */
    private static char[] leftLabel;
    private static char[] rightLabel;
    public static char[] leftLabels;
    public static char[] rightLabels;
    public static char[] altRightLabels;
    public static char[] okLabel;

    private static SpriteSheet buttonSheet;

    /**
     * Index of the cell in buttonSheet: 0 for the left button, 1 or 2 for the right, and -1 when
     * hidden.
     */
    private static int leftFrame;
    private static int rightFrame;

    /**
     * These offsets move only the drawn buttons; the tap areas in updateTouchKeys ignore them.
     */
    public static int marginLeft = 0;
    public static int marginRight = 0;

    /**
     * handleCommand uses these priorities to tell the two Commands apart, and setLeftHanded swaps
     * them.
     */
    private static int leftPriority;
    private static int rightPriority;
    // Pairs of (device key code, replacement key code)
    public static int[] keyMap = null;
    private static final char[] noLabel = new char[0];

    public static int labelHeight = 0;
    public static int flashCount;

    /**
     * While firstRun holds, every touch release sets introPending. The first tap on a soft key
     * clears both for good.
     */
    static boolean introPending;
    static boolean firstRun = true;

    /**
     * Must run before setMode, updateTouchKeys and drawSoftKeys, because all three read
     * buttonSheet, which is loaded here.
     */
    public static void setLeftHanded(boolean leftHanded) {
        SoftKeys.leftHanded = leftHanded;
        Screen.negSoftKey = leftHanded
                ? "Left Softkey"
                : "Right Softkey";
        if (SoftKeys.leftHanded) {
            SoftKeys.leftPriority = 2;
            SoftKeys.rightPriority = 1;
        } else {
            SoftKeys.leftPriority = 1;
            SoftKeys.rightPriority = 2;
        }
        SoftKeys.buttonSheet = new SpriteSheet(ResourceArchive.readResource(33555476));
        SoftKeys.okLabel = "OK".toCharArray();
        // Type 1 is Command.SCREEN. leftCommand always carries leftPriority, so handleCommand maps
        // it to 20971520 whichever mode is set.
        SoftKeys.leftCommand = new Command("+", 1, leftPriority);
        SoftKeys.rightCommand = new Command("-", 1, rightPriority);
    }

    /**
     * A soft-key tap found here goes into pendingKeys after they were published, so isDown sees it
     * only on the next call. TouchInput.update must run first so that released is current.
     */
    public static void updateTouchKeys() {
        // Pending masks are moved to pressedKeys before the touch check, so key events queued by
        // handleKey are published even when no touch was released.
        pressedKeys = pendingKeys;
        pendingKeys = 0;
        if (!TouchInput.released) return;
        if (firstRun) {
            introPending = true;
        }
        int action = 0;
        // The sheet holds three equal cells side by side. Each tap area is a square one cell wide
        // in a bottom corner.
        int buttonWidth = buttonSheet.frameWidth() / 3;
        boolean hasLeft = leftFrame != -1;
        boolean hasRight = rightFrame != -1;
        // In left-handed mode the left corner shows the right button's cell, so the visibility
        // checks swap to match drawSoftKeys.
        if (leftHanded) {
            boolean tmp = hasLeft;
            hasLeft = hasRight;
            hasRight = tmp;
        }
        if (leftHanded) {
            // Normally the left corner gives 20971520 and the right gives 10485760, and
            // left-handed mode reverses this. The right corner is tested second, so it wins if the
            // two areas overlap.
            if (hasLeft && TouchInput.touchX <= buttonWidth && TouchInput.touchY >= Screen.height - buttonWidth) {
                action = 10485760;
            }
            if (hasRight && TouchInput.touchX >= Screen.width - buttonWidth && TouchInput.touchY >= Screen.height - buttonWidth) {
                action = 20971520;
            }
        } else {
            if (hasLeft && TouchInput.touchX <= buttonWidth && TouchInput.touchY >= Screen.height - buttonWidth) {
                action = 20971520;
            }
            if (hasRight && TouchInput.touchX >= Screen.width - buttonWidth && TouchInput.touchY >= Screen.height - buttonWidth) {
                action = 10485760;
            }
        }
        if (action != 0) {
            addPending(action);
            firstRun = false;
            introPending = false;
        }
    }

    /**
     * keyMap replaces the key with the first matching pair's value before the input check. The
     * cheat code and masks then see the replaced key.
     */
    public static void handleKey(int key, boolean pressed) {
        if (keyMap != null) {
            for (int i = 0; i < keyMap.length; i += 2) {
                if (keyMap[i] == key) {
                    key = keyMap[i + 1];
                    break;
                }
            }
        }
        if (!Screen.isInputEnabled()) return;
        if (pressed) {
            // Each digit, '*' or '#' shifts in one 4-bit digit. For example, 1 then # leaves 0x1B
            // in the low byte.
            if (key >= '0' && key <= '9') {
                GameEngine.cheatCode = GameEngine.cheatCode << 4 | key - '0';
            } else if (key == '*') {
                GameEngine.cheatCode = GameEngine.cheatCode << 4 | 10;
            } else if (key == '#') {
                GameEngine.cheatCode = GameEngine.cheatCode << 4 | 11;
            }
        }
        // Runs on every event that gets past the input check, including releases and keys that
        // added no digit.
        GameEngine.applyCheat();

        int action = keyToMask(key);
        if (pressed) {
            // A soft key is consumed here even when it is hidden, so it never reaches the normal
            // mask path.
            if (!handleSoftKeyCommand(key)) {
                if (key == clearKey) {
                    // clearKey queues the same mask as the right-hand command but never marks it
                    // held.
                    addPending(10485760);
                } else {
                    markHeld(action);
                    addPending(action);
                }
            }
        } else {
            // Any release clears every held bit, not only the bits of this key.
            keys = 0;
        }
    }

    /**
     * Digits, '*' and '#' map to fixed masks, and other keys go through the canvas game action.
     * Digit 2, 4, 6 and 8 share the bits 256, 64, 32 and 128 with UP, LEFT, RIGHT and DOWN, and 5
     * shares 16 | 0x1000000 with FIRE, each adding one bit of its own.
     */
    private static int keyToMask(int key) {
        switch (key) {
            case 49:
                return 524288;
            case 50:
                return 262400;
            case 51:
                return 131072;
            case 52:
                return 65600;
            case 53:
                return 16810000;
            case 54:
                return 16416;
            case 55:
                return 8192;
            case 56:
                return 4224;
            case 57:
                return 2048;
            case 48:
                return 1048576;
            case 42:
                return 512;
            case 35:
                return 1024;
        }
        // If getGameAction throws, gameAction stays 0, so the key falls to the default mask like
        // any unmapped key.
        int gameAction = 0;
        try {
            gameAction = Screen.canvas.getGameAction(key);
        } catch (Exception ex) {
        }
        switch (gameAction) {
            // These cases follow the MIDP Canvas constants: 1 UP, 6 DOWN, 2 LEFT, 5 RIGHT, 8 FIRE,
            // and 9 to 12 GAME_A to GAME_D.
            case 1:
                return 256;
            case 6:
                return 128;
            case 2:
                return 64;
            case 5:
                return 32;
            case 11:
                return 2;
            case 10:
                return 4;
            case 12:
                return 1;
            case 9:
                return 8;
            case 8:
                return 16777232;
            default:
                return 33554432;
        }
    }

    public static boolean isHeld(int mask) {
        return (keys & mask) != 0;
    }

    public static boolean isDown(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static void addPending(int mask) {
        pendingKeys |= mask;
    }

    public static void markHeld(int mask) {
        // Only these exact values are skipped. A combined mask such as 10485760, which contains
        // 2097152, still sets all its bits.
        if (mask == 4194304 || mask == 2097152) return;
        keys |= mask;
    }

    public static void clearHeld() {
        keys = 0;
    }

    /**
     * A key matches a soft key as either its code or the negated code. Left-handed mode swaps
     * which command each physical key fires. The return value tells whether the key was a soft
     * key, even when nothing fired.
     */
    private static boolean handleSoftKeyCommand(int key) {
        boolean isSoftKey = false;
        boolean useRight = false;
        if (leftHanded) {
            useRight = true;
        }
        if (key == leftSoftKey || key == -leftSoftKey) {
            isSoftKey = true;
        } else if (key == rightSoftKey || key == -rightSoftKey) {
            isSoftKey = true;
            useRight = !useRight;
        }
        Command command;
        char[] label;
        if (useRight) {
            command = rightCommand;
            label = rightLabel;
        } else {
            command = leftCommand;
            label = leftLabel;
        }

        if (isSoftKey) {
            if (label != noLabel) {
                handleCommand(command);
            }
        }
        return isSoftKey;
    }

    /**
     * Commands are identified only by priority, and a null command does nothing.
     */
    public static void handleCommand(Command command) {
        if (command == null) return;
        int priority = command.getPriority();
        if (priority == leftPriority) {
            addPending(20971520);
        } else if (priority == rightPriority) {
            addPending(10485760);
        }
    }

    /**
     * Bits 0 and 2 choose the left button, and bits 1, 3 and 4 choose the right. When more than
     * one bit of a group is set, that button is hidden. For example, flags 0x11 gives an OK left
     * button and an altRightLabels right button in cell 1, while 0x05 hides the left button.
     */
    public static void setMode(int flags) {
        switch (flags & 5) {
            case 1:
                leftLabel = okLabel;
                leftFrame = 0;
                break;
            case 4:
                leftLabel = leftLabels;
                leftFrame = 0;
                break;
            default:
                leftLabel = noLabel;
                leftFrame = -1;
                break;
        }
        switch (flags & 0x1a) {
            case 2:
                rightLabel = rightLabels;
                rightFrame = 1;
                break;
            case 8:
                rightLabel = rightLabels;
                rightFrame = 2;
                break;
            case 16:
                rightLabel = altRightLabels;
                rightFrame = 1;
                break;
            default:
                rightLabel = noLabel;
                rightFrame = -1;
                break;
        }
        // Set whenever setMode runs, even with both buttons hidden. Before the first call it is 0,
        // so drawSoftKeys draws nothing.
        labelHeight = buttonSheet.frameHeight();
    }

    public static void drawSoftKeys(Graphics graphics) {
        if (labelHeight > 0) {
            Background.resetClip(graphics);
            int cellWidth = buttonSheet.frameWidth() / 3;
            int leftEffectiveIndex;
            if (leftHanded) {
                // Mirrors the swap in updateTouchKeys, so each drawn cell sits where its tap area
                // is.
                leftEffectiveIndex = rightFrame;
            } else {
                leftEffectiveIndex = leftFrame;
            }
            if (leftEffectiveIndex != -1) {
                // The source x is the cell index times the cell width. For example, on a 90-pixel
                // sheet, cell 2 is read from x 60.
                buttonSheet.drawCell(graphics, cellWidth * leftEffectiveIndex, cellWidth, labelHeight, 0 + marginLeft, Screen.height - labelHeight);
            }
            int rightEffectiveIndex;
            if (leftHanded) {
                rightEffectiveIndex = leftFrame;
            } else {
                rightEffectiveIndex = rightFrame;
            }
            if (rightEffectiveIndex != -1) {
                buttonSheet.drawCell(graphics, rightEffectiveIndex * cellWidth, cellWidth, labelHeight, Screen.width - cellWidth - marginRight, Screen.height - labelHeight);
            }
        }
    }
}
