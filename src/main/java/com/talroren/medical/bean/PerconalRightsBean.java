/*
 * Adds the phone number and token to the page number from ListBaseBean; it carries no filter of
 * its own, so one shape fits several lists.
 */
package com.talroren.medical.bean;

/**
 * Request for a page of the account's rights, relations or bookings, by phone number and token.
 */
public class PerconalRightsBean extends ListBaseBean {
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
