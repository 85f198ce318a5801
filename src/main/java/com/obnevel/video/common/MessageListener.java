package com.obnevel.video.common;

/**
 * Receives the messages of the live room's chat: the message, what the chat SDK passes with it,
 * and the id of the chat room it came from. Rooms override what they show.
 */
public class MessageListener {

    public void onMessage(Object message, Object extra, Object targetId) {
    }
}
