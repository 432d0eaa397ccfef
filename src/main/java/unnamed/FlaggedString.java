/*
 * Immutable value pairing a label with two boolean flags, all set once at construction.
 */
package unnamed;

public final class FlaggedString
{
    public final boolean first;
    public final String label;
    public final boolean second;

    public FlaggedString(final String label, final boolean first, final boolean second)
    {
       this.first = first;
       this.label = label;
       this.second = second;
    }
}
