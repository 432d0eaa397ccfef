package unnamed;

/**
 * Runs its release work once; later calls only log.
 */
public final class ReleaseGuard extends CipherFactory
{
   public boolean	released;
   public final Object lock = new Object();
   public final GuardOwner owner;

   /**
    * Constructor for ReleaseGuard
    * @param owner The owner of this guard
    */
   public ReleaseGuard(final GuardOwner owner)
   {
      this.owner = owner;
   }

   /**
    * Registers the release callbacks under the lock. The <code>released</code> bit is
    * checked first so the work is not done twice.
    */
   public final void release()
   {
       DebugLog.debug("ReleaseGuard", "release: Trying to acquire lock");
      synchronized(this.lock)
      {
         DebugLog.debug("ReleaseGuard", "release: Lock acquired");
         if(this.released)
         {
             DebugLog.debug("ReleaseGuard", "release: Lock already released");
            return;
         }
         this.released = true;
          addCallbacks(new TaskCallback(19), new JobConfig(27));
          addCallbacks(new GuardListener(this), new AdHolder2(this));
      }
      DebugLog.debug("ReleaseGuard", "release: Lock released");
   }
   
}
