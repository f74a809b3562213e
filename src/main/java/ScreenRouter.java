/*
 * Routes screen messages to ScrollPanel: 0 builds the state array and starts the list, 1 stores
 * and applies bounds, 2 paints, and 3 writes the selected item id back into the setup parameters.
 * The state array keeps the two header entries from args, then bounds, labels, tooltips and
 * args[2] in slots 2 to 5.
 */
import javax.microedition.lcdui.Graphics;

// Per-screen message dispatcher
public final class ScreenRouter
{
    /**
     * config[0] is the number of slots after the two-entry header; 4 gives six slots, indexes 0 to
     * 5.
     */
    private static int[] config = { 4, 0 };

    // Handles message 'msg'; returns the (possibly new) state array.
    public static Object[] handleCommand(final int screenId, final int msg, final Object[] args, Object[] state)
    {
        switch (msg)
        {
            case 0: // setup
                int[] setupParams;
                {
                    // copy header
                    Object[] newState = new Object[2 + config[0]];
                    System.arraycopy(args, 0, newState, 0, 2);
                    state = newState;

                    state[5] = args[2];

                    // As used here, index 1 goes to startList, a negative index 2 asks for
                    // resolved labels, and index 3 is the item id to preselect.
                    setupParams = (int[])state[1];
                    String[] labels = null, tooltips = null;

                    // resolve labels only when no fixed entry is given
                    if (setupParams[2] < 0)
                    {
                        labels = (String[])GameEngine.resolveStrings(0, 0, state);
                        tooltips = (String[])GameEngine.resolveStrings(0, 1, state);
                    }

                    state[3] = labels;
                    state[4] = tooltips;
                    ScrollPanel.startList(labels, setupParams[1], tooltips == null? null: tooltips[0], tooltips == null? null: tooltips[1]);
                    int idx;
                    // Linear search for the entry whose id equals setupParams[3]; if none matches,
                    // idx ends equal to the list length.
                    for (idx = 0; idx < ScrollPanel.itemIndices.length && setupParams[3] != ScrollPanel.itemIndices[idx]; idx++);

                    ScrollPanel.selectItem(idx);
                    break;
                }

            case 1: // update
                if (state != null)
                    state[2] = args[0];

                // args[0] is an int array of five bounds values, kept in state[2] when a state
                // exists.
                setupParams = (int[])args[0];
                ScrollPanel.setBounds(setupParams[0], setupParams[1], setupParams[2], setupParams[3], setupParams[4]);
                break;

            case 2: // paint
                ScrollPanel.paint((Graphics)args[0]);
                break;

            case 3: // store selection
                ((int[])state[1])[3] = ScrollPanel.itemIndices[ScrollPanel.selectedIndex];
                break;

            default:
                break;
        }
        return state;
    }
}
