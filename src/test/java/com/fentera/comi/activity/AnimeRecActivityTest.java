package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fentera.comi.R;
import com.icomicohd.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AnimeRecActivityTest {
    @Test
    public void searchButtonOpensSearchAndBackCloses() throws Exception {
        HomeTesting.setUp(); // server stand-in, Fresco test mode, skin
        AnimeRecActivity activity = Robolectric.buildActivity(AnimeRecActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(R.id.anime_rec_search).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the click guard takes clicks again
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        activity.findViewById(R.id.anime_rec_back).performClick();
        assertEquals(true, activity.isFinishing());
    }
}
