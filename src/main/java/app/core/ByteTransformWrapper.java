/*
 * Produces a ByteTransform whose output is the strategy's identifier bytes followed by the result
 * of the strategy's primitive ByteTransform applied to the input. When prefixType is 3, the input
 * first gets one extra trailing byte.
 */
package app.core;

import java.util.Arrays;

public final class ByteTransformWrapper implements ByteTransform {
    /**
     * A single zero byte; with prefixType 3, input {a, b} reaches the primitive as {a, b, 0}.
     */
    public final byte[] prefix = { 0 };
    public final TransformSpec wrapped;

    public ByteTransformWrapper(TransformSpec transformSpec) {
        this.wrapped = transformSpec;
    }

    @Override
    public final byte[] transform(byte[] bArr) {
        TransformSpec wrapped = this.wrapped;
        int prefixType = wrapped.strategy.prefixType;
        if (prefixType == 0) {
            // A prefixType of 0 is rejected by throwing a NullPointerException.
            throw null;
        }
        // Type 3 appends the format byte to the input before it is transformed
        if (prefixType == 3) {
            byte[] identifier = (byte[]) wrapped.strategy.identifier;
            return AdItemBase.concat(identifier != null ? Arrays.copyOf(identifier, identifier.length) : null,
                    ((ByteTransform) wrapped.strategy.primitive).transform(AdItemBase.concat(bArr, prefix)));
        }
        // Any other nonzero prefixType hands the input to the primitive unchanged; a copy of the
        // identifier is placed in front of the primitive's output.
        byte[] identifier = (byte[]) wrapped.strategy.identifier;
        return AdItemBase.concat(identifier != null ? Arrays.copyOf(identifier, identifier.length) : null,
                ((ByteTransform) wrapped.strategy.primitive).transform(bArr));
    }
}
