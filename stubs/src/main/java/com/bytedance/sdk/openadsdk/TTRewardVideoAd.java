// Stand-in for the Pangle (穿山甲) / GroMore ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

/**
 * A reward video ad; shown over the activity, it reports show, video complete, reward arrived and close in that
 * order. "Reward arrived" only says the video was watched: whether it earns anything is for the app and its server.
 */
public interface TTRewardVideoAd {
    /** Bundle keys of onRewardArrived's extra info. */
    String REWARD_EXTRA_KEY_ERROR_CODE = "reward_extra_key_error_code";
    String REWARD_EXTRA_KEY_ERROR_MSG = "reward_extra_key_error_msg";
    String REWARD_EXTRA_KEY_TRANS_ID = "reward_extra_key_trans_id";

    void setRewardAdInteractionListener(RewardAdInteractionListener listener);

    void showRewardVideoAd(Activity activity);

    MediationBaseManager getMediationManager();

    interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
