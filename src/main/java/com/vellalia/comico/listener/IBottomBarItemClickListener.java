/*
 * Single-method callback that receives the position of a clicked item.
 */
package com.vellalia.comico.listener;

public interface IBottomBarItemClickListener {
    void onItemClicked(int position);
}
