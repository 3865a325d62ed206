/*
 * Holds the arguments for one of two deferred calls and, when onAddExtra runs, passes them along
 * with its argument to the matching static method. The constructor used sets kind, and kind
 * decides how payload and extra are cast.
 */
package app.core;

import com.czhj.sdk.common.track.AdTracker;
import com.czhj.volley.NetworkResponse;

import java.io.Serializable;

public final class TrackerCallback implements com.sigmob.sdk.base.common.ae.a_2 {

    public final int kind;
    /**
     * Holds an AdTracker when kind is 0 and the request body string when kind is 1.
     */
    public final Serializable payload;
    /**
     * Holds the callback from the second constructor when kind is 0 and the content type string
     * when kind is 1.
     */
    public final Object extra;
    public final NetworkResponse originalResponse;
    public final String trackerUrl;

    public TrackerCallback(String trackerUrl, String requestBody, String contentType, NetworkResponse originalResponse) {
        this.kind = 1;
        this.trackerUrl = trackerUrl;
        this.payload = requestBody;
        this.extra = contentType;
        this.originalResponse = originalResponse;
    }

    public TrackerCallback(String trackerUrl, AdTracker adTracker, NetworkResponse originalResponse, com.sigmob.sdk.base.common.ae.a_2 originalCallback) {
        this.kind = 0;
        this.trackerUrl = trackerUrl;
        this.payload = adTracker;
        this.originalResponse = originalResponse;
        this.extra = originalCallback;
    }

    @Override // com.sigmob.sdk.base.common.ae.a_2
    public final void onAddExtra(Object t) {
        // Kind 0 casts payload to AdTracker and extra to a_2; every other kind casts both to
        // String, which matches only what the first constructor stores.
        switch (this.kind) {
            case 0:
                com.sigmob.sdk.base.common.ae.v12_m_9faee56b6c268e(this.trackerUrl, (AdTracker) this.payload, this.originalResponse, (com.sigmob.sdk.base.common.ae.a_2) this.extra, t);
                break;
            default:
                com.sigmob.sdk.base.network.b.v12_m_001d735bd1dfce(this.trackerUrl, (String) this.payload, (String) this.extra, this.originalResponse, t);
                break;
        }
    }
}
