/*
 * Keeps one shared record of the keyguard and device lock flags. When their combined locked state
 * flips, it sends setDeviceLockState with locked or unlocked to each registered ad session whose
 * web view reference is still live.
 */
package unnamed;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Iterator;

public final class DeviceLockStateManager {
    public static final DeviceLockStateManager INSTANCE;

    public WeakReference activityRef;
    public boolean keyguardLocked;
    public boolean deviceLocked;

    static {
        DeviceLockStateManager mgr = new DeviceLockStateManager();
        mgr.keyguardLocked = false;
        mgr.deviceLocked = false;
        INSTANCE = mgr;
    }

    public final void updateLockState(boolean keyguard, boolean device) {
        boolean currentlyLocked = (keyguard || device);
        boolean previouslyLocked = (keyguardLocked || deviceLocked);
        // Only a change in the OR of both flags sends anything. For example, going from (true,
        // false) to (true, true) stays locked and sends nothing.
        if (currentlyLocked != previouslyLocked) {
            for (Iterator iterator = Collections.unmodifiableCollection(AdSessionRegistry.instance.sessions).iterator(); iterator.hasNext();) {
                AdSession entry = (AdSession) iterator.next();
                SessionPublisher mediation = entry.publisher;
                boolean locked = (keyguard || device);
                if (mediation.webViewRef.get() != null) {
                    String state = (locked ? 1 : 0) != 1 ? "unlocked" : "locked";
                    Base64Codec.shared.publish(mediation.getWebView(), "setDeviceLockState", state);
                }
            }
        }
        // Stored even when nothing was sent, so the next call compares against the latest flags.
        keyguardLocked = keyguard;
        deviceLocked = device;
    }
}
