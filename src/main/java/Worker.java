/*
 * Drives one worker in a game simulation as a small state machine, with a fixed mode and variant.
 * init selects the animations and the starting state, tick advances timers and countdowns each
 * frame, and setState applies the entry effects of each state, such as durations, sequence resets
 * and clock resets. When a countdown finishes, tick credits score, money or counters to the owning
 * GameState, and an upgrade or reset calls init again with a new mode. The static helpers save and
 * load a Timer as three bytes followed by an int position.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Worker {


    byte previousState;


    byte pendingSlot;


    /**
     * Indexes stepScores, stepDurations and costs together with variant, so its value must stay
     * within those tables' rows.
     */
    byte step;


    /**
     * Holds values in pairs, two ints per pair, so it has room for six pairs.
     */
    private int[] pairs = new int[12];


    int pendingValue;


    /**
     * Milliseconds into the 3600 ms cycle of advanceClock; setState puts it back to zero on every
     * call.
     */
    int clock;


    int jitter;
    /**
     * The only track that always exists; every other track stays null unless Tables.hasAnimation
     * reports its animation.
     */
    public Timer mainTrack = new Timer();
    public Timer leftTrack;
    public Timer spinTrack;
    public Timer rumbleTrack;
    public Timer flashTrack;
    public Timer dazeTrack;
    public Timer moveTrack;
    public Timer blinkTrack;
    public Timer tremorTrack;
    public Timer stunTrack;
    

    private GameState owner;


    public Worker(GameState owner) {
	this.owner = owner;
    }

    /**
     * Every call replaces the optional track objects, and tick calls this again after an upgrade
     * or reset, so any state they held is lost. Spin, move, stun, blink and tremor are stopped
     * right after they are created. Blink and tremor share animation 16 and use sequences 0 and 1.
     * Mode 0 starts in state 3 only when state 3 is requested and otherwise starts in state 2.
     * Mode 1 uses the given state, and modes 2 and 3 always start in state 1.
     */
    final void init(int startIndex, int zone, byte mode, byte variant,
	    byte state, boolean hardMode, GameState owner) {
	this.startIndex = startIndex;
	this.zone = zone;
	this.mode = mode;
	this.variant = variant;
	countdown = 0;
	cooldown = 30000;
	this.owner = owner;
	step = 0;
	lastRoll = -1;
	waived = false;
	finished = false;
	flagged = false;
	this.hardMode = hardMode;

	if (Tables.hasAnimation(19)) {
	    leftTrack = new Timer();
	    leftTrack.setAnimation(19, 0);
	    leftTrack.setSequence(0);
	}
	if (Tables.hasAnimation(18)) {
	    flashTrack = new Timer();
	    flashTrack.setAnimation(18, 0);
	    flashTrack.setSequence(0);
	}
	if (Tables.hasAnimation(17)) {
	    rumbleTrack = new Timer();
	    rumbleTrack.setAnimation(17, 0);
	    rumbleTrack.setSequence(0);
	}
	if (Tables.hasAnimation(20)) {
	    dazeTrack = new Timer();
	    dazeTrack.setAnimation(20, 0);
	    dazeTrack.setSequence(0);
	}
	if (Tables.hasAnimation(24)) {
	    spinTrack = new Timer();
	    spinTrack.setAnimation(24, 0);
	    spinTrack.setSequence(0);
	    spinTrack.stop();
	}
	if (Tables.hasAnimation(22)) {
	    moveTrack = new Timer();
	    moveTrack.setAnimation(22, 0);
	    moveTrack.setSequence(2);
	    moveTrack.stop();
	}
	if (Tables.hasAnimation(21)) {
	    stunTrack = new Timer();
	    stunTrack.setAnimation(21, 0);
	    stunTrack.setSequence(0);
	    stunTrack.stop();
	}
	if (Tables.hasAnimation(16)) {
	    blinkTrack = new Timer();
	    blinkTrack.setAnimation(16, 0);
	    blinkTrack.setSequence(0);
	    blinkTrack.stop();
	}
	if (Tables.hasAnimation(16)) {
	    tremorTrack = new Timer();
	    tremorTrack.setAnimation(16, 0);
	    tremorTrack.setSequence(1);
	    tremorTrack.stop();
	}

	switch (mode) {
	case 0:
	    mainTrack.setAnimation(6, 0);
	    if (state == 3) {
		setState((byte) 3, 0);
	    } else {
		setState((byte) 2, 0);
	    }
	    break;
	case 1:
	    mainTrack.setAnimation(variant, 0);
	    setState(state, 0);
	    break;
	case 2:
	case 3:
	    setState((byte) 1, 0);
	    break;
	}
    }

    public final void tick(int time) {
	mainTrack.update(time);
	elapsed += time;

	// idleTime only grows in states 0 and 5, while elapsed is cleared by setState whenever the
	// state actually changes.
	if (state == 0 || state == 5) {
	    idleTime += time;
	}

	switch (mode) {
	case 0:
	    break;
	case 1:
	    break;
	case 2:
	    switch (variant) {
	    case 1:
		// every 30 seconds a share of the owner's savings is added to them
		cooldown -= time;
		if (cooldown <= 0) {
		    // The chance falls as the count rises: 1 gives 10, 2 gives 6, 3 gives 4, 4 gives 3,
		    // and 0 or 5 to 10 give 2. Above 10 it is 1. For example, a count of 2 pays
		    // Tables.mulDiv(savings, 6, 100), raised to at least 50.
		    int percent = owner.countOwned((byte) 2, (byte) 1);
		    int chance = 2;
		    switch (percent) {
		    case 1:
			chance = 10;
			break;
		    case 2:
			chance = 6;
			break;
		    case 3:
			chance = 4;
			break;
		    case 4:
			chance = 3;
			break;
		    default:
			chance = 2;
		    }
		    if (percent > 10) {
			chance = 1;
		    }

		    int amount = Tables.mulDiv(owner.savings, chance, 100);
		    if (amount < 50) {
			amount = 50;
		    }
		    // A waived worker skips the payment, but the cooldown still restarts.
		    if (!waived) {
			owner.savings += amount;
		    }
		    cooldown = 30000;
		    blinkTrack.setSequence(0);
		}
	    }
	}

	switch (state) {
	case 0:
	    moveTrack.update(time);
	    stunTrack.update(time);
	    if (blinkTrack != null) {
		blinkTrack.update(time);
	    }
	    if (tremorTrack != null) {
		tremorTrack.update(time);
	    }
	    break;
	case 1:
	    stunTrack.update(time);
	    if (blinkTrack != null) {
		blinkTrack.update(time);
	    }
	    if (tremorTrack != null) {
		tremorTrack.update(time);
	    }
	    break;
	case 2:
	    break;
	case 3:
	    if (tremorTrack != null) {
		tremorTrack.update(time);
	    }
	    break;
	case 4:
	    // The normal limit is 40 s and does not apply while locked. The hardMode limit is 60 s and
	    // ignores locked. Neither limit applies at stage 1.
	    if (elapsed > 40000 && !hardMode && !locked
		    && this.owner.stage != 1) {
		setState((byte) 3, 0);
		break;
	    }
	    if (elapsed > 60000 && hardMode && this.owner.stage != 1) {
		setState((byte) 3, 0);
		break;
	    }
	    // With no break here, state 4 falls through into case 5, so the rumble track also updates.
	    advanceClock(time);

	case 5:
	    rumbleTrack.update(time);
	    break;
	case 6:
	    leftTrack.update(time);
	    advanceClock(time);
	    if (Settings.sandbox) {
		break;
	    }
	    break;
	case 7:
	    spinTrack.update(time);
	    advanceClock(time);
	    if (Settings.sandbox) {
		break;
	    }
	    break;
	case 8:
	    moveTrack.update(time);
	    countdown -= time;
	    if (countdown <= 0) {
		if (mode == 1) {
		    // getIncome is read before boost is cleared, so a boost of 3 still adds its extra
		    // point.
		    this.owner.score += getIncome();
		    boost = 0;
		}
		setState((byte) 0, 0);
		this.owner.workCount++;
	    }
	    advanceClock(time);
	    break;
	case 9:
	    moveTrack.update(time);
	    countdown -= time;
	    if (countdown <= 0) {
		if (mode == 1) {
		    // The score for the current step is read before step is incremented, and the next
		    // setState(9) times the following step.
		    this.owner.score += Tables.stepScores[variant][step];
		}
		setState((byte) 0, 0);
		step++;
		finished = false;
		this.owner.stepCount++;
	    }
	    break;
	case 10:
	    moveTrack.update(time);
	    countdown -= time;
	    if (countdown <= 0) {
		if (mode == 1) {
		    this.owner.score += Tables.upgradeScores[variant];
		    // A mode 1 upgrade restarts as mode 1 in state 0. Any other mode restarts as mode 2 in
		    // state 1. init also returns step to 0.
		    init(startIndex, zone, (byte) 1, variant, (byte) 0,
			    hardMode, this.owner);
		} else {
		    this.owner.score += Tables.conversionScores[variant];
		    init(startIndex, zone, (byte) 2, variant, (byte) 1,
			    hardMode, this.owner);
		}
		this.owner.upgradeCount++;
	    }
	    break;
	case 11:
	    moveTrack.update(time);
	    countdown -= time;
	    if (countdown <= 0) {
		if (mode == 1) {
		    this.owner.score += Tables.resetScores[variant];
		    this.owner.money += Tables.resetMoney[variant];
		} else {
		    this.owner.score += Tables.otherResetScores[variant];
		    this.owner.money += Tables.otherResetMoney[variant];
		}
		this.owner.resetCount++;
		init(startIndex, zone, (byte) 0, variant, (byte) 2,
			hardMode, this.owner);
	    }
	    dazeTrack.update(time);
	    break;
	case 12:
	    moveTrack.update(time);
	    countdown -= time;
	    if (countdown <= 0) {
		setState((byte) 0, 0);
		finished = true;
		this.owner.completionCount++;
		this.owner.score += Tables.completionScores[variant];
	    }
	    break;
	case 13:
	    // In sandbox, or before stage 3, the worker stays in state 13 indefinitely. Once flash
	    // sequence 0 has finished, it plays sequence 1.
	    if (elapsed > 25000 && !Settings.sandbox
		    && this.owner.stage >= 3) {
		setState((byte) 5, 0);
		break;
	    } else {
		if (flashTrack.sequence == 0 && flashTrack.isDone()) {
		    flashTrack.playSequence(1);
		}
		flashTrack.update(time);
		advanceClock(time);
	    }
	    break;
	}

    }

    /**
     * Calling this with the current state keeps elapsed running, but it always clears clock and
     * jitter. idleTime is cleared on entering state 0 from any state other than 0 or 5, and on
     * entering state 3 or 4. tag is used only by state 13.
     */
    public final void setState(byte state, int tag) {
	previousState = this.state;
	this.state = state;
	if (this.state != previousState) {
	    elapsed = 0;
	}

	if (this.state == 0 && previousState != 5
		&& previousState != 0) {
	    idleTime = 0;
	}

	clock = 0;
	jitter = 0;

	switch (state) {
	case 0:
	case 1:
	case 2:
	    // Leaving state 9 rewinds the move track, and leaving state 10 rewinds the stun track.
	    if (previousState == 9) {
		moveTrack.setSequence(0);
	    }
	    if (previousState == 10) {
		stunTrack.setSequence(0);
	    }
	    switch (mode) {
	    case 0:
		mainTrack.playSequence(0);
		break;
	    case 1:
		mainTrack.playSequence(0);
		break;
	    case 2:
		switch (variant) {
		case 0:
		    mainTrack.playSequence(1);
		    break;
		case 1:
		    mainTrack.playSequence(1);
		    break;
		case 2:
		    mainTrack.playSequence(1);
		    break;
		case 3:
		    mainTrack.playSequence(1);
		    break;
		case 4:
		    mainTrack.playSequence(1);
		    break;
		case 5:
		    mainTrack.playSequence(1);
		    break;
		}
		break;
	    case 3:
		break;
	    }
	    break;
	case 3:
	    switch (mode) {
	    case 0:
		mainTrack.playSequence(1);
		break;
	    case 1:
		switch (variant) {
		case 0:
		    mainTrack.setSequence(2);
		    break;
		case 1:
		    mainTrack.setSequence(2);
		    break;
		case 2:
		    mainTrack.setSequence(2);
		    break;
		case 3:
		    mainTrack.setSequence(2);
		    break;
		case 4:
		    mainTrack.setSequence(2);
		    break;
		case 5:
		    mainTrack.setSequence(2);
		    break;
		}
		break;
	    case 2:
		break;
	    case 3:
		break;
	    }
	    idleTime = 0;
	    break;
	case 4:
	    rumbleTrack.setSequence(1);
	    idleTime = 0;
	    break;
	case 5:
	    rumbleTrack.setSequence(0);
	    break;
	case 6:
	    break;
	case 7:
	    // Speed rises by 5 per level. Level 2 gives 20, so weight = Tables.mulDiv(getPower(0), 20,
	    // 500).
	    int speed = 10;
	    if (level > 0) {
		speed = 10 + level * 5;
	    }
	    weight = Tables.mulDiv(getPower(0), speed, 500);
	    spinTrack.setSequence(0);
	    break;
	case 8: {
	    int variance = 100;
	    // In states 8 to 11, any active match for countActive(1, 2, 0) shortens the duration to 65
	    // percent.
	    if (owner.countActive(1, 2, 0) > 0) {
		variance = 65;
	    }
	    countdown = Tables.applyPercent(Tables.workDurations[variant],
		    variance);
	    maxCountdown = countdown;
	    break;
	}
	case 9: {
	    int variance = 100;
	    if (owner.countActive(1, 2, 0) > 0) {
		variance = 65;
	    }
	    countdown = Tables.applyPercent(
		    Tables.stepDurations[variant][step], variance);
	    maxCountdown = countdown;
	    break;
	}
	case 10: {
	    int variance = 100;
	    if (owner.countActive(1, 2, 0) > 0) {
		variance = 65;
	    }
	    // Before stage 3 an upgrade takes 3000 ms less than its scaled table duration. From stage
	    // 3, modes other than 1 use a fixed 17000 ms.
	    if (owner.stage < 3) {
		countdown = Tables.applyPercent(Tables.upgradeDurations[variant],
			variance) - 3000;
	    } else if (mode == 1) {
		countdown = Tables.applyPercent(Tables.upgradeDurations[variant],
			variance);
	    } else {
		countdown = Tables.applyPercent(17000, variance);
	    }
	    maxCountdown = countdown;
	    break;
	}
	case 11: {
	    int variance = 100;
	    if (owner.countActive(1, 2, 0) > 0) {
		variance = 65;
	    }
	    countdown = Tables.applyPercent(7000, variance);
	    maxCountdown = countdown;
	    // Entering a reset clears step and the three flags, ahead of the init that runs when it
	    // completes.
	    step = 0;
	    waived = false;
	    finished = false;
	    flagged = false;
	    break;
	}
	case 12:
	    // Completion durations are taken from the table as is, with no 65 percent shortening.
	    countdown = Tables.completionDurations[variant];
	    maxCountdown = Tables.completionDurations[variant];
	    break;
	case 13:
	    pendingValue = tag;
	    flashTrack.setSequence(0);
	    break;
	case 14:
	    break;
	case 15:
	    break;
	}
    }

    /**
     * step + offset must be a valid column of costs[variant]. hardMode raises the cost by the
     * 120/100 factor.
     */
    public final int lookupCost(int offset) {
	int cost = Tables.costs[variant][step + offset];
	if (hardMode) {
	    cost = Tables.mulDiv(cost, 120, 100);
	}
	return cost;
    }

    /**
     * Mode 0 uses a fixed 25000, mode 1 is indexed by step like lookupCost, mode 2 uses
     * basePowers, and mode 3 returns 0.
     */
    public final int getPower(int offset) {
	int result = 0;
	switch (mode) {
	case 0:
	    result = 25000;
	    if (hardMode) {
		result = Tables.mulDiv(25000, 120, 100);
	    }
	    break;
	case 1:
	    result = Tables.powers[variant][step + offset];
	    if (hardMode) {
		result = Tables.mulDiv(result, 120, 100);
	    }
	    break;
	case 2:
	    result = Tables.basePowers[variant];
	    if (hardMode) {
		result = Tables.mulDiv(result, 120, 100);
	    }
	    break;
	case 3:
	    break;
	}
	return result;
    }

    final int getSlots() {
	int slots = 4;
	if (!flagged) {
	    slots--;
	}
	return slots;
    }

    final int getIncome() {
	int income = Tables.incomes[variant];

	if (boost == 3) {
	    income++;
	}

	return income;
    }

    /**
     * Boost 1, 2 and 3 give factors 120, 140 and 160, and any other positive boost keeps 120. The
     * divisor 10 * 1 / 2 evaluates to 5 in integer arithmetic.
     */
    final int getSpeed() {
	int speed = Tables.speeds[variant];
	if (boost > 0) {
	    int factor = 10 * 12;
	    switch (boost) {
	    case 1:
		factor = 10 * 12;
		break;
	    case 2:
		factor = 10 * 14;
		break;
	    case 3:
		factor = 10 * 16;
		break;
	    }
	    speed = Tables.mulDiv(speed, factor, 10 * 1 / 2);
	}
	return speed;
    }

    /**
     * pairCount is never reset in this class, so a seventh call overruns pairs and throws
     * ArrayIndexOutOfBoundsException.
     */
    final void addPair(int farmer, int shop) {
	pairs[pairCount << 1] = farmer;
	pairs[(pairCount << 1) + 1] = shop;
	pairCount++;
    }

    /**
     * Only states 10 and 11 change the main track. For mode 2 variants 3 to 5, Tables.resolveType
     * picks the animation, and a result other than 3, 4 or 5 leaves the track unchanged.
     */
    final void queueTracks() {
	switch (state) {
	case 0:
	    break;
	case 1:
	    break;
	case 2:
	    break;
	case 3:
	    break;
	case 4:
	    break;
	case 5:
	    break;
	case 6:
	    break;
	case 7:
	    break;
	case 8:
	    break;
	case 9:
	    break;
	case 10:
	    switch (mode) {
	    case 0:
		break;
	    case 1:
		mainTrack.setAnimation(variant, 0);
		mainTrack.setSequence(1);
		break;
	    case 2:
		switch (variant) {
		case 0:
		    mainTrack.setAnimation(10, 0);
		    mainTrack.playSequence(0);
		    break;
		case 1:
		    mainTrack.setAnimation(12, 0);
		    mainTrack.playSequence(0);
		    break;
		case 2:
		    mainTrack.setAnimation(11, 0);
		    mainTrack.playSequence(0);
		    break;
		case 3:
		case 4:
		case 5:
		    int type = Tables.resolveType(owner.stage,
			    variant);
		    switch (type) {
		    case 3:
			mainTrack.setAnimation(13, 0);
			mainTrack.playSequence(0);
			break;
		    case 4:
			mainTrack.setAnimation(14, 0);
			mainTrack.playSequence(0);
			break;
		    case 5:
			mainTrack.setAnimation(15, 0);
			mainTrack.playSequence(0);
			break;
		    }
		    break;
		}
		break;
	    case 3:
		break;
	    }
	    break;
	case 11:
	    mainTrack.setAnimation(7, 0);
	    mainTrack.playSequence(0);
	    dazeTrack.setSequence(0);
	    break;
	case 12:
	    break;
	case 13:
	    break;
	case 14:
	    break;
	case 15:
	    break;
	case 16:
	    break;
	}
    }

    // runs a 3600 ms cycle; during its last 250 ms the jitter is eased in
    private void advanceClock(int time) {
	// Overshooting 3600 wraps clock to 0 rather than carrying the remainder over.
	clock += time;
	if (clock >= 3600) {
	    clock = 0;
	    jitter = 0;
	}
	if (clock >= 3350) {
	    // At clock 3475 the first argument is 250 - 125 = 125, halfway through the 250 ms ramp
	    // toward 180.
	    jitter = Tables.ease(250 - (3600 - clock),
		    250, 10 * 18, 4);
	}
    }

    /**
     * readTrack expects exactly this order: sequence, animation, variant bytes, then the int
     * position.
     */
    public static void writeTrack(DataOutputStream dos, Timer timer)
	    throws IOException {
	dos.writeByte(timer.sequence);
	dos.writeByte(timer.animation);
	dos.writeByte(timer.animationVariant);
	dos.writeInt(timer.getPosition());
    }

    public static void readTrack(DataInputStream dis, Timer timer)
	    throws IOException {
	byte index = dis.readByte();
	byte loops = dis.readByte();
	byte variant = dis.readByte();
	int offset = dis.readInt();

	// The animation is set first, then the sequence, then the position, the same order init uses
	// when it builds tracks.
	timer.setAnimation(loops, variant);
	timer.setSequence(index);
	timer.setPosition(offset);
    }

    int startIndex;
    int zone;
    int tier;
    byte mode;
    byte variant;
    byte state;
    int level;
    int boost;
    byte lastRoll;
    int elapsed;
    int idleTime;

    public int score;
    public int coins;
    public int countdown;
    int maxCountdown;
    int cooldown;
    public boolean finished;
    public boolean waived;
    public boolean flagged;
    public boolean hardMode;
    
    /**
     * Only the 40-second timeout in state 4 checks this flag.
     */
    boolean locked;

    

    int reward;

    private int pairCount;


    byte lastIndex;
    boolean dirty;
    int weight;
}
