package app.core;

/** A playback clock: its position in microseconds and its playback parameters. */
public interface MediaClock {
    long getPositionUs();

    PlaybackSpeed setPlaybackParameters(PlaybackSpeed playbackParameters);

    PlaybackSpeed getPlaybackParameters();
}
