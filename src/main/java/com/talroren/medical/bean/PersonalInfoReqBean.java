/*
 * Holds only the account's phone number and token, each a string with a plain unchecked getter and
 * setter.
 */
package com.talroren.medical.bean;

/**
 * Request for the account holder's own details.
 */
public class PersonalInfoReqBean {
	private String phoneNumber;
	private String token;

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
