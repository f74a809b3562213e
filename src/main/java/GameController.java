/*
 * Runs every screen from shared static state keyed by screenId. Loading screens advance one step
 * per frame, filling sprite sheets, animation pages and a GameState read from a level resource;
 * the last step sets levelLoaded and may apply a save. On the play screen, update drives timers,
 * actor events, income waves and goal checks and feeds messageQueue into the scroll pane and
 * popup, while paint draws the map, actors and edge indicators from that state. handlePointer
 * turns soft keys and touch into a cmd and key, then acts per screen, mostly by changing
 * ReelPanel, SpinnerMenu, HintSystem and GameSave fields. startGame must run first.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public final class GameController {
	/**
	 * Cleared the first time updateMessages reaches a page entry with value 570360142 while
	 * SoftKeys.introPending is set; after that, such an entry is passed like any other.
	 */
	static boolean hintShown = true;
	/**
	 * Screen code tested by update, paint, changeScreen and handlePointer: 512 menu town, 768 and
	 * 1024 MainMenu, 1280 play, 1536 in-game spinner menu, and 1792, 2048, 2304 and 2560 loading
	 * screens. handlePointer can also store 256 here while setting GameEngine.state to 42.
	 */
	public static int screenId;
	/**
	 * Written by changeScreen before screenId changes. Screen 1792 reads it to unload the level
	 * only when arriving from play (1280) or the in-game menu (1536).
	 */
	private int previousScreen;

	/**
	 * Holds the view origin in world pixels. World positions minus viewX and viewY give screen
	 * positions in paint, in tap hit tests and for edge indicators.
	 */
	private static WorldMap worldMap;

	/**
	 * Level index picked on MainMenu. The level loading screen passes it to loadStep, the restart
	 * item passes it to loadLevel, and loading step 5 reads it to load one extra page for indices
	 * 20, 29 and 32.
	 */
	private static int stageIndex;
	/**
	 * Play-screen queue of typed entries. updateMessages turns them into scrollPane pages,
	 * popupBox texts, waits, hint arrows and the win effect, one entry at a time.
	 */
	public static MessageQueue messageQueue;
	/**
	 * Menu-side queue, drained in the same way into sideScrollPane and toastBox on screens 512 and
	 * 1536.
	 */
	private static MessageQueue alertQueue;
	/**
	 * Set when a queue entry of type 10 starts; until then winEffect is neither updated nor drawn.
	 */
	private static boolean winEffectShown;
	/**
	 * Set while an objectives report is queued or shown, so the report key cannot queue a second
	 * copy; cleared when that report closes.
	 */
	public static boolean reportOpen;
	private static SpinnerMenu spinnerMenu;
	/**
	 * 0 while playing, 2 once the model reaches phase 1 because every goal is met, 3 once it
	 * reaches phase 2 because time ran out. setSubState runs the entry actions for 2 and 3.
	 */
	private static byte subState;
	private static ReelPanel sidePanel;
	private static PopupBox popupBox;
	public static ScrollPane scrollPane;
	private static ScrollPane sideScrollPane;
	private static PopupBox toastBox;
	/**
	 * Count of indicators already drawn in each edge direction 0 to 7 during the current paint, so
	 * the next one in the same direction is offset by one box. It is reset before each indicator
	 * pass.
	 */
	private static byte[] slotUsage = new byte[9];
	/**
	 * Marks which of the nine number-key slots 0 to 8 an off-screen actor holds.
	 * refreshActorsSlots claims and frees them; selectBySlot finds the actor through Actor.slot.
	 */
	private static boolean[] slotTaken = new boolean[9];
	/**
	 * Sine offset of at most 2 px either way that shifts every edge indicator each frame;
	 * angleCounter is its phase, kept in 0 to 1023.
	 */
	private static int wobbleOffset;
	private static int angleCounter;
	private static EffectGroup tapEffect = new EffectGroup();
	private static EffectGroup selectionEffect = new EffectGroup();
	private static EffectGroup winEffect = new EffectGroup();
	private static EffectGroup introEffect = new EffectGroup();
	/**
	 * Spinner drawn on all four loading screens; created and put in mode 3 by startGame.
	 */
	private static EffectGroup loadingAnim;
	private static SpriteSheet progressBar;
	/**
	 * Start and end of the view pan recorded by setMenuOpen. update interpolates between them over
	 * 200 ms while pendingTapTicks is nonzero.
	 */
	private static int panStartX;
	private static int panStartY;
	private static int panTargetX;
	private static int panTargetY;
	/**
	 * Source image for arrowIcons; loading step 5 cuts it into 18 px frames.
	 */
	private static SpriteSheet arrowSheet;
	private static SpriteSheet iconRepair;
	private static SpriteSheet iconPayment;
	private static SpriteSheet iconForSale;
	private static SpriteSheet iconOffer;
	public static SpriteSheet iconCoin;
	public static SpriteSheet iconFood;
	private static SpriteSheet iconCarry;
	/**
	 * Touch drag state: dragStart is the last sampled touch point and dragDelta the movement
	 * summed since the press. A release with less than 10 px of total movement on both axes is
	 * treated as a tap.
	 */
	private boolean isDragging;
	private int dragStartX;
	private int dragStartY;
	private int dragDeltaX;
	private int dragDeltaY;
	/**
	 * Set by the last loading step and cleared by unloadLevel. While it is set, loading screens
	 * skip their resource steps and the play screen accepts input.
	 */
	private static boolean levelLoaded;
	/**
	 * Keeps the intro-finished check in update from reopening the spinner menu more than once per
	 * visit to screen 512; changeScreen(512) and menu loading step 0 clear it.
	 */
	private boolean menuOpened;
	/**
	 * Objectives report text, rebuilt by buildReport and shown by queue entry type 7.
	 */
	private static StringBuffer textBuffer = new StringBuffer();
	/**
	 * Text for the selected-action popup on the play screen, and for the about page shown by queue
	 * entry type 6. The about item replaces the buffer object rather than clearing it.
	 */
	private static StringBuffer statusText = new StringBuffer();
	/**
	 * True while a report from a type 7 entry is on scrollPane; taps and keys then drive the
	 * report, and paint draws ticks next to met goals.
	 */
	private static boolean reportShown;
	public static GameState gameState;
	/**
	 * Nineteen decoration sprites, loaded in step 4 and indexed by the third short of each layout
	 * entry.
	 */
	private static SpriteSheet[] actionIcons;
	public static boolean campaignMode;
	/**
	 * 0 when no pan runs. A tap that hits an actor sets it to 1; update then adds the elapsed time
	 * each frame and clears it once it reaches 200.
	 */
	private int pendingTapTicks;
	/**
	 * Set by changeScreen(512) and not cleared anywhere here; once set, later menu loading passes
	 * skip their animation page loads.
	 */
	private static boolean menuPagesLoaded;
	/**
	 * One-time warnings for story levels 6 and 1, re-armed by loadLevel.
	 */
	private static boolean warnedSupplies;
	private static boolean warnedDanger;
	private static SpriteSheet iconMarked;
	private static SpriteSheet iconInjured;
	private static SpriteSheet iconAlert;
	private static SpriteSheet iconLock;
	private static SpriteSheet iconHeart;
	/**
	 * Step counters for the level loading screen 2560 and the menu loading screen 1792. Each runs
	 * from 0 to 37 and wraps to 0 after 38.
	 */
	private static int levelLoadStep;
	private static int menuLoadStep;
	/**
	 * Milliseconds until the payday and harvest sounds may play. It is set to 13000 when a level
	 * starts and lowered every play frame.
	 */
	public static int soundDelay;
	/**
	 * Eight 18x18 direction frames used by drawArrow; null until loading step 5 cuts them.
	 */
	private static SpriteSheet[] arrowIcons = null;

	/**
	 * Creates the panes, queues, GameState and map that every screen uses, so it must run before
	 * the first update or paint. Page 0 is loaded before loadingAnim loads from page 0, and
	 * GameSave.load fills the progress and save flags that menus and loading read later.
	 */
	public static void startGame() {
		sidePanel = new ReelPanel();
		popupBox = new PopupBox();
		scrollPane = new ScrollPane();
		sideScrollPane = new ScrollPane();
		toastBox = new PopupBox();
		spinnerMenu = new SpinnerMenu();
		messageQueue = new MessageQueue();
		alertQueue = new MessageQueue();
		gameState = new GameState();
		worldMap = new WorldMap(Screen.width, Screen.height);
		AnimationPages.loadPage(0, 0);
		(loadingAnim = new EffectGroup()).load(0, 0);
		loadingAnim.setMode(3);
		GameSave.load();
	}

	/**
	 * Builds a fresh level into gameState: zeroes counters, reads the level resource, fills timing
	 * defaults, sets starting resources and goals, then resets camera, panels, queues, hints and
	 * effects. Loading step 31 calls it, and so does the restart item of the in-game menu. A saved
	 * game, if any, is applied afterwards by step 36.
	 */
	private static void loadLevel(int level) {
		// Each field is zeroed so that the defaults below, which only fill a field still at 0, are
		// not skipped because of a value left over from the previous level.
		gameState.clear();
		gameState.level = 0;
		gameState.lotCount = 0;
		gameState.houseCount = 0;
		gameState.businessCount = 0;
		gameState.otherCount = 0;
		gameState.decorationCount = 0;
		gameState.unitCount = 0;
		gameState.waveInterval = 0;
		gameState.phase = 0;
		gameState.waveTimer = 0;
		gameState.timeLeft = 0;
		gameState.timeLimit = 0;
		gameState.gold = 0;
		gameState.earned = 0;
		gameState.spent = 0;
		gameState.foodCapacity = 0;
		gameState.food = 0;
		gameState.markerCount = 0;
		gameState.materials = 0;
		gameState.mineTime = 0;
		gameState.farmTime = 0;
		gameState.farming = false;
		gameState.mining = false;
		gameState.farmJob = 0;
		gameState.mineJob = 0;
		gameState.elapsed = 0;
		gameState.promoteInterval = 0;
		gameState.hireInterval = 0;
		gameState.spareInterval = 0;
		gameState.demandInterval = 0;
		gameState.travelInterval = 0;
		gameState.travelStart = 0;
		gameState.hireStart = 0;
		gameState.promoteStart = 0;
		gameState.promoteTimer = 0;
		gameState.hireTimer = 0;
		gameState.demandTimer = 0;
		gameState.travelTimer = 0;
		gameState.orderCursor = 0;
		gameState.recruitCount = 0;
		gameState.battleCount = 0;
		gameState.heroCount = 0;
		gameState.expansionCount = 0;
		gameState.boostCount = 0;
		gameState.upgradeCount = 0;
		gameState.restCount = 0;
		gameState.rescueCount = 0;
		gameState.reportCount = 0;
		gameState.rewardCount = 0;
		gameState.trainCount = 0;
		gameState.industryShown = false;
		gameState.timeWarned = false;
		gameState.level = level;
		// Level resources sit five ids apart. Campaign level 2 opens 50332509 + 10; on the level
		// loading screen 2560 story level 2 takes the default branch and opens 50332334 + 10 =
		// 50332344. Screen 1792 opens one fixed resource for the menu town.
		int levelResource;
		if (campaignMode) {
			levelResource = 50332509 + level * 5;
		} else {
			switch (screenId) {
				case 768:
				case 1024:
					levelResource = 0 + level * 5;
					break;
				case 1792:
					levelResource = 50332539;
					break;
				default:
					levelResource = 50332334 + level * 5;
					break;
			}
		}
		// Stream layout: two skipped shorts, five section counts, one skipped short, then the unit
		// sections and the decorations. Counts of 4, 3, 2 and 1 units and 5 decorations give
		// unitCount 10 and a 15-short layout table.
		DataInputStream input = new DataInputStream(ResourceArchive.openResource(levelResource));
		try {
			input.readShort();
			input.readShort();
			gameState.lotCount = input.readShort();
			gameState.houseCount = input.readShort();
			gameState.businessCount = input.readShort();
			gameState.otherCount = input.readShort();
			gameState.decorationCount = input.readShort();
			// decorationCount is not part of unitCount; it only sizes the layout table below.
			gameState.unitCount = gameState.lotCount + gameState.houseCount + gameState.businessCount + gameState.otherCount;
			input.readShort();
			// order and actors are both sized by unitCount, and every loop over actors in this
			// class stops at unitCount.
			gameState.order = new byte[gameState.unitCount];
			gameState.actors = new Actor[gameState.unitCount];
			for (int i = 0; i < gameState.actors.length; i++) {
				gameState.actors[i] = new Actor(gameState);
			}
			// Three shorts per decoration: x, y and an index into actionIcons, read in that order
			// by paintWorld.
			gameState.layout = new short[gameState.decorationCount * 3];
			// Nested calls run innermost first, so the stream holds lots, then houses, then
			// businesses, then others. Each reader starts where the previous one's return value says.
			// Reordering these calls changes which bytes each section parses.
			gameState.readOthers(input, gameState.readBusinesses(input, gameState.readHouses(input, gameState.readLots(input, 0))));
			gameState.readDecorations(input);
			input.close();
		} catch (IOException e) {
			// A read failure leaves counts and tables as far as they were filled, and the setup
			// below still runs on them.
			e.printStackTrace();
		}
		gameState.computeIncome();
		// Each default applies only when the level data left the field at 0, so data that sets a
		// value keeps it. promoteWaitMin is the only default whose last scaledValue argument
		// depends on the level.
		if (gameState.travelStart == 0) gameState.travelStart = MathUtil.scaledValue(1, 45000, 30000, 0);
		if (gameState.promoteStart == 0) gameState.promoteStart = MathUtil.scaledValue(1, 90000, 30000, 0);
		if (gameState.promoteInterval == 0) gameState.promoteInterval = MathUtil.scaledValue(1, 45000, 30000, 0);
		if (gameState.promoteWaitMin == 0) gameState.promoteWaitMin = MathUtil.scaledValue(1, 60000, 45000, gameState.level + 1);
		if (gameState.hireStart == 0) gameState.hireStart = MathUtil.scaledValue(1, 120000, 60000, 0);
		if (gameState.spareInterval == 0) gameState.spareInterval = MathUtil.scaledValue(1, 45000, 15000, 0);
		if (gameState.hireInterval == 0) gameState.hireInterval = MathUtil.scaledValue(1, 180000, 90000, 0);
		if (gameState.demandInterval == 0) gameState.demandInterval = 1000;
		// Wave and travel intervals are set unconditionally, overriding any level data; waveTimer
		// starts a full wave away from the first payday.
		gameState.waveInterval = 15000;
		gameState.waveTimer = gameState.waveInterval;
		gameState.travelInterval = 15000;
		// Campaign has no time limit (-1) and one goal of type 11, met when gold reaches
		// LevelTables.campaignGoal. Story levels take a limit in seconds, multiplied by 1000, and
		// four goals from LevelTables.
		if (campaignMode) {
			gameState.timeLimit = -1;
			gameState.gold = LevelTables.campaignGold[level];
			gameState.materials = LevelTables.campaignMaterials[level];
			gameState.foodCapacity = LevelTables.campaignFood[level];
			gameState.food = gameState.foodCapacity;
			LevelGoals.init(1, gameState);
			LevelGoals.setGoal(0, 11, LevelTables.campaignGoal[level], 0);
		} else {
			gameState.timeLimit = LevelTables.storyTime[level] * 1000;
			gameState.gold = LevelTables.storyGold[level];
			gameState.materials = LevelTables.storyMaterials[level];
			gameState.foodCapacity = LevelTables.storyFood[level];
			gameState.food = gameState.foodCapacity;
			LevelGoals.init(4, gameState);
			LevelGoals.setGoal(0, LevelTables.goal1Type[level], LevelTables.goal1Value[level], LevelTables.goal1Extra[level]);
			LevelGoals.setGoal(1, LevelTables.goal2Type[level], LevelTables.goal2Value[level], LevelTables.goal2Extra[level]);
			LevelGoals.setGoal(2, LevelTables.goal3Type[level], LevelTables.goal3Value[level], LevelTables.goal3Extra[level]);
			LevelGoals.setGoal(3, LevelTables.goal4Type[level], LevelTables.goal4Value[level], LevelTables.goal4Extra[level]);
		}
		// The timers are armed only after the defaults above; armed earlier they could stay at 0
		// and fire on the first eligible frame.
		gameState.promoteTimer = gameState.promoteInterval;
		gameState.demandTimer = gameState.demandInterval;
		gameState.hireTimer = gameState.hireInterval;
		gameState.travelTimer = gameState.travelInterval;
		gameState.timeLeft = gameState.timeLimit;
		gameState.elapsed = 0;
		gameState.shuffleOrder();
		gameState.queueAllTracks();
		ReelPanel.bind(gameState);
		// Centres the view on the map. An 800x600 canvas on a 240x320 screen gives a view origin
		// of 280, 140.
		worldMap.setViewPosition((worldMap.canvasWidth >> 1) - (Screen.width >> 1), (worldMap.canvasHeight >> 1) - (Screen.height >> 1));
		popupBox.reset();
		popupBox.showIcon = true;
		popupBox.gameState = gameState;
		popupBox.loadIcon();
		popupBox.open = false;
		popupBox.transitioning = false;
		// Closing the pane and clearing the queue drop any page left from the previous level
		// before the intro pages are queued below.
		scrollPane.close(true);
		messageQueue.clear();
		ReelPanel.resetMenu();
		ReelPanel.open = true;
		setSubState((byte) 0);
		// New actors hold no edge slot, so every number-key slot starts free.
		for (int i = 0; i < slotTaken.length; i++) {
			slotTaken[i] = false;
		}
		// Page 25 is loaded only by level loading step 5, so the win effect is set up only when
		// that page is in memory.
		if (AnimationPages.isPageLoaded(25)) {
			winEffect.load(25, 0);
			winEffect.configure(0, true, 0);
		}
		selectionEffect.load(9, 0);
		selectionEffect.setMode(0);
		tapEffect.load(8, 0);
		tapEffect.setMode(0);
		// The camera starts at the view centre and is clamped 7 px inside the canvas edges.
		Camera.moveTo(worldMap.viewX() + (Screen.width >> 1), worldMap.viewY() + (Screen.height >> 1));
		Camera.clampEnabled = true;
		int maxX = worldMap.canvasWidth - 7;
		int maxY = worldMap.canvasHeight - 7;
		Camera.minX = 7;
		Camera.minY = 7;
		Camera.maxX = maxX;
		Camera.maxY = maxY;
		winEffectShown = false;
		reportOpen = false;
		reportShown = false;
		// Queue entry type 5 shows a scroll page. All campaign levels share one intro page; story
		// levels have one per level.
		if (campaignMode) {
			messageQueue.pushValue((byte) 5, 570360344);
		} else {
			messageQueue.pushValue((byte) 5, level + 570360264);
		}
		if (!campaignMode) {
			switch (level) {
				case 3: {
					// Story level 3 queues a hint arrow at half the popup icon's width less one (a
					// 20 px wide icon gives x 9), a page, a hint reset (type 12) and a second
					// page.
					int frameWidth = PopupBox.iconSheet.frameWidth();
					int frameHeight = PopupBox.iconSheet.frameHeight();
					messageQueue.pushMessage((byte) 11, frameWidth - 2 >> 1, frameHeight, 0);
					messageQueue.pushValue((byte) 5, 570360443);
					messageQueue.pushCommand((byte) 12);
					messageQueue.pushValue((byte) 5, 570360438);
					break;
				}
				case 4:
					messageQueue.pushValue((byte) 5, 570360444);
					break;
				case 5:
					messageQueue.pushValue((byte) 5, 570360445);
					break;
				case 6:
					messageQueue.pushValue((byte) 5, 570360453);
					break;
				default:
					break;
			}
		}
		// From story level 2 on, the objectives report opens at once. reportOpen is set so the
		// report key does not queue a second copy. Campaign shows the report on every level
		// without setting the flag.
		if (level > 1 && !campaignMode) {
			reportOpen = true;
			buildReport(messageQueue, false);
		} else if (campaignMode) {
			buildReport(messageQueue, false);
		}
		// The two one-time warnings are re-armed for each level.
		warnedSupplies = false;
		warnedDanger = false;
		HintSystem.model = gameState;
		HintSystem.queue = messageQueue;
		HintSystem.disabled = false;
		HintSystem.reset();
		// Tutorial hints run only on story levels 0 to 2. The index is set one below the table
		// entry and next() is then called from there.
		if (level > 2 || campaignMode) {
			HintSystem.disabled = true;
			HintSystem.active = false;
		}
		if (!HintSystem.disabled) {
			HintSystem.index = Tables.firstHint[level] - 1;
			HintSystem.next();
		}
	}

	// Loads one piece of the level's resources per loading step.
	private static void loadStep(int level, boolean saved, int step, boolean longPress) {
		// gameState.level is overwritten with level on every step, before step 31 loads the
		// level and sets it again.
		gameState.level = level;
		// Step 1 loads the progress bar sheet and the map. worldMap.load gets 512 while loading
		// the menu town on screen 1792 and 1280 otherwise.
		if (step == 1) {
			if (progressBar == null) {
				progressBar = new SpriteSheet(ImageLoader.loadImage(33555417));
			}
			if (screenId == 1792) {
				worldMap.load(level, 512);
			} else {
				worldMap.load(level, 1280);
			}
		}
		// Step 2 prepares the scroll pane for the level's tier, passing true only on the level
		// loading screen.
		if (step == 2) {
			int tier = MathUtil.tierOf(level);
			if (screenId == 2560) {
				scrollPane.prepare(tier, true);
			} else {
				scrollPane.prepare(tier, false);
			}
			// Sheets loaded in steps 2 to 6 survive unloadLevel, so each null check loads a sheet
			// once per run and later levels reuse it.
			if (iconCarry == null) {
				iconCarry = new SpriteSheet(ImageLoader.loadImage(33555430));
			}
		}
		// Step 3 loads the four icons drawn at the screen edge for off-screen actors in states 6,
		// 7, 4 and 13.
		if (step == 3) {
			if (iconRepair == null) iconRepair = new SpriteSheet(ImageLoader.loadImage(33555407));
			if (iconPayment == null) iconPayment = new SpriteSheet(ImageLoader.loadImage(33555406));
			if (iconForSale == null) iconForSale = new SpriteSheet(ImageLoader.loadImage(33555404));
			if (iconOffer == null) iconOffer = new SpriteSheet(ImageLoader.loadImage(33555405));
		}
		// Step 4 loads the decoration sprites from 19 consecutive image ids starting at 33555324.
		if (step == 4 && actionIcons == null) {
			actionIcons = new SpriteSheet[19];
			for (int i = 0; i < actionIcons.length; i++) {
				actionIcons[i] = new SpriteSheet(ImageLoader.loadImage(i + 33555324));
			}
		}
		if (step == 5) {
			if (arrowSheet == null) {
				arrowSheet = new SpriteSheet(ImageLoader.loadImage(33555403));
				// Eight 18x18 frames are cut left to right from the sheet, one per edge direction
				// 0 to 7 drawn by drawArrow. Frame 3 starts at x 54.
				arrowIcons = new SpriteSheet[8];
				for (int i = 0; i < 8; i++) {
					arrowIcons[i] = new SpriteSheet(arrowSheet, i * 18, 0, 18, 18);
				}
			}
			// On screen 1792, step 5 swaps pages 13 to 15 out and page 27 in; changeScreen(512)
			// then loads introEffect from page 27.
			if (screenId == 1792) {
				AnimationPages.unloadPage(13, 0);
				AnimationPages.unloadPage(14, 0);
				AnimationPages.unloadPage(15, 0);
				if (!AnimationPages.isPageLoaded(27)) {
					AnimationPages.loadPage(27, 0);
				}
			}
			// On screen 2560, page 25 serves the win effect set up in loadLevel, and pages 18, 24
			// and 16 load together, guarded by page 16 alone. Stage indices 20, 29 and 32 add page
			// 13, 14 or 15.
			if (screenId == 2560) {
				if (!AnimationPages.isPageLoaded(25)) {
					AnimationPages.loadPage(25, 0);
				}
				if (!AnimationPages.isPageLoaded(16)) {
					AnimationPages.loadPage(18, 0);
					AnimationPages.loadPage(24, 0);
					AnimationPages.loadPage(16, 0);
				}
				switch (stageIndex) {
					case 20: AnimationPages.loadPage(13, 0); break;
					case 29: AnimationPages.loadPage(14, 0); break;
					case 32: AnimationPages.loadPage(15, 0); break;
				}
			}
		}
		// Step 6 loads the coin, food and actor status icons used by paint and paintWorld.
		if (step == 6) {
			if (iconCoin == null) iconCoin = new SpriteSheet(ImageLoader.loadImage(33555424));
			if (iconFood == null) iconFood = new SpriteSheet(ImageLoader.loadImage(33555425));
			if (iconLock == null) iconLock = new SpriteSheet(ImageLoader.loadImage(33555419));
			if (iconMarked == null) iconMarked = new SpriteSheet(ImageLoader.loadImage(33555420));
			if (iconAlert == null) iconAlert = new SpriteSheet(ImageLoader.loadImage(33555421));
			if (iconInjured == null) iconInjured = new SpriteSheet(ImageLoader.loadImage(33555418));
			if (iconHeart == null) iconHeart = new SpriteSheet(ImageLoader.loadImage(33555422));
		}
		// Steps 7 and 9 to 16 on screen 1792 do nothing while menuPagesLoaded is set;
		// changeScreen(512) sets it.
		if (step == 7 && screenId == 1792 && !menuPagesLoaded) {
			AnimationPages.loadPage(7, 0);
			AnimationPages.loadPage(6, 0);
			AnimationPages.loadPage(8, 0);
		}
		// Step 8 binds the panel. Steps 9 to 33 become actionId 0 onward and, on screen 2560,
		// preloadIcons index step - 9.
		if (step >= 8 && step <= 33) {
			if (step == 8) {
				ReelPanel.bind(gameState);
			} else {
				if (screenId == 1792) {
					// Menu loading spreads its animation page loads over steps 9 to 16, which are
					// actionId 0 to 7.
					int actionId = step - 9;
					if (!menuPagesLoaded) {
						if (actionId == 0) {
							AnimationPages.loadPage(1, 0);
							AnimationPages.loadPage(2, 0);
						}
						if (actionId == 1) {
							AnimationPages.loadPage(3, 0);
							AnimationPages.loadPage(4, 0);
						}
						if (actionId == 2) {
							AnimationPages.loadPage(5, 0);
						}
						if (actionId == 3) {
							AnimationPages.loadPage(10, 0);
							AnimationPages.loadPage(11, 0);
						}
						if (actionId == 4) {
							AnimationPages.loadPage(12, 0);
							AnimationPages.loadPage(7, 0);
						}
						if (actionId == 5) {
							AnimationPages.loadPage(9, 0);
							AnimationPages.loadPage(21, 0);
						}
						if (actionId == 6) {
							AnimationPages.loadPage(19, 0);
							AnimationPages.loadPage(17, 0);
						}
						if (actionId == 7) {
							AnimationPages.loadPage(22, 0);
							AnimationPages.loadPage(20, 0);
						}
					}
				}
				// Step 31 builds the level after earlier steps have loaded the map, whose canvas
				// size loadLevel uses to place the view and camera bounds.
				if (step == 31) {
					loadLevel(level);
				}
				if (screenId == 2560) {
					ReelPanel.preloadIcons(step - 9, false);
				}
			}
		}
		// Steps 34 and 35 reset the spinner menu and preload its entries 0 and 1.
		if (step >= 34 && step <= 35) {
			SpinnerMenu.reset();
			SpinnerMenu.preload(step - 34, false);
		}
		// The last step sets levelLoaded, which marks loading as done and opens game input. When
		// a save exists for this exact level, it replaces the freshly loaded state. Story saves
		// are only restored from level 3 on.
		if (step == 36) {
			levelLoaded = true;
			if (campaignMode && saved) {
				if (hasSave(campaignMode) && level == GameSave.campaignSaveLevel) {
					loadGameState();
					return;
				}
			} else if (saved && level >= 3 && hasSave(campaignMode) && level == GameSave.storySaveLevel) {
				loadGameState();
			}
		}
	}

	private static void updateActors(int elapsed) {
		for (int i = 0; i < gameState.unitCount; i++) {
			gameState.actors[i].update(elapsed);
		}
	}

	/**
	 * Advances the current screen by elapsed milliseconds; runs once per frame before paint.
	 * Several branches switch screen through changeScreen and return at once, so nothing after
	 * them runs that frame.
	 */
	final void update(int elapsed) {
		switch (screenId) {
			case 512:
				// Menu town: the intro effect, the town model and the self-driving actors advance
				// together before the shared menu updates below.
				introEffect.update(elapsed);
				gameState.update(elapsed);
				simulateActors(elapsed);
				// One-shot: the spinner menu opens once after the intro effect ends. It does not reopen
				// until entering the screen clears menuOpened.
				if (!menuOpened && !SpinnerMenu.open && introEffect.isFinished()) {
					setSpinnerOpen(true);
					menuOpened = true;
				}
				// falls through: the main menu also runs the menu updates
			case 1536:
				SpinnerMenu.update(elapsed);
				toastBox.update(elapsed);
				sideScrollPane.update(elapsed);
				updateMessages(alertQueue, sideScrollPane, toastBox, elapsed);
				break;
			case 768:
			case 1024: {
				// Action 1 starts the chosen level through loading screen 2560; action 2 returns
				// to the menu town through 1792. Screen 1024 is reached through 2304, which sets
				// campaignMode, so its selectedLevel is already the level index.
				int action = MainMenu.update(elapsed);
				if (action == 1) {
					MainMenu.close();
					if (screenId == 1024) {
						stageIndex = MainMenu.selectedLevel;
					} else {
						stageIndex = MathUtil.levelIndex(MainMenu.selectedLevel, MainMenu.selectedStage);
					}
					changeScreen(2560);
					return;
				}
				if (action == 2) {
					MainMenu.close();
					changeScreen(1792);
					campaignMode = false;
					return;
				}
				break;
			}
			case 1280: {
				// soundDelay counts down from 13000 after a level starts; the payday and harvest
				// sounds wait for it to pass zero.
				soundDelay -= elapsed;
				// Each 500 ms of play removes one soft-key flash. The timer keeps the remainder,
				// so 520 ms leaves 20 towards the next one.
				if (SoftKeys.flashCount > 0) {
					if ((GameEngine.flashTimer += elapsed) > 500) {
						GameEngine.flashTimer -= 500;
						SoftKeys.flashCount--;
					}
				} else {
					GameEngine.flashTimer = 0;
				}
				scrollPane.update(elapsed);
				if (winEffectShown) {
					winEffect.update(elapsed);
				}
				// Queue entries start or finish here, before the action popup text below may
				// replace what popupBox shows.
				updateMessages(messageQueue, scrollPane, popupBox, elapsed);
				// angle wraps at 1024; bobOffset is a sine of it with amplitude 4, added to the
				// hint arrow's y in paint.
				HintSystem.angle = (HintSystem.angle + elapsed) & 0x3ff;
				HintSystem.bobOffset = MathUtil.sineWave(HintSystem.angle, 1023, 360, 4);
				// Each tutorial index waits for one game condition; when it holds, the hint is
				// closed and next() moves on. Indices with no case here, such as 5 and 13, are not
				// finished by this check.
				if (!HintSystem.disabled && HintSystem.active) {
					boolean tutorialComplete = false;
					switch (HintSystem.index) {
						case 0:
							if (ReelPanel.open) tutorialComplete = true;
							break;
						case 1:
							tutorialComplete = true;
							break;
						case 2:
							if (ReelPanel.target == null) {
								tutorialComplete = false;
								break;
							}
							if (ReelPanel.open && ReelPanel.target.job == 0) {
								tutorialComplete = true;
								break;
							}
							tutorialComplete = false;
							break;
						// Index 3 resets the hint display on every frame a target exists and
						// finishes when the target reaches state 10.
						case 3:
							if (ReelPanel.target != null) {
								HintSystem.reset();
								if (ReelPanel.target.state == 10) tutorialComplete = true;
							}
							break;
						case 4:
							if (HintSystem.model.battleCount == 1) tutorialComplete = true;
							break;
						case 6:
							if (HintSystem.model.reportCount > 0) tutorialComplete = true;
							break;
						case 7:
							if (HintSystem.queue.items.size() == 0 && !HintSystem.queue.busy) tutorialComplete = true;
							break;
						case 8:
							if (ReelPanel.open && ReelPanel.target != null && ReelPanel.target.state == 4) tutorialComplete = true;
							break;
						case 9:
							if (HintSystem.model.recruitCount > 0) tutorialComplete = true;
							break;
						case 10:
							if (ReelPanel.open && ReelPanel.target != null && ReelPanel.target.state == 9) tutorialComplete = true;
							break;
						case 11:
							if (HintSystem.model.rescueCount > 0) tutorialComplete = true;
							break;
						case 12:
							if (HintSystem.queue.items.size() == 0 && !HintSystem.queue.busy) tutorialComplete = true;
							break;
						case 14:
							if (HintSystem.model.trainCount > 0) tutorialComplete = true;
							break;
						case 15:
							if (ReelPanel.open && ReelPanel.tab == 2) tutorialComplete = true;
							break;
						case 16:
							if (HintSystem.model.materials >= 75) tutorialComplete = true;
							break;
						case 17:
							if (HintSystem.model.countWith(0, 1, 0) > 0) tutorialComplete = true;
							break;
						case 18:
							if (ReelPanel.open && ReelPanel.target != null && ReelPanel.target.state == 0 && ReelPanel.target.jobType == 0)
								tutorialComplete = true;
							break;
						case 19:
							if (HintSystem.model.restCount > 0) tutorialComplete = true;
							break;
						case 20:
							if (HintSystem.model.countWith(13, 1, 0) > 0) tutorialComplete = true;
							break;
						case 21:
							if (HintSystem.model.rewardCount > 0) tutorialComplete = true;
							break;
						default:
							break;
					}
					if (tutorialComplete) {
						HintSystem.active = false;
						HintSystem.next();
					}
				}
				// Builds the popup text for the highlighted panel entry. requiredGold -1 means no
				// number; otherwise the template's %s is replaced with it, so a cost of 150
				// appears as that number inside the text.
				int text = 0;
				int requiredGold = -1;
				if (ReelPanel.open) {
					switch (ReelPanel.tab) {
						case 1:
							if (!gameState.farming) {
								if (Tables.farmYield[ReelPanel.selection] == 1) {
									text = 570360151;
								} else {
									text = 570360152;
								}
								requiredGold = Tables.farmYield[ReelPanel.selection];
							}
							break;
						case 2:
							if (!gameState.mining) {
								text = 570360153;
								requiredGold = Tables.mineYield[ReelPanel.selection];
							}
							break;
						case 3:
							switch (ReelPanel.target.state) {
								case 0:
									switch (Tables.restActions[ReelPanel.selection]) {
										case 0:
											text = 570360172;
											break;
										case 1:
											text = 570360175;
											break;
										case 3:
											text = 570360176;
											break;
										case 4:
											// Entries gated by MathUtil.unlockLevel show text
											// 570360413 instead while their unlock level is above
											// the current level.
											if (MathUtil.unlockLevel(4) > gameState.level) {
												text = 570360413;
												break;
											}
											text = 570360180;
											break;
										case 5:
											if (MathUtil.unlockLevel(5) > gameState.level) {
												text = 570360413;
												break;
											}
											text = 570360179;
											break;
										default:
											break;
									}
									break;
								case 1:
									if (ReelPanel.target.jobType == 1) {
										if (!ReelPanel.target.upgraded) {
											switch (Tables.builderActions[ReelPanel.selection]) {
												case 3:
													text = 570360177;
													break;
												case 12:
													if (MathUtil.unlockLevel(12) > gameState.level) {
														text = 570360413;
														break;
													}
													text = 570360242;
													break;
												default:
													break;
											}
											break;
										}
										switch (Tables.builderUpgradedActions[ReelPanel.selection]) {
											case 3:
												text = 570360177;
												break;
											case 13:
												if (MathUtil.unlockLevel(12) > gameState.level) {
													text = 570360413;
													break;
												}
												text = 570360244;
												break;
											default:
												break;
										}
										break;
									}
									text = 570360177;
									break;
								case 2:
									switch (ReelPanel.page) {
										case 0:
											switch (Tables.workerActions[ReelPanel.selection]) {
												case 0:
													text = 570360193;
													break;
												case 9:
													text = 570360191;
													break;
												case 10:
													text = 570360192;
													break;
												default:
													break;
											}
											break;
										case 1:
											switch (ReelPanel.selection) {
												case 0:
													text = 570360198;
													break;
												case 1:
													text = 570360199;
													break;
												case 2:
													text = 570360200;
													break;
												case 3:
													text = 570360201;
													break;
												case 4:
													text = 570360202;
													break;
												case 5:
													text = 570360203;
													break;
												case 6:
													text = 570360197;
													break;
												default:
													break;
											}
											// On the two build pages, story levels show the same
											// locked text when the entry's unlock level is above
											// the current one; campaign ignores the lock.
											if (Tables.tradeUnlockLevel[ReelPanel.selection] > gameState.level && !campaignMode) {
												text = 570360413;
											}
											break;
										case 2:
											switch (ReelPanel.selection) {
												case 0:
													text = 570360206;
													break;
												case 1:
													text = 570360204;
													break;
												case 2:
													text = 570360205;
													break;
												case 3:
													text = 570360197;
													break;
												case 4:
												case 5:
												case 6:
													// Entries 4 to 6 on the business page have text only
													// on levels 20, 29 and 32; elsewhere text stays 0
													// and no popup is requested.
													switch (gameState.level) {
														case 20:
															text = 570360207;
															break;
														case 29:
															text = 570360208;
															break;
														case 32:
															text = 570360209;
															break;
														default:
															break;
													}
													break;
												default:
													break;
											}
											if (Tables.commandUnlockLevel[ReelPanel.selection] > gameState.level && !campaignMode) {
												text = 570360413;
											}
											break;
										default:
											break;
									}
									break;
								case 4:
									text = 570360233;
									requiredGold = ReelPanel.target.cost(0);
									break;
								case 5:
									if (ReelPanel.target.job == 0) {
										text = 570360235;
										break;
									}
									text = 570360173;
									break;
								case 6:
									switch (Tables.hunterActions[ReelPanel.selection]) {
										case 2:
											text = 570360178;
											break;
										case 3:
											text = 570360176;
											break;
										default:
											break;
									}
									break;
								case 7:
									text = 570360230;
									break;
								case 13:
									switch (Tables.fighterActions[ReelPanel.selection]) {
										case 7:
											text = 570360224;
											requiredGold = ReelPanel.target.reward;
											break;
										case 8:
											text = 570360225;
											requiredGold = ReelPanel.target.reward;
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
					// setPopup drops a request whose text and kind match the popup already shown,
					// so requesting every frame does not restart it.
					if (text != 0) {
						StringBuffer number = new StringBuffer();
						statusText.delete(0, statusText.length());
						String baseText = ResourceArchive.getString(text);
						if (requiredGold != -1) {
							MathUtil.appendNumber(requiredGold, number, false);
							String goldText = number.toString();
							String formatted = MathUtil.formatText(baseText, "%s", goldText);
							statusText.append(formatted);
						} else {
							statusText.append(baseText);
						}
						setPopup(popupBox, true, 0, 2, statusText.toString(), 4);
					}
				}
				popupBox.update(elapsed);
				// While a scroll page is visible, actors, timers, events and goal checks pause;
				// the updates above this point still run.
				if (!scrollPane.visible) {
					updateActors(elapsed);
					GameState model = gameState;
					if (model.phase == 0) {
						model.elapsed += elapsed;
						model.timeLeft -= elapsed;
						// Campaign adds the elapsed time back, so timeLeft stays at -1. Story
						// levels below 3 count down but never time out, since phase 2 is set only
						// from level 3 on.
						if (campaignMode) {
							model.timeLeft += elapsed;
						} else if (model.timeLeft <= 0 && model.level >= 3) {
							model.phase = 2;
							if (SoundManager.vibrationOn) {
								SoundManager.stop();
								SoundManager.vibrate(500);
							} else {
								SoundManager.play(184549644, false);
							}
						}
						// The four actor events run only while more than 4000 ms remain before the
						// next payday. Each event that fires calls raiseEventTimers before the
						// next one is tried.
						if (model.waveTimer > 4000) {
							boolean promoted = false;
							// Promotion runs on story levels from 4 and on every campaign level,
							// and stops while nearlyDone is set.
							if ((campaignMode ? model.level >= 0 : model.level >= 4) && !LevelGoals.nearlyDone) {
								model.promoteTimer -= elapsed;
								if (model.elapsed >= model.promoteStart && model.promoteTimer <= 0) {
									int best = -1;
									int bestIndex = -1;
									// Picks the uninjured state-0 actor with the longest waitTime
									// above promoteWaitMin; the strict comparison keeps the first
									// on ties. With a minimum of 4000 and waits of 5000, 9000 and
									// 9000, the second actor is chosen.
									for (int i = 0; i < model.unitCount; i++) {
										if (model.actors[i].state == 0 && model.actors[i].waitTime > model.promoteWaitMin
												&& model.actors[i].waitTime > best && !model.actors[i].injured) {
											best = model.actors[i].waitTime;
											bestIndex = i;
										}
									}
									Actor candidate = bestIndex != -1 ? model.actors[bestIndex] : null;
									if (candidate != null) {
										candidate.setState((byte) 6, 0, false);
										if (ReelPanel.target == candidate) {
											ReelPanel.selection = 0;
										}
										model.promoteTimer = model.promoteInterval;
										promoted = true;
									}
								}
							}
							if (promoted) model.raiseEventTimers();

							boolean travelled = false;
							// Travel runs on story levels from 2 and in campaign; on story level 2
							// it waits until the tutorial index passes 21.
							if ((model.level >= 2 || campaignMode) && (campaignMode || model.level != 2 || HintSystem.index > 21)) {
								model.travelTimer -= elapsed;
								if (model.elapsed > model.travelStart && model.travelTimer <= 0) {
									Actor traveller = model.findIdle(15000);
									// With no idle actor found, marked actors in state 3 are
									// counted. With none, or when a second search also fails, the
									// check retries after 3025 ms instead of a full travel
									// interval.
									if (traveller == null) {
										int markedCount = 0;
										for (int i = 0; i < model.unitCount; i++) {
											if (model.actors[i].state == 3 && model.actors[i].marked) {
												markedCount++;
											}
										}
										if (markedCount <= 0) {
											model.travelTimer = 3025;
										} else if ((traveller = model.findIdle(15000)) == null) {
											model.travelTimer = 3025;
										}
									}
									if (traveller != null) {
										traveller.setState((byte) 4, 0, false);
										model.travelTimer = model.travelInterval;
										travelled = true;
									}
								}
							}
							if (travelled) model.raiseEventTimers();

							boolean demanded = false;
							// Demand runs on story levels above 1 and in campaign; story level 2
							// waits for tutorial index 20.
							if ((model.level > 1 || campaignMode) && (model.level != 2 || campaignMode || HintSystem.index >= 20)) {
								model.demandTimer -= elapsed;
								if (model.demandTimer <= 0) {
									Actor target = model.findTarget(5);
									if (target == null) {
										model.demandTimer = model.demandInterval;
									} else {
										// The minimum idle time depends only on the level number,
										// in either mode: 25000 ms on level 1, 2000 on level 2,
										// 5000 elsewhere.
										int minIdle = 5000;
										if (model.level == 1) minIdle = 25000;
										if (model.level == 2) minIdle = 2000;
										if (target.idleTime > minIdle) {
											// The price falls 10 points per other same-kind actor
											// in state 5 and 5 points per other state-5 actor,
											// floored at 60 percent. Counts of 3 same-kind and 6
											// in total give sameKind 2, total 5, others 3 and 65
											// percent.
											int sameKind;
											if ((sameKind = model.countWith(5, target.job, target.jobType)) > 0) sameKind--;
											int total;
											if ((total = model.countState((byte) 5)) > 0) total--;
											int others;
											if ((others = total - sameKind) < 0) others = 0;
											int percent;
											if ((percent = 100 - (sameKind * 10 + others * 5)) < 60) percent = 60;
											int amount = MathUtil.scalePercent(target.cost(0), percent, 500);
											target.setState((byte) 13, amount, false);
											model.demandTimer = model.demandInterval;
											demanded = true;
										} else {
											model.demandTimer = model.demandInterval;
										}
									}
								}
							}
							if (demanded) model.raiseEventTimers();

							boolean hired = false;
							// Hiring runs on story levels from 13 and on campaign levels from 2.
							if ((campaignMode || model.level >= 13) && (!campaignMode || model.level >= 2)) {
								model.hireTimer -= elapsed;
								if (model.elapsed >= model.hireStart && model.hireTimer <= 0) {
									// While a bank is on hold, the demand check retries every 1024
									// ms. A candidate also needs more than 12000 ms of idle time.
									if (model.countWorkers() > 0) {
										model.hireTimer = 1024;
									} else {
										Actor target = model.findTarget(0);
										if (target == null) {
											model.hireTimer = model.hireInterval;
										} else if (target.idleTime > 12000) {
											target.setState((byte) 7, 0, false);
											model.hireTimer = model.hireInterval;
											hired = true;
										} else {
											model.hireTimer = 1024;
										}
									}
								}
							}
							if (hired) model.raiseEventTimers();
						}
						// Income is paid when waveTimer reaches zero, and the timer resets to the
						// full interval without carrying the overshoot. With a 15000 ms wave and
						// income 40, gold rises by 40 every 15 s.
						model.waveTimer -= elapsed;
						int income = model.computeIncome();
						if (model.waveTimer <= 0) {
							model.gold += income;
							model.waveTimer = model.waveInterval;
							ReelPanel.flashing = true;
							// Idle actors restart their level animation on each payday.
							for (int i = 0; i < model.unitCount; i++) {
								if (model.actors[i].state == 0) {
									model.actors[i].levelAnim.setFrame(0);
								}
							}
							model.raiseEventTimers();
							if (soundDelay <= 0) {
								SoundManager.play(184549645, false);
							}
						}
						model.update(elapsed);
						// Each goal is three ints: type, requirement, target. remaining counts
						// down once per met goal, unmet type-16 goals are counted in blockedCount,
						// and types with no case count as met.
						int remaining = LevelGoals.count;
						int blockedCount = 0;
						for (int i = 0; i < LevelGoals.count; i++) {
							int type = LevelGoals.goals[i * 3];
							int requirement = LevelGoals.goals[i * 3 + 1];
							int target = LevelGoals.goals[i * 3 + 2];
							GameState src = LevelGoals.state;
							boolean complete;
							switch (type) {
								case 1:
									complete = src.recruitCount >= requirement;
									break;
								case 2:
									complete = src.battleCount >= requirement;
									break;
								case 3:
									complete = src.countWorkers() >= requirement;
									break;
								case 4:
									complete = src.heroCount >= requirement;
									break;
								case 5:
									complete = src.countActive() >= requirement;
									break;
								// Type 6: actors with job 0, minus actors in state 10, must reach
								// the requirement.
								case 6: {
									int busyCount = src.countState((byte) 10);
									int idleCount = 0;
									for (int j = 0; j < src.unitCount; j++) {
										if (src.actors[j].job == 0) idleCount++;
									}
									complete = idleCount - busyCount >= requirement;
									break;
								}
								// Type 7 counts job-1 actors of rank 4 or more outside state 3.
								case 7: {
									int count = 0;
									for (int j = 0; j < src.unitCount; j++) {
										if (src.actors[j].job == 1 && src.actors[j].state != 3 && src.actors[j].rank >= 4) {
											count++;
										}
									}
									complete = count >= requirement;
									break;
								}
								// Type 8 is met when countJob(0, 0) plus the number of actors in
								// state 10 is zero.
								case 8: {
									int busyCount = src.countState((byte) 10);
									complete = src.countJob(0, 0) + busyCount == 0;
									break;
								}
								// Types 9 and 26: units of the kind counted by countOf, minus
								// those in states 3 and 4, must reach target; requirement selects
								// the kind, counted from 1.
								case 9: {
									int owned = src.countOf(1, requirement - 1);
									complete = owned - src.countWith(3, 1, requirement - 1) - src.countWith(4, 1, requirement - 1) >= target;
									break;
								}
								case 10:
									complete = src.expansionCount >= requirement;
									break;
								case 11:
									complete = src.gold >= requirement;
									break;
								case 12:
									complete = src.boostCount >= requirement;
									break;
								// Types 13 and 14 count marked actors of job 1 or 2 and the chosen
								// kind, outside states 10 and 3, against target.
								case 13: {
									int ownerIndex = requirement - 1;
									int count = 0;
									for (int j = 0; j < src.unitCount; j++) {
										if (src.actors[j].state != 10 && src.actors[j].state != 3 && src.actors[j].job == 1
												&& src.actors[j].jobType == ownerIndex && src.actors[j].marked) {
											count++;
										}
									}
									complete = count >= target;
									break;
								}
								case 14: {
									int ownerIndex = requirement - 1;
									int count = 0;
									for (int j = 0; j < src.unitCount; j++) {
										if (src.actors[j].state != 10 && src.actors[j].state != 3 && src.actors[j].job == 2
												&& src.actors[j].jobType == ownerIndex && src.actors[j].marked) {
											count++;
										}
									}
									complete = count >= target;
									break;
								}
								// Type 15 counts marked actors outside states 3 and 4 against the
								// requirement.
								case 15: {
									int count = 0;
									for (int j = 0; j < src.unitCount; j++) {
										if (src.actors[j].state != 3 && src.actors[j].state != 4 && src.actors[j].marked) {
											count++;
										}
									}
									complete = count >= requirement;
									break;
								}
								case 16:
									complete = src.earned >= requirement;
									break;
								case 17:
									complete = src.upgradeCount >= requirement;
									break;
								case 18:
									complete = src.rewardCount >= requirement;
									break;
								// Type 19 picks its counter by target; targets 22 to 25 all read
								// rescueCount, and an unlisted target compares 0.
								case 19: {
									int value = 0;
									switch (target) {
										case 1:
											value = src.recruitCount;
											break;
										case 2:
											value = src.battleCount;
											break;
										case 4:
											value = src.heroCount;
											break;
										case 17:
											value = src.upgradeCount;
											break;
										case 18:
											value = src.restCount;
											break;
										case 22:
										case 23:
										case 24:
										case 25:
											value = src.rescueCount;
											break;
										default:
											break;
									}
									complete = value >= requirement;
									break;
								}
								case 20:
									complete = src.foodCapacity >= requirement;
									break;
								// Types 22 to 25 need ranks 1 to 4. Type 24 with target 2 counts
								// job-1 actors of jobType 1 with rank 3 or more, outside state 3.
								case 22:
								case 23:
								case 24:
								case 25: {
									int minRank = type - 22 + 1;
									int ownerIndex = target - 1;
									int count = 0;
									for (int j = 0; j < src.unitCount; j++) {
										if (src.actors[j].job == 1 && src.actors[j].jobType == ownerIndex
												&& src.actors[j].state != 3 && src.actors[j].rank >= minRank) {
											count++;
										}
									}
									complete = count >= requirement;
									break;
								}
								case 26: {
									int owned = src.countOf(2, requirement - 1);
									complete = owned - src.countWith(3, 2, requirement - 1) - src.countWith(4, 2, requirement - 1) >= target;
									break;
								}
								default:
									complete = true;
									break;
							}
							// done feeds the ticks paint draws beside the objectives report.
							LevelGoals.done[i] = complete;
							if (complete) {
								remaining--;
							} else if (LevelGoals.goals[i * 3] == 16) {
								blockedCount++;
							}
						}
						boolean allComplete;
						// Meeting every goal is not enough: the level completes only once no actor
						// is in state 11, 6 or 8. With none in 11 but some in 6 or 8,
						// waitingOnActors is set, which queues a message once per level.
						if (remaining <= 0) {
							if (LevelGoals.state.countState((byte) 11) == 0) {
								if (LevelGoals.state.countState((byte) 6) + LevelGoals.state.countState((byte) 8) == 0) {
									LevelGoals.waitingOnActors = false;
									allComplete = true;
								} else {
									LevelGoals.waitingOnActors = true;
									allComplete = false;
								}
							} else {
								allComplete = false;
							}
						} else {
							// A single unmet goal of type 16 sets nearlyDone, which holds back
							// promotions until that goal is met.
							if (remaining == 1 && blockedCount > 0) {
								LevelGoals.nearlyDone = true;
							} else {
								LevelGoals.nearlyDone = false;
							}
							allComplete = false;
						}
						if (allComplete) {
							model.phase = 1;
						}
					}
					// These checks run outside phase 0 as well; each is guarded by a flag so its
					// page is queued once per level.
					if (gameState.timeLeft <= 60000 && !gameState.timeWarned && !campaignMode && gameState.level >= 3) {
						gameState.timeWarned = true;
						messageQueue.pushValue((byte) 5, 570360347);
					}
					if (gameState.level == 6 && !campaignMode && gameState.elapsed > 15000 && gameState.heroCount == 0 && !warnedSupplies
							&& gameState.countState((byte) 11) == 0) {
						messageQueue.pushValue((byte) 5, 570360442);
						warnedSupplies = true;
					}
					if (gameState.level == 1 && !campaignMode && gameState.elapsed > 60000 && !warnedDanger && HintSystem.index == 13
							&& gameState.countWorkers() >= 3) {
						messageQueue.pushValue((byte) 5, 570360450);
						warnedDanger = true;
					}
					tapEffect.update(elapsed);
					ReelPanel.update(elapsed);
					selectionEffect.update(elapsed);
					StringBuffer buf = new StringBuffer();
					// mineTime counts down only while mining; the yield comes from mineYield for
					// the job chosen when mining started.
					if (gameState.mining) {
						gameState.mineTime -= elapsed;
						if (gameState.mineTime <= 0) {
							// The materials and the workers are added only once. The popup is
							// requested again every frame, but setPopup ignores the repeats.
							if (!ReelPanel.highlighting) {
								gameState.materials += Tables.mineYield[gameState.mineJob];
								if (soundDelay <= 0) {
									SoundManager.play(184549654, false);
								}
							}
							String template = ResourceArchive.getString(570360158);
							MathUtil.appendValue(Tables.mineYield[gameState.mineJob], buf);
							String message = MathUtil.formatText(template, "%s", buf.toString());
							showPopup(popupBox, 0, 0, message, 2);
							ReelPanel.highlighting = true;
						}
					}
					// Farming follows the same pattern, with ReelPanel.blinking as the once-only
					// flag, and adds the yield to both foodCapacity and food.
					if (gameState.farming) {
						gameState.farmTime -= elapsed;
						if (gameState.farmTime <= 0) {
							if (!ReelPanel.blinking) {
								gameState.foodCapacity += Tables.farmYield[gameState.farmJob];
								gameState.food += Tables.farmYield[gameState.farmJob];
								if (soundDelay <= 0) {
									SoundManager.play(184549654, false);
								}
							}
							String template = ResourceArchive.getString(570360156);
							String message = MathUtil.format(template, Tables.farmYield[gameState.farmJob]);
							showPopup(popupBox, 0, 0, message, 2);
							ReelPanel.blinking = true;
						}
					}
					// Edge slots are refreshed after the actors moved this frame, so paint sees
					// current assignments.
					refreshActorsSlots(elapsed);
					// The tap pan: pendingTapTicks starts at 1 and grows by elapsed, so with 50 ms
					// frames it passes 200 after four frames, the view moves from panStart towards
					// panTarget, and the counter is cleared.
					if (pendingTapTicks != 0) {
						pendingTapTicks += elapsed;
						int panX = MathUtil.lerp(panStartX, panTargetX, pendingTapTicks, 200);
						int panY = MathUtil.lerp(panStartY, panTargetY, pendingTapTicks, 200);
						worldMap.setViewPosition(panX, panY);
					}
					if (pendingTapTicks >= 200) {
						pendingTapTicks = 0;
					}
					// Play reacts to phase only in subState 0: phase 2 enters the loss sequence
					// and phase 1 the win sequence, and setSubState changes subState so each is
					// entered once.
					switch (subState) {
						case 0:
							if (gameState.phase == 2) {
								setSubState((byte) 3);
							} else if (gameState.phase == 1) {
								setSubState((byte) 2);
							}
							if (LevelGoals.waitingOnActors && !gameState.industryShown) {
								messageQueue.pushValue((byte) 5, 570360410);
								gameState.industryShown = true;
							}
							break;
						default:
							break;
					}
				}
				return;
			}
			case 1792:
				loadingAnim.update(elapsed);
				// Loading screen 1792 runs one step per frame. Step 0 resets the main menu, steps
				// 1 to 36 call loadStep, and step 37 switches to the main menu. The counter
				// wraps to 0 after 38.
				if (menuLoadStep == 0) {
					toastBox.loadIcon();
					SpinnerMenu.selectedIndex = 0;
					SpinnerMenu.open = false;
					SpinnerMenu.page = 65536;
					menuOpened = false;
					// Without a loaded level the menu town starts from a closed pane, empty queue,
					// sub-state 0 and a food store of 500000.
					if (!levelLoaded) {
						scrollPane.close(true);
						messageQueue.clear();
						ReelPanel.resetMenu();
						setSubState((byte) 0);
						gameState.food = 500000;
						gameState.foodCapacity = 500000;
					}
				}
				// Menu loading calls loadStep with level 0 and no save.
				if (!levelLoaded && menuLoadStep >= 1 && menuLoadStep <= 36) {
					loadStep(0, false, menuLoadStep, false);
				}
				if (menuLoadStep == 37) {
					changeScreen(512);
					SoundManager.play(184549633, false);
				}
				if (++menuLoadStep == 38) {
					menuLoadStep = 0;
					return;
				}
				break;
			case 2048:
			case 2304:
				loadingAnim.update(elapsed);
				// Screens 2048 and 2304 call MainMenu.load on each frame until it reports loaded,
				// then open 768 or 1024 respectively.
				if (!MainMenu.loaded) {
					MainMenu.load(false);
					return;
				}
				changeScreen(screenId == 2048 ? 768 : 1024);
				return;
			case 2560:
				loadingAnim.update(elapsed);
				// The same 38-step sequence, used for a level. While levelLoaded is already set,
				// steps 1 to 36 are skipped, but step 37 still enters the game.
				if (levelLoaded || levelLoadStep != 0) {
					if (!levelLoaded && levelLoadStep >= 1 && levelLoadStep <= 36) {
						loadStep(stageIndex, hasSave(campaignMode), levelLoadStep, false);
					} else if (levelLoadStep == 37) {
						changeScreen(1280);
						soundDelay = 13000;
						int tier = MathUtil.tierOf(gameState.level);
						// Tiers 0 to 6 have their own start sound; tier 7 and above share the last
						// one.
						SoundManager.play(tier == 0 ? 184549635
								: tier == 1 ? 184549636
								: tier == 2 ? 184549637
								: tier == 3 ? 184549638
								: tier == 4 ? 184549639 : tier == 5 ? 184549640 : tier == 6 ? 184549641 : 184549642,
								false);
					}
				}
				if (++levelLoadStep == 38) {
					levelLoadStep = 0;
					return;
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the world layer for screens 512, 1280 and 1536: carry markers, decorations, actors
	 * with their overlays, the win effect and, last, indicators at the screen edge for off-screen
	 * actors. The clip is reset to the full screen before most draws.
	 */
	private static void paintWorld(Graphics g) {
		int viewLeft = worldMap.viewX();
		int viewTop = worldMap.viewY();
		int viewRight = viewLeft + Screen.width;
		int viewBottom = viewTop + Screen.height;
		int markerIndex = 0;
		// nextMarker searches from markerIndex; starting the next search at marker.next + 1 moves
		// past the marker just drawn.
		for (int i = 0; i < gameState.markerCount; i++) {
			Position marker = gameState.nextMarker(markerIndex);
			markerIndex = marker.next + 1;
			int iconWidth = iconCarry.frameWidth();
			int iconHeight = iconCarry.frameHeight();
			int left = marker.x - (iconWidth >> 1);
			int top = marker.y - (iconWidth >> 1);
			int right = marker.x + (iconHeight >> 1);
			int bottom = marker.y + (iconHeight >> 1);
			// A marker is drawn only when its icon box overlaps the view.
			if (bottom > viewTop && top < viewBottom && right > viewLeft && left < viewRight) {
				int drawX = marker.x - (iconWidth >> 1) - worldMap.viewX();
				int drawY = marker.y - (iconHeight >> 1) - worldMap.viewY();
				g.setClip(0, 0, Screen.width, Screen.height);
				iconCarry.draw(g, drawX, drawY);
			}
		}
		int camLeft = worldMap.viewX();
		int camTop = worldMap.viewY();
		// Decorations are skipped only when their centre lies below the bottom edge; the clip
		// bounds the other sides.
		for (int i = 0; i < gameState.decorationCount; i++) {
			int screenX = gameState.layout[i * 3] - camLeft;
			int screenY;
			if ((screenY = gameState.layout[i * 3 + 1] - camTop) <= Screen.height) {
				int spriteW = actionIcons[gameState.layout[i * 3 + 2]].frameWidth();
				int spriteH = actionIcons[gameState.layout[i * 3 + 2]].frameHeight();
				g.setClip(0, 0, Screen.width, Screen.height);
				actionIcons[gameState.layout[i * 3 + 2]].draw(g, screenX - (spriteW >> 1), screenY - (spriteH >> 1));
			}
		}
		int originX = worldMap.viewX();
		int originY = worldMap.viewY();
		for (int i = 0; i < gameState.unitCount; i++) {
			Actor actor = gameState.actors[i];
			int px = actor.x - originX;
			int py = actor.y - originY;
			// Actors within 25 px horizontally and 20 px vertically of the view are drawn. Rank
			// hearts are 9 px apart and centred under the actor: rank 3 spans 27 px starting 13 px
			// to its left.
			if (actor.y + 20 > viewTop && actor.y - 20 < viewBottom && actor.x + 25 > viewLeft && actor.x - 25 < viewRight) {
				actor.bodyAnim.setPosition(px, py);
				g.setClip(0, 0, Screen.width, Screen.height);
				actor.bodyAnim.draw(g);
				if (actor.rank > 0) {
					int totalW = 9 * actor.rank;
					g.setClip(0, 0, Screen.width, Screen.height);
					for (int j = 0; j < actor.rank; j++) {
						iconHeart.draw(g, px - (totalW >> 1) + j * 9, py + 20 - 4);
					}
				}
			}
			// The progress bar size is read for every actor, but only states 8 to 12 draw the bar.
			int barWidth = progressBar.frameWidth();
			int barHeight = progressBar.frameHeight();
			// Status icons sit 31 px left of the actor and stack upwards. The marked and injured
			// icons move the next one up by 12 and 14 px; the alert and lock icons do not.
			int iconX = px - 25 - 6;
			int iconY = py + 20;
			if (actor.marked) {
				iconMarked.draw(g, iconX, iconY - 12);
				iconY -= 12;
			}
			if (actor.state == 1 && actor.upgraded) {
				iconAlert.draw(g, iconX, iconY - 15);
			}
			if (actor.injured) {
				iconInjured.draw(g, iconX, iconY - 14);
				iconY -= 14;
			}
			if (actor.boosted && actor.rank != 4) {
				iconLock.draw(g, iconX, iconY - 15);
			}
			// Overlay animations by state; states 8 to 12 share the lifted effect and the progress
			// bar.
			switch (actor.state) {
				case 0:
				case 1:
					if (!actor.effectAnim.isFinished()) {
						actor.effectAnim.setPosition(px, py);
						actor.effectAnim.draw(g);
					}
					if (!actor.moodAnim.isFinished()) {
						actor.moodAnim.setPosition(px, py);
						actor.moodAnim.draw(g);
					}
					if (actor.levelAnim != null && !actor.levelAnim.isFinished()) {
						actor.levelAnim.setPosition(px, py);
						actor.levelAnim.draw(g);
					}
					if (actor.iconAnim != null && !actor.iconAnim.isFinished()) {
						actor.iconAnim.setPosition(px, py);
						actor.iconAnim.draw(g);
					}
					break;
				case 3:
					if (actor.iconAnim != null && !actor.iconAnim.isFinished()) {
						actor.iconAnim.setPosition(px, py);
						actor.iconAnim.draw(g);
					}
					break;
				case 4:
				case 5:
					actor.workAnim.setPosition(px, py);
					actor.workAnim.draw(g);
					break;
				case 6:
					actor.sleepAnim.setPosition(px, py);
					actor.sleepAnim.draw(g);
					break;
				case 7:
					actor.walkAnim.setPosition(px, py);
					actor.walkAnim.draw(g);
					break;
				case 11:
					if (!actor.buildAnim.isFinished() && actor.pendingAmount == 0) {
						actor.buildAnim.setPosition(px, py);
						actor.buildAnim.draw(g);
					}
					// falls through: building actors also show the progress bar
				case 8:
				case 9:
				case 10:
				case 12: {
					actor.effectAnim.setPosition(px, py - actor.lift);
					actor.effectAnim.draw(g);
					int barX = px - (barWidth >> 1);
					int barY = py - 20 - barHeight;
					if (screenId != 512) {
						// The fill grows from the bar's right edge. A 40 px bar at half progress
						// fills 20 px starting 20 px in. The bar is hidden on the main menu.
						int fill = MathUtil.lerp(0, barWidth, actor.progress, actor.progressMax);
						int fillX = barX + barWidth - fill;
						progressBar.draw(g, barX, barY);
						g.setColor(0);
						if (fill > 0) {
							g.fillRect(fillX, barY, fill, barHeight);
						}
					}
					break;
				}
				case 13:
					actor.fightAnim.setPosition(px, py);
					actor.fightAnim.draw(g);
					break;
				default:
					break;
			}
		}
		switch (subState) {
			case 2:
				if (winEffectShown) {
					winEffect.draw(g);
				}
				break;
			default:
				break;
		}
		// Cleared before the indicator pass, so stacking offsets count only indicators drawn in
		// this frame.
		for (int i = 0; i < slotUsage.length; i++) {
			slotUsage[i] = 0;
		}
		// Off-screen actors get an edge indicator pointing towards them.
		for (int i = 0; i < gameState.unitCount; i++) {
			switch (gameState.actors[i].state) {
				case 4:
				case 6:
				case 7:
				case 13:
					// Only actors holding an edge slot from refreshActorsSlots get an indicator,
					// and the icon depends on the state.
					if (gameState.actors[i].slot > -1) {
						Actor actor = gameState.actors[i];
						SpriteSheet icon = null;
						int slot = 0;
						BitmapFont font = GameEngine.smallFont;
						// dx and dy run from the screen centre to the actor. Mostly right gives
						// direction 3, upper-right 5, lower-right 7; mostly left gives 2, 4 and 6;
						// mostly below gives 1, 6 or 7; mostly above gives 0, 4 or 5. A corner
						// needs the minor offset to exceed a quarter of the screen.
						int quarterW = Screen.width >> 2;
						int quarterH = Screen.height >> 2;
						int dx = actor.x - (worldMap.viewX() + (Screen.width >> 1));
						int dy = actor.y - (worldMap.viewY() + (Screen.height >> 1));
						int slotOffsetX = 0;
						int slotOffsetY = 0;
						// glyph is only measured: each indicator box is 18 px plus the width and
						// height of the digit 4 in the small font, and that box is the step
						// between stacked indicators.
						String glyph = Integer.toString(4);
						switch (actor.state) {
							case 4:
								icon = iconForSale;
								break;
							case 6:
								icon = iconRepair;
								break;
							case 7:
								icon = iconPayment;
								break;
							case 13:
								icon = iconOffer;
								break;
							default:
								break;
						}
						int iw = icon.frameWidth();
						int ih = icon.frameHeight();
						int bw = 18 + font.stringWidth(glyph);
						int bh = 18 + font.getHeight();
						// On a 240x320 screen quarterH is 80. An actor 300 px right and 100 px up
						// has a smaller vertical offset and dy below -80, so it takes direction 5
						// and moves one box left and down per indicator already there.
						if (dx > 0 && Math.abs(dy) < Math.abs(dx)) {
							if (dy < -quarterH) {
								slot = 5;
								slotOffsetX = -slotUsage[5] * bw + wobbleOffset;
								slotOffsetY = slotUsage[5] * bh - wobbleOffset;
								slotUsage[5]++;
							} else if (dy > quarterH) {
								slot = 7;
								slotOffsetX = -slotUsage[7] * bw + wobbleOffset;
								slotOffsetY = -slotUsage[7] * bh + wobbleOffset;
								slotUsage[7]++;
							} else {
								slot = 3;
								slotOffsetX = -slotUsage[3] * bw + wobbleOffset;
								slotUsage[3]++;
							}
						} else if (dx < 0 && Math.abs(dy) < Math.abs(dx)) {
							if (dy < -quarterH) {
								slot = 4;
								slotOffsetX = slotUsage[4] * bw + wobbleOffset;
								slotOffsetY = slotUsage[4] * bh + wobbleOffset;
								slotUsage[4]++;
							} else if (dy > quarterH) {
								slot = 6;
								slotOffsetX = slotUsage[6] * bw - wobbleOffset;
								slotOffsetY = -slotUsage[6] * bh + wobbleOffset;
								slotUsage[6]++;
							} else {
								slot = 2;
								slotOffsetX = slotUsage[2] * bw + 2 + wobbleOffset;
								slotUsage[2]++;
							}
						} else if (dy > 0) {
							if (dx < -quarterW) {
								slot = 6;
								slotOffsetX = slotUsage[6] * bw - wobbleOffset;
								slotOffsetY = -slotUsage[6] * bh + wobbleOffset;
								slotUsage[6]++;
							} else if (dx > quarterW) {
								slot = 7;
								slotOffsetX = -slotUsage[7] * bw + wobbleOffset;
								slotOffsetY = -slotUsage[7] * bh + wobbleOffset;
								slotUsage[7]++;
							} else {
								slot = 1;
								slotOffsetY = -slotUsage[1] * bh + wobbleOffset;
								slotUsage[1]++;
							}
						} else if (dy < 0) {
							if (dx < -quarterW) {
								slot = 4;
								slotOffsetX = slotUsage[4] * bw + wobbleOffset;
								slotOffsetY = slotUsage[4] * bh + wobbleOffset;
								slotUsage[4]++;
							} else if (dx > quarterW) {
								slot = 5;
								slotOffsetX = -slotUsage[5] * bw + wobbleOffset;
								slotOffsetY = slotUsage[5] * bh - wobbleOffset;
								slotUsage[5]++;
							} else {
								slot = 0;
								slotOffsetY = -slotUsage[0] * bh + wobbleOffset;
								slotUsage[0]++;
							}
						}
						// The actor's screen position is clamped inside the screen before stacking
						// offsets are added: x leaves room for the icon plus 18 px, y for twice
						// the icon height.
						int drawX = dx + (Screen.width >> 1);
						int drawY = dy + (Screen.height >> 1);
						drawX = Math.max(Math.min(drawX, Screen.width - (iw + 18)), 0);
						drawY = Math.max(Math.min(drawY, Screen.height - (ih << 1)), 0);
						drawX += slotOffsetX;
						drawY += slotOffsetY;
						// With a panel target outside state 3, indicators on the left half are
						// pushed to x 62, and every indicator is kept at least 101 px above the
						// bottom edge.
						if (drawX < Screen.width / 2 && ReelPanel.target != null && ReelPanel.target.state != 3) {
							drawX = 62;
						}
						if (drawY + 101 > Screen.height) {
							drawY = Screen.height - 101;
						}
						icon.draw(g, drawX, drawY);
						// The arrow is drawn under the icon using the direction number, which
						// indexes arrowIcons.
						drawArrow(g, slot, drawX, drawY + ih);
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Returns the first actor in array order with selected set, or null. More than one actor can
	 * be flagged after a tap, and this picks the lowest index.
	 */
	private static Actor findSelectedActor() {
		for (int i = 0; i < gameState.unitCount; i++) {
			if (gameState.actors[i].selected) {
				return gameState.actors[i];
			}
		}
		return null;
	}

	/**
	 * Draws the current screen after update each frame. Loading screens draw a black background,
	 * the spinner and a text centred 20 px below the middle.
	 */
	public final void paint(Graphics g) {
		switch (screenId) {
			case 512:
				worldMap.draw(g);
				paintWorld(g);
				introEffect.setPosition(Screen.width >> 1, (Screen.height >> 3) + 8);
				introEffect.draw(g);
				spinnerMenu.draw(g);
				toastBox.draw(g, 0, 0);
				if (sideScrollPane.visible) {
					sideScrollPane.draw(g);
					return;
				}
				break;
			case 768:
			case 1024:
				MainMenu.draw(g);
				return;
			case 1280: {
				g.setClip(0, 0, Screen.width, Screen.height);
				worldMap.draw(g);
				paintWorld(g);
				// The selection ring shows only during phase 0. Its mode is switched to 1 once,
				// and its frame goes back to 0 while nothing is selected, so it restarts when a
				// new actor is picked.
				if (gameState.phase == 0) {
					g.setClip(0, 0, Screen.width, Screen.height);
					int cX = worldMap.viewX();
					int cY = worldMap.viewY();
					Actor actor = findSelectedActor();
					if (actor != null) {
						int drawX = actor.x - cX;
						int drawY = actor.y - cY;
						if (selectionEffect.mode != 1) selectionEffect.setMode(1);
						selectionEffect.setPosition(drawX, drawY);
						selectionEffect.draw(g);
					} else {
						selectionEffect.setFrame(0);
					}
				}
				sidePanel.draw(g);
				popupBox.draw(g, gameState.timeLeft, gameState.timeLimit);
				if (HintSystem.arrowVisible && HintSystem.arrowEnabled) {
					drawArrow(g, HintSystem.arrowDirection, HintSystem.arrowX, HintSystem.arrowY + HintSystem.bobOffset);
				}
				if (scrollPane.visible) {
					scrollPane.draw(g);
				}
				// Ticks are drawn once the report page has nothing more queued; each sits on its
				// goal's first wrapped line, moved up by scrollOffset lines.
				if (reportShown && !scrollPane.messages.hasNext()) {
					BitmapFont font = GameEngine.smallFont;
					int iconWid = iconCoin.frameWidth();
					int iconHei = iconCoin.frameHeight();
					int offY = font.getHeight() - iconHei >> 1;
					int valX = scrollPane.x + (16 - iconWid >> 1);
					// The clip limits ticks to the text area widened 16 px to the left, so ticks
					// on lines scrolled out of view are cut off.
					g.setClip(scrollPane.textX - 16, scrollPane.textY, scrollPane.contentWidth + 16, scrollPane.contentHeight - (font.getHeight() - 1 - iconHei >> 1));
					// Tick off the objectives that are already met.
					for (int i = 0; i < LevelGoals.count; i++) {
						if (LevelGoals.lines[i] != -1 && LevelGoals.done[i]) {
							int posY = font.getHeight() * (LevelGoals.lines[i] - scrollPane.scrollOffset) + scrollPane.textY + offY + (font.getHeight() - 1 - iconHei >> 1);
							iconCoin.draw(g, valX, posY);
						}
					}
					g.setClip(0, 0, Screen.width, Screen.height);
				}
				return;
			}
			case 1536:
				worldMap.draw(g);
				paintWorld(g);
				spinnerMenu.draw(g);
				toastBox.draw(g, 0, 0);
				if (sideScrollPane.visible) {
					sideScrollPane.draw(g);
				}
				break;
			case 1792:
			case 2048:
			case 2304:
			case 2560:
				g.setColor(0);
				g.fillRect(0, 0, Screen.width, Screen.height);
				loadingAnim.setPosition(Screen.width >> 1, Screen.height >> 1);
				loadingAnim.draw(g);
				GameEngine.smallFont.drawCentered(g, ResourceArchive.getString(570360174), Screen.width / 2, (Screen.height >> 1) + 20);
				return;
			default:
				break;
		}
	}

	/**
	 * Stores the play sub-state and runs its entry actions. 2 starts the win sequence: close the
	 * panel, clear the queues, wait 1000 ms, show the win effect, queue result pages, then record
	 * progress and write the save. 3 starts the loss sequence with a wait and one page.
	 */
	private static void setSubState(byte state) {
		subState = state;
		switch (state) {
			case 2:
				SoundManager.play(184549646, false);
				if (ReelPanel.open) {
					setMenuOpen(false);
				}
				messageQueue.clear();
				scrollPane.messages.clear();
				scrollPane.advance();
				reportShown = false;
				messageQueue.pushValue((byte) 4, 1000);
				messageQueue.pushCommand((byte) 10);
				// When Screen.features[2] is set and the next level reaches Screen.levelLimit,
				// screen 30 is shown instead of result pages, and progress and saving are skipped.
				if (Screen.features[2] && gameState.level + 1 >= Screen.levelLimit) {
					GameEngine.prepare();
					GameEngine.showScreen(30);
				} else if (campaignMode) {
					// Campaign level 5 gets its own closing page; other campaign levels share a
					// two-part page.
					if (gameState.level == 5) {
						messageQueue.pushValue((byte) 5, 570360343);
					} else {
						messageQueue.pushMessage((byte) 5, 570360345, 570360263, 0);
					}
				} else {
					messageQueue.pushMessage((byte) 5, 570360299 + gameState.level, 570360262, 0);
					// A level that ends its tier, where the tier's segment length equals the stage
					// number plus one, adds a tier page after the level page.
					if (Tables.segmentLengths[MathUtil.tierOf(gameState.level)] == MathUtil.stageOf(gameState.level) + 1) {
						messageQueue.pushMessage((byte) 5, 570360334 + MathUtil.tierOf(gameState.level), 570360263, 0);
					}
					if (gameState.level == 34) {
						messageQueue.pushValue((byte) 5, 570360342);
					}
					if (gameState.level == 2 && GameSave.storyProgress == 2) {
						messageQueue.pushValue((byte) 5, 570360346);
					}
				}
				if (Screen.features[2] && gameState.level + 1 >= Screen.levelLimit) {
					break;
				}
				// Progress moves only when the finished level is the frontier. Story progress 34
				// finishing level 34 becomes 35, sets storyComplete and is clamped back to 34;
				// campaign does the same at 6 and 5.
				if (campaignMode) {
					if (gameState.level == GameSave.campaignProgress) {
						GameSave.campaignProgress++;
					}
					if (GameSave.campaignProgress == 6) {
						GameSave.campaignComplete = true;
					}
					GameSave.campaignProgress = (byte) Math.min(GameSave.campaignProgress, 5);
				} else {
					if (!Screen.features[2]) {
						if (gameState.level == GameSave.storyProgress) {
							GameSave.storyProgress++;
						}
					} else if (gameState.level == GameSave.storyProgress && Screen.levelLimit > GameSave.storyProgress) {
						GameSave.storyProgress++;
					}
					if (GameSave.storyProgress == 35) {
						GameSave.storyComplete = true;
					}
					GameSave.storyProgress = (byte) Math.min(GameSave.storyProgress, 34);
				}
				// The in-progress save for this mode is dropped before GameSave.write, so a
				// finished level cannot be resumed from it.
				if (campaignMode) {
					GameSave.hasCampaignSave = false;
					GameSave.campaignFlag = false;
					GameSave.campaignSlot = 0;
				} else {
					GameSave.hasStorySave = false;
					GameSave.storyFlag = false;
					GameSave.storySlot = 0;
				}
				GameSave.write();
				break;
			case 3:
				if (ReelPanel.open) {
					setMenuOpen(false);
				}
				messageQueue.pushValue((byte) 4, 1000);
				messageQueue.pushValue((byte) 5, 570360348 + gameState.level);
				return;
			default:
				break;
		}
	}

	/**
	 * Switches screen: records the old one, stops sound and runs the new screen's entry setup.
	 * Screens 512, 768, 1024, 1280 and 1536 set soft-key mode 3 in touch mode and 2 otherwise.
	 */
	final void changeScreen(int nextScreen) {
		previousScreen = screenId;
		screenId = nextScreen;
		SoundManager.stop();
		switch (nextScreen) {
			case 512:
				// menuPagesLoaded stays set from here on, so later menu loading passes skip the
				// animation pages already in memory.
				menuPagesLoaded = true;
				Banner.visible = false;
				toastBox.loadIcon();
				SpinnerMenu.selectedIndex = 0;
				SpinnerMenu.open = false;
				SpinnerMenu.page = 65536;
				menuOpened = false;
				if (!levelLoaded) {
					scrollPane.advance();
					messageQueue.clear();
					ReelPanel.resetMenu();
					setSubState((byte) 0);
					// The main menu's town gets a food store large enough not to run out.
					gameState.food = 500000;
					gameState.foodCapacity = 500000;
				}
				for (int i = 0; i < gameState.unitCount; i++) {
					// Random idle times up to 8000 ms stagger the menu town, since simulateActors acts
					// on an actor once its idle time passes 8000.
					gameState.actors[i].idleTime = Delay.random(8000);
				}
				// The intro effect restarts from frame 0; update opens the spinner when it
				// finishes.
				introEffect.load(27, 0);
				introEffect.setFrame(0);
				if (Screen.touchMode) {
					SoftKeys.setMode(3);
					return;
				}
				SoftKeys.setMode(2);
				return;
			case 768:
			case 1024:
				if (Screen.touchMode) {
					SoftKeys.setMode(3);
				} else {
					SoftKeys.setMode(2);
				}
				MainMenu.open();
				SoundManager.play(184549643, true);
				return;
			case 1280:
				// With Screen.features[2] and a play limit, the first entry to play consumes one
				// try and stores triesLeft as one byte in record 2, slot 1; trialConsumed keeps it
				// to one try.
				if (Screen.features[2] && !Screen.trialConsumed && Screen.demoPlayLimit > 0) {
					Screen.trialConsumed = true;
					Screen.triesLeft--;
					RecordStorage.write(2, 1, new byte[]{(byte) Screen.triesLeft});
				}
				if (Screen.touchMode) {
					SoftKeys.setMode(3);
					return;
				}
				SoftKeys.setMode(2);
				return;
			case 1536:
				setSpinnerOpen(true);
				showPopup(toastBox, 570360116, 0, null, 4);
				SpinnerMenu.page = 327680;
				SpinnerMenu.selectedIndex = 0;
				if (Screen.touchMode) {
					SoftKeys.setMode(3);
					return;
				}
				SoftKeys.setMode(2);
				break;
			case 1792:
				SoftKeys.flashCount = 0;
				// Menu loading from play or the in-game menu unloads the level first; from any
				// other screen the level data is kept.
				if (previousScreen != 1280 && previousScreen != 1536) {
					break;
				}
				unloadLevel();
				return;
			case 2048:
			case 2304:
				if (Screen.features[2]) {
					Screen.purchaseShown = true;
				}
				SoftKeys.flashCount = 0;
				unloadLevel();
				// campaignMode is set here: 2304 leads to campaign, 2048 to story.
				campaignMode = nextScreen == 2304;
				return;
			case 2560:
				SoftKeys.flashCount = 0;
				return;
			default:
				break;
		}
	}

	/**
	 * Sets the spinner's target state and flags a slide for SpinnerMenu to animate.
	 */
	private static void setSpinnerOpen(boolean open) {
		SpinnerMenu.sliding = true;
		SpinnerMenu.open = open;
	}

	/**
	 * Opens or closes the action panel. Opening resets tab, page and selection. A selected actor
	 * becomes the panel target on tab 3, and when open a pan target is recorded that puts it 20 px
	 * above screen centre: on a 320 px high screen, at y 140. The pan runs only when a tap sets
	 * pendingTapTicks.
	 */
	private static void setMenuOpen(boolean opened) {
		ReelPanel.open = opened;
		Actor actor = findSelectedActor();
		if (!opened) {
			ReelPanel.target = null;
			if (popupBox.open) {
				hidePopup(popupBox);
			}
		} else {
			ReelPanel.tab = 0;
			ReelPanel.page = 0;
			ReelPanel.selection = 0;
		}
		if (actor != null) {
			ReelPanel.target = actor;
			ReelPanel.tab = 3;
			if (ReelPanel.open) {
				panStartX = worldMap.viewX();
				panStartY = worldMap.viewY();
				panTargetX = actor.x - (Screen.width >> 1);
				panTargetY = actor.y - ((Screen.height >> 1) - 20);
			}
		} else {
			ReelPanel.target = null;
		}
		ReelPanel.refresh();
	}

	private static void hidePopup(PopupBox box) {
		setPopup(box, false, 0, 5, null, 0);
	}

	private static void showPopup(PopupBox box, int resourceId, int value, String text, int kind) {
		setPopup(box, true, resourceId, value, text, kind);
	}

	/**
	 * Shows or hides a popup. A show request is dropped when the same kind already shows the same
	 * text, or the same positive resource id, so callers may repeat it every frame without
	 * restarting the popup.
	 */
	private static void setPopup(PopupBox box, boolean active, int resourceId, int value, String text, int kind) {
		if (active) {
			if (text != null && box.animType == kind && box.text.equals(text)) {
				return;
			}
			if (resourceId > 0 && box.animType == kind && resourceId == box.textId) {
				return;
			}
			box.show(resourceId, value, text, kind, false);
		} else {
			box.reset();
		}
		// transitioning is set only when visibility actually flips.
		if (box.open != active) {
			box.transitioning = true;
		}
		box.open = active;
	}

	/**
	 * Top of the MainMenu level panel, from the height of levelImages[0]; it is 0 until those
	 * images exist.
	 */
	public static int getPanelTop() {
		int dialogHeight = 0;
		if (MainMenu.levelImages != null && MainMenu.levelImages[0] != null) {
			dialogHeight = MainMenu.levelImages[0].frameHeight();
		}
		if (dialogHeight == 0) {
			return 0;
		}
		if (!Screen.isPortrait()) {
			// Minus binds tighter than shift, so this is (height - dialogHeight) / 2. Heights 320
			// and 200 give 60; portrait and square screens add a twentieth of the height, giving 76.
			return Screen.height - dialogHeight >> 1;
		}
		return (Screen.height - dialogHeight >> 1) + Screen.height / 20;
	}

	/**
	 * Left edge of the same panel; 0 until levelImages[0] exists.
	 */
	public static int getPanelLeft() {
		int dialogWidth = 0;
		if (MainMenu.levelImages != null && MainMenu.levelImages[0] != null) {
			dialogWidth = MainMenu.levelImages[0].frameWidth();
		}
		if (dialogWidth == 0) {
			return 0;
		}
		// The same rule horizontally; portrait and square screens add a twentieth of the width.
		return (Screen.width - dialogWidth >> 1) + (Screen.isPortrait() ? Screen.width / 20 : 0);
	}

	/**
	 * Landscape screens use a bar one font line plus 2 px wide; portrait and square screens reuse
	 * the panel top.
	 */
	public static int getSideBarWidth() {
		if (!Screen.isPortrait()) {
			return GameEngine.smallFont.getHeight() + 2;
		}
		return getPanelTop();
	}

	/**
	 * Turns keys and touch into one cmd and key, then acts for the current screen. Returns
	 * true when a selection was handled.
	 */
	final boolean handlePointer(int cmd, int key, int eventType) {
		// Any held soft key turns the call into key command -951956506. Each direction or select
		// key maps to a key code unless its paired key is also down, and later checks override
		// earlier ones, so select wins over directions and the 10485760 mask over all of them.
		if (SoftKeys.pressedKeys != 0) {
			cmd = -951956506;
		}
		if (SoftKeys.isDown(64) && !SoftKeys.isDown(65536)) {
			key = 64;
		}
		if (SoftKeys.isDown(32) && !SoftKeys.isDown(16384)) {
			key = 32;
		}
		if (SoftKeys.isDown(256) && !SoftKeys.isDown(262144)) {
			key = 256;
		}
		if (SoftKeys.isDown(128) && !SoftKeys.isDown(4096)) {
			key = 128;
		}
		if (SoftKeys.isDown(16777232) && !SoftKeys.isDown(32768)) {
			key = 16;
		}
		if (SoftKeys.isDown(10485760)) {
			key = 2097152;
		}
		// Touch flags replace cmd in the order move, press, release, so a release in the same call
		// wins.
		if (TouchInput.touchDown) {
			cmd = -2108573474;
		}
		if (TouchInput.pressed) {
			cmd = -1994884788;
		}
		if (TouchInput.released) {
			cmd = 1386813809;
		}
		boolean didSelect = false;
		// stripTop is 9/40 of the height, or 5/40 on landscape screens; 320 px gives 72 or 40. It places
		// the left-strip select area.
		int stripTop = Screen.height * 9 / 40;
		if (!Screen.isPortrait()) {
			stripTop = Screen.height * 5 / 40;
		}
		switch (cmd) {
			case -2108573474: // move
				if (TouchInput.touchDown) {
					if (screenId == 1792) {
						return false;
					}
					int touchX = TouchInput.touchX;
					int touchY = TouchInput.touchY;
					// Moves add up in dragDelta. The view pans only on the play screen in phase 0,
					// right of the side strip (54 px, 27 on tab 0, 0 for a state 3 or 4 target on
					// tab 3), above the menu, and after 10 px of total movement.
					if (isDragging) {
						dragDeltaX += touchX - dragStartX;
						dragDeltaY += touchY - dragStartY;
						if (screenId == 1280 && gameState.phase == 0) {
							int minX = 54;
							int menuY = ReelPanel.menuTop();
							if (ReelPanel.target != null && (ReelPanel.target.state == 3 || ReelPanel.target.state == 4) && ReelPanel.tab == 3) {
								minX = 0;
							}
							if (ReelPanel.tab == 0) {
								minX = 27;
							}
							if (touchX >= minX && touchY <= menuY && (Math.abs(dragDeltaX) >= 10 || Math.abs(dragDeltaY) >= 10)) {
								int camX = worldMap.viewX();
								int camY = worldMap.viewY();
								// The view moves by the step since the last sample, opposite to
								// the finger, and the camera follows the clamped view centre.
								int tx = camX - (touchX - dragStartX);
								int ty = camY - (touchY - dragStartY);
								worldMap.setViewPosition(tx, ty);
								int nx = worldMap.viewX();
								int ny = worldMap.viewY();
								Camera.moveTo(nx + Screen.width / 2, ny + Screen.height / 2);
							}
						}
						dragStartX = touchX;
						dragStartY = touchY;
					}
				}
				break;
			case -1994884788: // press
				if (TouchInput.pressed) {
					int touchX = TouchInput.touchX;
					int touchY = TouchInput.touchY;
					// A press starts a drag from the touch point; the deltas were cleared by the
					// previous release.
					isDragging = true;
					dragStartX = touchX;
					dragStartY = touchY;
				}
				break;
			case 1386813809: // release
				if (TouchInput.released) {
					if (screenId == 1792) {
						return false;
					}
					int touchX = TouchInput.touchX;
					int touchY = TouchInput.touchY;
					dragStartX = touchX;
					dragStartY = touchY;
					isDragging = false;
					// A short movement counts as a tap. The bottom-right corner, 18 px wide and 13
					// px high, is ignored and resets the drag.
					if (Math.abs(dragDeltaX) < 10 && Math.abs(dragDeltaY) < 10) {
						int minHX = Screen.width - 18;
						int minHY = Screen.height - 13;
						if (touchX >= minHX && touchX <= minHX + 18 && touchY >= minHY) {
							dragStartX = 0;
							dragStartY = 0;
							dragDeltaX = 0;
							dragDeltaY = 0;
							return false;
						}
						// With a report shown, a tap maps to key 1024 when no page is visible; on
						// a visible page the arrow buttons map to 256 and 128 and anything else to
						// select. Button hit boxes reach 15 px past the 18 px icon, so a button at
						// x 100 takes x 85 to 133.
						if (reportShown && screenId == 1280) {
							cmd = 1134794776;
							if (!scrollPane.visible) {
								key = 1024;
							} else if (scrollPane.prevButtonY != 0 && touchX >= scrollPane.prevButtonX - 15 && touchX <= scrollPane.prevButtonX + 18 + 15
									&& touchY >= scrollPane.prevButtonY - 15 && touchY <= scrollPane.prevButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 256;
							} else if (scrollPane.nextButtonY != 0 && touchX >= scrollPane.nextButtonX - 15 && touchX <= scrollPane.nextButtonX + 18 + 15
									&& touchY >= scrollPane.nextButtonY - 15 && touchY <= scrollPane.nextButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 128;
							} else {
								cmd = 1134794776;
								key = 16;
							}
							dragStartX = 0;
							dragStartY = 0;
							dragDeltaX = 0;
							dragDeltaY = 0;
							break;
						}
						if (screenId == 1280 && gameState.phase == 0) {
							if (!scrollPane.visible) {
								// Taps above the menu, or left of it and above menuTop + 42,
								// select on the map. The left strip limit is 54 px, 21 on tab 0, 0
								// for a state 3 target on tab 3, and 0 with no target on tabs 0 or
								// 3.
								int menuLeft = ReelPanel.getStartX();
								int menuTop = ReelPanel.menuTop();
								int lowerY = menuTop + 42;
								int minX = 54;
								if (ReelPanel.target != null && ReelPanel.target.state == 3 && ReelPanel.tab == 3) {
									minX = 0;
								}
								if (ReelPanel.tab == 0) {
									minX = 21;
								}
								if (ReelPanel.target == null && ReelPanel.tab != 2 && ReelPanel.tab != 1) {
									minX = 0;
								}
								if (touchX > minX && (touchY < menuTop || touchX < menuLeft - 35 && touchY < lowerY)) {
									// Tutorial steps that expect another action show a reminder
									// and swallow the map tap.
									if (HintSystem.active && HintSystem.index == 10) {
										showPopup(popupBox, 570360434, 1, null, 2);
										return false;
									}
									if (HintSystem.active && HintSystem.index == 15) {
										return false;
									}
									if (HintSystem.active && HintSystem.index == 16) {
										return false;
									}
									if (HintSystem.active && HintSystem.index == 17) {
										showPopup(popupBox, 570360457, 1, null, 2);
										return false;
									}
									if (HintSystem.active && HintSystem.index == 19) {
										showPopup(popupBox, 570360437, 1, null, 2);
										return false;
									}
									if (HintSystem.active && HintSystem.index == 20) {
										showPopup(popupBox, 570360451, 1, null, 2);
										return false;
									}
									if (HintSystem.active && HintSystem.index == 21) {
										showPopup(popupBox, 570360452, 1, null, 2);
										return false;
									}
									// Camera.moveTo receives the tapped world point; the pointer
									// is read back relative to the view and shifted 6 px left and
									// 9 px up before hit testing.
									int curX = worldMap.viewX();
									int curY = worldMap.viewY();
									Camera.moveTo(curX + dragStartX, curY + dragStartY);
									int cx = worldMap.viewX();
									int cy = worldMap.viewY();
									int px = Camera.x - cx;
									int py = Camera.y - cy;
									Camera.pointerX = px - 6;
									Camera.pointerY = py - 9;
									if (py <= Screen.height) {
										tapEffect.setPosition(px, py);
									}
									boolean hitActor;
									if (HintSystem.active && HintSystem.index == 0) {
										hitActor = false;
									} else {
										hitActor = false;
										for (int i = 0; i < gameState.unitCount; i++) {
											Actor ax = gameState.actors[i];
											int dx = ax.x - worldMap.viewX();
											int dy = ax.y - worldMap.viewY();
											// Every actor's selected flag is rewritten; a hit
											// within 25 px across and 20 px up or down selects it.
											// During tutorial index 0 nothing can be selected.
											ax.selected = false;
											if (Camera.pointerX >= dx - 25 && Camera.pointerX <= dx + 25 && Camera.pointerY >= dy - 20
													&& Camera.pointerY <= dy + 20) {
												ax.selected = true;
												hitActor = true;
											}
										}
									}
									if (hitActor) {
										pendingTapTicks = 1;
									}
									// The panel opens on every map tap; the popup is hidden when
									// no actor is targeted or the target is in state 3 or 4.
									setMenuOpen(true);
									if (ReelPanel.target == null || ReelPanel.target.state == 3 || ReelPanel.target.state == 4) {
										hidePopup(popupBox);
									}
								}
								// With a tab open, a tap in the left strip between stripTop + 46 and stripTop
								// + 92 acts as select.
								if (ReelPanel.tab != 0 && touchX < 62 && touchY > stripTop + 46 && touchY < stripTop + 92) {
									cmd = 1134794776;
									key = 16;
								} else {
									// The side panel's arrow buttons map to 256 and 128; any tap
									// reaching this point in the menu area sets didSelect.
									if (sidePanel.upperArrowY != 0 && touchX >= sidePanel.upperArrowX - 15 && touchX <= sidePanel.upperArrowX + 15 + 18
											&& touchY >= sidePanel.upperArrowY - 15 && touchY <= sidePanel.upperArrowY + 15 + 18) {
										cmd = 1134794776;
										key = 256;
									} else if (sidePanel.lowerArrowY != 0 && touchX >= sidePanel.lowerArrowX - 15 && touchX <= sidePanel.lowerArrowX + 15 + 18
											&& touchY >= sidePanel.lowerArrowY - 15 && touchY <= sidePanel.lowerArrowY + 15 + 18) {
										cmd = 1134794776;
										key = 128;
									}
									didSelect = true;
									// The tab row is 30 px tall with 35 px columns from menuLeft:
									// the column left of it opens the report (1024), then tab 0
									// (or select and deselect when already on tab 0), tab 1, tab
									// 2, and tab 3 when there is a target.
									if (touchX >= menuLeft - 35 && touchX < menuLeft && touchY >= menuTop && touchY <= menuTop + 30) {
										cmd = 1134794776;
										key = 1024;
									} else if (touchX >= menuLeft && touchX <= menuLeft + 35 && touchY >= menuTop && touchY <= menuTop + 30) {
										if (ReelPanel.tab != 0) {
											ReelPanel.tab = 0;
										} else {
											cmd = 1134794776;
											key = 16;
											if (ReelPanel.target != null) {
												ReelPanel.target.selected = false;
												ReelPanel.target = null;
											}
											hidePopup(popupBox);
										}
										ReelPanel.selection = 0;
									} else if (ReelPanel.tab != 1 && touchX > menuLeft + 35 && touchX <= menuLeft + 70 && touchY >= menuTop && touchY <= menuTop + 30) {
										ReelPanel.tab = 1;
										ReelPanel.selection = 0;
									} else if (ReelPanel.tab != 2 && touchX > menuLeft + 70 && touchX <= menuLeft + 105 && touchY >= menuTop && touchY <= menuTop + 30) {
										ReelPanel.tab = 2;
										ReelPanel.selection = 0;
									} else if (ReelPanel.target != null && ReelPanel.tab != 3 && touchX > menuLeft + 105 && touchX <= menuLeft + 140 && touchY >= menuTop
											&& touchY <= menuTop + 30) {
										ReelPanel.tab = 3;
										ReelPanel.selection = 0;
										ReelPanel.page = 0;
									}
								}
							} else if (scrollPane.prevButtonY != 0 && touchX >= scrollPane.prevButtonX - 15 && touchX <= scrollPane.prevButtonX + 18 + 15
									&& touchY >= scrollPane.prevButtonY - 15 && touchY <= scrollPane.prevButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 256;
							} else if (scrollPane.nextButtonY != 0 && touchX >= scrollPane.nextButtonX - 15 && touchX <= scrollPane.nextButtonX + 18 + 15
									&& touchY >= scrollPane.nextButtonY - 15 && touchY <= scrollPane.nextButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 128;
							} else if (touchY < Screen.height - 34) {
								cmd = 1134794776;
								key = 16;
							}
						} else if (screenId == 768) {
							// Stage buttons are 23 px rows at x 6 to 23; their count (3, 4 or 5)
							// and top depend on selectedLevel. A tap moves the stage within
							// maxTab, and a tap on the current stage selects it.
							int activeTab = MainMenu.getUnlockedLevel();
							int maxTab = MainMenu.getUnlockedStages(MainMenu.selectedLevel);
							int rowHeight = MainMenu.levelImages[0].frameHeight();
							int shortTop = getPanelTop() - (34 - (rowHeight >> 1));
							int mediumTop = getPanelTop() - (46 - (rowHeight >> 1));
							int longTop = getPanelTop() - (57 - (rowHeight >> 1));
							if (MainMenu.selectedLevel < 2 && MainMenu.selectedLevel <= activeTab) {
								for (int j = 0; j <= 2; j++) {
									if (touchX >= 6 && touchX <= 23 && touchY >= shortTop + j * 23 && touchY < shortTop + 23 * (j + 1)) {
										if (j != MainMenu.selectedStage) {
											if (j <= maxTab) {
												MainMenu.selectedStage = j;
											}
										} else if (j == MainMenu.selectedStage) {
											cmd = 1134794776;
											key = 16;
										}
									}
								}
							} else if (MainMenu.selectedLevel == 2 && MainMenu.selectedLevel <= activeTab) {
								for (int j = 0; j <= 3; j++) {
									if (touchX >= 6 && touchX <= 23 && touchY >= mediumTop + j * 23 && touchY < mediumTop + 23 * (j + 1)) {
										if (j != MainMenu.selectedStage) {
											if (j <= maxTab) {
												MainMenu.selectedStage = j;
											}
										} else if (j == MainMenu.selectedStage) {
											cmd = 1134794776;
											key = 16;
										}
									}
								}
							} else if (MainMenu.selectedLevel > 2 && MainMenu.selectedLevel <= activeTab) {
								for (int j = 0; j <= 4; j++) {
									if (touchX >= 6 && touchX <= 23 && touchY >= longTop + j * 23 && touchY < longTop + 23 * (j + 1)) {
										if (j != MainMenu.selectedStage) {
											if (j <= maxTab) {
												MainMenu.selectedStage = j;
											}
										} else if (j == MainMenu.selectedStage) {
											cmd = 1134794776;
											key = 16;
										}
									}
								}
							}
							// The back and forward buttons map to keys 64 and 32.
							if (touchX >= MainMenu.backButtonX - 15 && touchX <= MainMenu.backButtonX + 18 + 15
									&& touchY >= MainMenu.backButtonY - 15 && touchY <= MainMenu.backButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 64;
							} else if (touchX >= MainMenu.forwardButtonX - 15 && touchX <= MainMenu.forwardButtonX + 18 + 15
									&& touchY >= MainMenu.forwardButtonY - 15 && touchY <= MainMenu.forwardButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 32;
							}
							didSelect = true;
						} else if (screenId == 1024) {
							// Screen 1024 uses boxes that extend 30 px left and up from each
							// button but stop at its right and bottom edges.
							if (touchX >= MainMenu.backButtonX - 30 && touchX <= MainMenu.backButtonX + 18
									&& touchY >= MainMenu.backButtonY - 30 && touchY <= MainMenu.backButtonY + 18) {
								cmd = 1134794776;
								key = 64;
							} else if (touchX >= MainMenu.forwardButtonX - 30 && touchX <= MainMenu.forwardButtonX + 18
									&& touchY >= MainMenu.forwardButtonY - 30 && touchY <= MainMenu.forwardButtonY + 18) {
								cmd = 1134794776;
								key = 32;
							}
						} else if (screenId != 512 && screenId != 1536) {
							// Screens other than 512 and 1536 treat any remaining tap as select.
							cmd = 1134794776;
							key = 16;
							didSelect = true;
						} else {
							// On screens 512 and 1536 the side pane buttons are tried, then the
							// spinner's selected row, then the spinner arrows; later matches
							// override earlier ones.
							if (sideScrollPane.visible && sideScrollPane.prevButtonY != 0
									&& touchX >= sideScrollPane.prevButtonX - 15 && touchX <= sideScrollPane.prevButtonX + 18 + 15
									&& touchY >= sideScrollPane.prevButtonY - 15 && touchY <= sideScrollPane.prevButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 256;
							} else if (sideScrollPane.visible && sideScrollPane.nextButtonY != 0
									&& touchX >= sideScrollPane.nextButtonX - 15 && touchX <= sideScrollPane.nextButtonX + 18 + 15
									&& touchY >= sideScrollPane.nextButtonY - 15 && touchY <= sideScrollPane.nextButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 128;
							} else if (sideScrollPane.visible && touchY < Screen.height - 34) {
								cmd = 1134794776;
								key = 16;
							}
							// The spinner's selected row is 23 px tall and 107 px wide from the left edge.
							if (touchX < 107 && touchY > spinnerMenu.selectedY && touchY < spinnerMenu.selectedY + 23) {
								cmd = 1134794776;
								key = 16;
							}
							if (spinnerMenu.nextButtonY != 0 && touchX >= spinnerMenu.nextButtonX - 15 && touchX <= spinnerMenu.nextButtonX + 18 + 15
									&& touchY >= spinnerMenu.nextButtonY - 15 && touchY <= spinnerMenu.nextButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 128;
							} else if (spinnerMenu.prevButtonY != 0 && touchX >= spinnerMenu.prevButtonX - 15 && touchX <= spinnerMenu.prevButtonX + 18 + 15
									&& touchY >= spinnerMenu.prevButtonY - 15 && touchY <= spinnerMenu.prevButtonY + 18 + 15) {
								cmd = 1134794776;
								key = 256;
							}
							didSelect = true;
						}
					}
					dragStartX = 0;
					dragStartY = 0;
					dragDeltaX = 0;
					dragDeltaY = 0;
				}
				break;
			case 1411673571: // pause
				// Pause stops sound; the play screen's handling below also opens the in-game menu
				// on this command.
				SoundManager.stop();
				break;
			case 1967276899: // resume
				// Resume restarts the menu music on the MainMenu screens and ends handling without
				// any screen action.
				switch (screenId) {
					case 768:
					case 1024:
						SoundManager.play(184549643, true);
						break;
					default:
						break;
				}
				return false;
			default:
				break;
		}
		// Second stage: the mapped cmd and key act on the current screen.
		screenInput:
		switch (screenId) {
			case 512:
			case 1536:
				// Main menu and pause screens check back first, then select, then previous and next.
				if (key != 2097152 && !SoftKeys.isDown(2097152) && !SoftKeys.isDown(8388608)) {
					if (!SoftKeys.isDown(16) && key != 16 && !SoftKeys.isDown(16777216)) {
						if (!SoftKeys.isDown(256) && key != 256) {
							if (!SoftKeys.isDown(128) && key != 128 || key != 128 || SpinnerMenu.scrolling) {
								break;
							}
							if (sideScrollPane.visible && !sideScrollPane.messages.busy) {
								sideScrollPane.next();
								break;
							}
							// Next moves the spinner forward with wrap-around; the scroll
							// animation runs only when more than two items exist.
							if (SpinnerMenu.open && !sideScrollPane.visible) {
								int previous = SpinnerMenu.selectedIndex;
								if (++SpinnerMenu.selectedIndex >= SpinnerMenu.getItemCount()) {
									SpinnerMenu.selectedIndex = 0;
								} else if (SpinnerMenu.selectedIndex < 0) {
									SpinnerMenu.selectedIndex = SpinnerMenu.getItemCount() - 1;
								}
								if (previous != SpinnerMenu.selectedIndex && SpinnerMenu.getItemCount() > 2) {
									SpinnerMenu.scrolling = true;
									SpinnerMenu.animDirection = 1;
									SpinnerMenu.animScrollOffset = 0;
								}
							}
							break;
						}
						// Previous uses rotateIndex and animates in the other direction.
						if (key == 256 && !SpinnerMenu.scrolling) {
							if (sideScrollPane.visible && !sideScrollPane.messages.busy) {
								sideScrollPane.previous();
								break;
							}
							if (SpinnerMenu.open && !sideScrollPane.visible) {
								int previous = SpinnerMenu.selectedIndex;
								SpinnerMenu.selectedIndex = SpinnerMenu.rotateIndex(SpinnerMenu.selectedIndex, 1);
								if (previous != SpinnerMenu.selectedIndex && SpinnerMenu.getItemCount() > 2) {
									SpinnerMenu.scrolling = true;
									SpinnerMenu.animDirection = 0;
									SpinnerMenu.animScrollOffset = 0;
								}
							}
						}
						break;
					}
					if (key == 16) {
						// With hasMoreGames set, select on the side pane from page 262144 sets
						// screen code 256 and GameEngine.state 42.
						if (Screen.hasMoreGames && sideScrollPane.visible && SpinnerMenu.page == 262144) {
							screenId = 256;
							GameEngine.state = 42;
							break;
						}
						if (sideScrollPane.visible) {
							sideScrollPane.next();
							break;
						}
						if (!SpinnerMenu.scrolling && SpinnerMenu.open) {
							int item = SpinnerMenu.selectedId();
							if (screenId == 512) {
								switch (item) {
									// Settings items call GameEngine.toggleSetting; the second and
									// fourth items first flip the other setting when that one is
									// on.
									case 570360099:
										GameEngine.toggleSetting(false);
										break;
									case 570360100:
										if (SoundManager.vibrationOn) {
											GameEngine.toggleSetting(true);
										}
										GameEngine.toggleSetting(false);
										break;
									case 570360101:
										GameEngine.toggleSetting(true);
										break;
									case 570360102:
										if (SoundManager.soundOn) {
											GameEngine.toggleSetting(false);
										}
										GameEngine.toggleSetting(true);
										break;
									case 570360122:
										SpinnerMenu.setPage(65536);
										break;
									case 570360126:
										switch (SpinnerMenu.page) {
											case 196608:
												hidePopup(toastBox);
												// Confirming on page 196608 clears every progress
												// and save flag in GameSave and deletes record 1.
												GameSave.hasStorySave = false;
												GameSave.hasCampaignSave = false;
												GameSave.extraFlag = false;
												GameSave.storyFlag = false;
												GameSave.storySlot = 0;
												GameSave.campaignFlag = false;
												GameSave.campaignSlot = 0;
												GameSave.storyProgress = 0;
												GameSave.campaignProgress = 0;
												GameSave.storyComplete = false;
												GameSave.campaignComplete = false;
												RecordStorage.delete(1);
												setSpinnerOpen(false);
												alertQueue.pushValue((byte) 5, 570360426);
												break;
											case 262144:
												// With Screen.features[2], screen 28 opens with
												// return code 42; with hasMoreGames an alert page is
												// queued; otherwise GameEngine.state becomes 42.
												if (Screen.features[2]) {
													Screen.moreGamesRequested = true;
													GameEngine.returnCode = 42;
													GameEngine.prepare();
													GameEngine.showScreen(28);
													break;
												}
												if (Screen.hasMoreGames) {
													Screen.moreGamesRequested = true;
													alertQueue.pushValue((byte) 5, 570360458);
													break;
												}
												GameEngine.state = 42;
												break;
											case 589824:
											case 655360:
												GameEngine.showScreen(33);
												break;
											default:
												break;
										}
										break;
									case 570360127:
										switch (SpinnerMenu.page) {
											case 196608:
											case 262144:
											case 589824:
											case 655360:
												hidePopup(toastBox);
												SpinnerMenu.setPage(65536);
												break;
											default:
												break;
										}
										break;
									case 570360417:
										// Story start: with Screen.features[2], screen 29 opens
										// when tries are used up, screen 27 until the purchase
										// screen has been shown, and loading 2048 afterwards.
										if (Screen.features[2]) {
											if (!Screen.purchaseShown) {
												if (Screen.demoPlayLimit != 0 && Screen.triesLeft <= 0) {
													GameEngine.prepare();
													GameEngine.showScreen(29);
													break;
												}
												GameEngine.prepare();
												GameEngine.showScreen(27);
												break;
											}
											changeScreen(2048);
											SoundManager.stop();
											break;
										}
										changeScreen(2048);
										SoundManager.stop();
										break;
									case 570360418:
										if (Screen.features[2]) {
											GameEngine.message = Screen.demoUnavailableText;
											GameEngine.prepare();
											GameEngine.showScreen(26);
											break;
										}
										// Campaign opens once story progress reaches 3; otherwise
										// an alert page is queued.
										if (GameSave.storyProgress >= 3) {
											changeScreen(2304);
											SoundManager.stop();
											break;
										}
										alertQueue.pushValue((byte) 5, 570360250);
										break;
									case 570360419:
										SpinnerMenu.setPage(131072);
										break;
									case 570360420:
										// The about page is built in statusText and shown by queue
										// entry type 6.
										statusText = new StringBuffer();
										ScrollPane.font = GameEngine.smallFont;
										statusText.append(ResourceArchive.getString(570360113));
										statusText.append(Screen.midletVersion);
										statusText.append(ResourceArchive.getString(570360114));
										statusText.append(ResourceArchive.getString(570360115));
										alertQueue.pushMessage((byte) 6, 0, 570360095, 0);
										setSpinnerOpen(false);
										break;
									case 570360421:
										alertQueue.pushMessage((byte) 5, 570360111, 570360109, 0);
										setSpinnerOpen(false);
										break;
									case 570360422:
										showPopup(toastBox, 570360423, 0, null, 4);
										SpinnerMenu.setPage(196608);
										break;
									case 570360424:
										showPopup(toastBox, 570360425, 0, null, 4);
										SpinnerMenu.setPage(262144);
										break;
									// Only the Screen.features[2] mode reacts, opening screen 28
									// with return code 612.
									case 570360835:
										if (Screen.features[2]) {
											GameEngine.returnCode = 612;
											GameEngine.prepare();
											GameEngine.showScreen(28);
										}
										break;
									case 570360838:
										GameEngine.prepare();
										GameEngine.showScreen(31);
										break;
									default:
										break;
								}
								break;
							}
							// Items of the in-game menu on screen 1536.
							switch (item) {
								case 570360099:
									GameEngine.toggleSetting(false);
									break;
								case 570360100:
									GameEngine.toggleSetting(false);
									break;
								case 570360101:
									GameEngine.toggleSetting(true);
									break;
								case 570360102:
									GameEngine.toggleSetting(true);
									break;
								case 570360118:
									clearAlerts();
									changeScreen(1280);
									break;
								case 570360121:
									showPopup(toastBox, 570360125, 0, null, 4);
									SpinnerMenu.setPage(458752);
									break;
								case 570360122:
									SpinnerMenu.setPage(327680);
									break;
								case 570360126:
									hidePopup(toastBox);
									switch (SpinnerMenu.page) {
										case 458752:
											changeScreen(1792);
											campaignMode = false;
											break;
										// Page 458752 confirms quitting to the menu town; page
										// 524288 confirms a restart, which rebuilds the level
										// before entering play and saving it.
										case 524288:
											loadLevel(stageIndex);
											changeScreen(1280);
											saveGame();
											break;
										default:
											break;
									}
									break;
								case 570360127:
									hidePopup(toastBox);
									switch (SpinnerMenu.page) {
										case 458752:
										case 524288:
											SpinnerMenu.setPage(327680);
											break;
										default:
											break;
									}
									break;
								case 570360128:
									// Saving needs story level 3 or more, or campaign, and is
									// refused during the win or loss sequence.
									if (!campaignMode && gameState.level < 3) {
										alertQueue.pushValue((byte) 5, 570360130);
										break;
									}
									if (subState != 2 && subState != 3) {
										if (saveGame()) {
											alertQueue.pushValue((byte) 5, 570360134);
											break;
										}
										alertQueue.pushValue((byte) 5, 570360136);
										break;
									}
									alertQueue.pushValue((byte) 5, 570360129);
									break;
								case 570360245:
									showPopup(toastBox, 570360246, 0, null, 4);
									SpinnerMenu.setPage(524288);
									break;
								case 570360411:
									buildReport(alertQueue, false);
									setSpinnerOpen(false);
									break;
								case 570360419:
									SpinnerMenu.setPage(393216);
									break;
								case 570360421:
									alertQueue.pushMessage((byte) 5, 570360111, 570360109, 0);
									setSpinnerOpen(false);
									break;
								default:
									break;
							}
						}
					}
					break;
				}
				// Back on 512 and 1536: most items return to the root page, while on 1536 some
				// items instead close alerts or resume play.
				if (key == 2097152) {
					if (Screen.hasMoreGames && sideScrollPane.visible && SpinnerMenu.page == 262144) {
						screenId = 256;
						GameEngine.state = 42;
						break;
					}
					int item = SpinnerMenu.selectedId();
					if (screenId == 1536) {
						switch (item) {
							case 570360099:
							case 570360100:
							case 570360101:
							case 570360102:
							case 570360122:
							case 570360126:
							case 570360127:
								showPopup(toastBox, 570360116, 0, null, 4);
								SpinnerMenu.setPage(327680);
								break;
							case 570360128:
							case 570360411:
							case 570360421:
								// Resumes only with no alert shown or queued; otherwise back
								// clears the alerts and reopens the spinner.
								if (!sideScrollPane.visible && !alertQueue.busy && alertQueue.items.size() == 0 && sideScrollPane.messages.items.size() == 0) {
									clearAlerts();
									changeScreen(1280);
									break;
								}
								alertQueue.clear();
								sideScrollPane.messages.clear();
								sideScrollPane.close(true);
								setSpinnerOpen(true);
								break;
							default:
								clearAlerts();
								changeScreen(1280);
								break;
						}
						break;
					}
					switch (item) {
						case 570360099:
						case 570360100:
						case 570360101:
						case 570360102:
						case 570360122:
						case 570360127:
							hidePopup(toastBox);
							SpinnerMenu.setPage(65536);
							break;
						case 570360126:
							hidePopup(toastBox);
							switch (SpinnerMenu.page) {
								case 196608:
								case 589824:
								case 655360:
									if (!sideScrollPane.visible && !alertQueue.busy && alertQueue.items.size() == 0 && sideScrollPane.messages.items.size() == 0) {
										SpinnerMenu.setPage(65536);
										break;
									}
									alertQueue.clear();
									sideScrollPane.messages.clear();
									sideScrollPane.close(true);
									setSpinnerOpen(true);
									SpinnerMenu.setPage(65536);
									break;
								default:
									SpinnerMenu.setPage(65536);
									break;
							}
							break;
						case 570360420:
						case 570360421:
							if (!sideScrollPane.visible && !alertQueue.busy && alertQueue.items.size() == 0 && sideScrollPane.messages.items.size() == 0) {
								showPopup(toastBox, 570360425, 0, null, 4);
								SpinnerMenu.setPage(262144);
								break;
							}
							alertQueue.clear();
							sideScrollPane.messages.clear();
							sideScrollPane.close(true);
							setSpinnerOpen(true);
							break;
						default:
							if (sideScrollPane.visible) {
								sideScrollPane.close(true);
								break;
							}
							showPopup(toastBox, 570360425, 0, null, 4);
							SpinnerMenu.setPage(262144);
							break;
					}
				}
				break;
			case 768:
			case 1024:
				MainMenu.handleKey(key);
				break;
			case 1280:
				// levelLoaded is set by the last loading step, so input is ignored until loading
				// has run.
				if (levelLoaded) {
					menuInput:
					{
						// Panel input runs only with the panel open and no page shown;
						// ReelPanel.refresh follows any command handled in this block.
						if (ReelPanel.open && !scrollPane.visible) {
							switch (cmd) {
								case -951956506:
								case 1134794776:
									switch (key) {
										case 16:
											if (!ReelPanel.scrolling) {
												// isTabLocked() returns true when the current tab
												// cannot take a new action. Select goes through only
												// when it returns false.
												if (!isTabLocked()) {
													// Tutorial gating: while a hint is active, select
													// goes through only when the selection matches that
													// step; otherwise a reminder popup is shown and the
													// action is skipped.
													if (HintSystem.active && (HintSystem.index == 2 || HintSystem.index == 3)) {
														if (findSelectedActor() == null) {
															showPopup(popupBox, 570360427, 1, null, 2);
															break;
														}
														if (findSelectedActor().job != 0) {
															showPopup(popupBox, 570360427, 1, null, 2);
															break;
														}
													} else if (HintSystem.active && HintSystem.index == 6) {
														showPopup(popupBox, 570360455, 1, null, 2);
														break;
													}
													if (HintSystem.active && HintSystem.index == 8) {
														showPopup(popupBox, 570360432, 1, null, 2);
													} else {
														if (HintSystem.active && HintSystem.index == 9) {
															if (ReelPanel.tab != 3) {
																showPopup(popupBox, 570360456, 1, null, 2);
																break;
															}
															if (ReelPanel.target.state != 4) {
																showPopup(popupBox, 570360456, 1, null, 2);
																break;
															}
														}
														if (HintSystem.active && HintSystem.index == 3) {
															if (ReelPanel.tab != 3) {
																showPopup(popupBox, 570360428, 1, null, 2);
																break;
															}
															if (ReelPanel.page == 1 && ReelPanel.selection != 0) {
																showPopup(popupBox, 570360430, 1, null, 2);
																break;
															}
															if (Tables.workerActions[ReelPanel.selection] != 9) {
																showPopup(popupBox, 570360429, 1, null, 2);
																break;
															}
															if (ReelPanel.target.job != 0) {
																showPopup(popupBox, 570360429, 1, null, 2);
																break;
															}
														} else {
															if (HintSystem.active && HintSystem.index == 7 || HintSystem.active && HintSystem.index == 8) {
																break;
															}
															if (HintSystem.active && HintSystem.index == 9) {
																if (ReelPanel.tab != 3) {
																	showPopup(popupBox, 570360428, 1, null, 2);
																	break;
																}
															} else if (HintSystem.active && HintSystem.index == 10) {
																if (ReelPanel.tab != 3) {
																	showPopup(popupBox, 570360428, 1, null, 2);
																	break;
																}
																if (Tables.restActions[ReelPanel.selection] != 1) {
																	showPopup(popupBox, 570360434, 1, null, 2);
																	break;
																}
															} else if (HintSystem.active && HintSystem.index == 14) {
																if (ReelPanel.tab != 3) {
																	showPopup(popupBox, 570360428, 1, null, 2);
																	break;
																}
																if (ReelPanel.page == 1 && ReelPanel.selection != 0) {
																	showPopup(popupBox, 570360430, 1, null, 2);
																	break;
																}
																if (Tables.workerActions[ReelPanel.selection] != 9) {
																	showPopup(popupBox, 570360429, 1, null, 2);
																	break;
																}
															} else if (HintSystem.active && HintSystem.index == 16) {
																if (ReelPanel.tab != 2) {
																	showPopup(popupBox, 570360436, 1, null, 2);
																	break;
																}
															} else if (HintSystem.active && HintSystem.index == 15 && ReelPanel.tab != 3) {
																showPopup(popupBox, 570360436, 1, null, 2);
																break;
															}
														}
														if (HintSystem.active && HintSystem.index == 17) {
															if (ReelPanel.tab != 3) {
																showPopup(popupBox, 570360428, 1, null, 2);
																break;
															}
															if (ReelPanel.page == 0 && Tables.workerActions[ReelPanel.selection] != 9) {
																showPopup(popupBox, 570360429, 1, null, 2);
																break;
															}
															if (ReelPanel.target.state == 5 || ReelPanel.target.state == 0) {
																break;
															}
														} else {
															if (HintSystem.active && HintSystem.index == 18) {
																break;
															}
															if (HintSystem.active && HintSystem.index == 19) {
																if (ReelPanel.tab != 3) {
																	showPopup(popupBox, 570360428, 1, null, 2);
																	break;
																}
																if (Tables.restActions[ReelPanel.selection] != 0) {
																	showPopup(popupBox, 570360437, 1, null, 2);
																	break;
																}
																if (ReelPanel.target.state == 5) {
																	showPopup(popupBox, 570360437, 1, null, 2);
																	break;
																}
															} else if (HintSystem.active && HintSystem.index == 20) {
																showPopup(popupBox, 570360451, 1, null, 2);
																break;
															}
														}
														// Select performs the highlighted action of the
														// current tab.
														switch (ReelPanel.tab) {
															case 1:
																if (!gameState.farming) {
																	byte job = ReelPanel.selection;
																	int percent = 100;
																	int error;
																	// Farming charges farmCost up front. With a
																	// countWith(1, 2, 0) match the job takes half the
																	// time: 20000 ms becomes 10000.
																	if (gameState.gold < gameState.farmCost(job)) {
																		error = 1;
																	} else {
																		gameState.gold -= gameState.farmCost(job);
																		gameState.farmJob = job;
																		gameState.farming = true;
																		if (gameState.countWith(1, 2, 0) > 0) {
																			percent = 50;
																		}
																		gameState.farmTime = MathUtil.scalePercent(Tables.farmTime[job], percent, 0);
																		gameState.farmDuration = gameState.farmTime;
																		error = 0;
																	}
																	if (error != 0) {
																		showErrorMessage(error);
																		break;
																	}
																	if (Tables.farmYield[gameState.farmJob] > 1) {
																		popupBox.showText(570360216, 2);
																		break;
																	}
																	popupBox.showText(570360215, 2);
																}
																break;
															case 2:
																if (!gameState.mining) {
																	byte job = ReelPanel.selection;
																	int percent = 100;
																	int error;
																	if (gameState.gold < gameState.mineCost(job)) {
																		error = 1;
																	} else {
																		gameState.gold -= gameState.mineCost(job);
																		gameState.mineJob = job;
																		gameState.mining = true;
																		if (gameState.countWith(1, 2, 2) > 0) {
																			percent = 50;
																		}
																		gameState.mineTime = MathUtil.scalePercent(Tables.mineTime[job], percent, 0);
																		// Mining halves the same way with countWith(1, 2,
																		// 2); below level 3 it is 1000 ms shorter still.
																		if (gameState.level < 3) {
																			gameState.mineTime -= 1000;
																		}
																		gameState.mineDuration = gameState.mineTime;
																		error = 0;
																	}
																	if (error != 0) {
																		showErrorMessage(error);
																		break;
																	}
																	popupBox.showText(570360214, 2);
																}
																break;
															case 3:
																// Tab 3 actions depend on the target's state.
																switch (ReelPanel.target.state) {
																	case 0:
																		switch (Tables.restActions[ReelPanel.selection]) {
																			case 0:
																				if (HintSystem.index != 9 && HintSystem.index != 10) {
																					putUpForSale();
																					popupBox.showText(570360220, 2);
																				}
																				break;
																			case 1: {
																				byte type = ReelPanel.target.jobType;
																				byte rank = ReelPanel.target.rank;
																				boolean noFood = false;
																				boolean noMaterials = false;
																				int error;
																				// Error codes shared with showErrorMessage: 6 at max
																				// rank, 5 when both food and materials fall short, 4
																				// materials, 2 food. On success both are paid, the
																				// food cost is reserved against the target, and the
																				// target enters state 9.
																				if (rank >= ReelPanel.target.maxRank()) {
																					error = 6;
																				} else {
																					if (gameState.foodCapacity < Tables.upgradeFood[type][rank]) {
																						noFood = true;
																					}
																					if (gameState.food < Tables.upgradeFood[type][rank]) {
																						noFood = true;
																					}
																					if (gameState.materials < Tables.upgradeMaterials[type][rank]) {
																						noMaterials = true;
																					}
																					if (noMaterials && noFood) {
																						error = 5;
																					} else if (noMaterials) {
																						error = 4;
																					} else if (noFood) {
																						error = 2;
																					} else {
																						gameState.food -= Tables.upgradeFood[type][rank];
																						gameState.materials -= Tables.upgradeMaterials[type][rank];
																						ReelPanel.target.setState((byte) 9, 0, false);
																						ReelPanel.target.pendingAmount = Tables.upgradeFood[type][rank];
																						gameState.reserve(Tables.upgradeFood[type][rank], ReelPanel.target);
																						error = 0;
																					}
																				}
																				if (error != 0) {
																					showErrorMessage(error);
																					break;
																				}
																				popupBox.showText(570360190, 2);
																				break;
																			}
																			case 2: {
																				int error;
																				if ((error = startRenovation()) != 0) {
																					showErrorMessage(error);
																					break;
																				}
																				popupBox.showText(570360188, 2);
																				break;
																			}
																			case 3: {
																				int error;
																				if ((error = startDemolition(false)) != 0) {
																					showErrorMessage(error);
																					break;
																				}
																				popupBox.showText(570360187, 2);
																				break;
																			}
																			// Needs the unlock level, a countWith(1, 2, 0) match
																			// and an uninjured target (errors 7, 8, 9), then
																			// food for the healCost entry; the target enters
																			// state 12 with that amount reserved.
																			case 4: {
																				byte type = ReelPanel.target.jobType;
																				boolean noFood = false;
																				int error;
																				if (MathUtil.unlockLevel(4) > gameState.level) {
																					error = 7;
																				} else if (gameState.countWith(1, 2, 0) == 0) {
																					error = 8;
																				} else if (ReelPanel.target.injured) {
																					error = 9;
																				} else {
																					if (gameState.foodCapacity < Tables.healCost[type]) {
																						noFood = true;
																					}
																					if (gameState.food < Tables.healCost[type]) {
																						noFood = true;
																					}
																					if (noFood) {
																						error = 2;
																					} else {
																						gameState.food -= Tables.healCost[type];
																						ReelPanel.target.setState((byte) 12, 0, false);
																						ReelPanel.target.pendingAmount = Tables.healCost[type];
																						gameState.reserve(Tables.healCost[type], ReelPanel.target);
																						error = 0;
																					}
																				}
																				if (error != 0) {
																					showErrorMessage(error);
																					break;
																				}
																				popupBox.showText(570360189, 2);
																				break;
																			}
																			// Needs the unlock level, a countWith(1, 2, 2) match
																			// and no earlier boost (errors 7, 10, 11), then gold
																			// and a rank below 4. The boost applies at once and
																			// counts in boostCount.
																			case 5: {
																				byte type = ReelPanel.target.jobType;
																				byte rank = ReelPanel.target.rank;
																				boolean noGold = false;
																				int error;
																				if (MathUtil.unlockLevel(5) > gameState.level) {
																					error = 7;
																				} else if (gameState.countWith(1, 2, 2) == 0) {
																					error = 10;
																				} else if (ReelPanel.target.boosted) {
																					error = 11;
																				} else {
																					if (gameState.gold < Tables.boostCost[type]) {
																						noGold = true;
																					}
																					if (noGold) {
																						error = 1;
																					} else if (rank >= 4) {
																						error = 6;
																					} else {
																						gameState.gold -= Tables.boostCost[type];
																						ReelPanel.target.boosted = true;
																						gameState.boostCount++;
																						error = 0;
																					}
																				}
																				if (error != 0) {
																					showErrorMessage(error);
																					break;
																				}
																				popupBox.showText(570360217, 2);
																				break;
																			}
																			default:
																				break;
																		}
																		break;
																	case 1:
																		switch (ReelPanel.target.jobType) {
																			case 1:
																				if (!ReelPanel.target.upgraded) {
																					switch (Tables.builderActions[ReelPanel.selection]) {
																						case 3: {
																							int error;
																							if ((error = startDemolition(false)) != 0) {
																								showErrorMessage(error);
																								break;
																							}
																							popupBox.showText(570360187, 2);
																							break;
																						}
																						// Sets the upgraded flag when the level allows it;
																						// otherwise the locked text is shown.
																						case 12:
																							if (gameState.level >= MathUtil.unlockLevel(12)) {
																								ReelPanel.target.upgraded = true;
																								popupBox.showText(570360241, 2);
																								break;
																							}
																							popupBox.showText(570360413, 2);
																							break;
																						default:
																							break;
																					}
																					break;
																				}
																				switch (Tables.builderUpgradedActions[ReelPanel.selection]) {
																					case 3: {
																						int error;
																						if ((error = startDemolition(false)) != 0) {
																							showErrorMessage(error);
																							break;
																						}
																						popupBox.showText(570360187, 2);
																						break;
																					}
																					case 13:
																						ReelPanel.target.upgraded = false;
																						popupBox.showText(570360243, 2);
																						break;
																					default:
																						break;
																				}
																				break;
																			default: {
																				int error;
																				if ((error = startDemolition(false)) != 0) {
																					showErrorMessage(error);
																					break;
																				}
																				popupBox.showText(570360187, 2);
																				break;
																			}
																		}
																		break;
																	case 2:
																		switch (ReelPanel.page) {
																			case 0:
																				switch (Tables.workerActions[ReelPanel.selection]) {
																					case 0:
																						putUpForSale();
																						popupBox.showText(570360222, 2);
																						break;
																					// Opens build page 1 and records where to return.
																					case 9:
																						ReelPanel.openPage(1);
																						ReelPanel.backSelection = ReelPanel.lastSelection;
																						ReelPanel.backPage = ReelPanel.lastPage;
																						break;
																					case 10:
																						ReelPanel.openPage(2);
																						break;
																					default:
																						break;
																				}
																				break;
																			case 1:
																				// Entry 6 of page 1 and entry 3 of page 2 go back to
																				// page 0; the other entries build.
																				switch (ReelPanel.selection) {
																					case 6:
																						ReelPanel.openPage(0);
																						break;
																					default: {
																						int error;
																						if ((error = buildHouse(ReelPanel.selection, false)) != 0) {
																							showErrorMessage(error);
																							break;
																						}
																						popupBox.showText(570360210, 2);
																						ReelPanel.page = 0;
																						break;
																					}
																				}
																				break;
																			case 2:
																				switch (ReelPanel.selection) {
																					case 3:
																						ReelPanel.openPage(0);
																						break;
																					default: {
																						int error;
																						if ((error = buildBusiness(MathUtil.lookupIndex(gameState.level, ReelPanel.selection), false)) != 0) {
																							showErrorMessage(error);
																							break;
																						}
																						popupBox.showText(570360210, 2);
																						break;
																					}
																				}
																				break;
																			default:
																				break;
																		}
																		break;
																	// Pays cost(0); job 0 moves to state 2 and other
																	// jobs to 0, and job 1 counts as a recruit.
																	case 4: {
																		int error;
																		if (gameState.gold < ReelPanel.target.cost(0)) {
																			error = 1;
																		} else {
																			gameState.gold -= ReelPanel.target.cost(0);
																			if (ReelPanel.target.job == 0) {
																				ReelPanel.target.setState((byte) 2, 0, false);
																			} else {
																				ReelPanel.target.setState((byte) 0, 0, false);
																			}
																			ReelPanel.target.iconAnim.setFrame(1);
																			if (ReelPanel.target.job == 1) {
																				gameState.recruitCount++;
																			}
																			error = 0;
																		}
																		if (error != 0) {
																			showErrorMessage(error);
																			break;
																		}
																		switch (ReelPanel.target.job) {
																			case 0:
																				popupBox.showText(570360238, 2);
																				break;
																			case 1:
																				popupBox.showText(570360239, 2);
																				break;
																			default:
																				break;
																		}
																		break;
																	}
																	case 5:
																		takeOffMarket();
																		ReelPanel.selection = 0;
																		if (ReelPanel.target.job == 0) {
																			popupBox.showText(570360223, 2);
																			break;
																		}
																		popupBox.showText(570360221, 2);
																		break;
																	case 6:
																		switch (Tables.hunterActions[ReelPanel.selection]) {
																			case 2: {
																				int error;
																				if ((error = startRenovation()) != 0) {
																					showErrorMessage(error);
																					break;
																				}
																				popupBox.showText(570360188, 2);
																				break;
																			}
																			case 3: {
																				int error;
																				if ((error = startDemolition(false)) != 0) {
																					showErrorMessage(error);
																					break;
																				}
																				popupBox.showText(570360187, 2);
																				break;
																			}
																			default:
																				break;
																		}
																		break;
																	// Pays the target's hireCost and returns it to state
																	// 0.
																	case 7: {
																		int hireCost = ReelPanel.target.hireCost;
																		int error;
																		if (gameState.gold < hireCost) {
																			error = 1;
																		} else {
																			gameState.gold -= hireCost;
																			ReelPanel.target.setState((byte) 0, 0, false);
																			error = 0;
																		}
																		if (error != 0) {
																			showErrorMessage(error);
																			break;
																		}
																		popupBox.showText(570360231, 2);
																		break;
																	}
																	case 13:
																		switch (Tables.fighterActions[ReelPanel.selection]) {
																			// Option 7 pays the reward into gold and sends the
																			// target to state 3; option 8 puts it up for sale
																			// instead.
																			case 7:
																				popupBox.showText(570360226, 2);
																				gameState.rewardCount++;
																				gameState.gold += ReelPanel.target.reward;
																				ReelPanel.target.setState((byte) 3, 0, false);
																				ReelPanel.target.iconAnim.setFrame(2);
																				break;
																			case 8:
																				if (HintSystem.active && HintSystem.index == 21) {
																					showPopup(popupBox, 570360452, 1, null, 2);
																					break;
																				}
																				popupBox.showText(570360227, 2);
																				putUpForSale();
																				ReelPanel.selection = 0;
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
												}
											}
											break;
										// Moving right wraps around; without a target there are
										// three tabs, so tab 2 goes to tab 0.
										case 32: {
											if (HintSystem.active && HintSystem.index == 16) {
												break menuInput;
											}
											int tabCount = 4;
											if (ReelPanel.target == null) {
												tabCount--;
											}
											if (ReelPanel.tab == tabCount - 1) {
												ReelPanel.tab = 0;
											} else {
												ReelPanel.tab++;
											}
											if (ReelPanel.tab == 0) {
												hidePopup(popupBox);
											} else if (ReelPanel.tab == 3 && ReelPanel.target.state == 3) {
												hidePopup(popupBox);
											}
											ReelPanel.resetMenu();
											break;
										}
										case 64: {
											if (HintSystem.active && HintSystem.index == 16) {
												break menuInput;
											}
											int tabCount = 4;
											if (ReelPanel.target == null) {
												tabCount--;
											}
											if (ReelPanel.tab == 0) {
												ReelPanel.tab = tabCount - 1;
											} else {
												ReelPanel.tab--;
											}
											if (ReelPanel.tab == 0) {
												hidePopup(popupBox);
											} else if (ReelPanel.tab == 3 && ReelPanel.target.state == 3) {
												hidePopup(popupBox);
											}
											ReelPanel.resetMenu();
											break;
										}
										// Next selection wraps at itemCount; the scroll animation
										// is skipped on tab 3 when the target's menu has two
										// entries or fewer.
										case 128:
											if (!ReelPanel.scrolling) {
												if (isTabLocked()) {
													break menuInput;
												}
												byte previous = ReelPanel.selection;
												if (++ReelPanel.selection >= ReelPanel.itemCount()) {
													ReelPanel.selection = 0;
												} else if (ReelPanel.selection < 0) {
													ReelPanel.selection = (byte) (ReelPanel.itemCount() - 1);
												}
												if (previous != ReelPanel.selection && (ReelPanel.target == null || ReelPanel.tab != 3 || Tables.menuSizes[ReelPanel.target.state] > 2)) {
													ReelPanel.scrolling = true;
													ReelPanel.direction = 1;
												}
											}
											break;
										case 256:
											if (!ReelPanel.scrolling) {
												if (isTabLocked()) {
													break menuInput;
												}
												byte previous = ReelPanel.selection;
												ReelPanel.selection = ReelPanel.stepCursor(ReelPanel.tab, ReelPanel.selection, 1);
												if (previous != ReelPanel.selection && (ReelPanel.target == null || ReelPanel.tab != 3 || Tables.menuSizes[ReelPanel.target.state] > 2)) {
													ReelPanel.scrolling = true;
													ReelPanel.direction = 0;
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
							ReelPanel.refresh();
						}
					}
					// The checks below run even when the panel handled the input above.
					if (cmd == 1411673571) {
						changeScreen(1536);
						break;
					}
					// Number keys select the actor in edge slots 0 to 9.
					if (SoftKeys.isDown(1048576)) {
						selectBySlot(0);
						break;
					}
					if (SoftKeys.isDown(524288)) {
						selectBySlot(1);
						break;
					}
					if (SoftKeys.isDown(262144)) {
						selectBySlot(2);
						break;
					}
					if (SoftKeys.isDown(131072)) {
						selectBySlot(3);
						break;
					}
					if (SoftKeys.isDown(65536)) {
						selectBySlot(4);
						break;
					}
					if (SoftKeys.isDown(32768)) {
						selectBySlot(5);
						break;
					}
					if (SoftKeys.isDown(16384)) {
						selectBySlot(6);
						break;
					}
					if (SoftKeys.isDown(8192)) {
						selectBySlot(7);
						break;
					}
					if (SoftKeys.isDown(4096)) {
						selectBySlot(8);
						break;
					}
					if (SoftKeys.isDown(2048)) {
						selectBySlot(9);
						break;
					}
					// Key 1024 closes a shown report or, in subState 0 with no page visible,
					// builds and queues a new one.
					if (key == 1024) {
						if (reportShown && scrollPane.visible && !scrollPane.messages.busy) {
							scrollPane.close(true);
							reportShown = false;
							reportOpen = false;
							break;
						}
						if (!reportOpen && !scrollPane.visible && subState == 0) {
							reportOpen = true;
							buildReport(messageQueue, false);
							gameState.reportCount++;
						}
						break;
					}
					// This soft key repeats the current tutorial reminder.
					if (SoftKeys.isDown(512)) {
						if (HintSystem.active) {
							if (HintSystem.index == 6) {
								showPopup(popupBox, 570360431, 1, null, 2);
							} else if (HintSystem.index != 7) {
								if (HintSystem.index == 8) {
									Actor actor;
									if ((actor = findSelectedActor()) == null) {
										showPopup(popupBox, 570360432, 1, null, 2);
									} else if (actor.state != 4) {
										showPopup(popupBox, 570360432, 1, null, 2);
									}
								} else if (HintSystem.index == 9) {
									showPopup(popupBox, 570360433, 1, null, 2);
								} else if (HintSystem.index == 10) {
									showPopup(popupBox, 570360434, 1, null, 2);
								} else if (HintSystem.index == 15) {
									showPopup(popupBox, 570360436, 1, null, 2);
								} else if (HintSystem.index == 16) {
									showPopup(popupBox, 570360454, 1, null, 2);
								} else if (HintSystem.index == 17) {
									showPopup(popupBox, 570360457, 1, null, 2);
								} else if (HintSystem.index == 18) {
									showPopup(popupBox, 570360457, 1, null, 2);
								} else if (HintSystem.index == 19) {
									showPopup(popupBox, 570360437, 1, null, 2);
								} else if (HintSystem.index == 20) {
									showPopup(popupBox, 570360451, 1, null, 2);
								} else if (HintSystem.index == 21) {
									showPopup(popupBox, 570360452, 1, null, 2);
								}
							}
						}
						break;
					}
					if (key == 256) {
						if (scrollPane.visible) {
							scrollPane.previous();
						}
						break;
					}
					if (key == 128) {
						if (scrollPane.visible) {
							scrollPane.next();
						}
						break;
					}
					// Select acts on subState; back falls through to the in-game menu below.
					if (!SoftKeys.isDown(2097152) && key != 2097152 && !Screen.backPressed) {
						if (!SoftKeys.isDown(16777232) && key != 16) {
							break;
						}
						switch (subState) {
							case 0:
								// Select advances a visible page and clears the report flags when
								// the last report page is passed.
								if (scrollPane.visible) {
									boolean finished = scrollPane.advance();
									if (reportShown && finished) {
										reportOpen = false;
										reportShown = false;
									}
									break screenInput;
								}
								if (HintSystem.active && (HintSystem.index == 2 || HintSystem.index == 3)) {
									if (findSelectedActor() == null) {
										showPopup(popupBox, 570360427, 1, null, 2);
										break screenInput;
									}
									if (findSelectedActor().job != 0) {
										showPopup(popupBox, 570360427, 1, null, 2);
									}
									break screenInput;
								}
								if (HintSystem.active && HintSystem.index == 6) {
									break screenInput;
								}
								if (HintSystem.active && (HintSystem.index == 8 || HintSystem.index == 7)) {
									if (findSelectedActor() == null) {
										showPopup(popupBox, 570360432, 1, null, 2);
										break screenInput;
									}
									if (findSelectedActor().state != 4) {
										showPopup(popupBox, 570360432, 1, null, 2);
									}
									break screenInput;
								}
								if (HintSystem.active && HintSystem.index == 14) {
									if (findSelectedActor() == null) {
										showPopup(popupBox, 570360435, 1, null, 2);
									} else if (findSelectedActor().job != 0 || findSelectedActor().state != 2) {
										showPopup(popupBox, 570360435, 1, null, 2);
									}
								}
								break screenInput;
							case 2:
								if (scrollPane.visible) {
									// In the win sequence, play ends once the final page is passed
									// with one queue item left, or once the queue is idle and
									// empty.
									if (scrollPane.advance() && messageQueue.items.size() == 1) {
										changeScreen(campaignMode ? 2304 : 2048);
									}
									break screenInput;
								}
								if (!messageQueue.busy && messageQueue.items.size() == 0) {
									changeScreen(campaignMode ? 2304 : 2048);
								}
								break screenInput;
							// After a loss, select leaves the level at once.
							case 3:
								changeScreen(campaignMode ? 2304 : 2048);
								break screenInput;
							default:
								break screenInput;
						}
					}
					// Back opens the in-game menu in each of these sub-states.
					switch (subState) {
						case 0:
							changeScreen(1536);
							break;
						case 2:
						case 3:
							changeScreen(1536);
							break;
						default:
							break;
					}
				}
				break;
			default:
				break;
		}
		return didSelect;
	}

	/**
	 * Shares nine number-key slots among off-screen actors needing attention. An actor whose 40x30
	 * box overlaps the view frees its slot; an off-screen actor in state 4, 6, 7 or 13 takes the
	 * lowest free slot, staying at -1 when all nine are used; other actors free theirs. Also
	 * advances the indicator wobble.
	 */
	private static void refreshActorsSlots(int deltaTicks) {
		angleCounter = (angleCounter + deltaTicks) & 0x3ff;
		wobbleOffset = MathUtil.sineWave(angleCounter, 1023, 360, 2);
		for (int i = 0; i < gameState.unitCount; i++) {
			Actor actor = gameState.actors[i];
			int camMinX = worldMap.viewX();
			int camMinY = worldMap.viewY();
			int camMaxX = camMinX + Screen.width;
			int camMaxY = camMinY + Screen.height;
			int spriteLeft = actor.x - 20;
			int spriteTop = actor.y - 15;
			int spriteRight = actor.x + 20;
			if (actor.y + 15 > camMinY && spriteTop < camMaxY && spriteRight > camMinX && spriteLeft < camMaxX) {
				if (actor.slot > -1) {
					slotTaken[actor.slot] = false;
					actor.slot = -1;
				}
			} else {
				switch (actor.state) {
					case 4:
					case 6:
					case 7:
					case 13:
						if (actor.slot == -1) {
							int freeSlot = -1;
							for (int s = 0; s < 9; s++) {
								if (!slotTaken[s]) {
									freeSlot = s;
									slotTaken[s] = true;
									break;
								}
							}
							actor.slot = (byte) freeSlot;
						}
						break;
					default:
						if (actor.slot > -1) {
							slotTaken[actor.slot] = false;
							actor.slot = -1;
						}
						break;
				}
			}
		}
	}

	/**
	 * Maps an error code to a popup text: 2 and 3 share one text, and codes without a case, such
	 * as 12, pass 0. Tab 3 uses kind 3, other tabs kind 2.
	 */
	private static void showErrorMessage(int code) {
		int message = 0;
		switch (code) {
			case 1: message = 570360155; break;
			case 2: case 3: message = 570360194; break;
			case 4: message = 570360195; break;
			case 5: message = 570360196; break;
			case 6: message = 570360218; break;
			case 7: message = 570360413; break;
			case 8: message = 570360414; break;
			case 9: message = 570360416; break;
			case 10: message = 570360415; break;
			case 11: message = 570360219; break;
		}
		if (ReelPanel.tab == 3) {
			popupBox.showText(message, 3);
			return;
		}
		popupBox.showText(message, 2);
	}

	/**
	 * Starts the state-11 job on the panel target, priced from trainCostTrade for job 1 and
	 * trainCost otherwise. Returns 2 when food or capacity is short, else 0. Food is deducted on
	 * both paths: with a cost of 30 the free path still removes 30 but reserves 1.
	 */
	private static int startDemolition(boolean free) {
		byte type = ReelPanel.target.jobType;
		boolean missing = false;
		// The free path is the menu town's: checks are skipped and 1 is reserved instead of the cost.
		if (!free) {
			if (ReelPanel.target.job == 1) {
				if (gameState.foodCapacity < Tables.trainCostTrade[type]) missing = true;
				if (gameState.food < Tables.trainCostTrade[type]) missing = true;
			} else {
				if (gameState.foodCapacity < Tables.trainCost[type]) missing = true;
				if (gameState.food < Tables.trainCost[type]) missing = true;
			}
			if (missing) return 2;
		}
		if (ReelPanel.target.job == 1) {
			if (free) {
				ReelPanel.target.pendingAmount = 1;
				gameState.food -= Tables.trainCostTrade[type];
				gameState.reserve(1, ReelPanel.target);
			} else {
				ReelPanel.target.pendingAmount = Tables.trainCostTrade[type];
				gameState.food -= Tables.trainCostTrade[type];
				gameState.reserve(Tables.trainCostTrade[type], ReelPanel.target);
			}
		} else if (free) {
			ReelPanel.target.pendingAmount = 1;
			gameState.food -= Tables.trainCost[type];
			gameState.reserve(1, ReelPanel.target);
		} else {
			ReelPanel.target.pendingAmount = Tables.trainCost[type];
			gameState.food -= Tables.trainCost[type];
			gameState.reserve(Tables.trainCost[type], ReelPanel.target);
		}
		ReelPanel.target.setState((byte) 11, 0, false);
		return 0;
	}

	/**
	 * Starts the state-8 job with food and materials from the target's upgradeCost and
	 * upgradeMaterials, returning 5, 4 or 2 as the upgrade action does, and reserves the food
	 * against the target.
	 */
	private static int startRenovation() {
		int foodNeeded = ReelPanel.target.upgradeCost();
		int materialsNeeded = ReelPanel.target.upgradeMaterials();
		boolean noFood = false;
		boolean noMaterials = false;
		if (gameState.foodCapacity < foodNeeded) noFood = true;
		if (gameState.food < foodNeeded) noFood = true;
		if (gameState.materials < materialsNeeded) noMaterials = true;
		if (noMaterials && noFood) return 5;
		if (noMaterials) return 4;
		if (noFood) return 2;
		gameState.food -= foodNeeded;
		gameState.materials -= materialsNeeded;
		ReelPanel.target.setState((byte) 8, 0, false);
		ReelPanel.target.pendingAmount = (byte) foodNeeded;
		gameState.reserve(foodNeeded, ReelPanel.target);
		return 0;
	}

	/**
	 * Puts the target into state 5 and counts it in restCount, which tutorial index 19 waits for.
	 */
	private static void putUpForSale() {
		gameState.restCount++;
		ReelPanel.target.setState((byte) 5, 0, false);
	}

	/**
	 * Leaves state 5: job 0 returns to state 2, any other job to state 0.
	 */
	private static void takeOffMarket() {
		if (ReelPanel.target.job == 0) {
			ReelPanel.target.setState((byte) 2, 0, false);
			return;
		}
		ReelPanel.target.setState((byte) 0, 0, false);
	}

	/**
	 * Turns the target into job 1 of houseType and starts construction (state 10). Returns 12
	 * without a target, 7 when locked, 2 capacity, 3 food, 4 materials, else 0. The free path
	 * skips every check and reserves 1.
	 */
	private static int buildHouse(byte houseType, boolean free) {
		Actor a = ReelPanel.target;
		// House type 0 is counted in trainCount before any check.
		if (houseType == 0) gameState.trainCount++;
		if (!free) {
			if (a == null) return 12;
			if (!campaignMode && Tables.tradeUnlockLevel[houseType] > gameState.level) return 7;
			if (gameState.foodCapacity < Tables.tradeFood[houseType]) return 2;
			if (gameState.food < Tables.tradeFood[houseType]) return 3;
			if (gameState.materials < Tables.tradeMaterials[houseType]) return 4;
			gameState.food -= Tables.tradeFood[houseType];
			gameState.materials -= Tables.tradeMaterials[houseType];
		}
		a.job = 1;
		a.jobType = houseType;
		a.setState((byte) 10, 0, false);
		if (free) {
			gameState.food -= Tables.tradeFood[houseType];
			a.pendingAmount = 1;
			gameState.reserve(1, a);
		} else {
			a.pendingAmount = Tables.tradeFood[houseType];
			gameState.reserve(Tables.tradeFood[houseType], a);
		}
		// Story levels 3 and 4 queue a hint page after building type 0 when few such units are in
		// use.
		if (gameState.level == 3 && houseType == 0 && !campaignMode) {
			if (gameState.countAssigned((byte) 1, (byte) 1) - gameState.countWith(3, 1, 1) < 1) {
				messageQueue.pushValue((byte) 5, 570360439);
			}
		} else if (gameState.level == 4 && houseType == 0
				&& gameState.countJob(1, 1) - gameState.countWith(3, 1, 1) - gameState.countWith(4, 1, 1) <= 2 && !campaignMode) {
			messageQueue.pushValue((byte) 5, 570360440);
		}
		return 0;
	}

	/**
	 * Same as buildHouse for job 2. Prices and the lock come from the entry lookupIndex maps
	 * businessType to, while jobType stores businessType itself.
	 */
	private static int buildBusiness(byte businessType, boolean free) {
		Actor a = ReelPanel.target;
		byte key = MathUtil.lookupIndex(gameState.level, businessType);
		if (!free) {
			if (a == null) return 12;
			if (Tables.commandUnlockLevel[key] > gameState.level && !campaignMode) return 7;
			if (gameState.foodCapacity < Tables.commandFood[key]) return 2;
			if (gameState.food < Tables.commandFood[key]) return 3;
			if (gameState.materials < Tables.commandMaterials[key]) return 4;
			gameState.food -= Tables.commandFood[key];
			gameState.materials -= Tables.commandMaterials[key];
		}
		a.job = 2;
		a.jobType = businessType;
		a.setState((byte) 10, 0, false);
		if (free) {
			gameState.food -= Tables.commandFood[key];
			a.pendingAmount = 1;
			gameState.reserve(1, a);
		} else {
			a.pendingAmount = Tables.commandFood[key];
			gameState.reserve(Tables.commandFood[key], a);
		}
		return 0;
	}

	/**
	 * Runs one queue entry at a time. While busy, the current entry is checked for completion and
	 * dropped with next(); otherwise the next entry is started and busy set. Entries are int
	 * arrays: a type, then up to three values.
	 */
	private void updateMessages(MessageQueue msg, ScrollPane scroll, PopupBox popup, int elapsed) {
		if (msg.busy) {
			int[] entry = msg.peek();
			switch (entry[0]) {
				case 1:
				case 2:
				case 3:
					// Popup entries finish once the popup has no border.
					if (!popup.hasBorder) {
						break;
					}
					return;
				case 4:
					// Type 4 waits until waitTime runs down to zero.
					msg.waitTime -= elapsed;
					if (msg.waitTime <= 0) {
						break;
					}
					return;
				case 5:
				case 6:
				case 7:
					// Page entries finish once the pane is hidden with nothing pending. A value of
					// 0 with introPending shows screen 33; value 570360142 while hintShown and
					// introPending returns to menu loading.
					if (!scroll.messages.hasNext() && !scroll.visible) {
						SoftKeys.firstRun = true;
						if (entry[1] == 0) {
							if (SoftKeys.introPending) {
								GameEngine.currentText = Screen.wapUrl;
								GameEngine.showScreen(33);
								return;
							}
							msg.next();
							return;
						}
						if (entry[1] == 570360142 && hintShown) {
							if (SoftKeys.introPending) {
								changeScreen(2048);
								SoundManager.stop();
								MainMenu.showIntro = false;
								hintShown = false;
								return;
							}
							msg.next();
							return;
						}
						msg.next();
						return;
					}
					return;
				case 10:
					break;
				case 11:
				case 12:
					msg.next();
					return;
				default:
					return;
			}
			msg.next();
			return;
		}
		if (msg.hasNext()) {
			int[] entry = msg.peek();
			switch (entry[0]) {
				case 1:
				case 2:
				case 3:
					// Types 1 to 3 show a popup of that kind, 5 a resource page, 6 statusText, 7
					// the report in textBuffer; 10 centres the win effect, 11 points the hint
					// arrow, 12 resets hints.
					popup.show(entry[1], 5, null, entry[0], true);
					msg.busy = true;
					return;
				case 4:
					msg.waitTime = entry[1];
					msg.busy = true;
					return;
				case 5:
					scroll.show(entry[1], null, entry[2]);
					msg.busy = true;
					return;
				case 6:
					scroll.show(0, statusText.toString(), entry[2]);
					msg.busy = true;
					return;
				case 7:
					if (scroll == scrollPane) reportShown = true;
					scroll.show(0, textBuffer.toString(), entry[2]);
					msg.busy = true;
					return;
				case 10:
					winEffectShown = true;
					winEffect.setPosition(Screen.width >> 1, Screen.height >> 1);
					msg.busy = true;
					break;
				case 11:
					HintSystem.pointAt(null, entry[1], entry[2], entry[3]);
					msg.busy = true;
					return;
				case 12:
					HintSystem.reset();
					msg.busy = true;
					return;
				default:
					break;
			}
		}
	}

	/**
	 * Writes one paragraph per goal into textBuffer, two newlines apart, wrapped at 160 px.
	 * LevelGoals.lines records where each goal starts. Types 0 and 21 get no text and line -1, so
	 * no tick is drawn for them. The report is counted in reportCount each time it is built.
	 */
	private static void buildReport(MessageQueue queue, boolean instant) {
		// The buffer is rebuilt from the start on each call.
		textBuffer.delete(0, textBuffer.length());
		int textId = 0;
		String kindName = "";
		String separator = ResourceArchive.getString(570360412);
		for (int i = 0; i < LevelGoals.count; i++) {
			StringBuffer param = new StringBuffer();
			int type = LevelGoals.goals[i * 3];
			int idx = LevelGoals.goals[i * 3 + 1];
			int count = LevelGoals.goals[i * 3 + 2];
			switch (type) {
				case 0:
				case 21:
					LevelGoals.lines[i] = -1;
					continue;
				case 1:
					textId = 570360383;
					MathUtil.appendValue(idx, param);
					break;
				case 2:
					textId = 570360384;
					MathUtil.appendValue(idx, param);
					break;
				case 3:
					textId = 570360385;
					MathUtil.appendValue(idx, param);
					break;
				case 4:
					if (idx > 1) {
						textId = 570360386;
					} else {
						textId = 570360387;
					}
					MathUtil.appendValue(idx, param);
					break;
				case 5:
					textId = 570360388;
					MathUtil.appendValue(idx, param);
					break;
				case 6:
					textId = 570360389;
					MathUtil.appendValue(idx, param);
					break;
				case 7:
					textId = 570360390;
					MathUtil.appendValue(idx, param);
					break;
				case 8:
					textId = 570360391;
					break;
				case 9:
					textId = 570360392;
					MathUtil.appendValue(count, param);
					// Unit names are resource ids counted from 570360159, with idx starting at 1.
					kindName = ResourceArchive.getString(idx + 570360159 - 1);
					if (count > 1) {
						kindName += separator;
					}
					break;
				case 10:
					if (idx > 1) {
						textId = 570360393;
					} else {
						textId = 570360394;
					}
					MathUtil.appendValue(idx, param);
					break;
				case 11:
					textId = 570360395;
					MathUtil.appendValue(idx, param);
					break;
				case 12:
					textId = 570360396;
					MathUtil.appendValue(idx, param);
					break;
				case 13:
					if (count > 1) {
						textId = 570360397;
					} else {
						textId = 570360398;
					}
					MathUtil.appendValue(count, param);
					kindName = ResourceArchive.getString(idx + 570360159 - 1);
					if (count > 1) {
						kindName += separator;
					}
					break;
				case 14: {
					if (count > 1) {
						textId = 570360397;
					} else {
						textId = 570360398;
					}
					MathUtil.appendValue(count, param);
					// Type 14 maps its index through lookupIndex for the level before reading the
					// name table.
					byte unit = MathUtil.lookupIndex(LevelGoals.state.level, idx - 1);
					kindName = ResourceArchive.getString(Tables.nameIds[unit]);
					if (count > 1) {
						kindName += separator;
					}
					break;
				}
				case 15:
					textId = 570360399;
					MathUtil.appendValue(idx, param);
					break;
				case 16:
					textId = 570360400;
					MathUtil.appendValue(idx, param);
					break;
				case 17:
					textId = 570360401;
					MathUtil.appendValue(idx, param);
					break;
				case 18:
					textId = 570360402;
					MathUtil.appendValue(idx, param);
					break;
				case 19:
					textId = 570360403;
					MathUtil.appendValue(idx, param);
					MathUtil.appendValue(count, param);
					break;
				case 20:
					textId = 570360404;
					MathUtil.appendValue(idx, param);
					break;
				case 22:
				case 23:
				case 24:
				case 25:
					// Types 22 to 25 use consecutive templates; the separator string is appended
					// to the name when idx exceeds 1.
					textId = 570360405 + (type - 22);
					MathUtil.appendValue(idx, param);
					kindName = ResourceArchive.getString(count + 570360159 - 1);
					if (idx > 1) {
						kindName += separator;
					}
					break;
				case 26:
					textId = 570360392;
					MathUtil.appendValue(count, param);
					kindName = ResourceArchive.getString(Tables.nameIds[idx - 1]);
					if (count > 1) {
						kindName += separator;
					}
					break;
				default:
					break;
			}
			String result = ResourceArchive.getString(textId);
			// Two passes fill the template: first the number in param, then kindName.
			String str = MathUtil.formatText(MathUtil.formatText(result, "%s", param.toString()), "%s", kindName);
			textBuffer.append(str);
			// Row where the goal starts: wrapped rows of the whole buffer minus the rows of this
			// goal alone. If the buffer through this goal wraps to 7 rows and the goal to 2, it
			// starts on row 5.
			LevelGoals.lines[i] = GameEngine.smallFont.wrapText(textBuffer.toString(), 160)[1].length;
			LevelGoals.lines[i] -= GameEngine.smallFont.wrapText(str, 160)[1].length;
			String newline = "\n";
			// The two newlines leave a blank row between goals.
			textBuffer.append(newline);
			textBuffer.append(newline);
		}
		gameState.reportCount++;
		// Entry type 7 shows textBuffer and sets reportShown, which switches taps and keys to
		// the report's own buttons. The template id passed along is the last goal's.
		queue.pushMessage((byte) 7, textId, 570360411, 0);
	}

	/**
	 * Works only while every dialog and the end sequence are closed. The actor with that marker is
	 * selected and shown, as a tap on it would.
	 */
	private static void selectBySlot(int id) {
		// Keys do nothing during the win or loss sequence or while a page is shown.
		if (subState != 0) return;
		if (scrollPane.visible) return;
		for (int i = 0; i < gameState.unitCount; i++) {
			Actor actor = gameState.actors[i];
			actor.selected = false;
			if (actor.slot == id) {
				actor.selected = true;
				Camera.moveTo(actor.x, actor.y);
				// The view jumps with the same offset setMenuOpen uses for a pan, putting the
				// actor 20 px above centre.
				worldMap.setViewPosition(actor.x - (Screen.width >> 1), actor.y - ((Screen.height >> 1) - 20));
			}
		}
		// The panel opens only when some actor holds that slot.
		if (findSelectedActor() != null) setMenuOpen(true);
	}

	/**
	 * Drops queued alerts and closes the side pane and the toast.
	 */
	private static void clearAlerts() {
		alertQueue.clear();
		sideScrollPane.advance();
		toastBox.reset();
	}

	// The main menu's town: lets idle actors pick actions on their own.
	private static void simulateActors(int elapsed) {
		// Each actor idle for over 8000 ms becomes ReelPanel.target, since the build and
		// demolition helpers act on that field, and takes a random action through their free cost
		// path.
		for (int i = 0; i < gameState.unitCount; i++) {
			gameState.actors[i].update(elapsed);
			if (gameState.actors[i].idleTime > 8000) {
				ReelPanel.target = gameState.actors[i];
				switch (gameState.actors[i].state) {
					case 0:
						// When Delay.random(100) returns 33 or more, a state-0 actor starts the
						// state-11 job; otherwise it moves to state 4.
						if (Delay.random(100) >= 33) {
							startDemolition(true);
							break;
						}
						gameState.actors[i].setState((byte) 4, 0, false);
						break;
					case 1:
						startDemolition(true);
						break;
					case 2:
						if (Delay.random(100) >= 33) {
							buildHouse((byte) Delay.random(5), true);
							break;
						}
						buildBusiness((byte) Delay.random(2), true);
						break;
					// State 3 picks its action by job; each branch continues the loop.
					case 3:
						switch (gameState.actors[i].job) {
							case 0:
								if (Delay.random(100) >= 66) {
									buildHouse((byte) Delay.random(5), true);
									continue;
								}
								buildBusiness((byte) Delay.random(2), true);
								continue;
							case 1:
								if (Delay.random(100) >= 33) {
									startDemolition(true);
									continue;
								}
								gameState.actors[i].setState((byte) 4, 0, false);
								continue;
							case 2:
								startDemolition(true);
								continue;
							default:
								continue;
						}
					// State 4 returns to state 3, and state 5 leaves the market.
					case 4:
						gameState.actors[i].setState((byte) 3, 0, false);
						break;
					case 5:
						takeOffMarket();
						break;
					default:
						break;
				}
			}
		}
	}

	/**
	 * Releases level data and map arrays; sprite sheets and animation pages stay loaded.
	 * changeScreen calls it for 2048 and 2304, and for 1792 when coming from 1280 or 1536.
	 */
	private static void unloadLevel() {
		messageQueue.clear();
		SpinnerMenu.release();
		gameState.clear();
		worldMap.release();
		worldMap.tileSet = null;
		worldMap.anims = null;
		worldMap.rules = null;
		worldMap.indices = null;
		if (worldMap.layers != null) {
			for (int i = 0; i < worldMap.layers.length; i++) {
				worldMap.layers[i] = null;
			}
			worldMap.layers = null;
		}
		ReelPanel.clear();
		// Clearing levelLoaded makes the next loading pass run every step again.
		levelLoaded = false;
	}

	/**
	 * Flags a save for the current mode and returns what GameSave.saveGame reports.
	 */
	private static boolean saveGame() {
		if (campaignMode) {
			GameSave.hasCampaignSave = true;
		} else {
			GameSave.hasStorySave = true;
		}
		return GameSave.saveGame();
	}

	/**
	 * Replaces the fresh level state with the saved one from record 1, slot 3 for campaign and 2
	 * for story. Step 36 calls it only when the saved level equals the one just loaded, so the
	 * actor count matches actors.length.
	 */
	private static void loadGameState() {
		if (RecordStorage.exists(1)) {
			GameSave.load();
			byte[] buf;
			if ((buf = RecordStorage.read(1, campaignMode ? 3 : 2)) != null) {
				ByteArrayInputStream bin = new ByteArrayInputStream(buf);
				DataInputStream din = new DataInputStream(bin);
				try {
					// Fields are read in a fixed order and width; the record must hold the same
					// sequence, or every later field shifts.
					gameState.level = din.readInt();
					gameState.waveInterval = din.readInt();
					gameState.phase = din.readInt();
					gameState.waveTimer = din.readInt();
					gameState.timeLeft = din.readInt();
					gameState.timeLimit = din.readInt();
					gameState.gold = din.readInt();
					gameState.earned = din.readInt();
					gameState.spent = din.readInt();
					gameState.foodCapacity = din.readInt();
					gameState.food = din.readInt();
					gameState.materials = din.readInt();
					gameState.mineTime = din.readInt();
					gameState.farmTime = din.readInt();
					gameState.farming = din.readBoolean();
					gameState.mining = din.readBoolean();
					gameState.farmJob = din.readInt();
					gameState.mineJob = din.readInt();
					gameState.elapsed = din.readInt();
					gameState.promoteInterval = din.readInt();
					gameState.hireInterval = din.readInt();
					gameState.spareInterval = din.readInt();
					gameState.demandInterval = din.readInt();
					gameState.travelInterval = din.readInt();
					gameState.travelStart = din.readInt();
					gameState.hireStart = din.readInt();
					gameState.promoteStart = din.readInt();
					gameState.promoteTimer = din.readInt();
					gameState.hireTimer = din.readInt();
					gameState.demandTimer = din.readInt();
					gameState.travelTimer = din.readInt();
					gameState.orderCursor = din.readInt();
					gameState.recruitCount = din.readInt();
					gameState.battleCount = din.readInt();
					gameState.heroCount = din.readInt();
					gameState.expansionCount = din.readInt();
					gameState.boostCount = din.readInt();
					gameState.upgradeCount = din.readInt();
					gameState.restCount = din.readInt();
					gameState.rescueCount = din.readInt();
					gameState.reportCount = din.readInt();
					gameState.rewardCount = din.readInt();
					gameState.trainCount = din.readInt();
					gameState.industryShown = din.readBoolean();
					gameState.timeWarned = din.readBoolean();
					// One block per actor, in array order.
					for (int i = 0; i < gameState.actors.length; i++) {
						Actor actor = gameState.actors[i];
						actor.type = din.readByte();
						actor.x = din.readInt();
						actor.y = din.readInt();
						actor.rank = din.readByte();
						actor.job = din.readByte();
						actor.jobType = din.readByte();
						actor.state = din.readByte();
						actor.prevState = din.readByte();
						actor.pathX = din.readInt();
						actor.pathY = din.readInt();
						actor.idleTime = din.readInt();
						actor.waitTime = din.readInt();
						actor.stateTime = din.readInt();
						actor.stateDuration = din.readInt();
						actor.progress = din.readInt();
						actor.progressMax = din.readInt();
						actor.cooldown = din.readInt();
						actor.injured = din.readBoolean();
						actor.upgraded = din.readBoolean();
						actor.boosted = din.readBoolean();
						actor.marked = din.readBoolean();
						actor.selected = din.readBoolean();
						actor.reward = din.readInt();
						actor.hireCost = din.readInt();
						actor.value = din.readInt();
						actor.lift = din.readInt();
						actor.counter = din.readInt();
						actor.pendingAmount = din.readByte();
						Actor.readAnim(din, actor.bodyAnim);
						// Optional animations are read only when the actor has them, so the record
						// layout follows the level's actors.
						if (actor.sleepAnim != null) {
							Actor.readAnim(din, actor.sleepAnim);
						}
						if (actor.walkAnim != null) {
							Actor.readAnim(din, actor.walkAnim);
						}
						if (actor.workAnim != null) {
							Actor.readAnim(din, actor.workAnim);
						}
						if (actor.fightAnim != null) {
							Actor.readAnim(din, actor.fightAnim);
						}
						if (actor.buildAnim != null) {
							Actor.readAnim(din, actor.buildAnim);
						}
						if (actor.effectAnim != null) {
							Actor.readAnim(din, actor.effectAnim);
						}
						if (actor.levelAnim != null) {
							Actor.readAnim(din, actor.levelAnim);
						}
						if (actor.iconAnim != null) {
							Actor.readAnim(din, actor.iconAnim);
						}
						if (actor.moodAnim != null) {
							Actor.readAnim(din, actor.moodAnim);
						}
						// After reading, these five animations restart.
						if (actor.levelAnim != null) {
							actor.levelAnim.restart();
						}
						if (actor.iconAnim != null) {
							actor.iconAnim.restart();
						}
						if (actor.moodAnim != null) {
							actor.moodAnim.restart();
						}
						if (actor.buildAnim != null) {
							actor.buildAnim.restart();
						}
						if (actor.walkAnim != null) {
							actor.walkAnim.restart();
						}
					}
					// The message queue is restored: entry count, busy flag, waitTime, then four
					// ints per entry.
					messageQueue.clear();
					int n = din.readInt();
					messageQueue.busy = din.readBoolean();
					messageQueue.waitTime = din.readInt();
					for (int i = 0; i < n; i++) {
						int[] arr = new int[4];
						arr[0] = din.readInt();
						arr[1] = din.readInt();
						arr[2] = din.readInt();
						arr[3] = din.readInt();
						messageQueue.items.addElement(arr);
					}
					return;
				} catch (IOException ignored) {
					// A read error stops restoring, leaving the fields read so far mixed with the
					// fresh level.
					return;
				}
			}
		}
	}

	/**
	 * Save flag for campaign when byQuest is true, otherwise for story.
	 */
	private static boolean hasSave(boolean byQuest) {
		if (byQuest) {
			return GameSave.hasCampaignSave;
		}
		return GameSave.hasStorySave;
	}

	/**
	 * direction must be 0 to 7, one frame each.
	 */
	public static void drawArrow(Graphics g, int direction, int x, int y) {
		arrowIcons[direction].draw(g, x, y);
	}

	/**
	 * True when select and the up and down keys must be ignored: tab 0 always, the farm tab while
	 * farming, the mine tab while mining, and tab 3 while the target is in states 8 to 12.
	 */
	private static boolean isTabLocked() {
		boolean busy = false;
		switch (ReelPanel.tab) {
			case 0:
				return true;
			case 1:
				if (gameState.farming) {
					break;
				}
				return busy;
			case 2:
				if (gameState.mining) {
					break;
				}
				return busy;
			case 3:
				switch (ReelPanel.target.state) {
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
						return true;
					default:
						return busy;
				}
			default:
				return busy;
		}
		busy = true;
		return busy;
	}

	/**
	 * These loaders register groups of four or five clips with SoundManager; update, changeScreen
	 * and setSubState play them by the same ids.
	 */
	public static void loadMenuSounds() {
		SoundManager.load(184549643);
		SoundManager.load(184549635);
		SoundManager.load(184549636);
		SoundManager.load(184549637);
	}

	public static void loadLevelSounds() {
		SoundManager.load(184549638);
		SoundManager.load(184549639);
		SoundManager.load(184549640);
		SoundManager.load(184549633);
	}

	public static void loadTierSounds() {
		SoundManager.load(184549641);
		SoundManager.load(184549642);
		SoundManager.load(184549634);
		SoundManager.load(184549644);
	}

	public static void loadResultSounds() {
		SoundManager.load(184549645);
		SoundManager.load(184549646);
		SoundManager.load(184549648);
		SoundManager.load(184549649);
	}

	public static void loadAlertSounds() {
		SoundManager.load(184549650);
		SoundManager.load(184549651);
		SoundManager.load(184549652);
		SoundManager.load(184549653);
		SoundManager.load(184549654);
	}
}
