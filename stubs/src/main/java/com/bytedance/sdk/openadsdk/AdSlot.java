// Stand-in for the Pangle (穿山甲) ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view.
package com.bytedance.sdk.openadsdk;

public final class AdSlot {
    private final String codeId;
    private final TTAdLoadType loadType;
    private final int adCount;

    private AdSlot(String codeId, TTAdLoadType loadType, int adCount) {
        this.codeId = codeId;
        this.loadType = loadType;
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }

    public String getCodeId() {
        return codeId;
    }

    public TTAdLoadType getAdLoadType() {
        return loadType;
    }

    public static final class Builder {
        private String codeId = "";
        private TTAdLoadType loadType = TTAdLoadType.UNKNOWN;
        private int adCount = 1;
        private int orientation = 1;
        private int rewardAmount;
        private String rewardName = "";

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder setAdLoadType(TTAdLoadType loadType) {
            this.loadType = loadType;
            return this;
        }

        public Builder setAdCount(int adCount) {
            this.adCount = adCount;
            return this;
        }

        /** 1 portrait, 2 landscape. */
        public Builder setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public Builder setRewardAmount(int rewardAmount) {
            this.rewardAmount = rewardAmount;
            return this;
        }

        public Builder setRewardName(String rewardName) {
            this.rewardName = rewardName;
            return this;
        }

        /**
         * Keeps only the code id, load type and ad count. The orientation, reward amount and
         * reward name set on this builder are dropped, whereas the SDK's AdSlot carries them to
         * the request.
         */
        public AdSlot build() {
            return new AdSlot(codeId, loadType, adCount);
        }
    }
}
