/*
 * Draws and animates a sliding side menu whose entries are text resource ids, showing four rows
 * inside a clipped black frame. initMenuItems builds the main entry list once from game flags, and
 * setMenuStyle switches between that list, fixed three-entry and two-entry lists and a
 * table-driven list, saving and restoring the selection as it goes. advance must be called each
 * frame with elapsed time to step the open/close slide, the selection scroll and the bobbing
 * highlight and arrows. The instance paint method then reads that shared static state, and
 * itemCount, wrapIndex, currentItemId and itemIdAt map row positions to resource ids for the
 * active style.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen2
{
    /**
     * Top y of the frame and of the clip area; row layout starts here unless a downward scroll
     * starts one row higher.
     */
    private final static int kFrameTop = 100;

    /**
     * Position of the highlighted entry in the active style's list; setMenuStyle resets it to 0
     * for secondary styles.
     */
    public static int selectedIndex;
    /**
     * Picks the item source and layout: 0 is the main list, 1 and 5 have three entries, 2, 3 and 6
     * to 9 have two, and 4 reads a table (see itemCount).
     */
    public static int menuStyle;
    private final static int kFrameHeight = 160;
    public static boolean isOpen = false;
    /**
     * Extra x shift of the selected row; it eases from 0 toward 12 during a scroll and otherwise
     * wobbles around 12.
     */
    public static int highlightOffset;
    public static boolean animating;
    public static boolean scrolling;
    
    /**
     * Time into the open/close slide; advance ends the slide when it reaches 200.
     */
    private static int animElapsed;
    /**
     * phaseA and phaseB are masked with 1023, so they wrap within 0..1023 and drive the arrow bob
     * and the idle highlight wobble.
     */
    private static int phaseA;
    private static int offsetY;
    private static int phaseB;
    /**
     * Set to 53 by paintMenu, so before the first paint advance scales the scroll against 0.
     */
    private static int itemHeight;
    private static int[] menuItemCodes;
    /**
     * Main-list selection kept while a secondary style is active, restored when style 0 or 4 is
     * chosen.
     */
    private static int savedSelection;
    private static int scrollOffset;
    private static int scrollElapsed;
    /**
     * 0 scrolls rows in from one row above the frame with a positive offset; 1 uses a negated
     * offset and starts drawing two entries back.
     */
    public static int scrollDirection;
    
    /**
     * Per-instance counter for the blinking entry; it advances once per drawn row, not once per
     * frame.
     */
    private int blinkCounter = 0;
    
    private static final int kMENU_SELECT_MIDFRAME_TIME = 90;
    /**
     * Length of one selection scroll in delta units; advance clears the scroll when scrollElapsed
     * reaches it.
     */
    private static final int kMENU_SELECT_TOTAL_TIME = 500;
    
    /**
     * Shared paint for every row; its height is used to centre text vertically in a row.
     */
    private static ArgbColor font = GameController.secondaryPaint;
    
    /**
     * Later calls return at once, so flags changed after the first call do not change the list.
     * Order: an optional flags[2] entry, one of two entries chosen by flags[2], an optional
     * flags[0] entry, then six fixed entries, so the list holds 7 to 9 ids; with both flags set it
     * has 9.
     */
    public final static void initMenuItems()
    {
        if (menuItemCodes != null)
        {
            return;
        }
        
        // A Vector collects the variable-length list before it is copied into the int array that
        // itemCount and paint read.
        Vector vector = new Vector();
        
        if (GameCanvas.flags[2])
        {
            vector.addElement(new Integer(570360791));
        }
        
        if (GameCanvas.flags[2])
        {
            vector.addElement(new Integer(570360819));
        }
        else
        {
            vector.addElement(new Integer(570360401));
        }
        
        if (GameCanvas.flags[0])
        {
            vector.addElement(new Integer(570360797));
        }
        
        vector.addElement(new Integer(570360402));
        vector.addElement(new Integer(570360406));
        vector.addElement(new Integer(570360403));
        vector.addElement(new Integer(570360405));
        vector.addElement(new Integer(570360404));
        vector.addElement(new Integer(570360408));
        
        menuItemCodes = new int[vector.size()];
        
        for (int i = 0; i < menuItemCodes.length; i++)
        {
            menuItemCodes[i] = ((Integer)vector.elementAt(i)).intValue();
        }
    }

    public final static void preload()
    {
        ResourceArchive.discardOnRead = true;
        ResourceArchive.discardOnRead = false;
    }

    // Advances menu animations; 'delta' is added to animation and scroll elapsed counters.
    public final static void advance(final int delta)
    {
        // drive opening/closing frame animation
        if (animating)
        {
            // Once animElapsed reaches 200 the slide ends; if the menu was closing, any selection
            // scroll is also cleared so a later open starts still.
            animElapsed += delta;

            if (animElapsed >= 200)
            {
                animElapsed = 0;
                MenuScreen2.animating = false;
                if (!MenuScreen2.isOpen)
                {
                    MenuScreen2.scrollElapsed = 0;
                    MenuScreen2.scrollOffset = 0;
                    MenuScreen2.scrolling = false;
                }
            }
        }

        if (scrolling)
        {
            scrollElapsed += delta;
            // A finished scroll resets the offset and restarts phaseB so the idle wobble starts
            // from its beginning; until then the highlight is eased from 0 to 12 across the scroll
            // time.
            if (scrollElapsed >= kMENU_SELECT_TOTAL_TIME)
            {
                scrollElapsed = 0;
                scrolling = false;
                scrollOffset = 0;
                phaseB = 0;
            }
            else
                highlightOffset = DisplayUtil.lerp(0, 12, scrollElapsed, kMENU_SELECT_TOTAL_TIME);
                    
            // Still runs after a finished scroll, with scrollElapsed back at 0; it derives
            // scrollOffset from elapsed time, total time and itemHeight, and negates it for
            // direction 1, while other directions leave it unchanged.
            switch (scrollDirection)
            {
                case 0:
                    scrollOffset = MenuScreen.fixedToInt(MenuScreen.scaleFixed(scrollElapsed, kMENU_SELECT_TOTAL_TIME, kMENU_SELECT_MIDFRAME_TIME, itemHeight));
                    break;
                case 1:
                    scrollOffset = -DisplayUtil.scaleValue(scrollElapsed, kMENU_SELECT_TOTAL_TIME, kMENU_SELECT_MIDFRAME_TIME, itemHeight);
                    break;

            }
        }
        else
        {
            // Idle: phaseB wraps at 1023 and is scaled with amplitude argument 2, then 12 is added
            // so the selected row rests near the same shift a scroll ends on.
            phaseB += delta;
            phaseB &= 1023;
            highlightOffset = DisplayUtil.scaleValue(phaseB, 1023, 360, 2);
            highlightOffset += 12;
        }
        // offset of the scroll arrows
        phaseA += delta;
        // Same wrap for the arrows with amplitude argument 4; paintMenu adds offsetY to the top
        // arrow and subtracts it from the bottom one.
        phaseA &= 1023;
        offsetY = DisplayUtil.scaleValue(phaseA, 1023, 360, 4);
    }

    /**
     * Needs advance to have run for the current timing. While sliding, paneOffset runs 0 to 27
     * when opening and 27 to 0 when closing, giving an x shift of -27 to 0; at -27 the frame,
     * drawn from x-3 and 27 wide, spans x -30 to -3 and lies off the left edge.
     */
    final void paint(final Graphics g)
    {
    	// regular animation opening/closing pane, if needed
        if (animating)
        {
            final int paneOffset;
            
            if (isOpen)
            {
                DisplayUtil.scaledOffset(0, 33, animElapsed);
                paneOffset = DisplayUtil.scaledOffset(0, 27, animElapsed);
            }
            else
                paneOffset = DisplayUtil.lerp(27, 0, animElapsed, 200);

            paintMenu(g, -(27 - paneOffset), 0);
        }
        // not animating, so draw static
        else if (isOpen && !animating)
        {
            // Closed and not sliding draws nothing.
            paintMenu(g, 0, 0);
        }
    }

    /**
     * Draws the frame, then four rows (three fit, the fourth covers a scroll in progress) clipped
     * to the frame, then the scroll arrows.
     */
    private void paintMenu(final Graphics g, final int xDrawOffset, final int yDrawOffset)
    {
        drawFrame(g, kFrameTop, xDrawOffset, kFrameHeight);
        
        int drawItemIndex_;
        // Three rows of 53 give 159 pixels, filling the 160-pixel frame.
        itemHeight = 53;
        
        // top of the current item; advanced by itemHeight per drawn item
        int itemY = kFrameTop;

        // The first drawn row is the entry before the selection, so the selected entry sits in the
        // second row; e.g. with 9 entries and selectedIndex 0, rows show 8, 0, 1, 2.
        if (scrolling)
        {
            switch (scrollDirection)
            {
                case 0:
                    itemY = kFrameTop - itemHeight;
                    drawItemIndex_ = wrapIndex(selectedIndex, 1);
                    break;
                case 1:
                    drawItemIndex_ = wrapIndex(selectedIndex, 2);
                    break;
                default:
                {
                    drawItemIndex_ = 0;
                    break;
                }
            }

        }
        else
            drawItemIndex_ = wrapIndex(selectedIndex, 1);

        // Clipping hides the spare row and anything shifted by scrollOffset outside the frame; the
        // full-screen clip is restored after the rows.
        g.setClip(0, kFrameTop, GameCanvas.screenWidth, kFrameHeight);
        
        switch(menuStyle)
        {
            case 0:
                for (int i = 0; i < 3 + 1; i++)
                {
                    // Modulo wraps past the last entry, so short lists repeat rows.
                    int idx = (drawItemIndex_ + i) % itemCount();
                    
                    String text = ResourceArchive.readString(menuItemCodes[idx]);
                    
                    // x offset 9 from the menu edge places text inside the 27-wide frame.
                    int xDrawPos_ = xDrawOffset - 3 + 12; 
                    // Centres the font vertically in the row, then applies the scroll shift.
                    int yDrawPos_ = itemY + scrollOffset + (itemHeight >> 1) - (font.getHeight() >> 1);
                    
                    if (idx == selectedIndex)
                        xDrawPos_ += highlightOffset;
                    
                    // Index of the entry that initMenuItems adds under flags[0]: 2 when flags[2]
                    // has put an extra entry first, else 1.
                    int markerIdx = 1;
                    
                    if (GameCanvas.flags[2])
                        markerIdx = 2;
                    
                    if (GameCanvas.flags[0])
                    {
                        // That entry is drawn only while blinkCounter is above 10; the counter
                        // wraps after 20, so it is shown about half the time.
                        if (idx !=  markerIdx || blinkCounter > 10)
                        {
                            font.drawString(g, text, xDrawPos_, yDrawPos_);
                        }
                        
                        blinkCounter++;
                        if (blinkCounter > 20)
                            blinkCounter = 0;
                    }
                    else
                        font.drawString(g, text, xDrawPos_, yDrawPos_);
                    
                    itemY += itemHeight;
                }
                
                // Only style 0 sets this after painting.
                Config.menuPainted = true;
                break;
                
            case 1:
                // Three entries in four rows, so one entry repeats through the modulo.
                for (int i = 0; i < 3 + 1; i++)
                {
                    int idx = (drawItemIndex_ + i) % itemCount();
                    
                    int xDrawPos_ = xDrawOffset - 3 + 12; 
                    int yDrawPos_ = itemY + scrollOffset + (itemHeight >> 1) - (font.getHeight() >> 1);
                    
                    if (idx == selectedIndex)
                        xDrawPos_ += highlightOffset;
                    
                    String text = ResourceArchive.readString(itemIdAt(idx));

                    font.drawString(g, text, xDrawPos_, yDrawPos_);
                    itemY += itemHeight;
                }
                break;
                
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            {
            	// These styles draw exactly two fixed entries and ignore drawItemIndex_,
            	// scrollOffset and font height; with itemY 100 the rows land at y 152 and 205.
            	int curY = itemY + (itemHeight >> 1);
                
		        for (int i = 0; i < 2; i++)
		        {
		            int idx = i;
		            
		            int xDrawPos_ = xDrawOffset - 3 + 12; 
		            int yDrawPos_ = curY + (itemHeight >> 1);
		            
		            String text = ResourceArchive.readString(itemIdAt(idx));
		            
		            if (idx == selectedIndex) {
		                xDrawPos_ = xDrawPos_ + highlightOffset;
		            }
		            else {
		                yDrawPos_ = curY + (itemHeight >> 1);
		                xDrawPos_ = xDrawOffset - 3 + 12;
		            }
		            
		            font.drawString(g, text, xDrawPos_, yDrawPos_);

		            curY += itemHeight;
		        }
		        break;
            }
           
            case 4:
                for (int i = 0; i < 3 + 1; i++)
                {
                    int idx = (drawItemIndex_ + i) % itemCount();
                    
                    // Reads ids straight from the table rather than through itemIdAt.
                    String text = ResourceArchive.readString(Tables.listTextIds[idx]);
                    
                    int xDrawPos_ = xDrawOffset - 3 + 12; 
                    int yDrawPos_ = itemY + scrollOffset + (itemHeight >> 1) - (font.getHeight() >> 1);
                    
                    if (idx == selectedIndex)
                        xDrawPos_ = xDrawPos_ + highlightOffset;
                    
                    font.drawString(g, text, xDrawPos_, yDrawPos_);
                    
                    itemY += itemHeight;
                }
                break;
                
            case 5:
            	for (int i = 0; i < 3 + 1; i++)
	            {
	                int idx = (drawItemIndex_ + i) % itemCount();
	                
	                int xDrawPos_ = xDrawOffset - 3 + 12; 
	                int yDrawPos_ = itemY + scrollOffset + (itemHeight >> 1) - (font.getHeight() >> 1);
	                
	                if (idx == selectedIndex)
	                    xDrawPos_ += highlightOffset;
	                
	                String text = ResourceArchive.readString(itemIdAt(idx));
	                
	                font.drawString(g, text, xDrawPos_, yDrawPos_);
	                itemY += itemHeight;
	            }
                break;
                
            default:
              break;
        }
        
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

        // Arrows are drawn only when the menu is still, above and below the list at x offset 6,
        // bobbing toward it.
        if (!animating)
        {
            Config.drawArrow(g, 1, xDrawOffset - 3 + 15 - 6, 254 - offsetY);
            Config.drawArrow(g, 0, xDrawOffset - 3 + 15 - 6, 94 + offsetY);
        }
    }


    /**
     * Steps index back offset times, wrapping below 0 to count - 1; e.g. count 3, index 0, offset
     * 2 gives 2, then 1. An offset of 0 or less returns index unchanged.
     */
    public final static int wrapIndex(int index, int offset)
    {
        final int count = itemCount();

        for (int i = 0; i < offset; i++)
        {
            index--;
            if (index < 0)
                index = count - 1;
        }
        return index;
    }

    /**
     * Style 0 needs initMenuItems to have built menuItemCodes first; styles not listed give 0.
     */
    public final static int itemCount()
    {
        int menuSize = 0;
        switch(menuStyle)
        {
            case 0:
                menuSize = menuItemCodes.length;
                break;
            case 1:
            case 5:
                menuSize = 3;
                break;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                menuSize = 2;
                break;
            case 4:
                menuSize = Tables.listTextIds.length;
            default:
                break;
        }
        return menuSize;
    }

    /**
     * The modulo keeps the index within the active list. For styles 1 and 5, entries 0 and 1 each
     * pick one of two ids from the current sound or music setting, so the label follows that
     * setting; entry 2 is fixed.
     */
    public final static int currentItemId()
    {
        final int indexLocal = selectedIndex % itemCount();
        
        int text = 0;
        switch(menuStyle)
        {
            case 0:
                text = menuItemCodes[indexLocal];
                break;
            case 1:
            case 5:
                switch (indexLocal)
                {
                    case 0:
                        text = (!AudioController.soundOn)?(570360080):(570360079);
                        break;
                    case 1:
                        text = (!AudioController.musicOn)?(570360082):(570360081);
                        break;
                    case 2:
                        text = 570360104;
                        break;
                    default:
                        break;
                }
                break;
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                text = Tables.choiceTextIds[indexLocal];
                break;                
            case 4:
                text = Tables.listTextIds[indexLocal];
                break;
            default:
                break;
        }
        return text;
    }
    
    /**
     * Same mapping by raw position for the non-main styles used by paintMenu; style 0 and unknown
     * styles give 0.
     */
    private final static int itemIdAt(int indexLocal)
    {
        int text = 0;

        switch(menuStyle)
        {
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
                text = Tables.choiceTextIds[indexLocal];
                break;                
            case 4:
                text = Tables.listTextIds[indexLocal];
                break;
            case 1:
            case 5:
                switch (indexLocal)
                {
                    case 0:
                        text = (!AudioController.soundOn)?(570360080):(570360079);
                        break;
                    case 1:
                        text = (!AudioController.musicOn)?(570360082):(570360081);
                        break;
                    case 2:
                        text = 570360104;
                        break;
                    default:
                        break;
                }
            default:
                break;
        }
        return text;
    }    
    
    /**
     * Secondary styles save the current selection and start at 0; 0 and 4 restore it; other values
     * only save it. Moving between two secondary styles therefore replaces the saved main
     * selection with a secondary index.
     */
    public final static void setMenuStyle(int style)
    {
        menuStyle = style;
        switch(style)
        {      
            case 1:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 3:
            case 2:
                savedSelection = selectedIndex;
                selectedIndex = 0;
                break;
            case 4:
            case 0:
            	selectedIndex = savedSelection;
            	break;
            default:
            	savedSelection = selectedIndex;
            	break;
        }
        
    }
    
    // Draws a small border around the menu
    public final static void drawFrame(Graphics graphics, int menuY, int menuX, int menuHeight)
    {
        graphics.setColor(0);
        graphics.fillRect(menuX - 3, menuY - 2, 25, 1);
        graphics.fillRect(menuX - 3, menuY - 1, 26, 1);
        graphics.fillRect(menuX - 3, menuY, 27, menuHeight);
        graphics.fillRect(menuX - 3, menuY + menuHeight, 26, 1);
        graphics.fillRect(menuX - 3, menuY + menuHeight + 1, 25, 1);
    }
}
