/*
 * Carries a password reset as five unchecked strings; the bean never compares password1 with
 * password2 and does no match test of its own.
 */
package com.talroren.medical.bean;

/**
 * Request for setting a new password, typed twice, for a phone number.
 */
public class ResetPwdBean {
	private String phoneNumber;
	private String platformNo;
	/**
	 * Two separate fields keep both typed entries, so a mismatch can still be seen after the bean
	 * is built.
	 */
	private String password1;
	private String password2;
	private String token;

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getPlatformNo() {
		return platformNo;
	}
	public void setPlatformNo(String platformNo) {
		this.platformNo = platformNo;
	}
	public String getPassword1() {
		return password1;
	}
	public void setPassword1(String password1) {
		this.password1 = password1;
	}
	public String getPassword2() {
		return password2;
	}
	public void setPassword2(String password2) {
		this.password2 = password2;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
