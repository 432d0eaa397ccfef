package unnamed;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Base64 text encoding of the file specifications (BuildInfoHelper.encodeFileSpec/unwrapValue).
 */
public final class Base64Codec {

	/**
	 * @param text text
	 * @return Base64 of the text's UTF-8 bytes
	 */
	public static String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
	}

	/**
	 * @param text Base64 text
	 * @return the decoded UTF-8 text
	 */
	public static String decode(String text) {
		return new String(Base64.decode(text, Base64.DEFAULT), StandardCharsets.UTF_8);
	}

	/**
	 * Library role of this name (the bundled ads SDK's ad-request encoding, HttpWorker kind 25). The app
	 * loads no ads, so there is nothing to encode.
	 * @param config the ad request configuration
	 * @param target the load target
	 * @return null
	 */
	public static String encode(Object config, Object target) {
		return null;
	}
}
