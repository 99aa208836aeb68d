/*
 * Footer row for a RecyclerView list that switches between a prompt, a loading spinner, a
 * tap-to-retry message, a blank placeholder and an end marker. Each set method resets mRetry and
 * toggles the loading layout against the end layout, so the most recent call alone decides what
 * the row shows. A click on the row reaches the registered IListLoadingListener only while the
 * retry state is active.
 */
package com.fentera.comi.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentera.comi.R;

public class ListLoadingHolder extends RecyclerView.ViewHolder {

    private ProgressBar mLoadingProgree;
    private TextView mLoadingTxt;
    private View mLayoutEnd;
    private View mLayoutLoading;

    private IListLoadingListener mListListener;

    /**
     * True only from setRetry until the next state call; the click handler reads it so taps in
     * other states do nothing.
     */
    private boolean mRetry = false;

    public interface  IListLoadingListener{
        void onRetry();
    }

    public ListLoadingHolder(View itemView) {
        super(itemView);

        mLoadingProgree = (ProgressBar) itemView.findViewById(R.id.list_loading_progress);
        mLoadingTxt = (TextView) itemView.findViewById(R.id.list_loading_txt);
        mLayoutEnd = itemView.findViewById(R.id.list_bottom_end_layout);
        mLayoutLoading = itemView.findViewById(R.id.list_loading_layout);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both checks matter: taps outside the retry state are ignored, and in the retry
                // state a tap with no listener set does nothing.
                if (mRetry && mListListener != null) {
                    mListListener.onRetry();
                }
            }
        });
    }

    /**
     * Text shown and spinner GONE, so the spinner frees its space, unlike setRetry, which hides it
     * with INVISIBLE.
     */
    public void setLoadMore(){
        mRetry = false;
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutEnd.setVisibility(View.GONE);
        // findViewById returns null for ids missing from the inflated layout, so these checks let
        // layouts without the text or spinner still use this setter.
        if (mLoadingTxt != null) {
            mLoadingTxt.setText(R.string.post_pull_to_refresh);
            mLoadingTxt.setVisibility(View.VISIBLE);
        }
        if (mLoadingProgree != null) {
            mLoadingProgree.setVisibility(View.GONE);
        }
    }

    /**
     * Only state that shows both the loading text and the spinner.
     */
    public void setLoading(){
        mRetry = false;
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

    public void setRetry(){
        mRetry = true;
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutEnd.setVisibility(View.GONE);
        if (mLoadingTxt != null) {
            mLoadingTxt.setText(R.string.list_retry_txt);
            mLoadingTxt.setVisibility(View.VISIBLE);
        }
        if (mLoadingProgree != null) {
            // INVISIBLE rather than GONE, so the spinner still takes up its space in the layout.
            mLoadingProgree.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Keeps the loading layout visible but hides its text and spinner; both stay INVISIBLE, so
     * their space is kept.
     */
    public void setEmpty(){
        mRetry = false;
        mLayoutLoading.setVisibility(View.VISIBLE);
        mLayoutEnd.setVisibility(View.GONE);
        mLoadingTxt.setVisibility(View.INVISIBLE);
        mLoadingProgree.setVisibility(View.INVISIBLE);
    }

    /**
     * Swaps to the end layout; the text and spinner are left as they were.
     */
    public void setEnd(){
        mRetry = false;
        mLayoutLoading.setVisibility(View.GONE);
        mLayoutEnd.setVisibility(View.VISIBLE);
    }

    public void setListListener(IListLoadingListener listListener) {
        mListListener = listListener;
    }
}
