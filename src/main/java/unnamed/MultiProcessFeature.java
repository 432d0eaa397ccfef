/*
 * Allows multiple processes only if the base class does, the MULTI_PROCESS feature is present and
 * the service guard is available, then defers to the shared statics.
 */
package unnamed;

public final class MultiProcessFeature extends FeatureBase {
    public MultiProcessFeature(int id, String name, String description) {
        super(id, name, description);
    }

    @Override
    public final boolean isMultiProcessAllowed() {
        if (!super.isMultiProcessAllowed()) {
            return false;
        }
        if (!ParcelUtil.hasFeature("MULTI_PROCESS")) {
            return false;
        }
        // reading the field makes sure its class is initialized
        int configureProcess = ProcessConfig.value;
        if (!ServiceGuard.guard.isAvailable()) {
            // An unavailable guard is an error, not a false result.
            throw ServiceGuard.createError();
        }
        return ServiceLocator.factory.getStatics().isMultiProcessEnabled();
    }
}
