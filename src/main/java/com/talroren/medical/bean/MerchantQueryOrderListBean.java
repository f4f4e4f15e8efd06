/*
 * Adds a token, a phone number and a query order type to the fields ListBaseBean provides; all
 * three are Strings stored and returned as given, so the order type is not limited to any set of
 * values here.
 */
package com.talroren.medical.bean;

public class MerchantQueryOrderListBean extends ListBaseBean {
    private String token;
    private String phoneNumber;
    private String queryServiceOrderType;

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getQueryServiceOrderType() {
        return queryServiceOrderType;
    }

    public void setQueryServiceOrderType(String queryServiceOrderType) {
        this.queryServiceOrderType = queryServiceOrderType;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
