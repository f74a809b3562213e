/*
 * Serialises settings and the running game with DataOutputStream into byte arrays and stores them
 * through GameEngine.writeRecord. saveGame first calls saveSettings, which copies the current
 * level into lastLevel or sandboxLastLevel. It then writes the ArrowRenderer singleton's counters,
 * every unit and the arrow pool to record 2 of store 1, or record 3 when useAltSlot is set.
 * Settings go to record 1 of the same store, and loadSettings reads them back into the statics.
 * Records carry no field names or lengths, so writer and reader must keep the same order and
 * types.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

final class SaveManager
{
	/**
	 * Settings are written first. Because saveSettings copies the current level into lastLevel or
	 * sandboxLastLevel, that level lands in the settings record too. The stream writes into memory, so
	 * the IOException catch only satisfies the checked exception.
	 */
	public static boolean  saveGame(){
		saveSettings();
		final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		try
		{
			// This order is the record layout. The fixed header below is 41 ints and 4 booleans,
			// 168 bytes, and any insertion or reordering shifts every later field.
			dataOutputStream.writeInt(ArrowRenderer.getInstance().level);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().incomeInterval);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().outcome);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().incomeTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().timeLeft);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().timeLimit);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().gold);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().directTotal);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().accumTotal);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().workers);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().freeWorkers);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().materials);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().materialTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().hireTimer);
			dataOutputStream.writeBoolean(ArrowRenderer.getInstance().hiringWorkers);
			dataOutputStream.writeBoolean(ArrowRenderer.getInstance().buyingMaterials);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().hireOption);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().materialOption);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().elapsed);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().idleEventInterval);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().demandEventInterval);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().spareInterval);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().offerEventInterval);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().damageEventInterval);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().damageEventStart);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().demandEventStart);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().idleEventStart);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().idleEventTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().demandEventTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().offerEventTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().damageEventTimer);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().shuffleCursor);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().repairsDone);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().conversionsDone);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().dismantlesDone);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().fortificationsDone);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().guardsHired);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().buildsDone);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().dismissalsDone);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().upgradesDone);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().hintsViewed);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().offersAccepted);
			dataOutputStream.writeInt(ArrowRenderer.getInstance().recruitAttempts);
			dataOutputStream.writeBoolean(ArrowRenderer.getInstance().fundsWarningShown);
			dataOutputStream.writeBoolean(ArrowRenderer.getInstance().timeWarningShown);
			// Units follow back to back with no count in front, so a reader must already know how
			// many there are. Each unit takes 6 bytes, 16 ints and 5 booleans, 75 bytes in all.
			// writeByte keeps only the low 8 bits, so those six fields must fit one byte.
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
				dataOutputStream.writeInt(unit.idleTime);
				dataOutputStream.writeInt(unit.hitPoints);
				dataOutputStream.writeInt(unit.maxHits);
				dataOutputStream.writeInt(unit.progress);
				dataOutputStream.writeInt(unit.progressTotal);
				dataOutputStream.writeInt(unit.incomeTimer);
				dataOutputStream.writeBoolean(unit.secured);
				dataOutputStream.writeBoolean(unit.halted);
				dataOutputStream.writeBoolean(unit.guarded);
				dataOutputStream.writeBoolean(unit.ranged);
				dataOutputStream.writeBoolean(unit.hovered);
				dataOutputStream.writeInt(unit.offerAmount);
				dataOutputStream.writeInt(unit.demandAmount);
				dataOutputStream.writeInt(unit.tickAccum);
				dataOutputStream.writeInt(unit.pauseTicks);
				dataOutputStream.writeInt(unit.blockers);
			}
			// The size is taken once, before the enabled flag and counter, and the loop covers the
			// elements present at that moment. Each element's ints follow with no length of their
			// own. For example, 3 arrays of 4 ints add 9 + 48 bytes. Elements are cast to int[],
			// so anything else in items throws ClassCastException.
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
		// Records 2 and 3 hold separate games in store 1. The same flag picks lastLevel or
		// sandboxLastLevel in saveSettings.
		if (ArrowRenderer.useAltSlot)
		{
			recordId = 3;
		}
		else
		{
			recordId = 2;
		}
		// Only this write's result is returned. The earlier saveSettings result is dropped, so
		// true says nothing about the settings record.
		return GameEngine.writeRecord(storeId, recordId, byteArrayOutputStream.toByteArray());
	}
    /**
     * Each static below is one settings field. saveSettings writes them and loadSettings reads
     * them in exactly this declaration order.
     */
    private static int version;
    public static boolean hasSave;
    public static boolean hasSandboxSave;
    public static boolean offscreenHintShown;
    public static boolean resumeFlag;
    public static int resumeValue;
    public static boolean sandboxResumeFlag;
    public static int sandboxResumeValue;
    /**
     * Written as single bytes, so both stay within -128..127.
     */
    public static byte unlockedLevel;
    public static byte bonusLevel;
    public static boolean gameCompleted;
    public static boolean bonusUnlocked;
    public static int lastLevel;
    public static int sandboxLastLevel;

    /**
     * Writes 5 ints, 2 bytes and 7 booleans, 29 bytes. It also updates lastLevel or
     * sandboxLastLevel from the running game even when called on its own, so
     * ArrowRenderer.getInstance() must be usable.
     */
    public static boolean  saveSettings()
    {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try
        {
            dataOutputStream.writeInt(SaveManager.version);
            dataOutputStream.writeBoolean(SaveManager.hasSave);
            dataOutputStream.writeBoolean(SaveManager.hasSandboxSave);
            dataOutputStream.writeBoolean(SaveManager.offscreenHintShown);
            dataOutputStream.writeBoolean(SaveManager.resumeFlag);
            dataOutputStream.writeInt(SaveManager.resumeValue);
            dataOutputStream.writeBoolean(SaveManager.sandboxResumeFlag);
            dataOutputStream.writeInt(SaveManager.sandboxResumeValue);
            dataOutputStream.writeByte(SaveManager.unlockedLevel);
            dataOutputStream.writeByte(SaveManager.bonusLevel);
            dataOutputStream.writeBoolean(SaveManager.gameCompleted);
            dataOutputStream.writeBoolean(SaveManager.bonusUnlocked);
            // The level is copied before the two level ints are written, so the record always
            // holds the current level. In the alternative slot it goes to sandboxLastLevel,
            // otherwise to lastLevel.
            if (ArrowRenderer.useAltSlot)
            {SaveManager.sandboxLastLevel = ArrowRenderer.getInstance().level;
        }
            else
            {SaveManager.lastLevel = ArrowRenderer.getInstance().level;}

            dataOutputStream.writeInt(SaveManager.lastLevel);
            dataOutputStream.writeInt(SaveManager.sandboxLastLevel);
        }
        catch (IOException ex)
        {}
        // One constant serves as both store and record id, so settings sit in record 1 of store 1,
        // beside game records 2 and 3.
        final short recordId = 1;

        return GameEngine.writeRecord(recordId, recordId, byteArrayOutputStream.toByteArray());
    }
	public static void  loadSettings()
	{
		// Without store 1 nothing is read, and every static and firstRun keep their current
		// values.
		if (!GameEngine.hasRecordStore(1))
		{
			return;
		}
		// Reads mirror saveSettings field for field, in the same order and types.
		final ByteArrayInputStream inputStream = new ByteArrayInputStream(GameEngine.readRecord(1, 1));
		final DataInputStream dataInputStream = new DataInputStream(inputStream);
		try
		{
			SaveManager.version = dataInputStream.readInt();
			SaveManager.hasSave = dataInputStream.readBoolean();
			SaveManager.hasSandboxSave = dataInputStream.readBoolean();
			SaveManager.offscreenHintShown = dataInputStream.readBoolean();
			SaveManager.resumeFlag = dataInputStream.readBoolean();
			SaveManager.resumeValue = dataInputStream.readInt();
			SaveManager.sandboxResumeFlag = dataInputStream.readBoolean();
			SaveManager.sandboxResumeValue = dataInputStream.readInt();
			SaveManager.unlockedLevel = dataInputStream.readByte();
			SaveManager.bonusLevel = dataInputStream.readByte();
			SaveManager.gameCompleted = dataInputStream.readBoolean();
			SaveManager.bonusUnlocked = dataInputStream.readBoolean();
			SaveManager.lastLevel = dataInputStream.readInt();
			SaveManager.sandboxLastLevel = dataInputStream.readInt();
			// Reached only when every read succeeds. A short record ends with an EOFException
			// after some statics were already overwritten, leaving firstRun unchanged.
			ArrowRenderer.firstRun = false;
		}
		catch (IOException ex)
		{}
	}
}
