/*
 * Tracks one timed task owned by an ArmyRoster and drives it through numbered states, each with
 * its own animation timers and countdown. initialize resets the task, builds its Backdrop timers
 * and picks a starting state from mode. advance is the per-frame step: it ticks the timers for the
 * current state, counts timed states down and, when one expires, credits the owner's counters and
 * either moves to another state or reinitializes the task. changeState is the single entry point
 * for state changes; it records the previous state, resets the per-state counters and sets each
 * state's duration from Tables. writeTimer and readTimer store and restore a Backdrop as a fixed
 * seven-byte record.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ActionTask {
    int elapsedTicks;
    int unitType;
    int unitLevel;
    /**
     * Index of the current step into the per-subMode step tables; state 9 moves it on when it
     * completes, while initialize and entering state 11 reset it to 0.
     */
    byte stepIndex;
    byte mode;
    byte subMode;
    byte state;
    byte prevState;
    int streak;
    int tier;
    byte target;
    /**
     * Ticks spent in the current state; changeState zeroes it only when the new state differs, so
     * re-entering the same state keeps counting.
     */
    int stateTicks;
    /**
     * Ticks accumulated while the state is 0 or 5; changeState clears it on entering 3 or 4, and
     * on entering 0 from any state other than 0 or 5.
     */
    int stateElapsed;
    public int score;
    public int bonus;
    /**
     * Countdown for the timed states 8 to 12, set by changeState and decreased by advance;
     * totalTime keeps its starting value.
     */
    public int remainingTime;
    int totalTime;
    /**
     * Ticks left before the next budget gain in mode 2, subMode 1; initialize and advance both
     * restart it at 30000.
     */
    int cooldown;
    public boolean isDone;
    public boolean isPaused;
    public boolean hasShield;
    public boolean isElite;
    boolean isBoss;
    int targetValue;
    int waitTicks;
    /**
     * Position within updateSchedule's 3600-tick cycle; changeState zeroes it and powerBonus on
     * every call.
     */
    int ageCounter;
    int powerBonus;
    /**
     * The only timer that always exists; the other timers stay null until initialize finds their
     * GameData id ready.
     */
    public Backdrop mainTimer = new Backdrop();
    public Backdrop dropTimer;
    public Backdrop trainTimer;
    public Backdrop restTimer;
    public Backdrop eventTimer;
    public Backdrop moveTimer;
    public Backdrop workTimer;
    public Backdrop sleepTimer;
    public Backdrop idleTimer;
    public Backdrop breakTimer;
    int lastSeen;
    byte flags;
    byte speedIndex;
    private int pointCount;
    /**
     * Holds x,y pairs at even and odd indices, room for six points.
     */
    private int[] pointBuffer = new int[12];
    boolean isActive;
    /**
     * Set by the constructor and replaced on every initialize call; advance and changeState read
     * its fields and credit its counters.
     */
    private ArmyRoster owner;

    public ActionTask(ArmyRoster owner) {
        this.owner = owner;
    }

    /**
     * Resets the task for a unit and selects its starting state; advance calls it again when
     * states 10 and 11 complete, which rebuilds the optional timers and clears the step index and
     * the pause, done and shield flags while leaving tier, streak and isBoss untouched.
     */
    final void initialize(int unitType, int unitLevel, byte mode, byte subMode, byte defaultState, boolean isElite, ArmyRoster owner) {
        this.unitType = unitType;
        this.unitLevel = unitLevel;
        this.mode = mode;
        this.subMode = subMode;
        this.remainingTime = 0;
        this.cooldown = 30000;
        this.owner = owner;
        this.stepIndex = 0;
        this.target = -1;
        this.isPaused = false;
        this.isDone = false;
        this.hasShield = false;
        this.isElite = isElite;
        // Each optional timer gets a fresh Backdrop only when GameData.isReady is true for its id;
        // otherwise the field keeps whatever it held before, which is null on the first call.
        if(GameData.isReady(19)) {
            this.dropTimer = new Backdrop();
            this.dropTimer.init(19, 0);
            this.dropTimer.setMode(0);
        }

        if(GameData.isReady(18)) {
            this.eventTimer = new Backdrop();
            this.eventTimer.init(18, 0);
            this.eventTimer.setMode(0);
        }

        if(GameData.isReady(17)) {
            this.restTimer = new Backdrop();
            this.restTimer.init(17, 0);
            this.restTimer.setMode(0);
        }

        if(GameData.isReady(20)) {
            this.moveTimer = new Backdrop();
            this.moveTimer.init(20, 0);
            this.moveTimer.setMode(0);
        }

        // From here on the timers are also started at once, while the four above are only set up.
        if(GameData.isReady(24)) {
            this.trainTimer = new Backdrop();
            this.trainTimer.init(24, 0);
            this.trainTimer.setMode(0);
            this.trainTimer.start();
        }

        if(GameData.isReady(22)) {
            this.workTimer = new Backdrop();
            this.workTimer.init(22, 0);
            this.workTimer.setMode(2);
            this.workTimer.start();
        }

        if(GameData.isReady(21)) {
            this.breakTimer = new Backdrop();
            this.breakTimer.init(21, 0);
            this.breakTimer.setMode(0);
            this.breakTimer.start();
        }

        if(GameData.isReady(16)) {
            this.sleepTimer = new Backdrop();
            this.sleepTimer.init(16, 0);
            this.sleepTimer.setMode(0);
            this.sleepTimer.start();
        }

        // sleepTimer and idleTimer share id 16 and differ only in mode, 0 versus 1.
        if(GameData.isReady(16)) {
            this.idleTimer = new Backdrop();
            this.idleTimer.init(16, 0);
            this.idleTimer.setMode(1);
            this.idleTimer.start();
        }

        // Mode 0 loads id 6 and enters state 3 only when defaultState is 3, else state 2; mode 1
        // loads subMode as the id and enters defaultState as given; modes 2 and 3 enter state 1
        // with mainTimer unchanged; any other mode changes neither. changeState reads the old
        // state as prevState, so a reinitialize from state 10 also resets breakTimer's mode.
        switch(mode) {
            case 0:
                this.mainTimer.init(6, 0);
                if(defaultState == 3) {
                    this.changeState((byte)3, 0);
                } else {
                    this.changeState((byte)2, 0);
                }
                break;
            case 1:
                this.mainTimer.init(subMode, 0);
                this.changeState(defaultState, 0);
                break;
            case 2:
            case 3:
                this.changeState((byte)1, 0);
        }

    }

    /**
     * Per-frame update: ticks the main timer and the state counters, runs the mode 2 budget step,
     * then handles the current state, where timed states count remainingTime down and act once it
     * reaches zero or below.
     */
    public final void advance(int ticks) {
        this.mainTimer.tick(ticks);
        this.stateTicks += ticks;
        if(this.state == 0 || this.state == 5) {
            this.stateElapsed += ticks;
        }

        // Mode 2 has no break, so after the budget step it falls through into the state handling
        // under default.
        switch(this.mode) {
            case 2:
                switch(this.subMode) {
                    case 1:
                        this.cooldown -= ticks;
                        if(this.cooldown <= 0) {
                            // More matching entries give a smaller divisor: 1 gives 10, 2 gives 6,
                            // 3 gives 4, 4 gives 3, and 0 or 5 to 10 give 2, while more than 10
                            // forces 1. For example, 3 entries pass 4 with the budget to
                            // DisplayUtil.percentOf.
                            int count = this.owner.countByTypeAndFlag((byte)2, (byte)1);
                            int divisor;
                            switch(count) {
                                case 1:
                                    divisor = 10;
                                    break;
                                case 2:
                                    divisor = 6;
                                    break;
                                case 3:
                                    divisor = 4;
                                    break;
                                case 4:
                                    divisor = 3;
                                    break;
                                default:
                                    divisor = 2;
                            }

                            if(count > 10) {
                                divisor = 1;
                            }

                            // The gain never drops below 50, however small the budget.
                            int gain = DisplayUtil.percentOf(this.owner.budget, divisor, 100);
                            if(gain < 50) {
                                gain = 50;
                            }

                            // A paused task still uses up and restarts its cooldown but adds
                            // nothing to the budget.
                            if(!this.isPaused) {
                                this.owner.budget += gain;
                            }

                            // The restart ignores how far below zero the cooldown went, so
                            // overshoot ticks are not carried over.
                            this.cooldown = 30000;
                            this.sleepTimer.setMode(0);
                        }
                }
            default:
                // Each state ticks only the timers it uses; state 2 and unlisted values do nothing
                // more.
                switch(this.state) {
                    case 0:
                        this.workTimer.tick(ticks);
                        this.breakTimer.tick(ticks);
                        if(this.sleepTimer != null) {
                            this.sleepTimer.tick(ticks);
                        }

                        if(this.idleTimer != null) {
                            this.idleTimer.tick(ticks);
                            return;
                        }
                        break;
                    case 1:
                        this.breakTimer.tick(ticks);
                        if(this.sleepTimer != null) {
                            this.sleepTimer.tick(ticks);
                        }

                        if(this.idleTimer != null) {
                            this.idleTimer.tick(ticks);
                            return;
                        }
                        break;
                    case 2:
                    default:
                        break;
                    case 3:
                        if(this.idleTimer != null) {
                            this.idleTimer.tick(ticks);
                            return;
                        }
                        break;
                    case 4:
                        // State 4 times out into state 3 after 40000 ticks for a unit that is
                        // neither elite nor boss, or after 60000 ticks for an elite one, unless
                        // owner.slotA is 1; a boss that is not elite never times out here.
                        if(this.stateTicks > 40000 && !this.isElite && !this.isBoss && this.owner.slotA != 1) {
                            this.changeState((byte)3, 0);
                            return;
                        }

                        if(this.stateTicks > 60000 && this.isElite && this.owner.slotA != 1) {
                            this.changeState((byte)3, 0);
                            return;
                        }

                        // No break: state 4 falls into case 5 and also ticks restTimer.
                        this.updateSchedule(ticks);
                    case 5:
                        this.restTimer.tick(ticks);
                        return;
                    case 6:
                        this.dropTimer.tick(ticks);
                        this.updateSchedule(ticks);
                        if(Config.isAlternateMode) {
                            return;
                        }
                        break;
                    case 7:
                        this.trainTimer.tick(ticks);
                        this.updateSchedule(ticks);
                        if(Config.isAlternateMode) {
                            return;
                        }
                        break;
                    case 8:
                        this.workTimer.tick(ticks);
                        // Any overshoot below zero simply ends the state on this frame.
                        this.remainingTime -= ticks;
                        if(this.remainingTime <= 0) {
                            // getReward reads tier before it is cleared, so a tier 3 task still
                            // earns its extra point; only mode 1 earns a reward here.
                            if(this.mode == 1) {
                                this.owner.limitQ += this.getReward();
                                this.tier = 0;
                            }

                            // changeState zeroes ageCounter and powerBonus, so the updateSchedule
                            // call below starts a fresh cycle with this frame's ticks.
                            this.changeState((byte)0, 0);
                            this.owner.valueS++;
                        }

                        this.updateSchedule(ticks);
                        return;
                    case 9:
                        this.workTimer.tick(ticks);
                        this.remainingTime -= ticks;
                        if(this.remainingTime <= 0) {
                            if(this.mode == 1) {
                                // The reward is indexed by the step just finished; stepIndex is
                                // only incremented after changeState, whose state 0 branch does
                                // not read it.
                                this.owner.limitQ += Tables.stepRewards[this.subMode][this.stepIndex];
                            }

                            this.changeState((byte)0, 0);
                            ++this.stepIndex;
                            this.isDone = false;
                            this.owner.valueU++;
                        }

                        return;
                    case 10:
                        this.workTimer.tick(ticks);
                        this.remainingTime -= ticks;
                        if(this.remainingTime <= 0) {
                            if(this.mode == 1) {
                                this.owner.limitQ += Tables.rewardA[this.subMode];
                                // Completing state 10 reinitializes the task in place: mode 1
                                // stays mode 1 and starts in state 0, while every other mode
                                // becomes mode 2 and, through initialize, starts in state 1.
                                this.initialize(this.unitType, this.unitLevel, (byte)1, this.subMode, (byte)0, this.isElite, this.owner);
                            } else {
                                this.owner.limitQ += Tables.rewardB[this.subMode];
                                this.initialize(this.unitType, this.unitLevel, (byte)2, this.subMode, (byte)1, this.isElite, this.owner);
                            }

                            this.owner.valueO++;
                        }

                        return;
                    case 11:
                        this.workTimer.tick(ticks);
                        this.remainingTime -= ticks;
                        if(this.remainingTime <= 0) {
                            if(this.mode == 1) {
                                // Mode 1 draws both gains from the A tables, every other mode from
                                // the B tables.
                                this.owner.limitQ += Tables.goldA[this.subMode];
                                this.owner.limitR += Tables.foodA[this.subMode];
                            } else {
                                this.owner.limitQ += Tables.goldB[this.subMode];
                                this.owner.limitR += Tables.foodB[this.subMode];
                            }

                            this.owner.valueP++;
                            // The task restarts as mode 0; defaultState 2 is not 3, so initialize
                            // enters state 2.
                            this.initialize(this.unitType, this.unitLevel, (byte)0, this.subMode, (byte)2, this.isElite, this.owner);
                        }

                        // moveTimer ticks on every frame of state 11, and after a reinitialize it
                        // ticks whichever object initialize left in the field.
                        this.moveTimer.tick(ticks);
                        return;
                    case 12:
                        this.workTimer.tick(ticks);
                        this.remainingTime -= ticks;
                        if(this.remainingTime <= 0) {
                            this.changeState((byte)0, 0);
                            // isDone is set after changeState and stays true until initialize, a
                            // state 9 completion or entering state 11 clears it.
                            this.isDone = true;
                            this.owner.valueQ++;
                            this.owner.limitQ += Tables.goldC[this.subMode];
                        }

                        return;
                    case 13:
                        // State 13 hands over to state 5 after 25000 ticks, but only outside
                        // alternate mode and when owner.slotA is at least 3.
                        if(this.stateTicks > 25000 && !Config.isAlternateMode && this.owner.slotA >= 3) {
                            this.changeState((byte)5, 0);
                            return;
                        }

                        // A finished eventTimer of kind 0 switches to kind 1 before this frame's
                        // tick.
                        if(this.eventTimer.kind == 0 && this.eventTimer.isFinished()) {
                            this.eventTimer.setKind(1);
                        }

                        this.eventTimer.tick(ticks);
                        this.updateSchedule(ticks);
                }
        }

    }

    /**
     * Central state transition used by initialize and advance: it records the old state, resets
     * the per-state counters and sets up timers or the countdown for the new state; value matters
     * only for state 13.
     */
    public final void changeState(byte newState, int value) {
        this.prevState = this.state;
        this.state = newState;
        if(this.state != this.prevState) {
            this.stateTicks = 0;
        }

        // Entering 0 from 5 or from 0 keeps stateElapsed, so time spent moving between those two
        // states adds up.
        if(this.state == 0 && this.prevState != 5 && this.prevState != 0) {
            this.stateElapsed = 0;
        }

        this.ageCounter = 0;
        this.powerBonus = 0;
        switch(newState) {
            case 0:
            case 1:
            case 2:
                // Leaving 9 resets workTimer's mode and leaving 10 resets breakTimer's, before the
                // main timer kind is chosen by mode.
                if(this.prevState == 9) {
                    this.workTimer.setMode(0);
                }

                if(this.prevState == 10) {
                    this.breakTimer.setMode(0);
                }

                // Modes 0 and 1 set kind 0; mode 2 sets kind 1 for subModes 0 to 5 and leaves
                // other subModes alone; mode 3 changes nothing.
                switch(this.mode) {
                    case 0:
                        this.mainTimer.setKind(0);
                        break;
                    case 1:
                        this.mainTimer.setKind(0);
                        return;
                    case 2:
                        switch(this.subMode) {
                            case 0:
                                this.mainTimer.setKind(1);
                                return;
                            case 1:
                                this.mainTimer.setKind(1);
                                return;
                            case 2:
                                this.mainTimer.setKind(1);
                                return;
                            case 3:
                                this.mainTimer.setKind(1);
                                return;
                            case 4:
                                this.mainTimer.setKind(1);
                                return;
                            case 5:
                                this.mainTimer.setKind(1);
                            default:
                                return;
                        }
                    case 3:
                        return;
                }
                return;
            // Mode 0 sets kind 1, mode 1 sets mode 2 on the main timer for subModes 0 to 5, and
            // other combinations leave the main timer as it is.
            case 3:
                switch(this.mode) {
                    case 0:
                        this.mainTimer.setKind(1);
                        break;
                    case 1:
                        switch(this.subMode) {
                            case 0:
                                this.mainTimer.setMode(2);
                                break;
                            case 1:
                                this.mainTimer.setMode(2);
                                break;
                            case 2:
                                this.mainTimer.setMode(2);
                                break;
                            case 3:
                                this.mainTimer.setMode(2);
                                break;
                            case 4:
                                this.mainTimer.setMode(2);
                                break;
                            case 5:
                                this.mainTimer.setMode(2);
                        }
                }

                this.stateElapsed = 0;
                return;
            case 4:
                this.restTimer.setMode(1);
                this.stateElapsed = 0;
                return;
            case 5:
                this.restTimer.setMode(0);
                return;
            case 6:
                return;
            case 7:
                // waitTicks scales the mode's current-step duration by base, which grows by 5 per
                // streak: streak 0 gives 10, streak 2 gives 20.
                int base = 10;
                if(this.streak > 0) {
                    base = 5 * this.streak + 10;
                }

                int total = this.getDuration(0);
                this.waitTicks = DisplayUtil.percentOf(total, base, 500);
                this.trainTimer.setMode(0);
                return;
            case 8:
                base = 100;
                // States 8 to 11 scale their duration with base 100, reduced to 65 when
                // owner.countMatching(1, 2, 0) finds at least one entry.
                if(this.owner.countMatching(1, 2, 0) > 0) {
                    base = 65;
                }

                this.remainingTime = DisplayUtil.percentOf(Tables.durationA[this.subMode], base, 0);
                this.totalTime = this.remainingTime;
                return;
            case 9:
                base = 100;
                if(this.owner.countMatching(1, 2, 0) > 0) {
                    base = 65;
                }

                // Reads the current stepIndex, which state 9's completion advances for the next
                // run.
                this.remainingTime = DisplayUtil.percentOf(Tables.durationGrid[this.subMode][this.stepIndex], base, 0);
                this.totalTime = this.remainingTime;
                return;
            case 10:
                base = 100;
                if(this.owner.countMatching(1, 2, 0) > 0) {
                    base = 65;
                }

                // Below slotA 3, 3000 is taken off the scaled time; a scaled value of 3000 or less
                // leaves remainingTime at zero or below, so the next advance completes the state
                // at once. At slotA 3 or more, mode 1 uses durationB and other modes a fixed
                // 17000.
                if(this.owner.slotA < 3) {
                    this.remainingTime = DisplayUtil.percentOf(Tables.durationB[this.subMode], base, 0) - 3000;
                } else if(this.mode == 1) {
                    this.remainingTime = DisplayUtil.percentOf(Tables.durationB[this.subMode], base, 0);
                } else {
                    this.remainingTime = DisplayUtil.percentOf(17000, base, 0);
                }

                this.totalTime = this.remainingTime;
                return;
            case 11:
                base = 100;
                if(this.owner.countMatching(1, 2, 0) > 0) {
                    base = 65;
                }

                // State 11 scales a fixed 7000 and also clears the step index and the pause, done
                // and shield flags.
                this.remainingTime = DisplayUtil.percentOf(7000, base, 0);
                this.totalTime = this.remainingTime;
                this.stepIndex = 0;
                this.isPaused = false;
                this.isDone = false;
                this.hasShield = false;
                return;
            case 12:
                // State 12 takes its duration straight from durationC, without the base reduction.
                this.remainingTime = Tables.durationC[this.subMode];
                this.totalTime = Tables.durationC[this.subMode];
                return;
            case 13:
                // value is stored only here; every other state ignores it.
                this.targetValue = value;
                this.eventTimer.setMode(0);
                return;
        }
    }

    /**
     * Looks up the duration offset steps from the current one for this subMode and passes it to
     * DisplayUtil.percentOf with 120 for elite units; stepIndex plus offset must stay within the
     * table row.
     */
    public final int getStepDuration(int offset) {
        int total = Tables.stepDurations[this.subMode][this.stepIndex + offset];
        if(this.isElite) {
            total = DisplayUtil.percentOf(total, 120, 100);
        }

        return total;
    }

    /**
     * Same elite scaling as getStepDuration, but the base depends on mode: 25000 for mode 0, the
     * per-step table for mode 1, the per-subMode table for mode 2, and 0 for any other mode.
     */
    public final int getDuration(int offset) {
        int total = 0;
        switch(this.mode) {
            case 0:
                total = 25000;
                if(this.isElite) {
                    total = DisplayUtil.percentOf(25000, 120, 100);
                }
                break;
            case 1:
                total = Tables.durations[this.subMode][this.stepIndex + offset];
                if(this.isElite) {
                    total = DisplayUtil.percentOf(total, 120, 100);
                }
                break;
            case 2:
                total = Tables.baseDuration[this.subMode];
                if(this.isElite) {
                    total = DisplayUtil.percentOf(total, 120, 100);
                }
        }

        return total;
    }

    /**
     * Four with a shield, three without.
     */
    final int getSlotCount() {
        int count = 4;
        if(!this.hasShield) {
            --count;
        }

        return count;
    }

    /**
     * Base reward for the subMode, plus one at tier 3 only.
     */
    final int getReward() {
        int reward = Tables.rewardBase[this.subMode];
        if(this.tier == 3) {
            ++reward;
        }

        return reward;
    }

    /**
     * Tier 1 uses 120, tier 2 uses 140 and tier 3 uses 160; any other positive tier keeps the
     * default 120, and tier 0 or below returns the base price unscaled.
     */
    final int getPrice() {
        int price = Tables.priceBase[this.subMode];
        if(this.tier > 0) {
            int pct = 120;
            switch(this.tier) {
                case 1:
                    pct = 120;
                    break;
                case 2:
                    pct = 140;
                    break;
                case 3:
                    pct = 160;
            }

            price = DisplayUtil.percentOf(price, pct, 5);
        }

        return price;
    }

    /**
     * Appends one x,y pair at index 2 * pointCount; nothing in this class resets pointCount, so
     * the 12-int buffer takes six points and a seventh call indexes past its end.
     */
    final void recordPoint(int x, int y) {
        this.pointBuffer[this.pointCount << 1] = x;
        this.pointBuffer[(this.pointCount << 1) + 1] = y;
        ++this.pointCount;
    }

    /**
     * Reloads the main timer for the action that follows the current state; only states 10 and 11
     * do anything.
     */
    final void queueNextAction() {
        switch(this.state) {
            case 10:
                // Mode 1 loads the subMode id with mode 1; mode 2 maps subModes 0, 1 and 2 to ids
                // 10, 12 and 11, and subModes 3 to 5 to id 13, 14 or 15 by the level
                // DisplayUtil.mapLevel returns, leaving the timer unchanged for any other level;
                // mode 3 does nothing.
                switch(this.mode) {
                    case 1:
                        this.mainTimer.init(this.subMode, 0);
                        this.mainTimer.setMode(1);
                        break;
                    case 2:
                        switch(this.subMode) {
                            case 0:
                                this.mainTimer.init(10, 0);
                                this.mainTimer.setKind(0);
                                break;
                            case 1:
                                this.mainTimer.init(12, 0);
                                this.mainTimer.setKind(0);
                                break;
                            case 2:
                                this.mainTimer.init(11, 0);
                                this.mainTimer.setKind(0);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                switch(DisplayUtil.mapLevel(this.owner.slotA, this.subMode)) {
                                    case 3:
                                        this.mainTimer.init(13, 0);
                                        this.mainTimer.setKind(0);
                                        break;
                                    case 4:
                                        this.mainTimer.init(14, 0);
                                        this.mainTimer.setKind(0);
                                        break;
                                    case 5:
                                        this.mainTimer.init(15, 0);
                                        this.mainTimer.setKind(0);
                                }
                        }
                    case 3:
                }
                break;
            // State 11 always loads id 7 and resets moveTimer's mode, whatever the mode.
            case 11:
                this.mainTimer.init(7, 0);
                this.mainTimer.setKind(0);
                this.moveTimer.setMode(0);
        }

    }

    // Cycles every 3600 ticks; the bonus is computed during the last 250 ticks of each cycle.
    private void updateSchedule(int ticks) {
        this.ageCounter += ticks;
        if(this.ageCounter >= 3600) {
            // The counter restarts at 0 instead of keeping the overshoot past 3600.
            this.ageCounter = 0;
            this.powerBonus = 0;
        }

        if(this.ageCounter >= 3350) {
            // The first scaleValue argument runs from 0 at ageCounter 3350 to 249 at 3599; for
            // example, 3475 gives 250 - 125 = 125.
            this.powerBonus = DisplayUtil.scaleValue(250 - (3600 - this.ageCounter), 250, 180, 4);
        }

    }

    /**
     * Writes kind, paramA and paramB as one byte each and then the value as an int, seven bytes in
     * all; readTimer expects exactly this order.
     */
    public static void writeTimer(DataOutputStream stream, Backdrop timer) throws IOException {
        stream.writeByte(timer.kind);
        stream.writeByte(timer.paramA);
        stream.writeByte(timer.paramB);
        stream.writeInt(timer.getValue());
    }

    /**
     * Reads the same seven bytes back and applies them to the given timer through init, setKind
     * and setValue; the stream must be positioned at a record written by writeTimer.
     */
    public static void readTimer(DataInputStream stream, Backdrop timer) throws IOException {
        byte kind = stream.readByte();
        byte paramA = stream.readByte();
        byte paramB = stream.readByte();
        int value = stream.readInt();
        timer.init(paramA, paramB);
        timer.setKind(kind);
        timer.setValue(value);
    }
}
