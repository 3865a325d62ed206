/*
 * Holds per-sample timestamps, flags, offsets and sizes as parallel arrays indexed by sample
 * number, plus a buffer size stored as given.
 */
package app.core;

public final class SampleTable {
    public final long[] timestamps;
    public final int[] flags;
    public final int bufferSize;
    public final int sampleCount;
    public final long[] offsets;
    public final int[] sizes;

    public SampleTable(long[] timestamps, int[] flags, int bufferSize, long[] offsets, int[] sizes) {
        // All four arrays must have the same length so that sample i is index i of each; for
        // example, three timestamps with two sizes fails a check.
        AdItemBase.checkArgument(flags.length == offsets.length);
        AdItemBase.checkArgument(timestamps.length == offsets.length);
        AdItemBase.checkArgument(sizes.length == offsets.length);
        this.timestamps = timestamps;
        this.flags = flags;
        this.bufferSize = bufferSize;
        this.offsets = offsets;
        this.sizes = sizes;
        this.sampleCount = timestamps.length;
    }
}
