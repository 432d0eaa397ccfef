/*
 * Puts many callbacks behind one class: each constructor fixes kind, and shared methods such as
 * consume, setValue, setException and release switch on it, casting state to whatever that kind
 * stored. The scheduling path works on a ScheduleStore. tryAcquireScheduledRun expires stale
 * leases, then refuses while any profile holds a lease or while this profile started under two
 * minutes ago, and otherwise saves a lease. markRunStarted, markRunSuccess and markRunFailure
 * rebuild and save the profile state, and these methods hold the static lock while they read and
 * save. Other paths parse session commands from WebView messages, route config entries to
 * registered handlers, and cache and merge segment indices.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import java.lang.reflect.InvocationHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.chromium.support_lib_boundary.IsomorphicObjectBoundaryInterface;
import org.chromium.support_lib_boundary.JsReplyProxyBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessageListenerBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePayloadBoundaryInterface;
import org.chromium.support_lib_boundary.WebMessagePortBoundaryInterface;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Methods cast state to the type their kind expects, so calling a method on an instance built for
 * another kind fails with ClassCastException.
 */
public final class SyncCoordinator implements WebMessageListenerBoundaryInterface, ResultCallback2, ConnectionHandler, SessionProvider, CompletionListener, AttachListener, UpdateFunction, TouchSignalSource, RemoteDispatcher, ValueSetter, SessionRequester, ReleaseListener, TaskScheduler {

   // Guards every read-modify-write of the schedule store.
   public static final Object lock = new Object();
   // Chooses which behaviour the shared callback methods run.
   public final int kind;
   /**
    * Per-kind payload, such as a map, an int[2], a store, a controller or a holder; handleUri
    * clears it in place as a HashMap.
    */
   public Object state;

   private final void discardError(Throwable e) {}

   private final void discardFailure(Throwable e) {}

   /**
    * Only kinds 8, 11, 27 and 29 build their own state here; kind 6 returns with state still null,
    * and any other kind sets it to null explicitly.
    */
   public SyncCoordinator(int kind) {
      this.kind = kind;
      switch(kind) {
      case 6:
         return;
      case 8:
         this.state = new LinkedHashMap();
         return;
      case 11:
         this.state = new ConcurrentHashMap();
         new AtomicInteger(0);
         return;
      case 27:
         // Receives the x and y from getLocationOnScreen in getViewBounds; the same array is
         // overwritten on every call.
         this.state = new int[2];
         return;
      case 29:
         this.state = new SharedState();
         return;
      default:
         this.state = null;
      }
   }

   public SyncCoordinator(int kind, Object extra, Object state) {
      this.kind = kind;
      this.state = state;
   }

   /**
    * Kind 2 holds the client that onResult starts or reports failures to; a null client fails here
    * rather than later.
    */
   public SyncCoordinator(ClientHandle client) {
      this.kind = 2;
      Objects.requireNonNull(client);
      this.state = client;
   }

   public SyncCoordinator(int kind, Object state) {
      this.kind = kind;
      this.state = state;
   }

   /**
    * Kind 1 holds the schedule store used by every lease and run method.
    */
   public SyncCoordinator(ScheduleStore store) {
      this.kind = 1;
      if(store == null) {
         ExceptionThrower.throwIllegalArgumentMessage("stateStore must not be null.");
         // Reached only if the helper returns instead of throwing; throwing null then raises a
         // NullPointerException, so construction never finishes with a null store.
         throw null;
      } else {
         this.state = store;
      }
   }

   /**
    * Loads inline through SignalLoader unless both the BACKGROUND_LOADING feature flag and the
    * BACKGROUND_INIT setting are true, in which case the work goes to the background pool;
    * FlagKeys.initialize runs before either flag is read.
    */
   public static void scheduleSync(Context context, LoadRequest request, LoadCallback callback) {
      FlagKeys.initialize(context);
      if(!((Boolean)FeatureFlags.BACKGROUND_LOADING.get()).booleanValue() || !((Boolean)AppSettings.instance.flags.read(FlagKeys.BACKGROUND_INIT)).booleanValue()) {
         (new SignalLoader(0, context, request.payload)).load(callback);
      } else {
         // Only this path casts the request to AdRequest, so a LoadRequest of another type fails
         // with ClassCastException here but not on the inline path.
         BackgroundExecutors.POOL.execute(new DispatchRunnable(context, (AdRequest)request, callback));
      }
   }

   /**
    * Matching is exact and case-sensitive, so null, " alarm" or "ALARM" all give UNKNOWN; callers
    * pass the normalized owner, so a blank owner becomes "unknown" and also maps to UNKNOWN.
    */
   public static SyncTrigger parseTrigger(String value) {
      SyncTrigger trigger;
      if("alarm".equals(value)) {
         trigger = SyncTrigger.ALARM;
      } else if("worker".equals(value)) {
         trigger = SyncTrigger.WORKER;
      } else if("manual".equals(value)) {
         trigger = SyncTrigger.MANUAL;
      } else {
         trigger = SyncTrigger.UNKNOWN;
      }

      return trigger;
   }

   /**
    * Null, empty or whitespace-only messages become the fixed fallback text; other messages are
    * trimmed, so "  timeout \n" gives "timeout".
    */
   public static String normalizeFailureMessage(String message) {
      String result;
      if(message != null && !message.trim().isEmpty()) {
         result = message.trim();
      } else {
         result = "Unknown scheduled sync failure.";
      }

      return result;
   }

   /**
    * Returns null for null, "" or "   ", which lets callers treat a blank profile id as missing;
    * other values come back trimmed.
    */
   public static String trimToNull(String value) {
      String result;
      if(value == null) {
         result = null;
      } else {
         value = value.trim();
         if(value.length() == 0) {
            result = null;
         } else {
            result = value;
         }
      }

      return result;
   }

   /**
    * Blank or null owners collapse to "unknown"; others are trimmed, so " worker " becomes
    * "worker" and parses as WORKER.
    */
   public static String normalizeOwner(String owner) {
      String result;
      if(owner != null && !owner.trim().isEmpty()) {
         result = owner.trim();
      } else {
         result = "unknown";
      }

      return result;
   }

   /**
    * Kind 12 keeps the holder whose future consume completes; the factory is only null-checked and
    * not stored.
    */
   public SyncCoordinator(EngineFactory factory, EngineHolder holder) {
      this.kind = 12;
      this.state = holder;
      Objects.requireNonNull(factory);
   }

   /**
    * Kind 4 keeps a HashMap that handleUri clears; state is set to null and then replaced at once.
    */
   public SyncCoordinator(Context context) {
      this.kind = 4;
      this.state = null;
      this.state = new HashMap();
   }

   /**
    * A null view gives all-zero bounds; otherwise the result is the view's top-left corner in
    * screen coordinates plus its current width and height. Requires state to be the int[2] created
    * for kind 27.
    */
   public JSONObject getViewBounds(View view) {
      JSONObject bounds;
      if(view == null) {
         bounds = BoundsJson.create(0, 0, 0, 0);
      } else {
         int[] location = (int[])this.state;
         int width = view.getWidth();
         int height = view.getHeight();
         view.getLocationOnScreen(location);
         bounds = BoundsJson.create(location[0], location[1], width, height);
      }

      return bounds;
   }

   /**
    * Kind 12 wraps the engine in a new session and completes the holder's future with it; kind 16
    * sets the stored listener on the target; every other kind, 13 to 15 included, passes the
    * stored response to the consumer.
    */
   @Override
   public void consume(Object value) {
      switch(this.kind) {
      case 12:
         JsEngine engine = (JsEngine)value;
         LogUtil.debug("Getting a new session for JS Engine.");
         // A null engine throws NullPointerException here, before any session is built or the
         // future is completed.
         engine.getClass();
         EngineSession session = new EngineSession(engine);
         ((SignalResult)((EngineHolder)this.state).future).setResult(session);
         break;
      case 13:
      case 14:
      case 15:
      default:
         ((ConfigConsumer)value).onResponse((ConfigResponse)this.state);
         break;
      case 16:
         ((EventTarget)value).setListener((RemoteListener)this.state);
      }

   }

   /**
    * Keys each index by its first time. An index with no times is ignored, and a later index with
    * the same first time does not replace the earlier one. The LinkedHashMap's insertion order
    * sets the order mergeEntries concatenates in.
    */
   public void cacheEntry(SegmentIndex index) {
      long[] times = index.times;
      if(times.length > 0) {
         Map entries = (LinkedHashMap)this.state;
         if(!entries.containsKey(Long.valueOf(times[0]))) {
            long key = times[0];
            entries.put(Long.valueOf(key), index);
         }
      }

   }

   /**
    * Under the controller's monitor, detaches any previous session before making this one active,
    * so the controller tracks a single active session. The start task is posted to the dispatcher
    * before session.start() is called directly.
    */
   @Override
   public void onAttach(AttachTarget target) {
      OverlaySession session = (OverlaySession)target;
      OverlayController controller = (OverlayController)this.state;
      synchronized(controller) {
         OverlaySession previous = controller.activeSession;
         if(previous != null) {
            previous.detach();
         }

         controller.activeSession = session;
         SessionHost host = session.host;
         if(host != null) {
            host.bindController(controller);
         }

         controller.dispatcher.post(new SessionStartTask(session, controller, controller.dispatcher, controller.config));
         session.start();
      }
   }

   /**
    * Only kind 22 acts, logging a warning; kinds 20, 21 and any other kind drop the error.
    */
   @Override
   public void setException(Throwable error) {
      switch(this.kind) {
      case 20:
         return;
      case 21:
      default:
         break;
      case 22:
         // String.valueOf turns a null message into "null"; only an empty message logs the prefix
         // alone.
         String message = String.valueOf(error.getMessage());
         int level = LogUtil.level;
         LogUtil.warn(message.length() != 0?"Failed to get offline buffered ping database: ".concat(message):new String("Failed to get offline buffered ping database: "));
      }

   }

   /**
    * Concatenates the four arrays of every cached index in insertion order into one index; for
    * example, cached sizes {1,2} then {3} merge to {1,2,3}, with offsets, durations and times
    * joined the same way.
    */
   public SegmentIndex mergeEntries() {
      ArrayList sizes = new ArrayList();
      ArrayList offsets = new ArrayList();
      ArrayList durations = new ArrayList();
      ArrayList times = new ArrayList();
      Iterator iterator = ((LinkedHashMap)this.state).values().iterator();

      while(iterator.hasNext()) {
         SegmentIndex index = (SegmentIndex)iterator.next();
         sizes.add(index.sizes);
         offsets.add(index.offsets);
         durations.add(index.durations);
         times.add(index.times);
      }

      int[][] sizeArrays = (int[][])sizes.toArray(new int[sizes.size()][]);
      // The total is summed as a long and then cast; if the cast changes the value, the count
      // passed Integer.MAX_VALUE, and Checks.require fails before the array is sized.
      long total = 0L;
      for(int[] array : sizeArrays) {
         total += (long)array.length;
      }

      int count = (int)total;
      Checks.require(total, "the total number of elements (%s) in the arrays must fit in an int", total == count);
      int[] mergedSizes = new int[count];
      int position = 0;
      for(int[] array : sizeArrays) {
         int length = array.length;
         System.arraycopy(array, 0, mergedSizes, position, length);
         position += length;
      }

      long[] mergedOffsets = LongArrayUtil.concat((long[][])offsets.toArray(new long[offsets.size()][]));
      long[] mergedDurations = LongArrayUtil.concat((long[][])durations.toArray(new long[durations.size()][]));
      long[] mergedTimes = LongArrayUtil.concat((long[][])times.toArray(new long[times.size()][]));
      return new SegmentIndex(mergedSizes, mergedOffsets, mergedDurations, mergedTimes);
   }

   /**
    * Both connection callbacks pass straight to the ConnectionObserver held in state.
    */
   @Override
   public void onStateChanged(int code) {
      ((ConnectionObserver)this.state).onStateChanged(code);
   }

   @Override
   public void onReady() {
      ((ConnectionObserver)this.state).onReady();
   }

   /**
    * Kind 19 unregisters the "_videoMediaView" entry under the tracker's monitor and does nothing
    * when no tracker is set; every other kind clears the controller's active session under the
    * same monitor that onAttach takes.
    */
   @Override
   public void release() {
      switch(this.kind) {
      case 19:
         ViewTracker tracker = ((MediaViewHolder)this.state).tracker;
         if(tracker != null) {
            synchronized(tracker) {
               tracker.registry.unregister("_videoMediaView");
            }
         }

         return;
      default:
         OverlayController controller = (OverlayController)this.state;
         synchronized(controller) {
            controller.activeSession = null;
         }
      }

   }

   /**
    * A zero status code starts the client with its default options; any other code goes to the
    * failure listener if one is set, and is otherwise dropped.
    */
   @Override
   public void onResult(ResultData result) {
      boolean success = true;
      if(result.statusCode != 0) {
         success = false;
      }

      ClientHandle client = (ClientHandle)this.state;
      if(success) {
         client.start(null, client.defaultOptions());
      } else {
         FailureListener listener = client.failureListener;
         if(listener != null) {
            listener.onFailure(result);
         }

      }
   }

   /**
    * Compares the entry path with each blocked path after dropping one trailing slash from each,
    * so "a/b/" matches "a/b" but "a/b/c" does not. A null or empty list allows every entry.
    */
   public boolean isNotBlocked(FileEntry entry) {
      ArrayList blocked = (ArrayList)this.state;
      boolean allowed;
      if(blocked != null && blocked.size() > 0) {
         Iterator iterator = blocked.iterator();

         String prefix;
         while(iterator.hasNext()) {
            prefix = (String)iterator.next();
            String path = entry.getPath();
            if(prefix.endsWith("/")) {
               prefix = prefix.substring(0, prefix.length() - 1);
            }

            if(path.endsWith("/")) {
               path = path.substring(0, path.length() - 1);
            }

            if(prefix.equals(path)) {
               allowed = false;
               return allowed;
            }
         }
      }

      allowed = true;
      return allowed;
   }

   /**
    * Under the broker lock, a broker state other than 1 or 2 fails at once with SessionError(2).
    * If the broker has already started, the same shared future is returned, so repeated calls do
    * not restart it. Otherwise the state moves to 2, the request is recorded, the watchdog begins
    * and a SessionTask is registered on the result with the DIRECT executor.
    */
   @Override
   public ResultFuture requestSession(SessionRequest request) {
      SessionBroker broker = (SessionBroker)this.state;
      FailedFuture failed;
      synchronized(broker.lock) {
         int brokerState = broker.state;
         if(brokerState != 1 && brokerState != 2) {
            failed = MediaFileUtils.wrapError(new SessionError(2));
         } else {
            if(broker.started) {
               return broker.result;
            }

            broker.state = 2;
            broker.started = true;
            broker.request = request;
            broker.watchdog.begin();
            SignalResult result = broker.result;
            SessionTask task = new SessionTask(broker, 1);
            result.callbacks.register(task, ExecutorPool.DIRECT);
            return result;
         }
      }

      return failed;
   }

   /**
    * Kind 20 marks the load state loaded before signalling completion; kind 22 runs the stored
    * update on the database and logs any exception instead of rethrowing it; other kinds call
    * finish on the stored Finisher.
    */
   @Override
   public void setValue(Object value) {
      switch(this.kind) {
      case 20:
         AdLoadState loadState = (AdLoadState)value;
         loadState.loaded = true;
         ((LoadCoordinator)this.state).completion.signal();
         break;
      case 21:
      default:
         ((Finisher)this.state).finish();
         break;
      case 22:
         SQLiteDatabase database = (SQLiteDatabase)value;

         try {
            ((UpdateFunction)this.state).applyUpdate(database);
         } catch (Exception e) {
            String message = String.valueOf(e.getMessage());
            int level = LogUtil.level;
            LogUtil.warn(message.length() != 0?"Error executing function on offline buffered ping database: ".concat(message):new String("Error executing function on offline buffered ping database: "));
         }
      }

   }

   /**
    * Delegates to TaskQueue using the handler of the playback scheduler held in state.
    */
   @Override
   public void scheduleTask(long delay, SeekReader reader) {
      TaskQueue.schedule(delay, reader, ((PlaybackScheduler)this.state).handler);
   }

   /**
    * Fetches the session from the source's service, cast to RemoteAdService, and rewraps a
    * RemoteException as SessionException.
    */
   @Override
   public SessionInfo getSession() throws SessionException {
      SessionSource source = (SessionSource)this.state;
      try {
         // Keeps the checked RemoteException catch valid.
         if(false) {
            throw (RemoteException)null;
         }

         SessionInfo info = ((RemoteAdService)source.service).fetchSession();
         return info;
      } catch (RemoteException e) {
         throw new SessionException(e);
      }
   }

   @Override
   public JSONObject getConfig() {
      return null;
   }

   /**
    * Reports to the WebView support library that this listener accepts web message listener calls
    * and array-buffer payloads; each call returns a new array.
    */
   @Override
   public String[] getSupportedFeatures() {
      String[] features = new String[]{"WEB_MESSAGE_LISTENER", "WEB_MESSAGE_ARRAY_BUFFER"};
      return features;
   }

   /**
    * Public entry that wraps expireLeases in the static lock; expireLeases does not lock itself,
    * so other callers must already hold lock.
    */
   public void expireStaleLease(long now) {
      Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator expireStaleLeaseIfNeeded called now=" + TimeFormat.format(now));
      synchronized(lock) {
         this.expireLeases(now);
      }
   }

   /**
    * Each expired lease is saved as a rebuilt state with no owner and a start of -1. A gap of
    * exactly 12 hours is kept, since the test is strictly greater. A start after now (a clock that
    * moved back) gives a negative gap and is also kept. For example, now 50,000,000 and start
    * 6,000,000 differ by 44,000,000 and expire, while a start at 7,000,000 stays. Returns true if
    * any lease was cleared.
    */
   public boolean expireLeases(long now) {
      ScheduleStore store = (ScheduleStore)this.state;
      ArrayList profiles = store.listProfiles();
      int count = profiles.size();
      boolean expired = false;
      int index = 0;

      while(index < count) {
         ProfileSyncState profile = (ProfileSyncState)profiles.get(index);
         ++index;
         long startedAt = profile.leaseStartedAt;
         // A lease without a start time or older than 12 hours is stale.
         if(profile.leaseActive && (startedAt < 0L || now - startedAt > 43200000L)) {
            SyncStateBuilder builder = new SyncStateBuilder(profile);
            builder.leaseActive = false;
            builder.leaseOwner = null;
            builder.leaseStartedAt = -1L;
            store.save(builder.build());
            Log.w("unnamed.SyncCoordinator", "SCHED_TRACE coordinator expired stale lease profile=" + profile.profileId + " leaseStartedAt=" + TimeFormat.format(startedAt) + " now=" + TimeFormat.format(now));
            expired = true;
         }
      }

      return expired;
   }

   /**
    * Returns a record for the first active profile in store order, or null when none is active; if
    * several profiles are active, only the first is reported.
    */
   public RunLease findActiveLease() {
      Iterator profiles = ((ScheduleStore)this.state).listProfiles().iterator();

      while(profiles.hasNext()) {
         ProfileSyncState profile = (ProfileSyncState)profiles.next();
         if(profile.leaseActive) {
            RunLease record = new RunLease(0);
            record.profile = profile.profileId;
            record.owner = profile.leaseOwner;
            record.startedAt = profile.leaseStartedAt;
            return record;
         }
      }

      return null;
   }

   @Override
   public void onTouch(MotionEvent event) {}

   @Override
   public JSONObject getMetadata() {
      return null;
   }

   /**
    * Wraps the message and its ports in boundary proxies. The payload is read as text or an array
    * buffer when the payload feature is supported, and as plain data otherwise. A string payload
    * must be JSON with method and data.adSessionId; startSession starts that session,
    * finishSession finishes it and removes it, and other methods are ignored.
    */
   @Override
   public void onPostMessage(WebView view, InvocationHandler messageHandler, Uri sourceOrigin, boolean isMainFrame, InvocationHandler replyHandler) {
      WebMessageBoundaryInterface message = (WebMessageBoundaryInterface)MediaFileUtils.newProxy(WebMessageBoundaryInterface.class, messageHandler);
      InvocationHandler[] portHandlers = message.getPorts();
      PortHandle[] ports = new PortHandle[portHandlers.length];

      for(int i = 0; i < portHandlers.length; ++i) {
         InvocationHandler portHandler = portHandlers[i];
         PortHandle port = new PortHandle(4, false);
         port.delegate = (WebMessagePortBoundaryInterface)MediaFileUtils.newProxy(WebMessagePortBoundaryInterface.class, portHandler);
         ports[i] = port;
      }

      MessagePayload payload = null;
      if(FeatureSupport.MESSAGE_PAYLOAD.isSupported()) {
         WebMessagePayloadBoundaryInterface payloadProxy = (WebMessagePayloadBoundaryInterface)MediaFileUtils.newProxy(WebMessagePayloadBoundaryInterface.class, message.getMessagePayload());
         int payloadType = payloadProxy.getType();
         // Payload types other than 0 and 1 leave payload null, and the message is then dropped
         // without error.
         if(payloadType != 0) {
            if(payloadType == 1) {
               byte[] buffer = payloadProxy.getAsArrayBuffer();
               payload = new MessagePayload(buffer);
            }
         } else {
            String text = payloadProxy.getAsString();
            payload = new MessagePayload(text);
         }
      } else {
         String data = message.getData();
         payload = new MessagePayload(data);
      }

      if(payload != null) {
         IsomorphicObjectBoundaryInterface replyProxy = (JsReplyProxyBoundaryInterface)MediaFileUtils.newProxy(JsReplyProxyBoundaryInterface.class, replyHandler);
         ReplyProxy peer = (ReplyProxy)replyProxy.getOrCreatePeer(new PeerFactory(1, replyProxy));
         SessionService service = (SessionService)((ServiceHolder)this.state).service;
         int type = payload.type;
         // Only string payloads are parsed; an array-buffer or other payload throws
         // IllegalStateException.
         if(type != 0) {
            String typeName = "";
            if(type != 0) {
               if(type != 1) {
                  typeName = "Unknown";
               } else {
                  typeName = "ArrayBuffer";
               }
            }

            String expected = "String";
            String error = "Wrong data accessor type detected. " + typeName + " expected, but got " + expected;
            throw new IllegalStateException(error);
         }

         String json = (String)payload.data;

         // Malformed JSON or a missing method, data or adSessionId key throws JSONException, which
         // is reported here instead of propagated.
         try {
            JSONObject object = new JSONObject(json);
            String method = object.getString("method");
            String sessionId = object.getJSONObject("data").getString("adSessionId");
            if(method.equals("startSession")) {
               service.startSession(sessionId);
            } else if(method.equals("finishSession")) {
               // An unknown session id for finishSession does nothing.
               HashMap sessions = service.sessions;
               AdSession session = (AdSession)sessions.get(sessionId);
               if(session != null) {
                  session.finish();
                  sessions.remove(sessionId);
               }
            }
         } catch (JSONException e) {
            String errorMessage = "Error parsing JS message in JavaScriptSessionService.";
            ErrorReporter.report(errorMessage, e);
         }
      }

   }

   /**
    * For each entry with a registered handler and non-null values, routes by handler type: 0
    * stores overrides on the request config when CONFIG_OVERRIDES is on, 1 updates device tiers,
    * and any other type updates consent. Those cases continue, so only keys without a handler
    * reach the listeners. Returns the same response.
    */
   @Override
   public Object applyUpdate(Object input) {
      SignalUpdater updater = (SignalUpdater)this.state;
      ConfigResponse response = (ConfigResponse)input;
      SignalRegistry registry = updater.registry;
      Iterator entries = ((ArrayList)response.body.entries).iterator();

      SignalHandler handler;
      DeviceTierStore tierStore;
      while(entries.hasNext()) {
         ConfigEntry entry = (ConfigEntry)entries.next();
         Map handlers = registry.handlers;
         String key = entry.key;
         JSONObject values = entry.values;
         if(handlers.containsKey(key) && values != null) {
            switch((handler = (SignalHandler)handlers.get(key)).type) {
            case 0:
               if(((Boolean)AppSettings.instance.flags.read(FlagKeys.CONFIG_OVERRIDES)).booleanValue()) {
                  RequestConfig config = (RequestConfig)handler.target;
                  synchronized(config) {
                     config.overrides = values;
                  }
               }
               continue;
            case 1:
               // Each tier is matched by its numeric value against the enum constants; a missing
               // key, or a value that matches nothing (optInt gives -1 when unreadable), leaves
               // that tier unchanged.
               boolean hasMemoryTier = values.has("AvailableMemoryTier");
               AdvertisedTier advertisedTier = null;
               if(hasMemoryTier) {
                  int memoryValue = values.optInt("AvailableMemoryTier", -1);
                  MemoryTier[] memoryTiers = MemoryTier.values();
                  int memoryCount = memoryTiers.length;
                  int memoryIndex = 0;

                  MemoryTier memoryTier;
                  while(true) {
                     if(memoryIndex < memoryCount) {
                        memoryTier = memoryTiers[memoryIndex];
                        if(memoryTier.value != memoryValue) {
                           ++memoryIndex;
                           continue;
                        }
                     } else {
                        memoryTier = null;
                     }

                     if(memoryTier != null) {
                        DeviceTierStore memoryStore = (DeviceTierStore)handler.target;
                        memoryStore.availableMemoryTier.set(memoryTier);
                     }
                     break;
                  }
               }

               if(values.has("AvailableProcessorTier")) {
                  int processorValue = values.optInt("AvailableProcessorTier", -1);
                  ProcessorTier[] processorTiers = ProcessorTier.values();
                  int processorCount = processorTiers.length;
                  int processorIndex = 0;

                  ProcessorTier processorTier;
                  while(true) {
                     if(processorIndex < processorCount) {
                        processorTier = processorTiers[processorIndex];
                        if(processorTier.value != processorValue) {
                           ++processorIndex;
                           continue;
                        }
                     } else {
                        processorTier = null;
                     }

                     if(processorTier != null) {
                        DeviceTierStore processorStore = (DeviceTierStore)handler.target;
                        processorStore.availableProcessorTier.set(processorTier);
                     }
                     break;
                  }
               }

               if(values.has("AdvertisedMemoryTier")) {
                  int advertisedValue = values.optInt("AdvertisedMemoryTier", -1);
                  AdvertisedTier[] advertisedTiers = AdvertisedTier.values();
                  int advertisedCount = advertisedTiers.length;
                  int advertisedIndex = 0;

                  AdvertisedTier candidate;
                  while(true) {
                     if(advertisedIndex < advertisedCount) {
                        candidate = advertisedTiers[advertisedIndex];
                        if(candidate.value != advertisedValue) {
                           ++advertisedIndex;
                           continue;
                        }
                     } else {
                        candidate = null;
                     }

                     advertisedTier = candidate;
                     break;
                  }

                  // Only the advertised memory tier is also written, under the tier store's
                  // monitor, to the "admob" shared preferences; apply() queues that write in the
                  // background.
                  if(advertisedTier != null) {
                     tierStore = (DeviceTierStore)handler.target;
                     synchronized(tierStore) {
                        tierStore.advertisedMemoryTier.set(advertisedTier);
                        tierStore.context.getSharedPreferences("admob", 0).edit().putInt("advertised_memory_tier", advertisedTier.value).apply();
                     }
                  }
               }
               continue;
            default:
               // npa_reset true gives -1 whatever npa says; otherwise npa true gives 1, and false
               // or absent gives 0. A missing timestamp reads as 0.
               long timestamp = values.optLong("timestamp");
               int npa;
               if(values.optBoolean("npa_reset")) {
                  npa = -1;
               } else {
                  npa = values.optBoolean("npa")?1:0;
               }

               ConsentStore consentStore = (ConsentStore)((ConsentHolder)handler.target).target;
               consentStore.update(npa, timestamp);
               continue;
            }
         }

         Map listeners = registry.listeners;
         if(listeners.containsKey(key) && values != null) {
            ConfigListener listener = (ConfigListener)listeners.get(key);
            HashMap collected = new HashMap();
            String name;
            // optString turns non-string values into their text, so 5 arrives as "5"; the listener
            // gets every key of the entry.
            for(Iterator names = values.keys(); names.hasNext(); collected.put(name, values.optString(name))) {
               name = (String)names.next();
            }

            listener.onConfig(collected);
         }
      }

      return response;
   }

   /**
    * An unknown profile gets a new default state that is not saved here; callers save only after
    * building on it.
    */
   public ProfileSyncState getOrCreateProfile(String profileId) {
      ProfileSyncState stored = ((ScheduleStore)this.state).getState(profileId);
      ProfileSyncState result;
      if(stored != null) {
         result = stored;
      } else {
         result = (new SyncStateBuilder(profileId)).build();
      }

      return result;
   }

   /**
    * A blank profile id is ignored silently. Under the lock, clears the lease whatever owner holds
    * it, and records the finish and failure times, the trigger parsed from the owner and the
    * normalized message.
    */
   public void markRunFailure(String profileId, String owner, long now, String message) {
      String profile = trimToNull(profileId);
      if(profile != null) {
         owner = normalizeOwner(owner);
         Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator markRunFailure called profile=" + profile + " owner=" + owner + " now=" + TimeFormat.format(now) + " message=" + normalizeFailureMessage(message));
         synchronized(lock) {
            ProfileSyncState current = this.getOrCreateProfile(profile);
            ScheduleStore store = (ScheduleStore)this.state;
            SyncStateBuilder builder = new SyncStateBuilder(current);
            builder.leaseActive = false;
            builder.leaseOwner = null;
            builder.leaseStartedAt = -1L;
            builder.lastRunFinishedAt = now;
            builder.lastTrigger = parseTrigger(owner);
            builder.lastFailureAt = now;
            builder.lastFailureMessage = normalizeFailureMessage(message);
            store.save(builder.build());
            Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator markRunFailure released lease profile=" + profile + " owner=" + owner + " message=" + normalizeFailureMessage(message));
         }
      }

   }

   /**
    * Sets the lease and lastRunStartedAt with no check for other leases or for the two-minute
    * window. tryAcquireScheduledRun never sets lastRunStartedAt, so this call is what makes the
    * duplicate window apply to later acquires.
    */
   public void markRunStarted(String profileId, String owner, long now) {
      String profile = trimToNull(profileId);
      if(profile != null) {
         owner = normalizeOwner(owner);
         Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator markRunStarted called profile=" + profile + " owner=" + owner + " now=" + TimeFormat.format(now));
         synchronized(lock) {
            ProfileSyncState current = this.getOrCreateProfile(profile);
            ScheduleStore store = (ScheduleStore)this.state;
            SyncStateBuilder builder = new SyncStateBuilder(current);
            builder.leaseActive = true;
            builder.leaseOwner = owner;
            builder.leaseStartedAt = now;
            builder.lastRunStartedAt = now;
            builder.lastTrigger = parseTrigger(owner);
            store.save(builder.build());
            Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator markRunStarted saved profile=" + profile + " owner=" + owner);
         }
      }

   }

   /**
    * Releases the lease like markRunFailure does, but records lastSuccessAt instead of the failure
    * fields.
    */
   public void markRunSuccess(String profileId, String owner, long now) {
      String profile = trimToNull(profileId);
      if(profile != null) {
         owner = normalizeOwner(owner);
         Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator markRunSuccess called profile=" + profile + " owner=" + owner + " now=" + TimeFormat.format(now));
         synchronized(lock) {
            ProfileSyncState current = this.getOrCreateProfile(profile);
            ScheduleStore store = (ScheduleStore)this.state;
            SyncStateBuilder builder = new SyncStateBuilder(current);
            builder.leaseActive = false;
            builder.leaseOwner = null;
            builder.leaseStartedAt = -1L;
            builder.lastRunFinishedAt = now;
            builder.lastTrigger = parseTrigger(owner);
            builder.lastSuccessAt = now;
            store.save(builder.build());
            Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator markRunSuccess released lease profile=" + profile + " owner=" + owner);
         }
      }

   }

   /**
    * Null URIs are ignored; handleUri takes the same monitor again, which Java allows for the
    * thread that already holds it.
    */
   public void onUriReceived(Uri uri) {
      synchronized(this) {
         if(uri != null) {
            Log.i("unnamed.SyncCoordinator", "URI received: " + uri.toString());
            this.handleUri(uri);
         }
      }

   }

   /**
    * Delivers a snapshot of the pool to the sink held in state; a RemoteException is logged with
    * an empty message.
    */
   @Override
   public void dispatchResult(ClientPoolHolder pool) {
      try {
         // Keeps the checked RemoteException catch valid.
         if(false) {
            throw (RemoteException)null;
         }

         ((ResultSink)this.state).deliver(pool.snapshot());
      } catch (RemoteException e) {
         LogUtil.error("", e);
      }

   }

   /**
    * Any x-action query parameter, whatever its value, clears the kind-4 map. getQueryParameter
    * throws on opaque URIs such as "mailto:a", and that exception is caught and logged here.
    */
   public void handleUri(Uri uri) {
      synchronized(this) {
         Log.i("unnamed.SyncCoordinator", "Parsing URI: " + uri.toString());
         try {
            if(uri.getQueryParameter("x-action") != null) {
               ((HashMap)this.state).clear();
            }
         } catch (Exception e) {
            Log.e("unnamed.SyncCoordinator", e.getMessage(), e);
         }
      }
   }

   /**
    * Returns status 1 with the new owner when the lease is acquired, 2 with the active holder's
    * owner when any profile still holds a lease after stale ones expire, and 3 when this profile
    * is inside the duplicate window. A blank id goes to the thrower, and null is returned only if
    * that helper returns.
    */
   public RunAcquireResult tryAcquireScheduledRun(String profileId, String owner, long now) {
      profileId = trimToNull(profileId);
      owner = normalizeOwner(owner);
      if(profileId == null) {
         ExceptionThrower.throwIllegalArgumentMessage("profileId must not be empty.");
         return null;
      } else {
         Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator tryAcquireScheduledRun called profile=" + profileId + " owner=" + owner + " now=" + TimeFormat.format(now));
         // Expiry, the lease lookup and the save all happen under one static lock, so two callers
         // cannot both see no lease and both acquire.
         synchronized(lock) {
            this.expireLeases(now);
            RunLease activeLease = this.findActiveLease();
            RunAcquireResult result;
            if(activeLease != null) {
               Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator tryAcquireScheduledRun skipped active lease requestedProfile=" + profileId + " activeProfile=" + (String)activeLease.profile + " owner=" + (String)activeLease.owner + " leaseStartedAt=" + TimeFormat.format(activeLease.startedAt));
               result = new RunAcquireResult(2, (String)activeLease.owner, false);
            } else {
               ProfileSyncState current = this.getOrCreateProfile(profileId);
               // With lastRunStartedAt 1,000,000 and now 1,090,000 the gap is 90,000 ms and the
               // run is suppressed; a negative lastRunStartedAt means no run has started, and the
               // check is skipped.
               long sinceLastStart = now - current.lastRunStartedAt;
               // A start within two minutes of the previous one is a duplicate.
               if(current.lastRunStartedAt >= 0L && sinceLastStart < 120000L) {
                  Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator tryAcquireScheduledRun suppressed duplicate profile=" + profileId + " lastRunStartedAt=" + TimeFormat.format(current.lastRunStartedAt));
                  result = new RunAcquireResult(3, current.leaseOwner, false);
               } else {
                  ScheduleStore store = (ScheduleStore)this.state;
                  SyncStateBuilder builder = new SyncStateBuilder(current);
                  builder.leaseActive = true;
                  builder.leaseOwner = owner;
                  builder.leaseStartedAt = now;
                  builder.lastTrigger = parseTrigger(owner);
                  store.save(builder.build());
                  Log.i("unnamed.SyncCoordinator", "SCHED_TRACE coordinator tryAcquireScheduledRun acquired profile=" + profileId + " owner=" + owner);
                  result = new RunAcquireResult(1, owner, true);
               }
            }

            return result;
         }
      }
   }
}
