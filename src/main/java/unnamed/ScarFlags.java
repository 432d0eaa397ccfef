/*
 * Declares one boolean service flag, defaulting to false, for shared lookup.
 */
package unnamed;

public abstract class ScarFlags {
   public static final ServiceConfig limitScarServiceThread = ServiceConfig.booleanFlag("gads:limit_scar_service_thread_ph:enabled", false);
}
