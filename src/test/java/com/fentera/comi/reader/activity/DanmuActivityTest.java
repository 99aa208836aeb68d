/*
 * Checks that a comment submitted through CommentTask appears as a row on the episode's
 * DanmuActivity list and can be praised, and that a blank comment is refused. send fills a
 * CommentInfo, runs the submit task on the default ComiTaskExecutor and polls through
 * ReaderTesting.waitFor until the listener stores a result code. open builds the screen's intent
 * for the same comic and episode ids. The listing test must call send before open, then wait for
 * exactly one row.
 */
package com.fentera.comi.reader.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fentera.comi.ComiIntent;
import com.fentera.comi.data.model.CommentInfo;
import com.fentera.comi.reader.R;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.CommentTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DanmuActivityTest {
    @Before
    public void setUp() throws Exception {
        ReaderTesting.setUp();
    }

    private static int send(long comicId, long epId, String text) throws Exception {
        // A one-element array lets the anonymous listener write the result code. It stays 0 until
        // onSubmitFinish runs.
        final int[] code = {0};
        CommentInfo info = new CommentInfo();
        info.comic_id = comicId;
        info.ep_id = epId;
        info.comment_txt = text;
        info.nickname = "Reader One";
        CommentTask task = new CommentTask(CommentTask.COMMENT_TASK_TYPE_SUBMIT_FROM_LIST);
        task.setCommentInfo(info);
        task.setCommentTaskListener(new CommentTask.CommentTaskListener() {
            public void onSubmitFinish(int type, int c, List<CommentInfo> list) { code[0] = c; }
            public void onObatinFinish(int type, int c, boolean isEnd, List<String> include, List<CommentInfo> list) { }
            public void onDeleteFinish(int type, int c, List<CommentInfo> list) { }
        });
        ComiTaskExecutor.defaultExecutor().execute(task);
        // A null root means each poll only idles the main looper and sleeps. A code at or below
        // COMMENT_SUBMIT_FINISH_TO_DB does not end the wait. The boolean result is ignored, so on
        // timeout the last stored code is returned.
        ReaderTesting.waitFor(null, () -> code[0] > CommentTask.COMMENT_SUBMIT_FINISH_TO_DB);
        return code[0];
    }

    private static DanmuActivity open(long comicId, long epId) {
        Intent intent = new ComiIntent.Builder(RuntimeEnvironment.getApplication(), DanmuActivity.class)
                .putReaderPageParams(comicId, epId, null, null, "other", 0).build();
        // setup() takes the activity through create, start, resume and visible before it is
        // returned.
        return Robolectric.buildActivity(DanmuActivity.class, intent).setup().get();
    }

    @Test
    public void sentDanmakuIsListedAndPraised() throws Exception {
        assertEquals(CommentTask.COMMENT_SUBMIT_FINISH_TO_SERVER, send(102, 10201, "What a twist"));
        DanmuActivity activity = open(102, 10201);
        RecyclerView list = activity.findViewById(R.id.activity_danmu_recyclerview);
        View root = activity.getWindow().getDecorView();
        // Passing the decor view makes each poll measure and lay it out at 360x640. Without a
        // layout the RecyclerView attaches no child rows.
        assertTrue(ReaderTesting.waitFor(root, () -> list.getChildCount() == 1));
        View row = list.getChildAt(0);
        assertEquals("What a twist", ((TextView) row.findViewById(R.id.danmu_txt)).getText().toString());
        assertEquals("0", ((TextView) row.findViewById(R.id.danmu_praise_txt)).getText().toString());

        // The count is read straight after the click, with no looper pass, so the praise must
        // update the row during the click itself.
        row.findViewById(R.id.layout_danmu_praise).performClick();
        assertEquals("1", ((TextView) row.findViewById(R.id.danmu_praise_txt)).getText().toString());
    }

    @Test
    public void anEmptyDanmakuIsRefused() throws Exception {
        assertEquals(CommentTask.COMMENT_SUBMIT_FAIL_TO_SERVER, send(102, 10201, " "));
    }
}
