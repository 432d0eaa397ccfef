/*
 * Client side of a binder interface for a native ad mapper. Every method writes the interface
 * token into a fresh parcel, adds any view wrappers with ParcelWriter, and sends a fixed
 * transaction code through the RemoteProxyBase helpers. Getters read one value from the reply and
 * recycle it before returning, apart from the three that hand the whole reply to LogUtil.unwrap.
 * Calls with no result use the void helper.
 */
package unnamed;

import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

public final class UnifiedNativeAdMapperProxy extends RemoteProxyBase implements IUnifiedNativeAdMapper {

    public UnifiedNativeAdMapperProxy(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.mediation.client.IUnifiedNativeAdMapper", 2);
    }

    @Override
    public final float getMediaContentAspectRatio() {
        // Transaction 25; the float is copied out before the reply parcel is recycled, since a
        // recycled parcel may be reused.
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 25);
        float aspectRatio = parcel.readFloat();
        parcel.recycle();
        return aspectRatio;
    }

    @Override
    public final void recordImpression() {
        // Transaction 26 carries only the interface token.
        transactAndReadExceptionReturnVoid(obtainAndWriteInterfaceToken(), 26);
    }

    @Override
    public final float getStarRating() {
        // Transaction 24, read the same way as the aspect ratio.
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 24);
        float stars = parcel.readFloat();
        parcel.recycle();
        return stars;
    }

    @Override
    public final boolean getOverrideClickHandling() {
        // Transaction 17; the reply stores the flag as an int, so 1 reads as true, 0 as false, and
        // any nonzero value counts as true.
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 17);
        // triggers static initialization
        ClassLoader classLoader = ParcelWriter.classLoader;
        boolean overrides = parcel.readInt() != 0;
        parcel.recycle();
        return overrides;
    }

    @Override
    public final float getScale() {
        // Transaction 23, returning a float.
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 23);
        float scale = parcel.readFloat();
        parcel.recycle();
        return scale;
    }

    @Override
    public final void trackView(RemoteObjectWrapper view) {
        // The wrapper is written after the token and before transaction 22; untrackView sends the
        // same shape under 20.
        Parcel parcel = obtainAndWriteInterfaceToken();
        ParcelWriter.write(parcel, view);
        transactAndReadExceptionReturnVoid(parcel, 22);
    }

    @Override
    public final String getHeadline() {
        // Transaction 2; readString gives null if the remote side wrote null.
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 2);
        String headline = parcel.readString();
        parcel.recycle();
        return headline;
    }

    @Override
    public final String getBody() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 4);
        String body = parcel.readString();
        parcel.recycle();
        return body;
    }

    @Override
    public final List getImages() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 3);
        // Transaction 3; ParcelWriter.classLoader is passed to readArrayList so Parcelable
        // elements are rebuilt with that loader.
        ArrayList images = parcel.readArrayList(ParcelWriter.classLoader);
        parcel.recycle();
        return images;
    }

    @Override
    public final String getCallToAction() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 7);
        String callToAction = parcel.readString();
        parcel.recycle();
        return callToAction;
    }

    @Override
    public final void untrackView(RemoteObjectWrapper view) {
        Parcel parcel = obtainAndWriteInterfaceToken();
        ParcelWriter.write(parcel, view);
        transactAndReadExceptionReturnVoid(parcel, 20);
    }

    @Override
    public final void trackViews(RemoteObjectWrapper view, RemoteObjectWrapper clickableViews, RemoteObjectWrapper nonClickableViews) {
        // The three wrappers go in a fixed order, view, clickable, then non-clickable, which the
        // receiving side must read in the same order; transaction 21.
        Parcel parcel = obtainAndWriteInterfaceToken();
        ParcelWriter.write(parcel, view);
        ParcelWriter.write(parcel, clickableViews);
        ParcelWriter.write(parcel, nonClickableViews);
        transactAndReadExceptionReturnVoid(parcel, 21);
    }

    @Override
    public final boolean getOverrideImageClickHandling() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 18);
        // triggers static initialization
        ClassLoader classLoader = ParcelWriter.classLoader;
        boolean overrides = parcel.readInt() != 0;
        parcel.recycle();
        return overrides;
    }

    @Override
    public final RemoteNativeAdImage getIcon() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 5);
        // Transaction 5 returns a binder that NativeAdImageStub.asInterface turns into the icon
        // interface.
        RemoteNativeAdImage icon = NativeAdImageStub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return icon;
    }

    @Override
    public final String getAdvertiser() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 6);
        String advertiser = parcel.readString();
        parcel.recycle();
        return advertiser;
    }

    @Override
    public final String getStore() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 9);
        String store = parcel.readString();
        parcel.recycle();
        return store;
    }

    @Override
    public final double getPrice() {
        // Transaction 8; the reply holds a double, not a float like the rating values.
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 8);
        double price = parcel.readDouble();
        parcel.recycle();
        return price;
    }

    @Override
    public final String getPriceText() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 10);
        String priceText = parcel.readString();
        parcel.recycle();
        return priceText;
    }

    @Override
    public final Bundle getExtras() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 16);
        // Transaction 16; the Bundle is rebuilt through ParcelWriter.read with Bundle.CREATOR.
        Bundle extras = (Bundle) ParcelWriter.read(parcel, Bundle.CREATOR);
        parcel.recycle();
        return extras;
    }

    @Override
    public final RemoteObjectWrapper getCoverImage() {
        // Transaction 14; the reply goes whole to LogUtil.unwrap, which yields the wrapper.
        return LogUtil.unwrap(transactAndReadException(obtainAndWriteInterfaceToken(), 14));
    }

    @Override
    public final RemoteVideoController getVideoController() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 11);
        // Transaction 11 returns a binder that BinderAdapter.asInterface adapts.
        RemoteVideoController videoController = BinderAdapter.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return videoController;
    }

    @Override
    public final RemoteObjectWrapper getAdChoicesContent() {
        return LogUtil.unwrap(transactAndReadException(obtainAndWriteInterfaceToken(), 13));
    }

    @Override
    public final RemoteMediaContent getMediaContent() {
        Parcel parcel = transactAndReadException(obtainAndWriteInterfaceToken(), 12);
        RemoteMediaContent mediaContent = MediaContentStub.asInterface(parcel.readStrongBinder());
        parcel.recycle();
        return mediaContent;
    }

    @Override
    public final void destroy() {
        // Transaction 19, with no arguments and no result.
        transactAndReadExceptionReturnVoid(obtainAndWriteInterfaceToken(), 19);
    }

    @Override
    public final RemoteObjectWrapper getMediaView() {
        return LogUtil.unwrap(transactAndReadException(obtainAndWriteInterfaceToken(), 15));
    }
}
