/*
 * A RelativeLayout header that inflates its own layout, binds its main title TextView through
 * ButterKnife and lets callers set the title text.
 */
package com.fentera.comi.view.user;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fentera.comi.R;

public class UserListTitle extends RelativeLayout {

    /* butter knife begin */

    public UserListTitle(Context context) {
        super(context);
        initView(context);
    }

    public UserListTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @BindView(R.id.author_list_title_txt_main)
    TextView mTxtTitleMain;

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.author_list_title_view, this);
        // Must come after inflate, since binding looks up the title among the children just added;
        // without it setTitle would hit a null field.
        ButterKnife.bind(this);
    }

    /* butter knife end */

    public void setTitle(String title) {
        mTxtTitleMain.setText(title);
    }

}
