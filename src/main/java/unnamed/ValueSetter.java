/*
 * Declares a sink that takes either a result value or a failure.
 */
package unnamed;

public interface ValueSetter {
    void setException(Throwable throwable);

    void setValue(Object value);
}
