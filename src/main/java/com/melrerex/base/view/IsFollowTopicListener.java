package com.melrerex.base.view;

/**
 * The interface Is follow topic listener.
 */
public interface IsFollowTopicListener {

	/**
	 * Is follow boolean.
	 *
	 * @return the boolean
	 */
	public boolean isFollow();
}
