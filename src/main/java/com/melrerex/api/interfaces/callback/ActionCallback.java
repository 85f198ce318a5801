package com.melrerex.api.interfaces.callback;

import com.melrerex.base.interfaces.BaseResponseJsonCallBack;

/** The answer of an action on a post (delete, report...), as the server gave it. */
public abstract class ActionCallback<T> extends BaseResponseJsonCallBack<T> {
}
