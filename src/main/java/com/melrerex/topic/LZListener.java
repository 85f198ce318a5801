package com.melrerex.topic;

/**
 * A one-shot answer of a request whose result has no type of its own: callback gets the result
 * (e.g. a Boolean for success), or null when there is none.
 */
public interface LZListener {
	void callback(Object object);
}
