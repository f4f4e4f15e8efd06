/*
 * Carries the card-binding request's token, phone, platform, card number and card password as
 * plain strings. There is no validation or trimming, so each value goes out exactly as it was set
 * and is null before that.
 */
package com.talroren.medical.bean;

/**
 * Request for binding a card to the account with its number and password.
 */
public class bangkaBean {
	private String token;
	private String phoneNumber;
	private String platformId;
	private String cardNo;
	private String password;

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
	public String getPlatformId() {
		return platformId;
	}
	public void setPlatformId(String platformId) {
		this.platformId = platformId;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
