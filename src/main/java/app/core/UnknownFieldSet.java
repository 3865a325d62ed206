package app.core;

import java.util.Arrays;

/** Fields a message kept without knowing them: tags and values in the order they were read. */
public final class UnknownFieldSet {
    private int count;
    private int[] tags = new int[8];
    private Object[] values = new Object[8];
    public boolean mutable = true;

    public static UnknownFieldSet newInstance() {
        return new UnknownFieldSet();
    }

    public void mergeField(int tag, Object value) {
        if (!mutable) throw new UnsupportedOperationException();
        if (count == tags.length) {
            tags = Arrays.copyOf(tags, count * 2);
            values = Arrays.copyOf(values, count * 2);
        }
        tags[count] = tag;
        values[count] = value;
        count++;
    }
}
