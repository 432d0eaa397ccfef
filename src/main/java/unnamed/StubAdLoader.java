/*
 * Implements the ad loader operations almost entirely as no-ops. Setters ignore their arguments
 * except setListener, which stores the listener in the public field. Getters return false, 0, null
 * or an empty Bundle. checkAndLoad is the one method with further effects: it logs a warning,
 * posts a TimeoutTask2 built with 20 and a reference to this loader onto the main handler, and
 * returns false. The caller therefore learns of the failed load at once, while the posted task
 * runs later on the main thread.
 */
package unnamed;

import android.os.Bundle;

public final class StubAdLoader extends AdLoaderStubBase {
  /**
   * Written only by setListener and null until that call.
   */
  public AdLoaderListener listener;

  @Override
  public void setAdSize(yh1 adSizeParcel) {}

  @Override
  public boolean isReady() {
    return false;
  }

  @Override
  public void loadAd(yh3 adRequest, AdLoaderOptions options) {}

  @Override
  public void destroy() {}

  @Override
  public void setAdListener(AdListenerWrapper adListenerWrapper) {}

  @Override
  public boolean isLoading() {
    return false;
  }

  @Override
  public AdInfoParcel getAdInfo() {
    return null;
  }

  @Override
  public void setListener(AdLoaderListener adClientListener) {
    this.listener = adClientListener;
  }

  @Override
  public AppEventParcel getAppEvents() {
    return null;
  }

  @Override
  public void setOverlay(OverlayParcel overlayParcel) {}

  @Override
  public void setServiceCallback(ServiceCallback callback) {}

  @Override
  public void setRequestOptions(RequestOptionsParcel opts) {}

  @Override
  public boolean checkAndLoad(yh3 adRequest) {
    Logger.warn("This app is using a lightweight version of the Google Mobile Ads SDK that requires the latest Google Play services to be installed, but Google Play services is either missing or out of date.");
    // Posting rather than running the task inline means it runs on the main thread only after
    // checkAndLoad has already returned false to its caller.
    UiHandlers.mainHandler.post(new TimeoutTask2(20, this));
    return false;
  }

  @Override
  public void setVideoOptions(gx1 videoOptionsParcel) {}

  @Override
  public void setCorrelator(CorrelatorParcel correlatorParcel) {}

  @Override
  public void setImmersive(boolean immersive) {}

  @Override
  public void setResponseListener(ResponseParcel responseListener) {}

  @Override
  public ResponseParcel getResponse() {
    return null;
  }

  @Override
  public void setMetadataListener(q41 adMetadataListener) {}

  @Override
  public void pause() {}

  @Override
  public void resume() {}

  @Override
  public long getLoadTime() {
    return 0;
  }

  @Override
  public void stopLoading() {}

  @Override
  public void setDelay(long delay) {}

  @Override
  public void show() {}

  @Override
  public void clear() {}

  @Override
  public Bundle getExtras() {
    // A fresh empty Bundle rather than null, so callers can read from it without a null check.
    return new Bundle();
  }

  @Override
  public void setSettings(SettingsParcel settings) {}

  @Override
  public void cancel() {}

  @Override
  public void setAdData(AdDataParcel adDataParcel) {}

  @Override
  public AdLoaderListener getAdListener() {
    // Returns null even after setListener has stored a listener in the field.
    return null;
  }

  @Override
  public boolean isPlaying() {
    return false;
  }

  @Override
  public void setPaused(boolean paused) {}

  @Override
  public void start() {}

  @Override
  public void finish() {}

  @Override
  public RequestOptionsParcel getRequestOptions() {
    return null;
  }

  @Override
  public void release() {}

  @Override
  public void setContentRequest(ContentRequestParcel contentRequestParcel) {}

  @Override
  public AdDataParcel getAdData() {
    return null;
  }

  @Override
  public String getAdUnitId() {
    return null;
  }

  @Override
  public String getMediationAdapter() {
    return null;
  }

  @Override
  public String getMediationClass() {
    return null;
  }

  @Override
  public void setTag(String tag) {}
}
