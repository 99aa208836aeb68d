/*
 * Places a bet on a comic or asks for a comic's bet state, both as POST requests run on the
 * default executor. betComic takes no listener: its result is broadcast through EventCenter as a
 * BetEvent carrying the task's tag. queryBetState stores its result in mResult and posts a task
 * event, and doEventMainThread passes that result to the listener. mTaskType, fixed at
 * construction, chooses the branch doRun takes.
 */
package com.fentera.comi.task.business;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.fentera.comi.BaseConfig;
import com.fentera.comi.event.BetEvent;
import com.fentera.comi.event.EventCenter;
import com.fentera.comi.task.ComiTaskBase;
import com.fentera.comi.task.ComiTaskEvent;
import com.fentera.comi.task.ComiTaskExecutor;
import com.fentera.comi.task.protocol.ProtocolBody;
import com.fentera.comi.task.protocol.ProtocolRequest;
import com.fentera.comi.task.protocol.ProtocolResult;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

public class BetTask extends ComiTaskBase {
    /**
     * Values compared with BetResult.ret.
     */
    public static final int BET_RESULT_SUCCESS = 0;
    public static final int BET_RESULT_NO_MONEY = 1;
    public static final int BET_RESULT_BETED_OTHER = 2;

    /**
     * Values compared with BetResult.bet_state.
     */
    public static final int BET_STATE_BET_NOONE = 0;
    public static final int BET_STATE_BET_CURRENT = 1;
    public static final int BET_STATE_BET_ANOTHER = 2;

    private static final int TASK_TYPE_BET = 1;
    private static final int TASK_TYPE_BET_STATE = 2;

    private final int mTaskType;

    private long mComicID;
    private int mBetCount;
    private AbstractBetTaskListener mListener = null;
    private BetResult mResult = null;

    private BetTask(int type) {
        mTaskType = type;
    }

    public static void betComic(long comicID, int count, Object tag) {
        BetTask betTask;

        betTask = new BetTask(TASK_TYPE_BET);
        betTask.mComicID = comicID;
        betTask.mBetCount = count;
        if (tag != null) {
            betTask.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(betTask);
    }

    public static void queryBetState(long comicID, AbstractBetTaskListener listener, Object tag) {
        BetTask betTask;

        betTask = new BetTask(TASK_TYPE_BET_STATE);
        betTask.mComicID = comicID;
        betTask.mListener = listener;
        if (tag != null) {
            betTask.setTag(tag);
        }

        ComiTaskExecutor.defaultExecutor().execute(betTask);
    }

    @Override
    protected void doRun() {
        ProtocolRequest.Builder request;
        ProtocolRequest protocolRequest;

        BetResult result = null;
        BetBody bodyData;

        switch (mTaskType) {
            case TASK_TYPE_BET:
                // Invalid input is reported without a network call as a BetEvent with ret -1,
                // echoing the requested comic id and count.
                if (mComicID == 0 || mBetCount <= 0) {
                    BetEvent event;

                    event = new BetEvent();
                    event.mBetResult = new BetEvent.BetResult();
                    event.mBetResult.ret = -1;
                    event.mBetResult.comic_id = mComicID;
                    event.mBetResult.bet_count = mBetCount;
                    event.TAG = getTag();

                    EventCenter.post(event);
                    return;
                }
                else {
                    BetEvent event;
                    bodyData = new BetBody();
                    bodyData.comic_id = mComicID;
                    bodyData.bet_count = mBetCount;

                    request = new ProtocolRequest.Builder<>(BaseConfig.getBetProtocolURL(), BetResult.class);

                    protocolRequest = request.setMethod(Request.Method.POST).setProtocolBody(bodyData).build();

                    try {
                        result = (BetResult) performVolley(protocolRequest).result;
                    } catch (VolleyError error) {
                        error.printStackTrace();
                    }

                    // On a network failure mBetResult stays null, so subscribers receive a
                    // BetEvent whose mBetResult is null.
                    event = new BetEvent();
                    if (result != null) {
                        event.mBetResult = new BetEvent.BetResult();
                        event.mBetResult.ret = result.ret;
                        event.mBetResult.msg = result.msg;
                        event.mBetResult.ccid = result.ccid;
                        event.mBetResult.comic_id = result.comic_id;
                        event.mBetResult.bet_state = result.bet_state;
                        event.mBetResult.bet_count = result.bet_count;
                    }
                    if (event.mBetResult != null) {
                        // The ccid sent in the request body replaces the one the server returned.
                        event.mBetResult.ccid = bodyData.ccid;
                    }
                    event.TAG = getTag();
                    EventCenter.post(event);
                }
                break;
            case TASK_TYPE_BET_STATE:
                if (mComicID != 0) {
                    bodyData = new BetBody();
                    bodyData.comic_id = mComicID;

                    request = new ProtocolRequest.Builder<>(BaseConfig.getBetStateProtocolURL(), BetResult.class);

                    protocolRequest = request.setMethod(Request.Method.POST).setProtocolBody(bodyData).build();

                    try {
                        mResult = (BetResult) performVolley(protocolRequest).result;
                    } catch (VolleyError error) {
                        error.printStackTrace();
                    }

                    if (mResult != null && mResult.ret == 0) {
                        mResult.ccid = bodyData.ccid;
                        // 499 and 498 reach the listener as eventCode; on 498 mResult may be null
                        // or hold a nonzero ret.
                        postEvent(TASK_TYPE_BET_STATE, 499);
                    }
                    else {
                        postEvent(TASK_TYPE_BET_STATE, 498);
                    }
                }
                else {
                    postEvent(TASK_TYPE_BET_STATE, 498) ;
                }
                break;
        }
    }

    @Override
    protected void doEventMainThread(ComiTaskEvent event) {
        // Only state queries post task events; bet results reach callers only through EventCenter.
        if (event.mEventType == TASK_TYPE_BET_STATE) {
            if (mListener != null) {
                mListener.onObtainBetState(event.mEventCode, mResult);
            }
        }
    }

    private static class BetBody extends ProtocolBody {
        public long comic_id = 0;
        public int bet_count;

        @Override
        public byte[] getBody() {
            // The sign is recomputed at serialization time from the base sign.
            sign = TextTool.MD5(getBaseSign() + ";fentera");
            return ComiParser.toProtocolRequestBody(this);
        }
    }

    public static class BetResult extends ProtocolResult {
        public int ret;
        public String msg;
        public long comic_id = 0;
        public int bet_count;
        public int bet_state = 0;
        public String ccid;
    }

    /**
     * Abstract class with an empty default, so callers override only the callback they need.
     */
    public abstract static class AbstractBetTaskListener {
        public void onObtainBetState(int eventCode, BetResult result) {
        }
    }

}
