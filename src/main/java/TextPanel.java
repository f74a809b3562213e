/*
 * Shows a scrollable text box that grows open in two animated steps and then pages through wrapped
 * text. load reads the text, queues a width-growth command and a height-growth command on the
 * CommandQueue, and starts the first one at once; step must then be called each frame to run the
 * queue, and paint draws the current frame. While the box grows, setBounds rewraps the text to the
 * current width, so the line count and the final height follow the width. advance and scrollUp
 * move the view one line at a time, and reset closes the box once the growth has finished and the
 * text cannot scroll further.
 */
import javax.microedition.lcdui.Graphics;

public final class TextPanel
{
    CommandQueue           animator     = new CommandQueue();
    /**
     * Static, so every panel shares the paint set by the most recent constructor.
     */
    static ArgbColor font;
    private String         text;
    private String         title;
    private int            phase;
    private int            offset;
    int                    textX;
    int                    textY;
    int                    textWidth;
    int                    viewHeight;
    int                    scrollPos;
    public int             x;
    private int            y;
    private int            width;
    private int            height;
    public boolean         changed;
    private boolean        done;
    /**
     * Row 0 holds the characters, and rows 1 and 2 hold the start and end index of each wrapped
     * line, as paint reads them.
     */
    private char           lines[][];
    
    public TextPanel()
    {
        font = GameController.primaryPaint;
    }
    
    final void load(int id, String s, int titleId)
    {
        text = "";
        title = "";
        done = false;

        if (s != null)
        {
            text = s;
        }
        else
        {            
            text = ResourceArchive.readString(id);

            // The level number is added as an int before it becomes a string, so currentLevel 4
            // gives "5".
            if (id == 570360124)
            {
                // put the level number into the text
                text = DisplayUtil.replaceFirst(text, "%s", GameCanvas.currentLevel + 1 + "");
            }
        }

        if (titleId > 0)
        {
            title = ResourceArchive.readString(titleId);
        }

        scrollPos = 0;

        // This first wrap at width 100 lets updateAnimation(0) size the box height before any
        // setBounds call has rewrapped the text.
        lines = GameController.primaryPaint.wrapText(text, 100);

        queueAnimation((byte) 8, 100, 200);
        queueAnimation((byte) 9, 115, 150);

        // With nothing yet active, this starts the width command at once and fixes the box's
        // vertical position.
        updateAnimation(0);
    }

    public final boolean advance()
    {
        // Stays false until a growth command has set done, so the box does not scroll while it is
        // opening.
        if (!done)
        {
            return false;
        }

        boolean moved = true;
        int maxScroll = 0;

        // Example: with 10 lines and 4 visible, maxScroll is 6; when more lines fit than exist,
        // scrolling stays at 0.
        if (visibleLines() <= lineCount())
        {
            maxScroll = lineCount() - visibleLines();
        }
        else
        {
            maxScroll = 0;
        }

        int previous = scrollPos;

        scrollPos = Math.min(scrollPos + 1, maxScroll);

        if (scrollPos == previous)
        {
            moved = false;
        }

        return moved;
    }

    public final void scrollUp()
    {
        scrollPos = Math.max(0, scrollPos - 1);
    }

    private int visibleLines()
    {
        if (font == null || text == null)
        {
            return 0;
        }
        else
        {
            // Only whole lines count: a viewHeight of 115 with a line height of 14 gives 8.
            return viewHeight / font.lineHeight();
        }
    }

    private int lineCount()
    {
        if (lines == null)
        {
            return 0;
        }
        else
        {
            return lines[1].length;
        }
    }

    private int totalHeight()
    {
        if (font == null || text == null)
        {
            return 0;
        }
        else
        {
            return lineCount() * font.lineHeight();
        }
    }

    final void step(int delta)
    {
        phase += delta;
        // Masking wraps phase to 0..1023, so the arrow bobbing repeats without the counter
        // overflowing.
        phase &= 1023;
        offset = DisplayUtil.scaleValue(phase, 1023, 360, 4);
        updateAnimation(delta);
    }

    final void paint(Graphics graphics)
    {
        graphics.setColor(212800);
        // The box is 16 pixels wider than the text on each side; three rectangles, each inset 1
        // pixel, form the border before the inner fill at inset 3.
        graphics.fillRect(x, y, width + 16 + 16, height + 16 + 16);
        graphics.setColor(4683436);
        graphics.fillRect(x + 1, y + 1, width + 16 + 16 - 2, height + 16 + 16 - 2);
        graphics.setColor(9809084);
        graphics.fillRect(x + 2, y + 2, width + 16 + 16 - 4, height + 16 + 16 - 4);
        DisplayUtil.fillRect(graphics, x + 3, y + 3, width + 16 + 16 - 6, height + 16 + 16 - 6, 1531039);
        boolean canScrollUp = scrollPos > 0;
        boolean canScrollDown = scrollPos < lineCount() - visibleLines();

        int arrowX = GameCanvas.rightEdge - 6;

        // Arrows are hidden while an animation runs and bob up and down by offset.
        if (canScrollUp && !animator.active)
        {
            Config.drawArrow(graphics, 0, arrowX, y - 12 - offset);
        }

        if (canScrollDown && !animator.active)
        {
            Config.drawArrow(graphics, 1, arrowX, y + 16 + 12 + height + offset);
        }

        int lineY = 0;

        // A title with no width is not drawn; otherwise it is centred over the text area, one line
        // above the text.
        if (font.stringWidth(title) > 0)
        {
            int titleWidth = font.stringWidth(title);
            font.drawString(graphics, title, textX + ((textWidth >> 1) - (titleWidth >> 1)), textY - font.lineHeight());
        }

        for (int row = 0; row < visibleLines(); ++row)
        {
            int index = row + scrollPos;

            // These guards stop at the end of the text even when fewer lines remain than fit in
            // the view.
            if (index >= lines[1].length)
            {
                break;
            }

            if (index >= lines[2].length)
            {
                break;
            }

            int lineStart = lines[1][index];
            int lineEnd = lines[2][index];
            font.drawChar(graphics, lines[0], lineStart, lineEnd, textX, textY + lineY, 0, 0, 500, 500, 20);
            lineY += font.lineHeight();
        }
    }

    private void updateAnimation(int delta)
    {
        // Runs the current command first; a command that finishes here is popped, so the next one
        // can start in the same call below.
        if (animator.active)
        {
            int[] command = animator.peek();

            switch (command[0])
            {
                case 4:
                    // Command 4 is a wait: elapsed counts down from command[1] and the command is
                    // popped when it reaches zero.
                    animator.elapsed -= delta;

                    if (animator.elapsed <= 0)
                    {
                        animator.pop();
                    }
                    
                    break;
                
                case 8:
                    animator.elapsed += delta;
                    int maxAmount = command[1];
                    int totalTime = command[2];
                    done = false;
                    changed = true;
                    width = DisplayUtil.scaleValue(animator.elapsed, totalTime, 90, maxAmount);

                    // The growth ends when either the scaled width reaches the target or the time
                    // runs out, and width is then set exactly to the target.
                    if (width >= maxAmount)
                    {
                        done = true;
                        width = maxAmount;
                    }
                    else if (animator.elapsed >= totalTime)
                    {
                        done = true;
                        width = maxAmount;
                    }

                    // Re-centres horizontally, for example screenWidth 240 and width 100 give x =
                    // 120 - 66 = 54.
                    x = (GameCanvas.screenWidth >> 1) - (width + 16 + 16 >> 1);
                    setBounds(x, y, width, height);

                    if (done)
                    {
                        animator.pop();
                    }

                    break;
                
                case 9:
                    animator.elapsed += delta;
                    int limit = command[1];
                    int duration = command[2];
                    done = false;
                    changed = true;
                    int newHeight = limit;
                    
                    // The height target is capped at the text's full height, so short text gets a
                    // shorter box.
                    if (totalHeight() < newHeight)
                    {
                        newHeight = totalHeight();
                    }
                    
                    height = DisplayUtil.scaleValue(animator.elapsed, duration, 90, newHeight);

                    if (height >= newHeight)
                    {
                        done = true;
                        height = newHeight;
                    }
                    else if (animator.elapsed >= duration)
                    {
                        done = true;
                        height = newHeight;
                    }

                    setBounds(x, y, width, height);

                    if (done)
                    {
                        animator.pop();
                    }

                    break;
            }
        }

        if (!animator.active && animator.hasPending())
        {
            int[] command = animator.peek();
            int boxHeight;

            switch (command[0])
            {
                case 4:
                    animator.elapsed = command[1];
                    animator.active = true;
                    return;
                
                case 8:
                    boxHeight = totalHeight();
                    if (boxHeight >= 115)
                    {
                        boxHeight = 115;
                    }

                    // Centres the box for its final height, capped at 115, and keeps it at least
                    // 25 pixels from the top; screenHeight 320 gives 160 - 73 = 87.
                    y = (GameCanvas.screenHeight >> 1) - (boxHeight + 16 + 16 >> 1);

                    if (y < 25)
                    {
                        y = 25;
                    }

                    animator.active = true;
                    return;
                
                case 9:
                    animator.active = true;
            }
        }
    }

    private void setBounds(int x, int y, int width, int height)
    {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.textX = x + 16;
        this.textY = y + 16;
        textWidth = width;
        viewHeight = height;

        if (text != null)
        {
            // Rewraps the text at every size change, so lineCount and totalHeight always reflect
            // the current width.
            lines = GameController.primaryPaint.wrapText(text, width);
        }
    }

    final boolean reset(boolean override)
    {
        boolean result = false;

        // Refuses to close while commands are queued.
        if (animator.hasPending())
        {
            return false;
        }

        // The advance call itself scrolls one line when it can, so a call that returns false has
        // still moved the text down.
        boolean end = !advance();

        if (end || override)
        {
            x = 0;
            y = 0;
            width = 0;
            height = 0;
            changed = false;
            result = true;
        }

        return result;
    }

    private void queueAnimation(byte command, int amount, int time)
    {
        animator.enqueue(command, amount, time, 0);
    }
}
