import static org.junit.Assert.*;

import java.io.DataInputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A level is loaded the way a picker starts it (GameController screens 2048/2304 -> picker
 * -> 2560 -> 1280), its town comes from the level file and its goals from LevelTables; then the
 * model rules the level actions rest on: actor state changes, costs, income and goal checks.
 */
public class LevelModelTest {
   @BeforeClass
   public static void start() {
      Harness.toMainMenu();
   }

   /** Opens the story (or challenge) picker through the controller with the given progress, and
    * starts the level the picker offers with the fire key. Waits until the level runs. */
   static void startLevel(final boolean challenge, int storyProgress, int challengeProgress) {
      synchronized (Screen.midlet) {
         GameSave.storyProgress = (byte) storyProgress;
         GameSave.campaignProgress = (byte) challengeProgress;
         GameSave.hasStorySave = false;
         GameSave.hasCampaignSave = false;
         GameEngine.game.changeScreen(challenge ? 2304 : 2048);
      }
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.screenId == (challenge ? 1024 : 768);
         }
      }, 15000);
      Harness.key(Harness.FIRE);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.screenId == 1280;
         }
      }, 15000);
   }

   /** The level file's units in order: x, y, kind, type, state, premium flag. */
   static int[][] levelFile(int id) throws Exception {
      DataInputStream in = new DataInputStream(ResourceArchive.openResource(id));
      in.readShort();
      in.readShort();
      int[] counts = new int[4];
      for (int k = 0; k < 4; k++)
         counts[k] = in.readShort();
      in.readShort();
      in.readShort();
      int[][] units = new int[counts[0] + counts[1] + counts[2] + counts[3]][];
      int i = 0;
      for (int k = 0; k < 4; k++) {
         for (int n = 0; n < counts[k]; n++, i++) {
            int x = in.readShort(), y = in.readShort(), type = in.readShort(), state = in.readShort();
            int premium = in.readShort();
            int points = in.readShort();
            in.skipBytes(points * 4);
            units[i] = new int[] {x, y, k, type, state, premium};
         }
      }
      in.close();
      return units;
   }

   /** Each actor stands where the file puts it, with its kind, type and premium flag; lots are
    * owned unless the file says 3, houses keep the file's state, businesses run (state 1). */
   static void assertTown(int resource) throws Exception {
      int[][] file = levelFile(resource);
      GameState s = GameController.gameState;
      assertEquals(file.length, s.unitCount);
      for (int i = 0; i < file.length; i++) {
         Actor a = s.actors[i];
         int[] u = file[i];
         String at = "unit " + i;
         assertEquals(at, u[0], a.x);
         assertEquals(at, u[1], a.y);
         assertEquals(at, u[2], a.job);
         assertEquals(at, u[5] != 0, a.marked);
         int state = u[2] == 0 ? (u[4] == 3 ? 3 : 2) : u[2] == 1 ? u[4] : 1;
         assertEquals(at, state, a.state);
         if (u[2] != 0)
            assertEquals(at, u[3], a.jobType);
      }
   }

   @Test
   public void storyLevelFromThePickerHasTheFileTownAndTheTableGoals() throws Exception {
      startLevel(false, 7, 0); // progress 7: the picker offers chapter 2, stage 1 = level 7
      synchronized (Screen.midlet) {
         GameState s = GameController.gameState;
         assertFalse(GameController.campaignMode);
         assertEquals(7, s.level);
         assertTown(50332334 + 7 * 5);
         assertEquals(LevelTables.storyTime[7] * 1000, s.timeLimit);
         assertEquals(LevelTables.storyGold[7], s.gold);
         assertEquals(LevelTables.storyMaterials[7], s.materials);
         assertEquals(LevelTables.storyFood[7], s.foodCapacity);
         assertEquals(4, LevelGoals.count);
         int[] want = {LevelTables.goal1Type[7], LevelTables.goal1Value[7], LevelTables.goal1Extra[7],
               LevelTables.goal2Type[7], LevelTables.goal2Value[7], LevelTables.goal2Extra[7],
               LevelTables.goal3Type[7], LevelTables.goal3Value[7], LevelTables.goal3Extra[7],
               LevelTables.goal4Type[7], LevelTables.goal4Value[7], LevelTables.goal4Extra[7]};
         assertArrayEquals(want, LevelGoals.goals);
         assertSame(s, LevelGoals.state);
      }
   }

   @Test
   public void challengeLevelFromThePickerHasTheFileTownAndTheMoneyGoal() throws Exception {
      startLevel(true, 7, 2); // challenge progress 2: the picker offers challenge level 2
      synchronized (Screen.midlet) {
         GameState s = GameController.gameState;
         assertTrue(GameController.campaignMode);
         assertEquals(2, s.level);
         assertTown(50332509 + 2 * 5);
         assertEquals(-1, s.timeLeft);
         assertEquals(LevelTables.campaignGold[2], s.gold);
         assertEquals(LevelTables.campaignMaterials[2], s.materials);
         assertEquals(LevelTables.campaignFood[2], s.foodCapacity);
         assertEquals(1, LevelGoals.count);
         assertArrayEquals(new int[] {11, LevelTables.campaignGoal[2], 0}, LevelGoals.goals);
      }
   }

   /** A map's rules and indices follow the animation table in its animation resource. In mode 768
    * the header, grid and animation table are one resource, level * 5: /14 (src/test/resources)
    * has a 1x1 layer, three animations, then the rule {1..7} and the index 8. */
   @Test
   public void aMapReadsItsRulesAndIndicesAfterItsAnimationTable() {
      synchronized (Screen.midlet) {
         WorldMap map = new WorldMap(240, 320);
         map.load(4, 768);
         assertArrayEquals(new short[] {1, 2, 3, 4, 5, 6, 7}, map.rules[0]);
         assertArrayEquals(new short[] {8}, map.indices);
      }
   }

   // ---- the rules, on towns of their own (the animation pages of a level must be loaded) ----

   /** Makes sure a level has been loaded once, so the actors' animation pages are there. */
   static void levelLoaded() {
      if (GameController.screenId != 1280)
         startLevel(false, 7, 0);
   }

   /** A town of actors initialised as the level readers do: {x, y, kind, type, state, premium}. */
   static GameState town(int level, int[][] units) {
      GameState s = new GameState();
      s.level = level;
      s.unitCount = units.length;
      s.actors = new Actor[units.length];
      s.order = new byte[units.length];
      for (int i = 0; i < units.length; i++) {
         int[] u = units[i];
         s.actors[i] = new Actor(s);
         s.actors[i].init(u[0], u[1], (byte) u[2], (byte) u[3], (byte) u[4], u[5] != 0, s);
      }
      return s;
   }

   /** Runs an actor's update until its timed state ends: one ms short first, then the last ms. */
   static void finish(Actor a) {
      byte state = a.state;
      a.update(a.progress - 1);
      assertEquals(state, a.state);
      a.update(1);
   }

   @Test
   public void workStatesLastTheirTableTimeAndGiveBackTheWorkersTheCommandTook() {
      levelLoaded();
      synchronized (Screen.midlet) {
         GameState s = town(7, new int[][] {{10, 10, 1, 1, 0, 0}, {20, 10, 0, 0, 2, 0}, {30, 10, 0, 0, 2, 0},
               {40, 10, 1, 3, 0, 0}});
         Actor house = s.actors[0], lot = s.actors[1], lot2 = s.actors[2], house3 = s.actors[3];
         // renovation (state 8): workDurations, returns the repair workers
         house.setState((byte) 8, 0, false);
         assertEquals(Tables.workDurations[1], house.progress);
         finish(house);
         assertEquals(0, house.state);
         assertEquals(house.upgradeCost(), s.food);
         assertEquals(1, s.upgradeCount);
         // upgrade (state 9): stepDurations of the rank, then one rank up
         s.food = 0;
         house.rank = 2;
         house.setState((byte) 9, 0, false);
         assertEquals(Tables.stepDurations[1][2], house.progress);
         finish(house);
         assertEquals(0, house.state);
         assertEquals(3, house.rank);
         assertEquals(Tables.upgradeFood[1][2], s.food);
         assertEquals(1, s.rescueCount);
         // building a house on a lot (state 10, as the build command sets it up)
         s.food = 0;
         lot.job = 1;
         lot.jobType = 2;
         lot.setState((byte) 10, 0, false);
         assertEquals(Tables.upgradeDurations[2], lot.progress);
         finish(lot);
         assertEquals(1, lot.job);
         assertEquals(2, lot.jobType);
         assertEquals(0, lot.state);
         assertEquals(Tables.tradeFood[2], s.food);
         // building a business: 17000 ms, then a running business (state 1)
         s.food = 0;
         lot2.job = 2;
         lot2.jobType = 0;
         lot2.setState((byte) 10, 0, false);
         assertEquals(17000, lot2.progress);
         finish(lot2);
         assertEquals(2, lot2.job);
         assertEquals(1, lot2.state);
         assertEquals(Tables.commandFood[0], s.food);
         assertEquals(2, s.battleCount);
         // a running business of type 0 shortens the work states to 65 %
         house3.setState((byte) 8, 0, false);
         assertEquals(Tables.workDurations[3] * 65 / 100, house3.progress);
         // demolition (state 11): 7000 ms (65 %), back to an owned lot, workers and materials back
         s.food = 0;
         house3.rank = 2;
         house3.setState((byte) 11, 0, false);
         assertEquals(7000 * 65 / 100, house3.progress);
         assertEquals(0, house3.rank);
         finish(house3);
         assertEquals(0, house3.job);
         assertEquals(2, house3.state);
         assertEquals(Tables.trainCostTrade[3], s.food);
         assertEquals(Tables.resetMoney[3], s.materials);
         s.food = 0;
         lot2.setState((byte) 11, 0, false);
         finish(lot2);
         assertEquals(0, lot2.job);
         assertEquals(Tables.trainCost[0], s.food);
         assertEquals(Tables.resetMoney[3] + Tables.otherResetMoney[0], s.materials);
         assertEquals(2, s.heroCount);
         // protection (state 12): completionDurations, leaves the house protected
         s.food = 0;
         house.setState((byte) 12, 0, false);
         assertEquals(Tables.completionDurations[1], house.progress);
         finish(house);
         assertEquals(0, house.state);
         assertTrue(house.injured);
         assertEquals(Tables.healCost[1], s.food);
         assertEquals(1, s.expansionCount);
         // before story level 3 a house is built 3000 ms sooner
         GameState early = town(2, new int[][] {{10, 10, 0, 0, 2, 0}});
         early.actors[0].job = 1;
         early.actors[0].setState((byte) 10, 0, false);
         assertEquals(Tables.upgradeDurations[0] - 3000, early.actors[0].progress);
      }
   }

   @Test
   public void marketOffersAndBuyersOffersLapseAfterTheirTime() {
      levelLoaded();
      synchronized (Screen.midlet) {
         boolean campaign = GameController.campaignMode;
         try {
            GameController.campaignMode = false;
            GameState s = town(7, new int[][] {{10, 10, 1, 0, 3, 0}, {20, 10, 1, 0, 3, 1}, {30, 10, 1, 2, 5, 0}});
            Actor plain = s.actors[0], premium = s.actors[1], listed = s.actors[2];
            plain.setState((byte) 4, 0, false);
            premium.setState((byte) 4, 0, false);
            plain.update(40000);
            premium.update(40000);
            assertEquals(4, plain.state);
            plain.update(1);
            premium.update(1);
            assertEquals(3, plain.state); // a plain offer lapses after 40 s
            assertEquals(4, premium.state);
            premium.update(20000);
            assertEquals(3, premium.state); // a premium one after 60 s
            listed.setState((byte) 13, 12345, false);
            assertEquals(12345, listed.reward);
            listed.update(25000);
            assertEquals(13, listed.state);
            listed.update(1);
            assertEquals(5, listed.state); // an unanswered buyer leaves: listed again
            // no lapse on story level 1, nor for buyers in challenge mode
            s.level = 1;
            plain.setState((byte) 4, 0, false);
            plain.update(70000);
            assertEquals(4, plain.state);
            s.level = 7;
            GameController.campaignMode = true;
            listed.setState((byte) 13, 0, false);
            listed.update(30000);
            assertEquals(13, listed.state);
         } finally {
            GameController.campaignMode = campaign;
         }
      }
   }

   @Test
   public void pricesAndWorkCostsComeFromTheTables() {
      levelLoaded();
      synchronized (Screen.midlet) {
         GameState s = town(7, new int[][] {{10, 10, 0, 0, 2, 0}, {20, 10, 0, 0, 2, 1}, {30, 10, 1, 3, 0, 0},
               {40, 10, 1, 3, 0, 1}, {50, 10, 2, 1, 1, 0}, {60, 10, 2, 1, 1, 1}});
         Actor lot = s.actors[0], premiumLot = s.actors[1], house = s.actors[2], premiumHouse = s.actors[3];
         assertEquals(25000, lot.cost(0));
         assertEquals(30000, premiumLot.cost(0)); // premium: 120 %
         house.rank = 2;
         premiumHouse.rank = 2;
         assertEquals(Tables.houseValues[3][2], house.cost(0));
         assertEquals(Tables.houseValues[3][3], house.cost(1));
         assertEquals(Tables.houseValues[3][2] * 120 / 100, premiumHouse.cost(0));
         assertEquals(Tables.businessValues[1], s.actors[4].cost(0));
         assertEquals(Tables.businessValues[1] * 120 / 100, s.actors[5].cost(0));
         // upgrades stop at rank 3, at rank 4 once the house is guarded
         assertEquals(3, house.maxRank());
         house.boosted = true;
         assertEquals(4, house.maxRank());
         // renovation: repair workers and materials, more for a worse damage tier
         assertEquals(Tables.incomes[3], house.upgradeCost());
         assertEquals(Tables.speeds[3], house.upgradeMaterials());
         int[] factor = {0, 120, 140, 160};
         for (int tier = 1; tier <= 3; tier++) {
            house.pathY = tier;
            assertEquals(Tables.incomes[3] + (tier == 3 ? 1 : 0), house.upgradeCost());
            assertEquals(Tables.speeds[3] * factor[tier] / 100 / 5 * 5, house.upgradeMaterials());
         }
         house.pathY = 1;
         house.jobType = 1;
         assertEquals(50, house.upgradeMaterials()); // 45 * 120 % = 54, rounded down to a 5
         // a payment demand asks 10 % of the value, 5 % more per level, in steps of 500
         house.jobType = 3;
         house.setState((byte) 7, 0, false);
         assertEquals(Tables.houseValues[3][2] / 10 / 500 * 500, house.hireCost);
         premiumHouse.pathX = 2;
         premiumHouse.setState((byte) 7, 0, false);
         assertEquals(Tables.houseValues[3][2] * 120 / 100 / 5 / 500 * 500, premiumHouse.hireCost);
         // hiring and materials cost half with a running business of type 0 / type 2
         assertEquals(Tables.farmCosts[1], s.farmCost(1));
         assertEquals(Tables.mineCosts[4], s.mineCost(4));
         s.actors[4].jobType = 0;
         assertEquals(Tables.farmCosts[1] / 2, s.farmCost(1));
         assertEquals(Tables.mineCosts[4], s.mineCost(4));
         s.actors[4].state = 10; // under construction: no discount
         s.actors[5].jobType = 2;
         assertEquals(Tables.farmCosts[1], s.farmCost(1));
         assertEquals(Tables.mineCosts[4] / 2, s.mineCost(4));
      }
   }

   @Test
   public void incomeIsTheRentOfNormalHousesAndTheShareOfARunningBusiness() {
      levelLoaded();
      synchronized (Screen.midlet) {
         GameState s = town(7, new int[][] {{10, 10, 1, 2, 0, 0}, {20, 10, 1, 0, 0, 1}, {30, 10, 1, 3, 5, 0},
               {40, 10, 1, 4, 3, 0}, {50, 10, 0, 0, 2, 0}, {60, 10, 2, 1, 1, 0}});
         s.actors[0].rank = 1;
         // rent of the houses in state 0 only (premium: 120 %); listed, not owned, lots and
         // businesses pay none
         int rent = Tables.houseIncomes[2][1] + Tables.houseIncomes[0][0] * 120 / 100;
         assertEquals(rent, s.computeIncome());
         assertEquals(rent, s.earned);
         // a running business of type 1 pays a share of the money every 30 s: 10 % with one
         Actor shop = s.actors[5];
         s.gold = 100000;
         shop.update(29999);
         assertEquals(100000, s.gold);
         shop.update(1);
         assertEquals(110000, s.gold);
         shop.upgraded = true; // halted: no share
         shop.update(30000);
         assertEquals(110000, s.gold);
         shop.upgraded = false;
         s.gold = 10; // at least 50
         shop.update(30000);
         assertEquals(60, s.gold);
         // and without the level animation, whose page the menu town (where businesses come and
         // go) does not load
         shop.levelAnim = null;
         shop.update(30000);
         assertEquals(110, s.gold);
      }
      // payday: once per period the level's income is added to the money
      running();
      int expected;
      synchronized (Screen.midlet) {
         GameState s = GameController.gameState;
         s.waveTimer = 1;
         expected = s.gold + s.computeIncome();
      }
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.gameState.waveTimer > 10000;
         }
      }, 5000);
      synchronized (Screen.midlet) {
         assertEquals(expected, GameController.gameState.gold);
      }
   }

   // ---- the goal checks, in the running level's update ----

   /** A running level (story level 7 unless one runs) with no text showing, no events due, no
    * payday, no work about to finish. */
   static void running() {
      levelLoaded();
      for (int i = 0; i < 40 && (GameController.scrollPane.visible || GameController.messageQueue.items.size() > 0
            || GameController.messageQueue.busy); i++) {
         Harness.key(Harness.FIRE);
         Harness.sleep(150);
      }
      synchronized (Screen.midlet) {
         assertFalse(GameController.scrollPane.visible);
         GameState s = GameController.gameState;
         assertEquals(0, s.phase);
         s.promoteTimer = s.travelTimer = s.demandTimer = s.hireTimer = s.waveTimer = 1000000000;
         for (int i = 0; i < s.unitCount; i++) {
            s.actors[i].progress = s.actors[i].cooldown = 1000000000;
            s.actors[i].idleTime = 0;
         }
      }
   }

   /** Sets the goals, lets one frame of the level run, and returns which goals it found met. */
   static boolean[] check(int[][] goals) {
      final int before;
      synchronized (Screen.midlet) {
         GameState s = GameController.gameState;
         LevelGoals.init(goals.length, s);
         for (int i = 0; i < goals.length; i++)
            LevelGoals.setGoal(i, goals[i][0], goals[i][1], goals[i][2]);
         before = s.elapsed;
      }
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.gameState.elapsed != before;
         }
      }, 5000);
      synchronized (Screen.midlet) {
         boolean[] done = (boolean[]) LevelGoals.done.clone();
         // leave the level with one goal nobody meets, so it never ends by itself
         LevelGoals.init(1, GameController.gameState);
         LevelGoals.setGoal(0, 11, Integer.MAX_VALUE, 0);
         return done;
      }
   }

   /** Goals in pairs: each first one is met by the town, each second one is not. */
   static void assertPairs(int[][] goals) {
      boolean[] done = check(goals);
      for (int i = 0; i < goals.length; i++) {
         String goal = "goal " + goals[i][0] + " " + goals[i][1] + " " + goals[i][2];
         assertEquals(goal, i % 2 == 0, done[i]);
      }
   }

   @Test
   public void counterGoalsAreMetFromTheirAmountOn() {
      running();
      int income;
      synchronized (Screen.midlet) {
         GameState s = GameController.gameState;
         s.recruitCount = 3;
         s.battleCount = 4;
         s.heroCount = 5;
         s.expansionCount = 6;
         s.boostCount = 7;
         s.upgradeCount = 8;
         s.rewardCount = 9;
         s.restCount = 10;
         s.rescueCount = 11;
         s.foodCapacity = 12;
         s.gold = 123456;
         income = s.computeIncome();
      }
      assertPairs(new int[][] {{1, 3, 0}, {1, 4, 0}, {2, 4, 0}, {2, 5, 0}, {4, 5, 0}, {4, 6, 0},
            {10, 6, 0}, {10, 7, 0}, {12, 7, 0}, {12, 8, 0}, {17, 8, 0}, {17, 9, 0}, {18, 9, 0}, {18, 10, 0},
            {20, 12, 0}, {20, 13, 0}, {11, 123456, 0}, {11, 123457, 0}, {16, income, 0}, {16, income + 1, 0},
            {19, 3, 1}, {19, 4, 1}, {19, 4, 2}, {19, 5, 2}, {19, 5, 4}, {19, 6, 4}, {19, 8, 17}, {19, 9, 17},
            {19, 10, 18}, {19, 11, 18}, {19, 11, 22}, {19, 12, 25}});
   }

   /** Sets an actor of the running level by hand. */
   static void put(Actor a, int kind, int type, int state, int rank, boolean premium) {
      a.job = (byte) kind;
      a.jobType = (byte) type;
      a.state = (byte) state;
      a.rank = (byte) rank;
      a.marked = premium;
      a.upgraded = false;
   }

   @Test
   public void townGoalsCountTheRightActors() {
      running();
      int lots;
      synchronized (Screen.midlet) {
         GameState s = GameController.gameState;
         assertTrue(s.unitCount >= 10);
         Actor[] a = s.actors;
         put(a[0], 1, 0, 0, 4, true); // house 0, rank 4, premium
         put(a[1], 1, 0, 3, 4, false); // house 0, rank 4, not owned
         put(a[2], 1, 2, 0, 1, false); // house 2, rank 1
         put(a[3], 1, 2, 4, 0, true); // house 2 on the market, premium
         put(a[4], 2, 1, 1, 0, true); // business 1, halted, premium
         a[4].upgraded = true;
         put(a[5], 2, 0, 1, 0, false); // business 0
         put(a[6], 1, 0, 10, 0, false); // house 0 being built
         put(a[7], 1, 0, 3, 0, true); // house 0 not owned, premium
         for (int i = 8; i < s.unitCount; i++)
            put(a[i], 0, 0, 2, 0, false); // owned lots
         lots = s.unitCount - 8;
      }
      assertPairs(new int[][] {{3, 1, 0}, {3, 2, 0}, {5, 4, 0}, {5, 5, 0}, {6, lots - 1, 0}, {6, lots, 0},
            {7, 1, 0}, {7, 2, 0}, {9, 1, 1}, {9, 1, 2}, {9, 3, 1}, {9, 3, 2}, {13, 1, 1}, {13, 1, 2},
            {14, 2, 1}, {14, 2, 2}, {15, 2, 0}, {15, 3, 0}, {22, 1, 3}, {23, 1, 3}, {25, 1, 1}, {25, 2, 1},
            {26, 2, 1}, {26, 2, 2}, {26, 1, 1}, {8, 0, 0}});
      // no lot left and nothing being built: "everything built" is met
      synchronized (Screen.midlet) {
         GameState s = GameController.gameState;
         for (int i = 0; i < s.unitCount; i++)
            put(s.actors[i], 1, 0, 0, 0, false);
      }
      assertPairs(new int[][] {{8, 0, 0}, {11, Integer.MAX_VALUE, 0}});
   }

   /** A tile set image of 16-pixel tiles in the given colours, one row. */
   static SpriteSheet tiles(int... colours) {
      int[] rgb = new int[colours.length * 16 * 16];
      for (int i = 0; i < rgb.length; i++)
         rgb[i] = 0xFF000000 | colours[i % (colours.length * 16) / 16];
      SpriteSheet sheet = new SpriteSheet();
      sheet.image = Image.createRGBImage(rgb, colours.length * 16, 16, false);
      sheet.packedSize = colours.length * 16 | 16 << 12;
      return sheet;
   }

   static int pixel(Image image, int x, int y) {
      int[] rgb = new int[1];
      image.getRGB(rgb, 0, 1, x, y, 1, 1);
      return rgb[0] & 0xFFFFFF;
   }

   /** Both tile maps clip each tile to its cell, also for tile sets of one image per tile row, and
    * the renderer paints the layer left after the other is released. */
   @Test
   public void tileMapsDrawEachTileInsideItsCell() {
      int green = 0x00FF00, red = 0xFF0000, blue = 0x0000FF;
      short[][] cells = {new short[12], new short[12], new short[12]};
      cells[1][0] = 2; // row 1, column 0 of the tile set
      cells[2][0] = 1; // row 0, column 1
      SpriteSheet[] rows = {tiles(red, red), tiles(green, red)};
      short[][] first = {{1, 0, 0}, {0, 0, 0}}, second = {{0, 0, 0}, {0, 1, 0}}, third = {{2, 0, 0}, {0, 0, 0}};

      TileMap map = new TileMap(0, 0, 48, 32); // smaller than the screen, so its view stays at 0, 0
      map.setLayer(0, rows, 16, 16, first, cells, null, null);
      map.setLayer(1, rows, 16, 16, new short[2][3], cells, null, null);
      Image image = Image.createImage(Screen.width, Screen.height);
      map.draw(image.getGraphics());
      assertEquals(green, pixel(image, 8, 8));
      assertEquals(0, pixel(image, 24, 8)); // not the red rest of the tile row

      TileMapRenderer renderer = new TileMapRenderer(0, 0, 48, 32);
      renderer.setLayer(0, new SpriteSheet[] {tiles(green, blue)}, 16, 16, third, cells, null, null);
      renderer.setLayer(1, rows, 16, 16, second, cells, null, null);
      image = Image.createImage(48, 32);
      renderer.paint(image.getGraphics());
      assertEquals(blue, pixel(image, 8, 8));
      assertEquals(green, pixel(image, 24, 24)); // outside layer 0's last tile
      assertEquals(0, pixel(image, 40, 24));
      renderer.releaseLayer();
      renderer.paint(image.getGraphics());
      assertEquals(0, pixel(image, 8, 8));
      assertEquals(green, pixel(image, 24, 24));
   }
}
