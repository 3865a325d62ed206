/*
 * Routes Android messages to one of three owner objects, chosen by the kind fixed at construction,
 * and runs on the thread of the handler's Looper. For the player and session owners, message.what
 * picks which owner field to update and which listener callbacks to fire. Listeners sit in a
 * CopyOnWriteArraySet, so each loop walks a snapshot and is unaffected by listeners added or
 * removed meanwhile. The owners' pendingCount and loadingCount are lowered by some messages and
 * gate whether others take effect, so the order in which senders post messages changes the
 * outcome.
 */
package app.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArraySet;

// Handles messages for a progress bar (kind 0), a player core (kind 1) or a session state (kind 2).
public final class EventHandler extends Handler {
    /**
     * Values 0 and 1 have their own branches; any other value takes the default branch, which
     * casts owner to SessionState.
     */
    public final int kind;
    /**
     * Cast by handleMessage to the type matching kind; a mismatch shows up as a ClassCastException
     * on the first message, not here.
     */
    public final Object owner;

    /**
     * Uses Handler's no-argument constructor, which binds to the calling thread's Looper and
     * throws if that thread has none.
     */
    public EventHandler(Object obj, int i) {
        this.kind = i;
        this.owner = obj;
    }

    /**
     * Messages for this handler are handled on the given looper's thread.
     */
    public EventHandler(SessionState sessionState, Looper looper) {
        super(looper);
        this.kind = 2;
        this.owner = sessionState;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (this.kind) {
            case 0:
                // Only what == 1 refreshes the bar; every other value is dropped.
                if (message.what == 1) {
                    ProgressBarView.refresh((ProgressBarView) this.owner);
                    return;
                }
                return;
            case 1: {
                PlayerCore playerCore = (PlayerCore) this.owner;
                CopyOnWriteArraySet copyOnWriteArraySet = playerCore.listeners;
                int what = message.what;
                if (what == 1) {
                    // The new position is stored first, and each listener then reads it from
                    // playerCore along with playWhenReady.
                    playerCore.position = message.arg1;
                    Iterator it = copyOnWriteArraySet.iterator();
                    while (it.hasNext()) {
                        ((PlayerListener) it.next()).onPositionChanged(playerCore.position, playerCore.playWhenReady);
                    }
                    return;
                } else if (what != 2) {
                    // what == 3 carries the exception in obj; what values other than 1, 2 and 3
                    // are ignored.
                    if (what == 3) {
                        ConfigurationException configurationException = (ConfigurationException) message.obj;
                        Iterator it = copyOnWriteArraySet.iterator();
                        while (it.hasNext()) {
                            ((PlayerListener) it.next()).onError(configurationException);
                        }
                        return;
                    }
                    return;
                } else {
                    // onFinished fires only on the message that brings the count to exactly zero;
                    // with pendingCount at 2, the first message only lowers it to 1 and the second
                    // notifies.
                    playerCore.pendingCount--;
                    if (playerCore.pendingCount == 0) {
                        Iterator it = copyOnWriteArraySet.iterator();
                        while (it.hasNext()) {
                            ((PlayerListener) it.next()).onFinished();
                        }
                        return;
                    }
                    return;
                }
            }
            default: {
                SessionState sessionState = (SessionState) this.owner;
                CopyOnWriteArraySet copyOnWriteArraySet = sessionState.listeners;
                int what = message.what;
                switch (what) {
                    case 0:
                        // Only lowers the count; cases 3 and 6 are ignored while it is above zero.
                        sessionState.pendingCount--;
                        return;
                    case 1: {
                        // Sessions whose listener is null are skipped, but the stored volume still
                        // changes.
                        sessionState.volume = message.arg1;
                        Iterator it = copyOnWriteArraySet.iterator();
                        while (it.hasNext()) {
                            PlaybackSession playbackSession = (PlaybackSession) it.next();
                            int volume = sessionState.volume;
                            PlaybackListener playbackListener = playbackSession.listener;
                            if (playbackListener != null) {
                                playbackListener.setVolume(volume);
                            }
                        }
                        return;
                    }
                    case 2: {
                        Iterator it = copyOnWriteArraySet.iterator();
                        while (it.hasNext()) {
                            ((PlaybackSession) it.next()).getClass();
                        }
                        return;
                    }
                    case 3:
                        // While any pending message remains, the load result is dropped and
                        // prepared stays unchanged.
                        if (sessionState.pendingCount == 0) {
                            LoadEvent loadEvent = (LoadEvent) message.obj;
                            sessionState.prepared = true;
                            TrackGroup trackGroup = loadEvent.tracks;
                            sessionState.sink.getClass();
                            Iterator it = copyOnWriteArraySet.iterator();
                            while (it.hasNext()) {
                                ((PlaybackSession) it.next()).getClass();
                            }
                            return;
                        }
                        return;
                    case 4:
                        // The state is replaced only on the message that brings loadingCount to
                        // zero, and sessions are visited only when arg1 is also nonzero.
                        sessionState.loadingCount--;
                        if (sessionState.loadingCount == 0) {
                            sessionState.playbackState = (PlaybackState) message.obj;
                            if (message.arg1 != 0) {
                                Iterator it = copyOnWriteArraySet.iterator();
                                while (it.hasNext()) {
                                    ((PlaybackSession) it.next()).getClass();
                                }
                                return;
                            }
                            return;
                        }
                        return;
                    case 5:
                        // Unlike case 4 this does not lower loadingCount; it applies only once the
                        // count is already zero.
                        if (sessionState.loadingCount == 0) {
                            sessionState.playbackState = (PlaybackState) message.obj;
                            Iterator it = copyOnWriteArraySet.iterator();
                            while (it.hasNext()) {
                                ((PlaybackSession) it.next()).getClass();
                            }
                            return;
                        }
                        return;
                    case 6: {
                        LoadUpdate loadUpdate = (LoadUpdate) message.obj;
                        // The delta is subtracted even when pendingCount is nonzero, so with
                        // loadingCount 3 and delta 2 the count becomes 1 whether or not the
                        // buffered values below are applied.
                        sessionState.loadingCount -= loadUpdate.delta;
                        if (sessionState.pendingCount == 0) {
                            sessionState.bufferedPosition = loadUpdate.positionUs;
                            sessionState.bufferedDuration = loadUpdate.bufferedUs;
                            sessionState.playbackState = loadUpdate.state;
                            Iterator it = copyOnWriteArraySet.iterator();
                            while (it.hasNext()) {
                                ((PlaybackSession) it.next()).getClass();
                            }
                            return;
                        }
                        return;
                    }
                    case 7: {
                        Params params = (Params) message.obj;
                        // An equal value returns early, so sessions are visited only on a real
                        // change; sessionState.params must be non-null here.
                        if (sessionState.params.equals(params)) {
                            return;
                        }
                        sessionState.params = params;
                        Iterator it = copyOnWriteArraySet.iterator();
                        while (it.hasNext()) {
                            ((PlaybackSession) it.next()).getClass();
                        }
                        return;
                    }
                    case 8: {
                        // Each session with a non-null listener receives the error under the event
                        // name given below.
                        PlayerError playerError = (PlayerError) message.obj;
                        Iterator it = copyOnWriteArraySet.iterator();
                        while (it.hasNext()) {
                            PlaybackSession playbackSession = (PlaybackSession) it.next();
                            PlaybackListener playbackListener = playbackSession.listener;
                            if (playbackListener != null) {
                                playbackListener.onEvent("onPlayerError", playerError);
                            }
                        }
                        return;
                    }
                    default:
                        // Any other what throws on the looper thread.
                        throw new IllegalStateException();
                }
            }
        }
    }
}
