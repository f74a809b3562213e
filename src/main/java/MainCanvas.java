import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class MainCanvas extends Canvas implements Runnable, CommandListener
{
    public MainCanvas()
    {
        setFullScreenMode(true);
    }

    /**
     * Pauses when the canvas is hidden, unless Glu-Ignore-Notify (Screen.ignoreNotify) is set.
     */
    public final void hideNotify()
    {
        if (!Screen.ignoreNotify)
        {
            Screen.stop(true);
        }
    }

    public final void showNotify()
    {
        // Resumes when the canvas is shown again, unless Glu-Ignore-Notify is set, as hideNotify
        // pauses.
        if (!Screen.ignoreNotify)
        {
            Screen.start();
        }
    }

    public final void pointerPressed(int x, int y)
    {
    }

    public final void pointerDragged(int x, int y)
    {
    }

    public final void pointerReleased(int x, int y)
    {
    }

    /**
     * Soft-key codes -21 and -22 are folded into -6 and -7 so SoftKeys sees a single code for each
     * soft key.
     */
    public final void keyPressed(int keyCode)
    {
        if (keyCode == -21) // Left soft
        {
            keyCode = -6;
        }

        if (keyCode == -22) // Right soft
        {
            keyCode = -7;
        }

        SoftKeys.handleKey(keyCode, true);
    }

    public final void keyReleased(int keyCode)
    {
        if (keyCode == -21)
        {
            keyCode = -6;
        }

        if (keyCode == -22)
        {
            keyCode = -7;
        }

        SoftKeys.handleKey(keyCode, false);
    }

    /**
     * The MIDlet is destroyed whether or not the request succeeds, and Screen.midlet is cleared
     * either way, as in GameCanvas.openUrl.
     */
    public static void openLink(MIDlet midlet, String link)
    {
        try
        {
            midlet.platformRequest(link);
            midlet.notifyDestroyed();
            Screen.midlet = null;
        }
        catch (Exception ex)
        {
            midlet.notifyDestroyed();
            Screen.midlet = null;
        }
    }

    public final void run()
    {
        Screen.gameLoop();
    }

    public final void paint(Graphics graphics)
    {
        Screen.paint(graphics);
    }

    public final void commandAction(Command command, Displayable screen)
    {
        SoftKeys.handleCommand(command);
    }

    public final void sizeChanged(int w, int h)
    {
    }
}
