/*
 * Declares the operations of an ad loader client as an Android binder interface: setters that
 * configure requests, listeners and options; load, show and lifecycle calls; and getters for state
 * and results. Because it extends IInterface, every implementation must also supply asBinder(), so
 * an instance can be handed across a Binder connection.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface IAdLoaderClient extends IInterface {

    void setAdSize(yh1 adSizeParcel);

    boolean isReady();

    void loadAd(yh3 adRequestParcel, AdLoaderOptions options);

    void destroy();

    void setAdListener(AdListenerWrapper adListenerWrapper);

    boolean isLoading();

    AdInfoParcel getAdInfo();

    void setListener(AdLoaderListener adClientListener);

    AppEventParcel getAppEvents();

    void setOverlay(OverlayParcel overlayParcel);

    void setServiceCallback(ServiceCallback serviceCallback);

    void setRequestOptions(RequestOptionsParcel requestOptionsParcel);

    /**
     * Takes only the request, with no AdLoaderOptions, and reports its outcome as a boolean,
     * whereas loadAd returns nothing.
     */
    boolean checkAndLoad(yh3 request);

    void setVideoOptions(gx1 videoOptionsParcel);

    void setCorrelator(CorrelatorParcel correlatorParcel);

    void setImmersive(boolean immersive);

    void setResponseListener(ResponseParcel response);

    ResponseParcel getResponse();

    void setMetadataListener(q41 adMetadataListener);

    void pause();

    void resume();

    long getLoadTime();

    void stopLoading();

    void setDelay(long delay);

    void show();

    void clear();

    /**
     * Extra values come back in a Bundle, the Android key-value container, so callers read them by
     * key rather than through typed getters.
     */
    Bundle getExtras();

    void setSettings(SettingsParcel settingsParcel);

    void cancel();

    void setAdData(AdDataParcel adDataParcel);

    AdLoaderListener getAdListener();

    boolean isPlaying();

    void setPaused(boolean paused);

    void setTag(String tag);

    void start();

    void finish();

    RequestOptionsParcel getRequestOptions();

    void release();

    void setContentRequest(ContentRequestParcel contentRequestParcel);

    AdDataParcel getAdData();

    String getAdUnitId();

    String getMediationAdapter();

    String getMediationClass();

}
