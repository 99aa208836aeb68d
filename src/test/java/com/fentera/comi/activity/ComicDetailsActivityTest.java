package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.soloader.SoLoader;
import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.reader.activity.CoolReaderActivity;
import com.fentera.comi.user.ComiUser;
import com.fentera.skin.manager.loader.SkinManager;
import com.icomicohd.stub.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ComicDetailsActivityTest {
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        SoLoader.setInTestMode();
        SkinManager.getInstance().init(RuntimeEnvironment.getApplication());
        ComiUser.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void episodesShowAndAnEpisodeOpensTheReader() throws Exception {
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), ComicDetailsActivity.class)
                .putDetailsPageParams(102).build();
        ComicDetailsActivity activity = Robolectric.buildActivity(ComicDetailsActivity.class, intent).setup().get();
        View root = activity.getWindow().getDecorView();
        RecyclerView[] list = new RecyclerView[1];
        for (int i = 0; i < 100 && (list[0] == null || list[0].getChildCount() < 3); i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 360, 640);
            shadowOf(Looper.getMainLooper()).idle();
            list[0] = activity.findViewById(R.id.detailspage_episode_list);
            Thread.sleep(50);
        }
        assertEquals("Tea for Two", ((TextView) activity.findViewById(R.id.detailspage_txt_maintitle)).getText().toString());
        assertEquals(3, list[0].getChildCount());
        View second = list[0].getChildAt(1);
        assertEquals("Episode 2", ((TextView) second.findViewById(R.id.detailspage_ep_title)).getText().toString());

        second.findViewById(R.id.detailspage_ep_content).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoolReaderActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(102, BaseIntent.getComicID(started));
        assertEquals(10202, BaseIntent.getEPID(started));
    }
}
