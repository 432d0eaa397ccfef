/*
 * Pairs a result callback with a closed flag that starts false.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ListenerHolder {
   public final AtomicBoolean closed;
   public ResultCallback listener;

   public ListenerHolder() {
      AtomicBoolean flag = new AtomicBoolean(false);
      this.closed = flag;
   }
}
