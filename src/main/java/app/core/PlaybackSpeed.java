package app.core;

/** Playback speed; rate is the media microseconds that pass per real millisecond. */
public final class PlaybackSpeed {
    public final float speed;
    public final int rate;

    public PlaybackSpeed(float speed) {
        this.speed = speed;
        this.rate = Math.round(speed * 1000f);
    }
}
