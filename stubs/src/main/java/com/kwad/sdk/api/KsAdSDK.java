// Stand-in for the Kuaishou (快手) ad SDK: loads nothing from the network; a blank or zero slot gets "no ad".
package com.kwad.sdk.api;

/** The SDK's entry point. */
public final class KsAdSDK {
    private static final KsLoadManager LOAD_MANAGER = new KsLoadManager();

    private KsAdSDK() {}

    public static KsLoadManager getLoadManager() {
        return LOAD_MANAGER;
    }
}
