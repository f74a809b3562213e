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
    byte[] order;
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
    int orderCursor;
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
        if (order != null) {
            order = null;
        }
        for (int i = 0; i < markerTargets.length; i++) {
            markerTargets[i] = null;
        }
        markerCount = 0;
    }

    /**
     * State 0 adds to both totals, while states 5 to 8 and 12 add only to spent. State 9 reads the
     * column one past its rank. State 10 adds column 0 only for job 1. Only earned is
     * returned; spent stays in its field.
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
                    spent += Tables.houseIncomes[actors[i].jobType][actors[i].rank + 1];
                    break;
                case 10:
                    if (actors[i].job == 1) {
                        spent += Tables.houseIncomes[actors[i].jobType][0];
                    }
                    break;
                default:
                    break;
            }
        }
        return earned;
    }

    public final int countAssigned(byte job, byte jobType) {
        int n = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].job == job && actors[i].jobType == jobType) {
                n++;
            }
        }
        return n;
    }

    public final int countState(byte state) {
        int n = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].state == state) {
                n++;
            }
        }
        return n;
    }

    /**
     * The table value is halved when any actor in state 1 with job 2 has jobType 0. For example, 500
     * becomes 250.
     */
    public final int farmCost(int n) {
        int cost = Tables.farmCosts[n];
        if (countWith(1, 2, 0) > 0) {
            cost >>= 1;
        }
        return cost;
    }

    /**
     * Same halving as farmCost, but triggered by jobType 2.
     */
    public final int mineCost(int n) {
        int cost = Tables.mineCosts[n];
        if (countWith(1, 2, 2) > 0) {
            cost >>= 1;
        }
        return cost;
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
     * Makes at most unitCount draws from the order table and stops early at a pick with job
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
     * The comparison is strict, so among actors with equal idleTime the first one wins. Returns
     * null when no actor is in the given state.
     */
    final Actor findTarget(int state) {
        int longest = -1;
        int index = -1;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].state != state || actors[i].idleTime <= longest) {
                continue;
            }
            longest = actors[i].idleTime;
            index = i;
        }
        return (index != -1) ? actors[index] : null;
    }

    public final int countWith(int state, int job, int jobType) {
        int count = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].state == state && actors[i].job == job && actors[i].jobType == jobType) {
                count++;
            }
        }
        return count;
    }

    public final int countJob(int job, int jobType) {
        int count = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].job == job && actors[i].jobType == jobType) {
                count++;
            }
        }
        return count;
    }

    /**
     * These are floors only; values already at or above 3000 are left unchanged.
     */
    final void raiseEventTimers() {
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
     * The cursor wraps at unitCount rather than at order.length, so only the first unitCount
     * entries are ever used.
     */
    private int nextOrderIndex() {
        byte b = order[orderCursor];
        orderCursor++;
        if (orderCursor >= unitCount) {
            orderCursor = 0;
        }
        return b;
    }

    // Only state-3 actors that pass the basic checks can be chosen; of those, an actor is
    // chosen when at least one of the gold conditions below holds.
    private boolean selectUnit(Actor unit, int minIdle) {
        boolean selectable = true;
        if (unit.state == 3) {
            if (unit.state == 4) {
                selectable = false;
            } else if (unit.counter > 0) {
                selectable = false;
            } else if (unit.marked && (countWith(5, unit.job, unit.jobType) > 0 || countWith(4, unit.job, unit.jobType) > 0)) {
                selectable = false;
            } else if (unit.idleTime < minIdle) {
                selectable = false;
            } else {
                selectable = false;
                if (unit.marked) {
                    selectable = true;
                }
                if (gold >= MathUtil.scalePercent(unit.cost(0), 80, 0)) {
                    selectable = true;
                }
                // The gold plus the cost of every state-0 actor forms the pool for the last check.
                int n = gold;
                for (int i2 = 0; i2 < unitCount; i2++) {
                    if (actors[i2].state == 0) {
                        n += actors[i2].cost(0);
                    }
                }
                if (MathUtil.scalePercent(n, 33, 0) > unit.cost(0)) {
                    selectable = true;
                }
            }
        } else {
            selectable = false;
        }
        return selectable;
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
        // When an actor in state 4 or 5 shares this actor's job and jobType, an unmarked actor is
        // replaced by the next actor in order. That one must then have idleTime of at least 150000.
        // This replacement is skipped while HintSystem.index is 13.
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
    final void shuffleOrder() {
        // Slots are reset to -1 so the loop below can tell which ones are still free. This needs
        // order.length to be at least unitCount.
        for (int i = 0; i < order.length; i++) {
            order[i] = -1;
        }
        for (int i = 0; i < unitCount; i++) {
            int n = Delay.random(unitCount - 1);
            // Draws again until it lands on a free slot, so each index is placed exactly once.
            while (order[n] != -1) {
                n = Delay.random(unitCount - 1);
            }
            // Indices are stored as bytes, so an index above 127 is stored as a negative value.
            order[n] = (byte) i;
        }
    }

    final int countOf(int job, int jobType) {
        int count = 0;
        for (int i = 0; i < unitCount; i++) {
            if (actors[i].job == job && actors[i].jobType == jobType && actors[i].state != 10) {
                count++;
            }
        }
        return count;
    }

    /** Sets up the animation tracks of every unit for the state it is in. */
    final void queueAllTracks() {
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
