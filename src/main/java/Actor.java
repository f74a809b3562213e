/*
 * Drives one lot, house, business or other actor of a level as a small state machine, with a job
 * and job type. init selects the animations and the starting state, update advances timers and
 * countdowns each frame, and setState applies the entry effects of each state, such as durations,
 * sequence resets and clock resets. When a countdown finishes, update credits food, materials or
 * counters to the owning GameState, and the end of state 10 or 11 calls init again with a new job.
 * The static helpers save and load an EffectGroup as three bytes followed by an int position.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Actor {


    byte prevState;


    byte pendingAmount;


    /**
     * Indexes upgradeFood, stepDurations and houseIncomes together with jobType, so its value must
     * stay within those tables' rows.
     */
    byte rank;


    /**
     * Holds values in pairs, two ints per pair, so it has room for six pairs.
     */
    int[] pairs = new int[12];


    int reward;


    /**
     * Milliseconds into the 3600 ms cycle of advanceClock; setState puts it back to zero on every
     * call.
     */
    int value;


    int lift;
    /**
     * The only track that always exists; every other track stays null unless
     * AnimationPages.isPageLoaded reports its animation.
     */
    public EffectGroup bodyAnim = new EffectGroup();
    public EffectGroup sleepAnim;
    public EffectGroup walkAnim;
    public EffectGroup workAnim;
    public EffectGroup fightAnim;
    public EffectGroup buildAnim;
    public EffectGroup effectAnim;
    public EffectGroup levelAnim;
    public EffectGroup iconAnim;
    public EffectGroup moodAnim;
    

    private GameState owner;


    public Actor(GameState owner) {
	this.owner = owner;
    }

    /**
     * Every call replaces the optional track objects, and update calls this again at the end of
     * states 10 and 11, so any state they held is lost. The walk, effect, mood, level and icon
     * tracks are stopped right after they are created. The level and icon tracks share animation
     * 16 and use sequences 0 and 1. Job 0 starts in state 3 only when state 3 is requested and
     * otherwise starts in state 2. Job 1 uses the given state, and jobs 2 and 3 always start in
     * state 1.
     */
    final void init(int x, int y, byte job, byte jobType,
	    byte state, boolean marked, GameState owner) {
	this.x = x;
	this.y = y;
	this.job = job;
	this.jobType = jobType;
	progress = 0;
	cooldown = 30000;
	this.owner = owner;
	rank = 0;
	slot = -1;
	upgraded = false;
	injured = false;
	boosted = false;
	this.marked = marked;

	if (AnimationPages.isPageLoaded(19)) {
	    sleepAnim = new EffectGroup();
	    sleepAnim.load(19, 0);
	    sleepAnim.setFrame(0);
	}
	if (AnimationPages.isPageLoaded(18)) {
	    fightAnim = new EffectGroup();
	    fightAnim.load(18, 0);
	    fightAnim.setFrame(0);
	}
	if (AnimationPages.isPageLoaded(17)) {
	    workAnim = new EffectGroup();
	    workAnim.load(17, 0);
	    workAnim.setFrame(0);
	}
	if (AnimationPages.isPageLoaded(20)) {
	    buildAnim = new EffectGroup();
	    buildAnim.load(20, 0);
	    buildAnim.setFrame(0);
	}
	if (AnimationPages.isPageLoaded(24)) {
	    walkAnim = new EffectGroup();
	    walkAnim.load(24, 0);
	    walkAnim.setFrame(0);
	    walkAnim.restart();
	}
	if (AnimationPages.isPageLoaded(22)) {
	    effectAnim = new EffectGroup();
	    effectAnim.load(22, 0);
	    effectAnim.setFrame(2);
	    effectAnim.restart();
	}
	if (AnimationPages.isPageLoaded(21)) {
	    moodAnim = new EffectGroup();
	    moodAnim.load(21, 0);
	    moodAnim.setFrame(0);
	    moodAnim.restart();
	}
	if (AnimationPages.isPageLoaded(16)) {
	    levelAnim = new EffectGroup();
	    levelAnim.load(16, 0);
	    levelAnim.setFrame(0);
	    levelAnim.restart();
	}
	if (AnimationPages.isPageLoaded(16)) {
	    iconAnim = new EffectGroup();
	    iconAnim.load(16, 0);
	    iconAnim.setFrame(1);
	    iconAnim.restart();
	}

	switch (job) {
	case 0:
	    bodyAnim.load(6, 0);
	    if (state == 3) {
		setState((byte) 3, 0);
	    } else {
		setState((byte) 2, 0);
	    }
	    break;
	case 1:
	    bodyAnim.load(jobType, 0);
	    setState(state, 0);
	    break;
	case 2:
	case 3:
	    setState((byte) 1, 0);
	    break;
	}
    }

    public final void update(int time) {
	bodyAnim.update(time);
	idleTime += time;

	// waitTime only grows in states 0 and 5, while idleTime is cleared by setState whenever the
	// state actually changes.
	if (state == 0 || state == 5) {
	    waitTime += time;
	}

	switch (job) {
	case 0:
	    break;
	case 1:
	    break;
	case 2:
	    switch (jobType) {
	    case 1:
		// every 30 seconds a share of the owner's gold is added to it
		cooldown -= time;
		if (cooldown <= 0) {
		    // The chance falls as the count rises: 1 gives 10, 2 gives 6, 3 gives 4, 4 gives 3,
		    // and 0 or 5 to 10 give 2. Above 10 it is 1. For example, a count of 2 pays
		    // MathUtil.scalePercent(gold, 6, 100), raised to at least 50.
		    int count = owner.countAssigned((byte) 2, (byte) 1);
		    int chance = 2;
		    switch (count) {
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
		    if (count > 10) {
			chance = 1;
		    }

		    int amount = MathUtil.scalePercent(owner.gold, chance, 100);
		    if (amount < 50) {
			amount = 50;
		    }
		    // An upgraded actor skips the payment, but the cooldown still restarts.
		    if (!upgraded) {
			owner.gold += amount;
		    }
		    cooldown = 30000;
		    if (levelAnim != null) {
			levelAnim.setFrame(0);
		    }
		}
	    }
	}

	switch (state) {
	case 0:
	    effectAnim.update(time);
	    moodAnim.update(time);
	    if (levelAnim != null) {
		levelAnim.update(time);
	    }
	    if (iconAnim != null) {
		iconAnim.update(time);
	    }
	    break;
	case 1:
	    moodAnim.update(time);
	    if (levelAnim != null) {
		levelAnim.update(time);
	    }
	    if (iconAnim != null) {
		iconAnim.update(time);
	    }
	    break;
	case 2:
	    break;
	case 3:
	    if (iconAnim != null) {
		iconAnim.update(time);
	    }
	    break;
	case 4:
	    // The normal limit is 40 s and does not apply while selected. The limit of a marked actor is
	    // 60 s and ignores selected. Neither limit applies on level 1.
	    if (idleTime > 40000 && !marked && !selected
		    && this.owner.level != 1) {
		setState((byte) 3, 0);
		break;
	    }
	    if (idleTime > 60000 && marked && this.owner.level != 1) {
		setState((byte) 3, 0);
		break;
	    }
	    // With no break here, state 4 falls through into case 5, so the work track also updates.
	    advanceClock(time);

	case 5:
	    workAnim.update(time);
	    break;
	case 6:
	    sleepAnim.update(time);
	    advanceClock(time);
	    if (GameController.campaignMode) {
		break;
	    }
	    break;
	case 7:
	    walkAnim.update(time);
	    advanceClock(time);
	    if (GameController.campaignMode) {
		break;
	    }
	    break;
	case 8:
	    effectAnim.update(time);
	    progress -= time;
	    if (progress <= 0) {
		if (job == 1) {
		    // upgradeCost is read before pathY is cleared, so a pathY of 3 still adds its extra
		    // point.
		    this.owner.food += upgradeCost();
		    pathY = 0;
		}
		setState((byte) 0, 0);
		this.owner.upgradeCount++;
	    }
	    advanceClock(time);
	    break;
	case 9:
	    effectAnim.update(time);
	    progress -= time;
	    if (progress <= 0) {
		if (job == 1) {
		    // The food for the current rank is read before rank is incremented, and the next
		    // setState(9) times the following rank.
		    this.owner.food += Tables.upgradeFood[jobType][rank];
		}
		setState((byte) 0, 0);
		rank++;
		injured = false;
		this.owner.rescueCount++;
	    }
	    break;
	case 10:
	    effectAnim.update(time);
	    progress -= time;
	    if (progress <= 0) {
		if (job == 1) {
		    this.owner.food += Tables.tradeFood[jobType];
		    // A job 1 actor restarts as job 1 in state 0. Any other job restarts as job 2 in
		    // state 1. init also returns rank to 0.
		    init(x, y, (byte) 1, jobType, (byte) 0,
			    marked, this.owner);
		} else {
		    this.owner.food += Tables.commandFood[jobType];
		    init(x, y, (byte) 2, jobType, (byte) 1,
			    marked, this.owner);
		}
		this.owner.battleCount++;
	    }
	    break;
	case 11:
	    effectAnim.update(time);
	    progress -= time;
	    if (progress <= 0) {
		if (job == 1) {
		    this.owner.food += Tables.trainCostTrade[jobType];
		    this.owner.materials += Tables.resetMoney[jobType];
		} else {
		    this.owner.food += Tables.trainCost[jobType];
		    this.owner.materials += Tables.otherResetMoney[jobType];
		}
		this.owner.heroCount++;
		init(x, y, (byte) 0, jobType, (byte) 2,
			marked, this.owner);
	    }
	    buildAnim.update(time);
	    break;
	case 12:
	    effectAnim.update(time);
	    progress -= time;
	    if (progress <= 0) {
		setState((byte) 0, 0);
		injured = true;
		this.owner.expansionCount++;
		this.owner.food += Tables.healCost[jobType];
	    }
	    break;
	case 13:
	    // In campaign mode, or before level 3, the actor stays in state 13 indefinitely. Once fight
	    // sequence 0 has finished, it plays sequence 1.
	    if (idleTime > 25000 && !GameController.campaignMode
		    && this.owner.level >= 3) {
		setState((byte) 5, 0);
		break;
	    } else {
		if (fightAnim.mode == 0 && fightAnim.isFinished()) {
		    fightAnim.setMode(1);
		}
		fightAnim.update(time);
		advanceClock(time);
	    }
	    break;
	}

    }

    /**
     * Calling this with the current state keeps idleTime running, but it always clears value and
     * lift. waitTime is cleared on entering state 0 from any state other than 0 or 5, and on
     * entering state 3 or 4. tag is used only by state 13.
     */
    /**
     * The form the controller uses: the state change, then the animation tracks of the new state,
     * unless keepTracks is set.
     */
    public final void setState(byte state, int tag, boolean keepTracks) {
	setState(state, tag);
	if (!keepTracks) {
	    queueTracks();
	}
    }

    public final void setState(byte state, int tag) {
	prevState = this.state;
	this.state = state;
	if (this.state != prevState) {
	    idleTime = 0;
	}

	if (this.state == 0 && prevState != 5
		&& prevState != 0) {
	    waitTime = 0;
	}

	value = 0;
	lift = 0;

	switch (state) {
	case 0:
	case 1:
	case 2:
	    // Leaving state 9 rewinds the effect track, and leaving state 10 rewinds the mood track.
	    if (prevState == 9) {
		effectAnim.setFrame(0);
	    }
	    if (prevState == 10) {
		moodAnim.setFrame(0);
	    }
	    switch (job) {
	    case 0:
		bodyAnim.setMode(0);
		break;
	    case 1:
		bodyAnim.setMode(0);
		break;
	    case 2:
		switch (jobType) {
		case 0:
		    bodyAnim.setMode(1);
		    break;
		case 1:
		    bodyAnim.setMode(1);
		    break;
		case 2:
		    bodyAnim.setMode(1);
		    break;
		case 3:
		    bodyAnim.setMode(1);
		    break;
		case 4:
		    bodyAnim.setMode(1);
		    break;
		case 5:
		    bodyAnim.setMode(1);
		    break;
		}
		break;
	    case 3:
		break;
	    }
	    break;
	case 3:
	    switch (job) {
	    case 0:
		bodyAnim.setMode(1);
		break;
	    case 1:
		switch (jobType) {
		case 0:
		    bodyAnim.setFrame(2);
		    break;
		case 1:
		    bodyAnim.setFrame(2);
		    break;
		case 2:
		    bodyAnim.setFrame(2);
		    break;
		case 3:
		    bodyAnim.setFrame(2);
		    break;
		case 4:
		    bodyAnim.setFrame(2);
		    break;
		case 5:
		    bodyAnim.setFrame(2);
		    break;
		}
		break;
	    case 2:
		break;
	    case 3:
		break;
	    }
	    waitTime = 0;
	    break;
	case 4:
	    workAnim.setFrame(1);
	    waitTime = 0;
	    break;
	case 5:
	    workAnim.setFrame(0);
	    break;
	case 6:
	    break;
	case 7:
	    // Speed rises by 5 per pathX. A pathX of 2 gives 20, so hireCost = MathUtil.scalePercent(
	    // cost(0), 20, 500).
	    int speed = 10;
	    if (pathX > 0) {
		speed = 10 + pathX * 5;
	    }
	    hireCost = MathUtil.scalePercent(cost(0), speed, 500);
	    walkAnim.setFrame(0);
	    break;
	case 8: {
	    int variance = 100;
	    // In states 8 to 11, any active match for countWith(1, 2, 0) shortens the duration to 65
	    // percent.
	    if (owner.countWith(1, 2, 0) > 0) {
		variance = 65;
	    }
	    progress = MathUtil.scalePercent(Tables.workDurations[jobType],
		    variance, 0);
	    progressMax = progress;
	    break;
	}
	case 9: {
	    int variance = 100;
	    if (owner.countWith(1, 2, 0) > 0) {
		variance = 65;
	    }
	    progress = MathUtil.scalePercent(
		    Tables.stepDurations[jobType][rank], variance, 0);
	    progressMax = progress;
	    break;
	}
	case 10: {
	    int variance = 100;
	    if (owner.countWith(1, 2, 0) > 0) {
		variance = 65;
	    }
	    // Before level 3 state 10 takes 3000 ms less than its scaled table duration. From level
	    // 3, jobs other than 1 use a fixed 17000 ms.
	    if (owner.level < 3) {
		progress = MathUtil.scalePercent(Tables.upgradeDurations[jobType],
			variance, 0) - 3000;
	    } else if (job == 1) {
		progress = MathUtil.scalePercent(Tables.upgradeDurations[jobType],
			variance, 0);
	    } else {
		progress = MathUtil.scalePercent(17000, variance, 0);
	    }
	    progressMax = progress;
	    break;
	}
	case 11: {
	    int variance = 100;
	    if (owner.countWith(1, 2, 0) > 0) {
		variance = 65;
	    }
	    progress = MathUtil.scalePercent(7000, variance, 0);
	    progressMax = progress;
	    // Entering state 11 clears rank and the three flags, ahead of the init that runs when it
	    // completes.
	    rank = 0;
	    upgraded = false;
	    injured = false;
	    boosted = false;
	    break;
	}
	case 12:
	    // Completion durations are taken from the table as is, with no 65 percent shortening.
	    progress = Tables.completionDurations[jobType];
	    progressMax = Tables.completionDurations[jobType];
	    break;
	case 13:
	    reward = tag;
	    fightAnim.setFrame(0);
	    break;
	case 14:
	    break;
	case 15:
	    break;
	}
    }

    /**
     * rank + offset must be a valid column of houseIncomes[jobType]. marked raises the cost by
     * the 120/100 factor.
     */
    public final int lookupCost(int offset) {
	int cost = Tables.houseIncomes[jobType][rank + offset];
	if (marked) {
	    cost = MathUtil.scalePercent(cost, 120, 100);
	}
	return cost;
    }

    /**
     * Job 0 uses a fixed 25000, job 1 is indexed by rank like lookupCost, job 2 uses
     * businessValues, and job 3 returns 0.
     */
    public final int cost(int offset) {
	int result = 0;
	switch (job) {
	case 0:
	    result = 25000;
	    if (marked) {
		result = MathUtil.scalePercent(25000, 120, 100);
	    }
	    break;
	case 1:
	    result = Tables.houseValues[jobType][rank + offset];
	    if (marked) {
		result = MathUtil.scalePercent(result, 120, 100);
	    }
	    break;
	case 2:
	    result = Tables.businessValues[jobType];
	    if (marked) {
		result = MathUtil.scalePercent(result, 120, 100);
	    }
	    break;
	case 3:
	    break;
	}
	return result;
    }

    final int maxRank() {
	int slots = 4;
	if (!boosted) {
	    slots--;
	}
	return slots;
    }

    final int upgradeCost() {
	int income = Tables.incomes[jobType];

	if (pathY == 3) {
	    income++;
	}

	return income;
    }

    /**
     * pathY 1, 2 and 3 give factors 120, 140 and 160, and any other positive pathY keeps 120. The
     * result is rounded down to a multiple of 10 * 1 / 2, which is 5 in integer arithmetic.
     */
    final int upgradeMaterials() {
	int speed = Tables.speeds[jobType];
	if (pathY > 0) {
	    int factor = 10 * 12;
	    switch (pathY) {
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
	    speed = MathUtil.scalePercent(speed, factor, 10 * 1 / 2);
	}
	return speed;
    }

    /**
     * pairCount is never reset in this class, so a seventh call overruns pairs and throws
     * ArrayIndexOutOfBoundsException.
     */
    final void addPair(int x, int y) {
	pairs[pairCount << 1] = x;
	pairs[(pairCount << 1) + 1] = y;
	pairCount++;
    }

    /**
     * Only states 10 and 11 change the main track. For job 2 types 3 to 5, MathUtil.lookupIndex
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
	    switch (job) {
	    case 0:
		break;
	    case 1:
		bodyAnim.load(jobType, 0);
		bodyAnim.setFrame(1);
		break;
	    case 2:
		switch (jobType) {
		case 0:
		    bodyAnim.load(10, 0);
		    bodyAnim.setMode(0);
		    break;
		case 1:
		    bodyAnim.load(12, 0);
		    bodyAnim.setMode(0);
		    break;
		case 2:
		    bodyAnim.load(11, 0);
		    bodyAnim.setMode(0);
		    break;
		case 3:
		case 4:
		case 5:
		    int type = MathUtil.lookupIndex(owner.level,
			    jobType);
		    switch (type) {
		    case 3:
			bodyAnim.load(13, 0);
			bodyAnim.setMode(0);
			break;
		    case 4:
			bodyAnim.load(14, 0);
			bodyAnim.setMode(0);
			break;
		    case 5:
			bodyAnim.load(15, 0);
			bodyAnim.setMode(0);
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
	    bodyAnim.load(7, 0);
	    bodyAnim.setMode(0);
	    buildAnim.setFrame(0);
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

    // runs a 3600 ms cycle; during its last 250 ms the lift is eased in
    private void advanceClock(int time) {
	// Overshooting 3600 wraps value to 0 rather than carrying the remainder over.
	value += time;
	if (value >= 3600) {
	    value = 0;
	    lift = 0;
	}
	if (value >= 3350) {
	    // At value 3475 the first argument is 250 - 125 = 125, halfway through the 250 ms ramp
	    // toward 180.
	    lift = MathUtil.sineWave(250 - (3600 - value),
		    250, 10 * 18, 4);
	}
    }

    /**
     * readAnim expects exactly this order: sequence, animation, variant bytes, then the int
     * position.
     */
    public static void writeAnimation(DataOutputStream dos, EffectGroup timer)
	    throws IOException {
	dos.writeByte(timer.mode);
	dos.writeByte(timer.animation);
	dos.writeByte(timer.animationVariant);
	dos.writeInt(timer.getTime());
    }

    public static void readAnim(DataInputStream dis, EffectGroup timer)
	    throws IOException {
	byte sequence = dis.readByte();
	byte animation = dis.readByte();
	byte variant = dis.readByte();
	int time = dis.readInt();

	// The animation is set first, then the sequence, then the position, the same order init uses
	// when it builds tracks.
	timer.load(animation, variant);
	timer.setFrame(sequence);
	timer.setTime(time);
    }

    int x;
    int y;
    int type;
    byte job;
    byte jobType;
    byte state;
    int pathX;
    int pathY;
    byte slot;
    int idleTime;
    int waitTime;

    public int stateTime;
    public int stateDuration;
    public int progress;
    int progressMax;
    int cooldown;
    public boolean injured;
    public boolean upgraded;
    public boolean boosted;
    public boolean marked;
    
    /**
     * Only the 40-second timeout in state 4 checks this flag.
     */
    boolean selected;

    

    int counter;

    int pairCount;


    byte pointCount;
    boolean pointedAt;
    int hireCost;
}
