/**
 * Integer sine without floating point. sinDegrees folds any angle into 0 to 90 degrees using the
 * sign and the 180 and 360 symmetries. It reads the magnitude from a byte table built on first
 * use, uses 256 at exactly 90, restores the sign and shifts left by 2, so 90 degrees returns 1024
 * and 270 returns -1024. sinBinaryAngle drops the low 10 bits of its argument and treats the rest
 * as degrees. pow2 doubles 1 exponent times.
 */
public final class FixedMath {
    private static byte[] sineTable;

    public static final int sinDegrees(int degrees) {
        int negative = 0;
        int mirrored = 0;
        if(degrees < 0) {
            degrees = -degrees;
            negative = 1;
        }

        for(; degrees >= 360; degrees -= 360) {
            ;
        }

        int value;
        if(degrees > 180) {
            degrees = 360 - degrees;
            mirrored = 1;
        }

        if(degrees > 90 && degrees <= 180) {
            degrees = 180 - degrees;
        }

        if((value = degrees * 90 / 90) < 90) {
            if(sineTable == null) {
                byte[] table = new byte[]{0, 4, 8, 13, 17, 22, 26, 31, 35, 40, 44, 48, 53, 57, 61, 66, 70, 74, 79, 83, 87, 91, 95, 100, 104, 108, 112, 116, 120, 124, -128, -125, -121, -117, -113, -110, -106, -102, -99, -95, -92, -89, -85, -82, -79, -75, -72, -69, -66, -63, -60, -58, -55, -52, -49, -47, -44, -42, -39, -37, -35, -33, -30, -28, -26, -24, -23, -21, -19, -18, -16, -14, -13, -12, -10, -9, -8, -7, -6, -5, -4, -4, -3, -2, -2, -1, -1, -1, -1, -1, -1};
                sineTable = table;
            }

            // Table entries are unsigned bytes.
            value = sineTable[value];
            if(value < 0) {
                value += 256;
            }
        } else {
            value = 256;
        }

        if(mirrored != 0) {
            value = -value;
        }

        if(negative != 0) {
            value = -value;
        }

        return value << 2;
    }

    public static final int sinBinaryAngle(int angle) {
        return sinDegrees(angle >> 10);
    }

    // The first argument is ignored; returns 2 to the power of exponent.
    public static int pow2(int value, int exponent) {
        int result = 1;

        for(int i = 0; i < exponent; ++i) {
            result <<= 1;
        }

        return result;
    }
}
