/*
 * Episode of an anime. It converts to and from the AnimeEpisodeData database record, sorts by
 * ep_order, and exposes a Key of anime and episode ids for lookups.
 */
package com.fentera.comi.data.model;

import android.support.annotation.NonNull;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.AnimeEpisodeData;

public class AnimeEpisode implements IUnProguardComi, Comparable<AnimeEpisode> {
    public long ep_id;
    public long anime_id;           // 所属的动画ID

    public String update_data;
    public long update_time;
    public String play_url;
    public int index;

    // 动画集数信息
    public String ep_title;
    public int ep_order;

    /**
     * Value key for maps and sets; equality requires both ids to match.
     */
    public static class Key {
        public long anime_id;
        public long ep_id;

        public Key(long animeID, long epID) {
            anime_id = animeID;
            ep_id = epID;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof Key) {
                Key key = (Key)o;
                if (key.anime_id == anime_id && key.ep_id == ep_id) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public int hashCode() {
            // 组合动画ID与集ID
            return (int) ((anime_id > 0 ? anime_id << 16 : 0) | (ep_id > 0 ? ep_id : 0));
        }
    }

    public AnimeEpisode() {

    }

    public AnimeEpisode(AnimeEpisode source) {
        if (source != null) {
            ep_id = source.ep_id;
            anime_id = source.anime_id;
            update_data = source.update_data;
            update_time = source.update_time;
            play_url = source.play_url;
            index = source.index;
            ep_title = source.ep_title;
            ep_order = source.ep_order;
        }
    }

    /**
     * index is not stored in the database record, so an episode loaded here keeps index 0.
     */
    public AnimeEpisode(AnimeEpisodeData data) {
        if (data != null) {
            this.ep_id = data.getEp_id();
            this.anime_id = data.getAnime_id();
            this.update_data = data.getUpdate_data();
            this.update_time = data.getUpdate_time();
            this.play_url = data.getPlay_url();
            this.ep_title = data.getEp_title();
            this.ep_order = data.getEp_order();
        }
    }

    public AnimeEpisodeData toDBData() {
        AnimeEpisodeData data = new AnimeEpisodeData();
        data.setEp_id(ep_id);
        data.setAnime_id(anime_id);
        data.setUpdate_data(update_data);
        data.setUpdate_time(update_time);
        data.setPlay_url(play_url);
        data.setEp_title(ep_title);
        data.setEp_order(ep_order);
        return data;
    }

    public boolean isValidInfo() {
        // An ep_id of -1 marks an unset episode, while the anime id must be non-zero.
        return anime_id != 0 && ep_id != -1;
    }

    public boolean isIntectInfo() {
        return true;
    }

    private Key mKey;
    /**
     * The key is built once from the ids present on the first call; later changes to anime_id or
     * ep_id do not update it.
     */
    public Key key() {
        if (mKey == null) {
            mKey = new Key(anime_id,ep_id);
        }
        return mKey;
    }

    @Override
    public int compareTo(@NonNull AnimeEpisode o) {
        // Sorts by ep_order in ascending order; equal orders compare as 0 whatever their ids.
        return ep_order == o.ep_order ? 0 : ep_order < o.ep_order ? -1 : 1;
    }
}
