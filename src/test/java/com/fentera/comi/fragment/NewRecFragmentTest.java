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

/** The new-rec feed: the server's first page becomes rows (episodes, comics, authors, events). */
@RunWith(RobolectricTestRunner.class)
public class NewRecFragmentTest {
    @Before
    public void setUp() throws Exception {
        HomeTesting.setUp();
        // A screen's BaseActivity starts the image loader; this host is a plain FragmentActivity.
        com.fentera.comi.data.image.ComiFrescoLoader.getInstance().init(com.fentera.comi.toolbox.AppInfo.getApplicationContext());
    }

    @Test
    public void feedShowsFirstPage() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        NewRecFragment fragment = NewRecFragment.newInstance(0, null);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        RecyclerView list = host.findViewById(R.id.new_rec_recyclerview);
        assertTrue(HomeTesting.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 5));
        View root = host.getWindow().getDecorView();
        HomeTesting.layout(root);
        List<String> texts = HomeTesting.texts(list);
        assertTrue(texts.toString(), texts.toString().contains("Office Hours"));
    }
}
