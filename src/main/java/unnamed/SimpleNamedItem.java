/*
 * A ListItem that carries only its text, with fixed null, false and 1 arguments.
 */
package unnamed;

public final class SimpleNamedItem extends ListItem
{
    public SimpleNamedItem(final String s) {
        super(s, null, false, 1);
    }
}
