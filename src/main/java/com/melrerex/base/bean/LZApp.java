package com.melrerex.base.bean;

import java.io.Serializable;

/**
 * An app the user manager hands to its callback.
 */
public class LZApp implements Serializable {
	private static final long serialVersionUID = 1L;
}
