/*
 * Shows one labeled row of a user's profile info, with the title on the left and a value on the
 * right whose text and style depend on the info's usage field. For the "weibo" usage, desc packs a
 * display name and a URL separated by "|". setOtherInfo splits it for display, and handleClick
 * splits it again to open the profile in the matching app, falling back to the URL in a browser. A
 * linked scroll listener can veto clicks, and setLineVisible toggles the divider.
 */
package com.fentera.comi.view.user;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.task.business.UserHomePageTask;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.view.interfaces.AbstractLinkageScrollListener;
import com.fentera.skin.manager.loader.SkinManager;

public class UserInfoView extends RelativeLayout {
    private static final String TAG = "UserInfoView";

    @BindView(R.id.author_info_txt_left)
    TextView         mTxtLeft;

    @BindView(R.id.author_info_txt_right)
    TextView         mTxtRight;

    @BindView(R.id.author_info_line)
    View             mImgLine;

    /**
     * Info from the last setOtherInfo; clicks are ignored while it is null.
     */
    private UserHomePageTask.UserOtherInfo mOtherInfo = null;
    private AbstractLinkageScrollListener mLinkageLis = null;

    public UserInfoView(Context context) {
        super(context);
        initView(context);
    }

    public UserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.user_info_view, this);
        ButterKnife.bind(this);
    }

    /**
     * Uses GONE rather than INVISIBLE, so a hidden divider takes no space.
     */
    public void setLineVisible(boolean isVisible) {
        mImgLine.setVisibility(isVisible ? VISIBLE : GONE);
    }

    public void setOtherInfo(UserHomePageTask.UserOtherInfo otherInfo) {
        mOtherInfo = otherInfo;

        // A null info leaves the previous texts in place.
        if (null != mOtherInfo && null != getResources()) {
            mTxtLeft.setText(mOtherInfo.title);
            if ("weibo".equals(mOtherInfo.usage)) {
                String wName = null;
                String wUrl = null;
                if (!TextTool.isEmpty(mOtherInfo.desc)) {
                    // desc is "name|url"
                    String[] infos = mOtherInfo.desc.split("\\|");
                    if (infos.length > 0) {
                        wName = infos[0];
                        if (!TextTool.isEmpty(wName) && !wName.startsWith("@")) {
                            wName = "@" + wName;
                        }
                    }
                    if (infos.length > 1) {
                        wUrl = infos[1];
                    }
                }

                mTxtRight.setTextColor(getResources().getColor(R.color.common_color_blue));
                // The name is shown when present; the URL is shown only when the name is empty or
                // missing.
                if (TextTool.isEmpty(wName)) {
                    mTxtRight.setText(wUrl);
                } else {
                    mTxtRight.setText(wName);
                }
            } else if ("level".equals(mOtherInfo.usage)) {
                mTxtRight.setTextColor(SkinManager.getInstance().getColor(R.color.post_level_txt_color));
                mTxtRight.setText(mOtherInfo.desc);
                // Only the level usage sets a background.
                mTxtRight.setBackgroundResource(R.drawable.post_level_bg);
            } else {
                mTxtRight.setTextColor(SkinManager.getInstance().getColor(R.color.common_text_no1));
                mTxtRight.setText(mOtherInfo.desc);
            }
        }
    }

    public void setLinkageSrollListener(AbstractLinkageScrollListener srollListener) {
        mLinkageLis = srollListener;
    }

    @OnClick({
            R.id.author_info_txt_right
    })
    public void handleClick(View v) {

        if (null != mLinkageLis && mLinkageLis.isOutsideListHandleClick()) {
            return;
        }

        if (null == v || null == mOtherInfo || null == getContext()) {
            return;
        }

        if (v.getId() == R.id.author_info_txt_right) {
            if ("weibo".equals(mOtherInfo.usage)) {
                if (!TextTool.isEmpty(mOtherInfo.desc)) {
                    String wName = null;
                    String wUrl = null;
                    // Same split as in setOtherInfo, but a leading "@" is stripped, because the
                    // name goes into the nick query of the app URI.
                    String[] infos = mOtherInfo.desc.split("\\|");
                    if (infos.length > 0) {
                        wName = infos[0];
                        if (!TextTool.isEmpty(wName)) {
                            if (wName.startsWith("@")) {
                                wName = wName.substring(1);
                            }
                        }
                    }
                    if (infos.length > 1) {
                        wUrl = infos[1];
                    }

                    // open the Weibo app first, fall back to the web url
                    if (!TextTool.isEmpty(wName)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        Uri uri = Uri.parse("sinaweibo://userinfo?nick=" + wName);
                        intent.setData(uri);
                        // setPackage limits the intent to that one app. When the app is not
                        // installed, startActivity throws ActivityNotFoundException and the catch
                        // opens the URL instead, but only if TextTool.isValidHttpUrl accepts it.
                        intent.setPackage("com.sina.weibo");
                        try {
                            getContext().startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                            if (TextTool.isValidHttpUrl(wUrl)) {
                                intent = new Intent(Intent.ACTION_VIEW, Uri
                                        .parse(wUrl));
                                getContext().startActivity(intent);
                            }
                        }
                    } else if (TextTool.isValidHttpUrl(wUrl)) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                                .parse(wUrl));
                        getContext().startActivity(intent);
                    }
                }
            }
        }
    }
}
