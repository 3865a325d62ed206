/*
 * Reads the llsid value from the ad inside a KsAdHolder as a Callable task and returns it as a
 * string or null.
 */
package app.core;

import com.kwad.sdk.api.BaseKSAd;

import java.util.concurrent.Callable;

public final class LlsidReader implements Callable {
    public final KsAdHolder adHolder;

    public LlsidReader(KsAdHolder adHolder) {
        this.adHolder = adHolder;
    }


    // Reads "llsid" from the ad's media extra info; any failure yields null.
    @Override
    public final Object call() {
        KsAdHolder adHolder = this.adHolder;
        try {
            Object llsid;
            BaseKSAd baseKSAd = adHolder.ad;
            // A null ad and an absent key are checked here; a null map from getMediaExtraInfo
            // throws instead and is caught below.
            if (baseKSAd != null && (llsid = baseKSAd.getMediaExtraInfo().get("llsid")) != null) {
                // Values of any type are turned into text with toString, so callers get a String
                // or null.
                return llsid.toString();
            }
        } catch (Throwable ignored) {
        }
        return null;
    }
}
