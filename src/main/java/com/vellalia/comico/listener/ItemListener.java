package com.vellalia.comico.listener;

/**
 * Click callback carrying the view id, a position (in the reader's catalog, the episode id) and the comic id.
 */
public interface ItemListener {
    public void onClick(int id,int pos,int comic_id);
}
