// Stand-in for the GroMore mediation adapter SDK (com.bytedance.msdk.adapter): the base classes the adapters load through; no network.
package com.bytedance.msdk.adapter.gdt.base.proto;

/** What every network adapter is to the mediation layer; the kinds of adapter (native, feed, banner) extend it. */
public interface AdnAdapterBaseFunction {
}
