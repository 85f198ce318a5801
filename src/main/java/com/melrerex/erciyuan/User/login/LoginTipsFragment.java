package com.melrerex.erciyuan.User.login;

import android.support.v4.app.Fragment;

/**
 * The login tips a visitor sees on a profile screen; UserInfoListActivity removes it once a login
 * broadcast arrives.
 */
public class LoginTipsFragment extends Fragment {
}
