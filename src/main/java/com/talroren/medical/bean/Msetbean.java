/*
 * Three strings with plain accessors; serviceType has no default, so a caller that never sets it
 * leaves it null.
 */
package com.talroren.medical.bean;

/**
 * Request for the account's service packages, optionally of one service type.
 */
public class Msetbean {
	private String phoneNumber;
	private String token;
	private String serviceType;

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
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
}
