/*
 * Pairs a card product id with a token as two plain strings, each null until set, with no checks.
 */
package com.talroren.medical.bean;

/**
 * Request for the service products inside one card product.
 */
public class SetBean {
	private String cardProdId;
	private String token;

	public String getCardProdId() {
		return cardProdId;
	}
	public void setCardProdId(String cardProdId) {
		this.cardProdId = cardProdId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
}
