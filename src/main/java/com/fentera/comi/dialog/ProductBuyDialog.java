package com.fentera.comi.dialog;

import android.content.Context;
import android.content.Intent;

import com.fentera.comi.BaseIntent;
import com.fentera.comi.ComiIntent;
import com.fentera.comi.R;
import com.fentera.comi.activity.LoginActivity;
import com.fentera.comi.activity.RechargeActivity;
import com.fentera.comi.data.model.ProductInfo;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.event.ProductBuyEvent;
import com.fentera.comi.task.business.ProductBuyTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.ComiUser;
import com.fentera.comi.user.UserCache;
import com.fentera.comi.user.event.AccountEvent;
import com.fentera.comi.widget.dialog.HorizontalConfirmDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Asks to buy one product with coins: shows its price and the balance, buys it through
 * ProductBuyTask on the right button, and hands the result to the caller's listener. The server
 * decides: when the coins don't suffice (-1) the dialog stays open and offers the recharge page,
 * which gets the stat source and the ids of what was being bought.
 */
public class ProductBuyDialog extends HorizontalConfirmDialog {

    private final String mStatFrom;
    private long mComicID;
    private long mEpisodeID;
    private long mPostID;
    private long mThemeID;
    private ProductInfo mProduct;
    private ProductBuyTask.ProductBuyTaskListener mBuyListener;
    private boolean mBuying = false;

    public ProductBuyDialog(Context context, String statFrom) {
        super(context);
        mStatFrom = statFrom;
        setLeftBtnTitle(R.string.cancel);
        setRightBtnTitle(R.string.buy);
        setListener(new HorizontalConfirmDialogListener() {
            @Override
            public void onLeftBtnClick() {
                dismiss();
            }

            @Override
            public void onRightBtnClick() {
                ProductBuyDialog.this.onRightBtnClick();
            }
        });
    }

    /** The comic, episode, post and theme the product belongs to (0 when none). */
    public void setProductIDs(long comicId, long episodeId, long postId, long themeId) {
        mComicID = comicId;
        mEpisodeID = episodeId;
        mPostID = postId;
        mThemeID = themeId;
    }

    public void setProductBuy(ProductInfo product, int titleRes, int contentRes) {
        mProduct = product;
        setTitle(titleRes);
        setContent(contentRes);
        showPrice();
    }

    public void setBuyTaskListener(ProductBuyTask.ProductBuyTaskListener listener) {
        mBuyListener = listener;
    }

    /** While the dialog shows, the balance is the server's: the account is asked for again. */
    @Override
    protected void onStart() {
        super.onStart();
        EventCenter.register(this);
        ComiUser.queryAccountInfo();
    }

    @Override
    protected void onStop() {
        EventCenter.unregister(this);
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleEvent(AccountEvent event) {
        showPrice();
    }

    private void showPrice() {
        if (mProduct == null) {
            return;
        }
        String balance = UserCache.getCurrentValidKubi();
        showTipLabel(getContext().getString(R.string.product_buy_price_balance,
                String.valueOf(mProduct.price_kubi), TextTool.isEmpty(balance) ? "0" : balance));
    }

    /** Buys the product; with no account logged in, opens the login page instead. */
    public void onRightBtnClick() {
        if (mBuying || mProduct == null) {
            return;
        }
        String token = UserCache.getCurrentCCToken();
        if (TextTool.isEmpty(token)) {
            getContext().startActivity(new ComiIntent.Builder(getContext(), LoginActivity.class)
                    .putLoginPageParam().putStatInfo(mStatFrom, mStatFrom).build());
            return;
        }
        mBuying = true;
        startLoading();
        ProductBuyTask.buy(mProduct.product_key, token, UserCache.getCurrentUserType(),
                new ProductBuyTask.ProductBuyTaskListener() {
                    @Override
                    public void onBuyResult(ProductBuyEvent result) {
                        mBuying = false;
                        stopLoading();
                        if (result != null) {
                            onBought(result);
                        }
                        if (mBuyListener != null) {
                            mBuyListener.onBuyResult(result);
                        }
                    }
                });
    }

    private void onBought(ProductBuyEvent result) {
        if (result.mRet == ProductBuyTask.RET_SUCCESS) {
            // The server charged the price: the balance shown everywhere follows its answer.
            ComiUser.queryAccountInfo();
            mProduct.paid_state = ProductInfo.STATE_PAIDED;
        } else if (result.mRet == ProductBuyTask.RET_KUBI_NOT_ENOUGH) {
            showTip(R.string.product_buy_kubi_not_enough);
            showLink(getContext().getString(R.string.product_buy_go_recharge));
        } else if (result.mRet == ProductBuyTask.RET_TOKEN_INVALID) {
            showTip(R.string.product_buy_login_again);
        }
    }

    @Override
    protected void onLinkClick() {
        Intent intent = new ComiIntent.Builder(getContext(), RechargeActivity.class)
                .putStatInfo(mStatFrom, mStatFrom).build();
        RechargeExtras.put(intent, mComicID, mEpisodeID, mPostID, mThemeID);
        getContext().startActivity(intent);
        dismiss();
    }

    /** The recharge page reads what was being bought through BaseIntent's keys. */
    private static class RechargeExtras extends BaseIntent {
        static void put(Intent intent, long comicId, long episodeId, long postId, long themeId) {
            intent.putExtra(KEY_COMIC_ID, comicId);
            intent.putExtra(KEY_EP_ID, episodeId);
            intent.putExtra(KEY_POST_ID, postId);
            intent.putExtra(KEY_THEME_ID, themeId);
        }
    }
}
