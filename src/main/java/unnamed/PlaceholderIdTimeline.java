/*
 * Wraps a timeline and hides one window uid and one period uid behind fixed placeholders. A
 * matching window uid is reported as WindowInfo.DEFAULT_UID, and a matching period uid as a shared
 * sentinel object. getIndexOfPeriod maps that sentinel back to the real period uid, and other uids
 * pass through unchanged.
 */
package unnamed;

import java.util.Objects;

public final class PlaceholderIdTimeline extends DelegatingTimeline
{
    /**
     * One sentinel shared by all instances and compared by identity.
     */
    public static final Object placeholderUid;
    public final Object windowUid;
    public final Object periodUid;
    
    static {
        placeholderUid = new Object();
    }
    
    public PlaceholderIdTimeline(final MediaTimeline timeline, final Object windowUid, final Object periodUid) {
        super(timeline);
        this.windowUid = windowUid;
        this.periodUid = periodUid;
    }
    
    @Override
    public final WindowInfo getWindow(final int windowIndex, final WindowInfo window, final long projection) {
        this.timeline.getWindow(windowIndex, window, projection);
        if (Objects.equals(window.uid, this.windowUid)) {
            window.uid = WindowInfo.DEFAULT_UID;
        }
        return window;
    }
    
    @Override
    public final PeriodInfo getPeriod(final int periodIndex, final PeriodInfo period, final boolean setIds) {
        this.timeline.getPeriod(periodIndex, period, setIds);
        // Replaced only when setIds is true.
        if (Objects.equals(period.uid, this.periodUid) && setIds) {
            period.uid = PlaceholderIdTimeline.placeholderUid;
        }
        return period;
    }
    
    @Override
    public final int getIndexOfPeriod(Object placeholderUid) {
        // If periodUid is null, the sentinel is passed to the wrapped timeline as-is.
        if (PlaceholderIdTimeline.placeholderUid == placeholderUid && this.periodUid != null) {
            placeholderUid = this.periodUid;
        }
        return this.timeline.getIndexOfPeriod(placeholderUid);
    }
    
    @Override
    public final Object getUidOfPeriod(final int periodIndex) {
        final Object uidOfPeriod = this.timeline.getUidOfPeriod(periodIndex);
        if (Objects.equals(uidOfPeriod, this.periodUid)) {
            return PlaceholderIdTimeline.placeholderUid;
        }
        return uidOfPeriod;
    }
}
