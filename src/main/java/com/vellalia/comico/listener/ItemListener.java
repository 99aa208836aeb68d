package com.vellalia.comico.listener;

/**
 * Click callback carrying position, episode id and chapter page size.
 */
public interface ItemListener {
    public void onClick(int pos,int ep_id,int chapter_page_size);
}
