/*
 * Abstract base whose only constructor passes null to AbstractSourceBase.
 */
package unnamed;

public abstract class NullSourceBase extends AbstractSourceBase {
    protected NullSourceBase() {
        super(null);
    }
}
