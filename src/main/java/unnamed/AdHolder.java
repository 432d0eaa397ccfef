/*
 * Holds one public reference to a ScheduleStore, with no behavior.
 */
package unnamed;

public final class AdHolder {
    public ScheduleStore listener;
}
