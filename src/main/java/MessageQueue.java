/*
 * Producers push actions at the tail, and the consumer peeks at the head, sets busy while that
 * action runs, and calls next to drop it and reset progress for the following action. pushCommand
 * and pushValue fill the unused fields with 0.
 */
import java.util.Vector;

/**
 * FIFO of int[4] actions: {id, a, b, c}. busy and waitTime track progress of the head item.
 */
public final class MessageQueue
{

  public MessageQueue()
  {
    busy = false;
    waitTime = 0;
  }

  public final void clear()
  {
    // The size is read once before the loop because each removal shrinks items.
    int i = items.size();
    for(int j = 0; j < i; j++)
      removeFirst();

    busy = false;
    waitTime = 0;
  }

  public final void pushCommand(byte action)
  {
    pushMessage(action, 0, 0, 0);
  }

  public final void pushValue(byte action, int a)
  {
    pushMessage(action, a, 0, 0);
  }

  public final void pushMessage(byte action, int a, int b, int c)
  {
    int vec[] = new int[4];
    vec[0] = action;
    vec[1] = a;
    vec[2] = b;
    vec[3] = c;
    items.addElement(vec);
  }

  public final boolean hasNext()
  {
    if(items.size() > 0)
      return true;
    else
      return false;
  }

  public final int[] peek()
  {
    // Vector.firstElement throws on an empty queue, so callers check hasNext first.
    return (int[])items.firstElement();
  }

  private void removeFirst()
  {
    items.removeElementAt(0);
  }

  public final void next()
  {
    busy = false;
    waitTime = 0;
    removeFirst();
  }

  public Vector items = new Vector();
  int waitTime;
  boolean busy;
}
