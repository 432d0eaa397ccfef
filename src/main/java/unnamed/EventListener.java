package unnamed;

/**
 * Callback interface: an event with its data, a start signal and a stop signal.
 */
public interface EventListener {
    void onEvent(EventData data);
    void onStart();
    void onStop();
}
