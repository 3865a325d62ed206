package app.core;

import java.util.AbstractList;

/** A repeated field's list that can be frozen: once modifiable is false, changes throw. */
public abstract class AbstractProtoList extends AbstractList implements ProtoList {
    public boolean modifiable = true;
}
