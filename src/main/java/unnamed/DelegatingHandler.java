/*
 * Packs many unrelated callback and adapter roles into one class. The kind value chosen by each
 * constructor selects the branch that setException and setValue run, and primary and secondary
 * hold the two collaborators that the branch casts them to. Depending on construction, a handler
 * wraps a bitmap cache with a key comparator, runs HTTP requests with conditional cache headers
 * and at most one retry, copies an SMB configuration, maps enums through two lookup maps, or
 * stores preferences. Most methods cast primary or secondary without checking kind, so callers
 * must only invoke methods that match the objects they supplied.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.GeneralSecurityException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class DelegatingHandler implements BitmapCache, RequestExecutor, AdLoadCallback, ValueSetter, AsyncSource, ResultSink {
    public static DelegatingHandler instance;
    /**
     * Set once per constructor and read only by setException and setValue. For example, the
     * JobConfig constructor sets 4, the TaskOwner one sets 7 and the CryptoInfo one sets 13.
     */
    public final int kind;
    public Object primary;
    public Object secondary;

    /**
     * Kind 14 wires a RemoteSource and the process-wide DailyScheduler. Any other kind keeps the
     * package name and the paid_storage_sp preferences that putPreference and removePreference
     * use.
     */
    public DelegatingHandler(int i, Context context) {
        this.kind = i;
        switch (i) {
            case 14: {
                LoadMode mode = LoadMode.DEFAULT;
                this.primary = new RemoteSource(context, mode);
                DailyScheduler scheduler;
                // Creation happens under the DailyScheduler class lock, so two handlers built at
                // the same time cannot both create a scheduler here. Later constructions reuse the
                // stored instance.
                synchronized (DailyScheduler.class) {
                    if (DailyScheduler.instance == null) {
                        // The shared scheduler keeps the application context rather than the
                        // context passed in.
                        Context applicationContext = context.getApplicationContext();
                        DailyScheduler created = new DailyScheduler(0);
                        ScheduledExecutorService service = Executors.newSingleThreadScheduledExecutor();
                        created.scheduler = service;
                        created.executor = Executors.newSingleThreadExecutor();
                        created.context = applicationContext;
                        // runs once a day, starting immediately
                        service.scheduleAtFixedRate(new DispatchTask(14, created), 0L, 86400L, TimeUnit.SECONDS);
                        DailyScheduler.instance = created;
                    }
                    scheduler = DailyScheduler.instance;
                }
                this.secondary = scheduler;
                return;
            }
            default:
                this.primary = context.getPackageName();
                this.secondary = context.getSharedPreferences("paid_storage_sp", 0);
                return;
        }
    }

    /**
     * Generic form in which the caller picks kind and both collaborators. For example, kind 8
     * expects a String in primary and a MessagePayload in secondary for setValue.
     */
    public DelegatingHandler(int i, Object first, Object second) {
        this.kind = i;
        this.primary = first;
        this.secondary = second;
    }

    /**
     * The arguments are swapped: first goes to secondary and second to primary. The boolean is
     * ignored.
     */
    public DelegatingHandler(Object first, Object second, int i, boolean flag) {
        this.kind = i;
        this.primary = second;
        this.secondary = first;
    }

    /**
     * The owner argument is not stored.
     */
    public DelegatingHandler(Object owner, Object first, Object second, int i) {
        this.kind = i;
        this.primary = first;
        this.secondary = second;
    }

    private void ignoreError(Throwable error) {
    }

    /**
     * Kind 4 is the HTTP executor role. Secondary holds a ConfigFlag that executeRequest uses as
     * its byte-buffer pool.
     */
    public DelegatingHandler(JobConfig stack) {
        this.kind = 4;
        ConfigFlag pool = new ConfigFlag((byte) 0, 0);
        this.primary = stack;
        this.secondary = pool;
    }

    /**
     * Kind 13 pairs the crypto info with a fresh zero-valued encryption pattern.
     */
    public DelegatingHandler(MediaCodec.CryptoInfo cryptoInfo) {
        this.kind = 13;
        this.primary = cryptoInfo;
        this.secondary = new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    /**
     * Kind 2 leaves both collaborators null.
     */
    public DelegatingHandler() {
        this.kind = 2;
    }

    public DelegatingHandler(CallbackTarget target) {
        this.kind = 3;
        this.secondary = target;
    }

    /**
     * Kind 7 stores the formatter in primary and the owner in secondary. A null owner fails here
     * instead of later in setValue or setException.
     */
    public DelegatingHandler(TaskOwner owner, SizeFormatter n) {
        this.kind = 7;
        this.primary = n;
        Objects.requireNonNull(owner);
        this.secondary = owner;
    }

    /**
     * Kind 6 notifies a FailureListener. Kind 7 queues the owner's dispatch on the background
     * executor and then forwards the error. Kind 8 ignores the error. Every other kind treats
     * secondary as a CipherHelper and only clears its in-flight request.
     */
    @Override
    public void setException(Throwable error) {
        switch (this.kind) {
            case 6:
                ((FailureListener) this.secondary).onFailed();
                return;
            case 7:
                TaskOwner owner = (TaskOwner) this.secondary;
                // Calling getClass throws NullPointerException for a null owner before anything is
                // queued.
                owner.getClass();
                SharedExecutors.background.execute(new DispatchRunnable(27, owner));
                ((SizeFormatter) this.primary).setException(error);
                return;
            case 8:
                return;
            default:
                CipherHelper helper = (CipherHelper) this.secondary;
                // Unlike the success path in setValue, the request is not put back on the queue
                // here, so a failed request is dropped.
                synchronized (helper) {
                    helper.inFlight = null;
                }
                return;
        }
    }

    @Override
    public void remove(String key) {
        ((BitmapCache) this.primary).remove(key);
    }

    /**
     * Logs the adapter class with the error code, message and domain, then reports to the listener
     * three ways. A RemoteException from any report is logged and swallowed, and the reports after
     * it in the sequence are skipped.
     */
    @Override
    public void onAdLoadFailed(ClientPool error) {
        try {
            String canonicalName = ((AdapterHolder) this.secondary).adapter.getClass().getCanonicalName();
            int code = error.code;
            String message = (String) error.message;
            String domain = (String) error.domain;
            int length = String.valueOf(canonicalName).length();
            int length2 = String.valueOf(code).length();
            int length3 = String.valueOf(message).length();
            int length4 = String.valueOf(domain).length();
            // The capacity is the exact final length: each constant is the length of the literal
            // that follows, such as 43 for the ErrorCode prefix and 17 and 16 for the next two.
            StringBuilder sb = new StringBuilder(length + 43 + length2 + 17 + length3 + 16 + length4);
            sb.append(canonicalName);
            sb.append("failed to loaded mediation ad: ErrorCode = ");
            sb.append(code);
            sb.append(". ErrorMessage = ");
            sb.append(message);
            sb.append(". ErrorDomain = ");
            sb.append(domain);
            Logger.log(sb.toString());
            MediationEventListener listener = (MediationEventListener) this.primary;
            listener.reportError(error.toErrorInfo());
            listener.reportFailure(message, code);
            listener.reportFailureCode(code);
        } catch (RemoteException e) {
            Logger.logError("", e);
        }
    }

    /**
     * Kind 6 hands the value to a ResultListener. Kind 7 queues the owner's dispatch and forwards
     * the value as a LoadResult. Kind 8 treats the value as a MessageReceiver and delivers the
     * primary String and secondary payload to it. Every other kind expects a Void completion from
     * the CipherHelper in secondary.
     */
    @Override
    public void setValue(Object value) {
        switch (this.kind) {
            case 6:
                ((ResultListener) this.primary).onResult(value);
                return;
            case 7:
                TaskOwner owner = (TaskOwner) this.secondary;
                LoadResult result = (LoadResult) value;
                // As in setException, this throws for a null owner before queueing.
                owner.getClass();
                SharedExecutors.background.execute(new DispatchRunnable(27, owner));
                ((SizeFormatter) this.primary).setValue(result);
                return;
            case 8:
                ((MessageReceiver) value).receive((String) this.primary, (MessagePayload) this.secondary);
                return;
            default:
                Void ignored = (Void) value;
                CipherHelper helper = (CipherHelper) this.secondary;
                // All three steps share the helper's lock, so no other thread sees inFlight
                // cleared before the primary request is back at the front of the queue. Processing
                // resumes only while the helper's state is 1.
                synchronized (helper) {
                    helper.inFlight = null;
                    ((ArrayDeque) helper.queue).addFirst((QueuedRequest) this.primary);
                    if (helper.state == 1) {
                        helper.processNext();
                    }
                }
                return;
        }
    }

    /**
     * Builds a WebViewSession for the partner name "Google" with a version of the form
     * major.minor; for example, major 1 and minor 4 give "1.4". The WebView comes from secondary.
     */
    @Override
    public Object create() {
        VersionInfo version = (VersionInfo) this.primary;
        int major = version.major;
        int minor = version.minor;
        int length = String.valueOf(major).length();
        int length2 = String.valueOf(minor).length();
        String versionName = new StringBuilder(length + 1 + length2).append(major).append(".").append(minor).toString();
        if (!TextUtils.isEmpty("Google")) {
            if (!TextUtils.isEmpty(versionName)) {
                DispatchPair partner = new DispatchPair(11, "Google", versionName);
                WebView webView = (WebView) this.secondary;
                return new WebViewSession(partner, webView);
            }
            ExceptionThrower.throwIllegalArgumentMessage("Version is null or empty");
            return null;
        }
        ExceptionThrower.throwIllegalArgumentMessage("Name is null or empty");
        return null;
    }

    /**
     * Loops until it returns a result or throws a RequestError. Each pass sends the request with
     * conditional headers from the cache entry and reads the body through pooled buffers. On
     * IOException it classifies the failure and either retries once or gives up.
     */
    @Override
    public NetworkResult executeRequest(HttpRequest request) throws RequestError {
        String url = request.url;
        RetryState retryState = request.retryPolicy;
        Comparator comparator = String.CASE_INSENSITIVE_ORDER;
        // This is taken once before the loop, so the logged lifetime includes any retry.
        long requestStart = SystemClock.elapsedRealtime();
        while (true) {
            RawResponse response = null;
            byte[] responseContents = null;
            try {
                // conditional request headers taken from the cached entry
                CacheEntry cacheEntry = request.cacheEntry;
                Map additionalHeaders;
                if (cacheEntry == null) {
                    additionalHeaders = Collections.EMPTY_MAP;
                } else {
                    HashMap conditionalHeaders = new HashMap<>();
                    String etag = cacheEntry.etag;
                    if (etag != null) {
                        conditionalHeaders.put("If-None-Match", etag);
                    }
                    long lastModified = cacheEntry.lastModified;
                    if (lastModified > 0L) {
                        // A new formatter is built per call and fixed to the US locale and GMT,
                        // which gives the English day and month names that HTTP dates use. A
                        // lastModified of 0 or less sends no header.
                        DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                        conditionalHeaders.put("If-Modified-Since", dateFormat.format(new Date(lastModified)));
                    }
                    additionalHeaders = conditionalHeaders;
                }
                response = JobConfig.execute(request, additionalHeaders);
                int statusCode = response.statusCode;
                List responseHeaders = Collections.unmodifiableList((ArrayList) response.headers);
                // A 304 with no cache entry returns an empty not-modified result. Otherwise the
                // cached body is returned with its headers merged in.
                if (statusCode == 304) {
                    SystemClock.elapsedRealtime();
                    CacheEntry entry = request.cacheEntry;
                    if (entry == null) {
                        return new NetworkResult(304, null, true, responseHeaders);
                    }
                    // merge cached headers that the 304 response did not repeat
                    TreeSet headerNames = new TreeSet<>(comparator);
                    if (!responseHeaders.isEmpty()) {
                        for (Object item : responseHeaders) {
                            headerNames.add(((HttpHeader) item).name);
                        }
                    }
                    ArrayList combined = new ArrayList<>(responseHeaders);
                    // allResponseHeaders is preferred. The responseHeaders map is used only when
                    // that list is null.
                    List allHeaders = entry.allResponseHeaders;
                    if (allHeaders != null) {
                        if (!allHeaders.isEmpty()) {
                            for (Object item : entry.allResponseHeaders) {
                                HttpHeader header = (HttpHeader) item;
                                // headerNames compares case-insensitively, so a cached "etag" is
                                // skipped when the 304 response carried "ETag".
                                if (!headerNames.contains(header.name)) {
                                    combined.add(header);
                                }
                            }
                        }
                    } else if (!entry.responseHeaders.isEmpty()) {
                        for (Object item : entry.responseHeaders.entrySet()) {
                            Map.Entry header = (Map.Entry) item;
                            if (!headerNames.contains(header.getKey())) {
                                String name = (String) header.getKey();
                                String value = (String) header.getValue();
                                combined.add(new HttpHeader(name, value));
                            }
                        }
                    }
                    return new NetworkResult(304, entry.data, true, combined);
                }
                InputStream inputStream = (InputStream) response.content;
                if (inputStream == null) {
                    inputStream = null;
                }
                byte[] contents;
                if (inputStream == null) {
                    // A response with no body yields an empty array, not null, so the size log
                    // shows 0.
                    contents = new byte[0];
                } else {
                    ConfigFlag pool = (ConfigFlag) this.secondary;
                    // The output is presized to contentLength and backed by the pool. The
                    // 1024-byte read buffer comes from the same pool.
                    PooledOutputStream output = new PooledOutputStream(pool, response.contentLength);
                    byte[] buffer = null;
                    try {
                        buffer = pool.acquire(1024);
                        while (true) {
                            int read = inputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            output.write(buffer, 0, read);
                        }
                        contents = output.toByteArray();
                    } finally {
                        // This runs after both a successful read and a failed one. A close error
                        // is only logged, and the buffer and output go back to the pool either
                        // way.
                        try {
                            inputStream.close();
                        } catch (IOException closeError) {
                            RequestLog.verbose("Error occurred when closing InputStream");
                        }
                        pool.release(buffer);
                        output.close();
                    }
                }
                responseContents = contents;
                long lifetime = SystemClock.elapsedRealtime() - requestStart;
                // Logs when verbose logging is on or when the whole call, retries included, took
                // more than 3000 ms.
                if (RequestLog.enabled || lifetime > 3000L) {
                    Object[] args = new Object[5];
                    args[0] = request;
                    args[1] = lifetime;
                    args[2] = responseContents != null ? (Object) responseContents.length : "null";
                    args[3] = statusCode;
                    args[4] = retryState.retryCount;
                    RequestLog.debug("HTTP response for request=<%s> [lifetime=%d], [size=%s], [rc=%d], [retryCount=%s]", args);
                }
                // Non-2xx codes go to the IOException handler below. There, response and
                // responseContents are already set, so the failure is classified by status code.
                if (statusCode < 200 || statusCode > 299) {
                    throw new IOException();
                }
                SystemClock.elapsedRealtime();
                return new NetworkResult(statusCode, responseContents, false, responseHeaders);
            } catch (IOException e) {
                RequestError error;
                String reason;
                // A socket timeout is retryable as "socket". A malformed URL becomes a runtime
                // error. No response at all throws ConnectionError without a retry. A 401 or 403
                // with a body is retryable as "auth", other 4xx codes throw ClientSideError at
                // once, and remaining codes throw TransientError at once. A failure while reading
                // the body leaves responseContents null and is retryable as "network".
                if (e instanceof SocketTimeoutException) {
                    error = new TransientError();
                    reason = "socket";
                } else {
                    if (e instanceof MalformedURLException) {
                        ExceptionThrower.throwRuntimeWithCause("Bad URL ".concat(String.valueOf(url)), e);
                        return null;
                    }
                    if (response == null) {
                        throw new ConnectionError(e);
                    }
                    int statusCode = response.statusCode;
                    RequestLog.error("Unexpected response code %d for %s", new Object[]{statusCode, url});
                    if (responseContents != null) {
                        List headers = Collections.unmodifiableList((ArrayList) response.headers);
                        SystemClock.elapsedRealtime();
                        if (headers != null) {
                            if (headers.isEmpty()) {
                                Map headerMap = Collections.EMPTY_MAP;
                            } else {
                                TreeMap headerMap = new TreeMap<>(comparator);
                                for (Object item : headers) {
                                    HttpHeader header = (HttpHeader) item;
                                    headerMap.put(header.name, header.value);
                                }
                            }
                        }
                        if (headers != null) {
                            Collections.unmodifiableList(headers);
                        }
                        if (statusCode != 401 && statusCode != 403) {
                            if (statusCode >= 400 && statusCode <= 499) {
                                throw new ClientSideError();
                            }
                            throw new TransientError();
                        }
                        error = new AuthError();
                        reason = "auth";
                    } else {
                        error = new TransientError();
                        reason = "network";
                    }
                }
                // one retry with a doubled timeout, then give up
                int timeout = retryState.currentTimeout;
                try {
                    // retryCount lives on the request's retry policy. The first failure gives
                    // attempt 1 and loops again; the second gives attempt 2 and throws.
                    int attempt = ++retryState.retryCount;
                    // Multiplying by 1.0f adds the timeout to itself, so 2500 becomes 5000. The
                    // markers record the value from before the increase.
                    retryState.currentTimeout = timeout + (int) (timeout * 1.0f);
                    if (attempt > 1) {
                        // The error is thrown inside the try so that the catch can add the give-up
                        // marker before rethrowing it.
                        throw error;
                    }
                } catch (RequestError giveUp) {
                    request.addMarker(reason + "-timeout-giveup [timeout=" + timeout + "]");
                    throw giveUp;
                }
                request.addMarker(reason + "-retry [timeout=" + timeout + "]");
            }
        }
    }

    /**
     * Fails when no dialect is set, or when signing is disabled while an SMB3 dialect is present.
     * Otherwise it returns a new SmbConfig with every setting copied.
     */
    public SmbConfig copyConnectionParams() {
        SmbConfig smbConfig = (SmbConfig) this.primary;
        Set set = smbConfig.dialects;
        EnumSet enumSet = smbConfig.dialects;
        if (!set.isEmpty()) {
            if (smbConfig.signingEnabled || !DialectSupport.hasSmb3(enumSet)) {
                TransportConfig source = (TransportConfig) ((ConnectionContext) this.secondary).transport;
                TransportConfig copy = new TransportConfig();
                copy.settings = (TransportSettings) source.settings;
                copy.option = source.option;
                // The original config is modified as well, and it and the returned copy end up
                // holding this same TransportConfig instance.
                smbConfig.transport = copy;
                SmbConfig smbConfig2 = new SmbConfig();
                // The dialect and provider collections are filled element by element into the new
                // config's own sets. Fields such as random and securityProvider are shared by
                // reference.
                smbConfig2.dialects.addAll(enumSet);
                smbConfig2.providers.addAll(smbConfig.providers);
                smbConfig2.clientId = smbConfig.clientId;
                smbConfig2.random = smbConfig.random;
                smbConfig2.securityProvider = smbConfig.securityProvider;
                smbConfig2.signingEnabled = smbConfig.signingEnabled;
                smbConfig2.dfsEnabled = smbConfig.dfsEnabled;
                smbConfig2.multiProtocol = smbConfig.multiProtocol;
                smbConfig2.readBufferSize = smbConfig.readBufferSize;
                smbConfig2.readTimeout = smbConfig.readTimeout;
                smbConfig2.writeBufferSize = smbConfig.writeBufferSize;
                smbConfig2.writeTimeout = smbConfig.writeTimeout;
                smbConfig2.transactBufferSize = smbConfig.transactBufferSize;
                smbConfig2.transactTimeout = smbConfig.transactTimeout;
                smbConfig2.socketTimeout = smbConfig.socketTimeout;
                smbConfig2.workstationName = smbConfig.workstationName;
                smbConfig2.transport = smbConfig.transport;
                return smbConfig2;
            }
            SmbErrors.fail("Signing cannot be disabled when using SMB3.x dialects");
            return null;
        }
        SmbErrors.fail("At least one SMB dialect should be specified");
        return null;
    }

    /**
     * Under the cache's lock, removes the first existing key that the SortComparator reports as
     * equal to the new key. The store itself happens after the lock is released.
     */
    @Override
    public boolean put(Object obj, Bitmap bitmap) {
        String key = (String) obj;
        synchronized ((BitmapCache) this.primary) {
            // drop a key that the comparator treats as equal before storing
            Iterator iterator = ((BitmapCache) this.primary).keys().iterator();
            String keyToRemove;
            while (true) {
                if (!iterator.hasNext()) {
                    keyToRemove = null;
                    break;
                }
                keyToRemove = (String) iterator.next();
                if (((SortComparator) this.secondary).compare(key, keyToRemove) == 0) {
                    break;
                }
            }
            // The removal waits until the loop has exited, so the keys iterator is never advanced
            // after the collection changes.
            if (keyToRemove != null) {
                ((BitmapCache) this.primary).remove(keyToRemove);
            }
        }
        return ((BitmapCache) this.primary).put(key, bitmap);
    }

    @Override
    public Collection keys() {
        return ((BitmapCache) this.primary).keys();
    }

    /**
     * Chains onto the RemoteSource's PendingResult. A ChainedCompletion on the direct executor
     * runs DispatchFunction kind 9 with this handler and fills the fresh PendingResult that is
     * returned. flushListeners is called right after the completion is added.
     */
    @Override
    public PendingResult load() {
        PendingResult source = ((RemoteSource) this.primary).load();
        DispatchFunction callback = new DispatchFunction(9, this);
        DirectExecutor executor = ExecutorProvider.direct;
        PendingResult result = new PendingResult();
        ChainedCompletion completion = new ChainedCompletion(executor, callback, result, 1);
        source.listeners.add(completion);
        source.flushListeners();
        return result;
    }

    @Override
    public Bitmap get(Object obj) {
        String key = (String) obj;
        return ((BitmapCache) this.primary).get(key);
    }

    /**
     * Seconds are converted to milliseconds and must fit in an int. For example, 2147483 seconds
     * is 2147483000 ms and is accepted, while 2147484 seconds is 2147484000 ms and is rejected.
     */
    public void setSocketTimeout(long seconds) {
        if (seconds < 0) {
            ExceptionThrower.throwIllegalArgumentMessage("Socket timeout should be either 0 (no timeout) or a positive value");
            return;
        }
        long millis = TimeUnit.SECONDS.toMillis(seconds);
        if (millis > 2147483647L) {
            ExceptionThrower.throwIllegalArgumentMessage("Socket timeout should be less than 2147483647ms");
        } else {
            ((SmbConfig) this.primary).socketTimeout = (int) millis;
        }
    }

    /**
     * Looks the value up in the secondary map and throws GeneralSecurityException instead of
     * returning null when it is absent. fromEnum uses the primary map for the opposite direction.
     */
    public Enum toEnum(Object value) throws GeneralSecurityException {
        Enum result = (Enum) ((Map) this.secondary).get(value);
        if (result == null) {
            throw new GeneralSecurityException("Unable to convert object enum: ".concat(String.valueOf(value)));
        }
        return result;
    }

    /**
     * Each write uses commit(), so success is known before returning. String, Long, Boolean and
     * Integer values are supported. Any other type is logged, and because stored stays false it is
     * also reported as a failed store.
     */
    public void putPreference(String key, Object value) {
        String packageName = (String) this.primary;
        SharedPreferences sharedPreferences = (SharedPreferences) this.secondary;
        boolean stored = false;
        if (value instanceof String) {
            stored = sharedPreferences.edit().putString(key, (String) value).commit();
        } else if (value instanceof Long) {
            stored = sharedPreferences.edit().putLong(key, ((Long) value).longValue()).commit();
        } else if (value instanceof Boolean) {
            stored = sharedPreferences.edit().putBoolean(key, ((Boolean) value).booleanValue()).commit();
        } else if (value instanceof Integer) {
            stored = sharedPreferences.edit().putInt(key, ((Integer) value).intValue()).commit();
        } else {
            String className = String.valueOf(value.getClass());
            int length = className.length();
            int length2 = String.valueOf(packageName).length();
            Log.e("GpidLifecycleSPHandler",
                    StringUtils.appendAll(new StringBuilder(length + 33 + length2), "Unexpected object class ", className, " for app ", packageName));
        }
        if (stored) {
            return;
        }
        // 25 is the combined length of "Failed to store " and " for app ", giving an exact builder
        // capacity, as 33 and 26 do for the other two messages.
        int length3 = key.length();
        int length4 = String.valueOf(packageName).length();
        SmbErrors.report(StringUtils.appendAll(new StringBuilder(length3 + 25 + length4), "Failed to store ", key, " for app ", packageName));
    }

    /**
     * A missing mapping throws GeneralSecurityException that names the value.
     */
    public Object fromEnum(Enum value) throws GeneralSecurityException {
        try {
            Object result = ((Map) this.primary).get(value);
            if (result == null) {
                throw new GeneralSecurityException("Unable to convert proto enum: ".concat(String.valueOf(value)));
            }
            return result;
        } catch (Throwable th) {
            throw th;
        }
    }

    /**
     * commit() returns false when the write fails, and that case is reported with the key and
     * package name.
     */
    public void removePreference(String key) {
        if (((SharedPreferences) this.secondary).edit().remove(key).commit()) {
            return;
        }
        String packageName = (String) this.primary;
        int length = key.length();
        int length2 = String.valueOf(packageName).length();
        SmbErrors.report(StringUtils.appendAll(new StringBuilder(length + 26 + length2), "Failed to remove ", key, " for app ", packageName));
    }
}
