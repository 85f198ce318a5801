/*
 * A plain holder pairing one contact's name with one phone number; both stay null until their
 * setters run.
 */
package com.melrerex.model;

import java.io.Serializable;

/**
 * A contact of the phone's address book.
 */
public class ContactInfo implements Serializable {
	/**
	 * Pinned so that a change to the class does not alter the version id Java serialization
	 * checks.
	 */
	private static final long serialVersionUID = 1L;

	private String name;
	private String phoneNumber;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
