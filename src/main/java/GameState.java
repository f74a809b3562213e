import java.io.DataInputStream;
import java.io.IOException;

public final class GameState {

    int level;

    int lotCount;
    int houseCount;
    int businessCount;
    int otherCount;

    int decorationCount;
    int unitCount;
    int waveInterval;
    int phase;
    public Actor[] actors;
    byte[] slotOwners;
    /** Map decorations, three shorts each: x, y and icon index. */
    short[] layout;
    private Position[] markers = new Position[128];
    private Actor[] markerTargets = new Actor[128];
    private int[] markerSteps = new int[128];
    int waveTimer;
    int timeLeft;
    int timeLimit;
    int gold;
    int earned;
    int spent;
    int foodCapacity;
    int food;
    /** Workers on their way to a unit; each is one marker. */
    int markerCount;
    int materials;
    int mineTime;
    int farmTime;
    int farmJob;
    int mineJob;
    boolean farming;
    boolean mining;
    int elapsed;
    int promoteInterval;
    int hireInterval;
    int spareInterval;
    int demandInterval;
    int travelInterval;
    int travelStart;
    int hireStart;
    int promoteStart;
    int farmDuration;
    int mineDuration;
    int promoteWaitMin;
    int promoteTimer;
    int hireTimer;
    int demandTimer;
    int travelTimer;
    int spareTimer;
    int recruitCount;
    int battleCount;
    int heroCount;
    int expansionCount;
    int boostCount;
    int upgradeCount;
    int restCount;
    int rescueCount;
    int reportCount;
    int rewardCount;
    int trainCount;
    boolean industryShown;
    boolean timeWarned;

    /**
     * Reads lotCount records into actors from index start. Each record is five shorts (x, y, job
     * type, state, the marked flag), a point count, then that many pairs of shorts. Returns the
     * index where the houses begin.
     */
    final int readLots(DataInputStream ds, int start) {
        for (int index = start; index < lotCount + start; index++) {
            try {
                short x = ds.readShort();
                short y = ds.readShort();
                byte jobType = (byte) ds.readShort();
                byte state = (byte) ds.readShort();
                boolean marked = ds.readShort() != 0;
                actors[index].init(x, y, (byte) 0, jobType, state, marked, this);
                actors[index].type = index;
                // The count is narrowed to a byte, so a stored value above 127 becomes negative
                // and the point loop below then reads nothing.
                actors[index].pointCount = (byte) ds.readShort();
                for (int i = 0; i < actors[index].pointCount; i++) {
                    short px = ds.readShort();
                    short py = ds.readShort();
                    actors[index].addPair(px, py);
                }
            } catch (IOException e) {
                // An IOException here is printed and the loop moves on to the next index, so later
                // records are read from wherever the stream stopped.
                e.printStackTrace();
            }
        }
        return start + lotCount;
    }

    /**
     * start is the first free index, as returned by readLots. For example, with lotCount = 3 and
     * houseCount = 2, this fills indices 3 and 4 and returns 5 for the businesses.
     */
    final int readHouses(DataInputStream ds, int start) {
        for (int index = start; index < houseCount + start; index++) {
            try {
                short x = ds.readShort();
                short y = ds.readShort();
                byte jobType = (byte) ds.readShort();
                byte state = (byte) ds.readShort();
                boolean marked = ds.readShort() != 0;
                actors[index].init(x, y, (byte) 1, jobType, state, marked, this);
                actors[index].type = index;
                actors[index].pointCount = (byte) ds.readShort();
                for (int i = 0; i < actors[index].pointCount; i++) {
                    short px = ds.readShort();
                    short py = ds.readShort();
                    actors[index].addPair(px, py);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return start + houseCount;
    }

    /**
     * Same record layout as the other blocks, from index start. Returns start + businessCount,
     * the start index for readOthers.
     */
    final int readBusinesses(DataInputStream ds, int start) {
        for (int index = start; index < businessCount + start; index++) {
            try {
                short x = ds.readShort();
                short y = ds.readShort();
                byte jobType = (byte) ds.readShort();
                byte state = (byte) ds.readShort();
                boolean marked = ds.readShort() != 0;
                actors[index].init(x, y, (byte) 2, jobType, state, marked, this);
                actors[index].type = index;
                actors[index].pointCount = (byte) ds.readShort();
                for (int i = 0; i < actors[index].pointCount; i++) {
                    short px = ds.readShort();
                    short py = ds.readShort();
                    actors[index].addPair(px, py);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return start + businessCount;
    }

    /**
     * Unlike the other readers, this one lets an IOException propagate to the caller.
     */
    final void readOthers(DataInputStream ds, int start) throws IOException {
        for (int index = start; index < otherCount + start; index++) {
            short x = ds.readShort();
            short y = ds.readShort();
            byte jobType = (byte) ds.readShort();
            byte state = (byte) ds.readShort();
            boolean marked = ds.readShort() != 0;
            actors[index].init(x, y, (byte) 3, jobType, state, marked, this);
            actors[index].type = index;
            actors[index].pointCount = (byte) ds.readShort();
            for (int i = 0; i < actors[index].pointCount; i++) {
                short px = ds.readShort();
                short py = ds.readShort();
                actors[index].addPair(px, py);
            }
        }
    }

    // Keeps x, y and icon index of each decoration in layout; each record is four shorts.
    final void readDecorations(DataInputStream dataInputStream) throws IOException {
        for (int i = 0; i < decorationCount; i++) {
            layout[i * 3] = dataInputStream.readShort();
            layout[i * 3 + 1] = dataInputStream.readShort();
            layout[i * 3 + 2] = dataInputStream.readShort();
            dataInputStream.readShort();
        }
    }

    /**
     * Each slot is cleared before the array is dropped, so the units are released even if another
     * reference to the array survives.
     */
    final void clear() {
        if (actors != null) {
            for (int i = 0; i < actors.length; i++) {
                actors[i] = null;
            }
            actors = null;
        }
        if (slotOwners != null) {
            slotOwners = null;
        }
        for (int i = 0; i < markerTargets.length; i++) {
            markerTargets[i] = null;
        }
        markerCount = 0;
    }

    /**
     * Kind 0 adds to both totals, while kinds 5 to 8 and 12 add only to totalB. Kind 9 reads the
     * column one past its level. Kind 10 adds column 0 only on battle side 1. Only totalA is
     * returned; totalB stays in its field.
     */
    final int computeIncome() {
        earned = 0;
        spent = 0;
        for (int i = 0; i < unitCount; i++) {
            switch (actors[i].state) {
                case 0:
                    earned += actors[i].lookupCost(0);
                    spent += actors[i].lookupCost(0);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 12:
                    spent += actors[i].lookupCost(0);
                    break;
                case 9:
                    spent += Tables.glitzyCounts[actors[i].jobType][actors[i].rank + 1];
                    break;
                case 10:
                    if (actors[i].job == 1) {
                        spent += Tables.glitzyCounts[actors[i].jobType][0];
                    }
                    break;
                default:
                    break;
            }
        }
        return earned;
    }

    public final int countAssigned(byte b1, byte b2) {
        int n = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].job == b1 && actors[i].jobType == b2) {
                n++;
            }
        }
        return n;
    }

    public final int countState(byte kind) {
        int n = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].state == kind) {
                n++;
            }
        }
        return n;
    }

    /**
     * The table value is halved when any unit of kind 1 on side 2 has moveType 0. For example, 500
     * becomes 250.
     */
    public final int farmCost(int n) {
        int n2 = Tables.primaryValues[n];
        if (countWith(1, 2, 0) > 0) {
            n2 >>= 1;
        }
        return n2;
    }

    /**
     * Same halving as adjustedPrimaryValue, but triggered by moveType 2.
     */
    public final int mineCost(int n) {
        int n2 = Tables.secondaryValues[n];
        if (countWith(1, 2, 2) > 0) {
            n2 >>= 1;
        }
        return n2;
    }

    public final int countActive() {
        int n = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].job == 1 && actors[i].state != 3) {
                n++;
            }
        }
        return n;
    }

    final int countWorkers() {
        int n = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].job == 2 && actors[i].jobType == 1 && actors[i].upgraded) {
                n++;
            }
        }
        return n;
    }

    /**
     * Makes at most unitTotal draws from the order table and stops early at a pick on battle side
     * 1.
     */
    final void activateRandomUnit() {
        int j = unitCount;
        Actor unit;
        unit = null;
        while (j > 0) {
            j--;
            if ((unit = findIdle(0)) != null && unit.job == 1) {
                j = 0;
            }
        }
        if (unit != null) {
            unit.setState((byte) 4, 0);
        }
    }

    /**
     * The comparison is strict, so among units with equal hp the first one wins. Returns null when
     * no unit has kind j.
     */
    final Actor findTarget(int j) {
        int hp = -1;
        int index = -1;
        for (int l = 0; l < unitCount; l++) {
            if (actors[l].state != j || actors[l].idleTime <= hp) {
                continue;
            }
            hp = actors[l].idleTime;
            index = l;
        }
        return (index != -1) ? actors[index] : null;
    }

    public final int countWith(int cat_c, int cat_b, int moveType_c) {
        int count = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].state == cat_c && actors[i].job == cat_b && actors[i].jobType == moveType_c) {
                count++;
            }
        }
        return count;
    }

    public final int countJob(int battleType_b, int moveType_c) {
        int count = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].job == battleType_b && actors[i].jobType == moveType_c) {
                count++;
            }
        }
        return count;
    }

    /**
     * These are floors only; values already at or above 3000 are left unchanged.
     */
    final void refreshActors() {
        if (promoteTimer < 3000) {
            promoteTimer = 3000;
        }
        if (travelTimer < 3000) {
            travelTimer = 3000;
        }
        if (demandTimer < 3000) {
            demandTimer = 3000;
        }
        if (hireTimer < 3000) {
            hireTimer = 3000;
        }
    }

    /**
     * The cursor wraps at unitTotal rather than at order.length, so only the first unitTotal
     * entries are ever used.
     */
    private int nextOrderIndex() {
        byte b = slotOwners[spareTimer];
        spareTimer++;
        if (spareTimer >= unitCount) {
            spareTimer = 0;
        }
        return b;
    }

    // Only kind-3 units that pass the basic checks can be chosen; of those, a unit is
    // chosen when at least one of the budget conditions below holds.
    private boolean selectUnit(Actor unit, int i) {
        boolean b1 = true;
        if (unit.state == 3) {
            if (unit.state == 4) {
                b1 = false;
            } else if (unit.counter > 0) {
                b1 = false;
            } else if (unit.marked && (countWith(5, unit.job, unit.jobType) > 0 || countWith(4, unit.job, unit.jobType) > 0)) {
                b1 = false;
            } else if (unit.idleTime < i) {
                b1 = false;
            } else {
                b1 = false;
                if (unit.marked) {
                    b1 = true;
                }
                if (gold >= MathUtil.scalePercent(unit.cost(0), 80, 0)) {
                    b1 = true;
                }
                // The budget plus the cost of every kind-0 unit forms the pool for the last check.
                int n = gold;
                for (int i2 = 0; i2 < unitCount; i2++) {
                    if (actors[i2].state == 0) {
                        n += actors[i2].cost(0);
                    }
                }
                if (MathUtil.scalePercent(n, 33, 0) > unit.cost(0)) {
                    b1 = true;
                }
            }
        } else {
            b1 = false;
        }
        return b1;
    }

    /**
     * Each call consumes one order entry, or two when the second draw below happens. It returns
     * null when the drawn unit is not selectable.
     */
    final Actor findIdle(int i) {
        Actor unit = null;
        int n = nextOrderIndex();
        unit = actors[n];
        if (!selectUnit(unit, i)) {
            return null;
        }
        // When a kind-4 or kind-5 unit shares this unit's side and moveType, a non-special unit is
        // replaced by the next unit in order. That unit must then have hp of at least 150000. This
        // replacement is skipped while Sequencer.step is 13.
        if (countWith(4, unit.job, unit.jobType) + countWith(5, unit.job, unit.jobType) > 0 && !unit.marked && HintSystem.index != 13) {
            n = nextOrderIndex();
            unit = actors[n];
            if (!selectUnit(unit, 150000)) {
                return null;
            }
        }
        return unit;
    }

    // Fills the order table with a random permutation of the unit indices.
    final void refreshStats() {
        // Slots are reset to -1 so the loop below can tell which ones are still free. This needs
        // order.length to be at least unitTotal.
        for (int i = 0; i < slotOwners.length; i++) {
            slotOwners[i] = -1;
        }
        for (int i = 0; i < unitCount; i++) {
            int n = Delay.random(unitCount - 1);
            // Draws again until it lands on a free slot, so each index is placed exactly once.
            while (slotOwners[n] != -1) {
                n = Delay.random(unitCount - 1);
            }
            // Indices are stored as bytes, so an index above 127 is stored as a negative value.
            slotOwners[n] = (byte) i;
        }
    }

    final int countOf(int battleType_b, int moveType_c) {
        int count = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].job == battleType_b && actors[i].jobType == moveType_c && actors[i].state != 10) {
                count++;
            }
        }
        return count;
    }

    /** Sets up the animation tracks of every unit for the state it is in. */
    final void updateAll() {
        for (int i = 0; i < unitCount; i++) {
            actors[i].queueTracks();
        }
    }

    /** The first marker in use at or after index from; next holds its own index. */
    final Position nextMarker(int from) {
        while (markerTargets[from] == null) {
            from++;
        }
        markers[from].next = from;
        return markers[from];
    }

    /**
     * Sends count workers to a unit. Each walks from the unit's first path point through the
     * others to the unit itself; a unit without path points is reached at once.
     */
    final void reserve(int count, Actor target) {
        for (int i = 0; count > 0 && i < markers.length; i++) {
            if (markerTargets[i] == null) {
                markers[i] = new Position();
                markers[i].x = target.pairCount > 0 ? target.pairs[0] : target.x;
                markers[i].y = target.pairCount > 0 ? target.pairs[1] : target.y;
                markerSteps[i] = 1;
                markerTargets[i] = target;
                markerCount++;
                count--;
            }
        }
    }

    /**
     * Moves each marker toward its next point. A worker that reaches its unit lowers the unit's
     * pendingAmount; a marker whose unit has left the work states 8 to 12 is dropped.
     */
    final void update(int ms) {
        int d = ms / 20 + 1;
        for (int i = 0; i < markers.length; i++) {
            Actor target = markerTargets[i];
            if (target != null) {
                Position marker = markers[i];
                int step = markerSteps[i];
                int tx = step < target.pairCount ? target.pairs[step << 1] : target.x;
                int ty = step < target.pairCount ? target.pairs[(step << 1) + 1] : target.y;
                marker.x += Math.max(-d, Math.min(d, tx - marker.x));
                marker.y += Math.max(-d, Math.min(d, ty - marker.y));
                boolean arrived = marker.x == tx && marker.y == ty && ++markerSteps[i] > target.pairCount;
                if (arrived && target.pendingAmount > 0) {
                    target.pendingAmount--;
                }
                if (arrived || target.state < 8 || target.state > 12) {
                    markerTargets[i] = null;
                    markerCount--;
                }
            }
        }
    }
}
