/*
 * Holds static display, configuration and lifecycle state for a MIDP game and runs its frame loop.
 * create makes the canvas and sizes it through resize, and loadConfig copies application
 * properties into these fields. loadSavedState and saveState keep the vibration flag and demo
 * tries in RecordStorage. start launches a thread on the canvas, and gameLoop claims loopThread,
 * updating GameEngine and repainting each frame until mainThread changes. stop and start toggle
 * stopped, which pauses updates and drawing.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Screen {
    /**
     * Index 0: a push or non-push wap type is configured; 1: the MRC property is on; 2: demo mode
     * is on.
     */
    public static final boolean[] features = new boolean[3];
    public static String negSoftKey = null;
    /**
     * Drops from 2 to 1 when the no-vibration property is set.
     */
    public static int soundOptionCount = 2;
    public static GameCanvas canvas;
    public static GameMIDletBUILDLOT midlet;
    /**
     * Frame gap in milliseconds above which gameLoop calls stop(false); 0 disables the check.
     */
    private static int idleThreshold = 0;
    /**
     * -1 when no known sound manager is named, else 0, 1 or 2 as mapped in loadConfig.
     */
    public static int platform = -1;
    public static boolean soundPlayerEveryTime = false;
    public static boolean soundLooping = false;
    public static Thread[] threads = new Thread[7];
    /**
     * Set by gameLoop before each repaint and cleared by paint, so a repaint with no new frame
     * draws nothing unless double buffering blits the buffer.
     */
    private static boolean needsRedraw = true;
    /**
     * Starts true, so nothing updates or draws until start runs.
     */
    public static boolean stopped = true;
    /**
     * Set by stop and cleared at the start of each frame; while set, paint draws the background
     * again after the game content.
     */
    private static boolean needsFullRedraw = false;
    public static Display display;
    public static boolean moreGamesRequested = false;
    public static int height;
    public static int width;
    public static int centerY;
    public static int centerX;
    private static boolean doubleBuffer;
    private static Image backBuffer = null;
    private static Graphics backGraphics = null;
    public static String exitUrl = null;
    private static long lastFrameTime;
    /**
     * Last accepted frame time in milliseconds, reused when a gap exceeds one second.
     */
    private static long frameDelta;
    private static long totalTime;
    /**
     * Nonzero replaces the 60 ms frame pacing with a fixed 100 ms sleep.
     */
    public static int frameMode = 0;

    /**
     * A square screen counts as portrait.
     */
    public static boolean isPortrait() {
        if (width <= height) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isInputEnabled() {
        return !stopped;
    }

    /**
     * midlet must be set first, and the canvas variance property must parse as an int or
     * NumberFormatException escapes; it is read before resize so the first height includes it.
     */
    public static GameCanvas create() {
        canvas = new GameCanvas();
        display = Display.getDisplay(midlet);
        canvasVariance = Integer.parseInt(midlet.getProperty("Glu-Canvas-Variance", "0"));
        resize(canvas.getWidth(), canvas.getHeight());
        return canvas;
    }
    /**
     * The loop keeps running only while this equals loopThread, so clearing or replacing it ends
     * the current loop after its frame.
     */
    public static Thread mainThread;
    /**
     * Thread currently inside gameLoop, or null when none is.
     */
    private static Thread loopThread;
    public static String defaultText;
    public static String demoUpgradePrompt;
    public static String demoUnavailableText;
    public static String demoInfoText;
    public static String demoPlayExp;
    public static String demoTimeExpPrompt;
    public static int demoPlayLimit;
    public static int triesLeft = 1;
    public static int demoTimeLimit;
    public static int loaderThreads;
    public static int levelLimit;
    public static boolean trialConsumed = false;
    public static boolean purchaseShown = false;
    public static boolean backPressed = false;
    public static boolean closeOnBack = false;
    public static int playTime;
    public static String subscribeText;
    public static String unlimitedText;
    public static String apUrl;
    public static String phoneNumberText;
    public static String phoneNumberError;
    public static String phoneNumberSucceed;
    public static String phoneNumberFail;
    public static String upgradeOptionsText;
    public static String phoneDigits = "";
    public static boolean recurring = true;
    public static String wapType;
    public static String wapUrl;
    public static String wapText;
    public static String wapPush;
    public static String wapMenu;
    public static String carrierDeviceId;
    public static String mrcServer;
    public static String defaultVersion = "1.0";
    public static String mrcUrlAppend = null;
    public static byte carrierId;
    public static int mrcGameId;
    public static boolean cheatsEnabled;
    public static boolean noVibration = false;
    public static boolean ignoreNotify = true;
    /**
     * Pixels added to every height passed to resize.
     */
    private static int canvasVariance;
    public static String midletVersion;
    public static boolean redrawBackground = true;
    public static boolean touchMode = false;
    public static boolean alphaBlending = false;
    public static boolean hasMoreGames = false;
    
    /**
     * true reads the MRC and demo settings; false reads locale, keys, sound, wap, upgrade and
     * display settings.
     */
    public static void loadConfig(boolean config) {
        if (config) {
            features[1] = Strings.isTrue(midlet.getProperty("Glu-Mrc-Enabled", null));
            if (features[1]) {
                carrierDeviceId = midlet.getProperty("CarrierDeviceId", null);
                carrierId = Byte.parseByte(midlet.getProperty("CarrierId", "0"));
                mrcServer = midlet.getProperty("MRC-Server", null);
                mrcUrlAppend = midlet.getProperty("Glu-MRC-URL-Append", "");
                // With MRC on, the game id property has no default, so it must be present and
                // numeric or parseInt throws.
                mrcGameId = Integer.parseInt(midlet.getProperty("Glu-Mrc-Game-Id", null));
            }
            features[2] = Strings.isTrue(midlet.getProperty("Glu-Demo-Enabled", null));
            if (features[2]) {
                defaultText = midlet.getProperty("Glu-Demo-URL", null);
                GameEngine.stringSlots[3] = midlet.getProperty("Glu-Demo-Menu", null);
                demoPlayLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Play-Limit", "0"));
                demoTimeLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Time-Limit", "0"));
                levelLimit = Integer.parseInt(midlet.getProperty("Glu-Demo-Game-Limit", "0"));
                demoInfoText = midlet.getProperty("Glu-Demo-Info-Text", "");
                demoPlayExp = midlet.getProperty("Glu-Demo-Play-Exp", null);
                demoTimeExpPrompt = midlet.getProperty("Glu-Demo-Time-Exp-Prompt", null);
                demoUpgradePrompt = midlet.getProperty("Glu-Demo-Upgrade-Prompt", null);
                demoUnavailableText = midlet.getProperty("Glu-Demo-Unavailable-Text", null);
            }
        } else {
            midletVersion = midlet.getProperty("MIDlet-Version", "1.0.0");
            ResourceArchive.setLocale(midlet.getProperty("Glu-Locale", (String)null));
            // Codes -6, -7 and -16 apply when the key properties are absent.
            SoftKeys.leftSoftKey = Integer.parseInt(midlet.getProperty("Glu-Left-Key-Code", String.valueOf(-6)));
            SoftKeys.rightSoftKey = Integer.parseInt(midlet.getProperty("Glu-Right-Key-Code", String.valueOf(-7)));
            SoftKeys.clearKey = Integer.parseInt(midlet.getProperty("Glu-Back-Key-Code", String.valueOf(-16)));
            String keyTrans;
            if ((keyTrans = midlet.getProperty("Glu-Key-Trans", null)) != null && !keyTrans.equals("")) {
                try {
                    String str = keyTrans;
                    int i = 0;
                    int j;
                    Vector pieces = new Vector();
                    // Splits on single spaces; two spaces in a row yield an empty token that fails
                    // parseInt.
                    for (j = 0; (i = str.indexOf(' ', j)) != -1; j = i + 1) {
                        pieces.addElement(str.substring(j, i));
                    }
                    pieces.addElement(str.substring(j));
                    String[] tokens = new String[pieces.size()];
                    pieces.copyInto((Object[])tokens);
                    // Only an even token count is used, and an unparsable token leaves keyMap
                    // unchanged because the exception comes before the assignment. Example: "-6 1
                    // -7 2" gives entries -6, 1, -7, 2.
                    if ((tokens.length & 1) == 0) {
                        int[] trans = new int[tokens.length];
                        for (int k = 0; k < trans.length; k++) {
                            trans[k] = Integer.parseInt(tokens[k]);
                            System.out.println("" + k + "=" + trans[k]);
                        }
                        SoftKeys.keyMap = trans;
                    }
                } catch (Exception e) { }
            }

            SoftKeys.setLeftHanded(Strings.isTrue(midlet.getProperty("Glu-Softkey-Reverse", null)));
            SoftKeys.marginLeft = Integer.parseInt(midlet.getProperty("Glu-Left-Key-X-Offset", "0"));
            SoftKeys.marginRight = Integer.parseInt(midlet.getProperty("Glu-Right-Key-X-Offset", "0"));
            String negSkValue;
            if ((negSkValue = midlet.getProperty("Glu-Neg-SK", null)) != null && !negSkValue.equals("")) {
                negSoftKey = negSkValue;
            }

            // Any other name, including the default none, gives -1.
            String soundName = midlet.getProperty("Glu-Sound-Manager", "none");
            if (soundName.equals("midp20")) {
                platform = 0;
            } else if (soundName.equals("sprint")) {
                platform = 1;
            } else if (soundName.equals("samsung")) {
                platform = 2;
            } else {
                platform = -1;
            }

            soundPlayerEveryTime = Strings.isTrue(midlet.getProperty("Glu-Sound-Create-Player-Everytime", null));
            // This and the alpha and ads flags below store the inverse of their property.
            soundLooping = !Strings.isTrue(midlet.getProperty("Glu-Sound-No-Looping", null));
            ignoreNotify = Strings.isTrue(midlet.getProperty("Glu-Ignore-Notify", null));
            wapType = midlet.getProperty("Glu-Wap-Type", "0");
            wapUrl = midlet.getProperty("Glu-Wap-URL", null);
            wapMenu = midlet.getProperty("Glu-Wap-Menu", null);
            wapText = midlet.getProperty("Glu-Wap-Text", null);
            wapPush = midlet.getProperty("Glu-Wap-Push", null);
            // Unless all four wap properties are given, wapType falls back to "0", which leaves
            // features[0] false.
            if (wapUrl == null || wapMenu == null || wapText == null || wapPush == null) {
                wapType = "0";
            }

            if (wapText != null) {
                wapText = Strings.substitute(wapText, new String[]{"http://portal.example"});
            }

            features[0] = "push".equals(wapType) || "non-push".equals(wapType);
            subscribeText = midlet.getProperty("Glu-AP-Subscribe", null);
            unlimitedText = midlet.getProperty("Glu-AP-Unlimited", null);
            apUrl = midlet.getProperty("Glu-AP-URL", null);
            phoneNumberText = midlet.getProperty("Glu-AP-Phone-Number-Text", null);
            phoneNumberError = midlet.getProperty("Glu-AP-Phone-Number-Error", null);
            phoneNumberSucceed = midlet.getProperty("Glu-AP-Phone-Number-Succeed", null);
            phoneNumberFail = midlet.getProperty("Glu-AP-Phone-Number-Fail", null);
            upgradeOptionsText = midlet.getProperty("Glu-AP-Upgrade-Options-Text", null);
            // Assigns noVibration and tests it at once; soundOptionCount keeps its default of 2 unless
            // the flag is set.
            if (noVibration = Strings.isTrue(midlet.getProperty("Glu-No-Vibration", null))) {
                soundOptionCount = 1;
            }

            // resize allocates a back buffer only when this is set, so it affects the next resize
            // call.
            doubleBuffer = Strings.isTrue(midlet.getProperty("Glu-Use-Double-Buffer", null));
            cheatsEnabled = Strings.isTrue(midlet.getProperty("Glu-Cheats-Enable", null));
            ResourceArchive.numericNames = Strings.isTrue(midlet.getProperty("Glu-Test-Localisation", null));
            idleThreshold = Integer.parseInt(midlet.getProperty("Glu-Idle-Threshold", "0"));
            touchMode = Strings.isTrue(midlet.getProperty("Glu-Positive-Enable", null));
            alphaBlending = !Strings.isTrue(midlet.getProperty("Glu-Disable-Alpha", null));
            hasMoreGames = !Strings.isTrue(midlet.getProperty("Glu-No-Ads", null));
        }
    }

    /**
     * Record 0 holds the vibration flag in its first byte; a read failure deletes the record and
     * turns vibration off. Demo tries come from record 2 or demoPlayLimit, so loadConfig(true)
     * must set features[2] first.
     */
    public static void loadSavedState() {
        boolean loaded = false;
        if (RecordStorage.exists(0)) {
            try {
                byte[] data = RecordStorage.read(0, 1);
                SoundManager.vibrationOn = new DataInputStream(new ByteArrayInputStream(data)).readBoolean();
                loaded = true;
            } catch (IOException ioe) {
                RecordStorage.delete(0);
            }
        }
        if (!loaded) {
            SoundManager.vibrationOn = false;
        }

        if (features[2]) { // demo enabled
            if (RecordStorage.exists(2)) {
                // The first byte is sign-extended, so triesLeft reads back in the range -128..127.
                triesLeft = RecordStorage.read(2, 1)[0];
            } else {
                triesLeft = demoPlayLimit;
            }
        }
    }

    /**
     * Writes one boolean byte then zeros so record 0 is 512 bytes long; an IOException drops the
     * save without notice.
     */
    public static void saveState() {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream(512);
            DataOutputStream dos = new DataOutputStream(bos);
            dos.writeBoolean(SoundManager.vibrationOn);
            // i counts the padding left: 512 - 1 gives 511 zero writes after the boolean.
            for (int i = 512 - bos.size(); i-- > 0; ) {
                bos.write(0);
            }
            bos.close();
            byte[] data = bos.toByteArray();
            RecordStorage.write(0, 1, data);
        } catch (IOException e) { }
    }

    /**
     * The stored height includes canvasVariance, for example 300 + 20 gives 320 and centerY
     * 160.
     */
    public static void resize(int width, int height) {
        height += canvasVariance;
        // The back buffer is rebuilt only when missing or when either dimension grows; shrinking
        // keeps the larger image.
        if (doubleBuffer) {
            if (backBuffer == null || height > Screen.height || width > Screen.width) {
                backBuffer = null;
                Image newImg = Image.createImage(width, height);
                backBuffer = newImg;
                backGraphics = newImg.getGraphics();
            }
        }
        Screen.width = width;
        centerX = width >>> 1;
        Screen.height = height;
        centerY = height >>> 1;
    }

    public static void gameLoop() {
        Thread thisThread = Thread.currentThread();
        // A thread that is not mainThread gives up at once; the current mainThread polls in 50 ms
        // steps until the previous loop clears loopThread, holding the canvas lock so only one
        // thread claims the loop.
        synchronized (canvas) {
            while (loopThread != null) {
                if (mainThread != thisThread) {
                    return;
                }
                Delay.sleep(50L);
            }
            loopThread = thisThread;
        }

        do {
            needsFullRedraw = false;
            long now;
            long dt;
            // wait until at least 10 ms have passed since the last frame
            while (((dt = (now = System.currentTimeMillis()) - lastFrameTime)) < 10L) { }

            // dt is the real gap since the previous frame, at least 10 ms.
            lastFrameTime = now;
            // A gap of, say, 3000 ms against a threshold of 2000 calls stop(false), which clears
            // held keys and requests redraws but keeps the loop running.
            if (idleThreshold > 0 && dt > idleThreshold) {
                stop(false);
            }

            // Gaps over a second, such as after a suspend, reuse the previous frame's dt: a 5000
            // ms gap after a 60 ms frame updates with 60.
            if (dt > 1000L) {
                dt = frameDelta;
            }

            frameDelta = dt;
            if (stopped) {
                Delay.sleep(50L);
            } else {
                // paint holds the same midlet lock around GameEngine.paint, so updating and
                // drawing do not interleave.
                synchronized (midlet) {
                    TouchInput.update();
                    SoftKeys.updateTouchKeys();
                    GameEngine.update((int)dt);
                }

                // State 42 clears mainThread so this frame is the last; the midlet then either
                // opens exitUrl or is destroyed.
                if (GameEngine.state == 42) {
                    mainThread = null; // ends loop
                    if (exitUrl != null) {
                        GameCanvas.openUrl(midlet, exitUrl);
                    } else {
                        midlet.notifyDestroyed();
                    }
                }
            }

            if (!stopped) {
                needsRedraw = true;
                // With double buffering the frame is drawn into backGraphics here and the canvas
                // paint only blits it; serviceRepaints blocks until that paint has run.
                if (doubleBuffer && backGraphics != null) {
                    paint(backGraphics);
                }
                canvas.repaint();
                canvas.serviceRepaints();
            }

            long delayTime;
            if (frameMode != 0) {
                delayTime = 100L;
            } else {
                // Pads each frame to 60 ms from its start: a frame that took 25 ms sleeps 35, and
                // one over 60 ms does not sleep.
                delayTime = Math.max(0L, 60L - (System.currentTimeMillis() - now));
            }

            totalTime += dt;
            if (delayTime > 0L) {
                Delay.sleep(delayTime);
            }
        } while (mainThread == loopThread);

        // Releasing loopThread lets a waiting new mainThread enter the loop.
        loopThread = null;
    }

    public static void paint(Graphics g) {
        try {
            // When double buffering, a paint on any Graphics other than the back buffer only
            // copies the last frame.
            if (doubleBuffer && g != backGraphics) {
                g.drawImage(backBuffer, 0, 0, 0);
                needsRedraw = false;
                return;
            }

            if (!needsRedraw) {
                return;
            }

            // Landscape shows only a message whose bottom centre sits at the screen centre, since
            // anchor 0x21 is HCENTER | BOTTOM.
            if (!isPortrait()) {
                Background.resetClip(g);
                Background.draw(g);
                g.setColor(0xffffff);
                g.drawString("Please close to continue.", centerX, centerY, 0x21);
                return;
            }

            // The full background is drawn once after startup or a stop, then left for the game to
            // paint over.
            if (redrawBackground) {
                Background.resetClip(g);
                Background.draw(g);
                redrawBackground = false;
            }

            synchronized (midlet) {
                GameEngine.paint(g);
                SoftKeys.drawSoftKeys(g);
            }

            // This runs after the game is drawn, so while the flag is set the background covers
            // that frame's content.
            if (needsFullRedraw) {
                Background.resetClip(g);
                Background.draw(g);
            }

            // A 3 by 4 grid of 30-pixel cells from y 40, with the typed keys shown above it.
            if (GameEngine.cheatKeypadShown) {
                g.setColor(0x000000);
                g.fillRect(0, 0, 160, 160);
                g.setColor(0xffffff);
                g.drawRect(0, 40, 90, 120);
                g.drawLine(0, 70, 90, 70);
                g.drawLine(0, 100, 90, 100);
                g.drawLine(0, 130, 90, 130);
                g.drawLine(30, 40, 30, 160);
                g.drawLine(60, 40, 60, 160);
                g.drawString("Cheat keypad: " + new String(TouchInput.keyHistory), 1, 25, 0x00);
                g.drawString("1", 16, 55, 0x00);
                g.drawString("2", 46, 55, 0x00);
                g.drawString("3", 76, 55, 0x00);
                g.drawString("4", 16, 85, 0x00);
                g.drawString("5", 46, 85, 0x00);
                g.drawString("6", 76, 85, 0x00);
                g.drawString("7", 16, 115, 0x00);
                g.drawString("8", 46, 115, 0x00);
                g.drawString("9", 76, 115, 0x00);
                g.drawString("*", 16, 145, 0x00);
                g.drawString("0", 46, 145, 0x00);
                g.drawString("#", 76, 145, 0x00);
            }

            if (GameEngine.cheatExpireTime > System.currentTimeMillis()
                    && GameEngine.cheatMessage != null) {
                g.setColor(0xffffff);
                g.drawString(GameEngine.cheatMessage, 1, 1, 0x00);
            }
            // An exception skips this line, so needsRedraw stays set and the next paint tries
            // again.
            needsRedraw = false;
        } catch (Exception e) { }
    }

    /**
     * fullStop also ends the loop and pauses the archive. Either kind notifies a running game
     * through handlePointer, clears held keys and requests redraws, and needsFullRedraw is set
     * even when already stopped.
     */
    protected static void stop(boolean fullStop) {
        if (!stopped) {
            if (fullStop) {
                mainThread = null;
                stopped = true;
                ResourceArchive.paused = true;
            }

            if (GameEngine.state >= 100) {
                GameEngine.game.handlePointer(1411673571, 0, 0);
            }
            SoftKeys.clearHeld();
            redrawBackground = true;
            ScrollPanel.paintEnabled = true;
        }
        needsFullRedraw = true;
    }

    /**
     * Restarts only from the stopped state; lastFrameTime is reset so the first dt is small, and
     * the new mainThread ends any old loop still running, as it no longer matches loopThread.
     */
    protected static void start() {
        ScrollPanel.paintEnabled = true;
        if (!stopped) {
            return;
        }
        stopped = false;
        if (GameEngine.state >= 100) {
            GameEngine.game.handlePointer(1967276899, 0, 0);
        }
        ResourceArchive.paused = false;
        lastFrameTime = System.currentTimeMillis();
        frameDelta = 1000L;
        (mainThread = new Thread(canvas)).start();
    }

    /**
     * Keeps the loading thread in slot 0 of threads once started.
     */
    public static void startLoading() {
        // The midlet itself is the Runnable for the loading thread.
        threads[0] = new Thread(midlet);
        threads[0].start();
    }
}
