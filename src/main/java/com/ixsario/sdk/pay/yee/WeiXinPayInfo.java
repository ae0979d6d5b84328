/*
 * Turns a JSON response into a payment result with a status, a message and, when a "data" object
 * is present, a nested order holding code_url.
 */
package com.ixsario.sdk.pay.yee;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class WeiXinPayInfo implements Serializable {
    public int status;
    public String message;
    public OrderInfo orderInfo;

    public static WeiXinPayInfo fromJson(JSONObject json) throws JSONException {
        WeiXinPayInfo info = new WeiXinPayInfo();

        // Keys are read only when present, so absent ones leave status at 0 and the other fields
        // null; a present key of the wrong type throws JSONException.
        if (json.has("message")) info.message = json.getString("message");
        if (json.has("status")) info.status = json.getInt("status");
        if (json.has("data")) {
            JSONObject dataObj = json.getJSONObject("data");
            info.orderInfo = OrderInfo.fromJson(dataObj);
        }

        return info;
    }

    public static class OrderInfo {

        public String code_url;

        public static OrderInfo fromJson(JSONObject json) throws JSONException {
            OrderInfo info = new OrderInfo();

            // An absent "code_url" leaves the field null.
            if (json.has("code_url")) info.code_url = json.getString("code_url");

            return info;
        }
    }
}
