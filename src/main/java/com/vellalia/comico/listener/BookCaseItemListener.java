package com.vellalia.comico.listener;

/**
 * Click callback for bookcase items, carrying the view id, position, comic id and episode id.
 */
public interface BookCaseItemListener {
    public void onClick(int id,int position,int comic_id, int ep_id);
}
