// Stand-in for the Google Mobile Ads SDK's AdOverlayInfoParcel, used only by library branches of
// unnamed.MultiRoleHolder and unnamed.ImmutableValueMap; no served package provides it.
package com.google.android.gms.ads.internal.overlay;

public class AdOverlayInfoParcel {
}
