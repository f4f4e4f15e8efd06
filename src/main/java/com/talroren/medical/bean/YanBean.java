/*
 * Collects the SMS-code request fields as strings. The business type is kept as text, so its codes
 * are the strings "1" and "2", and any other value passes through unchecked, as does an empty
 * phone or picture code.
 */
package com.talroren.medical.bean;

/**
 * Request for an SMS code: the business type (1 register, 2 reset password), the platform, the
 * phone and the picture code.
 */
public class YanBean {
	private String bizVerifyCodeType;
	private String platformNo;
	private String phoneNumber;
	private String code;

	public String getBizVerifyCodeType() {
		return bizVerifyCodeType;
	}
	public void setBizVerifyCodeType(String bizVerifyCodeType) {
		this.bizVerifyCodeType = bizVerifyCodeType;
	}
	public String getPlatformNo() {
		return platformNo;
	}
	public void setPlatformNo(String platformNo) {
		this.platformNo = platformNo;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
}
