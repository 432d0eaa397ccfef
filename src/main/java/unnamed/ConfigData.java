/*
 * Immutable snapshot of an ad-load configuration, built once from a ConfigDataBuilder. Most
 * builder fields are copied as they are, but a few are derived. The request is rebuilt so manual
 * impressions can be forced on and its load timeout is converted. Video settings can fall back to
 * the native options. Default native options are supplied whenever native formats exist. A nonzero
 * request sequence number seeds a fresh counter. matchesConfiguredPattern checks the ad unit id
 * against a regular expression held in the debug flags.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;

public final class ConfigData {
    public final AdSizeInfo adSize;
    public final String adUnitId;
    public final ClientSignals clientSignals;
    public final AdRequestInfo adRequest;
    public final Bundle adapterExtras;
    public final VideoOptionsInfo videoOptions;
    public final ArrayList nativeFormats;
    public final ArrayList customFormatIds;
    public final NativeOptionsInfo nativeOptions;
    public final AdOptionsInfo adOptions;
    public final int formatType;
    public final LoaderOptions loaderOptions;
    public final PublisherSettings publisherSettings;
    public final ResponseListener responseListener;
    public final InstreamSettings instreamSettings;
    public final ServingContext servingContext;
    public final boolean allowPrefetch;
    public final boolean isNative;
    public final AdPreloader preloader;
    public final boolean isOfflineAd;
    public final Bundle serverExtras;
    public final boolean isPreloaded;
    public final AtomicLong sequenceCounter;
    public final JSONArray adResponses;

    public ConfigData(ConfigDataBuilder u) {
        this.adSize = u.adSize;
        this.adUnitId = u.adUnitId;
        this.clientSignals = u.clientSignals;
        // Adapter extras come from the builder's own request, before that request is replaced by
        // the rebuilt copy.
        AdRequestInfo y = u.adRequest;
        this.adapterExtras = y.adapterExtras;
        // The request is rebuilt so that manualImpressions is true if either the request or
        // forceManualImpressions is true; for example, false and true give true. The load timeout
        // passes through AdUtils.toMillisTimeout, and the other arguments come straight from the
        // same request.
        this.adRequest = new AdRequestInfo(y.versionCode,
                y.timestamp,
                y.extras,
                y.gender,
                y.keywords,
                y.isTestDevice,
                y.childDirectedTag,
                y.manualImpressions || u.forceManualImpressions,
                y.publisherId,
                y.searchRequest,
                y.location,
                y.contentUrl,
                y.networkExtras,
                y.customTargeting,
                y.categoryExclusions,
                y.requestAgent,
                y.requestPackage,
                y.designedForFamilies,
                y.adInfo,
                y.underAgeTag,
                y.maxContentRating,
                y.neighboringUrls,
                AdUtils.toMillisTimeout(y.loadTimeout),
                u.adRequest.adString,
                u.adRequest.requestOrigin,
                u.adRequest.startTimeMillis,
                u.adRequest.sequenceNumber,
                u.adRequest.retryCount);
        // An explicit video options object wins. If it is null and native options exist, their
        // video options are used; otherwise videoOptions stays null.
        VideoOptionsInfo video = u.videoOptions;
        if (video == null && u.nativeOptions != null) {
            video = u.nativeOptions.videoOptions;
        }
        this.videoOptions = video;
        this.nativeFormats = u.nativeFormats;
        this.customFormatIds = u.customFormatIds;
        // Native options are kept only when native formats are present, and a default
        // NativeOptionsInfo fills in if none were given. Without native formats the field is null,
        // even if options were set on the builder.
        NativeOptionsInfo options = null;
        if (this.nativeFormats != null) {
            options = u.nativeOptions;
            if (options == null) {
                options = new NativeOptionsInfo(new NativeOptionsSpec(new NativeOptionsSpec()));
            }
        }
        this.nativeOptions = options;
        this.adOptions = u.adOptions;
        this.formatType = u.formatType;
        this.loaderOptions = u.loaderOptions;
        this.publisherSettings = u.publisherSettings;
        this.responseListener = u.responseListener;
        this.instreamSettings = u.instreamSettings;
        // The builder's serving context is passed to a new ServingContext rather than stored as
        // is.
        this.servingContext = new ServingContext(u.servingContext);
        this.allowPrefetch = u.allowPrefetch;
        this.isNative = u.isNative;
        this.preloader = u.preloader;
        this.isOfflineAd = u.isOfflineAd;
        this.serverExtras = u.serverExtras;
        // A nonzero sequence number starts a new counter at that value, so 42 gives a counter
        // reading 42. A value of zero uses the builder's counter instead.
        this.sequenceCounter = this.adRequest.sequenceNumber != 0 ? new AtomicLong(this.adRequest.sequenceNumber) : u.sequenceCounter;
        this.isPreloaded = u.isPreloaded;
        this.adResponses = u.adResponses;
    }

    /**
     * The pattern is read from the debug flags on every call, and String.matches requires the
     * whole ad unit id to match it, not just a part.
     */
    public final boolean matchesConfiguredPattern() {
        String str = (String) DebugFlags.instance.flags.get(FlagKeys.AD_UNIT_PATTERN);
        return this.adUnitId.matches(str);
    }
}
