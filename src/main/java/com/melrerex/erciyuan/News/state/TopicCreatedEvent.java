package com.melrerex.erciyuan.News.state;

/**
 * Posted on the event bus when the user has created a topic.
 */
public class TopicCreatedEvent {
}
