package unnamed;

/**
 * Builds a {@link ProfileSyncState}: starts from a new record for a profile id or from a copy of
 * a stored one; callers set the public fields, then {@link #build()}.
 */
public final class SyncStateBuilder extends ProfileSyncState {

    public SyncStateBuilder(String profileId) {
        this.profileId = profileId;
    }

    public SyncStateBuilder(ProfileSyncState state) {
        ProfileSyncState.copy(state, this);
    }

    /**
     * @return a new record holding the builder's values
     */
    public ProfileSyncState build() {
        ProfileSyncState state = new ProfileSyncState();
        ProfileSyncState.copy(this, state);
        return state;
    }
}
