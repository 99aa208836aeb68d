/*
 * Feeds a list of recharge rows: an optional banner row, one row with the current account's name
 * and balance, rows that each hold two recharge cards, then a prompt text row and a spacer row at
 * the end. setResult turns a page result into banner wrappers and resets the loading flag.
 * getCount and getItemViewType derive the row layout from the same banner and card counts, and
 * getView fills a recycled or new view for each row type. Card clicks, and taps on banners whose
 * action selects a card, both reach the single RechargeListAdapterListener.
 */
package com.fentera.comi.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.model.BaseContent;
import com.fentera.comi.data.model.RechargeCardInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.task.business.RechargePageTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.model.ComiAccountInfo;
import com.fentera.comi.view.PlaceHolder;
import com.fentera.comi.view.RechargeCardItemView;
import com.fentera.comi.widget.BannerView;

import java.util.ArrayList;
import java.util.List;

public class RechargeListAdapter extends BaseAdapter {

    /**
     * Row types returned by getItemViewType; they must stay within 0 to getViewTypeCount() - 1.
     */
    private static final int ITEM_TYPE_BANNER     = 0;
    private static final int ITEM_TYPE_WEALTH     = 1;
    private static final int ITEM_TYPE_CARD             = 2;
    private static final int ITEM_TYPE_END_TIP    = 3;
    private static final int ITEM_PLACEHOLDER     = 4;

    private Context                              mContext;
    /**
     * Built by setResult from the result's banner_list; null when there is no result or no banner
     * list, and an empty list counts the same as null for the row layout.
     */
    private List<RechargeBanner>                 mBanners;

    private RechargePageTask.RechargePageResult  mResult;

    /**
     * Read by WealthItemView.updateWealth to show the loading image instead of the balance;
     * setResult sets it back to false.
     */
    private boolean mIsLoadingWealth = false;

    private RechargeListAdapterListener          mListener;

    /**
     * Decides the spacer row height: the bind-tip dimension when true, zero pixels otherwise.
     */
    private boolean                              mIsShowBindTip = false;

    public RechargeListAdapter(Context context){
        mContext = context;
    }

    /**
     * Rebuilds the banner wrappers from the result and clears the loading flag; like the other
     * setters it only stores state, which is read the next time the list asks for its count and
     * views.
     */
    public void setResult(RechargePageTask.RechargePageResult result){
        this.mResult = result;
        this.mIsLoadingWealth = false;

        mBanners = null;
        if(mResult != null && mResult.banner_list != null){
            mBanners = new ArrayList<>();

            for(BaseContent baseContent : mResult.banner_list){
                mBanners.add(new RechargeBanner(baseContent));
            }
        }else{
            mBanners = null;
        }
    }

    /**
     * True only for a result with at least one banner, the same case in which getCount adds the
     * banner row.
     */
    public boolean haveBannerList(){
        return mResult != null && mBanners != null  && mBanners.size() > 0;
    }

    public void setIsLoadingWealth(boolean isLoadingWealth){
        this.mIsLoadingWealth = isLoadingWealth;
    }

    public void setIsShowBindTip(boolean isShowBindTip){
        this.mIsShowBindTip = isShowBindTip;
    }

    public void setListener(RechargeListAdapterListener listener){
        this.mListener = listener;
    }

    @Override
    public int getCount(){
        // Starts with the wealth row alone, which is also the whole list when no result is set.
        int count = 1;

        if(mResult != null){
            if(mBanners != null && mBanners.size() > 0){
                // baner + wealth
                count = 2;
            }

            // Cards sit two per row; Math.round rounds half up, so an odd count gets a last
            // half-filled row, e.g. 5 cards give 2.5 and so 3 rows.
            if(mResult.cards != null){
                // two cards per row
                count += Math.round((float)mResult.cards.size()/(float)2);

                // Example: banners present and 5 cards give 2 + 3 + 2 = 7 rows, with position 0
                // banner, 1 wealth, 2 to 4 cards, 5 tip and 6 spacer.
                if(mResult.cards.size() > 0){
                    // tip + placeholder
                    count += 2;
                }
            }
        }

        return count;
    }

    @Override
    public int getItemViewType(int position){
        // The first one or two positions are the header rows, decided by the same banner test as
        // getCount so both agree on the layout.
        if(mBanners != null && mBanners.size() > 0){
            if(position == 0){
                return ITEM_TYPE_BANNER;
            }else if(position == 1){
                return ITEM_TYPE_WEALTH;
            }
        }else{
            if(position == 0){
                return ITEM_TYPE_WEALTH;
            }
        }

        // Only reached past the header rows, which exist only when a result is set, since getCount
        // returns 1 without one. The last two positions are the spacer and the tip; every other
        // position is a card row.
        if(mResult.cards != null && mResult.cards.size() > 0){
            if(position == getCount() - 1){
                return ITEM_PLACEHOLDER;
            }

            if(position == getCount() - 2){
                return ITEM_TYPE_END_TIP;
            }
        }

        return ITEM_TYPE_CARD;
    }

    @Override
    public Object getItem(int position){
        // Rows are filled from mResult directly in getView, so no item object is exposed.
        return null;
    }

    @Override
    public long getItemId(int position){
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        // Each branch reuses convertView only when it is already the view class for that row type;
        // otherwise it creates a new view and returns that instead.
        int itemType = getItemViewType(position);

        switch (itemType){
            case ITEM_TYPE_BANNER:
            {
                BannerView bannerView;
                if(convertView instanceof BannerView){
                    bannerView = (BannerView) convertView;
                }else{
                    bannerView = new BannerView(mContext, "RechargeListAdapter", false);
                    convertView = bannerView;
                }

                if(mBanners != null){
                    bannerView.updateBaseContentBanners(mBanners, 3, new StatInfo("recharge", "充值"));
                    bannerView.updateViewSize(2.0769f);
                }

            }
            break;

            case ITEM_TYPE_WEALTH:
            {
                WealthItemView wealthItemView;

                if (convertView instanceof WealthItemView) {
                    wealthItemView = (WealthItemView) convertView;
                } else {
                    wealthItemView = new WealthItemView(mContext);
                    convertView = wealthItemView;
                }

                // With no signed-in account both values are null, and updateWealth shows the
                // placeholder text for each.
                ComiAccountInfo accountInfo = UserCache.getCurrentAccount();
                if(accountInfo == null){
                    wealthItemView.updateWealth(null, null);
                }else{
                    wealthItemView.updateWealth(accountInfo.mUserName, UserCache.getCurrentValidKubi());
                }
            }
            break;

            case ITEM_TYPE_CARD:
            {
                RechargeCardItemView cardItemView;

                if (convertView instanceof RechargeCardItemView) {
                    cardItemView = (RechargeCardItemView) convertView;
                } else {
                    cardItemView = new RechargeCardItemView(mContext);
                    convertView = cardItemView;
                }

                RechargeCardInfo leftCardInfo = null;
                RechargeCardInfo rightCardInfo = null;

                if(mResult != null && mResult.cards != null){
                    // Maps the row back to a card index by removing the header rows and taking two
                    // cards per row; e.g. with banners, position 4 gives cards 4 and 5.
                    int index = 0;
                    if(mBanners != null && mBanners.size() > 0){
                        // banner + wealth
                        index = (position - 2) * 2;
                    }else{
                        // wealth
                        index = (position - 1) * 2;
                    }

                    // The bounds checks leave a side null when there is no card for it, such as
                    // the right side of the last row for an odd card count.
                    if(index < mResult.cards.size() && index >= 0){
                        leftCardInfo = mResult.cards.get(index);
                    }

                    index++;
                    if(index < mResult.cards.size() && index >= 0){
                        rightCardInfo = mResult.cards.get(index);
                    }
                }

                // The shared listener is set on every bind, so a reused view also forwards its
                // clicks through this adapter.
                cardItemView.setListener(mCardItemListener);
                cardItemView.updateCardInfo(leftCardInfo, rightCardInfo);
            }
            break;

            case ITEM_TYPE_END_TIP:
            {
                // Inflated only when nothing is passed for reuse, since the list hands this branch
                // views of the same row type; the text is set only if the root view is a TextView.
                if (null == convertView) {
                    LayoutInflater inflater = LayoutInflater.from(mContext);
                    convertView = inflater.inflate(R.layout.recharge_item_tip_view, parent, false);
                }

                if(null != convertView && convertView instanceof TextView){
                    TextView mTvTip = (TextView)convertView;
                    if (null != mResult) {
                        mTvTip.setText(mResult.prompt);
                    }else {
                        mTvTip.setText(null);
                    }
                }
            }
            break;

            case ITEM_PLACEHOLDER:
            {
                PlaceHolder placeHolder;

                if(convertView instanceof  PlaceHolder){
                    placeHolder = (PlaceHolder)convertView;
                }else{
                    placeHolder = new PlaceHolder(mContext);
                    convertView = placeHolder;
                }

                if(mIsShowBindTip){
                    placeHolder.setHeightDimens(R.dimen.recharge_bind_tip_layout_height);
                }else{
                    placeHolder.setHeightPixel(0);
                }
            }
            break;
        }

        return convertView;
    }

    /**
     * Forwards a card click to the outer listener, doing nothing when none is set.
     */
    private RechargeCardItemView.IRechargeCardItemListener mCardItemListener = new RechargeCardItemView.IRechargeCardItemListener() {
        @Override
        public void onCardItemClick(RechargeCardInfo cardInfo) {
            if(mListener != null){
                mListener.onProductItemClick(cardInfo);
            }
        }
    };

    @Override
    public int getViewTypeCount(){
        // Matches the five row type constants 0 to 4; ListView keeps a separate pool of recycled
        // views for each type.
        return 5;
    }

    /**
     * Inner rather than static, so updateWealth can read the adapter's mIsLoadingWealth flag.
     */
    public class WealthItemView extends RelativeLayout{

        @BindView(R.id.recharge_tv_nickname)  TextView  mTvNickname;
        @BindView(R.id.recharge_tv_avail_wealth) TextView  mTvWealth;
        @BindView(R.id.recharge_wealth_iv_loading) ImageView mIvLoading;

        public WealthItemView(Context context) {
            super(context);

            initView(context);
        }

        public WealthItemView(Context context, AttributeSet attrs) {
            super(context, attrs);

            initView(context);
        }

        /**
         * Inflates the layout into this view itself and then binds the three fields, so they are
         * set once construction ends.
         */
        private void initView(Context context){
            LayoutInflater inflater = LayoutInflater.from(context);
            inflater.inflate(R.layout.recharge_wealth_item_view, this);
            ButterKnife.bind(this);
        }

        void updateWealth(String nickName, String wealth){

            // An empty name or balance is shown as "--" in the same formatted string.
            if(TextTool.isEmpty(nickName)){
                mTvNickname.setText(getResources().getString(R.string.recharge_item_nickname, "--"));
            }else{
                mTvNickname.setText(getResources().getString(R.string.recharge_item_nickname, nickName));
            }

            if(TextTool.isEmpty(wealth)){
                mTvWealth.setText(getResources().getString(R.string.recharge_item_wealth, "--"));
            }else{
                mTvWealth.setText(getResources().getString(R.string.recharge_item_wealth, wealth));
            }

            // Only one of the balance text and the loading image is visible at a time.
            if(mIsLoadingWealth){
                mTvWealth.setVisibility(GONE);
                mIvLoading.setVisibility(VISIBLE);
            }else{
                mTvWealth.setVisibility(VISIBLE);
                mIvLoading.setVisibility(GONE);
            }

        }
    }

    public interface RechargeListAdapterListener {
        void onProductItemClick(RechargeCardInfo cardInfo);
    }

    /**
     * Inner class, so each banner's action can reach this adapter's current result and listener.
     */
    public class RechargeBanner extends BaseContent{

        public RechargeBanner(BaseContent baseContent) {
            super(baseContent);
        }

        @Override
        public boolean handleAction(){
            switch (getActionType()){
                case 18:    // 充值
                {
                    // Action type 18 looks up a card by id; nothing happens unless there is an
                    // action string, a card list and a listener.
                    if(!TextTool.isEmpty(content_action) && mResult != null && mResult.cards != null && mListener != null) {
                        // 188_12
                        String[] strs = content_action.split("_");
                        String cardId = null;
                        if(strs.length > 0){
                            cardId = strs[0];
                        }

                        // Only the first card with a matching id is reported.
                        for(RechargeCardInfo cardInfo : mResult.cards) {
                            if (TextTool.isSame(cardInfo.card_id, cardId)) {
                                mListener.onProductItemClick(cardInfo);
                                break;
                            }
                        }
                    }
                }
                break;
            }

            // Returns true for every action type, including ones the switch does not handle.
            return true;
        }
    }
}
