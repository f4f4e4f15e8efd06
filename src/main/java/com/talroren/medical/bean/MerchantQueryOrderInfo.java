/*
 * Pairs a token with one service order number, both plain unchecked Strings; unlike
 * OrderDetailBean it does not extend ListBaseBean.
 */
package com.talroren.medical.bean;

public class MerchantQueryOrderInfo {
    private String token;
    private String serviceOrderNo;

    public String getServiceOrderNo() {
        return serviceOrderNo;
    }

    public void setServiceOrderNo(String serviceOrderNo) {
        this.serviceOrderNo = serviceOrderNo;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
