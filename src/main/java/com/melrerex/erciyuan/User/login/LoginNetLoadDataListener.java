/*
 * Declares one method, unregisteredListener, taking no arguments and returning nothing.
 */
package com.melrerex.erciyuan.User.login;

public interface LoginNetLoadDataListener {
    public void unregisteredListener();
}
