/*
 * Base item of the content lists. It holds the id, type and display fields, and answers the
 * action-listener queries by passing content_type and content_action to the BaseData helpers.
 * Subclasses such as AdContent override isValid.
 */
package com.fentera.comi.data.model;

import android.support.annotation.NonNull;

import com.fentera.comi.data.BaseData;
import com.fentera.comi.data.IContentActionListener;
import com.fentera.comi.data.IUnProguardComi;

public class BaseContent implements Comparable<BaseContent>, IContentActionListener, IUnProguardComi {
    public long content_id;
    public int content_type;

    public String content_title;
    public String content_subtitle;
    public String content_poster;
    public String content_action;
    public String content_category;
    public String score;

    public BaseContent() {

    }

    /**
     * A null source leaves every field at its default.
     */
    public BaseContent(BaseContent source) {
        if (source != null) {
            this.content_id = source.content_id;
            this.content_type = source.content_type;
            this.content_title = source.content_title;
            this.content_subtitle = source.content_subtitle;
            this.content_poster = source.content_poster;
            this.content_action = source.content_action;
            this.content_category = source.content_category;
            this.score = source.score;
        }
    }

    @Override
    public int compareTo(@NonNull BaseContent o) {
        // Sorts by content_id in ascending order; items with the same id compare as 0 whatever
        // their type.
        return content_id == o.content_id ? 0 : content_id < o.content_id ? -1 : 1;
    }

    public boolean isValid() {
        return BaseData.isValidContent(this);
    }

    @Override
    public int getActionType() {
        return content_type;
    }

    @Override
    public long getComicID() {
        // Each id and URL getter parses content_action according to content_type through BaseData,
        // so the result depends on both fields.
        return BaseData.getComicIDFromAction(content_type, content_action);
    }

    @Override
    public long getEpisodeID() {
        return BaseData.getEpisodeIDFromAction(content_type, content_action);
    }

    @Override
    public String getUrl() {
        return BaseData.getUrlFromAction(content_type, content_action);
    }

    @Override
    public long getAuthorID() {
        return BaseData.getAuthorIDFromAction(content_type, content_action);
    }

    @Override
    public long getLeagueID() {
        return BaseData.getLeagueIDFromAction(content_type, content_action);
    }

    @Override
    public long getPostID() {
        return BaseData.getPostIDFromAction(content_type, content_action);
    }

    @Override
    public long getAnimeID() {
        return BaseData.getAnimeIDFromAction(content_type, content_action);
    }

    @Override
    public boolean handleAction() {
        // Returns false and takes no action here.
        return false;
    }
}
