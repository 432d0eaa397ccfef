package alretor.andsmb;

import java.io.File;

/**
 * The local Samba server of the tests (samba/start.sh): share folder, account and URL.
 */
public final class SambaTestServer {
	/** Folder the share "share" serves. */
	public static final File SHARE_DIR = new File(System.getenv("SAMBA_BASE") != null ? System.getenv("SAMBA_BASE") : "/tmp/andsmb-samba", "share");
	/** Account. */
	public static final String USER = "smbuser";
	/** Password. */
	public static final String PASSWORD = "smbpass";
	/** Server URL, as a connection sets it. */
	public static final String URL = "smb://127.0.0.1";
	/** Share name. */
	public static final String SHARE = "share";

	private SambaTestServer() {
	}
}
