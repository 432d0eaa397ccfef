/*
 * Immutable map key that matches another key only when both the string and the length are equal.
 * uniqueKey must be non-null because equals and hashCode dereference it.
 */
package unnamed;

public final class CacheKey
{
    public final String uniqueKey;
    public final int normalizedLength;

    public CacheKey(final String uniqueKey, final int normalizedLength) {
        this.uniqueKey = uniqueKey;
        this.normalizedLength = normalizedLength;
    }

    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || this.getClass() != o.getClass()) {
            return false;
        }
        final CacheKey cacheKey = (CacheKey)o;
        return this.normalizedLength == cacheKey.normalizedLength && this.uniqueKey.equals(cacheKey.uniqueKey);
    }

    public int hashCode() {
        // A string hash of 10 with length 3 gives 31 * 10 + 3 = 313.
        return 31 * this.uniqueKey.hashCode() + this.normalizedLength;
    }
}
