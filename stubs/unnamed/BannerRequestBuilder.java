package unnamed;

/**
 * Stand-in for the ads SDK's ad request builder (AdRequest.Builder). Used by BrowserActivity. Called members only.
 */
public class BannerRequestBuilder {
    public BannerRequestBuilder(int kind) {}
}
