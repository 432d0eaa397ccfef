/*
 * Adapts transfer progress events to one of two targets, chosen by kind. For kind 0, target is an
 * ActionController and only state changes matter. For any other kind, target is ServiceCallbacks,
 * and a failed event in either callback pushes a ServiceState built from the event's string
 * payload.
 */
package unnamed;

import android.app.ProgressDialog;

public final class ResultHandler implements ProgressListener {
    public final Object target;
	public final int kind;
	public ResultHandler(int kind, Object target) {
	this.kind = kind;
	this.target = target;
	}

	@Override
	public final void onCompleted(final TransferEvent event) {
	        switch(kind) {
	            case 0:
	                // Kind 0 ignores completion and reacts only to state changes.
	                break;
	            default:
	                if (!event.succeeded) {
	                    ((ServiceCallbacks) target).update(
	                            new ServiceState((String) event.payload, 1));
	                }
	                break;
	        }
	}

	@Override
	public final void onStateChanged(final TransferEvent event) {
	        switch(kind) {
	            case 0:
	                // Only type 5 events that succeeded while a progress dialog is showing post a
	                // follow-up ActionCallback onto the activity's list view, so it runs on that
	                // view's thread.
	                if (event.type == 5) {
	                    ActionController controller = (ActionController) target;
	                    if ((ProgressDialog) controller
	                            .progressDialog != null && event.succeeded) {
	                        ((BrowserActivity) controller.activity).listView.post(
	                                new ActionCallback(2, this));
	                    }
	                }
	                break;
	            default:
	                // Success is ignored here, and only failures are forwarded.
	                if (!event.succeeded) {
	                    ((ServiceCallbacks) target).update(
	                            new ServiceState((String) event.payload, 1));
	                }
	                break;
	        }
	}
	
}
