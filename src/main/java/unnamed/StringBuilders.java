package unnamed;

/**
 * String builder creation.
 */
public final class StringBuilders {

	/**
	 * @param text initial text
	 * @return a builder holding text
	 */
	public static StringBuilder create(String text) {
		return new StringBuilder(text);
	}

	/**
	 * Appends text, number, text, number to the builder.
	 * @param sb the builder
	 * @param a first text
	 * @param b first number
	 * @param c second text
	 * @param d second number
	 * @return the builder
	 */
	public static StringBuilder appendParts(StringBuilder sb, String a, int b, String c, int d) {
		return sb.append(a).append(b).append(c).append(d);
	}
}
