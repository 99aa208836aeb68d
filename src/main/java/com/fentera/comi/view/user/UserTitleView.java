/*
 * A RelativeLayout profile header. setUserBaseInfo loads the avatar, sets the name and intro, and
 * flags the avatar by user type. It then paints the background either as a solid colour or as a
 * loaded image. updateUserName can also be called alone to change only the shown name.
 */
package com.fentera.comi.view.user;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;
import com.fentera.comi.data.image.ImageUrlCalculator;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.widget.ComiImageView;
import com.fentera.comi.widget.UserAvatarView;

public class UserTitleView extends RelativeLayout {

    /* butter knife begin */

    public UserTitleView(Context context) {
        super(context);
        initView(context);
    }

    public UserTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @BindView(R.id.author_title_background) ComiImageView mImgBackground;
    @BindView(R.id.author_title_avatar) UserAvatarView mAvatar;
    @BindView(R.id.author_title_name) TextView mTxtName;
    @BindView(R.id.author_title_intro) TextView mTxtIntro;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.user_title_view, this);
        ButterKnife.bind(this);
    }

    /* butter knife end */

    public void setUserBaseInfo(String avatarBackground, String avatarKey, String avatarAuth,
                                String nickName, String intro, int userType) {
        mAvatar.loadAvatarByKey(avatarKey, avatarAuth);

        updateUserName(nickName);
        // An empty or null intro falls back to the default_short_dedc string resource.
        mTxtIntro.setText(TextUtils.isEmpty(intro) ? getResources().getString(R.string.default_short_dedc): intro);

        // Only types 1 and 2 change the avatar, and neither flag is ever reset to false here. A
        // later call with another type keeps whatever flag an earlier call set.
        if (userType == 1) {
            mAvatar.setIsAuthor(true);
        } else if (userType == 2){
            mAvatar.setIsActor(true);
        }

        // An empty background string leaves the current background as it is.
        if (!TextTool.isEmpty(avatarBackground)) {
            int bgColor = ConvertTool.convertHexToColor(avatarBackground, 0);
            // A non-zero result from convertHexToColor is used as a solid colour after freeing any
            // loaded image. Zero sends the same string down the image-URL path instead.
            if (bgColor != 0) {
                mImgBackground.freeImage();
                mImgBackground.setBackgroundColor(bgColor);
            } else {
                mImgBackground.loadImage(ImageUrlCalculator.makeSuitableWidthBaseImageUrl(
                        avatarBackground, 1, true));
            }
        }
    }

    public void updateUserName(String name) {
        // Empty names are ignored, so the previous name stays visible.
        if (!TextTool.isEmpty(name)) {
            mTxtName.setText(name);
        }
    }
}
