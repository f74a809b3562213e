/*
 * Runs the game's screens. The per-frame update, the render pass and key handling each switch on
 * the static screenId, and only setScreen (plus two direct writes in handleKey) changes it.
 * Loading a level is spread across frames: update on screens 6 and 9 counts a frame number and
 * calls loadLevelStep for steps 1 to 36. Step 31 calls startLevel, which resets the Army and reads
 * unit data; step 36 may restore a saved game. During play (screen 4), update ages units, fires
 * random events, pays income, advances the tutorial scheduler and pans the camera, while handleKey
 * spends gold, workers and materials through the command bar. The panels, queues and camera are
 * null until initialize runs.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class ArrowRenderer {
	/**
	 * Read only by setScreen when screen 1 is entered: when false, and GameEngine.unlocked[2] is
	 * set, a notice is queued on the menu queue.
	 */
	static boolean firstLaunch = true;

	/**
	 * Current screen. The values handled here: 1 and 5 draw the map with the scrolling menu, 2 and
	 * 3 hand drawing and keys to GameEngine's map code, 4 is play, and 6 to 9 draw a black loading
	 * screen while update works. handleKey also writes 0 directly, without setScreen, before it
	 * sets GameEngine.nextScreen.
	 */
	public static int screenId;
	/**
	 * Written by setScreen before screenId changes, so that entering screen 6 from screen 4 or 5
	 * tears down the loaded level through returnToMenu.
	 */
	private int previousScreenId;

	/**
	 * Map layer the size of the screen. Its view position is the scroll origin: a unit's screenX
	 * minus getViewX() gives its x on the display, and likewise for y.
	 */
	private static MapLayer camera;

	/**
	 * Level picked on the map screens through GameEngine.randomBetween. It is used by the screen 9
	 * loading sequence and by the restart menu item, which calls startLevel with it.
	 */
	private static int chosenLevel;
	/**
	 * Pan speed on each axis. update builds it up while a direction key is held and clamps it to
	 * -15..15; setSelectionMode and key events with no touch reset both axes to 0.
	 */
	private static int panX;
	private static int panY;

	/**
	 * Queue of in-play entries, drained by updateMessages into overlay and dialogBox. startLevel
	 * also hands it to GameScheduler as its actions, so tutorial steps 7 and 12 wait for it to
	 * empty.
	 */
	public static ActionQueue messages;

	/**
	 * Menu-screen counterpart of messages, drained into popupOverlay and statusBar on screens 1
	 * and 5.
	 */
	private static ActionQueue notices;

	/**
	 * Set while a goals prompt has been queued and not yet closed. The goals key in handleKey
	 * queues a new prompt only when this is false, so a second prompt cannot stack behind the
	 * first.
	 */
	public static boolean goalsQueued;

	private static ScrollMenu menuPanel;
	/**
	 * Play phase. 0 while the level runs. update moves it to 2 when the Army outcome becomes 1 and
	 * to 3 when the outcome becomes 2. handleKey reads it to decide what the confirm and back keys
	 * do.
	 */
	private static byte phase;
	private static CommandBar commandBar;
	private static StatusPanel dialogBox;
	private static ScrollBox overlay;
	private static ScrollBox popupOverlay;
	private static StatusPanel statusBar;

	// how many off-screen markers already point in each of the 8 directions
	private static byte[] slotUsage = new byte[9];
	/**
	 * Marks which of the nine indicator numbers are held by off-screen units. updateSlots gives
	 * out the lowest free index and frees it when the unit comes back into view or leaves states
	 * 4, 6, 7 and 13. startLevel clears every entry.
	 */
	private static boolean[] slotTaken = new boolean[9];

	/**
	 * Small oscillating offset, recomputed each play frame in updateSlots, that makes the edge
	 * markers in drawUnits shake.
	 */
	private static int wobbleOffset;
	private static int wobblePhase;
	/**
	 * Camera position when the command bar opened on a unit, and the position that centres that
	 * unit. update eases between the two while CommandBar.sliding, then holds the target.
	 */
	private static int dragCameraX;
	private static int dragCameraY;
	private static int dragTargetX;
	private static int dragTargetY;

	/**
	 * Sheet of 9x9 arrow frames, loaded at load step 5 and drawn by drawArrow.
	 */
	private static GameEngine arrowSheet;

	/**
	 * Edge-marker images that drawUnits picks by unit state: markerDamage for state 4, markerIdle
	 * for 6, markerDemand for 7, markerOffer for 13. All four load at load step 3.
	 */
	private static GameEngine markerIdle;
	private static GameEngine markerDemand;
	private static GameEngine markerDamage;
	private static GameEngine markerOffer;
	/**
	 * Besides its other uses, renderScreen draws this beside each goal line that is met.
	 */
	public static GameEngine tickIcon;
	public static GameEngine crossIcon;

	/**
	 * Set at load step 36 and cleared by returnToMenu. While it is true, the loading screens skip
	 * the load steps, and play-screen keys are handled only while it is true.
	 */
	private static boolean levelLoaded;
	/**
	 * Instance field: screen 1 opens the menu once per visit, and screen 6's first frame and
	 * setScreen(1) clear it again.
	 */
	private boolean helpShown;

	/**
	 * Goals text rebuilt by queueGoals through GameEngine.appendScore and shown by entry type 7 in
	 * updateMessages.
	 */
	private static StringBuffer goalsText;

	/**
	 * Shared scratch buffer. update puts the command-bar hint in it each frame, and menu items put
	 * help or about text in it, which entry type 6 then shows.
	 */
	private static StringBuffer labelText;
	/**
	 * True from the moment a type 7 goals entry starts showing until the prompt is closed. While
	 * it is set and the overlay queue is empty, renderScreen draws the tick icons.
	 */
	private static boolean goalsShown;

	/**
	 * The single Army for the level in play. startLevel resets it, the save restore overwrites it,
	 * and update, drawing and key handling all read it.
	 */
	private static Army gameState;

	/**
	 * Set by setScreen to true for screen 8 and false for screen 7, and cleared by the pause
	 * menu's quit item. It picks save slot 3 instead of 2, lifts level unlock checks, and changes
	 * which events and hints run.
	 */
	public static boolean sandboxMode;

	/**
	 * Cleared by startLevel, so each of these three hints is queued at most once per level.
	 */
	private static boolean hintSiegeShown;
	private static boolean hintEarlyShown;
	private static boolean hintLateShown;

	private static GameEngine shieldIcon;
	public static GameEngine lockIcon;
	private static GameEngine flagIcon;
	private static GameEngine healIcon;
	private static GameEngine stackIcon;

	private static GameEngine cursorIcon;
	public static GameEngine titleBanner;
	/**
	 * Phase from 0 to 1023 advanced by elapsed milliseconds. scaleAngle turns it into
	 * selectionOffset, a swing of up to 4 pixels that animates the selection bracket in
	 * renderScreen.
	 */
	private int rotation;
	private int selectionOffset;

	/**
	 * Frame counter for the screen 9 loading sequence. It runs 0..37 and wraps to 0 when
	 * incremented to 38.
	 */
	private static int levelLoadFrame;

	/**
	 * Frame counter for the screen 6 sequence, with the same 0..37 range as levelLoadFrame.
	 */
	private static int transitionStep;

	/**
	 * Set to 13000 when play starts from screen 9 and reduced by step on every play frame.
	 */
	public static int cooldown;

	static {
		new Bootstrap();
		new Bootstrap();
		new Bootstrap();
		new Bootstrap();
		// Both buffers are created once and reused; every user clears them with delete before
		// appending, except one menu item that replaces labelText with a new buffer.
		goalsText = new StringBuffer();
		labelText = new StringBuffer();
	}

	/**
	 * Must run before any other method: it creates every panel, both queues, the Army and a camera
	 * sized to the screen. It then loads stored settings, so SaveManager flags such as hasSave are
	 * set before the menus read them.
	 */
	public static void initialize() {
		commandBar = new CommandBar();
		dialogBox = new StatusPanel();
		overlay = new ScrollBox();
		popupOverlay = new ScrollBox();
		statusBar = new StatusPanel();

		menuPanel = new ScrollMenu();
		messages = new ActionQueue();

		notices = new ActionQueue();
		gameState = new Army();

		camera = new MapLayer(GameEngine.screenWidth, GameEngine.screenHeight);

		SaveManager.loadSettings();
	}

	/**
	 * Resets the Army for a new level. It zeroes counters, reads the unit layout from a resource,
	 * rolls event timings, applies the level's starting stocks and slots from GameEngine tables,
	 * resets the panels, centres camera and cursor, queues intro messages and sets up the tutorial
	 * scheduler. Every table lookup is indexed by level, so level must lie within those tables.
	 * Called from load step 31 and from the restart item.
	 */
	private static void startLevel(int level) {
		gameState.clear();

		Army armyData = gameState;
		// The resource id depends on the screen this runs from: screens 2 and 3 add level << 1 to
		// 0, screen 6 uses one fixed id, and other screens add level << 1 to that id, so ids step
		// by two per level (level 3 adds 6).
		int screenIdSnapshot = screenId;

		// This zeroing matters because the event timings further down are filled only while they
		// are still 0. Without it, a previous level's values would be kept instead of rolled
		// again.
		armyData.level = 0;
		armyData.initialCount = 0;
		armyData.typeOneCount = 0;
		armyData.typeTwoCount = 0;
		armyData.typeThreeCount = 0;
		armyData.preloadCount = 0;
		armyData.unitCount = 0;
		armyData.incomeInterval = 0;
		armyData.outcome = 0;
		armyData.incomeTimer = 0;
		armyData.timeLeft = 0;
		armyData.timeLimit = 0;
		armyData.gold = 0;
		armyData.directTotal = 0;
		armyData.accumTotal = 0;
		armyData.workers = 0;
		armyData.freeWorkers = 0;
		armyData.materials = 0;
		armyData.materialTimer = 0;
		armyData.hireTimer = 0;
		armyData.hiringWorkers = false;
		armyData.buyingMaterials = false;
		armyData.hireOption = 0;
		armyData.materialOption = 0;
		armyData.elapsed = 0;
		armyData.idleEventInterval = 0;
		armyData.demandEventInterval = 0;
		armyData.spareInterval = 0;
		armyData.offerEventInterval = 0;
		armyData.damageEventInterval = 0;
		armyData.damageEventStart = 0;
		armyData.demandEventStart = 0;
		armyData.idleEventStart = 0;
		armyData.idleEventTimer = 0;
		armyData.demandEventTimer = 0;
		armyData.offerEventTimer = 0;
		armyData.damageEventTimer = 0;
		armyData.reservedCounter = 0;
		armyData.repairsDone = 0;
		armyData.conversionsDone = 0;
		armyData.dismantlesDone = 0;
		armyData.fortificationsDone = 0;
		armyData.guardsHired = 0;
		armyData.buildsDone = 0;
		armyData.dismissalsDone = 0;
		armyData.upgradesDone = 0;
		armyData.hintsViewed = 0;
		armyData.offersAccepted = 0;
		armyData.recruitAttempts = 0;
		armyData.fundsWarningShown = false;
		armyData.timeWarningShown = false;

		armyData.level = level;

		int resourceId;

		switch (screenIdSnapshot) {
		case 2:
		case 3:
			resourceId = 0 + (level << 1);
			break;
		case 6:
			resourceId = 587334185;
			break;
		default:
			resourceId = 587334185 + (level << 1);
			break;
		}

		// Stream layout: two shorts skipped, then five counts, one more short skipped, then unit
		// records read by four readers. Each reader receives the previous reader's return value,
		// starting from 0, and skipUnitData reads past whatever follows.
		DataInputStream dataInputStream = new DataInputStream(
				GameEngine.openResource(resourceId));
		try {
			dataInputStream.readShort();
			dataInputStream.readShort();

			armyData.initialCount = dataInputStream.readShort();
			armyData.typeOneCount = dataInputStream.readShort();
			armyData.typeTwoCount = dataInputStream.readShort();
			armyData.typeThreeCount = dataInputStream.readShort();
			armyData.preloadCount = dataInputStream.readShort();

			// preloadCount is read but not part of unitCount. For counts 4, 3, 2 and 1, the units
			// and shuffleOrder arrays get 10 slots.
			armyData.unitCount = armyData.initialCount + armyData.typeOneCount
					+ armyData.typeTwoCount + armyData.typeThreeCount;

			dataInputStream.readShort();
			armyData.shuffleOrder = new byte[armyData.unitCount];

			armyData.units = new Unit[armyData.unitCount];

			for (int i = 0; i < armyData.units.length; i++) {
				armyData.units[i] = new Unit(armyData);
			}

			armyData.readUnitsType3(dataInputStream, armyData.readUnitsType2(
					dataInputStream, armyData.readUnitsType1(dataInputStream,
							armyData.readUnitsType0(dataInputStream, 0))));

			armyData.skipUnitData(dataInputStream);
			dataInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// sumDirectValues is called here for its effect on the Army; its return value is only used
		// in update's income step.
		armyData.sumDirectValues();

		// Each timing still at 0 is rolled by GameEngine.rollTimer with the limits shown. Only
		// idleThreshold's roll also receives level + 1.
		if (armyData.damageEventStart == 0) {
			armyData.damageEventStart = GameEngine.rollTimer(1, 45000, 30000, 0);
		}

		if (armyData.idleEventStart == 0) {
			armyData.idleEventStart = GameEngine.rollTimer(1, 90000, 30000, 0);
		}

		if (armyData.idleEventInterval == 0) {
			armyData.idleEventInterval = GameEngine.rollTimer(1, 45000, 30000, 0);
		}

		if (armyData.idleThreshold == 0) {
			armyData.idleThreshold = GameEngine.rollTimer(1, 60000, 45000,
					armyData.level + 1);
		}

		if (armyData.demandEventStart == 0) {
			armyData.demandEventStart = GameEngine.rollTimer(1, 120000, 60000, 0);
		}

		if (armyData.spareInterval == 0) {
			armyData.spareInterval = GameEngine.rollTimer(1, 45000, 15000, 0);
		}

		if (armyData.demandEventInterval == 0) {
			armyData.demandEventInterval = GameEngine.rollTimer(1, 180000, 90000, 0);
		}

		if (armyData.offerEventInterval == 0) {
			armyData.offerEventInterval = 1000;
		}

		// Income, and the damage events, use fixed 15000 ms intervals. The income timer starts
		// full, so the first payment comes 15000 ms into the level.
		armyData.incomeInterval = 15000;
		armyData.incomeTimer = armyData.incomeInterval;
		armyData.damageEventInterval = 15000;

		// The limit table is in seconds and becomes milliseconds here; a table value of 600 gives
		// 600000 ms.
		armyData.timeLimit = GameEngine.timeLimits[level] * 1000;
		armyData.gold = GameEngine.startGold[level];
		armyData.materials = GameEngine.startMaterials[level];
		armyData.workers = GameEngine.startWorkers[level];
		armyData.freeWorkers = armyData.workers;

		GameEngine.loadArmy(armyData);

		// Four slots, 0 to 3, each set from its own per-level type, first and second tables.
		GameEngine.setupSlot(0, GameEngine.slotTypesA[level],
				GameEngine.slotFirstA[level], GameEngine.slotSecondA[level]);
		GameEngine.setupSlot(1, GameEngine.slotTypesB[level],
				GameEngine.slotFirstB[level], GameEngine.slotSecondB[level]);
		GameEngine.setupSlot(2, GameEngine.slotTypesC[level],
				GameEngine.slotFirstC[level], GameEngine.slotSecondC[level]);
		GameEngine.setupSlot(3, GameEngine.slotTypesD[level],
				GameEngine.slotFirstD[level], GameEngine.slotSecondD[level]);

		// Every event timer starts at its full interval. The idle and demand events also wait
		// until elapsed reaches their start time.
		armyData.idleEventTimer = armyData.idleEventInterval;
		armyData.offerEventTimer = armyData.offerEventInterval;
		armyData.demandEventTimer = armyData.demandEventInterval;
		armyData.damageEventTimer = armyData.damageEventInterval;

		armyData.timeLeft = armyData.timeLimit;
		armyData.elapsed = 0;
		armyData.shuffleOrderReset();

		CommandBar.setGameState(gameState);

		// Centres the view on the map: the origin is half the map size minus half the view size. A
		// 480-wide map with a 240-wide view gives x = 120.
		camera.setPosition(
				(camera.width >> 1) - (GameEngine.viewWidth() >> 1),
				(camera.height >> 1) - (GameEngine.viewHeight() >> 1));

		dialogBox.reset();
		dialogBox.showStats = true;
		dialogBox.stats = gameState;
		dialogBox.shown = false;
		dialogBox.animating = false;

		overlay.hide(true);

		messages.clear();

		// Clearing the command bar selection and the indicator numbers here keeps anything from
		// the previous level from carrying over.
		CommandBar.resetSelection();
		CommandBar.open = false;

		setPhase((byte) 0);

		for (int i = 0; i < slotTaken.length; i++) {
			slotTaken[i] = false;
		}

		// The cursor starts at the view centre. clampView then gets limits 5 pixels inside the
		// map, converted to grid units by pixelsToGrid.
		GameEngine.setCursor(
				camera.getViewX() + (GameEngine.viewWidth() >> 1),
				camera.getViewY() + (GameEngine.viewHeight() >> 1));
		GameEngine.centerCamera();
		GameEngine.clampView(GameEngine.pixelsToGrid(5),
				GameEngine.pixelsToGrid(camera.width - 5),
				GameEngine.pixelsToGrid(camera.height - 5));

		goalsQueued = false;
		goalsShown = false;
		// Levels 3 to 6 queue their own intro text outside sandbox mode; level 3 also schedules a
		// type 11 entry with a type 12 entry after it.
		if (!sandboxMode) {
			switch (level) {
			case 3:
				messages.enqueueEntry((byte) 11, 19, 9, 0);
				messages.enqueue((byte) 5, 570360312);
				messages.enqueueCommand((byte) 12);
				messages.enqueue((byte) 5, 570360307);
				break;
			case 4:
				messages.enqueue((byte) 5, 570360313);
				break;
			case 5:
				messages.enqueue((byte) 5, 570360314);
				break;
			case 6:
				messages.enqueue((byte) 5, 570360322);
				break;
			default:
				break;
			}
		}

		// Levels 0 and 1 start with no goals prompt unless in sandbox; goalsQueued tracks that a
		// prompt was queued.
		if (level > 1 && !sandboxMode) {
			goalsQueued = true;

			if (level > 5) {
				queueGoals(messages, false);
			} else {
				queueGoals(messages, true);
			}
		} else if (sandboxMode) {
			queueGoals(messages, false);
		}

		hintSiegeShown = false;
		hintEarlyShown = false;
		hintLateShown = false;

		// The scheduler shares this Army and the messages queue, and update's tutorial checks read
		// them through GameScheduler. Levels above 2 and sandbox mode keep it paused. Levels 0 to
		// 2 set step one below GameEngine.tutorialStart[level] and then call advance().
		GameScheduler.entries = gameState;
		GameScheduler.actions = messages;
		GameScheduler.pausing = false;
		GameScheduler.reset();

		if (level > 2 || sandboxMode) {
			GameScheduler.pausing = true;
			GameScheduler.ready = false;
		}

		if (!GameScheduler.pausing) {
			GameScheduler.step = GameEngine.tutorialStart[level] - 1;
			GameScheduler.advance();
		}
	}

	/**
	 * Does one slice of level loading per call, so the loading screen can redraw between slices.
	 * Step 1 loads map tiles. Steps 3, 5 and 6 load images not yet loaded. Step 8 hands the Army
	 * to the command bar. Steps 9 to 33 load command-bar tab loadStep - 9 on screen 9, and step 31
	 * also runs startLevel. Steps 34 and 35 set up menu items. Step 36 sets levelLoaded and may
	 * restore a save. Other step numbers do nothing.
	 */
	private static void loadLevelStep(int storyIndex, boolean resume,
			int loadStep, boolean introMode) {
		// The level is set first so the camera load and later steps see it even before startLevel
		// runs at step 31.
		gameState.level = storyIndex;

		// Screen 6 loads the map with a second argument of 1, other screens with 4.
		if (loadStep == 1) {
			if (screenId == 6) {
				camera.loadLevel(storyIndex, 1);
			} else {
				camera.loadLevel(storyIndex, 4);
			}
		}

		if (loadStep == 3) {
			// Each image loads only while its field is null. returnToMenu does not clear these
			// fields, so they load once and are reused by later levels.
			if (markerIdle == null) {
				markerIdle = new GameEngine(
						GameEngine.fetchString(33555060));
			}

			if (markerDemand == null) {
				markerDemand = new GameEngine(
						GameEngine.fetchString(33555054));
			}

			if (markerDamage == null) {
				markerDamage = new GameEngine(
						GameEngine.fetchString(33555056));
			}

			if (markerOffer == null) {
				markerOffer = new GameEngine(
						GameEngine.fetchString(33555069));
			}
		}

		if (loadStep == 5) {
			if (arrowSheet == null) {
				arrowSheet = new GameEngine(
						GameEngine.fetchString(33555055));
			}

			if (cursorIcon == null) {
				cursorIcon = new GameEngine(
						GameEngine.fetchString(33555061));
			}

			if (titleBanner == null) {
				titleBanner = new GameEngine(
						GameEngine.fetchString(33555079));
			}
		}

		if (loadStep == 6) {
			if (tickIcon == null) {
				tickIcon = new GameEngine(
						GameEngine.fetchString(33555074));
			}

			if (crossIcon == null) {
				crossIcon = new GameEngine(
						GameEngine.fetchString(33555075));
			}

			if (healIcon == null) {
				healIcon = new GameEngine(
						GameEngine.fetchString(33555068));
			}

			if (shieldIcon == null) {
				shieldIcon = new GameEngine(
						GameEngine.fetchString(33555071));
			}

			if (flagIcon == null) {
				flagIcon = new GameEngine(
						GameEngine.fetchString(33555072));
			}

			if (lockIcon == null) {
				lockIcon = new GameEngine(
						GameEngine.fetchString(33555065));
			}

			if (stackIcon == null) {
				stackIcon = new GameEngine(
						GameEngine.fetchString(33555073));
			}
		}

		if (loadStep >= 8 && loadStep <= 33) {
			if (loadStep == 8) {
				CommandBar.setGameState(gameState);
			} else {
				// startLevel runs after step 8 gave the command bar the Army and before steps 34
				// and 35 set up the menu. On screen 9 the same frame also loads tab 22.
				if (loadStep == 31) {
					startLevel(storyIndex);
				}

				if (screenId == 9) {
					CommandBar.loadTab(loadStep - 9, false);
				}
			}
		}

		if (loadStep >= 34 && loadStep <= 35) {
			ScrollMenu.initItems();
			ScrollMenu.resetFlags();
		}

		if (loadStep == 36) {
			levelLoaded = true;

			// restore a saved game for this level, if one exists
			if (resume && storyIndex >= 3
					&& hasSavedGame(sandboxMode)
					&& storyIndex == SaveManager.lastLevel
					&& GameEngine.hasRecord(1)) {
				// Settings are read again so SaveManager's fields match what is stored just before
				// record 1 is parsed.
				SaveManager.loadSettings();

				byte[] saveData;

				// Record 1 holds the story save at index 2 and the sandbox save at index 3. Fields
				// are read in a fixed order and type; whatever writes the record must follow the
				// same sequence, or every later field is misread.
				if ((saveData = GameEngine.readRecord(1, sandboxMode ? 3 : 2)) != null) {
					ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
							saveData);
					DataInputStream dataInputStream = new DataInputStream(
							byteInputStream);

					try {
						gameState.level = dataInputStream.readInt();

						gameState.incomeInterval = dataInputStream.readInt();
						gameState.outcome = dataInputStream.readInt();
						gameState.incomeTimer = dataInputStream.readInt();
						gameState.timeLeft = dataInputStream.readInt();
						gameState.timeLimit = dataInputStream.readInt();

						gameState.gold = dataInputStream.readInt();
						gameState.directTotal = dataInputStream.readInt();
						gameState.accumTotal = dataInputStream.readInt();

						gameState.workers = dataInputStream.readInt();
						gameState.freeWorkers = dataInputStream.readInt();
						gameState.materials = dataInputStream.readInt();
						gameState.materialTimer = dataInputStream.readInt();
						gameState.hireTimer = dataInputStream.readInt();

						gameState.hiringWorkers = dataInputStream.readBoolean();
						gameState.buyingMaterials = dataInputStream.readBoolean();

						gameState.hireOption = dataInputStream.readInt();
						gameState.materialOption = dataInputStream.readInt();
						gameState.elapsed = dataInputStream.readInt();
						gameState.idleEventInterval = dataInputStream.readInt();
						gameState.demandEventInterval = dataInputStream.readInt();
						gameState.spareInterval = dataInputStream.readInt();
						gameState.offerEventInterval = dataInputStream.readInt();
						gameState.damageEventInterval = dataInputStream.readInt();
						gameState.damageEventStart = dataInputStream.readInt();
						gameState.demandEventStart = dataInputStream.readInt();
						gameState.idleEventStart = dataInputStream.readInt();

						gameState.idleEventTimer = dataInputStream.readInt();
						gameState.demandEventTimer = dataInputStream.readInt();
						gameState.offerEventTimer = dataInputStream.readInt();
						gameState.damageEventTimer = dataInputStream.readInt();

						gameState.reservedCounter = dataInputStream.readInt();

						gameState.repairsDone = dataInputStream.readInt();
						gameState.conversionsDone = dataInputStream.readInt();
						gameState.dismantlesDone = dataInputStream.readInt();
						gameState.fortificationsDone = dataInputStream.readInt();
						gameState.guardsHired = dataInputStream.readInt();
						gameState.buildsDone = dataInputStream.readInt();
						gameState.dismissalsDone = dataInputStream.readInt();
						gameState.upgradesDone = dataInputStream.readInt();
						gameState.hintsViewed = dataInputStream.readInt();
						gameState.offersAccepted = dataInputStream.readInt();
						gameState.recruitAttempts = dataInputStream.readInt();

						gameState.fundsWarningShown = dataInputStream.readBoolean();
						gameState.timeWarningShown = dataInputStream.readBoolean();

						// Unit records are read in array order. Their count comes from the level
						// that startLevel just loaded, so the saved level must have exactly that
						// many units.
						for (int i = 0; i < gameState.units.length; i++) {
							Unit unit = gameState.units[i];

							unit.index = dataInputStream.readByte();

							unit.screenX = dataInputStream.readInt();
							unit.screenY = dataInputStream.readInt();

							unit.level = dataInputStream.readByte();
							unit.kind = dataInputStream.readByte();
							unit.typeIndex = dataInputStream.readByte();

							unit.state = dataInputStream.readByte();
							unit.prevState = dataInputStream.readByte();

							unit.startValue = dataInputStream.readInt();
							unit.upgradeLevel = dataInputStream.readInt();
							unit.stateTime = dataInputStream.readInt();
							unit.idleTime = dataInputStream.readInt();

							unit.hitPoints = dataInputStream.readInt();
							unit.maxHits = dataInputStream.readInt();
							unit.progress = dataInputStream.readInt();
							unit.progressTotal = dataInputStream.readInt();
							unit.incomeTimer = dataInputStream.readInt();

							unit.secured = dataInputStream.readBoolean();
							unit.halted = dataInputStream.readBoolean();
							unit.guarded = dataInputStream.readBoolean();
							unit.ranged = dataInputStream.readBoolean();
							unit.hovered = dataInputStream.readBoolean();

							unit.offerAmount = dataInputStream.readInt();
							unit.demandAmount = dataInputStream.readInt();
							unit.tickAccum = dataInputStream.readInt();
							unit.pauseTicks = dataInputStream.readInt();
							unit.blockers = dataInputStream.readInt();
						}

						// The queue is rebuilt from a count, the busy flag and the delay step,
						// then four ints per entry, the same int[4] shape that updateMessages
						// reads as entry[0..3].
						messages.clear();

						int numMessages = dataInputStream.readInt();
						messages.busy = dataInputStream.readBoolean();
						messages.step = dataInputStream.readInt();

						for (int i = 0; i < numMessages; i++) {
							int[] item = new int[4];
							item[0] = dataInputStream.readInt();
							item[1] = dataInputStream.readInt();
							item[2] = dataInputStream.readInt();
							item[3] = dataInputStream.readInt();
							messages.items.addElement(item);
						}
						// A read failure returns as well, leaving the fields already read in
						// place.
						return;
					} catch (IOException e) {
						return;
					}
				}
			}
		}
	}

	/**
	 * Advances every unit by step milliseconds. It pays the timed income of kind 2 typeIndex 1
	 * units, and finishes jobs in states 8 to 12 by returning workers or materials and changing
	 * kind or state. States 4 and 13 also expire on a timer here.
	 */
	private static void updateUnits(int step) {
		for (int i = 0; i < gameState.unitCount; i++) {
			Unit unit = gameState.units[i];
			unit.stateTime += step;

			// idleTime grows only in states 0 and 5. update's idle event picks the state 0 unit
			// with the largest idleTime.
			if (unit.state == 0 || unit.state == 5) {
				unit.idleTime += step;
			}

			switch (unit.kind) {
			case 2:
				switch (unit.typeIndex) {
				case 1:
					unit.incomeTimer -= step;

					if (unit.incomeTimer <= 0) {
						int minimumValue;
						// The payout rate depends on how many kind 2 typeIndex 1 units the Army
						// has: 1 gives 10, 2 gives 6, 3 gives 4, 4 gives 3, any other count gives
						// 2, and more than 10 gives 1.
						int idleCount = unit.owner.countMatchingPair((byte) 2,
								(byte) 1);

						switch (idleCount) {
						case 1:
							minimumValue = 10;
							break;
						case 2:
							minimumValue = 6;
							break;
						case 3:
							minimumValue = 4;
							break;
						case 4:
							minimumValue = 3;
							break;
						default:
							minimumValue = 2;
							break;
						}

						if (idleCount > 10) {
							minimumValue = 1;
						}

						// The payout is scaled from current gold and floored at 50, so a computed
						// 30 pays 50. A halted unit still resets its 30000 ms timer but pays
						// nothing.
						int scaledValue = GameEngine.scaleValue(
								unit.owner.gold, minimumValue, 100);
						if (scaledValue < 50) {
							scaledValue = 50;
						}

						if (!unit.halted) {
							unit.owner.gold += scaledValue;
						}

						unit.incomeTimer = 30000;
					}
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}

			switch (unit.state) {
			// A damaged unit falls back to state 3 after 40000 ms, unless it is ranged or the
			// cursor is over it; a ranged one falls back after 60000 ms. On level 1 neither
			// timeout applies.
			case 4:
				if (unit.stateTime > 40000 && !unit.ranged && !unit.hovered
						&& unit.owner.level != 1) {
					unit.setState((byte) 3, 0);
				} else if (unit.stateTime > 60000 && unit.ranged
						&& unit.owner.level != 1) {
					unit.setState((byte) 3, 0);
				} else {
					unit.advanceTimer(step);
				}
				break;
			case 6:
				unit.advanceTimer(step);

				if (sandboxMode) {
				}
				break;
			case 7:
				unit.advanceTimer(step);

				if (sandboxMode) {
				}
				break;
			// Build progress counts down from the amount set when the job started. On completion
			// the unit returns to state 0 and buildsDone feeds the Army's counters. advanceTimer
			// runs on the finishing frame too.
			case 8:
				unit.progress -= step;

				if (unit.progress <= 0) {
					if (unit.kind == 1) {
						// Construction returns the workers that checkBuildCost took via
						// getWorkerCost().
						unit.owner.freeWorkers += unit.getWorkerCost();
						unit.upgradeLevel = 0;
					}

					unit.setState((byte) 0, 0);
					unit.owner.buildsDone++;
				}

				unit.advanceTimer(step);
				break;
			// Upgrade completion. The refund reads upgradeWorkerCost at the current level before
			// level++ runs, the same entry handleKey charged, so moving the increment above the
			// refund would return the wrong amount. A finished upgrade also clears secured.
			case 9:
				unit.progress -= step;

				if (unit.progress <= 0) {
					if (unit.kind == 1) {
						unit.owner.freeWorkers += GameEngine.upgradeWorkerCost[unit.typeIndex][unit.level];
					}

					unit.setState((byte) 0, 0);
					unit.level++;
					unit.secured = false;

					unit.owner.upgradesDone++;
				}
				break;
			// Conversion completion returns the job's workers and re-creates the unit in place:
			// kind 1 units become state 0, others become kind 2 in state 1. init receives the
			// unit's own position, type, ranged flag and owner.
			case 10:
				unit.progress -= step;

				if (unit.progress <= 0) {
					if (unit.kind == 1) {
						unit.owner.freeWorkers += GameEngine.recruitWorkerCost[unit.typeIndex];
						unit.init(unit.screenX, unit.screenY, (byte) 1,
								unit.typeIndex, (byte) 0, unit.ranged,
								unit.owner);
					} else {
						unit.owner.freeWorkers += GameEngine.convertWorkerCost[unit.typeIndex];
						unit.init(unit.screenX, unit.screenY, (byte) 2,
								unit.typeIndex, (byte) 1, unit.ranged,
								unit.owner);
					}

					unit.owner.conversionsDone++;
				}
				break;
			// Dismantling returns workers, the same tables startDismantle charged, and adds
			// materials by kind. The unit then becomes kind 0 in state 2 at the same spot.
			case 11:
				unit.progress -= step;

				if (unit.progress <= 0) {
					if (unit.kind == 1) {
						unit.owner.freeWorkers += GameEngine.dismantleWorkersRecruit[unit.typeIndex];
						unit.owner.materials += GameEngine.dismantleMaterialsRecruit[unit.typeIndex];
					} else {
						unit.owner.freeWorkers += GameEngine.dismantleWorkersConvert[unit.typeIndex];
						unit.owner.materials += GameEngine.dismantleMaterialsConvert[unit.typeIndex];
					}

					unit.owner.dismantlesDone++;
					unit.init(unit.screenX, unit.screenY, (byte) 0,
							unit.typeIndex, (byte) 2, unit.ranged,
							unit.owner);
				}
				break;
			// Fortification sets secured, which keeps the unit out of the idle event, and returns
			// the fortifyCost workers.
			case 12:
				unit.progress -= step;

				if (unit.progress <= 0) {
					unit.setState((byte) 0, 0);
					unit.secured = true;

					unit.owner.fortificationsDone++;
					unit.owner.freeWorkers += GameEngine.fortifyCost[unit.typeIndex];
				}
				break;
			// An offer lapses into state 5 after 25000 ms, from level 3 onward and outside sandbox
			// mode.
			case 13:
				if (unit.stateTime > 25000 && !sandboxMode
						&& unit.owner.level >= 3) {
					unit.setState((byte) 5, 0);
				} else {
					unit.advanceTimer(step);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Per-frame driver; step is the elapsed time in milliseconds, compared against millisecond
	 * constants throughout. Each screen has its own branch. The play branch, 4, runs the whole
	 * simulation, while the loading branches, 6 and 9, call loadLevelStep once per frame.
	 */
	final void update(int step) {
		switch (screenId) {
		// Screen 1 opens its menu once per visit and then falls through into screen 5's updates.
		case 1:
			if (!helpShown && !ScrollMenu.active) {
				setMenuVisible(true);
				helpShown = true;
			}
		case 5:
			ScrollMenu.update(step);
			statusBar.tick(step);
			popupOverlay.update(step);
			updateMessages(notices, popupOverlay, statusBar, step);
			break;
		case 2:
		case 3: {
			int result;

			// pollEvent returning 1 picks a level and starts the screen 9 loading sequence;
			// returning 2 goes to screen 6.
			if ((result = GameEngine.pollEvent(step)) == 1) {
				chosenLevel = GameEngine.randomBetween(GameEngine.mapSelX,
						GameEngine.mapSelY);
				setScreen(9);
				return;
			}
			if (result == 2) {
				setScreen(6);
				return;
			}
			break;
		}
		case 4: {
			cooldown -= step;

			// warmupLevel drops by one every 500 ms, and the remainder carries over: a tick of 480
			// plus a step of 40 gives 520, leaving 20 and one level fewer.
			if (GameEngine.warmupLevel > 0) {
				GameEngine.warmupTick += step;

				if (GameEngine.warmupTick > 500) {
					GameEngine.warmupTick -= 500;
					GameEngine.warmupLevel--;
				}
			} else {
				GameEngine.warmupTick = 0;
			}

			overlay.update(step);
			updateMessages(messages, overlay, dialogBox, step);
			// pendingIndex wraps within 0..1023, and counter becomes an offset of up to 4 pixels
			// that bobs the tutorial arrow in renderScreen and drawUnits.
			GameScheduler.pendingIndex += step;
			GameScheduler.pendingIndex &= 0x3ff;
			GameScheduler.counter = GameEngine.scaleAngle(
					GameScheduler.pendingIndex, 1023, 360, 4);

			// advance the tutorial once the current step's goal is met
			if (!GameScheduler.pausing && GameScheduler.ready) {
				// Each case tests the goal of the current step. Steps with no case, 5 and 13 among
				// them, never set triggerAction here.
				boolean triggerAction = false;

				switch (GameScheduler.step) {
				case 0:
					if (CommandBar.open) {
						triggerAction = true;
					}
					break;
				case 1:
					if (!CommandBar.open) {
						triggerAction = true;
					}
					break;
				case 2:
					if (CommandBar.currentItem == null) {
						triggerAction = false;
					} else if (CommandBar.open
							&& CommandBar.currentItem.kind == 0) {
						triggerAction = true;
					} else {
						triggerAction = false;
					}
					break;
				// While an item is selected, step 3 resets the scheduler every frame, and it moves
				// on once that item reaches state 10.
				case 3:
					if (CommandBar.currentItem != null) {
						GameScheduler.reset();

						if (CommandBar.currentItem.state == 10) {
							triggerAction = true;
						}
					}
					break;
				case 4:
					if (GameScheduler.entries.conversionsDone == 1) {
						triggerAction = true;
					}
					break;
				case 6:
					if (GameScheduler.entries.hintsViewed > 0) {
						triggerAction = true;
					}
					break;
				case 7:
					if (GameScheduler.actions.items.size() == 0
							&& !GameScheduler.actions.busy) {
						triggerAction = true;
					}
					break;
				case 8:
					if (CommandBar.open && !CommandBar.sliding
							&& CommandBar.currentItem != null
							&& CommandBar.currentItem.state == 4) {
						triggerAction = true;
					}
					break;
				case 9:
					if (GameScheduler.entries.repairsDone > 0) {
						triggerAction = true;
					}
					break;
				case 10:
					if (CommandBar.open && !CommandBar.sliding
							&& CommandBar.currentItem != null
							&& CommandBar.currentItem.state == 9) {
						triggerAction = true;
					}
					break;
				case 11:
					if (GameScheduler.entries.upgradesDone > 0) {
						triggerAction = true;
					}
					break;
				case 12:
					if (GameScheduler.actions.items.size() == 0
							&& !GameScheduler.actions.busy) {
						triggerAction = true;
					}
					break;
				case 14:
					if (GameScheduler.entries.recruitAttempts > 0) {
						triggerAction = true;
					}
					break;
				case 15:
					if (CommandBar.open && CommandBar.currentTab == 2) {
						triggerAction = true;
					}
					break;
				case 16:
					if (GameScheduler.entries.materials >= 75) {
						triggerAction = true;
					}
					break;
				case 17:
					if (GameScheduler.entries.countMatchingTriple(0, 1, 0) > 0) {
						triggerAction = true;
					}
					break;
				case 18:
					if (CommandBar.open && CommandBar.currentItem != null
							&& CommandBar.currentItem.state == 0
							&& CommandBar.currentItem.typeIndex == 0) {
						triggerAction = true;
					}
					break;
				case 19:
					if (GameScheduler.entries.dismissalsDone > 0) {
						triggerAction = true;
					}
					break;
				case 20:
					if (GameScheduler.entries.countMatchingTriple(13, 1, 0) > 0) {
						triggerAction = true;
					}
					break;
				case 21:
					if (GameScheduler.entries.offersAccepted > 0) {
						triggerAction = true;
					}
					break;
				default:
					break;
				}

				// ready is cleared before advance() so the same step cannot fire again on the next
				// frame.
				if (triggerAction) {
					GameScheduler.ready = false;
					GameScheduler.advance();
				}
			}

			// The command-bar hint is rebuilt every frame: stringKey 0 means no text, and number
			// -1 means no number is put into it.
			int stringKey = 0;
			int number = -1;

			if (CommandBar.open) {
				switch (CommandBar.currentTab) {
				case 1:
					if (!gameState.hiringWorkers) {
						// A single worker and several workers use different texts; the amount
						// replaces the token either way.
						if (GameEngine.workerAmounts[CommandBar.selectedIndex] == 1) {
							stringKey = 570360130;
						} else {
							stringKey = 570360131;
						}

						number = GameEngine.workerAmounts[CommandBar.selectedIndex];
					}
					break;
				case 2:
					if (!gameState.buyingMaterials) {
						stringKey = 570360132;
						number = GameEngine.materialAmounts[CommandBar.selectedIndex];
					}
					break;
				case 3:
					switch (CommandBar.currentItem.state) {
					case 0:
						switch (GameEngine.buildingOptions[CommandBar.selectedIndex]) {
						case 0:
							stringKey = 570360151;
							break;
						case 1:
							stringKey = 570360154;
							break;
						case 3:
							stringKey = 570360155;
							break;
						case 4:
							// Where GameEngine.unlockLevel for an option is above the current
							// level, the option's text becomes the locked text.
							if (GameEngine.unlockLevel(4) > gameState.level) {
								stringKey = 570360283;
								break;
							}
							stringKey = 570360159;
							break;
						case 5:
							if (GameEngine.unlockLevel(5) > gameState.level) {
								stringKey = 570360283;
								break;
							}
							stringKey = 570360158;
							break;
						default:
							break;
						}
						break;
					case 1:
						if (CommandBar.currentItem.typeIndex == 1) {
							if (!CommandBar.currentItem.halted) {
								switch (GameEngine.haltOptions[CommandBar.selectedIndex]) {
								case 3:
									stringKey = 570360156;
									break;
								case 12:
									if (GameEngine.unlockLevel(12) > gameState.level) {
										stringKey = 570360283;
										break;
									}
									stringKey = 570360228;
									break;
								default:
									break;
								}
								break;
							}
							switch (GameEngine.resumeOptions[CommandBar.selectedIndex]) {
							case 3:
								stringKey = 570360156;
								break;
							case 13:
								if (GameEngine.unlockLevel(12) > gameState.level) {
									stringKey = 570360283;
									break;
								}
								stringKey = 570360230;
								break;
							default:
								break;
							}
							break;
						}
						stringKey = 570360156;
						break;
					case 2:
						switch (CommandBar.subIndex) {
						case 0:
							switch (GameEngine.siteOptions[CommandBar.selectedIndex]) {
							case 0:
								stringKey = 570360172;
								break;
							case 9:
								stringKey = 570360170;
								break;
							case 10:
								stringKey = 570360171;
								break;
							default:
								break;
							}
							break;
						case 1:
							switch (CommandBar.selectedIndex) {
							case 0:
								stringKey = 570360177;
								break;
							case 1:
								stringKey = 570360184;
								break;
							case 2:
								stringKey = 570360185;
								break;
							case 3:
								stringKey = 570360186;
								break;
							case 4:
								stringKey = 570360187;
								break;
							case 5:
								stringKey = 570360188;
								break;
							case 6:
								stringKey = 570360176;
								break;
							default:
								break;
							}

							// Recruit and convert options are locked by level only outside sandbox
							// mode.
							if (GameEngine.recruitUnlock[CommandBar.selectedIndex] > gameState.level
									&& !sandboxMode) {
								stringKey = 570360283;
							}
							break;
						case 2:
							switch (CommandBar.selectedIndex) {
							case 0:
								stringKey = 570360191;
								break;
							case 1:
								stringKey = 570360189;
								break;
							case 2:
								stringKey = 570360190;
								break;
							case 3:
								stringKey = 570360176;
								break;
							case 4:
							case 5:
							case 6:
								// Convert options 4 to 6 have text only on levels 20, 29 and 32;
								// elsewhere they leave stringKey at 0 and the label is not
								// changed.
								switch (gameState.level) {
								case 20:
									stringKey = 570360192;
									break;
								case 29:
									stringKey = 570360193;
									break;
								case 32:
									stringKey = 570360194;
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}

							if (GameEngine.convertUnlock[CommandBar.selectedIndex] > gameState.level
									&& !sandboxMode) {
								stringKey = 570360283;
							}
							break;
						default:
							break;
						}
						break;
					case 4:
						stringKey = 570360219;
						number = CommandBar.currentItem.getValue(0);
						break;
					case 5:
						if (CommandBar.currentItem.kind == 0) {
							stringKey = 570360221;
							break;
						}
						stringKey = 570360152;
						break;
					case 6:
						switch (GameEngine.ruinOptions[CommandBar.selectedIndex]) {
						case 2:
							stringKey = 570360157;
							break;
						case 3:
							stringKey = 570360155;
							break;
						default:
							break;
						}
						break;
					case 7:
						stringKey = 570360216;
						break;
					case 13:
						switch (GameEngine.offerOptions[CommandBar.selectedIndex]) {
						case 7:
							stringKey = 570360210;
							number = CommandBar.currentItem.offerAmount;
							break;
						case 8:
							stringKey = 570360211;
							number = CommandBar.currentItem.offerAmount;
							break;
						default:
							break;
						}
						break;
					default:
						break;
					}
					break;
				default:
					break;
				}

				// setDialog returns early when the panel already shows the same text in the same
				// style, so rebuilding the label each frame does not restart the panel. No label
				// is shown while the bar slides.
				if (stringKey != 0) {
					StringBuffer numBuffer = new StringBuffer();
					labelText.delete(0, labelText.length());
					String string = GameEngine.getString(stringKey);

					if (number != -1) {
						GameEngine.appendNumber(number, numBuffer, false);
						String result = GameEngine.replaceToken(string,
								numBuffer.toString());
						labelText.append(result);
					} else {
						labelText.append(string);
					}

					if (!CommandBar.sliding) {
						setDialog(dialogBox, true, 0, 2,
								labelText.toString(), 4);
					}
				}
			}

			dialogBox.tick(step);

			// The simulation pauses while the overlay is animating: no unit clocks, time, events,
			// income, panning or purchases advance.
			if (!overlay.animating) {
				updateUnits(step);

				Army army = gameState;

				// Outcome 0 means the level is running. Running out of time sets 2 from level 3
				// on, and isLevelDone sets 1 later in the same frame, so 1 wins when both happen
				// together.
				if (army.outcome == 0) {
					army.elapsed += step;
					army.timeLeft -= step;

					if (army.timeLeft <= 0 && army.level >= 3) {
						army.outcome = 2;
					}

					// random events only start once the first income tick is close
					if (army.incomeTimer > 4000) {
						// Events are checked only on frames where more than 4000 ms remain before
						// the next income payment.
						boolean triggered = false;

						// Idle event, from level 4 unless skipBattle is set. Once elapsed reaches
						// idleEventStart and the timer has run out, it picks the unsecured state 0
						// unit whose idleTime is largest and above idleThreshold, and puts it in
						// state 6. The unit the open command bar shows is skipped, and with no
						// pick the timer stays expired and is checked again next frame.
						if (army.level >= 4 && !GameEngine.skipBattle) {
							army.idleEventTimer -= step;

							if (army.elapsed >= army.idleEventStart
									&& army.idleEventTimer <= 0) {
								int longestIdle = -1;
								int choice = -1;

								for (int i = 0; i < army.unitCount; i++) {
									if (army.units[i].state == 0
											&& army.units[i].idleTime > army.idleThreshold
											&& army.units[i].idleTime > longestIdle
											&& !army.units[i].secured) {
										longestIdle = army.units[i].idleTime;
										choice = i;
									}
								}

								Unit forcedUnit = choice != -1 ? army.units[choice]
										: null;

								if (forcedUnit != null
										&& (forcedUnit != CommandBar.currentItem || !CommandBar.open)) {
									forcedUnit.setState((byte) 6, 0);
									if (CommandBar.currentItem == forcedUnit) {
										CommandBar.selectedIndex = 0;
									}

									army.idleEventTimer = army.idleEventInterval;
									triggered = true;
								}
							}
						}

						// army.reset() follows each event that fired, and after each income
						// payment below.
						if (triggered) {
							army.reset();
						}

						triggered = false;

						// Damage event: level 2 or more, or sandbox. On story level 2 it waits
						// until the tutorial is past step 21.
						if ((army.level >= 2 || sandboxMode)
								&& (sandboxMode || army.level != 2 || GameScheduler.step > 21)) {
							army.damageEventTimer -= step;

							if (army.elapsed > army.damageEventStart
									&& army.damageEventTimer <= 0) {
								Unit target = army.pickUnit(15000);

								// With no target, pickUnit is tried once more if any ranged unit
								// is in state 3. If there is still none, the next attempt is 3025
								// ms later.
								if (target == null) {
									int rangedRuins = 0;

									for (int i = 0; i < army.unitCount; i++) {
										if (army.units[i].state == 3
												&& army.units[i].ranged) {
											rangedRuins++;
										}
									}

									if (rangedRuins > 0) {
										target = army.pickUnit(15000);
									}

									if (target == null) {
										army.damageEventTimer = 3025;
									}
								}

								if (target != null) {
									target.setState((byte) 4, 0);
									army.damageEventTimer = army.damageEventInterval;
									triggered = true;
								}
							}
						}

						if (triggered) {
							army.reset();
						}

						triggered = false;

						// Offer event: above level 1 or in sandbox; story level 2 waits for
						// tutorial step 20.
						if ((army.level > 1 || sandboxMode)
								&& (army.level != 2 || sandboxMode || GameScheduler.step >= 20)) {
							army.offerEventTimer -= step;

							if (army.offerEventTimer <= 0) {
								Unit bestUnit = army.findHighestTarget(5);

								if (bestUnit == null) {
									army.offerEventTimer = army.offerEventInterval;
								} else {
									// The best candidate must have been in its state longer than
									// the deadline: 5000 ms normally, 25000 on level 1, 2000 on
									// level 2.
									int deadlineMs = 5000;
									if (army.level == 1) {
										deadlineMs = 25000;
									}
									if (army.level == 2) {
										deadlineMs = 2000;
									}

									if (bestUnit.stateTime > deadlineMs) {
										// Each other state 5 unit of the same kind and type costs
										// 10 percent, and every other state 5 unit costs 5, with a
										// floor of 60. Example: 3 same-type units including this
										// one and 5 in all gives same 2, total 4, overflow 2,
										// percent = 100 - (20 + 10) = 70.
										int sameTypeCount = army.countMatchingTriple(
												5, bestUnit.kind,
												bestUnit.typeIndex);
										if (sameTypeCount > 0) {
											sameTypeCount--;
										}

										int totalCategory = army.countInState((byte) 5);
										if (totalCategory > 0) {
											totalCategory--;
										}

										int overflow = totalCategory - sameTypeCount;
										if (overflow < 0) {
											overflow = 0;
										}

										int percent = 100
												- (sameTypeCount * 10 + overflow * 5);
										if (percent < 60) {
											percent = 60;
										}

										int value = bestUnit.getValue(0);
										bestUnit.setState((byte) 13,
												GameEngine.scaleValue(value,
														percent, 500));
										army.offerEventTimer = army.offerEventInterval;
										triggered = true;
									} else {
										army.offerEventTimer = army.offerEventInterval;
									}
								}
							}
						}

						if (triggered) {
							army.reset();
						}

						triggered = false;

						// Demand event: story levels 13 and up, or sandbox from level 2.
						if ((sandboxMode || army.level >= 13)
								&& (!sandboxMode || army.level >= 2)) {
							army.demandEventTimer -= step;

							if (army.elapsed >= army.demandEventStart
									&& army.demandEventTimer <= 0) {
								// While countReady() is above 0 the event is retried in 1024 ms. A
								// candidate needs more than 12000 ms in its state before it is
								// moved to state 7.
								if (army.countReady() > 0) {
									army.demandEventTimer = 1024;
								} else {
									Unit candidate = army.findHighestTarget(0);

									if (candidate == null) {
										army.demandEventTimer = army.demandEventInterval;
									} else if (candidate.stateTime > 12000) {
										candidate.setState((byte) 7, 0);
										army.demandEventTimer = army.demandEventInterval;
										triggered = true;
									} else {
										army.demandEventTimer = 1024;
									}
								}
							}
						}

						if (triggered) {
							army.reset();
						}
					}

					// The income total is recomputed every frame and paid when the timer runs out.
					// The timer is then set back to the full interval, dropping any overshoot.
					army.incomeTimer -= step;
					int goldYieldTotal = army.sumDirectValues();

					if (army.incomeTimer <= 0) {
						army.gold += goldYieldTotal;
						army.incomeTimer = army.incomeInterval;
						CommandBar.incomeFlash = true;
						army.reset();
					}

					if (GameEngine.isLevelDone()) {
						army.outcome = 1;
					}
				}

				// timeWarningShown is saved with the game, so a restored level does not repeat the
				// warning.
				if (gameState.timeLeft <= 60000 && !gameState.timeWarningShown
						&& !sandboxMode && gameState.level >= 3) {
					gameState.timeWarningShown = true;
					messages.enqueue((byte) 5, 570360250);
				}

				// Each hint fires once per level under its own conditions: level 6 with no
				// dismantle started after 15 s, level 0 after 20 s of command-bar idle at tutorial
				// step 5, and level 1 after 60 s at step 13 with at least three active units.
				if (gameState.level == 6 && !sandboxMode
						&& gameState.elapsed > 15000 && gameState.dismantlesDone == 0
						&& !hintSiegeShown
						&& gameState.countInState((byte) 11) == 0) {
					messages.enqueue((byte) 5, 570360311);
					hintSiegeShown = true;
				}

				if (gameState.level == 0 && !sandboxMode
						&& commandBar.idleTime > 20000 && !hintEarlyShown
						&& GameScheduler.step == 5) {
					messages.enqueue((byte) 5,
							GameEngine.freeMode ? 0 : 570360316);
					hintEarlyShown = true;
				}

				if (gameState.level == 1 && !sandboxMode
						&& gameState.elapsed > 60000 && !hintLateShown
						&& GameScheduler.step == 13
						&& gameState.countActive() >= 3) {
					messages.enqueue((byte) 5, 570360319);
					hintLateShown = true;
				}

				if (!CommandBar.open && !overlay.animating) {
					// Pan speed grows by 50 per second of frame time: a 40 ms step adds 2, capped
					// at 15 each way. Each direction is skipped while its paired key bit is also
					// down.
					int panStep = step * 50 / 1000;
					if (GameEngine.isKeyDown(256) && !GameEngine.isKeyDown(262144)) {
						panY -= panStep;
						panY = Math.max(panY, -15);
					}

					if (GameEngine.isKeyDown(128) && !GameEngine.isKeyDown(4096)) {
						panY += panStep;
						panY = Math.min(panY, 15);
					}

					if (GameEngine.isKeyDown(64) && !GameEngine.isKeyDown(65536)) {
						panX -= panStep;
						panX = Math.max(panX, -15);
					}

					if (GameEngine.isKeyDown(32) && !GameEngine.isKeyDown(16384)) {
						panX += panStep;
						panX = Math.min(panX, 15);
					}

					GameEngine.scrollBy(panX, panY);
					int viewX = camera.getViewX();
					int viewY = camera.getViewY();
					// When the cursor is within 20 pixels of the pan limit on the side it is
					// moving toward, the camera is moved to the view plus GameEngine's camera
					// offsets.
					int cursorOffsetX = GameEngine.cursorX
							- GameEngine.pixelsToGrid(GameEngine.panLimitX);
					int cursorOffsetY = GameEngine.cursorY
							- GameEngine.pixelsToGrid(GameEngine.panLimitY);
					if (cursorOffsetX <= GameEngine.pixelsToGrid(viewX
							- GameEngine.panLimitX + 20)
							&& panX < 0) {
						camera.setPosition(viewX + GameEngine.cameraOffsetX,
								viewY + GameEngine.cameraOffsetY);
					}

					if (cursorOffsetX >= GameEngine.pixelsToGrid(viewX
							+ GameEngine.panLimitX - 20)
							&& panX > 0) {
						camera.setPosition(viewX + GameEngine.cameraOffsetX,
								viewY + GameEngine.cameraOffsetY);
					}

					if (cursorOffsetY <= GameEngine.pixelsToGrid(viewY
							- GameEngine.panLimitY + 20)
							&& panY < 0) {
						camera.setPosition(viewX + GameEngine.cameraOffsetX,
								viewY + GameEngine.cameraOffsetY);
					}

					if (cursorOffsetY >= GameEngine.pixelsToGrid(viewY
							+ GameEngine.panLimitY - 20)
							&& panY > 0) {
						camera.setPosition(viewX + GameEngine.cameraOffsetX,
								viewY + GameEngine.cameraOffsetY);
					}

					// Hover flags are refreshed only while the bar is closed, so the unit under
					// the cursor stays fixed while a command is being chosen.
					if (!overlay.animating) {
						markHoveredUnits();
					}
				}

				commandBar.update(step);
				rotation += step;
				rotation &= 0x3ff;
				selectionOffset = GameEngine.scaleAngle(rotation, 1023, 360, 4);
				StringBuffer numberBuffer = new StringBuffer();
				// When the purchase timer runs out, the materials are added only while
				// materialNoticeShown is false, so they are credited once even though the timer
				// stays at or below zero afterwards. buyingMaterials is not changed in this
				// method.
				if (gameState.buyingMaterials) {
					gameState.materialTimer -= step;
					if (gameState.materialTimer <= 0) {
						if (!CommandBar.materialNoticeShown) {
							gameState.materials += GameEngine.materialAmounts[gameState.materialOption];
						}

						String text = GameEngine.getString(570360137);
						GameEngine.appendValue(
								GameEngine.materialAmounts[gameState.materialOption],
								numberBuffer);
						String notice = GameEngine.replaceToken(text,
								numberBuffer.toString());
						showDialog(dialogBox, 0, 0, notice, 2);
						CommandBar.materialNoticeShown = true;
					}
				}

				// Hiring follows the same pattern: hireNoticeShown limits the worker credit to
				// one, and both the total and the free worker counts rise by the hired amount.
				if (gameState.hiringWorkers) {
					gameState.hireTimer -= step;
					if (gameState.hireTimer <= 0) {
						if (!CommandBar.hireNoticeShown) {
							gameState.workers += GameEngine.workerAmounts[gameState.hireOption];
							gameState.freeWorkers += GameEngine.workerAmounts[gameState.hireOption];
						}

						String notice = GameEngine.replaceNumber(
								GameEngine.getString(570360135),
								GameEngine.workerAmounts[gameState.hireOption]);
						showDialog(dialogBox, 0, 0, notice, 2);
						CommandBar.hireNoticeShown = true;
					}
				}

				// Indicator numbers are handed out before the camera moves. While the bar slides
				// open, the camera eases from the drag start to the target over focusProgress out
				// of 200; once the slide ends it is held at the target.
				updateSlots(step);
				if (!CommandBar.sliding) {
					if (CommandBar.focusing && CommandBar.open) {
						camera.setPosition(dragTargetX, dragTargetY);
					}
				} else if (CommandBar.focusing && CommandBar.open) {
					int easedX = GameEngine.easeValue(dragCameraX, dragTargetX,
							CommandBar.focusProgress, 200);
					int easedY = GameEngine.easeValue(dragCameraY, dragTargetY,
							CommandBar.focusProgress, 200);
					camera.setPosition(easedX, easedY);
				}

				// Only phase 0 watches the outcome, so the end-of-level setup in setPhase runs
				// once. The funds warning is also queued at most once, since fundsWarningShown is
				// saved.
				switch (phase) {
				case 0:
					if (gameState.outcome == 2) {
						setPhase((byte) 3);
					} else if (gameState.outcome == 1) {
						setPhase((byte) 2);
					}

					if (GameEngine.fundsAlert && !gameState.fundsWarningShown) {
						messages.enqueue((byte) 5, 570360280);
						gameState.fundsWarningShown = true;
					}
					break;
				default:
					break;
				}
			}
			return;
		}
		case 6:
			// First frame of screen 6: reset the menu. When no level is loaded, give the backdrop
			// Army 500000 workers.
			if (transitionStep == 0) {
				statusBar.shown = false;
				ScrollMenu.selectedIndex = 0;
				ScrollMenu.active = false;
				ScrollMenu.menuType = 0;
				helpShown = false;

				if (!levelLoaded) {
					overlay.hide(true);
					messages.clear();
					CommandBar.resetSelection();
					setPhase((byte) 0);
					gameState.freeWorkers = 500000;
					gameState.workers = 500000;
				}
			}

			// Frames 1 to 36 load level 0 as the backdrop, skipped when a level is still loaded.
			// Frame 37 switches to screen 1, and the same frame's increment to 38 resets the
			// counter.
			if (!levelLoaded && transitionStep >= 1
					&& transitionStep <= 36) {
				loadLevelStep(0, false, transitionStep, false);
			}

			if (transitionStep == 37) {
				setScreen(1);
			}

			if (++transitionStep == 38) {
				transitionStep = 0;
				return;
			}
			break;
		case 7:
		case 8:
			// Screens 7 and 8 wait, calling prepare() each frame, until GameEngine reports it is
			// ready, then go to map screen 2 or 3.
			if (!GameEngine.isReady) {
				GameEngine.prepare();
				return;
			}
			setScreen(screenId == 7 ? 2 : 3);
			return;
		case 9:
			// Frame 0 does nothing. Frames 1 to 36 load chosenLevel, asking for a restore when the
			// current mode has a save. Frame 37 starts play with cooldown at 13000.
			if (levelLoaded || levelLoadFrame != 0) {
				if (!levelLoaded && levelLoadFrame >= 1 && levelLoadFrame <= 36) {
					loadLevelStep(chosenLevel, hasSavedGame(sandboxMode),
							levelLoadFrame, false);
				} else if (levelLoadFrame == 37) {
					setScreen(4);
					cooldown = 13000;
				}
			}

			if (++levelLoadFrame == 38) {
				levelLoadFrame = 0;
				return;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Draws each unit inside the view, using half-sizes of 15 by 12 pixels, with sprites picked by
	 * kind and state, plus level pips. It then draws status icons, state badges and the tutorial
	 * arrow for every unit. While the command bar is closed it also draws an edge marker, arrow
	 * and number for each off-screen unit that holds an indicator number.
	 */
	private static void drawUnits(Graphics g) {
		int viewX = camera.getViewX();
		int viewY = camera.getViewY();
		int left = camera.getViewX();
		int top = camera.getViewY();
		int right = left + GameEngine.viewWidth();
		int bottom = top + GameEngine.viewHeight();

		for (int i = 0; i < gameState.unitCount; i++) {
			Unit unit = gameState.units[i];
			int x = unit.screenX - viewX;
			int y = unit.screenY - viewY;
			if (unit.screenY + 12 > top && unit.screenY - 12 < bottom
					&& unit.screenX + 15 > left && unit.screenX - 15 < right) {
				// The clip is reset to a large area before each sprite, since paintFrame draws a
				// region of a sheet and may leave a smaller clip behind.
				g.setClip(0, 0, 500, 500);
				if (unit.kind == 1) {
					switch (unit.state) {
					case 3:
					case 4:
						Unit.shadowSprites.paintFrame(g,
								unit.typeIndex * 23, 23, 19, x - 11, y - 9);
						break;
					default:
						Unit.drawBody(g, unit.typeIndex, x - 11, y);
						break;
					}
				} else if (unit.kind == 2) {
					if (unit.state == 1) {
						Unit.drawSelect(g, unit.typeIndex, x - 11, y);
					}
				} else if (unit.kind == 0) {
					switch (unit.state) {
					case 2:
					case 5:
					case 13:
						Unit.coinSprites.paintCentered(g, x, y);
						break;
					case 3:
					case 4:
						Unit.healthSprites.paintCentered(g, x, y);
						break;
					default:
						break;
					}
				} else if (unit.kind == 3) {
					Unit.coinSprites.paint(g, x, y);
				}

				// Level pips form a centred row, 7 pixels apart: level 3 gives width 21, starting
				// 10 pixels left of the unit.
				if (unit.level > 0) {
					int stackWidth = 7 * unit.level;
					g.setClip(0, 0, 500, 500);

					for (int k = 0; k < unit.level; k++) {
						stackIcon.paint(g, x - (stackWidth >> 1) + k * 7,
								y + 12 - 3);
					}
				}
			}

			// This code sits outside the visibility test, so icons and badges are drawn for all
			// units. The icon column stacks upward from the unit's foot: a shield moves it up 7
			// and a lock up 10, while the flag and heal icons do not move it.
			int iconX = x - 15 - 3;
			int iconY = y + 12;
			if (unit.ranged) {
				shieldIcon.paint(g, iconX, iconY - 7);
				iconY -= 7;
			}

			if (unit.state == 1 && unit.halted) {
				flagIcon.paint(g, iconX, iconY - 10);
			}

			if (unit.secured) {
				lockIcon.paint(g, iconX, iconY - 10);
				iconY -= 10;
			}

			if (unit.guarded && unit.level != 4) {
				healIcon.paint(g, iconX, iconY - 9);
			}

			switch (unit.state) {
			case 4:
			case 5:
				CommandBar.drawIcon(g, 0, x - 8, y - 16);
				break;
			case 6:
				Unit.arrowSprites.paint(g, x - 6, y - 12);
				break;
			case 7:
				Unit.mineSprites.paint(g, x - 6, y - 12);
				break;
			case 8:
			case 9:
			case 10:
			case 11:
			case 12: {
				// Progress bar on the job states: a 24x4 backing with a 22-pixel fill that grows
				// as progress counts down. Half the time left fills about 11 pixels. It is not
				// drawn on screen 1.
				int barX = x - 12;
				int barY = y - 12 - 4;
				if (screenId != 1) {
					g.setColor(0);
					g.fillRect(barX - 1, barY - 1, 24, 4);
					g.setColor(65280);
					g.fillRect(barX, barY,
							22 - GameEngine.easeValue(0, 22, unit.progress,
									unit.progressTotal), 2);
				}
				break;
			}
			case 13:
				Unit.rangeSprites.paint(g, x - 5, y - 16);
				break;
			default:
				break;
			}

			if (unit.highlighted) {
				drawArrow(g, GameScheduler.pointerDirection, x - 4,
						y - 12 + GameScheduler.counter);
			}
		}

		// edge markers for units off screen that need attention
		if (!CommandBar.open) {
			// Counts restart each frame, so markers pointing the same way stack in the order units
			// appear in the array.
			for (int k = 0; k < slotUsage.length; k++) {
				slotUsage[k] = 0;
			}

			for (int k = 0; k < gameState.unitCount; k++) {
				switch (gameState.units[k].state) {
				case 4:
				case 6:
				case 7:
				case 13:
					// Only units that updateSlots gave a number, meaning off view and in states 4,
					// 6, 7 or 13, get a marker.
					if (gameState.units[k].indicatorSlot > -1) {
						Unit unit = gameState.units[k];
						GameEngine marker = null;
						int direction = 0;
						BitmapFont font = GameEngine.font;
						int marginX = GameEngine.screenWidth >> 2;
						int marginY = GameEngine.screenHeight >> 2;
						// dx and dy are measured from the centre of the view. A quarter of the
						// screen size on each axis is the margin beyond which a marker counts as
						// diagonal.
						int dx = unit.screenX - (camera.getViewX() + (GameEngine.viewWidth() >> 1));
						int dy = unit.screenY - (camera.getViewY() + (GameEngine.viewHeight() >> 1));
						int offsetX = 0;
						int offsetY = 0;
						// The width of one digit, plus 9, is the spacing between stacked markers,
						// leaving room for the number drawn beside each marker.
						String sample = Integer.toString(4);

						switch (unit.state) {
						case 4:
							marker = markerDamage;
							break;
						case 6:
							marker = markerIdle;
							break;
						case 7:
							marker = markerDemand;
							break;
						case 13:
							marker = markerOffer;
							break;
						default:
							break;
						}

						int markerWidth = marker.width();
						int markerHeight = marker.height();
						int stepX = 9 + font.stringWidth(sample);
						int stepY = 9 + font.getHeight();
						// Directions: 0 up, 1 down, 2 left, 3 right, 4 up-left, 5 up-right, 6
						// down-left, 7 down-right; the same number picks the arrow frame in
						// drawArrow.
						if (dx > 0 && Math.abs(dy) < Math.abs(dx)) {
							// Example on a 240x320 screen: marginY is 80, so a unit at dx 200, dy
							// -100 has |dy| < |dx| and dy < -80 and points up-right, direction 5.
							// A second such unit is shifted left by stepX and down by stepY.
							if (dy < -marginY) {
								direction = 5;
								offsetX = -slotUsage[5] * stepX + wobbleOffset;
								offsetY = slotUsage[5] * stepY - wobbleOffset;
								slotUsage[5]++;
							} else if (dy > marginY) {
								direction = 7;
								offsetX = -slotUsage[7] * stepX + wobbleOffset;
								offsetY = -slotUsage[7] * stepY + wobbleOffset;
								slotUsage[7]++;
							} else {
								direction = 3;
								offsetX = -slotUsage[3] * stepX + wobbleOffset;
								slotUsage[3]++;
							}
						} else if (dx < 0 && Math.abs(dy) < Math.abs(dx)) {
							if (dy < -marginY) {
								direction = 4;
								offsetX = slotUsage[4] * stepX + wobbleOffset;
								offsetY = slotUsage[4] * stepY + wobbleOffset;
								slotUsage[4]++;
							} else if (dy > marginY) {
								direction = 6;
								offsetX = slotUsage[6] * stepX - wobbleOffset;
								offsetY = -slotUsage[6] * stepY + wobbleOffset;
								slotUsage[6]++;
							} else {
								direction = 2;
								offsetX = slotUsage[2] * stepX + 2 + wobbleOffset;
								slotUsage[2]++;
							}
						} else if (dy > 0) {
							if (dx < -marginX) {
								direction = 6;
								offsetX = slotUsage[6] * stepX - wobbleOffset;
								offsetY = -slotUsage[6] * stepY + wobbleOffset;
								slotUsage[6]++;
							} else if (dx > marginX) {
								direction = 7;
								offsetX = -slotUsage[7] * stepX + wobbleOffset;
								offsetY = -slotUsage[7] * stepY + wobbleOffset;
								slotUsage[7]++;
							} else {
								direction = 1;
								offsetY = -slotUsage[1] * stepY + wobbleOffset;
								slotUsage[1]++;
							}
						} else if (dy < 0) {
							if (dx < -marginX) {
								direction = 4;
								offsetX = slotUsage[4] * stepX + wobbleOffset;
								offsetY = slotUsage[4] * stepY + wobbleOffset;
								slotUsage[4]++;
							} else if (dx > marginX) {
								direction = 5;
								offsetX = -slotUsage[5] * stepX + wobbleOffset;
								offsetY = slotUsage[5] * stepY - wobbleOffset;
								slotUsage[5]++;
							} else {
								direction = 0;
								offsetY = -slotUsage[0] * stepY + wobbleOffset;
								slotUsage[0]++;
							}
						}

						// The marker is clamped into the view, leaving room for its width plus 9
						// on the right for the number and twice its height at the bottom for the
						// arrow below it. Stacking offsets are applied after clamping.
						int markerX = dx + (GameEngine.viewWidth() >> 1);
						int markerY = dy + (GameEngine.viewHeight() >> 1);
						markerX = Math.max(Math.min(markerX, GameEngine.viewWidth()
								- (markerWidth + 9)), 0);
						markerY = Math.max(Math.min(markerY, GameEngine.viewHeight()
								- (markerHeight << 1)), 0);
						markerX += offsetX;
						markerY += offsetY;
						marker.paint(g, markerX, markerY);
						markerY += markerHeight;
						drawArrow(g, direction, markerX, markerY);
						font.drawString(g, Integer.toString(unit.indicatorSlot),
								markerX + markerWidth,
								markerY - markerHeight + (markerHeight >> 1));
					}
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Sets hovered on every unit whose 30x24 box contains the pointer, in screen coordinates, and
	 * returns whether any matched. More than one unit can match. On tutorial step 0 while ready it
	 * returns at once, leaving the old flags untouched.
	 */
	private static boolean markHoveredUnits() {
		if (GameScheduler.ready && GameScheduler.step == 0) {
			return false;
		}

		boolean found = false;

		for (int i = 0; i < gameState.unitCount; i++) {
			Unit unit = gameState.units[i];
			int x = unit.screenX - camera.getViewX();
			int y = unit.screenY - camera.getViewY();
			unit.hovered = false;
			if (GameEngine.pointerX >= x - 15
					&& GameEngine.pointerX <= x + 15
					&& GameEngine.pointerY >= y - 12
					&& GameEngine.pointerY <= y + 12) {
				unit.hovered = true;
				found = true;
			}
		}

		return found;
	}

	/**
	 * Returns the first hovered unit in array order, or null; callers treat it as the unit under
	 * the cursor.
	 */
	private static Unit findSelectedUnit() {
		for (int i = 0; i < gameState.unitCount; i++) {
			if (gameState.units[i].hovered) {
				return gameState.units[i];
			}
		}

		return null;
	}

	/**
	 * Draws the current screen. Screens 1 and 5 draw map, units and menu, and 2 and 3 hand drawing
	 * to GameEngine. Screen 4 draws the map, units, selection bracket, command bar, dialog,
	 * cursor, tutorial pointer, overlay and goal ticks in that order. Screens 6 to 9 fill black
	 * and draw a text in a random colour.
	 */
	public final void renderScreen(Graphics g) {
		switch (screenId) {
		case 1:
			camera.paint(g);
			drawUnits(g);
			titleBanner.paint(g, GameEngine.viewWidth() >> 2,
					GameEngine.viewHeight() >> 3);
			menuPanel.paint(g);
			statusBar.paint(g, 0, 0);
			if (popupOverlay.animating) {
				popupOverlay.paint(g);
				return;
			}
			break;
		case 2:
		case 3:
			GameEngine.paintMap(g);
			return;
		case 4: {
			g.setClip(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			camera.paint(g);
			drawUnits(g);
			if (gameState.outcome == 0) {
				g.setClip(0, 0, 500, 500);
				int viewX = camera.getViewX();
				int viewY = camera.getViewY();
				Unit selected;
				if ((selected = findSelectedUnit()) != null) {
					int x = selected.screenX - viewX;
					int y = selected.screenY - viewY;
					g.setColor(16776960);
					// Two brackets frame the hovered unit's 30x24 box. selectionOffset moves both
					// inward and back to animate them.
					g.fillRect(x - 15 + selectionOffset, y - 12, 2, 24);
					g.fillRect(x - 15 + selectionOffset, y - 12 - 2, 4, 2);
					g.fillRect(x - 15 + selectionOffset, y + 12, 4, 2);
					g.fillRect(x + 15 - selectionOffset, y - 12, 2, 24);
					g.fillRect(x + 15 - selectionOffset - 2, y - 12 - 2,
							4, 2);
					g.fillRect(x + 15 - selectionOffset - 2, y + 12, 4, 2);
				}
			}
			commandBar.paint(g);
			dialogBox.paint(g, gameState.timeLeft, gameState.timeLimit);
			if (!CommandBar.open && gameState.outcome == 0) {
				int height = GameEngine.screenHeight;
				g.setClip(0, 0, 500, 500);
				int viewX = camera.getViewX();
				int viewY = camera.getViewY();
				// pointerX and pointerY are written here during drawing. markHoveredUnits in the
				// next update reads them, so hovering follows the cursor drawn on the previous
				// frame.
				int cursorX = GameEngine.cursorX - GameEngine.pixelsToGrid(viewX);
				int cursorY = GameEngine.cursorY - GameEngine.pixelsToGrid(viewY);
				GameEngine.pointerX = GameEngine.gridToPixels(cursorX);
				GameEngine.pointerY = GameEngine.gridToPixels(cursorY);
				// The cursor icon is skipped when it lies below the screen height in grid units.
				if (cursorY <= GameEngine.pixelsToGrid(height)) {
					cursorIcon.paint(g, cursorX, cursorY);
				}
			}
			if (GameScheduler.hasPointer && GameScheduler.pointerVisible) {
				drawArrow(g, GameScheduler.pointerDirection,
						GameScheduler.pointerX, GameScheduler.pointerY
								+ GameScheduler.counter);
			}
			if (overlay.animating) {
				overlay.paint(g);
			}
			// Goal ticks are drawn once the overlay has no queued text. Each met goal line gets a
			// tick at row (markerPos - scrollOffset) times the line height below textY, centred on
			// the line. The clip covers the box's text area plus a 16-pixel column to its left,
			// which holds the ticks, so lines scrolled out of the box are cut.
			if (goalsShown && !overlay.queue.hasItems()) {
				ScrollBox box = overlay;
				BitmapFont font = GameEngine.font;
				int iconWidth = tickIcon.width();
				int iconHeight = tickIcon.height();
				int iconShift = font.getHeight() - iconHeight >> 1;
				int iconX = box.x + (16 - iconWidth >> 1);
				g.setClip(box.textX - 16, box.textY, box.contentWidth + 16,
						box.contentHeight - (font.getHeight() - 1 - iconHeight >> 1));
				for (int i = 0; i < GameEngine.markerCount; i++) {
					if (GameEngine.markerPos[i] != -1 && GameEngine.markerShown[i]) {
						int iconY = font.getHeight() * (GameEngine.markerPos[i] - box.scrollOffset)
								+ box.textY + iconShift
								+ (font.getHeight() - 1 - iconHeight >> 1);
						tickIcon.paint(g, iconX, iconY);
					}
				}
				g.setClip(0, 0, GameEngine.viewWidth(), GameEngine.viewHeight());
			}
			return;
		}
		case 5:
			camera.paint(g);
			drawUnits(g);
			menuPanel.paint(g);
			statusBar.paint(g, 0, 0);
			if (popupOverlay.animating) {
				popupOverlay.paint(g);
			}
			break;
		case 6:
		case 7:
		case 8:
		case 9:
			g.setColor(0);
			g.fillRect(0, 0, GameEngine.screenWidth, GameEngine.screenHeight);
			g.setColor(GameEngine.randomRange(16777215));
			GameEngine.font.drawStringAligned(g,
					GameEngine.getString(570360153),
					GameEngine.screenWidth / 2,
					(GameEngine.screenHeight >> 1) + 12, 17);
			return;
		default:
			break;
		}
	}

	/**
	 * Stores the phase and runs its entry actions. Phase 2 closes the bar, empties the queues,
	 * queues a 1000 ms pause, a type 10 entry and the closing text, advances progress, clears the
	 * save for the current mode and writes settings. Phase 3 closes the bar and queues a 1000 ms
	 * pause and a message.
	 */
	private static void setPhase(byte newPhase) {
		phase = newPhase;
		switch (newPhase) {
		case 2:
			if (CommandBar.open) {
				setSelectionMode(false);
			}

			messages.clear();
			overlay.queue.clear();
			overlay.hide(false);
			goalsShown = false;
			messages.enqueue((byte) 4, 1000);
			messages.enqueueCommand((byte) 10);
			messages.enqueueEntry((byte) 5, 570360251, 570360247, 0);
			if (gameState.level == 34) {
				messages.enqueue((byte) 5, 570360249);
			}
			// Finishing the furthest unlocked level unlocks the next: finishing level 7 with
			// unlockedLevel 7 makes it 8. Reaching 35 sets gameCompleted before the cap of 34 is
			// applied.
			if (!GameEngine.unlocked[2]) {
				if (gameState.level == SaveManager.unlockedLevel) {
					SaveManager.unlockedLevel++;
				}
			} else if (gameState.level == SaveManager.unlockedLevel && 0 > SaveManager.unlockedLevel) {
				SaveManager.unlockedLevel++;
			}

			if (SaveManager.unlockedLevel == 35) {
				SaveManager.gameCompleted = true;
			}

			SaveManager.unlockedLevel = (byte) Math.min(SaveManager.unlockedLevel, 34);
			// A finished level drops the save for its own mode only, so a sandbox finish keeps the
			// story save and the reverse.
			if (sandboxMode) {
				SaveManager.hasSandboxSave = false;
				SaveManager.sandboxResumeFlag = false;
				SaveManager.sandboxResumeValue = 0;
			} else {
				SaveManager.hasSave = false;
				SaveManager.resumeFlag = false;
				SaveManager.resumeValue = 0;
			}

			SaveManager.saveSettings();
			break;
		case 3:
			if (CommandBar.open) {
				setSelectionMode(false);
			}

			messages.enqueue((byte) 4, 1000);
			messages.enqueue((byte) 5, 570360252);
			return;
		default:
			break;
		}
	}

	/**
	 * Records the previous screen, switches screenId, then runs the new screen's entry actions.
	 * These choose music mode 3 or 2 by useAltBgm, reset menus, and on screens 6 to 9 clear
	 * warmupLevel. Screens 7 and 8 always tear down the level, and screen 6 does so only when
	 * coming from 4 or 5.
	 */
	final void setScreen(int screen) {
		previousScreenId = screenId;
		screenId = screen;
		switch (screen) {
		// Entering screen 1 resets the menu. When no level is loaded it readies a backdrop Army
		// with 500000 workers, and it spreads unit stateTime over 0..8000 ms so the units' timers
		// start at differing values.
		case 1:
			if (!firstLaunch && GameEngine.unlocked[2]) {
				notices.enqueue((byte) 5, 0);
			}

			GameEngine.musicOff = false;
			statusBar.shown = false;
			ScrollMenu.selectedIndex = 0;
			ScrollMenu.active = false;
			ScrollMenu.menuType = 0;
			helpShown = false;
			if (!levelLoaded) {
				overlay.hide(false);
				messages.clear();
				CommandBar.resetSelection();
				setPhase((byte) 0);
				gameState.freeWorkers = 500000;
				gameState.workers = 500000;
			}

			for (int i = 0; i < gameState.unitCount; i++) {
				gameState.units[i].stateTime = GameEngine.randomRange(8000);
			}

			if (GameEngine.useAltBgm) {
				GameEngine.setMode(3);
				return;
			}
			GameEngine.setMode(2);
			return;
		case 2:
		case 3:
			if (GameEngine.useAltBgm) {
				GameEngine.setMode(3);
			} else {
				GameEngine.setMode(2);
			}

			GameEngine.initMap();
			return;
		case 4:
			if (GameEngine.useAltBgm) {
				GameEngine.setMode(3);
				return;
			}
			GameEngine.setMode(2);
			return;
		case 5:
			setMenuVisible(true);
			showDialog(statusBar, 570360096, 0, null, 4);
			ScrollMenu.menuType = 4;
			ScrollMenu.selectedIndex = 0;
			if (GameEngine.useAltBgm) {
				GameEngine.setMode(3);
				return;
			}
			GameEngine.setMode(2);
			break;
		// Screen 6 reached from play or pause unloads the level. From any other screen the loaded
		// level is kept and reused as the backdrop.
		case 6:
			GameEngine.warmupLevel = 0;
			if (previousScreenId != 4 && previousScreenId != 5) {
				break;
			}
			returnToMenu();
			return;
		case 7:
		case 8:
			GameEngine.warmupLevel = 0;
			returnToMenu();
			// Story and sandbox each start from a cleared level; the flag set here selects the
			// save slot and the rule set from then on.
			sandboxMode = screen == 8;
			return;
		case 9:
			GameEngine.warmupLevel = 0;
			return;
		default:
			break;
		}
	}

	/**
	 * refreshNeeded is set on every call, so the menu rebuilds on both showing and hiding.
	 */
	private static void setMenuVisible(boolean visible) {
		ScrollMenu.refreshNeeded = true;
		ScrollMenu.active = visible;
	}

	/**
	 * Opens or closes the command bar. The slide starts only while the overlay is idle. A hovered
	 * unit becomes the current item on tab 3, including when the bar is closing. On opening, it
	 * records the camera start and a target that puts the unit at screen centre, 12 pixels higher;
	 * update eases toward that target. Pan speed is reset in both cases.
	 */
	private static void setSelectionMode(boolean open) {
		if (!overlay.animating) {
			CommandBar.sliding = true;
		}

		CommandBar.open = open;
		Unit hovered = findSelectedUnit();
		CommandBar.focusing = false;
		if (!open) {
			CommandBar.currentItem = null;
			if (dialogBox.shown) {
				hideDialog(dialogBox);
			}
		} else {
			CommandBar.currentTab = 0;
			CommandBar.subIndex = 0;
			CommandBar.selectedIndex = 0;
		}

		if (hovered != null) {
			CommandBar.focusing = true;
			CommandBar.currentItem = hovered;
			CommandBar.currentTab = 3;
			if (CommandBar.open) {
				dragCameraX = camera.getViewX();
				dragCameraY = camera.getViewY();
				dragTargetX = hovered.screenX - (GameEngine.screenWidth >> 1);
				dragTargetY = hovered.screenY
						- ((GameEngine.screenHeight >> 1) - 12);
			}
		} else {
			CommandBar.currentItem = null;
		}

		CommandBar.refresh();
		panX = 0;
		panY = 0;
	}

	/**
	 * Hiding passes mode 5 and style 0; the panel itself is reset.
	 */
	private static void hideDialog(StatusPanel panel) {
		setDialog(panel, false, 0, 5, null, 0);
	}

	private static void showDialog(StatusPanel panel, int textId, int mode,
			String text, int style) {
		setDialog(panel, true, textId, mode, text, style);
	}

	/**
	 * Showing is skipped when the panel already has the same text, or the same positive textId, in
	 * the same style, which lets callers show a text every frame. animating is set only when
	 * visibility actually changes.
	 */
	private static void setDialog(StatusPanel panel, boolean visible, int textId,
			int mode, String text, int style) {
		if (visible) {
			if (text != null && panel.style == style
					&& panel.text.equals(text)) {
				return;
			}

			if (textId > 0 && panel.style == style && textId == panel.textId) {
				return;
			}

			panel.showMessage(textId, mode, text, style, false);
		} else {
			panel.reset();
		}

		if (panel.shown != visible) {
			panel.animating = true;
		}

		panel.shown = visible;
	}

	/**
	 * Handles one key event and returns false on every path. The command is replaced by the normal
	 * play command while skipInput is non-zero. Held keys then override key, and a later check
	 * wins: holding bits 64 and 128 gives 128. Menu screens navigate and choose items, map screens
	 * pass the key on, and play either drives the open command bar or handles unit selection,
	 * number keys, goals and the pause menu.
	 */
	final boolean handleKey(int command, int key, int flags) {
		if (GameEngine.skipInput != 0) {
			command = -951956506;
		}

		if (GameEngine.isKeyHeld(64) && !GameEngine.isKeyHeld(65536)) {
			key = 64;
		}

		if (GameEngine.isKeyHeld(32) && !GameEngine.isKeyHeld(16384)) {
			key = 32;
		}

		if (GameEngine.isKeyHeld(256) && !GameEngine.isKeyHeld(262144)) {
			key = 256;
		}

		if (GameEngine.isKeyHeld(128) && !GameEngine.isKeyHeld(4096)) {
			key = 128;
		}

		if (GameEngine.isKeyHeld(16777232) && !GameEngine.isKeyHeld(32768)) {
			key = 16;
		}

		if (GameEngine.isKeyHeld(10485760)) {
			key = 2097152;
		}

		switch (command) {
		case 1967276899:
			return false;
		default:
			screens: switch (screenId) {
			case 1:
			// Menu screens. Bit 128 moves the selection down, bit 256 moves it up, bit 16 chooses
			// the item, and 2097152 is back; each is taken as pressed when key equals it or it is
			// held.
			case 5: {
				if (key != 2097152 && !GameEngine.isKeyHeld(2097152)
						&& !GameEngine.isKeyHeld(8388608)) {
					if (!GameEngine.isKeyHeld(16) && key != 16
							&& !GameEngine.isKeyHeld(16777216)) {
						if (!GameEngine.isKeyHeld(256) && key != 256) {
							if (!GameEngine.isKeyHeld(128) && key != 128
									|| ScrollMenu.spinning) {
								break;
							}
							if (popupOverlay.animating && !popupOverlay.queue.busy) {
								popupOverlay.scrollDown();
								break;
							}
							if (ScrollMenu.active && !popupOverlay.animating) {
								int previous = ScrollMenu.selectedIndex;
								// Moving down wraps from the last item to 0. The spin animation
								// starts only when the index changed and the menu has more than
								// two items.
								if (++ScrollMenu.selectedIndex >= ScrollMenu.getItemCount()) {
									ScrollMenu.selectedIndex = 0;
								} else if (ScrollMenu.selectedIndex < 0) {
									ScrollMenu.selectedIndex = ScrollMenu.getItemCount() - 1;
								}
								if (previous != ScrollMenu.selectedIndex
										&& ScrollMenu.getItemCount() > 2) {
									ScrollMenu.spinning = true;
									ScrollMenu.spinMode = 1;
									ScrollMenu.angleOffset = 0;
								}
							}
							break;
						}
						if (!ScrollMenu.spinning) {
							if (popupOverlay.animating && !popupOverlay.queue.busy) {
								popupOverlay.scrollUp();
								break;
							}
							if (ScrollMenu.active && !popupOverlay.animating) {
								int previous = ScrollMenu.selectedIndex;
								ScrollMenu.selectedIndex = ScrollMenu.wrapIndex(
										ScrollMenu.selectedIndex, 1);
								if (previous != ScrollMenu.selectedIndex
										&& ScrollMenu.getItemCount() > 2) {
									ScrollMenu.spinning = true;
									ScrollMenu.spinMode = 0;
									ScrollMenu.angleOffset = 0;
								}
							}
						}
						break;
					}
					// With menu type 3 and a popup showing, confirm sets screenId to 0 directly
					// and leaves GameEngine.nextScreen at 33, bypassing setScreen.
					if (popupOverlay.animating && ScrollMenu.menuType == 3) {
						screenId = 0;
						GameEngine.nextScreen = 33;
						break;
					}
					// Confirm first closes an open popup. Once hidden, menu types 2, 8 and 9 fall
					// back to type 0.
					if (popupOverlay.animating) {
						if (popupOverlay.hide(false)) {
							if (!ScrollMenu.active) {
								setMenuVisible(true);
							}
							switch (ScrollMenu.menuType) {
							case 2:
								ScrollMenu.setMenuType(0);
								break;
							case 8:
							case 9:
								ScrollMenu.setMenuType(0);
								break;
							default:
								break;
							}
						}
						break;
					}
					if (!ScrollMenu.spinning && ScrollMenu.active) {
						int itemId = ScrollMenu.getCurrentItemId();
						if (screenId == 1) {
							switch (itemId) {
							case 0:
								// Item 0 opens sandbox mode through screen 8 only after
								// unlockedLevel reaches 3; otherwise it queues a notice.
								if (SaveManager.unlockedLevel >= 3) {
									setScreen(8);
									break;
								}
								notices.enqueue((byte) 5, 0);
								break;
							case 570360102:
								ScrollMenu.setMenuType(0);
								break;
							// The confirm item acts on the open menu type. Type 2 wipes all
							// progress flags and deletes record 1, type 3 queues a notice, and
							// types 8 and 9 change GameEngine's state to 31.
							case 570360106:
								switch (ScrollMenu.menuType) {
								case 2:
									hideDialog(statusBar);
									SaveManager.hasSave = false;
									SaveManager.hasSandboxSave = false;
									SaveManager.offscreenHintShown = false;
									SaveManager.resumeFlag = false;
									SaveManager.resumeValue = 0;
									SaveManager.sandboxResumeFlag = false;
									SaveManager.sandboxResumeValue = 0;
									SaveManager.unlockedLevel = 0;
									SaveManager.bonusLevel = 0;
									SaveManager.gameCompleted = false;
									SaveManager.bonusUnlocked = false;
									GameEngine.deleteRecord(1);
									setMenuVisible(false);
									notices.enqueue((byte) 5, 570360295);
									break;
								case 3:
									notices.enqueue((byte) 5, 570360327);
									break;
								case 8:
								case 9:
									GameEngine.changeState(31);
									break;
								default:
									break;
								}
								break;
							case 570360107:
								switch (ScrollMenu.menuType) {
								case 2:
								case 3:
								case 8:
								case 9:
									hideDialog(statusBar);
									ScrollMenu.setMenuType(0);
									break;
								default:
									break;
								}
								break;
							case 570360287:
								// The story map opens on screen 7 only while
								// GameEngine.unlocked[2] is false; otherwise a notice is queued.
								if (GameEngine.unlocked[2]) {
									notices.enqueue((byte) 5, 570360122);
									break;
								}
								setScreen(7);
								break;
							case 570360288:
								ScrollMenu.setMenuType(1);
								break;
							case 570360289:
								// The text for type 6 entries goes into labelText; updateMessages
								// shows whatever the buffer holds when the entry starts.
								labelText = null;
								labelText = new StringBuffer();
								ScrollBox.font = GameEngine.font;
								labelText.append(GameEngine.getString(570360092));
								labelText.append(GameEngine.bannerSuffix);
								labelText.append(GameEngine.getString(570360093));
								labelText.append(GameEngine.getString(570360094));
								notices.enqueueEntry((byte) 6, 0, 570360075, 0);
								setMenuVisible(false);
								break;
							case 570360290:
								labelText.delete(0, labelText.length());
								labelText.append(GameEngine.getString(570360090));
								if (GameEngine.freeMode) {
									labelText.append(GameEngine.getString(0));
								} else {
									labelText.append(GameEngine.getString(570360091));
								}
								notices.enqueueEntry((byte) 6, 0, 570360089, 0);
								setMenuVisible(false);
								break;
							case 570360291:
								showDialog(statusBar, 570360292, 0, null, 4);
								ScrollMenu.setMenuType(2);
								break;
							case 570360293:
								showDialog(statusBar, 570360294, 0, null, 4);
								ScrollMenu.setMenuType(3);
								break;
							case 570360463:
								if ("2".equals(GameEngine.playerId)) {
									GameEngine.changeState(31);
									break;
								}
								labelText.delete(0, labelText.length());
								labelText.append(GameEngine.getString(570360478));
								notices.enqueueEntry((byte) 6, 0, 0, 0);
								break;
							default:
								break;
							}
							break;
						}
						// Pause menu items on screen 5: resume, confirm prompts for quit (type 6)
						// and restart (type 7), save, goals and help.
						switch (itemId) {
						case 570360098:
							clearPanels();
							setScreen(4);
							break;
						case 570360101:
							showDialog(statusBar, 570360105, 0, null, 4);
							ScrollMenu.setMenuType(6);
							break;
						case 570360102:
							ScrollMenu.setMenuType(4);
							break;
						case 570360106:
							hideDialog(statusBar);
							switch (ScrollMenu.menuType) {
							case 6:
								setScreen(6);
								sandboxMode = false;
								break;
							case 7:
								// Restart reloads chosenLevel, returns to play and saves at once,
								// so the save reflects the fresh start.
								startLevel(chosenLevel);
								setScreen(4);
								saveGame();
								break;
							default:
								break;
							}
							break;
						case 570360107:
							hideDialog(statusBar);
							switch (ScrollMenu.menuType) {
							case 6:
							case 7:
								ScrollMenu.setMenuType(4);
								break;
							default:
								break;
							}
							break;
						case 570360108:
							// Saving is refused below story level 3, and after the level has
							// ended, in phases 2 and 3; each case queues its own notice.
							if (!sandboxMode && gameState.level < 3) {
								notices.enqueue((byte) 5, 570360110);
								break;
							}
							if (phase != 2 && phase != 3) {
								if (saveGame()) {
									notices.enqueue((byte) 5, 570360114);
									break;
								}
								notices.enqueue((byte) 5, 570360116);
								break;
							}
							notices.enqueue((byte) 5, 570360109);
							break;
						case 570360231:
							showDialog(statusBar, 570360232, 0, null, 4);
							ScrollMenu.setMenuType(7);
							break;
						case 570360281:
							queueGoals(notices, false);
							setMenuVisible(false);
							break;
						case 570360288:
							ScrollMenu.setMenuType(5);
							break;
						case 570360290:
							labelText.delete(0, labelText.length());
							labelText.append(GameEngine.getString(570360090));
							if (GameEngine.freeMode) {
								labelText.append(GameEngine.getString(0));
							} else {
								labelText.append(GameEngine.getString(570360091));
							}
							notices.enqueueEntry((byte) 6, 0, 570360089, 0);
							setMenuVisible(false);
							break;
						default:
							break;
						}
					}
					break;
				}
				// Back key. On screen 5 it returns to the pause menu from submenus, clears a popup
				// that is showing or pending, or resumes play. On screen 1 it returns to menu type
				// 0, or opens the exit prompt, type 3.
				if (popupOverlay.animating && ScrollMenu.menuType == 3) {
					screenId = 0;
					GameEngine.nextScreen = 33;
					break;
				}
				int itemId = ScrollMenu.getCurrentItemId();
				if (screenId == 5) {
					switch (itemId) {
					case 570360079:
					case 570360080:
					case 570360081:
					case 570360082:
					case 570360102:
					case 570360106:
					case 570360107:
						showDialog(statusBar, 570360096, 0, null, 4);
						ScrollMenu.setMenuType(4);
						break;
					case 570360108:
					case 570360281:
					case 570360290:
						// Back from these items resumes play only when no popup is showing or
						// pending; otherwise it clears the popup and keeps the menu open.
						System.currentTimeMillis();
						if (!popupOverlay.animating && !notices.busy
								&& notices.items.size() == 0
								&& popupOverlay.queue.items.size() == 0) {
							clearPanels();
							setScreen(4);
							break;
						}
						notices.clear();
						popupOverlay.queue.clear();
						popupOverlay.hide(true);
						setMenuVisible(true);
						break;
					default:
						clearPanels();
						setScreen(4);
						break;
					}
					break;
				}
				switch (itemId) {
				case 570360079:
				case 570360080:
				case 570360081:
				case 570360082:
				case 570360102:
				case 570360107:
					hideDialog(statusBar);
					ScrollMenu.setMenuType(0);
					break;
				case 570360106:
					hideDialog(statusBar);
					switch (ScrollMenu.menuType) {
					case 2:
					case 8:
					case 9:
						if (!popupOverlay.animating && !notices.busy
								&& notices.items.size() == 0
								&& popupOverlay.queue.items.size() == 0) {
							ScrollMenu.setMenuType(0);
							break;
						}
						notices.clear();
						popupOverlay.queue.clear();
						popupOverlay.hide(true);
						setMenuVisible(true);
						ScrollMenu.setMenuType(0);
						break;
					default:
						ScrollMenu.setMenuType(0);
						break;
					}
					break;
				case 570360289:
				case 570360290:
					if (!popupOverlay.animating && !notices.busy
							&& notices.items.size() == 0
							&& popupOverlay.queue.items.size() == 0) {
						showDialog(statusBar, 570360294, 0, null, 4);
						ScrollMenu.setMenuType(3);
						break;
					}
					notices.clear();
					popupOverlay.queue.clear();
					popupOverlay.hide(true);
					setMenuVisible(true);
					break;
				default:
					if (popupOverlay.animating) {
						popupOverlay.hide(true);
						break;
					}
					showDialog(statusBar, 570360294, 0, null, 4);
					ScrollMenu.setMenuType(3);
					break;
				}
				break;
			}
			case 2:
			case 3:
				GameEngine.handleMapKey(key);
				break;
			case 4: {
				if (levelLoaded) {
					// Keys while the command bar is open, idle and not sliding. Bit 16 runs the
					// selected option through the tutorial gates, 32 and 64 change tab, and 128
					// and 256 move through the options. Breaking out of menuKeys skips the bar
					// refresh and falls to the screen-wide keys below.
					menuKeys: {
						if (CommandBar.open && !CommandBar.sliding && !overlay.animating) {
							switch (command) {
							case -951956506:
								switch (key) {
								case 16:
									// hasSelection being true means there is nothing to choose, or
									// a job or purchase is already running, so the select key does
									// nothing.
									if (!CommandBar.scrolling && !hasSelection()) {
										// tutorial steps only accept the expected action
										if (GameScheduler.ready && GameScheduler.step == 3) {
											// Step 3 needs the unit tab, option 0 of the recruit
											// list and the site option 9 on a kind 0 unit. Each
											// mismatch shows its own text instead of acting.
											if (CommandBar.currentTab != 3) {
												showDialog(dialogBox, 570360297, 1, null, 2);
												break;
											}
											if (CommandBar.subIndex == 1 && CommandBar.selectedIndex != 0) {
												showDialog(dialogBox, 570360299, 1, null, 2);
												break;
											}
											if (GameEngine.siteOptions[CommandBar.selectedIndex] != 9) {
												showDialog(dialogBox, 570360298, 1, null, 2);
												break;
											}
											if (CommandBar.currentItem.kind != 0) {
												showDialog(dialogBox, 570360298, 1, null, 2);
												break;
											}
										} else {
											// Steps 7 and 8 ignore the select key. Steps 9 to 16
											// each require their own tab or option before the
											// action runs.
											if (GameScheduler.ready && GameScheduler.step == 7
													|| GameScheduler.ready && GameScheduler.step == 8) {
												break;
											}
											if (GameScheduler.ready && GameScheduler.step == 9) {
												if (CommandBar.currentTab != 3) {
													showDialog(dialogBox, 570360297, 1, null, 2);
													break;
												}
											} else if (GameScheduler.ready && GameScheduler.step == 10) {
												if (CommandBar.currentTab != 3) {
													showDialog(dialogBox, 570360297, 1, null, 2);
													break;
												}
												if (GameEngine.buildingOptions[CommandBar.selectedIndex] != 1) {
													showDialog(dialogBox, 570360303, 1, null, 2);
													break;
												}
											} else if (GameScheduler.ready && GameScheduler.step == 14) {
												if (CommandBar.currentTab != 3) {
													showDialog(dialogBox, 570360297, 1, null, 2);
													break;
												}
												if (CommandBar.subIndex == 1 && CommandBar.selectedIndex != 0) {
													showDialog(dialogBox, 570360299, 1, null, 2);
													break;
												}
												if (GameEngine.siteOptions[CommandBar.selectedIndex] != 9) {
													showDialog(dialogBox, 570360298, 1, null, 2);
													break;
												}
											} else if (GameScheduler.ready && GameScheduler.step == 16) {
												if (CommandBar.currentTab != 2) {
													showDialog(dialogBox, 570360305, 1, null, 2);
													break;
												}
											} else if (GameScheduler.ready && GameScheduler.step == 15
													&& CommandBar.currentTab != 3) {
												showDialog(dialogBox, 570360305, 1, null, 2);
												break;
											}
										}
										// Step 17 ignores selection while the unit is in state 5
										// or 0. Step 18 ignores it always, step 19 needs option 0
										// on a unit not in state 5, and step 20 only shows a text.
										if (GameScheduler.ready && GameScheduler.step == 17) {
											if (CommandBar.currentTab != 3) {
												showDialog(dialogBox, 570360297, 1, null, 2);
												break;
											}
											if (CommandBar.subIndex == 0
													&& GameEngine.siteOptions[CommandBar.selectedIndex] != 9) {
												showDialog(dialogBox, 570360298, 1, null, 2);
												break;
											}
											if (CommandBar.currentItem.state == 5
													|| CommandBar.currentItem.state == 0) {
												break;
											}
										} else {
											if (GameScheduler.ready && GameScheduler.step == 18) {
												break;
											}
											if (GameScheduler.ready && GameScheduler.step == 19) {
												if (CommandBar.currentTab != 3) {
													showDialog(dialogBox, 570360297, 1, null, 2);
													break;
												}
												if (GameEngine.buildingOptions[CommandBar.selectedIndex] != 0) {
													showDialog(dialogBox, 570360306, 1, null, 2);
													break;
												}
												if (CommandBar.currentItem.state == 5) {
													showDialog(dialogBox, 570360306, 1, null, 2);
													break;
												}
											} else if (GameScheduler.ready && GameScheduler.step == 20) {
												showDialog(dialogBox, 570360320, 1, null, 2);
												break;
											}
										}
										switch (CommandBar.currentTab) {
										case 0:
											if (!CommandBar.sliding) {
											}
											break;
										case 1:
											// Hiring charges gold up front. The wait is halved
											// when the Army has any unit matching (1, 2, 0): a
											// 20000 ms duration becomes 10000. hireDuration keeps
											// the starting time for the bar's display.
											if (!gameState.hiringWorkers) {
												byte option = CommandBar.selectedIndex;
												int percent = 100;
												int result;
												if (gameState.gold < gameState.hireCost(option)) {
													result = 1;
												} else {
													gameState.gold -= gameState.hireCost(option);
													gameState.hireOption = option;
													gameState.hiringWorkers = true;
													if (gameState.countMatchingTriple(1, 2, 0) > 0) {
														percent = 50;
													}
													gameState.hireTimer = GameEngine.scalePercent(
															GameEngine.hireDurations[option], percent);
													gameState.hireDuration = gameState.hireTimer;
													result = 0;
												}
												if (result != 0) {
													showFailureMessage(result);
													break;
												}
												if (GameEngine.workerAmounts[gameState.hireOption] > 1) {
													dialogBox.showText(570360201, 2);
													break;
												}
												dialogBox.showText(570360200, 2);
											}
											break;
										case 2:
											// Buying materials follows the same rules, with the
											// (1, 2, 2) unit halving the wait and 1000 ms taken
											// off below level 3.
											if (!gameState.buyingMaterials) {
												byte option = CommandBar.selectedIndex;
												int percent = 100;
												int result;
												if (gameState.gold < gameState.materialCost(option)) {
													result = 1;
												} else {
													gameState.gold -= gameState.materialCost(option);
													gameState.materialOption = option;
													gameState.buyingMaterials = true;
													if (gameState.countMatchingTriple(1, 2, 2) > 0) {
														percent = 50;
													}
													gameState.materialTimer = GameEngine.scalePercent(
															GameEngine.materialDurations[option], percent);
													if (gameState.level < 3) {
														gameState.materialTimer -= 1000;
													}
													gameState.materialDuration = gameState.materialTimer;
													result = 0;
												}
												if (result != 0) {
													showFailureMessage(result);
													break;
												}
												dialogBox.showText(570360199, 2);
											}
											break;
										case 3:
											switch (CommandBar.currentItem.state) {
											case 0:
												switch (GameEngine.buildingOptions[CommandBar.selectedIndex]) {
												case 0:
													if (GameScheduler.step != 9 && GameScheduler.step != 10) {
														listForSale();
														dialogBox.showText(570360206, 2);
													}
													break;
												// Upgrade result codes: 6 at max level, 5 short of
												// both, 4 short of materials, 2 short of workers.
												// Both the total and the free workers must cover the
												// cost.
												case 1: {
													byte typeIndex = CommandBar.currentItem.typeIndex;
													byte level = CommandBar.currentItem.level;
													boolean lacksWorkers = false;
													boolean lacksMaterials = false;
													int result;
													if (level >= CommandBar.currentItem.maxLevel()) {
														result = 6;
													} else {
														if (gameState.workers < GameEngine.upgradeWorkerCost[typeIndex][level]) {
															lacksWorkers = true;
														}
														if (gameState.freeWorkers < GameEngine.upgradeWorkerCost[typeIndex][level]) {
															lacksWorkers = true;
														}
														if (gameState.materials < GameEngine.upgradeMaterialCost[typeIndex][level]) {
															lacksMaterials = true;
														}
														if (lacksMaterials && lacksWorkers) {
															result = 5;
														} else if (lacksMaterials) {
															result = 4;
														} else if (lacksWorkers) {
															result = 2;
														} else {
															gameState.freeWorkers -= GameEngine.upgradeWorkerCost[typeIndex][level];
															gameState.materials -= GameEngine.upgradeMaterialCost[typeIndex][level];
															CommandBar.currentItem.setState((byte) 9, 0);
															result = 0;
														}
													}
													if (result != 0) {
														showFailureMessage(result);
														break;
													}
													dialogBox.showText(570360169, 2);
													break;
												}
												case 2: {
													int result;
													if ((result = checkBuildCost()) != 0) {
														showFailureMessage(result);
														break;
													}
													dialogBox.showText(570360167, 2);
													break;
												}
												case 3: {
													int result;
													if ((result = startDismantle()) != 0) {
														showFailureMessage(result);
														break;
													}
													dialogBox.showText(570360166, 2);
													break;
												}
												// Fortify result codes: 7 locked, 8 no unit matching
												// (1, 2, 0), 9 already secured, 2 short of workers.
												// Only the workers are charged; updateUnits returns
												// them when state 12 ends.
												case 4: {
													byte typeIndex = CommandBar.currentItem.typeIndex;
													boolean lacksWorkers = false;
													int result;
													if (GameEngine.unlockLevel(4) > gameState.level) {
														result = 7;
													} else if (gameState.countMatchingTriple(1, 2, 0) == 0) {
														result = 8;
													} else if (CommandBar.currentItem.secured) {
														result = 9;
													} else {
														if (gameState.workers < GameEngine.fortifyCost[typeIndex]) {
															lacksWorkers = true;
														}
														if (gameState.freeWorkers < GameEngine.fortifyCost[typeIndex]) {
															lacksWorkers = true;
														}
														if (lacksWorkers) {
															result = 2;
														} else {
															gameState.freeWorkers -= GameEngine.fortifyCost[typeIndex];
															CommandBar.currentItem.setState((byte) 12, 0);
															result = 0;
														}
													}
													if (result != 0) {
														showFailureMessage(result);
														break;
													}
													dialogBox.showText(570360168, 2);
													break;
												}
												// Guard result codes: 7 locked, 10 no unit matching
												// (1, 2, 2), 11 already guarded, 1 short of gold, 6
												// at level 4 or more. A guard is immediate, with no
												// timed state.
												case 5: {
													byte typeIndex = CommandBar.currentItem.typeIndex;
													byte level = CommandBar.currentItem.level;
													int result;
													if (GameEngine.unlockLevel(5) > gameState.level) {
														result = 7;
													} else if (gameState.countMatchingTriple(1, 2, 2) == 0) {
														result = 10;
													} else if (CommandBar.currentItem.guarded) {
														result = 11;
													} else if (gameState.gold < GameEngine.guardCosts[typeIndex]) {
														result = 1;
													} else if (level >= 4) {
														result = 6;
													} else {
														gameState.gold -= GameEngine.guardCosts[typeIndex];
														CommandBar.currentItem.guarded = true;
														gameState.guardsHired++;
														result = 0;
													}
													if (result != 0) {
														showFailureMessage(result);
														break;
													}
													dialogBox.showText(570360202, 2);
													break;
												}
												default:
													break;
												}
												break;
											// Only typeIndex 1 units of this state get the halt
											// and resume lists; any other type goes straight to
											// dismantling.
											case 1:
												switch (CommandBar.currentItem.typeIndex) {
												case 1:
													if (!CommandBar.currentItem.halted) {
														switch (GameEngine.haltOptions[CommandBar.selectedIndex]) {
														case 3: {
															int result;
															if ((result = startDismantle()) != 0) {
																showFailureMessage(result);
																break;
															}
															dialogBox.showText(570360166, 2);
															break;
														}
														case 12:
															if (gameState.level >= GameEngine.unlockLevel(12)) {
																CommandBar.currentItem.halted = true;
																dialogBox.showText(570360227, 2);
																break;
															}
															dialogBox.showText(570360283, 2);
															break;
														default:
															break;
														}
														break;
													}
													switch (GameEngine.resumeOptions[CommandBar.selectedIndex]) {
													case 3: {
														int result;
														if ((result = startDismantle()) != 0) {
															showFailureMessage(result);
															break;
														}
														dialogBox.showText(570360166, 2);
														break;
													}
													case 13:
														CommandBar.currentItem.halted = false;
														dialogBox.showText(570360229, 2);
														break;
													default:
														break;
													}
													break;
												default: {
													int result;
													if ((result = startDismantle()) != 0) {
														showFailureMessage(result);
														break;
													}
													dialogBox.showText(570360166, 2);
													break;
												}
												}
												break;
											case 2:
												switch (CommandBar.subIndex) {
												case 0:
													switch (GameEngine.siteOptions[CommandBar.selectedIndex]) {
													case 0:
														listForSale();
														dialogBox.showText(570360208, 2);
														break;
													case 9:
														CommandBar.openSubTab(1);
														break;
													case 10:
														CommandBar.openSubTab(2);
														break;
													default:
														break;
													}
													break;
												case 1:
													switch (CommandBar.selectedIndex) {
													case 6:
														CommandBar.openSubTab(0);
														break;
													default: {
														byte option = CommandBar.selectedIndex;
														Unit target = CommandBar.currentItem;
														// The option index is also the new typeIndex.
														// Attempts with option 0 are counted before the
														// checks, so failed attempts still count for
														// tutorial step 14.
														if (option == 0) {
															gameState.recruitAttempts++;
														}
														int result;
														if (target == null) {
															result = 12;
														} else if (!sandboxMode && GameEngine.recruitUnlock[option] > gameState.level) {
															result = 7;
														} else if (gameState.workers < GameEngine.recruitWorkerCost[option]) {
															result = 2;
														} else if (gameState.freeWorkers < GameEngine.recruitWorkerCost[option]) {
															result = 3;
														} else if (gameState.materials < GameEngine.recruitMaterialCost[option]) {
															result = 4;
														} else {
															gameState.freeWorkers -= GameEngine.recruitWorkerCost[option];
															gameState.materials -= GameEngine.recruitMaterialCost[option];
															target.kind = 1;
															target.typeIndex = option;
															target.setState((byte) 10, 0);
															// On levels 3 and 4 an extra message is queued when
															// few such units would remain outside states 3 and 4
															// after this recruit.
															if (gameState.level == 3 && option == 0 && !sandboxMode) {
																if (gameState.countMatchingPair((byte) 1, (byte) 1)
																		- gameState.countMatchingTriple(3, 1, 1) < 1) {
																	messages.enqueue((byte) 5, 570360308);
																}
															} else if (gameState.level == 4 && option == 0
																	&& gameState.countPairs(1, 1)
																			- gameState.countMatchingTriple(3, 1, 1)
																			- gameState.countMatchingTriple(4, 1, 1) <= 2
																	&& !sandboxMode) {
																messages.enqueue((byte) 5, 570360309);
															}
															result = 0;
														}
														if (result != 0) {
															showFailureMessage(result);
															break;
														}
														dialogBox.showText(570360195, 2);
														CommandBar.subIndex = 0;
														break;
													}
													}
													break;
												case 2:
													switch (CommandBar.selectedIndex) {
													case 3:
														CommandBar.openSubTab(0);
														break;
													default: {
														// Conversion picks the new type through
														// GameEngine.convertType and charges the cost tables
														// at costIndex. The workers are returned in
														// updateUnits when state 10 ends.
														byte convertType = GameEngine.convertType(gameState.level,
																CommandBar.selectedIndex);
														Unit target = CommandBar.currentItem;
														byte costIndex = GameEngine.convertType(gameState.level,
																convertType);
														int result;
														if (target == null) {
															result = 12;
														} else if (GameEngine.convertUnlock[costIndex] > gameState.level && !sandboxMode) {
															result = 7;
														} else if (gameState.workers < GameEngine.convertWorkerCost[costIndex]) {
															result = 2;
														} else if (gameState.freeWorkers < GameEngine.convertWorkerCost[costIndex]) {
															result = 3;
														} else if (gameState.materials < GameEngine.convertMaterialCost[costIndex]) {
															result = 4;
														} else {
															gameState.freeWorkers -= GameEngine.convertWorkerCost[costIndex];
															gameState.materials -= GameEngine.convertMaterialCost[costIndex];
															target.kind = 2;
															target.typeIndex = convertType;
															target.setState((byte) 10, 0);
															result = 0;
														}
														if (result != 0) {
															showFailureMessage(result);
															break;
														}
														dialogBox.showText(570360195, 2);
														break;
													}
													}
													break;
												default:
													break;
												}
												break;
											// Repair pays the unit's getValue(0) in gold. Kind 0
											// units go to state 2 and others to state 0, and only
											// kind 1 repairs count toward repairsDone.
											case 4: {
												int gold = gameState.gold;
												Unit target = CommandBar.currentItem;
												int result;
												if (gold < target.getValue(0)) {
													result = 1;
												} else {
													gameState.gold -= CommandBar.currentItem.getValue(0);
													if (CommandBar.currentItem.kind == 0) {
														CommandBar.currentItem.setState((byte) 2, 0);
													} else {
														CommandBar.currentItem.setState((byte) 0, 0);
													}
													if (CommandBar.currentItem.kind == 1) {
														gameState.repairsDone++;
													}
													result = 0;
												}
												if (result != 0) {
													showFailureMessage(result);
													break;
												}
												switch (CommandBar.currentItem.kind) {
												case 0:
													dialogBox.showText(570360224, 2);
													break;
												case 1:
													dialogBox.showText(570360225, 2);
													break;
												default:
													break;
												}
												break;
											}
											// Cancels a listing: kind 0 returns to state 2 and
											// others to state 0, and the option index goes back to
											// the top.
											case 5:
												if (CommandBar.currentItem.kind == 0) {
													CommandBar.currentItem.setState((byte) 2, 0);
												} else {
													CommandBar.currentItem.setState((byte) 0, 0);
												}
												CommandBar.selectedIndex = 0;
												if (CommandBar.currentItem.kind == 0) {
													dialogBox.showText(570360209, 2);
													break;
												}
												dialogBox.showText(570360207, 2);
												break;
											case 6:
												switch (GameEngine.ruinOptions[CommandBar.selectedIndex]) {
												case 2: {
													int result;
													if ((result = checkBuildCost()) != 0) {
														showFailureMessage(result);
														break;
													}
													dialogBox.showText(570360167, 2);
													break;
												}
												case 3: {
													int result;
													if ((result = startDismantle()) != 0) {
														showFailureMessage(result);
														break;
													}
													dialogBox.showText(570360166, 2);
													break;
												}
												default:
													break;
												}
												break;
											case 7: {
												int demand = CommandBar.currentItem.demandAmount;
												int result;
												if (gameState.gold < demand) {
													result = 1;
												} else {
													gameState.gold -= demand;
													CommandBar.currentItem.setState((byte) 0, 0);
													result = 0;
												}
												if (result != 0) {
													showFailureMessage(result);
													break;
												}
												dialogBox.showText(570360217, 2);
												break;
											}
											// Accepting an offer adds its amount and moves the
											// unit to state 3. Declining lists it for sale, except
											// during tutorial step 21, which blocks declining.
											case 13:
												switch (GameEngine.offerOptions[CommandBar.selectedIndex]) {
												case 7:
													dialogBox.showText(570360212, 2);
													gameState.offersAccepted++;
													gameState.gold += CommandBar.currentItem.offerAmount;
													CommandBar.currentItem.setState((byte) 3, 0);
													break;
												case 8:
													if (GameScheduler.ready && GameScheduler.step == 21) {
														showDialog(dialogBox, 570360321, 1, null, 2);
														break;
													}
													dialogBox.showText(570360213, 2);
													listForSale();
													CommandBar.selectedIndex = 0;
													break;
												default:
													break;
												}
												break;
											default:
												break;
											}
											break;
										default:
											break;
										}
									}
									break;
								case 32: {
									if (GameScheduler.ready && GameScheduler.step == 16) {
										break menuKeys;
									}
									// With a unit selected there are four tabs, otherwise three,
									// and moving right wraps: tab 2 with no unit goes to 0.
									// Tutorial step 16 locks the tabs. The hint panel is hidden on
									// tab 0 and on the unit tab for a state 3 unit.
									int tabCount = 4;
									if (CommandBar.currentItem == null) {
										tabCount--;
									}
									if (CommandBar.currentTab == tabCount - 1) {
										CommandBar.currentTab = 0;
									} else {
										CommandBar.currentTab++;
									}
									if (CommandBar.currentTab == 0) {
										hideDialog(dialogBox);
									} else if (CommandBar.currentTab == 3
											&& CommandBar.currentItem.state == 3) {
										hideDialog(dialogBox);
									}
									CommandBar.resetSelection();
									break;
								}
								case 64: {
									if (GameScheduler.ready && GameScheduler.step == 16) {
										break menuKeys;
									}
									int tabCount = 4;
									if (CommandBar.currentItem == null) {
										tabCount--;
									}
									if (CommandBar.currentTab == 0) {
										CommandBar.currentTab = tabCount - 1;
									} else {
										CommandBar.currentTab--;
									}
									if (CommandBar.currentTab == 0) {
										hideDialog(dialogBox);
									} else if (CommandBar.currentTab == 3
											&& CommandBar.currentItem.state == 3) {
										hideDialog(dialogBox);
									}
									CommandBar.resetSelection();
									break;
								}
								case 128:
									if (!CommandBar.scrolling) {
										if (hasSelection()) {
											break menuKeys;
										}
										byte previous = CommandBar.selectedIndex;
										// Moving down wraps at itemCount. The scroll animation
										// runs only when the index changed and, on the unit tab,
										// the state has more than two options.
										if (++CommandBar.selectedIndex >= CommandBar.itemCount()) {
											CommandBar.selectedIndex = 0;
										} else if (CommandBar.selectedIndex < 0) {
											CommandBar.selectedIndex = (byte) (CommandBar.itemCount() - 1);
										}
										if (previous != CommandBar.selectedIndex
												&& (CommandBar.currentItem == null || CommandBar.currentTab != 3
														|| GameEngine.stateOptionCounts[CommandBar.currentItem.state] > 2)) {
											CommandBar.scrolling = true;
											CommandBar.scrollDirection = 1;
										}
									}
									break;
								case 256:
									if (!CommandBar.scrolling) {
										if (hasSelection()) {
											break menuKeys;
										}
										byte previous = CommandBar.selectedIndex;
										CommandBar.selectedIndex = CommandBar.stepBack(CommandBar.currentTab,
												CommandBar.selectedIndex, 1);
										if (previous != CommandBar.selectedIndex
												&& (CommandBar.currentItem == null || CommandBar.currentTab != 3
														|| GameEngine.stateOptionCounts[CommandBar.currentItem.state] > 2)) {
											CommandBar.scrolling = true;
											CommandBar.scrollDirection = 0;
										}
									}
									break;
								default:
									break;
								}
								break;
							default:
								break;
							}
							CommandBar.refresh();
						} else if (!overlay.animating && GameEngine.touchCount == 0) {
							panX = 0;
							panY = 0;
						}
					}
					// next is the screen switched to at the end; it is set only by paths that
					// break out of the inner switch instead of the screens block.
					int next;
					switch (command) {
					case 1411673571:
						next = 5;
						break;
					default:
						// Number-key bits pick indicator numbers 0 to 9 through selectUnitSlot.
						// With cheatsEnabled, four of them also change time, resources, unlocks or
						// the phase.
						if (GameEngine.isKeyHeld(1048576)) {
							selectUnitSlot(0);
							break screens;
						}
						if (GameEngine.isKeyHeld(524288)) {
							selectUnitSlot(1);
							break screens;
						}
						if (GameEngine.isKeyHeld(262144)) {
							selectUnitSlot(2);
							break screens;
						}
						if (GameEngine.isKeyHeld(131072)) {
							selectUnitSlot(3);
							break screens;
						}
						if (GameEngine.isKeyHeld(65536)) {
							selectUnitSlot(4);
							break screens;
						}
						if (GameEngine.isKeyHeld(32768)) {
							selectUnitSlot(5);
							break screens;
						}
						if (GameEngine.isKeyHeld(16384)) {
							if (GameEngine.cheatsEnabled) {
								gameState.timeLeft -= 100000;
							}
							selectUnitSlot(6);
							break screens;
						}
						if (GameEngine.isKeyHeld(8192)) {
							if (GameEngine.cheatsEnabled) {
								gameState.gold += 100000;
								gameState.freeWorkers += 2;
								gameState.workers += 2;
								gameState.freeWorkers = Math.min(gameState.freeWorkers, 50);
								gameState.workers = Math.min(gameState.workers, 50);
								gameState.materials += 5000;
							}
							selectUnitSlot(7);
							break screens;
						}
						if (GameEngine.isKeyHeld(4096)) {
							if (GameEngine.cheatsEnabled) {
								SaveManager.unlockedLevel = 34;
							}
							selectUnitSlot(8);
							break screens;
						}
						if (GameEngine.isKeyHeld(2048)) {
							selectUnitSlot(9);
							if (GameEngine.cheatsEnabled) {
								setPhase((byte) 2);
							}
							break screens;
						}
						if (!GameEngine.isKeyHeld(1024) && key != 1024) {
							// Bit 512 toggles the command bar once play time has started. Tutorial
							// steps 6 and 9 to 21 block it with a text, step 7 ignores it, and
							// step 8 requires a hovered unit in state 4.
							if (GameEngine.isKeyHeld(512)) {
								if (GameScheduler.ready) {
									if (GameScheduler.step == 6) {
										showDialog(dialogBox, 570360300, 1, null, 2);
										break screens;
									}
									if (GameScheduler.step == 7) {
										break screens;
									}
									if (GameScheduler.step == 8) {
										Unit hovered;
										if ((hovered = findSelectedUnit()) == null) {
											showDialog(dialogBox, 570360301, 1, null, 2);
											break screens;
										}
										if (hovered.state != 4) {
											showDialog(dialogBox, 570360301, 1, null, 2);
											break screens;
										}
									} else {
										if (GameScheduler.step == 9) {
											showDialog(dialogBox, 570360302, 1, null, 2);
											break screens;
										}
										if (GameScheduler.step == 10) {
											showDialog(dialogBox, 570360303, 1, null, 2);
											break screens;
										}
										if (GameScheduler.step == 15) {
											showDialog(dialogBox, 570360305, 1, null, 2);
											break screens;
										}
										if (GameScheduler.step == 16) {
											showDialog(dialogBox, 570360323, 1, null, 2);
											break screens;
										}
										if (GameScheduler.step == 17) {
											showDialog(dialogBox, 570360326, 1, null, 2);
											break screens;
										}
										if (GameScheduler.step == 18) {
											showDialog(dialogBox, 570360326, 1, null, 2);
											break screens;
										}
										if (GameScheduler.step == 19) {
											showDialog(dialogBox, 570360306, 1, null, 2);
											break screens;
										}
										if (GameScheduler.step == 20) {
											showDialog(dialogBox, 570360320, 1, null, 2);
											break screens;
										}
										if (GameScheduler.step == 21) {
											showDialog(dialogBox, 570360321, 1, null, 2);
											break screens;
										}
									}
								}
								if (!CommandBar.sliding && !overlay.animating
										&& !overlay.queue.busy && gameState.elapsed > 0) {
									setSelectionMode(!CommandBar.open);
								}
								break screens;
							}
							if (key == 256) {
								if (overlay.animating) {
									overlay.scrollUp();
								}
								break screens;
							}
							if (key == 128) {
								if (overlay.animating) {
									overlay.scrollDown();
								}
								break screens;
							}
							// Confirm key. In phase 0 it closes a showing overlay, or opens the
							// bar on a unit, subject to the tutorial's unit requirements at steps
							// 2, 3, 6, 7, 8 and 14. In phase 2 it leaves for the map once the last
							// message is dismissed, and in phase 3 it leaves at once. The map is
							// screen 8 in sandbox mode, 7 otherwise.
							if (!GameEngine.isKeyHeld(2097152) && key != 2097152
									&& !GameEngine.menuKeyLatched) {
								if (!GameEngine.isKeyHeld(16777232) && key != 16) {
									break screens;
								}
								switch (phase) {
								case 0:
									if (overlay.animating) {
										boolean closed = overlay.hide(false);
										if (goalsShown && closed) {
											goalsQueued = false;
											goalsShown = false;
										}
										break screens;
									}
									if (!CommandBar.sliding && !CommandBar.open
											&& !overlay.queue.busy && gameState.elapsed > 0) {
										if (GameScheduler.ready
												&& (GameScheduler.step == 2 || GameScheduler.step == 3)) {
											if (findSelectedUnit() == null) {
												showDialog(dialogBox, 570360296, 1, null, 2);
												break screens;
											}
											if (findSelectedUnit().kind != 0) {
												showDialog(dialogBox, 570360296, 1, null, 2);
												break screens;
											}
										} else {
											if (GameScheduler.ready && GameScheduler.step == 6) {
												showDialog(dialogBox, 570360300, 1, null, 2);
												break screens;
											}
											if (GameScheduler.ready
													&& (GameScheduler.step == 8 || GameScheduler.step == 7)) {
												if (findSelectedUnit() == null) {
													showDialog(dialogBox, 570360301, 1, null, 2);
													break screens;
												}
												if (findSelectedUnit().state != 4) {
													showDialog(dialogBox, 570360301, 1, null, 2);
													break screens;
												}
											} else if (GameScheduler.ready && GameScheduler.step == 14) {
												if (findSelectedUnit() == null) {
													showDialog(dialogBox, 570360304, 1, null, 2);
													break screens;
												}
												if (findSelectedUnit().kind != 0
														|| findSelectedUnit().state != 2) {
													showDialog(dialogBox, 570360304, 1, null, 2);
													break screens;
												}
											}
										}
										setSelectionMode(true);
									}
									break screens;
								case 2:
									if (overlay.animating) {
										if (overlay.hide(false) && messages.items.size() == 1) {
											next = sandboxMode ? 8 : 7;
											break;
										}
										break screens;
									}
									if (!messages.busy && messages.items.size() == 0) {
										next = sandboxMode ? 8 : 7;
										break;
									}
									break screens;
								case 3:
									next = sandboxMode ? 8 : 7;
									break;
								default:
									break screens;
								}
								break;
							}
							// Back key. In phase 0 it closes an open bar, except during tutorial
							// steps 9 to 21, where it pauses instead. With the bar closed it goes
							// to the pause menu, and phases 2 and 3 also pause.
							switch (phase) {
							case 0:
								if (CommandBar.open && !overlay.animating && !CommandBar.sliding) {
									if (GameScheduler.ready && GameScheduler.step == 9) {
										next = 5;
										break;
									}
									if (GameScheduler.ready && GameScheduler.step == 10) {
										next = 5;
										break;
									}
									if (GameScheduler.ready && GameScheduler.step == 15) {
										next = 5;
										break;
									}
									if (GameScheduler.ready && GameScheduler.step == 16) {
										next = 5;
										break;
									}
									if (GameScheduler.ready && GameScheduler.step == 17) {
										next = 5;
										break;
									}
									if (GameScheduler.ready && GameScheduler.step == 18) {
										next = 5;
										break;
									}
									if (GameScheduler.ready && GameScheduler.step == 19) {
										next = 5;
										break;
									}
									if (GameScheduler.ready && GameScheduler.step == 20) {
										next = 5;
										break;
									}
									if (GameScheduler.ready && GameScheduler.step == 21) {
										next = 5;
										break;
									}
									setSelectionMode(false);
									break screens;
								}
								setScreen(5);
								break screens;
							case 2:
							case 3:
								next = 5;
								break;
							default:
								break screens;
							}
							break;
						}
						// Closing the goals prompt clears goalsQueued so it can be opened again.
						if (goalsShown && overlay.animating && !overlay.queue.busy) {
							overlay.hide(true);
							goalsShown = false;
							goalsQueued = false;
							break screens;
						}
						// Outside a prompt this key reopens the goals prompt and counts as a
						// viewed hint.
						if (!goalsQueued && !overlay.animating && phase == 0) {
							goalsQueued = true;
							queueGoals(messages, false);
							gameState.hintsViewed++;
						}
						break screens;
					}
					// Reached only through the breaks above that assign next.
					setScreen(next);
				}
				break;
			}
			default:
				break;
			}
			return false;
		}
	}

	/**
	 * Animates the marker wobble and keeps indicator numbers current. A unit inside the view, with
	 * 10x7 margins, gives its number back. An off-view unit in state 4, 6, 7 or 13 takes the
	 * lowest free of the nine numbers, and one in any other state gives its number back.
	 */
	private static void updateSlots(int step) {
		wobblePhase += step;
		wobblePhase &= 0x3ff;
		wobbleOffset = GameEngine.scaleAngle(wobblePhase, 1023, 360, 2);

		for (int i = 0; i < gameState.unitCount; i++) {
			Unit unit = gameState.units[i];
			int left = camera.getViewX();
			int top = camera.getViewY();
			int right = left + GameEngine.viewWidth();
			int bottom = top + GameEngine.viewHeight();
			if (unit.screenY + 7 > top && unit.screenY - 7 < bottom
					&& unit.screenX + 10 > left && unit.screenX - 10 < right) {
				if (unit.indicatorSlot > -1) {
					slotTaken[unit.indicatorSlot] = false;
					unit.indicatorSlot = -1;
				}
			} else {
				switch (unit.state) {
				case 4:
				case 6:
				case 7:
				case 13:
					if (unit.indicatorSlot == -1) {
						byte slot = -1;

						// When all nine numbers are taken the unit keeps -1 and is tried again on
						// the next frame.
						for (int k = 0; k < 9; k++) {
							if (!slotTaken[k]) {
								slotTaken[k] = true;
								slot = (byte) k;
								break;
							}
						}

						unit.indicatorSlot = slot;
						// The first off-screen marker from level 3 on queues a hint; the shown
						// flag is saved in settings, so this happens once across sessions.
						if (!SaveManager.offscreenHintShown
								&& gameState.level >= 3) {
							messages.enqueue((byte) 5, 570360318);
							SaveManager.offscreenHintShown = true;
							SaveManager.saveSettings();
						}
					}
					break;
				default:
					if (unit.indicatorSlot > -1) {
						slotTaken[unit.indicatorSlot] = false;
						unit.indicatorSlot = -1;
					}
					break;
				}
			}
		}
	}

	/**
	 * Turns a result code from the action checks into a text. Codes 2 and 3 share one text, and
	 * codes without a case, such as 12, leave textId at 0. The unit tab uses panel style 3 and the
	 * other tabs style 2.
	 */
	private static void showFailureMessage(int reason) {
		int textId = 0;
		switch (reason) {
		case 1:
			textId = 570360134;
			break;
		case 2:
			textId = 570360173;
			break;
		case 3:
			textId = 570360173;
			break;
		case 4:
			textId = 570360174;
			break;
		case 5:
			textId = 570360175;
			break;
		case 6:
			textId = 570360204;
			break;
		case 7:
			textId = 570360283;
			break;
		case 8:
			textId = 570360284;
			break;
		case 9:
			textId = 570360286;
			break;
		case 10:
			textId = 570360285;
			break;
		case 11:
			textId = 570360205;
			break;
		default:
			break;
		}

		if (CommandBar.currentTab == 3) {
			dialogBox.showText(textId, 3);
			return;
		}
		dialogBox.showText(textId, 2);
	}

	/**
	 * Starts dismantling: checks and takes the workers and sets state 11; kind and typeIndex stay
	 * for the refund when state 11 ends.
	 */
	private static int startDismantle() {
		byte typeIndex = CommandBar.currentItem.typeIndex;
		int lacksWorkers = 0;
		if (CommandBar.currentItem.kind == 1) {
			if (gameState.workers < GameEngine.dismantleWorkersRecruit[typeIndex]) {
				lacksWorkers = 1;
			}

			if (gameState.freeWorkers < GameEngine.dismantleWorkersRecruit[typeIndex]) {
				lacksWorkers = 1;
			}
		} else {
			if (gameState.workers < GameEngine.dismantleWorkersConvert[typeIndex]) {
				lacksWorkers = 1;
			}

			if (gameState.freeWorkers < GameEngine.dismantleWorkersConvert[typeIndex]) {
				lacksWorkers = 1;
			}
		}

		// Both the total and the free worker counts must cover the cost; any shortfall returns 2,
		// the same code the other checks use.
		if (lacksWorkers != 0) {
			return 2;
		}

		if (CommandBar.currentItem.kind == 1) {
			gameState.freeWorkers -= GameEngine.dismantleWorkersRecruit[typeIndex];
		} else {
			gameState.freeWorkers -= GameEngine.dismantleWorkersConvert[typeIndex];
		}

		CommandBar.currentItem.setState((byte) 11, 0);
		return 0;
	}

	/**
	 * Checks and charges a build. Result codes are 5 when short of both workers and materials, 4
	 * when short of materials and 2 when short of workers. On success it takes both and puts the
	 * unit in state 8.
	 */
	private static int checkBuildCost() {
		int workerCost = CommandBar.currentItem.getWorkerCost();
		int materialCost = CommandBar.currentItem.getMaterialCost();
		int lacksWorkers = 0;
		int lacksMaterials = 0;
		if (gameState.workers < workerCost) {
			lacksWorkers = 1;
		}

		if (gameState.freeWorkers < workerCost) {
			lacksWorkers = 1;
		}

		if (gameState.materials < materialCost) {
			lacksMaterials = 1;
		}

		if (lacksMaterials != 0 && lacksWorkers != 0) {
			return 5;
		}
		if (lacksMaterials != 0) {
			return 4;
		}
		if (lacksWorkers != 0) {
			return 2;
		}

		// The workers taken here come back through getWorkerCost() when state 8 completes in
		// updateUnits, so getWorkerCost() must give the same count at start and end.
		gameState.freeWorkers -= workerCost;
		gameState.materials -= materialCost;
		CommandBar.currentItem.setState((byte) 8, 0);
		return 0;
	}

	/**
	 * Counts the listing for tutorial step 19 and puts the unit in state 5, where an offer can
	 * later arrive.
	 */
	private static void listForSale() {
		gameState.dismissalsDone++;
		CommandBar.currentItem.setState((byte) 5, 0);
	}

	/**
	 * Plays a queue of int[4] entries one at a time. While busy, it waits for the head entry to
	 * finish and then pops it. When idle, it starts the next entry and marks the queue busy. Types
	 * 1 to 3 wait for the panel, 4 waits entry[1] ms, 5 to 7 wait until the box is empty and idle,
	 * 10 finishes on the next frame, and 11 and 12 act once. A 1000 ms type 4 entry at 40 ms steps
	 * lasts 25 frames.
	 */
	private static void updateMessages(ActionQueue queue, ScrollBox box,
			StatusPanel panel, int step) {
		if (queue.busy) {
			int[] entry = queue.peek();
			switch (entry[0]) {
			case 1:
			case 2:
			case 3:
				if (!panel.busy) {
					break;
				}
				return;
			case 4:
				queue.step -= step;
				if (queue.step <= 0) {
					break;
				}
				return;
			case 5:
			case 6:
			case 7:
				if (!box.queue.hasItems() && !box.animating) {
					break;
				}
				return;
			case 10:
				break;
			case 11:
			case 12:
				queue.pop();
				return;
			// An entry of any other type stays at the head, since neither branch pops it.
			default:
				return;
			}
			queue.pop();
			return;
		}

		if (queue.hasItems()) {
			int[] entry;
			switch ((entry = queue.peek())[0]) {
			case 1:
			case 2:
			case 3:
				panel.showMessage(entry[1], 5, null, entry[0], true);
				break;
			case 4:
				queue.step = entry[1];
				break;
			case 5:
				box.showDialogText(entry[1], null, entry[2]);
				break;
			case 6:
				box.showDialogText(0, labelText.toString(), entry[2]);
				break;
			case 7:
				// goalsShown tells renderScreen to draw tick icons beside the goals met.
				goalsShown = true;
				box.showDialogText(0, goalsText.toString(), entry[2]);
				break;
			case 10:
				break;
			case 11:
				GameScheduler.schedule(null, entry[1], entry[2], entry[3]);
				break;
			case 12:
				GameScheduler.reset();
				break;
			default:
				return;
			}
			queue.busy = true;
		}
	}

	/**
	 * The boolean is not read; entry[1] carries the number of goal lines appended.
	 */
	private static void queueGoals(ActionQueue queue, boolean unused) {
		// Each call counts as a viewed hint, including the prompt startLevel queues automatically,
		// which can satisfy tutorial step 6.
		goalsText.delete(0, goalsText.length());
		int lineCount = GameEngine.appendScore(goalsText);
		gameState.hintsViewed++;
		queue.enqueueEntry((byte) 7, lineCount, 570360281, 0);
	}

	/**
	 * Moves the cursor to the unit holding the given indicator number and opens the bar on it.
	 * Works only in phase 0 with the bar closed and still and the overlay idle. Every other unit's
	 * hovered flag is cleared, so the opened bar picks this unit.
	 */
	private static void selectUnitSlot(int slot) {
		if (!CommandBar.open && !CommandBar.sliding) {
			if (phase != 0) {
				return;
			}

			if (overlay.animating) {
				return;
			}

			for (int i = 0; i < gameState.unitCount; i++) {
				Unit unit = gameState.units[i];
				unit.hovered = false;
				if (unit.indicatorSlot == slot) {
					unit.hovered = true;
					GameEngine.setCursor(unit.screenX, unit.screenY);
					setSelectionMode(!CommandBar.open);
				}
			}
		}
	}

	/**
	 * Used before leaving the menus for play, so no popup or status text carries over.
	 */
	private static void clearPanels() {
		notices.clear();
		popupOverlay.hide(false);
		statusBar.reset();
	}

	/**
	 * Dropping tiles and clearing levelLoaded makes the next loading sequence rebuild the level
	 * from scratch.
	 */
	private static void returnToMenu() {
		messages.clear();
		gameState.clear();
		MapLayer layer = camera;
		layer.tiles = null;
		layer.layers = null;
		CommandBar.clear();
		levelLoaded = false;
	}

	/**
	 * Sets the current mode's save flag, then returns saveProgress's result; the flag stays set
	 * even when that result is false.
	 */
	private static boolean saveGame() {
		if (sandboxMode) {
			SaveManager.hasSandboxSave = true;
		} else {
			SaveManager.hasSave = true;
		}

		return SaveManager.saveProgress();
	}

	/**
	 * sandbox selects which of the two saves is asked about: the sandbox one or the story one.
	 */
	private static boolean hasSavedGame(boolean sandbox) {
		if (sandbox) {
			return SaveManager.hasSandboxSave;
		}
		return SaveManager.hasSave;
	}

	/**
	 * Frames are 9 pixels wide, so direction times 72 / 8 is direction times 9. Direction 5 starts
	 * at 45, and the eight directions span 72 pixels.
	 */
	public static void drawArrow(Graphics g, int direction, int x, int y) {
		arrowSheet.paintFrame(g, direction * 72 / 8, 9, 9, x, y);
	}

	/**
	 * True when the select key should do nothing: tab 0, a hire or purchase already running on tab
	 * 1 or 2, or a timed job (states 8 to 12) on the selected unit. The unit tab reads
	 * currentItem, which needs a selected unit.
	 */
	private static boolean hasSelection() {
		switch (CommandBar.currentTab) {
		case 0:
			return true;
		case 1:
			if (gameState.hiringWorkers) {
				break;
			}
			return false;
		case 2:
			if (gameState.buyingMaterials) {
				break;
			}
			return false;
		case 3:
			switch (CommandBar.currentItem.state) {
			case 8:
			case 9:
			case 10:
			case 11:
			case 12:
				return true;
			default:
				return false;
			}
		default:
			return false;
		}

		return true;
	}

	/**
	 * Gives other classes the same Army instance this class updates, not a copy.
	 */
	static Army getGameState() {
		return gameState;
	}
}
