package unnamed;

public abstract class TrustlessTokenFlags {
   /**
    * Defaults: enabled, with a timeout of 2000 milliseconds.
    */
   public static final ConfigFlag trustlessTokenEnabled = ConfigFlag.ofBoolean("gads:trustless_token_for_decagon:enabled", true);
   public static final ConfigFlag trustlessTokenTimeout = ConfigFlag.ofLong("gads:timeout_for_trustless_token:millis", 2000L);
}
