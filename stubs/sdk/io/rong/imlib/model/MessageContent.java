// Stand-in for the RongCloud IM SDK's MessageContent (io.rong.imlib.model), written for this build:
// the body of a chat message, with its sender.
package io.rong.imlib.model;

public abstract class MessageContent {
    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
