/*
 * Two string fields with plain accessors; serviceProdId picks the product and the token is passed
 * through unchanged.
 */
package com.talroren.medical.bean;

/**
 * Request for the countries and cities where a service product is offered.
 */
public class DictLocationBean {
	private String token;
	private String serviceProdId;

	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getServiceProdId() {
		return serviceProdId;
	}
	public void setServiceProdId(String serviceProdId) {
		this.serviceProdId = serviceProdId;
	}
}
