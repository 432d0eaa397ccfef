package unnamed;

/**
 * Stand-in for the ads SDK's ad request (AdRequest). Used by BrowserActivity. Called members only.
 */
public class BannerRequest {
    public BannerRequest(BannerRequestBuilder builder) {}
}
