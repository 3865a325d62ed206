/*
 * Receives video lifecycle events as Binder transactions and forwards each one to the wrapped
 * VideoEventListener. onTransact maps codes 1 to 5 onto start, play, pause, end and mute, reading
 * the mute flag as a boolean from the request parcel.
 */
package app.core;

import android.os.Parcel;

public final class VideoLifecycleStub extends RemoteStub implements VideoLifecycleCallbacks {
    public final VideoEventListener listener;

    public VideoLifecycleStub(VideoEventListener listener) {
        super("com.google.android.gms.ads.internal.client.IVideoLifecycleCallbacks", 1);
        this.listener = listener;
    }

    @Override
    public final void onVideoEnd() {
        listener.onVideoEnd();
    }

    @Override
    public final void onVideoMute(boolean z) {
        listener.onVideoMute(z);
    }

    @Override
    public final void onVideoPause() {
        listener.onVideoPause();
    }

    @Override
    public final void onVideoPlay() {
        listener.onVideoPlay();
    }

    @Override
    public final void onVideoStart() {
        listener.onVideoStart();
    }

    @Override
    public final boolean onTransact(int i, Parcel parcel, Parcel parcel2) {
        // Any other code returns false and writes nothing to the reply. Handled codes break out to
        // the shared writeNoException below.
        switch (i) {
            case 1:
                onVideoStart();
                break;
            case 2:
                onVideoPlay();
                break;
            case 3:
                onVideoPause();
                break;
            case 4:
                onVideoEnd();
                break;
            case 5:
                // The mute flag is the only argument any transaction reads, so code 5 alone
                // consumes data from the request parcel.
                onVideoMute(ParcelUtils.readBoolean(parcel));
                break;
            default:
                return false;
        }
        parcel2.writeNoException();
        return true;
    }
}
