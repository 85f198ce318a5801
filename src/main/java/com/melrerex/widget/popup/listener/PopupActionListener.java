package com.melrerex.widget.popup.listener;

/**
 * The actions of the post operation menu (PopupMenuWindow).
 */
public interface PopupActionListener {

	/** Report the post. */
	void report();

	/** Pin the post (isStick false) or unpin it (isStick true). */
	void toggleStick(boolean isStick);

	/** Announce the post to every member of its topic. */
	void announce();

	/** Delete the post. */
	void delete();
}
