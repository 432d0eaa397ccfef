package unnamed;

public final class StateHolder implements ConfigSource {
    public ConfigData target;
}
