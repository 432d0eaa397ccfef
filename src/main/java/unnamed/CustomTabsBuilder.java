/*
 * Serves several unrelated roles through four untyped fields, primary, secondary, flag and extra,
 * whose meaning is fixed by the constructor used. The roles are a spatializer state watcher, a
 * Custom Tabs intent builder, a change tracker over counters, an audio track candidate factory, a
 * subtitle-wrapping track output and a file-cache editor. Each method casts the fields to the
 * types its matching constructor stored, so calling it on an instance built another way can throw
 * ClassCastException or NullPointerException.
 */
package unnamed;

import android.app.ActivityOptions;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Objects;

public final class CustomTabsBuilder implements TrackInfoFactory, TrackOutputProvider {
    public final Object primary;
    public final Object secondary;
    public boolean flag;
    public Object extra;

    /**
     * Watches the spatializer only when an AudioManager is found and disabled is not TRUE. In that
     * case flag starts true if the immersive audio level is non-zero. The Handler needs a Looper
     * on the calling thread, and requireNonNull throws if there is none. Otherwise every field
     * stays null or false.
     */
    public CustomTabsBuilder(Context context, Runnable listener, Boolean disabled) {
        AudioManager manager;
        if (context == null) {
            manager = null;
        } else {
            manager = AudioServices.getAudioManager(context);
        }
        boolean available = false;
        if (manager != null && (disabled == null || !disabled)) {
            Spatializer spatializer = SpatializerCompat.getSpatializer(manager);
            primary = spatializer;
            flag = SpatializerCompat.getImmersiveAudioLevel(spatializer) != 0 ? true : available;
            Handler handler = new Handler(Objects.requireNonNull(Looper.myLooper()));
            secondary = handler;
            SpatializerListener stateListener = new SpatializerListener(this, listener);
            extra = stateListener;
            SpatializerCompat.addStateListener(spatializer, new HandlerExecutor(handler, 1), stateListener);
            return;
        }
        primary = null;
        flag = false;
        secondary = null;
        extra = null;
    }

    /**
     * Delegates to the output stored by the (TrackOutputProvider, SubtitleParserFactory)
     * constructor.
     */
    @Override
    public void seekMap(SeekTable seekTable) {
        ((TrackOutputProvider) primary).seekMap(seekTable);
    }

    /**
     * Pairs with the FileCache constructor and ends this edit through the cache with success set
     * to false.
     */
    public void abort() throws IOException {
        FileCache.completeEdit((FileCache) extra, this, false);
    }

    /**
     * Pairs with the no-argument and TabsSession constructors. A null session binder is added when
     * none is present, and Accept-Language is added only if the headers lack it. On API 34 or
     * later, basic ActivityOptions are created if needed with share identity turned off. Below 34,
     * extra stays null for those constructors, so the start bundle is null.
     */
    public IntentLaunch build() {
        Intent intent = (Intent) primary;
        boolean hasSession = intent.hasExtra("android.support.customtabs.extra.SESSION");
        Bundle bundle = null;
        if (!hasSession) {
            Bundle sessionBundle = new Bundle();
            sessionBundle.putBinder("android.support.customtabs.extra.SESSION", null);
            intent.putExtras(sessionBundle);
        }
        intent.putExtra("android.support.customtabs.extra.EXTRA_ENABLE_INSTANT_APPS", flag);
        ((ColorParamsBuilder) secondary).getClass();
        intent.putExtras(new Bundle());
        intent.putExtra("androidx.browser.customtabs.extra.SHARE_STATE", 0);
        String languageTags = LocaleTags.getDefault();
        if (!TextUtils.isEmpty(languageTags)) {
            Bundle headers;
            if (intent.hasExtra("com.android.browser.headers")) {
                headers = intent.getBundleExtra("com.android.browser.headers");
            } else {
                headers = new Bundle();
            }
            if (!headers.containsKey("Accept-Language")) {
                headers.putString("Accept-Language", languageTags);
                intent.putExtra("com.android.browser.headers", headers);
            }
        }
        if (Build.VERSION.SDK_INT >= 34) {
            if (extra == null) {
                extra = ActivityOptionsFactory.makeBasic();
            }
            ActivityOptionsHelper.setShareIdentity((ActivityOptions) extra, false);
        }
        ActivityOptions options = (ActivityOptions) extra;
        Bundle startBundle = options != null ? options.toBundle() : bundle;
        return new IntentLaunch(1, intent, startBundle);
    }

    /**
     * Pairs with the int constructor and returns null until flag is set. Example: counts {3, 0, 0}
     * against states {true, true, false} give changes {0, 2, 0}, and the states become {true,
     * false, false}. flag is then cleared, and a clone is returned so callers cannot alter the
     * stored array.
     */
    public int[] consumeChanges() {
        synchronized (this) {
            if (!flag) {
                return null;
            }
            int i = 0;
            for (long count : (long[]) primary) {
                boolean active = count > 0L;
                boolean[] states = (boolean[]) secondary;
                int[] changes = (int[]) extra;
                if (active != states[i]) {
                    // 1 = became active, 2 = became inactive
                    changes[i] = active ? 1 : 2;
                } else {
                    changes[i] = 0;
                }
                states[i] = active;
                i++;
            }
            flag = false;
            return ((int[]) extra).clone();
        }
    }

    /**
     * Pairs with the four-argument selection constructor. It builds one AudioTrackCandidate per
     * track in the group, all sharing one ChannelCountCheck, so support needs at least
     * group.length entries.
     */
    @Override
    public FrozenCollection create(int rendererIndex, TrackGroupInfo group, int[] support) {
        AudioTrackSelector selector;
        ChannelCountCheck check = new ChannelCountCheck((SelectionParameters) primary, selector = (AudioTrackSelector) secondary);
        int rendererSupport = ((int[]) extra)[rendererIndex];
        FrozenListIterator emptyIterator = FrozenList.EMPTY_ITERATOR;
        ArgChecks.checkNonNegative("initialCapacity", 4);
        // Starts with room for 4 items and grows through expandedCapacity only when the next slot
        // would not fit; fromArray keeps just the first count items.
        Object[] items = new Object[4];
        int count = 0;
        for (int index = 0; index < group.length; index++) {
            AudioTrackCandidate candidate = new AudioTrackCandidate(rendererIndex, group, index, selector, support[index], flag, check);
            int length = items.length;
            int needed = count + 1;
            int capacity = CapacityMath.expandedCapacity(length, needed);
            if (capacity > length) {
                items = Arrays.copyOf(items, capacity);
            }
            items[count] = candidate;
            count = needed;
        }
        return FrozenList.fromArray(items, count);
    }

    /**
     * Pairs with the FileCache constructor and holds the cache's lock. It throws
     * IllegalStateException when this is no longer the entry's editor, and marks index 0 as
     * written for an entry that is not yet readable. If the dirty file cannot be opened, the cache
     * directory is created and the open retried once; a second failure returns
     * FileCache.NULL_OUTPUT instead of throwing.
     */
    public OutputStream newOutputStream() {
        ErrorCatchingOutputStream result;
        synchronized ((FileCache) extra) {
            CacheEntry entry = (CacheEntry) primary;
            if (entry.currentEditor != this) {
                throw new IllegalStateException();
            }
            if (!entry.readable) {
                ((boolean[]) secondary)[0] = true;
            }
            File file = entry.getDirtyFile(0);
            FileOutputStream stream;
            try {
                stream = new FileOutputStream(file);
            } catch (FileNotFoundException e) {
                ((FileCache) extra).directory.mkdirs();
                try {
                    stream = new FileOutputStream(file);
                } catch (FileNotFoundException e1) {
                    return FileCache.NULL_OUTPUT;
                }
            }
            result = new ErrorCatchingOutputStream(this, stream);
        }
        return result;
    }

    /**
     * flag is set by track for any type other than 3 and 5; after the delegate finishes, every
     * cached type-3 wrapper then gets suppressParsingErrors.
     */
    @Override
    public void endTracks() {
        ((TrackOutputProvider) primary).endTracks();
        if (flag) {
            SparseArray outputs = (SparseArray) extra;
            for (int i = 0; i < outputs.size(); i++) {
                ((TranscodingTrackSink) outputs.valueAt(i)).suppressParsingErrors = true;
            }
        }
    }

    @Override
    public TrackSink track(int id, int type) {
        TrackOutputProvider delegate = (TrackOutputProvider) primary;
        if (type != 3 && type != 5) {
            flag = true;
        }
        if (type != 3) {
            return delegate.track(id, type);
        }
        // type 3 outputs are wrapped once per id and cached
        SparseArray outputs = (SparseArray) extra;
        // Reusing the cached wrapper keeps one TranscodingTrackSink, and one delegate track, per
        // id.
        TranscodingTrackSink existing = (TranscodingTrackSink) outputs.get(id);
        if (existing != null) {
            return existing;
        }
        TranscodingTrackSink created = new TranscodingTrackSink(delegate.track(id, 3), (SubtitleParserFactory) secondary);
        outputs.put(id, created);
        return created;
    }

    public CustomTabsBuilder(SelectionParameters parameters, AudioTrackSelector selector, boolean enabled, int[] rendererSupport) {
        primary = parameters;
        secondary = selector;
        flag = enabled;
        extra = rendererSupport;
    }

    public CustomTabsBuilder(WorkHandle handle) {
        flag = false;
        primary = null;
        secondary = null;
        extra = handle;
    }

    /**
     * extra caches the type-3 wrappers by track id.
     */
    public CustomTabsBuilder(TrackOutputProvider delegate, SubtitleParserFactory parserFactory) {
        primary = delegate;
        secondary = parserFactory;
        extra = new SparseArray<>();
    }

    public CustomTabsBuilder(Object value, ValueObserver observer) {
        flag = false;
        primary = value;
        secondary = observer;
        extra = null;
    }

    /**
     * Starts a VIEW intent with instant apps enabled via flag; no session is attached, so build
     * adds a null one.
     */
    public CustomTabsBuilder() {
        primary = new Intent("android.intent.action.VIEW");
        secondary = new ColorParamsBuilder(14);
        flag = true;
    }

    /**
     * Three parallel arrays of equal size: counters, last active states, and the change codes
     * consumeChanges fills.
     */
    public CustomTabsBuilder(int size) {
        primary = new long[size];
        secondary = new boolean[size];
        extra = new int[size];
    }

    /**
     * Targets the session component's package and attaches its callback binder under the session
     * key, so build keeps it.
     */
    public CustomTabsBuilder(TabsSession session) {
        primary = new Intent("android.intent.action.VIEW");
        secondary = new ColorParamsBuilder(14);
        flag = true;
        if (session != null) {
            ((Intent) primary).setPackage(((ComponentName) session.componentName).getPackageName());
            TabsCallbackBinder callback = (TabsCallbackBinder) session.callback;
            Bundle bundle = new Bundle();
            bundle.putBinder("android.support.customtabs.extra.SESSION", callback);
            ((Intent) primary).putExtras(bundle);
        }
    }

    /**
     * secondary holds valueCount written-flags only for an entry that is not yet readable, the
     * only case in which newOutputStream touches it.
     */
    public CustomTabsBuilder(FileCache cache, CacheEntry entry) {
        this.extra = cache;
        primary = entry;
        secondary = entry.readable ? null : new boolean[cache.valueCount];
    }
}
