package unnamed;

/**
 * Message building helpers.
 */
public final class StringHelper {
    private StringHelper() {
    }

    /**
     * @return a builder holding first, second and third
     */
    public static StringBuilder builderOf(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third);
    }

    /**
     * @return builder's text with first, a, second and b appended
     */
    public static String appendIntPair(StringBuilder builder, String first, int a, String second, int b) {
        return builder.append(first).append(a).append(second).append(b).toString();
    }

    /**
     * @return builder's text with the three parts appended
     */
    public static String appendThree(StringBuilder builder, String first, String second, String third) {
        return builder.append(first).append(second).append(third).toString();
    }
}
