// Stand-in for the Tencent GDT (优量汇) ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view, a blank slot id gets "no ad".
package com.qq.e.ads.nativ;

/** An express ad's size in dp; -1 is full width, -2 automatic height. */
public class ADSize {
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;
    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
