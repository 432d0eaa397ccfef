package unnamed;

/**
 * The computed schedule of one profile: its interval and its next due time.
 */
public final class ProfileSchedule {
    public final String profileId;
    /** Interval in ms. */
    public final long scheduleKind;
    /** The floor of the last run: the connection's stored last sync time. */
    public final long lastSuccessAt;
    public final boolean scheduleWindow;
    public final boolean scheduleConstraints;
    public final long nextRunAt;

    public ProfileSchedule(String profileId, long scheduleKind, long lastSuccessAt, boolean scheduleWindow, boolean scheduleConstraints, long nextRunAt) {
        this.profileId = profileId;
        this.scheduleKind = scheduleKind;
        this.lastSuccessAt = lastSuccessAt;
        this.scheduleWindow = scheduleWindow;
        this.scheduleConstraints = scheduleConstraints;
        this.nextRunAt = nextRunAt;
    }
}
