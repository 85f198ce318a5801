/*
 * Wraps a single NewsState set by the constructor; the no-argument constructor leaves it null, and
 * the class has no method that reads it.
 */
package com.melrerex.erciyuan.News.state;

import com.melrerex.erciyuan.News.bean.NewsState;

public class NewsStateHolder {

    private NewsState state;

    public NewsStateHolder(NewsState state) {
        this.state = state;
    }

    public NewsStateHolder() {
    }


}
