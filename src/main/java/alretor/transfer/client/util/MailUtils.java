package alretor.transfer.client.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Mail sending through the device's mail app.
 */
public final class MailUtils {

	/**
	 * Hand a mail to the mail app (ACTION_SENDTO mailto:).
	 * @param context context that starts the mail app
	 * @param to recipient
	 * @param subject subject
	 * @param body text
	 */
	public static void sendMail(Context context, String to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] {to});
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		context.startActivity(Intent.createChooser(intent, subject));
	}
}
