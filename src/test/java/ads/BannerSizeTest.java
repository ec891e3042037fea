/*
 * Checks that BannerSize gives the fixed dimensions of MEDIUM_RECTANGLE and compares by its
 * wrapped AdSize. A wrapped 320 by 50 equals BANNER with the same hash, the swapped 50 by 320 does
 * not, and a bare AdSize is never equal.
 */
package ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;

public class BannerSizeTest {

    @Test
    public void fixedSizesCompareThroughTheirAdSize() {
        assertEquals(300, BannerSize.MEDIUM_RECTANGLE.getWidth());
        assertEquals(250, BannerSize.MEDIUM_RECTANGLE.getHeight());
        BannerSize banner = new BannerSize(new AdSize(320, 50));
        assertEquals(BannerSize.BANNER, banner);
        assertEquals(BannerSize.BANNER.hashCode(), banner.hashCode());
        assertNotEquals(BannerSize.BANNER, new BannerSize(new AdSize(50, 320)));
        assertNotEquals(BannerSize.BANNER, new AdSize(320, 50));
    }
}
