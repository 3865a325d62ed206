/*
 * Handles list fields of a message object that are read and written at a raw offset through
 * UnsafeAccess. It can return a modifiable list for a field, mark a field's list read-only, or
 * merge one object's list into another's.
 */
package app.core;

import java.util.List;

public final class MutableListFieldSchema extends ListFieldSchema {
    @Override
    public final List mutableListAt(Object obj, long j) {
        ProtoList protoList = (ProtoList) UnsafeAccess.getObject(obj, j);
        if (!((AbstractProtoList) protoList).modifiable) {
            int size = protoList.size();
            // A read-only list is replaced by a larger copy; empty gives capacity 10 and size 4
            // gives 8. The copy is stored back so later calls reuse it.
            protoList = protoList.mutableCopyWithCapacity(size == 0 ? 10 : size << 1);
            UnsafeAccess.putObject(j, obj, protoList);
        }
        return protoList;
    }

    @Override
    public final void makeImmutable(Object obj, long j) {
        ((AbstractProtoList) (ProtoList) UnsafeAccess.getObject(obj, j)).modifiable = false;
    }

    @Override
    public final void mergeList(long j, Object obj, Object obj2) {
        ProtoList protoList = (ProtoList) UnsafeAccess.getObject(obj, j);
        List protoList2 = (ProtoList) UnsafeAccess.getObject(obj2, j);
        int size = protoList.size();
        int size2 = protoList2.size();
        // The lists are joined only when both have elements. A read-only target is copied first,
        // so the read-only list stays unchanged.
        if (size > 0 && size2 > 0) {
            if (!((AbstractProtoList) protoList).modifiable) {
                protoList = protoList.mutableCopyWithCapacity(size2 + size);
            }
            protoList.addAll(protoList2);
        }
        // An empty target takes the source's own list object; sizes 0 and 3 store the source list
        // in obj.
        if (size > 0) {
            protoList2 = protoList;
        }
        UnsafeAccess.putObject(j, obj, protoList2);
    }
}
