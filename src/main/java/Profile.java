/*
 * Draws and animates a four-page panel: a framed row list from y 45, 100 pixels tall, and an
 * information bar with tabs whose top edge sits 33 pixels above the bottom of the screen. All
 * state is static and shared between the static draw helpers and the instance update and render
 * calls. attach binds the ArmyRoster whose values the panel shows, and loadSprites must fill the
 * sprite fields, one group at a time or all at once, before render runs; releaseSprites drops them
 * again. update advances the slide, row-scroll, gauge-icon and arrow-sweep timers in milliseconds,
 * and render reads the offsets they leave behind. pageIndex, cursorIndex, mode and selectedUnit
 * choose the rows and texts, and stepBack and getSlotLimit share the same per-page row counts.
 */
import javax.microedition.lcdui.Graphics;

public final class Profile {
    /**
     * Current tab, 0 to 3. It selects the list in drawTab, the texts in drawItems, the four
     * palette shades and the row count used by stepBack and getSlotLimit. Page 3 dereferences
     * selectedUnit, so a unit must be set before this becomes 3.
     */
    public static int pageIndex = 0;
    /**
     * Selected row of the current list. drawTab lays the list out so that this row is the second
     * one drawn, and update puts it back to 0 on page 3 once it reaches getSlotLimit().
     */
    public static byte cursorIndex;
    public static boolean redrawNeeded = false;
    /**
     * While true and not sliding, render draws the whole panel at rest and idleTicks accumulates.
     * When a slide ends with this false, update calls resetState, and render then draws nothing
     * until a slide starts or this is set again.
     */
    public static boolean paused = false;
    /**
     * Set from outside to start a 200 ms slide; update counts slideTimer up and clears this when
     * the slide ends. While it is set, every part is drawn with slide offsets and the list arrows
     * are hidden.
     */
    public static boolean sliding = false;
    /**
     * Row-scroll animation lasting 500 ms. While it is set, drawTab starts the list at a shifted
     * row and moves every row by flashOffset in the direction given by flashDirection.
     */
    public static boolean flashing = false;
    /**
     * Each of these three flags runs a 300 ms lift of one gauge icon: bouncing lifts the hp icon,
     * blinking the ammo icon and wobbling the morale icon, as chosen in drawGauge.
     */
    public static boolean bouncing = false;
    public static boolean blinking = false;
    public static boolean wobbling = false;
    /**
     * Roster bound by attach. Its values and limits feed the gauges, requirement rows and labels,
     * and update clears its flagA and flagB when the blink and wobble animations end.
     */
    private static ArmyRoster gameState;
    /**
     * Milliseconds into the current slide; update sets it back to 0 once it reaches 200.
     */
    public static int slideTimer = 0;
    /**
     * Elapsed milliseconds of each timed animation; each one is zeroed on the update that brings
     * it to its own limit, and the excess time is dropped.
     */
    private static int flashTimer;
    /**
     * Free-running counter kept in 0..1023 by masking in update, so the arrow sweep repeats every
     * 1024 ms of update time.
     */
    private static int sweepAngle;
    private static int bounceTimer;
    private static int blinkTimer;
    private static int wobbleTimer;
    /**
     * Offset derived from sweepAngle; the two list arrows move by it in opposite directions.
     */
    private static int sweepValue;
    /**
     * Icon lifts derived from the bounce, wobble and blink timers with a scale of 4; drawGauge
     * subtracts the matching one from the icon's y.
     */
    private static int bounceOffset;
    private static int wobbleOffset;
    private static int blinkOffset;
    /**
     * Signed pixel shift of the list rows during a flash: positive for direction 0, negative for
     * direction 1, and zeroed when the flash ends.
     */
    private static int flashOffset;
    /**
     * Row pitch of the list. drawTab sets it to 33 on every call, and update uses it as the scale
     * of flashOffset, so a flash updated before the first draw uses 0 as that scale.
     */
    private static int rowHeight;
    /**
     * Sub-list shown on page 3 when the selected unit's kind is 2: 0 uses shopSlots, 1 a seven-row
     * list, 2 the extra list sized by extraSlotCount. setMode changes it and restarts the cursor.
     */
    public static int mode;
    /**
     * 0 or 1, the direction of the row scroll; update sets the sign of flashOffset from it and
     * drawTab chooses the list start from it.
     */
    public static int flashDirection;
    /**
     * Same paint as GameController.primaryPaint, captured when the class is initialised; drawLabel
     * measures with primaryPaint itself but draws with this.
     */
    private static ArgbColor font = GameController.primaryPaint;
    /**
     * Unit whose details page 3 shows. When it is null drawItems draws only three tabs; drawTab,
     * stepBack and getSlotLimit read its kind on page 3.
     */
    public static ActionTask selectedUnit;
    /**
     * Row sprites for pages 1 and 2: the A pair serves page 1 and the B pair page 2, each with an
     * active form for the cursor row and an idle form for the other rows.
     */
    private static Sprite idleSpriteB;
    private static Sprite activeSpriteB;
    private static Sprite idleSpriteA;
    private static Sprite activeSpriteA;
    /**
     * lockedSprite replaces the cursor row and disabledSprite the other rows when an entry is not
     * yet unlocked for gameState.slotA.
     */
    private static Sprite lockedSprite;
    private static Sprite disabledSprite;
    /**
     * Tab sprites for pages 0 to 3 in that order; drawItems draws the ones that are not current
     * and drawSelected the current one.
     */
    private static Sprite tabSpriteA;
    private static Sprite tabSpriteB;
    private static Sprite tabSpriteC;
    private static Sprite tabSpriteD;
    /**
     * gaugeFrame outlines every gauge. The hp, ammo and morale icons sit above the three roster
     * gauges and are the only gauge icons that get an animated lift.
     */
    private static Sprite gaugeSpriteHp;
    private static Sprite gaugeFrame;
    private static Sprite gaugeSpriteAmmo;
    private static Sprite gaugeSpriteMorale;
    /**
     * Icons above the page 3 gauges: kind 8 uses A, 9 uses B, 10 uses E, 11 uses C and 12 uses D.
     */
    private static Sprite iconSpriteA;
    private static Sprite iconSpriteB;
    private static Sprite iconSpriteC;
    private static Sprite iconSpriteD;
    private static Sprite iconSpriteE;
    /**
     * Small sprite drawn in front of each stat count in the lists and each requirement value in
     * the bar.
     */
    private static Sprite titleSprite;
    /**
     * Requirement icons. drawRowSprite tells them apart by identity to choose which roster value
     * to compare with and how many text lines down to place the row.
     */
    public static Sprite arrowSprite;
    public static Sprite tickSprite;
    public static Sprite crossSprite;
    /**
     * Row sprites indexed by entry type. In most page 3 lists A is used for the cursor row and B
     * for the others; mode 1 uses C and D, mode 2 uses E and F. A and B hold 14 entries, the
     * others 7.
     */
    private static Sprite[] slotSpritesA;
    private static Sprite[] slotSpritesB;
    private static Sprite[] slotSpritesC;
    private static Sprite[] slotSpritesD;
    private static Sprite[] slotSpritesE;
    private static Sprite[] slotSpritesF;
    /**
     * Milliseconds spent with paused set; any update with paused clear zeroes it.
     */
    int idleTicks;
    /**
     * Six cached strings. drawItems draws the bar texts only while entry 1 is null, and
     * clearMessages empties every entry.
     */
    private static String[] messageCache = new String[6];
    /**
     * Four shades per page, 16 entries for pages 0 to 3. Page p uses entries 4p to 4p+3: the first
     * three as one-pixel lines along the bar's top and the last as its fill. Page 2, for example,
     * uses entries 8 to 11.
     */
    private int[] palette = new int[]{5691239, 12320455, 2801746, 1875532, 16043612, 16578228, 13937180, 11308580, 16019036, 16560812, 14956060, 11812396, 6074084, 10277620, 1345236, 1338020};

    /**
     * Binds the roster and returns to page 0 with cursor, mode and row scroll reset. loadSprites
     * reads gameState.slotA in groups 20 and 22, so attach has to run before those groups load.
     */
    static void attach(ArmyRoster state) {
        gameState = state;
        pageIndex = 0;
        resetState();
    }

    /**
     * Loads one sprite group per call, chosen by slot 0 to 22 (no group uses 6), or every group
     * when loadAll is set, so the work can be spread over several calls. Later groups write into
     * arrays that earlier ones create: 9 to 11 need 8, 13, 14 and 17 need 12, 20 needs 19 and 22
     * needs 21. The null-checked sprites of groups 0 and 1 survive repeated calls; every other
     * sprite is recreated whenever its group runs.
     */
    public static void loadSprites(int slot, boolean loadAll) {
        // Held true only while this method loads and set back to false after the last group.
        ResourceArchive.discardOnRead = true;
        int i;
        if (loadAll || slot == 0) {
            if (titleSprite == null) {
                titleSprite = new Sprite(ResourceLoader.loadResource(33555418));
            }
            if (gaugeFrame == null) {
                gaugeFrame = new Sprite(ResourceLoader.loadResource(33555408));
            }
            if (arrowSprite == null) {
                arrowSprite = new Sprite(ResourceLoader.loadResource(33555411));
            }
            if (tickSprite == null) {
                tickSprite = new Sprite(ResourceLoader.loadResource(33555396));
            }
        }
        if (loadAll || slot == 1) {
            if (crossSprite == null) {
                crossSprite = new Sprite(ResourceLoader.loadResource(33555404));
            }
            iconSpriteD = new Sprite(ResourceLoader.loadResource(33555437));
            gaugeSpriteAmmo = new Sprite(ResourceLoader.loadResource(33555397));
        }
        if (loadAll || slot == 2) {
            gaugeSpriteMorale = new Sprite(ResourceLoader.loadResource(33555433));
            iconSpriteA = new Sprite(ResourceLoader.loadResource(33555435));
            iconSpriteB = new Sprite(ResourceLoader.loadResource(33555406));
            iconSpriteC = new Sprite(ResourceLoader.loadResource(33555432));
        }
        if (loadAll || slot == 3) {
            new Sprite(ResourceLoader.loadResource(33555414));
            iconSpriteE = new Sprite(ResourceLoader.loadResource(33555424));
        }
        if (loadAll || slot == 4) {
            tabSpriteA = new Sprite(ResourceLoader.loadResource(33555436));
            tabSpriteB = new Sprite(ResourceLoader.loadResource(33555412));
            tabSpriteC = new Sprite(ResourceLoader.loadResource(33555407));
            tabSpriteD = new Sprite(ResourceLoader.loadResource(33555444));
        }
        if (loadAll || slot == 5) {
            gaugeSpriteHp = new Sprite(ResourceLoader.loadResource(33555426));
        }
        // Idle and active row sprites for pages 1 and 2.
        if (loadAll || slot == 7) {
            idleSpriteA = new Sprite(ResourceLoader.loadResource(33555369));
            idleSpriteB = new Sprite(ResourceLoader.loadResource(33555358));
        }
        if (loadAll || slot == 8) {
            activeSpriteA = new Sprite(ResourceLoader.loadResource(33555339));
            activeSpriteB = new Sprite(ResourceLoader.loadResource(33555328));
            // Allocates the 14-entry array; this group fills entries 0 to 2 and groups 9, 10 and
            // 11 fill entries 3 to 13.
            slotSpritesA = new Sprite[14];
            slotSpritesA[0] = new Sprite(ResourceLoader.loadResource(33555333));
            slotSpritesA[1] = new Sprite(ResourceLoader.loadResource(33555335));
            slotSpritesA[2] = new Sprite(ResourceLoader.loadResource(33555330));
        }
        if (loadAll || slot == 9) {
            slotSpritesA[3] = new Sprite(ResourceLoader.loadResource(33555319));
            slotSpritesA[4] = new Sprite(ResourceLoader.loadResource(33555334));
            slotSpritesA[5] = new Sprite(ResourceLoader.loadResource(33555329));
            slotSpritesA[6] = new Sprite(ResourceLoader.loadResource(33555318));
        }
        if (loadAll || slot == 10) {
            slotSpritesA[9] = new Sprite(ResourceLoader.loadResource(33555326));
            slotSpritesA[10] = new Sprite(ResourceLoader.loadResource(33555317));
            slotSpritesA[11] = new Sprite(ResourceLoader.loadResource(33555338));
            slotSpritesA[7] = new Sprite(ResourceLoader.loadResource(33555337));
        }
        if (loadAll || slot == 11) {
            slotSpritesA[8] = new Sprite(ResourceLoader.loadResource(33555336));
            slotSpritesA[12] = new Sprite(ResourceLoader.loadResource(33555332));
            slotSpritesA[13] = new Sprite(ResourceLoader.loadResource(33555331));
            lockedSprite = new Sprite(ResourceLoader.loadResource(33555327));
        }
        if (loadAll || slot == 12) {
            // Allocates the second 14-entry array; this group fills 0 to 3, group 13 fills 4, 5, 6
            // and 9, group 14 fills 10 to 13 and group 17 fills 7 and 8.
            slotSpritesB = new Sprite[14];
            slotSpritesB[0] = new Sprite(ResourceLoader.loadResource(33555363));
            slotSpritesB[1] = new Sprite(ResourceLoader.loadResource(33555365));
            slotSpritesB[2] = new Sprite(ResourceLoader.loadResource(33555360));
            slotSpritesB[3] = new Sprite(ResourceLoader.loadResource(33555349));
        }
        if (loadAll || slot == 13) {
            slotSpritesB[4] = new Sprite(ResourceLoader.loadResource(33555364));
            slotSpritesB[5] = new Sprite(ResourceLoader.loadResource(33555359));
            slotSpritesB[6] = new Sprite(ResourceLoader.loadResource(33555348));
            slotSpritesB[9] = new Sprite(ResourceLoader.loadResource(33555356));
        }
        if (loadAll || slot == 14) {
            slotSpritesB[10] = new Sprite(ResourceLoader.loadResource(33555347));
            slotSpritesB[11] = new Sprite(ResourceLoader.loadResource(33555368));
            slotSpritesB[12] = new Sprite(ResourceLoader.loadResource(33555362));
            slotSpritesB[13] = new Sprite(ResourceLoader.loadResource(33555361));
        }
        if (loadAll || slot == 15) {
            disabledSprite = new Sprite(ResourceLoader.loadResource(33555357));
        }
        if (loadAll || slot == 16) {
            // Seven sprites: indices 0 to 5 come from consecutive resource ids, and index 6 takes
            // an id of its own.
            slotSpritesD = new Sprite[7];

            for (i = 0; i < slotSpritesD.length; ++i) {
                slotSpritesD[i] = new Sprite(ResourceLoader.loadResource(i == 6 ? 33555340 : i + 33555350));
            }
        }
        if (loadAll || slot == 17) {
            slotSpritesB[7] = new Sprite(ResourceLoader.loadResource(33555367));
            slotSpritesB[8] = new Sprite(ResourceLoader.loadResource(33555366));
        }
        if (loadAll || slot == 18) {
            // Same layout as group 16, from a second run of consecutive ids.
            slotSpritesC = new Sprite[7];

            for (i = 0; i < slotSpritesC.length; ++i) {
                slotSpritesC[i] = new Sprite(ResourceLoader.loadResource(i == 6 ? 33555310 : i + 33555320));
            }
        }
        if (loadAll || slot == 19) {
            // Seven entries, of which only 0 to 4 are filled by groups 19 and 20; drawTab reads
            // entries below extraSlotCount(), which is at most 5.
            slotSpritesF = new Sprite[7];
            slotSpritesF[0] = new Sprite(ResourceLoader.loadResource(33555341));
            slotSpritesF[1] = new Sprite(ResourceLoader.loadResource(33555342));
            slotSpritesF[2] = new Sprite(ResourceLoader.loadResource(33555343));
        }
        if (loadAll || slot == 20) {
            slotSpritesF[3] = new Sprite(ResourceLoader.loadResource(33555340));
            // Entry 4 exists only for slotA 20, 29 or 32, the values for which extraSlotCount,
            // without unlockAll, gives the fifth row that reads it; for any other value it is set
            // to null.
            switch (gameState.slotA) {
                case 20:
                    slotSpritesF[4] = new Sprite(ResourceLoader.loadResource(33555344));
                    break;
                case 29:
                    slotSpritesF[4] = new Sprite(ResourceLoader.loadResource(33555345));
                    break;
                case 32:
                    slotSpritesF[4] = new Sprite(ResourceLoader.loadResource(33555346));
                    break;
                default:
                    slotSpritesF[4] = null;
            }
        }

        if (loadAll || slot == 21) {
            slotSpritesE = new Sprite[7];
            slotSpritesE[0] = new Sprite(ResourceLoader.loadResource(33555311));
            slotSpritesE[1] = new Sprite(ResourceLoader.loadResource(33555312));
            slotSpritesE[2] = new Sprite(ResourceLoader.loadResource(33555313));
            slotSpritesE[3] = new Sprite(ResourceLoader.loadResource(33555310));
        }

        if (loadAll || slot == 22) {
            // Entry 4 of the cursor-row array follows the same three slotA values as group 20.
            switch (gameState.slotA) {
                case 20:
                    slotSpritesE[4] = new Sprite(ResourceLoader.loadResource(33555314));
                    break;
                case 29:
                    slotSpritesE[4] = new Sprite(ResourceLoader.loadResource(33555315));
                    break;
                case 32:
                    slotSpritesE[4] = new Sprite(ResourceLoader.loadResource(33555316));
                    break;
                default:
                    slotSpritesE[4] = null;
            }
        }

        // Cleared after every load, whatever the group, so render shows the panel at rest only
        // once something sets paused again.
        paused = false;
        ResourceArchive.discardOnRead = false;
    }

    /**
     * Drops every sprite reference, emptying each array before discarding it. loadSprites must run
     * again before render, and because the null-checked sprites of groups 0 and 1 are now null
     * they are reloaded too.
     */
    static void releaseSprites() {
        int i;
        idleSpriteB = null;
        activeSpriteB = null;
        idleSpriteA = null;
        activeSpriteA = null;
        lockedSprite = null;
        disabledSprite = null;
        tabSpriteA = null;
        tabSpriteB = null;
        tabSpriteC = null;
        tabSpriteD = null;
        gaugeSpriteHp = null;
        gaugeFrame = null;
        gaugeSpriteAmmo = null;
        gaugeSpriteMorale = null;
        iconSpriteA = null;
        iconSpriteB = null;
        iconSpriteC = null;
        iconSpriteD = null;
        iconSpriteE = null;
        arrowSprite = null;
        tickSprite = null;
        crossSprite = null;
        titleSprite = null;
        if (slotSpritesA != null) {
            for (i = 0; i < slotSpritesA.length; ++i) {
                slotSpritesA[i] = null;
            }

            slotSpritesA = null;
        }

        if (slotSpritesB != null) {
            for (i = 0; i < slotSpritesB.length; ++i) {
                slotSpritesB[i] = null;
            }

            slotSpritesB = null;
        }

        if (slotSpritesC != null) {
            for (i = 0; i < slotSpritesC.length; ++i) {
                slotSpritesC[i] = null;
            }

            slotSpritesC = null;
        }

        if (slotSpritesD != null) {
            for (i = 0; i < slotSpritesD.length; ++i) {
                slotSpritesD[i] = null;
            }

            slotSpritesD = null;
        }

        if (slotSpritesE != null) {
            for (i = 0; i < slotSpritesE.length; ++i) {
                slotSpritesE[i] = null;
            }

            slotSpritesE = null;
        }

        if (slotSpritesF != null) {
            for (i = 0; i < slotSpritesF.length; ++i) {
                slotSpritesF[i] = null;
            }

            slotSpritesF = null;
        }

    }

    /**
     * Advances every animation by deltaTime milliseconds. Each timed effect ends on the call that
     * brings its timer to or past its limit, and its timer restarts at 0 rather than keeping the
     * excess.
     */
    final void update(int deltaTime) {
        // The slide lasts 200 ms: with deltaTime 50, the fourth call reaches 200 and ends it.
        if (sliding && (slideTimer += deltaTime) >= 200) {
            slideTimer = 0;
            sliding = false;
            // A slide that ends with paused clear resets the cursor, mode and row scroll but keeps
            // pageIndex and selectedUnit.
            if (!paused) {
                resetState();
            }
        }

        if (flashing) {
            if ((flashTimer += deltaTime) >= 500) {
                flashTimer = 0;
                flashing = false;
                flashOffset = 0;
            }

            // This runs after the end check, so on the last call of a flash flashOffset is
            // recomputed from a timer of 0.
            switch (flashDirection) {
                case 0:
                    flashOffset = DisplayUtil.scaleValue(flashTimer, 500, 90, rowHeight);
                    break;
                case 1:
                    flashOffset = -DisplayUtil.scaleValue(flashTimer, 500, 90, rowHeight);
            }
        }

        // On page 3 the row count depends on the selected unit and mode. A cursor left at or
        // past getSlotLimit() after either changes is sent back to 0.
        if (pageIndex == 3 && cursorIndex >= getSlotLimit()) {
            cursorIndex = 0;
        }

        // Masking keeps the counter in 0..1023: at 1000, a 40 ms step gives 1040 & 1023 = 16.
        sweepAngle += deltaTime;
        sweepAngle &= 1023;
        sweepValue = DisplayUtil.scaleValue(sweepAngle, 1023, 360, 4);
        if (bouncing) {
            if ((bounceTimer += deltaTime) >= 300) {
                bounceTimer = 0;
                bouncing = false;
            }

            // Lift mapped from bounceTimer over its 300 ms with a scale of 4; wobble and blink use
            // the same mapping.
            bounceOffset = DisplayUtil.scaleValue(bounceTimer, 300, 180, 4);
        }

        if (wobbling) {
            if ((wobbleTimer += deltaTime) >= 300) {
                wobbleTimer = 0;
                wobbling = false;
                // Clearing flagB when the wobble ends makes page 2 switch from the morale gauge
                // back to its row list.
                gameState.flagB = false;
            }

            wobbleOffset = DisplayUtil.scaleValue(wobbleTimer, 300, 180, 4);
        }

        if (blinking) {
            if ((blinkTimer += deltaTime) >= 300) {
                blinkTimer = 0;
                blinking = false;
                // Clearing flagA likewise returns page 1 from the ammo gauge to its row list.
                gameState.flagA = false;
            }

            blinkOffset = DisplayUtil.scaleValue(blinkTimer, 300, 180, 4);
        }

        // idleTicks keeps growing only across consecutive paused updates.
        if (paused) {
            idleTicks += deltaTime;
        } else {
            idleTicks = 0;
        }

    }

    /**
     * Draws the list, then the bar with the inactive tabs, then the current tab, so the current
     * tab overlaps the bar. During a slide the list moves sideways and the bar vertically; when
     * neither paused nor sliding, nothing is drawn.
     */
    final void render(Graphics canvas) {
        int barOffset;
        int listOffset;
        if (sliding) {
            if (paused) {
                // While paused, both offsets come from scaledOffset over slideTimer; otherwise
                // they are interpolated between their full distances, 33 for the bar and 27 for
                // the list, and 0 across the 200 ms.
                barOffset = DisplayUtil.scaledOffset(0, 33, slideTimer);
                listOffset = DisplayUtil.scaledOffset(0, 27, slideTimer);
            } else {
                barOffset = DisplayUtil.lerp(33, 0, slideTimer, 200);
                listOffset = DisplayUtil.lerp(27, 0, slideTimer, 200);
            }

            // The list is drawn at x = -(27 - listOffset): 0 when listOffset is 27, and 27 pixels
            // to the left when it is 0.
            drawTab(canvas, -(27 - listOffset), 0);
            // An offset of 0 is the bar's resting place; 33 puts its top edge at the bottom of the
            // screen.
            drawItems(canvas, 33 - barOffset);
            drawSelected(canvas, 33 - barOffset);
        } else if (paused && !sliding) {
            drawTab(canvas, 0, 0);
            drawItems(canvas, 0);
            drawSelected(canvas, 0);
        }

    }

    /**
     * Draws the tabs that are not current, the four-shade bar and the page's text lines over it.
     * Successive text lines step down by lineHeight() - 3, and values drawn with alignment 2 end
     * one pixel from the right edge.
     */
    private void drawItems(Graphics canvas, int slideOffset) {
        // Page 3 needs a selected unit, so without one only tabs 0 to 2 appear.
        int tabCount = 4;
        int page = pageIndex;
        if (selectedUnit == null) {
            --tabCount;
        }

        // Tabs are laid out from x 70 at tabSpriteA's width: with a width of 24 they start at 70,
        // 94, 118 and 142. An inactive tab sits 2 pixels lower than the current one when both
        // sprites share a height.
        int tabWidth = tabSpriteA.getWidth();
        int tabHeight = tabSpriteA.getHeight() - 2;
        int dx = 70;

        for (int tab = 0; tab < tabCount; ++tab) {
            // The current tab is skipped here and drawn by drawSelected after the bar, so it
            // overlaps it.
            if (tab != pageIndex) {
                Sprite spr = null;
                switch (tab) {
                    case 0:
                        spr = tabSpriteA;
                        break;
                    case 1:
                        spr = tabSpriteB;
                        break;
                    case 2:
                        spr = tabSpriteC;
                        break;
                    case 3:
                        spr = tabSpriteD;
                }

                spr.draw(canvas, dx, GameCanvas.screenHeight - 33 - tabHeight + 3 + slideOffset);
            }
            dx += tabWidth;
        }

        // Three one-pixel lines, then a 100-pixel fill that runs past the bottom of the screen;
        // for page 1 the lines use entries 4, 5 and 6 and the fill entry 7.
        int y = GameCanvas.screenHeight - 33 + slideOffset;
        canvas.setColor(this.palette[page << 2]);
        canvas.fillRect(0, y, GameCanvas.screenWidth, 1);
        canvas.setColor(this.palette[(page << 2) + 1]);
        canvas.fillRect(0, y + 1, GameCanvas.screenWidth, 1);
        canvas.setColor(this.palette[(page << 2) + 2]);
        canvas.fillRect(0, y + 2, GameCanvas.screenWidth, 1);
        canvas.setColor(this.palette[(page << 2) + 3]);
        canvas.fillRect(0, y + 3, GameCanvas.screenWidth, 100);
        // Texts are skipped while message slot 1 holds a string.
        if (messageCache[1] == null) {
            switch (page) {
                case 0: {
                    y++;
                    // Page 0: the budget right-aligned on the first line, then the two totals at x
                    // 1 on the next two lines.
                    drawLabel(canvas, 0, y, 570360129, gameState.budget, 2);
                    int lineY = y + (GameController.primaryPaint.lineHeight() - 3);
                    drawLabel(canvas, 1, lineY, 570360127, gameState.totalA, 0);
                    drawLabel(canvas, 1, lineY + (GameController.primaryPaint.lineHeight() - 3), 570360128, gameState.totalB, 0);
                    break;
                }
                case 1: {
                    y++;
                    // Page 1: a requirement row comparing the budget with scaledQ for the cursor
                    // row, then a right-aligned line whose two integer placeholders are filled in
                    // turn by limitP and limitQ.
                    drawRowSprite(canvas, arrowSprite, 1, y, gameState.scaledQ(cursorIndex));
                    String line = ResourceArchive.readString(570360132);
                    line = DisplayUtil.replaceIntPlaceholder(line, gameState.limitP);
                    line = DisplayUtil.replaceIntPlaceholder(line, gameState.limitQ);
                    font.drawText(canvas, line, GameCanvas.screenWidth - font.textWidth(line) - 1, y);
                    break;
                }
                case 2:
                    y++;
                    // Page 2: a requirement row comparing the budget with scaledS for the cursor
                    // row, and limitR right-aligned on the same line.
                    drawRowSprite(canvas, arrowSprite, 1, y, gameState.scaledS(cursorIndex));
                    drawLabel(canvas, 1, y, 570360131, gameState.limitR, 2);
                    break;
                case 3:
                    // Page 3: the content depends on the selected unit's kind; kind 0 further
                    // depends on the cursor row's slot kind and kind 2 on mode.
                    switch (selectedUnit.kind) {
                        case 0: {
                            y++;
                            // The right-aligned title comes from consecutive string ids offset by
                            // typeIndex; most kinds below reuse the same block.
                            String format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            switch (Tables.slotKinds[cursorIndex]) {
                                case 0: {
                                    int lineY = y + (font.lineHeight() - 3);
                                    // Result and percent labels come in pairs: actionResult
                                    // right-aligned, then getPercent one line lower. Slot kind 1
                                    // and unit kind 9 use index 1 with their own string ids,
                                    // everything else index 0.
                                    drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                                    drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                                    break;
                                }
                                case 1:
                                    // Slot kind 1 shows only the title once slotIndex reaches
                                    // slotCount(), since its stat tables are indexed by slotIndex.
                                    if (selectedUnit.slotIndex < selectedUnit.slotCount()) {
                                        // Cross rows compare with limitR and tick rows with limitQ
                                        // in drawRowSprite.
                                        drawRowSprite(canvas, crossSprite, 1, y, Tables.statValues[selectedUnit.typeIndex][selectedUnit.slotIndex]);
                                        drawRowSprite(canvas, tickSprite, 1, y, Tables.statValuesB[selectedUnit.typeIndex][selectedUnit.slotIndex]);
                                        int lineY = y + (font.lineHeight() - 3);
                                        drawLabel(canvas, 0, lineY, 570360166, selectedUnit.actionResult(1), 2);
                                        drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360165, selectedUnit.getPercent(1), 2);
                                    }
                                    break;
                                case 2: {
                                    drawRowSprite(canvas, crossSprite, 1, y, selectedUnit.valueC());
                                    drawRowSprite(canvas, tickSprite, 1, y, selectedUnit.valueB());
                                    int lineY = y + (font.lineHeight() - 3);
                                    drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                                    drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                                    break;
                                }
                                case 3: {
                                    drawRowSprite(canvas, tickSprite, 1, y, Tables.rowIcons[selectedUnit.typeIndex]);
                                    int lineY = y + (font.lineHeight() - 3);
                                    drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                                    drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                                    break;
                                }
                                case 4: {
                                    // Slot kinds 4 and 5 show their requirement row only once
                                    // slotA reaches the lookup value for 4; the labels are drawn
                                    // either way.
                                    if (DisplayUtil.getLookupValue(4) <= gameState.slotA) {
                                        drawRowSprite(canvas, tickSprite, 1, y, Tables.itemsA[selectedUnit.typeIndex]);
                                    }

                                    int lineY = y + (font.lineHeight() - 3);
                                    drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                                    drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                                    break;
                                }
                                case 5: {
                                    if (DisplayUtil.getLookupValue(4) <= gameState.slotA) {
                                        drawRowSprite(canvas, arrowSprite, 1, y, Tables.itemsB[selectedUnit.typeIndex]);
                                    }

                                    int lineY = y + (font.lineHeight() - 3);
                                    drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                                    drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                                    break;
                                }
                            }
                            break;
                        }
                        case 1: {
                            y++;
                            // Kind 1: the tick requirement is skipped only when typeIndex is 1 and
                            // the cursor row's unitTypes entry is not 3.
                            if (selectedUnit.typeIndex != 1 || Tables.unitTypes[cursorIndex] == 3) {
                                drawRowSprite(canvas, tickSprite, 1, y, Tables.unitFlags[selectedUnit.typeIndex]);
                            }

                            // mapLevel combines slotA with a type to index nameIds here and, for
                            // kind 2 mode 2 and kind 10, the cost and requirement tables.
                            byte level = DisplayUtil.mapLevel(gameState.slotA, selectedUnit.typeIndex);
                            String format = ResourceArchive.readString(Tables.nameIds[level]);
                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            drawLabel(canvas, 0, y + (font.lineHeight() - 3), 570360164, selectedUnit.actionResult(0), 2);
                            break;
                        }
                        case 2:
                            y++;
                            // Kind 2 per mode. Row 6 in mode 1 and row 3 in mode 2 fall back to
                            // the generic title with the unit's own result, like mode 0.
                            switch (mode) {
                                case 0: {
                                    String format = ResourceArchive.readString(570360194);
                                    font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                                    drawLabel(canvas, 0, y + (font.lineHeight() - 3), 570360164, selectedUnit.actionResult(0), 2);
                                    break;
                                }
                                case 1: {
                                    if (cursorIndex == 6) {
                                        String format = ResourceArchive.readString(570360194);
                                        font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                                        drawLabel(canvas, 0, y + (font.lineHeight() - 3), 570360164, selectedUnit.actionResult(0), 2);
                                        break;
                                    }
                                    // Other mode 1 rows read the per-row tables by cursorIndex,
                                    // and the labels take column 0 of labelA and labelB.
                                    drawRowSprite(canvas, crossSprite, 1, y, Tables.levelA[cursorIndex]);
                                    drawRowSprite(canvas, tickSprite, 1, y, Tables.levelB[cursorIndex]);
                                    String format = ResourceArchive.readString(570360141 + cursorIndex);
                                    font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                                    int lineY = y + (font.lineHeight() - 3);
                                    drawLabel(canvas, 0, lineY, 570360164, Tables.labelA[cursorIndex][0], 2);
                                    drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, Tables.labelB[cursorIndex][0], 2);
                                    break;
                                }
                                case 2: {
                                    if (cursorIndex == 3) {
                                        String format = ResourceArchive.readString(570360194);
                                        font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                                        drawLabel(canvas, 0, y + (font.lineHeight() - 3), 570360164, selectedUnit.actionResult(0), 2);
                                        break;
                                    }
                                    // Mode 2 rows index their tables through mapLevel(slotA,
                                    // cursorIndex), and scaledCost passes the cost through
                                    // percentOf with 120 and 100 before it is shown.
                                    byte lvl = DisplayUtil.mapLevel(gameState.slotA, cursorIndex);
                                    drawRowSprite(canvas, crossSprite, 1, y, Tables.valuesC[lvl]);
                                    drawRowSprite(canvas, tickSprite, 1, y, Tables.valuesD[lvl]);
                                    String format = ResourceArchive.readString(Tables.nameIds[lvl]);
                                    font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                                    int cost = Tables.costs[lvl];
                                    if (selectedUnit.scaledCost) {
                                        cost = DisplayUtil.percentOf(cost, 120, 100);
                                    }

                                    drawLabel(canvas, 0, y + (font.lineHeight() - 3), 570360164, cost, 2);
                                    break;
                                }
                            }
                            break;
                        // Kind 3 has no list, since drawTab returns early for it, so this bar text
                        // is all that shows. Kinds 3, 5 and 13 use the generic title when variant
                        // is 0 and then leave out the percent line.
                        case 3: {
                            int lineY = y + 1;
                            String format;
                            if (selectedUnit.variant == 0) {
                                format = ResourceArchive.readString(570360194);
                            } else {
                                format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            }

                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, lineY);
                            format = ResourceArchive.readString(570360218);
                            font.drawText(canvas, format, 1, lineY);
                            int valueY = lineY + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, valueY, 570360164, selectedUnit.actionResult(0), 2);
                            if (selectedUnit.variant != 0) {
                                drawLabel(canvas, 0, valueY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            }
                            break;
                        }
                        case 4: {
                            int lineY = y + 1;
                            String format;
                            if (selectedUnit.variant == 0) {
                                format = ResourceArchive.readString(570360194);
                            } else {
                                format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            }

                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, lineY);
                            // Kind 4 puts actionResult(0) at x 1 on the title line and repeats it
                            // right-aligned one line below.
                            drawLabel(canvas, 0, lineY, 570360224, selectedUnit.actionResult(0), 1);
                            int valueY = lineY + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, valueY, 570360164, selectedUnit.actionResult(0), 2);
                            drawLabel(canvas, 0, valueY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            break;
                        }
                        case 5: {
                            int lineY = y + 1;
                            String format;
                            if (selectedUnit.variant == 0) {
                                format = ResourceArchive.readString(570360194);
                            } else {
                                format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            }

                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, lineY);
                            // Kind 5 picks one of two left-hand labels by whether variant is 0.
                            if (selectedUnit.variant == 0) {
                                format = ResourceArchive.readString(570360206);
                            } else {
                                format = ResourceArchive.readString(570360204);
                            }

                            font.drawText(canvas, format, 1, lineY);
                            int valueY = lineY + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, valueY, 570360164, selectedUnit.actionResult(0), 2);
                            if (selectedUnit.variant != 0) {
                                drawLabel(canvas, 0, valueY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            }
                            break;
                        }
                        case 6: {
                            y++;
                            String format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            format = ResourceArchive.readString(570360220);
                            font.drawText(canvas, format, 1, y);
                            int lineY = y + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                            drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            // Kind 6: when the cursor row's rowModes entry is 2 the unit's own
                            // tick and cross values are shown; any other entry shows the rowIcons
                            // value for its type with a tick.
                            if (Tables.rowModes[cursorIndex] == 2) {
                                drawRowSprite(canvas, tickSprite, 1, y, selectedUnit.valueB());
                                drawRowSprite(canvas, crossSprite, 1, y, selectedUnit.valueC());
                            } else {
                                drawRowSprite(canvas, tickSprite, 1, y, Tables.rowIcons[selectedUnit.typeIndex]);
                            }
                            break;
                        }
                        case 7: {
                            y++;
                            String format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            format = ResourceArchive.readString(570360221);
                            font.drawText(canvas, format, 1, y);
                            int lineY = y + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                            drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            // Kind 7 adds a budget requirement equal to selectedUnit.extra.
                            drawRowSprite(canvas, arrowSprite, 1, y, selectedUnit.extra);
                            break;
                        }
                        case 8: {
                            y++;
                            String format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            format = ResourceArchive.readString(570360170);
                            font.drawText(canvas, format, 1, y);
                            int lineY = y + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                            drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            break;
                        }
                        case 9: {
                            y++;
                            String format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            format = ResourceArchive.readString(570360172);
                            font.drawText(canvas, format, 1, y);
                            int lineY = y + (font.lineHeight() - 3);
                            // Kind 9 uses the index 1 result and percent pair, unlike kinds 8 and
                            // 12.
                            drawLabel(canvas, 0, lineY, 570360166, selectedUnit.actionResult(1), 2);
                            drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360165, selectedUnit.getPercent(1), 2);
                            break;
                        }
                        case 10: {
                            y++;
                            String format;
                            // Kind 10: variant 2 takes its title through mapLevel. Variant 1 shows
                            // the table labels for its type, and any other variant shows the level
                            // cost, rescaled when scaledCost is set.
                            if (selectedUnit.variant == 2) {
                                format = ResourceArchive.readString(Tables.nameIds[DisplayUtil.mapLevel(gameState.slotA, selectedUnit.typeIndex)]);
                            } else {
                                format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            }

                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            format = ResourceArchive.readString(570360193);
                            font.drawText(canvas, format, 1, y);
                            if (selectedUnit.variant == 1) {
                                int lineY = y + (font.lineHeight() - 3);
                                drawLabel(canvas, 0, lineY, 570360164, Tables.labelA[selectedUnit.typeIndex][0], 2);
                                drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, Tables.labelB[selectedUnit.typeIndex][0], 2);
                            } else {
                                int cost = Tables.costs[DisplayUtil.mapLevel(gameState.slotA, selectedUnit.typeIndex)];
                                if (selectedUnit.scaledCost) {
                                    cost = DisplayUtil.percentOf(cost, 120, 100);
                                }

                                drawLabel(canvas, 0, y + (font.lineHeight() - 3), 570360164, cost, 2);
                            }
                            break;
                        }
                        case 11: {
                            y++;
                            String format;
                            // Kind 11 with variant 2 indexes nameIds by typeIndex directly,
                            // without mapLevel, and leaves out the percent line.
                            if (selectedUnit.variant == 2) {
                                format = ResourceArchive.readString(Tables.nameIds[selectedUnit.typeIndex]);
                            } else {
                                format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            }

                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            format = ResourceArchive.readString(570360169);
                            font.drawText(canvas, format, 1, y);
                            int lineY = y + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                            if (selectedUnit.variant != 2) {
                                drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            }
                            break;
                        }
                        case 12: {
                            y++;
                            String format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, y);
                            format = ResourceArchive.readString(570360171);
                            font.drawText(canvas, format, 1, y);
                            int lineY = y + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, lineY, 570360164, selectedUnit.actionResult(0), 2);
                            drawLabel(canvas, 0, lineY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            break;
                        }
                        case 13: {
                            int lineY = y + 1;
                            String format;
                            if (selectedUnit.variant == 0) {
                                format = ResourceArchive.readString(570360194);
                            } else {
                                format = ResourceArchive.readString(570360141 + selectedUnit.typeIndex);
                            }

                            font.drawText(canvas, format, GameCanvas.screenWidth - font.textWidth(format) - 1, lineY);
                            // Kind 13 shows selectedUnit.amount at the left of the title line.
                            drawLabel(canvas, 0, lineY, 570360216, selectedUnit.amount, 1);
                            int valueY = lineY + (font.lineHeight() - 3);
                            drawLabel(canvas, 0, valueY, 570360164, selectedUnit.actionResult(0), 2);
                            if (selectedUnit.variant != 0) {
                                drawLabel(canvas, 0, valueY + (font.lineHeight() - 3), 570360163, selectedUnit.getPercent(0), 2);
                            }
                            break;
                        }
                    }
                    break;
            }
        }

    }

    /**
     * Draws the current page's tab at its place in the row, spaced by tabSpriteD's width from x 70
     * and raised by its own height above the bar top plus 3; with page 2 and a width of 24 it
     * lands at x 118.
     */
    private static void drawSelected(Graphics canvas, int slideOffset) {
        int sprIndex = pageIndex;
        Sprite spr = null;
        switch (sprIndex) {
            case 0:
                spr = tabSpriteA;
                break;
            case 1:
                spr = tabSpriteB;
                break;
            case 2:
                spr = tabSpriteC;
                break;
            case 3:
                spr = tabSpriteD;
        }

        int sprHeight = spr.getHeight();
        int width = tabSpriteD.getWidth();
        spr.draw(canvas, 70 + sprIndex * width, GameCanvas.screenHeight - 33 - sprHeight + 3 + slideOffset);
    }

    /**
     * Reads a string template, inserts value with digit grouping in place of its first %s, and
     * draws it. Alignment 1 pins x to 1, alignment 2 ends the text one pixel from the right edge,
     * and any other value keeps the given x.
     */
    private static void drawLabel(Graphics canvas, int x, int y, int labelId, int value, int alignment) {
        StringBuffer buffer = new StringBuffer();
        String text = ResourceArchive.readString(labelId);
        DisplayUtil.appendGrouped(value, buffer);
        text = DisplayUtil.replaceFirst(text, "%s", buffer.toString());
        switch (alignment) {
            case 1:
                x = 1;
                break;
            case 2:
                // Width is measured with primaryPaint, which font was initialised to, so the right
                // margin matches the drawn text.
                x = GameCanvas.screenWidth - GameController.primaryPaint.textWidth(text) - 1;
        }

        font.drawText(canvas, text, x, y);
    }

    /**
     * Draws titleSprite 3 pixels below y at x, then the template with count filled in, starting 2
     * pixels right of the sprite at the unlowered y.
     */
    private static void drawStatLine(Graphics canvas, int x, int y, int count) {
        int lineY = y;
        y += 3;
        titleSprite.draw(canvas, x, y);
        int textX = x + (titleSprite.getWidth() + 2);
        String name = ResourceArchive.readString(570360195);
        name = DisplayUtil.replaceIntPlaceholder(name, count);
        font.drawText(canvas, name, textX, lineY);
    }

    // Draws a requirement row: status marker, the given icon, and the required value.
    private static void drawRowSprite(Graphics canvas, Sprite icon, int x, int y, int value) {
        // dy is the sprite row and statNumY the text row; both start at y and move down together
        // by one or two text lines depending on the icon.
        int dy = y + 3;
        int statNumY = y;
        Sprite spr = null;
        int stringId = 0;
        int spriteWidth = icon.getWidth();
        if (icon == crossSprite) {
            // Shift binds looser than subtraction, so this adds (lineHeight() - 3) * 2: with
            // lineHeight 12, 18 pixels, which puts cross rows below the tick or arrow row of the
            // first line.
            dy += font.lineHeight() - 3 << 1;
            statNumY += font.lineHeight() - 3 << 1;
            stringId = 570360212;
            // The marker sprite shows when the roster value is at least the required one and the
            // flag sprite when it falls short, so an equal value counts as met.
            if (gameState.limitR >= value) {
                spr = Config.markerSprite;
            } else {
                spr = Config.flagSprite;
            }
        } else if (icon == tickSprite) {
            dy += font.lineHeight() - 3;
            statNumY += font.lineHeight() - 3;
            stringId = 570360212;
            if (gameState.limitQ >= value) {
                spr = Config.markerSprite;
            } else {
                spr = Config.flagSprite;
            }
        } else if (icon == arrowSprite) {
            dy += font.lineHeight() - 3;
            statNumY += font.lineHeight() - 3;
            stringId = 570360213;
            if (gameState.budget >= value) {
                spr = Config.markerSprite;
            } else {
                spr = Config.flagSprite;
            }
        }

        // Status sprite at x 3, icon at x 9, titleSprite one pixel lower just after the icon, then
        // the value 2 pixels after that. Callers pass one of the three requirement icons, because
        // spr is chosen only for them.
        spr.draw(canvas, 3, dy);
        icon.draw(canvas, 9, dy);
        int iconX = 9 + (spriteWidth + 1);
        dy++;
        titleSprite.draw(canvas, iconX, dy);
        drawLabel(canvas, iconX + (titleSprite.getWidth() + 2), statNumY, stringId, value, 0);
    }

    /**
     * Puts cursor, mode and row scroll back to their starting values and stops a slide; pageIndex,
     * selectedUnit and the gauge-icon animations are left as they are.
     */
    static void resetState() {
        cursorIndex = 0;
        flashTimer = 0;
        flashOffset = 0;
        flashing = false;
        mode = 0;
        sliding = false;
    }

    /**
     * Draws the framed list for the current page at horizontal offset x: a gauge, a scrolling list
     * or a few fixed rows. Scrolling lists draw four rows starting at stepBack(cursor, 1), 33
     * pixels apart from y 45, so the cursor row is second, and a clip keeps them inside the
     * 100-pixel frame.
     */
    private static void drawTab(Graphics canvas, int x, int unused) {
        boolean showArrows = true;
        boolean visible = true;
        int page = pageIndex;
        // Kind 3 units have no list, so nothing of the frame is drawn for them.
        if (page == 3 && selectedUnit.kind == 3) {
            visible = false;
        }

        if (!visible) {
            return;
        }

        PanelFrame.draw(canvas, 45, x, 100);
        rowHeight = 33;
        int rowY = 45;
        byte first = 0;
        // Direction 0 starts one row higher at the usual first row and moves down by flashOffset;
        // direction 1 starts one row earlier in the list at y 45 and moves up. Both begin with the
        // previous cursor row in second place and move toward the resting layout, with the fourth
        // row filling the gap the shift opens.
        if (flashing) {
            switch (flashDirection) {
                case 0:
                    rowY = 45 - rowHeight;
                    first = stepBack(page, cursorIndex, 1);
                    break;
                case 1:
                    first = stepBack(page, cursorIndex, 2);
                    break;
            }
        } else {
            first = stepBack(page, cursorIndex, 1);
        }

        // rowX is x + 9, so the rows follow the list's sideways slide.
        int rowX = x - 3 + 12;
        switch (page) {
            case 0:
                // Page 0 always shows the hp gauge, measured against a maximum of 15000.
                drawGauge(canvas, 0, 45, x, gameState.hp, 15000, 65280, gaugeSpriteHp);
                showArrows = false;
                break;
            case 1:
                if (gameState.flagA) {
                    drawGauge(canvas, 0, 45, x, gameState.ammo, gameState.ammoMax, 16776960, gaugeSpriteAmmo);
                    showArrows = false;
                    break;
                }
                canvas.setClip(0, 45, GameCanvas.screenWidth, 100);
                // Rows wrap modulo 3: with cursor 0, first is 2 and rows 2, 3, 4 and 5 show
                // entries 2, 0, 1 and 2, the cursor entry second.
                for (int row = first; row < first + 3 + 1; row++) {
                    Sprite spr;
                    if (row % 3 == cursorIndex) {
                        spr = activeSpriteA;
                    } else {
                        spr = idleSpriteA;
                    }
                    int sprWidth = spr.getWidth();
                    int sprHeight = spr.getHeight();
                    spr.draw(canvas, rowX, flashOffset + rowY + (rowHeight >> 1) - (sprHeight >> 1));
                    // The count text starts 13 pixels inside the sprite's right edge, 9 pixels
                    // above its bottom.
                    drawStatLine(canvas, rowX + sprWidth - 13, flashOffset + rowY + (rowHeight >> 1) + (sprHeight >> 1) - 9, Tables.rosterCountsA[row % 3]);
                    rowY += rowHeight;
                }
                break;
            case 2:
                if (gameState.flagB) {
                    drawGauge(canvas, 0, 45, x, gameState.morale, gameState.moraleMax, 16776960, gaugeSpriteMorale);
                    showArrows = false;
                    break;
                }
                canvas.setClip(0, 45, GameCanvas.screenWidth, 100);
                for (int row = first; row < first + 3 + 1; row++) {
                    Sprite spr;
                    // Page 2 wraps the same way over six entries.
                    if (row % 6 == cursorIndex) {
                        spr = activeSpriteB;
                    } else {
                        spr = idleSpriteB;
                    }
                    int sprWidth = spr.getWidth();
                    int sprHeight = spr.getHeight();
                    spr.draw(canvas, rowX, flashOffset + rowY + (rowHeight >> 1) - (sprHeight >> 1));
                    drawStatLine(canvas, rowX + sprWidth - 13, flashOffset + rowY + (rowHeight >> 1) + (sprHeight >> 1) - 9, Tables.rosterCountsB[row % 6]);
                    rowY += rowHeight;
                }
                break;
            case 3:
                switch (selectedUnit.kind) {
                    case 0:
                        canvas.setClip(0, 45, GameCanvas.screenWidth, 100);
                        for (int row = first; row < first + 3 + 1; row++) {
                            // Kind 0 rows wrap over slotKinds; an entry whose lookup value is
                            // above slotA is drawn locked or disabled.
                            int slot = row % Tables.slotKinds.length;
                            int kind = Tables.slotKinds[slot];
                            Sprite spr;
                            if (slot == cursorIndex) {
                                if (DisplayUtil.getLookupValue(kind) > gameState.slotA) {
                                    spr = lockedSprite;
                                } else {
                                    spr = slotSpritesA[kind];
                                }
                            } else if (DisplayUtil.getLookupValue(kind) > gameState.slotA) {
                                spr = disabledSprite;
                            } else {
                                spr = slotSpritesB[kind];
                            }
                            int sprHeight = spr.getHeight();
                            spr.draw(canvas, rowX, flashOffset + rowY + (rowHeight >> 1) - (sprHeight >> 1));
                            rowY += rowHeight;
                        }
                        break;
                    case 1: {
                        showArrows = false;
                        // typeIndex 1 shows two fixed rows from half a row down, neither scrolled
                        // nor clipped. useAltTypes picks the alternate type table, and type 12 is
                        // locked while slotA is below its lookup value.
                        if (selectedUnit.typeIndex == 1) {
                            int itemY = rowY + (rowHeight >> 1);
                            for (int row = 0; row < 2; row++) {
                                int slot = row % 2;
                                int type;
                                if (selectedUnit.useAltTypes) {
                                    type = Tables.altUnitTypes[slot];
                                } else {
                                    type = Tables.unitTypes[slot];
                                }
                                Sprite spr;
                                if (slot == cursorIndex) {
                                    if (type == 12 && gameState.slotA < DisplayUtil.getLookupValue(12)) {
                                        spr = lockedSprite;
                                    } else {
                                        spr = slotSpritesA[type];
                                    }
                                } else if (type == 12 && gameState.slotA < DisplayUtil.getLookupValue(12)) {
                                    spr = disabledSprite;
                                } else {
                                    spr = slotSpritesB[type];
                                }
                                int sprHeight = spr.getHeight();
                                spr.draw(canvas, rowX, itemY + (rowHeight >> 1) - (sprHeight >> 1) + 4);
                                itemY += rowHeight;
                            }
                            break;
                        }
                        // Any other kind 1 unit shows one fixed sprite in the second row.
                        canvas.setClip(0, 45, GameCanvas.screenWidth, 100);
                        int itemY = rowY + rowHeight;
                        int sprHeight = slotSpritesA[3].getHeight();
                        slotSpritesA[3].draw(canvas, rowX, flashOffset + itemY + (rowHeight >> 1) - (sprHeight >> 1));
                        break;
                    }
                    case 2:
                        canvas.setClip(0, 45, GameCanvas.screenWidth, 100);
                        switch (mode) {
                            case 0:
                                for (int row = first; row < first + 3 + 1; row++) {
                                    // Mode 0 wraps over the kind's count and maps each slot to a
                                    // sprite through shopSlots.
                                    int slot = row % Tables.kindCounts[selectedUnit.kind];
                                    int index = Tables.shopSlots[slot];
                                    Sprite spr;
                                    if (slot == cursorIndex) {
                                        spr = slotSpritesA[index];
                                    } else {
                                        spr = slotSpritesB[index];
                                    }
                                    int sprHeight = spr.getHeight();
                                    spr.draw(canvas, rowX, flashOffset + rowY + (rowHeight >> 1) - (sprHeight >> 1));
                                    rowY += rowHeight;
                                }
                                break;
                            case 1:
                                for (int row = first; row < first + 3 + 1; row++) {
                                    Sprite spr;
                                    if (row % 7 == cursorIndex) {
                                        // Mode 1 locks rows whose unlock level is above slotA
                                        // unless Config.unlockAll is set; the cursor row uses
                                        // slotSpritesC and the others slotSpritesD.
                                        if (Tables.unlockLevelsA[cursorIndex] > gameState.slotA && !Config.unlockAll) {
                                            spr = lockedSprite;
                                        } else {
                                            spr = slotSpritesC[cursorIndex];
                                        }
                                    } else if (Tables.unlockLevelsA[row % 7] > gameState.slotA && !Config.unlockAll) {
                                        spr = disabledSprite;
                                    } else {
                                        spr = slotSpritesD[row % 7];
                                    }
                                    int sprHeight = spr.getHeight();
                                    spr.draw(canvas, rowX, flashOffset + rowY + (rowHeight >> 1) - (sprHeight >> 1));
                                    rowY += rowHeight;
                                }
                                break;
                            case 2:
                                for (int row = first; row < first + 3 + 1; row++) {
                                    // Mode 2 wraps over extraSlotCount rows with its own unlock
                                    // levels; the cursor row uses slotSpritesE and the others
                                    // slotSpritesF.
                                    int slot = row % extraSlotCount();
                                    Sprite spr;
                                    if (slot == cursorIndex) {
                                        if (Tables.unlockLevelsB[cursorIndex] > gameState.slotA && !Config.unlockAll) {
                                            spr = lockedSprite;
                                        } else {
                                            spr = slotSpritesE[cursorIndex];
                                        }
                                    } else if (Tables.unlockLevelsB[slot] > gameState.slotA && !Config.unlockAll) {
                                        spr = disabledSprite;
                                    } else {
                                        spr = slotSpritesF[slot];
                                    }
                                    int sprHeight = spr.getHeight();
                                    spr.draw(canvas, rowX, flashOffset + rowY + (rowHeight >> 1) - (sprHeight >> 1));
                                    rowY += rowHeight;
                                }
                                break;
                        }
                        break;
                    // Kinds 4, 5 and 7 show a single fixed sprite in the second row, without
                    // arrows.
                    case 4: {
                        showArrows = false;
                        int itemY = rowY + rowHeight;
                        int sprHeight = slotSpritesA[6].getHeight();
                        slotSpritesA[6].draw(canvas, rowX, flashOffset + itemY + (rowHeight >> 1) - (sprHeight >> 1));
                        break;
                    }
                    case 5: {
                        showArrows = false;
                        int itemY = rowY + rowHeight;
                        int sprHeight = slotSpritesA[11].getHeight();
                        slotSpritesA[11].draw(canvas, rowX, flashOffset + itemY + (rowHeight >> 1) - (sprHeight >> 1));
                        break;
                    }
                    case 6: {
                        showArrows = false;
                        int itemY = rowY + (rowHeight >> 1);
                        // Kind 6 shows two rows chosen through rowModes, moved by flashOffset.
                        for (int row = 0; row < 2; row++) {
                            int slot = row % Tables.kindCounts[selectedUnit.kind];
                            int index = Tables.rowModes[slot];
                            Sprite spr;
                            if (slot == cursorIndex) {
                                spr = slotSpritesA[index];
                            } else {
                                spr = slotSpritesB[index];
                            }
                            int sprHeight = spr.getHeight();
                            spr.draw(canvas, rowX, flashOffset + itemY + (rowHeight >> 1) - (sprHeight >> 1));
                            itemY += rowHeight;
                        }
                        break;
                    }
                    case 7: {
                        canvas.setClip(0, 45, GameCanvas.screenWidth, 100);
                        showArrows = false;
                        int itemY = rowY + rowHeight;
                        int sprHeight = slotSpritesA[6].getHeight();
                        slotSpritesA[6].draw(canvas, rowX, flashOffset + itemY + (rowHeight >> 1) - (sprHeight >> 1));
                        break;
                    }
                    // Kinds 8 to 12 show the unit's gauge with their own icon; these icons are
                    // never lifted in drawGauge.
                    case 8:
                        drawGauge(canvas, 0, 45, x, selectedUnit.gaugeValue, selectedUnit.gaugeMax, 16776960, iconSpriteA);
                        showArrows = false;
                        break;
                    case 9:
                        drawGauge(canvas, 0, 45, x, selectedUnit.gaugeValue, selectedUnit.gaugeMax, 16776960, iconSpriteB);
                        showArrows = false;
                        break;
                    case 10:
                        drawGauge(canvas, 0, 45, x, selectedUnit.gaugeValue, selectedUnit.gaugeMax, 16776960, iconSpriteE);
                        showArrows = false;
                        break;
                    case 11:
                        drawGauge(canvas, 0, 45, x, selectedUnit.gaugeValue, selectedUnit.gaugeMax, 16776960, iconSpriteC);
                        showArrows = false;
                        break;
                    case 12:
                        drawGauge(canvas, 0, 45, x, selectedUnit.gaugeValue, selectedUnit.gaugeMax, 16776960, iconSpriteD);
                        showArrows = false;
                        break;
                    case 13: {
                        showArrows = false;
                        int itemY = rowY + (rowHeight >> 1);
                        // Kind 13 shows two rows chosen through extraSlots, not moved by
                        // flashOffset.
                        for (int row = 0; row < 2; row++) {
                            int slot = row % Tables.kindCounts[selectedUnit.kind];
                            int index = Tables.extraSlots[slot];
                            Sprite spr;
                            if (slot == cursorIndex) {
                                spr = slotSpritesA[index];
                            } else {
                                spr = slotSpritesB[index];
                            }
                            int sprHeight = spr.getHeight();
                            spr.draw(canvas, rowX, itemY + (rowHeight >> 1) - (sprHeight >> 1));
                            itemY += rowHeight;
                        }
                        break;
                    }
                }
                break;
        }

        // Restores the full-screen clip so the bar and tabs drawn next are not confined to the
        // frame.
        canvas.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        // The arrows move in opposite directions with sweepValue, one from y 139 and one from y
        // 39, and are hidden during slides and on gauge or fixed-row pages.
        if (!sliding) {
            if (showArrows) {
                Config.drawIcon(canvas, 1, x - 3 + 15 - 6, 139 - sweepValue);
            }
            if (showArrows) {
                Config.drawIcon(canvas, 0, x - 3 + 15 - 6, 39 + sweepValue);
            }
        }
    }

    // Moves the index back by the given number of steps, wrapping within the page's row count.
    static byte stepBack(int page, byte index, int steps) {
        // count mirrors getSlotLimit: 3 rows on page 1, 6 on page 2, and on page 3 a count from
        // the unit's kind, mode and type. Page 0 has no list and always yields 0.
        byte count = 0;
        switch (page) {
            case 0:
                return 0;
            case 1:
                count = 3;
                break;
            case 2:
                count = 6;
                break;
            case 3:
                if (selectedUnit.kind == 2) {
                    switch (mode) {
                        case 0:
                            count = Tables.kindCounts[selectedUnit.kind];
                            break;
                        case 1:
                            count = 7;
                            break;
                        case 2:
                            count = extraSlotCount();
                            break;
                    }
                    break;
                }
                if (selectedUnit.kind == 1) {
                    if (selectedUnit.typeIndex == 1) {
                        count = 2;
                        break;
                    }
                    count = 1;
                    break;
                }
                count = Tables.kindCounts[selectedUnit.kind];
                break;
        }

        // Each step decrements and wraps below 0 to count - 1: on page 1 (count 3), index 0 with 2
        // steps gives 2 and then 1. A count of 0 wraps to -1.
        byte result = index;
        for (int i = 0; i < steps; i++) {
            if (--result < 0) {
                result = (byte) (count - 1);
            }
        }
        return result;
    }

    /**
     * Fills the frame area with the gauge color, draws the frame over it, then paints black from
     * the top down to a height interpolated from value and max. The frame is fixed at y 53 and it
     * and the icon are centred on x + 13; the icon sits at y 36 minus its lift.
     */
    private static void drawGauge(Graphics canvas, int left, int top, int x, int value, int max, int color, Sprite icon) {
        int frameWidth = gaugeFrame.getWidth();
        int frameHeight = gaugeFrame.getHeight();
        int frameX = x + 13 - (frameWidth >> 1);
        canvas.setColor(color);
        canvas.fillRect(frameX, 53, frameWidth, frameHeight);
        gaugeFrame.draw(canvas, frameX, 53);
        int emptyHeight = DisplayUtil.lerp(0, frameHeight, value, max);
        canvas.setColor(0);
        canvas.fillRect(frameX, 53, frameWidth, emptyHeight);
        int iconWidth = icon.getWidth();
        int lift = 0;
        // Only the hp, ammo and morale icons are lifted, by the bounce, blink and wobble offsets;
        // the page 3 gauge icons stay still.
        if (icon == gaugeSpriteHp) {
            lift = bounceOffset;
        } else if (icon == gaugeSpriteAmmo) {
            lift = blinkOffset;
        } else if (icon == gaugeSpriteMorale) {
            lift = wobbleOffset;
        }
        icon.draw(canvas, x + 13 - (iconWidth >> 1), 36 - lift);
    }

    /**
     * Number of rows in the current list, computed like stepBack's count; update uses it to pull
     * cursorIndex back to 0 on page 3. Page 0 yields 0, as does page 3 kind 2 with a mode outside
     * 0 to 2.
     */
    public static int getSlotLimit() {
        byte limit = 0;
        switch (pageIndex) {
            case 0:
                limit = 0;
                break;
            case 1:
                limit = 3;
                break;
            case 2:
                limit = 6;
                break;
            case 3:
                if (selectedUnit.kind == 2) {
                    switch (mode) {
                        case 0:
                            limit = Tables.kindCounts[selectedUnit.kind];
                            return limit;
                        case 1:
                            limit = 7;
                            return limit;
                        case 2:
                            limit = extraSlotCount();
                            return limit;
                        default:
                            return limit;
                    }
                }
                if (selectedUnit.kind == 1) {
                    if (selectedUnit.typeIndex == 1) {
                        limit = 2;
                        break;
                    }
                    limit = 1;
                    break;
                }
                limit = Tables.kindCounts[selectedUnit.kind];
                break;
        }
        return limit;
    }

    /**
     * Switches the page 3 sub-list and puts the cursor on its first row; flashTimer is zeroed, so
     * a running flash starts its 500 ms again.
     */
    public static void setMode(int newMode) {
        mode = newMode;
        cursorIndex = 0;
        flashTimer = 0;
    }

    /**
     * Empties all six cache slots, after which drawItems draws the bar texts again.
     */
    public static void clearMessages() {
        for (int i = 0; i < messageCache.length; i++) {
            messageCache[i] = null;
        }
    }

    /**
     * Row count for mode 2: 5 when unlockAll is off and slotA is 20, 29 or 32, the values for
     * which loadSprites fills the fifth sprite; otherwise 4.
     */
    private static byte extraSlotCount() {
        int count;
        if (!Config.unlockAll) {
            switch (gameState.slotA) {
                case 20:
                case 29:
                case 32:
                    count = 5;
                    break;
                default:
                    count = 4;
                    break;
            }
        } else {
            count = 4;
        }
        return (byte) count;
    }
}
