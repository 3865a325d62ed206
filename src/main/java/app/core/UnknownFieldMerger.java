/*
 * Copies one unread protobuf field from the stream into an UnknownFieldSet, choosing how to read
 * it from the tag's wire type. A group is read by recursing into a fresh set until its end-group
 * tag appears, and the finished set is then frozen and merged. The method returns false only when
 * it meets an end-group tag, which tells an enclosing group loop to stop.
 */
package app.core;

public final class UnknownFieldMerger {
    public static boolean mergeFieldFrom(Object target, TagReader tagReader) throws ProtocolException {
        PrimitiveReader primitiveReader = (PrimitiveReader) tagReader.reader;
        int tag = tagReader.tag;
        // The upper bits hold the field number and the low three bits hold the wire type. For
        // example, tag 43 gives field 5 with wire type 3.
        int i = tag >>> 3;
        int i2 = tag & 7;
        if (i2 == 0) {
            tagReader.expectWireType(0);
            ((UnknownFieldSet) target).mergeField((i << 3) | 0, primitiveReader.readVarint64());
            return true;
        }
        if (i2 == 1) {
            tagReader.expectWireType(1);
            ((UnknownFieldSet) target).mergeField((i << 3) | 1, primitiveReader.readFixed64());
            return true;
        }
        if (i2 == 2) {
            ((UnknownFieldSet) target).mergeField((i << 3) | 2, tagReader.readBytes());
            return true;
        }
        if (i2 != 3) {
            if (i2 == 4) {
                // An end-group tag is not stored; returning false ends the caller's group loop.
                return false;
            }
            if (i2 == 5) {
                tagReader.expectWireType(5);
                ((UnknownFieldSet) target).mergeField((i << 3) | 5, primitiveReader.readFixed32());
                return true;
            }
            // Wire types 6 and 7 are not defined, so they are rejected.
            throw ProtocolException.invalidWireType();
        }
        UnknownFieldSet newInstance = UnknownFieldSet.newInstance();
        int i3 = (i << 3) | 3;
        // Derives the matching end tag by replacing the wire type with 4. For field 5, the start
        // tag 43 becomes end tag 44.
        int i4 = (i3 & (-8)) | 4;
        // Each pass reads the next tag (getBytesUntilLimit); stops at the group's end tag, at the
        // end of the input, or when the nested merge returns false.
        while (tagReader.getBytesUntilLimit() != Integer.MAX_VALUE && mergeFieldFrom(newInstance, tagReader)) {
        }
        // After the loop, the last tag read must be this group's end tag. Running out of input or
        // meeting a different group's end tag both throw here.
        if (i4 != tagReader.tag) {
            throw new ProtocolException("Protocol message end-group tag did not match expected tag.");
        }
        // The nested set is made immutable before it is added, so it cannot change after being
        // merged into target.
        newInstance.mutable = false;
        ((UnknownFieldSet) target).mergeField(i3, newInstance);
        return true;
    }
}
