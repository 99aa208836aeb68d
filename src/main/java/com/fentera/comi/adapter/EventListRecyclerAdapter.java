/*
 * Shows a list of events, each with a poster, a title and a time line; tapping a row opens the
 * event's web page. setEvents copies the given items into an internal list and refreshes the whole
 * view. Each bind first fills a holder with its event and then resizes the poster to the screen
 * width at a fixed aspect ratio. There is one view type only, so every position uses
 * EventItemHolder.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentera.comi.R;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.task.business.EventListTask;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.web.WebIntent;
import com.fentera.comi.web.activity.ComiWebBrowserActivity;
import com.fentera.comi.widget.ComiImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 活动列表.
 *
 */
public class EventListRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /** {@link #getItemViewType} 可能的返回值. */
    private static final int VIEW_TYPE_EVENT = 1;

    /** 宽高比. */
    private static final float POSTER_SIZE_SCALE = 2.0769f;

    /**
     * Owned copy of the events; the reference never changes and is only cleared and refilled.
     */
    private final List<EventListTask.EventItem> mEvents = new ArrayList<EventListTask.EventItem>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_TYPE_EVENT:
                return new EventItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.event_list_item, parent, false));
            default:
                // Not reached in practice, since getItemViewType returns VIEW_TYPE_EVENT for every
                // position.
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int itemType = getItemViewType(position);
        if (itemType == VIEW_TYPE_EVENT && holder instanceof EventItemHolder) {
            EventItemHolder eventHolder = (EventItemHolder) holder;
            eventHolder.setEventItem(getEventItem(position));
            // Sizing is done on every bind, after the item is set, so recycled holders also get
            // the current screen width.
            eventHolder.updateViewSize();
        }
    }

    @Override
    public int getItemCount() {
        return mEvents.size();
    }

    private EventListTask.EventItem getEventItem(int position) {
        if (position < 0 || position >= mEvents.size()) {
            return null;
        }
        return mEvents.get(position);
    }

    /**
     * The caller's list is copied, so later changes to it do not affect the adapter. Passing null
     * throws NullPointerException from addAll.
     */
    public void setEvents(List<EventListTask.EventItem> events) {
        mEvents.clear();
        mEvents.addAll(events);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return VIEW_TYPE_EVENT;
    }

    private static class EventItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener{

        @NonNull
        private final Context mContext;
        private RelativeLayout  mLayout = null;
        private ComiImageView mPoster = null;
        private TextView mTxtTitle = null;
        private TextView mTxtTime = null;
        private EventListTask.EventItem mEventItem = null;

        public EventItemHolder(View itemView) {
            super(itemView);
            this.mContext = itemView.getContext();
            mLayout = (RelativeLayout) itemView.findViewById(R.id.eventlist_item_layout);
            mPoster = (ComiImageView) itemView.findViewById(R.id.eventlist_item_poster);
            mTxtTitle = (TextView)itemView.findViewById(R.id.eventlist_item_title);
            mTxtTime = (TextView)itemView.findViewById(R.id.eventlist_item_time);

            mLayout.setOnClickListener(this);
        }

        public void setEventItem(EventListTask.EventItem ei) {
            mEventItem = ei;
            // A null item leaves the views as the previous bind left them, and clicks on the row
            // are then ignored.
            if (mEventItem != null) {
                // Precedence: a non-empty event_show_date is shown as is. Otherwise a start-end
                // range is shown, but only when both times are positive. Otherwise the text is
                // cleared.
                if (!TextTool.isEmpty(mEventItem.event_show_date)) {
                    mTxtTime.setText(mEventItem.event_show_date);
                } else if (mEventItem.event_start_time > 0 && mEventItem.event_end_time > 0) {
                    // times are in seconds
                    Date start = new Date(mEventItem.event_start_time * 1000L);
                    Date end = new Date(mEventItem.event_end_time * 1000L);
                    String format = mContext.getResources().getString(R.string.event_time_format);
                    // The pattern comes from resources and is applied in the default locale and
                    // time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat(format);

                    mTxtTime.setText(sdf.format(start) + " - " + sdf.format(end));
                } else {
                    // Cleared so a recycled row does not keep the previous event's time.
                    mTxtTime.setText("");
                }

                mTxtTitle.setText(mEventItem.event_title);
                mPoster.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(mEventItem.event_poster, 1, true));
            }
        }

        public void updateViewSize() {
            if (mPoster != null) {
                // Example: a screen width of 1080, with 10dp converting to 30px, gives a poster
                // width of 1080 - 60 = 1020 and a height of (int)(1020 / 2.0769) = 491. A
                // non-positive screen width skips resizing.
                int screenWidth = DeviceInfo.getScreenWidth();
                if (screenWidth > 0) {
                    int itemPadding = ConvertTool.convertDP2PX(10);
                    int posterWidth = screenWidth - itemPadding * 2;
                    int posterHeight = (int)(posterWidth / POSTER_SIZE_SCALE);

                    ViewGroup.LayoutParams params = mPoster.getLayoutParams();
                    // Guards against very narrow screens, where the padding could make the width
                    // or height zero or negative.
                    if (posterHeight > 0 && posterWidth > 0) {
                        params.width = posterWidth;
                        params.height = posterHeight;
                        mPoster.setLayoutParams(params);
                    }
                }
            }
        }

        @Override
        public void onClick(View v) {
            // The row only reacts when the event has a non-empty URL; the page opens with the
            // event page title and list-page stat info.
            if (mEventItem != null && !TextTool.isEmpty(mEventItem.event_url)) {
                WebIntent.Builder webIntentBuilder = new WebIntent.Builder(mContext, ComiWebBrowserActivity.class);
                webIntentBuilder.putBrowserParams(mEventItem.event_url, mContext.getText(R.string.eventpage_title));
                webIntentBuilder.putStatInfo("event_listpage", "活动列表页");
                mContext.startActivity(webIntentBuilder.build());
            }
        }
    }
}
