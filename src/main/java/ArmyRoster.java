import java.io.DataInputStream;
import java.io.IOException;

public final class ArmyRoster {

    int slotA;

    int countType0;
    int countType1;
    int countType2;
    int countType3;

    int extraCount;
    int unitTotal;
    int slotH;
    int slotI;
    public Unit[] units;
    byte[] order;
    int reserveJ;
    int reserveK;
    int reserveL;
    int budget;
    int totalA;
    int totalB;
    int limitP;
    int limitQ;
    int limitR;
    int limitS;
    int limitT;
    int limitU;
    int limitV;
    boolean flagA;
    boolean flagB;
    int valueW;
    int valueX;
    int valueY;
    int valueZ;
    int valueA;
    int valueB;
    int valueC;
    int valueD;
    int valueE;
    int valueF;
    int valueG;
    int valueH;
    int reserveI;
    int reserveMinJ;
    int reserveMinK;
    int reserveMinL;
    int orderCursor;
    int valueN;
    int valueO;
    int valueP;
    int valueQ;
    int valueR;
    int valueS;
    int valueT;
    int valueU;
    int valueV;
    int valueW2;
    int valueX2;
    boolean flagC;
    boolean flagD;

    /**
     * Reads countType0 records into units from index 0. Each record is five shorts (two values,
     * two bytes, a flag), a point count, then that many pairs of shorts. Returns the index where
     * the type-1 block begins.
     */
    final int readType0Units(DataInputStream ds, int unusedCar) {
        int start = 0;
        for (int index = 0; index < countType0; index++) {
            try {
                short firstShort = ds.readShort();
                short secondShort = ds.readShort();
                byte firstByte = (byte) ds.readShort();
                byte secondByte = (byte) ds.readShort();
                boolean flag = ds.readShort() != 0;
                units[index].init(firstShort, secondShort, (byte) 0, firstByte, secondByte, flag, this);
                units[index].index = index;
                // The count is narrowed to a byte, so a stored value above 127 becomes negative
                // and the point loop below then reads nothing.
                units[index].pointCount = (byte) ds.readShort();
                for (int i = 0; i < units[index].pointCount; i++) {
                    short f1 = ds.readShort();
                    short f2 = ds.readShort();
                    units[index].addPoint(f1, f2);
                }
            } catch (IOException e) {
                // An IOException here is printed and the loop moves on to the next index, so later
                // records are read from wherever the stream stopped.
                e.printStackTrace();
            }
        }
        return start + countType0;
    }

    /**
     * car is the first free index, as returned by readType0Units. For example, with countType0 = 3
     * and countType1 = 2, this fills indices 3 and 4 and returns 5 for the type-2 block.
     */
    final int readType1Units(DataInputStream ds, int car) {
        int start = 0;
        for (int index = car; index < countType1 + car; index++) {
            try {
                short firstShort = ds.readShort();
                short secondShort = ds.readShort();
                byte firstByte = (byte) ds.readShort();
                byte secondByte = (byte) ds.readShort();
                boolean flag = ds.readShort() != 0;
                units[index].init(firstShort, secondShort, (byte) 1, firstByte, secondByte, flag, this);
                units[index].index = index;
                units[index].pointCount = (byte) ds.readShort();
                for (int i = 0; i < units[index].pointCount; i++) {
                    short f1 = ds.readShort();
                    short f2 = ds.readShort();
                    units[index].addPoint(f1, f2);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return car + countType1;
    }

    /**
     * Same record layout as the other blocks. It starts at car and returns car + countType2, the
     * start index for readType3Units.
     */
    final int readType2Units(DataInputStream ds, int car) {
        int start = 0;
        for (int index = car; index < countType2 + car; index++) {
            try {
                short firstShort = ds.readShort();
                short secondShort = ds.readShort();
                byte firstByte = (byte) ds.readShort();
                byte secondByte = (byte) ds.readShort();
                boolean flag = ds.readShort() != 0;
                units[index].init(firstShort, secondShort, (byte) 2, firstByte, secondByte, flag, this);
                units[index].index = index;
                units[index].pointCount = (byte) ds.readShort();
                for (int i = 0; i < units[index].pointCount; i++) {
                    short f1 = ds.readShort();
                    short f2 = ds.readShort();
                    units[index].addPoint(f1, f2);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return car + countType2;
    }

    /**
     * Unlike the other readers, this one lets an IOException propagate to the caller.
     */
    final void readType3Units(DataInputStream ds, int car) throws IOException {
        int start = 0;
        for (int index = car; index < countType3 + car; index++) {
            short firstShort = ds.readShort();
            short secondShort = ds.readShort();
            byte firstByte = (byte) ds.readShort();
            byte secondByte = (byte) ds.readShort();
            boolean flag = ds.readShort() != 0;
            units[index].init(firstShort, secondShort, (byte) 3, firstByte, secondByte, flag, this);
            units[index].index = index;
            units[index].pointCount = (byte) ds.readShort();
            for (int i = 0; i < units[index].pointCount; i++) {
                short f1 = ds.readShort();
                short f2 = ds.readShort();
                units[index].addPoint(f1, f2);
            }
        }
    }

    // Skips the extra records; each one is four shorts.
    final void skipExtraRecords(DataInputStream dataInputStream) throws IOException {
        for (int i = 0; i < extraCount; i++) {
            dataInputStream.readShort();
            dataInputStream.readShort();
            dataInputStream.readShort();
            dataInputStream.readShort();
        }
    }

    /**
     * Each slot is cleared before the array is dropped, so the units are released even if another
     * reference to the array survives.
     */
    final void release() {
        if (units != null) {
            for (int i = 0; i < units.length; i++) {
                units[i] = null;
            }
            units = null;
        }
        if (order != null) {
            order = null;
        }
    }

    /**
     * Kind 0 adds to both totals, while kinds 5 to 8 and 12 add only to totalB. Kind 9 reads the
     * column one past its level. Kind 10 adds column 0 only on battle side 1. Only totalA is
     * returned; totalB stays in its field.
     */
    final int computeTotals() {
        totalA = 0;
        totalB = 0;
        for (int i = 0; i < unitTotal; i++) {
            switch (units[i].kind) {
                case 0:
                    totalA += units[i].getValue(0);
                    totalB += units[i].getValue(0);
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                case 12:
                    totalB += units[i].getValue(0);
                    break;
                case 9:
                    totalB += Tables.levelValues[units[i].moveType][units[i].level + 1];
                    break;
                case 10:
                    if (units[i].battleType == 1) {
                        totalB += Tables.levelValues[units[i].moveType][0];
                    }
                    break;
                default:
                    break;
            }
        }
        return totalA;
    }

    public final int countByTypeAndFlag(byte b1, byte b2) {
        int n = 0;
        for (int i = 0; i < unitTotal; i++) {
            if (units[i].battleType == b1 && units[i].moveType == 1) {
                n++;
            }
        }
        return n;
    }

    public final int countByKind(byte kind) {
        int n = 0;
        for (int i = 0; i < unitTotal; i++) {
            if (units[i].kind == kind) {
                n++;
            }
        }
        return n;
    }

    /**
     * The table value is halved when any unit of kind 1 on side 2 has moveType 0. For example, 500
     * becomes 250.
     */
    public final int adjustedPrimaryValue(int n) {
        int n2 = Tables.primaryValues[n];
        if (countMatching(1, 2, 0) > 0) {
            n2 >>= 1;
        }
        return n2;
    }

    /**
     * Same halving as adjustedPrimaryValue, but triggered by moveType 2.
     */
    public final int adjustedSecondaryValue(int n) {
        int n2 = Tables.secondaryValues[n];
        if (countMatching(1, 2, 2) > 0) {
            n2 >>= 1;
        }
        return n2;
    }

    public final int countActive() {
        int n = 0;
        for (int i = 0; i < unitTotal; i++) {
            if (units[i].battleType == 1 && units[i].kind != 3) {
                n++;
            }
        }
        return n;
    }

    final int countReady() {
        int n = 0;
        for (int i = 0; i < unitTotal; i++) {
            if (units[i].battleType == 2 && units[i].moveType == 1 && units[i].ready) {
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
        int j = unitTotal;
        Unit unit;
        unit = null;
        while (j > 0) {
            j--;
            if ((unit = pickNext(0)) != null && unit.battleType == 1) {
                j = 0;
            }
        }
        if (unit != null) {
            unit.changeState((byte) 4, 0);
        }
    }

    /**
     * The comparison is strict, so among units with equal hp the first one wins. Returns null when
     * no unit has kind j.
     */
    final Unit findBestUnit(int j) {
        int hp = -1;
        int index = -1;
        for (int l = 0; l < unitTotal; l++) {
            if (units[l].kind != j || units[l].hp <= hp) {
                continue;
            }
            hp = units[l].hp;
            index = l;
        }
        return (index != -1) ? units[index] : null;
    }

    public final int countMatching(int cat_c, int cat_b, int moveType_c) {
        int count = 0;
        for (int i = 0; i < unitTotal; i++) {
            if (units[i].kind == cat_c && units[i].battleType == cat_b && units[i].moveType == moveType_c) {
                count++;
            }
        }
        return count;
    }

    public final int countByTypeAndSub(int battleType_b, int moveType_c) {
        int count = 0;
        for (int i = 0; i < unitTotal; i++) {
            if (units[i].battleType == battleType_b && units[i].moveType == moveType_c) {
                count++;
            }
        }
        return count;
    }

    /**
     * These are floors only; values already at or above 3000 are left unchanged.
     */
    final void enforceReserveMinimums() {
        if (reserveI < 3000) {
            reserveI = 3000;
        }
        if (reserveMinL < 3000) {
            reserveMinL = 3000;
        }
        if (reserveMinK < 3000) {
            reserveMinK = 3000;
        }
        if (reserveMinJ < 3000) {
            reserveMinJ = 3000;
        }
    }

    /**
     * The cursor wraps at unitTotal rather than at order.length, so only the first unitTotal
     * entries are ever used.
     */
    private int nextOrderIndex() {
        byte b = order[orderCursor];
        orderCursor++;
        if (orderCursor >= unitTotal) {
            orderCursor = 0;
        }
        return b;
    }

    // Only kind-3 units that pass the basic checks can be chosen; of those, a unit is
    // chosen when at least one of the budget conditions below holds.
    private boolean selectUnit(Unit unit, int i) {
        boolean b1 = true;
        if (unit.kind == 3) {
            if (unit.kind == 4) {
                b1 = false;
            } else if (unit.cooldown > 0) {
                b1 = false;
            } else if (unit.special && (countMatching(5, unit.battleType, unit.moveType) > 0 || countMatching(4, unit.battleType, unit.moveType) > 0)) {
                b1 = false;
            } else if (unit.hp < i) {
                b1 = false;
            } else {
                b1 = false;
                if (unit.special) {
                    b1 = true;
                }
                if (budget >= DisplayUtil.percentOf(unit.getCost(0), 80, 0)) {
                    b1 = true;
                }
                // The budget plus the cost of every kind-0 unit forms the pool for the last check.
                int n = budget;
                for (int i2 = 0; i2 < unitTotal; i2++) {
                    if (units[i2].kind == 0) {
                        n += units[i2].getCost(0);
                    }
                }
                if (DisplayUtil.percentOf(n, 33, 0) > unit.getCost(0)) {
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
    final Unit pickNext(int i) {
        Unit unit = null;
        int n = nextOrderIndex();
        unit = units[n];
        if (!selectUnit(unit, i)) {
            return null;
        }
        // When a kind-4 or kind-5 unit shares this unit's side and moveType, a non-special unit is
        // replaced by the next unit in order. That unit must then have hp of at least 150000. This
        // replacement is skipped while Sequencer.step is 13.
        if (countMatching(4, unit.battleType, unit.moveType) + countMatching(5, unit.battleType, unit.moveType) > 0 && !unit.special && Sequencer.step != 13) {
            n = nextOrderIndex();
            unit = units[n];
            if (!selectUnit(unit, 150000)) {
                return null;
            }
        }
        return unit;
    }

    // Fills the order table with a random permutation of the unit indices.
    final void shuffleOrder() {
        // Slots are reset to -1 so the loop below can tell which ones are still free. This needs
        // order.length to be at least unitTotal.
        for (int i = 0; i < order.length; i++) {
            order[i] = -1;
        }
        for (int i = 0; i < unitTotal; i++) {
            int n = ThreadUtil.randomInt(unitTotal - 1);
            // Draws again until it lands on a free slot, so each index is placed exactly once.
            while (order[n] != -1) {
                n = ThreadUtil.randomInt(unitTotal - 1);
            }
            // Indices are stored as bytes, so an index above 127 is stored as a negative value.
            order[n] = (byte) i;
        }
    }

    final int countExcludingKind10(int battleType_b, int moveType_c) {
        int count = 0;
        for (int i = 0; i < unitTotal; i++) {
            if (units[i].battleType == battleType_b && units[i].moveType == moveType_c && units[i].kind != 10) {
                count++;
            }
        }
        return count;
    }
}
