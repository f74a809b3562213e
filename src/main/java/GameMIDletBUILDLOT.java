import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

/**
 * MIDlet entry point; it also serves as the Runnable for the loading thread, whose slot is
 * threads[0].
 */
public class GameMIDletBUILDLOT extends MIDlet implements Runnable
{

  public GameMIDletBUILDLOT()
  {
    Screen.midlet = this;
    currentDisplayable = canvas = Screen.create();
  }

  public void destroyApp(boolean unconditional)
  {
  }

  public void pauseApp()
  {
    Screen.stop(true);
  }

  public void startApp()
  {
    // Re-shows the last screen on every start or resume, calling setCurrent only when the display
    // shows something else.
    if(currentDisplayable != null)
    {
      if(Screen.display.getCurrent() != currentDisplayable)
        Screen.display.setCurrent(currentDisplayable);
    }
    if(currentDisplayable == canvas)
      Screen.start();
  }

  /**
   * Exceptions end the loading quietly; the count and thread slot are released either way so a new
   * thread can start.
   */
  public void run()
  {
    Screen.loaderThreads++;
    try
    {
      GameEngine.loadResources();
    }
    catch(Exception e) { }
    Screen.loaderThreads--;
    Screen.threads[0] = null;
  }

  public final String getProperty(String key, String defaultValue)
  {
    String value;
    // A missing property yields the default untrimmed; a present one is trimmed.
    if((value = getAppProperty(key)) == null)
      return defaultValue;
    else
      return value.trim();
  }

  private static GameCanvas canvas;
  private static Displayable currentDisplayable;
}
