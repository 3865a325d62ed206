/*
 * Appends formatted event strings to a synchronized list, so concurrent record calls don't corrupt
 * it.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class EventLog {
    public final List events = Collections.synchronizedList(new ArrayList<String>());
    public final LogSink sink;

    public EventLog(LogSink sink) {
        this.sink = sink;
    }

    public static void record(EventLog log, String tag, int slot, long value) {
        List buffer = log.events;
        // Tag "net", slot 2 and value 40 yield "net.2.40".
        buffer.add(tag + "." + slot + "." + value);
    }
}
