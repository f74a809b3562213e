import javax.microedition.lcdui.Graphics;

public final class ScrollPanel
{
  //the text output layout
  public static BitmapFont textLayout;

  //drawing modes
  private static final int LIST     = 1;
  private static final int TEXT     = 2;
  private static final int PROGRESS = 3;
  private static final int VIEW     = 4;
  private static final int TIMEOUT  = 5;

  //timeout after info screen display (millisec)
  private static final int VIEW_TIMEOUT = 3000;

  //scroll panel drawing modes
  public static int mode;

  //progress bar state (percentage)
  public static int progress;

  //accumulated time (for blinking text)
  private static int elapsedTime;

  //optional title and caption
  private static char[] titleChars;
  private static char[] lineLengths;
  private static char[] lineStarts;
  private static char[] captionChars;

  //scroll panel area
  private static int areaX, areaY;
  private static int areaWidth, areaHeight;
  private static int layoutFlags;

  //whether area data is complete
  public static boolean ready;

  //text list processing
  private static char[][] wrappedLines;
  private static int visibleLines;
  private static int contentHeight;
  private static int scrollOffset;
  private static boolean dragging;
  private static int lastTouchY;

  //current selection
  public static int selectedIndex;

  //item array into which to place content (text, lists, images) to be displayed
  private static Object[] items;
  public static int[] itemIndices;

  //scroll panel view
  private static SpriteSheet itemView;

  //view display duration (millisec)
  private static int pendingDelay;

  //scroll action repetition delay
  private static int repeatTimer;

  //whether to paint scroll panel at all
  public static boolean paintEnabled = true;

  //whether to reset the area to full screen on next mode start
  private static boolean firstLayout = true;

  //whether the area was last laid out for a portrait screen
  private static boolean portrait = false;

  //layout position scratchpad (x, width) (y, height)
  private static int[] result = new int [2];

  /**
   * Set basic parameters common to all display modes.
   *
   * @param newMode      a LIST/TEXT/PROGRESS/VIEW value
   */
  public static void startMode(int newMode)
  {
    ready = false;

    //set content display mode
    mode = newMode;

    //set panel to full screen if it hasn't been positioned yet
    if(firstLayout)
    {
      areaX      = 0;
      areaY      = 0;
      areaWidth  = Screen.width;
      areaHeight = Screen.height;
      layoutFlags = 0;
    }
    else
    {
      //remember position for later use with same window
      firstLayout = true;
    }

    //reset earlier parameters (may be changed by future setups, too)
    itemView       = null;
    items          = null;
    wrappedLines   = null;
    progress       = 0;
    setCaptions(null, null);
  }

  /**
   * Prepare for item list display.
   *
   * @param itemIDs      name of each item
   * @param markers      flags that designate items to be included
   * @param title        list title (optional)
   * @param caption      second title row (optional)
   */
  public static void startList(String[] itemIDs, int markers, String title, String caption)
  {
    //set panel mode (destroys earlier panel settings)
    startMode(LIST);

    //build name list with preselected items
    int itemLimit = Math.min(itemIDs.length, 32);
    int itemCount = 0;
    for(int i = 0; i < itemLimit; i++)
    {
      int marker = Hash.bitMasks[i];
      if((markers & marker) == marker) itemCount++;
    }
    Object[] choiceNames = new Object [itemCount];
    int[] choiceIndices  = new int [itemCount];
    for(int i = 0, index = 0; i < itemLimit; i++)
    {
      int marker = Hash.bitMasks[i];
      if((markers & marker) == marker)
      {
        choiceNames[index] = itemIDs[i];
        choiceIndices[index++] = i;
      }
    }

    items = choiceNames;
    itemIndices = choiceIndices;
    selectedIndex = 0;

    //set up title graphics
    setCaptions(title, caption);

    //activate new list display
    updateContent();
  }

  /**
   * Lays out the optional title and caption shown above the panel.
   */
  private static void setCaptions(String title, String caption)
  {
    titleChars   = null;
    lineStarts   = null;
    lineLengths  = null;
    captionChars = null;
    if(title != null)
    {
      char[][] textLines = textLayout.wrapText(title, Math.min(Screen.width * 9 / 10, Screen.height * 9 / 10));
      titleChars    = textLines[0];
      lineStarts    = textLines[1];
      lineLengths   = textLines[2];
    }
    if      (caption != null) captionChars = caption.toCharArray();
  }

  /**
   * Prepare for text display.
   *
   * @param text  description text for this panel
   */
  public static void startText(String text)
  {
    startMode(TEXT);

    items = new String[]{text};
    setCaptions(null, null);

    //activate new text display
    updateContent();
  }


  /**
   * Prepare for progress display.
   *
   * @param caption      first line(s) above panel
   */
  public static void startProgress(String caption)
  {
    startMode(PROGRESS);

    pendingDelay = 0;

    setCaptions(caption, null);

    //activate new progress display
    updateContent();
  }

  /**
   * Prepare for graphics display.
   *
   * @param view     sprite to display
   */
  public static void startView(SpriteSheet view)
  {
    startMode(VIEW);
    itemView = view;
    pendingDelay = VIEW_TIMEOUT;

    updateContent();
  }

  /**
   * Lays out current panel items.
   */
  private static void updateContent()
  {
    String text = null;
    switch(mode)
    {
      case LIST:
        //set content
        StringBuffer itemText = new StringBuffer(50 << 2);
        for(int i = 0; i < items.length; i++)
        {
          //centering marker and item name
          itemText.append('\u000b').append(items[i]).append('\n');
        }
        //split content into multiple lines (using text draw/layout service)
        text = itemText.toString();
        break;
      case TEXT:
        text = (String)items[0];
        break;
      case PROGRESS:
        //use current area size
        layoutArea(areaWidth, areaHeight);
        break;
      case VIEW:
        layoutArea(itemView.frameWidth(), itemView.frameHeight());
        break;
    }

    //generate display content
    if(text != null) layoutText(text);

    //show results
    ready = true;
  }

  /**
   * Given possibly multiple--line text content, lay out text lines (wrapping at proportional pitch).
   *
   * @param text     content to be displayed
   */
  private static void layoutText(String text)
  {
    if(text != null)
    {
      wrappedLines  = textLayout.wrapText(text, areaWidth - 4);
      visibleLines  = Math.min(wrappedLines[1].length * 3, (areaHeight - 4) / textLayout.getHeight());
      contentHeight = wrappedLines[1].length * 3 * textLayout.getHeight();
      scrollOffset  = 0;

      //determine panel area to position required area
      int textAreaWidth = 0;
      //wrap content horizontally
      if((layoutFlags & 0x40) != 0)
      {
        for(int i = 0; i < wrappedLines[3].length; i++)
        {
          textAreaWidth = Math.max(wrappedLines[3][i], textAreaWidth);
        }
        textAreaWidth += 5;
      }
      else
      {
        textAreaWidth = areaWidth;
      }
      layoutArea(textAreaWidth + 4, visibleLines * textLayout.getHeight() + 4);
    }
  }

  /**
   * Selects the item at the given index (wrapping around at the list ends) and scrolls it into view.
   *
   * @param index     item index to be processed
   */
  public static void selectItem(int index)
  {
    if(mode == LIST)
    {
      //wrap selection around list ends
      selectedIndex = (index + items.length) % items.length;

      //update scroll position
      if(contentHeight > areaHeight - 4)
      {
        int itemLength = ScrollPanel.textLayout.getHeight() * 3;
        int partialItemLength = scrollOffset % itemLength;
        int firstClickableIndex = (scrollOffset / itemLength) + (partialItemLength > 0 ? 1 : 0);
        int remainder = (areaHeight - 4) % itemLength;
        int lastClickableIndex = firstClickableIndex + ((visibleLines / 3) - (((itemLength - partialItemLength) % itemLength > remainder) ? 2 : 1));
        //scroll selection into view
        if     (selectedIndex < firstClickableIndex) scrollOffset = selectedIndex * itemLength;
        else if(selectedIndex > lastClickableIndex) scrollOffset = (selectedIndex + 1) * itemLength - (areaHeight - 4);
      }
    }
  }

  /**
   * Processes key and touch input and timers for the current panel.
   *
   * @param time     time since last call (in ms)
   */
  public static void tick(int time)
  {
    //do nothing if display not ready
    if(!ready) return;

    //accumulate elapsed time (for blinking text)
    elapsedTime += time;

    boolean keyEvent = (SoftKeys.pressedKeys != 0 || TouchInput.released);
    boolean moveUp   = SoftKeys.isDown(256);
    boolean moveDown = SoftKeys.isDown(128);

    //check for repetition depending on current key-pressed status (repeat while key is down)
    if(SoftKeys.isHeld(384))
    {
      if(moveUp || moveDown)           repeatTimer = 500;
      else if((repeatTimer -= time) <= 0)
      {
        if     (SoftKeys.isHeld(256)) moveUp   = true;
        else if(SoftKeys.isHeld(128)) moveDown = true;
        repeatTimer       = 150;
      }
    }

    //prepare to handle text area rect
    int x = areaX;
    int w = areaWidth;
    int y = areaY;
    int h = areaHeight;

    int itemLength;
    switch(mode)
    {
      case LIST:
        //handle navigation
        if(moveUp)
        {
          selectItem(selectedIndex - 1);
          return;
        }
        if(moveDown)
        {
          selectItem(selectedIndex + 1);
          return;
        }
        //check for touch on any of configuration items
        if((TouchInput.pressed || TouchInput.released) && !dragging)
        {
          itemLength = ScrollPanel.textLayout.getHeight() * 3;
          int partialItemLength = scrollOffset % itemLength;
          int firstClickableIndex = (scrollOffset / itemLength) + (partialItemLength > 0 ? 1 : 0);
          int remainder = (h - 4) % itemLength;
          int lastClickableIndex = firstClickableIndex + ((visibleLines / 3) - (((itemLength - partialItemLength) % itemLength > remainder) ? 2 : 1));
          int cx = areaX, cy = areaY, cw = areaWidth, ch = h;
          if(contentHeight > ch)
          {
            cw >>= 1;
            cx += (cw >> 1);
          }
          cy += 2 + (titleChars != null ? lineStarts.length * (ScrollPanel.textLayout.getHeight() >> 1) : 0); // added border and title, as paint draws them
          if(TouchInput.pressed)
          {
            //select the touched item
            int rowY = cy + (itemLength - partialItemLength) % itemLength;
            for(int i = firstClickableIndex; i <= lastClickableIndex; i++)
            {
              if(TouchInput.touchX >= cx && TouchInput.touchX < cx + cw &&
                 TouchInput.touchY >= rowY && TouchInput.touchY <  rowY + itemLength)
              {
                selectItem(i);
                return;
              }
              rowY += itemLength;
            }
          }
          //confirm selection when the selected item is touched on release
          if((TouchInput.released) &&
             (selectedIndex >= firstClickableIndex && selectedIndex <= lastClickableIndex))
          {
            int rowY = cy + selectedIndex * itemLength - scrollOffset;
            if(TouchInput.touchX >= cx && TouchInput.touchX < cx + cw &&
               TouchInput.touchY >= rowY && TouchInput.touchY <  rowY + itemLength)
            {
              SoftKeys.addPending(16777216);
              return;
            }
          }
        }
        //restore full panel area for drag scrolling
        x = areaX;
        w = areaWidth;
        y = areaY;
        h = areaHeight;
        //continue with touch scroll handling
      case TEXT:
        //nothing to scroll if content fits
        if(contentHeight <= h) return;
        itemLength = ScrollPanel.textLayout.getHeight();
        if(TouchInput.pressed)
        {
          //handle touch scrolling inside list
          if(TouchInput.touchX >= x && TouchInput.touchX < x + w &&
             TouchInput.touchY >= y && TouchInput.touchY < y + h)
          {
            //start drag scroll
            dragging     = true;
            lastTouchY   = TouchInput.touchY;
          }
        }
        else if(dragging)
        {
          if(TouchInput.touchDown)
          {
            //get amount to scroll
            itemLength = lastTouchY - TouchInput.touchY;
            //scroll up/down
            if      (itemLength > 0) { moveDown = true; }
            else if (itemLength < 0) { itemLength = -itemLength; moveUp = true; }
            //remember position
            lastTouchY = TouchInput.touchY;
          }
          else
          {
            //stop scrolling
            dragging = false;
          }
        }
        if      (moveUp)
        {
          scrollOffset = Math.max( 0      , scrollOffset - itemLength);
        }
        else if(moveDown)
        {
          scrollOffset = Math.min(contentHeight - (h - 4), scrollOffset + itemLength);
        }
        break;
      case VIEW:
        //start display timer
        if(!Countdown.isStarted())
        {
          Countdown.start(0, pendingDelay);
          return;
        }
        //end view display once delay is up or on key/touch
        if (Countdown.advance(0, time) || keyEvent)
        {
          mode = TIMEOUT;
        }
        break;
      case PROGRESS:
       break;
    }
  }

  /**
   * Draws current list and title/caption onto graphics buffer.
   *
   * @param g             graphics buffer to draw onto
   */
  public static void paint(Graphics g)
  {
    //do nothing if display not ready
    if(!ready) return;

    //check panel for display orientation and adjust accordingly
    if(portrait && !Screen.isPortrait())
    {
      areaX += Math.abs(Screen.width - Screen.height) >> 1;
      areaY -= Math.abs(Screen.width - Screen.height) >> 1;
      portrait = false;
    }
    else if(!portrait && Screen.isPortrait())
    {
      areaX -= Math.abs(Screen.width - Screen.height) >> 1;
      areaY += Math.abs(Screen.width - Screen.height) >> 1;
      portrait = true;
    }

    if(!paintEnabled)
    {
      Delay.sleep(85L);
      return;
    }

    //get basic list area rect / adjust for caption height
    int x  = areaX;
    int y  = areaY + ((titleChars != null && mode == LIST) ? (lineStarts.length > 0 ? (lineStarts.length * (ScrollPanel.textLayout.getHeight() >> 1)) : 0) : 0);
    int w  = areaWidth;
    int h  = areaHeight;

    //clear background
    if(mode != PROGRESS) Background.draw(g);

    //draw initial text centered at top of panel area
    if(titleChars   != null ||
       captionChars != null)
    {
      int lineHeight = ScrollPanel.textLayout.getHeight() + 2;  //added border
      int centerX = x + (w >> 1);
      int titleY = y;
      //render lines bottom-up
      if(captionChars   != null)
      {
        titleY -= lineHeight; //skip to second line bottom
        ScrollPanel.textLayout.drawText(g, captionChars, centerX, titleY);
      }
      if(titleChars != null)
      {
        for(int i = 0; i < lineStarts.length; i++)
        {
          ScrollPanel.textLayout.drawCharsClipped(g, titleChars, lineStarts[i], lineLengths[i], centerX, titleY - lineHeight - ScrollPanel.textLayout.getHeight() * (lineStarts.length - 1 - i), g.getClipX(), g.getClipY(), g.getClipWidth(), g.getClipHeight(), Graphics.HCENTER | Graphics.TOP);
        }
      }
    }

    //draw panel border
    if(mode != VIEW && mode != PROGRESS)
    {
      g.setColor(0xf2b700);
      g.drawRect(x, y, w - 1, h - 1);

      //switch to white and move inside the border
      g.setColor(0xffffff);
      y += 2;
      h -= 4;
      x += 2;
      w -= 4;
    }

    //adjust visible scroll area
    g.setClip(x, y, w, h);
    switch(mode)
    {
      case LIST:
        //highlight bar for selected item
        int barHeight = ScrollPanel.textLayout.getHeight() * 3;
        g.setColor(0xf2b700);
        g.fillRect(x, y + selectedIndex * barHeight - scrollOffset, w, barHeight);
      case TEXT:
        //draw list items (unless view is empty)
        if(wrappedLines != null)
        {
          //draw scroll position indicator
          if(contentHeight > h)
          {
            //fixed-point (10 bit) computation of indicator size and position
            int wheelSize = Math.max(10, (h << 10) / contentHeight * h >> 10);
            int wheelPos  = (scrollOffset << 10) / (contentHeight - h) * (h - wheelSize) >> 10;

            g.fillRect(x + w + 1, y + wheelPos, -1, wheelSize);
          }

          //each line occupies three line heights; start with the first (partially) visible one
          int itemLength = 3 * ScrollPanel.textLayout.getHeight();
          int partialItemLength = scrollOffset % itemLength;
          int rowY = y - partialItemLength + ScrollPanel.textLayout.getHeight();
          int firstVisibleIndex = scrollOffset / itemLength;
          int lastVisibleIndex = firstVisibleIndex + visibleLines / 3 + (partialItemLength > 0 ? 1 : 0);
          if(wrappedLines[1].length > visibleLines / 3)
          {
            int remainder = h % itemLength;
            if(((itemLength - partialItemLength) % itemLength) < remainder) lastVisibleIndex++;
          }
          //draw all rows within the visible area
          for(int row = firstVisibleIndex; row < lastVisibleIndex; row++)
          {
            //process leading markup characters, which apply to the entire line
            boolean show = true;
            int alignment = Graphics.TOP | Graphics.LEFT;
            int markupLength;
            int startX = x;
            for(markupLength = 0;; markupLength++)
            {
              boolean leading = true;
              switch(wrappedLines[0][wrappedLines[1][row] + markupLength])
              {
                case '\u0003':  leading = true;  show  = (elapsedTime % 500 < 250); break;
                case '\u000b':  leading = true;  alignment = Graphics.TOP | Graphics.HCENTER;  startX = x + (w >> 1) - ((w % 2) << 1); break;
                case '\f':      leading = true;  alignment = Graphics.TOP | Graphics.RIGHT;   startX += areaWidth - 4; break;
                default:        leading = false; break;
              }
              if(!leading) break;
            }
            if(show) ScrollPanel.textLayout.drawCharsClipped(g, wrappedLines[0], wrappedLines[1][row] + markupLength, wrappedLines[2][row] - markupLength, startX, rowY, x, y, w, h, alignment);
            rowY += itemLength;
          }
        }
        break;
      case PROGRESS:
        //draw progress bar
        g.setColor(0x000000);
        g.fillRect(x, y, w - 1, h - 1);
        g.setColor(0xf2b700);
        g.drawRect(x, y, w - 1, h - 1);
        g.fillRect(x + 2, y + 2, (w - 4) * progress / 100, h - (2 << 1));
        //re-enable painting
        paintEnabled = true;
        break;
      case TIMEOUT:
        return;
      case VIEW:
        itemView.draw(g, x, y);
        break;
    }
  }

  /**
   * Defines the dialog's drawable area within the given parent scroll panel manager.
   *
   * @param x       horizontal offset within panel manager
   * @param y       vertical offset within panel manager
   * @param w       scroll panel box width
   * @param h       scroll panel box height
   * @param flags   alignment and sizing flags
   */
  public static void setBounds(int x, int y, int w, int h, int flags)
  {
    ready     = false;
    portrait = Screen.isPortrait();

    //smaller screen dimension, used for fill sizes
    int screenSize = Math.min(Screen.width, Screen.height);

    //store requested area
    areaX = x;
    areaY = y;
    areaWidth = w;
    areaHeight = h;
    layoutFlags = flags;

    //horizontal position
    layoutAxis(areaX, areaWidth, screenSize, (layoutFlags & 0x10) != 0, (layoutFlags & 2) != 0,
                    (layoutFlags & 0x100) != 0, (layoutFlags & 0x40) != 0);
    areaX = result[0];
    areaWidth = result[1];
    //vertical position
    layoutAxis(areaY, areaHeight, screenSize, (layoutFlags & 0x20) != 0, (layoutFlags & 8) != 0,
                     (layoutFlags & 0x200) != 0, (layoutFlags & 0x80) != 0);
    areaY = result[0];
    areaHeight = result[1];

    firstLayout = false;
  }

  /**
   * Determines required panel size and position for given content size.
   *
   * @param requiredWidth   required content width
   * @param requiredHeight  required content height
   */
  private static void layoutArea(int requiredWidth, int requiredHeight)
  {
    layoutSlot(areaX, areaWidth, requiredWidth, (layoutFlags & 0x10) != 0, (layoutFlags & 2) != 0,
                    (layoutFlags & 0x40) != 0);
    areaX = result[0];
    areaWidth = result[1];
    layoutSlot(areaY, areaHeight, requiredHeight, (layoutFlags & 0x20) != 0, (layoutFlags & 8) != 0,
                     (layoutFlags & 0x80) != 0);
    areaY = result[0];
    areaHeight = result[1];

    //reset layout flags
    layoutFlags = 0;
  }



  /**
   * Utility for single-axis wrap-content processing.
   */
  private static void layoutAxis(int offset, int size, int screenSize, boolean hCenter, boolean hRight, boolean hFillParent, boolean wrapContent)
  {
    if     (hFillParent || wrapContent)
    {
      //use non-overflowing size value or use max. nonnegative size
      if     (hCenter) size = screenSize;
      else if(hRight ) size = offset;
      else             size = screenSize - offset;
    }
    //parent may be right aligned, center aligned or left (offset-) aligned
    if     (hCenter) offset -= (size >> 1);
    else if(hRight ) offset -= size;

    //pass adjusted values
    result[0] = offset;
    result[1] = size;
  }

  /**
   * Utility for single-direction wrap-content processing.
   */
  private static void layoutSlot(int offset, int size, int required, boolean hCenter, boolean hRight, boolean hFillParent)
  {
    if(hFillParent)
    {
      //center given range if desired
      if      (hCenter) offset += (size - required) >> 1;
      else if (hRight ) offset = size - required;
      //use max. required size for children
      size = required;
    }
    //pass adjusted values
    result[0] = offset;
    result[1] = size;
  }
}
