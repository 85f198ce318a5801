/*
 * Holds a coin balance as a single int that can be serialized, with a getter and setter.
 */
package com.melrerex.model;

import java.io.Serializable;

public class CiyoCoinBalance implements Serializable{

    private int ciyocoin;

	public int getCiyocoin() {
	    return ciyocoin;
    }

	public void setCiyocoin(int ciyocoin) {
	    this.ciyocoin = ciyocoin;
    }

}
