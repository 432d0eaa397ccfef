package unnamed;

import java.util.HashMap;

import alretor.transfer.client.smb.SMBClient;

/**
 * The shared SMB clients: one per connection key while maxConnections is positive, and whether
 * each is logged in (active).
 */
public class ClientPool {
	private static ClientPool instance=null;
	public Object tag="alretor.andsmb.ClientPool";
	/** Connection key (ActionRegistry.signatureOf) to SMBClient. */
	public HashMap clients=new HashMap();
	/** SMBClient to Boolean: true while logged in. */
	public HashMap clientStates=new HashMap();
	public int maxConnections=0;

	/**
	 * @return the one pool
	 */
	public static synchronized ClientPool getInstance() {
		if(instance==null){
			instance=new ClientPool();
		}
		return instance;
	}

	/**
	 * @param client a client
	 * @return true while the client is marked logged in
	 */
	public synchronized boolean isActive(SMBClient client) {
		return Boolean.TRUE.equals(clientStates.get(client));
	}

	/**
	 * @param client a client
	 * @param active true once logged in, false once disconnected
	 */
	public synchronized void setActive(SMBClient client, boolean active) {
		clientStates.put(client, Boolean.valueOf(active));
	}

	/**
	 * Marks the client as no longer logged in, so the next connect logs in again.
	 * @param client a client
	 */
	public void release(SMBClient client) {
		setActive(client, false);
	}

	/**
	 * Ends the transfer on the client; SMB has no pending reply, so this succeeds for any client.
	 * @param client a client
	 * @return true when there is a client
	 */
	public boolean completeTransfer(SMBClient client) {
		return client!=null;
	}
}
