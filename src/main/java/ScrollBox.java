import javax.microedition.lcdui.Graphics;

public final class ScrollBox
{

  public ScrollBox()
  {
    queue = new ActionQueue();
    finished = false;
    font = GameEngine.font;
  }

  /**
   * A non-null s is shown as given; otherwise istr is looked up as text. Both resets leave
   * scrolling at the top.
   */
  final void init(int istr, String s, int istr_gap)
  {
    title = "";
    subtitle = "";
    finished = false;
    if(s != null)
      title = s;
    else
    {
      title = GameEngine.getText(istr);
      if(istr == 570360122)
        title = GameEngine.formatString(title, Integer.toString(1));
    }
    if(istr_gap > 0)
      subtitle = GameEngine.getText(istr_gap);
    scrollOffset = 0;
    // Initial wrap at width 80; setBounds rewraps to the animated width each step.
    frames = GameEngine.font.wrapText(title, 80);
    // Width grows to 80 over 200 time units, then height to at most 60 over 150; they run in
    // sequence, not together.
    queueAction((byte)8, 80, 200);
    queueAction((byte)9, 60, 150);
    animate(0);
  }

  /**
   * Only counts once the open animation has finished. Returns false when already at the last
   * position, so a caller can tell the end was reached.
   */
  public final boolean scrollDown()
  {
    if(!finished)
      return false;
    boolean flag = true;
    int i = 0;
    // With fewer lines than fit, the limit stays 0 and no scrolling happens.
    if(visibleLines() <= totalLines())
      i = totalLines() - visibleLines();
    if(scrollOffset == i)
      flag = false;
    scrollOffset = Math.min(scrollOffset + 1, i);
    return flag;
  }

  public final void scrollUp()
  {
    scrollOffset = Math.max(0, scrollOffset - 1);
  }

  /**
   * Whole lines only: height 50 with a 12-pixel font gives 4 lines.
   */
  private int visibleLines()
  {
    if(font == null || title == null)
      return 0;
    else
      return contentHeight / font.getHeight();
  }

  private int totalLines()
  {
    if(frames == null)
      return 0;
    else
      return frames[1].length;
  }

  private int totalHeight()
  {
    if(font == null || title == null)
      return 0;
    else
      return totalLines() * font.getHeight();
  }

  final void update(int i)
  {
    // Angle wraps in 0..1023 and is mapped to a swing of up to 4 pixels for the arrow bob.
    angle += i;
    angle &= 0x3ff;
    swing = GameEngine.mapRange(angle, 1023, 360, 4);
    animate(i);
  }

  final void paint(Graphics graphics)
  {
    Graphics g = graphics;
    ScrollBox S = this;
    boolean up = false;
    boolean down = false;
    boolean draw_up = false;
    boolean draw_down = false;
    g.setColor(0x033f40);
    // Three nested fills, 1 pixel inset each, then a border at 3; the frame is 16 pixels wider
    // than the content on each side.
    g.fillRect(S.x, S.y, S.boxWidth + 16 + 16, S.boxHeight + 16 + 16);
    g.setColor(0x4776ac);
    g.fillRect(S.x + 1, S.y + 1, S.boxWidth + 16 + 16 - 2, S.boxHeight + 16 + 16 - 2);
    g.setColor(0x95acbc);
    g.fillRect(S.x + 2, S.y + 2, S.boxWidth + 16 + 16 - 4, S.boxHeight + 16 + 16 - 4);
    GameEngine.drawBorder(g, S.x + 3, S.y + 3, S.boxWidth + 16 + 16 - 6, S.boxHeight + 16 + 16 - 6, 0x175c9f);
    if(S.scrollOffset > 0)
      draw_up = true;
    if(S.scrollOffset < S.totalLines() - S.visibleLines())
      draw_down = true;
    int arrow_x = GameEngine.rightEdge - 4;
    // Arrows are hidden while an animation step is running.
    if(draw_up && !S.queue.busy)
      ArrowRenderer.drawArrow(g, 0, arrow_x, S.y - 9 - S.swing);
    if(draw_down && !S.queue.busy)
      ArrowRenderer.drawArrow(g, 1, arrow_x, S.y + 16 + 9 + S.boxHeight + S.swing);
    Graphics graphics1 = graphics;
    ScrollBox scrollbox1 = this;
    int k = 0;
    if(font.measureWidth(S.subtitle) > 0)
    {
      int width = font.measureWidth(S.subtitle);
      font.drawString(graphics1, S.subtitle, S.textX + ((S.contentWidth >> 1) - (width >> 1)), S.textY - font.getHeight());
    }
    for(int i = 0; i < S.visibleLines(); i++)
    {
      int idx = i + S.scrollOffset;
      // Skips lines that fall outside either index table of the current wrap.
      if(idx >= S.frames[1].length || idx >= S.frames[2].length)
        continue;
      font.drawCharsClipped(graphics1, S.frames[0], S.frames[1][idx], S.frames[2][idx], S.textX, S.textY + k, 0, 0, 500, 500, 20);
      k += font.getHeight();
    }

  }

  // Action 8 grows the box width, 9 grows the height, 4 waits.
  private void animate(int i)
  {
    if(queue.busy)
    {
      int a[] = queue.peek();
      switch(a[0])
      {
      case 8: // '\b'
        queue.step += i;
        int duration = queue.step;
        int min = a[1];
        int max = a[2];
        ScrollBox S = this;
        S.animating = true;
        // Width is derived from elapsed time; reaching the target size or running out of time both
        // snap to the target and end the step.
        S.boxWidth = GameEngine.mapRange(duration, max, 90, min);
        if(S.boxWidth >= min)
        {
          S.boxWidth = min;
          finished = true;
        } else
        if(duration >= max)
        {
          S.boxWidth = min;
          finished = true;
        } else
        {
          finished = false;
        }
        // Recentres horizontally on each step as the width changes.
        S.x = (GameEngine.getScreenWidth() >> 1) - (int)(S.boxWidth + 24 >> 1);
        setBounds(S.x, S.y, S.boxWidth, S.boxHeight);
        if(finished)
          queue.reset();
        break;

      case 9: // '\t'
        queue.step += i;
        int duration2 = queue.step;
        int min2 = a[1];
        int max2 = a[2];
        ScrollBox S2 = this;
        S2.animating = true;
        // Short text caps the height target so the box does not grow past its content.
        if(S2.totalHeight() < min2)
          min2 = S2.totalHeight();
        S2.boxHeight = GameEngine.mapRange(duration2, max2, 90, min2);
        if(S2.boxHeight >= min2)
        {
          S2.boxHeight = min2;
          finished = true;
        } else
        if(duration2 >= max2)
        {
          S2.boxHeight = min2;
          finished = true;
        } else
        {
          finished = false;
        }
        setBounds(S2.x, S2.y, S2.boxWidth, S2.boxHeight);
        if(finished)
          queue.reset();
        break;

      // Wait counts step down from the amount set at start, ending at zero or below.
      case 4: // '\004'
        queue.step -= i;
        if(queue.step <= 0)
          queue.reset();
        break;
      }
    }
    if(!queue.busy && queue.hasItems())
    {
      int a[] = queue.peek();
      switch(a[0])
      {
      case 8: // '\b'
        ScrollBox S = this;
        // Vertical position is fixed when the width step starts, centred for at most 60 pixels of
        // text and never above 25.
        int i2 = S.totalHeight();
        if(i2 >= 60)
          i2 = 60;
        S.y = (GameEngine.getScreenHeight() >> 1) - (int)(i2 + 24 >> 1);
        if(S.y < 25)
          S.y = 25;
        queue.busy = true;
        break;

      case 9: // '\t'
        queue.busy = true;
        break;

      case 4: // '\004'
        queue.step = a[1];
        queue.busy = true;
        break;
      }
    }
  }

  private void setBounds(int x, int y, int w, int h)
  {
    this.x = x;
    this.y = y;
    boxWidth = w;
    boxHeight = h;
    textX = x + 12;
    textY = y + 12;
    contentWidth = w;
    contentHeight = h;
    // Rewrapping here keeps line counts in step with the current width.
    if(title != null)
      frames = GameEngine.font.wrapText(title, w);
  }

  // Closes the box once the text can no longer scroll, or when forced.
  final boolean hide(boolean force)
  {
    boolean result = false;
    // Cannot close while an animation is still queued.
    if(queue.hasItems())
      return false;
    // Each call also scrolls one line, so repeated calls page through before closing.
    boolean canScroll = scrollDown();
    if(!canScroll || force)
    {
      boxWidth = boxHeight = y = x = 0;
      animating = false;
      result = true;
    }
    return result;
  }

  private void queueAction(byte actionId, int duration, int delay)
  {
    queue.enqueue(actionId, duration, delay, 0);
  }

  ActionQueue queue;
  static BitmapFont font;
  private String title;
  private String subtitle;
  private int angle;
  private int swing;
  int textX;
  int textY;
  int contentWidth;
  int contentHeight;
  int scrollOffset;
  public int x;
  private int y;
  private int boxWidth;
  private int boxHeight;
  public boolean animating;
  private boolean finished;
  private char frames[][];
}
