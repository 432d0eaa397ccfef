package unnamed;

/**
 * Credentials asked from the user by SMBTransfer.authenticate through an AuthPromptTask.
 */
public class AuthRequest {
	public String userName=null;
	public char[] password=null;
	/** Set once the prompt is answered or closed. */
	public boolean done=false;
	/** True while the prompt is showing. */
	public boolean prompting=false;
	public boolean cancelled=false;
}
