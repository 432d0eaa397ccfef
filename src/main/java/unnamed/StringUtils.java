package unnamed;

/**
 * String-building helpers of the bundled libraries' toString code.
 */
public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Appends the parts to the builder.
     * @param sb the builder
     * @param parts the texts appended in order
     * @return the builder's text
     */
    public static String appendAll(StringBuilder sb, String... parts) {
        for (String part : parts) {
            sb.append(part);
        }
        return sb.toString();
    }

    /**
     * Appends two texts to the builder.
     * @param sb the builder
     * @param a first text
     * @param b second text
     * @return the builder's text
     */
    public static String appendAndBuild(StringBuilder sb, String a, String b) {
        return sb.append(a).append(b).toString();
    }
}
