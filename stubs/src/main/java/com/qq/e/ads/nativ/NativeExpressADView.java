// Stand-in for the Tencent GDT (优量汇) ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view, a blank slot id gets "no ad".
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.PlaceholderViews;

/** One loaded express ad: a frame holding the placeholder. */
public class NativeExpressADView extends FrameLayout {
    public NativeExpressADView(Context context, ADSize size) {
        super(context);
        int height = size.getHeight() > 0 ? size.getHeight() : 90;
        addView(PlaceholderViews.create(context, (int) (height * context.getResources().getDisplayMetrics().density)));
    }
}
