// Stand-in for the phone's sound device (MMAPI Player): keeps MMAPI's states and times
// a MIDI sequence by its own length read from its data, with no threads and no sound.
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;

public class SilentPlayer implements Player {
    private final String type;
    private final long length;  // microseconds
    private int state = UNREALIZED;
    private int loopCount = 1;  // -1: for ever
    private int loopsLeft = 1;
    private long pos;           // media time while not started
    private long t0;            // clock (us) at media time 0 of the current loop while started

    SilentPlayer(byte[] data, String type) throws IOException, MediaException {
        this.type = type;
        try {
            length = MidiSystem.getSequence(new ByteArrayInputStream(data)).getMicrosecondLength();
        } catch (InvalidMidiDataException e) {
            throw new MediaException(e.getMessage());
        }
    }

    private static long now() {  // microseconds
        return System.currentTimeMillis() * 1000;
    }

    private void open() {  // MMAPI: a closed player throws
        if (state == CLOSED) throw new IllegalStateException("closed");
    }

    // Works out from the clock whether the sequence has ended since start().
    private void update() {
        long t = now() - t0;
        if (state != STARTED || t < length) return;
        long done = length > 0 ? t / length : Long.MAX_VALUE;  // loops finished
        if (loopsLeft == -1 || done < loopsLeft) {
            if (loopsLeft != -1) loopsLeft -= (int) done;
            t0 += done * length;
        } else {
            state = PREFETCHED;  // end of media: a restart plays from the beginning
            pos = 0;
            loopsLeft = loopCount;
        }
    }

    public void realize() throws MediaException {
        open();
        if (state == UNREALIZED) state = REALIZED;
    }

    public void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) state = PREFETCHED;
    }

    public void start() throws MediaException {
        prefetch();
        update();
        if (state == PREFETCHED) {
            state = STARTED;
            t0 = now() - pos;
        }
    }

    public void stop() {  // no MediaException here, so deallocate() can call it
        open();
        update();
        if (state == STARTED) {
            pos = now() - t0;
            state = PREFETCHED;
        }
    }

    public void deallocate() {
        stop();
        if (state == PREFETCHED) state = REALIZED;
    }

    public void close() {
        state = CLOSED;
    }

    public long setMediaTime(long time) throws MediaException {
        open();
        update();
        pos = Math.max(0, Math.min(time, length));
        if (state == STARTED) t0 = now() - pos;
        return pos;
    }

    public long getMediaTime() {
        update();
        return state == STARTED ? now() - t0 : pos;
    }

    public int getState() {
        update();
        return state;
    }

    public void setLoopCount(int count) {
        open();
        if (state == STARTED) throw new IllegalStateException("started");
        if (count == 0) throw new IllegalArgumentException("loop count 0");
        loopCount = loopsLeft = count;
    }

    public long getDuration() { return length; }
    public String getContentType() { return type; }
    /**
     * Listeners are dropped, so no events arrive, unlike MMAPI, where players deliver STARTED and
     * END_OF_MEDIA to their listeners.
     */
    public void addPlayerListener(PlayerListener l) {}
    public void removePlayerListener(PlayerListener l) {}
    public Control[] getControls() { return new Control[0]; }
    public Control getControl(String type) { return null; }
}
