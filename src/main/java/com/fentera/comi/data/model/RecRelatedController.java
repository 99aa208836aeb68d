package com.fentera.comi.data.model;

import com.fentera.comi.task.business.NewRecTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * The "related recommendations" block: a pool of contents of which maxShow() are shown at a time,
 * split over rows. Each row asks for its part by its own key (its list position) and gets the next
 * unassigned part the first time it asks. "Another batch" (next) replaces the shown contents with
 * the next ones of the pool, in order, or with a random pick when the server asks for shuffling;
 * the rows of one block all see the same batch.
 */
public class RecRelatedController {
    private final List<RecArea.AreaContent> mPool = new ArrayList<>();
    private final List<RecArea.AreaContent> mBatch = new ArrayList<>();
    private final Map<Integer, Integer> mRowOffsets = new HashMap<>();
    private final Set<Integer> mServedRows = new HashSet<>();
    private final Random mRandom = new Random();
    private int mMax;
    private boolean mShuffle;
    private int mBatchStart;
    private int mNextOffset;

    /** max: how many to show at once (0: all); shuffle 1: each batch is a random pick. */
    public synchronized void updateData(int max, int shuffle, List<RecArea.AreaContent> contents) {
        mPool.clear();
        if (contents != null) {
            for (RecArea.AreaContent content : contents) {
                if (content != null) {
                    mPool.add(content);
                }
            }
        }
        mMax = max;
        mShuffle = shuffle == 1;
        mRowOffsets.clear();
        mServedRows.clear();
        mNextOffset = 0;
        mBatchStart = 0;
        fillBatch();
    }

    public void updateData(NewRecTask.NewRecResult result) {
        List<RecArea.AreaContent> contents = new ArrayList<>();
        if (result != null && result.related_rec_list != null) {
            for (NewRecTask.NewRecRelated related : result.related_rec_list) {
                contents.add(new RecArea.AreaContent(related));
            }
        }
        updateData(result != null ? result.related_rec_max : 0, result != null ? result.related_rec_shuffle : 0, contents);
    }

    public synchronized boolean isEmpty() {
        return mPool.isEmpty();
    }

    public synchronized int maxShow() {
        return (mMax <= 0 || mMax > mPool.size()) ? mPool.size() : mMax;
    }

    /**
     * The contents of the row with this key: count contents of the current batch. next asks for
     * another batch; it is taken once per round, when a row that has already shown the current
     * batch asks again. first marks the row's first binding, which keeps the current batch.
     */
    public synchronized List<RecArea.AreaContent> getRecData(int rowKey, int count, boolean next, boolean first) {
        Integer offset = mRowOffsets.get(rowKey);
        if (offset == null) {
            offset = mNextOffset;
            mRowOffsets.put(rowKey, offset);
            mNextOffset += Math.max(count, 0);
        }
        if (next && !first && mServedRows.contains(rowKey)) {
            mBatchStart += maxShow();
            fillBatch();
            mServedRows.clear();
        }
        mServedRows.add(rowKey);

        List<RecArea.AreaContent> rows = new ArrayList<>();
        for (int i = offset; i < offset + count && i < mBatch.size(); i++) {
            rows.add(mBatch.get(i));
        }
        return rows;
    }

    private void fillBatch() {
        mBatch.clear();
        int size = mPool.size();
        if (size == 0) {
            return;
        }
        if (mShuffle) {
            List<RecArea.AreaContent> picked = new ArrayList<>(mPool);
            Collections.shuffle(picked, mRandom);
            mBatch.addAll(picked.subList(0, maxShow()));
        } else {
            for (int i = 0; i < maxShow(); i++) {
                mBatch.add(mPool.get((mBatchStart + i) % size));
            }
        }
    }
}
