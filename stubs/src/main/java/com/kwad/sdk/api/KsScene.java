// Stand-in for the Kuaishou (快手) ad SDK: loads nothing from the network; a blank or zero slot gets "no ad".
package com.kwad.sdk.api;

/** One ad request's slot. */
public class KsScene {
    private final long posId;

    private KsScene(long posId) {
        this.posId = posId;
    }

    public long getPosId() {
        return posId;
    }

    public static class Builder {
        private final long posId;

        public Builder(long posId) {
            this.posId = posId;
        }

        public KsScene build() {
            return new KsScene(posId);
        }
    }
}
