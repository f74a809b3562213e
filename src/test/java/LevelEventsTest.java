import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Upgrade, repair, demolish, protect and guard a house, halt and resume a
 * bank, pay a demand, income, the objectives report, and winning and losing a level. Each test
 * starts its level from the picker, as a player does after finishing one.
 */
public class LevelEventsTest {
   @BeforeClass
   public static void start() {
      Harness.toMainMenu();
   }

   // ---- driving the game ----

   /** Opens the story (or challenge) picker on the level, as finishing the level before does,
    * picks it with fire and clicks through the intro texts. */
   static void playLevel(final int level, final boolean challenge) throws Exception {
      synchronized (Screen.midlet) {
         GameSave.storyProgress = (byte) (challenge ? 34 : level);
         GameSave.campaignProgress = (byte) (challenge ? level : 0);
         GameSave.storyComplete = GameSave.campaignComplete = false;
         GameSave.hasStorySave = GameSave.hasCampaignSave = false;
         GameEngine.game.changeScreen(challenge ? 2304 : 2048);
      }
      Harness.waitScreen(challenge ? 1024 : 768, 10000);
      Harness.sleep(300);
      Harness.key(Harness.FIRE);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.screenId == 1280 && GameController.scrollPane.visible;
         }
      }, 15000);
      dismissTexts();
   }

   /** Fire until no text is showing or queued. */
   static void dismissTexts() throws Exception {
      for (long end = System.currentTimeMillis() + 20000; textsPending(); ) {
         assertTrue("texts keep coming", System.currentTimeMillis() < end);
         if (shown(GameController.scrollPane))
            Harness.key(Harness.FIRE);
         else
            Harness.sleep(50);
      }
   }

   /** A text pane that is showing and has finished opening. */
   static boolean shown(ScrollPane pane) throws Exception {
      return pane.visible && ((Boolean) get(ScrollPane.class, pane, "finished")).booleanValue();
   }

   /** After the end of a level: fire until the picker shows. */
   static void leave(int picker) {
      for (int i = 0; i < 30 && GameController.screenId == 1280; i++) {
         Harness.key(Harness.FIRE);
         Harness.sleep(250);
      }
      Harness.waitScreen(picker, 10000);
   }

   static boolean textsPending() {
      return GameController.scrollPane.visible || GameController.messageQueue.items.size() > 0
            || GameController.messageQueue.busy;
   }

   /** Waits for the text pane to show a text containing this, reading on (fire) past others. */
   static void seeText(final ScrollPane pane, final String part) throws Exception {
      for (long end = System.currentTimeMillis() + 8000; System.currentTimeMillis() < end; Harness.sleep(100)) {
         if (pane.visible && String.valueOf(get(ScrollPane.class, pane, "title")).indexOf(part) >= 0)
            return;
         if (shown(pane))
            Harness.key(Harness.FIRE);
      }
      fail("no text with " + part);
   }

   static Object get(Class<?> c, Object o, String name) throws Exception {
      java.lang.reflect.Field f = c.getDeclaredField(name);
      f.setAccessible(true);
      return f.get(o);
   }

   static TileMap map() throws Exception {
      return (TileMap) get(GameController.class, null, "worldMap");
   }

   /** The first unit of this kind (0 lot, 1 house, 2 business), type and state. */
   static Actor unit(int job, int type, int state) {
      GameState s = GameController.gameState;
      for (int i = 0; i < s.unitCount; i++) {
         Actor a = s.actors[i];
         if (a.job == job && a.jobType == type && a.state == state)
            return a;
      }
      throw new AssertionError("no unit " + job + "/" + type + "/" + state);
   }

   /** Drags the map until the unit is in the open part of the screen, then taps it: the panel
    * opens its tab for that unit. */
   static void select(final Actor a) throws Exception {
      int sx = a.x - map().viewX(), sy = a.y - map().viewY();
      for (int n = 0; n < 8 && (sx < 80 || sx > 220 || sy < 30 || sy > ReelPanel.menuTop() - 30); n++) {
         int dx = Math.max(-60, Math.min(60, 150 - sx)), dy = Math.max(-50, Math.min(50, 110 - sy));
         Harness.display().pointerPressed(150, 110);
         Harness.sleep(100);
         Harness.display().pointerDragged(150 + dx / 2, 110 + dy / 2);
         Harness.sleep(100);
         Harness.display().pointerDragged(150 + dx, 110 + dy);
         Harness.sleep(100);
         Harness.display().pointerReleased(150 + dx, 110 + dy);
         Harness.sleep(150);
         sx = a.x - map().viewX();
         sy = a.y - map().viewY();
      }
      Harness.tap(sx, sy);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return ReelPanel.target == a && ReelPanel.tab == 3;
         }
      }, 3000);
   }

   /** Moves the panel's cursor down to the option at this index and presses fire. */
   static void choose(int index) {
      for (int i = 0; i < 8 && ReelPanel.selection != index; i++) {
         Harness.key(Harness.DOWN);
         Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
               return !ReelPanel.scrolling;
            }
         }, 2000);
      }
      assertEquals(index, ReelPanel.selection);
      Harness.key(Harness.FIRE);
   }

   /** Shortens the running job of the unit to a few frames. */
   static void hurry(Actor a) {
      synchronized (Screen.midlet) {
         a.progress = 200;
      }
   }

   // ---- one test a job ----

   @Test
   public void upgradeAHouse() throws Exception {
      playLevel(22, false);
      GameState s = GameController.gameState;
      Actor house = unit(1, 0, 0);
      int workers = s.food, materials = s.materials;
      select(house);
      choose(1);
      LevelCommandsTest.waitState(house, 9, 2000);
      assertEquals(workers - Tables.upgradeFood[0][0], s.food);
      assertEquals(materials - Tables.upgradeMaterials[0][0], s.materials);
      LevelCommandsTest.waitState(house, 0, 6000);
      assertEquals(1, house.rank);
      assertEquals(workers, s.food);
   }

   /** The repair event comes by its timer (from story level 4) to a house that has stood long
    * enough; repairing it costs workers and materials, renovates it and gives them back. */
   @Test
   public void repairAHouseAfterTheRepairEvent() throws Exception {
      playLevel(22, false);
      GameState s = GameController.gameState;
      Actor house = unit(1, 0, 0);
      synchronized (Screen.midlet) {
         s.elapsed = s.promoteStart;
         s.promoteTimer = 0;
         s.waveTimer = 600000;
         house.waitTime = s.promoteWaitMin + 1;
      }
      LevelCommandsTest.waitState(house, 6, 2000);
      int workers = s.food, materials = s.materials;
      select(house);
      choose(0);
      LevelCommandsTest.waitState(house, 8, 2000);
      assertEquals(workers - house.upgradeCost(), s.food);
      assertEquals(materials - house.upgradeMaterials(), s.materials);
      hurry(house);
      LevelCommandsTest.waitState(house, 0, 2000);
      assertEquals(1, s.upgradeCount);
      assertEquals(workers, s.food);
   }

   @Test
   public void demolishAHouse() throws Exception {
      playLevel(22, false);
      GameState s = GameController.gameState;
      final Actor house = unit(1, 0, 0);
      int workers = s.food, materials = s.materials;
      select(house);
      choose(2);
      LevelCommandsTest.waitState(house, 11, 2000);
      assertEquals(workers - Tables.trainCostTrade[0], s.food);
      hurry(house);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return house.job == 0 && house.state == 2;
         }
      }, 2000);
      assertEquals(1, s.heroCount);
      assertEquals(workers, s.food);
      assertEquals(materials + Tables.resetMoney[0], s.materials);
   }

   /** A protected house is safe from the repair event. */
   @Test
   public void protectAHouse() throws Exception {
      playLevel(22, false);
      GameState s = GameController.gameState;
      Actor house = unit(1, 0, 0);
      int workers = s.food;
      select(house);
      choose(3);
      LevelCommandsTest.waitState(house, 12, 2000);
      assertEquals(workers - Tables.healCost[0], s.food);
      hurry(house);
      LevelCommandsTest.waitState(house, 0, 2000);
      assertTrue(house.injured);
      assertEquals(1, s.expansionCount);
      assertEquals(workers, s.food);
      synchronized (Screen.midlet) {
         s.elapsed = s.promoteStart;
         s.promoteTimer = 0;
         s.waveTimer = 600000;
         house.waitTime = s.promoteWaitMin + 1;
      }
      Harness.sleep(500);
      assertEquals(0, house.state);
   }

   @Test
   public void guardAHouse() throws Exception {
      playLevel(22, false);
      GameState s = GameController.gameState;
      Actor house = unit(1, 0, 0);
      select(house);
      int gold;
      synchronized (Screen.midlet) {
         s.waveTimer = 600000;
         gold = s.gold;
      }
      choose(4);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.gameState.boostCount == 1;
         }
      }, 2000);
      assertTrue(house.boosted);
      assertEquals(gold - Tables.boostCost[0], s.gold);
      assertEquals(4, house.maxRank());
   }

   /** Each house command refused shows its reason, and nothing is spent. */
   @Test
   public void houseCommandsAreRefusedWithTheirReason() throws Exception {
      playLevel(22, false);
      GameState s = GameController.gameState;
      Actor house = unit(1, 0, 0);
      select(house);
      synchronized (Screen.midlet) {
         s.waveTimer = 600000;
         house.rank = 3;
      }
      refused(house, 1, 570360218);
      synchronized (Screen.midlet) {
         house.injured = true;
      }
      refused(house, 3, 570360416);
      synchronized (Screen.midlet) {
         house.boosted = true;
      }
      refused(house, 4, 570360219);
      synchronized (Screen.midlet) {
         s.food = 0;
      }
      refused(house, 2, 570360194);
      synchronized (Screen.midlet) {
         house.setState((byte) 7, 0, false);
         s.gold = house.hireCost - 1;
      }
      refused(house, 0, 570360155);
   }

   /** Picks the option and waits for the banner to give the reason; the house and the stores
    * stay as they were. */
   static void refused(Actor house, int option, final int reason) throws Exception {
      GameState s = GameController.gameState;
      int state = house.state, gold = s.gold, workers = s.food, materials = s.materials;
      final PopupBox banner = (PopupBox) get(GameController.class, null, "popupBox");
      choose(option);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return ResourceArchive.getString(reason).equals(banner.text);
         }
      }, 2000);
      assertEquals(state, house.state);
      assertEquals(gold, s.gold);
      assertEquals(workers, s.food);
      assertEquals(materials, s.materials);
   }

   /** A bank on hold pays nothing at its 30 s payout; resumed, it pays again. */
   @Test
   public void haltAndResumeABank() throws Exception {
      playLevel(2, true);
      final GameState s = GameController.gameState;
      final Actor bank = unit(2, 1, 1);
      select(bank);
      choose(0);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return bank.upgraded;
         }
      }, 2000);
      int gold = bankPayout(s, bank);
      assertEquals(gold, s.gold);
      choose(0);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return !bank.upgraded;
         }
      }, 2000);
      gold = bankPayout(s, bank);
      assertTrue(s.gold >= gold + 50);
   }

   /** Brings the bank's payout near (town income far off) and waits for it; the gold before. */
   static int bankPayout(GameState s, final Actor bank) {
      int gold;
      synchronized (Screen.midlet) {
         bank.cooldown = 100;
         s.waveTimer = 60000;
         gold = s.gold;
      }
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return bank.cooldown > 20000;
         }
      }, 2000);
      return gold;
   }

   /** Every 15 s the town's income is paid. */
   @Test
   public void incomeEveryPeriod() throws Exception {
      playLevel(22, false);
      final GameState s = GameController.gameState;
      int gold, income;
      synchronized (Screen.midlet) {
         s.waveTimer = 300;
         gold = s.gold;
         income = s.computeIncome();
      }
      assertTrue(income > 0);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return s.waveTimer > 10000;
         }
      }, 2000);
      assertEquals(gold + income, s.gold);
   }

   /** The report icon left of the panel's tabs, and the pause menu's item, show the
    * objectives, a business by its name; back in the level a tap selects again. */
   @Test
   public void objectivesFromThePanelAndThePauseMenu() throws Exception {
      playLevel(19, false);
      Harness.tap(ReelPanel.getStartX() - 17, ReelPanel.menuTop() + 15);
      seeText(GameController.scrollPane, "Own 1 Hardware Store.");
      dismissTexts();
      Harness.key(Harness.RIGHT_SOFT);
      Harness.waitScreen(1536, 10000);
      Harness.choose(570360411);
      final ScrollPane pane = (ScrollPane) get(GameController.class, null, "sideScrollPane");
      seeText(pane, "Earn $");
      Harness.key(Harness.BACK);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return !pane.visible && SpinnerMenu.open;
         }
      }, 3000);
      Harness.key(Harness.BACK);
      Harness.waitScreen(1280, 10000);
      Actor house = unit(1, 0, 0);
      select(house);
      assertFalse(GameController.scrollPane.visible);
   }

   /** Story level 0 won: its text, progress saved and the level's save dropped, fire opens the
    * picker on the next level. */
   @Test
   public void winAStoryLevel() throws Exception {
      playLevel(0, false);
      synchronized (Screen.midlet) {
         RecordStorage.delete(1);
         GameSave.hasStorySave = true;
         GameController.gameState.battleCount = 2;
      }
      seeText(GameController.scrollPane, "finished level 1");
      assertEquals(1, GameSave.storyProgress);
      assertFalse(GameSave.hasStorySave);
      assertNotNull(RecordStorage.read(1, 1));
      leave(768);
      assertEquals(0, MainMenu.selectedLevel);
      assertEquals(1, MainMenu.selectedStage);
   }

   // ---- events, winning and losing ----

   /** The demand event comes by its timer to a house that has stood 12 s, but not while a bank
    * is on hold; the player pays it. */
   @Test
   public void payADemand() throws Exception {
      playLevel(2, true);
      final GameState s = GameController.gameState;
      Actor bank = unit(2, 1, 1);
      synchronized (Screen.midlet) {
         bank.upgraded = true;
         bank.cooldown = 600000;
         s.elapsed = s.hireStart;
         s.hireTimer = 0;
         s.promoteTimer = 600000;
         s.waveTimer = 600000;
         for (int i = 0; i < s.unitCount; i++)
            s.actors[i].idleTime = 13000;
      }
      Harness.sleep(600);
      assertEquals(0, s.countState((byte) 7));
      synchronized (Screen.midlet) {
         bank.upgraded = false;
      }
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return s.countState((byte) 7) == 1;
         }
      }, 3000);
      Actor house = null;
      for (int i = 0; i < s.unitCount; i++)
         if (s.actors[i].state == 7)
            house = s.actors[i];
      int gold = s.gold, due = house.hireCost;
      assertTrue(due > 0);
      select(house);
      int[] panel = panel();
      synchronized (Screen.midlet) {
         house.hireCost += 5000;
      }
      assertFalse("the panel shows the amount due", java.util.Arrays.equals(panel, panel()));
      synchronized (Screen.midlet) {
         house.hireCost = due;
      }
      choose(0);
      LevelCommandsTest.waitState(house, 0, 2000);
      assertEquals(gold - due, s.gold);
   }

   /** The command panel as it paints now. */
   static int[] panel() throws Exception {
      synchronized (Screen.midlet) {
         javax.microedition.lcdui.Image image = javax.microedition.lcdui.Image.createImage(240, 320);
         ((ReelPanel) get(GameController.class, null, "sidePanel")).draw(image.getGraphics());
         int[] rgb = new int[240 * 320];
         image.getRGB(rgb, 0, 240, 0, 0, 240, 320);
         return rgb;
      }
   }

   /** With every goal met the level still waits for a repair (with a message) and for a
    * demolition to end. Winning a level before the furthest one leaves the progress alone. */
   @Test
   public void goalsMetWaitForRepairsAndDemolitions() throws Exception {
      playLevel(0, false);
      GameState s = GameController.gameState;
      Actor house = unit(1, 0, 0);
      synchronized (Screen.midlet) {
         GameSave.storyProgress = 5;
         house.setState((byte) 6, 0, false);
         s.battleCount = 2;
      }
      seeText(GameController.scrollPane, "Finish the repairs");
      dismissTexts();
      synchronized (Screen.midlet) {
         house.setState((byte) 11, 0, false);
      }
      Harness.sleep(500);
      assertEquals(0, s.phase);
      hurry(house);
      seeText(GameController.scrollPane, "finished level 1");
      assertEquals(5, GameSave.storyProgress);
   }

   /** The last level of a chapter won: the next chapter opens, and after story level 3 the
    * challenge mode too. Story levels 0-2 have no time limit. */
   @Test
   public void winTheLastLevelOfTheFirstChapter() throws Exception {
      playLevel(2, false);
      GameState s = GameController.gameState;
      synchronized (Screen.midlet) {
         s.timeLeft = 10;
      }
      Harness.sleep(400);
      assertEquals(0, s.phase);
      synchronized (Screen.midlet) {
         s.battleCount = 2;
         s.rewardCount = 2;
         s.gold = 115000;
      }
      seeText(GameController.scrollPane, "finished level 3");
      assertEquals(3, GameSave.storyProgress);
      seeText(GameController.scrollPane, "chapter");
      seeText(GameController.scrollPane, "Challenge mode is now open");
      leave(768);
      assertEquals(1, MainMenu.selectedLevel);
      assertEquals(0, MainMenu.selectedStage);
      Harness.sleep(300);
      Harness.key(Harness.BACK);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.screenId == 512 && SpinnerMenu.open;
         }
      }, 15000);
      Harness.choose(570360418);
      Harness.waitScreen(1024, 10000);
   }

   @Test
   public void loseAStoryLevelWhenTimeRunsOut() throws Exception {
      playLevel(3, false);
      GameState s = GameController.gameState;
      synchronized (Screen.midlet) {
         s.timeLeft = 60500;
      }
      seeText(GameController.scrollPane, "one minute left");
      dismissTexts();
      synchronized (Screen.midlet) {
         s.timeLeft = 300;
      }
      seeText(GameController.scrollPane, "Time is up! Level 4 is lost");
      assertEquals(3, GameSave.storyProgress);
      leave(768);
      Harness.waitScreen(768, 10000);
   }

   /** A challenge has no clock; reaching its money target wins it and opens the next one. */
   @Test
   public void winAChallenge() throws Exception {
      playLevel(0, true);
      GameState s = GameController.gameState;
      Harness.sleep(300);
      assertEquals(-1, s.timeLeft);
      synchronized (Screen.midlet) {
         s.gold = LevelTables.campaignGoal[0];
      }
      seeText(GameController.scrollPane, "Challenge complete");
      assertEquals(1, GameSave.campaignProgress);
      leave(1024);
      assertEquals(1, MainMenu.selectedLevel);
   }
}
