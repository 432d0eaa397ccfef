package unnamed;

/**
 * State of a transfer run, and the events a run sends to its listeners. The coordinator's own
 * instance holds the client state ({@code status}: 0 waits for the user's answer, 2 a client is
 * bound or gone) and the answer ({@code action}: 1 go on, 0 stop). Event instances carry a message
 * ({@code status} 0 info, 1 error) or a transfer ({@code event} 0 service closing, 1 upload
 * start, 2 upload end, 3 download start, 4 download end).
 */
public final class ServiceState {
    public String message;
    public Cancelable transfer;
    public Object detail;
    public int status;
    public int action = -1;
    /** -1 for a message event. */
    public int event = -1;
    /** The UI's Handler, Context and Intent that a sync run hands to its file systems and progress UI (sync). */
    public Object handler;
    public Object context;
    public Object intent;

    /** The coordinator's own state. */
    public ServiceState() {
    }

    /** A message event; kind 0 is information, 1 an error. */
    public ServiceState(String message, int kind) {
        this.message = message;
        this.status = kind;
    }

    /** A transfer event raised from the coordinator's state. */
    public ServiceState(int event, ServiceState state, Cancelable transfer) {
        this.event = event;
        this.detail = state;
        this.status = state.status;
        this.action = state.action;
        this.transfer = transfer;
    }

    /** Sets the client state. */
    public final synchronized void setStatus(int status) {
        this.status = status;
    }
}
