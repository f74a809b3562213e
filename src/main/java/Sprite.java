import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;

/**
 * An image or a region of an image. The static part holds the shared runtime:
 * screen, main loop, input, resources, record stores, menus and level selection.
 */
public final class Sprite {

    private Image image;

    /** Width in the low 16 bits, height in the high 16 bits. */
    private int packedSize;

    /**
     * Bit 30 marks a region; the region's x sits in the low 15 bits and its y
     * in the bits above them.
     */
    private int packedFlags;

    public static int cameraX, cameraY;
    public static int anchorX, anchorY;
    public static int offsetX, offsetY;
    private static boolean boundsLocked;
    private static int maxX, maxY, minX, minY;

    public static final int[] colorTable = { 4091944, 5473319, 9726239,
            8734008, 2911537, 9801525, 11780811, 13020814 };

    public static int goalCount;
    private static World world;
    public static boolean nearlyComplete;
    public static boolean waitingForConstruction;
    private static int[] goalData;
    public static boolean[] goalMet;
    public static int[] goalLineOffsets;

    public static final int[] timeLimits = { 450, 450, 450, 450,
            480, 600, 492, 643, 622, 874, 703, 791, 793, 915,
            989, 901, 1041, 1069, 994, 803, 1058, 900, 753,
            1011, 1000, 1000, 1000, 769, 1300, 908, 950, 1200,
            980, 975, 1400 };
    public static final int[] startGold = { 250000, 250000, 50000,
            50000, 50000, 75000, 75000, 25000, 100000, 75000,
            150000, 75000, 100000, 100000, 100000, 100000,
            100000, 100000, 100000, 100000, 100000, 100000,
            100000, 100000, 100000, 200000, 100000, 100000,
            100000, 100000, 100000, 100000, 100000, 100000,
            100000 };
    public static final short[] startMaterials = { 250, 1500, 40, 500,
            600, 750, 750, 1000, 2000, 750, 1000, 750, 1000,
            1000, 750, 750, 1000, 1000, 1000, 1800, 1000,
            1000, 1000, 1000, 1000, 2000, 2000, 2000, 2000,
            2500, 2500, 2500, 2000, 2000, 2000 };
    public static final byte[] startWorkers = { 3, 3, 3, 3, 3, 3, 3, 3,
            3, 3, 3, 3, 4, 4, 4, 4, 4, 4, 5, 5, 5, 5, 5, 5, 5,
            5, 5, 5, 5, 5, 5, 5, 5, 5, 5 };
    public static final byte[] goal1Type = { 2, 1, 2, 21, 9, 21, 4, 9,
            21, 21, 9, 26, 26, 24, 26, 15, 9, 13, 9, 26, 26,
            26, 13, 11, 11, 9, 13, 9, 26, 14, 11, 13, 14, 11, 0 };
    public static final int[] goal1Value = { 2, 2, 2, 2, 2, 10, 1, 3, 8,
            11, 4, 1, 2, 5, 2, 2, 5, 5, 5, 3, 4, 3, 3,
            2000000, 2500000, 6, 6, 6, 2, 5, 7000000, 6, 6,
            10000000, 0 };
    public static final int[] goal1Extra = { 0, 0, 0, 1, 3, 0, 0, 4, 0, 0,
            2, 1, 1, 4, 1, 0, 1, 3, 7, 1, 1, 1, 1, 0, 1,
            1, 3, 5, 1, 1, 1, 3, 1, 0, 1 };
    public static final byte[] goal2Type = { 0, 16, 18, 9, 17, 9, 21, 11,
            26, 0, 8, 10, 24, 8, 5, 8, 11, 23, 10, 24,
            13, 12, 13, 9, 0, 25, 7, 26, 11, 24, 25, 25,
            10, 25, 13 };
    public static final int[] goal2Value = { 0, 4000, 2, 2, 2, 2, 3,
            150000, 1, 0, 0, 1, 2, 0, 1, 0, 1000000, 2, 5,
            1, 4, 3, 4, 2, 0, 3, 3, 3, 5000000, 4, 6, 4,
            10, 5, 6 };
    public static final int[] goal2Extra = { 0, 0, 0, 1, 0, 5, 3, 0, 1,
            1, 0, 0, 3, 0, 0, 0, 0, 4, 0, 3, 2, 0, 1, 5, 0,
            3, 0, 1, 0, 4, 1, 5, 0, 5, 3 };
    public static final byte[] goal3Type = { 0, 0, 11, 9, 16, 16, 9, 24,
            20, 24, 16, 9, 16, 11, 16, 24, 16, 8, 11, 16, 11,
            25, 13, 25, 0, 25, 8, 25, 6, 16, 13, 25, 3, 0, 11 };
    public static final int[] goal3Value = { 0, 0, 115000, 1, 10000, 12000,
            3, 1, 6, 2, 35000, 4, 40000, 500000, 80000, 3, 100000,
            0, 1000000, 180000, 4000000, 3, 5, 1, 0, 4, 0, 3, 18,
            400000, 2, 5, 8, 0, 17000000 };
    public static final int[] goal3Extra = { 0, 0, 0, 2, 0, 0, 3, 2, 0, 1,
            0, 4, 0, 0, 0, 3, 0, 0, 0, 0, 0, 5, 1, 4, 0, 4, 0, 5,
            0, 0, 1, 4, 0, 0, 0 };
    public static final byte[] goal4Type = { 0, 0, 0, 16, 0, 0, 24, 16,
            24, 16, 0, 11, 0, 16, 0, 16, 0, 16, 0, 0, 0, 24, 16,
            0, 16, 16, 16, 16, 0, 0, 20, 16, 11, 0, 16 };
    public static final int[] goal4Value = { 0, 0, 0, 6000, 0, 0, 1,
            25000, 5, 30000, 0, 250000, 0, 75000, 0, 85000, 0,
            150000, 0, 0, 0, 5, 200000, 0, 250000, 275000,
            350000, 400000, 0, 0, 12, 500000, 10000000, 0,
            500000 };
    public static final int[] goal4Extra = { 0, 0, 0, 0, 0, 0, 1,
            0, 3, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 4, 0,
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    private static BitmapFont currentFont;
    public static int selectedTier;
    public static int selectedLevel;
    private static int unlockedInTier;
    private static int nextTier;
    private static int nextUnlockedInTier;
    private static int arrowBounce;
    private static int pulse;
    private static int arrowTimer;
    private static int pulseTimer;
    private static boolean sliding;
    private static int slideDirection;
    private static int slideTime;
    private static int slideOffset;
    private static int mapBaseX;
    public static boolean levelChosen;
    private static boolean levelSelectExit;
    private static int mapX;
    private static int nextMapX;
    private static String levelSelectTitle;
    public static boolean completed;
    /** [0] upsell enabled, [2] demo enabled. */
    public static final boolean[] featureFlags = new boolean[3];
    private static GameCanvas canvas;
    public static GameMIDletBUILDLOT midlet;
    private static int hitchThreshold = 0;
    public static Thread[] workerThreads = new Thread[7];
    private static boolean repaintPending = true;
    public static boolean paused = true;
    private static boolean needsClear = false;
    public static Display display;
    public static int screenHeight;
    public static int screenWidth;
    public static int halfHeight;
    public static int halfWidth;
    private static String exitUrl = null;
    private static long lastFrameTime;
    private static long frameDelta;
    private static long totalTime;
    public static int frameDelayMode = 0;
    private static Thread mainThread;
    private static Thread runningThread;
    public static String demoUrl;
    private static String demoUpgradePrompt;
    private static String demoInfoText;
    private static int demoPlayLimit;
    private static int demoPlaysLeft;
    private static int demoTimeLimit;
    public static int demoLevels;
    public static String wapType;
    public static String upsellUrl;
    public static boolean cheatsEnabled;
    public static boolean ignoreNotify = true;
    private static int canvasVariance;
    public static String version;
    private static boolean fullRepaint = true;
    public static boolean positiveEnabled = false;
    private static byte[] sineTable;
    private static Random random = new Random(System.currentTimeMillis());
    private static boolean[] timerActive = new boolean[5];
    private static int[] timerRemaining = new int[5];
    private static int[] timerPeriod = new int[5];
    private static Stack clipStack = new Stack();
    public static int keysPressed;
    public static int keysHeld;
    private static int pendingKeys;
    private static int leftSoftKey;
    private static int rightSoftKey;
    private static int backKey;
    public static boolean softkeysReversed;
    private static Command leftCommand;
    private static Command rightCommand;
    private static char[] leftLabel;
    private static char[] rightLabel;
    private static char[] selectLabel;
    private static char[] backLabel;
    private static char[] okLabel;
    private static Sprite softkeyIcons;
    private static int leftIcon;
    private static int rightIcon;
    private static int leftPriority;
    private static int rightPriority;
    private static final char[] emptyLabel = new char[0];
    public static int softkeyBarHeight = 0;
    static boolean spareFlag;
    private static int[] bitMasks = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096, 8192, 16384,
            32768, 65536, 131072, 262144, 524288, 1048576, 2097152, 4194304, 8388608, 16777216, 33554432,
            67108864, 134217728, 268435456, 536870912, 1073741824, Integer.MIN_VALUE };
    private static int[] extraSlots = { 4, 0 };
    private static int resourceLength;
    private static boolean testLocalisation;
    public static boolean discardCache;
    private static int loadIndex;
    private static boolean loadPaused;
    private static int currentPack;
    private static int packPosition;
    private static int[] packIds;
    private static int[] packOffsets;
    private static DataInputStream packStream;
    private static byte[] packData;
    private static byte[] readBuffer = new byte[128];
    private static Hashtable resourceCache = new Hashtable();
    private static String[] localeCodes;
    private static String[] localeNames;
    private static int[] localePacks;
    private static int[] resourceIndex;
    private static int localeIndex;
    private static Object[] activeMenu;
    private static String[] dialogText = new String[4];
    public static int state = 2;
    public static BitmapFont font;
    public static BitmapFont titleFont;
    private static int confirmState;
    private static int cancelState = 1;
    private static int promptReturnState;
    public static String pendingUrl;
    private static int[] stateStack = new int[10];
    private static int stateStackSize = 0;
    public static int spareValue;
    private static int splashX;
    private static int splashY;
    private static int splashTop;
    private static int splashFrame;
    private static int splashBaseX;
    private static int splashBaseY;
    private static Sprite loadingImage;
    private static Sprite splashImage;
    private static Sprite[] splashFrames;
    private static int loadedFrames;
    private static int splashIndex;
    private static Game game;
    private static int cheatCode;
    private static BitmapFont panelFont;
    private static Sprite panelImage;
    private static Object[] panelItems;
    private static int[] panelItemIds;
    private static int splashDuration;
    private static int panelType;
    private static int loadProgress;
    private static int blinkTimer;
    private static char[] panelTitle;
    private static char[] panelSubtitle;
    private static int panelX;
    private static int panelY;
    private static int panelWidth;
    private static int panelHeight;
    private static int panelAlign;
    public static boolean panelVisible;
    private static int[] layoutResult = new int[2];
    private static int panelSelection;
    private static char[][] panelLines;
    private static int visibleLines;
    private static int textHeight;
    private static int scrollOffset;
    private static int repeatTimer;
    private static boolean panelDirty = true;
    private static boolean resetPanelOnOpen = true;
    private static int demoBlink = 0;

    static {
        (new int[1])[0] = 3;
        (new int[1])[0] = 9;
        (new int[1])[0] = 11;
        int[] unusedIds = { 570360095, 570360105, 570360228, 570360287, 570360285, 570360098 };
        int[] unusedMarks = { 0, -1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, -1 };
        int[] unusedPrices = { 100000, 100000, 150000, 150000, 250000, 250000 };
        short[] unusedShorts = { 500, 500, 750, 750, 1000, 1000 };
        byte[] unusedBytes = { 4, 4, 6, 6, 8, 8 };
        int[] unusedGoals = { 1000000, 2500000, 5000000, 10000000, 25000000, 50000000, 0, 0 };
        Font.getFont(0, 0, 8);
        new StringBuffer();
        new Hashtable();
        System.currentTimeMillis();
        int[] unusedWave = { 0, 1, 2, 3, 3, 3, 2, 1, 0 };
        new Hashtable();
        new Vector(0, 1);
    }

    public final int getWidth() {
        return packedSize & 0xffff;
    }

    public final int getHeight() {
        return packedSize >>> 16;
    }

    private final void setSize(int width, int height) {
        packedSize = width | height << 16;
    }

    private int getRegionX() {
        return packedFlags & 0x7fff;
    }

    private int getRegionY() {
        return (packedFlags & 0xbfffffff) >>> 15;
    }

    protected Sprite() {}

    protected Sprite(byte[] data) {
        Image created = Image.createImage(data, 0, data.length);
        image = created;
        setSize(created.getWidth(), created.getHeight());
    }

    private Sprite(Sprite source, int x, int y, int width, int height) {
        Image sourceImage = source.image;
        setSize(width, height);
        image = sourceImage;
        int regionX = source.getRegionX();
        packedFlags = 0x40000000 | source.getRegionY() << 15 | regionX;
    }

    public final void draw(Graphics graphics, int x, int y) {
        draw(graphics, x, y, 20);
    }

    public final void drawCentered(Graphics graphics, int x, int y) {
        draw(graphics, x, y, 3);
    }

    private void draw(Graphics graphics, int x, int y, int anchor) {
        if ((packedFlags & 0x40000000) != 0) {
            drawRegion(graphics, getRegionX(), getRegionY(), packedSize & 0xffff, packedSize >>> 16, 0, x, y, anchor);
            return;
        }
        graphics.drawImage(image, x, y, anchor);
    }

    public final void drawRegion(Graphics graphics, int srcX, int srcY, int width, int height, int unused,
            int x, int y, int anchor) {
        int clipX = x;
        int clipY = y;
        if ((anchor & 0x20) != 0) {
            clipY -= height;
        }
        if ((anchor & 8) != 0) {
            clipX -= width;
        }
        if ((anchor & 2) != 0) {
            clipY -= height >> 1;
        }
        if ((anchor & 1) != 0) {
            clipX -= width >> 1;
        }
        pushClip(graphics);
        graphics.clipRect(clipX, clipY, width, height);
        graphics.drawImage(image, x - srcX, y - srcY, anchor);
        popClip(graphics);
    }

    public static void scrollCamera(int dx, int dy) {
        offsetX = dx + cameraX - cameraX;
        offsetY = dy + cameraY - cameraY;
        setCamera(cameraX + dx, cameraY + dy);
    }

    public static void lockCameraBounds() {
        boundsLocked = true;
    }

    public static void setCamera(int x, int y) {
        if (boundsLocked) {
            if (x < minX) {
                x = minX;
            } else if (x > maxX) {
                x = maxX;
            }
            if (y < minY) {
                y = minY;
            } else if (y > maxY) {
                y = maxY;
            }
        }
        cameraX = x;
        cameraY = y;
    }

    public static void setCameraBounds(int min, int maxHorizontal, int maxVertical) {
        minX = min;
        minY = min;
        maxX = maxHorizontal;
        maxY = maxVertical;
    }

    public static void initGoals(World target) {
        goalCount = 4;
        world = target;
        nearlyComplete = false;
        waitingForConstruction = false;
        goalData = null;
        goalMet = null;
        goalLineOffsets = null;
        goalData = new int[12];
        goalMet = new boolean[4];
        goalLineOffsets = new int[4];
    }

    public static void setGoal(int index, int type, int amount, int extra) {
        goalData[index * 3] = type;
        goalData[index * 3 + 1] = amount;
        goalData[index * 3 + 2] = extra;
    }

    /** Updates the goal flags; true once every goal is met and nothing is still being built. */
    public static boolean checkGoals() {
        int remaining = goalCount;
        int unmetType16 = 0;
        for (int i = 0; i < goalCount; i++) {
            int type = goalData[i * 3];
            int amount = goalData[i * 3 + 1];
            int extra = goalData[i * 3 + 2];
            boolean met;
            switch (type) {
                case 1:
                    met = world.cash >= amount;
                    break;
                case 2:
                    met = world.totalEarnings >= amount;
                    break;
                case 3:
                    met = world.getBuildingCount() >= amount;
                    break;
                case 4:
                    met = world.population >= amount;
                    break;
                case 5:
                    met = world.getPropertyValue() >= amount;
                    break;
                case 6:
                    {
                        int inState = world.countLotsInState((byte) 10);
                        int count = 0;
                        for (int lot = 0; lot < world.lotCount; lot++) {
                            if (world.lots[lot].kind == 0) {
                                count++;
                            }
                        }
                        met = count - inState >= amount;
                        break;
                    }
                case 7:
                    {
                        int count = 0;
                        for (int lot = 0; lot < world.lotCount; lot++) {
                            if (world.lots[lot].kind == 1 && world.lots[lot].state != 3 && world.lots[lot].level >= 4) {
                                count++;
                            }
                        }
                        met = count >= amount;
                        break;
                    }
                case 8:
                    {
                        int inState = world.countLotsInState((byte) 10);
                        met = world.countLots(0, 0) + inState == 0;
                        break;
                    }
                case 9:
                    met = world.countBuilt(1, amount - 1) - world.countInState(3, 1, amount - 1)
                            - world.countInState(4, 1, amount - 1) >= extra;
                    break;
                case 10:
                    met = world.upgradeCount >= amount;
                    break;
                case 11:
                    met = world.renovationCount >= amount;
                    break;
                case 12:
                    met = world.repairCount >= amount;
                    break;
                case 13:
                    {
                        int style = amount - 1;
                        int count = 0;
                        for (int lot = 0; lot < world.lotCount; lot++) {
                            if (world.lots[lot].state != 10 && world.lots[lot].state != 3 && world.lots[lot].kind == 1
                                    && world.lots[lot].style == style && world.lots[lot].occupied) {
                                count++;
                            }
                        }
                        met = count >= extra;
                        break;
                    }
                case 14:
                    {
                        int style = amount - 1;
                        int count = 0;
                        for (int lot = 0; lot < world.lotCount; lot++) {
                            if (world.lots[lot].state != 10 && world.lots[lot].state != 3 && world.lots[lot].kind == 2
                                    && world.lots[lot].style == style && world.lots[lot].occupied) {
                                count++;
                            }
                        }
                        met = count >= extra;
                        break;
                    }
                case 15:
                    {
                        int count = 0;
                        for (int lot = 0; lot < world.lotCount; lot++) {
                            if (world.lots[lot].state != 3 && world.lots[lot].state != 4 && world.lots[lot].occupied) {
                                count++;
                            }
                        }
                        met = count >= amount;
                        break;
                    }
                case 16:
                    met = world.workerCount >= amount;
                    break;
                case 17:
                    met = world.salesCount >= amount;
                    break;
                case 18:
                    met = world.decorationCount >= amount;
                    break;
                case 19:
                    {
                        int value = 0;
                        switch (extra) {
                            case 1:
                                value = world.cash;
                                break;
                            case 2:
                                value = world.totalEarnings;
                                break;
                            case 4:
                                value = world.population;
                                break;
                            case 17:
                                value = world.salesCount;
                                break;
                            case 18:
                                value = world.rentCount;
                                break;
                            case 22:
                            case 23:
                            case 24:
                            case 25:
                                value = world.homeUpgradeCount;
                                break;
                            default:
                                break;
                        }
                        met = value >= amount;
                        break;
                    }
                case 20:
                    met = world.marketValue >= amount;
                    break;
                case 22:
                case 23:
                case 24:
                case 25:
                    {
                        int minLevel = type - 22 + 1;
                        int style = extra - 1;
                        int count = 0;
                        for (int lot = 0; lot < world.lotCount; lot++) {
                            if (world.lots[lot].kind == 1 && world.lots[lot].style == style && world.lots[lot].state != 3
                                    && world.lots[lot].level >= minLevel) {
                                count++;
                            }
                        }
                        met = count >= amount;
                        break;
                    }
                case 26:
                    met = world.countBuilt(2, amount - 1) - world.countInState(3, 2, amount - 1)
                            - world.countInState(4, 2, amount - 1) >= extra;
                    break;
                default:
                    met = true;
                    break;
            }
            goalMet[i] = met;
            if (met) {
                remaining--;
            } else if (goalData[i * 3] == 16) {
                unmetType16++;
            }
        }
        if (remaining <= 0) {
            if (world.countLotsInState((byte) 11) != 0) {
                return false;
            }
            if (world.countLotsInState((byte) 6) + world.countLotsInState((byte) 8) == 0) {
                waitingForConstruction = false;
                return true;
            }
            waitingForConstruction = true;
        } else if (remaining == 1 && unmetType16 > 0) {
            nearlyComplete = true;
        } else {
            nearlyComplete = false;
        }
        return false;
    }

    public static int describeGoals(StringBuffer buffer) {
        int textId = 0;
        String name = "";
        getString(570360279);
        for (int i = 0; i < goalCount; i++) {
            StringBuffer value = new StringBuffer();
            int type = goalData[i * 3];
            int amount = goalData[i * 3 + 1];
            int extra = goalData[i * 3 + 2];
            switch (type) {
                case 0:
                case 21:
                    goalLineOffsets[i] = -1;
                    continue;
                case 1:
                    textId = 570360250;
                    appendNumber(amount, value);
                    break;
                case 2:
                    textId = 570360251;
                    appendNumber(amount, value);
                    break;
                case 3:
                    textId = 570360252;
                    appendNumber(amount, value);
                    break;
                case 4:
                    if (amount > 1) {
                        textId = 570360253;
                    } else {
                        textId = 570360254;
                    }
                    appendNumber(amount, value);
                    break;
                case 5:
                    textId = 570360255;
                    appendNumber(amount, value);
                    break;
                case 6:
                    textId = 570360256;
                    appendNumber(amount, value);
                    break;
                case 7:
                    textId = 570360257;
                    appendNumber(amount, value);
                    break;
                case 8:
                    textId = 570360258;
                    break;
                case 9:
                    textId = 570360259;
                    appendNumber(extra, value);
                    name = getString(amount + 570360135 - 1);
                    if (extra > 1) {
                        name = getPluralStyleName(amount);
                    }
                    break;
                case 10:
                    if (amount > 1) {
                        textId = 570360260;
                    } else {
                        textId = 570360261;
                    }
                    appendNumber(amount, value);
                    break;
                case 11:
                    textId = 570360262;
                    appendNumber(amount, value);
                    break;
                case 12:
                    textId = 570360263;
                    appendNumber(amount, value);
                    break;
                case 13:
                    if (extra > 1) {
                        textId = 570360264;
                    } else {
                        textId = 570360265;
                    }
                    appendNumber(extra, value);
                    name = getString(amount + 570360135 - 1);
                    if (extra > 1) {
                        name = getPluralStyleName(amount);
                    }
                    break;
                case 14:
                    {
                        if (extra > 1) {
                            textId = 570360264;
                        } else {
                            textId = 570360265;
                        }
                        appendNumber(extra, value);
                        byte nameIndex = businessNameIndex(world.levelId, amount - 1);
                        name = getString(stringIds[nameIndex]);
                        if (extra > 1) {
                            name = getPluralStyleName(amount);
                        }
                        break;
                    }
                case 15:
                    textId = 570360266;
                    appendNumber(amount, value);
                    break;
                case 16:
                    textId = 570360267;
                    appendNumber(amount, value);
                    break;
                case 17:
                    textId = 570360268;
                    appendNumber(amount, value);
                    break;
                case 18:
                    textId = 570360269;
                    appendNumber(amount, value);
                    break;
                case 19:
                    textId = 570360270;
                    appendNumber(amount, value);
                    appendNumber(extra, value);
                    break;
                case 20:
                    textId = 570360271;
                    appendNumber(amount, value);
                    break;
                case 22:
                case 23:
                case 24:
                case 25:
                    textId = 570360272 + (type - 22);
                    appendNumber(amount, value);
                    name = getString(extra + 570360135 - 1);
                    if (amount > 1) {
                        name = getPluralStyleName(extra);
                    }
                    break;
                case 26:
                    textId = 570360259;
                    appendNumber(extra, value);
                    name = getString(stringIds[amount - 1]);
                    if (extra > 1) {
                        name = getPluralStyleName(amount);
                    }
                    break;
                default:
                    break;
            }
            String template = getString(textId);
            String line = replaceToken(replaceToken(template, "%s", value.toString()), "%s", name);
            buffer.append(line);
            goalLineOffsets[i] = font.wrapText(buffer.toString(), 80)[1].length;
            goalLineOffsets[i] -= font.wrapText(line, 80)[1].length;
            buffer.append("\n");
            buffer.append("\n");
        }
        return textId;
    }

    private static String getPluralStyleName(int style) {
        String name = "";
        switch (style) {
            case 1:
                name = getString(570360175);
                break;
            case 2:
                name = getString(570360176);
                break;
            case 3:
                name = getString(570360177);
                break;
            case 4:
                name = getString(570360178);
                break;
            case 5:
                name = getString(570360180);
                break;
            case 6:
                name = getString(570360179);
                break;
            default:
                break;
        }
        return name;
    }

    public static void initLevelSelect() {
        mapBaseX = 28;
        int resumeLevel = 0;
        boolean resuming = false;
        levelChosen = false;
        levelSelectExit = false;
        selectedTier = getTier(Progress.unlockedLevel);
        if (Game.alternateMode && Progress.alternateStarted && !Progress.alternateResumed) {
            selectedTier = 0;
        } else if (!Game.alternateMode && Progress.storyStarted && !Progress.storyResumed) {
            selectedTier = 0;
        }
        if (Game.alternateMode && Progress.alternateResumed) {
            selectedTier = resumeLevel = Progress.alternateLevel;
            resuming = true;
        } else if (!Game.alternateMode && Progress.storyResumed) {
            selectedTier = getTier(resumeLevel = Progress.storyLevel);
            resuming = true;
        }
        nextTier = selectedTier;
        nextUnlockedInTier = unlockedInTier = countUnlockedInTier(selectedTier);
        if (resuming) {
            if (!Game.alternateMode) {
                selectedLevel = getLevelInTier(resumeLevel);
            } else {
                selectedLevel = selectedTier;
            }
        } else {
            selectedLevel = unlockedInTier;
        }
        if (Game.alternateMode && Progress.alternateStarted && !resuming) {
            selectedLevel = 0;
        } else if (!Game.alternateMode && Progress.storyStarted && !resuming) {
            selectedLevel = 0;
        }
        levelSelectTitle = getString(Game.alternateMode ? 570360233 : 570360232);
    }

    public static void markComplete() {
        completed = true;
    }

    public static void paintLevelSelect(Graphics graphics) {
        currentFont = font;
        fillColorRect(graphics, 0, 0, screenWidth, screenHeight, 5481424);
        Game.logo.draw(graphics, 10, 6);
        currentFont.drawString(graphics, levelSelectTitle, 10, 24);
        paintTierPage(graphics, selectedTier, selectedLevel, unlockedInTier, false);
        if (sliding) {
            paintTierPage(graphics, nextTier, 0, nextUnlockedInTier, true);
        }
    }

    private static void startSlide(int direction) {
        slideDirection = direction;
        slideTime = 0;
        sliding = true;
        int tier;
        switch (slideDirection) {
            case 2:
                tier = nextTier - 1 >= 0 ? nextTier - 1 : 7;
                nextTier = tier;
                break;
            case 3:
                tier = ++nextTier % 8;
                nextTier = tier;
                break;
            default:
                break;
        }
        nextUnlockedInTier = countUnlockedInTier(nextTier);
        int pageShift = 0;
        switch (slideDirection) {
            case 2:
                pageShift = -(screenWidth << 1);
                break;
            case 3:
                pageShift = screenWidth << 1;
                break;
            default:
                break;
        }
        nextMapX = mapBaseX + slideOffset + pageShift;
    }

    public static int fixedToInt(int value) {
        return value >> 10;
    }

    public static int sineWave(int position, int range, int degrees, int amplitude) {
        return (int) (((long) (int) ((long) sin(position * 100 / range * degrees / 100 << 10 >> 10)
                * (amplitude << 10) >> 10) << 10) / 1024);
    }

    /** Returns 0 while browsing, 1 once a level was chosen, 2 on exit. */
    public static int updateLevelSelect(int delta) {
        if (levelSelectExit) {
            return 2;
        }
        if (levelChosen) {
            return 1;
        }
        if (sliding) {
            if ((slideTime += delta) >= 800) {
                slideTime = 0;
                sliding = false;
                slideOffset = 0;
                selectedTier = nextTier;
                selectedLevel = 0;
                unlockedInTier = nextUnlockedInTier;
            } else {
                slideOffset = sineWave(slideTime, 800, 90, screenWidth << 1) >> 10;
                if (slideDirection == 3) {
                    slideOffset = -slideOffset;
                }
            }
        }
        arrowTimer = (arrowTimer + delta) & 0x3ff;
        arrowBounce = sineOffset(arrowTimer, 1023, 360, 4);
        pulseTimer = (pulseTimer + delta) & 0x3ff;
        pulse = sineWave(pulseTimer, 1023, 360, 1);
        int pageShift = 0;
        switch (slideDirection) {
            case 2:
                pageShift = -(screenWidth << 1);
                break;
            case 3:
                pageShift = screenWidth << 1;
                break;
            default:
                break;
        }
        mapX = mapBaseX + slideOffset;
        if (sliding) {
            nextMapX = mapBaseX + slideOffset + pageShift;
        }
        return 0;
    }

    public static boolean handleLevelSelectKey(int key) {
        if (sliding) {
            return true;
        }
        if (key == 128) {
            selectedLevel++;
            if (selectedTier == getTier(Progress.unlockedLevel)) {
                selectedLevel %= unlockedInTier + 1;
            } else {
                selectedLevel %= tierSizes[selectedTier];
            }
        } else if (key == 256) {
            if (--selectedLevel < 0) {
                if (selectedTier == getTier(Progress.unlockedLevel)) {
                    selectedLevel = unlockedInTier;
                } else {
                    selectedLevel = tierSizes[selectedTier] - 1;
                }
            }
        } else if (key == 64) {
            startSlide(2);
        } else if (key == 32) {
            startSlide(3);
        } else if (key == 16) {
            if (selectedTier <= getTier(Progress.unlockedLevel)) {
                levelChosen = true;
                keysHeld = 0;
            }
        } else if (isKeyPressed(2097152) || isKeyPressed(8388608)) {
            levelSelectExit = true;
        }
        return true;
    }

    private static void paintTierPage(Graphics graphics, int tier, int selected, int unlocked, boolean incoming) {
        currentFont = font;
        int pageShift = 0;
        if (incoming) {
            switch (slideDirection) {
                case 2:
                    pageShift = -(screenWidth << 1);
                    break;
                case 3:
                    pageShift = screenWidth << 1;
                    break;
                default:
                    break;
            }
        }
        int listHeight = 14 * tierSizes[tier] - 2;
        int rowY = 46 - ((listHeight >> 1) - 36);
        for (int level = 0; level < tierSizes[tier]; level++) {
            String label = "" + (getLevelIndex(tier, level) + 1);
            int boxX = 6;
            int textX = 6 + (6 - (currentFont.stringWidth(label) >> 1));
            int textY = rowY + (6 - (currentFont.getHeight() >> 1));
            if (getTier(Progress.unlockedLevel) >= tier) {
                if (level == selected) {
                    graphics.setColor(65280);
                    boxX = 6 + (1 + (pulse >> 10));
                    textX += 1 + (pulse >> 10);
                } else if (level <= unlocked) {
                    graphics.setColor(16776960);
                } else {
                    graphics.setColor(0);
                }
            } else {
                graphics.setColor(0);
            }
            graphics.fillRect(boxX + slideOffset + pageShift, rowY, 13, 13);
            currentFont.drawString(graphics, label, textX + slideOffset + pageShift, textY);
            rowY += 14;
        }
        String tierName = getString(tier + 570360235);
        int nameY = screenHeight - 20;
        int nameX = (screenWidth >> 1) - (titleFont.stringWidth(tierName) >> 1);
        int nameWidth = titleFont.stringWidth(tierName);
        titleFont.drawString(graphics, tierName, nameX + pageShift + slideOffset, nameY);
        Game.drawArrow(graphics, 2, nameX - 8 - 4 + pageShift + slideOffset - arrowBounce, nameY + 3);
        Game.drawArrow(graphics, 3, nameX + nameWidth + 4 + pageShift + slideOffset + arrowBounce, nameY + 3);
        int baseX = incoming ? nextMapX : mapX;
        for (int icon = 0; icon < 12; icon++) {
            if (icon < 6) {
                LevelIcons.drawUpper(graphics, icon, baseX + icon % 3 * 31, 46 + icon / 3 * 21);
            } else {
                LevelIcons.drawLower(graphics, icon - 6, baseX + icon % 3 * 31, 46 + icon / 3 * 21);
            }
        }
    }

    private static int countUnlockedInTier(int tier) {
        if (Game.alternateMode) {
            return 0;
        }
        byte level = Progress.unlockedLevel;
        if (featureFlags[2] && level >= 4) {
            level = 3;
        }
        if (getTier(level) > tier) {
            return tierSizes[tier];
        }
        if (getTier(level) == tier) {
            return getLevelInTier(level);
        }
        return 0;
    }

    public static int percentOf(int value, int percent) {
        return percentOfStep(value, percent, 0);
    }

    public static final int percentOfStep(int value, int percent, int step) {
        if (percent == 100) {
            return value;
        }
        int result = value * percent / 100;
        if (step > 0) {
            result = result / step * step;
        }
        return result;
    }

    public static final int interpolateStep(int min, int max, int v) {
        int dv = Math.max(1, max * 22 / 100);
        int result;
        if (v >= 100) {
            result = lerp(max + dv, max, v - 100, 100);
        } else {
            result = lerp(0, max + dv, v, 100);
        }
        return result;
    }

    public static final int lerp(int from, int to, int step, int steps) {
        return from + (to - from) * step / steps;
    }

    public static int scaleX(int value) {
        return value;
    }

    public static int scaleY(int value) {
        return value;
    }

    public static int sineOffset(int position, int range, int degrees, int amplitude) {
        return sin(position * 100 / range * degrees / 100) * amplitude / 1024;
    }

    public static void appendNumber(int value, StringBuffer buf) {
        int length = Integer.toString(value).length();
        String template = getString(570360194);
        buf.append(fillNumber(template, value));
        int inserted = 0;
        for (int i = 0; i < length; i++) {
            if ((length - i) % 3 == 0 && i != 0) {
                buf.insert(i + inserted, ',');
                inserted++;
            }
        }
    }

    public static final int measureDigitsWidth() {
        return font.stringWidth("4") * 3;
    }

    public static final void appendMoney(int value, StringBuffer buf) {
        appendFormatted(value, buf, false);
    }

    /** Appends the value shortened to K or M, optionally with a dollar sign. */
    public static final void appendFormatted(int value, StringBuffer buf, boolean withDollar) {
        int suffix = 0;
        boolean millions = false;
        boolean thousands = false;
        int length;
        if ((length = Integer.toString(value).length()) > 6) {
            value /= 100000;
            suffix = 'M';
            millions = true;
        } else if (length > 4) {
            value /= 1000;
            suffix = 'K';
            thousands = true;
        }
        int originalLength = length;
        int digits = Integer.toString(value).length();
        int shift = 0;
        String s;
        if (withDollar) {
            digits++;
            shift++;
            s = new StringBuffer().append("$").append(value).toString();
        } else {
            s = Integer.toString(value);
        }
        if (millions && originalLength > 7) {
            shift += originalLength - 7;
        }
        int inserted = 0;
        buf.append(s);
        if (millions) {
            for (int i = 0; i < digits; i++) {
                if (i == shift + 1) {
                    buf.insert(i + inserted, '.');
                    inserted++;
                }
            }
        } else if (thousands) {
            for (int i = 0; i < digits; i++) {
                if ((digits - i) % 3 == 0 && i > shift) {
                    buf.insert(i + inserted, ',');
                    inserted++;
                }
            }
        } else {
            for (int i = 0; i < digits; i++) {
                if ((digits - i) % 3 == 0 && i > shift) {
                    buf.insert(i + inserted, ',');
                    inserted++;
                }
            }
        }
        if (suffix > 0) {
            buf.append((char) suffix);
        }
    }

    public static final int getScreenHeight() {
        return screenHeight;
    }

    public static final int getScreenWidth() {
        return screenWidth;
    }

    public static final int getLevelIndex(int tier, int level) {
        int index = 0;
        for (int i = 0; i < tier; i++) {
            index += tierSizes[i];
        }
        return index + level;
    }

    /** Linear interpolation over the 35 levels. */
    public static final int interpolateLevel(int unused, int first, int last, int level) {
        if (level <= 1) {
            return first;
        }
        if (level >= 35) {
            return last;
        }
        if (last > first) {
            return (level - 1) * (last - first) / 34 + first;
        }
        return first - (level - 1) * (first - last) / 34;
    }

    public static final void fillColorRect(Graphics graphics, int x, int y, int width, int height, int color) {
        graphics.setColor(color);
        graphics.fillRect(x, y, width, height);
    }

    public static final int getTier(int level) {
        if (level < tierSizes[0]) {
            return 0;
        }
        for (int tier = 0; tier < 8; tier++) {
            if ((level -= tierSizes[tier]) < 0) {
                return tier;
            }
        }
        return -1;
    }

    public static String fillText(String pattern, String word) {
        return replaceToken(pattern, "%s", word);
    }

    public static String fillNumber(String pattern, int value) {
        return replaceToken(pattern, "%i", Integer.toString(value));
    }

    /** Replaces the first occurrence of the key only. */
    private static String replaceToken(String text, String key, String value) {
        if (value == null) {
            value = "";
        }
        int i;
        if ((i = text.indexOf(key)) != -1) {
            text = new StringBuffer().append(text.substring(0, i)).append(value)
                    .append(text.substring(i + key.length())).toString();
        }
        return text;
    }

    private static int getLevelInTier(int level) {
        int tier = 0;
        for (; level >= tierSizes[tier]; level -= tierSizes[tier], tier++) {}
        return level;
    }

    public static int lookupTable(int index) {
        if (Game.alternateMode) {
            return tierOffsetsB[index];
        }
        return tierOffsetsA[index];
    }

    public static byte businessNameIndex(int levelId, int style) {
        int m = 0;
        if (style <= 2) {
            m = style;
        } else {
            switch (levelId) {
                case 20:
                    m = 3;
                    break;
                case 29:
                    m = 4;
                    break;
                case 32:
                    m = 5;
                    break;
                default:
                    break;
            }
        }
        return (byte) m;
    }

    public static GameCanvas createCanvas() {
        canvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        canvasVariance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));
        setScreenSize(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }

    private static void setScreenSize(int width, int height) {
        int adjustedHeight = height + canvasVariance;
        screenWidth = width;
        halfWidth = width >>> 1;
        screenHeight = adjustedHeight;
        halfHeight = adjustedHeight >>> 1;
    }

    /** Main loop: runs frames until another thread takes over. */
    public static void runLoop() {
        Thread current = Thread.currentThread();
        synchronized (canvas) {
            while (runningThread != null) {
                if (mainThread != current) {
                    return;
                }
                try {
                    Thread.sleep(0L);
                } catch (InterruptedException e) {}
            }
            runningThread = current;
        }
        do {
            needsClear = false;
            long now;
            long elapsed;
            while ((elapsed = (now = System.currentTimeMillis()) - lastFrameTime) < 10L) {}
            lastFrameTime = now;
            if (hitchThreshold > 0 && elapsed > hitchThreshold) {
                pause(false);
            }
            if (elapsed > 1000L) {
                elapsed = frameDelta;
            }
            frameDelta = elapsed;
            if (paused) {
                try {
                    Thread.sleep(0L);
                } catch (InterruptedException e) {}
            } else {
                synchronized (midlet) {
                    keysPressed = pendingKeys;
                    pendingKeys = 0;
                    int delta = (int) elapsed;
                    if (panelVisible) {
                        blinkTimer += delta;
                        boolean anyKeyPressed = keysPressed != 0;
                        boolean up = isKeyPressed(256);
                        boolean down = isKeyPressed(128);
                        if (isKeyHeld(384)) {
                            if (!up && !down) {
                                if ((repeatTimer -= delta) <= 0) {
                                    if (isKeyHeld(256)) {
                                        up = true;
                                    } else if (isKeyHeld(128)) {
                                        down = true;
                                    }
                                    repeatTimer = 150;
                                }
                            } else {
                                repeatTimer = 500;
                            }
                        }
                        switch (panelType) {
                            case 1:
                                if (up) {
                                    selectItem(panelSelection - 1);
                                    break;
                                }
                                if (down) {
                                    selectItem(panelSelection + 1);
                                }
                                break;
                            case 2:
                                if (textHeight > panelHeight) {
                                    int lineHeight = panelFont.getHeight();
                                    if (up) {
                                        scrollOffset = Math.max(0, scrollOffset - lineHeight);
                                        break;
                                    }
                                    if (down) {
                                        scrollOffset = Math.min(textHeight - (panelHeight - 4), scrollOffset + lineHeight);
                                    }
                                }
                                break;
                            case 4:
                                if (!timerActive[0]) {
                                    startTimer(0, splashDuration);
                                    break;
                                }
                                if (!tickTimer(0, delta) && !anyKeyPressed) {
                                    break;
                                }
                                panelType = 5;
                                break;
                            default:
                                break;
                        }
                    }
                    boolean keyPressed = keysPressed != 0;
                    int previousPanelType = panelType;
                    boolean back = isKeyPressed(8388608);
                    boolean select = isKeyPressed(16777216);
                    int nextState = 0;
                    splashX = splashBaseX;
                    splashY = splashBaseY;
                    if (state >= 100) {
                        game.update(delta);
                        game.handleEvent(0, 0, 0);
                    } else {
                        if (back && stateStackSize > 0) {
                            nextState = 1;
                        }
                        if (select && activeMenu != null) {
                            int selectedIndex = ((int[]) activeMenu[1])[3];
                            int selectedId = ((int[]) activeMenu[0])[selectedIndex];
                            switch (state) {
                                case 4:
                                    selectLocale(localeCodes[((int[]) activeMenu[1])[3]]);
                                    nextState = 5;
                                    break;
                                case 25:
                                    nextState = selectedId == 570360479 ? confirmState : cancelState;
                                    break;
                                case 26:
                                    nextState = 100;
                                    break;
                                case 27:
                                    nextState = 33;
                                    break;
                                case 28:
                                    promptReturnState = 33;
                                    nextState = 27;
                                    break;
                                default:
                                    break;
                            }
                            // A selection that moves on (not back, state 1) keeps the state and
                            // its selection for the back key to return to.
                            if (nextState > 1) {
                                stateStack[stateStackSize++] = state | ((int[]) activeMenu[1])[3] << 16;
                            }
                        }
                        switch (state) {
                            case 2:
                                state = 3;
                                break;
                            case 3:
                                try {
                                    DataInputStream stream = openResource(537461387);
                                    resourceIndex = new int[stream.readInt()];
                                    for (int i = 0; i < resourceIndex.length; i++) {
                                        resourceIndex[i] = stream.readInt();
                                    }
                                    int localeCount = stream.readUnsignedByte();
                                    localeCodes = new String[localeCount];
                                    localeNames = new String[localeCount];
                                    localePacks = new int[localeCount];
                                    for (int i = 0; i < localeCount; i++) {
                                        localeCodes[i] = stream.readUTF();
                                        localeNames[i] = stream.readUTF();
                                        localePacks[i] = stream.readInt();
                                    }
                                    stream.close();
                                } catch (IOException e) {}
                                version = midlet.getProperty("MIDlet-Version", "1.0.0");
                                selectLocale(midlet.getProperty("Glu-Locale", null));
                                leftSoftKey = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
                                rightSoftKey = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
                                backKey = Integer.parseInt(midlet.getProperty("Glu-Back-Key-Code", String.valueOf(-8)));
                                backKey = -18;
                                if (softkeysReversed = parseBoolean(midlet.getProperty("Glu-Softkey-Reverse", null))) {
                                    leftPriority = 2;
                                    rightPriority = 1;
                                } else {
                                    leftPriority = 1;
                                    rightPriority = 2;
                                }
                                softkeyIcons = new Sprite(loadData(33555087));
                                okLabel = "OK".toCharArray();
                                leftCommand = new Command("+", 1, leftPriority);
                                rightCommand = new Command("-", 1, rightPriority);
                                featureFlags[2] = parseBoolean(midlet.getProperty("Glu-Demo-Enabled", null));
                                if (featureFlags[2]) {
                                    demoUrl = midlet.getProperty("Glu-Demo-URL", null);
                                    dialogText[3] = midlet.getProperty("Glu-Demo-Menu", getString(570360484));
                                    demoPlayLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Play-Limit", "0"));
                                    demoTimeLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Time-Limit", "0"));
                                    demoLevels = Integer.parseInt(midlet.getProperty("ms-demoLevels", "1")) - 1;
                                    demoInfoText = midlet.getProperty("Glu-Demo-Info-Text", getString(570360471));
                                    midlet.getProperty("Glu-Demo-Play-Exp", getString(570360464));
                                    midlet.getProperty("Glu-Demo-Time-Exp-Prompt", getString(570360474));
                                    demoUpgradePrompt = midlet.getProperty("Glu-Demo-Upgrade-Prompt", getString(570360472));
                                    midlet.getProperty("Glu-Demo-Unavailable-Text", getString(570360486));
                                }
                                ignoreNotify = parseBoolean(midlet.getProperty("Glu-Ignore-Notify", null));
                                wapType = midlet.getProperty("Glu-Wap-Type", "0");
                                featureFlags[0] = parseBoolean(midlet.getProperty("Glu-Upsell-Enabled", null));
                                if (featureFlags[0]) {
                                    upsellUrl = midlet.getProperty("Glu-Upsell-URL", null);
                                }
                                if (!wapType.equals("2")) {
                                    featureFlags[0] = false;
                                }
                                cheatsEnabled = parseBoolean(midlet.getProperty("Glu-Cheats-Enable", null));
                                testLocalisation = parseBoolean(midlet.getProperty("Glu-Test-Localisation", null));
                                hitchThreshold = 2000;
                                positiveEnabled = parseBoolean(midlet.getProperty("Glu-Positive-Enable", null));
                                positiveEnabled = true;
                                setScreenSize(canvas.getWidth(), canvas.getHeight());
                                if (hasStore(0)) {
                                    try {
                                        byte[] data = readRecord(0, 1);
                                        new DataInputStream(new ByteArrayInputStream(data)).readBoolean();
                                    } catch (IOException e) {
                                        deleteStore(0);
                                    }
                                }
                                if (featureFlags[2]) {
                                    if (hasStore(2)) {
                                        demoPlaysLeft = readRecord(2, 1)[0];
                                    } else {
                                        demoPlaysLeft = demoPlayLimit;
                                    }
                                }
                                openPanel(0);
                                font = new BitmapFont(-65536L);
                                titleFont = new BitmapFont(-65536L);
                                panelFont = font;
                                if (localeIndex == -1) {
                                    nextState = 4;
                                    break;
                                }
                                nextState = 5;
                                break;
                            case 5:
                                {
                                    preloadAll(loadIdList(621347465));
                                    loadingImage = new Sprite(loadResource(33555106));
                                    resourceCache.remove(new Integer(33555106));
                                    okLabel = getString(570360475).toCharArray();
                                    backLabel = getString(570360487).toCharArray();
                                    selectLabel = getString(570360476).toCharArray();
                                    titleFont = font = new BitmapFont(144118022804603545L);
                                    panelFont = font;
                                    nextState = 6;
                                    break;
                                }
                            case 7:
                            case 8:
                                nextState = 9;
                                break;
                            case 9:
                                nextState = 10;
                                break;
                            case 10:
                                if (keyPressed) {
                                    nextState = 12;
                                    break;
                                }
                                if (tickTimer(1, delta)) {
                                    splashFrame++;
                                }
                                if (splashFrame < splashFrames.length) {
                                    splashImage = splashFrames[splashFrame];
                                    break;
                                }
                                nextState = 11;
                                break;
                            case 11:
                                if (!keyPressed && !tickTimer(1, delta)) {
                                    break;
                                }
                                nextState = 12;
                                break;
                            case 12:
                                if (workerThreads[0] == null) {
                                    loadProgress = 100;
                                    nextState = 13;
                                }
                                break;
                            case 13:
                                if (!keyPressed && !tickTimer(1, delta)) {
                                    splashFrame += delta;
                                    break;
                                }
                                loadingImage = null;
                                nextState = 14;
                                break;
                            case 14:
                                if (previousPanelType == 5) {
                                    nextState = 14;
                                }
                                break;
                            case 17:
                                nextState = 23;
                                break;
                            case 23:
                                nextState = 100;
                                break;
                            case 31:
                                exitUrl = pendingUrl;
                                nextState = 33;
                                break;
                            default:
                                break;
                        }
                    }
                    if (nextState != 0) {
                        setState(nextState);
                    }
                    if (activeMenu != null) {
                        menuCommand(0, 3, new Object[]{new int[]{delta}}, activeMenu);
                    }
                }
                if (state == 33) {
                    mainThread = null;
                    if (exitUrl != null) {
                        try {
                            midlet.platformRequest(exitUrl);
                            midlet.notifyDestroyed();
                            mainThread = null;
                        } catch (Exception e) {
                            midlet.notifyDestroyed();
                            mainThread = null;
                        }
                    } else {
                        midlet.notifyDestroyed();
                    }
                }
            }
            if (!paused) {
                repaintPending = true;
                canvas.repaint();
            }
            long delay = 100L;
            if (frameDelayMode == 0) {
                delay = Math.max(0L - elapsed, 60L);
            }
            totalTime += elapsed;
            if (delay > 0L) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {}
            }
        } while (mainThread == runningThread);
        runningThread = null;
    }

    public static void paint(Graphics graphics) {
        try {
            if (!repaintPending) {
                return;
            }
            if (fullRepaint) {
                resetClip(graphics);
                clearScreen(graphics);
                fullRepaint = false;
            }
            synchronized (midlet) {
                if (state >= 100) {
                    if (game != null) {
                        game.paint(graphics);
                    }
                } else {
                    switch (state) {
                        case 2:
                        case 3:
                        case 5:
                            resetClip(graphics);
                            clearScreen(graphics);
                            graphics.setClip(0, 0, screenWidth, 320);
                            graphics.fillRect(0, 0, screenWidth, 320);
                            graphics.setColor(16777215);
                            graphics.drawString("...", halfWidth, screenHeight / 2, 17);
                            break;
                        case 9:
                        case 10:
                        case 11:
                            fullRepaint = true;
                            if (splashImage != null) {
                                splashImage.draw(graphics, splashX, splashY);
                            }
                            break;
                        case 12:
                            {
                                fullRepaint = true;
                                loadingImage.draw(graphics, splashBaseX, splashBaseY);
                                graphics.setColor(16777215);
                                String text = getString(570360462);
                                graphics.drawString(text, halfWidth, splashBaseY + loadingImage.getHeight() + 5, 17);
                                break;
                            }
                        case 13:
                            {
                                fullRepaint = true;
                                graphics.setColor(0);
                                loadingImage.draw(graphics, splashBaseX, splashBaseY);
                                // black stripes grow over the loading image as it fades out
                                int stripeHeight = (loadingImage.getHeight() * splashFrame << 2) / 1000 / 10 / 3 + 1;
                                for (int stripe = 0; stripe < 10; stripe++) {
                                    int width = loadingImage.getWidth();
                                    int top = splashY + loadingImage.getHeight() * stripe / 10;
                                    for (int row = 0; row < stripeHeight; row++) {
                                        graphics.drawLine(splashX, top + row, splashX + width, top + row);
                                    }
                                }
                                break;
                            }
                        default:
                            break;
                    }
                }
                paintPanel(graphics);
                if (activeMenu != null) {
                    menuCommand(0, 2, new Object[]{graphics}, activeMenu);
                }
                if (softkeyBarHeight > 0) {
                    resetClip(graphics);
                    int iconWidth = (softkeyIcons.packedSize & 0xffff) / 3;
                    int left;
                    if ((left = softkeysReversed ? rightIcon : leftIcon) != -1) {
                        softkeyIcons.drawRegion(graphics, iconWidth * left, 0, iconWidth, softkeyBarHeight, 0, 0,
                                screenHeight - softkeyBarHeight, 20);
                    }
                    int right;
                    if ((right = softkeysReversed ? leftIcon : rightIcon) != -1) {
                        softkeyIcons.drawRegion(graphics, iconWidth * right, 0, iconWidth, softkeyBarHeight, 0,
                                screenWidth - iconWidth, screenHeight - softkeyBarHeight, 20);
                    }
                }
            }
            if (needsClear) {
                resetClip(graphics);
                clearScreen(graphics);
            }
            repaintPending = false;
            return;
        } catch (Exception e) {
            return;
        }
    }

    protected static void pause(boolean stopThread) {
        if (!paused) {
            if (stopThread) {
                mainThread = null;
                paused = true;
                loadPaused = true;
            }
            if (state >= 100) {
                game.handleEvent(1411673571, 0, 0);
            }
            keysHeld = 0;
            fullRepaint = true;
            panelDirty = true;
        }
        needsClear = true;
    }

    protected static void resume() {
        panelDirty = true;
        if (paused) {
            paused = false;
            if (state >= 100) {
                game.handleEvent(1967276899, 0, 0);
            }
            loadPaused = false;
            lastFrameTime = System.currentTimeMillis();
            frameDelta = 1000L;
            (mainThread = new Thread(canvas)).start();
        }
    }

    private static byte[] readBytes(DataInputStream stream, int length) throws IOException {
        byte[] data = new byte[length];
        stream.readFully(data);
        return data;
    }

    public static byte[] loadResource(int id) {
        if ((id & 0x1f000000) == 100663296) {
            int index = id & 0x7fff;
            if ((id & 0xff0000) == 0) {
                return loadPatched(resourceIndex[index], resourceIndex[index + 2]);
            }
        }
        return loadData(id);
    }

    /** Copies the base resource and overlays the patch at offset 41. */
    public static byte[] loadPatched(int baseId, int patchId) {
        byte[] base = loadResource(baseId);
        byte[] patch = loadData(patchId);
        if (patch == null) {
            return base;
        }
        byte[] result = new byte[base.length];
        System.arraycopy(base, 0, result, 0, base.length);
        System.arraycopy(patch, 0, result, 41, patch.length);
        return result;
    }

    /** Sine of an angle in degrees, scaled by 1024. */
    private static int sin(int angle) {
        boolean flip = false;
        boolean negative = false;
        if (angle < 0) {
            angle = -angle;
            negative = true;
        }
        for (; angle >= 360; angle -= 360) {}
        if (angle > 180) {
            angle = 360 - angle;
            flip = true;
        }
        if (angle > 90 && angle <= 180) {
            angle = 180 - angle;
        }
        int index;
        int value;
        if ((index = angle * 90 / 90) < 90) {
            if (sineTable == null) {
                sineTable = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91,
                        95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95,
                        -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39,
                        -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6,
                        -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
            }
            if ((value = sineTable[index]) < 0) {
                value += 256;
            }
        } else {
            value = 256;
        }
        if (flip) {
            value = -value;
        }
        if (negative) {
            value = -value;
        }
        return value << 2;
    }

    public static int nrandom(int max) {
        return 0 + Math.abs(random.nextInt()) / (Integer.MAX_VALUE / (max + 1) + 1);
    }

    public static int binarySearch(int[] values, int key, int unused, int high) {
        if (high < 0) {
            high = values.length - 1;
        }
        int low = 0;
        while (low <= high) {
            int middle = low + high >> 1;
            int value;
            if ((value = values[middle]) == key) {
                return middle;
            }
            if (key < value) {
                high = middle - 1;
                continue;
            }
            if (key > value) {
                low = middle + 1;
            }
        }
        return -1;
    }

    private static String getStoreName(int slot) {
        return new StringBuffer().append("template.1p").append("_").append(String.valueOf(slot))
                .toString();
    }

    public static void deleteStore(int slot) {
        try {
            RecordStore.deleteRecordStore(getStoreName(slot));
            return;
        } catch (Exception e) {
            return;
        }
    }

    public static boolean hasStore(int slot) {
        RecordStore store = null;
        int records = 0;
        try {
            records = (store = RecordStore.openRecordStore(getStoreName(slot), false)).getNumRecords();
        } catch (Exception e) {}
        closeStore(store);
        if (records != 0) {
            return true;
        }
        return false;
    }

    public static byte[] readRecord(int slot, int recordId) {
        RecordStore store = null;
        byte[] data = null;
        try {
            data = (store = RecordStore.openRecordStore(getStoreName(slot), false)).getRecord(recordId);
        } catch (Exception e) {}
        closeStore(store);
        return data;
    }

    public static boolean writeRecord(int slot, int recordId, byte[] data) {
        boolean written = false;
        RecordStore store = null;
        String name = getStoreName(slot);
        try {
            try {
                try {
                    store = RecordStore.openRecordStore(name, false);
                } catch (Exception e) {
                    closeStore(null);
                    store = RecordStore.openRecordStore(name, true);
                }
                store.setRecord(recordId, data, 0, data.length);
                written = true;
            } catch (InvalidRecordIDException e) {
                store.addRecord(data, 0, data.length);
                written = true;
            }
        } catch (Exception e) {}
        closeStore(store);
        return written;
    }

    private static void closeStore(RecordStore store) {
        if (store != null) {
            try {
                store.closeRecordStore();
                return;
            } catch (Exception e) {
                return;
            }
        }
    }

    private static String fillArgs(String text, String[] args) {
        for (int i = 0; i < args.length; i++) {
            text = replaceAll(text, new StringBuffer().append("%").append(i).append("s").toString(), args[i]);
        }
        return replaceAll(text, "%s", "s");
    }

    private static String replaceAll(String text, String key, String value) {
        if (value == null) {
            value = "";
        }
        int index;
        for (; (index = text.indexOf(key)) != -1; text = new StringBuffer().append(text.substring(0, index)).append(value)
                .append(text.substring(index + key.length())).toString()) {}
        return text;
    }

    private static boolean parseBoolean(String value) {
        if (value != null && ("true".equals(value.toLowerCase()) || "1".equals(value))) {
            return true;
        }
        return false;
    }

    private static void startTimer(int index, int duration) {
        timerPeriod[index] = 0;
        timerRemaining[index] = duration;
        timerActive[index] = true;
    }

    /** Counts the timer down; true when it expires, after which a periodic timer restarts. */
    private static boolean tickTimer(int index, int delta) {
        boolean expired = false;
        if (timerActive[index]) {
            timerRemaining[index] -= delta;
            if (timerRemaining[index] <= 0) {
                if (timerPeriod[index] > 0) {
                    timerRemaining[index] += timerPeriod[index];
                } else {
                    timerActive[index] = false;
                }
                expired = true;
            }
        }
        return expired;
    }

    private static void clearScreen(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
    }

    public static void pushClip(Graphics graphics) {
        clipStack.push(new int[]{graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight()});
    }

    public static void popClip(Graphics graphics) {
        int[] clip = (int[]) clipStack.pop();
        graphics.setClip(clip[0], clip[1], clip[2], clip[3]);
    }

    private static void resetClip(Graphics graphics) {
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    public static void keyEvent(int keyCode, boolean pressed) {
        if (pressed) {
            if (keyCode >= 48 && keyCode <= 57) {
                cheatCode = cheatCode << 4 | keyCode - 48;
            } else if (keyCode >= 42) {
                cheatCode = cheatCode << 4 | 0xa;
            } else if (keyCode >= 35) {
                cheatCode = cheatCode << 4 | 0xb;
            }
        }
        int mapped = mapKey(keyCode);
        if (pressed) {
            int direction = 1;
            int otherDirection = -1;
            if (softkeysReversed) {
                direction = -1;
                otherDirection = 1;
            }
            boolean handled;
            softkey: {
                if (keyCode != leftSoftKey && keyCode != -leftSoftKey) {
                    if (keyCode != rightSoftKey && keyCode != -rightSoftKey) {
                        handled = false;
                        break softkey;
                    }
                    direction = otherDirection;
                }
                Command command = leftCommand;
                char[] label = leftLabel;
                if (direction == -1) {
                    command = rightCommand;
                    label = rightLabel;
                }
                if (label != emptyLabel) {
                    commandAction(command);
                }
                handled = true;
            }
            if (handled) {
                return;
            }
            if (keyCode == backKey) {
                queueKey(10485760);
                return;
            }
            if (mapped != 4194304 && mapped != 2097152) {
                keysHeld |= mapped;
            }
            queueKey(mapped);
            return;
        }
        keysHeld = 0;
    }

    private static int mapKey(int keyCode) {
        switch (keyCode) {
            case 35:
                return 1024;
            case 42:
                return 512;
            case 48:
                return 1048576;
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
            default:
                {
                    int action = 0;
                    try {
                        action = canvas.getGameAction(keyCode);
                    } catch (Exception e) {}
                    switch (action) {
                        case 1:
                            return 256;
                        case 2:
                            return 64;
                        case 5:
                            return 32;
                        case 6:
                            return 128;
                        case 8:
                            return 16777232;
                        case 9:
                            return 8;
                        case 10:
                            return 4;
                        case 11:
                            return 2;
                        case 12:
                            return 1;
                        default:
                            return 33554432;
                    }
                }
        }
    }

    public static boolean isKeyHeld(int mask) {
        if ((keysHeld & mask) != 0) {
            return true;
        }
        return false;
    }

    public static boolean isKeyPressed(int mask) {
        if ((keysPressed & mask) != 0) {
            return true;
        }
        return false;
    }

    private static void queueKey(int mask) {
        pendingKeys |= mask;
    }

    public static void commandAction(Command command) {
        if (command != null) {
            int priority;
            if ((priority = command.getPriority()) == leftPriority) {
                queueKey(20971520);
                return;
            }
            if (priority == rightPriority) {
                queueKey(10485760);
            }
        }
    }

    public static void setSoftkeys(int flags) {
        switch (flags & 5) {
            case 1:
                leftLabel = okLabel;
                leftIcon = 0;
                break;
            case 4:
                leftLabel = selectLabel;
                leftIcon = 0;
                break;
            default:
                leftLabel = emptyLabel;
                leftIcon = -1;
                break;
        }
        switch (flags & 0xa) {
            case 2:
                rightLabel = backLabel;
                rightIcon = 1;
                break;
            case 8:
                rightLabel = backLabel;
                rightIcon = 2;
                break;
            default:
                rightLabel = emptyLabel;
                rightIcon = -1;
                break;
        }
        softkeyBarHeight = softkeyIcons.packedSize >>> 16;
    }

    private static int lowBits(int count) {
        int mask = 1;
        for (int i = 0; i < count; i++) {
            mask <<= 1;
        }
        return mask - 1;
    }

    /** Menu operations: 0 creates, 1 positions, 2 paints, 3 stores the selection. */
    private static Object[] menuCommand(int unused, int operation, Object[] args, Object[] menu) {
        switch (operation) {
            case 0:
                {
                    Object[] created = new Object[2 + extraSlots[0]];
                    System.arraycopy(args, 0, created, 0, 2);
                    created[5] = args[2];
                    int[] config = (int[]) created[1];
                    int mode = config[2];
                    String[] items = null;
                    String[] titles = null;
                    if (mode < 0) {
                        items = (String[]) menuStrings(0, 0, created);
                        titles = (String[]) menuStrings(0, 1, created);
                    }
                    created[3] = items;
                    created[4] = titles;
                    int mask = config[1];
                    String title = titles == null ? null : titles[0];
                    String subtitle = titles == null ? null : titles[1];
                    openPanel(1);
                    int count = Math.min(items.length, 32);
                    int visible = 0;
                    for (int i = 0; i < count; i++) {
                        int bit = bitMasks[i];
                        if ((mask & bit) == bit) {
                            visible++;
                        }
                    }
                    Object[] shown = new Object[visible];
                    int[] shownIds = new int[visible];
                    int next = 0;
                    for (int i = 0; i < count; i++) {
                        int bit = bitMasks[i];
                        if ((mask & bit) == bit) {
                            shown[next] = items[i];
                            shownIds[next++] = i;
                        }
                    }
                    panelItems = shown;
                    panelItemIds = shownIds;
                    panelSelection = 0;
                    setPanelTitles(title, subtitle);
                    layoutPanel();
                    int selection;
                    for (selection = 0; selection < panelItemIds.length && config[3] != panelItemIds[selection]; selection++) {}
                    selectItem(selection);
                    menu = created;
                    break;
                }
            case 1:
                {
                    if (menu != null) {
                        menu[2] = args[0];
                    }
                    int[] bounds = (int[]) args[0];
                    setPanelBounds(bounds[0], bounds[1], bounds[2], bounds[3], bounds[4]);
                    break;
                }
            case 2:
                paintPanel((Graphics) args[0]);
                break;
            case 3:
                ((int[]) menu[1])[3] = panelItemIds[panelSelection];
                break;
            default:
                break;
        }
        return menu;
    }

    private static void selectLocale(String code) {
        localeIndex = 0;
        if (!"multi".equals(code)) {
            for (int i = 0; i < localeCodes.length; i++) {
                if (localeCodes[i].equals(code)) {
                    localeIndex = i;
                    break;
                }
            }
        } else {
            localeIndex = -1;
        }
        resourceCache.clear();
    }

    private static synchronized byte[] loadData(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = resourceIndex[id & 0x7fff];
        }
        byte[] data = null;
        Integer key = new Integer(id);
        Object cached;
        if ((cached = resourceCache.get(key)) instanceof byte[]) {
            data = (byte[]) cached;
        }
        DataInputStream stream;
        if (data == null && (stream = openResource(id)) != null) {
            try {
                if (packData != null) {
                    data = packData;
                    stream.close();
                } else if (resourceLength >= 0) {
                    data = readBytes(stream, resourceLength);
                } else {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    int read;
                    while ((read = stream.read(readBuffer)) != -1) {
                        output.write(readBuffer, 0, read);
                    }
                    data = output.toByteArray();
                    output.close();
                    stream.close();
                }
                if (data != null) {
                    resourceCache.put(key, data);
                }
            } catch (IOException e) {}
        }
        if (discardCache) {
            resourceCache.remove(key);
        }
        return data;
    }

    public static synchronized DataInputStream openResource(int id) {
        if ((id & 0x1f000000) == 100663296) {
            id = resourceIndex[id & 0x7fff];
        }
        resourceLength = -1;
        packData = null;
        try {
            Integer key = new Integer(id);
            byte[] cached = null;
            if ((id & 0x1f000000) != 16777216) {
                cached = (byte[]) resourceCache.get(key);
            }
            if (discardCache) {
                resourceCache.remove(key);
            }
            if (cached != null) {
                resourceLength = cached.length;
                return new DataInputStream(new ByteArrayInputStream(cached));
            }
            if ((id & 0x20000000) != 0) {
                int pack = id >>> 16 & 0xff;
                int entry = id & 0x7fff;
                if (pack == 255) {
                    pack = localePacks[localeIndex] & 0x7fff;
                }
                if (pack != currentPack) {
                    openPack(pack);
                }
                int index;
                for (index = 0; index < packIds.length && (packIds[index] & 0x7fff) != entry; index++) {}
                int start = packOffsets[index];
                int length = packOffsets[index + 1] - start;
                if (start < packPosition) {
                    openPack(pack);
                }
                int skip;
                if ((skip = start - packPosition) > 0) {
                    packStream.skip(skip);
                }
                if (length == 0) {
                    packData = new byte[1];
                } else {
                    packData = readBytes(packStream, length);
                }
                DataInputStream stream = new DataInputStream(new ByteArrayInputStream(packData));
                packPosition += skip + length;
                return stream;
            }
            String path;
            InputStream input;
            if ((input = (path = new StringBuffer().append("/").append(Integer.toHexString(id & 0x7fff))
                    .toString()).getClass().getResourceAsStream(path)) == null) {
                return null;
            }
            return new DataInputStream(input);
        } catch (IOException e) {
            return null;
        }
    }

    /** Opens a resource pack and reads its table of entry ids and offsets. */
    private static void openPack(int packId) {
        try {
            if (packStream != null) {
                packStream.close();
            }
            int header = (packStream = openResource(currentPack = packId & 0x7fff)).readUnsignedShort();
            boolean sequential = (header & 0x8000) != 0;
            boolean wideOffsets = (header & 0x4000) != 0;
            int count;
            packIds = new int[count = packStream.readUnsignedShort()];
            packOffsets = new int[count + 1];
            packPosition = 4 + (count << 1) + 4;
            if (wideOffsets) {
                packPosition += count << 1;
            }
            int firstId = 0;
            if (sequential) {
                firstId = packStream.readUnsignedShort();
                packPosition += 2;
            }
            for (int i = 0; i < count; i++) {
                if (sequential) {
                    packIds[i] = firstId + i;
                } else {
                    packIds[i] = packStream.readUnsignedShort();
                    packPosition += 2;
                }
                packIds[i] |= currentPack << 16 | 0x20000000;
                packOffsets[i] = wideOffsets ? packStream.readInt() : packStream.readUnsignedShort();
            }
            packOffsets[count] = packStream.readInt();
            return;
        } catch (IOException e) {
            return;
        }
    }

    public static String getString(int id) {
        if (testLocalisation && (id & 0x20000000) != 0 && (id >> 16 & 0xff) == 255) {
            return String.valueOf(id);
        }
        if (id != 0 && id != 32767) {
            try {
                Integer key = new Integer(id);
                Object cached;
                if ((cached = resourceCache.get(key)) instanceof String) {
                    return (String) cached;
                }
                byte[] data;
                if ((data = (byte[]) cached) == null) {
                    data = loadData(id);
                }
                String text;
                if (data.length == 1 && data[0] == 0) {
                    text = "";
                } else {
                    text = new String(data, "UTF-8");
                }
                if (discardCache) {
                    resourceCache.remove(key);
                } else {
                    resourceCache.put(key, text);
                }
                return text;
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private static synchronized int[] loadIdList(int id) {
        if ((id & 0x1f000000) == 83886080) {
            try {
                DataInputStream stream = openResource(id);
                short count;
                int[] list = new int[count = stream.readShort()];
                for (int i = 0; i < count; i++) {
                    list[i] = stream.readInt();
                }
                stream.close();
                return list;
            } catch (Exception e) {}
        }
        if ((id & 0x1f000000) == 134217728) {
            openPack(id);
            return packIds;
        }
        return new int[]{id};
    }

    private static byte[][] preloadAll(int[] resourceIds) {
        byte[][] loaded = new byte[resourceIds.length][];
        loadIndex = 0;
        while (loadIndex < resourceIds.length) {
            while (loadPaused) {
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {}
            }
            loaded[loadIndex] = loadData(resourceIds[loadIndex]);
            if (loadIndex % 5 == 0) {
                Thread.yield();
            }
            loadIndex++;
        }
        return loaded;
    }

    public static void setState(int newState) {
        int returnSelection = 0;
        switch (state) {
            case 25:
                dialogText[0] = null;
                confirmState = 0;
                cancelState = 1;
                break;
            default:
                break;
        }
        int softkeys = 0;
        switch (newState) {
            case 1:
                {
                    int entry;
                    newState = (entry = stateStack[--stateStackSize]) & 0xffff;
                    returnSelection = entry >>> 16;
                    break;
                }
            case 6:
                newState = 9;
                break;
            case 14:
                if (splashIndex < splashFrames.length) {
                    splashImage = splashFrames[splashIndex];
                    splashIndex++;
                    break;
                }
                splashFrames = null;
                splashIndex = 0;
                splashImage = null;
                newState = 17;
                openPanel(17);
                break;
            case 20:
                for (int slot = 0; slot < 4; slot++) {
                    deleteStore(slot);
                }
                newState = 1;
                break;
            case 27:
                pendingUrl = demoUrl;
                dialogText[0] = demoUpgradePrompt;
                confirmState = 31;
                cancelState = promptReturnState;
                newState = 25;
                break;
            case 29:
                if ("2".equals(wapType)) {
                    pendingUrl = upsellUrl;
                    dialogText[0] = getString(570360478);
                    confirmState = 31;
                    newState = 25;
                    break;
                }
                newState = 30;
                break;
            default:
                break;
        }
        if (newState >= 100) {
            stateStackSize = 0;
            if (state != 30 && state != 25) {
                game.enter(6);
            } else {
                game.enter(1);
            }
        } else {
            switch (newState) {
                case 4:
                    {
                        titleFont = font = new BitmapFont(144118022804603545L);
                        panelFont = font;
                        layoutMenu(halfWidth, halfHeight, 0, 240);
                        activeMenu = menuCommand(0, 0, new Object[]{localePacks,
                                new int[]{lowBits(localePacks.length), lowBits(localePacks.length), -1, returnSelection},
                                null}, null);
                        softkeys = 1;
                        break;
                    }
                case 9:
                    {
                        panelVisible = false;
                        int height = loadingImage.packedSize >>> 16;
                        (splashFrames = new Sprite[3])[0] = new Sprite(loadingImage, 0, 0, 30, height);
                        splashFrames[1] = new Sprite(loadingImage, 0, 0, 39, height);
                        splashFrames[2] = loadingImage;
                        splashFrame = 0;
                        splashTop = (screenHeight - height) / 2;
                        splashBaseX = (screenWidth - (loadingImage.packedSize & 0xffff)) / 2;
                        splashBaseY = splashTop;
                        break;
                    }
                case 10:
                    splashFrame = 0;
                    splashX = splashBaseX;
                    splashY = splashBaseY;
                    startTimer(1, 250);
                    timerPeriod[1] = 250;
                    break;
                case 11:
                    splashImage = loadingImage;
                    startTimer(1, 800);
                    break;
                case 12:
                    workerThreads[0] = new Thread(midlet);
                    workerThreads[0].start();
                    break;
                case 13:
                    splashFrame = 0;
                    panelVisible = false;
                    startTimer(1, 1000);
                    break;
                case 14:
                    if (splashImage != null) {
                        setPanelBounds(halfWidth, halfHeight, 0, 0, 240);
                        openPanel(4);
                        panelImage = splashImage;
                        splashDuration = 3000;
                        layoutPanel();
                    }
                    break;
                case 23:
                    if (featureFlags[2] && demoPlayLimit > 0) {
                        demoPlaysLeft--;
                        writeRecord(2, 1, new byte[]{(byte) demoPlaysLeft});
                    }
                    stateStackSize = 0;
                    keysHeld = 0;
                    break;
                case 25:
                    {
                        String prompt;
                        String title = prompt = dialogText[0];
                        String detail = null;
                        int separator;
                        if (prompt != null && (separator = prompt.indexOf('|')) != -1) {
                            title = prompt.substring(0, separator);
                            detail = prompt.substring(separator + 1);
                        }
                        dialogText[1] = title;
                        dialogText[2] = detail;
                        int noId = 570360477;
                        int yesId = 570360479;
                        layoutMenu(halfWidth, halfHeight, screenWidth / 3, 176);
                        activeMenu = menuCommand(0, 0, new Object[]{new int[]{noId, yesId},
                                new int[]{3, 3, -6, returnSelection}, new int[]{-1, -2}}, null);
                        softkeys = 1;
                        break;
                    }
                case 26:
                    {
                        String[] args = {String.valueOf(demoPlaysLeft), String.valueOf(demoTimeLimit / 1000)};
                        String text = fillArgs(replaceAll(demoInfoText, "|", "\n"), args);
                        setPanelBounds(halfWidth, halfHeight, 0, 0, 240);
                        showText(text);
                        softkeys = 1;
                        break;
                    }
                case 27:
                    {
                        String text = replaceAll(demoUpgradePrompt, "|", "\n");
                        setPanelBounds(halfWidth, halfHeight, 0, 0, 240);
                        showText(text);
                        stateStackSize = 0;
                        softkeys = 1;
                        break;
                    }
                case 28:
                    {
                        String text = replaceAll(null, "|", "\n");
                        setPanelBounds(halfWidth, halfHeight, 0, 0, 240);
                        showText(text);
                        stateStackSize = 0;
                        softkeys = 1;
                        break;
                    }
                case 30:
                    {
                        String text = replaceAll(getString(570360481), "|", "\n");
                        String withUrl = replaceAll(text, "%0s", pendingUrl);
                        setPanelBounds(halfWidth, halfHeight, 0, 0, 240);
                        showText(withUrl);
                        break;
                    }
                case 31:
                case 33:
                    panelVisible = false;
                    stateStackSize = 0;
                    break;
                default:
                    break;
            }
            if (stateStackSize > 0) {
                softkeys |= 2;
            }
            setSoftkeys(softkeys);
            panelDirty = true;
            fullRepaint = true;
        }
        if (newState == 1) {
            setState(newState);
            return;
        }
        state = newState;
    }

    /** Loads the game data and splash frames; runs on the worker thread. */
    public static void loadGame() {
        try {
            Thread.sleep(20L);
        } catch (InterruptedException e) {}
        int[] preloadIds = loadIdList(621347466);
        int[] frameIds = loadIdList(621347463);
        loadedFrames = 0;
        preloadAll(preloadIds);
        discardCache = true;
        loadProgress = 20;
        splashFrames = new Sprite[frameIds.length];
        for (int i = 0; i < frameIds.length; i++) {
            byte[] data = loadResource(frameIds[i]);
            splashFrames[i] = new Sprite(data);
            loadedFrames++;
        }
        loadProgress = 50;
        discardCache = false;
        loadProgress = 70;
        game = new Game();
        loadProgress = 100;
        Game.initialize();
    }

    /** Kind 0 gives the item texts, kind 1 the title and subtitle. */
    private static Object[] menuStrings(int unused, int kind, Object[] menu) {
        if (kind == 0) {
            int mode = ((int[]) menu[1])[2];
            int[] itemIds;
            int length;
            String[] texts = new String[length = (itemIds = (int[]) menu[0]).length];
            for (int i = 0; i < length; i++) {
                String text = null;
                if (mode == -1) {
                    text = localeNames[i];
                }
                if (text == null) {
                    int id;
                    text = (id = itemIds[i]) >= 0 ? getString(id) : dialogText[-id];
                }
                texts[i] = text;
            }
            return texts;
        }
        if (kind == 1) {
            Object titleIds;
            if ((titleIds = menu[5]) == null) {
                return null;
            }
            int[] pair;
            int titleId = (pair = (int[]) titleIds)[0];
            int subtitleId = pair[1];
            String title = titleId >= 0 ? getString(titleId) : dialogText[-titleId];
            String subtitle = subtitleId >= 0 ? getString(subtitleId) : dialogText[-subtitleId];
            return new String[]{title, subtitle};
        }
        return null;
    }

    private static Object[] layoutMenu(int x, int y, int width, int align) {
        return menuCommand(0, 1, new Object[]{new int[]{x, y, width, 0, align}}, activeMenu);
    }

    private static void openPanel(int type) {
        panelVisible = false;
        panelType = type;
        if (resetPanelOnOpen) {
            panelX = 0;
            panelY = 0;
            panelWidth = screenWidth;
            panelHeight = screenHeight;
            panelAlign = 0;
        } else {
            resetPanelOnOpen = true;
        }
        panelImage = null;
        panelItems = null;
        panelLines = null;
        loadProgress = 0;
        setPanelTitles(null, null);
    }

    private static void setPanelTitles(String title, String subtitle) {
        panelTitle = null;
        panelSubtitle = null;
        if (title != null) {
            panelTitle = title.toCharArray();
        }
        if (subtitle != null) {
            panelSubtitle = subtitle.toCharArray();
        }
    }

    private static void showText(String text) {
        openPanel(2);
        panelItems = new String[]{text};
        setPanelTitles(null, null);
        layoutPanel();
    }

    private static void layoutPanel() {
        String text = null;
        switch (panelType) {
            case 1:
                {
                    StringBuffer buffer = new StringBuffer(200);
                    for (int i = 0; i < panelItems.length; i++) {
                        buffer.append('\u000b').append(panelItems[i]).append('\n');
                    }
                    text = buffer.toString();
                    break;
                }
            case 2:
                text = (String) panelItems[0];
                break;
            case 3:
                fitPanel(panelWidth, panelHeight);
                break;
            case 4:
                fitPanel(panelImage.packedSize & 0xffff, panelImage.packedSize >>> 16);
                break;
            default:
                break;
        }
        if (text != null) {
            wrapPanelText(text);
        }
        panelVisible = true;
    }

    private static void wrapPanelText(String text) {
        if (text != null) {
            int lineCount;
            visibleLines = Math.min(lineCount = (panelLines = panelFont.wrapText(text, panelWidth - 4))[1].length,
                    (panelHeight - 4) / panelFont.getHeight());
            textHeight = lineCount * panelFont.getHeight();
            scrollOffset = 0;
            int width = 0;
            if ((panelAlign & 0x40) != 0) {
                for (int i = 0; i < panelLines[3].length; i++) {
                    width = Math.max(panelLines[3][i], width);
                }
                width += 5;
            } else {
                width = panelWidth;
            }
            fitPanel(width + 4, visibleLines * panelFont.getHeight() + 4);
        }
    }

    /** Selects a list item, wrapping around, and scrolls it into view. */
    private static void selectItem(int index) {
        if (panelType == 1) {
            panelSelection = (index + panelItems.length) % panelItems.length;
            if (textHeight > panelHeight - 4) {
                int lineHeight = panelFont.getHeight();
                int partial = scrollOffset % lineHeight;
                int firstVisible;
                int lastVisible = (firstVisible = scrollOffset / lineHeight + (partial > 0 ? 1 : 0))
                        + (visibleLines - ((lineHeight - partial) % lineHeight > (panelHeight - 4) % lineHeight ? 2 : 1));
                if (panelSelection < firstVisible) {
                    scrollOffset = panelSelection * lineHeight;
                    return;
                }
                if (panelSelection > lastVisible) {
                    scrollOffset = (panelSelection + 1) * lineHeight - (panelHeight - 4);
                }
            }
        }
    }

    private static void paintPanel(Graphics graphics) {
        if (!panelVisible) {
            return;
        }
        if (!panelDirty) {
            try {
                Thread.sleep(85L);
                return;
            } catch (InterruptedException e) {
                return;
            }
        }
        int x = panelX;
        int y = panelY;
        int width = panelWidth;
        int height = panelHeight;
        if (panelType != 3) {
            clearScreen(graphics);
        }
        if (panelTitle != null || panelSubtitle != null) {
            int lineHeight = panelFont.getHeight() + 2;
            int centerX = x + (width >> 1);
            int titleY = y;
            if (panelSubtitle != null) {
                titleY -= lineHeight;
                panelFont.drawChars(graphics, panelSubtitle, centerX, titleY);
            }
            if (panelTitle != null) {
                panelFont.drawChars(graphics, panelTitle, centerX, titleY - lineHeight);
            }
        }
        if (panelType != 4 && panelType != 3) {
            graphics.setColor(15906560);
            graphics.drawRect(x, y, width - 1, height - 1);
            graphics.setColor(16777215);
            y += 2;
            height -= 4;
            x += 2;
            width -= 4;
        }
        graphics.setClip(x, y, width, height);
        switch (panelType) {
            case 1:
                graphics.setColor(15906560);
                graphics.fillRect(x, y + panelSelection * panelFont.getHeight() - scrollOffset, width, panelFont.getHeight());
                break;
            case 2:
                break;
            case 3:
                graphics.setColor(0);
                graphics.fillRect(x, y, width - 1, height - 1);
                graphics.setColor(15906560);
                graphics.drawRect(x, y, width - 1, height - 1);
                graphics.fillRect(x + 2, y + 2, (width - 4) * loadProgress / 100, height - 4);
                panelDirty = true;
                return;
            case 4:
                panelImage.draw(graphics, x, y);
                if (featureFlags[2]) {
                    graphics.setClip(0, 0, screenWidth, screenHeight);
                    if (demoBlink < 5) {
                        panelFont.drawAnchored(graphics, getString(570360460), screenWidth / 2, screenHeight - 10, 33);
                    }
                    if (++demoBlink > 10) {
                        demoBlink = 0;
                    }
                }
                return;
            default:
                return;
        }
        if (panelLines != null) {
            if (textHeight > height) {
                int barHeight = Math.max(10, (height << 10) / textHeight * height >> 10);
                graphics.fillRect(x + width + 1, y + ((scrollOffset << 10) / (textHeight - height) * (height - barHeight) >> 10),
                        -1, barHeight);
            }
            int lineHeight = panelFont.getHeight();
            int partial = scrollOffset % lineHeight;
            int lineY = y - partial;
            int first;
            int last = (first = scrollOffset / lineHeight) + visibleLines;
            if (partial > 0) {
                last++;
            }
            if (panelLines[1].length > visibleLines && (lineHeight - partial) % lineHeight < height % lineHeight) {
                last++;
            }
            for (int line = first; line < last; line++) {
                boolean visible = true;
                int anchor = 20;
                int skip = 0;
                int lineX = x;
                char[] chars = panelLines[0];
                char[] starts = panelLines[1];
                char[] lengths = panelLines[2];
                // leading control characters: 3 blinks, 11 centres, 12 right-aligns
                while (true) {
                    boolean done = false;
                    switch (chars[starts[line] + skip]) {
                        case '\u0003':
                            visible = blinkTimer % 500 < 250;
                            break;
                        case '\u000b':
                            anchor = 17;
                            lineX = x + (width >> 1) - (width % 2 << 1);
                            break;
                        case '\f':
                            anchor = 24;
                            lineX += panelWidth - 4;
                            break;
                        default:
                            done = true;
                            break;
                    }
                    if (done) {
                        break;
                    }
                    skip++;
                }
                if (visible) {
                    panelFont.drawCharsClipped(graphics, chars, starts[line] + skip, lengths[line] - skip, lineX, lineY,
                            x, y, width, height, anchor);
                }
                lineY += lineHeight;
            }
        }
    }

    private static void setPanelBounds(int x, int y, int width, int height, int align) {
        panelVisible = false;
        panelX = x;
        panelY = y;
        panelWidth = width;
        panelHeight = height;
        panelAlign = align;
        alignAxis(panelX, panelWidth, screenWidth, (panelAlign & 0x10) != 0, (panelAlign & 2) != 0,
                (panelAlign & 0x100) != 0, (panelAlign & 0x40) != 0);
        panelX = layoutResult[0];
        panelWidth = layoutResult[1];
        alignAxis(panelY, panelHeight, screenHeight, (panelAlign & 0x20) != 0, (panelAlign & 8) != 0,
                (panelAlign & 0x200) != 0, (panelAlign & 0x80) != 0);
        panelY = layoutResult[0];
        panelHeight = layoutResult[1];
        resetPanelOnOpen = false;
    }

    private static void fitPanel(int contentWidth, int contentHeight) {
        alignContent(panelX, panelWidth, contentWidth, (panelAlign & 0x10) != 0, (panelAlign & 2) != 0,
                (panelAlign & 0x40) != 0);
        panelX = layoutResult[0];
        panelWidth = layoutResult[1];
        alignContent(panelY, panelHeight, contentHeight, (panelAlign & 0x20) != 0, (panelAlign & 8) != 0,
                (panelAlign & 0x80) != 0);
        panelY = layoutResult[0];
        panelHeight = layoutResult[1];
        panelAlign = 0;
    }

    private static void alignAxis(int position, int size, int screenSize, boolean center, boolean end,
            boolean fill, boolean shrink) {
        if (fill || shrink) {
            if (center) {
                size = screenSize;
            } else if (end) {
                size = position;
            } else {
                size = screenSize - position;
            }
        }
        if (center) {
            position -= size >> 1;
        } else if (end) {
            position -= size;
        }
        layoutResult[0] = position;
        layoutResult[1] = size;
    }

    private static void alignContent(int position, int size, int contentSize, boolean center, boolean end,
            boolean shrink) {
        if (shrink) {
            if (center) {
                position += size - contentSize >> 1;
            } else if (end) {
                position = size - contentSize;
            }
            size = contentSize;
        }
        layoutResult[0] = position;
        layoutResult[1] = size;
    }
}
