package unnamed;

import java.util.HashMap;

/**
 * Stand-in for an interface of the bundled ads SDK (signal sources).
 * Used only by library code of: SignalCollector. Called members only.
 */
public interface SignalSource {

    HashMap collectBasic();

    HashMap collectFull();

    HashMap collectWithContext();

    HashMap collectDefault();
}
