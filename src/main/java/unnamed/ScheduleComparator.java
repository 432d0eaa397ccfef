package unnamed;

import java.util.Comparator;

/**
 * Orders {@link ProfileSchedule}s by next due time, then by profile id (kind 1).
 */
public final class ScheduleComparator implements Comparator {
    public final int kind;

    public ScheduleComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        ProfileSchedule first = (ProfileSchedule) a;
        ProfileSchedule second = (ProfileSchedule) b;
        int order = Long.compare(first.nextRunAt, second.nextRunAt);
        return order != 0 ? order : first.profileId.compareTo(second.profileId);
    }
}
