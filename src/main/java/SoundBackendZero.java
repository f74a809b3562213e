import java.io.ByteArrayInputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Sound back-end for "midp20": plays the sound resources through MMAPI players, one sound at a
 * time. The bytes are kept per id by load; players are made on first play and kept per id unless
 * Screen.soundPlayerEveryTime. Any media failure (no audio device, unknown format) only leaves
 * the sound silent.
 */
public class SoundBackendZero extends SoundManager {
    private Hashtable data = new Hashtable();
    private Hashtable players = new Hashtable();

    public void doLoad(int id) {
        Integer key = new Integer(id);
        if (data.get(key) == null) {
            try {
                byte[] bytes = ResourceArchive.readResource(id);
                if (bytes != null)
                    data.put(key, bytes);
            } catch (Throwable t) { }
        }
    }

    /**
     * The type is told by the first bytes: MThd is MIDI, RIFF is WAV, #!AMR is AMR.
     */
    private static String contentType(byte[] bytes) {
        if (bytes.length > 4 && bytes[0] == 'R' && bytes[1] == 'I' && bytes[2] == 'F' && bytes[3] == 'F')
            return "audio/x-wav";
        if (bytes.length > 4 && bytes[0] == '#' && bytes[1] == '!' && bytes[2] == 'A' && bytes[3] == 'M')
            return "audio/amr";
        return "audio/midi";
    }

    private Player getPlayer(int id) throws Exception {
        Integer key = new Integer(id);
        Player player = (Player) players.get(key);
        if (player != null && Screen.soundPlayerEveryTime) {
            players.remove(key);
            player.close();
            player = null;
        }
        if (player == null) {
            doLoad(id);
            byte[] bytes = (byte[]) data.get(key);
            if (bytes == null)
                return null;
            player = Manager.createPlayer(new ByteArrayInputStream(bytes), contentType(bytes));
            if (player == null)
                return null;
            player.realize();
            player.prefetch();
            players.put(key, player);
        }
        return player;
    }

    public void doPlayLooped(int id, boolean loop) {
        if (!SoundManager.soundOn)
            return;
        doStopAll();
        try {
            Player player = getPlayer(id);
            if (player == null)
                return;
            player.setLoopCount(loop && Screen.soundLooping ? -1 : 1);
            player.setMediaTime(0);
            player.start();
        } catch (Throwable t) { }
    }

    public void doPlayLoop(int id) {
        doPlayLooped(id, true);
    }

    public void doSetMuted(int id, boolean muted) {
        try {
            Player player = (Player) players.get(new Integer(id));
            if (player != null)
                ((VolumeControl) player.getControl("VolumeControl")).setMute(muted);
        } catch (Throwable t) { }
    }

    public void doStopAll() {
        for (Enumeration e = players.elements(); e.hasMoreElements(); ) {
            try {
                ((Player) e.nextElement()).stop();
            } catch (Throwable t) { }
        }
    }

    public void doVibrate(int ms) {
        if (!SoundManager.vibrationOn || Screen.noVibration)
            return;
        try {
            Screen.display.vibrate(ms);
        } catch (Throwable t) { }
    }
}
