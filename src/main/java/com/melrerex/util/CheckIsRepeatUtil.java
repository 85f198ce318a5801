/*
 * Detects repeated posts and comments by comparing them with one record kept in
 * UploadInfomationDataSource and saved to disk. checkNewsIsRepeat only reads that record: the same
 * ordered image paths within half an hour, or the same non-empty text within an hour, count as a
 * repeat. updateSendNewsRepeat then writes the news fields after a send, so the two are used as a
 * pair. isCommentRepeat both tests and records comments in one call. News and comments share the
 * record, but each path sets only its own fields.
 */
package com.melrerex.util;

import android.text.TextUtils;

import com.melrerex.data.UploadInfomationDataSource;
import com.melrerex.model.LZUploadInfomationObject;

import java.util.List;

/**
 * 工具类，评论或者发新消息时，检查是否是重复信息
 *
 */
public class CheckIsRepeatUtil {
    /**
     * 检查是否是重复发送news
     */
    public static boolean checkNewsIsRepeat(List<String> imagePaths, String content) {
        boolean isRepeat = false;

        //判断是否只有一张tmp1.jpg,是就不比较了
        if (imagePaths != null
                                    && imagePaths.size() == 1
                                    && imagePaths.get(0).contains("tmp1.jpg")) {
            // A single tmp1.jpg path is exempt here and in updateSendNewsRepeat alike, so such
            // posts are never checked or recorded.
            return isRepeat;
        }

        // The cache is reloaded from disk on every call, so the record saved by the most recent
        // send is the one compared.
        UploadInfomationDataSource uploadInfomationDataSource = UploadInfomationDataSource.getInstance();
        uploadInfomationDataSource.loadCacheFromDisk();
        LZUploadInfomationObject uploadInfomationObject;
        uploadInfomationObject = uploadInfomationDataSource.getUploadInfomationObject();
        if (uploadInfomationObject == null) {
            return isRepeat;
        }

        //判断两次时间间隔，根据时间来判断
        List<String> oldImagePaths = uploadInfomationObject.getMultiPhotosPath();
        long oldTime = uploadInfomationObject.getSendNewsTime();
        // Elapsed time since the last recorded post, in hours; for example, 20 minutes gives about
        // 0.33.
        float afterHours = (System.currentTimeMillis() - oldTime) / 1000.0F / 60.0F / 60.0F;

        //两次图片是否相同
        boolean photosRepeat = false;
        // Image lists are compared only when both exist, the old list is non-empty and both have
        // the same size; otherwise photosRepeat stays false.
        if (oldImagePaths != null
                && imagePaths != null
                && oldImagePaths.size() != 0
                && oldImagePaths.size() == imagePaths.size()) {
            // Paths are compared position by position, so the same images in a different order do
            // not count as a repeat.
            for (int i = 0; i < oldImagePaths.size(); i++) {
                //比较两次图片名，是否相同
                if (!oldImagePaths.get(i).equals(imagePaths.get(i))) {
                    photosRepeat = false;
                    break;
                } else {
                    photosRepeat = true;
                }
            }

            // Identical images are a repeat only within half an hour; for example, 0.33 hours
            // counts and 0.75 hours does not.
            if (photosRepeat && afterHours < 0.5) {
                photosRepeat = true;
            } else {
                photosRepeat = false;
            }
        }

        //比较两次内容是否相同
        boolean contentRepeat = false;
        // Empty text on either side never counts as a repeat; equal text counts only within one
        // hour of the last post.
        if (!TextUtils.isEmpty(content)
                                    && !TextUtils.isEmpty(uploadInfomationObject.getContent())
                                    && content.equals(uploadInfomationObject.getContent())) {
            if (afterHours < 1) {
                contentRepeat = true;
            }
        }

        // Either match alone is enough to make the post a repeat.
        if (photosRepeat || contentRepeat) {
            isRepeat = true;
        }

        return isRepeat;
    }

    /**
     * 更新news的上次发送的记录
     */
    public static void updateSendNewsRepeat(List<String> imagePaths, String content) {
        if (imagePaths != null
                                    && imagePaths.size() == 1
                                    && imagePaths.get(0).contains("tmp1.jpg")) {
            return;
        }

        UploadInfomationDataSource uploadInfomationDataSource;
        LZUploadInfomationObject uploadInfomationObject;

        uploadInfomationDataSource = UploadInfomationDataSource.getInstance();
        uploadInfomationDataSource.loadCacheFromDisk();
        uploadInfomationObject = uploadInfomationDataSource.getUploadInfomationObject();
        if (uploadInfomationObject == null) {
            uploadInfomationObject = new LZUploadInfomationObject();
        }

        // Only the news fields are overwritten, so the comment text and time stored in the shared
        // record are kept.
        uploadInfomationObject.setMultiPhotosPath(imagePaths);
        uploadInfomationObject.setContent(content);
        uploadInfomationObject.setSendNewsTime(System.currentTimeMillis());
        uploadInfomationDataSource.setUploadInfomationObject(uploadInfomationObject);
        uploadInfomationDataSource.saveCacheToDisk();
    }

    /**
     * 判断是否重复发送评论
     */
    public static boolean isCommentRepeat(String commentText) {
        boolean isRepeat = false;
        UploadInfomationDataSource uploadInfomationDataSource;
        LZUploadInfomationObject uploadInfomationObject;

        uploadInfomationDataSource = UploadInfomationDataSource.getInstance();
        uploadInfomationDataSource.loadCacheFromDisk();
        uploadInfomationObject = uploadInfomationDataSource.getUploadInfomationObject();
        if (uploadInfomationObject != null) {
            String oldCommentText = uploadInfomationObject.getCommentText();
            if (oldCommentText == null) {
                oldCommentText = "";
            }

            long oldTime = uploadInfomationObject.getCommentTime();
            float afterHours = (System.currentTimeMillis() - oldTime) / 1000.0F / 60.0F / 60.0F;
            // commentText must not be null, because equals is called on it. A stored null is
            // treated as "", so an empty comment is compared against it.
            if (commentText.equals(oldCommentText) && afterHours < 0.5) {
                isRepeat = true;
            } else {
                // A repeat does not refresh the timestamp, so the half-hour window counts from the
                // last comment that was accepted.
                uploadInfomationObject.setCommentText(commentText);
                uploadInfomationObject.setCommentTime(System.currentTimeMillis());
                uploadInfomationDataSource.setUploadInfomationObject(uploadInfomationObject);
                uploadInfomationDataSource.saveCacheToDisk();
            }
        } else {
            // With no stored record, the comment is never a repeat and becomes the first record.
            uploadInfomationObject = new LZUploadInfomationObject();
            uploadInfomationObject.setCommentText(commentText);
            uploadInfomationObject.setCommentTime(System.currentTimeMillis());
            uploadInfomationDataSource.setUploadInfomationObject(uploadInfomationObject);
            uploadInfomationDataSource.saveCacheToDisk();
        }

        return isRepeat;
    }
}
