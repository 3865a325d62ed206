package app.core;

import android.media.AudioTrack;

/** Reads playback timestamps from an AudioTrack; reset binds the track to read from. */
public abstract class TimestampBase {
    public AudioTrack audioTrack;
    public boolean needsPassthroughWorkaround;

    public void reset(AudioTrack audioTrack, boolean needsPassthroughWorkaround) {
        this.audioTrack = audioTrack;
        this.needsPassthroughWorkaround = needsPassthroughWorkaround;
    }

    public abstract boolean updateTimestamp();

    public abstract long getTimestampNanoTime();

    public abstract long getExtendedFramePosition();
}
