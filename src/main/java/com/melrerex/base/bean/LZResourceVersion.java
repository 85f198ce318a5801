/*
 * Serializable pair of int fields, paster and expression, both zero until set.
 */
package com.melrerex.base.bean;

import java.io.Serializable;

public class LZResourceVersion implements Serializable{

	private static final long serialVersionUID = -4738741556829510500L;
	private int paster;
	private int expression;
	
	public int getPaster() {
		return paster;
	}
	
	public void setPaster(int paster) {
		this.paster = paster;
	}
	
	public int getExpression() {
		return expression;
	}
	
	public void setExpression(int expression) {
		this.expression = expression;
	}
}
