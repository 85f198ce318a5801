/*
 * Rewrites image URLs into thumbnail URLs by appending a size suffix chosen by host, and stores
 * the results on news and topic models. The news methods choose single- or multi-picture sizing
 * from the annotation's photo count and pass each URL through getThumbnailUrl. getThumbnailUrl
 * picks by domain and prefix between a path-style suffix and the query-style suffix from
 * getThumbnailUrlForQiniu. Sizes come from getWidthOrHeightByType, a third of the screen width, or
 * from explicit width and height. URLs from any other host come back unchanged.
 */
package com.melrerex.util;

import android.text.TextUtils;

import com.melrerex.base.tool.ToolUtil;
import com.melrerex.model.LZNews;
import com.melrerex.model.LZTopic;
import com.melrerex.model.ThumbnailInfo;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailUtil {
    /**
     * Size classes passed as type. Single-picture URLs are thumbnailed without the _center suffix,
     * multi-picture ones with it.
     */
    public static final int NEWS_ITEM_SINGLE_PICTURE_TYPE = 0;
    public static final int NEW_ITEM_MULTI_PICTURE_TYPE = 1;

    /**
     * Mutates each item in place and returns the same list, which must not be null. Items with a
     * null or empty image URL are skipped even if they carry multiple photos.
     */
    public static List<LZNews> setNewsThumbnailUrl(List<LZNews> newsList) {
        int newsCount = newsList.size();
        for (int i = 0; i < newsCount; i++) {
            LZNews lzNews = newsList.get(i);
            if (lzNews.getImageUrl() == null || lzNews.getImageUrl().equals(""))
                continue;
            if (lzNews.getAnnotation() != null && lzNews.getAnnotation().getMultiPhotos() != null) {
                boolean pagingPermission = false;
                int photoCount = lzNews.getAnnotation().getMultiPhotos().size();
                // Exactly one photo selects single-picture sizing without centering, and zero or
                // two or more select multi-picture sizing with centering. Example: three photos
                // give three centered multi-type thumbnails.
                if (photoCount == 1)
                    pagingPermission = true;
                int type = pagingPermission ? NEWS_ITEM_SINGLE_PICTURE_TYPE : NEW_ITEM_MULTI_PICTURE_TYPE;
                ArrayList<String> thumbnailMultiPhotoList = new ArrayList<String>();
                for (int j = 0; j < photoCount; j++) {
                    String multiPhotoUrl = lzNews.getAnnotation().getMultiPhotos().get(j);
                    boolean topPermission = pagingPermission ? false : true;
                    String thumbnailImageUrl = ThumbnailUtil.getThumbnailUrl(multiPhotoUrl, type, topPermission);
                    thumbnailMultiPhotoList.add(thumbnailImageUrl);
                }
                // With zero photos an empty list is stored here.
                lzNews.getAnnotation().setThumbnailMultiPhotos(thumbnailMultiPhotoList);
                // Only a one-photo item gets thumbnailImageUrl set; other item counts leave that
                // field as it was.
                if(thumbnailMultiPhotoList.size() == 1)
                    lzNews.setThumbnailImageUrl(thumbnailMultiPhotoList.get(0));
            } else {
                // Without multi-photo data, the main image URL is thumbnailed as a single picture,
                // not centered.
                lzNews.setThumbnailImageUrl(ThumbnailUtil.getThumbnailUrl(lzNews.getImageUrl(), NEWS_ITEM_SINGLE_PICTURE_TYPE, false));
            }
        }
        return newsList;
    }

    /**
     * Applies the same rules as setNewsThumbnailUrl to one item and returns that same object,
     * mutated.
     */
    public static LZNews setNewThumbnailUrl(LZNews lzNews) {
        if (lzNews.getImageUrl() == null || lzNews.getImageUrl().equals(""))
            return lzNews;
        if (lzNews.getAnnotation() != null && lzNews.getAnnotation().getMultiPhotos() != null) {
            boolean pagingPermission = false;
            int photoCount = lzNews.getAnnotation().getMultiPhotos().size();
            if (photoCount == 1)
                pagingPermission = true;
            int type = pagingPermission ? NEWS_ITEM_SINGLE_PICTURE_TYPE : NEW_ITEM_MULTI_PICTURE_TYPE;
            ArrayList<String> thumbnailMultiPhotoList = new ArrayList<String>();
            for (int j = 0; j < photoCount; j++) {
                String multiPhotoUrl = lzNews.getAnnotation().getMultiPhotos().get(j);
                boolean topPermission = pagingPermission ? false : true;
                String thumbnailImageUrl = ThumbnailUtil.getThumbnailUrl(multiPhotoUrl, type, topPermission);
                thumbnailMultiPhotoList.add(thumbnailImageUrl);
            }
            lzNews.getAnnotation().setThumbnailMultiPhotos(thumbnailMultiPhotoList);
            if(thumbnailMultiPhotoList.size() == 1)
                lzNews.setThumbnailImageUrl(thumbnailMultiPhotoList.get(0));
        } else {
            lzNews.setThumbnailImageUrl(ThumbnailUtil.getThumbnailUrl(lzNews.getImageUrl(), NEWS_ITEM_SINGLE_PICTURE_TYPE, false));
        }
        return lzNews;
    }

    /**
     * A null or empty list is a no-op; otherwise each topic is handled by the single-topic
     * overload.
     */
    public static void setTopicIndexThumbnailUrl(List<LZTopic> topicList, int width, int height) {
        if (topicList == null || topicList.size() == 0)
            return;
        for (int i = 0; i < topicList.size(); i++) {
            setTopicIndexThumbnailUrl(topicList.get(i), width, height);
        }
    }

    /**
     * Topics without an index URL are left untouched and keep any earlier ThumbnailInfo.
     */
    public static void setTopicIndexThumbnailUrl(LZTopic topic, int width, int height) {
        if (topic == null || TextUtils.isEmpty(topic.getIndexUrl()))
            return;
        ThumbnailInfo ti = ThumbnailInfo.create(topic.getIndexUrl(), width, height);
        topic.setIndexThumbnailInfo(ti);
    }

    /**
     * The img host gets a /thumbnail/WxH path suffix, with _center added when topPermission is
     * true. The qn hosts and any qiniudn.com URL get the query-style suffix. Example: if
     * UIHelper.getScreenWidthPix(null) gives 1080, the single type sizes to 360, giving imageUrl +
     * /thumbnail/360x360.
     */
    public static String getThumbnailUrl(String imageUrl, int type, boolean topPermission) {
        if (!TextUtils.isEmpty(imageUrl)) {
            String thumbnailImageUrl = "";
            String domain = ToolUtil.getDomain(imageUrl);
            if (domain.equals("sample.example")) {
                if (imageUrl.startsWith("http://img.sample.example/")) {
                    String initUrl = "";
                    if (topPermission) {
                        initUrl = "/thumbnail/%1$sx%2$s_center";
                    } else {
                        initUrl = "/thumbnail/%1$sx%2$s";
                    }
                    // A type other than the two constants leaves thumbnailImageUrl empty, and the
                    // original URL is returned.
                    switch (type) {
                        case ThumbnailUtil.NEWS_ITEM_SINGLE_PICTURE_TYPE:
                            thumbnailImageUrl = imageUrl + String.format(initUrl, ThumbnailUtil.getWidthOrHeightByType(NEWS_ITEM_SINGLE_PICTURE_TYPE, true), ThumbnailUtil.getWidthOrHeightByType(NEWS_ITEM_SINGLE_PICTURE_TYPE, false));
                            break;
                        case ThumbnailUtil.NEW_ITEM_MULTI_PICTURE_TYPE:
                            thumbnailImageUrl = imageUrl + String.format(initUrl, ThumbnailUtil.getWidthOrHeightByType(NEW_ITEM_MULTI_PICTURE_TYPE, true), ThumbnailUtil.getWidthOrHeightByType(NEW_ITEM_MULTI_PICTURE_TYPE, false));
                            break;
                    }
                } else if (imageUrl.startsWith("http://qn.sample.example/")) {
                    thumbnailImageUrl = getThumbnailUrlForQiniu(thumbnailImageUrl, imageUrl, topPermission, type);
                }
            } else if (domain.equals("samplecdn.example")) {
                if (imageUrl.startsWith("http://qn.samplecdn.example")) {
                    thumbnailImageUrl = getThumbnailUrlForQiniu(thumbnailImageUrl, imageUrl, topPermission, type);
                }
            } else if (domain.equals("qiniudn.com")) {
                thumbnailImageUrl = getThumbnailUrlForQiniu(thumbnailImageUrl, imageUrl, topPermission, type);
            }
            // An empty result, from an unmatched host, prefix or type, keeps the original URL.
            if (!TextUtils.isEmpty(thumbnailImageUrl))
                imageUrl = thumbnailImageUrl;
        }
        return imageUrl;
    }

    /**
     * Explicit-size variant in which the img host always gets the _center suffix. Example: 200 and
     * 100 give /thumbnail/200x100_center.
     */
    public static String getThumbnailUrl(String imageUrl, int width, int height) {
        if (!TextUtils.isEmpty(imageUrl)) {
            String thumbnailImageUrl = "";
            String domain = ToolUtil.getDomain(imageUrl);
            if (domain.equals("sample.example")) {
                if (imageUrl.startsWith("http://img.sample.example/")) {
                    thumbnailImageUrl = imageUrl + String.format("/thumbnail/%1$sx%2$s_center", String.valueOf(width), String.valueOf(height));
                } else if (imageUrl.startsWith("http://qn.sample.example/")) {
                    thumbnailImageUrl = getThumbnailUrlForQiniu(imageUrl, width, height);

                }
            } else if (domain.equals("samplecdn.example")) {
                if (imageUrl.startsWith("http://qn.samplecdn.example")) {
                    thumbnailImageUrl = getThumbnailUrlForQiniu(imageUrl, width, height);
                }
            } else if (domain.equals("qiniudn.com")) {
                thumbnailImageUrl = getThumbnailUrlForQiniu(imageUrl, width, height);
            }
            if (!TextUtils.isEmpty(thumbnailImageUrl))
                imageUrl = thumbnailImageUrl;
        }
        return imageUrl;
    }

    /**
     * For a type matching neither constant, the incoming thumbnailImageUrl is returned as passed.
     * The caller passes an empty string, so the original URL is kept.
     */
    private static String getThumbnailUrlForQiniu(String thumbnailImageUrl, String imageUrl, boolean topPermission, int type) {
        switch (type) {
            case ThumbnailUtil.NEWS_ITEM_SINGLE_PICTURE_TYPE:
                // Example: a 360 px size gives imageUrl + ?imageMogr2/thumbnail/!360x360r.
                thumbnailImageUrl = imageUrl + String.format("?imageMogr2/thumbnail/!%1$sx%2$sr", ThumbnailUtil.getWidthOrHeightByType(NEWS_ITEM_SINGLE_PICTURE_TYPE, true), ThumbnailUtil.getWidthOrHeightByType(NEWS_ITEM_SINGLE_PICTURE_TYPE, false));
                break;
            case ThumbnailUtil.NEW_ITEM_MULTI_PICTURE_TYPE:
                thumbnailImageUrl = imageUrl + String.format("?imageMogr2/thumbnail/!%1$sx%2$sr", ThumbnailUtil.getWidthOrHeightByType(NEW_ITEM_MULTI_PICTURE_TYPE, true), ThumbnailUtil.getWidthOrHeightByType(NEW_ITEM_MULTI_PICTURE_TYPE, false));
                break;
        }
        return thumbnailImageUrl;
    }

    /**
     * Takes long sizes, so the int arguments from getThumbnailUrl widen. Example: 200 and 100 give
     * ?imageMogr2/thumbnail/!200x100r.
     */
    public static String getThumbnailUrlForQiniu(String imageUrl, long width, long height) {
        return imageUrl + String.format("?imageMogr2/thumbnail/!%1$sx%2$sr", String.valueOf(width), String.valueOf(height));
    }

    public static String getCropUrlForQiniu(String imageUrl, int width, int height) {
        // A null or empty URL, or one isFromQiniu rejects, is returned unchanged.
        if (TextUtils.isEmpty(imageUrl) || !ThumbnailUtil.isFromQiniu(imageUrl))
            return imageUrl;
        // Only height is written into the suffix: height 300 gives ?imageMogr2/crop/x300.
        return imageUrl + String.format("?imageMogr2/crop/x%1$s", String.valueOf(height));
    }

    private static int getWidthOrHeightByType(int type, boolean isWidth) {
        // 500 applies only to types other than the two constants. Both listed types use a third of
        // the screen width, truncated, for width and height alike, so thumbnails are square (1080
        // gives 360).
        int size = 500;
        switch (type) {
            case ThumbnailUtil.NEWS_ITEM_SINGLE_PICTURE_TYPE:
                size = (int) (UIHelper.getScreenWidthPix(null) / 3.0f);
                break;
            case ThumbnailUtil.NEW_ITEM_MULTI_PICTURE_TYPE:
                size = (int) (UIHelper.getScreenWidthPix(null) / 3.0f);
                break;
        }
        return size;
    }

    /**
     * Uses the same host and prefix tests as the query-style branches of getThumbnailUrl. Any
     * qiniudn.com URL qualifies whatever its prefix.
     */
    private static boolean isFromQiniu(String imageUrl) {
        boolean result = false;
        String domain = ToolUtil.getDomain(imageUrl);
        if (domain.equals("sample.example")) {
            if (imageUrl.startsWith("http://qn.sample.example/")) {
                result = true;
            }
        } else if (domain.equals("samplecdn.example")) {
            if (imageUrl.startsWith("http://qn.samplecdn.example")) {
                result = true;
            }
        } else if (domain.equals("qiniudn.com")) {
            result = true;
        }
        return result;
    }
}
