/*
 * Shows a list of events fetched in the background, switching one screen area between a loading
 * view, an error view and the list. onCreate binds the views, applies an optional title from the
 * intent, attaches the adapter and hands an EventListTask to the shared executor with this
 * activity as its listener. The task answers through onGetEventList or onGetEventListFail. From
 * the error view, reload starts a new task and returns to the loading state.
 */
package com.fentera.comi.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.R;
import com.fentera.comi.adapter.EventListRecyclerAdapter;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.EventListTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.view.ErrorView;
import com.fentera.comi.view.LoadingView;
import com.fentera.comi.widget.ComiTitleBar;

import java.util.List;

public class EventListActivity extends BaseActivity implements EventListTask.EventListTaskListener{
    @BindView(R.id.eventlist_title)
    ComiTitleBar mComiTitleBar;

    @BindView(R.id.eventlist_loading)
    LoadingView mLoadingView;
    @BindView(R.id.eventlist_error)
    ErrorView mErrorView;
    @BindView(R.id.eventlist_recyclerview)
    RecyclerView mRecyclerView;

    /**
     * Created in onCreate before any task starts, so onGetEventList can fill it without a null
     * check.
     */
    private EventListRecyclerAdapter mAdapter = null;

    /**
     * Each reload click builds a new task rather than reusing the first one, and sends results to
     * this activity just as onCreate does.
     */
    private final ErrorView.ErrorViewListener mErrorViewLis = new ErrorView.ErrorViewListener() {
        @Override
        public void onReloadClick() {
            EventListTask task = new EventListTask();
            task.setListener(EventListActivity.this);
            ComiTaskExecutor.defaultExecutor().execute(task);
            showLoading();
        }
    };

    private final ComiTitleBar.IComiTitleBarListener mTitleBarLis = new ComiTitleBar.IComiTitleBarListener() {
        @Override
        public void onTitleBarBackClick() {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventlist);
        ButterKnife.bind(this);

        // Hides the list and error view until the first task reports back.
        showLoading();

        // The layout's own title is kept unless the intent carries a non-empty one.
        String title = BaseIntent.getPageTitle(getIntent());
        if (!TextTool.isEmpty(title)) {
            mComiTitleBar.setTitle(title);
        }
        mComiTitleBar.setTitleBarListener(mTitleBarLis);

        mAdapter = new EventListRecyclerAdapter();

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mAdapter);

        // The reload listener is set before the first load, so a failure from that load already
        // offers a working retry.
        mErrorView.setErrorViewListener(mErrorViewLis);
        // load the event list with this activity as the listener
        EventListTask task = new EventListTask();
        task.setListener(this);
        ComiTaskExecutor.defaultExecutor().execute(task);
    }

    /**
     * This method and the two below each leave exactly one of the three views visible, so state
     * changes never overlap.
     */
    private void showContent() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
    }

    private void showLoading() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void showError() {
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
    }

    @Override
    public void onGetEventList(List<EventListTask.EventItem> eventItems) {
        mAdapter.setEvents(eventItems);
        showContent();
    }

    @Override
    public void onGetEventListFail() {
        showError();
    }

}
