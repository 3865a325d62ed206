/*
 * Runnable that acts on the banner view of a bidding ad holder, either destroying it or reporting
 * a winning bid, depending on the kind given at construction.
 */
package app.core;

import com.qq.e.ads.banner2.UnifiedBannerView;

public final class BannerCleanupTask implements Runnable {
    public final int kind;
    public final BiddingAdHolder owner;

    public BannerCleanupTask(BiddingAdHolder owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                final UnifiedBannerView unifiedBannerView = this.owner.bannerView;
                // Kind 0 does nothing when no banner view has been set.
                if (unifiedBannerView != null) {
                    unifiedBannerView.destroy();
                    return;
                }
                return;
            default:
                final BiddingAdHolder biddingAdHolder = this.owner;
                // The price is truncated to int before it is reported, so a cpm of 12.9 is sent as
                // 12.
                biddingAdHolder.bannerView.sendWinNotification((int) biddingAdHolder.getCpm());
                return;
        }
    }
}
