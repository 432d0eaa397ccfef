package unnamed;

/**
 * An empty state that is either active or new.
 */
public final class EmptyState implements IncompleteState {
    public final boolean active;

    /**
     * @param active A boolean indicating whether state should be reported as 'active' or not.
     */
    public EmptyState(boolean active) {
        this.active = active;
    }

    @Override
    public final boolean isActive() {
        return active;
    }

    @Override
    public final StateInfo getStateInfo() {
        return null;
    }

    @Override
    public final String toString() {
        return "Empty{" + (active ? "Active" : "New") + '}';
    }
}
