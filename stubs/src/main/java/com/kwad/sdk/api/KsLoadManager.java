// Stand-in for the Kuaishou (快手) ad SDK: loads nothing from the network; a blank or zero slot gets "no ad".
package com.kwad.sdk.api;

import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

/** Loads ads for a scene; listeners hear on the main thread. */
public class KsLoadManager {
    public interface FullScreenVideoAdListener {
        void onError(int code, String msg);

        void onFullScreenVideoAdLoad(List<KsFullScreenVideoAd> ads);
    }

    private long requests;

    /** A slot id of 0 or less has no placement: "no ad"; otherwise one ad, with this load's llsid. */
    public void loadFullScreenVideoAd(KsScene scene, FullScreenVideoAdListener listener) {
        long llsid = ++requests;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (scene.getPosId() <= 0) {
                listener.onError(40003, "没有广告");
            } else {
                listener.onFullScreenVideoAdLoad(Collections.singletonList(new KsFullScreenVideoAd(llsid)));
            }
        });
    }
}
