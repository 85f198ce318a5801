/*
 * Three no-argument callbacks for an action's start, finish and cancel.
 */
package com.melrerex.erciyuan.News.listener;

public interface ItemActionListener {
    void onStart();
    void onFinish();
    void onCancel();
}
