/*
 * Single-method lookup that maps a ResolveKey to an object.
 */
package unnamed;

public interface Resolver
{
    Object resolve( ResolveKey type );
}
