package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import alretor.transfer.client.smb.SMBTransfer;

/**
 * A prompt run on the UI thread. Kind 0 asks the credentials of a transfer's connection
 * (SMBTransfer.authenticate); its OK button is this task, Cancel is DialogClickHandler kind 0.
 * Kind 3 shows a sync message (ProgressEventListener).
 */
public class AuthPromptTask implements Runnable, DialogInterface.OnClickListener {
	/** The SMBTransfer (kind 0) or the SyncDialogController (kind 3). */
	public final Object owner;
	/** The AuthRequest (kind 0) or the message (kind 3). */
	public final Object request;
	/** The prompt number, 1 to 3 (kind 0), or the message id (kind 3). */
	public final int count;
	public final int kind;
	public EditText userField;
	public EditText passwordField;

	/**
	 * @param owner the SMBTransfer (kind 0) or SyncDialogController (kind 3)
	 * @param request the AuthRequest (kind 0) or the message String (kind 3)
	 * @param count the prompt number (kind 0) or message id (kind 3)
	 * @param kind 0 or 3
	 */
	public AuthPromptTask(Object owner, Object request, int count, int kind) {
		this.owner=owner;
		this.request=request;
		this.count=count;
		this.kind=kind;
	}

	@Override
	public void run() {
		switch(kind){
			case 0: {
				SMBTransfer transfer=(SMBTransfer)owner;
				AuthRequest ar=(AuthRequest)request;
				Context context=transfer.context;
				LinearLayout layout=new LinearLayout(context);
				layout.setOrientation(LinearLayout.VERTICAL);
				userField=new EditText(context);
				userField.setText(ar.userName);
				passwordField=new EditText(context);
				passwordField.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				if(ar.password!=null){
					passwordField.setText(new String(ar.password));
				}
				layout.addView(userField);
				layout.addView(passwordField);
				ar.prompting=true;
				new AlertDialog.Builder(context)
					.setTitle(transfer.currentUrl)
					.setView(layout)
					.setCancelable(false)
					.setPositiveButton(android.R.string.ok, this)
					.setNegativeButton(android.R.string.cancel, new DialogClickHandler(0, this))
					.show();
				return;
			}
			default: {
				SyncDialogController sync=(SyncDialogController)owner;
				new AlertDialog.Builder(sync.activity)
					.setMessage((String)request)
					.setPositiveButton(android.R.string.ok, null)
					.show();
				return;
			}
		}
	}

	/**
	 * OK of the credentials prompt: hands the typed user and password to the waiting transfer.
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		AuthRequest ar=(AuthRequest)request;
		ar.userName=userField.getText().toString();
		ar.password=passwordField.getText().toString().toCharArray();
		ar.prompting=false;
		ar.done=true;
	}
}
