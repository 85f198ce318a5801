/*
 * Reports a comment request's outcome: CommentData on success, ErrorData on failure.
 */
package com.melrerex.erciyuan.News.listener;

import com.melrerex.base.data.CommentData;
import com.melrerex.base.data.ErrorData;

public interface CommentCallback {
    void onCommentSuccess(CommentData commentData);
    void onCommentError(ErrorData errorData);
}
