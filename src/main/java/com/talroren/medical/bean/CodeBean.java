/*
 * Plain holder with a getter and setter per field and no checks, so any field left unset stays
 * null.
 */
package com.talroren.medical.bean;

/**
 * Request for checking an SMS code: the code typed in, the phone it was sent to and the platform
 * number.
 */
public class CodeBean {
	private String captcha;
	private String phoneNumber;
	/**
	 * platformNo is set by the caller beside the phone and code; nothing here fills it in.
	 */
	private String platformNo;

	public String getCaptcha() {
		return captcha;
	}
	public void setCaptcha(String captcha) {
		this.captcha = captcha;
	}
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
}
