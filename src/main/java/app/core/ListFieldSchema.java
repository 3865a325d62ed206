package app.core;

import java.util.List;

/** How a message's repeated field, stored at a field offset, is made mutable, frozen and merged. */
public abstract class ListFieldSchema {
    public abstract List mutableListAt(Object message, long offset);

    public abstract void makeImmutable(Object message, long offset);

    public abstract void mergeList(long offset, Object message, Object other);
}
