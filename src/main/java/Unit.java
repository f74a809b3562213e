/*
 * Models one map unit: its position, kind, type, state machine and economy values, plus static
 * sprite holders shared by all units. init sets the fields, loads each shared sprite on first use,
 * and chooses a starting state by kind. setState records the previous state, clears the timers
 * and, for states 7 to 12, fills demandAmount or progress and progressTotal from GameEngine
 * tables. Some of these durations are shortened when the owning Army has a kind-2, type-0 unit in
 * state 1. Army reads getIncome, getValue and the cost methods to total income and to screen
 * spawns.
 */
import javax.microedition.lcdui.Graphics;

public final class Unit {

    int index;
    int screenX;
    int screenY;
    byte mode;
    byte kind;
    byte typeIndex;
    byte state;
    byte prevState;
    int level;
    int upgradeLevel;
    byte indicatorSlot;
    /**
     * Restarts at 0 whenever setState changes the state. Army compares it with spawn minimums, and
     * findHighestTarget picks the largest.
     */
    int stateTime;
    int idleTime;
    public int hitPoints;
    public int maxHits;
    public int progress;

    int incomeTimer;
    public boolean secured;
    public boolean halted;
    public boolean guarded;
    public boolean ranged;
    boolean hovered;
    int offerAmount;
    int demandAmount;
    int tickAccum;
    int pauseTicks;
    /**
     * Any positive count makes canSpawn refuse the unit.
     */
    int blockers;
    /**
     * Count read from the level data; pathCount below is the number of pairs actually stored by
     * addPathPoint.
     */
    byte pathPointCount;
    private int pathCount;
    /**
     * Flat x, y pairs: point n sits at 2n and 2n + 1, so twelve ints hold six points.
     */
    private int[] pathPoints;
    int progressTotal;
    boolean pending;
    public Army owner;

    /**
     * The sprite holders are static and shared by all units. Each one is created by the first init
     * that finds it null.
     */
    private static GameEngine bodySprites;
    public static GameEngine shadowSprites;
    private static GameEngine selectSprites;
    public static GameEngine healthSprites;
    public static GameEngine coinSprites;
    public static GameEngine arrowSprites;
    private static GameEngine rangeSprites;

    public static GameEngine mineSprites;
    public static GameEngine flagSprites;

    /**
     * Allocates room for six path points and records the owner; init sets the rest.
     */
    public Unit(Army owner) {
        new EmptyHolder();
        this.pathPoints = new int[12];
        this.owner = owner;
    }

    /**
     * Fields not assigned here, such as level, upgradeLevel, pathCount and stateTime, keep their
     * earlier values. stateTime resets only if the setState call below changes the state.
     */
    final void init(int x, int y, byte kind, byte typeIndex, byte initialState, boolean ranged, Army owner) {
        this.screenX = x;
        this.screenY = y;
        this.kind = kind;
        this.typeIndex = typeIndex;
        this.progress = 0;
        this.incomeTimer = 30000;
        this.owner = owner;

        this.mode = 0;
        this.indicatorSlot = -1;

        this.halted = false;
        this.secured = false;
        this.guarded = false;
        this.ranged = ranged;

        if (bodySprites == null) {
            bodySprites = new GameEngine(GameEngine.loadSprite(33555091));
        }
        if (shadowSprites == null) {
            shadowSprites = new GameEngine(GameEngine.loadSpriteSheet(33555091, 67109526));
        }
        if (selectSprites == null) {
            selectSprites = new GameEngine(GameEngine.loadSprite(33555106));
        }
        if (healthSprites == null) {
            healthSprites = new GameEngine(GameEngine.loadSprite(33555063));
        }
        if (coinSprites == null) {
            coinSprites = new GameEngine(GameEngine.loadSprite(33555070));
        }
        if (rangeSprites == null) {
            rangeSprites = new GameEngine(GameEngine.loadSprite(33555067));
        }
        if (flagSprites == null) {
            flagSprites = new GameEngine(GameEngine.loadSprite(33555060));
        }
        if (mineSprites == null) {
            mineSprites = new GameEngine(GameEngine.loadSprite(33555069));
        }
        if (arrowSprites == null) {
            arrowSprites = new GameEngine(GameEngine.loadSprite(33555054));
        }

        // Kind 0 starts in state 3 only when the data asks for 3, and otherwise in state 2. Kind 1
        // takes the data's state, kinds 2 and 3 start in state 1, and any other kind keeps its
        // current state.
        switch (kind) {
            case 0:
                if (initialState == 3) {
                    setState((byte) 3, 0);
                } else {
                    setState((byte) 2, 0);
                }
                break;
            case 1:
                setState(initialState, 0);
                break;
            case 2:
            case 3:
                setState((byte) 1, 0);
                break;
        }

    }

    public final void setState(byte newState, int offerAmount) {

        // prevState is written before the change, so calling setState with the current state
        // leaves prevState equal to state.
        this.prevState = this.state;

        this.state = newState;
        if (this.state != this.prevState) {
            this.stateTime = 0;
        }
        // Entering state 0 keeps idleTime only when coming from state 5 or staying in state 0.
        if (this.state == 0 && this.prevState != 5 && this.prevState != 0) {
            this.idleTime = 0;
        }
        // tickAccum and pauseTicks are cleared on every call, even when the state does not change.
        this.tickAccum = 0;
        this.pauseTicks = 0;

        switch (newState) {
            case 0:
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                this.idleTime = 0;
                break;
            case 4:
                this.idleTime = 0;
                break;
            case 5:
                break;
            case 6:
                if (ArrowRenderer.phase == 4 && ArrowRenderer.timer <= 0) {
                    break;
                }
                break;
            case 7:
                // The demand base is 10 below level 1 and level * 5 + 10 from level 1 on, so it is
                // 20 at level 2. It is passed to clampScale with the unit's value and 500.
                int base = 10;
                if (level > 0) {
                    base = level * 5 + 10;
                }
                demandAmount = GameEngine.clampScale(getValue(0), base, 500);
                break;
            case 8:
                int percent = 100;
                // Having a kind-2, type-0 unit in state 1 shortens these durations to 65 percent.
                if (owner.countMatchingTriple(1, 2, 0) > 0) {
                    percent = 65;
                }
                progress = GameEngine.applyPercent(GameEngine.timerTable[typeIndex], percent);
                progressTotal = progress;
                break;
            case 9:
                percent = 100;
                if (owner.countMatchingTriple(1, 2, 0) > 0) {
                    percent = 65;
                }
                // State 9 looks up its wait by type and current mode, so changing mode before
                // entry changes the duration.
                progress = GameEngine.applyPercent(GameEngine.waitTable[typeIndex][mode], percent);
                progressTotal = progress;
                break;
            case 10:
                percent = 100;
                if (owner.countMatchingTriple(1, 2, 0) > 0) {
                    percent = 65;
                }

                // Below level 3 the table duration is reduced by 3000, and the
                // result can go below zero.
                if (owner.level < 3) {
                    progress = GameEngine.applyPercent(GameEngine.hpTable[typeIndex], percent) - 3000;
                } else {
                    // From level 3 on, kind-1 units take the hpTable duration and all other kinds
                    // a fixed 17000, both under the same percent.
                    if (kind == 1) {
                        progress = GameEngine.applyPercent(GameEngine.hpTable[typeIndex], percent);
                    } else {
                        progress = GameEngine.applyPercent(17000, percent);
                    }
                }
                progressTotal = progress;
                break;
            case 11:
                percent = 100;
                if (owner.countMatchingTriple(1, 2, 0) > 0) {
                    percent = 65;
                }
                progress = GameEngine.applyPercent(7000, percent);
                progressTotal = progress;
                // State 11 also resets mode to 0 and clears the halted, secured and guarded flags.
                mode = 0;

                halted = false;
                secured = false;
                guarded = false;
                break;
            case 12:
                // State 12 takes the cooldown table value as it is; the 65 percent rule is not
                // applied.
                progress = GameEngine.cooldownTable[typeIndex];
                progressTotal = GameEngine.cooldownTable[typeIndex];
                break;
            case 13:
                // Only state 13 stores the offerAmount argument; every other state ignores it.
                this.offerAmount = offerAmount;
                if (ArrowRenderer.phase == 4 && ArrowRenderer.timer <= 0) {
                    break;
                }
                break;
        }
    }

    /**
     * Reads the income column at mode + offset. Ranged units are scaled through clampScale with
     * 120 and 100.
     */
    public final int getIncome(int offset) {
        int i = GameEngine.damageTable[this.typeIndex][this.mode + offset];
        if (this.ranged) {
            i = GameEngine.clampScale(i, 120, 100);
        }

        return i;
    }

    /**
     * Kind 0 is worth a flat 25000, kind 1 reads valueTable by type and mode + offset, kind 2
     * reads maxValueTable by type, and any other kind is worth 0. Ranged units are passed through
     * clampScale with 120 and 100.
     */
    public final int getValue(int offset) {
        int i = 0;
        switch (this.kind) {
            case 0:
                i = 25000;
                if (this.ranged) {
                    i = GameEngine.clampScale(25000, 120, 100);
                }
                break;
            case 1:
                i = GameEngine.valueTable[this.typeIndex][this.mode + offset];
                if (this.ranged) {
                    i = GameEngine.clampScale(i, 120, 100);
                }
                break;
            case 2:
                i = GameEngine.maxValueTable[this.typeIndex];
                if (this.ranged) {
                    i = GameEngine.clampScale(i, 120, 100);
                }
                break;
        }
        return i;
    }

    /**
     * Returns 4 when guarded and 3 otherwise.
     */
    final int maxLevel() {
        int i = 4;
        if (!this.guarded) {
            i--;
        }
        return i;
    }

    /**
     * Reads rangeTable by type and adds one at upgradeLevel 3, so a table value of 2 becomes 3.
     */
    final int getWorkerCost() {
        int i = GameEngine.rangeTable[this.typeIndex];
        if (this.upgradeLevel == 3) {
            i++;
        }
        return i;
    }

    /**
     * Units without upgrades pay the table value. Upgrade levels 1, 2 and 3 pass it through
     * clampScale with 120, 140 or 160 and 5, and any level above 3 keeps the factor 120.
     */
    final int getMaterialCost() {
        int i = GameEngine.costTable[this.typeIndex];
        if (this.upgradeLevel > 0) {
            int j = 120;
            switch (this.upgradeLevel) {
                case 1:
                    j = 120;
                    break;
                case 2:
                    j = 140;
                    break;
                case 3:
                    j = 160;
                    break;
            }
            i = GameEngine.clampScale(i, j, 5);
        }
        return i;
    }

    /**
     * With pathCount 2, the new point goes to pathPoints[4] and pathPoints[5].
     */
    final void addPathPoint(int x, int y) {
        this.pathPoints[this.pathCount << 1] = x;
        this.pathPoints[(this.pathCount << 1) + 1] = y;
        this.pathCount++;
    }

    /**
     * tickAccum runs in a 3600 cycle, and reaching 3600 clears it and pauseTicks, dropping any
     * excess. From 3350 on, the first pulseValue argument climbs from 0; for example, tickAccum
     * 3500 gives 250 - 100 = 150.
     */
    final void advanceTimer(int delta) {
        this.tickAccum += delta;
        if (this.tickAccum >= 3600) {
            this.tickAccum = 0;
            this.pauseTicks = 0;
        }
        if (this.tickAccum >= 3350) {
            this.pauseTicks = GameEngine.pulseValue(250 - (3600 - this.tickAccum), 250, 180, 4);
        }
    }

    /**
     * Frames sit 23 apart in the sheet, so frame 2 is passed as 46 with a size of 23 by 19, and y
     * is raised by 9.
     */
    public static void drawBody(Graphics g, int frame, int x, int y) {
        bodySprites.drawSprite(g, frame * 23, 23, 19, x, y - 9);
    }

    /**
     * Uses the same frame layout and offset as drawBody, taken from the selection sheet.
     */
    public static void drawSelect(Graphics g, int frame, int x, int y) {
        selectSprites.drawSprite(g, frame * 23, 23, 19, x, y - 9);
    }
}
