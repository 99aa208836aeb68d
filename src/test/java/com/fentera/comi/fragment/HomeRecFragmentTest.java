package com.fentera.comi.fragment;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fentera.comi.R;
import com.fentera.comi.activity.HomeTesting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The comic showcase: the server's areas become rows, with titles, posters and the guess-you-like rows. */
@RunWith(RobolectricTestRunner.class)
public class HomeRecFragmentTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
        // A screen's BaseActivity starts the image loader; this host is a plain FragmentActivity.
        com.fentera.comi.data.image.ComiFrescoLoader.getInstance().init(com.fentera.comi.toolbox.AppInfo.getApplicationContext());
    }

    @Test
    public void showcaseShowsAreasFromServer() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        HomeRecFragment fragment = HomeRecFragment.newInstance(1, false);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = host.findViewById(R.id.homepage_listview);
        assertTrue(HomeTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5));
        View root = host.getWindow().getDecorView();
        HomeTesting.layout(root);
        list.scrollToPosition(3);
        HomeTesting.layout(root);
        List<String> texts = HomeTesting.texts(root);
        assertTrue(texts.toString(), texts.contains("Popular now"));
        assertTrue(texts.toString(), texts.contains("Ranks"));
        // The "All comics" area (two posters a row) shows its comics' titles too.
        int all = 0;
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            HomeTesting.layout(root);
            if (HomeTesting.texts(list).contains("All comics")) {
                all = i;
                break;
            }
        }
        assertTrue(all > 0);
        list.scrollToPosition(all + 2);
        HomeTesting.layout(root);
        texts = HomeTesting.texts(list);
        int at = texts.indexOf("All comics");
        assertTrue(texts.toString(), texts.subList(at, texts.size()).contains("Office Hours"));
    }
}
