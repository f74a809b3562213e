import static org.junit.Assert.*;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Playing a level, first half: loading a story level, the map, selection, the command panel and
 * the commands hire, materials, buy, build and sell, each driven with keys and taps from the
 * main menu's story picker. Each test starts its level afresh, so the order does not matter.
 */
public class LevelCommandsTest {
   @BeforeClass
   public static void startGame() {
      Harness.toMainMenu();
   }

   static GameState game() {
      return GameController.gameState;
   }

   static Actor unit(int i) {
      return game().actors[i];
   }

   /** Opens story level `level` afresh as a player who has reached it: back to the main menu if
    * a level is running, Play, then fire in the picker (it opens on the furthest level). */
   static void enter(final int level) {
      if (GameController.screenId == 1280 && game().level == level) {
         // the same level again: restart it from the pause menu
         Harness.key(Harness.RIGHT_SOFT);
         Harness.choose(570360245);
         Harness.choose(570360126);
         Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
               return GameController.screenId == 1280 && game().unitCount > 0;
            }
         }, 10000);
         return;
      }
      if (GameController.screenId == 1280 || GameController.screenId == 1536) {
         if (GameController.screenId == 1280)
            Harness.key(Harness.RIGHT_SOFT);
         Harness.choose(570360121); // pause menu: main menu
         Harness.choose(570360126); // yes
         Harness.waitFor(new Harness.Condition() {
            public boolean holds() {
               return GameController.screenId == 512 && SpinnerMenu.open;
            }
         }, 30000);
      }
      GameSave.storyProgress = (byte) level;
      GameSave.hasStorySave = false; // a restart saves; the picker would open the saved level
      Harness.choose(570360417); // main menu: play
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.screenId == 768 && MainMenu.loaded;
         }
      }, 20000);
      Harness.key(Harness.FIRE);
      loadingShown = false;
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            loadingShown |= GameController.screenId == 2560;
            return GameController.screenId == 1280 && game().level == level;
         }
      }, 20000);
   }

   /** Whether the last enter() passed through the loading screen. */
   static boolean loadingShown;

   /** Fires through the queued texts (intro, objectives) until the map is free. */
   static void skipTexts() {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            if (!GameController.scrollPane.visible && GameController.messageQueue.items.size() == 0)
               return true;
            if (GameController.scrollPane.visible)
               Harness.key(Harness.FIRE);
            return false;
         }
      }, 20000);
   }

   /** The text the scroll pane shows. */
   static String paneText() throws Exception {
      Field f = ScrollPane.class.getDeclaredField("title");
      f.setAccessible(true);
      return (String) f.get(GameController.scrollPane);
   }

   /** The text of the banner above the panel (status line, messages and reminders). */
   static String banner() throws Exception {
      Field f = GameController.class.getDeclaredField("popupBox");
      f.setAccessible(true);
      return ((PopupBox) f.get(null)).text;
   }

   /** Waits for the banner to show the text (any amount in place of a %s). */
   static void waitBanner(final int textId) {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            String[] t = ResourceArchive.getString(textId).split("%s", -1);
            String b = banner();
            return t.length == 1 ? b.equals(t[0]) : b.startsWith(t[0]) && b.endsWith(t[1]);
         }
      }, 3000);
   }

   static TileMap map() throws Exception {
      Field f = GameController.class.getDeclaredField("worldMap");
      f.setAccessible(true);
      return (TileMap) f.get(null);
   }

   /** Drags the map by (dx, dy) with the finger (the view moves the other way). */
   static void drag(int dx, int dy) {
      int x = dx > 0 ? 60 : 230, y = dy > 0 ? 20 : 240;
      Harness.display().pointerPressed(x, y);
      Harness.sleep(80);
      for (int i = 1; i <= 4; i++) {
         Harness.display().pointerDragged(x + dx * i / 4, y + dy * i / 4);
         Harness.sleep(80);
      }
      Harness.display().pointerReleased(x + dx, y + dy);
      Harness.sleep(120);
   }

   /** Taps a unit where it stands on the screen, dragging it into view first (the pointer sits
    * 6 px left of and 9 px above the touch). */
   static void tapUnit(Actor a) throws Exception {
      int sx = a.x - map().viewX(), sy = a.y - map().viewY();
      if (sx < 70 || sx > 220 || sy < 30 || sy > 230) {
         drag(120 - sx, 130 - sy);
         sx = a.x - map().viewX();
         sy = a.y - map().viewY();
      }
      Harness.tap(sx + 6, sy + 9);
   }

   /** Taps a unit, which selects it and shows its options (tab 3). */
   static void select(final Actor a) throws Exception {
      tapUnit(a);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return ReelPanel.target == a && ReelPanel.tab == 3;
         }
      }, 3000);
      Harness.sleep(300); // the camera slides to it
   }

   /** The first unit of this kind (0 lot, 1 house, 2 business) in this state. */
   static Actor find(int job, int state) {
      for (int i = 0; i < game().unitCount; i++)
         if (unit(i).job == job && unit(i).state == state)
            return unit(i);
      throw new AssertionError("no unit of kind " + job + " in state " + state);
   }

   /** Steps the panel (left/right) to the tab. */
   static void tab(int tab) {
      for (int i = 0; i < 4 && ReelPanel.tab != tab; i++)
         Harness.key(Harness.RIGHT);
      assertEquals(tab, ReelPanel.tab);
   }

   /** Waits for the panel's option reel to stop moving. */
   static void settle() {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return !ReelPanel.scrolling;
         }
      }, 3000);
   }

   /** Moves the focus (down) to the option. */
   static void option(int selection) {
      for (int i = 0; i < 8 && ReelPanel.selection != selection; i++) {
         Harness.key(Harness.DOWN);
         settle();
      }
      assertEquals(selection, ReelPanel.selection);
   }

   static void up() {
      settle();
      Harness.key(Harness.UP);
   }

   static void fire() {
      settle();
      Harness.key(Harness.FIRE);
   }

   static void waitState(final Actor a, final int state, long ms) {
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return a.state == state;
         }
      }, ms);
   }

   @Test
   public void loadsAStoryLevelWithItsIntroObjectivesAndATutorialThatRefusesWrongActions() throws Exception {
      enter(2);
      assertTrue(loadingShown);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return GameController.scrollPane.visible;
         }
      }, 5000);
      assertEquals(ResourceArchive.getString(570360266), paneText());
      // fire closes the intro; the objectives report follows (level 2: money goal $115,000)
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() throws Exception {
            if (paneText().equals(ResourceArchive.getString(570360266)))
               Harness.key(Harness.FIRE);
            return GameController.scrollPane.visible && paneText().indexOf("115,000") >= 0;
         }
      }, 5000);
      skipTexts();
      assertTrue(HintSystem.active);
      assertEquals(14, HintSystem.index);
      // step 14 wants a house built on the empty lot: firing on the workers tab is refused
      tab(1);
      int gold = game().gold;
      Harness.key(Harness.FIRE);
      waitBanner(570360435);
      assertEquals(gold, game().gold);
      assertFalse(game().farming);
      // following the tip (lot, build house, first type) moves the tutorial on to buying
      // materials, which the house lacks
      Actor lot = find(0, 2);
      select(lot);
      Harness.key(Harness.FIRE);
      assertEquals(1, ReelPanel.page);
      fire();
      waitBanner(570360195);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return HintSystem.index == 15;
         }
      }, 3000);
      // a pointer queued at a spot points the way it was queued with
      skipTexts();
      GameController.messageQueue.pushMessage((byte) 11, 100, 60, 2);
      skipTexts();
      assertEquals(100, HintSystem.arrowX);
      assertEquals(2, HintSystem.arrowDirection);
   }

   @Test
   public void pansTheMapAndSelectsUnitsByTapAndByTheDigitOfAnOffScreenMarker() throws Exception {
      enter(3);
      skipTexts();
      int x = map().viewX();
      drag(-80, 0);
      assertEquals(x + 80, map().viewX());
      // a tap selects: the unit tab shows its options (level 3 has no hints, whatever hint
      // level 2 was left at)
      HintSystem.index = 19;
      final Actor house = find(1, 0);
      select(house);
      // put up for sale, a buyer's offer comes (state 13); off screen it gets a numbered marker
      fire();
      waitState(house, 5, 2000);
      waitState(house, 13, 10000);
      Actor far = find(0, 2);
      for (int i = 0; i < game().unitCount; i++)
         if (unit(i).job == 0 && Math.abs(unit(i).x - house.x) > Math.abs(far.x - house.x))
            far = unit(i);
      select(far);
      assertTrue(Math.abs(house.x - (map().viewX() + 120)) > 150);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return house.slot >= 0;
         }
      }, 2000);
      Harness.key('0' + house.slot);
      assertSame(house, ReelPanel.target);
      assertEquals(3, ReelPanel.tab);
      assertTrue(Math.abs(house.x - (map().viewX() + 120)) < 10);
   }

   @Test
   public void thePanelStepsTabsAndOptionsAndItsStatusLineExplainsTheFocusedOption() throws Exception {
      enter(3);
      skipTexts();
      // no unit selected: three tabs, right wraps from materials to status
      tab(2);
      Harness.key(Harness.RIGHT);
      assertEquals(0, ReelPanel.tab);
      Harness.key(Harness.RIGHT);
      assertEquals(1, ReelPanel.tab);
      waitBanner(570360151);
      assertEquals("Hire 1 worker.", banner());
      option(1);
      assertEquals("Hire 2 workers.", banner());
      up();
      up(); // up wraps from the first offer to the last
      assertEquals(2, ReelPanel.selection);
      assertEquals("Hire 3 workers.", banner());
      // with a unit selected there are four; the unit stays selected through the other tabs
      Actor lot = find(0, 2);
      select(lot);
      Harness.key(Harness.RIGHT);
      assertEquals(0, ReelPanel.tab);
      Harness.key(Harness.LEFT);
      assertEquals(3, ReelPanel.tab);
      assertSame(lot, ReelPanel.target);
      waitBanner(570360191);
      option(2);
      waitBanner(570360193);
      // tab 2 tapped, then right: back on the unit tab (was a crash: the unit was dropped)
      Harness.tap(ReelPanel.getStartX() + 80, ReelPanel.menuTop() + 10);
      assertEquals(2, ReelPanel.tab);
      Harness.key(Harness.RIGHT);
      assertEquals(3, ReelPanel.tab);
      assertSame(lot, ReelPanel.target);
      option(1); // and the game runs on
   }

   @Test
   public void hiringPaysNowAndTheWorkersArriveAfterTheOffersTimeUnlessMoneyIsShort() throws Exception {
      enter(3);
      skipTexts();
      assertEquals(50000, game().gold);
      assertEquals(3, game().foodCapacity);
      tab(1);
      long start = System.currentTimeMillis();
      fire();
      waitBanner(570360215);
      assertEquals(0, game().gold);
      assertEquals(3, game().foodCapacity);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return game().foodCapacity == 4;
         }
      }, 8000);
      long took = System.currentTimeMillis() - start;
      assertTrue("arrived after " + took + " ms", took > 4000);
      assertEquals(4, game().food);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return !game().farming;
         }
      }, 3000);
      fire();
      waitBanner(570360155);
      assertEquals(0, game().gold);
      assertEquals(4, game().foodCapacity);
      assertFalse(game().farming);
   }

   @Test
   public void materialsArePaidNowAndDeliveredAfterTheOffersDelay() throws Exception {
      enter(3);
      skipTexts();
      tab(2);
      option(1);
      waitBanner(570360153);
      assertEquals("Order 250 materials.", banner());
      long start = System.currentTimeMillis();
      fire();
      waitBanner(570360214);
      assertEquals(50000 - 22500, game().gold);
      assertEquals(500, game().materials);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return game().materials == 750;
         }
      }, 8000);
      long took = System.currentTimeMillis() - start;
      assertTrue("delivered after " + took + " ms", took > 4000);
   }

   @Test
   public void aHouseOnTheMarketIsBoughtForItsValue() throws Exception {
      enter(3);
      skipTexts();
      Actor house = find(1, 4);
      select(house);
      waitBanner(570360233);
      fire();
      waitBanner(570360239);
      assertEquals(0, house.state);
      assertEquals(0, game().gold);
      assertEquals(1, game().recruitCount);
   }

   @Test
   public void aHouseIsBuiltOnALotWithFreeWorkersAndMaterialsAndTheWorkersReturn() throws Exception {
      enter(3);
      skipTexts();
      Actor lot = find(0, 2);
      select(lot);
      fire(); // build house
      assertEquals(1, ReelPanel.page);
      option(1);
      waitBanner(570360199);
      fire();
      waitBanner(570360210);
      assertEquals(10, lot.state);
      assertEquals(1, game().food);
      assertEquals(500 - 150, game().materials);
      // a second one needs two free workers, and one is left
      Actor other = find(0, 2);
      select(other);
      fire();
      option(1);
      fire();
      waitBanner(570360194);
      assertEquals(2, other.state);
      assertEquals(350, game().materials);
      // the building ends as a house of that type, and its workers are free again
      waitState(lot, 0, 15000);
      assertEquals(1, lot.job);
      assertEquals(1, lot.jobType);
      assertEquals(3, game().food);
   }

   @Test
   public void lockedHouseAndBusinessTypesAreRefusedAndCostNothing() throws Exception {
      enter(3);
      skipTexts();
      Actor lot = find(0, 2);
      select(lot);
      fire();
      option(2); // house type 2 opens at level 6
      waitBanner(570360413);
      fire();
      waitBanner(570360413);
      assertEquals(2, lot.state);
      option(6); // back
      fire();
      assertEquals(0, ReelPanel.page);
      option(1); // build a business: all three open from level 8 on
      fire();
      assertEquals(2, ReelPanel.page);
      for (int type = 0; type < 3; type++) {
         option(type);
         fire();
         waitBanner(570360413);
         assertEquals(2, lot.state);
      }
      assertEquals(3, game().food);
      assertEquals(500, game().materials);
   }

   @Test
   public void aBusinessIsBuiltOnALotAndBecomesABuilding() throws Exception {
      enter(8);
      skipTexts();
      Actor lot = find(0, 2);
      select(lot);
      option(1);
      fire();
      assertEquals(2, ReelPanel.page);
      assertEquals(4, ReelPanel.itemCount()); // three types and back
      fire();
      waitBanner(570360210);
      assertEquals(10, lot.state);
      assertEquals(0, game().food);
      assertEquals(2000 - 900, game().materials);
      waitState(lot, 1, 20000);
      assertEquals(2, lot.job);
      assertEquals(0, lot.jobType);
      assertEquals(3, game().food);
   }

   @Test
   public void aHouseOrALotIsPutUpForSaleAndTakenOffAgain() throws Exception {
      enter(3);
      skipTexts();
      Actor house = find(1, 0);
      select(house);
      waitBanner(570360172);
      fire();
      waitBanner(570360220);
      assertEquals(5, house.state);
      waitBanner(570360173);
      fire();
      waitBanner(570360221);
      assertEquals(0, house.state);
      Actor lot = find(0, 2);
      select(lot);
      option(2);
      fire();
      waitBanner(570360222);
      assertEquals(5, lot.state);
      waitBanner(570360235);
      fire();
      waitBanner(570360223);
      assertEquals(2, lot.state);
   }

   @Test
   public void aBuyersOfferIsAcceptedDeclinedOrLeftToLapse() throws Exception {
      enter(3);
      skipTexts();
      // three listed: the house bought on the market, the own house and a lot
      final Actor bought = find(1, 4);
      select(bought);
      fire();
      waitState(bought, 0, 2000);
      fire();
      final Actor house = find(1, 0);
      select(house);
      fire();
      final Actor lot = find(0, 2);
      select(lot);
      option(2);
      fire();
      assertEquals(5, bought.state);
      assertEquals(5, house.state);
      assertEquals(5, lot.state);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return bought.state == 13 && house.state == 13 && lot.state == 13;
         }
      }, 20000);
      // an offer is 60-100 % of the value; accepted, the money comes in and the lot is sold
      assertTrue(lot.reward >= 15000 && lot.reward <= 25000);
      select(lot);
      waitBanner(570360224);
      int gold = game().gold;
      fire();
      waitBanner(570360226);
      assertEquals(3, lot.state);
      assertEquals(gold + lot.reward, game().gold);
      assertEquals(1, game().rewardCount);
      // declined, the house stays listed
      select(house);
      option(1);
      waitBanner(570360225);
      fire();
      waitBanner(570360227);
      assertEquals(5, house.state);
      // unanswered for 25 s, the first offer lapses and the house stays listed; the cursor, on
      // its second entry, comes back onto the listed house's one entry
      select(bought);
      option(1);
      final int[] waited = new int[1];
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            if (bought.state == 13)
               waited[0] = bought.idleTime;
            return bought.state == 5;
         }
      }, 30000);
      assertTrue("lapsed after " + waited[0] + " ms", waited[0] > 24000);
      Harness.sleep(100);
      assertEquals(0, ReelPanel.selection);
      assertEquals(1, game().rewardCount);
   }


   @Test
   public void aJobAgencyHalvesHiringAndAHardwareStoreHalvesMaterialsInPriceAndTime() throws Exception {
      enter(22); // a Job Agency (business type 0) and a Hardware Store (type 2) stand in the town
      skipTexts();
      int gold = game().gold;
      tab(1);
      long start = System.currentTimeMillis();
      fire();
      waitBanner(570360215);
      assertEquals(gold - 50000 / 2, game().gold);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return game().foodCapacity == 6;
         }
      }, 5000);
      long took = System.currentTimeMillis() - start;
      assertTrue("arrived after " + took + " ms", took < 4000);
      gold = game().gold;
      tab(2);
      start = System.currentTimeMillis();
      fire();
      waitBanner(570360214);
      assertEquals(gold - 10000 / 2, game().gold);
      Harness.waitFor(new Harness.Condition() {
         public boolean holds() {
            return game().materials == 1100;
         }
      }, 5000);
      took = System.currentTimeMillis() - start;
      assertTrue("delivered after " + took + " ms", took < 3500);
   }

   @Test
   public void storyLevelTwentyOffersItsOwnFourthBusiness() throws Exception {
      enter(20);
      skipTexts();
      Actor lot = find(0, 2);
      select(lot);
      option(1);
      fire();
      assertEquals(5, ReelPanel.itemCount()); // three types, back, then the level's own
      option(4);
      waitBanner(570360207);
      fire();
      waitBanner(570360194); // open here, but it needs nine workers
      assertEquals(2, lot.state);
   }
}
