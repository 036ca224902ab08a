/*
 * Converts chat message JSON into either a plain-text prompt or a reshaped JSON body, and formats
 * short strings for display. extractJsonBody can cut a raw message down to its last {...} block.
 * getImType and buildMessageFromJson both branch on the same imFrom field, so adding a source
 * value means updating both switches. getImType returns 12 or 13 for exactly the imFrom values
 * that buildMessageFromJson turns into JSON, and 1 for the rest. All methods are static and share
 * no state.
 */
package com.prilavia.littlebee.util;

import android.text.TextUtils;

import com.prilavia.littlebee.model.PriceConItemModel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天消息解析
 *
 */
public class CalcTextUtils {

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Delegates straight to Integer.parseInt with no trimming or default value, so null, blank or
     * non-numeric input throws NumberFormatException to the caller.
     */
    public static int parseInt(String data) {
        return Integer.parseInt(data);
    }

	/**
	 * 提取消息内容，没有完整的大括号时原样返回
	 */
    public static String extractJsonBody(String src) {
        // Null or empty input returns "" rather than null.
        String dstStr = "";
        if (TextUtils.isEmpty(src))
            return dstStr;

        dstStr = src;
        int copyFrom = 0;
        int copyTo = 0;
        // Both searches take the last occurrence, so when there are several objects only the final
        // one is kept: "a{x}{y}b" gives copyFrom 4 and copyTo 6, which returns "{y}".
        if (src.contains("{"))
            copyFrom = src.lastIndexOf("{");
        if (src.contains("}"))
            copyTo = src.lastIndexOf("}");

        // When a brace is missing or the last '}' comes before the last '{', this check fails and
        // the input is returned unchanged. copyTo is incremented because substring's end index is
        // exclusive.
        if (copyFrom < copyTo) {
            copyTo++;
            dstStr = src.substring(copyFrom, copyTo);
        }
        return dstStr;
    }

	/**
	 * 获取im类型
	 */
    public static int getImType(String msg) {
        // The result is 12 for imFrom 1–4 and 13 for 5, 6, 9, 10 and 11. It stays 1 for everything
        // else: a missing imFrom (optInt yields 0), 7, 8, and JSON that does not parse.
        int type = 1;
        try {
            JSONObject jsonObject = new JSONObject(msg);
            int imFrom = jsonObject.optInt("imFrom");
            switch (imFrom) {
                case 1:
                case 2:
                case 3:
                case 4:
                    type = 12;
                    break;
                case 5:
                case 6:
                case 9:
                case 10:
                case 11:
                    type = 13;
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return type;
    }

	/**
	 * 创建消息内容正文
	 */
    public static String buildMessageFromJson(String msg) {
        // Stays "" when msg is not valid JSON or when imFrom matches no case.
        String result = "";
        JSONObject resultObj = new JSONObject();
        StringBuilder content = new StringBuilder();
        try {
            JSONObject jsonObject = new JSONObject(msg);
            // The opt getters never throw. Absent numbers become 0, absent status becomes -1 and
            // absent strings become "", so each JSON branch writes its full key set even when the
            // input is sparse.
            int imFrom = jsonObject.optInt("imFrom");
            long calcRecordItemId = jsonObject.optLong("calcRecordItemId", 0);
            String companyName = jsonObject.optString("companyName");
            int status = jsonObject.optInt("status", -1);

            // 车辆相关
            String carOwner = jsonObject.optString("carOwner");
            String vin = jsonObject.optString("vin");
            String engineNo = jsonObject.optString("engineNo");
            String registerDate = jsonObject.optString("registerDate");
            String businessBeginTime = jsonObject.optString("businessBeginTime");
            String forceBeginTime = jsonObject.optString("forceBeginTime");
            String plateNumber = jsonObject.optString("plateNumber");
            String vehicleName = jsonObject.optString("vehicleName");
            long carPrice = jsonObject.optLong("carPrice", 0);
            String text = jsonObject.optString("text");

            String companyImage = jsonObject.optString("companyImage");
            String insuranceCompany = jsonObject.optString("insuranceCompany");
            long imTotalRealAmount = jsonObject.optLong("imTotalRealAmount", 0);

            // 按消息来源imFrom组装文本或JSON
            switch (imFrom) {
                case 0:
                    // Plain-text branch: the sender's own text wins, and the fixed prompt is used
                    // only when text is empty.
                    if (TextUtils.isEmpty(text)) {
                        content.append("\u62a5\u4ef7\u5458\u4f60\u597d\uff0c\u6211\u9700\u8981\u4f60\u7684\u534f\u52a9\u5bf9\u65b0\u8f66/\u8fc7\u6237\u8f66\u8fdb\u884c\u8be2\u4ef7\u3002");
                    } else {
                        content.append(text);
                    }
                    result = content.toString();
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    // Fields are renamed on output: plateNumber becomes carNumber, companyName
                    // becomes supplierName, companyImage becomes image and imTotalRealAmount
                    // becomes realPrice. These are the same keys that buildCalcParams writes.
                    resultObj.put("pageFrom", imFrom);
                    resultObj.put("carOwner", carOwner);
                    resultObj.put("calcRecordItemId", calcRecordItemId);
                    resultObj.put("insuranceCompany", insuranceCompany);
                    resultObj.put("carNumber", plateNumber);
                    resultObj.put("supplierName", companyName);
                    resultObj.put("image", companyImage);
                    resultObj.put("realPrice", imTotalRealAmount);
                    resultObj.put("calcUrl", com.prilavia.littlebee.config.UrlConfig.calcUrl);
                    // imFrom 3 and 4 get otherBeeCalcUrl, and 1 and 2 get beeCalcUrl; no other
                    // value reaches this branch.
                    if (imFrom == 3 || imFrom == 4) {
                        resultObj.put("beeCalcUrl", com.prilavia.littlebee.config.UrlConfig.otherBeeCalcUrl);
                    } else if (imFrom == 1 || imFrom == 2) {
                        resultObj.put("beeCalcUrl", com.prilavia.littlebee.config.UrlConfig.beeCalcUrl);
                    }
                    result = resultObj.toString();
                    break;
                case 5:
                    resultObj.put("pageFrom", imFrom);
                    resultObj.put("companyName", companyName); // 营业方
                    resultObj.put("plateNumber", plateNumber);
                    resultObj.put("carOwner", carOwner); // 实际车主
                    resultObj.put("vin", vin);
                    resultObj.put("engineNo", engineNo);
                    resultObj.put("registerDate", registerDate);  // 登记时间
                    resultObj.put("vehicleName", vehicleName);
                    result = resultObj.toString();
                    break;
                // Writes the same fields as case 5 plus carPrice and the two insurance start
                // dates.
                case 6:
                case 10:
                case 11:
                    resultObj.put("pageFrom", imFrom);
                    resultObj.put("companyName", companyName); // 营业方
                    resultObj.put("plateNumber", plateNumber);
                    resultObj.put("carOwner", carOwner); // 实际车主
                    resultObj.put("vin", vin);
                    resultObj.put("engineNo", engineNo);
                    resultObj.put("registerDate", registerDate);  // 登记时间
                    resultObj.put("vehicleName", vehicleName);
                    resultObj.put("carPrice", carPrice);
                    resultObj.put("forceBeginTime", forceBeginTime); // 交强险起保日期
                    resultObj.put("businessBeginTime", businessBeginTime); // 商业险起保日期
                    result = resultObj.toString();
                    break;
                case 7:
                    content.append("\u62a5\u4ef7\u5458\u4f60\u597d\uff0c\u8be5\u8f86\u8f66\u9700\u8981\u4f60\u7684\u534f\u52a9\u62a5\u4ef7:\n");
                    if (!TextUtils.isEmpty(plateNumber)) {
                        content.append("\u8f66\u724c:").append(plateNumber).append("\n");
                    }
                    // -1 is the optInt default here, so the status line appears only when the
                    // message carried a status. A code that OrderStatusText does not map still
                    // adds the line, with an empty label.
                    if (status != -1) {
                        content.append("\u72b6\u6001:").append(
                                OrderStatusText.getStatusText(status)
                        ).append("\n");
                    }
                    // Each appended line ends in '\n', and the last one is dropped so the text
                    // does not end with a line break.
                    result = trimTrailingNewline(content);
                    break;
                case 8:
                    content.append("\u62a5\u4ef7\u5458\u4f60\u597d\uff0c\u8be5\u8f86\u8f66\u9700\u8981\u4f60\u7684\u534f\u52a9\u62a5\u4ef7:\n");
                    if (!TextUtils.isEmpty(plateNumber)) {
                        content.append("\u8f66\u724c:").append(plateNumber).append("\n");
                    }
                    result = trimTrailingNewline(content);
                    break;
                // Writes the same fields as case 5 except companyName.
                case 9:
                    resultObj.put("pageFrom", imFrom);
                    resultObj.put("plateNumber", plateNumber);
                    resultObj.put("carOwner", carOwner); // 实际车主
                    resultObj.put("vin", vin);
                    resultObj.put("engineNo", engineNo);
                    resultObj.put("registerDate", registerDate);  // 登记时间
                    resultObj.put("vehicleName", vehicleName);
                    result = resultObj.toString();
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

         return result;
    }

    // 连接算价参数组装
    public static String buildCalcParams(PriceConItemModel item, String carNumber) {
        // Writes the same keys as the imFrom 1/2 branch of buildMessageFromJson except pageFrom
        // and carOwner, and always uses beeCalcUrl. A null item yields an object that holds only
        // carNumber.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("carNumber", carNumber);
            if (item != null) {
                jsonObject.put("calcRecordItemId", item.calcRecordItemId);
                jsonObject.put("insuranceCompany", item.insuranceCompany);
                jsonObject.put("supplierName", item.supplierName);
                jsonObject.put("image", item.image);
                jsonObject.put("realPrice", item.realAmount);
                jsonObject.put("calcUrl", com.prilavia.littlebee.config.UrlConfig.calcUrl);
                jsonObject.put("beeCalcUrl", com.prilavia.littlebee.config.UrlConfig.beeCalcUrl);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject.toString();
    }

    /**
     * Removes at most one trailing '\n', so "a\n\n" becomes "a\n". An empty builder gives "".
     */
    public static String trimTrailingNewline(StringBuilder builder) {
        String newStr = "";
        if (builder.length() > 0) {
            if (builder.charAt(builder.length() - 1) == '\n') {
                newStr = builder.substring(0, builder.length() - 1);
            }
            else {
                newStr = builder.toString();
            }
        }
        return newStr;
    }

    /**
     * Replaces every character except the last four with one '*' each, so "13812345678" becomes
     * "*******5678". Strings of four or fewer characters come back unchanged, and null throws
     * NullPointerException.
     */
    public static String maskExceptLastFour(String str) {
        StringBuilder builder = new StringBuilder();
        for(int index = 0; index < str.length(); index++) {
            if (index == str.length() - 1
                    || index == str.length() - 2
                    || index == str.length() - 3
                    || index == str.length() - 4) {
                builder.append(str.charAt(index));
            }
            else {
                builder.append("*");
            }
        }

        return builder.toString();
    }

    // 获取后4位，不足4位时原样返回
    public static String getLastFour(String phoneNumber) {
        // "13812345678" gives "5678". Null or empty input gives "", and input of four characters
        // or fewer is returned whole.
        String lastPhone = "";
        if (TextUtils.isEmpty(phoneNumber)) {
            return lastPhone;
        }
        else {
            lastPhone = phoneNumber;
            if (phoneNumber.length() > 4) {
                lastPhone = phoneNumber.substring(phoneNumber.length() - 4
                        , phoneNumber.length());
            }
        }

        return lastPhone;
    }
}
