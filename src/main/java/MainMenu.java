/*
 * Runs the level and stage selection screen. open sets the selection from save progress, and load
 * builds sprites and background layers one step per call until loaded is set. Each frame update
 * advances the drifting layers and any scroll between levels, while draw renders the current level
 * and, during a scroll, the incoming one. handleKey changes the stage, starts a scroll, confirms
 * or cancels, and update reports that outcome as 0, 1 or 2. In campaign mode levels are drawn with
 * an offset of 2 and show one play button instead of stage buttons.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Level and stage picker, kept entirely in static state. It must be loaded step by step with
 * load() before draw() or update() run, because both use the layers and sprite sheets without
 * null checks.
 */
public final class MainMenu {
  private static BitmapFont font = GameEngine.smallFont;
  private static EffectGroup farLayerLeft;
  private static EffectGroup farLayerRight;
  private static EffectGroup midLayerLeft;
  private static EffectGroup midLayerRight;
  private static EffectGroup nearLayerLeft;
  private static EffectGroup nearLayerRight;
  private static EffectGroup header;
  private static SpriteSheet buttonNormal;
  private static SpriteSheet buttonSelected;
  private static SpriteSheet buttonLocked;
  // background layer positions, fixed point with 10 fractional bits
  private static int farLeftX;
  private static int farRightX;
  private static int midLeftX;
  private static int midRightX;
  private static int nearLeftX;
  private static int nearRightX;
  /**
   * Index of the level shown; in campaign mode draw adds 2 before using it for images and
   * captions.
   */
  public static int selectedLevel;
  /**
   * Stage highlighted within selectedLevel, counted from 0.
   */
  public static int selectedStage;
  /**
   * Highest open stage index of selectedLevel, as given by getUnlockedStages.
   */
  private static int unlockedStages;
  /**
   * Level being scrolled to; it becomes selectedLevel when the 800 ms scroll ends.
   */
  private static int targetLevel;
  private static int targetUnlockedStages;
  /**
   * Arrow and pulse offsets are in fixed point with 10 fractional bits, driven by phases that wrap
   * every 1024 ms.
   */
  private static int arrowOffset;
  private static int pulseOffset;
  private static int arrowPhase;
  private static int pulsePhase;
  private static boolean scrolling;
  /**
   * 2 scrolls back to the previous level, 3 forward to the next.
   */
  private static int scrollDirection;
  private static int scrollTime;
  /**
   * Pixel offset of the current level during a scroll, eased from 0 toward twice the screen width;
   * scrollDelta is its change in the last update.
   */
  private static int scrollOffset;
  private static int scrollDelta;
  private static int panelLeft;
  /**
   * Set by handleKey; update then returns 1 for confirmed or 2 for cancelled, checking cancel
   * first.
   */
  public static boolean confirmed;
  private static boolean cancelled;
  /**
   * Eight level images, indices 0 to 7, filled by load steps 4 to 11.
   */
  public static SpriteSheet[] levelImages;
  private static int currentImageX;
  private static int targetImageX;
  private static String title;
  /**
   * Arrow positions beside the caption, rewritten by every drawLevel call, so after draw they hold
   * those of the last level drawn.
   */
  public static int backButtonX;
  public static int backButtonY;
  public static int forwardButtonX;
  public static int forwardButtonY;
  public static boolean loaded;
  public static boolean showIntro;
  /**
   * Next load step, from 0; loaded becomes true once step 11 has run, and close resets it to 0.
   */
  private static int loadStep;
  private static Button[] buttons;
  
  /**
   * Example in story mode with no story save, not complete, and progress whose tierOf is 2 and
   * stageOf is 3: selectedLevel is 2, unlockedStages is 3 and selectedStage starts at 3, the
   * furthest open stage.
   */
  public static void open() {
    panelLeft = GameController.getPanelLeft();
    int progress = 0;
    boolean resumed = false;
    confirmed = false;
    cancelled = false;
    selectedLevel = getUnlockedLevel();
    // When the mode is complete and has no save, the selection restarts at level 0.
    if ((GameController.campaignMode) && (GameSave.campaignComplete) && (!GameSave.hasCampaignSave)) { selectedLevel = 0;
    } else if ((!GameController.campaignMode) && (GameSave.storyComplete) && (!GameSave.hasStorySave)) { selectedLevel = 0;
    }
    // A save for the current mode overrides that: a campaign save holds a level, a story save
    // holds progress split by tierOf and stageOf.
    if ((GameController.campaignMode) && (GameSave.hasCampaignSave)) {
      selectedLevel = progress = GameSave.campaignSaveLevel;
      resumed = true;
    } else if ((!GameController.campaignMode) && (GameSave.hasStorySave)) {
      selectedLevel = MathUtil.tierOf(progress = GameSave.storySaveLevel);
      resumed = true;
    }
    targetLevel = selectedLevel;
    // No scroll is running, so the target mirrors the selection.
    targetUnlockedStages = (unlockedStages = getUnlockedStages(selectedLevel));
    if (resumed) {
      if (!GameController.campaignMode) {
        selectedStage = MathUtil.stageOf(progress);
      } else {
        selectedStage = selectedLevel;
      }
    } else {
      selectedStage = unlockedStages;
    }
    // A completed mode without a save starts at stage 0 rather than at the last unlocked stage.
    if ((GameController.campaignMode) && (GameSave.campaignComplete) && (!resumed)) { selectedStage = 0;
    } else if ((!GameController.campaignMode) && (GameSave.storyComplete) && (!resumed)) { selectedStage = 0;
    }
    title = ResourceArchive.getString(GameController.campaignMode ? 570360251 : 570360249);
  }
  
  /**
   * Releases what load built and resets loadStep, so the next load call starts again from step 0.
   */
  public static void close() {
    buttonNormal = (buttonSelected = (buttonLocked = null));
    AnimationPages.unloadPage(26, 0);
    AnimationPages.unloadPage(27, 0);
    if (levelImages != null) {
      for (int index = 0; index < levelImages.length; index++) levelImages[index] = null;
      levelImages = null;
    }
    SoundManager.stop();
    loaded = false;
    loadStep = 0;
  }
  
  // loads one piece of the menu per call, so loading can be spread over frames
  public static void load(boolean flag) {
    // Set only while this step runs and cleared before returning.
    ResourceArchive.discardOnRead = true;
    // Steps run in order 0 to 11, one per call, so 12 calls are needed before loaded is true;
    // later calls only advance loadStep.
    if (loadStep == 0) {
      if (buttonNormal == null) buttonNormal = new SpriteSheet(ImageLoader.loadImage(33555483));
      if (buttonSelected == null) buttonSelected = new SpriteSheet(ImageLoader.loadImage(33555480));
      if (buttonLocked == null) buttonLocked = new SpriteSheet(ImageLoader.loadImage(33555467));
    }
    if ((loadStep == 1) && (!AnimationPages.isPageLoaded(27))) AnimationPages.loadPage(27, 0);
    if (loadStep == 2) {
      if (!AnimationPages.isPageLoaded(26)) AnimationPages.loadPage(26, 0);
      (farLayerLeft = new EffectGroup()).load(26, 0);
      farLayerLeft.setLayer(0);
      (farLayerRight = new EffectGroup()).load(26, 0);
      farLayerRight.setLayer(0);
      (midLayerLeft = new EffectGroup()).load(26, 0);
      midLayerLeft.setLayer(1);
      (midLayerRight = new EffectGroup()).load(26, 0);
      midLayerRight.setLayer(1);
      (nearLayerLeft = new EffectGroup()).load(26, 0);
      nearLayerLeft.setLayer(2);
      (nearLayerRight = new EffectGroup()).load(26, 0);
      nearLayerRight.setLayer(2);
      // Each width is read from index 4 of EffectGroup.bounds right after computeBounds on that
      // group.
      farLayerLeft.computeBounds();
      int farWidth = EffectGroup.bounds[4];
      midLayerLeft.computeBounds();
      int midWidth = EffectGroup.bounds[4];
      farLeftX = 0;
      midLeftX = 0;
      // Each right copy starts one layer width left of its left copy, in fixed point; a width of
      // 277 gives -277 << 10 = -283648.
      farRightX = -farWidth << 10;
      midRightX = -midWidth << 10;
    }
    if (loadStep == 3) {
      (header = new EffectGroup()).load(27, 0);
      header.setLayer(1);
    }
    if (loadStep == 4) {
      (levelImages = new SpriteSheet[8])[0] = new SpriteSheet(ImageLoader.loadImage(33555432));
    }
    if (loadStep == 5) levelImages[1] = new SpriteSheet(ImageLoader.loadImage(33555433));
    if (loadStep == 6) levelImages[2] = new SpriteSheet(ImageLoader.loadImage(33555434));
    if (loadStep == 7) levelImages[3] = new SpriteSheet(ImageLoader.loadImage(33555435));
    if (loadStep == 8) levelImages[4] = new SpriteSheet(ImageLoader.loadImage(33555436));
    if (loadStep == 9) levelImages[5] = new SpriteSheet(ImageLoader.loadImage(33555437));
    if (loadStep == 10) levelImages[6] = new SpriteSheet(ImageLoader.loadImage(33555438));
    if (loadStep == 11) {
      levelImages[7] = new SpriteSheet(ImageLoader.loadImage(33555439));
      loaded = true;
    }
    ResourceArchive.discardOnRead = false;
    loadStep += 1;
  }
  
  public static void draw(Graphics g) {
    panelLeft = GameController.getPanelLeft();
    font = GameEngine.smallFont;
    MathUtil.fillRect(g, 0, 0, Screen.width, Screen.height, 5481424);
    farLayerLeft.draw(g);
    farLayerRight.draw(g);
    midLayerLeft.draw(g);
    midLayerRight.draw(g);
    // The header is drawn only in portrait, centred for a width of 159 pixels; the title moves
    // from y 49 below it to y 2 in landscape.
    if (Screen.isPortrait()) {
      header.setPosition(Screen.width - 159 >> 1, 0);
      header.draw(g);
    }
    font.drawCentered(g, title, Screen.width >> 1, Screen.isPortrait() ? 49 : 2);
    // Campaign levels use levelImages and captions from index 2 up, so campaign level 0 draws
    // image 2.
    if (GameController.campaignMode) {
      drawLevel(g, selectedLevel + 2, selectedStage, unlockedStages, false);
    } else {
      drawLevel(g, selectedLevel, selectedStage, unlockedStages, false);
    }
    // During a scroll the incoming level is drawn as well, with stage 0 highlighted.
    if (scrolling) {
      if (GameController.campaignMode) {
        drawLevel(g, targetLevel + 2, 0, targetUnlockedStages, true);
      } else {
        drawLevel(g, targetLevel, 0, targetUnlockedStages, true);
      }
    }
  }
  
  /**
   * Moves targetLevel one step, wrapping over 6 campaign or 8 story levels: in story mode
   * direction 3 from 7 gives 8 % 8 = 0 and direction 2 from 0 gives 7.
   */
  private static void startScroll(int direction) {
    scrollDirection = direction;
    scrollTime = 0;
    scrolling = true;
    switch (scrollDirection)
    {
    case 3: 
      targetLevel += 1;
      if (GameController.campaignMode) {
        targetLevel %= 6;
      } else {
        targetLevel %= 8;
      }
      
      break;
    case 2: 
      targetLevel -= 1;
      if (targetLevel < 0) {
        if (GameController.campaignMode) { targetLevel = 5;
        } else { targetLevel = 7;
        }
      }
      break;
    }
    
    targetUnlockedStages = getUnlockedStages(targetLevel);
    int slideOffset = 0;
    switch (scrollDirection)
    {
    case 3: 
      // The incoming level starts two screen widths to the right when moving forward and two to
      // the left when moving back.
      slideOffset = Screen.width << 1;
      break;
    case 2: 
      slideOffset = -(Screen.width << 1);
      break;
    }
    
    targetImageX = (panelLeft + scrollOffset + slideOffset);
  }
  
  /**
   * Arithmetic shift, so negative values round down: -1 gives -1 and 1023 gives 0.
   */
  public static int fromFixed(int value)
  {
    return value >> 10;
  }
  
  /**
   * Takes time*100/duration as a whole percent of maxAngle and passes that angle, shifted left 10
   * bits, to sinBinaryAngle. The trailing << 10 and / 1024 cancel, so the result is the sine value
   * times amplitude. Example: time 400 of 800 with maxAngle 90 gives 50 percent and angle 45.
   */
  public static int sineEase(int time, int duration, int maxAngle, int amplitude)
  {
    return (int) (((long) (int) ((long) FixedMath.sinBinaryAngle(time * 100 / duration * maxAngle / 100 << 10) * (amplitude << 10) >> 10) << 10) / 1024);
  }
  
  /**
   * Returns 2 after a cancel, 1 after a confirm and 0 otherwise; with either flag set no animation
   * runs.
   */
  public static int update(int elapsed) {
    if (cancelled) return 2;
    if (confirmed) return 1;
    if (scrolling) {
      // On reaching 800 ms the target becomes the selection, the stage resets to 0 and all scroll
      // offsets return to 0.
      if ((scrollTime += elapsed) >= 800) {
        scrollTime = 0;
        scrollDelta = 0;
        scrolling = false;
        scrollOffset = 0;
        selectedLevel = targetLevel;
        selectedStage = 0;
        unlockedStages = targetUnlockedStages;
      } else {
        int previousOffset = scrollOffset;
        // The angle rises from 0 to 90, easing the offset toward twice the screen width; moving
        // forward it is negated so the current level slides left.
        scrollOffset = sineEase(scrollTime, 800, 90, Screen.width << 1) >> 10;
        if (scrollDirection == 3) scrollOffset = (-scrollOffset);
        scrollDelta = (scrollOffset - previousOffset);
      }
    }
    // 15360 and 25600 are 15 and 25 pixels in 10-bit fixed point, spread over 1000 ms by elapsed.
    int farStep = MathUtil.lerp(0, 15360, elapsed, 1000);
    int nearStep = MathUtil.lerp(0, 25600, elapsed, 1000);
    farLayerLeft.computeBounds();
    midLayerLeft.computeBounds();
    nearLayerLeft.computeBounds();
    int farWrap = 277;
    int midWrap = 189;
    int nearWrap = 148;
    // Wrap limits grow in steps of 80 until the far limit reaches the screen width; a width of 400
    // gives 437, 349 and 308.
    while (farWrap < Screen.width) {
      farWrap += 80;
      midWrap += 80;
      nearWrap += 80;
    }
    // Scroll movement is added at a fifth, a third and a half of its pixel change for depth; the
    // mid layers drift at the near speed.
    farLeftX += farStep + (scrollDelta / 5 << 10);
    farRightX += farStep + (scrollDelta / 5 << 10);
    midLeftX += nearStep + (scrollDelta / 3 << 10);
    midRightX += nearStep + (scrollDelta / 3 << 10);
    nearLeftX += nearStep + (scrollDelta / 2 << 10);
    nearRightX += nearStep + (scrollDelta / 2 << 10);
    // Layers moving right, when idle or scrolling back, jump from beyond +wrap to -wrap; when
    // scrolling forward they move left and jump from beyond -wrap to +wrap.
    if ((scrollDirection == 2) || (!scrolling)) {
      if (farLeftX >> 10 > farWrap) farLeftX = -farWrap << 10;
      if (farRightX >> 10 > farWrap) farRightX = -farWrap << 10;
      if (midLeftX >> 10 > midWrap) midLeftX = -midWrap << 10;
      if (midRightX >> 10 > midWrap) midRightX = -midWrap << 10;
      if (nearLeftX >> 10 > nearWrap) nearLeftX = -nearWrap << 10;
      if (nearRightX >> 10 > nearWrap) nearRightX = -nearWrap << 10;
    } else if (scrollDirection == 3) {
      if (farLeftX >> 10 < -farWrap) farLeftX = farWrap << 10;
      if (farRightX >> 10 < -farWrap) farRightX = farWrap << 10;
      if (midLeftX >> 10 < -midWrap) midLeftX = midWrap << 10;
      if (midRightX >> 10 < -midWrap) midRightX = midWrap << 10;
      if (nearLeftX >> 10 < -nearWrap) nearLeftX = nearWrap << 10;
      if (nearRightX >> 10 < -nearWrap) nearRightX = nearWrap << 10;
    }
    farLayerLeft.setPosition(farLeftX >> 10, 0);
    farLayerRight.setPosition(farRightX >> 10, 0);
    midLayerLeft.setPosition(midLeftX >> 10, 0);
    midLayerRight.setPosition(midRightX >> 10, 0);
    nearLayerLeft.setPosition(nearLeftX >> 10, 0);
    nearLayerRight.setPosition(nearRightX >> 10, 0);
    // Masking with 0x3FF keeps each phase within 0 to 1023.
    arrowPhase = (arrowPhase + elapsed & 0x3FF);
    arrowOffset = MathUtil.sineWave(arrowPhase, 1023, 360, 4);
    pulsePhase = (pulsePhase + elapsed & 0x3FF);
    pulseOffset = sineEase(pulsePhase, 1023, 360, 2);
    int slideOffset = 0;
    switch (scrollDirection)
    {
    case 3: 
      slideOffset = Screen.width << 1;
      break;
    case 2: 
      slideOffset = -(Screen.width << 1);
    }
    // targetImageX changes only while scrolling.
    currentImageX = (panelLeft + scrollOffset);
    if (scrolling) targetImageX = (panelLeft + scrollOffset + slideOffset);
    return 0;
  }
  
  /**
   * Keys are ignored while a scroll runs, and the method always returns true. Key 128 raises the
   * stage, 256 lowers it, 64 scrolls back, 32 scrolls forward and 16 confirms.
   */
  public static boolean handleKey(int key)
  {
    if (scrolling) return true;
    if (key == 128) {
      selectedStage += 1;
      // On the furthest unlocked level stages cycle over 0 to unlockedStages: with unlockedStages
      // 2, stage 2 plus 1 gives 3 % 3 = 0. Other levels cycle over all their stages.
      if (selectedLevel == getUnlockedLevel()) {
        selectedStage %= unlockedStages + 1;
      } else {
        selectedStage %= Tables.segmentLengths[selectedLevel];
      }
    } else if (key == 256) {
      selectedStage -= 1;
      if (selectedStage < 0) {
        if (selectedLevel == getUnlockedLevel())
          selectedStage = unlockedStages;
        else
          selectedStage = Tables.segmentLengths[selectedLevel] - 1;
      }
    } else if (key == 64) {
      startScroll(2);
    } else if (key == 32) {
      startScroll(3);
    } else if (key == 16) {
      // Confirm is accepted only on a level at or below the unlocked one.
      if (selectedLevel <= getUnlockedLevel()) {
        confirmed = true;
        SoftKeys.clearHeld();
      }
    } else if ((SoftKeys.isDown(2097152)) || (SoftKeys.isDown(8388608))) {
      cancelled = true;
    }
    return true;
  }
  
  /**
   * incoming selects the slide offset and targetImageX for the level arriving during a scroll;
   * otherwise currentImageX is used.
   */
  private static void drawLevel(Graphics g, int level, int selected, int unlocked, boolean incoming)
  {
    font = GameEngine.smallFont;
    int panelTop = GameController.getPanelTop();
    if (GameController.campaignMode) {
      // This reduces panelTop to the side bar width in challenge mode.
      panelTop -= (GameController.getPanelTop() - GameController.getSideBarWidth());
    }
    int slideOffset = 0;
    if (incoming) {
      switch (scrollDirection)
      {
      case 3: 
        slideOffset = Screen.width << 1;
        break;
      case 2: 
        slideOffset = -(Screen.width << 1);
      }
    }
    int buttonWidth = buttonNormal.frameWidth();
    int buttonHeight = buttonNormal.frameHeight();
    int gap = 6;
    int imageHeight = levelImages[0].frameHeight();
    // Centres the button column on panelTop, then shifts it down by half the image height. For 4
    // stages with 20-pixel buttons and gap 6, it starts 52 - imageHeight/2 above centre.
    int buttonY = panelTop - (((gap + buttonHeight) * Tables.segmentLengths[level] >> 1) - (imageHeight >> 1));
    if (GameController.campaignMode) {
      int buttonCenterY = panelTop + (imageHeight >> 1);
      SpriteSheet playSprite;
      // level already carries the campaign offset of 2, so it is compared with the unlocked level
      // plus 2.
      if (getUnlockedLevel() + 2 >= level) {
        playSprite = buttonNormal;
      } else {
        playSprite = buttonLocked;
      }
      playSprite.draw(g, 6 + scrollOffset + slideOffset, buttonCenterY);
      Button playButton;
      // The touch button and the buttons array are created only once, at the position of that
      // first draw; later scrolls do not move them.
      if (!TouchInput.isRegistered("button")) {
        playButton = Button.create(6 + scrollOffset + slideOffset, buttonCenterY, 17);
        playButton.type = 0;
        playButton.keyMask = 16777232;
        TouchInput.register("button", new Object[] { playButton });
        TouchInput.activate("button");
      }
      if (buttons == null) {
        buttons = new Button[] { Button.create(6 + scrollOffset + slideOffset, buttonCenterY, 17) };
      }
    } else {
      for (int stage = 0; stage < Tables.segmentLengths[level]; stage++) {
        // Labels are levelIndex plus 1.
        String label = "" + (MathUtil.levelIndex(level, stage) + 1);
        int buttonX = 6;
        int labelX = 6 + ((buttonWidth >> 1) - (font.stringWidth(label) >> 1));
        int labelY = buttonY + ((buttonHeight >> 1) - (font.getHeight() >> 1));
        SpriteSheet sprite;
        if (getUnlockedLevel() >= level) {
          // On a reached level the selected stage is nudged right by 1 plus the pulse offset,
          // stages up to unlocked use the normal sprite and later ones the locked sprite; an
          // unreached level shows every stage locked.
          if (stage == selected) {
            sprite = buttonSelected;
            buttonX = 6 + (1 + (pulseOffset >> 10));
            labelX += 1 + (pulseOffset >> 10);
          } else if (stage <= unlocked) {
            sprite = buttonNormal;
          } else
            sprite = buttonLocked;
        } else {
          sprite = buttonLocked;
        }
        sprite.draw(g, buttonX + scrollOffset + slideOffset, buttonY);
        font.drawString(g, label, labelX + scrollOffset + slideOffset, labelY);
        buttonY += (buttonHeight + gap);
      }
    }
    String caption = ResourceArchive.getString(level + 570360253);
    // In portrait the caption sits two caption lines plus 25 pixels above the bottom; landscape
    // uses one caption line plus, in campaign mode, one small-font line.
    int captionY = Screen.height - (GameEngine.captionFont.getHeight() << 1) - 25;
    int captionX = (Screen.width >> 1) - (GameEngine.captionFont.stringWidth(caption) >> 1);
    int textLeft = captionX;
    if (!Screen.isPortrait()) {
      captionY = Screen.height - GameEngine.captionFont.getHeight() - (GameController.campaignMode ? GameEngine.smallFont.getHeight() : 0) - 2 - 25;
    }
    int textWidth = GameEngine.captionFont.stringWidth(caption);
    GameEngine.captionFont.drawString(g, caption, captionX + slideOffset + scrollOffset, captionY);
    StringBuffer requirement;
    if (GameController.campaignMode) {
      requirement = new StringBuffer();
      String template = ResourceArchive.getString(570360252);
      // Subtracting 2 undoes the challenge offset added by draw().
      MathUtil.appendValue(LevelTables.campaignGoal[(level - 2)], requirement);
      String text = MathUtil.formatText(template, "%s", requirement.toString());
      font = GameEngine.smallFont;
      int textX = (Screen.width >> 1) - (font.stringWidth(text) >> 1);
      captionY += font.getHeight();
      captionY += 2;
      font.drawString(g, text, textX + slideOffset + scrollOffset, captionY);
      captionY -= font.getHeight() / 2;
      // The arrows flank whichever of the caption and requirement line reaches further left and is
      // wider.
      if (textX < textLeft) textLeft = textX;
      if (textWidth < font.stringWidth(text)) { textWidth = font.stringWidth(text);
      }
    }
    GameController.drawArrow(g, 2, textLeft - 18 - 4 + slideOffset + scrollOffset - arrowOffset, captionY + 3);
    GameController.drawArrow(g, 3, textLeft + textWidth + 4 + slideOffset + scrollOffset + arrowOffset, captionY + 3);
    backButtonX = (textLeft - 18 - 4 + slideOffset + scrollOffset - (arrowOffset >> 10));
    backButtonY = captionY;
    forwardButtonX = (textLeft + textWidth + 4 + slideOffset + scrollOffset + (arrowOffset >> 10));
    forwardButtonY = captionY;
    int imageX = incoming ? targetImageX : currentImageX;
    levelImages[level].draw(g, imageX, panelTop);
  }
  
  /**
   * Campaign levels have no stages, so the result is 0. Example in story mode with
   * tierOf(progress) 2: level 1 gives all its stages, level 2 gives stageOf(progress) and level 3
   * gives 0.
   */
  public static int getUnlockedStages(int level) {
    if (GameController.campaignMode) return 0;
    int progress = GameSave.storyProgress;
    // In the demo (features[2]), progress is capped at Screen.levelLimit.
    if (Screen.features[2] && progress >= Screen.levelLimit) {
      progress = Screen.levelLimit;
    }
    return MathUtil.tierOf(progress) > level ? Tables.segmentLengths[level] : MathUtil.tierOf(progress) == level ? MathUtil.stageOf(progress) : 0;
  }
  
  /**
   * Campaign progress is used as the level index directly; story progress is converted with
   * tierOf.
   */
  public static int getUnlockedLevel()
  {
    return GameController.campaignMode ? GameSave.campaignProgress : MathUtil.tierOf(GameSave.storyProgress);
  }
}
