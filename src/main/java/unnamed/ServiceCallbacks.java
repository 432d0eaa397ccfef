package unnamed;

/**
 * Runs the manual uploads and downloads of TransferForegroundService: the transfer sibling of
 * SyncService on TransferServiceBase. It listens to its own events to know the running transfer,
 * and makes handleCommand wait (status 0) until RemoteFileCallback reports the transfer's end.
 */
public class ServiceCallbacks extends TransferServiceBase implements TransferHandler, ServiceStateListener {
    private static final String TAG = "unnamed.ServiceCallbacks";

    /** The running transfer, cancelled by onTimeout; null when none runs. */
    public volatile Cancelable activeController = null;
    /** Outcome of the last transfer, set by RemoteFileCallback; null until it ends. */
    public SyncResult2 outcome = null;
    /** The last error message sent to the listeners. */
    public String lastError = null;
    /** Files, bytes and milliseconds of the last transfer, counted by RemoteFileCallback. */
    public long transferredFiles = 0L;
    public long transferredBytes = 0L;
    public long transferTime = 0L;

    public ServiceCallbacks(ForegroundHost host) {
        super(host);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        listeners.addIfAbsent(this);
    }

    @Override
    public final void update(ServiceState state) {
        notifyListeners(state);
    }

    @Override
    public final void onStateChanged(ServiceState event) {
        if (event.event == 1 || event.event == 3) {
            DebugLog.log(TAG, "transfer started: " + event.transfer);
            synchronized (this) {
                activeController = event.transfer;
                outcome = null;
            }
            // The transfer runs on its own thread: handleCommand waits until its end.
            synchronized (state) {
                state.action = -1;
            }
            state.setStatus(0);
        } else if (event.event == -1 && event.status == 1) {
            lastError = event.message;
        }
    }

    /**
     * Records the end of the running transfer and releases handleCommand's wait.
     */
    public final void transferEnded(SyncResult2 result) {
        DebugLog.log(TAG, "transfer ended: " + result.message);
        synchronized (this) {
            outcome = result;
            activeController = null;
        }
        synchronized (state) {
            state.action = 1;
        }
    }
}
