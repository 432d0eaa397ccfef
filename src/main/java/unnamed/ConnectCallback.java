package unnamed;

/**
 * Listener of an SMB client's commands: logs each command and its status for its owner, the
 * remote file system (kind 0) or the transfer (kind 1).
 */
public class ConnectCallback {
	public final Object owner;
	public final int kind;

	/**
	 * @param owner the SMBRemoteTFileSystem (kind 0) or SMBTransfer (kind 1)
	 * @param kind 0 or 1
	 */
	public ConnectCallback(Object owner, int kind) {
		this.owner=owner;
		this.kind=kind;
	}

	/**
	 * A command starts.
	 * @param event the command
	 */
	public void onStart(ClientEvent event) {
		DebugLog.log(owner.getClass().getName(), "> "+event.text);
	}

	/**
	 * A command ended.
	 * @param event its status
	 */
	public void onEnd(ClientEvent event) {
		DebugLog.log(owner.getClass().getName(), "< "+event.text);
	}
}
