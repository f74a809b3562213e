/**
 * Steps a scripted sequence one stage per runStep call. Each stage appends entries of kind 4 (with
 * a number) and kind 5 (with ids) to the shared CommandQueue, and most stages set ready. Stage 2
 * calls startAction with the first roster unit whose free is 0. startAction either marks that unit
 * finished or, with null, records index, target and a pending completion. reset clears busy, the
 * pending state and every unit's finished flag.
 */
public final class Sequencer {
    public static int step;
    public static boolean waiting;
    public static boolean ready;
    public static ArmyRoster roster;
    public static CommandQueue queue;
    public static int selectedIndex;
    public static int targetX;
    public static int delay;
    public static boolean busy;
    public static boolean pendingCompletion;
    public static byte mode;
    public static int counter;

    public static void runStep() {
        // step is incremented before the switch, so a call with step at 0 runs case 1; case 0 runs
        // only if step was -1. Values past 22 do nothing.
        switch (++step) {
            case 0:
                queue.enqueue((byte) 5, 570360444);
                queue.enqueue((byte) 5, 570360445);
                ready = true;
                break;
            case 1:
                queue.enqueue((byte) 4, 700);
                queue.enqueue((byte) 5, 570360446);
                queue.enqueue((byte) 5, 570360447);
                // The last entry's id depends on Input.soundEnabled.
                queue.enqueue((byte) 5, Input.soundEnabled ? 570360449 : 570360448);
                ready = true;
                break;
            case 2:
                queue.enqueue((byte) 4, 700);
                queue.enqueue((byte) 5, 570360450);
                ready = true;
                ActionTask action = null;
                int i = 0;
                // Stops at the first unit with free == 0. If none matches, action is the last unit
                // scanned; with unitTotal 0 it stays null, and startAction takes its null branch.
                while (i < roster.unitTotal) {
                    action = roster.units[i];
                    if (action.free == 0) {
                        break;
                    }
                    i++;
                }
                startAction(action, 0, 0, 1);
                break;
            case 3:
                queue.enqueue((byte) 4, 700);
                queue.enqueue((byte) 5, 570360451);
                ready = true;
                break;
            case 4:
                ready = true;
                break;
            // Cases 5, 13 and 22 leave ready unchanged, unlike most other stages.
            case 5:
                queue.enqueue((byte) 4, 500);
                queue.enqueue((byte) 5, 570360452);
                queue.enqueue((byte) 5, 570360453);
                break;
            case 6:
                queue.enqueue((byte) 5, 570360454);
                ready = true;
                break;
            case 7:
                queue.enqueue((byte) 5, 570360455);
                queue.enqueue((byte) 5, 570360456);
                ready = true;
                break;
            case 8:
                roster.applyFinalAction();
                queue.enqueue((byte) 4, 700);
                queue.enqueue((byte) 5, 570360457);
                ready = true;
                break;
            case 9:
                queue.enqueue((byte) 4, 500);
                queue.enqueue((byte) 5, 570360458);
                ready = true;
                break;
            case 10:
                queue.enqueue((byte) 4, 500);
                queue.enqueue((byte) 5, 570360459);
                queue.enqueue((byte) 5, 570360460);
                queue.enqueue((byte) 5, 570360461);
                ready = true;
                break;
            case 11:
                ready = true;
                break;
            case 12:
                queue.enqueue((byte) 4, 1000);
                queue.enqueue((byte) 5, 570360462);
                queue.enqueue((byte) 5, 570360463);
                ready = true;
                break;
            case 13:
                roster.applyFinalAction();
                break;
            case 14:
                queue.enqueue((byte) 5, 570360465);
                ready = true;
                break;
            case 15:
                queue.enqueue((byte) 4, 2000);
                queue.enqueue((byte) 5, 570360466);
                queue.enqueue((byte) 5, 570360467);
                ready = true;
                break;
            case 16:
                queue.enqueue((byte) 4, 1000);
                queue.enqueue((byte) 5, 570360468);
                ready = true;
                break;
            case 17:
                queue.enqueue((byte) 4, 2000);
                queue.enqueue((byte) 5, 570360469);
                ready = true;
                break;
            case 18:
                queue.enqueue((byte) 4, 1500);
                queue.enqueue((byte) 5, 570360470);
                ready = true;
                // The extra entry is added when there is no save, no active record, or the
                // record's count or flag is nonzero.
                if (!Profile.hasSave || Profile.activeRecord == null ||
                        Profile.activeRecord.count != 0 || Profile.activeRecord.flag != 0) {
                    queue.enqueue((byte) 5, 570360471);
                }
                break;
            case 19:
                queue.enqueue((byte) 4, 1000);
                queue.enqueue((byte) 5, 570360472);
                ready = true;
                break;
            case 20:
                queue.enqueue((byte) 4, 1000);
                queue.enqueue((byte) 5, 570360473);
                ready = true;
                break;
            case 21:
                queue.enqueue((byte) 4, 1000);
                queue.enqueue((byte) 5, 570360474);
                ready = true;
                break;
            case 22:
                queue.enqueue((byte) 4, 1000);
                queue.enqueue((byte) 5, 570360475);
                break;
        }
    }

    public static void startAction(ActionTask action, int index, int target, int actionMode) {
        busy = true;
        delay = 0;
        mode = (byte) actionMode;
        // A non-null action is only marked finished, then the method returns before selectedIndex,
        // targetX or pendingCompletion are touched.
        if (action != null) {
            action.finished = true;
            return;
        }
        selectedIndex = index;
        targetX = target;
        pendingCompletion = true;
    }

    /**
     * Only busy, the pending state, index, target and each unit's finished flag up to unitTotal
     * are cleared. mode, delay and step keep their values.
     */
    public static void reset() {
        busy = false;
        pendingCompletion = false;
        selectedIndex = 0;
        targetX = 0;
        int i = 0;
        while (i < roster.unitTotal) {
            roster.units[i].finished = false;
            i++;
        }
    }
}
