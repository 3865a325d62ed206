// Stand-in for the Pangle (穿山甲) / GroMore ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

/** The plain solid view every stand-in ad shows. */
public final class PlaceholderViews {
    private PlaceholderViews() {}

    public static TextView create(Context context, int minHeightPx) {
        TextView view = new TextView(context);
        view.setText("广告");
        view.setTextSize(24f);
        view.setTextColor(Color.WHITE);
        view.setGravity(Gravity.CENTER);
        view.setMinHeight(minHeightPx);
        view.setBackgroundColor(Color.rgb(0x1E, 0x63, 0xB5));
        return view;
    }
}
