/*
 * A centred text box that shows a wrapped string and scrolls it one line at a time. show resets
 * the box and queues a width-growing action and then a height-growing action on its own
 * MessageQueue. update advances the bobbing angle and steps those actions, while draw paints a
 * layered frame, arrows when lines lie above or below, a centred subtitle and the visible lines.
 * next and previous scroll; close and advance empty the box once no action is pending and the text
 * can scroll no further.
 */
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
   * A non-null text is shown as given; otherwise textId is looked up as text. Both resets leave
   * scrolling at the top.
   */
  final void show(int textId, String text, int subtitleId)
  {
    title = "";
    subtitle = "";
    finished = false;
    if(text != null)
      title = text;
    else
    {
      title = ResourceArchive.getString(textId);
      // For this one text id, "%s" is replaced by "1".
      if(textId == 570360122)
        title = MathUtil.formatText(title, "%s", Integer.toString(1));
    }
    if(subtitleId > 0)
      subtitle = ResourceArchive.getString(subtitleId);
    scrollOffset = 0;
    // The first wrap uses width 80, the width queued below, and setBounds wraps again as the box
    // grows. Row 1 holds one entry per wrapped line, so its length is the line count.
    wrappedLines = GameEngine.smallFont.wrapText(title, 80);
    queueAction((byte)8, 80, 200);
    queueAction((byte)9, 60, 150);
    // With delta 0 nothing grows; the call only starts the first queued action, setting y and busy
    // before the first update.
    animate(0);
  }

  public final boolean next()
  {
    // Scrolling is refused until an animation step has set finished.
    if(!finished)
      return false;
    boolean moved = true;
    int limit = 0;
    // limit is the number of lines that do not fit: 7 lines with 4 visible gives 3, and next
    // returns false once the offset is 3. Text that fits gives limit 0.
    if(visibleLines() <= totalLines())
      limit = totalLines() - visibleLines();
    if(scrollOffset == limit)
      moved = false;
    scrollOffset = Math.min(scrollOffset + 1, limit);
    return moved;
  }

  public final void previous()
  {
    scrollOffset = Math.max(0, scrollOffset - 1);
  }

  private int visibleLines()
  {
    if(font == null || title == null)
      return 0;
    else
      return contentHeight / font.getHeight();
  }

  private int totalLines()
  {
    if(wrappedLines == null)
      return 0;
    else
      return wrappedLines[1].length;
  }

  private int totalHeight()
  {
    if(font == null || title == null)
      return 0;
    else
      return totalLines() * font.getHeight();
  }

  final void update(int delta)
  {
    angle += delta;
    // The angle wraps within 0..1023, giving one full sine cycle per 1024 units scaled by 4 for
    // the arrow bob.
    angle &= 0x3ff;
    swing = MathUtil.sineWave(angle, 1023, 360, 4);
    animate(delta);
  }

  final void draw(Graphics g)
  {
    boolean drawUp = false;
    boolean drawDown = false;
    g.setColor(0x033f40);
    // The frame is the box plus 16 pixels on each side, and each inner layer is inset by one more
    // pixel.
    g.fillRect(x, y, boxWidth + 16 + 16, boxHeight + 16 + 16);
    g.setColor(0x4776ac);
    g.fillRect(x + 1, y + 1, boxWidth + 16 + 16 - 2, boxHeight + 16 + 16 - 2);
    g.setColor(0x95acbc);
    g.fillRect(x + 2, y + 2, boxWidth + 16 + 16 - 4, boxHeight + 16 + 16 - 4);
    MathUtil.fillRect(g, x + 3, y + 3, boxWidth + 16 + 16 - 6, boxHeight + 16 + 16 - 6, 0x175c9f);
    if(scrollOffset > 0)
      drawUp = true;
    if(scrollOffset < totalLines() - visibleLines())
      drawDown = true;
    int arrowX = Screen.centerX - 9;
    // Hidden arrows leave Y at 0, since the button coordinates are only stored when an arrow is
    // drawn.
    prevButtonY = nextButtonY = 0;
    if(drawUp && !messages.busy)
      GameController.drawArrow(g, 0, prevButtonX = arrowX, prevButtonY = y - 9 - swing);
    if(drawDown && !messages.busy)
      GameController.drawArrow(g, 1, nextButtonX = arrowX, nextButtonY = y + 16 + 9 + boxHeight + swing);
    int lineY = 0;
    if(font.stringWidth(subtitle) > 0)
    {
      int width = font.stringWidth(subtitle);
      font.drawString(g, subtitle, textX + ((contentWidth >> 1) - (width >> 1)), textY - font.getHeight());
    }
    for(int i = 0; i < visibleLines(); i++)
    {
      int idx = i + scrollOffset;
      // Lines are skipped rather than drawn when the offset runs past the wrapped rows, which can
      // happen after a rewrap at a new width.
      if(idx >= wrappedLines[1].length || idx >= wrappedLines[2].length)
        continue;
      font.drawCharsClipped(g, wrappedLines[0], wrappedLines[1][idx], wrappedLines[2][idx], textX, textY + lineY, 0, 0, 500, 500, 20);
      lineY += font.getHeight();
    }

  }

  // Action 8 grows the box width, 9 grows the height, 4 waits.
  private void animate(int delta)
  {
    if(messages.busy)
    {
      int[] action = messages.peek();
      switch(action[0])
      {
      case 8:
        // For actions 8 and 9 waitTime counts elapsed time upward, while action 4 counts it down
        // from action[1].
        messages.waitTime += delta;
        int widthElapsed = messages.waitTime;
        int targetWidth = action[1];
        int widthDuration = action[2];
        visible = true;
        // At 90 degrees the curve eases out. With target 80, duration 200 and elapsed 100, pct is
        // 50, so sinDegrees receives 45 and the result is scaled by 80/1024.
        boxWidth = MathUtil.sineWave(widthElapsed, widthDuration, 90, targetWidth);
        if(boxWidth >= targetWidth)
        {
          boxWidth = targetWidth;
          finished = true;
        } else
        if(widthElapsed >= widthDuration)
        {
          boxWidth = targetWidth;
          finished = true;
        } else
        {
          finished = false;
        }
        x = (Screen.width >> 1) - (boxWidth + 24 >> 1);
        setBounds(x, y, boxWidth, boxHeight);
        if(finished)
          messages.next();
        break;

      case 9:
        messages.waitTime += delta;
        int heightElapsed = messages.waitTime;
        int targetHeight = action[1];
        int heightDuration = action[2];
        visible = true;
        if(totalHeight() < targetHeight)
          targetHeight = totalHeight();
        boxHeight = MathUtil.sineWave(heightElapsed, heightDuration, 90, targetHeight);
        if(boxHeight >= targetHeight)
        {
          boxHeight = targetHeight;
          finished = true;
        } else
        if(heightElapsed >= heightDuration)
        {
          boxHeight = targetHeight;
          finished = true;
        } else
        {
          finished = false;
        }
        setBounds(x, y, boxWidth, boxHeight);
        if(finished)
          messages.next();
        break;

      case 4:
        messages.waitTime -= delta;
        if(messages.waitTime <= 0)
          messages.next();
        break;
      }
    }
    // When the head action ended above, the next one starts in the same call.
    if(!messages.busy && messages.hasNext())
    {
      int[] action = messages.peek();
      switch(action[0])
      {
      case 8:
        int textHeight = totalHeight();
        if(textHeight >= 60)
          textHeight = 60;
        // The box is centred on at most 60 pixels of text plus 24 and kept at least 25 from the
        // top. A screen height of 320 with text 100 high gives y = 160 - 42 = 118.
        y = (Screen.height >> 1) - (textHeight + 24 >> 1);
        if(y < 25)
          y = 25;
        messages.busy = true;
        break;

      case 9:
        messages.busy = true;
        break;

      case 4:
        messages.waitTime = action[1];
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
    if(title != null)
      wrappedLines = GameEngine.smallFont.wrapText(title, w);
  }

  // Closes the box once the text can no longer scroll, or when forced.
  final boolean close(boolean force)
  {
    boolean result = false;
    if(messages.hasNext())
      return false;
    // next scrolls as well as testing, so a call that does not close still moves one line down.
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

  private void queueAction(byte action, int target, int duration)
  {
    messages.pushMessage(action, target, duration, 0);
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
  private char[][] wrappedLines;
}
