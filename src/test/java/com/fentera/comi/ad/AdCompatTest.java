package com.fentera.comi.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.fentera.ad.AbstractAd;
import com.fentera.ad.GdtBannerAd;
import com.fentera.ad.IAdListener;
import com.fentera.comi.data.model.AdContent;
import com.qq.e.ads.banner.BannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdCompatTest {
    @Test
    public void gdtBannerInTheReaderShowsNoAdWhenTheServiceHasNone() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout parent = new FrameLayout(activity);
        List<String> events = new ArrayList<>();
        AbstractAd ad = AdCompat.createBannerAd(activity, parent, 23);
        assertTrue(ad instanceof GdtBannerAd);
        ad.setListener(new IAdListener() {
            public void onAdShow(AdContent adContent) { events.add("show"); }
            public void onAdClose() { events.add("close"); }
            public void onAdClick(AdContent adContent) { events.add("click"); }
        });
        AdContent content = new AdContent();
        content.content_type = 23;
        content.ad_placement_id = "placement";
        ad.prepareAd(content);
        ad.loadAd();
        shadowOf(Looper.getMainLooper()).idle();

        BannerView banner = (BannerView) parent.getChildAt(0);
        assertEquals(android.view.View.INVISIBLE, ((ViewGroup) banner).getChildAt(0).getVisibility());
        assertTrue(events.isEmpty());
        assertNull(AdCompat.createBannerAd(activity, parent, 4));
    }
}
