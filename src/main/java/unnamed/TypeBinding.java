package unnamed;

/**
 * Binds a type name to a class and parses values into instances of that class.
 */
public class TypeBinding {

	public final String name;
	public final Class type;
	public final int flags;

	/**
	 * Constructor.
	 */
	public TypeBinding(final String name, final Class type, final int flags) {
		this.name = name;
		this.type = type;
		this.flags = flags;
	}	
	
	/**
	 * Parses the value under this binding's name and returns it as an instance of the bound class.
	 * @param typeManager
	 * @return Object 
	 */
	public final Object resolve(SerializedValue typeManager) {
		// The name and flags go into a RAW-prefixed serialization with no extra argument.
		KeySerialization serialization = KeySerialization.create(this.name, typeManager, this.flags, PrefixType.RAW, null);
		ParsedKey parsed = SerializationRegistry.INSTANCE.parse(serialization);
		// The current primitive source is read on every call, so a change in the registry affects
		// the next resolve.
		return ((PrimitiveSource) PrimitiveRegistry.INSTANCE.current.get()).getPrimitive(parsed, this.type);
	}
}
