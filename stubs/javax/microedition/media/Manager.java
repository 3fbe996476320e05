// Stand-in for the phone's sound device (MMAPI Manager): hands out SilentPlayers,
// which time MIDI sequences from their own data and play no sound.
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class Manager {
    /**
     * The type is ignored and all data is parsed as MIDI.
     */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = stream.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new SilentPlayer(out.toByteArray(), type);
    }
}
