/*
 * Process-wide registry that keeps state for each connection session under a signature made from
 * its host and username. Per session it holds file entries and selection lists; clipboard holders
 * and other state sit in maps not split by session. It builds FileSystem objects from a class
 * name, either by reflection or through a BuildInfoHelper factory, and gives each its options,
 * session, context and handler. clearSignature drops one session's entries and lists, while
 * clearAll finishes tracked activities, disconnects active clients in ClientPool and empties every
 * map. Only getInstance and signatureOf are synchronized; all the maps are plain HashMaps.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import alretor.transfer.client.smb.SMBClient;

public final class ActionRegistry
{
    /**
     * Values read from BuildInfoHelper's static fields when this class initializes.
     */
    public static final String LOCAL_FILE_SYSTEM_CLASS = BuildInfoHelper.localFileSystemClassName;
    public static final String REMOTE_FILE_SYSTEM_CLASS = BuildInfoHelper.remoteFileSystemClassName;
    /**
     * Key (file system class) of the unified (device and SMB) chooser; SearchResultActivity
     * refuses to search it.
     */
    public static final String UNIFIED_FILE_SYSTEM_CLASS = "alretor.transfer.client.filechooser.unified.FileSystemProvider";
    public static final String POLICY_TRANSFER_CLASS = BuildInfoHelper.policyTransferClassName;
    public static final String UPLOAD_TRANSFER_CLASS = BuildInfoHelper.uploadTransferClassName;
    public static final String DOWNLOAD_TRANSFER_CLASS = BuildInfoHelper.downloadTransferClassName;
    /**
     * Created on the first getInstance call; it is a plain public field, so code elsewhere can
     * read or replace it directly.
     */
    public static ActionRegistry instance = null;
    /**
     * Shared factory for the non-direct path of createInstance, which merges options into its
     * properties.
     */
    public BuildInfoHelper factory = null;
    /**
     * Maps a signature to an inner HashMap of source key to FileEntry; put writes it and getEntry
     * reads it.
     */
    public HashMap transactionsBySignature = null;
    /**
     * Maps a signature to an inner HashMap of browser key to List; putList writes it and getList
     * reads it.
     */
    public HashMap listsBySignature = null;
    public HashMap pendingBySignature = null;
    /**
     * Maps a key to a Clipboard, filled by getOrCreateHolder; it is not split by session.
     */
    public HashMap holdersByKey = null;
    public HashMap signatureKeys = null;
    /**
     * Activity objects are kept as keys; clearAll finishes each one and empties the map.
     */
    public HashMap activities = null;
    public HashMap registry = null;

    public ActionRegistry()
    {
        this.factory = new BuildInfoHelper();
        this.transactionsBySignature = new HashMap();
        this.listsBySignature = new HashMap();
        this.pendingBySignature = new HashMap();
        this.holdersByKey = new HashMap();
        this.signatureKeys = new HashMap();
        this.activities = new HashMap();
        this.registry = new HashMap();
    }

    /**
     * <p>Creates a {@link ConnectionSettings} signature.</p>
     * 
     * @param connectionSettings {@link ConnectionSettings} instance.
     * @return Generated signature.
     */
    public static synchronized String signatureOf(final ConnectionSettings connectionSettings)
    {
        // Null settings or an empty host give the shared default, and a username without a host is
        // ignored. Only host and username feed the signature, so settings that differ in other
        // fields share one session. Example: host fs1 with user u1 gives fs1|u1, and host fs1 with
        // no username gives fs1.
        String ret = "DEFAULT_SIGNATURE";
        if(connectionSettings != null && connectionSettings.host != null && connectionSettings.host.length() > 0)
        {
            ret = connectionSettings.host;
            if(connectionSettings.username != null && connectionSettings.username.length() > 0)
            {
                ret += "|" + connectionSettings.username;
            }
        }
        return ret;
    }

    public static synchronized ActionRegistry getInstance()
    {
        if(instance == null)
        {
            instance = new ActionRegistry();
        }
        return instance;
    }

    /**
     * Two-level lookup: first the session's map, then the source. The result is null if the
     * session has no map or the source was never put.
     */
    public final FileEntry getEntry(final String source, final ConnectionSettings connectionSettings)
    {
        final String signature = ActionRegistry.signatureOf(connectionSettings);
        FileEntry entry = null;
        final HashMap map = (HashMap)this.transactionsBySignature.get(signature);
        if(map != null)
        {
            entry = (FileEntry)map.get(source);
        }
        return entry;
    }

    public final List getList(final String key, final ConnectionSettings connectionSettings)
    {
        final String signature = ActionRegistry.signatureOf(connectionSettings);
        List list = null;
        final HashMap map = (HashMap)this.listsBySignature.get(signature);
        if(map != null)
        {
            list = (List)map.get(key);
        }
        return list;
    }

    /**
     * Keeps a selection list under the key for the session (the same list object, so later
     * changes to it are seen through the registry).
     *
     * @param key the browser key
     * @param list the selection
     * @param connectionSettings the session, or null
     */
    public final void putList(final String key, final List list, final ConnectionSettings connectionSettings)
    {
        final String signature = ActionRegistry.signatureOf(connectionSettings);
        HashMap map = (HashMap)this.listsBySignature.get(signature);
        if(map == null)
        {
            map = new HashMap();
            this.listsBySignature.put(signature, map);
        }
        map.put(key, list);
    }

    /**
     * Stores the entry under key in the session's map, replacing any earlier entry for that key;
     * getEntry reads it back by the same string.
     */
    public final void put(final String key, final FileEntry fileEntry, final ConnectionSettings connectionSettings)
    {
        final String signature = ActionRegistry.signatureOf(connectionSettings);
        HashMap map = (HashMap)this.transactionsBySignature.get(signature);
        if(map == null)
        {
            map = new HashMap();
            this.transactionsBySignature.put(signature, map);
        }
        map.put(key, fileEntry);
    }

    public final void clearSignature(final ConnectionSettings connectionSettings)
    {
        final String signature = ActionRegistry.signatureOf(connectionSettings);
        HashMap map = (HashMap)this.listsBySignature.get(signature);
        if(map != null)
        {
            // The inner map is cleared before removal, so any caller still holding it sees it
            // empty.
            map.clear();
            this.listsBySignature.remove(signature);
        }
        map = (HashMap)this.transactionsBySignature.get(signature);
        if(map != null)
        {
            map.clear();
            this.transactionsBySignature.remove(signature);
        }
        // These maps are emptied whole, not per signature, so the clipboard holders of every
        // session are dropped too.
        this.pendingBySignature.clear();
        this.holdersByKey.clear();
        this.signatureKeys.clear();
    }

    /**
     * Hands a transfer's command buffer to its interceptor (SMBTransfer.sendCommands); no
     * interceptor is ever registered, so there is nothing to do.
     */
    public static void handleInterceptor()
    {
    }

    public final void clearAll()
    {
        final HashMap activityMap = this.activities;
        Log.i("", "Activities: " + activityMap.size());
        // Each key that is an Activity is finished, and a failure is logged without stopping the
        // loop. The map is cleared only after the loop, since removing during a HashMap key
        // iteration would throw ConcurrentModificationException.
        for (final Object activity : activityMap.keySet()) {
            if (activity != null) {
                try {
                    if (activity instanceof Activity) {
                        Log.i("", "Finishing Activity: " + activity);
                        ((Activity) activity).finish();
                    }
                }
                catch (Exception ex) {
                    Log.i("", ex.getMessage(), ex);
                }
            }
        }
        activityMap.clear();
        final ClientPool pool = ClientPool.getInstance();
        final HashMap clients = pool.clientStates;
        // clientStates maps each client to a Boolean. Only clients marked true are disconnected,
        // and a failure is logged under the pool's tag without stopping the rest.
        for (final SMBClient client : (Set<SMBClient>) clients.keySet()) {
            final Boolean active = (Boolean) clients.get(client);
            if (active != null && active) {
                try {
                    client.disconnect();
                }
                catch (Exception ex) {
                    Log.e((String) pool.tag, ex.getMessage(), ex);
                }
            }
        }
        final ClientPool resetPool = ClientPool.getInstance();
        DebugLog.debug((String) resetPool.tag, "Reset all SMBClients");
        // The pool is emptied after the disconnect loop, so every client it held is forgotten,
        // whether active or not.
        resetPool.clients.clear();
        resetPool.clientStates.clear();
        // The factory and its properties are kept; only the maps are emptied.
        this.listsBySignature.clear();
        this.transactionsBySignature.clear();
        this.pendingBySignature.clear();
        this.holdersByKey.clear();
        this.signatureKeys.clear();
        this.registry.clear();
    }

    /**
     * Builds a FileSystem for the class named by key, and a null key returns null at once.
     * Example: a class that directly extends Object is built with its public no-argument
     * constructor and given its options and session here, while a class with any other superclass
     * goes through the factory.
     */
    public final FileSystem createInstance(final String key, final Context context, final HashMap hashMap, final ConnectionSettings connectionSettings) {
        FileSystem connection = null;
        if (key == null) return connection;
        try {
            final Class<?> clazz = Class.forName(key);
            final Class superclass = clazz.getSuperclass();
            // classes without a dedicated superclass are created directly, others through the factory
            if (superclass == null || superclass.getName().equals(Object.class.getName())) {
                // getConstructor with a null parameter list selects the public no-argument
                // constructor; options are then copied into the new object's own map.
                connection = (FileSystem)clazz.getConstructor((Class<?>[]) null).newInstance((Object[]) null);
                if (hashMap != null) {
                    connection.getOptions().putAll(hashMap);
                }
                connection.setRequest(connectionSettings);
            }
            else {
                final BuildInfoHelper factory = this.factory;
                if (hashMap != null) {
                    // Options go into the shared factory's properties and nothing here removes
                    // them, so they remain for later factory calls.
                    factory.properties.putAll(hashMap);
                }
                connection = (FileSystem)factory.createTransfer(key, connectionSettings);
            }
            connection.setContext(context);
            // new Handler() binds to the current thread's looper, which here is the main looper;
            // off the main thread no handler is set.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                connection.setHandler(new Handler());
            }
            else {
                connection.setHandler(null);
            }
        }
        catch (Exception ex) {
            // Any failure, such as an unknown class name or a missing constructor, is logged and
            // connection is returned as it stands. That is null if creation failed, or the object
            // if only a later setter threw.
            Log.e("", ex.getMessage(), ex);
        }
        return connection;
    }


    /**
     * Lazily creates one Clipboard per key, with cut mode off and an empty ArrayList of items,
     * then returns the stored holder. Repeated calls with one key share the same object until
     * clearSignature or clearAll.
     */
    public final Clipboard getOrCreateHolder(final String key) {
        if (this.holdersByKey.get(key) == null) {
            final Clipboard clipboard = new Clipboard();
            clipboard.items = null;
            clipboard.cutMode = false;
            clipboard.items = new ArrayList();
            this.holdersByKey.put(key, clipboard);
        }
        return (Clipboard)this.holdersByKey.get(key);
    }
}
