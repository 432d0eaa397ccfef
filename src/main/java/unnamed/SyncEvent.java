package unnamed;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One step of a sync run, sent by {@link SyncService} to its {@link SyncEventListener}s. Types:
 * 0 closed, 1 scan started, 2 scan done, 3/4 changes begin/end, 5/6 upload begin/end,
 * 7/8 download begin/end, 9 one alias done, 10 all aliases done, 11 an error message.
 */
public final class SyncEvent {
    public final int type;
    /** The {@link FolderMirror} of the run. */
    public Object folder;
    /** The {@link FileSelection} of the run. */
    public Object prompt;
    /** The service's {@link ServiceState}. */
    public Object request;
    /** The running transfer ({@link Cancelable}). */
    public Object controller;
    /** The selections of the finished aliases. */
    public ArrayList transferList;
    public HashMap params;
    public String message;
    public int messageId;

    public SyncEvent(int type, ArrayList transferList, Object request, HashMap params) {
        this.type = type;
        this.transferList = transferList;
        this.request = request;
        this.params = params;
    }

    /**
     * An error event (type 11) carrying a message for the user.
     */
    public SyncEvent(String message) {
        this.type = 11;
        this.message = message;
    }

    public SyncEvent(int type, FolderMirror folder, FileSelection prompt) {
        this.type = type;
        this.folder = folder;
        this.prompt = prompt;
    }

    public SyncEvent(int type, FolderMirror folder, FileSelection prompt, Object request, Object controller, HashMap params) {
        this.type = type;
        this.folder = folder;
        this.prompt = prompt;
        this.request = request;
        this.controller = controller;
        this.params = params;
    }
}
