package me.symetix.observers;

import me.symetix.enums.DdpMessageType;

/**
 * A message of a subscription, queued for an AbstractSubscriptionHandler.
 */
public class SubscriptionMessage {

    private final DdpMessageType msg;

    public SubscriptionMessage(DdpMessageType msg) {
        this.msg = msg;
    }

    public DdpMessageType getMsg() {
        return msg;
    }
}
