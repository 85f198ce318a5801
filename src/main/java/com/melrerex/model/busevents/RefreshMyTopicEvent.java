/*
 * Argument-less event that only signals a refresh of "我的次元".
 */
package com.melrerex.model.busevents;

/**
 *
 * 刷新“我的次元”
 *
 */

public class RefreshMyTopicEvent {



    public RefreshMyTopicEvent(){

    }
}
