/*
 * Bundles a partner number, phone number and token for the relations request as plain strings with
 * no checks, each null until its setter runs.
 */
package com.talroren.medical.bean;

/**
 * Request for the account's relations when booking a visit.
 */
public class UserBean {
	private String partnerNo;
	private String phoneNumber;
	private String token;

	public String getPartnerNo() {
		return partnerNo;
	}
	public void setPartnerNo(String partnerNo) {
		this.partnerNo = partnerNo;
	}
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
