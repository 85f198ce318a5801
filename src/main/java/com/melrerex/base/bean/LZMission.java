package com.melrerex.base.bean;

import java.io.Serializable;

/**
 * A task offered to the user, as the user manager hands it to its callback.
 */
public class LZMission implements Serializable {
	private static final long serialVersionUID = 1L;
}
