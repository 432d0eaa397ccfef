package unnamed;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for the ads SDK's base banner ad view (BaseAdView). It loads nothing and shows nothing.
 * Used by BrowserActivity's banner (BannerView). Called members only.
 */
public class BaseBannerView extends FrameLayout {
    public BaseBannerView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {}

    public void setAdSize(BannerSize size) {}

    public void loadAd(BannerRequest request) {}

    public void pause() {}

    public void resume() {}

    public void destroy() {}
}
