/*
 * Static helpers: a clock-seeded random source, a binary search over sorted int arrays, and a
 * sleep that needs no exception handling.
 */
import java.util.Random;

public final class Delay {
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Divides the absolute random value by MAX_VALUE / (bound + 1) + 1, giving 0 to bound
     * inclusive; for bound 9 the divisor is 214748365, so results run from 0 to 9.
     */
    public static int random(int bound) {
        return Math.abs(random.nextInt()) / (Integer.MAX_VALUE / (bound + 1) + 1);
    }

    // Binary search over values[0..high]; a negative high searches the whole array.
    public static int search(int[] values, int key, int unused, int high) {
        int mid;
        if(high < 0) {
            high = values.length - 1;
        }

        int low = 0;

        do {
            while(low <= high) {
                mid = low + high >> 1;
                int value;
                if((value = values[mid]) == key) {
                    return mid;
                }

                if(key < value) {
                    high = mid - 1;
                } else if(key > value) {
                    low = mid + 1;
                }
            }

            return -1;
        } while(true);
    }

    /**
     * An interruption ends the sleep early and is not passed on to the caller.
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
        }
    }
}
