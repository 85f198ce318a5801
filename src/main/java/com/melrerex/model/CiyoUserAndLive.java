/*
 * Pairs one LZUser with one LivesResultModel so both travel as a single object. The constructor
 * takes both, each can be swapped later through its setter, and nothing checks for null.
 */
package com.melrerex.model;

import com.melrerex.base.bean.LZUser;

import com.obnevel.video.models.LivesResultModel;

/**
 * 带推流的LZ对象
 */
public class CiyoUserAndLive {

    /**
     * Package-private, so classes in the same package can read or replace these without the
     * accessors.
     */
    LZUser mCiyoUser;
    LivesResultModel mLivesResultModel;

    public CiyoUserAndLive(LZUser mCiyoUser, LivesResultModel mLivesResultModel) {
        this.mCiyoUser = mCiyoUser;
        this.mLivesResultModel = mLivesResultModel;
    }

    public LZUser getCiyoUser() {
        return mCiyoUser;
    }

    public void setCiyoUser(LZUser mCiyoUser) {
        this.mCiyoUser = mCiyoUser;
    }

    public LivesResultModel getLivesResultModel() {
        return mLivesResultModel;
    }

    public void setLivesResultModel(LivesResultModel mLivesResultModel) {
        this.mLivesResultModel = mLivesResultModel;
    }
}
