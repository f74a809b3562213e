/**
 * Five countdown timer slots. Slot 0 times the ScrollPanel views, slot 1 the splash steps of
 * GameEngine. A slot with a period restarts itself when it expires.
 */
public final class Countdown {
    private static boolean[] active = new boolean[5];
    private static int[] remaining = new int[5];
    private static int[] period = new int[5];

    public static void start(int slot, int ms) {
        period[slot] = 0;
        remaining[slot] = ms;
        active[slot] = true;
    }

    /**
     * Slot 1 as a periodic 250 ms timer, for the splash frames.
     */
    public static void startFrameTimer() {
        start(1, 250);
        period[1] = 250;
    }

    /**
     * Counts the slot down by dt; true when it expires.
     */
    public static boolean advance(int slot, int dt) {
        boolean expired = false;
        if (active[slot]) {
            remaining[slot] -= dt;
            if (remaining[slot] <= 0) {
                if (period[slot] > 0) {
                    remaining[slot] += period[slot];
                } else {
                    active[slot] = false;
                }
                expired = true;
            }
        }
        return expired;
    }

    public static boolean isStarted() {
        return active[0];
    }
}
