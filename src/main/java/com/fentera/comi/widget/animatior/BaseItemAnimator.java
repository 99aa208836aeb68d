/*
 * Collects RecyclerView item changes and plays them as one batch. animateRemove, animateAdd,
 * animateMove and animateChange only prepare the view and queue the holder. runPendingAnimations
 * starts everything queued, in the order removes, moves, changes, adds, and records each animated
 * holder in mRunning. Each animation ends through an EndListener, which takes the holder out of
 * mRunning and reports the end once nothing is pending or running. endAnimation and endAnimations
 * cut queued work short and dispatch its finished calls at once. Add and remove visuals come from
 * the subclass hooks, or from the holder itself when it is an AnimateViewHolder.
 */
package com.fentera.comi.widget.animatior;

import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.support.v4.view.ViewPropertyAnimatorListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.animation.Interpolator;

import com.fentera.comi.widget.animatior.holder.AnimateViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Item animator whose add and remove animations are given by a subclass (or by an
 * AnimateViewHolder); moves and changes are plain translations and cross-fades. The listener hears
 * onFinish when every running animation has ended.
 */
public abstract class BaseItemAnimator extends SimpleItemAnimator {

    /**
     * Called right after dispatchAnimationsFinished, when dispatchFinishedWhenDone finds nothing
     * pending or running; endAnimations does not call it.
     */
    public interface BaseItemAnimatorListener {
        void onFinish();
    }

    /**
     * A queued move, holding the old and new layout positions of the holder's view.
     */
    private static class MoveInfo {
        RecyclerView.ViewHolder holder;
        int fromX, fromY, toX, toY;
    }

    /**
     * A queued change; either holder may be null, and endAnimation sets a side to null once it is
     * finished.
     */
    private static class ChangeInfo {
        RecyclerView.ViewHolder oldHolder, newHolder;
        int fromX, fromY, toX, toY;
    }

    /**
     * Filled by the animate methods and emptied by runPendingAnimations or endAnimation.
     */
    private final List<RecyclerView.ViewHolder> mPendingRemovals = new ArrayList<>();
    private final List<RecyclerView.ViewHolder> mPendingAdditions = new ArrayList<>();
    private final List<MoveInfo> mPendingMoves = new ArrayList<>();
    private final List<ChangeInfo> mPendingChanges = new ArrayList<>();

    /**
     * Holds one entry per started animation; EndListener removes one entry at a time, and
     * endAnimations removes them all.
     */
    private final List<RecyclerView.ViewHolder> mRunning = new ArrayList<>();

    protected Interpolator mInterpolator;
    protected Interpolator mReverseInterpolator;
    private BaseItemAnimatorListener mListener;

    public BaseItemAnimator() {
        // With change animations off, RecyclerView passes the same holder as old and new to
        // animateChange, which then runs as a plain move.
        setSupportsChangeAnimations(false);
    }

    public void setInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    /** Used by the remove animation; the add animation uses the interpolator. */
    public void setReverseInterpolator(Interpolator interpolator) {
        mReverseInterpolator = interpolator;
    }

    public void setListener(BaseItemAnimatorListener listener) {
        mListener = listener;
    }

    /** Sets the start state of an added view (e.g. above its place and transparent). */
    protected void preAnimateAddImpl(RecyclerView.ViewHolder holder) {}

    /**
     * Counterpart of preAnimateAddImpl: sets a removed view's start state before it is queued.
     */
    protected void preAnimateRemoveImpl(RecyclerView.ViewHolder holder) {}

    /**
     * Must start the animation with removeListener(holder) as its listener; otherwise the holder
     * never leaves mRunning and isRunning stays true.
     */
    protected abstract void animateRemoveImpl(RecyclerView.ViewHolder holder);

    /**
     * Follows the same rule, using addListener(holder).
     */
    protected abstract void animateAddImpl(RecyclerView.ViewHolder holder);

    /** The listener a subclass's remove animation must set, so the end is dispatched. */
    protected ViewPropertyAnimatorListener removeListener(final RecyclerView.ViewHolder holder) {
        return new EndListener(holder) {
            @Override
            void onEnd(View view) {
                ViewHelper.clear(view);
                dispatchRemoveFinished(holder);
            }
        };
    }

    /**
     * Counterpart of removeListener for add animations; on the end it dispatches the add as
     * finished.
     */
    protected ViewPropertyAnimatorListener addListener(final RecyclerView.ViewHolder holder) {
        return new EndListener(holder) {
            @Override
            void onEnd(View view) {
                ViewHelper.clear(view);
                dispatchAddFinished(holder);
            }
        };
    }

    @Override
    public boolean animateRemove(RecyclerView.ViewHolder holder) {
        // Ending any earlier animation first keeps a leftover state from overwriting the start
        // state prepared next.
        endAnimation(holder);
        ViewHelper.clear(holder.itemView);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateRemoveImpl();
        } else {
            preAnimateRemoveImpl(holder);
        }
        mPendingRemovals.add(holder);
        // Returning true asks RecyclerView to call runPendingAnimations later.
        return true;
    }

    @Override
    public boolean animateAdd(RecyclerView.ViewHolder holder) {
        endAnimation(holder);
        ViewHelper.clear(holder.itemView);
        if (holder instanceof AnimateViewHolder) {
            ((AnimateViewHolder) holder).preAnimateAddImpl();
        } else {
            preAnimateAddImpl(holder);
        }
        mPendingAdditions.add(holder);
        return true;
    }

    @Override
    public boolean animateMove(RecyclerView.ViewHolder holder, int fromX, int fromY, int toX, int toY) {
        View view = holder.itemView;
        // The current translation is added before endAnimation resets it, so an interrupted move
        // starts from where the view is drawn.
        fromX += (int) ViewCompat.getTranslationX(view);
        fromY += (int) ViewCompat.getTranslationY(view);
        endAnimation(holder);
        int deltaX = toX - fromX;
        int deltaY = toY - fromY;
        // With no distance to cover, the move is reported finished at once, and false tells
        // RecyclerView that no run is needed for it.
        if (deltaX == 0 && deltaY == 0) {
            dispatchMoveFinished(holder);
            return false;
        }
        // For fromY 100 and toY 300, deltaY is 200; a translationY of -200 draws the view back at
        // 100, and the queued animation brings it to 0.
        ViewCompat.setTranslationX(view, -deltaX);
        ViewCompat.setTranslationY(view, -deltaY);
        MoveInfo info = new MoveInfo();
        info.holder = holder;
        info.fromX = fromX;
        info.fromY = fromY;
        info.toX = toX;
        info.toY = toY;
        mPendingMoves.add(info);
        return true;
    }

    @Override
    public boolean animateChange(RecyclerView.ViewHolder oldHolder, RecyclerView.ViewHolder newHolder,
                                 int fromX, int fromY, int toX, int toY) {
        // When the same holder is passed for both sides, the change is handled as a move.
        if (oldHolder == newHolder) {
            return animateMove(oldHolder, fromX, fromY, toX, toY);
        }
        endAnimation(oldHolder);
        if (newHolder != null) {
            endAnimation(newHolder);
            // The new view starts at the old position and fully transparent, then fades in as it
            // slides into place.
            ViewCompat.setTranslationX(newHolder.itemView, -(toX - fromX));
            ViewCompat.setTranslationY(newHolder.itemView, -(toY - fromY));
            ViewCompat.setAlpha(newHolder.itemView, 0);
        }
        ChangeInfo info = new ChangeInfo();
        info.oldHolder = oldHolder;
        info.newHolder = newHolder;
        info.fromX = fromX;
        info.fromY = fromY;
        info.toX = toX;
        info.toY = toY;
        mPendingChanges.add(info);
        return true;
    }

    @Override
    public void runPendingAnimations() {
        // Removes start first, then moves, changes and adds; they all start in the same call, and
        // none waits for another.
        for (RecyclerView.ViewHolder holder : mPendingRemovals) {
            mRunning.add(holder);
            // An AnimateViewHolder is handed the end listener directly; on the subclass path,
            // animateRemoveImpl must attach it itself.
            if (holder instanceof AnimateViewHolder) {
                ((AnimateViewHolder) holder).animateRemoveImpl(removeListener(holder));
            } else {
                animateRemoveImpl(holder);
            }
        }
        mPendingRemovals.clear();

        for (final MoveInfo info : mPendingMoves) {
            mRunning.add(info.holder);
            ViewCompat.animate(info.holder.itemView).translationX(0).translationY(0)
                    .setDuration(getMoveDuration())
                    .setListener(new EndListener(info.holder) {
                        @Override
                        void onEnd(View view) {
                            ViewCompat.setTranslationX(view, 0);
                            ViewCompat.setTranslationY(view, 0);
                            dispatchMoveFinished(info.holder);
                        }
                    }).start();
        }
        mPendingMoves.clear();

        for (final ChangeInfo info : mPendingChanges) {
            if (info.oldHolder != null) {
                mRunning.add(info.oldHolder);
                // The old view fades out while it slides by the layout offset toward the new
                // position.
                ViewCompat.animate(info.oldHolder.itemView).alpha(0)
                        .translationX(info.toX - info.fromX).translationY(info.toY - info.fromY)
                        .setDuration(getChangeDuration())
                        .setListener(new EndListener(info.oldHolder) {
                            @Override
                            void onEnd(View view) {
                                ViewHelper.clear(view);
                                // true marks this as the old holder in dispatchChangeFinished.
                                dispatchChangeFinished(info.oldHolder, true);
                            }
                        }).start();
            }
            if (info.newHolder != null) {
                mRunning.add(info.newHolder);
                ViewCompat.animate(info.newHolder.itemView).alpha(1).translationX(0).translationY(0)
                        .setDuration(getChangeDuration())
                        .setListener(new EndListener(info.newHolder) {
                            @Override
                            void onEnd(View view) {
                                ViewHelper.clear(view);
                                dispatchChangeFinished(info.newHolder, false);
                            }
                        }).start();
            }
        }
        mPendingChanges.clear();

        for (RecyclerView.ViewHolder holder : mPendingAdditions) {
            mRunning.add(holder);
            if (holder instanceof AnimateViewHolder) {
                ((AnimateViewHolder) holder).animateAddImpl(addListener(holder));
            } else {
                animateAddImpl(holder);
            }
        }
        mPendingAdditions.clear();
    }

    @Override
    public void endAnimation(RecyclerView.ViewHolder holder) {
        ViewCompat.animate(holder.itemView).cancel();
        // The lists are walked from the end so that remove(i) does not skip the next entry.
        for (int i = mPendingMoves.size() - 1; i >= 0; i--) {
            if (mPendingMoves.get(i).holder == holder) {
                ViewCompat.setTranslationX(holder.itemView, 0);
                ViewCompat.setTranslationY(holder.itemView, 0);
                mPendingMoves.remove(i);
                dispatchMoveFinished(holder);
            }
        }
        for (int i = mPendingChanges.size() - 1; i >= 0; i--) {
            ChangeInfo info = mPendingChanges.get(i);
            // A change stays queued until both of its sides are ended, since the other side may
            // still be pending.
            if (info.oldHolder == holder || info.newHolder == holder) {
                ViewHelper.clear(holder.itemView);
                boolean oldItem = info.oldHolder == holder;
                if (oldItem) {
                    info.oldHolder = null;
                } else {
                    info.newHolder = null;
                }
                dispatchChangeFinished(holder, oldItem);
                if (info.oldHolder == null && info.newHolder == null) {
                    mPendingChanges.remove(i);
                }
            }
        }
        if (mPendingRemovals.remove(holder)) {
            ViewHelper.clear(holder.itemView);
            dispatchRemoveFinished(holder);
        }
        if (mPendingAdditions.remove(holder)) {
            ViewHelper.clear(holder.itemView);
            dispatchAddFinished(holder);
        }
        // Ending the last queued work can finish the batch, so the end is checked here too.
        dispatchFinishedWhenDone();
    }

    @Override
    public boolean isRunning() {
        return !mPendingRemovals.isEmpty() || !mPendingAdditions.isEmpty() || !mPendingMoves.isEmpty()
                || !mPendingChanges.isEmpty() || !mRunning.isEmpty();
    }

    @Override
    public void endAnimations() {
        // Copies are walked because endAnimation and the cancel callbacks change these lists
        // during the loop.
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mRunning)) {
            // Cancelling reaches the EndListener through onAnimationCancel, which dispatches the
            // end and takes the holder out of mRunning.
            ViewCompat.animate(holder.itemView).cancel();
        }
        for (MoveInfo info : new ArrayList<>(mPendingMoves)) {
            endAnimation(info.holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingRemovals)) {
            endAnimation(holder);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(mPendingAdditions)) {
            endAnimation(holder);
        }
        for (ChangeInfo info : new ArrayList<>(mPendingChanges)) {
            if (info.oldHolder != null) {
                endAnimation(info.oldHolder);
            }
            if (info.newHolder != null) {
                endAnimation(info.newHolder);
            }
        }
        // Any queued changes still left are dropped and the running set is emptied before the
        // final dispatch.
        mPendingChanges.clear();
        mRunning.clear();
        dispatchAnimationsFinished();
    }

    private void dispatchFinishedWhenDone() {
        // RecyclerView and then the listener are told only when every pending list and mRunning
        // are empty.
        if (!isRunning()) {
            dispatchAnimationsFinished();
            if (mListener != null) {
                mListener.onFinish();
            }
        }
    }

    /** Ends one running animation of a holder (on end or cancel) exactly once. */
    private abstract class EndListener implements ViewPropertyAnimatorListener {
        private final RecyclerView.ViewHolder mHolder;
        /**
         * Set on the first end; cancel calls onAnimationEnd itself and the animator may report an
         * end afterwards as well, so the flag keeps the dispatch to one.
         */
        private boolean mDone;

        EndListener(RecyclerView.ViewHolder holder) {
            mHolder = holder;
        }

        abstract void onEnd(View view);

        @Override
        public void onAnimationStart(View view) {}

        @Override
        public void onAnimationEnd(View view) {
            if (mDone) {
                return;
            }
            mDone = true;
            // The listener is cleared because later animations of this view reuse the same
            // animator.
            ViewCompat.animate(view).setListener(null);
            onEnd(view);
            // The holder leaves mRunning after onEnd, so the isRunning check that comes next sees
            // this animation as gone.
            mRunning.remove(mHolder);
            dispatchFinishedWhenDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            onAnimationEnd(view);
        }
    }
}
