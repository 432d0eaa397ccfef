/*
 * Protocol-buffer-style message holding one int value. A shared default instance is registered
 * with GeneratedMessageBase when the class loads. dynamicMethod dispatches on an ordinal derived
 * from the requested method to hand out a marker byte, an lc3 object, new messages, builders, the
 * default instance or a lazily created parser.
 */
package unnamed;

public final class ProtoSettingsMessage extends GeneratedMessageBase {
	private int value;

	/**
	 * Returns the value
	 */
	public final int getValue() {
		return this.value;
	}

	/**
	 * Sets the value to value.
	 */
	public final void setValue(final int value) {
		this.value = value;
	}

	public static ProtoSettingsBuilder newBuilder() {
		return (ProtoSettingsBuilder) ProtoSettingsMessage.DEFAULT_INSTANCE.makeBuilder();
	}

	@Override
	public final Object dynamicMethod(final int method, final GeneratedMessageBase message) {
		// Ordinal 0 returns byte 1, 2 an lc3 built from the default instance, 3 a fresh message, 4
		// a builder, 5 the default instance and 6 the shared parser. Ordinal 1 and any other value
		// reach throw null, which raises NullPointerException.
		final int ordinal = Utils.ordinal(method);
		if (ordinal != 0) {
			if (ordinal != 2) {
				if (ordinal != 3) {
					if (ordinal != 4) {
						if (ordinal != 5) {
							if (ordinal == 6) {
								final MessageParser current = ProtoSettingsMessage.parser;
								if (current == null) {
									// Double-checked locking on the class: the volatile field lets
									// readers outside the lock see a fully built parser, and the
									// recheck inside the lock keeps two first callers from each
									// creating one.
									synchronized (ProtoSettingsMessage.class) {
										MessageParser created = ProtoSettingsMessage.parser;
										if (created == null) {
											created = new MessageParserImpl(ProtoSettingsMessage.DEFAULT_INSTANCE);
											ProtoSettingsMessage.parser = (MessageParser) created;
										}
										return created;
									}
								}
								return current;
							}
							throw null;
						}
						return ProtoSettingsMessage.DEFAULT_INSTANCE;
					} else {
						return new ProtoSettingsBuilder(ProtoSettingsMessage.DEFAULT_INSTANCE);
					}
				} else {
					return new ProtoSettingsMessage();
				}
			} else {
				final Object[] array = {""};
				final ProtoSettingsMessage defaultInstance = ProtoSettingsMessage.DEFAULT_INSTANCE;
				return new lc3(defaultInstance, "", array);
			}
		}
		return (byte) 1;
	}

	/**
	 * Returns the default instance of the message.
	 */
	public static ProtoSettingsMessage getDefaultInstance() {
		return ProtoSettingsMessage.DEFAULT_INSTANCE;
	}

	private static volatile MessageParser parser;
	private static final ProtoSettingsMessage DEFAULT_INSTANCE;

	public ProtoSettingsMessage() {
	}

	static {
		// Creating and registering the default instance in one step means newBuilder and
		// getDefaultInstance can use it once the class is initialized.
		GeneratedMessageBase.registerDefault(ProtoSettingsMessage.class, DEFAULT_INSTANCE = new ProtoSettingsMessage());
	}
}
