/*
 * Holds one army's units together with its economy, event timers and action tallies. Unit records
 * are read from a stream in four passes by kind. Each pass writes into the already allocated units
 * array, starting at the offset the previous pass returned. The counting helpers then scan the
 * first unitCount entries by state, kind and typeIndex, and their counts feed hire and material
 * costs and the spawn checks. Units are drawn for spawning through shuffleOrder, a random order
 * that shuffleOrderReset must fill before pickUnit or selectNextUnit walks it, and release clears
 * the array references.
 */
import java.io.DataInputStream;
import java.io.IOException;

public final class Army {

    int level;
    int initialCount;
    int typeOneCount;
    int typeTwoCount;
    int typeThreeCount;
    int preloadCount;
    int unitCount;
    int incomeInterval;
    int outcome;
    /**
     * Entries must already hold Unit objects before reading, since the read methods call init on
     * them instead of creating them. The helpers look only at the first unitCount entries.
     */
    public Unit[] units;
    /**
     * After shuffleOrderReset, holds the visiting order that nextShuffledIndex walks with
     * shuffleCursor, one byte per slot.
     */
    byte[] shuffleOrder;
    
    int incomeTimer;
    int timeLeft;
    int timeLimit;
    int gold;
    int directTotal;
    int accumTotal;

    int workers;
    int freeWorkers;
    int materials;
    int materialTimer;
    int hireTimer;
    int hireOption;
    int materialOption;
    boolean hiringWorkers;
    boolean buyingMaterials;

    int elapsed;
    int idleEventInterval;
    int demandEventInterval;
    int spareInterval;
    int offerEventInterval;
    int damageEventInterval;
    int damageEventStart;
    int demandEventStart;
    int idleEventStart;
    int hireDuration;
    int materialDuration;
    int idleThreshold;

    int idleEventTimer;
    int demandEventTimer;
    int offerEventTimer;
    int damageEventTimer;
    int shuffleCursor;

    int repairsDone;
    int conversionsDone;
    int dismantlesDone;
    int fortificationsDone;
    int guardsHired;
    int buildsDone;
    int dismissalsDone;
    int upgradesDone;
    int hintsViewed;
    int offersAccepted;
    int recruitAttempts;

    boolean fundsWarningShown;
    boolean timeWarningShown;

    /**
     * Reads the records for units of kind 0 into units[0..initialCount-1]. Each record is x, y,
     * type, state and a ranged flag, all read as shorts, then a path point count and that many x/y
     * pairs. Returns the next free unit index.
     */
    final int readUnitsType0(DataInputStream in, int offset) {
        for (int index = 0; index < this.initialCount; index++) {
            try {
                short rawX = in.readShort();
                short rawY = in.readShort();
                // Coordinates are scaled to three quarters with integer division: raw 101 gives
                // 303 / 4 = 75, and negative values round toward zero, so raw -101 gives -75.
                int x = rawX * 3 / 4;
                int y = rawY * 3 / 4;
                // Type and state arrive as shorts, but only their low byte is kept.
                byte type = (byte)in.readShort();
                byte initialState = (byte)in.readShort();
                // Any nonzero short marks the unit as ranged.
                boolean ranged = in.readShort() != 0;
                // init may count units through owner.countMatchingTriple when the starting state
                // is 8 to 11, and at that point the entries after this index are not yet read.
                this.units[index].init(x, y, (byte) 0, type, initialState, ranged, this);
                this.units[index].index = index;
                // The path point count is cast to a byte. It also sets how many points are read
                // next, and addPathPoint stores at most six pairs.
                this.units[index].pathPointCount = (byte)in.readShort();

                for (int point = 0; point < this.units[index].pathPointCount; point++) {
                    rawX = in.readShort();
                    rawY = in.readShort();
                    x = rawX * 3 / 4;
                    y = rawY * 3 / 4;
                    this.units[index].addPathPoint(x, y);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Kind-0 records fill units from index 0, so the kind-1 pass starts at initialCount.
        return 0 + this.initialCount;
    }

    /**
     * Kind-1 pass with the readUnitsType0 record layout, filling units[offset] to units[offset +
     * typeOneCount - 1]. For example, offset 4 with typeOneCount 3 fills 4 to 6 and returns 7 for
     * the kind-2 pass.
     */
    final int readUnitsType1(DataInputStream in, int offset) {
        for (int index = offset; index < this.typeOneCount + offset; index++) {
            try {
                short rawX = in.readShort();
                short rawY = in.readShort();
                int x = rawX * 3 / 4;
                int y = rawY * 3 / 4;
                byte type = (byte)in.readShort();
                byte initialState = (byte)in.readShort();
                boolean ranged = in.readShort() != 0;
                this.units[index].init(x, y, (byte) 1, type, initialState, ranged, this);
                this.units[index].index = index;
                this.units[index].pathPointCount = (byte)in.readShort();

                for (int point = 0; point < this.units[index].pathPointCount; point++) {
                    rawX = in.readShort();
                    rawY = in.readShort();
                    x = rawX * 3 / 4;
                    y = rawY * 3 / 4;
                    this.units[index].addPathPoint(x, y);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return offset + this.typeOneCount;
    }

    /**
     * Kind-2 pass with the same layout; its return value is the offset for readUnitsType3.
     */
    final int readUnitsType2(DataInputStream in, int offset) {
        for (int index = offset; index < this.typeTwoCount + offset; index++) {
            try {
                short rawX = in.readShort();
                short rawY = in.readShort();
                int x = rawX * 3 / 4;
                int y = rawY * 3 / 4;
                byte type = (byte)in.readShort();
                byte initialState = (byte)in.readShort();
                boolean ranged = in.readShort() != 0;
                this.units[index].init(x, y, (byte) 2, type, initialState, ranged, this);
                this.units[index].index = index;
                this.units[index].pathPointCount = (byte)in.readShort();

                for (int point = 0; point < this.units[index].pathPointCount; point++) {
                    rawX = in.readShort();
                    rawY = in.readShort();
                    x = rawX * 3 / 4;
                    y = rawY * 3 / 4;
                    this.units[index].addPathPoint(x, y);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return offset + this.typeTwoCount;
    }

    /**
     * Kind-3 pass with the same layout, but an IOException goes to the caller instead of being
     * printed, and no end index is returned.
     */
    final void readUnitsType3(DataInputStream in, int offset) throws IOException {
        for (int index = offset; index < this.typeThreeCount + offset; index++) {
            short rawX = in.readShort();
            short rawY = in.readShort();
            int x = rawX * 3 / 4;
            int y = rawY * 3 / 4;
            byte type = (byte)in.readShort();
            byte initialState = (byte)in.readShort();
            boolean ranged = in.readShort() != 0;
            this.units[index].init(x, y, (byte) 3, type, initialState, ranged, this);
            this.units[index].index = index;
            this.units[index].pathPointCount = (byte)in.readShort();

            for (int point = 0; point < this.units[index].pathPointCount; point++) {
                rawX = in.readShort();
                rawY = in.readShort();
                x = rawX * 3 / 4;
                y = rawY * 3 / 4;
                this.units[index].addPathPoint(x, y);
            }
        }
    }

    /**
     * Consumes preloadCount records of four shorts, eight bytes each, without storing anything;
     * three records move the stream 24 bytes.
     */
    final void skipUnitData(DataInputStream in) throws IOException {
        for (int index = 0; index < this.preloadCount; index++) {
            in.readShort();
            in.readShort();
            in.readShort();
            in.readShort();
        }
    }

    /**
     * Nulls each unit slot and then both arrays. After this, any call that indexes units or
     * shuffleOrder throws NullPointerException until new arrays are assigned.
     */
    final void release() {
        if (this.units != null) {
            for (int index = 0; index < this.units.length; index++) {
                this.units[index] = null;
            }

            this.units = null;
        }

        if (this.shuffleOrder != null) {
            this.shuffleOrder = null;
        }
    }

    /**
     * Recomputes both totals from scratch. directTotal counts only units in state 0. accumTotal
     * also counts states 5 to 10 and 12, each through its own income source. Only directTotal is
     * returned.
     */
    final int sumDirectValues() {
        this.directTotal = 0;
        this.accumTotal = 0;

        for (int index = 0; index < this.unitCount; index++) {
            switch (this.units[index].state) {
                case 0: 
                    this.directTotal += this.units[index].getIncome(0);
                    this.accumTotal += this.units[index].getIncome(0);
                    break;
                case 5: 
                case 6: 
                case 7: 
                case 8: 
                case 12: 
                    this.accumTotal += this.units[index].getIncome(0);
                    break;
                case 9: 
                    // State 9 reads the table column one past the unit's mode, without the ranged
                    // scaling that getIncome would apply.
                    this.accumTotal += GameEngine.damageTable[this.units[index].typeIndex][this.units[index].mode + 1];
                    break;
                case 10: 
                    // State 10 adds only for kind-1 units, and it reads column 0 of damageTable
                    // whatever the mode.
                    if (this.units[index].kind == 1) {
						this.accumTotal += GameEngine.damageTable[this.units[index].typeIndex][0];
                    }
            }
        }

        return this.directTotal;
    }

    /**
     * Counts units of the given kind whose typeIndex is 1.
     */
    public final int countMatchingPair(byte kind, byte reserved) {
        int i = 0;
        for (int index = 0; index < this.unitCount; index++) {
            if (this.units[index].kind == kind && this.units[index].typeIndex == 1) {
                i++;
            }
        }
        return i;
    }

    public final int countInState(byte state) {
        int i = 0;
        for (int index = 0; index < this.unitCount; index++) {
            if (this.units[index].state == state) {
                i++;
            }
        }
        return i;
    }    
    
    /**
     * Takes the table cost and halves it with a right shift when at least one kind-2, type-0 unit
     * is in state 1. The shift rounds down, so a base of 75 becomes 37.
     */
    public final int hireCost(int index) {
        int i = GameEngine.baseCostTable[index];

        if (countMatchingTriple(1, 2, 0) > 0) {
            i >>= 1;
        }

        return i;
    }

    /**
     * Same halving rule as hireCost, but keyed on a kind-2, type-2 unit in state 1.
     */
    public final int materialCost(int index) {
        int i = GameEngine.baseSpeedTable[index];

        if (countMatchingTriple(1, 2, 2) > 0) {
            i >>= 1;
        }

        return i;
    }    
    
    /**
     * Counts kind-1 units in every state except 3.
     */
    public final int countActive() {
        int i = 0;

        for (int index = 0; index < this.unitCount; index++) {
            if (this.units[index].kind == 1 && this.units[index].state != 3) {
                i++;
            }
        }

        return i;
    }


    /**
     * Counts kind-2, type-1 units whose halted flag is set.
     */
    final int countReady() {
        int i = 0;

        for (int index = 0; index < this.unitCount; index++) {
            if (this.units[index].kind == 2 && this.units[index].typeIndex == 1 && this.units[index].halted) {
                i++;
            }
        }

        return i;
    }

    /**
     * Draws up to unitCount times through pickUnit with no minimum wait and stops at the first
     * kind-1 result. The unit put into state 4 is whatever the last draw returned, so if no kind-1
     * unit turns up it may be a unit of another kind, or null, in which case nothing changes.
     */
    final void selectNextUnit() {
        Unit unit = null;
        int remaining = this.unitCount;
        while (remaining > 0) {
            remaining--;
            if ((unit = pickUnit(0)) != null && unit.kind == 1) {
                remaining = 0;
            }
        }

        if (unit != null) {
            unit.setState((byte) 4, 0);
        }
    }

    /**
     * Returns the unit in the given state with the largest stateTime, or null when no unit is in
     * that state. On a tie the lower index wins, because only a strictly larger time replaces the
     * best; starting best at -1 lets a stateTime of 0 qualify.
     */
    final Unit findHighestTarget(int state) {
        int best = -1;
        int bestIndex = -1;

        for (int index = 0; index < this.unitCount; index++) {
            if (this.units[index].state == state && this.units[index].stateTime > best) {
                best = this.units[index].stateTime;
                bestIndex = index;
            }
        }

        if (bestIndex != -1) {
            return this.units[bestIndex];
        }
        return null;
    }   

    /**
     * Counts units that match state, kind and typeIndex all at once. Costs, durations and spawn
     * checks treat any count above zero as such a unit being present.
     */
    public final int countMatchingTriple(int state, int kind, int typeIndex) {
        int i = 0;

        for (int index = 0; index < this.unitCount; index++) {
            if (this.units[index].state == state && this.units[index].kind == kind && this.units[index].typeIndex == typeIndex) {
                i++;
            }
        }

        return i;
    }

    public final int countByKindAndType(int kind, int typeIndex) {
        int i = 0;

        for (int index = 0; index < this.unitCount; index++) {
            if (this.units[index].kind == kind && this.units[index].typeIndex == typeIndex) {
                i++;
            }
        }

        return i;
    }

    /**
     * Raises each of the four event timers to at least 3000; timers already above that stay as
     * they are.
     */
    final void clampMinimums() {
        if (this.idleEventTimer < 3000) {
            this.idleEventTimer = 3000;
        }

        if (this.damageEventTimer < 3000) {
            this.damageEventTimer = 3000;
        }

        if (this.offerEventTimer < 3000) {
            this.offerEventTimer = 3000;
        }

        if (this.demandEventTimer < 3000) {
            this.demandEventTimer = 3000;
        }
    }
    
    /**
     * Returns the slot at shuffleCursor and advances the cursor, wrapping to 0 once it reaches
     * unitCount, so with unitCount 3 it runs 0, 1, 2, 0. The slot values come from
     * shuffleOrderReset.
     */
    private int nextShuffledIndex() {
        byte slot = this.shuffleOrder[this.shuffleCursor];
        this.shuffleCursor++;
        if (this.shuffleCursor >= this.unitCount) {
            this.shuffleCursor = 0;
        }

        return slot;
    }

    /**
     * A unit can spawn only from state 3 with no blockers. A ranged unit must also have no same
     * kind and type unit in state 4 or 5. After that, the unit must have waited minTime, and then
     * any one of these is enough: it is ranged, the gold covers the scaled value, or the scaled
     * total including state-0 units exceeds its value.
     */
    private boolean canSpawn(Unit unit, int minTime) {
        // stays true while none of the conditions below lets the unit spawn
        boolean blocked = true;
        if (unit.state != 3) {
            return false;
        }

        if (unit.state == 4) {
            return false;
        }

        if (unit.blockers > 0) {
            return false;
        }

        if (!unit.ranged || (countMatchingTriple(5, unit.kind, unit.typeIndex) <= 0 && countMatchingTriple(4, unit.kind, unit.typeIndex) <= 0)) {
            if (unit.stateTime < minTime) {
                return false;
            }

            if (unit.ranged) {
                blocked = false;
            }

            if (this.gold >= GameEngine.clampScale(unit.getValue(0), 80, 0)) {
                blocked = false;
            }

            // The total starts from gold and adds the value of each state-0 unit. For example,
            // gold 1000 and two such units worth 2000 each give 5000 before scaling with 33.
            int total = this.gold;
            for (int index = 0; index < this.unitCount; index++) {

                total += (this.units[index].state == 0) ? (this.units[index].getValue(0)) : 0;
            }

            if (GameEngine.clampScale(total, 33, 0) > unit.getValue(0)) {
                blocked = false;
            }

            return !blocked;
        }

        return false;
    }

    /**
     * Draws one unit through the shuffle and returns null if canSpawn refuses it with minTime. A
     * non-ranged unit with a same kind and type unit already in state 4 or 5 is swapped for the
     * next shuffled unit, which must pass canSpawn with a 150000 minimum. Each call therefore uses
     * one or two shuffle slots.
     */
    final Unit pickUnit(int minTime) {
        Unit unit = null;
        int slot = nextShuffledIndex();
        unit = this.units[slot];

        if (!canSpawn(unit, minTime)) {
            return null;
        }
        // At GameScheduler.step 13, the first draw is returned without the second draw.
        if ((countMatchingTriple(4, unit.kind, unit.typeIndex) + countMatchingTriple(5, unit.kind, unit.typeIndex)) > 0 && !unit.ranged && GameScheduler.step != 13) {
            slot = nextShuffledIndex();
            unit = this.units[slot];

            if (!canSpawn(unit, 150000)) {
                return null;
            }
        }

        return unit;
    }

    /**
     * Marks every slot -1, then writes each order number from 0 to unitCount - 1 into a random
     * slot still marked -1. Order values are stored as bytes, so they fit only while unitCount is
     * at most 128.
     */
    final void shuffleOrderReset() {
        int pick;

        for (int slot = 0; slot < this.shuffleOrder.length; slot++) {
            this.shuffleOrder[slot] = -1;
        }

        for (int order = 0; order < this.unitCount; order++) {
            // The empty loop body retries until randomIndex lands on a slot still marked -1, so
            // later order numbers tend to need more tries.
            for (pick = GameEngine.randomIndex(this.unitCount - 1); this.shuffleOrder[pick] != -1; pick = GameEngine.randomIndex(this.unitCount - 1)) {}
            this.shuffleOrder[pick] = (byte) order;
        }
    }
    
    /**
     * Same count as countByKindAndType, but units in state 10 are left out.
     */
    final int countExcludingState10(int kind, int typeIndex) {
        int i = 0;

        for (int index = 0; index < this.unitCount; index++) {
            if (this.units[index].kind == kind && this.units[index].typeIndex == typeIndex && this.units[index].state != 10) {
                i++;
            }
        }

        return i;
    }
}
