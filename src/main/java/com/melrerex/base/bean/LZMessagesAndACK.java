package com.melrerex.base.bean;

import com.github.nkzawa.socketio.client.Ack;
import com.melrerex.model.LZMessage;

import java.util.List;

/**
 * Messages received together from the chat server and the acknowledgement to send once all of them
 * are stored.
 */
public class LZMessagesAndACK {
	private final List<LZMessage> messages;
	private final Ack ack;

	public LZMessagesAndACK(List<LZMessage> messages, Ack ack) {
		this.messages = messages;
		this.ack = ack;
	}

	public Ack getAck() {
		return ack;
	}

	/** The first message not yet stored, or null when none is left. */
	public LZMessage getFirstMessage() {
		return messages == null || messages.isEmpty() ? null : messages.get(0);
	}

	public int getMessageSize() {
		return messages == null ? 0 : messages.size();
	}

	public void removeMessage(LZMessage message) {
		if (messages != null) {
			messages.remove(message);
		}
	}
}
