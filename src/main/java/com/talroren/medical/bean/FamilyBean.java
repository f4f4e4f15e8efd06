/*
 * Extends ListBaseBean, so besides the token and phone number it also carries the page to fetch.
 */
package com.talroren.medical.bean;

/**
 * Request for a page of the account's relations.
 */
public class FamilyBean extends ListBaseBean {
	private String token;
	private String phoneNumber;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
}
