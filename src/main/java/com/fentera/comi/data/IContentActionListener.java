package com.fentera.comi.data;

/**
 * 内容点击事件的回调方法
 */
public interface IContentActionListener {

    //获取动作ID
    int getActionType();

    /**
     * 获取用户ID
     *
     * @return authorID
     */
    long getAuthorID();

    /**
     * 获取漫画ID
     *
     * @return comicID
     */
    long getComicID();

    /**
     * 获取话ID
     */
    long getEpisodeID();

    /**
     * 获取文线的postID
     *
     * @return postID
     */
    long getPostID();

    /**
     * 获取文线的leagueID
     *
     * @return leagueID
     */
    long getLeagueID();

    /**
     * 获取内容的跳转URL
     *
     * @return Url
     */
    String getUrl();

    /**
     * 获取 animeID
     * @return animeID
     */
    long getAnimeID();

    /**
     * 点击事件的处理函数
     */
    boolean handleAction();
}
