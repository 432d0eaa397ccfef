/*
 * Serves several callback interfaces from one class, with the int type fixed by the constructor
 * choosing what the instance methods do. getInstance obtains a Cipher, KeyFactory, Mac or
 * Signature, and accept2 forwards an event to a player. accept sends one binder transaction
 * carrying a callback stub to a remote service. The static getMutableList and mergeMaps replace a
 * read-only list or map with a mutable copy before changing it, and checked exceptions leave
 * through sneakyThrow without being wrapped.
 */
package unnamed;

import android.os.Parcel;

import java.security.KeyFactory;
import java.security.Provider;
import java.security.Signature;
import java.util.AbstractMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public final class TypedHelper implements BiAction, ResultCallback3, CallbackInvoker {
   /**
    * Type 10, so accept2 on this instance reports a release timeout error to the player.
    */
   public static final TypedHelper DEFAULT = new TypedHelper(10);
   public final int type;

   /**
    * Always gives type 9; neither argument is kept.
    */
   public TypedHelper(int first, int second) {
      this.type = 9;
   }

   public TypedHelper(int type) {
      this.type = type;
   }

   public TypedHelper(int type, Object owner) {
      this.type = type;
   }

   /**
    * Always gives type 11.
    */
   public TypedHelper(PlayerHost host, int value) {
      this.type = 11;
   }

   /**
    * Always gives type 7.
    */
   public TypedHelper(boolean flag) {
      this.type = 7;
   }

   /**
    * Reads the list stored at offset in target. If that list is not mutable, it is copied with
    * twice its size as capacity, or 10 when empty. The copy is written back at the same offset so
    * later calls see it. Example: an immutable list of 6 gets a mutable copy with capacity 12.
    */
   public static final ItemList getMutableList(long offset, Object target) {
      ItemList list = (ItemList)UnsafeAccess.getObject(offset, target);
      boolean mutable = ((MutableFlag)list).isMutable;
      int capacity = 10;
      if(!mutable) {
         int size = list.size();
         if(size != 0) {
            capacity = size + size;
         }

         list = list.copyWithCapacity(capacity);
         UnsafeAccess.putObject(target, offset, list);
      }

      return list;
   }

   /**
    * Returns first, or a mutable copy of it when first is read-only and second has entries.
    * Second's entries are then added on top, so equal keys take second's values. An empty second
    * returns first untouched, even if first is read-only.
    */
   public static final ImmutableLinkedMap mergeMaps(Object first, Object second) {
      ImmutableLinkedMap merged = (ImmutableLinkedMap)first;
      AbstractMap other = (ImmutableLinkedMap)second;
      if(!other.isEmpty()) {
         boolean mutable = merged.mutable;
         if(!mutable) {
            merged = merged.mutableCopy();
         }

         merged.checkMutable();
         if(!other.isEmpty()) {
            merged.putAll(other);
         }
      }

      return merged;
   }

   @Override
   public void accept(Object client, Object callback) {
      try {
         ClientHandle handle = (ClientApi)client;
         AppSetCallback appSetCallback = (AppSetCallback)callback;
         ServiceProxy proxy = (ServiceProxy)handle.getService();
         CallbackStub stub = new CallbackStub(appSetCallback);
         Parcel data = Parcel.obtain();
         data.writeInterfaceToken("com.google.android.gms.appset.internal.IAppSetService");
         int version = ApiVersion.value;
         data.writeInt(1);
         ParcelUtil.finishObjectHeader(data, ParcelUtil.beginObjectHeader(data, 20293));
         data.writeStrongBinder(stub);
         Parcel reply = Parcel.obtain();

         try {
            proxy.remote.transact(1, data, reply, 0);
            reply.readException();
         } finally {
            data.recycle();
            reply.recycle();
         }

      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public Object getInstance(String algorithm, Provider provider) {
      try {
         Object instance;
         switch(this.type) {
         case 0:
            if(provider == null) {
               instance = Cipher.getInstance(algorithm);
            } else {
               instance = Cipher.getInstance(algorithm, provider);
            }
            break;
         case 1:
            if(provider == null) {
               instance = KeyFactory.getInstance(algorithm);
            } else {
               instance = KeyFactory.getInstance(algorithm, provider);
            }
            break;
         case 2:
            if(provider == null) {
               instance = Mac.getInstance(algorithm);
            } else {
               instance = Mac.getInstance(algorithm, provider);
            }
            break;
         default:
            if(provider == null) {
               instance = Signature.getInstance(algorithm);
            } else {
               instance = Signature.getInstance(algorithm, provider);
            }
         }

         return instance;
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   @Override
   public void accept2(Object target) {
      switch(this.type) {
      case 7:
         ((Player)target).onStateChanged();
         return;
      case 8: {
         Player player = (Player)target;
         int marker = Constants.defaultValue;
         player.onPrepared();
         return;
      }
      case 9: {
         Player player = (Player)target;
         int marker = Constants.defaultValue;
         player.onStopped();
         return;
      }
      case 10: {
         Player player = (Player)target;
         int marker = Constants.defaultValue;
         PlayerException exception = new PlayerException("Player release timed out.", 0);
         player.onPlayerError(new PlayerErrorEvent(2, exception, 1003));
         return;
      }
      case 11: {
         Player player = (Player)target;
         int marker = Constants.defaultValue;
         player.onReset();
         return;
      }
      case 13: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 14: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 15: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 16: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 17: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 18: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 19: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 20: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 21: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 22: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 23: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 24: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 25: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 26: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 27: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      case 28: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      default: {
         PlayerEvent event = (PlayerEvent)target;
         return;
      }
      }
   }

   // rethrows checked exceptions without declaring them
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // The cast is unchecked and erased, so the original throwable propagates as it is. The
      // RuntimeException return type lets callers write throw sneakyThrow(...).
      throw (T)thrown;
   }
}
