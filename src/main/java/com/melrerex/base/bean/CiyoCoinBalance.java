/*
 * Holds a single int coin balance in the ciyocoin field, with a getter and a setter.
 */
package com.melrerex.base.bean;

import java.io.Serializable;

public class CiyoCoinBalance implements Serializable {

	private int ciyocoin;

	public int getCiyocoin() {
		return ciyocoin;
	}

	public void setCiyocoin(int ciyocoin) {
		this.ciyocoin = ciyocoin;
	}

}
