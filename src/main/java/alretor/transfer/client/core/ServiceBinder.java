package alretor.transfer.client.core;

import android.os.Binder;

/**
 * Gives clients bound in the same process a direct reference to the TransferService.
 */
public final class ServiceBinder extends Binder {
	public final TransferService service;

	public ServiceBinder(TransferService service) {
		this.service = service;
	}
}
