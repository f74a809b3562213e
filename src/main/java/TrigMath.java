/**
 * Gives a fixed-point sine for whole degrees, using a 90-entry quarter-wave table that is built on
 * first use and mirrored for other quadrants, with a right-shift variant for angles carrying ten
 * fraction bits. powerOfTwo builds a power of two by repeated shifting.
 */
public final class TrigMath {

    private static byte[] sineTable;

    /**
     * The angle is folded into 0..90 with the signs recorded, then looked up and scaled by 4, so
     * the magnitude never exceeds 1024. For example, -270 becomes 270, then 90 with negHalf set,
     * giving 256. Both sign flips cancel, so the result is 1024.
     */
    public static final int sinFixed(int angle) {
        int value = 0;
        boolean negative = false;
        if (angle < 0) {
            negative = true;
            angle = -angle;
        }

        while (angle >= 360) {
            angle -= 360;
        }

        boolean negHalf = false;
        if (angle > 180) {
            angle = 360 - angle;
            negHalf = true;
        }
        if (angle > 90
                && angle <= 180) {
            angle = 180 - angle;
        }
        angle = angle * 90 / 90;

        if (angle < 90) {
            if (sineTable == null) {
                sineTable = new byte[]{ 0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1 };
            }
            // Folded angles 0..89 index the table directly. Angle 90 has no entry and uses 256
            // below.
            value = sineTable[angle];
            // Table entries are unsigned bytes
            if (value < 0) {
                value += 256;
            }
        } else {
            value = 256;
        }

        if (negHalf) {
            value = -value;
        }
        if (negative) {
            value = -value;
        }
        return value << 2;
    }

    /**
     * Sine, as sinFixed, of an angle in degrees shifted left by 10; the low 10 bits are dropped.
     */
    public static final int sinFixedAngle(int angle) {
        return sinFixed(angle >> 10);
    }

    // The first argument is ignored; returns 2 to the power of exponent.
    public static int powerOfTwo(int value, int exponent) {
        // An exponent of 0 or less returns 1. An exponent of 31 gives Integer.MIN_VALUE, and 32 or
        // more gives 0 once the bit shifts out.
        int result = 1;
        for (int i = 0; i < exponent; i++) {
            result <<= 1;
        }
        return result;
    }
}
