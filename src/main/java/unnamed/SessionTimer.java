/*
 * Holds per-session bookkeeping: a new SessionStore, creation and last-update times set from the
 * system clock at construction, and run, skip and error counters that start at zero.
 */
package unnamed;

public final class SessionTimer {

   public final long createdAt;
   public long lastUpdated;
   public final SessionStore stateStore;
   public int runCount = 0;
   public int skipCount = 0;
   public int errorCount = 0;


   public SessionTimer() {
      SessionStore store = new SessionStore();
      this.stateStore = store;
      AppGlobals.instance.clock.getClass();
      long now = System.currentTimeMillis();
      this.createdAt = now;
      this.lastUpdated = now;
   }
}
