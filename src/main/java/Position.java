/**
 * One worker marker of GameState: world position and its own index in the marker table, so a
 * scan with GameState.nextMarker can resume after it.
 */
public final class Position {
    int x;
    int y;
    int next;
}
