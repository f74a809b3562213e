import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Main game canvas.
 * Handles rendering, input events, and lifecycle callbacks.
 */
public final class GameCanvas extends Canvas implements Runnable, CommandListener
{
	public GameCanvas()
	{
		setFullScreenMode(true);
	}

	/**
	 * While Screen.ignoreNotify is set (from the start until the settings are read, then as
	 * Glu-Ignore-Notify says), visibility changes do not pause or resume the game.
	 */
	public final void hideNotify()
	{
		if (!Screen.ignoreNotify)
			Screen.stop(true);
	}

	public final void showNotify()
	{
		if (!Screen.ignoreNotify)
			Screen.start();
	}

	public final void keyPressed(int keyCode)
	{
		SoftKeys.handleKey(keyCode, true);
	}

	public final void keyReleased(int keyCode)
	{
		SoftKeys.handleKey(keyCode, false);
	}

	/**
	 * The MIDlet is destroyed and Screen.midlet cleared whether or not platformRequest throws.
	 */
	public static void openUrl(MIDlet midlet, String url)
	{
		try
		{
			midlet.platformRequest(url);//URL 링크
			midlet.notifyDestroyed();//호출하여 MIDlet이 곧 파괴되었음을 나타냅니다
			Screen.midlet = null;
		}
		catch (Exception x)
		{
			midlet.notifyDestroyed();//호출하여 MIDlet이 곧 파괴되었음을 나타냅니다
			Screen.midlet = null;
		}
	}

	public final void run()
	{
		// Thread body; the whole game loop runs inside Screen.gameLoop.
		Screen.gameLoop();
	}

	public final void paint(Graphics g)
	{
		Screen.paint(g);
	}

	public final void commandAction(Command command, Displayable displayable)
	{
		SoftKeys.handleCommand(command);
	}

	public final void sizeChanged(int w, int h)
	{
		Screen.resize(w, h);
	}

	public final void pointerDragged(int x, int y)
	{
		TouchInput.onDrag(x, y);
	}

	public final void pointerPressed(int x, int y)
	{
		TouchInput.onPress(x, y);
	}

	public final void pointerReleased(int x, int y)
	{
		TouchInput.onRelease(x, y);
	}
}
