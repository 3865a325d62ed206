// Stand-in for the Kuaishou (快手) ad SDK: loads nothing from the network; a blank or zero slot gets "no ad".
package com.kwad.sdk.api;

import java.util.HashMap;
import java.util.Map;

/** A loaded full-screen video ad. */
public class KsFullScreenVideoAd implements BaseKSAd {
    private final Map<String, Object> mediaExtraInfo = new HashMap<>();

    public KsFullScreenVideoAd(long llsid) {
        mediaExtraInfo.put("llsid", llsid);
    }

    @Override
    public Map<String, Object> getMediaExtraInfo() {
        return mediaExtraInfo;
    }
}
