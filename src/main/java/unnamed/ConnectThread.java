package unnamed;

import java.util.HashMap;

import alretor.transfer.client.smb.SMBTransfer;

/**
 * Disconnects a transfer off the main thread (SMBTransfer.connectAsync).
 */
public class ConnectThread extends Thread {
	public final SMBTransfer transfer;
	public final HashMap params;
	public final boolean ongoing;

	/**
	 * @param transfer the transfer to disconnect
	 * @param params its session parameters
	 * @param ongoing passed to SMBTransfer.disconnect
	 */
	public ConnectThread(SMBTransfer transfer, HashMap params, boolean ongoing) {
		this.transfer=transfer;
		this.params=params;
		this.ongoing=ongoing;
	}

	@Override
	public void run() {
		transfer.disconnect(params, ongoing);
	}
}
