/*
 * Generated message class whose dispatch method answers framework queries by method ordinal.
 * Ordinal 0 returns the byte 1. Ordinal 2 builds a MessageInfoTable from the default instance.
 * Ordinal 3 creates a fresh instance. Ordinal 4 wraps the default in a SingletonHolder. Ordinal 5
 * returns the shared default. Ordinal 6 returns a lazily created parser. Any other ordinal,
 * including 1, ends in a NullPointerException. The default instance is registered with
 * GeneratedMessageBase when the class loads.
 */
package unnamed;

public final class SettingsMessage2 extends GeneratedMessageBase
{

   /**
    * Volatile, so the unlocked read in double-checked locking sees a fully built parser.
    */
   private static volatile MessageParser parser;
   private static final SettingsMessage2 defaultInstance = new SettingsMessage2();
   private int bitField0_;
   private String title_ = "";
   private boolean verified_;
   private int count_;
   private boolean active_;
   private String url_ = "";

   static
   {
	   // Registration runs once at class load, before any dispatch call can use the default
	   // instance.
	   GeneratedMessageBase.registerDefault(SettingsMessage2.class, SettingsMessage2.defaultInstance);
   }

   @Override
   public final Object dispatch(int methodIndex, GeneratedMessageBase other)
   {
	   int method = ProtoMethods.ordinalOf(methodIndex);
	   Object result;
	   if(method == 0)
	   {
		   byte one = 1;
		   result = one;
	   }
	   else
	   {
		   if(method != 2)
		   {
			   if(method != 3)
			   {
				   if(method != 4)
				   {
					   if(method != 5)
					   {
						   if(method != 6)
						   {
							   // Throwing null raises a NullPointerException for each ordinal not
							   // handled above.
							   throw null;
						   }

						   // Lazily create the shared parser.
						   MessageParser protoParser = SettingsMessage2.parser;
						   if(protoParser == null)
						   {
							   synchronized(SettingsMessage2.class)
							   {
								   protoParser = SettingsMessage2.parser;
								   // A second check under the class lock keeps two racing threads
								   // from each creating a parser.
								   if(protoParser == null)
								   {
									   protoParser = new MessageParserImpl(SettingsMessage2.defaultInstance);
									   SettingsMessage2.parser = protoParser;
								   }
							   }
						   }

						   return protoParser;
					   }

					   return SettingsMessage2.defaultInstance;
				   }

				   return new SingletonHolder(SettingsMessage2.defaultInstance);
			   }
			   result = new SettingsMessage2();
		   }
		   else
		   {
			   Object[] objects = {"", "", "", "", "", ""};
			   SettingsMessage2 instance = SettingsMessage2.defaultInstance;
			   result = new MessageInfoTable(instance, "", objects);
		   }
	   }
	   return result;
   }
}
