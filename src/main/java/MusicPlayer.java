/*
 * Keeps a fixed table of seven MIDI players, one slot per index, filled by loadMidi from input
 * streams.
 */
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class MusicPlayer {
    static Player[] players;
    static int[] loopCounts;
    static int currentTrack;

    static {
        MusicPlayer.players = new Player[7];
        MusicPlayer.currentTrack = 0;
    }

    /**
     * An IOException or MediaException is swallowed, leaving the slot at its previous value, which
     * starts as null.
     */
    static void loadMidi(final InputStream inputStream, final int n) {
        try {
            MusicPlayer.players[n] = Manager.createPlayer(inputStream, "audio/midi");
        }
        catch (IOException ex) {
        }
        catch (MediaException ex2) {
        }
    }
}
