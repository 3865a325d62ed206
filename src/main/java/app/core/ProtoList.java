package app.core;

import java.util.List;

/** A repeated field's list, which can hand out a mutable copy of itself. */
public interface ProtoList extends List {
    ProtoList mutableCopyWithCapacity(int capacity);
}
