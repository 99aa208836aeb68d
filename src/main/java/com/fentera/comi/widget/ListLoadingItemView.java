/*
 * Footer row for a paged list that switches between loading, retry, empty, pull-tip and end states
 * by toggling the visibility of views inflated from list_loading_view. Each state setter also sets
 * or clears mRetry. The one click listener on the whole row calls the listener's onRetry only
 * while the retry state is showing.
 */
package com.fentera.comi.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.R;

/**
 * List loading item view
 *
 */
public class ListLoadingItemView extends RelativeLayout {

    /**
     * Receives the retry callback. When it is null, taps do nothing.
     */
    private IListLoadingItemListener mListListener = null;

    private ProgressBar mLoadingProgree = null;

    private TextView    mLoadingTxt = null;

    private View        mLayoutLoading = null;
    private View        mLayoutEnd = null;

    /**
     * True only from setRetry until the next other state setter, and gates tap-to-retry.
     */
    private boolean     mRetry = false;

    public interface IListLoadingItemListener {
        public void onRetry();
    }

    public ListLoadingItemView(Context context) {
        super(context);
        initView(context);
    }

    public ListLoadingItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * Set the view to loading state
     *
     */
    public void setLoading() {

        // Clearing mRetry means a tap while loading does not start another retry.
        mRetry = false;

        // Set the loading views
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutEnd.setVisibility(View.GONE);

        if (mLoadingTxt != null) {
            mLoadingTxt.setText(R.string.list_loading_txt);
            mLoadingTxt.setVisibility(View.VISIBLE);
        }
        if (mLoadingProgree != null) {
            mLoadingProgree.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Set the view to be retry state
     *
     */
    public void setRetry() {

        mRetry = true;

        // Set the loading views
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutEnd.setVisibility(View.GONE);

        if (mLoadingTxt != null) {
            mLoadingTxt.setText(R.string.list_retry_txt);
            mLoadingTxt.setVisibility(View.VISIBLE);
        }
        // INVISIBLE rather than GONE keeps the spinner's space, so the text does not shift.
        if (mLoadingProgree != null)
            mLoadingProgree.setVisibility(View.INVISIBLE);
    }


    /**
     * Set the view to be empty
     *
     */
    public void setEmpty() {

        mRetry = false;

        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutEnd.setVisibility(View.GONE);

        // These setters use the text and progress views without null checks, so the layout must
        // supply both.
        mLoadingTxt.setVisibility(View.INVISIBLE);
        mLoadingProgree.setVisibility(View.INVISIBLE);
    }

    public void setScrollTip() {

        mRetry = false;

        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutEnd.setVisibility(View.GONE);

        mLoadingTxt.setVisibility(View.VISIBLE);
        mLoadingProgree.setVisibility(View.INVISIBLE);
        mLoadingTxt.setText(R.string.post_pull_to_refresh);
    }

    public void setEnd() {
        mRetry = false;

        // The end state hides the loading layout entirely and shows the end layout instead.
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutEnd.setVisibility(View.VISIBLE);
    }

    /**
     * Set the listener listen list action
     *
     * @param listListener    The listener
     */
    public void setListListener(IListLoadingItemListener listListener) {
        mListListener    = listListener;
    }

    /**
     * Init the view
     *
     * @param context    The context
     */
    private void initView(Context context) {
        // Inflating with this view as root attaches the layout to it and returns it, so the click
        // listener below covers the whole row.
        View rootView = LayoutInflater.from(context).inflate(R.layout.list_loading_view, this);

        mLoadingProgree = (ProgressBar) rootView.findViewById(R.id.list_loading_progress);
        mLoadingTxt = (TextView)rootView.findViewById(R.id.list_loading_txt);
        mLayoutLoading = rootView.findViewById(R.id.list_loading_layout);
        mLayoutEnd = rootView.findViewById(R.id.list_bottom_end_layout);

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap acts only in the retry state and only when a listener is set.
                if (mRetry == true && mListListener != null)
                    mListListener.onRetry();
            }
        });
    }
}
