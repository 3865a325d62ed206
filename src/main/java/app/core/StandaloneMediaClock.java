/*
 * Media clock that advances a stored base position by elapsed realtime while started, and returns
 * the base unchanged when stopped. Changing speed or position rebases the clock, so time that has
 * already elapsed keeps the old rate.
 */
package app.core;

import android.os.SystemClock;

public final class StandaloneMediaClock implements MediaClock {
    public boolean started;
    public long startRealtimeMs;
    public long positionUs;
    public PlaybackSpeed playbackParameters;

    @Override
    public final long getPositionUs() {
        long startPositionUs = positionUs;
        // At speed 1, a base of 1000 µs with 5 ms since the baseline gives 1000 + 5000 = 6000 µs;
        // other speeds multiply elapsed milliseconds by params.rate.
        if (started) {
            long elapsedRealtimeDiffMs = SystemClock.elapsedRealtime() - startRealtimeMs;
            PlaybackSpeed params = playbackParameters;
            if (params.speed == 1.0f) {
                int timeFlag = TimeConstants.TIME_FLAG;
                // -9223372036854775807L marks an unset time and is kept as is.
                long elapsedRealtimeDiffUs = (elapsedRealtimeDiffMs != -9223372036854775807L) ? elapsedRealtimeDiffMs * 1000L : -9223372036854775807L;
                return startPositionUs + elapsedRealtimeDiffUs;
            }
            return startPositionUs + params.rate * elapsedRealtimeDiffMs;
        } else {
            return startPositionUs;
        }
    }

    @Override
    public final PlaybackSpeed setPlaybackParameters(PlaybackSpeed playbackParameters) {
        if (started) {
            // Folding the elapsed time into positionUs first keeps the position continuous across
            // the speed change.
            resetPosition(getPositionUs());
        }
        this.playbackParameters = playbackParameters;
        return playbackParameters;
    }

    public final void resetPosition(long positionUs) {
        this.positionUs = positionUs;
        // The realtime baseline only matters while started, so it is refreshed only then.
        if (started) {
            startRealtimeMs = SystemClock.elapsedRealtime();
        }
    }

    @Override
    public final PlaybackSpeed getPlaybackParameters() {
        return playbackParameters;
    }
}
