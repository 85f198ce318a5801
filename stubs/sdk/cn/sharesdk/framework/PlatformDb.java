// Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework), written for this build: the account
// data a platform keeps after sign-in. No account is ever signed in here, so every value is null.
package cn.sharesdk.framework;

public class PlatformDb {
    PlatformDb() {
    }

    public String getToken() {
        return null;
    }

    public String getUserId() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public String getUserGender() {
        return null;
    }

    public String getUserIcon() {
        return null;
    }
}
