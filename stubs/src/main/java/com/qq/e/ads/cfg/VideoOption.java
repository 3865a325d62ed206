// Stand-in for the Tencent GDT (优量汇) ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view, a blank slot id gets "no ad".
package com.qq.e.ads.cfg;

/** Video play options of a native ad; the stand-in plays no video, the defaults are all it has. */
public class VideoOption {
    private VideoOption() {}

    public static class Builder {
        public VideoOption build() {
            return new VideoOption();
        }
    }
}
