package com.fentera.comi.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.function.BooleanSupplier;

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

    /** Lays the page out at 360x640 and runs the main looper while background work runs, until the condition holds (5 s at most). */
    private static void waitFor(View root, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 360, 640);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    private static ComicDetailsActivity open(long comicId) {
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), ComicDetailsActivity.class)
                .putDetailsPageParams(comicId).build();
        return Robolectric.buildActivity(ComicDetailsActivity.class, intent).setup().get();
    }

    private static String texts(View view) {
        StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() + "|" : "");
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    @Test
    public void episodesShowAndAnEpisodeOpensTheReader() throws Exception {
        ComicDetailsActivity activity = open(102);
        RecyclerView[] list = new RecyclerView[1];
        waitFor(activity.getWindow().getDecorView(), () -> (list[0] = activity.findViewById(R.id.detailspage_episode_list)) != null
                && list[0].getChildCount() >= 3);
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

    @Test
    public void theInfoTabRecommendsOtherComicsOfTheSameCategories() throws Exception {
        ComicDetailsActivity activity = open(102);   // Tea for Two: Romance, Daily life
        View root = activity.getWindow().getDecorView();
        TextView[] info = new TextView[1];
        waitFor(root, () -> {
            for (View v : root.getTouchables()) {
                info[0] = v instanceof TextView && "Info".contentEquals(((TextView) v).getText()) ? (TextView) v : info[0];
            }
            return info[0] != null;
        });
        info[0].performClick();
        waitFor(root, () -> activity.findViewById(R.id.comicinfo_rec_posters) != null);
        String shown = texts(activity.findViewById(R.id.comicinfo_rec_posters));
        assertTrue(shown, shown.contains("Office Hours"));   // Daily life too
        assertFalse(shown, shown.contains("Tea for Two"));
    }
}
