/*
 * Compares the string forms of both objects ignoring case, whatever the kind; a null compares as
 * the text "null".
 */
package unnamed;

import java.util.Comparator;

/**
 * Orders connection names, ignoring case (kind 6).
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        return String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
    }
}
