/*
 * Static helpers that edit and query LZNews items and lists in place. They drop reposts, move one
 * post to the top with a sticky level, and keep the sticky text marker in step with that level.
 * They also read picture, video and GIF details from a post's annotation, and test the stored uid
 * against a topic owner or a core member list. The list methods mutate the list passed in and
 * return that same list. The NewsState methods all rely on
 * checkAndRefreshreNewsLikeStatusAndReturn and differ only in whether they stop at the first
 * updated item.
 */
package com.melrerex.base.utils;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;
import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.News.bean.NewsState;

import java.util.Iterator;
import java.util.List;

public class NewsOperateUtil {
    /**
     * 去除列表中的转发帖子
     */
    public static List<LZNews> removeRepostNews(List<LZNews> newsList) {
        // Removal goes through the iterator so the list can shrink while it is walked; calling
        // list.remove inside a for-each would throw ConcurrentModificationException.
        Iterator<LZNews> iterator = newsList.iterator();
        while (iterator.hasNext()) {
            LZNews news = iterator.next();
            if (news.getRepostedNews() != null) {
                iterator.remove();
            }
        }
        return newsList;
    }

    /**
     * 置顶
     */
    public static List<LZNews> stickNews(List<LZNews> newsList, String stickNewsId) {
        // Only the first item whose id matches is moved. stickNewsId must parse as a long, or
        // Long.valueOf throws NumberFormatException.
        LZNews stickNews = null;
        Iterator<LZNews> iterator = newsList.iterator();
        while (iterator.hasNext()) {
            LZNews news = iterator.next();
            if (news.getId() == (Long.valueOf(stickNewsId))) {
                iterator.remove();
                stickNews = news;
                break;
            }
        }

        // When no id matches, the list comes back unchanged. For example, ids [5, 9, 3] with "3"
        // become [3, 5, 9], and item 3 gets sticky level 1.
        if (stickNews != null) {
            stickNews.setStickyLevel(1);
            newsList.add(0, stickNews);
        }
        return newsList;
    }

    public static boolean isHasStickMarkText(LZNews news) {
        if (news == null) {
            return false;
        }
        // Requires non-null text; setStickMarkTextForNews checks the text for null before it calls
        // this.
        return news.getText().startsWith("^**置顶**^");
    }

    public static boolean isHasStickMarkText(String text) {
        return text.startsWith("^**置顶**^");
    }


    /**
     * 处理新闻text，在没置顶的新闻前加置顶前缀或撤销置顶去除前缀
     */
    public static void setStickMarkTextForNews(LZNews news) {
        if (news == null) {
            return;
        }
        String text = news.getText();
        // Any non-zero sticky level counts as stuck, and the prefix check stops a repeat call from
        // adding the marker twice. For example, level 1 and "hi" become the marker, a space, then
        // "hi".
        if (text != null && news.getStickyLevel() != 0 && !isHasStickMarkText(news)) {
            news.setText("^**置顶**^" + " " + text);
        } else if (text != null && news.getStickyLevel() == 0 && isHasStickMarkText(text)) {
            // replace drops every occurrence of the marker followed by a space, not only the
            // leading one; a marker with no space after it stays in the text.
            news.setText(text.replace("^**置顶**^" + " ", ""));
        }
    }

    /**
     * 判断当前帖子是否有多图
     */
    public static boolean isWithMultiPhotos(LZNews news) {
        if (news == null) return false;
        // Only the presence of the list is tested, so an empty multi-photo list still returns
        // true.
        return news.getAnnotation() != null && news.getAnnotation().getMultiPhotos() != null;
    }


    /**
     * 判断当前帖子是不是有图
     */
    public static boolean hasPicture(LZNews news) {
        if (news == null) return false;

        // Video posts count as having no picture even when they carry an image URL or photos.
        if (isVideoPost(news))
            return false;

        boolean isWithMultiPhotos = isWithMultiPhotos(news);

        boolean isWithSingleImage = news.getImageUrl() != null && !news.getImageUrl().equals("");
        return isWithSingleImage || isWithMultiPhotos;
    }

    public static int getNewsPictureSize(LZNews news) {
        int pictureSize = 0;
        // Only multi-photo posts are counted. A post with just a single imageUrl returns 0, and a
        // video post returns 0 because hasPicture rejects it.
        if (NewsOperateUtil.hasPicture(news) && NewsOperateUtil.isWithMultiPhotos(news)) {
            pictureSize = news.getAnnotation().getMultiPhotos().size();
        }
        return pictureSize;
    }

    public static boolean hasThumbnail(LZNews news) {
        boolean hasThumbnail = false;
        // Thumbnails count only when there is one per full-size photo: 3 thumbnails for 3 photos
        // gives true, 2 for 3 gives false. Needs a non-null annotation, and multiPhotos whenever
        // thumbnails exist.
        if (news.getAnnotation().getThumbnailMultiPhotos() != null) {
            if (news.getAnnotation().getThumbnailMultiPhotos().size() == news.getAnnotation().getMultiPhotos().size()) {
                hasThumbnail = true;
            }
        }
        return hasThumbnail;
    }

    public static boolean isVideoPost(LZNews news) {
        if (news == null) return false;
        return "short_video".equals(news.getType());
    }


    public static boolean hasVideoCover(LZNews news) {
        if (news == null) return false;
        return news.getAnnotation() != null && !TextUtils.isEmpty(news.getAnnotation().getVideoCover());
    }


    public static int getImageWidthOrHeightFromAnnotation(LZNews news, boolean isWidth) {
        int widthOrHeight = 0;
        // Returns 0 when the news or its annotation is missing, so 0 also stands for an unknown
        // size.
        if (news != null && news.getAnnotation() != null) {
            if (isWidth)
                widthOrHeight = news.getAnnotation().getImageWidth();
            else
                widthOrHeight = news.getAnnotation().getImageHeight();
        }
        return widthOrHeight;
    }


    public static boolean isGif(@Nullable LZNews news, int index) {
        boolean isGif = false;
        if (news != null && news.getAnnotation() != null && news.getAnnotation().getMultiPhotoGifIndex() != null) {
            // index is boxed to Integer for contains, so it matches the photo positions stored in
            // the GIF index list.
            isGif = news.getAnnotation().getMultiPhotoGifIndex().contains(index);
        }
        return isGif;
    }

    public static boolean isTopicManagerOrCoreMember(@Nullable LZUser user, @Nullable List<LZUser> coreMembers) {
        // The logged-in uid is read from preferences and is -1 when absent.
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
        boolean isManager = false;
        if (user != null && uid == user.getId()) {//判断是否是话题创建人
            isManager = true;
        }

        // Core membership is checked even when the user already matched; the OR keeps a true
        // result.
        isManager |= isCoreMember(coreMembers);//判断是否是核心成员

        return isManager;
    }

    public static boolean isCoreMember(List<LZUser> coreMembers) {
        long uid = AppSettings.loadLongPreferenceByKey("uid", -1L);
        boolean isCoreMember = false;
        if (coreMembers != null && coreMembers.size() > 0) {
            for (int i = 0; i < coreMembers.size(); i++) {
                if (coreMembers.get(i).getId() == uid) {
                    isCoreMember = true;
                    break;
                }
            }
        }
        return isCoreMember;
    }


    public static void checkAndRefreshreNewsLikeStatus(List<LZNews> list, NewsState state) {
        // A null or empty list, or a null state, leaves everything untouched.
        if (list == null || list.size() == 0 || state == null) {
            return;
        }

        for (LZNews item : list) {
            // Stops at the first item the matcher updates, so only one post changes, including
            // only one post by a followed author. The ForAllList variant below updates every
            // match.
            if (checkAndRefreshreNewsLikeStatusAndReturn(item,state)){
                break;
            }
        }
    }

    /**
     * 刷新所有的list
     */
    public static void checkAndRefreshreNewsLikeStatusForAllList(List<LZNews> list, NewsState state) {
        if (list == null || list.size() == 0 || state == null) {
            return;
        }
        for (LZNews item : list) {
            checkAndRefreshreNewsLikeStatusAndReturn(item,state);
        }
    }

    public static boolean checkAndRefreshreNewsLikeStatusAndReturn(LZNews item,NewsState state){
        if (item == null || state == null) {
           return false;
        }

        /**
         * 刷新全局状态
         */
        if (state.getNewsId() == -1 && state.getUserid() != -1 && item.getUser() != null && item.getUser().getId() == state.getUserid()) {
            if (item.getUser() != null)
                item.getUser().setFollowed(state.isFollowed());
            return true;
        } else if (item.getId() == state.getNewsId()) {
            int likeCount = state.getLikeCount();
            int commentCount = state.getCommentCount();

            // A count of -1 was not sent, so it is derived. With 10 stored likes and hasLiked true
            // the item gets 11; with hasLiked false it stays 10.
            if (likeCount == -1) {
                likeCount = state.isHasLiked() ? item.getLikeCount() + 1 : item.getLikeCount();
            }

            // The comment count follows the same rule, adding one when hasComment is true.
            if (commentCount == -1) {
                commentCount = state.isHasComment() ? item.getCommentsCount() + 1 : item.getCommentsCount();
            }
            item.setLikeCount(likeCount);
            item.setLike(state.isHasLiked());
            item.setCommentsCount(commentCount);

            if (item.getUser() != null)
                item.getUser().setFollowed(state.isFollowed());
            return true;
        }
        return false;
    }
}
