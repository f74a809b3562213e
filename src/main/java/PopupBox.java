/*
 * Drives a strip at the top of the screen that shows one message with timed horizontal motion.
 * When showIcon is set, it also shows a status row with a health bar and three counts. show picks
 * the text and opens the strip, and update advances the 200 ms open or close transition and moves
 * textX for animType. draw then places the strip and row from that state. A numeric priority gates
 * show until reset restores it.
 */
import javax.microedition.lcdui.Graphics;

public final class PopupBox {
    /**
     * Lower numbers win: show is ignored when its priority is above this value, and reset sets it
     * back to 5.
     */
    private int priority;
    boolean open;
    boolean transitioning;
    boolean hasBorder;
    boolean showIcon;
    private int transitionTimer;
    private int textX;
    private int elapsed;
    private int textWidth;
    int animType;
    String text;
    int textId;
    /**
     * Shared by all instances and loaded once by loadIcon; drawStatusRow needs it outside campaign
     * mode from level 3 on.
     */
    public static SpriteSheet iconSheet;
    /**
     * Room for six '4' glyphs, measured when the object is built, so GameEngine.smallFont must
     * already be set by then.
     */
    private final int spacing = GameEngine.smallFont.stringWidth("4") * 6;
    GameState gameState;

    /**
     * The archive entry is evicted once decoded into the sheet; open is cleared directly, without
     * starting a transition.
     */
    final void loadIcon() {
        if (iconSheet == null) {
            iconSheet = new SpriteSheet(ImageLoader.loadImage(0x020003DF));
            ResourceArchive.evictResource(0x020003DF);
        }
        open = false;
    }

    final void reset() {
        text = "";
        textId = 0;
        priority = 5;
        elapsed = 0;
        hasBorder = false;
    }

    final void showText(int popupTextId, int animType) {
        show(popupTextId, 0, null, animType, false);
    }

    /**
     * A popupTextId of 0 means the text argument is used instead of an archive string. Example:
     * with priority 2 active, a call with 3 is dropped, while 2 or less replaces the message.
     */
    final void show(int popupTextId, int priority, String text, int animType, boolean hasBorder) {
        if (priority > this.priority) {
            return;
        }

        BitmapFont font = GameEngine.smallFont;
        textX = 0;
        elapsed = 0;
        this.animType = animType;
        this.hasBorder = hasBorder;

        reset();
        this.priority = priority;

        if (popupTextId != 0) {
            this.text = ResourceArchive.getString(popupTextId);
            textId = popupTextId;
        } else {
            this.text = text;
        }

        textWidth = font.stringWidth(this.text);

        if (!open) {
            setOpen(true);
        }
    }

    final void update(int dt) {
        if (transitioning) {
            transitionTimer += dt;
            if (transitionTimer >= 200) {
                transitionTimer = 0;
                transitioning = false;
            }
        }

        if (open) {
            elapsed += dt;
            switch (animType) {
                case 2: // slide in, pause, slide out
                    // Phases by elapsed: up to 500 ms slide in, 500 to 1100 hold centred, 1100 to
                    // 1600 slide out, then reset and close.
                    if (elapsed <= 500) {
                        textX = Screen.width - (MathUtil.sineWave(elapsed,
                                500, 90, Screen.width >> 1) + (textWidth >> 1));
                    } else if (elapsed >= 1600) {
                        reset();
                        setOpen(false);
                    } else if (elapsed >= 500 && elapsed < 1100) {
                        textX = Screen.centerX - (textWidth >> 1);
                    } else if (elapsed >= 1100) {
                        dt = elapsed - 1100;
                        textX = (Screen.width >> 1) - (textWidth >> 1) - MathUtil.sineWave(dt,
                                500, 90, (Screen.width >> 1) + (textWidth >> 1));
                    }
                    break;
                case 3: // slide in, pause, slide out, reset
                    // Slides in and out like type 2 but leaves textX untouched from 500 to 1100
                    // ms; at 1600 reset clears the text and elapsed restarts while the strip stays
                    // open.
                    if (elapsed <= 500) {
                        textX = Screen.width - MathUtil.sineWave(elapsed,
                                500, 90, (Screen.width >> 1) + (textWidth >> 1));
                    } else if (elapsed >= 1600) {
                        reset();
                        elapsed = 0;
                    } else if (elapsed >= 1100) {
                        dt = elapsed - 1100;
                        textX = (Screen.width >> 1) - (textWidth >> 1) - MathUtil.sineWave(dt,
                                500, 90, (Screen.width >> 1) + (textWidth >> 1));
                    }
                    break;
                case 4: // slide in
                    if (elapsed < 500) {
                        textX = Screen.width - MathUtil.sineWave(elapsed,
                                500, 90, (Screen.width >> 1) + (textWidth >> 1));
                    } else {
                        // Clamping elapsed holds the text at its final slide-in position for as
                        // long as the strip stays open.
                        elapsed = 500;
                        textX = Screen.width - MathUtil.sineWave(elapsed,
                                500, 90, (Screen.width >> 1) + (textWidth >> 1));
                    }
                    break;
                default: // scroll text wider than the screen, otherwise slide it to the centre
                    // Text wider than the screen scrolls from the right edge until it is fully off
                    // the left over 8000 ms and repeats; shorter text moves from the right edge
                    // toward centre over 1000 ms and stays.
                    if (textWidth > Screen.width) {
                        if (elapsed >= 8000) {
                            elapsed = 0;
                        }
                        textX = MathUtil.lerp(Screen.width, -textWidth, elapsed, 8000);
                    } else {
                        if (elapsed >= 1000) {
                            elapsed = 1000;
                        }
                        // Example: Screen.width 240 and textWidth 100 give a target x of 120 - 50
                        // = 70.
                        textX = MathUtil.lerp(Screen.width, (Screen.width >> 1) - (textWidth >> 1), elapsed, 1000);
                    }
                    break;
            }
        } else {
            reset();
        }
    }

    public final void draw(Graphics g, int score, int maxScore) {
        if (transitioning) {
            int bgOffset = 0;
            int textOffset = 0;
            if (open) {
                bgOffset = MathUtil.ramp(0, 8, transitionTimer);
                textOffset = MathUtil.ramp(0, 12, transitionTimer);
            } else {
                bgOffset = MathUtil.lerp(8, 0, transitionTimer, 200);
                textOffset = MathUtil.lerp(12, 0, transitionTimer, 200);
            }
            drawBackground(g, 0, bgOffset);
            if (showIcon) {
                drawStatusRow(g, score, maxScore, textOffset);
            }
        } else if (open && !transitioning) {
            drawBackground(g, 0, 8);
            if (showIcon) {
                drawStatusRow(g, score, maxScore, 12);
            }
        } else {
            drawBackground(g, 0, 0);
            if (showIcon) {
                drawStatusRow(g, score, maxScore, 0);
            }
        }
    }

    private void drawBackground(Graphics g, int x, int y) {
        x = 0;
        // Tiles width / frameWidth + 1 copies so a partial last tile fills the edge: width 240 and
        // a 50-pixel frame give 5 tiles over 250 pixels, drawn 9 pixels above y.
        int width = SpinnerMenu.bodyBackground.frameWidth();
        for (int i = 0, bgRepeats = Screen.width / width; i <= bgRepeats; i++) {
            if (Screen.alphaBlending) {
                SpinnerMenu.drawPixels(g, x, y - 9, SpinnerMenu.bodyPixels, SpinnerMenu.bodyBackground);
            } else {
                SpinnerMenu.bodyBackground.draw(g, x, y - 9);
            }
            x += width;
        }

        // Text is hidden during transitions and while textX is still 0, as it is after show until
        // update positions it.
        if (open && !transitioning && textX != 0) {
            GameEngine.smallFont.drawString(g, text, textX, 0);
        }
    }

    /**
     * The score arguments from draw arrive here as health values.
     */
    private void drawStatusRow(Graphics g, int currentHealth, int maxHealth, int yOfs) {
        StringBuffer numBuffer = new StringBuffer();
        BitmapFont font = GameEngine.smallFont;

        if (!GameController.campaignMode && gameState.level >= 3) {
            int healthBarWidth = iconSheet.frameWidth();
            int healthBarHeight = iconSheet.frameHeight();

            // The first 9 pixels of the frame are left out of the bar, and the black cover always
            // ends at healthBarWidth + 8. Example: a 49-pixel frame gives a 40-pixel bar, and a
            // 10-pixel cover spans x 38 to 47.
            healthBarWidth -= 9;
            int coverWidth = MathUtil.lerp(healthBarWidth - 1, 0, currentHealth, maxHealth);
            int healthBarX = healthBarWidth - coverWidth + 9 - 1;
            int healthBarBgY = yOfs + 2;
            iconSheet.draw(g, 0, yOfs);
            g.setColor(0x000000);
            g.fillRect(healthBarX, yOfs, coverWidth, healthBarHeight);
            g.setColor(0x828282);
            g.fillRect(healthBarX, healthBarBgY, coverWidth, 1);
        }

        // Counts are placed right to left, each icon shifted left by spacing plus its width.
        // Example: width 240, spacing 36 and 10-pixel icons put the gem at 212 and the heart at
        // 166.
        int iconWidth = ReelPanel.gemIcon.frameWidth();
        int iconX = Screen.width - ((spacing >> 1) + iconWidth);
        ReelPanel.gemIcon.draw(g, iconX, yOfs + 2);
        MathUtil.appendNumber(gameState.food, numBuffer, false);
        font.drawString(g, numBuffer.toString(), iconX + iconWidth, yOfs - 1);

        numBuffer = new StringBuffer();
        iconWidth = ReelPanel.heartIcon.frameWidth();
        iconX = iconX - (spacing + iconWidth);
        ReelPanel.heartIcon.draw(g, iconX, yOfs + 2);
        MathUtil.appendNumber(gameState.materials, numBuffer, false);
        font.drawString(g, numBuffer.toString(), iconX + iconWidth, yOfs - 1);

        numBuffer = new StringBuffer();
        iconWidth = ReelPanel.goldIcon.frameWidth();
        iconX = iconX - (spacing + iconWidth + 2);
        ReelPanel.goldIcon.draw(g, iconX, yOfs + 2);
        MathUtil.appendNumber(gameState.gold, numBuffer, true);
        font.drawString(g, numBuffer.toString(), iconX + iconWidth, yOfs - 1);
    }

    /**
     * Sets transitioning so update times 200 ms and draw animates toward the new state; a
     * transition already running keeps its timer.
     */
    private void setOpen(boolean open) {
        this.open = open;
        transitioning = true;
    }
}
