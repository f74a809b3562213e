import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.InputConnection;
import javax.microedition.lcdui.Graphics;

public final class GameEngine {
    public static String message = null;
    private static Object[] menuState;
    public static final String[] stringSlots = new String[4];
    public static int state = 2;
    public static BitmapFont smallFont;
    public static BitmapFont captionFont;
    private static boolean soundEnabled;
    private static int trueState;
    private static int falseState = 1;
    public static int returnCode;
    public static String currentText;
    private static int[] stack = new int[10];
    private static int stackTop = 0;
    public static int flashTimer;
    private static int drawX;
    private static int drawY;
    private static int slideDistance;
    private static int bounceHeight;
    private static int animStep;
    private static int baseX;
    private static int baseY;
    private static SpriteSheet mainSprite;
    private static SpriteSheet currentSprite;
    private static SpriteSheet[] frames;
    private static int loadedCount;
    private static int frameIndex;
    public static GameController game;
    private static boolean laidOutPortrait = false;
    private static int initStep = 0;
    private static int resStep = 0;
    public static boolean cheatKeypadShown = false;
    static int cheatCode;
    public static String cheatMessage = null;
    public static long cheatExpireTime = -9223372036854775807L;

    // low byte: next state, second byte: screen change, third byte: menu layout
    public static void showScreen(int command) {
        int state = command & 0xFF;
        int screen = command & 65280;
        int layout = command & 16711680;
        if (state != 0) {
            int savedItem = 0;
            switch (GameEngine.state) {
                case 25:
                    stringSlots[0] = null;
                    trueState = 0;
                    falseState = 1;
                    break;
            }
            int softKeyMode = 0;
            switch (state) {
                case 1:
                    // return to the state saved by prepare
                    int packed = stack[--stackTop];
                    state = packed & 65535;
                    savedItem = packed >>> 16;
                    break;
                case 6:
                    trueState = 7;
                    falseState = 8;
                    stringSlots[0] = ResourceArchive.getString(570360840);
                    state = 25;
                    break;
                case 14:
                    if (frameIndex < frames.length) {
                        currentSprite = frames[frameIndex];
                        frameIndex++;
                    } else {
                        frames = null;
                        frameIndex = 0;
                        currentSprite = null;
                        state = 17;
                        ScrollPanel.startMode(17);
                    }
                    break;
                case 20:
                    for (int i = 0; i < 4; i++)
                        RecordStorage.delete(i);
                    state = 1;
                    break;
                case 27:
                    currentText = Screen.defaultText;
                    stringSlots[0] = Screen.demoInfoText;
                    trueState = 2148;
                    falseState = 612;
                    state = 25;
                    break;
                case 28:
                    currentText = Screen.defaultText;
                    stringSlots[0] = Screen.demoUpgradePrompt;
                    trueState = 33;
                    if (Screen.features[1])
                        trueState = 34;
                    falseState = returnCode;
                    state = 25;
                    break;
                case 29:
                    Screen.closeOnBack = true;
                    currentText = Screen.defaultText;
                    stringSlots[0] = Screen.demoPlayExp;
                    trueState = 33;
                    if (Screen.features[1])
                        trueState = 34;
                    falseState = 42;
                    state = 25;
                    break;
                case 30:
                    Screen.closeOnBack = true;
                    currentText = Screen.defaultText;
                    stringSlots[0] = Screen.demoTimeExpPrompt;
                    trueState = 33;
                    if (Screen.features[1])
                        trueState = 34;
                    falseState = 42;
                    state = 25;
                    break;
                case 31:
                    if ("push".equals(Screen.wapType)) {
                        currentText = Screen.wapUrl;
                        stringSlots[0] = Screen.wapPush;
                        trueState = 33;
                        state = 25;
                    } else {
                        state = 32;
                    }
                    break;
                case 34:
                    stringSlots[0] = Screen.upgradeOptionsText;
                    trueState = 36;
                    falseState = 35;
                    state = 25;
                    break;
                case 36:
                case 35:
                    Screen.recurring = state == 35;
                    if ("push".equals(Screen.wapType)) {
                        currentText = buildUrl("");
                        state = 33;
                    } else {
                        state = 37;
                    }
                    break;
            }
            if (state >= 100) {
                stackTop = 0;
                ScrollPanel.ready = false;
                if (GameEngine.state == 32 || GameEngine.state == 25 || GameEngine.state == 26) {
                    game.changeScreen(512);
                } else
                    game.changeScreen(1792);
            } else {
                switch (state) {
                    case 4:
                        smallFont = new BitmapFont(144119663482111004L);
                        captionFont = new BitmapFont(144119676367012890L);
                        ScrollPanel.textLayout = smallFont;
                        setMenuBounds(Screen.centerX, Screen.centerY, 0, 240);
                        menuState = Dispatcher.dispatch(0, 0, new Object[]{ResourceArchive.localeBanks, new int[]{
                                Hash.of(ResourceArchive.localeBanks.length), Hash.of(ResourceArchive.localeBanks.length), -1,
                                savedItem}, null}, null);
                        softKeyMode = 1;
                        break;
                    case 9:
                        ScrollPanel.ready = false;
                        laidOutPortrait = Screen.isPortrait();
                        int h = mainSprite.frameHeight();
                        frames = new SpriteSheet[3];
                        frames[0] = new SpriteSheet(mainSprite, 0, 0, 60, h);
                        frames[1] = new SpriteSheet(mainSprite, 0, 0, 79, h);
                        frames[2] = mainSprite;
                        animStep = 0;
                        slideDistance = (Screen.width + mainSprite.frameWidth()) >> 1;
                        bounceHeight = (Screen.height - h) / 2;
                        baseX = (Screen.width - mainSprite.frameWidth()) / 2;
                        baseY = bounceHeight;
                        SoundManager.play(184549632, false);
                        break;
                    case 10:
                        animStep = 0;
                        drawX = baseX;
                        drawY = baseY;
                        Countdown.startFrameTimer();
                        break;
                    case 11:
                        currentSprite = mainSprite;
                        Countdown.start(1, 800);
                        break;
                    case 12:
                        ScrollPanel.setBounds(Screen.centerX,
                                baseY + mainSprite.frameHeight() + smallFont.getHeight() + 10,
                                mainSprite.frameWidth(), 10, 16);
                        ScrollPanel.startProgress(ResourceArchive.getString(0));
                        Screen.startLoading();
                        break;
                    case 13:
                        animStep = 0;
                        ScrollPanel.ready = false;
                        Countdown.start(1, 1000);
                        SoundManager.stop();
                        SoundManager.playLoop(184549632);
                        break;
                    case 14:
                        if (currentSprite != null) {
                            ScrollPanel.setBounds(Screen.centerX, Screen.centerY, 0, 0, 240);
                            ScrollPanel.startView(currentSprite);
                        }
                        break;
                    case 23:
                        stackTop = 0;
                        SoftKeys.keys = 0;
                        break;
                    case 25:
                        stringSlots[1] = stringSlots[0];
                        int noItem = 570360844;
                        int yesItem = 570360865;
                        setMenuBounds(Screen.centerX, Screen.centerY, Screen.width / 3, 176);
                        menuState = Dispatcher.dispatch(0, 0, new Object[]{
                                new int[]{noItem, yesItem}, new int[]{3, 3, -6, savedItem},
                                new int[]{-1, -2}}, null);
                        break;
                    case 26:
                        String msg = message;
                        ScrollPanel.setBounds(Screen.centerX, Screen.centerY, 0, 0, 240);
                        ScrollPanel.startText(msg);
                        break;
                    case 32:
                        String text = Strings.replaceAll(Screen.wapText, "|", "\n");
                        String text_1 = Strings.replaceAll(text, "%0s", currentText);
                        ScrollPanel.setBounds(Screen.centerX, Screen.centerY, 0, 0, 240);
                        ScrollPanel.startText(text_1);
                        break;
                    case 33:
                    case 42:
                        ScrollPanel.ready = false;
                        stackTop = 0;
                        break;
                    case 37:
                        String phoneNumber;
                        if (Screen.phoneDigits.length() > 6) {
                            phoneNumber =
                                    new StringBuffer().append("1 (").append(Screen.phoneDigits.substring(0, 3))
                                            .append(")").append(Screen.phoneDigits.substring(3, 6)).append("-")
                                            .append(Screen.phoneDigits.substring(6)).toString();
                        } else if (Screen.phoneDigits.length() > 3) {
                            phoneNumber = new StringBuffer().append("1 (").append(Screen.phoneDigits.substring(0, 3))
                                    .append(")").append(Screen.phoneDigits.substring(3)).toString();
                        } else
                            phoneNumber = new StringBuffer().append("1 (").append(Screen.phoneDigits).toString();
                        Screen.phoneNumberText = Strings.replaceAll(Screen.phoneNumberText, "%negsk%", Screen.negSoftKey);
                        String text_2 =
                                new StringBuffer().append(Screen.phoneNumberText).append("\n\n").append('\u000b')
                                        .append(phoneNumber).toString();
                        ScrollPanel.setBounds(Screen.centerX, Screen.centerY, 0, 0, 240);
                        ScrollPanel.startText(text_2);
                        softKeyMode = 1;
                        break;
                    case 38:
                    case 39:
                    case 40:
                        String text_3;
                        if (state == 38)
                            text_3 = Screen.phoneNumberError;
                        else if (state == 39)
                            text_3 = Screen.phoneNumberSucceed;
                        else
                            text_3 = Screen.phoneNumberFail;
                        ScrollPanel.setBounds(Screen.centerX, Screen.centerY, 0, 0, 240);
                        ScrollPanel.startText(text_3);
                        break;
                    default:
                        break;
                }
                if (stackTop > 0)
                    softKeyMode |= 2;
                SoftKeys.setMode(softKeyMode);
                ScrollPanel.paintEnabled = true;
                Screen.redrawBackground = true;
            }
            if (state == 1)
                showScreen(state);
            else
                GameEngine.state = state;
        }
        if (screen != 0 && game != null)
            game.changeScreen(screen);
        if (layout != 0)
            SpinnerMenu.setPage(layout);
    }

    public static void update(int tPF) {
        ScrollPanel.tick(tPF);
        int skip = SoftKeys.pressedKeys == 0 && !TouchInput.released ? 0 : 1;
        int panelMode = ScrollPanel.mode;
        boolean back = SoftKeys.isDown(8388608);
        boolean select = SoftKeys.isDown(16777216);
        int state = 0;
        drawX = baseX;
        drawY = baseY;
        states:
        if (GameEngine.state >= 100) {
            if (Screen.features[2]) {
                if (GameEngine.state == 100 && game != null) {
                    if (GameController.screenId == 1280
                            && (GameController.scrollPane == null || !GameController.scrollPane.visible))
                        Screen.playTime += tPF;
                }
                if (Screen.demoTimeLimit > 0 && Screen.playTime > Screen.demoTimeLimit)
                    state = 30;
            }
            if (!Screen.isPortrait())
                Screen.stop(false);
            game.update(tPF);
            game.handlePointer(0, 0, 0);
        } else {
            if (GameEngine.state == 37) {
                // phone number entry: digit keys append, back key deletes the last digit
                boolean digitKey = back;
                String digitKeyValue = "";
                boolean edited = false;
                if (SoftKeys.isDown(1048576))
                    digitKeyValue = "0";
                else if (SoftKeys.isDown(524288))
                    digitKeyValue = "1";
                else if (SoftKeys.isDown(262144))
                    digitKeyValue = "2";
                else if (SoftKeys.isDown(131072))
                    digitKeyValue = "3";
                else if (SoftKeys.isDown(65536))
                    digitKeyValue = "4";
                else if (SoftKeys.isDown(32768))
                    digitKeyValue = "5";
                else if (SoftKeys.isDown(16384))
                    digitKeyValue = "6";
                else if (SoftKeys.isDown(8192))
                    digitKeyValue = "7";
                else if (SoftKeys.isDown(4096))
                    digitKeyValue = "8";
                else if (SoftKeys.isDown(2048))
                    digitKeyValue = "9";
                else if (digitKey && Screen.phoneDigits.length() > 0) {
                    edited = true;
                    Screen.phoneDigits = Screen.phoneDigits.substring(0, Screen.phoneDigits.length() - 1);
                }
                if (!digitKeyValue.equals("") && Screen.phoneDigits.length() < 10) {
                    edited = true;
                    Screen.phoneDigits = new StringBuffer().append(Screen.phoneDigits).append(digitKeyValue)
                            .toString();
                }
                if (edited) {
                    state = 37;
                    break states;
                }
            }
            if (back) {
                if (stackTop > 0)
                    state = 1;
                switch (GameEngine.state) {
                    case 37:
                        state = 34;
                        break;
                    case 38:
                        state = 37;
                        break;
                    case 39:
                    case 40:
                        state = 42;
                        break;
                }
            }
            if (back && Screen.closeOnBack)
                state = 42;
            if (select && menuState != null) {
                int itemPos = ((int[]) menuState[1])[3];
                int itemId = ((int[]) menuState[0])[itemPos];
                if (state != 0)
                    prepare();
                switch (GameEngine.state) {
                    case 4:
                        ResourceArchive.setLocale(ResourceArchive.localeCodes[((int[]) menuState[1])[3]]);
                        state = 5;
                        break;
                    case 25:
                        state = itemId == 570360865 ? trueState : falseState;
                        soundEnabled = itemId == 570360865;
                        break;
                    case 37:
                        if (Screen.phoneDigits.length() == 10) {
                            String url = buildUrl(Screen.phoneDigits);
                            if (checkRemote(url))
                                state = 39;
                            else
                                state = 40;
                        } else
                            state = 38;
                        break;
                }
            }
            switch (GameEngine.state) {
                case 2:
                    GameEngine.state = 3;
                    break;
                case 3:
                    if (initStep == 0)
                        ResourceArchive.init();
                    else if (initStep == 1)
                        Screen.loadConfig(false);
                    else if (initStep == 2)
                        Screen.resize(Screen.canvas.getWidth(),
                                Screen.canvas.getHeight());
                    else if (initStep == 3)
                        { Screen.loadConfig(true); Screen.loadSavedState(); }
                    else if (initStep == 4)
                        ScrollPanel.startMode(0);
                    else if (initStep == 5 || initStep == 6) {
                        if (initStep == 5)
                            smallFont = new BitmapFont(144119663482111004L);
                        else if (initStep == 6)
                            captionFont = new BitmapFont(144119676367012890L);
                        ScrollPanel.textLayout = smallFont;
                    }
                    if (initStep == 6) {
                        if (ResourceArchive.localeIndex == -1)
                            state = 4;
                        else
                            state = 5;
                    } else
                        initStep++;
                    break;
                case 5:
                    if (resStep == 0)
                        ResourceArchive.load(ResourceArchive.getInts(622855163));
                    else if (resStep == 1) {
                        mainSprite = new SpriteSheet(ImageLoader.loadImage(33555486));
                        ResourceArchive.evictResource(33555486);
                    } else if (resStep == 2)
                        SoundManager.load(184549632);
                    else if (resStep == 3)
                        GameController.loadMenuSounds();
                    else if (resStep == 4)
                        GameController.loadLevelSounds();
                    else if (resStep == 5)
                        GameController.loadTierSounds();
                    else if (resStep == 6)
                        GameController.loadResultSounds();
                    else if (resStep == 7)
                        GameController.loadAlertSounds();
                    else if (resStep == 8) {
                        SoftKeys.okLabel = ResourceArchive.getString(570360869).toCharArray();
                        SoftKeys.rightLabels = ResourceArchive.getString(570360845).toCharArray();
                        SoftKeys.altRightLabels = ResourceArchive.getString(570360837).toCharArray();
                        SoftKeys.leftLabels = ResourceArchive.getString(570360872).toCharArray();
                    }
                    resStep++;
                    if (resStep == 9)
                        state = 6;
                    break;
                case 7:
                case 8:
                    SoundManager.soundOn = soundEnabled;
                    if (soundEnabled)
                        SoundManager.vibrationOn = false;
                    state = 9;
                    break;
                case 9:
                    animStep += Math.min(tPF, 200);
                    if (skip != 0)
                        state = 12;
                    else if (animStep > 1500)
                        state = 10;
                    else {
                        int shake = animStep % 500 - 250;
                        drawX = Screen.width - slideDistance + slideDistance * (1500 - animStep) / 1500;
                        drawY = bounceHeight * (shake * shake) / 62500;
                        currentSprite = frames[0];
                    }
                    break;
                case 10:
                    if (skip != 0) {
                        state = 12;
                        break;
                    }
                    if (Countdown.advance(1, tPF))
                        animStep++;
                    if (animStep >= frames.length)
                        state = 11;
                    else
                        currentSprite = frames[animStep];
                    break;
                case 11:
                    if (skip != 0 || Countdown.advance(1, tPF))
                        state = 12;
                    break;
                case 12:
                    if (Screen.threads[0] == null) {
                        ScrollPanel.progress = 100;
                        state = 13;
                    }
                    break;
                case 13:
                    if (skip != 0 || Countdown.advance(1, tPF)) {
                        mainSprite = null;
                        state = 14;
                    } else
                        animStep += tPF;
                    break;
                case 14:
                    if (panelMode == 5)
                        state = 14;
                    break;
                case 17:
                    state = 23;
                    break;
                case 23:
                    SoundManager.stop();
                    state = 100;
                    break;
                case 33:
                    Screen.exitUrl = currentText;
                    state = 42;
                    break;
            }
        }
        if (state != 0)
            showScreen(state);
        if (menuState != null) {
            int[] tPFArr = {tPF};
            Object[] args = new Object[]{tPFArr};
            Dispatcher.dispatch(0, 3, args, menuState);
        }
    }

    public static void paint(Graphics g) {
        int scrollX = 0;
        int dy = 0;
        if (GameEngine.state >= 100) {
            if (game != null)
                game.paint(g);
        } else {
            switch (GameEngine.state) {
                case 2:
                case 3:
                case 5:
                    Background.resetClip(g);
                    Background.draw(g);
                    g.setColor(16777215);
                    g.drawString("...", Screen.centerX, Screen.height / 2, 17);
                    break;
                case 9:
                case 10:
                case 11:
                    if (laidOutPortrait && !Screen.isPortrait()) {
                        scrollX = Math.abs(Screen.width - Screen.height) >> 1;
                        dy = -scrollX;
                    }
                    Screen.redrawBackground = true;
                    if (currentSprite != null)
                        currentSprite.draw(g, drawX + scrollX, drawY + dy);
                    break;
                case 12:
                    Screen.redrawBackground = true;
                    if (laidOutPortrait && !Screen.isPortrait()) {
                        scrollX = Math.abs(Screen.width - Screen.height) >> 1;
                        dy = -scrollX;
                    }
                    mainSprite.draw(g, baseX + scrollX, baseY + dy);
                    break;
                case 13:
                    Screen.redrawBackground = true;
                    if (laidOutPortrait && !Screen.isPortrait()) {
                        scrollX = Math.abs(Screen.width - Screen.height) >> 1;
                        dy = -scrollX;
                    }
                    g.setColor(0);
                    mainSprite.draw(g, baseX + scrollX, baseY + dy);
                    int step = 10;
                    int lines = (mainSprite.frameHeight() * animStep << 2) / 1000 / 10 / 3 + 1;
                    for (int i = 0; i < step; i++) {
                        int width = mainSprite.frameWidth();
                        int y = drawY + mainSprite.frameHeight() * i / step;
                        for (int line = 0; line < lines; line++)
                            g.drawLine(drawX, y + line, drawX + width, y + line);
                    }
                    break;
            }
        }
        ScrollPanel.paint(g);
        if (menuState != null)
            Dispatcher.dispatch(0, 2, new Object[]{g}, menuState);
    }

    // saves the current state and the selected menu item, restored by state 1
    public static void prepare() {
        stack[stackTop++] = state | ((int[]) menuState[1])[3] << 16;
    }

    public static void toggleSetting(boolean vibration) {
        boolean wasSoundOn = SoundManager.soundOn;
        boolean wasVibrationOn = SoundManager.vibrationOn;
        SoundManager.soundOn = !vibration && !wasSoundOn;
        SoundManager.vibrationOn = vibration && !wasVibrationOn;
        Screen.saveState();
        if (vibration && !wasVibrationOn) {
            SoundManager.stop();
            SoundManager.vibrate(800);
        } else if (!vibration) {
            if (wasSoundOn)
                SoundManager.stop();
            else
                SoundManager.play(184549634, false);
        }
    }

    public static void loadResources() {
        Delay.sleep(20L);
        int[] preloadIds = ResourceArchive.getInts(622855164);
        int[] splashIds = ResourceArchive.getInts(622855161);
        loadedCount = 0;
        ResourceArchive.load(preloadIds);
        ResourceArchive.discardOnRead = true;
        ScrollPanel.progress = 20;
        frames = new SpriteSheet[splashIds.length];
        for (int i = 0; i < splashIds.length; i++) {
            byte[] imageData = ImageLoader.loadImage(splashIds[i]);
            frames[i] = new SpriteSheet(imageData);
            loadedCount++;
        }
        ScrollPanel.progress = 50;
        ResourceArchive.discardOnRead = false;
        AnimationPages.loadHeader();
        ScrollPanel.progress = 70;
        game = new GameController();
        ScrollPanel.progress = 100;
        GameController.startGame();
    }

    public static Object[] resolveStrings(int callback, int msgId, Object[] parameters) {
        String[] resolved;
        if (msgId == 0) {
            int flags = ((int[]) parameters[1])[2];
            int[] ids = (int[]) parameters[0];
            resolved = new String[ids.length];
            for (int i = 0; i < resolved.length; i++) {
                String str = null;
                if (flags == -1)
                    str = ResourceArchive.localeNames[i];
                if (str == null) {
                    int id = ids[i];
                    str = id >= 0 ? ResourceArchive.getString(id) : stringSlots[-id];
                }
                resolved[i] = str;
            }
            return resolved;
        }
        if (msgId == 1) {
            int[] pair = (int[]) parameters[5];
            if (pair == null)
                return null;
            int first = pair[0];
            int second = pair[1];
            String firstText = first >= 0 ? ResourceArchive.getString(first) : stringSlots[-first];
            String secondText = second >= 0 ? ResourceArchive.getString(second) : stringSlots[-second];
            resolved = new String[]{firstText, secondText};
            return resolved;
        }
        return null;
    }

    private static Object[] setMenuBounds(int x, int y, int margin, int width) {
        Object[] params = new Object[]{new int[]{x, y, margin, 0, width}};
        return Dispatcher.dispatch(0, 1, params, menuState);
    }

    public static void applyCheat() {
        if (!Screen.cheatsEnabled)
            return;
        int sequence = cheatCode & 0xFFFFF;
        if (sequence == 472681) {
            if (GameController.gameState != null) {
                GameController.gameState.gold += 200000;
                cheatMessage = "Money +200000 cheat";
            }
        } else if (sequence == 419385) {
            if (GameController.gameState != null) {
                GameController.gameState.gold += 10000000;
                cheatMessage = "Big money cheat +10mil";
            }
        } else if (sequence == 342069) {
            if (GameController.gameState != null) {
                GameController.gameState.level = 1;
                cheatMessage = "Level cheat.";
            }
        } else if (sequence == 164947) {
            if (GameController.gameState != null) {
                GameController.gameState.materials = 99999;
                cheatMessage = "Materials cheat.";
            }
        } else if (sequence == 336487) {
            if (GameController.gameState != null) {
                GameController.gameState.foodCapacity = 99;
                GameController.gameState.food = GameController.gameState.foodCapacity
                        - GameController.gameState.markerCount;
                cheatMessage = "Workers cheat.";
            }
        } else if (sequence == 288153) {
            GameSave.storyProgress = 34;
            GameSave.campaignProgress = 5;
            cheatMessage = "Unlock all cheat.";
        } else
            return;
        cheatExpireTime = System.currentTimeMillis() + 2000L;
        cheatCode = 0;
    }

    private static String buildUrl(String phoneNumber) {
        String url = null;
        if (Screen.recurring)
            url = new StringBuffer().append(Screen.apUrl).append("type=").append("mrc").append("&gid=")
                    .append(String.valueOf(Screen.mrcGameId)).toString();
        else
            url = new StringBuffer().append(Screen.apUrl).append("type=").append("non_mrc").append("&gid=")
                    .append(String.valueOf(Screen.mrcGameId)).toString();
        if (phoneNumber != "")
            url = new StringBuffer().append(url).append("&phNo=").append(phoneNumber).toString();
        if (!Screen.wapType.equals("push"))
            url = new StringBuffer().append(url).append("&placeHolder=null").toString();
        return url;
    }

    // true when the first response byte is '0'; up to three attempts
    private static boolean checkRemote(String url) {
        int tryCount = 0;
        HttpConnection connection = null;
        InputStream stream = null;
        while (true) {
            try {
                try {
                    System.out.println(new StringBuffer().append("url call:").append(url).toString());
                    connection = (HttpConnection) Connector.open(url);
                    connection.setRequestMethod("GET");
                    connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
                    connection.setRequestProperty("Content-Type", "application/octet-stream");
                    connection.setRequestProperty("Connection", "close");
                    int responseCode = connection.getResponseCode();
                    if (responseCode == 200) {
                        stream = ((InputConnection) connection).openInputStream();
                        byte[] buf = new byte[6];
                        stream.read(buf);
                        switch (buf[0]) {
                            case 48:
                                return true;
                            case 49:
                                return false;
                        }
                        tryCount++;
                        if (tryCount <= 2)
                            continue;
                        System.out.println(new StringBuffer().append("failing with response error code:").append(buf[0])
                                .toString());
                        return false;
                    } else {
                        System.out.println(new StringBuffer().append("responseCode: ").append(responseCode).toString());
                    }
                    tryCount++;
                    if (tryCount <= 2)
                        continue;
                    System.out.println(new StringBuffer().append("failing with connection error:")
                            .append(connection.getResponseCode()).toString());
                    return false;
                } catch (Exception e) {
                    System.out.println(new StringBuffer().append("1. failing trycount ").append(tryCount)
                            .append(" with exception:").toString());
                    e.printStackTrace();
                    tryCount++;
                    if (tryCount <= 2)
                        continue;
                    return false;
                }
            } finally {
                try {
                    if (connection != null)
                        ((Connection) connection).close();
                    if (stream != null)
                        stream.close();
                } catch (Exception e) {
                    return false;
                }
            }
        }
    }
}
