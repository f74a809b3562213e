/*
 * Serialises the game with DataOutputStream into records of record store 1 and reads the small
 * header record back. saveGame first calls write. write copies the current level into the story or
 * campaign save level and stores the header fields as record 1. saveGame then writes the game
 * state, every actor and the message queue to record 3 in campaign mode or record 2 otherwise.
 * load reads only record 1, in the order write stores it, into the same public static fields that
 * the menu reads, so the field order must change in writer and reader together.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class GameSave
{
  /**
   * Written first in the header record and restored by load; nothing shown here assigns it
   * otherwise.
   */
  private static int header;
  public static boolean hasStorySave;
  public static boolean hasCampaignSave;
  public static boolean extraFlag;
  public static boolean storyFlag;
  public static int storySlot;
  public static boolean campaignFlag;
  public static int campaignSlot;
  public static byte storyProgress;
  public static byte campaignProgress;
  public static boolean storyComplete;
  public static boolean campaignComplete;
  /**
   * Level stored at the last save in each mode; write refreshes only the current mode's value from
   * the game state before storing both.
   */
  public static int storySaveLevel;
  public static int campaignSaveLevel;
  
  /**
   * Returns only whether the game record was stored; the result of the header write is not used.
   * Calling write first keeps the header's save level in step with the game record written below.
   */
  public static boolean saveGame()
  {
    write();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeInt(GameController.gameState.level);
      out.writeInt(GameController.gameState.waveInterval);
      out.writeInt(GameController.gameState.phase);
      out.writeInt(GameController.gameState.waveTimer);
      out.writeInt(GameController.gameState.timeLeft);
      out.writeInt(GameController.gameState.timeLimit);
      out.writeInt(GameController.gameState.gold);
      out.writeInt(GameController.gameState.earned);
      out.writeInt(GameController.gameState.spent);
      out.writeInt(GameController.gameState.foodCapacity);
      out.writeInt(GameController.gameState.food);
      out.writeInt(GameController.gameState.materials);
      out.writeInt(GameController.gameState.mineTime);
      out.writeInt(GameController.gameState.farmTime);
      out.writeBoolean(GameController.gameState.farming);
      out.writeBoolean(GameController.gameState.mining);
      out.writeInt(GameController.gameState.farmJob);
      out.writeInt(GameController.gameState.mineJob);
      out.writeInt(GameController.gameState.elapsed);
      out.writeInt(GameController.gameState.promoteInterval);
      out.writeInt(GameController.gameState.hireInterval);
      out.writeInt(GameController.gameState.spareInterval);
      out.writeInt(GameController.gameState.demandInterval);
      out.writeInt(GameController.gameState.travelInterval);
      out.writeInt(GameController.gameState.travelStart);
      out.writeInt(GameController.gameState.hireStart);
      out.writeInt(GameController.gameState.promoteStart);
      out.writeInt(GameController.gameState.promoteTimer);
      out.writeInt(GameController.gameState.hireTimer);
      out.writeInt(GameController.gameState.demandTimer);
      out.writeInt(GameController.gameState.travelTimer);
      out.writeInt(GameController.gameState.orderCursor);
      out.writeInt(GameController.gameState.recruitCount);
      out.writeInt(GameController.gameState.battleCount);
      out.writeInt(GameController.gameState.heroCount);
      out.writeInt(GameController.gameState.expansionCount);
      out.writeInt(GameController.gameState.boostCount);
      out.writeInt(GameController.gameState.upgradeCount);
      out.writeInt(GameController.gameState.restCount);
      out.writeInt(GameController.gameState.rescueCount);
      out.writeInt(GameController.gameState.reportCount);
      out.writeInt(GameController.gameState.rewardCount);
      out.writeInt(GameController.gameState.trainCount);
      out.writeBoolean(GameController.gameState.industryShown);
      out.writeBoolean(GameController.gameState.timeWarned);
      // Actor blocks carry no count or length prefix, so the record length depends on the number
      // of actors and on which optional animations each one has.
      for (int i = 0; i < GameController.gameState.actors.length; i++) {
        Actor actor = GameController.gameState.actors[i];
        byte pending = actor.pendingAmount;
        // an actor in states 8 to 12 is saved with no pending amount
        if ((actor.state == 8) || (actor.state == 9) || (actor.state == 11) || (actor.state == 12) || (actor.state == 10)) {
          pending = 0;
        }
        // writeByte keeps only the low 8 bits of each byte field.
        out.writeByte(actor.type);
        out.writeInt(actor.x);
        out.writeInt(actor.y);
        out.writeByte(actor.rank);
        out.writeByte(actor.job);
        out.writeByte(actor.jobType);
        out.writeByte(actor.state);
        out.writeByte(actor.prevState);
        out.writeInt(actor.pathX);
        out.writeInt(actor.pathY);
        out.writeInt(actor.idleTime);
        out.writeInt(actor.waitTime);
        out.writeInt(actor.stateTime);
        out.writeInt(actor.stateDuration);
        out.writeInt(actor.progress);
        out.writeInt(actor.progressMax);
        out.writeInt(actor.cooldown);
        out.writeBoolean(actor.injured);
        out.writeBoolean(actor.upgraded);
        out.writeBoolean(actor.boosted);
        out.writeBoolean(actor.marked);
        out.writeBoolean(actor.selected);
        out.writeInt(actor.reward);
        out.writeInt(actor.hireCost);
        out.writeInt(actor.value);
        out.writeInt(actor.lift);
        out.writeInt(actor.counter);
        out.writeByte(pending);
        // bodyAnim is always written; each animation after it is written only when non-null and
        // with no presence flag, so the block layout varies from actor to actor.
        Actor.writeAnimation(out, actor.bodyAnim);
        if (actor.sleepAnim != null) Actor.writeAnimation(out, actor.sleepAnim);
        if (actor.walkAnim != null) Actor.writeAnimation(out, actor.walkAnim);
        if (actor.workAnim != null) Actor.writeAnimation(out, actor.workAnim);
        if (actor.fightAnim != null) Actor.writeAnimation(out, actor.fightAnim);
        if (actor.buildAnim != null) Actor.writeAnimation(out, actor.buildAnim);
        if (actor.effectAnim != null) Actor.writeAnimation(out, actor.effectAnim);
        if (actor.levelAnim != null) Actor.writeAnimation(out, actor.levelAnim);
        if (actor.iconAnim != null) Actor.writeAnimation(out, actor.iconAnim);
        if (actor.moodAnim != null) { Actor.writeAnimation(out, actor.moodAnim);
        }
      }
      // The queue is stored as its size, its busy flag and wait time, then every int of each
      // entry; no per-entry length is written.
      int size = GameController.messageQueue.items.size();
      out.writeInt(size);
      out.writeBoolean(GameController.messageQueue.busy);
      out.writeInt(GameController.messageQueue.waitTime);
      for (int i = 0; i < size; i++) {
        int[] entry = (int[])GameController.messageQueue.items.elementAt(i);
        for (int k = 0; k < entry.length; k++) {
          out.writeInt(entry[k]);
        }
      }
    }
    catch (IOException exception) {}
    // Record 3 holds the campaign game and record 2 the story game; record 1 is the header written
    // by write.
    return RecordStorage.write(1, GameController.campaignMode ? 3 : 2, bytes.toByteArray());
  }
  
  /**
   * Header layout is an int, four booleans, an int, a boolean, an int, two bytes, two booleans and
   * two ints, which is 29 bytes since DataOutputStream writes each boolean as one byte.
   */
  public static boolean write()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      out.writeInt(header);
      out.writeBoolean(hasStorySave);
      out.writeBoolean(hasCampaignSave);
      out.writeBoolean(extraFlag);
      out.writeBoolean(storyFlag);
      out.writeInt(storySlot);
      out.writeBoolean(campaignFlag);
      out.writeInt(campaignSlot);
      out.writeByte(storyProgress);
      out.writeByte(campaignProgress);
      out.writeBoolean(storyComplete);
      out.writeBoolean(campaignComplete);
      // Only the current mode's save level is refreshed; the other keeps its loaded value, so both
      // survive this rewrite.
      if (GameController.campaignMode) campaignSaveLevel = GameController.gameState.level; else
        storySaveLevel = GameController.gameState.level;
      out.writeInt(storySaveLevel);
      out.writeInt(campaignSaveLevel);
    }
    catch (IOException exception) {}
    return RecordStorage.write(1, 1, bytes.toByteArray());
  }
  
  /**
   * Reads the header record only. With no store 1 the static fields keep their current values, the
   * Java defaults of false and zero if nothing has set them.
   */
  public static void load() {
    if (!RecordStorage.exists(1)) return;
    ByteArrayInputStream bytes = new ByteArrayInputStream(RecordStorage.read(1, 1));
    DataInputStream in = new DataInputStream(bytes);
    try
    {
      // Read order must match write exactly; one field out of place would shift every later field.
      header = in.readInt();
      hasStorySave = in.readBoolean();
      hasCampaignSave = in.readBoolean();
      extraFlag = in.readBoolean();
      storyFlag = in.readBoolean();
      storySlot = in.readInt();
      campaignFlag = in.readBoolean();
      campaignSlot = in.readInt();
      storyProgress = in.readByte();
      campaignProgress = in.readByte();
      storyComplete = in.readBoolean();
      campaignComplete = in.readBoolean();
      storySaveLevel = in.readInt();
      campaignSaveLevel = in.readInt();
      // hintShown is cleared only when every field was read. A short record keeps the fields
      // read so far and leaves the rest unchanged.
      GameController.hintShown = false;
    } catch (IOException exception) {}
  }
}
