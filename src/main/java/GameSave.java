import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Settings and saved games are serialised with DataOutputStream into record store 1. Slot 1 holds
 * settings, slot 2 the normal game and slot 3 the challenge game.
 */
final class GameSave
{
  private static int header;
  public static boolean soundEnabled;
  public static boolean vibrationEnabled;
  public static boolean hintsShown;
  public static boolean tutorialDone;
  public static int volume;
  public static boolean languageChosen;
  public static int language;
  public static byte difficulty;
  public static byte speed;
  public static boolean musicEnabled;
  public static boolean debugMode;
  public static int progress;
  public static int progressAlt;
  
  /**
   * Settings are written first, which also records the current level as progress. Field order here
   * is the file format, so any reader must follow it exactly.
   */
  public static boolean saveGame()
  {
    saveSettings();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try {
      out.writeInt(GameController.state.level);
      out.writeInt(GameController.state.score);
      out.writeInt(GameController.state.lives);
      out.writeInt(GameController.state.stage);
      out.writeInt(GameController.state.timeLeft);
      out.writeInt(GameController.state.coins);
      out.writeInt(GameController.state.gems);
      out.writeInt(GameController.state.keys);
      out.writeInt(GameController.state.bombs);
      out.writeInt(GameController.state.ammo);
      out.writeInt(GameController.state.combo);
      out.writeInt(GameController.state.multiplier);
      out.writeInt(GameController.state.kills);
      out.writeInt(GameController.state.deaths);
      out.writeBoolean(GameController.state.bossDefeated);
      out.writeBoolean(GameController.state.bonusCollected);
      out.writeInt(GameController.state.cameraX);
      out.writeInt(GameController.state.cameraY);
      out.writeInt(GameController.state.spawnX);
      out.writeInt(GameController.state.spawnY);
      out.writeInt(GameController.state.checkpointX);
      out.writeInt(GameController.state.checkpointY);
      out.writeInt(GameController.state.playerX);
      out.writeInt(GameController.state.playerY);
      out.writeInt(GameController.state.playerHealth);
      out.writeInt(GameController.state.playerMaxHealth);
      out.writeInt(GameController.state.playerState);
      out.writeInt(GameController.state.playerDirection);
      out.writeInt(GameController.state.weapon);
      out.writeInt(GameController.state.weaponLevel);
      out.writeInt(GameController.state.shield);
      out.writeInt(GameController.state.powerUp);
      out.writeInt(GameController.state.powerUpTime);
      out.writeInt(GameController.state.frameCount);
      out.writeInt(GameController.state.elapsedTime);
      out.writeInt(GameController.state.bonusTime);
      out.writeInt(GameController.state.enemyCount);
      out.writeInt(GameController.state.enemiesLeft);
      out.writeInt(GameController.state.waveIndex);
      out.writeInt(GameController.state.waveTimer);
      out.writeInt(GameController.state.nextActorId);
      out.writeInt(GameController.state.randomSeed);
      out.writeInt(GameController.state.exitState);
      out.writeBoolean(GameController.state.exitOpen);
      out.writeBoolean(GameController.state.levelComplete);
      for (int i = 0; i < GameController.state.actors.length; i++) {
        Actor actor = GameController.state.actors[i];
        DataOutputStream actorOut = out;
        Actor current = actor;
        byte savedState = actor.state;
        // these actor types never keep their state across a save
        if ((current.type == 8) || (current.type == 9) || (current.type == 11) || (current.type == 12) || (current.type == 10)) {
          savedState = 0;
        }
        actorOut.writeByte(current.kind);
        actorOut.writeInt(current.x);
        actorOut.writeInt(current.y);
        actorOut.writeByte(current.direction);
        actorOut.writeByte(current.frame);
        actorOut.writeByte(current.animation);
        actorOut.writeByte(current.type);
        actorOut.writeByte(current.layer);
        actorOut.writeInt(current.velocityX);
        actorOut.writeInt(current.velocityY);
        actorOut.writeInt(current.health);
        actorOut.writeInt(current.maxHealth);
        actorOut.writeInt(current.timer);
        actorOut.writeInt(current.speed);
        actorOut.writeInt(current.targetX);
        actorOut.writeInt(current.targetY);
        actorOut.writeInt(current.damage);
        actorOut.writeBoolean(current.active);
        actorOut.writeBoolean(current.visible);
        actorOut.writeBoolean(current.solid);
        actorOut.writeBoolean(current.flipped);
        actorOut.writeBoolean(current.grounded);
        actorOut.writeInt(current.stateTimer);
        actorOut.writeInt(current.cooldown);
        actorOut.writeInt(current.points);
        actorOut.writeInt(current.range);
        actorOut.writeInt(current.attackTimer);
        actorOut.writeByte(savedState);
        // The base animation is always written. Optional ones are written only when present, with
        // no presence marker, so a reader must infer which follow.
        Actor.writeAnimation(out, actor.baseAnimation);
        if (actor.idleAnimation != null) Actor.writeAnimation(out, actor.idleAnimation);
        if (actor.walkAnimation != null) Actor.writeAnimation(out, actor.walkAnimation);
        if (actor.jumpAnimation != null) Actor.writeAnimation(out, actor.jumpAnimation);
        if (actor.attackAnimation != null) Actor.writeAnimation(out, actor.attackAnimation);
        if (actor.hurtAnimation != null) Actor.writeAnimation(out, actor.hurtAnimation);
        if (actor.deathAnimation != null) Actor.writeAnimation(out, actor.deathAnimation);
        if (actor.spawnAnimation != null) Actor.writeAnimation(out, actor.spawnAnimation);
        if (actor.specialAnimation != null) Actor.writeAnimation(out, actor.specialAnimation);
        if (actor.effectAnimation != null) { Actor.writeAnimation(out, actor.effectAnimation);
        }
      }
      // History is stored as count, flag, index, then each entry's ints. Entry length is not
      // stored, so a reader must know it.
      int size = GameController.history.entries.size();
      out.writeInt(size);
      out.writeBoolean(GameController.history.active);
      out.writeInt(GameController.history.index);
      for (int i = 0; i < size; i++) {
        int[] entry = (int[])GameController.history.entries.elementAt(i);
        for (int k = 0; k < entry.length; k++) {
          out.writeInt(entry[k]);
        }
      }
    }
    catch (IOException exception) {}
    return RecordStorage.write(1, GameController.challengeMode ? 3 : 2, bytes.toByteArray());
  }
  
  public static boolean saveSettings()
  {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    DataOutputStream out = new DataOutputStream(bytes);
    try
    {
      out.writeInt(header);
      out.writeBoolean(soundEnabled);
      out.writeBoolean(vibrationEnabled);
      out.writeBoolean(hintsShown);
      out.writeBoolean(tutorialDone);
      out.writeInt(volume);
      out.writeBoolean(languageChosen);
      out.writeInt(language);
      out.writeByte(difficulty);
      out.writeByte(speed);
      out.writeBoolean(musicEnabled);
      out.writeBoolean(debugMode);
      // The current level is copied into the progress field for the active mode before writing.
      if (GameController.challengeMode) progressAlt = GameController.state.level; else
        progress = GameController.state.level;
      out.writeInt(progress);
      out.writeInt(progressAlt);
    }
    catch (IOException exception) {}
    return RecordStorage.write(1, 1, bytes.toByteArray());
  }
  
  /**
   * If no record exists, every field keeps its current value.
   */
  public static void loadSettings() {
    if (!RecordStorage.exists(1)) return;
    ByteArrayInputStream bytes = new ByteArrayInputStream(RecordStorage.read(1, 1));
    DataInputStream in = new DataInputStream(bytes);
    try
    {
      header = in.readInt();
      soundEnabled = in.readBoolean();
      vibrationEnabled = in.readBoolean();
      hintsShown = in.readBoolean();
      tutorialDone = in.readBoolean();
      volume = in.readInt();
      languageChosen = in.readBoolean();
      language = in.readInt();
      difficulty = in.readByte();
      speed = in.readByte();
      musicEnabled = in.readBoolean();
      debugMode = in.readBoolean();
      progress = in.readInt();
      progressAlt = in.readInt();
      // firstLaunch is cleared only when every field was read. A short record keeps the fields
      // read so far and leaves the rest unchanged.
      GameController.firstLaunch = false;
    } catch (IOException exception) {}
  }
}
