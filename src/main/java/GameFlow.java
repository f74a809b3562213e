/*
 * Runs the game's startup and menu screens as a static state machine, then hands control to a
 * Scene once the state reaches 100 or more. update(delta) reads input and timers for the current
 * state and picks a next state; setState runs the exit step for the old state, may redirect the
 * requested state, then runs its entry step. paint draws per state, then draws the Screen and the
 * menu widget. The menu widget is held in frameData, created and driven through Bridge.invoke, and
 * states can be pushed on a small back stack (stackData, stackDepth) that state 1 pops.
 */
import javax.microedition.lcdui.Graphics;

public final class GameFlow {
    public static Layer backLayer;
    /**
     * Menu widget handle returned by Bridge.invoke; while non-null, update forwards the frame
     * delta to it and paint draws it, and confirm input reads the chosen id through it.
     */
    private static Object[] frameData;
    public static Layer mainLayer;
    public static final String[] messages = new String[4];
    public static int state;
    public static String title;
    static boolean unlockedA;
    static boolean unlockedB;
    static boolean unlockedC;
    private static int altNextState;
    private static int baseY;
    private static int offsetY;
    private static int baseX;
    private static int drawX;
    private static int drawY;
    /**
     * Frame list reused by the splash sequence (states 9 to 11), the image sequence of state 14
     * and loadResources.
     */
    private static Sprite[] images;
    private static int loadedCount;
    private static int imageIndex;
    /**
     * Counts frames in state 10 but accumulates milliseconds in state 13, where it drives the line
     * fade in paint.
     */
    private static int counter;
    static int pendingCode;
    public static int pendingKey;
    private static Sprite currentImage;
    /**
     * Set when the prompt choice is id 570360823; states 7 and 8 copy it into Display.soundOn.
     */
    private static boolean pendingFlag;
    private static Sprite splash;
    public static Scene sceneView;
    private static int nextState;
    private static int fallbackState;
    /**
     * Back stack of packed entries; its capacity is ten, so an eleventh push indexes past the
     * array.
     */
    private static int[] stackData;
    private static int stackDepth;

    public static void setState(int newState) {
        int selected = 0;
        // Exit step for the state being left: state 25 resets the prompt targets so a later prompt
        // starts from altNextState 0 and nextState 1.
        switch (GameFlow.state) {
            case 19:
                GameCore.saveSettings();
                break;
            case 25:
                GameFlow.messages[0] = null;
                GameFlow.altNextState = 0;
                GameFlow.nextState = 1;
                break;
            default:
                break;
        }
        int inputMode = 0;
        switch (newState) {
            case 1: {
                // stack entries hold the state in the low 16 bits and the menu selection above
                int entry = GameFlow.stackData[--GameFlow.stackDepth];
                newState = entry & 0xffff;
                selected = entry >>> 16;
                break;
            }
            // States 6, 27 and 29 are not shown directly but become the yes/no prompt 25, with the
            // targets for each answer stored in altNextState and nextState.
            case 6:
                GameFlow.altNextState = 7;
                GameFlow.nextState = 8;
                GameFlow.messages[0] = Resources.text(570360774);
                newState = 25;
                break;
            case 14:
                // Each entry into 14 advances to the next image, and once the list is used up the
                // sequence is released and control moves to state 17.
                if (GameFlow.imageIndex < GameFlow.images.length) {
                    GameFlow.currentImage = GameFlow.images[GameFlow.imageIndex];
                    ++GameFlow.imageIndex;
                    break;
                }
                GameFlow.images = null;
                GameFlow.imageIndex = 0;
                GameFlow.currentImage = null;
                newState = 17;
                Screen.reset(17);
                break;
            case 20:
                // Clears storage slots 0 to 3, then returns through the back stack via state 1.
                for (int i = 0; i < 4; ++i) {
                    Storage.clear(i);
                }
                newState = 1;
                break;
            case 27:
                GameFlow.title = GameCore.infoTitle;
                GameFlow.messages[0] = GameCore.infoText;
                GameFlow.altNextState = 31;
                GameFlow.nextState = GameFlow.fallbackState;
                newState = 25;
                break;
            case 29:
                // Only type code "2" gets the prompt; any other value skips straight to state 30.
                if ("2".equals(GameCore.typeCode)) {
                    GameFlow.title = GameCore.altTitle;
                    GameFlow.messages[0] = Resources.text(570360822);
                    GameFlow.altNextState = 31;
                    newState = 25;
                    break;
                }
                newState = 30;
                break;
            default:
                break;
        }
        // Scene states clear the back stack; the scene is entered with mode 1 when leaving state
        // 30 or 25 and with mode 6 otherwise.
        if (newState >= 100) {
            GameFlow.stackDepth = 0;
            if (GameFlow.state != 30 && GameFlow.state != 25) {
                GameFlow.sceneView.enter(6);
            } else {
                GameFlow.sceneView.enter(1);
            }
        } else {
            switch (newState) {
                case 4: {
                    // Language menu: the int array passed here holds two random language indexes,
                    // -1 in slot 2, which makes menuLabels use the language names, and the
                    // selection in slot 3, where update later reads the chosen index.
                    GameFlow.mainLayer = new Layer(144119474503549902L);
                    GameFlow.backLayer = new Layer(144119461618648011L);
                    Screen.layer = GameFlow.mainLayer;
                    fill(GameCore.centerX, GameCore.originY, 0, 240);
                    GameFlow.frameData = Bridge.invoke(0, 0, new Object[] { Resources.languageIds, new int[] { MathUtil.random(Resources.languageIds.length), MathUtil.random(Resources.languageIds.length), -1, selected }, null }, null);
                    inputMode = 1;
                    break;
                }
                case 9: {
                    Screen.active = false;
                    int height = GameFlow.splash.getHeight();
                    GameFlow.images = new Sprite[3];
                    // Two Sprite views of the splash built with 60 and 79, plus the full splash,
                    // form the three frames that state 10 steps through by counter.
                    GameFlow.images[0] = new Sprite(GameFlow.splash, 0, 60, height);
                    GameFlow.images[1] = new Sprite(GameFlow.splash, 0, 79, height);
                    GameFlow.images[2] = GameFlow.splash;
                    GameFlow.counter = 0;
                    // offsetY and baseY hold the vertical offset and baseX the horizontal one. For
                    // example, a screen 240 wide and a splash 200 wide give baseX 20.
                    GameFlow.offsetY = (GameCore.screenHeight - height) / 2;
                    GameFlow.baseX = (GameCore.screenWidth - GameFlow.splash.getWidth()) / 2;
                    GameFlow.baseY = GameFlow.offsetY;
                    Display.play(184550389, false);
                    break;
                }
                case 10:
                    GameFlow.counter = 0;
                    GameFlow.drawX = GameFlow.baseX;
                    GameFlow.drawY = GameFlow.baseY;
                    Timer.reset();
                    break;
                case 11:
                    // Shows the whole splash and arms timer 1 for 800 ms, after which update moves
                    // on to loading.
                    GameFlow.currentImage = GameFlow.splash;
                    Timer.start(1, 800);
                    break;
                case 12:
                    GameCore.startLoading();
                    break;
                case 13:
                    GameFlow.counter = 0;
                    Screen.active = false;
                    // Timer 1 bounds the fade to 1000 ms, and counter restarts at 0 so the fade
                    // lines in paint begin at one per band.
                    Timer.start(1, 1000);
                    Display.stop();
                    break;
                case 14:
                    if (GameFlow.currentImage != null) {
                        Screen.setArea(GameCore.centerX, GameCore.originY, 0, 0, 240);
                        Screen.showImage(GameFlow.currentImage);
                    }
                    break;
                case 23:
                    // Uses up one allowed play when the limit applies, and persists it as one
                    // byte, so only the low 8 bits of remaining are stored.
                    if (GameCore.flags[2] && GameCore.limit > 0) {
                        --GameCore.remaining;
                        Storage.write(2, 1, new byte[] { (byte) GameCore.remaining });
                    }
                    GameFlow.stackDepth = 0;
                    Input.lastKeys = 0;
                    break;
                case 25: {
                    String text = GameFlow.messages[0];
                    String first = text;
                    String second = null;
                    int separator;
                    // Splits at the first '|': "Save?|Yes or no" gives messages[1] "Save?" and
                    // messages[2] "Yes or no"; without a separator messages[2] is null.
                    if (text != null && (separator = text.indexOf('|')) != -1) {
                        first = text.substring(0, separator);
                        second = text.substring(separator + 1);
                    }
                    GameFlow.messages[1] = first;
                    GameFlow.messages[2] = second;
                    int yesId = 570360819;
                    int noId = 570360823;
                    fill(GameCore.centerX, GameCore.originY, GameCore.screenWidth / 3, 176);
                    // Label ids -1 and -2 resolve in menuLabels to messages[1] and messages[2],
                    // the two halves split above.
                    GameFlow.frameData = Bridge.invoke(0, 0, new Object[] { new int[] { yesId, noId }, new int[] { 3, 3, -6, selected }, new int[] { -1, -2 } }, null);
                    inputMode = 1;
                    break;
                }
                case 26: {
                    String[] values = { String.valueOf(GameCore.remaining), String.valueOf(GameCore.playTime / 1000) };
                    String text = StringUtil.replace(GameCore.limitText, "|", "\n");
                    // Replaces %0s with remaining and %1s with whole seconds of playTime. With
                    // remaining 3 and playTime 4500, "Left %0s|Time %1s%s" becomes "Left 3\nTime
                    // 4s", the last replace turning the leftover %s into "s".
                    for (int i = 0; i < values.length; ++i) {
                        text = StringUtil.replace(text, new StringBuffer().append("%").append(i).append("s").toString(), values[i]);
                    }
                    String result = StringUtil.replace(text, "%s", "s");
                    Screen.setArea(GameCore.centerX, GameCore.originY, 0, 0, 240);
                    Screen.showText(result);
                    inputMode = 1;
                    break;
                }
                case 27: {
                    String text = StringUtil.replace(GameCore.infoText, "|", "\n");
                    Screen.setArea(GameCore.centerX, GameCore.originY, 0, 0, 240);
                    Screen.showText(text);
                    GameFlow.stackDepth = 0;
                    inputMode = 1;
                    break;
                }
                case 28: {
                    String text = StringUtil.replace(null, "|", "\n");
                    Screen.setArea(GameCore.centerX, GameCore.originY, 0, 0, 240);
                    Screen.showText(text);
                    GameFlow.stackDepth = 0;
                    inputMode = 1;
                    break;
                }
                case 30: {
                    String text = StringUtil.replace(Resources.text(570360790), "|", "\n");
                    // The prompt title fills the %0s slot of the resource text.
                    String result = StringUtil.replace(text, "%0s", GameFlow.title);
                    Screen.setArea(GameCore.centerX, GameCore.originY, 0, 0, 240);
                    Screen.showText(result);
                    break;
                }
                case 31:
                case 33:
                    Screen.active = false;
                    GameFlow.stackDepth = 0;
                    break;
                default:
                    break;
            }
            // Bit 2 of the input mode is set whenever there is an entry to go back to.
            if (GameFlow.stackDepth > 0) {
                inputMode |= 2;
            }
            Input.setMode(inputMode);
            Screen.changed = true;
            GameCore.dirty = true;
        }
        // When the resolved state is still 1, for example after state 20 or a popped entry holding
        // 1, the call repeats to pop another entry; state keeps its old value until the inner call
        // assigns it.
        if (newState == 1) {
            setState(newState);
            return;
        }
        GameFlow.state = newState;
    }

    /**
     * Flips sound and saves settings before acting, so the saved value is the new one; turning it
     * off stops playback, turning it on plays a sound.
     */
    public static void toggleSound(boolean value) {
        boolean wasOn = Display.soundOn;
        Display.soundOn = !wasOn;
        GameCore.saveSettings();
        if (wasOn) {
            Display.stop();
            return;
        }
        Display.play(184549633, false);
    }

    /**
     * Loads the resource pack, then decodes every listed image with caching enabled, advancing
     * Screen.progress through 20, 50, 70 and 100 as each stage completes; loadedCount tracks how
     * many images are done.
     */
    public static void loadResources() {
        Sleeper.sleep(20L);
        int[] pack = Resources.ids(623051705);
        int[] imageIds = Resources.ids(623051706);
        GameFlow.loadedCount = 0;
        Resources.loadPack(pack);
        Resources.caching = true;
        Screen.progress = 20;
        GameFlow.images = new Sprite[imageIds.length];
        for (int i = 0; i < imageIds.length; ++i) {
            byte[] data = Assets.load(imageIds[i]);
            GameFlow.images[i] = new Sprite(data);
            ++GameFlow.loadedCount;
        }
        Screen.progress = 50;
        Resources.caching = false;
        Loader.load();
        Screen.progress = 70;
        GameFlow.sceneView = new Scene();
        Screen.progress = 100;
        Scene.init();
    }

    /**
     * Label callback for the menu widget: action 0 returns one label per id in args[0], and action
     * 1 returns the two strings for the id pair in args[5], or null when it is absent; other
     * actions return null.
     */
    public static Object[] menuLabels(int id, int action, Object[] args) {
        if (action == 0) {
            int source = ((int[]) args[1])[2];
            int[] ids = (int[]) args[0];
            int length = ids.length;
            String[] labels = new String[length];
            for (int i = 0; i < length; ++i) {
                String label = null;
                // Slot 2 of the int array at -1 marks the language menu; a null language name
                // still falls back to the id's text.
                if (source == -1) {
                    label = Resources.languageNames[i];
                }
                if (label == null) {
                    // negative ids refer to entries of messages
                    int textId = ids[i];
                    label = textId >= 0 ? Resources.text(textId) : GameFlow.messages[-textId];
                }
                labels[i] = label;
            }
            return labels;
        }
        if (action == 1) {
            Object value = args[5];
            if (value == null) {
                return null;
            }
            int[] pair = (int[]) value;
            int firstId = pair[0];
            int secondId = pair[1];
            // Non-negative ids are resource texts, negative ones index messages, so -2 yields
            // messages[2].
            String first = firstId >= 0 ? Resources.text(firstId) : GameFlow.messages[-firstId];
            String second = secondId >= 0 ? Resources.text(secondId) : GameFlow.messages[-secondId];
            return new String[] { first, second };
        }
        return null;
    }

    public static void paint(Graphics graphics) {
        // Scene states draw only the scene here; the Screen and the menu widget are drawn after
        // the switch in every state.
        if (GameFlow.state >= 100) {
            if (GameFlow.sceneView != null) {
                GameFlow.sceneView.paint(graphics);
            }
        } else {
            switch (GameFlow.state) {
                // States 2, 3 and 5 draw a plain "..." placeholder centred over the background
                // while setup runs.
                case 2:
                case 3:
                case 5:
                    Background.resetClip(graphics);
                    Background.paint(graphics);
                    graphics.setColor(16777215);
                    graphics.drawString("...", GameCore.centerX, GameCore.screenHeight / 2, 17);
                    break;
                case 9:
                case 10:
                case 11:
                    GameCore.dirty = true;
                    if (GameFlow.currentImage != null) {
                        GameFlow.currentImage.draw(graphics, GameFlow.drawX, GameFlow.drawY);
                    }
                    break;
                case 12:
                    GameCore.dirty = true;
                    GameFlow.splash.draw(graphics, GameFlow.baseX, GameFlow.baseY);
                    graphics.setColor(16777215);
                    // The loading text sits 5 pixels below the splash, centred horizontally.
                    graphics.drawString(Resources.text(570360769), GameCore.centerX, GameFlow.baseY + GameFlow.splash.getHeight() + 5, 17);
                    break;
                case 13: {
                    GameCore.dirty = true;
                    graphics.setColor(0);
                    GameFlow.splash.draw(graphics, GameFlow.baseX, GameFlow.baseY);
                    // each of the ten bands gets covered by more lines as time passes
                    int lineCount = (GameFlow.splash.getHeight() * GameFlow.counter << 2) / 1000 / 10 / 3 + 1;
                    for (int i = 0; i < 10; ++i) {
                        int width = GameFlow.splash.getWidth();
                        int y = GameFlow.drawY + GameFlow.splash.getHeight() * i / 10;
                        for (int j = 0; j < lineCount; ++j) {
                            graphics.drawLine(GameFlow.drawX, y + j, GameFlow.drawX + width, y + j);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        Screen.paint(graphics);
        if (GameFlow.frameData != null) {
            Bridge.invoke(0, 2, new Object[] { graphics }, GameFlow.frameData);
        }
    }

    public static void update(int delta) {
        // Each matching pending code sets its unlock flag once, because matchCode consumes the
        // code.
        if (matchCode(178354490)) {
            GameFlow.unlockedA = true;
        }
        if (matchCode(178491770)) {
            GameFlow.unlockedB = true;
        }
        if (matchCode(178493210)) {
            GameFlow.unlockedC = true;
        }
        Screen.update(delta);
        boolean anyKey = Input.keys != 0;
        int screenStatus = Screen.status;
        boolean back = Input.isPressed(8388608);
        boolean confirm = Input.isPressed(16777216);
        int next = 0;
        // Drawing resets to the base position each update, so the splash frames and fade lines
        // stay aligned with the splash.
        GameFlow.drawX = GameFlow.baseX;
        GameFlow.drawY = GameFlow.baseY;
        if (GameFlow.state >= 100) {
            GameFlow.sceneView.update(delta);
            GameFlow.sceneView.process(0, 0, 0);
        } else {
            // Back only acts when the stack has an entry, going through state 1, which pops it.
            if (back && GameFlow.stackDepth > 0) {
                next = 1;
            }
            if (confirm && GameFlow.frameData != null) {
                int index = ((int[]) GameFlow.frameData[1])[3];
                int choice = ((int[]) GameFlow.frameData[0])[index];
                // The current state and selection are pushed only when next is already set here,
                // which happens when back was pressed with a non-empty stack.
                if (next != 0) {
                    GameFlow.stackData[GameFlow.stackDepth++] = GameFlow.state | ((int[]) GameFlow.frameData[1])[3] << 16;
                }
                switch (GameFlow.state) {
                    case 4:
                        Resources.loadPack(Resources.languagePacks[((int[]) GameFlow.frameData[1])[3]]);
                        next = 5;
                        break;
                    case 25:
                        // Choice 570360823 goes to altNextState, and any other choice goes to
                        // nextState.
                        next = choice == 570360823 ? GameFlow.altNextState : GameFlow.nextState;
                        GameFlow.pendingFlag = choice == 570360823;
                        break;
                    case 26:
                        Display.stop();
                        next = 100;
                        break;
                    case 27:
                        next = 33;
                        break;
                    case 28:
                        GameFlow.fallbackState = 33;
                        next = 27;
                        break;
                    default:
                        break;
                }
            }
            switch (GameFlow.state) {
                case 2:
                    // Moves to 3 without calling setState, so no entry step runs and one
                    // placeholder frame can be drawn before the heavy setup.
                    GameFlow.state = 3;
                    break;
                case 3:
                    Resources.init();
                    GameCore.init();
                    GameCore.setViewHeight(258);
                    GameCore.reset();
                    Screen.reset(0);
                    GameFlow.mainLayer = new Layer(-65536L);
                    GameFlow.backLayer = new Layer(-65536L);
                    Screen.layer = GameFlow.mainLayer;
                    // With no language chosen yet, the language menu (state 4) comes first;
                    // otherwise the game pack loads directly.
                    if (Resources.language == -1) {
                        next = 4;
                        break;
                    }
                    next = 5;
                    break;
                case 5:
                    // Loads the game pack, decodes the splash, releases its raw resource, and
                    // fills the three character tables used by text input.
                    Resources.loadPack(Resources.ids(623051704));
                    GameFlow.splash = new Sprite(Assets.load(33555418));
                    Resources.release(33555418);
                    Input.upperChars = Resources.text(570360784).toCharArray();
                    Input.lowerChars = Resources.text(570360831).toCharArray();
                    Input.symbolChars = Resources.text(570360786).toCharArray();
                    next = 6;
                    break;
                case 7:
                case 8:
                    Display.soundOn = GameFlow.pendingFlag;
                    next = 9;
                    break;
                case 9:
                    next = 10;
                    break;
                case 10:
                    // Any key skips the splash frames and goes straight to loading.
                    if (anyKey) {
                        next = 12;
                        break;
                    }
                    if (Timer.elapsed(1, delta)) {
                        ++GameFlow.counter;
                    }
                    // counter indexes the three splash frames; once it reaches the end the full
                    // splash state 11 follows.
                    if (GameFlow.counter < GameFlow.images.length) {
                        GameFlow.currentImage = GameFlow.images[GameFlow.counter];
                        break;
                    }
                    next = 11;
                    break;
                case 11:
                    if (!anyKey && !Timer.elapsed(1, delta)) {
                        break;
                    }
                    next = 12;
                    break;
                case 12:
                    // Loading is finished when the first queue slot is empty; progress is then
                    // forced to 100.
                    if (GameCore.loadQueue[0] == null) {
                        Screen.progress = 100;
                        next = 13;
                    }
                    break;
                case 13:
                    // Until a key or the timer ends the fade, counter grows by delta milliseconds,
                    // which paint uses for the line count.
                    if (!anyKey && !Timer.elapsed(1, delta)) {
                        GameFlow.counter += delta;
                        break;
                    }
                    GameFlow.splash = null;
                    next = 14;
                    break;
                case 14:
                    // Screen status 5 re-enters state 14, which shows the next image or ends the
                    // sequence.
                    if (screenStatus == 5) {
                        next = 14;
                    }
                    break;
                case 17:
                    next = 23;
                    break;
                case 23:
                    // The shown flow ends here: music stops and the scene takes over at state 100.
                    Display.stop();
                    next = 100;
                    break;
                case 31:
                    GameCore.selectedTitle = GameFlow.title;
                    next = 33;
                    break;
                default:
                    break;
            }
        }
        // setState runs before the widget update, so a menu created during the transition receives
        // this frame's delta.
        if (next != 0) {
            setState(next);
        }
        if (GameFlow.frameData != null) {
            Bridge.invoke(0, 3, new Object[] { new int[] { delta } }, GameFlow.frameData);
        }
    }

    /**
     * Passes position, offset and size to the menu widget through Bridge action 1, using the
     * current frameData as its target.
     */
    private static Object[] fill(int x, int y, int offset, int size) {
        return Bridge.invoke(0, 1, new Object[] { new int[] { x, y, offset, 0, size } }, GameFlow.frameData);
    }

    // consumes the pending code when its low 28 bits match
    private static boolean matchCode(int code) {
        if ((GameFlow.pendingCode & 0xfffffff) == code) {
            // Resetting to -1 leaves low bits 0xfffffff, which differs from all three codes
            // checked in update, so one entry unlocks at most one flag.
            GameFlow.pendingCode = -1;
            return true;
        }
        return false;
    }

    static {
        // Startup begins at the placeholder state 2, with an empty back stack and 1 as the default
        // prompt target.
        GameFlow.state = 2;
        GameFlow.nextState = 1;
        GameFlow.stackData = new int[10];
        GameFlow.stackDepth = 0;
    }
}
