import javax.microedition.lcdui.Graphics;

public final class ScrollPane
{

  public ScrollPane()
  {
    messages = new MessageQueue();
    finished = false;
    font = GameEngine.smallFont;
  }

  /**
   * A non-null s is shown as given; otherwise istr is looked up as text. Both resets leave
   * scrolling at the top.
   */
  final void show(int istr, String s, int istr_gap)
  {
    title = "";
    subtitle = "";
    finished = false;
    if(s != null)
      title = s;
    else
    {
      title = Strings2.getString(istr);
      if(istr == 570360122)
        title = MathUtil.formatText(title, "%s", Integer.toString(1));
    }
    if(istr_gap > 0)
      subtitle = Strings2.getString(istr_gap);
    scrollOffset = 0;
    // Initial wrap at width 80; setBounds rewraps to the animated width each step.
    frames = GameEngine.smallFont.wrapText(title, 80);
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
  public final boolean next()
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

  public final void previous()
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
    swing = MathUtil.interpolate(angle, 1023, 360, 4);
    animate(i);
  }

  final void draw(Graphics graphics)
  {
    Graphics g = graphics;
    ScrollPane S = this;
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
    MathUtil.fillRect(g, S.x + 3, S.y + 3, S.boxWidth + 16 + 16 - 6, S.boxHeight + 16 + 16 - 6, 0x175c9f);
    if(S.scrollOffset > 0)
      draw_up = true;
    if(S.scrollOffset < S.totalLines() - S.visibleLines())
      draw_down = true;
    int arrow_x = Screen.centerX - 9;
    prevButtonY = nextButtonY = 0;
    // Arrows are hidden while an animation step is running.
    if(draw_up && !S.messages.busy)
      GameController.paintSlot(g, 0, prevButtonX = arrow_x, prevButtonY = S.y - 9 - S.swing);
    if(draw_down && !S.messages.busy)
      GameController.paintSlot(g, 1, nextButtonX = arrow_x, nextButtonY = S.y + 16 + 9 + S.boxHeight + S.swing);
    Graphics graphics1 = graphics;
    ScrollPane scrollbox1 = this;
    int k = 0;
    if(font.stringWidth(S.subtitle) > 0)
    {
      int width = font.stringWidth(S.subtitle);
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
    if(messages.busy)
    {
      int a[] = messages.peek();
      switch(a[0])
      {
      case 8: // '\b'
        messages.waitTime += i;
        int duration = messages.waitTime;
        int min = a[1];
        int max = a[2];
        ScrollPane S = this;
        S.visible = true;
        // Width is derived from elapsed time; reaching the target size or running out of time both
        // snap to the target and end the step.
        S.boxWidth = MathUtil.interpolate(duration, max, 90, min);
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
        S.x = (Screen.width >> 1) - (int)(S.boxWidth + 24 >> 1);
        setBounds(S.x, S.y, S.boxWidth, S.boxHeight);
        if(finished)
          messages.next();
        break;

      case 9: // '\t'
        messages.waitTime += i;
        int duration2 = messages.waitTime;
        int min2 = a[1];
        int max2 = a[2];
        ScrollPane S2 = this;
        S2.visible = true;
        // Short text caps the height target so the box does not grow past its content.
        if(S2.totalHeight() < min2)
          min2 = S2.totalHeight();
        S2.boxHeight = MathUtil.interpolate(duration2, max2, 90, min2);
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
          messages.next();
        break;

      // Wait counts step down from the amount set at start, ending at zero or below.
      case 4: // '\004'
        messages.waitTime -= i;
        if(messages.waitTime <= 0)
          messages.next();
        break;
      }
    }
    if(!messages.busy && messages.hasNext())
    {
      int a[] = messages.peek();
      switch(a[0])
      {
      case 8: // '\b'
        ScrollPane S = this;
        // Vertical position is fixed when the width step starts, centred for at most 60 pixels of
        // text and never above 25.
        int i2 = S.totalHeight();
        if(i2 >= 60)
          i2 = 60;
        S.y = (Screen.height >> 1) - (int)(i2 + 24 >> 1);
        if(S.y < 25)
          S.y = 25;
        messages.busy = true;
        break;

      case 9: // '\t'
        messages.busy = true;
        break;

      case 4: // '\004'
        messages.waitTime = a[1];
        messages.busy = true;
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
      frames = GameEngine.smallFont.wrapText(title, w);
  }

  // Closes the box once the text can no longer scroll, or when forced.
  final boolean close(boolean force)
  {
    boolean result = false;
    // Cannot close while an animation is still queued.
    if(messages.hasNext())
      return false;
    // Each call also scrolls one line, so repeated calls page through before closing.
    boolean canScroll = next();
    if(!canScroll || force)
    {
      boxWidth = boxHeight = y = x = 0;
      visible = false;
      result = true;
    }
    return result;
  }

  // Pages on by one line, closing the pane at the end.
  final boolean advance()
  {
    return close(false);
  }

  // Nothing to load per tier: the pane is drawn with fills and the shared font.
  final void prepare(int tier, boolean inLevel)
  {
  }

  private void queueAction(byte actionId, int duration, int delay)
  {
    messages.pushMessage(actionId, duration, delay, 0);
  }

  MessageQueue messages;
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
  public boolean visible;
  public int prevButtonX;
  public int prevButtonY;
  public int nextButtonX;
  public int nextButtonY;
  private boolean finished;
  private char frames[][];
}
