/*
 * Carries the extras that pages pass to each other: each BaseBuilder put writes one key into a
 * wrapped Intent, and the static getters read that key back from the Intent a page receives. Id
 * getters go through getLong, which accepts a boxed number of any width or its decimal text. Int
 * getters go through getInt, which applies its default only when the key is absent. Parcelable and
 * array getters read the typed extra directly and give null for a null intent.
 */
package com.fentera.comi;

import android.content.Context;
import android.content.Intent;

import com.fentera.comi.data.model.ContentKey;
import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.StatInfo;
import com.fentera.comi.data.model.UserInfo;
import com.fentera.comi.toolbox.TextTool;

import java.util.List;

/**
 * The extras that pages pass to each other, all under "ikey_" names: builders put them, the
 * static getters read them back with a default when absent. An id extra may come as a number or
 * as its text (a push message sends the comic id as a String).
 */
public class BaseIntent extends Intent {
    protected static final String KEY_COMIC_ID = "ikey_comic_id";
    protected static final String KEY_EP_ID = "ikey_ep_id";
    protected static final String KEY_ANIME_ID = "ikey_anime_id";
    protected static final String KEY_POST_ID = "ikey_post_id";
    protected static final String KEY_AUTHOR_ID = "ikey_author_id";
    protected static final String KEY_LEAGUE_ID = "ikey_league_id";
    protected static final String KEY_THEME_ID = "ikey_theme_id";
    protected static final String KEY_BROWSER_URL = "ikey_browser_url";
    protected static final String KEY_STAT_INFO = "ikey_stat_info";
    protected static final String KEY_PAGE_TITLE = "ikey_page_title";
    protected static final String KEY_INCLUDE = "ikey_include";
    protected static final String KEY_POST_TYPE = "ikey_post_type";
    protected static final String KEY_USER_ID = "ikey_user_id";
    protected static final String KEY_USER_NAME = "ikey_user_name";
    protected static final String KEY_USER_TYPE = "ikey_user_type";
    protected static final String KEY_CATEGORY_ID = "ikey_category_id";
    protected static final String KEY_CONTENT_FOR = "ikey_content_for";
    protected static final String KEY_LIST_PAGE_ID = "ikey_list_page_id";
    protected static final String KEY_LIST_PAGE_TYPE = "ikey_list_page_type";
    protected static final String KEY_DOWN_EDIT_MODE = "ikey_down_edit_mode";
    protected static final String KEY_EP_ID_ARRAY = "ikey_ep_id_array";
    protected static final String KEY_COMIC_TITLE = "ikey_comic_title";
    protected static final String KEY_READER_MODE = "ikey_reader_mode";
    protected static final String KEY_PRAISE_CLICK = "ikey_praise_click";
    protected static final String KEY_POST_INFO = "ikey_post_info";
    protected static final String KEY_USER_INFO = "ikey_user_info";
    protected static final String KEY_POST_INFOS = "ikey_post_infos";
    protected static final String KEY_USER_INFOS = "ikey_user_infos";
    protected static final String KEY_COUNTRY_ISO = "ikey_country_iso";
    protected static final String KEY_AVATAR = "ikey_avatar";
    protected static final String KEY_BHO_START_SOURCE = "ikey_bho_start_source";

    public BaseIntent() {
        super();
    }

    public BaseIntent(Context context, Class<?> cls) {
        super(context, cls);
    }

    /** A number extra, also when stored as int or as text; 0 when absent or not a number. */
    protected static long getLong(Intent intent, String key) {
        // A null intent, or one with no extras bundle, counts as absent and gives 0 rather than
        // throwing.
        if (intent == null || intent.getExtras() == null) {
            return 0;
        }
        // The raw boxed value is read so that the type checks below can accept an int, a long or a
        // String.
        Object value = intent.getExtras().get(key);
        // Any Number goes through longValue: an int 5 gives 5L, and a double 2.9 is truncated to
        // 2.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        // Text is trimmed before parsing, so " 12 " gives 12, while "abc" or "1.5" lands in the
        // catch and gives 0.
        if (value instanceof String) {
            try {
                return Long.parseLong(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        // Any other type, and a missing key (value null), also give 0, so 0 cannot tell an absent
        // id from a stored 0.
        return 0;
    }

    protected static String getString(Intent intent, String key) {
        if (intent == null || intent.getExtras() == null) {
            return null;
        }
        Object value = intent.getExtras().get(key);
        // toString turns any stored value into text, so a long 42 stored under the key reads back
        // as "42"; a missing key gives null.
        return value != null ? value.toString() : null;
    }

    protected static int getInt(Intent intent, String key, int defaultValue) {
        // The containsKey check lets the default through only for an absent key; a key that is
        // present but holds no number still yields 0 from getLong, not the default.
        if (intent == null || intent.getExtras() == null || !intent.getExtras().containsKey(key)) {
            return defaultValue;
        }
        // The long is narrowed by a plain cast, so a value beyond the int range wraps: 4294967297L
        // becomes 1.
        return (int) getLong(intent, key);
    }

    /**
     * Each id getter returns 0 when the extra is missing, so 0 stands for no id here.
     */
    public static long getComicID(Intent intent) { return getLong(intent, KEY_COMIC_ID); }
    public static long getEPID(Intent intent) { return getLong(intent, KEY_EP_ID); }
    public static long getAnimeID(Intent intent) { return getLong(intent, KEY_ANIME_ID); }
    public static long getPostID(Intent intent) { return getLong(intent, KEY_POST_ID); }
    public static long getAuthorID(Intent intent) { return getLong(intent, KEY_AUTHOR_ID); }
    public static long getLeagueID(Intent intent) { return getLong(intent, KEY_LEAGUE_ID); }
    public static long getThemeID(Intent intent) { return getLong(intent, KEY_THEME_ID); }
    public static long getUserID(Intent intent) { return getLong(intent, KEY_USER_ID); }
    public static long getCategoryID(Intent intent) { return getLong(intent, KEY_CATEGORY_ID); }
    public static long getListPageID(Intent intent) { return getLong(intent, KEY_LIST_PAGE_ID); }

    /**
     * Each string getter returns null when the extra is missing, and the text of any non-String
     * value otherwise.
     */
    public static String getBrowserUrl(Intent intent) { return getString(intent, KEY_BROWSER_URL); }
    public static String getPageTitle(Intent intent) { return getString(intent, KEY_PAGE_TITLE); }
    public static String getInclude(Intent intent) { return getString(intent, KEY_INCLUDE); }
    public static String getPostType(Intent intent) { return getString(intent, KEY_POST_TYPE); }
    public static String getUserName(Intent intent) { return getString(intent, KEY_USER_NAME); }
    public static String getListPageType(Intent intent) { return getString(intent, KEY_LIST_PAGE_TYPE); }
    public static String getComicTitle(Intent intent) { return getString(intent, KEY_COMIC_TITLE); }
    public static String getCountryISO(Intent intent) { return getString(intent, KEY_COUNTRY_ISO); }
    public static String getAvatar(Intent intent) { return getString(intent, KEY_AVATAR); }
    public static String getBHOStartSource(Intent intent) { return getString(intent, KEY_BHO_START_SOURCE); }

    /** "other" unless the reader was opened for a league ("league"). */
    public static String getReaderMode(Intent intent) {
        // An empty string counts as missing too, so a mode put as null by a builder also reads as
        // "other".
        String mode = getString(intent, KEY_READER_MODE);
        return TextTool.isEmpty(mode) ? "other" : mode;
    }

    public static int getUserType(Intent intent) { return getInt(intent, KEY_USER_TYPE, 0); }
    /**
     * Without the extra, the content kind falls back to ContentKey.FOR_COMIC.
     */
    public static int getContentFor(Intent intent) { return getInt(intent, KEY_CONTENT_FOR, ContentKey.FOR_COMIC); }

    public static int getDownEditMode(Intent intent, int defaultMode) {
        return getInt(intent, KEY_DOWN_EDIT_MODE, defaultMode);
    }

    public static boolean isPraiseClick(Intent intent) {
        // The value falls back to false when the key is missing or the intent is null.
        return intent != null && intent.getBooleanExtra(KEY_PRAISE_CLICK, false);
    }

    public static long[] getEpisodeIDArray(Intent intent) {
        // Gives null when the sender put no episode list; ComiIntent's builder stores 0 for any
        // null entry in that list.
        return intent != null ? intent.getLongArrayExtra(KEY_EP_ID_ARRAY) : null;
    }

    public static StatInfo getStatInfo(Intent intent) {
        // The cast expects the Parcelable written by putStatInfo; null when the extra is absent or
        // the intent is null.
        return intent != null ? (StatInfo) intent.getParcelableExtra(KEY_STAT_INFO) : null;
    }

    public static PostInfo getPostInfo(Intent intent) {
        return intent != null ? (PostInfo) intent.getParcelableExtra(KEY_POST_INFO) : null;
    }

    public static UserInfo getUserInfo(Intent intent) {
        return intent != null ? (UserInfo) intent.getParcelableExtra(KEY_USER_INFO) : null;
    }

    public static List<PostInfo> getPostInfos(Intent intent) {
        return intent != null ? intent.<PostInfo>getParcelableArrayListExtra(KEY_POST_INFOS) : null;
    }

    public static List<UserInfo> getUserInfos(Intent intent) {
        return intent != null ? intent.<UserInfo>getParcelableArrayListExtra(KEY_USER_INFOS) : null;
    }

    /**
     * Builds the Intent of a page. T is the concrete builder, so that every put returns it for
     * chaining.
     */
    @SuppressWarnings("unchecked")
    public static class BaseBuilder<T extends BaseBuilder<T>> {
        /**
         * The Intent being filled: every put writes into it directly, and build hands out this
         * same object.
         */
        protected Intent intent;

        public BaseBuilder() {
            intent = new Intent();
        }

        public BaseBuilder(Context context, Class<?> cls) {
            intent = new Intent(context, cls);
        }

        /** An empty title is not put. */
        public T putPageTitle(CharSequence title) {
            // Null and empty titles leave any earlier title in place, and the title is stored as a
            // String, so getString reads it back as text.
            if (!TextTool.isEmpty(title)) {
                intent.putExtra(KEY_PAGE_TITLE, title.toString());
            }
            // The unchecked cast is correct only when a subclass passes itself as T, as
            // ComiIntent.Builder does with BaseBuilder<Builder>.
            return (T) this;
        }

        public T putStatInfo(String from, String fromName) {
            return putStatInfo(new StatInfo(from, fromName));
        }

        public T putStatInfo(StatInfo statInfo) {
            // A null stat info leaves the extra unset, so getStatInfo returns null.
            if (statInfo != null) {
                intent.putExtra(KEY_STAT_INFO, statInfo);
            }
            return (T) this;
        }

        public T setPraiseClick(boolean praiseClick) {
            // Always written, so a later false overwrites an earlier true.
            intent.putExtra(KEY_PRAISE_CLICK, praiseClick);
            return (T) this;
        }

        public Intent build() {
            // Returns the builder's own Intent, not a copy, so puts made after build still change
            // it.
            return intent;
        }
    }
}
