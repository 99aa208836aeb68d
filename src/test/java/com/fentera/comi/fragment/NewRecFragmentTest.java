/*
 * Robolectric tests host NewRecFragment in a plain FragmentActivity through HomeTesting, lay out
 * its RecyclerView, and check what the rows show and which activity each tap starts. The private
 * helpers share one pattern. row scrolls position by position until a bound holder matches a
 * predicate. shown reads a child's visibility. opened pops the next started intent from the host's
 * shadow. Each opened call consumes one started activity, so after a click it reads that click's
 * activity only if earlier starts were already read.
 */
package com.fentera.comi.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.activity.HomeTesting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.Predicate;

/** The new-rec feed: the server's first page becomes rows (episodes, comics, authors, events) that open their pages; praise. */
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
        FragmentActivity host = HomeTesting.host(NewRecFragment.newInstance(0, null), R.id.new_rec_recyclerview);
        RecyclerView list = host.findViewById(R.id.new_rec_recyclerview);
        View root = host.getWindow().getDecorView();
        // Lays out the whole decor view so the list binds its visible rows before their texts are
        // collected; without a layout pass the RecyclerView may hold no children.
        HomeTesting.layout(root);
        List<String> texts = HomeTesting.texts(list);
        // The message is the full text list, so a failure shows what the feed actually rendered.
        assertTrue(texts.toString(), texts.toString().contains("Office Hours"));
        // the first entrance (type 21) opens the anime recommendations
        ((View) host.findViewById(R.id.entrance_title).getParent().getParent()).performClick();
        assertTrue(opened(host).endsWith("AnimeRecActivity"));
    }

    /**
     * Walks adapter positions from 0, scrolling and laying out each so its holder exists, and
     * returns the first row view that contains new_rec_item_all and satisfies match. Null holders
     * and rows without that id are skipped. If nothing matches, the AssertionError fails the test.
     * Because it scrolls, a view returned earlier may be recycled by a later call.
     */
    private static View row(FragmentActivity host, RecyclerView list, Predicate<View> match) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // scrollToPosition alone binds nothing; the layout pass below makes the holder for
            // position i available.
            list.scrollToPosition(i);
            HomeTesting.layout(host.getWindow().getDecorView());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (holder != null && holder.itemView.findViewById(R.id.new_rec_item_all) != null && match.test(holder.itemView)) {
                return holder.itemView;
            }
        }
        throw new AssertionError("no such row");
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden; a row without the id
     * makes findViewById return null and this throws.
     */
    private static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Takes and removes the next intent from the host's shadow queue and returns its component's
     * short class name; if no activity was started the intent is null, the call throws, and the
     * test fails.
     */
    private static String opened(FragmentActivity host) {
        Intent intent = shadowOf(host).getNextStartedActivity();
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void rowsOpenPagesAndPraiseCounts() throws Exception {
        FragmentActivity host = HomeTesting.host(NewRecFragment.newInstance(0, null), R.id.new_rec_recyclerview);
        RecyclerView list = host.findViewById(R.id.new_rec_recyclerview);

        // An episode row: praise it once, then its post area opens the comic's post list.
        View episode = row(host, list, v -> shown(v, R.id.new_rec_praise_area));
        // The first row with a visible praise area is the episode row, and its count starts at 0.
        assertEquals("0", ((TextView) episode.findViewById(R.id.new_rec_praise_txt)).getText().toString());
        episode.findViewById(R.id.new_rec_praise_area).performClick();
        // The praise updates asynchronously, so every poll looks the row up again, because the
        // view held in episode may have been rebound meanwhile.
        assertTrue(HomeTesting.waitFor(() -> "1".contentEquals(((TextView) row(host, list, v -> shown(v, R.id.new_rec_praise_area))
                .findViewById(R.id.new_rec_praise_txt)).getText())));
        episode = row(host, list, v -> shown(v, R.id.new_rec_praise_area));
        // After one praise the area keeps no click listener, so the same row cannot be praised
        // twice.
        assertFalse(episode.findViewById(R.id.new_rec_praise_area).hasOnClickListeners());
        episode.findViewById(R.id.new_rec_post_area).performClick();
        assertTrue(opened(host).endsWith("PostListActivity"));

        // A comic row is told apart by a visible title together with a hidden praise area.
        View comic = row(host, list, v -> shown(v, R.id.new_rec_item_title) && !shown(v, R.id.new_rec_praise_area));
        comic.findViewById(R.id.new_rec_item_poster_click_view).performClick();
        assertTrue(opened(host).endsWith("ComicDetailsActivity"));

        // An author row is the one whose new_rec_item_all exists but is not visible, since row()
        // already requires the id to be present.
        View author = row(host, list, v -> !shown(v, R.id.new_rec_item_all));
        // The position is saved now because later row() calls scroll and may hand this view to
        // another position.
        int authorAt = list.getChildAdapterPosition(author);
        author.findViewById(R.id.new_rec_item_poster_click_view).performClick();
        assertTrue(opened(host).endsWith("UserHomePageActivity"));

        // Matching on the "All events" text finds the event row wherever it sits in the feed.
        View event = row(host, list, v -> "All events".contentEquals(((TextView) v.findViewById(R.id.new_rec_item_all)).getText()));
        assertTrue(event.findViewById(R.id.new_rec_item_all).isShown());
        event.findViewById(R.id.new_rec_item_all).performClick();
        assertTrue(opened(host).endsWith("EventListActivity"));

        // the event row's holder, reused for the author row, shows the author's own name
        RecyclerView.ViewHolder holder = list.getChildViewHolder(event);
        // Binding the event row's holder to the author position checks that the author binding
        // overwrites the subtitle set by the event binding.
        list.getAdapter().bindViewHolder(holder, authorAt);
        assertEquals("Mina Hart", ((TextView) holder.itemView.findViewById(R.id.new_rec_item_subtitle)).getText().toString());
    }

    @Test
    public void aCommunityPostShowsAsAPostRowThatOpensIt() throws Exception {
        // The post is sent from a logged-in VIP account. The listener only records the event code
        // that PostTask reports.
        com.fentera.comi.activity.PayTesting.setUp();
        com.fentera.comi.activity.PayTesting.loginVip();
        com.fentera.comi.data.model.PostInfo.PostRich text = new com.fentera.comi.data.model.PostInfo.PostRich();
        text.content_type = "text";
        text.text = "It naps through the whole episode";
        // A one-element array lets the anonymous listener write a value that the test thread then
        // polls.
        int[] sent = {0};
        com.fentera.comi.task.business.PostTask.sendPost("irrigation", 0, 0, 0, "Dragon naps", java.util.Collections.singletonList(text), null,
                new com.fentera.comi.task.business.PostTask.AbstractPostTaskListener() {
                    @Override
                    public void onSendPosts(int eventCode, int reviewStatus, List<com.fentera.comi.data.model.PostInfo> posts, List<com.fentera.comi.data.model.UserInfo> users) {
                        sent[0] = eventCode;
                    }
                }, null, null, null);
        // The feed is built only after the listener reports 499, so the first page the fragment
        // requests already includes the new post.
        assertTrue(HomeTesting.waitFor(() -> sent[0] == 499));

        FragmentActivity host = HomeTesting.host(NewRecFragment.newInstance(0, null), R.id.new_rec_recyclerview);
        RecyclerView list = host.findViewById(R.id.new_rec_recyclerview);
        View post = null;
        // Stops at the first bound row containing new_rec_post_layout. If none exists, post stays
        // null and the next line throws.
        for (int i = 0; post == null && i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            HomeTesting.layout(host.getWindow().getDecorView());
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            post = holder == null ? null : holder.itemView.findViewById(R.id.new_rec_post_layout);
        }
        // the row shows the post's title and text, and a tap on them opens the post
        assertTrue(post.getHeight() > 0);
        assertTrue(HomeTesting.texts(post).toString(), HomeTesting.texts(post).containsAll(java.util.Arrays.asList("Dragon naps", "It naps through the whole episode")));
        post.performClick();
        assertTrue(opened(host).endsWith("PostDetailActivity"));
    }
}
