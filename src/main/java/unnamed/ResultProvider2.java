/*
 * Single-method contract that resolves a ConfigSource into an AsyncResult.
 */
package unnamed;

public interface ResultProvider2 {
    AsyncResult resolve(ConfigSource configSource);
}
