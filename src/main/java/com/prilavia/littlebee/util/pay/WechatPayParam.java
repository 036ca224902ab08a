/*
 * Holds the fields of a WeChat Pay request read from a JSON object with lowercase keys such as
 * appid, partnerid and prepayid, and checks that the request is complete enough to send.
 */
package com.prilavia.littlebee.util.pay;

import org.json.JSONException;
import org.json.JSONObject;

public class WechatPayParam {

    //应用APPID
    private String appId;
    //商户id
    private String partnerId;
    //预支付id
    private String prepayId;
    //随机串
    private String nonceStr;
    //时间戳
    private String timeStamp;
    //扩展字段 package
    private String packageValue;
    //签名
    private String sign;
    //附加数据
    private String extData;

    /**
     * A null argument or unparsable JSON leaves every field null, while a missing key becomes ""
     * through optString. Only the JSONObject constructor can throw here, so either all fields are
     * set or none are.
     */
    public WechatPayParam(String json) {
        if (json != null) {
            try {
                JSONObject jsonObject = new JSONObject(json);
                appId = jsonObject.optString("appid");
                partnerId = jsonObject.optString("partnerid");
                prepayId = jsonObject.optString("prepayid");
                nonceStr = jsonObject.optString("noncestr");
                timeStamp = jsonObject.optString("timestamp");
                packageValue = jsonObject.optString("package");
                sign = jsonObject.optString("sign");
                // extdata is optional, and isValid does not check it.
                extData = jsonObject.optString("extdata");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getSign() {
        return sign;
    }

    public String getExtData() {
        return extData;
    }

    @Override
    public String toString() {
        return "WechatPayReqParam{" +
                "appId='" + appId + '\'' +
                ", partnerId='" + partnerId + '\'' +
                ", prepayId='" + prepayId + '\'' +
                ", nonceStr='" + nonceStr + '\'' +
                ", timeStamp='" + timeStamp + '\'' +
                ", packageValue='" + packageValue + '\'' +
                ", sign='" + sign + '\'' +
                ", extData='" + extData + '\'' +
                '}';
    }

    /**
     * True only when the seven request fields other than extData are all non-null and non-empty.
     * For example, a payload lacking "sign" gives sign "" and returns false, and so does any
     * payload that failed to parse.
     */
    public boolean isValid() {
        return appId != null && appId.length() != 0 &&
                partnerId != null && partnerId.length() != 0 &&
                prepayId != null && prepayId.length() != 0 &&
                nonceStr != null && nonceStr.length() != 0 &&
                timeStamp != null && timeStamp.length() != 0 &&
                packageValue != null && packageValue.length() != 0 &&
                sign != null && sign.length() != 0;
    }
}
