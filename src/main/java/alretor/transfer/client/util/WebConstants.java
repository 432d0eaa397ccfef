package alretor.transfer.client.util;

/**
 * Web constants of the app's HTML views.
 */
public final class WebConstants {

	/** Base URL of the HTML shown in WebViews (the same as SyncReportActivity's). */
	public static final String BASE_URL = "https://www.vendor.example";
}
