/*
 * Wraps a char array as a CharSequence and builds its String form only once, on the first
 * toString. Later changes to chars do not show up in that cached string.
 */
package unnamed;

public final class CharArraySequence implements CharSequence {

    public char[] chars;

    public String cached;

    @Override
    public final char charAt(int index) {
        return this.chars[index];
    }

    @Override
    public final int length() {
        return this.chars.length;
    }

    @Override
    public final CharSequence subSequence(int start, int end) {
        return new String(this.chars, start, end - start);
    }

    @Override
    public final String toString() {
        if (this.cached == null) {
            this.cached = new String(this.chars);
        }
        return this.cached;
    }
}
