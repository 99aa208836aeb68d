package com.fentera.comi.widget.danmaku;

import android.graphics.Color;

import com.fentera.comi.toolbox.TextTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds the danmaku of the episode and launches each into the DanmakuView once the reading
 * position (the bottom edge of the visible area, in the frame units of mark_pos) passes its
 * position. Danmaku above the launch area start (a resumed bookmark) are not launched.
 */
public class DanmakuLauncher {
    private DanmakuView mView = null;

    private final List<DanmakuData> mWaiting = new ArrayList<>();
    private final List<Danmaku> mLaunched = new ArrayList<>();

    private int mLaunchAreaStart = 0;
    private int mScrollPositionY = -1;

    private static final Comparator<DanmakuData> POSITION_ORDER = new Comparator<DanmakuData>() {
        @Override
        public int compare(DanmakuData a, DanmakuData b) {
            return a.mPosition < b.mPosition ? -1 : (a.mPosition == b.mPosition ? 0 : 1);
        }
    };

    public void bindView(DanmakuView view) {
        mView = view;
    }

    public void addDanmakuInfos(List<DanmakuData> infos) {
        if (infos == null) {
            return;
        }
        for (DanmakuData data : infos) {
            // Empty danmaku are dropped.
            if (data != null && !TextTool.isEmpty(data.mDanmakuTxt) && data.mDanmakuTxt.trim().length() > 0) {
                mWaiting.add(data);
            }
        }
        Collections.sort(mWaiting, POSITION_ORDER);
        launchPassed();
    }

    /**
     * Launches the user's own danmaku at once, above the keyboard by additionalPosY.
     */
    public void launchDanmaku(List<DanmakuData> infos, int additionalPosY) {
        if (infos == null) {
            return;
        }
        for (DanmakuData data : infos) {
            if (data == null || TextTool.isEmpty(data.mDanmakuTxt) || data.mDanmakuTxt.trim().length() <= 0) {
                continue;
            }
            Danmaku danmaku = createDanmaku(data);
            danmaku.mDanmakuType = Danmaku.DANMAKU_TYPE_LAUNCH;
            danmaku.setAdditionalPosY(additionalPosY);
            launch(danmaku);
        }
    }

    /**
     * The server's answer to a submit: ids for the danmaku sent, matched by their token.
     */
    public void updateDanmakuToken(List<DanmakuData> infos) {
        if (infos == null) {
            return;
        }
        for (DanmakuData data : infos) {
            for (Danmaku danmaku : mLaunched) {
                if (danmaku.mToken == data.mToken) {
                    danmaku.mDanmakuID = data.mDanmakuID;
                }
            }
        }
    }

    public void updateNextLaunchArea(int position) {
        mLaunchAreaStart = position;
    }

    public void setScrollPositionY(int positionY) {
        mScrollPositionY = positionY;
        launchPassed();
    }

    public void setDanmakuViewDrawPaddingBottom(int padding) {
        if (mView != null) {
            mView.setDrawPaddingBottom(padding);
        }
    }

    /**
     * speed is the fling speed in percent of the fastest fling; 0 stops the extra speed.
     */
    public void setAdditionalSpeed(int speed) {
        if (mView != null) {
            mView.setAdditionalSpeed(speed * Danmaku.DANMAKU_ADDITIONAL_SPEED / 100.0f);
        }
    }

    public void reset() {
        mWaiting.clear();
        mLaunched.clear();
        mLaunchAreaStart = 0;
        mScrollPositionY = -1;
        if (mView != null) {
            mView.reset();
        }
    }

    private void launchPassed() {
        if (mScrollPositionY < 0 || mWaiting.isEmpty()) {
            return;
        }
        List<DanmakuData> launched = new ArrayList<>();
        for (DanmakuData data : mWaiting) {
            if (data.mPosition > mScrollPositionY) {
                break;
            }
            if (data.mPosition >= mLaunchAreaStart) {
                launch(createDanmaku(data));
                launched.add(data);
            }
        }
        mWaiting.removeAll(launched);
    }

    private void launch(Danmaku danmaku) {
        mLaunched.add(danmaku);
        if (mView != null) {
            mView.addDanmaku(danmaku);
        }
    }

    private Danmaku createDanmaku(DanmakuData data) {
        BottomDanmaku danmaku = new BottomDanmaku();
        danmaku.setText(data.mDanmakuTxt);
        danmaku.setTextColor(parseColor(data.mColor));
        danmaku.mDanmakuID = data.mDanmakuID;
        danmaku.mPraise = data.mPraise;
        danmaku.mPraiseCount = data.mPraiseCount;
        danmaku.mToken = data.mToken;
        danmaku.mQuilty = data.mQuality;
        danmaku.mBackground = data.mBackground;
        // High quality danmaku are announced in the toast as they pass.
        danmaku.mToShow = data.mQuality == Danmaku.QUALITY_HIGH;
        return danmaku;
    }

    private static int parseColor(String color) {
        if (!TextTool.isEmpty(color)) {
            try {
                return Color.parseColor(color.startsWith("#") ? color : "#" + color);
            } catch (IllegalArgumentException e) {
                // falls back to white
            }
        }
        return Color.WHITE;
    }
}
