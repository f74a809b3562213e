import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Keeps settings in store 1, record 1, and the game in store 1, record 2 or 3. The order of the
 * writes is the record format, so every reader must use the same order and types.
 */
final class SaveManager
{
	/**
	 * Settings are written first. Because saveSettings copies the current score into lastScore or
	 * totalScore, that score lands in the settings record too. The stream writes into memory, so
	 * the IOException catch only satisfies the checked exception.
	 */
	public static boolean  saveGame(){
		saveSettings();
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try
		{
			dataOutputStream.writeInt(ArrowRenderer.getInstance().score);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().level);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().wave);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().lives);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().gold);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().kills);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().shotsFired);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().shotsHit);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().enemiesSpawned);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().enemiesLeft);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().waveTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().spawnTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().bonusPoints);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().comboCount);
			dataOutputStream.writeBoolean(ArrowRenderer.getInstance().waveActive);
			dataOutputStream.writeBoolean(ArrowRenderer.getInstance().bossActive);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().towerLevel);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().bowLevel);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().arrowLevel);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().wallLevel);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().wallHealth);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().maxWallHealth);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().archerCount);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().maxArchers);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().fireArrows);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().iceArrows);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().poisonArrows);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().explosiveArrows);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().selectedArrow);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().aimAngle);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().aimPower);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().windForce);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().reloadTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().reloadTime);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().critChance);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().critCount);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().headshots);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().bestCombo);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().totalKills);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().totalGold);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().playTime);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().unlockedLevel);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().achievements);
			dataOutputStream.writeBoolean(ArrowRenderer.getInstance().tutorialDone);
			dataOutputStream.writeBoolean(ArrowRenderer.getInstance().victory);
			// Units are written in array order with no count before them, so a reader must already
			// know units.length. Each unit takes 75 bytes: 6 bytes, 16 ints of 4 bytes each and 5
			// booleans. writeByte keeps only the low 8 bits of each byte field.
			for(int i = 0; i < ArrowRenderer.getInstance().units.length; i++)
			{
				final Unit unit = ArrowRenderer.getInstance().units[i];
				dataOutputStream.writeByte(unit.index);
				dataOutputStream.writeInt(unit.screenX);
				dataOutputStream.writeInt(unit.screenY);
				dataOutputStream.writeByte(unit.mode);
				dataOutputStream.writeByte(unit.kind);
				dataOutputStream.writeByte(unit.typeIndex);
				dataOutputStream.writeByte(unit.state);
				dataOutputStream.writeByte(unit.prevState);
				dataOutputStream.writeInt(unit.level);
				dataOutputStream.writeInt(unit.upgradeLevel);
				dataOutputStream.writeInt(unit.stateTime);
				dataOutputStream.writeInt(unit.timer);
				dataOutputStream.writeInt(unit.hitPoints);
				dataOutputStream.writeInt(unit.maxHits);
				dataOutputStream.writeInt(unit.cooldown);
				dataOutputStream.writeInt(unit.lastValue);
				dataOutputStream.writeInt(unit.maxWait);
				dataOutputStream.writeBoolean(unit.active);
				dataOutputStream.writeBoolean(unit.finished);
				dataOutputStream.writeBoolean(unit.idle);
				dataOutputStream.writeBoolean(unit.ranged);
				dataOutputStream.writeBoolean(unit.flagged);
				dataOutputStream.writeInt(unit.requestedLevel);
				dataOutputStream.writeInt(unit.attackCount);
				dataOutputStream.writeInt(unit.tickAccum);
				dataOutputStream.writeInt(unit.pauseTicks);
				dataOutputStream.writeInt(unit.blockers);
			}
			// The item count is written before the pool flags. Each item's length is not stored,
			// so every array must have the length a reader expects. For example, 3 items of 4 ints
			// take 4 + 1 + 4 + 48 bytes.
			final int size = ArrowRenderer.arrowPool.items.size();
			dataOutputStream.writeInt(size);
			dataOutputStream.writeBoolean(ArrowRenderer.arrowPool.enabled);
			dataOutputStream.writeInt(ArrowRenderer.arrowPool.counter);
			for (int k = 0; k < size; ++k)
			{
				final int[] array = (int[])ArrowRenderer.arrowPool.items.elementAt(k);
				for (int l = 0; l < array.length; ++l)
				{
					dataOutputStream.writeInt(array[l]);
				}
			}
		}
		catch (IOException ex)
		{}
		final short storeId = 1;
		short recordId;
		// The alternative slot keeps a second game in record 3, apart from record 2.
		if (ArrowRenderer.useAltSlot)
		{
			recordId = 3;
		}
		else
		{
			recordId = 2;
		}
		return GameEngine.writeRecord(storeId, recordId, byteArrayOutputStream.toByteArray());
	}
    private static int version;
    public static boolean soundOn;
    public static boolean musicOn;
    public static boolean vibrationOn;
    public static boolean hintsOn;
    public static int difficulty;
    public static boolean fullScreen;
    public static int bestScore;
    public static byte controlMode;
    public static byte volumeLevel;
    public static boolean tutorialSeen;
    public static boolean adsRemoved;
    public static int lastScore;
    public static int totalScore;

    public static boolean  saveSettings()
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try
        {
            dataOutputStream.writeInt(SaveManager.version);
            dataOutputStream.writeBoolean(SaveManager.soundOn);
            dataOutputStream.writeBoolean(SaveManager.musicOn);
            dataOutputStream.writeBoolean(SaveManager.vibrationOn);
            dataOutputStream.writeBoolean(SaveManager.hintsOn);
            dataOutputStream.writeInt(SaveManager.difficulty);
            dataOutputStream.writeBoolean(SaveManager.fullScreen);
            dataOutputStream.writeInt(SaveManager.bestScore);
            dataOutputStream.writeByte(SaveManager.controlMode);
            dataOutputStream.writeByte(SaveManager.volumeLevel);
            dataOutputStream.writeBoolean(SaveManager.tutorialSeen);
            dataOutputStream.writeBoolean(SaveManager.adsRemoved);
            // The score is copied before the two score ints are written, so the record always
            // holds the current score. In the alternative slot it goes to totalScore, otherwise to
            // lastScore.
            if (ArrowRenderer.useAltSlot)
            {SaveManager.totalScore = ArrowRenderer.getInstance().score;
        }
            else
            {SaveManager.lastScore = ArrowRenderer.getInstance().score;}

            dataOutputStream.writeInt(SaveManager.lastScore);
            dataOutputStream.writeInt(SaveManager.totalScore);
        }
        catch (IOException ex)
        {}
        final short recordId = 1;

        // The same value serves as both store id and record id.
        return GameEngine.writeRecord(recordId, recordId, byteArrayOutputStream.toByteArray());
    }
	public static void  loadSettings()
	{
		// If there is no store, every setting keeps its default and firstRun is left as it is.
		if (!GameEngine.hasRecordStore(1))
		{
			return;
		}
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(GameEngine.readRecord(1, 1));
		final DataInputStream dataInputStream = new DataInputStream(inputStream);
		try
		{
			// Fields are read in exactly the order saveSettings writes them. A short record stops
			// at the first failed read, which leaves the earlier fields updated and the later ones
			// unchanged.
			SaveManager.version = dataInputStream.readInt();
			SaveManager.soundOn = dataInputStream.readBoolean();
			SaveManager.musicOn = dataInputStream.readBoolean();
			SaveManager.vibrationOn = dataInputStream.readBoolean();
			SaveManager.hintsOn = dataInputStream.readBoolean();
			SaveManager.difficulty = dataInputStream.readInt();
			SaveManager.fullScreen = dataInputStream.readBoolean();
			SaveManager.bestScore = dataInputStream.readInt();
			SaveManager.controlMode = dataInputStream.readByte();
			SaveManager.volumeLevel = dataInputStream.readByte();
			SaveManager.tutorialSeen = dataInputStream.readBoolean();
			SaveManager.adsRemoved = dataInputStream.readBoolean();
			SaveManager.lastScore = dataInputStream.readInt();
			SaveManager.totalScore = dataInputStream.readInt();
			// This is reached only when every read succeeds.
			ArrowRenderer.firstRun = false;
		}
		catch (IOException ex)
		{}
	}
}
