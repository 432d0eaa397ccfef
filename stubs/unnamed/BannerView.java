package unnamed;

import android.content.Context;

/**
 * Stand-in for the ads SDK's banner ad view (AdView). It loads nothing and shows nothing.
 * Used by BrowserActivity. Called members only.
 */
public class BannerView extends BaseBannerView {
    public BannerView(Context context) {
        super(context);
    }
}
