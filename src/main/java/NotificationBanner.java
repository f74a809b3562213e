/*
 * A top-of-screen banner scrolls a message across a black strip and can show a stats row with a
 * meter sprite and three icon-value pairs. showBanner accepts a message only if its priority
 * number is not above the current one, loads and measures the text, and starts the slide-down
 * transition if the banner was hidden. update advances the transition and message timers and moves
 * the text according to style, while paint uses shown, transitioning and fadeTime to place the
 * strip and stats. init must run before a stats paint so meterSprite exists, and stats must be set
 * whenever hasIcon is true.
 */
import javax.microedition.lcdui.Graphics;

// Notification banner / ticker view
public final class NotificationBanner
{
    /**
     * Time since the message started; it drives textX, and some styles clamp it or restart it.
     */
    private int slideTime;
    /**
     * Lower numbers win; reset restores 5.
     */
    private int bannerPriority;
    /**
     * Time into the show or hide transition; update ends the transition at 200.
     */
    private int fadeTime;
    /**
     * Pixel width of text in primaryPaint, measured once per message.
     */
    private int textWidth;
    
    int textId;
    int style;
    String text;
    ArmyRoster stats;
    boolean shown;
    boolean transitioning;
    
    /**
     * paintBackground skips the text when this is exactly 0.
     */
    private int textX;
    
    boolean sticky;
    boolean hasIcon;
    
    /**
     * Gap between stat groups: six widths of the digit "4".
     */
    private final int padding;
    
    public static Sprite meterSprite;
    
    private static final int kBLINK_ANIMATION = 600;
    
    public NotificationBanner ()
    {
        // GameController.primaryPaint must exist before a banner is built.
        padding = GameController.primaryPaint.stringWidth("4") * 6;
    }
    
    final void init ()
    {
        // Loaded once for all banners; the archive copy is evicted after the Sprite is built. init
        // hides the banner without starting a transition.
        if (meterSprite == null)
        {
            meterSprite = new Sprite(ResourceLoader.loadResource(33555456));
            ResourceArchive.evictResource(33555456);
        }
        shown = false;
    }
    
    /**
     * update calls this every frame while the banner is hidden, so a hidden banner accepts any
     * priority up to 5.
     */
    final void reset ()
    {
        text = "";
        textId = 0;
        bannerPriority = 5;
        slideTime = 0;
        sticky = false;
    }
    
    final void show (final int textId_, final int style_)
    {
        // Priority 0 replaces any message whose priority is 0 or higher.
        showBanner(textId_, 0, null, style_, false);
    }
    
    final void showBanner (final int bannerId_, final int priority, final String text_, final int style_, final boolean isSticky)
    {
        // E.g. with a current priority of 2, a new message at 3 is rejected and one at 2 replaces
        // it.
        if (priority > bannerPriority)
            return;
        
        final ArgbColor f_ = GameController.primaryPaint;
        
        textX = 0;
        slideTime = 0;
        style = style_;
        sticky = isSticky;        
        
        reset();
        
        // Stored after reset, which would otherwise put it back to 5.
        bannerPriority = priority;
        
        // A nonzero id loads the text from the archive; otherwise the given string is used and
        // textId stays 0.
        if (bannerId_ != 0)
        {
            text = ResourceArchive.readString(bannerId_);
            textId = bannerId_;
        }
        else
            text = text_;
        
        textWidth = f_.stringWidth(text);
        
        // A replacement while already shown swaps the text without a new transition.
        if (!shown)
            setVisible(true);
    }
    
    final void update (final int bannerDeltaTime)
    {
        if (transitioning)
        {
            // The transition timer ends at 200 whichever way the banner is moving.
            fadeTime += bannerDeltaTime;
            if (fadeTime >= 200)
            {
                fadeTime = 0;
                transitioning = false;
            }
        }

        if (shown)
        {
            slideTime += bannerDeltaTime;
            switch(style)
            {
                case 2:                    
                {
                	// Style 2 slides in from the right toward centre until 2500, holds centred
                	// until 3100, slides out to the left, and at 5600 clears and hides the banner.
                	if (slideTime <= 2500)
                    {
						textX = GameCanvas.screenWidth - (DisplayUtil.scaleValue(slideTime, 2500, 90, GameCanvas.screenWidth >> 1) + (textWidth >> 1));
						return;
                    }
                    else if (slideTime >= 5600)
                    {
                        this.reset();
                        setVisible(false);
                        return;
                    }
                    else if (slideTime >= 2500 && slideTime < 2500 + kBLINK_ANIMATION)
                    {
                        textX = GameCanvas.centerX - (textWidth >> 1);
                        return;
                    }
                    else if (slideTime >= 2500 + kBLINK_ANIMATION)
                    {
                        // Measured from 3100, so it reaches 2500 just as the 5600 cut-off hides
                        // the banner.
                        int blinkTime = slideTime - (2500 + kBLINK_ANIMATION);
                        textX = (GameCanvas.screenWidth >> 1) - (textWidth >> 1) - DisplayUtil.scaleValue(blinkTime, 2500, 90, (GameCanvas.screenWidth >> 1) + (textWidth >> 1));
                    }
                    break;
                }
                case 3:
                {
                	// Style 3 works like style 2 but has no centred hold, so between 2500 and 3100
                	// textX keeps its last value; at 5600 it clears the message and restarts the
                	// timer while staying shown.
                	if (slideTime <= 2500)
	                {
						textX = GameCanvas.screenWidth - DisplayUtil.scaleValue(slideTime, 2500, 90, (GameCanvas.screenWidth >> 1) + (textWidth >> 1));
						return;
	                }
	                else if (slideTime >= 5600)
	                {
	                    this.reset();
	                    slideTime = 0;
	                    return;
	                }
	                else if (slideTime >= 2500 + kBLINK_ANIMATION)
	                {
	                    int blinkTime = slideTime - (2500 + kBLINK_ANIMATION);
	                    textX = (GameCanvas.screenWidth >> 1) - (textWidth >> 1) - DisplayUtil.scaleValue(blinkTime, 2500, 90, (GameCanvas.screenWidth >> 1) + (textWidth >> 1));
	                }
	                break;
                }
                case 4:
                {
                	// Style 4 slides in once; clamping slideTime to 2500 keeps the text at its
                	// final position.
                	final int blinkLength = 2500;
                    
                    if (slideTime < blinkLength)
                    {
						textX = GameCanvas.screenWidth - DisplayUtil.scaleValue(slideTime, blinkLength, 90, (GameCanvas.screenWidth >> 1) + (textWidth >> 1));
                        return;
                    }
                    else
                    {
                    	slideTime = blinkLength;
						textX = GameCanvas.screenWidth - DisplayUtil.scaleValue(slideTime, blinkLength, 90, (GameCanvas.screenWidth >> 1) + (textWidth >> 1));
                        return;
                    }
                }
                default:
                {
                	final int blinkStartTime = 1000;
                	final int blinkRecoveryTime = 8000;
                
	                // Text wider than the screen scrolls from the right edge until fully off the
	                // left over 8000, then loops; narrower text slides in over 1000 and stays
	                // centred, e.g. screen 240 and text 100 end at x 70.
	                if (textWidth > GameCanvas.screenWidth)
	                {
	                    if (slideTime >= blinkRecoveryTime)
	                        slideTime = 0;                      
	                    
	                    textX = DisplayUtil.lerp(GameCanvas.screenWidth, -textWidth, slideTime, blinkRecoveryTime);
	                }
	                else
	                {
	                    if (slideTime >= blinkStartTime)
	                        slideTime = blinkStartTime;
	                    
	                    textX = DisplayUtil.lerp(GameCanvas.screenWidth, (GameCanvas.screenWidth >> 1) - (textWidth >> 1), slideTime, blinkStartTime);
	                }
	                break;
                }
            }
        }
        else
        {
            reset();
        }
    }
    
    /**
     * Strip and stats move between 0 and resting offsets of 8 and 12 during a transition, rest
     * there while shown, and sit at 0 when hidden, where the strip covers only rows -9 to 6.
     */
    final public void paint (final Graphics g, final int meterValue, final int meterMax)
    {
        int tickerOffset, statsOffset;
        
        if (transitioning)
        {
            tickerOffset = 0;
            statsOffset = 0;
            
            if (shown)
            {
                tickerOffset = DisplayUtil.scaledOffset(0, 8, fadeTime);
                statsOffset = DisplayUtil.scaledOffset(0, 12, fadeTime);
            }
            else
            {
                tickerOffset = DisplayUtil.lerp(8, 0, fadeTime, 200);
                statsOffset = DisplayUtil.lerp(12, 0, fadeTime, 200);
            }

            this.paintBackground(g, tickerOffset);
            if (hasIcon)
                this.paintStats(g, meterValue, meterMax, statsOffset);
        }
        else if (shown && !transitioning)
        {
            this.paintBackground(g, 8);
            if (hasIcon)
                this.paintStats(g, meterValue, meterMax, 12);
        }
        else
        {
            this.paintBackground(g, 0);
            if (hasIcon)
                this.paintStats(g, meterValue, meterMax, 0);
        }
    }

    private void paintBackground (final Graphics g, final int yOffset)
    {
        g.setColor(0);
        // The strip starts 9 pixels above yOffset and is 16 high.
        g.fillRect(0, yOffset - 9, GameCanvas.screenWidth, 16);
        if (shown && !transitioning)
        {
            // Text is drawn at y 0 only once the banner is shown and settled.
            if (textX != 0)
            {
                GameController.primaryPaint.drawString(g, text, textX, 0);
            }
        }
    }
    
    private void paintStats (final Graphics g, final int meterValue, final int meterMax, final int statsOffsetY)
    {
        final StringBuffer buffer_ = new StringBuffer();
        final ArgbColor font_ = GameController.primaryPaint;
        
        // draw the sprite, then cover the part given by meterValue / meterMax
        if (!Config.hideMeter && stats.slotA >= 3)
        {
            final int offset_ = 9;
            int batteryWidth = meterSprite.getWidth();
            final int batteryHeight = meterSprite.getHeight();
            final int shownWidth = batteryWidth - offset_;
            batteryWidth = DisplayUtil.lerp(shownWidth - 1, 0, meterValue, meterMax);
            final int pixToCover = shownWidth - batteryWidth;

            meterSprite.draw(g, 0, statsOffsetY);
            
            g.setColor(0);
            g.fillRect(offset_ + pixToCover - 1, statsOffsetY, batteryWidth, batteryHeight);

            g.setColor(130, 130, 130);
            g.fillRect(offset_ + pixToCover - 1, statsOffsetY + 2, batteryWidth, 1);
        }

        // Groups are laid out right to left from the screen edge, each an icon then its number;
        // each step left subtracts padding plus the next icon width, and the leftmost group is
        // moved 2 more pixels and formatted with the flag set to true.
        int drawX = GameCanvas.screenWidth - ((padding >> 1) + Profile.rightIcon.getWidth());
        
        // rightmost value
        Profile.rightIcon.draw(g, drawX, statsOffsetY + 2);
        DisplayUtil.appendFormatted(stats.rightValue, buffer_, false);
        font_.drawString(g, buffer_.toString(), drawX + Profile.rightIcon.getWidth(), statsOffsetY - 1);
        StringBuffer buffer = new StringBuffer();
        
        // middle value
        drawX -= padding + Profile.middleIcon.getWidth();
        Profile.middleIcon.draw(g, drawX, statsOffsetY + 2);
        DisplayUtil.appendFormatted(stats.middleValue, buffer, false);
        font_.drawString(g, buffer.toString(), drawX + Profile.middleIcon.getWidth(), statsOffsetY - 1);
        StringBuffer buffer_3 = new StringBuffer();
        
        // leftmost value
        drawX -= padding + Profile.leftIcon.getWidth() + 2;
        Profile.leftIcon.draw(g, drawX, statsOffsetY + 2);
        DisplayUtil.appendFormatted(stats.leftValue, buffer_3, true);
        font_.drawString(g, buffer_3.toString(), drawX + Profile.leftIcon.getWidth(), statsOffsetY - 1);
    }

    private void setVisible (final boolean flag)
    {
        // Every change of visibility starts a 200-long transition.
        shown = flag;
        transitioning = true;
    }
}
