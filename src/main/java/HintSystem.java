/**
 * Scripted sequence: each next() moves to the next step and queues waits (action 4, duration) and
 * text (action 5, text id).
 */
public final class HintSystem
{

  public static void next()
  {
    // Pre-increment: index must start at -1 for case 0 to run first.
    switch(++index)
    {
    case 0:
      queue.pushValue((byte)5, 570360459);
      queue.pushValue((byte)5, 570360460);
      active = true;
      break;

    case 1:
      queue.pushValue((byte)4, 700);
      queue.pushValue((byte)5, 570360461);
      queue.pushValue((byte)5, 570360462);
      queue.pushValue((byte)5, SoftKeys.leftHanded ? 570360464 : 570360463);
      active = true;
      break;

    case 2:
      queue.pushValue((byte)4, 700);
      queue.pushValue((byte)5, 570360465);
      active = true;
      Actor u = null;
      // Stops at the first unit with job 0; with none, u ends as the last unit checked, or stays
      // null if there are no units.
      for(int i = 0; i < model.unitCount && (u = model.actors[i]).job != 0; i++);
      // A null unit falls back to the 0,0 position form.
      pointAt(u, 0, 0, 1);
      break;

    case 3:
      queue.pushValue((byte)4, 700);
      queue.pushValue((byte)5, 570360466);
      active = true;
      break;

    case 4:
      active = true; 
      break;

    // Leaves active unset, unlike most steps.
    case 5:
      queue.pushValue((byte)4, 500);
      queue.pushValue((byte)5, 570360467);
      queue.pushValue((byte)5, 570360468);
      break;

    case 6:
      queue.pushValue((byte)5, 570360469);
      active = true;
      break;

    case 7:
      queue.pushValue((byte)5, 570360470);
      queue.pushValue((byte)5, 570360471);
      active = true;
      break;

    case 8:
      model.activateRandomUnit();
      queue.pushValue((byte)4, 700);
      queue.pushValue((byte)5, 570360472);
      active = true;
      break;

    case 9:
      queue.pushValue((byte)4, 500);
      queue.pushValue((byte)5, 570360473);
      active = true;
      break;

    case 10:
      queue.pushValue((byte)4, 500);
      queue.pushValue((byte)5, 570360474);
      queue.pushValue((byte)5, 570360475);
      queue.pushValue((byte)5, 570360476);
      active = true;
      break;

    case 11:
      active = true; 
      break;

    case 12:
      queue.pushValue((byte)4, 1000);
      queue.pushValue((byte)5, 570360477);
      queue.pushValue((byte)5, 570360478);
      active = true;
      break;

    case 13:
      model.activateRandomUnit();
      break;

    case 14:
      queue.pushValue((byte)5, 570360480);
      active = true;
      break;

    case 15:
      queue.pushValue((byte)4, 2000);
      queue.pushValue((byte)5, 570360481);
      queue.pushValue((byte)5, 570360482);
      active = true;
      break;

    case 16:
      queue.pushValue((byte)4, 1000);
      queue.pushValue((byte)5, 570360483);
      active = true;
      break;

    case 17:
      queue.pushValue((byte)4, 2000);
      queue.pushValue((byte)5, 570360484);
      active = true;
      break;

    case 18:
      queue.pushValue((byte)4, 1500);
      queue.pushValue((byte)5, 570360485);
      active = true;
      // The extra text is added unless the panel is open and its target is in state 0 with job
      // type 0.
      if(!ReelPanel.open
         || !(ReelPanel.target != null && ReelPanel.target.state == 0 && ReelPanel.target.jobType == 0))
        queue.pushValue((byte)5, 570360486);
      break;

    case 19:
      queue.pushValue((byte)4, 1000);
      queue.pushValue((byte)5, 570360487);
      active = true;
      break;

    case 20:
      queue.pushValue((byte)4, 1000);
      queue.pushValue((byte)5, 570360488);
      active = true;
      break;

    case 21:
      queue.pushValue((byte)4, 1000);
      queue.pushValue((byte)5, 570360489);
      active = true;
      break;

    case 22:
      queue.pushValue((byte)4, 1000);
      queue.pushValue((byte)5, 570360490);
      break;
    }
  }

  /**
   * A unit is flagged directly; with no unit the coordinates are stored instead.
   */
  public static void pointAt(Actor u, int x, int y, int type)
  {
    arrowVisible = true;
    angle = 0;
    arrowDirection = (byte)type;
    if(u != null)
      u.pointedAt = true;
    else
    {
      arrowX = x;
      arrowY = y;
      arrowEnabled = true;
    }
  }

  /**
   * Clears every unit's pointedAt flag, so model must be set before this is called.
   */
  public static void reset()
  {
    int i;
    arrowVisible = arrowEnabled = false;
    arrowX = arrowY = 0;
    for(i = 0; i < model.unitCount; i++)
      model.actors[i].pointedAt = false;

  }

  public static int index;
  public static boolean disabled;
  public static boolean active;
  public static GameState model;
  public static MessageQueue queue;
  public static int arrowX;
  public static int arrowY;
  public static boolean arrowVisible;
  public static int angle;
  public static boolean arrowEnabled;
  public static byte arrowDirection;
  public static int bobOffset;
}
