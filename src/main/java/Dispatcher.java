/*
 * Drives a ScrollPanel list from a per-list state array, choosing the action by subcommand;
 * command is not read. Subcommand 0 builds a fresh state array, resolves strings, starts the list
 * and restores the remembered selection. Subcommand 1 stores and applies bounds, 2 paints, and 3
 * saves the current selection. Callers must pass the returned array back as current, and 3 needs
 * an array built by 0.
 */
import javax.microedition.lcdui.Graphics;

public final class Dispatcher {

    private static int[] defaults = {4, 0};

    public static Object[] dispatch(int command, int subcommand, Object[] args, Object[] current) {
        switch (subcommand) {
            case 0:
                int[] arr1;
                String[] result;
                String[] fields;
                // The array has 2 + defaults[0] = 6 slots. Slots 0-1 copy args, 2 holds bounds, 3
                // and 4 hold the resolved lists, and 5 holds args[2]. Slot 2 stays null until a
                // subcommand 1 call is made on this array.
                int newLength = 2 + defaults[0];
                Object[] newArr = new Object[newLength];
                System.arraycopy(args, 0, newArr, 0, 2);
                current = newArr;
                current[5] = args[2];
                int[] intArr = (int[]) current[1];
                // In slot 1's ints, [1] is passed to startList, a negative [2] turns on string
                // resolution, and [3] is the remembered item index.
                if (intArr[2] < 0) {
                    result = (String[]) GameEngine.resolveStrings(0, 0, current);
                    fields = (String[]) GameEngine.resolveStrings(0, 1, current);
                } else {
                    result = null;
                    fields = null;
                }
                // When the first field equals Screen.upgradeOptionsText, the first two items are replaced, so
                // result needs at least two entries.
                if (fields != null && fields.length > 0 && fields[0].equals(Screen.upgradeOptionsText)) {
                    result[0] = Screen.subscribeText;
                    result[1] = Screen.unlimitedText;
                }
                current[3] = result;
                current[4] = fields;
                String title = null;
                String status = null;
                if (fields != null) {
                    title = fields[0];
                    status = fields[1];
                }

                ScrollPanel.startList(result, intArr[1], title, status);
                int i = 0;
                // With no matching item index, i ends at itemIndices.length, and that value is
                // what selectItem receives.
                while (i < ScrollPanel.itemIndices.length && intArr[3] != ScrollPanel.itemIndices[i]) {
                    i++;
                }
                ScrollPanel.selectItem(i);
                break;
            case 1:
                if (current != null) {
                    current[2] = args[0];
                }
                arr1 = (int[]) args[0];
                ScrollPanel.setBounds(arr1[0], arr1[1], arr1[2], arr1[3], arr1[4]);
                break;
            case 2:
                ScrollPanel.paint((Graphics) args[0]);
                break;
            case 3:
                arr1 = (int[]) current[1];
                // Stores an item index rather than a list position, so case 0 can find the same
                // item after the list is rebuilt.
                arr1[3] = ScrollPanel.itemIndices[ScrollPanel.selectedIndex];
                break;
        }
        return current;
    }
}
