/*
 * A two-step guide dialog: the user picks a gender, then picks labels, and the comics tied to
 * those labels are offered for favoriting. Construction binds the views and sets up a horizontal
 * comic list. A background task then reads a saved operation record. If that record holds "male"
 * or "female", the gender step is jumped through with no animation, and the label query starts in
 * every case. The selected gender and the query result can arrive in either order, and the labels
 * are shown by whichever comes second: the end of the fly-in animation or the query listener.
 * Close and enter both save and report an operation, and enter also favors the selected comics.
 */
package com.fentera.comi.widget.dialog;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentera.comi.R;
import com.fentera.comi.adapter.LabelGuideComicsAdapter;
import com.fentera.comi.data.BaseDB;
import com.fentera.comi.stat.EventReportBody;
import com.fentera.comi.support.stat.ComiStat;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.business.LabelGuideTask;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.ConvertTool;
import com.fentera.comi.toolbox.DeviceInfo;
import com.fentera.comi.toolbox.TextTool;
import com.fentera.comi.user.task.UserDataTask;
import com.fentera.comi.widget.animatior.BaseItemAnimator;
import com.fentera.comi.widget.animatior.SlideInDownAnimator;

import java.util.ArrayList;
import java.util.List;

public class LabelGuideDialog extends ComiDialogBase {
    @BindView(R.id.label_guide_layout_male)
    View  mLayoutMale;
    @BindView(R.id.label_guide_layout_female)
    View  mLayoutFeMale;
    @BindView(R.id.label_guide_layout_error)
    View  mLayoutError;
    @BindView(R.id.label_guide_root)
    View  mLayoutRoot;
    @BindView(R.id.label_guide_iv_male_avatar)
    ImageView mIvMaleAvatar;
    @BindView(R.id.label_guide_iv_female_avatar)
    ImageView mIvFeMaleAvatar;
    @BindView(R.id.label_guide_iv_male_icon)
    ImageView mIvIconMale;
    @BindView(R.id.label_guide_iv_female_icon)
    ImageView mIvIconFemale;
    @BindView(R.id.label_guide_iv_gendertip)
    ImageView mIvGenderTip;
    @BindView(R.id.label_guide_iv_male_circle)
    ImageView mIvMaleCircle;
    @BindView(R.id.label_guide_iv_female_circle)
    ImageView mIvFeMaleCircle;
    @BindView(R.id.label_guide_iv_left1)
    ImageView mIvLeft1;
    @BindView(R.id.label_guide_iv_left2)
    ImageView mIvLeft2;
    @BindView(R.id.label_guide_iv_left3)
    ImageView mIvLeft3;
    @BindView(R.id.label_guide_iv_right1)
    ImageView mIvRight1;
    @BindView(R.id.label_guide_iv_right2)
    ImageView mIvRight2;
    @BindView(R.id.label_guide_iv_right3)
    ImageView mIvRight3;
    @BindView(R.id.label_guide_tv_left1)
    TextView mTvLeft1;
    @BindView(R.id.label_guide_tv_left2)
    TextView mTvLeft2;
    @BindView(R.id.label_guide_tv_left3)
    TextView mTvLeft3;
    @BindView(R.id.label_guide_tv_right1)
    TextView mTvRight1;
    @BindView(R.id.label_guide_tv_right2)
    TextView mTvRight2;
    @BindView(R.id.label_guide_tv_right3)
    TextView mTvRight3;
    @BindView(R.id.label_guide_tv_entercomicool)
    TextView mTvEnterComicool;
    @BindView(R.id.label_guide_tv_favtip)
    TextView mTvFavTip;
    @BindView(R.id.label_guide_tv_selectlabel_tip)
    TextView mTvSelectLabelTip;
    @BindView(R.id.label_guide_recycler_comics)
    RecyclerView mRecyclerComics;

    /**
     * The three arrays are parallel by slot: indexes 0 to 2 are the left column and 3 to 5 the
     * right column. mLabelsviewIds holds the label id shown in each slot, and 0 there means no id
     * was assigned.
     */
    private TextView[] mTvLabels = new TextView[6];
    private ImageView[] mIvLabels = new ImageView[6];
    private long[] mLabelsviewIds = new long[6];


    private LabelGuideComicsAdapter mComicsAdapter;
    /**
     * Null until a query succeeds; showSucessResult returns at once while it is null, so the
     * labels are only drawn after data arrives.
     */
    private LabelGuideTask.LabelGuideResult mLabelGuideResult;

    /**
     * Empty means no gender has been chosen yet, otherwise "male" or "female". The gender layouts
     * react to a click only while it is empty.
     */
    private String mSelectedGender;
    private String mFrom;
    /**
     * Set by the query's onError. It is read when the fly-in ends, to show the error layout, and
     * by backToGenderSelect, to start a new query.
     */
    private boolean mHaveQueryDataError = false;


    /**
     * Built only when no gender was known at start. Its listener restarts it on both circles every
     * time it ends, so the circles pulse until selectGender resets it.
     */
    private AnimationSet mAniLabelCircle;

    private boolean mCanBackPress = true;


    /**
     * True when the gender came from the saved record. Every animation is then skipped and back no
     * longer returns to gender selection.
     */
    private boolean mGenderFromDbSave = false;

    public void setCanBackPress(boolean canBackPress) {
        mCanBackPress = canBackPress;
    }

    @Override
    public void onBackPressed() {
        // A gender picked on this screen is undone first, so back leaves the label step before it
        // closes the dialog. mCanBackPress is only consulted when there is nothing to undo.
        if (!TextTool.isEmpty(mSelectedGender) && !mGenderFromDbSave) {
            backToGenderSelect();
        } else {
            if (mCanBackPress)
                super.onBackPressed();
        }
    }

    /**
     * Restarts the shared circle animation on both circle views at each end, which gives an
     * endless pulse.
     */
    private Animation.AnimationListener mCircleAniListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mAniLabelCircle.setAnimationListener(mCircleAniListener);
            mIvMaleCircle.startAnimation(mAniLabelCircle);
            mIvFeMaleCircle.startAnimation(mAniLabelCircle);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * from is kept for the reports and for choosing the enter button's text; all setup happens in
     * initView.
     */
    public LabelGuideDialog(Context context, String from) {
        super(context, R.style.ComiDialog_Tip);
        mFrom = from;
        initView(context);
    }

    /**
     * Durations in milliseconds for the circle pulse and gender fly-in, the fades, and the label
     * entrance.
     */
    private static final int ANI_GENDER_CIRCLE_DURATION = 700;
    private static final int ANI_GENDER_GONE_DURATION = 600;
    private static final int ANI_GENDER_VISIBLE_DURATION = 700;
    private static final int ANI_LABEL_ITEM_DURATION = 500;

    /**
     * Runs once from the constructor. It binds the views before touching any of them, fills the
     * slot arrays before any query result can use them, and only then starts the task that reads
     * the saved gender.
     */
    private void initView(Context context) {
        setContentView(R.layout.dialog_label_guide);
        ButterKnife.bind(this);

        setCanceledOnTouchOutside(false);
        if (TextTool.isSame(mFrom, "bookcase_fav")) {
            mTvEnterComicool.setText(R.string.label_guide_fav_comic);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerComics.setLayoutManager(linearLayoutManager);
        mComicsAdapter = new LabelGuideComicsAdapter();

        // The sliding item animator is installed only on JELLY_BEAN and newer; older versions keep
        // the RecyclerView default.
        if (DeviceInfo.isOSVersionSupport(android.os.Build.VERSION_CODES.JELLY_BEAN)) {
            SlideInDownAnimator animator = new SlideInDownAnimator();
            animator.setInterpolator(new DecelerateInterpolator());
            animator.setReverseInterpolator(new AccelerateInterpolator());
            animator.setListener(new BaseItemAnimator.BaseItemAnimatorListener() {
                @Override
                public void onFinish() {
                    // The full refresh after item animations is skipped while the RecyclerView is
                    // computing a layout or has no window token, that is once detached, because
                    // notifyDataSetChanged during layout throws IllegalStateException. Any other
                    // exception is printed and ignored.
                    if (!mRecyclerComics.isComputingLayout() && mRecyclerComics.getWindowToken() != null) {
                        try {
                            mComicsAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mRecyclerComics.setItemAnimator(animator);
        }
        mRecyclerComics.setAdapter(mComicsAdapter);

        mComicsAdapter.setListener(new LabelGuideComicsAdapter.LabelGuideComicsAdapterListener() {
            @Override
            public void onSelectedChange(long comicid) {
                // Recounts the selected comics after each toggle, rewrites the count tip, and
                // enables enter only when at least one comic is selected. For example, deselecting
                // the last comic gives 0 and disables the button.
                List<Long> comicids = mComicsAdapter.getSelectedComcids();

                mTvFavTip.setText(String.format(getContext().getResources().getString(R.string.label_guide_favcount_tip), comicids.size()));

                if (comicids.size() <= 0) {
                    mTvEnterComicool.setEnabled(false);
                }else {
                    mTvEnterComicool.setEnabled(true);
                }
            }
        });

        // The slot order here decides which label each view shows and which index clickLabel
        // passes on; showSucessResult fills the slots in this same order.
        mTvLabels[0] = mTvLeft1;
        mTvLabels[1] = mTvLeft2;
        mTvLabels[2] = mTvLeft3;

        mTvLabels[3] = mTvRight1;
        mTvLabels[4] = mTvRight2;
        mTvLabels[5] = mTvRight3;

        mIvLabels[0] = mIvLeft1;
        mIvLabels[1] = mIvLeft2;
        mIvLabels[2] = mIvLeft3;

        mIvLabels[3] = mIvRight1;
        mIvLabels[4] = mIvRight2;
        mIvLabels[5] = mIvRight3;




        // doRun reads the stored JSON and keeps its gender only if it is exactly "male" or
        // "female". A missing or unparsable record leaves mDbSelectedGender null.
        ComiTaskExecutor.defaultExecutor().execute(new ComiTaskBase() {
            private String mDbSelectedGender;
            @Override
            protected void doRun() {
                String strLabelOperDB = BaseDB.loadJsonContent(10);

                if (!TextTool.isEmpty(strLabelOperDB)) {
                    EventReportBody.LabelGuideOperation oper = ComiParser.fromJson(strLabelOperDB, EventReportBody.LabelGuideOperation.class);
                    if (oper != null) {
                        if (TextTool.isSame(oper.gender, "male") || TextTool.isSame(oper.gender, "female")) {
                            mDbSelectedGender = oper.gender;
                        }
                    }
                }
                postEvent(499);
            }

            @Override
            protected void doEventMainThread(ComiTaskEvent event) {
                // mGenderFromDbSave must be set before updateUiForDbSelecteGender, because
                // selectGender and its listeners test it to skip the animations.
                if (!TextTool.isEmpty(mDbSelectedGender)) {
                    mGenderFromDbSave = true;
                }
                mSelectedGender = mDbSelectedGender;
                updateUiForDbSelecteGender();
                // The query starts only after the gender is applied, so a quick result is drawn
                // directly by the listener when a saved gender exists.
                LabelGuideTask.queryLabelGuide(false, mLabelGuideTaskListener);
            }
        });
    }

    @OnClick({
            R.id.label_guide_layout_female,
            R.id.label_guide_layout_male,
            R.id.label_guide_tv_entercomicool,
            R.id.label_guide_tv_left1,
            R.id.label_guide_tv_left2,
            R.id.label_guide_tv_left3,
            R.id.label_guide_tv_right1,
            R.id.label_guide_tv_right2,
            R.id.label_guide_tv_right3,
            R.id.label_guide_tv_close,
            R.id.label_guide_tv_refresh
    })
    public void onClick(View v) {
        // Routes every bound click. The six label views map to slot indexes 0 to 5, in the same
        // order as mTvLabels.
        switch (v.getId()) {
            case R.id.label_guide_layout_female: {
                // Clicks on the gender layouts are ignored once a gender is set, so the fly-in
                // cannot run twice.
                if (TextTool.isEmpty(mSelectedGender)) {
                    mSelectedGender = "female";
                    selectGender();
                }
                break;
            }
            case R.id.label_guide_layout_male: {
                if (TextTool.isEmpty(mSelectedGender)) {
                    mSelectedGender = "male";
                    selectGender();
                }
                break;
            }
            // Close saves and reports the current gender, which may still be null, with no label
            // or comic ids.
            case R.id.label_guide_tv_close: {
                dismiss();
                ComiStat.reportLabelGuideOperate("close", mSelectedGender, mFrom, null, null);
                EventReportBody.LabelGuideOperation operation = new EventReportBody.LabelGuideOperation();
                operation.operate_type = "close";
                operation.gender = mSelectedGender;
                operation.label_ids = null;
                operation.comic_ids = null;
                LabelGuideTask.saveOperationToDb(operation);
                break;
            }
            case R.id.label_guide_tv_entercomicool: {
                // Enter saves the selected label and comic ids, reports them with the source,
                // favors the comics under "intro_page", then dismisses.
                List<Long> comicIds = mComicsAdapter.getSelectedComcids();
                List<Long> labelids = getSelectedLabelids();
                EventReportBody.LabelGuideOperation operation = new EventReportBody.LabelGuideOperation();
                operation.operate_type = "enter";
                operation.gender = mSelectedGender;
                operation.label_ids = labelids;
                operation.comic_ids = comicIds;
                LabelGuideTask.saveOperationToDb(operation);

                ComiStat.reportLabelGuideOperate("enter", mSelectedGender, mFrom, labelids, comicIds);
                UserDataTask.favor(1, comicIds, "intro_page", null);
                dismiss();
                break;
            }
            case R.id.label_guide_tv_left1: {
                clickLabel(0);
                break;
            }
            case R.id.label_guide_tv_left2: {
                clickLabel(1);
                break;
            }
            case R.id.label_guide_tv_left3: {
                clickLabel(2);
                break;
            }
            case R.id.label_guide_tv_right1: {
                clickLabel(3);
                break;
            }
            case R.id.label_guide_tv_right2: {
                clickLabel(4);
                break;
            }
            case R.id.label_guide_tv_right3: {
                clickLabel(5);
                break;
            }
            case R.id.label_guide_tv_refresh: {
                // Retries the query and shows the loading drawable on the chosen gender's avatar.
                // Both listener callbacks clear the avatars again when the query returns.
                LabelGuideTask.queryLabelGuide(false, mLabelGuideTaskListener);
                if (TextTool.isSame("male", mSelectedGender)) {
                    mIvMaleAvatar.setImageResource(R.drawable.ani_gray_loading);
                } else if (TextTool.isSame("female", mSelectedGender)) {
                    mIvFeMaleAvatar.setImageResource(R.drawable.ani_gray_loading);
                }
                break;
            }
            default: {

                break;
            }
        }
    }


    /**
     * Reverses selectGender. It hides the label step, resets every slot to unselected, and puts
     * both gender layouts back side by side. It clears the gender, the comics and the filtered
     * labels. mLabelGuideResult is kept, so choosing again reuses data already loaded, and a query
     * is restarted only if the last one failed.
     */
    private void backToGenderSelect() {
        // 性别选择返回
        mTvEnterComicool.setVisibility(View.GONE);
        mTvSelectLabelTip.setVisibility(View.GONE);
        mTvFavTip.setVisibility(View.GONE);
        mRecyclerComics.setVisibility(View.GONE);
        for (int i = 0; i < mIvLabels.length; i++) {
            mTvLabels[i].setSelected(false);
            mTvLabels[i].setTextColor(getContext().getResources().getColor(R.color.common_text_no1));
            mTvLabels[i].setVisibility(View.GONE);
            mIvLabels[i].setVisibility(View.GONE);
        }
        Resources res = getContext().getResources();
        int topMargin = res.getDimensionPixelSize(R.dimen.label_guide_gender_top_margin);
        int sideMargin = res.getDimensionPixelSize(R.dimen.label_guide_labels_side_margin);
        // Removes the centering that setGenderVisibleParam added, and restores the side margins so
        // the male layout sits at the left.
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) mLayoutMale.getLayoutParams();
        layout.setMargins(sideMargin, topMargin, sideMargin, 0);
        layout.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
        mLayoutMale.setLayoutParams(layout);

        layout = (RelativeLayout.LayoutParams) mLayoutFeMale.getLayoutParams();
        layout.setMargins(sideMargin, topMargin, sideMargin, 0);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // ALIGN_PARENT_END only exists from JELLY_BEAN_MR1, so older versions rely on
        // ALIGN_PARENT_RIGHT alone.
        if (DeviceInfo.isOSVersionSupport(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            layout.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.TRUE);
        }
        mLayoutFeMale.setLayoutParams(layout);

        mLayoutMale.setVisibility(View.VISIBLE);
        mLayoutFeMale.setVisibility(View.VISIBLE);
        mIvGenderTip.setVisibility(View.VISIBLE);
        mSelectedGender = null;

        mComicsAdapter.clear();

        if (mHaveQueryDataError) {
            LabelGuideTask.queryLabelGuide(false, mLabelGuideTaskListener);
        }
        mHaveQueryDataError = false;
        mLayoutError.setVisibility(View.GONE);
        if (mSelGenderLabels != null) {
            mSelGenderLabels.clear();
        }
    }

    /**
     * Toggles one label slot and adds or removes its comics. An empty slot is ignored, and the
     * only selected label cannot be deselected, so at least one label stays on. For example, with
     * slots 0 and 2 selected, tapping 2 deselects it; a later tap on 0 then returns early because
     * the count is 1.
     */
    private void clickLabel(int labelIndex) {
        TextView tv = mTvLabels[labelIndex];
        if (TextTool.isEmpty(tv.getText())) {
            return;
        }

        // 当前界面是否有选项
        TextView[] tvLabelList = mTvLabels;
        int selectedLabelCount = 0;
        for (TextView tvLabel : tvLabelList) {
            if (tvLabel != null && tvLabel.isSelected()) {
                ++selectedLabelCount;
            }
        }
        if (tv.isSelected()) {
            if (selectedLabelCount == 1) {
                return;
            }
        }
        // The comic list is built before the selected state flips; it is empty when the slot index
        // has no matching entry in mSelGenderLabels.
        List<LabelGuideTask.ComicItem> comicList = getComicList(labelIndex);
        tv.setSelected(!tv.isSelected());
        if (tv.isSelected()) {
            tv.setTextColor(getContext().getResources().getColorStateList(R.color.selector_label_guide_textcolor_label_selected));
            mComicsAdapter.addComic(mRecyclerComics, comicList);
        } else {
            tv.setTextColor(getContext().getResources().getColorStateList(R.color.selector_label_guide_textcolor_label));
            mComicsAdapter.removeComic(mRecyclerComics, comicList);
        }
        mTvFavTip.setText(String.format(getContext().getResources().getString(R.string.label_guide_favcount_tip), mComicsAdapter.getSelectedComcids().size()));
    }

    /**
     * Collects the label ids of the selected slots in slot order, skipping any slot whose id is 0.
     */
    private List<Long> getSelectedLabelids() {
        List<Long> labelids = new ArrayList<>();
        for (int i = 0; i < mTvLabels.length; i++) {
            TextView tv = mTvLabels[i];
            if (tv.isSelected()) {
                if (mLabelsviewIds[i] != 0) {
                    labelids.add(mLabelsviewIds[i]);
                }
            }
        }
        return labelids;
    }


    /**
     * After the chosen gender's icon fades out, it switches to the pressed icon and fades back in
     * from 0 to 1. With a saved gender the icon is swapped with no fade.
     */
    private Animation.AnimationListener mAniListenerGenderIconGone = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            AlphaAnimation ani = new AlphaAnimation(0f, 1f);
            ani.setDuration(ANI_GENDER_GONE_DURATION);
            if (TextTool.isSame("male", mSelectedGender)) {
                mIvIconMale.clearAnimation();
                mIvIconMale.setImageResource(R.drawable.label_guide_male_icon_press);
                if (!mGenderFromDbSave) {
                    mIvIconMale.startAnimation(ani);
                }
            } else if (TextTool.isSame("female", mSelectedGender)) {
                mIvIconFemale.clearAnimation();
                mIvIconFemale.setImageResource(R.drawable.label_guide_female_icon_press);
                if (!mGenderFromDbSave) {
                    mIvIconFemale.startAnimation(ani);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };



    /**
     * Runs when the chosen layout's slide ends, or is called directly for a saved gender. It
     * clears the translation and re-lays the layout centered so it stays where the slide ended. It
     * then draws whichever query outcome has arrived, or a loading image if neither has; a later
     * outcome is drawn by mLabelGuideTaskListener.
     */
    private Animation.AnimationListener mAniListenerVisibleGender = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (TextTool.isSame("male", mSelectedGender)) {
                mLayoutMale.clearAnimation();
                setGenderVisibleParam(mLayoutMale);
            } else if (TextTool.isSame("female", mSelectedGender)) {
                mLayoutFeMale.clearAnimation();
                setGenderVisibleParam(mLayoutFeMale);
            }

            if (mLabelGuideResult != null) {
                showSucessResult();
            } else if (mHaveQueryDataError) {
                showErrorResult();
            } else {
                if (TextTool.isSame("male", mSelectedGender)) {
                    mIvMaleAvatar.setImageResource(R.drawable.ani_gray_loading);
                } else if (TextTool.isSame("female", mSelectedGender)) {
                    mIvFeMaleAvatar.setImageResource(R.drawable.ani_gray_loading);
                }
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * Attached to the hint fade, which lasts as long as the slide of the other layout. It hides
     * the layout that was not chosen, and hides the gender tip.
     */
    private Animation.AnimationListener mAniListenerGoneGender = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (TextTool.isSame("male", mSelectedGender)) {
                mLayoutFeMale.clearAnimation();
                mLayoutFeMale.setVisibility(View.GONE);
            } else if (TextTool.isSame("female", mSelectedGender)) {
                mLayoutMale.clearAnimation();
                mLayoutMale.setVisibility(View.GONE);
            }
            mIvGenderTip.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    private void selectGender() {
        // Stops the pulse and hides both circles before the gender moves.
        if (mAniLabelCircle != null) {
            mAniLabelCircle.reset();
            mIvMaleCircle.clearAnimation();
            mIvFeMaleCircle.clearAnimation();
        }
        mIvMaleCircle.setVisibility(View.GONE);
        mIvFeMaleCircle.setVisibility(View.GONE);
        // 选择性别，然后按比例飞入主界面
        TranslateAnimation animationVisibleGender = null;
        TranslateAnimation aniPose = null;
        if (TextTool.isSame("male", mSelectedGender)) {
            // Male: the chosen layout moves by rootWidth/2 - width/2 - left, so its center lands
            // on the root center. For example, root 1000, male left 100 and width 200 give 500 -
            // 100 - 100 = 300, a new left of 400 and a center of 500. The female layout slides by
            // rootWidth/2 - femaleWidth - maleLeft while it fades.
            animationVisibleGender = new TranslateAnimation(0, mLayoutRoot.getWidth() / 2 - mLayoutMale.getWidth() / 2 - mLayoutMale.getLeft(), 0, 0);

            aniPose = new TranslateAnimation(0, mLayoutRoot.getWidth() / 2 - mLayoutFeMale.getWidth() - mLayoutMale.getLeft(), 0, 0);
        } else if (TextTool.isSame("female", mSelectedGender)) {
            // Female: the move is rootWidth/2 - left - width/2. For example, root 1000, left 700
            // and width 200 give -(700 - 500) - 100 = -300, a new left of 400. The male layout
            // slides by -maleLeft, which brings its left edge to x = 0.
            animationVisibleGender = new TranslateAnimation(0, -(mLayoutFeMale.getLeft() - mLayoutRoot.getWidth() / 2) - mLayoutFeMale.getWidth() / 2, 0, 0);

            aniPose = new TranslateAnimation(0, -mLayoutMale.getLeft(), 0, 0);
        }

        AnimationSet aniSetPose = null;
        if (null != animationVisibleGender) {
            AlphaAnimation aniGenderHint = new AlphaAnimation(1f, 0.1f);
            animationVisibleGender.setDuration(ANI_GENDER_CIRCLE_DURATION);
            animationVisibleGender.setInterpolator(new DecelerateInterpolator());
            animationVisibleGender.setAnimationListener(mAniListenerVisibleGender);

            // The set plays the fade and the slide together on the layout that was not chosen;
            // true makes the set's interpolator apply to both.
            aniSetPose = new AnimationSet(true);
            aniSetPose.addAnimation(aniGenderHint);
            aniSetPose.addAnimation(aniPose);

            aniGenderHint.setDuration(ANI_GENDER_GONE_DURATION);
            aniPose.setDuration(ANI_GENDER_GONE_DURATION);
            aniGenderHint.setAnimationListener(mAniListenerGoneGender);

            aniGenderHint.setInterpolator(new AccelerateInterpolator());
            if (!mGenderFromDbSave) {
                mIvGenderTip.startAnimation(aniGenderHint);
            }
        }

        AlphaAnimation aniGenderIcon = new AlphaAnimation(1f, 0f);
        aniGenderIcon.setDuration(ANI_GENDER_GONE_DURATION);
        aniGenderIcon.setAnimationListener(mAniListenerGenderIconGone);
        // For a saved gender nothing is started. The three end listeners are called directly so
        // the final layout is reached at once: center the chosen layout and draw any result, swap
        // the icon, then hide the other layout. The last listener ignores its argument, so null is
        // enough.
        if (mGenderFromDbSave) {
            mAniListenerVisibleGender.onAnimationEnd(animationVisibleGender);
            mAniListenerGenderIconGone.onAnimationEnd(aniGenderIcon);
            mAniListenerGoneGender.onAnimationEnd(null);
        } else {
            // aniSetPose is non-null only for "male" or "female", so no other gender value starts
            // an animation.
            if (TextTool.isSame("male", mSelectedGender) && aniSetPose != null) {
                mLayoutMale.startAnimation(animationVisibleGender);
                mLayoutFeMale.startAnimation(aniSetPose);
                mIvIconMale.startAnimation(aniGenderIcon);
            } else if (TextTool.isSame("female", mSelectedGender) && aniSetPose != null) {
                mLayoutMale.startAnimation(aniSetPose);
                mLayoutFeMale.startAnimation(animationVisibleGender);
                mIvIconFemale.startAnimation(aniGenderIcon);
            }
        }
    }


    /**
     * The labels of the chosen gender that have a titled LabelInfoItem, in display order. Entry i
     * matches slot i for the first six, which is how getComicList finds a slot's comics.
     */
    private List<LabelGuideTask.Label2CoimcItem> mSelGenderLabels;
    /**
     * Fills up to six slots from the chosen gender's labels, skipping any label with no info or no
     * title. For example, labels [A without info, B, C] give slot 0 = B, slot 1 = C and
     * mSelGenderLabels = [B, C]; labels past the sixth stay in the list but get no slot. It then
     * shows the controls and selects slot 0, which fills the comic list.
     */
    private void showSucessResult() {
        if (mLabelGuideResult == null) {
            return;
        }
        List<LabelGuideTask.Label2CoimcItem> labels = null;
        if (TextTool.isSame("male", mSelectedGender)) {
            labels = mLabelGuideResult.male_labels;
        } else if (TextTool.isSame("female", mSelectedGender)) {
            labels = mLabelGuideResult.female_labels;
        }
        if (labels == null || labels.size() <= 0) {
            return;
        }
        mSelGenderLabels = new ArrayList<>();

        int showLabelIndex = 0;
        for (LabelGuideTask.Label2CoimcItem item : labels) {
            LabelGuideTask.LabelInfoItem labelInfo = this.getLabelInfo(item.label_id);
            if (labelInfo != null && !TextTool.isEmpty(labelInfo.title)) {
                mSelGenderLabels.add(item);
                if (showLabelIndex < mTvLabels.length) {
                    mLabelsviewIds[showLabelIndex] = labelInfo.label_id;
                    mTvLabels[showLabelIndex].setText(labelInfo.title);
                }
                ++showLabelIndex;
            }
        }

        AlphaAnimation animAlpha = new AlphaAnimation(0.1f, 1f);
        animAlpha.setDuration(ANI_LABEL_ITEM_DURATION);

        mLayoutError.setVisibility(View.GONE);
        mTvEnterComicool.setVisibility(View.VISIBLE);
        mTvEnterComicool.setEnabled(true);
        mTvFavTip.setVisibility(View.VISIBLE);
        mTvSelectLabelTip.setVisibility(View.VISIBLE);
        if (!mGenderFromDbSave) {
            mTvEnterComicool.startAnimation(animAlpha);
            mTvFavTip.startAnimation(animAlpha);
            mTvSelectLabelTip.startAnimation(animAlpha);
            mRecyclerComics.startAnimation(animAlpha);
        }
        mRecyclerComics.setVisibility(View.VISIBLE);
        clickLabel(0);

        if (!mGenderFromDbSave) {
            Resources res = getContext().getResources();
            int sideMargin = res.getDimensionPixelSize(R.dimen.label_guide_labels_side_margin);
            // Labels start 16dp above their place and slide down into position.
            int yOffsets = -ConvertTool.convertDP2PX(16);
            long nCurrentTime = AnimationUtils.currentAnimationTimeMillis();


            // Staggered entrance: slots 2 and 5 start 200ms later, slots 1 and 3 start 100ms
            // later, and slots 0 and 4 use -1, the first-frame start. The left column slides in
            // from -sideMargin and the right from +sideMargin, each scaling from 1.5 to 1 about
            // its center. All texts appear after 250ms through LabelTxtStartRunnable.
            for (int i = 0; i < 6; i++) {
                int left = 0;
                int top = 0;
                TranslateAnimation animationMove1;
                TranslateAnimation animationMove2;

                if (i < 3) {
                    left = sideMargin;
                    top = yOffsets;
                    animationMove1 = new TranslateAnimation(-left, 0, top, 0);
                    animationMove2 = new TranslateAnimation(-left, 0, top, 0);
                } else {
                    left = sideMargin;
                    top = yOffsets;
                    animationMove1 = new TranslateAnimation(left, 0, top, 0);
                    animationMove2 = new TranslateAnimation(left, 0, top, 0);
                }

                AnimationSet aniSet1 = new AnimationSet(true);
                AnimationSet aniSet2 = new AnimationSet(true);
                if ((i + 1) % 3 == 0) {
                    aniSet1.setStartTime(nCurrentTime +200);
                    aniSet2.setStartTime(nCurrentTime +200);
                } else if ((i + 1) % 2 == 0) {
                    aniSet1.setStartTime(nCurrentTime +100);
                    aniSet2.setStartTime(nCurrentTime +100);
                } else {
                    aniSet1.setStartTime(-1);
                    aniSet2.setStartTime(-1);
                    mIvLabels[i].setVisibility(View.VISIBLE);
                }
                aniSet1.setInterpolator(new DecelerateInterpolator());
                aniSet2.setInterpolator(new DecelerateInterpolator());
                aniSet1.setDuration(ANI_LABEL_ITEM_DURATION);
                aniSet2.setDuration(ANI_LABEL_ITEM_DURATION);

                ScaleAnimation aniScale = new ScaleAnimation(1.5f, 1, 1.5f, 1,
                        Animation.RELATIVE_TO_SELF, 0.5f,
                        Animation.RELATIVE_TO_SELF, 0.5f);
                aniSet1.addAnimation(animationMove2);
                aniSet1.addAnimation(aniScale);

                aniSet2.addAnimation(animationMove1);
                aniSet2.addAnimation(aniScale);
                // setAnimation rather than startAnimation, so the icon waits for the start time
                // set above before it plays.
                mIvLabels[i].setAnimation(aniSet1);

                LabelTxtStartRunnable runnable = new LabelTxtStartRunnable();
                runnable.mTv = mTvLabels[i];
                runnable.mAniSet = aniSet2;
                mTvLabels[i].postDelayed(runnable, 250);
            }

            // These delayed reveals match the 200ms and 100ms start offsets, so the later icons
            // stay hidden until their animation begins.
            mTvEnterComicool.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIvLabels[2].setVisibility(View.VISIBLE);
                    mIvLabels[5].setVisibility(View.VISIBLE);
                }
            }, 200);
            mTvEnterComicool.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mIvLabels[1].setVisibility(View.VISIBLE);
                    mIvLabels[3].setVisibility(View.VISIBLE);
                }
            }, 100);
        } else {
            // For a saved gender every slot is simply made visible, with no animation.
            for (int i = 0; i < 6; i++) {
                mIvLabels[i].setVisibility(View.VISIBLE);
                mTvLabels[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Keeps the enter button visible but disabled, and shows the error layout that holds the
     * refresh control.
     */
    private void showErrorResult() {
        mTvEnterComicool.setVisibility(View.VISIBLE);
        mTvEnterComicool.setEnabled(false);
        mLayoutError.setVisibility(View.VISIBLE);
    }

    /**
     * Centers the layout horizontally with only a top margin, dropping the right and end
     * alignment, so the chosen gender stays at the center after its translation is cleared.
     */
    private void setGenderVisibleParam(View layout) {
        int topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.label_guide_gender_top_margin);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout.getLayoutParams();
        layoutParams.setMargins(0, topMargin, 0, 0);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        if (DeviceInfo.isOSVersionSupport(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)) {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_END, 0);
        }
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        layout.setLayoutParams(layoutParams);
    }

    /**
     * Both callbacks clear the avatar images, which removes any loading drawable, and store the
     * outcome. The outcome is drawn at once only if a gender is already set; otherwise the end of
     * the fly-in draws it.
     */
    private LabelGuideTask.LabelGuideTaskListener mLabelGuideTaskListener = new LabelGuideTask.LabelGuideTaskListener() {
        @Override
        public void onError() {
            mIvMaleAvatar.setImageDrawable(null);
            mIvFeMaleAvatar.setImageDrawable(null);
            mHaveQueryDataError = true;

            if (!TextTool.isEmpty(mSelectedGender)) {
                showErrorResult();
            }
        }

        @Override
        public void onSucess(LabelGuideTask.LabelGuideResult result) {
            mIvMaleAvatar.setImageDrawable(null);
            mIvFeMaleAvatar.setImageDrawable(null);
            mLabelGuideResult = result;

            if (!TextTool.isEmpty(mSelectedGender)) {
                showSucessResult();
            }
        }
    };

    /**
     * Linear search of label_list by id; the first match wins, and it returns null when there is
     * no result, no list or no match.
     */
    private LabelGuideTask.LabelInfoItem getLabelInfo(long labelid) {
        if (mLabelGuideResult != null && mLabelGuideResult.label_list != null) {
            for (LabelGuideTask.LabelInfoItem item : mLabelGuideResult.label_list) {
                if (item.label_id == labelid) {
                    return item;
                }
            }
        }
        return null;
    }

    /**
     * Maps a slot to its comics in the order of the label's comic_ids. Ids with no ComicItem are
     * skipped, and an id that appears twice in comic_list adds both items.
     */
    private List<LabelGuideTask.ComicItem> getComicList(int labelViewIndex) {
        List<LabelGuideTask.ComicItem> list = new ArrayList<>();
        if (mSelGenderLabels == null || labelViewIndex >= mSelGenderLabels.size()) {
            return list;
        }

        List<Long> labelComicIds = mSelGenderLabels.get(labelViewIndex).comic_ids;
        for (long comicids : labelComicIds) {
            for (LabelGuideTask.ComicItem item : mLabelGuideResult.comic_list) {
                if (item.comic_id == comicids) {
                    list.add(item);
                }
            }
        }

        return list;
    }

    /**
     * Holds a label text and its entrance set, so each posted delay can reveal and animate its own
     * view.
     */
    private static class LabelTxtStartRunnable implements Runnable {
        public TextView      mTv;
        public AnimationSet  mAniSet;
        @Override
        public void run() {
            mTv.setVisibility(View.VISIBLE);
            mTv.setAnimation(mAniSet);
        }
    }
    /**
     * A saved gender goes straight through selectGender with no animation. With no gender, both
     * circles share one set that fades from 1 to 0 while scaling from 1 to 1.3 about the center
     * over 700ms, and mCircleAniListener repeats it.
     */
    private void updateUiForDbSelecteGender() {
        if (mGenderFromDbSave && !TextTool.isEmpty(mSelectedGender)) {
            selectGender();
        }

        if (TextTool.isEmpty(mSelectedGender)) {


            AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
            alphaAnimation.setDuration(ANI_GENDER_CIRCLE_DURATION);

            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 1.3f, 1, 1.3f,
                    Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(ANI_GENDER_CIRCLE_DURATION);


            mAniLabelCircle = new AnimationSet( true);
            mAniLabelCircle.addAnimation(alphaAnimation);
            mAniLabelCircle.addAnimation(scaleAnimation);
            mAniLabelCircle.setAnimationListener(mCircleAniListener);

            mIvMaleCircle.startAnimation(mAniLabelCircle);
            mIvFeMaleCircle.startAnimation(mAniLabelCircle);
        }
    }
}
