/*
 * Runs a one-line message strip at the top of the screen, with an optional stats row below it.
 * showMessage accepts a message unless a lower priority number is already current. It stores the
 * text and its measured width, then starts a slide-in through setShown. Each tick advances a 200
 * ms slide timer and a per-style phase timer that sets the text's horizontal position. Paint uses
 * both timers to draw the band and the stats row at heights that grow or shrink during the slide.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Shows the messages at the top of the screen.
 */
public final class StatusPanel {
    /**
     * Lower numbers win. reset restores 5, so while nothing is current, any message ranked 5 or
     * lower gets in.
     */
    private int priority;
    boolean shown;
    boolean animating;

    boolean showStats;
    private int slideTimer;

    private int textX;
    /**
     * Milliseconds since the current message started; tick uses it to place the text according to
     * its style.
     */
    private int phaseTimer;
    private int textWidth;
    
    int style;
    String text;
    int textId;
    Army stats;
    boolean hasIcon;
    
    public StatusPanel() {
        GameEngine.initialize();
    }

    final void reset() {
        text = "";
        textId = 0;
        priority = 5;
        phaseTimer = 0;
        hasIcon = false;
    }

    /**
     * Priority 0 is accepted unless the current message has a negative priority.
     */
    final void showText(int textId, int style) {
        showMessage(textId, 0, null, style, false);
    }

    final void showMessage(int textId, int priority, String text, int style, boolean hasIcon) {
        // For example, with 2 current, an incoming 3 is dropped and an incoming 2 replaces it.
        if (priority > this.priority) {
            return;
        }
        BitmapFont font = GameEngine.statusFont;
        textX = 0;
        phaseTimer = 0;
        this.style = style;
        // reset() clears text, priority and the icon flag, so it must run before they are
        // stored.
        reset();
        this.hasIcon = hasIcon;
        this.priority = priority;
        // A nonzero id takes precedence, and the text argument is then ignored.
        if (textId != 0) {
            this.text = GameEngine.getText(textId);
            this.textId = textId;
        } else {
            this.text = text;
        }
        // The width is measured once here; tick uses it to center the text and to decide whether
        // it must scroll.
        textWidth = font.measureWidth(this.text);
        // A replacing message arriving while the strip is already shown does not restart the
        // slide.
        if (!shown) {
            setShown(true);
        }
    }

    final void tick(int msDelta) {
        if (animating) {
            slideTimer += msDelta;
            if (slideTimer >= 200) {
                slideTimer = 0;
                animating = false;
            }
        }
        if (shown) {
            phaseTimer += msDelta;
            switch (style) {
                // Style 2 slides in from the right for 2500 ms, holds until 3100, slides out left,
                // then hides at 5600. With a 176-pixel screen and 60-pixel text, the travel is 88
                // + 30 = 118, so the text ends at 176 − 118 = 58.
                case 2:
                    if (phaseTimer <= 2500) {
                        textX = GameEngine.screenWidth - GameEngine.fromFixed(GameEngine.sineCurve(phaseTimer, 2500, 90,
                                (GameEngine.screenWidth >> 1) + (textWidth >> 1)));
                        break;
                    } else if (phaseTimer >= 5600) {
                        reset();
                        setShown(false);
                        break;
                    } else if (phaseTimer >= 2500 && phaseTimer < 3100) {
                        textX = GameEngine.screenCenterX - (textWidth >> 1);
                        break;
                    } else if (phaseTimer >= 3100) {
                        int t = phaseTimer - 3100;
                        textX = (GameEngine.screenWidth >> 1) - (textWidth >> 1) - GameEngine.fromFixed(GameEngine.sineCurve(t, 2500, 90,
                                (GameEngine.screenWidth >> 1) + (textWidth >> 1)));
                        break;
                    } else {
                        break;
                    }
                // Style 3 follows style 2 but restarts at 5600 instead of hiding, so it repeats.
                // It has no hold branch, so textX keeps its last slide-in value until 3100.
                case 3:
                    if (phaseTimer <= 2500) {
                        textX = GameEngine.screenWidth - GameEngine.fromFixed(GameEngine.sineCurve(phaseTimer, 2500, 90,
                                (GameEngine.screenWidth >> 1) + (textWidth >> 1)));
                        break;
                    } else if (phaseTimer >= 5600) {
                        reset();
                        phaseTimer = 0;
                        break;
                    } else if (phaseTimer >= 2500 + 600) {
                        int t2 = phaseTimer - (2500 + 600);
                        textX = (GameEngine.screenWidth >> 1) - (textWidth >> 1) - GameEngine.fromFixed(GameEngine.sineCurve(t2, 2500, 90,
                                (GameEngine.screenWidth >> 1) + (textWidth >> 1)));
                        break;
                    } else {
                        break;
                    }
                // Style 4 travels the full screen plus text width, so the text leaves the left
                // edge; after 2500 ms it restarts from the right edge.
                case 4:
                    if (phaseTimer < 2500) {
                        textX = GameEngine.screenWidth - GameEngine.fromFixed(GameEngine.sineCurve(phaseTimer, 2500, 90,
                                GameEngine.screenWidth + textWidth));
                        break;
                    } else {
                        phaseTimer = 2500;
                        phaseTimer = 0;
                        textX = GameEngine.screenWidth - GameEngine.fromFixed(GameEngine.sineCurve(phaseTimer, 2500, 90,
                                GameEngine.screenWidth + textWidth));
                        break;
                    }
                default:
                    // Text wider than the screen loops from the right edge to fully off the left
                    // every 8000 ms. Shorter text slides to center in 1000 ms and stays there.
                    if (textWidth > GameEngine.screenWidth) {
                        if (phaseTimer >= 8000) {
                            phaseTimer = 0;
                        }
                        textX = GameEngine.lerp(GameEngine.screenWidth, -(textWidth), phaseTimer, 8000);
                        break;
                    } else {
                        if (phaseTimer >= 1000) {
                            phaseTimer = 1000;
                        }
                        textX = GameEngine.lerp(GameEngine.screenWidth, (GameEngine.screenWidth >> 1) - (textWidth >> 1), phaseTimer, 1000);
                        break;
                    }
            }
        } else {
            // Resetting on every hidden tick keeps priority at 5 while nothing is shown.
            reset();
        }
    }

    public final void paint(Graphics graphics, int x, int y) {
        if (animating) {
            // While showing, the heights grow to 7 and 12 through lerpTransition; while hiding,
            // they shrink linearly over the same 200 ms.
            int statusHeight = 0;
            int statsHeight = 0;
            if (shown) {
                statusHeight = GameEngine.lerpTransition(0, 7, slideTimer);
                statsHeight = GameEngine.lerpTransition(0, 12, slideTimer);
            } else {
                statusHeight = GameEngine.lerp(7, 0, slideTimer, 200);
                statsHeight = GameEngine.lerp(12, 0, slideTimer, 200);
            }
            paintBackground(graphics, statusHeight);
            if (showStats) {
                paintStats(graphics, x, y, statsHeight);
            }
            return;
        }
        if (shown && !animating) {
            paintBackground(graphics, 7);
            if (showStats) {
                paintStats(graphics, x, y, 12);
                return;
            }
            return;
        }
        paintBackground(graphics, 0);
        if (showStats) {
            paintStats(graphics, x, y, 0);
        }
    }

    private void paintBackground(Graphics graphics, int yOffset) {
        graphics.setColor(0);
        // The 16-pixel band starts 11 pixels above yOffset. When hidden (offset 0), only rows 0 to
        // 4 remain on screen.
        graphics.fillRect(0, yOffset - 11, GameEngine.screenWidth, 16);
        // The text is drawn only once the slide has settled; a textX of 0 also suppresses it.
        if (!shown || animating || textX == 0) {
            return;
        }
        GameEngine.statusFont.drawString(graphics, text, textX, 0);
    }

    private void paintStats(Graphics graphics, int x, int y, int offsetY) {
        StringBuffer buffer = new StringBuffer();
        BitmapFont font = GameEngine.statusFont;
        if (!ArrowRenderer.timerHidden && stats.level >= 3) {
            // The bar shrinks from 39 pixels to 0 as x goes toward y, and is shown only from level
            // 3 on.
            int percent = GameEngine.lerp(39, 0, x, y);
            graphics.setColor(13421772);
            graphics.fillRect(0, offsetY, 40, 9);
            graphics.setColor(65280);
            graphics.fillRect(0, offsetY + 1, 40 - percent, 7);
        }
        // Three counters run right to left: workers, materials, gold. Each icon sits 8 pixels left
        // of its number, and each number gets a fresh buffer because the append helpers add to
        // what is already there.
        Icons.bonusBIcon.draw(graphics, 110, offsetY + 2);
        GameEngine.appendNumber(stats.freeWorkers, buffer);
        font.drawString(graphics, buffer.toString(), 118, offsetY - 1);
        StringBuffer buffer2 = new StringBuffer();
        Icons.bonusCIcon.draw(graphics, 84, offsetY + 2);
        GameEngine.appendNumber(stats.materials, buffer2);
        font.drawString(graphics, buffer2.toString(), 92, offsetY - 1);
        StringBuffer buffer3 = new StringBuffer();
        Icons.budgetIcon.draw(graphics, 50, offsetY + 2);
        GameEngine.appendAmount(stats.gold, buffer3, true);
        font.drawString(graphics, buffer3.toString(), 58, offsetY - 1);
    }

    /**
     * A slide starts in either direction. slideTimer is not cleared here, so a call made mid-slide
     * continues from the elapsed time.
     */
    private void setShown(boolean flag) {
        shown = flag;
        animating = true;
    }
}
