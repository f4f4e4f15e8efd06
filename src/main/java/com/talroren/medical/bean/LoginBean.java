/*
 * Carries login input: phone number, password and platform number, each a string with a plain
 * getter and setter and no checks.
 */
package com.talroren.medical.bean;

public class LoginBean {
	private String phoneNumber;
	private String password;
	private String platformNo;

	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getPlatformNo() {
		return platformNo;
	}
	public void setPlatformNo(String platformNo) {
		this.platformNo = platformNo;
	}
}
