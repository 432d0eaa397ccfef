package unnamed;

/**
 * Stand-in for the ads SDK's banner size (AdSize). Used by BrowserActivity. Called members only.
 */
public class BannerSize {
    public static final BannerSize BANNER = new BannerSize();
}
