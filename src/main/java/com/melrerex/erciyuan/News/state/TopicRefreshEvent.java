package com.melrerex.erciyuan.News.state;

/**
 * Posted on the event bus when the topic lists must be reloaded.
 */
public class TopicRefreshEvent {
}
