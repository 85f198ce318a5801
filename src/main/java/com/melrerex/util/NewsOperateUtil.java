/*
 * Helpers over LZNews lists and single items. They drop reposts, move one news to the top and mark
 * it sticky, and keep a sticky mark prefix on the text in step with the sticky level. They also
 * read picture, GIF and video facts from the annotation. Other helpers compare users against the
 * uid stored in AppSettings, and the checkAndRefreshre methods copy a NewsState's like, comment
 * and follow values onto the list items it matches. Lists are changed in place.
 */
package com.melrerex.util;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.melrerex.base.define.AppSettings;
import com.melrerex.erciyuan.News.bean.NewsState;
import com.melrerex.model.LZNews;
import com.melrerex.base.bean.LZUser;

import java.util.Iterator;
import java.util.List;

/**
 * @description news operation util
 */
public class NewsOperateUtil {
    /**
     * @param news
     * @return the same list with all reposted news removed
     */
    public static List<LZNews> removeRepostNews(List<LZNews> news) {
        // Removal goes through the iterator, which avoids the ConcurrentModificationException that
        // list.remove would cause inside this loop.
        for (Iterator<LZNews> it = news.iterator(); it.hasNext();) {
            LZNews item = it.next();
            if (item.getRepostedNews() != null) {
                it.remove();;
            }
        }
        return news;
    }

    /**
     * @param currentNewslist
     * @param sticknewsId
     *            stick news to the top
     * @return
     */
    public static List<LZNews> stickNews(List<LZNews> currentNewslist, String sticknewsId) {
        LZNews newsMoveToTop = null;
        for (Iterator<LZNews> it = currentNewslist.iterator(); it.hasNext();) {
            LZNews item = it.next();
            // sticknewsId is parsed again on each pass, so a non-numeric id throws
            // NumberFormatException once the list has an item.
            if (item.getId() == Long.valueOf(sticknewsId)) {
                newsMoveToTop = item;
                it.remove();;
                break;
            }
        }
        // Example: for [A, B, C] and C's id, the list becomes [C, A, B] with C at sticky level 1.
        // When no id matches, the list is returned unchanged.
        if (newsMoveToTop != null) {
            newsMoveToTop.setStickyLevel(1);
            currentNewslist.add(0, newsMoveToTop);
        }
        return currentNewslist;
    }

    public static boolean isHasStickMarkText(LZNews news) {
        // The mark literal is the same prefix that setStickMarkTextForNews adds and strips.
        return news == null? false: news.getText().startsWith("^**\u7f6e\u9876**^");
    }

    public static boolean isHasStickMarkText(String text) {
        return text.startsWith("^**\u7f6e\u9876**^");
    }

    public static void setStickMarkTextForNews(LZNews news) {
        if (news == null) {
            return;
        }
        String text = news.getText();
        // The mark follows the sticky level. With level 1 and text "hi", the text becomes the
        // mark, a space and "hi". With level 0, every occurrence of the mark plus a space is
        // removed from a text that starts with the mark. A null text is left alone.
        if (text != null && news.getStickyLevel() != 0 && !isHasStickMarkText(news)) {
            news.setText("^**\u7f6e\u9876**^" + " " + text);
        } else if (text != null && news.getStickyLevel() == 0 && isHasStickMarkText(text)) {
            news.setText(text.replace("^**\u7f6e\u9876**^" + " ", ""));
        }
    }

    /**
     * @param news
     * @return is a news with pictures;if it is video post,return fasle;else return true;
     */
    public static boolean hasPicture(LZNews news) {
        // Video posts never count as having pictures, even with photos in the annotation.
        // Otherwise a non-empty imageUrl or any multi-photo list, even an empty one, gives true.
        if (news == null || isVideoPost(news)) {
            return false;
        }
        boolean isWithMultiPhotos = isWithMultiPhotos(news);
        boolean isWithImage = news.getImageUrl() != null && !news.getImageUrl().equals("");
        return isWithImage ? true: isWithMultiPhotos;
    }

    /**
     * @param news
     * @return whether the annotation has multi photos
     */
    public static boolean isWithMultiPhotos(LZNews news) {
        return news == null? false:
                news.getAnnotation()==null? false:
                        news.getAnnotation().getMultiPhotos() != null;
    }

    /**
     * @param news
     * @return the count of pics
     */
    public static int getNewsPictureSize(LZNews news) {
        // The count comes only from the multi-photo list, so a news with just a single imageUrl
        // returns 0. A video post also returns 0, because hasPicture is false for it.
        if(hasPicture(news)){
            if (isWithMultiPhotos(news)) {
                return news.getAnnotation().getMultiPhotos().size();
            }
        }
        return 0;
    }

    public static boolean hasThumbnail(LZNews news) {
        // Thumbnails count only when there is one for every full photo, for example 3 thumbnails
        // for 3 photos. The annotation must be non-null, and the multi-photo list too whenever
        // thumbnails exist.
        return news.getAnnotation().getThumbnailMultiPhotos() != null
                && news.getAnnotation().getThumbnailMultiPhotos().size() == news.getAnnotation().getMultiPhotos().size();
    }

    public static boolean isVideoPost(LZNews news) {
        // The constant is compared first, so a null type gives false.
        return news != null && "short_video".equals(news.getType());
    }

    public static boolean hasVideoCover(LZNews news) {
        return news != null && news.getAnnotation() != null && !TextUtils.isEmpty(news.getAnnotation().getVideoCover());
    }

    /**
     * @return the image width or height from the annotation, or 0 if there is none
     */
    public static int getImageWidthOrHeightFromAnnotation(LZNews news, boolean isWidth){
        if (news != null && news.getAnnotation() != null) {
            return isWidth ? news.getAnnotation().getImageWidth() : news.getAnnotation().getImageHeight();
        }else {
            return 0;
        }
    }


    /**
     * @param news
     * @param index
     * @return whether has gif picture for the pic index;
     */
    public static boolean isGif(@Nullable LZNews news, int index){
        if (news == null || news.getAnnotation() == null || news.getAnnotation().getMultiPhotoGifIndex() == null) {
            return false;
        }
        return news.getAnnotation().getMultiPhotoGifIndex().contains(index);
    }

    public static boolean isTopicManagerOrCoreMember(@Nullable LZUser creator, @Nullable List<LZUser> coreMemberList) {
        long uid = AppSettings.getLong("uid", -1L);
        // The single | evaluates isCoreMember even when the creator already matches; the result is
        // the same as with ||.
        return ((creator != null && uid == creator.getId()) | isCoreMember(coreMemberList));
    }

    public static boolean isCoreMember(List<LZUser> coreMemberList) {
        long uid = AppSettings.getLong("uid", -1L);
        if (coreMemberList != null && coreMemberList.size() > 0) {
            for (int i = 0; i < coreMemberList.size(); i++) {
                LZUser user = coreMemberList.get(i);
                if (user.getId()==uid) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Stops at the first item the state applies to, so later items with the same news or author
     * keep their old values.
     */
    public static void checkAndRefreshreNewsLikeStatus(List<LZNews> newsList, NewsState newsState) {
        if (newsList == null || newsList.size() == 0 || newsState == null) {
            return;
        }
        for (LZNews news : newsList) {
            if (NewsOperateUtil.checkAndRefreshreNewsLikeStatusAndReturn(news, newsState)) {
                break;
            }
        }
    }

    /**check t and update the like satus
     *
     * @param newsList
     * @param newsState
     */
    public static void checkAndRefreshreNewsLikeStatusForAllList(List<LZNews> newsList, NewsState newsState) {
        if (newsList == null || newsList.size() == 0 || newsState == null) {
            return;
        }

        for (LZNews news : newsList) {
            NewsOperateUtil.checkAndRefreshreNewsLikeStatusAndReturn(news, newsState);
        }
    }

    public static boolean checkAndRefreshreNewsLikeStatusAndReturn(LZNews news, NewsState newsState) {
        if (news == null || newsState == null) {
            return false;
        }
        // -1 marks an unset field in NewsState. A newsId of -1 with a set userid means a follow
        // change only, applied to news whose author has that id; otherwise the news is matched by
        // its id.
        if (newsState.getNewsId() == -1 && newsState.getUserid() != -1
                && news.getUser() != null && news.getUser().getId() == newsState.getUserid()) {
            if (news.getUser() != null) {
                news.getUser().setFollowed(newsState.isFollowed());
            }
            return true;
        } else if (news.getId() == newsState.getNewsId()) {
            int likeCount = newsState.getLikeCount();
            // A likeCount of -1 means the count must be derived: with hasLiked true and a current
            // count of 10 the result is 11, otherwise 10 stays. Any other value is used as given,
            // so 25 replaces 10.
            if (likeCount == -1) {
                boolean isHasLike = newsState.isHasLiked();
                if (isHasLike) {
                    likeCount = news.getLikeCount() + 1;
                } else {
                    likeCount = news.getLikeCount();
                }
            }

            int commentCount = newsState.getCommentCount();
            // The comment count follows the same rule, adding one to the current count when
            // hasComment is true.
            if (commentCount == -1) {
                boolean isHasComment = newsState.isHasComment();
                if (isHasComment) {
                    commentCount = news.getCommentsCount() + 1;
                } else {
                    commentCount = news.getCommentsCount();
                }
            }

            news.setLikeCount(likeCount);
            // The like flag is copied from the state whichever way the count was found, and the
            // author's follow flag is refreshed as well.
            news.setLike(newsState.isHasLiked());
            news.setCommentsCount(commentCount);
            if (news.getUser() != null) {
                news.getUser().setFollowed(newsState.isFollowed());
            }

            return true;
        }
        return false;
    }
}
