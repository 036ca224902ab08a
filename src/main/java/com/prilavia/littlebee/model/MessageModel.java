/*
 * Serializable message record: ids, title, content, a parameter string, view and push status
 * codes, push way and creation time.
 */
package com.prilavia.littlebee.model;

import java.io.Serializable;

public class MessageModel implements Serializable {

    public int recordId;

    public String oid;

    public String opId;

    public String appId;

    public String title;

    public int viewStatus;

    public String param;

    public long createTime;

    public String content;

    //1-蜜蜂返情餐券 2-蜜蜂返情抢餐 3-蜜蜂加入读取积分	0-无错误
    public int pushStatus;

    public int pushWay;

    public int status;
}
