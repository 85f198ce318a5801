// Stand-in for the RongCloud IM SDK's Message (io.rong.imlib.model), written for this build: a
// received chat message (none arrive here, as there is no RongCloud service).
package io.rong.imlib.model;

public class Message {
    private MessageContent content;

    public Message(MessageContent content) {
        this.content = content;
    }

    public MessageContent getContent() {
        return content;
    }
}
