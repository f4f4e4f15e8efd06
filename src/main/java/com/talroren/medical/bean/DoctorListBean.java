/*
 * Adds filter fields to the page number it inherits from ListBaseBean, so one object carries both
 * the page to fetch and the doctors that qualify.
 */
package com.talroren.medical.bean;

/**
 * Request for a page of doctors, filtered by city, hospital, office and service product.
 * Unselected filters are sent as empty strings.
 */
public class DoctorListBean extends ListBaseBean {
	/**
	 * Nothing here turns null into an empty string, so a filter that is never set stays null
	 * rather than empty.
	 */
	private String cityId;
	private String token;
	private String hospitalId;
	private String serviceProdId;
	private String hospitalOfficeId;

	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public String getToken() {
		return token;
	}
	public void setToken(String token) {
		this.token = token;
	}
	public String getHospitalId() {
		return hospitalId;
	}
	public void setHospitalId(String hospitalId) {
		this.hospitalId = hospitalId;
	}
	public String getServiceProdId() {
		return serviceProdId;
	}
	public void setServiceProdId(String serviceProdId) {
		this.serviceProdId = serviceProdId;
	}
	public String getHospitalOfficeId() {
		return hospitalOfficeId;
	}
	public void setHospitalOfficeId(String hospitalOfficeId) {
		this.hospitalOfficeId = hospitalOfficeId;
	}
}
