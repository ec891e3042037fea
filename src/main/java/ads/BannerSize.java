package ads;

import com.google.android.gms.ads.AdSize;

/**
 * The size of a banner ad, backed by an {@link AdSize}. Each fixed size has a width and height
 * defined in device-independent pixels (DIPs).
 *
 * @see com.google.android.gms.ads.AdView
 */
@Deprecated
public final class BannerSize {
    /**
     * A static final instance of BannerSize for 320x50 mobile ad.
     */
    public static final BannerSize BANNER = new BannerSize(320, 50);
    /**
     * A static final instance of BannerSize for 300x250 mobile ad.
     */
    public static final BannerSize MEDIUM_RECTANGLE = new BannerSize(300, 250);
    /**
     * A static final instance of BannerSize for 468x60 mobile ad.
     */
    public static final BannerSize FULL_BANNER = new BannerSize(468, 60);
    /**
     * A static final instance of BannerSize for 728x90 mobile ad.
     */
    public static final BannerSize LEADERBOARD = new BannerSize(728, 90);
    /**
     * A static final instance of BannerSize for 160x600 mobile ad.
     */
    public static final BannerSize WIDE_SKYSCRAPER = new BannerSize(160, 600);
    /**
     * A dynamic size: full width (-1) with an automatically chosen height (-2).
     */
    public static final BannerSize SMART_BANNER = new BannerSize(-1, -2);
    /**
     * All size queries, equality and hashing delegate to this wrapped AdSize.
     */
    private final AdSize adSize;

    /**
     * Used only for the fixed constants above; for example, BANNER wraps new AdSize(320, 50).
     */
    private BannerSize(int width, int height) {
        this(new AdSize(width, height));
    }

    /**
     * Initialize an instance of BannerSize.
     *
     * @param adSize holds adSize as {@link AdSize}.
     */
    public BannerSize(AdSize adSize) {
        this.adSize = adSize;
    }

    /**
     * Returns the height of this BannerSize in terms of DPs.
     */
    public final int getHeight() {
        return adSize.getHeight();
    }

    /**
     * Returns the width of this BannerSize in terms of DPs.
     */
    public final int getWidth() {
        return adSize.getWidth();
    }

    /**
     * Two BannerSizes are equal exactly when their wrapped AdSizes are equal.
     */
    @Override
    public final boolean equals(Object object) {
        if (!(object instanceof BannerSize)) {
            return false;
        }

        BannerSize other = (BannerSize) object;
        return this.adSize.equals(other.adSize);
    }

    /**
     * Delegates to the same AdSize as equals, so the hash stays consistent with equality.
     */
    @Override
    public final int hashCode() {
        return adSize.hashCode();
    }

    @Override
    public final String toString() {
        return adSize.toString();
    }

}
