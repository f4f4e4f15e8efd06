/*
 * Carries one save request: each field has a plain getter and setter with no validation, so values
 * arrive exactly as the caller set them and unset ones stay null.
 */
package com.talroren.medical.bean;

/**
 * Request for saving a person's details: relation, name, the account's phone, card type code and
 * number, medicare card number, the person's phone and the login token.
 */
public class CompleteUserInfoReqBean {
	private String relationId;
	private String userName;
	/**
	 * phoneNumber is the account's phone, while phone below is the saved person's own; they are
	 * separate fields and may differ.
	 */
	private String phoneNumber;
	private String cardType;
	private String cardNo;
	/**
	 * medicarecardNo is kept apart from cardNo, so a person can have both numbers, either one, or
	 * neither.
	 */
	private String medicarecardNo;
	private String phone;
	/**
	 * The token is stored as given; nothing in this class checks it.
	 */
	private String token;

	public String getRelationId() {
		return relationId;
	}
	public void setRelationId(String relationId) {
		this.relationId = relationId;
	}
	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getCardType() {
		return cardType;
	}
	public void setCardType(String cardType) {
		this.cardType = cardType;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getMedicarecardNo() {
		return medicarecardNo;
	}
	public void setMedicarecardNo(String medicarecardNo) {
		this.medicarecardNo = medicarecardNo;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
