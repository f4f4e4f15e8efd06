/*
 * Carries a token, a city id and a service product id as Strings on top of the fields inherited
 * from ListBaseBean; each value is stored and returned exactly as given, with no checks or
 * defaults.
 */
package com.talroren.medical.bean;

public class HospitalListBean extends ListBaseBean {
    private String token;
    private String cityId;
    private String acturalServiceProdId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getcityId() {
        return cityId;
    }

    public void setcityId(String cityId) {
        this.cityId = cityId;
    }

    public String getActuralServiceProdId() {
        return acturalServiceProdId;
    }

    public void setActuralServiceProdId(String acturalServiceProdId) {
        this.acturalServiceProdId = acturalServiceProdId;
    }
}
