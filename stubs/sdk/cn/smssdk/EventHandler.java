// Stand-in for Mob SMSSDK's EventHandler (cn.smssdk), written for this build: the hooks SMSSDK
// calls, each doing nothing unless the app overrides it.
package cn.smssdk;

public class EventHandler {
    public void onRegister() {
    }

    public void beforeEvent(int event, Object data) {
    }

    public void afterEvent(int event, int result, Object data) {
    }

    public void onUnregister() {
    }
}
