package com.vellalia.comico.listener;

/**
 * Click callback for episode rows, carrying position, type, episode id and comic id.
 */
public interface ComicDetailsItemListener {
    public void onClick(int pos,int type,int ep_id,int comic_id);
}
