/*
 * Holds a user's profile and session values as a Serializable bean with public fields and plain
 * setters, and renders them as a JSON object string from toString. Strings start empty, cityId and
 * status start at -1 and msgCount at 0, so a fresh bean still produces every key.
 */
package com.prilavia.littlebee.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserBean implements Serializable {
    public String beeName = "";
    /**
     * Stays -1 until setCityId is called; toString writes it as the number -1 rather than omitting
     * it.
     */
    public int cityId = -1;
    public String cityName = "";
    public String clientId = "";
    public String mobile = "";
    public int msgCount = 0;
    public String recommendPhone = "";
    public String serviceTelephone = "";
    public String serviceTime = "";
    /**
     * Stays -1 until setStatus is called; no setter or method here checks the range.
     */
    public int status = -1;
    public String token = "";
    public String wechatAppid = "";

    public void setBeeName(String beeName) {
        this.beeName = beeName;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMsgCount(int msgCount) {
        this.msgCount = msgCount;
    }

    public void setRecommendPhone(String recommendPhone) {
        this.recommendPhone = recommendPhone;
    }

    public void setServiceTelephone(String serviceTelephone) {
        this.serviceTelephone = serviceTelephone;
    }

    public void setServiceTime(String serviceTime) {
        this.serviceTime = serviceTime;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setWechatAppid(String wechatAppid) {
        this.wechatAppid = wechatAppid;
    }

    /**
     * Builds a new JSONObject on every call, so the string reflects the field values at that
     * moment, e.g. cityId 3 and msgCount 0 give "cityId":3 and "msgCount":0.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            // A field that a setter set to null is left out of the output, because JSONObject.put
            // with a null value removes the key instead of writing null.
            json.put("beeName", beeName);
            json.put("cityId", cityId);
            json.put("cityName", cityName);
            json.put("clientId", clientId);
            json.put("mobile", mobile);
            json.put("msgCount", msgCount);
            json.put("recommendPhone", recommendPhone);
            json.put("serviceTelephone", serviceTelephone);
            json.put("serviceTime", serviceTime);
            json.put("status", status);
            json.put("token", token);
            json.put("wechatAppid", wechatAppid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
