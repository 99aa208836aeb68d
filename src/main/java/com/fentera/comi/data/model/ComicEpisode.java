/*
 * Holds one comic episode and converts it from and to the EpisodeData database row. In that row,
 * VIP and product info are kept as JSON text that is parsed and written through ComiParser. A copy
 * constructor duplicates another episode, compareTo orders episodes by ep_order ascending, and
 * key() returns a cached (comic_id, ep_id) identity for hashing. Both constructors discard product
 * info that has no product key.
 */
package com.fentera.comi.data.model;

import android.support.annotation.NonNull;

import com.fentera.comi.data.IUnProguardComi;
import com.fentera.comi.data.db.EpisodeData;
import com.fentera.comi.toolbox.ComiParser;
import com.fentera.comi.toolbox.TextTool;

/**
 * 漫画剧集
 */
public class ComicEpisode implements Comparable<ComicEpisode>, IUnProguardComi {

    public long ep_id;
    public long comic_id;
    public String ep_title;
    public String ep_poster;
    public int ep_order;
    public String update_date;
    public long ep_total_size;
    public long update_time;
    public String url;
    public VipInfo vip;
    public ProductInfo product_info;

    /**
     * Not read from or written to EpisodeData, and not copied by the copy constructor.
     */
    public int index;

    public ComicEpisode(EpisodeData episodeData) {
        if (episodeData != null) {
            ep_id = episodeData.getEp_id();
            comic_id = episodeData.getComic_id();
            ep_title = episodeData.getTitle();
            ep_poster = episodeData.getPoster();
            ep_order = episodeData.getOrder();
            update_date = episodeData.getUpdate_date();
            // The stored size is a boxed value that may be null; unboxing only when it is present
            // leaves the size at 0 instead of throwing.
            if (null != episodeData.getEp_total_size()) {
                ep_total_size = episodeData.getEp_total_size();
            }
            update_time = episodeData.getUpdate_time();
            url = episodeData.getUrl();
            vip = ComiParser.fromJson(episodeData.getVip(), VipInfo.class);
            product_info = ComiParser.fromJson(episodeData.getProduct(), ProductInfo.class);
            // Product info without a product_key is treated as absent.
            if (null != product_info && TextTool.isEmpty(product_info.product_key)) {
                product_info = null;
            }
        }
    }

    public ComicEpisode(ComicEpisode src) {
        if (null != src) {
            ep_id = src.ep_id;
            comic_id = src.comic_id;
            ep_title = src.ep_title;
            ep_poster = src.ep_poster;
            ep_order = src.ep_order;
            update_date = src.update_date;
            ep_total_size = src.ep_total_size;
            update_time = src.update_time;
            url = src.url;
            // The vip and product_info objects are shared with src, not duplicated.
            vip = src.vip;
            product_info = src.product_info;
            if (null != product_info && TextTool.isEmpty(product_info.product_key)) {
                product_info = null;
            }
        }
    }

    public EpisodeData toEpisodeData() {
        EpisodeData episodeData = new EpisodeData();
        episodeData.setEp_id(ep_id);
        episodeData.setComic_id(comic_id);
        episodeData.setTitle(ep_title);
        episodeData.setPoster(ep_poster);
        episodeData.setOrder(ep_order);
        episodeData.setUpdate_date(update_date);
        episodeData.setEp_total_size(ep_total_size);
        episodeData.setUpdate_time(update_time);
        episodeData.setUrl(url);
        episodeData.setVip(ComiParser.toJson(vip));
        episodeData.setProduct(ComiParser.toJson(product_info));

        return episodeData;
    }

    /**
     * Ascending by ep_order: order 2 compared with order 5 gives -1.
     */
    @Override
    public int compareTo(@NonNull ComicEpisode another) {
        int result = 0;

        if (ep_order == another.ep_order) {
            result = 0;
        } else if (ep_order < another.ep_order) {
            result = -1;
        } else {
            result = 1;
        }

        return result;
    }

    public boolean isIntectInfo() {
        return (comic_id != 0 && ep_id != 0 && (!TextTool.isEmpty(ep_title)));
    }

    public boolean isValidInfo() {
        return (comic_id != 0 && ep_id != 0);
    }

    /**
     * Cached on the first call, so changing comic_id or ep_id afterwards does not update it.
     */
    public Key key() {
        if (null == mKey) {
            mKey = new Key(comic_id, ep_id);
        }

        return mKey;
    }
    private Key mKey;

    public static class Key {
        public long comic_id;
        public long ep_id;

        public Key(long cmc, long ep) {
            comic_id = cmc;
            ep_id = ep;
        }

        @Override
        public int hashCode() {
            // ORs comic_id shifted left 16 bits with ep_id, each only if positive, then truncates
            // to int. For example, comic 3 with episode 9 gives 0x30009. Equality is still decided
            // by equals.
            return (int) (((comic_id > 0) ? (comic_id << 16) : 0) |
                    ((ep_id > 0) ? ep_id : 0));
        }


        @Override
        public boolean equals(Object o) {
            if (o instanceof Key) {
                Key another = (Key) o;
                if (another.comic_id == comic_id && another.ep_id == ep_id) {
                    return true;
                }
            }

            return false;
        }
    }
}
