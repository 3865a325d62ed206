/*
 * Starts a full-screen video ad load through KsAdSDK for one mediation slot, after turning the
 * wrapped loader's ad id into a scene id. Results go to a FullVideoAdListener made for this task
 * and slot.
 */
package app.core;

import com.bytedance.msdk.adapter.ks.KsFullVideoLoader;
import com.bytedance.msdk.adapter.ks.base.MediationAdLoaderBaseFunction;
import com.bytedance.msdk.adapter.ks.base.config.MediationAdSlotValueSet;
import com.bytedance.msdk.adapter.ks.base.utils.MediationApiLog;
import com.kwad.sdk.api.KsAdSDK;
import com.kwad.sdk.api.KsScene;

public final class KsFullVideoAdLoadTask {
    public boolean loaded;
    public final KsFullVideoLoader loader;

    public KsFullVideoAdLoadTask(KsFullVideoLoader ksFullVideoLoader) {
        this.loader = ksFullVideoLoader;
    }

    public final void load(MediationAdSlotValueSet mediationAdSlotValueSet) {
        MediationAdLoaderBaseFunction mediationAdLoaderBaseFunction = this.loader;
        Long adnId = null;
        // Any exception while converting the id reports failure 80001 to the loader and leaves
        // adnId null, which skips the load.
        try {
            adnId = Long.valueOf(Long.valueOf(mediationAdLoaderBaseFunction.getAdnId()).longValue());
        } catch (Exception e) {
            mediationAdLoaderBaseFunction.notifyAdFailed(80001, "代码位不合法");
        }
        if (adnId != null) {
            KsScene scene = new KsScene.Builder(adnId.longValue()).build();
            final FullVideoAdListener fullVideoAdListener = new FullVideoAdListener(this, mediationAdSlotValueSet, mediationAdLoaderBaseFunction.getGMBridge());
            MediationApiLog.i("TMe", "ks_KsFullVideoLoader loadAd");
            // The request receives the listener's adListener field, not the FullVideoAdListener
            // itself.
            KsAdSDK.getLoadManager().loadFullScreenVideoAd(scene, fullVideoAdListener.adListener);
        }
    }
}
