/*
 * Seven strings with plain getters and setters and no checks; the class only gathers the values a
 * caller sets before sending.
 */
package com.talroren.medical.bean;

/**
 * Request for an expert consultation: the card product, service product, the relation asking and
 * the question.
 */
public class ExpertConsultReqBean {
	private String token;
	/**
	 * partnerId sits beside the card and service product ids; all three are kept as strings, not
	 * numbers.
	 */
	private String partnerId;
	private String phoneNumber;
	private String accountRelationId;
	private String cardProdId;
	private String serviceProdId;
	/**
	 * content holds the question text as typed; there is no length or emptiness check here.
	 */
	private String content;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getPartnerId() {
		return partnerId;
	}
	public void setPartnerId(String partnerId) {
		this.partnerId = partnerId;
	}
	public String getPhoneNumber() {
		return phoneNumber;
	}
	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}
	public String getAccountRelationId() {
		return accountRelationId;
	}
	public void setAccountRelationId(String accountRelationId) {
		this.accountRelationId = accountRelationId;
	}
	public String getCardProdId() {
		return cardProdId;
	}
	public void setCardProdId(String cardProdId) {
		this.cardProdId = cardProdId;
	}
	public String getServiceProdId() {
		return serviceProdId;
	}
	public void setServiceProdId(String serviceProdId) {
		this.serviceProdId = serviceProdId;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
}
