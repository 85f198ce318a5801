/*
 * Event that carries a NewsState to listeners; it can be built with the state or empty and filled
 * in later through the setter.
 */
package com.melrerex.model.busevents;

import com.melrerex.erciyuan.News.bean.NewsState;

public class RefreshNewsStaetEvent {

        private NewsState newsState;

        public RefreshNewsStaetEvent(NewsState newsState) {
            this.newsState = newsState;
        }

        /**
         * Leaves newsState null until setNewsState is called.
         */
        public RefreshNewsStaetEvent() {
        }

        public NewsState getNewsState() {
            return newsState;
        }

        public void setNewsState(NewsState newsState) {
            this.newsState = newsState;
        }
}
