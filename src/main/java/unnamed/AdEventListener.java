/*
 * Binder-facing callback contract that receives one event data object per call.
 */
package unnamed;

import android.os.IInterface;

public interface AdEventListener extends IInterface {
    void handleEvent(AdEventData impressionEvent);
}
