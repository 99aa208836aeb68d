package com.vellalia.comico.listener;

/**
 * Click callback for episode rows, carrying the view id, position, comic id and episode id.
 */
public interface ComicDetailsItemListener {
    public void onClick(int id,int position,int comic_id,int ep_id);
}
