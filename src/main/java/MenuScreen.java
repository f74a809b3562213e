/*
 * Runs a level-select screen, with all state held in static fields. initMenu picks the starting
 * row and cursor from PlayerState. loadNextAsset is called repeatedly, doing one loading step per
 * call, until slotsReady. After that, update advances the wobble timers and the row-slide
 * animation, handleKey moves the cursor or starts a slide, and paint draws the shown row plus the
 * incoming row while a slide plays. update returns 1 or 2 once a level is confirmed or cancel is
 * pressed. releaseResources drops the sprites and rewinds loading.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Level select screen where players choose a level to play.
 * Displays a column of level numbers that can be navigated with
 * the keys, with a different layout in compact mode.
 */
public final class MenuScreen {
	/**
	 * Captured when the class loads, but paint and drawLevelRow reread GameController.primaryPaint
	 * on every call, so a later change there is picked up.
	 */
	private static BitmapFont font = GameController.primaryPaint;
	private static Backdrop backdrop;
	private static Sprite activeIcon;
	private static Sprite selectedIcon;
	private static Sprite inactiveIcon;

	/** Row (level group) currently shown. */
	public static int currentLevel;

	/** Cursor position within the level row. */
	public static int cursorPosition;

	/** Last unlocked slot in the current row. */
	private static int maxLevel;

	/** Target level index when animating between rows. */
	private static int targetLevel;

	/** Last unlocked slot in the target row. */
	private static int selectionLimit;

	/** Animated wobble offsets for the arrows and the selected slot icon. */
	private static int arrowOffset;
	private static int pulseOffset;

	/** Wobble animation timers. */
	private static int wobblePhaseA;
	private static int wobblePhaseB;

	/** Whether a row transition animation is playing. */
	private static boolean animating;

	/** Animation direction: 2 moves back, 3 moves forward. */
	private static int direction;

	/** Animation timer (0 to 800). */
	private static int animationTimer;

	/** Current slide offset for the level row. */
	private static int slideOffset;

	/** Base X position for the level row. */
	private static int baseX;

	/** Set when player confirms level selection. */
	public static boolean exitRequested;
	/** Set when the cancel key is pressed. */
	private static boolean cancelled;

	/**
	 * Eight row-selector icons, one per row, filled by loadNextAsset steps 4 to 11. Icon k is
	 * drawn at grid column k % 2 and grid row k / 2.
	 */
	private static Sprite[] slotIcons;
	/**
	 * rowX is the grid X of the shown row. selectedRowX is the grid X of the incoming row;
	 * startScroll and update set it while a slide runs.
	 */
	private static int rowX;
	private static int selectedRowX;

	private static String title;

	/**
	 * slotsReady turns true only at step 11, when the last slot icon is loaded. setupStep counts
	 * calls to loadNextAsset.
	 */
	public static boolean slotsReady;
	private static int setupStep;

	public static void initMenu() {
		baseX = 50;
		int preferredColumn = 0;
		boolean hasRequestedLevel = false;
		exitRequested = false;
		cancelled = false;
		// Starts on the highest unlocked row. Bonus A in compact mode, or bonus C otherwise,
		// without the matching B or D flag, sends the menu back to row 0.
		currentLevel = currentMaxLevel();
		if (Hud.compactMode && PlayerState.hasBonusA && !PlayerState.hasBonusB) {
			currentLevel = 0;
		} else {
			if (!Hud.compactMode && PlayerState.hasBonusC && !PlayerState.hasBonusD) {
				currentLevel = 0;
			}
		}
		if (Hud.compactMode && PlayerState.hasBonusB) {
			preferredColumn = PlayerState.bonusLevelB;
			currentLevel = preferredColumn;
			hasRequestedLevel = true;
		} else {
			if (!Hud.compactMode && PlayerState.hasBonusD) {
				preferredColumn = PlayerState.bonusLevelC;
				currentLevel = DisplayUtil.indexForValue(preferredColumn);
				hasRequestedLevel = true;
			}
		}
		// Keeping targetLevel equal to currentLevel makes the first startScroll step away from the
		// row actually shown.
		targetLevel = currentLevel;
		maxLevel = levelCount(currentLevel);
		selectionLimit = maxLevel;
		if (hasRequestedLevel) {
			if (!Hud.compactMode) {
				cursorPosition = DisplayUtil.remainderAfterSegments(preferredColumn);
			} else {
				cursorPosition = currentLevel;
			}
		} else {
			// With no request, the cursor lands on the last unlocked slot. In compact mode
			// levelCount returns 0, so the cursor lands on 0.
			cursorPosition = maxLevel;
		}
		if (Hud.compactMode && PlayerState.hasBonusA && !hasRequestedLevel) {
			cursorPosition = 0;
		} else {
			if (!Hud.compactMode && PlayerState.hasBonusC && !hasRequestedLevel) {
				cursorPosition = 0;
			}
		}
		title = ResourceArchive.readString(Hud.compactMode ? 570360235 : 570360233);
	}

	public static void releaseResources() {
		activeIcon = null;
		selectedIcon = null;
		inactiveIcon = null;
		// Undoes the page that loadNextAsset step 1 loads and the backdrop reads.
		GameData.unloadPage(26, 0);

		if (slotIcons != null) {
			for (int i = 0; i < slotIcons.length; i++) {
				slotIcons[i] = null;
			}
			slotIcons = null;
		}
		AudioController.stopAll();
		slotsReady = false;
		// Rewinding setupStep makes the next run of loadNextAsset calls start over at step 0,
		// whose null checks recreate the cleared sprites.
		setupStep = 0;
	}

	public static void loadNextAsset(boolean checkSound) {
		// discardOnRead is true only for the reads made during this call and is cleared again
		// before return.
		ResourceArchive.discardOnRead = true;
		// Each call does at most one step's work, then advances setupStep. Step 2 has no branch,
		// and steps past 11 only count. The array made at step 4 must exist before steps 5 to 11
		// write into it.
		if (setupStep == 0) {
			if (activeIcon == null) {
				activeIcon = new Sprite(ResourceLoader.loadResource(33555399));
			}
			if (selectedIcon == null) {
				selectedIcon = new Sprite(ResourceLoader.loadResource(33555445));
			}
			if (inactiveIcon == null) {
				inactiveIcon = new Sprite(
						ResourceLoader.loadResource(33555431));
			}
		}
		if (setupStep == 1) {
			if (!GameData.isReady(26)) {
				GameData.loadPage(26, 0);
			}
		}
		if (setupStep == 3) {
			backdrop = new Backdrop();
			backdrop.load(26, 0);
			backdrop.setState(1);
		}
		if (setupStep == 4) {
			slotIcons = new Sprite[8];
			slotIcons[0] = new Sprite(ResourceLoader.loadResource(33555370));
		}
		if (setupStep == 5) {
			slotIcons[1] = new Sprite(ResourceLoader.loadResource(33555371));
		}
		if (setupStep == 6) {
			slotIcons[2] = new Sprite(ResourceLoader.loadResource(33555372));
		}
		if (setupStep == 7) {
			slotIcons[3] = new Sprite(ResourceLoader.loadResource(33555373));
		}
		if (setupStep == 8) {
			slotIcons[4] = new Sprite(ResourceLoader.loadResource(33555374));
		}
		if (setupStep == 9) {
			slotIcons[5] = new Sprite(ResourceLoader.loadResource(33555375));
		}
		if (setupStep == 10) {
			slotIcons[6] = new Sprite(ResourceLoader.loadResource(33555376));
		}
		if (setupStep == 11) {
			slotIcons[7] = new Sprite(ResourceLoader.loadResource(33555377));
			slotsReady = true;
		}
		ResourceArchive.discardOnRead = false;
		setupStep++;
	}

	public static void paint(Graphics graphics) {
		font = GameController.primaryPaint;
		// Clears the whole screen before the backdrop, title and rows are drawn over it.
		DisplayUtil.fillRect(graphics, 0, 0, GameCanvas.width,
				GameCanvas.height, 5481424);
		backdrop.paint(graphics);
		font.drawString(graphics, title, 10, 38);
		// Compact rows are passed as row + 2, so they use slotIcons 2 to 7, and
		// Labels.levelNames[row - 2] starts at 0.
		if (Hud.compactMode) {
			drawLevelRow(graphics, currentLevel + 2, cursorPosition, maxLevel,
					false);
		} else {
			drawLevelRow(graphics, currentLevel, cursorPosition, maxLevel,
					false);
		}

		// The incoming row is drawn with cursor 0 and selectionLimit, which are the values update
		// installs when the slide ends.
		if (animating) {
			if (Hud.compactMode) {
				drawLevelRow(graphics, targetLevel + 2, 0, selectionLimit,
						true);
			} else {
				drawLevelRow(graphics, targetLevel, 0, selectionLimit, true);
			}
		}
	}

	private static void startScroll(int newDirection) {
		direction = newDirection;
		animationTimer = 0;
		animating = true;

		// The target wraps around: direction 2 from row 0 goes to 7 (5 in compact mode). Direction
		// 3 from 7 gives 8 % 8 = 0 (from 5 in compact mode, 6 % 6 = 0).
		switch (direction) {
			case 2: {
				if (Hud.compactMode) {
					targetLevel = (targetLevel - 1) >= 0
							? (targetLevel - 1)
							: 5;
				} else {
					targetLevel = (targetLevel - 1) >= 0
							? (targetLevel - 1)
							: 7;
				}
				break;
			}

			case 3: {
				targetLevel++;
				if (Hud.compactMode) {
					targetLevel %= 6;
				} else {
					targetLevel %= 8;
				}
				break;
			}
		}

		selectionLimit = levelCount(targetLevel);
		int x = 0;

		// The incoming row starts two screen widths away, on the side given by the direction.
		switch (direction) {
			case 2: {
				x = -(GameCanvas.width << 1);
				break;
			}

			case 3: {
				x = GameCanvas.width << 1;
				break;
			}
		}

		selectedRowX = baseX + slideOffset + x;
	}

	/**
	 * Drops 10 fractional bits; for example 3072 gives 3.
	 */
	public static int fixedToInt(int fixed) {
		return fixed >> 10;
	}

	/**
	 * The integer stage truncates at every division; for example value 400, max 800, scale 90
	 * gives 400*100/800 = 50, then 50*90/100 = 45, before the shift. The final << 10 and / 1024 on
	 * a long cancel, so the result is the truncated int product.
	 */
	public static int scaleFixed(int value, int max, int scale, int factor) {
		return (int) (((long) (int) ((long) FixedMath.toFixed(value * 100 / max * scale / 100 << 10)
				* (factor << 10) >> 10) << 10) / 1024);
	}

	/**
	 * Updates menu state and processes a frame.
	 * @param elapsed elapsed time since last frame
	 * @return 0 to continue, 1 when a level was chosen, 2 when cancelled
	 */
	public static int update(int elapsed) {
		// Both exits return before any animation or wobble is advanced.
		if (cancelled) {
			return 2;
		}
		if (exitRequested) {
			return 1;
		}

		if (animating) {
			animationTimer += elapsed;

			// When the slide ends, the target row becomes the shown row, with the cursor on slot 0
			// and the target's unlocked limit.
			if (animationTimer >= 800) {
				animationTimer = 0;
				animating = false;
				slideOffset = 0;
				currentLevel = targetLevel;
				cursorPosition = 0;
				maxLevel = selectionLimit;
			} else {
				// Direction 3 negates the offset, so the shown row moves toward negative X while
				// the incoming row, placed at +2 widths, follows it.
				slideOffset = scaleFixed(animationTimer, 800, 90,
						GameCanvas.width << 1)
						>> 10;

				if (direction == 3) {
					slideOffset = -slideOffset;
				}
			}
		}

		wobblePhaseA += elapsed;
		// Masking with 1023 keeps the phase in 0 to 1023, the same as % 1024 for non-negative
		// sums.
		wobblePhaseA &= 1023;
		arrowOffset = DisplayUtil.scaleValue(wobblePhaseA, 1023, 360, 4);

		wobblePhaseB += elapsed;
		wobblePhaseB &= 1023;
		pulseOffset = scaleFixed(wobblePhaseB, 1023, 360, 2);

		int selectedOffset = 0;

		// direction keeps its last value after a slide ends, but selectedRowX is only rewritten
		// while animating.
		switch (direction) {
			case 2:
				selectedOffset = -(GameCanvas.width << 1);
				break;
			case 3:
				selectedOffset = GameCanvas.width << 1;
				break;
		}
		rowX = baseX + slideOffset;
		if (animating) {
			selectedRowX = baseX + slideOffset + selectedOffset;
		}

		return 0;
	}

	public static boolean handleKey(int keyState) {
		// All keys are swallowed while a slide plays, so the cursor and row cannot change
		// mid-animation.
		if (animating) {
			return true;
		}

		if (keyState == 128) {
			cursorPosition++;
			// On the highest unlocked row the cursor wraps within maxLevel + 1 slots (maxLevel 2:
			// 2 goes to 3 % 3 = 0). On other rows it wraps over all the row's slots.
			if (currentLevel == currentMaxLevel()) {
				cursorPosition %= (maxLevel + 1);
			} else {
				cursorPosition %= Tables.slotCounts[currentLevel];
			}
		} else if (keyState == 256) {
			cursorPosition--;
			// Moving back from slot 0 wraps to the last reachable slot, using the same limits as
			// the forward move.
			if (cursorPosition < 0) {
				if (currentLevel == currentMaxLevel()) {
					cursorPosition = maxLevel;
				} else {
					cursorPosition = Tables.slotCounts[currentLevel] - 1;
				}
			}
		} else if (keyState == 64) {
			startScroll(2);
		} else if (keyState == 32) {
			startScroll(3);
		} else if (keyState == 16) {
			// Confirmation is accepted only on a row no higher than the highest unlocked one. Keys
			// are cleared so the press is not reused.
			if (currentLevel <= currentMaxLevel()) {
				exitRequested = true;
				Input.clearKeys();
			}
		} else if (Input.isPressed(2097152) || Input.isPressed(8388608)) {
			cancelled = true;
		}

		return true;
	}

	private static void drawLevelRow(Graphics graphics, int row, int selected,
			int lastUnlocked, boolean incoming) {
		font = GameController.primaryPaint;
		int gridY = 98;

		Sprite icon;

		// In compact mode the grid top moves up by one slot-icon height.
		if (Hud.compactMode) {
			gridY = 102 - slotIcons[0].getHeight();
		}

		int offsetX = 0;
		// Only the incoming row is shifted two screen widths; the shown row uses slideOffset
		// alone.
		if (incoming) {
			switch (direction) {
				case 2:
					offsetX = -(GameCanvas.width << 1);
					break;
				case 3:
					offsetX = GameCanvas.width << 1;
					break;
			}
		}

		int iconWidth = activeIcon.getWidth();
		int iconHeight = activeIcon.getHeight();
		// Centres the column on the grid. For example, icon height 20 and 4 slots give
		// columnHeight 21*4-2 = 82; slot height 30 gives gridHeight 32*4 = 128, so startY = 98 -
		// (41 - 64) = 121.
		int columnHeight = (iconHeight + 1)
				* Tables.slotCounts[row] - 2;
		int gridHeight = (slotIcons[0].getHeight() + 2) * (Hud.compactMode ? 3 : 4);
		// Centre the slot column on the row selector grid
		int startY = gridY - ((columnHeight >> 1) - (gridHeight >> 1));

		if (Hud.compactMode) {
			int iconY = gridY + (gridHeight >> 1);

			// Compact rows carry the +2 offset, so the unlocked test adds 2 to currentMaxLevel
			// before comparing.
			int j = currentMaxLevel() + 2;
			if (j >= row) {
				icon = activeIcon;
			} else {
				icon = inactiveIcon;
			}

			icon.draw(graphics, 22 + slideOffset + offsetX, iconY);
		} else {
			// Each slot's label is 1-based: offsetOfIndex(row, i) + 1.
			for (int i = 0; i < Tables.slotCounts[row]; i++) {
				String slotLabel = (new StringBuffer()).append("")
						.append(DisplayUtil.offsetOfIndex(row, i) + 1)
						.toString();
				int iconX = 22;
				int textX = 22 + ((iconWidth >> 1) - (font.stringWidth(
						slotLabel) >> 1));
				int textY = startY + ((iconHeight >> 1)
						- (font.getHeight() >> 1));

				if (currentMaxLevel() >= row) {
					// The selected test comes first, so the cursor slot gets the pulsing selected
					// icon even beyond lastUnlocked. Rows above the highest unlocked row are drawn
					// all inactive.
					if (i == selected) {
						icon = selectedIcon;
						iconX += 1 + (pulseOffset >> 10);
						textX += 1 + (pulseOffset >> 10);
					} else if (i <= lastUnlocked) {
						icon = activeIcon;
					} else {
						icon = inactiveIcon;
					}
				} else {
					icon = inactiveIcon;
				}

				icon.draw(graphics, iconX + slideOffset + offsetX, startY);
				font.drawString(graphics, slotLabel, textX + slideOffset
						+ offsetX, textY);
				// Each slot advances one pixel more than the icon height, the same pitch used for
				// columnHeight.
				startY += iconHeight + 1;
			}
		}

		// The row's name string is read by adding the row to a fixed base id.
		String label = ResourceArchive.readString(row
				+ 570360237);
		int labelY = GameCanvas.height
				- (GameController.secondaryPaint.getHeight() << 1);
		int labelX = (GameCanvas.width >> 1) - (GameController.secondaryPaint
				.stringWidth(label) >> 1);
		int arrowX = labelX;
		int labelWidth = GameController.secondaryPaint.stringWidth(label);
		GameController.secondaryPaint.drawString(graphics, label, labelX + offsetX
				+ slideOffset, labelY);

		// Compact mode adds a formatted code line under the name. The arrows then span the wider
		// of the two lines and sit half a line above the code line.
		if (Hud.compactMode) {
			StringBuffer stringbuffer = new StringBuffer();
			String fmt = ResourceArchive.readString(570360236);
			DisplayUtil.appendGrouped(Labels.levelNames[row - 2], stringbuffer);
			String levelCodeText = DisplayUtil.replaceFirst(fmt, "%s",
					stringbuffer.toString());
			font = GameController.primaryPaint;
			int codeX = (GameCanvas.width >> 1) - (font.stringWidth(
					levelCodeText) >> 1);
			int newY = labelY + font.getHeight();
			font.drawString(graphics, levelCodeText, codeX + offsetX
					+ slideOffset, newY);

			newY -= font.getHeight() / 2;

			if (codeX < arrowX) {
				arrowX = codeX;
			}
			if (labelWidth < font.stringWidth(levelCodeText)) {
				labelWidth = font.stringWidth(levelCodeText);
			}
			labelY = newY;
		}

		int arrowW = 12;
		int arrowGap = 4;
		int arrowY = labelY + 3;
		// The arrows sit 4 pixels outside the text and wobble outward: arrowOffset is subtracted
		// on the left and added on the right.
		Hud.drawArrow(graphics, 2, arrowX - arrowW - arrowGap + offsetX
				+ slideOffset - arrowOffset, arrowY);
		Hud.drawArrow(graphics, 3, arrowX + labelWidth + arrowGap + offsetX
				+ slideOffset + arrowOffset, arrowY);

		// The selector grid follows rowX or selectedRowX, not the slot column's slideOffset +
		// offsetX.
		int gridX;
		if (incoming) {
			gridX = selectedRowX;
		} else {
			gridX = rowX;
		}
		// Row selector grid; the shown row gets a yellow frame
		int k = !Hud.compactMode ? 0 : 2;
		// Compact mode starts at k = 2, so its first cell is drawn at grid row k / 2 = 1. Its 6
		// icons fill 3 rows, which matches its gridHeight.
		while (k < slotIcons.length) {
			if (row == k) {
				// The filled rectangle is 2 pixels larger on each side and is drawn before the
				// icon, so it shows as a frame.
				graphics.setColor(16776960);
				graphics.fillRect(gridX + (k % 2)
						* (slotIcons[0].getWidth() + 2) - 2, gridY + (k / 2)
						* (slotIcons[0].getHeight() + 2) - 2,
						slotIcons[0].getWidth() + 4,
						slotIcons[0].getHeight() + 4);
			}
			slotIcons[k].draw(graphics, gridX + (k % 2) * (slotIcons[0]
					.getWidth() + 2), gridY + (k / 2) * (slotIcons[0].getHeight()
					+ 2));
			k++;
		}
	}

	/** Returns the number of unlocked levels in the given row. */
	private static int levelCount(int level) {
		if (Hud.compactMode) {
			return 0;
		}

		// With GameCanvas.flags[2] set, any code of 4 or more is clamped to 3 for this count only;
		// currentMaxLevel does not clamp.
		byte levelCode = PlayerState.bonusLevelA;
		if (GameCanvas.flags[2]) {
			if (levelCode >= 4) {
				levelCode = 3;
			}
		}

		// If indexForValue(code) is 2, row 1 returns slotCounts[1], row 2 returns
		// remainderAfterSegments(code), and row 3 returns 0.
		return DisplayUtil.indexForValue(levelCode)
				> level ? Tables.slotCounts[level] : DisplayUtil
				.indexForValue(levelCode)
				== level ? DisplayUtil.remainderAfterSegments(levelCode)
				: 0;
	}

	/** Returns the highest unlocked row. */
	private static int currentMaxLevel() {
		if (Hud.compactMode) {
			return PlayerState.levelCountMain;
		}

		byte code = PlayerState.bonusLevelA;
		return DisplayUtil.indexForValue(code);
	}
}
