/*
 * Represents one chat message stored in Realm under the hashValue key, and turns it into the JSON
 * string sent over the IM channel. The three-argument constructor stamps sendTime first and then
 * derives hashValue from from, to, data and sendTime, so the key depends on the fields set before
 * it. outPutImString writes selected fields plus the static conversationId, which every instance
 * shares. compareTo orders messages by server id, and the realmGet$/realmSet$ pairs implement
 * ChatModelRealmProxyInterface by reading and writing the plain fields.
 */
package com.prilavia.littlebee.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.prilavia.littlebee.util.HashUtil;
import com.prilavia.littlebee.util.Logger;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.ChatModelRealmProxyInterface;
import io.realm.internal.RealmObjectProxy;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatModel extends RealmObject implements Serializable, Comparable<ChatModel>, ChatModelRealmProxyInterface {

    public int type; //im类型,0心跳，1逻辑信息

    /**
     * Realm primary key, so each stored message needs a distinct hashValue.
     */
    @PrimaryKey
    private String hashValue; //当前逻辑信息唯一值

    public int status; //发送状态

    public String token; //用户token

    public long id;  //服务器消息编号

    public int sourceType; //消息源类型，Android（1），ios（2），web（3)

    public String from;   //消息来源

    public String to;    //消息去处

    public long sendTime;   //发送时间戳

    public long receiptTime;  //回执时间戳

    public String data;   //消息内容

    public boolean isShowTime; //是否显示消息

    public String text; //发送或者接收的文本

    /**
     * Static and shared by all instances; outPutImString writes its current value into each
     * message serialized after it is changed.
     */
    public static long conversationId = 0;

    /**
     * Log tag used when getHash and outPutImString log their output.
     */
    public static String TAG = "ChatModel";

    /**
     * Leaves hashValue, id and status at their defaults and only stamps sendTime with the current
     * time.
     */
    public ChatModel() {
        // managed Realm proxies need their object context set up first
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$isShowTime(false);
        realmSet$sendTime(System.currentTimeMillis());
    }

    /**
     * Builds a new outgoing message with status 1 and id Long.MAX_VALUE, so compareTo sorts it
     * after any message with a smaller id.
     */
    public ChatModel(int type, String data,int sourceType) {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        realmSet$isShowTime(false);
        realmSet$type(type);
        realmSet$data(data);
        realmSet$sourceType(sourceType);
        realmSet$sendTime(System.currentTimeMillis());
        // This runs after sendTime is set because the hash includes it; from and to are still null
        // at this point, so only data and sendTime contribute.
        realmSet$hashValue(getHash());
        realmSet$id(Long.MAX_VALUE);
        realmSet$status(1);
    }

    /**
     * Appends each non-empty field among from, to and data as key=value&, then always appends
     * sendTime, logs the text and hashes it with HashUtil.hash. For example, from a, data hi and
     * sendTime 5 give from=a&data=hi&sendTime=5, while a null or empty field is skipped entirely.
     */
    public String getHash() {
        StringBuilder hashBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(realmGet$from())) {
            hashBuilder.append("from");
            hashBuilder.append("=");
            hashBuilder.append(realmGet$from());
            hashBuilder.append("&");
        }

        if (!TextUtils.isEmpty(realmGet$to())) {
            hashBuilder.append("to");
            hashBuilder.append("=");
            hashBuilder.append(realmGet$to());
            hashBuilder.append("&");
        }

        if (!TextUtils.isEmpty(realmGet$data())) {
            hashBuilder.append("data");
            hashBuilder.append("=");
            hashBuilder.append(realmGet$data());
            hashBuilder.append("&");
        }

        hashBuilder.append("sendTime");
        hashBuilder.append("=");
        hashBuilder.append(realmGet$sendTime());
        Logger.logInfo(TAG, hashBuilder.toString());
        return HashUtil.hash(hashBuilder.toString());
    }

    /**
     * Puts type, data, sendTime, status, hashValue and the static conversationId into a JSON
     * object. A JSONException is printed, and whatever was already added is still returned.
     */
    public String outPutImString() {
        JSONObject contentObject = new JSONObject();
        try {
            contentObject.put("type", realmGet$type());
            contentObject.put("data", realmGet$data());
            contentObject.put("sendTime", realmGet$sendTime());
            contentObject.put("status", realmGet$status());
            contentObject.put("hashValue", realmGet$hashValue());
            contentObject.put("conversationId", conversationId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Logger.logInfo(TAG, contentObject.toString());
        return contentObject.toString();
    }

    /**
     * Compares ids explicitly instead of subtracting them, since subtraction could overflow when
     * one id is Long.MAX_VALUE; equal ids return 0 whatever the other fields are.
     */
    @Override
    public int compareTo(@NonNull ChatModel chatModel) {
        if (realmGet$id() > chatModel.realmGet$id()) {
            return  1 ;
        } else if (realmGet$id() < chatModel.realmGet$id()) {
            return  -1;
        } else {
            return 0;
        }
    }

    /**
     * The accessor pairs below read and write the public fields directly; the constructors set
     * fields through these setters.
     */
    @Override
    public String realmGet$data() {
        return this.data;
    }

    @Override
    public String realmGet$from() {
        return this.from;
    }

    @Override
    public String realmGet$hashValue() {
        return this.hashValue;
    }

    @Override
    public long realmGet$id() {
        return this.id;
    }

    @Override
    public boolean realmGet$isShowTime() {
        return this.isShowTime;
    }

    @Override
    public long realmGet$receiptTime() {
        return this.receiptTime;
    }

    @Override
    public long realmGet$sendTime() {
        return this.sendTime;
    }

    @Override
    public int realmGet$sourceType() {
        return this.sourceType;
    }

    @Override
    public int realmGet$status() {
        return this.status;
    }

    @Override
    public String realmGet$text() {
        return this.text;
    }

    @Override
    public String realmGet$to() {
        return this.to;
    }

    @Override
    public String realmGet$token() {
        return this.token;
    }

    @Override
    public int realmGet$type() {
        return this.type;
    }

    @Override
    public void realmSet$data(String data) {
        this.data = data;
    }

    @Override
    public void realmSet$from(String from) {
        this.from = from;
    }

    @Override
    public void realmSet$hashValue(String hashValue) {
        this.hashValue = hashValue;
    }

    @Override
    public void realmSet$id(long id) {
        this.id = id;
    }

    @Override
    public void realmSet$isShowTime(boolean isShowTime) {
        this.isShowTime = isShowTime;
    }

    @Override
    public void realmSet$receiptTime(long receiptTime) {
        this.receiptTime = receiptTime;
    }

    @Override
    public void realmSet$sendTime(long sendTime) {
        this.sendTime = sendTime;
    }

    @Override
    public void realmSet$sourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    @Override
    public void realmSet$status(int status) {
        this.status = status;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
    }

    @Override
    public void realmSet$to(String to) {

        this.to = to;
    }

    @Override
    public void realmSet$token(String token) {
        this.token = token;
    }

    @Override
    public void realmSet$type(int type) {
        this.type = type;
    }
}
