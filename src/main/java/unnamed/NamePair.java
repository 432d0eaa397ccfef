/*
 * Immutable name and value pair, where the name is required and the value may be null.
 */
package unnamed;

public final class NamePair {
    public final String name;
    public final String value;

    public NamePair(String name, String value) {
        // A null name fails fast here, while a null value is accepted.
        if (name == null) {
            throw new NullPointerException("name == null");
        } else {
            this.name = name;

            this.value = value;
        }
    }
}
