// Stand-in for the Tencent GDT (优量汇) ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view, a blank slot id gets "no ad".
package com.qq.e.ads.nativ;

/** An express ad's size in dp; -1 is full width, -2 automatic height. */
public class ADSize {
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getHeight() {
        return height;
    }
}
