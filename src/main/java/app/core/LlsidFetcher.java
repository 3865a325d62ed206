/*
 * Reads the "llsid" entry from the held ad's media extra info and returns it as a string, or null
 * otherwise.
 */
package app.core;

import com.kwad.sdk.api.BaseKSAd;

import java.util.concurrent.Callable;

public final class LlsidFetcher implements Callable {
    public final KsAdHolder adHolder;

    public LlsidFetcher(KsAdHolder ksAdHolder) {
        this.adHolder = ksAdHolder;
    }

    @Override
    public Object call() {
        KsAdHolder adHolder = this.adHolder;
        try {
            BaseKSAd kSAdEx = adHolder.ad;
            if (kSAdEx != null) {
                Object obj = kSAdEx.getMediaExtraInfo().get("llsid");
                if (obj != null) {
                    return obj.toString();
                }
            }
        } catch (Throwable unused) {
        }
        // Reached when the ad is null or the key is absent, or when anything thrown above was
        // swallowed.
        return null;
    }
}
