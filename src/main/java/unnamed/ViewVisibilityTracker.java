/*
 * Keeps one ViewTracker per view, forwards the visibility events those trackers report, and sets
 * each tracker's polling interval. A weak map holds the trackers, so a view's entry goes away once
 * the view is collected. The tracker registers itself as a listener on each tracker it creates.
 * Incoming events go to the inherited action set as a ListenerAction of type 20. Map access and
 * dispatch run while holding this object's lock.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.util.Set;
import java.util.WeakHashMap;

public final class ViewVisibilityTracker extends ActionSetBase implements VisibilityListener {

    public final WeakHashMap viewSessions = new WeakHashMap(1, 0.75f);
    public final Context context;
    public final TrackerConfig config;

    public ViewVisibilityTracker(Context context, Set set, TrackerConfig config) {
        super(set);
        this.context = context;
        this.config = config;
    }

    @Override
    public final void onEvent(VisibilityEvent appLifeEvent) {
        synchronized (this) {
            dispatch(new ListenerAction(20, appLifeEvent));
        }
    }

    public final void trackView(View view) {
        synchronized (this) {
            WeakHashMap weakHashMap = viewSessions;
            ViewTracker tracker = (ViewTracker) weakHashMap.get(view);
            if (tracker == null) {
                tracker = new ViewTracker(this.context, view);
                tracker.listeners.add(this);
                // The tracker is registered and put into state 3 before it is stored, so a stored
                // tracker is always set up.
                tracker.setState(3);
                weakHashMap.put(view, tracker);
            }
            // Uses the override only when the config is enabled and the flag is on. Otherwise
            // every call resets the interval to the default, so calling this again after the flag
            // turns off restores the default.
            if (config.enabled && ((Boolean) AppSettings.instance.flags.get(FlagKeys.intervalOverrideEnabled)).booleanValue()) {
                long longValue = (Long) AppSettings.instance.flags.get(FlagKeys.intervalOverrideMillis);
                IntervalHolder interval = tracker.interval;
                // Interval writes go under the holder's own lock rather than this one.
                synchronized (interval.lock) {
                    interval.millis = longValue;
                }
            } else {
                IntervalHolder interval = tracker.interval;
                long defaultInterval = ViewTracker.defaultInterval;
                synchronized (interval.lock) {
                    interval.millis = defaultInterval;
                }
            }
        }
    }
}
