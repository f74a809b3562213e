/**
 * Scripted sequence: each advance moves to the next step and queues waits (action 4, duration) and
 * text (action 5, text id).
 */
public final class GameScheduler
{

  public static void advance()
  {
    // Pre-increment: step must start at -1 for case 0 to run first.
    switch(++step)
    {
    case 0: // '\0'
      actions.enqueue((byte)5, 570360328);
      actions.enqueue((byte)5, 570360329);
      ready = true;
      break;

    case 1: // '\001'
      actions.enqueue((byte)4, 700);
      actions.enqueue((byte)5, 570360330);
      actions.enqueue((byte)5, 570360331);
      actions.enqueue((byte)5, GameEngine.useAltCue ? 570360333 : 570360332);
      ready = true;
      break;

    case 2: // '\002'
      actions.enqueue((byte)4, 700);
      actions.enqueue((byte)5, 570360334);
      ready = true;
      Unit u = null;
      // Stops at the first unit of kind 0; with none, u ends as the last unit checked, or stays
      // null if there are no units.
      for(int i = 0; i < entries.unitCount && (u = entries.units[i]).kind != 0; i++);
      // A null unit falls back to the 0,0 position form.
      schedule(u, 0, 0, 1);
      break;

    case 3: // '\003'
      actions.enqueue((byte)4, 700);
      actions.enqueue((byte)5, 570360335);
      ready = true;
      break;

    case 4: // '\004'
      ready = true; 
      break;

    // Leaves ready unset, unlike most steps.
    case 5: // '\005'
      actions.enqueue((byte)4, 500);
      actions.enqueue((byte)5, 570360336);
      actions.enqueue((byte)5, 570360337);
      break;

    case 6: // '\006'
      actions.enqueue((byte)5, 570360338);
      ready = true;
      break;

    case 7: // '\007'
      actions.enqueue((byte)5, 570360339);
      actions.enqueue((byte)5, 570360340);
      ready = true;
      break;

    case 8: // '\b'
      entries.selectNextUnit();
      actions.enqueue((byte)4, 700);
      actions.enqueue((byte)5, 570360341);
      ready = true;
      break;

    case 9: // '\t'
      actions.enqueue((byte)4, 500);
      actions.enqueue((byte)5, 570360342);
      ready = true;
      break;

    case 10: // '\n'
      actions.enqueue((byte)4, 500);
      actions.enqueue((byte)5, 570360343);
      actions.enqueue((byte)5, 570360344);
      actions.enqueue((byte)5, 570360345);
      ready = true;
      break;

    case 11: // '\013'
      ready = true; 
      break;

    case 12: // '\f'
      actions.enqueue((byte)4, 1000);
      actions.enqueue((byte)5, 570360346);
      actions.enqueue((byte)5, 570360347);
      ready = true;
      break;

    case 13: // '\r'
      entries.selectNextUnit();
      break;

    case 14: // '\016'
      actions.enqueue((byte)5, 570360349);
      ready = true;
      break;

    case 15: // '\017'
      actions.enqueue((byte)4, 2000);
      actions.enqueue((byte)5, 570360350);
      actions.enqueue((byte)5, 570360351);
      ready = true;
      break;

    case 16: // '\020'
      actions.enqueue((byte)4, 1000);
      actions.enqueue((byte)5, 570360352);
      ready = true;
      break;

    case 17: // '\021'
      actions.enqueue((byte)4, 2000);
      actions.enqueue((byte)5, 570360353);
      ready = true;
      break;

    case 18: // '\022'
      actions.enqueue((byte)4, 1500);
      actions.enqueue((byte)5, 570360354);
      ready = true;
      // The extra text is added unless icons are enabled and their target is in state 0 with type
      // index 0.
      if(!Icons.enabled
         || !(Icons.target != null && Icons.target.state == 0 && Icons.target.typeIndex == 0))
        actions.enqueue((byte)5, 570360355);
      break;

    case 19: // '\023'
      actions.enqueue((byte)4, 1000);
      actions.enqueue((byte)5, 570360356);
      ready = true;
      break;

    case 20: // '\024'
      actions.enqueue((byte)4, 1000);
      actions.enqueue((byte)5, 570360357);
      ready = true;
      break;

    case 21: // '\025'
      actions.enqueue((byte)4, 1000);
      actions.enqueue((byte)5, 570360358);
      ready = true;
      break;

    case 22: // '\026'
      actions.enqueue((byte)4, 1000);
      actions.enqueue((byte)5, 570360359);
      break;
    }
  }

  /**
   * A unit is flagged directly; with no unit the coordinates are stored instead.
   */
  public static void schedule(Unit u, int x, int y, int type)
  {
    busy = true;
    pendingIndex = 0;
    pendingType = (byte)type;
    if(u != null)
      u.pending = true;
    else
    {
      pendingX = x;
      pendingY = y;
      hasPending = true;
    }
  }

  /**
   * Clears every unit flag, so entries must be set before this is called.
   */
  public static void reset()
  {
    int i;
    busy = hasPending = false;
    pendingX = pendingY = 0;
    for(i = 0; i < entries.unitCount; i++)
      entries.units[i].pending = false;

  }

  public static int step;
  public static boolean pausing;
  public static boolean ready;
  public static Army entries;
  public static ActionQueue actions;
  public static int pendingX;
  public static int pendingY;
  public static boolean busy;
  public static int pendingIndex;
  public static boolean hasPending;
  public static byte pendingType;
  public static int counter;
}
