// Stand-in for the Tencent GDT (优量汇) ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view, a blank slot id gets "no ad".
package com.qq.e.ads.banner2;

import android.content.Context;
import android.widget.FrameLayout;

/** A banner ad's view; the stand-in never bids, so its eCPM is -1 as the SDK reports for a non-bidding ad. */
public class UnifiedBannerView extends FrameLayout {
    public UnifiedBannerView(Context context) {
        super(context);
    }

    public int getECPM() {
        return -1;
    }

    /** Reports a won bid to the ad server; the stand-in has no server to tell. */
    public void sendWinNotification(int price) {
    }

    public void destroy() {
        removeAllViews();
    }
}
