/*
 * Builds an unmodifiable set from two lists of suppliers. Each entry in the first list supplies
 * one element, and each entry in the second supplies a collection whose elements are all added.
 * Collection suppliers run first so the total element count is known before the HashSet is
 * created. Duplicates collapse to one entry, and any null element throws NullPointerException.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;

public final class SetUnionProvider implements ValueSupplier {
    public static final int initialCount;
    public final List singleSuppliers;
    public final List collectionSuppliers;

    static {
        initialCount = 0;
        Objects.requireNonNull(Collections.EMPTY_SET);
    }

    public SetUnionProvider(List list, List list2) {
        this.singleSuppliers = list;
        this.collectionSuppliers = list2;
    }

    @Override
    public final Object get() {
        // The count starts at the number of single suppliers, and each collection's size is added
        // to it.
        int size = this.singleSuppliers.size();
        // Each collection is fetched once and kept here. Its size feeds the capacity: a total of
        // 12 gives 12 / 0.75 + 1 = 17, and a total under 3 gives size + 1.
        List arrayList = new ArrayList(this.collectionSuppliers.size());
        int size2 = this.collectionSuppliers.size();
        for (int i = 0; i < size2; i++) {
            Collection collection = (Collection) ((ValueSupplier) this.collectionSuppliers.get(i)).get();
            size += collection.size();
            arrayList.add(collection);
        }
        // Capacity chosen so that all expected elements fit without rehashing
        HashSet hashSet = new HashSet(size < 3 ? size + 1
                : size < 1073741824 ? (int) (size / 0.75F + 1.0F) : Integer.MAX_VALUE);
        size = this.singleSuppliers.size();
        for (int i2 = 0; i2 < size; i2++) {
            Object obj = ((ValueSupplier) this.singleSuppliers.get(i2)).get();
            // Single suppliers are only called after every collection supplier has run.
            Objects.requireNonNull(obj);
            hashSet.add(obj);
        }
        int size3 = arrayList.size();
        for (int i3 = 0; i3 < size3; i3++) {
            for (Object obj2 : (Collection) arrayList.get(i3)) {
                Objects.requireNonNull(obj2);
                hashSet.add(obj2);
            }
        }
        // The caller receives a read-only view; the HashSet itself is not kept by this object.
        return Collections.unmodifiableSet(hashSet);
    }
}
