package com.vellalia.comico.listener;

/**
 * Click callback for bookcase items, carrying position, type, group id and favourite id.
 */
public interface BookCaseItemListener {
    public void onClick(int pos,int type,int group_id, int favourite_id);
}
