/*
 * Immutable value holding an id, a time, a count and a payload, each set once by the constructor.
 */
package app.core;

public final class ScheduleEntry {
    public final int count;
    public final int id;
    public final SchedulePayload payload;
    public final long time;

    public ScheduleEntry(int id, long time, SchedulePayload payload, int count) {
        this.id = id;
        this.time = time;
        this.payload = payload;
        this.count = count;
    }
}
