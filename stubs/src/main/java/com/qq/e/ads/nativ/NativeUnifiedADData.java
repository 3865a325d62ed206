// Stand-in for the Tencent GDT (优量汇) ad SDK: loads nothing from the network; a loaded ad is a plain solid placeholder view, a blank slot id gets "no ad".
package com.qq.e.ads.nativ;

/** One loaded self-rendered ad's data; the stand-in's carries no assets. */
public class NativeUnifiedADData {
}
