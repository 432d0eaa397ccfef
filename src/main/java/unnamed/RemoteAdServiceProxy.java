/*
 * Client-side stub for the RtbAdapter interface over a binder. Each method takes a data parcel
 * from obtainData and writes its arguments in a fixed order. Methods without a result send it
 * through transactAndRecycle; the others call transactForReply, read the reply, then recycle it.
 * Strings go in directly, while parcelables and interfaces go through ParcelWriter helpers. A
 * Parcel is read by position, so each method's write order and code must match what the remote
 * side reads.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

// Binder proxy: every call marshals its arguments and transacts with a fixed code.
public final class RemoteAdServiceProxy extends RemoteProxyBase implements RtbAdapter {
    /**
     * Two strings, the request info parcelable, then the context, config and callback interfaces,
     * sent under code 18 with no reply read.
     */
    @Override
    public final void requestAdWithConfig(String str, String str2, AdRequestInfo requestInfo, AdapterContext adapterContext, AdConfig config, ClientCallback callback) {
        Parcel data = obtainData();
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeParcelable(data, requestInfo);
        ParcelWriter.writeInterface(data, adapterContext);
        ParcelWriter.writeInterface(data, config);
        ParcelWriter.writeInterface(data, callback);
        transactAndRecycle(data, 18);
    }

    /**
     * Writes the same three leading values, then the slot, listener and callback interfaces, with
     * the extras parcelable last; code 13.
     */
    @Override
    public final void requestAdForSlot(String str, String str2, AdRequestInfo requestInfo, AdSlot slot, InterstitialListener listener, ClientCallback callback, AdExtras extras) {
        Parcel data = obtainData();
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeParcelable(data, requestInfo);
        ParcelWriter.writeInterface(data, slot);
        ParcelWriter.writeInterface(data, listener);
        ParcelWriter.writeInterface(data, callback);
        ParcelWriter.writeParcelable(data, extras);
        transactAndRecycle(data, 13);
    }

    /**
     * Unlike the request methods, the slot interface goes first, followed by a string, two
     * bundles, the extras and the listener; code 1.
     */
    @Override
    public final void initializeClient(AdSlot slot, String str, Bundle bundle, Bundle bundle2, AdExtras extras, ClientListener clientListener) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, slot);
        data.writeString(str);
        ParcelWriter.writeParcelable(data, bundle);
        ParcelWriter.writeParcelable(data, bundle2);
        ParcelWriter.writeParcelable(data, extras);
        ParcelWriter.writeInterface(data, clientListener);
        transactAndRecycle(data, 1);
    }

    /**
     * Reads the reply's first int as a boolean, with nonzero meaning true, then recycles the reply
     * before returning.
     */
    @Override
    public final boolean isAdEnabled(AdapterContext adapterContext) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, adapterContext);
        Parcel reply = transactForReply(data, 17);
        boolean z = reply.readInt() != 0;
        reply.recycle();
        return z;
    }

    /**
     * Same shape as requestAdForSlot, but with a native listener and an options parcelable; code
     * 22.
     */
    @Override
    public final void requestNativeAd(String str, String str2, AdRequestInfo requestInfo, AdSlot slot, NativeAdListener listener, ClientCallback callback, NativeOptions options) {
        Parcel data = obtainData();
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeParcelable(data, requestInfo);
        ParcelWriter.writeInterface(data, slot);
        ParcelWriter.writeInterface(data, listener);
        ParcelWriter.writeInterface(data, callback);
        ParcelWriter.writeParcelable(data, options);
        transactAndRecycle(data, 22);
    }

    /**
     * Six arguments with no trailing parcelable; code 23.
     */
    @Override
    public final void startAdOverlay(String str, String str2, AdRequestInfo requestInfo, AdSlot slot, AdEventListener listener, ClientCallback callback) {
        Parcel data = obtainData();
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeParcelable(data, requestInfo);
        ParcelWriter.writeInterface(data, slot);
        ParcelWriter.writeInterface(data, listener);
        ParcelWriter.writeInterface(data, callback);
        transactAndRecycle(data, 23);
    }

    /**
     * Same layout as startAdOverlay, with a result callback in the listener position; code 16.
     */
    @Override
    public final void notifyAdClosed(String str, String str2, AdRequestInfo requestInfo, AdSlot slot, IResultCallback resultCallback, ClientCallback callback) {
        Parcel data = obtainData();
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeParcelable(data, requestInfo);
        ParcelWriter.writeInterface(data, slot);
        ParcelWriter.writeInterface(data, resultCallback);
        ParcelWriter.writeInterface(data, callback);
        transactAndRecycle(data, 16);
    }

    /**
     * Takes no arguments; the reply holds a VersionTriple read through its CREATOR, which is
     * returned after the reply is recycled.
     */
    @Override
    public final VersionTriple fetchAdInfo() {
        Parcel reply = transactForReply(obtainData(), 3);
        VersionTriple info = (VersionTriple) ParcelWriter.readParcelable(reply, VersionTriple.CREATOR);
        reply.recycle();
        return info;
    }

    /**
     * Sends a single string under code 19.
     */
    @Override
    public final void setAdUnitId(String str) {
        Parcel data = obtainData();
        data.writeString(str);
        transactAndRecycle(data, 19);
    }

    /**
     * Identical to fetchAdInfo except that it uses code 2 instead of 3.
     */
    @Override
    public final VersionTriple getCachedAdInfo() {
        Parcel reply = transactForReply(obtainData(), 2);
        VersionTriple info = (VersionTriple) ParcelWriter.readParcelable(reply, VersionTriple.CREATOR);
        reply.recycle();
        return info;
    }

    /**
     * Same pattern as isAdEnabled, under code 15.
     */
    @Override
    public final boolean isLoaded(AdapterContext adapterContext) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, adapterContext);
        Parcel reply = transactForReply(data, 15);
        boolean z = reply.readInt() != 0;
        reply.recycle();
        return z;
    }

    /**
     * Reads a strong binder from the reply and wraps it with BinderAdapter.asInterface, taking the
     * wrapper before the reply is recycled.
     */
    @Override
    public final AdListener getAdListener() {
        Parcel reply = transactForReply(obtainData(), 5);
        AdListener adListener = BinderAdapter.asInterface(reply.readStrongBinder());
        reply.recycle();
        return adListener;
    }

    /**
     * Same argument layout as requestAdForSlot, differing only in code 21.
     */
    @Override
    public final void requestRewardedAd(String str, String str2, AdRequestInfo requestInfo, AdSlot slot, InterstitialListener listener, ClientCallback callback, AdExtras extras) {
        Parcel data = obtainData();
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeParcelable(data, requestInfo);
        ParcelWriter.writeInterface(data, slot);
        ParcelWriter.writeInterface(data, listener);
        ParcelWriter.writeInterface(data, callback);
        ParcelWriter.writeParcelable(data, extras);
        transactAndRecycle(data, 21);
    }

    /**
     * Takes a slot rather than a context, and a nonzero first int in the reply means true; code
     * 24.
     */
    @Override
    public final boolean isReady(AdSlot slot) {
        Parcel data = obtainData();
        ParcelWriter.writeInterface(data, slot);
        Parcel reply = transactForReply(data, 24);
        boolean z = reply.readInt() != 0;
        reply.recycle();
        return z;
    }

    /**
     * Same layout as notifyAdClosed, under code 20.
     */
    @Override
    public final void requestContentAd(String str, String str2, AdRequestInfo requestInfo, AdSlot slot, IResultCallback resultCallback, ClientCallback callback) {
        Parcel data = obtainData();
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeParcelable(data, requestInfo);
        ParcelWriter.writeInterface(data, slot);
        ParcelWriter.writeInterface(data, resultCallback);
        ParcelWriter.writeInterface(data, callback);
        transactAndRecycle(data, 20);
    }

    /**
     * Same layout again, with a RemoteResultCallback in the callback position; code 14.
     */
    @Override
    public final void requestAppInstallAd(String str, String str2, AdRequestInfo requestInfo, AdSlot slot, RemoteResultCallback resultCallback, ClientCallback callback) {
        Parcel data = obtainData();
        data.writeString(str);
        data.writeString(str2);
        ParcelWriter.writeParcelable(data, requestInfo);
        ParcelWriter.writeInterface(data, slot);
        ParcelWriter.writeInterface(data, resultCallback);
        ParcelWriter.writeInterface(data, callback);
        transactAndRecycle(data, 14);
    }

    /**
     * Hands the binder, string and int to RemoteProxyBase unchanged.
     */
    public RemoteAdServiceProxy(IBinder iBinder, String str, int i) {
        super(iBinder, str, i);
    }
}
