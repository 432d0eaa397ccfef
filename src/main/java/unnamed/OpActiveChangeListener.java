/*
 * Listens for app-op activity changes and writes a start time, an active flag and a duration onto
 * a target object. kind decides whether that target is treated as an OpActiveTimer or, for any
 * other value, an OpActiveTracker.
 */
package unnamed;

import android.app.AppOpsManager;

public final class OpActiveChangeListener implements AppOpsManager.OnOpActiveChangedListener {
    public final Object target;

    /**
     * Selects the cast in onOpActiveChanged. 0 means target must be an OpActiveTimer and any other
     * value an OpActiveTracker; a mismatched target throws ClassCastException.
     */
    public final int kind;

    public OpActiveChangeListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public final void onOpActiveChanged(String op, int uid, String packageName, boolean active) {
        switch (kind) {
            case 0: {
                OpActiveTimer timer = (OpActiveTimer) this.target;
                if (active) {
                    timer.startTime = System.currentTimeMillis();
                    timer.active = true;
                } else {
                    long referenceTime = timer.referenceTime;
                    long currentTimeMillis = System.currentTimeMillis();
                    // The duration is measured from referenceTime and is set only when
                    // referenceTime is positive and not after now. For example, reference 1000 and
                    // now 4500 give 3500; otherwise the old duration stays.
                    if (referenceTime > 0L) {
                        long base = timer.referenceTime;
                        if (currentTimeMillis >= base) {
                            timer.duration = currentTimeMillis - base;
                        }
                    }
                    timer.active = false;
                }
                return;
            }
            default: {
                OpActiveTracker tracker = (OpActiveTracker) this.target;
                // These fields are updated while holding the tracker's monitor, so readers that
                // lock the same object see start, duration and flag change together.
                synchronized (tracker) {
                    if (active) {
                        tracker.startTime = System.currentTimeMillis();
                        tracker.active = true;
                    } else {
                        long currentTimeMillis = System.currentTimeMillis();
                        long referenceTime = tracker.referenceTime;
                        if (referenceTime > 0L && currentTimeMillis >= referenceTime) {
                            tracker.duration = currentTimeMillis - referenceTime;
                        }
                        tracker.active = false;
                    }
                }
                return;
            }
        }
    }
}
