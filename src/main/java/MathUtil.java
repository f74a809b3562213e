/*
 * Integer helpers for percentage scaling, easing, fixed-point sine, number text with commas,
 * decimal points and suffixes, and level arithmetic over Tables.segmentLengths. levelIndex turns a
 * chapter and stage into a flat level number, and tierOf and stageOf turn a flat level back into
 * segment and offset. All arithmetic is int with truncating division. Campaign mode replaces the
 * segment lengths with one level per chapter in levelIndex and with a fixed offset in tierOf.
 */
import javax.microedition.lcdui.Graphics;

public final class MathUtil
{

    public static final int scalePercent(int value, int percent, int align) {
        if (percent == 100) return value; // identity shortcut
        // value * percent must fit in an int. With value 250, percent 30 and align 8, the result
        // is 75, which then rounds down to 72.
        int result = value * percent / 100;
        if (align > 0) result = (result / align) * align;
        return result;
    }

    public static final int ramp(int value, int dim, int phase) {
        // The curve climbs past dim by about 22 percent (at least 1) during phase 0..100, then
        // settles back to dim over phase 100..200. For dim 50 the overshoot is 11, phase 50 gives
        // 30, and phase 150 gives 61 + (-11)*50/100 = 56.
        int overshoot = Math.max(1, (dim * 22) / 100);
        if (phase >= 100) return lerp(dim + overshoot, dim, phase - 100, 100);
        return lerp(0, dim + overshoot, phase, 100);
    }

    /**
     * Division truncates toward zero, and d 0 throws.
     */
    public static final int lerp(int a, int b, int t, int d) { return a + (b - a) * t / d; }

    /**
     * Percent is truncated to an integer before fixed conversion; total 0 throws. The result is
     * scaled by amplitude/1024.
     */
    public static int sineWave(int ticks, int total, int degrees, int amplitude) {
        int pct = ticks * 100 / total;
        int pctScaled = pct * degrees;
        // With ticks 512, total 1023 and degrees 360, pct is 50 and pctScaled is 18000, so
        // sinDegrees receives 180.
        int fixedVal = FixedMath.sinDegrees(pctScaled / 100);
        return (fixedVal * amplitude) / 1024;
    }

    public static void appendValue(int value, StringBuffer sb) {
        // Commas are placed by counting from the start of sb, so they fall between digits only
        // when sb starts empty and the formatted text begins with the number. For 1234567 a comma
        // goes in at 1 and then at 5, giving "1,234,567".
        int digits = Integer.toString(value).length();
        String unit = ResourceArchive.getString(570360873);
        // The resource string's "%i" is replaced by the plain decimal value.
        String prefix = format(unit, value);
        sb.append(prefix);
        int seps = 0;
        for (int i = 0; i < digits; i++)
            if ((digits - i) % 3 == 0 && i != 0) {
                sb.insert(i + seps, ',');
                seps++;
            }
    }

    /**
     * Above six digits the value is divided by 100000 and a '.' is inserted before the last digit,
     * so 12345678 becomes "12.3" with char 77 appended. Five or six digits are divided by 1000
     * with char 75 appended. Insert positions assume out starts empty.
     */
    public static final void appendNumber(int value, StringBuffer out, boolean showPrefix) {
        int mode = 0;
        int suffix = 0;
        int decimalPoint = 0;
        int digits = Integer.toString(value).length();
        if (digits > 6) {
            value /= 100000;
            suffix = 77;
            decimalPoint = 1;
        } else if (digits > 4) {
            value /= 1000;
            suffix = 75;
            mode = 1;
        }
        String s = showPrefix ? new StringBuffer().append("$").append(value).toString() : Integer.toString(value);
        int len = Integer.toString(value).length(), skip = 0, idx = 0;
        if (showPrefix) {
            skip++;
            len++;
        }
        // Each digit beyond seven moves the point one place right: 123456789 becomes 1234 with
        // skip 2, and the '.' goes in at 3, giving "123.4".
        if (decimalPoint != 0 && digits > 7) skip = skip + (digits - 7);
        out.append(s);
        if (decimalPoint != 0) {
            for (int i = 0; i < len; i++)
                if (i == skip + 1) {
                    out.insert(i + idx, '.');
                    idx++;
                }
        } else if (mode != 0) {
            for (int i = 0; i < len; i++)
                if ((len - i) % 3 == 0 && i > skip) {
                    out.insert(i + idx, ',');
                    idx++;
                }
        } else {
            // skip keeps a comma from landing directly after the '$'. So "$1234" has len 5 and
            // skip 1, and a comma goes in at 2, giving "$1,234". A three-digit value such as 123
            // from the thousands case gets no comma, because i 0 is not above skip.
            for (int i = 0; i < len; i++)
                if ((len - i) % 3 == 0 && i > skip) {
                    out.insert(i + idx, ',');
                    idx++;
                }
        }
        if (suffix > 0) out.append((char) suffix);
    }

    public static final int levelIndex(int chapter, int stage) {
        int sum = 0;
        // In campaign mode each earlier chapter counts as one level, so chapter 2 stage 3 gives 5.
        // Otherwise the lengths of the earlier segments are summed.
        for (int i = 0; i < chapter; i++) {
            if (GameController.campaignMode) sum++;
            else sum = sum + Tables.segmentLengths[i];
        }
        return sum + stage;
    }

    /**
     * level is a 1..35 step: at 1 or below it returns first, at 35 or above last, and between them
     * it goes linearly over 34 steps.
     */
    public static final int scaledValue(int unused, int first, int last, int level) {
        if (level <= 1) return first;
        if (level >= 35) return last;
        // Splitting on direction keeps the product non-negative, so truncation always moves toward
        // first. With first 10, last 44 and level 18 the result is 27, and with first 44, last 10
        // and level 18 it is also 27.
        if (last > first) return (level - 1) * (last - first) / 34 + first;
        return first - (level - 1) * (first - last) / 34;
    }

    public static final void fillRect(Graphics g, int x, int y, int w, int h, int color) {
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Returns the segment containing level; -1 past eight segments.
     */
    public static final int tierOf(int level) {
        if (GameController.campaignMode) return level + 2;
        if (level < Tables.segmentLengths[0]) return 0;
        // Each segment's length is subtracted until the remainder goes negative. If the lengths
        // were 5 and 6, level 7 leaves 2 and then -4, so segment 1 is returned.
        for (int i = 0; i < 8; i++)
            if ((level -= Tables.segmentLengths[i]) < 0) return i;
        return -1;
    }

    public static String format(String src, int value) {
        String token = "%i";
        String num = Integer.toString(value);
        return formatText(src, token, num);
    }

    public static String formatText(String src, String token, String rep) {
        // Only the first occurrence of token is replaced. A null replacement counts as empty, and
        // src is returned unchanged when token is absent.
        if (null == rep) rep = "";
        int i = src.indexOf(token);
        if (i != -1) src
            = new StringBuffer().append(src.substring(0, i)).append(rep).append(src.substring(i + token.length())).toString();
        return src;
    }

    /**
     * Loops past the table end and throws if level covers every segment.
     */
    public static int stageOf(int level) {
        int i = 0;
        while (level >= Tables.segmentLengths[i]) {
            level -= Tables.segmentLengths[i];
            i++;
        }
        // The result is the offset within the segment that tierOf finds. With lengths 5 and 6,
        // level 7 gives 2.
        return level;
    }

    public static int unlockLevel(int i) {
        if (GameController.campaignMode) return Tables.campaignUnlockLevel[i];
        return Tables.storyUnlockLevel[i];
    }

    public static byte lookupIndex(int level, int choice) {
        // Any choice of 2 or less, negatives included, is returned as given. Larger choices map
        // level 20, 29 and 32 to 3, 4 and 5, and every other level to 0.
        byte lv = choice <= 2 ? (byte) choice
                         : (byte) (level == 20 ? 3 : (level == 29 ? 4 : (level == 32 ? 5 : 0)));
        return lv;
    }
}
