/*
 * Extends the frame position that AudioTrack.getTimestamp reports past 32 bits by counting
 * wrap-arounds. Each successful updateTimestamp compares the new position with the last one, and
 * reset clears the counters for a new track.
 */
package app.core;

import android.media.AudioTimestamp;
import android.media.AudioTrack;

public final class AudioTimestampTracker extends TimestampBase {
    public long lastFramePosition;
    public long wrapCount;
    public final AudioTimestamp audioTimestamp;
    public long extendedFramePosition;

    public AudioTimestampTracker() {
        this.audioTimestamp = new AudioTimestamp();
    }

    @Override
    public final long getExtendedFramePosition() {
        return this.extendedFramePosition;
    }

    @Override
    public final void reset(AudioTrack audioTrack, boolean z) {
        super.reset(audioTrack, z);
        this.wrapCount = 0;
        this.lastFramePosition = 0;
        this.extendedFramePosition = 0;
    }

    @Override
    public final boolean updateTimestamp() {
        AudioTrack audioTrack = super.audioTrack;
        AudioTimestamp audioTimestamp = this.audioTimestamp;
        boolean timestamp = audioTrack.getTimestamp(audioTimestamp);
        if (timestamp) {
            long framePosition = audioTimestamp.framePosition;
            // A drop in position counts as one wrap. For example, last 4294967000 then 100 gives
            // wrapCount 1 and an extended position of 100 + 4294967296 = 4294967396.
            if (this.lastFramePosition > framePosition) this.wrapCount++;
            this.lastFramePosition = framePosition;
            this.extendedFramePosition = framePosition + (this.wrapCount << 32);
        }
        return timestamp;
    }

    @Override
    public final long getTimestampNanoTime() {
        // Holds the time from the last successful getTimestamp, so read it only after
        // updateTimestamp has returned true.
        AudioTimestamp audioTimestamp = this.audioTimestamp;
        return audioTimestamp.nanoTime;
    }
}
