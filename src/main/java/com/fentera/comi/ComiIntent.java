/*
 * Adds this app's page parameters to the shared extras. The nested Builder chains one put*Params
 * method per page on top of BaseBuilder's puts, and build() returns the filled Intent. The static
 * getters here read the keys only these pages use, through the inherited getLong, getString and
 * getInt, which supply the absent-value defaults.
 */
package com.fentera.comi;

import android.content.Context;
import android.content.Intent;

import com.fentera.comi.data.model.PostInfo;
import com.fentera.comi.data.model.UserInfo;

import java.io.File;
import java.util.List;

/**
 * The app's page intents: a Builder with one put*Params method per page, and the getters of the
 * extras only this app's pages use.
 */
public class ComiIntent extends BaseIntent {
    /**
     * These keys are private, so only this class's Builder writes them and only its getters read
     * them.
     */
    private static final String KEY_PUSH_OPERATE = "ikey_push_operate";
    private static final String KEY_MAIN_TAB = "ikey_main_tab_name";
    private static final String KEY_MAIN_HIDE_SPLASH = "ikey_main_hide_splash";
    private static final String KEY_AVATAR_FROM = "ikey_avatar_from";
    private static final String KEY_AVATAR_FILE = "ikey_avatar_file";
    private static final String KEY_HONOR = "ikey_honor";
    private static final String KEY_REGISTER_TYPE = "ikey_register_type";
    private static final String KEY_REPLY_ID = "ikey_reply_id";
    private static final String KEY_LOGIN_PAGE = "ikey_login_page";

    public static String getPushOperate(Intent intent) { return getString(intent, KEY_PUSH_OPERATE); }
    public static String getMainTab(Intent intent) { return getString(intent, KEY_MAIN_TAB); }
    public static String getHonor(Intent intent) { return getString(intent, KEY_HONOR); }
    /**
     * Both give 0 only when the key is absent, per getInt.
     */
    public static int getAvatarFrom(Intent intent) { return getInt(intent, KEY_AVATAR_FROM, 0); }
    public static int getRegisterType(Intent intent) { return getInt(intent, KEY_REGISTER_TYPE, 0); }
    public static long getReplyID(Intent intent) { return getLong(intent, KEY_REPLY_ID); }

    public static boolean isMainHideSplash(Intent intent) {
        // False unless setHideMainSplash put true.
        return intent != null && intent.getBooleanExtra(KEY_MAIN_HIDE_SPLASH, false);
    }

    public static File getAvatarFile(Intent intent) {
        // The File travels as a Serializable extra written by putAvatarFile; null when absent.
        return intent != null ? (File) intent.getSerializableExtra(KEY_AVATAR_FILE) : null;
    }

    /**
     * Passes itself as BaseBuilder's type argument, so inherited puts such as putPageTitle return
     * this Builder and a chain keeps access to the page methods.
     */
    public static class Builder extends BaseIntent.BaseBuilder<Builder> {
        public Builder() {
            super();
        }

        public Builder(Context context, Class<?> cls) {
            super(context, cls);
        }

        public Builder putDetailsPageParams(long comicId) {
            intent.putExtra(KEY_COMIC_ID, comicId);
            return this;
        }

        /** epIds: the comic's episodes in order, for paging; mode "other" or "league". */
        public Builder putReaderPageParams(long comicId, long epId, List<Long> epIds, String comicTitle,
                                           String mode, long leagueId) {
            intent.putExtra(KEY_COMIC_ID, comicId);
            intent.putExtra(KEY_EP_ID, epId);
            // A null list leaves the array extra unset, so getEpisodeIDArray gives null.
            if (epIds != null) {
                long[] ids = new long[epIds.size()];
                for (int i = 0; i < ids.length; i++) {
                    // Null entries become 0 because a long[] cannot hold null, e.g. [3, null, 7]
                    // gives {3, 0, 7}.
                    ids[i] = epIds.get(i) != null ? epIds.get(i) : 0;
                }
                intent.putExtra(KEY_EP_ID_ARRAY, ids);
            }
            if (comicTitle != null) {
                intent.putExtra(KEY_COMIC_TITLE, comicTitle);
            }
            // The mode is put even when null; getReaderMode then reads it as "other".
            intent.putExtra(KEY_READER_MODE, mode);
            // The league id is always written, and 0 reads back the same as an absent id.
            intent.putExtra(KEY_LEAGUE_ID, leagueId);
            return this;
        }

        public Builder putAnimePageParams(long animeId, long episodeId) {
            intent.putExtra(KEY_ANIME_ID, animeId);
            intent.putExtra(KEY_EP_ID, episodeId);
            return this;
        }

        /** userType 0: a reader, 1: an author, 2: an actor. */
        public Builder putUserPageParams(long userId, String userName, int userType) {
            intent.putExtra(KEY_USER_ID, userId);
            // A null name leaves the extra unset.
            if (userName != null) {
                intent.putExtra(KEY_USER_NAME, userName);
            }
            intent.putExtra(KEY_USER_TYPE, userType);
            return this;
        }

        public Builder putPostDetailPageParams(PostInfo post, UserInfo user, long postId) {
            if (post != null) {
                intent.putExtra(KEY_POST_INFO, post);
            }
            if (user != null) {
                intent.putExtra(KEY_USER_INFO, user);
            }
            // The explicit id wins unless it is 0 and a post was given, in which case the post's
            // own id is used: postId 0 with a post whose post_id is 88 puts 88, postId 5 puts 5,
            // and postId 0 with no post puts 0.
            intent.putExtra(KEY_POST_ID, postId != 0 || post == null ? postId : post.post_id);
            return this;
        }

        public Builder putPostListPageParams(String include, long comicId, long leagueId, long userId,
                                             long animeId, String title, String honor) {
            // putInclude skips null and putPageTitle skips null or empty, so those extras may be
            // missing on the list page.
            putInclude(include);
            intent.putExtra(KEY_COMIC_ID, comicId);
            intent.putExtra(KEY_LEAGUE_ID, leagueId);
            intent.putExtra(KEY_USER_ID, userId);
            intent.putExtra(KEY_ANIME_ID, animeId);
            putPageTitle(title);
            if (honor != null) {
                intent.putExtra(KEY_HONOR, honor);
            }
            return this;
        }

        public Builder putPostSendPageParams(String postType, long comicId, long leagueId, long animeId) {
            // Unlike include, the post type is put even when null, and getPostType reads that back
            // as null.
            intent.putExtra(KEY_POST_TYPE, postType);
            intent.putExtra(KEY_COMIC_ID, comicId);
            intent.putExtra(KEY_LEAGUE_ID, leagueId);
            intent.putExtra(KEY_ANIME_ID, animeId);
            return this;
        }

        public Builder putInclude(String include) {
            if (include != null) {
                intent.putExtra(KEY_INCLUDE, include);
            }
            return this;
        }

        public Builder putPostReportPageParams(long postId, long replyId) {
            intent.putExtra(KEY_POST_ID, postId);
            intent.putExtra(KEY_REPLY_ID, replyId);
            return this;
        }

        /** editMode: ComicDownActivity's EDIT_MODE_*. */
        public Builder putComicDownParam(long comicId, int editMode) {
            // The mode is always written here, so getDownEditMode's caller default applies only to
            // intents without this extra.
            intent.putExtra(KEY_COMIC_ID, comicId);
            intent.putExtra(KEY_DOWN_EDIT_MODE, editMode);
            return this;
        }

        public Builder putVipPageParams(long comicId, long episodeId) {
            intent.putExtra(KEY_COMIC_ID, comicId);
            intent.putExtra(KEY_EP_ID, episodeId);
            return this;
        }

        public Builder putCategoryPageParams(long categoryId, String title, int contentFor) {
            intent.putExtra(KEY_CATEGORY_ID, categoryId);
            putPageTitle(title);
            // contentFor is always written here, so getContentFor's ContentKey.FOR_COMIC fallback
            // does not apply to these intents.
            intent.putExtra(KEY_CONTENT_FOR, contentFor);
            return this;
        }

        /** contentFor 1: comics, 2: anime. */
        public Builder putCategoryListPageParams(int contentFor) {
            intent.putExtra(KEY_CONTENT_FOR, contentFor);
            return this;
        }

        public Builder putListPageParams(long listPageId, String listType, String title) {
            // The list type is put as given, null included.
            intent.putExtra(KEY_LIST_PAGE_ID, listPageId);
            intent.putExtra(KEY_LIST_PAGE_TYPE, listType);
            putPageTitle(title);
            return this;
        }

        public Builder putLoginPageParam() {
            intent.putExtra(KEY_LOGIN_PAGE, true);
            return this;
        }

        public Builder putRegisterPageParams(int registerType) {
            intent.putExtra(KEY_REGISTER_TYPE, registerType);
            return this;
        }

        public Builder putAvatarEditPageParams(int avatarFrom) {
            intent.putExtra(KEY_AVATAR_FROM, avatarFrom);
            return this;
        }

        public Builder putAvatar(String avatar) {
            // Put even when null, and getAvatar then returns null as it does for a missing key.
            intent.putExtra(KEY_AVATAR, avatar);
            return this;
        }

        public Builder putAvatarFile(File file) {
            // File is Serializable, which is how getAvatarFile casts it back.
            intent.putExtra(KEY_AVATAR_FILE, file);
            return this;
        }

        public Builder putCountryISO(String iso) {
            intent.putExtra(KEY_COUNTRY_ISO, iso);
            return this;
        }

        /** The main page opens without its splash (coming back from an inner page). */
        public Builder setHideMainSplash() {
            // Only true is ever written by this builder.
            intent.putExtra(KEY_MAIN_HIDE_SPLASH, true);
            return this;
        }
    }
}
