/*
 * Applies one observed change of video playback state and mute flag to a VideoStateHolder,
 * translating it into lifecycle callbacks under the holder's lock. The constructor captures
 * previous and new state plus previous and current mute; run compares them, updates the shared
 * hasStarted flag and fires start, play, pause, end and mute notifications in that fixed order.
 */
package app.core;

import android.os.RemoteException;

public final class VideoStateUpdateTask implements Runnable {
    public final boolean currentMute;
    public final VideoStateHolder holder;
    public final int newState;
    public final int previousState;
    public final boolean previousMute;

    public VideoStateUpdateTask(VideoStateHolder videoStateHolder, int i, int i2, boolean z, boolean z2) {
        this.holder = videoStateHolder;
        this.previousState = i;
        this.newState = i2;
        this.previousMute = z;
        this.currentMute = z2;
    }

    @Override
    public final void run() {
        boolean z;
        VideoStateHolder videoStateHolder = this.holder;
        int i = this.previousState;
        int i2 = this.newState;
        boolean z2 = this.previousMute;
        boolean z3 = this.currentMute;
        synchronized (videoStateHolder.lock) {
            boolean z4 = i != i2;
            // Start needs hasStarted still false and new state 1 but no state change, so previous
            // 1 to new 1 on a fresh holder gives start without play. Example: previous 2, new 1,
            // fresh holder: start then play, and hasStarted becomes true.
            boolean z5 = !videoStateHolder.hasStarted && i2 == 1;
            boolean z6 = z4 && i2 == 1;
            boolean z7 = z4 && i2 == 2;
            boolean z8 = z4 && i2 == 3;
            boolean z9 = z2 != z3;
            if (videoStateHolder.hasStarted || z5) {
                z = true;
            } else {
                z = false;
            }
            // hasStarted never reverts to false here, so later transitions to 1 fire play only.
            videoStateHolder.hasStarted = z;
            try {
                if (z5) {
                    VideoLifecycleCallbacks videoLifecycleCallbacks = videoStateHolder.callbacks;
                    if (videoLifecycleCallbacks != null) {
                        videoLifecycleCallbacks.onVideoStart();
                    }
                }
                if (z6) {
                    VideoLifecycleCallbacks videoLifecycleCallbacks2 = videoStateHolder.callbacks;
                    if (videoLifecycleCallbacks2 != null) {
                        videoLifecycleCallbacks2.onVideoPlay();
                    }
                }
                if (z7) {
                    VideoLifecycleCallbacks videoLifecycleCallbacks3 = videoStateHolder.callbacks;
                    if (videoLifecycleCallbacks3 != null) {
                        videoLifecycleCallbacks3.onVideoPause();
                    }
                }
                if (z8) {
                    VideoLifecycleCallbacks videoLifecycleCallbacks4 = videoStateHolder.callbacks;
                    if (videoLifecycleCallbacks4 != null) {
                        videoLifecycleCallbacks4.onVideoEnd();
                    }
                    // Runs even without callbacks, but is skipped if onVideoEnd throws
                    // RemoteException.
                    videoStateHolder.controller.finish();
                }
                if (z9) {
                    VideoLifecycleCallbacks videoLifecycleCallbacks5 = videoStateHolder.callbacks;
                    if (videoLifecycleCallbacks5 != null) {
                        videoLifecycleCallbacks5.onVideoMute(z3);
                    }
                }
            } catch (RemoteException e) {
                // A RemoteException from any callback is logged and ends the run, so later
                // notifications in this pass are not delivered.
                DataStoreReader.error("#007 Could not call remote method.", e);
            }
        }
    }
}
