/*
 * Paints and animates a bottom panel: a vertical reel of symbols at the left, a row of tabs, and
 * cost or status text for the entry under the cursor, with all of it held in static fields.
 * preloadIcons fills the sprite fields in numbered groups and sets open, and clear drops them
 * again. bind attaches the GameState and resets the cursor. update advances the spin, bob and
 * pulse timers each frame, and draw reads those offsets together with tab, page, selection and
 * target to choose symbols, meters and text. stepCursor and itemCount compute the same list length
 * for each reel type, so the cursor wraps and is clamped over the same range.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Apart from the four arrow coordinates, every field is static, so all instances share the cursor,
 * timers and sprites.
 */
public final class ReelPanel {
	/**
	 * Shared with update, which clears its mining and farming flags when the matching pulse ends;
	 * draw, preloadIcons groups 20 and 22 and getMaxSymbols read its level.
	 */
	private static GameState table;

	// Currently selected panel type
	public static int tab;
	/**
	 * Only read for reel type 3 with target.state 2, where 0 selects the worker actions, 1 the
	 * seven trade entries and 2 the business entries counted by getMaxSymbols.
	 */
	public static int page;

	// Direction of the reel spin
	public static int direction;
	// Cursor position
	public static byte selection;
	/**
	 * Dereferenced by draw, update, stepCursor and itemCount whenever tab is 3, so it must be set
	 * before that tab is chosen; while null the tab bar draws three tabs.
	 */
	public static Actor target;
	// Page and entry before the last openPage, and the ones a sub-page returns to
	public static byte lastSelection, backSelection;
	/**
	 * openPage writes lastSelection and lastPage; backSelection and backPage are not written
	 * anywhere in this class.
	 */
	public static int lastPage, backPage;

/* **************************** Graphics Data **************************** */
	// Reel symbols
	private static SpriteSheet symbolPlainAlt;
	/**
	 * The Alt pair draws the six rows of reel type 2, and the plain pair below draws the three
	 * rows of reel type 1.
	 */
	private static SpriteSheet symbolLitAlt;
	private static SpriteSheet symbolPlain;
	private static SpriteSheet symbolLit;
	/**
	 * Drawn in place of a lit symbol when the entry under the cursor is not yet unlocked for
	 * table.level.
	 */
	private static SpriteSheet blankSymbol;
	/**
	 * Drawn in place of a dim symbol for a locked entry that is not under the cursor.
	 */
	private static SpriteSheet lockedSymbol;
	// Tab icons
	private static SpriteSheet hpIcon;
	private static SpriteSheet mpIcon;
	private static SpriteSheet expIcon;
	private static SpriteSheet levelIcon;
	/**
	 * Drawn one tab width to the left of the first tab, and its top becomes bottomY.
	 */
	private static SpriteSheet headerBanner;
	private static SpriteSheet coinIcon;
	/**
	 * Outline of the vertical meter drawn by drawMeter; its frame size sets the meter size.
	 */
	private static SpriteSheet frame;
	// Icons used in meters
	private static SpriteSheet swordIcon;
	private static SpriteSheet bootsIcon;
	private static SpriteSheet ringIcon;
	private static SpriteSheet amuletIcon;
	private static SpriteSheet helmIcon;
	private static SpriteSheet keyIcon;
	private static SpriteSheet charmIcon;
	// Icons used for showing info
	public static SpriteSheet goldIcon;
	public static SpriteSheet gemIcon;
	public static SpriteSheet heartIcon;
	/**
	 * Small marker drawn before the numbers in drawIconText and drawStatBar.
	 */
	private static SpriteSheet bulletIcon;

	/**
	 * Fourteen slots indexed by the symbol ids read from the Tables action lists; the Dim array
	 * uses the same indices.
	 */
	private static SpriteSheet[] symbolsLit;
	private static SpriteSheet[] symbolsDim;
	/**
	 * Seven slots, one per trade entry on page 1, indexed by the cursor position.
	 */
	public static SpriteSheet[] altSymbolsLit;
	public static SpriteSheet[] altSymbolsDim;

	/**
	 * Seven slots, but preloadIcons fills only slots 0 to 3, and slot 4 only on levels 20, 29 and
	 * 32.
	 */
	private static SpriteSheet[] subSymbolsLit;
	private static SpriteSheet[] subSymbolsDim;

	// Bottom panel background, one per panel type
	private static SpriteSheet[] tabIcons;

	// Arrow positions of the last drawn reel
	int upperArrowX;
	/**
	 * These are written every frame the reel area is drawn, even when showArrows is false.
	 */
	int upperArrowY;
	int lowerArrowX;
	int lowerArrowY;
	/**
	 * Nothing here loads these two arrays; clear only drops them.
	 */
	public static SpriteSheet[] extraSymbols;
	public static SpriteSheet[] extraLabels;

	/**
	 * Set by preloadIcons after any single group; draw returns at once while it is false.
	 */
	public static boolean open;
	/**
	 * Set by callers to start a spin; update clears it once spinTimer reaches 500.
	 */
	public static boolean scrolling;
	/**
	 * The three pulse flags each last 300 units of elapsed time and animate the coin, charm and
	 * boots meter icons.
	 */
	public static boolean flashing;
	public static boolean blinking;
	public static boolean highlighting;

	// Timers
	private static int spinTimer;
	/**
	 * Kept in 0 to 1023 by update and drives bobOffset for the arrows.
	 */
	private static int angle;
	private static int flashTimer;
	private static int blinkTimer;
	private static int highlightTimer;
	private static int bobOffset;
	private static int flashOffset;
	private static int highlightOffset;
	private static int blinkOffset;
	/**
	 * Added to every reel row's y while scrolling so the rows slide by up to one rowHeight.
	 */
	private static int spinOffset;
	/**
	 * Set by draw and read by update for the spin distance.
	 */
	private static int rowHeight;

	// Cache for often used strings
	private static String[] stringCache = new String[6];
	/**
	 * Holds the tab banner top from the last draw; 999 until the first paint.
	 */
	private static int bottomY = 999;
	/**
	 * Read once at class initialization, so it holds whichever font GameEngine.smallFont referred
	 * to then.
	 */
	private static BitmapFont font = GameEngine.smallFont;

/* ************************** Initialization ************************** */
	public ReelPanel() {
		int[] colors = {
				5691239, 12320455, 2801746, 1875532,
				16043612, 16578228, 13937180, 11308580,
				16019036, 16560812, 14956060, 11812396,
				6074084, 10277620, 1345236, 1338020
			};
	}

	/* Setting game state */
	static void bind(GameState t) {
		// table must be set before preloadIcons groups 20 and 22, update or draw read it. Setting
		// the state always returns to the first panel type.
		table = t;
		tab = 0;
		target = null;
		// resetMenu also puts page back to 0 and stops any spin.
		resetMenu();
	}

	/**
	 * Loads one sprite group per call when stream is false, so loading can be spread over several
	 * frames. Passing stream=true loads every group in one call. Groups must run in ascending
	 * order, because some groups allocate an array that later groups fill: 8 before 9-11, 12
	 * before 13, 14 and 17, 19 before 20, 21 before 22, and 23 before 24. Group 6 has no block.
	 * The open flag is set after any single group, so draw may run before all groups are in.
	 */
	public static void preloadIcons(int grp, boolean stream) {
		// Raised only for the duration of this call and lowered at the end; if a load throws, the
		// lowering step does not run.
		ResourceArchive.discardOnRead = true;
		// Group 0 and the heart icon are null-guarded, so a repeated call keeps those sheets;
		// every other group builds new sheets each time it runs.
		if (stream || grp == 0) {
			if (bulletIcon == null) {
				bulletIcon = new SpriteSheet(ImageLoader.loadImage(33555431));
			}
			if (frame == null) {
				frame = new SpriteSheet(ImageLoader.loadImage(33555429));
			}
			if (goldIcon == null) {
				goldIcon = new SpriteSheet(ImageLoader.loadImage(33555427));
			}
			if (gemIcon == null) {
				gemIcon = new SpriteSheet(ImageLoader.loadImage(33555428));
			}
		}

		if (stream || grp==1) {
			if (heartIcon == null) {
				heartIcon = new SpriteSheet(ImageLoader.loadImage(33555426));
			}
			// Unlike heartIcon, these two are reloaded on every group 1 call.
			keyIcon = new SpriteSheet(ImageLoader.loadImage(33555413));
			charmIcon = new SpriteSheet(ImageLoader.loadImage(33555415));
		}

		if ( stream || grp==2  ) {
			bootsIcon = new SpriteSheet(ImageLoader.loadImage(33555410));
			amuletIcon = new SpriteSheet(ImageLoader.loadImage(33555416));
			helmIcon  = new SpriteSheet(ImageLoader.loadImage(33555414));
			ringIcon = new SpriteSheet(ImageLoader.loadImage(33555408));
		}

		if ( stream || grp==3  ) {
			new SpriteSheet(ImageLoader.loadImage(33555412));
			swordIcon = new SpriteSheet(ImageLoader.loadImage(33555409));
			headerBanner = new SpriteSheet(ImageLoader.loadImage(33555492));
		}

		if ( stream || grp == 4  ) {
			hpIcon = new SpriteSheet(ImageLoader.loadImage(33555491));
			mpIcon = new SpriteSheet(ImageLoader.loadImage(33555472));
			expIcon = new SpriteSheet(ImageLoader.loadImage(33555488));
			levelIcon = new SpriteSheet(ImageLoader.loadImage(33555465));
		}

		if ( stream || grp==5 ) {
			coinIcon = new SpriteSheet(ImageLoader.loadImage(33555411));
		}

		if ( stream || grp==7 ) {
			symbolPlain = new SpriteSheet(ImageLoader.loadImage(33555402));
			symbolPlainAlt = new SpriteSheet(ImageLoader.loadImage(33555391));
		}

		if ( stream || grp==8 ) {
			symbolLit = new SpriteSheet(ImageLoader.loadImage(33555372));
			symbolLitAlt = new SpriteSheet(ImageLoader.loadImage(33555361));

			// Running group 8 replaces the whole array, so groups 9, 10 and 11 must run again
			// after it to refill slots 3 to 13.
			symbolsLit = new SpriteSheet[14];
			symbolsLit[0] = new SpriteSheet(ImageLoader.loadImage(33555366));
			symbolsLit[1] = new SpriteSheet(ImageLoader.loadImage(33555368));
			symbolsLit[2] = new SpriteSheet(ImageLoader.loadImage(33555363));
		}

		if ( stream || grp==9 ) {
			symbolsLit[3] = new SpriteSheet(ImageLoader.loadImage(33555352));
			symbolsLit[4] = new SpriteSheet(ImageLoader.loadImage(33555367));
			symbolsLit[5] = new SpriteSheet(ImageLoader.loadImage(33555362));
			symbolsLit[6] = new SpriteSheet(ImageLoader.loadImage(33555351));
		}

		if ( stream || grp == 10 ) {
			symbolsLit[9] = new SpriteSheet(ImageLoader.loadImage(33555359));
			symbolsLit[10] = new SpriteSheet(ImageLoader.loadImage(33555350));
			symbolsLit[11] = new SpriteSheet(ImageLoader.loadImage(33555371));
			// Slot 7 is filled here with 9 to 11, while slot 8 waits for group 11.
			symbolsLit[7] = new SpriteSheet(ImageLoader.loadImage(33555370));
		}

		if ( stream || grp==11 ) {
			symbolsLit[8] = new SpriteSheet(ImageLoader.loadImage(33555369));
			symbolsLit[12] = new SpriteSheet(ImageLoader.loadImage(33555365));
			symbolsLit[13] = new SpriteSheet(ImageLoader.loadImage(33555364));
			blankSymbol = new SpriteSheet(ImageLoader.loadImage(33555360));
		}

		if ( stream || grp==12 ) {
			// Slots 7 and 8 of this array are filled by group 17, not by groups 13 and 14.
			symbolsDim = new SpriteSheet[14];
			symbolsDim[0] = new SpriteSheet(ImageLoader.loadImage(33555396));
			symbolsDim[1] = new SpriteSheet(ImageLoader.loadImage(33555398));
			symbolsDim[2] = new SpriteSheet(ImageLoader.loadImage(33555393));
			symbolsDim[3] = new SpriteSheet(ImageLoader.loadImage(33555382));
		}

		if ( stream || grp==13 ) {
			symbolsDim[4] = new SpriteSheet(ImageLoader.loadImage(33555397));
			symbolsDim[5] = new SpriteSheet(ImageLoader.loadImage(33555392));
			symbolsDim[6] = new SpriteSheet(ImageLoader.loadImage(33555381));
			symbolsDim[9] = new SpriteSheet(ImageLoader.loadImage(33555389));
		}

		if ( stream || grp==14 ) {
			symbolsDim[10] = new SpriteSheet(ImageLoader.loadImage(33555380));
			symbolsDim[11] = new SpriteSheet(ImageLoader.loadImage(33555401));
			symbolsDim[12] = new SpriteSheet(ImageLoader.loadImage(33555395));
			symbolsDim[13] = new SpriteSheet(ImageLoader.loadImage(33555394));
		}

		if ( stream || grp==15  ) {
			// Needed by every locked entry on reel type 3 before draw can show it.
			lockedSymbol = new SpriteSheet(ImageLoader.loadImage(33555390));
		}

		if ( stream || grp==16 ) {
			altSymbolsDim = new SpriteSheet[7];
			for(int i = 0; i < altSymbolsDim.length; i++) {
				// Slots 0 to 5 load consecutive ids counted up from the base id; slot 6 loads the
				// same resource as subSymbolsDim[3].
				altSymbolsDim[i] = new SpriteSheet(ImageLoader.loadImage(i == 6 ? 33555373 : i + 33555383));
			}
		}

		if ( stream || grp == 17  ) {
		    // Depends on the array that group 12 allocates, just as groups 13 and 14 do.
		    symbolsDim[7] = new SpriteSheet(ImageLoader.loadImage(33555400));
		    symbolsDim[8] = new SpriteSheet(ImageLoader.loadImage(33555399));
		}

		if ( stream || grp==18 ) {
			altSymbolsLit = new SpriteSheet[7];
			for(int i = 0; i < altSymbolsLit.length; i++) {
				// Slot 6 loads the same resource as subSymbolsLit[3]; slots 0 to 5 count up from
				// the base id.
				altSymbolsLit[i] = new SpriteSheet(ImageLoader.loadImage(i == 6 ? 33555343 : i + 33555353));
			}
		}

		if ( stream || grp==19  ) {
			// Slots 5 and 6 are never filled in this class.
			subSymbolsDim = new SpriteSheet[7];
			subSymbolsDim[0] = new SpriteSheet(ImageLoader.loadImage(33555374));
			subSymbolsDim[1] = new SpriteSheet(ImageLoader.loadImage(33555375));
			subSymbolsDim[2] = new SpriteSheet(ImageLoader.loadImage(33555376));
		}

		if ( stream || grp==20   ) {
			SpriteSheet s = new SpriteSheet(ImageLoader.loadImage(33555373));
			subSymbolsDim[3] = s;

			// The variable is reused for slot 4, so it has to start as null for levels that have
			// no fifth symbol.
			s = null;
			// Reads table.level, so bind must have run before groups 20 and 22. Only levels
			// 20, 29 and 32 get a fifth sub symbol; on any other level slot 4 stays null.
			// getMaxSymbols draws that slot only on those levels outside campaign mode.
			switch (table.level) {
			case 20:
				s = new SpriteSheet(ImageLoader.loadImage(33555377));
				break;
			case 29:
				s = new SpriteSheet(ImageLoader.loadImage(33555378));
				break;
			case 32:
				s = new SpriteSheet(ImageLoader.loadImage(33555379));
				break;
			default:
				break;
			}
			subSymbolsDim[4] = s;
		}

		if ( stream || grp==21   ) {
			subSymbolsLit = new SpriteSheet[7];
			subSymbolsLit[0] = new SpriteSheet(ImageLoader.loadImage(33555344));
			subSymbolsLit[1] = new SpriteSheet(ImageLoader.loadImage(33555345));
			subSymbolsLit[2] = new SpriteSheet(ImageLoader.loadImage(33555346));
			subSymbolsLit[3] = new SpriteSheet(ImageLoader.loadImage(33555343));
		}
		if ( stream || grp==22  ) {
			// Mirrors group 20 for the lit symbols and leaves slot 4 null on any other level.
			SpriteSheet s = null;
			switch (table.level) {
			case 20:
				s = new SpriteSheet(ImageLoader.loadImage(33555347));
				break;
			case 29:
				s = new SpriteSheet(ImageLoader.loadImage(33555348));
				break;
			case 32:
				s = new SpriteSheet(ImageLoader.loadImage(33555349));
				break;
			default:
				break;
			}
			subSymbolsLit[4] = s;
		}

		// The null guard keeps an existing array, so a later group 24 still has its slots; group
		// 24 itself has no guard and needs the array from an earlier group 23.
		if ( ( stream || grp==23  ) && tabIcons == null ) {
			tabIcons = new SpriteSheet[4];
			tabIcons[0] = new SpriteSheet(ImageLoader.loadImage(33555495));
			tabIcons[1] = new SpriteSheet(ImageLoader.loadImage(33555466));
		}

		if ( stream || grp==24 ) {
			tabIcons[2] = new SpriteSheet(ImageLoader.loadImage(33555497));
			tabIcons[3] = new SpriteSheet(ImageLoader.loadImage(33555498));
		}

		// Set after any group, not only after the last one.
		open = true;
		ResourceArchive.discardOnRead = false;
	}

	/**
	 * Drops every sprite reference so the images can be collected. preloadIcons must run again
	 * before the panel is painted.
	 */
	static void clear() {
		// open is left unchanged here, and draw checks only open before using the sprites.
		symbolPlain      = null;
		symbolLit        = null;
		symbolPlainAlt    = null;
		symbolLitAlt      = null;
		blankSymbol      = null;
		lockedSymbol     = null;
		hpIcon           = null;
		mpIcon           = null;
		expIcon          = null;
		levelIcon        = null;
		headerBanner     = null;
		coinIcon         = null;
		frame            = null;
		charmIcon        = null;
		swordIcon        = null;
		bootsIcon        = null;
		amuletIcon       = null;
		helmIcon         = null;
		ringIcon         = null;
		keyIcon          = null;
		goldIcon         = null;
		gemIcon          = null;
		heartIcon        = null;
		bulletIcon       = null;
		// Each array has its slots cleared before the array reference itself is dropped.
		if (symbolsLit != null) {
			for (int i=0; i < symbolsLit.length; i++) {
				symbolsLit[i] = null;
			}
			symbolsLit = null;
		}
		if (symbolsDim != null) {
			for (int i=0; i < symbolsDim.length; i++) {
				symbolsDim[i] = null;
			}
			symbolsDim = null;
		}
		if (altSymbolsLit != null) {
			for (int i=0; i < altSymbolsLit.length; i++) {
				altSymbolsLit[i] = null;
			}
			altSymbolsLit = null;
		}
		if (altSymbolsDim != null) {
			for (int i=0; i < altSymbolsDim.length; i++) {
				altSymbolsDim[i] = null;
			}
			altSymbolsDim = null;
		}
		if (subSymbolsLit != null) {
			for (int i=0; i < subSymbolsLit.length; i++) {
				subSymbolsLit[i] = null;
			}
			subSymbolsLit = null;
		}
		if (subSymbolsDim != null) {
			for (int i=0; i < subSymbolsDim.length; i++) {
				subSymbolsDim[i] = null;
			}
			subSymbolsDim = null;
		}
		if (tabIcons != null) {
			for (int i=0; i < tabIcons.length; i++) {
				tabIcons[i] = null;
			}
			tabIcons = null;
		}
		// These two arrays are cleared the same way even though this class never fills them.
		if (extraSymbols != null) {
			for (int i=0; i < extraSymbols.length; i++) {
				extraSymbols[i] = null;
			}
			extraSymbols = null;
		}
		if (extraLabels != null) {
			for (int i=0; i < extraLabels.length; i++) {
				extraLabels[i] = null;
			}
			extraLabels = null;
		}
	}

/* ************************** Updating and Drawing ************************** */
	/* Timing for reel drawing */
	static void update(int elapsed) {
		if (scrolling) {
			// spinTimer counts elapsed time from the start of the spin; 500 units is one full
			// spin.
			spinTimer += elapsed;
			if (spinTimer >= 500) {
				// After the reset, the switch below still runs in this call with spinTimer at 0.
				spinTimer = 0;
				scrolling = false;
				spinOffset = 0;
			}

			switch (direction) {
			case 0:
				// rowHeight is set by draw, so until the first draw it is still the default 0;
				// direction 0 moves rows down and 1 moves them up, and any other value leaves
				// spinOffset as it was.
				spinOffset = MathUtil.sineWave(spinTimer, 500, 90, rowHeight);
				break;

			case 1:
				spinOffset = -MathUtil.sineWave(spinTimer, 500, 90, rowHeight);
				break;
			}
		}
		// Only for reel type 3, whose symbol count depends on target and page. The cursor goes
		// back to 0 only when it is not below the current count.
		if (tab == 3 && selection >= itemCount()) {
			selection = 0;
		}

		angle += elapsed;
		// Masking with 1023 works as a wrap because 1024 is a power of two: 1000 plus 50 gives
		// 1050, and 1050 & 1023 is 26.
		angle &= 1023;
		bobOffset = MathUtil.sineWave(angle, 1023, 360, 4);
		if (flashing) {
			flashTimer += elapsed;
			if (flashTimer >= 300) {
				flashTimer = 0;
				// As with the spin, the offset below is computed with the timer already back at 0.
				flashing = false;
			}
			flashOffset = MathUtil.sineWave(flashTimer, 300, 180, 4);
		}
		if (highlighting) {
			highlightTimer += elapsed;
			if (highlightTimer >= 300) {
				highlightTimer = 0;
				highlighting = false;
				// Clearing mining makes draw switch reel type 2 from the boots meter back to the
				// reel rows.
				table.mining = false;
			}
			highlightOffset = MathUtil.sineWave(highlightTimer, 300, 180, 4);
		}
		if (blinking) {
			blinkTimer += elapsed;
			if (blinkTimer >= 300) {
				blinkTimer = 0;
				blinking = false;
				// Clearing farming makes draw switch reel type 1 from the charm meter back to the
				// reel rows.
				table.farming = false;
			}
			blinkOffset = MathUtil.sineWave(blinkTimer, 300, 180, 4);
		}
	}

	/* Drawing spin reel panel */
	final void draw(Graphics g) {
		if (!open) {
			return;
		}

		// The multiply happens before the divide, so a height of 320 gives 72 in portrait and 40
		// in landscape.
		int top = Screen.height * 9 / 40;
		if (!Screen.isPortrait()) {
			top = Screen.height * 5 / 40;
		}
		boolean showArrows = true;
		boolean showReel = true;
		int type = tab;
		// For reel type 3 in state 3 the reel area is skipped entirely. The arrow positions then
		// keep their values from the last frame that drew it.
		if (type == 3 && target.state == 3) {
			showReel = false;
		}
		if (showReel) {
			// 0x1b is 27, so the reel's left edge sits 27 pixels minus the background frame width
			// from the screen edge.
			int left = 0x1b - SpinnerMenu.topBackground.frameWidth();
			SpinnerMenu.paintBackgrounds(g, left, top, 0, 140);
			// This is 46 pixels, and update reads it as the spin distance.
			rowHeight = 0x2e;
			int rowY = top;
			byte first = 0;
			// When still, four rows start at top with first one entry before the cursor, so the
			// cursor sits in the second row at top+46. Direction 0 starts a row higher with the
			// same first entry, and the positive offset slides the cursor row from top down to
			// top+46. Direction 1 starts two entries back with the cursor in the third row at
			// top+92, and the negative offset slides it up to top+46.
			if (scrolling) {
				switch (direction) {
				case 0:
					rowY -= rowHeight;
					first = stepCursor(type, selection, 1);
					break;

				case 1:
					first = stepCursor(type, selection, 2);
					break;

				default:
					break;
				}
			} else {
				first = stepCursor(type, selection, 1);
			}
			int iconX = left + 12;
			// Reel type 0 has no list: only a green meter of table.waveTimer out of 15000 with the
			// coin icon.
			if (type == 0) {
				drawMeter(g, 0, top, 0, table.waveTimer, 15000, 0xff00,
						coinIcon);
				showArrows = false;
			} else if (type == 1) {
				if (table.farming) {
					drawMeter(g, 0, top, 0, table.farmTime, table.farmDuration,
							0xffff00, charmIcon);
					showArrows = false;
				} else {
					g.setClip(0, top, Screen.width, 140);
					// Row numbers run past the list length and wrap with the modulo: with
					// selection 0, first is 2, and rows 2 to 5 give entries 2, 0, 1, 2.
					for (int row = first; row < first + 3 + 1; row++) {
						SpriteSheet sheet = null;
						if (row % 3 == selection) {
							sheet = symbolLit;
						} else {
							sheet = symbolPlain;
						}
						int w = sheet.frameWidth();
						int h = sheet.frameHeight();
						sheet.draw(g, iconX, spinOffset + rowY + (rowHeight >> 1) - (h >> 1));
						// The yield text is placed 13 pixels in from the symbol's right edge and 9
						// up from its bottom.
						drawIconText(g, (iconX + w) - 13, spinOffset + rowY + (rowHeight >> 1) + (h >> 1) - 9, Tables.farmYield[row % 3]);
						rowY += rowHeight;
					}
				}
			} else if (type == 2) {
				if (table.mining) {
					drawMeter(g, 0, top, 0, table.mineTime, table.mineDuration, 0xffff00, bootsIcon);
					showArrows = false;
				} else {
					g.setClip(0, top, Screen.width, 140);
					for (int row = first; row < first + 3 + 1; row++) {
						SpriteSheet sheet = null;
						// Same layout as reel type 1, but it wraps over six entries and uses the
						// mine yields.
						if (row % 6 == selection) {
							sheet = symbolLitAlt;
						} else {
							sheet = symbolPlainAlt;
						}
						int w = sheet.frameWidth();
						int h = sheet.frameHeight();
						sheet.draw(g, iconX, spinOffset + rowY + (rowHeight >> 1) - (h >> 1));
						drawIconText(g, (iconX + w) - 13, spinOffset + rowY + (rowHeight >> 1) + (h >> 1) - 9, Tables.mineYield[row % 6]);
						rowY += rowHeight;
					}
				}
			} else if (type == 3) {
				switch (target.state) {
				case 0:
					g.setClip(0, top, Screen.width, 140);
					for (int row = first; row < first + 3 + 1; row++) {
						// Rows wrap by the length of restActions, while stepCursor and itemCount
						// use Tables.menuSizes[0] for the same state.
						int slot = row % Tables.restActions.length;
						int symbol = Tables.restActions[slot];
						SpriteSheet sheet = null;
						if (slot == selection) {
							// An action whose unlock level is above table.level shows the blank
							// sheet under the cursor and the locked sheet elsewhere.
							if (MathUtil.unlockLevel(symbol) > table.level) {
								sheet = blankSymbol;
							} else {
								sheet = symbolsLit[symbol];
							}
						} else if (MathUtil.unlockLevel(symbol) > table.level) {
							sheet = lockedSymbol;
						} else {
							sheet = symbolsDim[symbol];
						}
						int h = sheet.frameHeight();
						sheet.draw(g, iconX, spinOffset + rowY + (rowHeight >> 1) - (h >> 1));
						rowY += rowHeight;
					}
					break;

				case 1: {
					showArrows = false;
					// Only job type 1 offers a two-entry choice with arrows. Otherwise a single
					// fixed symbol sits in the middle row.
					if (target.jobType == 1) {
						// The two builder rows are placed half a row down and never scroll,
						// because spinOffset is not added here.
						showArrows = true;
						int y = rowY + (rowHeight >> 1);
						for (int row = 0; row < 2; row++) {
							SpriteSheet sheet = null;
							int slot = row % 2;
							int symbol = 0;
							if (target.upgraded) {
								symbol = Tables.builderUpgradedActions[slot];
							} else {
								symbol = Tables.builderActions[slot];
							}
							if (slot == selection) {
								// Only symbol 12 is checked against its unlock level in this list.
								if (symbol == 12 && table.level < MathUtil.unlockLevel(12)) {
									sheet = blankSymbol;
								} else {
									sheet = symbolsLit[symbol];
								}
							} else if (symbol == 12 && table.level < MathUtil.unlockLevel(12)) {
								sheet = lockedSymbol;
							} else {
								sheet = symbolsDim[symbol];
							}
							int h = sheet.frameHeight();
							sheet.draw(g, iconX, y + (rowHeight >> 1) - (h >> 1) + 4);
							y += rowHeight;
						}
					} else {
						g.setClip(0, top, Screen.width, 140);
						// The single entry goes in the middle row, one rowHeight below top, where
						// the cursor row sits in the scrolling lists.
						int y = rowY + rowHeight;
						int h = symbolsLit[3].frameHeight();
						symbolsLit[3].draw(g, iconX, spinOffset + y + (rowHeight >> 1) - (h >> 1));
					}
					break;
				}

				case 2:
					g.setClip(0, top, Screen.width, 140);
					switch (page) {
					case 0:
						for (int row = first; row < first + 3 + 1; row++) {
							SpriteSheet sheet = null;
							int slot = row % Tables.menuSizes[target.state];
							int symbol = Tables.workerActions[slot];
							if (slot == selection) {
								sheet = symbolsLit[symbol];
							} else {
								sheet = symbolsDim[symbol];
							}
							int h = sheet.frameHeight();
							sheet.draw(g, iconX, spinOffset + rowY + (rowHeight >> 1) - (h >> 1));
							rowY += rowHeight;
						}
						break;

					case 1:
						for (int row = first; row < first + 3 + 1; row++) {
							SpriteSheet sheet = null;
							// In campaign mode the unlock levels are ignored and every trade entry
							// shows its own symbol.
							if (row % 7 == selection) {
								if (Tables.tradeUnlockLevel[selection] > table.level && !GameController.campaignMode) {
									sheet = blankSymbol;
								} else {
									sheet = altSymbolsLit[selection];
								}
							} else if (Tables.tradeUnlockLevel[row % 7] > table.level && !GameController.campaignMode) {
								sheet = lockedSymbol;
							} else {
								sheet = altSymbolsDim[row % 7];
							}
							int h = sheet.frameHeight();
							sheet.draw(g, iconX, spinOffset + rowY + (rowHeight >> 1) - (h >> 1));
							rowY += rowHeight;
						}
						break;

					case 2:
						for (int row = first; row < first + 3 + 1; row++) {
							SpriteSheet sheet = null;
							// Four or five entries, so on levels 20, 29 and 32 outside campaign
							// mode the fifth sub symbol appears.
							int slot = row % getMaxSymbols();
							if (slot == selection) {
								if (Tables.commandUnlockLevel[selection] > table.level && !GameController.campaignMode) {
									sheet = blankSymbol;
								} else {
									sheet = subSymbolsLit[selection];
								}
							} else if (Tables.commandUnlockLevel[slot] > table.level && !GameController.campaignMode) {
								sheet = lockedSymbol;
							} else {
								sheet = subSymbolsDim[slot];
							}
							int h = sheet.frameHeight();
							sheet.draw(g, iconX, spinOffset + rowY + (rowHeight >> 1) - (h >> 1));
							rowY += rowHeight;
						}
						break;

					default:
						break;
					}
					break;

				case 4: {
					showArrows = false;
					int y = rowY + rowHeight;
					// States 4 and 7 show the same fixed symbol in the middle row, and state 5
					// shows a different one.
					SpriteSheet sheet = symbolsLit[6];
					int h = sheet.frameHeight();
					sheet.draw(g, iconX, spinOffset + y + (rowHeight >> 1) - (h >> 1));
					break;
				}

				case 5: {
					showArrows = false;
					int y = rowY + rowHeight;
					SpriteSheet sheet = symbolsLit[11];
					int h = sheet.frameHeight();
					sheet.draw(g, iconX, spinOffset + y + (rowHeight >> 1) - (h >> 1));
					break;
				}

				case 6: {
					int y = rowY + (rowHeight >> 1);
					// The two hunter rows start half a row down like the builder choice, but they
					// add spinOffset, and the arrows stay visible.
					for (int row = 0; row < 2; row++) {
						SpriteSheet sheet = null;
						int slot = row % Tables.menuSizes[target.state];
						int symbol = Tables.hunterActions[slot];
						if (slot == selection) {
							sheet = symbolsLit[symbol];
						} else {
							sheet = symbolsDim[symbol];
						}
						int h = sheet.frameHeight();
						sheet.draw(g, iconX, spinOffset + y + (rowHeight >> 1) - (h >> 1));
						y += rowHeight;
					}
					break;
				}

				case 7: {
					g.setClip(0, top, Screen.width, 140);
					showArrows = false;
					int y = rowY + rowHeight;
					SpriteSheet sheet = symbolsLit[6];
					int h = sheet.frameHeight();
					sheet.draw(g, iconX, spinOffset + y + (rowHeight >> 1) - (h >> 1));
					break;
				}

				case 8:
					// States 8 to 12 each show the target's progress meter and differ only in the
					// icon.
					drawMeter(g, 0, top, 0, target.progress,
							target.progressMax, 0xffff00, amuletIcon);
					showArrows = false;
					break;

				case 9:
					drawMeter(g, 0, top, 0, target.progress,
							target.progressMax, 0xffff00, helmIcon);
					showArrows = false;
					break;

				case 10:
					drawMeter(g, 0, top, 0, target.progress,
							target.progressMax, 0xffff00, swordIcon);
					showArrows = false;
					break;

				case 11:
					drawMeter(g, 0, top, 0, target.progress,
							target.progressMax, 0xffff00, ringIcon);
					showArrows = false;
					break;

				case 12:
					drawMeter(g, 0, top, 0, target.progress,
							target.progressMax, 0xffff00, keyIcon);
					showArrows = false;
					break;

				case 13: {
					showArrows = true;
					int y = rowY + (rowHeight >> 1);
					// The two fighter rows ignore spinOffset, so a spin does not move them.
					for (int row = 0; row < 2; row++) {
						SpriteSheet sheet = null;
						int slot = row % Tables.menuSizes[target.state];
						int symbol = Tables.fighterActions[slot];
						if (slot == selection) {
							sheet = symbolsLit[symbol];
						} else {
							sheet = symbolsDim[symbol];
						}
						int h = sheet.frameHeight();
						sheet.draw(g, iconX, y + (rowHeight >> 1) - (h >> 1));
						y += rowHeight;
					}
					break;
				}

				default:
					break;
				}
			}
			// The full-screen clip is restored before the arrows and tab bar, which lie outside
			// the reel area.
			g.setClip(0, 0, Screen.width, Screen.height);
			if (showArrows) {
				// Both arrows sit at x left+6; the lower one rises and the upper one drops as
				// bobOffset grows, so they move toward each other.
				GameController.drawArrow(g, 1, (left + 0xf) - 9, top + 140 - 9 - bobOffset);
				GameController.drawArrow(g, 0, (left + 0xf) - 9, (top - 18) + 9 + bobOffset);
			}
			lowerArrowX = (left + 0xf) - 9;
			lowerArrowY = top + 140 - 9 - bobOffset;
			upperArrowX = (left + 0xf) - 9;
			upperArrowY = (top - 18) + 9 + bobOffset;
		}

		// Tab bar
		SpriteSheet panel = tabIcons[type];
		int tabCount = 4;
		// The fourth tab is only shown while a target is set.
		if (target == null) {
			tabCount--;
		}
		// The inactive tabs advance by hpIcon's width, while the active tab drawn at the end is
		// placed using levelIcon's width.
		int tabWidth = hpIcon.frameWidth();
		int tabHeight = hpIcon.frameHeight() - 2;
		// The banner starts one tab width left of getStartX, and the loop then begins exactly at
		// getStartX.
		int x = getStartX() - tabWidth;
		int bannerY = (Screen.height - 42) - tabHeight + 3;
		headerBanner.draw(g, x, bannerY);
		// This records the top of the tab banner for menuTop. Until the first paint it stays at
		// its initial value of 999.
		bottomY = bannerY;
		x += tabWidth;
		// The loop variable hides the field, so the active tab is compared through ReelPanel.tab
		// and is drawn last, on top of the panel.
		for (int tab = 0; tab < tabCount; tab++) {
			if (tab != ReelPanel.tab) {
				SpriteSheet icon = null;
				switch (tab) {
				case 0:
					icon = hpIcon;
					break;
				case 1:
					icon = mpIcon;
					break;
				case 2:
					icon = expIcon;
					break;
				case 3:
					icon = levelIcon;
					break;
				default:
					break;
				}
				icon.draw(g, x, (Screen.height - 42 - tabHeight) + 3);
			}
			x += tabWidth;
		}

		// The bottom area is always the last 42 pixels of the screen.
		int panelY = Screen.height - 42;
		panel.draw(g, 0, panelY);
		// The info text under the reel is drawn only while stringCache[1] is empty.
		// refresh empties it.
		if (stringCache[1] == null) {
			int textY = panelY + 1;
			switch (type) {
			case 0: {
				// Lines are spaced by the font height minus 3; gold is right-aligned on the first
				// line and the other two figures start at x 1.
				drawFormatted(g, 0, textY, 570360147, table.gold, 2);
				int lineY = textY + (GameEngine.smallFont.getHeight() - 3);
				drawFormatted(g, 1, lineY, 570360145, table.earned, 0);
				drawFormatted(g, 1, lineY + (GameEngine.smallFont.getHeight() - 3), 570360146, table.spent, 0);
				break;
			}

			case 1: {
				// drawStatBar shifts the gold cost one line down, and the text is formatted twice,
				// first with foodCapacity and then with food.
				drawStatBar(g, goldIcon, 1, textY, table.farmCost(selection));
				String text = MathUtil.format(MathUtil.format(ResourceArchive.getString(570360150), table.foodCapacity), table.food);
				font.drawString(g, text, Screen.width - font.stringWidth(text) - 1, textY);
				break;
			}

			case 2:
				// Same layout as reel type 1, with materials right-aligned on the first line.
				drawStatBar(g, goldIcon, 1, textY, table.mineCost(selection));
				drawFormatted(g, 1, textY, 570360149, table.materials, 2);
				break;

			case 3:
				switch (target.state) {
				case 0: {
					// The name key is a base key offset by jobType.
					String name = ResourceArchive.getString(570360159 + target.jobType);
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					// The text below depends on the rest action under the cursor, not on the row
					// drawn in the middle.
					switch (Tables.restActions[selection]) {
					case 0: {
						int lineY = textY + (font.getHeight() - 3);
						drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
						break;
					}

					case 1:
						// Cost tables are indexed by target.rank, so costs are shown only while
						// rank is below maxRank.
						if (target.rank < target.maxRank()) {
							drawStatBar(g, heartIcon, 1, textY, Tables.upgradeMaterials[target.jobType][target.rank]);
							drawStatBar(g, gemIcon, 1, textY, Tables.upgradeFood[target.jobType][target.rank]);
							int lineY = textY + (font.getHeight() - 3);
							drawFormatted(g, 0, lineY, 570360184, target.cost(1), 2);
							drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360183, target.lookupCost(1), 2);
						}
						break;

					case 2: {
						// The same action shown for the target's own upgrade figures rather than
						// the table entry for its rank.
						drawStatBar(g, heartIcon, 1, textY, target.upgradeMaterials());
						drawStatBar(g, gemIcon, 1, textY, target.upgradeCost());
						int lineY = textY + (font.getHeight() - 3);
						drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
						break;
					}

					case 3: {
						drawStatBar(g, gemIcon, 1, textY, Tables.trainCostTrade[target.jobType]);
						int lineY = textY + (font.getHeight() - 3);
						drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
						break;
					}

					case 4: {
						// Actions 4 and 5 show their price only once unlocked, but their value
						// lines always appear.
						if (MathUtil.unlockLevel(4) <= table.level) {
							drawStatBar(g, gemIcon, 1, textY, Tables.healCost[target.jobType]);
						}
						int lineY = textY + (font.getHeight() - 3);
						drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
						break;
					}

					case 5: {
						if (MathUtil.unlockLevel(5) <= table.level) {
							drawStatBar(g, goldIcon, 1, textY, Tables.boostCost[target.jobType]);
						}
						int lineY = textY + (font.getHeight() - 3);
						drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
						break;
					}

					default:
						break;
					}
					break;
				}

				case 1: {
					// For the builder choice the training cost appears only while the selected
					// action is symbol 3.
					if (target.jobType != 1 || Tables.builderActions[selection] == 3) {
						drawStatBar(g, gemIcon, 1, textY, Tables.trainCost[target.jobType]);
					}
					// lookupIndex turns the level and job type into an index into nameIds.
					byte index = MathUtil.lookupIndex(table.level, target.jobType);
					String name = ResourceArchive.getString(Tables.nameIds[index]);
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					drawFormatted(g, 0, textY + (font.getHeight() - 3), 570360182, target.cost(0), 2);
					break;
				}

				case 2:
					switch (page) {
					case 0: {
						String name = ResourceArchive.getString(570360211);
						font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
						drawFormatted(g, 0, textY + (font.getHeight() - 3), 570360182, target.cost(0), 2);
						break;
					}

					case 1: {
						// Entry 6 is the last house entry and shows the target's own name and value
						// instead of a cost.
						if (selection == 6) {
							String name = ResourceArchive.getString(570360211);
							font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
							drawFormatted(g, 0, textY + (font.getHeight() - 3), 570360182, target.cost(0), 2);
							break;
						}
						drawStatBar(g, heartIcon, 1, textY, Tables.tradeMaterials[selection]);
						drawStatBar(g, gemIcon, 1, textY, Tables.tradeFood[selection]);
						String name = ResourceArchive.getString(570360159 + selection);
						font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
						int lineY = textY + (font.getHeight() - 3);
						drawFormatted(g, 0, lineY, 570360182, Tables.houseValues[selection][0], 2);
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, Tables.houseIncomes[selection][0], 2);
						break;
					}

					case 2: {
						// Entry 3 of the business entries shows the target's own name and value instead of
						// a cost.
						if (selection == 3) {
							String name = ResourceArchive.getString(570360211);
							font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
							drawFormatted(g, 0, textY + (font.getHeight() - 3), 570360182, target.cost(0), 2);
							break;
						}
						// The index comes from the level and the cursor, so the same cursor
						// position can name a different business on another level.
						byte index = MathUtil.lookupIndex(table.level, selection);
						drawStatBar(g, heartIcon, 1, textY, Tables.commandMaterials[index]);
						drawStatBar(g, gemIcon, 1, textY, Tables.commandFood[index]);
						String name = ResourceArchive.getString(Tables.nameIds[index]);
						font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
						int value = Tables.businessValues[index];
						// A marked target shows the business value scaled by 120 over 100.
						if (target.marked) {
							value = MathUtil.scalePercent(value, 120, 100);
						}
						drawFormatted(g, 0, textY + (font.getHeight() - 3), 570360182, value, 2);
						break;
					}

					default:
						break;
					}
					break;

				case 3: {
					String name;
					// job 0 uses a single shared name string instead of the one for the job type.
					if (target.job == 0) {
						name = ResourceArchive.getString(570360211);
					} else {
						name = ResourceArchive.getString(570360159 + target.jobType);
					}
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label = ResourceArchive.getString(570360234);
					font.drawString(g, label, 1, textY);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					if (target.job != 0) {
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					}
					break;
				}

				case 4: {
					String name;
					if (target.job == 0) {
						name = ResourceArchive.getString(570360211);
					} else {
						name = ResourceArchive.getString(570360159 + target.jobType);
					}
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					// Justification 1 forces x to 1, so this value is left-aligned on the first
					// line, opposite the name.
					drawFormatted(g, 0, textY, 570360240, target.cost(0), 1);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					break;
				}

				case 5: {
					String name;
					if (target.job == 0) {
						name = ResourceArchive.getString(570360211);
					} else {
						name = ResourceArchive.getString(570360159 + target.jobType);
					}
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label;
					if (target.job == 0) {
						label = ResourceArchive.getString(570360222);
					} else {
						label = ResourceArchive.getString(570360220);
					}
					font.drawString(g, label, 1, textY);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					if (target.job != 0) {
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					}
					break;
				}

				case 6: {
					String name = ResourceArchive.getString(570360159 + target.jobType);
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label = ResourceArchive.getString(570360236);
					font.drawString(g, label, 1, textY);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					// Hunter action 2 shows the upgrade price and materials; any other action
					// shows the trade training cost.
					if (Tables.hunterActions[selection] == 2) {
						drawStatBar(g, gemIcon, 1, textY, target.upgradeCost());
						drawStatBar(g, heartIcon, 1, textY, target.upgradeMaterials());
						break;
					}
					drawStatBar(g, gemIcon, 1, textY, Tables.trainCostTrade[target.jobType]);
					break;
				}

				case 7: {
					String name = ResourceArchive.getString(570360159 + target.jobType);
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label = ResourceArchive.getString(570360237);
					font.drawString(g, label, 1, textY);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					drawStatBar(g, goldIcon, 1, textY, target.hireCost);
					break;
				}

				case 8: {
					String name = ResourceArchive.getString(570360159 + target.jobType);
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label = ResourceArchive.getString(570360188);
					font.drawString(g, label, 1, textY);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					break;
				}

				case 9: {
					String name = ResourceArchive.getString(570360159 + target.jobType);
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label = ResourceArchive.getString(570360190);
					font.drawString(g, label, 1, textY);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360184, target.cost(1), 2);
					drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360183, target.lookupCost(1), 2);
					break;
				}

				case 10: {
					String name;
					// job 2 looks its name up through lookupIndex, job 1 shows the house tables
					// for jobType, and any other job shows the business value.
					if (target.job == 2) {
						name = ResourceArchive.getString(Tables.nameIds[MathUtil.lookupIndex(table.level, target.jobType)]);
					} else {
						name = ResourceArchive.getString(570360159 + target.jobType);
					}
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label = ResourceArchive.getString(570360210);
					font.drawString(g, label, 1, textY);
					if (target.job == 1) {
						int lineY = textY + (font.getHeight() - 3);
						drawFormatted(g, 0, lineY, 570360182, Tables.houseValues[target.jobType][0], 2);
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, Tables.houseIncomes[target.jobType][0], 2);
						break;
					}
					int value = Tables.businessValues[MathUtil.lookupIndex(table.level, target.jobType)];
					if (target.marked) {
						value = MathUtil.scalePercent(value, 120, 100);
					}
					drawFormatted(g, 0, textY + (font.getHeight() - 3), 570360182, value, 2);
					break;
				}

				case 11: {
					String name;
					if (target.job == 2) {
						// Unlike state 10, job 2 indexes nameIds directly by jobType.
						name = ResourceArchive.getString(Tables.nameIds[target.jobType]);
					} else {
						name = ResourceArchive.getString(570360159 + target.jobType);
					}
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label = ResourceArchive.getString(570360187);
					font.drawString(g, label, 1, textY);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					if (target.job != 2) {
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					}
					break;
				}

				case 12: {
					String name = ResourceArchive.getString(570360159 + target.jobType);
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					String label = ResourceArchive.getString(570360189);
					font.drawString(g, label, 1, textY);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					break;
				}

				case 13: {
					String name;
					if (target.job == 0) {
						name = ResourceArchive.getString(570360211);
					} else {
						name = ResourceArchive.getString(570360159 + target.jobType);
					}
					font.drawString(g, name, Screen.width - font.stringWidth(name) - 1, textY);
					drawFormatted(g, 0, textY, 570360232, target.reward, 1);
					int lineY = textY + (font.getHeight() - 3);
					drawFormatted(g, 0, lineY, 570360182, target.cost(0), 2);
					if (target.job != 0) {
						drawFormatted(g, 0, lineY + (font.getHeight() - 3), 570360181, target.lookupCost(0), 2);
					}
					break;
				}

				default:
					break;
				}
				break;

			default:
				break;
			}
		}

		// Highlight the active tab
		int current = tab;
		// tab must be 0 to 3 here, since active is dereferenced below.
		SpriteSheet active = null;
		switch (current) {
		case 0:
			active = hpIcon;
			break;
		case 1:
			active = mpIcon;
			break;
		case 2:
			active = expIcon;
			break;
		case 3:
			active = levelIcon;
			break;
		default:
			break;
		}
		int activeHeight = active.frameHeight();
		int tabStep = levelIcon.frameWidth();
		int startX = getStartX();
		// Drawn after the panel and its text, so the active tab overlaps them; its x matches the
		// loop's only while hpIcon and levelIcon have the same frame width.
		active.draw(g, startX + current * tabStep, (Screen.height - 42 - activeHeight) + 3);
	}

	public static int menuTop() {
		// MenuTop gives the top of the tab banner, or 999 before the first paint.
		return bottomY;
	}

	public static int getStartX() {
		if (levelIcon == null) {
			return 0;
		}
		// Four tabs, each one pixel wider than levelIcon: a width of 240 and a frame width of 29
		// give 240 - 4 * 30 = 120.
		return Screen.width - ((levelIcon.frameWidth() + 1) << 2);
	}

	/** Draws a string with the number filled in; 1 aligns left, 2 aligns right */
	private static void drawFormatted(Graphics g, int x, int y, int key, int val, int justification) {
		StringBuffer buffer = new StringBuffer();
		String s = ResourceArchive.getString(key);
		// The value is turned into text by appendValue and then put in place of "%s" in the loaded
		// string.
		MathUtil.appendValue(val, buffer);
		s = MathUtil.formatText(s, "%s", buffer.toString());
		switch (justification) {
		case 1:
			x = 1;
			break;
		case 2:
			// Width is measured with GameEngine.smallFont while the text is drawn with font;
			// justification 0 keeps the caller's x.
			x = Screen.width - GameEngine.smallFont.stringWidth(s) - 1;
			break;
		default:
			break;
		}
		font.drawString(g, s, x, y);
	}

	/**
	 * Draws the bullet 3 pixels below y, then the formatted yield text 2 pixels right of the
	 * bullet at the original y.
	 */
	private static void drawIconText(Graphics g, int x, int y, int index) {
		int ty = y;
		y += 3;
		bulletIcon.draw(g, x, y);
		int textX = x + (bulletIcon.frameWidth() + 2);
		String s = ResourceArchive.getString(570360212);
		s = MathUtil.format(s, index);
		font.drawString(g, s, textX, ty);
	}

	/** Draws a resource icon with an amount, marked by whether the player has enough */
	private static void drawStatBar(Graphics g, SpriteSheet icon, int unitType,
			int y, int val) {
		int textHeight = 3;
		int ty = y;
		y += textHeight;
		int w = icon.frameWidth();
		int key = 0;
		SpriteSheet s = null;
		// If heart, it's 2 rows down
		if (icon == heartIcon) {
			y += font.getHeight() - textHeight << 1;
			ty += font.getHeight() - textHeight << 1;
			key = 570360228;
			// The indicator sheet is iconCoin when the matching stock covers val and iconFood when
			// it does not.
			s = table.materials >= val ? GameController.iconCoin : GameController.iconFood;
		// If gem, it's 1 row down
		} else if (icon == gemIcon) {
			y += font.getHeight() - textHeight;
			ty += font.getHeight() - textHeight;
			key = 570360228;
			s = table.food >= val ? GameController.iconCoin : GameController.iconFood;
		// If gold, it's 1 row down
		} else if (icon == goldIcon) {
			y += font.getHeight() - textHeight;
			ty += font.getHeight() - textHeight;
			key = 570360229;
			s = table.gold >= val ? GameController.iconCoin : GameController.iconFood;
		}

		// The indicator sits at x 3 and the resource icon at x 11, both on the shifted line.
		s.draw(g, textHeight, y);
		icon.draw(g, 11, y);

		// Calculate text offset
		int tx = 11 + (w + 1);
		y++;
		bulletIcon.draw(g, tx, y);
		tx += bulletIcon.frameWidth() + 2;
		drawFormatted(g, tx, ty, key, val, 0);
	}

	/** Resets the cursor and the spin state */
	static void resetMenu() {
		// A null target hides the fourth tab. Reel type 3 needs a target before it is painted or
		// stepped.
		selection = 0;
		spinTimer	= 0;
		spinOffset = 0;
		scrolling = false;
		// lastPage and lastSelection are left as they were.
		page = 0;
	}

	/** Moves the reel cursor */
	static byte stepCursor(int reelType, byte cursor, int steps) {
		// Number of entries the cursor wraps over. It must match itemCount. Reel type 0 has
		// nothing to scroll and always yields 0.
		int numHidden = 0;
		// Moves the cursor back one entry per step and wraps to numHidden - 1 below 0: with 3
		// entries, cursor 0 and 2 steps it goes to 2 and then to 1.
		switch (reelType) {
		case 0:
			return 0;
		case 1:
			numHidden = 3;
			break;
		case 2:
			numHidden = 6;
			break;
		case 3:
			// State 2 has three pages of different lengths, and state 1 has two entries only for
			// job type 1.
			if (target.state == 2) {
				switch (page) {
				case 0:
					numHidden = Tables.menuSizes[target.state];
				break;
				case 1:
					numHidden = 7;
					break;
				case 2:
					numHidden = getMaxSymbols();
				break;
				}
			} else if (target.state == 1) {
				if (target.jobType == 1) {
					numHidden = 2;
				} else {
					numHidden = 1;
				}
			} else {
				numHidden = Tables.menuSizes[target.state];
			}
			break;
		}
		for (int i = 0; i < steps; i++) {
			cursor--;
			if (cursor < 0) {
				cursor = (byte) (numHidden - 1);
			}
		}
		return cursor;
	}

	private static void drawMeter(Graphics g, int x, int y, int index, int value,int maxValue, int color, SpriteSheet icon) {
		int iconWidth = icon.frameWidth();
		int bmpWidth = frame.frameWidth();
		int bmpHeight= frame.frameHeight();
		// frame :: center top
		int fx = 13 - (bmpWidth >> 1);
		int fy = y + 8;
		int fw = bmpWidth;
		int fh	= bmpHeight;
		g.setColor(color);
		// The frame rectangle is filled with the colour first, then the frame sprite is drawn over
		// it.
		g.fillRect(fx, fy, fw, fh);
		frame.draw(g, fx, fy);

		// value: top  to bottom. 
		fx = 13 - (bmpWidth >> 1);
		fy = y + 8;
		// The black bar grows from the top of the frame with value, from 0 up to the full frame
		// height at maxValue.
		fh = MathUtil.lerp(0, bmpHeight, value, maxValue);
		g.setColor(0);
		g.fillRect(fx, fy, bmpWidth, fh);

		// icon :: center top 
		fx = 13 - (iconWidth >> 1);
		// This local hides the field of the same name; only the coin, charm and boots icons pulse,
		// each with its own offset.
		int bobOffset = 0;
		if (icon == coinIcon) {
			bobOffset = flashOffset;
		} else if (icon == charmIcon) {
			bobOffset = blinkOffset;
		} else if (icon == bootsIcon) {
			bobOffset = highlightOffset;
		}
		// The icon sits above the meter, 9 pixels above y and lifted further by the pulse offset.
		icon.draw(g, fx, y - 9 - bobOffset);
	}

	/**
	 * Gives the same lengths as stepCursor for the current tab, and update uses it to bring the
	 * cursor back into range.
	 */
	public static int itemCount() {
		switch (tab) {
		default:
			return 0;
		case 0:
			return 0;
		case 1:
			return 3;
		case 2:
			return 6;
		case 3:
			if (target.state == 2) {
				switch (page) {
				case 0:
					return Tables.menuSizes[target.state];
				case 1:
					return 7;
				case 2:
					return getMaxSymbols();
				}
				// A state 2 page other than 0 to 2 has no entries.
				return 0;
			}
			if (target.state == 1) {
				if (target.jobType == 1) {
					return 2;
				}
				return 1;
			}
			return  Tables.menuSizes[target.state];
		}
	}

	/** Sets the page and resets the cursor */
	public static void openPage(int newPage) {
		// Switching page starts the new list at its first entry. A spin already in progress is
		// not stopped.
		lastSelection = selection;
		lastPage = page;
		page = newPage;
		selection = 0;
		spinTimer = 0;
	}

	/** Clears string cache */
	public static void refresh() {
		// All six slots are emptied, and draw shows the info text while slot 1 is empty.
		for (int i=0; i < stringCache.length; i++) {
			stringCache[i]  = null;
		}
	}

	/** Number of business entries */
	private static byte getMaxSymbols() {
		// The business list has a fifth entry only on levels 20, 29 and 32, and never in campaign
		// mode.
		if (!GameController.campaignMode) {
			switch (table.level) {
			case 20:
			case 29:
			case 32:
				return 5;
			}
		}
		// Four entries are the ones held in subSymbols slots 0 to 3.
		return 4;
	}
}
