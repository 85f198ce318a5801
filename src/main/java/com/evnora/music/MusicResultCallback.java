/*
 * Receives the result of one hot-music request from MusicRepository.
 */
package com.evnora.music;

import com.melrerex.base.data.ErrorData;

interface MusicResultCallback {

    void onSuccess(MusicListResponse resp);

    void onError(ErrorData errorData);

}
