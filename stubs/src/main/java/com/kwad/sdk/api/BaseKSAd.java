// Stand-in for the Kuaishou (快手) ad SDK: loads nothing from the network; a blank or zero slot gets "no ad".
package com.kwad.sdk.api;

import java.util.Map;

/** What every loaded ad has: its media extra info (the request's "llsid" among it). */
public interface BaseKSAd {
    Map<String, Object> getMediaExtraInfo();
}
