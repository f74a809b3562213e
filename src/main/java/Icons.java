/*
 * Runs a tabbed bottom-of-screen panel whose static fields hold the current tab, the selection
 * within it, a set of timed animations and the sprites for each tab. update advances the slide,
 * bounce, wobble and three pulse timers by delta milliseconds. paint then draws three parts, all
 * shifted by the slide progress: the scrolling selection column, the detail strip with its row of
 * tab slots, and the raised selector slot. Before painting, loadTab must have filled the sprite
 * fields that the visible tab uses, and setGameState must have supplied the Army whose gold,
 * workers, materials and level the text reads. Both nextSelection and getMaxSelection take the
 * size of an option list from the tab and, on tab 3, from currentItem's state.
 */
import javax.microedition.lcdui.Graphics;

public final class Icons
{

	/**
	 * Picks the palette row of four colours and the content both panels draw; the palette has 16
	 * entries, so drawing only supports tabs 0 to 3.
	 */
	public	static	int					currentTab;
	/**
	 * Index of the highlighted option in the current list, kept as a byte; nextSelection moves it
	 * with wrap-around.
	 */
	public	static	byte				selectedIndex;
	public	static	boolean				visible;
	/**
	 * While true, update accumulates idleTime and paint draws the panel; a slide that ends with
	 * this false calls reset.
	 */
	public	static	boolean				open;
	/**
	 * Set while slideTime runs from 0 to 200 ms; paint then animates the panel in or out,
	 * depending on open.
	 */
	public	static	boolean				sliding;
	/**
	 * Set while bounceTime runs to 500 ms; bounceOffset then shifts every list row in the
	 * direction given by bounceDirection.
	 */
	public	static	boolean				bouncing;
	public	static	boolean				pulseA;
	public	static	boolean				pulseC;
	public	static	boolean				pulseB;
	/**
	 * Installed by setGameState; update reads it when pulse B or C ends, and nearly every text and
	 * gauge reads it, so it must be set before those run.
	 */
	private	static	Army				gameState;
	public	static	int					slideTime;
	private	static	int					bounceTime;
	/**
	 * Free-running counter kept in 0..1023 by masking; it drives wobble.
	 */
	private	static	int					angle;
	private	static	int					pulseATime;
	private	static	int					pulseCTime;
	private	static	int					pulseBTime;
	/**
	 * Added to the top arrow's y and subtracted from the bottom arrow's y, so the two arrows move
	 * together and apart as angle cycles.
	 */
	private	static	int					wobble;
	private	static	int					pulseAValue;
	private	static	int					pulseBValue;
	private	static	int					pulseCValue;
	/**
	 * Vertical shift added to each list row during a bounce; set back to 0 when the bounce ends.
	 */
	private	static	int					bounceOffset;
	/**
	 * Set to 21 on every drawSelectionPanel call; update uses it as the bounce distance, so it is
	 * 0 until the first paint.
	 */
	private	static	int					rowHeight;
	/**
	 * Chooses among three option lists on tab 3 while currentItem.state is 2; setSubTab changes
	 * it, and reset sets it back to 0.
	 */
	public	static	int					subIndex;
	/**
	 * 0 starts the rows one row higher and moves them by a positive offset, 1 moves them by a
	 * negative one; other values leave bounceOffset untouched.
	 */
	public	static	int					bounceDirection;
	/**
	 * Taken from GameEngine.font when the class initialises; drawAlignedText measures with
	 * GameEngine.font but draws with this field.
	 */
	private	static	BitmapFont			font		= GameEngine.font;
	/**
	 * Its state selects tab 3's content, and the tab 3 branches read it without null checks;
	 * drawDetailPanel only drops the fourth slot when it is null.
	 */
	public	static	Unit				currentItem;
	/**
	 * Sprite holders filled by loadTab and cleared by releaseSprites; the active variants hold the
	 * same objects as the idle ones.
	 */
	private	static	GameEngine			labelIdle;
	private	static	GameEngine			labelActive;
	private	static	GameEngine			markerIdle;
	private	static	GameEngine			markerActive;
	/**
	 * lockedIcon and lockedBadge are given one shared sprite by loadTab id 15.
	 */
	private	static	GameEngine			lockedIcon;
	private	static	GameEngine			lockedBadge;
	/**
	 * sliderTwo and sliderThree hold the same objects as markerIdle and labelIdle; drawBarWithIcon
	 * tells icons apart by reference.
	 */
	private	static	GameEngine			sliderOne;
	private	static	GameEngine			sliderTwo;
	private	static	GameEngine			sliderThree;
	private	static	GameEngine			upgradeIcon;
	private	static	GameEngine			coinsIcon;
	private	static	GameEngine			gemIcon;
	private	static	GameEngine			potionIcon;
	private	static	GameEngine			swordIcon;
	/**
	 * drawStatRow compares its icon argument by reference with these three fields to decide which
	 * stock to test and where to place the row.
	 */
	public	static	GameEngine			moneyIcon;
	public	static	GameEngine			workersIcon;
	public	static	GameEngine			materialsIcon;
	private	static	GameEngine			goldIcon;
	/**
	 * Per-instance count of milliseconds the panel has stayed open.
	 */
	int idleTime;
	/**
	 * While slot 1 is non-null, drawDetailPanel draws the strip but no text; clearTextCache nulls
	 * all six slots.
	 */
	private	static	String[]			textCache	= new String[6];
	/**
	 * Four colours per tab, indexed from tabIndex << 2: three for the one-pixel top lines, then
	 * the body fill. Tab 2, for example, uses entries 8 to 11.
	 */
	private	int[] palette =
	{
		5691239, 12320455, 2801746, 1875532, 16043612, 16578228, 13937180, 11308580, 16019036,
		16560812, 14956060, 11812396, 6074084, 10277620, 1345236, 1338020
	};
	/**
	 * Strip sprite that drawIcon cuts into 18-pixel steps.
	 */
	private	static	GameEngine			bigIcon;
	private	static	GameEngine			shieldIcon;

	/**
	 * Installs the army, returns to tab 0 and clears selection, bounce and slide state through
	 * reset.
	 */
	static void setGameState(Army source)
	{
		gameState = source;
		currentTab = 0;
		reset();
	}

	/**
	 * Loads the sprite group for one tab id, or every group when full is true, and marks
	 * GameEngine.loading while it does so. Groups 0 and 1 load a sprite only when its field is
	 * null, so repeated calls keep the existing objects; every other group creates new objects on
	 * each call.
	 */
	public static void loadTab(int id, boolean full)
	{
		GameEngine.loading=true;
		if (full||id==0)
		{
			if(goldIcon==null)goldIcon=new GameEngine(GameEngine.loadSprite(0x2000289));
			if(moneyIcon==null)moneyIcon=new GameEngine(GameEngine.loadSprite(0x2000285));
			if(workersIcon==null)workersIcon=new GameEngine(GameEngine.loadSprite(0x2000286));
		}
		if (full||id==1)
		{
			if(materialsIcon==null)materialsIcon=new GameEngine(GameEngine.loadSprite(0x2000284));
			// Reuses ArrowRenderer's speed icon instead of loading its own.
			potionIcon=ArrowRenderer.speedIcon;
		}
		if (full||id==2)
		{
			upgradeIcon=new GameEngine(GameEngine.loadSprite(0x2000274));
			// coinsIcon and gemIcon are empty objects that serve only as markers: drawBarWithIcon
			// matches them by reference and draws strip icons 1 and 3 in their place.
			coinsIcon=new GameEngine();
			gemIcon=new GameEngine();
		}
		if (full||id==3) swordIcon=new GameEngine(GameEngine.loadSprite(0x2000272));
		if (full||id==5) sliderOne=new GameEngine(GameEngine.loadSprite(0x2000273));
		if (full||id==6) shieldIcon=new GameEngine(GameEngine.loadSprite(0x2000271));

		if (full||id==7){ markerIdle=new GameEngine(GameEngine.loadSprite(0x2000288)); labelIdle=new GameEngine(GameEngine.loadSprite(0x200027a)); sliderTwo=markerIdle;sliderThree=labelIdle;}
		// Copies group 7's references, so group 7 must already be loaded for these to be non-null.
		if (full||id==8){ markerActive=markerIdle; labelActive=labelIdle; bigIcon=new GameEngine(GameEngine.loadSprite(0x2000294));}
		if (full||id==15){ lockedIcon=lockedBadge=new GameEngine(GameEngine.loadSprite(0x2000278));}
		// Loading always leaves the panel closed, whichever groups were loaded.
		open=false;
		GameEngine.loading=false;
	}

	/**
	 * Drops the loaded sprites so loadTab must run again before painting; bigIcon and shieldIcon
	 * keep their references.
	 */
	static void releaseSprites()
	{
		labelIdle=null;labelActive=null;markerIdle=null;markerActive=null;lockedIcon=null;lockedBadge=null;
		sliderOne=null;sliderTwo=null;sliderThree=null;upgradeIcon=null;coinsIcon=null;
		gemIcon=null;potionIcon=null;swordIcon=null;moneyIcon=null;workersIcon=null;
		materialsIcon=null;goldIcon=null;
	}

	final void update(int delta) {
		ScrollMenu.advance(delta);
		// Drops by 4 on every update whatever delta is; drawSelectionPanel adds it to the
		// highlighted row's x.
		ScrollMenu.angleOffset -= 4;
		if (sliding) {
			slideTime += delta;
			// A slide lasts 200 ms; a closing slide resets the selection when it ends, an opening
			// one keeps it.
			if (slideTime >= 200) {
				slideTime = 0;
				sliding = false;
				if (!open) {
					reset();
				}
			}
		}
		if (bouncing) {
			bounceTime += delta;
			// After this reset the direction switch below still runs in the same update, so
			// bounceOffset ends the frame recomputed from bounceTime 0.
			if (bounceTime >= 500) {
				bounceTime = 0;
				bouncing = false;
				bounceOffset = 0;
			}
			switch (bounceDirection) {
			case 0:
				bounceOffset = GameEngine.interpolate(bounceTime, 500, 90, rowHeight);
				break;
			case 1:
				bounceOffset = -GameEngine.interpolate(bounceTime, 500, 90, rowHeight);
				break;
			}
		}
		// Tab 3's option count depends on currentItem and subIndex, so a selection at or above
		// the current count falls back to 0.
		if ((currentTab == 3) && (selectedIndex >= getMaxSelection())) {
			selectedIndex = 0;
		}
		// Wraps by masking: with angle 1020 and delta 10, 1030 & 1023 gives 6.
		angle += delta;
		angle &= 1023;
		wobble = GameEngine.interpolate(angle, 1023, 360, 4);
		if (pulseA) {
			pulseATime += delta;
			if (pulseATime >= 300) {
				pulseATime = 0;
				pulseA = false;
			}
			// Like the bounce, the value is recomputed after an ending pulse, so it comes from
			// time 0.
			pulseAValue = GameEngine.interpolate(pulseATime, 300, 180, 4);
		}
		if (pulseB) {
			pulseBTime += delta;
			if (pulseBTime >= 300) {
				pulseBTime = 0;
				pulseB = false;
				// When pulse B ends it clears buyingMaterials; that flag is what makes tab 2's
				// column show a gauge instead of the list.
				gameState.buyingMaterials = false;
			}
			pulseBValue = GameEngine.interpolate(pulseBTime, 300, 180, 4);
		}
		if (pulseC) {
			pulseCTime += delta;
			if (pulseCTime >= 300) {
				pulseCTime = 0;
				pulseC = false;
				// When pulse C ends it clears hiringWorkers; that flag is what makes tab 1's
				// column show a gauge instead of the list.
				gameState.hiringWorkers = false;
			}
			pulseCValue = GameEngine.interpolate(pulseCTime, 300, 180, 4);
		}
		// idleTime only accumulates while open and restarts from 0 otherwise.
		if (open) {
			idleTime += delta;
		} else {
			idleTime = 0;
		}
	}

	/**
	 * Draws nothing unless sliding or open; during a slide all three parts share one vertical
	 * offset of 28 - slideA.
	 */
	final void paint(Graphics graphics) {
		// The column slides in sideways: its x offset is -(24 - slideB), which is 24 pixels to the
		// left while slideB is 0 and 0 once it reaches 24.
		if (sliding) {
			int slideA = 0;
			int slideB = 0;
			if (open) {
				slideA = GameEngine.lerp(0, 28, slideTime);
				slideB = GameEngine.lerp(0, 24, slideTime);
			} else {
				slideA = GameEngine.lerp(28, 0, slideTime, 200);
				slideB = GameEngine.lerp(24, 0, slideTime, 200);
			}
			drawSelectionPanel(graphics, -(24 - slideB), 0);
			drawDetailPanel(graphics, 28 - slideA);
			drawSelector(graphics, 28 - slideA);
			return;
		}
		// sliding is already false here because the slide branch returns, so this test depends
		// only on open.
		if (open && !sliding) {
			drawSelectionPanel(graphics, 0, 0);
			drawDetailPanel(graphics, 0);
			drawSelector(graphics, 0);
		}
	}

	/**
	 * Draws an 18-pixel-wide tab tile: three one-pixel lines, then an 18-by-18 body starting at y
	 * + 3. Side edges in the third colour cover the first 18 rows, and the tab's icon goes on top,
	 * inset by 5 pixels, or strip icon 9 for tab 3.
	 */
	private void drawSlot(int tabIndex, Graphics graphics, int x, int y)
	{
		// For tabIndex 1 the four colours are palette entries 4, 5, 6 and 7.
		graphics.setColor(palette[(tabIndex<<2)]);
		graphics.fillRect(x, y, 18, 1);
		graphics.setColor(palette[(tabIndex<<2)+1]);
		graphics.fillRect(x, y+1, 18, 1);
		graphics.setColor(palette[(tabIndex<<2)+2]);
		graphics.fillRect(x, y+2, 18, 1);
		graphics.setColor(palette[(tabIndex<<2)+3]);
		graphics.fillRect(x, y+3, 18, 18);

		graphics.setColor(palette[(tabIndex<<2)+2]);
		graphics.fillRect(x, y, 1, 18);
		graphics.fillRect(x+18-1, y, 1, 18);

		// tabIndex must be 0 to 3 because of the palette size; the money, workers and materials
		// icons must be loaded.
		switch(tabIndex)
		{
			case 0://money
				moneyIcon.draw(graphics, x+2+3, y+2+3);
			break;
			case 1://workers
				workersIcon.draw(graphics, x+2+3, y+2+3);
			break;
			case 2://materials
				materialsIcon.draw(graphics, x+2+3, y+2+3);
			break;
			case 3:
				drawIcon(graphics, 9, x, y+2);
			break;
		}
	}

	/**
	 * Draws one tile per tab starting at x 104 (12*8 + 8) in steps of 18. It then draws a
	 * full-width strip in the current tab's colours, and finally the tab's text. On tab 3 the text
	 * depends on currentItem.state 0 to 13; any other state draws no text.
	 */
	private void drawDetailPanel(Graphics graphics, int offset)
	{
		int xPos = 0;
		int icons = 4;
		int tabIndex = currentTab;
		// With no current item the loop stops after three tiles, so tab 3's tile is hidden.
		if (currentItem == null) icons--;
		xPos = 12*8+8;

		for(int i=0;i<icons;++i)
		{
			// Tiles start 43 pixels above the strip's base and are drawn first, so the strip
			// painted afterwards covers their lower rows from 28 pixels above the bottom.
			drawSlot(i, graphics, xPos, GameEngine.screenHeight - 28 - 18 + 3 + offset);
			xPos+=18;
		}
		int baseY = GameEngine.screenHeight - 28 + offset;
		graphics.setColor(palette[(tabIndex<<2)]);
		graphics.fillRect(0, baseY, GameEngine.screenWidth, 1);
		graphics.setColor(palette[(tabIndex<<2)+1]);
		graphics.fillRect(0, baseY+1, GameEngine.screenWidth, 1);
		graphics.setColor(palette[(tabIndex<<2)+2]);
		graphics.fillRect(0, baseY+2, GameEngine.screenWidth, 1);
		graphics.setColor(palette[(tabIndex<<2)+3]);
		graphics.fillRect(0, baseY+3, GameEngine.screenWidth, 100);
		// Returns after the strip so that no text is drawn while the cache slot is occupied.
		if (textCache[1] != null) return;
		switch (tabIndex) {
		case 0: {
			baseY+=1;
			Graphics g = graphics;
			// Tab 0 shows gold right-aligned on the first line and the two totals at x 1 on the
			// next lines. Each line step is the font height minus 3, so lines overlap by 3 pixels.
			drawAlignedText(graphics, 0, baseY, 570360126, gameState.gold, 2);
			int textOffset = GameEngine.font.getHeight() - 3;

			drawAlignedText(g, 1, baseY+textOffset, 570360124, gameState.directTotal, 0);
			drawAlignedText(g, 1, baseY+textOffset + (GameEngine.font.getHeight() - 3), 570360125, gameState.accumTotal, 0);
			return;
		}
		case 1: {
			baseY+=1;
			Graphics g = graphics;
			// drawStatRow marks the hire cost of the selected option with a tick or a cross,
			// depending on whether gold covers it.
			drawStatRow(graphics, moneyIcon, 1, baseY, gameState.hireCost(selectedIndex));
			String text1 = GameEngine.getText(570360129);
			// format is applied twice to the text, first with workers and then with freeWorkers.
			text1 = GameEngine.format(text1, gameState.workers);
			text1 = GameEngine.format(text1, gameState.freeWorkers);
			font.drawString(g, text1, GameEngine.screenWidth - font.measureWidth(text1) - 1, baseY);
			return;
		}
		case 2: {
			baseY+=1;
			Graphics g = graphics;
			// Tab 2 puts the material cost row against gold and the stock count right-aligned on
			// the first line.
			drawStatRow(graphics, moneyIcon, 1, baseY, gameState.materialCost(selectedIndex));
			drawAlignedText(g, 1, baseY, 570360128, gameState.materials, 2);
			return;
		}
		case 3:
			// State 0 shows the item name, then rows chosen by the kind of the selected option in
			// slotKinds.
			switch (currentItem.state) {
			case 0: {
				baseY++;
				Graphics g = graphics;
				// Keeps the first line's y because drawStatRow adds its own line offsets from it;
				// baseY then moves down for the value lines.
				int origBaseY = baseY;
				String name = GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, name, GameEngine.screenWidth - font.measureWidth(name) - 1, baseY);
				// break target_check leaves this switch and reaches the return after it.
				target_check : switch (GameEngine.slotKinds[selectedIndex]) {
				case 0:
					baseY += font.getHeight() - 3;
					drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
					drawAlignedText(g, 0, baseY+(font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
					break target_check;
				case 1:
					// The mode is checked against maxLevel before it indexes the level bonus
					// tables.
					if (currentItem.mode >= currentItem.maxLevel()) break target_check;
					// Both rows are given the same y, and drawStatRow places materials two lines
					// down and workers one line down, so the rows do not collide.
					drawStatRow(g, materialsIcon, 1, origBaseY, GameEngine.levelBonusA[currentItem.typeIndex][currentItem.mode]);
					drawStatRow(g, workersIcon, 1, origBaseY, GameEngine.levelBonusB[currentItem.typeIndex][currentItem.mode]);
					baseY += font.getHeight() - 3;
					drawAlignedText(g, 0, baseY, 570360165, currentItem.getValue(1), 2);
					drawAlignedText(g, 0, baseY+(font.getHeight() - 3), 570360164, currentItem.getIncome(1), 2);
					break target_check;
				case 2:
					drawStatRow(g, materialsIcon, 1, origBaseY, currentItem.getMaterialCost());
					drawStatRow(g, workersIcon, 1, origBaseY, currentItem.getWorkerCost());
					baseY += font.getHeight() - 3;
					drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
					drawAlignedText(g, 0, baseY+(font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
					break target_check;
				case 3:
					drawStatRow(g, workersIcon, 1, origBaseY, GameEngine.slotPrices[currentItem.typeIndex]);
					baseY += font.getHeight() - 3;
					drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
					drawAlignedText(g, 0, baseY+(font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
					break target_check;
				case 4:
					// Cases 4 and 5 both test kind 4 against level before showing the bonus
					// row.
					if (GameEngine.countOfKind(4) <= gameState.level) {
						drawStatRow(g, workersIcon, 1, origBaseY, GameEngine.slotBonusC[currentItem.typeIndex]);
					}
					baseY += font.getHeight() - 3;
					drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
					break target_check;
				case 5:
					if (GameEngine.countOfKind(4) <= gameState.level) {
						drawStatRow(g, moneyIcon, 1, origBaseY, GameEngine.slotBonusD[currentItem.typeIndex]);
					}
					baseY += font.getHeight() - 3;
					drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
					drawAlignedText(g, 0, baseY+(font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				}
				return;
			}
			case 1: {
				baseY++;
				Graphics g = graphics;
				// Despite its name, labelX holds a y value; it is passed to drawStatRow as yPos.
				int labelX = baseY;
				// The workers row is skipped only when typeIndex is 1 and the selected mode is not
				// 3.
				if ((currentItem.typeIndex != 1)
						|| (GameEngine.slotModes[selectedIndex] == 3)) {
					drawStatRow(g, workersIcon, 1, labelX, GameEngine.slotRanks[currentItem.typeIndex]);
				}
				// Resolves the name through the entry that findSlotIndex picks for the current
				// level.
				int textIndex = GameEngine.findSlotIndex(gameState.level, currentItem.typeIndex);
				String name = GameEngine.getText(GameEngine.textIds[textIndex]);
				font.drawString(g, name, GameEngine.screenWidth - font.measureWidth(name) - 1, baseY);
				drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360161, currentItem.getValue(0), 2);
				return;
			}
			case 2: {
				baseY++;
				Graphics g = graphics;
				int labelX = baseY;
				String name;
				// Each sub-tab shows different details; a subIndex outside 0 to 2 draws only the
				// strip.
				switch (subIndex) {
				case 0:
					name = GameEngine.getText(570360196);
					font.drawString(g, name, GameEngine.screenWidth - font.measureWidth(name) - 1, baseY);
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360161, currentItem.getValue(0), 2);
					return;
				case 1:
					// Option 6 here and option 3 in sub-tab 2 are the rows drawSelectionPanel
					// shows with shieldIcon, and they take sub-tab 0's text.
					if (selectedIndex == 6) {
						name = GameEngine.getText(570360196);
						font.drawString(g, name, GameEngine.screenWidth - font.measureWidth(name) - 1, baseY);
						drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360161, currentItem.getValue(0), 2);
						return;
					}
					drawStatRow(g, materialsIcon, 1, labelX, GameEngine.slotCostA[selectedIndex]);
					drawStatRow(g, workersIcon, 1, labelX, GameEngine.slotCostB[selectedIndex]);
					name = GameEngine.getText(570360138 + selectedIndex);
					font.drawString(g, name, GameEngine.screenWidth - font.measureWidth(name) - 1, baseY);
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360161, GameEngine.slotValuesA[selectedIndex][0], 2);
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3) * 2, 570360160, GameEngine.slotValuesB[selectedIndex][0], 2);
					return;
				case 2:
					if (selectedIndex == 3) {
						name = GameEngine.getText(570360196);
						font.drawString(g, name, GameEngine.screenWidth - font.measureWidth(name) - 1, baseY);
						drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360161, currentItem.getValue(0), 2);
						return;
					}
					// Costs, name and value all come from the level-resolved index, not from
					// selectedIndex directly.
					int typeIndex = GameEngine.findSlotIndex(gameState.level, selectedIndex);
					drawStatRow(g, materialsIcon, 1, labelX, GameEngine.slotCapA[typeIndex]);
					drawStatRow(g, workersIcon, 1, labelX, GameEngine.slotCapB[typeIndex]);
					name = GameEngine.getText(GameEngine.textIds[typeIndex]);
					font.drawString(g, name, GameEngine.screenWidth - font.measureWidth(name) - 1, baseY);
					int value = GameEngine.slotCapC[typeIndex];
					// Ranged items show the capacity value passed through scaleValue with 120 and
					// 100.
					if (currentItem.ranged) value = GameEngine.scaleValue(value, 120, 100);
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360161, value, 2);
					return;
				}
				return;
			}
			case 3: {
				baseY+=1;
				Graphics g = graphics;
				// Items of kind 0 show the generic text instead of their type name.
				String tname = currentItem.kind == 0 ?
					GameEngine.getText(570360196) : GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.screenWidth - font.measureWidth(tname) - 1, baseY);
				tname = GameEngine.getText(570360220);
				font.drawString(g, tname, 1, baseY);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				if (currentItem.kind != 0) {
					drawAlignedText(g, 0, baseY+(font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				}
				return;
			}
			case 4: {
				baseY+=1;
				Graphics g = graphics;
				String tname = currentItem.kind == 0 ?
					GameEngine.getText(570360196) : GameEngine.getText(570360138 + currentItem.typeIndex);
				// Right-aligned against getRightEdge rather than screenWidth.
				font.drawString(g, tname, GameEngine.getRightEdge() - font.measureWidth(tname) - 1, baseY);
				// Align 1 puts this text at x 1, on the same line as the name.
				drawAlignedText(g, 0, baseY, 570360226, currentItem.getValue(0), 1);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				return;
			}
			case 5: {
				baseY+=1;
				Graphics g = graphics;
				String tname = currentItem.kind == 0 ?
					GameEngine.getText(570360196) : GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.getRightEdge() - font.measureWidth(tname) - 1, baseY);
				tname = currentItem.kind == 0 ?
					GameEngine.getText(570360208) : GameEngine.getText(570360206);
				font.drawString(g, tname, 1, baseY);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				if (currentItem.kind != 0) {
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				}
				return;
			}
			case 6: {
				baseY++;
				Graphics g = graphics;
				int origBaseY = baseY;
				String tname = GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.screenWidth - font.measureWidth(tname) - 1, baseY);
				tname = GameEngine.getText(570360222);
				font.drawString(g, tname, 1, baseY);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				drawAlignedText(g, 0, baseY+(font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				// When the selected option's level entry is 2, both worker and material costs are
				// shown; otherwise only the workers price is shown.
				if(GameEngine.slotLevels[selectedIndex]==2){
					drawStatRow(g, workersIcon, 1, origBaseY, currentItem.getWorkerCost());
					drawStatRow(g, materialsIcon, 1, origBaseY, currentItem.getMaterialCost());
				}
				else
					drawStatRow(g, workersIcon, 1, origBaseY, GameEngine.slotPrices[currentItem.typeIndex]);
				return;
			}
			case 7: {
				baseY++;
				Graphics g = graphics;
				int origBaseY = baseY;
				String tname = GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.screenWidth - font.measureWidth(tname) - 1, baseY);
				tname = GameEngine.getText(570360223);
				font.drawString(g, tname, 1, baseY);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				// The demand amount is checked against gold.
				drawStatRow(g, moneyIcon, 1, origBaseY, currentItem.demandAmount);
				return;
			}
			case 8: {
				baseY++;
				Graphics g = graphics;
				String tname = GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.screenWidth - font.measureWidth(tname) - 1, baseY);
				tname = GameEngine.getText(570360167);
				font.drawString(g, tname, 1, baseY);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				return;
			}
			case 9: {
				baseY++;
				Graphics g = graphics;
				String tname = GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.screenWidth - font.measureWidth(tname) - 1, baseY);
				tname = GameEngine.getText(570360169);
				font.drawString(g, tname, 1, baseY);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360165, currentItem.getValue(1), 2);
				drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360164, currentItem.getIncome(1), 2);
				return;
			}
			case 10: {
				baseY++;
				Graphics g = graphics;
				// Kind 2 items take a level-resolved name, as in state 1.
				String tname = currentItem.kind == 2 ?
					GameEngine.getText(GameEngine.textIds[GameEngine.findSlotIndex(gameState.level, currentItem.typeIndex)]) :
					GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.screenWidth - font.measureWidth(tname) - 1, baseY);
				tname = GameEngine.getText(570360195);
				font.drawString(g, tname, 1, baseY);
				// Kind 1 shows the table's first value pair and returns; other kinds show one
				// capacity line, scaled when ranged.
				if(currentItem.kind == 1){
					baseY += font.getHeight() - 3;
					drawAlignedText(g, 0, baseY, 570360161, GameEngine.slotValuesA[currentItem.typeIndex][0], 2);
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, GameEngine.slotValuesB[currentItem.typeIndex][0], 2);
					return;
				}
				int textv = GameEngine.slotCapC[GameEngine.findSlotIndex(gameState.level, currentItem.typeIndex)];
				if (currentItem.ranged) textv = GameEngine.scaleValue(textv, 120, 100);
				drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360161, textv, 2);
				return;
			}
			case 11: {
				baseY += 1;
				Graphics g = graphics;
				String tname = currentItem.kind == 2 ?
					GameEngine.getText(GameEngine.textIds[GameEngine.findSlotIndex(gameState.level, currentItem.typeIndex)]) :
					GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.getRightEdge() - font.measureWidth(tname) - 1, baseY);
				tname = GameEngine.getText(570360166);
				font.drawString(g, tname, 1, baseY);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				if (currentItem.kind != 2)
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				return;
			}
			case 12: {
				baseY += 1;
				Graphics g = graphics;
				String tname = GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.getRightEdge() - font.measureWidth(tname) - 1, baseY);
				tname = GameEngine.getText(570360168);
				font.drawString(g, tname, 1, baseY);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				return;
			}
			case 13: {
				baseY += 1;
				Graphics g = graphics;
				String tname = currentItem.kind == 0 ?
					GameEngine.getText(570360196) :
					GameEngine.getText(570360138 + currentItem.typeIndex);
				font.drawString(g, tname, GameEngine.screenWidth - font.measureWidth(tname) - 1, baseY);
				// The offer amount goes at the left edge on the name line.
				drawAlignedText(g, 0, baseY, 570360218, currentItem.offerAmount, 1);
				baseY += font.getHeight() - 3;
				drawAlignedText(g, 0, baseY, 570360161, currentItem.getValue(0), 2);
				if (currentItem.kind != 0) {
					drawAlignedText(g, 0, baseY + (font.getHeight() - 3), 570360160, currentItem.getIncome(0), 2);
				}
				return;
			}
			}
		}
	}

	/**
	 * Redraws the current tab's tile 2 pixels higher, over the tiles drawDetailPanel drew, so it
	 * stands out as the selection.
	 */
	private void drawSelector(Graphics graphics, int slideOffset) {
		int xPos = 0;
		int yPos = 0;
		yPos = GameEngine.screenHeight - 28 - 18 + 3 + slideOffset;
		xPos = 12*8+8 + 18 * currentTab;
		drawSlot(currentTab, graphics, xPos, yPos-2);
	}

	// align 1 draws at the left edge, 2 right-aligns, anything else keeps x
	private static void drawAlignedText(Graphics buffer, int x, int yPos, int textIndex, int value, int valueAlign) {
		// The value is turned into text by appendValue and placed into the looked-up string by
		// format; align 2 measures the whole combined string.
		StringBuffer tmpBuffer = new StringBuffer();
		String prefix = GameEngine.getText(textIndex);
		GameEngine.appendValue(value, tmpBuffer);
		prefix = GameEngine.format(prefix, tmpBuffer.toString());
		switch (valueAlign) {
		case 1:
			x = 1;
			break;
		case 2:
			x = GameEngine.screenWidth - GameEngine.font.measureWidth(prefix) - 1;
			break;
		}
		font.drawString(buffer, prefix, x, yPos);
	}

	/**
	 * The gold icon sits 3 pixels below yPos; the text is drawn at the original yPos, starting 2
	 * pixels past the icon.
	 */
	private static void drawGoldRow(Graphics g, int xPos, int yPos, int valueItem) {
		int origYPos = yPos;
		yPos += 3;
		goldIcon.draw(g, xPos, yPos);
		xPos += goldIcon.getWidth() + 2;
		String valueStr = GameEngine.getText(570360197);
		valueStr = GameEngine.format(valueStr, valueItem);
		font.drawString(g, valueStr, xPos, origYPos);
	}

	/**
	 * icon must be materialsIcon, workersIcon or moneyIcon by reference; no other icon assigns
	 * iconMain.
	 */
	private static void drawStatRow(Graphics g, GameEngine icon, int yOffset, int yPos, int value) {
		int tmpValue = value;
		int iconY = yPos;
		GameEngine thisIcon = icon;
		Graphics currentG = g;
		GameEngine iconMain=null;
		int textIndex = 0;
		int textY = iconY;
		// Icons sit 3 pixels below the text line.
		iconY += 3;
		int iconWidth = thisIcon.getWidth();
		// Each icon takes a fixed line: materials two line heights down, workers and money one, so
		// they sit below the name line.
		if (thisIcon == materialsIcon) {
			// The line step is the font height minus 3; for example, a 12-pixel font gives 9, so
			// materials sit 18 pixels down and workers and money 9.
			iconY += (font.getHeight() - 3) << 1;
			textY += (font.getHeight() - 3) << 1;
			textIndex = 570360214;
			// tickIcon marks that the matching stock covers the value, crossIcon that it does not:
			// materials checks materials, workers freeWorkers, money gold.
			if (gameState.materials >= tmpValue) {
				iconMain = ArrowRenderer.tickIcon;
			} else {
				iconMain = ArrowRenderer.crossIcon;
			}
		} else if (thisIcon == workersIcon) {
			iconY += font.getHeight() - 3;
			textY += font.getHeight() - 3;
			textIndex = 570360214;
			if (gameState.freeWorkers >= tmpValue) {
				iconMain = ArrowRenderer.tickIcon;
			} else {
				iconMain = ArrowRenderer.crossIcon;
			}
		} else if (thisIcon == moneyIcon) {
			iconY += font.getHeight() - 3;
			textY += font.getHeight() - 3;
			textIndex = 570360215;
			if (gameState.gold >= tmpValue) {
				iconMain = ArrowRenderer.tickIcon;
			} else {
				iconMain = ArrowRenderer.crossIcon;
			}
		}

		// Layout from the left: the tick or cross at x 3, the stock icon at x 9, the gold icon one
		// pixel past the stock icon and one pixel lower, then the value 2 pixels past the gold
		// icon.
		iconMain.draw(currentG, 3, iconY);
		thisIcon.draw(currentG, 9, iconY);
		int xPos = 9 + (iconWidth + 1);
		iconY++;
		goldIcon.draw(currentG, xPos, iconY);
		drawAlignedText(currentG, xPos + (goldIcon.getWidth() + 2), textY, textIndex, tmpValue, 0);
	}

	/**
	 * Clears selection, bounce, sub-tab and slide state; open, currentTab and the pulses are left
	 * as they are.
	 */
	static void reset()
	{
		selectedIndex=0;bounceTime=0;bounceOffset=0;bouncing=false;subIndex=0;sliding=false;
	}

	/**
	 * Draws the left-hand option column inside a frame at y 35, 64 pixels tall. It shows either a
	 * list of four 21-pixel rows clipped to that frame, or a gauge or single icon for states with
	 * no list. The list starts one option before the selection, so when idle the selection is the
	 * second row. Example: with 3 options and selection 0, firstIndex is 2, and b = 2, 3, 4, 5
	 * gives rows 2, 0, 1, 2.
	 */
	private static void drawSelectionPanel(Graphics g, int animOffset, int pulseOffset) {
		int showArrows = 1;
		int active = 1;
		int tabIndex = currentTab;
		if ((tabIndex == 3) && (currentItem.state == 3)) {
			active = 0;
		}
		// The whole column is skipped on tab 3 when the item's state is 3.
		if (active == 0) return;

		ScrollMenu.drawFrame(g, 35, animOffset, 64);
		rowHeight = 21;
		int yPos = 35;
		int firstIndex = 0;
		if (bouncing) {
			switch (bounceDirection) {
			case 0:
				// A direction-0 bounce starts one row higher, above the clip area, and moves down
				// by up to rowHeight.
				yPos = 35 - rowHeight;
				firstIndex = nextSelection(tabIndex, selectedIndex, 1);
				break;
			case 1:
				firstIndex = nextSelection(tabIndex, selectedIndex, 2);
				break;
			}
		} else {
			firstIndex = nextSelection(tabIndex, selectedIndex, 1);
		}
		// Works out to animOffset + 6, the x shared by most row icons.
		int textX = animOffset - 6+12;
		// Used only by states 4 and 5, which draw a single icon without rows.
		int textY = bounceOffset + yPos + (rowHeight >> 1);
		switch (tabIndex) {
		case 0:
			// Tab 0 has no list: only an energy gauge out of 15000, with sliderOne and no arrows.
			drawBarWithIcon(g, 0, animOffset, gameState.energy, 15000, 65280, sliderOne);
			showArrows = 0;
			break;
		case 1:
			if (gameState.hiringWorkers) {
				drawBarWithIcon(g, 0, animOffset, gameState.pauseTime, gameState.pauseLimit, 16776960, sliderTwo);
				showArrows = 0;
				break;
			}
			// Clips rows to the frame so that the fourth, partly shown row is cut off.
			g.setClip(0, 35, GameEngine.screenWidth, 64);
			for (int b = firstIndex; b < firstIndex + 3 + 1; b++) {
				GameEngine descImg = null;
				int xOffset = 0;
				// b can go past the list length, so the modulo maps it back onto an option before
				// it is compared with the selection.
				if (b % 3 == selectedIndex) {
					descImg = markerActive;
					xOffset = ScrollMenu.angleOffset;
				} else {
					descImg = markerIdle;
				}
				int iw = descImg.getWidth();
				int ih = descImg.getHeight();
				descImg.draw(g, textX + xOffset, bounceOffset + yPos + (rowHeight >> 1) - (ih >> 1));
				// The gold row sits 13 pixels inside the marker's right edge, near its bottom.
				drawGoldRow(g, textX + xOffset + iw - 13, bounceOffset + yPos + (rowHeight >> 1) + (ih >> 1) - 9, GameEngine.slotTextIdsA[b % 3]);
				yPos += rowHeight;
			}
			break;
		case 2:
			if (gameState.buyingMaterials) {
				drawBarWithIcon(g, 0, animOffset, gameState.gameOverTime, gameState.gameOverLimit, 16776960, sliderThree);
				showArrows = 0;
				break;
			}
			g.setClip(0, 35, GameEngine.screenWidth, 64);
			for (int b = firstIndex; b < firstIndex + 3 + 1; b++) {
				GameEngine descImg = null;
				int xOffset = 0;
				if (b % 6 == selectedIndex) {
					descImg = labelActive;
					xOffset = ScrollMenu.angleOffset;
				} else {
					descImg = labelIdle;
				}
				int iw = descImg.getWidth();
				int ih = descImg.getHeight();
				descImg.draw(g, textX + xOffset, bounceOffset + yPos + (rowHeight >> 1) - (ih >> 1));
				drawGoldRow(g, textX + xOffset + iw - 13, bounceOffset + yPos + (rowHeight >> 1) + (ih >> 1) - 9, GameEngine.slotLabelsA[b % 6]);
				yPos += rowHeight;
			}
			break;
		case 3:
			switch (currentItem.state) {
			case 0:
				g.setClip(0, 35, GameEngine.screenWidth, 64);
				for (int b = firstIndex; b < firstIndex + 3 + 1; b++) {
					// Wraps over the kind table; a kind is locked while its count of kind exceeds
					// level.
					int slot = b % GameEngine.slotKinds.length;
					// Each kind is locked while its count of kind exceeds the army's level.
					int kind = GameEngine.slotKinds[slot];
					int xOffset = 0;
					if (slot == selectedIndex) {
						xOffset = ScrollMenu.angleOffset;
					}
					int ih = lockedIcon.getHeight();
					if (GameEngine.countOfKind(kind) > gameState.level) {
						lockedIcon.draw(g, textX + xOffset, bounceOffset + yPos + (rowHeight >> 1) - (ih >> 1));
					} else {
						drawIcon(g, kind, textX + xOffset, bounceOffset + yPos + (rowHeight >> 1) - 8);
					}
					yPos += rowHeight;
				}
				break;
			case 1:
				showArrows = 0;
				if (currentItem.typeIndex == 1) {
					int rowY = yPos + (rowHeight >> 1);
					for (int b = 0; b < 2; b++) {
						int slot = b % 2;
						// Finished items take modes from the alternate table; mode 12 is locked
						// until level reaches its count of kind.
						int mode = currentItem.halted ? GameEngine.slotModesAlt[slot] : GameEngine.slotModes[slot];
						int xOffset = 0;
						if (slot == selectedIndex) {
							xOffset = ScrollMenu.angleOffset;
						}
						if ((mode == 12) && (gameState.level < GameEngine.countOfKind(12))) {
							// rowY already includes half a row, so these icons sit half a row
							// lower than listed rows.
							lockedIcon.draw(g, textX + xOffset, bounceOffset + rowY + (rowHeight >> 1));
						} else {
							drawIcon(g, mode, textX + xOffset, bounceOffset + rowY + (rowHeight >> 1));
						}
						rowY += rowHeight;
					}
					break;
				}
				// The single icon is drawn in the second-row position, where a selection would
				// sit.
				int singleY = yPos + rowHeight;
				drawIcon(g, 3, textX, bounceOffset + singleY + (rowHeight >> 1));
				break;
			case 2:
				g.setClip(0, 35, GameEngine.screenWidth, 64);
				switch (subIndex) {
				case 0:
					for (int b = firstIndex; b < firstIndex + 3 + 1; b++) {
						// Wraps over the option count stored for this state.
						int slot = b % GameEngine.slotCounts[currentItem.state];
						int iconIndex = GameEngine.slotTextIdsB[slot];
						int xOffset = 0;
						if (slot == selectedIndex) {
							xOffset = ScrollMenu.angleOffset;
						}
						drawIcon(g, iconIndex, textX + xOffset, bounceOffset + yPos + (rowHeight >> 1));
						yPos += rowHeight;
					}
					break;
				case 1:
					for (int b = firstIndex; b < firstIndex + 3 + 1; b++) {
						int xOffset = 0;
						if (b % 7 == selectedIndex) {
							xOffset = ScrollMenu.angleOffset;
						}
						// Options above the current level show the lock badge unless sandbox mode
						// is on.
						if ((GameEngine.slotLocks[b % 7] > gameState.level) && !ArrowRenderer.sandboxMode) {
							lockedBadge.draw(g, animOffset - 6 + 12 + xOffset, bounceOffset + yPos + (rowHeight >> 1) - (lockedBadge.getHeight() >> 1));
						} else if (b % 7 == 6) {
							shieldIcon.draw(g, animOffset - 6 + 12 + xOffset, bounceOffset + yPos + (rowHeight >> 1) - (shieldIcon.getHeight() >> 1));
						} else {
							// Every other option shows its unit body.
							Unit.drawBody(g, b % 7, animOffset - 6 + 12 + xOffset, bounceOffset + yPos + (rowHeight >> 1));
						}
						yPos += rowHeight;
					}
					break;
				case 2:
					for (int b = firstIndex; b < firstIndex + 3 + 1; b++) {
						int xOffset = 0;
						int slot;
						// The option count here depends on level, so the modulo follows
						// getItemCount, 4 or 5.
						if ((slot = b % getItemCount()) == selectedIndex) {
							xOffset = ScrollMenu.angleOffset;
						}
						if ((GameEngine.slotLocksB[slot] > gameState.level) && !ArrowRenderer.sandboxMode) {
							lockedBadge.draw(g, textX + xOffset, bounceOffset + yPos + (rowHeight >> 1) - (lockedBadge.getHeight() >> 1));
						} else if (slot == 3) {
							shieldIcon.draw(g, textX + xOffset, bounceOffset + yPos + (rowHeight >> 1) - (shieldIcon.getHeight() >> 1));
						} else {
							Unit.drawSelect(g, GameEngine.findSlotIndex(gameState.level, slot), textX + xOffset, bounceOffset + yPos + (rowHeight >> 1));
						}
						yPos += rowHeight;
					}
					break;
				}
				break;
			case 4:
				showArrows = 0;
				drawIcon(g, 6, textX, textY + 12);
				break;
			case 5:
				showArrows = 0;
				drawIcon(g, 11, textX, textY + 12);
				break;
			case 6: {
				showArrows = 0;
				int rowY = yPos + (rowHeight >> 1);
				for (int b = 0; b < 2; b++) {
					// Two fixed rows; the modulo uses this state's option count.
					int slot = b % GameEngine.slotCounts[currentItem.state];
					int iconIndex = GameEngine.slotLevels[slot];
					int xOffset = 0;
					if (slot == selectedIndex) {
						xOffset = ScrollMenu.angleOffset;
					}
					drawIcon(g, iconIndex, textX + xOffset, bounceOffset + rowY + (rowHeight >> 1));
					rowY += rowHeight;
				}
				break;
			}
			case 7: {
				g.setClip(0, 35, GameEngine.screenWidth, 64);
				showArrows = 0;
				int rowY = yPos + rowHeight;
				drawIcon(g, 6, textX, bounceOffset + rowY + (rowHeight >> 1) - 8);
				break;
			}
			case 8:
				// States 8 to 12 show progress out of progressMax, each with its own icon, and no
				// arrows.
				drawBarWithIcon(g, 0, animOffset, currentItem.progress, currentItem.progressMax, 16776960, upgradeIcon);
				showArrows = 0;
				break;
			case 9:
				drawBarWithIcon(g, 0, animOffset, currentItem.progress, currentItem.progressMax, 16776960, coinsIcon);
				showArrows = 0;
				break;
			case 10:
				drawBarWithIcon(g, 0, animOffset, currentItem.progress, currentItem.progressMax, 16776960, swordIcon);
				showArrows = 0;
				break;
			case 11:
				drawBarWithIcon(g, 0, animOffset, currentItem.progress, currentItem.progressMax, 16776960, gemIcon);
				showArrows = 0;
				break;
			case 12:
				drawBarWithIcon(g, 0, animOffset, currentItem.progress, currentItem.progressMax, 16776960, potionIcon);
				showArrows = 0;
				break;
			case 13: {
				showArrows = 0;
				int rowY = yPos + (rowHeight >> 1);
				for (int b = 0; b < 2; b++) {
					int slot = b % GameEngine.slotCounts[currentItem.state];
					int iconIndex = GameEngine.slotOffsets[slot];
					int xOffset = 0;
					if (slot == selectedIndex) {
						xOffset = ScrollMenu.angleOffset;
					}
					// These rows ignore bounceOffset.
					drawIcon(g, iconIndex, textX + xOffset, rowY + (rowHeight >> 1) - 7);
					rowY += rowHeight;
				}
				break;
			}
			}
		}
		// Restores the full-screen clip so that later drawing is not limited to the frame.
		g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
		// Arrows are hidden during a slide and in every state that cleared showArrows. Arrow 1
		// sits near y 95 and arrow 0 near y 30, each pushed by wobble.
		if (!sliding) {
			if (showArrows != 0) ArrowRenderer.drawArrow(g, 1, animOffset - 6 + 15 - 4, 95 - wobble);
			if (showArrows != 0) ArrowRenderer.drawArrow(g, 0, animOffset - 6 + 15 - 4, 30 + wobble);
		}
	}

	/**
	 * Steps the choice back by direction, wrapping to maxOptions - 1 below zero, with the list
	 * size chosen as in getMaxSelection. Example: with 6 options, from 1 with direction 2 the
	 * result goes 0 and then 5. Tab 0 always returns 0; for a tab outside 0 to 3, maxOptions stays
	 * 0 and a wrap yields -1.
	 */
	static byte nextSelection(int tabIndex, byte currentChoice, int direction) {
		byte maxOptions = 0;
		switch (tabIndex) {
		case 0:
			return 0;
		case 1:
			maxOptions = 3;
			break;
		case 2:
			maxOptions = 6;
			break;
		case 3:
			if (currentItem.state == 2) {
				switch (subIndex) {
				case 0:
					maxOptions = GameEngine.slotCounts[currentItem.state];
					break;
				case 1:
					maxOptions = 7;
					break;
				case 2:
					maxOptions = getItemCount();
					break;
				}
				break;
			}

			if (currentItem.state == 1) {
				if (currentItem.typeIndex == 1)
					maxOptions = 2;
				else {
					maxOptions = 1;
				}
				break;
			}
			maxOptions = GameEngine.slotCounts[currentItem.state];
		}

		byte nextValue = currentChoice;
		for (int b = 0; b < direction; b++) {
			nextValue = (byte) (nextValue-1);
			if (nextValue < 0) {
				nextValue = (byte) (maxOptions - 1);
			}
		}
		return nextValue;
	}

	/**
	 * Fills a 10-by-56 gauge at x + 4, y 39 in the given colour. It then draws black from the top
	 * with a height of lerp(0, 56, current, max), and adds the tab's icon above the gauge.
	 */
	private static void drawBarWithIcon(Graphics g, int style, int x, int current, int max, int color, GameEngine icon) {
		int barX = x - 3 + 12-5;
		int barY = 39;
		int gaugeW = 10;
		int gaugeH = 56;
		g.setColor(color);
		g.fillRect(barX, barY, gaugeW, gaugeH);
		int fillPixels = GameEngine.lerp(0, gaugeH, current, max);
		g.setColor(0);

		g.fillRect(barX, barY, gaugeW, fillPixels);
		// The two marker objects are matched by reference and replaced by strip icons 1 and 3.
		if (icon == coinsIcon) {
			drawIcon(g, 1, x - 3 +12-10, barY - 14);
			return;
		}
		if (icon == gemIcon) {
			drawIcon(g, 3, x - 3 +12-10, barY - 14);
			return;
		}
		int iw = icon.getWidth();
		int offset = 0;
		// The icon is lifted by its pulse value; sliderTwo and sliderThree are matched by
		// identity, and they are the same objects as markerIdle and labelIdle.
		if (icon == sliderOne) {
			offset = pulseAValue;
		} else if (icon == sliderTwo) {
			offset = pulseCValue;
		} else if (icon == sliderThree) {
			offset = pulseBValue;
		}
		icon.draw(g, x - 3 + 12 - (iw >> 1), 26 - offset);
	}

	/**
	 * Gives the size of the current option list, as nextSelection does but using currentTab;
	 * update uses it to bring tab 3's selection back into range.
	 */
	public static int getMaxSelection()
	{
		byte result=0;
		switch (currentTab) {
		case 0:
			result = 0;
			break;
		case 1:
			result =  3;
			break;
		case 2:
			result =  6;
			break;
		case 3:
			if (currentItem.state == 2) {
				switch (subIndex) {
				case 0:
					result =  GameEngine.slotCounts[currentItem.state];
					break;
				case 1:
					result =  7;
					break;
				case 2:
					result =  getItemCount();
					break;
				}
				break;
			}

			if (currentItem.state == 1) {
				if (currentItem.typeIndex == 1)
					result =  2;
				else {
					result =  1;
				}
				break;
			}
			result =  GameEngine.slotCounts[currentItem.state];
		}
		return result;
	}

	/**
	 * Switching sub-tab restarts the selection and the bounce timer, but leaves the bouncing flag
	 * as it is.
	 */
	public static void setSubTab(int subtabIndex) {
		subIndex = subtabIndex;
		selectedIndex = 0;
		bounceTime = 0;
	}

	public static void clearTextCache()
	{
		for (int i = 0; i < textCache.length; ++i) textCache[i] = null;
	}

	/**
	 * Outside sandbox mode level 20, 29 or 32 gives 5 options; everything else gives 4.
	 */
	private static byte getItemCount() {
		int count;
		if (!ArrowRenderer.sandboxMode) {
			switch (gameState.level) {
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

	/**
	 * Passes index*18 as the offset into the strip, with 18 and 14 as the remaining size
	 * arguments; index 9, for example, starts at 162.
	 */
	public static void drawIcon(Graphics g, int index, int x, int y) {
		bigIcon.drawSegment(g, index*18, 18, 14, x, y);
	}
}
