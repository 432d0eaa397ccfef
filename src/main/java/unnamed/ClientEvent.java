package unnamed;

/**
 * A command sent by an SMB client (SMBClient/SMBJClient) or the status that ended it, passed to
 * its ConnectCallback listeners.
 */
public class ClientEvent {
	public final Object source;
	/** The command, e.g. "LS"; null for an end event. */
	public final String command;
	/** The command line, e.g. "LS /docs/", or the status ("OK" or the error) of an end event. */
	public final String text;

	/**
	 * A start event.
	 * @param source the client
	 * @param command the command
	 * @param text the command line
	 */
	public ClientEvent(Object source, String command, String text) {
		this.source=source;
		this.command=command;
		this.text=text;
	}

	/**
	 * An end event.
	 * @param status "OK" or the error
	 * @param source the client
	 */
	public ClientEvent(String status, Object source) {
		this(source, null, status);
	}
}
