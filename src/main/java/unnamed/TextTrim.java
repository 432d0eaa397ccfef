package unnamed;

/**
 * Text trimming.
 */
public final class TextTrim {

	/**
	 * Strip characters from both ends of a text.
	 * @param value text
	 * @param head number of characters removed at the start
	 * @param tail number of characters removed at the end
	 * @return the stripped text
	 */
	public static String strip(String value, int head, int tail) {
		return value.substring(head, value.length() - tail);
	}
}
