/*
 * Wraps a set through the base class, and dispatchAction notifies listeners with ON_ACTION.
 */
package unnamed;

import java.util.Set;

public final class ActionSetRequest extends ActionSetBase {
    public void dispatchAction() {
        notifyListeners(ActionCodes.ON_ACTION);
    }

    public ActionSetRequest(Set set) {
        super(set);
    }
}
