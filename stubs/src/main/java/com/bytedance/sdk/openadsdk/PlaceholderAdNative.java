// Stand-in for the Pangle (穿山甲) ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

import java.util.Collections;

/**
 * Delivers a placeholder ad for any non-blank code id ("no ad" for a blank one, or before the SDK is initialised);
 * a splash closes itself after a few seconds.
 */
final class PlaceholderAdNative implements TTAdNative {
    static final long DISPLAY_MILLIS = 3_000L;
    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    PlaceholderAdNative(Context context) {
        this.context = context;
    }

    /**
     * timeoutMillis is ignored and the result is posted straight to the main looper, whereas the
     * SDK fails the load through onSplashLoadFail when the timeout passes first.
     */
    @Override
    public void loadSplashAd(AdSlot slot, CSJSplashAdListener listener, int timeoutMillis) {
        if (!TTAdSdk.isSdkReady() || slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
            main.post(() -> listener.onSplashLoadFail(new CSJAdError(20001, "no ad")));
            return;
        }
        PlaceholderSplashAd ad = new PlaceholderSplashAd();
        main.post(() -> {
            listener.onSplashLoadSuccess(ad);
            listener.onSplashRenderSuccess(ad);
            // shown() runs in this same posted task. So onSplashAdShow and the timed close come
            // only if the listener set its splash listener and called showSplashView inside
            // onSplashRenderSuccess; the SDK reports the show when its view appears.
            ad.shown();
        });
    }

    @Override
    public void loadFeedAd(AdSlot slot, FeedAdListener listener) {
        if (!TTAdSdk.isSdkReady() || slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
            main.post(() -> listener.onError(20001, "no ad"));
            return;
        }
        // The slot's ad count is ignored and one ad always comes back, where the SDK may return up
        // to that count.
        main.post(() -> listener.onFeedAdLoad(Collections.singletonList(new PlaceholderFeedAd())));
    }

    @Override
    public void loadFullScreenVideoAd(AdSlot slot, FullScreenVideoAdListener listener) {
        if (!TTAdSdk.isSdkReady() || slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
            main.post(() -> listener.onError(20001, "no ad"));
            return;
        }
        PlaceholderFullScreenAd ad = new PlaceholderFullScreenAd();
        main.post(() -> {
            listener.onFullScreenVideoAdLoad(ad);
            listener.onFullScreenVideoCached(ad);
        });
    }

    @Override
    public void loadRewardVideoAd(AdSlot slot, RewardVideoAdListener listener) {
        if (!TTAdSdk.isSdkReady() || slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
            main.post(() -> listener.onError(20001, "no ad"));
            return;
        }
        PlaceholderRewardVideoAd ad = new PlaceholderRewardVideoAd();
        main.post(() -> {
            listener.onRewardVideoAdLoad(ad);
            listener.onRewardVideoCached(ad);
        });
    }

    /**
     * Covers the activity with a solid view; after a few seconds the video completes, the ad reports it watched (with
     * a transaction id of this showing, as networks do) and closes. It grants nothing: the app's server decides.
     */
    private final class PlaceholderRewardVideoAd implements TTRewardVideoAd {
        private RewardAdInteractionListener adListener;
        private boolean destroyed;

        @Override
        public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
            adListener = listener;
        }

        @Override
        public void showRewardVideoAd(android.app.Activity activity) {
            ViewGroup root = activity.findViewById(android.R.id.content);
            TextView view = PlaceholderViews.create(activity, 0);
            view.setClickable(true);
            root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (adListener != null) adListener.onAdShow();
            main.postDelayed(() -> {
                root.removeView(view);
                RewardAdInteractionListener l = adListener;
                // After the mediation manager's destroy, the view is still removed but no callback
                // follows.
                if (l == null || destroyed) return;
                l.onVideoComplete();
                android.os.Bundle extra = new android.os.Bundle();
                extra.putInt(REWARD_EXTRA_KEY_ERROR_CODE, 0);
                extra.putString(REWARD_EXTRA_KEY_TRANS_ID, java.util.UUID.randomUUID().toString().replace("-", ""));
                // The reward is always reported valid with type 0, whatever reward the slot names.
                // onSkippedVideo, onAdVideoBarClick and onVideoError are never called, though the
                // SDK calls them on those events.
                l.onRewardArrived(true, 0, extra);
                l.onAdClose();
            }, DISPLAY_MILLIS);
        }

        @Override
        public com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager getMediationManager() {
            return new com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager() {
                @Override
                public com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo getShowEcpm() {
                    return new com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo("pangle", "0");
                }

                @Override
                public void destroy() {
                    destroyed = true;
                    adListener = null;
                }
            };
        }
    }

    /** Covers the activity with a solid view; the "video" completes after a few seconds and the ad closes. */
    private final class PlaceholderFullScreenAd implements TTFullScreenVideoAd {
        private FullScreenVideoAdInteractionListener adListener;

        @Override
        public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
            adListener = listener;
        }

        @Override
        public void showFullScreenVideoAd(android.app.Activity activity) {
            ViewGroup root = activity.findViewById(android.R.id.content);
            TextView view = PlaceholderViews.create(activity, 0);
            view.setClickable(true);
            root.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (adListener != null) adListener.onAdShow();
            main.postDelayed(() -> {
                if (adListener != null) adListener.onVideoComplete();
                root.removeView(view);
                if (adListener != null) adListener.onAdClose();
            }, DISPLAY_MILLIS);
        }
    }

    /** Renders to a solid view; reports the show once the view is on screen. */
    private final class PlaceholderFeedAd implements TTFeedAd {
        private MediationExpressRenderListener renderListener;
        private TextView view;

        @Override
        public void setExpressRenderListener(MediationExpressRenderListener listener) {
            renderListener = listener;
        }

        @Override
        public void render() {
            int height = (int) (context.getResources().getDisplayMetrics().density * 120);
            view = PlaceholderViews.create(context, height);
            view.addOnAttachStateChangeListener(new android.view.View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(android.view.View v) {
                    if (renderListener != null) renderListener.onAdShow();
                    v.removeOnAttachStateChangeListener(this);
                }

                @Override
                public void onViewDetachedFromWindow(android.view.View v) {}
            });
            main.post(() -> {
                if (renderListener != null) renderListener.onRenderSuccess(view, -1f, height, true);
            });
        }

        @Override
        public android.view.View getAdView() {
            return view;
        }

        @Override
        public void destroy() {
            renderListener = null;
        }
    }

    private final class PlaceholderSplashAd implements CSJSplashAd {
        private SplashAdListener adListener;
        private boolean viewAdded;

        @Override
        public void setSplashAdListener(SplashAdListener listener) {
            adListener = listener;
        }

        @Override
        public void showSplashView(ViewGroup container) {
            TextView view = new TextView(context);
            view.setText("广告");
            view.setTextSize(32f);
            view.setTextColor(Color.WHITE);
            view.setGravity(Gravity.CENTER);
            view.setBackgroundColor(Color.rgb(0x1E, 0x63, 0xB5));
            container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            viewAdded = true;
        }

        void shown() {
            if (!viewAdded || adListener == null) return;
            adListener.onSplashAdShow(this);
            main.postDelayed(() -> adListener.onSplashAdClose(this, 1), DISPLAY_MILLIS);
        }
    }
}
