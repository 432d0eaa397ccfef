/*
 * Groups four public callback references of unrelated types, without any behavior.
 */
package unnamed;

public final class CallbackSet {
    public Base64Codec rewardListener;
    public TaskCallback appCallback; public JobConfig impressionCallback;
    public AdHolder2 adCallback;
}
